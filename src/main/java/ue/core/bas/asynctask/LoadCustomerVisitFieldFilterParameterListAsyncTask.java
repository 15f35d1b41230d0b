/*
 * Loads the selectable values of one customer visit filter field, named by the inherited name
 * field, through CustomerVisitDao. The field names offered depend on the logged-in user: holders
 * of the mgmtApp authorization get the full list, and everyone else gets the salesman list. Errors
 * map to ERROR_DB, to a status from getErrorStatus, or to ERROR.
 */
package ue.core.bas.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerVisitDao;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

public class LoadCustomerVisitFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Checked on every call rather than cached, so the list follows the authorization of the
        // current login, read through the inherited context.
        if (PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp)) {
            return CustomerVisitDao.fieldFilterParameterNames;
        } else {
            return CustomerVisitDao.fieldFilterParameterNamesForSaleman;
        }
    }

    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
        CustomerVisitDao dao = getDao(CustomerVisitDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // Values are fetched for name only; which names are offered is decided separately by
            // getFieldFilterParameterNames.
            List<FieldFilterParameter> fieldFilterParameterList = dao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameterList);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", ex);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", ex);
            result = new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", ex);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
