/*
 * Asks OrderDao whether a truck-sale order can be deleted and wraps the String it returns in a
 * CanTruckSaleDeleteAsyncTaskResult. Failures produce the same result type built from a status
 * instead: ERROR_DB, a status from getErrorStatus, or ERROR. No dirty-data branch exists, so any
 * other exception falls into the generic catch.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.CanTruckSaleDeleteAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 车销单是否可以删除异步任务
 */
public final class CanTruckSaleDeleteAsyncTask extends BaseAsyncTask<CanTruckSaleDeleteAsyncTaskResult> {

    // 车销单id
    private String orderId;

    @Override
    protected Object doInBackground(Object[] os) {
        // Arguments are unused; orderId from the constructor is the only input.
        return loadCanTruckSaleDelete();
    }

    /**
     * 初始化车销单是否可以删除异步任务
     *
     * @param context         上下文
     * @param orderId         车销单id
     */
    public CanTruckSaleDeleteAsyncTask(Context context, String orderId) {
        super(context);
        this.orderId = orderId;
    }

    /**
     * 查询车销单是否可以删除
     *
     * @param params 不需要参数
     * @return 查询结果
     */
    protected CanTruckSaleDeleteAsyncTaskResult loadCanTruckSaleDelete(Void... params) {
        CanTruckSaleDeleteAsyncTaskResult result;

        OrderDao dao = getDao(OrderDao.class);
        try {
            // The DAO's answer is passed on as is; interpreting the string is left to the result
            // class and its caller.
            String canTruckSaleDelete = dao.canTruckSaleDelete(this.orderId);
            result = new CanTruckSaleDeleteAsyncTaskResult(canTruckSaleDelete);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading canTruckSaleDelete.", e);
            // Error paths build the result from AsyncTaskResult's status constants rather than
            // from a DAO answer.
            result = new CanTruckSaleDeleteAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading canTruckSaleDelete.", e);
            result = new CanTruckSaleDeleteAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading canTruckSaleDelete.", e);
            // The last catch turns any remaining exception into ERROR, so a result is always
            // returned.
            result = new CanTruckSaleDeleteAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
