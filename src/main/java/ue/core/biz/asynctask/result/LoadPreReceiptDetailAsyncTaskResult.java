/*
 * Holds the outcome of loading one pre-receipt's details: a status code alone, or SUCCESS with the
 * detail object.
 */
package ue.core.biz.asynctask.result;

import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadPreReceiptDetailAsyncTaskResult extends AsyncTaskResult {
    private PreReceiptVo preReceipt;

    public LoadPreReceiptDetailAsyncTaskResult(int code) {
        super(code);
    }

    public LoadPreReceiptDetailAsyncTaskResult(PreReceiptVo preReceipt) {
        super(AsyncTaskResult.SUCCESS);
        this.preReceipt = preReceipt;
    }

    /**
     * Returns null when the result was built from a code rather than a detail object.
     */
    public PreReceiptVo getPreReceipt() {
        return preReceipt;
    }

}
