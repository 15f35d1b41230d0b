/*
 * Records, for one sales order and product, a stock figure tied to that order, in its own unit and
 * again in a base unit. It is a plain mutable bean. The two quantity/unit pairs are independent
 * fields, and no conversion between them happens here.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 销售单的本单库存明细
 */
public class OrderStockDtl extends SyncEntity {

    private static final long serialVersionUID = -3181489988729233084L;

    private String enterprise; // 所属企业
    private String order; // 销售单
    private String goods; // 产品
    /**
     * currentQty belongs with currentUnit, and qty belongs with unit. Setting one field without
     * its partner leaves the partner null, and nothing here checks that the two pairs agree.
     */
    private BigDecimal currentQty; // 本单库存
    private String remark; // 备注
    private String currentUnit; // 本单库存单位
    private String unit; // 基本计量单位
    private BigDecimal qty; // 数量

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public BigDecimal getCurrentQty() {
        return currentQty;
    }

    public void setCurrentQty(BigDecimal currentQty) {
        this.currentQty = currentQty;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCurrentUnit() {
        return currentUnit;
    }

    public void setCurrentUnit(String currentUnit) {
        this.currentUnit = currentUnit;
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
}
