/*
 * Holds the figures for a delivery report (shipments, sign-offs, returns, receipts, fee
 * deductions, unsigned and owed orders) as a flat, mutable bean. Each count is an Integer and each
 * amount a BigDecimal, plus a query date, three account balances and one flag. The class computes
 * nothing: every value is exactly what a caller last passed to its setter, and a field never set
 * stays null. No field depends on another, so callers can fill it through the setters and read it
 * through the getters in any order.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Final, so it cannot be subclassed. It implements Serializable without declaring
 * serialVersionUID, so the JVM derives one from the class shape. Adding, removing or retyping a
 * field changes that value, and instances written with the old shape will no longer deserialize.
 */
public final class DeliveryReportVo implements Serializable {
    /**
     * Paired with oweOrderReceiptNum only by convention. The class never checks that a count and
     * its amount agree; for example, a count of 0 with an amount of 150.00 is accepted.
     */
    private BigDecimal oweOrderReceiptMoney; // 欠单还款总额

    private BigDecimal accountMoney; // 账户金额

    /**
     * Its count lives in innerFeeMoneyNum, declared further down, not next to it as the other
     * pairs are.
     */
    private BigDecimal innerFeeMoney; // 短欠金额

    /**
     * Counts use Integer rather than int, so null means not filled rather than zero. Unboxing a
     * null count, as in int n = vo.getTodayShipNum(), throws NullPointerException.
     */
    private Integer todayShipNum; // 今日发货：数量

    private BigDecimal todayShipMoney; // 今日发货：金额

    private Integer todaySignNum; // 今日已签收：数量

    private BigDecimal todaySignMoney; // 今日已签收：金额

    /**
     * Its amount, returnMoney, is declared near the end of the field list, while its getter and
     * setter sit next to this field's.
     */
    private Integer returnNum; // 今日退货：数量

    private Integer todayReceiptNum; // 今日回款：数量

    private BigDecimal todayReceiptMoney; // 今日回款：金额

    private Integer oweOrderReceiptNum; // 欠单收清：数量

    private Integer preReceiptNum; // 预存金额回款：数量

    private Integer feeDiscountNum; // 费用抵扣：数量

    private BigDecimal feeDiscountMoney; // 费用抵扣：金额

    private Integer feeNum; // 累计费用支出代垫：数量

    private Integer discountNum; // 整单折减：数量

    private Integer innerFeeMoneyNum; // 短欠金额：数量

    private Integer unSignOrderNum; // 未签收单：数量

    private BigDecimal unSignOrderMoney; // 未签收单：金额

    private Integer oweOrderDebtNum; // 欠单：数量

    private BigDecimal oweOrderDebtMoney; // 欠单：金额

    /**
     * Date is mutable and getStartDate returns the stored object itself, so a caller that changes
     * the returned Date also changes this bean's query date.
     */
    private Date startDate; // 查询日期

    /**
     * A Boolean wrapper with three states: null, TRUE and FALSE. The getter is named
     * getIsGroupAccountMoney and the type is not primitive boolean, so JavaBeans introspection
     * exposes the property as isGroupAccountMoney. Writing if (vo.getIsGroupAccountMoney()) throws
     * NullPointerException when the value is null.
     */
    private Boolean isGroupAccountMoney; // 是否显示集团账户

    private BigDecimal alipayMoney; // 支付宝账户

    private BigDecimal discountMoney; // 整单折减：金额

    private BigDecimal feeMoney; // 累计费用支出代垫：金额

    private BigDecimal preReceiptMoney; // 预存金额回款：金额

    private BigDecimal returnMoney;  // 今日退货：金额

    /**
     * Like accountMoney and alipayMoney, this is a balance with no matching count field.
     */
    private BigDecimal wechatPayMoney; // 微信支付账户


    public Integer getTodayShipNum() {
        return todayShipNum;
    }

    public void setTodayShipNum(Integer todayShipNum) {
        this.todayShipNum = todayShipNum;
    }

    public BigDecimal getTodayShipMoney() {
        return todayShipMoney;
    }

    public void setTodayShipMoney(BigDecimal todayShipMoney) {
        this.todayShipMoney = todayShipMoney;
    }

    public Integer getTodaySignNum() {
        return todaySignNum;
    }

    public void setTodaySignNum(Integer todaySignNum) {
        this.todaySignNum = todaySignNum;
    }

    public BigDecimal getTodaySignMoney() {
        return todaySignMoney;
    }

    public void setTodaySignMoney(BigDecimal todaySignMoney) {
        this.todaySignMoney = todaySignMoney;
    }

    public Integer getReturnNum() {
        return returnNum;
    }

    public void setReturnNum(Integer returnNum) {
        this.returnNum = returnNum;
    }

    public BigDecimal getReturnMoney() {
        return returnMoney;
    }

    public void setReturnMoney(BigDecimal returnMoney) {
        this.returnMoney = returnMoney;
    }

    public Integer getTodayReceiptNum() {
        return todayReceiptNum;
    }

    public void setTodayReceiptNum(Integer todayReceiptNum) {
        this.todayReceiptNum = todayReceiptNum;
    }

    public BigDecimal getTodayReceiptMoney() {
        return todayReceiptMoney;
    }

    public void setTodayReceiptMoney(BigDecimal todayReceiptMoney) {
        this.todayReceiptMoney = todayReceiptMoney;
    }

    public Integer getOweOrderReceiptNum() {
        return oweOrderReceiptNum;
    }

    public void setOweOrderReceiptNum(Integer oweOrderReceiptNum) {
        this.oweOrderReceiptNum = oweOrderReceiptNum;
    }

    public BigDecimal getOweOrderReceiptMoney() {
        return oweOrderReceiptMoney;
    }

    public void setOweOrderReceiptMoney(BigDecimal oweOrderReceiptMoney) {
        this.oweOrderReceiptMoney = oweOrderReceiptMoney;
    }

    public Integer getPreReceiptNum() {
        return preReceiptNum;
    }

    public void setPreReceiptNum(Integer preReceiptNum) {
        this.preReceiptNum = preReceiptNum;
    }

    public BigDecimal getPreReceiptMoney() {
        return preReceiptMoney;
    }

    public void setPreReceiptMoney(BigDecimal preReceiptMoney) {
        this.preReceiptMoney = preReceiptMoney;
    }

    public Integer getFeeDiscountNum() {
        return feeDiscountNum;
    }

    public void setFeeDiscountNum(Integer feeDiscountNum) {
        this.feeDiscountNum = feeDiscountNum;
    }

    public BigDecimal getFeeDiscountMoney() {
        return feeDiscountMoney;
    }

    public void setFeeDiscountMoney(BigDecimal feeDiscountMoney) {
        this.feeDiscountMoney = feeDiscountMoney;
    }

    public Integer getFeeNum() {
        return feeNum;
    }

    public void setFeeNum(Integer feeNum) {
        this.feeNum = feeNum;
    }

    public BigDecimal getFeeMoney() {
        return feeMoney;
    }

    public void setFeeMoney(BigDecimal feeMoney) {
        this.feeMoney = feeMoney;
    }

    public Integer getDiscountNum() {
        return discountNum;
    }

    public void setDiscountNum(Integer discountNum) {
        this.discountNum = discountNum;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public Integer getInnerFeeMoneyNum() {
        return innerFeeMoneyNum;
    }

    public void setInnerFeeMoneyNum(Integer innerFeeMoneyNum) {
        this.innerFeeMoneyNum = innerFeeMoneyNum;
    }

    public BigDecimal getInnerFeeMoney() {
        return innerFeeMoney;
    }

    public void setInnerFeeMoney(BigDecimal innerFeeMoney) {
        this.innerFeeMoney = innerFeeMoney;
    }

    public Integer getUnSignOrderNum() {
        return unSignOrderNum;
    }

    public void setUnSignOrderNum(Integer unSignOrderNum) {
        this.unSignOrderNum = unSignOrderNum;
    }

    public BigDecimal getUnSignOrderMoney() {
        return unSignOrderMoney;
    }

    public void setUnSignOrderMoney(BigDecimal unSignOrderMoney) {
        this.unSignOrderMoney = unSignOrderMoney;
    }

    public Integer getOweOrderDebtNum() {
        return oweOrderDebtNum;
    }

    public void setOweOrderDebtNum(Integer oweOrderDebtNum) {
        this.oweOrderDebtNum = oweOrderDebtNum;
    }

    public BigDecimal getOweOrderDebtMoney() {
        return oweOrderDebtMoney;
    }

    public void setOweOrderDebtMoney(BigDecimal oweOrderDebtMoney) {
        this.oweOrderDebtMoney = oweOrderDebtMoney;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Stores the caller's Date reference as is, so later changes the caller makes to that Date
     * show up here.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public BigDecimal getAccountMoney() {
        return accountMoney;
    }

    public void setAccountMoney(BigDecimal accountMoney) {
        this.accountMoney = accountMoney;
    }

    public BigDecimal getAlipayMoney() {
        return alipayMoney;
    }

    public void setAlipayMoney(BigDecimal alipayMoney) {
        this.alipayMoney = alipayMoney;
    }

    public BigDecimal getWechatPayMoney() {
        return wechatPayMoney;
    }

    public void setWechatPayMoney(BigDecimal wechatPayMoney) {
        this.wechatPayMoney = wechatPayMoney;
    }

    public Boolean getIsGroupAccountMoney() {
        return isGroupAccountMoney;
    }

    public void setIsGroupAccountMoney(Boolean isGroupAccountMoney) {
        this.isGroupAccountMoney = isGroupAccountMoney;
    }
}
