/*
 * Records money an employee hands in to the enterprise, tagged as a van-sales hand-over, a
 * delivery hand-over or another kind. It holds the total, a receipt mode, a receiving account, and
 * a split into account, WeChat and Alipay amounts. The employee handing money in and the person
 * who processes it are kept as separate id and name pairs. It is a plain bean with no checks
 * between fields.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.entity.BaseEntity;

/**
 * 内部预收款单（员工交款）
 */
public class InnerPreReceipt extends BaseEntity {

    /**
     * Matched by Java serialization against serialized instances. Changing it breaks loading of
     * earlier serialized forms.
     */
    private static final long serialVersionUID = -4093873312954568847L;

    /**
     * Two states, with no transition rule. Either value can be set at any time, and new instances
     * hold null.
     */
    public enum Status {
        created,
        finished
    }

    /**
     * 交款类型
     */
    public enum Type {
        /**
         * type is only a label. No field here links a hand-over or delivery record, so the kind
         * says nothing about which other document, if any, this relates to.
         */
        handOverAccounts, // 车销交账
        deliveryAccounts, // 送货交账
        other // 其他
    }

    /**
     * 收款方式
     */
    public enum ReceiptMode {
        /**
         * The receipt modes are cash and bank transfer only. WeChat and Alipay appear as separate
         * amounts rather than as modes.
         */
        cash, // 现金
        transfer // 银行转账
    }

    private String enterprise; // 所属企业
    private String code; // 单据编号
    private Status status; // 状态
    private Type type; // 交款类型
    private String salesman; // 交款员工
    private String salesmanName; // 交款员工名称
    /**
     * Stores the Date object itself, with its time of day, and returns the same instance to
     * callers.
     */
    private Date innerPreReceiptDate; // 交款时间
    /**
     * The total is not checked against the parts. For example, account 80, WeChat 15 and Alipay 5
     * are accepted with a total of 90.
     */
    private BigDecimal innerPreReceiptMoney; // 交款金额
    private ReceiptMode receiptMode; // 收款方式
    private String account; // 收款账户
    private String accountName; // 收款账户名称
    private BigDecimal accountMoney; // 账户金额
    /**
     * The accessors for this field are getWechatPayMoney and setWechatPayMoney. DeliveryAccounts
     * uses getWechatMoney instead, so code that maps one record to the other needs the exact
     * names.
     */
    private BigDecimal wechatPayMoney; // 微信金额
    private BigDecimal alipayMoney; // 支付宝金额
    private String operator; // 经办人
    private String operatorName; // 经办人名称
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

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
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

    public Date getInnerPreReceiptDate() {
        return innerPreReceiptDate;
    }

    public void setInnerPreReceiptDate(Date innerPreReceiptDate) {
        this.innerPreReceiptDate = innerPreReceiptDate;
    }

    public BigDecimal getInnerPreReceiptMoney() {
        return innerPreReceiptMoney;
    }

    public void setInnerPreReceiptMoney(BigDecimal innerPreReceiptMoney) {
        this.innerPreReceiptMoney = innerPreReceiptMoney;
    }

    public ReceiptMode getReceiptMode() {
        return receiptMode;
    }

    public void setReceiptMode(ReceiptMode receiptMode) {
        this.receiptMode = receiptMode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public BigDecimal getAccountMoney() {
        return accountMoney;
    }

    public void setAccountMoney(BigDecimal accountMoney) {
        this.accountMoney = accountMoney;
    }

    public BigDecimal getWechatPayMoney() {
        return wechatPayMoney;
    }

    public void setWechatPayMoney(BigDecimal wechatPayMoney) {
        this.wechatPayMoney = wechatPayMoney;
    }

    public BigDecimal getAlipayMoney() {
        return alipayMoney;
    }

    public void setAlipayMoney(BigDecimal alipayMoney) {
        this.alipayMoney = alipayMoney;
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
