/*
 * Loads the filter parameters for the owe order receive list, where the offered names depend on
 * whether the login holds the mgmtApp authorization. getFieldFilterParameterNames picks the name
 * list. doInBackground runs loadFieldFilterParameters, which asks OweOrderReceiveDao for the
 * parameters of the inherited name and wraps them, or an error status, in a result.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * load field filter parameter list from database.
 */
public final class LoadOweOrderReceiveFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {
    @Override
    protected Object doInBackground(Object[] params) {

        return loadFieldFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // The authorization is checked on each call rather than cached. With mgmtApp,
        // fieldFilterParameterNames is returned; otherwise fieldFilterParameterNamesForSaleman is
        // returned.
        if (PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp))
            return OweOrderReceiveDao.fieldFilterParameterNames;
        else
            return OweOrderReceiveDao.fieldFilterParameterNamesForSaleman;
    }

    /**
     * load field filter parameter list for owe order receive.
     *
     * @param params not used
     * @return field filter parameter list for owe order receive
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        LoadFieldFilterParameterListAsyncTaskResult result;
        OweOrderReceiveDao oweOrderReceiveDao = getDao(OweOrderReceiveDao.class);

        try {
            // Unlike the order placing and receivable variants, this task gives a network failure
            // its own status from getErrorStatus.
            List<FieldFilterParameter> fieldFilterParameterList = oweOrderReceiveDao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameterList);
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
