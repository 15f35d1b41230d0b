/*
 * Loads one page of the inner fee report together with its totals row. The constructor merges a
 * single like filter on name with the keyword and parameter filters, keeps the orders and builds a
 * Pageable from size. doInBackground calls loadInnerFeeReport, which gets a raw HashMap from
 * InnerFeeReportDao.findPage. It parses the JSON under "rsInnerFeeList" into FeeReportVo rows and
 * under "cInnerFeeList" into CountVo entries, then wraps both in a
 * LoadInnerFeeReportAsyncTaskResult. Failures are logged and returned as status codes.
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
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadInnerFeeReportAsyncTaskResult;
import ue.core.report.dao.InnerFeeReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;

/**
 * 加载列表数据的异步任务。
 *
 * @category ue.core.report.asynctask
 */
public final class LoadInnerFeeReportAsyncTask extends BaseAsyncTask<LoadInnerFeeReportAsyncTaskResult> {

    /**
     * 费用金额升序排序器
     */
    public final static FieldOrder[] feeMoneyAscOrders = new FieldOrder[]{
            FieldOrder.asc("feeMoney")
    };

    /**
     * 费用金额降序排序器
     */
    public final static FieldOrder[] feeMoneyDescOrders = new FieldOrder[]{
            FieldOrder.desc("feeMoney")
    };

    /**
     * 模糊搜索字段
     */
    private final static List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("name", null));

    /**
     * 字段筛选器
     */
    private FieldFilter[] fieldFilters;

    /**
     * 字段排序器
     */
    private FieldOrder[] orders;

    /**
     * 分页条件
     */
    private Pageable pageable;

    /**
     * 构造一个加载列表数据的异步任务。
     *
     * @param context
     * @param size
     * @param keyword
     * @param parameters
     * @param fieldOrders
     */
    public LoadInnerFeeReportAsyncTask(Context context, int size, String keyword, FieldFilterParameter[] parameters, FieldOrder[] fieldOrders) {
        super(context);
        // Only name is matched through likeFilters, and it is built without the third argument the
        // stock tasks pass; the feeMoney order arrays above are built the same way.
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, parameters);
        this.orders = fieldOrders;
        // The page is built from size alone and passed unchanged to findPage.
        this.pageable = new Pageable(size);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The params given to execute are ignored; the load works only from the constructor's
        // fields.
        return loadInnerFeeReport();
    }

    /**
     * 加载内部费用报表数据。
     *
     * @param params
     * @return
     */
    protected LoadInnerFeeReportAsyncTaskResult loadInnerFeeReport(Void... params) {
        LoadInnerFeeReportAsyncTaskResult result;

        // The DAO is fetched before the try, so an exception from getDao escapes the catch clauses
        // below.
        InnerFeeReportDao dao = getDao(InnerFeeReportDao.class);
        try {
            // findPage returns an untyped map. Each value is read through toString() and parsed
            // again, so it must render as JSON text. If parsing throws, the exception lands in the
            // generic ERROR branch.
            HashMap rs = dao.findPage(fieldFilters, orders, pageable);
            // A missing "rsInnerFeeList" key yields a null list rather than an empty one; rs.get
            // is called twice, once for the check and once for the value.
            List<FeeReportVo> feeReportVos = rs.get("rsInnerFeeList") != null ? JSONUtils.parseArray(rs.get("rsInnerFeeList").toString(), FeeReportVo.class) : null;
            // Same pattern for the totals: a missing "cInnerFeeList" key leaves countVos null.
            List<CountVo> countVos = rs.get("cInnerFeeList") != null ? JSONUtils.parseArray(rs.get("cInnerFeeList").toString(), CountVo.class) : null;
            // Only the first totals entry is used. If "cInnerFeeList" is absent or empty, the totals
            // are null and the parsed rows are still returned.
            result = new LoadInnerFeeReportAsyncTaskResult(feeReportVos, (countVos != null && !countVos.isEmpty()) ? countVos.get(0) : null);
        } catch (DbException e) {
            // Catch clauses are tried in order: DbException gives ERROR_DB, HttpException gives
            // the status from getErrorStatus, and anything else gives ERROR.
            LogUtils.e("Encountered a db error when loading inner fee report.", e);
            result = new LoadInnerFeeReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading inner fee report.", e);
            result = new LoadInnerFeeReportAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading inner fee report.", e);
            result = new LoadInnerFeeReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        // Every path assigns result before this return, including partial data where only one of
        // the two keys was present.
        return result;
    }

}
