/*
 * Wraps inner fee detail rows from an asynchronous load under the success code. A result built
 * from a code alone holds no rows.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.FeeDetailReportVo;

public final class LoadInnerReportDetailAsyncTaskResult extends AsyncTaskResult
{
    private List<FeeDetailReportVo> feeDetailReportVos;

    public LoadInnerReportDetailAsyncTaskResult (List<FeeDetailReportVo> feeDetailReportVos)
    {
        super(AsyncTaskResult.SUCCESS);
        this.feeDetailReportVos = feeDetailReportVos;
    }

    /**
     * getFeeDetailReportVos returns null for results made here.
     */
    public LoadInnerReportDetailAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<FeeDetailReportVo> getFeeDetailReportVos ()
    {
        return feeDetailReportVos;
    }
}
