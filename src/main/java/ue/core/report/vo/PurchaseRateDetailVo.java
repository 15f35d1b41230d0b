/*
 * Carries one row of purchase rate figures keyed by the monthd string. The class is final and only
 * stores values, so rate and monthRate are never computed here from purchaseMoney, paymentMoney or
 * objective.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class PurchaseRateDetailVo implements Serializable
{
	private BigDecimal rate;

	private BigDecimal objective;

	private BigDecimal purchaseMoney;

	/**
	 * Kept as a String rather than a number. If callers sort on it, "10" orders before "9" unless
	 * the values are zero-padded.
	 */
	private String monthd;

	private BigDecimal paymentMoney;

	private BigDecimal monthRate;
	
	public String getMonthd()
	{
		return monthd;
	}

	public void setMonthd(String monthd)
	{
		this.monthd = monthd;
	}

	public BigDecimal getPurchaseMoney()
	{
		return purchaseMoney;
	}

	public void setPurchaseMoney(BigDecimal purchaseMoney)
	{
		this.purchaseMoney = purchaseMoney;
	}

	public BigDecimal getObjective()
	{
		return objective;
	}

	public void setObjective(BigDecimal objective)
	{
		this.objective = objective;
	}

	public BigDecimal getMonthRate()
	{
		return monthRate;
	}

	public void setMonthRate(BigDecimal monthRate)
	{
		this.monthRate = monthRate;
	}

	public BigDecimal getRate()
	{
		return rate;
	}

	public void setRate(BigDecimal rate)
	{
		this.rate = rate;
	}

	public BigDecimal getPaymentMoney()
	{
		return paymentMoney;
	}

	public void setPaymentMoney(BigDecimal paymentMoney)
	{
		this.paymentMoney = paymentMoney;
	}
}
