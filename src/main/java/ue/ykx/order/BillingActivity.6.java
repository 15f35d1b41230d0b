package ue.ykx.order;

import android.os.Bundle;
import android.view.View;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.ReturnReason;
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
import ue.ykx.order.dao.Record;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

/**
 * Shopping-cart screen for an order. It keeps one Billing per goods and sums their order details
 * into the order totals.
 */
@NBSInstrumented
public class BillingActivity extends BaseActivity implements
        View.OnClickListener, EditListHandler.ActionControl {
    // 是否允许超出车销库存提交
    private boolean allowBeyondCarQty;
    // 是否允许超出销售库存提交
    private boolean allowBeyondSaleQty;
    // 是否可以整车销售
    private boolean canOrderAllStock = false;
    // 整车销售时的商品数量
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    // 默认折扣率
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    /**
     * Sent to the order screen only for order types 1, 2 and 41.
     */
    private boolean billingReturn = false;
    // 修改价格是否必须经过制单员同意
    private boolean manualApproveModifiedPrice = false;
    private String approveModifiedPriceControl;
    // 不正常价格是否必须经过制单员同意
    private boolean manualApproveUnnormalPrice = false;
    private String approveUnnormalPriceControl;
    // 价格控制
    private boolean priceControl = true;
    // 赠送时是否必须经过制单员同意
    private boolean manualApproveGift = false;
    private String approveGiftControl;
    private ReturnReason returnReason;

    private ShoppingCartAdapter shoppingCartAdapter;

    public CommonAdapter<GoodsVo> mBillingAdapter;
    private PullToRefreshSwipeMenuListView listView;

    /**
     * Cart entries. They are looked up by goods through findBilling and removed once they hold no
     * order detail.
     */
    private List<Billing> billings;
    private List<Record> records;

    private int orderType;
    private OrderVo order;

    // 是否需要退货原因
    private boolean returnReasonEnabled = false;
    private boolean recordMode;
    private boolean priceChangeByLuQty;
    private boolean useDiscountRate;
    private int pageIndex2;
    /**
     * Set only when the plain order screen is opened, so it keeps the last such goods' mode until
     * the next one.
     */
    private Goods.SaleMode saleMode;

    /**
     * The rate is a percentage, so 100 leaves the price unchanged. For example, price 20 at rate
     * 85 gives 20 × 85 / 100 = 17. A null, zero or negative rate returns the price as is. Dividing
     * by 100 always terminates, so no rounding mode is needed.
     */
    private BigDecimal applyDiscountRate(BigDecimal price) {
        if (defaultDiscountRate != null && defaultDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
            return price.multiply(defaultDiscountRate).divide(new BigDecimal(100));
        } else {
            return price;
        }
    }

    public void refreshRecordAdapter() {
        // Every entry is the same empty GoodsVo instance, so only the row count follows records.
        // An empty records list gives an empty adapter.
        List<GoodsVo> souces = new ArrayList<GoodsVo>();
        GoodsVo vo = new GoodsVo();
        for (int i = 0; i < records.size(); i++) {
            souces.add(vo);
        }
        mBillingAdapter.notifyDataSetChanged(souces);
    }

    /**
     * 设置点击商品之后选择的商品
     *
     * @param orderDtl OrderDtl
     */
    private void setOrderDtl(OrderDtlVo orderDtl) {
        // An existing billing for the same goods is updated in place, and otherwise a new one is
        // appended. Either way, only one billing per goods is created here. Adapters are not
        // notified.
        Billing billing = findBilling(orderDtl.getGoods());
        if (billing != null) {
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }
        } else {
            billing = new Billing();
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }
            billings.add(billing);
        }
        calculateTotal();
    }

    /**
     * 添加到购物车
     *
     * @param billing 订货单
     */
    private void addBilling(Billing billing) {
        // The contains check, which uses equals, keeps a billing from being listed twice. Adapters
        // and totals are refreshed even when nothing was added.
        if (!billings.contains(billing)) {
            billings.add(billing);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    private void clearOrderDtl(OrderDtlVo orderDtl) {
        Billing billing = findBilling(orderDtl.getGoods());
        if (billing != null) {
            if (!billing.removeOrderDtl()) {  // 清除订货单
                billings.remove(billing);     // 如果订货单和赠品都为空，移除
            }
        }
        // Adapters and totals refresh even when no billing matched the goods.
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * 清除订货单
     *
     * @param billing 订货单
     */
    private void discardBilling(Billing billing) {
        if (billing != null) {
            if (!billing.removeOrderDtl()) {  // 清除订货单
                billings.remove(billing);     // 如果订货单和赠品都为空，移除
            }
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    private void removeBilling(Billing billing) {
        if (billings.contains(billing)) {
            billings.remove(billing);
            // Totals are recalculated only when something was actually removed. Both adapters are
            // notified either way.
            calculateTotal();
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
    }

    /**
     * 设置赠送的商品
     *
     * @param orderDtl OrderDtl
     */
    private void setGift(OrderDtlVo orderDtl) {
        // Gifts do not change the total, because calculateTotal skips billings without an order
        // detail. That is why only the footer is updated here.
        Billing billing = findBilling(orderDtl.getGoods());
        if (billing != null) {
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setGiftSmall(orderDtl);
            } else {
                billing.setGiftBig(orderDtl);
            }
        } else {
            billing = new Billing();
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setGiftSmall(orderDtl);
            } else {
                billing.setGiftBig(orderDtl);
            }
            billings.add(billing);
        }
        updateFooterVisibility();
    }

    /**
     * 移除赠送的商品
     *
     * @param orderDtl OrderDtl
     */
    private void removeGift(OrderDtlVo orderDtl) {
        Billing billing = findBilling(orderDtl.getGoods());
        // Unlike removeOrderDtl, the billing is dropped here when removeGift returns true.
        if (billing != null) {       // 解除赠品关联
            if (billing.removeGift()) {      // 如果订货单和赠品都为空，移除
                billings.remove(billing);
            }
        }
        updateFooterVisibility();
    }

    /**
     * 计算多个商品的金额
     */
    private void calculateTotal() {
        // While billings is null, the order's totals are left untouched and the footer and status
        // bar are not refreshed.
        if (billings != null) {
            BigDecimal totalMoneyDecimal = BigDecimal.ZERO;
            for (Billing billing : billings) {
                // Only billings with an order detail count toward the total, so gift-only billings
                // add nothing. Total and receivable money are always set to the same value, and an
                // empty list gives zero.
                if (billing.haveOrderDtl()) {
                    totalMoneyDecimal = NumberUtils.add(totalMoneyDecimal, billing.getMoney());
                }
            }
            order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalMoneyDecimal));
            order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(totalMoneyDecimal));
            updateFooterVisibility();
            refreshStatusBar();
        }
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order);
        listView.setAdapter(mBillingAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The field is read each time the last row shows, so later changes to pageIndex2
                // take effect.
                loadingData(pageIndex2);
            }
        });
    }

    private void startCombinedPromotion(Billing billing, GoodsVo data) {
        Bundle bundle = new Bundle();

        OrderDtlVo orderDtl;
        // An existing big detail is reused and changed in place. Otherwise a new one starts from
        // the default discount rate.
        if (billing != null && billing.getOrderDtlBig() != null) {
            orderDtl = billing.getOrderDtlBig();
            if (orderDtl != null && data.getQty() != null) {
                orderDtl.setQty(data.getQty());
            }
        } else {
            orderDtl = OrderUtils.getOrderDtlBig(data);
            orderDtl.setDiscountRate(defaultDiscountRate);
            if (orderDtl != null && data.getQty() != null) {
                orderDtl.setQty(data.getQty());
            }
        }
        // Order quantity and quantity are always overwritten from data, whichever detail was
        // chosen.
        orderDtl.setOrderQty(data.getOrderQty());
        orderDtl.setQty(data.getQty());
        bundle.putSerializable("order_dtl", orderDtl);
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putSerializable("orderType", order.getType());
        bundle.putBoolean("is_allow_negative_inventory", allowBeyondCarQty);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowBeyondSaleQty);
        bundle.putBoolean("is_can_order_all_stock", canOrderAllStock);
        bundle.putString("delivery_warehouse", order.getDeliveryWarehouse());
        // 退货原因
        bundle.putBoolean("is_Return_Reason", returnReasonEnabled);
        bundle.putSerializable("default_return_reason", returnReason);

        startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, orderType);
    }

    /**
     * 销售商品
     *
     * @param billing Billing
     * @param record Record
     * @param data GoodsVo
     */
    private void startPlaceOrder(Billing billing, Record record, GoodsVo data) {
        Bundle bundle = new Bundle();

        if (data == null) {
            ToastUtils.showLong("商品数据获取有误，请重试...");
            return;
        }
        // The billing-return flag is sent only for order types 1, 2 and 41.
        if (orderType == 2 || orderType == 1 || orderType == 41) {
            bundle.putBoolean("is_billing_return", billingReturn);
        }
        // Whole-vehicle quantities are passed only when exactly two entries exist.
        if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
            bundle.putSerializable("order_goods_qty1", orderGoodsQtys[0]);
            bundle.putSerializable("order_goods_qty2", orderGoodsQtys[1]);
        }
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putBoolean("is_Return_Reason", returnReasonEnabled);
        // 超出车销库存限制
        bundle.putBoolean("is_allow_negative_inventory", allowBeyondCarQty);
        // 超出销售库存限制
        bundle.putBoolean("is_allow_sale_negative_inventory", allowBeyondSaleQty);
        // 是否可以整车销售
        bundle.putBoolean("is_can_order_all_stock", canOrderAllStock);
        // 是否按大包装数量改价
        bundle.putBoolean("is_price_change_by_lu_qty", priceChangeByLuQty);
        // 是否使用单据折扣率
        bundle.putBoolean("is_use_discount_rate", useDiscountRate);
        // 改价的控制
        bundle.putBoolean("manual_approve_order_modified_price", manualApproveModifiedPrice);
        bundle.putString("approve_order_modified_price_control", approveModifiedPriceControl);
        // 不正常价格的控制
        bundle.putBoolean("manual_approve_order_unnormal_price", manualApproveUnnormalPrice);
        bundle.putString("approve_order_unnormal_price_control", approveUnnormalPriceControl);
        // 价格控制
        bundle.putBoolean("is_price_control", priceControl);
        // 赠送的控制
        bundle.putBoolean("manual_approve_order_gift", manualApproveGift);
        bundle.putString("approve_order_gift_control", approveGiftControl);
        bundle.putString("customer_id", order.getCustomer());
        bundle.putString("delivery_warehouse", order.getDeliveryWarehouse());
        bundle.putSerializable("default_return_reason", returnReason);

        // When the goods leave price change unset, price change is allowed.
        if (data.getEnablePriceChange() != null) {
            bundle.putBoolean("enable_price_change", data.getEnablePriceChange());
        } else {
            bundle.putBoolean("enable_price_change", true);
        }


        // In record mode, goods without an id fall back to the record's goods. Everything after
        // this point reads the replaced data.
        if (recordMode && StringUtils.isEmpty(data.getId()) && record != null) {
            data = record.getGoods();
        }

        // The branch order matters: goods with an available period go to the period screen first,
        // except in owe-goods orders. Three-unit and bulk modes come next, and everything else
        // goes to the plain order screen. Request codes are 59, 78, 59 and 58.
        if (data.getAvailablePeriod() != null && order != null && order.getType() != null
                && !Order.Type.oweGoodsOrder.equals(order.getType())) {
            bundle.putSerializable("goods", data);
            bundle.putSerializable("billing", billing);
            if (data.getRecentDiscountRate() != null) {
                // Because && binds tighter than ||, order types 2 and 41 take the recent discount
                // rate even when it is zero, while type 1 takes it only when it is non-zero. Every
                // other type gets the default rate. The same rule repeats in each branch below.
                if (NumberUtils.isNotZero(data.getRecentDiscountRate()) && orderType == 1
                        || orderType == 2 || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(data.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            startActivityForResult(AvailablePeriodActivity.class, bundle, 59, orderType);
        } else if (data.getSaleMode() != null && data.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            bundle.putSerializable("goods", data);
            bundle.putSerializable("billing", billing);
            if (data.getRecentDiscountRate() != null) {
                if (NumberUtils.isNotZero(data.getRecentDiscountRate()) && orderType == 1
                        || orderType == 2 || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(data.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, 78, orderType);
        } else if (data.getSaleMode() != null && data.getSaleMode().equals(Goods.SaleMode.bulkSales)) {  // data为大量销售模式
            bundle.putSerializable("record", record);
            bundle.putSerializable("goods", data);
            bundle.putSerializable("billing", billing);
            if (data.getRecentDiscountRate() != null) {
                if (NumberUtils.isNotZero(data.getRecentDiscountRate()) && orderType == 1
                        || orderType == 2 || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(data.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            startActivityForResult(PlaceOrderUnitActivity.class, bundle, 59, orderType);
        } else {
            if (record != null) {
                bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());
            }

            // This branch reads billing without a null check, so callers must pass a non-null
            // billing for goods outside the period, three-unit and bulk cases. getPriceSource
            // below must also be non-null.
            if (data.getSaleMode() != null && data.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                bundle.putSerializable("gift", billing.getGiftSmall());
            } else {
                bundle.putSerializable("gift", billing.getGiftBig());
            }

            // An existing small detail wins over a big one. Only when the billing has neither is a
            // new detail built, first from the record's stock detail and otherwise from the goods.
            if (billing.getOrderDtlSmall() != null) {
                bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());
            } else if (billing.getOrderDtlBig() != null) {
                bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
            } else {
                OrderDtlVo orderDtl;
                if (record != null && record.getOrderStockDtlSmall() != null) {
                    orderDtl = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());
                    if (record.getGoods().getSaleMode() != null) {
                        // In spare-parts mode the base price and unit are used. Any other mode
                        // uses the Lu price and unit.
                        orderDtl.setSalePrice(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record
                                .getGoods().getPrice() : record.getGoods().getLuPrice());
                        orderDtl.setSaleUnit(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record
                                .getGoods().getUnit() : record.getGoods().getLuUnit());
                    } else {
                        orderDtl.setSalePrice(record.getGoods().getPrice());
                        orderDtl.setSaleUnit(record.getGoods().getUnit());
                    }
                } else if (data.getSaleMode() != null && data.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    orderDtl = OrderUtils.getOrderDtlSmall(data);
                } else {
                    orderDtl = OrderUtils.getOrderDtlBig(data);
                }

                if (data.getRecentDiscountRate() != null) {
                    if (NumberUtils.isNotZero(data.getRecentDiscountRate()) && orderType == 1
                            || orderType == 2 || orderType == 41) {
                        orderDtl.setDiscountRate(data.getRecentDiscountRate());
                    } else {
                        orderDtl.setDiscountRate(defaultDiscountRate);
                    }
                } else {
                    orderDtl.setDiscountRate(defaultDiscountRate);
                }
                bundle.putSerializable("order_dtl", orderDtl);
            }

            // This stores the sale mode of the goods just opened. setOrderDtl and setGift later
            // read it to decide whether the returned detail fills the small slot or the big slot.
            saleMode = data.getSaleMode();
            bundle.putSerializable("saleMode", saleMode);
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            bundle.putString("goods_id", data.getId());
            bundle.putSerializable("goods", data);
            bundle.putString("price_source", data.getPriceSource().toString());
            startActivityForResult(PlaceOrderActivity.class, bundle, 58, orderType);
        }
    }

    // 设置数量，将单价设为负数并计算金额
    private void setSaleQtyAndPrice(OrderDtlVo orderDtlVo, String allotStock, String price) {
        orderDtlVo.setSaleQty(NumberUtils.toBigDecimal(allotStock));
        // The price is negated by prefixing "-" to its text, which makes the money negative too.
        // For example, stock "3" and price "5.5" give a sale price of -5.5 and money of -16.5.
        orderDtlVo.setSalePrice(NumberUtils.toBigDecimal("-" + price));
        orderDtlVo.setMoney(NumberUtils.multiply(orderDtlVo.getSalePrice(), orderDtlVo.getSaleQty()));
    }

    private GoodsVo findGoodsById(List<GoodsVo> goodsList, String goodsId) {
        for (GoodsVo goods : goodsList) {
            // The first match is returned, and null if none matches. StringUtils.equals treats two
            // nulls as equal, so a null id matches the first goods whose id is null.
            if (StringUtils.equals(goods.getId(), goodsId)) {
                return goods;
            }
        }
        return null;
    }
}
