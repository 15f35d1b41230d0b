/*
 * Carries one CustomerAnalysisVo back from a customer analysis load as a SUCCESS AsyncTaskResult;
 * the int constructor carries only a return type.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;

public final class LoadCustomerAnalysisReportAsyncTaskResult extends AsyncTaskResult {

    private CustomerAnalysisVo customerAnalysisVo;

    public LoadCustomerAnalysisReportAsyncTaskResult(CustomerAnalysisVo customerAnalysisVo) {
        super(AsyncTaskResult.SUCCESS);
        this.customerAnalysisVo = customerAnalysisVo;
    }

    public LoadCustomerAnalysisReportAsyncTaskResult(int returnType) {
        super(returnType);
    }

    /**
     * Null unless the SUCCESS constructor set it.
     */
    public CustomerAnalysisVo getCustomerAnalysisVo() {
        return customerAnalysisVo;
    }
}
