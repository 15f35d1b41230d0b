/*
 * Final serializable bean for one past sale to a customer: its order date, price source, unit
 * price, quantity, unit and amount. Each setter stores its argument unchanged, and the date setter
 * keeps the caller's Date instance.
 */
package ue.core.biz.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import ue.core.biz.entity.OrderDtl;

/**
 * 客户历史价格
 */
public final class HistoryPriceVo implements Serializable {

    private static final long serialVersionUID = -6809277676897585523L;

    private Date orderDate; // 下单时间
    private OrderDtl.PriceSource priceSource; // 价格来源
    private BigDecimal salePrice; // 销售单价
    private BigDecimal saleQty; // 销售数量
    private String saleUnit; // 销售单位
    /**
     * Not derived from the price and quantity fields. With salePrice 2.50 and saleQty 4, money
     * holds whatever was set rather than 10.00.
     */
    private BigDecimal money; // 金额

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public OrderDtl.PriceSource getPriceSource() {
        return priceSource;
    }

    public void setPriceSource(OrderDtl.PriceSource priceSource) {
        this.priceSource = priceSource;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public BigDecimal getSaleQty() {
        return saleQty;
    }

    public void setSaleQty(BigDecimal saleQty) {
        this.saleQty = saleQty;
    }

    public String getSaleUnit() {
        return saleUnit;
    }

    public void setSaleUnit(String saleUnit) {
        this.saleUnit = saleUnit;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }
}
