/*
 * Wraps a loaded list of CategoryAnalyseGrowUpVo rows in an AsyncTaskResult, either marked SUCCESS
 * with the list or carrying only a caller-supplied return type.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;

public final class LoadCategoryAnalyseGrowUpReportAsyncTaskResult extends AsyncTaskResult {

    private List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos;

    public LoadCategoryAnalyseGrowUpReportAsyncTaskResult(List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos) {
        super(AsyncTaskResult.SUCCESS);
        this.categoryAnalyseGrowUpVos = categoryAnalyseGrowUpVos;
    }

    /**
     * No list is stored here, so getCategoryAnalyseGrowUpVos returns null for this variant.
     */
    public LoadCategoryAnalyseGrowUpReportAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<CategoryAnalyseGrowUpVo> getCategoryAnalyseGrowUpVos() {
        return categoryAnalyseGrowUpVos;
    }
}
