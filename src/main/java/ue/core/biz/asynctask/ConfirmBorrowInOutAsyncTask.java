/*
 * Confirms a lend or return record in the background: the constructor stores its type and id, and
 * confirmBorrowInOut passes them to BorrowInOutDao.confirm. The outcome is mapped to an
 * AsyncTaskResult: success, database error, a network status from getErrorStatus, dirty data with
 * its message, or a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.BorrowInOutDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 出借归还确认异步任务
 */
public final class ConfirmBorrowInOutAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    // 出借或者归还id
    private String borrowInOutId;
    // 出借或者归还类型
    private String type;

    @Override
    protected Object doInBackground(Object[] os) {
        // Task arguments are ignored; the stored type and id are the only inputs.
        return confirmBorrowInOut();
    }

    /**
     * 初始化出借归还确认异步任务
     *
     * @param context       上下文
     * @param type          类型
     * @param borrowInOutId 出借或者归还id
     */
    public ConfirmBorrowInOutAsyncTask(Context context, String type, String borrowInOutId) {
        // The constructor takes type before id, but the DAO call below takes id first, so both
        // signatures matter when changing either.
        super(context);
        this.type = type;
        this.borrowInOutId = borrowInOutId;
    }

    /**
     * 执行出借或者归还确认操作
     *
     * @param params 不需要参数
     * @return 是否成功
     */
    protected AsyncTaskResult confirmBorrowInOut(Void... params) {
        AsyncTaskResult result;

        BorrowInOutDao dao = getDao(BorrowInOutDao.class);
        try {
            dao.confirm(this.borrowInOutId, this.type);
            // Reached only when confirm returns without throwing.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when confirm borrowInOut.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when confirm borrowInOut.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when confirm borrowInOut.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // The exception text is kept so the caller can explain the dirty-data refusal.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when confirm borrowInOut.", e);
            // Last catch, after the specific ones, so any other exception still yields a result.
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
