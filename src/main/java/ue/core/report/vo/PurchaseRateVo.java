/*
 * Holds one supplier's purchase progress row: the advance payment, the purchased amount, the
 * purchase target and the completion rate. Every field is a plain value that is set and read
 * through accessors.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Class 名称：PurchaseRateVo <br/>
 * Class 描述：采购进度：一个供应商的采购目标与完成 <br/>
 */
public final class PurchaseRateVo implements Serializable {

    /**
     * 名称
     */
    private String name;
    /**
     * 预付款
     */
    private BigDecimal advancePaymentMoney;
    /**
     * 采购金额
     */
    private BigDecimal purchaseMoney;
    /**
     * 采购目标
     */
    private BigDecimal totalObjective;
    /**
     * 完成率
     */
    private BigDecimal rate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The advance payment is a separate figure from the purchase amount; neither is added into the
     * other here.
     */
    public BigDecimal getAdvancePaymentMoney() {
        return advancePaymentMoney;
    }

    public void setAdvancePaymentMoney(BigDecimal advancePaymentMoney) {
        this.advancePaymentMoney = advancePaymentMoney;
    }

    public BigDecimal getPurchaseMoney() {
        return purchaseMoney;
    }

    public void setPurchaseMoney(BigDecimal purchaseMoney) {
        this.purchaseMoney = purchaseMoney;
    }

    public BigDecimal getTotalObjective() {
        return totalObjective;
    }

    public void setTotalObjective(BigDecimal totalObjective) {
        this.totalObjective = totalObjective;
    }

    /**
     * The completion rate is stored as supplied; this class does not divide purchaseMoney by
     * totalObjective.
     */
    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }
}
