/*
 * Holds a list of ReturnReportVo rows together with one ReturnReportCountVo, both set by the
 * success constructor and returned by reference from the getters. Built from an int, it carries
 * only that code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReturnReportCountVo;
import ue.core.report.vo.ReturnReportVo;

public final class LoadReturnReportAsyncTaskResult extends AsyncTaskResult {
    private List<ReturnReportVo> returnReportVos;
    private ReturnReportCountVo returnReportCountVo;

    public LoadReturnReportAsyncTaskResult(List<ReturnReportVo> returnReportVos, ReturnReportCountVo returnReportCountVo) {
        super(AsyncTaskResult.SUCCESS);
        this.returnReportVos = returnReportVos;
        this.returnReportCountVo = returnReportCountVo;
    }

    /**
     * Passes the code through and leaves both fields null.
     */
    public LoadReturnReportAsyncTaskResult(int code) {
        super(code);
    }

    public List<ReturnReportVo> getReturnReportVos() {
        return this.returnReportVos;
    }

    public ReturnReportCountVo getReturnReportCountVo() {
        return this.returnReportCountVo;
    }

}
