/*
 * Holds one order detail row as a mutable, serializable bean of plain accessors: the order id,
 * date, code, customer name, total quantity and receivable amount. Nothing is computed.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SalemanDetailVo implements Serializable{
	
	private String orderId;
	/**
	 * Kept as text, so whatever format the caller sets is returned unchanged.
	 */
	private String orderDate;
	private String code;
	private String customerName;
	/**
	 * A BigDecimal, so fractional quantities fit. Like receivableMoney, it starts null.
	 */
	private BigDecimal totalQty;
	private BigDecimal receivableMoney;

	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public BigDecimal getTotalQty() {
		return totalQty;
	}
	public void setTotalQty(BigDecimal totalQty) {
		this.totalQty = totalQty;
	}
	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}
	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}

}
