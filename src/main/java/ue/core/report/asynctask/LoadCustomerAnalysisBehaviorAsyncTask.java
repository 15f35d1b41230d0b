/*
 * Loads a single behavior report for one customer key in the background. The key, the behaviorType
 * field and the constructor's filter array go to CustomerAnalysisDao.findBehavior, and the
 * returned record is wrapped in a result object. Errors are caught in order from narrow to broad.
 * Each is logged and becomes a result holding only a status: ERROR_DB, the status from
 * getErrorStatus, or ERROR.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCustomerAnalysisBehaviorAsyncTaskResult;
import ue.core.report.dao.CustomerAnalysisDao;
import ue.core.report.vo.CustomerAnalysisBehaviorVo;

/**
 * 客户分析行为报表的异步加载任务
 */
public final class LoadCustomerAnalysisBehaviorAsyncTask extends BaseAsyncTask<LoadCustomerAnalysisBehaviorAsyncTaskResult> {

    /**
     * These static templates are shared across all tasks and are not added to this task's filters
     * automatically. Callers build and pass their own array.
     */
    public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    private String customerKey;
    private String behaviorType;
    private FieldFilter[] fieldFilters;


    /**
     * The filter array is stored by reference. Changes the caller makes to its elements before the
     * task runs will reach the query.
     */
    public LoadCustomerAnalysisBehaviorAsyncTask(Context context, String customerKey, FieldFilter[] filters) {
        super(context);
        this.customerKey = customerKey;
        this.fieldFilters = filters;
    }

    @Override
    protected LoadCustomerAnalysisBehaviorAsyncTaskResult doInBackground(Void... params) {
        CustomerAnalysisDao dao = this.getDao(CustomerAnalysisDao.class);
        LoadCustomerAnalysisBehaviorAsyncTaskResult result;
        try {
            // The DAO is fetched once per run through getDao and not cached on the task. A task
            // object that runs again asks for it anew.
            CustomerAnalysisBehaviorVo vo = dao.findBehavior(customerKey, behaviorType, fieldFilters);
            result = new LoadCustomerAnalysisBehaviorAsyncTaskResult(vo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading customer analysis behavior report.", e);
            result = new LoadCustomerAnalysisBehaviorAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading customer analysis behavior report.", e);
            result = new LoadCustomerAnalysisBehaviorAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading customer analysis behavior report.", e);
            result = new LoadCustomerAnalysisBehaviorAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
