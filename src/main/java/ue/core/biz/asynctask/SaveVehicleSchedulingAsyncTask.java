/*
 * Saves a vehicle scheduling together with an array of codes through VehicleSchedulingDao, and
 * turns the outcome into an AsyncTaskResult. The constructor captures both inputs. doInBackground
 * ignores its params and delegates to saveVehicleScheduling, which maps each caught exception type
 * to its own result status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.biz.entity.VehicleScheduling;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class SaveVehicleSchedulingAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private VehicleScheduling vehicleScheduling;
    private String[] codes;

    /**
     * The params array is ignored; all input comes from the fields set in the constructor.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return saveVehicleScheduling();
    }

    public SaveVehicleSchedulingAsyncTask(Context context, VehicleScheduling vehicleScheduling, String[] codes) {
        super(context);
        this.vehicleScheduling = vehicleScheduling;
        this.codes = codes;
    }

    /**
     * Every catch assigns result, so any Exception raised by the DAO becomes a returned status
     * instead of propagating.
     */
    protected AsyncTaskResult saveVehicleScheduling(Void... none) {
        AsyncTaskResult result;
        VehicleSchedulingDao vehicleSchedulingDao = getDao(VehicleSchedulingDao.class);

        try {
            vehicleSchedulingDao.save(vehicleScheduling, codes);
            result = AsyncTaskResult.success();
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when saving vehicleScheduling.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // Only the already-exists case copies the exception message onto the result, so the
            // caller can display the DAO's explanation.
            result.setMessage(e.getMessage());
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when saving vehicleScheduling.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when saving vehicleScheduling.", e);
            // The status is derived from the HttpException by getErrorStatus rather than taken
            // from a fixed factory method.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving vehicleScheduling.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }
}
