/*
 * Loads the manage dashboard report as a single ManageReportVo for a set of filters. The caller
 * supplies the whole filter array to the constructor; nothing is merged, paged or ordered here.
 * doInBackground calls loadManageReport, which passes the array to ManageReportDao.find and wraps
 * the value object, or an error status, in a LoadManageReportAsyncTaskResult. The public static
 * filters cover start date, end date, brand names and factory.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadManageReportAsyncTaskResult;
import ue.core.report.dao.ManageReportDao;
import ue.core.report.vo.ManageReportVo;

/**
 * 加载经营看板报表的异步任务。
 *
 * @category ue.core.report.asynctask
 */
public class LoadManageReportAsyncTask extends BaseAsyncTask<LoadManageReportAsyncTaskResult> {

    /**
     * 时间区间的开始时间。
     */
    public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");

    /**
     * 时间区间的结束时间。
     */
    public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    /**
     * 品牌名称。
     */
    public final static FieldFilter brandNamesFieldFilter = FieldFilter.eq("brandNames", "");

    /**
     * 厂家。
     */
    public final static FieldFilter factoryFieldFilter = FieldFilter.eq("factory", "");

    /**
     * 字段筛选器
     */
    private FieldFilter[] fieldFilters;

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The params given to execute are ignored; the filters stored by the constructor are the
        // only input.
        return loadManageReport();
    }

    /**
     * 构造一个加载经营看板报表的异步任务。
     *
     * @param context
     * @param fieldFilters
     */
    public LoadManageReportAsyncTask(Context context, FieldFilter[] fieldFilters) {
        super(context);
        // The array is stored by reference, so changes the caller makes to its elements before the
        // task runs are seen by the query.
        this.fieldFilters = fieldFilters;
    }

    /**
     * 加载经营看板报表。
     *
     * @param params
     * @return
     */
    protected LoadManageReportAsyncTaskResult loadManageReport(Void... params) {
        LoadManageReportAsyncTaskResult result;

        // The DAO is fetched before the try, so an exception from getDao escapes the catch clauses
        // below.
        ManageReportDao dao = getDao(ManageReportDao.class);
        try {
            // find returns one object rather than a page, which is why this task holds no Pageable
            // or orders.
            ManageReportVo manageReportVo = dao.find(fieldFilters);
            result = new LoadManageReportAsyncTaskResult(manageReportVo);
        } catch (DbException ex) {
            // Catch clauses are tried in order: DbException gives ERROR_DB, HttpException gives
            // the status from getErrorStatus, and anything else gives ERROR.
            LogUtils.e("Encountered a db error when loading manage report.", ex);
            result = new LoadManageReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading manage report.", ex);
            result = new LoadManageReportAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading manage report.", ex);
            result = new LoadManageReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
