/*
 * Holds one purchase detail row plus goods details set from outside. These are names, codes, the
 * barcode, luBarcode and midBarcode, unit names and quantities, three free property strings, a
 * retail price and an available period. Every member is a plain getter or setter, and nothing is
 * derived or checked. Equality comes from PurchaseDtl or its ancestors, since nothing here
 * overrides equals or hashCode.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.PurchaseDtl;

public final class PurchaseDtlVo extends PurchaseDtl {

    /**
     * goodsSaleMode uses the Goods SaleMode enum and is null until set.
     */
    private Goods.SaleMode goodsSaleMode;
    private String goodsUnit;
    private String goodsName;
    private String goodsCode;
    /**
     * The unit names here carry a goods prefix (goodsUnit, goodsLuUnit, goodsMidUnit), while the
     * quantities are plain luQty and midQty. OrderStockDtlVo names its unit fields luUnit, midUnit
     * and saleUnit, so code copying between the two classes must use each class's own accessor
     * names.
     */
    private String goodsLuUnit;
    private String goodsMidUnit;
    /**
     * availablePeriod is a BigDecimal, so fractional values are kept exactly as set.
     */
    private BigDecimal availablePeriod;
    private String barcode;
    private String brandName;
    private String categoryName;
    /**
     * enableMultiUnit is a Boolean wrapper that may be null, and unboxing null throws
     * NullPointerException.
     */
    private Boolean enableMultiUnit;
    private String headerImageUrl;
    private String luBarcode;
    private BigDecimal luQty;
    private String midBarcode;
    private BigDecimal midQty;
    /**
     * property1 to property3 are plain text slots whose meaning is not fixed by this class.
     */
    private String property1;
    private String property2;
    private String property3;
    private BigDecimal retailPrice;
    private String spec;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getLuBarcode() {
        return luBarcode;
    }

    public void setLuBarcode(String luBarcode) {
        this.luBarcode = luBarcode;
    }

    public String getMidBarcode() {
        return midBarcode;
    }

    public void setMidBarcode(String midBarcode) {
        this.midBarcode = midBarcode;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getProperty1() {
        return property1;
    }

    public void setProperty1(String property1) {
        this.property1 = property1;
    }

    public String getProperty2() {
        return property2;
    }

    public void setProperty2(String property2) {
        this.property2 = property2;
    }

    public String getProperty3() {
        return property3;
    }

    public void setProperty3(String property3) {
        this.property3 = property3;
    }

    public Boolean getEnableMultiUnit() {
        return enableMultiUnit;
    }

    public void setEnableMultiUnit(Boolean enableMultiUnit) {
        this.enableMultiUnit = enableMultiUnit;
    }

    public Goods.SaleMode getGoodsSaleMode() {
        return goodsSaleMode;
    }

    public void setGoodsSaleMode(Goods.SaleMode goodsSaleMode) {
        this.goodsSaleMode = goodsSaleMode;
    }

    public String getGoodsLuUnit() {
        return goodsLuUnit;
    }

    public void setGoodsLuUnit(String goodsLuUnit) {
        this.goodsLuUnit = goodsLuUnit;
    }

    public BigDecimal getLuQty() {
        return this.luQty;
    }

    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public String getGoodsMidUnit() {
        return goodsMidUnit;
    }

    public void setGoodsMidUnit(String goodsMidUnit) {
        this.goodsMidUnit = goodsMidUnit;
    }

    public BigDecimal getMidQty() {
        return this.midQty;
    }

    public void setMidQty(BigDecimal midQty) {
        this.midQty = midQty;
    }

    public String getGoodsUnit() {
        return goodsUnit;
    }

    public void setGoodsUnit(String goodsUnit) {
        this.goodsUnit = goodsUnit;
    }

    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(BigDecimal retailPrice) {
        this.retailPrice = retailPrice;
    }

    public BigDecimal getAvailablePeriod() {
        return availablePeriod;
    }

    public void setAvailablePeriod(BigDecimal availablePeriod) {
        this.availablePeriod = availablePeriod;
    }
}
