/*
 * Holds one receipt report line that pairs a customer (customerId and name) with an operator
 * (operatorId and operatorName) and two amounts. The final class only stores and returns what it
 * is given.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class ReceiptReportVo implements Serializable
{
	private String customerId;

	private String operatorId;

	private String name;

	private String operatorName;

	private BigDecimal receiptMoney;

	/**
	 * Set independently of receiptMoney. No profit is derived inside this class, so the caller
	 * supplies both values.
	 */
	private BigDecimal receiptProfit;

	public String getCustomerId()
	{
		return customerId;
	}

	public void setCustomerId(String customerId)
	{
		this.customerId = customerId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public BigDecimal getReceiptMoney()
	{
		return receiptMoney;
	}

	public void setReceiptMoney(BigDecimal receiptMoney)
	{
		this.receiptMoney = receiptMoney;
	}

	public String getOperatorId()
	{
		return operatorId;
	}

	public void setOperatorId(String operatorId)
	{
		this.operatorId = operatorId;
	}

	public String getOperatorName()
	{
		return operatorName;
	}

	public void setOperatorName(String operatorName)
	{
		this.operatorName = operatorName;
	}

	public BigDecimal getReceiptProfit()
	{
		return receiptProfit;
	}

	public void setReceiptProfit(BigDecimal receiptProfit)
	{
		this.receiptProfit = receiptProfit;
	}
}
