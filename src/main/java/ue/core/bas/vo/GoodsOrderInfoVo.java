/*
 * Extends Goods with an available quantity and the most recent sale price at three pack levels.
 * Each accessor only stores or returns its BigDecimal.
 */
package ue.core.bas.vo;

import java.math.BigDecimal;

import ue.core.bas.entity.Goods;

/**
 * 商品 开单信息
 */
public final class GoodsOrderInfoVo extends Goods {

    private BigDecimal availableQty;//可用库存
    /**
     * The three last-price fields are independent. One may be null while another is set, and no
     * price is derived from another.
     */
    private BigDecimal lastSalePrice;//最近售价格
    private BigDecimal lastMidSalePrice;//最近售中包价格
    private BigDecimal lastLuSalePrice;//最近售大包价格

    public BigDecimal getAvailableQty() {
        return availableQty;
    }

    public void setAvailableQty(BigDecimal availableQty) {
        this.availableQty = availableQty;
    }

    public BigDecimal getLastSalePrice() {
        return lastSalePrice;
    }

    public void setLastSalePrice(BigDecimal lastSalePrice) {
        this.lastSalePrice = lastSalePrice;
    }

    public BigDecimal getLastMidSalePrice() {
        return lastMidSalePrice;
    }

    public void setLastMidSalePrice(BigDecimal lastMidSalePrice) {
        this.lastMidSalePrice = lastMidSalePrice;
    }

    public BigDecimal getLastLuSalePrice() {
        return lastLuSalePrice;
    }

    public void setLastLuSalePrice(BigDecimal lastLuSalePrice) {
        this.lastLuSalePrice = lastLuSalePrice;
    }
}
