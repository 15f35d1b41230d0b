/*
 * Counts receivable money for orders in the background. The constructor builds the filter array
 * once from the user parameters and an optional customer, and stores the receivable flag.
 * doInBackground then calls loadCountReceivableMoney, which asks OrderDao for a BigDecimal total.
 * It wraps that total, or an error status, in a LoadCountReceivableMoneyAsyncTaskResult. Filters
 * and flag are fixed at construction and only read afterwards.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.math.BigDecimal;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadCountReceivableMoneyAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadCountReceivableMoneyAsyncTask extends BaseAsyncTask<LoadCountReceivableMoneyAsyncTaskResult>
{
    /**
     * Shared static filter on the "customer" column with table alias "o". Each task builds its own
     * customer filter, so tasks never share a customer value through this instance.
     */
    public static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "o");

    /**
     * Handed to the DAO as is; starts from the converted user parameters and may gain one customer
     * filter on alias o.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Passed unchanged to the DAO; being a Boolean, a null value is handed through as well.
     */
    private Boolean receivableFlag;

    @Override
    protected Object doInBackground(Object... params)
    {
        // Params are ignored; every input comes from fields set in the constructor.
        return loadCountReceivableMoney();
    }

    public LoadCountReceivableMoneyAsyncTask(Context context, String customerId, Boolean receivableFlag,
                                             FieldFilterParameter[] fieldFilterParameters)
    {
        super(context);

        // No template filters or free-text value here, only the user-chosen parameters are
        // converted.
        fieldFilters = TypeUtils.toFieldFilterArray(null, null, fieldFilterParameters);

        this.receivableFlag = receivableFlag;

        // Null or empty customerId adds no customer restriction, so the count spans all customers
        // matching the other filters. ArrayUtils.add returns a new array one longer, so 3
        // converted filters become 4, the last being o.customer = customerId.
        if (StringUtils.isNotEmpty(customerId))
        {
            FieldFilter customerFilter = FieldFilter.eq("customer", customerId, "o");

            fieldFilters = ArrayUtils.add(fieldFilters, customerFilter);
        }
    }

    protected LoadCountReceivableMoneyAsyncTaskResult loadCountReceivableMoney(Void... ps)
    {
        OrderDao orderDao = getDao(OrderDao.class);

        LoadCountReceivableMoneyAsyncTaskResult result;

        try
        {
            BigDecimal count = orderDao.countReceivableMoneyPage(receivableFlag, fieldFilters);
            result = new LoadCountReceivableMoneyAsyncTaskResult(count);
        }
        catch (DbException e)
        {
            LogUtils.e("Encountered a db error when loading receivable money.", e);
            result = new LoadCountReceivableMoneyAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e)
        {
            LogUtils.e("Encountered a network error when loading receivable money.", e);
            // Network failures take the status derived by getErrorStatus instead of a fixed code.
            result = new LoadCountReceivableMoneyAsyncTaskResult(getErrorStatus(e));
        }
        catch (Exception e)
        {
            // The general Exception clause must stay after the DbException and HttpException
            // clauses, or those become unreachable and the code no longer compiles.
            LogUtils.e("Encountered an unknown error when loading receivable money.", e);
            result = new LoadCountReceivableMoneyAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
