/*
 * Pairs purchase rate rows with one count object under the success code. The code-only constructor
 * leaves both null, so either getter returns null after it.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.PurchaseRateVo;

public final class LoadPurchaseRateListAsyncTaskResult extends AsyncTaskResult
{
    private List<PurchaseRateVo> purchaseRateVos;
    private CountVo countVo;

    /**
     * The list and count are stored as given, without null checks.
     */
    public LoadPurchaseRateListAsyncTaskResult (List<PurchaseRateVo> purchaseRateVos, CountVo countVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.purchaseRateVos = purchaseRateVos;
        this.countVo = countVo;
    }

    public LoadPurchaseRateListAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<PurchaseRateVo> getPurchaseRateVos ()
    {
        return purchaseRateVos;
    }

    public CountVo getCountVo()
    {
        return countVo;
    }
}
