/*
 * Fetches a single sales report summary through SalesReportDao.find, using the filter array given
 * to the constructor, and returns it or an error status in a LoadSalesReportAsyncTaskResult. The
 * two public filters are ge and le templates on startDate and endDate. doInBackground delegates to
 * loadSalesReport, which passes the DAO's value on unchanged.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadSalesReportAsyncTaskResult;
import ue.core.report.dao.SalesReportDao;
import ue.core.report.vo.SalesReportVo;

/**
 * 加载销售报表异步任务
 *
 */
public class LoadSalesReportAsyncTask extends BaseAsyncTask<LoadSalesReportAsyncTaskResult> {

    /**
     * fieldFilter startDate
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate",0,"");
    /**
     * fieldFilter endDate
     */
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate",0,"");

    private FieldFilter[] fieldFilters;

    @Override
    protected Object doInBackground(Object[] aParams) {
        return this.loadSalesReport();
    }

    public LoadSalesReportAsyncTask(Context aContext, FieldFilter[] aFieldFilters) {
        super(aContext);

        // Only the array reference is stored, so changes the caller makes to the same array before
        // the task runs change the query.
        this.fieldFilters = aFieldFilters;
    }

    protected LoadSalesReportAsyncTaskResult loadSalesReport(Void... aParams) {
        LoadSalesReportAsyncTaskResult result;

        SalesReportDao dao = this.getDao(SalesReportDao.class);
        try {
            SalesReportVo rsSalesReport = dao.find(fieldFilters);
            // A null report from the DAO still produces a success result, just with null data.
            result = new LoadSalesReportAsyncTaskResult(rsSalesReport);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading sales report.", e);
            // DbException maps to ERROR_DB, HttpException to a status from getErrorStatus, and
            // anything else to ERROR.
            result = new LoadSalesReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading sales report.", e);
            result = new LoadSalesReportAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading sales report.", e);
            result = new LoadSalesReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
