/*
 * Holds the summary counters of a sales report as a mutable, serializable bean whose Integer
 * counts and BigDecimal amounts are set and read through plain accessors. The rate fields are
 * stored, not computed, so the class never divides and cannot fail on a zero visit count.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleReportCountVo implements Serializable{
	
	//客户完成数量
	private Integer custmerNum;
	
	//实访客户数量
	private Integer visitCustomerNum;
	
	//成交率
	private BigDecimal rate;
	
	//订单总量
	private Integer orderNum;
	
	//应收货款
	private BigDecimal totalReceivableMoney;
	
	//总利润
	private BigDecimal totalProfit;
	
	//利润率
	private BigDecimal csProfitRateDimension;
	
	
	
	

	public BigDecimal getTotalProfit() {
		return totalProfit;
	}

	public void setTotalProfit(BigDecimal totalProfit) {
		this.totalProfit = totalProfit;
	}

	/**
	 * Null until set, so unboxing this Integer to int beforehand throws NullPointerException; the
	 * same holds for the other two Integer getters.
	 */
	public Integer getCustmerNum() {
		return custmerNum;
	}

	public void setCustmerNum(Integer custmerNum) {
		this.custmerNum = custmerNum;
	}

	public Integer getVisitCustomerNum() {
		return visitCustomerNum;
	}

	public void setVisitCustomerNum(Integer visitCustomerNum) {
		this.visitCustomerNum = visitCustomerNum;
	}

	public BigDecimal getRate() {
		return rate;
	}

	/**
	 * Takes the rate as given. Nothing relates it to custmerNum and visitCustomerNum, so 3 out of
	 * 4 could be stored as 0.75 or as 75.
	 */
	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public BigDecimal getTotalReceivableMoney() {
		return totalReceivableMoney;
	}

	public void setTotalReceivableMoney(BigDecimal totalReceivableMoney) {
		this.totalReceivableMoney = totalReceivableMoney;
	}

	public BigDecimal getCsProfitRateDimension() {
		return csProfitRateDimension;
	}

	/**
	 * Stored independently of totalProfit and totalReceivableMoney; no division happens here.
	 */
	public void setCsProfitRateDimension(BigDecimal csProfitRateDimension) {
		this.csProfitRateDimension = csProfitRateDimension;
	}

	
	

	
}
