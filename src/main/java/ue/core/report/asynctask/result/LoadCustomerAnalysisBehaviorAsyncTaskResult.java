/*
 * Wraps one CustomerAnalysisBehaviorVo as the result of a customer behavior load, marked SUCCESS
 * when it is given, or holding just the supplied return type otherwise.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisBehaviorVo;

public final class LoadCustomerAnalysisBehaviorAsyncTaskResult extends AsyncTaskResult {

    private CustomerAnalysisBehaviorVo customerAnalysisBehaviorVo;

    public LoadCustomerAnalysisBehaviorAsyncTaskResult(CustomerAnalysisBehaviorVo customerAnalysisBehaviorVo) {
        super(AsyncTaskResult.SUCCESS);
        this.customerAnalysisBehaviorVo = customerAnalysisBehaviorVo;
    }

    public LoadCustomerAnalysisBehaviorAsyncTaskResult(int returnType) {
        super(returnType);
    }

    /**
     * Returns null when the result was built from a return type alone.
     */
    public CustomerAnalysisBehaviorVo getCustomerAnalysisBehaviorVo() {
        return customerAnalysisBehaviorVo;
    }
}
