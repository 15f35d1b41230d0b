package ue.ykx.order;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.UUIDUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;

/**
 * Billing screen that keeps goods lines as Billing entries, type 1 for ordered goods and 41 for
 * returns. It saves them into addOrder, returnOrder or the single current order.
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private boolean canSaleManReceiptUseDiscount = true;//转单是否可以使用优惠金额
    private boolean canTruckSaleFee = true;//转单是否可以单品促销营业费
    private boolean canAppBillingChangeMold = false;//转单是否计价方式可调
    private List<Billing> billings;//开单缓存
    private List<Record> records;
    private OrderVo addOrder;//增单
    private OrderVo returnOrder;//退单
    /**
     * 2 selects the update path for a non-temporary order, and 41 gives transferWarehouse priority
     * for the delivery warehouse.
     */
    private int orderType;//传入的订单类型
    private OrderVo order;//当前订单
    private MapLocation currentLocation;
    private MapLocation deliveryLocation;
    private Customer customer;
    private String selectedWarehouse;//选中的仓库
    /**
     * When set, going to the finish page switches orderType to 2.
     */
    private boolean isMixUpdate = false;//混合转单标记
    private boolean allowGetLocation = false;//记录是否获取地址信息
    private boolean deliveryWarehouseFixed = false;//临时收货仓库标记
    private String transferWarehouse;//转单 有店铺选中仓库
    private String creditCheckType;
    private boolean hasPromotion = false;
    private TextView totalMoneyView;
    private boolean isMixBilling = false;//是否混合转单
    private boolean isCartShown = false;

    /**
     * Goods with a package promotion go to the combined-promotion flow, and all others go to
     * normal placement with any matching stock record.
     */
    private void addGoods(GoodsVo goodsVo, int commonType) {

        String goodsId = goodsVo.getId();// 添加

        // 转单添加商品
        Record record = findRecordByGoodsId(goodsId);// 先从库存中查看是否存在

		Billing billing = findOrCreateBilling(goodsId, commonType);

        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
            startCombinedPromotion(billing, goodsVo);
        } else {
            startPlaceOrder(billing, record, goodsVo);
        }
    }
    /**
     * Credit is checked only when hasPromotion is set and creditCheckType is "1" (block) or "0"
     * (ask). Every other case submits directly.
     */
    private void checkCreditAndSubmit(){
        /**
         * 信用审核
         * creditCheckType 为 1 时超过信用额度不能下单，为 0 时超过信用额度提示是否继续提交
         */
        if(hasPromotion && (StringUtils.isNotEmpty(creditCheckType) && "1".equals(creditCheckType))){
            // The finish button is re-enabled here whatever the outcome of the check.
            findViewById(R.id.tv_finish).setEnabled(true);
            // 当前业务量
            BigDecimal totalMoney = NumberUtils.toBigDecimal(totalMoneyView.getText().toString().trim()) ;
            // The amount comes from the text shown in totalMoneyView, so the check depends on that
            // view holding a plain number.
            BigDecimal currentTotalMoney = NumberUtils.add(totalMoney,customer.getDebtMoney());
            // 访问配置信用额度
            BigDecimal creditLimit = customer.getCreditLimit();
            // compareTo == 1 means strictly above the limit. For example, debt 800 plus a shown
            // total of 300 gives 1100, which exceeds a limit of 1000, while exactly 1000 still
            // submits. A zero limit skips the check.
            if(NumberUtils.isNotZero(creditLimit) && currentTotalMoney.compareTo(creditLimit) == 1){
                // With type "1" the dialog button does nothing, so submission stops here.
                DialogUtils.showDialog(getContext(), R.string.tips, "[已超过该客户："+customer.getName()+"的信用额度："+NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit)+"！] 不能下单。", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // page stop submit
                    }
                });
            }else{
                submit();//直接调用开单
            }
        }else if(hasPromotion && (StringUtils.isNotEmpty(creditCheckType) && "0".equals(creditCheckType))){
            findViewById(R.id.tv_finish).setEnabled(true);
            // 当前业务量
            BigDecimal totalMoney = NumberUtils.toBigDecimal(totalMoneyView.getText().toString().trim()) ;
            BigDecimal currentTotalMoney = NumberUtils.add(totalMoney,customer.getDebtMoney());
            // 访问配置信用额度
            BigDecimal creditLimit = customer.getCreditLimit();
            if(NumberUtils.isNotZero(creditLimit) && currentTotalMoney.compareTo(creditLimit) == 1){
                DialogUtils.showDialog(this, R.string.tips, "[已超过该客户："+customer.getName()+"的信用额度："+NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit)+"！] "+" 是否继续提交？",
                        R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit();
                            }
                        });
            }else{
                submit();//直接调用开单
            }
        } else{
            submit();//直接调用开单
        }
    }

    // 提交
    private void submit() {

        validateAndGoToFinish();
    }

    /**
     * 终止点，验证无误后跳转完成页面
     */
    private void validateAndGoToFinish() {

        // 验证订货单（1：订货，41：退货）
        List<Billing> addBillingList = new ArrayList<Billing>();
        List<Billing> returnBillingList = new ArrayList<Billing>();
        // Lines are split by type. Types other than 1 and 41 are not validated.
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                addBillingList.add(billing);
            }

            if (billing.getCommonType() == 41) {
                returnBillingList.add(billing);
            }
        }
        // A line with no quantity in any unit and no gift stops the flow with a toast, and no
        // further lines are checked.
        if (addBillingList != null && addBillingList.size() > 0) {
            for (Billing billing : addBillingList) {
                OrderDtlVo orderDtlBig = billing.getOrderDtlBig();// 大单位
                OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter();// 中单位
                OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall();// 小单位
                BigDecimal saleQtyBig = null;
                BigDecimal saleQtyCenter = null;
                BigDecimal saleQtySmall = null;
                if (orderDtlBig != null) {
                    saleQtyBig = orderDtlBig.getSaleQty();
                }
                if (orderDtlCenter != null) {
                    saleQtyCenter = orderDtlCenter.getSaleQty();
                }
                if (orderDtlSmall != null) {
                    saleQtySmall = orderDtlSmall.getSaleQty();
                }

                boolean haveGift = billing.haveGift();//是否有赠品
                if (saleQtyBig == null && saleQtyCenter == null && saleQtySmall == null && !haveGift) {
                    ToastUtils.showLong("有商品为空");
                    return;
                }
            }
        }
        // 验证退货单
        if (returnBillingList != null && returnBillingList.size() > 0) {
            for (Billing billing : returnBillingList) {
                OrderDtlVo orderDtlBig = billing.getOrderDtlBig();// 大单位
                OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter();// 中单位
                OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall();// 小单位
                BigDecimal saleQtyBig = null;
                BigDecimal saleQtyCenter = null;
                BigDecimal saleQtySmall = null;
                String goodsName = "";
                if (orderDtlBig != null) {
                    saleQtyBig = orderDtlBig.getSaleQty();
                    goodsName = "[ " + orderDtlBig.getGoodsName() + " ]";
                }
                if (orderDtlCenter != null) {
                    saleQtyCenter = orderDtlCenter.getSaleQty();
                    goodsName = "[ " + orderDtlCenter.getGoodsName() + " ]";
                }
                if (orderDtlSmall != null) {
                    saleQtySmall = orderDtlSmall.getSaleQty();
                    // The name of the last non-null unit is kept, so the small unit's name wins.
                    goodsName = "[ " + orderDtlSmall.getGoodsName() + " ]";
                }

                boolean haveGift = billing.haveGift();//是否有赠品
                if (saleQtyBig == null && saleQtyCenter == null && saleQtySmall == null && !haveGift) {
                    ToastUtils.showLong("有商品为空");
                    return;
                }
                // Return reasons are checked only while the cart is shown. Unit lines fail on a
                // null reason, gifts also fail on an empty one, and only the first missing gift
                // reason is reported.
                if (BooleanUtils.isTrue(isCartShown)) {
                    if ((orderDtlBig != null && orderDtlBig.getReturnReason() == null) || (orderDtlCenter != null && orderDtlCenter.getReturnReason() == null)
                            || (orderDtlSmall != null && orderDtlSmall.getReturnReason() == null)) {
                        ToastUtils.showLong(goodsName + "退货原因不能为空!");
                        return;
                    } else if (billing.haveGift()) {
                        if (null != billing.getGiftBig() && StringUtils.isEmpty(billing.getGiftBig().getReturnReason())) {
                            ToastUtils.showLong("[ " + billing.getGiftBig().getGoodsName() + " ]退货原因不能为空!");
                            return;
                        } else if (null != billing.getGiftCenter() && StringUtils.isEmpty(billing.getGiftCenter().getReturnReason())) {
                            ToastUtils.showLong("[ " + billing.getGiftCenter().getGoodsName() + " ]退货原因不能为空!");
                            return;
                        } else if (null != billing.getGiftSmall() && StringUtils.isEmpty(billing.getGiftSmall().getReturnReason())) {
                            ToastUtils.showLong("[ " + billing.getGiftSmall().getGoodsName() + " ]退货原因不能为空!");
                            return;
                        }
                    }
                }
            }
        }

        // 完成界面的参数
        Bundle bundle = new Bundle();
        bundle.putSerializable("mapLocation", currentLocation);
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putBoolean("is_allow_get_location", allowGetLocation);
        bundle.putSerializable("customer", customer);
        // Both orders are created on demand so the finish page always receives two objects. The
        // EMPTY flags below mark which side has no lines.
        if (addOrder == null) {
            addOrder = createOrder(1);

        }
        if (returnOrder == null) {
            returnOrder = createOrder(41);

        }
        bundle.putSerializable("add_order", addOrder);//增单
        bundle.putSerializable("return_order", returnOrder);//退单
        bundle.putBoolean("temporary_delivery_warehouse", deliveryWarehouseFixed);
        bundle.putBoolean("can_sale_man_receipt_use_discount", canSaleManReceiptUseDiscount);
        bundle.putBoolean("can_truck_sale_fee", canTruckSaleFee);
        bundle.putBoolean("is_can_app_billing_change_mold", canAppBillingChangeMold);
        if (addBillingList == null || addBillingList.size() == 0) {
            bundle.putBoolean("ADD_ORDER_IS_EMPTY", true);
        }
        if (returnBillingList == null || returnBillingList.size() == 0) {
            bundle.putBoolean("RETURN_ORDER_IS_EMPTY", true);
        }
        if (isMixUpdate) {
            bundle.putBoolean("is_mix_updata", true);
        }

        int curtOrderType = orderType;
        if(isMixUpdate) {//完成界面更新是把类型换为混单修改操作
            // This overwrites the field, not only the value passed on. A later save with
            // isMixBilling then takes the update branch whenever both cached orders are
            // non-temporary.
            orderType = 2;
            curtOrderType = 2;
        }
        updateButtonVisibility();

        // 61 is the request code for the finish page's result.
        startActivityForResult(NewFinishActivity.class, bundle, 61, curtOrderType);
    }

    /**
     * 保存
     */
    private void saveBillingOrders(boolean shouldFinish) {
        // A mixed billing routes lines through both cached orders, while a plain billing saves
        // order alone.
        if (isMixBilling) {
            // 按订单分类
            List<Billing> addBillings = new ArrayList<>();
            List<Billing> returnBillings = new ArrayList<>();

            for (Billing b : billings) {
                if (b.getCommonType() == 1) {
                    addBillings.add(b);
                } else {
                    // Any type other than 1 counts as a return here, while updateTwoOrders and
                    // saveTwoOrders pick only type 41.
                    returnBillings.add(b);
                }
            }

            // A null isTemporary counts as not temporary. If both lists are empty on this path,
            // nothing is saved.
            if (orderType == 2 && addOrder != null
                    && (addOrder.getIsTemporary() == null || !addOrder.getIsTemporary())
                    && returnOrder != null && (returnOrder.getIsTemporary() == null || !returnOrder.getIsTemporary())) {// 更新操作：缓存的增单、退单都存在且不是临时单，则对增退单做更新操作
                if (addBillings.size() > 0 && returnBillings.size() > 0) {// 混合转单，更新两个订单
                    updateTwoOrders(shouldFinish);
                } else if (addBillings.size() > 0) {// 转单仅存在增单，仅更新一个单据
                    order = addOrder;
                    updateOrder(shouldFinish);
                } else if (returnBillings.size() > 0) {// 转单仅存在退单，仅更新一个单据
                    order = returnOrder;
                    updateOrder(shouldFinish);
                }
            } else {// 新建操作:需要调用新建方法新建订货单据、退货单据

                if (addBillings.size() > 0 && returnBillings.size() > 0) {// 混合转单，创建两个单据
                    saveTwoOrders(shouldFinish);
                } else {
                    if (addBillings.size() > 0) {// 转单仅存在增单，仅创建一个单据
                        order = addOrder;
                    } else if (returnBillings.size() > 0) {// 转单仅存在退单，仅创建一个单据
                        order = returnOrder;
                    }
                    // If neither list has lines, order is left as it was and saved as it is.
                    saveNewOrder(shouldFinish);
                }
            }
        } else {
            if (orderType == 2 && order != null && (order.getIsTemporary() == null || !order.getIsTemporary())) {
                updateOrder(shouldFinish);
            } else {
                saveNewOrder(shouldFinish);
            }
        }
    }

    /**
     * 普通单据 保存 、增单 、退单
     * @param shouldFinish
     */
    private void saveOrder(boolean shouldFinish){
        // Same rule as the non-mixed branch of saveBillingOrders.
        if (orderType == 2 && order != null && (order.getIsTemporary() == null || !order.getIsTemporary())) {
            updateOrder(shouldFinish);
        } else {
            saveNewOrder(shouldFinish);
        }
    }
    /**
     * 更新订单
     * @param shouldFinish
     */
    private void updateOrder(boolean shouldFinish) {
        //更新订单前先处理另外一笔订单
        if (null != addOrder && addOrder.getId().equals(order.getId())) {
            // The order not being updated is passed to rejectOrder first. A non-null addOrder must
            // have a non-null id here.
            rejectOrder(returnOrder);
        } else if (null != returnOrder && returnOrder.getId().equals(order.getId())) {
            rejectOrder(addOrder);
        }

        // All billings are sent, not only those matching the current order's type.
        List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(billings);// 订货
        UpdateOrderAsyncTask task = new UpdateOrderAsyncTask(this, order, orderDtlVos);
        task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(null, shouldFinish, false, false,false,order,orderType));
        task.execute();
        showLoading(R.string.common_save_loading);
    }

    /**
     * 混单更新操作：更新两个订单
     */
    private void updateTwoOrders(boolean shouldFinish) {
        // 将订货与退货分别加到相应订单
        List<Billing> addBillings = new ArrayList<>();
        for (Billing b : billings) {
            if (b.getCommonType() == 1) {
                addBillings.add(b);
            }
        }
        List<Billing> returnBillings = new ArrayList<>();
        for (Billing b : billings) {
            if (b.getCommonType() == 41) {
                returnBillings.add(b);
            }
        }


        // 保存订货单据
        List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(addBillings);// 订货

        // The two updates run as separate tasks whose callbacks are tagged 1 and 41, and neither
        // waits for the other.
        UpdateOrderAsyncTask task = new UpdateOrderAsyncTask(this, addOrder, orderDtlVos);
        task.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(null, shouldFinish, false, false, false, 1));
        task.execute();
        showLoading(R.string.common_save_loading);
        // 保存退货单据
        List<OrderDtlVo> orderDtlReturnVos = OrderUtils.getBillingParameter(returnBillings);// 退货

        UpdateOrderAsyncTask taskReturn = new UpdateOrderAsyncTask(this, returnOrder, orderDtlReturnVos);
        taskReturn.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(null, shouldFinish, false, false, false, 41));
        taskReturn.execute();
        showLoading(R.string.common_save_loading);
    }

    /**
     *  新建单据操作
     */
    private void saveNewOrder(boolean shouldFinish) {
        // Only the order being saved is kept, and the other cached order is set to null.
        if (null != addOrder && order == addOrder) {//存在一笔增单，就把退单订单对象置空
            returnOrder = null;
        } else if (null != returnOrder && order == returnOrder) {
            addOrder = null;
        }
        // order must be non-null here. A missing receipt amount is saved as zero.
        if (order.getReceiptMoney() == null) {
            order.setReceiptMoney(BigDecimal.ZERO);
        }
        //若订单是非车销，设置收货仓库
        if (BooleanUtils.isFalse(order.getIsTruckSale())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))){
                //独立仓用户
                //如果选中了仓库，就把选中的仓库赋值给收货仓
                if (StringUtils.isEmpty(selectedWarehouse)){
                    // A non-empty transferWarehouse wins for a return-type order (41). Otherwise
                    // the selected warehouse is used when this user has a last warehouse and one
                    // is selected, else the customer's delivery warehouse.
                    if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null){
                        order.setDeliveryWarehouse(transferWarehouse);
                    }else {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                }else{
                    if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null){
                        order.setDeliveryWarehouse(transferWarehouse);
                    }else {
                        order.setDeliveryWarehouse(selectedWarehouse);  //设置转单仓库选中的
                    }
                }
            }else {
                if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null){
                    order.setDeliveryWarehouse(transferWarehouse);
                }else {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
        }
        List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(billings);// 订货

        List<OrderStockDtlVo> orderStockDtlVos = OrderUtils.getRecordParameter(records);// 配送
        String oldOrderId = order.getId();
        // The id is cleared before saving, and the former id is handed to the callback as
        // oldOrderId.
        order.setId(null);

        SaveOrderAsyncTask task;

        task = new SaveOrderAsyncTask(this, order, orderDtlVos, orderStockDtlVos, deliveryLocation, null, false, false,false);

        task.setAsyncTaskCallback(
                new EditOrderAsyncTaskCallback(oldOrderId, shouldFinish, false, true,false,order,orderType));
        task.execute();
        showLoading(R.string.common_save_loading);
    }

    /**
     * 保存混单：创建两个单据
     */
    private void saveTwoOrders(boolean shouldFinish) {
        // 将订货与退货分别加到相应订单
        List<Billing> returnBillings = new ArrayList<>();
        for (Billing b : billings) {
            if (b.getCommonType() == 41) {
                returnBillings.add(b);
            }
        }

        List<Billing> addBillings = new ArrayList<>();
        for (Billing b : billings) {
            if (b.getCommonType() == 1) {
                addBillings.add(b);
            }
        }

        // 保存退货单据
        if (returnBillings.size() > 0) {
            if (BooleanUtils.isFalse(returnOrder.getIsTruckSale())) {
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))){
                    //独立仓用户
                    //如果选中了仓库，就把选中的仓库赋值给收货仓
                    if (StringUtils.isEmpty(selectedWarehouse)){
                        if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null){
                            returnOrder.setDeliveryWarehouse(transferWarehouse);
                        }else {
                            returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                    }else{
                        // Unlike the add order below, the return order takes a non-empty
                        // transferWarehouse whatever orderType is.
                        if (StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null){
                            //退单设置选中的仓库
                            returnOrder.setDeliveryWarehouse(transferWarehouse);
                        }else {
                            returnOrder.setDeliveryWarehouse(selectedWarehouse);  //设置转单仓库选中的
                        }
                    }
                }else {
                    //非独立仓用户
                    if (StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null){
                        returnOrder.setDeliveryWarehouse(transferWarehouse);
                    }else {
                        returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());//不是独立仓用户默认总仓
                    }
                }
            }
            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(returnBillings);// 退货

            List<OrderStockDtlVo> orderStockDtlVos = OrderUtils.getRecordParameter(records);// 配送
            String oldOrderId = returnOrder.getId();
            returnOrder.setId(null);
            // A fresh UUID replaces the old id, whereas saveNewOrder leaves it null. The old id
            // goes to the callback.
            returnOrder.setId(UUIDUtils.generate());

            SaveOrderAsyncTask task = new SaveOrderAsyncTask(this, returnOrder, orderDtlVos, orderStockDtlVos, deliveryLocation, null, false, false, false);
            task.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(oldOrderId, shouldFinish, false, true, false, 41));
            task.execute();
        }

        // 保存订货单据
        if (addBillings.size() > 0) {

            // When this user has a last warehouse, the add order ignores transferWarehouse.
            if (BooleanUtils.isFalse(addOrder.getIsTruckSale())) {
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))){
                    //独立仓用户
                    //如果选中了仓库，就把选中的仓库赋值给收货仓
                    if (StringUtils.isEmpty(selectedWarehouse)){
                        addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }else{
                        addOrder.setDeliveryWarehouse(selectedWarehouse);  //设置转单仓库选中的
                    }
                }else {
                    if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null){
                        addOrder.setDeliveryWarehouse(transferWarehouse);
                    }else {
                        //非独立仓用户
                        addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());//不是独立仓用户默认总仓
                    }

                }
            }
            List<OrderDtlVo> orderDtlVos = OrderUtils.getBillingParameter(addBillings);// 订货

            List<OrderStockDtlVo> orderStockDtlVos = OrderUtils.getRecordParameter(records);// 配送
            String oldOrderId = addOrder.getId();
            addOrder.setId(null);
            addOrder.setId(UUIDUtils.generate());
            SaveOrderAsyncTask task = new SaveOrderAsyncTask(this, addOrder, orderDtlVos, orderStockDtlVos, deliveryLocation, null, false, false, false);
            task.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(oldOrderId, shouldFinish, false, true, false, 1));
            addOrder.setSourceOrderId(addOrder.getId());
            // returnOrder must be non-null here. Both orders take the new add-order id as their
            // source, and this runs after the return save task has already been executed above.
            returnOrder.setSourceOrderId(addOrder.getId());
            task.execute();
        }

        // Shown once for both saves.
        showLoading(R.string.common_save_loading);
    }
}
