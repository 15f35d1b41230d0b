/*
 * Loads the selectable filter parameters for the order placing list. getFieldFilterParameterNames
 * supplies the fixed name list from OrderPlacingDao. doInBackground runs
 * loadFieldFilterParameters, which asks OrderPlacingDao for the parameters of the inherited name
 * value and wraps them, or an error status, in a result.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.biz.dao.OrderPlacingDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * load field filter parameter list for order placing from database.
 */
public final class LoadOrderPlacingFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        return OrderPlacingDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        LoadFieldFilterParameterListAsyncTaskResult result;
        OrderPlacingDao orderPlacingDao = getDao(OrderPlacingDao.class);

        try {
            // Only DbException gets its own status here. There is no network branch, so any other
            // failure ends in the catch-all and the caller sees plain ERROR.
            List<FieldFilterParameter> fieldFilterParameterList = orderPlacingDao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameterList);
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
