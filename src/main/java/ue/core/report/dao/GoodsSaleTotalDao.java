/*
 * Fetches one page of the goods sale total report: optional filters and orders are serialized to
 * JSON, page and rows are added when a Pageable is given, and the synchronous GET's extracted
 * content is parsed into a generic map.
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

/**
 * 商品销售汇总表
 */
public final class GoodsSaleTotalDao extends BaseDao {
    public GoodsSaleTotalDao() {
        super();
    }

    /**
     * @param fieldFilters 过滤器
     * @param fieldOrders  排序
     * @param pageable     分页请求数据
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {

        RequestParams params = new RequestParams();

        // Null or empty arrays add no parameter.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        // Without a Pageable the query carries no paging parameters.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // The call blocks until the reply arrives; callers read the report's keys from the
        // returned HashMap.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.GOODS_SALE_TOTAL_REPORT_FIND_PAGE_URL, "application/vnd.ykx.report_goods_sale_total-v1+json", params)), HashMap.class);
    }
}
