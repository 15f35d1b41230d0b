/*
 * Wraps in/out stock detail rows from an asynchronous load under the success code. The code-only
 * constructor leaves the list null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.InOutStockDetailVo;

public final class LoadInOutStockDetailAsyncTaskResult extends AsyncTaskResult
{
    private List<InOutStockDetailVo> inOutStockDetailVos;

    /**
     * The list reference is kept as passed, with no copy or null check.
     */
    public LoadInOutStockDetailAsyncTaskResult (List<InOutStockDetailVo> inOutStockDetailVos)
    {
        super(AsyncTaskResult.SUCCESS);
        this.inOutStockDetailVos = inOutStockDetailVos;
    }

    public LoadInOutStockDetailAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<InOutStockDetailVo> getInOutStockDetailVos ()
    {
        return inOutStockDetailVos;
    }
}
