/*
 * Carries one delivery report object back from an asynchronous load and tags it with the success
 * code. The code-only constructor leaves the report null.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.DeliveryReportVo;

public final class LoadDeliveryReportAsyncTaskResult extends AsyncTaskResult
{
    private DeliveryReportVo deliveryReportVo;

    public LoadDeliveryReportAsyncTaskResult (DeliveryReportVo deliveryReportVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.deliveryReportVo = deliveryReportVo;
    }

    /**
     * Built from a status code alone, so getDeliveryReportVo returns null for this instance.
     */
    public LoadDeliveryReportAsyncTaskResult (int code)
    {
        super(code);
    }

    public DeliveryReportVo getDeliveryReportVo ()
    {
        return deliveryReportVo;
    }
}
