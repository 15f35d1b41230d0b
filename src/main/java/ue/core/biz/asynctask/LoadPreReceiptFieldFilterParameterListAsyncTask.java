/*
 * Loads the field filter parameters for pre-receipts on a background thread.
 * getFieldFilterParameterNames picks which parameter names apply from the login's authorization.
 * loadPreReceiptFilterParameters asks the DAO for the parameters, passing the inherited name
 * field, and returns them in a result.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.PreReceiptDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

public class LoadPreReceiptFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadPreReceiptFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Logins that hold the mgmtApp authorization get the DAO's boss name list; all other
        // logins get the standard list.
        if (PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp))
            return PreReceiptDao.fieldFilterParameterNamesForBoss;
        else
            return PreReceiptDao.fieldFilterParameterNames;
    }

    /**
     * Only database errors get their own status here. Network and all other failures fall into the
     * generic branch and report ERROR.
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadPreReceiptFilterParameters(Void... params) {
        final PreReceiptDao dao = getDao(PreReceiptDao.class);

        try {
            List<FieldFilterParameter> result = dao.getFieldFilterParameters(name);
            return new LoadFieldFilterParameterListAsyncTaskResult(result);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
