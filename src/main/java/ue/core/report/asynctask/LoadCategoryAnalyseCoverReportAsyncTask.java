/*
 * Loads one page of the category-analysis coverage report, together with a count value, on a
 * background task. The constructor builds the filter array through TypeUtils and keeps the sort
 * order and a Pageable. doInBackground then calls loadCategoryAnalyseCover, which gets a map from
 * the DAO's findCover query. Two entries of that map are parsed from JSON text into a list of
 * coverage rows and a CountVo, and both go into one result. Exceptions are logged and mapped to an
 * error status.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCategoryAnalyseCoverReportAsyncTaskResult;
import ue.core.report.dao.CategoryAnalyseDao;
import ue.core.report.vo.CategoryAnalyseCoverVo;
import ue.core.report.vo.CountVo;

public final class LoadCategoryAnalyseCoverReportAsyncTask extends BaseAsyncTask<LoadCategoryAnalyseCoverReportAsyncTaskResult> {

    /**
     * Public filter constants, defined identically in the growth and profit tasks, so callers can
     * name the same fields for all three reports.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    public static final FieldFilter goodsCategoryNameFieldFilter = FieldFilter.eq("goodsCategoryName", null);
    public static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goodsId", null);
    public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", null);
    /**
     * One-element sort arrays for the orders argument; shipSummaryDescOrders sorts by shipSummary
     * in descending order.
     */
    public static final FieldOrder[] shipSummaryAscOrders = new FieldOrder[]{FieldOrder.asc("shipSummary")};
    public static final FieldOrder[] shipSummaryDescOrders = new FieldOrder[]{FieldOrder.desc("shipSummary")};
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object... params) {
        return loadCategoryAnalyseCover();
    }

    public LoadCategoryAnalyseCoverReportAsyncTask(Context context, int pageSize, String keyword, FieldFilter[] filters, FieldOrder[] orders) {
        super(context);
        // Unlike the growth and profit tasks, which keep the filters as passed, this task routes
        // them through TypeUtils.toFieldFilterArray with null for the other three arguments.
        this.fieldFilters = TypeUtils.toFieldFilterArray(null, null, null, filters);
        this.fieldOrders = orders;
        this.pageable = new Pageable(pageSize);
    }

    protected LoadCategoryAnalyseCoverReportAsyncTaskResult loadCategoryAnalyseCover(Void... params) {
        LoadCategoryAnalyseCoverReportAsyncTaskResult result;//覆盖率
        CategoryAnalyseDao dao = this.getDao(CategoryAnalyseDao.class);
        List<CategoryAnalyseCoverVo> coverVoList;
        CountVo countVo;
        try {
            HashMap<String, Object> findResult = dao.findCover(fieldFilters, fieldOrders, pageable);
            // A missing or null rsCoverAnalyse entry gives a null list, not an empty one.
            // Otherwise the value's toString() text is parsed as a JSON array of
            // CategoryAnalyseCoverVo.
            coverVoList = findResult.get("rsCoverAnalyse") == null ? null : JSONUtils.parseArray(findResult.get("rsCoverAnalyse").toString(), CategoryAnalyseCoverVo.class);
            // cCoverAnalyse is handled the same way, so the list and the count can each be null
            // independently of the other.
            countVo = findResult.get("cCoverAnalyse") == null ? null : JSONUtils.parseObject(findResult.get("cCoverAnalyse").toString(), CountVo.class);
            result = new LoadCategoryAnalyseCoverReportAsyncTaskResult(coverVoList, countVo);

        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading categoryAnalyseCover.", e);
            result = new LoadCategoryAnalyseCoverReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading categoryAnalyseCover.", e);
            result = new LoadCategoryAnalyseCoverReportAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading categoryAnalyseCover.", e);
            result = new LoadCategoryAnalyseCoverReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
