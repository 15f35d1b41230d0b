/*
 * Wraps daily receipt total rows from an asynchronous load under the success code. The class is
 * not final, so it can be subclassed.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReceiptTotalDayVo;

public class LoadReceiptTotalDailyListAsyncTaskResult extends AsyncTaskResult
{
    private List<ReceiptTotalDayVo> receiptTotalDayVos;

    public LoadReceiptTotalDailyListAsyncTaskResult (List<ReceiptTotalDayVo> receiptTotalDayVos)
    {
        super(AsyncTaskResult.SUCCESS);
        this.receiptTotalDayVos = receiptTotalDayVos;
    }

    /**
     * No list is attached on this path, so getReceiptTotalDayVos returns null.
     */
    public LoadReceiptTotalDailyListAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<ReceiptTotalDayVo> getReceiptTotalDayVos ()
    {
        return receiptTotalDayVos;
    }
}
