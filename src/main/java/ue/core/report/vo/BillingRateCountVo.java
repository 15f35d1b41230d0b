/*
 * Serializable holder of boxed figures: two customer counts as Integer, plus a rate and a
 * receivable amount as BigDecimal. Every field starts null, and the getters and setters store and
 * return values unchanged.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class BillingRateCountVo implements Serializable {

    private Integer orderCustomerNum;//下单客户数
    private Integer visitCustomerNum;//拜访客户数
    /**
     * Stored on its own; nothing here derives it from the two counts, so changing a count leaves
     * it as it was.
     */
    private java.math.BigDecimal rate;//下单率
    private java.math.BigDecimal receivableMoney;//应收款

    public Integer getOrderCustomerNum() {
        return orderCustomerNum;
    }

    public void setOrderCustomerNum(Integer orderCustomerNum) {
        this.orderCustomerNum = orderCustomerNum;
    }

    public java.math.BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setReceivableMoney(java.math.BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public Integer getVisitCustomerNum() {
        return visitCustomerNum;
    }

    public void setVisitCustomerNum(Integer visitCustomerNum) {
        this.visitCustomerNum = visitCustomerNum;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }
}
