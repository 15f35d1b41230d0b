/*
 * Loads one saleman analysis summary in the background from filters and sort orders built by the
 * caller. The constructor stores both arrays as given. loadAnalysisReport passes them to
 * SalemanAnalysisDao.find, which returns a CustomerAnalysisVo directly with no map or JSON step,
 * and wraps it in a result. Exceptions are mapped to status codes. The public static filters,
 * orders and report-type names are shared values, and this class itself only uses what its
 * constructor receives.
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
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportAsyncTaskResult;
import ue.core.report.dao.SalemanAnalysisDao;
import ue.core.report.vo.CustomerAnalysisVo;

public final class LoadSalemanAnalysisReportAsyncTask extends BaseAsyncTask<LoadSalemanAnalysisReportAsyncTaskResult> {

    public static final FieldFilter startDateFieldFilter = FieldFilter.ge(
        "startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le(
        "endDate", 0, "");
    /**
     * These are single shared instances, so a setValue on any of them changes it for every holder
     * until it is set again.
     */
    public static final FieldFilter salemanIdFieldFilter = FieldFilter.eq("salemanId", null);
    public static final FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
    /**
     * One-element sort arrays ordering by money ascending or descending, in the form the
     * constructor's sortOrders takes.
     */
    public static final FieldOrder[] totalMoneyAscOrders = { FieldOrder.asc("money") };
    public static final FieldOrder[] totalMoneyDescOrders = { FieldOrder.desc("money") };
    /**
     * Report-type names are non-final public statics, so an assignment anywhere changes the value
     * for all readers.
     */
    public static String ReportType_InnerFee = "innerFee";
    public static String ReportType_Customer = "customer";
    public static String ReportType_Goods = "goods";
    public static String ReportType_Efficiency = "efficiency";
    public static String ReportType_Index = "index";
    private FieldFilter[] fieldFilters;
    private FieldOrder[] sortOrders;

    public LoadSalemanAnalysisReportAsyncTask(Context context, FieldFilter[] fieldFilters,
                                              FieldOrder[] sortOrders) {
        super(context);
        // Only the array references are stored, so changes the caller makes to these arrays before
        // the task runs are seen by the query.
        this.fieldFilters = fieldFilters;
        this.sortOrders = sortOrders;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadAnalysisReport();
    }

    protected LoadSalemanAnalysisReportAsyncTaskResult loadAnalysisReport(Void... params) {
        SalemanAnalysisDao dao = getDao(SalemanAnalysisDao.class);
        LoadSalemanAnalysisReportAsyncTaskResult asyncTaskResult;
        try {
            // The DAO returns a typed object, so there are no key checks here, and whatever find
            // returns, null included, is wrapped as is.
            CustomerAnalysisVo customerAnalysisVo = dao.find(this.fieldFilters, this.sortOrders);
            asyncTaskResult = new LoadSalemanAnalysisReportAsyncTaskResult(customerAnalysisVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading saleman analysis report.", e);
            asyncTaskResult = new LoadSalemanAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading saleman analysis report.", e);
            // getErrorStatus derives the network status from the exception, while db and other
            // failures use fixed codes.
            asyncTaskResult = new LoadSalemanAnalysisReportAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading saleman analysis report.", e);
            // This is the last catch so the specific statuses are matched first.
            asyncTaskResult = new LoadSalemanAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }
}
