/*
 * Holds one stock record, which extends SyncEntity: the quantity of a goods item at a warehouse
 * and storage location, with upper and lower limit quantities. References are kept as plain
 * strings, and no method checks the quantity against the limits.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 库存记录
 */
public final class GoodsStock extends SyncEntity {

    private static final long serialVersionUID = -4909518432020549632L;

    public final static String TABLE = "biz_goods_stock";

    private String enterprise;
    /**
     * goods, warehouse and storageLocation have no JSONField renaming, unlike goodsId in
     * CheckStockDtl.
     */
    private String goods;
    private String warehouse;
    private String storageLocation;
    private BigDecimal qty;
    /**
     * The limits are independent fields. Nothing keeps downlimitQty at or below uplimitQty, or qty
     * between them.
     */
    private BigDecimal uplimitQty;
    private BigDecimal downlimitQty;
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

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public String getStorageLocation() {
        return storageLocation;
    }

    public void setStorageLocation(String storageLocation) {
        this.storageLocation = storageLocation;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getUplimitQty() {
        return uplimitQty;
    }

    public void setUplimitQty(BigDecimal uplimitQty) {
        this.uplimitQty = uplimitQty;
    }

    public BigDecimal getDownlimitQty() {
        return downlimitQty;
    }

    public void setDownlimitQty(BigDecimal downlimitQty) {
        this.downlimitQty = downlimitQty;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
