/*
 * Wraps one BusinessAnalysisVo with SUCCESS status, or only an error status when the load failed.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BusinessAnalysisVo;

public class LoadBusinessAnalysisAsyncTaskResult extends AsyncTaskResult {
    private BusinessAnalysisVo businessAnalysisVo;
    public LoadBusinessAnalysisAsyncTaskResult(BusinessAnalysisVo businessAnalysisVo) {
        // The vo is stored as given, so a null still reports SUCCESS.
        super(AsyncTaskResult.SUCCESS);
        this.businessAnalysisVo = businessAnalysisVo;
    }

    public BusinessAnalysisVo getBusinessAnalysisVo() {
        return businessAnalysisVo;
    }

    /**
     * The vo stays null after an error.
     */
    public LoadBusinessAnalysisAsyncTaskResult(int errorStatus){ super(errorStatus);}
}
