/*
 * Collects the figures of one truck-sale report. These are stock on hand in three quantity forms
 * plus its money, and for each kind of order or receipt a count held as Integer beside an amount
 * held as BigDecimal. It also holds customer counts, debt amounts, a start date and a list of
 * HandOverPayAccounts. Every member is a field with a getter returning it as stored and a setter
 * replacing it, so no total is checked against its parts, nothing is derived, and unset fields
 * stay null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ue.core.biz.entity.HandOverPayAccounts;

/**
 * Final and Serializable. Java serialization of an instance fails unless each element of
 * handOverPayAccounts is itself serializable.
 */
public final class TruckSaleReportVo implements Serializable {
	/**
	 * The three stock quantities are stored separately and none is converted from another here, so
	 * changing stockQty leaves stockLuQty and stockMidQty untouched.
	 */
	private BigDecimal stockQty;// 库存数量
	private BigDecimal stockLuQty;// 件数
	private BigDecimal stockMidQty;// 箱数
	private BigDecimal stockMoney;// 库存金额
	/**
	 * Counts use Integer, not int, so they can be null. Unboxing an unset one, as in int n =
	 * getTodayOrderNum(), throws NullPointerException.
	 */
	private Integer todayOrderNum;
	/**
	 * Amounts are BigDecimal so money stays exact. They start null, so summing them needs a null
	 * check or a zero default first.
	 */
	private BigDecimal todayOrderMoney;// 今日订单金额
	private Integer returnNum;// 退单量
	private BigDecimal returnMoney;// 退单金额
	private Integer todayReceiptNum;// 今日回款单量
	private BigDecimal todayReceiptMoney;// 今日回款金额
	private Integer allowancesNum;// 低价量车销量
	/**
	 * Set independently of allowancesNum, so a count of zero does not force this amount to zero or
	 * null.
	 */
	private BigDecimal allowancesMoney;
	private Integer preReceiptNum;// 预收单量
	private BigDecimal preReceiptMoney;
	/**
	 * alipayMoney and wechatPayMoney have no matching count field, unlike most amounts here, and
	 * this class adds neither into any other total.
	 */
	private BigDecimal alipayMoney;
	private BigDecimal wechatPayMoney;
	private Integer cashReceiptNum;// 现款单量
	private BigDecimal cashReceiptMoney;// 现款金额
	private Integer preReceiptReceiptNum;// 预收制货款单量
	private BigDecimal preReceiptReceiptMoney;
	private Integer clearReceiptNum;// 结清货款单量
	private BigDecimal clearReceiptMoney;
	private Integer feeNum;
	private BigDecimal feeMoney;
	private Integer discountNum;
	private BigDecimal discountMoney;
	/**
	 * Named with Money before Num, unlike the other count fields, so its accessors are
	 * getInnerFeeMoneyNum and setInnerFeeMoneyNum.
	 */
	private Integer innerFeeMoneyNum;
	private BigDecimal innerFeeMoney;
	private Integer feeDiscountNum;// 费用抵扣单量
	private BigDecimal feeDiscountMoney;
	/**
	 * Customer counts have no amount beside them. orderCustomerNum and visitCustomerNum are set
	 * separately, and neither is checked against the other.
	 */
	private Integer orderCustomerNum;
	private Integer visitCustomerNum;
	private Integer shipOrderNum;
	private BigDecimal shipOrderMoney;
	private Integer unShipOrderNum;
	private BigDecimal unShipOrderMoney;
	/**
	 * debtOrderMoney and hisDebtOrderMoney are two separate amounts, and neither is added into the
	 * other here.
	 */
	private BigDecimal debtOrderMoney;
	private BigDecimal hisDebtOrderMoney;
	/**
	 * Held as a mutable java.util.Date that getStartDate returns without copying, so calling
	 * setTime on the returned object changes this report's value.
	 */
	private Date startDate;
	/**
	 * The list is stored and returned by reference, not copied, so changes made through
	 * getHandOverPayAccounts affect this object.
	 */
	private List<HandOverPayAccounts> handOverPayAccounts;
	/**
	 * A single amount held beside the handOverPayAccounts list; this class does not sum the list
	 * into it.
	 */
	private BigDecimal accountMoney;
	/**
	 * Uses the Boolean wrapper, so it can be null as well as true or false. JavaBeans
	 * introspection treats getIsGroupAccountMoney as the read method of a property named
	 * isGroupAccountMoney.
	 */
	private Boolean isGroupAccountMoney;// 是否对账户进行了分组

	/**
	 * Accessors below follow a different order from the fields above, so look members up by name
	 * rather than by position.
	 */
	public Integer getOrderCustomerNum() {
		return orderCustomerNum;
	}

	public void setOrderCustomerNum(Integer orderCustomerNum) {
		this.orderCustomerNum = orderCustomerNum;
	}

	public Integer getVisitCustomerNum() {
		return visitCustomerNum;
	}

	public void setVisitCustomerNum(Integer visitCustomerNum) {
		this.visitCustomerNum = visitCustomerNum;
	}

	public Integer getTodayOrderNum() {
		return todayOrderNum;
	}

	public void setTodayOrderNum(Integer todayOrderNum) {
		this.todayOrderNum = todayOrderNum;
	}

	public BigDecimal getTodayOrderMoney() {
		return todayOrderMoney;
	}

	public void setTodayOrderMoney(BigDecimal todayOrderMoney) {
		this.todayOrderMoney = todayOrderMoney;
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

	public Integer getAllowancesNum() {
		return allowancesNum;
	}

	public void setAllowancesNum(Integer allowancesNum) {
		this.allowancesNum = allowancesNum;
	}

	public BigDecimal getAllowancesMoney() {
		return allowancesMoney;
	}

	public void setAllowancesMoney(BigDecimal allowancesMoney) {
		this.allowancesMoney = allowancesMoney;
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

	public Integer getCashReceiptNum() {
		return cashReceiptNum;
	}

	public void setCashReceiptNum(Integer cashReceiptNum) {
		this.cashReceiptNum = cashReceiptNum;
	}

	public BigDecimal getCashReceiptMoney() {
		return cashReceiptMoney;
	}

	public void setCashReceiptMoney(BigDecimal cashReceiptMoney) {
		this.cashReceiptMoney = cashReceiptMoney;
	}

	public Integer getClearReceiptNum() {
		return clearReceiptNum;
	}

	public void setClearReceiptNum(Integer clearReceiptNum) {
		this.clearReceiptNum = clearReceiptNum;
	}

	public BigDecimal getClearReceiptMoney() {
		return clearReceiptMoney;
	}

	public void setClearReceiptMoney(BigDecimal clearReceiptMoney) {
		this.clearReceiptMoney = clearReceiptMoney;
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

	public BigDecimal getDebtOrderMoney() {
		return debtOrderMoney;
	}

	public void setDebtOrderMoney(BigDecimal debtOrderMoney) {
		this.debtOrderMoney = debtOrderMoney;
	}

	public BigDecimal getHisDebtOrderMoney() {
		return hisDebtOrderMoney;
	}

	public void setHisDebtOrderMoney(BigDecimal hisDebtOrderMoney) {
		this.hisDebtOrderMoney = hisDebtOrderMoney;
	}

	public BigDecimal getStockMoney() {
		return stockMoney;
	}

	public void setStockMoney(BigDecimal stockMoney) {
		this.stockMoney = stockMoney;
	}

	public BigDecimal getStockLuQty() {
		return stockLuQty;
	}

	public void setStockLuQty(BigDecimal stockLuQty) {
		this.stockLuQty = stockLuQty;
	}

	public BigDecimal getStockMidQty() {
		return stockMidQty;
	}

	public void setStockMidQty(BigDecimal stockMidQty) {
		this.stockMidQty = stockMidQty;
	}

	public BigDecimal getStockQty() {
		return stockQty;
	}

	public void setStockQty(BigDecimal stockQty) {
		this.stockQty = stockQty;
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

	public Integer getPreReceiptReceiptNum() {
		return preReceiptReceiptNum;
	}

	public void setPreReceiptReceiptNum(Integer preReceiptReceiptNum) {
		this.preReceiptReceiptNum = preReceiptReceiptNum;
	}

	public BigDecimal getPreReceiptReceiptMoney() {
		return preReceiptReceiptMoney;
	}

	public void setPreReceiptReceiptMoney(BigDecimal preReceiptReceiptMoney) {
		this.preReceiptReceiptMoney = preReceiptReceiptMoney;
	}

	public Integer getShipOrderNum() {
		return shipOrderNum;
	}

	public void setShipOrderNum(Integer shipOrderNum) {
		this.shipOrderNum = shipOrderNum;
	}

	public BigDecimal getShipOrderMoney() {
		return shipOrderMoney;
	}

	public void setShipOrderMoney(BigDecimal shipOrderMoney) {
		this.shipOrderMoney = shipOrderMoney;
	}

	public Integer getUnShipOrderNum() {
		return unShipOrderNum;
	}

	public void setUnShipOrderNum(Integer unShipOrderNum) {
		this.unShipOrderNum = unShipOrderNum;
	}

	public BigDecimal getUnShipOrderMoney() {
		return unShipOrderMoney;
	}

	public void setUnShipOrderMoney(BigDecimal unShipOrderMoney) {
		this.unShipOrderMoney = unShipOrderMoney;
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

	public List<HandOverPayAccounts> getHandOverPayAccounts() {
		return handOverPayAccounts;
	}

	public void setHandOverPayAccounts(List<HandOverPayAccounts> handOverPayAccounts) {
		this.handOverPayAccounts = handOverPayAccounts;
	}

	public Date getStartDate() {
		return startDate;
	}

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

	/**
	 * Returns null when the flag was never set, and a test like if (getIsGroupAccountMoney()) then
	 * throws NullPointerException while unboxing. Boolean.TRUE.equals(getIsGroupAccountMoney())
	 * yields false for null.
	 */
	public Boolean getIsGroupAccountMoney() {
		return isGroupAccountMoney;
	}

	public void setIsGroupAccountMoney(Boolean isGroupAccountMoney) {
		this.isGroupAccountMoney = isGroupAccountMoney;
	}

}
