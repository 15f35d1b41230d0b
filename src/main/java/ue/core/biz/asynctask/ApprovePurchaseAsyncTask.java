/*
 * Approves one purchase record by id through PurchaseDao.approve off the main thread and turns the
 * return or failure into an AsyncTaskResult. A caught exception is logged and mapped to a status:
 * database error, a network status from getErrorStatus, dirty data with its message, or a generic
 * error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PurchaseDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 批发单审核异步任务
 */
public final class ApprovePurchaseAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    // 批发单id
    private String purchaseId;

    @Override
    protected Object doInBackground(Object[] os) {
        // Arguments are ignored; purchaseId from the constructor is the only input.
        return approvePurchase();
    }

    /**
     * 初始化审核批发单异步任务
     * @param context 上下文
     * @param purchaseId 批发单id
     */
    public ApprovePurchaseAsyncTask(Context context, String purchaseId) {
        super(context);
        this.purchaseId = purchaseId;
    }

    /**
     * 审核批发单
     * @param params 不需要参数
     * @return 审核结果
     */
    protected AsyncTaskResult approvePurchase(Void... params) {
        AsyncTaskResult result;

        PurchaseDao dao = getDao(PurchaseDao.class);
        try {
            dao.approve(this.purchaseId);
            // Success only after approve returns normally.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when approving purchase.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when approving purchase.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when approving purchase.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // The message lets the caller explain the dirty-data refusal.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when approving purchase.", e);
            // Any other exception, runtime ones included, ends here, so the method always returns
            // a result.
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
