/*
 * Wraps one BrandAnalysisVo as the result of a category analysis load, marked SUCCESS when the
 * value is given and holding only a return type otherwise.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;

public final class LoadCategoryAnalysisReportAsyncTaskResult extends AsyncTaskResult {

    private BrandAnalysisVo brandAnalysisVo;

    public LoadCategoryAnalysisReportAsyncTaskResult(BrandAnalysisVo brandAnalysisVo) {
        super(AsyncTaskResult.SUCCESS);
        this.brandAnalysisVo = brandAnalysisVo;
    }

    public LoadCategoryAnalysisReportAsyncTaskResult(int returnType) {
        super(returnType);
    }

    /**
     * Null unless the SUCCESS constructor ran.
     */
    public BrandAnalysisVo getBrandAnalysisVo() {
        return brandAnalysisVo;
    }
}
