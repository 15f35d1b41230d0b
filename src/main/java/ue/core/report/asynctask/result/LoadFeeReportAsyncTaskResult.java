/*
 * Returns fee report rows together with a single count object. The two-argument constructor always
 * records the success code, and the code-only constructor leaves both fields null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;

public final class LoadFeeReportAsyncTaskResult extends AsyncTaskResult
{
    private List<FeeReportVo> feeReportVos;
    private CountVo countVo;

    public LoadFeeReportAsyncTaskResult (List<FeeReportVo> feeReportVos, CountVo countVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.feeReportVos = feeReportVos;
        this.countVo = countVo;
    }

    /**
     * Callers reading getFeeReportVos or getCountVo after this constructor get null.
     */
    public LoadFeeReportAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<FeeReportVo> getFeeReportVos ()
    {
        return feeReportVos;
    }

    public CountVo getCountVo()
    {
        return countVo;
    }
}
