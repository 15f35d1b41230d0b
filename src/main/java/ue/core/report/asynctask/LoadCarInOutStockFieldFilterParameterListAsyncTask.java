/*
 * Fetches the field-filter parameter list for the car-stock in/out detail report on a background
 * task. getFieldFilterParameterNames supplies the DAO's static name list to the base class.
 * loadFieldFilterParameterList asks the DAO for the parameters matching the inherited name field,
 * wrapping them, or an error status, in a result.
 */
package ue.core.report.asynctask;

import java.util.List;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.CarInOutStockDao;

/**
 * 加载车存货品收发明细字段过滤参数列表.
 */
public final class LoadCarInOutStockFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object... params) {
        return loadFieldFilterParameterList();
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Returns the DAO's static list object itself rather than a copy, so changes made through
        // it affect every user of that list.
        return CarInOutStockDao.fieldFilterParameterNames;
    }

    /**
     * 加载车存货品收发明细字段过滤参数列表.
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterList(Void... params) {
        LoadFieldFilterParameterListAsyncTaskResult result;
        CarInOutStockDao dao = this.getDao(CarInOutStockDao.class);
        List<FieldFilterParameter> parameters;

        try {
            parameters = dao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(parameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // There is no HttpException branch, so a network failure also ends here with the
            // generic ERROR status.
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
