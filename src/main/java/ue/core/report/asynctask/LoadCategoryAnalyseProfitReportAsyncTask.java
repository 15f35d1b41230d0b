/*
 * Loads the category-analysis gross-profit report on a background task with one unpaged query. The
 * constructor keeps the filter array. doInBackground calls loadCategoryAnalyseProfit, which passes
 * the array to the DAO's findProfit and wraps the single profit value object it returns in a
 * result. The growth task's result carries a list, but this one carries a single object.
 * Exceptions from the query are logged and turned into an error status.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCategoryAnalyseProfitReportAsyncTaskResult;
import ue.core.report.dao.CategoryAnalyseDao;
import ue.core.report.vo.CategoryAnalyseProfitVo;

/**
 * 加载商品类别分析毛利报表异步任务
 *
 */
public final class LoadCategoryAnalyseProfitReportAsyncTask extends BaseAsyncTask<LoadCategoryAnalyseProfitReportAsyncTaskResult> {

    /**
     * The same five filter constants as the growth and cover tasks: start and end date bounds plus
     * equality filters with a null value.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    public static final FieldFilter goodsCategoryNameFieldFilter = FieldFilter.eq("goodsCategoryName", null);
    public static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goodsId", null);
    public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", null);

    private FieldFilter[] fieldFilters;

    @Override
    protected Object doInBackground(Object... params) {
        return loadCategoryAnalyseProfit();
    }

    /**
     * 加载商品类别分析毛利报表
     */
    public LoadCategoryAnalyseProfitReportAsyncTask(Context context, FieldFilter[] filters) {
        super(context);
        this.fieldFilters = filters;
    }

    protected LoadCategoryAnalyseProfitReportAsyncTaskResult loadCategoryAnalyseProfit(Void... params) {
        LoadCategoryAnalyseProfitReportAsyncTaskResult result;
        // The DAO is fetched before the try, so an exception here escapes instead of becoming an
        // error result.
        CategoryAnalyseDao dao = this.getDao(CategoryAnalyseDao.class);
        CategoryAnalyseProfitVo analyseProfitVo;

        try {
            analyseProfitVo = dao.findProfit(fieldFilters);
            result = new LoadCategoryAnalyseProfitReportAsyncTaskResult(analyseProfitVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading category analysis profit report.", e);
            result = new LoadCategoryAnalyseProfitReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading category analysis profit report.", e);
            result = new LoadCategoryAnalyseProfitReportAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            // This catch stays last because Java rejects, as unreachable, a specific catch that
            // follows a catch of Exception.
            LogUtils.e("Encountered an unknown error when loading category analysis profit report.", e);
            result = new LoadCategoryAnalyseProfitReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
