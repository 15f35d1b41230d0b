/*
 * Builds query-string requests for the dealer customer analysis reports and turns the JSON replies
 * into report objects. Each method fills a RequestParams with only the arguments that are present.
 * It then sends a GET through HttpUtils.sendSyncReturnMessage, using the inherited context, a
 * report URL and a versioned media type. The reply is passed through extractContent and parsed
 * with JSONUtils. The methods keep no state of their own beyond what BaseDao supplies.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.CustomerAnalysisBehaviorVo;
import ue.core.report.vo.CustomerAnalysisVo;

/**
 * 经销商客户分析数据Dao
 *
 */
public final class CustomerAnalysisDao extends BaseDao {

    public CustomerAnalysisDao() {
    }

    /**
     * 根据查询条件查找经销商客户分析
     *
     * @param fieldFilters 查询条件
     * @throws DbException 数据库异常
     */
    public CustomerAnalysisVo find(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) throws DbException, HttpException {
        // Filters and orders are serialized to JSON strings; a null or empty array adds no
        // parameter at all, so the request carries no filtering or ordering for it.
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        // The summary endpoint is requested with the v2 media type, while the list and behavior
        // calls use v1.
        String response = extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, Urls.CUSTOMER_ANALYSIS_FIND_URL, "application/vnd.ykx.report_customer_analysis-v2+json", params));
        return JSONUtils.parseObject(response, CustomerAnalysisVo.class);
    }

    /**
     * 根据查询条件分页查找经销商客户分析（列表）
     *
     * @param fieldFilters 查询条件
     * @throws DbException 数据库异常
     */
    public HashMap<String, Object> findListPage(FieldFilter[] fieldFilters, FieldOrder[] fieldOrders, Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }
        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }
        if (pageable != null) {
            // Paging is sent only when pageable is given; with null, neither page nor rows is
            // added. Example: page 2 with 20 rows sends page=2 and rows=20.
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String response = extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, Urls.CUSTOMER_ANALYSIS_FIND_LIST_URL, "application/vnd.ykx.report_customer_analysis-v1+json", params));
        // The page comes back as an untyped map of the reply's top-level JSON fields.
        return JSONUtils.parseObject(response, HashMap.class);
    }

    /**
     * 根据查询条件查找客户行为数据
     *
     * @param filters 查询条件
     * @throws DbException 数据库异常
     */
    public CustomerAnalysisBehaviorVo findBehavior(String customerId, String salesmanId, FieldFilter[] filters) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // A blank id (null, empty or whitespace only) is left out rather than sent.
        if (StringUtils.isNotBlank(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotBlank(salesmanId)) {
            // The query key is "salemanId" although the argument is salesmanId; renaming the key
            // changes what the request carries.
            params.addQueryStringParameter("salemanId", salesmanId);
        }
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        String response = extractContent(HttpUtils.sendSyncReturnMessage(
                context, HttpRequest.HttpMethod.GET, Urls.CUSTOMER_ANALYSIS_BEHAVIOR_FIND_URL, "application/vnd.ykx.report_customer_analysis-v1+json", params));
        return JSONUtils.parseObject(response, CustomerAnalysisBehaviorVo.class);
    }
}
