/*
 * Settles the order identified by an order number through OrderDao and reports the outcome as an
 * AsyncTaskResult. doInBackground ignores its params and calls settleOrder. That method catches
 * database, network, dirty-data and on-hand-quantity failures separately and falls back to a
 * generic error for any other Exception.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

public final class SettleOrderAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private String orderNo;

    @Override
    protected Object doInBackground(Object[] params) {
        return settleOrder();
    }

    public SettleOrderAsyncTask(Context context, String orderNo) {
        super(context);
        this.orderNo = orderNo;
    }

    /**
     * Each catch assigns result, so the caller gets a status instead of an Exception from the DAO
     * call.
     */
    protected AsyncTaskResult settleOrder(Void... none) {
        AsyncTaskResult result;
        OrderDao orderDao = getDao(OrderDao.class);

        try {
            orderDao.settle(orderNo);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting order.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting order.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting order.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (OnhandNumException e) {
            LogUtils.e("Encountered a onhand num error when updating move.", e);
            result = AsyncTaskResult.errorOnhandNum();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting fee.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }
}
