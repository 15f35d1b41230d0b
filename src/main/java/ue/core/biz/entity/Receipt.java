/*
 * Holds one customer receipt as a mutable bean. It keeps the code, status, date and bill count,
 * the amount received and the amount receivable, the parts offset by fees, advance payments and
 * discount, and how the money came in by method and account. Getters and setters store and return
 * values unchanged, so no money field is derived from another. No rule here ties the pay mode to
 * the per-account amounts. The customer and the accounts are kept as String values rather than
 * object references.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.SyncEntity;

/**
 * 收款单
 */
public class Receipt extends SyncEntity {

    private static final long serialVersionUID = 5742459817203265294L;

    /**
     * created is ordinal 0 and finished is ordinal 1. This nested Status is a separate type from
     * those on Move, PreReceipt and the other entities.
     */
    public enum Status {
        created,
        finished
    }

    /**
     * 收款方式
     */
    public enum PayMode {
        /**
         * Enum.valueOf matches these constant names exactly. Input such as "WechatPay" or "CASH"
         * does not resolve and throws IllegalArgumentException.
         */
        cash, // 现金
        transfer, // 转账
        wechatpay, // 微信
        alipay // 支付宝
    }

    private String enterprise; // 所属企业
    private String customer; // 客户
    private String code; // 单据编号
    private Status status; // 状态
    private Date receiptDate; // 收款时间
    /**
     * An Integer wrapper that may be null, and unboxing a null count throws NullPointerException.
     */
    private Integer receiptBills; // 收款单数
    /**
     * receiptMoney, receivableMoney, feeMoney, preReceiptMoney and discountMoney are each set
     * independently, and no arithmetic between them happens in this class.
     */
    private BigDecimal receiptMoney; // 实收金额
    private BigDecimal receivableMoney; // 应收金额
    private BigDecimal feeMoney; // 费用抵扣金额
    private BigDecimal preReceiptMoney; // 预收抵扣金额
    private BigDecimal discountMoney; // 优惠金额
    /**
     * A free-form String kept alongside payMode. Nothing links its value to the PayMode constants,
     * so the two can disagree.
     */
    private String type; // 在线支付类型
    /**
     * Holds a single mode per receipt, while the account, WeChat and Alipay amounts can all be set
     * at once. Which of them gets filled is up to the caller.
     */
    private PayMode payMode; // 收款方式
    private String operator; // 收款人
    private String operatorName; // 收款人名称
    private String account; // 收款账户
    private BigDecimal accountMoney; // 账户金额
    private String wechatPayAccount; // 微信账户
    private BigDecimal wechatPayMoney; // 微信金额
    private String alipayAccount; // 支付宝账户
    private BigDecimal alipayMoney; // 支付宝金额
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

    public Date getReceiptDate() {
        return receiptDate;
    }

    /**
     * The setter keeps the caller's Date instance and the getter returns the same object, so
     * changing it outside also changes this receipt's date.
     */
    public void setReceiptDate(Date receiptDate) {
        this.receiptDate = receiptDate;
    }

    public Integer getReceiptBills() {
        return receiptBills;
    }

    public void setReceiptBills(Integer receiptBills) {
        this.receiptBills = receiptBills;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public BigDecimal getFeeMoney() {
        return feeMoney;
    }

    public void setFeeMoney(BigDecimal feeMoney) {
        this.feeMoney = feeMoney;
    }

    public BigDecimal getPreReceiptMoney() {
        return preReceiptMoney;
    }

    public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
        this.preReceiptMoney = preReceiptMoney;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PayMode getPayMode() {
        return payMode;
    }

    public void setPayMode(PayMode payMode) {
        this.payMode = payMode;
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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public BigDecimal getAccountMoney() {
        return accountMoney;
    }

    public void setAccountMoney(BigDecimal accountMoney) {
        this.accountMoney = accountMoney;
    }

    public String getWechatPayAccount() {
        return wechatPayAccount;
    }

    public void setWechatPayAccount(String wechatPayAccount) {
        this.wechatPayAccount = wechatPayAccount;
    }

    public BigDecimal getWechatPayMoney() {
        return wechatPayMoney;
    }

    public void setWechatPayMoney(BigDecimal wechatPayMoney) {
        this.wechatPayMoney = wechatPayMoney;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public BigDecimal getAlipayMoney() {
        return alipayMoney;
    }

    public void setAlipayMoney(BigDecimal alipayMoney) {
        this.alipayMoney = alipayMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
