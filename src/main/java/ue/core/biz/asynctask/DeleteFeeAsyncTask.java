/*
 * Deletes one fee by id through FeeDao and reports the outcome as an AsyncTaskResult rather than a
 * thrown exception. doInBackground forwards to deleteFee, which makes one DAO call and picks a
 * result per exception type. The generic Exception clause comes last, so any other failure,
 * unchecked ones included, still yields an error result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.FeeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * @see FeeDao
 */
public final class DeleteFeeAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    
    /**
     * Id given at construction and passed unchanged to FeeDao.delete when the task runs.
     */
    private String feeId;
    
    public DeleteFeeAsyncTask(Context context, String feeId) {
        super(context);
        this.feeId = feeId;
    }
    
    @Override
    protected AsyncTaskResult doInBackground(Void ... params) {
        return deleteFee(params);
    }
    
    protected AsyncTaskResult deleteFee(Void ... params) {
        FeeDao feeDao = getDao(FeeDao.class);
        AsyncTaskResult result;
        
        try {
            feeDao.delete(feeId);
            result = AsyncTaskResult.success();
            
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting fee.", e);
            result = AsyncTaskResult.errorDb();
            
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting fee.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
            
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting fee.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // The dirty-data result is the only one here that carries the exception's message.
            result.setMessage(e.getMessage());
            
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting fee.", e);
            result = AsyncTaskResult.error();
        }
        
        return result;
    }
}
