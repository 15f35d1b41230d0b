/*
 * Loads one page of billing rate report data from doInBackground. loadBillingRates calls
 * BillingRateDao.findPage with the filters, orders and page size fixed at construction. From the
 * returned map, "rsBillingRateList" is parsed as a JSON list of BillingRateVo and
 * "cBillingRateList" as one BillingRateCountVo, and both go into the result. Failures are not
 * thrown; they are logged and become an error status on the result.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBillingRateAsyncTaskResult;
import ue.core.report.dao.BillingRateDao;
import ue.core.report.vo.BillingRateCountVo;
import ue.core.report.vo.BillingRateVo;

public final class LoadBillingRateAsyncTask extends BaseAsyncTask<LoadBillingRateAsyncTaskResult> {

    /**
     * Shared date filter templates for callers building the filter array, created with value 0 and
     * an empty third argument.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    private static final List<FieldFilter> noFieldFilters = Arrays.asList(new FieldFilter[0]);

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    public LoadBillingRateAsyncTask(Context context, int pageSize, FieldFilter[] fieldFilters,
                                    FieldOrder[] orders) {
        super(context);
        this.fieldFilters = fieldFilters;
        this.orders = orders;
        // The Pageable is built once per task, so the page size given here is the one the DAO
        // query uses.
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object... args) {
        return loadBillingRates();
    }

    protected LoadBillingRateAsyncTaskResult loadBillingRates(Void... params) {
        LoadBillingRateAsyncTaskResult result;

        final BillingRateDao dao = getDao(BillingRateDao.class);

        try {
            HashMap resultMap = dao.findPage(fieldFilters, orders, pageable);

            List<BillingRateVo> rsBillingRateList = null;
            BillingRateCountVo cBillingRateList = null;

            // A missing key leaves that part null in the result instead of failing. The value's
            // string form is parsed as JSON, and if parsing throws, the catch-all below turns it
            // into ERROR.
            if (resultMap.get("rsBillingRateList") != null) {
                rsBillingRateList = JSONUtils.parseArray(resultMap.get("rsBillingRateList").toString(), BillingRateVo.class);
            }

            if (resultMap.get("cBillingRateList") != null) {
                // The count entry is a single JSON object, so it is read with parseObject rather
                // than parseArray.
                cBillingRateList = JSONUtils.parseObject(resultMap.get("cBillingRateList").toString(), BillingRateCountVo.class);
            }

            result = new LoadBillingRateAsyncTaskResult(rsBillingRateList, cBillingRateList);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading billingRate report.", ex);
            result = new LoadBillingRateAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading billingRate report.", ex);
            result = new LoadBillingRateAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading billingRate report.", ex);
            result = new LoadBillingRateAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
