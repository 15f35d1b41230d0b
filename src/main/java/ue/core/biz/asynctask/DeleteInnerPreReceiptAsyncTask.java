/*
 * Deletes a single inner pre-receipt by id through InnerPreReceiptDao and hands back an
 * AsyncTaskResult. The work sits in deleteInnerPreReceipt, which doInBackground calls; it makes
 * one DAO call, and the catch clauses, tried top to bottom, choose a db, network, dirty-data or
 * generic error status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * @see InnerPreReceiptDao
 */
public final class DeleteInnerPreReceiptAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    
    /**
     * Id captured at construction; it is the only input the delete uses.
     */
    private String innerPreReceiptId;
    
    public DeleteInnerPreReceiptAsyncTask(Context context, String innerPreReceiptId) {
        super(context);
        this.innerPreReceiptId = innerPreReceiptId;
    }
    
    @Override
    protected AsyncTaskResult doInBackground(Void ... params) {
        return deleteInnerPreReceipt(params);
    }
    
    protected AsyncTaskResult deleteInnerPreReceipt(Void ... params) {
        InnerPreReceiptDao innerPreReceiptDao = getDao(InnerPreReceiptDao.class);
        AsyncTaskResult result;
        
        try {
            innerPreReceiptDao.delete(innerPreReceiptId);
            // success() is built only after delete returns normally, so a throw skips it.
            result = AsyncTaskResult.success();
            
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting innerPreReceipt.", e);
            result = AsyncTaskResult.errorDb();
            
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting innerPreReceipt.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
            
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting innerPreReceipt.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Dirty-data failures also pass the exception message along; the other error results
            // get no message here.
            result.setMessage(e.getMessage());
            
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting innerPreReceipt.", e);
            result = AsyncTaskResult.error();
        }
        
        return result;
    }
}
