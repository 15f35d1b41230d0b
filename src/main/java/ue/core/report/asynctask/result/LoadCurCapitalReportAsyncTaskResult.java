/*
 * Returns the CurCapitalVo rows of a capital report load as a SUCCESS result; the int constructor
 * records a different return type and stores no rows.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CurCapitalVo;

public final class LoadCurCapitalReportAsyncTaskResult extends AsyncTaskResult {

    private List<CurCapitalVo> curCapitalVos;

    public LoadCurCapitalReportAsyncTaskResult(List<CurCapitalVo> curCapitalVos) {
        super(AsyncTaskResult.SUCCESS);
        this.curCapitalVos = curCapitalVos;
    }

    public LoadCurCapitalReportAsyncTaskResult(int returnType) {
        super(returnType);
    }

    /**
     * Null for the int-built variant.
     */
    public List<CurCapitalVo> getCurCapitalVos() {
        return curCapitalVos;
    }
}
