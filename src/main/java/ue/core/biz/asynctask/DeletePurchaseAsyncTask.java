/*
 * Deletes a purchase by id through PurchaseDao and reports the outcome as an AsyncTaskResult
 * rather than a thrown exception. The constructor records the id, doInBackground calls
 * deletePurchase, and that method performs the single delete and maps db, network, dirty-data and
 * other failures to separate statuses.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.PurchaseDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * @see PurchaseDao
 */
public final class DeletePurchaseAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    
    /**
     * Stored unchecked by the constructor; a null id reaches PurchaseDao.delete as is.
     */
    private String purchaseId;
    
    public DeletePurchaseAsyncTask(Context context, String purchaseId) {
        super(context);
        this.purchaseId = purchaseId;
    }
    
    @Override
    protected AsyncTaskResult doInBackground(Void ... params) {
        return deletePurchase(params);
    }
    
    protected AsyncTaskResult deletePurchase(Void ... params) {
        PurchaseDao purchaseDao = getDao(PurchaseDao.class);
        AsyncTaskResult result;
        
        try {
            purchaseDao.delete(purchaseId);
            result = AsyncTaskResult.success();
            
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting purchase.", e);
            result = AsyncTaskResult.errorDb();
            
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting purchase.", e);
            // The network status comes from getErrorStatus on the caught exception, not from a
            // fixed code.
            result = new AsyncTaskResult(getErrorStatus(e));
            
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting purchase.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Besides the status, this branch alone copies the exception message into the result.
            result.setMessage(e.getMessage());
            
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting purchase.", e);
            result = AsyncTaskResult.error();
        }
        
        return result;
    }
}
