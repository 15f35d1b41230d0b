/*
 * Holds the outcome of loading a purchase receipt list: a status code alone, or SUCCESS with the
 * list.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 加载采购入库单列表异步任务结果
 */
public class LoadPurchaseListAsyncTaskResult extends AsyncTaskResult {

    public LoadPurchaseListAsyncTaskResult(int code) {
        super(code);
    }

    public LoadPurchaseListAsyncTaskResult(List<PurchaseVo> purchases) {
        super(AsyncTaskResult.SUCCESS);
        this.purchases = purchases;
    }

    // 采购入库单列表
    private List<PurchaseVo> purchases;

    /**
     * Returns the list as passed in, or null when the result was built from a code.
     */
    public List<PurchaseVo> getPurchases() {
        return purchases;
    }
}
