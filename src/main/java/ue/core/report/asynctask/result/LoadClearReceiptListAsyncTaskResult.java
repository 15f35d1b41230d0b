/*
 * Returns a list of ReceiptTotalOrderVo rows from a receipt list load as a SUCCESS
 * AsyncTaskResult, or just a return type with no list when built from an int.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReceiptTotalOrderVo;

public final class LoadClearReceiptListAsyncTaskResult extends AsyncTaskResult {

    private List<ReceiptTotalOrderVo> receiptTotalOrderVos;

    public LoadClearReceiptListAsyncTaskResult(List<ReceiptTotalOrderVo> receiptTotalOrderVos) {
        super(AsyncTaskResult.SUCCESS);
        this.receiptTotalOrderVos = receiptTotalOrderVos;
    }

    public LoadClearReceiptListAsyncTaskResult(int returnType) {
        super(returnType);
    }

    /**
     * Null for the return-type-only variant.
     */
    public List<ReceiptTotalOrderVo> getReceiptTotalOrderVos() {
        return receiptTotalOrderVos;
    }
}
