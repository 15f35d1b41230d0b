/*
 * Saves a vehicle scheduling record together with an array of scheduling ids through
 * VehicleSchedulingDao, and reports the outcome as an AsyncTaskResult instead of throwing.
 * runUpdate makes one dao.update call and maps success, or each caught exception type, to a
 * result. Only the dirty-data result carries the exception message.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.biz.entity.VehicleScheduling;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

@SuppressWarnings("unchecked")
public final class UpdateVehicleSchedulingAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
	
	private VehicleScheduling vehicleScheduling;
	/**
	 * Handed to dao.update alongside vehicleScheduling without any check here, so a null or empty
	 * array reaches the DAO as given.
	 */
	private String[] schedulingIds;

	public UpdateVehicleSchedulingAsyncTask(Context context, VehicleScheduling vehicleScheduling, String[] schedulingIds) {
		super(context);
		this.vehicleScheduling = vehicleScheduling;
		this.schedulingIds = schedulingIds;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return runUpdate(params);
	}

	protected AsyncTaskResult runUpdate(Void... params) {
		AsyncTaskResult result = null;
		VehicleSchedulingDao dao = this.getDao(VehicleSchedulingDao.class);
		try {
			dao.update(this.vehicleScheduling, this.schedulingIds);
			result = AsyncTaskResult.success();
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when updating vehicleScheduling.", e);
			// Stale data is reported with the DAO's message attached; this is the only result in
			// this task that carries one.
			result = AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		}catch (DbException e) {
			LogUtils.e("Encountered a db error when updating vehicleScheduling.", e);
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating vehicleScheduling.", e);
			// The network status comes from the inherited getErrorStatus applied to the caught
			// HttpException.
			result = new AsyncTaskResult(this.getErrorStatus(e));
		}catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating vehicleScheduling.", e);
			result = AsyncTaskResult.error();
		}
		return result;
	}
}
