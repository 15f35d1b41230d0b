/*
 * Carries one row of purchase-order report data between layers as a mutable, Serializable bean.
 * Every field starts null and is filled only through its setter, and each getter hands back
 * exactly what was last set, with no defaults, validation or arithmetic. Money and quantity
 * figures are BigDecimal, and totals such as arrival and unarrived money are computed elsewhere
 * and only stored here. The nested Status enum limits the order state to five lowercase constants.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class PurchaseOrdersVo implements Serializable
{
	private String supplierName;

	private String editor;

	private String creator;

	/**
	 * Wrapper Boolean, so it has three states: true, false, and null when never set. Unboxing a
	 * null into a boolean throws NullPointerException.
	 */
	private Boolean isCancelled;

	private String code;

	private BigDecimal totalQty;

	private String enterprise;

	private BigDecimal unArrivalMoney;

	private BigDecimal totalMoney;

	/**
	 * Held as a BigDecimal rather than a Date, unlike arrivalDate and purchaseOrderDate, so no
	 * date conversion happens here. createDate follows the same pattern.
	 */
	private BigDecimal editDate;

	private String operatorName;

	private String operator;

	private Date arrivalDate;

	private Date purchaseOrderDate;

	private Boolean isDeleted;

	private Boolean closed;

	private String supplier;

	private BigDecimal arrivalMoney;

	private String id;

	private BigDecimal createDate;

	/**
	 * Null until set, since there is no default state such as created.
	 */
	private Status status;

	/**
	 * Stored as given; nothing here derives it from arrivalMoney and totalMoney. A caller that
	 * changes either of those must also reset this value.
	 */
	private BigDecimal arrivalRate;

	private BigDecimal todayPurchaseNum;

	private BigDecimal todayPurchaseMoney;

	private BigDecimal arrivalSummary;

	private BigDecimal purchaseSummary;
	
	private String remark;
	
	private Date purchaseDate;
	
	private BigDecimal totalPayMoney;
	
	public String getSupplierName()
	{
		return supplierName;
	}

	public void setSupplierName(String supplierName)
	{
		this.supplierName = supplierName;
	}

	public String getEditor()
	{
		return editor;
	}

	public void setEditor(String editor)
	{
		this.editor = editor;
	}

	public String getCreator()
	{
		return creator;
	}

	public void setCreator(String creator)
	{
		this.creator = creator;
	}

	/**
	 * Named getCancelled rather than getIsCancelled, so JavaBeans introspection exposes the
	 * property as "cancelled", not as the field name isCancelled, and any mapping by property name
	 * must use "cancelled". getDeleted works the same way for isDeleted.
	 */
	public Boolean getCancelled()
	{
		return isCancelled;
	}

	public void setCancelled(Boolean isCancelled)
	{
		this.isCancelled = isCancelled;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public BigDecimal getTotalQty()
	{
		return totalQty;
	}

	public void setTotalQty(BigDecimal totalQty)
	{
		this.totalQty = totalQty;
	}

	public String getEnterprise()
	{
		return enterprise;
	}

	public void setEnterprise(String enterprise)
	{
		this.enterprise = enterprise;
	}

	public BigDecimal getUnArrivalMoney()
	{
		return unArrivalMoney;
	}

	public void setUnArrivalMoney(BigDecimal unArrivalMoney)
	{
		this.unArrivalMoney = unArrivalMoney;
	}

	public BigDecimal getTotalMoney()
	{
		return totalMoney;
	}

	public void setTotalMoney(BigDecimal totalMoney)
	{
		this.totalMoney = totalMoney;
	}

	public BigDecimal getEditDate()
	{
		return editDate;
	}

	public void setEditDate(BigDecimal editDate)
	{
		this.editDate = editDate;
	}

	public String getOperatorName()
	{
		return operatorName;
	}

	public void setOperatorName(String operatorName)
	{
		this.operatorName = operatorName;
	}

	public String getOperator()
	{
		return operator;
	}

	public void setOperator(String operator)
	{
		this.operator = operator;
	}

	public Date getArrivalDate()
	{
		return arrivalDate;
	}

	public void setArrivalDate(Date arrivalDate)
	{
		this.arrivalDate = arrivalDate;
	}

	public Date getPurchaseOrderDate()
	{
		return purchaseOrderDate;
	}

	public void setPurchaseOrderDate(Date purchaseOrderDate)
	{
		this.purchaseOrderDate = purchaseOrderDate;
	}

	public Boolean getDeleted()
	{
		return isDeleted;
	}

	public void setDeleted(Boolean isDeleted)
	{
		this.isDeleted = isDeleted;
	}

	public Boolean getClosed()
	{
		return closed;
	}

	public void setClosed(Boolean closed)
	{
		this.closed = closed;
	}

	public String getSupplier()
	{
		return supplier;
	}

	public void setSupplier(String supplier)
	{
		this.supplier = supplier;
	}

	public BigDecimal getArrivalMoney()
	{
		return arrivalMoney;
	}

	public void setArrivalMoney(BigDecimal arrivalMoney)
	{
		this.arrivalMoney = arrivalMoney;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public BigDecimal getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate(BigDecimal createDate)
	{
		this.createDate = createDate;
	}

	public Status getStatus()
	{
		return status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public BigDecimal getArrivalRate()
	{
		return arrivalRate;
	}

	public void setArrivalRate(BigDecimal arrivalRate)
	{
		this.arrivalRate = arrivalRate;
	}

	public BigDecimal getTodayPurchaseNum()
	{
		return todayPurchaseNum;
	}

	public void setTodayPurchaseNum(BigDecimal todayPurchaseNum)
	{
		this.todayPurchaseNum = todayPurchaseNum;
	}

	public BigDecimal getTodayPurchaseMoney()
	{
		return todayPurchaseMoney;
	}

	public void setTodayPurchaseMoney(BigDecimal todayPurchaseMoney)
	{
		this.todayPurchaseMoney = todayPurchaseMoney;
	}

	public BigDecimal getArrivalSummary()
	{
		return arrivalSummary;
	}

	public void setArrivalSummary(BigDecimal arrivalSummary)
	{
		this.arrivalSummary = arrivalSummary;
	}

	public BigDecimal getPurchaseSummary()
	{
		return purchaseSummary;
	}

	public void setPurchaseSummary(BigDecimal purchaseSummary)
	{
		this.purchaseSummary = purchaseSummary;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public Date getPurchaseDate()
	{
		return purchaseDate;
	}

	public void setPurchaseDate(Date purchaseDate)
	{
		this.purchaseDate = purchaseDate;
	}

	public BigDecimal getTotalPayMoney()
	{
		return totalPayMoney;
	}

	public void setTotalPayMoney(BigDecimal totalPayMoney)
	{
		this.totalPayMoney = totalPayMoney;
	}

	/**
	 * Implicitly static nested enum. It is a different type from ReceiptTotalOrderVo.Status, even
	 * though both share the name and the created and finished constants. Enum.valueOf matches
	 * names case-sensitively, so incoming text must be exactly lowercase, for example "approved"
	 * and not "APPROVED".
	 */
	public enum Status
	{
		created, approved, unapproved, finished, discard
	}
}
