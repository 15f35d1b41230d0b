/*
 * Asks OrderDao whether a truck-sale order can still be edited and hands the String answer to a
 * CanTruckSaleUpdateAsyncTaskResult. On failure the same result type is built from a status:
 * ERROR_DB for database errors, getErrorStatus for network errors, ERROR otherwise. Only these
 * three catches exist, so every other exception ends in the generic one.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.CanTruckSaleUpdateAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 车销单是否可以编辑异步任务
 */
public final class CanTruckSaleUpdateAsyncTask extends BaseAsyncTask<CanTruckSaleUpdateAsyncTaskResult> {

    // 车销单id
    private String orderId;

    @Override
    protected Object doInBackground(Object[] os) {
        // Ignores the task arguments and runs the query for the stored orderId.
        return loadCanTruckSaleUpdate();
    }

    /**
     * 初始化车销单是否可以编辑异步任务
     *
     * @param context         上下文
     * @param orderId         车销单id
     */
    public CanTruckSaleUpdateAsyncTask(Context context, String orderId) {
        super(context);
        this.orderId = orderId;
    }

    /**
     * 查询车销单是否可以编辑
     *
     * @param params 不需要参数
     * @return 查询结果
     */
    protected CanTruckSaleUpdateAsyncTaskResult loadCanTruckSaleUpdate(Void... params) {
        CanTruckSaleUpdateAsyncTaskResult result;

        OrderDao dao = getDao(OrderDao.class);
        try {
            String canTruckSaleUpdate = dao.canTruckSaleUpdate(this.orderId);
            // The answer string is wrapped unchanged; its meaning is read by the result class and
            // its caller.
            result = new CanTruckSaleUpdateAsyncTaskResult(canTruckSaleUpdate);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading canTruckSaleUpdate.", e);
            result = new CanTruckSaleUpdateAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading canTruckSaleUpdate.", e);
            // The network status comes from the base-class helper, not a fixed constant.
            result = new CanTruckSaleUpdateAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading canTruckSaleUpdate.", e);
            // Catch-all last, so database and network failures keep their own statuses first.
            result = new CanTruckSaleUpdateAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
