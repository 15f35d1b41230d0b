/*
 * Wraps daily receivable total rows from an asynchronous load under the success code. The
 * code-only constructor leaves the list null, and the class is not final.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReceivableTotalDayVo;

public class LoadReceivableTotalDailyListAsyncTaskResult extends AsyncTaskResult
{
    private List<ReceivableTotalDayVo> receivableTotalDayVos;

    public LoadReceivableTotalDailyListAsyncTaskResult (List<ReceivableTotalDayVo> receivableTotalDayVos)
    {
        super(AsyncTaskResult.SUCCESS);
        this.receivableTotalDayVos = receivableTotalDayVos;
    }

    /**
     * getReceivableTotalDayVos returns null for results made here.
     */
    public LoadReceivableTotalDailyListAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<ReceivableTotalDayVo> getReceivableTotalDayVos ()
    {
        return receivableTotalDayVos;
    }
}
