/*
 * Holds customer category names as strings once loading succeeds, or just an error code when it
 * fails.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载客户种类列表任务结果
 */
public final class LoadCustomerCategoryListAsyncTaskResult extends AsyncTaskResult {

    private List<String> customerCategories;

    public LoadCustomerCategoryListAsyncTaskResult(List<String> customerCategories) {

        super(AsyncTaskResult.SUCCESS);

        this.customerCategories = customerCategories;
    }

    /**
     * Leaves customerCategories null, so only the code passed here describes the outcome.
     */
    public LoadCustomerCategoryListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    public List<String> getCustomerCategories() {

        return this.customerCategories;
    }

}
