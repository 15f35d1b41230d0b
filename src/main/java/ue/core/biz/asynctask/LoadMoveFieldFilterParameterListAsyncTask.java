/*
 * Loads the filter parameters for the move list through MoveDao. getFieldFilterParameterNames
 * chooses the name list by login authorization. doInBackground delegates to
 * loadFieldFilterParameters, which queries by the inherited name and maps db, network and other
 * failures to separate status results.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.MoveDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

public class LoadMoveFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
        return loadFieldFilterParameters(params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
    	// Here mgmtApp logins get the plain fieldFilterParameterNames list. Every other login gets
    	// the salesman list, which reverses the pattern used for inner pre-receipts.
    	if(PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp)){
            return MoveDao.fieldFilterParameterNames;    		
    	}
        return MoveDao.fieldFilterParameterNamesForSaleman;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        final MoveDao dao = getDao(MoveDao.class);
        try {
            final List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
            return new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (final DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (final HttpException e) {
            // Unlike the inner pre-receipt and order variants, a network failure here keeps its
            // own status through getErrorStatus.
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(e));
        } catch (final Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }

}
