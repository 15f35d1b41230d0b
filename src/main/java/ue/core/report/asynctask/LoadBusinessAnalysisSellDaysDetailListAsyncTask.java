/*
 * Loads one page of sell-days detail rows for a business-analysis report on a background task. The
 * constructor keeps the caller's filter array and wraps the page size in a Pageable. When the task
 * runs, doInBackground calls loadSellDaysDetailList, which sends both to the findSellDays query of
 * the stock-rate detail DAO and wraps the returned value object in a result. Exceptions from that
 * query are logged and replaced by a result carrying an error status, so a result is returned
 * either way.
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
 * 加载销售天数明细列表.
 */
public class LoadBusinessAnalysisSellDaysDetailListAsyncTask extends BaseAsyncTask<LoadBusinessAnalysisStockRateDetailListAsyncTaskResult> {

    /**
     * Public constant built with FieldFilter.ge on selectDate, so other code can refer to it by
     * name.
     */
    public static final FieldFilter selectDateFieldFilter = FieldFilter.ge("selectDate", 0, "");
    private FieldFilter[] fieldFilters;
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object... params) {
        return loadSellDaysDetailList();
    }

    /**
     * 加载销售天数明细列表.
     */
    public LoadBusinessAnalysisSellDaysDetailListAsyncTask(Context context, FieldFilter[] fieldFilters, int pageSize) {
        super(context);
        this.fieldFilters = fieldFilters;
        // The Pageable is created once here, so every run of this task instance uses the same page
        // size.
        this.pageable = new Pageable(pageSize);
    }

    /**
     * 加载销售天数明细列表.
     */
    protected LoadBusinessAnalysisStockRateDetailListAsyncTaskResult loadSellDaysDetailList(Void... params) {
        LoadBusinessAnalysisStockRateDetailListAsyncTaskResult result;
        // getDao is called outside the try, so an exception there is not turned into an error
        // result.
        BusinessAnalysisStockRateDetailListDao dao = this.getDao(BusinessAnalysisStockRateDetailListDao.class);
        BusinessAnalysisStockRateDetailListVo businessAnalysisStockRateDetailListVo;

        try {
            businessAnalysisStockRateDetailListVo = dao.findSellDays(pageable, fieldFilters);
            result = new LoadBusinessAnalysisStockRateDetailListAsyncTaskResult(businessAnalysisStockRateDetailListVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading manage report.", e);
            result = new LoadBusinessAnalysisStockRateDetailListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading manage report.", e);
            result = new LoadBusinessAnalysisStockRateDetailListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading manage report.", e);
            result = new LoadBusinessAnalysisStockRateDetailListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
