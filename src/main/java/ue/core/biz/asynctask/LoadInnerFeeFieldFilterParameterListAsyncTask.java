/*
 * Loads the filter parameters offered for inner fee queries, choosing which parameter names apply
 * from the current login's authorization. getFieldFilterParameterNames returns the boss list when
 * the login holds mgmtApp authorization, and the general list otherwise. doInBackground asks
 * InnerFeeDao for the parameters under the inherited name and wraps them or an error status.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.InnerFeeDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

public final class LoadInnerFeeFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadFieldFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Checked against this.context on every call rather than cached, so a login change between
        // calls changes which list is returned.
        if (PrincipalUtils.isLoginAuthorizationIn(this.context, LoginAuthorization.mgmtApp)) {
            //老板
            return InnerFeeDao.fieldFilterParameterNamesForBoss;
        }

        return InnerFeeDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        InnerFeeDao dao = this.getDao(InnerFeeDao.class);

        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // this.name comes from the base class; as in the other tasks, the failures below
            // become status codes, so a result is always returned.
            List<FieldFilterParameter> FieldFilterParameters = dao.getFieldFilterParameters(this.name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(FieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
