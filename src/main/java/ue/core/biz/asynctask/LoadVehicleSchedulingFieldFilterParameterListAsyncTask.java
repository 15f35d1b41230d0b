/*
 * Loads the field filter parameters for vehicle scheduling records in the background and wraps
 * them, or an error status, in a LoadFieldFilterParameterListAsyncTaskResult. doInBackground
 * ignores its arguments and delegates to loadFieldFilterParameters, which asks
 * VehicleSchedulingDao for the parameters under name and turns each kind of failure into its own
 * status code.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载车次字段过滤器参数列表异步任务。
 * 
 * 
 */
public final class LoadVehicleSchedulingFieldFilterParameterListAsyncTask extends
		LoadFieldFilterParameterListAsyncTask {

	@Override
	protected Object doInBackground(Object... params) {
		return loadFieldFilterParameters();
	}

	/**
	 * Returns the DAO's static list of parameter names, so the names reported here always match
	 * what VehicleSchedulingDao holds.
	 */
	@Override
	public List<String> getFieldFilterParameterNames() {
		return VehicleSchedulingDao.fieldFilterParameterNames;
	}

	protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(
			Void... params) {
		// getDao is called before the try block, so an exception while obtaining the DAO is not
		// converted into an error result.
		VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);
		LoadFieldFilterParameterListAsyncTaskResult result;
		try {
			List<FieldFilterParameter> parameters = dao.getFieldFilterParameters(name);
			result = new LoadFieldFilterParameterListAsyncTaskResult(parameters);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading field filter parameters.", e);
			result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading field filter parameters.", e);
			// For network failures the status is derived from the exception by getErrorStatus
			// instead of being a fixed code.
			result = new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
			// The catch-all comes last, so any other exception still yields a result with the
			// generic ERROR status instead of leaving the background method.
			result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
		return result;
	}
	
}
