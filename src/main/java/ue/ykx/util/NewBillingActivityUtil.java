/*
 * Static helpers for the order-entry screens. They build new sales, return and owe-goods orders,
 * and turn order-detail lists into per-goods Billing objects with big, center and small slots for
 * sold lines and for gift lines. They also check quantities typed on one-, two- or three-unit
 * keyboards before storing them on a Billing. The loading methods run background tasks and report
 * through the listener interfaces declared at the end; several callbacks ask the screen to start
 * the next load, so the screen drives them as a chain. The int commonType 1 selects the order
 * billings and 41 selects the return billings.
 */
package ue.ykx.util;

import android.content.Context;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.TypeUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * 单据界面工具类
 */
public class NewBillingActivityUtil {
    /**
     * Labels returned by the two setBillingOrderTypeText overloads; salesOrderText is also their
     * fallback for any type they do not match.
     */
    private static String salesOrderText = "订货"; //销售单
    private static String returnOrderText = "退货";
    private static String oweGoodsOrderText = "欠货";
    private static String allowancesOrderText = "折让";
    public GetDatas getDatas;
    private int num = 0;

    public NewBillingActivityUtil() {

    }

    /**
     * Maps the int type code to a label: 41 gives the return label, while 1 and every other value
     * fall back to the sales label. That includes the 82 that other methods here map to
     * oweGoodsOrder, so use the Order.Type overload when owe-goods or allowance labels are needed.
     */
    public static String setBillingOrderTypeText(int commonType) {
        switch (commonType) {
            case 1: {
                return salesOrderText;
            }
            case 41: {
                return returnOrderText;
            }
            default:
                return salesOrderText;
        }
    }

    /**
     * Enum version of the label lookup, covering sales, return, owe-goods and allowance orders,
     * with the sales label as the default for any other constant. A null orderType throws
     * NullPointerException at the switch, as Java does for every switch on an enum.
     */
    public static String setBillingOrderTypeText(Order.Type orderType) {
        String text = "";
        switch (orderType) {
            case salesOrder:
                text = salesOrderText;
                break;
            case returnOrder:
                text = NewBillingActivityUtil.returnOrderText;
                break;
            case oweGoodsOrder:
                text = oweGoodsOrderText;
                break;
            case allowancesOrder:
                text = allowancesOrderText;
                break;
            default:
                text = salesOrderText;
                break;
        }
        return text;
    }

    /**
     * 查找商品对应的单据，不存在则新建
     */
    private static Billing findOrCreateBilling(String goodsId, List<Billing> billingList) {

        // Returns the billing that already holds this goods id, otherwise a fresh Billing that is
        // not added to billingList. Callers add it themselves, which is why createBillings checks
        // contains before adding.
        Billing billing = findBillingByGoodsId(goodsId, billingList);
        if (billing == null) {
            billing = new Billing();
        }
        return billing;
    }

    /**
     * 根据商品id在单据列表查找该商品，如果商品不存在则返回 null
     */
    private static Billing findBillingByGoodsId(String goodsId,
                                         List<Billing> billingList) {
        // Linear scan with the null-tolerant StringUtils.equals, so a null goodsId matches a
        // billing whose goods id is also null; the first match in list order is returned.
        for (Billing billing : billingList) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                return billing;
            }
        }
        return null;
    }

    /**
     * 创建销售单和退货单
     */
    public static void createOrder(Customer customer, boolean isTruckSale, CreateOrderResult callback) {
        // Builds a sale order and a return order with the same customer data; only isReturn and
        // type differ between them.
        OrderVo addOrder = new OrderVo();
        OrderVo returnOrder = new OrderVo();
        addOrder.setIsReturn(false);
        returnOrder.setIsReturn(true);

        // 默认订单为销售单
        addOrder.setType(Order.Type.salesOrder);
        returnOrder.setType(Order.Type.returnOrder);

        // With no customer, the orders get no customer id, name, truck-sale flag or warehouse, and
        // initOrderButton is not called at all. Only the zero totals and the two order callbacks
        // still happen.
        if (customer != null) {
            addOrder.setCustomer(customer.getId());
            addOrder.setCustomerName(customer.getName());
            addOrder.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));

            returnOrder.setCustomer(customer.getId());
            returnOrder.setCustomerName(customer.getName());
            returnOrder.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));
            // The order button is enabled only for a customer with a recorded last trade date. For
            // example, a customer whose lastTradeDate is null gets initOrderButton(false).
            if (customer.getLastTradeDate() !=null) {
                callback.initOrderButton(true);
            } else {
                callback.initOrderButton(false);
            }
            // The customer's delivery warehouse is copied only when the isTruckSale argument is
            // false. For truck sales the warehouse stays unset here; loadingSelectType and
            // loadingCustomer set it from the last used warehouse.
            if (!isTruckSale) {
                addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }

        }
        // Totals start at zero, and getAddOrder is called before getReturnOrder, so a listener
        // that needs both orders can act in the second call.
        addOrder.setTotalMoney(BigDecimal.ZERO);
        returnOrder.setTotalMoney(BigDecimal.ZERO);
        callback.getAddOrder(addOrder);
        callback.getReturnOrder(returnOrder);
    }

    /**
     * 创建销售单、退货单或欠货单
     */
    public static void createSingleOrder(boolean isReturn, int type, Customer customer, Callback callback) {
        // isReturn is taken straight from the argument and is not derived from type, so callers
        // keep the two in step. The type code maps 41 to returnOrder, 82 to oweGoodsOrder, and any
        // other value to salesOrder.
        OrderVo order = new OrderVo();
        order.setIsReturn(isReturn);
        if (type == 41) {
            order.setType(Order.Type.returnOrder);
        } else if (type == 82) {
            order.setType(Order.Type.oweGoodsOrder);
        } else {
            order.setType(Order.Type.salesOrder);
        }
        if (customer != null) {
            order.setCustomer(customer.getId());
            order.setCustomerName(customer.getName());
            order.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));
            if (customer.getLastTradeDate() !=null) {
                callback.mInitOrderButton(true);
            } else {
                callback.mInitOrderButton(false);
            }
            // Here the truck-sale choice comes from the customer record rather than from a
            // parameter: the warehouse is copied only for customers not flagged for truck sale.
            if (!customer.getIsTruckSale()) {
                order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }
        order.setTotalMoney(BigDecimal.ZERO);

        // The finished order is handed back through returnOrder, after any mInitOrderButton call,
        // with a zero total.
        callback.returnOrder(order);
    }

    /**
     * 订单和退货单都为空时新建订单，否则按已有订单刷新界面状态
     *
     * @param order 已存在的订单
     * @param returnOrder 已存在的退货单
     * @param commonType 单据类型
     */
    public static void creatUpdataOrder(OrderVo order, OrderVo returnOrder, int commonType, boolean isTruckSale, Customer
            customer, CreateOrderResult callback) {
        // A new order is built only when both existing orders are null. Its isReturn is true
        // exactly when commonType is 41, and its type follows the same 41/82/other mapping as
        // createSingleOrder; customer fields and warehouse are filled as in createOrder.
        if (order == null && returnOrder == null) {
            order = new OrderVo();
            order.setIsReturn(commonType == 41 ? true : false);

            if (commonType == 41) {
                order.setType(Order.Type.returnOrder);
            } else if (commonType == 82) {
                order.setType(Order.Type.oweGoodsOrder);
            } else {
                order.setType(Order.Type.salesOrder);
            }
            if (customer != null) {
                order.setCustomer(customer.getId());
                order.setCustomerName(customer.getName());
                order.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));

                if (customer.getLastTradeDate() !=null) {
                    callback.initOrderButton(true);
                } else {
                    callback.initOrderButton(false);
                }
                if (!isTruckSale) {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }

            }
            order.setTotalMoney(BigDecimal.ZERO);
        } else {
            // When an order already exists, the order button and the record view are switched off,
            // and isBillingReturn reports whether order is a return order. This branch reads
            // order's type, so order itself must be non-null whenever this branch runs.
            callback.initOrderButton(false);
            callback.initRecord(false);
            if (order.getType().equals(Order.Type.returnOrder)) {
                callback.isBillingReturn(true);
            } else {
                callback.isBillingReturn(false);
            }
        }
    }

    /**
     * 根据订单详情创建单据
     */
    public static void createBillings(List<OrderDtlVo> orderDtls, int commonType, ReturnBillings callback) {
        // Groups the details by goods id, so that each goods gets one Billing. A Billing holds up
        // to six slots: big, center and small for sold lines, and the same three for gifts. A null
        // detail list produces an empty list, which is still passed to getBillings.
        List<Billing> billings = new ArrayList<>();
        if (orderDtls != null) {
            for (OrderDtlVo orderDtl : orderDtls) {
                Billing billing = NewBillingActivityUtil.findOrCreateBilling(orderDtl.getGoods(), billings);
                // The package promotion id is set from each detail of the goods in turn, so the
                // last detail processed for a goods is the last one applied.
                billing.setPackagePromotionId(orderDtl.getPackagePromotion());
                // 商品批次
                if (StringUtils.isNotEmpty(orderDtl.getProductionDate()) && StringUtils
                        .isEmpty(orderDtl.getPackagePromotion())) {
                    // This block handles batch lines, meaning lines with a production date and no
                    // package promotion. Gift batch lines are sorted by unit here; sold batch
                    // lines are sorted in the branches after it.
                    if (BooleanUtils.isTrue(orderDtl.getIsGift())) {
                        // Unit slot rule used throughout: a line sold in the big unit (sale unit
                        // equals luUnit) under bulk, entire or three-unit sale mode goes to big. A
                        // line in the mid unit under three-unit mode goes to center. Everything
                        // else goes to small, so a null sale mode always lands in small.
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) &&
                                orderDtl.getSaleMode() != null &&
                                (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals
                                        (Goods.SaleMode.entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {

                            // Batch lines of one goods are merged: the quantity already in the
                            // slot is read first, then a fresh slot detail takes the summed
                            // quantity. For example, two big-unit gift batch lines of 3 and 2 give
                            // a big gift slot of 5.
                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig()
                                    .getSaleQty())) {
                                qty = billing.getGiftBig().getSaleQty();
                            }

                            // The slot detail is rebuilt from the current line and then takes its
                            // price, discount rate, remark and return reason. After merging, those
                            // fields therefore reflect the latest line seen for that slot.
                            OrderDtlVo giftBig = OrderUtils.getGiftBig(orderDtl);
                            giftBig.setSalePrice(orderDtl.getSalePrice());
                            giftBig.setDiscountRate(orderDtl.getDiscountRate());
                            giftBig.setRemark(orderDtl.getRemark());
                            giftBig.setReturnReason(orderDtl.getReturnReason());
                            if (NumberUtils.isNotZero(qty)) {
                                giftBig.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), qty));
                                billing.setGiftBig(giftBig);
                            } else {
                                giftBig.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftBig(giftBig);
                            }
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode
                                () != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {

                            // Center gift slot, filled only for three-unit goods sold in the mid
                            // unit; it is summed the same way as the big gift slot.
                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter()
                                    .getSaleQty())) {
                                qty = billing.getGiftCenter().getSaleQty();
                            }

                            OrderDtlVo giftCenter = OrderUtils.getGiftCenter(orderDtl);
                            giftCenter.setSalePrice(orderDtl.getSalePrice());
                            giftCenter.setDiscountRate(orderDtl.getDiscountRate());
                            giftCenter.setRemark(orderDtl.getRemark());
                            giftCenter.setReturnReason(orderDtl.getReturnReason());
                            if (NumberUtils.isNotZero(qty)) {
                                giftCenter.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), qty));
                                billing.setGiftCenter(giftCenter);
                            } else {
                                giftCenter.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftCenter(giftCenter);
                            }
                        } else {
                            // Fallback gift slot for batch lines. Package promotion is empty on
                            // this path, so there is no promotion check here, unlike the non-batch
                            // branch below.
                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall()
                                    .getSaleQty())) {
                                qty = billing.getGiftSmall().getSaleQty();
                            }

                            OrderDtlVo giftSmall = OrderUtils.getGiftSmall(orderDtl);
                            giftSmall.setSalePrice(orderDtl.getSalePrice());
                            giftSmall.setDiscountRate(orderDtl.getDiscountRate());
                            giftSmall.setRemark(orderDtl.getRemark());
                            giftSmall.setReturnReason(orderDtl.getReturnReason());
                            if (NumberUtils.isNotZero(qty)) {
                                giftSmall.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), qty));
                                billing.setGiftSmall(giftSmall);
                            } else {
                                giftSmall.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftSmall(giftSmall);
                            }
                        }
                    } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode()
                            != null && (
                            orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales)
                                    || orderDtl.getSaleMode().equals(Goods.SaleMode
                                    .threeUnitSales))) {
                        // Sold batch lines in the big unit: the existing big slot quantity is
                        // added to this line's quantity. For example, a slot holding 4 and a line
                        // of 6 give 10.
                        BigDecimal qty = BigDecimal.ZERO;
                        if (billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing
                                .getOrderDtlBig().getSaleQty())) {
                            qty = billing.getOrderDtlBig().getSaleQty();
                        }

                        OrderDtlVo orderDtlBig = OrderUtils.getOrderDtlBig(orderDtl);
                        orderDtlBig.setSalePrice(orderDtl.getSalePrice());
                        orderDtlBig.setDiscountRate(orderDtl.getDiscountRate());
                        orderDtlBig.setRemark(orderDtl.getRemark());
                        orderDtlBig.setReturnReason(orderDtl.getReturnReason());
                        if (NumberUtils.isNotZero(qty)) {
                            orderDtlBig.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), qty));
                            billing.setOrderDtlBig(orderDtlBig);
                        } else {
                            orderDtlBig.setSaleQty(orderDtl.getSaleQty());
                            billing.setOrderDtlBig(orderDtlBig);
                        }
                    } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() !=
                            null && orderDtl.getSaleMode().equals(
                            Goods.SaleMode.threeUnitSales)) {
                        // Sold batch lines in the mid unit of a three-unit goods accumulate into
                        // the center slot.
                        BigDecimal qty = BigDecimal.ZERO;
                        if (billing != null && billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing
                                .getOrderDtlCenter().getSaleQty())) {
                            qty = billing.getOrderDtlCenter().getSaleQty();
                        }

                        OrderDtlVo orderDtlCenter = OrderUtils.getOrderDtlCenter(orderDtl);
                        orderDtlCenter.setSalePrice(orderDtl.getSalePrice());
                        orderDtlCenter.setDiscountRate(orderDtl.getDiscountRate());
                        orderDtlCenter.setRemark(orderDtl.getRemark());
                        orderDtlCenter.setReturnReason(orderDtl.getReturnReason());
                        if (NumberUtils.isNotZero(qty)) {
                            orderDtlCenter.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), qty));
                            billing.setOrderDtlCenter(orderDtlCenter);
                        } else {
                            orderDtlCenter.setSaleQty(orderDtl.getSaleQty());
                            billing.setOrderDtlCenter(orderDtlCenter);
                        }
                    } else {
                        // Any other sold batch line accumulates into the small slot, for example
                        // lines of 12 and 8 small units give 20.
                        BigDecimal qty = BigDecimal.ZERO;
                        if (billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing
                                .getOrderDtlSmall().getSaleQty())) {
                            qty = billing.getOrderDtlSmall().getSaleQty();
                        }

                        OrderDtlVo orderDtlSmall = OrderUtils.getOrderDtlSmall(orderDtl);
                        orderDtlSmall.setSalePrice(orderDtl.getSalePrice());
                        orderDtlSmall.setDiscountRate(orderDtl.getDiscountRate());
                        orderDtlSmall.setRemark(orderDtl.getRemark());
                        orderDtlSmall.setReturnReason(orderDtl.getReturnReason());
                        if (NumberUtils.isNotZero(qty)) {
                            orderDtlSmall.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), qty));
                            billing.setOrderDtlSmall(orderDtlSmall);
                        } else {
                            orderDtlSmall.setSaleQty(orderDtl.getSaleQty());
                            billing.setOrderDtlSmall(orderDtlSmall);
                        }
                    }
                } else {
                    // Non-batch lines, and every package-promotion line, are passed to the slot
                    // setter as they are, with no quantity summing.
                    if (BooleanUtils.isTrue(orderDtl.getIsGift())) {
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) &&
                                orderDtl.getSaleMode() != null && (orderDtl.getSaleMode()
                                .equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales)
                                || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                            billing.setGiftBig(orderDtl);
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode()
                                != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            billing.setGiftCenter(orderDtl);
                        } else {
                            // A gift line that fits neither the big rule nor the center rule goes
                            // to the small gift slot, unless it belongs to a package promotion; in
                            // that case it is put in the big gift slot.
                            if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())) {
                                billing.setGiftBig(orderDtl);
                            } else {
                                billing.setGiftSmall(orderDtl);
                            }
                        }
                    } else {
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) &&
                                orderDtl.getSaleMode() != null &&
                                (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode
                                        .entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                            billing.setOrderDtlBig(orderDtl);
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl
                                .getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            billing.setOrderDtlCenter(orderDtl);
                        } else {
                            // The same promotion rule applies to sold lines: promotion lines go to
                            // the big slot even when their unit would otherwise send them to
                            // small.
                            if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())) {
                                billing.setOrderDtlBig(orderDtl);
                            } else {
                                billing.setOrderDtlSmall(orderDtl);
                            }
                        }
                    }
                }
                // commonType is stamped only when the billing first joins the list. Later details
                // of the same goods reach the same instance through findOrCreateBilling, so they
                // do not re-add or re-stamp it.
                if (!billings.contains(billing)) {
                    billing.setCommonType(commonType);
                    billings.add(billing);
                }
            }
        }
        // The listener is called synchronously, once, before this method returns.
        callback.getBillings(billings);
    }

    /**
     * 根据订单详情创建单据
     */
    public static void createBillings(List<OrderDtlVo> orderDtls, ReturnBillings callback) {
        // Same grouping by goods and unit as the three-argument version, but with no batch merging
        // and no commonType stamping. Every line, including one with a production date, is stored
        // in its slot directly.
        List<Billing> billings = new ArrayList<>();
        if (orderDtls != null) {
            for (OrderDtlVo orderDtl : orderDtls) {
                Billing billing = NewBillingActivityUtil.findOrCreateBilling(orderDtl.getGoods(), billings);
                billing.setPackagePromotionId(orderDtl.getPackagePromotion());
                if (BooleanUtils.isTrue(orderDtl.getIsGift())) {
                    if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) &&
                            orderDtl.getSaleMode() != null && (orderDtl.getSaleMode()
                            .equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales)
                            || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        billing.setGiftBig(orderDtl);
                    } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode()
                            != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        billing.setGiftCenter(orderDtl);
                    } else {
                        if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())) {
                            billing.setGiftBig(orderDtl);
                        } else {
                            billing.setGiftSmall(orderDtl);
                        }
                    }
                } else {
                    if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) &&
                            orderDtl.getSaleMode() != null &&
                            (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode
                                    .entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        billing.setOrderDtlBig(orderDtl);
                    } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() !=
                            null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        billing.setOrderDtlCenter(orderDtl);
                    } else {
                        if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())) {
                            billing.setOrderDtlBig(orderDtl);
                        } else {
                            billing.setOrderDtlSmall(orderDtl);
                        }
                    }
                }
                if (!billings.contains(billing)) {
                    billings.add(billing);
                }
            }
        }
        callback.getBillings(billings);
    }

    /**
     * Only commonType 1 and 41 search. Any other value, such as the 2 checked elsewhere, returns
     * null without looking at either list. A null list also yields null.
     */
    public static Billing findBilling(String goodsId, int commonType, List<Billing> orderbillings, List<Billing> returnBillings) {
        switch (commonType) {
            case 1: {
                if (orderbillings != null) {
                    for (Billing billing : orderbillings) {
                        if (billing.getGoodsId().equals(goodsId)) {
                            return billing;
                        }
                    }
                }
                break;
            }
            case 41: {
                if (returnBillings != null) {
                    for (Billing billing : returnBillings) {
                        if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                            return billing;
                        }
                    }
                }
                break;
            }
        }
        return null;
    }

    /**
     * Never returns null. A miss yields a new Billing tagged with commonType, with no slot filled
     * and not added to either list. For a commonType other than 1 or 41, a new billing is always
     * created.
     */
    public static Billing getBilling(String goodsId, int commonType, List<Billing>
            billings, List<Billing> returnBillings) {
        Billing billing = NewBillingActivityUtil.findBilling(goodsId, commonType, billings, returnBillings);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(commonType);
        }
        return billing;
    }

    /**
     * 获取billing，获取后相应的OrderDtl不为空，所以再对OrderDtl进行赋值
     */
    public static Billing getBilling(GoodsVo goodsVo, int commonType
            , List<Billing> orderbillings, List<Billing> returnBillings) {

        // Finds or creates the billing for goodsVo, seeding a new one from the goods in the slot
        // that matches its sale mode.
        Billing billing = null;

        // Three-unit and entire sales seed the big slot; every other mode, including bulk and
        // spare-parts, seeds the small slot. goodsVo.getSaleMode() must be non-null, since equals
        // is called on it.
        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            billing = getBillingToBig(goodsVo.getId(), goodsVo, commonType, orderbillings, returnBillings);
            // findBilling returns null for commonType 2, so this branch always works on a freshly
            // created billing. It copies goodsVo's qty into the center detail only if that detail
            // is present.
            if (commonType == 2) {
                if (billing.getOrderDtlCenter() != null) {
                    billing.getOrderDtlCenter().setQty(goodsVo.getQty());
                }
            }
        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            billing = getBillingToBig(goodsVo.getId(), goodsVo, commonType, orderbillings, returnBillings);
            if (commonType == 2) {
                if (billing.getOrderDtlBig() != null) {
                    billing.getOrderDtlBig().setQty(goodsVo.getQty());
                }
            }
        } else {
            billing = getBillingToSmall(goodsVo.getId(), goodsVo, commonType, orderbillings, returnBillings);
            if (commonType == 2) {
                if (billing.getOrderDtlSmall() != null) {
                    billing.getOrderDtlSmall().setQty(goodsVo.getQty());
                }
            }
        }
        return billing;
    }

    /**
     * Searches one list by goods id only; commonType plays no part in the match and is only the
     * tag put on a newly created billing.
     */
    public static Billing getBilling(String goodsId, int commonType, List<Billing>
            billings) {
        Billing billing = findBillingByGoodsId(goodsId, billings);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(commonType);
        }
        return billing;
    }

    /**
     * A found billing is returned untouched, even when its small slot is empty. Only a new billing
     * gets its small slot seeded: directly from a GoodsVo, or through OrderUtils for an
     * OrderStockDtlVo. Any other object type leaves the slot unset.
     */
    public static Billing getBillingToSmall(String goodsId, Object goods, int commonType, List<Billing> billingsbil
            , List<Billing> returnBillings) {
        Billing billing = findBilling(goodsId, commonType, billingsbil, returnBillings);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(commonType);
            if (goods instanceof GoodsVo) {
                billing.setOrderDtlSmall((GoodsVo) goods);
            } else if (goods instanceof OrderStockDtlVo) {
                billing.setOrderDtlSmall(OrderUtils.getOrderDtlSmall((OrderStockDtlVo) goods));
            }
            return billing;
        }
        return billing;
    }

    /**
     * Same lookup and seeding rules as getBillingToSmall, except that a new billing gets its big
     * slot filled.
     */
    public static Billing getBillingToBig(String goodsId, Object goods, int commonType, List<Billing> billingsbil
            , List<Billing> returnBillings) {
        Billing billing = findBilling(goodsId, commonType, billingsbil, returnBillings);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(commonType);
            if (goods instanceof GoodsVo) {
                billing.setOrderDtlBig((GoodsVo) goods);
            } else if (goods instanceof OrderStockDtlVo) {
                billing.setOrderDtlBig(OrderUtils.getOrderDtlBig((OrderStockDtlVo) goods));
            }
            return billing;
        }
        return billing;
    }

    /**
     * Same lookup and seeding rules again, except that a new billing gets its center slot filled.
     */
    public static Billing getBillingToCenter(String goodsId, Object goods, int commonType, List<Billing> billingsbil
            , List<Billing> returnBillings) {
        Billing billing = findBilling(goodsId, commonType, billingsbil, returnBillings);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(commonType);
            if (goods instanceof GoodsVo) {
                billing.setOrderDtlCenter((GoodsVo) goods);
            } else if (goods instanceof OrderStockDtlVo) {
                billing.setOrderDtlCenter(OrderUtils.getOrderDtlCenter((OrderStockDtlVo) goods));
            }
            return billing;
        }
        return billing;
    }


    /**
     * Opens the three-unit keyboard for one goods. When the user confirms, it writes the entered
     * big, center and small quantities into billing after the stock and sale-limit checks. Slot
     * details come from the billing when present and are otherwise built from the goods.
     */
    public static void showThreeKeyboard(Billing billing, GoodsVo good, Customer customer, OrderVo order
            , boolean isAddOrderCount, boolean isAllowOverSaleQty, boolean isTruckSale, int commonType
            , boolean isCreateFromOldOrder, boolean isUpdateOrder, NumberKeyboardManager numberKeyboardManager
            , KeyboardCallBack callBack) {

        final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils
                .getOrderDtlBig(good);
        final OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils
                .getOrderDtlCenter(good);
        final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils
                .getOrderDtlSmall(good);

        // Except on returns (41) and on orders created from an old order, a zero or missing sale
        // price on any of the three units sends the goods to mSetSelectGoods, and the keyboard is
        // not opened.
        if (commonType != 41 && !isCreateFromOldOrder) {
            if (!NumberUtils.isNotZero(orderDtlBig.getSalePrice()) || !NumberUtils.isNotZero(orderDtlCenter.getSalePrice())
                    || !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
                callBack.mSetSelectGoods(good);
                return;
            }
        }

        // order.getId() and customer.getDeliveryWarehouse() are read here, so both order and
        // customer must be non-null when this method runs.
        numberKeyboardManager.showThreeKeyboard(isTruckSale, good.getId(), order.getId(), customer
                        .getDeliveryWarehouse(), good.getLuQty(), good.getMidQty(), orderDtlBig, orderDtlCenter, orderDtlSmall
                , new ThreeKeyboardFragment.Callback() {
                    // Returns false after a toast when a limit is exceeded, and true otherwise;
                    // nothing is stored when all three entries are empty. Commas are removed from
                    // saleQty before it is parsed, so a value such as 1,200 reads as 1200.
                    @Override
                    public boolean callback(String bigSaleQty, String centerSaleQty,
                            String smallSaleQty, String saleQty) {
                        if (StringUtils.isNotEmpty(saleQty)) {
                            saleQty = saleQty.replace(",", "");
                        }

                        if (StringUtils.isNotEmpty(bigSaleQty) || StringUtils.isNotEmpty(centerSaleQty)
                                || StringUtils.isNotEmpty(smallSaleQty)) {
                            //拿大包单位数和中包单位数
                            BigDecimal BigQty = OrderUtils.getOrderDtlSmall(good).getLuQty();
                            // luQty is used as small units per big unit and midQty as small units
                            // per center unit. A zero or missing factor becomes 1, so the
                            // divisions below never divide by zero.
                            BigDecimal CenterQty = OrderUtils.getOrderDtlSmall(good).getMidQty();
                            if (!NumberUtils.isNotZero(BigQty)) {
                                BigQty = BigDecimal.ONE;
                            }
                            if (!NumberUtils.isNotZero(CenterQty)) {
                                CenterQty = BigDecimal.ONE;
                            }
                            // 开关打开且中包或小包有值时，把输入的数量换算成大、中、小包
                            String bigValue = bigSaleQty;
                            String centerValue = centerSaleQty;
                            String smallValue = smallSaleQty;
                            // With isAddOrderCount on and a center or small value entered, the
                            // whole entry is converted to small units and split again. Example
                            // with luQty 24 and midQty 6: small 30 alone gives 30 small; 30
                            // divided by 24 is 1 remainder 6, and 6 divided by 6 is 1 remainder 0.
                            // The result is big 1, center 1, small 0.
                            if (isAddOrderCount && (NumberUtils.isNotZero(smallSaleQty) || NumberUtils.isNotZero
                                    (centerSaleQty))) {
                                BigDecimal inputSmallQty = BigDecimal.ZERO;
                                if (NumberUtils.isNotZero(bigSaleQty)) {
                                    BigDecimal bigNum = NumberUtils.multiply(NumberUtils.toBigDecimal(bigSaleQty), BigQty);
                                    inputSmallQty = bigNum;
                                }
                                if (NumberUtils.isNotZero(centerSaleQty)) {
                                    BigDecimal centerNum = NumberUtils.multiply(NumberUtils.toBigDecimal(centerSaleQty), CenterQty);
                                    inputSmallQty = NumberUtils.add(inputSmallQty, centerNum);
                                }
                                if (NumberUtils.isNotZero(smallSaleQty)) {
                                    BigDecimal smallNum = NumberUtils.toBigDecimal(smallSaleQty);
                                    inputSmallQty = NumberUtils.add(inputSmallQty, smallNum);
                                }

                                BigDecimal[] bigList = inputSmallQty.divideAndRemainder(BigQty);
                                BigDecimal[] bigBigList = bigList[1].divideAndRemainder(CenterQty);

                                bigValue = ObjectUtils.toString(bigList[0]);
                                centerValue = ObjectUtils.toString(bigBigList[0]);
                                smallValue = ObjectUtils.toString(bigBigList[1]);
                            }
                            // 退货单数量取负数
                            if (BooleanUtils.isTrue(order.getIsReturn())) {
                                // Return orders skip every limit check below and go straight to
                                // the save with all three values converted.
                                saveThreeKeyboardQty(NumberUtils.toMinusBigDecimal(bigValue), NumberUtils.toMinusBigDecimal(centerValue),
                                        NumberUtils.toMinusBigDecimal(smallValue));
                            } else {
                                BigDecimal smallSaleQty_B = NumberUtils.toBigDecimal(bigValue);
                                BigDecimal smallSaleQty_C = NumberUtils.toBigDecimal(centerValue);
                                BigDecimal smallSaleQty_S = NumberUtils.toBigDecimal(smallValue);

                                BigDecimal saleQty_ = NumberUtils.toBigDecimal(saleQty);

                                BigDecimal smallSaleQuantity = null;
                                // Total in small units: big times luQty, plus center times midQty,
                                // plus small. For example, entries 1, 2 and 5 with factors 24 and
                                // 6 give 24 + 12 + 5 = 41.
                                smallSaleQuantity = NumberUtils.add(NumberUtils.multiply(smallSaleQty_B, BigQty),
                                        NumberUtils.multiply(smallSaleQty_C, CenterQty));
                                smallSaleQuantity = NumberUtils.add(smallSaleQuantity, smallSaleQty_S);

                                // The goods' qty in small units acts as the truck-sale stock limit
                                // in the checks that follow.
                                BigDecimal oSmallQty = OrderUtils.getOrderDtlSmall(good).getQty();

                                double oDoubleQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(smallSaleQty_B, BigQty),
                                        NumberUtils.multiply(smallSaleQty_C, CenterQty)), smallSaleQty_S).doubleValue();
                                double oldDoubleQty = NumberUtils.toDouble(oSmallQty);
                                double oDoubleSaleQty = NumberUtils.toDouble(saleQty_);

                                // Owe-goods orders skip both limits. Otherwise, a non-truck sale
                                // without over-sale permission may not exceed the keyboard's
                                // saleQty, and a truck sale that is not an update may not exceed
                                // the goods quantity.
                                if (!order.getType().equals(Order.Type.oweGoodsOrder)) {

                                    if ((StringUtils.isNotEmpty(saleQty) && !isTruckSale && !isAllowOverSaleQty && NumberUtils
                                            .toDouble(smallSaleQuantity) > NumberUtils.toDouble(saleQty_))) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }

                                    if (isTruckSale && !isUpdateOrder) {
                                        if (NumberUtils.toDouble(smallSaleQuantity) > NumberUtils.toDouble(oSmallQty)) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }
                                    }
                                }

                                // For commonType 2, both limits are raised by the goods' orderQty
                                // before a second round of the same checks. For example, qty 10
                                // and orderQty 4 give a truck limit of 14.
                                if (commonType == 2) {
                                    oldDoubleQty += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(good).getOrderQty());
                                    oDoubleSaleQty += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(good).getOrderQty());
                                }
                                if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
                                    if (isTruckSale && !isUpdateOrder) {
                                        if (oDoubleQty > oldDoubleQty) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }
                                    }

                                    if (StringUtils.isNotEmpty(saleQty) && !isTruckSale && !isAllowOverSaleQty
                                            && oDoubleQty > oDoubleSaleQty) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }
                                // Values are written only after every check passes;
                                // mNotifyDataSetChanged then runs for both returns and sales.
                                saveThreeKeyboardQty(smallSaleQty_B, smallSaleQty_C, smallSaleQty_S);
                            }
                            callBack.mNotifyDataSetChanged();

                        }
                        return true;
                    }

                    // Each unit with a non-zero value has its quantity set and its slot attached;
                    // a zero value removes that slot. The billing is then kept through mSetBilling
                    // while it still has any order line or gift, and dropped through
                    // mRemoveBilling once it has neither.
                    private void saveThreeKeyboardQty(BigDecimal smallSaleQty_B, BigDecimal smallSaleQty_C, BigDecimal
                            smallSaleQty_S) {
                        if (NumberUtils.isNotZero(smallSaleQty_B)) {
                            orderDtlBig.setSaleQty(smallSaleQty_B);
                            billing.setOrderDtlBig(orderDtlBig);

                        } else {
                            billing.removeOrderDtlBig();
                        }
                        if (NumberUtils.isNotZero(smallSaleQty_C)) {
                            orderDtlCenter.setSaleQty(smallSaleQty_C);
                            billing.setOrderDtlCenter(orderDtlCenter);
                        } else {
                            billing.removeOrderDtlCenter();
                        }
                        if (NumberUtils.isNotZero(smallSaleQty_S)) {
                            orderDtlSmall.setSaleQty(smallSaleQty_S);
                            billing.setOrderDtlSmall(orderDtlSmall);
                        } else {
                            billing.removeOrderDtlSmall();
                        }

                        if (billing.haveOrderDtl() || billing.haveGift()) {
                            callBack.mSetBilling(billing);
                        } else {
                            callBack.mRemoveBilling(billing);
                        }
                    }

                });
    }

    /**
     * Two-unit counterpart of showThreeKeyboard, using only the big and small slots; each stored
     * slot also takes the disCount rate.
     */
    public static void showDoubleKeyboard(Billing oldBilling, GoodsVo good, int commonType, Customer
            customer, OrderVo order, BigDecimal disCount, NumberKeyboardManager numberKeyboardManager
            , boolean isCreateFromOldOrder, boolean isTruckSale, boolean isAddOrderCount, boolean isAllowOverSaleQty, boolean isUpdateOrder,
                                          KeyboardCallBack callBack) {

        final OrderDtlVo orderDtlBig = oldBilling.getOrderDtlBig() != null ? oldBilling.getOrderDtlBig() : OrderUtils
                .getOrderDtlBig(good);
        final OrderDtlVo orderDtlSmall = oldBilling.getOrderDtlSmall() != null ? oldBilling.getOrderDtlSmall() : OrderUtils
                .getOrderDtlSmall(good);

        // Same entry guard as the three-unit keyboard: outside returns and old-order copies, a
        // missing or zero big or small price sends the goods to mSetSelectGoods.
        if (commonType != 41 && !isCreateFromOldOrder) {
            if (!NumberUtils.isNotZero(orderDtlBig.getSalePrice()) || !NumberUtils.isNotZero(orderDtlSmall
                    .getSalePrice())) {
                callBack.mSetSelectGoods(good);
                return;
            }
        }

        numberKeyboardManager.showDoubleKeyboard(isTruckSale, good.getId(), order.getId(), customer
                .getDeliveryWarehouse(), good.getLuQty(), orderDtlBig, orderDtlSmall, new DoubleKeyboardFragment.Callback
                () {
            // An empty big entry and an empty small entry together store nothing and return true.
            // A false return follows a limit toast.
            @Override
            public boolean callback(String bigSaleQty, String smallSaleQty, String
                    saleQty) {
                if (StringUtils.isNotEmpty(saleQty)) {
                    saleQty = saleQty.replace(",", "");
                }
                if (StringUtils.isNotEmpty(bigSaleQty) || StringUtils.isNotEmpty(smallSaleQty)) {
                    BigDecimal BigQty = OrderUtils.getOrderDtlSmall(good).getLuQty();
                    if (!NumberUtils.isNotZero(BigQty)) {
                        BigQty = BigDecimal.ONE;
                    }
                    // 开关打开且小包有值时，把多出的小包换算成大包
                    String bigValue = bigSaleQty;
                    String smallValue = smallSaleQty;
                    // With isAddOrderCount on, small units beyond a full big unit are carried into
                    // big. Example with luQty 24: big 2 and small 30 give 30 divided by 24 = 1
                    // remainder 6, so the result is big 3 and small 6.
                    if (isAddOrderCount && NumberUtils.isNotZero(smallSaleQty)) {
                        BigDecimal remainder[] = NumberUtils.toBigDecimal(smallSaleQty).divideAndRemainder(BigQty);
                        bigValue = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigSaleQty), remainder[0]));
                        smallValue = ObjectUtils.toString(remainder[1]);
                    }

                    // 退货单数量取负数
                    if (BooleanUtils.isTrue(order.getIsReturn())) {
                        // Returns skip all limit checks and are saved at once.
                        saveDoubleKeyboardQty(NumberUtils.toMinusBigDecimal(bigValue), NumberUtils.toMinusBigDecimal(smallValue));
                    } else {
                        BigDecimal smallSaleQty_B = NumberUtils.toBigDecimal(bigValue);
                        BigDecimal smallSaleQty_S = NumberUtils.toBigDecimal(smallValue);

                        BigDecimal saleQty_ = NumberUtils.toBigDecimal(saleQty);
                        BigDecimal smallSaleQuantity = null;
                        // This first total is the plain sum of the two entries, for example big 2
                        // and small 3 give 5. oDoubleQty below converts big to small units, giving
                        // 2 × 24 + 3 = 51 with luQty 24.
                        smallSaleQuantity = NumberUtils.add(smallSaleQty_B, smallSaleQty_S);

                        BigDecimal oSmallQty = OrderUtils.getOrderDtlSmall(good).getQty();
                        double oDoubleQty = NumberUtils.add(NumberUtils.multiply(smallSaleQty_B, BigQty), smallSaleQty_S)
                                .doubleValue();
                        double oldDoubleQty = NumberUtils.toDouble(oSmallQty);
                        double oDoubleSaleQty = NumberUtils.toDouble(saleQty_);

                        if (BigQty == null || BigQty.compareTo(BigDecimal.ZERO) == 0) {
                            BigQty = BigDecimal.ONE;
                        }
                        // First round of checks on the plain sum: over-sale against saleQty for
                        // non-truck orders without permission, and the goods quantity for truck
                        // sales that are not updates. Owe-goods orders skip both.
                        if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
                            if (StringUtils.isNotEmpty(saleQty) && !isTruckSale && !isAllowOverSaleQty) {
                                if (NumberUtils.toDouble(smallSaleQuantity) > NumberUtils.toDouble(saleQty_)) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                            }

                            if (isTruckSale && !isUpdateOrder) {
                                if (NumberUtils.toDouble(smallSaleQuantity) > NumberUtils.toDouble(oSmallQty)) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                    return false;
                                }
                            }
                        }

                        // For commonType 2, the goods' orderQty is added to both limits before the
                        // converted total is checked in the second round.
                        if (commonType == 2) {
                            oldDoubleQty += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(good).getOrderQty());
                            oDoubleSaleQty += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(good).getOrderQty());
                        }

                        if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
                            if (isTruckSale && !isUpdateOrder) {
                                if (oDoubleQty > oldDoubleQty) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                    return false;
                                }
                            }

                            if (StringUtils.isNotEmpty(saleQty) && !isTruckSale && !isAllowOverSaleQty) {
                                if (oDoubleQty > oDoubleSaleQty) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                            }
                        }

                        saveDoubleKeyboardQty(smallSaleQty_B, smallSaleQty_S);
                    }
                    callBack.mNotifyDataSetChanged();

                }
                return true;
            }

            // Like the three-unit save, but each stored slot also gets disCount as its discount
            // rate. The billing is kept or dropped depending on whether any order line or gift
            // remains.
            private void saveDoubleKeyboardQty(BigDecimal smallSaleQty_B, BigDecimal smallSaleQty_S) {
                if (NumberUtils.isNotZero(smallSaleQty_B)) {
                    orderDtlBig.setSaleQty(smallSaleQty_B);
                    orderDtlBig.setDiscountRate(disCount);
                    oldBilling.setOrderDtlBig(orderDtlBig);
                } else {
                    oldBilling.removeOrderDtlBig();
                }

                if (NumberUtils.isNotZero(smallSaleQty_S)) {
                    orderDtlSmall.setSaleQty(smallSaleQty_S);
                    orderDtlSmall.setDiscountRate(disCount);
                    oldBilling.setOrderDtlSmall(orderDtlSmall);
                } else {
                    oldBilling.removeOrderDtlSmall();
                }

                if (oldBilling.haveOrderDtl() || oldBilling.haveGift()) {
                    callBack.mSetBilling(oldBilling);
                } else {
                    callBack.mRemoveBilling(oldBilling);
                }
            }

        });

    }

    /**
     * Single-unit keyboard: entire-sales goods are edited in the big unit and every other mode in
     * the small unit. The current quantity and unit label are read from oldBilling.
     */
    public static void showNumverKeyboard(Billing oldBilling, GoodsVo good, int commonType, Customer
            customer, OrderVo order, BigDecimal disCount, NumberKeyboardManager numberKeyboardManager, boolean
                                                  isCreateFromOldOrder, boolean isTruckSale, boolean isAddOrderCount, boolean
                                                  isAllowOverSaleQty, boolean isUpdateOrder, KeyboardCallBack callBack) {

        // Outside returns and old-order copies, the keyboard opens only in two cases: entire-sales
        // goods whose billing has a big detail with a non-zero price, or spare-parts goods whose
        // billing has a small detail with a non-zero price. Every other case, including any other
        // sale mode, goes to mSetSelectGoods.
        if (commonType != 41 && !isCreateFromOldOrder &&
                (!Goods.SaleMode.entireSales.equals(good.getSaleMode()) || oldBilling == null || oldBilling.getOrderDtlBig() == null || !NumberUtils
                        .isNotZero(oldBilling.getOrderDtlBig().getSalePrice())) && (!Goods.SaleMode.sparePartsSales.equals(good
                .getSaleMode()) || oldBilling == null || oldBilling.getOrderDtlSmall() == null ||
                !NumberUtils.isNotZero(oldBilling.getOrderDtlSmall().getSalePrice()))) {
            callBack.mSetSelectGoods(good);
            return;
        }

        BigDecimal saleQty = BigDecimal.ZERO;
        String saleUnit = null;
        // This step reads oldBilling directly, so oldBilling must be non-null here; the guard
        // above ensures that only when it does not return early.
        if (good.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            saleQty = oldBilling.getBigSaleQty();
            saleUnit = oldBilling.getLuUnit();
        } else {
            saleQty = oldBilling.getSmallSaleQty();
            saleUnit = oldBilling.getUnit();
        }

        numberKeyboardManager.show(isTruckSale, saleQty, saleUnit, good.getId(), order.getId(), customer
                .getDeliveryWarehouse(), new NumberKeyboardFragment.Callback() {
            // An empty orderQty stores nothing and returns true. A zero orderQty removes the order
            // detail through mRemoveOrderDtl. A non-zero value is checked and then stored in the
            // big or small quantity.
            @Override
            public boolean callback(String orderQty, String saleQty) {
                if (StringUtils.isNotEmpty(saleQty)) {
                    saleQty = saleQty.replace(",", "");
                }
                if (StringUtils.isNotEmpty(orderQty)) {
                    if (NumberUtils.isNotZero(orderQty)) {
                        double cOrderQty = NumberUtils.toDouble(orderQty);
                        // cQty, the billing's current qty, is the truck-sale limit.
                        double cQty = NumberUtils.toDouble(oldBilling.getQty());
                        // Returns skip the checks and store the entered amount negated. For
                        // example, 5 becomes -5 in the unit that matches the sale mode.
                        if (BooleanUtils.isTrue(order.getIsReturn())) {
                            if (good.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                oldBilling.setBigSaleQty(TypeUtils.toBigDecimal(-cOrderQty));
                            } else {
                                oldBilling.setSmallSaleQty(TypeUtils.toBigDecimal(-cOrderQty));
                            }
                        } else {

                            double oldQty = cQty;
                            double doubleQty = 0;
                            // For commonType 2, the goods' orderQty from the slot that matches the
                            // sale mode is added to both the truck limit and the sale limit. For
                            // example, saleQty 10 and orderQty 3 give a sale limit of 13.
                            if (commonType == 2) {
                                if (good.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    oldQty += NumberUtils.toDouble(OrderUtils.getOrderDtlBig(good).getOrderQty());
                                    doubleQty += NumberUtils.toDouble(saleQty) + NumberUtils.toDouble(OrderUtils.getOrderDtlBig(good).getOrderQty
                                            ());
                                } else {
                                    oldQty += NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(good).getOrderQty());
                                    doubleQty += NumberUtils.toDouble(saleQty) + NumberUtils.toDouble(OrderUtils.getOrderDtlSmall(good)
                                            .getOrderQty());
                                }
                            } else {
                                doubleQty += NumberUtils.toDouble(saleQty);
                            }

                            // The sale-limit check runs twice: first against the raw saleQty, then
                            // against doubleQty. doubleQty equals saleQty unless commonType is 2.
                            if (!order.getType().equals(Order.Type.oweGoodsOrder)) {
                                if (StringUtils.isNotEmpty(saleQty) && !isTruckSale && !isAllowOverSaleQty) {
                                    if (cOrderQty > NumberUtils.toDouble(saleQty)) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }

                                if (isTruckSale && !isUpdateOrder) {
                                    if (cOrderQty > oldQty) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                        return false;
                                    }
                                }

                                if (StringUtils.isNotEmpty(saleQty) && !isTruckSale && !isAllowOverSaleQty) {
                                    if (cOrderQty > doubleQty) {
                                        ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                        return false;
                                    }
                                }
                            }

                            if (good.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                oldBilling.setBigSaleQty(NumberUtils.toBigDecimal(orderQty));
                            } else {
                                oldBilling.setSmallSaleQty(NumberUtils.toBigDecimal(orderQty));
                            }
                        }

                        // After storing, the listener receives the sale mode, the billing takes
                        // disCount, and the billing is handed back through mSetBilling.
                        callBack.returnGoodsSaleMode(good.getSaleMode());
                        oldBilling.setDiscountRate(disCount);
                        callBack.mSetBilling(oldBilling);
                    } else {
                        callBack.mRemoveOrderDtl(oldBilling);
                    }
                    callBack.mNotifyDataSetChanged();
                }
                return true;
            }
        });
    }

    /**
     * 加载类型
     */
    public static void loadingSelectType(final Context context, Customer customer, OrderVo order, boolean
            isTruckSale, final LoadingSelectTypeCallback callback) {
        // Loads the user's goods-select types in the background, then picks the next load step:
        // the customer when none is known yet, or the truck-sale settings.
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(context,
                EnterpriseUserSetting.Code.orderGoodsSelectType);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            // Fewer than two types, or a missing setting, shows the settings dialog and returns at
            // once, skipping the next load step and getOrder. A failed or null result only shows a
            // toast and still continues with the steps below.
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                GoodsSelectType[] orderGoodsSelectType = null;
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        if (result.getEnterpriseUserSetting() != null) {
                            orderGoodsSelectType = result.getEnterpriseUserSetting().getEnumsValue(GoodsSelectType.class);
                            callback.getGoodsSelectTypes(orderGoodsSelectType);
                        }
                        if (orderGoodsSelectType == null || orderGoodsSelectType.length <= 1) {
                            callback.mShowGoSettingDialog(R.string.toast_selector_goods_type);
                            return;
                        }
                        // With at least two types, all buttons are hidden, the loaded types are
                        // shown, and the order button then follows the customer's last trade date.
                        callback.hideAllButton(true);
                        callback.showButton(orderGoodsSelectType);
                        if (customer != null && customer.getLastTradeDate() != null) {
                            callback.mInitOrderButton(true);
                        } else {
                            callback.mInitOrderButton(false);
                        }
                    } else {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(context, result, R.string.loading_select_type_fail));
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(context, null, R.string.loading_select_type_fail));
                }
                // With no customer yet, mLoadingCustomer is called. For a known customer on a
                // truck sale, the order is set to automatic settlement and the last used
                // warehouse, and then the negative-inventory setting is requested. A known
                // customer not on a truck sale gets neither step.
                if (customer == null) {
                    callback.mSetLoadingMessage(R.string.loading_customer);
                    callback.mLoadingCustomer();
                } else if (isTruckSale) {
                    callback.mSetLoadingMessage(R.string.loading_truc_sale_data);
                    order.setSettleType(Customer.SettleType.automatic);
                    order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(context));
                    callback.mLoadSettingDetail(Setting.Code.allowNegativeInventory);
                }
                // getOrder runs on every path that does not return early, handing back the same
                // order instance that may have just been changed.
                callback.getOrder(order);
            }
        });
        task.execute();
    }

    /**
     * 加载客户
     */
    public static void loadingCustomer(Context context, OrderVo order, int commonType, boolean isTruckSale, final LoadingCustomerCallback
            callback) {
        // Fetches the order's customer by id, so order.getCustomer() must already hold that id.
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(context, order.getCustomer());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Customer customer = result.getCustomer();
                        // returnCustomer is called before the null check, so the listener can
                        // receive null. A null customer then shows a toast and calls
                        // dismissLoadingAndFinish.
                        callback.returnCustomer(customer);
                        if (customer != null) {
                            // For commonType 2 the order keeps its existing truck-sale flag;
                            // otherwise it takes the customer's flag, with null counting as false.
                            if (commonType != 2) {

                                order.setIsTruckSale(customer.getIsTruckSale() != null && customer.getIsTruckSale());
                            }
                            // The isTruckSale argument, not the customer's flag, decides the
                            // warehouse. Truck sales take the last used warehouse plus the
                            // customer's settle type and settlement, and request the
                            // negative-inventory setting. Other orders take the customer's
                            // delivery warehouse.
                            if (isTruckSale) {
                                order.setSettleType(customer.getSettleType());
                                order.setSettlement(customer.getSettlement());
                                order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(context));

                                callback.mLoadSettingDetail(Setting.Code.allowNegativeInventory);
                            } else {
                                order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                            }
                            callback.returnOrder(order);
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(context, result, R.string.loading_customer_fail));
                            callback.dismissLoadingAndFinish();
                        }
                    } else {
                        // Failure statuses go through AsyncTaskUtils.handleMessage, whose error
                        // callback shows a toast and calls dismissLoadingAndFinish.
                        AsyncTaskUtils.handleMessage(context, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(context, result, R.string.loading_customer_fail));
                                callback.dismissLoadingAndFinish();
                            }
                        });
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(context, null, R.string.loading_customer_fail));
                    callback.dismissLoadingAndFinish();
                }
            }
        });
        task.execute();
    }

    /**
     * 加载设置信息
     * 1.是否允许负库存订货
     * 2.是否允许负库存销售
     * 3.是否可以使用折扣率
     * 4.是否可以定位
     */
    public static void loadSettingDetail(final BaseActivity activity, final Setting.Code code, final Customer customer, final LoadSettingDetailCallback
            callback) {
        // A cancelable loading message is shown before the task starts; nothing in this method
        // hides it.
        activity.showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(activity, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            // Each code reads the boolean with its own default: true for
                            // allowSaleNegativeInventory and false for the rest. A code with no
                            // case here is ignored.
                            switch (code) {

                                case allowNegativeInventory:
                                    boolean isAllowNegativeInventory = setting.getBooleanValue(false);
                                    callback.getIsAllowNegativeInventory(isAllowNegativeInventory);
                                    break;
                                case allowSaleNegativeInventory:
                                    boolean isAllowSaleNegativeInventory = setting.getBooleanValue(true);
                                    callback.getIsAllowSaleNegativeInventory(isAllowSaleNegativeInventory);
                                    break;
                                case useDiscountRate:
                                    boolean isUserDisCount = setting.getBooleanValue(false);
                                    // With discount rates enabled, the rate view is shown and the
                                    // rate starts at 100. It is replaced by the customer's rate
                                    // when that is non-zero: a customer rate of 95 gives 95, while
                                    // a rate of 0 or none gives 100.
                                    if (isUserDisCount) {
                                        callback.showOrHideRateView(View.VISIBLE);
                                        BigDecimal discountRate = new BigDecimal(100);
                                        if (customer != null && NumberUtils.isNotZero(customer.getDiscountRate())) {
                                            discountRate = customer.getDiscountRate();
                                        }
                                        callback.getDisCount(discountRate);
                                    } else {
                                        callback.showOrHideRateView(View.GONE);
                                    }
                                    break;
                                case canAppLocation:
                                    boolean isAppLocation = setting.getBooleanValue(false);
                                    if (isAppLocation) {
                                        callback.mGetLocationPermissions();
                                    }
                                    break;
                            }
                        }
                    } else {
                        // On a failed status only the shared message handling runs; the only other
                        // possible step is the chaining check below.
                        AsyncTaskUtils.handleMessage(activity, result, Common.LOAD);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_user_fail));
                }
                // Whatever the outcome, loading allowSaleNegativeInventory is followed by
                // mLoadingUserData, so that setting is the step before the quantity settings. The
                // codes are compared by their string form.
                if (code.toString().equals(Setting.Code.allowSaleNegativeInventory.toString())) {
                    callback.mLoadingUserData();
                }
            }
        });
        task.execute();
    }

    /**
     * 加载订单商品数量设置
     */
    public static void loadingUserData(final BaseActivity activity, boolean isTruckSale, final LoadingUserDataCallback
            callback) {
        // Shows a loading message, then loads the truck or non-truck quantity setting, chosen by
        // isTruckSale.
        activity.showCancelableLoading(R.string.load_user_data);
        EnterpriseUserSetting.Code code = isTruckSale ? EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale : EnterpriseUserSetting
                .Code.orderGoodsQtyForNonTruckSale;
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(activity, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        // A successful call without a setting shows the settings dialog but still
                        // moves on. In both cases the loading text changes and page 0 of goods is
                        // requested through mLoadingData(0).
                        if (result.getEnterpriseUserSetting() != null) {
                            OrderUtils.OrderGoodsQty[] orderGoodsQty = result.getEnterpriseUserSetting().getEnumsValue
                                    (OrderUtils.OrderGoodsQty.class);
                            callback.getOrderGoodsQtys(orderGoodsQty);
                        } else {
                            callback.mShowGoSettingDialog(R.string.toast_selector_billing_num_tips);
                        }
                        activity.showCancelableLoading(R.string.common_loading);
                        callback.mLoadingData(0);
                    } else {
                        // A failed status shows a toast and calls dismissingLoadingAndFinish
                        // through the error callback; a null result does the same directly below.
                        AsyncTaskUtils.handleMessage(activity, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, result, R.string.loading_user_fail));
                                callback.dismissingLoadingAndFinish();
                            }
                        });
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_user_fail));
                    callback.dismissingLoadingAndFinish();
                }
            }
        });
        task.execute();
    }

    /**
     * 加载数据（过滤、品牌过滤）
     */
    public static void loadingData(final BaseActivity activity, OrderVo order, int commonType, GoodsSelectType type, String queryContent
            , FieldFilterParameter[] filters, FieldOrder[] sorts, int pageIndex, int pageSize, List<GoodsVo> mGoodList
            , final LoadErrorViewManager mErrorViewManager, final boolean isFirstClic, final LoadingDataCallback callback) {

        // Loads only when mGoodList is null; any non-null list, even an empty one, makes the call
        // return without loading.
        if (mGoodList != null) {
            return;
        }

        //品牌过滤
        String lastBrand = PrincipalUtils.getLastBrand(activity);
        List<String> brands = null;
        // The last chosen brands are stored as one comma-separated string. When one is present,
        // each part becomes a brand filter and one fixed extra brand entry is appended, so a
        // stored value of two brands yields three filters. With no stored brands the filter list
        // stays null.
        if (StringUtils.isNotEmpty(lastBrand)) {
            brands = new ArrayList<>();
            String[] split = lastBrand.split(",");
            if (split != null && split.length > 0) {
                for (String s : split) {
                    brands.add(s);
                }
                brands.add("赠品");
            }
        }
        // The current time is logged when loading starts and again when results arrive, so the log
        // shows the load duration.
        ue.core.common.util.LogUtils.i("当前时间(开始加载商品数据)： " + DateUtils.now().getTime());
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(activity, pageIndex, brands, order.getCustomer(), order
                .getDeliveryWarehouse(), type, queryContent, false, filters, sorts);
        // The list callback gets false as its refresh flag for the history select type, and true
        // for every other type.
        final boolean finalNeedRefreshAdapter = type != GoodsSelectType.history;
        ListAsyncTaskCallback listAsyncTaskCallback = new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(activity, pageIndex, finalNeedRefreshAdapter) {
            @Override
            public void callback(List<GoodsVo> elements, int totalCount) {
                ue.core.common.util.LogUtils.i("当前时间(返回商品数据)： " + DateUtils.now().getTime());
                // pageIndex 0 or -1 replaces the adapter data and resets the page counter to 1;
                // any other page appends the elements and passes totalCount.
                if (pageIndex == 0 || pageIndex == -1) {
                    callback.initializeAdapterDataAndMpage(elements, 1);
                } else {
                    callback.adapterAddDataAndRefreshMpage(elements, totalCount);
                }
                // An empty history on the first click switches the order button off and reloads
                // page 0 through mLoadingData.
                if (CollectionUtils.isEmpty(elements)) {
                    if (type == GoodsSelectType.history && isFirstClic) {
                        callback.mInitOrderButton(false);
                        callback.mLoadingData(0);
                    }
                }
                callback.refreshView();
                if (elements != null) {
                    callback.hidleErrorView();
                }
                callback.hideLodingView();
                // For commonType 2, the first click also opens the cart through mStartCart(2);
                // after that the first-click flag is cleared for every type.
                if (commonType == 2 && isFirstClic) {
                    callback.mStartCart(2);
                }

                callback.refreshIsFirst(false);

                // Outside the promotion type, goods that belong to a package promotion are removed
                // from the shown list one by one, after it has been filled.
                if (!type.equals(GoodsSelectType.promotion)) {
                    if (CollectionUtils.isNotEmpty(elements)) {
                        for (GoodsVo goodsVo : elements) {
                            if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                callback.mRemoveItem(goodsVo);
                            }
                        }
                    }
                }
            }

            @Override
            public void loadError(String errorMessage) {
                // A load error shows the error view with a retry that reloads page 0. The enter
                // and exit calls around the retry report the click to the app's click
                // instrumentation.
                mErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        callback.mLoadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        };
        task.setAsyncTaskCallback(listAsyncTaskCallback);
        task.execute();
    }

    /**
     * 根据订单详情重新构建单据
     */
    public static List<Billing> getBillings(List<OrderDtlVo> orderDtls) {
        // Unlike createBillings, every detail gets its own new Billing, so details of one goods
        // are not merged here. The batch branches find an empty slot, so each slot takes the
        // detail's own quantity.
        List<Billing> billings = new ArrayList<>();
        if (orderDtls != null) {
            for (OrderDtlVo orderDtl : orderDtls) {
                Billing billing = new Billing();
                billing.setPackagePromotionId(orderDtl.getPackagePromotion());
                // 商品批次
                if (StringUtils.isNotEmpty(orderDtl.getProductionDate()) && StringUtils
                        .isEmpty(orderDtl.getPackagePromotion())) {
                    if (BooleanUtils.isTrue(orderDtl.getIsGift())) {
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) &&
                                orderDtl.getSaleMode() != null && (orderDtl.getSaleMode()
                                .equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales)
                                || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {

                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig()
                                    .getSaleQty())) {
                                qty = billing.getGiftBig().getSaleQty();
                            }

                            OrderDtlVo giftBig = OrderUtils.getGiftBig(orderDtl);
                            giftBig.setSalePrice(orderDtl.getSalePrice());
                            giftBig.setDiscountRate(orderDtl.getDiscountRate());
                            giftBig.setRemark(orderDtl.getRemark());
                            giftBig.setReturnReason(orderDtl.getReturnReason());
                            if (NumberUtils.isNotZero(qty)) {
                                giftBig.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), qty));
                                billing.setGiftBig(giftBig);
                            } else {
                                giftBig.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftBig(giftBig);
                            }
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode
                                () != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {

                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter()
                                    .getSaleQty())) {
                                qty = billing.getGiftCenter().getSaleQty();
                            }

                            OrderDtlVo giftCenter = OrderUtils.getGiftCenter(orderDtl);
                            giftCenter.setSalePrice(orderDtl.getSalePrice());
                            giftCenter.setDiscountRate(orderDtl.getDiscountRate());
                            giftCenter.setRemark(orderDtl.getRemark());
                            giftCenter.setReturnReason(orderDtl.getReturnReason());
                            if (NumberUtils.isNotZero(qty)) {
                                giftCenter.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), qty));
                                billing.setGiftCenter(giftCenter);
                            } else {
                                giftCenter.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftCenter(giftCenter);
                            }
                        } else {
                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall()
                                    .getSaleQty())) {
                                qty = billing.getGiftSmall().getSaleQty();
                            }

                            OrderDtlVo giftSmall = OrderUtils.getGiftSmall(orderDtl);
                            giftSmall.setSalePrice(orderDtl.getSalePrice());
                            giftSmall.setDiscountRate(orderDtl.getDiscountRate());
                            giftSmall.setRemark(orderDtl.getRemark());
                            giftSmall.setReturnReason(orderDtl.getReturnReason());
                            if (NumberUtils.isNotZero(qty)) {
                                giftSmall.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), qty));
                                billing.setGiftSmall(giftSmall);
                            } else {
                                giftSmall.setSaleQty(orderDtl.getSaleQty());
                                billing.setGiftSmall(giftSmall);
                            }
                        }
                    } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) && orderDtl.getSaleMode()
                            != null && (
                            orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales)
                                    || orderDtl.getSaleMode().equals(Goods.SaleMode
                                    .threeUnitSales))) {
                        BigDecimal qty = BigDecimal.ZERO;
                        if (billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing
                                .getOrderDtlBig().getSaleQty())) {
                            qty = billing.getOrderDtlBig().getSaleQty();
                        }

                        OrderDtlVo orderDtlBig = OrderUtils.getOrderDtlBig(orderDtl);
                        orderDtlBig.setSalePrice(orderDtl.getSalePrice());
                        orderDtlBig.setDiscountRate(orderDtl.getDiscountRate());
                        orderDtlBig.setRemark(orderDtl.getRemark());
                        orderDtlBig.setReturnReason(orderDtl.getReturnReason());
                        if (NumberUtils.isNotZero(qty)) {
                            orderDtlBig.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), qty));
                            billing.setOrderDtlBig(orderDtlBig);
                        } else {
                            orderDtlBig.setSaleQty(orderDtl.getSaleQty());
                            billing.setOrderDtlBig(orderDtlBig);
                        }
                    } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode() !=
                            null && orderDtl.getSaleMode().equals(
                            Goods.SaleMode.threeUnitSales)) {
                        BigDecimal qty = BigDecimal.ZERO;
                        if (billing != null && billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing
                                .getOrderDtlCenter().getSaleQty())) {
                            qty = billing.getOrderDtlCenter().getSaleQty();
                        }

                        OrderDtlVo orderDtlCenter = OrderUtils.getOrderDtlCenter(orderDtl);
                        orderDtlCenter.setSalePrice(orderDtl.getSalePrice());
                        orderDtlCenter.setDiscountRate(orderDtl.getDiscountRate());
                        orderDtlCenter.setRemark(orderDtl.getRemark());
                        orderDtlCenter.setReturnReason(orderDtl.getReturnReason());
                        if (NumberUtils.isNotZero(qty)) {
                            orderDtlCenter.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), qty));
                            billing.setOrderDtlCenter(orderDtlCenter);
                        } else {
                            orderDtlCenter.setSaleQty(orderDtl.getSaleQty());
                            billing.setOrderDtlCenter(orderDtlCenter);
                        }
                    } else {
                        BigDecimal qty = BigDecimal.ZERO;
                        if (billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing
                                .getOrderDtlSmall().getSaleQty())) {
                            qty = billing.getOrderDtlSmall().getSaleQty();
                        }

                        OrderDtlVo orderDtlSmall = OrderUtils.getOrderDtlSmall(orderDtl);
                        orderDtlSmall.setSalePrice(orderDtl.getSalePrice());
                        orderDtlSmall.setDiscountRate(orderDtl.getDiscountRate());
                        orderDtlSmall.setRemark(orderDtl.getRemark());
                        orderDtlSmall.setReturnReason(orderDtl.getReturnReason());
                        if (NumberUtils.isNotZero(qty)) {
                            orderDtlSmall.setSaleQty(NumberUtils.add(orderDtl.getSaleQty(), qty));
                            billing.setOrderDtlSmall(orderDtlSmall);
                        } else {
                            orderDtlSmall.setSaleQty(orderDtl.getSaleQty());
                            billing.setOrderDtlSmall(orderDtlSmall);
                        }
                    }
                } else {
                    if (BooleanUtils.isTrue(orderDtl.getIsGift())) {
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) &&
                                orderDtl.getSaleMode() != null && (orderDtl.getSaleMode()
                                .equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales)
                                || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                            billing.setGiftBig(orderDtl);
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode()
                                != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            billing.setGiftCenter(orderDtl);
                        } else {
                            if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())) {
                                billing.setGiftBig(orderDtl);
                            } else {
                                billing.setGiftSmall(orderDtl);
                            }
                        }
                    } else {
                        if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) &&
                                orderDtl.getSaleMode() != null &&
                                (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode
                                        .entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                            billing.setOrderDtlBig(orderDtl);
                        } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl
                                .getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            billing.setOrderDtlCenter(orderDtl);
                        } else {
                            if (StringUtils.isNotEmpty(orderDtl.getPackagePromotion())) {
                                billing.setOrderDtlBig(orderDtl);
                            } else {
                                billing.setOrderDtlSmall(orderDtl);
                            }
                        }
                    }
                }
                if (!billings.contains(billing)) {
                    billings.add(billing);
                }
            }
            // groupOrderDtlsByUnit runs once, after every billing exists, and only when the detail
            // list is non-null.
            groupOrderDtlsByUnit(orderDtls, billings);
        }
        // Each billing is tagged 1 when its big, center and small sale quantities are all zero or
        // more, and 41 when any of them is negative. For example, quantities 2, 0 and -1 give 41.
        for (Billing billing : billings) {
            if (billing.getOrderDtlBig().getSaleQty().compareTo(BigDecimal.ZERO) != -1 &&
                    billing.getOrderDtlCenter().getSaleQty().compareTo(BigDecimal.ZERO) != -1 &&
                    billing.getOrderDtlSmall().getSaleQty().compareTo(BigDecimal.ZERO) != -1) {
                billing.setCommonType(1);
            } else {
                billing.setCommonType(41);
            }
        }
        return billings;
    }

    /**
     * 按单位把有生产日期的订单明细归入对应商品的单据
     */
    private static void groupOrderDtlsByUnit(List<OrderDtlVo> list, List<Billing> billings) {
        // For each billing, this collects from the whole detail list the batch lines of that
        // billing's goods into six fresh lists, split by gift flag and unit, and attaches them
        // through the list-taking setters. Billings with no matching batch line get no list set.
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                if (CollectionUtils.isNotEmpty(list)) {
                    List<OrderDtlVo> bigBillList = new ArrayList<>();
                    List<OrderDtlVo> centerBillList = new ArrayList<>();
                    List<OrderDtlVo> smallBillList = new ArrayList<>();
                    List<OrderDtlVo> giftBigBillList = new ArrayList<>();
                    List<OrderDtlVo> giftCenterBillList = new ArrayList<>();
                    List<OrderDtlVo> giftSmallBillList = new ArrayList<>();
                    for (OrderDtlVo orderDtl : list) {
                        if (StringUtils.isNotEmpty(orderDtl.getProductionDate()) && StringUtils
                                .isEmpty(orderDtl.getPackagePromotion()) && billing != null &&
                                StringUtils.isNotEmpty(billing.getGoodsId()) && billing.getGoodsId().equals(orderDtl.getGoods())) {
                            if (BooleanUtils.isTrue(orderDtl.getIsGift())) {
                                if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) &&
                                        orderDtl.getSaleMode() != null && (orderDtl.getSaleMode()
                                        .equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.entireSales)
                                        || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                    giftBigBillList.add(orderDtl);
                                } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl.getSaleMode()
                                        != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    giftCenterBillList.add(orderDtl);
                                } else {
                                    giftSmallBillList.add(orderDtl);
                                }
                                // The setters run again after every added line; the last call for
                                // a billing passes lists that hold all of its matching lines.
                                billing.setGiftBig(giftBigBillList);
                                billing.setGiftCenter(giftCenterBillList);
                                billing.setGiftSmall(giftSmallBillList);
                            } else {
                                if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getLuUnit()) &&
                                        orderDtl.getSaleMode() != null &&
                                        (orderDtl.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtl.getSaleMode().equals(Goods.SaleMode
                                                .entireSales) || orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                    bigBillList.add(orderDtl);
                                } else if (StringUtils.equals(orderDtl.getSaleUnit(), orderDtl.getMidUnit()) && orderDtl
                                        .getSaleMode() != null && orderDtl.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    centerBillList.add(orderDtl);
                                } else {
                                    smallBillList.add(orderDtl);
                                }
                                billing.setOrderDtlBig(bigBillList);
                                billing.setOrderDtlCenter(centerBillList);
                                billing.setOrderDtlSmall(smallBillList);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 按商品id和单据类型查找billing，找不到则新建
     */
    public static Billing getBillingToBig(String goodsId, Object goods, int commonType, List<Billing> billingList) {
        // Matches on both goods id and commonType and keeps scanning, so with duplicates the last
        // match is returned. A new billing is seeded like the five-argument overload, but it is
        // not given a commonType and is not added to billingList.
        Billing billing = null;
        for (Billing billingGoods : billingList) {
            if (StringUtils.equals(goodsId, billingGoods.getGoodsId()) && billingGoods.getCommonType() == commonType) {
                billing = billingGoods;
            }
        }
        if (billing == null) {
            billing = new Billing();
            if (goods instanceof GoodsVo) {
                billing.setOrderDtlBig((GoodsVo) goods);
            } else if (goods instanceof OrderStockDtlVo) {
                billing.setOrderDtlBig(OrderUtils.getOrderDtlBig((OrderStockDtlVo) goods));
            }
            return billing;
        }
        return billing;
    }

    /**
     * 按商品id和单据类型查找billing，找不到则新建
     */
    public static Billing getBillingToSmall(String goodsId, Object goods, int commonType, List<Billing> billingList) {
        // Same matching rules as the four-argument getBillingToBig, except that a new billing gets
        // its small slot seeded.
        Billing billing = null;
        for (Billing billingGoods : billingList) {
            if (StringUtils.equals(goodsId, billingGoods.getGoodsId()) && billingGoods.getCommonType() == commonType) {
                billing = billingGoods;
            }
        }
        if (billing == null) {
            billing = new Billing();
            if (goods instanceof GoodsVo) {
                billing.setOrderDtlSmall((GoodsVo) goods);
            } else if (goods instanceof OrderStockDtlVo) {
                billing.setOrderDtlSmall(OrderUtils.getOrderDtlSmall((OrderStockDtlVo) goods));
            }
            return billing;
        }
        return billing;
    }

    /**
     * 复制billing
     */
    public static Billing colonBilling(Billing oldBilling, GoodsVo goodsVo) {
        // Builds a new Billing field by field from oldBilling. Null values are skipped, so for
        // them the new billing keeps whatever a fresh Billing starts with. commonType is always
        // copied. Slot details and lists are passed to the setters as they are, not rebuilt here.
        Billing billing = new Billing();

        if (oldBilling.getOrderDtlBig() != null) {
            billing.setOrderDtlBig(oldBilling.getOrderDtlBig());
        }
        if (oldBilling.getOrderDtlBigList() != null) {
            billing.setOrderDtlBig(oldBilling.getOrderDtlBigList());
        }
        if (oldBilling.getOrderDtlCenter() != null) {
            billing.setOrderDtlCenter(oldBilling.getOrderDtlCenter());
        }
        if (oldBilling.getOrderDtlCenterList() != null) {
            billing.setOrderDtlCenter(oldBilling.getOrderDtlCenterList());
        }
        if (oldBilling.getOrderDtlSmall() != null) {
            billing.setOrderDtlSmall(oldBilling.getOrderDtlSmall());
        }
        if (oldBilling.getOrderDtlSmallList() != null) {
            billing.setOrderDtlSmall(oldBilling.getOrderDtlSmallList());
        }
        // A non-null goodsVo is applied to all six slots after the order-detail slots are copied.
        // It comes before the money, price, quantity, gift-slot and unit copies, so those old
        // values are applied on top of it.
        if (goodsVo != null) {
            billing.setGiftBig(goodsVo);
            billing.setGiftCenter(goodsVo);
            billing.setGiftSmall(goodsVo);
            billing.setOrderDtlBig(goodsVo);
            billing.setOrderDtlCenter(goodsVo);
            billing.setOrderDtlSmall(goodsVo);
        }

        if (oldBilling.getBigMoney() != null) {
            billing.setBigMoney(oldBilling.getBigMoney());
        }
        if (oldBilling.getBigSalePrice() != null) {
            billing.setBigSalePrice(oldBilling.getBigSalePrice());
        }
        if (oldBilling.getBigSaleQty() != null) {
            billing.setBigSaleQty(oldBilling.getBigSaleQty());
        }
        billing.setCommonType(oldBilling.getCommonType());

        if (oldBilling.getCenterMoney() != null) {
            billing.setCenterMoney(oldBilling.getCenterMoney());
        }
        if (oldBilling.getCenterSalePrice() != null) {
            billing.setCenterSalePrice(oldBilling.getCenterSalePrice());
        }
        if (oldBilling.getCenterSaleQty() != null) {
            billing.setCenterSaleQty(oldBilling.getCenterSaleQty());
        }
        if (oldBilling.getDiscountRate() != null) {
            billing.setDiscountRate(oldBilling.getDiscountRate());
        }

        if (oldBilling.getGiftBig() != null) {
            billing.setGiftBig(oldBilling.getGiftBig());
        }
        if (oldBilling.getGiftBigList() != null) {
            billing.setGiftBig(oldBilling.getGiftBigList());
        }
        if (oldBilling.getGiftCenter() != null) {
            billing.setGiftCenter(oldBilling.getGiftCenter());
        }
        if (oldBilling.getGiftCenterList() != null) {
            billing.setGiftCenter(oldBilling.getGiftCenterList());
        }
        if (oldBilling.getGiftSmall() != null) {
            billing.setGiftSmall(oldBilling.getGiftSmall());
        }
        if (oldBilling.getGiftSmallList() != null) {
            billing.setGiftSmall(oldBilling.getGiftSmallList());
        }

        if (oldBilling.getLuUnit() != null) {
            billing.setLuUnit(oldBilling.getLuUnit());
        }
        if (oldBilling.getLuQty() != null) {
            billing.setLuQty(oldBilling.getLuQty());
        }
        if (oldBilling.getMidUnit() != null) {
            billing.setMidUnit(oldBilling.getMidUnit());
        }
        if (oldBilling.getMidQty() != null) {
            billing.setMidQty(oldBilling.getMidQty());
        }
        if (oldBilling.getPackagePromotionId() != null) {
            billing.setPackagePromotionId(oldBilling.getPackagePromotionId());
        }

        if (oldBilling.getSmallMoney() != null) {
            billing.setSmallMoney(oldBilling.getSmallMoney());
        }
        if (oldBilling.getSmallSalePrice() != null) {
            billing.setSmallSalePrice(oldBilling.getSmallSalePrice());
        }
        if (oldBilling.getSmallSaleQty() != null) {
            billing.setSmallSaleQty(oldBilling.getSmallSaleQty());
        }
        return billing;
    }

    /**
     * 切换单据类型：销售单与退货单互换，其他返回 -1
     */
    public static int setBillingOrderType(int commonType) {
        // Swaps 1 and 41 and returns -1 for any other type, so callers need to handle -1.
        switch (commonType) {
            case 1: {
                return 41;
            }
            case 41: {
                return 1;
            }
            default:
                return -1;
        }
    }

    /**
     * Listener for createOrder and creatUpdataOrder. initOrderButton fires from both; getAddOrder
     * and getReturnOrder fire only from createOrder; initRecord and isBillingReturn fire only when
     * creatUpdataOrder finds an existing order.
     */
    public interface CreateOrderResult {
        void initOrderButton(boolean isClick);

        void getAddOrder(OrderVo order);

        void getReturnOrder(OrderVo returnOrder);

        void initRecord(boolean history);

        void isBillingReturn(boolean isReturn);
    }

    /**
     * Listener for createSingleOrder: mInitOrderButton fires only when a customer is given, while
     * returnOrder always fires.
     */
    public interface Callback {

        void mInitOrderButton(boolean isClick);

        void returnOrder(OrderVo order);

    }

    /**
     * Receives the billing list built by either createBillings overload, once per call.
     */
    public interface ReturnBillings {
        void getBillings(List<Billing> billings);
    }

    /**
     * Listener for loadingSelectType. mLoadingCustomer and mLoadSettingDetail ask the screen to
     * start the next load step, and mShowGoSettingDialog receives a string resource id.
     */
    public interface LoadingSelectTypeCallback {
        void hideAllButton(boolean isNoType);

        void getGoodsSelectTypes(GoodsSelectType[] orderGoodsSelectType);

        void mShowGoSettingDialog(int id);

        void mInitOrderButton(boolean b);

        void showButton(GoodsSelectType[] orderGoodsSelectType);

        void getOrder(OrderVo order);

        void mSetLoadingMessage(int id);

        void mLoadingCustomer();

        void mLoadSettingDetail(Setting.Code code);
    }

    /**
     * Listener for loadingCustomer. dismissLoadingAndFinish is called on every failure path, and
     * returnOrder only after the order has been filled from a non-null customer.
     */
    public interface LoadingCustomerCallback {

        void returnCustomer(Customer customer);

        void dismissLoadingAndFinish();

        void mLoadSettingDetail(Setting.Code code);

        void returnOrder(OrderVo order);

    }


    /**
     * Listener for loadSettingDetail. mLoadingUserData follows the allowSaleNegativeInventory
     * setting, and showOrHideRateView receives View.VISIBLE or View.GONE.
     */
    public interface LoadSettingDetailCallback {

        void mLoadingUserData();

        void getIsAllowNegativeInventory(boolean isAllowNegativeInventory);

        void getIsAllowSaleNegativeInventory(boolean isAllowSaleNegativeInventory);

        void showOrHideRateView(int visible);

        void getDisCount(BigDecimal discountRate);

        void mGetLocationPermissions();

    }

    /**
     * Shared by the three keyboard methods. mRemoveOrderDtl and returnGoodsSaleMode are used only
     * by the single-unit keyboard; mRemoveBilling only by the two- and three-unit saves.
     */
    public interface KeyboardCallBack {

        void mRemoveOrderDtl(Billing oldBilling);

        void mNotifyDataSetChanged();

        void mSetBilling(Billing billing);

        void returnGoodsSaleMode(Goods.SaleMode saleMode);

        void mSetSelectGoods(GoodsVo good);

        void mRemoveBilling(Billing billing);

    }

    /**
     * Listener for loadingData; mLoadingData(0) requests the first page again, as the retry and
     * empty-history paths do.
     */
    public interface LoadingDataCallback {

        void mLoadingData(int i);

        void refreshIsFirst(boolean b);

        void mStartCart(int i);

        void hideLodingView();

        void hidleErrorView();

        void adapterAddDataAndRefreshMpage(List<GoodsVo> goodsVos, int total);

        void initializeAdapterDataAndMpage(List<GoodsVo> goodsVos, int mCurrentPage);

        void refreshView();

        void mRemoveItem(GoodsVo vo);

        void mInitOrderButton(boolean b);
    }

    /**
     * Type of the public getDatas field, with callbacks for billings, an order, the order button
     * and the return flag.
     */
    public interface GetDatas {
        void getBillings(List<Billing> billings);

        void getOrder(OrderVo order);

        void initOrderButton(boolean b);

        void isBillingReturn(boolean b);
    }

    /**
     * Listener for loadingUserData. dismissingLoadingAndFinish is called on a failed or null
     * result, and mLoadingData(0) after any successful one.
     */
    public interface LoadingUserDataCallback {
        void getOrderGoodsQtys(OrderUtils.OrderGoodsQty[] orderGoodsQty);

        void mShowGoSettingDialog(int id);

        void mLoadingData(int i);

        void dismissingLoadingAndFinish();

    }

}
