/*
 * Loads one page of stock-rate detail rows for a business-analysis report on a background task.
 * The constructor keeps the filter array and turns the page size into a Pageable. doInBackground
 * then calls loadStockRateDetailList, which passes both to the DAO's plain find query and wraps
 * the value object it returns in a result. The same DAO, value object and result classes also
 * serve the sell-days and unsalable-days tasks, which differ only in the DAO method they call.
 * Exceptions from the query are logged and mapped to an error status.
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
 * 加载加配率数据列表.
 */
public class LoadBusinessAnalysisStockRateDetailListAsyncTask extends BaseAsyncTask<LoadBusinessAnalysisStockRateDetailListAsyncTaskResult> {

    public static final FieldFilter selectDateFieldFilter = FieldFilter.ge("selectDate", 0, "");
    private FieldFilter[] fieldFilters;
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object... params) {
        return loadStockRateDetailList();
    }

    /**
     * 加载加配率数据列表.
     */
    public LoadBusinessAnalysisStockRateDetailListAsyncTask(Context context, FieldFilter[] fieldFilters, int pageSize) {
        super(context);
        this.fieldFilters = fieldFilters;
        // pageSize is kept only inside the Pageable; the task holds no separate copy of it.
        this.pageable = new Pageable(pageSize);
    }

    /**
     * 加载加配率数据列表.
     */
    protected LoadBusinessAnalysisStockRateDetailListAsyncTaskResult loadStockRateDetailList(Void... params) {
        LoadBusinessAnalysisStockRateDetailListAsyncTaskResult result;
        BusinessAnalysisStockRateDetailListDao dao = this.getDao(BusinessAnalysisStockRateDetailListDao.class);
        BusinessAnalysisStockRateDetailListVo businessAnalysisStockRateDetailListVo;

        try {
            businessAnalysisStockRateDetailListVo = dao.find(pageable, fieldFilters);
            result = new LoadBusinessAnalysisStockRateDetailListAsyncTaskResult(businessAnalysisStockRateDetailListVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading manage report.", e);
            // Database failures map to the fixed ERROR_DB status, which lets a caller tell them
            // apart from network and generic failures.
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
