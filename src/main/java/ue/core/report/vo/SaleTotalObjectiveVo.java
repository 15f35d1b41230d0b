/*
 * Pairs a name with an objective amount, a receivable amount and a rate in a mutable, serializable
 * bean of plain accessors.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleTotalObjectiveVo implements Serializable{
	
	private String name;
	private BigDecimal objective;
	private BigDecimal receivableMoney;
	/**
	 * Stored, not computed, so no division by a zero objective happens here. A receivableMoney of
	 * 80 against an objective of 100 could be set as 0.8 or 80.
	 */
	private BigDecimal rate;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getObjective() {
		return objective;
	}
	public void setObjective(BigDecimal objective) {
		this.objective = objective;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}
	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}
	public BigDecimal getRate() {
		return rate;
	}
	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
	
	

	

}
