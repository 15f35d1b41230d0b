/*
 * Widens a sales-order detail entity with product identity, barcodes, descriptive attributes, unit
 * settings, price and shelf-life figures, profit, order quantities, a stock flag, a gift quantity
 * and a new-line marker. Every added member is a field with a plain getter and setter, and no
 * value is computed or checked. Readers must handle null for each wrapper-typed field, while isNew
 * defaults to false.
 */
package ue.core.biz.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.OrderDtl;

/**
 * 销售单明细及其产品信息
 */
public class OrderDtlVo extends OrderDtl {

    private static final long serialVersionUID = -5586019143891774982L;

    /**
     * goodsCode and code below are two separate fields with the same description. Each has its own
     * getter and setter and neither copies the other, so a reader must use the one the filling
     * code sets.
     */
    private String goodsCode; // 产品编码
    private String goodsName; // 产品名称
    private String code; // 产品编码
    private String barcode; // 条码
    private String luBarcode; // 整件条码
    private String midBarcode; // 中件条码
    private String brandName; // 品牌
    private String categoryName; // 类别
    private String spec; // 规格
    private String property1; // 属性1
    private String property2; // 属性2
    private String property3; // 属性3
    private String headerImageUrl; // 头图片地址
    /**
     * Independent of any sale mode held by the superclass; setting it changes nothing else.
     */
    private Goods.SaleMode saleMode; // 销售模式
    /**
     * A Boolean with three states; unboxing an unset value throws NullPointerException, so compare
     * with Boolean.TRUE.
     */
    private Boolean enableMultiUnit; // 是否多单位
    private String luUnit; // 整件单位
    private BigDecimal luQty; // 整件换算数量
    private String midUnit; // 中件单位
    private BigDecimal midQty; // 中件换算数量
    private BigDecimal retailPrice; // 零售价
    private BigDecimal availablePeriod; // 保质期
    /**
     * Not computed here from price and cost; it holds whatever was set, null by default.
     */
    private BigDecimal profit; // 毛利
    /**
     * orderQty and luOrderQty are stored separately, and neither is converted from the other
     * through luQty. With luQty 12 and orderQty 24, luOrderQty is not set to 2 by this class.
     */
    private BigDecimal orderQty; // 本单数量
    private BigDecimal luOrderQty; // 本单整件数量
    /**
     * A nullable Boolean; unboxing it while unset throws NullPointerException.
     */
    private Boolean hasStockDtl; // 是否有本单库存
    private BigDecimal gift; // 赠品数量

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public Goods.SaleMode getSaleMode() {
        return saleMode;
    }

    public void setSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
    }

    public Boolean getEnableMultiUnit() {
        return enableMultiUnit;
    }

    public void setEnableMultiUnit(Boolean enableMultiUnit) {
        this.enableMultiUnit = enableMultiUnit;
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

    public BigDecimal getProfit() {
        return profit;
    }

    public void setProfit(BigDecimal profit) {
        this.profit = profit;
    }

    public BigDecimal getOrderQty() {
        return orderQty;
    }

    public void setOrderQty(BigDecimal orderQty) {
        this.orderQty = orderQty;
    }

    public BigDecimal getLuOrderQty() {
        return luOrderQty;
    }

    public void setLuOrderQty(BigDecimal luOrderQty) {
        this.luOrderQty = luOrderQty;
    }

    public Boolean getHasStockDtl() {
        return hasStockDtl;
    }

    public void setHasStockDtl(Boolean hasStockDtl) {
        this.hasStockDtl = hasStockDtl;
    }

    public BigDecimal getGift() {
        return gift;
    }

    public void setGift(BigDecimal gift) {
        this.gift = gift;
    }

    /**
     * A primitive, so unlike the Boolean fields above it can never be null and starts as false.
     * Only setIsNew(true) marks a line as new.
     */
    private boolean isNew; // 是否新增的明细

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
