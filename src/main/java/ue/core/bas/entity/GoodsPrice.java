/*
 * Holds the sale prices of one goods item for an enterprise in bas_goods_price: selling,
 * wholesale, e-commerce and retail prices, the quantity tied to the e-commerce price, a category
 * name and a sale mode. Its own members only store and return these values through accessors, with
 * no checks and no derived fields. The amounts are independent BigDecimal values, and none is
 * computed from another here.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 商品售价。根据由品牌、价格档级以及版本生成的商品各类包装单位售价。</br> 此对象对应表bas_goods_price。
 */
public class GoodsPrice extends SyncEntity {

    /** 表名 */
    public static final String TABLE = "bas_goods_price";

    private static final long serialVersionUID = 5488994055613820928L;

    /** 销售方式 */
    public enum SaleMode {
        sparePartsSales,
        entireSales,
        bulkSales
    }

    // 所属企业
    private String enterprise;

    // 售价所属商品
    private String goods;

    // 分类名称
    private String categoryName;

    // 总动销包装
    private Goods.SaleMode saleMode;

    // 售价
    private BigDecimal price;

    // 批发价
    private BigDecimal midPrice;

    // 电商价
    private BigDecimal luPrice;

    // 零售价，厂家指导价
    private BigDecimal retailPrice;

    // 电商价单位
    private BigDecimal luQty;

    // 备注
    private String remark;

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Takes and returns Goods.SaleMode, which is the type of the field, not the SaleMode enum
     * nested in this class.
     */
    public Goods.SaleMode getSaleMode() { return saleMode;    }

    public void setSaleMode(Goods.SaleMode saleMode) {  this.saleMode = saleMode; }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getMidPrice() {
        return midPrice;
    }

    public void setMidPrice(BigDecimal midPrice) {
        this.midPrice = midPrice;
    }

    public BigDecimal getLuPrice() {
        return luPrice;
    }

    public void setLuPrice(BigDecimal luPrice) {
        this.luPrice = luPrice;
    }

    /**
     * The retail price is stored alongside the other prices and is not derived from them.
     */
    public BigDecimal getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(BigDecimal retailPrice) {
        this.retailPrice = retailPrice;
    }

    /**
     * luQty is a BigDecimal kept apart from luPrice, and neither accessor relates one to the other
     * or scales one by the other.
     */
    public BigDecimal getLuQty() {
        return luQty;
    }

    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
