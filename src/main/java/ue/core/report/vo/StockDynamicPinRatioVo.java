/*
 * Carries one named row of stock money, sale money and a ratio value, each set and read through
 * plain accessors with no computation.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class StockDynamicPinRatioVo implements Serializable {
	private String name;
	/**
	 * Stored exactly as passed to setDynamicPinRatio and not derived here from stockMoney or
	 * saleMoney, so changing either of those leaves it as it was.
	 */
	private BigDecimal dynamicPinRatio;
	private BigDecimal stockMoney;
	private BigDecimal saleMoney;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getSaleMoney() {
		return saleMoney;
	}

	public void setSaleMoney(BigDecimal saleMoney) {
		this.saleMoney = saleMoney;
	}

	public BigDecimal getStockMoney() {
		return stockMoney;
	}

	public void setStockMoney(BigDecimal stockMoney) {
		this.stockMoney = stockMoney;
	}

	public BigDecimal getDynamicPinRatio() {
		return dynamicPinRatio;
	}

	public void setDynamicPinRatio(BigDecimal dynamicPinRatio) {
		this.dynamicPinRatio = dynamicPinRatio;
	}
}
