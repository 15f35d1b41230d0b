/*
 * Carries one manage report object from an asynchronous load with the success code. The code-only
 * constructor leaves it null.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ManageReportVo;

public final class LoadManageReportAsyncTaskResult extends AsyncTaskResult
{
    private ManageReportVo manageReportVo;

    public LoadManageReportAsyncTaskResult (ManageReportVo manageReportVo)
    {
        super(AsyncTaskResult.SUCCESS);
        this.manageReportVo = manageReportVo;
    }

    /**
     * No report is attached on this path, so the getter returns null.
     */
    public LoadManageReportAsyncTaskResult (int code)
    {
        super(code);
    }

    public ManageReportVo getManageReportVo ()
    {
        return manageReportVo;
    }
}
