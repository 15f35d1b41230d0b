package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportListsAsyncTaskResult;
import ue.core.report.dao.GoodsAnalysisDao;

/**
 * 加载商品销售分析列表的异步任务。
 */
public final class LoadGoodsAnalysisReportListsAsyncTask extends BaseAsyncTask<LoadGoodsAnalysisReportListsAsyncTaskResult> {
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    private String reportType;

    /**
     * These are report type keys for the list queries. They differ from the summary task's set,
     * and only customer and saleman appear in both.
     */
    public static String ReportType_Customer = "customer";
    public static String ReportType_Saleman = "saleman";
    public static String ReportType_GrowUp = "growUp";
    public static String ReportType_HisPrice = "hisPrice";
    public static String ReportType_PackagePromotion = "packagePromotion";
    public static String ReportType_TimePromotion = "timePromotion";

    /**
     * These static filters are shared across instances and threads; changing their values affects
     * every task that holds them.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    public static final FieldFilter goodsIdFieldFilter = FieldFilter.eq("goodsId", null);
    public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);

    @Override
    protected Object doInBackground(Object[] params) {
        return loadGoodsAnalysisReportLists();
    }

    /**
     * 构造加载商品销售分析列表的异步任务。
     *
     * @param context           上下文。
     * @param pageSize          页面大小。
     * @param reportType        报表类型。
     * @param fieldFilters   查询条件过滤器数组。
     * @param fieldOrders       排序条件。
     */
    public LoadGoodsAnalysisReportListsAsyncTask(Context context, int pageSize, String reportType,
                                                 FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);
        this.reportType = reportType;
        // A blank type leaves the shared filter with its previous value, so a value set by an
        // earlier task can stay in effect.
        FieldFilter typeFieldFilter = reportTypeFieldFilter;
        if ( StringUtils.isNotEmpty(reportType) ) {
            // The static filter still records the latest type, but this task queries with its own
            // filter so a task built later cannot change its type.
            reportTypeFieldFilter.setValue(reportType);
            typeFieldFilter = FieldFilter.eq("reportType", reportType);
        }
        // ArrayUtils.add returns a new array with the type filter appended; the caller's array is
        // left as it was. The shared filter is first taken out of the given filters, where callers
        // put it, so a later task's value does not reach this task's query.
        this.fieldFilters = ArrayUtils.add(ArrayUtils.removeElement(fieldFilters, reportTypeFieldFilter), typeFieldFilter);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * 加载商品销售分析列表
     */
    protected LoadGoodsAnalysisReportListsAsyncTaskResult loadGoodsAnalysisReportLists(Void... params) {
        GoodsAnalysisDao goodsAnalysisDao = getDao(GoodsAnalysisDao.class);

        LoadGoodsAnalysisReportListsAsyncTaskResult result;
        try {
            HashMap<String, Object> map = goodsAnalysisDao.findListPage(fieldFilters, fieldOrders,pageable);
            // A missing "lists" key gives an empty string instead of null, so the result always
            // holds a string.
            String lists = "";
            if (map.get("lists")!= null){
                lists = map.get("lists").toString();
            }
            // The raw JSON text is returned with its report type, because each type parses into a
            // different row shape.
            result = new LoadGoodsAnalysisReportListsAsyncTaskResult(reportType, lists);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods analysis lists report.", e);
            result = new LoadGoodsAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods analysis lists report.", e);
            result = new LoadGoodsAnalysisReportListsAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods analysis lists report.", e);
            result = new LoadGoodsAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
