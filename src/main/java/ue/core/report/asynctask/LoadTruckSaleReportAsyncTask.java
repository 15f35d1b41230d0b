/*
 * Fetches one truck-sale summary in the background. The constructors settle the filter array,
 * doInBackground hands it to TruckSaleReportDao.find, and the returned vo is wrapped in a
 * LoadTruckSaleReportAsyncTaskResult. Database, HTTP and other failures are logged and mapped to
 * ERROR_DB, a status from getErrorStatus, and ERROR.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadTruckSaleReportAsyncTaskResult;
import ue.core.report.dao.TruckSaleReportDao;
import ue.core.report.vo.TruckSaleReportVo;

/**
 * 加载车销账目
 */
public class LoadTruckSaleReportAsyncTask extends BaseAsyncTask<LoadTruckSaleReportAsyncTaskResult> {

    /**
     * These are shared static filter templates whose values start as 0 or null. None of them
     * gets a value set in this class.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate",0,"");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate",0 ,"");
    public static final FieldFilter enterpriseUserFieldFilter = FieldFilter.eq("enterpriseUserId",null,"");
    public static final FieldFilter isTruckSaleFieldFilter = FieldFilter.eq("isTruckSale", null, "");
    public static final FieldFilter handOverAccountsFieldFilter = FieldFilter.eq("handOverAccountId", null, "");

    /**
     * Either the caller's array itself or a new, longer array built by ArrayUtils.addAll; addAll
     * returns a copy, so the caller's array is never changed.
     */
    private FieldFilter[] fieldFilters;

    public LoadTruckSaleReportAsyncTask(Context context, FieldFilter[] fieldFilters) {
        super(context);
        // No filter is added here, so the caller's array, even a null one, reaches the DAO
        // unchanged.
        this.fieldFilters = fieldFilters;
    }

    /**
     * A non-blank userId is written into a new handOverAccountId filter owned by this task, which
     * is then appended to the given filters. A null or blank userId leaves the filters as given.
     */
    public LoadTruckSaleReportAsyncTask(Context context, String userId , FieldFilter[] fieldFilters) {
        super(context);
        this.fieldFilters = fieldFilters;
        if(StringUtils.isNotBlank(userId)) {
            // The value is set on this fresh filter rather than on the static
            // handOverAccountsFieldFilter; setting it there would carry one userId into every
            // other task that uses the shared template.
            FieldFilter handOverAccountFieldFilter = FieldFilter.eq("handOverAccountId", null, "");
            handOverAccountFieldFilter.setValue(userId);
            // ArrayUtils.addAll treats a null array as empty, giving a one-element array; with two
            // given filters and userId "u1" the task sends three, the handOverAccountId filter
            // last.
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, handOverAccountFieldFilter);
        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        // The params argument is ignored; all input comes from the constructor.
        return loadTruckSaleReport();
    }

    protected LoadTruckSaleReportAsyncTaskResult loadTruckSaleReport(Void... params) {
        LoadTruckSaleReportAsyncTaskResult result;
        TruckSaleReportDao truckSaleReportDao = getDao(TruckSaleReportDao.class);
        try {
            // The vo is not checked, so a null from the DAO becomes a success result that holds
            // null.
            TruckSaleReportVo truckSaleReportVo = truckSaleReportDao.find(fieldFilters);
            result = new LoadTruckSaleReportAsyncTaskResult(truckSaleReportVo);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading truckSale report.", ex);
            result = new LoadTruckSaleReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }  catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading truckSale report.", ex);
            result = new LoadTruckSaleReportAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading truckSale report.", ex);
            result = new LoadTruckSaleReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
