/*
 * Holds one ranking row as a mutable, serializable bean: an id and name, an Integer order count
 * and several BigDecimal amounts, including an objective and a rate. Every value is stored exactly
 * as set; no ranking, sum or rate is computed in the class.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SalemanRankVo implements  Serializable{
	private String id;//主键id
	private String name;
	/**
	 * An Integer, so unboxing it while it is unset throws NullPointerException.
	 */
	private Integer orderTotal;
	private BigDecimal receivableMoney;
	private BigDecimal gatheringMoney;
	private BigDecimal objective;
	/**
	 * Not derived from receivableMoney and objective. For example, 50 of 200 may be stored as 0.25
	 * or as 25, as the caller chooses.
	 */
	private BigDecimal rate;
	/**
	 * mreceivableMoney and sreceivableMoney are separate from receivableMoney; nothing checks how
	 * the three relate.
	 */
	private BigDecimal mreceivableMoney;
	private BigDecimal sreceivableMoney;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getOrderTotal() {
		return orderTotal;
	}
	public void setOrderTotal(Integer orderTotal) {
		this.orderTotal = orderTotal;
	}
	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}
	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}
	public BigDecimal getGatheringMoney() {
		return gatheringMoney;
	}
	public void setGatheringMoney(BigDecimal gatheringMoney) {
		this.gatheringMoney = gatheringMoney;
	}
	public BigDecimal getObjective() {
		return objective;
	}
	public void setObjective(BigDecimal objective) {
		this.objective = objective;
	}
	public BigDecimal getMreceivableMoney() {
		return mreceivableMoney;
	}
	public void setMreceivableMoney(BigDecimal mreceivableMoney) {
		this.mreceivableMoney = mreceivableMoney;
	}
	public BigDecimal getRate() {
		return rate;
	}
	public void setRate(BigDecimal rate) {
		this.rate = rate;
	}
	public BigDecimal getSreceivableMoney() {
		return sreceivableMoney;
	}
	public void setSreceivableMoney(BigDecimal sreceivableMoney) {
		this.sreceivableMoney = sreceivableMoney;
	}
	
	
	
	
}
