/*
 * Loads one page of the sales orders behind a customer's overdue receivables, with their totals.
 * The constructor keeps the customer ID and merges the like filters on name ("c") and code ("o")
 * with the keyword and parameter filters. It also keeps the orders and builds a Pageable from
 * size. doInBackground calls loadOverdueAccountOrderList, which gets a raw HashMap from
 * OverdueAccountReportDao.findOrderPage. It parses "rsOrderList" into SaleTotalOrderVo rows and
 * "cOrderList" into CountVo entries, then puts both lists, or an error status, into a
 * LoadOverdueAccountOrderListAsyncTaskResult.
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
import ue.core.report.asynctask.result.LoadOverdueAccountOrderListAsyncTaskResult;
import ue.core.report.dao.OverdueAccountReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

/**
 * 加载逾期应收账款对应订单的异步任务。
 *
 */
public class LoadOverdueAccountOrderListAsyncTask extends BaseAsyncTask<LoadOverdueAccountOrderListAsyncTaskResult> {

    /**
     * 模糊搜索字段
     */
    private final static List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("name", null, "c"),
            FieldFilter.like("code", null, "o"));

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
     * 客户 ID
     */
    private String customerId;

    /**
     * 构造一个加载列表数据的异步任务。
     *
     * @param context
     * @param size
     * @param keyword
     * @param customerId
     * @param parameters
     * @param fieldOrders
     */
    public LoadOverdueAccountOrderListAsyncTask(Context context, int size, String keyword, String customerId, FieldFilterParameter[] parameters, FieldOrder[] fieldOrders) {
        super(context);
        // customerId is not merged into the filters; it reaches findOrderPage as its own first
        // argument.
        this.customerId = customerId;
        // The keyword is matched through two like filters that carry different third arguments,
        // "c" for name and "o" for code.
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, parameters);
        this.orders = fieldOrders;
        // The page is built from size alone and passed unchanged to findOrderPage.
        this.pageable = new Pageable(size);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The params given to execute are ignored; the load uses only the constructor's fields.
        return loadOverdueAccountOrderList();
    }

    /**
     * 加载逾期应收账款订单数据。
     *
     * @param params
     * @return
     */
    protected LoadOverdueAccountOrderListAsyncTaskResult loadOverdueAccountOrderList(Void... params) {
        LoadOverdueAccountOrderListAsyncTaskResult result;

        // The DAO is fetched before the try, so an exception from getDao is not turned into an
        // error result.
        OverdueAccountReportDao dao = getDao(OverdueAccountReportDao.class);
        try {
            // The map's values are read through toString() and parsed again, so each must render
            // as JSON text. If parsing throws, the failure reaches the generic ERROR branch.
            HashMap rs = dao.findOrderPage(customerId, fieldFilters, orders, pageable);
            // A missing "rsOrderList" key gives a null list, not an empty one.
            List<SaleTotalOrderVo> saleTotalOrderVos = rs.get("rsOrderList") != null ? JSONUtils.parseArray(rs.get("rsOrderList").toString(), SaleTotalOrderVo.class) : null;
            List<CountVo> countVos = rs.get("cOrderList") != null ? JSONUtils.parseArray(rs.get("cOrderList").toString(), CountVo.class) : null;
            // Unlike the inner fee task, the whole CountVo list is passed on. It is passed whether
            // or not it is empty, and it is null when "cOrderList" is absent.
            result = new LoadOverdueAccountOrderListAsyncTaskResult(saleTotalOrderVos, countVos);
        } catch (DbException e) {
            // Catch clauses are tried in order: DbException gives ERROR_DB, HttpException gives
            // the status from getErrorStatus, and anything else gives ERROR.
            LogUtils.e("Encountered a db error when loading Overdue Account Order.", e);
            result = new LoadOverdueAccountOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading Overdue Account Order.", e);
            result = new LoadOverdueAccountOrderListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading Overdue Account Order.", e);
            result = new LoadOverdueAccountOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        // Each branch assigns result exactly once before it is returned.
        return result;
    }

}
