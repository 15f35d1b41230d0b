/*
 * Wraps purchase rate detail rows from an asynchronous load, marked with the success code. A
 * result built from a code alone carries no rows.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.PurchaseRateDetailVo;

public final class LoadPurchaseRateDetailListAsyncTaskResult extends AsyncTaskResult
{
    private List<PurchaseRateDetailVo> purchaseRateDetailVos;

    public LoadPurchaseRateDetailListAsyncTaskResult (List<PurchaseRateDetailVo> purchaseRateDetailVos)
    {
        super(AsyncTaskResult.SUCCESS);
        this.purchaseRateDetailVos = purchaseRateDetailVos;
    }

    /**
     * getPurchaseRateDetailVos returns null on this path.
     */
    public LoadPurchaseRateDetailListAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<PurchaseRateDetailVo> getPurchaseRateDetailVos ()
    {
        return purchaseRateDetailVos;
    }
}
