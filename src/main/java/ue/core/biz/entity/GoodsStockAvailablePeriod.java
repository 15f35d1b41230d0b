/*
 * Holds stock for one goods item together with a production date. Besides goods, warehouse and
 * storage location it points to a parent GoodsStock record and keeps its own quantity and limit
 * values. Like GoodsStock it extends SyncEntity and only stores and returns field values.
 */
package ue.core.biz.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 商品库存可用期表
 */
public final class GoodsStockAvailablePeriod extends SyncEntity {

    private static final long serialVersionUID = 6846525620115325850L;

    public final static String TABLE = "biz_goods_stock_available_period";

    private String enterprise;
    private String goods;
    /**
     * ID of the related GoodsStock record. Nothing here checks that its goods, warehouse and
     * storageLocation agree with that record.
     */
    private String goodsStock;
    private String warehouse;
    private String storageLocation;
    /**
     * The production date is a String, not a Date, so comparing two values compares their text and
     * the format is whatever the sender supplies.
     */
    private String productionDate;
    /**
     * Quantity for this record alone; nothing in this class links it to GoodsStock.qty.
     */
    private BigDecimal qty;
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

    public String getGoodsStock() {
        return goodsStock;
    }

    public void setGoodsStock(String goodsStock) {
        this.goodsStock = goodsStock;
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

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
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
