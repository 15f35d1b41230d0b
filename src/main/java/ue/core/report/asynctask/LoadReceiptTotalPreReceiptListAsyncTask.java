/*
 * Loads one page of pre-receipt records and a count summary on a background thread. Each
 * constructor stores the scope IDs it is given (warehouse, customer, supplier). It builds a filter
 * array from the default like-filters, the search keyword and the parameter filters, and creates a
 * Pageable of the requested size; fields a constructor does not set stay null. doInBackground
 * delegates to loadReceiptTotalPreReceiptList. That method passes all six fields to
 * ReceiptTotalDao.findPreReceiptPage, parses two JSON entries of the returned map, and turns each
 * kind of failure into an error result instead of throwing.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.vo.PreReceiptVo;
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
import ue.core.report.asynctask.result.LoadReceiptTotalPreReceiptListAsyncTaskResult;
import ue.core.report.dao.ReceiptTotalDao;
import ue.core.report.vo.CountVo;

public class LoadReceiptTotalPreReceiptListAsyncTask extends BaseAsyncTask<LoadReceiptTotalPreReceiptListAsyncTaskResult>
{

    /**
     * 提货时间起始时间
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    /**
     * 提货时间结束时间
     */
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");
    /**
     * 是否车销订单
     */
    public static final FieldFilter isTruckSaleFieldFilter = FieldFilter.eq("is_truck_sale", true, "p");

    /**
     * Base like-filters that every constructor hands to TypeUtils.toFieldFilterArray together with
     * the search keyword. Each is created with a null value. Arrays.asList returns a fixed-size
     * list, so nothing can be added to or removed from it later.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(
            FieldFilter.like("name", null, "c"),
            FieldFilter.like("code", null, "p")
    );

    /**
     * Scope IDs are passed unchanged to the DAO; any ID the chosen constructor does not set is
     * sent as null.
     */
    private String warehouseId;

    private String customerId;

    private String supplierId;

    /**
     * The final filter array sent to the DAO. Only the last constructor can extend it, so its
     * length depends on which constructor built it.
     */
    private FieldFilter[] fieldFilters;

    private FieldOrder[] sortOrders;

    /**
     * Created once per task with the requested page size and passed to the DAO in its single call.
     */
    private Pageable paging;

    /**
     * 构造业务员提货检索异步任务
     * @param context 主窗体
     * @param pageSize 页大小
     * @param search 搜索关键字
     * @param warehouseId 所属仓库ID
     * @param fieldFilterParameters 参数过滤条件
     * @param sortOrders 排序字段
     */
    public LoadReceiptTotalPreReceiptListAsyncTask(
            Context context, int pageSize, String search, String warehouseId,
            FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders)
    {
        // customerId and supplierId stay null, so warehouseId is the only scope ID sent non-null.
        super(context);

        this.warehouseId = warehouseId;
        this.fieldFilters = TypeUtils.<FieldFilter>toFieldFilterArray(defaultFieldFilters, search, fieldFilterParameters);
        this.sortOrders = sortOrders;
        this.paging = new Pageable(pageSize);
    }

    /**
     * 构造客户提货检索异步任务
     * @param context 主窗体
     * @param pageSize 页大小
     * @param warehouseId 所属仓库ID
     * @param customerId 所属客户ID
     * @param fieldFilterParameters 参数过滤条件
     * @param sortOrders 排序字段
     */
    public LoadReceiptTotalPreReceiptListAsyncTask(
            Context context, int pageSize, String search, String warehouseId, String customerId,
            FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders)
    {
        // supplierId stays null with this constructor.
        super(context);

        this.warehouseId = warehouseId;
        this.customerId = customerId;
        this.fieldFilters = TypeUtils.<FieldFilter>toFieldFilterArray(defaultFieldFilters, search, fieldFilterParameters);
        this.sortOrders = sortOrders;
        this.paging = new Pageable(pageSize);
    }

    /**
     * 构造客户提货检索异步任务
     * @param context 主窗体
     * @param pageSize 页大小
     * @param warehouseId  所属仓库ID
     * @param customerId 所属客户ID
     * @param supplierId 所属供应商ID
     * @param fieldFilterParameters 参数过滤条件
     * @param sortOrders 排序字段
     */
    public LoadReceiptTotalPreReceiptListAsyncTask(
            Context context, int pageSize, String search, String warehouseId, String customerId, String supplierId,
            FieldFilterParameter[] fieldFilterParameters, FieldOrder[] sortOrders)
    {
        // The only constructor that sets all three scope IDs.
        super(context);

        this.warehouseId = warehouseId;
        this.customerId = customerId;
        this.supplierId = supplierId;
        this.fieldFilters = TypeUtils.<FieldFilter>toFieldFilterArray(defaultFieldFilters, search, fieldFilterParameters);
        this.sortOrders = sortOrders;
        this.paging = new Pageable(pageSize);
    }

    /**
     * 构造客户提货单检索异步任务
     * @param context 主窗体
     * @param pageSize 页大小
     * @param supplierId 所属供应商ID
     */
    public LoadReceiptTotalPreReceiptListAsyncTask(
            Context context, int pageSize, String search, String supplierId, boolean isTruckSale,
            FieldFilterParameter[] fieldFilterParameters,
            FieldFilter[] fieldFilters, FieldOrder[] sortOrders)
    {
        // warehouseId and customerId stay null here. This is the only constructor that accepts
        // ready-made filters and the truck-sale flag, and neither startDateFieldFilter nor
        // endDateFieldFilter is added unless the caller includes it in fieldFilters.
        super(context);

        this.supplierId = supplierId;
        this.fieldFilters = TypeUtils.<FieldFilter>toFieldFilterArray(defaultFieldFilters, search, fieldFilterParameters);
        // ArrayUtils.isNotEmpty is false for a null array and for a zero-length array, and either
        // leaves the built filters untouched. Otherwise addAll returns a new array with the extra
        // filters after the built ones. For example, if the builder yields 2 filters, 2 extras are
        // passed and isTruckSale is true, the task ends with 5 filters and isTruckSaleFieldFilter
        // last.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
        }
        // When the flag is false, nothing is appended; the shared filter only ever carries the
        // value true.
        if (isTruckSale) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, isTruckSaleFieldFilter);
        }
        this.sortOrders = sortOrders;
        this.paging = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The execute params are ignored, and the typed result is returned as a plain Object.
        return loadReceiptTotalPreReceiptList();
    }

    protected LoadReceiptTotalPreReceiptListAsyncTaskResult loadReceiptTotalPreReceiptList(Void... params)
    {
        final ReceiptTotalDao dao = getDao(ReceiptTotalDao.class);
        LoadReceiptTotalPreReceiptListAsyncTaskResult result = null;
        try
        {
            // The returned map carries the record list and the count as separate entries, and each
            // is parsed independently.
            HashMap<String, Object> results = dao.findPreReceiptPage(warehouseId, customerId, supplierId, fieldFilters, sortOrders, paging);
            List<PreReceiptVo> vos = null;
            // A missing or null entry leaves vos null rather than an empty list, so a successful
            // result can still hold null data.
            if(results.get("rsPreReceiptList") != null) {
                String json1 = results.get("rsPreReceiptList").toString();
                vos = JSONUtils.parseArray(json1, PreReceiptVo.class);
            }
            CountVo countVo = null;
            // The count entry is parsed as a single CountVo object, not as an array.
            if(results.get("cPreReceiptList") != null) {
                String json2 = results.get("cPreReceiptList").toString();
                countVo = JSONUtils.parseObject(json2, CountVo.class);
            }
            result = new LoadReceiptTotalPreReceiptListAsyncTaskResult(vos, countVo);
        }
        catch (final DbException e)
        {
            // The specific catches must come before the general Exception clause. That clause also
            // catches JSON parse failures and runtime errors, such as a NullPointerException when
            // the DAO returns a null map.
            LogUtils.e("Encountered a db error when loading Receipt Total PreReceipt.", e);
            result = new LoadReceiptTotalPreReceiptListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading Receipt Total PreReceipt.", e);
            // The status comes from the base class's getErrorStatus, applied to the HTTP
            // exception.
            result = new LoadReceiptTotalPreReceiptListAsyncTaskResult(getErrorStatus(e));
        }
        catch (final Exception e)
        {
            LogUtils.e("Encountered an unknown error when loading Receipt Total PreReceipt.", e);
            result = new LoadReceiptTotalPreReceiptListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Never null, because the try block and every catch assign a result.
        return result;
    }
}
