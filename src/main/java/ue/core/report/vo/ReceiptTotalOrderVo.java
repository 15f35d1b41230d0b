/*
 * Holds one receipt order row for a report. Its dates are kept as preformatted Strings rather than
 * Date values, and its state is limited to the nested two-value Status enum. Every accessor stores
 * or returns the field unchanged.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReceiptTotalOrderVo implements Serializable
{
	private String id;

	private String customerName;

	/**
	 * A plain String, unlike ReceiptTotalDayVo, where getReceiptDate builds a same-named value
	 * from parts. Here it is exactly what the caller set, in whatever format the caller used.
	 */
	private String receiptDate;

	private String code;

	private Status status;

	private String type;

	private BigDecimal receiptMoney;

	private String operatorName;

	private String orderDate;

	private BigDecimal receivableMoney;

	private BigDecimal feeMoney;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getReceiptDate()
	{
		return receiptDate;
	}

	public void setReceiptDate(String receiptDate)
	{
		this.receiptDate = receiptDate;
	}

	public String getCustomerName()
	{
		return customerName;
	}

	public void setCustomerName(String customerName)
	{
		this.customerName = customerName;
	}

	public Status getStatus()
	{
		return status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public BigDecimal getReceiptMoney()
	{
		return receiptMoney;
	}

	public void setReceiptMoney(BigDecimal receiptMoney)
	{
		this.receiptMoney = receiptMoney;
	}

	public String getOperatorName()
	{
		return operatorName;
	}

	public void setOperatorName(String operatorName)
	{
		this.operatorName = operatorName;
	}

	public String getOrderDate()
	{
		return orderDate;
	}

	public void setOrderDate(String orderDate)
	{
		this.orderDate = orderDate;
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

	/**
	 * Separate from PurchaseOrdersVo.Status even though both contain created and finished, so
	 * values cannot be assigned across the two types. Converting between them has to go through
	 * name() and valueOf, which match case-sensitively.
	 */
	public static enum Status
	{
		created, finished
	}
}
