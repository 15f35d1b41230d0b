/*
 * Loads the filter parameters available for the order list through OrderDao. The name list is the
 * same for every login. doInBackground delegates to loadFieldFilterParameters, which queries by
 * the inherited name and maps failures to status results.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class LoadOrderFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {
	/**
	 * Re-exports the DAO's debt-order parameter so callers can reach it from this task class.
	 */
	public static final FieldFilterParameter debtOrderFieldFilterParameter = OrderDao.debtOrderFieldFilterParameter;
    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
        return loadFieldFilterParameters(params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // No authorization check is made here, so every login gets the same parameter names.
        return OrderDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        final OrderDao dao = getDao(OrderDao.class);
        try {
            // An HttpException has no catch of its own here and ends in the generic ERROR branch.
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
