/*
 * Carries one of four kinds of brand-analysis list, chosen by a type string, from a successful
 * load, or only an error status. The success constructor parses the JSON into the list that
 * matches the type and leaves the other three null, so a caller must read the getter that matches
 * the type it passed.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.core.report.vo.CustomerAnalysisPromotionVo;
import ue.core.report.vo.FeeReportVo;
import ue.core.report.vo.SaleReportVo;

/**
 * 加载品牌分析列表
 *
 */
public final class LoadBrandAnalysisReportListsAsyncTaskResult extends AsyncTaskResult {
    private List<SaleReportVo> saleReportVos;
    private List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos;
    private List<FeeReportVo> feeReportVos;
    private List<CustomerAnalysisPromotionVo> promotionVos;

    /**
     * The type is compared with a constant's equals, so a null type throws nothing; it simply
     * matches no branch.
     */
    public LoadBrandAnalysisReportListsAsyncTaskResult(String type, String json) {
        super(AsyncTaskResult.SUCCESS);
        // The three types "customer", "goods" and "saleman" share SaleReportVo; for example, type
        // "goods" fills only saleReportVos.
        if ("customer".equals(type) || "goods".equals(type) || "saleman".equals(type))
            saleReportVos = JSONUtils.parseArray(json, SaleReportVo.class);
        else if ("growUp".equals(type)) {
            categoryAnalyseGrowUpVos = JSONUtils.parseArray(json, CategoryAnalyseGrowUpVo.class);
        } else if ("factoryFee".equals(type)) {
            feeReportVos = JSONUtils.parseArray(json, FeeReportVo.class);
        } else if ("timePromotion".equals(type) || "packagePromotion".equals(type)) {
            promotionVos = JSONUtils.parseArray(json, CustomerAnalysisPromotionVo.class);
        }
    }

    /**
     * Every list stays null.
     */
    public LoadBrandAnalysisReportListsAsyncTaskResult(int errorStatus) {
        super(errorStatus);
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

    public List<CustomerAnalysisPromotionVo> getPromotionVos() {
        return promotionVos;
    }
}
