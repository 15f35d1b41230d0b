/*
 * Runs the screen where a user builds or edits an allowance (gift) order for one customer,
 * entering quantities per goods into Billing rows and saving the result. onCreate fills the order
 * and the billings list from the intent, with rows of an edited order handed over through the
 * application object. It then wires adapters and listeners, and loads the customer and, for truck
 * sales, the warehouse before the first goods page. The billings list is shared state: any
 * callback that replaces it pushes the new reference into both adapters and both click listeners,
 * and the list view switches between goods mode and cart mode by swapping adapter, listener and
 * swipe creator. Saving goes through FinishActivity, an optional signature, a save or update task,
 * and an optional print-mode choice, then broadcasts the order and finishes with RESULT_OK. A
 * settings load runs alongside the goods load and decides whether location is started and how
 * missing location permission is handled.
 */
package ue.ykx.order;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.adapter.AllowanceActivityListAdapter;
import ue.ykx.order.adapter.ShoppingCarFragmentForOldListAdapter;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.listener.AllowanceActivityListItemClickListener;
import ue.ykx.order.listener.ShoppingCartListOnItemClickListenerForAllowance;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.PrintManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ShoppingCartManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * Description：赠品页面
 */
@NBSInstrumented
public class AllowanceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trace unit for the performance-monitoring instrumentation; nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    /*赠品页面列表*/
    private PullToRefreshSwipeMenuListView listView;
    /**
     * Click listener for rows while the cart is shown; its billings and goods references are reset
     * every time the shared list is replaced.
     */
    private ShoppingCartListOnItemClickListenerForAllowance cartItemClickListener;
    /**
     * Adapter that is put on listView in place of listAdapter when the cart opens; loadCartGoods
     * does the swap and refreshAfterTabSwitch swaps back.
     */
    private ShoppingCarFragmentForOldListAdapter cartAdapter;

    //客户
    private Customer customer;

    //订单信息
    private OrderVo order;
    /**
     * Read once in onCreate from the "user" preferences and handed to the cart adapter through
     * setParameter.
     */
    private boolean showGoodsFormat;
    /**
     * Goods-list row listener; it holds its own reference to billings, so setList must follow
     * every replacement of that list.
     */
    private AllowanceActivityListItemClickListener itemClickListener;
    /**
     * One numeric keyboard shared by the goods-list listener and the cart listener.
     */
    private NumberKeyboardManager keyboardManager;
    /**
     * Start value for the next page load: set to 1 after a page 0 or -1 load and then advanced by
     * each appended page's rowCount.
     */
    private int pageIndex;
    /**
     * Shows load errors over listView with a retry click; hidden again once a goods page arrives
     * non-null.
     */
    private LoadErrorViewManager loadErrorManager;
    /**
     * Cart badge showing how many billings exist; refreshStatusBar hides it when there are none.
     */
    private TextView cartCountText;
    /*列表项目数、总数量*/
    private TextView entryNumText;
    /**
     * Shows order.getTotalMoney(), which calculateTotal keeps up to date.
     */
    private TextView amountText;
    /*页面带过来的表体对象*/
    private List<Billing> billings;

    /**
     * Print modes returned by getPrintModeVlaue; the value of the chosen id is parsed as JSON into
     * printParams.
     */
    private Map<String, Object> printModes;
    /**
     * Goods ids of the current billings sent to the cart query; kept so the retry button can send
     * the same ids again.
     */
    private List<String> cartGoodsIds;
    /**
     * Opens the filter fragment and compares a new filter result with mParams.
     */
    private ScreenManager screenManager;


    /**
     * Static, so it outlives this activity instance; holds the operator's user detail, whose
     * mobile number is copied into the order before printing.
     */
    private static EnterpriseUserVo salesman;

    /**
     * Id returned from the print-mode selector; "1" means printing with no parameters.
     */
    private String printModeId;
    /**
     * Print parameters passed to PrintManager.printOrder; null whenever no print mode applies.
     */
    private Map<String, Object> printParams;
    /**
     * True until the first goods page arrives; for edit orders (type 2) that first arrival also
     * opens the cart once.
     */
    private boolean isFirst = true;
    /**
     * Which goods set the list query asks for; always set together with sortOrders by
     * initOrderButton and onTabChanged.
     */
    private GoodsSelectType goodsSelectType;
    /**
     * Cart icon, switched to the filled image while the cart is shown and back to the base image
     * afterwards.
     */
    private ImageView cartImage;
    /**
     * Tab currently highlighted; resetTab greys it when another tab is selected or the cart opens.
     */
    private TextView selectedTab;
    /**
     * Created lazily on the first showCart and reused afterwards.
     */
    private ShoppingCartManager shoppingCartManager;
    /**
     * Created in initEditText; onClick and the delete buttons call cancelEdit first so an open
     * edit closes before the list changes.
     */
    private EditStatusManager editStatusManager;

    /**
     * Starts as the creation-date-descending order of the "all" tab; null for the other tabs.
     */
    private FieldOrder[] sortOrders = LoadGoodsListAsyncTask.createDateDescOrders;
    /**
     * Filter parameters from the screen fragment; null means no filter was chosen.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Latest text from the search box, sent with every goods query.
     */
    private String mKeyword;

    /**
     * Detail rows taken from billings right before the operator is loaded, so printing uses the
     * rows that were saved.
     */
    private List<OrderDtlVo> printOrderDtls;

    /**
     * "type" extra, defaulting to -1; 2 means an existing order is being edited, which turns
     * saving into an update and skips location checks.
     */
    private int orderType;
    /**
     * Settings map from loadSettings, applied by applySettings.
     */
    private Map<Setting.Code, Setting> settings;
    /**
     * Location helper built in initEvent; started only when the canAppLocation setting is true,
     * and stopped after the first result and in onDestroy.
     */
    private NewLocationUtils locationUtils;
    /**
     * Last location fix reported by locationUtils.
     */
    private MapLocation mapLocation;

    /**
     * Goods reported by the goods-list listener through returnGoodsVo, at most one entry per goods
     * name once replaced.
     */
    List<GoodsVo> selectedGoods = new ArrayList<>();

    // 0为普通。1为拓单跳转过来
    private int sourceTag = 0;
    /**
     * Goods list adapter; it receives the same billings reference as the listeners.
     */
    private AllowanceActivityListAdapter listAdapter;
    /**
     * Starts true; checkLocationPermission sets it false only under control code "2" with
     * permissions granted and device location on, and then a failed fix closes the screen.
     */
    private boolean locationAllowed = true;

    /**
     * Control code for a salesman who cannot be located ("0", "1" or "2"); stays null until that
     * setting arrives.
     */
    private String locationControl = null;
    /**
     * Parsed from the canAppLocation setting; false until settings load.
     */
    private boolean appLocationEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_allowance);
        sourceTag = getIntent().getIntExtra("tag", 0);

        showGoodsFormat = SharedPreferencesUtils.getBoolean(AllowanceActivity.this, "user", "is_show_the_goods_format", false);

        // initData must run first because initView reads order.getCustomerName() and initAdapters
        // reads billings. initEvent must create locationUtils before settings arrive and may start
        // it.
        initData();
        initEvent();
        initView();

        // customer is only set by the new-order branch of initData, so edit orders and tag 1
        // orders always load it here, using the customer id stored in the order.
        if (customer == null) {
            loadCustomer();
        } else {
            //如果是直送，加载哪个仓库是配送仓库
            if (BooleanUtils.isTrue(order.getIsTruckSale())) {
                // A truck sale needs its warehouse setting before goods can be queried, so the
                // goods load is started from that callback.
                loadTruckSaleSettings();
            } else {
                loadingData(0);
            }
        }

        // Runs alongside the customer and goods loads; its callback dismisses the loading view
        // whether it succeeds or fails.
        loadSettings();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        // Billing rows for the screen start empty; only the edit and tag 1 branches fill them from
        // handed-over detail rows.
        selectedGoods = new ArrayList<GoodsVo>();
        //获取相关数据
        Intent intent = getIntent();

        billings = new ArrayList<Billing>();
        // Missing "type" gives -1, which follows the new-order path unless tag is 1.
        orderType = intent.getIntExtra("type", -1);
        if (orderType == 2) {
            // Edit branch: the existing order comes from the intent and its detail rows come from
            // the application object.
            order = (OrderVo) intent.getSerializableExtra("order");
            YkxApplication application = (YkxApplication) this.getApplication();
            // The detail list is cleared from the application right after reading, so the handover
            // is read once.
            List<OrderDtlVo> list = application.getOrderDetailsList();
            application.setOrderDetailsList(null);
            // Edit orders always open on the usually-ordered tab; setContentView has already run,
            // so the tab view can be found.
            initOrderButton(true);
            if (list != null) {
                Billing billing;
                for (OrderDtlVo orderDtlVo : list) {
                    // getBilling returns the Billing already in the list for this goods or a new
                    // one, so several rows for the same goods merge into one Billing.
                    billing = getBilling(orderDtlVo.getGoods());
                    // Each row fills one of six slots, chosen by gift flag and unit: the big slot
                    // when saleUnit equals luUnit, centre when it equals midUnit, otherwise small.
                    // For example, a gift row whose saleUnit equals midUnit goes to setGiftCenter.
                    if (BooleanUtils.isTrue(orderDtlVo.getIsGift())) {
                        if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit())) {
                            billing.setGiftBig(orderDtlVo);
                        } else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit())) {
                            billing.setGiftCenter(orderDtlVo);
                        } else {
                            billing.setGiftSmall(orderDtlVo);
                        }
                    } else {
                        if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit())) {
                            billing.setOrderDtlBig(orderDtlVo);
                        } else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit())) {
                            billing.setOrderDtlCenter(orderDtlVo);
                        } else {
                            billing.setOrderDtlSmall(orderDtlVo);
                        }
                    }
                    // A Billing reused for a later row of the same goods is already in the list,
                    // so the check keeps one entry per Billing.
                    if (!billings.contains(billing)) {
                        billings.add(billing);
                    }
                }
            }

        } else if (sourceTag == 1) {
            // Tag 1 branch: same handover as editing, but later saving still creates a new order
            // because orderType is not 2.
            order = (OrderVo) intent.getSerializableExtra("order");
            if (order != null) {
                //设置客户
                order.setCustomer(order.getCustomer());
                order.setCustomerName(order.getCustomerName());
                // isTrue turns a null truck-sale flag into false before the direct-sale test
                // below.
                order.setIsTruckSale(BooleanUtils.isTrue(order.getIsTruckSale()));
                //判断是否为直销
                if (BooleanUtils.isFalse(order.getIsTruckSale())) {
                    order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                }
            }
            //设置订单总金额
            order.setTotalMoney(order.getTotalMoney());

            YkxApplication application = (YkxApplication) this.getApplication();
            List<OrderDtlVo> list = application.getOrderDetailsList();
            application.setOrderDetailsList(null);

            // These orders open on the usually-ordered tab.
            initOrderButton(true);

            if (list != null) {
                Billing billing;
                for (OrderDtlVo orderDtlVo : list) {
                    billing = getBilling(orderDtlVo.getGoods());

                    if (BooleanUtils.isTrue(orderDtlVo.getIsGift())) {
                        if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit())) {
                            billing.setGiftBig(orderDtlVo);
                        } else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit())) {
                            billing.setGiftCenter(orderDtlVo);
                        } else {
                            billing.setGiftSmall(orderDtlVo);
                        }
                    } else {
                        if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getLuUnit())) {
                            billing.setOrderDtlBig(orderDtlVo);
                        } else if (StringUtils.equals(orderDtlVo.getSaleUnit(), orderDtlVo.getMidUnit())) {
                            billing.setOrderDtlCenter(orderDtlVo);
                        } else {
                            billing.setOrderDtlSmall(orderDtlVo);
                        }
                    }
                    if (!billings.contains(billing)) {
                        billings.add(billing);
                    }
                }
            }
        } else {
            // New-order branch: builds a fresh allowance order for the customer passed in the
            // intent.
            customer = (Customer) intent.getSerializableExtra("customer");
            order = new OrderVo();
            // Marks the new order both by type and by the allowances flag.
            order.setType(Order.Type.allowancesOrder);
            order.setIsAllowances(true);
            if (customer != null) {
                //设置客户
                order.setCustomer(customer.getId());
                order.setCustomerName(customer.getName());
                //设置是否值销
                order.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));
                // A customer who has traded before starts on the usually-ordered (history) tab; a
                // new customer starts on the all-goods tab.
                if (customer.getLastTradeDate() != null) {
                    initOrderButton(true);
                } else {
                    initOrderButton(false);
                }
                //判断是否为直销
                if (BooleanUtils.isFalse(order.getIsTruckSale())) {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
            //设置订单总金额
            order.setTotalMoney(BigDecimal.ZERO);
        }
    }

    /**
     * 设置百度地图
     */
    private void initEvent() {
        // The callback is set before settings arrive, because applySettings may start location as
        // soon as they do.
        locationUtils = new NewLocationUtils(this);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {

            @Override
            public void succeed(BDLocation location, MapLocation mapLocation) {
                //设置经纬度
                AllowanceActivity.this.mapLocation = mapLocation;
                //停止服务
                locationUtils.stop();
            }

            @Override
            public void failed(String errMsg) {
                // On failure the service is stopped; the screen closes only when locationAllowed
                // was set false, and closing happens when the dialog button is pressed.
                locationUtils.stop();
                if (BooleanUtils.isFalse(locationAllowed)) {
                    DialogUtils.showDialog_l(AllowanceActivity.this, R.string.location, AllowanceActivity.this.getString(R.string.locate_failure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        // Order inside initView matters: adapters before callbacks (the listener takes
        // listAdapter), callbacks before the list view (it attaches itemClickListener), and the
        // list view before the search box and error manager, which both take listView.
        screenManager = new ScreenManager(this);

        //初始化数字键盘
        keyboardManager = new NumberKeyboardManager(this);

        //设置页面标题
        setTitle(R.string.allowance, order.getCustomerName());
        showBackKey();
        goneOrder();
        //初始化统计栏
        initCountViews();
        //初始化购物车图标
        initCartIcon();
        initAdapters();
        initCallbacks();
        initListView();
        //初始化查询EditText
        initEditText();
        //初始化监听事件
        initClick();

        // Shows the count and total of any handed-over billings right away.
        refreshStatusBar();

        loadErrorManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * isUsually selects the history tab with no sort order; otherwise the all tab sorted by
     * createDateDescOrders, matching the pairs in onTabChanged.
     */
    private void initOrderButton(boolean isUsually) {
        TextView textView;
        if (isUsually) {
            textView = (TextView) findViewById(R.id.tv_usually_orders);
            sortOrders = null;
            goodsSelectType = GoodsSelectType.history;
        } else {
            textView = (TextView) findViewById(R.id.tv_all);
            sortOrders = LoadGoodsListAsyncTask.createDateDescOrders;
            goodsSelectType = GoodsSelectType.all;
        }
        // Highlights the chosen tab; selectTab also greys any tab highlighted before.
        selectTab(textView);
    }

    //初始化统计栏（第一排：已录入条目数量，金额；第二排：显示商品种类）
    private void initCountViews() {
        cartCountText = (TextView) findViewById(R.id.txt_set_entry_num0);
        entryNumText = (TextView) findViewById(R.id.txt_set_entry_num);
        amountText = (TextView) findViewById(R.id.txt_amount);
    }

    private void initCartIcon() {
        cartImage = (ImageView) findViewById(R.id.iv_cart);
    }

    private void initAdapters() {
        listAdapter = new AllowanceActivityListAdapter(this, R.layout.item_allowance);
        // Only a non-empty list is handed over here; calculateTotal and the callbacks pass the
        // list on later.
        if (billings != null && billings.size() > 0) {
            listAdapter.setBillings(billings);
        }
        listAdapter.setRootActivity(this);
        cartAdapter = new ShoppingCarFragmentForOldListAdapter(this, R.layout.item_cart);
        // The cart adapter also gets orderType, so it knows whether an order is being edited.
        cartAdapter.setParameter(showGoodsFormat, this, orderType);
    }

    private void initCallbacks() {

        // The callbacks read cartItemClickListener when they run, not when they are created, so
        // they see the listener assigned further down as long as they run after initCallbacks
        // returns.
        itemClickListener = new AllowanceActivityListItemClickListener(this, listAdapter, keyboardManager, new AllowanceActivityListItemClickListener.Callback() {
            @Override
            public void cancalEdit(boolean isEdit) {
                // Only an edit that is still open is closed.
                if (isEdit) {
                    editStatusManager.cancelEdit();
                }
            }

            @Override
            public void mCalculateTotal() {
                calculateTotal();
            }

            @Override
            public void mRemoveBilling(String goodsVoId) {
                removeBilling(goodsVoId);
            }

            @Override
            public void refreshBillings(List<Billing> billings) {
                // A null list is ignored; otherwise the new list becomes shared by both listeners
                // and both adapters, and the cart adapter redraws.
                if (billings != null) {
                    AllowanceActivity.this.billings = billings;
                    listAdapter.setBillings(AllowanceActivity.this.billings);
                    cartItemClickListener.setBillings(AllowanceActivity.this.billings);
                    itemClickListener.setList(AllowanceActivity.this.billings);
                    cartAdapter.notifyDataSetChanged(AllowanceActivity.this.billings);
                }
            }

            @Override
            public void listAdapteNnotifyDataSetChanged(List<Billing> billings) {
                // Same sharing as refreshBillings, but it redraws the goods list adapter instead
                // of the cart.
                AllowanceActivity.this.billings = billings;
                listAdapter.setBillings(AllowanceActivity.this.billings);
                cartItemClickListener.setBillings(AllowanceActivity.this.billings);
                itemClickListener.setList(AllowanceActivity.this.billings);
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void returnGoodsVo(GoodsVo goodsVo) {
                //adapter点击当前那条
                if (selectedGoods != null && selectedGoods.size() > 0) {
                    //如果包含当前这条，就清除掉当前这一条
                    for (Iterator<GoodsVo> iterator = selectedGoods.iterator();
                         iterator.hasNext(); ) {
                        GoodsVo i = iterator.next();
                        if (StringUtils.equals(goodsVo.getName(), i.getName())) {
                            iterator.remove();
                        }
                    }
                    //再添加
                    selectedGoods.add(goodsVo);
                } else if (selectedGoods != null) {
                    selectedGoods.add(goodsVo);
                }
            }
        });
        // Gives the listener the list from initData, which may already hold handed-over rows.
        itemClickListener.setList(billings);

        // Cart-side callbacks; unlike the goods-list ones, refreshBillings here only replaces the
        // field and leaves adapters and listeners unchanged.
        cartItemClickListener = new ShoppingCartListOnItemClickListenerForAllowance(this, keyboardManager, orderType, new ShoppingCartListOnItemClickListenerForAllowance.Callback() {
            @Override
            public void listAdapteNnotifyDataSetChanged(List<Billing> billings) {
                AllowanceActivity.this.billings = billings;
                listAdapter.setBillings(AllowanceActivity.this.billings);
                cartItemClickListener.setBillings(AllowanceActivity.this.billings);
                itemClickListener.setList(AllowanceActivity.this.billings);
                cartAdapter.notifyDataSetChanged(AllowanceActivity.this.billings);
            }

            @Override
            public void mCalculateTotal() {
                calculateTotal();
            }

            @Override
            public void refreshBillings(List<Billing> billings) {
                AllowanceActivity.this.billings = billings;
            }

            @Override
            public void mRefreshStatusBar() {
                refreshStatusBar();
            }

            @Override
            public void mRemoveBilling(String goodsVoId) {
                removeBilling(goodsVoId);
            }

            @Override
            public void mCancelEdit() {
                editStatusManager.cancelEdit();
            }
        });
    }


    private void initListView() {

        listView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.lv_allowance);
        listView.setAdapter(listAdapter);
        // Both pull directions are on: pulling down reloads page 0, pulling up loads from
        // pageIndex.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnRefreshListener(refreshListener);
        listView.setShowBackTop(true);
        //item单击事件
        listView.setOnItemClickListener(itemClickListener);

        // Reaching the last row also loads the next page, so paging does not depend only on
        // pulling up.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadingData(pageIndex);
            }
        });
    }

    //创建侧滑删除按钮
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(final SwipeMenu menu, final int position) {

            // Looks up the row's goods by id; getBilling returns a new Billing that is not in the
            // list when none exists.
            GoodsVo goodsVo = listAdapter.getItem(position);
            final Billing billing = getBilling(goodsVo.getId());

            // Only goods that already have entered data get the repeal button.
            if (billing.haveData()) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(AllowanceActivity.this);
                deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
                deleteItem.setWidth(ScreenInfo.dpCpx(72));
                deleteItem.setTitle(R.string.repeal);
                deleteItem.setTitleSize(Common.SWIPE_SIZE);
                deleteItem.setTitleColor(Color.WHITE);

                deleteItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The open edit is closed before its Billing is removed, so the editor
                        // does not keep working on a row that is gone.
                        editStatusManager.cancelEdit();
                        removeBilling(billing.getGoodsId());
                        // removeBilling already refreshes totals and the cart adapter; the goods
                        // list still needs its own redraw.
                        listAdapter.notifyDataSetChanged();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                menu.addMenuItem(deleteItem);
            }
        }
    };

    /**
     * 根据商品id查找表体，找不到时新建一个
     *
     * @param goodsVoId 商品id
     * @return 表体
     */
    private Billing getBilling(String goodsVoId) {
        Billing billing = findBilling(goodsVoId);
        if (billing == null) {
            billing = new Billing();
        }
        return billing;
    }

    /**
     * Linear scan returning the first match; StringUtils.equals lets a null id match a Billing
     * whose goods id is null.
     */
    private Billing findBilling(String goodsVoId) {
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsVoId)) {
                return billing;
            }
        }
        return null;
    }

    /**
     * 删除点击的表体
     *
     * @param goodsVoId 商品id
     */
    private void removeBilling(String goodsVoId) {
        if (goodsVoId != null) {
            for (Billing billing : billings) {
                if (StringUtils.equals(billing.getGoodsId(), goodsVoId)) {
                    billings.remove(billing);
                    //算总计
                    calculateTotal();
                    // Returning right after remove also stops the for-each loop before it would
                    // step on the changed list and throw ConcurrentModificationException.
                    return;
                }
            }
        }
    }

    /**
     * 算总计
     */
    private void calculateTotal() {

        if (billings != null) {
            BigDecimal total = BigDecimal.ZERO;
            for (Billing billing : billings) {
                if (billing.haveOrderDtl()) {
                    total = NumberUtils.add(total, billing.getMoney());
                }
            }
            order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(total));
            order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(total));

            // Updates the count and total labels before the list is handed back to the adapters
            // and listeners.
            refreshStatusBar();

            listAdapter.setBillings(billings);
            cartItemClickListener.setBillings(billings);
            itemClickListener.setList(billings);
            cartAdapter.notifyDataSetChanged(billings);
        }
    }

    private void initEditText() {
        EditText editText = (EditText) this.findViewById(R.id.et_find);
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            //搜索框修改事件
            @Override
            public void searchKeyWord(String keyword) {
                // Each keyword change reloads from page 0, so results never mix old and new
                // keywords.
                mKeyword = keyword;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());

        // Needs listView, so it must run after initListView.
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    private void initClick() {
        setViewClickListener(R.id.tv_usually_orders, this);
        setViewClickListener(R.id.tv_all, this);
        setViewClickListener(R.id.tv_promotion, this);
        setViewClickListener(R.id.tv_yet_record, this);
        setViewClickListener(R.id.tv_in_stock, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.iv_order_stock, this);
        setViewClickListener(R.id.tv_finish, this);
        setViewClickListener(R.id.layout_cart, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any click first closes an open quantity edit.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.layout_cart: {
                // With no billings the cart stays closed and a toast asks for goods instead.
                if (billings.size() == 0) {
                    ToastUtils.showLong(R.string.toast_please_add_goods);
                    break;
                }
                showCart();
                break;
            }
            case R.id.tv_usually_orders:
            case R.id.tv_all:
            case R.id.tv_promotion:
            case R.id.tv_in_stock:
                //订单分类Tab切换
                onTabChanged((TextView) v);
                refreshAfterTabSwitch();
                break;
            case R.id.ob_screen: {
                //显示筛选界面（根据不同的页面对象传递不同的参数）
                screenManager.showDemoFragment(LoadGoodsFieldFilterParameterListAsyncTask.class, mParams, "goods", new NewTreeScreenFragment.ScreenCallbacks() {
                    //筛选回调
                    public void callback(ScreenResult result) {
                        // A null result clears the filter; a result equal to the current filter
                        // keeps mParams; any other result replaces it. The list reloads from page
                        // 0 in all three cases.
                        if (result == null || screenManager.compare(result.getParams(), mParams)) {

                            if (result == null) {
                                mParams = null;
                            }
                        } else {
                            mParams = result.getParams();
                        }
                        showLoading();
                        loadingData(0);
                    }
                });
                break;
            }
            case R.id.tv_finish: {
                // The finishing screen gets the order and its truck-sale flag; its answer comes
                // back under REQUEST_FINISH.
                if (billings.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_truck_sale", BooleanUtils.isTrue(order.getIsTruckSale()));
                    bundle.putSerializable("order", order);
                    startActivityForResult(FinishActivity.class, bundle, Common.REQUEST_FINISH, orderType);
                } else {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                }
                break;
            }
            default: {
                break;
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Switches listView back from cart mode: goods adapter, goods listener, goods swipe creator
     * and base cart icon, and highlights the selected tab again, since the cart had greyed it.
     */
    private void refreshAfterTabSwitch() {
        loadingData(0);
        listAdapter.setBillings(billings);
        itemClickListener.setList(billings);
        cartItemClickListener.setBillings(billings);
        cartAdapter.notifyDataSetChanged(billings);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setMenuCreator(mSwipeMenuCreator);
        cartImage.setImageResource(R.mipmap.icon_cart_base);
        selectTab(selectedTab);
    }

    //显示购物车
    private void showCart() {
        // Reset to an empty list so collectGoodsIds does not append to ids from an earlier opening
        // of the cart.
        cartGoodsIds = new ArrayList<>();
        //加载购物车商品
        if (shoppingCartManager == null) {
            // Created only on the first call and reused afterwards.
            shoppingCartManager = new ShoppingCartManager(AllowanceActivity.this, order.getCustomer(), BooleanUtils.isTrue(order.getIsTruckSale()), false);
        }
        //收集表体中id
        cartGoodsIds = collectGoodsIds(billings);

        //查询对应的商品详细信息
        loadCartGoods(cartGoodsIds);
    }

    //收集表体中商品的id
    private List<String> collectGoodsIds(List<Billing> billings) {
        // Appends into the cartGoodsIds field and returns that same list, so its order follows
        // billings.
        for (Billing billing : billings) {
            cartGoodsIds.add(billing.getGoodsId());
        }
        return cartGoodsIds;
    }

    /**
     * 查询购物车中商品的详细信息并显示购物车列表
     *
     * @param goodsIds 商品id列表
     */
    private void loadCartGoods(List<String> goodsIds) {
        //根据商品id查询
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99, order.getCustomer(), goodsIds, order.getDeliveryWarehouse(), GoodsSelectType.all, null, false, null, sortOrders);
        // The third callback argument is true for every tab except history.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, (goodsSelectType != GoodsSelectType.history) ? true : false) {
            @Override
            public void callback(List<GoodsVo> datas, int rowCount) {
                listAdapter.setBillings(billings);
                itemClickListener.setList(billings);
                cartAdapter.setGoodsVos(datas);
                cartItemClickListener.setBillings(billings);
                cartItemClickListener.setGoodsVos(datas);
                cartAdapter.notifyDataSetChanged(billings);
                listView.setAdapter(cartAdapter);
                listView.setOnItemClickListener(cartItemClickListener);
                listView.setMenuCreator(cartSwipeMenuCreator);
                cartImage.setImageResource(R.mipmap.icon_cart);
                resetTab(selectedTab);
            }

            @Override
            public void loadError(String errMsg) {
                // Retry sends the same cartGoodsIds as the failed attempt.
                loadErrorManager.show(errMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadCartGoods(cartGoodsIds);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 加载相关的设置
     */
    private void loadSettings() {
        LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                // A failed status is reported through handleMessage and a null result through a
                // toast; the loading view is dismissed either way.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(AllowanceActivity.this, result, Common.LOAD);
                    } else {
                        settings = result.getSettings();
                        applySettings(settings);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(AllowanceActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Each location-related entry rechecks permission with the values known so far, so the check
     * runs again whichever of the two entries comes last. For example, if canAppLocation comes
     * first, the first check sees locationControl as null, and the operationsUnLocationControl
     * entry then repeats it with the real code. Edit orders (type 2) skip location entirely.
     */
    private void applySettings(Map<Setting.Code, Setting> settings) {
        if (settings != null) {
            Set<Map.Entry<Setting.Code, Setting>> set = settings.entrySet();
            if (set != null) {
                for (Map.Entry<Setting.Code, Setting> entry : set) {
                    switch (entry.getKey()) {
                        case canAppLocation:
                            //app是否可定位
                            appLocationEnabled = Boolean.valueOf(entry.getValue().getValue());
                            if (orderType != 2) {
                                //获取定位信息
                                getLocationInformation(appLocationEnabled);
                                //检测定位权限
                                checkLocationPermission(appLocationEnabled, locationControl);
                            }
                            break;
                        case operationsUnLocationControl:
                            locationControl = entry.getValue().getValue();
                            if (orderType != 2) {
                                checkLocationPermission(appLocationEnabled, locationControl);
                            }
                            break;
                        default:
                            break;
                    }

                }
            }
        }
    }

    /*是否定位*/
    public void getLocationInformation(boolean canLocation) {
        // Starting is enough; the callback from initEvent stops the service after the first
        // result.
        if (canLocation) {
            locationUtils.start();
        }
    }

    /**
     * 检测定位权限
     *
     * @param appLocationValue         是否允许定位
     * @param operationsUnLocationCode 业务员无法定位时的管控方式（0、1、2）
     */
    private void checkLocationPermission(boolean appLocationValue, String operationsUnLocationCode) {
        //判断是否需要测定权限
        if ((BooleanUtils.isTrue(appLocationValue)
                && StringUtils.isEmpty(operationsUnLocationCode))
                || (operationsUnLocationCode != null && operationsUnLocationCode.equals("0"))) {
            fineLocationPermissions();
        } else if (BooleanUtils.isTrue(appLocationValue)
                && StringUtils.isNotEmpty(operationsUnLocationCode)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int locationFine_permission =
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int locationCoarse_permission =
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (operationsUnLocationCode.equals("1")) {
                // -1 is PackageManager.PERMISSION_DENIED; missing either fine or coarse permission
                // is enough.
                if (locationFine_permission == -1 || locationCoarse_permission == -1) {
                    ToastUtils.showLong("获取定位失败，请检测App定位权限！");
                }
            } else if (operationsUnLocationCode.equals("2")) {
                if (locationFine_permission == -1 || locationCoarse_permission == -1 || BooleanUtils.isFalse(isLocationEnabled())) {
                    DialogUtils.showDialog_l(AllowanceActivity.this, R.string.location, getString(R.string.locate_failure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    locationAllowed = false;
                }
            }
        }
    }


    /**
     * From API 19 on, the secure LOCATION_MODE setting is read, and a missing setting counts as
     * off. Older systems count location as on when the allowed-providers string is non-empty.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    private void onTabChanged(TextView clickedTab) {
        // Pressing the tab that is already selected leaves the query unchanged and loads nothing
        // here.
        if (!clickedTab.equals(selectedTab)) {
            switch (clickedTab.getId()) {
                // Each tab sets a goods select type; only the all tab also sorts, using
                // createDateDescOrders.
                case R.id.tv_usually_orders: {
                    goodsSelectType = GoodsSelectType.history;
                    sortOrders = null;
                    break;
                }
                case R.id.tv_all: {
                    goodsSelectType = GoodsSelectType.all;
                    sortOrders = LoadGoodsListAsyncTask.createDateDescOrders;
                    break;
                }
                case R.id.tv_promotion: {
                    goodsSelectType = GoodsSelectType.promotion;
                    sortOrders = null;
                    break;
                }
                case R.id.tv_in_stock: {
                    goodsSelectType = GoodsSelectType.inStock;
                    sortOrders = null;
                    break;
                }
                default:
                    break;
            }
            selectTab(clickedTab);
            // The loading view is shown before the page 0 reload; the load callback dismisses it.
            showLoading();
            loadingData(0);
        }
    }

    /**
     * A null tab is ignored; otherwise the previous tab is greyed before the new one is
     * highlighted and stored.
     */
    private void selectTab(TextView clickedTab) {
        if (clickedTab != null) {
            resetTab(selectedTab);
            // Turning the colour int into a string and parsing it back yields the same int.
            String color = this.getResources().getColor(R.color.order_selected_text) + "";
            clickedTab.setTextColor(Integer.parseInt(color));
            clickedTab.setBackgroundResource(R.drawable.btn_select_goods_on);
            selectedTab = clickedTab;
        }
    }

    private void resetTab(TextView clickTab) {
        if (clickTab != null) {
            clickTab.setTextColor(getResources().getColor(R.color.common_gray_text));
            clickTab.setBackgroundResource(R.drawable.btn_select_goods_off);
        }
    }


    //******************************以下为侧滑删除代码*******************************//

    //创建侧滑删除按钮
    private SwipeMenuCreator cartSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, final int position) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication());
            deleteItem.setBackground(R.color.delete_back);
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    removeBilling(billings.get(position).getGoodsId());
                    // The cart redraws from billings and the labels update after the removal.
                    cartAdapter.notifyDataSetChanged(billings);
                    refreshStatusBar();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(deleteItem);
        }
    };

    //******************************以上为侧滑删除代码*******************************//


    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pulling down always restarts from page 0 with the current tab, keyword and filter.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(pageIndex);
        }
    };

    /**
     * For edit orders the truck-sale flag already in the order is kept; otherwise it comes from
     * the customer. Truck sales go on to the warehouse setting; other orders take the customer's
     * delivery warehouse and load goods. Every failure shows a toast, dismisses loading and closes
     * the screen.
     */
    private void loadCustomer() {
        //加载客户详情的工作类（传客户ID）
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(AllowanceActivity.this, order.getCustomer());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        customer = result.getCustomer();
                        if (customer != null) {
                            //判断是否为直销
                            if (orderType != 2) {
                                order.setIsTruckSale(BooleanUtils.isTrue(customer.getIsTruckSale()));
                            }
                            if (BooleanUtils.isTrue(order.getIsTruckSale())) {
                                loadTruckSaleSettings();
                            } else {
                                order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                loadingData(0);
                            }
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(AllowanceActivity.this, result, R.string.loading_customer_fail));
                            dismissLoading();
                            // With no customer there is nothing to build the order for, so the
                            // screen closes.
                            finish();
                        }
                    } else {
                        AsyncTaskUtils.handleMessage(AllowanceActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errMsg) {
                                ToastUtils.showLong(AsyncTaskUtils.getMessageString(AllowanceActivity.this, result, R.string.loading_customer_fail));
                                dismissLoading();
                                finish();
                            }
                        });
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(AllowanceActivity.this, null, R.string.loading_customer_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        task.execute();
    } //loadCustomer


    /*加载用户信息*/
    private void loadTruckSaleSettings() {
        showCancelableLoading(R.string.load_user_data);
        order.setSettleType(customer.getSettleType());
        order.setSettlement(customer.getSettlement());
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(AllowanceActivity.this, EnterpriseUserSetting.Code.truckSaleWarehouse);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        //设置配送仓库
                        String deliveryWarehouse = result.getEnterpriseUserSetting() != null ? result.getEnterpriseUserSetting().getValue() : null;
                        order.setDeliveryWarehouse(deliveryWarehouse);
                        // The same loading view stays up with a new message until the goods
                        // callback dismisses it.
                        setLoadingMessage(R.string.loading_enterprise_data);
                        loadingData(0);
                    } else {
                        AsyncTaskUtils.handleMessage(AllowanceActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errMsg) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(AllowanceActivity.this, result, R.string.loading_user_fail));
                                dismissLoading();
                                finish();
                            }
                        });
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(AllowanceActivity.this, null, R.string.loading_user_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        task.execute();
    } //loadTruckSaleSettings()

    /**
     * 获取品牌列表中的商品和分类
     *
     * @param page 起始位置，0为刷新
     */
    private void loadingData(final int page) {
        List<String> brandIds = null;
        String brands = PrincipalUtils.getLastBrand(this);
        if (StringUtils.isNotEmpty(brands)) {
            brandIds = new ArrayList<String>();
            String[] temp = brands.split(",");
            if (temp != null && temp.length > 0) {
                for (String s : temp) {
                    brandIds.add(s);
                }
            }
        }
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(AllowanceActivity.this, page, brandIds, order.getCustomer(),
                order.getDeliveryWarehouse(), goodsSelectType, mKeyword, false, mParams, sortOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(AllowanceActivity.this, page) {
            @Override
            public void callback(List<GoodsVo> goodsVos, int rowCount) {
                // Page 0 or -1 replaces the list and sets pageIndex to 1; any other page appends
                // and adds rowCount. For example, after a refresh pageIndex is 1, and an appended
                // page with rowCount 20 moves it to 21.
                if (page == 0 || page == -1) {
                    listAdapter.notifyDataSetChanged(goodsVos);
                    cartItemClickListener.setGoodsVos(goodsVos);
                    pageIndex = 1;
                } else {
                    // Appended pages also replace the goods held by the cart listener and cart
                    // adapter with just this page.
                    listAdapter.addItems(goodsVos);
                    cartItemClickListener.setGoodsVos(goodsVos);
                    cartAdapter.setGoodsVos(goodsVos);
                    pageIndex += rowCount;
                }

                refreshStatusBar();
                // Ends the pull-to-refresh animation whichever way the load was started.
                listView.onRefreshComplete();
                if (goodsVos != null) {
                    loadErrorManager.hide();
                }
                // For edit orders the cart opens once, after the first goods page arrives.
                if (orderType == 2 && isFirst) {
                    showCart();
                }

                isFirst = false;

                dismissLoading();
            }

            @Override
            public void loadError(String errMsg) {
                // Retry always restarts from page 0, even when a later page failed.
                loadErrorManager.show(errMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    } //loadingData

    /**
     * Counts billings, not the quantities inside them.
     */
    private void refreshStatusBar() {
        int goodCount = billings.size();

        if (goodCount > 0) {
            cartCountText.setVisibility(View.VISIBLE);
            cartCountText.setText("" + goodCount);
        } else {
            cartCountText.setVisibility(View.GONE);
        }

        entryNumText.setText(NumberFormatUtils.formatToInteger(goodCount));
        amountText.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(order.getTotalMoney()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the Bluetooth enable request made after a save with printing: the saved order
        // is returned, to be printed only when Bluetooth was turned on.
        if (requestCode == PrintManager.REQUEST_ENABLE_BT) {
            Intent intent = new Intent();
            intent.putExtra("serializable", order);
            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
            finishWithResult(intent, resultCode == RESULT_OK);
            return;
        }
        // Every other request is handled only when it returned RESULT_OK with data, including the
        // signature screen.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case Common.REQUEST_FINISH:
                    if (data != null) {
                        // The order returned by the finishing screen replaces the current one
                        // before saving.
                        OrderVo tempOrder = (OrderVo) data.getSerializableExtra("order");
                        if (tempOrder != null) {
                            this.order = tempOrder;
                            boolean isPrint = data.getBooleanExtra("is_print", false);
                            boolean isSignature = data.getBooleanExtra("is_signature", false);
                            // With a signature, saving waits for ScrawlActivity to return and then
                            // saves without printing.
                            if (isSignature) {
                                startActivityForResult(ScrawlActivity.class, Common.REQUEST_SCRAWL);
                            } else {
                                saveOrder(isPrint);
                            }
                        }
                    }
                    break;
                case Common.REQUEST_SCRAWL:
                    saveOrder(false);
                    break;
                case Common.PRINT_MODE:
                    printModeId = data.getStringExtra("id");
                    // Mode "1" prints with no parameters; any other non-empty id uses that mode's
                    // parameters parsed as JSON. An empty id does nothing.
                    if ("1".equals(printModeId)) {
                        printParams = null;
                        this.printAndFinish();
                    } else if (StringUtils.isNotEmpty(printModeId) && printModes != null && printModes.size() > 0) {
                        printParams = JSONObject.parseObject(printModes.get(printModeId).toString());
                        this.printAndFinish();
                    }
                    break;
            }
        }
    }

    /**
     * Edit orders are updated and every other order is created; both share
     * EditOrderAsyncTaskCallback.
     */
    private void saveOrder(boolean isPrint) {
        if (orderType == 2) {
            updateOrder(isPrint);
        } else {
            createOrder(isPrint);
        }
    }

    private void updateOrder(boolean isPrint) {
        // OrderUtils flattens the billings into the detail rows sent with the update.
        List<OrderDtlVo> parameters = OrderUtils.getBillingParameter(billings);

        UpdateOrderAsyncTask task = new UpdateOrderAsyncTask(AllowanceActivity.this, order, parameters);
        task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(isPrint));
        task.execute();

        showLoading(R.string.common_save_loading);
    }

    /**
     * Needs customer to be loaded when the order is not a truck sale.
     */
    private void createOrder(boolean isPrint) {

        // A new order that is not a truck sale takes the customer's delivery warehouse at save
        // time; a truck sale keeps the truck-sale warehouse set during loading.
        if (!BooleanUtils.isTrue(order.getIsTruckSale())) {
            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
        }
        List<OrderDtlVo> parameters = OrderUtils.getBillingParameter(billings);
        // The order is saved with its flattened billings and an empty extra list.
        SaveOrderAsyncTask task = new SaveOrderAsyncTask(this, order, parameters, new ArrayList(), null, null, false, false, false);
        task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(isPrint));
        task.execute();
        showLoading(R.string.common_save_loading);
    }

    /**
     * Loads the order's operator so the print step can add the salesman's phone; with no order
     * nothing happens.
     */
    private void loadOperatorSalesman() {
        //先获取用户名
        if (order != null) {
            loadSalesmanData(order.getOperator());
        }
    }

    /**
     * Copies the salesman's mobile into the order when known, prints with the current printParams
     * and the rows captured at save time, broadcasts the finished order, and closes with isPrint
     * false because printing is already done.
     */
    private void printAndFinish() {

        if (salesman != null && salesman.getMobile() != null) {
            order.setSalesmanPhone(salesman.getMobile());
        }

        PrintManager.printOrder(printParams, order, printOrderDtls);

        Intent intent = new Intent();
        intent.putExtra("serializable", order);

        /*sendBroadCast*/
        BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);

        this.finishWithResult(intent, false);
    }


    //加载操作人员
    public void loadSalesmanData(String enterpriseUserId) {
        LoadEnterpriseUserDetailAsyncTask task = new LoadEnterpriseUserDetailAsyncTask(this, enterpriseUserId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
                    salesman = result.getEnterpriseUser();
                } else {
                    salesman = null;
                }

                choosePrintMode();
            }
        });
        task.execute();
    }

    /**
     * With no print modes the order prints without parameters at once; with one or more the user
     * picks one, and the choice returns as PRINT_MODE.
     */
    private void choosePrintMode() {
        printModes = getPrintModeVlaue();

        if (printModes == null || printModes.size() == 0) {
            printParams = null;
            this.printAndFinish();
        } else if (printModes != null && (printModes.size() == 1 || printModes.size() > 1)) {
            this.startSelectorActivity(R.string.title_select_print_mode, "", settingPrintMode(printModes), Common.PRINT_MODE);
        } else {
            printParams = null;
            this.printAndFinish();
        }
    }

    /**
     * The request code is also sent as the "type" extra, so the selector knows which list it is
     * showing.
     */
    private void startSelectorActivity(int titleId, String name, ArrayList<SelectorObject> selector, int requestCode) {
        Intent intent = new Intent(AllowanceActivity.this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", name);
        intent.putExtra("selector", selector);
        intent.putExtra("type", requestCode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The result is always RESULT_OK; whether printing is still pending is carried in the is_print
     * extra.
     */
    private void finishWithResult(Intent intent, boolean isPrint) {
        intent.putExtra("is_print", isPrint);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onBackKey() {
        // With entered billings, leaving asks for confirmation first.
        if (billings.size() > 0) {
            confirmExit();
        } else {
            super.onBackKey();
        }
    }

    @Override
    public void onBackClick(View view) {
        if (billings.size() > 0) {
            confirmExit();
        } else {
            super.onBackClick(view);
        }
    }

    /**
     * Confirming closes with RESULT_OK and no data; denying only dismisses the dialog.
     */
    private void confirmExit() {
        new AlertDialog.Builder(AllowanceActivity.this).setTitle(R.string.tips).setMessage(R.string.dialog_pending_order_message).setCancelable(true).setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AllowanceActivity.this.setResult(RESULT_OK);
                AllowanceActivity.this.finish();
            }
        }).setNegativeButton(R.string.deny, null).create().show();
    }

    /**
     * This and the lifecycle overrides below only add performance-trace hooks around the super
     * calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates that may still be running when the screen is destroyed.
        if (locationUtils != null) {
            locationUtils.stop();
        }
        super.onDestroy();
    }

    /**
     * Handles the results of both the save and the update tasks. On success it stores billings in
     * the application, then either prints over a connected Bluetooth printer, closes with isPrint
     * true when printing is enabled but not connected, or closes with isPrint false. Dirty data
     * shows a toast and keeps the screen open, other errors go to handleMessage, and the loading
     * view is dismissed in every case.
     */
    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {
        /**
         * Set once from the save request; decides whether a successful save leads to printing.
         */
        private boolean printAfterSave;

        public EditOrderAsyncTaskCallback(boolean isPrint) {
            printAfterSave = isPrint;
        }

        public void action(AsyncTaskResult result) {
            switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    Intent intent = new Intent();
                    intent.putExtra("serializable", order);
                    YkxApplication ykxApplication = (YkxApplication) AllowanceActivity.this.getApplication();
                    ykxApplication.setBillingsList(billings);
                    if (printAfterSave) {
                        if (PrintManager.isBluetoothConnection()) {
                            // Rows are captured before the operator load so printAndFinish prints
                            // what was saved.
                            printOrderDtls = OrderUtils.getBillingParameter(billings);
                            loadOperatorSalesman();
                        } else if (PrintManager.isEnable(AllowanceActivity.this)) {
                            // The order is broadcast and the screen closes; isPrint true in the
                            // result reports that printing has not happened yet.
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                            finishWithResult(intent, true);
                        } else {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                            finishWithResult(intent, false);
                        }
                    } else {
                        /*sendBroadCast*/
                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        finishWithResult(intent, false);
                    }
                    break;
                case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(AllowanceActivity.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(AllowanceActivity.this, result, Common.SAVE);
                    break;
            }
            dismissLoading();
        }
    }
}
