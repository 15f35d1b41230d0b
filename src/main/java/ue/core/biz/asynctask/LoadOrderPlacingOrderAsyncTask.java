/*
 * Fetches the orders linked to one order placing, identified by the id given at construction.
 * doInBackground calls loadOrderPlacingOrders, which queries OrderDao rather than OrderPlacingDao
 * and wraps the returned list, or an error status, in a result object.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOrderPlacingOrderAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * load the order in the order placing.
 *
 */
public final class LoadOrderPlacingOrderAsyncTask extends BaseAsyncTask<LoadOrderPlacingOrderAsyncTaskResult> {
    /**
     * Used only as the second argument of OrderDao.findOrderPlacingOrder. The constructor stores
     * it as given, without checking for null or empty.
     */
    private String orderPlacingId;

    /**
     * constructor LoadOrderPlacingOrderAsyncTask.
     *
     * @param context context
     * @param orderPlacingId   id of the order placing
     */
    public LoadOrderPlacingOrderAsyncTask(Context context, String orderPlacingId) {
        super(context);
        this.orderPlacingId = orderPlacingId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderPlacingOrders();
    }

    /**
     * load the orders of the order placing.
     *
     * @param params not used
     * @return order list load result
     */
    protected LoadOrderPlacingOrderAsyncTaskResult loadOrderPlacingOrders(Void... params) {
        LoadOrderPlacingOrderAsyncTaskResult result;
        OrderDao orderDao = getDao(OrderDao.class);
        try {
            // The first argument is fixed to false, so every run of this task issues the same kind
            // of query and varies only by orderPlacingId.
            List<OrderPlacingOrder> orderPlacingOrders = orderDao.findOrderPlacingOrder(false, orderPlacingId);
            result = new LoadOrderPlacingOrderAsyncTaskResult(orderPlacingOrders);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading orderPlacingOrders.", e);
            // A database failure maps to ERROR_DB, a network failure to the status getErrorStatus
            // derives from the exception, and anything else to ERROR.
            result = new LoadOrderPlacingOrderAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading orderPlacingOrders.", e);
            result = new LoadOrderPlacingOrderAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading orderPlacingOrders.", e);
            result = new LoadOrderPlacingOrderAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
