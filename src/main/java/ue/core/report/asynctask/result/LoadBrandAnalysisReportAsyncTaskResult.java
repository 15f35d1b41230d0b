/*
 * Wraps one BrandAnalysisVo with SUCCESS status, or only an error status when the load failed.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;

/**
 * 品牌分析
 *
 */
public final class LoadBrandAnalysisReportAsyncTaskResult extends AsyncTaskResult {
    private BrandAnalysisVo brandAnalysisVo;

    public LoadBrandAnalysisReportAsyncTaskResult(BrandAnalysisVo brandAnalysisVo) {
        // The status is SUCCESS even if the vo is null.
        super(AsyncTaskResult.SUCCESS);
        this.brandAnalysisVo = brandAnalysisVo;
    }

    public LoadBrandAnalysisReportAsyncTaskResult(int errorStatus) {
        // brandAnalysisVo stays null after an error.
        super(errorStatus);
    }

    public BrandAnalysisVo getBrandAnalysisVo() {
        return brandAnalysisVo;
    }
}
