/*
 * Updates a MapLocation through MapLocationDao and returns the outcome as an AsyncTaskResult.
 * doInBackground ignores its params and calls updateMapLocation. Database, network and dirty-data
 * exceptions map to their own statuses, and any other Exception maps to a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.MapLocationDao;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class UpdateMapLocationAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private MapLocation mapLocation;

    @Override
    protected Object doInBackground(Object[] params) {
        return updateMapLocation();
    }

    public UpdateMapLocationAsyncTask(Context context, MapLocation mapLocation) {
        super(context);
        this.mapLocation = mapLocation;
    }

    /**
     * The vararg parameter is not read; the location comes from the field set in the constructor.
     */
    protected AsyncTaskResult updateMapLocation(Void... none) {
        AsyncTaskResult result;
        MapLocationDao mapLocationDao = getDao(MapLocationDao.class);

        try {
            mapLocationDao.update(mapLocation);
            // Reached only when update completes without throwing.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating mapLocation.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating mapLocation.", e);
            // Here the status comes from getErrorStatus on the exception instead of a fixed
            // factory.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating mapLocation.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // The exception message is forwarded only for dirty-data failures.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating mapLocation.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
