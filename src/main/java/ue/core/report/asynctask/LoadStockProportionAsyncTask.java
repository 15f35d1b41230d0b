/*
 * Loads one page of stock structure rows and the total stock money through
 * StockReportDao.findProportion, returning both, or an error status, in a
 * LoadStockProportionAsyncTaskResult. Like the dynamic pin ratio task, the constructor appends a
 * warehouse eq filter only when a warehouse is given and builds a Pageable from the page size.
 * loadStockProportion reads two entries from the returned map, "rsProportionList" and
 * "sumStockMoney". The public order arrays sort by stockQty or stockMoney.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadStockProportionAsyncTaskResult;
import ue.core.report.dao.StockReportDao;
import ue.core.report.vo.StockProportionVo;

/**
 * 库存结构报表异步任务
 *
 */
public final class LoadStockProportionAsyncTask extends BaseAsyncTask<LoadStockProportionAsyncTaskResult> {

    /**
     * 库存数量升序
     */
    public static final ue.core.common.query.FieldOrder[] stockQtyAscOrders = new FieldOrder[]{FieldOrder.asc("stockQty")};
    /**
     * 库存数量降序
     */
    public static final ue.core.common.query.FieldOrder[] stockQtyDescOrders = new FieldOrder[]{FieldOrder.desc("stockQty")};
    /**
     * 库存金额升序
     */
    public static final ue.core.common.query.FieldOrder[] stockMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("stockMoney")};
    /**
     * 库存金额降序
     */
    public static final ue.core.common.query.FieldOrder[] stockMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("stockMoney")};

    /**
     * Shared static filter; each constructor call with a warehouse builds a warehouse filter of
     * its own instead, so each task keeps its own warehouse.
     */
    public static final ue.core.common.query.FieldFilter warehouseFilters = FieldFilter.eq("warehouse", null);

    private static final List<FieldFilter> baseFilters = Arrays.asList(
    );
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object[] aParams) {
        return this.loadStockProportion();
    }

    public LoadStockProportionAsyncTask(Context aContext,
                                                 int aPageSize,
                                                 String aWarehouse,
                                                 FieldFilter[] aFieldFilters,
                                                 FieldOrder[] aFieldOrder) {
        super(aContext);

        this.fieldFilters = aFieldFilters;
        // A null warehouse leaves the caller's array untouched and possibly null.
        if(aWarehouse!=null) {
            FieldFilter warehouseFilter = FieldFilter.eq("warehouse", aWarehouse);
            // ArrayUtils.add builds a new array, so the caller's array keeps its length; one
            // filter plus a warehouse gives two entries, and a null array gives just the warehouse
            // filter.
            this.fieldFilters = ArrayUtils.add(this.fieldFilters,warehouseFilter);
        }
        this.orders = aFieldOrder;
        this.pageable = new Pageable(aPageSize);
    }

    protected LoadStockProportionAsyncTaskResult loadStockProportion(Void... aParams) {
        LoadStockProportionAsyncTaskResult result;

        StockReportDao dao = this.getDao(StockReportDao.class);
        try {
            HashMap<String,Object> rs;
            // A null map from the DAO makes rs.get throw, which ends in the generic ERROR branch.
            rs = dao.findProportion(fieldFilters, orders, pageable);
            List<StockProportionVo> rsStockProportionList = null;
            // Starts at zero, so a success result always carries a non-null sum even when the key
            // is missing.
            BigDecimal sumStockMoney = BigDecimal.ZERO;
            if (rs.get("rsProportionList") != null)
                rsStockProportionList = JSONUtils.parseArray(rs.get("rsProportionList").toString(),StockProportionVo.class);
            // The value is read through toString into BigDecimal, so text such as "1234.50" keeps
            // its two decimals; non-numeric text throws NumberFormatException and the task returns
            // ERROR.
            if (rs.get("sumStockMoney") != null)
                sumStockMoney = new BigDecimal(rs.get("sumStockMoney").toString());
            result = new LoadStockProportionAsyncTaskResult(rsStockProportionList,sumStockMoney);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading stock report.", e);
            // DbException maps to ERROR_DB, HttpException to a status from getErrorStatus, and
            // anything else to ERROR.
            result = new LoadStockProportionAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading stock report.", e);
            result = new LoadStockProportionAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading stock report.", e);
            result = new LoadStockProportionAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
