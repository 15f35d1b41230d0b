/*
 * Queries the report server for receivable (amount owed) statistics: a summary, a monthly
 * day-by-day view, and the orders of one day. Each method collects its non-empty arguments into
 * query parameters, sends a synchronous GET with the receivable-total vendor media type, and
 * parses the extracted content into a HashMap. Unlike the receipt queries there is no type
 * argument, and the per-order query requires a date.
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
 * 报表统计菜单欠款统计dao
 *
 */
public class ReceivableTotalDao extends BaseDao {


    /**
     * 跳转到欠款统计页面
     *
     * @param customerId 客户id
     * @param salemanId  业务员id
     * @return 返回欠款统计
     */
    public HashMap<String, Object> findPage(String customerId, String salemanId) throws DbException, HttpException {
        // Only customer and salesman narrow the summary; with both empty the server returns the
        // unfiltered totals.
        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(customerId)) {
            params.addQueryStringParameter("customerId", customerId);
        }
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }
        // Uses the receivable-total media type, not the receipt-total one, so the two DAOs cannot
        // share endpoints by swapping URLs alone.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                Urls.RECEIVABLE_TOTAL_FIND_PAGE_URL,
                "application/vnd.ykx.report_receivable_total-v1+json", params)), HashMap.class);
    }

    /**
     * 跳转到欠款统计页面每天
     *
     * @param year       年份
     * @param month      月份
     * @param customerId 客户id
     * @param salemanId  业务员id
     * @return 返回欠款统计
     */
    public HashMap<String, Object> findDaily(String year, String month, String customerId, String salemanId) throws DbException, HttpException {
        RequestParams params = new RequestParams();
        // As in the receipt DAO, year and month are added together and only a null in either
        // suppresses them; empty strings pass through.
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
        // The daily URL takes the same customer and salesman filters as the summary.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                Urls.RECEIVABLE_TOTAL_DAILY_FIND_PAGE_URL,
                "application/vnd.ykx.report_receivable_total-v1+json", params)), HashMap.class);
    }

    /**
     * 获取某天每单欠款情况
     *
     * @param orderDate  日期
     * @param customerId 客户id
     * @param salemanId  业务员id
     * @param filters    过滤器
     * @param orders     排序字段
     * @param pageable   分页参数
     */
    public HashMap<String, Object> findOrderPage(String orderDate, String customerId, String salemanId, FieldFilter[] filters, FieldOrder[] orders, Pageable pageable) throws DbException, HttpException {
        // orderDate is checked by BaseDao's checkNotEmpty before any parameter is built, so this
        // is the only method in the file with a required argument.
        checkNotEmpty(orderDate, "orderDate is empty.");
        RequestParams params = new RequestParams();
        // After the check above this condition holds for any call that reaches it, so orderDate is
        // always sent.
        if (StringUtils.isNotEmpty(orderDate)) {
            params.addQueryStringParameter("orderDate", orderDate);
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
        // Filters, orders and paging follow the same rules as the receipt per-order query: empty
        // arrays and a null Pageable add nothing.
        return JSONUtils.parseObject(extractContent(HttpUtils.sendSyncReturnMessage(context,
                HttpRequest.HttpMethod.GET,
                Urls.RECEIVABLE_TOTAL_ORDER_FIND_PAGE_URL,
                "application/vnd.ykx.report_receivable_total-v1+json", params)), HashMap.class);
    }

}
