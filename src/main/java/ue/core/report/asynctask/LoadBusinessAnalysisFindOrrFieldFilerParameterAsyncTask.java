/*
 * Loads the list of filter parameters for the FindOrr finance report by asking
 * BusinessAnalysisFinanceListDao for the parameters of the inherited name. It tells
 * LoadFieldFilterParameterListAsyncTask which parameter names apply by returning the DAO's static
 * name list. doInBackground runs the load, and failures become error statuses.
 */
package ue.core.report.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.BusinessAnalysisFinanceListDao;

public class LoadBusinessAnalysisFindOrrFieldFilerParameterAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadFieldFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        return BusinessAnalysisFinanceListDao.fieldFilterParameterNames;
    }

    /**
     * The varargs parameter is not used; doInBackground calls this method with no arguments.
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        BusinessAnalysisFinanceListDao dao = getDao(BusinessAnalysisFinanceListDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // name is a field of the superclass and is not set in this class.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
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
