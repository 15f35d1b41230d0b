/*
 * Carries one named stock row: a quantity given at three levels, each with its own unit label,
 * plus stock money, a rate and a Goods.SaleMode. All of these are plain fields set and read by
 * accessors, and none is worked out from another.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

public final class StockProportionVo implements Serializable {
	private String name;
	private BigDecimal stockQty;// 库存数量
	/**
	 * None of the three quantities is converted from another here, so setting stockQty leaves
	 * luQty and midQty unchanged.
	 */
	private BigDecimal luQty;
	private BigDecimal midQty;
	private BigDecimal stockMoney;
	/**
	 * Set as given and not recomputed from stockMoney, so it no longer matches stockMoney if that
	 * is changed after setStockRate.
	 */
	private BigDecimal stockRate;
	private String unit;
	private String luUnit;
	private String midUnit;
	private Goods.SaleMode saleMode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getStockQty() {
		return stockQty;
	}

	public void setStockQty(BigDecimal stockQty) {
		this.stockQty = stockQty;
	}

	public BigDecimal getStockMoney() {
		return stockMoney;
	}

	public void setStockMoney(BigDecimal stockMoney) {
		this.stockMoney = stockMoney;
	}

	public BigDecimal getStockRate() {
		return stockRate;
	}

	public void setStockRate(BigDecimal stockRate) {
		this.stockRate = stockRate;
	}

	public Goods.SaleMode getSaleMode() {
		return saleMode;
	}

	public void setSaleMode(Goods.SaleMode saleMode) {
		this.saleMode = saleMode;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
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
}
