/*
 * Cancels a delivery bookkeeping record by id through DeliveryAccountsDao.cancel in the background
 * and returns an AsyncTaskResult. The constructor supplies the id; doInBackground ignores its
 * arguments. Success is reported only when cancel returns normally, and caught exceptions map to
 * database, network, dirty-data (with message) or generic error statuses.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.DeliveryAccountsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 配送记账撤销异步任务
 */
public final class CancelDeliveryAccountsAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    // 配送记账撤销id
    private String deliveryAccountsId;

    @Override
    protected Object doInBackground(Object[] os) {
        return cancelDeliveryAccounts();
    }

    /**
     * 初始化配送记账撤销异步任务
     *
     * @param context             上下文
     * @param deliveryAccountsId 配送记账id
     */
    public CancelDeliveryAccountsAsyncTask(Context context, String deliveryAccountsId) {
        super(context);
        // Read once, by cancelDeliveryAccounts.
        this.deliveryAccountsId = deliveryAccountsId;
    }

    /**
     * 执行配送记账撤销操作
     *
     * @param params 不需要参数
     * @return 是否成功
     */
    protected AsyncTaskResult cancelDeliveryAccounts(Void... params) {
        AsyncTaskResult result;

        DeliveryAccountsDao dao = getDao(DeliveryAccountsDao.class);
        try {
            dao.cancel(this.deliveryAccountsId);
            // Only reached if cancel did not throw.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when cancel deliveryAccounts.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when cancel deliveryAccounts.", e);
            // The status is derived from the network exception by getErrorStatus.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when cancel deliveryAccounts.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // The exception text goes on the result so the caller can show why the cancel was
            // refused.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when cancel deliveryAccounts.", e);
            // Any other exception, runtime ones included, ends here, so the method always returns
            // a result.
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
