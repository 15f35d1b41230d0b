/*
 * Carries one fee value object, set with success by the first constructor and left null when only
 * a result code is given.
 */
package ue.core.biz.asynctask.result;

import ue.core.biz.vo.FeeVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadFeeDetailAsyncTaskResult extends AsyncTaskResult {
    private FeeVo fee;

    public LoadFeeDetailAsyncTaskResult(FeeVo fee) {
        super(AsyncTaskResult.SUCCESS);
        this.fee = fee;
    }

    public LoadFeeDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public FeeVo getFee() {
        return fee;
    }
}
