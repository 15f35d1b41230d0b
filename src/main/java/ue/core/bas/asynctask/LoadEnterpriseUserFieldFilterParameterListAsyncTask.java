/*
 * Loads the field filter parameters for enterprise users, choosing which parameter names apply
 * from the current user's role. getFieldFilterParameterNames reads the last role stored for the
 * inherited context: a boss gets the DAO's full name list and anyone else gets the manager list.
 * loadFieldFilterParameters passes the inherited name field to EnterpriseUserDao. It wraps the
 * returned parameters, or a status for a database, network or other failure, in a
 * LoadFieldFilterParameterListAsyncTaskResult. No constructor is declared, so the default one
 * calls the superclass's no-argument constructor.
 */
package ue.core.bas.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

public class LoadEnterpriseUserFieldFilterParameterListAsyncTask
        extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // The role is checked with boss.equals(...), so a null last role falls through to the
        // manager names instead of throwing.
        if (EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(context))) {
            return EnterpriseUserDao.fieldFilterParameterNames;
        } else {
            return EnterpriseUserDao.managerFieldFilterParameterNames;
        }
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        EnterpriseUserDao enterpriseUserDao = getDao(EnterpriseUserDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result = null;

        try {
            List<FieldFilterParameter> fieldFilterParameters =
                    enterpriseUserDao.getFieldFilterParameters(name);

            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);

            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);

            result = new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);

            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
