package ue.ykx.order;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.entity.Customer;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.TreeScreenFragment;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * Billing screen that builds a sale or return order. It keeps separate order objects per type and
 * checks prices before submission.
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private Customer customer;
    /** 临时发货仓库 */
    private String selectedWarehouse;
    private ShoppingCartAdapter shoppingCartAdapter;
    private ImageView searchIcon;
    private List<String> packagePromotions;
    private PullToRefreshSwipeMenuListView listView;
    private List<Record> records;

    /** 是否在加载中 */
    private boolean busy;

    private OrderButton orderTypeButton;
    /**
     * order always points at the active one of addOrder or returnOrder while switching in mixed
     * billing.
     */
    private OrderVo addOrder;
    private OrderVo returnOrder;
    private OrderVo order;
    private List<Billing> billings;
    private int orderType;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;

    /** 商品级筛选参数 */
    public FieldFilterParameter[] mParams;

    private boolean isMixUpdate = false;

    /** 购物车是否打开 **/
    private boolean cartOpened = false;

    /**
     * True while the order uses selectedWarehouse instead of the customer's warehouse.
     */
    private boolean deliveryWarehouseFixed = false;

    private boolean isSearching = false;

    /**
     * Holds 1 or 41 and is switched only by the order type button.
     */
    private int billingType = 1;
    private boolean isMixBilling = false;
    private boolean inStockOnly = false;
    protected boolean checkedFlag = false;
    private int deliveryType = 0;
    private boolean allowNegativeStock = true;

    /** 允许单据类型改变*/
    private boolean canAppBillingChangeMold = false;

    /**
     * A click is ignored entirely while busy. Every handled id exits the instrumentation exactly
     * once.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Every early return must call onClickEventExit to pair with the enter call above. A break
        // reaches the shared exit at the end.
        if (busy) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // Any edit in progress is cancelled before any action runs, so list edits never overlap
        // with the tapped action.
        editStatusManager.cancelEdit();
        Bundle bundle = new Bundle();

        switch (view.getId()) {
            case R.id.btn_classify:
                // isMixUpdate is stored before the screen opens.
                SharedPreferencesUtils.putBoolean(this, "user", "is_mix_updata", isMixUpdate);
                beginToScreen();
                break;
            case R.id.iv_scan:
                cameraPermissions();
                break;
            case R.id.tv_usually_orders:
            case R.id.tv_recommend:
            case R.id.tv_promotion:
            case R.id.tv_all:
            case R.id.tv_in_stock:
                selectGoodsTab((TextView) view);
                refreshListView();
                break;
            case R.id.iv_search_result:
                //是否仅显示有库存的商品
                if (checkedFlag){
                    // The stock-only filter and its icon toggle together. Data is reloaded with 0
                    // and the screen fragments are rebuilt afterwards.
                    inStockOnly = false;
                    searchIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
                    checkedFlag = false;
                    loadingData(0);
                }else {
                    inStockOnly = true;
                    searchIcon.setImageDrawable(getResources().getDrawable(R.mipmap.search));
                    checkedFlag = true;
                    loadingData(0);
                }
                initScreenFragments();
                break;
            case R.id.tv_finish:
                // The button is disabled first so a second tap cannot submit twice. Every
                // rejecting path below turns it back on. The path that reaches
                // checkCreditAndSubmit leaves it disabled.
                findViewById(R.id.tv_finish).setEnabled(false);
                // billings must be non-null here. An empty list stops submission before any price
                // check.
                if (billings.size() == 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    findViewById(R.id.tv_finish).setEnabled(true);
                    break;
                }
                if (isMixBilling) {
                    for (Billing billing : billings) {
                        if (billing.haveOrderDtl()) {

                            //属于套餐促销的商品跳过单价校验
                            if (CollectionUtils.isNotEmpty(packagePromotions) &&
                                    ((billing.getOrderDtlBig() != null && StringUtils.isNotEmpty(billing.getOrderDtlBig().getPackagePromotion()) &&
                                            packagePromotions.contains(billing.getOrderDtlBig().getPackagePromotion())) ||
                                            (billing.getOrderDtlSmall() != null && StringUtils.isNotEmpty(billing.getOrderDtlSmall().getPackagePromotion()) &&
                                                    packagePromotions.contains(billing.getOrderDtlSmall().getPackagePromotion())))) {
                                continue;
                            }

                            // The checks run in the order big, center, small and stop at the first
                            // zero price. Only one message is shown per tap.
                            if (billing.getOrderDtlBig() != null && !NumberUtils.isNotZero(billing.getBigSalePrice())) {
                                ToastUtils.showInitToast("\u5546\u54c1\u3010" + billing.getOrderDtlBig().getGoodsName() + "\u3011 \u6574\u4ef6\u9500\u552e\u5355\u4ef7\u4e3a0,\u8bf7\u5148\u4fee\u6539\u9500\u552e\u5355\u4ef7");
                                findViewById(R.id.tv_finish).setEnabled(true);
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                            if (billing.getOrderDtlCenter() != null && !NumberUtils.isNotZero(billing.getCenterSalePrice())) {
                                ToastUtils.showInitToast("\u5546\u54c1\u3010" + billing.getOrderDtlCenter().getGoodsName() + "\u3011 \u4e2d\u5305\u88c5\u9500\u552e\u5355\u4ef7\u4e3a0,\u8bf7\u5148\u4fee\u6539\u9500\u552e\u5355\u4ef7");
                                findViewById(R.id.tv_finish).setEnabled(true);
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                            if (billing.getOrderDtlSmall() != null && !NumberUtils.isNotZero(billing.getSmallSalePrice())) {
                                ToastUtils.showInitToast("\u5546\u54c1\u3010" + billing.getOrderDtlSmall().getGoodsName() + "\u3011 \u57fa\u672c\u9500\u552e\u5355\u4ef7\u4e3a0,\u8bf7\u5148\u4fee\u6539\u9500\u552e\u5355\u4ef7");
                                findViewById(R.id.tv_finish).setEnabled(true);
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                        }
                    }
                } else if (order == null || order.getType() == null || Order.Type.returnOrder.equals(order.getType())) {
                    //退货单或无单据类型时不校验单价是否为0
                } else {
                    for (Billing billing : billings) {
                        if (billing.haveOrderDtl()) {
                            if (billing.getOrderDtlBig() != null && !NumberUtils.isNotZero(billing.getBigSalePrice())) {
                                ToastUtils.showInitToast("\u5546\u54c1\u3010" + billing.getOrderDtlBig().getGoodsName() + "\u3011 \u6574\u4ef6\u9500\u552e\u5355\u4ef7\u4e3a0,\u8bf7\u5148\u4fee\u6539\u9500\u552e\u5355\u4ef7");
                                findViewById(R.id.tv_finish).setEnabled(true);
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                            if (billing.getOrderDtlCenter() != null && !NumberUtils.isNotZero(billing.getCenterSalePrice())) {
                                ToastUtils.showInitToast("\u5546\u54c1\u3010" + billing.getOrderDtlCenter().getGoodsName() + "\u3011 \u4e2d\u5305\u88c5\u9500\u552e\u5355\u4ef7\u4e3a0,\u8bf7\u5148\u4fee\u6539\u9500\u552e\u5355\u4ef7");
                                findViewById(R.id.tv_finish).setEnabled(true);
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                            if (billing.getOrderDtlSmall() != null && !NumberUtils.isNotZero(billing.getSmallSalePrice())) {
                                ToastUtils.showInitToast("\u5546\u54c1\u3010" + billing.getOrderDtlSmall().getGoodsName() + "\u3011 \u57fa\u672c\u9500\u552e\u5355\u4ef7\u4e3a0,\u8bf7\u5148\u4fee\u6539\u9500\u552e\u5355\u4ef7");
                                findViewById(R.id.tv_finish).setEnabled(true);
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                        }
                    }
                }
                // Totals are recalculated right before the credit check so it sees the current
                // cart.
                calculateTotal();
                checkCreditAndSubmit();
                break;
            case R.id.tv_temporary:
                if (billings.size() == 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    break;
                }
                //是否要拆单
                if (hasMixedCommonType()) {
                    saveSplitOrders(true);
                } else {
                    temporaryOrder(true);
                }
                break;
            case R.id.ob_select_order_type:
                // Outside mixed billing the type never changes here. The two checks only decide
                // which message, if any, is shown.
                if (!isMixBilling) {
                    if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
                        ToastUtils.showLong("\u65b0\u589e\u6216\u4fee\u6539\u6b20\u8d27\u5355\u65f6\u4e0d\u80fd\u6539\u53d8\u8ba2\u5355\u7c7b\u578b");
                        break;
                    } else if (orderType == 2) {
                        ToastUtils.showLong("\u8ba2\u5355\u4fee\u6539\u65f6\u4e0d\u80fd\u6539\u53d8\u8ba2\u5355\u7c7b\u578b");
                        break;
                    }
                    break;
                }

                // When allowNegativeStock is false, switching is refused before billingType or
                // order is touched.
                if (!allowNegativeStock){
                    String result = "\u5bf9\u4e0d\u8d77\uff0c\u60a8\u6ca1\u6709\u5f00\u9000\u8d27\u5355\u6743\u9650\u3002\u5982\u9700\u4f7f\u7528\uff0c\u8bf7\u8054\u7cfb\u540e\u52e4\u7ba1\u7406\u4eba\u5458";
                    ToastUtils.showInitToast(result,4);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // 1:批发单 41:退货单
                if (billingType == 1) {
                    billingType = 41;
                } else if (billingType == 41) {
                    billingType = 1;
                }
                // The check compares object identity, so addOrder and returnOrder stay separate
                // objects. Each is created on first use and kept, so switching back returns to the
                // same one. If order is neither of them, billingType still toggles but order is
                // unchanged.
                if (order == addOrder) {
                    if (returnOrder == null)
                        returnOrder = createOrder(41);
                    order = returnOrder;
                } else if (order == returnOrder) {
                    if (addOrder == null)
                        addOrder = createOrder(1);
                    order = addOrder;
                }
                orderTypeButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(billingType));

                // orderType is overwritten with 1 or 41 here. This also clears a value of 2, which
                // the title checks below treat as blocking.
                if( billingType == 1){
                    orderType = 1;
                    orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_green);
                }else if (billingType == 41) {
                    orderType = 41;
                    orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_red);
                }
                setShowDeliveryWarehouse();
                // The swipe menu creator is applied again after the type changes.
                listView.setMenuCreator(mSwipeMenuCreator);
                // 单据类型切换，需要重新查询商品
                loadingData(0);
                break;
            case R.id.layout_cart:
                if (this.billings.size() <= 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    break;
                }
                startCart(1);
                break;
            case R.id.ob_screen:
                screenManager.show(LoadGoodsFieldFilterParameterListAsyncTask.class, mParams, "goods", new TreeScreenFragment.ScreenCallbacks() {
                    @Override
                    public void callback(ScreenResult result) {
                        // Data is reloaded only when the returned filters differ from the current
                        // ones. A null result is ignored.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            case R.id.tv_yet_record:
                // records must be non-null here.
                if (this.records.size() > 0) {
                    switchToRecords();
                } else {
                    ToastUtils.showShort(R.string.toast_no_yet_record);
                }
                break;
            case R.id.txt_discount:
                // The discount keyboard is ignored while the cart is open.
                if (cartOpened) break;
                showDiscountRateKeyboard();
                break;
            case R.id.txt_title:
            case R.id.txt_title_small:
                // The checks run in order: permission, deliveryType 1, isMixUpdate, then the
                // warehouse branch. The first refusal wins.
                if (BooleanUtils.isFalse(canAppBillingChangeMold)) {
                    ToastUtils.showLong("\u540e\u53f0\u6743\u9650\u4e0d\u5141\u8bb8\u5f00\u5355\u5207\u6362\u7c7b\u578b\uff01");
                    break;
                }
                if (deliveryType == 1) {
                    ToastUtils.showLong("\u60a8\u4eca\u5929\u5df2\u7ecf\u4ea4\u8fc7\u8d26\u4e86\uff0c\u65e0\u6cd5\u518d\u7ee7\u7eed\u5f00\u8f66\u9500\u5355\u3002");
                    break;
                }
                //修改订单时，不能改变订单的类型
                if (BooleanUtils.isTrue(isMixUpdate)) {
                    ToastUtils.showLong("\u4fee\u6539\u8ba2\u5355\u65f6\uff0c\u4e0d\u80fd\u5207\u6362\u5355\u636e\u7c7b\u578b");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // When a last warehouse exists the title toggles truck sale. Otherwise it toggles
                // the temporary delivery warehouse. Both ask for confirmation first if the cart is
                // not empty.
                if (hasLastWarehouse()) {
                    if (orderType == 2) {
                        ToastUtils.showLong("\u4fee\u6539\u8ba2\u5355\u65f6\uff0c\u5207\u6362\u5355\u636e\u7c7b\u578b");
                        break;
                    }
                    if (CollectionUtils.isNotEmpty(billings)) {
                        DialogUtils.showDialog(BillingActivityEvolution.this, R.string.tips, R.string.dialog_change_order_type_tips, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The cart is emptied and totals recalculated before reloading,
                                // since goods already added no longer match the new warehouse. The
                                // open cart view is refreshed as well.
                                billings.clear();
                                calculateTotal();
                                if (cartOpened) {
                                    if (null != shoppingCartAdapter)
                                        shoppingCartAdapter.notifyDataSetChanged(null);
                                }
                                deliveryWarehouseFixed = false;
                                // isSearching is used here only as a temporary. The net effect is
                                // applyTruckSale(!isTruckSale()).
                                isSearching = isTruckSale();
                                if (isSearching) {
                                    isSearching = false;
                                } else {
                                    isSearching = true;
                                }
                                applyTruckSale(isSearching);
                                showLoading();
                                // warehouseId改变时，重新搜索商品
                                loadingData(0);
                                setShowDeliveryWarehouse();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    } else {
                        deliveryWarehouseFixed = false;
                        isSearching = isTruckSale();
                        if (isSearching) {
                            isSearching = false;
                        } else {
                            isSearching = true;
                        }
                        applyTruckSale(isSearching);
                        showLoading();
                        // warehouseId改变时，重新搜索商品
                        loadingData(0);
                        setShowDeliveryWarehouse();
                    }

                } else {
                    //修改订单时，不能修改发货仓库
                    if (orderType == 2) {
                        ToastUtils.showLong("\u4fee\u6539\u8ba2\u5355\u65f6\uff0c\u4e0d\u80fd\u5207\u6362\u53d1\u8d27\u4ed3\u5e93");
                        break;
                    }
                    // If no temporary warehouse has been chosen, tapping the title does nothing in
                    // this branch.
                    if (StringUtils.isNotEmpty(selectedWarehouse)) {
                        if (CollectionUtils.isNotEmpty(billings)) {
                            DialogUtils.showDialog(this, R.string.tips, R.string.dialog_use_temporary_delivery_warehouse_tips,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            billings.clear();
                                            calculateTotal();
                                            if (cartOpened) {
                                                if (null != shoppingCartAdapter)
                                                    shoppingCartAdapter.notifyDataSetChanged(null);
                                            }
                                            // This toggles the delivery warehouse between the
                                            // temporary selectedWarehouse and the customer's own
                                            // warehouse. It requires order and customer to be
                                            // non-null.
                                            if (BooleanUtils.isFalse(deliveryWarehouseFixed)) {
                                                deliveryWarehouseFixed = true;
                                                order.setDeliveryWarehouse(selectedWarehouse);
                                            } else {
                                                deliveryWarehouseFixed = false;
                                                order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                            }
                                            applyDeliveryWarehouse();
                                            showLoading();
                                            // warehouseId改变时，重新搜索商品
                                            loadingData(0);
                                            setShowDeliveryWarehouse();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                        } else {
                            if (BooleanUtils.isFalse(deliveryWarehouseFixed)) {
                                deliveryWarehouseFixed = true;
                                order.setDeliveryWarehouse(selectedWarehouse);
                            } else {
                                deliveryWarehouseFixed = false;
                                order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                            }
                            applyDeliveryWarehouse();
                            showLoading();
                            // warehouseId改变时，重新搜索商品
                            loadingData(0);
                            setShowDeliveryWarehouse();
                        }
                    }
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * 购物车中同时存在 commonType 为 1 的商品和其他类型的商品时返回 true
     *
     * @return
     */
    private boolean hasMixedCommonType() {
        // Returns true only if at least one line has commonType 1 and at least one does not. For
        // example, types [1, 1, 3] give true and [1, 1] give false. A null or empty list gives
        // false.
        List<Billing> commonBillings = new ArrayList<>();
        List<Billing> specialBillings = new ArrayList<>();
        if (billings != null && billings.size() > 0) {
            for (Billing billing : billings) {
                if (billing.getCommonType() == 1) {
                    commonBillings.add(billing);
                } else {
                    specialBillings.add(billing);
                }
            }
        }
        // Both lists are needed only for their sizes.
        return commonBillings.size() > 0 && specialBillings.size() > 0;
    }
}
