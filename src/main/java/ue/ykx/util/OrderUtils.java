/*
 * Formats goods quantities as display text and builds order, stock and placing-goods detail
 * objects from goods data. Quantities arrive in the smallest unit and are split with
 * BigDecimal.divideAndRemainder: first by the lu or big factor, then the remainder by the mid
 * factor, both measured in that smallest unit. Goods.SaleMode decides which parts and unit symbols
 * appear. The getOrderDtl, getGift and getOrderStockDtl factories copy goods fields and choose the
 * sale unit and price from a size string or flag. The list converters flatten Billing, Record and
 * BossPurchase entries into flat detail lists. Every method is static and no fields are shared, so
 * calls can come in any order.
 */
package ue.ykx.util;

import android.content.Context;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.vo.SaleGoodsVo;
import ue.ykx.BossPurchase;
import ue.ykx.R;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;

import static java.lang.Math.floor;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;
import static ue.core.common.util.NumberFormatUtils.formatToDecimal;
import static ue.core.common.util.NumberFormatUtils.formatToInteger;
import static ue.core.common.util.NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal;
import static ue.core.common.util.NumberUtils.divide;
import static ue.core.common.util.NumberUtils.isNotZero;
import static ue.core.common.util.NumberUtils.toBigDecimal;
import static ue.core.common.util.NumberUtils.toDouble;
import static ue.ykx.util.FieldLengthLimit.UNIT_PRICE_SCALE;

/**
 * Declares no fields, so each helper depends only on its arguments and the shared formatting
 * utilities.
 */
public class OrderUtils {

    /**
     * Chooses which quantity a goods line's label shows. Each switch below handles all four
     * constants; a null value yields no change, an empty string, or R.string.no.
     */
    public enum OrderGoodsQty {
        previous_sale, previous_qty, order_stock, this_car
    }

    /**
     * Writes both the label and the value TextView for one quantity kind. The previous_sale and
     * previous_qty cases read inStockOrderMode in opposite ways. When the flag is true, previous
     * sale shows "0" and previous quantity shows prevQty; when it is false or null, the reverse.
     * Values are bare numbers with no unit symbol. A null orderGoodsQty leaves both views
     * unchanged.
     */
    public static void setupGoodsQtyTag(OrderGoodsQty orderGoodsQty, TextView orderGoodsQtyLabel, TextView orderGoodsQtyView, Boolean inStockOrderMode, BigDecimal prevQty, BigDecimal qty, OrderStockDtlVo goodsStockDtlVo, boolean isPayBillsOrSalesReturn) {
        if (orderGoodsQty != null) {
            switch (orderGoodsQty) {
                case previous_sale:
                    orderGoodsQtyLabel.setText(R.string.previous_sale_qty_colon);
                    // Checking for null before unboxing the Boolean makes a null flag act as false
                    // instead of throwing NullPointerException.
                    if (inStockOrderMode != null && inStockOrderMode) {
                        orderGoodsQtyView.setText("0");
                    } else {
                        orderGoodsQtyView.setText(formatToSmartGroupNoDecimalPlaceDecimal(prevQty));
                    }
                    break;
                case previous_qty:
                    orderGoodsQtyLabel.setText(R.string.previous_qty_colon);
                    if (inStockOrderMode != null && inStockOrderMode) {
                        orderGoodsQtyView.setText(formatToSmartGroupNoDecimalPlaceDecimal(prevQty));
                    } else {
                        orderGoodsQtyView.setText("0");
                    }
                    break;
                case order_stock:
                    orderGoodsQtyLabel.setText(R.string.this_order_stock_colon);
                    // Without a stock detail the view shows "0" rather than formatting a missing
                    // value.
                    if(goodsStockDtlVo != null){
                        orderGoodsQtyView.setText(formatToSmartGroupNoDecimalPlaceDecimal(goodsStockDtlVo.getCurrentQty()));
                    } else{
                        orderGoodsQtyView.setText("0");
                    }
                    break;
                case this_car:
                    // Both branches show the same qty; only the label resource depends on
                    // isPayBillsOrSalesReturn.
                    if (isPayBillsOrSalesReturn) {
                        orderGoodsQtyLabel.setText(R.string.this_car_colon);
                        orderGoodsQtyView.setText(formatToSmartGroupNoDecimalPlaceDecimal(qty));
                    } else {
                        orderGoodsQtyLabel.setText(R.string.this_qty_colon);
                        orderGoodsQtyView.setText(formatToSmartGroupNoDecimalPlaceDecimal(qty));
                    }
                    break;
            }
        }
    }

    /**
     * Returns the label text joined with the value in one string, so no TextView is needed. Here
     * returnDocumentMode plays the part inStockOrderMode plays in setupGoodsQtyTag: true zeroes
     * the previous sale, and false zeroes the previous quantity. Previous quantities are split
     * into units by getOrderQtyUnitText. The this_car quantity uses getQtyUnitText, which treats a
     * null qty as zero. A null orderGoodsQty returns "".
     */
    public static String getOrderGoodsQtyText(Context context, OrderGoodsQty orderGoodsQty, Boolean returnDocumentMode, BigDecimal prevQty, BigDecimal qty, OrderStockDtlVo goodsStockDtlVo, boolean isPayBillsOrSalesReturn, Goods.SaleMode saleMode, BigDecimal luUnitQty, BigDecimal midUnitQty, String luUnitSymbol, String midUnitSymbol, String unitSymbol) {
        if (orderGoodsQty != null) {
            switch (orderGoodsQty) {
                case previous_sale:
                    if (returnDocumentMode != null && returnDocumentMode) {
                        return context.getString(R.string.previous_sale_qty_colon) + "0";
                    } else {
                        // prevQty is divided directly when the mode splits units, so it must be
                        // non-null on this path.
                        return context.getString(R.string.previous_sale_qty_colon) + getOrderQtyUnitText(saleMode, prevQty, luUnitQty, midUnitQty, luUnitSymbol, midUnitSymbol, unitSymbol);
                    }
                case previous_qty:
                    if (returnDocumentMode != null && returnDocumentMode) {
                        return context.getString(R.string.previous_qty_colon) + getOrderQtyUnitText(saleMode, prevQty, luUnitQty, midUnitQty, luUnitSymbol, midUnitSymbol, unitSymbol);
                    } else {
                        return context.getString(R.string.previous_qty_colon) + "0";
                    }
                case order_stock:
                    if(goodsStockDtlVo != null){
                        // Stock is shown as a plain formatted number with no unit splitting or
                        // symbol, whatever saleMode is.
                        return context.getString(R.string.this_order_stock_colon) + formatToSmartGroupNoDecimalPlaceDecimal(goodsStockDtlVo.getCurrentQty());
                    } else{
                        return context.getString(R.string.this_order_stock_colon) + "0";
                    }
                case this_car:
                    if (isPayBillsOrSalesReturn) {
                        // Using getQtyUnitText lets a line with no quantity entered yet show zeros
                        // with unit symbols instead of throwing on a null qty.
                        return context.getString(R.string.this_car_colon) + getQtyUnitText(saleMode, qty, luUnitQty, midUnitQty, luUnitSymbol, midUnitSymbol, unitSymbol);
                    } else {
                        return context.getString(R.string.this_qty_colon) + getQtyUnitText(saleMode, qty, luUnitQty, midUnitQty, luUnitSymbol, midUnitSymbol, unitSymbol);
                    }
            }
        }
        return "";
    }


    /**
     * Has the same switch as getOrderGoodsQtyText, but every unit-split quantity, this_car
     * included, goes through getOrderQtyThreeUnitText with the big/mid/small argument names. The
     * this_car labels are this_car_colon_retrench and qty_colon, so the text differs from the
     * other overload even for equal quantities. Note the parameter order: bigUnitQty and
     * midUnitQty come before saleMode.
     */
    public static String getThreeUnitOrderGoodsQtyText(Context context, OrderGoodsQty orderGoodsQty, Boolean returnDocumentMode,
                                                       BigDecimal prevQty, BigDecimal qty, OrderStockDtlVo goodsStockDtlVo,
                                                       boolean isPayBillsOrSalesReturn, BigDecimal bigUnitQty, BigDecimal midUnitQty,
                                                       Goods.SaleMode saleMode, String bigUnitSymbol, String midUnitSymbol, String smallUnitSymbol) {
        if (orderGoodsQty != null) {
            switch (orderGoodsQty) {
                case previous_sale:
                    if (returnDocumentMode != null && returnDocumentMode) {
                        return context.getString(R.string.previous_sale_qty_colon) + "0";
                    } else {
                        return context.getString(R.string.previous_sale_qty_colon) + getOrderQtyThreeUnitText(saleMode,prevQty, bigUnitQty, midUnitQty, bigUnitSymbol, midUnitSymbol, smallUnitSymbol);
                    }
                case previous_qty:
                    if (returnDocumentMode != null && returnDocumentMode) {
                        return context.getString(R.string.previous_qty_colon) + getOrderQtyThreeUnitText(saleMode, prevQty, bigUnitQty, midUnitQty, bigUnitSymbol, midUnitSymbol, smallUnitSymbol);
                    } else {
                        return context.getString(R.string.previous_qty_colon) + "0";
                    }
                case order_stock:
                    // Current stock stays a bare number here too, matching the other overloads.
                    if(goodsStockDtlVo != null){
                        return context.getString(R.string.this_order_stock_colon) + formatToSmartGroupNoDecimalPlaceDecimal(goodsStockDtlVo.getCurrentQty());
                    } else{
                        return context.getString(R.string.this_order_stock_colon) + "0";
                    }
                case this_car:
                    if (isPayBillsOrSalesReturn) {
                        // qty reaches the splitter unchecked, so callers must pass a non-null qty
                        // whenever saleMode and the factors lead to a division.
                        return context.getString(R.string.this_car_colon_retrench) + getOrderQtyThreeUnitText(saleMode,qty, bigUnitQty, midUnitQty, bigUnitSymbol, midUnitSymbol, smallUnitSymbol);
                    } else {
                        return context.getString(R.string.qty_colon) + getOrderQtyThreeUnitText(saleMode,qty,  bigUnitQty, midUnitQty, bigUnitSymbol, midUnitSymbol, smallUnitSymbol);
                    }
            }
        }
        return "";
    }

    /**
     * Splits qty into unit parts by saleMode and joins each part with its symbol. For
     * threeUnitSales with luUnitQty 24, midUnitQty 6 and qty 53: 53 ÷ 24 gives 2 remainder 5, then
     * 5 ÷ 6 gives 0 remainder 5. That yields 2, 0 and 5 followed by luUnitSymbol, midUnitSymbol
     * and unitSymbol. qty is not checked for null. A negative qty yields negative parts, because
     * divideAndRemainder truncates toward zero.
     */
    public static String getOrderQtyUnitText(Goods.SaleMode saleMode, BigDecimal qty, BigDecimal luUnitQty, BigDecimal midUnitQty, String luUnitSymbol, String midUnitSymbol, String unitSymbol) {
        String qtyText = "";
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            // When the lu factor is zero the split is skipped and the whole qty is shown with the
            // smallest unit's symbol. This also avoids BigDecimal's ArithmeticException on
            // division by zero.
            if (isNotZero(luUnitQty)) {
                BigDecimal[] luQtyAndRemainder = qty.divideAndRemainder(luUnitQty);
                if (isNotZero(midUnitQty)) {
                    // The mid factor applies only to what is left below one lu unit, so midUnitQty
                    // must be counted in the same smallest unit as qty, not in lu units.
                    BigDecimal[] midQtyAndRemainder = luQtyAndRemainder[1].divideAndRemainder(midUnitQty);
                    qtyText = formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]) + luUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[0]) + midUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[1]) + unitSymbol;
                } else {
                    // When the mid factor is absent, a literal zero fills the middle slot so the
                    // text keeps all three parts. With qty 53 and luUnitQty 24 it shows 2, 0 and
                    // 5.
                    qtyText = formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]) + luUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + midUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[1]) + unitSymbol;
                }

            } else {
                qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty) + unitSymbol;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            if (isNotZero(luUnitQty)) {
                BigDecimal[] luQtyAndRemainder = qty.divideAndRemainder(luUnitQty);
                qtyText = formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]) + luUnitSymbol + formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[1]) + unitSymbol;
            }else {
                qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty) + unitSymbol;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            // entireSales does not divide: qty is printed unchanged and labelled with the lu
            // symbol.
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty) + luUnitSymbol;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty) + unitSymbol;
        }else {
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty);
        }
        return qtyText;
    }

    /**
     * Uses the same algorithm and argument order as getOrderQtyUnitText under big/mid/small names.
     * The same inputs therefore produce the same text, and any change to one should be made to
     * both.
     */
    public static String getOrderQtyThreeUnitText(Goods.SaleMode saleMode,BigDecimal qty, BigDecimal bigUnitQty, BigDecimal midUnitQty, String bigUnitSymbol, String midUnitSymbol, String smallUnitSymbol) {
        String qtyText = "";
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            // A zero big factor skips the split and shows the whole qty in the small unit, which
            // avoids division by zero.
            if (isNotZero(bigUnitQty)) {
                BigDecimal[] luQtyAndRemainder = qty.divideAndRemainder(bigUnitQty);
                if (isNotZero(midUnitQty)) {
                    BigDecimal[] midQtyAndRemainder = luQtyAndRemainder[1].divideAndRemainder(midUnitQty);
                    qtyText = formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]) + bigUnitSymbol +
                                formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[0]) + midUnitSymbol +
                                formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[1]) + smallUnitSymbol;
                } else {
                    // A missing mid factor still prints a zero middle part, keeping three parts in
                    // the text.
                    qtyText = formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]) + bigUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + midUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[1]) + smallUnitSymbol;
                }

            } else {
                qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty) + smallUnitSymbol;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            if (isNotZero(bigUnitQty)) {
                BigDecimal[] luQtyAndRemainder = qty.divideAndRemainder(bigUnitQty);
                // With bigUnitQty 12, qty 30 shows as 2 big and 6 small units.
                qtyText =formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]) + bigUnitSymbol + formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[1]) + smallUnitSymbol;
            }else {
                qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty) + smallUnitSymbol;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty) + bigUnitSymbol;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)){
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty) + smallUnitSymbol;
        }else {
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty);
        }
        return qtyText;
    }

    /**
     * Formats a quantity that is stored with its sign reversed. It splits qty exactly as
     * getOrderQtyThreeUnitText does and then negates each part. divideAndRemainder truncates
     * toward zero, so for qty -53 with factors 24 and 6 the parts are -2, 0 and -5, which display
     * as 2, 0 and 5. A positive qty comes out with negative parts.
     */
    public static String getOrderBackQtyUnitText(Goods.SaleMode saleMode, BigDecimal qty, BigDecimal bigUnitQty, BigDecimal midUnitQty, String bigUnitSymbol, String midUnitSymbol, String smallUnitSymbol) {
        String qtyText = "";
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            if (isNotZero(bigUnitQty)) {
                BigDecimal[] luQtyAndRemainder = qty.divideAndRemainder(bigUnitQty);
                if (isNotZero(midUnitQty)) {
                    BigDecimal[] midQtyAndRemainder = luQtyAndRemainder[1].divideAndRemainder(midUnitQty);
                    // Each part is negated on its own, after splitting. Negating after joining
                    // would not be possible, because the parts are already text by then.
                    qtyText = formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0].negate()) + bigUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[0].negate()) + midUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[1].negate()) + smallUnitSymbol;
                } else {
                    qtyText = formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0].negate()) + bigUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + midUnitSymbol + formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[1].negate()) + smallUnitSymbol;
                }

            } else {
                // Without a big factor the whole negated qty is shown in the small unit.
                qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty.negate()) + smallUnitSymbol;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            if (isNotZero(bigUnitQty)) {
                BigDecimal[] luQtyAndRemainder = qty.divideAndRemainder(bigUnitQty);
                qtyText =formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0].negate()) + bigUnitSymbol + formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[1].negate()) + smallUnitSymbol;
            }else {
                qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty.negate()) + smallUnitSymbol;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty.negate()) + bigUnitSymbol;
        }else if(saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)){
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty.negate()) + smallUnitSymbol;
        } else {
            // A null or unlisted mode prints only the negated number.
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty.negate());
        }
        return qtyText;
    }

    /**
     * Same splitting as getOrderQtyUnitText, except that a null qty is first replaced by zero.
     * Every slot then formats a zero part, for example three zeros with their symbols under
     * threeUnitSales with both factors set.
     */
    public static String  getQtyUnitText(Goods.SaleMode saleMode, BigDecimal qty, BigDecimal luUnitQty, BigDecimal midUnitQty, String luUnitSymbol, String midUnitSymbol, String unitSymbol) {
        String qtyText = "";
        // This replacement lets the this_car text in getOrderGoodsQtyText render before any
        // quantity exists without dividing a null.
        if(qty == null){
            qty = BigDecimal.ZERO;
        }

        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
            if (isNotZero(luUnitQty)) {
                BigDecimal[] luQtyAndRemainder = qty.divideAndRemainder(luUnitQty);
                if (isNotZero(midUnitQty)) {
                    BigDecimal[] midQtyAndRemainder = luQtyAndRemainder[1].divideAndRemainder(midUnitQty);
                    qtyText = formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]) + luUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[0]) + midUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[1]) + unitSymbol;
                } else {
                    qtyText = formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]) + luUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + midUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[1]) + unitSymbol;
                }

            } else {
                qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty) + unitSymbol;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
            if (isNotZero(luUnitQty)) {
                BigDecimal[] luQtyAndRemainder = qty.divideAndRemainder(luUnitQty);
                qtyText =formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]) + luUnitSymbol + formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[1]) + unitSymbol;
            }else {
                qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty) + unitSymbol;
            }
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty) + luUnitSymbol;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty) + unitSymbol;
        }else {
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(qty);
        }
        return qtyText;
    }

    /**
     * Unlike the other unit-text helpers, this one takes counts already split per unit rather than
     * a total plus conversion factors. Here luUnitQty, midUnitQty and unitQty are the numbers to
     * print, and nothing is divided, so zero or odd values are printed exactly as passed. The
     * parameter order also differs: the three counts come before the symbols, and there is no
     * total qty argument.
     */
    public static String getQtyUnitText2(Goods.SaleMode saleMode, BigDecimal luUnitQty, BigDecimal midUnitQty, BigDecimal unitQty, String luUnitSymbol, String midUnitSymbol, String unitSymbol) {
        String qtyText = "";
        if (saleMode != null && saleMode.equals(Goods.SaleMode.threeUnitSales)) {
                qtyText = formatToSmartGroupNoDecimalPlaceDecimal(luUnitQty) + luUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(midUnitQty) + midUnitSymbol +
                            formatToSmartGroupNoDecimalPlaceDecimal(unitQty) + unitSymbol;

        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.bulkSales)) {
                // bulkSales prints the lu count and the smallest-unit count and ignores
                // midUnitQty.
                qtyText =formatToSmartGroupNoDecimalPlaceDecimal(luUnitQty) + luUnitSymbol + formatToSmartGroupNoDecimalPlaceDecimal(unitQty) + unitSymbol;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.entireSales)) {
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(luUnitQty) + luUnitSymbol;
        } else if (saleMode != null && saleMode.equals(Goods.SaleMode.sparePartsSales)) {
            // sparePartsSales shows only the smallest-unit count.
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(unitQty) + unitSymbol;
        }else {
            qtyText = formatToSmartGroupNoDecimalPlaceDecimal(unitQty);
        }
        return qtyText;
    }

    /**
     * Returns only the number, without label or unit, for the chosen quantity kind. It uses the
     * same inStockOrderMode rule as setupGoodsQtyTag: true zeroes the previous sale, and false or
     * null zeroes the previous quantity. A null orderGoodsQty gives "".
     */
    public static String getOrderGoodsQtyText(OrderGoodsQty orderGoodsQty, Boolean inStockOrderMode, BigDecimal prevQty, BigDecimal qty, OrderStockDtlVo goodsStockDtlVo) {
        if (orderGoodsQty != null) {
            switch (orderGoodsQty) {
                case previous_sale:
                    if (inStockOrderMode != null && inStockOrderMode) {
                        return "0";
                    } else {
                        return formatToSmartGroupNoDecimalPlaceDecimal(prevQty);
                    }
                case previous_qty:
                    if (inStockOrderMode != null && inStockOrderMode) {
                        return formatToSmartGroupNoDecimalPlaceDecimal(prevQty);
                    } else {
                        return "0";
                    }
                case order_stock:
                    if(goodsStockDtlVo != null){
                       return formatToSmartGroupNoDecimalPlaceDecimal(goodsStockDtlVo.getCurrentQty());
                    }else {
                        return "0";
                    }
                case this_car:
                    // this_car formats qty as given, whatever the stock mode.
                    return formatToSmartGroupNoDecimalPlaceDecimal(qty);
            }
        }
        return "";
    }


    /**
     * Returns one part of a two-unit split: with isBig true, the whole lu units; otherwise, what
     * is left in the smallest unit. A zero luUnitQty is replaced by ONE. Then the big part is the
     * integer part of the quantity and the small part is its fractional part, for example 30 and 0
     * for a qty of 30. With luUnitQty 12 and qty 30 the results are 2 and 6.
     */
    public static String getOrderGoodsQtyText(OrderGoodsQty orderGoodsQty, Boolean inStockOrderMode, BigDecimal prevQty, BigDecimal qty, BigDecimal luUnitQty, OrderStockDtlVo goodsStockDtlVo, boolean isBig) {
        if (orderGoodsQty != null) {
            switch (orderGoodsQty) {
                case previous_sale:
                    if (inStockOrderMode != null && inStockOrderMode) {
                        return "0";
                    } else {
                        // prevQty is divided directly, so it must be non-null whenever this branch
                        // runs.
                        BigDecimal[] luQtyAndRemainder = prevQty.divideAndRemainder(isNotZero(luUnitQty) ? luUnitQty : BigDecimal.ONE);
                        if(isBig){
                            return formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]);
                        }else {
                            return formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[1]);
                        }
                    }
                case previous_qty:
                    if (inStockOrderMode != null && inStockOrderMode) {
                        BigDecimal[] luQtyAndRemainder = prevQty.divideAndRemainder(isNotZero(luUnitQty) ? luUnitQty : BigDecimal.ONE);
                        if(isBig){
                            return formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]);
                        }else {
                            return formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[1]);
                        }
                    } else {
                        return "0";
                    }
                case order_stock:
                    // Stock is returned unsplit for both isBig values, so a two-field display
                    // shows the same stock number in each field.
                    if(goodsStockDtlVo != null){
                       return formatToSmartGroupNoDecimalPlaceDecimal(goodsStockDtlVo.getCurrentQty());
                    }else {
                        return "0";
                    }
                case this_car:
                    // The same ONE fallback keeps this division legal when the goods has no lu
                    // factor.
                    BigDecimal[] luQtyAndRemainder = qty.divideAndRemainder(isNotZero(luUnitQty) ? luUnitQty : BigDecimal.ONE);
                    if(isBig){
                        return formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]);
                    }else {
                        return formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[1]);
                    }
            }
        }
        return "";
    }

    /**
     * Returns one part of a three-unit split, chosen by size: "big" gives whole big units,
     * "center" gives whole mid units from the remainder, and "small" gives the final remainder.
     * For qty 53 with bigUnitQty 24 and midUnitQty 6, the results are 2, 0 and 5. String
     * comparison is exact and case-sensitive.
     */
    public static String getThreeOrderGoodsQtyText(OrderGoodsQty orderGoodsQty, Boolean inStockOrderMode, BigDecimal prevQty,
                                                   BigDecimal qty, BigDecimal bigUnitQty, BigDecimal midUnitQty,
                                                   OrderStockDtlVo goodsStockDtlVo, String size) {
        // A factor that isNotZero rejects becomes ONE. The divisions below therefore never divide
        // by zero, and a missing factor sends the whole integer quantity into the big part.
        if(!isNotZero(bigUnitQty)){
            bigUnitQty = BigDecimal.ONE;
        }
        if(!isNotZero(midUnitQty)){
            midUnitQty = BigDecimal.ONE;
        }
        if (orderGoodsQty != null) {
            switch (orderGoodsQty) {
                case previous_sale:
                    if (inStockOrderMode != null && inStockOrderMode) {
                        return "0";
                    } else {
                        // Both splits are computed before size is checked, because the middle and
                        // small parts depend on the first remainder.
                        BigDecimal[] luQtyAndRemainder = prevQty.divideAndRemainder(bigUnitQty);
                        BigDecimal[] midQtyAndRemainder = luQtyAndRemainder[1].divideAndRemainder(midUnitQty);
                        if(StringUtils.isNotEmpty(size) && size.equals("big")){
                            return formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]);
                        }
                        if(StringUtils.isNotEmpty(size) && size.equals("center")){
                            return formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[0]);
                        }
                        if(StringUtils.isNotEmpty(size) && size.equals("small")){
                            return formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[1]);
                        }

                    }
                case previous_qty:
                    if (inStockOrderMode != null && inStockOrderMode) {
                        // Used only when inStockOrderMode is true, which matches the previous_qty
                        // rule of the other overloads.
                        BigDecimal[] luQtyAndRemainder = prevQty.divideAndRemainder(bigUnitQty);
                        BigDecimal[] midQtyAndRemainder = luQtyAndRemainder[1].divideAndRemainder(midUnitQty);
                        if(StringUtils.isNotEmpty(size) && size.equals("big")){
                            return formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]);
                        }
                        if(StringUtils.isNotEmpty(size) && size.equals("center")){
                            return formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[0]);
                        }
                        if(StringUtils.isNotEmpty(size) && size.equals("small")){
                            return formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[1]);
                        }
                    } else {
                        return "0";
                    }
                case order_stock:
                    if(goodsStockDtlVo != null){
                        return formatToSmartGroupNoDecimalPlaceDecimal(goodsStockDtlVo.getCurrentQty());
                    }else {
                        return "0";
                    }
                case this_car:
                    // qty must be non-null; unlike getQtyUnitText, nothing replaces a null here.
                    BigDecimal[] luQtyAndRemainder = qty.divideAndRemainder(bigUnitQty);
                    BigDecimal[] midQtyAndRemainder = luQtyAndRemainder[1].divideAndRemainder(midUnitQty);
                    if(StringUtils.isNotEmpty(size) && size.equals("big")){
                        return formatToSmartGroupNoDecimalPlaceDecimal(luQtyAndRemainder[0]);
                    }
                    if(StringUtils.isNotEmpty(size) && size.equals("center")){
                        return formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[0]);
                    }
                    if(StringUtils.isNotEmpty(size) && size.equals("small")){
                        return formatToSmartGroupNoDecimalPlaceDecimal(midQtyAndRemainder[1]);
                    }
            }
        }
        return "";
    }

    /**
     * Returns the same label resources that setupGoodsQtyTag sets, for callers that format the
     * value separately. this_car picks this_car_colon or this_qty_colon by
     * isPayBillsOrSalesReturn, and a null kind returns R.string.no.
     */
    public static int getOrderGoodsQtyResID(OrderGoodsQty orderGoodsQty, boolean isPayBillsOrSalesReturn) {
        if (orderGoodsQty != null) {
            switch (orderGoodsQty) {
                case previous_sale:
                  return R.string.previous_sale_qty_colon;
                case previous_qty:
                    return R.string.previous_qty_colon;
                case order_stock:
                     return R.string.this_order_stock_colon;
                case this_car:
                    if (isPayBillsOrSalesReturn) {
                       return R.string.this_car_colon;
                    } else {
                        return R.string.this_qty_colon;
                    }
            }
        }
        return R.string.no;
    }

    /**
     * These wrappers fix the size passed to getOrderDtl. That method matches only "big" and
     * "center", so the small wrapper's value falls into the default branch.
     */
    public static OrderDtlVo getOrderDtlBig(GoodsVo goodsVo) {
        return getOrderDtl(goodsVo, "big");
    }

    public static OrderDtlVo getOrderDtlCenter(GoodsVo goodsVo) {
        return getOrderDtl(goodsVo, "center");
    }

    public static OrderDtlVo getOrderDtlSmall(GoodsVo goodsVo) {
        return getOrderDtl(goodsVo, "small");
    }

    /**
     * Builds a new non-gift order line from a goods record. It copies the unit factors, all three
     * unit names and prices, sale limits and display fields, then picks the sale unit and price by
     * size. size is compared with equals without a null check, so it must be non-null whenever
     * goodsVo is present. A null goodsVo still returns a line carrying only the defaults set at
     * the end.
     */
    public static OrderDtlVo getOrderDtl(GoodsVo goodsVo, String size) {
        OrderDtlVo orderDtl = new OrderDtlVo();
        if (goodsVo != null) {
            // The line's goods field takes the goods id, and the goods code is stored in both code
            // and goodsCode.
            orderDtl.setGoods(goodsVo.getId());
            orderDtl.setMidQty(goodsVo.getMidQty());
            orderDtl.setLuQty(goodsVo.getLuQty());
            orderDtl.setUnit(goodsVo.getUnit());
            orderDtl.setMidUnit(goodsVo.getMidUnit());
            orderDtl.setLuUnit(goodsVo.getLuUnit());
            orderDtl.setMidPrice(goodsVo.getMidPrice());
            orderDtl.setPrice(goodsVo.getPrice());
            orderDtl.setLuPrice(goodsVo.getLuPrice());
            orderDtl.setRetailPrice(goodsVo.getRetailPrice());
            orderDtl.setOrderQty(goodsVo.getOrderQty());
            orderDtl.setLuOrderQty(goodsVo.getLuOrderQty());
            orderDtl.setSpec(goodsVo.getSpec());
            orderDtl.setSaleMode(goodsVo.getSaleMode());
            orderDtl.setCode(goodsVo.getCode());
            orderDtl.setGoodsName(goodsVo.getName());
            orderDtl.setGoodsCode(goodsVo.getCode());
            orderDtl.setBarcode(goodsVo.getBarcode());
            orderDtl.setBrandName(goodsVo.getBrandName());
            orderDtl.setHasStockDtl(goodsVo.getHasStockDtl());
            orderDtl.setMinSalePrice(goodsVo.getMinSalePrice());
            orderDtl.setMaxSalePrice(goodsVo.getMaxSalePrice());
            orderDtl.setCategoryName(goodsVo.getCategoryName());
            orderDtl.setHeaderImageUrl(goodsVo.getHeaderImageUrl());
            orderDtl.setEnableMultiUnit(goodsVo.getEnableMultiUnit());
            orderDtl.setPriceSource(goodsVo.getPriceSource());
            orderDtl.setPackagePromotion(goodsVo.getPackagePromotion());

            if (size.equals("big")) {
                orderDtl.setSaleUnit(goodsVo.getLuUnit());
                // The price is formatted to UNIT_PRICE_SCALE decimals and parsed back, which gives
                // the line's salePrice at that scale. originalSalePrice keeps the source price
                // unscaled, and the two can differ in the trailing digits.
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(goodsVo.getLuPrice(), UNIT_PRICE_SCALE)));
                orderDtl.setOriginalSalePrice(goodsVo.getLuPrice());
            } else if (size.equals("center")) {
                orderDtl.setSaleUnit(goodsVo.getMidUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(goodsVo.getMidPrice(), UNIT_PRICE_SCALE)));
                orderDtl.setOriginalSalePrice(goodsVo.getMidPrice());
            } else {
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(goodsVo.getPrice(), UNIT_PRICE_SCALE)));
                orderDtl.setOriginalSalePrice(goodsVo.getPrice());
                orderDtl.setSaleUnit(goodsVo.getUnit());
            }
        }
        // These defaults apply even when the source is null, so every result is a non-gift line
        // with zero money, stamped with the current time.
        orderDtl.setIsGift(false);
        orderDtl.setCreateDate(new Date());
        orderDtl.setMoney(BigDecimal.ZERO);
        return orderDtl;
    }
    /**
     * These wrappers do for a stock detail what the GoodsVo wrappers do for a goods record.
     */
    public static OrderDtlVo getOrderDtlBig(OrderStockDtlVo goodsStockDtlVo) {
        return getOrderDtl(goodsStockDtlVo, "big");
    }

    public static OrderDtlVo getOrderDtlCenter(OrderStockDtlVo goodsStockDtlVo) {
        return getOrderDtl(goodsStockDtlVo, "center");
    }

    public static OrderDtlVo getOrderDtlSmall(OrderStockDtlVo goodsStockDtlVo) {
        return getOrderDtl(goodsStockDtlVo, "small");
    }
    /**
     * Maps a stock detail to a new order line with the same size rules as the GoodsVo overload.
     * Here the goods field comes from getGoods rather than an id, and hasStockDtl and
     * packagePromotion are not copied. size must again be non-null when a source is given, because
     * equals is called on it directly.
     */
    public static OrderDtlVo getOrderDtl(OrderStockDtlVo goodsStockDtlVo, String size) {
        OrderDtlVo orderDtl = new OrderDtlVo();
        if (goodsStockDtlVo != null) {
            orderDtl.setGoods(goodsStockDtlVo.getGoods());
            orderDtl.setMidQty(goodsStockDtlVo.getMidQty());
            orderDtl.setLuQty(goodsStockDtlVo.getLuQty());
            orderDtl.setUnit(goodsStockDtlVo.getUnit());
            orderDtl.setMidUnit(goodsStockDtlVo.getMidUnit());
            orderDtl.setLuUnit(goodsStockDtlVo.getLuUnit());
            orderDtl.setPrice(goodsStockDtlVo.getPrice());
            orderDtl.setMidPrice(goodsStockDtlVo.getMidPrice());
            orderDtl.setLuPrice(goodsStockDtlVo.getLuPrice());
            orderDtl.setRetailPrice(goodsStockDtlVo.getRetailPrice());
            orderDtl.setOrderQty(goodsStockDtlVo.getOrderQty());
            orderDtl.setLuOrderQty(goodsStockDtlVo.getLuOrderQty());
            orderDtl.setSpec(goodsStockDtlVo.getSpec());
            orderDtl.setSaleMode(goodsStockDtlVo.getSaleMode());
            orderDtl.setCode(goodsStockDtlVo.getCode());
            orderDtl.setBarcode(goodsStockDtlVo.getBarcode());
            orderDtl.setGoodsName(goodsStockDtlVo.getGoodsName());
            orderDtl.setGoodsCode(goodsStockDtlVo.getGoodsCode());
            orderDtl.setBrandName(goodsStockDtlVo.getBrandName());
            orderDtl.setCategoryName(goodsStockDtlVo.getCategoryName());
            orderDtl.setMinSalePrice(goodsStockDtlVo.getMinSalePrice());
            orderDtl.setMaxSalePrice(goodsStockDtlVo.getMaxSalePrice());
            orderDtl.setHeaderImageUrl(goodsStockDtlVo.getHeaderImageUrl());
            orderDtl.setEnableMultiUnit(goodsStockDtlVo.getEnableMultiUnit());
            orderDtl.setPriceSource(goodsStockDtlVo.getPriceSource());

            // The sale unit and both prices come from the same unit tier, so salePrice and
            // originalSalePrice start equal before scaling.
            if (size.equals("big")) {
                orderDtl.setSaleUnit(goodsStockDtlVo.getLuUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(goodsStockDtlVo.getLuPrice(), UNIT_PRICE_SCALE)));
                orderDtl.setOriginalSalePrice(goodsStockDtlVo.getLuPrice());
            } else if (size.equals("center")) {
                orderDtl.setSaleUnit(goodsStockDtlVo.getMidUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(goodsStockDtlVo.getMidPrice(), UNIT_PRICE_SCALE)));
                orderDtl.setOriginalSalePrice(goodsStockDtlVo.getMidPrice());
            } else {
                orderDtl.setSaleUnit(goodsStockDtlVo.getUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(goodsStockDtlVo.getPrice(), UNIT_PRICE_SCALE)));
                orderDtl.setOriginalSalePrice(goodsStockDtlVo.getPrice());
            }
        }
        orderDtl.setIsGift(false);
        orderDtl.setCreateDate(new Date());
        orderDtl.setMoney(BigDecimal.ZERO);
        return orderDtl;
    }

    public static OrderDtlVo getOrderDtlBig(OrderDtlVo dtlVo) {
        return getOrderDtl(dtlVo, "big");
    }

    public static OrderDtlVo getOrderDtlCenter(OrderDtlVo dtlVo) {
        return getOrderDtl(dtlVo, "center");
    }

    public static OrderDtlVo getOrderDtlSmall(OrderDtlVo dtlVo) {
        return getOrderDtl(dtlVo, "small");
    }

    /**
     * Copies an existing order line into a fresh non-gift line, so edits to the result do not
     * change the source object's own fields. Unlike the other getOrderDtl overloads,
     * originalSalePrice is taken from the source line instead of the chosen unit price. size is
     * checked with isNotEmpty, so a null or empty size falls back to the smallest unit instead of
     * throwing.
     */
    public static OrderDtlVo getOrderDtl(OrderDtlVo dtlVo, String size) {
        OrderDtlVo orderDtl = new OrderDtlVo();
        if (dtlVo != null) {
            orderDtl.setGoods(dtlVo.getGoods());
            orderDtl.setMidQty(dtlVo.getMidQty());
            orderDtl.setLuQty(dtlVo.getLuQty());
            orderDtl.setUnit(dtlVo.getUnit());
            orderDtl.setMidUnit(dtlVo.getMidUnit());
            orderDtl.setLuUnit(dtlVo.getLuUnit());
            orderDtl.setPrice(dtlVo.getPrice());
            orderDtl.setMidPrice(dtlVo.getMidPrice());
            orderDtl.setLuPrice(dtlVo.getLuPrice());
            orderDtl.setRetailPrice(dtlVo.getRetailPrice());
            orderDtl.setOrderQty(dtlVo.getOrderQty());
            orderDtl.setLuOrderQty(dtlVo.getLuOrderQty());
            orderDtl.setSpec(dtlVo.getSpec());
            orderDtl.setSaleMode(dtlVo.getSaleMode());
            orderDtl.setCode(dtlVo.getCode());
            orderDtl.setBarcode(dtlVo.getBarcode());
            orderDtl.setGoodsName(dtlVo.getGoodsName());
            orderDtl.setGoodsCode(dtlVo.getGoodsCode());
            orderDtl.setBrandName(dtlVo.getBrandName());
            orderDtl.setCategoryName(dtlVo.getCategoryName());
            orderDtl.setMinSalePrice(dtlVo.getMinSalePrice());
            orderDtl.setMaxSalePrice(dtlVo.getMaxSalePrice());
            orderDtl.setHeaderImageUrl(dtlVo.getHeaderImageUrl());
            orderDtl.setOriginalSalePrice(dtlVo.getOriginalSalePrice());
            orderDtl.setEnableMultiUnit(dtlVo.getEnableMultiUnit());
            orderDtl.setPriceSource(dtlVo.getPriceSource());
            orderDtl.setPackagePromotion(dtlVo.getPackagePromotion());

            // Only salePrice is rescaled from the chosen tier; the copied originalSalePrice is
            // left as it was on the source line.
            if (isNotEmpty(size) && (size.equals("big"))) {
                orderDtl.setSaleUnit(dtlVo.getLuUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(dtlVo.getLuPrice(), UNIT_PRICE_SCALE)));
            } else if (isNotEmpty(size) && (size.equals("center"))) {
                orderDtl.setSaleUnit(dtlVo.getMidUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(dtlVo.getMidPrice(), UNIT_PRICE_SCALE)));
            } else {
                orderDtl.setSaleUnit(dtlVo.getUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(dtlVo.getPrice(), UNIT_PRICE_SCALE)));
            }
        }
        orderDtl.setIsGift(false);
        orderDtl.setCreateDate(new Date());
        orderDtl.setMoney(BigDecimal.ZERO);
        return orderDtl;
    }

    /**
     * These wrappers turn an order line into a gift line for a fixed unit tier.
     */
    public static OrderDtlVo getGiftBig(OrderDtlVo dtlVo) {
        return getGift(dtlVo, "big");
    }

    public static OrderDtlVo getGiftCenter(OrderDtlVo dtlVo) {
        return getGift(dtlVo, "center");
    }

    public static OrderDtlVo getGiftSmall(OrderDtlVo dtlVo) {
        return getGift(dtlVo, "small");
    }

    /**
     * Builds the same copy as getOrderDtl(OrderDtlVo, String), but marks it as a gift.
     * packagePromotion is not copied. The price fields are still filled from the source; only
     * isGift and the money default mark the line as a gift.
     */
    public static OrderDtlVo getGift(OrderDtlVo dtlVo, String size) {
        OrderDtlVo orderDtl = new OrderDtlVo();
        if (dtlVo != null) {
            orderDtl.setGoods(dtlVo.getGoods());
            orderDtl.setMidQty(dtlVo.getMidQty());
            orderDtl.setLuQty(dtlVo.getLuQty());
            orderDtl.setUnit(dtlVo.getUnit());
            orderDtl.setMidUnit(dtlVo.getMidUnit());
            orderDtl.setLuUnit(dtlVo.getLuUnit());
            orderDtl.setPrice(dtlVo.getPrice());
            orderDtl.setMidPrice(dtlVo.getMidPrice());
            orderDtl.setLuPrice(dtlVo.getLuPrice());
            orderDtl.setRetailPrice(dtlVo.getRetailPrice());
            orderDtl.setOrderQty(dtlVo.getOrderQty());
            orderDtl.setLuOrderQty(dtlVo.getLuOrderQty());
            orderDtl.setSpec(dtlVo.getSpec());
            orderDtl.setSaleMode(dtlVo.getSaleMode());
            orderDtl.setCode(dtlVo.getCode());
            orderDtl.setBarcode(dtlVo.getBarcode());
            orderDtl.setGoodsName(dtlVo.getGoodsName());
            orderDtl.setGoodsCode(dtlVo.getGoodsCode());
            orderDtl.setBrandName(dtlVo.getBrandName());
            orderDtl.setMinSalePrice(dtlVo.getMinSalePrice());
            orderDtl.setMaxSalePrice(dtlVo.getMaxSalePrice());
            orderDtl.setCategoryName(dtlVo.getCategoryName());
            orderDtl.setHeaderImageUrl(dtlVo.getHeaderImageUrl());
            orderDtl.setOriginalSalePrice(dtlVo.getOriginalSalePrice());
            orderDtl.setEnableMultiUnit(dtlVo.getEnableMultiUnit());
            orderDtl.setPriceSource(dtlVo.getPriceSource());

            // A null or empty size is safe here and selects the smallest unit.
            if (isNotEmpty(size) && (size.equals("big"))) {
                orderDtl.setSaleUnit(dtlVo.getLuUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(dtlVo.getLuPrice(), UNIT_PRICE_SCALE)));
            } else if (isNotEmpty(size) && (size.equals("center"))) {
                orderDtl.setSaleUnit(dtlVo.getMidUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(dtlVo.getMidPrice(), UNIT_PRICE_SCALE)));
            } else {
                orderDtl.setSaleUnit(dtlVo.getUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(dtlVo.getPrice(), UNIT_PRICE_SCALE)));
            }

        }
        // The isGift flag is the only default that differs from the non-gift builders; money still
        // starts at zero.
        orderDtl.setIsGift(true);
        orderDtl.setCreateDate(new Date());
        orderDtl.setMoney(BigDecimal.ZERO);
        return orderDtl;
    }

    /**
     * These wrappers build gift lines from a goods record; the order of declaration has no effect.
     */
    public static OrderDtlVo getGiftBig(GoodsVo goodsVo) {
        return getGift(goodsVo, "big");
    }

    public static OrderDtlVo getGiftSmall(GoodsVo goodsVo) {
        return getGift(goodsVo, "small");
    }

    public static OrderDtlVo getGiftCenter(GoodsVo goodsVo) {
        return getGift(goodsVo, "center");
    }

    /**
     * Builds a gift line from a goods record using the same field mapping as getOrderDtl(GoodsVo,
     * String). originalSalePrice is always the smallest-unit price, even when size selects the big
     * or center tier. packagePromotion is not copied, and a null or empty size falls back to the
     * smallest unit.
     */
    public static OrderDtlVo getGift(GoodsVo goodsVo, String size) {
        OrderDtlVo orderDtl = new OrderDtlVo();
        if (goodsVo != null) {
            orderDtl.setGoods(goodsVo.getId());
            orderDtl.setMidQty(goodsVo.getMidQty());
            orderDtl.setLuQty(goodsVo.getLuQty());
            orderDtl.setUnit(goodsVo.getUnit());
            orderDtl.setMidUnit(goodsVo.getMidUnit());
            orderDtl.setLuUnit(goodsVo.getLuUnit());
            orderDtl.setPrice(goodsVo.getPrice());
            orderDtl.setMidPrice(goodsVo.getMidPrice());
            orderDtl.setLuPrice(goodsVo.getLuPrice());
            orderDtl.setRetailPrice(goodsVo.getRetailPrice());
            orderDtl.setOrderQty(goodsVo.getOrderQty());
            orderDtl.setLuOrderQty(goodsVo.getLuOrderQty());
            orderDtl.setSpec(goodsVo.getSpec());
            orderDtl.setSaleMode(goodsVo.getSaleMode());
            orderDtl.setCode(goodsVo.getCode());
            orderDtl.setGoodsName(goodsVo.getName());
            orderDtl.setGoodsCode(goodsVo.getCode());
            orderDtl.setBarcode(goodsVo.getBarcode());
            orderDtl.setBrandName(goodsVo.getBrandName());
            orderDtl.setHasStockDtl(goodsVo.getHasStockDtl());
            // Setting originalSalePrice before the size branch means it is not tied to the tier
            // chosen below.
            orderDtl.setOriginalSalePrice(goodsVo.getPrice());
            orderDtl.setMinSalePrice(goodsVo.getMinSalePrice());
            orderDtl.setMaxSalePrice(goodsVo.getMaxSalePrice());
            orderDtl.setCategoryName(goodsVo.getCategoryName());
            orderDtl.setHeaderImageUrl(goodsVo.getHeaderImageUrl());
            orderDtl.setEnableMultiUnit(goodsVo.getEnableMultiUnit());
            orderDtl.setPriceSource(goodsVo.getPriceSource());

            if (isNotEmpty(size) && (size.equals("big"))) {
                orderDtl.setSaleUnit(goodsVo.getLuUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(goodsVo.getLuPrice(), UNIT_PRICE_SCALE)));
            } else if (isNotEmpty(size) && (size.equals("center"))) {
                orderDtl.setSaleUnit(goodsVo.getMidUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(goodsVo.getMidPrice(), UNIT_PRICE_SCALE)));
            } else {
                orderDtl.setSaleUnit(goodsVo.getUnit());
                orderDtl.setSalePrice(toBigDecimal(formatToDecimal(goodsVo.getPrice(), UNIT_PRICE_SCALE)));
            }
        }
        orderDtl.setIsGift(true);
        orderDtl.setCreateDate(new Date());
        orderDtl.setMoney(BigDecimal.ZERO);
        return orderDtl;
    }

    /**
     * The big variant passes true to select the lu unit as the sale unit; the small variant passes
     * false.
     */
    public static OrderStockDtlVo getOrderStockDtlBig(GoodsVo goodsVo) {
        return getOrderStockDtl(goodsVo, true);
    }


    public static OrderStockDtlVo getOrderStockDtlSmall(GoodsVo goodsVo) {
        return getOrderStockDtl(goodsVo, false);
    }

    /**
     * Builds a stock-record detail from a goods record. It copies only the lu and smallest unit
     * factors, names and prices, with no mid fields. currentUnit is always the smallest unit.
     * useLuUnit changes only saleUnit, so prices stay unscaled. A null goodsVo yields a detail
     * with only createDate set.
     */
    public static OrderStockDtlVo getOrderStockDtl(GoodsVo goodsVo, boolean useLuUnit) {
        OrderStockDtlVo orderStockDtl = new OrderStockDtlVo();
        if (goodsVo != null) {
            orderStockDtl.setGoods(goodsVo.getId());
            orderStockDtl.setLuQty(goodsVo.getLuQty());
            orderStockDtl.setUnit(goodsVo.getUnit());
            orderStockDtl.setLuUnit(goodsVo.getLuUnit());
            orderStockDtl.setPrice(goodsVo.getPrice());
            orderStockDtl.setRetailPrice(goodsVo.getRetailPrice());
            orderStockDtl.setLuPrice(goodsVo.getLuPrice());
            orderStockDtl.setOrderQty(goodsVo.getOrderQty());
            orderStockDtl.setLuOrderQty(goodsVo.getLuOrderQty());
            orderStockDtl.setCode(goodsVo.getCode());
            orderStockDtl.setSpec(goodsVo.getSpec());
            orderStockDtl.setSaleMode(goodsVo.getSaleMode());
            orderStockDtl.setGoodsName(goodsVo.getName());
            orderStockDtl.setGoodsCode(goodsVo.getCode());
            orderStockDtl.setBarcode(goodsVo.getBarcode());
            // currentUnit is fixed to the smallest unit whatever saleUnit becomes.
            orderStockDtl.setCurrentUnit(goodsVo.getUnit());
            orderStockDtl.setBrandName(goodsVo.getBrandName());
            orderStockDtl.setHasStockDtl(goodsVo.getHasStockDtl());
            orderStockDtl.setOriginalSalePrice(goodsVo.getPrice());
            orderStockDtl.setCategoryName(goodsVo.getCategoryName());
            orderStockDtl.setMinSalePrice(goodsVo.getMinSalePrice());
            orderStockDtl.setMaxSalePrice(goodsVo.getMaxSalePrice());
            orderStockDtl.setHeaderImageUrl(goodsVo.getHeaderImageUrl());
            orderStockDtl.setEnableMultiUnit(goodsVo.getEnableMultiUnit());
            orderStockDtl.setPriceSource(goodsVo.getPriceSource());

            if (useLuUnit) {
                orderStockDtl.setSaleUnit(goodsVo.getLuUnit());
            } else {
                orderStockDtl.setSaleUnit(goodsVo.getUnit());
            }

        }
        orderStockDtl.setCreateDate(new Date());
        return orderStockDtl;
    }

    /**
     * Flattens billings into order lines with a nonzero sale quantity. Each billing has six slots:
     * order big, center and small, and gift big, center and small. Each slot has a header detail
     * and a list. A non-empty list wins: when the header is present its salePrice, discountRate,
     * remark and returnReason are written onto every list item in place, which changes the
     * caller's objects. An empty list lets the header itself be added, linked by placingDtlId.
     * billings must be non-null.
     */
    public static List<OrderDtlVo> getBillingParameter(List<Billing> billings) {
        List<OrderDtlVo> allDtls = new ArrayList<>();
        List<OrderDtlVo> saleDtls = new ArrayList<>();
        for (Billing billing : billings) {

            // The header values overwrite whatever each list item held, so the header acts as a
            // template for the whole list.
            if (CollectionUtils.isNotEmpty(billing.getOrderDtlBigList())) {
                if (billing.getOrderDtlBig() != null) {
                    for (OrderDtlVo orderDtl : billing.getOrderDtlBigList()) {
                        orderDtl.setSalePrice(billing.getOrderDtlBig().getSalePrice());
                        orderDtl.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                        orderDtl.setRemark(billing.getOrderDtlBig().getRemark());
                        orderDtl.setReturnReason(billing.getOrderDtlBig().getReturnReason());
                        allDtls.add(orderDtl);
                    }
                } else {
                    allDtls.addAll(billing.getOrderDtlBigList());
                }
            }else {
                // A single big header is added only when the center and small lists are also
                // empty. For example, a billing with orderDtlBig set and a non-empty center list
                // yields only the center list items and the small header if one exists.
                if (billing.getOrderDtlBig() != null && CollectionUtils.isEmpty(billing.getOrderDtlCenterList()) && CollectionUtils.isEmpty(billing.getOrderDtlSmallList())){
                    billing.getOrderDtlBig().setPlacingDtlId(billing.getOrderPlacingGoodsDtlId());
                    allDtls.add(billing.getOrderDtlBig());
                }
            }

            if (CollectionUtils.isNotEmpty(billing.getOrderDtlCenterList())) {
                if (billing.getOrderDtlCenter() != null) {
                    for (OrderDtlVo orderDtl : billing.getOrderDtlCenterList()) {
                        orderDtl.setSalePrice(billing.getOrderDtlCenter().getSalePrice());
                        orderDtl.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                        orderDtl.setRemark(billing.getOrderDtlCenter().getRemark());
                        orderDtl.setReturnReason(billing.getOrderDtlCenter().getReturnReason());
                        allDtls.add(orderDtl);
                    }
                } else {
                    allDtls.addAll(billing.getOrderDtlCenterList());
                }
            }else {
                // A single center header is skipped whenever the small list has items, by the same
                // rule one tier down.
                if (billing.getOrderDtlCenter() != null && CollectionUtils.isEmpty(billing.getOrderDtlSmallList())){
                    billing.getOrderDtlCenter().setPlacingDtlId(billing.getOrderPlacingGoodsDtlId());
                    allDtls.add(billing.getOrderDtlCenter());
                }
            }

            if (CollectionUtils.isNotEmpty(billing.getOrderDtlSmallList())) {
                if (billing.getOrderDtlSmall() != null) {
                    for (OrderDtlVo orderDtl : billing.getOrderDtlSmallList()) {
                        orderDtl.setSalePrice(billing.getOrderDtlSmall().getSalePrice());
                        orderDtl.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                        orderDtl.setRemark(billing.getOrderDtlSmall().getRemark());
                        orderDtl.setReturnReason(billing.getOrderDtlSmall().getReturnReason());
                        allDtls.add(orderDtl);
                    }
                } else {
                    allDtls.addAll(billing.getOrderDtlSmallList());
                }
            } else {
                // The small header is added whenever its list is empty, with no check on the other
                // tiers.
                if (billing.getOrderDtlSmall() != null) {
                    billing.getOrderDtlSmall().setPlacingDtlId(billing.getOrderPlacingGoodsDtlId());
                    allDtls.add(billing.getOrderDtlSmall());
                }
            }

            if (CollectionUtils.isNotEmpty(billing.getGiftBigList())) {
                if (billing.getGiftBig() != null) {
                    for (OrderDtlVo orderDtl : billing.getGiftBigList()) {
                        orderDtl.setSalePrice(billing.getGiftBig().getSalePrice());
                        orderDtl.setDiscountRate(billing.getGiftBig().getDiscountRate());
                        orderDtl.setRemark(billing.getGiftBig().getRemark());
                        // A gift type already on a list item is kept; only an empty or null type
                        // takes the header's value.
                        if(StringUtils.isEmpty(orderDtl.getGiftType())){
                            orderDtl.setGiftType(billing.getGiftBig().getGiftType());
                        }

                        orderDtl.setReturnReason(billing.getGiftBig().getReturnReason());
                        allDtls.add(orderDtl);
                    }
                } else {
                    allDtls.addAll(billing.getGiftBigList());
                }
            }else {
                // Gift headers follow the same tier rule as order headers: a big gift header
                // counts only when both lower gift lists are empty.
                if (billing.getGiftBig() != null && CollectionUtils.isEmpty(billing.getGiftCenterList()) && CollectionUtils.isEmpty(billing.getGiftSmallList())){
                    billing.getGiftBig().setPlacingDtlId(billing.getOrderPlacingGoodsDtlId());
                    allDtls.add(billing.getGiftBig());
                }
            }

            if (CollectionUtils.isNotEmpty(billing.getGiftCenterList())) {
                if (billing.getGiftCenter() != null) {
                    for (OrderDtlVo orderDtl : billing.getGiftCenterList()) {
                        orderDtl.setSalePrice(billing.getGiftCenter().getSalePrice());
                        orderDtl.setDiscountRate(billing.getGiftCenter().getDiscountRate());
                        orderDtl.setRemark(billing.getGiftCenter().getRemark());
                        if(StringUtils.isEmpty(orderDtl.getGiftType())){
                            orderDtl.setGiftType(billing.getGiftCenter().getGiftType());
                        }

                        orderDtl.setReturnReason(billing.getGiftCenter().getReturnReason());
                        allDtls.add(orderDtl);
                    }
                } else {
                    allDtls.addAll(billing.getGiftCenterList());
                }
            } else {
                if (billing.getGiftCenter() != null && CollectionUtils.isEmpty(billing.getGiftSmallList())) {
                    billing.getGiftCenter().setPlacingDtlId(billing.getOrderPlacingGoodsDtlId());
                    allDtls.add(billing.getGiftCenter());
                }
            }

            if (CollectionUtils.isNotEmpty(billing.getGiftSmallList())) {
                if (billing.getGiftSmall() != null) {
                    for (OrderDtlVo orderDtl : billing.getGiftSmallList()) {
                        orderDtl.setSalePrice(billing.getGiftSmall().getSalePrice());
                        orderDtl.setDiscountRate(billing.getGiftSmall().getDiscountRate());
                        orderDtl.setRemark(billing.getGiftSmall().getRemark());
                        if(StringUtils.isEmpty(orderDtl.getGiftType())){
                            orderDtl.setGiftType(billing.getGiftSmall().getGiftType());
                        }

                        orderDtl.setReturnReason(billing.getGiftSmall().getReturnReason());
                        allDtls.add(orderDtl);
                    }
                } else {
                    allDtls.addAll(billing.getGiftSmallList());
                }
            } else {
                if (billing.getGiftSmall() != null){
                    billing.getGiftSmall().setPlacingDtlId(billing.getOrderPlacingGoodsDtlId());
                    allDtls.add(billing.getGiftSmall());
                }
            }
        }

        // The final pass drops lines whose saleQty isNotZero rejects, so headers or list items
        // with no quantity entered never appear in the result.
        for (OrderDtlVo orderDtl : allDtls) {
            if(isNotZero(orderDtl.getSaleQty())){
               saleDtls.add(orderDtl);
            }
        }

        return saleDtls;
    }

    /**
     * Maps each billing's non-null header details, in order and gift tiers, to placing-goods
     * lines. Each line carries the goods, name, lu and mid factors and units, qty and unit, and
     * its id is taken from the billing's orderPlacingGoodsDtlId. The list contents
     * (getOrderDtlBigList and the rest) are not read here; only the six header details are.
     */
    public static List<OrderPlacingGoodsDtlVo> getBillingParameters(List<Billing> billings) {
        List<OrderPlacingGoodsDtlVo> orderPlacingDtls = new ArrayList<>();
        for (Billing billing : billings) {
            OrderPlacingGoodsDtlVo vo = new OrderPlacingGoodsDtlVo();
            if(billing.getOrderDtlBig() != null){
                OrderDtlVo dtl = billing.getOrderDtlBig();
                vo.setGoodsName(dtl.getGoodsName());
                vo.setLuQty(dtl.getLuQty());
                vo.setLuUnit(dtl.getLuUnit());
                vo.setMidQty(dtl.getMidQty());
                vo.setMidUnit(dtl.getMidUnit());
                vo.setQty(dtl.getQty());
                vo.setUnit(dtl.getUnit());
                vo.setGoods(dtl.getGoods());
                vo.setId(billing.getOrderPlacingGoodsDtlId());
                orderPlacingDtls.add(vo);
            }
            if(billing.getOrderDtlCenter() != null){
                OrderDtlVo dtl = billing.getOrderDtlCenter();
                vo.setGoodsName(dtl.getGoodsName());
                vo.setLuQty(dtl.getLuQty());
                vo.setLuUnit(dtl.getLuUnit());
                vo.setMidQty(dtl.getMidQty());
                vo.setMidUnit(dtl.getMidUnit());
                vo.setQty(dtl.getQty());
                vo.setUnit(dtl.getUnit());
                vo.setGoods(dtl.getGoods());
                vo.setId(billing.getOrderPlacingGoodsDtlId());
                orderPlacingDtls.add(vo);
            }
            if(billing.getOrderDtlSmall() != null){
                OrderDtlVo dtl = billing.getOrderDtlSmall();
                vo.setGoodsName(dtl.getGoodsName());
                vo.setLuQty(dtl.getLuQty());
                vo.setLuUnit(dtl.getLuUnit());
                vo.setMidQty(dtl.getMidQty());
                vo.setMidUnit(dtl.getMidUnit());
                vo.setQty(dtl.getQty());
                vo.setUnit(dtl.getUnit());
                vo.setGoods(dtl.getGoods());
                vo.setId(billing.getOrderPlacingGoodsDtlId());
                orderPlacingDtls.add(vo);
            }
            if(billing.getGiftBig() != null){
                OrderDtlVo dtl = billing.getGiftBig();
                vo.setGoodsName(dtl.getGoodsName());
                vo.setLuQty(dtl.getLuQty());
                vo.setLuUnit(dtl.getLuUnit());
                vo.setMidQty(dtl.getMidQty());
                vo.setMidUnit(dtl.getMidUnit());
                vo.setQty(dtl.getQty());
                vo.setUnit(dtl.getUnit());
                vo.setGoods(dtl.getGoods());
                vo.setId(billing.getOrderPlacingGoodsDtlId());
                orderPlacingDtls.add(vo);
            }
            if(billing.getGiftCenter() != null){
                OrderDtlVo dtl = billing.getGiftCenter();
                vo.setGoodsName(dtl.getGoodsName());
                vo.setLuQty(dtl.getLuQty());
                vo.setLuUnit(dtl.getLuUnit());
                vo.setMidQty(dtl.getMidQty());
                vo.setMidUnit(dtl.getMidUnit());
                vo.setQty(dtl.getQty());
                vo.setUnit(dtl.getUnit());
                vo.setGoods(dtl.getGoods());
                vo.setId(billing.getOrderPlacingGoodsDtlId());
                orderPlacingDtls.add(vo);
            }
            if(billing.getGiftSmall() != null){
                OrderDtlVo dtl = billing.getGiftSmall();
                vo.setGoodsName(dtl.getGoodsName());
                vo.setLuQty(dtl.getLuQty());
                vo.setLuUnit(dtl.getLuUnit());
                vo.setMidQty(dtl.getMidQty());
                vo.setMidUnit(dtl.getMidUnit());
                vo.setQty(dtl.getQty());
                vo.setUnit(dtl.getUnit());
                vo.setGoods(dtl.getGoods());
                vo.setId(billing.getOrderPlacingGoodsDtlId());
                orderPlacingDtls.add(vo);
            }
        }
        return orderPlacingDtls;
    }

    /**
     * Flattens stock records in tier order, big then getOrderStockDtl then small, skipping nulls.
     * The result may therefore hold zero to three entries per record. records must be non-null.
     */
    public static List<OrderStockDtlVo> getRecordParameter(List<Record> records) {
        List<OrderStockDtlVo> orderStockDtlVos = new ArrayList<>();
        for (Record record : records) {
            if(record.getOrderStockDtlBig() != null){
                orderStockDtlVos.add(record.getOrderStockDtlBig());
            }
            if(record.getOrderStockDtl() != null){
                orderStockDtlVos.add(record.getOrderStockDtl());
            }
            if(record.getOrderStockDtlSmall() != null){
                orderStockDtlVos.add(record.getOrderStockDtlSmall());
            }
        }
        return orderStockDtlVos;
    }

    //老板代采明细转换成借入借出明细
    public static List<BorrowInOutDtlVo> getBossPurchaseParameter(List<BossPurchase> purchases,String direction) {
        // Each purchase produces one borrow line for each of its big, center and small details
        // that exists and has a nonzero purchaseQty. Money, price and quantity are formatted to 4
        // decimals and parsed back into new BigDecimals. direction must be non-null, since equals
        // is called on it.
        List<BorrowInOutDtlVo> vos = new ArrayList<>();
        for (int i = 0;i< purchases.size();i ++){
            BorrowInOutDtlVo bigVo = new BorrowInOutDtlVo();
            BorrowInOutDtlVo centerVo = new BorrowInOutDtlVo();
            BorrowInOutDtlVo smallVo = new BorrowInOutDtlVo();
            if(purchases.get(i).getPurchaseDtlBig() != null && isNotZero(purchases.get(i).getPurchaseDtlBig().getPurchaseQty())){
                bigVo.setGoodsName(purchases.get(i).getPurchaseDtlBig().getGoodsName());
                bigVo.setGoods(purchases.get(i).getPurchaseDtlBig().getGoods());
                // The match is exact: only "in" fills the In fields, and any other value,
                // including "IN", takes the Out branch.
                if(direction.equals("in")){
                    bigVo.setInMoney(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlBig().getMoney(), 4)));
                    bigVo.setInPrice(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlBig().getPurchasePrice(), 4)));
                    bigVo.setInQty(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlBig().getPurchaseQty(), 4)));
                    bigVo.setInUnit(purchases.get(i).getPurchaseDtlBig().getPurchaseUnit());
                }else {
                    bigVo.setOutMoney(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlBig().getMoney(), 4)));
                    bigVo.setOutPrice(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlBig().getPurchasePrice(), 4)));
                    bigVo.setOutQty(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlBig().getPurchaseQty(), 4)));
                    bigVo.setOutUnit(purchases.get(i).getPurchaseDtlBig().getPurchaseUnit());
                    // Only outgoing lines are linked back to the purchase's otherInCode and
                    // otherInDtlId; incoming lines leave both unset.
                    bigVo.setOtherInCode(purchases.get(i).getOtherInCode());
                    bigVo.setOtherInDtlId(purchases.get(i).getOtherInDtlId());
                }
                vos.add(bigVo);
            }
            // The center tier follows the same rules as big, reading getPurchaseDtlCenter instead.
            if(purchases.get(i).getPurchaseDtlCenter() != null && isNotZero(purchases.get(i).getPurchaseDtlCenter().getPurchaseQty())){
                centerVo.setGoodsName(purchases.get(i).getPurchaseDtlCenter().getGoodsName());
                centerVo.setGoods(purchases.get(i).getPurchaseDtlCenter().getGoods());
                if(direction.equals("in")){
                    centerVo.setInMoney(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlCenter().getMoney(), 4)));
                    centerVo.setInPrice(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlCenter().getPurchasePrice(), 4)));
                    centerVo.setInQty(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlCenter().getPurchaseQty(), 4)));
                    centerVo.setInUnit(purchases.get(i).getPurchaseDtlCenter().getPurchaseUnit());
                }else {
                    centerVo.setOutMoney(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlCenter().getMoney(), 4)));
                    centerVo.setOutPrice(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlCenter().getPurchasePrice(), 4)));
                    centerVo.setOutQty(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlCenter().getPurchaseQty(), 4)));
                    centerVo.setOutUnit(purchases.get(i).getPurchaseDtlCenter().getPurchaseUnit());
                    centerVo.setOtherInCode(purchases.get(i).getOtherInCode());
                    centerVo.setOtherInDtlId(purchases.get(i).getOtherInDtlId());
                }
                vos.add(centerVo);
            }
            // The small tier follows the same rules, reading getPurchaseDtlSmall.
            if(purchases.get(i).getPurchaseDtlSmall() != null && isNotZero(purchases.get(i).getPurchaseDtlSmall().getPurchaseQty())){
                smallVo.setGoodsName(purchases.get(i).getPurchaseDtlSmall().getGoodsName());
                smallVo.setGoods(purchases.get(i).getPurchaseDtlSmall().getGoods());
                if(direction.equals("in")){
                    smallVo.setInMoney(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlSmall().getMoney(), 4)));
                    smallVo.setInPrice(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlSmall().getPurchasePrice(), 4)));
                    smallVo.setInQty(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlSmall().getPurchaseQty(), 4)));
                    smallVo.setInUnit(purchases.get(i).getPurchaseDtlSmall().getPurchaseUnit());
                }else {
                    smallVo.setOutMoney(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlSmall().getMoney(), 4)));
                    smallVo.setOutPrice(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlSmall().getPurchasePrice(), 4)));
                    smallVo.setOutQty(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlSmall().getPurchaseQty(), 4)));
                    smallVo.setOutUnit(purchases.get(i).getPurchaseDtlSmall().getPurchaseUnit());
                    smallVo.setOtherInCode(purchases.get(i).getOtherInCode());
                    smallVo.setOtherInDtlId(purchases.get(i).getOtherInDtlId());
                }
                vos.add(smallVo);
            }
        }
        return vos;
    }

    //老板代采转换成要货单详情
    public static List<OrderPlacingGoodsDtlVo> getOrderPlacingGoodsParameter(List<BossPurchase> purchases){
        // Maps each purchase's big, center and small details with a nonzero purchaseQty to
        // placing-goods lines. Each line takes money, price and qty at 4 decimals and the purchase
        // unit as its unit. No direction or stock link is set, unlike the borrow conversion.
        // purchases must be non-null.
        List<OrderPlacingGoodsDtlVo> vos = new ArrayList<>();
        for (int i = 0;i< purchases.size();i ++){
            OrderPlacingGoodsDtlVo bigVo = new OrderPlacingGoodsDtlVo();
            OrderPlacingGoodsDtlVo centerVo = new OrderPlacingGoodsDtlVo();
            OrderPlacingGoodsDtlVo smallVo = new OrderPlacingGoodsDtlVo();
            if(purchases.get(i).getPurchaseDtlBig() != null && isNotZero(purchases.get(i).getPurchaseDtlBig().getPurchaseQty())){
                bigVo.setGoodsName(purchases.get(i).getPurchaseDtlBig().getGoodsName());
                bigVo.setGoods(purchases.get(i).getPurchaseDtlBig().getGoods());
                bigVo.setMoney(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlBig().getMoney(), 4)));
                bigVo.setPrice(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlBig().getPurchasePrice(), 4)));
                bigVo.setQty(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlBig().getPurchaseQty(), 4)));
                bigVo.setUnit(purchases.get(i).getPurchaseDtlBig().getPurchaseUnit());
                // The id is copied only when present, so a detail without one leaves the line's id
                // as OrderPlacingGoodsDtlVo sets it by default.
                if(StringUtils.isNotEmpty(purchases.get(i).getPurchaseDtlBig().getId())){
                    bigVo.setId(purchases.get(i).getPurchaseDtlBig().getId());
                }
                vos.add(bigVo);
            }
            // The center and small tiers repeat the big tier's mapping, each guarded by its own
            // null and zero-quantity check.
            if(purchases.get(i).getPurchaseDtlCenter() != null && isNotZero(purchases.get(i).getPurchaseDtlCenter().getPurchaseQty())){
                centerVo.setGoodsName(purchases.get(i).getPurchaseDtlCenter().getGoodsName());
                centerVo.setGoods(purchases.get(i).getPurchaseDtlCenter().getGoods());
                centerVo.setMoney(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlCenter().getMoney(), 4)));
                centerVo.setPrice(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlCenter().getPurchasePrice(), 4)));
                centerVo.setQty(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlCenter().getPurchaseQty(), 4)));
                centerVo.setUnit(purchases.get(i).getPurchaseDtlCenter().getPurchaseUnit());
                if(StringUtils.isNotEmpty(purchases.get(i).getPurchaseDtlCenter().getId())){
                    centerVo.setId(purchases.get(i).getPurchaseDtlCenter().getId());
                }
                vos.add(centerVo);
            }
            if(purchases.get(i).getPurchaseDtlSmall() != null && isNotZero(purchases.get(i).getPurchaseDtlSmall().getPurchaseQty())){
                smallVo.setGoodsName(purchases.get(i).getPurchaseDtlSmall().getGoodsName());
                smallVo.setGoods(purchases.get(i).getPurchaseDtlSmall().getGoods());
                smallVo.setMoney(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlSmall().getMoney(), 4)));
                smallVo.setPrice(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlSmall().getPurchasePrice(), 4)));
                smallVo.setQty(new BigDecimal(formatToDecimal(purchases.get(i).getPurchaseDtlSmall().getPurchaseQty(), 4)));
                smallVo.setUnit(purchases.get(i).getPurchaseDtlSmall().getPurchaseUnit());
                if(StringUtils.isNotEmpty(purchases.get(i).getPurchaseDtlSmall().getId())){
                    smallVo.setId(purchases.get(i).getPurchaseDtlSmall().getId());
                }
                vos.add(smallVo);
            }
        }
        return vos;
    }

    //老板代采赠品转换成要货单详情
    public static List<OrderPlacingGoodsDtlVo> getOrderPlacingGoodsGiftParameter(List<BossPurchase> purchases){
        // Reads the purchase's gift details instead of its purchase details, with the same shape
        // and checks as getOrderPlacingGoodsParameter. Money and price are copied as given, not
        // forced to zero. Gift lines and purchase lines come from separate calls, so the caller
        // combines them.
        List<OrderPlacingGoodsDtlVo> vos = new ArrayList<>();
        for (int i = 0;i< purchases.size();i ++){
            OrderPlacingGoodsDtlVo bigVo = new OrderPlacingGoodsDtlVo();
            OrderPlacingGoodsDtlVo centerVo = new OrderPlacingGoodsDtlVo();
            OrderPlacingGoodsDtlVo smallVo = new OrderPlacingGoodsDtlVo();
            if(purchases.get(i).getGiftBig() != null && isNotZero(purchases.get(i).getGiftBig().getPurchaseQty())){
                bigVo.setGoodsName(purchases.get(i).getGiftBig().getGoodsName());
                bigVo.setGoods(purchases.get(i).getGiftBig().getGoods());
                bigVo.setMoney(new BigDecimal(formatToDecimal(purchases.get(i).getGiftBig().getMoney(), 4)));
                bigVo.setPrice(new BigDecimal(formatToDecimal(purchases.get(i).getGiftBig().getPurchasePrice(), 4)));
                bigVo.setQty(new BigDecimal(formatToDecimal(purchases.get(i).getGiftBig().getPurchaseQty(), 4)));
                bigVo.setUnit(purchases.get(i).getGiftBig().getPurchaseUnit());
                // As with purchase lines, an empty id leaves the new line's default id untouched.
                if(StringUtils.isNotEmpty(purchases.get(i).getGiftBig().getId())){
                    bigVo.setId(purchases.get(i).getGiftBig().getId());
                }
                vos.add(bigVo);
            }
            if(purchases.get(i).getGiftCenter() != null && isNotZero(purchases.get(i).getGiftCenter().getPurchaseQty())){
                centerVo.setGoodsName(purchases.get(i).getGiftCenter().getGoodsName());
                centerVo.setGoods(purchases.get(i).getGiftCenter().getGoods());
                centerVo.setMoney(new BigDecimal(formatToDecimal(purchases.get(i).getGiftCenter().getMoney(), 4)));
                centerVo.setPrice(new BigDecimal(formatToDecimal(purchases.get(i).getGiftCenter().getPurchasePrice(), 4)));
                centerVo.setQty(new BigDecimal(formatToDecimal(purchases.get(i).getGiftCenter().getPurchaseQty(), 4)));
                centerVo.setUnit(purchases.get(i).getGiftCenter().getPurchaseUnit());
                if(StringUtils.isNotEmpty(purchases.get(i).getGiftCenter().getId())){
                    centerVo.setId(purchases.get(i).getGiftCenter().getId());
                }
                vos.add(centerVo);
            }
            if(purchases.get(i).getGiftSmall() != null && isNotZero(purchases.get(i).getGiftSmall().getPurchaseQty())){
                smallVo.setGoodsName(purchases.get(i).getGiftSmall().getGoodsName());
                smallVo.setGoods(purchases.get(i).getGiftSmall().getGoods());
                smallVo.setMoney(new BigDecimal(formatToDecimal(purchases.get(i).getGiftSmall().getMoney(), 4)));
                smallVo.setPrice(new BigDecimal(formatToDecimal(purchases.get(i).getGiftSmall().getPurchasePrice(), 4)));
                smallVo.setQty(new BigDecimal(formatToDecimal(purchases.get(i).getGiftSmall().getPurchaseQty(), 4)));
                smallVo.setUnit(purchases.get(i).getGiftSmall().getPurchaseUnit());
                if(StringUtils.isNotEmpty(purchases.get(i).getGiftSmall().getId())){
                    smallVo.setId(purchases.get(i).getGiftSmall().getId());
                }
                vos.add(smallVo);
            }
        }
        return vos;
    }

    /**
     * Formats the sale quantity and appends the sale unit only when one is set, so a line without
     * a unit shows a bare number. dtlVo must be non-null.
     */
    public static String getNumText(OrderDtlVo dtlVo){
        String numText = formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getSaleQty());
        if(isNotEmpty(dtlVo.getSaleUnit())){
            numText += dtlVo.getSaleUnit();
        }
        return numText;
    }

    /**
     * Builds the same text from the shipped quantity and unit; the result equals getShipNumText
     * for the same line.
     */
    public static String getReceiptNumText(OrderDtlVo dtlVo){
        String numText = formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getShipQty());
        if(isNotEmpty(dtlVo.getShipUnit())){
            numText += dtlVo.getShipUnit();
        }
        return numText;
    }
    /**
     * Formats a placing-goods line's qty with its unit, if one is set.
     */
    public static String getNumText(OrderPlacingGoodsDtlVo dtlVo){
        String numText = formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getQty());
        if(isNotEmpty(dtlVo.getUnit())){
            numText += dtlVo.getUnit();
        }
        return numText;
    }

    /**
     * Formats the shipped quantity and ship unit, omitting the unit when it is empty.
     */
    public static String getShipNumText(OrderDtlVo dtlVo){
        String numText = formatToSmartGroupNoDecimalPlaceDecimal(dtlVo.getShipQty());
        if(isNotEmpty(dtlVo.getShipUnit())){
            numText += dtlVo.getShipUnit();
        }
        return numText;
    }

    /**
     * Unlike the other text helpers, a null move detail returns null rather than throwing, so
     * callers must handle a null result.
     */
    public static String getMoveNumText(MoveDtl moveDtl){
        if (moveDtl != null) {
            String numText = formatToSmartGroupNoDecimalPlaceDecimal(moveDtl.getMoveQty());
            if(isNotEmpty(moveDtl.getMoveUnit())){
                numText += moveDtl.getMoveUnit();
            }
            return numText;
        }else {
            return null;
        }
    }

    /**
     * Works in doubles rather than BigDecimal. It shows whole lu units and the leftover in the
     * smallest unit only when the quantity reaches at least one lu unit. With saleQty 30 and
     * luUnitQty 12, the quotient is 2.5, floor gives 2, and 30 % 12 gives 6, so the text is 2 plus
     * luUnit, then 6 plus unit. saleQty 5 gives 5 plus unit. A zero factor skips division and
     * shows the whole quantity in the smallest unit.
     */
    public static String getNumText(SaleGoodsVo saleGoodsVo){
        double luUnitQty = toDouble(saleGoodsVo.getLuUnitQty());
        double qty = toDouble(saleGoodsVo.getSaleQty());
        String numText = null;

        if(luUnitQty != 0){
            Double divVal = divide(qty, luUnitQty);
            if(divVal >= 1){
                numText = formatToInteger(floor(divVal)) + saleGoodsVo.getLuUnit() + formatToInteger(qty %luUnitQty) + saleGoodsVo.getUnit();
            }else if(divVal < 1){
                // Any quantity under one lu unit, negative values included, is shown entirely in
                // the smallest unit.
                numText = formatToInteger(qty) + saleGoodsVo.getUnit();
            }
        }else {
            numText = formatToInteger(qty)  + saleGoodsVo.getUnit();
        }

        return numText;
    }

    /**
     * Formats a stock line's current quantity with its sale unit. When the formatted text is
     * exactly "0", it returns an empty string, so zero stock shows nothing instead of a zero with
     * a unit. stockDtlVo must be non-null.
     */
    public static String getNumText(OrderStockDtlVo stockDtlVo){
        String numText = formatToSmartGroupNoDecimalPlaceDecimal(stockDtlVo.getCurrentQty());
        if(numText.equals("0")){
            return "";
        }
        if(isNotEmpty(stockDtlVo.getSaleUnit())){
            numText += stockDtlVo.getSaleUnit();
        }
        return numText;
    }
}
