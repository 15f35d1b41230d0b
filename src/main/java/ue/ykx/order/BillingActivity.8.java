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
import ue.ykx.view.ThreeKeyboardFragment;
import ue.ykx.view.ThreeKeyboardPresentFragment;

/**
 * Description：开单页面
 */
@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private ShoppingCartAdapter shoppingCartAdapter;
    private NumberKeyboardManager numberKeyboardManager;
    public CommonAdapter<GoodsVo> mBillingAdapter;

    // 存储已选商品
    private List<Billing> billings;

    private boolean allowBeyondCarQty;
    private boolean allowBeyondSaleQty;
    private OrderVo order;
    private boolean hasStockLimit = false;
    /**
     * Compared with 2 for a sales order and 41 for a return order.
     */
    private int orderType;

    /**
     * Discount rate used when neither a flagged detail nor the goods' recent rate supplies one.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    /**
     * Gift type assigned to every gift saved from the gift keyboard.
     */
    private String defaultGiftType2 = "标准";

    /**
     * When true, no delivery warehouse is passed to the keyboard.
     */
    private boolean canOrderAllStock = false; //是否允许下单超过库存的商品


    /**
     * 弹出三键盘
     */
    private void showThreeKeyboard(final Billing billing, final GoodsVo goods) {
        // Opens a keyboard to enter big, center and small amounts for the goods when the billing
        // has no available detail or gift. Otherwise it goes straight to placing the order. Return
        // orders force commonType 41 on the billing first, and the checks below depend on that
        // value.
        if (order !=null && order.getType() !=null && Order.Type.returnOrder.equals(order.getType())) {
            billing.setCommonType(41);
        }
        // The keyboard is used only while the billing has neither an available order detail nor an
        // available gift. Any other billing is handed to startPlaceOrder at the end.
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
            // Details already on the billing are reused, so saving edits the same objects. Only
            // missing ones are built from the goods.
            final OrderDtlVo dtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
            final OrderDtlVo dtlCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goods);
            final OrderDtlVo dtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
            final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
            final OrderDtlVo giftCenter = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goods);
            final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);

            // 当前商品为允销商品
            if (billing.getCommonType() == 41 && goods.getAvailablePeriod() != null) {
                addGoods(goods);
                return;
            }

            // 该商品大中小包装中有单价为0的，不弹出键盘
            if (!NumberUtils.isNotZero(dtlBig.getSalePrice()) || !NumberUtils.isNotZero(dtlCenter.getSalePrice()) || !NumberUtils.isNotZero(dtlSmall.getSalePrice())) {
                addGoods(goods);
                return;
            }

            // Goods marked as default gift get the keyboard with gift fields. All others get the
            // plain three-field keyboard.
            if (BooleanUtils.isTrue(goods.getIsDefaultGift())) {
                // The delivery warehouse is passed only when ordering beyond stock is not allowed.
                // Otherwise null is passed.
                numberKeyboardManager.showThreeKeyboardPresent(isTruckSale(), goods.getId(), order.getId(), !canOrderAllStock ? order.getDeliveryWarehouse() : null, goods.getLuQty(), goods.getMidQty(), dtlBig, dtlCenter, dtlSmall, giftBig, giftCenter, giftSmall, new ThreeKeyboardPresentFragment.Callback() {
                    @Override
                    public boolean callback(String bigQtyInput, String centerQtyInput, String smallQtyInput, String bigGiftQtyIpnut, String centerGiftQtyIpnut, String smallGiftQtyInput, String qtyTotalInput) {
                        // 去除数量箭头可能包含的逗号
                        if (StringUtils.isNotEmpty(qtyTotalInput))
                            qtyTotalInput = qtyTotalInput.replace(",", "");
                        // 如果大中小包装都没有填数量，不做处理
                        if (!StringUtils.isNotEmpty(bigQtyInput) && !StringUtils.isNotEmpty(centerQtyInput) && !StringUtils.isNotEmpty(smallQtyInput) &&
                                !StringUtils.isNotEmpty(bigGiftQtyIpnut) && !StringUtils.isNotEmpty(centerGiftQtyIpnut) && !StringUtils.isNotEmpty(smallGiftQtyInput)){
                            // Returning true with every field empty leaves the billing unchanged.
                            return true;
                        }

                        // 获取大中小包装的转换关系
                        BigDecimal bigQuantity = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                        BigDecimal centerQuantity = OrderUtils.getOrderDtlSmall(goods).getMidQty();
                        // 没有大包装或中包装时，转换关系设置为1
                        if (!NumberUtils.isNotZero(bigQuantity)) bigQuantity = BigDecimal.ONE;
                        if (!NumberUtils.isNotZero(centerQuantity)) centerQuantity = BigDecimal.ONE;

                        // 在大中小包装相互转换输入界面的正负数量
                        String bigQty = "";
                        String centerQty = "";
                        String smallQty = "";
                        // Since && binds tighter than ||, this reads as (no stock limit and no
                        // available period) or (neither center nor small entered). Typed amounts
                        // are kept as typed here unless the truck-sale case below applies.
                        // Otherwise, with a stock limit or an available period and a center or
                        // small amount entered, they are normalised in the else branch.
                        if ((!hasStockLimit && (goods.getAvailablePeriod() == null)) || !NumberUtils.isNotZero(centerQtyInput) && !NumberUtils.isNotZero(smallQtyInput)) {
                            // Truck sales of goods with an available period on a sales order are
                            // normalised into packs even on this branch, but only when a center or
                            // small amount was entered.
                            if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && Order.Type.salesOrder.equals(order.getType()) && (NumberUtils.isNotZero(smallQtyInput) || NumberUtils.isNotZero(centerQtyInput))) {
                                // 按包装换算关系重新拆分为大中小包装数量
                                BigDecimal qtyInput = BigDecimal.ZERO;
                                if (NumberUtils.isNotZero(bigQtyInput)) {
                                    qtyInput = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyInput), bigQuantity);
                                }
                                if (NumberUtils.isNotZero(centerQtyInput)) {
                                    qtyInput = NumberUtils.add(qtyInput, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyInput), centerQuantity));
                                }
                                if (NumberUtils.isNotZero(smallQtyInput)) {
                                    qtyInput = NumberUtils.add(qtyInput, NumberUtils.toBigDecimal(smallQtyInput));
                                }
                                // Splits the combined small-unit count back into packs: whole big
                                // packs first, then whole center packs from the remainder, and the
                                // rest as small. With luQty 24 and midQty 6, an input of 0 big, 5
                                // center and 20 small makes 50, which gives 2 big with 2 left
                                // over, then 0 center and 2 small.
                                BigDecimal[] bigBigDecimal = qtyInput.divideAndRemainder(bigQuantity);
                                BigDecimal smallBigDecimal = bigBigDecimal[1];
                                BigDecimal[] centerBigDecimal = smallBigDecimal.divideAndRemainder(centerQuantity);
                                bigQty = ObjectUtils.toString(bigBigDecimal[0]);
                                centerQty = ObjectUtils.toString(centerBigDecimal[0]);
                                smallQty = ObjectUtils.toString(centerBigDecimal[1]);
                            } else {
                                // 不需要转换输入界面的数量
                                bigQty = bigQtyInput;
                                centerQty = centerQtyInput;
                                smallQty = smallQtyInput;
                            }
                        } else {
                            // 需要转换输入界面的数量
                            BigDecimal qtyInput = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(bigQtyInput)) {
                                qtyInput = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyInput), bigQuantity);
                            }
                            if (NumberUtils.isNotZero(centerQtyInput)) {
                                qtyInput = NumberUtils.add(qtyInput, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyInput), centerQuantity));
                            }
                            if (NumberUtils.isNotZero(smallQtyInput)) {
                                qtyInput = NumberUtils.add(qtyInput, NumberUtils.toBigDecimal(smallQtyInput));
                            }
                            //将数量转会原来的数据
                            BigDecimal[] bigBigDecimal = qtyInput.divideAndRemainder(bigQuantity);
                            BigDecimal smallBigDecimal = bigBigDecimal[1];
                            BigDecimal[] centerBigDecimal = smallBigDecimal.divideAndRemainder(centerQuantity);
                            bigQty = ObjectUtils.toString(bigBigDecimal[0]);
                            centerQty = ObjectUtils.toString(centerBigDecimal[0]);
                            smallQty = ObjectUtils.toString(centerBigDecimal[1]);
                        }

                        String bigGiftQty = "";
                        String centerGiftQty = "";
                        String smallGiftQty = "";
                        // Gift amounts follow the same rules as the order amounts above, tested on
                        // the gift fields only.
                        if ((!hasStockLimit && (goods.getAvailablePeriod() == null)) || !NumberUtils.isNotZero(centerGiftQtyIpnut) && !NumberUtils.isNotZero(smallGiftQtyInput)) {
                            if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && Order.Type.salesOrder.equals(order.getType()) && (NumberUtils.isNotZero(smallGiftQtyInput) || NumberUtils.isNotZero(centerGiftQtyIpnut))) {
                                // 按包装换算关系重新拆分为大中小包装赠品数量
                                BigDecimal qtyGiftInput = BigDecimal.ZERO;
                                if (NumberUtils.isNotZero(bigGiftQtyIpnut)) {
                                    qtyGiftInput = NumberUtils.multiply(NumberUtils.toBigDecimal(bigGiftQtyIpnut), bigQuantity);
                                }
                                if (NumberUtils.isNotZero(centerGiftQtyIpnut)) {
                                    qtyGiftInput = NumberUtils.add(qtyGiftInput, NumberUtils.multiply(NumberUtils.toBigDecimal(centerGiftQtyIpnut), centerQuantity));
                                }
                                if (NumberUtils.isNotZero(smallGiftQtyInput)) {
                                    qtyGiftInput = NumberUtils.add(qtyGiftInput, NumberUtils.toBigDecimal(smallGiftQtyInput));
                                }
                                BigDecimal[] bigBigGiftDecimal = qtyGiftInput.divideAndRemainder(bigQuantity);
                                BigDecimal smallBigGiftDecimal = bigBigGiftDecimal[1];
                                BigDecimal[] centerBigGiftDecimal = smallBigGiftDecimal.divideAndRemainder(centerQuantity);
                                bigGiftQty = ObjectUtils.toString(bigBigGiftDecimal[0]);
                                centerGiftQty = ObjectUtils.toString(centerBigGiftDecimal[0]);
                                smallGiftQty = ObjectUtils.toString(centerBigGiftDecimal[1]);
                            } else {
                                bigGiftQty = bigGiftQtyIpnut;
                                centerGiftQty = centerGiftQtyIpnut;
                                smallGiftQty = smallGiftQtyInput;
                            }
                        } else {
                            // 需要转换输入界面的数量
                            BigDecimal qtyGiftInput = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(bigGiftQtyIpnut)) {
                                qtyGiftInput = NumberUtils.multiply(NumberUtils.toBigDecimal(bigGiftQtyIpnut), bigQuantity);
                            }
                            if (NumberUtils.isNotZero(centerGiftQtyIpnut)) {
                                qtyGiftInput = NumberUtils.add(qtyGiftInput, NumberUtils.multiply(NumberUtils.toBigDecimal(centerGiftQtyIpnut), centerQuantity));
                            }
                            if (NumberUtils.isNotZero(smallGiftQtyInput)) {
                                qtyGiftInput = NumberUtils.add(qtyGiftInput, NumberUtils.toBigDecimal(smallGiftQtyInput));
                            }
                            BigDecimal[] bigBigGiftDecimal = qtyGiftInput.divideAndRemainder(bigQuantity);
                            BigDecimal smallBigGiftDecimal = bigBigGiftDecimal[1];
                            BigDecimal[] centerBigGiftDecimal = smallBigGiftDecimal.divideAndRemainder(centerQuantity);
                            bigGiftQty = ObjectUtils.toString(bigBigGiftDecimal[0]);
                            centerGiftQty = ObjectUtils.toString(centerBigGiftDecimal[0]);
                            smallGiftQty = ObjectUtils.toString(centerBigGiftDecimal[1]);
                        }

                        // For orderType 41 every amount, gifts included, is made negative and
                        // saved with no stock check.
                        if (orderType == 41) {
                            //退货单，所有数量为负数
                            saveOrderDtls(NumberUtils.toMinusBigDecimal(bigQty), NumberUtils.toMinusBigDecimal(centerQty), NumberUtils.toMinusBigDecimal(smallQty), NumberUtils.toMinusBigDecimal(bigGiftQty), NumberUtils.toMinusBigDecimal(centerGiftQty), NumberUtils.toMinusBigDecimal(smallGiftQty));
                        } else {
                            BigDecimal orderBigQty = NumberUtils.toBigDecimal(bigQty);
                            BigDecimal orderCenterQty = NumberUtils.toBigDecimal(centerQty);
                            BigDecimal orderSmallQty = NumberUtils.toBigDecimal(smallQty);

                            // Order amount in small units. For example, 2 big, 1 center and 3
                            // small with luQty 24 and midQty 6 make 48 + 6 + 3 = 57.
                            BigDecimal totalQtyCurrent = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(orderBigQty, bigQuantity), NumberUtils.multiply(orderCenterQty, centerQuantity)), orderSmallQty);
                            // The stock comparisons below are done in double, converted from the
                            // BigDecimal totals.
                            double totalQtyDouble = totalQtyCurrent.doubleValue();       //当前的开单的数量,根据大中包装计算出的实际个数
                            BigDecimal gitBigQty = BigDecimal.ZERO;
                            BigDecimal gitCenterQty = BigDecimal.ZERO;
                            BigDecimal gitSmallQty = BigDecimal.ZERO;
                            // Gift amounts come from the keyboard when any gift field was filled.
                            // If none was, the sale qty of gifts already on the billing is used,
                            // so existing gifts still count toward the stock total.
                            if (StringUtils.isNotEmpty(bigGiftQty) || StringUtils.isNotEmpty(centerGiftQty) || StringUtils.isNotEmpty(smallGiftQty)) {
                                gitBigQty = NumberUtils.toBigDecimal(bigGiftQty);
                                gitCenterQty = NumberUtils.toBigDecimal(centerGiftQty);
                                gitSmallQty = NumberUtils.toBigDecimal(smallGiftQty);
                            } else if (billing.haveGift()) {
                                if (billing.getGiftBig() != null)
                                    gitBigQty = billing.getGiftBig().getSaleQty();
                                else {
                                    gitBigQty = BigDecimal.ZERO;
                                }
                                if (billing.getGiftCenter() != null)
                                    gitCenterQty = billing.getGiftCenter().getSaleQty();
                                else {
                                    gitCenterQty = BigDecimal.ZERO;
                                }
                                if (billing.getGiftSmall() != null)
                                    gitSmallQty = billing.getGiftSmall().getSaleQty();
                                else {
                                    gitSmallQty = BigDecimal.ZERO;
                                }
                            }
                            // Gift amount converted to small units the same way as the order
                            // amount, so the two can be added and compared with stock.
                            BigDecimal giftTotalQtyTemper = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(gitBigQty, bigQuantity), NumberUtils.multiply(gitCenterQty, centerQuantity)), gitSmallQty);
                            double giftTotalQty = giftTotalQtyTemper.doubleValue();
                            //totalQtyDouble+giftTotalQty 当前开单的所有商品的总数量，包括赠送的
                            double total = NumberUtils.add(totalQtyDouble, giftTotalQty);


                            //车上库存
                            double qtyByDouble = NumberUtils.toDouble(goods.getQty());

                            //货源地库存
                            double saleQtyByDouble = NumberUtils.toDouble(NumberUtils.toBigDecimal(qtyTotalInput));

                            //2销售单,41退货单
                            if (orderType == 2) {
                                //销售单,还车上库存
                                BigDecimal bigDecimal = BigDecimal.ZERO;
                                if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                    bigDecimal = billing.getOrderDtlBig().getQty();
                                }
                                if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                    bigDecimal = NumberUtils.add(bigDecimal, billing.getOrderDtlCenter().getQty());
                                }
                                if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                    bigDecimal = NumberUtils.add(bigDecimal, billing.getOrderDtlSmall().getQty());
                                }
                                if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                    bigDecimal = NumberUtils.add(bigDecimal, billing.getGiftBig().getQty());
                                }
                                if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                    bigDecimal = NumberUtils.add(bigDecimal, billing.getGiftCenter().getQty());
                                }
                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                    bigDecimal = NumberUtils.add(bigDecimal, billing.getGiftSmall().getQty());
                                }

                                double bigQtyDouble = NumberUtils.toDouble(bigDecimal);
                                qtyByDouble += bigQtyDouble;
                            }

                            // Stock checks are skipped for an owe-goods order unless orderType is
                            // 2 and the order status is finished. Every other order type falls
                            // through to the truck and source stock checks.
                            if (Order.Type.oweGoodsOrder.equals(order.getType()) && (orderType != 2 || !Order.Type.oweGoodsOrder.equals(order.getType()) || (order.getStatus() == null ||!Order.Status.finished.equals(order.getStatus())))) {
                                //如果是欠货单。不做校验
                            } else {
                                //如果车上数量不够，不允许超出车上库存
                                if (isTruckSale() && !allowBeyondCarQty && total > qtyByDouble) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                    return false;
                                }

                                //如果货源地库存不够，开单需要判断不能超出允许最大库存
                                if (StringUtils.isNotEmpty(qtyTotalInput) && !isTruckSale() && !allowBeyondSaleQty&& total > saleQtyByDouble ) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                            }
                            // Amounts saved here are the pack amounts as split above, with gifts
                            // from the keyboard or from the billing.
                            saveOrderDtls(orderBigQty, orderCenterQty, orderSmallQty, gitBigQty, gitCenterQty, gitSmallQty);
                        }
                        return true;
                    }

                    /**
                     * 保存订单明细数量
                     * */
                    private void saveOrderDtls(BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty, BigDecimal giftBigQty, BigDecimal giftCenterQty, BigDecimal giftSmallQty) {
                        // A nonzero amount sets the sale qty on the prepared detail and attaches
                        // it to the billing. A zero or empty amount removes that pack's detail, so
                        // clearing a field deletes the line.
                        if (NumberUtils.isNotZero(bigQty)) {
                            dtlBig.setSaleQty(bigQty);
                            billing.setOrderDtlBig(dtlBig);
                        } else {
                            billing.removeOrderDtlBig();
                        }
                        if (NumberUtils.isNotZero(centerQty)) {
                            dtlCenter.setSaleQty(centerQty);
                            billing.setOrderDtlCenter(dtlCenter);
                        } else {
                            billing.removeOrderDtlCenter();
                        }
                        if (NumberUtils.isNotZero(smallQty)) {
                            dtlSmall.setSaleQty(smallQty);
                            billing.setOrderDtlSmall(dtlSmall);
                        } else {
                            billing.removeOrderDtlSmall();
                        }
                        if (NumberUtils.isNotZero(giftBigQty)) {
                            giftBig.setSaleQty(giftBigQty);
                            // Every gift saved through this keyboard is given the default gift
                            // type, overwriting whatever type it had.
                            giftBig.setGiftType(defaultGiftType2);
                            billing.setGiftBig(giftBig);
                        } else {
                            billing.removeGiftBig();
                        }
                        if (NumberUtils.isNotZero(giftCenterQty)) {
                            giftCenter.setSaleQty(giftCenterQty);
                            giftCenter.setGiftType(defaultGiftType2);
                            billing.setGiftCenter(giftCenter);
                        } else {
                            billing.removeGiftCenter();
                        }
                        if (NumberUtils.isNotZero(giftSmallQty)) {
                            giftSmall.setSaleQty(giftSmallQty);
                            giftSmall.setGiftType(defaultGiftType2);
                            billing.setGiftSmall(giftSmall);
                        } else {
                            billing.removeGiftSmall();
                        }

                        // The discount rate is taken from the first remaining detail, checked big,
                        // then center, then small, whose isUpateDiscountRate flag is set. Failing
                        // that it is the goods' recent rate, and otherwise the default of 100.
                        if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(dtlBig.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                        } else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(dtlCenter.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                        } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(dtlSmall.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                        } else if (goods.getRecentDiscountRate() != null) {
                            billing.setDiscountRate(goods.getRecentDiscountRate());
                        } else {
                            billing.setDiscountRate(defaultDiscountRate);
                        }
                        // A billing left with no order detail and no gift is taken out of the
                        // cart. Otherwise it is added, and for a truck sale of goods with an
                        // available period on a sales order, the period data is loaded for it.
                        if (!billing.haveOrderDtl() && !billing.haveGift()) {
                            removeBilling(billing);
                        } else {
                            addBilling(billing);
                            if (isTruckSale() && goods.getAvailablePeriod() != null) {
                                if (order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)) {
                                    loadingAvailablePeriodData(billing, goods);
                                }
                            }
                        }
                        return;
                    }

                });
            } else {
                numberKeyboardManager.showThreeKeyboard(isTruckSale(), goods.getId(), order.getId(), !canOrderAllStock ? order.getDeliveryWarehouse() : null, goods.getLuQty(), goods.getMidQty(), dtlBig, dtlCenter, dtlSmall, new ThreeKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String bigQtyInput, String centerQtyInput, String smallQtyInput, String qtyTotalInput) {
                        // 去除数量箭头可能包含的逗号
                        if (StringUtils.isNotEmpty(qtyTotalInput))
                            qtyTotalInput = qtyTotalInput.replace(",", "");
                        // 如果大中小包装都没有填数量，不做处理
                        if (!StringUtils.isNotEmpty(bigQtyInput) && !StringUtils.isNotEmpty(centerQtyInput) && !StringUtils.isNotEmpty(smallQtyInput)) {
                            // With all three fields empty nothing is saved and the lists are not
                            // refreshed.
                            return true;
                        }
                        // 获取大中小包装的转换关系
                        BigDecimal bigQuantity = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                        // Factors come from the small-pack detail and are counted in small units,
                        // as in the gift keyboard.
                        BigDecimal centerQuantity = OrderUtils.getOrderDtlSmall(goods).getMidQty();
                        // 没有大包装或中包装时，转换关系设置为1
                        if (!NumberUtils.isNotZero(bigQuantity)) bigQuantity = BigDecimal.ONE;
                        if (!NumberUtils.isNotZero(centerQuantity)) centerQuantity = BigDecimal.ONE;

                        String bigQty = "";
                        String centerQty = "";
                        String smallQty = "";
                        // Amounts are normalised into packs when a stock limit applies and a
                        // center or small amount was entered. The same happens for a truck sale of
                        // goods with an available period on a sales order. In every other case
                        // they are kept as typed.
                        if (hasStockLimit && ( NumberUtils.isNotZero(smallQtyInput) ||  NumberUtils.isNotZero(centerQtyInput))) {
                            // 需要转换输入界面的数量
                            BigDecimal qtyInput = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(bigQtyInput)) {
                                qtyInput = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyInput), bigQuantity);
                            }
                            if (NumberUtils.isNotZero(centerQtyInput)) {
                                qtyInput = NumberUtils.add(qtyInput, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyInput), centerQuantity));
                            }
                            if (NumberUtils.isNotZero(smallQtyInput)) {
                                qtyInput = NumberUtils.add(qtyInput, NumberUtils.toBigDecimal(smallQtyInput));
                            }

                            //将数量转会原来的数据
                            BigDecimal[] bigBigDecimal = qtyInput.divideAndRemainder(bigQuantity);
                            BigDecimal smallBigDecimal = bigBigDecimal[1];
                            BigDecimal[] centerBigDecimal = smallBigDecimal.divideAndRemainder(centerQuantity);
                            bigQty = ObjectUtils.toString(bigBigDecimal[0]);
                            centerQty = ObjectUtils.toString(centerBigDecimal[0]);
                            smallQty = ObjectUtils.toString(centerBigDecimal[1]);
                        }else if (isTruckSale() && goods.getAvailablePeriod() != null) {
                            // Outside this case, truck sales of goods with an available period
                            // keep the amounts as typed.
                            if (order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder) && ( NumberUtils.isNotZero(smallQtyInput) ||  NumberUtils.isNotZero(centerQtyInput))) {
                                BigDecimal qtyInput = BigDecimal.ZERO;
                                if (NumberUtils.isNotZero(bigQtyInput)) {
                                    qtyInput = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyInput), bigQuantity);
                                }
                                if (NumberUtils.isNotZero(centerQtyInput)) {
                                    qtyInput = NumberUtils.add(qtyInput, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyInput), centerQuantity));
                                }
                                if (NumberUtils.isNotZero(smallQtyInput)) {
                                    qtyInput = NumberUtils.add(qtyInput, NumberUtils.toBigDecimal(smallQtyInput));
                                }
                                //将数量转会原来的数据
                                BigDecimal[] bigBigDecimal = qtyInput.divideAndRemainder(bigQuantity);
                                BigDecimal smallBigDecimal = bigBigDecimal[1];
                                BigDecimal[] centerBigDecimal = smallBigDecimal.divideAndRemainder(centerQuantity);
                                bigQty = ObjectUtils.toString(bigBigDecimal[0]);
                                centerQty = ObjectUtils.toString(centerBigDecimal[0]);
                                smallQty = ObjectUtils.toString(centerBigDecimal[1]);
                            }else {
                                bigQty = bigQtyInput;
                                centerQty = centerQtyInput;
                                smallQty = smallQtyInput;
                            }
                        } else {
                            // 不需要转换输入界面的数量
                            bigQty = bigQtyInput;
                            centerQty = centerQtyInput;
                            smallQty = smallQtyInput;
                        }
                        // In this keyboard the return case is decided by the order's isReturn
                        // flag, where null counts as false. The amounts are then negated and saved
                        // without stock checks.
                        if (BooleanUtils.isTrue(order.getIsReturn())) {
                            saveOrderDtls(NumberUtils.toMinusBigDecimal(bigQty), NumberUtils.toMinusBigDecimal(centerQty), NumberUtils.toMinusBigDecimal(smallQty));
                        } else {
                            BigDecimal orderBigQty = NumberUtils.toBigDecimal(bigQty);
                            BigDecimal orderCenterQty = NumberUtils.toBigDecimal(centerQty);
                            BigDecimal orderSmallQty = NumberUtils.toBigDecimal(smallQty);
                            BigDecimal totalQtyCurrent = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(orderBigQty, bigQuantity), NumberUtils.multiply(orderCenterQty, centerQuantity)), orderSmallQty);
                            double totalQtyDouble = totalQtyCurrent.doubleValue();

                            // The gift total here comes from the sale qty of the gift details
                            // taken at the start, either the billing's own or fresh ones from the
                            // goods. A null gift detail counts as zero.
                            BigDecimal bigDecimal = NumberUtils.multiply(giftBig != null ? giftBig.getSaleQty() : BigDecimal.ZERO, bigQuantity);
                            BigDecimal bigDecimal1 = NumberUtils.multiply(giftCenter != null ? giftCenter.getSaleQty() : BigDecimal.ZERO, centerQuantity);
                            BigDecimal bigDecimalTemper = NumberUtils.add(bigDecimal, bigDecimal1);
                            BigDecimal totalQtyBigDecimal = NumberUtils.add(bigDecimalTemper, giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO);
                            double totalQty = totalQtyBigDecimal.doubleValue();
                            //totalQtyDouble+totalQty 当前开单的所有商品的总数量，包括赠送的
                            double total = NumberUtils.add(totalQtyDouble,totalQty);

                            //车上库存
                            double qtyByDouble = NumberUtils.toDouble(goods.getQty());

                            //货源地库存
                            double saleQtyByDouble = NumberUtils.toDouble(NumberUtils.toBigDecimal(qtyTotalInput));

                            //2销售单,41退货单
                            if(orderType == 2) {
                                //销售单,还车上库存
                                BigDecimal bigDecimalS = BigDecimal.ZERO;
                                if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                    bigDecimalS = billing.getOrderDtlBig().getQty();
                                }
                                if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                    bigDecimalS = NumberUtils.add(bigDecimalS, billing.getOrderDtlCenter().getQty());
                                }
                                if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                    bigDecimalS = NumberUtils.add(bigDecimalS, billing.getOrderDtlSmall().getQty());
                                }
                                if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                    bigDecimalS = NumberUtils.add(bigDecimalS, billing.getGiftBig().getQty());
                                }
                                if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                    bigDecimalS = NumberUtils.add(bigDecimalS, billing.getGiftCenter().getQty());
                                }
                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                    bigDecimalS = NumberUtils.add(bigDecimalS, billing.getGiftSmall().getQty());
                                }

                                double bigQtyDouble = NumberUtils.toDouble(bigDecimalS);
                                qtyByDouble += bigQtyDouble;
                            }
                            if (order.getType().equals(Order.Type.oweGoodsOrder) && (orderType != 2 || !order.getType().equals(Order.Type.oweGoodsOrder) || order.getStatus() == null || !order.getStatus().equals(Order.Status.finished))) {
                                //如果是欠货单。不做校验
                            } else {
                                //如果车上数量不够，开单需要判断
                                if (isTruckSale() && !allowBeyondCarQty && total > qtyByDouble) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                    return false;
                                }
                                //如果货源地库存不够，开单需要判断不能超出允许最大库存
                                if (StringUtils.isNotEmpty(qtyTotalInput) && !isTruckSale() && !allowBeyondSaleQty && total > saleQtyByDouble ) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                            }
                            saveOrderDtls(orderBigQty, orderCenterQty, orderSmallQty);
                        }
                        // Both lists are refreshed after any save or removal. Inputs rejected by
                        // the stock checks return before this point.
                        mBillingAdapter.notifyDataSetChanged();
                        shoppingCartAdapter.notifyDataSetChanged(billings);
                        return true;
                    }

                    /**
                     * 保存订单明细商品数量
                     * */
                    private void saveOrderDtls(BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty) {

                        // A nonzero amount attaches the prepared detail with that sale qty. A zero
                        // or empty amount removes that pack's detail from the billing.
                        if (NumberUtils.isNotZero(bigQty)) {
                            dtlBig.setSaleQty(bigQty);
                            billing.setOrderDtlBig(dtlBig);
                        } else {
                            billing.removeOrderDtlBig();
                        }
                        if (NumberUtils.isNotZero(centerQty)) {
                            dtlCenter.setSaleQty(centerQty);
                            billing.setOrderDtlCenter(dtlCenter);
                        } else {
                            billing.removeOrderDtlCenter();
                        }
                        if (NumberUtils.isNotZero(smallQty)) {
                            dtlSmall.setSaleQty(smallQty);
                            billing.setOrderDtlSmall(dtlSmall);
                        } else {
                            billing.removeOrderDtlSmall();
                        }

                        // Same discount rate priority as in the gift keyboard: flagged detail big,
                        // center, small, then the goods' recent rate, then 100.
                        if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(dtlBig.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                        } else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(dtlCenter.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                        } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(dtlSmall.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                        } else if (goods.getRecentDiscountRate() != null) {
                            billing.setDiscountRate(goods.getRecentDiscountRate());
                        } else {
                            billing.setDiscountRate(defaultDiscountRate);
                        }
                        // Promotion-priced goods get their time promotion copied onto each pack
                        // detail that has a nonzero amount. Those are the details set just above,
                        // so the getters here are not null.
                        if (billing != null && goods != null && goods.getPriceSource() != null && "promotionPrice".equals(String.valueOf(goods.getPriceSource()))) {//促销价商品，把限时促销设置到有数量的明细上
                            if (NumberUtils.isNotZero(bigQty) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                billing.getOrderDtlBig().setTimePromotion(goods.getTimePromotion());
                            }
                            if (NumberUtils.isNotZero(centerQty) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                billing.getOrderDtlCenter().setTimePromotion(goods.getTimePromotion());
                            }
                            if (NumberUtils.isNotZero(smallQty) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                billing.getOrderDtlSmall().setTimePromotion(goods.getTimePromotion());
                            }
                        }
                        // Same rule as the gift keyboard: an empty billing is removed, and
                        // otherwise it is added and period data is loaded for truck sales orders.
                        if (!billing.haveOrderDtl() && !billing.haveGift()) {
                            removeBilling(billing);
                        } else {
                            addBilling(billing);
                            if (isTruckSale() && goods.getAvailablePeriod() != null) {
                                if (order != null && order.getType() != null && Order.Type.salesOrder.equals(order.getType())) {
                                    loadingAvailablePeriodData(billing, goods);
                                }
                            }
                        }
                    }
                });

            }
        } else {
            // A billing that already has an available detail or gift goes to placing the order
            // with the goods, and no keyboard is shown.
            startPlaceOrder(billing, null, goods);
        }
    }
}
