/*
 * Carries one internal fee value object. It is set with success by the first constructor and left
 * null when only a result code is given.
 */
package ue.core.biz.asynctask.result;

import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadInnerFeeDetailAsyncTaskResult extends AsyncTaskResult
{
    private InnerFeeVo innerFee;

    public LoadInnerFeeDetailAsyncTaskResult(InnerFeeVo innerFee)
    {
        super(AsyncTaskResult.SUCCESS);
        this.innerFee = innerFee;
    }
    public LoadInnerFeeDetailAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }
    public InnerFeeVo getInnerFee()
    {
        return innerFee;
    }
}
