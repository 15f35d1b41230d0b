/*
 * Holds one day's totals for a customer, with the date kept as three separate text parts and a
 * single method that joins them. getOrderDate is the only derived value; every other accessor just
 * stores or returns a field.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleTotalDayVo implements Serializable{
	
	private String customerId;
	private String yeard;
	private String monthd;
	private String dayd;
	/**
	 * An Integer, so reading it into an int while it is unset throws NullPointerException.
	 */
	private Integer orderNum;
	private BigDecimal receivableMoney;
	private BigDecimal profit;


	public String getYeard() {
		return yeard;
	}
	public void setYeard(String yeard) {
		this.yeard = yeard;
	}
	public String getMonthd() {
		return monthd;
	}
	public void setMonthd(String monthd) {
		this.monthd = monthd;
	}
	public String getDayd() {
		return dayd;
	}
	public void setDayd(String dayd) {
		this.dayd = dayd;
	}
	public Integer getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}
	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}
	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}
	public BigDecimal getProfit() {
		return profit;
	}
	public void setProfit(BigDecimal profit) {
		this.profit = profit;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	/**
	 * Joins the parts with hyphens and adds no padding or checks, so parts "Y", "M" and "D" give
	 * "Y-M-D". A part left unset appears as the text null.
	 */
	public String getOrderDate(){
		return yeard+"-"+monthd+"-"+dayd;
	}
	

	

}
