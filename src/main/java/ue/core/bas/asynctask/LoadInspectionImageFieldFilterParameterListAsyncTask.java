/*
 * Supplies the selectable field filter parameters for inspection images, building on the shared
 * LoadFieldFilterParameterListAsyncTask. Which parameter names apply depends on the login's
 * authorizations. The parameters themselves are fetched from InspectionImageDao using the
 * inherited name field. Results or error statuses are wrapped in a
 * LoadFieldFilterParameterListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import java.util.List;

import ue.core.bas.dao.InspectionImageDao;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

public final class LoadInspectionImageFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        if (PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp)) {
            return InspectionImageDao.fieldFilterParameterNamesForBoss;
        } else {
            return InspectionImageDao.fieldFilterParameterNames;
        }
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        InspectionImageDao inspectionImageDao = getDao(InspectionImageDao.class);

        LoadFieldFilterParameterListAsyncTaskResult result;

        try {
            // The inherited name is passed as the lookup argument. A DbException gives ERROR_DB
            // and any other failure gives ERROR.
            List<FieldFilterParameter> fieldFilterParameters = inspectionImageDao.getFieldFilterParameters(name);

            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);

            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
