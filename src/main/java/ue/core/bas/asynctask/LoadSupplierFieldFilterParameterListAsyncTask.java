/*
 * Provides the supplier search's filter parameters by wiring SupplierDao into the
 * LoadFieldFilterParameterListAsyncTask base. getFieldFilterParameterNames hands back
 * SupplierDao.fieldFilterParameterNames, and the background step asks the DAO for the parameters
 * of the inherited name. The list returns in a LoadFieldFilterParameterListAsyncTaskResult, or the
 * failure becomes ERROR_DB, a getErrorStatus status, or ERROR.
 */
package ue.core.bas.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.SupplierDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * [载入查询条件 List] 异步任务
 */
public final class LoadSupplierFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    public List<String> getFieldFilterParameterNames(){
        return SupplierDao.fieldFilterParameterNames;
    }

	@Override
	protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
		SupplierDao supplierDao = getDao(SupplierDao.class);

		try {
			// Unlike the signed-difference variant, getFieldFilterParameters here takes only the
			// name.
			List<FieldFilterParameter> fieldFilterParameters = supplierDao.getFieldFilterParameters(name);

			return new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading field filter parameters.", e);

			return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading field filter parameters.", e);

			return new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);

			return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
