/*
 * Fetches sales report data in two forms: find returns the dashboard figures parsed into a
 * SalesReportVo, and findDetailPage returns a paged detail list as a HashMap. Both send a
 * synchronous GET through HttpUtils with the sales media type and the inherited context. Each
 * passes the reply through extractContent before parsing the JSON. The calls are independent and
 * keep no state.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.SalesReportVo;

/**
 * 销售报表数据访问类。
 */
public final class SalesReportDao extends BaseDao {

    /**
     * 查询销售报表仪表数据。
     *
     * @param filters 过滤选项
     *
     * @throws DbException   数据库操作异常
     * @throws HttpException 异常
     */
    public SalesReportVo find(FieldFilter[] filters) throws DbException, HttpException {
        // 查询参数
        RequestParams params = new RequestParams();
        // find takes only filters, with no ordering or paging. A null or empty array sends the
        // request with no query parameters.
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }

        // 发送请求
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.SALES_REPORT_FIND_URL, "application/vnd.ykx.report_sales-v1+json", params));

        // 返回结果
        return JSONUtils.parseObject(json, SalesReportVo.class);
    }

    /**
     * 查询明细列表分页数据列表。
     *
     * @param listType 查询类型
     * @param filters  过滤选项
     * @param orders   排序选项
     * @param pageable 分页选项
     *
     * @throws DbException   数据库操作异常
     * @throws HttpException 异常
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> findDetailPage(String listType, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // 检查参数
        checkNotBlank(listType, "listType is null");

        // 查询参数
        RequestParams params = new RequestParams();
        // listType goes through checkNotBlank before any parameter is built. It is then added
        // without a condition, unlike the optional filters, orders and paging that follow.
        params.addQueryStringParameter("listType", listType);
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        // page and rows are added only together, and only from a non-null Pageable.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // 发送请求
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.SALES_DETAIL_LIST_FIND_PAGE_URL, "application/vnd.ykx.report_sales-v1+json", params));

        // 返回结果
        return JSONUtils.parseObject(json, HashMap.class);
    }
}
