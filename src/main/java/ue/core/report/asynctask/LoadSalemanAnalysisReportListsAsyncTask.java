/*
 * Loads one page of a saleman analysis list report of a given type in the background. The
 * constructor replaces the report-type filter among the caller's filters with one for the
 * requested type and builds a Pageable. loadAnalysisReportLists sends the filters, sort orders and
 * page to SalemanAnalysisDao.findListPage. It returns the raw lists value as a string along with
 * the report type. Each non-empty type is also written into the shared reportTypeFieldFilter.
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
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportListsAsyncTaskResult;
import ue.core.report.dao.SalemanAnalysisDao;

public final class LoadSalemanAnalysisReportListsAsyncTask extends BaseAsyncTask<LoadSalemanAnalysisReportListsAsyncTaskResult> {

    public static final FieldFilter startDateFieldFilter = FieldFilter.ge(
        "startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le(
        "endDate", 0, "");
    public static final FieldFilter salemanIdFieldFilter = FieldFilter.eq("salemanId", null);
    /**
     * The constructor uses this shared instance as the element to remove. removeElement takes out
     * only its first equal occurrence, so any duplicates stay in the array.
     */
    public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
    public static String ReportType_InnerFee = "innerFee";
    public static String ReportType_Customer = "customer";
    public static String ReportType_GrowUp = "growUp";
    public static String ReportType_Goods = "goods";
    private FieldFilter[] fieldFilters;
    private FieldOrder[] sortOrders;
    private Pageable pageable;
    /**
     * The type is kept so the result carries it back unchanged, null or empty included.
     */
    private String reportType;

    public LoadSalemanAnalysisReportListsAsyncTask(Context context, int pageSize, String reportType,
                                                   FieldFilter[] fieldFilters, FieldOrder[] sortOrders) {
        super(context);
        this.reportType = reportType;
        // With reportType "goods", the shared filter's value becomes goods and a fresh eq filter
        // for goods is appended. With null or "", the shared filter is not touched.
        FieldFilter reportTypeFilter = reportTypeFieldFilter;
        if (StringUtils.isNotEmpty(this.reportType)) {
            // After this call the shared instance holds the last non-empty type requested by any
            // task, whichever task reads it.
            reportTypeFieldFilter.setValue(this.reportType);
            reportTypeFilter = FieldFilter.eq("reportType", this.reportType);
        }
        // ArrayUtils.add accepts a null array and returns a new one, so fieldFilters may be null;
        // the shared filter itself is appended only when reportType is empty. The shared filter is
        // first taken out of the given filters, where callers put it.
        this.fieldFilters = ArrayUtils.add(ArrayUtils.removeElement(fieldFilters, reportTypeFieldFilter), reportTypeFilter);
        this.sortOrders = sortOrders;
        // The Pageable is built from pageSize alone and is not changed afterwards in this class.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadAnalysisReportLists();
    }

    protected LoadSalemanAnalysisReportListsAsyncTaskResult loadAnalysisReportLists(Void... params) {
        SalemanAnalysisDao dao = getDao(SalemanAnalysisDao.class);
        LoadSalemanAnalysisReportListsAsyncTaskResult asyncTaskResult;
        try {
            // A null map would make the get call throw, and that ends in an ERROR result.
            HashMap map = dao.findListPage(this.fieldFilters, this.sortOrders, this.pageable);
            // The value starts as an empty string, so a missing lists key yields "" rather than
            // null. The value is passed on as text and is not parsed here.
            String reportListsResult = "";
            if (map.get("lists") != null) {
                reportListsResult = map.get("lists").toString();
            }
            asyncTaskResult = new LoadSalemanAnalysisReportListsAsyncTaskResult(
                this.reportType, reportListsResult);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading saleman analysis lists report.", e);
            asyncTaskResult = new LoadSalemanAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading saleman analysis lists report.", e);
            // The network status comes from getErrorStatus; db errors use ERROR_DB.
            asyncTaskResult = new LoadSalemanAnalysisReportListsAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading saleman analysis lists report.", e);
            // Any other exception maps to ERROR. This catch stays last so the specific cases are
            // matched first.
            asyncTaskResult = new LoadSalemanAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }
}
