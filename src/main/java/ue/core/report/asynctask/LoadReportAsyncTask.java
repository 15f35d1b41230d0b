/*
 * Loads a single report value object on a background thread by calling ReportDao.find with no
 * parameters. It wraps the object, or an error status, in a LoadReportAsyncTaskResult.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadReportAsyncTaskResult;
import ue.core.report.dao.ReportDao;
import ue.core.report.vo.ReportVo;

/**
 * 报表检索异步任务
 */
public final class LoadReportAsyncTask extends BaseAsyncTask<LoadReportAsyncTaskResult>
{

    /**
     * 构造报表检索异步任务
     * @param context 主窗体
     */
    public LoadReportAsyncTask(Context context)
    {
        // The task holds no state of its own; the context goes only to the base class.
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return loadReport();
    }

    protected LoadReportAsyncTaskResult loadReport(Void... params)
    {
        final ReportDao dao = getDao(ReportDao.class);
        LoadReportAsyncTaskResult result = null;
        try
        {
            // The object is wrapped as returned, so a null vo yields a success result with null
            // data.
            final ReportVo vo = dao.find();

            result = new LoadReportAsyncTaskResult(vo);
        }
        catch (final DbException e)
        {
            // Specific catches precede Exception. DB errors map to ERROR_DB, HTTP errors to the
            // status from getErrorStatus, and anything else to ERROR.
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            result = new LoadReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            result = new LoadReportAsyncTaskResult(getErrorStatus(e));
        }
        catch (final Exception e)
        {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            result = new LoadReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
