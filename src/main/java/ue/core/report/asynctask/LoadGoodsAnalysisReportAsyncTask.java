/*
 * Loads the goods sales analysis summary in the background as a single BrandAnalysisVo. The caller
 * builds the filter array and the orders. The class offers public filter templates for start date,
 * end date, goods and report type, plus money sort orders, for building them. The task keeps both
 * arrays unchanged and passes them to GoodsAnalysisDao.find with no paging. Database, network and
 * other failures become results that carry an error status rather than exceptions.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportAsyncTaskResult;
import ue.core.report.dao.GoodsAnalysisDao;
import ue.core.report.vo.BrandAnalysisVo;

/**
 * 加载商品销售分析汇总
 */
public final class LoadGoodsAnalysisReportAsyncTask extends BaseAsyncTask<LoadGoodsAnalysisReportAsyncTaskResult> {
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;

    public static String ReportType_Customer = "customer";
    public static String ReportType_Saleman = "saleman";
    public static String ReportType_Price = "price";
    public static String ReportType_Index = "index";
    public static String ReportType_Efficiency = "efficiency";


    /**
     * Each of these is one shared static instance, so a value set on one is seen by every query
     * that includes the same object.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0,"");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0,"");
    public static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goodsId", null);
    public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);

    /**
     * Sorts by the money field, either ascending or descending.
     */
    public static final FieldOrder[] totalMoneyAscOrders = {
            FieldOrder.asc("money"),
    };

    public static final FieldOrder[] totalMoneyDescOrders = {
            FieldOrder.desc("money"),
    };

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are ignored, and the task runs with the arrays given to the constructor.
        return loadGoodsAnalysisReport();
    }

    /**
     * 构造加载商品销售分析汇总的异步任务。
     *
     * @param context           上下文。
     * @param fieldFilters   查询条件过滤器数组。
     * @param fieldOrders       排序条件。
     */
    public LoadGoodsAnalysisReportAsyncTask(Context context,
                                                  FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);
        // The arrays are stored by reference, so changes the caller makes to them before the task
        // runs reach the query.
        this.fieldFilters = fieldFilters;
        this.fieldOrders = fieldOrders;
    }

    /**
     * 加载商品销售分析汇总
     */
    protected LoadGoodsAnalysisReportAsyncTaskResult loadGoodsAnalysisReport(Void... params) {
        GoodsAnalysisDao goodsAnalysisDao = getDao(GoodsAnalysisDao.class);

        LoadGoodsAnalysisReportAsyncTaskResult result;
        try {
            // Unlike the list tasks, this call passes no Pageable, and the DAO returns one
            // BrandAnalysisVo.
            BrandAnalysisVo brandAnalysisVo = goodsAnalysisDao.find(fieldFilters,fieldOrders);
            result = new LoadGoodsAnalysisReportAsyncTaskResult(brandAnalysisVo);
        } catch (DbException e) {
            // A DbException gives ERROR_DB, an HttpException gives the status from getErrorStatus,
            // and any other exception gives ERROR.
            LogUtils.e("Encountered a db error when loading goods analysis report.", e);
            result = new LoadGoodsAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods analysis report.", e);
            result = new LoadGoodsAnalysisReportAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods analysis report.", e);
            result = new LoadGoodsAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
