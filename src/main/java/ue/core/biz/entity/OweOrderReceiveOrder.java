/*
 * Holds one owed-goods order inside an owed-goods receipt, with its own two-state status, a bill
 * count and the amount received this time. Values pass through the getters and setters unchanged.
 * No field declared here says which receipt the row belongs to.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 欠货收货单对应的欠货订单
 */
public class OweOrderReceiveOrder extends BaseEntity {

    private static final long serialVersionUID = -3549356534314606298L;

    /**
     * A separate type from OweOrderReceive.Status, and it has no approved state, so values cannot
     * be copied between the two without mapping them by name.
     */
    public enum Status {
        created,
        finished
    }

    private String enterprise; // 所属企业
    private String order; // 欠货订单
    private Status status; // 状态
    private Integer bills; // 单数
    private BigDecimal currentReceiptMoney; // 本次收货金额
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Integer getBills() {
        return bills;
    }

    public void setBills(Integer bills) {
        this.bills = bills;
    }

    public BigDecimal getCurrentReceiptMoney() {
        return currentReceiptMoney;
    }

    public void setCurrentReceiptMoney(BigDecimal currentReceiptMoney) {
        this.currentReceiptMoney = currentReceiptMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
