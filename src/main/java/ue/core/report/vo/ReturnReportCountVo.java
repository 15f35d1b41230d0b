/*
 * Carries one month's return figures for a chart: order amount, return count, return amount,
 * return rate and a return-amount difference value. As in ReportVo, every value comes in through a
 * setter and is read back unchanged, and no field is computed from another.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 统计退货报表数量
 */
public final class ReturnReportCountVo implements Serializable {

    /** 月订单金额 */
    private BigDecimal monthOrderMoney;
    /** 月退货量 */
    private Integer monthReturnNum;
    /** 月退货金额 */
    private BigDecimal monthReturnMoney;
    /** 月退货率 */
    private BigDecimal monthReturnRate;
    /** 月退货额差值(用于图表显示) */
    private BigDecimal monthReturnMoneyAppraise;

    /**
     * @return monthReturnNum 月退货量
     */
    public Integer getMonthReturnNum() {
        return monthReturnNum;
    }

    /**
     * @param monthReturnNum 月退货量
     */
    public void setMonthReturnNum(Integer monthReturnNum) {
        this.monthReturnNum = monthReturnNum;
    }

    /**
     * @return monthReturnMoney 月退货金额
     */
    public BigDecimal getMonthReturnMoney() {
        return monthReturnMoney;
    }

    /**
     * @param monthReturnMoney 月退货金额
     */
    public void setMonthReturnMoney(BigDecimal monthReturnMoney) {
        this.monthReturnMoney = monthReturnMoney;
    }

    /**
     * @return monthReturnMoneyAppraise 月退货额差值(用于图表显示)
     */
    public BigDecimal getMonthReturnMoneyAppraise() {
        // monthReturnMoneyAppraise is set independently; it is not derived from monthReturnMoney,
        // so it stays null until setMonthReturnMoneyAppraise is called.
        return monthReturnMoneyAppraise;
    }

    /**
     * @param monthReturnMoneyAppraise 月退货额差值(用于图表显示)
     */
    public void setMonthReturnMoneyAppraise(BigDecimal monthReturnMoneyAppraise) {
        this.monthReturnMoneyAppraise = monthReturnMoneyAppraise;
    }

    /**
     * @return monthOrderMoney 月订单金额
     */
    public BigDecimal getMonthOrderMoney() {
        return monthOrderMoney;
    }

    /**
     * @param monthOrderMoney 月订单金额
     */
    public void setMonthOrderMoney(BigDecimal monthOrderMoney) {
        this.monthOrderMoney = monthOrderMoney;
    }

    /**
     * @return monthReturnRate 月退货率
     */
    public BigDecimal getMonthReturnRate() {
        // The rate is not recomputed when monthReturnMoney or monthOrderMoney change; it stays as
        // set, or null.
        return monthReturnRate;
    }

    /**
     * @param monthReturnRate 月退货率
     */
    public void setMonthReturnRate(BigDecimal monthReturnRate) {
        this.monthReturnRate = monthReturnRate;
    }

}
