/*
 * Loads one page of purchase orders in the background. The constructor turns a keyword and filter
 * parameters into field filters through TypeUtils and fixes the sort order and page.
 * doInBackground then asks PurchaseOrdersDao.findList for a map, parses its "rows" entry into
 * PurchaseOrdersVo objects and wraps them in a LoadTodayPurchaseListAsyncTaskResult. No exception
 * leaves the task: each failure is logged and becomes an error status on the same result type, so
 * callers check the status instead of catching.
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
import ue.core.report.asynctask.result.LoadTodayPurchaseListAsyncTaskResult;
import ue.core.report.dao.PurchaseOrdersDao;
import ue.core.report.vo.PurchaseOrdersVo;

/**
 * 加载今日采购单列表
 */
public class LoadTodayPurchaseListAsyncTask extends BaseAsyncTask<LoadTodayPurchaseListAsyncTaskResult> {

    //按总金额排序
    public static final FieldOrder[] totalMoneyAscOrders = {FieldOrder.asc("totalMoney")};
    public static final FieldOrder[] totalMoneyDescOrders = {FieldOrder.desc("totalMoney")};
    //回款
    public static final FieldOrder[] arrivalMoneyAscOrders = {FieldOrder.asc("arrivalMoney")};
    public static final FieldOrder[] arrivalMoneyDescOrders = {FieldOrder.desc("arrivalMoney")};
    //按创建时间排序
    public static final FieldOrder[] createDateAscOrders = {FieldOrder.asc("createDate")};
    public static final FieldOrder[] createDateDescOrders = {FieldOrder.desc("createDate")};


    // 按code, supplierName, operatorName搜索
    private static final List<FieldFilter> keywordFilters = Arrays.asList(FieldFilter.contains("code", null, "contains"),
            FieldFilter.contains("supplierName", null, "contains"),FieldFilter.contains("operatorName", null, "contains"));
    /**
     * Set once in the constructor, so a task loads exactly one page; another page needs a new
     * task.
     */
    private Pageable paging;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] sortOrders;

    public LoadTodayPurchaseListAsyncTask(Context context, String keyword, FieldFilterParameter[] filterParameterModels, FieldOrder[] sortOrders,
                                          int pageNum) {
        super(context);
         // The shared keyword templates and filterParameterModels are merged into the one array
         // that findList receives.
         fieldFilters = TypeUtils.toFieldFilterArray(keywordFilters, keyword, filterParameterModels);
        this.sortOrders = sortOrders;
        paging = new Pageable(pageNum);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params argument is ignored; filters, order and page all come from the constructor.
        return loadTodayPurchaseList();
    }

    /**
     * Every path assigns result, so a non-null result is always returned; the varargs parameter is
     * not read.
     */
    protected LoadTodayPurchaseListAsyncTaskResult loadTodayPurchaseList(Void... params) {
        LoadTodayPurchaseListAsyncTaskResult result;
        PurchaseOrdersDao purchaseOrdersDao = getDao(PurchaseOrdersDao.class);
        try {
            // If findList returned null, map.get would throw NullPointerException, and the last
            // catch would turn it into ERROR.
            HashMap map = purchaseOrdersDao.findList(fieldFilters,sortOrders,paging);
            Object jsonArray = map.get("rows");
            List<PurchaseOrdersVo> listPurchaseOrdersVo = null;
            // A missing "rows" entry gives a success result holding a null list rather than an
            // empty one, so consumers must handle null.
            if(jsonArray != null){
                // The rows value is printed with toString and parsed again as JSON, so the object
                // the DAO stores must print as a JSON array of purchase orders.
                listPurchaseOrdersVo = JSONUtils.parseArray(map.get("rows").toString(), PurchaseOrdersVo.class);
            }
            result = new LoadTodayPurchaseListAsyncTaskResult(listPurchaseOrdersVo);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading enterprise user.", ex);
            result = new LoadTodayPurchaseListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }  catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading enterprise user.", ex);
            result = new LoadTodayPurchaseListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", ex);
            result = new LoadTodayPurchaseListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
