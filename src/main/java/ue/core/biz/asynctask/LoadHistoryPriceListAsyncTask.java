/*
 * Loads a page of historical sale prices together with the lowest historical sale price under the
 * same customer and goods filters. The constructor adds customer and goods equality filters only
 * for non-empty ids. When no orders are given it falls back to newest order date first, and the
 * public static order arrays are presets callers can pass instead. In the background both DAO
 * queries run in one try, so the result carries both values, or only an error status if either
 * query fails.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadHistoryPriceListAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.vo.HistoryPriceVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadHistoryPriceListAsyncTask extends BaseAsyncTask<LoadHistoryPriceListAsyncTaskResult> {

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;
    private Boolean validOnly;
    /**
     * Each preset is a one-element array sorting on a single column, ascending or descending;
     * callers pass one as the orders argument.
     */
    public static final FieldOrder[] orderDateAscOrders = new FieldOrder[]{FieldOrder.asc("order_date", "o")};
    public static final FieldOrder[] orderDateDescOrders = new FieldOrder[]{FieldOrder.desc("order_date", "o")};
    public static final FieldOrder[] salePriceAscOrders = new FieldOrder[]{FieldOrder.asc("sale_price", "d")};
    public static final FieldOrder[] salePriceDescOrders = new FieldOrder[]{FieldOrder.desc("sale_price", "d")};
    public static final FieldOrder[] saleQtyAscOrders = new FieldOrder[]{FieldOrder.asc("sale_qty", "d")};
    public static final FieldOrder[] saleQtyDescOrders = new FieldOrder[]{FieldOrder.desc("sale_qty", "d")};
    public static final FieldOrder[] moneyAscOrders = new FieldOrder[]{FieldOrder.asc("money", "d")};
    public static final FieldOrder[] moneyDescOrders = new FieldOrder[]{FieldOrder.desc("money", "d")};
    /**
     * These are shared static filters. Each task builds its own filters rather than changing
     * these values.
     */
    private static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "o");
    private static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goods", null, "d");

    /**
     * fieldFilters starts as null: with neither id it stays null for both DAO calls, and with both
     * ids it becomes [customer eq, goods eq] in that order.
     */
    public LoadHistoryPriceListAsyncTask(Context context, int pageSize, String customerId, String goodsId, Boolean validOnly, FieldOrder[] orders) {
        super(context);

        if (StringUtils.isNotEmpty(customerId)) {
            // ArrayUtils.add on a null array returns a new one-element array, so the first filter
            // added needs no prior allocation.
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("customer", customerId, "o"));
        }

        if (StringUtils.isNotEmpty(goodsId)) {
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("goods", goodsId, "d"));
        }

        // Only null falls back to newest order date first; an empty array is stored as it is.
        if(orders==null){
            this.orders = LoadHistoryPriceListAsyncTask.orderDateDescOrders;
        }else{
            this.orders = orders;
        }

        this.pageable = new Pageable(pageSize);
        this.validOnly = validOnly;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadHistoryPriceList();
    }

    protected LoadHistoryPriceListAsyncTaskResult loadHistoryPriceList(Void... params) {
        OrderDao dao = this.getDao(OrderDao.class);

        LoadHistoryPriceListAsyncTaskResult result;
        try {
            List<HistoryPriceVo> historyPriceList = dao.findHistoryPricePage(this.validOnly, this.fieldFilters, this.orders, this.pageable);
            // This query gets the flag and the filters but not the orders or the pageable, so its
            // inputs do not depend on which page is shown.
            BigDecimal minSalePrice = dao.findMinHistoryPrice(this.validOnly, this.fieldFilters);

            result = new LoadHistoryPriceListAsyncTaskResult(historyPriceList, minSalePrice);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading history price.", e);
            result = new LoadHistoryPriceListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading history price.", e);
            result = new LoadHistoryPriceListAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading history price.", e);
            result = new LoadHistoryPriceListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
