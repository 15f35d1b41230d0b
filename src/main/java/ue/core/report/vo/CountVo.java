/*
 * Carries a set of report totals as one mutable bag of nullable numbers: a count, a quantity, and
 * money, profit, target and customer figures, each behind a plain getter and setter. No field is
 * computed from another. Rates such as totalProfitRate and customerCoverRate are kept exactly as
 * set, so the code that fills this object must keep them consistent with the sums it stores.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Class 名称：CountVo <br/>
 * Class 描述： 合计临时表 <br/>
 */
public final class CountVo implements Serializable {

    /**
     * 总数量
     */
    private Integer totalCount;
    /**
     * 总数量
     */
    private BigDecimal totalQty;
    /**
     * 总金额
     */
    private BigDecimal totalMoney;
    /**
     * 总收款
     */
    private BigDecimal totalReceiptMoney;
    private BigDecimal feeMoney;
    /**
     * 总利润额
     */
    private BigDecimal totalProfit;
    /**
     * 总利润率
     */
    private BigDecimal totalProfitRate;
    /**
     * 逾期总金额
     */
    private BigDecimal overdueMoney;
    /**
     * 销售目标总量
     */
    private BigDecimal totalObjective;
    /**
     * 赠送金额
     */
    private BigDecimal promotionMoney;
    /**
     * 预收总金额
     */
    private BigDecimal preReceiptMoney;
    /**
     * 余额总金额
     */
    private BigDecimal balance;
    /**
     * 达成客户数
     */
    private BigDecimal customerAchieveNums;
    /**
     * 有效客户数
     */
    private BigDecimal enabledCustomerNums;
    /**
     * 客户覆盖率
     */
    private BigDecimal customerCoverRate;

    /**
     * totalCount is an Integer, while totalQty, which carries the same description, is a
     * BigDecimal. A quantity may therefore hold fractions, but the count cannot.
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public BigDecimal getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(BigDecimal totalQty) {
        this.totalQty = totalQty;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public BigDecimal getTotalReceiptMoney() {
        return totalReceiptMoney;
    }

    public void setTotalReceiptMoney(BigDecimal totalReceiptMoney) {
        this.totalReceiptMoney = totalReceiptMoney;
    }

    public BigDecimal getFeeMoney() {
        return feeMoney;
    }

    public void setFeeMoney(BigDecimal feeMoney) {
        this.feeMoney = feeMoney;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    /**
     * Returns the stored rate as given, with no scale imposed. Because every field is a wrapper
     * type, an unset total reads back as null rather than zero, so callers adding totals must
     * guard against null.
     */
    public BigDecimal getTotalProfitRate() {
        return totalProfitRate;
    }

    public void setTotalProfitRate(BigDecimal totalProfitRate) {
        this.totalProfitRate = totalProfitRate;
    }

    public BigDecimal getOverdueMoney() {
        return overdueMoney;
    }

    public void setOverdueMoney(BigDecimal overdueMoney) {
        this.overdueMoney = overdueMoney;
    }

    public BigDecimal getTotalObjective() {
        return totalObjective;
    }

    public void setTotalObjective(BigDecimal totalObjective) {
        this.totalObjective = totalObjective;
    }

    public BigDecimal getPromotionMoney() {
        return promotionMoney;
    }

    public void setPromotionMoney(BigDecimal promotionMoney) {
        this.promotionMoney = promotionMoney;
    }

    public BigDecimal getPreReceiptMoney() {
        return preReceiptMoney;
    }

    public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
        this.preReceiptMoney = preReceiptMoney;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    /**
     * The customer counts are held as BigDecimal rather than Integer, so a whole number can come
     * back with a scale such as 3.0, depending on how it was set.
     */
    public BigDecimal getCustomerAchieveNums() {
        return customerAchieveNums;
    }

    public void setCustomerAchieveNums(BigDecimal customerAchieveNums) {
        this.customerAchieveNums = customerAchieveNums;
    }

    public BigDecimal getEnabledCustomerNums() {
        return enabledCustomerNums;
    }

    public void setEnabledCustomerNums(BigDecimal enabledCustomerNums) {
        this.enabledCustomerNums = enabledCustomerNums;
    }

    /**
     * The coverage rate is not derived from the two customer counts above. If customerAchieveNums
     * is 3 and enabledCustomerNums is 4, customerCoverRate stays null until it is set explicitly.
     */
    public BigDecimal getCustomerCoverRate() {
        return customerCoverRate;
    }

    public void setCustomerCoverRate(BigDecimal customerCoverRate) {
        this.customerCoverRate = customerCoverRate;
    }
}
