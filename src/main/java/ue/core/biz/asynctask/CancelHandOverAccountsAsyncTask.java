/*
 * Cancels the bookkeeping of a handover record through HandOverAccountsDao.cancelAccount off the
 * main thread and returns an AsyncTaskResult. The id comes from the constructor, and
 * doInBackground ignores its own arguments. Each caught exception is logged and mapped to a
 * status: database error, a network status from getErrorStatus, dirty data with its message, or a
 * generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.HandOverAccountsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 交接记账撤销异步任务
 */
public final class CancelHandOverAccountsAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    // 交接记账撤销id
    private String handOverAccountsId;

    @Override
    protected Object doInBackground(Object[] os) {
        // Task arguments are ignored; the stored handOverAccountsId is the only input.
        return cancelHandOverAccounts();
    }

    /**
     * 初始化交接记账异步任务
     *
     * @param context             上下文
     * @param handOverAccountsId 交接记账总单id
     */
    public CancelHandOverAccountsAsyncTask(Context context, String handOverAccountsId) {
        super(context);
        this.handOverAccountsId = handOverAccountsId;
    }

    /**
     * 执行记账撤销操作
     *
     * @param params 不需要参数
     * @return 是否成功
     */
    protected AsyncTaskResult cancelHandOverAccounts(Void... params) {
        AsyncTaskResult result;

        HandOverAccountsDao dao = getDao(HandOverAccountsDao.class);
        try {
            dao.cancelAccount(this.handOverAccountsId);
            // Success only after cancelAccount returns normally.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirm handOverAccounts.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm handOverAccounts.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirm handOverAccounts.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Only the dirty-data branch copies the exception message onto the result.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when confirm handOverAccounts.", e);
            // The final catch keeps any remaining exception from escaping the background thread.
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
