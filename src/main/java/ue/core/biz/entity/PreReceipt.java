/*
 * Holds one advance payment from a customer as a mutable bean: code, status, date, original
 * amount, remaining balance, brand name and receiver. Getters and setters store and return values
 * unchanged. The balance is never derived from preReceiptMoney here, so callers must set both
 * fields themselves.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 预收款单
 */
public class PreReceipt extends SyncEntity {

    private static final long serialVersionUID = -6913628020463191818L;

    /**
     * created is ordinal 0 and finished is ordinal 1. This type is distinct from the Status enums
     * of the other entities, even where the constant names match.
     */
    public enum Status {
        created,
        finished
    }

    private String enterprise; // 所属企业
    private String customer; // 客户
    private String code; // 单据编号
    private Status status; // 状态
    private Date preReceiptDate; // 预收时间
    private BigDecimal preReceiptMoney; // 预收金额
    /**
     * No check keeps balance between zero and preReceiptMoney. It starts as null, not as a copy of
     * the amount.
     */
    private BigDecimal balance; // 余额
    private String goodsBrandName; // 品牌
    private String operator; // 收款人
    private String operatorName; // 收款人名称
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Date getPreReceiptDate() {
        return preReceiptDate;
    }

    /**
     * The setter keeps the caller's Date instance and the getter returns it unchanged, so mutating
     * that object alters this advance payment's date.
     */
    public void setPreReceiptDate(Date preReceiptDate) {
        this.preReceiptDate = preReceiptDate;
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

    public String getGoodsBrandName() {
        return goodsBrandName;
    }

    public void setGoodsBrandName(String goodsBrandName) {
        this.goodsBrandName = goodsBrandName;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
