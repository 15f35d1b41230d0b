/*
 * Has the same shape as the plain customer list result but is kept as a separate type: a Customer
 * list with SUCCESS, or an error code with the list null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Customer;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载某个配送线路下客户列表任务结果
 */
public final class LoadCustomerListByRouteAsyncTaskResult extends AsyncTaskResult {

    private List<Customer> customers;

    public LoadCustomerListByRouteAsyncTaskResult(List<Customer> customers) {

        super(AsyncTaskResult.SUCCESS);

        this.customers = customers;
    }

    public LoadCustomerListByRouteAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns the stored reference directly, so changes made through it are seen by any other
     * holder of that list.
     */
    public List<Customer> getCustomers() {

        return this.customers;
    }

}
