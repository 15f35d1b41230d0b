/*
 * Carries receipt total order rows with a list of count objects from an asynchronous load. The
 * two-argument constructor records the success code, and the code-only constructor leaves both
 * lists null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalOrderVo;

public class LoadReceiptTotalOrderListAsyncTaskResult extends AsyncTaskResult
{
    private List<ReceiptTotalOrderVo> receiptTotalOrderVos;
    private List<CountVo> countVos;

    /**
     * Both lists are kept by reference as passed, with no null checks.
     */
    public LoadReceiptTotalOrderListAsyncTaskResult (List<ReceiptTotalOrderVo> receiptTotalOrderVos, List<CountVo> countVos)
    {
        super(AsyncTaskResult.SUCCESS);
        this.receiptTotalOrderVos = receiptTotalOrderVos;
        this.countVos = countVos;
    }

    public LoadReceiptTotalOrderListAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<ReceiptTotalOrderVo> getReceiptTotalOrderVos ()
    {
        return receiptTotalOrderVos;
    }

    public List<CountVo> getCountVos()
    {
        return countVos;
    }
}
