/*
 * Holds one goods item's lines in an order-entry dialog. It has up to three sale lines and three
 * gift lines, one per unit size (large, middle, small). Each size also has a list of candidate
 * lines kept apart from the active one. Setters copy the goods identity and unit conversions from
 * whichever line or goods is passed in. Changes to sale quantity or price recompute that line's
 * money, rounded to two decimals. Display and total getters read the active lines in large,
 * middle, small order, then the gifts.
 */
package ue.ykx.order.dao;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.R;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;

/**
 * 在制单对话框中的单据。包含商品，单价，添加单据时需要计算金额和数量。
 */
public class Billing implements Serializable {
    /**
     * Identifier of a pre-placed order's goods line; the class only stores and returns it and uses
     * it in no calculation.
     */
    private String orderPlacingGoodsDtlId;       //预制单商品明细id
    /**
     * Active sale lines, one per unit size; null means that size is absent, and most getters fall
     * back to zero or null for it.
     */
    private OrderDtlVo orderDtlBig;
    private OrderDtlVo orderDtlCenter;
    private OrderDtlVo orderDtlSmall;
    /**
     * Candidate lines per unit size, set only through the List overloads; the "haveAvailable"
     * checks read them, and money, quantity and text methods ignore them.
     */
    private List<OrderDtlVo> orderDtlBigList;
    private List<OrderDtlVo> orderDtlCenterList;
    private List<OrderDtlVo> orderDtlSmallList;
    /**
     * Active gift lines per unit size; they get the discount rate but never have money computed by
     * this class.
     */
    private OrderDtlVo giftBig;
    private OrderDtlVo giftCenter;
    private OrderDtlVo giftSmall;
    private List<OrderDtlVo> giftBigList;
    private List<OrderDtlVo> giftCenterList;
    private List<OrderDtlVo> giftSmallList;
    /**
     * Overwritten by every line setter, so it reflects whichever line or goods was set last.
     */
    private String goodsId;
    private String packagePromotionId;
    private String goodsName;
    private String luUnit;	//大单位
    private BigDecimal luQty;	//大单位包含基本单位数量
    private String midUnit;	//中单位
    private BigDecimal midQty;	//中单位包含基本单位数量
    /**
     * Last rate given to setDiscountRate; lines added later do not receive it automatically.
     */
    private BigDecimal discountRate;
    /**
     * Starts at -1 until setCommonType is called; the class only stores and returns it.
     */
    private int commonType = -1;

    public String getOrderPlacingGoodsDtlId() {
        return orderPlacingGoodsDtlId;
    }

    public void setOrderPlacingGoodsDtlId(String orderPlacingGoodsDtlId) {
        this.orderPlacingGoodsDtlId = orderPlacingGoodsDtlId;
    }

    public OrderDtlVo getOrderDtlBig() {
        return orderDtlBig;
    }

    public OrderDtlVo getOrderDtlCenter() {
        return orderDtlCenter;
    }

    public OrderDtlVo getOrderDtlSmall() {
        return orderDtlSmall;
    }

    public OrderDtlVo getGiftBig() {
        return giftBig;
    }

    public OrderDtlVo getGiftCenter() {
        return giftCenter;
    }

    public OrderDtlVo getGiftSmall() {
        return giftSmall;
    }

    /**
     * Builds the large-unit sale line from goods data through OrderUtils. Unlike the middle and
     * small variants, it copies only the large unit and its quantity and leaves midUnit and midQty
     * unchanged. It does not recompute money here.
     */
    public void setOrderDtlBig(GoodsVo goods) {
        this.goodsId = goods.getId();
        this.goodsName = goods.getName();
        setLuUnit(goods.getLuUnit());
        setLuQty(goods.getLuQty());
        this.orderDtlBig = OrderUtils.getOrderDtlBig(goods);
    }

    /**
     * Builds the middle-unit sale line from goods and copies both the large and middle unit
     * conversions. Money is whatever OrderUtils put on the new line.
     */
    public void setOrderDtlCenter(GoodsVo goods) {
        this.goodsId = goods.getId();
        this.goodsName = goods.getName();
        setLuUnit(goods.getLuUnit());
        setLuQty(goods.getLuQty());
        setMidUnit(goods.getMidUnit());
        setMidQty(goods.getMidQty());
        this.orderDtlCenter = OrderUtils.getOrderDtlCenter(goods);
    }

    public void setOrderDtlSmall(GoodsVo goods) {
        this.goodsId = goods.getId();
        this.goodsName = goods.getName();
        setLuUnit(goods.getLuUnit());
        setLuQty(goods.getLuQty());
        setMidUnit(goods.getMidUnit());
        setMidQty(goods.getMidQty());
        this.orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
    }

    /**
     * Gift lines built from goods copy both unit conversions; no money calculation follows because
     * gifts carry none here.
     */
    public void setGiftBig(GoodsVo goods) {
        this.goodsId = goods.getId();
        this.goodsName = goods.getName();
        setLuUnit(goods.getLuUnit());
        setLuQty(goods.getLuQty());
        setMidUnit(goods.getMidUnit());
        setMidQty(goods.getMidQty());
        this.giftBig = OrderUtils.getGiftBig(goods);
    }

    public void setGiftCenter(GoodsVo goods) {
        this.goodsId = goods.getId();
        this.goodsName = goods.getName();
        setLuUnit(goods.getLuUnit());
        setLuQty(goods.getLuQty());
        setMidUnit(goods.getMidUnit());
        setMidQty(goods.getMidQty());
        this.giftCenter = OrderUtils.getGiftCenter(goods);
    }

    public void setGiftSmall(GoodsVo goods) {
        this.goodsId = goods.getId();
        this.goodsName = goods.getName();
        setLuUnit(goods.getLuUnit());
        setLuQty(goods.getLuQty());
        setMidUnit(goods.getMidUnit());
        setMidQty(goods.getMidQty());
        this.giftSmall = OrderUtils.getGiftSmall(goods);
    }

    /**
     * Adopts an existing detail line as the large sale line and takes goods identity and unit data
     * from it. It then recomputes money as salePrice × saleQty. This overwrites any money the line
     * already carried.
     */
    public void setOrderDtlBig(OrderDtlVo orderDtl) {
        this.goodsId = orderDtl.getGoods();
        this.goodsName = orderDtl.getGoodsName();
        setLuUnit(orderDtl.getLuUnit());
        setLuQty(orderDtl.getLuQty());
        setMidUnit(orderDtl.getMidUnit());
        setMidQty(orderDtl.getMidQty());
        this.orderDtlBig = orderDtl;
        calculateBigMoney();
    }

    public void setOrderDtlCenter(OrderDtlVo orderDtl) {
        this.goodsId = orderDtl.getGoods();
        this.goodsName = orderDtl.getGoodsName();
        setLuUnit(orderDtl.getLuUnit());
        setLuQty(orderDtl.getLuQty());
        setMidUnit(orderDtl.getMidUnit());
        setMidQty(orderDtl.getMidQty());
        this.orderDtlCenter = orderDtl;
        calculateCenterMoney();
    }

    public void setOrderDtlSmall(OrderDtlVo orderDtl) {
        this.goodsId = orderDtl.getGoods();
        this.goodsName = orderDtl.getGoodsName();
        setLuUnit(orderDtl.getLuUnit());
        setLuQty(orderDtl.getLuQty());
        setMidUnit(orderDtl.getMidUnit());
        setMidQty(orderDtl.getMidQty());
        this.orderDtlSmall = orderDtl;
        calculateSmallMoney();
    }

    /**
     * The List overloads only store the candidate list; the active single line of the same size is
     * left untouched.
     */
    public void setOrderDtlSmall(List<OrderDtlVo> orderDtlSmallList) {
        this.orderDtlSmallList = orderDtlSmallList;
    }

    public List<OrderDtlVo> getOrderDtlSmallList() {
        return orderDtlSmallList;
    }

    public void setOrderDtlCenter(List<OrderDtlVo> orderDtlCenterList) {
        this.orderDtlCenterList = orderDtlCenterList;
    }

    public List<OrderDtlVo> getOrderDtlCenterList() {
        return orderDtlCenterList;
    }

    public void setOrderDtlBig(List<OrderDtlVo> orderDtlBigList) {
        this.orderDtlBigList = orderDtlBigList;
    }

    public List<OrderDtlVo> getOrderDtlBigList() {
        return orderDtlBigList;
    }

    /**
     * Copies only the large unit and its quantity from the line, so midUnit and midQty keep their
     * earlier values.
     */
    public void setGiftBig(OrderDtlVo orderDtl) {
        this.goodsId = orderDtl.getGoods();
        this.goodsName = orderDtl.getGoodsName();
        setLuUnit(orderDtl.getLuUnit());
        setLuQty(orderDtl.getLuQty());
        this.giftBig = orderDtl;
    }

    public void setGiftCenter(OrderDtlVo orderDtl) {
        this.goodsId = orderDtl.getGoods();
        this.goodsName = orderDtl.getGoodsName();
        setLuUnit(orderDtl.getLuUnit());
        setLuQty(orderDtl.getLuQty());
        setMidUnit(orderDtl.getMidUnit());
        setMidQty(orderDtl.getMidQty());
        this.giftCenter = orderDtl;
    }

    public void setGiftSmall(OrderDtlVo orderDtl) {
        this.goodsId = orderDtl.getGoods();
        this.goodsName = orderDtl.getGoodsName();
        setLuUnit(orderDtl.getLuUnit());
        setLuQty(orderDtl.getLuQty());
        setMidUnit(orderDtl.getMidUnit());
        setMidQty(orderDtl.getMidQty());
        this.giftSmall = orderDtl;
    }

    public void setGiftSmall(List<OrderDtlVo> giftSmallList) {
        this.giftSmallList = giftSmallList;
    }

    public List<OrderDtlVo> getGiftSmallList() {
        return giftSmallList;
    }

    public void setGiftCenter(List<OrderDtlVo> giftCenterList) {
        this.giftCenterList = giftCenterList;
    }

    public List<OrderDtlVo> getGiftCenterList() {
        return giftCenterList;
    }

    public void setGiftBig(List<OrderDtlVo> giftBigList) {
        this.giftBigList = giftBigList;
    }

    public List<OrderDtlVo> getGiftBigList() {
        return giftBigList;
    }

    /**
     * Clears only the active line; the candidate list of the same size stays until
     * removeOrderDtlBigList is called.
     */
    public void removeOrderDtlBig() {
        orderDtlBig = null;
    }

    public void removeOrderDtlBigList() {
        orderDtlBigList = null;
    }

    public void removeOrderDtlCenter() {
        orderDtlCenter = null;
    }

    public void removeOrderDtlCenterList() {
        orderDtlCenterList = null;
    }

    public void removeOrderDtlSmall() {
        orderDtlSmall = null;
    }

    public void removeOrderDtlSmallList() {
        orderDtlSmallList = null;
    }

    /**
     * Clears the three active sale lines but keeps their candidate lists. Returns whether any gift
     * line remains, which tells the caller whether this billing still holds data.
     */
    public boolean removeOrderDtl() {
        removeOrderDtlBig();
        removeOrderDtlCenter();
        removeOrderDtlSmall();

        return haveGift();
    }

    public void removeGiftBig() {
        giftBig = null;
        giftBigList = null;
    }

    public void removeGiftCenter() {
        giftCenter = null;
        giftCenterList = null;
    }

    public void removeGiftSmall() {
        giftSmall = null;
        giftSmallList = null;
    }

    /**
     * Clears gift lines together with their candidate lists, unlike removeOrderDtl, and returns
     * whether any sale line remains.
     */
    public boolean removeGift() {
        removeGiftBig();
        removeGiftCenter();
        removeGiftSmall();

        return orderDtlSmall != null || orderDtlCenter != null || orderDtlBig != null;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getPackagePromotionId() {
        return packagePromotionId;
    }

    public void setPackagePromotionId(String packagePromotionId) {
        this.packagePromotionId = packagePromotionId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    /**
     * Delegates to the first present line chosen by getOrderDtl; with no lines it reads from an
     * empty OrderDtlVo.
     */
    public BigDecimal getQty() {
        return getOrderDtl().getQty();
    }

    /**
     * Absent lines report zero quantity, so money calculations on a missing size multiply by zero
     * instead of failing on a null line.
     */
    public BigDecimal getSmallSaleQty() {
        return orderDtlSmall == null ? BigDecimal.ZERO : orderDtlSmall.getSaleQty();
    }

    public BigDecimal getSmallShipQty() {
        return orderDtlSmall == null ? BigDecimal.ZERO : orderDtlSmall.getShipQty();
    }

    /**
     * Does nothing when the small line is absent. Otherwise it stores the quantity and immediately
     * recomputes that line's money from its current sale price.
     */
    public void setSmallSaleQty(BigDecimal saleQty) {
        if (orderDtlSmall != null) {
            orderDtlSmall.setSaleQty(saleQty);
            calculateSmallMoney();
        }
    }

    public BigDecimal getCenterSaleQty() {
        return orderDtlCenter == null ? BigDecimal.ZERO : orderDtlCenter.getSaleQty();
    }

    public BigDecimal getCenterShipQty() {
        return orderDtlCenter == null ? BigDecimal.ZERO : orderDtlCenter.getShipQty();
    }

    public void setCenterSaleQty(BigDecimal saleQty) {
        if (orderDtlCenter != null) {
            orderDtlCenter.setSaleQty(saleQty);
            calculateCenterMoney();
        }
    }

    public BigDecimal getBigSaleQty() {
        return orderDtlBig == null ? BigDecimal.ZERO : orderDtlBig.getSaleQty();
    }

    public BigDecimal getBigShipQty() {
        return orderDtlBig == null ? BigDecimal.ZERO : orderDtlBig.getShipQty();
    }

    public void setBigSaleQty(BigDecimal saleQty) {
        if (orderDtlBig != null) {
            orderDtlBig.setSaleQty(saleQty);
            calculateBigMoney();
        }
    }

    /**
     * Applies the rate to every present active line, sale and gift alike. Candidate lists are not
     * touched. The rate affects getMoney and getSalePrice(Context, ...) but not the stored
     * per-line money.
     */
    public void setDiscountRate(BigDecimal discountRate) {
        // 全部订单明细折扣
        this.discountRate = discountRate;
        if (orderDtlSmall != null) {
            orderDtlSmall.setDiscountRate(discountRate);
        }
        if (orderDtlCenter != null) {
            orderDtlCenter.setDiscountRate(discountRate);
        }
        if (orderDtlBig != null) {
            orderDtlBig.setDiscountRate(discountRate);
        }
        // 赠品等货品折扣
        if (giftSmall != null) {
            giftSmall.setDiscountRate(discountRate);
        }
        if (giftCenter != null) {
            giftCenter.setDiscountRate(discountRate);
        }
        if (giftBig != null) {
            giftBig.setDiscountRate(discountRate);
        }
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setBigSalePrice(BigDecimal bigSalePrice) {
        if (orderDtlBig != null) {
            orderDtlBig.setSalePrice(bigSalePrice);
            calculateBigMoney();
        }
    }

    /**
     * Returns null when the large line is absent, whereas getSmallSalePrice returns zero in the
     * same case.
     */
    public BigDecimal getBigSalePrice() {
        return orderDtlBig != null ? orderDtlBig.getSalePrice() : null;
    }

    /**
     * Money for the large line is salePrice × saleQty; setBigMoney then rounds it. Example: 12.50
     * × 3 = 37.50.
     */
    public void calculateBigMoney() {
        setBigMoney(NumberUtils.multiply(getBigSalePrice(), getBigSaleQty()));
    }

    /**
     * Same product but with ship quantity. It overwrites the same money field that
     * calculateBigMoney writes, so whichever runs last decides what getBigMoney and getShipMoney
     * see.
     */
    public void calculateBigShipMoney() {
        setBigMoney(NumberUtils.multiply(getBigSalePrice(), getBigShipQty()));
    }

    public BigDecimal getCenterSalePrice() {
        return orderDtlCenter != null ? orderDtlCenter.getSalePrice() : null;
    }

    public void setCenterSalePrice(BigDecimal centerSalePrice) {
        if (orderDtlCenter != null) {
            orderDtlCenter.setSalePrice(centerSalePrice);
            calculateCenterMoney();
        }
    }

    public void calculateCenterMoney() {
        setCenterMoney(NumberUtils.multiply(getCenterSalePrice(), getCenterSaleQty()));
    }

    public void calculateCenterShipMoney() {
        setCenterMoney(NumberUtils.multiply(getCenterSalePrice(), getCenterShipQty()));
    }

    /**
     * Falls back to zero, not null, when the small line is absent.
     */
    public BigDecimal getSmallSalePrice() {
        return orderDtlSmall != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
    }

    public void setSmallSalePrice(BigDecimal smallSalePrice) {
        if (orderDtlSmall != null) {
            orderDtlSmall.setSalePrice(smallSalePrice);
            calculateSmallMoney();
        }
    }

    public void calculateSmallMoney() {
        setSmallMoney(NumberUtils.multiply(getSmallSalePrice(), getSmallSaleQty()));
    }

    public void calculateSmallShipMoney() {
        setSmallMoney(NumberUtils.multiply(getSmallSalePrice(), getSmallShipQty()));
    }

    public BigDecimal getSmallMoney() {
        return orderDtlSmall != null ? orderDtlSmall.getMoney() : null;
    }

    /**
     * Does nothing without a small line. Otherwise it rounds to two decimals HALF_UP before
     * storing, so 3 × 3.335 = 10.005 is stored as 10.01.
     */
    public void setSmallMoney(BigDecimal smallMoney) {
        if (orderDtlSmall != null) {
            smallMoney = smallMoney.setScale(2, RoundingMode.HALF_UP);
            orderDtlSmall.setMoney(smallMoney);
        }
    }

    public BigDecimal getCenterMoney() {
        return orderDtlCenter != null ? orderDtlCenter.getMoney() : null;
    }

    public void setCenterMoney(BigDecimal centerMoney) {
        if (orderDtlCenter != null) {
            centerMoney = centerMoney.setScale(2, RoundingMode.HALF_UP);
            orderDtlCenter.setMoney(centerMoney);
        }
    }

    public BigDecimal getBigMoney() {
        return orderDtlBig != null ?  orderDtlBig.getMoney() : null;
    }

    public void setBigMoney(BigDecimal bigMoney) {
        if (orderDtlBig != null) {
            bigMoney = bigMoney.setScale(2, RoundingMode.HALF_UP);
            orderDtlBig.setMoney(bigMoney);
        }
    }

    /**
     * Gift quantities come from each gift line's sale quantity, with zero for an absent size.
     */
    public BigDecimal getBigGiftQty() {
        return giftBig == null ? BigDecimal.ZERO : giftBig.getSaleQty();
    }

    public BigDecimal getCenterGiftQty() {
        return giftCenter == null ? BigDecimal.ZERO : giftCenter.getSaleQty();
    }

    public BigDecimal getSmallGiftQty() {
        return giftSmall == null ? BigDecimal.ZERO : giftSmall.getSaleQty();
    }

    /**
     * These descriptive getters all read the line picked by getOrderDtl, so a billing with only
     * gifts shows the gift line's data.
     */
    public String getHeaderImageUrl() {
        return getOrderDtl().getHeaderImageUrl();
    }

    public String getSpec() {
        return getOrderDtl().getSpec();
    }

    public String getBarcode() {
        return getOrderDtl().getBarcode();
    }

    public String getCode() {
        return getOrderDtl().getCode();
    }

    public Date getCreateDate() {
        return getOrderDtl().getCreateDate();
    }

    public String getLuUnit() {
        return luUnit;
    }

    public void setLuUnit(String luUnit) {
        this.luUnit = luUnit;
    }

    public BigDecimal getLuQty() {
        return luQty;
    }

    public void setLuQty(BigDecimal luQty) {
        this.luQty = luQty;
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

    public String getUnit() {
        return getOrderDtl().getUnit();
    }

    /**
     * Sums the discounted money of the active sale lines; gifts are ignored.
     */
    public BigDecimal getMoney() {
        BigDecimal money = BigDecimal.ZERO;
        if (orderDtlBig != null) {
            // Each line contributes money × rate / 100, where a null rate counts as 100. The
            // running total is rounded to two decimals after each addition. Example: money 25.00
            // at rate 90 adds 22.50, and a further 10.00 with no rate gives 32.50.
            money = NumberUtils.add(money, NumberUtils.multiply(orderDtlBig.getMoney(),
                    NumberUtils.divide(orderDtlBig.getDiscountRate() != null ? orderDtlBig.getDiscountRate(
                    ) : new BigDecimal(100), new BigDecimal(100)))).setScale(2, RoundingMode.HALF_UP);
        }
        if (orderDtlCenter != null) {
            money = NumberUtils.add(money, NumberUtils.multiply(orderDtlCenter.getMoney(),
                    NumberUtils.divide(orderDtlCenter.getDiscountRate() != null ? orderDtlCenter.getDiscountRate(
                    ) : new BigDecimal(100), new BigDecimal(100)))).setScale(2, RoundingMode.HALF_UP);
        }
        if (orderDtlSmall != null) {
            money = NumberUtils.add(money, NumberUtils.multiply(orderDtlSmall.getMoney(),
                    NumberUtils.divide(orderDtlSmall.getDiscountRate() != null ? orderDtlSmall.getDiscountRate(
                    ) : new BigDecimal(100), new BigDecimal(100)))).setScale(2, RoundingMode.HALF_UP);
        }

        return money;
    }

    /**
     * Adds the stored money of each active sale line without applying any discount, rounding after
     * each step. After the calculate*ShipMoney methods run, this yields the shipped amount.
     */
    public BigDecimal getShipMoney() {
        BigDecimal money = BigDecimal.ZERO;

        if (orderDtlBig != null) {
            money = NumberUtils.add(money, orderDtlBig.getMoney()).setScale(2, RoundingMode.HALF_UP);
        }
        if (orderDtlCenter != null) {
            money = NumberUtils.add(money, orderDtlCenter.getMoney()).setScale(2, RoundingMode.HALF_UP);
        }
        if (orderDtlSmall != null) {
            money = NumberUtils.add(money, orderDtlSmall.getMoney()).setScale(2, RoundingMode.HALF_UP);
        }

        return money;
    }

    /**
     * True when any active sale line exists, regardless of quantity.
     */
    public boolean haveOrderDtl() {
        return orderDtlBig != null || orderDtlCenter != null || orderDtlSmall != null;
    }

    /**
     * True when any candidate list for a sale size is non-null and non-empty; active lines are not
     * considered.
     */
    public boolean haveAvailableOrderDtl() {
        return CollectionUtils.isNotEmpty(orderDtlBigList) || CollectionUtils.isNotEmpty(orderDtlCenterList) || CollectionUtils.isNotEmpty(orderDtlSmallList);
    }

    public boolean haveGift() {
        return giftBig != null || giftCenter != null || giftSmall != null;
    }

    public boolean haveAvailableGift() {
        return CollectionUtils.isNotEmpty(giftBigList) || CollectionUtils.isNotEmpty(giftCenterList) || CollectionUtils.isNotEmpty(giftSmallList);
    }

    /**
     * A billing holding only candidate lists counts as empty here.
     */
    public boolean haveData() {
        return haveGift() || haveOrderDtl();
    }

    /**
     * A null flag on the chosen line counts as false.
     */
    public boolean getEnableMultiUnit() {
        return BooleanUtils.isTrue(getOrderDtl().getEnableMultiUnit());
    }

    public Goods.SaleMode getSaleMode() {
        return getOrderDtl().getSaleMode();
    }

    /**
     * Picks the representative line in a fixed priority: large, middle and small sale lines first,
     * then large, middle and small gifts.
     */
    public OrderDtlVo getOrderDtl() {
        if (orderDtlBig != null) {
            return orderDtlBig;
        }
        if (orderDtlCenter != null) {
            return orderDtlCenter;
        }
        if (orderDtlSmall != null) {
            return orderDtlSmall;
        }
        if (giftBig != null) {
            return giftBig;
        }
        if (giftCenter != null) {
            return giftCenter;
        }
        if (giftSmall != null) {
            return giftSmall;
        }

        // With no lines, a new empty OrderDtlVo is returned instead of null, so delegating getters
        // can call methods on it directly.
        return new OrderDtlVo();
    }

    /**
     * Concatenates the quantity text of every present gift line in large, middle, small order; the
     * branches cover each combination of present sizes. Returns "0" when there are no gift lines.
     */
    public String getGiftNumText() {
        if (giftBig != null && giftCenter != null && giftSmall != null) {
            return OrderUtils.getNumText(giftBig) + OrderUtils.getNumText(giftCenter) + OrderUtils.getNumText(giftSmall);
        } else if (giftBig != null && giftCenter != null) {
            return OrderUtils.getNumText(giftBig) + OrderUtils.getNumText(giftCenter);
        } else if (giftCenter != null && giftSmall != null) {
            return OrderUtils.getNumText(giftCenter) + OrderUtils.getNumText(giftSmall);
        } else if (giftBig != null && giftSmall != null) {
            return OrderUtils.getNumText(giftBig) + OrderUtils.getNumText(giftSmall);
        } else if (giftBig != null) {
            return OrderUtils.getNumText(giftBig);
        } else if (giftCenter != null) {
            return OrderUtils.getNumText(giftCenter);
        } else if (giftSmall != null) {
            return OrderUtils.getNumText(giftSmall);
        } else {
            return "0";
        }
    }

    /**
     * Same rule as getGiftNumText but for the active sale lines.
     */
    public String getOrderDtlNumText() {
        if (orderDtlBig != null && orderDtlCenter != null && orderDtlSmall != null) {
            return OrderUtils.getNumText(orderDtlBig) + OrderUtils.getNumText(orderDtlCenter) + OrderUtils.getNumText(orderDtlSmall);
        } else if (orderDtlBig != null && orderDtlCenter != null) {
            return OrderUtils.getNumText(orderDtlBig) + OrderUtils.getNumText(orderDtlCenter);
        } else if (orderDtlCenter != null && orderDtlSmall != null) {
            return OrderUtils.getNumText(orderDtlCenter) + OrderUtils.getNumText(orderDtlSmall);
        } else if (orderDtlBig != null && orderDtlSmall != null) {
            return OrderUtils.getNumText(orderDtlBig) + OrderUtils.getNumText(orderDtlSmall);
        } else if (orderDtlBig != null) {
            return OrderUtils.getNumText(orderDtlBig);
        } else if (orderDtlCenter != null) {
            return OrderUtils.getNumText(orderDtlCenter);
        } else if (orderDtlSmall != null) {
            return OrderUtils.getNumText(orderDtlSmall);
        } else {
            return "0";
        }
    }

    /**
     * Uses discount 100 and not sold out, so the price is shown unreduced unless the line has its
     * own rate, and it is underlined.
     */
    public Spanned getSalePrice(Context context) {
        return getSalePrice(context, new BigDecimal(100), false);
    }

    /**
     * Formats the unit price of the first present sale line (large, then middle, then small) as
     * HTML. The line's own discount rate wins when it lies in (0, 100]. Otherwise the given
     * discount applies if it is in that range. Otherwise the price stays undiscounted. The text
     * stays "0" when there is no sale line.
     */
    public Spanned getSalePrice(Context context, BigDecimal discount, boolean soldout) {
        String salePriceString = "0";
        BigDecimal price;

        if (orderDtlBig != null) {
            price = orderDtlBig.getSalePrice();
            // A missing price is shown as zero instead of failing during the multiplication.
            if (price == null) {
                price = BigDecimal.ZERO;
            }
            // Because && binds tighter than ||, the test accepts 0 < rate < 100 or rate == 100.
            // Example: price 12.5 with rate 80 becomes 12.5 × 80 / 100 = 10.
            if (orderDtlBig.getDiscountRate() != null && (orderDtlBig.getDiscountRate().compareTo(BigDecimal.ZERO) == 1 &&
                    orderDtlBig.getDiscountRate().compareTo(new BigDecimal(100)) == -1 || orderDtlBig.getDiscountRate().compareTo(new BigDecimal(100)) == 0)) {
                price = price.multiply(orderDtlBig.getDiscountRate()).divide(new BigDecimal(100));
            } else if (discount != null && (discount.compareTo(BigDecimal.ZERO) == 1 &&
                    discount.compareTo(new BigDecimal(100)) == -1 || discount.compareTo(new BigDecimal(100)) == 0)) {
                price = price.multiply(discount).divide(new BigDecimal(100));
            }
            // Appends the currency string resource and, when the line has a sale unit, "/unit"
            // after the formatted price.
            salePriceString = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + context.getString(R.string.yuan);
            if (StringUtils.isNotEmpty(orderDtlBig.getSaleUnit())) {
                salePriceString += "/" + orderDtlBig.getSaleUnit();
            }
        } else if (orderDtlCenter != null) {
            price = orderDtlCenter.getSalePrice();
            if (price == null) {
                price = BigDecimal.ZERO;
            }
            if (orderDtlCenter.getDiscountRate() != null && (orderDtlCenter.getDiscountRate().compareTo(BigDecimal.ZERO) == 1 &&
                    orderDtlCenter.getDiscountRate().compareTo(new BigDecimal(100)) == -1 || orderDtlCenter.getDiscountRate().compareTo(new BigDecimal(100)) == 0)) {
                price = price.multiply(orderDtlCenter.getDiscountRate()).divide(new BigDecimal(100));
            } else if (discount != null && (discount.compareTo(BigDecimal.ZERO) == 1 &&
                    discount.compareTo(new BigDecimal(100)) == -1 || discount.compareTo(new BigDecimal(100)) == 0)) {
                price = price.multiply(discount).divide(new BigDecimal(100));
            }
            salePriceString = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + context.getString(R.string.yuan);
            if (StringUtils.isNotEmpty(orderDtlCenter.getSaleUnit())) {
                salePriceString += "/" + orderDtlCenter.getSaleUnit();
            }
        } else if (orderDtlSmall != null) {
            price = orderDtlSmall.getSalePrice();
            if (price == null) {
                price = BigDecimal.ZERO;
            }
            if (orderDtlSmall.getDiscountRate() != null && (orderDtlSmall.getDiscountRate().compareTo(BigDecimal.ZERO) == 1 &&
                    orderDtlSmall.getDiscountRate().compareTo(new BigDecimal(100)) == -1 || orderDtlSmall.getDiscountRate().compareTo(new BigDecimal(100)) == 0)) {
                price = price.multiply(orderDtlSmall.getDiscountRate()).divide(new BigDecimal(100));
            } else if (discount != null && (discount.compareTo(BigDecimal.ZERO) == 1 &&
                    discount.compareTo(new BigDecimal(100)) == -1 || discount.compareTo(new BigDecimal(100)) == 0)) {
                price = price.multiply(discount).divide(new BigDecimal(100));
            }
            salePriceString = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + context.getString(R.string.yuan);
            if (StringUtils.isNotEmpty(orderDtlSmall.getSaleUnit())) {
                salePriceString += "/" + orderDtlSmall.getSaleUnit();
            }
        }

        // Sold-out items are rendered as plain text; others are wrapped in <u> so the price
        // appears underlined.
        return soldout ? Html.fromHtml(salePriceString) : Html.fromHtml("<u>" + salePriceString + "</u>");
    }

    /**
     * Returns the first non-null price among the large, middle and small sale lines, in that
     * order.
     */
    public BigDecimal getPrice() {
        if (getOrderDtlBig() != null && getOrderDtlBig().getPrice() != null) {
            return getOrderDtlBig().getPrice();
        } else if (getOrderDtlCenter() != null && getOrderDtlCenter().getPrice() != null) {
            return getOrderDtlCenter().getPrice();
        } else if (getOrderDtlSmall() != null && getOrderDtlSmall().getPrice() != null) {
            return getOrderDtlSmall().getPrice();
        } else {
            // Here no sale line has a price, so the value comes from getOrderDtl. That may be a
            // sale line whose price is null, a gift line, or an empty OrderDtlVo.
            return getOrderDtl().getPrice();
        }
    }

    /**
     * The class only stores and returns this value; it is -1 until setCommonType is called.
     */
    public int getCommonType() {
        return commonType;
    }

    public void setCommonType(int commonType) {
        this.commonType = commonType;
    }
}
