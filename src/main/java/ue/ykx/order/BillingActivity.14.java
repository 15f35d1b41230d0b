package ue.ykx.order;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.TreeScreenFragment;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;

/**
 * 制单
 *
 */
public class BillingActivity extends BaseActivity implements EditListHandler.ActionControl, View.OnClickListener {
    /**
     * Compared with 2, together with billingSource, to block a document-type switch.
     */
    private int billingMode = 0;

    private NewScreenFragmentEdit editScreenFragment;//新筛选

    private NewScreenFragmentColon colonScreenFragment;//冒号筛选

    private String goodsCategoryLevels;

    private NumberKeyboardManager numberKeyboardManager;

    private boolean isAutoSelect;

    private boolean isEditable;

    private ImageView cartImage;

    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;

    private ScreenManager screenManager;

    private EditStatusManager editStatusManager;

    private ShoppingCartAdapter shoppingCartAdapter;

    private ArrayList<SelectorObject> selectorList;

    private OrderVo order;

    private String currentWarehouse;

    private String deliveryWarehouse;

    private int businessType = 0;

    public CommonAdapter<GoodsVo> mBillingAdapter;

    private int orderType;
    private Customer customer;
    private List<GoodsStockAvailablePeriod> availablePeriods;

    /**
     * Passed unchanged to both screen fragments.
     */
    private boolean hasStockLimit = false;
    private boolean allowBeyondSaleQty;
    private boolean allowBeyondCarQty;

    private String temporaryWarehouse;

    /**
     * Passed unchanged to both screen fragments as the default rate for new lines.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);

    /**
     * Orders goods by code ascending, then by creation date ascending. The "0" screen resets it to
     * this same pair each time it opens.
     */
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);

    private List<Billing> billings;

    private List<Record> records;

    private boolean cartNotEmpty = false;

    /**
     * True while the order ships from temporaryWarehouse. Every change to the delivery warehouse
     * or sale type resets or flips it.
     */
    private boolean hasAssignedWarehouse = false;
    private boolean isVisible = false;

    private boolean manualApproveUnnormalPrice = false;

    private String orderRemark;

    private boolean isEnabled = true;

    private ReturnReason returnReason;

    private boolean isApproveMode = false;

    /**
     * isChecked and isChecked2 are always assigned together in this class and always hold the same
     * value after a click.
     */
    protected boolean isChecked2 = false;

    /**
     * Only the value 1 exempts the order from the billingMode 2 block on switching types.
     */
    private int billingSource = 0;

    private int closedState = 0;    //0是未结账，1已经结账

    /**
     * When false, tapping the title never changes the order type or warehouse.
     */
    private boolean canAppBillingChangeMold = false;

    public DrawerLayout mDrawerLayout;

    private boolean drawerOpen;//筛选抽屉是否已打开

    /**
     * Current goods filter. It is replaced only when the screen returns different parameters.
     */
    public FieldFilterParameter[] mParams;

    /**
     * Passed to both screen fragments so they know whether a page is still loading.
     */
    private boolean isLoadingMore = false;

    private boolean editLocked;

    private boolean isChecked = false;

    private ImageView clearImageView;


    @Override
    public void onClick(View v) {
        // While editing is locked, every click on this activity is ignored.
        if (editLocked) {
            return;
        }
        // Any edit still open in the list is closed before the clicked action runs, so it cannot
        // apply to a list that is about to change.
        editStatusManager.cancelEdit();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_OK, null);
                finish();
                break;

            case R.id.iv_scan:
                cameraPermissions();
                break;

            case R.id.ob_screen:
                screenManager.show(LoadGoodsFieldFilterParameterListAsyncTask.class, mParams, "goods", new TreeScreenFragment.ScreenCallbacks() {
                    @Override
                    public void callback(ScreenResult result) {
                        // A null result means the screen was dismissed. The list is reloaded from
                        // page 0 only when the chosen parameters differ from the current ones.
                        if (result != null) {
                            if(!screenManager.compare(result.getParams(), mParams)){
                                mParams = result.getParams();
                                showLoading();
                                loadingData(0);
                            }

                        }
                    }
                });
                break;

            case R.id.ob_select_order_type:
                if(order != null && order.getType() != null && Order.Type.oweGoodsOrder.equals(order.getType())){
                    ToastUtils.showLong("新增或修改欠货单时不能改变订单类型");
                    break;
                }
                // orderType 2 is treated as modifying an existing order, both here and in the
                // checks below. This case only refuses a change; it never switches the type
                // itself.
                if (orderType == 2) {
                    ToastUtils.showLong("订单修改时不能改变订单类型");
                    break;
                }

                break;

            case R.id.iv_search_result:
                // The two flags and the icon always change together. Both branches reload from
                // page 0, so the list matches the new state right away.
                if (isChecked2) {
                    isChecked = false;
                    clearImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
                    isChecked2 = false;
                    loadingData(0);
                } else {
                    isChecked = true;
                    clearImageView.setImageDrawable(getResources().getDrawable(R.mipmap.search));
                    isChecked2 = true;
                    loadingData(0);
                }
                break;
            case R.id.tv_all:
                selectGoodsTab((TextView) v);
                refreshBillingList();
                break;
            case R.id.tv_usually_orders:
                selectGoodsTab((TextView) v);
                refreshBillingList();
                break;
            case R.id.tv_promotion:
                selectGoodsTab((TextView) v);
                refreshBillingList();
                break;
            case R.id.tv_recommend:
                selectGoodsTab((TextView) v);
                refreshBillingList();
                break;
            case R.id.tv_in_stock:
                selectGoodsTab((TextView) v);
                refreshBillingList();
                break;
            case R.id.btn_classify:
                refreshBillingList();
                // A switch on a null String throws NullPointerException, so goodsCategoryLevels
                // must be set before this button is usable. Only "0" and "1" pick a screen
                // fragment; any other value still opens the drawer below with whatever fragment is
                // showing.
                switch (goodsCategoryLevels) {
                    case "0":

                        switchFragment(editScreenFragment, "NEW_SCREEN_FRAGMENT");
                        sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                        List<String> list = new ArrayList<>();
                        // Only lines that carry a goods id are passed on as already-selected
                        // goods. customer and order must be non-null here.
                        for (Billing billing : billings) {
                            if (StringUtils.isNotEmpty(billing.getGoodsId())) {
                                list.add(billing.getGoodsId());
                            }
                        }

                        editScreenFragment.setParameters(customer.getId(), order.getDeliveryWarehouse(), sortOrders, order, null, orderGoodsQtys, list,
                                billings, records, isTruckSale(), 153, orderType, customer, allowBeyondCarQty, allowBeyondSaleQty, defaultDiscountRate, orderType == 2,
                                hasStockLimit, "isSingleBilling", false, isLoadingMore, manualApproveUnnormalPrice, orderRemark, isEnabled, returnReason);
                        // The callback is attached after execute(). The fragment reports
                        // selections, back presses and search-toggle changes through it.
                        editScreenFragment.execute();

                        //列表页面确定筛选条件时候回调
                        editScreenFragment.setCallback(new NewScreenFragmentEdit.ScreenCallback() {
                            @Override
                            public void returnScreenResult(List objects) {
                                if (objects != null) {
                                    initSelectedTab();
                                    // Any non-null list replaces the adapter contents, including
                                    // an empty one.
                                    mBillingAdapter.notifyDataSetChanged(objects);
                                }
                            }

                            @Override
                            public void returnBackClick() {
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                drawerOpen = false;
                            }

                            @Override
                            public void returnSpecialList(List soubillings, List returnbillings) {
                                // The cart is replaced, not merged: an empty or null selection
                                // leaves it empty. Totals are recalculated in both cases, but the
                                // cart screen opens only when something was chosen.
                                billings.clear();
                                if (soubillings != null && soubillings.size() > 0) {
                                    billings.addAll(soubillings);
                                    startCart(orderType);
                                }
                                calculateTotal();
                                mBillingAdapter.notifyDataSetChanged();
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);//有选择默认关闭
                                drawerOpen = false;
                            }

                            @Override
                            public void returnIsUnite(boolean isUnite) {
                                //不做点击操作
                            }

                            @Override
                            public void returnIsClick(boolean isClick) {

                                // This only mirrors the search toggle state and icon. Unlike the
                                // toolbar toggle, it does not reload the list.
                                isChecked2 = isClick;
                                if (BooleanUtils.isFalse(isChecked2)) {
                                    isChecked = false;
                                    clearImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
                                    isChecked2 = false;

                                } else {
                                    isChecked = true;
                                    isChecked2 = true;
                                    clearImageView.setImageDrawable(getResources().getDrawable(R.mipmap.search));

                                }
                            }

                        });
                        break;

                    case "1":

                        switchFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
                        colonScreenFragment.initParameter(orderType, order, null, orderGoodsQtys, 153, isTruckSale(), isAutoSelect, isEditable,
                                orderType == 2, allowBeyondSaleQty, allowBeyondCarQty, hasStockLimit, hasAssignedWarehouse, temporaryWarehouse,
                                availablePeriods, records, businessType, billings, numberKeyboardManager, customer, defaultDiscountRate, "isSingleBilling",
                                false, isLoadingMore, manualApproveUnnormalPrice, orderRemark, returnReason);
                        colonScreenFragment.execute();

                        colonScreenFragment.setCallback(new NewScreenFragmentColon.Callback() {
                            @Override
                            public void returnBackClick() {
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                drawerOpen = false;
                            }

                            @Override
                            public void returnSpecialList(List soubillings, List returnbillings) {
                                billings.clear();
                                if (soubillings != null && soubillings.size() > 0) {
                                    billings.addAll(soubillings);
                                    startCart(orderType);
                                }
                                calculateTotal();
                                mBillingAdapter.notifyDataSetChanged();
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);//有选择默认关闭
                                drawerOpen = false;
                            }

                            @Override
                            public void returnIsClick(boolean isClick) {
                                isChecked2 = isClick;
                                if (BooleanUtils.isFalse(isChecked2)) {
                                    isChecked = false;
                                    clearImageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
                                    isChecked2 = false;

                                } else {
                                    isChecked = true;
                                    isChecked2 = true;
                                    clearImageView.setImageDrawable(getResources().getDrawable(R.mipmap.search));

                                }
                            }

                            @Override
                            public void callback(List objects) {
                                // The drawer closes before the result is checked. An empty or null
                                // list leaves the current goods list as it is.
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);//有选择默认关闭
                                drawerOpen = false;
                                if (objects != null && objects.size() > 0) {
                                    initSelectedTab();
                                    mBillingAdapter.notifyDataSetChanged(objects);
                                }
                            }

                            @Override
                            public void returnIsUnite(boolean result) {
                                //不做点击操作
                            }
                        });
                        break;
                    default:
                        break;
                }

                // drawerOpen is set alongside every open and close of the right drawer so the two
                // stay in step.
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                drawerOpen = true;
                break;

            case R.id.tv_yet_record:
                // records must be non-null here, since size() is called on it directly.
                if (records.size() > 0) {
                    switchToRecordTab();
                } else {
                    ToastUtils.showShort(R.string.toast_no_yet_record);
                }
                break;
            case R.id.txt_discount:
                // The discount keyboard opens only while cartNotEmpty is false.
                if (!cartNotEmpty) {
                    showDiscountKeyboard();
                }
                break;
            case R.id.layout_cart:
                if (billings.size() > 0) {
                    startCart(1);
                } else {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                }
                break;
            case R.id.tv_temporary:
                if (billings.size() == 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                } else {
                    temporaryOrder(true);
                }
                break;
            case R.id.tv_finish:
                if (billings.size() == 0) {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                    // Re-enables the finish button after the empty-cart rejection so the user can
                    // retry.
                    findViewById(R.id.tv_finish).setEnabled(true);
                } else {
                    // A temporary order that is being modified is routed through checkHandOver,
                    // but only while the network is up. Every other non-empty cart goes straight
                    // to validateBilling.
                    if (NetworkUtils.isAvailable(this) && order != null && BooleanUtils.isTrue(order.getIsTemporary()) && orderType == 2) {
                        checkHandOver();
                    } else {
                        validateBilling();
                    }
                }
                break;

            case R.id.txt_title_small:
            case R.id.txt_title:
                if (BooleanUtils.isFalse(canAppBillingChangeMold)) {
                    ToastUtils.showLong("后台权限不允许开单切换类型！");
                    break;
                }
                if (closedState == 1) {
                    ToastUtils.showLong("您今天已经交过账了，无法再继续开车销单。");
                    break;
                }

                // The checks run in this order: the back-end permission first, then the daily
                // settlement, then approve mode. Approve mode never toggles the sale type; it only
                // lets the user pick a return-goods warehouse. The request code 144 matches the
                // selector type.
                if (isApproveMode) {
                    Intent intent = new Intent(this, CommonSelectorActivity.class);
                    intent.putExtra("type", 144);
                    intent.putExtra("title", R.string.title_select_return_goods_warehouse);
                    intent.putExtra("name", currentWarehouse);
                    intent.putExtra("selector", selectorList);
                    startActivityForResult(intent, 144);
                    break;
                }
                // return here has the same effect as break, because nothing follows the switch.
                if (order != null && order.getType() != null && order.getType().equals(Order.Type.oweGoodsOrder)) {
                    ToastUtils.showLong("新增或修改欠货单时，不能切换发货仓库");
                    return;
                }
                // Blocks a type switch when billingMode is 2, unless billingSource is 1.
                if (billingSource != 1 && billingMode == 2) {
                    ToastUtils.showLong("修改订单时，不能切换单据类型");
                    return;
                }
                if (hasLastWarehouse()) {
                    if (orderType == 2) {

                        ToastUtils.showLong("修改订单时，不能切换单据类型");
                    } else {
                        if (CollectionUtils.isNotEmpty(billings)) {
                            DialogUtils.showDialog(this, R.string.tips, R.string.dialog_change_order_type_tips, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    billings.clear();
                                    calculateTotal();
                                    if (cartNotEmpty && shoppingCartAdapter != null) {
                                        shoppingCartAdapter.notifyDataSetChanged((List<Billing>) null);
                                    }

                                    hasAssignedWarehouse = false;
                                    isVisible = isTruckSale();
                                    if (isVisible) {
                                        isVisible = false;
                                    } else {
                                        isVisible = true;
                                    }

                                    order.setIsTruckSale(isVisible);
                                    if (isVisible) {
                                        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivity.this));
                                    } else {
                                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                    }

                                    setShowDeliveryWarehouse();
                                    showLoading();
                                    loadingData(0);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        } else {
                            hasAssignedWarehouse = false;
                            isVisible = isTruckSale();
                            if (isVisible) {
                                isVisible = false;
                            } else {
                                isVisible = true;
                            }

                            order.setIsTruckSale(isVisible);
                            if (isVisible) {
                                order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivity.this));
                            } else {
                                order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                            }

                            setShowDeliveryWarehouse();
                            showLoading();
                            loadingData(0);
                        }
                    }
                } else {

                    if (orderType == 2) {

                        ToastUtils.showLong("修改订单时，不能切换发货仓库");
                    } else {
                        // This toggle is only offered when a temporary warehouse exists and the
                        // order is not being modified.
                        if (StringUtils.isNotEmpty(temporaryWarehouse)) {
                            if (CollectionUtils.isNotEmpty(billings)) {
                                DialogUtils.showDialog(this, R.string.tips, R.string.dialog_use_temporary_delivery_warehouse_tips, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        billings.clear();
                                        calculateTotal();
                                        if (cartNotEmpty && shoppingCartAdapter != null) {
                                            shoppingCartAdapter.notifyDataSetChanged((List<Billing>) null);
                                        }
                                        // Each tap flips between the temporary warehouse (always
                                        // as a truck sale) and the saved deliveryWarehouse.
                                        // Nothing changes when temporaryWarehouse is empty.
                                        if (BooleanUtils.isFalse(hasAssignedWarehouse)) {
                                            hasAssignedWarehouse = true;
                                        } else {
                                            hasAssignedWarehouse = false;
                                        }
                                        if (BooleanUtils.isTrue(hasAssignedWarehouse)) {
                                            order.setDeliveryWarehouse(temporaryWarehouse);
                                            order.setIsTruckSale(true);
                                        } else {
                                            order.setIsTruckSale(hasLastWarehouse());
                                            order.setDeliveryWarehouse(deliveryWarehouse);
                                        }

                                        showLoading();
                                        loadingData(0);
                                        setShowDeliveryWarehouse();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                            } else {
                                if (BooleanUtils.isFalse(hasAssignedWarehouse)) {
                                    hasAssignedWarehouse = true;
                                } else {
                                    hasAssignedWarehouse = false;
                                }
                                if (BooleanUtils.isTrue(hasAssignedWarehouse)) {
                                    order.setDeliveryWarehouse(temporaryWarehouse);
                                    order.setIsTruckSale(true);
                                } else {
                                    order.setIsTruckSale(hasLastWarehouse());
                                    order.setDeliveryWarehouse(deliveryWarehouse);
                                }

                                showLoading();
                                loadingData(0);
                                setShowDeliveryWarehouse();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The fragment goes into the right-hand screen container and onto the back stack, so Back
     * removes it again.
     */
    private void addFragment(BaseFragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_right_screen_billing, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    private void switchFragment(BaseFragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction;

        // Both screen fragments must already be added under their tags: the other one is looked up
        // and hidden, and a missing tag would hand null to hide(). Any other tag does nothing.
        switch (tag) {
            case "NEW_SCREEN_FRAGMENT":
                Fragment fragment2 = fragmentManager.findFragmentByTag("NEW_SCREEN_FRAGMENT_COLON");
                transaction = fragmentManager.beginTransaction();
                transaction.hide(fragment2);
                // Putting the hide/show on the back stack lets Back undo the swap.
                transaction.addToBackStack("hide_new_screen_fragment");
                transaction.show(fragment);
                transaction.commit();
                break;
            case "NEW_SCREEN_FRAGMENT_COLON":
                Fragment fragment1 = fragmentManager.findFragmentByTag("NEW_SCREEN_FRAGMENT");
                transaction = fragmentManager.beginTransaction();
                transaction.hide(fragment1);
                transaction.addToBackStack("hide_new_screen_fragment");
                transaction.show(fragment);
                transaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * The icon reflects cartNotEmpty only; it does not count the lines in billings.
     */
    private void updateCartIcon() {
        if (cartNotEmpty) {
            cartImage.setImageResource(R.mipmap.icon_cart);
        } else {
            cartImage.setImageResource(R.mipmap.icon_cart_base);
        }
    }


}
