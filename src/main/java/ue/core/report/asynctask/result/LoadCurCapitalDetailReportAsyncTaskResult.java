/*
 * Wraps one CurCapitalDetailVo as a SUCCESS AsyncTaskResult, or holds only a given return type
 * with no value when built from an int.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CurCapitalDetailVo;

public final class LoadCurCapitalDetailReportAsyncTaskResult extends AsyncTaskResult {

    private CurCapitalDetailVo curCapitalDetailVo;

    public LoadCurCapitalDetailReportAsyncTaskResult(CurCapitalDetailVo curCapitalDetailVo) {
        super(AsyncTaskResult.SUCCESS);
        this.curCapitalDetailVo = curCapitalDetailVo;
    }

    public LoadCurCapitalDetailReportAsyncTaskResult(int returnType) {
        super(returnType);
    }

    /**
     * Null unless the value constructor was used.
     */
    public CurCapitalDetailVo getCurCapitalDetailVo() {
        return curCapitalDetailVo;
    }
}
