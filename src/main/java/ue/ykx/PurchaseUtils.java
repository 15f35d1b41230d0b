/*
 * Builds purchase detail records for a goods item at one of three unit levels and formats
 * quantities as text in those units. getPurchaseDtl copies the goods identity and unit and derives
 * the unit cost from the goods cost price. That price is used as is for the large unit and divided
 * down for the middle and small units, while the six shortcut methods fix the level and the gift
 * flag. The text helpers split a quantity counted in small units into large, middle and small
 * parts according to the sale mode. getPurchaseParameter flattens the six detail slots of each
 * BossPurchase into one list of entries with a nonzero quantity.
 */
package ue.ykx;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.ykx.util.FieldLengthLimit;

public class PurchaseUtils {
    /*
     * getPurchaseDtlBig|getPurchaseDtlCenter|getPurchaseDtlSmall 进货明细
     * getGiftBig|getGiftCenter|getGiftSmall 赠品明细
     */
    public static PurchaseDtlVo getPurchaseDtlBig(GoodsVo goodsVo) {
        return PurchaseUtils.getPurchaseDtl(goodsVo,"big",false);
    }

    public static PurchaseDtlVo getPurchaseDtlCenter(GoodsVo goodsVo) {
        return PurchaseUtils.getPurchaseDtl(goodsVo,"center",false);
    }

    public static PurchaseDtlVo getPurchaseDtlSmall(GoodsVo goodsVo) {
        return PurchaseUtils.getPurchaseDtl(goodsVo,"small",false);
    }

    /**
     * Gift details carry the same unit and cost price as the purchase details of that level; only
     * the gift flag differs, and money is zero for both.
     */
    public static PurchaseDtlVo getGiftBig(GoodsVo goodsVo) {
        return PurchaseUtils.getPurchaseDtl(goodsVo,"big",true);
    }

    public static PurchaseDtlVo getGiftSmall(GoodsVo goodsVo) {
        return PurchaseUtils.getPurchaseDtl(goodsVo,"small",true);
    }

    public static PurchaseDtlVo getGiftCenter(GoodsVo goodsVo) {
        return PurchaseUtils.getPurchaseDtl(goodsVo,"center",true);
    }

    /**
     * 获取采购明细
     *
     * @param gift    是否为赠品明细
     */
    public static PurchaseDtlVo getPurchaseDtl(GoodsVo goodsVo,String gear,boolean gift) {
        // gear must not be null; big and center are matched exactly and any other value falls
        // through to the small unit. A null goodsVo still yields a record with only the gift flag
        // and zero money set, and the quantity is never set here.
        PurchaseDtlVo purchaseDtlVo = new PurchaseDtlVo();
        if (goodsVo != null) {
            purchaseDtlVo.setGoods(goodsVo.getId());
            purchaseDtlVo.setGoodsName(goodsVo.getName());
            purchaseDtlVo.setBarcode(goodsVo.getBarcode());
            purchaseDtlVo.setGoodsCode(goodsVo.getCode());
            purchaseDtlVo.setSpec(goodsVo.getSpec());
            if (gear.equals("big")) {
                purchaseDtlVo.setPurchaseUnit(goodsVo.getLuUnit());
                // The large unit takes the goods cost price directly, formatted to the unit price
                // scale and converted back to a number.
                purchaseDtlVo.setPurchasePrice(NumberUtils.toBigDecimal(NumberFormatUtils.
                    formatToDecimal(goodsVo.getCostPrice(),FieldLengthLimit.UNIT_PRICE_SCALE)));
            } else if (gear.equals("center")) {
                // Middle unit price is cost price divided by middle units per large unit, computed
                // as luQty / midQty: cost 120, luQty 24 and midQty 6 give 24 / 6 = 4 and a price
                // of 30. A count that isNotZero rejects is replaced by one, so a zero count never
                // becomes a divisor.
                BigDecimal centerCostPrice = NumberUtils.divide(goodsVo.getCostPrice(),
                    NumberUtils
                        .divide(NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE,
                            NumberUtils.isNotZero(goodsVo.getMidQty()) ? goodsVo.getMidQty() : BigDecimal.ONE));
                purchaseDtlVo.setPurchaseUnit(goodsVo.getMidUnit());
                purchaseDtlVo.setPurchasePrice(NumberUtils.toBigDecimal(NumberFormatUtils.
                    formatToDecimal(centerCostPrice,FieldLengthLimit.UNIT_PRICE_SCALE)));
            } else {
                // Small unit price is cost price divided by luQty, the small units per large unit:
                // 120 / 24 gives 5.
                BigDecimal smallCostPrice = NumberUtils.divide(goodsVo.getCostPrice(),
                    NumberUtils.isNotZero(goodsVo.getLuQty()) ? goodsVo.getLuQty() : BigDecimal.ONE);
                purchaseDtlVo.setPurchaseUnit(goodsVo.getUnit());
                purchaseDtlVo.setPurchasePrice(NumberUtils.toBigDecimal(NumberFormatUtils.
                    formatToDecimal(smallCostPrice,FieldLengthLimit.UNIT_PRICE_SCALE)));
            }
        }
        purchaseDtlVo.setIsGift(gift);
        // Money starts at zero; quantity and amount are left for the caller to fill in.
        purchaseDtlVo.setMoney(BigDecimal.ZERO);
        return purchaseDtlVo;
    }

    /**
     * 获取商品数量（退货）
     */
    public static String getPurchaseBackQtyUnitText(Goods.SaleMode saleMode,BigDecimal goodsQty,BigDecimal mul,
        BigDecimal mid,String bigUnit,String midUnit,String smallUnit) {
        // Same split as getQtyUnitText, but every part is negated, so a negative quantity prints
        // as positive counts. For example, -31 with mul 24 and mid 6 divides to -1 remainder -7,
        // then -7 by 6 gives -1 remainder -1, yielding parts 1, 1 and 1. goodsQty must not be null
        // here.
        String qtyUnitStr = "";
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            // With no large-unit ratio the whole quantity is shown in small units.
            if (!NumberUtils.isNotZero(mul)) {
                qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty.negate()) + smallUnit;
            } else {
                BigDecimal[] bigQtyAndRmnQty = goodsQty.divideAndRemainder(mul);
                if (NumberUtils.isNotZero(mid)) {
                    BigDecimal[] midQtyAndRmnQty = bigQtyAndRmnQty[1].divideAndRemainder(mid);
                    qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyAndRmnQty[0].negate()) + bigUnit +
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRmnQty[0].negate()) + midUnit +
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRmnQty[1].negate()) + smallUnit;
                } else {
                    // Without a middle ratio the middle part is printed as zero and the whole
                    // remainder goes to the small unit.
                    qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyAndRmnQty[0].negate()) + bigUnit +
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + midUnit +
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyAndRmnQty[1].negate()) + smallUnit;
                }
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            if (!NumberUtils.isNotZero(mul)) {
                qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty.negate()) + smallUnit;
            } else {
                BigDecimal[] bigQtyAndRmnQty = goodsQty.divideAndRemainder(mul);
                qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyAndRmnQty[0].negate()) + bigUnit +
                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyAndRmnQty[1].negate()) + smallUnit;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            // Whole-unit and loose-unit modes print the quantity with a single unit, and an
            // unknown or null mode prints the number alone.
            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty.negate()) + bigUnit;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {
            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty.negate()) + smallUnit;
        } else {
            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty.negate());
        }
        return qtyUnitStr;
    }
    public static String getQtyUnitText(Goods.SaleMode saleMode,BigDecimal goodsQty,BigDecimal mul,
        BigDecimal mid,String bigUnit,String midUnit,String smallUnit) {
        // Splits a quantity counted in small units, where mul is small units per large unit and
        // mid is small units per middle unit. With mul 24 and mid 6, 31 becomes 1 large with
        // remainder 7, then 7 becomes 1 middle and 1 small. A null quantity is treated as zero.
        String qtyUnitStr = "";
        if (goodsQty == null) {
            goodsQty = BigDecimal.ZERO;
        }
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            if (!NumberUtils.isNotZero(mul)) {
                qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty) + smallUnit;
            } else {
                BigDecimal[] bigQtyAndRmnQty = goodsQty.divideAndRemainder(mul);
                if (NumberUtils.isNotZero(mid)) {
                    BigDecimal[] midQtyAndRmnQty = bigQtyAndRmnQty[1].divideAndRemainder(mid);
                    qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyAndRmnQty[0]) + bigUnit +
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRmnQty[0]) + midUnit +
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRmnQty[1]) + smallUnit;
                } else {
                    qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyAndRmnQty[0]) + bigUnit +
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + midUnit +
                        NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyAndRmnQty[1]) + smallUnit;
                }
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            // Bulk mode has only two levels: the quotient goes to the large unit and the remainder
            // to the small unit, so 31 with mul 24 gives 1 and 7.
            if (!NumberUtils.isNotZero(mul)) {
                qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty) + smallUnit;
            } else {
                BigDecimal[] bigQtyAndRmnQty = goodsQty.divideAndRemainder(mul);
                qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyAndRmnQty[0]) + bigUnit +
                    NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigQtyAndRmnQty[1]) + smallUnit;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty) + bigUnit;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {
            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty) + smallUnit;
        } else {
            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty);
        }
        return qtyUnitStr;
    }

    /**
     * Does no division: the three numbers are taken as counts already split per level, goodsQty
     * for the large unit, mul for the middle and mid for the small. Bulk mode shows goodsQty and
     * mid, while loose-unit mode and an unknown mode show only mid.
     */
    public static String getQtyUnitText2(Goods.SaleMode saleMode,BigDecimal goodsQty,BigDecimal mul,
        BigDecimal mid,String bigUnit,String midUnit,String smallUnit) {
        String qtyUnitStr = "";
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty) + bigUnit +
                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(mul) + midUnit +
                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(mid) + smallUnit;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty) + bigUnit +
                NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(mid) + smallUnit;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsQty) + bigUnit;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {
            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(mid) + smallUnit;
        } else {
            qtyUnitStr = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(mid);
        }
        return qtyUnitStr;
    }

    /**
     * Quantity followed by the purchase unit, or the bare number when the unit is empty or null.
     */
    public static String getNumText(PurchaseDtlVo purchaseDtlVo) {
        String numText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(purchaseDtlVo.getPurchaseQty());
        if (StringUtils.isNotEmpty(purchaseDtlVo.getPurchaseUnit())) {
            return numText + purchaseDtlVo.getPurchaseUnit();
        } else {
            return numText;
        }
    }
    /**
     * 收集数量不为零的采购明细
     */
    public static List<PurchaseDtlVo> getPurchaseParameter(List<BossPurchase> bossPurchases){
        // Collects the six slots of each BossPurchase in a fixed order, large, middle and small
        // purchase then large, middle and small gift, skipping null slots; the list must not be
        // null, and an empty one yields an empty result.
        List<PurchaseDtlVo> purchaseDtlVos = new ArrayList<>();
        for (BossPurchase bossPurchase:bossPurchases){
            if (bossPurchase.getPurchaseDtlBig() !=null){
                purchaseDtlVos.add(bossPurchase.getPurchaseDtlBig());
            }
            if (bossPurchase.getPurchaseDtlCenter() !=null){
                purchaseDtlVos.add(bossPurchase.getPurchaseDtlCenter());
            }
            if (bossPurchase.getPurchaseDtlSmall() !=null){
                purchaseDtlVos.add(bossPurchase.getPurchaseDtlSmall());
            }
            if (bossPurchase.getGiftBig() !=null){
                purchaseDtlVos.add(bossPurchase.getGiftBig());
            }
            if (bossPurchase.getGiftCenter() !=null){
                purchaseDtlVos.add(bossPurchase.getGiftCenter());
            }
            if (bossPurchase.getGiftSmall() !=null){
                purchaseDtlVos.add(bossPurchase.getGiftSmall());
            }
        }
        List<PurchaseDtlVo> parameter = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(purchaseDtlVos)){
            for (PurchaseDtlVo vo:purchaseDtlVos){
                // Entries whose quantity isNotZero rejects are dropped, and the rest keep the
                // order built above.
                if (NumberUtils.isNotZero(vo.getPurchaseQty())){
                    parameter.add(vo);
                }
            }
        }
        return parameter;
    }
}
