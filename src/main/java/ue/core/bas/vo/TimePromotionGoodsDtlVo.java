/*
 * Extends a time-promotion goods detail with descriptive fields of the goods: code, name, category
 * and brand names, spec, multi-unit flag, sale mode, three properties and a header image URL.
 * Unlike PackagePromotionGoodsDtlVo, it extends a detail entity rather than BaseEntity and
 * declares no barcode or sale-price limits. Accessors store and return values unchanged.
 */
package ue.core.bas.vo;

import ue.core.bas.entity.Goods;
import ue.core.bas.entity.TimePromotionGoodsDtl;

/**
 * 限时特价商品 vo（带商品信息）
 */
public final class TimePromotionGoodsDtlVo extends TimePromotionGoodsDtl {

    private String goodsCode; // 商品编码
    private String goodsName; // 商品名称
    private String categoryName; // 分类
    private String brandName; // 品牌
    private String spec; // 规格
    /**
     * Boolean wrapper, so it may be null. Unboxing a null value throws NullPointerException.
     */
    private Boolean enableMultiUnit; // 启用多单位
    /**
     * Typed with the Goods entity's SaleMode enum, so only its constants or null can be stored.
     */
    private Goods.SaleMode saleMode; // 销售模式
    /**
     * Free-text goods properties passed through as given; this class gives them no meaning.
     */
    private String property1; // 属性1
    private String property2; // 属性2
    private String property3; // 属性3
    /**
     * Goods image address as a plain string, set by whoever fills this object.
     */
    private String headerImageUrl; // 头像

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
}
