/*
 * Holds one customer's totals for a year and month as a mutable, serializable bean of plain
 * accessors. It carries receivable, received and objective amounts plus a rate.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleTotalVo implements Serializable{

	private String customerId;
	/**
	 * Year and month are Strings, so no range check applies and any text is kept.
	 */
	private String year;
	private String month;
	private BigDecimal receivableMoney;
	private BigDecimal receiptMoney;
	private BigDecimal objective;
	/**
	 * Stored as given, not computed from receivableMoney and objective, so a zero objective causes
	 * no error here.
	 */
	private BigDecimal rate;

	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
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
	public BigDecimal getObjective() {
		return objective;
	}
	public void setObjective(BigDecimal objective) {
		this.objective = objective;
	}
	public BigDecimal getRate() {
		return rate;
	}
	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	

	

}
