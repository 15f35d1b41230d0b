/*
 * Records a delivery hand-over of collected money by one person. The total is split into cash,
 * WeChat and Alipay amounts, each paired with its own account id. It is a plain bean: every value
 * is stored as given, and no amount or account is checked against another.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 送货交账单
 */
public class DeliveryAccounts extends BaseEntity {

    /**
     * Matched by Java serialization against serialized instances. Changing it breaks loading of
     * earlier serialized forms.
     */
    private static final long serialVersionUID = 4229927834356493303L;

    /**
     * Two states only, with no transition rule. setStatus accepts either value at any time, and
     * new instances hold null.
     */
    public enum Status {
        created,
        finished
    }

    private String enterprise; // 所属企业
    private String code; // 单据编号
    private Status status; // 状态
    /**
     * Stores the Date object itself, so the time part is kept as well as the day.
     */
    private Date accountsDate; // 交账日期
    /**
     * The operator id and operatorName are set separately. Nothing keeps them in step if one
     * changes.
     */
    private String operator; // 交账人
    private String operatorName; // 交账人名称
    /**
     * receiptMoney is not tied to the three channel amounts. For example, cash 100, WeChat 30 and
     * Alipay 20 are accepted with a receiptMoney of 120 or any other value.
     */
    private BigDecimal receiptMoney; // 交账金额
    private BigDecimal cashMoney; // 现金金额
    /**
     * Each amount has its own account field. A non-zero amount with a null account, or an account
     * with a null amount, is not rejected here.
     */
    private String account; // 现金账户
    private BigDecimal wechatMoney; // 微信金额
    private String wechatAccount; // 微信账户
    private BigDecimal alipayMoney; // 支付宝金额
    private String alipayAccount; // 支付宝账户
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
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

    public Date getAccountsDate() {
        return accountsDate;
    }

    public void setAccountsDate(Date accountsDate) {
        this.accountsDate = accountsDate;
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

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public BigDecimal getCashMoney() {
        return cashMoney;
    }

    public void setCashMoney(BigDecimal cashMoney) {
        this.cashMoney = cashMoney;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public BigDecimal getWechatMoney() {
        return wechatMoney;
    }

    public void setWechatMoney(BigDecimal wechatMoney) {
        this.wechatMoney = wechatMoney;
    }

    public String getWechatAccount() {
        return wechatAccount;
    }

    public void setWechatAccount(String wechatAccount) {
        this.wechatAccount = wechatAccount;
    }

    public BigDecimal getAlipayMoney() {
        return alipayMoney;
    }

    public void setAlipayMoney(BigDecimal alipayMoney) {
        this.alipayMoney = alipayMoney;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
