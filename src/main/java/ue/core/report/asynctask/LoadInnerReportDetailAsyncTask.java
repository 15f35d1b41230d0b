/*
 * Loads one page of inner fee detail rows for a single category. The constructor stores the
 * category name and builds the filter array from an empty like list plus the keyword and parameter
 * filters. It also keeps the orders and builds a Pageable from size. doInBackground calls
 * loadFeeDetailReport, which passes these to InnerFeeReportDao.findDetailPage and wraps the
 * FeeDetailReportVo list, or an error status, in a LoadInnerReportDetailAsyncTaskResult.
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
import ue.core.report.asynctask.result.LoadInnerReportDetailAsyncTaskResult;
import ue.core.report.dao.InnerFeeReportDao;
import ue.core.report.vo.FeeDetailReportVo;

/**
 * 内部费用明细
 *
 * @category ue.core.report.asynctask
 */
public final class LoadInnerReportDetailAsyncTask extends BaseAsyncTask<LoadInnerReportDetailAsyncTaskResult> {

    /**
     * 模糊搜索字段
     */
    private final static List<FieldFilter> likeFilters = Arrays.asList(new FieldFilter[0]);

    /**
     * 字段筛选器
     */
    private FieldFilter[] fieldFilters;

    /**
     * 字段排序器
     */
    private FieldOrder[] orders;

    /**
     * 分页信息
     */
    private Pageable pageable;

    /**
     * 分类名称
     */
    private String categoryName;


    /**
     * 构造一个加载内部费用明细数据的异步任务。
     *
     * @param context
     * @param size
     * @param keyword
     * @param categoryName
     * @param parameters
     * @param fieldOrders
     */
    public LoadInnerReportDetailAsyncTask(Context context, int size, String keyword, String categoryName, FieldFilterParameter[] parameters, FieldOrder[] fieldOrders) {
        super(context);
        // The category name is not turned into a filter; it travels to findDetailPage as its own
        // first argument.
        this.categoryName = categoryName;
        // likeFilters is a fixed-size list over a zero-length array, so it supplies no column for
        // the keyword to match. What a non-empty keyword then adds depends on
        // TypeUtils.toFieldFilterArray.
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, parameters);
        this.orders = fieldOrders;
        // The page is built from size alone and passed unchanged to findDetailPage.
        this.pageable = new Pageable(size);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The params given to execute are ignored; the stored category, filters, orders and page
        // are the whole input.
        return loadFeeDetailReport();
    }

    /**
     * 加载费用明细报表。
     *
     * @param params
     * @return
     */
    protected LoadInnerReportDetailAsyncTaskResult loadFeeDetailReport(Void... params) {
        LoadInnerReportDetailAsyncTaskResult result;

        // The DAO is fetched before the try, so an exception from getDao is not converted into an
        // error result.
        InnerFeeReportDao dao = getDao(InnerFeeReportDao.class);
        try {
            // The DAO returns typed rows, so no map lookup or JSON parsing is needed, unlike the
            // inner fee summary task.
            List<FeeDetailReportVo> feeDetailReportVos = dao.findDetailPage(this.categoryName, this.fieldFilters, this.orders, this.pageable);
            result = new LoadInnerReportDetailAsyncTaskResult(feeDetailReportVos);
        } catch (DbException e) {
            // Catch clauses are tried in order: DbException gives ERROR_DB, HttpException gives
            // the status from getErrorStatus, and anything else gives ERROR.
            LogUtils.e("Encountered a db error when loading factory fee detail report.", e);
            result = new LoadInnerReportDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading factory fee detail report.", e);
            result = new LoadInnerReportDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading factory fee detail report.", e);
            result = new LoadInnerReportDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        // Each branch assigns result once, so exactly one result object is returned.
        return result;
    }

}
