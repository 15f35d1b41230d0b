/*
 * Prepares the billing screen's starting data and pushes it into the controller and view. It reads
 * display preferences and builds or restores the order from the launching intent. Order details
 * handed over through the application are regrouped into one Billing per goods, slotted by unit
 * size and gift flag. getBusinessData then starts three asynchronous loads whose callbacks read
 * and write the order, customer and type kept in the controller, so processIntent has to run
 * first. The select-type callback chains into a customer-detail load or a goods-quantity setting
 * load, which starts the cart or the first goods page; a failed customer or user-setting load
 * closes the screen.
 */
package ue.ykx.order.model;

import android.content.Intent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.controller.BillingActivityControllerInterface;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.BillingActivityForMVCInterface;

/**
 * Model half of the billing screen's MVC split; it holds no order state of its own, and every
 * loaded value is handed to the controller or shown through the view.
 */
public class BillingActivityDefaultDataModel implements BillingActivityDefaultDataModelInterface {

    /**
     * Host activity, used as the context for preferences, async tasks and toasts, and for showing
     * or dismissing the loading dialog.
     */
    BaseActivity activity;
    /**
     * Screen view that receives show and hide calls, text updates, settings dialogs and the finish
     * request.
     */
    BillingActivityForMVCInterface view;
    /**
     * Controller that owns the shared order, customer, type, billings and settings this model
     * reads and fills.
     */
    BillingActivityControllerInterface controller;

    /**
     * Only stores the three collaborators; no loading starts until processIntent and
     * getBusinessData are called.
     */
    public BillingActivityDefaultDataModel(BaseActivity activity, BillingActivityForMVCInterface view, BillingActivityControllerInterface controller) {
        this.activity = activity;
        this.view = view;
        this.controller = controller;
    }


    /**
     * Copies five locally saved display and entry preferences into the controller without touching
     * the view. Defaults when a key is absent: spec hidden, code not shown first, image shown,
     * price type 0 and quantity change off. Four keys are read from the "user" store, and the
     * price type is read from its own store.
     */
    @Override
    public void getBusinessInformationBySharePreferenceUtils() {
        final boolean isShowGoodsSpec = SharedPreferencesUtils.getBoolean(activity, "user", "is_show_the_goods_format", false);
        final boolean isFirstShowGoodsCode = SharedPreferencesUtils.getBoolean(activity, "user", "is_first_show_goods_code", false);
        final boolean isShowGoodsImage = SharedPreferencesUtils.getBoolean(activity, "user", "is_show_the_goods_image", true);
        final int setOrderGoodsPriceType = SharedPreferencesUtils.getInt(activity, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);
        final boolean billingGoodsQuantityChange = SharedPreferencesUtils.getBoolean(activity, "user", "billing_goods_quantity_change", false);
        controller.setIsShowGoodsSpec(isShowGoodsSpec);
        controller.setIsFirstShowGoodsCode(isFirstShowGoodsCode);
        controller.setIsShowGoodsImage(isShowGoodsImage);
        controller.setSetOrderGoodsPriceType(setOrderGoodsPriceType);
        controller.setBillingGoodsQuantityChange(billingGoodsQuantityChange);
    }

    /**
     * Builds the working order from the intent and turns handed-over order details into Billing
     * entries, then stores order, billings, customer and an empty record list in the controller.
     * The operation type is stored first because later loads read it back through
     * controller.getType().
     */
    @Override
    public void processIntent(Intent intent) {
        // The detail list is passed through the application object rather than as an intent extra,
        // so it is read here and cleared straight after.
        YkxApplication application = (YkxApplication) activity.getApplication();
        int type = intent.getIntExtra("type", -1);
        controller.setOperationType(type);
        OrderVo order = (OrderVo) intent.getSerializableExtra("order");
        final List<OrderDtlVo> orderDetails = application.getOrderDetailsList();
        // Clearing it means a later opening of this screen does not pick up the same details
        // again.
        application.setOrderDetailsList(null);
        Customer customer = (Customer) intent.getSerializableExtra("customer");
        // No order in the intent means a new one; the type picks its kind, with 41 giving a return
        // order, 82 an owe-goods order and any other value, including the -1 default, a sales
        // order.
        if (order == null) {
            OrderVo newOrder = new OrderVo();
            // The return flag is true only for type 41, matching the return-order branch below.
            newOrder.setIsReturn(type == 41);
            if (type == 41) {// 退货单
                newOrder.setType(Order.Type.returnOrder);
            } else if (type == 82) {// 欠货单
                newOrder.setType(Order.Type.oweGoodsOrder);
            } else {// 销售单
                newOrder.setType(Order.Type.salesOrder);
            }
            // Without a customer extra the new order has no customer, and loadGoodsSelectType
            // later fetches one through loadCustomerDetail.
            if (customer != null) {
                newOrder.setCustomer(customer.getId());
                newOrder.setCustomerName(customer.getName());
                // BooleanUtils.isTrue treats a null truck-sale flag as false, so such customers
                // take the non-truck path.
                newOrder.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));
                controller.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));
                // A customer who has traded before gets the order button in its true state;
                // loadGoodsSelectType sets it again with the same rule.
                if (customer.getLastTradeDate() != null) {
                    controller.initOrderButton(true);
                } else {
                    controller.initOrderButton(false);
                }
                // Only non-truck-sale customers get their own delivery warehouse here; for truck
                // sales loadGoodsSelectType puts the last used warehouse on the order instead.
                if (!BooleanUtils.isTrue(customer.getIsTruckSale())) {
                    newOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
            // A new order starts with a zero total so later sums have a base value.
            newOrder.setTotalMoney(BigDecimal.ZERO);
            order = newOrder;
        } else {
            // An existing order always gets the false button state, hides the recorded-goods tab
            // and passes its own return flag to the controller.
            controller.initOrderButton(false);
            view.hideView(R.id.tv_yet_record);
            controller.setIsBillingReturn(order.getIsReturn());
        }
        // One Billing per goods gathers that goods' detail lines into big, center and small slots,
        // each for normal lines and for gifts.
        final List<Billing> billings = new ArrayList<>();
        if (orderDetails != null) {
            for (OrderDtlVo orderDtlVo : orderDetails) {
                // The controller supplies the Billing for the line's goods id; the contains check
                // at the end of the loop keeps each Billing in the list only once, even when
                // several lines map to it.
                Billing billing = controller.getBilling(orderDtlVo.getGoods());
                billing.setPackagePromotionId(orderDtlVo.getPackagePromotion());
                // Dated lines outside a package promotion are merged per slot because one goods
                // may arrive as several lines with different production dates. Example: big-unit
                // lines of 3 and then 2 leave the big slot at 3 after the first, and 3 + 2 = 5
                // after the second. groupBillingDetails later also hands these lines to the
                // Billing as lists.
                if (StringUtils.isNotEmpty(orderDtlVo.getProductionDate()) && StringUtils.isEmpty(orderDtlVo.getPackagePromotion())) {// 带生产日期的明细，数量累加
                    if (BooleanUtils.isTrue(orderDtlVo.getIsGift())) {// 赠品
                        // Big unit means the sale unit equals luUnit under bulk, entire or
                        // three-unit sale mode; the middle unit counts only under three-unit mode,
                        // and every other line falls to the small slot.
                        if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit()) && orderDtlVo.getSaleMode() != null && (orderDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {// 大单位
                            BigDecimal qty = BigDecimal.ZERO;
                            // A slot that is empty or holds a zero quantity counts as having no
                            // goods, so the new line then starts the slot rather than adding to
                            // it.
                            if (billing != null && billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                                qty = billing.getGiftBig().getSaleQty();
                            }
                            // OrderUtils builds the slot's detail from the incoming line, and
                            // price, discount, return reason, gift type and remark are then copied
                            // from that line, so the latest line's values replace earlier ones
                            // while only the quantity accumulates.
                            OrderDtlVo goodsBigOrderDetail = OrderUtils.getGiftBig(orderDtlVo);
                            goodsBigOrderDetail.setSalePrice(orderDtlVo.getSalePrice());
                            goodsBigOrderDetail.setDiscountRate(orderDtlVo.getDiscountRate());
                            goodsBigOrderDetail.setReturnReason(orderDtlVo.getReturnReason());
                            goodsBigOrderDetail.setGiftType(orderDtlVo.getGiftType());
                            goodsBigOrderDetail.setRemark(orderDtlVo.getRemark());
                            if (NumberUtils.isNotZero(qty)) {// 已经有商品
                                goodsBigOrderDetail.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), qty));
                                billing.setGiftBig(goodsBigOrderDetail);
                            } else {// 没有商品
                                goodsBigOrderDetail.setSaleQty(orderDtlVo.getSaleQty());
                                billing.setGiftBig(goodsBigOrderDetail);
                            }
                        } else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit()) && orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 中单位
                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {
                                qty = billing.getGiftCenter().getSaleQty();
                            }
                            OrderDtlVo goodsCenterOrderDetail = OrderUtils.getGiftCenter(orderDtlVo);
                            goodsCenterOrderDetail.setSalePrice(orderDtlVo.getSalePrice());
                            goodsCenterOrderDetail.setDiscountRate(orderDtlVo.getDiscountRate());
                            goodsCenterOrderDetail.setGiftType(orderDtlVo.getGiftType());
                            goodsCenterOrderDetail.setReturnReason(orderDtlVo.getReturnReason());
                            goodsCenterOrderDetail.setRemark(orderDtlVo.getRemark());
                            if (NumberUtils.isNotZero(qty)) {// 已经有商品
                                goodsCenterOrderDetail.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), qty));
                                billing.setGiftCenter(goodsCenterOrderDetail);
                            } else {// 没有商品
                                goodsCenterOrderDetail.setSaleQty(orderDtlVo.getSaleQty());
                                billing.setGiftCenter(goodsCenterOrderDetail);
                            }
                        } else {// 小单位
                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {
                                qty = billing.getGiftSmall().getSaleQty();
                            }
                            OrderDtlVo goodsSmallOrderDetail = OrderUtils.getGiftSmall(orderDtlVo);
                            goodsSmallOrderDetail.setSalePrice(orderDtlVo.getSalePrice());
                            goodsSmallOrderDetail.setDiscountRate(orderDtlVo.getDiscountRate());
                            goodsSmallOrderDetail.setGiftType(orderDtlVo.getGiftType());
                            goodsSmallOrderDetail.setReturnReason(orderDtlVo.getReturnReason());
                            goodsSmallOrderDetail.setRemark(orderDtlVo.getRemark());
                            if (NumberUtils.isNotZero(qty)) {// 已经有商品
                                goodsSmallOrderDetail.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), qty));
                                billing.setGiftSmall(goodsSmallOrderDetail);
                            } else {// 没有商品
                                goodsSmallOrderDetail.setSaleQty(orderDtlVo.getSaleQty());
                                billing.setGiftSmall(goodsSmallOrderDetail);
                            }
                        }
                    } else {
                        // Non-gift lines follow the same three-way unit rule and merge steps as
                        // gifts but fill the normal slots, and gift type is not copied.
                        if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit()) && orderDtlVo.getSaleMode() != null && (orderDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {// 大单位
                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                                qty = billing.getOrderDtlBig().getSaleQty();
                            }
                            OrderDtlVo goodsBigOrderDetail = OrderUtils.getOrderDtlBig(orderDtlVo);
                            goodsBigOrderDetail.setSalePrice(orderDtlVo.getSalePrice());
                            goodsBigOrderDetail.setDiscountRate(orderDtlVo.getDiscountRate());
                            goodsBigOrderDetail.setRemark(orderDtlVo.getRemark());
                            goodsBigOrderDetail.setReturnReason(orderDtlVo.getReturnReason());
                            if (NumberUtils.isNotZero(qty)) {// 已经有商品
                                goodsBigOrderDetail.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), qty));
                                billing.setOrderDtlBig(goodsBigOrderDetail);
                            } else {// 没有商品
                                goodsBigOrderDetail.setSaleQty(orderDtlVo.getSaleQty());
                                billing.setOrderDtlBig(goodsBigOrderDetail);
                            }
                        } else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit()) && orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 中单位
                            // A zero or missing middle-slot quantity means this is the first dated
                            // middle-unit line for the goods.
                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                                qty = billing.getOrderDtlCenter().getSaleQty();
                            }
                            OrderDtlVo goodsCenterOrderDetail = OrderUtils.getOrderDtlCenter(orderDtlVo);
                            goodsCenterOrderDetail.setSalePrice(orderDtlVo.getSalePrice());
                            goodsCenterOrderDetail.setDiscountRate(orderDtlVo.getDiscountRate());
                            goodsCenterOrderDetail.setRemark(orderDtlVo.getRemark());
                            goodsCenterOrderDetail.setReturnReason(orderDtlVo.getReturnReason());
                            if (NumberUtils.isNotZero(qty)) {// 已经有商品
                                goodsCenterOrderDetail.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), qty));
                                billing.setOrderDtlCenter(goodsCenterOrderDetail);
                            } else {// 没有商品
                                goodsCenterOrderDetail.setSaleQty(orderDtlVo.getSaleQty());
                                billing.setOrderDtlCenter(goodsCenterOrderDetail);
                            }
                        } else {// 小单位
                            // Small-unit normal lines accumulate the same way; example: an
                            // existing 4 plus an incoming 6 leaves the small slot at 10.
                            BigDecimal qty = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                                qty = billing.getOrderDtlSmall().getSaleQty();
                            }
                            OrderDtlVo goodsSmallOrderDetail = OrderUtils.getOrderDtlSmall(orderDtlVo);
                            goodsSmallOrderDetail.setSalePrice(orderDtlVo.getSalePrice());
                            goodsSmallOrderDetail.setDiscountRate(orderDtlVo.getDiscountRate());
                            goodsSmallOrderDetail.setRemark(orderDtlVo.getRemark());
                            goodsSmallOrderDetail.setReturnReason(orderDtlVo.getReturnReason());
                            if (NumberUtils.isNotZero(qty)) {// 已经有商品
                                goodsSmallOrderDetail.setSaleQty(NumberUtils.add(orderDtlVo.getSaleQty(), qty));
                                billing.setOrderDtlSmall(goodsSmallOrderDetail);
                            } else {// 没有商品
                                goodsSmallOrderDetail.setSaleQty(orderDtlVo.getSaleQty());
                                billing.setOrderDtlSmall(goodsSmallOrderDetail);
                            }
                        }
                    }
                } else {
                    if (BooleanUtils.isTrue(orderDtlVo.getIsGift())) {// 赠品
                        if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit()) && orderDtlVo.getSaleMode() != null && (orderDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {// 大单位
                            billing.setGiftBig(orderDtlVo);
                        } else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit()) && orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 中单位
                            billing.setGiftCenter(orderDtlVo);
                        } else {// 小单位
                            // A package or combination gift that fails the big and middle tests
                            // goes into the big gift slot rather than the small one.
                            if (StringUtils.isNotEmpty(orderDtlVo.getPackagePromotion())) {  //套餐/组合搭配赠品
                                billing.setGiftBig(orderDtlVo);
                            } else {
                                billing.setGiftSmall(orderDtlVo);
                            }
                        }
                    } else {
                        if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit()) && orderDtlVo.getSaleMode() != null && (orderDtlVo.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {// 大单位
                            billing.setOrderDtlBig(orderDtlVo);
                        } else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit()) && orderDtlVo.getSaleMode() != null && orderDtlVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 中单位
                            billing.setOrderDtlCenter(orderDtlVo);
                        } else {// 小单位
                            // The same rule for normal lines: a package or combination line
                            // falling to the small-unit case is placed in the big slot.
                            if (StringUtils.isNotEmpty(orderDtlVo.getPackagePromotion())) {// 套餐/组合搭配
                                billing.setOrderDtlBig(orderDtlVo);
                            } else {
                                billing.setOrderDtlSmall(orderDtlVo);
                            }

                        }
                    }

                }
                // List contains relies on Billing equality, so one goods handed back twice keeps a
                // single entry.
                if (!billings.contains(billing)) {
                    billings.add(billing);
                }
            }
            // Runs only when details were handed over, after all slots are filled, so the
            // per-goods lists it builds sit beside the merged slot values.
            groupBillingDetails(orderDetails, billings);
        }
        // The record list always starts empty here.
        final List<Record> records = new ArrayList<>();
        // The order is stored before the view builds its title text from the same order.
        controller.setOrder(order);
        view.initTitleTextViewAndTextViewText(order);
        controller.setBillings(billings);
        controller.setCustomer(customer);
        controller.setRecords(records);
    }

    /**
     * Starts three independent tasks at once without chaining them, so their callbacks may finish
     * in any order. Only the select-type load goes on to customer and goods loading.
     */
    @Override
    public void getBusinessData() {
        loadGoodsSelectType();
        loadUserSetting(EnterpriseUserSetting.Code.temporaryWarehouse);
        loadSettingList();
    }

    /**
     * For each Billing it rescans all details and collects that goods' dated, non-package lines
     * into six lists by gift flag and unit, using the same unit tests as processIntent. Each list
     * is handed to the Billing again every time a line is added, so the Billing ends with complete
     * lists. Example: goods A with dated big normal lines of 3 and 2 plus a small dated gift gets
     * a two-entry big list and a one-entry small gift list. The normal lists are handed over only
     * after at least one dated normal line matches, and the gift lists only after a dated gift
     * line matches.
     */
    private void groupBillingDetails(List<OrderDtlVo> orderDetails, List<Billing> billings) {
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                // Fresh lists are made per Billing so lines of one goods never appear in another
                // goods' lists.
                if (CollectionUtils.isNotEmpty(orderDetails)) {
                    List<OrderDtlVo> orderDtlBigList = new ArrayList<>();
                    List<OrderDtlVo> orderDtlCenterList = new ArrayList<>();
                    List<OrderDtlVo> orderDtlSmallList = new ArrayList<>();
                    List<OrderDtlVo> giftBigList = new ArrayList<>();
                    List<OrderDtlVo> giftCenterList = new ArrayList<>();
                    List<OrderDtlVo> giftSmallList = new ArrayList<>();
                    for (OrderDtlVo orderDetail : orderDetails) {
                        // Matching needs a production date, no package promotion, a non-empty
                        // goods id on the Billing and an equal goods id on the line; any other
                        // line is skipped.
                        if (StringUtils.isNotEmpty(orderDetail.getProductionDate()) && StringUtils.isEmpty(orderDetail.getPackagePromotion()) && billing != null && StringUtils.isNotEmpty(billing.getGoodsId()) && billing.getGoodsId().equals(orderDetail.getGoods())) {
                            if (BooleanUtils.isTrue(orderDetail.getIsGift())) {// 赠品
                                if (StringUtils.equals(orderDetail.getSaleUnit(), orderDetail.getLuUnit()) && orderDetail.getSaleMode() != null && (orderDetail.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDetail.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDetail.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {// 大单位
                                    giftBigList.add(orderDetail);
                                } else if (StringUtils.equals(orderDetail.getSaleUnit(), orderDetail.getMidUnit()) && orderDetail.getSaleMode() != null && orderDetail.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 中单位
                                    giftCenterList.add(orderDetail);
                                } else {// 小单位
                                    giftSmallList.add(orderDetail);
                                }
                                // All three gift lists are set together, so the unit sizes with no
                                // matching line still receive empty lists.
                                billing.setGiftBig(giftBigList);
                                billing.setGiftCenter(giftCenterList);
                                billing.setGiftSmall(giftSmallList);
                            } else {
                                if (StringUtils.equals(orderDetail.getSaleUnit(), orderDetail.getLuUnit()) && orderDetail.getSaleMode() != null && (orderDetail.getSaleMode().equals(Goods.SaleMode.bulkSales) || orderDetail.getSaleMode().equals(Goods.SaleMode.entireSales) || orderDetail.getSaleMode().equals(Goods.SaleMode.threeUnitSales))) {// 大单位
                                    orderDtlBigList.add(orderDetail);
                                } else if (StringUtils.equals(orderDetail.getSaleUnit(), orderDetail.getMidUnit()) && orderDetail.getSaleMode() != null && orderDetail.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 中单位
                                    orderDtlCenterList.add(orderDetail);
                                } else {// 小单位
                                    orderDtlSmallList.add(orderDetail);
                                }
                                // The normal-line lists are handed over the same way, all three at
                                // once after each matching normal line.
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
     * Loads the goods-select-type setting, shows one tab per enabled type, then continues to
     * customer or goods-quantity loading. Customer, order and type are read from the controller
     * when this is called, so processIntent must already have stored them; the callback works on
     * these captured values and writes them back at the end.
     */
    private void loadGoodsSelectType() {
        final Customer customer = controller.getCustomer();
        final OrderVo order = controller.getOrder();
        final int type = controller.getType();
        final LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(activity, EnterpriseUserSetting.Code.orderGoodsSelectType);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult asyncTaskResult) {
                GoodsSelectType[] goodsSelectTypes = null;
                if (asyncTaskResult != null) {
                    // A failed load only shows a toast; the code still goes on to the customer and
                    // warehouse step below, with no tabs changed.
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, asyncTaskResult, R.string.loading_select_type_fail));
                    } else {
                        if (asyncTaskResult.getEnterpriseUserSetting() != null) {
                            // The setting's value is read as an array of GoodsSelectType and
                            // stored in the controller before its length is checked.
                            goodsSelectTypes = asyncTaskResult.getEnterpriseUserSetting().getEnumsValue(GoodsSelectType.class);
                            controller.setGoodsSelectTypes(goodsSelectTypes);
                        }
                        // Fewer than two select types, or none, opens the settings dialog and
                        // returns, so customer loading and goods loading are both skipped.
                        // Example: one configured type gives length 1 and stops here.
                        if (goodsSelectTypes == null || goodsSelectTypes.length <= 1) {
                            view.showGoSettingDialog(R.string.toast_selector_goods_type);
                            return;
                        } else {
                            // 先隐藏所有选择的控件
                            view.hideView(R.id.tv_usually_orders);
                            // The four tabs are hidden first so that only the types in the setting
                            // end up visible.
                            view.hideView(R.id.tv_promotion);
                            view.hideView(R.id.tv_yet_record);
                            view.hideView(R.id.tv_all);

                            // Types not handled in the switch fall to default and show nothing.
                            for (GoodsSelectType goodsSelectType : goodsSelectTypes) {
                                switch (goodsSelectType) {
                                    case history:
                                        // 显示常用
                                        view.showView(R.id.tv_usually_orders);
                                        break;
                                    case promotion:
                                        // 显示促销
                                        view.showView(R.id.tv_promotion);
                                        break;
                                    case checked:
                                        // 显示已录
                                        view.showView(R.id.tv_yet_record);
                                        break;
                                    case inStock:
                                        // 显示库存
                                        view.showView(R.id.tv_in_stock);
                                        break;
                                    case all:
                                        // 显示全部
                                        view.showView(R.id.tv_all);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The order-button state is set again from the customer's last trade
                            // date, after the tabs are shown.
                            if (customer != null && customer.getLastTradeDate() != null) {// 有上次下单记录
                                controller.initOrderButton(true);
                            } else {// 没有上次下单记录
                                controller.initOrderButton(false);
                            }
                        }
                    }
                } else {
                    // With a null result the message text comes from the fallback string resource
                    // alone.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_select_type_fail));
                }
                // Without a customer the goods-quantity setting is loaded only once
                // loadCustomerDetail returns, so goods loading waits for the customer.
                if (customer == null) {
                    activity.setLoadingMessage(R.string.loading_customer);
                    loadCustomerDetail();
                } else {
                    // Truck sales settle on the spot, and the last used warehouse replaces the
                    // delivery warehouse unless the type is 2, which leaves the order's own
                    // warehouse.
                    if (controller.isTrucSale()) {
                        activity.setLoadingMessage(R.string.loading_truc_sale_data);
                        order.setSettleType(Customer.SettleType.automatic);  //直销客户结算方式默认为 立即收款
                        if (type != 2) {
                            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(activity));
                        }
                        // The two quantity setting codes differ by truck sale; either one leads
                        // loadUserSetting to start the cart or load goods.
                        loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                        controller.setShowDeliveryWarehouse();
                    } else if (!controller.isTrucSale()) {
                        loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                        controller.setShowDeliveryWarehouse();
                    }
                }

                // The captured order and customer are written back so the controller sees the
                // settle type and warehouse set above.
                controller.setOrder(order);
                controller.setCustomer(customer);
            }
        });
        task.execute();
    }

    /**
     * 装载客户数据
     */

    private void loadCustomerDetail() {
        final OrderVo order = controller.getOrder();
        final int type = controller.getType();
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(activity, order.getCustomer());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {

            @Override
            public void action(final LoadCustomerDetailAsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        Customer customer = asyncTaskResult.getCustomer();

                        if (customer != null) {
                            if (type != 2) {
                                // A null truck-sale flag on the customer is taken as false.
                                order.setIsTruckSale(customer.getIsTruckSale() != null && customer.getIsTruckSale());
                            }
                            // This branch reads the controller's truck-sale flag rather than the
                            // order flag set just above.
                            if (controller.isTrucSale()) {
                                // Truck sales take settle type and settlement from the customer,
                                // and their warehouse from the last one used.
                                order.setSettleType(customer.getSettleType());
                                order.setSettlement(customer.getSettlement());
                                if (type != 2) {
                                    order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(activity));
                                }
                                loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                            } else {
                                // Non-truck sales load their own quantity setting and use the
                                // customer's delivery warehouse unless the type is 2.
                                loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                                if (type != 2) {
                                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                }
                            }
                            // Runs after the warehouse is set so the view can reflect it.
                            controller.setShowDeliveryWarehouse();
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, asyncTaskResult, R.string.loading_customer_fail));
                            activity.dismissLoading();
                            view.finishActivity();
                        }
                        // The order and the loaded customer are both written back to the
                        // controller.
                        controller.setOrder(order);
                        controller.setCustomer(customer);
                    } else {
                        // The error callback ends the screen, because billing cannot go on without
                        // the customer.
                        AsyncTaskUtils.handleMessage(activity, asyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, asyncTaskResult, R.string.loading_customer_fail));
                                activity.dismissLoading();
                                view.finishActivity();
                            }
                        });
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_customer_fail));
                    activity.dismissLoading();
                    view.finishActivity();
                }
            }
        });
        task.execute();
    }

    /**
     * Loads one enterprise user setting by code while showing a cancelable loading dialog, which
     * this method closes only on failure. The two goods-quantity codes store the allowed quantity
     * entry modes and start goods loading; the temporary warehouse code stores the warehouse
     * value. Any failure finishes the screen.
     */
    private void loadUserSetting(final EnterpriseUserSetting.Code code) {
        final int type = controller.getType();
        activity.showCancelableLoading(R.string.load_user_data);
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(activity, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {

            @Override
            public void action(final LoadEnterpriseUserSettingDetailAsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        OrderUtils.OrderGoodsQty[] goodsQtys = null;
                        switch (code) {
                            case orderGoodsQtyForNonTruckSale:
                            case orderGoodsQtyForTruckSale:
                                if (asyncTaskResult.getEnterpriseUserSetting() != null) {
                                    // The setting value is read as an array of quantity entry
                                    // modes.
                                    goodsQtys = asyncTaskResult.getEnterpriseUserSetting().getEnumsValue(OrderUtils.OrderGoodsQty.class);
                                } else {
                                    // When the setting is missing the dialog is shown, but goods
                                    // loading still starts and a null quantity array is stored.
                                    view.showGoSettingDialog(R.string.toast_selector_billing_num_tips);
                                }
                                // 从购物车进入时启动购物车，否则加载第一页商品
                                if (type == 2) {
                                    // Type 2 goes straight to the cart instead of loading the
                                    // first goods page, page 0.
                                    controller.startCart(type);
                                } else {
                                    controller.loadingGoodsData(0);
                                }

                                controller.setOrderGoodsQtys(goodsQtys);
                                break;
                            case temporaryWarehouse:
                                // A missing setting gives a null value for ObjectUtils.toString to
                                // convert before the emptiness check.
                                String warehouse = ObjectUtils.toString(asyncTaskResult.getEnterpriseUserSetting() != null ? asyncTaskResult.getEnterpriseUserSetting().getValue() : null);
                                // A non-empty warehouse shows the switch icon; the value is stored
                                // whether or not it is empty.
                                if (StringUtils.isNotEmpty(warehouse)) {
                                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                }
                                controller.setTemporaryDeliveryWarehouse(warehouse);
                                break;
                            default:
                                break;
                        }
                    } else {
                        // The error callback uses a short toast, closes loading and finishes the
                        // screen.
                        AsyncTaskUtils.handleMessage(activity, asyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, asyncTaskResult, R.string.loading_user_fail));
                                activity.dismissLoading();
                                view.finishActivity();
                            }
                        });
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_user_fail));
                    activity.dismissLoading();
                    view.finishActivity();
                }
            }
        });
        task.execute();
    }

    /**
     * Loads the general settings map, applies it to controller and view, then stores the whole
     * map. The loading dialog is closed on success, failure and a null result alike.
     */
    private void loadSettingList() {
        // 装载用户设置
        LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(activity);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {

            @Override
            public void action(LoadSettingListAsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() == AsyncTaskResult.SUCCESS) {
                        Map<Setting.Code, Setting> settingMap = asyncTaskResult.getSettings();
                        // Settings are applied before the map is stored, so each typed value is
                        // already set when the map arrives.
                        applySettings(settingMap);
                        controller.setSettingMap(settingMap);
                    } else {
                        // This failure path only reports the message; unlike the other loads it
                        // does not finish the screen.
                        AsyncTaskUtils.handleMessage(activity, asyncTaskResult, Common.LOAD);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(activity, asyncTaskResult, R.string.loading_user_fail));
                }
                activity.dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Turns each known setting code into a typed controller value; unknown codes fall to default
     * and are ignored. Boolean.valueOf gives true only for "true" in any case, and false for any
     * other text or null. The customer is read when the settings arrive, so the discount depends
     * on which customer the controller holds at that moment.
     */
    private void applySettings(Map<Setting.Code, Setting> settingMap) {
        Customer customer = controller.getCustomer();
        if (settingMap != null) {
            for (Map.Entry<Setting.Code, Setting> entry : settingMap.entrySet()) {
                switch (entry.getKey()) {
                    // When discount rates are used, the rate row is shown with the customer's
                    // rate, or 100 when there is no customer or the rate is zero. Example: a
                    // customer rate of 0 shows "100".
                    case useDiscountRate://  处理比率
                        Boolean isUseRate = Boolean.valueOf(entry.getValue().getValue());
                        controller.setUseDiscountRate(isUseRate);
                        // Boolean.valueOf never returns null, so unboxing here cannot fail.
                        if (isUseRate) {
                            view.showView(R.id.tr_rate);
                            BigDecimal discount;
                            if (customer != null && NumberUtils.isNotZero(customer.getDiscountRate())) {
                                discount = customer.getDiscountRate();
                            } else {
                                discount = new BigDecimal(100);
                            }
                            controller.setDiscount(discount);
                            view.setTextViewText(R.id.txt_discount, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(discount));
                        } else {
                            view.hideView(R.id.tr_rate);
                        }
                        break;
                    // Stores whether the price follows the switch between big and small units.
                    case priceChangeByluQty:  // 价格是否跟随大小单位变换
                        controller.setIsPriceChangeByluQty(Boolean.valueOf(entry.getValue().getValue()));
                        break;
                    case allowNegativeInventory:  // 允许使用负库存
                        controller.setIsAllowNegativeInventory(Boolean.valueOf(entry.getValue().getValue()));
                        break;
                    case allowSaleNegativeInventory:  // 销售可以使用负库存
                        controller.setIsAllowSaleNegativeInvertory(Boolean.valueOf(entry.getValue().getValue()));
                        break;
                    // When location upload is allowed, the fine location permission is requested
                    // straight away.
                    case canAppLocation: // 是否允许上传定位数据
                        Boolean isAllowLocation = Boolean.valueOf(entry.getValue().getValue());
                        controller.setIsAllowLocation(isAllowLocation);
                        if (isAllowLocation) {
                            activity.fineLocationPermissions();
                        }
                        break;
                    case manualApproveOrderModifiedPrice: // 手动审核调价单据
                        controller.setManualApproveOrderModifiedPrice(Boolean.valueOf(entry.getValue().getValue()));
                        break;
                    // The control settings are passed as raw strings, since the controller reads
                    // their meaning.
                    case approveOrderModifiedPriceControl: // 手动审核调价控制
                        controller.setApproveOrderModifiedPriceControl(entry.getValue().getValue());
                        break;
                    case manualApproveOrderUnnormalPrice:// 手动单据价格异常
                        controller.setManualApproveOrderUnnormalPrice(Boolean.valueOf(entry.getValue().getValue()));
                        break;
                    case approveOrderUnnormalPriceControl: // 手动单据价格异常控制
                        controller.setApproveOrderUnnormalPriceControl(entry.getValue().getValue());
                        break;
                    // Gift and credit approval switches are parsed as booleans, while their paired
                    // control values stay strings.
                    case manualApproveOrderGift: // 手动审核赠品过多
                        controller.setManualApproveOrderGift(Boolean.valueOf(entry.getValue().getValue()));
                        break;
                    case approveOrderGiftControl: // 手动审核过多赠品控制
                        controller.setApproveOrderGiftControl(entry.getValue().getValue());
                        break;
                    case manualApproveOrderUnnormalCreditLimit: // 手动审核授信过多
                        controller.setManualApproveOrderUnnormalCreditLimit(Boolean.valueOf(entry.getValue().getValue()));
                        break;
                    case approveOrderUnnormalCreditLimitControl: // 手动审核授信过多控制
                        controller.setApproveOrderUnnormalCreditLimitControl(entry.getValue().getValue());
                        break;
                    // The category level count is passed on as the raw setting text.
                    case goodsCategoryLevels: // 商品分类的层级
                        controller.setGoodsCategoryLeves(entry.getValue().getValue());
                        break;

                    // Stores whether a return reason must be filled in before saving.
                    case requireReturnReason: // 是否必须填写退货原因
                        controller.setIsRequireReturnReason(Boolean.valueOf(entry.getValue().getValue()));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
