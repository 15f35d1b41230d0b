/*
 * Loads one page of a brand analysis list for a given report type from doInBackground. The
 * constructor swaps the shared report type filter for one built from this task's type.
 * loadBrandAnalysisLists then sends the filters, orders and page to BrandAnalysisDao.findListPage.
 * The "lists" entry of the returned map is not parsed here: its string form goes, together with
 * the report type, into the result for the receiver to interpret. Failures are logged and returned
 * as an error status instead of being thrown.
 */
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
import ue.core.report.asynctask.result.LoadBrandAnalysisReportListsAsyncTaskResult;
import ue.core.report.dao.BrandAnalysisDao;

public final class LoadBrandAnalysisReportListsAsyncTask extends BaseAsyncTask<LoadBrandAnalysisReportListsAsyncTaskResult> {

    /**
     * Report type names callers pass as reportType. This set includes timePromotion, growUp and
     * packagePromotion alongside the shared ones.
     */
    public static String ReportType_FactoryFee = "factoryFee";
    public static String ReportType_Saleman = "saleman";
    public static String ReportType_Customer = "customer";
    public static String ReportType_Goods = "goods";
    public static String ReportType_TimePromotion = "timePromotion";
    public static String ReportType_GrowUp = "growUp";
    public static String ReportType_PackagePromotion = "packagePromotion";

    /**
     * 起始日期过滤条件
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");

    /**
     * 结束日期过滤条件
     */
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");


    /**
     * 过滤Brand对应的key。
     */
    public static final FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", null);

    public static final FieldFilter factoryFieldFilter = FieldFilter.eq("factory", "");

    /**
     * 过滤REPORT TYPE。
     */
    public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;
    /**
     * Kept so the result can say which report type the JSON text belongs to.
     */
    private String reportType;

    /**
     * Each task builds its own report type filter from the given type, so concurrent tasks with
     * different types do not affect each other; the shared reportTypeFieldFilter, which callers
     * put among the given filters, is left out. ArrayUtils.add accepts a null filter array and
     * returns a one-element array.
     */
    public LoadBrandAnalysisReportListsAsyncTask(Context context, int pageSize, String reportType, FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(context);
        this.reportType = reportType;
        FieldFilter typeFieldFilter = FieldFilter.eq("reportType", reportType);
        // Example: filters [start, reportTypeFieldFilter, end] with type "goods" become [start,
        // end, reportType = goods]. ArrayUtils.removeElement drops only the first matching
        // element.
        this.fieldFilters = ArrayUtils.add(ArrayUtils.removeElement(fieldFilters, reportTypeFieldFilter), typeFieldFilter);
        this.orders = orders;
        // Page size is fixed per task; a new task is needed for a different size.
        this.pageable = new Pageable(pageSize);
    }


    @Override
    protected Object doInBackground(Object... args) {
        return loadBrandAnalysisLists();
    }

    protected LoadBrandAnalysisReportListsAsyncTaskResult loadBrandAnalysisLists(Void... params) {
        LoadBrandAnalysisReportListsAsyncTaskResult result;

        final BrandAnalysisDao dao = getDao(BrandAnalysisDao.class);

        try {
            // The DAO returns a raw map; only its "lists" entry is read.
            HashMap resultMap = dao.findListPage(fieldFilters, orders, pageable);

            // Defaults to an empty string, so a missing "lists" key gives the result empty text
            // rather than null.
            String strJson = "";
            if (resultMap.get("lists") != null) {
                strJson = resultMap.get("lists").toString();
            }

            // The text is passed on unparsed, paired with the report type, so the receiver can
            // tell which report it holds.
            result = new LoadBrandAnalysisReportListsAsyncTaskResult(reportType, strJson);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading brand analysis lists report.", ex);
            result = new LoadBrandAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading brand analysis lists report.", ex);
            result = new LoadBrandAnalysisReportListsAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading brand analysis lists report.", ex);
            result = new LoadBrandAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
