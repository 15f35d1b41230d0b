/*
 * Wraps a single CustomerAnalysisVo as a SUCCESS result, or holds just a status code when built
 * from an int.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;

public final class LoadSalemanAnalysisReportAsyncTaskResult extends AsyncTaskResult {
    private CustomerAnalysisVo customerAnalysisVo;
    public LoadSalemanAnalysisReportAsyncTaskResult(CustomerAnalysisVo customerAnalysisVo) {
        super(AsyncTaskResult.SUCCESS);
        this.customerAnalysisVo = customerAnalysisVo;
    }

    /**
     * customerAnalysisVo stays null, so its getter returns null.
     */
    public LoadSalemanAnalysisReportAsyncTaskResult(int code) {
        super(code);
    }

    public CustomerAnalysisVo getCustomerAnalysisVo() {
        return customerAnalysisVo;
    }
}
