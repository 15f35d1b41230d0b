/*
 * Loads one page of sale customers for a given list type. The constructor builds the filter array
 * first: TypeUtils.toFieldFilterArray turns the keyword and the chosen filter parameters into
 * filters, and any extra caller filters are appended. It also fixes the page size. doInBackground
 * sends adb, listType, filters, orders and the Pageable to DeliveryReportDao.findSaleCustomerList.
 * It parses the "rsCustomerList" JSON into SaleCustomerVo objects, and failures come back as an
 * error status in the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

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
import ue.core.report.asynctask.result.LoadSaleCustomerListAsyncTaskResult;
import ue.core.report.dao.DeliveryReportDao;
import ue.core.report.vo.SaleCustomerVo;

public final class LoadSaleCustomerListAsyncTask extends BaseAsyncTask<LoadSaleCustomerListAsyncTaskResult> {
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    /**
     * Template handed to TypeUtils.toFieldFilterArray together with the keyword: one like-filter
     * on "name", with "c" as its third argument.
     */
    private static final List<FieldFilter> nameFieldFilters = Arrays.asList(FieldFilter.like("name", null, "c"));
    /**
     * Candidate listType values. They are public and not final, so any code can reassign them for
     * every later task.
     */
    public static String CUSTOMER_LISTTYPE_DELIVERY = "delivery";
    public static String CUSTOMER_LISTTYPE_TRUCK_SALE = "truckSale";
    private String adb;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    private String listType;

    public LoadSaleCustomerListAsyncTask(Context context, int pageSize,
                                         String keyword, String adb, String listType,
                                         FieldFilterParameter[] fieldFilterParameters,
                                         FieldFilter[] fieldFilters,
                                         FieldOrder[] fieldOrders) {
        super(context);
        this.adb = adb;
        this.listType = listType;
        // The keyword and parameter filters always come first, and the caller's filters are placed
        // after them.
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFieldFilters, keyword, fieldFilterParameters);
        // ArrayUtils.isNotEmpty is false for a null or zero-length array, which leaves the array
        // untouched. Otherwise addAll returns a new concatenated array: for example, 1 filter from
        // toFieldFilterArray plus 2 caller filters gives 3.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
        }
        this.fieldOrders = fieldOrders;
        // The task keeps only a page size; a new Pageable is created for each task instance.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected LoadSaleCustomerListAsyncTaskResult doInBackground(Void... params) {
        DeliveryReportDao deliveryReportDao = getDao(DeliveryReportDao.class);
        LoadSaleCustomerListAsyncTaskResult result;
        try {
            HashMap<String, Object> reslutMap =
                    deliveryReportDao.findSaleCustomerList(this.adb, this.listType, this.fieldFilters, this.fieldOrders,
                            this.pageable);
            List rsCustomerList = null;
            // If the entry is missing or null, rsCustomerList stays null and the result is built
            // with a null list.
            if (reslutMap.get("rsCustomerList") != null)
                rsCustomerList = JSONUtils.parseArray(reslutMap.get("rsCustomerList").toString(),
                        SaleCustomerVo.class);
            result = new LoadSaleCustomerListAsyncTaskResult(rsCustomerList);
        } catch (DbException e) {
            // Database, network and any other failure each map to a distinct status, and the
            // exception is logged before the result is returned.
            LogUtils.e("Encountered a db error when loading sale customer list.", e);
            result = new LoadSaleCustomerListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading sale customer list.", e);
            result = new LoadSaleCustomerListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading sale customer list.", e);
            result = new LoadSaleCustomerListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
