/*
 * Holds a list of TargetCompletionVo rows together with one TargetCompletionCountVo, both set by
 * the success constructor and returned by reference. Built from an int, the result carries only
 * the code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.TargetCompletionCountVo;
import ue.core.report.vo.TargetCompletionVo;

public final class LoadTargetCompletionAsyncTaskResult extends AsyncTaskResult {
    private List<TargetCompletionVo> targetCompletionVos;
    private TargetCompletionCountVo targetCompletionCountVo;

    public LoadTargetCompletionAsyncTaskResult(List<TargetCompletionVo> targetCompletionVos, TargetCompletionCountVo targetCompletionCountVo) {
        super(AsyncTaskResult.SUCCESS);
        this.targetCompletionVos = targetCompletionVos;
        this.targetCompletionCountVo = targetCompletionCountVo;
    }

    /**
     * Neither field is assigned, so getTargetCompletionVos and getTargetCompletionCountVo both
     * return null.
     */
    public LoadTargetCompletionAsyncTaskResult(int code) {
        super(code);
    }

    public List<TargetCompletionVo> getTargetCompletionVos() {
        return targetCompletionVos;
    }

    public TargetCompletionCountVo getTargetCompletionCountVo() {
        return targetCompletionCountVo;
    }
}
