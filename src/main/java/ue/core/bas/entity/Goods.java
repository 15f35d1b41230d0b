/*
 * Represents one product row of the table named by TABLE: identity and barcodes, category and
 * brand, base unit with optional large and middle package units, pricing limits, images, extra
 * properties and flags. Each value sits in its own field with a getter and setter; nothing here
 * converts between units, checks prices against their limits or fills the image URL from the image
 * key. Wrapper types leave any unset number, flag or enum as null.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 商品。<br>
 * 此对象对应表bas_goods。
 */
public class Goods extends SyncEntity {

    private static final long serialVersionUID = 619746436572323842L;

    /** 表名 */
    public static final String TABLE = "bas_goods";

    /**
     * 销售模式。
     */
    public enum SaleMode {
        /**
         * Four modes; the unit fields a mode uses are not tied to it here, so a threeUnitSales
         * item can still have a null midUnit.
         */
        entireSales, // 整件销售
        sparePartsSales, // 拆零销售
        bulkSales, // 散装销售
        threeUnitSales // 三单位销售
    }

    /**
     * 商品状态。
     */
    public enum Status {
        /**
         * enabled means on sale here, while Customer.Status uses enabled for an active customer;
         * the two enums are separate types.
         */
        enabled, // 在售
        waitSales, // 待售
        disabled // 停售
    }

    private String enterprise; // 公司
    private String code; // 编码
    private String name; // 名称
    /**
     * Kept as given; nothing here recomputes it when the name changes, so a rename needs this
     * field updated too.
     */
    private String pinyinAcronym; // 拼音首字母
    private Status status; // 状态
    /**
     * Three separate barcodes, one per packaging level; none is checked for uniqueness or format.
     */
    private String barcode; // 条码
    private String luBarcode; // 大包条码
    private String midBarcode; // 中包条码
    private String categoryCode; // 分类编码
    private String categoryName; // 分类名称
    private String brandName; // 品牌
    private String spec; // 规格
    private String unit; // 单位
    private SaleMode saleMode; // 销售模式
    /**
     * enableMultiUnit is a separate flag; setting package units does not turn it on, and a null
     * flag stays null rather than becoming false.
     */
    private Boolean enableMultiUnit; // 启用多单位
    private String luUnit; // 大包单位
    /**
     * luQty and midQty are BigDecimal, so fractional contents can be stored; callers that divide
     * by them to convert package counts must handle null and zero.
     */
    private BigDecimal luQty; // 大包含量
    private String midUnit; // 中包单位
    private BigDecimal midQty; // 中包含量
    /**
     * All prices are BigDecimal to keep decimal money exact; none of the setters rounds or sets a
     * scale.
     */
    private BigDecimal retailPrice; // 零售价
    private BigDecimal costPrice; // 成本价
    private BigDecimal fixedCost; // 固定成本
    /**
     * The setters do not check that minSalePrice stays at or below maxSalePrice, or that
     * retailPrice lies between them.
     */
    private BigDecimal minSalePrice; // 最低售价
    private BigDecimal maxSalePrice; // 最高售价
    /**
     * enablePriceChange only stores the flag; no setter here consults it, so setRetailPrice works
     * whatever its value.
     */
    private Boolean enablePriceChange; // 允许改价
    /**
     * headerImage and headerImageUrl are independent; setting one leaves the other unchanged.
     */
    private String headerImage; // 头像图片
    private String headerImageUrl; // 头像地址
    /**
     * Three generic property slots with no fixed meaning in this class.
     */
    private String property1; // 属性1
    private String property2; // 属性2
    private String property3; // 属性3
    private String packagePromotion; // 组合促销
    private String description; // 描述
    /**
     * Stored as a BigDecimal with no unit attached; the time unit is not recorded in this class.
     */
    private BigDecimal availablePeriod; // 保质期
    /**
     * Flags are Boolean wrappers: null differs from false, and unboxing a null flag throws
     * NullPointerException.
     */
    private Boolean isDefaultGift; // 默认赠品
    private Boolean isNew; // 新品
    private String remark; // 备注

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyinAcronym() {
        return pinyinAcronym;
    }

    public void setPinyinAcronym(String pinyinAcronym) {
        this.pinyinAcronym = pinyinAcronym;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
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

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public SaleMode getSaleMode() {
        return saleMode;
    }

    public void setSaleMode(SaleMode saleMode) {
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

    /**
     * Returns the same immutable BigDecimal that was stored, so callers cannot change the package
     * content through it.
     */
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

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public BigDecimal getFixedCost() {
        return fixedCost;
    }

    public void setFixedCost(BigDecimal fixedCost) {
        this.fixedCost = fixedCost;
    }

    public BigDecimal getMinSalePrice() {
        return minSalePrice;
    }

    public void setMinSalePrice(BigDecimal minSalePrice) {
        this.minSalePrice = minSalePrice;
    }

    public BigDecimal getMaxSalePrice() {
        return maxSalePrice;
    }

    public void setMaxSalePrice(BigDecimal maxSalePrice) {
        this.maxSalePrice = maxSalePrice;
    }

    public Boolean getEnablePriceChange() {
        return enablePriceChange;
    }

    public void setEnablePriceChange(Boolean enablePriceChange) {
        this.enablePriceChange = enablePriceChange;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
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

    public String getPackagePromotion() {
        return packagePromotion;
    }

    public void setPackagePromotion(String packagePromotion) {
        this.packagePromotion = packagePromotion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getAvailablePeriod() {
        return availablePeriod;
    }

    public void setAvailablePeriod(BigDecimal availablePeriod) {
        this.availablePeriod = availablePeriod;
    }

    public Boolean getIsDefaultGift() {
        return isDefaultGift;
    }

    public void setIsDefaultGift(Boolean isDefaultGift) {
        this.isDefaultGift = isDefaultGift;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Last setter; like every setter in the class it accepts null and stores the value without
     * trimming.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
