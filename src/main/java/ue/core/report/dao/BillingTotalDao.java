/*
 * Fetches billing summary reports from the server by synchronous HTTP GET. Each method builds
 * optional query parameters for customer, salesman, date or paging and sends them with the
 * billing-total media type. It passes the reply through extractContent and parses it as JSON into
 * a HashMap. findOrderDetail puts the order id into the URL path instead of the query string.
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

/**
 * 账单统计信息查询对象
 */
public class BillingTotalDao extends BaseDao {
    /**
     * 根据客户ID查询账单统计信息
     * @throws DbException
     */
    public HashMap<String, Object> findPage(String customerId,String salemanId) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // Null or empty ids are skipped, so with both absent the request carries no parameters.
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BILLING_TOTAL_FIND_PAGE_URL, "application/vnd.ykx.report_billing_total-v1+json", params));
        return JSONUtils.parseObject(result, HashMap.class);
    }
    public HashMap<String, Object> findDaily(String year,String month,String customerId,String salemanId) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // Year and month are sent only as a pair, and if either is null neither is added. Unlike
        // the ids, this is only a null check, so empty strings are still sent.
        if (year != null && month != null) {
            params.addQueryStringParameter("year", year);
            params.addQueryStringParameter("month", month);
        }
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BILLING_TOTAL_DAILY_FIND_PAGE_URL, "application/vnd.ykx.report_billing_total-v1+json", params));
        return JSONUtils.parseObject(result, HashMap.class);
    }

    public HashMap<String, Object> findOrderPage(String orderDate, String customerId,String salemanId,
                                                FieldFilter[] fieldFilters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // A page number of 99 is replaced by a new Pageable of page 0 and 999 rows before any
        // parameter is built; e.g. page 99 with rows 20 sends page=0 and rows=999. Only the local
        // reference changes, so the caller's Pageable keeps its own values.
        if (pageable != null && pageable.getPage() == 99)
            pageable = new Pageable(0, 999);

        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(orderDate))
            params.addQueryStringParameter("orderDate", orderDate);
        if (StringUtils.isNotEmpty(customerId))
            params.addQueryStringParameter("customerId", customerId);
        if (StringUtils.isNotEmpty(salemanId))
            params.addQueryStringParameter("salemanId", salemanId);
        // Filters and orders are each serialized to a single JSON string, next to the optional
        // date and ids.
        if (ArrayUtils.isNotEmpty(fieldFilters))
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        if (ArrayUtils.isNotEmpty(orders))
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.BILLING_TOTAL_ORDER_FIND_PAGE_URL, "application/vnd.ykx.report_billing_total-v1+json", params));
        return JSONUtils.parseObject(result, HashMap.class);
    }


    public HashMap<String, Object> findOrderDetail(String orderId) throws DbException, HttpException {
        // The order id is substituted into the URL template by String.format. No query parameters
        // are sent, so the call uses the overload without RequestParams.
        String url = String.format(Urls.BILLING_TOTAL_ORDER_DETAIL_URL, orderId);
        String result = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_billing_total-v1+json"));
        return JSONUtils.parseObject(result, HashMap.class);
    }
}
