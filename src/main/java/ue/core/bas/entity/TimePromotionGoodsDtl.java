/*
 * Plain synchronised record that pairs a time-limited promotion with one goods item and carries
 * three promotional prices for it: `price`, `midPrice` and `luPrice`. All prices are `BigDecimal`,
 * so amounts are kept exactly, and the accessors store whatever they are given without checks.
 * Which of the three prices applies in a sale is decided by callers, not by this class.
 */
package ue.core.bas.entity;

import java.math.BigDecimal;

import ue.core.common.entity.SyncEntity;

/**
 * 限时特价商品关系
 */
public class TimePromotionGoodsDtl extends SyncEntity {

    private static final long serialVersionUID = 5723215829869370656L;

    /**
     * Name of the table that stores these promotion-to-goods rows.
     */
    public static final String TABLE = "bas_time_promotion_goods_dtl";

    private String enterprise;

    /**
     * Reference to the promotion this row belongs to, as a string key.
     */
    private String timePromotion;
    
    /**
     * Reference to the goods item the prices below apply to.
     */
    private String goods;
    
    /**
     * Promotional amount kept as `BigDecimal` for exact decimal values; it may be null when unset.
     */
    private BigDecimal price;
    
    /**
     * Second price field, stored independently of `price`; no relation between the two is enforced
     * here.
     */
    private BigDecimal midPrice;
    
    /**
     * Third price field, also independent; callers choose which one applies.
     */
    private BigDecimal luPrice;
    
    private String remark;

    public String getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(String enterprise) {
        this.enterprise = enterprise;
    }

    public String getTimePromotion() {
        return timePromotion;
    }

    public void setTimePromotion(String timePromotion) {
        this.timePromotion = timePromotion;
    }

	public String getGoods() {
		return goods;
	}

	public void setGoods(String goods) {
		this.goods = goods;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
