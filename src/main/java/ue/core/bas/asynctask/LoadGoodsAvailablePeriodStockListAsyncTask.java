/*
 * Loads one page of goods available-period stock rows for a warehouse and wraps the rows or an
 * error status in a result object. The constructor fixes every query input up front. The keyword
 * and the caller's filter parameters go through TypeUtils.toFieldFilterArray with the shared like
 * filters, the page number becomes a Pageable, and the order array is kept as given.
 * doInBackground hands these inputs to GoodsStockDao.findAvailablePeriodStockPage, and each
 * failure is logged and turned into a status code instead of being thrown.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsAvailablePeriodStockListAsyncTaskResult;
import ue.core.bas.dao.GoodsStockDao;
import ue.core.bas.vo.GoodsAvailablePeriodStockVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 商品有效期库存列表加载异步任务
 */
public final class LoadGoodsAvailablePeriodStockListAsyncTask extends
        BaseAsyncTask {

    /**
     * Ready-made single-entry order arrays on quantity or available-period date, ascending or
     * descending, which can be passed as the orders argument; each entry carries the same "lr"
     * qualifier as the like filters.
     */
    public static final FieldOrder[] qtyAscOrders = new FieldOrder[]{FieldOrder.asc("qty", "lr")};
    public static final FieldOrder[] qtyDescOrders = new FieldOrder[]{FieldOrder.desc("qty", "lr")};
    public static final FieldOrder[] availableDateAscOrders = new FieldOrder[]{FieldOrder.asc("availablePeriodDate", "lr")};
    public static final FieldOrder[] availableDateDescOrders = new FieldOrder[]{FieldOrder.desc("availablePeriodDate", "lr")};
    /**
     * Keyword search columns: seven like filters with no value yet, on code, name, barcode,
     * lu_barcode, mid_barcode, spec and pinyin_acronym, which the constructor passes to
     * TypeUtils.toFieldFilterArray together with the keyword. Arrays.asList gives a fixed-size
     * list, so nothing can be added to it.
     */
    private static final List<FieldFilter> likeFilters = Arrays.asList(FieldFilter.like("code", null, "lr"),
                                                                        FieldFilter.like("name", null, "lr"), FieldFilter.like("barcode",
                                                                        null, "lr"), FieldFilter.like("lu_barcode", null,
                                                                        "lr"), FieldFilter.like("mid_barcode", null, "lr"),
                                                                        FieldFilter.like("spec", null, "lr"),
                                                                        FieldFilter.like("pinyin_acronym", null, "lr"));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private String warehouse; //仓库
    private Pageable pageable;

    /**
     * @param context
     * @param keyword           关键字，可空
     * @param fieldFilters      过滤条件，以键值对来实现
     * @param orders            排列条件如：code desc, name asc
     */
    public LoadGoodsAvailablePeriodStockListAsyncTask(Context context, int pageNumber, String keyword, String warehouse,
                                                      FieldFilterParameter[] fieldFilters, FieldOrder[] orders) {
        super(context);

        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, fieldFilters);
        this.orders = orders;
        pageable = new Pageable(pageNumber);
        this.warehouse = warehouse;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast requires the runtime argument array to be a Void[] or null; any other array
        // type throws ClassCastException before the query runs.
        return loadAvailablePeriodStockList((Void[]) params);
    }

    protected LoadGoodsAvailablePeriodStockListAsyncTaskResult loadAvailablePeriodStockList(Void... parameters) {
        LoadGoodsAvailablePeriodStockListAsyncTaskResult result;
        GoodsStockDao stockDao = getDao(GoodsStockDao.class);
        try {
            List<GoodsAvailablePeriodStockVo> goodsAvailablePeriodStockVos = stockDao.findAvailablePeriodStockPage(warehouse, fieldFilters, orders, pageable);
            result = new LoadGoodsAvailablePeriodStockListAsyncTaskResult(goodsAvailablePeriodStockVos);
        } catch (DbException e) {
            // Catches run from most specific to most general. Database errors map to ERROR_DB,
            // HttpException maps to the status chosen by getErrorStatus, and anything else maps to
            // ERROR, so no Exception escapes doInBackground.
            LogUtils.e("Encountered a db error when loading goodsAvailablePeriodStockVos.", e);
            result = new LoadGoodsAvailablePeriodStockListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goodsAvailablePeriodStockVos.", e);
            result = new LoadGoodsAvailablePeriodStockListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goodsAvailablePeriodStockVos.", e);
            result = new LoadGoodsAvailablePeriodStockListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
