/*
 * Holds the outcome of loading one purchase receipt with its line details. The success constructor
 * pairs the header with its lines, and the getters return them unchanged. Unlike most results
 * here, this class is not final.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 加载采购入库单明细异步任务结果
 */
public class LoadPurchaseDetailAsyncTaskResult extends AsyncTaskResult {

    /**
     * Builds a result from a status code only, leaving the header and the lines null.
     */
    public LoadPurchaseDetailAsyncTaskResult(int code) {
        super(code);
    }

    public LoadPurchaseDetailAsyncTaskResult(PurchaseVo purchase, List<PurchaseDtlVo> purchaseDtls) {
        super(AsyncTaskResult.SUCCESS);
        this.purchase = purchase;
        this.purchaseDtls = purchaseDtls;
    }

    // 采购入库单
    private PurchaseVo purchase;

    // 采购入库单据行明细
    private List<PurchaseDtlVo> purchaseDtls;

    public PurchaseVo getPurchase() {
        return purchase;
    }

    public List<PurchaseDtlVo> getPurchaseDtls() {
        return purchaseDtls;
    }
}
