/*
 * Holds one day's receipt totals for a customer, with the day split into the yeard, monthd and
 * dayd strings. getReceiptDate is the only derived value. It joins those three parts on each call,
 * so it always reflects the current field values.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReceiptTotalDayVo implements Serializable
{
	private String customerId;
	
	/**
	 * The year, month and day parts are Strings, so they are joined verbatim with no padding or
	 * validation.
	 */
	private String yeard;

	private String monthd;

	private String dayd;

	private Integer receiptNum;

	private BigDecimal preReceiptMoney;

	private BigDecimal preReceiptBalance;

	private BigDecimal receiptMoney;

	private BigDecimal receivableMoney;

	private BigDecimal feeMoney;

	public String getYeard()
	{
		return yeard;
	}

	public void setYeard(String yeard)
	{
		this.yeard = yeard;
	}

	public String getMonthd()
	{
		return monthd;
	}

	public void setMonthd(String monthd)
	{
		this.monthd = monthd;
	}

	public String getDayd()
	{
		return dayd;
	}

	public void setDayd(String dayd)
	{
		this.dayd = dayd;
	}

	public Integer getReceiptNum()
	{
		return receiptNum;
	}

	public void setReceiptNum(Integer receiptNum)
	{
		this.receiptNum = receiptNum;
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

	public String getCustomerId()
	{
		return customerId;
	}

	public void setCustomerId(String customerId)
	{
		this.customerId = customerId;
	}
	
	/**
	 * Concatenates the parts with "-" and applies no formatting. Month and day parts "7" and "3"
	 * give a value ending in "-7-3", not "-07-03". Any part left null appears as the text "null",
	 * because Java string concatenation converts null that way.
	 */
	public String getReceiptDate()
	{
		return yeard + "-" + monthd + "-" + dayd;
	}
}
