/*
 * Wraps a single CategoryAnalyseProfitVo in an AsyncTaskResult: the object constructor marks it
 * SUCCESS, while the int constructor records another return type and stores no value.
 */
package ue.core.report.asynctask.result;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseProfitVo;

public final class LoadCategoryAnalyseProfitReportAsyncTaskResult extends AsyncTaskResult {

    private CategoryAnalyseProfitVo categoryAnalyseProfitVo;

    public LoadCategoryAnalyseProfitReportAsyncTaskResult(CategoryAnalyseProfitVo categoryAnalyseProfitVo) {
        super(AsyncTaskResult.SUCCESS);
        this.categoryAnalyseProfitVo = categoryAnalyseProfitVo;
    }

    public LoadCategoryAnalyseProfitReportAsyncTaskResult(int returnType) {
        super(returnType);
    }

    /**
     * Returns null when the result was built from a return type alone.
     */
    public CategoryAnalyseProfitVo getCategoryAnalyseProfitVo() {
        return categoryAnalyseProfitVo;
    }
}
