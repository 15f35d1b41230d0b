/*
 * Loads one page of warehouse-keeper records on a background thread, and the record kind is chosen
 * by a type key. The constructor stores the key, filters and sort orders as given, plus a
 * Pageable. loadReportWhkeeperJoint gets raw JSON from ReportDao.findWhkeeperJoint and picks the
 * element class from the key. It fills exactly one of the three list slots of the result. Failures
 * become error-status results.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.vo.MoveVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadReportWhkeeperJointAsyncTaskResult;
import ue.core.report.dao.ReportDao;

/**
 * 构造保管员综合信息检索异步任务
 */
public final class LoadReportWhkeeperJointAsyncTask extends BaseAsyncTask<LoadReportWhkeeperJointAsyncTaskResult>
{

    /**
     * Keys compared with equals in loadReportWhkeeperJoint. The type passed to the constructor
     * must match one of the four keys exactly, case included, to get data back.
     */
    public static String TYPE_SHIP = "ship";

    public static String TYPE_RETURN = "return";

    public static String TYPE_PURCHASE = "purchase";

    public static String TYPE_MOVE = "move";

    /**
     * Sent to the DAO and also decides how its JSON is parsed.
     */
    private String type;

    private FieldFilter[] fieldFilters;

    private FieldOrder[] sortOrders;

    private Pageable paging;

    /**
     * 构造保管员综合信息检索异步任务
     * @param context 主窗体
     * @param pageSize 分页尺寸
     * @param fieldFilters 参数过滤条件
     * @param sortOrders 排序字段
     */
    public LoadReportWhkeeperJointAsyncTask(
            Context context, int pageSize, String type,
            FieldFilter[] fieldFilters, FieldOrder[] sortOrders)
    {
        super(context);

        this.type = type;
        // Filters and sort orders are used exactly as passed. No default filters or search keyword
        // are added, unlike the report-total tasks.
        this.fieldFilters = fieldFilters;
        this.sortOrders = sortOrders;
        this.paging = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return loadReportWhkeeperJoint();
    }

    protected LoadReportWhkeeperJointAsyncTaskResult loadReportWhkeeperJoint(Void... params)
    {
        final ReportDao dao = getDao(ReportDao.class);
        LoadReportWhkeeperJointAsyncTaskResult result = null;
        try
        {
            // The DAO returns one JSON string, and the type key decides which element class it is
            // parsed into.
            String json = dao.findWhkeeperJoint(type, fieldFilters, sortOrders, paging);
            // A null type throws NullPointerException on this line, and the general catch turns it
            // into ERROR.
            if (type.equals(TYPE_PURCHASE)) {
                List<PurchaseVo> purchaseVos = JSONUtils.parseArray(json, PurchaseVo.class);
                result = new LoadReportWhkeeperJointAsyncTaskResult(null, purchaseVos, null);
            } else if (type.equals(TYPE_MOVE)) {
                List<MoveVo> moveVos = JSONUtils.parseArray(json, MoveVo.class);
                result = new LoadReportWhkeeperJointAsyncTaskResult(null, null, moveVos);
            } else if (type.equals(TYPE_SHIP) || type.equals(TYPE_RETURN)) {
                List<OrderVo> orderVos = JSONUtils.parseArray(json, OrderVo.class);
                result = new LoadReportWhkeeperJointAsyncTaskResult(orderVos, null, null);
            }

        }
        catch (final DbException e)
        {
            LogUtils.e("Encountered a db error when loading ReportWhkeeperJoint.", e);
            result = new LoadReportWhkeeperJointAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading ReportWhkeeperJoint.", e);
            // DB and HTTP failures must be caught before the general Exception clause, which also
            // handles parse errors.
            result = new LoadReportWhkeeperJointAsyncTaskResult(getErrorStatus(e));
        }
        catch (final Exception e)
        {
            LogUtils.e("Encountered an unknown error when loading ReportWhkeeperJoint.", e);
            result = new LoadReportWhkeeperJointAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // If type matches none of the four keys, no branch runs, result stays null and null is
        // returned.
        return result;
    }
}
