/*
 * Loads one page of unsalable-days detail rows for a business-analysis report on a background
 * task. The constructor stores the filter array and a Pageable built from the page size. When the
 * task runs, doInBackground calls loadUnsalableDaysDetailList, which passes both to the stock-rate
 * detail DAO's findUnsalableDays query. The returned value object is wrapped in the same result
 * type the stock-rate and sell-days tasks use, so callers can handle all three alike. Exceptions
 * from the query are logged and turned into an error status instead.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBusinessAnalysisStockRateDetailListAsyncTaskResult;
import ue.core.report.dao.BusinessAnalysisStockRateDetailListDao;
import ue.core.report.vo.BusinessAnalysisStockRateDetailListVo;

/**
 * 加载滞销日数数据列表.
 */
public class LoadBusinessAnalysisUnsalableDaysDetailListAsyncTask extends BaseAsyncTask<LoadBusinessAnalysisStockRateDetailListAsyncTaskResult> {

    /**
     * Public ge filter on selectDate, exposed as a constant so other code can name it.
     */
    public static final FieldFilter selectDateFieldFilter = FieldFilter.ge("selectDate", 0, "");
    private FieldFilter[] fieldFilters;
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object... params) {
        return loadUnsalableDaysDetailList();
    }

    /**
     * 加载滞销日数数据列表.
     */
    public LoadBusinessAnalysisUnsalableDaysDetailListAsyncTask(Context context, FieldFilter[] fieldFilters, int pageSize) {
        super(context);
        this.fieldFilters = fieldFilters;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * 加载滞销日数数据列表.
     */
    protected LoadBusinessAnalysisStockRateDetailListAsyncTaskResult loadUnsalableDaysDetailList(Void... params) {
        LoadBusinessAnalysisStockRateDetailListAsyncTaskResult result;
        BusinessAnalysisStockRateDetailListDao dao = this.getDao(BusinessAnalysisStockRateDetailListDao.class);
        BusinessAnalysisStockRateDetailListVo businessAnalysisStockRateDetailListVo;

        try {
            // This call is the only step that differs from the other stock-rate detail tasks; the
            // paging and filters go in unchanged.
            businessAnalysisStockRateDetailListVo = dao.findUnsalableDays(pageable, fieldFilters);
            result = new LoadBusinessAnalysisStockRateDetailListAsyncTaskResult(businessAnalysisStockRateDetailListVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading manage report.", e);
            result = new LoadBusinessAnalysisStockRateDetailListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading manage report.", e);
            result = new LoadBusinessAnalysisStockRateDetailListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            // Runtime exceptions from the DAO end here and yield the generic ERROR status.
            LogUtils.e("Encountered an unknown error when loading manage report.", e);
            result = new LoadBusinessAnalysisStockRateDetailListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
