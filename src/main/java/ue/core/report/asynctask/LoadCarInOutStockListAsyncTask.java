/*
 * Loads one page of the car-stock in/out detail list on a background task. The constructor
 * combines the keyword and the chosen filter parameters with a fixed set of like search filters
 * through TypeUtils. It also keeps the sort order, page size, stock flags and search key. When the
 * task runs, doInBackground calls loadCarInOutStockList, which hands all of these to the DAO's
 * findPage query and wraps the returned rows in a result. Each failure branch also copies the
 * exception message into the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCarInOutStockListAsyncTaskResult;
import ue.core.report.dao.CarInOutStockDao;
import ue.core.report.vo.CarInOutStockVo;

/**
 * 加载车存货品收发明细列表.
 */
public final class LoadCarInOutStockListAsyncTask extends BaseAsyncTask<LoadCarInOutStockListAsyncTaskResult> {

    /**
     * Ready-made one-element sort arrays for the orders argument; for example, passing
     * qtyDescOrders sorts by qty in descending order.
     */
    public static final FieldOrder[] qtyAscOrders = new FieldOrder[]{FieldOrder.asc("qty")};
    public static final FieldOrder[] qtyDescOrders = new FieldOrder[]{FieldOrder.desc("qty")};
    public static final FieldOrder[]  inQtyAscOrders = new FieldOrder[]{FieldOrder.asc("inQty")};
    public static final FieldOrder[]  inQtyDescOrders = new FieldOrder[]{FieldOrder.desc("inQty")};
    public static final FieldOrder[]  outQtyAscOrders = new FieldOrder[]{FieldOrder.asc("outQty")};
    public static final FieldOrder[]  outQtyDescOrders = new FieldOrder[]{FieldOrder.desc("outQty")};

    /**
     * Shared by every task instance. Arrays.asList makes the list fixed-size, so adding or
     * removing filters throws, and the filter objects are the same instances in every task.
     */
    private static final List<FieldFilter> searchFieldFilters;

    static {
        searchFieldFilters = Arrays
                .asList(FieldFilter.like("code", null, "g"), FieldFilter
                                .like("name", null, "g"),
                        FieldFilter.like("barcode", null, "g"),
                        FieldFilter.like("lu_barcode", null, "g"),
                        FieldFilter.like("mid_barcode", null, "g"),
                        FieldFilter.like("spec", null, "g"),
                        FieldFilter.like("property1", null, "g"),
                        FieldFilter.like("property2", null, "g"),
                        FieldFilter.like("property3", null, "g"),
                        FieldFilter.like("pinyin_acronym", null, "g"));
    }

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private String searchKey;
    private Boolean includeZeroStock;
    private Boolean includeNegativeStock;
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object... params) {
        return loadCarInOutStockList();
    }

    /**
     * Note the argument order: includeNegativeStock comes before includeZeroStock here, but
     * findPage receives the two flags in the opposite order.
     */
    public LoadCarInOutStockListAsyncTask(Context context, int pageSize,String keyword,String searchKey,Boolean includeNegativeStock, Boolean includeZeroStock , FieldFilterParameter[] parameters,FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFieldFilters, keyword, parameters);
        this.fieldOrders = orders;
        this.pageable = new Pageable(pageSize);
        this.includeZeroStock = includeZeroStock;
        // Both flags are Boolean wrappers stored as given, so null is possible and is forwarded to
        // the DAO as null.
        this.includeNegativeStock = includeNegativeStock;
        this.searchKey = searchKey;
    }

    protected LoadCarInOutStockListAsyncTaskResult loadCarInOutStockList(Void... params) {
        LoadCarInOutStockListAsyncTaskResult result;
        CarInOutStockDao dao = this.getDao(CarInOutStockDao.class);
        List<CarInOutStockVo> list;
        try {
            list = dao.findPage(includeZeroStock,includeNegativeStock,searchKey,fieldFilters, fieldOrders, pageable);
            result = new LoadCarInOutStockListAsyncTaskResult(list);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading carInOutStock list.", e);
            result = new LoadCarInOutStockListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
            // e.getMessage() may be null, in which case the result's message is null too.
            result.setMessage(e.getMessage());
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading carInOutStock list.", e);
            result = new LoadCarInOutStockListAsyncTaskResult(getErrorStatus(e));
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading carInOutStock list.", e);
            result = new LoadCarInOutStockListAsyncTaskResult(AsyncTaskResult.ERROR);
            result.setMessage(e.getMessage());
        }
        return result;
    }


}
