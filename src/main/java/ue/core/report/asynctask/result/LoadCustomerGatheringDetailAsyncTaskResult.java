/*
 * Wraps one ReceiptVo from a customer gathering detail load as a SUCCESS result, or holds only a
 * return type when built from an int.
 */
package ue.core.report.asynctask.result;

import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCustomerGatheringDetailAsyncTaskResult extends AsyncTaskResult {

    private ReceiptVo receiptVo;

    public LoadCustomerGatheringDetailAsyncTaskResult(ReceiptVo receiptVo) {
        super(AsyncTaskResult.SUCCESS);
        this.receiptVo = receiptVo;
    }

    public LoadCustomerGatheringDetailAsyncTaskResult(int returnType) {
        super(returnType);
    }

    /**
     * Returns null for the int-built variant.
     */
    public ReceiptVo getReceipt() {
        return receiptVo;
    }
}
