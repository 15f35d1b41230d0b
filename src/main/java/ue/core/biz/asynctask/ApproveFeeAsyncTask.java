/*
 * Sets a fee's approval status in the background. The constructor turns a boolean into a
 * Fee.Status, and approveFee passes the id and that status to FeeDao.updateStatus. The outcome or
 * failure is mapped to an AsyncTaskResult, and the class is marked deprecated.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.FeeDao;
import ue.core.biz.entity.Fee;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 费用操作审核异步任务
 */
@Deprecated
public class ApproveFeeAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    // feeId 费用id
    private String id;
    // status 费用状态
    private Fee.Status status;

    @Override
    protected Object doInBackground(Object[] os) {
        // Arguments given to the task are unused; id and status come from the constructor.
        return approveFee();
    }

    /**
     * 初始化审核费用异步任务
     *
     * @param context 上下文
     * @param id      费用id
     * @param status  是否审核通过
     */
    public ApproveFeeAsyncTask(Context context, String id, boolean status) {
        super(context);
        this.id = id;
        // One task both passes and rejects a fee: true becomes Fee.Status.approved, false becomes
        // Fee.Status.unapproved, so new ApproveFeeAsyncTask(ctx, id, false) sends unapproved to
        // the DAO.
        this.status = status ? Fee.Status.approved : Fee.Status.unapproved;
    }

    /**
     * 异步更新费用管理审核结果
     *
     * @param params 未用
     * @return 异步更新费用管理结果
     */
    protected AsyncTaskResult approveFee(Void... params) {
        AsyncTaskResult result;
        FeeDao dao = getDao(FeeDao.class);

        try {
            dao.updateStatus(this.id, this.status);

            // Set only after updateStatus returns, so any exception skips it and lands in a catch
            // below.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when approving fee.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when approving fee.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when approving fee.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when approving fee.", e);
            // The last catch takes every other exception, runtime ones included, so nothing
            // escapes the background thread and result is always assigned.
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
