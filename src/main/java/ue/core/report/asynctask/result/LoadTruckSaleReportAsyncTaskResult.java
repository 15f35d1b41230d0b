/*
 * Wraps one TruckSaleReportVo as a SUCCESS result, or holds only a status code when built from an
 * int.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.TruckSaleReportVo;

public final class LoadTruckSaleReportAsyncTaskResult extends AsyncTaskResult {
    private TruckSaleReportVo truckSaleReportVo;

    public LoadTruckSaleReportAsyncTaskResult(TruckSaleReportVo truckSaleReportVo) {
        super(AsyncTaskResult.SUCCESS);
        this.truckSaleReportVo = truckSaleReportVo;
    }

    /**
     * truckSaleReportVo is never assigned, so getTruckSaleReportVo returns null.
     */
    public LoadTruckSaleReportAsyncTaskResult(int code) {
        super(code);
    }

    public TruckSaleReportVo getTruckSaleReportVo() {
        return truckSaleReportVo;
    }
}
