/*
 * Loads one page of orders for the billing total report from doInBackground. Each constructor
 * builds its filter array with TypeUtils.toFieldFilterArray from defaultFilters, a keyword and
 * filter parameters. The third constructor also appends caller filters, an is_truck_sale filter
 * and a filter that excludes begin-sales orders. loadOrders sends the order keyword, filter code,
 * extra filter, filters, orders and page to BillingTotalDao.findOrderPage, then parses
 * "rsOrderList" into SaleTotalOrderVo items and "cOrderList" into CountVo items. Errors are logged
 * and returned as an error status on the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.entity.Order;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBillingTotalOrderListAsyncTaskResult;
import ue.core.report.dao.BillingTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public class LoadBillingTotalOrderListAsyncTask extends BaseAsyncTask<LoadBillingTotalOrderListAsyncTaskResult> {

    /**
     * Shared date filter templates for callers to use, created with value 0 and an empty third
     * argument.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    /**
     * This is a shared static filter. The third constructor builds a truck-sale filter of its own
     * instead of changing this one's value.
     */
    public static final FieldFilter isTruckSaleFieldFilter = FieldFilter.eq("is_truck_sale", true, "o");

    /**
     * Base filters that each constructor combines with the keyword: name on alias c and code on
     * alias o, both created with a null value. How the keyword fills them is decided by
     * TypeUtils.toFieldFilterArray.
     */
    private static final List<FieldFilter> defaultFilters = Arrays.asList(FieldFilter.like("name", null, "c"),
            FieldFilter.like("code", null, "o"));

    /**
     * Excludes orders of type beginSalesOrder on alias o. Only the third constructor appends it,
     * so tasks built with the other two constructors do not filter those orders out.
     */
    public static final FieldFilter notIncludeBeginSalesFieldFilter =
            FieldFilter.ne("type", Order.Type.beginSalesOrder, "o");

    private String orderKeyword;
    private String filterCode;
    private String filterExtra;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    /**
     * Leaves filterExtra null; the filter array is built only from the defaults, the keyword and
     * the parameters.
     */
    public LoadBillingTotalOrderListAsyncTask(Context context, int pageSize, String keyword,
                                              String orderKeyword, String filterCode, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.orderKeyword = orderKeyword;
        this.filterCode = filterCode;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFilters, keyword, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * Same as the first constructor, but it also keeps filterExtra for findOrderPage.
     */
    public LoadBillingTotalOrderListAsyncTask(Context context, int pageSize, String keyword,
                                              String orderKeyword, String filterCode, String filterExtra,
                                              FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.orderKeyword = orderKeyword;
        this.filterCode = filterCode;
        this.filterExtra = filterExtra;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFilters, keyword, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * Leaves filterCode null and builds the filters in a fixed order: defaults with keyword and
     * parameters, then caller filters, then the truck sale filter, then the begin-sales exclusion.
     * Example: a base array of n entries plus two caller filters gives n + 4 entries.
     */
    public LoadBillingTotalOrderListAsyncTask(Context context, int pageSize, String keyword,
                                              String orderKeyword, String filterExtra, Boolean isTruckSale,
                                              FieldFilterParameter[] fieldFilterParameters, FieldFilter[] filters, FieldOrder[] orders) {
        super(context);
        this.orderKeyword = orderKeyword;
        this.filterExtra = filterExtra;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFilters, keyword, fieldFilterParameters);
        // A null or empty filters array is skipped, and addAll returns a new array, so the
        // caller's array is not changed.
        if (ArrayUtils.isNotEmpty(filters)) {
            this.fieldFilters = ArrayUtils.addAll(fieldFilters, filters);
        }
        // A null isTruckSale throws a NullPointerException when it is unboxed here. Each branch
        // appends a new filter object of its own with the matching value.
        if (isTruckSale) {
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("is_truck_sale", true, "o"));
        } else {
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("is_truck_sale", false, "o"));
        }
        // Appended last, after the truck sale filter. The shared static instance is added by
        // reference, not copied.
        this.fieldFilters = ArrayUtils.add(fieldFilters, notIncludeBeginSalesFieldFilter);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object... args) {
        return loadOrders();
    }

    protected LoadBillingTotalOrderListAsyncTaskResult loadOrders(Void... params) {
        LoadBillingTotalOrderListAsyncTaskResult result;

        final BillingTotalDao dao = getDao(BillingTotalDao.class);

        try {
            // filterCode or filterExtra may be null, depending on the constructor used; both are
            // passed on as they are.
            HashMap resultMap = dao.findOrderPage(orderKeyword, filterCode, filterExtra,
                    fieldFilters, orders, pageable);


            List<SaleTotalOrderVo> rsOrderList = null;
            List<CountVo> cOrderList = null;

            // An absent key leaves the order list null; the value's string form is parsed as a
            // JSON array.
            if (resultMap.get("rsOrderList") != null) {
                rsOrderList = JSONUtils.parseArray(resultMap.get("rsOrderList").toString(),
                        SaleTotalOrderVo.class);
            }

            // Counts come back as a JSON array, so several CountVo may be returned.
            if (resultMap.get("cOrderList") != null) {
                cOrderList = JSONUtils.parseArray(resultMap.get("cOrderList").toString(), CountVo.class);
            }

            result = new LoadBillingTotalOrderListAsyncTaskResult(rsOrderList, cOrderList);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading Billing Total Order.", ex);
            result = new LoadBillingTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading Billing Total Order.", ex);
            result = new LoadBillingTotalOrderListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading Billing Total Order.", ex);
            result = new LoadBillingTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
