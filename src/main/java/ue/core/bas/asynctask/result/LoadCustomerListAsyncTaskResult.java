/*
 * Holds a list of Customer entities from a successful load, or an error code alone when loading
 * fails.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Customer;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载客户列表任务结果
 */
public final class LoadCustomerListAsyncTaskResult extends AsyncTaskResult {

    private List<Customer> customers;

    public LoadCustomerListAsyncTaskResult(List<Customer> customers) {

        super(AsyncTaskResult.SUCCESS);

        this.customers = customers;
    }

    public LoadCustomerListAsyncTaskResult(int errorCode) {

        // No list is stored here, so getCustomers returns null for failure results.
        super(errorCode);
    }

    public List<Customer> getCustomers() {

        return this.customers;
    }

}
