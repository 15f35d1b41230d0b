/*
 * Carries one ReturnReason from a detail load, reported as SUCCESS when built from the entity; the
 * int constructor forwards any code and getReturnReason then returns null.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.ReturnReason;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load returnReason detail asynctask.
 */
public class LoadReturnReasonDetailAsyncTaskResult extends AsyncTaskResult {

    private ReturnReason returnReason;

    public ReturnReason getReturnReason() {
        return returnReason;
    }

    public LoadReturnReasonDetailAsyncTaskResult(ReturnReason returnReason) {
        super(AsyncTaskResult.SUCCESS);
        this.returnReason = returnReason;
    }

    public LoadReturnReasonDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

}
