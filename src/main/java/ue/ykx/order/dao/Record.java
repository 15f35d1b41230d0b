/*
 * Holds one goods item's big-unit and small-unit stock detail entries and exposes the item's
 * display values through whichever entry is present. Setters that take an OrderStockDtlVo copy the
 * goods id and name from it. Setters that take a GoodsVo also store the goods and build the entry
 * through OrderUtils. Most getters delegate to getOrderStockDtl, which prefers the small entry,
 * then the big one, then a fresh empty OrderStockDtlVo. The current-quantity accessors instead go
 * straight to one entry, so that entry must be set first.
 */
package ue.ykx.order.dao;

import java.io.Serializable;
import java.math.BigDecimal;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.OrderDtl;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.ykx.util.OrderUtils;

public class Record implements Serializable {

    private OrderStockDtlVo orderStockDtlBig;


    private OrderStockDtlVo orderStockDtlSmall;

    private GoodsVo goods;
    //商品主键
    private String goodsId;
    //商品名称
    private String goodsName;


    public void setGoods(GoodsVo goods) {
        this.goods = goods;
    }

    public GoodsVo getGoods() {
        return goods;
    }

    public void setOrderStockDtlBig(OrderStockDtlVo orderStockDtlBig) {
        // Both entry setters write the same goodsId and goodsName, so the values follow whichever
        // entry was set last.
        setGoodsId(orderStockDtlBig.getGoods());
        setGoodsName(orderStockDtlBig.getGoodsName());

        this.orderStockDtlBig = orderStockDtlBig;
    }

    public void setOrderStockDtlBig(GoodsVo goodsVo) {
        setGoods(goodsVo);
        setGoodsId(goodsVo.getId());
        setGoodsName(goodsVo.getName());
        // The GoodsVo overload takes the id and name from the goods itself rather than from the
        // built entry.
        orderStockDtlBig = OrderUtils.getOrderStockDtlBig(goodsVo);
    }

    public OrderStockDtlVo getOrderStockDtlBig() {
        return orderStockDtlBig;
    }

    public void setOrderStockDtlSmall(OrderStockDtlVo orderStockDtlSmall) {
        setGoodsId(orderStockDtlSmall.getGoods());
        setGoodsName(orderStockDtlSmall.getGoodsName());

        this.orderStockDtlSmall = orderStockDtlSmall;
    }

    public void setOrderStockDtlSmall(GoodsVo goodsVo) {
        setGoods(goodsVo);
        setGoodsId(goodsVo.getId());
        setGoodsName(goodsVo.getName());

        orderStockDtlSmall = OrderUtils.getOrderStockDtlSmall(goodsVo);
    }

    /**
     * Removing an entry leaves goodsId, goodsName and goods unchanged.
     */
    public void removeOrderStockDtlBig() {
        this.orderStockDtlBig = null;
    }

    public void removeOrderStockDtlSmall() {
        this.orderStockDtlSmall = null;
    }

    public OrderStockDtlVo getOrderStockDtlSmall() {
        return orderStockDtlSmall;
    }

    //商品图片地址
    public String getHeaderImageUrl() {
        return getOrderStockDtl().getHeaderImageUrl();
    }

    /**
     * 获取商品主键
     *
     * @return 商品主键
     */
    public String getGoodsId() {
        return goodsId;
    }

    public Boolean getHasStockDtl() {
        return getOrderStockDtl().getHasStockDtl();
    }

    public BigDecimal getOrderQty() {
        return getOrderStockDtl().getOrderQty();
    }

    public BigDecimal getQty() {
        return getOrderStockDtl().getQty();
    }

    /**
     * 获取商品名称
     *
     * @return 商品名称
     */
    public String getGoodsName() {
        return goodsName;
    }

    /**
     * 获取商品规格
     *
     * @return 商品规格
     */
    public String getSpec() {
        return getOrderStockDtl().getSpec();
    }


    //商品价格
    public BigDecimal getPrice() {
        return getOrderStockDtl().getPrice();
    }

    //大单位价格
    public BigDecimal getLuPrice() {
        return getOrderStockDtl().getLuPrice();
    }

    //大单位数量
    public BigDecimal getLuQty() {
        return getOrderStockDtl().getLuQty();
    }

    //小单位
    public String getUnit() {
        return getOrderStockDtl().getUnit();
    }

    //大单位
    public String getLuUnit() {
        return getOrderStockDtl().getLuUnit();
    }

    //中单位
    public String getMidUnit() {
        return getOrderStockDtl().getMidUnit();
    }


    /**
     * 设置商品主键
     *
     * @param goodsId 商品主键
     */
    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * 设置商品名称
     *
     * @param goodsName 商品名称
     */
    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setBigCurrentQty(BigDecimal currentQty) {
        // Calls the big entry directly, with no fallback like getOrderStockDtl, so
        // setOrderStockDtlBig must have run first.
        orderStockDtlBig.setCurrentQty(currentQty);
    }

    public BigDecimal getBigCurrentQty() {
        return orderStockDtlBig.getCurrentQty();
    }


    public void setSmallCurrentQty(BigDecimal currentQty) {
        // Needs the small entry to be set in the same way.
        orderStockDtlSmall.setCurrentQty(currentQty);
    }

    public BigDecimal getSmallCurrentQty() {
        return orderStockDtlSmall.getCurrentQty();
    }


    public boolean haveData() {
        // True when at least one of the two entries is set.
        if (orderStockDtlBig != null || orderStockDtlSmall != null) {
            return true;
        }
        return false;
    }

    public OrderStockDtlVo getOrderStockDtl() {
        // The small unit takes priority: when both entries are set, getPrice, getSpec and the
        // others read the small entry.
        if (orderStockDtlSmall != null) {
            return orderStockDtlSmall;
        }
        if (orderStockDtlBig != null) {
            return orderStockDtlBig;
        }
        // The empty object is created on each call and is not stored, so values set on it are not
        // kept.
        return new OrderStockDtlVo();
    }

    public OrderDtl.PriceSource getPriceSource() {
        return getOrderStockDtl().getPriceSource();
    }

}
