/*
 * Carries a list of CategoryAnalyseUnsalableVo rows from a report load, tagged SUCCESS when the
 * list is supplied, or tagged with any given return type and no list.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseUnsalableVo;

public final class LoadCategoryAnalyseUnsalableReportAsyncTaskResult extends AsyncTaskResult {

    private List<CategoryAnalyseUnsalableVo> categoryAnalyseUnsalableVos;

    public LoadCategoryAnalyseUnsalableReportAsyncTaskResult(List<CategoryAnalyseUnsalableVo> categoryAnalyseUnsalableVos) {
        super(AsyncTaskResult.SUCCESS);
        // The list reference is stored as passed, with no copy, so later changes the caller makes
        // to that list show through the getter.
        this.categoryAnalyseUnsalableVos = categoryAnalyseUnsalableVos;
    }

    public LoadCategoryAnalyseUnsalableReportAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<CategoryAnalyseUnsalableVo> getCategoryAnalyseUnsalableVos() {
        return categoryAnalyseUnsalableVos;
    }
}
