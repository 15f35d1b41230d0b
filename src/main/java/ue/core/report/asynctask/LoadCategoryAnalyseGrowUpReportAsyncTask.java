/*
 * Loads the category-analysis growth report on a background task with a single unpaged query. The
 * constructor keeps the caller's filter array as is. doInBackground calls
 * loadCategoryAnalyseGrowUp, which passes the array to the category-analysis DAO's findGrowUp and
 * wraps the returned list of growth rows in a result. Exceptions from the query are logged and
 * replaced by a result with an error status, so a failing query still yields a result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCategoryAnalyseGrowUpReportAsyncTaskResult;
import ue.core.report.dao.CategoryAnalyseDao;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;

/**
 * 加载商品类别分析增长报表异步任务
 *
 */
public final class LoadCategoryAnalyseGrowUpReportAsyncTask extends BaseAsyncTask<LoadCategoryAnalyseGrowUpReportAsyncTaskResult> {

    /**
     * Public ge and le date filters plus equality filters on category name, goods id and brand
     * names, declared identically in the cover and profit tasks.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    public static final FieldFilter goodsCategoryNameFieldFilter = FieldFilter.eq("goodsCategoryName", null);
    public static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goodsId", null);
    public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", null);

    private FieldFilter[] fieldFilters;

    @Override
    protected Object doInBackground(Object... params) {
        return loadCategoryAnalyseGrowUp();
    }

    /**
     * 加载商品类别分析增长报表
     */
    public LoadCategoryAnalyseGrowUpReportAsyncTask(Context context, FieldFilter[] filters) {
        super(context);
        // The array is stored by reference, so changing it before the task runs changes what the
        // query receives.
        this.fieldFilters = filters;
    }

    protected LoadCategoryAnalyseGrowUpReportAsyncTaskResult loadCategoryAnalyseGrowUp(Void... params) {
        LoadCategoryAnalyseGrowUpReportAsyncTaskResult result;
        CategoryAnalyseDao dao = this.getDao(CategoryAnalyseDao.class);
        List<CategoryAnalyseGrowUpVo> analyseGrowUpVo;

        try {
            analyseGrowUpVo = dao.findGrowUp(fieldFilters);
            result = new LoadCategoryAnalyseGrowUpReportAsyncTaskResult(analyseGrowUpVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading category analysis growUp report.", e);
            result = new LoadCategoryAnalyseGrowUpReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading category analysis growUp report.", e);
            // Network errors take their status from getErrorStatus(e), instead of the fixed codes
            // used by the other two branches.
            result = new LoadCategoryAnalyseGrowUpReportAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading category analysis growUp report.", e);
            result = new LoadCategoryAnalyseGrowUpReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
