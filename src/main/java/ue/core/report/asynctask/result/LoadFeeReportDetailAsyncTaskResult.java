/*
 * Holds fee detail rows from an asynchronous load, kept by reference under the success code. Built
 * from a code alone, it holds no list.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.FeeDetailReportVo;

public final class LoadFeeReportDetailAsyncTaskResult extends AsyncTaskResult
{
    private List<FeeDetailReportVo> feeDetailReportVos;

    public LoadFeeReportDetailAsyncTaskResult (List<FeeDetailReportVo> feeDetailReportVos)
    {
        super(AsyncTaskResult.SUCCESS);
        this.feeDetailReportVos = feeDetailReportVos;
    }

    /**
     * getFeeDetailReportVos returns null for results made here.
     */
    public LoadFeeReportDetailAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<FeeDetailReportVo> getFeeDetailReportVos ()
    {
        return feeDetailReportVos;
    }
}
