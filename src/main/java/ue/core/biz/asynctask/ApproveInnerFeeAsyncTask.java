/*
 * Approves one internal fee record in the background through InnerFeeDao.approve and reports the
 * outcome as an AsyncTaskResult. Database, network and dirty-data failures each map to their own
 * error status, with the dirty-data message kept; anything else becomes a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerFeeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 内部费用审核异步任务
 */
public final class ApproveInnerFeeAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    // 内部费用id
    private String innerFeeId;

    @Override
    protected Object doInBackground(Object[] os) {
        // Arguments passed to the task are ignored; approveInnerFee runs with an empty varargs
        // array.
        return approveInnerFee();
    }

    /**
     * 初始化内部费用异步任务
     *
     * @param context     上下文
     * @param innerFeeId 内部费用id
     */
    public ApproveInnerFeeAsyncTask(Context context, String innerFeeId) {
        super(context);
        // Not checked here: a null or unknown id only shows up as whatever the DAO throws, which
        // then becomes an error result.
        this.innerFeeId = innerFeeId;
    }

    /**
     * 审核内部费用
     *
     * @param params 不需要参数
     * @return 审核结果数据
     */
    protected AsyncTaskResult approveInnerFee(Void... params) {
        AsyncTaskResult result;

        InnerFeeDao dao = getDao(InnerFeeDao.class);

        try{
            dao.approve(this.innerFeeId);
            result = AsyncTaskResult.success();
        }catch (DbException e) {
            LogUtils.e("Encountered a db error when approve innerFee.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when approve innerFee.", e);
            // Network failures keep a status derived by getErrorStatus instead of a fixed code.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when approve innerFee.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Only this branch copies the exception message onto the result.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when confirm innerFee.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
