/*
 * Holds one account's row of a cash summary: an id and name, an opening balance, several incoming
 * amounts with their total, several outgoing amounts with their total, and a closing balance.
 * Every field is a plain stored value behind a getter and setter. No method adds up the parts or
 * carries a balance forward, so the filling code must supply totals and balances that agree with
 * the parts.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Class 名称：CurCapitalDetailVo <br/>
 * Class 描述：现金账户汇总表 <br/>
 */
public final class CurCapitalDetailVo implements Serializable {

    /**
     * 账户id
     */
    private String accountId;
    /**
     * 账户名称
     */
    private String accountName;
    /**
     * 期初余额
     */
    private BigDecimal beginBalance;
    /**
     * 销售回款
     */
    private BigDecimal saleReceipt;
    /**
     * 预收款回款
     */
    private BigDecimal preReceipt;
    /**
     * 厂家费用
     */
    private BigDecimal factoryFee;
    /**
     * 其他收入
     */
    private BigDecimal otherReceipt;
    /**
     * 合计
     */
    private BigDecimal totalReceipt;
    /**
     * 采购支出
     */
    private BigDecimal payment;
    /**
     * 预付款支出
     */
    private BigDecimal advancePayment;
    /**
     * 费用支出
     */
    private BigDecimal fee;
    /**
     * 内部往来
     */
    private BigDecimal innerFee;
    /**
     * 其他支付
     */
    private BigDecimal otherPay;
    /**
     * 合计
     */
    private BigDecimal totalPay;
    /**
     * 期末余额
     */
    private BigDecimal endBalance;

    /**
     * accountId is the only identifying field, and nothing here checks that it is non-null or
     * unique across rows.
     */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public BigDecimal getBeginBalance() {
        return beginBalance;
    }

    public void setBeginBalance(BigDecimal beginBalance) {
        this.beginBalance = beginBalance;
    }

    public BigDecimal getSaleReceipt() {
        return saleReceipt;
    }

    public void setSaleReceipt(BigDecimal saleReceipt) {
        this.saleReceipt = saleReceipt;
    }

    public BigDecimal getPreReceipt() {
        return preReceipt;
    }

    public void setPreReceipt(BigDecimal preReceipt) {
        this.preReceipt = preReceipt;
    }

    public BigDecimal getFactoryFee() {
        return factoryFee;
    }

    public void setFactoryFee(BigDecimal factoryFee) {
        this.factoryFee = factoryFee;
    }

    public BigDecimal getOtherReceipt() {
        return otherReceipt;
    }

    public void setOtherReceipt(BigDecimal otherReceipt) {
        this.otherReceipt = otherReceipt;
    }

    /**
     * Returns the stored total only. For example, after setSaleReceipt(100) and
     * setOtherReceipt(20) with no call to setTotalReceipt, this still returns null, not 120.
     */
    public BigDecimal getTotalReceipt() {
        return totalReceipt;
    }

    public void setTotalReceipt(BigDecimal totalReceipt) {
        this.totalReceipt = totalReceipt;
    }

    public BigDecimal getPayment() {
        return payment;
    }

    public void setPayment(BigDecimal payment) {
        this.payment = payment;
    }

    public BigDecimal getAdvancePayment() {
        return advancePayment;
    }

    public void setAdvancePayment(BigDecimal advancePayment) {
        this.advancePayment = advancePayment;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public BigDecimal getInnerFee() {
        return innerFee;
    }

    public void setInnerFee(BigDecimal innerFee) {
        this.innerFee = innerFee;
    }

    public BigDecimal getOtherPay() {
        return otherPay;
    }

    public void setOtherPay(BigDecimal otherPay) {
        this.otherPay = otherPay;
    }

    /**
     * The same rule holds as for the incoming total: setting payment, fee or any other outgoing
     * part leaves totalPay untouched.
     */
    public BigDecimal getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(BigDecimal totalPay) {
        this.totalPay = totalPay;
    }

    /**
     * endBalance is not worked out from beginBalance plus totalReceipt minus totalPay. With 50,
     * 120 and 30 stored, it reads back whatever was set, or null, not 140.
     */
    public BigDecimal getEndBalance() {
        return endBalance;
    }

    public void setEndBalance(BigDecimal endBalance) {
        this.endBalance = endBalance;
    }
}
