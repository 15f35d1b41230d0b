/*
 * Loads a list of records in the background from CurCapitalDao. The only query input is the filter
 * array given to the constructor, with no account id, ordering or paging. On success the list is
 * wrapped in a result object. Database, HTTP and other errors are each logged and mapped to a
 * status-only result (ERROR_DB, getErrorStatus(e), ERROR), so the caller checks the status instead
 * of catching exceptions.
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
import ue.core.report.asynctask.result.LoadCurCapitalReportAsyncTaskResult;
import ue.core.report.dao.CurCapitalDao;
import ue.core.report.vo.CurCapitalVo;

public final class LoadCurCapitalReportAsyncTask extends BaseAsyncTask<LoadCurCapitalReportAsyncTaskResult> {

    /**
     * These are shared static templates. Any value set on them is visible to every caller.
     */
    public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    private FieldFilter[] fieldFilters;

    public LoadCurCapitalReportAsyncTask(Context context, FieldFilter[] filters) {
        super(context);
        this.fieldFilters = filters;
    }

    @Override
    protected LoadCurCapitalReportAsyncTaskResult doInBackground(Void... params) {
        CurCapitalDao dao = this.getDao(CurCapitalDao.class);
        LoadCurCapitalReportAsyncTaskResult result;
        try {
            // Whatever the DAO returns, whether empty or null, is wrapped as is. No copy or null
            // check happens here.
            List<CurCapitalVo> list = dao.find( fieldFilters);
            result = new LoadCurCapitalReportAsyncTaskResult(list);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading curCapital report.", e);
            result = new LoadCurCapitalReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading curCapital report.", e);
            result = new LoadCurCapitalReportAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading curCapital report.", e);
            result = new LoadCurCapitalReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
