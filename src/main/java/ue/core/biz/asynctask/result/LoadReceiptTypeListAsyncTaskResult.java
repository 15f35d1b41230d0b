/*
 * Holds the outcome of loading the available receipt types as plain strings, set only on success.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadReceiptTypeListAsyncTaskResult extends AsyncTaskResult {

    private List<String> receiptTypes;

    public LoadReceiptTypeListAsyncTaskResult(int code) {
        super(code);
    }

    public LoadReceiptTypeListAsyncTaskResult(List<String> receiptTypes) {
        super(AsyncTaskResult.SUCCESS);
        this.receiptTypes = receiptTypes;
    }

    /**
     * Returns the list as given, or null when the result was built from a code.
     */
    public List<String> getReceiptTypes() {
        return receiptTypes;
    }
}
