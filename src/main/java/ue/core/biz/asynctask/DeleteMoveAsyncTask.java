/*
 * Deletes one move record by id via MoveDao and reports the result as an AsyncTaskResult.
 * doInBackground delegates to deleteMove, which issues the delete once and maps each failure type
 * to a matching status, ending with a catch-all for any other exception.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.MoveDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * @see MoveDao
 */
public final class DeleteMoveAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    
    /**
     * Provided by the caller at construction and not validated before it reaches the DAO.
     */
    private String moveId;
    
    public DeleteMoveAsyncTask(Context context, String moveId) {
        super(context);
        this.moveId = moveId;
    }
    
    @Override
    protected AsyncTaskResult doInBackground(Void ... params) {
        return deleteMove(params);
    }
    
    protected AsyncTaskResult deleteMove(Void ... params) {
        MoveDao moveDao = getDao(MoveDao.class);
        AsyncTaskResult result;
        
        try {
            moveDao.delete(moveId);
            result = AsyncTaskResult.success();
            
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting move.", e);
            result = AsyncTaskResult.errorDb();
            
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting move.", e);
            // The network result's status is computed from the exception by getErrorStatus.
            result = new AsyncTaskResult(getErrorStatus(e));
            
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting move.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
            
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting move.", e);
            // Last-resort branch: any exception not matched above, unchecked ones included, ends
            // here with a generic error and no message.
            result = AsyncTaskResult.error();
        }
        
        return result;
    }
}
