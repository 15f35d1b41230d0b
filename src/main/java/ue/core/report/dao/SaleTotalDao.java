/*
 * Fetches sales summary report data from the server and returns it as maps parsed from JSON. Each
 * method fills a RequestParams with only the arguments that carry a value. It then sends a
 * synchronous GET through HttpUtils, using the inherited context and the sales summary media type.
 * The reply goes through extractContent and is parsed into a HashMap. findOrderDetail works
 * differently: it puts the order ID into the URL path with String.format and sends no query
 * parameters. The methods keep no state of their own, and none of them needs another to be called
 * first.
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
 * 销售汇总表数据访问类。
 */
public final class SaleTotalDao extends BaseDao {

    /**
     * 查询销售汇总客户分页数据列表。
     *
     * @param customerId 客户ID
     * @param salemanId  业代ID
     *
     * @return 客户分页数据列表
     *
     * @throws HttpException 异常
     * @throws DbException   数据库操作异常
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> findPage(String customerId, String salemanId) throws DbException, HttpException {
        // 查询参数
        RequestParams params = new RequestParams();
        // customerId and salemanId are optional filters. StringUtils.isNotEmpty skips both null
        // and "", so findPage(null, "") sends a request with no query parameters at all. A value
        // made only of spaces is not empty, so it is sent as is.
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }

        // 发送请求
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.SALE_TOTAL_FIND_PAGE_URL, "application/vnd.ykx.report_sale_total-v1+json", params));

        // 返回结果
        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * 查询客户日销售汇总数据列表。
     *
     * @param year       年份
     * @param month      月份
     * @param customerId 客户ID
     * @param salemanId  业代ID
     *
     * @return 日销售汇总数据
     *
     * @throws HttpException 异常
     * @throws DbException 数据库操作异常
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> findDaily(String year, String month, String customerId, String salemanId) throws DbException, HttpException {
        // 查询参数
        RequestParams params = new RequestParams();
        // year and month go as a pair: both must be non-null, or neither is sent, so a year given
        // without a month is silently dropped. Only null is tested here, so findDaily("", "",
        // null, null) still sends year and month with empty values.
        if (year != null && month != null) {
            params.addQueryStringParameter("year", year);
            params.addQueryStringParameter("month", month);
        }
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }

        // 发送请求
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.SALE_TOTAL_DAILY_FIND_PAGE_URL, "application/vnd.ykx.report_sale_total-v1+json", params));

        // 返回结果
        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * 查询订单分页数据列表。
     *
     * @param orderDate  订单日期
     * @param customerId 客户ID
     * @param salemanId  业代ID
     * @param filters    过滤选项
     * @param orders     排序选项
     * @param pageable   分页选项
     *
     * @return 订单分页数据列表
     *
     * @throws HttpException 异常
     * @throws DbException 数据库操作异常
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> findOrderPage(String orderDate, String customerId, String salemanId, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // 查询参数
        RequestParams params = new RequestParams();
        // The three ID-style arguments follow the same rule as in findPage: null or empty strings
        // are left out of the query rather than sent blank.
        if (StringUtils.isNotEmpty(orderDate)) {
            params.addQueryStringParameter("orderDate", orderDate);
        }
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        // Each array is serialized whole into one JSON string and sent as a single query
        // parameter. A null or zero-length array adds nothing, so the request then carries no
        // fieldFilters or fieldOrders key.
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        // page and rows are both read from the same Pageable, so a caller cannot send one without
        // the other. Passing null sends neither key.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        // 发送请求
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, Urls.SALE_TOTAL_ORDER_FIND_PAGE_URL, "application/vnd.ykx.report_sale_total-v1+json", params));

        // 返回结果
        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * 查询订单明细数据。
     *
     * @param orderId 订单ID
     *
     * @return 订单明细数据
     *
     * @throws HttpException 异常
     * @throws DbException 数据库操作异常
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> findOrderDetail(String orderId) throws DbException, HttpException {
        // 请求地址
        String url = String.format(Urls.SALE_TOTAL_ORDER_DETAIL_URL, orderId);

        // 发送请求
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET, url, "application/vnd.ykx.report_sale_total-v1+json"));

        // 返回结果
        return JSONUtils.parseObject(json, HashMap.class);
    }
}
