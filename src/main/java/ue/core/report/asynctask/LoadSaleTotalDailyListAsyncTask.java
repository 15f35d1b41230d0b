/*
 * Loads the daily sales-total report for a date range on a background task and wraps it in a
 * result object. The constructors store the range and, where given, the customer and saleman ids,
 * which stay null otherwise. doInBackground calls loadDailyList, which asks SaleTotalDao.findDaily
 * for a map, parses its two optional JSON entries into lists and packs them into one result. Any
 * exception becomes a result carrying only a status code.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadSaleTotalDailyListAsyncTaskResult;
import ue.core.report.dao.SaleTotalDao;
import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;

public final class LoadSaleTotalDailyListAsyncTask extends BaseAsyncTask<LoadSaleTotalDailyListAsyncTaskResult> {

    /**
     * Date bounds are passed unchanged to findDaily; the shown code neither parses nor checks
     * their format.
     */
    private String startDate;
    private String endDate;
    /**
     * customerId and salemanId stay null unless the longer constructors set them, and go to
     * findDaily as they are.
     */
    private String customerId;
    private String salemanId;

    public LoadSaleTotalDailyListAsyncTask(Context context, String startDate, String endDate) {
        super(context);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public LoadSaleTotalDailyListAsyncTask(Context context, String startDate, String endDate, String customerId) {
        super(context);
        this.startDate = startDate;
        this.endDate = endDate;
        this.customerId = customerId;
    }

    public LoadSaleTotalDailyListAsyncTask(Context context, String startDate, String endDate, String customerId, String salemanId) {
        super(context);
        this.startDate = startDate;
        this.endDate = endDate;
        this.customerId = customerId;
        this.salemanId = salemanId;
    }

    /**
     * The params are ignored; every input to the query comes from the constructor fields.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return loadDailyList();
    }

    protected LoadSaleTotalDailyListAsyncTaskResult loadDailyList(Void... params) {
        SaleTotalDao dao = getDao(SaleTotalDao.class);
        LoadSaleTotalDailyListAsyncTaskResult asyncTaskResult;
        try {
            // If findDaily returned null, the get calls below would throw NullPointerException,
            // which the generic catch turns into an ERROR result.
            HashMap map = dao.findDaily(startDate, endDate, customerId, salemanId);
            List saleTotalListResult = null;
            List saleTotalObjectiveVoResult = null;
            // A missing rsSaleTotal key leaves this list null rather than empty, so either list in
            // the result may be null.
            if (map.get("rsSaleTotal") != null) {
                saleTotalListResult = JSONUtils.parseArray(map.get("rsSaleTotal").toString(), SaleTotalDayVo.class);
            }
            // Objective rows are parsed independently. For example, a map holding only rsObjective
            // yields a null sale list and a parsed objective list.
            if (map.get("rsObjective") != null) {
                saleTotalObjectiveVoResult = JSONUtils.parseArray(map.get("rsObjective").toString(), SaleTotalObjectiveVo.class);
            }
            asyncTaskResult = new LoadSaleTotalDailyListAsyncTaskResult(saleTotalListResult, saleTotalObjectiveVoResult);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            // The network status is derived from the exception by getErrorStatus, unlike the fixed
            // db and generic statuses.
            asyncTaskResult = new LoadSaleTotalDailyListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            // This catch handles any other exception, runtime ones included, with ERROR. It must
            // stay last so the db and network cases are matched first.
            asyncTaskResult = new LoadSaleTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR);

        }
        return asyncTaskResult;
    }
}
