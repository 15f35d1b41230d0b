/*
 * Loads one page of receivable orders and their counts on a background thread. Each constructor
 * stores up to three scope IDs and builds the filter array from the default like-filters, the
 * search keyword and the parameter filters. It also creates a Pageable of the given size.
 * loadReceivableTotalOrderList passes all six fields to ReceivableTotalDao.findOrderPage and
 * parses the rsOrderList and cOrderList entries of the returned map. Database, HTTP and other
 * failures each become a distinct error status.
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
import ue.core.report.asynctask.result.LoadReceivableTotalOrderListAsyncTaskResult;
import ue.core.report.dao.ReceivableTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderVo;

public class LoadReceivableTotalOrderListAsyncTask extends BaseAsyncTask<LoadReceivableTotalOrderListAsyncTaskResult>
{

    /**
     * Default like-filters that every constructor feeds to TypeUtils.toFieldFilterArray. The list
     * is fixed-size, so callers add conditions through fieldFilterParameters and the search
     * keyword, not through this list.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(
            FieldFilter.like("name", null, "c"),
            FieldFilter.like("code", null, "o")
    );

    /**
     * Scope IDs forwarded to the DAO as they are; any ID that the constructor does not set is
     * null.
     */
    private String warehouseId;

    private String customerId;

    private String supplierId;

    /**
     * Built once in the constructor and not changed afterwards.
     */
    private FieldFilter[] fieldFilters;

    private FieldOrder[] sortOrders;

    /**
     * A new Pageable for each task, sized by pageSize; the task fetches that one page.
     */
    private Pageable paging;

    /**
     * 构造业务员订单检索异步任务
     * @param context 主窗体
     * @param pageSize 页大小
     * @param search 搜索关键字
     * @param warehouseId 所属仓库ID
     */
    public LoadReceivableTotalOrderListAsyncTask(
            Context context, int pageSize, String search, String warehouseId,
            FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders)
    {
        // customerId and supplierId stay null.
        super(context);
        this.warehouseId = warehouseId;
        this.fieldFilters = TypeUtils.<FieldFilter>toFieldFilterArray(defaultFieldFilters, search, fieldFilterParameters);
        this.sortOrders = sortOrders;
        this.paging = new Pageable(pageSize);
    }

    /**
     * 构造客户订单检索异步任务
     * @param context 主窗体
     * @param pageSize 页大小
     * @param warehouseId 所属仓库ID
     * @param customerId 所属客户ID
     * @param fieldFilterParameters 参数过滤条件
     * @param sortOrders 排序字段
     */
    public LoadReceivableTotalOrderListAsyncTask(
            Context context, int pageSize, String search, String warehouseId, String customerId,
            FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders)
    {
        // supplierId stays null.
        super(context);
        this.warehouseId = warehouseId;
        this.customerId = customerId;
        this.fieldFilters = TypeUtils.<FieldFilter>toFieldFilterArray(defaultFieldFilters, search, fieldFilterParameters);
        this.sortOrders = sortOrders;
        this.paging = new Pageable(pageSize);
    }

    /**
     * 构造供应商订单检索异步任务
     * @param context 主窗体
     * @param pageSize 页大小
     * @param warehouseId 所属仓库ID
     * @param customerId 所属客户ID
     * @param supplierId 所属供应商ID
     * @param fieldFilterParameters 参数过滤条件
     * @param sortOrders 排序字段
     */
    public LoadReceivableTotalOrderListAsyncTask(
            Context context, int pageSize, String search, String warehouseId, String customerId, String supplierId,
            FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders)
    {
        // Sets all three IDs; the filter and paging setup is the same as in the other
        // constructors.
        super(context);
        this.warehouseId = warehouseId;
        this.customerId = customerId;
        this.supplierId = supplierId;
        this.fieldFilters = TypeUtils.<FieldFilter>toFieldFilterArray(defaultFieldFilters, search, fieldFilterParameters);
        this.sortOrders = sortOrders;
        this.paging = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // Delegates with no arguments; the execute params are unused.
        return loadReceivableTotalOrderList();
    }

    protected LoadReceivableTotalOrderListAsyncTaskResult loadReceivableTotalOrderList(Void... params)
    {
        final ReceivableTotalDao dao = getDao(ReceivableTotalDao.class);
        LoadReceivableTotalOrderListAsyncTaskResult result = null;
        try
        {
            // All scope IDs, filters, sort orders and paging go to the DAO in a single call.
            HashMap<String, Object> results = dao.findOrderPage(warehouseId, customerId, supplierId, fieldFilters, sortOrders, paging);

            List<SaleTotalOrderVo> vos = null;
            // A missing or null entry leaves vos null, so callers must handle null and not only an
            // empty list.
            if(results.get("rsOrderList") != null) {
                String json1 = results.get("rsOrderList").toString();
                vos = JSONUtils.parseArray(json1, SaleTotalOrderVo.class);
            }

            List<CountVo> countVos = null;
            // Unlike the pre-receipt and receivable-list tasks, the count entry here is parsed as
            // an array, so the result carries a list of CountVo.
            if(results.get("cOrderList") != null) {
                String json2 = results.get("cOrderList").toString();
                countVos = JSONUtils.parseArray(json2, CountVo.class);
            }

            // Either argument may be null independently, depending on which entries were present.
            result = new LoadReceivableTotalOrderListAsyncTaskResult(vos, countVos);
        }
        catch (final DbException e)
        {
            LogUtils.e("Encountered a db error when loading Receivable Total Order.", e);
            result = new LoadReceivableTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e) {
            // Order of catches matters: this clause must precede the general Exception clause.
            // That clause also absorbs JSON parse errors and a null map from the DAO.
            LogUtils.e("Encountered a network error when loading Receivable Total Order.", e);
            result = new LoadReceivableTotalOrderListAsyncTaskResult(getErrorStatus(e));
        }
        catch (final Exception e)
        {
            LogUtils.e("Encountered an unknown error when loading Receivable Total Order.", e);
            result = new LoadReceivableTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Every path assigns a result, so this is never null.
        return result;
    }
}
