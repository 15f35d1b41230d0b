/*
 * Holds one day's receivable and sale totals for a customer, along with an order count.
 * getOrderDate rebuilds the day as text from its three parts, the same way ReceiptTotalDayVo
 * builds getReceiptDate.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReceivableTotalDayVo implements Serializable
{
	private String customerId;

	private String yeard;

	private String monthd;

	private String dayd;

	private Integer orderNum;

	private BigDecimal receivableMoney;

	private BigDecimal saleMoney;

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

	public Integer getOrderNum()
	{
		return orderNum;
	}

	public void setOrderNum(Integer orderNum)
	{
		this.orderNum = orderNum;
	}

	public BigDecimal getReceivableMoney()
	{
		return receivableMoney;
	}

	public void setReceivableMoney(BigDecimal receivableMoney)
	{
		this.receivableMoney = receivableMoney;
	}

	public BigDecimal getSaleMoney()
	{
		return saleMoney;
	}

	public void setSaleMoney(BigDecimal saleMoney)
	{
		this.saleMoney = saleMoney;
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
	 * Joins the parts verbatim with "-". Any null part appears as "null" and unpadded parts stay
	 * unpadded, so yeard, monthd and dayd should all be set before this is read.
	 */
	public String getOrderDate()
	{
		return yeard + "-" + monthd + "-" + dayd;
	}
}
