/*
 * Loads a single detail record for one account in the background. doInBackground gets a
 * CurCapitalDao from getDao and asks it for the detail matching the account id and the filter
 * array that the constructor stored. The record is then wrapped in a result object. A failure
 * never escapes the task. It is logged and turned into a status-only result: ERROR_DB for a
 * database error, the status that getErrorStatus derives for an HTTP error, and ERROR for anything
 * else.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCurCapitalDetailReportAsyncTaskResult;
import ue.core.report.dao.CurCapitalDao;
import ue.core.report.vo.CurCapitalDetailVo;

public final class LoadCurCapitalDetailReportAsyncTask extends BaseAsyncTask<LoadCurCapitalDetailReportAsyncTaskResult> {

    /**
     * Both filter templates are static and shared by every caller, so a value set on one of them
     * with setValue would be seen by every later user. This task reads only the array passed to
     * its constructor.
     */
    public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    private String accountId;

    private FieldFilter[] fieldFilters;


    public LoadCurCapitalDetailReportAsyncTask(Context context, String accountId, FieldFilter[] filters) {
        super(context);
        this.accountId = accountId;
        this.fieldFilters = filters;
    }

    @Override
    protected LoadCurCapitalDetailReportAsyncTaskResult doInBackground(Void... params) {
        CurCapitalDao dao = this.getDao(CurCapitalDao.class);
        LoadCurCapitalDetailReportAsyncTaskResult result;
        try {
            CurCapitalDetailVo vo = dao.findDetail(accountId, fieldFilters);
            result = new LoadCurCapitalDetailReportAsyncTaskResult(vo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading curCapital detail report.", e);
            result = new LoadCurCapitalDetailReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading curCapital detail report.", e);
            result = new LoadCurCapitalDetailReportAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading curCapital detail report.", e);
            result = new LoadCurCapitalDetailReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
