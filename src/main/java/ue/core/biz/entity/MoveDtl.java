/*
 * Holds one line of a stock-move document as a mutable bean whose getters and setters store and
 * return values unchanged. A line is tied to its parent only through the String in move, not
 * through an object reference. Each line carries quantity and price twice: once in the unit chosen
 * for the move and once in a base unit. Nothing here converts between the two.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 移库单明细
 */
public class MoveDtl extends SyncEntity {

    private static final long serialVersionUID = -6198285475226815940L;

    private String enterprise; // 所属企业
    private String move; // 移库单
    private String goods; // 产品
    private String moveUnit; // 移库单位
    /**
     * moveQty, movePrice and moveMoney are independent fields. The class never multiplies quantity
     * by price, so moveMoney is whatever value was last set.
     */
    private BigDecimal moveQty; // 移库数量
    private BigDecimal movePrice; // 移库单价
    private BigDecimal moveMoney; // 移库金额
    private String unit; // 基本计量单位
    private BigDecimal qty; // 基本单位数量
    private BigDecimal price; // 基本单位单价
    private String packagePromotion; // 组合促销
    /**
     * Null or any other value is accepted whether or not packagePromotion is set, and the two
     * fields are never checked against each other.
     */
    private BigDecimal packageQty; // 套装数量
    /**
     * Kept as a String, unlike the Date fields on Move, so no date format is parsed or checked
     * here and any text is accepted.
     */
    private String productionDate; // 生产日期
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getMove() {
        return move;
    }

    public void setMove(String move) {
        this.move = move;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getMoveUnit() {
        return moveUnit;
    }

    public void setMoveUnit(String moveUnit) {
        this.moveUnit = moveUnit;
    }

    public BigDecimal getMoveQty() {
        return moveQty;
    }

    public void setMoveQty(BigDecimal moveQty) {
        this.moveQty = moveQty;
    }

    public BigDecimal getMovePrice() {
        return movePrice;
    }

    public void setMovePrice(BigDecimal movePrice) {
        this.movePrice = movePrice;
    }

    public BigDecimal getMoveMoney() {
        return moveMoney;
    }

    public void setMoveMoney(BigDecimal moveMoney) {
        this.moveMoney = moveMoney;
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

    public String getPackagePromotion() {
        return packagePromotion;
    }

    public void setPackagePromotion(String packagePromotion) {
        this.packagePromotion = packagePromotion;
    }

    public BigDecimal getPackageQty() {
        return packageQty;
    }

    public void setPackageQty(BigDecimal packageQty) {
        this.packageQty = packageQty;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
