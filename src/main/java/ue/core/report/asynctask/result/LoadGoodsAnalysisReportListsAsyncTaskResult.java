/*
 * Parses a JSON array into one of four typed lists, chosen by a category string, and records
 * success. The other three lists stay null.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.biz.vo.HistoryPriceVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.core.report.vo.CustomerAnalysisPromotionVo;
import ue.core.report.vo.SaleReportVo;

public final class LoadGoodsAnalysisReportListsAsyncTaskResult extends AsyncTaskResult
{
    /**
     * Filled only for the "customer" and "saleman" categories.
     */
    private List<SaleReportVo> saleReportVos;
    private List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos;
    private List<HistoryPriceVo> historyPriceVos;
    private List<CustomerAnalysisPromotionVo> promotionVos;

    /**
     * Category matching is exact and case-sensitive. An unmatched or null category parses nothing
     * but still records success, so all four getters return null. For example, category "hisPrice"
     * fills only historyPriceVos through JSONUtils.parseArray.
     */
    public LoadGoodsAnalysisReportListsAsyncTaskResult (String category, String jsonDatas)
    {
        super(AsyncTaskResult.SUCCESS);
        // Calling equals on the literal keeps a null category from throwing, so null simply falls
        // through every branch.
        if ("customer".equals(category) || "saleman".equals(category)) {
            saleReportVos = JSONUtils.parseArray(jsonDatas, SaleReportVo.class);
        } else if ("growUp".equals(category)) {
            categoryAnalyseGrowUpVos = JSONUtils.parseArray(jsonDatas, CategoryAnalyseGrowUpVo.class);
        } else if ("hisPrice".equals(category)) {
            historyPriceVos = JSONUtils.parseArray(jsonDatas, HistoryPriceVo.class);
        } else if ("timePromotion".equals(category) || "packagePromotion".equals(category)) {
            promotionVos = JSONUtils.parseArray(jsonDatas, CustomerAnalysisPromotionVo.class);
        }
    }

    /**
     * Built from a code alone, no JSON is parsed and every list is null.
     */
    public LoadGoodsAnalysisReportListsAsyncTaskResult (int code)
    {
        super(code);
    }

    public List<SaleReportVo> getSaleReportVos() {
        return saleReportVos;
    }

    public List<CategoryAnalyseGrowUpVo> getCategoryAnalyseGrowUpVos() {
        return categoryAnalyseGrowUpVos;
    }

    public List<HistoryPriceVo> getHistoryPriceVos() {
        return historyPriceVos;
    }

    public List<CustomerAnalysisPromotionVo> getPromotionVos() {
        return promotionVos;
    }
}
