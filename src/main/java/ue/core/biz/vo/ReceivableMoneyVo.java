/*
 * Carries one order's receivable figures for a customer: ids, code, customer name, order and ship
 * dates, receivable, receipt and debt amounts, and a truck-sale value. Each value is stored
 * exactly as set. debtMoney is not computed from receivableMoney and receiptMoney, so whoever
 * fills the object must keep the three consistent.
 */
package ue.core.biz.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * All field types here (String, BigDecimal, Boolean, Date) are Serializable, so default
 * serialization covers the whole object.
 */
public final class ReceivableMoneyVo implements Serializable {

    private String customerId;
    private String orderId;
    private String orderCode;
    private String customerName;
    private BigDecimal debtMoney;
    /**
     * isTruckSale may be null, so test it with Boolean.TRUE.equals rather than by unboxing.
     */
    private Boolean isTruckSale;
    /**
     * The Date getters and setters pass the same mutable instance through, so a caller changing a
     * returned Date changes this object too.
     */
    private Date orderDate;
    private BigDecimal receiptMoney;
    private BigDecimal receivableMoney;
    private Date shipDate;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Date getShipDate() {
        return shipDate;
    }

    public void setShipDate(Date shipDate) {
        this.shipDate = shipDate;
    }

    public BigDecimal getReceivableMoney() {
        return receivableMoney;
    }

    public void setReceivableMoney(BigDecimal receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public BigDecimal getReceiptMoney() {
        return receiptMoney;
    }

    public void setReceiptMoney(BigDecimal receiptMoney) {
        this.receiptMoney = receiptMoney;
    }

    public BigDecimal getDebtMoney() {
        return debtMoney;
    }

    public void setDebtMoney(BigDecimal debtMoney) {
        this.debtMoney = debtMoney;
    }

    public Boolean getIsTruckSale() {
        return isTruckSale;
    }

    public void setIsTruckSale(Boolean isTruckSale) {
        this.isTruckSale = isTruckSale;
    }
}
