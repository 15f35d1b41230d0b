package ue.ykx.order;
import android.view.View;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.NumberKeyboardPresentFragment;

/**
 * This screen builds billings for goods rows and updates them from number-keyboard input.
 */
@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private OrderVo order;
    private Goods.SaleMode saleMode;
    /**
     * When false, the order's delivery warehouse is passed to the keyboard.
     */
    private boolean canOrderAllStock = false;
    /**
     * This rate is used when goods carry no recent discount rate and the user has not changed the
     * rate.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    /**
     * This gift type is written on every gift line created from the keyboard.
     */
    private String defaultGiftType2 = "标准";

    private int orderType;

    /**
     * When true, the non-truck sale-quantity limit checks are skipped.
     */
    private boolean allowBeyondSaleQty;
    /**
     * When true, the truck-sale stock check is skipped.
     */
    private boolean allowBeyondCarQty;

    public CommonAdapter<GoodsVo> mBillingAdapter;
    private ShoppingCartAdapter shoppingCartAdapter;
    private List<Billing> billings;

    private NumberKeyboardManager numberKeyboardManager;

    /**
     * This edits one goods row's billing through the number keyboard. The present keyboard is used
     * when the goods are a default gift, the plain one otherwise.
     */
    private void showNumverKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // 只有退货订单使用退货形式开单
        if ((this.order != null) && (this.order.getType() != null) && Order.Type.returnOrder.equals(this.order.getType())) {
            // Common type 41 is set only for returnOrder orders. The check below reads it back to
            // send goods with an available period straight to addGoods.
            billing.setCommonType(41);
        }

        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
            // Existing lines on the billing are reused so edits keep their fields; missing ones
            // are built from goodsVo. They are final so the keyboard callbacks can fill them
            // later.
            final OrderDtlVo orderDtlBig = (billing.getOrderDtlBig() != null) ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
            final OrderDtlVo orderDtlSmall = (billing.getOrderDtlSmall() != null) ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
            final OrderDtlVo giftBig = (billing.getGiftBig() != null) ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
            final OrderDtlVo giftSmall = (billing.getGiftSmall() != null) ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);

            // No keyboard in these cases: the goods go to addGoods instead. That covers
            // return-type goods with an available period and goods whose price for their own sale
            // mode is zero.
            if ((41 == billing.getCommonType()) && (goodsVo.getAvailablePeriod() != null)) {
                this.addGoods(goodsVo);
                return;
            } else if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) && (!NumberUtils.isNotZero(orderDtlBig.getSalePrice()))) {
                this.addGoods(goodsVo);
                return;
            } else if (Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode()) && (!NumberUtils.isNotZero(orderDtlSmall.getSalePrice()))) {
                this.addGoods(goodsVo);
                return;
            }

            // Entire-sale goods use big-unit quantities and luUnit. Any other sale mode, null
            // included, uses small-unit ones.
            BigDecimal saleQty = BigDecimal.ZERO, giftQty = BigDecimal.ZERO;
            String unit = null;
            if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                saleQty = billing.getBigSaleQty();
                giftQty = billing.getBigGiftQty();
                unit = billing.getLuUnit();
            } else {
                saleQty = billing.getSmallSaleQty();
                giftQty = billing.getSmallGiftQty();
                unit = billing.getUnit();
            }

            if (BooleanUtils.isTrue(goodsVo.getIsDefaultGift())) {
                // 显示搭赠输入键盘
                this.numberKeyboardManager.showPresent(this.isTruckSale(), saleQty, giftQty, unit, goodsVo.getId(), this.order.getId(), (this.canOrderAllStock) ? null : this.order.getDeliveryWarehouse(),
                        new NumberKeyboardPresentFragment.Callback() {
                            @Override
                            public boolean callback(String saleQuantity, String giftQuantity, String priceQuantity) {
                                // Commas are stripped before parsing, so "1,200" becomes "1200".
                                String priceStr = priceQuantity;
                                if (StringUtils.isNotEmpty(priceQuantity)) {
                                    priceStr = priceQuantity.replace(",", "");
                                }
                                // 是否有销售或赠送
                                if (StringUtils.isNotEmpty(saleQuantity) || StringUtils.isNotEmpty(giftQuantity)) {
                                    // 销售或赠送的值为零时
                                    if (!NumberUtils.isNotZero(saleQuantity) && !NumberUtils.isNotZero(giftQuantity)) {
                                        // When neither value is non-zero the billing is discarded
                                        // rather than kept with zero lines.
                                        BillingActivity.this.discardBilling(billing);
                                    } else {
                                        // 当赠送或销售不为零时
                                        double amountS = (StringUtils.isNotEmpty(saleQuantity) && NumberUtils.isNotZero(saleQuantity)) ? NumberUtils.toDouble(saleQuantity) : 0;
                                        double amountG = (StringUtils.isNotEmpty(giftQuantity)) ? NumberUtils.toDouble(giftQuantity) : 0;
                                        double stockQty = NumberUtils.toDouble(goodsVo.getQty());

                                        // 如果是退货开单
                                        if (BillingActivity.this.orderType == 41) {
                                            if (amountS != 0) {
                                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                    billing.setBigSaleQty(TypeUtils.toBigDecimal(-amountS));
                                                } else {
                                                    billing.setSmallSaleQty(TypeUtils.toBigDecimal(-amountS));
                                                }
                                            } else {
                                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                    billing.removeOrderDtlBig();
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }

                                            if (amountG != 0) {
                                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                    giftBig.setSaleQty(TypeUtils.toBigDecimal(-amountG));
                                                    giftBig.setGiftType(BillingActivity.this.defaultGiftType2);
                                                    billing.setGiftBig(giftBig);
                                                } else {
                                                    giftSmall.setSaleQty(TypeUtils.toBigDecimal(-amountG));
                                                    giftSmall.setGiftType(BillingActivity.this.defaultGiftType2);
                                                    billing.setGiftSmall(giftSmall);
                                                }
                                            } else {
                                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                    billing.removeGiftBig();
                                                } else {
                                                    billing.removeGiftSmall();
                                                }
                                            }
                                        } else {
                                            // priceStr is the keyboard's third value with commas
                                            // removed. Below it serves as the sale-quantity limit.
                                            double price = NumberUtils.toDouble(priceStr);
                                            // For orderType 2 the quantities already on this
                                            // billing (sale line plus gift line of the same unit)
                                            // are added back to stock, so re-editing a row is
                                            // checked against stock plus what the row already
                                            // holds. For example, stock 10 with 4 sold and 1 gift
                                            // on the row allows up to 15. The big line is used
                                            // only for entire-sale goods whose big line has a
                                            // non-zero quantity; otherwise the small line is used.
                                            if (BillingActivity.this.orderType == 2) {
                                                if ((goodsVo != null) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                                    stockQty = NumberUtils.toDouble(goodsVo.getQty());
                                                }
                                                BigDecimal qty = BigDecimal.ZERO;
                                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) && (billing.getOrderDtlBig() != null) && (NumberUtils.isNotZero(billing.getOrderDtlBig().getQty()))) {
                                                    qty = billing.getOrderDtlBig().getQty();

                                                    if ((billing.getGiftBig() != null) && (NumberUtils.isNotZero(billing.getGiftBig().getQty()))) {
                                                        qty = NumberUtils.add(qty, billing.getGiftBig().getQty());
                                                    }

                                                } else if ((billing.getOrderDtlSmall() != null) && (NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty()))) {
                                                    qty = billing.getOrderDtlSmall().getQty();

                                                    if ((billing.getGiftSmall() != null) && (NumberUtils.isNotZero(billing.getGiftSmall().getQty()))) {
                                                        qty = NumberUtils.add(qty, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                                stockQty += NumberUtils.toDouble(qty);
                                            }

                                            BigDecimal giftAmount = BigDecimal.ZERO;
                                            if (StringUtils.isNotEmpty(giftQuantity) && NumberUtils.isNotZero(giftQuantity)) {
                                                giftAmount = NumberUtils.toBigDecimal(giftQuantity);
                                            }
                                            // 本车可销量
                                            double beyondCarQty = stockQty - NumberUtils.toDouble(giftAmount);
                                            // 商品可售量
                                            double salableQty = price - NumberUtils.toDouble(giftAmount);
                                            // Limits apply to every order type except
                                            // oweGoodsOrder. An oweGoodsOrder is checked only when
                                            // orderType is 2 and its status is finished.
                                            if (!BillingActivity.this.order.getType().equals(Order.Type.oweGoodsOrder)
                                                    || (BillingActivity.this.orderType == 2 && BillingActivity.this.order
                                                    .getType().equals(Order.Type.oweGoodsOrder)
                                                    && BillingActivity.this.order.getStatus() != null && BillingActivity.this.order.getStatus().equals(Order.Status.finished))) {
                                                // These checks run in order, and each shows a toast
                                                // and returns false before the billing is touched.
                                                // The first rejects a non-truck sale above the
                                                // entered limit. The second rejects a truck sale
                                                // above the stock left after the gift. The third
                                                // rejects a non-truck sale above the limit left
                                                // after the gift.
                                                if (StringUtils.isNotEmpty(priceStr) && !isTruckSale() && !BillingActivity.this.allowBeyondSaleQty && amountS > NumberUtils.toDouble(priceStr)) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);

                                                    return false;
                                                } else if (isTruckSale() && !BillingActivity.this.allowBeyondCarQty && amountS > beyondCarQty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);

                                                    return false;
                                                } else if (StringUtils.isNotEmpty(priceStr) && !isTruckSale() && !BillingActivity.this.allowBeyondSaleQty && amountS > salableQty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);

                                                    return false;
                                                }
                                            }

                                            // A zero sale removes the detail line instead of
                                            // storing zero.
                                            if (amountS != 0) {
                                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                                    billing.setBigSaleQty(NumberUtils.toBigDecimal(saleQuantity));
                                                } else {
                                                    billing.setSmallSaleQty(NumberUtils.toBigDecimal(saleQuantity));
                                                }
                                            } else {
                                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                                    billing.removeOrderDtlBig();
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }

                                            // Each gift line set here gets defaultGiftType2. A
                                            // zero gift removes the gift line.
                                            if (amountG != 0) {
                                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                                    giftBig.setSaleQty(NumberUtils.toBigDecimal(giftQuantity));
                                                    giftBig.setGiftType(BillingActivity.this.defaultGiftType2);
                                                    billing.setGiftBig(giftBig);
                                                } else {
                                                    giftSmall.setSaleQty(NumberUtils.toBigDecimal(giftQuantity));
                                                    giftSmall.setGiftType(BillingActivity.this.defaultGiftType2);
                                                    billing.setGiftSmall(giftSmall);
                                                }
                                            } else {
                                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                                    billing.removeGiftBig();
                                                } else {
                                                    billing.removeGiftSmall();
                                                }
                                            }
                                        }

                                        // 设置折扣率
                                        if (billing.getOrderDtlBig() != null) {
                                            if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {
                                                if (goodsVo.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(BillingActivity.this.defaultDiscountRate);
                                                }
                                            }
                                        } else if (billing.getOrderDtlSmall() != null) {
                                            if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {
                                                if (goodsVo.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(BillingActivity.this.defaultDiscountRate);
                                                }
                                            }
                                        }

                                        // 开单
                                        BillingActivity.this.addBilling(billing);

                                        // 如果开车销售
                                        if (isTruckSale() && (goodsVo.getAvailablePeriod() != null) && (BillingActivity.this.order != null)
                                                && (BillingActivity.this.order.getType() != null) && Order.Type.salesOrder.equals(BillingActivity.this.order.getType())
                                                ) {
                                            BillingActivity.this.loadingAvailablePeriodData(billing, goodsVo);
                                        }
                                    }
                                    BillingActivity.this.mBillingAdapter.notifyDataSetChanged();
                                }

                                return true;
                            }
                        }

                );
            } else {
                this.numberKeyboardManager.show(this.isTruckSale(), saleQty, unit, goodsVo.getId(), this.order.getId(), (this.canOrderAllStock) ? null : this.order.getDeliveryWarehouse(),
                        new NumberKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String saleQuantity, String giftQuantity) {
                                if (StringUtils.isNotEmpty(giftQuantity)) {
                                    giftQuantity = giftQuantity.replace(",", "");
                                }

                                // An empty sale changes nothing and refreshes nothing. A zero sale
                                // discards the billing.
                                if (StringUtils.isNotEmpty(saleQuantity)) {
                                    if (NumberUtils.isNotZero(saleQuantity)) {
                                        double amountS = NumberUtils.toDouble(saleQuantity);
                                        // The plain keyboard edits only the sale quantity, so any
                                        // gift already on the row's line counts toward the limit.
                                        // For example, entering 5 with an existing gift of 1
                                        // checks 6.
                                        double amountG = Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())?
                                                NumberUtils.toDouble((billing.getGiftBig() != null ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO)):
                                                NumberUtils.toDouble((billing.getGiftSmall() != null ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO));
                                        double totalQty = NumberUtils.add(amountS, amountG);

                                        double stockQty = NumberUtils.toDouble(goodsVo.getQty());
                                        // Here the return branch keys on order.getIsReturn, not
                                        // orderType. A null flag counts as false. Return
                                        // quantities are stored negated and skip all limit checks.
                                        if (BooleanUtils.isTrue(BillingActivity.this.order.getIsReturn())) {
                                            if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                                if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(-amountS))) {
                                                    orderDtlBig.setSaleQty(TypeUtils.toBigDecimal(-amountS));
                                                    billing.setOrderDtlBig(orderDtlBig);
                                                } else {
                                                    billing.removeOrderDtlBig();
                                                }
                                            } else {
                                                if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(-amountS))) {
                                                    orderDtlSmall.setSaleQty(TypeUtils.toBigDecimal(-amountS));
                                                    billing.setOrderDtlSmall(orderDtlSmall);
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }
                                        } else {
                                            // giftQuantity carries the limit from this keyboard.
                                            // It is compared against sale plus existing gift
                                            // below.
                                            double range = NumberUtils.toDouble(giftQuantity);
                                            if (BillingActivity.this.orderType == 2) {
                                                BigDecimal qty = BigDecimal.ZERO;
                                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) && (billing.getOrderDtlBig() != null) && (NumberUtils.isNotZero(billing.getOrderDtlBig().getQty()))) {
                                                    qty = billing.getOrderDtlBig().getQty();

                                                    if ((billing.getGiftBig() != null) && (NumberUtils.isNotZero(billing.getGiftBig().getQty()))) {
                                                        qty = NumberUtils.add(qty, billing.getGiftBig().getQty());
                                                    }

                                                } else if ((billing.getOrderDtlSmall() != null) && (NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty()))) {
                                                    qty = billing.getOrderDtlSmall().getQty();

                                                    if ((billing.getGiftSmall() != null) && (NumberUtils.isNotZero(billing.getGiftSmall().getQty()))) {
                                                        qty = NumberUtils.add(qty, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                                stockQty += NumberUtils.toDouble(qty);
                                            }

                                            if (!Order.Type.oweGoodsOrder.equals(BillingActivity.this.order.getType())
                                                    || (BillingActivity.this.orderType == 2 && Order.Type.oweGoodsOrder.equals(BillingActivity.this.order
                                                    .getType()) && BillingActivity.this.order.getStatus() != null && Order.Status.finished.equals(BillingActivity.this.order.getStatus()))) {
                                                // 如果是开车销售开单时的检查
                                                if (isTruckSale() && !BillingActivity.this.allowBeyondCarQty && totalQty > stockQty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);

                                                    return false;
                                                } else if (StringUtils.isNotEmpty(giftQuantity) && !isTruckSale() && !BillingActivity.this.allowBeyondSaleQty && totalQty > range) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);

                                                    return false;
                                                }
                                            }

                                            if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQuantity))) {
                                                    orderDtlBig.setSaleQty(NumberUtils.toBigDecimal(saleQuantity));
                                                    billing.setOrderDtlBig(orderDtlBig);
                                                } else {
                                                    billing.removeOrderDtlBig();
                                                }
                                            } else {
                                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQuantity))) {
                                                    orderDtlSmall.setSaleQty(NumberUtils.toBigDecimal(saleQuantity));
                                                    billing.setOrderDtlSmall(orderDtlSmall);
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }
                                        }

                                        // saleMode is recorded only on this plain-keyboard path.
                                        BillingActivity.this.saleMode = goodsVo.getSaleMode();

                                        if (billing.getOrderDtlBig() != null) {
                                            if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {
                                                if (goodsVo.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(BillingActivity.this.defaultDiscountRate);
                                                }
                                            }
                                        } else if (billing.getOrderDtlSmall() != null) {
                                            if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {
                                                if (goodsVo.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(BillingActivity.this.defaultDiscountRate);
                                                }
                                            }
                                        }

                                        // 订单产品的活动价
                                        if (billing != null && goodsVo != null && goodsVo.getPriceSource() != null) {
                                            if ("promotionPrice".equals(String.valueOf(goodsVo.getPriceSource()))) {
                                                if ( billing.getOrderDtlBig() != null && StringUtils.isNotEmpty(goodsVo.getTimePromotion()) ) {
                                                    billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
                                                }
                                                if ( billing.getOrderDtlSmall() != null && StringUtils.isNotEmpty(goodsVo.getTimePromotion()) ) {
                                                    billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                                                }
                                            }
                                        }

                                        BillingActivity.this.addBilling(billing);

                                        // 如果开车销售
                                        if (isTruckSale() && (goodsVo.getAvailablePeriod() != null) && (BillingActivity.this.order != null)
                                                && (BillingActivity.this.order.getType() != null) && Order.Type.salesOrder.equals(BillingActivity.this.order.getType())
                                                ) {
                                            BillingActivity.this.loadingAvailablePeriodData(billing, goodsVo);
                                        }
                                    } else {
                                        BillingActivity.this.discardBilling(billing);
                                    }

                                    BillingActivity.this.mBillingAdapter.notifyDataSetChanged();
                                    // Both the goods list and the cart are refreshed from the
                                    // current billings.
                                    BillingActivity.this.shoppingCartAdapter.notifyDataSetChanged(BillingActivity.this.billings);
                                }

                                return true;
                            }
                        }

                );
            }
        } else {
            // When the billing already has an available line or gift, no keyboard is shown and
            // placing the order takes over.
            this.startPlaceOrder(billing, null, goodsVo);
        }
    }
}
