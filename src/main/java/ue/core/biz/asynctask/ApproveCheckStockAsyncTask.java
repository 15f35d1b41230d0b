/*
 * Approves one stock-check record off the UI thread: the constructor stores its id, and
 * doInBackground runs approveCheckStock, which asks CheckStockDao to approve it. Every outcome is
 * turned into an AsyncTaskResult, whose status tells success, database error, network error,
 * dirty-data conflict or unknown error, so the caller never receives an exception.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.CheckStockDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 盘点单审核异步任务
 */
public final class ApproveCheckStockAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    // checkStock id
    private String checkStockId;

    /**
     * The task arguments are ignored; the id set in the constructor is the only input, and
     * approveCheckStock gets an empty varargs array.
     */
    @Override
    protected Object doInBackground(Object[] os) {
        return approveCheckStock();
    }

    /**
     * 初始化审核盘点单异步任务
     *
     * @param context      上下文
     * @param checkStockId 盘点单id
     */
    public ApproveCheckStockAsyncTask(Context context, String checkStockId) {
        super(context);
        this.checkStockId = checkStockId;
    }

    /**
     * 审核盘点单
     *
     * @param params 不需要参数
     * @return 审核结果
     */
    protected AsyncTaskResult approveCheckStock(Void... params) {
        AsyncTaskResult result;

        CheckStockDao dao = getDao(CheckStockDao.class);
        try {
            dao.approve(this.checkStockId);
            // Reached only if approve returned without throwing.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when approving checkStock.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when approving checkStock.", e);
            // The status comes from getErrorStatus, so the result carries what the base class
            // derives from the network failure rather than a fixed constant.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when approving checkStock.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // The exception text is kept on the result so the caller can show why the update was
            // refused.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when approving checkStock.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
