/*
 * Fetches the business-analysis summary as one BusinessAnalysisVo through BusinessAnalysisDao,
 * using filters the caller supplies, and wraps it in a result. doInBackground calls
 * loadBusinessAnalysis. Failures are logged and returned as error statuses.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBusinessAnalysisAsyncTaskResult;
import ue.core.report.dao.BusinessAnalysisDao;
import ue.core.report.vo.BusinessAnalysisVo;

/**
 * 经营分析
 */

public class LoadBusinessAnalysisAsyncTask extends BaseAsyncTask<LoadBusinessAnalysisAsyncTaskResult> {

    /**
     * Request-date filter template. Callers build the actual filter array and pass it to the
     * constructor.
     */
    public static final FieldFilter selectDateFieldFilter = FieldFilter.ge("selectDate", 0, "");//请求日期

    private FieldFilter[] fieldFilters;
    /**
     * Filters are stored as given, with no name search, paging or sort order added.
     */
    public LoadBusinessAnalysisAsyncTask(Context context, FieldFilter[] fieldFilters) {
        super(context);
        this.fieldFilters = fieldFilters;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadBusinessAnalysis();
    }

    protected LoadBusinessAnalysisAsyncTaskResult loadBusinessAnalysis(Void... params) {
        BusinessAnalysisDao dao = getDao(BusinessAnalysisDao.class);
        LoadBusinessAnalysisAsyncTaskResult result;
        try {
            // The DAO hands back a ready value object, so no JSON parsing happens here, unlike the
            // brand tasks.
            BusinessAnalysisVo businessAnalysisVo = dao.find(fieldFilters);
            result = new LoadBusinessAnalysisAsyncTaskResult(businessAnalysisVo);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading manage report.", ex);
            result = new LoadBusinessAnalysisAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading manage report.", ex);
            result = new LoadBusinessAnalysisAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading manage report.", ex);
            result = new LoadBusinessAnalysisAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
