/*
 * Fetches truck sale report data over HTTP and turns each reply into Java objects. Each query
 * method fills RequestParams with only the arguments that are present, writing filter and order
 * arrays as JSON strings. It then sends a synchronous GET through HttpUtils with the shared
 * context and the same vendor media type, passes the reply through extractContent, and parses the
 * JSON into a TruckSaleReportVo or a plain HashMap. getFieldFilterParameters supplies filter
 * choices for the three names in saleGoodsfieldFilterParameterNames. Date choices come from a
 * static list, and the other two come from a CustomerDao that is created on first use and then
 * kept.
 */
package ue.core.report.dao;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.common.constant.Urls;
import ue.core.common.dao.BaseDao;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.exception.DbException;
import ue.core.report.vo.TruckSaleReportVo;

public final class TruckSaleReportDao extends BaseDao {

    /**
     * These three names are exactly the cases that getFieldFilterParameters handles; any other
     * name gives an empty list there.
     */
    public static final List<String> saleGoodsfieldFilterParameterNames = Arrays.asList(
            "time_date", "customer_name", "salesman");

    /**
     * Both entries belong to the time_date field: the first sets a lower bound with FieldFilter.ge
     * on startDate, the second an upper bound with FieldFilter.le on endDate. The list is built
     * once and shared by every instance.
     */
    private static final List<FieldFilterParameter> dateFilterParameters = Arrays.asList(
            new FieldFilterParameter("time_date", "start_date", null, FieldFilter.ge("startDate", 0)),
            new FieldFilterParameter("time_date", "end_date", null, FieldFilter.le("endDate", 0)));

    /**
     * Stays null until getCustomerDao first needs it, so a DAO that is never asked for customer or
     * salesman filters never creates one.
     */
    private CustomerDao customerDao;


    /**
     * Fetches the report summary and sends only filters; when the array is null or empty, no
     * fieldFilters parameter is added at all.
     */
    public TruckSaleReportVo find(FieldFilter[] fieldFilters)
            throws DbException, HttpException {
        RequestParams params = new RequestParams();
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        // extractContent, inherited from BaseDao, receives the raw reply before parsing; every
        // method in this class sends this same media type string.
        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.TRUCK_SALE_REPORT_FIND_URL, "application/vnd.ykx.report_truck_sale-v1+json", params));
        return JSONUtils.parseObject(json, TruckSaleReportVo.class);
    }

    /**
     * Returns one page as an untyped map parsed straight from the response JSON, requested at
     * Urls.DEBT_ORDER_FIND_PAGE_URL.
     */
    public HashMap<String, Object> findOrderPage(String salemanId, FieldFilter[] fieldFilters,
                                                 FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        // The id goes through checkNotBlank before anything is built; the isNotEmpty test that
        // follows only decides whether it is added as the salemanId query parameter.
        checkNotBlank(salemanId, "salemanId is null");

        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }

        // Filters and orders are each written as one JSON array string; a null or empty array
        // leaves its parameter out.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        // page and rows are always sent together: a Pageable with page 2 and rows 20 adds page=2
        // and rows=20, while a null Pageable sends neither.
        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.DEBT_ORDER_FIND_PAGE_URL, "application/vnd.ykx.report_truck_sale-v1+json", params));
        // Because this is a raw HashMap, callers must already know the key names and value types
        // in the response.
        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * Follows the same parameter rules as findOrderPage, but sends the request to
     * Urls.CLEAR_RECEIPT_FIND_PAGE_URL.
     */
    public HashMap<String, Object> findClearReceiptPage(String salemanId, FieldFilter[] fieldFilters,
                                                        FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        checkNotBlank(salemanId, "salemanId is null");

        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }

        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.CLEAR_RECEIPT_FIND_PAGE_URL, "application/vnd.ykx.report_truck_sale-v1+json", params));
        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * Follows the same rules as the other paged queries, plus a listType parameter that is passed
     * through as given.
     */
    public HashMap<String, Object> findSaleGoodsList(String salemanId, String listType,
                                                     FieldFilter[] fieldFilters,
                                                     FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        checkNotBlank(salemanId, "salemanId is null");

        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }

        // Unlike salemanId, this is checked only for null, so an empty listType is still sent as
        // an empty parameter.
        if (listType != null) {
            params.addQueryStringParameter("listType", listType);
        }

        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.SALE_GOODS_FIND_PAGE_URL, "application/vnd.ykx.report_truck_sale-v1+json", params));
        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * Follows the same parameter rules as findOrderPage, sent to
     * Urls.PRE_RECEIPT_RECEIPT_FIND_PAGE_URL.
     */
    public HashMap<String, Object> findPreReceiptPage(String salemanId, FieldFilter[] fieldFilters,
                                                        FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        checkNotBlank(salemanId, "salemanId is null");

        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }

        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.PRE_RECEIPT_RECEIPT_FIND_PAGE_URL, "application/vnd.ykx.report_truck_sale-v1+json", params));
        return JSONUtils.parseObject(json, HashMap.class);
    }

    /**
     * Follows the same parameter rules as findOrderPage, sent to Urls.UN_SHIP_FIND_PAGE_URL.
     */
    public HashMap<String, Object> findUnshipOrderPage(String salemanId, FieldFilter[] fieldFilters,
                                                        FieldOrder[] fieldOrders, Pageable pageable)
            throws DbException, HttpException {
        checkNotBlank(salemanId, "salemanId is null");

        RequestParams params = new RequestParams();
        if (StringUtils.isNotEmpty(salemanId)) {
            params.addQueryStringParameter("salemanId", salemanId);
        }

        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            params.addQueryStringParameter("fieldFilters", JSONUtils.toJSONString(fieldFilters));
        }

        if (ArrayUtils.isNotEmpty(fieldOrders)) {
            params.addQueryStringParameter("fieldOrders", JSONUtils.toJSONString(fieldOrders));
        }

        if (pageable != null) {
            params.addQueryStringParameter("page", String.valueOf(pageable.getPage()));
            params.addQueryStringParameter("rows", String.valueOf(pageable.getRows()));
        }

        String json = extractContent(HttpUtils.sendSyncReturnMessage(context, HttpRequest.HttpMethod.GET,
                Urls.UN_SHIP_FIND_PAGE_URL, "application/vnd.ykx.report_truck_sale-v1+json", params));

        return JSONUtils.parseObject(json, HashMap.class);
    }

    public List<FieldFilterParameter> getFieldFilterParameters(String fieldName)
            throws DbException, HttpException {
        List<FieldFilterParameter> filterParameters = null;
        // A switch on a String throws NullPointerException when fieldName is null; names outside
        // the three cases fall through and leave filterParameters null.
        switch (fieldName) {
            case "time_date":
                filterParameters = dateFilterParameters;
                break;
            case "customer_name":
                // customer_name and salesman both query CustomerDao with the same field name and a
                // null second argument.
                filterParameters = getCustomerDao().findCustomerFieldFilterParameters(fieldName, null);
                break;
            case "salesman":
                filterParameters = getCustomerDao().findCustomerFieldFilterParameters(fieldName, null);
                break;
        }

        // A null result, whether from an unknown name or from CustomerDao, becomes an immutable
        // empty list, so callers never get null. For time_date, the shared static list itself is
        // returned.
        return filterParameters == null ? Collections.<FieldFilterParameter>emptyList() : filterParameters;
    }

    /**
     * Creates the CustomerDao through DaoUtils with this DAO's context on the first call and
     * reuses it afterwards.
     */
    private CustomerDao getCustomerDao() {
        if (customerDao == null) {
            customerDao = DaoUtils.getInstance(context, CustomerDao.class);
        }

        return customerDao;
    }
}
