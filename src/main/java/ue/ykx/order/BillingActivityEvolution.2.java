package ue.ykx.order;
import android.content.Intent;
import android.view.View;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.OrderUtils;

/**
 * 单据融合 开单页面
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements
        View.OnClickListener, EditListHandler.ActionControl {

    /**
     * 新建商品行的来源类型，1：加单，41：退单
     */
    private int billingType = 1;
    private List<Billing> billings;
    private List<Record> records;
    private Customer customer;
    private OrderVo order;
    /**
     * 客退单
     */
    private boolean isReturn = false;
    /**
     * Value 1 disables truck sale and selects the customer's warehouse in `prepareOrder` and
     * `createOrder`.
     */
    private int deliveryType = 0;
    private int currentPage = 0;

    /**
     * 类型
     */
    private int orderType;
    /**
     * 选择的仓库
     */
    private String selectedWarehouse;
    /**
     * 是否是混合单据提交
     */
    private boolean isMixUpdate = false;
    /**
     * 新增单据数据源
     */
    private OrderVo addOrder;
    /**
     * 客退单据
     */
    private OrderVo returnOrder;
    /**
     * 是否是融合单据
     */
    private boolean isMixBilling = false;

    private void initData() {
        YkxApplication app = (YkxApplication) this.getApplication();
        Intent intent = getIntent();
        orderType = intent.getIntExtra("type", -1);
        // The page starts on the tab matching the order type.
        currentPage = orderType;
        // The extra key is read as spelled.
        isMixUpdate = intent.getBooleanExtra("is_mix_updata", false);
        isMixBilling = intent.getBooleanExtra("isMixBilling", false);
        // An update of a mixed document is always treated as mixed billing.
        if (isMixUpdate) {
            isMixBilling = true;
        }
        customer = (Customer) intent.getSerializableExtra("customer");
        order = (OrderVo) intent.getSerializableExtra("order");
        addOrder = (OrderVo) intent.getSerializableExtra("add_order");
        returnOrder = (OrderVo) intent.getSerializableExtra("return_order");
        List<OrderDtlVo> details = null;
        List<OrderDtlVo> addOrderDtlVoList = null;
        List<OrderDtlVo> returnOrderDtlVoList = null;
        // Mixed updates read the separate add and return lists, and everything else reads the
        // single details list. Only one of the two paths ever has lines.
        if (!isMixUpdate) {
            details = app.getOrderDetailsList();
        } else {
            addOrderDtlVoList = app.getAddOrderDtlVoList();
            returnOrderDtlVoList = app.getReturnOrderDetailsList();
        }
        // The application-held lists are handed over once. They are cleared after being read, so a
        // later open of this page does not receive the same lines again. An empty list is left in
        // place.
        if (details != null && details.size() > 0) {
            app.setOrderDetailsList(null);
        }
        if (addOrderDtlVoList != null && addOrderDtlVoList.size() > 0) {
            app.setAddOrderDtlVoList(null);
        }
        if (returnOrderDtlVoList != null && returnOrderDtlVoList.size() > 0) {
            app.setReturnOrderDetailsList(null);
        }
        // Must run before the details are distributed and after the layout is set. Some branches
        // call `findViewById(...).setVisibility`, which needs the content view to exist.
        prepareOrder();
        // Must exist before `distributeDetails`, which appends to it.
        this.billings = new ArrayList<Billing>();
        // In mixed mode, add lines are tagged 1 and return lines 41 whatever the page type.
        // Otherwise lines carry `orderType`, which is -1 when the intent has no "type".
        if (isMixBilling) {
            if (CollectionUtils.isNotEmpty(addOrderDtlVoList)) {
                distributeDetails(addOrderDtlVoList, 1);
            }
            if (CollectionUtils.isNotEmpty(returnOrderDtlVoList)) {
                distributeDetails(returnOrderDtlVoList, 41);
            }
        } else {
            if (CollectionUtils.isNotEmpty(details)) {
                distributeDetails(details, orderType);
            }
        }
        // Starts empty on every `initData` call.
        this.records = new ArrayList<Record>();
    }

    /**
     * 给每个商品行 填写详细属性
     *
     * @param details
     * @param commonType 商品来源类型
     */
    private void distributeDetails(List<OrderDtlVo> details, int commonType) {
        for (OrderDtlVo orderDtlVo : details) {
            // The lookup is keyed by goods and source type. The same goods in an add list and a
            // return list therefore yields two separate billings.
            Billing billing = findOrCreateBilling(orderDtlVo.getGoods(), commonType);
            billing.setPackagePromotionId(orderDtlVo.getPackagePromotion());
            // 有生产日期的商品
            if (StringUtils.isNotEmpty(orderDtlVo.getProductionDate())
                    && StringUtils.isEmpty(orderDtlVo.getPackagePromotion())) {
                // 是否是赠品
                if (BooleanUtils.isTrue(orderDtlVo.getIsGift())) {
                    // 赠品大单位
                    if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit())
                            && orderDtlVo.getSaleMode() != null
                            && (Goods.SaleMode.bulkSales.equals(orderDtlVo.getSaleMode())
                            || Goods.SaleMode.entireSales.equals(orderDtlVo.getSaleMode())
                            || Goods.SaleMode.threeUnitSales.equals(orderDtlVo.getSaleMode()))) {
                        // Dated lines of the same goods, type and unit are summed into one slot.
                        // For example, a slot already holding 3 plus a new line of 2 leaves a line
                        // of 5. A zero or missing slot quantity counts as nothing to add.
                        BigDecimal saleQty = BigDecimal.ZERO;
                        if (billing != null && billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                            {
                                saleQty = billing.getGiftBig().getSaleQty();
                            }
                        }
                        // The slot is replaced by a fresh copy built from the incoming line.
                        // Price, discount, gift type, return reason and remark therefore come from
                        // the latest line, not from the one first merged.
                        OrderDtlVo giftOrderDtlVo = OrderUtils.getGiftBig(orderDtlVo);
                        giftOrderDtlVo.setSalePrice(orderDtlVo.getSalePrice());
                        giftOrderDtlVo.setDiscountRate(orderDtlVo.getDiscountRate());
                        giftOrderDtlVo.setGiftType(orderDtlVo.getGiftType());
                        giftOrderDtlVo.setReturnReason(orderDtlVo.getReturnReason());
                        giftOrderDtlVo.setRemark(orderDtlVo.getRemark());
                        if (NumberUtils.isNotZero(saleQty)) {
                            giftOrderDtlVo.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), saleQty));
                            billing.setGiftBig(giftOrderDtlVo);
                        } else {
                            giftOrderDtlVo.setSaleQty(orderDtlVo.getSaleQty());
                            billing.setGiftBig(giftOrderDtlVo);
                        }
                    }
                    // 赠品中单位
                    else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit())
                            && orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode()
                            .equals(Goods.SaleMode.threeUnitSales)) {
                        BigDecimal saleQty = BigDecimal.ZERO;
                        if (billing != null && billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {
                            {
                                saleQty = billing.getGiftCenter().getSaleQty();
                            }
                        }
                        OrderDtlVo giftOrderDtlVo = OrderUtils.getGiftCenter(orderDtlVo);
                        giftOrderDtlVo.setSalePrice(orderDtlVo.getSalePrice());
                        giftOrderDtlVo.setDiscountRate(orderDtlVo.getDiscountRate());
                        giftOrderDtlVo.setGiftType(orderDtlVo.getGiftType());
                        giftOrderDtlVo.setReturnReason(orderDtlVo.getReturnReason());
                        giftOrderDtlVo.setRemark(orderDtlVo.getRemark());
                        if (NumberUtils.isNotZero(saleQty)) {
                            giftOrderDtlVo.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), saleQty));
                            billing.setGiftCenter(giftOrderDtlVo);
                        } else {
                            giftOrderDtlVo.setSaleQty(orderDtlVo.getSaleQty());
                            billing.setGiftCenter(giftOrderDtlVo);
                        }
                    }
                    // 赠品小单位
                    else {
                        BigDecimal saleQty = BigDecimal.ZERO;
                        if (billing != null && billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {
                            {
                                saleQty = billing.getGiftSmall().getSaleQty();
                            }
                        }
                        OrderDtlVo giftOrderDtlVo = OrderUtils.getGiftSmall(orderDtlVo);
                        giftOrderDtlVo.setSalePrice(orderDtlVo.getSalePrice());
                        giftOrderDtlVo.setDiscountRate(orderDtlVo.getDiscountRate());
                        giftOrderDtlVo.setGiftType(orderDtlVo.getGiftType());
                        giftOrderDtlVo.setReturnReason(orderDtlVo.getReturnReason());
                        giftOrderDtlVo.setRemark(orderDtlVo.getRemark());
                        if (NumberUtils.isNotZero(saleQty)) {
                            giftOrderDtlVo.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), saleQty));
                            billing.setGiftSmall(giftOrderDtlVo);
                        } else {
                            giftOrderDtlVo.setSaleQty(orderDtlVo.getSaleQty());
                            billing.setGiftSmall(giftOrderDtlVo);
                        }
                    }
                } else {
                    // 单据商品大单位
                    if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit())
                            && orderDtlVo.getSaleMode() != null
                            && (Goods.SaleMode.bulkSales.equals(orderDtlVo.getSaleMode())
                            || Goods.SaleMode.entireSales.equals(orderDtlVo.getSaleMode())
                            || Goods.SaleMode.threeUnitSales.equals(orderDtlVo.getSaleMode()))) {
                        BigDecimal saleQty = BigDecimal.ZERO;
                        if (billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                            {
                                saleQty = billing.getOrderDtlBig().getSaleQty();
                            }
                        }
                        OrderDtlVo orderDtlBig = OrderUtils.getOrderDtlBig(orderDtlVo);
                        orderDtlBig.setSalePrice(orderDtlVo.getSalePrice());
                        orderDtlBig.setDiscountRate(orderDtlVo.getDiscountRate());
                        orderDtlBig.setRemark(orderDtlVo.getRemark());
                        orderDtlBig.setReturnReason(orderDtlVo.getReturnReason());
                        if (NumberUtils.isNotZero(saleQty)) {
                            orderDtlBig.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), saleQty));
                            billing.setOrderDtlBig(orderDtlBig);
                        } else {
                            orderDtlBig.setSaleQty(orderDtlVo.getSaleQty());
                            billing.setOrderDtlBig(orderDtlBig);
                        }
                    }
                    // 单据商品中单位
                    else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit())
                            && orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode()
                            .equals(Goods.SaleMode.threeUnitSales)) {
                        BigDecimal saleQty = BigDecimal.ZERO;
                        if (billing != null && billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                            {
                                saleQty = billing.getOrderDtlCenter().getSaleQty();
                            }
                        }
                        OrderDtlVo orderDtlVo1 = OrderUtils.getOrderDtlCenter(orderDtlVo);
                        orderDtlVo1.setSalePrice(orderDtlVo.getSalePrice());
                        orderDtlVo1.setDiscountRate(orderDtlVo.getDiscountRate());
                        orderDtlVo1.setRemark(orderDtlVo.getRemark());
                        orderDtlVo1.setReturnReason(orderDtlVo.getReturnReason());
                        if (NumberUtils.isNotZero(saleQty)) {
                            orderDtlVo1.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), saleQty));
                            billing.setOrderDtlCenter(orderDtlVo1);
                        } else {
                            orderDtlVo1.setSaleQty(orderDtlVo.getSaleQty());
                            billing.setOrderDtlCenter(orderDtlVo1);
                        }
                    }
                    // 单据商品小单位
                    else {
                        BigDecimal saleQty = BigDecimal.ZERO;
                        if (billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                            {
                                saleQty = billing.getOrderDtlSmall().getSaleQty();
                            }
                        }
                        OrderDtlVo orderDtlVo1 = OrderUtils.getOrderDtlSmall(orderDtlVo);
                        orderDtlVo1.setSalePrice(orderDtlVo.getSalePrice());
                        orderDtlVo1.setDiscountRate(orderDtlVo.getDiscountRate());
                        orderDtlVo1.setRemark(orderDtlVo.getRemark());
                        orderDtlVo1.setReturnReason(orderDtlVo.getReturnReason());
                        if (NumberUtils.isNotZero(saleQty)) {
                            orderDtlVo1.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), saleQty));
                            billing.setOrderDtlSmall(orderDtlVo1);
                        } else {
                            orderDtlVo1.setSaleQty(orderDtlVo.getSaleQty());
                            billing.setOrderDtlSmall(orderDtlVo1);
                        }
                    }
                }
            } else {
                // 判断赠品
                if (BooleanUtils.isTrue(orderDtlVo.getIsGift())) {
                    // 赠品大单位
                    if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit())
                            && orderDtlVo.getSaleMode() != null
                            && (orderDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales)
                            || orderDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales)
                            || orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        billing.setGiftBig(orderDtlVo);
                    }
                    // 赠品中单位
                    else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit())
                            && orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode()
                            .equals(Goods.SaleMode.threeUnitSales)) {
                        billing.setGiftCenter(orderDtlVo);
                    }
                    // 包赠品
                    else if (StringUtils.isNotEmpty(orderDtlVo.getPackagePromotion())) {
                        billing.setGiftBig(orderDtlVo);
                    }
                    // 赠品小单位
                    else {
                        billing.setGiftSmall(orderDtlVo);
                    }
                }
                // 判断订单商品
                else {
                    // 订单商品大单位
                    if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit())
                            && orderDtlVo.getSaleMode() != null
                            && (orderDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales)
                            || orderDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales)
                            || orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                        billing.setOrderDtlBig(orderDtlVo);
                    }
                    // 订单商品中单位
                    else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit())
                            && orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode()
                            .equals(Goods.SaleMode.threeUnitSales)) {
                        billing.setOrderDtlCenter(orderDtlVo);
                    }
                    // 包促销商品
                    else if (StringUtils.isNotEmpty(orderDtlVo.getPackagePromotion())) {
                        billing.setOrderDtlBig(orderDtlVo);
                    }
                    // 订单商品小单位
                    else {
                        billing.setOrderDtlSmall(orderDtlVo);
                    }
                }
            }
            // 不包含该对象的话 添加
            if (!billings.contains(billing)) {
                billing.setCommonType(commonType);
                billings.add(billing);
            }
        }
        // Runs once per call on the whole list, after every line has been placed. Because
        // `billings` is shared, a second call in mixed mode also revisits the billings built from
        // the add lines. Matching there is by goods id alone, not by source type.
        fillBillingDetails(details);
    }

    /**
     * 准备订单
     */
    private void prepareOrder() {
        if (isMixBilling) {
            // Both orders are created only when neither was passed in. If just one was passed, the
            // other stays null.
            if (addOrder == null && returnOrder == null) {
                addOrder = createOrder(1);
                returnOrder = createOrder(41);
            } else {
                initOrderButton(false);
                findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
            }
            // Type 2 opens on the add order with new lines tagged 1. Any other type keeps the
            // order from the intent and leaves `billingType` unchanged.
            if (orderType == 1) {
                order = addOrder;
                billingType = 1;
            } else if (orderType == 41) {
                order = returnOrder;
                billingType = 41;
            } else if (orderType == 2) {
                order = addOrder;
                billingType = 1;
            }
        } else {
            // Without an incoming order a new one is built. Type 41 is a return, 82 an owe-goods
            // order, and every other value a sales order.
            if (order == null) {
                order = new OrderVo();
                order.setIsReturn(orderType == 41);
                if (orderType == 41) {
                    order.setType(Order.Type.returnOrder);
                } else if (orderType == 82) {
                    order.setType(Order.Type.oweGoodsOrder);
                } else {
                    order.setType(Order.Type.salesOrder);
                }
                if (customer != null) {
                    order.setCustomer(customer.getId());
                    order.setCustomerName(customer.getName());
                    // Delivery type 1 never sells from the truck and always uses the customer's
                    // warehouse. Otherwise the truck-sale flag follows `hasLastWarehouse()`, and
                    // the customer's warehouse is set only when not selling from the truck.
                    if (deliveryType == 1) {
                        order.setIsTruckSale(false);
                    } else {
                        order.setIsTruckSale(hasLastWarehouse());
                    }
                    if (customer.getLastTradeDate() != null) {
                        initOrderButton(true);
                    } else {
                        initOrderButton(false);
                    }
                    if (deliveryType == 1) {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        if (!isTruckSale()) {
                            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                    }
                }
                order.setTotalMoney(BigDecimal.ZERO);
            } else {
                initOrderButton(false);
                findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
                // 记录数据源单据是否是客退单
                isReturn = order.getIsReturn();
            }
        }
        // Runs after `order` has been chosen on every path.
        updateTitle();
    }

    /**
     * 创建订单
     *
     * @param commonType
     * @return
     */
    private OrderVo createOrder(int commonType) {
        // With no customer the order carries only its type, return flag and a zero total.
        OrderVo vo = new OrderVo();
        vo.setIsReturn(commonType == 41);
        if (commonType == 41) {
            vo.setType(Order.Type.returnOrder);
        } else if (commonType == 82) {
            vo.setType(Order.Type.oweGoodsOrder);
        } else {
            vo.setType(Order.Type.salesOrder);
        }
        if (customer != null) {
            vo.setCustomer(customer.getId());
            vo.setCustomerName(customer.getName());
            if (deliveryType == 1) {
                vo.setIsTruckSale(false);
            } else {
                vo.setIsTruckSale(hasLastWarehouse());
            }
            if (customer.getLastTradeDate() != null) {
                // Called once per created order. In mixed mode both calls pass the same value,
                // since it depends only on the customer.
                initOrderButton(true);
            } else {
                initOrderButton(false);
            }
            if (deliveryType == 1) {
                // Type 2 never gets a delivery warehouse here. For other types a non-empty
                // `selectedWarehouse` takes precedence over the customer's default.
                if (commonType != 2) {
                    if (StringUtils.isEmpty(selectedWarehouse)) {
                        vo.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        vo.setDeliveryWarehouse(ObjectUtils.toString(selectedWarehouse));
                    }
                }

            } else {
                // With a last warehouse, settle type and settlement are copied from the customer
                // and the last warehouse is used for delivery. Without one, the customer's
                // warehouse is used.
                if (hasLastWarehouse()) {
                    vo.setSettleType(customer.getSettleType());
                    vo.setSettlement(customer.getSettlement());
                    if (commonType != 2) {
                        vo.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
                    }

                } else {
                    if (commonType != 2) {
                        vo.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                }
            }
        }
        // Starts at zero so totals can be added to it.
        vo.setTotalMoney(BigDecimal.ZERO);
        return vo;
    }

    /**
     * 补充billings中有生产日期商品的详情数据
     *
     * @param details
     */
    private void fillBillingDetails(List<OrderDtlVo> details) {
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                if (CollectionUtils.isNotEmpty(details)) {
                    // New lists for each billing, so lines of one goods never spill into another
                    // billing's slots.
                    List<OrderDtlVo> orderDtlBigList = new ArrayList<>();
                    List<OrderDtlVo> orderDtlCenterList = new ArrayList<>();
                    List<OrderDtlVo> orderDtlSmallList = new ArrayList<>();
                    List<OrderDtlVo> giftDtlBigList = new ArrayList<>();
                    List<OrderDtlVo> giftDtlCenterList = new ArrayList<>();
                    List<OrderDtlVo> giftDtlSmallList = new ArrayList<>();
                    for (OrderDtlVo orderDtlVo : details) {
                        // 有生产日期的商品
                        if (StringUtils.isNotEmpty(orderDtlVo.getProductionDate())
                                && StringUtils.isEmpty(orderDtlVo.getPackagePromotion())
                                && billing != null && StringUtils.isNotEmpty(billing.getGoodsId())
                                && billing.getGoodsId().equals(orderDtlVo.getGoods())) {
                            // 是否是赠品
                            if (BooleanUtils.isTrue(orderDtlVo.getIsGift())) {
                                // 赠品大单位
                                if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit())
                                        && orderDtlVo.getSaleMode() != null
                                        && (orderDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales)
                                        || orderDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales)
                                        || orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                    giftDtlBigList.add(orderDtlVo);
                                }
                                // 赠品中单位
                                else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit())
                                        && orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode()
                                        .equals(Goods.SaleMode.threeUnitSales)) {
                                    giftDtlCenterList.add(orderDtlVo);
                                }
                                // 赠品小单位
                                else {
                                    giftDtlSmallList.add(orderDtlVo);
                                }
                                // Each dated gift line of this goods resets all three gift slots
                                // to the current lists. After the loop, each slot holds every
                                // matching line, unsummed and in list order. These replace the
                                // single merged line set in `distributeDetails`. If no dated gift
                                // line matches, the earlier gift slots are left as they were.
                                billing.setGiftBig(giftDtlBigList);
                                billing.setGiftCenter(giftDtlCenterList);
                                billing.setGiftSmall(giftDtlSmallList);
                            } else {
                                // 单据商品大单位
                                if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit())
                                        && orderDtlVo.getSaleMode() != null
                                        && (orderDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales)
                                        || orderDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales)
                                        || orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {
                                    orderDtlBigList.add(orderDtlVo);
                                }
                                // 单据商品中单位
                                else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit())
                                        && orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode()
                                        .equals(Goods.SaleMode.threeUnitSales)) {
                                    orderDtlCenterList.add(orderDtlVo);
                                }
                                // 单据商品小单位
                                else {
                                    orderDtlSmallList.add(orderDtlVo);
                                }
                                // Works the same as the gift slots: all dated non-gift lines of
                                // this goods replace the merged value. If none match, the earlier
                                // values stay.
                                billing.setOrderDtlBig(orderDtlBigList);
                                billing.setOrderDtlCenter(orderDtlCenterList);
                                billing.setOrderDtlSmall(orderDtlSmallList);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up by goods id only. A new billing is tagged with the current `billingType` only in
     * mixed mode. It is not added to `billings` here.
     */
    private Billing getBilling(String goodsId) {
        Billing billing = findDefaultBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
            // 如果是混合提交标记商品来源
            if (isMixBilling) {
                billing.setCommonType(billingType);
            }
        }
        return billing;
    }

    /**
     * 寻找Billing 否则新建
     *
     * @param goodsId
     * @param cmmontype 商品来源类型，1：加单，41：退单，用于标记商品来源
     * @return
     */
    private Billing findOrCreateBilling(String goodsId, int cmmontype) {
        Billing billing = findBilling(goodsId, cmmontype);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(cmmontype);
        }
        return billing;
    }

    /**
     * 获取需要展示的goods
     *
     * @param goodsId
     * @param obj
     * @return
     */
    private Billing getBillingToSmall(String goodsId, Object obj) {
        Billing billing = findDefaultBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
            if (obj instanceof GoodsVo) {
                billing.setOrderDtlSmall((GoodsVo) obj);
            } else if (obj instanceof OrderStockDtlVo) {
                billing.setOrderDtlSmall(OrderUtils
                        .getOrderDtlSmall((OrderStockDtlVo) obj));
            }
            return billing;
        } else {
            return billing;
        }
    }

}
