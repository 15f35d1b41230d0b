/*
 * Loads day-by-day billing totals for a date range from doInBackground. loadDailyBillingTotals
 * passes the start date, end date, filter code and optional extra filter to
 * BillingTotalDao.findDaily. From the returned map, "rsSaleTotal" is parsed as a list of
 * SaleTotalDayVo and "rsObjective" as a list of SaleTotalObjectiveVo, and each is left null when
 * its key is absent. Both lists go into one result, and database, HTTP and other failures become
 * an error status instead of being thrown.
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
import ue.core.report.asynctask.result.LoadBillingTotalDailyListAsyncTaskResult;
import ue.core.report.dao.BillingTotalDao;
import ue.core.report.vo.SaleTotalDayVo;
import ue.core.report.vo.SaleTotalObjectiveVo;

public class LoadBillingTotalDailyListAsyncTask extends BaseAsyncTask<LoadBillingTotalDailyListAsyncTaskResult> {

    /**
     * The date bounds are kept as strings and passed to the DAO unchanged; neither their format
     * nor their order is checked here.
     */
    private String startDate;
    private String endDate;
    private String filterCode;
    private String filterExtra;

    /**
     * This constructor leaves filterExtra null, and findDaily receives it as null.
     */
    public LoadBillingTotalDailyListAsyncTask(Context context, String startDate, String endDate, String filterCode) {
        super(context);
        this.startDate = startDate;
        this.endDate = endDate;
        this.filterCode = filterCode;
    }

    public LoadBillingTotalDailyListAsyncTask(Context context, String startDate, String endDate, String filterCode,
                                              String filterExtra) {
        super(context);
        this.startDate = startDate;
        this.endDate = endDate;
        this.filterCode = filterCode;
        this.filterExtra = filterExtra;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return loadDailyBillingTotals();
    }

    protected LoadBillingTotalDailyListAsyncTaskResult loadDailyBillingTotals(Void... params) {
        LoadBillingTotalDailyListAsyncTaskResult result;

        final BillingTotalDao dao = getDao(BillingTotalDao.class);

        try {
            HashMap resultMap = dao.findDaily(startDate, endDate, filterCode, filterExtra);


            List<SaleTotalDayVo> rsSaleTotalDailyList = null;
            List<SaleTotalObjectiveVo> rsObjectiveList = null;

            // The value's string form is parsed as a JSON array; an absent key gives a null list,
            // not an empty one.
            if (resultMap.get("rsSaleTotal") != null) {
                rsSaleTotalDailyList = JSONUtils.parseArray(resultMap.get("rsSaleTotal").toString(),
                        SaleTotalDayVo.class);
            }

            // Objectives are parsed independently of the totals, so the result can carry one list
            // and a null other.
            if (resultMap.get("rsObjective") != null) {
                rsObjectiveList = JSONUtils.parseArray(resultMap.get("rsObjective").toString(),
                        SaleTotalObjectiveVo.class);
            }

            result = new LoadBillingTotalDailyListAsyncTaskResult(rsSaleTotalDailyList, rsObjectiveList);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading Billing Total Daily.", ex);
            result = new LoadBillingTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading Billing Total Daily.", ex);
            result = new LoadBillingTotalDailyListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading Billing Total Daily.", ex);
            result = new LoadBillingTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
