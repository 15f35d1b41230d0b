/*
 * Holds the outcome of a receipt task: a status code alone, or SUCCESS with a code URL string.
 */
package ue.core.biz.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class ReceiptAsyncTaskResult extends AsyncTaskResult {
    /**
     * A string kept separate from the int status code passed to the superclass.
     */
    private String codeUrl;

    public ReceiptAsyncTaskResult(int code) {
        super(code);
    }

    public ReceiptAsyncTaskResult(String codeUrl) {
        super(AsyncTaskResult.SUCCESS);
        this.codeUrl = codeUrl;
    }

    public String getCodeUrl() {
        return codeUrl;
    }

}
