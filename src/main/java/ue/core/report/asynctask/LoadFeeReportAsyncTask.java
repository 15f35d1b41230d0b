/*
 * Loads one page of the fee report grouped by fee category and wraps it in a result object for the
 * caller. The constructor turns a search name and extra filter parameters into a filter array, and
 * fixes the sort orders and page size. doInBackground then runs loadFeeReport, which asks
 * FeeReportDao for a map, parses the row list under "rsFeeList" and the count list under
 * "cFeeList", and keeps the first count as the summary. Database, network and any other failure
 * each become a result that carries only an error status, so the method returns a result instead
 * of throwing.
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
import ue.core.report.asynctask.result.LoadFeeReportAsyncTaskResult;
import ue.core.report.dao.FeeReportDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;

/**
 * 按收费类别统计数量的异步任务。
 */
public final class LoadFeeReportAsyncTask extends BaseAsyncTask<LoadFeeReportAsyncTaskResult> {
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    /**
     * One-field sort orders that callers can pass as fieldOrders. Each pair sorts the same column,
     * once ascending and once descending.
     */
    public static final FieldOrder[] feeMoneyAscOrders = {FieldOrder.asc("feeMoney")};
    public static final FieldOrder[] feeMoneyDescOrders = {FieldOrder.desc("feeMoney")};
    public static final FieldOrder[] totalMoneyAscOrders = {FieldOrder.asc("totalMoney")};
    public static final FieldOrder[] totalMoneyDescOrders = {FieldOrder.desc("totalMoney")};
    public static final FieldOrder[] feeRateAscOrders = {FieldOrder.asc("feeRate")};
    public static final FieldOrder[] feeRateDescOrders = {FieldOrder.desc("feeRate")};

    /**
     * Text-search template on the name field. The constructor hands it to
     * TypeUtils.toFieldFilterArray together with the name value to build the filters this task
     * queries with.
     */
    private static final List<FieldFilter> nameFilters = Arrays.asList(FieldFilter.like("name", null));

    /**
     * 构造获取费用列表的异步任务。
     * @param context               上下文。
     * @param pageSize              页面大小。
     * @param name                  名称。
     * @param fieldFilterParameters 附加查询条件。
     * @param fieldOrders           排序条件。
     */
    public LoadFeeReportAsyncTask(Context context, int pageSize, String name,
                                        FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);
        // Filters are built once here, so the task always queries with the name and parameters it
        // was constructed with.
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilters, name, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
    }

    protected LoadFeeReportAsyncTaskResult loadFeeReport(Void... params) {
        FeeReportDao feeReportDao = getDao(FeeReportDao.class);

        LoadFeeReportAsyncTaskResult result;
        // The specific catches must stay ahead of the Exception catch. A DbException gives
        // ERROR_DB, an HttpException gives the status from the base class's getErrorStatus, and
        // anything else gives ERROR, including a JSON parsing failure.
        try {
            // The DAO returns a map keyed by section, and each section's value is turned into a
            // string and parsed as a JSON array. If the map were null, the get calls would throw
            // and the last catch would return ERROR.
            HashMap<String, Object> map = feeReportDao.findPage(fieldFilters, fieldOrders, pageable);
            List<FeeReportVo> feeReportList = null;
            // When "rsFeeList" is absent, feeReportList stays null rather than empty, so the
            // result can carry null rows.
            if ( map.get("rsFeeList") != null ) {
                feeReportList = JSONUtils.parseArray(map.get("rsFeeList").toString(), FeeReportVo.class);
            }
            List<CountVo> countList  = null;
            if (map.get("cFeeList") != null){
                countList = JSONUtils.parseArray(map.get("cFeeList").toString(), CountVo.class);
            }
            // If "cFeeList" is missing or empty, countVo stays null and the parsed rows are still
            // returned.
            CountVo countVo = (countList != null && !countList.isEmpty()) ? countList.get(0) : null;
            result = new LoadFeeReportAsyncTaskResult(feeReportList, countVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading fee report.", e);
            result = new LoadFeeReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading fee report.", e);
            result = new LoadFeeReportAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading fee report.", e);
            result = new LoadFeeReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are ignored because everything the query needs was set in the constructor.
        return loadFeeReport();
    }
}
