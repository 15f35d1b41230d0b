/*
 * Holds receipt totals for one customer in one period, named by the year and month Strings.
 * Amounts are split between the pre-receipt side (money, balance and discount) and the regular
 * side (receipt, receivable, discount and fee money). Unlike ReceiptTotalDayVo, it has no derived
 * date getter, and no figure is calculated from another.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReceiptTotalVo implements Serializable
{
	/**
	 * Year and month are Strings with no range check, so a month outside 1 to 12 is stored as
	 * given.
	 */
	private String year;

	private String customerId;

	private String month;

	/**
	 * preReceiptDiscount and discountMoney are separate fields with separate accessors. Setting
	 * one leaves the other null, and nothing here sums or compares them.
	 */
	private BigDecimal preReceiptDiscount;

	private BigDecimal preReceiptMoney;

	private BigDecimal preReceiptBalance;

	private BigDecimal receiptMoney;

	private BigDecimal receivableMoney;

	private BigDecimal discountMoney;

	private BigDecimal feeMoney;

	public String getYear()
	{
		return year;
	}

	public void setYear(String year)
	{
		this.year = year;
	}

	public String getMonth()
	{
		return month;
	}

	public void setMonth(String month)
	{
		this.month = month;
	}

	public BigDecimal getPreReceiptMoney()
	{
		return preReceiptMoney;
	}

	public void setPreReceiptMoney(BigDecimal preReceiptMoney)
	{
		this.preReceiptMoney = preReceiptMoney;
	}

	public BigDecimal getPreReceiptBalance()
	{
		return preReceiptBalance;
	}

	public void setPreReceiptBalance(BigDecimal preReceiptBalance)
	{
		this.preReceiptBalance = preReceiptBalance;
	}

	public BigDecimal getReceiptMoney()
	{
		return receiptMoney;
	}

	public void setReceiptMoney(BigDecimal receiptMoney)
	{
		this.receiptMoney = receiptMoney;
	}

	public BigDecimal getReceivableMoney()
	{
		return receivableMoney;
	}

	public void setReceivableMoney(BigDecimal receivableMoney)
	{
		this.receivableMoney = receivableMoney;
	}

	public BigDecimal getFeeMoney()
	{
		return feeMoney;
	}

	public void setFeeMoney(BigDecimal feeMoney)
	{
		this.feeMoney = feeMoney;
	}

	public BigDecimal getPreReceiptDiscount()
	{
		return preReceiptDiscount;
	}

	public void setPreReceiptDiscount(BigDecimal preReceiptDiscount)
	{
		this.preReceiptDiscount = preReceiptDiscount;
	}

	public BigDecimal getDiscountMoney()
	{
		return discountMoney;
	}

	public void setDiscountMoney(BigDecimal discountMoney)
	{
		this.discountMoney = discountMoney;
	}

	public String getCustomerId()
	{
		return customerId;
	}

	public void setCustomerId(String customerId)
	{
		this.customerId = customerId;
	}
}
