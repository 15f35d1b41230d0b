/*
 * Fetches the unpaged finance list summary as a BusinessAnalysisFinanceListVo through
 * BusinessAnalysisFinanceListDao.find, using only the caller's filters, and wraps it in a result.
 * doInBackground calls loadBusinessAnalysisFinanceList. Failures become error statuses.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBusinessAnalysisFinanceListAsyncTaskResult;
import ue.core.report.dao.BusinessAnalysisFinanceListDao;
import ue.core.report.vo.BusinessAnalysisFinanceListVo;

public class LoadBusinessAnalysisFinanceListAsyncTask extends BaseAsyncTask<LoadBusinessAnalysisFinanceListAsyncTaskResult> {

    /**
     * Request-date filter template, used when callers build the filter array.
     */
    public static final FieldFilter selectDateFieldFilter = FieldFilter.ge("selectDate", 0, "");//请求日期

    private FieldFilter[] fieldFilters;

    /**
     * Only filters are kept: there is no paging and no sort order.
     */
    public LoadBusinessAnalysisFinanceListAsyncTask(Context context, FieldFilter[] fieldFilters) {
        super(context);
        this.fieldFilters = fieldFilters;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadBusinessAnalysisFinanceList();
    }

    protected LoadBusinessAnalysisFinanceListAsyncTaskResult loadBusinessAnalysisFinanceList(Void... params) {
        BusinessAnalysisFinanceListDao dao = getDao(BusinessAnalysisFinanceListDao.class);
        LoadBusinessAnalysisFinanceListAsyncTaskResult result;
        try {
            // This uses the find overload that takes filters alone. The FindOrr task uses the
            // paged, sorted overload of the same DAO.
            BusinessAnalysisFinanceListVo businessAnalysisFinanceListVo = dao.find(fieldFilters);
            result = new LoadBusinessAnalysisFinanceListAsyncTaskResult(businessAnalysisFinanceListVo);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading manage report.", ex);
            result = new LoadBusinessAnalysisFinanceListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading manage report.", ex);
            result = new LoadBusinessAnalysisFinanceListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading manage report.", ex);
            result = new LoadBusinessAnalysisFinanceListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
