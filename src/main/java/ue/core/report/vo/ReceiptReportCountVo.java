/*
 * Holds one set of receipt count figures, with counts as Integer and amounts as BigDecimal, all
 * null until set. The class is final and has no logic beyond plain accessors.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class ReceiptReportCountVo implements Serializable
{
	private BigDecimal preReceiptMoney;

	/**
	 * These Integer wrappers can be null. Callers that add counts or unbox them into int must
	 * guard against a missing value or get a NullPointerException.
	 */
	private Integer preReceiptNum;

	private Integer receiptNum;

	private Integer receiptCustmerNum;

	private Integer visitCustomerNum;

	/**
	 * Stored independently of preReceiptMoney; nothing here adds one into the other.
	 */
	private BigDecimal totalReceiptMoney;

	public Integer getReceiptNum()
	{
		return receiptNum;
	}

	public void setReceiptNum(Integer receiptNum)
	{
		this.receiptNum = receiptNum;
	}

	public Integer getReceiptCustmerNum()
	{
		return receiptCustmerNum;
	}

	public void setReceiptCustmerNum(Integer receiptCustmerNum)
	{
		this.receiptCustmerNum = receiptCustmerNum;
	}

	public Integer getVisitCustomerNum()
	{
		return visitCustomerNum;
	}

	public void setVisitCustomerNum(Integer visitCustomerNum)
	{
		this.visitCustomerNum = visitCustomerNum;
	}

	public BigDecimal getTotalReceiptMoney()
	{
		return totalReceiptMoney;
	}

	public void setTotalReceiptMoney(BigDecimal totalReceiptMoney)
	{
		this.totalReceiptMoney = totalReceiptMoney;
	}

	public Integer getPreReceiptNum()
	{
		return preReceiptNum;
	}

	public void setPreReceiptNum(Integer preReceiptNum)
	{
		this.preReceiptNum = preReceiptNum;
	}

	public BigDecimal getPreReceiptMoney()
	{
		return preReceiptMoney;
	}

	public void setPreReceiptMoney(BigDecimal preReceiptMoney)
	{
		this.preReceiptMoney = preReceiptMoney;
	}
}
