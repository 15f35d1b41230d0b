package ue.ykx.order;
import android.view.View;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.DoubleKeyboardPresentFragment;

@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private OrderVo order;
    private int orderType;

    private List<Billing> billings;

    public CommonAdapter<GoodsVo> mBillingAdapter;

    private ShoppingCartAdapter shoppingCartAdapter;

    /**
     * When set, small quantities entered on either keyboard are folded into big units.
     */
    private boolean hasStockLimit = false;
    
    /**
     * When set, the keyboards receive no warehouse instead of the order's delivery warehouse.
     */
    private boolean canOrderAllStock = false;
    private NumberKeyboardManager numberKeyboardManager;
   
    /**
     * When false, a non-truck order is rejected if its quantity exceeds the keyboard's price
     * value.
     */
    private boolean allowBeyondSaleQty;
    /**
     * When false, a truck sale is rejected if its quantity exceeds the truck stock.
     */
    private boolean allowBeyondCarQty;
    /**
     * Gift type applied to small sale lines and gift lines saved from the keyboard.
     */
    private String defaultGiftType2 = "标准";
    /**
     * Discount rate used when neither an edited line rate nor a recent rate exists.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);

    /**
     * 商品数量键盘
     */
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // Return orders mark the billing with common type 41. The check just below relies on that
        // mark.
        if (order != null && order.getType()!=null && Order.Type.returnOrder.equals(order.getType())) {
            billing.setCommonType(41);
        }
        // A billing that already has available lines or gifts opens the full order editor instead
        // of the quick keyboard.
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
            // Existing detail lines are reused so that editing keeps their current values. New
            // lines are built from the goods only when none exist yet.
            final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
            final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
            final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
            final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
            // A return of dated goods skips the keyboard and goes to addGoods.
            if (billing.getCommonType() == 41 && goodsVo.getAvailablePeriod() != null) {
                addGoods(goodsVo);
            }  else if (!NumberUtils.isNotZero(orderDtlBig.getSalePrice()) || !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
                addGoods(goodsVo);
            } else {
                // Goods marked for default gifts get the four-field keyboard with gift quantities.
                // All other goods get the two-field keyboard.
                if (BooleanUtils.isTrue(goodsVo.getIsDefaultGift())) {
                    // When canOrderAllStock is set, no warehouse is passed instead of the order's
                    // delivery warehouse.
                    numberKeyboardManager.showDoubleKeyboardPresent(isTruckSale(), goodsVo.getId(), order.getId(),
                            canOrderAllStock ? null : order.getDeliveryWarehouse(),goodsVo.getLuQty(),
                            orderDtlBig, orderDtlSmall, giftBig, giftSmall, new DoubleKeyboardPresentFragment.Callback() {
                        @Override
                        public boolean callback(String bigQtyInput, String smallQtyInput, String giftBigQtyInput,
                                                String giftSmallQtyInput, String priceInput) {
                            if (StringUtils.isNotEmpty(priceInput)) {
                                // Commas are stripped so that grouped numbers such as 1,200 parse
                                // as 1200.
                                priceInput = priceInput.replace(",", "");
                            }
                            if (StringUtils.isNotEmpty(bigQtyInput)
                                    || StringUtils.isNotEmpty(smallQtyInput)
                                    || StringUtils.isNotEmpty(giftBigQtyInput)
                                    || StringUtils.isNotEmpty(giftSmallQtyInput)) {
                                // luQty is the number of small units in one big unit. Zero or
                                // missing falls back to 1, so the division below cannot fail and
                                // the totals stay in small units.
                                BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                if(!NumberUtils.isNotZero(luQty)){
                                    luQty = BigDecimal.ONE;
                                }
                              
                                // Normalization here runs for stock-limited goods and for any
                                // dated goods. The two-field keyboard only does this for
                                // stock-limited goods, or dated goods on a truck sales order.
                                if(hasStockLimit|| goodsVo.getAvailablePeriod() !=null) {
                                    if (NumberUtils.isNotZero(smallQtyInput)) {
                                        // Folds loose small units into whole big units. With luQty
                                        // 12, big 1 and small 30 give big 3 and small 6. This way
                                        // a stock-limited or dated item never keeps a small count
                                        // of luQty or more.
                                        BigDecimal[] decimals = NumberUtils.toBigDecimal(smallQtyInput).divideAndRemainder(luQty);
                                        bigQtyInput = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQtyInput), decimals[0]));
                                        smallQtyInput = ObjectUtils.toString(decimals[1]);
                                    }
                                }else if(isTruckSale() && goodsVo.getAvailablePeriod() != null &&
                                        order != null && order.getType()!=null
                                        && Order.Type.salesOrder.equals(order.getType())) {
                                    if (NumberUtils.isNotZero(smallQtyInput)) {
                                        BigDecimal[] decimals = NumberUtils.toBigDecimal(smallQtyInput).divideAndRemainder(luQty);
                                        bigQtyInput = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQtyInput), decimals[0]));
                                        smallQtyInput = ObjectUtils.toString(decimals[1]);
                                    }
                                }
                                // Return orders (orderType 41) store every quantity negated and
                                // skip all stock checks.
                                if (orderType == 41) {
                                    saveKeyboardValues(NumberUtils.toMinusBigDecimal(bigQtyInput),
                                            NumberUtils.toMinusBigDecimal(smallQtyInput),
                                            NumberUtils.toMinusBigDecimal(giftBigQtyInput),
                                            NumberUtils.toMinusBigDecimal(giftSmallQtyInput));
                                } else {
                                    BigDecimal qtyBig = NumberUtils.toBigDecimal(bigQtyInput);
                                    BigDecimal qtySmall = NumberUtils.toBigDecimal(smallQtyInput);
                                    BigDecimal salePrice = NumberUtils.toBigDecimal(priceInput);
                                    // Total sale quantity in small units. With big 2, luQty 12 and
                                    // small 6, this is 2*12+6 = 30.
                                    double salesQty = NumberUtils.add(NumberUtils.multiply(qtyBig, luQty), qtySmall)
                                            .doubleValue();

                                    BigDecimal giftBigSaleQty = BigDecimal.ZERO;
                                    BigDecimal giftSmallSaleQty = BigDecimal.ZERO;
                                    // Gift quantities typed on the keyboard always win, even if
                                    // they are zero. That lets the user clear a gift by typing a
                                    // zero value.
                                    if (StringUtils.isNotEmpty(giftBigQtyInput) || StringUtils.isNotEmpty(giftSmallQtyInput)) {
                                        giftBigSaleQty = NumberUtils.toBigDecimal(giftBigQtyInput);
                                        giftSmallSaleQty = NumberUtils.toBigDecimal(giftSmallQtyInput);
                                    } else if (billing.haveGift()) {
                                        // 有赠品，直接输入销售数量没赠品，赠品就保留原来的
                                        if (billing.getGiftBig() != null) {
                                            giftBigSaleQty = billing.getGiftBig().getSaleQty();
                                        } else {
                                            giftBigSaleQty = BigDecimal.ZERO;
                                        }
                                        if (billing.getGiftSmall() != null) {
                                            giftSmallSaleQty = billing.getGiftSmall().getSaleQty();
                                        } else {
                                            giftSmallSaleQty = BigDecimal.ZERO;
                                        }
                                    }
                                    // Gifts are counted in small units the same way. They are
                                    // added to the sale quantity, so the stock checks below limit
                                    // sale and gift together.
                                    double giftSaleQty = NumberUtils.add(NumberUtils.multiply(giftBigSaleQty, luQty), giftSmallSaleQty).doubleValue();
                                    double qty = NumberUtils.add(salesQty, giftSaleQty);
                                    double car = NumberUtils.toDouble(goodsVo.getQty()); // 库存数量
                                    // The sale-quantity limit is whatever number the keyboard
                                    // returns in priceInput. That check only runs when priceInput
                                    // is non-empty.
                                    double availd = NumberUtils.toDouble(salePrice);
                                    // For orderType 2, the quantities already held on this
                                    // billing's lines are added to the stock figure. Re-entering a
                                    // line then does not count its own earlier quantity against
                                    // the stock.
                                    if (orderType == 2) {
                                        BigDecimal bigQty = BigDecimal.ZERO;
                                        if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                            bigQty = billing.getOrderDtlBig().getQty();
                                        }
                                        if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                            bigQty = NumberUtils.add(bigQty, billing.getOrderDtlSmall().getQty());
                                        }
                                        if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                            bigQty = NumberUtils.add(bigQty, billing.getGiftBig().getQty());
                                        }
                                        if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                            bigQty = NumberUtils.add(bigQty, billing.getGiftSmall().getQty());
                                        }
                                        car += NumberUtils.toDouble(bigQty);
                                    }
                                    // 非欠货单 || 欠货单且已完成
                                    if (!order.getType().equals(Order.Type.oweGoodsOrder) ||
                                            (orderType == 2 && Order.Type.oweGoodsOrder.equals(order.getType()) &&
                                                    order.getStatus() != null && Order.Status.finished.equals(order.getStatus()))) {
                                        // 下单数量超出车数量限制
                                        if (isTruckSale() && !allowBeyondCarQty && qty > car) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            // Returning false rejects the input. Nothing is saved
                                            // and the billing keeps its previous lines.
                                            return false;
                                        }
                                        // 下单数量超出可售数量限制
                                        if (StringUtils.isNotEmpty(priceInput) && !isTruckSale() && !allowBeyondSaleQty && qty > availd) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                    }
                                    saveKeyboardValues(qtyBig, qtySmall, giftBigSaleQty, giftSmallSaleQty);
                                }
                            }
                            // Also reached when every field is empty. The input is accepted but
                            // nothing is saved or removed.
                            return true;
                        }

                        // A zero or empty quantity removes that line from the billing instead of
                        // storing a zero line. Every line that is kept reuses the detail object
                        // chosen before the keyboard opened.
                        private void saveKeyboardValues(final BigDecimal bigQty, final BigDecimal smallQty,
                                                        final BigDecimal giftBigQty, final BigDecimal giftSmallQty) {
                            if (NumberUtils.isNotZero(bigQty)) {
                                orderDtlBig.setSaleQty(bigQty);
                                billing.setOrderDtlBig(orderDtlBig);
                            } else {
                                billing.removeOrderDtlBig();
                            }

                            if (NumberUtils.isNotZero(smallQty)) {
                                orderDtlSmall.setSaleQty(smallQty);
                                // The small sale line and both gift lines get the default gift
                                // type. The big sale line keeps whatever gift type it already had.
                                orderDtlSmall.setGiftType(defaultGiftType2);
                                billing.setOrderDtlSmall(orderDtlSmall);
                            } else {
                                billing.removeOrderDtlSmall();
                            }

                            if (NumberUtils.isNotZero(giftBigQty)) {
                                giftBig.setSaleQty(giftBigQty);
                                giftBig.setGiftType(defaultGiftType2);
                                billing.setGiftBig(giftBig);
                            } else {
                                billing.removeGiftBig();
                            }
                            if (NumberUtils.isNotZero(giftSmallQty)) {
                                giftSmall.setSaleQty(giftSmallQty);
                                giftSmall.setGiftType(defaultGiftType2);
                                billing.setGiftSmall(giftSmall);
                            } else {
                                billing.removeGiftSmall();
                            }

                            // 设置折扣
                            if (billing.getOrderDtlBig() != null&&BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                            } else if (billing.getOrderDtlSmall() != null&&BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                            } else if (goodsVo.getRecentDiscountRate() != null) {
                                billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                            } else {
                                billing.setDiscountRate(defaultDiscountRate);
                            }
                            // A billing left with no sale or gift line is dropped from the list.
                            // This keeps the list free of empty billings.
                            if (billing.haveOrderDtl() || billing.haveGift()) {
                                addBilling(billing);
                                // Truck sales of dated goods on a sales order reload the
                                // available-period data after the billing is added.
                                if (isTruckSale() && goodsVo.getAvailablePeriod() != null && order != null &&
                                        order.getType() != null && Order.Type.salesOrder.equals(order.getType())) {
                                    loadingAvailablePeriodData(billing, goodsVo);
                                }
                            } else {
                                removeBilling(billing);
                            }
                        }
                    });
                } else {
                    numberKeyboardManager.showDoubleKeyboard(isTruckSale(), goodsVo.getId(), order.getId(),
                            canOrderAllStock ? null : order.getDeliveryWarehouse(),goodsVo.getLuQty(),
                            orderDtlBig, orderDtlSmall, new DoubleKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String bigQtyInput, String smallQtyInput, String priceInput) {
                            if (StringUtils.isNotEmpty(priceInput)) {
                                priceInput = priceInput.replace(",", "");
                            }
                            if (StringUtils.isNotEmpty(bigQtyInput) || StringUtils.isNotEmpty(smallQtyInput)) {
                                BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                if(!NumberUtils.isNotZero(luQty)){
                                    luQty = BigDecimal.ONE;
                                }
                                // Only stock-limited goods normalize here, whatever their
                                // available period. Other dated goods normalize only on truck
                                // sales orders.
                                if(hasStockLimit && NumberUtils.isNotZero(smallQtyInput)) {
                                    BigDecimal [] decimals = NumberUtils.toBigDecimal(smallQtyInput).divideAndRemainder(luQty);
                                    bigQtyInput = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQtyInput), decimals[0]));
                                    smallQtyInput =  ObjectUtils.toString(decimals[1]);
                                }else if(isTruckSale() && goodsVo.getAvailablePeriod() != null &&
                                        order != null && order.getType()!=null
                                        && Order.Type.salesOrder.equals(order.getType())) {
                                    if (NumberUtils.isNotZero(smallQtyInput)) {
                                        BigDecimal[] decimals = NumberUtils.toBigDecimal(smallQtyInput).divideAndRemainder(luQty);
                                        bigQtyInput = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQtyInput), decimals[0]));
                                        smallQtyInput = ObjectUtils.toString(decimals[1]);
                                    }
                                }
                                // Here a return is detected from the order's return flag, not from
                                // orderType.
                                if (BooleanUtils.isTrue(order.getIsReturn())) { // 退货
                                    saveKeyboardValues(NumberUtils.toMinusBigDecimal(bigQtyInput),
                                            NumberUtils.toMinusBigDecimal(smallQtyInput));
                                } else {
                                    BigDecimal qtyBig = NumberUtils.toBigDecimal(bigQtyInput);
                                    BigDecimal qtySmall = NumberUtils.toBigDecimal(smallQtyInput);
                                    BigDecimal salePrice = NumberUtils.toBigDecimal(priceInput);
                                    double salesQty = NumberUtils.add(NumberUtils.multiply(qtyBig, luQty), qtySmall).doubleValue();
                                    // Gift quantities are not entered on this keyboard. The sale
                                    // quantities of the gift lines built before it opened are
                                    // counted into the stock check instead.
                                    double giftQty = NumberUtils.add(NumberUtils.multiply(giftBig == null ? BigDecimal.ZERO :
                                            giftBig.getSaleQty(), luQty), giftSmall == null ? BigDecimal.ZERO
                                            : giftSmall.getSaleQty()).doubleValue();
                                    double qty = NumberUtils.add(salesQty, giftQty);
                                    double car = NumberUtils.toDouble(goodsVo.getQty()); // 库存数量
                                    double availd = NumberUtils.toDouble(salePrice);
                                    if (orderType == 2) {
                                        BigDecimal bigQty = BigDecimal.ZERO;
                                        if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                            bigQty = billing.getOrderDtlBig().getQty();
                                        }
                                        if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                            bigQty = NumberUtils.add(bigQty, billing.getOrderDtlSmall().getQty());
                                        }
                                        if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                            bigQty = NumberUtils.add(bigQty, billing.getGiftBig().getQty());
                                        }
                                        if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                            bigQty = NumberUtils.add(bigQty, billing.getGiftSmall().getQty());
                                        }
                                        car += NumberUtils.toDouble(bigQty);
                                    }

                                    if (!order.getType().equals(Order.Type.oweGoodsOrder) ||
                                            (orderType == 2 && Order.Type.oweGoodsOrder.equals(order.getType()) &&
                                                    order.getStatus() != null && Order.Status.finished.equals(order.getStatus()))) { // 非欠货单 || 欠货单且已完成
                                        if (isTruckSale() && !allowBeyondCarQty && qty > car) { // 下单数量超出车数量限制
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }
                                        if (StringUtils.isNotEmpty(priceInput) && !isTruckSale() && !allowBeyondSaleQty && qty > availd) { // 下单数量超出可售数量限制
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                    }
                                    saveKeyboardValues(qtyBig, qtySmall);
                                }
                                // Both adapters refresh after any accepted input, for returns as
                                // well as sales. The four-field path does not refresh them here.
                                mBillingAdapter.notifyDataSetChanged();
                                shoppingCartAdapter.notifyDataSetChanged(billings);
                            }
                            return true;
                        }

                        // This works the same way as the four-field save, without gift lines and
                        // without setting a gift type.
                        private void saveKeyboardValues(final BigDecimal bigQty, final BigDecimal smallQty) {
                            if (NumberUtils.isNotZero(bigQty)) {
                                orderDtlBig.setSaleQty(bigQty);
                                billing.setOrderDtlBig(orderDtlBig);
                            } else {
                                billing.removeOrderDtlBig();
                            }
                            if (NumberUtils.isNotZero(smallQty)) {
                                orderDtlSmall.setSaleQty(smallQty);
                                billing.setOrderDtlSmall(orderDtlSmall);
                            } else {
                                billing.removeOrderDtlSmall();
                            }
                            // 设置折扣
                            if (billing.getOrderDtlBig() != null&&BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                            } else if (billing.getOrderDtlSmall() != null&&BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                            } else if (goodsVo.getRecentDiscountRate() != null) {
                                billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                            } else {
                                billing.setDiscountRate(defaultDiscountRate);
                            }
                            // For promotion-priced goods, the time promotion is copied onto each
                            // line that was just kept. A non-zero quantity means that line was set
                            // above, so the getter does not return null.
                            if (billing != null && goodsVo != null && goodsVo.getPriceSource() != null &&
                                    "promotionPrice".equals(String.valueOf(goodsVo.getPriceSource()))){
                                if(NumberUtils.isNotZero(bigQty)&& StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                    billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
                                }
                                if(NumberUtils.isNotZero(smallQty) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                    billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                                }
                            }

                            if (billing.haveOrderDtl() || billing.haveGift()) {
                                addBilling(billing);
                                if(isTruckSale() && goodsVo.getAvailablePeriod() != null && order != null &&
                                        order.getType() != null && Order.Type.salesOrder.equals(order.getType())){
                                    loadingAvailablePeriodData(billing, goodsVo);
                                }

                            } else {
                                removeBilling(billing);
                            }
                        }
                    });
                }
            }
        } else {
            startPlaceOrder(billing, null, goodsVo);
        }
    }
}
