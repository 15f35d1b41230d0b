/*
 * Holds the outcome of checking whether any orders have not been pushed, kept as a Boolean flag
 * set only on success.
 */
package ue.core.biz.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadisExistNotPushedOrderAsyncTaskResult extends AsyncTaskResult {
    private Boolean existNotPushedOrder;

    public LoadisExistNotPushedOrderAsyncTaskResult(int code) {
        super(code);
    }

    public LoadisExistNotPushedOrderAsyncTaskResult(Boolean existNotPushedOrder) {
        super(AsyncTaskResult.SUCCESS);
        this.existNotPushedOrder = existNotPushedOrder;
    }

    /**
     * Because the flag is a Boolean object, a code-built result returns null, which is distinct
     * from false.
     */
    public Boolean getisExistNotPushedOrder() {
        return existNotPushedOrder;
    }
}
