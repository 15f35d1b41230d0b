/*
 * Collects the summary of a business analysis for one period. It holds sales and over-target rates
 * against two comparisons, receivable, profit and profit rate, and new and lost customer counts
 * with their rates for each comparison. Two lists of this same type hold trend points, so one
 * object can carry the summary plus its M and L trend series, with each point reusing the same
 * fields. The class performs no calculation: values come in through setters and go out unchanged,
 * and unset fields are null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * The hb-prefixed and tb-prefixed fields mirror each other one for one, six on each side: sale
 * order, its rate, growth count, its rate, down count and its rate. A change to one side's shape
 * usually means the matching accessor on the other side needs the same change.
 */
public class BusinessAnalysisVo implements Serializable {
    /**
     * 周期
     */
    private String period;
     /**
     * 超额完成（环比）
     */
    private BigDecimal hbMonthSaleOrderRate;
     /**
     * 超额完成（同期）
     */
    private BigDecimal tbMonthSaleOrderRate;
     /**
     * 回款
     */
    private BigDecimal monthReceivableMoney;
     /**
     * 毛利 (利润)
     */
    private BigDecimal monthProfitMoney;
     /**
      * 毛利率(利润率)
      */
    private BigDecimal monthProfitRate;
    /**
     * 应收金额（M实收）
     */
    private BigDecimal receivableMoney;
     /**
     * M销售
     */
    private BigDecimal hbMonthSaleOrder;
     /**
     * 环比新增客户
     */
    private BigDecimal hbGrowthCustomerCount;
     /**
     * 环比新增率
     */
    private BigDecimal hbGrowthCustomerCountRate;
     /**
     * 环比客户流失数
     */
    private BigDecimal hbDownCustomerCount;
     /**
     * 环比客户流失率
     */
    private BigDecimal hbDownCustomerCountRate;
     /**
     * L销售
     */
    private BigDecimal tbMonthSaleOrder;
    /**
     * 同比新增客户
     */
    private BigDecimal tbGrowthCustomerCount;
     /**
     * 同比新增率
     */
    private BigDecimal tbGrowthCustomerCountRate;
     /**
     * 同比客户流失数
     */
    private BigDecimal tbDownCustomerCount;
     /**
     * 同比客户流失率
     */
    private BigDecimal tbDownCustomerCountRate;
    /**
     * M销售趋势列表
     */
    private List<BusinessAnalysisVo> monthSalesTrendList;
     /**
     * L销售趋势列表
     */
    private List<BusinessAnalysisVo> lmonthSalesTrendList;

    /**
     * monthReceivableMoney and receivableMoney are separate fields with separate accessors.
     * Nothing links them, so each one shown must be set on its own.
     */
    public BigDecimal getMonthReceivableMoney() {
        return monthReceivableMoney;
    }

    public void setMonthReceivableMoney(BigDecimal monthReceivableMoney) {
        this.monthReceivableMoney = monthReceivableMoney;
    }

    public BigDecimal getMonthProfitMoney() {
        return monthProfitMoney;
    }

    public void setMonthProfitMoney(BigDecimal monthProfitMoney) {
        this.monthProfitMoney = monthProfitMoney;
    }

    /**
     * Stored independently of monthProfitMoney. For example, profit 20 on sales 100 could arrive
     * as 0.20 or as 20. The class accepts either, so readers follow the producer's convention.
     */
    public BigDecimal getMonthProfitRate() {
        return monthProfitRate;
    }

    public void setMonthProfitRate(BigDecimal monthProfitRate) {
        this.monthProfitRate = monthProfitRate;
    }

    public BigDecimal getHbMonthSaleOrderRate() {
        return hbMonthSaleOrderRate;
    }

    public void setHbMonthSaleOrderRate(BigDecimal hbMonthSaleOrderRate) {
        this.hbMonthSaleOrderRate = hbMonthSaleOrderRate;
    }

    public BigDecimal getTbMonthSaleOrderRate() {
        return tbMonthSaleOrderRate;
    }

    public void setTbMonthSaleOrderRate(BigDecimal tbMonthSaleOrderRate) {
        this.tbMonthSaleOrderRate = tbMonthSaleOrderRate;
    }

    /**
     * Customer counts are BigDecimal rather than int. They can be null when unset and combine with
     * the money fields in BigDecimal arithmetic without conversion.
     */
    public BigDecimal getHbGrowthCustomerCount() {
        return hbGrowthCustomerCount;
    }

    public void setHbGrowthCustomerCount(BigDecimal hbGrowthCustomerCount) {
        this.hbGrowthCustomerCount = hbGrowthCustomerCount;
    }

    public BigDecimal getTbGrowthCustomerCount() {
        return tbGrowthCustomerCount;
    }

    public void setTbGrowthCustomerCount(BigDecimal tbGrowthCustomerCount) {
        this.tbGrowthCustomerCount = tbGrowthCustomerCount;
    }

    public BigDecimal getHbDownCustomerCount() {
        return hbDownCustomerCount;
    }

    public void setHbDownCustomerCount(BigDecimal hbDownCustomerCount) {
        this.hbDownCustomerCount = hbDownCustomerCount;
    }

    public BigDecimal getTbDownCustomerCount() {
        return tbDownCustomerCount;
    }

    public void setTbDownCustomerCount(BigDecimal tbDownCustomerCount) {
        this.tbDownCustomerCount = tbDownCustomerCount;
    }

    public BigDecimal getHbMonthSaleOrder() {
        return hbMonthSaleOrder;
    }

    public void setHbMonthSaleOrder(BigDecimal hbMonthSaleOrder) {
        this.hbMonthSaleOrder = hbMonthSaleOrder;
    }

    /**
     * Held as given. For example, 5 new customers against 50 before could be stored as 0.1 or as
     * 10, depending on the producer.
     */
    public BigDecimal getHbGrowthCustomerCountRate() {
        return hbGrowthCustomerCountRate;
    }

    public void setHbGrowthCustomerCountRate(BigDecimal hbGrowthCustomerCountRate) {
        this.hbGrowthCustomerCountRate = hbGrowthCustomerCountRate;
    }

    public BigDecimal getHbDownCustomerCountRate() {
        return hbDownCustomerCountRate;
    }

    public void setHbDownCustomerCountRate(BigDecimal hbDownCustomerCountRate) {
        this.hbDownCustomerCountRate = hbDownCustomerCountRate;
    }

    public BigDecimal getTbMonthSaleOrder() {
        return tbMonthSaleOrder;
    }

    public void setTbMonthSaleOrder(BigDecimal tbMonthSaleOrder) {
        this.tbMonthSaleOrder = tbMonthSaleOrder;
    }

    public BigDecimal getTbGrowthCustomerCountRate() {
        return tbGrowthCustomerCountRate;
    }

    public void setTbGrowthCustomerCountRate(BigDecimal tbGrowthCustomerCountRate) {
        this.tbGrowthCustomerCountRate = tbGrowthCustomerCountRate;
    }

    public BigDecimal getTbDownCustomerCountRate() {
        return tbDownCustomerCountRate;
    }

    public void setTbDownCustomerCountRate(BigDecimal tbDownCustomerCountRate) {
        this.tbDownCustomerCountRate = tbDownCustomerCountRate;
    }

    /**
     * Each element is itself a BusinessAnalysisVo, so a trend point carries all the summary
     * fields, including its own trend lists, which may stay null. The setter below keeps the
     * caller's list reference.
     */
    public List<BusinessAnalysisVo> getMonthSalesTrendList() {
        return monthSalesTrendList;
    }

    public void setMonthSalesTrendList(List<BusinessAnalysisVo> monthSalesTrendList) {
        this.monthSalesTrendList = monthSalesTrendList;
    }

    /**
     * period is free text, and this class applies no format or parsing to it.
     */
    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    /**
     * Kept apart from monthSalesTrendList, so the two series may differ in length or in the
     * periods they cover.
     */
    public List<BusinessAnalysisVo> getLmonthSalesTrendList() {
        return lmonthSalesTrendList;
    }

    public void setLmonthSalesTrendList(List<BusinessAnalysisVo> lmonthSalesTrendList) {
        this.lmonthSalesTrendList = lmonthSalesTrendList;
    }
}
