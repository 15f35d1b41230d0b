/*
 * Extends the goods price entity with fields describing the goods being priced: code, name,
 * category and brand names, spec, middle-pack quantity, multi-unit flag, three free properties and
 * a header image. It also adds the customer name for agreement prices. These fields are plain
 * values filled by whoever builds the object; nothing here looks them up or derives one from
 * another.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.GoodsPrice;

/**
 * 商品价格 vo（带商品信息）
 */
public final class GoodsPriceVo extends GoodsPrice {

    private String code; // 商品编码
    private String name; // 商品名称
    private String goodsCategoryName; // 商品分类
    private String brandName; // 品牌
    private String spec; // 规格
    /**
     * BigDecimal, so non-integer quantities stay exact. The class stores the value without
     * converting any quantities.
     */
    private BigDecimal midQty; // 中包含量
    /**
     * Boolean wrapper, so it may be null. Unboxing it while null throws NullPointerException.
     */
    private Boolean enableMultiUnit; // 启用多单位
    /**
     * Three free-text goods properties carried along with the price; this class gives them no
     * meaning.
     */
    private String property1; // 属性1
    private String property2; // 属性2
    private String property3; // 属性3
    private String headerImageUrl; // 头像
    /**
     * Filled only where a price is an agreement price for a customer; this class does not check
     * that.
     */
    private String customerName; // 客户名称（协议价）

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

    public String getGoodsCategoryName() {
        return goodsCategoryName;
    }

    public void setGoodsCategoryName(String goodsCategoryName) {
        this.goodsCategoryName = goodsCategoryName;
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

    public BigDecimal getMidQty() {
        return midQty;
    }

    public void setMidQty(BigDecimal midQty) {
        this.midQty = midQty;
    }

    public Boolean getEnableMultiUnit() {
        return enableMultiUnit;
    }

    public void setEnableMultiUnit(Boolean enableMultiUnit) {
        this.enableMultiUnit = enableMultiUnit;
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

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
}
