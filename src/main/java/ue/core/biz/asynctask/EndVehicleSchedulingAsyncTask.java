/*
 * Ends a vehicle-scheduling record by id through VehicleSchedulingDao.end and reports the outcome
 * as an AsyncTaskResult. doInBackground hands off to endVehicleScheduling, which makes one DAO
 * call and maps db, network, dirty-data and other exceptions to separate statuses. Callers receive
 * a result object instead of an exception.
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
public final class EndVehicleSchedulingAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    
    /**
     * Set once by the constructor and passed unchanged to end; no null or empty check happens
     * here.
     */
    private String vehicleSchedulingId;
    
    public EndVehicleSchedulingAsyncTask(Context context, String vehicleSchedulingId) {
        super(context);
        this.vehicleSchedulingId = vehicleSchedulingId;
    }
    
    @Override
    protected AsyncTaskResult doInBackground(Void ... params) {
        return endVehicleScheduling(params);
    }
    
    protected AsyncTaskResult endVehicleScheduling(Void ... params) {
        VehicleSchedulingDao vehicleSchedulingDao = getDao(VehicleSchedulingDao.class);
        AsyncTaskResult result;
        
        try {
            vehicleSchedulingDao.end(vehicleSchedulingId);
            result = AsyncTaskResult.success();
            
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when ending vehicleScheduling.", e);
            result = AsyncTaskResult.errorDb();
            
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when ending vehicleScheduling.", e);
            // The status comes from getErrorStatus applied to the network exception rather than
            // from a fixed factory.
            result = new AsyncTaskResult(getErrorStatus(e));
            
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when ending vehicleScheduling.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Only the dirty-data result carries the exception message; the db error here has
            // none.
            result.setMessage(e.getMessage());
            
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when ending vehicleScheduling.", e);
            result = AsyncTaskResult.error();
        }
        
        return result;
    }
}
