/*
 * Holds one goods line of a shipment summary document. It carries the goods name, two image
 * fields, the sold quantity, the unit price and the amount, plus the document's status and remark.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.biz.entity.Order;

/**
 * Class 名称：SaleTotalOrderDetailVo <br/>
 * Class 描述：出货汇总单据明细：一行商品，单据状态与备注每行相同 <br/>
 */
public final class SaleTotalOrderDetailVo implements Serializable {

    /**
     * 商品名称
     */
    private String name;
    /**
     * 头图片
     */
    private String headerImage;
    /**
     * 商品图片
     */
    private String headerImageUrl;
    /**
     * 销售数量
     */
    private BigDecimal saleQty;
    /**
     * 销售单价
     */
    private BigDecimal salePrice;
    /**
     * 金额
     */
    private BigDecimal money;
    /**
     * 单据状态
     */
    private Order.Status status;
    /**
     * 备注
     */
    private String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The two image fields are set separately, and neither is derived from the other in this
     * class.
     */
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

    public BigDecimal getSaleQty() {
        return saleQty;
    }

    public void setSaleQty(BigDecimal saleQty) {
        this.saleQty = saleQty;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    /**
     * The amount is stored as supplied; it is not computed from saleQty times salePrice in this
     * class.
     */
    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    /**
     * The status is an Order.Status enum value, so its values are defined on the Order entity.
     */
    public Order.Status getStatus() {
        return status;
    }

    public void setStatus(Order.Status status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
