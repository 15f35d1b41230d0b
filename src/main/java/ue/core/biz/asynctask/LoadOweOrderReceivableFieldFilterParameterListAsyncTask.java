/*
 * Loads the filter parameters offered when listing receivable money on owe orders.
 * getFieldFilterParameterNames returns OrderDao.receivableMoneyFieldFilterParameterNames.
 * doInBackground runs loadFieldFilterParameters, which asks OrderDao for the parameters of the
 * inherited name and wraps them, or an error status, in a result.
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

/**
 * load field filter parameter list for order receivable money from database.
 */
public final class LoadOweOrderReceivableFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        return OrderDao.receivableMoneyFieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        LoadFieldFilterParameterListAsyncTaskResult result;
        // The DAO is fetched through the inherited getDao on each run.
        OrderDao orderDao = getDao(OrderDao.class);

        try {
            // There is no HttpException branch. Any failure other than DbException ends in the
            // catch-all, and the caller sees plain ERROR rather than a network status.
            List<FieldFilterParameter> fieldFilterParameterList = orderDao.getFieldFilterParameters(name);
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
