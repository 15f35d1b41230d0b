/*
 * Describes one slow-selling goods row: the days since it was last ordered; that last order's
 * date, customer, quantity and money; and the current stock, all held as plain bean fields.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Class 名称：CategoryAnalyseUnsalableVo <br/>
 * Class 描述：滞销品分析：一个商品最近的订货情况与库存 <br/>
 */
public final class CategoryAnalyseUnsalableVo implements Serializable {

    /**
     * 商品名称
     */
    private String name;
    /**
     * 暂无订货天数
     */
    private Integer noOrderDays;
    /**
     * 最近订货日期
     */
    private Date orderDate;
    /**
     * 最近订货客户
     */
    private String customerName;
    /**
     * 最近订货数量
     */
    private BigDecimal orderQty;
    /**
     * 最近订货金额
     */
    private BigDecimal orderMoney;
    /**
     * 进货件数
     */
    private BigDecimal luQty;
    /**
     * 库存基本单位数量
     */
    private BigDecimal qty;
    /**
     * 基本单位
     */
    private String unit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * A boxed Integer, so a missing value stays null; unboxing it into an int would throw
     * NullPointerException.
     */
    public Integer getNoOrderDays() {
        return noOrderDays;
    }

    public void setNoOrderDays(Integer noOrderDays) {
        this.noOrderDays = noOrderDays;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it also changes this object.
     */
    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public BigDecimal getOrderQty() {
        return orderQty;
    }

    public void setOrderQty(BigDecimal orderQty) {
        this.orderQty = orderQty;
    }

    public BigDecimal getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(BigDecimal orderMoney) {
        this.orderMoney = orderMoney;
    }

    /**
     * Purchased quantity in large units (件), while qty is stock in the base unit named by unit, so
     * the two are not in the same unit.
     */
    public BigDecimal getLuQty() {
        return luQty;
    }

    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
