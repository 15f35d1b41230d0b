/*
 * Loads one page of fees plus their aggregate count in the background. Constructors build one
 * filter array from a customer-name like template, the free-text value and the user parameters,
 * then may append extra filters or a customer restriction. The public static arrays give callers
 * ready-made filters and orders. loadFeeList runs FeeDao.findPage and then FeeDao.count with the
 * same filters, so the count is not limited by the page.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadFeeListAsyncTaskResult;
import ue.core.biz.dao.FeeDao;
import ue.core.biz.entity.Fee;
import ue.core.biz.vo.FeeCountVo;
import ue.core.biz.vo.FeeVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 加载费用列表的AsyncTask。
 */
public final class LoadFeeListAsyncTask extends BaseAsyncTask<LoadFeeListAsyncTaskResult>
{
    /**
     * Shared static filter on f.customer. Constructors build their own customer filter per task
     * and do not change this instance.
     */
    public static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "f");

    /**
     * Ready-made pair selecting approved fees with goods-payment pay mode; callers can pass it as
     * additionalFilters.
     */
    public static final FieldFilter[] approvedPayModeGoodsPaymentFielters = new FieldFilter[] {
            FieldFilter.eq("status", Fee.Status.approved, "f"),
            FieldFilter.eq("pay_mode", Fee.PayMode.goodsPayment, "f")};

    /**
     * Sort presets on f.apply_date, ascending and descending, for the fieldOrders argument.
     */
    public static final FieldOrder[] applyDateAscOrders = new FieldOrder[] {FieldOrder.asc("apply_date", "f")};
    public static final FieldOrder[] applyDateDescOrders = new FieldOrder[] {FieldOrder.desc("apply_date", "f")};

    /**
     * The same presets for f.status.
     */
    public static final FieldOrder[] statusAscOrders = new FieldOrder[] {FieldOrder.asc("status", "f")};
    public static final FieldOrder[] statusDescOrders = new FieldOrder[] {FieldOrder.desc("status", "f")};

    /**
     * Like-filter template on c.name with no value, paired with the free-text value inside
     * TypeUtils.
     */
    private final static List<FieldFilter> nameFilters = Arrays.asList(
            FieldFilter.like("name", null, "c"));

    /**
     * Built once in the constructor and used by both DAO calls, so the page and the count see the
     * same filters.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    /**
     * Limits findPage to maxResults rows; count does not receive it.
     */
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object... params)
    {
        return loadFeeList();
    }

    public LoadFeeListAsyncTask(Context context,
                                int maxResults,
                                String freeFilterValue,
                                FieldFilterParameter[] fieldFilterParameters,
                                FieldOrder[] fieldOrders)
    {
        // Delegates with no additional filters.
        this(context, maxResults, freeFilterValue, fieldFilterParameters, null, fieldOrders);
    }

    public LoadFeeListAsyncTask(Context context,
                                int maxResults,
                                String freeFilterValue,
                                FieldFilterParameter[] fieldFilterParameters,
                                FieldFilter[] additionalFilters,
                                FieldOrder[] fieldOrders)
    {
        super(context);

        // Base filters come first, and any extras are appended after them.
        fieldFilters = TypeUtils.toFieldFilterArray(nameFilters, freeFilterValue, fieldFilterParameters);

        // Null or empty additionalFilters leaves the base array as is. Otherwise addAll returns a
        // new array, so 2 base filters plus the 2 approved and goods-payment filters give 4.
        if (ArrayUtils.isNotEmpty(additionalFilters))
        {
            fieldFilters = ArrayUtils.addAll(fieldFilters, additionalFilters);
        }

        this.fieldOrders = fieldOrders;
        pageable = new Pageable(maxResults);
    }


    public LoadFeeListAsyncTask(Context context,
                                int maxResults,
                                String customerId,
                                String freeFilterValue,
                                FieldFilterParameter[] fieldFilterParameters,
                                FieldOrder[] fieldOrders)
    {
        // this() must come first in Java; it creates fieldFilters, which the customer check below
        // then extends.
        this(context, maxResults, freeFilterValue, fieldFilterParameters, null, fieldOrders);

        // A null or empty customerId adds nothing. With customerId "c9" and 3 base filters the
        // array grows to 4, the last being f.customer = c9.
        if (StringUtils.isNotEmpty(customerId))
        {
            fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("customer", customerId, "f"));
        }
    }

    protected LoadFeeListAsyncTaskResult loadFeeList(Void... ps)
    {
        FeeDao feeDao = getDao(FeeDao.class);

        LoadFeeListAsyncTaskResult result;

        try
        {
            // One page in the requested order.
            List<FeeVo> fees = feeDao.findPage(fieldFilters, fieldOrders, pageable);

            // Runs only if findPage succeeded; it uses the same filters and no pageable, so the
            // totals span all matching fees.
            FeeCountVo countVo = feeDao.count(fieldFilters);

            // The list and the count travel together in one result.
            result = new LoadFeeListAsyncTaskResult(fees, countVo);
        }
        catch (DbException e)
        {
            LogUtils.e("Encountered a db error when loading fee.", e);
            result = new LoadFeeListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e)
        {
            LogUtils.e("Encountered a network error when loading fee.", e);
            // getErrorStatus supplies the network error status.
            result = new LoadFeeListAsyncTaskResult(getErrorStatus(e));
        }
        catch (Exception e)
        {
            // The catch-all is kept last so the specific clauses above stay reachable.
            LogUtils.e("Encountered an unknown error when loading fee.", e);
            result = new LoadFeeListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
