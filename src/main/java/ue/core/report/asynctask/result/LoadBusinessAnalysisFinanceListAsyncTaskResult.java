/*
 * Wraps one BusinessAnalysisFinanceListVo with SUCCESS status, or only an error status when the
 * load failed.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BusinessAnalysisFinanceListVo;

public class LoadBusinessAnalysisFinanceListAsyncTaskResult extends AsyncTaskResult {
    private BusinessAnalysisFinanceListVo businessAnalysisFinanceListVo;

    /**
     * The status is SUCCESS and the vo is stored as given, null included.
     */
    public LoadBusinessAnalysisFinanceListAsyncTaskResult(BusinessAnalysisFinanceListVo businessAnalysisFinanceListVo) { super(AsyncTaskResult.SUCCESS); this.businessAnalysisFinanceListVo = businessAnalysisFinanceListVo;}

    public BusinessAnalysisFinanceListVo getBusinessAnalysisFinanceListVo() { return businessAnalysisFinanceListVo;}

    /**
     * businessAnalysisFinanceListVo stays null when this constructor is used.
     */
    public LoadBusinessAnalysisFinanceListAsyncTaskResult(int errorStatus) {super(errorStatus);}
}
