/*
 * Holds the outcome of loading one receipt's details: a status code alone, or SUCCESS with the
 * receipt.
 */
package ue.core.biz.asynctask.result;

import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 加载收款单详情的结果
 */
public final class LoadReceiptDetailAsyncTaskResult extends AsyncTaskResult {

    /**
     * Builds a result from a status code only, so the getter returns null.
     */
    public LoadReceiptDetailAsyncTaskResult(int code) {
        super(code);
    }

    public LoadReceiptDetailAsyncTaskResult(ReceiptVo receipt) {
        super(AsyncTaskResult.SUCCESS);
        this.receipt = receipt;
    }

    /**
     * 收款单
     */
    private ReceiptVo receipt;

    /**
     * 获取收款单
     * @return 收款单
     */
    public ReceiptVo getReceipt() {
        return receipt;
    }
}
