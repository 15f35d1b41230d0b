/*
 * Carries the cost and quantity figures behind a category profit analysis. These are turnover
 * days; purchased, gifted-in and other inbound quantities and money; shipped quantity and money;
 * allowance; and gifts given with their money and cost, plus a unit fixed cost. All values are
 * supplied from outside through setters. The final class computes nothing and leaves unset fields
 * null.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Quantities and amounts share the BigDecimal type but not a unit. A pair such as shipLuQty with
 * shipMoney is linked by name only.
 */
public final class CategoryAnalyseProfitVo implements Serializable {
    /**
     * 周转天数
     */
    private BigDecimal turnoverDay;
    /**
     * 指采数量
     */
    private BigDecimal purchaseLuQty;
    /**
     * 指采金额
     */
    private BigDecimal purchaseMoney;
    /**
     * 赠入数量
     */
    private BigDecimal giftInLuQty;
    /**
     * 其它入库数
     */
    private BigDecimal totalOtherInLuQty;
    /**
     * 其它入库金额
     */
    private BigDecimal totalOtherInMoney;
    /**
     * 收货数量
     */
    private BigDecimal shipLuQty;

    /**
     * No check ties shipMoney to shipLuQty. Each is set separately.
     */
    private BigDecimal shipMoney;
    /**
     * 推广费
     */
    private BigDecimal allowanceMoney;
    /**
     * 赠送数量
     */
    private BigDecimal giftLuQty;
    /**
     * 赠送金额
     */
    private BigDecimal giftMoney;
    /**
     * 产品推广费成本
     */
    private BigDecimal shipCost;
    /**
     * 赠送成本
     * 赠送*移动加权
     */
    private BigDecimal giftCost;
    /**
     * 单位固定成本（移动加权）
     */
    private BigDecimal unitFixedCost;

    public BigDecimal getPurchaseLuQty() {
        return purchaseLuQty;
    }

    public void setPurchaseLuQty(BigDecimal purchaseLuQty) {
        this.purchaseLuQty = purchaseLuQty;
    }

    public BigDecimal getPurchaseMoney() {
        return purchaseMoney;
    }

    public void setPurchaseMoney(BigDecimal purchaseMoney) {
        this.purchaseMoney = purchaseMoney;
    }

    public BigDecimal getGiftInLuQty() {
        return giftInLuQty;
    }

    public void setGiftInLuQty(BigDecimal giftInLuQty) {
        this.giftInLuQty = giftInLuQty;
    }

    public BigDecimal getTotalOtherInLuQty() {
        return totalOtherInLuQty;
    }

    public void setTotalOtherInLuQty(BigDecimal totalOtherInLuQty) {
        this.totalOtherInLuQty = totalOtherInLuQty;
    }

    public BigDecimal getTotalOtherInMoney() {
        return totalOtherInMoney;
    }

    public void setTotalOtherInMoney(BigDecimal totalOtherInMoney) {
        this.totalOtherInMoney = totalOtherInMoney;
    }

    /**
     * Held as a BigDecimal, so fractional turnover days are kept exactly as given.
     */
    public BigDecimal getTurnoverDay() {
        return turnoverDay;
    }

    public void setTurnoverDay(BigDecimal turnoverDay) {
        this.turnoverDay = turnoverDay;
    }

    public BigDecimal getShipLuQty() {
        return shipLuQty;
    }

    public void setShipLuQty(BigDecimal shipLuQty) {
        this.shipLuQty = shipLuQty;
    }

    public BigDecimal getShipMoney() {
        return shipMoney;
    }

    public void setShipMoney(BigDecimal shipMoney) {
        this.shipMoney = shipMoney;
    }

    public BigDecimal getAllowanceMoney() {
        return allowanceMoney;
    }

    public void setAllowanceMoney(BigDecimal allowanceMoney) {
        this.allowanceMoney = allowanceMoney;
    }

    public BigDecimal getGiftLuQty() {
        return giftLuQty;
    }

    public void setGiftLuQty(BigDecimal giftLuQty) {
        this.giftLuQty = giftLuQty;
    }

    public BigDecimal getGiftMoney() {
        return giftMoney;
    }

    public void setGiftMoney(BigDecimal giftMoney) {
        this.giftMoney = giftMoney;
    }

    /**
     * Stored independently of shipLuQty and unitFixedCost, so changing either of those later does
     * not update it.
     */
    public BigDecimal getShipCost() {
        return shipCost;
    }

    public void setShipCost(BigDecimal shipCost) {
        this.shipCost = shipCost;
    }

    /**
     * Following the field's note, 10 gifted units at a unit fixed cost of 2.5 give a giftCost of
     * 25. This class only stores the result and does not recompute it from giftLuQty and
     * unitFixedCost.
     */
    public BigDecimal getGiftCost() {
        return giftCost;
    }

    public void setGiftCost(BigDecimal giftCost) {
        this.giftCost = giftCost;
    }

    public BigDecimal getUnitFixedCost() {
        return unitFixedCost;
    }

    /**
     * Setting a new unit cost does not touch shipCost or giftCost, which keep whatever values were
     * set earlier.
     */
    public void setUnitFixedCost(BigDecimal unitFixedCost) {
        this.unitFixedCost = unitFixedCost;
    }
}
