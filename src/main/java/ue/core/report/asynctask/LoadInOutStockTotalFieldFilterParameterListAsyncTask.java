/*
 * Supplies the filter parameters for the stock in/out totals report. The parameter names come from
 * InOutStockTotalDao.fieldFilterParameterNames. doInBackground asks the same DAO for the
 * parameters under the inherited name field and returns them, or an error status, in a
 * LoadFieldFilterParameterListAsyncTaskResult.
 */
package ue.core.report.asynctask;

import java.util.List;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.InOutStockTotalDao;

/**
 * @category ue.core.report.asynctask
 * @description 加载出入库汇总字段筛选条件的异步任务。
 */
public final class LoadInOutStockTotalFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    /**
     * Overrides the background step so the report-specific load runs; the incoming params are
     * ignored.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters();
    }

    /* (non-Javadoc)
     * @see ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask#getFieldFilterParameterNames()
     */
    @Override
    public List<String> getFieldFilterParameterNames() {
        // Reads the static name list declared on InOutStockTotalDao and returns that list object
        // as is.
        return InOutStockTotalDao.fieldFilterParameterNames;
    }

    /**
     * 加载字段筛选条件。
     *
     * @param params
     * @return
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        LoadFieldFilterParameterListAsyncTaskResult result;

        InOutStockTotalDao dao = getDao(InOutStockTotalDao.class);
        try {
            // name is inherited from LoadFieldFilterParameterListAsyncTask and is passed unchanged
            // to the DAO lookup.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException ex) {
            // There is no HttpException clause here, so any failure other than a DbException maps
            // to ERROR.
            LogUtils.e("Encountered a db error when loading field filter parameters.", ex);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", ex);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
