/*
 * Deletes a pre-receipt by id using PreReceiptDao and returns an AsyncTaskResult describing
 * success or the kind of failure. deletePreReceipt, reached from doInBackground, makes one DAO
 * call. Database, network and dirty-data exceptions each map to their own status, and anything
 * else maps to a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PreReceiptDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * @see PreReceiptDao
 */
public final class DeletePreReceiptAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    
    /**
     * Id of the pre-receipt to remove, fixed at construction.
     */
    private String preReceiptId;
    
    public DeletePreReceiptAsyncTask(Context context, String preReceiptId) {
        super(context);
        this.preReceiptId = preReceiptId;
    }
    
    @Override
    protected AsyncTaskResult doInBackground(Void ... params) {
        return deletePreReceipt(params);
    }
    
    protected AsyncTaskResult deletePreReceipt(Void ... params) {
        // Resolved through the inherited getDao each time the delete runs.
        PreReceiptDao preReceiptDao = getDao(PreReceiptDao.class);
        AsyncTaskResult result;
        
        try {
            preReceiptDao.delete(preReceiptId);
            result = AsyncTaskResult.success();
            
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting preReceipt.", e);
            result = AsyncTaskResult.errorDb();
            
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting preReceipt.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
            
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting preReceipt.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
            
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting preReceipt.", e);
            // Catches whatever the earlier clauses do not, so any other Exception from the delete
            // still produces a result.
            result = AsyncTaskResult.error();
        }
        
        return result;
    }
}
