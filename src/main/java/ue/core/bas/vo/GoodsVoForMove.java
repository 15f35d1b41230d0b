/*
 * Extends Goods with per-goods figures for stock movement: stock and unavailable stock at three
 * pack levels with a unit name, sale quantities, prices, signed totals, an in-transit count and a
 * selection flag. All members are plain accessors, and no figure is derived from another. Keeping
 * stock, sale and signed totals consistent is left to the code that fills the object.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

/**
 * 行走 商品数据 vo
 */
public final class GoodsVoForMove extends Goods {

    /**
     * A separate String id, set on its own; nothing here ties it to data inherited from Goods.
     */
    private String goodsId;
    private BigDecimal stockQty;//商品库存数量
    private String goodsUnit;//商品库存计量单位
    private BigDecimal stockMidQty;//商品库存中包数量
    private BigDecimal stockLuQty;//商品库存大包数量

    /**
     * The unavailable-stock fields stand beside the stock fields rather than being subtracted from
     * them, so a caller wanting an available figure must compute it.
     */
    private BigDecimal outStockQty;//商品不可用库存数量
    private BigDecimal outStockMidQty;//商品不可用库存中包数量
    private BigDecimal outStockLuQty;//商品不可用库存大包数量

    /**
     * Sale quantities come as total, mid and lu, but saleQty is declared further down. No
     * conversion between them happens here.
     */
    private BigDecimal saleMidQty;//商品中包数量
    private BigDecimal saleLuQty;//商品大包数量

    private BigDecimal price;//商品零售价格
    private BigDecimal midPrice;//商品中包价格
    private BigDecimal luPrice;//商品大包价格

    /**
     * Starts false explicitly, though a primitive boolean would default to false anyway. Only
     * setSelected changes it, and its isSelected accessor exposes it as the property selected.
     */
    private boolean isSelected = false;//是否选中 商品
    /**
     * Signed totals are stored independently; for example, signedTotalMoney is not computed as
     * signedTotalQty times price.
     */
    private BigDecimal signedTotalQty;//签收总数量
    private BigDecimal signedTotalMoney;//签收总金额
    /**
     * In-transit count held apart from stockQty and not added to it here.
     */
    private BigDecimal wayQty;//在途商品库存件数


    private BigDecimal saleQty;//商品销售数量
    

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

    public BigDecimal getStockMidQty() {
        return stockMidQty;
    }

    public void setStockMidQty(BigDecimal stockMidQty) {
        this.stockMidQty = stockMidQty;
    }

    public BigDecimal getStockLuQty() {
        return stockLuQty;
    }

    public void setStockLuQty(BigDecimal stockLuQty) {
        this.stockLuQty = stockLuQty;
    }

    public BigDecimal getOutStockQty() {
        return outStockQty;
    }

    public void setOutStockQty(BigDecimal outStockQty) {
        this.outStockQty = outStockQty;
    }

    public BigDecimal getOutStockMidQty() {
        return outStockMidQty;
    }

    public void setOutStockMidQty(BigDecimal outStockMidQty) {
        this.outStockMidQty = outStockMidQty;
    }

    public BigDecimal getOutStockLuQty() {
        return outStockLuQty;
    }

    public void setOutStockLuQty(BigDecimal outStockLuQty) {
        this.outStockLuQty = outStockLuQty;
    }

	public BigDecimal getSaleQty() {
		return saleQty;
	}

	public void setSaleQty(BigDecimal saleQty) {
		this.saleQty = saleQty;
	}

	public BigDecimal getSaleMidQty() {
		return saleMidQty;
	}

	public void setSaleMidQty(BigDecimal saleMidQty) {
		this.saleMidQty = saleMidQty;
	}

	public BigDecimal getSaleLuQty() {
		return saleLuQty;
	}

	public void setSaleLuQty(BigDecimal saleLuQty) {
		this.saleLuQty = saleLuQty;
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

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public BigDecimal getSignedTotalQty() {
		return signedTotalQty;
	}

	public void setSignedTotalQty(BigDecimal signedTotalQty) {
		this.signedTotalQty = signedTotalQty;
	}

	public BigDecimal getSignedTotalMoney() {
		return signedTotalMoney;
	}

	public void setSignedTotalMoney(BigDecimal signedTotalMoney) {
		this.signedTotalMoney = signedTotalMoney;
	}

	public BigDecimal getWayQty() {
		return wayQty;
	}

	public void setWayQty(BigDecimal wayQty) {
		this.wayQty = wayQty;
	}

	public String getGoodsUnit() {
		return goodsUnit;
	}

	public void setGoodsUnit(String goodsUnit) {
		this.goodsUnit = goodsUnit;
	}

}
