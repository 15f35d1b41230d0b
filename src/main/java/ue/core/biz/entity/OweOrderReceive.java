/*
 * Holds the header of one owed-goods receipt as a mutable bean: status, salesman, receiver,
 * receive date, bill count, money and remark. Getters and setters pass values through unchanged,
 * so the status changes only when a caller sets it. The count and the money are not derived from
 * any OweOrderReceiveOrder rows.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 欠货收货单
 */
public class OweOrderReceive extends BaseEntity {

    private static final long serialVersionUID = -4432125846913893381L;

    /**
     * There are three states, with approved between created and finished in declared order
     * (ordinals 0, 1, 2). The enum itself does not restrict which transitions callers make.
     */
    public enum Status {
        created,
        approved,
        finished
    }

    private String enterprise; // 所属企业
    private Status status; // 状态
    private String salesman; // 业务员
    private String salesmanName; // 业务员名称
    private String receiver; // 收货人
    private String receiverName; // 收货人名称
    private Date receiveDate; // 收货时间
    /**
     * An Integer wrapper, so it may be null, and unboxing a null count in int arithmetic throws
     * NullPointerException.
     */
    private Integer receiveBills; // 收货单数
    private BigDecimal receiveMoney; // 收货金额
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getSalesman() {
        return salesman;
    }

    public void setSalesman(String salesman) {
        this.salesman = salesman;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public Date getReceiveDate() {
        return receiveDate;
    }

    /**
     * The stored Date is the caller's own instance and is returned as is, so changing it outside
     * this class also changes this record.
     */
    public void setReceiveDate(Date receiveDate) {
        this.receiveDate = receiveDate;
    }

    public Integer getReceiveBills() {
        return receiveBills;
    }

    public void setReceiveBills(Integer receiveBills) {
        this.receiveBills = receiveBills;
    }

    public BigDecimal getReceiveMoney() {
        return receiveMoney;
    }

    public void setReceiveMoney(BigDecimal receiveMoney) {
        this.receiveMoney = receiveMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
