/*
 * Holds one goods row of sales, return, gift and delivery figures as a mutable, serializable bean.
 * Every field is private and reached only through a plain getter and setter pair, with no
 * validation, defaults or derived values. No field has an initializer, so each reads null until
 * its setter is called. Callers that add or compare the BigDecimal quantities and amounts must
 * therefore handle null themselves. Setters keep the reference they are given, and since
 * BigDecimal and String are immutable, sharing that reference cannot change this object later.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

public final class SaleGoodsVo implements Serializable{
	
	private String id;//商品编码
	
	/**
	 * Set separately from id and barcode; nothing here keeps the three values in step.
	 */
	private String code;
	
	private String barcode;//条形码
	
	private String name;//商品名称
	
	/**
	 * Amounts keep whatever scale the caller gives. BigDecimal.equals treats 5.0 and 5.00 as
	 * different, so compare these values with compareTo.
	 */
	private BigDecimal receivableMoney;//应收金额
	
	/**
	 * Independent of saleBackQty; no setter derives one from the other.
	 */
	private BigDecimal returnMoney;
	
	/**
	 * Stored as given and never combined with receivableMoney or returnMoney inside this class.
	 */
	private BigDecimal allowancesMoney;
	
	private String headerImageUrl;//图片
	
	/**
	 * Typed by the SaleMode nested in Goods, so only values of that type can be assigned, unlike
	 * the plain String sale mode in SaleRankVo.
	 */
	private Goods.SaleMode saleMode;//销售方式
	
	private String spec;//规格
	
	/**
	 * Sale, gift, return and return-gift counts are kept apart and never summed here. Any combined
	 * figure, such as saleQty 10 against saleBackQty 3 giving 7, must be worked out by the caller.
	 */
	private BigDecimal saleQty;//销售数量
	
	private BigDecimal saleGiftQty;//销售赠品数量
	
	private BigDecimal saleBackQty;//退货数量
	
	private BigDecimal saleBackGiftQty;//退货赠品数量
	
	private String unit;//单位
	
	/**
	 * Each unit name is set by its own setter, apart from its quantity, so a name can be present
	 * while its quantity is null, or the reverse. No conversion between units happens here.
	 */
	private String luUnit;//大单位
	
	private BigDecimal luUnitQty;//大数量
	
	private String midUnit;//中单位
	
	private BigDecimal midUnitQty;//中数量
	
	private BigDecimal promotionMoney;//促销金额
	
	/**
	 * Owed and delivered counts are stored as given. Nothing checks that they add up to saleQty or
	 * that any of them is non-negative.
	 */
	private BigDecimal oweQty;//欠货数量
	
	private BigDecimal deliverQty;//本次出库数量
	
	private BigDecimal oweGiftQty;//欠货赠品数量
	
	private BigDecimal deliverGiftQty;//本次出库赠品数量
	
	/**
	 * The sign quantity and the gift quantity have no link to deliverQty or deliverGiftQty, so
	 * each must be set on its own.
	 */
	private BigDecimal signQty;//登记签收数量
	
	private BigDecimal giftQty;//本次签收赠品数量
	
	/**
	 * A free-form String rather than a typed value, so any text is accepted.
	 */
	private String giftType;//赠品类型
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public Goods.SaleMode getSaleMode() {
		return saleMode;
	}

	public void setSaleMode(Goods.SaleMode saleMode) {
		this.saleMode = saleMode;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getLuUnit() {
		return luUnit;
	}

	public void setLuUnit(String luUnit) {
		this.luUnit = luUnit;
	}

	public BigDecimal getLuUnitQty() {
		return luUnitQty;
	}

	public void setLuUnitQty(BigDecimal luUnitQty) {
		this.luUnitQty = luUnitQty;
	}

	public String getMidUnit() {
		return midUnit;
	}

	public void setMidUnit(String midUnit) {
		this.midUnit = midUnit;
	}

	public BigDecimal getMidUnitQty() {
		return midUnitQty;
	}

	public void setMidUnitQty(BigDecimal midUnitQty) {
		this.midUnitQty = midUnitQty;
	}

	public BigDecimal getSaleQty() {
		return saleQty;
	}

	public void setSaleQty(BigDecimal saleQty) {
		this.saleQty = saleQty;
	}

	public BigDecimal getSaleBackQty() {
		return saleBackQty;
	}

	public void setSaleBackQty(BigDecimal saleBackQty) {
		this.saleBackQty = saleBackQty;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	public BigDecimal getSaleGiftQty() {
		return saleGiftQty;
	}

	public void setSaleGiftQty(BigDecimal saleGiftQty) {
		this.saleGiftQty = saleGiftQty;
	}

	public BigDecimal getSaleBackGiftQty() {
		return saleBackGiftQty;
	}

	public void setSaleBackGiftQty(BigDecimal saleBackGiftQty) {
		this.saleBackGiftQty = saleBackGiftQty;
	}

	public BigDecimal getGiftQty() {
		return giftQty;
	}

	public void setGiftQty(BigDecimal giftQty) {
		this.giftQty = giftQty;
	}

	public BigDecimal getReceivableMoney() {
		return receivableMoney;
	}

	public void setReceivableMoney(BigDecimal receivableMoney) {
		this.receivableMoney = receivableMoney;
	}

	public BigDecimal getPromotionMoney() {
		return promotionMoney;
	}

	public void setPromotionMoney(BigDecimal promotionMoney) {
		this.promotionMoney = promotionMoney;
	}

	public BigDecimal getReturnMoney() {
		return returnMoney;
	}

	public void setReturnMoney(BigDecimal returnMoney) {
		this.returnMoney = returnMoney;
	}

	public BigDecimal getAllowancesMoney() {
		return allowancesMoney;
	}

	public void setAllowancesMoney(BigDecimal allowancesMoney) {
		this.allowancesMoney = allowancesMoney;
	}

	public BigDecimal getOweQty() {
		return oweQty;
	}

	public void setOweQty(BigDecimal oweQty) {
		this.oweQty = oweQty;
	}

	public BigDecimal getDeliverQty() {
		return deliverQty;
	}

	public void setDeliverQty(BigDecimal deliverQty) {
		this.deliverQty = deliverQty;
	}

	public BigDecimal getOweGiftQty() {
		return oweGiftQty;
	}

	public void setOweGiftQty(BigDecimal oweGiftQty) {
		this.oweGiftQty = oweGiftQty;
	}

	public BigDecimal getDeliverGiftQty() {
		return deliverGiftQty;
	}

	public void setDeliverGiftQty(BigDecimal deliverGiftQty) {
		this.deliverGiftQty = deliverGiftQty;
	}

	public BigDecimal getSignQty() {
		return signQty;
	}

	public void setSignQty(BigDecimal signQty) {
		this.signQty = signQty;
	}

	public String getGiftType() {
		return giftType;
	}

	public void setGiftType(String giftType) {
		this.giftType = giftType;
	}
}
