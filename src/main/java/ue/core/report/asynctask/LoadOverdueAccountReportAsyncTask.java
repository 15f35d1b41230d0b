/*
 * Loads the overdue receivables report, either by a dimension and filters or for a single
 * customer. The three constructors set different fields: the first sets none, the second sets
 * customerId and customerName, and the third sets dimension and fieldFilters.
 * loadOverdueAccountReport picks the DAO query by whether customerId is null. It then parses
 * "rsOverdueAccount" into OverdueAccountReportVo rows and "cOverdueAccount" into one count object.
 * The rows and count, or an error status, are wrapped in a
 * LoadOverdueAccountReportAsyncTaskResult.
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
import ue.core.report.asynctask.result.LoadOverdueAccountReportAsyncTaskResult;
import ue.core.report.dao.OverdueAccountReportDao;
import ue.core.report.vo.OverdueAccountReportCountVo;
import ue.core.report.vo.OverdueAccountReportVo;

/**
 * 加载逾期应收账款报表的异步任务。
 *
 * @category ue.core.report.asynctask
 */
public class LoadOverdueAccountReportAsyncTask extends BaseAsyncTask<LoadOverdueAccountReportAsyncTaskResult> {

    /**
     * 部门 ID。
     */
    public final static FieldFilter departmentIdFieldFilter = FieldFilter.eq("departmentId", null);

    /**
     * 字段筛选器
     */
    private FieldFilter[] fieldFilters;

    /**
     * 客户 ID
     */
    private String customerId;

    /**
     * 客户名称
     */
    private String customerName;

    /**
     * dimension
     */
    private String dimension;

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The params given to execute are ignored; which constructor was used decides the query.
        return loadOverdueAccountReport();
    }

    /**
     * 构造一个加载逾期应收账款报表的异步任务。
     *
     * @param context
     */
    public LoadOverdueAccountReportAsyncTask(Context context) {
        // Leaves every field null, so the load calls findOverdueAccountPage with a null dimension
        // and null filters.
        super(context);
    }

    /**
     * 构造一个按客户加载逾期应收账款报表的异步任务。
     *
     * @param context
     */
    public LoadOverdueAccountReportAsyncTask(Context context, String customerId, String customerName) {
        super(context);
        // A non-null customerId switches the load to the per-customer query; dimension and
        // fieldFilters stay null and are not used on that path.
        this.customerId = customerId;
        this.customerName = customerName;
    }

    /**
     * 构造一个加载逾期应收账款报表的异步任务。
     *
     * @param context
     * @param fieldFilters
     */
    public LoadOverdueAccountReportAsyncTask(Context context, String dimension, FieldFilter[] fieldFilters) {
        super(context);
        // customerId stays null with this constructor, so the load goes to findOverdueAccountPage
        // with this dimension and these filters.
        this.dimension = dimension;
        this.fieldFilters = fieldFilters;
    }

    /**
     * 加载过期应收账款数据。
     *
     * @param params
     * @return
     */
    protected LoadOverdueAccountReportAsyncTaskResult loadOverdueAccountReport(Void... params) {
        LoadOverdueAccountReportAsyncTaskResult result;

        // The DAO is fetched before the try, so an exception from getDao escapes the catch clauses
        // below.
        OverdueAccountReportDao dao = getDao(OverdueAccountReportDao.class);
        try {

            // The choice rests only on customerId. For example, customerId "7" and customerName
            // "A" lead to findOverdueAccountPageGByCustomer("7", "A", null, null, null). The
            // dimension constructor leads to findOverdueAccountPage(dimension, fieldFilters, null,
            // null). A null customerId given to the customer constructor therefore falls back to
            // the general query.
            HashMap rs = customerId == null ? dao.findOverdueAccountPage(dimension, fieldFilters, null, null) : dao.findOverdueAccountPageGByCustomer(customerId, customerName, null, null, null);
            // A missing "rsOverdueAccount" key gives a null list rather than an empty one.
            List<OverdueAccountReportVo> overdueAccountReportVos = rs.get("rsOverdueAccount") != null ? JSONUtils.parseArray(rs.get("rsOverdueAccount").toString(), OverdueAccountReportVo.class) : null;
            // The count is read with parseObject, so "cOverdueAccount" must hold one JSON object,
            // not an array as in the order and inner fee tasks; a missing key gives a null count.
            OverdueAccountReportCountVo countVo = rs.get("cOverdueAccount") != null ? JSONUtils.parseObject(rs.get("cOverdueAccount").toString(), OverdueAccountReportCountVo.class) : null;
            result = new LoadOverdueAccountReportAsyncTaskResult(overdueAccountReportVos, countVo);
        } catch (DbException ex) {
            // Catch clauses are tried in order: DbException gives ERROR_DB, HttpException gives
            // the status from getErrorStatus, and anything else gives ERROR.
            LogUtils.e("Encountered a db error when loading overdueAccount report.", ex);
            result = new LoadOverdueAccountReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading overdueAccount report.", ex);
            result = new LoadOverdueAccountReportAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading overdueAccount report.", ex);
            result = new LoadOverdueAccountReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        // Every path assigns result before this return, including when only one of the two keys
        // was present.
        return result;
    }

}
