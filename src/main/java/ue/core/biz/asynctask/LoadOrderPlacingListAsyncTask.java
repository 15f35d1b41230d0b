/*
 * Loads one page of order placings for a list. The constructor turns the keyword and the chosen
 * filter parameters into a filter array, keeps the caller's sort orders and builds a Pageable of
 * the requested size. loadOrderPlacingList passes all three to OrderPlacingDao.findPage and wraps
 * the page, or an error status, in a result. The public arrays give callers ready-made ascending
 * and descending order-date sorts.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOrderPlacingListAsyncTaskResult;
import ue.core.biz.dao.OrderPlacingDao;
import ue.core.biz.vo.OrderPlacingVo;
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
 * load a page of order placing list.
 */
public final class LoadOrderPlacingListAsyncTask extends BaseAsyncTask<LoadOrderPlacingListAsyncTaskResult> {
    /**
     * These are shared static arrays, so changing one of their elements would change the sort for
     * every later task that is given that array.
     */
    public static final FieldOrder[] orderDateAscOrders = new FieldOrder[]{FieldOrder.asc("order_date", "o")};
    public static final FieldOrder[] orderDateDescOrders = new FieldOrder[]{FieldOrder.desc("order_date", "o")};

    /**
     * Keyword filter templates built with null values. The first names its column as c.name with
     * no alias argument, and the second uses column code with alias o. The constructor passes
     * them, with the keyword, to TypeUtils.toFieldFilterArray.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(
            FieldFilter.like("c.name", null),
            FieldFilter.like("code", null, "o")
    );

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    /**
     * constructor LoadOrderPlacingListAsyncTask.
     *
     * @param context           context
     * @param pageSize          page size
     * @param keyword           query keyword
     * @param fieldFilterParams field filter parameter list
     * @param fieldOrders       field order list
     */
    public LoadOrderPlacingListAsyncTask(Context context, int pageSize, String keyword,
                                         FieldFilterParameter[] fieldFilterParams, FieldOrder[] fieldOrders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, keyword, fieldFilterParams);
        this.fieldOrders = fieldOrders;
        // Each task builds its own Pageable from pageSize, and that object is passed unchanged to
        // findPage.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderPlacingList();
    }

    /**
     * load order placing list.
     *
     * @param params not used
     * @return order placing list load result
     */
    protected LoadOrderPlacingListAsyncTaskResult loadOrderPlacingList(Void... params) {
        LoadOrderPlacingListAsyncTaskResult result;
        OrderPlacingDao orderPlacingDao = getDao(OrderPlacingDao.class);

        try {
            List<OrderPlacingVo> orderPlacingList = orderPlacingDao.findPage(
                    this.fieldFilters, this.fieldOrders, this.pageable);
            result = new LoadOrderPlacingListAsyncTaskResult(orderPlacingList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading order placing list.", e);
            result = new LoadOrderPlacingListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading order placing list.", e);
            result = new LoadOrderPlacingListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading order placing list.", e);
            result = new LoadOrderPlacingListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
