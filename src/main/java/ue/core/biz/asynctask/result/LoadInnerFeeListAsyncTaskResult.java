/*
 * Carries a list of internal fee value objects. The list constructor marks success; the int
 * constructor records only a result code and leaves the list null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadInnerFeeListAsyncTaskResult extends AsyncTaskResult
{
    private List<InnerFeeVo> innerFees;

    public LoadInnerFeeListAsyncTaskResult(List<InnerFeeVo> innerFees)
    {
        super(AsyncTaskResult.SUCCESS);
        this.innerFees = innerFees;
    }

    public LoadInnerFeeListAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public List<InnerFeeVo> getInnerFees()
    {
        return innerFees;
    }
}
