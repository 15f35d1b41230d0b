/*
 * Wraps one BusinessAnalysisSaleDetailVo for a loaded sale detail, or only an error status when
 * the load failed.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BusinessAnalysisSaleDetailVo;

public class LoadBusinessAnalysisSaleDetailAsyncTaskResult extends AsyncTaskResult {
    private BusinessAnalysisSaleDetailVo businessAnalysisSaleDetailVo;
    public LoadBusinessAnalysisSaleDetailAsyncTaskResult(BusinessAnalysisSaleDetailVo businessAnalysisSaleDetailVo) {
        // No status is passed on, so the status is whatever AsyncTaskResult's no-argument
        // constructor sets.
        this.businessAnalysisSaleDetailVo = businessAnalysisSaleDetailVo;
    }

    public BusinessAnalysisSaleDetailVo getBusinessAnalysisSaleDetailVo() { return businessAnalysisSaleDetailVo;}

    /**
     * The vo stays null when this constructor is used.
     */
    public LoadBusinessAnalysisSaleDetailAsyncTaskResult(int errorStatus) {super(errorStatus);}
}
