/*
 * Serializable holder for one entry, identified by id and name, that carries the same four figures
 * as BillingRateCountVo. It only stores values: no field is computed or checked, and any field
 * stays null until it is set.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class BillingRateVo implements Serializable {

    /**
     * id and name are plain strings with no format enforced here; they are the only fields this
     * class adds over the count-only holder.
     */
    private String id;
    private String name;
    private Integer orderCustomerNum;//下单客户数
    private Integer visitCustomerNum;//拜访客户数
    private java.math.BigDecimal rate;//下单率
    private java.math.BigDecimal receivableMoney;//应收款

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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
