package ue.ykx.order;
import android.os.Bundle;
import android.view.View;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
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

/**
 * Order entry screen: the cart (billings) is grouped per goods and per type (1 sale, 41 return),
 * and the header totals are recomputed after each change.
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private boolean canOrderAllStock = false; // 是否可订购全部库存
    private boolean useDiscountRate; // 是否用折扣率
    private boolean hasSettingPrice;

    // 审批开关：修改订单价格，手动审批，审批控制规则
    private boolean manualApproveModifiedPrice = false;
    private String approveModifiedPriceControl;
    // 审批开关：手动审批允许申报的非标准价，审批控制规则
    private boolean manualApproveUnnormalPrice = false;
    private String approveUnnormalPriceControl;
    // 审批开关：是否管控商品单价
    private boolean priceControl = true;
    // 审批开关：手动审批下单赠品，审批控制规则
    private boolean manualApproveGift = false;
    private String approveGiftControl;

    private boolean allowNegativeInventory; // 是否允许负库存下单
    private boolean allowOverSaleQty;//是否可超过可售数量

    private int currentPage2;
    private int orderType; // 订单类型
    /**
     * 新建billing的单据类型
     */
    private int billingType = 1;
    private boolean isMixBilling = false; // 是否是混合单据
    private ShoppingCartAdapter shoppingCartAdapter; // 购物车Adapter
    private PullToRefreshSwipeMenuListView listView; // 订单商品
    private boolean recordMode; // 记录模式开关
    private Goods.SaleMode saleMode;
    private ReturnReason returnReason;
    private boolean isMixUpdate = false; // 更新单据是否是混合更新
    private boolean isCartShown = false; // 是否启用退货原因
    /**
     * 100 means full price; this default is used wherever a goods item has no usable recent rate.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100); // 订单默认折扣率

    private OrderVo order; // 订单头

    /**
     * 混合售卖需要 下面两个字段
     */
    private OrderVo addOrder; // 销售单头
    private OrderVo returnOrder; // 退货单头
    private OrderUtils.OrderGoodsQty[] goodsQtys;// 统计所有商品的信息
    private List<Record> records;// 词条数据
    private List<Billing> billings; // 购物车列表

    public CommonAdapter<GoodsVo> mBillingAdapter; // 已选商品Adapter

    /**
     * 以折扣率计算金额
     */
    private BigDecimal applyDiscountRate(BigDecimal money) {
        // The rate is a percentage and must be strictly positive to apply. Example: money 200 at
        // rate 85 gives 200 * 85 / 100 = 170. A null, zero or negative rate returns money
        // unchanged.
        if (money != null && defaultDiscountRate != null && defaultDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
            return NumberUtils.divide(NumberUtils.multiply(money, defaultDiscountRate), new BigDecimal(100));
        } else {
            return money;
        }
    }

    /**
     * 刷新词条适配器
     */
    public void refreshRecordAdapter() {
        // The adapter gets one entry per record; every entry is the same empty GoodsVo instance,
        // so only the count carries information.
        List<GoodsVo> goodsVoList = new ArrayList<>();
        GoodsVo goodsVo = new GoodsVo();
        for (int i = 0; i < records.size(); i++) {
            goodsVoList.add(goodsVo);
        }
        mBillingAdapter.notifyDataSetChanged(goodsVoList);
    }

    private void setOrderDtl(OrderDtlVo orderDtl) {
        Billing billing;
        // A negative sale quantity is matched against return billings (type 41), anything else,
        // including a null quantity, against sale billings (type 1).
        if (orderDtl.getSaleQty() != null && orderDtl.getSaleQty().compareTo(BigDecimal.ZERO) == -1) {
            billing = findBilling(orderDtl.getGoods(), 41);
        } else {
            billing = findBilling(orderDtl.getGoods(), 1);
        }
        if (billing != null) { // 如果存在涉及本次商品的数据
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }
        } else {
            // A new billing takes billingType, not the type used for the lookup above, so a
            // negative-quantity detail with no matching return billing is filed under billingType.
            billing = new Billing();
            billing.setCommonType(billingType);
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }
            billings.add(billing);
        }
        // A mixed update always treats the order as type 2 (mixed) from here on.
        if (BooleanUtils.isTrue(isMixUpdate)) {
            orderType = 2;
        }
        calculateTotal();
    }

    private void addBilling(Billing billing) {
        // Prevents the same billing from being listed twice when it is re-added after editing.
        if (!billings.contains(billing)) {
            billings.add(billing);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    private void removeOrderDtl(OrderDtlVo orderDtl) {
        Billing billing;
        if (orderDtl.getSaleQty() != null && orderDtl.getSaleQty().compareTo(BigDecimal.ZERO) == -1) { // 可能退货
            billing = findBilling(orderDtl.getGoods(), 41);
        } else {
            billing = findBilling(orderDtl.getGoods(), 1);
        }
        if (billing != null) {
            // The billing is dropped from the cart only when removeOrderDtl() returns false;
            // otherwise it stays with its remaining content.
            if (!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }
        shoppingCartAdapter.notifyDataSetChanged(billings);
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * 移除空的billing
     */
    private void removeBillingIfEmpty(Billing billing) {
        // A null billing still triggers the adapter refresh and recomputation.
        if (billing != null) {
            if (!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }
        shoppingCartAdapter.notifyDataSetChanged(billings);
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * 移除billing
     */
    private void removeBilling(Billing billing) {
        if (billings.contains(billing)) {
            billings.remove(billing);
            // The total is recomputed only when something was removed; the adapters are refreshed
            // either way.
            calculateTotal();
        }
        shoppingCartAdapter.notifyDataSetChanged(billings);
        mBillingAdapter.notifyDataSetChanged();
    }

    private void setGift(OrderDtlVo gift) {
        Billing billing;
        if (gift.getSaleQty() != null && gift.getSaleQty().compareTo(BigDecimal.ZERO) == -1) { // 可能退货，查找退货
            billing = findBilling(gift.getGoods(), 41);
        } else {
            billing = findBilling(gift.getGoods(), 1);
        }
        if (billing != null) { // 如果存在涉及本次商品的数据
            // saleMode is dereferenced here, so it must be set before a gift arrives.
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(gift);
            } else {
                billing.setGiftBig(gift);
            }
        } else { // 商品去重，如果涉及本次商品的数据不存在，则新建，并将数据存入
            billing = new Billing();
            billing.setCommonType(billingType);
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(gift);
            } else {
                billing.setGiftBig(gift);
            }
            billings.add(billing);
        }
        // Unlike setOrderDtl, this refreshes only the buttons and does not recompute the totals.
        updateButtonVisibility();
    }

    private void removeGift(OrderDtlVo gift) {
        Billing billing;
        // The sale quantity is read without a null check, so a gift must always carry one.
        if (gift.getSaleQty().compareTo(BigDecimal.ZERO) == -1) { // 如果SaleQty小于0，则为退货数据
            billing = findBilling(gift.getGoods(), 41);
        } else {
            billing = findBilling(gift.getGoods(), 1);
        }
        if (billing != null) { // 存在涉及本次商品的数据
            // The polarity is the reverse of removeOrderDtl: here the billing leaves the cart when
            // removeGift() returns true.
            if (billing.removeGift()) {
                billings.remove(billing);
            }
        }
        shoppingCartAdapter.notifyDataSetChanged(billings);
        updateButtonVisibility();
    }

    /**
     * 计算总金额，考虑单据混合，需要根据不同情况处理
     */
    private void calculateTotal() {
        // A mixed cart keeps separate sale and return headers, so totals are split by billing type
        // instead of summed into order.
        if (isMixBilling) {
            calculateSplitTotal();
        } else {
            calculateNormalTotal();
        }
    }

    /**
     * 计算正常总金额，不考虑单据混合
     */
    private void calculateNormalTotal() {
        BigDecimal money = BigDecimal.ZERO;
        if (order != null) {
            if (billings != null) {
                for (Billing billing : billings) {
                    if (billing.haveOrderDtl()) {
                        money = NumberUtils.add(money, billing.getMoney());
                    }
                }
            }
            // Receivable and total are always set to the same value. With a null order nothing is
            // written, but the buttons and status bar are still refreshed.
            order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(money));
            order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(money));
        }
        updateButtonVisibility();
        refreshStatusBar();
    }

    /**
     * 计算混合售卖总金额
     */
    private void calculateSplitTotal() {
        List<Billing> addBillings = new ArrayList<>();
        List<Billing> returnBillings = new ArrayList<>();
        // Billings whose type is neither 1 nor 41 count toward neither header. The billings list
        // must be non-null here.
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                addBillings.add(billing);
            } else if (billing.getCommonType() == 41) {
                returnBillings.add(billing);
            }
        }
        // 计算销售单头总额
        if (addOrder != null) {
            BigDecimal money = BigDecimal.ZERO;
            if (addBillings.size() > 0) {
                for (Billing billing : addBillings) {
                    // Only billings holding an order detail contribute, so a gift-only billing
                    // adds nothing to the total.
                    if (billing.haveOrderDtl()) {
                        money = NumberUtils.add(money, billing.getMoney());
                    }
                }
            }
            addOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(money));
            addOrder.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(money));
        }
        // 计算退货单金额
        if (returnOrder != null) {
            BigDecimal money = BigDecimal.ZERO;
            if (returnBillings.size() > 0) {
                for (Billing billing : returnBillings) {
                    if (billing.haveOrderDtl()) {
                        money = NumberUtils.add(money, billing.getMoney());
                    }
                }
            }
            returnOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(money));
            returnOrder.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(money));
        }
        updateButtonVisibility();
        refreshStatusBar();
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order);
        listView.setAdapter(mBillingAdapter);
        // Pull to refresh is enabled at both ends of the list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
        // Reaching the last visible item loads the page held in currentPage2.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(currentPage2);
            }
        });

    }

    private void startCombinedPromotion(Billing billing, GoodsVo goods) {
        OrderVo tempOrder;
        if (isMixBilling) {
            if (billing.getCommonType() == 41) {
                tempOrder = returnOrder;
            } else {
                tempOrder = addOrder;
            }
        } else {
            tempOrder = order;
        }
        Bundle bundle = new Bundle();
        OrderDtlVo orderDtlVo;
        if (billing != null && billing.getOrderDtlBig() != null) {
            // An existing detail is reused and mutated in place; a missing discount rate is filled
            // from the order default.
            orderDtlVo = billing.getOrderDtlBig();
            if (orderDtlVo != null && goods.getQty() != null) {
                orderDtlVo.setQty(goods.getQty());
            }
            if (orderDtlVo != null && orderDtlVo.getDiscountRate() == null)
                orderDtlVo.setDiscountRate(defaultDiscountRate);
        } else {
            orderDtlVo = OrderUtils.getOrderDtlBig(goods);
            orderDtlVo.setDiscountRate(defaultDiscountRate);
            if (orderDtlVo != null && goods.getQty() != null) {
                orderDtlVo.setQty(goods.getQty());
            }
        }
        // The order quantity and quantity are always copied from goods last, whichever branch
        // produced the detail.
        orderDtlVo.setOrderQty(goods.getOrderQty());
        orderDtlVo.setQty(goods.getQty());
        bundle.putSerializable("order_dtl", orderDtlVo);
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putSerializable("orderType", tempOrder.getType());
        // 限制负库存下单
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        // 限制负库存销售
        bundle.putBoolean("is_allow_sale_negative_inventory", allowOverSaleQty);
        bundle.putBoolean("is_can_order_all_stock", canOrderAllStock);
        bundle.putString("delivery_warehouse", tempOrder.getDeliveryWarehouse());
        bundle.putBoolean("is_Return_Reason", isCartShown);
        bundle.putSerializable("default_return_reason", returnReason);
        // A mixed update reports orderType 2 to the result; otherwise a mixed cart reports the
        // billing's own type (1 or 41).
        if (isMixBilling) {
            if (orderType == 2) {
                startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, orderType);
            } else {
                startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, billing.getCommonType());
            }
        } else {
            startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, 72, orderType);
        }
    }

    private void startPlaceOrder(Billing billing, Record record, GoodsVo goods) {
        OrderVo tempOrder;
        boolean isReturn;
        if (isMixBilling) {
            if (billing.getCommonType() == 41) {
                tempOrder = returnOrder;
            } else {
                tempOrder = addOrder;
            }
            // In a mixed cart the return flag follows the billing type; otherwise it comes from
            // the order header.
            isReturn = billing.getCommonType() == 41;
        } else {
            tempOrder = order;
            isReturn = tempOrder.getIsReturn();
        }
        Bundle bundle = new Bundle();
        // billing must be non-null here; it is read before any branch.
        int commonType = billing.getCommonType();
        // This forces orderType to 2 in the field itself, so later calls see the mixed type as
        // well.
        if (BooleanUtils.isTrue(isMixUpdate)) {
            orderType = 2;
        }
        // The return flag is sent only for mixed (2) and return (41) order types.
        if (orderType == 2 || orderType == 41) {
            bundle.putBoolean("is_billing_return", isReturn);
        }
        // Quantity statistics are passed only when exactly two entries exist.
        if (goodsQtys != null && goodsQtys.length == 2) {
            bundle.putSerializable("order_goods_qty1", goodsQtys[0]);
            bundle.putSerializable("order_goods_qty2", goodsQtys[1]);
        }
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putBoolean("is_Return_Reason", isCartShown);

        // 限制负库存下单
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        // 限制负库存销售
        bundle.putBoolean("is_allow_sale_negative_inventory", allowOverSaleQty);
        bundle.putBoolean("is_can_order_all_stock", canOrderAllStock);
        bundle.putBoolean("is_price_change_by_lu_qty", hasSettingPrice);
        bundle.putBoolean("is_use_discount_rate", useDiscountRate);
        // 手动审批，是否需要手动审批，审批控制规则
        bundle.putBoolean("manual_approve_order_modified_price", manualApproveModifiedPrice);
        bundle.putString("approve_order_modified_price_control", approveModifiedPriceControl);
        // 手动审批允许申报的非标准价
        bundle.putBoolean("manual_approve_order_unnormal_price", manualApproveUnnormalPrice);
        bundle.putString("approve_order_unnormal_price_control", approveUnnormalPriceControl);
        // 是否管控商品单价
        bundle.putBoolean("is_price_control", priceControl);
        // 手动审批下单赠品  是否需要审批，审批规则
        bundle.putBoolean("manual_approve_order_gift", manualApproveGift);
        bundle.putString("approve_order_gift_control", approveGiftControl);

        bundle.putString("customer_id", tempOrder.getCustomer());
        bundle.putString("delivery_warehouse", tempOrder.getDeliveryWarehouse());
        bundle.putSerializable("default_return_reason", returnReason);
        // Price change is allowed unless the goods explicitly disable it.
        if (goods.getEnablePriceChange() != null) {
            bundle.putBoolean("enable_price_change", goods.getEnablePriceChange() == true ? true : false);
        } else {
            bundle.putBoolean("enable_price_change", true);
        }
        // In record mode an entry whose goods has no id is replaced by the goods stored on the
        // record.
        if (BooleanUtils.isTrue(recordMode)) {
            if (StringUtils.isEmpty(goods.getId())) {
                if (record != null) {
                    goods = record.getGoods();
                }
            }
        }
        // Branch order matters: goods with an available period go first unless the order is an
        // owe-goods order, then three-unit goods, then bulk goods, then everything else. Request
        // codes are 59, 78, 59 and 58 in that order.
        if (goods.getAvailablePeriod() != null && (tempOrder != null && tempOrder.getType() != null && !tempOrder.getType().equals(Order.Type.oweGoodsOrder))) {
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            // 订单的默认折扣率，只取 销售，混合 以及 退货 的
            if (goods.getRecentDiscountRate() != null) {
                // The recent discount rate is always taken for mixed (2) and return (41) orders,
                // even when it is zero; a sale order (1) takes it only when nonzero, and any other
                // type gets the order default. Example: recent rate 0 on a sale order sends "100",
                // on a return order sends "0".
                if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }
            bundle.putSerializable("orderType", tempOrder.getType());
            bundle.putSerializable("orderStatus", tempOrder.getStatus());
            if (isMixBilling) {
                if (orderType == 2) {
                    startActivityForResult(AvailablePeriodActivity.class, bundle, 59, orderType);
                } else {
                    startActivityForResult(AvailablePeriodActivity.class, bundle, 59, commonType);
                }
            } else {
                startActivityForResult(AvailablePeriodActivity.class, bundle, 59, orderType);
            }
        } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            // 订单的默认折扣率，只取 销售，混合 以及 退货 的
            if (goods.getRecentDiscountRate() != null) {
                if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }
            bundle.putSerializable("orderType", tempOrder.getType());
            bundle.putSerializable("orderStatus", tempOrder.getStatus());
            if (isMixBilling) {
                if (orderType == 2) {
                    startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, 78, orderType);
                } else {
                    startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, 78, commonType);
                }
            } else {
                startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, 78, orderType);
            }
        } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // 订单的默认折扣率，只取 销售，混合 以及 退货 的
            if (goods.getRecentDiscountRate() != null) {
                if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }
            bundle.putSerializable("record", record);
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            bundle.putSerializable("orderType", tempOrder.getType());
            bundle.putSerializable("orderStatus", tempOrder.getStatus());
            if (isMixBilling) {
                if (orderType == 2) {
                    startActivityForResult(PlaceOrderUnitActivity.class, bundle, 59, orderType);
                } else {
                    startActivityForResult(PlaceOrderUnitActivity.class, bundle, 59, commonType);
                }
            } else {
                startActivityForResult(PlaceOrderUnitActivity.class, bundle, 59, orderType);
            }
        } else {
            if (record != null) {
                bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());
            }
            if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                bundle.putSerializable("gift", billing.getGiftSmall());
            } else {
                bundle.putSerializable("gift", billing.getGiftBig());
            }
            // The small-unit detail is preferred over the big-unit one; a fresh detail is built
            // only when the billing has neither.
            if (billing.getOrderDtlSmall() != null) {
                bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());
            } else if (billing.getOrderDtlBig() != null) {
                bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
            } else {
                OrderDtlVo orderDtlVo;
                if (record != null && record.getOrderStockDtlSmall() != null) {
                    orderDtlVo = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());
                    // A record's goods in spare-parts mode is priced per unit; any other non-null
                    // mode uses the lu price and unit.
                    if (record.getGoods().getSaleMode() != null) {
                        orderDtlVo.setSalePrice(ObjectUtils.equals(record.getGoods().getSaleMode(),
                                Goods.SaleMode.sparePartsSales) ? record.getGoods().getPrice() : record.getGoods().getLuPrice());
                        orderDtlVo.setSaleUnit(ObjectUtils.equals(record.getGoods().getSaleMode(),
                                Goods.SaleMode.sparePartsSales) ? record.getGoods().getUnit() : record.getGoods().getLuUnit());
                    } else {
                        orderDtlVo.setSalePrice(record.getGoods().getPrice());
                        orderDtlVo.setSaleUnit(record.getGoods().getUnit());
                    }
                } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    orderDtlVo = OrderUtils.getOrderDtlSmall(goods);
                } else {
                    orderDtlVo = OrderUtils.getOrderDtlBig(goods);
                }
                // 订单的默认折扣率，只取 销售，混合 以及 退货 的
                if (goods.getRecentDiscountRate() != null) {
                    if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41) {
                        orderDtlVo.setDiscountRate(goods.getRecentDiscountRate());
                    } else {
                        orderDtlVo.setDiscountRate(defaultDiscountRate);
                    }
                } else {
                    orderDtlVo.setDiscountRate(defaultDiscountRate);
                }
                bundle.putSerializable("order_dtl", orderDtlVo);
            }
            // This overwrites the activity-wide saleMode, which later decides whether setOrderDtl
            // and setGift fill the small or the big slot.
            saleMode = goods.getSaleMode();
            bundle.putSerializable("saleMode", saleMode);
            bundle.putSerializable("orderType", tempOrder.getType());
            bundle.putSerializable("orderStatus", tempOrder.getStatus());
            bundle.putString("goods_id", goods.getId());
            bundle.putSerializable("goods", goods);
            // getPriceSource() must be non-null for goods reaching this branch.
            bundle.putString("price_source", goods.getPriceSource().toString());
            if (isMixBilling) {
                if (orderType == 2) {
                    startActivityForResult(PlaceOrderActivity.class, bundle, 58, orderType);
                } else {
                    startActivityForResult(PlaceOrderActivity.class, bundle, 58, commonType);
                }
            } else {
                startActivityForResult(PlaceOrderActivity.class, bundle, 58, orderType);
            }
        }
    }

    private GoodsVo findGoodsById(List<GoodsVo> goodsVos, String id) {
        // Returns the first match or null. The comparison is null-safe, so a null id matches goods
        // whose id is null.
        for (GoodsVo goods : goodsVos) {
            if (StringUtils.equals(goods.getId(), id)) {
                return goods;
            }
        }
        return null;
    }
}
