/*
 * Wraps pre-receipt rows from an asynchronous load under the success code. The code-only
 * constructor leaves the list null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadPreReceiptReceiptListAsyncTaskResult extends AsyncTaskResult
{
    private List<PreReceiptVo> preReceiptVos;

    public LoadPreReceiptReceiptListAsyncTaskResult (List<PreReceiptVo> preReceiptVos)
    {
        super(AsyncTaskResult.SUCCESS);
        this.preReceiptVos = preReceiptVos;
    }

    /**
     * getPreReceiptVos returns null for a result built here.
     */
    public LoadPreReceiptReceiptListAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<PreReceiptVo> getPreReceiptVos ()
    {
        return preReceiptVos;
    }
}
