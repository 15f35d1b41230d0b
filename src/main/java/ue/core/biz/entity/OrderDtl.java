/*
 * Holds one line of an order as a data bean: the goods, sale and ship units and quantities,
 * several price figures with their PriceSource, gift and stock flags, and links to promotions. The
 * line refers to its order through the String order field, and nothing here checks that link. No
 * method computes anything, so money, discountRate and every price field keep whatever values
 * callers store, and no relation between them is enforced here. Only three fields are renamed for
 * fastjson (goodsId, packagePromotionId, timePromotionId); every other key uses the bean property
 * name.
 */
package ue.core.biz.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 订单明细
 * 
 */
public class OrderDtl extends SyncEntity {

    /**
     * Records which source a line's price came from. undefinedPrice is an explicit value and is
     * still distinct from a null priceSource field, which means it was never set.
     */
    static public enum PriceSource {
        // 未定义
        undefinedPrice,
        // 设置 – 销售价格设置
        normalPrice,
        // 货款: 客户基本资料, 协议价格明细
        negotiatedPrice,
        // 促销价格
        promotionPrice,
        // 本品档案 – 开票信息 – 上次销售
        lastPrice
    }

    /**
     * Fixed so earlier serialized forms of the line still deserialize; changing it breaks reading
     * them.
     */
    private static final long serialVersionUID = -3787848926445611520L;
    public static final String TABLE = "biz_order_dtl";

    private String order;
    private String placingDtlId;
    @JSONField(name = "goodsId")
    private String goods; // 产品
    private String saleUnit; // 销售单位
    private String shipUnit; // 出货单位

    /**
     * saleQty, shipQty and qty are each set on their own. No unit conversion links them here, so
     * each holds only what the caller supplied.
     */
    private BigDecimal saleQty; // 销售数量
    private BigDecimal shipQty; // 出货数量
    /**
     * price, salePrice, originalSalePrice, sourcePrice, costPrice and packageSalePrice are
     * separate fields, and none is derived from another in this class.
     */
    private BigDecimal price; // 单价
    private Boolean isGift; // 是否赠品
    /**
     * Boxed, so null is possible and distinct from false. Callers that branch on it must handle
     * null before unboxing.
     */
    private Boolean reduceStock; // 是否扣减库存
    private String giftType ; //赠品属性
    private String remark; //备注

    // 业务字段
    private BigDecimal salePrice; // 销售单价
    /**
     * Bounds stored beside salePrice. No setter compares salePrice with them, so an out-of-range
     * price is held as given.
     */
    private BigDecimal minSalePrice; // 最低限价
    private BigDecimal maxSalePrice; // 最高限价
    /**
     * No setter recomputes money from quantity and price; it holds only the value last set.
     */
    private BigDecimal money;
    private BigDecimal costPrice; // 成本
    private Boolean isUpdateDiscountRate; // 是否修改折扣率
    private String deliveryWarehouse; // 出货仓库
    private String unit; // 基本计量单位
    private BigDecimal qty; // 数量
    private String unapprovedReason; // 驳回原因

    @JSONField(name = "packagePromotionId")
    private String packagePromotion; // 组合促销
    private BigDecimal packageQty; // 套装数量
    private BigDecimal packageSalePrice; // 组合促销销售价格

    @JSONField(name = "timePromotionId")
    private String timePromotion; // 时间段促销
    
    /**
     * These accessors sit above the remaining field declarations. Field order in Java does not
     * affect them or bean property discovery.
     */
    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }
    private String returnReason; // 退货原因
	/**
	 * Kept as a String, not a Date, so its format is whatever callers supply and no date parsing
	 * happens here.
	 */
	private String productionDate;  //生产时间
    /**
     * Together with sourcePrice, this holds a reference and a price copied in by callers; neither
     * is looked up or checked here.
     */
    private String sourceDtl;
    private BigDecimal sourcePrice; // 原价格

    // 折扣率
    private BigDecimal discountRate; // 折扣率

    // 价格来源
    private PriceSource priceSource; // 价格来源

    // 原价
    private BigDecimal originalSalePrice;
    private BigDecimal midPrice;
    private BigDecimal luPrice;
    private String enterprise;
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
	
    public String getPlacingDtlId() {
        return placingDtlId;
    }

    public void setPlacingDtlId(String placingDtlId) {
        this.placingDtlId = placingDtlId;
    }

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

    public Boolean getReduceStock() {
        return reduceStock;
    }

    public void setReduceStock(Boolean reduceStock) {
        this.reduceStock = reduceStock;
    }

    public Boolean getIsGift() {
        return isGift;
    }

    public void setIsGift(Boolean isGift) {
        this.isGift = isGift;
    }

    public String getSaleUnit() {
        return saleUnit;
    }

    public void setSaleUnit(String saleUnit) {
        this.saleUnit = saleUnit;
    }

    public String getShipUnit() {
        return shipUnit;
    }

    public void setShipUnit(String shipUnit) {
        this.shipUnit = shipUnit;
    }

    public BigDecimal getSaleQty() {
        return saleQty;
    }

    public void setSaleQty(BigDecimal saleQty) {
        this.saleQty = saleQty;
    }

    public BigDecimal getShipQty() {
        return shipQty;
    }

    public void setShipQty(BigDecimal shipQty) {
        this.shipQty = shipQty;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public BigDecimal getOriginalSalePrice() {
        return originalSalePrice;
    }

    public void setOriginalSalePrice(BigDecimal originalSalePrice) {
        this.originalSalePrice = originalSalePrice;
    }

    public BigDecimal getMinSalePrice() {
        return minSalePrice;
    }

    public void setMinSalePrice(BigDecimal minSalePrice) {
        this.minSalePrice = minSalePrice;
    }

    public BigDecimal getMaxSalePrice() {
        return maxSalePrice;
    }

    public void setMaxSalePrice(BigDecimal maxSalePrice) {
        this.maxSalePrice = maxSalePrice;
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

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getSourceDtl() {
        return sourceDtl;
    }

    public void setSourceDtl(String sourceDtl) {
        this.sourceDtl = sourceDtl;
    }

    public BigDecimal getSourcePrice() {
        return sourcePrice;
    }

    public void setSourcePrice(BigDecimal sourcePrice) {
        this.sourcePrice = sourcePrice;
    }

    public String getUnapprovedReason() {
        return unapprovedReason;
    }

    public void setUnapprovedReason(String unapprovedReason) {
        this.unapprovedReason = unapprovedReason;
    }

    public PriceSource getPriceSource() {
        return priceSource;
    }

    public void setPriceSource(PriceSource priceSource) {
        this.priceSource = priceSource;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The accessor pair spells the property isUpateDiscountRate while the field is
     * isUpdateDiscountRate. Mappers that go through accessors use the accessor spelling as the
     * key, so renaming either side changes that key.
     */
    public Boolean getIsUpateDiscountRate() {
        return isUpdateDiscountRate;
    }

    public void setIsUpateDiscountRate(Boolean isUpdateDiscountRate) {
        this.isUpdateDiscountRate = isUpdateDiscountRate;
    }

    public String getDeliveryWarehouse() {
        return deliveryWarehouse;
    }

    public void setDeliveryWarehouse(String deliveryWarehouse) {
        this.deliveryWarehouse = deliveryWarehouse;
    }

    public String getPackagePromotion() {
        return packagePromotion;
    }

    public void setPackagePromotion(String packagePromotion) {
        this.packagePromotion = packagePromotion;
    }

    public BigDecimal getPackageQty() {
        return packageQty;
    }

    public void setPackageQty(BigDecimal packageQty) {
        this.packageQty = packageQty;
    }

    public BigDecimal getPackageSalePrice() {
        return packageSalePrice;
    }

    public void setPackageSalePrice(BigDecimal packageSalePrice) {
        this.packageSalePrice = packageSalePrice;
    }

    public String getTimePromotion() {
        return timePromotion;
    }

    public void setTimePromotion(String timePromotion) {
        this.timePromotion = timePromotion;
    }

    public String getReturnReason() {
        return returnReason;
    }

    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getGiftType() {
		return giftType;
	}

	/**
	 * A free String with no enum or check, so any value, including null, is stored as given.
	 */
	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}
}
