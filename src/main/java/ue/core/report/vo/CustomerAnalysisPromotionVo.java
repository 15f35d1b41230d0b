/*
 * Holds one row of the promotion analysis: limited-time promotions fill goodsName, bundle
 * promotions fill promotionName, and both use the end date, price, sold quantity and sales money.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Class 名称：CustomerAnalysisPromotionVo <br/>
 * Class 描述：促销分析：限时促销按商品、套餐促销按促销 <br/>
 */
public final class CustomerAnalysisPromotionVo implements Serializable {

    /**
     * 商品名称（限时促销）
     */
    private String goodsName;
    /**
     * 促销名称（套餐促销）
     */
    private String promotionName;
    /**
     * 有效期
     */
    private Date endDate;
    /**
     * 促销价
     */
    private BigDecimal price;
    /**
     * 销售数量
     */
    private BigDecimal saleQty;
    /**
     * 销售金额
     */
    private BigDecimal saleMoney;

    /**
     * Set for limited-time rows per the field comments; it stays null on other rows unless a
     * caller sets it.
     */
    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    /**
     * Validity end of the promotion; the getter returns the same mutable Date held by this row.
     */
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getSaleQty() {
        return saleQty;
    }

    public void setSaleQty(BigDecimal saleQty) {
        this.saleQty = saleQty;
    }

    /**
     * saleMoney and saleQty are independent fields, and nothing here checks them against price.
     */
    public BigDecimal getSaleMoney() {
        return saleMoney;
    }

    public void setSaleMoney(BigDecimal saleMoney) {
        this.saleMoney = saleMoney;
    }
}
