/*
 * Returns a concurrent comparison load as a list of ConcurrentComparisonVo rows plus one
 * ConcurrentComparisonCountVo, both set by the SUCCESS constructor. Built from an int, the result
 * carries only that return type and both fields stay null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.ConcurrentComparisonCountVo;
import ue.core.report.vo.ConcurrentComparisonVo;

public final class LoadConcurrentComparisonAsyncTaskResult extends AsyncTaskResult {

    private List<ConcurrentComparisonVo> concurrentComparisonVos;
    private ConcurrentComparisonCountVo concurrentComparisonCountVo;

    /**
     * The rows and the count object are set together here and nowhere else, so both hold what was
     * passed or both are null.
     */
    public LoadConcurrentComparisonAsyncTaskResult(List<ConcurrentComparisonVo> concurrentComparisonVos, ConcurrentComparisonCountVo concurrentComparisonCountVo) {
        super(AsyncTaskResult.SUCCESS);
        this.concurrentComparisonVos = concurrentComparisonVos;
        this.concurrentComparisonCountVo = concurrentComparisonCountVo;
    }

    public LoadConcurrentComparisonAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<ConcurrentComparisonVo> getConcurrentComparisonVos() {
        return concurrentComparisonVos;
    }

    public ConcurrentComparisonCountVo getConcurrentComparisonCountVo() {
        return concurrentComparisonCountVo;
    }
}
