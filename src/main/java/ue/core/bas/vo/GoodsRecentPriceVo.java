/*
 * Has no superclass besides Object and pairs one goodsId with its latest price at three levels and
 * a discount rate. Its accessors only store and return these values.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

/**
 * 商品 最新价格
 */
public final class GoodsRecentPriceVo {

    /**
     * This is the only key tying these prices to a goods record, and nothing here checks that it
     * is set.
     */
    private String goodsId;
    private BigDecimal recentLuPrice;//最新大包价格
    private BigDecimal recentMidPrice;//最新中包价格
    private BigDecimal recentPrice;//最新零售价格
    /**
     * Stored as given; nothing here fixes whether the rate is a fraction or a percentage, or
     * applies it to the prices.
     */
    private BigDecimal recentDiscountRate;//最新折扣率

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public BigDecimal getRecentPrice() {
        return recentPrice;
    }

    public void setRecentPrice(BigDecimal recentPrice) {
        this.recentPrice = recentPrice;
    }

    public BigDecimal getRecentMidPrice() {
        return recentMidPrice;
    }

    public void setRecentMidPrice(BigDecimal recentMidPrice) {
        this.recentMidPrice = recentMidPrice;
    }

    public BigDecimal getRecentLuPrice() {
        return recentLuPrice;
    }

    public void setRecentLuPrice(BigDecimal recentLuPrice) {
        this.recentLuPrice = recentLuPrice;
    }

	public BigDecimal getRecentDiscountRate() {
		return recentDiscountRate;
	}

	public void setRecentDiscountRate(BigDecimal recentDiscountRate) {
		this.recentDiscountRate = recentDiscountRate;
	}
}
