/*
 * Extends Goods with one stock snapshot: goods and stock ids, a category, total, available and
 * per-pack quantities, money and a stock rate. All values are set from outside and returned as
 * stored, and none is computed from another. Keeping the lu, mid and scat quantities consistent
 * with stockQty is left to the caller.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

/**
 * 商品 库存
 */
public final class GoodsStockVo extends Goods {
	
	private String goodsId;
	
    private String goodsStockId;
    private BigDecimal availableQty;
    private BigDecimal stockQty;//库存数量
    /**
     * Nothing here scales the rate, so whether 0.25 or 25 means a quarter share depends on whoever
     * sets it.
     */
    private BigDecimal stockRate;//库存 金额占比
    /**
     * A bare id String; no category object is loaded or checked here.
     */
    private String categoryId;//分类Id
    
    private BigDecimal luStockQty;//大包库存数量
    
    private BigDecimal midStockQty;//中包库存数量
    
    private BigDecimal scatStockQty;//散货库存数量
    
    /**
     * Available quantities exist only for the total and the lu and mid levels; there is no scat
     * counterpart.
     */
    private BigDecimal luAvailableQty;
    private BigDecimal midAvailableQty;
        
    
    /**
     * BigDecimal.equals compares scale as well, so 10.0 and 10.00 differ there, while compareTo
     * treats them as equal.
     */
    private BigDecimal money;//库存金额
    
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

    public BigDecimal getStockQty() {
        return stockQty;
    }

    public void setStockQty(BigDecimal stockQty) {
        this.stockQty = stockQty;
    }

	public BigDecimal getAvailableQty() {
		return availableQty;
	}

	public void setAvailableQty(BigDecimal availableQty) {
		this.availableQty = availableQty;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}

	public BigDecimal getStockRate() {
		return stockRate;
	}

	public void setStockRate(BigDecimal stockRate) {
		this.stockRate = stockRate;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public BigDecimal getLuStockQty() {
		return luStockQty;
	}

	public void setLuStockQty(BigDecimal luStockQty) {
		this.luStockQty = luStockQty;
	}

	public BigDecimal getMidStockQty() {
		return midStockQty;
	}

	public void setMidStockQty(BigDecimal midStockQty) {
		this.midStockQty = midStockQty;
	}

	public BigDecimal getScatStockQty() {
		return scatStockQty;
	}

	public void setScatStockQty(BigDecimal scatStockQty) {
		this.scatStockQty = scatStockQty;
	}

	public BigDecimal getLuAvailableQty() {
		return luAvailableQty;
	}

	public void setLuAvailableQty(BigDecimal luAvailableQty) {
		this.luAvailableQty = luAvailableQty;
	}

	public BigDecimal getMidAvailableQty() {
		return midAvailableQty;
	}

	public void setMidAvailableQty(BigDecimal midAvailableQty) {
		this.midAvailableQty = midAvailableQty;
	}
    
    
	
}
