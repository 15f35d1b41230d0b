/*
 * Holds one order row of a sales total as a mutable, serializable bean of plain accessors. The row
 * carries money figures, overdue values, an outDate and the order status. Dates are held in two
 * forms: orderDate and preReceiptDate are free text, while outDate is a java.util.Date, so callers
 * format or parse them differently. Nothing is derived; the overdue values in particular are only
 * stored.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import ue.core.biz.entity.Order;

public final class SaleTotalOrderVo implements Serializable{

	private String id;
	private String code;
	/**
	 * Kept as text, so no date parsing or validation happens when it is set.
	 */
	private String orderDate;
	private String customerName;
	private BigDecimal totalQty;
	private BigDecimal receivableMoney;
	/**
	 * Independent of receivableMoney; nothing computes a difference between the two here.
	 */
	private BigDecimal receiptMoney;
	private BigDecimal profit;
	private String operatorName;
	/**
	 * Uses the Status enum nested in Order, so only that type's constants can be assigned.
	 */
	private Order.Status status;
	private String preReceiptDate;
	private BigDecimal overdueMoney; //逾期金额
	/**
	 * An Integer, so unboxing it while it is unset throws NullPointerException. Nothing here
	 * computes it from preReceiptDate.
	 */
	private Integer overdueDay; //逾期天数
	/**
	 * The setter stores the caller's Date and the getter returns that same object. Because Date is
	 * mutable, changing it on either side changes this field too.
	 */
	private Date outDate;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public BigDecimal getTotalQty() {
		return totalQty;
	}
	public void setTotalQty(BigDecimal totalQty) {
		this.totalQty = totalQty;
	}
	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}
	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}
	public BigDecimal getReceiptMoney() {
		return receiptMoney;
	}
	public void setReceiptMoney(BigDecimal receiptMoney) {
		this.receiptMoney = receiptMoney;
	}
	public BigDecimal getProfit() {
		return profit;
	}
	public void setProfit(BigDecimal profit) {
		this.profit = profit;
	}
	public String getOperatorName() {
		return operatorName;
	}
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public enum Status{
		created,    
        rejected,
        approved,
        shipped,
        signed,
        finished,
	}
	public Order.Status getStatus() {
		return status;
	}
	public void setStatus(Order.Status status) {
		this.status = status;
	}
	public String getPreReceiptDate() {
		return preReceiptDate;
	}
	public void setPreReceiptDate(String preReceiptDate) {
		this.preReceiptDate = preReceiptDate;
	}
	public BigDecimal getOverdueMoney() {
		return overdueMoney;
	}
	public void setOverdueMoney(BigDecimal overdueMoney) {
		this.overdueMoney = overdueMoney;
	}
	public Integer getOverdueDay() {
		return overdueDay;
	}
	public void setOverdueDay(Integer overdueDay) {
		this.overdueDay = overdueDay;
	}
	public Date getOutDate() {
		return outDate;
	}
	public void setOutDate(Date outDate) {
		this.outDate = outDate;
	}
	
	
	

}
