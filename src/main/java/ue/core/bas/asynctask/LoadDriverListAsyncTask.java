/*
 * Fetches the list of driver names from VehicleSchedulingDao and returns it, or an error status,
 * inside a LoadDriverListAsyncTaskResult. The task needs nothing beyond its Context. loadDrivers
 * does the work and, after logging, maps database, network and other failures to separate
 * statuses.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadDriverListAsyncTaskResult;
import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadDriverListAsyncTask extends BaseAsyncTask {

    public LoadDriverListAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadDrivers((Void[]) params);
    }

    protected LoadDriverListAsyncTaskResult loadDrivers(Void... params) {
        VehicleSchedulingDao vehicleSchedulingDao = getDao(VehicleSchedulingDao.class);
        LoadDriverListAsyncTaskResult result = null;

        try {
            // Drivers come back as plain strings, so the result holds names only.
            List<String> drivers = vehicleSchedulingDao.findDriverList();

            result = new LoadDriverListAsyncTaskResult(drivers);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading drivers.", e);

            result = new LoadDriverListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading drivers.", e);

            // This status comes from getErrorStatus rather than a fixed constant, so the base task
            // derives it from the exception.
            result = new LoadDriverListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading drivers.", e);

            result = new LoadDriverListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
