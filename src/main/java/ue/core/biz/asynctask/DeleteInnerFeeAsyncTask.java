/*
 * Removes one inner-fee record by id via InnerFeeDao and converts success or failure into an
 * AsyncTaskResult. deleteInnerFee, called from doInBackground, runs the delete and maps database,
 * network and dirty-data exceptions to distinct statuses; anything else falls to the final clause
 * as a plain error.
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
 * @see InnerFeeDao
 */
public final class DeleteInnerFeeAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    
    /**
     * Stored by the constructor; a null or empty id is not rejected here and goes straight to the
     * DAO.
     */
    private String innerFeeId;
    
    public DeleteInnerFeeAsyncTask(Context context, String innerFeeId) {
        super(context);
        this.innerFeeId = innerFeeId;
    }
    
    @Override
    protected AsyncTaskResult doInBackground(Void ... params) {
        return deleteInnerFee(params);
    }
    
    protected AsyncTaskResult deleteInnerFee(Void ... params) {
        // The DAO is looked up through the inherited getDao each time the method runs.
        InnerFeeDao innerFeeDao = getDao(InnerFeeDao.class);
        AsyncTaskResult result;
        
        try {
            innerFeeDao.delete(innerFeeId);
            result = AsyncTaskResult.success();
            
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting innerFee.", e);
            result = AsyncTaskResult.errorDb();
            
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting innerFee.", e);
            // Network failures get a status derived by getErrorStatus from the exception instead
            // of one fixed error code.
            result = new AsyncTaskResult(getErrorStatus(e));
            
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting innerFee.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
            
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting innerFee.", e);
            result = AsyncTaskResult.error();
        }
        
        return result;
    }
}
