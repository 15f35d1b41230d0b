/*
 * Saves a pre-receipt on a background thread by passing the entity and a receipt number to
 * PreReceiptDao.save. Exceptions are logged and converted into AsyncTaskResult error codes rather
 * than rethrown. Only a normal return gives success.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PreReceiptDao;
import ue.core.biz.entity.PreReceipt;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 保存预收款.
 */
public final class SavePreReceiptAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private PreReceipt preReceipt;
    /**
     * Handed to the DAO alongside preReceipt; this task neither checks nor changes it, so null is
     * passed through.
     */
    private String receiptNo;

    public SavePreReceiptAsyncTask(Context context, PreReceipt preReceipt, String receiptNo) {
        super(context);
        this.preReceipt = preReceipt;
        this.receiptNo = receiptNo;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        AsyncTaskResult result;
        // 初始化DAO
        PreReceiptDao dao = getDao(PreReceiptDao.class);

        try {
            // 保存预收款
            dao.save(preReceipt, receiptNo);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            // 本地数据库错误
            LogUtils.e("Encountered a db error when saving preReceipt.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            // 网络错误
            LogUtils.e("Encountered a network error when saving preReceipt.", e);
            // No message is set for network errors; only the status comes from getErrorStatus.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            // 其他错误
            LogUtils.e("Encountered an unknown error when saving preReceipt.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
