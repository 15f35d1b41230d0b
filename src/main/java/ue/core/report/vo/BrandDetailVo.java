/*
 * Holds one detail row of brand sales data: customer, goods, order date, document code, gift flag,
 * quantity, unit, amount, packing and operator. It is filled through setters and read back through
 * getters with no logic in between. Dates stay as strings in whatever format the caller supplies.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 品牌数据 包含 商品销售情况汇总表 商品销售排行榜 商品销售统计表
 * 
 * 
 */
public final class BrandDetailVo implements Serializable {

	private String customerName;// 客户名称
	private String goodsName;// 商品名称
	private String orderDate;// 订单日期
	private String code;// 单据编号
	/**
	 * This is a primitive, so an unset row reads false (not a gift) rather than null.
	 */
	private boolean ifGift;
	// 是否赠品 报表显示 赠送
	private BigDecimal saleQty;
	// 销售数量
	private String saleUnit;// 单位
	private BigDecimal money;// 金额
	private String packagePromotion;// 商品包装规格
	private String operatorName; // 主管名称

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Bean introspection pairs accessors by name, so readers that rely on it see this value as
	 * property isIfGift, while the setter defines ifGift. Renaming either one changes the key such
	 * tools use.
	 */
	public boolean getIsIfGift() {
		return ifGift;
	}

	public void setIfGift(boolean ifGift) {
		this.ifGift = ifGift;
	}

	public BigDecimal getSaleQty() {
		return saleQty;
	}

	public void setSaleQty(BigDecimal saleQty) {
		this.saleQty = saleQty;
	}

	public String getSaleUnit() {
		return saleUnit;
	}

	public void setSaleUnit(String saleUnit) {
		this.saleUnit = saleUnit;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public String getPackagePromotion() {
		return packagePromotion;
	}

	public void setPackagePromotion(String packagePromotion) {
		this.packagePromotion = packagePromotion;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

}
