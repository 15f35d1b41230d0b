/*
 * Loads the filter parameters offered for hand-over accounts queries off the UI thread, and wraps
 * them or an error status in a result. getFieldFilterParameterNames supplies the parameter names
 * from HandOverAccountsDao. doInBackground asks the same DAO for the parameters under the name
 * field inherited from the base task.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.HandOverAccountsDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class LoadHandOverAccountsFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadFieldFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Returns the DAO's static list itself, so every caller and task sees the same list
        // object.
        return HandOverAccountsDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        HandOverAccountsDao dao = this.getDao(HandOverAccountsDao.class);

        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // this.name comes from the base class and is passed as it is; the catches below turn
            // every failure into a status, so the caller always gets a result object.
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
