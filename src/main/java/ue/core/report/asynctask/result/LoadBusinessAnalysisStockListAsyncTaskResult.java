/*
 * Wraps one BusinessAnalysisStockListVo for a loaded stock list, or only an error status when the
 * load failed.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BusinessAnalysisStockListVo;

public class LoadBusinessAnalysisStockListAsyncTaskResult extends AsyncTaskResult {
    private BusinessAnalysisStockListVo businessAnalysisStockListVo;

    /**
     * No status is passed to super, so the status is whatever AsyncTaskResult's no-argument
     * constructor sets.
     */
    public LoadBusinessAnalysisStockListAsyncTaskResult(BusinessAnalysisStockListVo businessAnalysisStockListVo) { this.businessAnalysisStockListVo = businessAnalysisStockListVo;}

    public BusinessAnalysisStockListVo getBusinessAnalysisStockListVo() { return businessAnalysisStockListVo;}

    /**
     * businessAnalysisStockListVo stays null here.
     */
    public LoadBusinessAnalysisStockListAsyncTaskResult(int errorStatus) {super(errorStatus);}
}
