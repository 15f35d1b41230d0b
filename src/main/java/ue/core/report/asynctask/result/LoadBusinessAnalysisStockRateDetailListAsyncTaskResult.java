/*
 * Wraps one BusinessAnalysisStockRateDetailListVo for loaded stock-rate detail, or only an error
 * status when the load failed.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BusinessAnalysisStockRateDetailListVo;

public class LoadBusinessAnalysisStockRateDetailListAsyncTaskResult extends AsyncTaskResult {
    private BusinessAnalysisStockRateDetailListVo businessAnalysisStockRateDetailListVo;

    public LoadBusinessAnalysisStockRateDetailListAsyncTaskResult(BusinessAnalysisStockRateDetailListVo businessAnalysisStockRateDetailListVo) {
        // No status is given, so the status comes from AsyncTaskResult's no-argument constructor
        // rather than from an explicit SUCCESS.
        this.businessAnalysisStockRateDetailListVo = businessAnalysisStockRateDetailListVo;
    }

    public BusinessAnalysisStockRateDetailListVo getBusinessAnalysisStockRateDetailListVo() { return businessAnalysisStockRateDetailListVo;}


    /**
     * The vo stays null when this constructor is used.
     */
    public LoadBusinessAnalysisStockRateDetailListAsyncTaskResult(int errorStatus) {super(errorStatus);}
}
