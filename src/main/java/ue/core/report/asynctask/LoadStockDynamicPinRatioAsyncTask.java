/*
 * Loads one page of stock dynamic pin ratio rows through StockReportDao.findDynamicPinRatio and
 * wraps the list, or an error status, in a LoadStockDynamicPinRatioAsyncTaskResult. The
 * constructor takes the caller's filters and, only when a warehouse is given, appends an eq filter
 * on warehouse. The public order arrays sort by dynamicPinRatio, saleMoney or stockMoney in either
 * direction. Unlike the map-based report tasks, the DAO returns the typed list directly, so no
 * JSON parsing happens here.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadStockDynamicPinRatioAsyncTaskResult;
import ue.core.report.dao.StockReportDao;
import ue.core.report.vo.StockDynamicPinRatioVo;

/**
 * 库存动销率报表异步任务
 *
 */
public final class LoadStockDynamicPinRatioAsyncTask extends BaseAsyncTask<LoadStockDynamicPinRatioAsyncTaskResult> {

    /**
     * 动销比升序
     */
    public static final ue.core.common.query.FieldOrder[] dynamicPinRatioAscOrders = new FieldOrder[]{FieldOrder.asc("dynamicPinRatio")};
    /**
     * 动销比降序
     */
    public static final ue.core.common.query.FieldOrder[] dynamicPinRatioDescOrders = new FieldOrder[]{FieldOrder.desc("dynamicPinRatio")};
    /**
     * 销售额升序
     */
    public static final ue.core.common.query.FieldOrder[] saleMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("saleMoney")};
    /**
     * 销售额降序
     */
    public static final ue.core.common.query.FieldOrder[] saleMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("saleMoney")};
    /**
     * 库存金额升序
     */
    public static final ue.core.common.query.FieldOrder[] stockMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("stockMoney")};
    /**
     * 库存金额降序
     */
    public static final ue.core.common.query.FieldOrder[] stockMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("stockMoney")};

    /**
     * A single static filter shared by all instances; the constructor builds its own warehouse
     * filter for each task, so tasks built before either runs keep their own warehouse.
     */
    public static final ue.core.common.query.FieldFilter warehouseFilters = FieldFilter.eq("warehouse", null);

    private static final List<FieldFilter> baseFilters = Arrays.asList(
    );
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object[] aParams) {
        return this.loadStockDynamicPinRatio();
    }

    public LoadStockDynamicPinRatioAsyncTask(Context aContext,
                                                 int aPageSize,
                                                 String aWarehouse,
                                                 FieldFilter[] aFieldFilters,
                                                 FieldOrder[] aFieldOrder) {
        super(aContext);

        // Without a warehouse the caller's array is used as given and may be null.
        this.fieldFilters = aFieldFilters;
        if(aWarehouse!=null) {
            FieldFilter warehouseFilter = FieldFilter.eq("warehouse", aWarehouse);
            // ArrayUtils.add returns a new array one longer instead of changing the caller's; for
            // example two filters plus warehouse "W1" become three, with warehouse=W1 last, and a
            // null array becomes a one-element array holding only the warehouse filter.
            this.fieldFilters = ArrayUtils.add(this.fieldFilters,warehouseFilter);
        }
        this.orders = aFieldOrder;
        // The page size fixes a single Pageable for every run of this task.
        this.pageable = new Pageable(aPageSize);
    }

    protected LoadStockDynamicPinRatioAsyncTaskResult loadStockDynamicPinRatio(Void... aParams) {
        LoadStockDynamicPinRatioAsyncTaskResult result;

        StockReportDao dao = this.getDao(StockReportDao.class);
        try {
            // The list goes into the result unchanged, so a null list from the DAO gives a success
            // result with null data.
            List<StockDynamicPinRatioVo> rsStockDynamicPinRatio = dao.findDynamicPinRatio(fieldFilters, orders, pageable);
            result = new LoadStockDynamicPinRatioAsyncTaskResult(rsStockDynamicPinRatio);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading stock report.", e);
            // DbException maps to ERROR_DB, HttpException to a status from getErrorStatus, and any
            // other Exception to ERROR.
            result = new LoadStockDynamicPinRatioAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading stock report.", e);
            result = new LoadStockDynamicPinRatioAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading stock report.", e);
            result = new LoadStockDynamicPinRatioAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
