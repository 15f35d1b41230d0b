/*
 * Carries a single brand analysis object from an asynchronous load, with the success code. The
 * code-only constructor leaves it null.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;

public final class LoadGoodsAnalysisReportAsyncTaskResult extends AsyncTaskResult
{
    private BrandAnalysisVo brandAnalysisVo;

    public LoadGoodsAnalysisReportAsyncTaskResult (BrandAnalysisVo brandAnalysisVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.brandAnalysisVo = brandAnalysisVo;
    }

    /**
     * No analysis object is attached on this path.
     */
    public LoadGoodsAnalysisReportAsyncTaskResult (int code)
    {
        super(code);
    }

    public BrandAnalysisVo getBrandAnalysisVo ()
    {
        return brandAnalysisVo;
    }
}
