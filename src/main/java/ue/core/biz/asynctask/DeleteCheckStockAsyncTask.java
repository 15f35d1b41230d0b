/*
 * Deletes one check-stock record by id through CheckStockDao and turns the outcome into an
 * AsyncTaskResult instead of letting an exception escape. The constructor stores the id,
 * doInBackground hands off to deleteCheckStock, and that method makes the single DAO call and maps
 * each failure kind to its own result status.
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
 * @see CheckStockDao
 */
public final class DeleteCheckStockAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    
    /**
     * Set once by the constructor and read only by the DAO call; no null or empty check is made
     * here.
     */
    private String checkStockId;
    
    public DeleteCheckStockAsyncTask(Context context, String checkStockId) {
        super(context);
        this.checkStockId = checkStockId;
    }
    
    @Override
    protected AsyncTaskResult doInBackground(Void ... params) {
        return deleteCheckStock(params);
    }
    
    protected AsyncTaskResult deleteCheckStock(Void ... params) {
        CheckStockDao checkStockDao = getDao(CheckStockDao.class);
        AsyncTaskResult result;
        
        try {
            checkStockDao.delete(checkStockId);
            // Reached only if delete returns without throwing.
            result = AsyncTaskResult.success();
            
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting checkStock.", e);
            result = AsyncTaskResult.errorDb();
            
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting checkStock.", e);
            // The status comes from getErrorStatus applied to the caught network exception, not
            // from a fixed factory.
            result = new AsyncTaskResult(getErrorStatus(e));
            
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting checkStock.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Only this branch copies the exception text into the result; the db, network and
            // fallback results get no message here.
            result.setMessage(e.getMessage());
            
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting checkStock.", e);
            result = AsyncTaskResult.error();
        }
        
        return result;
    }
}
