/*
 * Carries one internal pre-receipt value object. The first constructor sets it and marks success;
 * when only a result code is given, getInnerPreReceiptVo returns null.
 */
package ue.core.biz.asynctask.result;

import ue.core.biz.vo.InnerPreReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadInnerPreReceiptDetailAsyncTaskResult extends AsyncTaskResult
{
    private InnerPreReceiptVo innerPreReceiptVo;

    public LoadInnerPreReceiptDetailAsyncTaskResult(InnerPreReceiptVo innerPreReceiptVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.innerPreReceiptVo = innerPreReceiptVo;
    }

    public LoadInnerPreReceiptDetailAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }

    public InnerPreReceiptVo getInnerPreReceiptVo()
    {
        return innerPreReceiptVo;
    }
}
