/*
 * Sums the pre-receipt balance on a background thread. The constructor builds the filter array
 * from the caller's parameters. When a customer ID is given, it also appends a customer match and
 * a balance-greater-than-zero filter. countPreReceiptBalance passes the truck-sale flag, customer
 * ID and filters to the DAO's countBalance, and returns the BigDecimal total or an error status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.math.BigDecimal;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadPreReceiptCountBalanceAsyncTaskResult;
import ue.core.biz.dao.PreReceiptDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadPreReceiptCountBalanceAsyncTask extends BaseAsyncTask<LoadPreReceiptCountBalanceAsyncTaskResult> {

    @Override
    protected Object doInBackground(Object[] params) {
        return countPreReceiptBalance();
    }


    private static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "pr");
    /**
     * Shared balance > 0 condition on the "pr" alias. Because it is static, the same instance is
     * appended by every task that names a customer.
     */
    private static final FieldFilter positiveBalanceFilter = FieldFilter.gt("balance", 0, "pr");

    private FieldFilter[] fieldFilters;
    private Boolean truckSale;
    /**
     * Stays null unless a non-empty customer ID reaches the constructor, so countBalance receives
     * null when no customer is chosen.
     */
    private String customerId;

    /*
     * 统计预收余额，指定客户时只统计该客户余额大于 0 的预收单
     */
    public LoadPreReceiptCountBalanceAsyncTask(Context context, String customerId, Boolean truckSale, FieldFilterParameter[] fieldFilterParameters) {
        super(context);
        // No like templates and no keyword here; only the parameter-driven filters are built.
        this.fieldFilters = TypeUtils.toFieldFilterArray(null, null, fieldFilterParameters);

        // A null or empty ID skips this block and leaves the filters and customerId untouched.
        // Otherwise ArrayUtils.add returns a new array each time. Example: two parameter filters
        // plus customer C1 give four filters, the last two being customer = C1 and balance > 0.
        if (StringUtils.isNotEmpty(customerId)) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("customer", customerId, "pr"));

            this.fieldFilters = ArrayUtils.add(this.fieldFilters, positiveBalanceFilter);

            this.customerId = customerId;
        }

        this.truckSale = truckSale;
    }



    protected LoadPreReceiptCountBalanceAsyncTaskResult countPreReceiptBalance(Void... params) {
        final PreReceiptDao dao = getDao(PreReceiptDao.class);

        try {
            BigDecimal result = dao.countBalance(this.truckSale, this.customerId, this.fieldFilters);
            return new LoadPreReceiptCountBalanceAsyncTaskResult(result);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading count preReceipt balance.", e);
            return new LoadPreReceiptCountBalanceAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when count preReceipt balance.", e);
            return new LoadPreReceiptCountBalanceAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when count preReceipt balance.", e);
            return new LoadPreReceiptCountBalanceAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
