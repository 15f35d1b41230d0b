package ue.ykx.logistics_application.view;

import android.view.View;
import android.widget.AdapterView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.AvailablePeriodKeyboardFragment;

/**
 * Screen for entering ship quantities per production date for one goods item, split into big,
 * middle and small sale units plus the same three for gifts.
 */
@NBSInstrumented
public class LogisticalAvailablePeriodDeliveryActivity extends BaseActivity implements View.OnClickListener {

    //保质期列表项单击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Enter and Exit are called on the same single path. The keyboard callback runs later,
            // outside this pair.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The tapped period's production date is the key used to find the per-date details and
            // to store the entered quantities.
            final GoodsStockAvailablePeriod period = (GoodsStockAvailablePeriod) periodAdapter.getItem(position);
            String productionDate = period.getProductionDate();

            OrderDtlVo bigDtl = OrderUtils.getOrderDtlBig(goodsVo);
            OrderDtlVo middleDtl = OrderUtils.getOrderDtlCenter(goodsVo);
            OrderDtlVo smallDtl = OrderUtils.getOrderDtlSmall(goodsVo);
            OrderDtlVo giftBigDtl = OrderUtils.getGiftBig(goodsVo);
            OrderDtlVo giftMiddleDtl = OrderUtils.getGiftCenter(goodsVo);
            OrderDtlVo giftSmallDtl = OrderUtils.getGiftSmall(goodsVo);

            // Each unit and gift detail starts as the goods-level detail from OrderUtils. It is
            // replaced by the first entry in its list whose production date matches the tapped
            // period. The list that feeds each variable is the one shown here, whatever its field
            // name says.
            if (CollectionUtils.isNotEmpty(bigDtlList)) {
                for (OrderDtlVo orderDtl : bigDtlList) {
                    if (orderDtl.getProductionDate().equals(productionDate)) {
                        bigDtl = orderDtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(addedDtlList)) {
                for (OrderDtlVo orderDtl : addedDtlList) {
                    if (orderDtl.getProductionDate().equals(productionDate)) {
                        middleDtl = orderDtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(allDtlList)) {
                for (OrderDtlVo orderDtl : allDtlList) {
                    if (orderDtl.getProductionDate().equals(productionDate)) {
                        smallDtl = orderDtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(confirmedDtlList)) {
                for (OrderDtlVo orderDtl : confirmedDtlList) {
                    if (orderDtl.getProductionDate().equals(productionDate)) {
                        giftBigDtl = orderDtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(giftCenter)) {
                for (OrderDtlVo orderDtl : giftCenter) {
                    if (orderDtl.getProductionDate().equals(productionDate)) {
                        giftMiddleDtl = orderDtl;
                        break;
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(deletedDtlList)) {
                for (OrderDtlVo orderDtl : deletedDtlList) {
                    if (orderDtl.getProductionDate().equals(period.getProductionDate())) {
                        giftSmallDtl = orderDtl;
                        break;
                    }
                }
            }


            // Any of these may be null. Only the small and big values are checked explicitly
            // below.
            final BigDecimal saleQtyBig = bigDtl.getSaleQty();
            final BigDecimal saleQtyMiddle = middleDtl.getSaleQty();
            final BigDecimal saleQtySmall = smallDtl.getSaleQty();
            final BigDecimal saleQtyGiftBig = giftBigDtl.getSaleQty();
            final BigDecimal saleQtyGiftMiddle = giftMiddleDtl.getSaleQty();
            final BigDecimal saleQtyGiftSmall = giftSmallDtl.getSaleQty();

            BigDecimal saleQty = BigDecimal.ZERO;
            // Without a sale mode the small-unit quantity alone is the sold total, and a missing
            // value stays zero.
            if (smallDtl.getSaleQty() != null) {
                saleQty = saleQtySmall;
            }

            BigDecimal saleQtyGift = BigDecimal.ZERO;
            if (giftSmallDtl.getSaleQty() != null) {
                saleQtyGift = saleQtyGiftSmall;
            }

            // Without goodsVo or a sale mode, the totals stay at the small-unit values.
            if (goodsVo == null || goodsVo.getSaleMode() == null) {
            } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//多数 多零
                // Sold quantity in smallest units is small + big × luQty + middle × midQty. With
                // luQty 24, midQty 6 and sold 2/1/3, that gives 3 + 48 + 6 = 57.
                saleQty = NumberUtils.add(saleQty, NumberUtils.add(NumberUtils.multiply(saleQtyBig, goodsVo.getLuQty()), NumberUtils.multiply(saleQtyMiddle, goodsVo.getMidQty())));
                saleQtyGift = NumberUtils.add(saleQtyGift, NumberUtils.add(NumberUtils.multiply(saleQtyGiftBig, goodsVo.getLuQty()), NumberUtils.multiply(saleQtyGiftMiddle, goodsVo.getMidQty())));
            } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//整数 多零
                // bulkSales has no middle unit, so only big × luQty is added to the small
                // quantity.
                saleQty = NumberUtils.add(saleQty, NumberUtils.multiply(saleQtyBig, goodsVo.getLuQty()));
                saleQtyGift = NumberUtils.add(saleQtyGift, NumberUtils.multiply(saleQtyGiftBig, goodsVo.getLuQty()));
            } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {//整数
                // entireSales counts in big units only, so the small value set above is replaced.
                // A missing big quantity counts as zero.
                if (bigDtl.getSaleQty() != null) {
                    saleQty = saleQtyBig;
                } else {
                    saleQty = BigDecimal.ZERO;
                }

                if (giftBigDtl.getSaleQty() != null) {
                    saleQtyGift = saleQtyGiftBig;
                } else {
                    saleQtyGift = BigDecimal.ZERO;
                }
            }

            // The totals are reassigned above, so they are copied into finals for the anonymous
            // callback to capture. They are fixed at tap time, and later edits do not change the
            // limit until the next tap.
            final BigDecimal finalSaleQty = saleQty;
            final BigDecimal finalSaleQtyGift = saleQtyGift;
            // The keyboard is filled from the six per-date details. The callback validates the
            // typed text and stores it for the same production date.
            keyboardManager.showAvailableShipKeyboard(true, goodsVo.getSaleMode(), bigDtl, middleDtl, smallDtl, giftBigDtl, giftMiddleDtl, giftSmallDtl,
                    new AvailablePeriodKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String bigInputText, String middleInputText, String smallInputText, String giftBigInputText, String giftMiddleInputText, String giftSmallInputText, String remarkInputText) {
                            //判断输入内容是否为空
                            if (StringUtils.isNotEmpty(bigInputText) || StringUtils.isNotEmpty(middleInputText)
                                    || StringUtils.isNotEmpty(smallInputText) || StringUtils.isNotEmpty(giftBigInputText)
                                    || StringUtils.isNotEmpty(giftMiddleInputText) || StringUtils.isNotEmpty(giftSmallInputText)) {

                                // A sale price of zero blocks a nonzero quantity, but only for the
                                // units the sale mode uses. The check is skipped when billType is
                                // 41 or billingReturn is set. Prices come from the fields
                                // bigOrderDtl, centerOrderDtl and smallOrderDtl, not from the
                                // per-date details.
                                if (billType != 41 && !billingReturn) {
                                    if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//多数 多零
                                        if (NumberUtils.isNotZero(bigInputText))
                                            if (!NumberUtils.isNotZero(bigOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                                                // Returning false here skips every update below, so
                                                // the stored quantities stay as they were.
                                                return false;
                                            }
                                        if (NumberUtils.isNotZero(middleInputText))
                                            if (!NumberUtils.isNotZero(centerOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_center_price_zero1));
                                                return false;
                                            }
                                        if (NumberUtils.isNotZero(smallInputText))
                                            if (!NumberUtils.isNotZero(smallOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero1));
                                                return false;
                                            }
                                    } else if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//整数 多零
                                        if (NumberUtils.isNotZero(bigInputText))
                                            if (!NumberUtils.isNotZero(bigOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_lu_price_zero1));
                                                return false;
                                            }
                                        if (NumberUtils.isNotZero(smallInputText))
                                            if (!NumberUtils.isNotZero(smallOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_price_zero1));
                                                return false;
                                            }
                                    } else if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {//整数
                                        if (NumberUtils.isNotZero(bigInputText))
                                            if (!NumberUtils.isNotZero(bigOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_goods_price_zero1));
                                                return false;
                                            }
                                    } else {
                                        if (NumberUtils.isNotZero(smallInputText))
                                            if (!NumberUtils.isNotZero(smallOrderDtl.getSalePrice())) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(goodsVo.getName()) + "”" + getString(R.string.dialog_goods_price_zero1));
                                                return false;
                                            }
                                    }
                                }

                                // These conversion factors come from the goods' small-unit detail.
                                // They are used both for auto-conversion and for the ship totals
                                // below, while the sold total above uses goodsVo's own luQty and
                                // midQty.
                                BigDecimal smallULuQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                BigDecimal smallUMidQty = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();

                                String bigInputTextZero = bigInputText;
                                String centerInputTextZero = middleInputText;
                                String smallInputTextZero = smallInputText;
                                // Auto-conversion runs only when a middle or small quantity was
                                // typed; a big-only entry is already normalised. All three inputs
                                // are first folded into smallest units using the small-unit
                                // detail's luQty and midQty.
                                if (autoConvertUnits && (NumberUtils.isNotZero(middleInputText) || NumberUtils.isNotZero(smallInputText))) {
                                    BigDecimal saleQtyZero = BigDecimal.ZERO;
                                    if (NumberUtils.isNotZero(bigInputText)) {
                                        saleQtyZero = NumberUtils.multiply(NumberUtils.toBigDecimal(bigInputText), smallULuQty);
                                    }

                                    if (NumberUtils.isNotZero(middleInputText)) {
                                        saleQtyZero = NumberUtils.add(saleQtyZero, NumberUtils.multiply(NumberUtils.toBigDecimal(middleInputText), smallUMidQty));
                                    }

                                    if (NumberUtils.isNotZero(smallInputText)) {
                                        saleQtyZero = NumberUtils.add(saleQtyZero, NumberUtils.toBigDecimal(smallInputText));
                                    }

                                    // Only the three-unit and bulk modes are normalised, and only
                                    // when luQty is nonzero, which avoids dividing by zero.
                                    // Otherwise the typed text is used unchanged.
                                    if (goodsVo == null || goodsVo.getSaleMode() == null) {
                                    } else if ((goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) && NumberUtils.isNotZero(smallULuQty)) {
                                        // Split the combined count back into units, largest first.
                                        // With luQty 24 and midQty 6, inputs 1/5/7 give 24 + 30 +
                                        // 7 = 61, then 61 ÷ 24 = 2 rest 13 and 13 ÷ 6 = 2 rest 1,
                                        // so the fields become 2/2/1. When midQty is zero the
                                        // middle text is left as typed and the whole remainder
                                        // goes to small.
                                        BigDecimal[] result = saleQtyZero.divideAndRemainder(smallULuQty);
                                        bigInputTextZero = ObjectUtils.toString(result[0]);
                                        if (NumberUtils.isNotZero(smallUMidQty)) {
                                            BigDecimal[] temp = result[1].divideAndRemainder(smallUMidQty);
                                            centerInputTextZero = ObjectUtils.toString(temp[0]);
                                            smallInputTextZero = ObjectUtils.toString(temp[1]);
                                        } else {
                                            smallInputTextZero = ObjectUtils.toString(result[1]);
                                        }
                                    }
                                }

                                // Gift inputs are normalised the same way as the sale inputs, with
                                // the same factors and the same zero-midQty rule.
                                String bigGiftInputTextZero = giftBigInputText;
                                String centerGiftInputTextZero = giftMiddleInputText;
                                String smallGiftInputTextZero = giftSmallInputText;
                                if (autoConvertUnits && (NumberUtils.isNotZero(giftMiddleInputText) || NumberUtils.isNotZero(giftSmallInputText))) {
                                    BigDecimal saleQtyGiftZero = BigDecimal.ZERO;
                                    if (NumberUtils.isNotZero(giftBigInputText)) {
                                        saleQtyGiftZero = NumberUtils.multiply(NumberUtils.toBigDecimal(giftBigInputText), smallULuQty);
                                    }

                                    if (NumberUtils.isNotZero(giftMiddleInputText)) {
                                        saleQtyGiftZero = NumberUtils.add(saleQtyGiftZero, NumberUtils.multiply(NumberUtils.toBigDecimal(giftMiddleInputText), smallUMidQty));
                                    }

                                    if (NumberUtils.isNotZero(giftSmallInputText)) {
                                        saleQtyGiftZero = NumberUtils.add(saleQtyGiftZero, NumberUtils.toBigDecimal(giftSmallInputText));
                                    }

                                    if (goodsVo == null || goodsVo.getSaleMode() == null) {
                                    } else if ((goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) && NumberUtils.isNotZero(smallULuQty)) {
                                        BigDecimal[] result = saleQtyGiftZero.divideAndRemainder(smallULuQty);
                                        bigGiftInputTextZero = ObjectUtils.toString(result[0]);
                                        if (NumberUtils.isNotZero(smallUMidQty)) {
                                            BigDecimal[] temp = result[1].divideAndRemainder(smallUMidQty);
                                            centerGiftInputTextZero = ObjectUtils.toString(temp[0]);
                                            smallGiftInputTextZero = ObjectUtils.toString(temp[1]);
                                        } else {
                                            smallGiftInputTextZero = ObjectUtils.toString(result[1]);
                                        }
                                    }
                                }

                                if (orderType != null && orderType.equals(Order.Type.returnOrder)) {

                                    // For return orders every quantity is stored negated, is not
                                    // checked against the sold quantity, and always goes through
                                    // the six-value update, whatever the sale mode.
                                    BigDecimal bigShipQty = NumberUtils.toMinusBigDecimal(bigInputTextZero);
                                    BigDecimal centerShipQty = NumberUtils.toMinusBigDecimal(centerInputTextZero);
                                    BigDecimal smallShipQty = NumberUtils.toMinusBigDecimal(smallInputTextZero);
                                    BigDecimal bigGiftShipQty = NumberUtils.toMinusBigDecimal(bigGiftInputTextZero);
                                    BigDecimal centerGiftShipQty = NumberUtils.toMinusBigDecimal(centerGiftInputTextZero);
                                    BigDecimal smallGiftShipQty = NumberUtils.toMinusBigDecimal(smallGiftInputTextZero);


                                    updateAllShipQtyForDate(productionDate, bigShipQty, centerShipQty, smallShipQty,
                                            bigGiftShipQty, centerGiftShipQty, smallGiftShipQty);
                                    refreshQuantityViews();
                                } else {
                                    BigDecimal bigShipQty = NumberUtils.toBigDecimal(bigInputTextZero);
                                    BigDecimal centerShipQty = NumberUtils.toBigDecimal(centerInputTextZero);
                                    BigDecimal smallShipQty = NumberUtils.toBigDecimal(smallInputTextZero);
                                    BigDecimal bigGiftShipQty = NumberUtils.toBigDecimal(bigGiftInputTextZero);
                                    BigDecimal centerGiftShipQty = NumberUtils.toBigDecimal(centerGiftInputTextZero);
                                    BigDecimal smallGiftShipQty = NumberUtils.toBigDecimal(smallGiftInputTextZero);


                                    BigDecimal qtyTotal;
                                    BigDecimal qtyGiftTotal;

                                    if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//多数 多零
                                        // These totals use the same formula as the sold total, so
                                        // both sides of the comparison are in the same unit.
                                        qtyTotal = NumberUtils.add(smallShipQty, NumberUtils.add(NumberUtils.multiply(bigShipQty, smallULuQty), NumberUtils.multiply(centerShipQty, smallUMidQty)));
                                        qtyGiftTotal = NumberUtils.add(smallGiftShipQty, NumberUtils.add(NumberUtils.multiply(bigGiftShipQty, smallULuQty), NumberUtils.multiply(centerGiftShipQty, smallUMidQty)));

                                    } else if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//整数 多零
                                        qtyTotal = NumberUtils.add(smallShipQty, NumberUtils.multiply(bigShipQty, smallULuQty));
                                        qtyGiftTotal = NumberUtils.add(smallGiftShipQty, NumberUtils.multiply(bigGiftShipQty, smallULuQty));

                                    } else if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {//整数
                                        qtyTotal = bigShipQty;
                                        qtyGiftTotal = bigGiftShipQty;
                                    } else {
                                        qtyTotal = smallShipQty;
                                        qtyGiftTotal = smallGiftShipQty;
                                    }
                                    // The ship total, in smallest units (big units only for
                                    // entireSales), must not exceed the sold total worked out
                                    // before the keyboard opened. The check uses double and
                                    // rejects the input without updating anything.
                                    if (NumberUtils.toDouble(qtyTotal) > NumberUtils.toDouble(finalSaleQty)) {
                                        ToastUtils.showShort(R.string.toast_ship_num_beyond_sale_num);
                                        return false;
                                    }
                                    if (NumberUtils.toDouble(qtyGiftTotal) > NumberUtils.toDouble(finalSaleQtyGift)) {
                                        ToastUtils.showShort(R.string.toast_gift_ship_num_beyond_gift_sale_num);
                                        return false;
                                    }
                                    // bulkSales stores only the big and small quantities; every
                                    // other mode stores all six.
                                    if (goodsVo != null && goodsVo.getSaleMode() != null
                                            && goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                        updateShipQtyForDate(productionDate, bigShipQty, smallShipQty, bigGiftShipQty, smallGiftShipQty);
                                    } else {
                                        updateAllShipQtyForDate(productionDate, bigShipQty, centerShipQty, smallShipQty,
                                                bigGiftShipQty, centerGiftShipQty, smallGiftShipQty);
                                    }

                                    refreshQuantityViews();
                                }
                                // The list is refreshed after any non-empty input, return or not,
                                // so the tapped period shows its new quantities.
                                periodAdapter.notifyDataSetChanged();
                            }
                            // True is returned after a stored update and also when nothing was
                            // entered.
                            return true;
                        }
                    });
            NBSActionInstrumentation.onItemClickExit();
        }
    };


    private CommonAdapter<GoodsStockAvailablePeriod> periodAdapter;
    //数量键盘
    private NumberKeyboardManager keyboardManager;
    /**
     * When this is a return order, entered ship quantities are stored as negatives.
     */
    private Order.Type orderType;

    private GoodsVo goodsVo;

    /**
     * The price checks read these goods-level details, separately from the per-date lists below.
     */
    private OrderDtlVo bigOrderDtl;
    private OrderDtlVo centerOrderDtl;
    private OrderDtlVo smallOrderDtl;
    //小单位明细
    private List<OrderDtlVo> allDtlList;
    //中单位明细
    private List<OrderDtlVo> addedDtlList;
    //大单位明细
    private List<OrderDtlVo> bigDtlList;
    //赠品小单位明细
    private List<OrderDtlVo> deletedDtlList;
    //赠品中单位明细
    private List<OrderDtlVo> giftCenter;
    //赠品大单位明细
    private List<OrderDtlVo> confirmedDtlList;
    private int billType;

    /**
     * When true, the zero-price checks are skipped.
     */
    private boolean billingReturn = false;

    /**
     * When true, mixed-unit input is normalised into big, middle and small before it is stored.
     */
    private boolean autoConvertUnits = true;


}
