/*
 * Loads one page of return-report rows and a count summary on a background thread, for a
 * caller-chosen dimension. The constructor stores the dimension, filters, sort orders and a
 * Pageable without adding anything. loadReturnReport calls ReturnReportDao.findPage and parses the
 * rsReturnList and cReturnList entries of the returned map. Database, HTTP and other failures are
 * mapped to error-status results.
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
import ue.core.report.asynctask.result.LoadReturnReportAsyncTaskResult;
import ue.core.report.dao.ReturnReportDao;
import ue.core.report.vo.ReturnReportCountVo;
import ue.core.report.vo.ReturnReportVo;

/**
 * 退货报表检索异步任务
 */
public final class LoadReturnReportAsyncTask extends BaseAsyncTask<LoadReturnReportAsyncTaskResult>
{

    /**
     * Shared date filters with placeholder value 0 and an empty alias. Callers are expected to
     * pass them in through fieldFilters.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");

    /**
     * Same placeholder form as startDateFieldFilter, using le instead of ge.
     */
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    /**
     * Ready-made single-field sort arrays that callers pass as sortOrders; each pair sorts one
     * field up or down. The arrays are static and shared, so writing into an element affects every
     * later task that uses it.
     */
    public static final FieldOrder[] receivableMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("receivableMoney") };

    public static final FieldOrder[] receivableMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("receivableMoney") };

    public static final FieldOrder[] returnMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("returnMoney") };

    public static final FieldOrder[] returnMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("returnMoney") };

    public static final FieldOrder[] returnRateAscOrders = new FieldOrder[] { FieldOrder.asc("returnRate") };

    public static final FieldOrder[] returnRateDescOrders = new FieldOrder[] { FieldOrder.desc("returnRate") };

    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(new FieldFilter[0]);

    /**
     * Passed unchanged as the DAO's first argument; nothing in this class checks its value.
     */
    private String dimension;

    private FieldFilter[] fieldFilters;

    private FieldOrder[] sortOrders;

    private Pageable paging;

    /**
     * 构造退货报表检索异步任务
     * @param context 主窗体
     * @param pageSize 分页尺寸
     * @param fieldFilters 参数过滤条件
     * @param sortOrders 排序字段
     */
    public LoadReturnReportAsyncTask(
            Context context, String dimension, int pageSize,
            FieldFilter[] fieldFilters, FieldOrder[] sortOrders)
    {
        super(context);

        this.dimension = dimension;
        // Stored as given. Because nothing is merged in, the caller decides whether the shared
        // date filters are included at all.
        this.fieldFilters = fieldFilters;
        this.sortOrders = sortOrders;
        this.paging = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // Ignores the execute params and returns the typed result as an Object.
        return loadReturnReport();
    }

    protected LoadReturnReportAsyncTaskResult loadReturnReport(Void... params)
    {
        final ReturnReportDao dao = getDao(ReturnReportDao.class);
        LoadReturnReportAsyncTaskResult result = null;
        try
        {
            // Dimension, filters, sort orders and paging all go to the DAO in a single call.
            HashMap<String, Object> results = dao.findPage(dimension, fieldFilters, sortOrders, paging);
            List<ReturnReportVo> vos = null;
            // An absent or null entry leaves vos null rather than an empty list.
            if (results.get("rsReturnList") != null) {
                String json1 = results.get("rsReturnList").toString();
                vos = JSONUtils.parseArray(json1, ReturnReportVo.class);
            }

            ReturnReportCountVo countVo = null;
            if (results.get("cReturnList") != null) {
                // The count entry is parsed as a single ReturnReportCountVo object, not as an
                // array.
                String json2 = results.get("cReturnList").toString();
                countVo = JSONUtils.parseObject(json2, ReturnReportCountVo.class);
            }

            // Either field of the result may be null independently when its entry was missing.
            result = new LoadReturnReportAsyncTaskResult(vos, countVo);
        }
        catch (final DbException e)
        {
            LogUtils.e("Encountered a db error when loading return report.", e);
            result = new LoadReturnReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e) {
            // This clause must stay ahead of the general Exception clause, which catches parse
            // failures and a null map from the DAO.
            LogUtils.e("Encountered a network error when loading return report.", e);
            result = new LoadReturnReportAsyncTaskResult(getErrorStatus(e));
        }
        catch (final Exception e)
        {
            LogUtils.e("Encountered an unknown error when loading return report.", e);
            result = new LoadReturnReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Never null, because every path through the try block or a catch assigns a result.
        return result;
    }
}
