/*
 * Extends Goods with one stock row's data: ids for the goods and its stock record, a sale mode,
 * three unit names, quantities, price, money, dates and a warehouse. It is a plain holder, so
 * every getter returns what its setter stored. No value is derived from another, so quantities
 * across units, and price against money, are not kept consistent here.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

/**
 * 可用 期初 商品库存
 */
public final class GoodsAvailablePeriodStockVo extends Goods {
    /**
     * Dates in this class are plain Strings, and nothing here parses them or enforces a format.
     */
    private String availablePeriodDate;//可用期初
    /**
     * Set independently of whatever Goods itself holds, and nothing links the two.
     */
    private String goodsId;//商品id
    private String goodsStockId;//商品库存id
    /**
     * SaleMode is used without an import, so it resolves to a type inherited from Goods or one in
     * this package.
     */
    private SaleMode goodsSaleMode; //商品销售模式
    private String stockUnit;// 商品库存单位
    private String midStockUnit;// 商品中包库存单位
    private String luStockUnit;// 商品大包库存单位

    public String getGoodsStockId() {
        return goodsStockId;
    }

    public void setGoodsStockId(String goodsStockId) {
        this.goodsStockId = goodsStockId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }


    public SaleMode getGoodsSaleMode() {
        return goodsSaleMode;
    }

    public void setGoodsSaleMode(SaleMode goodsSaleMode) {
        this.goodsSaleMode = goodsSaleMode;
    }

    public String getStockUnit() {
        return stockUnit;
    }

    public void setStockUnit(String stockUnit) {
        this.stockUnit = stockUnit;
    }

    public String getMidStockUnit() {
        return midStockUnit;
    }

    public void setMidStockUnit(String midStockUnit) {
        this.midStockUnit = midStockUnit;
    }

    public String getLuStockUnit() {
        return luStockUnit;
    }

    public void setLuStockUnit(String luStockUnit) {
        this.luStockUnit = luStockUnit;
    }

    /**
     * The mid and lu quantities are separate fields, and no conversion from qty is done here, so
     * setting qty alone leaves them unchanged.
     */
    private BigDecimal goodsMidQty;//商品中包数量
    private BigDecimal goodsLuQty;//商品大包数量
    private String expiryDate;//到期时间
    /**
     * Money has no link to price or qty in this class; for example, setting price 2 and qty 3 does
     * not make getMoney return 6.
     */
    private BigDecimal money;
    private BigDecimal price;//价格
    private String productionDate;//生产时间
    private BigDecimal qty;//库存

    /**
     * Warehouse is a single String, so nothing here checks that it names an existing warehouse.
     */
    private String warehouse;//仓库设置

    public BigDecimal getGoodsMidQty() {
        return goodsMidQty;
    }

    public void setGoodsMidQty(BigDecimal goodsMidQty) {
        this.goodsMidQty = goodsMidQty;
    }

    public BigDecimal getGoodsLuQty() {
        return goodsLuQty;
    }

    public void setGoodsLuQty(BigDecimal goodsLuQty) {
        this.goodsLuQty = goodsLuQty;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }


    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getAvailablePeriodDate() {
        return availablePeriodDate;
    }

    public void setAvailablePeriodDate(String availablePeriodDate) {
        this.availablePeriodDate = availablePeriodDate;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}


}
