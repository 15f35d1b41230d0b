/*
 * Holds one row of the fee report totals for a customer, salesman or manufacturer: its fee total,
 * its shipment amount and a fee ratio.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Class 名称：FeeReportVo <br/>
 * Class 描述：费用报表：一个客户、业务员或厂家的费用合计 <br/>
 */
public final class FeeReportVo implements Serializable {

    /**
     * 名称
     */
    private String name;
    /**
     * 费用合计
     */
    private BigDecimal feeMoney;
    /**
     * 出货金额
     */
    private BigDecimal totalMoney;
    /**
     * 费用比例
     */
    private BigDecimal feeRate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getFeeMoney() {
        return feeMoney;
    }

    public void setFeeMoney(BigDecimal feeMoney) {
        this.feeMoney = feeMoney;
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    /**
     * The fee ratio is stored as supplied. This class does not divide feeMoney by totalMoney, so a
     * zero or null total is left to whoever fills the row.
     */
    public BigDecimal getFeeRate() {
        return feeRate;
    }

    public void setFeeRate(BigDecimal feeRate) {
        this.feeRate = feeRate;
    }
}
