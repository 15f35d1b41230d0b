/*
 * Pairs overdue account report rows with one overdue count object from an asynchronous load, under
 * the success code. Built from a code alone, it carries neither.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.OverdueAccountReportCountVo;
import ue.core.report.vo.OverdueAccountReportVo;

public final class LoadOverdueAccountReportAsyncTaskResult extends AsyncTaskResult
{
    private List<OverdueAccountReportVo> overdueAccountReportVos;
    private OverdueAccountReportCountVo overdueAccountReportCountVo;

    /**
     * The second argument becomes overdueAccountReportCountVo and is stored as given, without a
     * null check.
     */
    public LoadOverdueAccountReportAsyncTaskResult(List<OverdueAccountReportVo> overdueAccountReportVos, OverdueAccountReportCountVo overdueAccountCountREportVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.overdueAccountReportVos = overdueAccountReportVos;
        this.overdueAccountReportCountVo = overdueAccountCountREportVo;
    }

    public LoadOverdueAccountReportAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<OverdueAccountReportVo> getOverdueAccountReportVos ()
    {
        return overdueAccountReportVos;
    }

    /**
     * Returns the overdue count object set by the two-argument constructor, or null for a
     * code-only result.
     */
    public OverdueAccountReportCountVo getCustomerReceivableAndDebtReportCountVo()
    {
        return overdueAccountReportCountVo;
    }
}
