/*
 * Carries a list of internal pre-receipt value objects. The list constructor marks success and
 * keeps the list as passed; the int constructor records only a result code and leaves the list
 * null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.InnerPreReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadInnerPreReceiptListAsyncTaskResult extends AsyncTaskResult
{
    private List<InnerPreReceiptVo> innerPreReceiptVos;

    public LoadInnerPreReceiptListAsyncTaskResult(List<InnerPreReceiptVo> innerPreReceiptVos)
    {
        super(AsyncTaskResult.SUCCESS);
        this.innerPreReceiptVos = innerPreReceiptVos;
    }

    public LoadInnerPreReceiptListAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public List<InnerPreReceiptVo> getInnerPreReceiptVos() {
        return innerPreReceiptVos;
    }
}
