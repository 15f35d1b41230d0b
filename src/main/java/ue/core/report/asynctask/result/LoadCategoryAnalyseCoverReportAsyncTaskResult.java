/*
 * Holds the result of a report load: a list of CategoryAnalyseCoverVo rows plus one CountVo, set
 * together by the SUCCESS constructor, or neither when built from a bare return type.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseCoverVo;
import ue.core.report.vo.CountVo;

public final class LoadCategoryAnalyseCoverReportAsyncTaskResult extends AsyncTaskResult {

    private List<CategoryAnalyseCoverVo> categoryAnalyseCoverVos;
    private CountVo countVo;

    public LoadCategoryAnalyseCoverReportAsyncTaskResult(List<CategoryAnalyseCoverVo> categoryAnalyseCoverVos, CountVo countVo) {
        super(AsyncTaskResult.SUCCESS);
        this.categoryAnalyseCoverVos = categoryAnalyseCoverVos;
        this.countVo = countVo;
    }

    /**
     * Used for other outcomes; both fields stay null, so callers should check the return type
     * before reading either getter.
     */
    public LoadCategoryAnalyseCoverReportAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<CategoryAnalyseCoverVo> getCategoryAnalyseCoverVos() {
        return categoryAnalyseCoverVos;
    }

    public CountVo getCountVo() {
        return countVo;
    }
}
