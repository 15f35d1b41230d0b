/*
 * Holds one product line of a purchase document as a mutable bean. It keeps the quantity and price
 * in the purchasing unit, a discount rate and money, a gift flag, the same quantity and price in a
 * base unit, and a cost price. Getters and setters pass values through unchanged, so no money,
 * unit conversion or discount is computed here.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 采购单明细
 */
public class PurchaseDtl extends BaseEntity {

    private static final long serialVersionUID = -3157822098135254464L;

    private String enterprise; // 所属企业
    private String goods; // 产品
    private String purchaseUnit; // 采购单位
    private BigDecimal purchaseQty; // 采购数量
    private BigDecimal purchasePrice; // 采购单价
    /**
     * Stored as given with no range check, and this class does not apply it to purchasePrice or
     * money.
     */
    private BigDecimal discountRate; // 折扣率
    private BigDecimal money; // 金额
    /**
     * A Boolean wrapper named isGift, so its accessors are getIsGift and setIsGift and bean
     * introspection reports the property as isGift. Unboxing a null value throws
     * NullPointerException.
     */
    private Boolean isGift; // 是否赠品
    private String unit; // 基本计量单位
    private BigDecimal qty; // 基本单位数量
    private BigDecimal price; // 基本单位单价
    /**
     * Independent of price and purchasePrice, since nothing here derives a cost from them.
     */
    private BigDecimal costPrice; // 成本价
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getPurchaseUnit() {
        return purchaseUnit;
    }

    public void setPurchaseUnit(String purchaseUnit) {
        this.purchaseUnit = purchaseUnit;
    }

    public BigDecimal getPurchaseQty() {
        return purchaseQty;
    }

    public void setPurchaseQty(BigDecimal purchaseQty) {
        this.purchaseQty = purchaseQty;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(BigDecimal purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public Boolean getIsGift() {
        return isGift;
    }

    public void setIsGift(Boolean isGift) {
        this.isGift = isGift;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
