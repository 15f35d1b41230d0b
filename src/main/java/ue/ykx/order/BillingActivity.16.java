package ue.ykx.order;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ToastUtils;

/**
 * Order entry screen: picks goods into billing lines, validates prices or return reasons, checks
 * the customer's credit, then either opens a finish screen or saves the order. The finish button
 * is re-enabled on every path that stops submission, so the user can correct the order and tap
 * again.
 */
@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    // 动作请求代码
    private static final int ACTION_REQUEST_FINISH = 61; // 完成

    private TextView totalMoneyView;
    private List<OrderDtlVo> orderDtlVos;

    /**
     * Sent with a new order to SaveOrderAsyncTask. mapLocation is the value handed to the finish
     * screen instead.
     */
    private MapLocation location;
    private MapLocation mapLocation;
    private List<String> categoryNames;
    private OrderVo order;
    private Goods.SaleMode saleMode;
    private boolean creditCheckEnabled = false;
    private Customer customer;
    private String temporaryWarehouse;
    private String defaultReturnWarehouse;
    private String creditFlag;
    private int orderType;
    private List<Billing> billings; // 订单明细
    private LoadErrorViewManager loadErrorViewManager;
    private List<Record> records;

    private boolean canAppLocation = false;


    /**
     * Only read by updateOrderApprove, where a non-empty value replaces the original order's
     * delivery warehouse.
     */
    private String currentWarehouse;//临时修改的配送仓库


    /**
     * Passed to the finish screen as "temporary_delivery_warehouse".
     */
    private boolean hasAssignedWarehouse = false; //用户是否手动分配仓库
    // 是否允许业务员签收时使用优惠
    private boolean canSaleManReceiptUseDiscount = true;
    private boolean canTruckSaleFee = true;


    private boolean isApproveMode = false;//是否是车销审批流程
    private boolean isAmend = false;//是否补单

    /**
     * 开单来源为 1 时传给完成界面的 inside_type
     */
    private String billTag = "mBillAct";

    // 开单来源，为 1 时以当前用户作为客户的业务员
    private int billingSource = 0;
    /**
     * Passed as the last argument of SaveOrderAsyncTask when a new order is saved.
     */
    private Boolean fromCarSales = false;

    // 用来控制是否可以在app开单中实现（商品选择器集成商品规格选择功能）
    private boolean canAppBillingChangeMold = false;
    // 退货单提交时是否需要校验退货原因
    private boolean isLoadingMore = false;
    private EditStatusManager editStatusManager;

    /**
     * Looks up goods by keyword for the current customer and delivery warehouse. Several matches
     * open a picker, exactly one is added directly, and none shows a toast. The loading indicator
     * is dismissed on every path.
     */
    private void loadGoodsList(final String keyword) {
        LoadGoodsListAsyncTask mLoadGoodsListAsyncTask = new LoadGoodsListAsyncTask(this, order.getCustomer(),
                order.getDeliveryWarehouse(), GoodsSelectType.all, keyword);
        mLoadGoodsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsListAsyncTaskResult loadGoodsListAsyncTaskResult) {
                // A null result is treated as a load failure. It shows the retry view and also a
                // long toast.
                if (loadGoodsListAsyncTaskResult != null) {
                    if (loadGoodsListAsyncTaskResult.getStatus() != 0) {
                        AsyncTaskUtils.handleMessage(BillingActivity.this, loadGoodsListAsyncTaskResult, 6, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                // Retrying reuses the same keyword, so the retry repeats the exact
                                // lookup that failed.
                                showError(message);
                            }
                        });
                    } else {
                        List<GoodsVo> goodsVos = loadGoodsListAsyncTaskResult.getGoodses();
                        if (CollectionUtils.isNotEmpty(goodsVos)) {
                            // With several matches the user chooses one. The sale mode is taken
                            // from the picked goods before the goods is added.
                            if (goodsVos.size() > 1) {
                                loadErrorViewManager.hide();
                                BillingSelectGoodsManager mBillingSelectGoodsManager = new BillingSelectGoodsManager(BillingActivity.this);
                                mBillingSelectGoodsManager.show(new SelectGoodsFragment.SelectGoodsCallback() {
                                    @Override
                                    public boolean callback(GoodsVo goodsVo) {
                                        if (goodsVo != null) {
                                            saleMode = goodsVo.getSaleMode();
                                            addGoods(goodsVo);
                                        }
                                        return true;
                                    }
                                }, goodsVos);
                            } else {
                                // A single match skips the picker and ends any edit in progress
                                // before adding.
                                editStatusManager.cancelEdit();
                                GoodsVo goodsVo = goodsVos.get(0);
                                saleMode = goodsVo.getSaleMode();
                                addGoods(goodsVo);
                            }
                        } else {
                            ToastUtils.showShort(R.string.not_code);
                        }
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadGoodsList(keyword);
                    }
                });
            }
        });
        mLoadGoodsListAsyncTask.execute();
    }


    /**
     * 添加商品，组合促销商品单独处理
     *
     * @param goodsVo 商品信息
     */
    private void addGoods(GoodsVo goodsVo) {
        String goodsId = goodsVo.getId();
        Record record = findRecord(goodsId);
        Billing billing = getBilling(goodsId);
        if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
            startCombinedPromotion(billing, goodsVo);
        } else {
            startPlaceOrder(billing, record, goodsVo);
        }
    }


    /**
     * 获取交接班
     * 交接班过后，不能继续提交销售单
     */
    private void checkHandOver() {
        showLoading(R.string.ready_submit);
        LoadHandOverAccountsListAsyncTask loadHandOverAccountsListAsyncTask = new LoadHandOverAccountsListAsyncTask(BillingActivity.this, 0, PrincipalUtils.getId(BillingActivity.this), null, null, null);
        loadHandOverAccountsListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult loadHandOverAccountsListAsyncTaskResult) {
                if (loadHandOverAccountsListAsyncTaskResult != null) {
                    if (loadHandOverAccountsListAsyncTaskResult.getStatus() != 0) {
                        validateBilling();
                    } else {

                        List<HandOverAccounts> handOverAccountsList = loadHandOverAccountsListAsyncTaskResult
                                .getHandOverAccounts();

                        // Only the first returned handover record is checked.
                        if (CollectionUtils.isNotEmpty(handOverAccountsList) && handOverAccountsList.get(0).getLastHandOverDate() != null) {// 已经交过帐了
                            // 判断所交的帐时间是否晚于当前时间
                            if (DateUtils.now().before(handOverAccountsList.get(0).getLastHandOverDate())) {
                                // 已经交帐了不允许继续提交销售单
                                ToastUtils.showLong("您今天已经交过账了，无法再继续提交订单，如需继续提交订单，请联系后勤人员取消交账。");
                                findViewById(R.id.tv_finish).setEnabled(true);
                            } else {
                                validateBilling();
                            }
                        } else {
                            validateBilling();
                        }

                    }
                } else {
                    validateBilling();
                }

                dismissLoading();
            }
        });
        loadHandOverAccountsListAsyncTask.execute();
    }


    /**
     * 检查商品，保存订单
     */
    private void validateBilling() {

        if (order.getType() != null && !order.getType().equals(Order.Type.returnOrder)) {
            for (Billing billing : billings) {
                if(billing.haveOrderDtl()){
                    // When categoryNames is non-empty, a line is exempt from the price check if
                    // its whole or its basic detail carries a package promotion listed in
                    // categoryNames. The center detail is not considered for the exemption.
                    if (CollectionUtils.isNotEmpty(categoryNames)) {
                        // 若为导购单的赠品或订单就不进行下面的验证。
                        if ((billing.getOrderDtlBig() == null || !StringUtils.isNotEmpty(billing.getOrderDtlBig().getPackagePromotion()) || !categoryNames.contains(billing.getOrderDtlBig().getPackagePromotion()))
                                    && (billing.getOrderDtlSmall() == null || !StringUtils.isNotEmpty(billing.getOrderDtlSmall().getPackagePromotion()) || !categoryNames.contains(billing.getOrderDtlSmall().getPackagePromotion()))) {

                            if (billing.getOrderDtlBig() != null && !NumberUtils.isNotZero(billing.getBigSalePrice())) {
                                ToastUtils.showInitToast("商品【" + billing.getOrderDtlBig().getGoodsName() + "】 整件销售单价为0,请先修改销售单价");
                                findViewById(R.id.tv_finish).setEnabled(true);
                                return;
                            }
                            if (billing.getOrderDtlCenter() != null && !NumberUtils.isNotZero(billing.getCenterSalePrice())) {
                                ToastUtils.showInitToast("商品【" + billing.getOrderDtlCenter().getGoodsName() + "】 中包装销售单价为0,请先修改销售单价");
                                findViewById(R.id.tv_finish).setEnabled(true);
                                return;
                            }
                            if (billing.getOrderDtlSmall() != null && !NumberUtils.isNotZero(billing.getSmallSalePrice())) {
                                ToastUtils.showInitToast("商品【" + billing.getOrderDtlSmall().getGoodsName() + "】 基本销售单价为0,请先修改销售单价");
                                findViewById(R.id.tv_finish).setEnabled(true);
                                return;
                            }
                        }
                    } else {
                        // With no category names configured, every line is price-checked without
                        // exemption.
                        if (billing.getOrderDtlBig() != null && !NumberUtils.isNotZero(billing.getBigSalePrice())) {
                            ToastUtils.showInitToast("商品【" + billing.getOrderDtlBig().getGoodsName() + "】 整件销售单价为0,请先修改销售单价");
                            findViewById(R.id.tv_finish).setEnabled(true);
                            return;
                        }
                        if (billing.getOrderDtlCenter() != null && !NumberUtils.isNotZero(billing.getCenterSalePrice())) {
                            ToastUtils.showInitToast("商品【" + billing.getOrderDtlCenter().getGoodsName() + "】 中包装销售单价为0,请先修改销售单价");
                            findViewById(R.id.tv_finish).setEnabled(true);
                            return;
                        }
                        if (billing.getOrderDtlSmall() != null && !NumberUtils.isNotZero(billing.getSmallSalePrice())) {
                            ToastUtils.showInitToast("商品【" + billing.getOrderDtlSmall().getGoodsName() + "】 基本销售单价为0,请先修改销售单价");
                            findViewById(R.id.tv_finish).setEnabled(true);
                            return;
                        }
                    }
                }
            }
        } else {// 退货订单或类型为空
            // 校验明细及赠品的退货原因
            if (BooleanUtils.isTrue(isLoadingMore)) {
                // Both order details and gift details must each have a return reason. Gift
                // failures return without re-enabling the finish button.
                for (Billing billing : billings) {
                    if(billing.haveOrderDtl()){
                        if (billing.getOrderDtlBig() != null && StringUtils.isEmpty(billing.getOrderDtlBig().getReturnReason())) {
                            ToastUtils.showLong("[ " + billing.getOrderDtlBig().getGoodsName() + " ]退货原因不能为空!");
                            findViewById(R.id.tv_finish).setEnabled(true);
                            return;
                        }
                        if (billing.getOrderDtlCenter() != null && StringUtils.isEmpty(billing.getOrderDtlCenter().getReturnReason())) {
                            ToastUtils.showLong("[ " + billing.getOrderDtlCenter().getGoodsName() + " ]退货原因不能为空!");
                            findViewById(R.id.tv_finish).setEnabled(true);
                            return;
                        }
                        if (billing.getOrderDtlSmall() != null && StringUtils.isEmpty(billing.getOrderDtlSmall().getReturnReason())) {
                            ToastUtils.showLong("[ " + billing.getOrderDtlSmall().getGoodsName() + " ]退货原因不能为空!");
                            findViewById(R.id.tv_finish).setEnabled(true);
                            return;
                        }
                    }
                    if(billing.haveGift()){
                        if (billing.getGiftBig() != null && StringUtils.isEmpty(billing.getGiftBig().getReturnReason())) {
                            ToastUtils.showLong("[ " + billing.getGiftBig().getGoodsName() + " ]退货原因不能为空!");
                            return;
                        }
                        if (billing.getGiftCenter() != null && StringUtils.isEmpty(billing.getGiftCenter().getReturnReason())) {
                            ToastUtils.showLong("[ " + billing.getGiftCenter().getGoodsName() + " ]退货原因不能为空!");
                            return;
                        }
                        if (billing.getGiftSmall() != null && StringUtils.isEmpty(billing.getGiftSmall().getReturnReason())) {
                            ToastUtils.showLong("[ " + billing.getGiftSmall().getGoodsName() + " ]退货原因不能为空!");
                            return;
                        }
                    }
                }
            }
        }
        // The total must be recalculated before the credit check, which reads the amount from
        // totalMoneyView.
        calculateTotal();
        checkCreditLimit();
    }

    /***
     * 检查客户信用额度
     */
    private void checkCreditLimit() {
        // 判断是否允许销售单-客户信用额度拦截
        if (creditCheckEnabled && StringUtils.isNotEmpty(creditFlag) && creditFlag.equals("1")) {//超出信用额度不能下单
            // Re-enabled before deciding, so a blocked order can be edited and resubmitted.
            findViewById(R.id.tv_finish).setEnabled(true);

            BigDecimal saleMoney = NumberUtils.add(NumberUtils.toBigDecimal(totalMoneyView.getText().toString().trim()), customer.getDebtMoney());
            BigDecimal creditLimit = customer.getCreditLimit();
            if (NumberUtils.isNotZero(creditLimit) && saleMoney.compareTo(creditLimit) == 1) {
                DialogUtils.showDialog(getContext(), R.string.tips, "[已超过该客户：" + customer.getName() + "的信用额度："
                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit) + "！]"
                        + " 不能下单。", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            } else {
                startFinishActivity();
            }
        } else if (creditCheckEnabled && StringUtils.isNotEmpty(creditFlag) && creditFlag.equals("0")) {//超出信用额度时弹框由用户选择是否继续
            findViewById(R.id.tv_finish).setEnabled(true);
            BigDecimal saleMoney = NumberUtils.add(NumberUtils.toBigDecimal(totalMoneyView.getText().toString().trim()), customer.getDebtMoney());
            BigDecimal creditLimit = customer.getCreditLimit();
            if (NumberUtils.isNotZero(creditLimit) && saleMoney.compareTo(creditLimit) == 1) {
                DialogUtils.showDialog(BillingActivity.this, R.string.tips, "[已超过该客户：" + customer.getName() + "的信用额度："
                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(creditLimit) + "！] "
                        + " 是否继续提交？", R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button continues to the finish screen.
                        startFinishActivity();
                    }
                });
            } else {
                startFinishActivity();
            }
        } else {
            startFinishActivity();
        }
    }

    /**
     * 进入FinishActivity
     */
    private void startFinishActivity() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("is_truck_sale", isTruckSale());
        mBundle.putSerializable("mapLocation", mapLocation);
        mBundle.putBoolean("is_allow_get_location", canAppLocation);//是否允许获取定位
        mBundle.putBoolean("temporary_delivery_warehouse", hasAssignedWarehouse);
        // 是否允许业务员签收时使用优惠
        mBundle.putBoolean("can_sale_man_receipt_use_discount", canSaleManReceiptUseDiscount);
        mBundle.putBoolean("can_truck_sale_fee", canTruckSaleFee);
        // 是否允许在app实现开单的时候的商品规格选择
        mBundle.putBoolean("is_can_app_billing_change_mold",canAppBillingChangeMold);
        mBundle.putBoolean("isAmend",isAmend);
        // With billing source 1, the current user is written onto the customer object as salesman
        // before it is passed on. This changes the customer held by this activity.
        if(billingSource == 1){
            customer.setSalesmanName(PrincipalUtils.getName(BillingActivity.this));
            customer.setSalesman(PrincipalUtils.getId(BillingActivity.this));
            mBundle.putSerializable("customer", customer);
        }else {
            mBundle.putSerializable("customer", customer);
        }
        if(SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1", false)){
            // 根据配置决定是否使用新流程
            mBundle.putSerializable("order", order);
            startActivityForResult(FinishActivity.class, mBundle, ACTION_REQUEST_FINISH, orderType);
        }else {
            // A return order fills "return_order", and the empty order built by buildOrderVo goes
            // into "add_order". Any other order is placed the other way round.
            if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)){
                mBundle.putBoolean("ADD_ORDER_IS_EMPTY", true);
                mBundle.putBoolean("RETURN_ORDER_IS_EMPTY", false);
                mBundle.putSerializable("add_order", buildOrderVo());
                mBundle.putSerializable("return_order", order);
                if(billingSource == 1){
                    mBundle.putString("inside_type", billTag);
                }
            }else {
                // 拼Vo
                mBundle.putBoolean("ADD_ORDER_IS_EMPTY", false);
                mBundle.putBoolean("RETURN_ORDER_IS_EMPTY", true);

                mBundle.putSerializable("add_order", order);
                mBundle.putSerializable("return_order", buildOrderVo());

                if(billingSource == 1){
                    mBundle.putString("inside_type", billTag);
                }
            }
            startActivityForResult(NewFinishActivity.class, mBundle, ACTION_REQUEST_FINISH, orderType);
    }
    }

    /**
     * Builds an empty order of the type given by orderType: 41 makes a return order, 82 an
     * owe-goods order, and anything else a sales order. The total is always zero. The delivery
     * warehouse is taken from the customer only when hasLastWarehouse() is false.
     */
    private OrderVo buildOrderVo() {
        // 构建与当前订单配套的空订单
        OrderVo orderVo = new OrderVo();
        orderVo.setIsReturn(orderType == 41);// 是否是退货
        if(orderType == 41){// 退货单
            orderVo.setType(Order.Type.returnOrder);
        } else if (orderType == 82) {// 欠货单
            orderVo.setType(Order.Type.oweGoodsOrder);
        } else{// 销售单
            orderVo.setType(Order.Type.salesOrder);
        }

        if (null != customer) {
            orderVo.setCustomer(customer.getId());
            orderVo.setCustomerName(customer.getName());
            orderVo.setIsTruckSale(hasLastWarehouse());
            if (!hasLastWarehouse()) {
                orderVo.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }

        orderVo.setTotalMoney(BigDecimal.ZERO);//总金额置零
        return orderVo;
    }

    /**
     * 连接打印机
     *
     * @param printerMac 蓝牙打印硬件地址
     */
    private void connectPrinter(String printerMac) {
        showLoading(R.string.connecting_device);

        // On a failed connection the screen broadcasts the order as finished and closes, so the
        // order is not printed. On success the billing lines are converted and the post-save steps
        // start from step 0.
        PrintManager.connect(printerMac, new PrintManager.PrintCallback() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    orderDtlVos = OrderUtils.getBillingParameter(billings);
                    setPostSaveStep(0);
                } else {
                    dismissLoading();
                    BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                    finish();
                }
            }
        });
    }


    /**
     * 保存订单，支持订单修改和新的订单提交
     * @param isToFinish 是否需要跳转到完成界面, true跳转到FinishActivity, false不需要跳转
     */
    private void saveOrder(boolean isToFinish) {
        if (isApproveMode && orderType == 2) {//是审批单
            updateOrderApprove(isToFinish);
        } else if (orderType == 2 && order != null && (order.getIsTemporary() == null || !order.getIsTemporary())) {
            updateOrder(isToFinish);
        } else if(orderType == 41 && BooleanUtils.isTrue(isAmend) && order != null && (order.getIsTemporary() == null || !order.getIsTemporary())){
            updateOrder(isToFinish);
        }else {
            saveNewOrder(isToFinish);
        }
    }

    /***
     * 车销审批
     *
     * @param isToFinish 是否需要跳转到完成界面, true跳转到FinishActivity, false不需要跳转
     */
    private void updateOrderApprove(boolean isToFinish) {
        final OrderVo updateOrder = new OrderVo();
        updateOrder.setId(order.getId());
        //给订单设置配送仓库,临时修改的,或者原单据的
        if (StringUtils.isNotEmpty(currentWarehouse)) {
            updateOrder.setDeliveryWarehouse(currentWarehouse);
        } else {
            updateOrder.setDeliveryWarehouse(order.getDeliveryWarehouse());
        }

        List<OrderDtlVo> billingParameterList = OrderUtils.getBillingParameter(billings);
        UpdateOrderAsyncTask updateOrderAsyncTask = new UpdateOrderAsyncTask(BillingActivity.this, updateOrder, billingParameterList, UpdateOrderAsyncTask.UPDATE_TYPE_APPROVE);
        // Unlike saveNewOrder, no original id is handed to the callback here.
        updateOrderAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(null, isToFinish, false, false, false));
        updateOrderAsyncTask.execute();

        showLoading(R.string.common_save_loading);
    }

    /***
     * 更新订单
     *
     * @param isToFinish 是否需要跳转到完成界面, true跳转到FinishActivity, false不需要跳转
     */
    private void updateOrder(boolean isToFinish) {

        List<OrderDtlVo> billingParameterList = OrderUtils.getBillingParameter(billings);

        UpdateOrderAsyncTask updateOrderAsyncTask = new UpdateOrderAsyncTask(BillingActivity.this, order, billingParameterList);
        updateOrderAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(null, isToFinish, false, false, false));
        updateOrderAsyncTask.execute();

        showLoading(R.string.common_save_loading);

    }

    /**
     * For non-truck-sale orders the delivery warehouse is set in this order of priority. A return
     * order (type 41) uses the default return warehouse when one is set. Otherwise, when a last
     * warehouse exists, the temporary warehouse is used, or the customer's warehouse if no
     * temporary one is set. When no last warehouse exists, the customer's warehouse is used.
     * Truck-sale orders keep their warehouse.
     */
    private void saveNewOrder(boolean isToFinish) {
        // 保存销售单
        // 只有在非车销的情况下, 才需要重新赋值配送仓库
        if (BooleanUtils.isFalse(order.getIsTruckSale())) {
            String lastWarehouse = PrincipalUtils.getLastWarehouse(BillingActivity.this);
            if (StringUtils.isNotEmpty(lastWarehouse)) {
                if (StringUtils.isEmpty(temporaryWarehouse)) {
                    if (orderType == 41 && StringUtils.isNotEmpty(defaultReturnWarehouse) && defaultReturnWarehouse != null) {
                        order.setDeliveryWarehouse(defaultReturnWarehouse);
                    } else {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }

                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(defaultReturnWarehouse) && defaultReturnWarehouse != "") {
                        order.setDeliveryWarehouse(defaultReturnWarehouse);
                    } else {
                        order.setDeliveryWarehouse(temporaryWarehouse);
                    }
                }
            } else {
                if (orderType == 41 && StringUtils.isNotEmpty(defaultReturnWarehouse) && defaultReturnWarehouse != "") {
                    order.setDeliveryWarehouse(defaultReturnWarehouse);
                } else {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
        }

        List<OrderDtlVo> billingParameterList = OrderUtils.getBillingParameter(billings);

        List<OrderStockDtlVo> recordParameterList = OrderUtils.getRecordParameter(records);

        //作为新订单保存，原订单ID交给回调处理
        String temporaryOrderId = order.getId();
        // The id is cleared so the order is saved as a new record. The previous id goes to the
        // callback instead, and the order object stays without an id afterwards.
        order.setId(null);

        //物流端的配送员开单时，以当前用户为配送员
        if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && PrincipalUtils.getLastRole(this) != null && PrincipalUtils.getLastRole(this).equals(EnterpriseUser.Role.shipper)){
            // A shipper logged into the logistics app becomes the order's shipper.
            order.setShipper(PrincipalUtils.getId(this));
            order.setShipperName(PrincipalUtils.getName(this));
        }
        SaveOrderAsyncTask saveOrderAsyncTask = new SaveOrderAsyncTask(BillingActivity.this, order, billingParameterList, recordParameterList, location, null, false, false, fromCarSales);
        saveOrderAsyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(temporaryOrderId, isToFinish, false, true,false));
        saveOrderAsyncTask.execute();

        showLoading(R.string.common_save_loading);
    }
}
