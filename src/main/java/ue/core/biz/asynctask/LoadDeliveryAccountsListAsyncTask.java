/*
 * Loads one page of delivery account records in the background. Both constructors build the filter
 * array from an operator-name like template, the free-text value and the user parameters, and the
 * second can also restrict the rows to one operator. doInBackground calls loadDeliveryAccounts,
 * which runs DeliveryAccountsDao.findPage with those filters, the orders and a Pageable sized by
 * maxResults. It wraps the list, or an error status, in the result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadDeliveryAccountsListAsyncTaskResult;
import ue.core.biz.dao.DeliveryAccountsDao;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadDeliveryAccountsListAsyncTask extends BaseAsyncTask<LoadDeliveryAccountsListAsyncTaskResult>
{
    /**
     * Template handed to TypeUtils together with the free-text value; a like filter on
     * operator_name with no value of its own. Arrays.asList gives a fixed-size list.
     */
    private final static List<FieldFilter> operatorNameFilters = Arrays.asList(
            FieldFilter.like("operator_name", null));

    /**
     * Shared static instance. Each constructor call that gets an operatorId builds its own
     * operator filter, so this instance keeps no value.
     */
    private static final FieldFilter operatorFieldFilter = FieldFilter.eq("operator", null);

    /**
     * Set once per task in the constructor and read only by loadDeliveryAccounts.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Stored without a null check and passed unchanged to findPage.
     */
    private FieldOrder[] fieldOrders;
    /**
     * Page size comes from maxResults.
     */
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object... params)
    {
        // Params are ignored; everything was fixed in the constructor.
        return loadDeliveryAccounts();
    }


    public LoadDeliveryAccountsListAsyncTask(Context context,
                                             int maxResults,
                                             String freeFilterValue,
                                             FieldFilterParameter[] fieldFilterParameters,
                                             FieldOrder[] fieldOrders)
    {

        super(context);

        // Same base filters as the other constructor, with no operator restriction.
        fieldFilters = TypeUtils.toFieldFilterArray(operatorNameFilters, freeFilterValue, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        pageable = new Pageable(maxResults);
    }
    public LoadDeliveryAccountsListAsyncTask(Context context,
                                             int maxResults,
                                             String operatorId,
                                             String freeFilterValue,
                                             FieldFilterParameter[] fieldFilterParameters,
                                             FieldOrder[] fieldOrders)
    {

        super(context);

        fieldFilters = TypeUtils.toFieldFilterArray(operatorNameFilters, freeFilterValue, fieldFilterParameters);

        // A null or empty operatorId keeps all operators. Otherwise ArrayUtils.add returns a new
        // array one longer, ending with operator = operatorId, so 3 base filters become 4.
        if (StringUtils.isNotEmpty(operatorId))
        {
            fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("operator", operatorId));
        }

        this.fieldOrders = fieldOrders;
        pageable = new Pageable(maxResults);
    }

    protected LoadDeliveryAccountsListAsyncTaskResult loadDeliveryAccounts(Void... ps)
    {
        DeliveryAccountsDao deliveryAccountsDao = getDao(DeliveryAccountsDao.class);

        LoadDeliveryAccountsListAsyncTaskResult result;

        try
        {
            // Only one page comes back: pageable caps the rows at maxResults, and fieldOrders is
            // passed for ordering.
            List<DeliveryAccounts> orders = deliveryAccountsDao.findPage(fieldFilters, fieldOrders, pageable);
            result = new LoadDeliveryAccountsListAsyncTaskResult(orders);
        }
        catch (DbException e)
        {
            LogUtils.e("Encountered a db error when loading delivery accounts.", e);
            result = new LoadDeliveryAccountsListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e)
        {
            LogUtils.e("Encountered a network error when loading delivery accounts.", e);
            // Network errors take the status derived by getErrorStatus.
            result = new LoadDeliveryAccountsListAsyncTaskResult(getErrorStatus(e));
        }
        catch (Exception e)
        {
            // Anything that is neither a db nor a network error gets the generic ERROR code here;
            // this clause must remain last.
            LogUtils.e("Encountered an unknown error when loading delivery accounts.", e);
            result = new LoadDeliveryAccountsListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
