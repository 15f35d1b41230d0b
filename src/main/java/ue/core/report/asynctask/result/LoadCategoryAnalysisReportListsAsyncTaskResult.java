/*
 * Turns a JSON string into one typed list chosen by a type key and returns it inside a SUCCESS
 * result, leaving the other two lists null. The int constructor carries a non-data outcome with
 * all lists null. A caller reads whichever getter matches the type it requested.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.core.report.vo.CategoryAnalyseUnsalableVo;
import ue.core.report.vo.SaleReportVo;

public final class LoadCategoryAnalysisReportListsAsyncTaskResult extends AsyncTaskResult {

    private List<SaleReportVo> saleReportVos;
    private List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos;
    private List<CategoryAnalyseUnsalableVo> categoryAnalyseUnsalableVos;

    /**
     * Any type other than the listed keys, including null, matches no branch, because each test
     * calls equals on the literal; the result is still SUCCESS but every getter returns null.
     */
    public LoadCategoryAnalysisReportListsAsyncTaskResult(String type, String listVos) {
        super(AsyncTaskResult.SUCCESS);
        // Both the "customer" and "saleman" keys fill the SaleReportVo list, so callers tell them
        // apart only by the type they asked for.
        if ("customer".equals(type) || "saleman".equals(type)) {
            this.saleReportVos = JSONUtils.parseArray(listVos, SaleReportVo.class);
        } else if ("growUp".equals(type)) {
            this.categoryAnalyseGrowUpVos = JSONUtils.parseArray(listVos, CategoryAnalyseGrowUpVo.class);
        } else if ("unsalable".equals(type)) {
            this.categoryAnalyseUnsalableVos = JSONUtils.parseArray(listVos, CategoryAnalyseUnsalableVo.class);
        }
    }

    public LoadCategoryAnalysisReportListsAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<SaleReportVo> getSaleReportVos() {
        return saleReportVos;
    }

    public List<CategoryAnalyseGrowUpVo> getCategoryAnalyseGrowUpVos() {
        return categoryAnalyseGrowUpVos;
    }

    public List<CategoryAnalyseUnsalableVo> getCategoryAnalyseUnsalableVos() {
        return categoryAnalyseUnsalableVos;
    }
}
