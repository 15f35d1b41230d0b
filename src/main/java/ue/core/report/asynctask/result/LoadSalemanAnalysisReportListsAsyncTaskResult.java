/*
 * Parses a JSON text into one of three typed lists, chosen by a type key. "customer" or "goods"
 * fill saleReportVos, "growUp" fills categoryAnalyseGrowUpVos, and "innerFee" fills feeReportVos,
 * so at most one getter returns a list.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.core.report.vo.FeeReportVo;
import ue.core.report.vo.SaleReportVo;

public final class LoadSalemanAnalysisReportListsAsyncTaskResult extends AsyncTaskResult {
    private List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos;
    private List<FeeReportVo> feeReportVos;
    private List<SaleReportVo> saleReportVos;

    public LoadSalemanAnalysisReportListsAsyncTaskResult(String type, String json) {
        super(AsyncTaskResult.SUCCESS);
        // equals is called on the literals, so a null type does not throw. A null type, or any
        // unmatched key such as "staff", falls through every branch. That leaves all three lists
        // null while the result is still marked SUCCESS.
        if ("customer".equals(type) || "goods".equals(type)) {
            saleReportVos = JSONUtils.parseArray(json, SaleReportVo.class);
        } else if ("growUp".equals(type)) {
            categoryAnalyseGrowUpVos = JSONUtils.parseArray(json, CategoryAnalyseGrowUpVo.class);
        } else if ("innerFee".equals(type)) {
            feeReportVos = JSONUtils.parseArray(json, FeeReportVo.class);
        }
    }

    /**
     * No JSON is read and all three lists stay null.
     */
    public LoadSalemanAnalysisReportListsAsyncTaskResult(int code) {
        super(code);
    }

    public List<SaleReportVo> getSaleReportVos() {
        return saleReportVos;
    }

    public List<CategoryAnalyseGrowUpVo> getCategoryAnalyseGrowUpVos() {
        return categoryAnalyseGrowUpVos;
    }

    public List<FeeReportVo> getFeeReportVos() {
        return feeReportVos;
    }
}
