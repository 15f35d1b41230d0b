/*
 * Loads purchase order rows and a summary through PurchaseOrdersDao.find, using a dimension
 * string, filters, orders and a Pageable, and returns them, or an error status, in a
 * LoadTodayPurchaseAsyncTaskResult. The public filter is an eq template on orderTimeSlot with a
 * null value. The order arrays sort by total_money, arrival_money or arrival_rate, written in
 * underscore form unlike the camel-case fields of the other report tasks. Both the rows and the
 * summary are parsed into the same PurchaseOrdersVo type.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadTodayPurchaseAsyncTaskResult;
import ue.core.report.dao.PurchaseOrdersDao;
import ue.core.report.vo.PurchaseOrdersVo;

public class LoadTodayPurchaseAsyncTask extends BaseAsyncTask<LoadTodayPurchaseAsyncTaskResult> {


    /**
     * fieldFilter orderTimeSlotFieldFilter
     */
    public static final FieldFilter orderTimeSlotFieldFilter = FieldFilter.eq("orderTimeSlot",null);


    /**
     * 排序订货金额升序
     */
    public static final ue.core.common.query.FieldOrder[] totalMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("total_money")};
    /**
     * 排序订货金额降序
     */
    public static final ue.core.common.query.FieldOrder[] totalMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("total_money")};
    /**
     * 排序已到货金额升序
     */
    public static final ue.core.common.query.FieldOrder[] arrivalMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("arrival_money")};
    /**
     * 排序已到货金额降序
     */
    public static final ue.core.common.query.FieldOrder[] arrivalMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("arrival_money")};
    /**
     * 排序到货率升序
     */
    public static final ue.core.common.query.FieldOrder[] arrivalRateAscOrders = new FieldOrder[]{FieldOrder.asc("arrival_rate")};
    /**
     * 排序到货率降序
     */
    public static final ue.core.common.query.FieldOrder[] arrivalRateDescOrders = new FieldOrder[]{FieldOrder.desc("arrival_rate")};

    /**
     * Passed first to PurchaseOrdersDao.find ahead of the filters, orders and page.
     */
    private String dimension;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object[] aParams) {
        return this.loadTodayPurchase();
    }

    public LoadTodayPurchaseAsyncTask(Context aContext,
                                      String aDimension,
                                      FieldFilter[] aFieldFilters,
                                      FieldOrder[] aFieldOrder,
                                      int aPageSize) {
        super(aContext);

        this.dimension = aDimension;
        this.fieldFilters = aFieldFilters;
        this.orders = aFieldOrder;
        // The page size comes last in this constructor, after the filters and orders, so argument
        // order differs from the other report tasks.
        this.pageable = new Pageable(aPageSize);
    }

    protected LoadTodayPurchaseAsyncTaskResult loadTodayPurchase(Void... aParams) {
        LoadTodayPurchaseAsyncTaskResult result;

        PurchaseOrdersDao dao = this.getDao(PurchaseOrdersDao.class);
        try {
            HashMap<String,Object> rs;
            // The map is read under "rows" and "summary"; a null map throws on rs.get and ends as
            // ERROR.
            rs = dao.find(dimension, fieldFilters, orders, pageable);
            List<PurchaseOrdersVo> rows = null;
            PurchaseOrdersVo summary = null;
            // A missing "rows" entry leaves the list null while the task still reports success.
            if (rs.get("rows") != null)
                rows = JSONUtils.parseArray(rs.get("rows").toString(),PurchaseOrdersVo.class);
            // The summary is a single PurchaseOrdersVo parsed from the entry's toString text.
            if (rs.get("summary") != null)
                summary = JSONUtils.parseObject(rs.get("summary").toString(),PurchaseOrdersVo.class);
            result = new LoadTodayPurchaseAsyncTaskResult(rows,summary);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            // DbException maps to ERROR_DB, HttpException to a status from getErrorStatus, and any
            // other Exception to ERROR.
            result = new LoadTodayPurchaseAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            result = new LoadTodayPurchaseAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            result = new LoadTodayPurchaseAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
