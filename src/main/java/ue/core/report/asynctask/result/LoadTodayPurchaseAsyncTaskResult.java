/*
 * Carries a list of PurchaseOrdersVo plus one more PurchaseOrdersVo of the same type, held apart
 * from the list, in a SUCCESS result. The class is not final.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.PurchaseOrdersVo;

public class LoadTodayPurchaseAsyncTaskResult extends AsyncTaskResult{
    private List<PurchaseOrdersVo> purchaseOrdersVoList;
    private PurchaseOrdersVo      purchaseOrdersVo;

    public LoadTodayPurchaseAsyncTaskResult(List<PurchaseOrdersVo> purchaseOrdersVoList,PurchaseOrdersVo purchaseOrdersVo) {
        super(AsyncTaskResult.SUCCESS);
        this.purchaseOrdersVoList = purchaseOrdersVoList;
        this.purchaseOrdersVo = purchaseOrdersVo;
    }
    /**
     * Both fields stay null, so both getters return null.
     */
    public LoadTodayPurchaseAsyncTaskResult(int code) {
        super(code);
    }
    public List<PurchaseOrdersVo> getPurchaseOrdersVoList(){return this.purchaseOrdersVoList;}
    public PurchaseOrdersVo getPurchaseOrdersVo(){return this.purchaseOrdersVo;}
}
