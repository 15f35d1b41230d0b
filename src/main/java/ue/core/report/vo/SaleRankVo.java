/*
 * Holds one row of a goods ranking as a mutable, serializable bean of totals, unit breakdowns and
 * image fields, each reached through a plain getter and setter. Nothing is computed here: the
 * totals, the profit rate and moneyRate are only stored, so whatever code fills the row must keep
 * them consistent. Every field starts null and keeps whatever reference its setter last received.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public final class SaleRankVo implements  Serializable{
	
	private String name; //商品名称 
	/**
	 * The three generic property slots are plain Strings with no format checks, so the text the
	 * caller sets is returned unchanged.
	 */
	private String property1;//条形码
	private String property2;//规格
	private String property3;//生产日期
	private String goodsId;//主键id
	/**
	 * headerImage and headerImageUrl are separate fields; setting one leaves the other as it was.
	 */
	private String headerImage;//头图片
	private String headerImageUrl;//商品图片
	/**
	 * An Integer rather than a BigDecimal, so it holds whole numbers only.
	 */
	private Integer orderNum;
	private BigDecimal totalNum;
	private BigDecimal totalMoney;
	private BigDecimal totalPofit;
	/**
	 * Stored as given, not worked out from totalPofit and totalMoney. A profit of 25 on 100 could
	 * be stored as 0.25 or as 25; that choice belongs to the caller.
	 */
	private BigDecimal totalPofitRate;
	/**
	 * A plain String here, unlike the Goods.SaleMode field in SaleGoodsVo, so values need
	 * converting when copied between the two.
	 */
	private String saleMode;//销售方式(普通销售,打包销售,)
	private String luUnit;//大单位
    /**
     * Quantities per unit are held side by side with no conversion between them. For example, 2
     * large units plus 3 base units stay as luQty 2 and qty 3, not one total.
     */
    private BigDecimal luQty;//大单位数量
    private String unit;//基本单位
    private BigDecimal qty;//基本单位数量
    private String midUnit;//中单位
    private BigDecimal midQty;//中单位数量
    /**
     * Not computed from totalMoney in this class; it stays null unless the caller sets it.
     */
    private BigDecimal moneyRate;//权重
    
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProperty1() {
		return property1;
	}
	public void setProperty1(String property1) {
		this.property1 = property1;
	}
	public String getProperty2() {
		return property2;
	}
	public void setProperty2(String property2) {
		this.property2 = property2;
	}
	public String getProperty3() {
		return property3;
	}
	public void setProperty3(String property3) {
		this.property3 = property3;
	}
	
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
	
	/**
	 * Returns the Integer as stored. Unboxing it to int before the setter has run throws
	 * NullPointerException.
	 */
	public Integer getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}
	public BigDecimal getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(BigDecimal totalNum) {
		this.totalNum = totalNum;
	}
	public BigDecimal getTotalMoney() {
		return totalMoney;
	}
	public void setTotalMoney(BigDecimal totalMoney) {
		this.totalMoney = totalMoney;
	}
	public BigDecimal getTotalPofit() {
		return totalPofit;
	}
	public void setTotalPofit(BigDecimal totalPofit) {
		this.totalPofit = totalPofit;
	}
	public BigDecimal getTotalPofitRate() {
		return totalPofitRate;
	}
	public void setTotalPofitRate(BigDecimal totalPofitRate) {
		this.totalPofitRate = totalPofitRate;
	}
	public String getSaleMode() {
		return saleMode;
	}
	public void setSaleMode(String saleMode) {
		this.saleMode = saleMode;
	}
	public String getLuUnit() {
		return luUnit;
	}
	public void setLuUnit(String luUnit) {
		this.luUnit = luUnit;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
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
	public String getMidUnit() {
		return midUnit;
	}
	public void setMidUnit(String midUnit) {
		this.midUnit = midUnit;
	}
	public BigDecimal getMidQty() {
		return midQty;
	}
	public void setMidQty(BigDecimal midQty) {
		this.midQty = midQty;
	}
	public BigDecimal getMoneyRate() {
		return moneyRate;
	}
	public void setMoneyRate(BigDecimal moneyRate) {
		this.moneyRate = moneyRate;
	}
	
	
	
	
}
