/*
 * Wraps a list of PurchaseOrdersVo as a SUCCESS result, or holds only a status code when built
 * from an int. The class is not final.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.PurchaseOrdersVo;

public class LoadTodayPurchaseListAsyncTaskResult extends AsyncTaskResult{
    private List<PurchaseOrdersVo> purchaseOrdersVoList;
    public LoadTodayPurchaseListAsyncTaskResult(List<PurchaseOrdersVo>purchaseOrdersVoList) {
        super(AsyncTaskResult.SUCCESS);
        this.purchaseOrdersVoList=purchaseOrdersVoList;
    }
    /**
     * The list stays null here.
     */
    public LoadTodayPurchaseListAsyncTaskResult(int code) {
        super(code);
    }
    public List<PurchaseOrdersVo> getPurchaseOrdersVoList(){return this.purchaseOrdersVoList;}

}
