/*
 * Holds the outcome of loading a receipt list: a status code alone, or SUCCESS with the list.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 加载收款单列表的结果
 */
public final class LoadReceiptListAsyncTaskResult extends AsyncTaskResult {

    public LoadReceiptListAsyncTaskResult(int code) {
        super(code);
    }

    public LoadReceiptListAsyncTaskResult(List<ReceiptVo> receipts) {
        super(AsyncTaskResult.SUCCESS);
        this.receipts = receipts;
    }

    private List<ReceiptVo> receipts;

    /**
     * Returns the list as given, or null for a result built from a code.
     */
    public List<ReceiptVo> getReceipts() {
        return receipts;
    }
}
