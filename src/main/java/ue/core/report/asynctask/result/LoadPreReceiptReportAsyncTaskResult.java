/*
 * Carries receipt report rows and a receipt count object from an asynchronous load. The
 * two-argument constructor stores both under the success code, and the code-only constructor
 * leaves them null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReceiptReportCountVo;
import ue.core.report.vo.ReceiptReportVo;

public final class LoadPreReceiptReportAsyncTaskResult extends AsyncTaskResult
{
    private List<ReceiptReportVo> receiptReportVos;
    private ReceiptReportCountVo receiptReportCountVo;

    /**
     * Both references are kept as passed, with no copying or null checks.
     */
    public LoadPreReceiptReportAsyncTaskResult (List<ReceiptReportVo> receiptReportVos, ReceiptReportCountVo receiptReportCountVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.receiptReportVos = receiptReportVos;
        this.receiptReportCountVo = receiptReportCountVo;
    }

    public LoadPreReceiptReportAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<ReceiptReportVo> getReceiptReportVos ()
    {
        return receiptReportVos;
    }

    public ReceiptReportCountVo getReceiptReportCountVo ()
    {
        return receiptReportCountVo;
    }
}
