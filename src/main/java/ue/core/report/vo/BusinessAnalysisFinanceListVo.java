/*
 * Serves both as one receivable or overdue record and as a container for lists of such records.
 * Four list fields hold instances of this same class, so a result can nest rows under a summary.
 * Each instance carries a document code and date, receivable, receipt, shipped and overdue
 * amounts, overdue days, and an id and name. There is no logic. The code that builds the finance
 * analysis fills whichever fields a given view needs and leaves the rest null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Unlike the other report beans, this class is not final, so it can be subclassed. It implements
 * Serializable, which for the nested lists requires list implementations that are themselves
 * serializable.
 */
public class BusinessAnalysisFinanceListVo implements Serializable {
	private String orderDate;
	private String code;
	private BigDecimal receivableMoney; // 销售金额
	private BigDecimal overdueDay;// 逾期天数
	private BigDecimal receiptMoney;// 回款金额

	private BigDecimal shippedOrderMoney;
	private BigDecimal overdueMoney;

	/**
	 * The type allows nesting to any depth, since each element may carry lists of its own.
	 */
	private List<BusinessAnalysisFinanceListVo> rsOverdueAccountList;
	/**
	 * This value is stored, not computed from the overdueDay of the rows in the lists, so the
	 * caller must set it.
	 */
	private BigDecimal maxOverdueDay;
	private String name;
	private String id;

	/**
	 * 过期未回款客户明细
	 */
	private List<BusinessAnalysisFinanceListVo> moneyBackCustomerList;
	/**
	 * These totals are kept as their own fields rather than summed from the receivableMoney or
	 * receiptMoney of listed rows. They keep their last set value even if a list changes.
	 */
	private BigDecimal totalReceiptMoney;
	private BigDecimal totalReceivableMoney;

	// 过期未收回款清单明细
	private List<BusinessAnalysisFinanceListVo> overdueOutReceiptList;
	// 逾期客户详情
	private List<BusinessAnalysisFinanceListVo> overdueCustomerDetailList;

	public BigDecimal getShippedOrderMoney() {
		return shippedOrderMoney;
	}

	public void setShippedOrderMoney(BigDecimal shippedOrderMoney) {
		this.shippedOrderMoney = shippedOrderMoney;
	}

	public BigDecimal getOverdueMoney() {
		return overdueMoney;
	}

	public void setOverdueMoney(BigDecimal overdueMoney) {
		this.overdueMoney = overdueMoney;
	}

	public BigDecimal getReceiptMoney() {
		return receiptMoney;
	}

	public void setReceiptMoney(BigDecimal receiptMoney) {
		this.receiptMoney = receiptMoney;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<BusinessAnalysisFinanceListVo> getRsOverdueAccountList() {
		return rsOverdueAccountList;
	}

	public void setRsOverdueAccountList(List<BusinessAnalysisFinanceListVo> rsOverdueAccountList) {
		this.rsOverdueAccountList = rsOverdueAccountList;
	}

	/**
	 * The value comes back exactly as set; a summary that never set it returns null, even when its
	 * lists hold rows with overdue days.
	 */
	public BigDecimal getMaxOverdueDay() {
		return maxOverdueDay;
	}

	public void setMaxOverdueDay(BigDecimal maxOverdueDay) {
		this.maxOverdueDay = maxOverdueDay;
	}

	public List<BusinessAnalysisFinanceListVo> getMoneyBackCustomerList() {
		return moneyBackCustomerList;
	}

	public void setMoneyBackCustomerList(List<BusinessAnalysisFinanceListVo> moneyBackCustomerList) {
		this.moneyBackCustomerList = moneyBackCustomerList;
	}

	public BigDecimal getTotalReceiptMoney() {
		return totalReceiptMoney;
	}

	public void setTotalReceiptMoney(BigDecimal totalReceiptMoney) {
		this.totalReceiptMoney = totalReceiptMoney;
	}

	public BigDecimal getTotalReceivableMoney() {
		return totalReceivableMoney;
	}

	public void setTotalReceivableMoney(BigDecimal totalReceivableMoney) {
		this.totalReceivableMoney = totalReceivableMoney;
	}

	public List<BusinessAnalysisFinanceListVo> getOverdueOutReceiptList() {
		return overdueOutReceiptList;
	}

	public void setOverdueOutReceiptList(List<BusinessAnalysisFinanceListVo> overdueOutReceiptList) {
		this.overdueOutReceiptList = overdueOutReceiptList;
	}

	public List<BusinessAnalysisFinanceListVo> getOverdueCustomerDetailList() {
		return overdueCustomerDetailList;
	}

	public void setOverdueCustomerDetailList(List<BusinessAnalysisFinanceListVo> overdueCustomerDetailList) {
		this.overdueCustomerDetailList = overdueCustomerDetailList;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}

	public BigDecimal getOverdueDay() {
		return overdueDay;
	}

	public void setOverdueDay(BigDecimal overdueDay) {
		this.overdueDay = overdueDay;
	}

}
