/*
 * Holds one row of a sales report as a mutable, serializable bean. A row can carry customer,
 * operator and goods keys together with money, profit and per-unit quantity figures. Each field is
 * read and written through a plain getter and setter, and nothing requires any key group to be
 * set. No figure is derived from another inside the class.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleReportVo implements Serializable{
	
	private String name;//客户名
	private String customerId;//客户id
	/**
	 * money and totalMoney are independent fields; neither setter touches the other.
	 */
	private BigDecimal money;//数码应收金额
	private BigDecimal totalMoney;//订单金额
	/**
	 * Stored as given rather than computed from money and totalMoney, so it stays null unless set.
	 */
	private BigDecimal moneyRate;//权重
	private BigDecimal profit;//利润
	/**
	 * Not derived from profit. For a profit of 20 on a totalMoney of 100, the caller decides
	 * whether to store 0.2 or 20.
	 */
	private BigDecimal profitRate;//利润率
	
	private String operatorId;//业务员编号
	private String operatorName;//业务员名称
	
	private String goodsId;//商品编码
	private String goodsName;//商品名称
	
	/**
	 * Unit names and their quantities come from separate setters, so a name can be present with a
	 * null quantity, or the reverse.
	 */
	private String luUnit;//大单位
    private BigDecimal luQty;//大单位数量
    /**
     * Kept apart from luQty, midQty and qty; nothing checks that it matches them or adds them up.
     */
    private BigDecimal totalQty;//总数量
    private String unit;//基本单位
    private String midUnit;//中单位
    private BigDecimal midQty;//中单位数量
    private BigDecimal qty;//出库数量


	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOperatorId() {
		return operatorId;
	}
	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}
	public String getOperatorName() {
		return operatorName;
	}
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
	public String getLuUnit() {
		return luUnit;
	}
	public void setLuUnit(String luUnit) {
		this.luUnit = luUnit;
	}
	public BigDecimal getLuQty() {
		return luQty;
	}
	public void setLuQty(BigDecimal luQty) {
		this.luQty = luQty;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getMidUnit() {
		return midUnit;
	}
	public void setMidUnit(String midUnit) {
		this.midUnit = midUnit;
	}
	public BigDecimal getMidQty() {
		return midQty;
	}
	public void setMidQty(BigDecimal midQty) {
		this.midQty = midQty;
	}
	public BigDecimal getQty() {
		return qty;
	}
	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}
	/**
	 * Returns the stored reference. BigDecimal is immutable, so callers cannot alter this field
	 * through it.
	 */
	public BigDecimal getMoney() {
		return money;
	}
	public void setMoney(BigDecimal money) {
		this.money = money;
	}
	public BigDecimal getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(BigDecimal totalMoney) {
		this.totalMoney = totalMoney;
	}
	public BigDecimal getMoneyRate() {
		return moneyRate;
	}
	public void setMoneyRate(BigDecimal moneyRate) {
		this.moneyRate = moneyRate;
	}
	public BigDecimal getProfit() {
		return profit;
	}
	public void setProfit(BigDecimal profit) {
		this.profit = profit;
	}
	public BigDecimal getProfitRate() {
		return profitRate;
	}
	public void setProfitRate(BigDecimal profitRate) {
		this.profitRate = profitRate;
	}
	
	public BigDecimal getTotalQty() {
		return totalQty;
	}
	public void setTotalQty(BigDecimal totalQty) {
		this.totalQty = totalQty;
	}
	

}
