/*
 * Carries one goods category's sales line: the category's id, code and name, four quantities and a
 * sales amount, all set and read through plain accessors with no computation.
 */
package ue.core.report.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Final and Serializable, with no declared serialVersionUID.
 */
public final class GoodsCategorySaleVo implements Serializable {
	//分类ID
    private String categoryId;
    
    //分类编号
    private String categoryCode;
    
    //分类名称
    private String categoryName;    
    
    /**
     * The four quantity fields are BigDecimal, so fractional quantities such as 2.5 can be held.
     * The class never relates them to one another, so saleQty is not derived from luSaleQty and
     * midSaleQty.
     */
    private BigDecimal qty;
    
    private BigDecimal luSaleQty;
    
    private BigDecimal midSaleQty;
    
    private BigDecimal saleQty;
    
    //销售额
    private BigDecimal money;
    
    
	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public BigDecimal getLuSaleQty() {
		return luSaleQty;
	}

	public void setLuSaleQty(BigDecimal luSaleQty) {
		this.luSaleQty = luSaleQty;
	}

	public BigDecimal getMidSaleQty() {
		return midSaleQty;
	}

	public void setMidSaleQty(BigDecimal midSaleQty) {
		this.midSaleQty = midSaleQty;
	}

	public BigDecimal getSaleQty() {
		return saleQty;
	}

	public void setSaleQty(BigDecimal saleQty) {
		this.saleQty = saleQty;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}
}
