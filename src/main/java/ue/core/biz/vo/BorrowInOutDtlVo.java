/*
 * Widens a borrow-in/borrow-out detail entity with header values, product data and quantity
 * figures as plain bean properties. Every added member is a field with a getter and setter that
 * stores and returns values unchanged. Nothing is fetched, converted or checked here, so whichever
 * code fills the bean decides which fields are non-null.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.BorrowInOutDtl;

/**
 * 借入借出单明细及其产品信息
 */
public class BorrowInOutDtlVo extends BorrowInOutDtl {

    private static final long serialVersionUID = -5901947448796632900L;

    private String code; // 借入借出单编号
    /**
     * The setter keeps the caller's Date instance, not a copy, so later changes to that Date show
     * through this bean.
     */
    private Date inDate; // 借入日期
    private String goodsCode; // 产品编码
    private String goodsName; // 产品名称
    private String goodsCategory; // 产品类别
    private String goodsSpec; // 产品规格
    private String barcode; // 条码
    private String spec; // 规格
    /**
     * A plain string; nothing checks that it is non-empty or a well-formed address.
     */
    private String headerImageUrl; // 头图片地址
    /**
     * The goods-prefixed sale mode and unit fields here and the unprefixed saleMode, unit, luUnit,
     * luQty, midUnit and midQty below are two separate copies of the same kinds of data. No method
     * syncs them, so setting goodsLuQty leaves luQty as it was.
     */
    private Goods.SaleMode goodsSaleMode; // 产品销售模式
    private String goodsUnit; // 产品基本单位
    private String goodsLuUnit; // 产品整件单位
    /**
     * Used only as a stored number: the class multiplies or divides nothing with it, and null
     * means not filled, not zero.
     */
    private BigDecimal goodsLuQty; // 产品整件换算数量
    private String goodsMidUnit; // 产品中件单位
    private BigDecimal goodsMidQty; // 产品中件换算数量
    private Goods.SaleMode saleMode; // 销售模式
    private String unit; // 基本计量单位
    private String luUnit; // 整件单位
    private BigDecimal luQty; // 整件换算数量
    private String midUnit; // 中件单位
    private BigDecimal midQty; // 中件换算数量
    /**
     * The three quantities are stored independently and none is derived from the others. With qty
     * 10 and returnQty 4, otherQty stays whatever was last set, not 6, unless the filling code
     * sets it.
     */
    private BigDecimal qty; // 借入数量
    private BigDecimal otherQty; // 未还数量
    private BigDecimal returnQty; // 已还数量

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Date getInDate() {
        return inDate;
    }

    public void setInDate(Date inDate) {
        this.inDate = inDate;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsCategory() {
        return goodsCategory;
    }

    public void setGoodsCategory(String goodsCategory) {
        this.goodsCategory = goodsCategory;
    }

    public String getGoodsSpec() {
        return goodsSpec;
    }

    public void setGoodsSpec(String goodsSpec) {
        this.goodsSpec = goodsSpec;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public Goods.SaleMode getGoodsSaleMode() {
        return goodsSaleMode;
    }

    public void setGoodsSaleMode(Goods.SaleMode goodsSaleMode) {
        this.goodsSaleMode = goodsSaleMode;
    }

    public String getGoodsUnit() {
        return goodsUnit;
    }

    public void setGoodsUnit(String goodsUnit) {
        this.goodsUnit = goodsUnit;
    }

    public String getGoodsLuUnit() {
        return goodsLuUnit;
    }

    public void setGoodsLuUnit(String goodsLuUnit) {
        this.goodsLuUnit = goodsLuUnit;
    }

    public BigDecimal getGoodsLuQty() {
        return goodsLuQty;
    }

    public void setGoodsLuQty(BigDecimal goodsLuQty) {
        this.goodsLuQty = goodsLuQty;
    }

    public String getGoodsMidUnit() {
        return goodsMidUnit;
    }

    public void setGoodsMidUnit(String goodsMidUnit) {
        this.goodsMidUnit = goodsMidUnit;
    }

    public BigDecimal getGoodsMidQty() {
        return goodsMidQty;
    }

    public void setGoodsMidQty(BigDecimal goodsMidQty) {
        this.goodsMidQty = goodsMidQty;
    }

    public Goods.SaleMode getSaleMode() {
        return saleMode;
    }

    public void setSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLuUnit() {
        return luUnit;
    }

    public void setLuUnit(String luUnit) {
        this.luUnit = luUnit;
    }

    public BigDecimal getLuQty() {
        return luQty;
    }

    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public String getMidUnit() {
        return midUnit;
    }

    public void setMidUnit(String midUnit) {
        this.midUnit = midUnit;
    }

    public BigDecimal getMidQty() {
        return midQty;
    }

    public void setMidQty(BigDecimal midQty) {
        this.midQty = midQty;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getOtherQty() {
        return otherQty;
    }

    public void setOtherQty(BigDecimal otherQty) {
        this.otherQty = otherQty;
    }

    public BigDecimal getReturnQty() {
        return returnQty;
    }

    public void setReturnQty(BigDecimal returnQty) {
        this.returnQty = returnQty;
    }
}
