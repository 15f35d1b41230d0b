package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 统计商家退货金额
 */
public final class ReturnReportVo implements Serializable {

    /** 经销商名 */
    private String name;
    /** 应收 */
    private BigDecimal receivableMoney;
    /** 退货金额 */
    private BigDecimal returnMoney;
    /** 退货率 */
    private BigDecimal returnRate;
    /** 是否计算退货率 */
    private Boolean calculateReturnRate;

    /**
     * @return name 经销商名
     */
    public String getName() {
        return name;
    }

    /**
     * @param name 经销商名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return receivableMoney 应收
     */
    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    /**
     * @param receivableMoney 应收
     */
    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    /**
     * @return returnMoney 退货金额
     */
    public BigDecimal getReturnMoney() {
        return returnMoney;
    }

    /**
     * @param returnMoney 退货金额
     */
    public void setReturnMoney(BigDecimal returnMoney) {
        this.returnMoney = returnMoney;
    }

    /**
     * @return returnRate 退货率
     */
    public BigDecimal getReturnRate() {
        // The return rate is stored as given and is not computed from returnMoney and
        // receivableMoney here.
        return returnRate;
    }

    /**
     * @param returnRate 退货率
     */
    public void setReturnRate(BigDecimal returnRate) {
        this.returnRate = returnRate;
    }

    /**
     * @return calculateReturnRate 是否计算退货率
     */
    public Boolean getCalculateReturnRate() {
        // As a Boolean wrapper this can hold null as well as true and false. Writing if
        // (getCalculateReturnRate()) throws NullPointerException when it was never set.
        return calculateReturnRate;
    }

    /**
     * @param calculateReturnRate 是否计算退货率
     */
    public void setCalculateReturnRate(Boolean calculateReturnRate) {
        this.calculateReturnRate = calculateReturnRate;
    }
}
