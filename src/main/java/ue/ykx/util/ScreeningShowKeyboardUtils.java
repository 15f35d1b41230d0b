/*
 * Turns quantities typed on a one-, two- or three-unit number keyboard into sale and gift detail
 * rows on a Billing for one goods item. Construct it with a NumberKeyboardCallback, call
 * setParameter so the activity, discount rate and sale flags are set, then call
 * showNumberKeyboard, showDoubleKeyboard or showThreeKeyboard. Each show method reads two
 * preferences, opens the keyboard through NumberKeyboardManager and hands it an anonymous
 * callback. On confirm that callback folds loose units into larger ones, checks car or stock
 * limits, writes or removes rows, picks a discount rate and copies the time promotion. The result
 * reaches the caller through setBilling, removeBilling and loadingAvailablePeriodData.
 */
package ue.ykx.util;

import java.math.BigDecimal;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.view.DoubleKeyboardGiftFragment;
import ue.ykx.view.NumberKeyboardGiftFragment;
import ue.ykx.view.ThreeKeyboardGiftFragment;

/**
 * Instance fields act as state shared by all three show methods and their keyboard callbacks; the
 * callbacks read the fields when the user confirms, not when the keyboard opens, so values changed
 * in between are the ones used. canOrderAllStock, temporaryCommodity and commodityFilter are
 * rewritten on every show.
 */
public class ScreeningShowKeyboardUtils {
    /**
     * Context for NumberKeyboardManager and for both preference reads; it stays null until
     * setParameter runs, so setParameter must come before any show method.
     */
    private BaseActivity activity;
    private Customer customer;
    /**
     * Stock filter handed to the keyboard only when canOrderAllStock is false; each show replaces
     * it with the temporary_commodity preference whenever that read returns non-null.
     */
    private String commodityFilter;
    /**
     * Fallback discount rate, written to the billing whenever the kept row is not flagged with its
     * own rate and the goods' recent rate does not apply.
     */
    private BigDecimal discountRate;
    /**
     * True for car sales: the limit check then compares against the goods quantity instead of the
     * keyboard's stock figure, and period data may be requested after a save.
     */
    private boolean isThisCar = false;
    /**
     * When true, quantities already on the billing's rows are added to the goods quantity before
     * the car check, and the limit checks also run for an order whose status is finished.
     */
    private boolean isAccumulated = false;
    /**
     * allowOverSale skips the stock check on non-car sales and allowOverCar skips the car quantity
     * check; either way the typed quantities are then written as entered.
     */
    private boolean allowOverSale;
    private boolean allowOverCar;
    /**
     * Passed to each keyboard unchanged.
     */
    private ReturnReason returnReason;
    /**
     * Re-read from the user preference on each show with a default of true; when true the keyboard
     * receives a null filter instead of commodityFilter.
     */
    private boolean canOrderAllStock;
    private String temporaryCommodity;

    /**
     * Receiver of every save outcome; all three show methods report through it.
     */
    private NumberKeyboardCallback callback;
    /**
     * Only the receiver is set here; everything else comes from setParameter.
     */
    public ScreeningShowKeyboardUtils(NumberKeyboardCallback _callback) {
        this.callback = _callback;
    }

    /**
     * Copies each argument into its field with no checks; a null discountRate is later passed
     * straight to billing.setDiscountRate in the fallback branch of the rate choice.
     */
    public void setParameter(BaseActivity _activity,
                             Customer _customer,
                             String _commodityFilter,
                             BigDecimal _discountRate,
                             boolean _isThisCar,
                             boolean _isAccumulated,
                             boolean _allowOverSale,
                             boolean _allowOverCar,
                             ReturnReason _returnReason) {
        this.activity = _activity;
        this.customer = _customer;
        this.commodityFilter = _commodityFilter;
        this.discountRate = _discountRate;
        this.isThisCar = _isThisCar;
        this.isAccumulated = _isAccumulated;
        this.allowOverSale = _allowOverSale;
        this.allowOverCar = _allowOverCar;
        this.returnReason = _returnReason;
    }

    /**
     * Opens the single-unit keyboard for the goods' sale mode: entireSales works on the big sale
     * and gift rows, any other mode on the small ones. The keyboard is seeded with the current
     * sale and gift quantities and the unit label, and the callback writes its result back into
     * the same pair. type 41 stores negated quantities with the reason; other types pass through
     * the limit checks first. loadPeriodData, isOrder and orderStatus only affect the callback.
     */
    public void showNumberKeyboard(final Billing billing,
                                   final GoodsVo goodsVo,
                                   int type,
                                   boolean showInputReason,
                                   final boolean loadPeriodData,
                                   final boolean isOrder,
                                   final Order.Status orderStatus) {
        NumberKeyboardManager numberKeyboardManager = new NumberKeyboardManager(activity);
        // Starting values shown on the keyboard; both begin at zero and are replaced by the pair
        // chosen by sale mode, together with the matching unit label.
        BigDecimal lastSalesQty = BigDecimal.ZERO;
        BigDecimal lastSalesGift = BigDecimal.ZERO;
        String unit = null;
        if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            lastSalesQty = billing.getBigSaleQty();
            lastSalesGift = billing.getBigGiftQty();
            unit = billing.getLuUnit();
        } else {
            lastSalesQty = billing.getSmallSaleQty();
            lastSalesGift = billing.getSmallGiftQty();
            unit = billing.getUnit();
        }

        // Creates the sale row and gift row for the chosen unit before the keyboard opens, because
        // the callback calls setReturnReason and setSaleQty on getOrderDtlBig, getGiftBig or their
        // small twins without creating them first.
        if (!billing.haveOrderDtl()) {
            if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                billing.setOrderDtlBig(goodsVo);
            } else {
                billing.setOrderDtlSmall(goodsVo);
            }
        }

        if (!billing.haveGift()) {
            if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                billing.setGiftBig(goodsVo);
            } else {
                billing.setGiftSmall(goodsVo);
            }
        }

        // Read again on every show, so a preference changed elsewhere takes effect at the next
        // keyboard.
        canOrderAllStock = SharedPreferencesUtils.getBoolean(activity, "user", "is_can_order_all_stock", true);
        temporaryCommodity = SharedPreferencesUtils.getString(activity, "temporary_commodity", "temporary_commodity", "");
        if(temporaryCommodity != null) {
            commodityFilter = temporaryCommodity;
        }
        // The filter argument is null when canOrderAllStock is true. The callback receives the
        // typed sale as bigQty, the gift as bigGift, the stock figure as smallQty and the reason,
        // and returns false only when a limit check fails.
        numberKeyboardManager.show(isThisCar, type, showInputReason, lastSalesQty, lastSalesGift, unit, goodsVo.getId(), null, canOrderAllStock ? null : commodityFilter, returnReason, new NumberKeyboardGiftFragment.Callback() {
            @Override
            public boolean callback(String bigQty, String bigGift, String smallQty, String reason) {
                // Commas are stripped so a figure such as 1,200 parses as 1200; an empty or null
                // value is kept as it is, and the stock checks below then skip because they test
                // for a non-empty string.
                String goodsStockQty = "";
                if (StringUtils.isNotEmpty(smallQty)) {
                    goodsStockQty = smallQty.replace(",", "");
               } else {
                    goodsStockQty = smallQty;
                }

                // When both sale and gift are empty, nothing changes and true is returned; when
                // text is present but both parse as zero, the rows are left as they are and
                // removeBilling is called.
                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(bigGift)) {
                    if (NumberUtils.isNotZero(bigQty) || NumberUtils.isNotZero(bigGift)) {

                        // saleQty and giftQty come from the keyboard text; goodsQuantity starts as
                        // the goods' own quantity and is the base of the car limit.
                        double goodsQuantity = 0f;
                        double saleQty = 0f;
                        double giftQty = 0f;

                        // saleQty stays 0 when bigQty is zero, so the zero tests below take the
                        // remove branch for the sale row.
                        if (StringUtils.isNotEmpty(bigQty)) {
                            if (NumberUtils.isNotZero(bigQty)) {
                                saleQty = NumberUtils.toDouble(bigQty);
                            }
                        }
                        if (StringUtils.isNotEmpty(bigGift)) {
                            giftQty = NumberUtils.toDouble(bigGift);
                        }
                        // The goods' quantity is read before the type split; the type 41 branch
                        // below never uses it.
                        goodsQuantity = NumberUtils.toDouble(goodsVo.getQty());

                        // For type 41 both quantities are stored negated with the reason set on
                        // the rows, and no stock or car check runs. Example: bigQty 3 on an
                        // entireSales item gives a big sale quantity of -3.
                        if (type == 41) {
                            // Sale and gift are handled independently: a zero sale removes the
                            // sale row while a non-zero gift is still written, and the reverse.
                            if (saleQty != 0f) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.setBigSaleQty(TypeUtils.toBigDecimal(-saleQty));
                                    billing.getOrderDtlBig().setReturnReason(reason);
                                } else {
                                    billing.setSmallSaleQty(TypeUtils.toBigDecimal(-saleQty));
                                    billing.getOrderDtlSmall().setReturnReason(reason);
                                }
                            } else {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.removeOrderDtlBig();
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                            }

                            if (giftQty != 0f) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.getGiftBig().setSaleQty(TypeUtils.toBigDecimal(-giftQty));
                                    billing.getGiftBig().setReturnReason(reason);
                                } else {
                                    billing.getGiftSmall().setSaleQty(TypeUtils.toBigDecimal(-giftQty));
                                    billing.getGiftSmall().setReturnReason(reason);
                                }
                            } else {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.removeGiftBig();
                                } else {
                                    billing.removeGiftSmall();
                                }
                            }
                        } else {
                            // Stock figure from the keyboard as a number, before the gift is
                            // subtracted from it.
                            double smallLimitQty = NumberUtils.toDouble(goodsStockQty);
                            // Accumulated mode raises the car limit by what the chosen unit's rows
                            // already hold. Example: goods quantity 10 with an existing sale of 3
                            // and gift of 1 gives 14. The small rows are used whenever the big
                            // branch does not match, including entireSales with no big quantity.
                            if (isAccumulated) {
                                if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {//判断是否是捆绑商品
                                    goodsQuantity = NumberUtils.toDouble(goodsVo.getQty());
                                }
                                BigDecimal lastSaleQty = BigDecimal.ZERO;
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                    lastSaleQty = billing.getOrderDtlBig().getQty();
                                    if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                        lastSaleQty = NumberUtils.add(lastSaleQty, billing.getGiftBig().getQty());
                                    }
                                } else if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                    lastSaleQty = billing.getOrderDtlSmall().getQty();
                                    if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                        lastSaleQty = NumberUtils.add(lastSaleQty, billing.getGiftSmall().getQty());
                                    }
                                }
                                goodsQuantity  += NumberUtils.toDouble(lastSaleQty);
                            }

                                // The typed gift is subtracted from both limits so that only the
                                // sale has to fit in what is left. Example: goods quantity 14 and
                                // gift 2 give a car limit of 12; stock 20 and gift 2 give a stock
                                // limit of 18.
                                BigDecimal finalBigGift = BigDecimal.ZERO;
                                if (StringUtils.isNotEmpty(bigGift) && NumberUtils.isNotZero(bigGift)) {
                                    finalBigGift = NumberUtils.toBigDecimal(bigGift);
                                }

                                double currentLimitQty = goodsQuantity - NumberUtils.toDouble(finalBigGift);
                                // A blank stock string still reaches this subtraction, but its
                                // result is only read under the non-empty guard below.
                                double currentGoodsQty = smallLimitQty - NumberUtils.toDouble(finalBigGift);

                                // By operator precedence this reads !isOrder || (isAccumulated &&
                                // isOrder && finished): checks run outside orders, and inside an
                                // order only when accumulating on a finished one. Example: isOrder
                                // true with isAccumulated false skips every check. A false return
                                // shows a toast and writes nothing.
                                if (!isOrder || isAccumulated && isOrder && orderStatus != null && orderStatus.equals(Order.Status.finished)) {
                                    if (StringUtils.isNotEmpty(goodsStockQty)) {
                                        // This test compares the sale with the raw stock; the test
                                        // after the car check compares it with stock minus gift,
                                        // which is the tighter bound whenever a positive gift was
                                        // typed.
                                        if (!isThisCar && !allowOverSale && saleQty > NumberUtils.toDouble(goodsStockQty)) {//超出商品库存
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                    }
                                    // Car sale: the sale alone must not exceed the goods quantity,
                                    // plus any accumulated rows, minus the typed gift.
                                    if (isThisCar && !allowOverCar && saleQty > currentLimitQty) {//超出车销库存
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }
                                    if (StringUtils.isNotEmpty(goodsStockQty)) {
                                        if (!isThisCar && !allowOverSale && saleQty > currentGoodsQty) {//超出商品库存
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                    }
                                }

                            // On this path the typed bigQty and bigGift text is converted with
                            // NumberUtils.toBigDecimal and stored as entered, positive, into the
                            // rows for the sale mode; a zero parsed value removes the row instead.
                            if (saleQty != 0f) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.setBigSaleQty(NumberUtils.toBigDecimal(bigQty));
                                } else {
                                    billing.setSmallSaleQty(NumberUtils.toBigDecimal(bigQty));
                                }
                            } else {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.removeOrderDtlBig();
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                            }

                            if (giftQty != 0f) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.getGiftBig().setSaleQty(NumberUtils.toBigDecimal(bigGift));
                                } else {
                                    billing.getGiftSmall().setSaleQty(NumberUtils.toBigDecimal(bigGift));
                                }
                            } else {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing.removeGiftBig();
                                } else {
                                    billing.removeGiftSmall();
                                }
                            }
                        }

                        // The rate follows the big row when present, else the small row, and is
                        // left untouched when that row is flagged by getIsUpateDiscountRate. An
                        // unflagged row takes the goods' recent rate when it is non-zero and
                        // billing.getCommonType() is 1, otherwise the discountRate field.
                        if (billing.getOrderDtlBig() != null) {
                            if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {
                                if (goodsVo.getRecentDiscountRate() != null && NumberUtils.isNotZero(goodsVo.getRecentDiscountRate()) && billing.getCommonType() == 1) {
                                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                } else {
                                    billing.setDiscountRate(discountRate);
                                }
                            }
                        } else if (billing.getOrderDtlSmall() != null) {
                            if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {
                                if (goodsVo.getRecentDiscountRate() != null && NumberUtils.isNotZero(goodsVo.getRecentDiscountRate()) && billing.getCommonType() == 1) {
                                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                } else {
                                    billing.setDiscountRate(discountRate);
                                }
                            }
                        }
                        // When the price source prints as promotionPrice, the goods' time
                        // promotion is copied onto whichever sale rows still exist; an empty
                        // promotion leaves them unchanged.
                        if (billing != null && goodsVo != null && goodsVo.getPriceSource() != null) {
                            if (goodsVo.getPriceSource().toString().equals("promotionPrice")) {
                                if (billing.getOrderDtlBig() != null) {
                                    if (StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                        billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
                                    }
                                }

                                if (billing.getOrderDtlSmall() != null) {
                                    if (StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                        billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                                    }
                                }
                            }
                        }

                        // Any remaining sale or gift row means setBilling, followed by
                        // loadingAvailablePeriodData for car sales of goods with an available
                        // period when loadPeriodData was requested; with no rows left the billing
                        // is removed.
                        if (billing.haveOrderDtl() || billing.haveGift()) {
                            callback.setBilling(billing, goodsVo);
                            if(isThisCar && goodsVo.getAvailablePeriod() != null && loadPeriodData){
                                callback.loadingAvailablePeriodData(billing,goodsVo);
                            }
                        } else {
                            callback.removeBilling(billing, goodsVo);
                        }
                    } else {
                        callback.removeBilling(billing, goodsVo);
                    }
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * Opens the two-unit keyboard, where sale and gift are each typed as whole big packs plus
     * loose small units. ignorePeriod folds the loose units into packs even for goods without an
     * available period. The limit checks work in small units over sale plus gift, and saveDtl
     * writes or removes all four rows.
     */
    public void showDoubleKeyboard(final Billing billing,
                                   final GoodsVo goodsVo,
                                   int type,
                                   boolean showInputReason,
                                   final boolean ignorePeriod,
                                   final boolean loadPeriodData,
                                   final boolean isOrder,
                                   final Order.Status orderStatus) {
        NumberKeyboardManager numberKeyboardManager = new NumberKeyboardManager(activity);
        // The four rows are taken from the billing when present, otherwise obtained from
        // OrderUtils for the goods; they are final so the callback and saveDtl write into these
        // same objects and attach them to the billing.
        final OrderDtlVo orderBigDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
        final OrderDtlVo orderSmallDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() :OrderUtils.getOrderDtlSmall(goodsVo);
        final OrderDtlVo giftBigDtl = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
        final OrderDtlVo giftSmallDtl = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
        canOrderAllStock = SharedPreferencesUtils.getBoolean(activity, "user", "is_can_order_all_stock", true);
        temporaryCommodity = SharedPreferencesUtils.getString(activity, "temporary_commodity", "temporary_commodity", "");
        if(temporaryCommodity != null) {
            commodityFilter = temporaryCommodity;
        }

        // The callback receives the sale as bigQty and bigUnitQty, the gift as smallQty and
        // smallUnitQty, the stock figure as goods, and the reason.
        numberKeyboardManager.showDoubleKeyboard(isThisCar, type, showInputReason, goodsVo.getId(), null, canOrderAllStock ? null : commodityFilter,goodsVo.getLuQty(), orderBigDtl, orderSmallDtl, giftBigDtl, giftSmallDtl, returnReason, new DoubleKeyboardGiftFragment.Callback() {
            @Override
            public boolean callback(String bigQty, String bigUnitQty, String smallQty, String smallUnitQty, String goods, String reason) {

                // Same comma stripping as the single keyboard, applied to the stock figure.
                String goodsStockQty = "";
                if (StringUtils.isNotEmpty(goods)) {
                    goodsStockQty = goods.replace(",", "");
                } else {
                    goodsStockQty = goods;
                }

                // When all four fields are empty nothing is written, no callback is made and true
                // is returned.
                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(bigUnitQty) ||
                        StringUtils.isNotEmpty(smallQty) || StringUtils.isNotEmpty(smallUnitQty)) {

                    // Small units per big pack, read from a small row obtained for the goods; zero
                    // falls back to one so divideAndRemainder below never divides by zero and each
                    // loose unit then counts as a whole pack.
                    BigDecimal goodsLuQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                    goodsLuQty = NumberUtils.isNotZero(goodsLuQty) ? goodsLuQty : BigDecimal.ONE;

                    String totalSaleQty = "";
                    String totalSaleUnitQty = "";
                    // Loose sale units are folded into whole packs when ignorePeriod is set or the
                    // goods has an available period. Example: bigQty 2 and bigUnitQty 25 with 12
                    // per pack give 25 = 2 × 12 + 1, so 4 packs and 1 unit.
                    if ((ignorePeriod || goodsVo.getAvailablePeriod() != null) && NumberUtils.isNotZero(bigUnitQty)) {
                        BigDecimal[] thisCarBigUnitQtyResult = NumberUtils.toBigDecimal(bigUnitQty).divideAndRemainder(goodsLuQty);
                        totalSaleQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), thisCarBigUnitQtyResult[0]));
                        totalSaleUnitQty = ObjectUtils.toString(thisCarBigUnitQtyResult[1]);
                    } else {
                        // The same folding is repeated under the car-sale period condition;
                        // otherwise the typed strings pass through unchanged, which also happens
                        // whenever the loose count is zero.
                        if (isThisCar && goodsVo.getAvailablePeriod() != null && loadPeriodData && NumberUtils.isNotZero(bigUnitQty)) {
                            BigDecimal[] thisCarBigUnitQtyResult = NumberUtils.toBigDecimal(bigUnitQty).divideAndRemainder(goodsLuQty);
                            totalSaleQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), thisCarBigUnitQtyResult[0]));
                            totalSaleUnitQty = ObjectUtils.toString(thisCarBigUnitQtyResult[1]);
                        } else {
                            totalSaleQty = bigQty;
                            totalSaleUnitQty = bigUnitQty;
                        }
                    }

                    String totalGiftQty = "";
                    String totalGiftUnitQty = "";
                    // Gift quantities are folded the same way, from smallQty as packs and
                    // smallUnitQty as loose units.
                    if ((ignorePeriod || goodsVo.getAvailablePeriod() != null) && NumberUtils.isNotZero(smallUnitQty)) {
                        BigDecimal[] thisCarsmallUnitQtyResult = NumberUtils.toBigDecimal(smallUnitQty).divideAndRemainder(goodsLuQty);
                        totalGiftQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(smallQty), thisCarsmallUnitQtyResult[0]));
                        totalGiftUnitQty = ObjectUtils.toString(thisCarsmallUnitQtyResult[1]);
                    } else {
                        if (isThisCar && goodsVo.getAvailablePeriod() != null && loadPeriodData && NumberUtils.isNotZero(smallUnitQty)) {
                            BigDecimal[] thisCarsmallUnitQtyResult = NumberUtils.toBigDecimal(smallUnitQty).divideAndRemainder(goodsLuQty);
                            totalGiftQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(smallQty), thisCarsmallUnitQtyResult[0]));
                            totalGiftUnitQty = ObjectUtils.toString(thisCarsmallUnitQtyResult[1]);
                        } else {
                            totalGiftQty = smallQty;
                            totalGiftUnitQty = smallUnitQty;
                        }
                    }

                    // For type 41 the four totals are converted with NumberUtils.toMinusBigDecimal
                    // and passed straight to saveDtl with the reason, skipping the gift fallback
                    // and the limit checks.
                    if (type == 41) {
                        BigDecimal totalQty = NumberUtils.toMinusBigDecimal(totalSaleQty);
                        BigDecimal unitQty = NumberUtils.toMinusBigDecimal(totalSaleUnitQty);
                        BigDecimal giftQty = NumberUtils.toMinusBigDecimal(totalGiftQty);
                        BigDecimal giftUnitQty = NumberUtils.toMinusBigDecimal(totalGiftUnitQty);

                        saveDtl(totalQty, unitQty, giftQty, giftUnitQty, reason);
                    } else {
                        BigDecimal totalQty = NumberUtils.toBigDecimal(totalSaleQty);
                        BigDecimal unitQty = NumberUtils.toBigDecimal(totalSaleUnitQty);
                        BigDecimal minGoods = NumberUtils.toBigDecimal(goodsStockQty);

                        // Sale in small units is packs × per-pack count plus loose units; with 4
                        // packs, 1 unit and 12 per pack this is 49.
                        double saleAllQty = NumberUtils.add(NumberUtils.multiply(totalQty, goodsLuQty), unitQty).doubleValue();

                        BigDecimal finalGiftTotal = BigDecimal.ZERO;
                        BigDecimal finalGiftUnit = BigDecimal.ZERO;
                        // A typed gift wins; with no gift typed, the existing gift rows' sale
                        // quantities are reused, so the limit check still counts them and saveDtl
                        // keeps them.
                        if (StringUtils.isNotEmpty(totalGiftQty) || StringUtils.isNotEmpty(totalGiftUnitQty)) {
                            finalGiftTotal = NumberUtils.toBigDecimal(totalGiftQty);
                            finalGiftUnit = NumberUtils.toBigDecimal(totalGiftUnitQty);
                        } else {
                            if(billing.haveGift()) {
                                finalGiftTotal = billing.getGiftBig() != null ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO;
                                finalGiftUnit = billing.getGiftSmall() !=null ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO;
                            }
                        }
                        // Example: a gift of 1 pack and 3 units at 12 per pack is 15, so with the
                        // 49 above totalQuantity is 64.
                        double totalGiftQuantity = NumberUtils.add(NumberUtils.multiply(finalGiftTotal, goodsLuQty), finalGiftUnit).doubleValue();

                        double totalQuantity = NumberUtils.add(saleAllQty, totalGiftQuantity);

                        double goodQuantity = NumberUtils.toDouble(goodsVo.getQty());//初始销售数量
                        double limitQuantity = NumberUtils.toDouble(minGoods);

                        // Accumulated mode raises the car limit by the getQty of each existing
                        // sale and gift row; the small gift row is added in the last step only
                        // when it is non-zero.
                        if (isAccumulated) {
                            BigDecimal lastSaleQty = BigDecimal.ZERO;
                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                lastSaleQty = billing.getOrderDtlBig().getQty();
                            }
                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                lastSaleQty = NumberUtils.add(lastSaleQty, billing.getOrderDtlSmall().getQty());
                            }
                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                lastSaleQty = NumberUtils.add(lastSaleQty, billing.getGiftBig().getQty());
                            }

                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                goodQuantity += NumberUtils.toDouble(NumberUtils.add(lastSaleQty, billing.getGiftSmall().getQty()));
                            } else {
                                goodQuantity += NumberUtils.toDouble(lastSaleQty);
                            }

                        }

                        // Same precedence as the single keyboard. Car sales compare sale plus gift
                        // with goodQuantity; other sales compare it with the stock figure, and
                        // only when a stock figure was supplied.
                        if (!isOrder || isAccumulated && isOrder && orderStatus != null && orderStatus.equals(Order.Status.finished)) {
                            if (isThisCar && !allowOverCar && totalQuantity > goodQuantity) {
                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                return false;
                            }
                            if (StringUtils.isNotEmpty(goodsStockQty)) {
                                if (!isThisCar && !allowOverSale && totalQuantity > limitQuantity) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                            }
                        }
                        // Non-41 saves pass a null reason, so saveDtl sets a null reason on every
                        // row it keeps.
                        saveDtl(totalQty, unitQty, finalGiftTotal, finalGiftUnit, null);
                    }
                }

                return true;
            }

            // Applies one keyboard result: each non-zero part sets its quantity and reason on its
            // captured row and attaches that row to the billing, and each zero part removes its
            // row. It then picks the discount rate, copies the time promotion and reports the
            // outcome to the receiver.
            private void saveDtl(BigDecimal saleQty, BigDecimal saleQtyUnit, BigDecimal giftQty, BigDecimal giftQtyUnit, String reason) {
                if (NumberUtils.isNotZero(saleQty)) {
                    orderBigDtl.setSaleQty(saleQty);
                    orderBigDtl.setReturnReason(reason);
                    billing.setOrderDtlBig(orderBigDtl);
                } else {
                    billing.removeOrderDtlBig();
                }

                if (NumberUtils.isNotZero(saleQtyUnit)) {
                    orderSmallDtl.setSaleQty(saleQtyUnit);
                    orderSmallDtl.setReturnReason(reason);
                    billing.setOrderDtlSmall(orderSmallDtl);
                } else {
                    billing.removeOrderDtlSmall();
                }

                if (NumberUtils.isNotZero(giftQty)) {
                    giftBigDtl.setSaleQty(giftQty);
                    giftBigDtl.setReturnReason(reason);
                    billing.setGiftBig(giftBigDtl);
                } else {
                    billing.removeGiftBig();
                }

                if (NumberUtils.isNotZero(giftQtyUnit)) {
                    giftSmallDtl.setSaleQty(giftQtyUnit);
                    giftSmallDtl.setReturnReason(reason);
                    billing.setGiftSmall(giftSmallDtl);
                } else {
                    billing.removeGiftSmall();
                }

                // Rate precedence: a kept big row flagged by getIsUpateDiscountRate supplies its
                // own rate, then a flagged small row, then the goods' recent rate when non-zero
                // and commonType is 1, then the discountRate field.
                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderBigDtl.getIsUpateDiscountRate())) {
                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderSmallDtl.getIsUpateDiscountRate())){
                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                } else if (goodsVo.getRecentDiscountRate() != null && NumberUtils.isNotZero(goodsVo.getRecentDiscountRate()) && billing.getCommonType() == 1) {
                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                } else {
                    billing.setDiscountRate(discountRate);
                }

                // The promotion is set only on rows whose part was non-zero, which are the rows
                // attached by this same call.
                if (billing != null && goodsVo != null && goodsVo.getPriceSource() != null) {
                    if (goodsVo.getPriceSource().toString().equals("promotionPrice")) {
                        if (NumberUtils.isNotZero(saleQty) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                            billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
                        }
                        if (NumberUtils.isNotZero(saleQtyUnit) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                            billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                        }
                    }
                }

                if (billing.haveOrderDtl() || billing.haveGift()) {
                    callback.setBilling(billing,goodsVo);
                    if (isThisCar && goodsVo.getAvailablePeriod() != null && loadPeriodData) {
                        callback.loadingAvailablePeriodData(billing, goodsVo);
                    }
                } else {
                    callback.removeBilling(billing, goodsVo);
                }
            }
        });
    }

    /**
     * Three-unit variant: each quantity is typed as big packs, center units and small units. In
     * the arithmetic below getLuQty counts small units per big pack and getMidQty small units per
     * center unit. Otherwise it follows the two-unit flow, with six rows instead of four.
     */
    public void showThreeKeyboard(final Billing billing,
                                  final GoodsVo goodsVo,
                                  int type,
                                  boolean showInputReason,
                                  final boolean ignorePeriod,
                                  final boolean loadPeriodData,
                                  final boolean isOrder,
                                  final Order.Status orderStatus) {
        NumberKeyboardManager numberKeyboardManager = new NumberKeyboardManager(activity);
        // Six rows, reused from the billing when present and otherwise obtained from OrderUtils;
        // kept final so the callback and saveDtl fill and attach these same objects.
        final OrderDtlVo orderBigDtl = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
        final OrderDtlVo orderCenterDtl = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
        final OrderDtlVo orderSmallDtl = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() :OrderUtils.getOrderDtlSmall(goodsVo);
        final OrderDtlVo giftBigDtl = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
        final OrderDtlVo giftCenterDtl = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goodsVo);
        final OrderDtlVo giftSmallDtl = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
        canOrderAllStock = SharedPreferencesUtils.getBoolean(activity, "user", "is_can_order_all_stock", true);
        temporaryCommodity = SharedPreferencesUtils.getString(activity, "temporary_commodity", "temporary_commodity", "");
        if(temporaryCommodity != null) {
            commodityFilter = temporaryCommodity;
        }

        // The sale arrives as bigQty, bigCQty and bigSQty, the gift as orderQty, orderCQty and
        // orderSQty, followed by the stock figure and the reason.
        numberKeyboardManager.showThreeKeyboard(isThisCar, type, showInputReason,  goodsVo.getId(),null,canOrderAllStock ? null : commodityFilter, goodsVo.getLuQty(),goodsVo.getMidQty(),
                orderBigDtl, orderCenterDtl, orderSmallDtl, giftBigDtl, giftCenterDtl, giftSmallDtl, returnReason, new ThreeKeyboardGiftFragment.Callback() {
            @Override
            public boolean callback(String bigQty,String bigCQty,String bigSQty, String orderQty,String orderCQty,String orderSQty, String stockQty, String reason) {

                // Same comma stripping as the other keyboards, applied to stockQty.
                String goodsStock = "";
                if (StringUtils.isNotEmpty(stockQty)) {
                    goodsStock = stockQty.replace(",", "");
                } else {
                    goodsStock = stockQty;
                }

                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(bigCQty) || StringUtils.isNotEmpty(bigSQty)
                        || StringUtils.isNotEmpty(orderQty) || StringUtils.isNotEmpty(orderCQty) || StringUtils.isNotEmpty(orderSQty)) {

                    // Both factors fall back to one when zero, which keeps each divideAndRemainder
                    // valid.
                    BigDecimal goodsLuQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                    BigDecimal goodsMidQty = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
                   goodsLuQty = NumberUtils.isNotZero(goodsLuQty) ? goodsLuQty : BigDecimal.ONE;
                   goodsMidQty = NumberUtils.isNotZero(goodsMidQty) ? goodsMidQty : BigDecimal.ONE;

                    String totalSaleQty = "";
                    String totalSaleUnitQty = "";
                    String totalSaleUnitSmallQty = "";
                    // Folding runs only when center or small units are non-zero; a big-only entry
                    // keeps its typed text. Example with 24 per pack and 6 per center: 1, 5 and 7
                    // give 24 + 30 + 7 = 61; 61 ÷ 24 is 2 remainder 13, and 13 ÷ 6 is 2 remainder
                    // 1, so 2 packs, 2 centers and 1 small unit.
                    if ((ignorePeriod || goodsVo.getAvailablePeriod() != null) && (NumberUtils.isNotZero(bigCQty) || NumberUtils.isNotZero(bigSQty))) {
                        BigDecimal sumSaleQty = BigDecimal.ZERO;
                        if (NumberUtils.isNotZero(bigQty)) {
                            sumSaleQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty),goodsLuQty);
                        }
                        if (NumberUtils.isNotZero(bigCQty)) {
                            sumSaleQty = NumberUtils.add(sumSaleQty,NumberUtils.multiply(NumberUtils.toBigDecimal(bigCQty),goodsMidQty));
                        }
                        if (NumberUtils.isNotZero(bigSQty)) {
                            sumSaleQty = NumberUtils.add(sumSaleQty,NumberUtils.toBigDecimal(bigSQty));
                        }
                        BigDecimal[] thisCarBigUnitQtyResult = sumSaleQty.divideAndRemainder(goodsLuQty);
                        BigDecimal[] thisCarsmallUnitQtyResult = thisCarBigUnitQtyResult[1].divideAndRemainder(goodsMidQty);
                        totalSaleQty = ObjectUtils.toString(thisCarBigUnitQtyResult[0]);
                        totalSaleUnitQty = ObjectUtils.toString(thisCarsmallUnitQtyResult[0]);
                        totalSaleUnitSmallQty = ObjectUtils.toString(thisCarsmallUnitQtyResult[1]);
                    } else {
                        // The same folding is repeated under the car-sale period condition;
                        // otherwise the typed strings pass through unchanged.
                        if (isThisCar && goodsVo.getAvailablePeriod() != null && loadPeriodData && (NumberUtils.isNotZero(bigSQty) || NumberUtils.isNotZero(bigCQty))) {
                            BigDecimal sumSaleQty = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(bigQty)) {
                                sumSaleQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty),goodsLuQty);
                            }
                            if (NumberUtils.isNotZero(bigCQty)) {
                                sumSaleQty = NumberUtils.add(sumSaleQty,NumberUtils.multiply(NumberUtils.toBigDecimal(bigCQty),goodsMidQty));
                            }
                            if (NumberUtils.isNotZero(bigSQty)) {
                                sumSaleQty = NumberUtils.add(sumSaleQty,NumberUtils.toBigDecimal(bigSQty));
                            }
                            BigDecimal[] thisCarBigUnitQtyResult = sumSaleQty.divideAndRemainder(goodsLuQty);
                            BigDecimal[] thisCarsmallUnitQtyResult = thisCarBigUnitQtyResult[1].divideAndRemainder(goodsMidQty);
                            totalSaleQty = ObjectUtils.toString(thisCarBigUnitQtyResult[0]);
                            totalSaleUnitQty = ObjectUtils.toString(thisCarsmallUnitQtyResult[0]);
                            totalSaleUnitSmallQty = ObjectUtils.toString(thisCarsmallUnitQtyResult[1]);
                        } else {
                            totalSaleQty = bigQty;
                            totalSaleUnitQty = bigCQty;
                            totalSaleUnitSmallQty = bigSQty;
                        }
                    }

                    String totalGiftQty = "";
                    String totalGiftUnitQty = "";
                    String totalGiftUnitSmallQty = "";
                    // The gift uses the same three-level folding on orderQty, orderCQty and
                    // orderSQty.
                    if ((ignorePeriod || goodsVo.getAvailablePeriod() != null) && (NumberUtils.isNotZero(orderCQty) || NumberUtils.isNotZero(orderSQty))) {
                        BigDecimal sumGiftQty = BigDecimal.ZERO;
                        if (NumberUtils.isNotZero(orderQty)) {
                            sumGiftQty = NumberUtils.multiply(NumberUtils.toBigDecimal(orderQty),goodsLuQty);
                        }
                        if (NumberUtils.isNotZero(orderCQty)) {
                            sumGiftQty = NumberUtils.add(sumGiftQty,NumberUtils.multiply(NumberUtils.toBigDecimal(orderCQty),goodsMidQty));
                        }
                        if (NumberUtils.isNotZero(orderSQty)) {
                            sumGiftQty = NumberUtils.add(sumGiftQty,NumberUtils.toBigDecimal(orderSQty));
                        }
                        BigDecimal[] thisCarBigUnitQtyResult = sumGiftQty.divideAndRemainder(goodsLuQty);
                        BigDecimal[] thisCarsmallUnitQtyResult = thisCarBigUnitQtyResult[1].divideAndRemainder(goodsMidQty);
                        totalGiftQty = ObjectUtils.toString(thisCarBigUnitQtyResult[0]);
                        totalGiftUnitQty = ObjectUtils.toString(thisCarsmallUnitQtyResult[0]);
                        totalGiftUnitSmallQty = ObjectUtils.toString(thisCarsmallUnitQtyResult[1]);
                    } else {
                        if (isThisCar && goodsVo.getAvailablePeriod() != null && loadPeriodData && (NumberUtils.isNotZero(orderSQty) || NumberUtils.isNotZero(orderCQty))) {
                            BigDecimal sumGiftQty = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(orderQty)) {
                                sumGiftQty = NumberUtils.multiply(NumberUtils.toBigDecimal(orderQty),goodsLuQty);
                            }
                            if (NumberUtils.isNotZero(orderCQty)) {
                                sumGiftQty = NumberUtils.add(sumGiftQty,NumberUtils.multiply(NumberUtils.toBigDecimal(orderCQty),goodsMidQty));
                            }
                            if (NumberUtils.isNotZero(orderSQty)) {
                                sumGiftQty = NumberUtils.add(sumGiftQty,NumberUtils.toBigDecimal(orderSQty));
                            }
                            BigDecimal[] thisCarBigUnitQtyResult = sumGiftQty.divideAndRemainder(goodsLuQty);
                            BigDecimal[] thisCarsmallUnitQtyResult = thisCarBigUnitQtyResult[1].divideAndRemainder(goodsMidQty);
                            totalGiftQty = ObjectUtils.toString(thisCarBigUnitQtyResult[0]);
                            totalGiftUnitQty = ObjectUtils.toString(thisCarsmallUnitQtyResult[0]);
                            totalGiftUnitSmallQty = ObjectUtils.toString(thisCarsmallUnitQtyResult[1]);
                        } else {
                            totalGiftQty = orderQty;
                            totalGiftUnitQty = orderCQty;
                            totalGiftUnitSmallQty = orderSQty;
                        }
                    }

                    // For type 41 all six totals are converted with NumberUtils.toMinusBigDecimal
                    // and saved with the reason, without the gift fallback or the limit checks.
                    if (type == 41) {
                        BigDecimal totalQty = NumberUtils.toMinusBigDecimal(totalSaleQty);
                        BigDecimal unitQty = NumberUtils.toMinusBigDecimal(totalSaleUnitQty);
                        BigDecimal unitSmallQty = NumberUtils.toMinusBigDecimal(totalSaleUnitSmallQty);

                        BigDecimal giftQty = NumberUtils.toMinusBigDecimal(totalGiftQty);
                        BigDecimal giftUnitQty = NumberUtils.toMinusBigDecimal(totalGiftUnitQty);
                        BigDecimal giftUnitSmallQty = NumberUtils.toMinusBigDecimal(totalGiftUnitSmallQty);

                        saveDtl(totalQty, unitQty, unitSmallQty,giftQty, giftUnitQty,giftUnitSmallQty, reason);
                    } else {
                        BigDecimal totalQty = NumberUtils.toBigDecimal(totalSaleQty);
                        BigDecimal unitQty = NumberUtils.toBigDecimal(totalSaleUnitQty);
                        BigDecimal unitSmallQty = NumberUtils.toBigDecimal(totalSaleUnitSmallQty);

                        // Sale in small units is big × per-pack + center × per-center + small; the
                        // example above gives 2 × 24 + 2 × 6 + 1 = 61.
                        double saleAllQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(totalQty, goodsLuQty),NumberUtils.multiply(unitQty,goodsMidQty)), unitSmallQty).doubleValue();

                        BigDecimal finalGiftTotal = BigDecimal.ZERO;
                        BigDecimal finalGiftUnit = BigDecimal.ZERO;
                        BigDecimal finalGiftUnitSmall = BigDecimal.ZERO;
                        // A typed gift wins; with none typed, the existing gift rows' sale
                        // quantities are kept, with each missing row counting as zero.
                        if (StringUtils.isNotEmpty(totalGiftQty) || StringUtils.isNotEmpty(totalGiftUnitQty) || StringUtils.isNotEmpty(totalGiftUnitSmallQty)) {
                            finalGiftTotal = NumberUtils.toBigDecimal(totalGiftQty);
                            finalGiftUnit = NumberUtils.toBigDecimal(totalGiftUnitQty);
                            finalGiftUnitSmall = NumberUtils.toBigDecimal(totalGiftUnitSmallQty);
                        } else {
                            if(billing.haveGift()) {
                                if (billing.getGiftBig() != null) {
                                    finalGiftTotal = billing.getGiftBig().getSaleQty();
                                } else {
                                    finalGiftTotal = BigDecimal.ZERO;
                                }
                                if (billing.getGiftCenter() != null) {
                                    finalGiftUnit = billing.getGiftCenter().getSaleQty();
                                } else {
                                    finalGiftUnit = BigDecimal.ZERO;
                                }
                                if (billing.getGiftSmall() != null) {
                                    finalGiftUnitSmall = billing.getGiftSmall().getSaleQty();
                                } else {
                                    finalGiftUnitSmall = BigDecimal.ZERO;
                                }
                            }
                        }
                        // totalQuantity adds the gift to the sale in the same small units; for
                        // example 61 of sale plus a gift of one center unit (6) gives 67.
                        double totalGiftQuantity = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(finalGiftTotal, goodsLuQty),NumberUtils.multiply(finalGiftUnit,goodsMidQty)), finalGiftUnitSmall).doubleValue();

                        double totalQuantity = NumberUtils.add(saleAllQty, totalGiftQuantity);

                        double goodQuantity = NumberUtils.toDouble(goodsVo.getQty());//初始销售数量
                        BigDecimal goodsStockQty = NumberUtils.toBigDecimal(goodsStock);
                        double limitQuantity = NumberUtils.toDouble(goodsStockQty);

                        // Accumulated mode adds the getQty of all six existing rows to the goods
                        // quantity before the car check.
                        if (isAccumulated) {
                            BigDecimal lastSaleQty = BigDecimal.ZERO;
                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                lastSaleQty = billing.getOrderDtlBig().getQty();
                            }

                            if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                lastSaleQty = NumberUtils.add(lastSaleQty, billing.getOrderDtlCenter().getQty());
                            }

                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                lastSaleQty = NumberUtils.add(lastSaleQty, billing.getOrderDtlSmall().getQty());
                            }

                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                lastSaleQty = NumberUtils.add(lastSaleQty, billing.getGiftBig().getQty());
                            }

                            if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                lastSaleQty = NumberUtils.add(lastSaleQty, billing.getGiftCenter().getQty());
                            }
                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                goodQuantity += NumberUtils.toDouble(NumberUtils.add(lastSaleQty, billing.getGiftSmall().getQty()));
                            }else{
                                goodQuantity += NumberUtils.toDouble(lastSaleQty);
                            }
                        }

                        // Same check rules as the two-unit keyboard, with stockQty as the stock
                        // figure.
                        if (!isOrder || isAccumulated && isOrder && orderStatus != null && orderStatus.equals(Order.Status.finished)) {
                            if (isThisCar && !allowOverCar && totalQuantity > goodQuantity) {
                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                return false;
                            }
                            if (StringUtils.isNotEmpty(goodsStock)) {
                                if (!isThisCar && !allowOverSale && totalQuantity > limitQuantity) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                            }
                        }
                        // A null reason here means each kept row ends up with a null reason.
                        saveDtl(totalQty, unitQty,unitSmallQty, finalGiftTotal, finalGiftUnit,finalGiftUnitSmall, null);
                    }
                }

                return true;
            }

            // Six-row version of saveDtl: writes or removes the big, center and small sale rows
            // and gift rows, then applies the rate, the promotion and the report in that order.
            private void saveDtl(BigDecimal saleQty, BigDecimal saleQtyUnit,BigDecimal saleQtySmallUnit, BigDecimal giftQty, BigDecimal giftQtyUnit,BigDecimal giftQtySmallUnit, String reason) {
                if (NumberUtils.isNotZero(saleQty)) {
                    orderBigDtl.setSaleQty(saleQty);
                    orderBigDtl.setReturnReason(reason);
                    billing.setOrderDtlBig(orderBigDtl);
                } else {
                    billing.removeOrderDtlBig();
                }
                if (NumberUtils.isNotZero(saleQtyUnit)) {
                    orderCenterDtl.setSaleQty(saleQtyUnit);
                    orderCenterDtl.setReturnReason(reason);
                    billing.setOrderDtlCenter(orderCenterDtl);
                } else {
                    billing.removeOrderDtlCenter();
                }
                if (NumberUtils.isNotZero(saleQtySmallUnit)) {
                    orderSmallDtl.setSaleQty(saleQtySmallUnit);
                    orderSmallDtl.setReturnReason(reason);
                    billing.setOrderDtlSmall(orderSmallDtl);
                } else {
                    billing.removeOrderDtlSmall();
                }

                if (NumberUtils.isNotZero(giftQty)) {
                    giftBigDtl.setSaleQty(giftQty);
                    giftBigDtl.setReturnReason(reason);
                    billing.setGiftBig(giftBigDtl);
                } else {
                    billing.removeGiftBig();
                }
                if (NumberUtils.isNotZero(giftQtyUnit)) {
                    giftCenterDtl.setSaleQty(giftQtyUnit);
                    giftCenterDtl.setReturnReason(reason);
                    billing.setGiftCenter(giftCenterDtl);
                } else {
                    billing.removeGiftCenter();
                }
                if (NumberUtils.isNotZero(giftQtySmallUnit)) {
                    giftSmallDtl.setSaleQty(giftQtySmallUnit);
                    giftSmallDtl.setReturnReason(reason);
                    billing.setGiftSmall(giftSmallDtl);
                } else {
                    billing.removeGiftSmall();
                }

                // Rate precedence runs through flagged big, center and small rows, then the recent
                // rate, then the discountRate field.
                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderBigDtl.getIsUpateDiscountRate())) {
                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                } else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(orderCenterDtl.getIsUpateDiscountRate())){
                    billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderSmallDtl.getIsUpateDiscountRate())){
                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                } else if (goodsVo.getRecentDiscountRate() != null && NumberUtils.isNotZero(goodsVo.getRecentDiscountRate()) && billing.getCommonType() == 1) {
                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                } else {
                    billing.setDiscountRate(discountRate);
                }

                // Only rows with a non-zero part, all attached by this call, receive the time
                // promotion.
                if (billing != null && goodsVo != null && goodsVo.getPriceSource() != null) {
                    if (goodsVo.getPriceSource().toString().equals("promotionPrice")) {
                        if (NumberUtils.isNotZero(saleQty) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                            billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
                        }
                        if (NumberUtils.isNotZero(saleQtyUnit) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                            billing.getOrderDtlCenter().setTimePromotion(goodsVo.getTimePromotion());
                        }
                        if (NumberUtils.isNotZero(saleQtySmallUnit) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                            billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                        }
                    }
                }

                // Reports setBilling, plus optional period loading, when any row remains, and
                // removeBilling otherwise.
                if (billing.haveOrderDtl() || billing.haveGift()) {
                    callback.setBilling(billing,goodsVo);
                    if (isThisCar && goodsVo.getAvailablePeriod() != null && loadPeriodData) {
                        callback.loadingAvailablePeriodData(billing, goodsVo);
                    }
                } else {
                    callback.removeBilling(billing, goodsVo);
                }
            }
        });
    }
    /**
     * Receiver for save results. setBilling is called whenever the billing still holds a sale or
     * gift row, removeBilling when it holds none or when the single keyboard confirms only zeros,
     * and loadingAvailablePeriodData right after setBilling for car sales of goods with an
     * available period when loadPeriodData was requested.
     */
    public interface NumberKeyboardCallback {
        void setBilling(Billing billing,GoodsVo goodsVo);

        void removeBilling(Billing billing,GoodsVo goodsVo);

        void loadingAvailablePeriodData(Billing billing,GoodsVo goodsVo);
    }
}
