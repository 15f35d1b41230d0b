/*
 * Deletes one owe-order-receive record by id through OweOrderReceiveDao and reports the outcome as
 * an AsyncTaskResult. doInBackground forwards to deleteOweOrderReceive, which runs a single delete
 * and lets the catch clauses, in order, pick a db, network, dirty-data or generic error status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * @see OweOrderReceiveDao
 */
public final class DeleteOweOrderReceiveAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    
    /**
     * Set in the constructor and passed unchanged to the DAO; nothing here rejects null or empty
     * values.
     */
    private String oweOrderReceiveId;
    
    public DeleteOweOrderReceiveAsyncTask(Context context, String oweOrderReceiveId) {
        super(context);
        this.oweOrderReceiveId = oweOrderReceiveId;
    }
    
    @Override
    protected AsyncTaskResult doInBackground(Void ... params) {
        return deleteOweOrderReceive ( params);
    }
    
    protected AsyncTaskResult deleteOweOrderReceive (Void ...params) {
        OweOrderReceiveDao oweOrderReceiveDao = getDao(OweOrderReceiveDao.class);
        AsyncTaskResult result;
        
        try {
            oweOrderReceiveDao.delete(oweOrderReceiveId);
            result = AsyncTaskResult.success();
            
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting oweOrderReceive.", e);
            result = AsyncTaskResult.errorDb();
            
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting oweOrderReceive.", e);
            // The other branches use fixed factories, but this status is derived from the caught
            // exception by getErrorStatus.
            result = new AsyncTaskResult(getErrorStatus(e));
            
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting oweOrderReceive.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Only the dirty-data result gets the exception message attached.
            result.setMessage(e.getMessage());
            
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting oweOrderReceive.", e);
            result = AsyncTaskResult.error();
        }
        
        return result;
    }
}
