/*
 * Holds one detail line of a stock check. For a goods item it keeps the current quantity, the
 * actually counted quantity and their difference, each at three levels named lu, mid and plain
 * qty. The accessors only store and return values, and nothing computes the differences, so
 * whoever builds the object must fill them in. The two references carry fastjson names ending in
 * Id for JSON exchange.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

import ue.core.common.entity.BaseEntity;

/**
 * 盘点单明细表
 */
public class CheckStockDtl extends BaseEntity {

    private static final long serialVersionUID = 3575500686409685150L;

    /**
     * Name of the backing table, exposed as a public constant.
     */
    public final static String TABLE = "biz_check_stock_dtl";

    private String enterprise;
    /**
     * Parent check ID, which fastjson reads and writes under the key checkStockId rather than
     * checkStock.
     */
    @JSONField(name = "checkStockId")
    private String checkStock;
    /**
     * Goods ID, exchanged in JSON under the key goodsId.
     */
    @JSONField(name = "goodsId")
    private String goods;
    /**
     * Quantities are BigDecimal and may be null. Compare them with compareTo, because equals also
     * compares scale, so 1.0 and 1.00 are not equal.
     */
    private BigDecimal currentLuQty;
    private BigDecimal currentMidQty;
    private BigDecimal currentQty;
    private BigDecimal actualLuQty;
    private BigDecimal actualMidQty;
    private BigDecimal actualQty;
    /**
     * Differences are stored, not derived: setting actualQty leaves qtyDifference unchanged.
     */
    private BigDecimal luQtyDifference;
    private BigDecimal midQtyDifference;
    private BigDecimal qtyDifference;
    private String remark;

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getCheckStock() {
        return checkStock;
    }

    public void setCheckStock(String checkStock) {
        this.checkStock = checkStock;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public BigDecimal getCurrentLuQty() {
        return currentLuQty;
    }

    public void setCurrentLuQty(BigDecimal currentLuQty) {
        this.currentLuQty = currentLuQty;
    }

    public BigDecimal getCurrentMidQty() {
        return currentMidQty;
    }

    public void setCurrentMidQty(BigDecimal currentMidQty) {
        this.currentMidQty = currentMidQty;
    }

    public BigDecimal getCurrentQty() {
        return currentQty;
    }

    public void setCurrentQty(BigDecimal currentQty) {
        this.currentQty = currentQty;
    }

    public BigDecimal getActualLuQty() {
        return actualLuQty;
    }

    public void setActualLuQty(BigDecimal actualLuQty) {
        this.actualLuQty = actualLuQty;
    }

    public BigDecimal getActualMidQty() {
        return actualMidQty;
    }

    public void setActualMidQty(BigDecimal actualMidQty) {
        this.actualMidQty = actualMidQty;
    }

    public BigDecimal getActualQty() {
        return actualQty;
    }

    public void setActualQty(BigDecimal actualQty) {
        this.actualQty = actualQty;
    }

    public BigDecimal getLuQtyDifference() {
        return luQtyDifference;
    }

    public void setLuQtyDifference(BigDecimal luQtyDifference) {
        this.luQtyDifference = luQtyDifference;
    }

    public BigDecimal getMidQtyDifference() {
        return midQtyDifference;
    }

    public void setMidQtyDifference(BigDecimal midQtyDifference) {
        this.midQtyDifference = midQtyDifference;
    }

    public BigDecimal getQtyDifference() {
        return qtyDifference;
    }

    public void setQtyDifference(BigDecimal qtyDifference) {
        this.qtyDifference = qtyDifference;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
