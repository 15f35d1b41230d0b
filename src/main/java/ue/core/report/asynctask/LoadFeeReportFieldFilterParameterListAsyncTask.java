/*
 * Loads the filter parameters that can be chosen for the fee report, looking them up through
 * FeeReportDao by the name held in the base task. It also reports the fixed list of parameter
 * names that the DAO publishes. A DbException yields ERROR_DB and any other exception yields
 * ERROR, so the caller gets a result object either way.
 */
package ue.core.report.asynctask;

import java.util.List;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.FeeReportDao;

/**
 * 加载费用报表的字段过滤条件参数列表的异步任务。
 */
public final class LoadFeeReportFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        FeeReportDao feeReportDao = getDao(FeeReportDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // The name field is inherited from LoadFieldFilterParameterListAsyncTask, and the DAO
            // looks the parameters up by it.
            List<FieldFilterParameter> fieldFilterParameters = feeReportDao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // The names come straight from FeeReportDao's static field, so this task and the DAO refer
        // to the same list.
        return FeeReportDao.fieldFilterParameterNames;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Any params are ignored.
        return  loadFieldFilterParameters();
    }
}
