/*
 * Loads the filter parameters that an inner pre-receipt list can offer, using InnerPreReceiptDao.
 * getFieldFilterParameterNames picks which name list applies, based on the current login's
 * authorization. doInBackground delegates to loadFieldFilterParameters, which queries the DAO by
 * the inherited name field and turns failures into status results.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

public final class LoadInnerPreReceiptFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
        // All the work happens in loadFieldFilterParameters, so a subclass or caller can reuse it
        // outside the task lifecycle.
        return loadFieldFilterParameters(params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
    	// Logins that hold the mgmtApp authorization get the boss name list. Every other login
    	// falls through to the default list.
    	if(PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp)){
            return InnerPreReceiptDao.fieldFilterParameterNamesForBoss;
    	}
        return InnerPreReceiptDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        final InnerPreReceiptDao dao = getDao(InnerPreReceiptDao.class);
        try {
            // name comes from the base class and selects which parameters the DAO returns. No
            // network catch exists here, so an HttpException ends in the generic ERROR branch.
            final List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
            return new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (final DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (final Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }

}
