/*
 * Decodes a JSON list string into one of six typed lists picked by a type key and returns it as a
 * SUCCESS result, leaving the other five null. The int constructor carries any other outcome with
 * all six lists null. A caller requests one type and then reads the single getter that matches it,
 * since only that list is filled.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.report.vo.BrandRankVo;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.core.report.vo.CustomerAnalysisPromotionVo;
import ue.core.report.vo.FeeReportVo;
import ue.core.report.vo.SaleRankVo;
import ue.core.report.vo.SaleTotalOrderVo;

public final class LoadCustomerAnalysisReportListsAsyncTaskResult extends AsyncTaskResult {

    private List<SaleRankVo> saleRankVos;
    private List<BrandRankVo> brandRankVos;
    private List<SaleTotalOrderVo> saleTotalOrderVos;
    private List<FeeReportVo> feeReportVos;
    private List<CustomerAnalysisPromotionVo> customerAnalysisPromotionVos;
    private List<CategoryAnalyseGrowUpVo> categoryAnalyseGrowUpVos;

    /**
     * The type key is compared by calling equals on each literal, so a null or unknown key raises
     * nothing: it fills no list, yet the result is still SUCCESS.
     */
    public LoadCustomerAnalysisReportListsAsyncTaskResult(String type, String listVos) {
        super(AsyncTaskResult.SUCCESS);
        if ("goods".equals(type)) {
            this.saleRankVos = JSONUtils.parseArray(listVos, SaleRankVo.class);
        } else if ("brand".equals(type)) {
            this.brandRankVos = JSONUtils.parseArray(listVos, BrandRankVo.class);
        } else if ("receivable".equals(type)) {
            this.saleTotalOrderVos = JSONUtils.parseArray(listVos, SaleTotalOrderVo.class);
        } else if ("fee".equals(type)) {
            this.feeReportVos = JSONUtils.parseArray(listVos, FeeReportVo.class);
        } else if ("timePromotion".equals(type) || "packagePromotion".equals(type)) {
            this.customerAnalysisPromotionVos = JSONUtils.parseArray(listVos, CustomerAnalysisPromotionVo.class);
        } else if ("groupUp".equals(type)) {
            this.categoryAnalyseGrowUpVos = JSONUtils.parseArray(listVos, CategoryAnalyseGrowUpVo.class);
        }
    }

    public LoadCustomerAnalysisReportListsAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<SaleRankVo> getSaleRankVos() {
        return saleRankVos;
    }

    public List<BrandRankVo> getBrandRankVos() {
        return brandRankVos;
    }

    public List<SaleTotalOrderVo> getSaleTotalOrderVos() {
        return saleTotalOrderVos;
    }

    public List<FeeReportVo> getFeeReportVos() {
        return feeReportVos;
    }

    public List<CustomerAnalysisPromotionVo> getCustomerAnalysisPromotionVos() {
        return customerAnalysisPromotionVos;
    }

    public List<CategoryAnalyseGrowUpVo> getCategoryAnalyseGrowUpVos() {
        return categoryAnalyseGrowUpVos;
    }
}
