/*
 * Approves the owe-order receipt named by oweOrderReceiveId through OweOrderReceiveDao.approve in
 * the background and returns an AsyncTaskResult. The id must come from the constructor, because
 * doInBackground ignores its arguments. Success is reported only when approve returns normally,
 * and each caught exception type maps to its own error status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 *   补欠单审核异步任务
 */
public final class ApproveOweOrderReceiveAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    // 补欠单
    private String oweOrderReceiveId;

    @Override
    protected Object doInBackground(Object[] os) {
        return approveOweOrderReceive();
    }

    /** 
     * 初始化数据
     * @param context 上下文
     * @param oweOrderReceiveId 补欠单
     */
    public ApproveOweOrderReceiveAsyncTask(Context context, String oweOrderReceiveId) {
        super(context);
        // Read once, in approveOweOrderReceive.
        this.oweOrderReceiveId = oweOrderReceiveId;
    }

    /** 
     * 异步执行补欠单审核
     * @param params 不需要参数
     * @return 审核结果
     */
    protected AsyncTaskResult approveOweOrderReceive(Void... params) {
        AsyncTaskResult result;
        OweOrderReceiveDao dao = getDao(OweOrderReceiveDao.class);
        try{
            dao.approve(this.oweOrderReceiveId);
            // Reached only if approve did not throw.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when approve oweOrderReceive.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when approve oweOrderReceive.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when approve oweOrderReceive.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Dirty-data errors keep the exception text in the result's message; the other error
            // branches in this method leave it unset.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when approve oweOrderReceive.", e);
            // Catch-all placed last so the specific branches above get their own statuses first.
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
