/*
 * Pairs a list of fee report rows with one count object from an asynchronous load. The
 * two-argument constructor sets both under the success code, and the code-only constructor leaves
 * both null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.FeeReportVo;

public final class LoadFactoryFeeReportAsyncTaskResult extends AsyncTaskResult
{
    private List<FeeReportVo> feeReportVos;
    private CountVo countVo;

    public LoadFactoryFeeReportAsyncTaskResult (List<FeeReportVo> feeReportVos, CountVo countVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.feeReportVos = feeReportVos;
        this.countVo = countVo;
    }

    /**
     * Neither the list nor the count is set here, so both getters return null.
     */
    public LoadFactoryFeeReportAsyncTaskResult (int code)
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
