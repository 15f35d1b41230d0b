/*
 * Holds a customer-specific price for one goods item within an enterprise, mapped to
 * bas_goods_negotiated_price. It carries three separate amounts (selling, wholesale and e-commerce
 * price) plus a remark. Its own members add no logic beyond field access, and identifiers are kept
 * as strings.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 供货价格。适应客户个性化价格。<br>
 * 此对象对应表bas_goods_negotiated_price。
 */
public class GoodsNegotiatedPrice extends SyncEntity {
    /**
     * 表名
     */
    public static final String TABLE = "bas_goods_negotiated_price";

    private static final long serialVersionUID = 8192138065510742016L;

    // 公司id
    private String enterprise;

    // 客户
    private String customer;

    // 商品
    private String goods;

    // 售价
    private BigDecimal price;

    // 批发价
    private BigDecimal midPrice;

    // 电商价
    private BigDecimal luPrice;

    // 备注
    private String remark;

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    /**
     * The customer id is kept as a string and is not resolved or checked here.
     */
    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Any BigDecimal is accepted, including null, negative values or any scale. The three prices
     * are set independently, and nothing keeps them consistent with each other.
     */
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
