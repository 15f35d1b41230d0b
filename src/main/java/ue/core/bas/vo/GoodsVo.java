/*
 * Extends Goods with order-entry state for one goods line: quantities at three pack levels, three
 * prices, a price source from OrderDtl, a promotion string and a gift marker. It also holds a
 * selection flag, placing and accumulate quantities, and a last purchase price. Every method is a
 * getter or setter over its own field, with no validation or arithmetic, so the object carries
 * only what the caller sets.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;
import ue.core.biz.entity.OrderDtl;

/**
 * 商品 vo
 */
public final class GoodsVo extends Goods {

	private BigDecimal recentDiscountRate;//最新折扣率
	private BigDecimal orderQty;//订货数量
	private BigDecimal midOrderQty;//中包数量

	private BigDecimal luOrderQty;//大包数量

	/**
	 * Boolean object, so null means not yet known and differs from false; unboxing null throws
	 * NullPointerException.
	 */
	private Boolean hasStockDtl;//是否存在库存
	
	/**
	 * The placing fields and orderPlacingGoodsDtlId are set separately, and nothing here keeps
	 * them consistent with each other or with orderQty.
	 */
	private BigDecimal placingQty;
	private String placingUnit;
	private BigDecimal accumulateQty;
	private BigDecimal accumulateGiftQty;
	private String orderPlacingGoodsDtlId;
	
	private BigDecimal lastPurchasePrice;
	
	/**
	 * Returns the qty field declared further down, which Java allows for fields. It is distinct
	 * from the three order quantities.
	 */
	public BigDecimal getQty() {
		return qty;
	}

	public String getOrderPlacingGoodsDtlId() {
		return orderPlacingGoodsDtlId;
	}

	public void setOrderPlacingGoodsDtlId(String orderPlacingGoodsDtlId) {
		this.orderPlacingGoodsDtlId = orderPlacingGoodsDtlId;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}
	/**
	 * Named isGift with a getIsGift/setIsGift pair, so bean tools see a property called isGift,
	 * not gift.
	 */
	private Boolean isGift;
	public Boolean getIsGift() {
		return isGift;
	}

	public void setIsGift(Boolean isGift) {
		this.isGift = isGift;
	}



	/**
	 * Primitive boolean, false until setSelected(true). Its getter is getSelected, so bean tools
	 * see a property named selected.
	 */
	private boolean isSelected;
	private BigDecimal luPrice;
	private BigDecimal midPrice;
	private BigDecimal price;
	
	 private BigDecimal qty;
	 
	/**
	 * Holds one constant of the PriceSource enum nested in OrderDtl, or null when unset.
	 */
	private OrderDtl.PriceSource priceSource;
	private String timePromotion;


	
	public BigDecimal getOrderQty() {
		return orderQty;
	}

	public void setOrderQty(BigDecimal orderQty) {
		this.orderQty = orderQty;
	}

	public BigDecimal getMidOrderQty() {
		return midOrderQty;
	}

	public void setMidOrderQty(BigDecimal midOrderQty) {
		this.midOrderQty = midOrderQty;
	}

	public BigDecimal getLuOrderQty() {
		return luOrderQty;
	}

	public void setLuOrderQty(BigDecimal luOrderQty) {
		this.luOrderQty = luOrderQty;
	}

	public Boolean getHasStockDtl() {
		return hasStockDtl;
	}

	public void setHasStockDtl(Boolean hasStockDtl) {
		this.hasStockDtl = hasStockDtl;
	}

	public BigDecimal getPrice() {
		return price;
	}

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

	public String getTimePromotion() {
		return timePromotion;
	}

	public void setTimePromotion(String timePromotion) {
		this.timePromotion = timePromotion;
	}

	public OrderDtl.PriceSource getPriceSource() {
		return priceSource;
	}

	public void setPriceSource(OrderDtl.PriceSource priceSource) {
		this.priceSource = priceSource;
	}

	public boolean getSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public BigDecimal getRecentDiscountRate() {
		return recentDiscountRate;
	}

	public void setRecentDiscountRate(BigDecimal recentDiscountRate) {
		this.recentDiscountRate = recentDiscountRate;
	}

	public BigDecimal getPlacingQty() {
		return placingQty;
	}

	public void setPlacingQty(BigDecimal placingQty) {
		this.placingQty = placingQty;
	}

	public String getPlacingUnit() {
		return placingUnit;
	}

	public void setPlacingUnit(String placingUnit) {
		this.placingUnit = placingUnit;
	}

	public BigDecimal getAccumulateQty() {
		return accumulateQty;
	}

	public void setAccumulateQty(BigDecimal accumulateQty) {
		this.accumulateQty = accumulateQty;
	}

	public BigDecimal getAccumulateGiftQty() {
		return accumulateGiftQty;
	}

	public void setAccumulateGiftQty(BigDecimal accumulateGiftQty) {
		this.accumulateGiftQty = accumulateGiftQty;
	}

	public BigDecimal getLastPurchasePrice() {
		return lastPurchasePrice;
	}

	public void setLastPurchasePrice(BigDecimal lastPurchasePrice) {
		this.lastPurchasePrice = lastPurchasePrice;
	}
}
