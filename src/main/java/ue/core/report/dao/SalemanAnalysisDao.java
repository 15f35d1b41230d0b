/*
 * Fetches salesman analysis data in two shapes: find returns the summary parsed into a
 * CustomerAnalysisVo, and findListPage returns a paged list as a HashMap. Both build query
 * parameters the same way and send a synchronous GET through HttpUtils with the inherited context
 * and the analysis media type. Each reply passes through extractContent before JSON parsing. The
 * two calls are independent and share no state.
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
import ue.core.report.vo.CustomerAnalysisVo;

/**
 * 业代分析表数据访问类。
 */
public final class SalemanAnalysisDao extends BaseDao {

    /**
     * 查询业代分析表数据。
     *
     * @param filters 过滤选项
     * @param orders  排序选项
     *
     * @throws DbException   数据库操作异常
     * @throws HttpException 异常
     */
    public CustomerAnalysisVo find(FieldFilter[] filters, FieldOrder[] orders) throws DbException, HttpException {
        // 查询参数
        RequestParams params = new RequestParams();
        // Filters and orders are sent as JSON-encoded arrays, one parameter each. A null or empty
        // array leaves its key out entirely, so find(null, null) sends the GET with no query
        // parameters.
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }

        // 发送请求
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.SALEMAN_ANALYSIS_FIND_URL, "application/vnd.ykx.report_saleman_analysis-v1+json", params));

        // 返回结果
        return JSONUtils.parseObject(json, CustomerAnalysisVo.class);
    }

    /**
     * 查询业代分析表列表分页数据。
     *
     * @param filters 过滤选项
     * @param orders  排序选项
     * @param pageable   分页选项
     *
     * @throws DbException   数据库操作异常
     * @throws HttpException 异常
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> findListPage(FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // 查询参数
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        // Unlike find, this method can page. page and rows come from the same Pageable, and a null
        // Pageable sends neither key.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // 发送请求
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.SALEMAN_ANALYSIS_FIND_LIST_URL, "application/vnd.ykx.report_saleman_analysis-v1+json", params));

        // 返回结果
        return JSONUtils.parseObject(json, HashMap.class);
    }
}
