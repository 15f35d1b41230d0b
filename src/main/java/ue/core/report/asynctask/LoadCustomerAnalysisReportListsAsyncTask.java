/*
 * Loads one page of customer-analysis list data for a report type in the background. The
 * constructor stores the type, appends a fresh reportType equality filter to the caller's filters,
 * keeps the sort orders and builds a Pageable from the page size. doInBackground passes the
 * filters, orders and Pageable to CustomerAnalysisDao.findListPage and reads the "lists" entry of
 * the returned map as a string. That string is returned together with the type. Failures are
 * logged and reduced to a status-only result, with no type or data.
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
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportListsAsyncTaskResult;
import ue.core.report.dao.CustomerAnalysisDao;

public final class LoadCustomerAnalysisReportListsAsyncTask extends BaseAsyncTask<LoadCustomerAnalysisReportListsAsyncTaskResult> {
    /**
     * These static templates are shared by every task and caller. The constructor does not place
     * them in the filter array.
     */
    public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, StringUtils.EMPTY);
    public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, StringUtils.EMPTY);

    public final static FieldFilter customerIdFieldFilter = FieldFilter.eq("customerId", null);
    public final static FieldFilter salemanIdFieldFilter = FieldFilter.eq("salemanId", null);
    /**
     * This filter is not mutated; each task builds its own report-type filter in the constructor.
     */
    public final static FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);

    public static String ReportType_Goods = "goods";
    public static String ReportType_Brand = "brand";
    public static String ReportType_Fee = "fee";
    //应收明细
    public static String ReportType_Receivable = "receivable";
    //时间分析
    public static String ReportType_TimePromotion = "timePromotion";
    //打包分析
    public static String ReportType_PackagePromotion = "packagePromotion";

    /**
     * This value is handed unchanged to the success result, next to the lists string. The error
     * results leave it out.
     */
    private String reportTypeValue;
    private Pageable pageable;
    private FieldOrder[] sortOrders;
    private FieldFilter[] fieldFilters;

    public LoadCustomerAnalysisReportListsAsyncTask(Context context, int pageSize, String type,FieldFilter[] filters, FieldOrder[] orders) {
        super(context);

        this.reportTypeValue = type ;

        // With a null or empty type, this task's filter keeps a null value.
        FieldFilter typeFieldFilter = FieldFilter.eq("reportType", null);
        if(StringUtils.isNotEmpty(type)){
            typeFieldFilter.setValue(type);
        }
        // ArrayUtils.add copies the array and appends the type filter last. For example, three
        // caller filters become four. If the caller passes null filters, the result is a
        // one-element array holding only the type filter.
        this.fieldFilters = ArrayUtils.add(filters, typeFieldFilter);
        this.sortOrders = orders;

        // The Pageable is built from pageSize alone. The task keeps no page position of its own.
        this.pageable = new Pageable(pageSize);
    }
    @Override
    protected LoadCustomerAnalysisReportListsAsyncTaskResult doInBackground(Void... params) {
        CustomerAnalysisDao dao = this.getDao(CustomerAnalysisDao.class);
        LoadCustomerAnalysisReportListsAsyncTaskResult result;
        try {
            // The DAO returns a raw map, so the "lists" entry is read without a type check.
            HashMap map = dao.findListPage(fieldFilters, sortOrders,pageable);
            // A missing or null "lists" entry becomes an empty string rather than null. Any other
            // value is turned into text with its own toString.
            String listsJson = map.get("lists")==null?"":map.get("lists").toString();
            result = new LoadCustomerAnalysisReportListsAsyncTaskResult(reportTypeValue,listsJson );
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading customer analysis lists report.", e);
            result = new LoadCustomerAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading customer analysis lists report.", e);
            result = new LoadCustomerAnalysisReportListsAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading customer analysis lists report.", e);
            result = new LoadCustomerAnalysisReportListsAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
