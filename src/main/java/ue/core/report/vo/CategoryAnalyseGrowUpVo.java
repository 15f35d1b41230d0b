/*
 * Holds one point of a category growth series: a period label and a date, received money, a total
 * quantity, gross profit and its rate, and a customer count. The class only stores what its
 * setters are given. Derived values such as the rate arrive precomputed, and unset fields are
 * null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Declared final, so it cannot be subclassed. New fields must be added to this class itself.
 */
public final class CategoryAnalyseGrowUpVo implements Serializable {
    /**
     * 周期
     */
    private String period;
    /**
    * 日期
    */
    private Date curDate;
    /**
     * 应收金额
     * 由某区间以内的单据结转出的回款金额
     * (包括现金、预付款冲抵、退货费用扣减、销售费用抵扣应收等所有方式的回款)
     */
    private BigDecimal receivableMoney;
    /**
     * 总指采
     */
    private BigDecimal totalLuQty;
    /**
     * 毛利
     */
    private BigDecimal grossProfit;
    /**
     * 毛利率
     */
    private BigDecimal grossProfitRate;
    /**
     * 客户数
     */
    private BigDecimal customerNum;

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * Returns the stored java.util.Date object itself, which is mutable. Changing the returned
     * date also changes this instance.
     */
    public Date getCurDate() {
        return curDate;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that Date show through getCurDate.
     */
    public void setCurDate(Date curDate) {
        this.curDate = curDate;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public BigDecimal getTotalLuQty() {
        return totalLuQty;
    }

    public void setTotalLuQty(BigDecimal totalLuQty) {
        this.totalLuQty = totalLuQty;
    }

    public BigDecimal getGrossProfit() {
        return grossProfit;
    }

    public void setGrossProfit(BigDecimal grossProfit) {
        this.grossProfit = grossProfit;
    }

    /**
     * Stored as supplied and not recomputed from grossProfit and receivableMoney when either of
     * them changes.
     */
    public BigDecimal getGrossProfitRate() {
        return grossProfitRate;
    }

    public void setGrossProfitRate(BigDecimal grossProfitRate) {
        this.grossProfitRate = grossProfitRate;
    }

    public BigDecimal getCustomerNum() {
        return customerNum;
    }

    public void setCustomerNum(BigDecimal customerNum) {
        this.customerNum = customerNum;
    }
}
