/*
 * Loads the business-analysis stock figures on a background task with a single query that takes no
 * paging. The constructor only stores the filter array. doInBackground calls loadStockList, which
 * hands those filters to the stock-list DAO's find method and wraps the returned value object in a
 * result. An exception from the query is logged and replaced by a result holding an error status
 * instead of data.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBusinessAnalysisStockListAsyncTaskResult;
import ue.core.report.dao.BusinessAnalysisStockListDao;
import ue.core.report.vo.BusinessAnalysisStockListVo;

/**
 * 加载经营分析库存数据.
 */
public class LoadBusinessAnalysisStockListAsyncTask extends BaseAsyncTask<LoadBusinessAnalysisStockListAsyncTaskResult> {


    public static final FieldFilter selectDateFieldFilter = FieldFilter.ge("selectDate", 0, "");
    private FieldFilter[] fieldFilters;

    @Override
    protected Object doInBackground(Object... params) {
        return loadStockList();
    }

    /**
     * 加载经营分析库存数据.
     */
    public LoadBusinessAnalysisStockListAsyncTask(Context context, FieldFilter[] fieldFilters) {
        super(context);
        this.fieldFilters = fieldFilters;
    }

    /**
     * 加载经营分析库存数据.
     */
    protected LoadBusinessAnalysisStockListAsyncTaskResult loadStockList(Void... params) {
        LoadBusinessAnalysisStockListAsyncTaskResult result;
        BusinessAnalysisStockListDao dao = this.getDao(BusinessAnalysisStockListDao.class);
        BusinessAnalysisStockListVo businessAnalysisStockListVo;

        try {
            // Filters are forwarded exactly as stored, so a null array reaches find unchanged.
            businessAnalysisStockListVo = dao.find(fieldFilters);
            result = new LoadBusinessAnalysisStockListAsyncTaskResult(businessAnalysisStockListVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading manage report.", e);
            result = new LoadBusinessAnalysisStockListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading manage report.", e);
            // For network failures the status comes from getErrorStatus(e), rather than from a
            // fixed constant as in the other two branches.
            result = new LoadBusinessAnalysisStockListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            // The Exception handler must stay last; Java rejects a more specific catch placed
            // after it as unreachable.
            LogUtils.e("Encountered an unknown error when loading manage report.", e);
            result = new LoadBusinessAnalysisStockListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
