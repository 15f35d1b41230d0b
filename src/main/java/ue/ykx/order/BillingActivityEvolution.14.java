package ue.ykx.order;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;

/**
 * Billing screen with a goods-screening drawer and a shopping cart. It holds a single order or, in
 * mixed billing, a sale order (type 1) and a return order (type 41). The cart is kept in billings,
 * with sales ahead of returns.
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    public DrawerLayout mDrawerLayout;

    private NewScreenFragmentEdit screenFragmentEdit;

    private NewScreenFragmentColon screenFragmentColon;

    private boolean cartOpened = false;

    private List<Billing> billings;

    private List<Record> records;

    private List<String> goodsIds;

    private List<GoodsStockAvailablePeriod> goodsStockAvailablePeriods;

    private String selectedWarehouse;


    private ReturnReason returnReason;

    private boolean drawerOpen;

    private int orderType;

    private int billingType = 1;

    private boolean isMixBilling = false;

    private boolean editable;

    private boolean busy;

    private LoadErrorViewManager loadErrorViewManager;

    private PullToRefreshSwipeMenuListView listView;

    private ShoppingCartAdapter shoppingCartAdapter;

    public CommonAdapter<GoodsVo> mBillingAdapter;

    private TextView countView;

    private ImageView cartIcon;

    private ImageView searchIcon;

    protected boolean checkedFlag = false;

    private boolean inStockOnly = false;

    private String deliveryWarehouse;

    private String goodsCategoryLevels;

    private String transferWarehouse;

    private boolean allowNegativeInventory;

    private boolean allowOverSaleQty;

    private boolean firstShowGoodsCode;

    private int goodsPriceType = 0;

    private boolean allowNegativeStock = true;

    private boolean useDiscountRate;

    private BigDecimal defaultDiscountRate = new BigDecimal(100);

    private boolean availablePeriodMode = false;

    private OrderVo addOrder;

    private OrderVo returnOrder;

    private OrderVo order;

    private Customer customer;

    private boolean isMixUpdate = false;

    private boolean deliveryWarehouseFixed = false;

    private List<GoodsVo> promotionGoods;

    private List<String> packagePromotionGoodsIds;

    private OrderUtils.OrderGoodsQty[] goodsQtys;

    private boolean isCartShown = false;

    private boolean manualApproveUnnormalPrice = false;

    private String approveUnnormalPriceControl;

    private boolean priceControl = true;

    private NumberKeyboardManager numberKeyboardManager;

    private GoodsSelectType goodsSelectType = GoodsSelectType.all;

    /**
     * Goods are sorted by code, then by creation date. beginToScreen sets this again for the "0"
     * layout.
     */
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);

    /**
     * Marker passed as fromWhere; loadGoods compares it with equals to take the screening path.
     */
    private String fromScreeningSource = "from_screening";


    /**
     * Message 101 opens the cart once a screening load has refreshed the billing list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) { // 标识
                case 101:
                    startCart(orderType);
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private boolean canOrderAllStock = false;


    private void beginToScreen() {
        refreshListView();

        OrderVo analysisOrder = null;
        OrderVo returnAnalysisOrder = null;
        if (isMixBilling) {
            if (this.addOrder == null) {
                this.addOrder = createOrder(1);
            }
            if (this.returnOrder == null) {
                this.returnOrder = createOrder(41);
            }

            // Identity check: when the current order is not addOrder it is treated as the return
            // side, and addOrder is used for the sales analysis.
            if (this.order == addOrder) {
                analysisOrder = this.order;
                returnAnalysisOrder = returnOrder;
            } else {
                analysisOrder = addOrder;
                returnAnalysisOrder = this.order;
            }

        } else {
            analysisOrder = order;
        }

        //根据设置的商品分类显示级数来判定显示哪个商品列表界面
        switch (goodsCategoryLevels) {
            // goodsCategoryLevels must not be null, since a String switch on null throws
            // NullPointerException. A value other than "0" or "1" prepares neither fragment, but
            // the drawer below is still opened.
            case "0":
                switchFragment(screenFragmentEdit, "NEW_SCREEN_FRAGMENT");
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                List<String> list = new ArrayList<String>();
                for (Billing bl : billings) {
                    // Billings with an empty goods id are left out here, unlike collectGoodsIds,
                    // which keeps every id.
                    if (StringUtils.isNotEmpty(bl.getGoodsId())) {
                        list.add(bl.getGoodsId());
                    }
                }

                //查询所有仓库商品时，order对象的仓库置空
                if (canOrderAllStock && (!isTruckSale())) {
                    order.setDeliveryWarehouse(null);
                }

                // Must come after the warehouse is cleared above, because the fragment takes the
                // value of order.getDeliveryWarehouse() passed here.
                screenFragmentEdit.setParameters(customer.getId(), order.getDeliveryWarehouse(), sortOrders,
                        analysisOrder, returnAnalysisOrder, goodsQtys, list, billings, records,
                        isTruckSale(), 153, orderType, customer,
                        allowNegativeInventory, allowOverSaleQty, defaultDiscountRate,
                        orderType == 2, availablePeriodMode, isMixBilling ? "isMixBilling" : "isSingleBilling", allowNegativeStock, isCartShown, manualApproveUnnormalPrice, approveUnnormalPriceControl, priceControl, returnReason);
                screenFragmentEdit.execute();
                screenFragmentEdit.setCallback(new NewScreenFragmentEdit.ScreenCallback() {
                    @Override
                    public void returnBackClick() {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        drawerOpen = false;
                    }

                    @Override
                    public void returnSpecialList(List specialBillings, List goodsIds) {
                        billings.clear();  //清除购物车中的订单对象数据
                        // A null or empty result still clears the cart and recalculates the total;
                        // startCart runs only when something was returned. Sales are re-added
                        // before returns (commonType 41).
                        if (specialBillings != null && specialBillings.size() > 0) {
                            List<Billing> saleBillings = new ArrayList<>();
                            List<Billing> returnBillings = new ArrayList<>();
                            for (Billing bil : (List<Billing>) specialBillings) {
                                if (bil.getCommonType() == 41) {
                                    returnBillings.add(bil);
                                } else {
                                    saleBillings.add(bil);
                                }
                            }
                            billings.addAll(saleBillings);
                            billings.addAll(returnBillings);
                            startCart(orderType);
                        }

                        calculateTotal();
                        mBillingAdapter.notifyDataSetChanged();
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        drawerOpen = false;
                    }

                    @Override
                    public void returnScreenResult(List billings) {
                    }

                    @Override
                    public void returnIsClick(boolean isClick) {
                        checkedFlag = isClick;
                        // This state sets inStockOnly, which later goods loads pass to
                        // LoadGoodsListAsyncTask.
                        if (BooleanUtils.isFalse(checkedFlag)) {
                            inStockOnly = false;
                            searchIcon.setImageDrawable(getResources().getDrawable(
                                    R.mipmap.icon_menu_search));
                            checkedFlag = false;
                        } else {
                            inStockOnly = true;
                            checkedFlag = true;
                            searchIcon.setImageDrawable(getResources().getDrawable(
                                    R.mipmap.search));
                        }
                    }

                    @Override
                    public void returnIsUnite(boolean isUnite) {
                        isMixUpdate = isUnite;
                        // Only ever switches orderType to 2. A false value leaves the previous
                        // orderType in place.
                        if (BooleanUtils.isTrue(isMixUpdate)) {
                            orderType = 2;
                        }
                        updateButtonVisibility();
                    }
                });
                break;

            case "1":
                switchFragment(screenFragmentColon, "NEW_SCREEN_FRAGMENT_COLON");
                if (canOrderAllStock && (!isTruckSale())) {
                    order.setDeliveryWarehouse(null);
                }
                screenFragmentColon.initParameter(orderType, analysisOrder, returnAnalysisOrder, goodsQtys,
                        153, isTruckSale(), editable, firstShowGoodsCode, orderType == 2,
                        allowOverSaleQty, allowNegativeInventory, availablePeriodMode, deliveryWarehouseFixed, order.getDeliveryWarehouse(),
                        goodsStockAvailablePeriods, records, goodsPriceType, billings, numberKeyboardManager, customer, defaultDiscountRate,
                        isMixBilling ? "isMixBilling" : "isSingleBilling", allowNegativeStock, isCartShown, manualApproveUnnormalPrice, approveUnnormalPriceControl, returnReason);
                screenFragmentColon.execute();
                screenFragmentColon.setCallback(new NewScreenFragmentColon.Callback() {
                    @Override
                    public void returnBackClick() {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        drawerOpen = false;
                    }

                    @Override
                    public void returnIsClick(boolean isClick) {
                        checkedFlag = isClick;
                        // Same in-stock toggle as the edit fragment: it sets inStockOnly for later
                        // goods loads.
                        if (BooleanUtils.isFalse(checkedFlag)) {
                            inStockOnly = false;
                            searchIcon.setImageDrawable(getResources().getDrawable(
                                    R.mipmap.icon_menu_search));
                            checkedFlag = false;
                        } else {
                            inStockOnly = true;
                            checkedFlag = true;
                            searchIcon.setImageDrawable(getResources().getDrawable(
                                    R.mipmap.search));
                        }
                    }

                    @Override
                    public void returnIsUnite(boolean isUnite) {
                        isMixUpdate = isUnite;
                        if (BooleanUtils.isTrue(isMixUpdate)) {
                            orderType = 2;
                        }
                        updateButtonVisibility();
                    }

                    @Override
                    public void callback(List goodsList) {
                    }

                    @Override
                    public void returnSpecialList(List billings, List goodsIds) {

                        // Qualified with the class because the parameter named billings hides the
                        // field.
                        BillingActivityEvolution.this.billings.clear();  //清除购物车中的订单对象数据
                        if (billings != null && billings.size() > 0) {

                            List<Billing> saleBillings = new ArrayList<>();
                            List<Billing> returnBillings = new ArrayList<>();
                            for (Billing bil : (List<Billing>) billings) {
                                if (bil.getCommonType() == 41) {
                                    returnBillings.add(bil);
                                } else {
                                    saleBillings.add(bil);
                                }
                            }
                            BillingActivityEvolution.this.billings.addAll(saleBillings);
                            BillingActivityEvolution.this.billings.addAll(returnBillings);
                            startCart(orderType);
                        }

                        calculateTotal();
                        mBillingAdapter.notifyDataSetChanged();
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        drawerOpen = false;
                    }
                });
                break;
        }

        // The drawer is opened for every value of goodsCategoryLevels, after the chosen fragment
        // has been started.
        mDrawerLayout.openDrawer(Gravity.RIGHT);
        drawerOpen = true;
    }


    private void applyDeliveryWarehouse() {
        if (isMixBilling) {
            if (addOrder == null) {
                addOrder = createOrder(1);
            }
            if (returnOrder == null) {
                returnOrder = createOrder(41);
            }

            // A fixed warehouse marks both orders as truck sales on selectedWarehouse. Otherwise
            // the warehouses come from the customer, and nothing changes when customer is null.
            if (BooleanUtils.isTrue(deliveryWarehouseFixed)) {
                addOrder.setDeliveryWarehouse(selectedWarehouse);
                addOrder.setIsTruckSale(true);

                returnOrder.setDeliveryWarehouse(selectedWarehouse);
                returnOrder.setIsTruckSale(true);
            } else if (customer != null) {
                addOrder.setIsTruckSale(hasLastWarehouse());
                addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                returnOrder.setIsTruckSale(hasLastWarehouse());
                // For a return order type with a transfer warehouse set, returns go to that
                // warehouse while sales keep the customer's.
                if ((orderType == 41) && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
                    returnOrder.setDeliveryWarehouse(transferWarehouse);
                } else {
                    returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
        } else {
            if (BooleanUtils.isTrue(deliveryWarehouseFixed)) {
                order.setDeliveryWarehouse(selectedWarehouse);
                order.setIsTruckSale(true);
            } else {
                // Unlike the mixed branch, the single order takes the deliveryWarehouse field
                // rather than the customer's warehouse.
                order.setIsTruckSale(hasLastWarehouse());
                order.setDeliveryWarehouse(deliveryWarehouse);
            }
        }
    }

    /**
     * Creates any missing order so all three exist, with billingType choosing 41 or 1 for order,
     * then gives all three the same truck-sale flag. A truck sale uses the last warehouse from
     * PrincipalUtils. Otherwise the customer's warehouse is used, and with no customer the
     * warehouses stay unchanged.
     */
    private void applyTruckSale(boolean isTruckSale) {
        if (addOrder == null) {
            addOrder = createOrder(1);
        }
        if (returnOrder == null) {
            returnOrder = createOrder(41);
        }
        if (order == null) {
            if (billingType == 41) {
                order = createOrder(41);
            } else {
                order = createOrder(1);
            }
        }
        addOrder.setIsTruckSale(BooleanUtils.isTrue(isTruckSale));
        returnOrder.setIsTruckSale(BooleanUtils.isTrue(isTruckSale));
        order.setIsTruckSale(BooleanUtils.isTrue(isTruckSale));
        if (BooleanUtils.isTrue(isTruckSale)) {
            addOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
            returnOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
        } else {
            if (customer != null) {
                addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                if ((orderType == 41) && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
                    returnOrder.setDeliveryWarehouse(transferWarehouse);
                } else {
                    returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
                order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
            }
        }
    }

    /**
     * Added to the back stack under its own tag so Back removes it again.
     */
    private void addFragment(BaseFragment f, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fl_right_screen_billing, f, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Expects both screen fragments to be added under these two tags. Hides the other one, shows f
     * and records the change on the back stack so Back reverses it. Any other tag does nothing.
     */
    private void switchFragment(BaseFragment f, String tag) {
        FragmentManager fm = getFragmentManager();
        switch (tag) {
            case "NEW_SCREEN_FRAGMENT":
                Fragment scf = fm.findFragmentByTag("NEW_SCREEN_FRAGMENT_COLON");
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(scf);
                ft.addToBackStack("hide_new_screen_fragment");
                ft.show(f);
                ft.commit();
                break;

            case "NEW_SCREEN_FRAGMENT_COLON":
                Fragment scft = fm.findFragmentByTag("NEW_SCREEN_FRAGMENT");
                FragmentTransaction ftt = fm.beginTransaction();
                ftt.hide(scft);
                ftt.addToBackStack("hide_new_screen_fragment");
                ftt.show(f);
                ftt.commit();
                break;

        }
    }

    private void updateCartIcon() {
        if (cartOpened) {
            cartIcon.setImageResource(R.mipmap.icon_cart);
        } else {
            cartIcon.setImageResource(R.mipmap.icon_cart_base);
        }
    }

    /**
     * Goods are loaded only while the cart is not yet open, so repeated calls start no second
     * load. The row visibility below is refreshed on every call.
     */
    private void startCart(int type) {
        if (!cartOpened) {
            showCancelableLoading(R.string.common_loading);

            goodsIds = new ArrayList<>();
            // Reset here because collectPackageGoodsIds adds into this field rather than building
            // its own list.
            packagePromotionGoodsIds = new ArrayList<>();
            busy = false;
            goodsIds = collectGoodsIds(billings);
            packagePromotionGoodsIds = collectPackageGoodsIds(billings);
            // Promotion goods are loaded first when any billing has a package promotion. That load
            // then chains to loadGoods.
            if (packagePromotionGoodsIds != null && packagePromotionGoodsIds.size() > 0) {
                loadPromotionGoods(packagePromotionGoodsIds, null);
            } else {
                loadGoods(goodsIds, null);
            }
            cartOpened = true;
            unhighlightTab(countView);
            updateCartIcon();
        }

        // With a discount rate in use, the rate row is hidden while the cart is open. The total
        // row is shown only while the cart is open.
        if (BooleanUtils.isTrue(useDiscountRate)) {
            if (cartOpened) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
        if (cartOpened) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }

    }

    /**
     * One entry per billing, in cart order; duplicates and empty ids are kept.
     */
    private List<String> collectGoodsIds(List<Billing> billings) {
        List<String> goodsIds = new ArrayList<>();
        for (Billing billing : billings) {
            goodsIds.add(billing.getGoodsId());
        }
        return goodsIds;
    }

    /**
     * Appends to the packagePromotionGoodsIds field instead of a new list and returns that same
     * list, so the caller has to reset the field first or ids from an earlier call stay in it.
     * Billings without a package promotion id are skipped.
     */
    private List<String> collectPackageGoodsIds(List<Billing> billings) {
        for (Billing billing : billings) {
            if (StringUtils.isNotEmpty(billing.getPackagePromotionId())) {
                packagePromotionGoodsIds.add(billing.getGoodsId());
            }
        }
        return packagePromotionGoodsIds;
    }

    /**
     * Loads promotion goods first and only then the regular goods. The chained loadGoods uses the
     * goodsIds field, not the ids passed here. An empty promotion result does not start loadGoods
     * from here.
     */
    private void loadPromotionGoods(List<String> goodsIds, String fromWhere) {
        // 构造数据加载线程
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99, order.getCustomer(), goodsIds, order.getDeliveryWarehouse(),
                GoodsSelectType.promotion, null, inStockOnly, null, sortOrders);
        // 设置数据加载完成后的回调接口
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> goodsVos, int totalPageCount) {
                if (CollectionUtils.isNotEmpty(goodsVos)) {
                    promotionGoods = goodsVos;
                    loadGoods(BillingActivityEvolution.this.goodsIds, fromWhere);
                }
            }
        });
        // 加载数据
        task.execute();
    }

    /**
     * 加载商品
     *
     * @param goodsIds 商品ＩＤ
     */
    private void loadGoods(List<String> goodsIds, String fromWhere) {
        // 构造数据加载线程
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99, order.getCustomer(), goodsIds, order.getDeliveryWarehouse(),
                GoodsSelectType.all, null, inStockOnly, null, sortOrders);
        // 设置数据加载完成后的回调接口
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> goodsVos, int totalPageCount) {
                if (goodsVos != null) {
                    // The screening source refreshes the billing list and then posts message 101,
                    // so the cart is opened from the handler after this callback returns rather
                    // than inside it.
                    if (fromWhere != null && fromWhere.equals(fromScreeningSource)) {

                        mBillingAdapter.notifyDataSetChanged(goodsVos);

                        mHandler.sendEmptyMessage(101);
                    } else {

                        //将list赋值给购物车adapter，为购物车设置数据
                        listView.setAdapter(shoppingCartAdapter);
                        listView.setMenuCreator(returnSwipeMenuCreator);

                        shoppingCartAdapter.initGoods(goodsVos);

                        shoppingCartAdapter.initParameter(editable);
                        //销售商品排在前，其余排在后
                        List<Billing> saleBillings = new ArrayList<>();
                        List<Billing> returnBillings = new ArrayList<>();
                        // Only commonType 1 counts as a sale here, while the screening callbacks
                        // split on commonType 41, so a billing of any other type goes first there
                        // and last here.
                        for (Billing bil : billings) {
                            if (bil.getCommonType() == 1) {
                                saleBillings.add(bil);
                            } else {
                                returnBillings.add(bil);
                            }
                        }
                        billings.clear();
                        billings.addAll(saleBillings);
                        billings.addAll(returnBillings);
                        shoppingCartAdapter.notifyDataSetChanged(billings);
                    }

                }

                // Runs whether or not goodsVos is null, closing the loading shown by startCart or
                // by the retry.
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        // The retry passes a null source, so it always rebuilds the cart view
                        // instead of taking the screening path.
                        loadGoods(BillingActivityEvolution.this.goodsIds, null);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        // 加载数据
        task.execute();
    }



}
