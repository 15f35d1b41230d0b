/*
 * Loads a paged, filtered and sorted list of sales orders in the background. Each constructor
 * builds its filter array from a search term and filter parameters through
 * TypeUtils.toFieldFilterArray and creates a Pageable of the given size. The fourth constructor
 * also appends extra equality filters, a truck-sale filter and an exclusion of begin-sales orders.
 * loadOrderList passes the filters, sort orders, page and the saleman, customer and department ids
 * to SaleTotalDao.findOrderPage, then parses the order rows and count rows out of the returned
 * map. The public static filters are single instances shared by every task, and the truck-sale
 * constructor changes one of them.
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
import ue.core.report.asynctask.result.LoadSaleTotalOrderListAsyncTaskResult;
import ue.core.report.dao.SaleTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public final class LoadSaleTotalOrderListAsyncTask extends BaseAsyncTask<LoadSaleTotalOrderListAsyncTaskResult> {

    /**
     * A shared filter for startDate >= 0 with an empty third argument. Because it is static, a
     * setValue on it is seen by every holder of the reference.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge(
        "startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le(
        "endDate", 0, "");
    /**
     * These search filters apply LIKE on name (qualified c) and on code (qualified o). Every
     * constructor passes them with the search term to toFieldFilterArray.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(
            FieldFilter.like("name", null, "c"),
            FieldFilter.like("code", null, "o"));
    /**
     * The truck-sale constructor overwrites this instance's value. It therefore holds the flag of
     * the most recently built such task rather than that of any particular one.
     */
    public static final FieldFilter isTruckSaleFieldFilter = FieldFilter.eq("is_truck_sale", true, "o");
    /**
     * Only the truck-sale constructor adds this to the array, excluding orders whose type is
     * beginSalesOrder.
     */
    public static final FieldFilter notIncludeBeginSalesFieldFilter = FieldFilter.ne("type", Order.Type.beginSalesOrder, "o");
    public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
    /**
     * Ids a constructor does not take stay null. findOrderPage receives them in the order
     * salemanId, customerId, departmentId.
     */
    private String salemanId;
    private String departmentId;
    private String customerId;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] sortOrders;
    /**
     * Every constructor builds this from pageSize alone, and this class does not change it
     * afterwards.
     */
    private Pageable pageable;

    public LoadSaleTotalOrderListAsyncTask(Context context, int pageSize, String searchTerm, String salemanId,
    		                               FieldFilterParameter[] filterParameters, FieldOrder[] sortOrders) {
        super(context);
        this.salemanId = salemanId;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, searchTerm, filterParameters);
        this.sortOrders = sortOrders;
        this.pageable = new Pageable(pageSize);
    }

    public LoadSaleTotalOrderListAsyncTask(Context context, int pageSize, String searchTerm, String salemanId,
                                           String customerId, FieldFilterParameter[] filterParameters, FieldOrder[] sortOrders) {
        super(context);
        this.salemanId = salemanId;
        this.customerId = customerId;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, searchTerm, filterParameters);
        this.sortOrders = sortOrders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * Here departmentId is the last parameter, but in the fourth constructor it comes before
     * isTruckSale, so positional calls must follow each signature.
     */
    public LoadSaleTotalOrderListAsyncTask(Context context, int pageSize, String searchTerm, String salemanId,
                                           String customerId, FieldFilterParameter[] filterParameters, FieldOrder[] sortOrders, String departmentId) {
        super(context);
        this.salemanId = salemanId;
        this.customerId = customerId;
        this.departmentId = departmentId;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, searchTerm, filterParameters);
        this.sortOrders = sortOrders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * isTruckSale is unboxed by the if below, so passing null throws NullPointerException from
     * this constructor. The resulting array holds the search and parameter filters, then filterEq,
     * then the truck-sale filter, then the begin-sales exclusion. customerId stays null here.
     */
    public LoadSaleTotalOrderListAsyncTask(Context context, int pageSize, String searchTerm, String salemanId,
    		                               String departmentId, Boolean isTruckSale, FieldFilterParameter[] filterParameters, FieldFilter[] filterEq,
                                           FieldOrder[] sortOrders) {
        super(context);
        this.salemanId = salemanId;
        this.departmentId = departmentId;
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, searchTerm, filterParameters);
        // This step is skipped for a null or empty filterEq. ArrayUtils.addAll returns a new
        // array, so the caller's array is left unchanged.
        if (ArrayUtils.isNotEmpty(filterEq)) {
            this.fieldFilters = ArrayUtils.addAll(fieldFilters, filterEq);
        }
        if (isTruckSale) {
            // This changes the shared static filter, but each task adds its own truck-sale filter
            // so tasks built concurrently with different flags keep their own value.
            isTruckSaleFieldFilter.setValue(true);
            fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("is_truck_sale", true, "o"));
        } else {
            isTruckSaleFieldFilter.setValue(false);
            fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("is_truck_sale", false, "o"));
        }
        // Every task built by this constructor excludes begin-sales orders; the other three
        // constructors never add this filter.
        fieldFilters = ArrayUtils.add(fieldFilters, notIncludeBeginSalesFieldFilter);
        this.sortOrders = sortOrders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderList();
    }

    protected LoadSaleTotalOrderListAsyncTaskResult loadOrderList(Void... params) {
        SaleTotalDao dao = getDao(SaleTotalDao.class);
        LoadSaleTotalOrderListAsyncTaskResult asyncTaskResult;
        try {
            // Unset ids are passed as null, and the filters and sorts go exactly as the
            // constructor built them.
            HashMap map = dao.findOrderPage(salemanId, customerId,  departmentId, this.fieldFilters, this.sortOrders,
                    this.pageable);
            List orderListResult = null;
            List countResult = null;
            // rsOrderList and cOrderList are parsed independently, and a missing key leaves that
            // list null. For example, a map with only cOrderList gives a null order list and a
            // parsed count list.
            if (map.get("rsOrderList") != null) {
                orderListResult = JSONUtils.parseArray(map.get("rsOrderList").toString(), SaleTotalOrderVo.class);
            }
            if (map.get("cOrderList") != null) {
                countResult = JSONUtils.parseArray(map.get("cOrderList").toString(), CountVo.class);
            }
            asyncTaskResult = new LoadSaleTotalOrderListAsyncTaskResult(orderListResult, countResult);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            // The network status comes from getErrorStatus, whereas db errors use the fixed
            // ERROR_DB.
            asyncTaskResult = new LoadSaleTotalOrderListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            // Anything else ends here with ERROR, including a NullPointerException if
            // findOrderPage returns null. This catch follows the specific ones so they are matched
            // first.
            asyncTaskResult = new LoadSaleTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR);

        }
        return asyncTaskResult;
    }
}
