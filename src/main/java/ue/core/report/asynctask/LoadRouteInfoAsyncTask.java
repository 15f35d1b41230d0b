/*
 * Loads a route-information report on a background thread. doInBackground asks
 * BillingRateDao.findRouteInfo for a result map and parses its "rsRouteInfo" entry from JSON into
 * RouteInfoVo objects. The list goes into a LoadRouteInfoAsyncTaskResult. A failure is logged and
 * returned as a result with an error status instead of being thrown.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadRouteInfoAsyncTaskResult;
import ue.core.report.dao.BillingRateDao;
import ue.core.report.vo.RouteInfoVo;

public final class LoadRouteInfoAsyncTask extends BaseAsyncTask<LoadRouteInfoAsyncTaskResult> {
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    /**
     * Passed unchanged as the first argument of findRouteInfo.
     */
    private String adb;
    /**
     * Used as the filter array exactly as the caller supplied it; the constructor adds no keyword
     * or default filters.
     */
    private FieldFilter[] fieldFilters;

    public LoadRouteInfoAsyncTask(Context context, String adb, FieldFilter[] filters) {
        super(context);
        this.adb = adb;
        this.fieldFilters = filters;
    }

    @Override
    protected LoadRouteInfoAsyncTaskResult doInBackground(Void... params) {
        BillingRateDao billingRateDao = getDao(BillingRateDao.class);
        LoadRouteInfoAsyncTaskResult result;
        try {
            HashMap<String, Object> reslutMap =
                    billingRateDao.findRouteInfo(adb, fieldFilters,null, null);
            List routeInfo = null;
            // A missing key and a key mapped to null both leave routeInfo null, so the result can
            // carry a null list rather than an empty one.
            if(reslutMap.get("rsRouteInfo") != null) {
                routeInfo = JSONUtils.parseArray(reslutMap.get("rsRouteInfo").toString(),
                        RouteInfoVo.class);
            }
            result = new LoadRouteInfoAsyncTaskResult(routeInfo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading routeInfo report.", e);
            result = new LoadRouteInfoAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading routeInfo report.", e);
            result = new LoadRouteInfoAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading routeInfo report.", e);
            result = new LoadRouteInfoAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
