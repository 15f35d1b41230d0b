/*
 * Loads the goods stock rows that carry availability periods on a background thread, and wraps
 * either the rows or an error status in a result object. The constructor builds the filters in
 * this order: the keyword and parameter filters, an equality filter for a non-empty goods id, an
 * equality filter for a non-empty warehouse id, and finally the nonzero-quantity filter, which is
 * added every time. It places ascending production date after any orders the caller gave.
 * doInBackground passes these arrays and the validOnly flag to GoodsStockDao in a single call, and
 * maps each kind of failure to its own status instead of throwing.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsStockDao;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadGoodsStockAvailablePeriodListAsyncTask extends BaseAsyncTask<LoadGoodsStockAvailablePeriodListAsyncTaskResult> {
    /**
     * These filters are static and shared by all instances. The constructor builds its own goods
     * and warehouse filters for each task, so one task never changes the ids seen by another.
     */
    private static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goods", null, "gs");
    private static final FieldFilter warehouseFieldFilter = FieldFilter.eq("warehouse", null, "gs");
    /**
     * Every task appends this same shared instance, so rows whose gs.qty equals zero are left out;
     * any change to it would reach all tasks.
     */
    private static final FieldFilter nonZeroQtyFieldFilter = FieldFilter.ne("qty", BigDecimal.ZERO, "gs");
    private static final FieldOrder productionDateAscOrder = FieldOrder.asc("production_date", "gs");

    private Boolean validOnly;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;

    public LoadGoodsStockAvailablePeriodListAsyncTask(Context context, int pageSize, String keyword, Boolean validOnly, String goodsId, String warehouseId, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {
        super(context);
        // Begins with the keyword and the user-chosen parameter filters; null is passed where
        // other tasks supply their own like-filter list.
        this.fieldFilters = TypeUtils.toFieldFilterArray(null, keyword, filterParameters);

        if (StringUtils.isNotEmpty(goodsId)) {
            // ArrayUtils.add returns a new array one element longer, so each step must reassign
            // the field; if fieldFilters were null it returns a one-element array. A null or empty
            // id adds no filter.
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("goods", goodsId, "gs"));
        }

        if (StringUtils.isNotEmpty(warehouseId)) {
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("warehouse", warehouseId, "gs"));
        }

        this.fieldFilters = ArrayUtils.add(fieldFilters, nonZeroQtyFieldFilter);

        this.orders = orders;
        // When orders is null the result is a one-element array holding only the production date
        // order; otherwise that order follows the caller's, so [priceDesc] becomes [priceDesc,
        // productionDateAsc].
        this.orders = ArrayUtils.add(this.orders, productionDateAscOrder);   //生产日期从小到大

        // Kept as a Boolean and forwarded unchanged to the DAO, null included.
        this.validOnly = validOnly;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadGoodsStockAvailablePeriodList();
    }

    protected LoadGoodsStockAvailablePeriodListAsyncTaskResult loadGoodsStockAvailablePeriodList(Void... params) {
        GoodsStockDao goodsStockDao = this.getDao(GoodsStockDao.class);

        LoadGoodsStockAvailablePeriodListAsyncTaskResult result;
        try {
            // No Pageable is passed here, unlike the tasks that page their results, so the query
            // receives only the flag, the filters and the orders.
            List<GoodsStockAvailablePeriod> goodsStockList = goodsStockDao.findGoodsStockAvailablePeriodList(validOnly, this.fieldFilters, this.orders);

            result = new LoadGoodsStockAvailablePeriodListAsyncTaskResult(goodsStockList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods stock available period.", e);
            result = new LoadGoodsStockAvailablePeriodListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods stock available period.", e);
            result = new LoadGoodsStockAvailablePeriodListAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods stock available period.", e);
            result = new LoadGoodsStockAvailablePeriodListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
