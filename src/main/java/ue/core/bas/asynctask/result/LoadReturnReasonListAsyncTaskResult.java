/*
 * Holds return reasons as plain strings, not entities; the list constructor sets SUCCESS and the
 * int constructor passes a code through with returnReasons left null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load return reasons list asynctask.
 */
public final class LoadReturnReasonListAsyncTaskResult extends AsyncTaskResult {

    private List<String> returnReasons;

    public LoadReturnReasonListAsyncTaskResult(List<String> returnReasons) {
        super(AsyncTaskResult.SUCCESS);
        this.returnReasons = returnReasons;
    }

    public LoadReturnReasonListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<String> getReturnReasons() {
        return returnReasons;
    }
}
