/*
 * Holds an order's id, code, customer, shipper name, order and consign dates, three quantity
 * totals (created, signed and way) and an int isBackWarehouse value. All members are plain
 * accessors, and no total is derived from another.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Cloneable lets Object.clone copy the fields without throwing CloneNotSupportedException. clone
 * is not overridden here, so it stays protected, and any copy shares the same Date instances.
 */
public final class SignedDifferenceOrderVO implements Cloneable {

    /**
     * The quantity totals are independent BigDecimals. Nothing here checks how createdTotalQty,
     * signedTotalQty and wayQty relate.
     */
    private BigDecimal signedTotalQty;
    private BigDecimal wayQty;
    private BigDecimal createdTotalQty;
    /**
     * isBackWarehouse is a primitive int, so an unset value reads as 0 and is never null, unlike
     * every other field here.
     */
    private int isBackWarehouse;
    private String code;
    /**
     * The Date getters and setters hand over the same mutable instance, so changes made through
     * either side are seen by both.
     */
    private Date consignDate;
    private String customer;
    private String id;
    private Date orderDate;
    private String shipperName;

    public int getIsBackWarehouse() {
        return isBackWarehouse;
    }

    public void setIsBackWarehouse(int isBackWarehouse) {
        this.isBackWarehouse = isBackWarehouse;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getConsignDate() {
        return consignDate;
    }

    public void setConsignDate(Date consignDate) {
        this.consignDate = consignDate;
    }

    public BigDecimal getCreatedTotalQty() {
        return createdTotalQty;
    }

    public void setCreatedTotalQty(BigDecimal createdTotalQty) {
        this.createdTotalQty = createdTotalQty;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public String getShipperName() {
        return shipperName;
    }

    public void setShipperName(String shipperName) {
        this.shipperName = shipperName;
    }

    public BigDecimal getSignedTotalQty() {
        return signedTotalQty;
    }

    public void setSignedTotalQty(BigDecimal signedTotalQty) {
        this.signedTotalQty = signedTotalQty;
    }

    public BigDecimal getWayQty() {
        return wayQty;
    }

    public void setWayQty(BigDecimal wayQty) {
        this.wayQty = wayQty;
    }
}
