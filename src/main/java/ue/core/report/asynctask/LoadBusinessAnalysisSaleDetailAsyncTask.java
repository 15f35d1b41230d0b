/*
 * Loads one page of sales detail for a date range through BusinessAnalysisSaleDetailDao and wraps
 * the returned BusinessAnalysisSaleDetailVo in a result. The constructor keeps the page size, the
 * start and end dates, and the caller's filters. doInBackground runs the single query. Failures
 * are logged and returned as status codes.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBusinessAnalysisSaleDetailAsyncTaskResult;
import ue.core.report.dao.BusinessAnalysisSaleDetailDao;
import ue.core.report.vo.BusinessAnalysisSaleDetailVo;

public class LoadBusinessAnalysisSaleDetailAsyncTask extends BaseAsyncTask<LoadBusinessAnalysisSaleDetailAsyncTaskResult> {

    /**
     * Request-date filter template for callers that build the filter array.
     */
    public static final FieldFilter selectDateFieldFilter = FieldFilter.ge("selectDate", 0, "");//请求日期

    private FieldFilter[] fieldFilters;
    private String startDate;
    private String endDate;
    private Pageable pageable;

    /**
     * The date range travels as two separate strings beside the filters, and neither is checked or
     * parsed here. limit becomes the Pageable page size.
     */
    public LoadBusinessAnalysisSaleDetailAsyncTask(Context context, int limit, String startDate, String endDate, FieldFilter[] fieldFilters) {
        super(context);
        this.fieldFilters = fieldFilters;
        this.startDate = startDate;
        this.endDate = endDate;
        this.pageable = new Pageable(limit);

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadBusinessAnalysisSaleDetail();
    }

    protected LoadBusinessAnalysisSaleDetailAsyncTaskResult loadBusinessAnalysisSaleDetail(Void... params) {
        BusinessAnalysisSaleDetailDao dao = getDao(BusinessAnalysisSaleDetailDao.class);
        LoadBusinessAnalysisSaleDetailAsyncTaskResult result;
        try {
            // The DAO receives the page, then the start date, the end date and the filters.
            BusinessAnalysisSaleDetailVo businessAnalysisSaleDetailVo = dao.find(pageable,startDate,endDate,fieldFilters);
            result = new LoadBusinessAnalysisSaleDetailAsyncTaskResult(businessAnalysisSaleDetailVo);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading manage report.", ex);
            result = new LoadBusinessAnalysisSaleDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading manage report.", ex);
            result = new LoadBusinessAnalysisSaleDetailAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading manage report.", ex);
            result = new LoadBusinessAnalysisSaleDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
