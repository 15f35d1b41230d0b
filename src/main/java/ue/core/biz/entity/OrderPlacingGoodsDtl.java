/*
 * Holds one product line of a shipment-arrangement document as a mutable bean with plain getters
 * and setters and no derived values. It extends BaseEntity rather than SyncEntity. It keeps the
 * original quantity and money beside the returned quantity and money, with no check between them.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 出货安排单产品明细
 */
public class OrderPlacingGoodsDtl extends BaseEntity {

    private static final long serialVersionUID = 5514859287755548243L;

    private String enterprise; // 所属企业
    private String goods; // 产品
    private String unit; // 单位
    private BigDecimal qty; // 数量
    private BigDecimal price; // 单价
    private BigDecimal money; // 金额
    /**
     * This is a Boolean wrapper, so null is a third state besides true and false. Unboxing a null
     * gift in a boolean condition throws NullPointerException.
     */
    private Boolean gift; // 是否赠品
    /**
     * returnQty and returnMoney are not bounded by qty or money here, so a caller may store a
     * return larger than the original line.
     */
    private BigDecimal returnQty; // 实退数量
    private BigDecimal returnMoney; // 实退金额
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

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public Boolean getGift() {
        return gift;
    }

    public void setGift(Boolean gift) {
        this.gift = gift;
    }

    public BigDecimal getReturnQty() {
        return returnQty;
    }

    public void setReturnQty(BigDecimal returnQty) {
        this.returnQty = returnQty;
    }

    public BigDecimal getReturnMoney() {
        return returnMoney;
    }

    public void setReturnMoney(BigDecimal returnMoney) {
        this.returnMoney = returnMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
