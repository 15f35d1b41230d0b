/*
 * Keeps one goods item's entries in a purchase cart as up to six detail lines: purchase lines and
 * gift lines, each in large, middle and small units. Gift setters store a line unchanged, while
 * purchase setters first fill in its money. The totals, quantity text, display price and goods
 * identity queries walk the lines in a fixed order: big before middle before small, and purchase
 * before gift. Most of them count a line only when its purchase quantity is non-zero. The fields
 * otherInCode and otherInDtlId carry a borrow-in document link beside the lines.
 */
package ue.ykx;

import android.content.Context;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.other.ordergoods.OrderGoodsDtlUtils;
import ue.ykx.util.FieldLengthLimit;

/**
 * 一个商品在购物车中的采购（借货、要货）明细：大、中、小单位的采购行和赠品行。
 * 采购行的金额 = 采购单价 × 采购数量，在放入时算出。
 */
public class BossPurchase implements Serializable {

    private static final long serialVersionUID = 1L;

    private PurchaseDtlVo purchaseDtlBig;
    private PurchaseDtlVo purchaseDtlCenter;
    private PurchaseDtlVo purchaseDtlSmall;
    private PurchaseDtlVo giftBig;
    private PurchaseDtlVo giftCenter;
    private PurchaseDtlVo giftSmall;
    private String otherInCode; // 借入单号(借出时归还的借入单)
    private String otherInDtlId; // 借入明细id

    public PurchaseDtlVo getPurchaseDtlBig() {
        return purchaseDtlBig;
    }

    public void setPurchaseDtlBig(PurchaseDtlVo purchaseDtlBig) {
        // calculateMoney writes price times quantity into the passed line itself before it is
        // stored; a null line is stored as null. Example: a price of 12.50 and a quantity of 4
        // give money of 50.
        this.purchaseDtlBig = calculateMoney(purchaseDtlBig);
    }

    public void setPurchaseDtlBig(GoodsVo goods) {
        // Builds the large-unit line from the goods through PurchaseUtils, then goes through the
        // setter above so that money is computed.
        setPurchaseDtlBig(PurchaseUtils.getPurchaseDtlBig(goods));
    }

    public PurchaseDtlVo getPurchaseDtlCenter() {
        return purchaseDtlCenter;
    }

    public void setPurchaseDtlCenter(PurchaseDtlVo purchaseDtlCenter) {
        // Uses the same money calculation as the large line. There is no GoodsVo overload for the
        // middle unit.
        this.purchaseDtlCenter = calculateMoney(purchaseDtlCenter);
    }

    public PurchaseDtlVo getPurchaseDtlSmall() {
        return purchaseDtlSmall;
    }

    public void setPurchaseDtlSmall(PurchaseDtlVo purchaseDtlSmall) {
        this.purchaseDtlSmall = calculateMoney(purchaseDtlSmall);
    }

    public void setPurchaseDtlSmall(GoodsVo goods) {
        setPurchaseDtlSmall(PurchaseUtils.getPurchaseDtlSmall(goods));
    }

    /**
     * 要货单：按商品的批发价生成大单位明细
     */
    public void setOrderGoodsDtlBig(GoodsVo goods) {
        // Builds the line with OrderGoodsDtlUtils instead of PurchaseUtils; the same setter then
        // computes its money.
        setPurchaseDtlBig(OrderGoodsDtlUtils.getPurchaseDtlBig(goods));
    }

    /**
     * 要货单：按商品的批发价生成小单位明细
     */
    public void setOrderGoodsDtlSmall(GoodsVo goods) {
        setPurchaseDtlSmall(OrderGoodsDtlUtils.getPurchaseDtlSmall(goods));
    }

    public PurchaseDtlVo getGiftBig() {
        return giftBig;
    }

    public void setGiftBig(PurchaseDtlVo giftBig) {
        // Gift lines skip calculateMoney, so their money is whatever the caller set.
        this.giftBig = giftBig;
    }

    public PurchaseDtlVo getGiftCenter() {
        return giftCenter;
    }

    public void setGiftCenter(PurchaseDtlVo giftCenter) {
        this.giftCenter = giftCenter;
    }

    public PurchaseDtlVo getGiftSmall() {
        return giftSmall;
    }

    public void setGiftSmall(PurchaseDtlVo giftSmall) {
        this.giftSmall = giftSmall;
    }

    public void removePurchaseDtlBig() {
        purchaseDtlBig = null;
    }

    public void removePurchaseDtlCenter() {
        purchaseDtlCenter = null;
    }

    public void removePurchaseDtlSmall() {
        purchaseDtlSmall = null;
    }

    public void removeGiftBig() {
        giftBig = null;
    }

    public void removeGiftCenter() {
        giftCenter = null;
    }

    public void removeGiftSmall() {
        giftSmall = null;
    }

    /**
     * 清除采购行
     *
     * @return 是否还有赠品(有则保留在购物车中)
     */
    public boolean removePurchaseDtl() {
        // The return value comes from haveGift, which counts only gift lines whose quantity is
        // non-zero.
        purchaseDtlBig = null;
        purchaseDtlCenter = null;
        purchaseDtlSmall = null;
        return haveGift();
    }

    public String getOtherInCode() {
        return otherInCode;
    }

    public void setOtherInCode(String otherInCode) {
        this.otherInCode = otherInCode;
    }

    public String getOtherInDtlId() {
        return otherInDtlId;
    }

    public void setOtherInDtlId(String otherInDtlId) {
        this.otherInDtlId = otherInDtlId;
    }

    public boolean havePurchaseDtl() {
        // A line counts only when it exists and its purchase quantity is non-zero, so a line that
        // is still held with quantity zero is treated as absent.
        return hasQty(purchaseDtlBig) || hasQty(purchaseDtlCenter) || hasQty(purchaseDtlSmall);
    }

    public boolean haveGift() {
        return hasQty(giftBig) || hasQty(giftCenter) || hasQty(giftSmall);
    }

    public boolean haveData() {
        return havePurchaseDtl() || haveGift();
    }

    /**
     * 采购行金额之和
     */
    public BigDecimal getMoney() {
        BigDecimal money = BigDecimal.ZERO;
        // Only purchase lines are summed, and lines with null money are skipped. Gift lines are
        // left out, so an item holding only gifts gives zero.
        for (PurchaseDtlVo dtl : new PurchaseDtlVo[]{purchaseDtlBig, purchaseDtlCenter, purchaseDtlSmall}) {
            if (dtl != null && dtl.getMoney() != null) {
                money = NumberUtils.add(money, dtl.getMoney());
            }
        }
        return money;
    }

    /**
     * 采购数量文字，如"1箱2盒"
     */
    public String getPurchaseDtlNumText() {
        // Joins the text of each purchase line that has quantity, in big, middle, small order. If
        // no line has quantity, the result is an empty string.
        return getNumText(purchaseDtlBig, purchaseDtlCenter, purchaseDtlSmall);
    }

    /**
     * 赠品数量文字
     */
    public String getGiftNumText() {
        return getNumText(giftBig, giftCenter, giftSmall);
    }

    /**
     * 显示用的单价：先取有数量的采购行(大、中、小)，没有则取赠品行
     */
    public BigDecimal getPurchasePrice() {
        // When no line has quantity, the price comes from the first non-null line, even one with
        // zero quantity. The result is null only when all six lines are null.
        PurchaseDtlVo dtl = getPriceDtl();
        return dtl == null ? null : dtl.getPurchasePrice();
    }

    public String getPurchaseUnit() {
        PurchaseDtlVo dtl = getPriceDtl();
        return dtl == null ? null : dtl.getPurchaseUnit();
    }

    /**
     * 单价文字，如"12.50元/箱"
     */
    public String getPurchasePrice(Context context) {
        // A rate of 100 means no discount, because the price is multiplied by the rate and then
        // divided by 100.
        return getPurchasePrice(context, new BigDecimal(100));
    }

    /**
     * 按折扣率(百分数)折算后的单价文字
     */
    public String getPurchasePrice(Context context, BigDecimal discountRate) {
        BigDecimal price = getPurchasePrice();
        if (price != null && discountRate != null) {
            // Example: a price of 20 at rate 85 gives 20 × 85 / 100 = 17. A null rate leaves the
            // price unchanged.
            price = NumberUtils.divide(NumberUtils.multiply(price, discountRate), new BigDecimal(100));
        }
        // Formats the price to the unit-price scale and appends the yuan string. The unit is added
        // after a slash only when it is not empty.
        String text = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE)
                + context.getString(R.string.yuan);
        String unit = getPurchaseUnit();
        if (StringUtils.isNotEmpty(unit)) {
            text += "/" + unit;
        }
        return text;
    }

    public String getGoodsId() {
        // Goods details come from the first non-null line in purchase-then-gift order, whatever
        // its quantity.
        PurchaseDtlVo dtl = getAnyDtl();
        return dtl == null ? null : dtl.getGoods();
    }

    public String getGoodsName() {
        PurchaseDtlVo dtl = getAnyDtl();
        return dtl == null ? null : dtl.getGoodsName();
    }

    public String getBarcode() {
        PurchaseDtlVo dtl = getAnyDtl();
        return dtl == null ? null : dtl.getBarcode();
    }

    public String getCode() {
        PurchaseDtlVo dtl = getAnyDtl();
        return dtl == null ? null : dtl.getGoodsCode();
    }

    public String getSpec() {
        PurchaseDtlVo dtl = getAnyDtl();
        return dtl == null ? null : dtl.getSpec();
    }

    private static PurchaseDtlVo calculateMoney(PurchaseDtlVo dtl) {
        // Money is set only when both price and quantity are present; otherwise the line's
        // existing money is left as it is.
        if (dtl != null && dtl.getPurchasePrice() != null && dtl.getPurchaseQty() != null) {
            dtl.setMoney(NumberUtils.multiply(dtl.getPurchasePrice(), dtl.getPurchaseQty()));
        }
        return dtl;
    }

    private static boolean hasQty(PurchaseDtlVo dtl) {
        return dtl != null && NumberUtils.isNotZero(dtl.getPurchaseQty());
    }

    private static String getNumText(PurchaseDtlVo... dtls) {
        StringBuilder text = new StringBuilder();
        for (PurchaseDtlVo dtl : dtls) {
            if (hasQty(dtl)) {
                // Each line's text comes from PurchaseUtils.getNumText and is appended with no
                // separator.
                text.append(PurchaseUtils.getNumText(dtl));
            }
        }
        return text.toString();
    }

    private PurchaseDtlVo getPriceDtl() {
        // Purchase lines are tried before gift lines, each in big, middle, small order.
        for (PurchaseDtlVo dtl : new PurchaseDtlVo[]{purchaseDtlBig, purchaseDtlCenter, purchaseDtlSmall, giftBig, giftCenter, giftSmall}) {
            if (hasQty(dtl)) {
                return dtl;
            }
        }
        return getAnyDtl();
    }

    private PurchaseDtlVo getAnyDtl() {
        // Unlike getPriceDtl, this ignores quantity and takes the first line that exists.
        for (PurchaseDtlVo dtl : new PurchaseDtlVo[]{purchaseDtlBig, purchaseDtlCenter, purchaseDtlSmall, giftBig, giftCenter, giftSmall}) {
            if (dtl != null) {
                return dtl;
            }
        }
        return null;
    }
}
