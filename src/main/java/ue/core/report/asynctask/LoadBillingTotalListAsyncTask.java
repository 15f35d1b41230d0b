/*
 * Loads the billing total list from doInBackground by calling BillingTotalDao.findPage with a
 * filter code and an optional extra filter. The returned map is read under two keys: "rsSaleTotal"
 * becomes a list of SaleTotalVo and "count" a single CountVo. A missing key leaves that value
 * null, and errors are logged and returned as an error status on the result.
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
import ue.core.report.asynctask.result.LoadBillingTotalListAsyncTaskResult;
import ue.core.report.dao.BillingTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalVo;

public class LoadBillingTotalListAsyncTask extends BaseAsyncTask<LoadBillingTotalListAsyncTaskResult> {

    private String filterCode;
    private String filterExtra;

    /**
     * filterExtra stays null with this constructor and is passed to findPage as null.
     */
    public LoadBillingTotalListAsyncTask(Context context, String filterCode) {
        super(context);
        this.filterCode = filterCode;
    }

    public LoadBillingTotalListAsyncTask(Context context, String filterCode, String filterExtra) {
        super(context);
        this.filterCode = filterCode;
        this.filterExtra = filterExtra;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return loadBillingTotals();
    }

    protected LoadBillingTotalListAsyncTaskResult loadBillingTotals(Void... params) {
        LoadBillingTotalListAsyncTaskResult result;

        final BillingTotalDao dao = getDao(BillingTotalDao.class);

        try {
            // No filter array, order or page object is sent; the DAO receives only the two
            // strings.
            HashMap resultMap = dao.findPage(filterCode, filterExtra);


            List<SaleTotalVo> rsSaleTotalList = null;
            CountVo countVo = null;

            if (resultMap.get("rsSaleTotal") != null) {
                rsSaleTotalList = JSONUtils.parseArray(resultMap.get("rsSaleTotal").toString(),
                        SaleTotalVo.class);
            }

            // count is one JSON object, not an array, so it is parsed with parseObject.
            if (resultMap.get("count") != null) {
                countVo = JSONUtils.parseObject(resultMap.get("count").toString(), CountVo.class);
            }

            result = new LoadBillingTotalListAsyncTaskResult(rsSaleTotalList, countVo);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading Billing Total List.", ex);
            result = new LoadBillingTotalListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading Billing Total List.", ex);
            result = new LoadBillingTotalListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading Billing Total List.", ex);
            result = new LoadBillingTotalListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
