/*
 * Carries receipt report rows with a receipt count object from an asynchronous load. The
 * two-argument constructor stores both under the success code, and the code-only constructor sets
 * neither.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ReceiptReportCountVo;
import ue.core.report.vo.ReceiptReportVo;

public final class LoadReceiptReportAsyncTaskResult extends AsyncTaskResult
{
    private List<ReceiptReportVo> receiptReportVos;
    private ReceiptReportCountVo receiptReportCountVo;

    public LoadReceiptReportAsyncTaskResult (List<ReceiptReportVo> receiptReportVos, ReceiptReportCountVo receiptReportCountVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.receiptReportVos = receiptReportVos;
        this.receiptReportCountVo = receiptReportCountVo;
    }

    /**
     * Both getters return null for a result made here.
     */
    public LoadReceiptReportAsyncTaskResult (int code)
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
