/*
 * Wraps one ReportVo as a SUCCESS result, or holds only a status code when built from an int.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReportVo;

public final class LoadReportAsyncTaskResult extends AsyncTaskResult {
    private ReportVo reportVo;

    public LoadReportAsyncTaskResult(ReportVo reportVo) {
        super(AsyncTaskResult.SUCCESS);
        this.reportVo = reportVo;
    }

    /**
     * Leaves reportVo null, so getReportVo returns null for results built this way.
     */
    public LoadReportAsyncTaskResult(int code) {
        super(code);
    }

    public ReportVo getReportVo() {
        return reportVo;
    }
}
