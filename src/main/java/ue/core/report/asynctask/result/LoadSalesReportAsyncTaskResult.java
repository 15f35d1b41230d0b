/*
 * Wraps one SalesReportVo as a SUCCESS result, or holds only a status code when built from an int.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.SalesReportVo;

public final class LoadSalesReportAsyncTaskResult extends AsyncTaskResult {
    private SalesReportVo salesReportVo;

    public LoadSalesReportAsyncTaskResult(SalesReportVo salesReportVo) {
        super(AsyncTaskResult.SUCCESS);
        this.salesReportVo = salesReportVo;
    }

    /**
     * salesReportVo is never assigned here, so its getter returns null.
     */
    public LoadSalesReportAsyncTaskResult(int code) {
        super(code);
    }

    public SalesReportVo getSalesReportVo() {
        return salesReportVo;
    }
}
