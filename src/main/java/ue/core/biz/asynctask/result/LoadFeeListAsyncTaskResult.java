/*
 * Carries a list of fees plus a separate count summary. The success constructor stores both as
 * passed; the code-only constructor leaves both null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.FeeCountVo;
import ue.core.biz.vo.FeeVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadFeeListAsyncTaskResult extends AsyncTaskResult {
    private List<FeeVo> fees;
    /**
     * Supplied by the caller alongside the list and not computed from it here, so the two agree
     * only if the caller built them together.
     */
    private FeeCountVo countVo;

    public LoadFeeListAsyncTaskResult(List<FeeVo> fees, FeeCountVo countVo) {
        super(AsyncTaskResult.SUCCESS);
        this.fees = fees;
        this.countVo = countVo;
    }

    public LoadFeeListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<FeeVo> getFees() {
        return fees;
    }

    public FeeCountVo getCountVo() {
        return countVo;
    }
}
