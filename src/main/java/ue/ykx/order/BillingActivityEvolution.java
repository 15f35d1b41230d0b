package ue.ykx.order;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import com.baidu.location.BDLocation;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.bas.entity.GiftType;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.MapLocation;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * Goods-picking screen for building an order: lists goods with swipe actions per row, keeps
 * entered quantities as Billing entries per goods id, and can open a shopping cart view of those
 * entries.
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    private static EnterpriseUserVo currentEnterpriseUser;
    private List<OrderVo> mixedOrders;
    public NBSTraceUnit _nbs_trace;
    private boolean showGoodsImage;
    private NumberKeyboardManager numberKeyboardManager;
    private TextView countView;
    private Map<Setting.Code, Setting> settings;
    private boolean allowNegativeInventory;
    private boolean allowOverSaleQty;
    private boolean firstShowGoodsCode;
    private String creditCheckType;
    private String selectedWarehouse;
    private TextView quantityView;
    private Customer customer;
    private GoodsSelectType[] goodsSelectTypes;
    private TextView amountView;
    private List<OrderDtlVo> orderDetails;
    private ImageView cartIcon;
    private List<String> selectedGoodsIds;
    private List<GoodsStockAvailablePeriod> availablePeriods;
    private TextView giftTypeView;
    private String customerId;
    private ReturnReason returnReason;
    private TextView deliveryWarehouseView;
    private int selectedPosition;
    private boolean manualApproveModifiedPrice;
    private boolean manualApproveUnnormalPrice;
    private String addOrderId;
    private String returnOrderId;
    private ShoppingCartAdapter shoppingCartAdapter;
    private boolean deliveryWarehouseFixed;
    private ImageView searchIcon;
    private String defaultGiftType;
    private GiftType giftType;
    private String defaultWarehouse;
    private String defaultReturnWarehouse;
    private List<String> selectedCategoryIds;
    private List<String> selectedBrandIds;
    private PullToRefreshSwipeMenuListView listView;
    private View footerView;
    private View headerView;
    private TextView allText;
    private TextView goodsSelectText;
    private List<Record> records;
    private List<Record> allRecords;
    private TextView titleText;
    private List<GoodsVo> cartGoodsVos;
    private boolean recordMode;
    private int selectedIndex;
    private boolean busy;
    private OrderUtils.OrderGoodsQty[] orderGoodsQties;
    private TextView totalText;
    private Goods.SaleMode saleMode;
    private TextView customerText;
    private NewScreenFragmentEdit screenFragmentEdit;
    private NewScreenFragmentColon screenFragmentColon;
    private TextView warehouseText;
    private ShoppingCartFragment cartFragment;
    private OrderButton orderTypeButton;
    private List<OrderDtlVo> deletedDtlVos;
    private List<OrderDtlVo> addedDtlVos;
    private List<GoodsVo> goodsVos;
    private OrderVo sourceOrder;
    private OrderVo editingOrder;
    private List<RoleAppPermission> rolePermissions;
    private OrderVo order;
    private List<Billing> billings;
    private NewLocationUtils locationUtils;
    private String operatorId;
    private Map<String, Object> paramMap;
    private Map<String, Object> extraMap;
    private LoadErrorViewManager loadErrorViewManager;
    private String orderId;
    private int orderType;
    private boolean editable;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;
    private int currentPage2;
    private MapLocation currentLocation;
    private MapLocation customerLocation;
    private String deliveryWarehouse;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    public DrawerLayout mDrawerLayout;
    private String mKeyword;
    public FieldFilterParameter[] mParams;
    private int currentPage = 0;
    private boolean isFirst = true;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * Sort keys are concatenated in order, so goods sort by code first and creation date only
     * breaks ties.
     */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
    private boolean canOrderAllStock = false;
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean isMixBilling = false;
    private boolean isReturn = false;
    private boolean allowGetLocation = false;
    private int goodsPriceType = 0;
    private boolean availablePeriodMode = false;
    private boolean cartOpened = false;
    private boolean isSearching = false;
    private boolean manualApproveGift = false;
    private boolean hasPromotion = false;
    private boolean isMixUpdateFlag = false;
    private boolean priceControl = true;
    private boolean isShowDialog = false;
    private boolean isMigBillingHasNotPushed = false;
    private String defaultGiftTypeName = "标准";
    private String fromScreeningSource = "from_screening";
    private int billingType = 1;
    private boolean addOrderSaved = false;
    private boolean isOffline = false;
    private boolean inStockOnly = false;
    private boolean canSaleManReceiptUseDiscount = true;
    private boolean canTruckSaleFee = true;
    private boolean checkedFlag = false;
    protected boolean isShowScan = false;
    private int deliveryType = 0;
    private boolean isLocationRequired = true;
    private boolean allowNegativeStock = true;
    private String operationsUnLocationControl = null;
    private boolean canAppBillingChangeMoldFlag = false;
    private boolean isCartShown = false;
    private int printTarget = 0;

    /**
     * Swipe menu for rows of the goods list. It is built per row position, so the billing state is
     * read when the menu is created, not when an item is tapped.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, final int i) {
            final GoodsVo goods = mBillingAdapter.getItem(i);
            final Record record;
            final String goodsId;
            if (BooleanUtils.isTrue(recordMode)) {
                // In record mode the row position is wrapped into the records list, e.g. 5 records
                // and position 7 give index 2. This requires records to be non-empty, since a zero
                // size throws on the modulo.
                record = records.get(i % records.size());
                goodsId = record.getGoodsId();
            } else {
                goodsId = goods.getId();
                record = findRecordByGoodsId(goodsId);
            }
            // The billing is looked up by goods id in both modes, so the edit and repeal actions
            // act on that goods' entry.
            final Billing billing = getBilling(goodsId);

            SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
            // Billing type 41 and every other value differ only in the edit button colour; 1 and
            // any unknown type share the main colour.
            switch (billingType) {
                case 41:
                    editItem.setBackground(R.color.delete_back);
                    break;
                case 1: default:
                    editItem.setBackground(R.color.main_color);
                    break;
            }

            // The 72dp width is converted to pixels because menu item widths are in pixels.
            editItem.setWidth(ScreenInfo.dpCpx(72));
            // When all three order units and all three gift units are null, nothing has been
            // entered for this goods yet, so the item offers to start billing instead of editing.
            // Once anything is set, the title becomes edit and the colour is forced back to the
            // main colour, even for type 41.
            if (null == billing.getOrderDtlSmall() && null == billing.getOrderDtlCenter() && null == billing.getOrderDtlBig() && null == billing.getGiftBig() && null == billing.getGiftCenter() && null == billing.getGiftSmall()) {
                if (billingType == 41) {
                    editItem.setTitle(R.string.billing_return);
                } else {
                    editItem.setTitle(R.string.billing);
                }
            } else {
                editItem.setTitle(R.string.edit);
                editItem.setBackground(R.color.main_color);
            }
            editItem.setTitleSize(16);
            editItem.setTitleColor(Color.WHITE);
            final Record recordForEdit = record;
            editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Any inline edit in progress is closed before another editor opens, so two
                    // edits never run at once.
                    editStatusManager.cancelEdit();
                    // Goods carrying a package promotion open the combined promotion flow. Null
                    // goods, which can only come from the adapter in record mode, fall through to
                    // the plain order editor.
                    if (goods != null && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                        startCombinedPromotion(billing, goods);
                    } else {
                        startPlaceOrder(billing, recordForEdit, goods);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(editItem);

            // Repeal is only offered when the billing holds data, so empty rows get a single menu
            // item.
            if (billing.haveData()) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
                deleteItem.setWidth(ScreenInfo.dpCpx(72));
                deleteItem.setTitle(R.string.repeal);
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        editStatusManager.cancelEdit();

                        removeBilling(billing);
                        // Refresh the list and then the status bar so the row and the totals both
                        // reflect the removed billing.
                        mBillingAdapter.notifyDataSetChanged();
                        refreshStatusBar();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                menu.addMenuItem(deleteItem);
            }
        }
    };
    /**
     * Swipe menu for cart rows. It always has edit and repeal items; the billing is fetched from
     * the cart adapter when tapped, not when the menu is built.
     */
    private SwipeMenuCreator returnSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, final int position) {
            SwipeMenuItem editItem = new SwipeMenuItem(getApplication());
            editItem.setBackground(R.color.order_selected_text);
            editItem.setWidth(ScreenInfo.dpCpx(88));
            editItem.setTitle(R.string.edit);
            editItem.setTitleSize(16);
            editItem.setTitleColor(Color.WHITE);
            editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Billing billing = (Billing) shoppingCartAdapter.getItem(position);
                    List<GoodsVo> goods = shoppingCartAdapter.getGoods();
                    GoodsVo goodsVo = null;
                    if (goods != null && goods.size() > 0) {
                        // No early exit, so if several goods share the id the last match wins. If
                        // none matches, goodsVo stays null and the plain editor is opened.
                        for (GoodsVo goodsVo1 : goods) {
                            if (StringUtils.equals(billing.getGoodsId(), goodsVo1.getId())) {
                                goodsVo = goodsVo1;
                            }
                        }
                    }
                    if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        startCombinedPromotion(billing, goodsVo);
                    } else {
                        startPlaceOrder(billing, null, goodsVo);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(editItem);
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplication());
            deleteItem.setBackground(R.color.delete_back);
            deleteItem.setWidth(ScreenInfo.dpCpx(88));
            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(16);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Billing billing = (Billing) shoppingCartAdapter.getItem(position);
                    removeBilling(billing);
                    // The adapter gets the updated billings before totals are recalculated, so the
                    // cart and its sum stay in step.
                    shoppingCartAdapter.refreshBillings(billings);

                    calculateTotal();
                    refreshStatusBar();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(deleteItem);
        }
    };
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull down always reloads from page 0; pull up continues from the page stored in
            // currentPage2.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(currentPage2);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            GoodsSelectType selectType = goodsSelectType;
            GoodsSelectType promotionType = GoodsSelectType.promotion;
            // Taps only act while the cart is shown; taps on the goods list are not handled here.
            if (cartOpened) {
                List<GoodsVo> goodsList = shoppingCartAdapter.getGoods();
                Billing billing = (Billing) shoppingCartAdapter.getItem(position);
                GoodsVo goods = findGoodsById(goodsList, billing.getGoodsId());
                editStatusManager.cancelEdit();
                // Ignored while busy or when the billing's goods id is not found in the cart's
                // goods list.
                if (!busy && goods != null) {
                    if (goods != null && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                        startCombinedPromotion(billing, goods);
                    } else {
                        startPlaceOrder(billing, null, goods);
                    }
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so the normal item click does not also fire.
            editStatusManager.cancelEdit();
            GoodsVo goods;
            if (cartOpened) {
                List<GoodsVo> goodsList = shoppingCartAdapter.getGoods();
                Billing billing = (Billing) shoppingCartAdapter.getItem(position);
                goods = findGoodsById(goodsList, billing.getGoodsId());
                DialogUtils.showGoodsInfoDialog(BillingActivityEvolution.this, goods);
            } else {
                goods = mBillingAdapter.getItem(position);
                DialogUtils.showGoodsInfoDialog(BillingActivityEvolution.this, goods);
            }
            return true;
        }
    };

    /**
     * Only message 101 is handled; it opens the cart for the current order type. Other messages
     * are passed on unchanged.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    startCart(BillingActivityEvolution.this.orderType);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };
    private int pageMultiplier = 1;

    /**
     * Must run before anything calls getLocationInformation, because it creates locationUtils.
     */
    private void initEvent() {
        locationUtils = new NewLocationUtils(this);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation bdLocation, MapLocation mapLocation) {
                currentLocation = mapLocation;

                // Updates stop after the first fix, so currentLocation holds a single reading.
                locationUtils.stop();

           }

            @Override
            public void failed(String errorInfo) {
                // Updates stop on failure too, so a failed request is not retried automatically.
                locationUtils.stop();
                ToastUtils.showLong(R.string.location_fail);

                if (BooleanUtils.isFalse(isLocationRequired)) {
                    DialogUtils.showDialog_l(BillingActivityEvolution.this, R.string.location,getString(R.string.locate_failure),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          finish();
                        }
                    });
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing is started before any setup and ended as the last step, so it measures the whole
        // of onCreate.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_billing);
        // Runs before any preference is read or view is built.
        checkNotPushedOrders();

        editable = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        firstShowGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        showGoodsImage = SharedPreferencesUtils.getBoolean(this,"user","is_show_the_goods_image",true);
        goodsPriceType = SharedPreferencesUtils.getInt(this,
                "set_order_goods_price_type",
                "set_order_goods_price_type_select",
                0);
        availablePeriodMode = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);
        // A null from the principal means the setting is unset and defaults to allowing negative
        // stock.
        allowNegativeStock = PrincipalUtils.getEnableBillingReturnOrder(this) != null ? PrincipalUtils.getEnableBillingReturnOrder(this):true;

        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        if (CollectionUtils.isNotEmpty(rolePermissions)) {
            for (RoleAppPermission roleAppPermission : rolePermissions) {
                if (roleAppPermission != null && roleAppPermission.getCode() != null) {
                    // Any one role permission with the priceControl code turns price control off.
                    // Null entries and null codes are skipped, and with no permissions it stays
                    // on.
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.priceControl)) {
                        priceControl = false;
                    }
                }
            }

        }
        searchIcon = (ImageView) findViewById(R.id.iv_search_result);
        deliveryType = SharedPreferencesUtils.getInt(this, "user", "mnum", 0);
        //车销账户
        if (deliveryType == 1) {
            // The dialog does not block; onCreate goes on setting up the screen while it is shown.
            DialogUtils.showDialog(this,
                    R.string.tips,
                    getString(R.string.dialog_car_sales_account_after),
                    R.string.deny,
                    R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
        // User settings are requested before initData and initView, which may read the warehouse
        // values.
        loadUserSetting(EnterpriseUserSetting.Code.temporaryWarehouse);
        loadUserSetting(EnterpriseUserSetting.Code.defaultReturnWarehouse);
        initEvent();
        initData();
        initView();
        // 加载商品分类
        showLoading(R.string.loading_select_type);
        loadGoodsSelectType();
        loadSettings();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Location is only requested when the flag is true. A false flag leaves currentLocation
     * untouched.
     */
    public void getLocationInformation(boolean flag) {
        if (flag) {
            locationUtils.start();
        }
    }

}
