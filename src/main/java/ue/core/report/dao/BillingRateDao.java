/*
 * Queries two paged report endpoints over synchronous HTTP GET. Each method turns its optional
 * filter, order and paging arguments into query-string parameters and sends them with the
 * billing-rate media type. It passes the reply through extractContent and parses what remains as
 * JSON into a HashMap with string keys.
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

public final class BillingRateDao extends BaseDao {

    /**
     * 查询分页
     *
     * @param fieldFilters 字段过滤器对象
     * @param orders       排序字段数组
     * @param pageable     分页对象
     * @return 结果 Map
     * @throws DbException
     * @throws HttpException
     */
    public HashMap<String, Object> findPage(FieldFilter[] fieldFilters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // Every argument is optional: a null or empty array, or a null pageable, adds no
        // parameter, so calling with all nulls sends a bare GET.
        RequestParams params = new RequestParams();
        // All filters go out as one JSON string under fieldFilters, not as one parameter per
        // filter.
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(orders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        // Page and rows are sent together or not at all; e.g. a Pageable with page 2 and rows 20
        // adds page=2 and rows=20.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BILLING_RATE_FIND_PAGE_URL, "application/vnd.ykx.report_billing_rate-v1+json", params));
        return JSONUtils.parseObject(result, HashMap.class);
    }

    /**
     * 查询线路列表
     *
     * @param fieldFilters 字段过滤器对象
     * @param orders       排序字段数组
     * @param pageable     分页对象
     * @return 结果 Map
     * @throws DbException
     * @throws HttpException
     */
    public HashMap<String, Object> findRouteInfo(String salemanId, FieldFilter[] fieldFilters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // A null or empty salemanId adds no parameter, and the rest of the request is then built
        // exactly as in findPage.
        if (StringUtils.isNotEmpty(salemanId))
            params.addQueryStringParameter("salemanId", salemanId);
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(orders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        // Same request flow as findPage but against the route-info URL, still sending the
        // billing-rate media type string.
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.ROUTE_INFO_FIND_URL, "application/vnd.ykx.report_billing_rate-v1+json", params));
        return JSONUtils.parseObject(result, HashMap.class);
    }
}
