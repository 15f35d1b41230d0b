package ue.ykx.order;
import android.view.View;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.math.BigDecimal;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.NumberKeyboardPresentFragment;

@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private NumberKeyboardManager numberKeyboardManager;
    private boolean canOrderAllStock = false;
    private boolean allowNegativeInventory;//是否允许负库存
    private boolean allowOverSaleQty;
    private String selectedWarehouse;//临时选中的仓库
    private String transferWarehouse;//调拨出/入
    public CommonAdapter<GoodsVo> mBillingAdapter;
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private String defaultGiftType2 = "标准";//促销类型:不是标准就是赠品!
    private Customer customer;
    private Goods.SaleMode saleMode;//大小单位
    private int billingType = 1;//单据开单业务类型
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private OrderVo order;
    private int orderType;
    private boolean isMixBilling = false;//是否是混合开单(单据类型为混合开单)

    /**
     * 显示数字键盘
     */
    private void showNumberKeyboard(final Billing billing, final GoodsVo goods) {
        // A billing that already holds usable sale or gift lines goes to the order screen instead
        // of the keyboard.
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
            startPlaceOrder(billing, null, goods);
            return;
        }
        // Existing lines are reused; otherwise fresh ones are built from the goods. They attach to
        // the billing only when the callback sets them.
        final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);//大单位信息
        final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);//小单位信息
        final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);//大单位赠品
        final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);//小单位赠品
        // Goods with common type 41 and an available period never reach the keyboard. Those
        // without a price are added directly, and the rest stop here.
        if (billing.getCommonType() == 41 && goods.getAvailablePeriod() != null) {
            if (Goods.SaleMode.entireSales.equals(goods.getSaleMode()) && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {//只填赋码不填金额的情况
                addGoodsToBilling(goods);
                return;
            } else if (Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode()) && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {//只填赋码不填金额的情况
                addGoodsToBilling(goods);
                return;
            }
            // Priced goods with common type 41 and an available period leave without any change.
            return;
        } else {
            if (Goods.SaleMode.entireSales.equals(goods.getSaleMode()) && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {//只填赋码不填金额的情况
                addGoodsToBilling(goods);
                return;
            } else if (Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode()) && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {//只填赋码不填金额的情况
                addGoodsToBilling(goods);
                return;
            }
        }

        String deliveryWarehouse = null;
        BigDecimal  bigSaleQty = BigDecimal.ZERO;
        BigDecimal bigGiftQty = BigDecimal.ZERO;
        String unit = null;
        // Entire sales read the big-unit quantities and the luUnit unit; every other mode reads
        // the small unit.
        if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            bigSaleQty = billing.getBigSaleQty();
            bigGiftQty = billing.getBigGiftQty();
            unit = billing.getLuUnit();
        } else {
            bigSaleQty = billing.getSmallSaleQty();
            bigGiftQty = billing.getSmallGiftQty();
            unit = billing.getUnit();
        }

        // In mixed billing, common type 41 edits the return order and everything else edits the
        // add order; otherwise the single order is used.
        final OrderVo targetOrder = isMixBilling ?    //哪个单据的数字键盘
                billing.getCommonType() == 41 ? returnOrder : addOrder : order;
        // Warehouse precedence: truck sales use the last warehouse. Otherwise order type 41 with a
        // transfer warehouse uses it, then the selected warehouse, then the customer's delivery
        // warehouse.
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
            if (isTruckSale()) {
                targetOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
            } else {
                if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
                    targetOrder.setDeliveryWarehouse(transferWarehouse);
                } else {
                    if (StringUtils.isEmpty(selectedWarehouse)) {
                        targetOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        targetOrder.setDeliveryWarehouse(selectedWarehouse);
                    }
                }
            }
        } else if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
            targetOrder.setDeliveryWarehouse(transferWarehouse);
        } else {
            targetOrder.setDeliveryWarehouse(targetOrder.getDeliveryWarehouse());
        }

        // Goods with a default gift get the keyboard that also edits gift and price quantities;
        // other goods get the sale-only keyboard.
        if (BooleanUtils.isTrue(goods.getIsDefaultGift())) {
            numberKeyboardManager.showPresent(isTruckSale(), bigSaleQty, bigGiftQty, unit,
                    goods.getId(), targetOrder.getId(),
                    canOrderAllStock ? deliveryWarehouse : targetOrder.getDeliveryWarehouse(), new NumberKeyboardPresentFragment.Callback() {
                        @Override
                        public boolean callback(String saleQty, String giftQty, String priceQty) {
                            if (StringUtils.isNotEmpty(priceQty)) {
                                // Commas are stripped so that grouped input such as "1,200" parses
                                // as a number.
                                priceQty = priceQty.replace(",", "");
                            }
                            // When both values are empty nothing changes and the keyboard still
                            // closes with true. When both are zero, the empty billing is removed.
                            if (StringUtils.isNotEmpty(saleQty) || StringUtils.isNotEmpty(giftQty)) {
                                if (NumberUtils.isNotZero(saleQty) || NumberUtils.isNotZero(giftQty)) {
                                    double bigSaleQty = StringUtils.isNotEmpty(saleQty) && NumberUtils.isNotZero(saleQty) ? NumberUtils.toDouble(saleQty) : 0;
                                    double bigGiftQty = StringUtils.isNotEmpty(giftQty) ? NumberUtils.toDouble(giftQty) : 0;
                                    double qty = NumberUtils.toDouble(goods.getQty());
                                    // On a return billing, quantities are stored negated. For
                                    // example, entering 3 stores -3. A zero value removes the
                                    // matching line instead.
                                    if (billingType == 41) {
                                        if (bigSaleQty != 0) { //退货 还原
                                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                billing.setBigSaleQty(TypeUtils.toBigDecimal(0 - bigSaleQty));
                                            } else {
                                                billing.setSmallSaleQty(TypeUtils.toBigDecimal(0 - bigSaleQty));
                                            }
                                        } else {
                                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                billing.removeOrderDtlBig();
                                            } else {
                                                billing.removeOrderDtlSmall();
                                            }
                                        }
                                        if (bigGiftQty != 0) {
                                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                // Gift lines are always tagged with the default gift
                                                // type before they are attached.
                                                giftBig.setSaleQty(TypeUtils.toBigDecimal(0 - bigGiftQty));
                                                giftBig.setGiftType(defaultGiftType2);
                                                billing.setGiftBig(giftBig);
                                            } else {
                                                giftSmall.setSaleQty(TypeUtils.toBigDecimal(0 - bigGiftQty));
                                                giftSmall.setGiftType(defaultGiftType2);
                                                billing.setGiftSmall(giftSmall);
                                            }
                                        } else {
                                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                billing.removeGiftBig();
                                            } else {
                                                billing.removeGiftSmall();
                                            }
                                        }

                                    } else {
                                        double priceSaleQty = NumberUtils.toDouble(priceQty);
                                        if (orderType == 2) {
                                            if (goods != null) {
                                                if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                                                    qty = NumberUtils.toDouble(goods.getQty());
                                                }
                                            }
                                            BigDecimal tempQty = BigDecimal.ZERO;
                                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)
                                                    && billing.getOrderDtlBig() != null
                                                    && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                tempQty = billing.getOrderDtlBig().getQty();
                                                if (billing.getGiftBig() != null) {
                                                    if (NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                        tempQty = NumberUtils.add(tempQty, billing.getGiftBig().getQty());
                                                    }
                                                }
                                            } else if (billing.getOrderDtlSmall() != null
                                                    && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                tempQty = billing.getOrderDtlSmall().getQty();
                                                if (billing.getGiftSmall() != null) {
                                                    if (NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                        tempQty = NumberUtils.add(tempQty, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                            }
                                            // For order type 2, the line's current sale and gift
                                            // quantities are added back to the goods quantity
                                            // before checking. For example, goods qty 5 with an
                                            // existing line of 3 and gift 1 gives 9.
                                            qty = qty + NumberUtils.toDouble(tempQty);
                                        }
                                        BigDecimal giftSaleQty = BigDecimal.ZERO;
                                        if (StringUtils.isNotEmpty(giftQty)) {
                                            if (NumberUtils.isNotZero(giftQty)) {
                                                giftSaleQty = NumberUtils.toBigDecimal(giftQty);
                                            }
                                        }
                                        // Truck-sale room is the adjusted quantity minus the gift
                                        // being entered. For example, qty 9 and gift 2 allow a
                                        // sale of at most 7.
                                        double countqty = qty - NumberUtils.toDouble(giftSaleQty);
                                        // Non-truck room is the price quantity minus the gift
                                        // being entered. For example, a price quantity of 10 and a
                                        // gift of 3 reject any sale above 7.
                                        double compareQty = priceSaleQty - NumberUtils.toDouble(giftSaleQty);
                                        // Stock checks run for every type except owe-goods orders;
                                        // an owe-goods order is checked only when order type is 2
                                        // and its status is finished.
                                        if (!Order.Type.oweGoodsOrder.equals(targetOrder.getType())
                                                || (orderType == 2 && Order.Type.oweGoodsOrder.equals(targetOrder.getType()) && targetOrder.getStatus() != null && Order.Status.finished.equals(targetOrder.getStatus()))) {  //如果类型为欠货只校验销售量与欠货库存
                                            if (StringUtils.isNotEmpty(priceQty) && !isTruckSale() && !allowOverSaleQty) {
                                                if (bigSaleQty > NumberUtils.toDouble(priceQty)) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }
                                            if (isTruckSale() && !allowNegativeInventory) {
                                                if (bigSaleQty > countqty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                    return false;
                                                }
                                            }
                                            if (StringUtils.isNotEmpty(priceQty) && !isTruckSale() && !allowOverSaleQty) {
                                                if (bigSaleQty > compareQty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }

                                        }


                                        // A zero sale drops the sale line, and a zero gift drops
                                        // the gift line, so the billing keeps only non-zero rows.
                                        if (bigSaleQty != 0) {
                                            if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                                                // The stored quantity comes from the entered text,
                                                // not from the parsed double.
                                                billing.setBigSaleQty(NumberUtils.toBigDecimal(saleQty));
                                            } else {
                                                billing.setSmallSaleQty(NumberUtils.toBigDecimal(saleQty));
                                            }
                                        } else {
                                            if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                                                billing.removeOrderDtlBig();
                                            } else {
                                                billing.removeOrderDtlSmall();
                                            }
                                        }
                                        if (bigGiftQty != 0) {
                                            if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                                                giftBig.setSaleQty(NumberUtils.toBigDecimal(giftQty));
                                                giftBig.setGiftType(defaultGiftType2);
                                                billing.setGiftBig(giftBig);
                                            } else {
                                                giftSmall.setSaleQty(NumberUtils.toBigDecimal(giftQty));
                                                giftSmall.setGiftType(defaultGiftType2);
                                                billing.setGiftSmall(giftSmall);
                                            }
                                        } else {
                                            if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                                                billing.removeGiftBig();
                                            } else {
                                                billing.removeGiftSmall();
                                            }
                                        }
                                    }

                                    // The big-unit line decides the discount rate; the small line
                                    // is consulted only when there is no big line. A rate the user
                                    // edited is kept.
                                    if (billing.getOrderDtlBig() != null) {
                                        if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {//如果修改了折扣率就不找最后成交折扣率
                                            if (goods.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                                billing.setDiscountRate(goods.getRecentDiscountRate());
                                            } else {
                                                // The fallback is the default rate of 100.
                                                billing.setDiscountRate(defaultDiscountRate);
                                            }
                                        }
                                    } else if (billing.getOrderDtlSmall() != null) {
                                        if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {//如果修改了折扣率就不找最后成交折扣率
                                            if (goods.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                                billing.setDiscountRate(goods.getRecentDiscountRate());
                                            } else {
                                                billing.setDiscountRate(defaultDiscountRate);
                                            }
                                        }
                                    }
                                    // The billing is added only after quantities and discount rate
                                    // are settled.
                                    addBilling(billing);

                                    // Shelf-life data loads only for truck-sale sales orders whose
                                    // goods have an available period.
                                    if (isTruckSale() && goods.getAvailablePeriod() != null && targetOrder != null && targetOrder.getType() != null && Order.Type.salesOrder.equals(targetOrder.getType())) {//车销销售开单,拉取商品保质期到固定格子
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                } else {
                                    removeBillingIfEmpty(billing);
                                }
                                // The list is refreshed on both the add and the remove paths.
                                mBillingAdapter.notifyDataSetChanged();
                            }
                            // Returning true closes the keyboard; the checks above return false to
                            // keep it open after the toast.
                            return true;
                        }
                    });
        } else {
            numberKeyboardManager.show(isTruckSale(), bigSaleQty, unit,
                    goods.getId(), targetOrder.getId(),
                    canOrderAllStock ? deliveryWarehouse : targetOrder.getDeliveryWarehouse(),
                    new NumberKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String saleQty, String giftQty) {
                            if (StringUtils.isNotEmpty(giftQty)) {
                                // Commas are stripped so that a grouped limit value parses as a
                                // number.
                                giftQty = giftQty.replace(",", "");
                            }
                            if (StringUtils.isNotEmpty(saleQty)) {
                                if (NumberUtils.isNotZero(saleQty)) {
                                    double bigSaleQty = NumberUtils.toDouble(saleQty);
                                    // The existing gift is read from the gift line matching the
                                    // sale mode; a missing gift line counts as zero.
                                    double bigGiftQty = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ?
                                            NumberUtils.toDouble(billing.getGiftBig() != null ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO) :
                                            NumberUtils.toDouble(billing.getGiftSmall() != null ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO);
                                    // The count joins the new sale with the gift already stored on
                                    // the matching unit's gift line, because this keyboard does
                                    // not edit gifts.
                                    double count = NumberUtils.add(bigSaleQty, bigGiftQty);
                                    double qty = NumberUtils.toDouble(goods.getQty());
                                    // Return lines hold negated sale quantities; a zero result
                                    // drops the line.
                                    if (BooleanUtils.isTrue(billing.getCommonType() == 41)) {
                                        if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(0.0 - bigSaleQty))) {
                                                orderDtlBig.setSaleQty(TypeUtils.toBigDecimal(0 - bigSaleQty));
                                                billing.setOrderDtlBig(orderDtlBig);
                                            } else {
                                                billing.removeOrderDtlBig();
                                            }
                                        } else {
                                            if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(0 - bigSaleQty))) {
                                                orderDtlSmall.setSaleQty(TypeUtils.toBigDecimal(0 - bigSaleQty));
                                                billing.setOrderDtlSmall(orderDtlSmall);
                                            } else {
                                                billing.removeOrderDtlSmall();
                                            }
                                        }
                                    } else {
                                        double giftSaleQty = NumberUtils.toDouble(giftQty);
                                        if (orderType == 2) {
                                            BigDecimal tempQty = BigDecimal.ZERO;
                                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)
                                                    && billing.getOrderDtlBig() != null
                                                    && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                tempQty = billing.getOrderDtlBig().getQty();
                                                if (billing.getGiftBig() != null) {
                                                    if (NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                        tempQty = NumberUtils.add(tempQty, billing.getGiftBig().getQty());
                                                    }
                                                }
                                            } else if (billing.getOrderDtlSmall() != null
                                                    && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                tempQty = billing.getOrderDtlSmall().getQty();
                                                if (billing.getGiftSmall() != null) {
                                                    if (NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                        tempQty = NumberUtils.add(tempQty, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                            }
                                            // For order type 2, the quantities already on this
                                            // line (sale plus gift) are added back to the goods
                                            // quantity, so re-editing a line does not count its
                                            // own amount against stock. For example, goods qty 5
                                            // with an existing line of 3 and gift 1 gives 9.
                                            qty = qty + NumberUtils.toDouble(tempQty);
                                        }
                                        if (!Order.Type.oweGoodsOrder.equals(targetOrder.getType())
                                                || (orderType == 2 && Order.Type.oweGoodsOrder.equals(targetOrder.getType()) && targetOrder.getStatus() != null && Order.Status.finished.equals(targetOrder.getStatus()))) {  //如果类型为欠货只校验销售量和欠货库存
                                            // These branches are exclusive. A truck sale that
                                            // allows negative inventory skips both checks, and the
                                            // limit check needs a non-empty second value.
                                            if (isTruckSale() && !allowNegativeInventory) {
                                                if (count > qty) {// 车销
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                    return false;
                                                }
                                            } else if (StringUtils.isNotEmpty(giftQty) && !isTruckSale() && !allowOverSaleQty) {
                                                // In this keyboard the second callback value is the
                                                // limit for non-truck sales, and it is compared
                                                // against sale plus the gift already on the line.
                                                // For example, with a limit of 10 and an existing
                                                // gift of 2, a sale of 9 gives 11 and is rejected.
                                                if (count > giftSaleQty) {  //非车销与欠货库存
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }
                                        }
                                        if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQty))) {
                                                orderDtlBig.setSaleQty(NumberUtils.toBigDecimal(saleQty));
                                                billing.setOrderDtlBig(orderDtlBig);
                                            } else {
                                                billing.removeOrderDtlBig();
                                            }
                                        } else {
                                            if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQty))) {
                                                orderDtlSmall.setSaleQty(NumberUtils.toBigDecimal(saleQty));
                                                billing.setOrderDtlSmall(orderDtlSmall);
                                            } else {
                                                billing.removeOrderDtlSmall();
                                            }
                                        }
                                    }
                                    // The sale mode of the goods last edited through this keyboard
                                    // is remembered.
                                    saleMode = goods.getSaleMode();
                                    // The big-unit line decides the discount rate; the small line
                                    // is consulted only when there is no big line. A rate the user
                                    // edited is kept.
                                    if (billing.getOrderDtlBig() != null) {
                                        if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {//如果修改了折扣率就不找最后成交折扣率
                                            if (goods.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                                billing.setDiscountRate(goods.getRecentDiscountRate());
                                            } else {
                                                billing.setDiscountRate(defaultDiscountRate);
                                            }
                                        }
                                    } else if (billing.getOrderDtlSmall() != null) {
                                        if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {//如果修改了折扣率就不找最后成交折扣率
                                            if ((goods.getRecentDiscountRate() != null && billing.getCommonType() == 1) || billing.getCommonType() == 2 || orderType == 41) {
                                                billing.setDiscountRate(goods.getRecentDiscountRate());
                                            } else {
                                                billing.setDiscountRate(defaultDiscountRate);
                                            }
                                        }
                                    }
                                    if (billing != null) {
                                        if (goods != null) {
                                            if (goods.getPriceSource() != null) {
                                                // The price source is compared by its text, so any
                                                // type whose text is "promotionPrice" matches.
                                                if ("promotionPrice".equals(String.valueOf(goods.getPriceSource()))) {
                                                    // The goods' time promotion is copied onto both unit
                                                    // lines, when present, before the billing is added.
                                                    if (billing.getOrderDtlBig() != null && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                                        OrderDtlVo orderDtlVo = billing.getOrderDtlBig();
                                                        orderDtlVo.setTimePromotion(goods.getTimePromotion());
                                                    }
                                                    if (billing.getOrderDtlSmall() != null && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                                        OrderDtlVo orderDtlVo = billing.getOrderDtlSmall();
                                                        orderDtlVo.setTimePromotion(goods.getTimePromotion());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The billing is added after quantities, discount rate and
                                    // time promotion are settled.
                                    addBilling(billing);

                                    if (isTruckSale() && goods.getAvailablePeriod() != null && targetOrder != null && targetOrder.getType() != null && Order.Type.salesOrder.equals(targetOrder.getType())) {//车销销售开单,拉取商品保质期到固定格子
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                } else {//如果删除某个行的商品，在删除前先判断是否存在赠品，存在就清除
                                    removeBillingIfEmpty(billing);
                                }
                                mBillingAdapter.notifyDataSetChanged();
                            }
                            // Returning true closes the keyboard; the checks above return false to
                            // keep it open after the toast.
                            return true;
                        }
                    });
        }
    }
}
