/*
 * Loads one page of fee detail rows for a single fee category in the background. The constructor
 * stores the category name, builds filters from the search name and the extra parameters with no
 * fixed field templates, and sets the page size. doInBackground runs loadFeeReportDetail, which
 * passes all of these to FeeReportDao.findDetailPage and wraps the list it returns. Failures
 * become a result that carries an error status instead of an exception.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadFeeReportDetailAsyncTaskResult;
import ue.core.report.dao.FeeReportDao;
import ue.core.report.vo.FeeDetailReportVo;

/**
 * 对应收费类别统计明细的异步任务。
 */
public final class LoadFeeReportDetailAsyncTask extends BaseAsyncTask<LoadFeeReportDetailAsyncTaskResult> {
    private String categoryName;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    /**
     * This template list is empty, so no field filter exists here for the name to fill. The
     * filters come only from what TypeUtils.toFieldFilterArray builds from the name and the
     * parameters.
     */
    private static final List<FieldFilter> defaultFilters = Arrays.asList(new FieldFilter[0]);

    /**
     * 构造获取费用明细列表的异步任务。
     * @param context               上下文。
     * @param pageSize              页面大小。
     * @param name                  名称。
     * @param categoryName          费用类别名称。
     * @param fieldFilterParameters 附加查询条件。
     * @param fieldOrders           排序条件。
     */
    public LoadFeeReportDetailAsyncTask(Context context, int pageSize, String name, String categoryName,
                                  FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);
        // The category goes to the DAO as its own argument, not as one of the field filters.
        this.categoryName = categoryName;
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFilters, name, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }

    protected LoadFeeReportDetailAsyncTaskResult loadFeeReportDetail(Void... params) {
        FeeReportDao feeReportDao = getDao(FeeReportDao.class);

        LoadFeeReportDetailAsyncTaskResult result;
        try {
            // The DAO's list goes into the result as it is, whether it is null or empty.
            List<FeeDetailReportVo> feeDetailReportVo = feeReportDao.findDetailPage(categoryName, fieldFilters, fieldOrders, pageable);
            result = new LoadFeeReportDetailAsyncTaskResult(feeDetailReportVo);
        } catch (DbException e) {
            // A DbException maps to ERROR_DB, an HttpException to the status from getErrorStatus,
            // and any other exception to ERROR.
            LogUtils.e("Encountered a db error when loading fee detail report.", e);
            result = new LoadFeeReportDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading fee detail report.", e);
            result = new LoadFeeReportDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading fee detail report.", e);
            result = new LoadFeeReportDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The parameters are ignored because the query was fixed at construction.
        return loadFeeReportDetail();
    }
}
