/*
 * Loads one page of target completion rows plus a TargetCompletionCountVo through
 * TargetCompletionDao.findPage, passing a dimension string ahead of the filters, orders and a
 * Pageable. The public filters are templates: ge on startDate and le on endDate, both with 0, and
 * eq on departmentId with an empty string. The public order arrays sort by receivableMoney,
 * objective or rate. loadTargetCompletion parses the rows and the count from the returned map only
 * when each is present, and maps failures to ERROR_DB, a status from getErrorStatus, or ERROR.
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
import ue.core.report.asynctask.result.LoadTargetCompletionAsyncTaskResult;
import ue.core.report.dao.TargetCompletionDao;
import ue.core.report.vo.TargetCompletionCountVo;
import ue.core.report.vo.TargetCompletionVo;

/**
 * 目标完成异步任务
 *
 */
public final class LoadTargetCompletionAsyncTask extends BaseAsyncTask<LoadTargetCompletionAsyncTaskResult> {

    /**
     * startDate
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate",0);
    /**
     * endDate
     */
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate",0);
    /**
     * departmentId
     */
    public static final FieldFilter departmentIdFieldFilter = FieldFilter.eq("departmentId","");

    /**
     * 排序receivableMoney升序
     */
    public static final ue.core.common.query.FieldOrder[] receivableMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("receivableMoney")};
    /**
     * 排序receivableMoney降序
     */
    public static final ue.core.common.query.FieldOrder[] receivableMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("receivableMoney")};
    /**
     * 排序objective升序
     */
    public static final ue.core.common.query.FieldOrder[] objectiveAscOrders = new FieldOrder[]{FieldOrder.asc("objective")};
    /**
     * 排序objective降序
     */
    public static final ue.core.common.query.FieldOrder[] objectiveDescOrders = new FieldOrder[]{FieldOrder.desc("objective")};
    /**
     * 排序rate升序
     */
    public static final ue.core.common.query.FieldOrder[] rateAscOrders = new FieldOrder[]{FieldOrder.asc("rate")};
    /**
     * 排序rate降序
     */
    public static final ue.core.common.query.FieldOrder[] rateDescOrders = new FieldOrder[]{FieldOrder.desc("rate")};

    private static final List<FieldFilter> baseFilters = Arrays.asList(

    );
    /**
     * Passed as the first argument to findPage; note that the constructor takes it before the page
     * size, unlike the other report tasks.
     */
    private String dimension;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object[] aParams) {
        return this.loadTargetCompletion();
    }

    public LoadTargetCompletionAsyncTask(Context aContext,
                                         String aDimension,
                                         int aPageSize,
                                         FieldFilter[] aFieldFilters,
                                         FieldOrder[] aFieldOrder) {
        super(aContext);

        this.dimension = aDimension;
        // The arrays are kept by reference, so later changes by the caller before the run change
        // the query.
        this.fieldFilters = aFieldFilters;
        this.orders = aFieldOrder;
        this.pageable = new Pageable(aPageSize);
    }

    protected LoadTargetCompletionAsyncTaskResult loadTargetCompletion(Void... aParams) {
        LoadTargetCompletionAsyncTaskResult result;

        TargetCompletionDao dao = this.getDao(TargetCompletionDao.class);
        try {
            HashMap<String,Object> rs;
            // The map is expected under the keys "rsTargetCompletion" and "cTargetCompletion"; a
            // null map throws on rs.get and becomes ERROR.
            rs = dao.findPage(dimension,fieldFilters, orders, pageable);
            List<TargetCompletionVo> rsTargetCompletion = null;
            TargetCompletionCountVo cTargetCompletion = null;
            // Each present entry is turned into text and parsed by JSONUtils; a missing entry
            // stays null in an otherwise successful result.
            if (rs.get("rsTargetCompletion") != null)
                rsTargetCompletion = JSONUtils.parseArray(rs.get("rsTargetCompletion").toString(),TargetCompletionVo.class);
            if (rs.get("cTargetCompletion") != null)
                cTargetCompletion = JSONUtils.parseObject(rs.get("cTargetCompletion").toString(),TargetCompletionCountVo.class);
            // The list and the count are parsed independently, so either one can be null while the
            // other is filled.
            result = new LoadTargetCompletionAsyncTaskResult(rsTargetCompletion,cTargetCompletion);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading targetCompletion report.", e);
            // DbException is caught first, then HttpException, then any other Exception, giving
            // ERROR_DB, a derived status, or ERROR.
            result = new LoadTargetCompletionAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading targetCompletion report.", e);
            result = new LoadTargetCompletionAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading targetCompletion report.", e);
            result = new LoadTargetCompletionAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
