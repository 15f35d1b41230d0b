/*
 * Loads the selectable values for one customer filter field, named by the inherited name field,
 * through CustomerDao and returns them in a LoadFieldFilterParameterListAsyncTaskResult. The field
 * names offered come from CustomerDao.fieldFilterParameterNames, and subclasses can narrow them by
 * overriding getFieldFilterParameterNames. Failures become status results: DbException gives
 * ERROR_DB, HttpException gives a status worked out by getErrorStatus, and anything else gives
 * ERROR.
 */
package ue.core.bas.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class LoadCustomerFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Returns the DAO's static list reference directly rather than a copy.
        return CustomerDao.fieldFilterParameterNames;
    }

    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
        CustomerDao dao = getDao(CustomerDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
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
