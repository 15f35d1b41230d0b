/*
 * Loads the field filter parameters for the customer rank report on a background thread, building
 * on the shared field-filter loading task. doInBackground hands off to loadFieldFilterParameters,
 * which asks CustomerRankDao for the parameters under the inherited name and wraps them, or an
 * error code, in a result. getFieldFilterParameterNames chooses which name list applies from the
 * login authorization tied to the inherited context.
 */
package ue.core.report.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.CustomerRankDao;

public class LoadCustomerRankFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

	@Override
	protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
		return loadFieldFilterParameters(params);
	}

	@Override
	public List<String> getFieldFilterParameterNames() {
		// Logins holding the mgmtApp authorization get the boss list, and every other login gets
		// the standard list.
		if (PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp)) {
			return CustomerRankDao.fieldFilterParameterNamesForBoss;
		} else {
			return CustomerRankDao.fieldFilterParameterNames;
		}
	}

	protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
		CustomerRankDao dao = getDao(CustomerRankDao.class);

		// Failures become result codes instead of being thrown: DbException gives ERROR_DB,
		// HttpException gives the status from getErrorStatus, and anything else gives ERROR. The
		// catch of Exception must stay last, or the narrower catches become unreachable and fail
		// to compile.
		try {
			List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
			return new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when loading field filter parameters.", e);
			return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when loading field filter parameters.", e);
			int errorStatus = getErrorStatus(e);
			return new LoadFieldFilterParameterListAsyncTaskResult(errorStatus);
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
			return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
}
