package ue.ykx.order;
import android.view.View;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.math.BigDecimal;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.DoubleKeyboardPresentFragment;

@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements
        View.OnClickListener,
        EditListHandler.ActionControl {

    public CommonAdapter<GoodsVo> mBillingAdapter;

    /**
     * Set for mixed billing. It selects the add or return order as the target and the addGoods
     * path over addGoodsToBilling.
     */
    private boolean isMixBilling = false;
    private Customer customer;
    private OrderVo order;
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private String selectedWarehouse;
    /**
     * When true, the keyboard receives no warehouse instead of the order's delivery warehouse.
     */
    private boolean canOrderAllStock = false;
    private boolean allowOverSaleQty;
    private boolean allowNegativeInventory;
    private int billingType = 1;
    private int orderType;
    private String transferWarehouse;
    private NumberKeyboardManager numberKeyboardManager;
    /**
     * Used as the discount rate when no detail line, recent rate or type rule supplies one.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    // 是否是按有效期出库的单据
    private boolean availablePeriodMode = false;
    /**
     * Gift type written onto every gift line saved through the gift keyboard.
     */
    private String defaultGiftType2 = "\u6807\u51c6";

    /**
     * 显示双单位录入键盘.
     */
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goods) {
        // A billing that already holds available detail lines or gifts is handed to
        // startPlaceOrder, and no keyboard opens here. The checks below only run for a billing
        // that has none of these.
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
            startPlaceOrder(billing, null, goods);
            return;
        }
        // 订货
        OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
        OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
        OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
        OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
        // When the commonType is 41 and the goods carry an available period, the goods are added
        // straight away and no quantity keyboard is shown.
        if (billing.getCommonType() == 41 && goods.getAvailablePeriod() != null) {
            if (isMixBilling) {
                addGoods(goods, billing.getCommonType());
            } else {
                addGoodsToBilling(goods);
            }
            return;
        }
        // The keyboard opens only when both the big-unit and the small-unit sale price are
        // non-zero. Otherwise the goods are added directly by the else branch at the end.
        if (NumberUtils.isNotZero(orderDtlBig.getSalePrice()) && NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
            final OrderVo targetOrder;
            if (isMixBilling) {
                // In mixed billing the commonType chooses between the return order and the add
                // order. Otherwise the single order is used. The delivery warehouse and order type
                // checks below are read from this target.
                targetOrder = billing.getCommonType() == 41 ? returnOrder : addOrder;
            } else {
                targetOrder = order;
            }
            // The warehouse is set before the keyboard opens because the keyboard receives
            // targetOrder.getDeliveryWarehouse(). Truck sale takes the last warehouse. OrderType
            // 41 takes a non-empty transferWarehouse. Otherwise the warehouse chosen on the
            // previous page is used, then the customer default.
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (isTruckSale()) {// 车销
                    targetOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
                } else if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
                    targetOrder.setDeliveryWarehouse(transferWarehouse);
                } else {
                    if (StringUtils.isEmpty(selectedWarehouse)) { // 如果上一个页面没有选择发货仓时，拿客户默认仓
                        targetOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        targetOrder.setDeliveryWarehouse(selectedWarehouse);
                    }
                }
            } else {
                if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
                    targetOrder.setDeliveryWarehouse(transferWarehouse);
                } else {
                    targetOrder.setDeliveryWarehouse(targetOrder.getDeliveryWarehouse());
                }
            }

            if (BooleanUtils.isTrue(goods.getIsDefaultGift())) {
                // When canOrderAllStock is set, null is passed instead of the delivery warehouse.
                numberKeyboardManager.showDoubleKeyboardPresent(
                        isTruckSale(), goods.getId(), targetOrder.getId(), canOrderAllStock ? null : targetOrder.getDeliveryWarehouse(), goods.getLuQty(), orderDtlBig, orderDtlSmall, giftBig, giftSmall,
                        new DoubleKeyboardPresentFragment.Callback() {

                            @Override
                            public boolean callback(String bigQty, String smallQty, String bigGift, String smallGift, String price) {
                                if (StringUtils.isNotEmpty(price)) {// 去掉千位分隔符
                                    price = price.replace(",", "");
                                }
                                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty) || StringUtils.isNotEmpty(bigGift) || StringUtils.isNotEmpty(smallGift)) {
                                    // luQty is the number of small units in one big unit. Null or
                                    // zero falls back to 1 so that the divideAndRemainder and
                                    // multiply calls below stay defined.
                                    BigDecimal luQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                    luQty = NumberUtils.isNotZero(luQty) ? luQty : BigDecimal.ONE;
                                    // 按有效期出库或货品有有效期时，小单位数量满一个大单位则转换成大单位相加
                                    if ((availablePeriodMode || goods.getAvailablePeriod() != null) && NumberUtils.isNotZero(smallQty)) {
                                        // With luQty 12, smallQty "30" and bigQty "1", the
                                        // division gives 2 and remainder 6. The result is bigQty
                                        // "3" and smallQty "6".
                                        BigDecimal[] bigQtyAndSmallQty = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);

                                        bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), bigQtyAndSmallQty[0]));
                                        smallQty = ObjectUtils.toString(bigQtyAndSmallQty[1]);
                                    } else if (isTruckSale() && goods.getAvailablePeriod() != null && targetOrder != null && targetOrder.getType() != null && targetOrder.getType().equals(Order.Type.salesOrder) && NumberUtils.isNotZero(smallQty)) {
                                        // 车销单
                                        BigDecimal[] bigQtyAndSmallQty = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);

                                        bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), bigQtyAndSmallQty[0]));
                                        smallQty = ObjectUtils.toString(bigQtyAndSmallQty[1]);
                                    }
                                    // On this path every entered value, gifts included, is stored
                                    // negated, and no stock or sale-quantity check runs.
                                    if (billingType == 41) {
                                        saveQtys(NumberUtils.toMinusBigDecimal(bigQty),
                                                NumberUtils.toMinusBigDecimal(smallQty),
                                                NumberUtils.toMinusBigDecimal(bigGift),
                                                NumberUtils.toMinusBigDecimal(smallGift));
                                    } else {
                                        BigDecimal saleQtyBig = NumberUtils.toBigDecimal(bigQty);
                                        BigDecimal saleQtySmall = NumberUtils.toBigDecimal(smallQty);
                                        BigDecimal inputPrice = NumberUtils.toBigDecimal(price);
                                        // Everything is counted in small units. With bigQty 2,
                                        // luQty 12 and smallQty 5, the total is 29.
                                        double totalQty = NumberUtils.add(NumberUtils.multiply(saleQtyBig, luQty), saleQtySmall).doubleValue();
                                        BigDecimal saleQtyGiftBig = BigDecimal.ZERO;
                                        BigDecimal saleQtyGiftSmall = BigDecimal.ZERO;
                                        // Gift quantities typed on the keyboard win. When none are
                                        // typed, the gifts the billing already holds are kept.
                                        // Otherwise both are zero.
                                        if (StringUtils.isNotEmpty(bigGift) || StringUtils.isNotEmpty(smallGift)) {
                                            saleQtyGiftBig = NumberUtils.toBigDecimal(bigGift);
                                            saleQtyGiftSmall = NumberUtils.toBigDecimal(smallGift);
                                        } else if (billing.haveGift()) {
                                            if (billing.getGiftBig() != null) {
                                                saleQtyGiftBig = billing.getGiftBig().getSaleQty();
                                            } else {
                                                saleQtyGiftBig = BigDecimal.ZERO;
                                            }
                                            if (billing.getGiftSmall() != null) {
                                                saleQtyGiftSmall = billing.getGiftSmall().getSaleQty();
                                            } else {
                                                saleQtyGiftSmall = BigDecimal.ZERO;
                                            }
                                        }
                                        double giftQty = NumberUtils.add(NumberUtils.multiply(saleQtyGiftBig, luQty), saleQtyGiftSmall).doubleValue();
                                        // Gifts count toward the same limit as sold quantities.
                                        totalQty = NumberUtils.add(totalQty, giftQty);
                                        double qty = NumberUtils.toDouble(goods.getQty());
                                        double saleQty = NumberUtils.toDouble(inputPrice);

                                        // For orderType 2, the quantities already recorded on this
                                        // billing are added back to the goods quantity. A re-edit
                                        // then checks against stock that includes its own earlier
                                        // entry.
                                        if (orderType == 2) {
                                            // 累加已录入的数量
                                            BigDecimal dltQty = BigDecimal.ZERO;

                                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                dltQty = billing.getOrderDtlBig().getQty();
                                            }

                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                dltQty = NumberUtils.add(dltQty, billing.getOrderDtlSmall().getQty());
                                            }

                                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                dltQty = NumberUtils.add(dltQty, billing.getGiftBig().getQty());
                                            }

                                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                dltQty = NumberUtils.add(dltQty, billing.getGiftSmall().getQty());
                                            }
                                            qty = qty + NumberUtils.toDouble(dltQty);
                                        }
                                        // The limits apply to every order type except an owe-goods
                                        // order. The exception is lifted for a finished owe-goods
                                        // order when orderType is 2.
                                        if ((!targetOrder.getType().equals(Order.Type.oweGoodsOrder))
                                                || (orderType == 2 && targetOrder.getType().equals(Order.Type.oweGoodsOrder) && targetOrder.getStatus() != null && targetOrder.getStatus().equals(Order.Status.finished))) {
                                            // Returning false rejects the entry. Nothing is saved
                                            // and the billing keeps its previous lines.
                                            if (isTruckSale() && !allowNegativeInventory && totalQty > qty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                return false;
                                            }
                                            // This check runs only outside truck sale, only when a
                                            // price string came back, and only when over-sale is
                                            // not allowed.
                                            if (StringUtils.isNotEmpty(price) && !isTruckSale() && !allowOverSaleQty && totalQty > saleQty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                return false;
                                            }
                                        }

                                        saveQtys(saleQtyBig, saleQtySmall, saleQtyGiftBig, saleQtyGiftSmall);
                                    }
                                }
                                return true;
                            }

                            /**
                             * 将数量保存到购货单
                             *
                             */
                            private void saveQtys(BigDecimal saleQtyBig, BigDecimal saleQtySmall, BigDecimal saleQtyGiftBig, BigDecimal saleQtyGiftSmall) {
                                // A non-zero quantity attaches the line. Zero or empty removes it,
                                // so clearing a field deletes that line from the billing.
                                if (NumberUtils.isNotZero(saleQtyBig)) {
                                    orderDtlBig.setSaleQty(saleQtyBig);
                                    billing.setOrderDtlBig(orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }
                                if (NumberUtils.isNotZero(saleQtySmall)) {
                                    orderDtlSmall.setSaleQty(saleQtySmall);
                                    billing.setOrderDtlSmall(orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                                if (NumberUtils.isNotZero(saleQtyGiftBig)) {
                                    giftBig.setSaleQty(saleQtyGiftBig);
                                    // Every gift line written here gets defaultGiftType2, which
                                    // replaces any gift type it held before.
                                    giftBig.setGiftType(defaultGiftType2);
                                    billing.setGiftBig(giftBig);
                                } else {
                                    billing.removeGiftBig();
                                }
                                if (NumberUtils.isNotZero(saleQtyGiftSmall)) {
                                    giftSmall.setSaleQty(saleQtyGiftSmall);
                                    giftSmall.setGiftType(defaultGiftType2);
                                    billing.setGiftSmall(giftSmall);
                                } else {
                                    billing.removeGiftSmall();
                                }
                                // Discount rate priority: a big line flagged as rate-updated, then
                                // such a small line, then the goods' recent rate, then
                                // defaultDiscountRate. For commonType 2 or orderType 41 the recent
                                // rate is copied even when it is null.
                                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                } else if ((goods.getRecentDiscountRate() != null && billing.getCommonType() == 1) || billing.getCommonType() == 2 || orderType == 41) {//上次折扣率
                                    billing.setDiscountRate(goods.getRecentDiscountRate());
                                } else {
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                                // 有销售、赠品则加入购物车，否则从购物车中移除
                                if (!billing.haveOrderDtl() && !billing.haveGift()) {
                                    removeBilling(billing);
                                } else {
                                    addBilling(billing);
                                    // 车销加载有效期
                                    if (isTruckSale() && goods.getAvailablePeriod() != null && targetOrder != null && targetOrder.getType() != null && Order.Type.salesOrder.equals(targetOrder.getType())) {
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                }
                            }

                        });
            } else {
                // This keyboard edits only the sale quantities. The gift lines captured above
                // still count toward the stock limit through lines 281-283.
                numberKeyboardManager.showDoubleKeyboard(
                        isTruckSale(), goods.getId(), targetOrder.getId(), canOrderAllStock ? null : targetOrder.getDeliveryWarehouse(), goods.getLuQty(), orderDtlBig, orderDtlSmall,
                        new DoubleKeyboardFragment.Callback() {

                            @Override
                            public boolean callback(String bigQty, String smallQty, String price) {
                                if (StringUtils.isNotEmpty(price)) {// 去掉千位分隔符
                                    price = price.replace(",", "");
                                }
                                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty)) {

                                    BigDecimal luQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                    luQty = NumberUtils.isNotZero(luQty) ? luQty : BigDecimal.ONE;
                                    // 按有效期出库时，小单位数量满一个大单位则转换成大单位相加
                                    if (availablePeriodMode && NumberUtils.isNotZero(smallQty)) {
                                        BigDecimal[] bigQtyAndSmallQty = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);
                                        bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), bigQtyAndSmallQty[0]));
                                        smallQty = ObjectUtils.toString(bigQtyAndSmallQty[1]);
                                    } else if (isTruckSale() && goods.getAvailablePeriod() != null && targetOrder != null && targetOrder.getType() != null && Order.Type.salesOrder.equals(targetOrder.getType()) && NumberUtils.isNotZero(smallQty)) { //车销
                                        BigDecimal[] bigQtyAndSmallQty = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);
                                        bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), bigQtyAndSmallQty[0]));
                                        smallQty = ObjectUtils.toString(bigQtyAndSmallQty[1]);
                                    }
                                    // This keyboard negates by the billing's commonType.
                                    if (billing.getCommonType() == 41) {
                                        saveOneUnitQty(NumberUtils.toMinusBigDecimal(bigQty), NumberUtils.toMinusBigDecimal(smallQty));
                                    } else {
                                        BigDecimal saleQtyBig = NumberUtils.toBigDecimal(bigQty);
                                        BigDecimal saleQtySmall = NumberUtils.toBigDecimal(smallQty);
                                        BigDecimal inputPrice = NumberUtils.toBigDecimal(price);
                                        double totalQty = NumberUtils.add(NumberUtils.multiply(saleQtyBig, luQty), saleQtySmall).doubleValue();
                                        BigDecimal giftBigDec = (giftBig != null ? giftBig.getSaleQty() : BigDecimal.ZERO);// 大单位赠品
                                        BigDecimal giftSmallDec = (giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO);// 小单位赠品
                                        double giftQty = NumberUtils.add(NumberUtils.multiply(giftBigDec, luQty), giftSmallDec).doubleValue();
                                        totalQty = NumberUtils.add(totalQty, giftQty);// 总销量
                                        double qty = NumberUtils.toDouble(goods.getQty());
                                        double saleQty = NumberUtils.toDouble(inputPrice);
                                        if (orderType == 2) {
                                            // 累加已录入的数量
                                            BigDecimal dltQty = BigDecimal.ZERO;
                                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                dltQty = billing.getOrderDtlBig().getQty();
                                            }
                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                dltQty = NumberUtils.add(dltQty, billing.getOrderDtlSmall().getQty());
                                            }
                                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                dltQty = NumberUtils.add(dltQty, billing.getGiftBig().getQty());
                                            }
                                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                dltQty = NumberUtils.add(dltQty, billing.getGiftSmall().getQty());
                                            }
                                            qty = qty + NumberUtils.toDouble(dltQty);
                                        }
                                        //非欠货单和已完成的欠货单时判断
                                        if (!(Order.Type.oweGoodsOrder.equals(targetOrder.getType()))
                                                || (orderType == 2 && Order.Type.oweGoodsOrder.equals(targetOrder.getType()) && targetOrder.getStatus() != null && Order.Status.finished.equals(targetOrder.getStatus()))) {
                                            //累加总销量超过库存报错
                                            if (isTruckSale() && !allowNegativeInventory && totalQty > qty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                return false;
                                            }
                                            //累加总销量超过可销量时报错
                                            if (StringUtils.isNotEmpty(price) && !isTruckSale() && !allowOverSaleQty && totalQty > saleQty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                return false;
                                            }
                                        }
                                        saveOneUnitQty(saleQtyBig, saleQtySmall);
                                    }
                                    // The list is refreshed after every accepted non-empty entry,
                                    // whether the lines were saved or removed.
                                    mBillingAdapter.notifyDataSetChanged();
                                }
                                return true;
                            }

                            /**
                             * 保存大小单位销量
                             *
                             */
                            private void saveOneUnitQty(BigDecimal saleQty1, BigDecimal saleQty2) {
                                if (NumberUtils.isNotZero(saleQty1)) {
                                    orderDtlBig.setSaleQty(saleQty1);
                                    billing.setOrderDtlBig(orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }
                                if (NumberUtils.isNotZero(saleQty2)) {
                                    orderDtlSmall.setSaleQty(saleQty2);
                                    billing.setOrderDtlSmall(orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                } else if (((goods.getRecentDiscountRate() != null) && billing.getCommonType() == 1) || billing.getCommonType() == 2 || orderType == 41) {
                                    billing.setDiscountRate(goods.getRecentDiscountRate());
                                } else {
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                                // 促销价时记录时段促销
                                if (billing != null && goods != null && goods.getPriceSource() != null && "promotionPrice".equals(String.valueOf(goods.getPriceSource()))) {
                                    if (NumberUtils.isNotZero(saleQty1) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                        billing.getOrderDtlBig().setTimePromotion(goods.getTimePromotion());
                                    }
                                    if (NumberUtils.isNotZero(saleQty2) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                        billing.getOrderDtlSmall().setTimePromotion(goods.getTimePromotion());
                                    }
                                }
                                // 有销售、赠品则加入购物车，否则从购物车中移除
                                if (!billing.haveOrderDtl() && !billing.haveGift()) {
                                    removeBilling(billing);
                                } else {
                                    addBilling(billing);
                                    // 车销加载有效期
                                    if (isTruckSale() && goods.getAvailablePeriod() != null && targetOrder != null && targetOrder.getType() != null && Order.Type.salesOrder.equals(targetOrder.getType())) {
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                }
                            }
                        });

            }
        } else { // 货品价格为0
            // With a zero price no quantities are asked for. The goods go through the same add
            // path as the available-period case.
            if (isMixBilling) {
                addGoods(goods, billing.getCommonType());
            } else {
                addGoodsToBilling(goods);
            }
        }
    }
}
