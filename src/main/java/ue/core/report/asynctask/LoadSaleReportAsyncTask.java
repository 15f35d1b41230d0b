/*
 * Loads one page of the sale report for a chosen dimension. The constructor adds two filters, for
 * the starting order status and for the billing flag, to the caller's filters, and fixes the page
 * size. doInBackground calls SaleReportDao.findPage with the dimension, filters, orders and
 * Pageable. It parses "rsSaleList" into SaleReportVo rows and "cSaleList" into a single
 * SaleReportCountVo. Failures are logged and returned as an error status.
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
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadSaleReportAsyncTaskResult;
import ue.core.report.dao.SaleReportDao;
import ue.core.report.vo.SaleReportCountVo;
import ue.core.report.vo.SaleReportVo;

public final class LoadSaleReportAsyncTask extends BaseAsyncTask<LoadSaleReportAsyncTaskResult> {
    private static final List<FieldFilter> nameFieldFilters =
            Arrays.asList(new FieldFilter[0]);
    /**
     * Public filter templates on startDate, endDate and reportType, for callers to add to the
     * filter array they pass in.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
    /**
     * One-element sort arrays on money, profit and profitRate in both directions, ready to pass as
     * fieldOrders.
     */
    public static final FieldOrder[] moneyAscOrders = {FieldOrder.asc("money")};
    public static final FieldOrder[] moneyDescOrders = {FieldOrder.desc("money")};
    public static final FieldOrder[] profitAscOrders = {FieldOrder.asc("profit")};
    public static final FieldOrder[] profitDescOrders = {FieldOrder.desc("profit")};
    public static final FieldOrder[] profitRateAscOrders = {FieldOrder.asc("profitRate")};
    public static final FieldOrder[] profitRateDescOrders = {FieldOrder.desc("profitRate")};
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    /**
     * Passed to findPage as its first argument, which is how the report is grouped on the DAO
     * side.
     */
    private String dimension;

    public LoadSaleReportAsyncTask(Context context,int pageSize,
                                   String dimension, Order.Status beginStatus, Boolean ifBilling,
                                   FieldFilter[] fieldFilters,
                                   FieldOrder[] fieldOrders) {
        super(context);
        // ArrayUtils.add returns a new array, so the caller's array is not changed. A null caller
        // array yields a one-element array, so a null input ends with 2 filters and 3 caller
        // filters end with 5.
        fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.ge("beginStatus", beginStatus));
        // Both extra filters are built with FieldFilter.ge and appended after the caller's
        // filters, in this order.
        this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.ge("ifBilling", ifBilling));
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
        this.dimension = dimension;
    }

    @Override
    protected LoadSaleReportAsyncTaskResult doInBackground(Void... params) {
        SaleReportDao saleReportDao = getDao(SaleReportDao.class);
        LoadSaleReportAsyncTaskResult result;
        try {
            HashMap<String, Object> reslutMap =
                    saleReportDao.findPage(dimension, this.fieldFilters, this.fieldOrders, pageable);
            List rsSaleList = null;
            // If the entry is missing or null, rsSaleList stays null; the summary entry below is
            // checked separately.
            if (reslutMap.get("rsSaleList") != null)
                rsSaleList =
                        JSONUtils.parseArray(reslutMap.get("rsSaleList").toString(),
                                SaleReportVo.class);

            SaleReportCountVo cSaleList = null;
            // The summary is parsed as one SaleReportCountVo object, not as a list.
            if (reslutMap.get("cSaleList") != null)
                cSaleList = JSONUtils.parseObject(reslutMap.get("cSaleList").toString(),
                        SaleReportCountVo.class);
            result = new LoadSaleReportAsyncTaskResult(rsSaleList,
                    cSaleList);
        } catch (DbException e) {
            // Catch order gives DbException and HttpException their own statuses before the
            // generic fallback to ERROR.
            LogUtils.e("Encountered a db error when loading receipt report.", e);
            result = new LoadSaleReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receipt report.", e);
            result = new LoadSaleReportAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receipt report.", e);
            result = new LoadSaleReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
