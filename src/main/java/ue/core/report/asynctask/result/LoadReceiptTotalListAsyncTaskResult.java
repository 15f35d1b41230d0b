/*
 * Pairs receipt total rows with one count object under the success code, and the code-only
 * constructor leaves both null. The class is not final.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalVo;

public class LoadReceiptTotalListAsyncTaskResult extends AsyncTaskResult
{
    private List<ReceiptTotalVo> receiptTotalVos;
    private CountVo countVo;

    public LoadReceiptTotalListAsyncTaskResult (List<ReceiptTotalVo> receiptTotalVos, CountVo countVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.receiptTotalVos = receiptTotalVos;
        this.countVo = countVo;
    }

    /**
     * Both getters return null after this constructor.
     */
    public LoadReceiptTotalListAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<ReceiptTotalVo> getReceiptTotalVos ()
    {
        return receiptTotalVos;
    }

    public CountVo getCountVo()
    {
        return countVo;
    }
}
