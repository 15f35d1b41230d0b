/*
 * Queries the report server for receipt statistics: a summary, a day-by-day breakdown, per-order
 * receipts for a day, and advance-receipt details. Each method builds a fresh RequestParams, adds
 * only the arguments that hold a value, and sends a synchronous GET with the receipt-total vendor
 * media type. The response goes through BaseDao's extractContent and is parsed into a raw HashMap
 * keyed as in the server's JSON. No state is kept between calls beyond the context inherited from
 * BaseDao.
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
 * 报表统计菜单收款统计dao
 *
 */
public class ReceiptTotalDao extends BaseDao {


    /**
     * 跳转到收款统计页面
     *
     * @param type       统计类型
     * @param customerId 客户id
     * @param salemanId  业务员id
     * @return 返回收款统计
     */
    public HashMap<String, Object> findPage(String type, String customerId, String salemanId) throws DbException, HttpException {
        // A new parameter set per call, so nothing from an earlier query leaks into this one.
        RequestParams params = new RequestParams();
        // StringUtils.isNotEmpty is false for both null and "", so an unset filter drops the key
        // entirely instead of sending an empty value.
        if (StringUtils.isNotEmpty(type)) {
            params.addQueryStringParameter("type", type);
        }
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        // The request runs synchronously on the caller's thread, so this must not be called where
        // blocking is not allowed; network failures surface as HttpException and the DbException
        // declared by the signature.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                Urls.RECEIPT_TOTAL_FIND_PAGE_URL,
                "application/vnd.ykx.report_receipt_total-v1+json", params)), HashMap.class);
    }

    /**
     * 跳转到收款统计页面每天
     *
     * @param type       统计类型
     * @param year       年份
     * @param month      月份
     * @param customerId 客户id
     * @param salemanId  业务员id
     * @return 返回收款统计
     */
    public HashMap<String, Object> findDaily(String type, String year, String month, String customerId, String salemanId) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // Year and month are sent only as a pair, and only null is checked here: year "x" with
        // month null sends neither, but an empty string for both is still sent, unlike the other
        // parameters.
        if (year != null && month != null) {
            params.addQueryStringParameter("year", year);
            params.addQueryStringParameter("month", month);
        }
        if (StringUtils.isNotEmpty(type)) {
            params.addQueryStringParameter("type", type);
        }
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        // Same parsing path as findPage; only the URL and the extra year/month pair differ.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                Urls.RECEIPT_TOTAL_DAILY_FIND_PAGE_URL,
                "application/vnd.ykx.report_receipt_total-v1+json", params)), HashMap.class);
    }

    /**
     * 获取某天每单收款情况
     *
     * @param receiptDate 日期
     * @param customerId  客户id
     * @param salemanId   业务员id
     * @param filters     过滤器
     * @param orders      排序字段
     * @param pageable    分页参数
     */
    public HashMap<String, Object> findOrderPage(String receiptDate, String customerId, String salemanId, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // Every argument is optional here; with all of them null the request carries no query
        // parameters at all.
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(receiptDate)) {
            params.addQueryStringParameter("receiptDate", receiptDate);
        }
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        // The whole filter array is serialized into one JSON string under a single key; a null or
        // zero-length array omits the key.
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        // Page and rows travel together; for a Pageable with page 2 and rows 20 the query gains
        // page=2&rows=20, while a null Pageable leaves paging to the server.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                Urls.RECEIPT_TOTAL_ORDER_FIND_PAGE_URL,
                "application/vnd.ykx.report_receipt_total-v1+json", params)), HashMap.class);
    }

    /**
     * 获取预收部分明细
     *
     * @param receiptDate 日期
     * @param customerId  客户id
     * @param salemanId   业务员id
     * @param filters     过滤器
     * @param orders      排序字段
     * @param pageable    分页参数
     */
    public HashMap<String, Object> findPreReceiptPage(String receiptDate, String customerId, String salemanId, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // Builds exactly the same query as findOrderPage; the two methods differ only in the URL
        // they call.
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(receiptDate)) {
            params.addQueryStringParameter("receiptDate", receiptDate);
        }
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        if (ArrayUtils.isNotEmpty(filters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(filters));
        }
        if (ArrayUtils.isNotEmpty(orders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(orders));
        }
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }
        // The advance-receipt endpoint shares the receipt-total media type with the other three
        // methods.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                Urls.RECEIPT_TOTAL_PRE_RECEIPT_FIND_PAGE_URL,
                "application/vnd.ykx.report_receipt_total-v1+json", params)), HashMap.class);
    }
}
