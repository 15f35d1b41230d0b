/*
 * Carries one goods line of a bundle promotion together with details of the goods. It extends
 * BaseEntity directly and declares the line's fields itself: goods reference, unit, quantity,
 * regular and promotional price, amount, gift flag and remark. The remaining fields hold goods
 * attributes such as code, barcode, name, category, brand, spec, sale mode, properties, image, and
 * the minimum and maximum sale prices. All accessors store and return values unchanged.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.common.entity.BaseEntity;

/**
 * 组合促销商品 vo（组合促销商品明细带商品信息）
 */
public final class PackagePromotionGoodsDtlVo extends BaseEntity {

    /**
     * Changing this number makes previously serialized instances of this class fail to
     * deserialize.
     */
    private static final long serialVersionUID = 3356872785163682304L;

    /**
     * Reference to the goods row. The goods fields below describe the same goods, but this class
     * does not keep them in step with it.
     */
    private String goods; // 商品
    private String unit; // 单位
    /**
     * Quantity, prices and money are independent BigDecimal fields. Nothing here multiplies qty by
     * price or checks money against them.
     */
    private BigDecimal qty; // 数量
    /**
     * Regular price kept beside the promotional price; neither is derived from the other here.
     */
    private BigDecimal sourcePrice; // 原价
    private BigDecimal price; // 促销价
    private BigDecimal money; // 金额
    /**
     * Boolean wrapper, so null is possible. Unboxing a null value throws NullPointerException.
     */
    private Boolean isGift; // 是否赠品
    private String remark; // 备注
    private String goodsCode; // 商品编码
    private String goodsBarcode; // 商品条码
    private String goodsName; // 商品名称
    private String categoryName; // 分类
    private String brandName; // 品牌
    private String spec; // 规格
    private Boolean enableMultiUnit; // 启用多单位
    /**
     * Uses the Goods entity's SaleMode enum, so this field accepts only that enum's constants or
     * null.
     */
    private Goods.SaleMode saleMode; // 销售模式
    private String property1; // 属性1
    private String property2; // 属性2
    private String property3; // 属性3
    private String headerImageUrl; // 头像
    /**
     * Sale price bounds carried with the goods. The class does not check price against them, so
     * callers that enforce limits must make the comparison themselves, for example a price of 9.00
     * against a minimum of 10.00.
     */
    private BigDecimal minSalePrice; // 最低售价
    private BigDecimal maxSalePrice; // 最高售价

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

    public BigDecimal getSourcePrice() {
        return sourcePrice;
    }

    public void setSourcePrice(BigDecimal sourcePrice) {
        this.sourcePrice = sourcePrice;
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

    public Boolean getIsGift() {
        return isGift;
    }

    public void setIsGift(Boolean isGift) {
        this.isGift = isGift;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsBarcode() {
        return goodsBarcode;
    }

    public void setGoodsBarcode(String goodsBarcode) {
        this.goodsBarcode = goodsBarcode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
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

    public Boolean getEnableMultiUnit() {
        return enableMultiUnit;
    }

    public void setEnableMultiUnit(Boolean enableMultiUnit) {
        this.enableMultiUnit = enableMultiUnit;
    }

    public Goods.SaleMode getSaleMode() {
        return saleMode;
    }

    public void setSaleMode(Goods.SaleMode saleMode) {
        this.saleMode = saleMode;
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
}
