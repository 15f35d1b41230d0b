/*
 * Deletes one vehicle-scheduling record by id through VehicleSchedulingDao and returns an
 * AsyncTaskResult for the outcome. deleteVehicleScheduling, called from doInBackground, issues the
 * delete once and chooses a result from the exception type. The clauses run in order, so the
 * generic Exception handler only sees failures the more specific ones did not catch.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * @see VehicleSchedulingDao
 */
public final class DeleteVehicleSchedulingAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    
    /**
     * Id supplied at construction and read only when the delete runs.
     */
    private String vehicleSchedulingId;
    
    public DeleteVehicleSchedulingAsyncTask(Context context, String vehicleSchedulingId) {
        super(context);
        this.vehicleSchedulingId = vehicleSchedulingId;
    }
    
    @Override
    protected AsyncTaskResult doInBackground(Void ... params) {
        return deleteVehicleScheduling(params);
    }
    
    protected AsyncTaskResult deleteVehicleScheduling(Void ... params) {
        VehicleSchedulingDao vehicleSchedulingDao = getDao(VehicleSchedulingDao.class);
        AsyncTaskResult result;
        
        try {
            vehicleSchedulingDao.delete(vehicleSchedulingId);
            // Success is recorded only when delete returns without throwing.
            result = AsyncTaskResult.success();
            
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting vehicleScheduling.", e);
            result = AsyncTaskResult.errorDb();
            
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting vehicleScheduling.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
            
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting vehicleScheduling.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // The dirty-data result is the one error here that carries the exception message.
            result.setMessage(e.getMessage());
            
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting vehicleScheduling.", e);
            result = AsyncTaskResult.error();
        }
        
        return result;
    }
}
