/*
 * Sends a list of orders back to the warehouse on a background thread through
 * OrderDao.orderBackWarehouse, then reports the outcome as an AsyncTaskResult. The order numbers
 * come from the constructor and are passed unchanged. Exceptions are logged and mapped to
 * database, network-derived or generic error results.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class SaveSignDifferenceOrderListAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    /**
     * Numbers of the orders to return; the list goes to the DAO as given, with no check for null
     * or empty.
     */
    private List<String> orderNumbers;

    public SaveSignDifferenceOrderListAsyncTask(Context context, List<String> orderNumbers) {
        super(context);
        this.orderNumbers = orderNumbers;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        AsyncTaskResult result;
        // 初始化DAO
        OrderDao dao = getDao(OrderDao.class);

        try {
            // 订单退回仓库
            dao.orderBackWarehouse(orderNumbers);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            // 本地数据库错误
            LogUtils.e("Encountered a db error when saving innerFee.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            // 网络错误
            LogUtils.e("Encountered a network error when saving innerFee.", e);
            // The status comes from getErrorStatus; no message is attached.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            // 其他错误
            LogUtils.e("Encountered an unknown error when saving innerFee.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
