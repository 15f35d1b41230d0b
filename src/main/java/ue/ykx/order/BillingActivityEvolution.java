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
import ue.ykx.util.Common;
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
import android.content.Intent;
import java.util.ArrayList;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.YkxApplication;
import android.widget.EditText;
import java.util.Arrays;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import android.text.Html;
import android.text.Spanned;
import ue.core.biz.entity.OrderDtl;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.view.ThreeKeyboardFragment;
import ue.ykx.view.ThreeKeyboardPresentFragment;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.DoubleKeyboardPresentFragment;
import ue.core.common.util.TypeUtils;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.NumberKeyboardPresentFragment;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.ykx.util.AsyncTaskUtils;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import android.app.AlertDialog;
import ue.core.bas.asynctask.LoadGiftTypeDetailAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonDetailAsyncTaskResult;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.TreeScreenFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.Gravity;
import com.alibaba.fastjson.JSONObject;
import java.util.Iterator;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.BroadcastManager;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.common.util.UUIDUtils;
import android.app.Activity;
import java.io.Serializable;
import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.PrintManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.entity.Image;
import ue.core.biz.asynctask.LoadisExistNotPushedOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadisExistNotPushedOrderAsyncTaskResult;
import ue.ykx.other.goods.SelectGoodsImageActivity;

/**
 * Goods-picking screen for building an order: lists goods with swipe actions per row, keeps
 * entered quantities as Billing entries per goods id, and can open a shopping cart view of those
 * entries.
 *
 * 单据融合 开单页面
 *
 * 开单界面
 *
 * Order entry screen: the cart (billings) is grouped per goods and per type (1 sale, 41 return),
 * and the header totals are recomputed after each change.
 *
 * This is the order-entry activity. Before the quantity keyboard opens for a goods item, it checks
 * the sale price against the configured minimum and maximum, and either blocks the order, asks
 * whether to continue, or goes straight on.
 *
 * Billing screen. The keyboard flow below edits the big, center and small sale rows and gift rows
 * of one Billing, and checks them against stock before saving.
 *
 * Billing screen that chains async loads of select types, customer, settings and the per-mode
 * quantity setting. It finishes itself when the customer or a user setting cannot be loaded.
 *
 * Billing Activity
 *
 * Billing screen that builds a sale or return order. It keeps separate order objects per type and
 * checks prices before submission.
 *
 * Billing screen with a goods-screening drawer and a shopping cart. It holds a single order or, in
 * mixed billing, a sale order (type 1) and a return order (type 41). The cart is kept in billings,
 * with sales ahead of returns.
 *
 * Billing screen that keeps goods lines as Billing entries, type 1 for ordered goods and 41 for
 * returns. It saves them into addOrder, returnOrder or the single current order.
 *
 * Activity for editing billing lines. It saves them as one order, or splits them into a sales
 * order (commonType 1) and a return order (commonType 41). It can print after saving and then
 * returns the result to the caller.
 *
 * 订单页面
 */
@NBSInstrumented
public class BillingActivityEvolution extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    /**
     * Static, so it is shared across instances of this activity and outlives any single one.
     */
    private static EnterpriseUserVo currentEnterpriseUser;
    private List<OrderVo> mixedOrders;
    public NBSTraceUnit _nbs_trace;
    private boolean showGoodsImage;
    // 数字键盘管理器
    private NumberKeyboardManager numberKeyboardManager;
    private TextView countView;
    private Map<Setting.Code, Setting> settings;

	/**
	 * When true, a truck sale may bill more than the goods quantity on hand.
	 */
    //是否允许负库存
    private boolean allowNegativeInventory; // 是否允许负库存下单
	/**
	 * When true, a non-truck order may bill more than the sale quantity shown on the keyboard.
	 */
    private boolean allowOverSaleQty;//是否可超过可售数量
    private boolean firstShowGoodsCode;
    private String creditCheckType;
    /**
     * 选择的仓库
     */
    /** 临时发货仓库 */
    //当前选择的仓库
    //选中的仓库
    private String selectedWarehouse;//临时选中的仓库
    private TextView quantityView;
    private Customer customer;
    private GoodsSelectType[] goodsSelectTypes;
    private TextView amountView;
    private List<OrderDtlVo> orderDetails;
    // 底部：浮动按钮
    private ImageView cartIcon;
    private List<String> selectedGoodsIds;
    private List<GoodsStockAvailablePeriod> availablePeriods;
    private TextView giftTypeView;
    private String customerId;
    /**
     * 退货理由
     */
    private ReturnReason returnReason;
    // 头部：标题
    /**
     * the sales deliveryWarehouse
     */
    private TextView deliveryWarehouseView;//选择仓库布局
    private int selectedPosition;

    // 审批开关：修改订单价格，手动审批，审批控制规则
    private boolean manualApproveModifiedPrice = false;
    // 审批开关：手动审批允许申报的非标准价，审批控制规则
	/**
	 * When false, no price-range check runs in any sale mode, and the keyboard opens directly.
	 */
    // 手工审批未按价格控制的销售单
    private boolean manualApproveUnnormalPrice = false;
    private String addOrderId;
    private String returnOrderId;
    private ShoppingCartAdapter shoppingCartAdapter; // 购物车Adapter
    /**
     * When true, setShowDeliveryWarehouse keeps the current deliveryWarehouse instead of reading
     * it from the order.
     */
    /**
     * True while the order uses selectedWarehouse instead of the customer's warehouse.
     */
    //临时收货仓库标记
    private boolean deliveryWarehouseFixed = false;
    private ImageView searchIcon;
    private String defaultGiftType;
    private GiftType giftType;
    private String defaultWarehouse;
    private String defaultReturnWarehouse;
    private List<String> selectedCategoryIds;
    private List<String> selectedBrandIds;
    // 列表
    /**
     * 商品列表
     */
    private PullToRefreshSwipeMenuListView listView; // 订单商品
    private View footerView;
    private View headerView;
    private TextView allText;
    /**
     * 用于筛选商品类型 根据不同的情况判断默认显示
     */
    private TextView goodsSelectText;
    // 推荐商品
    // 词条数据
    private List<Record> records;// 库存商品
    private List<Record> allRecords;
    private TextView titleText;
    /**
     * While non-null, loadingData sends no request and only ends the refresh and loading UI.
     */
    private List<GoodsVo> cartGoodsVos;
    // 记录模式开关
    private boolean recordMode = false;
    private int selectedIndex;
    /**
     * While true, quantity clicks on rows are ignored.
     */
    /** 是否在加载中 */
    private boolean busy;
    private OrderUtils.OrderGoodsQty[] orderGoodsQties;
    private TextView totalText;
    private Goods.SaleMode saleMode;//大小单位
    private TextView customerText;
    /**
     * 筛选页面
     */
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
    // 本地订购订单
    /**
     * The order.
     */
    /**
     * 当前订单信息
     */
    // 订单头
    private OrderVo order;//当前订单
    // 开单
    /**
     * 开单商品列表
     */
    //开单缓存
    private List<Billing> billings; // 购物车列表
    private NewLocationUtils locationUtils;
    private String operatorId;
    private Map<String, Object> printFormatModel;
    private Map<String, Object> extraMap;
    private LoadErrorViewManager loadErrorViewManager;
    private String orderId;
    /**
     * 2 selects the update path for a non-temporary order, and 41 gives transferWarehouse priority
     * for the delivery warehouse.
     */
    /**
     * 类型
     */
    /**
     * 订单类型
     */
    private int orderType;//传入的订单类型
    private boolean editable;
    private ScreenManager screenManager;
    // 输入购物车单价数量状态管理器
    private EditStatusManager editStatusManager;
    /**
     * Set to 1 after page 0 or -1 loads, then raised by pageSize for each later page. For example,
     * two appended pages of 20 take it from 1 to 41.
     */
    private int currentPage2;
    private MapLocation currentLocation;
    private MapLocation customerLocation;
    /**
     * 指定交货仓库
     */
    private String deliveryWarehouse;

    /**
     *商品适配器
     */
    public CommonAdapter<GoodsVo> mBillingAdapter; // 已选商品Adapter
    /**
     * 抽屉根布局
     */
    /**
     * 订单界面侧滑栏
     */
    public DrawerLayout mDrawerLayout;
    /**
     * Last search text. Shared by the cart filter, record filtering and goods reloads.
     */
    private String mKeyword;
    /** 商品级筛选参数 */
    public FieldFilterParameter[] mParams;
    /**
     * Page 2 adds a temporary-order condition to auto-saving in refreshStatusBar.
     */
    private int currentPage = 0;
    /**
     * Cleared after the first list callback, so the empty-history reload in loadingData runs at
     * most once.
     */
    private boolean isFirst = true;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * Sort keys are concatenated in order, so goods sort by code first and creation date only
     * breaks ties.
     */
    private FieldOrder[] goodsOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);

	/**
	 * When true, the keyboards get a null warehouse instead of the order's delivery warehouse.
	 */
    /**
     * When true, the keyboard receives no warehouse instead of the order's delivery warehouse.
     */
    /**
     * When true and the order is not a truck sale, the goods query is sent with no warehouse.
     */
	// 是否可订购全部库存
	private boolean canOrderAllStock = false;//为true且非车销时,加载可用库存不限定仓库
    /**
     * 100 means full price; this default is used wherever a goods item has no usable recent rate.
     */
	/**
	 * This is the discount percentage stored when the goods item has no recent discount. 100 means
	 * the full price.
	 */
	/**
	 * Fallback discount rate for a billing when no row-level or recent rate applies.
	 */
    /**
     * Used as the discount rate when no detail line, recent rate or type rule supplies one.
     */
    /**
     * This is the fallback rate when the customer has no nonzero discount rate.
     */
    // 默认折扣率
    // 默认折扣百分数
    private BigDecimal defaultDiscountRate = new BigDecimal(100); // 订单默认折扣率
    /**
     * 是否是融合单据
     */
    /**
     * 是否为混合单开单
     */
    /**
     * When true, a new empty Billing made in record mode also gets billingType.
     */
    /**
     * Set for mixed billing. It selects the add or return order as the target and the addGoods
     * path over addGoodsToBilling.
     */
    /**
     * 是否为销售与退货混合开单
     */
    // 是否是混合单据
    //是否混合转单
    private boolean isMixBilling = false;//是否是混合开单(单据类型为混合开单)
    /**
     * 客退单
     */
    private boolean isReturn = false;
    private boolean allowGetLocation = false;//记录是否获取地址信息
    /**
     * 0 is not 22, so by default only spare-parts goods are priced in the base unit.
     */
    private int goodsPriceType = 0;
	/**
	 * When set, the keyboard quantities are always summed in small units and split back into whole
	 * big and center units.
	 */
    // 是否是按有效期出库的单据
    private boolean availablePeriodMode = false;
    /**
     * 是否打开购物车
     */
    private boolean cartOpened = false;    // 购物车是否打开
    private boolean isSearching = false;
    // 审批开关：手动审批下单赠品，审批控制规则
    private boolean manualApproveGift = false;
    private boolean hasPromotion = false;
    private boolean isMixUpdateFlag = false;
    // 审批开关：是否管控商品单价
	/**
	 * This flag is read only by the blocking mode "1". It starts as true.
	 */
    private boolean priceControl = true;
    private boolean isShowDialog = false;
    private boolean isMigBillingHasNotPushed = false;
    private String defaultGiftTypeName = "标准";
    /**
     * Marker passed as fromWhere; loadGoods compares it with equals to take the screening path.
     */
    private String fromScreeningSource = "from_screening";
    /**
     * 新建商品行的来源类型，1：加单，41：退单
     */
    /**
     * The common type given to new billings; the non-record click path always applies it.
     */
    /**
     * 新建billing的单据类型
     */
	/**
	 * A value of 41 makes the gift keyboard save all quantities as negatives and skip the stock
	 * checks.
	 */
    /**
     * Holds 1 or 41 and is switched only by the order type button.
     */
    private int billingType = 1;//单据开单业务类型
    /**
     * 标记销售订单是否已保存
     */
    private boolean addOrderSaved = false;
    private boolean isOffline = false;
    private boolean inStockOnly = false;
    private boolean canSaleManReceiptUseDiscount = true;//转单是否可以使用优惠金额
    private boolean canTruckSaleFee = true;//转单是否可以单品促销营业费
    /**
     * Passed to both screen fragments as "isChecked" when they are created.
     */
    protected boolean checkedFlag = false;
    protected boolean isShowScan = false;
    /**
     * Value 1 disables truck sale and selects the customer's warehouse in `prepareOrder` and
     * `createOrder`.
     */
    /**
     * Value 1 keeps the goods tab from defaulting to in stock.
     */
    private int deliveryType = 0;
    /**
     * This stays true unless the strict ("2") location check passes.
     */
    private boolean isLocationRequired = true;
    private boolean allowNegativeStock = true;
    /**
     * A null value means no control is set. The values "0", "1" and "2" are handled in
     * checkLocationPermission.
     */
    private String operationsUnLocationControl = null;//操作未定位管控
    private boolean canAppBillingChangeMoldFlag = false;
    private boolean isCartShown = false; // 是否启用退货原因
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
            editItem.setTitleSize(Common.SWIPE_SIZE);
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
                deleteItem.setTitleSize(Common.SWIPE_SIZE);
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
            editItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            editItem.setTitle(R.string.edit);
            editItem.setTitleSize(Common.SWIPE_SIZE);
            editItem.setTitleColor(Color.WHITE);
            editItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Billing billing = shoppingCartAdapter.getItem(position);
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
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Billing billing = shoppingCartAdapter.getItem(position);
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
            // Taps only act while the cart is shown; taps on the goods list are not handled here.
            if (cartOpened) {
                List<GoodsVo> goodsList = shoppingCartAdapter.getGoods();
                Billing billing = shoppingCartAdapter.getItem(position);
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
                Billing billing = shoppingCartAdapter.getItem(position);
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
     * Message 101 opens the cart once a screening load has refreshed the billing list.
     */
    /**
     * Only message 101 is handled; it opens the cart for the current order type. Other messages
     * are passed on unchanged.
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
    /**
     * Starts at 1 and is raised after every automatic save; the auto-save threshold is the page
     * size times this value.
     */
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
    /**
     * 是否是混合单据提交
     */
    /**
     * When set, going to the finish page switches orderType to 2.
     */
    //混合转单标记
    private boolean isMixUpdate = false; // 更新单据是否是混合更新
    /**
     * 新增单据数据源
     */
    /**
     * 混合售卖需要 下面两个字段
     */
    /**
     * order always points at the active one of addOrder or returnOrder while switching in mixed
     * billing.
     */
    /**
     * 销售订单对象
     */
    // 销售单头
    //增单
    private OrderVo addOrder;        // 混合单用
    /**
     * Only read when isMixBilling is true; see isTruckSale.
     */
    /**
     * 客退单据
     */
    /**
     * 退货订单对象
     */
    // 退货单头
    //退单
    private OrderVo returnOrder;    // 混合单用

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
     * @param source
     * @return
     */
    private Billing getBillingToSmall(String goodsId, Object source) {
        Billing billing = findDefaultBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
            if (source instanceof GoodsVo) {
                billing.setOrderDtlSmall((GoodsVo) source);
            } else if (source instanceof OrderStockDtlVo) {
                billing.setOrderDtlSmall(OrderUtils
                        .getOrderDtlSmall((OrderStockDtlVo) source));
            }
            return billing;
        } else {
            return billing;
        }
    }

    /**
     * Goods are sorted by code ascending first, then by creation date ascending.
     */
    /**
     * Goods are sorted by code, then by creation date. beginToScreen sets this again for the "0"
     * layout.
     */
	/**
	 * Default order: code ascending, then creation date ascending.
	 */
    @SuppressWarnings("unchecked")
    private FieldOrder[] sortOrders = ArrayUtils.addAll(
            LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    private List<Record> filteredRecords;

    /**
     * 商品条数角标
     */
    private TextView countBadge;
    /**
     * 总金额显示
     */
    private TextView totalMoneyView;

    private View billingContainer;
    // 底部：合计
    /**
     * 商品条数显示
     */
    private TextView billingCountView;
    /**
     * 整/中/散数量显示
     */
    private TextView subtotalView;
    //折扣
	/** 整单折扣率显示 */
    private TextView discountRateText;

    /**
     * 获取某一个商品的中包
     */
    private Billing getBillingToCenter(String goodsId, Object object) {
        // Matches on the current billingType, not on a package size. An existing billing is
        // returned as is and the object argument is ignored. A new one is not added to billings,
        // so two calls with the same id give two separate instances.
        Billing billing = findDefaultBilling(goodsId);
        // If object is neither a GoodsVo nor an OrderStockDtlVo, the new billing gets no
        // center-package detail.
        if (billing == null) {
            billing = new Billing();
            if (object instanceof GoodsVo) {
                billing.setOrderDtlCenter((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                billing.setOrderDtlCenter(OrderUtils.getOrderDtlCenter((OrderStockDtlVo) object));
            }
        }
        return billing;
    }

    /**
     * 获取某一个商品的大包
     */
    private Billing getBillingToBig(String goodsId, Object object) {
        // Same lookup rules as getBillingToCenter, filling the big-package detail instead.
        Billing billing = findDefaultBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
            if (object instanceof GoodsVo) {
                billing.setOrderDtlBig((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                billing.setOrderDtlBig(OrderUtils.getOrderDtlBig((OrderStockDtlVo) object));
            }
        }
        return billing;
    }

    /**
     * 从购物车当中根据商品id以及开单类型获取计量记录
     */
    private Billing findDefaultBilling(String goodsId) {
        // Requires billings to be non-null. Returns the first match, so duplicates after it are
        // never found.
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId) && billing.getCommonType() == billingType) {
                return billing;
            }
        }
        return null;
    }

    /**
     * 从购物车当中根据商品id以及选中计量类型获取计量记录
     */
    private Billing findBilling(String goodsId, int commonType) {
        // Same as findDefaultBilling but matches the given commonType instead of billingType.
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId) && billing.getCommonType() == commonType) {
                return billing;
            }
        }
        return null;
    }

    /**
     * Every record must have a non-null goods id, since equals is called on the record's id; a
     * null goodsId argument simply matches nothing.
     */
    private Record findRecordByGoodsId(String goodsId) {
        for (Record record : records) {
            if (record.getGoodsId().equals(goodsId)) {
                return record;
            }
        }

        return null;
    }

    /**
     * 是否是直送开单
     */
    private boolean isTruckSale() {
        // In mixed billing the add order wins over the return order. With neither order, having a
        // last-used warehouse counts as truck sale.
        if (isMixBilling) {
            if (addOrder != null) {
                return BooleanUtils.isTrue(addOrder.getIsTruckSale());
            } else if (returnOrder != null) {
                return BooleanUtils.isTrue(returnOrder.getIsTruckSale());
            } else {
                return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this));
            }
        } else {
            if (order != null) {
                return BooleanUtils.isTrue(order.getIsTruckSale());
            } else {
                return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this));
            }
        }
    }

    /**
     * 是否有最近使用的仓库
     */
    private boolean hasLastWarehouse() {
        return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this));
    }

    private void initView() {
        screenManager = new ScreenManager(this);
        numberKeyboardManager = new NumberKeyboardManager(this);
        // Locked closed so the screen drawer opens only from code, not by swiping.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_screen);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showBackKey();
        initTextViews();
        initBottomViews();
        initAdapters();
        // initListView must run before initEditText and LoadErrorViewManager, because both receive
        // listView.
        initListView();
        initEditText();
        initClick();
        updateButtonVisibility();
        refreshStatusBar();
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        initScreenFragments();
        allText = (TextView) findViewById(R.id.tv_all);
        orderTypeButton = (OrderButton) findViewById(R.id.ob_select_order_type);
        if (isMixBilling) {
            this.orderTypeButton.setVisibility(View.VISIBLE);
            if (order != null && order.getType() != null) {
                orderTypeButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(order.getType()));
                // Return and owe-goods orders get the red button; every other type gets green.
                if (Order.Type.returnOrder.equals(order.getType()) || Order.Type.oweGoodsOrder.equals(order.getType())) {
                    orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_red);
                } else {
                    orderTypeButton.setBackgroundResource(R.drawable.order_button_shap_green);
                }
            } else {
                orderTypeButton.setText(R.string.order);
            }
        } else {
            this.orderTypeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化筛选及购物车fragment
     */
    private void initScreenFragments() {
        // Both screen fragments read checkedFlag only when they are created, so later changes to
        // it do not reach them.
        screenFragmentEdit = new NewScreenFragmentEdit();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isChecked", checkedFlag);
        screenFragmentEdit.setArguments(bundle);
        addFragment(screenFragmentEdit, "NEW_SCREEN_FRAGMENT");
        // The cart fragment is created here but not added.
        cartFragment = new ShoppingCartFragment();
        screenFragmentColon = new NewScreenFragmentColon();
        Bundle colonBundle = new Bundle();
        colonBundle.putBoolean("isChecked", checkedFlag);
        screenFragmentColon.setArguments(colonBundle);
        addFragment(screenFragmentColon, "NEW_SCREEN_FRAGMENT_COLON");
    }

    private void updateTitle() {
        // With no order the title is left unchanged.
        if (order != null) {
            if (order.getType() != null && Order.Type.returnOrder.equals(order.getType())) {
                setTitle(R.string.billing_return, order.getCustomerName());
            } else if (order.getType() != null && Order.Type.oweGoodsOrder.equals(order.getType())) {
                setTitle(R.string.owe_goods_order, order.getCustomerName());
            } else {
                setTitle(R.string.billing, order.getCustomerName());
            }
        }
    }

    /**
     * 初始化订单选择按钮
     */
    private void initOrderButton(boolean hasOrderButton) {
        // deliveryType 1 never defaults to the in-stock tab, whether or not an order exists.
        // Without a last-used warehouse the history tab is used with no sort order.
        if (hasOrderButton) {
            boolean hasWarehouse = false;
            if (order == null) {
                if (deliveryType != 1) {
                    hasWarehouse = hasLastWarehouse();
                }
            } else if (deliveryType != 1) {
                hasWarehouse = hasLastWarehouse();
            }

            if (hasWarehouse) {
                goodsSelectText = (TextView) findViewById(R.id.tv_in_stock);
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                goodsSelectType = GoodsSelectType.inStock;
            } else {
                goodsSelectText = (TextView) findViewById(R.id.tv_usually_orders);
                sortOrders = null;
                goodsSelectType = GoodsSelectType.history;
            }
        } else {
            // 如果是直送开单 默认为 在库
            if (goodsSelectTypes != null && goodsSelectTypes.length >= 1) {
                if (isTruckSale()) {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        goodsSelectText = (TextView) findViewById(R.id.tv_in_stock);
                        goodsSelectType = GoodsSelectType.inStock;
                    } else {
                        if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                            goodsSelectText = (TextView) findViewById(R.id.tv_all);
                            goodsSelectType = GoodsSelectType.all;
                        } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                            goodsSelectText = (TextView) findViewById(R.id.tv_promotion);
                            goodsSelectType = GoodsSelectType.promotion;
                        } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                            goodsSelectText = (TextView) findViewById(R.id.tv_yet_record);
                            goodsSelectType = GoodsSelectType.checked;
                        } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                            goodsSelectText = (TextView) findViewById(R.id.tv_recommend);
                            goodsSelectType = GoodsSelectType.recommend;
                        }
                    }
                } else {
                    // 如果权限包含全部 默认全部
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        goodsSelectText = (TextView) findViewById(R.id.tv_all);
                        goodsSelectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        goodsSelectText = (TextView) findViewById(R.id.tv_in_stock);
                        goodsSelectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        goodsSelectText = (TextView) findViewById(R.id.tv_promotion);
                        goodsSelectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        goodsSelectText = (TextView) findViewById(R.id.tv_yet_record);
                        goodsSelectType = GoodsSelectType.checked;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                        goodsSelectText = (TextView) findViewById(R.id.tv_recommend);
                        goodsSelectType = GoodsSelectType.recommend;
                    }
                }
            } else {
                // 没有可选类型时 默认全部
                goodsSelectText = (TextView) findViewById(R.id.tv_all);
                goodsSelectType = GoodsSelectType.all;
            }
            // Code ascending, then creation date ascending, the same as the field's initial value.
            sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
        }
        highlightTab(goodsSelectText);
    }

    /**
     * 初始化文本编辑框
     */
    private void initEditText() {
        EditText findEt = (EditText) findViewById(R.id.et_find);
        // The scan icon is shown only if the search box is empty at setup. Later text changes do
        // not toggle it here.
        if (StringUtils.isEmpty(findEt.getText().toString())) {
            findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        }

        findEt.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                mKeyword = keyWord;
                // With the cart open, only the cart list is filtered, by a case-sensitive
                // substring of the goods name. If billings is empty, the adapter keeps its current
                // list.
                if (cartOpened) {
                    if (StringUtils.isNotEmpty(mKeyword)) {
                        List<Billing> temList = new ArrayList<>();
                        if (billings != null && billings.size() > 0) {
                            for (Billing billing : billings) {
                                if (billing.getGoodsName().contains(mKeyword)) {
                                    temList.add(billing);
                                }
                                shoppingCartAdapter.notifyDataSetChanged(temList);
                            }
                        }
                    } else {
                        shoppingCartAdapter.notifyDataSetChanged(billings);
                    }
                } else {
                    // Record mode filters locally; otherwise goods are reloaded from page 0 for
                    // the new keyword.
                    if (BooleanUtils.isTrue(recordMode)) {
                        filterRecords();
                    } else {
                        loadingData(0);
                    }
                }
            }
        });
        findEt.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, findEt, listView, true);
    }

    /**
     * 根据mKeyword过滤推荐商品列表
     */
    private void filterRecords() {
        // The first non-empty keyword snapshots the full list into filteredRecords, and every
        // later keyword filters that snapshot, not the previous result. For example, with 10
        // records and "茶" matching 3, records holds 3; typing "茶叶" then filters the 10 again.
        // Records is changed in place, so the adapter's list reference stays valid.
        if (StringUtils.isNotEmpty(mKeyword)) {
            if (filteredRecords == null) {
                filteredRecords = new ArrayList<>();
                filteredRecords.addAll(records);
            }
            // Records with no goods name are dropped while a keyword is active and return only
            // when the keyword is cleared.
            records.clear();
            for (Record record : filteredRecords) {
                if (record != null && record.getGoodsName() != null && record.getGoodsName().contains(mKeyword)) {
                    records.add(record);
                }
            }
        } else {
            // An empty keyword restores the snapshot and discards it, so the next keyword takes a
            // new one. If the snapshot is empty, records is left as it is.
            if (CollectionUtils.isNotEmpty(filteredRecords)) {
                records.clear();
                records.addAll(filteredRecords);
                filteredRecords = null;
            }
        }
        refreshRecordAdapter();
    }

    /**
     * 初始化标题TextView
     */
    private void initTextViews() {
        deliveryWarehouseView = (TextView) findViewById(R.id.txt_title_small);
        deliveryWarehouseView.setVisibility(View.VISIBLE);
        countBadge = (TextView) findViewById(R.id.txt_set_entry_num0);
        billingCountView = (TextView) findViewById(R.id.txt_set_entry_num);
        subtotalView = (TextView) findViewById(R.id.txt_total);
        totalMoneyView = (TextView) findViewById(R.id.txt_amount);
        // Bound to the same view as the "checked" goods tab, R.id.tv_yet_record.
        quantityView = (TextView) findViewById(R.id.tv_yet_record);
        discountRateText = (TextView) findViewById(R.id.txt_discount);
    }

    /**
     * 初始化底部视图
     */
    private void initBottomViews() {
        billingContainer = findViewById(R.id.tv_finish);
        footerView = findViewById(R.id.tv_temporary);
        cartIcon = (ImageView) findViewById(R.id.iv_cart);
        searchIcon = (ImageView) findViewById(R.id.iv_search_result);
    }
    private OrderUtils.OrderGoodsQty[] goodsQtys;// 统计所有商品的信息

    private void initAdapters() {
        mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {

            private void bindPriceClick(final ViewHolder holder, final String goodsId, final String goodsName, final OrderDtl.PriceSource priceSource, final BigDecimal price, final boolean hasPackagePromotion) {
                holder.setClick(R.id.layout_price, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Only goods without a package promotion open the historical price page.
                        // For package goods the tap does nothing, but the enter and exit
                        // instrumentation calls still run as a pair.
                        if (BooleanUtils.isFalse(hasPackagePromotion)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("customer_id", customer.getId());
                            bundle.putString("goods_id", goodsId);
                            bundle.putString("goods_name", goodsName);
                            bundle.putSerializable("price_source", priceSource);
                            bundle.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                            startActivity(HistoricalPriceActivity.class, bundle);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            @Override
            public void convert(final int position, final ViewHolder holder, final GoodsVo goodsVo) {
                BigDecimal price = BigDecimal.ZERO;
                // Start from the default icon. It is replaced only when goods images are shown.
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                if (BooleanUtils.isTrue(recordMode)) {
                    // In record mode the row reads from records, not from goodsVo, and the
                    // position wraps with modulo. With 5 records, position 7 maps to index 2. The
                    // records list must not be empty here, or the modulo throws
                    // ArithmeticException.
                    final Record record = records.get(position % records.size());
                    if (record != null) {
                        if (BooleanUtils.isTrue(showGoodsImage)) {
                            holder.setImageUrl(R.id.iv_icon, record.getHeaderImageUrl(), record.getGoodsId());
                        } else {
                            holder.setVisibility(R.id.iv_icon, View.GONE);
                        }
                        updateThreeUnitQty(holder, record.getHasStockDtl(), record.getOrderQty(), record.getQty(), record.getOrderStockDtlSmall(), record.getGoods().getLuQty(), record.getGoods().getMidQty(), record.getGoods().getSaleMode(), record.getLuUnit(), record.getMidUnit(), record.getUnit());
                        holder.setText(R.id.txt_goods_name, record.getGoodsName());
                        if (BooleanUtils.isTrue(editable)) {
                            holder.setText(R.id.txt_type_brand_spec, record.getSpec());
                        } else {
                            holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                        }
                        String unit = "";
                        if (record.getGoods().getSaleMode() != null) {
                            // When goodsPriceType is 22, only entire-sales goods take the
                            // large-unit price and unit; every other sale mode, three-unit
                            // included, takes the base price and unit. Any other value, including
                            // the default 0, does the reverse: only spare-parts goods take the
                            // base price, and all others take the large-unit one.
                            if (goodsPriceType == 22) {
                                price = record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? record.getLuPrice() : record.getPrice();
                                unit = record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? record.getLuUnit() : record.getUnit();
                            } else {
                                price = record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getPrice() : record.getLuPrice();
                                unit = record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getUnit() : record.getLuUnit();
                            }
                        } else {
                            // With no sale mode on the record's goods, price and unit fall back to
                            // the goodsVo of this row.
                            price = goodsVo.getPrice();
                            unit = goodsVo.getUnit();
                        }
                        // Both calls get the same discounted price, so the row and the historical
                        // price page show the same figure.
                        bindBilling(holder, record.getGoodsId(), applyDiscountRate(price), unit, record, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                        bindPriceClick(holder, record.getGoodsId(), record.getGoodsName(), record.getPriceSource(), applyDiscountRate(price), StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                    }
                } else {
                    // Even outside record mode, a matching record supplies the small-unit stock
                    // detail and decides the row background in bindBilling.
                    Record record = findRecordByGoodsId(goodsVo.getId());
                    OrderStockDtlVo smallStockDtl = record != null ? record.getOrderStockDtlSmall() : null;
                    updateThreeUnitQty(holder, goodsVo.getHasStockDtl(), goodsVo.getOrderQty(), goodsVo.getQty(), smallStockDtl, goodsVo.getLuQty(), goodsVo.getMidQty(), goodsVo.getSaleMode(), goodsVo.getLuUnit(), goodsVo.getMidUnit(), goodsVo.getUnit());
                    if (BooleanUtils.isTrue(showGoodsImage)) {
                        holder.setImageUrl(R.id.iv_icon, goodsVo.getHeaderImageUrl(), goodsVo.getId());
                        // Badge priority is available period first, then package promotion, then
                        // promotion price, then new goods; only the first match is shown.
                        if (goodsVo.getAvailablePeriod() != null) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_effect);
                        } else if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_group);
                        } else if (goodsVo.getPriceSource() != null && goodsVo.getPriceSource().equals(OrderDtl.PriceSource.promotionPrice) && StringUtils.isEmpty(goodsVo.getPackagePromotion())) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_special);
                        } else if (BooleanUtils.isTrue(goodsVo.getIsNew())) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_new);
                        } else {
                            holder.getView(R.id.iv_tips).setVisibility(View.GONE);
                        }
                    } else {
                        // 不显示商品图
                        holder.setVisibility(R.id.iv_icon, View.GONE);
                        if (goodsVo.getAvailablePeriod() != null) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                            holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                        } else if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                            holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                        } else if (goodsVo.getPriceSource() != null && goodsVo.getPriceSource().equals(OrderDtl.PriceSource.promotionPrice) && StringUtils.isEmpty(goodsVo.getPackagePromotion())) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.special_tips);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                            holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                        } else if (BooleanUtils.isTrue(goodsVo.getIsNew())) {
                            // 新品
                            holder.setText(R.id.tv_goods_name_tips, R.string.goods_news);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                            holder.setVisibility(R.id.tv_goods_name_tips, View.VISIBLE);
                        } else {
                            holder.setVisibility(R.id.tv_goods_name_tips, View.GONE);
                        }
                    }
                    holder.setText(R.id.txt_goods_name, goodsVo.getName());
                    // This runs in both image modes and sets the final state of
                    // tv_goods_name_tips. Only the available-period and package tips survive it;
                    // any other tip set above is hidden here.
                    if (goodsVo.getAvailablePeriod() != null) {
                        holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }
                    // The new-goods label has its own view, so it can show next to the tip set
                    // above.
                    if (BooleanUtils.isTrue(goodsVo.getIsNew())) {
                        holder.setText(R.id.tv_goods_news, R.string.goods_news);
                        holder.setTextColor(R.id.tv_goods_news, getResources().getColor(R.color.num_text));
                        holder.setVisibility(R.id.tv_goods_news, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.tv_goods_news, View.GONE);
                    }
                    // The preferred identifier is the goods code or the barcode, depending on
                    // firstShowGoodsCode. The other one is used when the preferred one is empty.
                    if (BooleanUtils.isTrue(firstShowGoodsCode)) {
                        if (StringUtils.isNotEmpty(goodsVo.getCode())) {
                            holder.setText(R.id.txt_goods_code, goodsVo.getCode());
                        } else {
                            holder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
                        }
                    } else {
                        if (StringUtils.isNotEmpty(goodsVo.getBarcode())) {
                            holder.setText(R.id.txt_goods_code, goodsVo.getBarcode());
                        } else {
                            holder.setText(R.id.txt_goods_code, goodsVo.getCode());
                        }
                    }
                    if (BooleanUtils.isTrue(editable)) {
                        holder.setText(R.id.txt_type_brand_spec, goodsVo.getSpec());
                    } else {
                        holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }
                    String unit = "";
                    if (goodsVo.getSaleMode() != null) {
                        if (goodsPriceType == 22) {
                            price = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuPrice() : goodsVo.getPrice();
                            unit = goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales) ? goodsVo.getLuUnit() : goodsVo.getUnit();
                        } else {
                            price = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getPrice() : goodsVo.getLuPrice();
                            unit = goodsVo.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                        }
                    } else {
                        price = goodsVo.getPrice();
                        // With no sale mode, package-promotion goods show the large unit but still
                        // use the base price.
                        unit = StringUtils.isEmpty(goodsVo.getPackagePromotion()) ? goodsVo.getUnit() : goodsVo.getLuUnit();
                    }
                    bindBilling(holder, goodsVo.getId(), applyDiscountRate(price), unit, record, StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                    bindPriceClick(holder, goodsVo.getId(), goodsVo.getName(), goodsVo.getPriceSource(), applyDiscountRate(price), StringUtils.isNotEmpty(goodsVo.getPackagePromotion()));
                }
                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Any edit in progress is cancelled even when the click is then ignored
                        // because the activity is busy.
                        editStatusManager.cancelEdit();
                        if (!busy && goodsVo != null) {
                            if (BooleanUtils.isTrue(recordMode)) {
                                final Record record = records.get(position % records.size());
                                Billing billing;
                                if (record != null) {
                                    // In record mode, three-unit goods start their billing at the
                                    // center unit. Outside record mode (see below), three-unit
                                    // goods start at the big unit, like entire-sales goods.
                                    if (Goods.SaleMode.threeUnitSales.equals(record.getGoods().getSaleMode())) {
                                        // 三计量单位
                                        billing = getBillingToCenter(record.getGoodsId(), record.getOrderStockDtl());
                                    } else if (Goods.SaleMode.entireSales.equals(record.getGoods().getSaleMode())) {
                                        // 整卖
                                        billing = getBillingToBig(record.getGoodsId(), record.getOrderStockDtl());
                                    } else {
                                        // 散卖
                                        billing = getBillingToSmall(record.getGoodsId(), record.getOrderStockDtl());
                                    }
                                } else {
                                    // With no record, a new empty Billing is used, and the common
                                    // type is set only for mixed billing.
                                    billing = new Billing();
                                    if (isMixBilling) {
                                        billing.setCommonType(billingType);
                                    }
                                }
                                checkPriceAndShowKeyboard(billing, record.getGoods());
                            } else {
                                Billing billing;
                                if (Goods.SaleMode.threeUnitSales.equals(goodsVo.getSaleMode())) {
                                    // 三计量单位
                                    billing = getBillingToBig(goodsVo.getId(), goodsVo);
                                } else if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                    // 整卖
                                    billing = getBillingToBig(goodsVo.getId(), goodsVo);
                                } else {
                                    // 散卖
                                    billing = getBillingToSmall(goodsVo.getId(), goodsVo);
                                }
                                // Outside record mode the common type is always set, before the
                                // billing is handed on.
                                billing.setCommonType(billingType);
                                // When orderType is 41 and the cart is shown, the keyboard is
                                // skipped. The click goes straight to placing the order, or to the
                                // combined promotion for package goods.
                                if (isCartShown && orderType == 41) {
                                    if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                        // 套餐商品
                                        startCombinedPromotion(billing, goodsVo);
                                    } else {
                                        startPlaceOrder(billing, null, goodsVo);
                                    }
                                } else {
                                    checkPriceAndShowKeyboard(billing, goodsVo);
                                }
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // A tap on the image loads that goods' images in both modes, keyed by the
                        // goodsVo id.
                        loadGoodsImages(goodsVo.getId());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            // Fills the gift line, quantity views, price and background of one row from the
            // Billing kept for the goods id.
            private void bindBilling(ViewHolder holder, String goodsId, BigDecimal price, String unitName, Record record, boolean hasPackagePromotion) {
                Billing billing = getBilling(goodsId);
                if (billing.haveGift()) {
                    holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    // The gift text is cleared first because the big-unit gift uses setText while
                    // center and small only append. Without this, a row with no big gift would
                    // keep old text. The parts appear in big, center, small order.
                    holder.setText(R.id.txt_gift, "");
                    // 赠品
                    if (billing.getGiftBig() != null) {
                        holder.setText(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftBig()));
                    }
                    if (billing.getGiftCenter() != null) {
                        holder.append(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftCenter()));
                    }
                    if (billing.getGiftSmall() != null) {
                        holder.append(R.id.txt_gift, OrderUtils.getNumText(billing.getGiftSmall()));
                    }
                } else {
                    holder.setVisibility(R.id.layout_gift, View.GONE);
                }

                if (billing.haveOrderDtl()) {
                    holder.setText(R.id.txt_price, billing.getSalePrice(BillingActivityEvolution.this, defaultDiscountRate, hasPackagePromotion));
                    // 订单明细项
                    if (billing.getOrderDtlSmall() != null) {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                        holder.setText(R.id.txt_num_small, OrderUtils.getNumText(billing.getOrderDtlSmall()));
                        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
                    }
                    if (billing.getOrderDtlCenter() != null) {
                        holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                        holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                        holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
                    }
                    // When a big quantity is present, a missing center or small quantity has its
                    // view hidden. The gift line is hidden whenever the big quantity shares the
                    // row with a center or small quantity.
                    if (billing.getOrderDtlBig() != null) {
                        holder.setVisibility(R.id.txt_num_big, View.VISIBLE);

                        if (billing.getOrderDtlCenter() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_center, View.GONE);
                        }
                        if (billing.getOrderDtlSmall() != null) {
                            holder.setVisibility(R.id.layout_gift, View.GONE);
                        } else {
                            holder.setVisibility(R.id.txt_num_small, View.GONE);
                        }
                        holder.setText(R.id.txt_num_big, OrderUtils.getNumText(billing.getOrderDtlBig()));
                    } else {
                        // No big quantity: the center quantity shows alone or next to the small
                        // one. txt_num_big ends up hidden.
                        if (billing.getOrderDtlCenter() != null) {
                            holder.setVisibility(R.id.txt_num_center, View.VISIBLE);
                            if (billing.getOrderDtlBig() != null) {
                                holder.setVisibility(R.id.layout_gift, View.GONE);
                            } else {
                                holder.setVisibility(R.id.txt_num_big, View.GONE);
                            }
                            if (billing.getOrderDtlSmall() != null) {
                                holder.setVisibility(R.id.layout_gift, View.GONE);
                            } else {
                                holder.setVisibility(R.id.txt_num_small, View.GONE);
                            }
                            holder.setText(R.id.txt_num_center, OrderUtils.getNumText(billing.getOrderDtlCenter()));
                        } else {
                            // Neither big nor center is set, so only the small quantity, if set
                            // above, stays visible.
                            holder.setVisibility(R.id.txt_num_big, View.GONE);
                            holder.setVisibility(R.id.txt_num_center, View.GONE);
                        }
                    }
                } else {
                    // With nothing ordered, the small view shows a gray "0". It is hidden when the
                    // row holds only gifts.
                    if (billing.haveGift()) {
                        // 只有赠品的情况下， 不显示小单位“0件”
                        holder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
                    // Package goods get a plain gray price with a price label. Other goods get an
                    // underlined price in the report color; those are the rows whose price tap
                    // opens the history page.
                    if (BooleanUtils.isTrue(hasPackagePromotion)) {
                        String priceText = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        holder.setText(R.id.txt_price, StringUtils.isNotEmpty(unitName) ?
                                priceText + "/" + unitName : priceText);
                        holder.setText(R.id.tv_price, R.string.price_colon);
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                    } else {
                        holder.setText(R.id.txt_price, formatPriceText(price, unitName));
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
                    }
                }
                bindItemBackground(holder, billing, record);
            }

            // Builds "<price><yuan>/<unit>" wrapped in <u> so it renders underlined. With an empty
            // unit name the slash is left out.
            private Spanned formatPriceText(BigDecimal price, String unitName) {
                StringBuilder priceText = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                priceText.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unitName)) {
                    priceText.append("/");
                    priceText.append(unitName);
                }
                // The price and unit text go into Html.fromHtml as they are, so any markup
                // characters in them are read as HTML.
                return Html.fromHtml("<u>" + priceText.toString() + "</u>");
            }

            // Background priority is ordered goods first, then stock goods from a record, then
            // gift-only goods, and the default selector last.
            private void bindItemBackground(ViewHolder holder, Billing billing, Record record) {
                if (billing.haveOrderDtl()) {
                    // 选中订单明细项
                    holder.setBackground(R.id.layout_item, R.color.selected_order);
                } else {
                    if (record != null) {
                        // 购物车中的库存商品
                        holder.setBackground(R.id.layout_item, R.color.selected_order_stock);
                    } else {
                        if (billing.haveGift()) {
                            // 有赠品的情况
                            holder.setBackground(R.id.layout_item, R.color.gift_order);
                        } else {
                            // 未选中订单明细项
                            holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                        }
                    }
                }
            }


            // 三计量数量
            private void updateThreeUnitQty(ViewHolder holder, Boolean hasStockDtl, BigDecimal orderQty, BigDecimal qty, OrderStockDtlVo stockDtl, BigDecimal luQty, BigDecimal midQty, Goods.SaleMode saleMode, String luUnit, String midUnit, String unit) {
                // This runs only when goodsQtys holds exactly two entries. The first fills tv_qty
                // and the second fills txt_qty after a slash; for example "12" and "10" show as
                // "12" and "/10". txt_qty is not touched when the second text is empty.
                if (goodsQtys != null && goodsQtys.length == 2) {

                    String newQty = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivityEvolution.this, goodsQtys[0], hasStockDtl, orderQty, qty, stockDtl, isTruckSale(), luQty, midQty, saleMode, luUnit, midUnit, unit);
                    String oldQty = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivityEvolution.this, goodsQtys[1], hasStockDtl, orderQty, qty, stockDtl, isTruckSale(), luQty, midQty, saleMode, luUnit, midUnit, unit);
                    holder.setText(R.id.tv_qty, newQty);
                    if (StringUtils.isNotEmpty(oldQty)) {
                        holder.setText(R.id.txt_qty, "/" + oldQty);
                    }
                }
            }

        };

        // orderType is an int passed by value, so the cart adapter keeps the value it has at this
        // moment. It must already be set before initAdapters runs.
        shoppingCartAdapter = new ShoppingCartAdapter(this, R.layout.item_cart, orderType, new ShoppingCartAdapter.ShoppingCartCallback() {
            @Override
            public void showTripleUnitKeyboard(Billing billing, GoodsVo goodsVo) {
                // 三单位键盘
                BillingActivityEvolution.this.showThreeKeyboard(billing, goodsVo);
            }

            @Override
            public void showDoubleUnitKeyboard(Billing billing, GoodsVo goodsVo) {
                // 双单位键盘
                BillingActivityEvolution.this.showDoubleKeyboard(billing, goodsVo);
            }

            @Override
            public void showSingleUnitKeyboard(Billing billing, GoodsVo goodsVo) {
                // 单单位键盘
                BillingActivityEvolution.this.showNumberKeyboard(billing, goodsVo);
            }
        });
    }
    /**
     * 控制折扣率行的显示
     */
    private boolean useDiscountRate; // 是否用折扣率
    private boolean hasSettingPrice;
    private String approveModifiedPriceControl;
	/**
	 * "1" blocks orders with out-of-range prices, and "0" asks whether to continue. Any other
	 * value, including null or empty, skips the check.
	 */
	private String approveUnnormalPriceControl;// 未按价格控制的审批方式
    private String approveGiftControl;

    /**
     * 以折扣率计算金额
     */
    private BigDecimal applyDiscountRate(BigDecimal money) {
        // The rate is a percentage and must be strictly positive to apply. Example: money 200 at
        // rate 85 gives 200 * 85 / 100 = 170. A null, zero or negative rate returns money
        // unchanged.
        if (money != null && defaultDiscountRate != null && defaultDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
            return NumberUtils.divide(NumberUtils.multiply(money, defaultDiscountRate), new BigDecimal(100));
        } else {
            return money;
        }
    }

    /**
     * 刷新词条适配器
     */
    public void refreshRecordAdapter() {
        // The adapter gets one entry per record; every entry is the same empty GoodsVo instance,
        // so only the count carries information.
        List<GoodsVo> goodsVoList = new ArrayList<>();
        GoodsVo goodsVo = new GoodsVo();
        for (int i = 0; i < records.size(); i++) {
            goodsVoList.add(goodsVo);
        }
        mBillingAdapter.notifyDataSetChanged(goodsVoList);
    }

    private void setOrderDtl(OrderDtlVo orderDtl) {
        Billing billing;
        // A negative sale quantity is matched against return billings (type 41), anything else,
        // including a null quantity, against sale billings (type 1).
        if (orderDtl.getSaleQty() != null && orderDtl.getSaleQty().compareTo(BigDecimal.ZERO) == -1) {
            billing = findBilling(orderDtl.getGoods(), 41);
        } else {
            billing = findBilling(orderDtl.getGoods(), 1);
        }
        if (billing != null) { // 如果存在涉及本次商品的数据
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }
        } else {
            // A new billing takes billingType, not the type used for the lookup above, so a
            // negative-quantity detail with no matching return billing is filed under billingType.
            billing = new Billing();
            billing.setCommonType(billingType);
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }
            billings.add(billing);
        }
        // A mixed update always treats the order as type 2 (mixed) from here on.
        if (BooleanUtils.isTrue(isMixUpdate)) {
            orderType = 2;
        }
        calculateTotal();
    }

    private void addBilling(Billing billing) {
        // Prevents the same billing from being listed twice when it is re-added after editing.
        if (!billings.contains(billing)) {
            billings.add(billing);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    private void removeOrderDtl(OrderDtlVo orderDtl) {
        Billing billing;
        if (orderDtl.getSaleQty() != null && orderDtl.getSaleQty().compareTo(BigDecimal.ZERO) == -1) { // 可能退货
            billing = findBilling(orderDtl.getGoods(), 41);
        } else {
            billing = findBilling(orderDtl.getGoods(), 1);
        }
        if (billing != null) {
            // The billing is dropped from the cart only when removeOrderDtl() returns false;
            // otherwise it stays with its remaining content.
            if (!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }
        shoppingCartAdapter.notifyDataSetChanged(billings);
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * 移除空的billing
     */
    private void removeBillingIfEmpty(Billing billing) {
        // A null billing still triggers the adapter refresh and recomputation.
        if (billing != null) {
            if (!billing.removeOrderDtl()) {
                billings.remove(billing);
            }
        }
        shoppingCartAdapter.notifyDataSetChanged(billings);
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * 移除billing
     */
    private void removeBilling(Billing billing) {
        if (billings.contains(billing)) {
            billings.remove(billing);
            // The total is recomputed only when something was removed; the adapters are refreshed
            // either way.
            calculateTotal();
        }
        shoppingCartAdapter.notifyDataSetChanged(billings);
        mBillingAdapter.notifyDataSetChanged();
    }

    private void setGift(OrderDtlVo gift) {
        Billing billing;
        if (gift.getSaleQty() != null && gift.getSaleQty().compareTo(BigDecimal.ZERO) == -1) { // 可能退货，查找退货
            billing = findBilling(gift.getGoods(), 41);
        } else {
            billing = findBilling(gift.getGoods(), 1);
        }
        if (billing != null) { // 如果存在涉及本次商品的数据
            // saleMode is dereferenced here, so it must be set before a gift arrives.
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(gift);
            } else {
                billing.setGiftBig(gift);
            }
        } else { // 商品去重，如果涉及本次商品的数据不存在，则新建，并将数据存入
            billing = new Billing();
            billing.setCommonType(billingType);
            if (saleMode.equals(Goods.SaleMode.sparePartsSales)) {
                billing.setGiftSmall(gift);
            } else {
                billing.setGiftBig(gift);
            }
            billings.add(billing);
        }
        // Unlike setOrderDtl, this refreshes only the buttons and does not recompute the totals.
        updateButtonVisibility();
    }

    private void removeGift(OrderDtlVo gift) {
        Billing billing;
        // The sale quantity is read without a null check, so a gift must always carry one.
        if (gift.getSaleQty().compareTo(BigDecimal.ZERO) == -1) { // 如果SaleQty小于0，则为退货数据
            billing = findBilling(gift.getGoods(), 41);
        } else {
            billing = findBilling(gift.getGoods(), 1);
        }
        if (billing != null) { // 存在涉及本次商品的数据
            // The polarity is the reverse of removeOrderDtl: here the billing leaves the cart when
            // removeGift() returns true.
            if (billing.removeGift()) {
                billings.remove(billing);
            }
        }
        shoppingCartAdapter.notifyDataSetChanged(billings);
        updateButtonVisibility();
    }

    /**
     * 计算总金额，考虑单据混合，需要根据不同情况处理
     */
    private void calculateTotal() {
        // A mixed cart keeps separate sale and return headers, so totals are split by billing type
        // instead of summed into order.
        if (isMixBilling) {
            calculateSplitTotal();
        } else {
            calculateNormalTotal();
        }
    }

    /**
     * 计算正常总金额，不考虑单据混合
     */
    private void calculateNormalTotal() {
        BigDecimal money = BigDecimal.ZERO;
        if (order != null) {
            if (billings != null) {
                for (Billing billing : billings) {
                    if (billing.haveOrderDtl()) {
                        money = NumberUtils.add(money, billing.getMoney());
                    }
                }
            }
            // Receivable and total are always set to the same value. With a null order nothing is
            // written, but the buttons and status bar are still refreshed.
            order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(money));
            order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(money));
        }
        updateButtonVisibility();
        refreshStatusBar();
    }

    /**
     * 计算混合售卖总金额
     */
    private void calculateSplitTotal() {
        List<Billing> addBillings = new ArrayList<>();
        List<Billing> returnBillings = new ArrayList<>();
        // Billings whose type is neither 1 nor 41 count toward neither header. The billings list
        // must be non-null here.
        for (Billing billing : billings) {
            if (billing.getCommonType() == 1) {
                addBillings.add(billing);
            } else if (billing.getCommonType() == 41) {
                returnBillings.add(billing);
            }
        }
        // 计算销售单头总额
        if (addOrder != null) {
            BigDecimal money = BigDecimal.ZERO;
            if (addBillings.size() > 0) {
                for (Billing billing : addBillings) {
                    // Only billings holding an order detail contribute, so a gift-only billing
                    // adds nothing to the total.
                    if (billing.haveOrderDtl()) {
                        money = NumberUtils.add(money, billing.getMoney());
                    }
                }
            }
            addOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(money));
            addOrder.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(money));
        }
        // 计算退货单金额
        if (returnOrder != null) {
            BigDecimal money = BigDecimal.ZERO;
            if (returnBillings.size() > 0) {
                for (Billing billing : returnBillings) {
                    if (billing.haveOrderDtl()) {
                        money = NumberUtils.add(money, billing.getMoney());
                    }
                }
            }
            returnOrder.setTotalMoney(FieldLengthLimit.saveDecimalPoint(money));
            returnOrder.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(money));
        }
        updateButtonVisibility();
        refreshStatusBar();
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order);
        listView.setAdapter(mBillingAdapter);
        // Pull to refresh is enabled at both ends of the list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(onItemLongClickListener);
        // Reaching the last visible item loads the page held in currentPage2.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(currentPage2);
            }
        });

    }

    private void startCombinedPromotion(Billing billing, GoodsVo goods) {
        OrderVo tempOrder;
        if (isMixBilling) {
            if (billing.getCommonType() == 41) {
                tempOrder = returnOrder;
            } else {
                tempOrder = addOrder;
            }
        } else {
            tempOrder = order;
        }
        Bundle bundle = new Bundle();
        OrderDtlVo orderDtlVo;
        if (billing != null && billing.getOrderDtlBig() != null) {
            // An existing detail is reused and mutated in place; a missing discount rate is filled
            // from the order default.
            orderDtlVo = billing.getOrderDtlBig();
            if (orderDtlVo != null && goods.getQty() != null) {
                orderDtlVo.setQty(goods.getQty());
            }
            if (orderDtlVo != null && orderDtlVo.getDiscountRate() == null)
                orderDtlVo.setDiscountRate(defaultDiscountRate);
        } else {
            orderDtlVo = OrderUtils.getOrderDtlBig(goods);
            orderDtlVo.setDiscountRate(defaultDiscountRate);
            if (orderDtlVo != null && goods.getQty() != null) {
                orderDtlVo.setQty(goods.getQty());
            }
        }
        // The order quantity and quantity are always copied from goods last, whichever branch
        // produced the detail.
        orderDtlVo.setOrderQty(goods.getOrderQty());
        orderDtlVo.setQty(goods.getQty());
        bundle.putSerializable("order_dtl", orderDtlVo);
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putSerializable("orderType", tempOrder.getType());
        // 限制负库存下单
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        // 限制负库存销售
        bundle.putBoolean("is_allow_sale_negative_inventory", allowOverSaleQty);
        bundle.putBoolean("is_can_order_all_stock", canOrderAllStock);
        bundle.putString("delivery_warehouse", tempOrder.getDeliveryWarehouse());
        bundle.putBoolean("is_Return_Reason", isCartShown);
        bundle.putSerializable("default_return_reason", returnReason);
        // A mixed update reports orderType 2 to the result; otherwise a mixed cart reports the
        // billing's own type (1 or 41).
        if (isMixBilling) {
            if (orderType == 2) {
                startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, Common.COMBINED_PROMOTION_ORDER, orderType);
            } else {
                startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, Common.COMBINED_PROMOTION_ORDER, billing.getCommonType());
            }
        } else {
            startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, Common.COMBINED_PROMOTION_ORDER, orderType);
        }
    }

    private void startPlaceOrder(Billing billing, Record record, GoodsVo goods) {
        OrderVo tempOrder;
        boolean isReturn;
        if (isMixBilling) {
            if (billing.getCommonType() == 41) {
                tempOrder = returnOrder;
            } else {
                tempOrder = addOrder;
            }
            // In a mixed cart the return flag follows the billing type; otherwise it comes from
            // the order header.
            isReturn = billing.getCommonType() == 41;
        } else {
            tempOrder = order;
            isReturn = tempOrder.getIsReturn();
        }
        Bundle bundle = new Bundle();
        // billing must be non-null here; it is read before any branch.
        int commonType = billing.getCommonType();
        // This forces orderType to 2 in the field itself, so later calls see the mixed type as
        // well.
        if (BooleanUtils.isTrue(isMixUpdate)) {
            orderType = 2;
        }
        // The return flag is sent only for mixed (2) and return (41) order types.
        if (orderType == 2 || orderType == 41) {
            bundle.putBoolean("is_billing_return", isReturn);
        }
        // Quantity statistics are passed only when exactly two entries exist.
        if (goodsQtys != null && goodsQtys.length == 2) {
            bundle.putSerializable("order_goods_qty1", goodsQtys[0]);
            bundle.putSerializable("order_goods_qty2", goodsQtys[1]);
        }
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putBoolean("is_Return_Reason", isCartShown);

        // 限制负库存下单
        bundle.putBoolean("is_allow_negative_inventory", allowNegativeInventory);
        // 限制负库存销售
        bundle.putBoolean("is_allow_sale_negative_inventory", allowOverSaleQty);
        bundle.putBoolean("is_can_order_all_stock", canOrderAllStock);
        bundle.putBoolean("is_price_change_by_lu_qty", hasSettingPrice);
        bundle.putBoolean("is_use_discount_rate", useDiscountRate);
        // 手动审批，是否需要手动审批，审批控制规则
        bundle.putBoolean("manual_approve_order_modified_price", manualApproveModifiedPrice);
        bundle.putString("approve_order_modified_price_control", approveModifiedPriceControl);
        // 手动审批允许申报的非标准价
        bundle.putBoolean("manual_approve_order_unnormal_price", manualApproveUnnormalPrice);
        bundle.putString("approve_order_unnormal_price_control", approveUnnormalPriceControl);
        // 是否管控商品单价
        bundle.putBoolean("is_price_control", priceControl);
        // 手动审批下单赠品  是否需要审批，审批规则
        bundle.putBoolean("manual_approve_order_gift", manualApproveGift);
        bundle.putString("approve_order_gift_control", approveGiftControl);

        bundle.putString("customer_id", tempOrder.getCustomer());
        bundle.putString("delivery_warehouse", tempOrder.getDeliveryWarehouse());
        bundle.putSerializable("default_return_reason", returnReason);
        // Price change is allowed unless the goods explicitly disable it.
        if (goods.getEnablePriceChange() != null) {
            bundle.putBoolean("enable_price_change", goods.getEnablePriceChange() == true ? true : false);
        } else {
            bundle.putBoolean("enable_price_change", true);
        }
        // In record mode an entry whose goods has no id is replaced by the goods stored on the
        // record.
        if (BooleanUtils.isTrue(recordMode)) {
            if (StringUtils.isEmpty(goods.getId())) {
                if (record != null) {
                    goods = record.getGoods();
                }
            }
        }
        // Branch order matters: goods with an available period go first unless the order is an
        // owe-goods order, then three-unit goods, then bulk goods, then everything else. Request
        // codes are 59, 78, 59 and 58 in that order.
        if (goods.getAvailablePeriod() != null && (tempOrder != null && tempOrder.getType() != null && !tempOrder.getType().equals(Order.Type.oweGoodsOrder))) {
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            // 订单的默认折扣率，只取 销售，混合 以及 退货 的
            if (goods.getRecentDiscountRate() != null) {
                // The recent discount rate is always taken for mixed (2) and return (41) orders,
                // even when it is zero; a sale order (1) takes it only when nonzero, and any other
                // type gets the order default. Example: recent rate 0 on a sale order sends "100",
                // on a return order sends "0".
                if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }
            bundle.putSerializable("orderType", tempOrder.getType());
            bundle.putSerializable("orderStatus", tempOrder.getStatus());
            if (isMixBilling) {
                if (orderType == 2) {
                    startActivityForResult(AvailablePeriodActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, orderType);
                } else {
                    startActivityForResult(AvailablePeriodActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, commonType);
                }
            } else {
                startActivityForResult(AvailablePeriodActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, orderType);
            }
        } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            // 订单的默认折扣率，只取 销售，混合 以及 退货 的
            if (goods.getRecentDiscountRate() != null) {
                if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }
            bundle.putSerializable("orderType", tempOrder.getType());
            bundle.putSerializable("orderStatus", tempOrder.getStatus());
            if (isMixBilling) {
                if (orderType == 2) {
                    startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_THREE_UNIT, orderType);
                } else {
                    startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_THREE_UNIT, commonType);
                }
            } else {
                startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_THREE_UNIT, orderType);
            }
        } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // 订单的默认折扣率，只取 销售，混合 以及 退货 的
            if (goods.getRecentDiscountRate() != null) {
                if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(goods.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }
            bundle.putSerializable("record", record);
            bundle.putSerializable("goods", goods);
            bundle.putSerializable("billing", billing);
            bundle.putSerializable("orderType", tempOrder.getType());
            bundle.putSerializable("orderStatus", tempOrder.getStatus());
            if (isMixBilling) {
                if (orderType == 2) {
                    startActivityForResult(PlaceOrderUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, orderType);
                } else {
                    startActivityForResult(PlaceOrderUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, commonType);
                }
            } else {
                startActivityForResult(PlaceOrderUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, orderType);
            }
        } else {
            if (record != null) {
                bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());
            }
            if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                bundle.putSerializable("gift", billing.getGiftSmall());
            } else {
                bundle.putSerializable("gift", billing.getGiftBig());
            }
            // The small-unit detail is preferred over the big-unit one; a fresh detail is built
            // only when the billing has neither.
            if (billing.getOrderDtlSmall() != null) {
                bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());
            } else if (billing.getOrderDtlBig() != null) {
                bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
            } else {
                OrderDtlVo orderDtlVo;
                if (record != null && record.getOrderStockDtlSmall() != null) {
                    orderDtlVo = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());
                    // A record's goods in spare-parts mode is priced per unit; any other non-null
                    // mode uses the lu price and unit.
                    if (record.getGoods().getSaleMode() != null) {
                        orderDtlVo.setSalePrice(ObjectUtils.equals(record.getGoods().getSaleMode(),
                                Goods.SaleMode.sparePartsSales) ? record.getGoods().getPrice() : record.getGoods().getLuPrice());
                        orderDtlVo.setSaleUnit(ObjectUtils.equals(record.getGoods().getSaleMode(),
                                Goods.SaleMode.sparePartsSales) ? record.getGoods().getUnit() : record.getGoods().getLuUnit());
                    } else {
                        orderDtlVo.setSalePrice(record.getGoods().getPrice());
                        orderDtlVo.setSaleUnit(record.getGoods().getUnit());
                    }
                } else if (goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    orderDtlVo = OrderUtils.getOrderDtlSmall(goods);
                } else {
                    orderDtlVo = OrderUtils.getOrderDtlBig(goods);
                }
                // 订单的默认折扣率，只取 销售，混合 以及 退货 的
                if (goods.getRecentDiscountRate() != null) {
                    if ((NumberUtils.isNotZero(goods.getRecentDiscountRate()) && orderType == 1) || orderType == 2 || orderType == 41) {
                        orderDtlVo.setDiscountRate(goods.getRecentDiscountRate());
                    } else {
                        orderDtlVo.setDiscountRate(defaultDiscountRate);
                    }
                } else {
                    orderDtlVo.setDiscountRate(defaultDiscountRate);
                }
                bundle.putSerializable("order_dtl", orderDtlVo);
            }
            // This overwrites the activity-wide saleMode, which later decides whether setOrderDtl
            // and setGift fill the small or the big slot.
            saleMode = goods.getSaleMode();
            bundle.putSerializable("saleMode", saleMode);
            bundle.putSerializable("orderType", tempOrder.getType());
            bundle.putSerializable("orderStatus", tempOrder.getStatus());
            bundle.putString("goods_id", goods.getId());
            bundle.putSerializable("goods", goods);
            // getPriceSource() must be non-null for goods reaching this branch.
            bundle.putString("price_source", goods.getPriceSource().toString());
            if (isMixBilling) {
                if (orderType == 2) {
                    startActivityForResult(PlaceOrderActivity.class, bundle, Common.REQUEST_PLACE_ORDER, orderType);
                } else {
                    startActivityForResult(PlaceOrderActivity.class, bundle, Common.REQUEST_PLACE_ORDER, commonType);
                }
            } else {
                startActivityForResult(PlaceOrderActivity.class, bundle, Common.REQUEST_PLACE_ORDER, orderType);
            }
        }
    }

    private GoodsVo findGoodsById(List<GoodsVo> goodsVos, String id) {
        // Returns the first match or null. The comparison is null-safe, so a null id matches goods
        // whose id is null.
        for (GoodsVo goods : goodsVos) {
            if (StringUtils.equals(goods.getId(), id)) {
                return goods;
            }
        }
        return null;
    }

    /**
     * This method stores the discount to use, then picks a keyboard from the sale mode. Before
     * showing it, the method may run a price check. The keyboard opens at most once per call,
     * either directly or from a dialog's "yes" button.
     */
    private void checkPriceAndShowKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // 保存折扣
        if (goodsVo.getRecentDiscountRate() != null) {
            // intValue drops any fraction of the discount rate, so 95.5 is stored as 95. The value
            // is written on every call before any price check, even when the order is then
            // blocked.
            SharedPreferencesUtils.putInt(this, "num", "discount", goodsVo.getRecentDiscountRate().intValue());
        } else {
            // Without a recent discount for this goods item, 100 is stored, which means no
            // discount.
            SharedPreferencesUtils.putInt(this, "num", "discount", defaultDiscountRate.intValue());
        }
        // goodsVo and its sale mode must not be null here, because getSaleMode().equals is called
        // on them directly. Three-unit goods go to the three-part keyboard, bulk goods to the
        // two-part keyboard, and all others to the number keyboard.
        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {// 三单位销售
            // Mode "1" blocks the order when a price is out of range. It applies only when manual
            // approval is on and priceControl is true. Mode "0" below does not look at
            // priceControl.
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && approveUnnormalPriceControl.equals("1") && BooleanUtils.isTrue(priceControl)) {// 超出价格范围时不能下单
                // A line already on the billing wins. Otherwise a default line is built from the
                // goods, so the check also runs before the user has entered anything.
                final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                final OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
                final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                BigDecimal luQty = goodsVo.getLuQty();
                BigDecimal midQty = goodsVo.getMidQty();
                // Only the first non-null line in the order big, center, small is checked. If a
                // whole-piece line exists, the middle-pack and loose-piece prices are not checked
                // at all, even when they are out of range.
                if (orderDtlBig != null) {
                    // A missing sale price counts as zero. With any nonzero lower bound, a line
                    // without a price therefore always fails the lower-bound check.
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    // A bound of zero means no limit in that direction. Because compareTo must
                    // return exactly -1, a price equal to the bound passes. The upper bound is
                    // checked only when the lower one passes, so at most one dialog is shown.
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        // In blocking mode the dialog passes false where the asking dialogs pass
                        // true. Its confirm button only dismisses the loading indicator, and no
                        // keyboard is opened from this path.
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                // Only the confirm button is handled. Any other view id leaves the
                                // loading indicator as it is.
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        // The price is in range, or no limit applies, so entry continues.
                        showThreeKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlCenter != null) {
                    BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // Middle-pack bounds are derived from this line's stored bounds by
                        // dividing by luQty and multiplying by midQty. For example, a bound of 120
                        // with luQty 24 and midQty 6 gives 120 / 24 = 5, then 5 × 6 = 30, and the
                        // price is compared against 30. The result, not the stored value, is what
                        // the dialog shows.
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showThreeKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlSmall != null) {
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // Loose-piece bounds are this line's stored bounds divided by luQty. For
                        // example, a bound of 120 with luQty 24 gives 5, and salePrice is compared
                        // against 5. midQty plays no part here, even in three-unit mode.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showThreeKeyboard(billing, goodsVo);
                    }
                } else {
                    // With no big, center or small line available, the three-part keyboard opens
                    // without a check.
                    showThreeKeyboard(billing, goodsVo);
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && "0".equals(approveUnnormalPriceControl)) {// 超出价格范围时询问是否继续
                final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                final OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
                final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                BigDecimal luQty = goodsVo.getLuQty();
                BigDecimal midQty = goodsVo.getMidQty();
                if (orderDtlBig != null) {
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        // The dialog text puts two single spaces between the bound and the
                        // question. "Yes" goes on to the keyboard exactly as an in-range price
                        // would.
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showThreeKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlCenter != null) {
                    BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.multiply(NumberUtils.divide(minSalePrice, luQty), midQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.multiply(NumberUtils.divide(maxSalePrice, luQty), midQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showThreeKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlSmall != null) {
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showThreeKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showThreeKeyboard(billing, goodsVo);
                    }
                } else {
                    showThreeKeyboard(billing, goodsVo);
                }
            } else {
                showThreeKeyboard(billing, goodsVo);
            }
        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {// 散装销售
            // This is the same blocking rule as in three-unit mode. approveUnnormalPriceControl
            // must be "1", manual approval must be on, and priceControl must be true.
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && "1".equals(approveUnnormalPriceControl) && BooleanUtils.isTrue(priceControl)) {// 超出价格范围时不能下单
                final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                BigDecimal luQty = goodsVo.getLuQty();
                if (orderDtlBig != null) {
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showDoubleKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlSmall != null) {
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    if (minSalePrice != null) {
                        // This is the same scaling as in three-unit mode. A bound of 120 with
                        // luQty 24 is compared as 5.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showDoubleKeyboard(billing, goodsVo);
                    }
                } else {
                    // With neither line present, nothing is checked and the two-part keyboard
                    // opens.
                    showDoubleKeyboard(billing, goodsVo);
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && "0".equals(approveUnnormalPriceControl)) {// 超出价格范围时询问是否继续
                final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                BigDecimal luQty = goodsVo.getLuQty();
                if (orderDtlBig != null) {
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showDoubleKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showDoubleKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showDoubleKeyboard(billing, goodsVo);
                    }
                } else if (orderDtlSmall != null) {
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    if (minSalePrice != null) {
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) {
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showDoubleKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showDoubleKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showDoubleKeyboard(billing, goodsVo);
                    }
                } else {
                    showDoubleKeyboard(billing, goodsVo);
                }
            } else {
                showDoubleKeyboard(billing, goodsVo);
            }
        } else {// 其他销售方式（整件销售、配件销售等）
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && "1".equals(approveUnnormalPriceControl) && BooleanUtils.isTrue(priceControl)) {// 超出价格范围时不能下单
                OrderDtlVo orderDtlVo = null;
                // The null tests on goodsVo and its sale mode here come after getSaleMode().equals
                // has already run above. They only choose which line to check.
                if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                    orderDtlVo = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                } else if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())) {
                    orderDtlVo = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                }
                if (orderDtlVo != null) {
                    BigDecimal salePrice = orderDtlVo.getSalePrice() != null ? orderDtlVo.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlVo.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlVo.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 确定
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        // The price is within range for entire or spare-parts sale, so the number
                        // keyboard opens.
                        showNumberKeyboard(billing, goodsVo);
                    }
                } else {
                    // No line to check means the number keyboard opens without any price dialog.
                    showNumberKeyboard(billing, goodsVo);
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(approveUnnormalPriceControl) && "0".equals(approveUnnormalPriceControl)) {// 超出价格范围时询问是否继续
                OrderDtlVo orderDtlVo = null;
                if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                    orderDtlVo = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
                } else if (goodsVo != null && goodsVo.getSaleMode() != null && Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode())) {
                    orderDtlVo = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
                }
                if (orderDtlVo != null) {
                    BigDecimal salePrice = orderDtlVo.getSalePrice() != null ? orderDtlVo.getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlVo.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlVo.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1 && minSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showNumberKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else if (maxSalePrice != null && salePrice.compareTo(maxSalePrice) == 1 && maxSalePrice.compareTo(BigDecimal.ZERO) != 0) {
                        DialogUtils.showUserDefinedDialog(this, R.string.tips, "[" + "已超过该商品：" + orderDtlVo.getGoodsName() + "的销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]" + " " + " " + "是否继续？", R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                            @Override
                            public void onClick(int viewId) {
                                if (viewId == R.id.tv_yes) {// 是
                                    showNumberKeyboard(billing, goodsVo);
                                } else if (viewId == R.id.tv_no) {// 否
                                    dismissLoading();
                                }
                            }
                        });
                    } else {
                        showNumberKeyboard(billing, goodsVo);
                    }
                } else {
                    showNumberKeyboard(billing, goodsVo);
                }
            } else {
                showNumberKeyboard(billing, goodsVo);
            }
        }
    }
    /**
     * 转库仓库
     */
    //调拨出/入
    //默认退货仓
    private String transferWarehouse;//转单 有店铺选中仓库

	/**
	 * Gift type stamped onto every gift row that saveQtys keeps.
	 */
    /**
     * Gift type written onto every gift line saved through the gift keyboard.
     */
	//促销类型:不是标准就是赠品!
	private String defaultGiftType2 = "\u6807\u51c6";

	// Shows the quantity keyboard for a goods item and writes the entered quantities back to the billing.
	private void showThreeKeyboard(final Billing billing, final GoodsVo goodsVo) {
		// Billings that already hold available-period rows go through startPlaceOrder instead of
		// this keyboard.
		if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
			startPlaceOrder(billing, null, goodsVo);
		} else {
			// Rows already on the billing are reused, so the keyboard edits them in place; missing
			// rows are built fresh from the goods.
			OrderDtlVo bigOrderDtlVo = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
			OrderDtlVo centerOrderDtlVo = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goodsVo);
			OrderDtlVo smallOrderDtlVo = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
			OrderDtlVo bigOrderDtlVo2 = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
			OrderDtlVo centerOrderDtlVo2 = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goodsVo);
			OrderDtlVo smallOrderDtlVo2 = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
			// Return-type (41) goods with an available period skip the keyboard and are added
			// directly.
			if (billing.getCommonType() == 41 && goodsVo.getAvailablePeriod() != null) {
				if (isMixBilling) {
					addGoods(goodsVo, billing.getCommonType());
				} else {
					addGoodsToBilling(goodsVo);
				}
				return;
			}
			// The keyboard opens only when all three unit rows have a non-zero sale price;
			// otherwise the goods go through the add path at the end.
			if (NumberUtils.isNotZero(bigOrderDtlVo.getSalePrice()) && NumberUtils.isNotZero(centerOrderDtlVo.getSalePrice())
					&& NumberUtils.isNotZero(smallOrderDtlVo.getSalePrice())) {
				// Mixed billing writes to the return order for type 41 and to the add order
				// otherwise; plain billing uses the single order.
				OrderVo _OrderVo = isMixBilling ? (billing.getCommonType() == 41 ? returnOrder : addOrder) : order;
				// With a remembered warehouse: a truck sale ships from it, type 41 prefers the
				// transfer warehouse, then the selected warehouse, then the customer's default.
				if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
					if (isTruckSale()) {
						_OrderVo.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
					} else {
						if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
							_OrderVo.setDeliveryWarehouse(transferWarehouse);
						} else if (StringUtils.isEmpty(selectedWarehouse)) {
							_OrderVo.setDeliveryWarehouse(customer.getDeliveryWarehouse());
						} else {
							_OrderVo.setDeliveryWarehouse(selectedWarehouse);
						}
					}
				} else {
					if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
						_OrderVo.setDeliveryWarehouse(transferWarehouse);
					} else {
						_OrderVo.setDeliveryWarehouse(_OrderVo.getDeliveryWarehouse());
					}
				}
				// Goods flagged as default gift get the six-field keyboard that also edits gift
				// rows; other goods get the sale-only keyboard.
				if (BooleanUtils.isTrue(goodsVo.getIsDefaultGift())) {
					numberKeyboardManager.showThreeKeyboardPresent(isTruckSale(), goodsVo.getId(), _OrderVo.getId(),
							!canOrderAllStock ? _OrderVo.getDeliveryWarehouse() : null,
							goodsVo.getLuQty(), goodsVo.getMidQty(),
							bigOrderDtlVo, centerOrderDtlVo, smallOrderDtlVo,
							bigOrderDtlVo2, centerOrderDtlVo2, smallOrderDtlVo2,
							new ThreeKeyboardPresentFragment.Callback() {

								@Override
								public boolean callback(String bigQty, String centerQty, String smallQty, String bigQty2,
														String centerQty2, String smallQty2,
														String saleQty) {
									// Strips thousands separators so the sale quantity parses as a
									// number; an empty value stays empty and turns off the
									// over-sale check.
									String saleQty2 = null;
									if (StringUtils.isNotEmpty(saleQty)) {
										saleQty2 = saleQty.replace(",", "");
									} else {
										saleQty2 = saleQty;
									}
									if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(centerQty) || StringUtils.isNotEmpty(smallQty) || StringUtils.isNotEmpty(bigQty2) || StringUtils.isNotEmpty(centerQty2)

											|| StringUtils.isNotEmpty(smallQty2)) {
										// Unit sizes come from a fresh small-unit row of the
										// goods, not from the rows being edited.
										BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
										BigDecimal midQty = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
										// A zero unit size would make divideAndRemainder throw, so
										// it is treated as 1, which leaves that unit's split
										// unchanged.
										if (!NumberUtils.isNotZero(luQty)) {
											luQty = BigDecimal.ONE;
										}
										if (!NumberUtils.isNotZero(midQty)) {
											midQty = BigDecimal.ONE;
										}
										// Quantities are either taken as entered or summed in small units and split back into big/center/small
										String bigQtyResult = null;
										String centerQtyResult = null;
										String smallQtyResult = null;
										// Example with luQty 24 and midQty 6: 1 big, 5 center, 7
										// small gives 24 + 30 + 7 = 61 small; 61 / 24 = 2 rem 13;
										// 13 / 6 = 2 rem 1, saved as 2 big, 2 center, 1 small.
										if ((availablePeriodMode || goodsVo.getAvailablePeriod() != null) && (NumberUtils.isNotZero(centerQty) || NumberUtils.isNotZero(smallQty))) {
											BigDecimal tempQty = BigDecimal.ZERO;
											if (NumberUtils.isNotZero(bigQty)) {
												tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
											}
											if (NumberUtils.isNotZero(centerQty)) {
												tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty), midQty));
											}
											if (NumberUtils.isNotZero(smallQty)) {
												tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty));
											}
											BigDecimal[] result = tempQty.divideAndRemainder(luQty);
											BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
											bigQtyResult = ObjectUtils.toString(result[0]);
											centerQtyResult = ObjectUtils.toString(result2[0]);
											smallQtyResult = ObjectUtils.toString(result2[1]);
										} else {
											// Truck-sale sales orders for goods with an available
											// period are normalized the same way; everything else
											// keeps the quantities as entered.
											if (isTruckSale() && goodsVo.getAvailablePeriod() != null && _OrderVo != null && _OrderVo.getType() != null
													&& Order.Type.salesOrder.equals(_OrderVo.getType()) && (NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(centerQty))) {
												BigDecimal tempQty = BigDecimal.ZERO;
												if (NumberUtils.isNotZero(bigQty)) {
													tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
												}
												if (NumberUtils.isNotZero(centerQty)) {
													tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty), midQty));
												}
												if (NumberUtils.isNotZero(smallQty)) {
													tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty));
												}
												BigDecimal[] result = tempQty.divideAndRemainder(luQty);
												BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
												bigQtyResult = ObjectUtils.toString(result[0]);
												centerQtyResult = ObjectUtils.toString(result2[0]);
												smallQtyResult = ObjectUtils.toString(result2[1]);
											} else {
												bigQtyResult = bigQty;
												centerQtyResult = centerQty;
												smallQtyResult = smallQty;
											}
										}
										String bigQtyResult2 = null;
										String centerQtyResult2 = null;
										String smallQtyResult2 = null;
										// Gift quantities are split under the same rules, but with
										// the gift fields as the trigger.
										if ((availablePeriodMode || goodsVo.getAvailablePeriod() != null) && (NumberUtils.isNotZero(centerQty2) || NumberUtils.isNotZero(smallQty2))) {
											BigDecimal tempQty = BigDecimal.ZERO;
											if (NumberUtils.isNotZero(bigQty2)) {
												tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty2), luQty);
											}
											if (NumberUtils.isNotZero(centerQty2)) {
												tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty2), midQty));
											}
											if (NumberUtils.isNotZero(smallQty2)) {
												tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty2));
											}
											BigDecimal[] result = tempQty.divideAndRemainder(luQty);
											BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
											bigQtyResult2 = ObjectUtils.toString(result[0]);
											centerQtyResult2 = ObjectUtils.toString(result2[0]);
											smallQtyResult2 = ObjectUtils.toString(result2[1]);
										} else {
											if (isTruckSale() && goodsVo.getAvailablePeriod() != null && _OrderVo != null && _OrderVo.getType() != null
													&& Order.Type.salesOrder.equals(_OrderVo.getType()) && (NumberUtils.isNotZero(smallQty2) || NumberUtils.isNotZero(centerQty2))) {
												BigDecimal tempQty = BigDecimal.ZERO;
												if (NumberUtils.isNotZero(bigQty2)) {
													tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty2), luQty);
												}
												if (NumberUtils.isNotZero(centerQty2)) {
													tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty2), midQty));
												}
												if (NumberUtils.isNotZero(smallQty2)) {
													tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty2));
												}
												BigDecimal[] result = tempQty.divideAndRemainder(luQty);
												BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
												bigQtyResult2 = ObjectUtils.toString(result[0]);
												centerQtyResult2 = ObjectUtils.toString(result2[0]);
												smallQtyResult2 = ObjectUtils.toString(result2[1]);
											} else {
												bigQtyResult2 = bigQty2;
												centerQtyResult2 = centerQty2;
												smallQtyResult2 = smallQty2;
											}
										}
										// Negative quantities are saved straight away with no
										// stock check.
										if (billingType == 41) {
											saveQtys(NumberUtils.toMinusBigDecimal(bigQtyResult), NumberUtils.toMinusBigDecimal(centerQtyResult),
													NumberUtils.toMinusBigDecimal(smallQtyResult),
													NumberUtils.toMinusBigDecimal(bigQtyResult2), NumberUtils.toMinusBigDecimal(centerQtyResult2),
													NumberUtils.toMinusBigDecimal(smallQtyResult2));
										} else {
											BigDecimal bigQty3 = NumberUtils.toBigDecimal(bigQtyResult);
											BigDecimal centerQty3 = NumberUtils.toBigDecimal(centerQtyResult);
											BigDecimal smallQty3 = NumberUtils.toBigDecimal(smallQtyResult);
											// Sale total in small units, used only for the stock
											// checks below.
											double saleQty5 = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigQty3, luQty), NumberUtils.multiply(centerQty3, midQty)), smallQty3)
													.doubleValue();
											BigDecimal giftBigQty3 = BigDecimal.ZERO;
											BigDecimal giftCenterQty3 = BigDecimal.ZERO;
											BigDecimal giftSmallQty3 = BigDecimal.ZERO;
											// When no gift quantity was entered, the gifts already
											// on the billing are kept, and they still count toward
											// the stock check.
											if (StringUtils.isNotEmpty(bigQtyResult2) || StringUtils.isNotEmpty(centerQtyResult2) || StringUtils.isNotEmpty(smallQtyResult2)) {
												giftBigQty3 = NumberUtils.toBigDecimal(bigQtyResult2);
												giftCenterQty3 = NumberUtils.toBigDecimal(centerQtyResult2);
												giftSmallQty3 = NumberUtils.toBigDecimal(smallQtyResult2);
											} else {
												if (billing.haveGift()) {
													if (billing.getGiftBig() != null) {
														giftBigQty3 = billing.getGiftBig().getSaleQty();
													} else {
														giftBigQty3 = BigDecimal.ZERO;
													}
													if (billing.getGiftCenter() != null) {
														giftCenterQty3 = billing.getGiftCenter().getSaleQty();
													} else {
														giftCenterQty3 = BigDecimal.ZERO;
													}
													if (billing.getGiftSmall() != null) {
														giftSmallQty3 = billing.getGiftSmall().getSaleQty();
													} else {
														giftSmallQty3 = BigDecimal.ZERO;
													}
												}
											}
											double giftQty = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(giftBigQty3, luQty), NumberUtils.multiply(giftCenterQty3, midQty)), giftSmallQty3).doubleValue();
											// Sold plus gift quantity in small units
											double qty1 = NumberUtils.add(Double.valueOf(saleQty5), Double.valueOf(giftQty));
											// qty2 is the goods quantity on hand and qty3 the sale
											// quantity passed back by the keyboard.
											double qty2 = NumberUtils.toDouble(goodsVo.getQty());
											double qty3 = NumberUtils.toDouble(NumberUtils.toBigDecimal(saleQty2));
											if (orderType == 2) {
												// Quantities already on this billing count towards the available stock
												BigDecimal qty5 = BigDecimal.ZERO;
												// Adds the getQty() of every row present on the
												// billing, sale and gift alike, as read from each
												// row without unit conversion.
												if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
													qty5 = billing.getOrderDtlBig().getQty();
												}
												if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getOrderDtlCenter().getQty());
												}
												if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getOrderDtlSmall().getQty());
												}
												if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getGiftBig().getQty());
												}
												if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getGiftCenter().getQty());
												}
												if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getGiftSmall().getQty());
												}
												qty2 = qty2 + NumberUtils.toDouble(qty5);
											}
											// Owe-goods orders skip both checks, unless orderType
											// is 2 and the order is finished.
											if (!_OrderVo.getType().equals(Order.Type.oweGoodsOrder) || (orderType == 2 && Order.Type.oweGoodsOrder.equals(_OrderVo.getType())
													&& _OrderVo.getStatus() != null && Order.Status.finished.equals(_OrderVo.getStatus()))) {
												// Returning false leaves the billing unchanged,
												// because saveQtys is not reached.
												if (isTruckSale() && !allowNegativeInventory && qty1 > qty2) {
													ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
													return false;
												}
												if (StringUtils.isNotEmpty(saleQty2) && !isTruckSale() && !allowOverSaleQty && qty1 > qty3) {
													ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
													return false;
												}
											}
											saveQtys(bigQty3, centerQty3, smallQty3, giftBigQty3, giftCenterQty3, giftSmallQty3);
										}
									}
									return true;
								}

								// Writes the six quantities onto the billing. A zero or empty
								// quantity removes that row, so entering 0 clears it.
								private void saveQtys(BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty, BigDecimal bigQty2, BigDecimal centerQty2,
													  BigDecimal smallQty2) {
									if (NumberUtils.isNotZero(bigQty)) {
										bigOrderDtlVo.setSaleQty(bigQty);
										billing.setOrderDtlBig(bigOrderDtlVo);
									} else {
										billing.removeOrderDtlBig();
									}
									if (NumberUtils.isNotZero(centerQty)) {
										centerOrderDtlVo.setSaleQty(centerQty);
										billing.setOrderDtlCenter(centerOrderDtlVo);
									} else {
										billing.removeOrderDtlCenter();
									}
									if (NumberUtils.isNotZero(smallQty)) {
										smallOrderDtlVo.setSaleQty(smallQty);
										billing.setOrderDtlSmall(smallOrderDtlVo);
									} else {
										billing.removeOrderDtlSmall();
									}
									// Gift rows
									if (NumberUtils.isNotZero(bigQty2)) {
										bigOrderDtlVo2.setSaleQty(bigQty2);
										bigOrderDtlVo2.setGiftType(defaultGiftType2);
										billing.setGiftBig(bigOrderDtlVo2);
									} else {
										billing.removeGiftBig();
									}
									if (NumberUtils.isNotZero(centerQty2)) {
										centerOrderDtlVo2.setSaleQty(centerQty2);
										centerOrderDtlVo2.setGiftType(defaultGiftType2);
										billing.setGiftCenter(centerOrderDtlVo2);
									} else {
										billing.removeGiftCenter();
									}
									if (NumberUtils.isNotZero(smallQty2)) {
										smallOrderDtlVo2.setSaleQty(smallQty2);
										smallOrderDtlVo2.setGiftType(defaultGiftType2);
										billing.setGiftSmall(smallOrderDtlVo2);
									} else {
										billing.removeGiftSmall();
									}
									// The discount rate comes from the first kept row flagged for
									// discount update, in big, center, small order. Otherwise the
									// recent rate or the default is used.
									if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(bigOrderDtlVo.getIsUpateDiscountRate())) {
										billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
									} else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(centerOrderDtlVo.getIsUpateDiscountRate())) {
										billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
									} else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(smallOrderDtlVo.getIsUpateDiscountRate())) {
										billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
									} else {
										if (goodsVo.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2
												|| orderType == 41) {
											billing.setDiscountRate(goodsVo.getRecentDiscountRate());
										} else {
											billing.setDiscountRate(defaultDiscountRate);
										}
									}
									// A billing left with no sale or gift rows is removed
									// entirely. Otherwise it is added, and truck-sale sales orders
									// with an available period reload that period's data.
									if (!billing.haveOrderDtl() && !billing.haveGift()) {
										removeBilling(billing);
									} else {
										addBilling(billing);
										if (isTruckSale() && goodsVo.getAvailablePeriod() != null && _OrderVo != null && _OrderVo.getType() != null
												&& Order.Type.salesOrder.equals(_OrderVo.getType())) {
											loadingAvailablePeriodData(billing, goodsVo);
										}
									}

								}
							});
				} else {
					final OrderDtlVo smallOrderDtlVo_temp = smallOrderDtlVo;
					final OrderDtlVo centerOrderDtlVo_temp = centerOrderDtlVo;
					final OrderDtlVo bigOrderDtlVo_temp = bigOrderDtlVo;
					// The sale-only keyboard edits the three sale rows; gift rows stay as they
					// are.
					numberKeyboardManager.showThreeKeyboard(isTruckSale(), goodsVo.getId(), _OrderVo.getId(), !canOrderAllStock ? _OrderVo.getDeliveryWarehouse() : null,
							goodsVo.getLuQty(), goodsVo.getMidQty(),
							bigOrderDtlVo_temp, centerOrderDtlVo_temp, smallOrderDtlVo_temp,
							new ThreeKeyboardFragment.Callback() {
								@Override
								public boolean callback(String bigQty, String centerQty, String smallQty, String saleQty) {
									String saleQty2 = null;
									if (StringUtils.isNotEmpty(saleQty)) {
										saleQty2 = saleQty.replace(",", "");
									} else {
										saleQty2 = saleQty;
									}
									if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(centerQty) || StringUtils.isNotEmpty(smallQty)) {
										// Unit sizes come from a fresh small-unit row of the
										// goods; a zero size is treated as 1 so divideAndRemainder
										// cannot throw.
										BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
										BigDecimal midQty = OrderUtils.getOrderDtlSmall(goodsVo).getMidQty();
										if (!NumberUtils.isNotZero(luQty)) {
											luQty = BigDecimal.ONE;
										}
										if (!NumberUtils.isNotZero(midQty)) {
											midQty = BigDecimal.ONE;
										}
										// Quantities are either taken as entered or summed in small units and split back into big/center/small
										String bigQtyResult = null;
										String centerQtyResult = null;
										String smallQtyResult = null;
										// Here availablePeriodMode alone triggers the split; the
										// goods' own available period counts only in the
										// truck-sale cases below.
										if (availablePeriodMode && (NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(centerQty))) {
											BigDecimal tempQty = BigDecimal.ZERO;
											if (NumberUtils.isNotZero(bigQty)) {
												tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
											}
											if (NumberUtils.isNotZero(centerQty)) {
												tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty), midQty));
											}
											if (NumberUtils.isNotZero(smallQty)) {
												tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty));
											}
											BigDecimal[] result = tempQty.divideAndRemainder(luQty);
											BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
											bigQtyResult = ObjectUtils.toString(result[0]);
											centerQtyResult = ObjectUtils.toString(result2[0]);
											smallQtyResult = ObjectUtils.toString(result2[1]);
										} else {
											// In mixed billing the truck-sale split applies to
											// commonType 1 rows; otherwise it applies to sales
											// orders.
											if (isMixBilling) {
												if (isTruckSale() && goodsVo.getAvailablePeriod() != null && billing.getCommonType() == 1
														&& (NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(centerQty))) {
													BigDecimal tempQty = BigDecimal.ZERO;
													if (NumberUtils.isNotZero(bigQty)) {
														tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
													}
													if (NumberUtils.isNotZero(centerQty)) {
														tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty), midQty));
													}
													if (NumberUtils.isNotZero(smallQty)) {
														tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty));
													}
													BigDecimal[] result = tempQty.divideAndRemainder(luQty);
													BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
													bigQtyResult = ObjectUtils.toString(result[0]);
													centerQtyResult = ObjectUtils.toString(result2[0]);
													smallQtyResult = ObjectUtils.toString(result2[1]);
												} else {
													bigQtyResult = bigQty;
													centerQtyResult = centerQty;
													smallQtyResult = smallQty;
												}
											} else {
												if (isTruckSale() && goodsVo.getAvailablePeriod() != null && _OrderVo != null && _OrderVo.getType() != null
														&& Order.Type.salesOrder.equals(_OrderVo.getType()) && (NumberUtils.isNotZero(smallQty) || NumberUtils.isNotZero(centerQty))) {
													BigDecimal tempQty = BigDecimal.ZERO;
													if (NumberUtils.isNotZero(bigQty)) {
														tempQty = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQty), luQty);
													}
													if (NumberUtils.isNotZero(centerQty)) {
														tempQty = NumberUtils.add(tempQty, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQty), midQty));
													}
													if (NumberUtils.isNotZero(smallQty)) {
														tempQty = NumberUtils.add(tempQty, NumberUtils.toBigDecimal(smallQty));
													}
													BigDecimal[] result = tempQty.divideAndRemainder(luQty);
													BigDecimal[] result2 = result[1].divideAndRemainder(midQty);
													bigQtyResult = ObjectUtils.toString(result[0]);
													centerQtyResult = ObjectUtils.toString(result2[0]);
													smallQtyResult = ObjectUtils.toString(result2[1]);
												} else {
													bigQtyResult = bigQty;
													centerQtyResult = centerQty;
													smallQtyResult = smallQty;
												}
											}
										}
										// Return-type billings save negative quantities without
										// any stock check.
										if (billing.getCommonType() == 41) {
											saveQtys(NumberUtils.toMinusBigDecimal(bigQtyResult), NumberUtils.toMinusBigDecimal(centerQtyResult),
													NumberUtils.toMinusBigDecimal(smallQtyResult));
										} else {
											BigDecimal bigQty3 = NumberUtils.toBigDecimal(bigQtyResult);
											BigDecimal centerQty3 = NumberUtils.toBigDecimal(centerQtyResult);
											BigDecimal smallQty3 = NumberUtils.toBigDecimal(smallQtyResult);

											double saleQty5 = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigQty3, luQty), NumberUtils.multiply(centerQty3, midQty)), smallQty3)
													.doubleValue();

											// Gift rows are not edited by this keyboard, but their
											// current sale quantities still count toward the stock
											// total.
											double giftQty3 = NumberUtils.add(
													NumberUtils.add(NumberUtils.multiply(bigOrderDtlVo2 != null ? bigOrderDtlVo2.getSaleQty() : BigDecimal.ZERO, luQty),
															NumberUtils.multiply(centerOrderDtlVo2 != null ? centerOrderDtlVo2.getSaleQty() : BigDecimal.ZERO, midQty)),
													smallOrderDtlVo2 != null ? smallOrderDtlVo2.getSaleQty() : BigDecimal.ZERO).doubleValue();

											// Sold plus gift quantity in small units
											double qty1 = NumberUtils.add(Double.valueOf(saleQty5), Double.valueOf(giftQty3));
											double qty2 = NumberUtils.toDouble(goodsVo.getQty());
											double qty3 = NumberUtils.toDouble(NumberUtils.toBigDecimal(saleQty2));

											if (orderType == 2) {
												// Quantities already on this billing count towards the available stock
												BigDecimal qty5 = BigDecimal.ZERO;
												if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
													qty5 = billing.getOrderDtlBig().getQty();
												}
												if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getOrderDtlCenter().getQty());
												}
												if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getOrderDtlSmall().getQty());
												}
												if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getGiftBig().getQty());
												}
												if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getGiftCenter().getQty());
												}
												if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
													qty5 = NumberUtils.add(qty5, billing.getGiftSmall().getQty());
												}
												qty2 = qty2 + NumberUtils.toDouble(qty5);
											}
											// Owe-goods orders skip both checks, unless orderType
											// is 2 and the order is finished.
											if (!_OrderVo.getType().equals(Order.Type.oweGoodsOrder) || (orderType == 2
													&& Order.Type.oweGoodsOrder.equals(_OrderVo.getType()) && _OrderVo.getStatus() != null && Order.Status.finished.equals(_OrderVo.getStatus()))) {
												// Returning false leaves the billing unchanged,
												// because saveQtys is not reached.
												if (isTruckSale() && !allowNegativeInventory && qty1 > qty2) {
													ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
													return false;
												}
												if (StringUtils.isNotEmpty(saleQty2) && !isTruckSale() && !allowOverSaleQty && qty1 > qty3) {
													ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
													return false;
												}
											}
											saveQtys(bigQty3, centerQty3, smallQty3);
										}
										// Runs after every accepted entry, including negative
										// saves, so the list shows the new rows.
										mBillingAdapter.notifyDataSetChanged();
									}
									return true;
								}

								// Writes the three sale quantities onto the billing. A zero or
								// empty quantity removes that row.
								private void saveQtys(BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty) {
									if (NumberUtils.isNotZero(bigQty)) {
										bigOrderDtlVo_temp.setSaleQty(bigQty);
										billing.setOrderDtlBig(bigOrderDtlVo_temp);
									} else {
										billing.removeOrderDtlBig();
									}
									if (NumberUtils.isNotZero(centerQty)) {
										centerOrderDtlVo_temp.setSaleQty(centerQty);
										billing.setOrderDtlCenter(centerOrderDtlVo_temp);
									} else {
										billing.removeOrderDtlCenter();
									}
									if (NumberUtils.isNotZero(smallQty)) {
										smallOrderDtlVo_temp.setSaleQty(smallQty);
										billing.setOrderDtlSmall(smallOrderDtlVo_temp);
									} else {
										billing.removeOrderDtlSmall();
									}
									// The discount rate comes from the first kept row flagged for
									// discount update, in big, center, small order. Otherwise the
									// recent rate or the default is used.
									if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(bigOrderDtlVo_temp.getIsUpateDiscountRate())) {
										billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
									} else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(centerOrderDtlVo_temp.getIsUpateDiscountRate())) {
										billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
									} else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(smallOrderDtlVo_temp.getIsUpateDiscountRate())) {
										billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
									} else {
										if (goodsVo.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2
												|| orderType == 41) {
											billing.setDiscountRate(goodsVo.getRecentDiscountRate());
										} else {
											billing.setDiscountRate(defaultDiscountRate);
										}
									}
									// For promotion-priced goods, the time promotion is copied
									// onto each row with a non-zero quantity. Those rows were just
									// set above, so the getters return them.
									if (billing != null && goodsVo != null && goodsVo.getPriceSource() != null && "promotionPrice".equals(String.valueOf(goodsVo.getPriceSource()))) {
										if (NumberUtils.isNotZero(bigQty) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
											billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
										}
										if (NumberUtils.isNotZero(centerQty) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
											billing.getOrderDtlCenter().setTimePromotion(goodsVo.getTimePromotion());
										}
										if (NumberUtils.isNotZero(smallQty) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
											billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
										}
									}
									// A billing with no rows left is removed. Otherwise it is
									// added, and truck-sale sales orders with an available period
									// reload that period's data.
									if (!billing.haveOrderDtl() && !billing.haveGift()) {
										removeBilling(billing);
									} else {
										addBilling(billing);
										if (isTruckSale() && goodsVo.getAvailablePeriod() != null && _OrderVo != null && _OrderVo.getType() != null
												&& Order.Type.salesOrder.equals(_OrderVo.getType())) {
											loadingAvailablePeriodData(billing, goodsVo);
										}
									}
								}
							});
				}
			} else {
				// Goods lacking a sale price on any unit row are added through the normal add path
				// instead of the keyboard.
				if (isMixBilling) {
					addGoods(goodsVo, billing.getCommonType());
				} else {
					addGoodsToBilling(goodsVo);
				}
			}
		}
	}

    /**
     * 显示双单位录入键盘.
     */
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goods) {
        // A billing that already holds available detail lines or gifts is handed to
        // startPlaceOrder, and no keyboard opens here. The checks below only run for a billing
        // that has none of these.
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
            startPlaceOrder(billing, null, goods);
            return;
        }
        // 订货
        OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
        OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
        OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
        OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);
        // When the commonType is 41 and the goods carry an available period, the goods are added
        // straight away and no quantity keyboard is shown.
        if (billing.getCommonType() == 41 && goods.getAvailablePeriod() != null) {
            if (isMixBilling) {
                addGoods(goods, billing.getCommonType());
            } else {
                addGoodsToBilling(goods);
            }
            return;
        }
        // The keyboard opens only when both the big-unit and the small-unit sale price are
        // non-zero. Otherwise the goods are added directly by the else branch at the end.
        if (NumberUtils.isNotZero(orderDtlBig.getSalePrice()) && NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
            final OrderVo targetOrder;
            if (isMixBilling) {
                // In mixed billing the commonType chooses between the return order and the add
                // order. Otherwise the single order is used. The delivery warehouse and order type
                // checks below are read from this target.
                targetOrder = billing.getCommonType() == 41 ? returnOrder : addOrder;
            } else {
                targetOrder = order;
            }
            // The warehouse is set before the keyboard opens because the keyboard receives
            // targetOrder.getDeliveryWarehouse(). Truck sale takes the last warehouse. OrderType
            // 41 takes a non-empty transferWarehouse. Otherwise the warehouse chosen on the
            // previous page is used, then the customer default.
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (isTruckSale()) {// 车销
                    targetOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
                } else if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
                    targetOrder.setDeliveryWarehouse(transferWarehouse);
                } else {
                    if (StringUtils.isEmpty(selectedWarehouse)) { // 如果上一个页面没有选择发货仓时，拿客户默认仓
                        targetOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        targetOrder.setDeliveryWarehouse(selectedWarehouse);
                    }
                }
            } else {
                if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
                    targetOrder.setDeliveryWarehouse(transferWarehouse);
                } else {
                    targetOrder.setDeliveryWarehouse(targetOrder.getDeliveryWarehouse());
                }
            }

            if (BooleanUtils.isTrue(goods.getIsDefaultGift())) {
                // When canOrderAllStock is set, null is passed instead of the delivery warehouse.
                numberKeyboardManager.showDoubleKeyboardPresent(
                        isTruckSale(), goods.getId(), targetOrder.getId(), canOrderAllStock ? null : targetOrder.getDeliveryWarehouse(), goods.getLuQty(), orderDtlBig, orderDtlSmall, giftBig, giftSmall,
                        new DoubleKeyboardPresentFragment.Callback() {

                            @Override
                            public boolean callback(String bigQty, String smallQty, String bigGift, String smallGift, String price) {
                                if (StringUtils.isNotEmpty(price)) {// 去掉千位分隔符
                                    price = price.replace(",", "");
                                }
                                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty) || StringUtils.isNotEmpty(bigGift) || StringUtils.isNotEmpty(smallGift)) {
                                    // luQty is the number of small units in one big unit. Null or
                                    // zero falls back to 1 so that the divideAndRemainder and
                                    // multiply calls below stay defined.
                                    BigDecimal luQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                    luQty = NumberUtils.isNotZero(luQty) ? luQty : BigDecimal.ONE;
                                    // 按有效期出库或货品有有效期时，小单位数量满一个大单位则转换成大单位相加
                                    if ((availablePeriodMode || goods.getAvailablePeriod() != null) && NumberUtils.isNotZero(smallQty)) {
                                        // With luQty 12, smallQty "30" and bigQty "1", the
                                        // division gives 2 and remainder 6. The result is bigQty
                                        // "3" and smallQty "6".
                                        BigDecimal[] bigQtyAndSmallQty = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);

                                        bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), bigQtyAndSmallQty[0]));
                                        smallQty = ObjectUtils.toString(bigQtyAndSmallQty[1]);
                                    } else if (isTruckSale() && goods.getAvailablePeriod() != null && targetOrder != null && targetOrder.getType() != null && targetOrder.getType().equals(Order.Type.salesOrder) && NumberUtils.isNotZero(smallQty)) {
                                        // 车销单
                                        BigDecimal[] bigQtyAndSmallQty = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);

                                        bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), bigQtyAndSmallQty[0]));
                                        smallQty = ObjectUtils.toString(bigQtyAndSmallQty[1]);
                                    }
                                    // On this path every entered value, gifts included, is stored
                                    // negated, and no stock or sale-quantity check runs.
                                    if (billingType == 41) {
                                        saveQtys(NumberUtils.toMinusBigDecimal(bigQty),
                                                NumberUtils.toMinusBigDecimal(smallQty),
                                                NumberUtils.toMinusBigDecimal(bigGift),
                                                NumberUtils.toMinusBigDecimal(smallGift));
                                    } else {
                                        BigDecimal saleQtyBig = NumberUtils.toBigDecimal(bigQty);
                                        BigDecimal saleQtySmall = NumberUtils.toBigDecimal(smallQty);
                                        BigDecimal inputPrice = NumberUtils.toBigDecimal(price);
                                        // Everything is counted in small units. With bigQty 2,
                                        // luQty 12 and smallQty 5, the total is 29.
                                        double totalQty = NumberUtils.add(NumberUtils.multiply(saleQtyBig, luQty), saleQtySmall).doubleValue();
                                        BigDecimal saleQtyGiftBig = BigDecimal.ZERO;
                                        BigDecimal saleQtyGiftSmall = BigDecimal.ZERO;
                                        // Gift quantities typed on the keyboard win. When none are
                                        // typed, the gifts the billing already holds are kept.
                                        // Otherwise both are zero.
                                        if (StringUtils.isNotEmpty(bigGift) || StringUtils.isNotEmpty(smallGift)) {
                                            saleQtyGiftBig = NumberUtils.toBigDecimal(bigGift);
                                            saleQtyGiftSmall = NumberUtils.toBigDecimal(smallGift);
                                        } else if (billing.haveGift()) {
                                            if (billing.getGiftBig() != null) {
                                                saleQtyGiftBig = billing.getGiftBig().getSaleQty();
                                            } else {
                                                saleQtyGiftBig = BigDecimal.ZERO;
                                            }
                                            if (billing.getGiftSmall() != null) {
                                                saleQtyGiftSmall = billing.getGiftSmall().getSaleQty();
                                            } else {
                                                saleQtyGiftSmall = BigDecimal.ZERO;
                                            }
                                        }
                                        double giftQty = NumberUtils.add(NumberUtils.multiply(saleQtyGiftBig, luQty), saleQtyGiftSmall).doubleValue();
                                        // Gifts count toward the same limit as sold quantities.
                                        totalQty = NumberUtils.add(totalQty, giftQty);
                                        double qty = NumberUtils.toDouble(goods.getQty());
                                        double saleQty = NumberUtils.toDouble(inputPrice);

                                        // For orderType 2, the quantities already recorded on this
                                        // billing are added back to the goods quantity. A re-edit
                                        // then checks against stock that includes its own earlier
                                        // entry.
                                        if (orderType == 2) {
                                            // 累加已录入的数量
                                            BigDecimal dltQty = BigDecimal.ZERO;

                                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                dltQty = billing.getOrderDtlBig().getQty();
                                            }

                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                dltQty = NumberUtils.add(dltQty, billing.getOrderDtlSmall().getQty());
                                            }

                                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                dltQty = NumberUtils.add(dltQty, billing.getGiftBig().getQty());
                                            }

                                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                dltQty = NumberUtils.add(dltQty, billing.getGiftSmall().getQty());
                                            }
                                            qty = qty + NumberUtils.toDouble(dltQty);
                                        }
                                        // The limits apply to every order type except an owe-goods
                                        // order. The exception is lifted for a finished owe-goods
                                        // order when orderType is 2.
                                        if ((!targetOrder.getType().equals(Order.Type.oweGoodsOrder))
                                                || (orderType == 2 && targetOrder.getType().equals(Order.Type.oweGoodsOrder) && targetOrder.getStatus() != null && targetOrder.getStatus().equals(Order.Status.finished))) {
                                            // Returning false rejects the entry. Nothing is saved
                                            // and the billing keeps its previous lines.
                                            if (isTruckSale() && !allowNegativeInventory && totalQty > qty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                return false;
                                            }
                                            // This check runs only outside truck sale, only when a
                                            // price string came back, and only when over-sale is
                                            // not allowed.
                                            if (StringUtils.isNotEmpty(price) && !isTruckSale() && !allowOverSaleQty && totalQty > saleQty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                return false;
                                            }
                                        }

                                        saveQtys(saleQtyBig, saleQtySmall, saleQtyGiftBig, saleQtyGiftSmall);
                                    }
                                }
                                return true;
                            }

                            /**
                             * 将数量保存到购货单
                             *
                             */
                            private void saveQtys(BigDecimal saleQtyBig, BigDecimal saleQtySmall, BigDecimal saleQtyGiftBig, BigDecimal saleQtyGiftSmall) {
                                // A non-zero quantity attaches the line. Zero or empty removes it,
                                // so clearing a field deletes that line from the billing.
                                if (NumberUtils.isNotZero(saleQtyBig)) {
                                    orderDtlBig.setSaleQty(saleQtyBig);
                                    billing.setOrderDtlBig(orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }
                                if (NumberUtils.isNotZero(saleQtySmall)) {
                                    orderDtlSmall.setSaleQty(saleQtySmall);
                                    billing.setOrderDtlSmall(orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                                if (NumberUtils.isNotZero(saleQtyGiftBig)) {
                                    giftBig.setSaleQty(saleQtyGiftBig);
                                    // Every gift line written here gets defaultGiftType2, which
                                    // replaces any gift type it held before.
                                    giftBig.setGiftType(defaultGiftType2);
                                    billing.setGiftBig(giftBig);
                                } else {
                                    billing.removeGiftBig();
                                }
                                if (NumberUtils.isNotZero(saleQtyGiftSmall)) {
                                    giftSmall.setSaleQty(saleQtyGiftSmall);
                                    giftSmall.setGiftType(defaultGiftType2);
                                    billing.setGiftSmall(giftSmall);
                                } else {
                                    billing.removeGiftSmall();
                                }
                                // Discount rate priority: a big line flagged as rate-updated, then
                                // such a small line, then the goods' recent rate, then
                                // defaultDiscountRate. For commonType 2 or orderType 41 the recent
                                // rate is copied even when it is null.
                                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                } else if ((goods.getRecentDiscountRate() != null && billing.getCommonType() == 1) || billing.getCommonType() == 2 || orderType == 41) {//上次折扣率
                                    billing.setDiscountRate(goods.getRecentDiscountRate());
                                } else {
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                                // 有销售、赠品则加入购物车，否则从购物车中移除
                                if (!billing.haveOrderDtl() && !billing.haveGift()) {
                                    removeBilling(billing);
                                } else {
                                    addBilling(billing);
                                    // 车销加载有效期
                                    if (isTruckSale() && goods.getAvailablePeriod() != null && targetOrder != null && targetOrder.getType() != null && Order.Type.salesOrder.equals(targetOrder.getType())) {
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                }
                            }

                        });
            } else {
                // This keyboard edits only the sale quantities. The gift lines captured above
                // still count toward the stock limit through lines 281-283.
                numberKeyboardManager.showDoubleKeyboard(
                        isTruckSale(), goods.getId(), targetOrder.getId(), canOrderAllStock ? null : targetOrder.getDeliveryWarehouse(), goods.getLuQty(), orderDtlBig, orderDtlSmall,
                        new DoubleKeyboardFragment.Callback() {

                            @Override
                            public boolean callback(String bigQty, String smallQty, String price) {
                                if (StringUtils.isNotEmpty(price)) {// 去掉千位分隔符
                                    price = price.replace(",", "");
                                }
                                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty)) {

                                    BigDecimal luQty = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                                    luQty = NumberUtils.isNotZero(luQty) ? luQty : BigDecimal.ONE;
                                    // 按有效期出库时，小单位数量满一个大单位则转换成大单位相加
                                    if (availablePeriodMode && NumberUtils.isNotZero(smallQty)) {
                                        BigDecimal[] bigQtyAndSmallQty = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);
                                        bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), bigQtyAndSmallQty[0]));
                                        smallQty = ObjectUtils.toString(bigQtyAndSmallQty[1]);
                                    } else if (isTruckSale() && goods.getAvailablePeriod() != null && targetOrder != null && targetOrder.getType() != null && Order.Type.salesOrder.equals(targetOrder.getType()) && NumberUtils.isNotZero(smallQty)) { //车销
                                        BigDecimal[] bigQtyAndSmallQty = NumberUtils.toBigDecimal(smallQty).divideAndRemainder(luQty);
                                        bigQty = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQty), bigQtyAndSmallQty[0]));
                                        smallQty = ObjectUtils.toString(bigQtyAndSmallQty[1]);
                                    }
                                    // This keyboard negates by the billing's commonType.
                                    if (billing.getCommonType() == 41) {
                                        saveOneUnitQty(NumberUtils.toMinusBigDecimal(bigQty), NumberUtils.toMinusBigDecimal(smallQty));
                                    } else {
                                        BigDecimal saleQtyBig = NumberUtils.toBigDecimal(bigQty);
                                        BigDecimal saleQtySmall = NumberUtils.toBigDecimal(smallQty);
                                        BigDecimal inputPrice = NumberUtils.toBigDecimal(price);
                                        double totalQty = NumberUtils.add(NumberUtils.multiply(saleQtyBig, luQty), saleQtySmall).doubleValue();
                                        BigDecimal giftBigDec = (giftBig != null ? giftBig.getSaleQty() : BigDecimal.ZERO);// 大单位赠品
                                        BigDecimal giftSmallDec = (giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO);// 小单位赠品
                                        double giftQty = NumberUtils.add(NumberUtils.multiply(giftBigDec, luQty), giftSmallDec).doubleValue();
                                        totalQty = NumberUtils.add(totalQty, giftQty);// 总销量
                                        double qty = NumberUtils.toDouble(goods.getQty());
                                        double saleQty = NumberUtils.toDouble(inputPrice);
                                        if (orderType == 2) {
                                            // 累加已录入的数量
                                            BigDecimal dltQty = BigDecimal.ZERO;
                                            if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                dltQty = billing.getOrderDtlBig().getQty();
                                            }
                                            if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                dltQty = NumberUtils.add(dltQty, billing.getOrderDtlSmall().getQty());
                                            }
                                            if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                dltQty = NumberUtils.add(dltQty, billing.getGiftBig().getQty());
                                            }
                                            if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                dltQty = NumberUtils.add(dltQty, billing.getGiftSmall().getQty());
                                            }
                                            qty = qty + NumberUtils.toDouble(dltQty);
                                        }
                                        //非欠货单和已完成的欠货单时判断
                                        if (!(Order.Type.oweGoodsOrder.equals(targetOrder.getType()))
                                                || (orderType == 2 && Order.Type.oweGoodsOrder.equals(targetOrder.getType()) && targetOrder.getStatus() != null && Order.Status.finished.equals(targetOrder.getStatus()))) {
                                            //累加总销量超过库存报错
                                            if (isTruckSale() && !allowNegativeInventory && totalQty > qty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                return false;
                                            }
                                            //累加总销量超过可销量时报错
                                            if (StringUtils.isNotEmpty(price) && !isTruckSale() && !allowOverSaleQty && totalQty > saleQty) {
                                                ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                return false;
                                            }
                                        }
                                        saveOneUnitQty(saleQtyBig, saleQtySmall);
                                    }
                                    // The list is refreshed after every accepted non-empty entry,
                                    // whether the lines were saved or removed.
                                    mBillingAdapter.notifyDataSetChanged();
                                }
                                return true;
                            }

                            /**
                             * 保存大小单位销量
                             *
                             */
                            private void saveOneUnitQty(BigDecimal saleQty1, BigDecimal saleQty2) {
                                if (NumberUtils.isNotZero(saleQty1)) {
                                    orderDtlBig.setSaleQty(saleQty1);
                                    billing.setOrderDtlBig(orderDtlBig);
                                } else {
                                    billing.removeOrderDtlBig();
                                }
                                if (NumberUtils.isNotZero(saleQty2)) {
                                    orderDtlSmall.setSaleQty(saleQty2);
                                    billing.setOrderDtlSmall(orderDtlSmall);
                                } else {
                                    billing.removeOrderDtlSmall();
                                }
                                if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                                } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                    billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                                } else if (((goods.getRecentDiscountRate() != null) && billing.getCommonType() == 1) || billing.getCommonType() == 2 || orderType == 41) {
                                    billing.setDiscountRate(goods.getRecentDiscountRate());
                                } else {
                                    billing.setDiscountRate(defaultDiscountRate);
                                }
                                // 促销价时记录时段促销
                                if (billing != null && goods != null && goods.getPriceSource() != null && "promotionPrice".equals(String.valueOf(goods.getPriceSource()))) {
                                    if (NumberUtils.isNotZero(saleQty1) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                        billing.getOrderDtlBig().setTimePromotion(goods.getTimePromotion());
                                    }
                                    if (NumberUtils.isNotZero(saleQty2) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                        billing.getOrderDtlSmall().setTimePromotion(goods.getTimePromotion());
                                    }
                                }
                                // 有销售、赠品则加入购物车，否则从购物车中移除
                                if (!billing.haveOrderDtl() && !billing.haveGift()) {
                                    removeBilling(billing);
                                } else {
                                    addBilling(billing);
                                    // 车销加载有效期
                                    if (isTruckSale() && goods.getAvailablePeriod() != null && targetOrder != null && targetOrder.getType() != null && Order.Type.salesOrder.equals(targetOrder.getType())) {
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                }
                            }
                        });

            }
        } else { // 货品价格为0
            // With a zero price no quantities are asked for. The goods go through the same add
            // path as the available-period case.
            if (isMixBilling) {
                addGoods(goods, billing.getCommonType());
            } else {
                addGoodsToBilling(goods);
            }
        }
    }

    /**
     * 显示数字键盘
     */
    private void showNumberKeyboard(final Billing billing, final GoodsVo goods) {
        // A billing that already holds usable sale or gift lines goes to the order screen instead
        // of the keyboard.
        if (billing.haveAvailableOrderDtl() || billing.haveAvailableGift()) {
            startPlaceOrder(billing, null, goods);
            return;
        }
        // Existing lines are reused; otherwise fresh ones are built from the goods. They attach to
        // the billing only when the callback sets them.
        final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);//大单位信息
        final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);//小单位信息
        final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);//大单位赠品
        final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);//小单位赠品
        // Goods with common type 41 and an available period never reach the keyboard. Those
        // without a price are added directly, and the rest stop here.
        if (billing.getCommonType() == 41 && goods.getAvailablePeriod() != null) {
            if (Goods.SaleMode.entireSales.equals(goods.getSaleMode()) && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {//只填赋码不填金额的情况
                addGoodsToBilling(goods);
                return;
            } else if (Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode()) && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {//只填赋码不填金额的情况
                addGoodsToBilling(goods);
                return;
            }
            // Priced goods with common type 41 and an available period leave without any change.
            return;
        } else {
            if (Goods.SaleMode.entireSales.equals(goods.getSaleMode()) && !NumberUtils.isNotZero(orderDtlBig.getSalePrice())) {//只填赋码不填金额的情况
                addGoodsToBilling(goods);
                return;
            } else if (Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode()) && !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {//只填赋码不填金额的情况
                addGoodsToBilling(goods);
                return;
            }
        }

        String deliveryWarehouse = null;
        BigDecimal  bigSaleQty = BigDecimal.ZERO;
        BigDecimal bigGiftQty = BigDecimal.ZERO;
        String unit = null;
        // Entire sales read the big-unit quantities and the luUnit unit; every other mode reads
        // the small unit.
        if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            bigSaleQty = billing.getBigSaleQty();
            bigGiftQty = billing.getBigGiftQty();
            unit = billing.getLuUnit();
        } else {
            bigSaleQty = billing.getSmallSaleQty();
            bigGiftQty = billing.getSmallGiftQty();
            unit = billing.getUnit();
        }

        // In mixed billing, common type 41 edits the return order and everything else edits the
        // add order; otherwise the single order is used.
        final OrderVo targetOrder = isMixBilling ?    //哪个单据的数字键盘
                billing.getCommonType() == 41 ? returnOrder : addOrder : order;
        // Warehouse precedence: truck sales use the last warehouse. Otherwise order type 41 with a
        // transfer warehouse uses it, then the selected warehouse, then the customer's delivery
        // warehouse.
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
            if (isTruckSale()) {
                targetOrder.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(this));
            } else {
                if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
                    targetOrder.setDeliveryWarehouse(transferWarehouse);
                } else {
                    if (StringUtils.isEmpty(selectedWarehouse)) {
                        targetOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        targetOrder.setDeliveryWarehouse(selectedWarehouse);
                    }
                }
            }
        } else if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
            targetOrder.setDeliveryWarehouse(transferWarehouse);
        } else {
            targetOrder.setDeliveryWarehouse(targetOrder.getDeliveryWarehouse());
        }

        // Goods with a default gift get the keyboard that also edits gift and price quantities;
        // other goods get the sale-only keyboard.
        if (BooleanUtils.isTrue(goods.getIsDefaultGift())) {
            numberKeyboardManager.showPresent(isTruckSale(), bigSaleQty, bigGiftQty, unit,
                    goods.getId(), targetOrder.getId(),
                    canOrderAllStock ? deliveryWarehouse : targetOrder.getDeliveryWarehouse(), new NumberKeyboardPresentFragment.Callback() {
                        @Override
                        public boolean callback(String saleQty, String giftQty, String priceQty) {
                            if (StringUtils.isNotEmpty(priceQty)) {
                                // Commas are stripped so that grouped input such as "1,200" parses
                                // as a number.
                                priceQty = priceQty.replace(",", "");
                            }
                            // When both values are empty nothing changes and the keyboard still
                            // closes with true. When both are zero, the empty billing is removed.
                            if (StringUtils.isNotEmpty(saleQty) || StringUtils.isNotEmpty(giftQty)) {
                                if (NumberUtils.isNotZero(saleQty) || NumberUtils.isNotZero(giftQty)) {
                                    double bigSaleQty = StringUtils.isNotEmpty(saleQty) && NumberUtils.isNotZero(saleQty) ? NumberUtils.toDouble(saleQty) : 0;
                                    double bigGiftQty = StringUtils.isNotEmpty(giftQty) ? NumberUtils.toDouble(giftQty) : 0;
                                    double qty = NumberUtils.toDouble(goods.getQty());
                                    // On a return billing, quantities are stored negated. For
                                    // example, entering 3 stores -3. A zero value removes the
                                    // matching line instead.
                                    if (billingType == 41) {
                                        if (bigSaleQty != 0) { //退货 还原
                                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                billing.setBigSaleQty(TypeUtils.toBigDecimal(0 - bigSaleQty));
                                            } else {
                                                billing.setSmallSaleQty(TypeUtils.toBigDecimal(0 - bigSaleQty));
                                            }
                                        } else {
                                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                billing.removeOrderDtlBig();
                                            } else {
                                                billing.removeOrderDtlSmall();
                                            }
                                        }
                                        if (bigGiftQty != 0) {
                                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                // Gift lines are always tagged with the default gift
                                                // type before they are attached.
                                                giftBig.setSaleQty(TypeUtils.toBigDecimal(0 - bigGiftQty));
                                                giftBig.setGiftType(defaultGiftType2);
                                                billing.setGiftBig(giftBig);
                                            } else {
                                                giftSmall.setSaleQty(TypeUtils.toBigDecimal(0 - bigGiftQty));
                                                giftSmall.setGiftType(defaultGiftType2);
                                                billing.setGiftSmall(giftSmall);
                                            }
                                        } else {
                                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                billing.removeGiftBig();
                                            } else {
                                                billing.removeGiftSmall();
                                            }
                                        }

                                    } else {
                                        double priceSaleQty = NumberUtils.toDouble(priceQty);
                                        if (orderType == 2) {
                                            if (goods != null) {
                                                if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                                                    qty = NumberUtils.toDouble(goods.getQty());
                                                }
                                            }
                                            BigDecimal tempQty = BigDecimal.ZERO;
                                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)
                                                    && billing.getOrderDtlBig() != null
                                                    && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                tempQty = billing.getOrderDtlBig().getQty();
                                                if (billing.getGiftBig() != null) {
                                                    if (NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                        tempQty = NumberUtils.add(tempQty, billing.getGiftBig().getQty());
                                                    }
                                                }
                                            } else if (billing.getOrderDtlSmall() != null
                                                    && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                tempQty = billing.getOrderDtlSmall().getQty();
                                                if (billing.getGiftSmall() != null) {
                                                    if (NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                        tempQty = NumberUtils.add(tempQty, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                            }
                                            // For order type 2, the line's current sale and gift
                                            // quantities are added back to the goods quantity
                                            // before checking. For example, goods qty 5 with an
                                            // existing line of 3 and gift 1 gives 9.
                                            qty = qty + NumberUtils.toDouble(tempQty);
                                        }
                                        BigDecimal giftSaleQty = BigDecimal.ZERO;
                                        if (StringUtils.isNotEmpty(giftQty)) {
                                            if (NumberUtils.isNotZero(giftQty)) {
                                                giftSaleQty = NumberUtils.toBigDecimal(giftQty);
                                            }
                                        }
                                        // Truck-sale room is the adjusted quantity minus the gift
                                        // being entered. For example, qty 9 and gift 2 allow a
                                        // sale of at most 7.
                                        double countqty = qty - NumberUtils.toDouble(giftSaleQty);
                                        // Non-truck room is the price quantity minus the gift
                                        // being entered. For example, a price quantity of 10 and a
                                        // gift of 3 reject any sale above 7.
                                        double compareQty = priceSaleQty - NumberUtils.toDouble(giftSaleQty);
                                        // Stock checks run for every type except owe-goods orders;
                                        // an owe-goods order is checked only when order type is 2
                                        // and its status is finished.
                                        if (!Order.Type.oweGoodsOrder.equals(targetOrder.getType())
                                                || (orderType == 2 && Order.Type.oweGoodsOrder.equals(targetOrder.getType()) && targetOrder.getStatus() != null && Order.Status.finished.equals(targetOrder.getStatus()))) {  //如果类型为欠货只校验销售量与欠货库存
                                            if (StringUtils.isNotEmpty(priceQty) && !isTruckSale() && !allowOverSaleQty) {
                                                if (bigSaleQty > NumberUtils.toDouble(priceQty)) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }
                                            if (isTruckSale() && !allowNegativeInventory) {
                                                if (bigSaleQty > countqty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                    return false;
                                                }
                                            }
                                            if (StringUtils.isNotEmpty(priceQty) && !isTruckSale() && !allowOverSaleQty) {
                                                if (bigSaleQty > compareQty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }

                                        }


                                        // A zero sale drops the sale line, and a zero gift drops
                                        // the gift line, so the billing keeps only non-zero rows.
                                        if (bigSaleQty != 0) {
                                            if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                                                // The stored quantity comes from the entered text,
                                                // not from the parsed double.
                                                billing.setBigSaleQty(NumberUtils.toBigDecimal(saleQty));
                                            } else {
                                                billing.setSmallSaleQty(NumberUtils.toBigDecimal(saleQty));
                                            }
                                        } else {
                                            if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                                                billing.removeOrderDtlBig();
                                            } else {
                                                billing.removeOrderDtlSmall();
                                            }
                                        }
                                        if (bigGiftQty != 0) {
                                            if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                                                giftBig.setSaleQty(NumberUtils.toBigDecimal(giftQty));
                                                giftBig.setGiftType(defaultGiftType2);
                                                billing.setGiftBig(giftBig);
                                            } else {
                                                giftSmall.setSaleQty(NumberUtils.toBigDecimal(giftQty));
                                                giftSmall.setGiftType(defaultGiftType2);
                                                billing.setGiftSmall(giftSmall);
                                            }
                                        } else {
                                            if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                                                billing.removeGiftBig();
                                            } else {
                                                billing.removeGiftSmall();
                                            }
                                        }
                                    }

                                    // The big-unit line decides the discount rate; the small line
                                    // is consulted only when there is no big line. A rate the user
                                    // edited is kept.
                                    if (billing.getOrderDtlBig() != null) {
                                        if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {//如果修改了折扣率就不找最后成交折扣率
                                            if (goods.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                                billing.setDiscountRate(goods.getRecentDiscountRate());
                                            } else {
                                                // The fallback is the default rate of 100.
                                                billing.setDiscountRate(defaultDiscountRate);
                                            }
                                        }
                                    } else if (billing.getOrderDtlSmall() != null) {
                                        if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {//如果修改了折扣率就不找最后成交折扣率
                                            if (goods.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                                billing.setDiscountRate(goods.getRecentDiscountRate());
                                            } else {
                                                billing.setDiscountRate(defaultDiscountRate);
                                            }
                                        }
                                    }
                                    // The billing is added only after quantities and discount rate
                                    // are settled.
                                    addBilling(billing);

                                    // Shelf-life data loads only for truck-sale sales orders whose
                                    // goods have an available period.
                                    if (isTruckSale() && goods.getAvailablePeriod() != null && targetOrder != null && targetOrder.getType() != null && Order.Type.salesOrder.equals(targetOrder.getType())) {//车销销售开单,拉取商品保质期到固定格子
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                } else {
                                    removeBillingIfEmpty(billing);
                                }
                                // The list is refreshed on both the add and the remove paths.
                                mBillingAdapter.notifyDataSetChanged();
                            }
                            // Returning true closes the keyboard; the checks above return false to
                            // keep it open after the toast.
                            return true;
                        }
                    });
        } else {
            numberKeyboardManager.show(isTruckSale(), bigSaleQty, unit,
                    goods.getId(), targetOrder.getId(),
                    canOrderAllStock ? deliveryWarehouse : targetOrder.getDeliveryWarehouse(),
                    new NumberKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String saleQty, String giftQty) {
                            if (StringUtils.isNotEmpty(giftQty)) {
                                // Commas are stripped so that a grouped limit value parses as a
                                // number.
                                giftQty = giftQty.replace(",", "");
                            }
                            if (StringUtils.isNotEmpty(saleQty)) {
                                if (NumberUtils.isNotZero(saleQty)) {
                                    double bigSaleQty = NumberUtils.toDouble(saleQty);
                                    // The existing gift is read from the gift line matching the
                                    // sale mode; a missing gift line counts as zero.
                                    double bigGiftQty = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ?
                                            NumberUtils.toDouble(billing.getGiftBig() != null ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO) :
                                            NumberUtils.toDouble(billing.getGiftSmall() != null ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO);
                                    // The count joins the new sale with the gift already stored on
                                    // the matching unit's gift line, because this keyboard does
                                    // not edit gifts.
                                    double count = NumberUtils.add(bigSaleQty, bigGiftQty);
                                    double qty = NumberUtils.toDouble(goods.getQty());
                                    // Return lines hold negated sale quantities; a zero result
                                    // drops the line.
                                    if (BooleanUtils.isTrue(billing.getCommonType() == 41)) {
                                        if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(0.0 - bigSaleQty))) {
                                                orderDtlBig.setSaleQty(TypeUtils.toBigDecimal(0 - bigSaleQty));
                                                billing.setOrderDtlBig(orderDtlBig);
                                            } else {
                                                billing.removeOrderDtlBig();
                                            }
                                        } else {
                                            if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(0 - bigSaleQty))) {
                                                orderDtlSmall.setSaleQty(TypeUtils.toBigDecimal(0 - bigSaleQty));
                                                billing.setOrderDtlSmall(orderDtlSmall);
                                            } else {
                                                billing.removeOrderDtlSmall();
                                            }
                                        }
                                    } else {
                                        double giftSaleQty = NumberUtils.toDouble(giftQty);
                                        if (orderType == 2) {
                                            BigDecimal tempQty = BigDecimal.ZERO;
                                            if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)
                                                    && billing.getOrderDtlBig() != null
                                                    && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                                tempQty = billing.getOrderDtlBig().getQty();
                                                if (billing.getGiftBig() != null) {
                                                    if (NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                                        tempQty = NumberUtils.add(tempQty, billing.getGiftBig().getQty());
                                                    }
                                                }
                                            } else if (billing.getOrderDtlSmall() != null
                                                    && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                                tempQty = billing.getOrderDtlSmall().getQty();
                                                if (billing.getGiftSmall() != null) {
                                                    if (NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                                        tempQty = NumberUtils.add(tempQty, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                            }
                                            // For order type 2, the quantities already on this
                                            // line (sale plus gift) are added back to the goods
                                            // quantity, so re-editing a line does not count its
                                            // own amount against stock. For example, goods qty 5
                                            // with an existing line of 3 and gift 1 gives 9.
                                            qty = qty + NumberUtils.toDouble(tempQty);
                                        }
                                        if (!Order.Type.oweGoodsOrder.equals(targetOrder.getType())
                                                || (orderType == 2 && Order.Type.oweGoodsOrder.equals(targetOrder.getType()) && targetOrder.getStatus() != null && Order.Status.finished.equals(targetOrder.getStatus()))) {  //如果类型为欠货只校验销售量和欠货库存
                                            // These branches are exclusive. A truck sale that
                                            // allows negative inventory skips both checks, and the
                                            // limit check needs a non-empty second value.
                                            if (isTruckSale() && !allowNegativeInventory) {
                                                if (count > qty) {// 车销
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                                    return false;
                                                }
                                            } else if (StringUtils.isNotEmpty(giftQty) && !isTruckSale() && !allowOverSaleQty) {
                                                // In this keyboard the second callback value is the
                                                // limit for non-truck sales, and it is compared
                                                // against sale plus the gift already on the line.
                                                // For example, with a limit of 10 and an existing
                                                // gift of 2, a sale of 9 gives 11 and is rejected.
                                                if (count > giftSaleQty) {  //非车销与欠货库存
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                                    return false;
                                                }
                                            }
                                        }
                                        if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                            if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQty))) {
                                                orderDtlBig.setSaleQty(NumberUtils.toBigDecimal(saleQty));
                                                billing.setOrderDtlBig(orderDtlBig);
                                            } else {
                                                billing.removeOrderDtlBig();
                                            }
                                        } else {
                                            if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQty))) {
                                                orderDtlSmall.setSaleQty(NumberUtils.toBigDecimal(saleQty));
                                                billing.setOrderDtlSmall(orderDtlSmall);
                                            } else {
                                                billing.removeOrderDtlSmall();
                                            }
                                        }
                                    }
                                    // The sale mode of the goods last edited through this keyboard
                                    // is remembered.
                                    saleMode = goods.getSaleMode();
                                    // The big-unit line decides the discount rate; the small line
                                    // is consulted only when there is no big line. A rate the user
                                    // edited is kept.
                                    if (billing.getOrderDtlBig() != null) {
                                        if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {//如果修改了折扣率就不找最后成交折扣率
                                            if (goods.getRecentDiscountRate() != null && billing.getCommonType() == 1 || billing.getCommonType() == 2 || orderType == 41) {
                                                billing.setDiscountRate(goods.getRecentDiscountRate());
                                            } else {
                                                billing.setDiscountRate(defaultDiscountRate);
                                            }
                                        }
                                    } else if (billing.getOrderDtlSmall() != null) {
                                        if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {//如果修改了折扣率就不找最后成交折扣率
                                            if ((goods.getRecentDiscountRate() != null && billing.getCommonType() == 1) || billing.getCommonType() == 2 || orderType == 41) {
                                                billing.setDiscountRate(goods.getRecentDiscountRate());
                                            } else {
                                                billing.setDiscountRate(defaultDiscountRate);
                                            }
                                        }
                                    }
                                    if (billing != null) {
                                        if (goods != null) {
                                            if (goods.getPriceSource() != null) {
                                                // The price source is compared by its text, so any
                                                // type whose text is "promotionPrice" matches.
                                                if ("promotionPrice".equals(String.valueOf(goods.getPriceSource()))) {
                                                    // The goods' time promotion is copied onto both unit
                                                    // lines, when present, before the billing is added.
                                                    if (billing.getOrderDtlBig() != null && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                                        OrderDtlVo orderDtlVo = billing.getOrderDtlBig();
                                                        orderDtlVo.setTimePromotion(goods.getTimePromotion());
                                                    }
                                                    if (billing.getOrderDtlSmall() != null && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                                        OrderDtlVo orderDtlVo = billing.getOrderDtlSmall();
                                                        orderDtlVo.setTimePromotion(goods.getTimePromotion());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The billing is added after quantities, discount rate and
                                    // time promotion are settled.
                                    addBilling(billing);

                                    if (isTruckSale() && goods.getAvailablePeriod() != null && targetOrder != null && targetOrder.getType() != null && Order.Type.salesOrder.equals(targetOrder.getType())) {//车销销售开单,拉取商品保质期到固定格子
                                        loadingAvailablePeriodData(billing, goods);
                                    }
                                } else {//如果删除某个行的商品，在删除前先判断是否存在赠品，存在就清除
                                    removeBillingIfEmpty(billing);
                                }
                                mBillingAdapter.notifyDataSetChanged();
                            }
                            // Returning true closes the keyboard; the checks above return false to
                            // keep it open after the toast.
                            return true;
                        }
                    });
        }
    }

	/**
	 * 从网络传过来的货位可用量信息
	 */
	private List<GoodsStockAvailablePeriod> goodsStockAvailablePeriods;

	/**
	 *  加载当前可选择日期中可售商品
     * @param billing
     * @param goodsVo
     */
	private void loadingAvailablePeriodData(final Billing billing, final GoodsVo goodsVo) {
        String warehouseId = customer.getDeliveryWarehouse();
        // The selected warehouse wins only when the delivery warehouse is fixed and a selection
        // exists; otherwise truck sales use the last warehouse and other sales the customer's
        // delivery warehouse.
        if(BooleanUtils.isTrue(deliveryWarehouseFixed) && StringUtils.isNotEmpty(selectedWarehouse)){
            warehouseId = selectedWarehouse;
        }else if(isTruckSale()){
            warehouseId = PrincipalUtils.getLastWarehouse(this);
        }
		// Whole-stock ordering outside truck sales clears any warehouse chosen above, so stock
		// loads without a warehouse filter.
		if(canOrderAllStock && !isTruckSale()){
			warehouseId = null;
		}

		LoadGoodsStockAvailablePeriodListAsyncTask loadGoodsStockAvailablePeriodListAsyncTask = new LoadGoodsStockAvailablePeriodListAsyncTask(BillingActivityEvolution.this,0,null,true,goodsVo.getId(),warehouseId,null,null);
		loadGoodsStockAvailablePeriodListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>(){
			@Override
			public void action(
					LoadGoodsStockAvailablePeriodListAsyncTaskResult loadGoodsStockAvailablePeriodListAsyncTaskResult) {
				if(loadGoodsStockAvailablePeriodListAsyncTaskResult != null){
					if(loadGoodsStockAvailablePeriodListAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS){
						//加载可用库存不成功
						ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, null, R.string.loading_fail));
					}else {
						if(goodsStockAvailablePeriods == null){
							goodsStockAvailablePeriods = new ArrayList<GoodsStockAvailablePeriod>();
						}
						goodsStockAvailablePeriods = loadGoodsStockAvailablePeriodListAsyncTaskResult.getGoodsStockAvailablePeriod();
						// With no periods returned, one placeholder period carrying the goods' qty
						// (zero without goods) is added, so allocation still has one entry to
						// assign the ordered quantity to.
						if(CollectionUtils.isEmpty(goodsStockAvailablePeriods)){
							GoodsStockAvailablePeriod goodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
							goodsStockAvailablePeriod.setProductionDate("xxxx-xx-xx");
							if(goodsVo != null){
								goodsStockAvailablePeriod.setQty(goodsVo.getQty());
							}else {
								goodsStockAvailablePeriod.setQty(BigDecimal.ZERO);
							}
							goodsStockAvailablePeriods.add(goodsStockAvailablePeriod);
						}
						allocateAvailablePeriods(billing,goodsVo);
					}
				}
				// Runs for a null result and for a failed load as well, so the loading state
				// always ends.
				dismissLoading();
			}
		});
		loadGoodsStockAvailablePeriodListAsyncTask.execute();
	}

	/**
	 * 分配货位的日期以及数量
	 * @param billing
	 */
	private void allocateAvailablePeriods(Billing billing,GoodsVo goods){
		if(billing == null){
			return;
		}
		if(goods == null){
			return;
		}
		List<OrderDtlVo> orderDtlSmalls = new ArrayList<OrderDtlVo>();
		List<OrderDtlVo> orderDtlCenters = new ArrayList<OrderDtlVo>();
		List<OrderDtlVo> orderDtlBigs = new ArrayList<OrderDtlVo>();
		OrderDtlVo orderDtlSmall = null;
		if(billing.getOrderDtlSmall() != null){
			orderDtlSmall = billing.getOrderDtlSmall();
		}else {
			orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
		}
		OrderDtlVo orderDtlCenter = null;
		if(billing.getOrderDtlCenter() != null){
			orderDtlCenter = billing.getOrderDtlCenter();
		}else {
			orderDtlCenter = OrderUtils.getOrderDtlCenter(goods);
		}
		OrderDtlVo orderDtlBig = null;
		if(billing.getOrderDtlBig() != null){
			orderDtlBig = billing.getOrderDtlBig();
		}else {
			orderDtlBig = OrderUtils.getOrderDtlBig(goods);
		}
		if(CollectionUtils.isNotEmpty(goodsStockAvailablePeriods)) {
			BigDecimal luQty = BigDecimal.ZERO;
			BigDecimal midQty = BigDecimal.ZERO;
			if(goods != null) {
				luQty = goods.getLuQty();
				midQty = goods.getMidQty();
			}
			// The order is totalled in small units. Three-unit sales, luQty 12, midQty 4, big 2,
			// center 1, small 3 give 24 + 4 + 3 = 31. Centre qty counts only in three-unit sales.
			BigDecimal saleQty = BigDecimal.ZERO;
			if(orderDtlSmall != null && NumberUtils.isNotZero(orderDtlSmall.getSaleQty())) {
				saleQty = orderDtlSmall.getSaleQty();
			}
			if(orderDtlCenter != null && NumberUtils.isNotZero(orderDtlCenter.getSaleQty())) {
				if(goods.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
					saleQty = NumberUtils.add(saleQty,NumberUtils.multiply(orderDtlCenter.getSaleQty(),midQty));
				}
			}
			if(orderDtlBig != null && NumberUtils.isNotZero(orderDtlBig.getSaleQty())) {
				if(goods.getSaleMode() != null && (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())|| Goods.SaleMode.bulkSales.equals(goods.getSaleMode()))) {
					saleQty = NumberUtils.add(saleQty,NumberUtils.multiply(orderDtlBig.getSaleQty(),luQty));
				}else {
					saleQty = NumberUtils.add(saleQty,orderDtlBig.getSaleQty());
				}
			}
			// Periods are consumed in list order; each period with stock takes what it can until
			// saleQty reaches zero. Quantity beyond the stock of all periods is not assigned to
			// any period.
			for (int availableIndex = 0,size = goodsStockAvailablePeriods.size(); availableIndex < size; availableIndex++) {
				//更新商品的数量和生产日期
				if(NumberUtils.isNotZero(saleQty)) {
					OrderDtlVo originOrderSmall = OrderUtils.getOrderDtlSmall(orderDtlSmall);
					OrderDtlVo originOrderCenter = OrderUtils.getOrderDtlCenter(orderDtlCenter);
					OrderDtlVo originOrderBig = OrderUtils.getOrderDtlBig(orderDtlBig);
					String productionDate = goodsStockAvailablePeriods.get(availableIndex).getProductionDate();
					// A null or zero period qty counts as zero, and such periods are skipped.
					BigDecimal qty = NumberUtils.isNotZero(goodsStockAvailablePeriods.get(availableIndex).getQty()) ? goodsStockAvailablePeriods.get(availableIndex).getQty() : BigDecimal.ZERO;
					//当前日期的可用数量大于0
					if(qty.compareTo(BigDecimal.ZERO) > 0) {
						boolean needBack = false;
						// saleQty does not exceed this period's stock, so the whole remainder goes
						// to this period and saleQty is set to zero afterwards.
						if(saleQty.compareTo(qty) != 1) {
							if(goods != null && goods.getSaleMode() != null) {
								if(goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//三单位销售
									if(NumberUtils.isNotZero(luQty)) {
										// Splits into big, then centre, then small units: 31 with
										// luQty 12 and midQty 4 gives 2 big, remainder 7, then 1
										// centre and 3 small.
										BigDecimal[] orderBigNums = saleQty.divideAndRemainder(luQty);
										if(NumberUtils.isNotZero(midQty)) {
											BigDecimal[] orderCenterNums = orderBigNums[1].divideAndRemainder(midQty);
											originOrderBig.setProductionDate(productionDate);
											originOrderCenter.setProductionDate(productionDate);
											originOrderSmall.setProductionDate(productionDate);
											originOrderBig.setSaleQty(orderBigNums[0]);
											originOrderCenter.setSaleQty(orderCenterNums[0]);
											originOrderSmall.setSaleQty(orderCenterNums[1]);
										}else {
											originOrderBig.setProductionDate(productionDate);
											originOrderCenter.setProductionDate(productionDate);
											originOrderSmall.setProductionDate(productionDate);
											originOrderBig.setSaleQty(orderBigNums[0]);
											originOrderCenter.setSaleQty(BigDecimal.ZERO);
											originOrderSmall.setSaleQty(orderBigNums[1]);
										}
									}else {
										// Without luQty the quantity cannot be converted, so
										// everything is booked in small units.
										originOrderSmall.setProductionDate(productionDate);
										originOrderSmall.setSaleQty(saleQty);
									}
								}else if(goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//商品散销
									if(NumberUtils.isNotZero(luQty)) {
										BigDecimal[] orderBigNums = saleQty.divideAndRemainder(luQty);
										originOrderBig.setProductionDate(productionDate);
										originOrderSmall.setProductionDate(productionDate);
										originOrderBig.setSaleQty(orderBigNums[0]);
										originOrderSmall.setSaleQty(orderBigNums[1]);
									}else {
										originOrderSmall.setProductionDate(productionDate);
										originOrderSmall.setSaleQty(saleQty);
									}
								}else if(goods.getSaleMode().equals(Goods.SaleMode.entireSales)){//商品整件销售
									originOrderBig.setProductionDate(productionDate);
									originOrderBig.setSaleQty(saleQty);
								}else {//商品零售
									originOrderSmall.setProductionDate(productionDate);
									originOrderSmall.setSaleQty(saleQty);
								}
							}else {
								originOrderSmall.setProductionDate(productionDate);
								originOrderSmall.setSaleQty(saleQty);
							}
							saleQty = BigDecimal.ZERO;
						}else {
							// The period holds less than is still needed, so its whole stock is
							// taken, split into units, and subtracted from saleQty.
							if(goods != null && goods.getSaleMode() != null) {
								if(Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
									if(NumberUtils.isNotZero(luQty)) {
										if(NumberUtils.isNotZero(midQty)) {//三单位销售
											if(NumberUtils.isNotZero(qty)) {
												// qty 20 with luQty 12 and midQty 4 gives 1 big,
												// remainder 8, then 2 centre and 0 small.
												BigDecimal[] orderBigNums = qty.divideAndRemainder(luQty);
												BigDecimal[] orderCenterNums = orderBigNums[1].divideAndRemainder(midQty);
												originOrderBig.setProductionDate(productionDate);
												originOrderCenter.setProductionDate(productionDate);
												originOrderSmall.setProductionDate(productionDate);
												originOrderBig.setSaleQty(orderBigNums[0]);
												originOrderCenter.setSaleQty(orderCenterNums[0]);
												originOrderSmall.setSaleQty(orderCenterNums[1]);
											}else {
												originOrderBig.setProductionDate(productionDate);
												originOrderCenter.setProductionDate(productionDate);
												originOrderSmall.setProductionDate(productionDate);
												originOrderBig.setSaleQty(BigDecimal.ZERO);
												originOrderCenter.setSaleQty(BigDecimal.ZERO);
												originOrderSmall.setSaleQty(BigDecimal.ZERO);
											}
										}else {//无中包装数量,只按件和单位分配
											if(NumberUtils.isNotZero(qty)) {
												BigDecimal[] orderBigNums = qty.divideAndRemainder(luQty);
												originOrderBig.setProductionDate(productionDate);
												originOrderCenter.setProductionDate(productionDate);
												originOrderSmall.setProductionDate(productionDate);
												originOrderBig.setSaleQty(orderBigNums[0]);
												originOrderCenter.setSaleQty(BigDecimal.ZERO);
												originOrderSmall.setSaleQty(orderBigNums[1]);
											}else {
												originOrderBig.setProductionDate(productionDate);
												originOrderCenter.setProductionDate(productionDate);
												originOrderSmall.setProductionDate(productionDate);
												originOrderBig.setSaleQty(BigDecimal.ZERO);
												originOrderCenter.setSaleQty(BigDecimal.ZERO);
												originOrderSmall.setSaleQty(BigDecimal.ZERO);
											}

										}
									}else {//单位
										originOrderSmall.setProductionDate(productionDate);
										originOrderSmall.setSaleQty(qty);
										saleQty = NumberUtils.subtract(saleQty,originOrderSmall.getSaleQty());
										// saleQty was already reduced here, so the combined
										// subtraction below must be skipped.
										needBack = true;
									}
									//按件、中包装和单位分配后,从需要销售的总数中减去已分配的数量
									if(!needBack) {
										// Converts the booked units back to small units: 1 big, 2
										// centre, 0 small is 12 + 8 + 0 = 20 taken off saleQty.
										saleQty = NumberUtils.subtract(saleQty,NumberUtils.add(NumberUtils.add(NumberUtils.multiply(originOrderBig.getSaleQty(),luQty),NumberUtils.multiply(originOrderCenter.getSaleQty(),midQty)),originOrderSmall.getSaleQty()));
									}
								}else if(Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {//商品散销模式下只有件和单位
									if(NumberUtils.isNotZero(luQty)) {
										if(NumberUtils.isNotZero(qty)) {
											BigDecimal[] orderBigNums = qty.divideAndRemainder(luQty);
											originOrderBig.setProductionDate(productionDate);
											originOrderSmall.setProductionDate(productionDate);
											originOrderBig.setSaleQty(orderBigNums[0]);
											originOrderSmall.setSaleQty(orderBigNums[1]);
										}else {
											originOrderBig.setProductionDate(productionDate);
											originOrderSmall.setProductionDate(productionDate);
											originOrderBig.setSaleQty(BigDecimal.ZERO);
											originOrderSmall.setSaleQty(BigDecimal.ZERO);
										}
									}else {
										originOrderSmall.setProductionDate(productionDate);
										originOrderSmall.setSaleQty(qty);
										saleQty = NumberUtils.subtract(saleQty,originOrderSmall.getSaleQty());
										needBack = true;
									}
									//更新需要剩余的数量
									if(!needBack) {
										saleQty = NumberUtils.subtract(saleQty,NumberUtils.add(NumberUtils.multiply(originOrderBig.getSaleQty(),luQty),originOrderSmall.getSaleQty()));
									}
								}else if(Goods.SaleMode.entireSales.equals(goods.getSaleMode())){
									originOrderBig.setProductionDate(productionDate);
									originOrderBig.setSaleQty(qty);
									saleQty = NumberUtils.subtract(saleQty,originOrderBig.getSaleQty());
								}else {//商品零售
									originOrderSmall.setProductionDate(productionDate);
									originOrderSmall.setSaleQty(qty);
									saleQty = NumberUtils.subtract(saleQty,originOrderSmall.getSaleQty());
								}
							}else {
								originOrderSmall.setProductionDate(productionDate);
								originOrderSmall.setSaleQty(qty);
								saleQty = NumberUtils.subtract(saleQty,originOrderSmall.getSaleQty());
							}
						}
						// Only details with a nonzero quantity are collected; each period can add
						// one entry per unit.
						if(originOrderSmall != null && NumberUtils.isNotZero(originOrderSmall.getSaleQty())) {
							orderDtlSmalls.add(originOrderSmall);
						}
						if(originOrderCenter != null && NumberUtils.isNotZero(originOrderCenter.getSaleQty())) {
							orderDtlCenters.add(originOrderCenter);
						}
						if(originOrderBig != null && NumberUtils.isNotZero(originOrderBig.getSaleQty())) {
							orderDtlBigs.add(originOrderBig);
						}
					}
				}
			}
		}
		// A list replaces the billing's detail only when something was allocated, so an empty
		// result leaves the existing detail in place.
		if(CollectionUtils.isNotEmpty(orderDtlSmalls)){
			billing.setOrderDtlSmall(orderDtlSmalls);
		}
		if(CollectionUtils.isNotEmpty(orderDtlCenters)){
			billing.setOrderDtlCenter(orderDtlCenters);
		}
		if(CollectionUtils.isNotEmpty(orderDtlBigs)){
			billing.setOrderDtlBig(orderDtlBigs);
		}
		// Billings left with neither order detail nor gifts are removed from the order.
		if(billing.haveOrderDtl() || billing.haveGift()) {
			addBilling(billing);
		}else {
			removeBilling(billing);
		}
	}

	//显示更改整单折扣率的键盘
	private void showDiscountRateKeyboard(){
        // The keyboard starts from the rate currently shown, not from the last stored value.
        defaultDiscountRate = NumberUtils.toBigDecimal(discountRateText.getText().toString());
		numberKeyboardManager.show(
				true
				,defaultDiscountRate
                ,null
				,null
				,null
				,null
				,new NumberKeyboardFragment.Callback() {
					@Override
					public boolean callback(String selectedNumberValuePositive, String selectedNumberValueNegative) {
						// Empty input closes the keyboard without changing the rate.
						if(StringUtils.isEmpty(selectedNumberValuePositive)){
							return true;
						}
                        // Accepts only rates from 1 to 200 inclusive; anything below 1 or above
                        // 200 shows a tip and returns false to reject the value.
                        if((NumberUtils.toBigDecimal(selectedNumberValuePositive).compareTo(BigDecimal.ONE) != 0
                                && ((NumberUtils.toBigDecimal(selectedNumberValuePositive).compareTo(BigDecimal.ONE) != 1)
                                || (NumberUtils.toBigDecimal(selectedNumberValuePositive).compareTo(new BigDecimal(200)) != -1)))
                                && NumberUtils.toBigDecimal(selectedNumberValuePositive).compareTo(new BigDecimal(200)) != 0) {
                            ToastUtils.showLong(R.string.discount_tips_two);
                            return false;
                        }
						discountRateText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.toBigDecimal(selectedNumberValuePositive)));
                        defaultDiscountRate = NumberUtils.toBigDecimal(selectedNumberValuePositive);
                        // The order-wide rate goes to every billing whose rate was not edited on
                        // its own. The big detail's flag is checked first; when a big detail
                        // exists the small detail's flag is not consulted, and billings with
                        // neither are left unchanged.
                        for (Billing billing : billings) {
                            if(billing != null) {
                                if(billing.getOrderDtlBig() != null){
                                    if(billing.getOrderDtlBig().getIsUpateDiscountRate() != null && billing.getOrderDtlBig().getIsUpateDiscountRate()){
                                        continue;
                                    }
                                    billing.setDiscountRate(defaultDiscountRate);
                                }else if(billing.getOrderDtlSmall() != null){
                                    if(billing.getOrderDtlSmall().getIsUpateDiscountRate() == null || !billing.getOrderDtlSmall().getIsUpateDiscountRate()){
                                        billing.setDiscountRate(defaultDiscountRate);
                                    }
                                }
                            }
                        }
						// The list is refreshed before totals are recalculated with the new rates.
						mBillingAdapter.notifyDataSetChanged();
						calculateTotal();
						return true;
					}
				}
		);
	}
    /** 允许单据类型改变*/
    private boolean canAppBillingChangeMold = false;//转单是否计价方式可调
    private Map<Setting.Code, Setting> settingMap;

    /**
     * 加载商品选择类型
     */
    private void loadGoodsSelectType() {
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this,
                EnterpriseUserSetting.Code.orderGoodsSelectType);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        if (result.getEnterpriseUserSetting() != null) {
                            goodsSelectTypes = result.getEnterpriseUserSetting().getEnumsValue(GoodsSelectType.class);
                        }

                        // When one or no select type is configured, this returns before the
                        // customer and truck-sale loading further down. A null or failed result
                        // does not return: it shows a toast and the loading below still runs.
                        if (goodsSelectTypes == null || goodsSelectTypes.length <= 1) {
                            showGoSettingDialog(R.string.toast_selector_goods_type);
                            return;
                        } else {
                            // These tabs start hidden, and each one is shown again only if its
                            // type appears in goodsSelectTypes.
                            findViewById(R.id.tv_usually_orders).setVisibility(View.GONE);
                            findViewById(R.id.tv_promotion).setVisibility(View.GONE);
                            findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
                            findViewById(R.id.tv_all).setVisibility(View.GONE);
                            findViewById(R.id.tv_recommend).setVisibility(View.GONE);
                            for (GoodsSelectType type : goodsSelectTypes) {
                                switch (type) {
                                    case all:
                                        findViewById(R.id.tv_all).setVisibility(View.VISIBLE); //全部
                                        break;
                                    case history:
                                        findViewById(R.id.tv_usually_orders).setVisibility(View.VISIBLE);//最近购买
                                        break;
                                    case inStock:
                                        findViewById(R.id.tv_in_stock).setVisibility(View.VISIBLE);//有库存
                                        break;
                                    case promotion:
                                        findViewById(R.id.tv_promotion).setVisibility(View.VISIBLE);//促销品
                                        break;
                                    case recommend:
                                        findViewById(R.id.tv_recommend).setVisibility(View.VISIBLE);//推荐品
                                        break;
                                    case checked:
                                        findViewById(R.id.tv_yet_record).setVisibility(View.VISIBLE);//已勾选
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The order button is set up with true only when the customer is
                            // already known and has a last trade date.
                            if (customer != null && customer.getLastTradeDate() != null) {
                                initOrderButton(true);
                            } else {
                                initOrderButton(false);
                            }
                        }
                    } else {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                R.string.loading_select_type_fail));
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                            R.string.loading_select_type_fail));
                }

                // Either branch ends in one loadUserSetting call for the quantity setting. With no
                // customer yet, loadCustomer decides truck sale first.
                if (customer == null) {
                    setLoadingMessage(R.string.loading_customer);
                    loadCustomer();
                } else {
                    if (isTruckSale()) { //车销模式
                        setLoadingMessage(R.string.loading_truc_sale_data);
                        //初始化车销数据
                        order.setSettleType(Customer.SettleType.automatic);
                        // When orderType is 2, the delivery warehouse already on the order is
                        // kept.
                        if (orderType != 2) {
                            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
                        }
                        loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                        setShowDeliveryWarehouse();

                    } else if (!isTruckSale()) {
                        //非车销模式
                        loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                        setShowDeliveryWarehouse();
                    }
                }

            }
        });
        task.execute();
    }

    /**
     * 加载客户信息
     */
    private void loadCustomer() {
        // This uses order.getCustomer(), so order must be set before this call.
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(BillingActivityEvolution.this, order.getCustomer());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        customer = result.getCustomer();
                        if (customer != null) {
                            // When orderType is not 2, the truck-sale flag is set from
                            // hasLastWarehouse. This must happen before isTruckSale() is read on
                            // the next line.
                            if (orderType != 2) {
                                order.setIsTruckSale(hasLastWarehouse());
                            }
                            if (isTruckSale()) {
                                order.setSettleType(customer.getSettleType());
                                order.setSettlement(customer.getSettlement());
                                if (orderType != 2) {
                                    order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this));
                                }
                                loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                            } else {
                                loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                                if (orderType != 2) {
                                    // Outside truck sale, the warehouse comes from the customer's
                                    // default rather than the last used warehouse.
                                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                }
                            }
                            setShowDeliveryWarehouse();
                        } else {
                            // 单据对应客户为空，报错
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                    R.string.loading_customer_fail));
                            dismissLoading();
                            finish();
                        }
                    } else {
                        // 加载客户信息不成功，报错
                        AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String errMsg) {
                                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                                R.string.loading_customer_fail));
                                        dismissLoading();
                                        finish();
                                    }
                                });
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                            R.string.loading_customer_fail));
                    dismissLoading();
                    finish();
                }
            }
        });

        task.execute();
    }
    private String goodsCategoryLevels;


    /**
     * 初始化用户设置
     */
    private void loadSettings() {
        LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        settingMap = result.getSettings();
                        applySettings(settingMap);
                    } else {
                        AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, Common.LOAD);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                            R.string.loading_user_fail));
                }

                // The loading is dismissed whatever the outcome.
                dismissLoading();
            }
        });

        task.execute();
    }

    /**
     * 应用设置
     */
    private void applySettings(Map<Setting.Code, Setting> settingMap) {

        // With a null map every field keeps its declared default, such as a discount rate of 100
        // and both discount and fee flags true.
        if (settingMap != null) {
            // The loop runs in the map's own order, and both canAppLocation and
            // operationsUnLocationControl call checkLocationPermission. Whichever comes first
            // checks with the other value still at its field default (false or null), so the check
            // can run twice, once on partial settings.
            for (Map.Entry<Setting.Code, Setting> mapEntry : settingMap.entrySet()) {
                switch (mapEntry.getKey()) {
                    case manualApproveOrderModifiedPrice:
                        // Boolean.valueOf(String) is true only for "true", ignoring case. Null or
                        // any other text gives false.
                        manualApproveModifiedPrice = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case approveOrderModifiedPriceControl:
                        approveModifiedPriceControl = mapEntry.getValue().getValue();
                        break;
                    case manualApproveOrderUnnormalPrice:
                        manualApproveUnnormalPrice = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case approveOrderUnnormalPriceControl:
                        approveUnnormalPriceControl = mapEntry.getValue().getValue();
                        break;
                    case manualApproveOrderGift:
                        manualApproveGift = Boolean.valueOf(mapEntry.getValue().getValue());
                        // The flag is also written to the "user" preferences, so the stored value
                        // follows each settings load.
                        SharedPreferencesUtils.putBoolean(BillingActivityEvolution.this, "user", "is_open_the_gift", manualApproveGift);
                        break;
                    case approveOrderGiftControl:
                        approveGiftControl = mapEntry.getValue().getValue();
                        SharedPreferencesUtils.putString(BillingActivityEvolution.this, "user", "is_open_the_gift_num", approveGiftControl);
                        break;
                    case manualApproveOrderUnnormalCreditLimit:
                        hasPromotion = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case approveOrderUnnormalCreditLimitControl:
                        creditCheckType = mapEntry.getValue().getValue();
                        break;
                    case priceChangeByluQty:
                        hasSettingPrice = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case useDiscountRate:
                        useDiscountRate = Boolean.valueOf(mapEntry.getValue().getValue());
                        if (BooleanUtils.isTrue(useDiscountRate)) {
                            findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
                            // This reads customer, which may not be loaded yet. With no customer,
                            // or a rate of zero, the rate falls back to 100. For example, a
                            // customer rate of 0 is shown as the default of 100.
                            if (customer != null && NumberUtils.isNotZero(customer.getDiscountRate())) {
                                defaultDiscountRate = customer.getDiscountRate();
                            } else {
                                defaultDiscountRate = new BigDecimal(100);
                            }
                            discountRateText.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(defaultDiscountRate));
                        } else {
                            findViewById(R.id.tr_rate).setVisibility(View.GONE);
                        }
                        break;
                    case allowNegativeInventory:
                        allowNegativeInventory = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case allowSaleNegativeInventory: //销售负库存
                        allowOverSaleQty = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case canAppLocation: //是否获取定位
                        allowGetLocation = Boolean.valueOf(mapEntry.getValue().getValue());
                        getLocationInformation(allowGetLocation);
                        checkLocationPermission(allowGetLocation, operationsUnLocationControl);
                        break;
                    case canOrderAllStock: //是否获取所有库存
                        canOrderAllStock = Boolean.valueOf(mapEntry.getValue().getValue());
                        // This is written to the "user" preferences on every load, so the stored
                        // value tracks the latest setting.
                        SharedPreferencesUtils.putBoolean(this,
                                "user",
                                "is_can_order_all_stock",
                                canOrderAllStock);
                        break;
                    case goodsCategoryLevels:
                        goodsCategoryLevels = mapEntry.getValue().getValue();
                        break;
                    case canSaleManReceiptUseDiscount:
                        // These two pass true to getBooleanValue, while the other flags are parsed
                        // with Boolean.valueOf, which gives false for a missing value.
                        canSaleManReceiptUseDiscount = mapEntry.getValue().getBooleanValue(true);
                        break;
                    case canTruckSaleFee:
                        canTruckSaleFee = mapEntry.getValue().getBooleanValue(true);
                        break;
                    case defaultGiftType:
                        defaultGiftType = mapEntry.getValue().getValue();
                        // Gift type is only initialised when a value is present.
                        if (defaultGiftType != null) {
                            //初识化赠品类型
                            loadGiftType(defaultGiftType);
                        }
                        break;
                    case operationsUnLocationControl:
                        operationsUnLocationControl = mapEntry.getValue().getValue();
                        checkLocationPermission(allowGetLocation, operationsUnLocationControl);
                        break;
                    case canAppBillingChangeMold:
                        canAppBillingChangeMold = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case requireReturnReason:
                        isCartShown = Boolean.valueOf(mapEntry.getValue().getValue());
                        break;
                    case defaultReturnReason:
                        // The defaultReturnReason value is kept in customerId and passed to
                        // loadReturnReason only when not null.
                        customerId = mapEntry.getValue().getValue();
                        if (customerId != null) {
                            //初识化退货原因
                            loadReturnReason(customerId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    //检查GPS定位权限
    private void checkLocationPermission(boolean allowGetLocation, String operationsUnLocationControl) {
        // Location permissions are requested when location is allowed and no control is set, or
        // when the control is "0". For "0" this happens even if allowGetLocation is false.
        if ((BooleanUtils.isTrue(allowGetLocation) && StringUtils.isEmpty(operationsUnLocationControl))
                || (operationsUnLocationControl != null && operationsUnLocationControl.equals("0"))) {
            fineLocationPermissions();
        } else if (BooleanUtils.isTrue(allowGetLocation) && StringUtils.isNotEmpty(operationsUnLocationControl) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkAccessFinePermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int checkAccessCoursePermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if ("1".equals(operationsUnLocationControl)) {
                // 弱管控
                if (checkAccessFinePermission == PackageManager.PERMISSION_DENIED || checkAccessCoursePermission == PackageManager.PERMISSION_DENIED) {
                    ToastUtils.showLong("获取定位失败，请检测App定位权限！");
                }
            } else if ("2".equals(operationsUnLocationControl)) {
                // 强管控
                if (checkAccessFinePermission == PackageManager.PERMISSION_DENIED || checkAccessCoursePermission == PackageManager.PERMISSION_DENIED || BooleanUtils.isFalse(isLocationEnabled())) {
                    DialogUtils.showDialog_l(this, R.string.location, getString(R.string.locate_failure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    // This is the only place isLocationRequired becomes false, and only under
                    // control "2" with both permissions granted and location on.
                    isLocationRequired = false;
                }
            }
        }
    }

    //判断GPS是否开启状态
    public boolean isLocationEnabled() {
        // Android 4.4 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 获取定位开关状态
            boolean locationSetting = false;
            try {
                // LOCATION_MODE exists from API 19. If the setting is missing, location is treated
                // as off.
                locationSetting = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
                return locationSetting;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Android 4.4 以下
        else {
            // Before API 19, an empty or null provider list means location is off.
            String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * 加载企业用户设置
     */
    private void loadUserSetting(final EnterpriseUserSetting.Code code) {
        // 加载用户设置信息
        showCancelableLoading(R.string.load_user_data);
        LoadEnterpriseUserSettingDetailAsyncTask task =
                new LoadEnterpriseUserSettingDetailAsyncTask(this, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(final LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        // The callback switches on the captured code, so one method serves the
                        // quantity, temporary warehouse and return warehouse settings.
                        switch (code) {
                            case orderGoodsQtyForTruckSale:
                            case orderGoodsQtyForNonTruckSale:
                                // A missing setting only shows the dialog. goodsQtys keeps its
                                // earlier value, which may be null, and the cart or loadingData(0)
                                // below still runs.
                                if (result.getEnterpriseUserSetting() != null) {
                                    goodsQtys = result.getEnterpriseUserSetting().getEnumsValue(OrderUtils.OrderGoodsQty.class);
                                } else {
                                    showGoSettingDialog(R.string.toast_selector_billing_num_tips);
                                }

                                // When orderType is 2, this opens the cart directly and skips
                                // loadingData.
                                if (orderType == 2) {
                                    BillingActivityEvolution.this.startCart(orderType);
                                    break;

                                } else {
                                    loadingData(0);
                                }
                                break;
                            case temporaryWarehouse:
                                if (result.getEnterpriseUserSetting() != null) {
                                    selectedWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                                    // In truck sale the switch icon is always shown. Otherwise it
                                    // is shown only when a temporary warehouse value is present.
                                    if (isTruckSale()) {
                                        deliveryWarehouseView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                    } else if (StringUtils.isNotEmpty(selectedWarehouse)) {
                                        deliveryWarehouseView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                    }
                                    // The value is stored even when it is empty, which replaces
                                    // any earlier stored warehouse.
                                    SharedPreferencesUtils.putString(getContext(), "user",
                                            "temporary_delivery_warehouse", selectedWarehouse);
                                }
                                break;
                            case defaultReturnWarehouse:
                                if (result.getEnterpriseUserSetting() != null) {
                                    transferWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                                    SharedPreferencesUtils.putString(getContext(), "user",
                                            "default_return_warehouse", transferWarehouse);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // A failed status for any code, including the warehouse codes, finishes
                        // the activity.
                        AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String errMsg) {
                                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result,
                                                R.string.loading_user_fail));
                                        dismissLoading();
                                        finish();
                                    }
                                });
                    }
                } else {
                    // 加载不成功，报错
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, null,
                            R.string.loading_user_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        task.execute();
    }


    /**
     * Builds the warehouse label and may rewrite the order's delivery warehouse. With orderType 41
     * and a non-empty transferWarehouse, that warehouse replaces it. Otherwise a non-empty
     * selectedWarehouse replaces it, but only when a last warehouse is stored. With no delivery
     * warehouse on the order, only the order-kind text is shown, with no parentheses.
     */
    private void setShowDeliveryWarehouse() {
        if (BooleanUtils.isFalse(deliveryWarehouseFixed)) {
            // 从订单中获取指定交货仓库
            deliveryWarehouse = order.getDeliveryWarehouse();
        }

        if (order != null && StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivityEvolution.this))) {
                if (isTruckSale()) {
                    // 车销订单
                    deliveryWarehouseView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
                    // 转库单则取源仓库
                    order.setDeliveryWarehouse(ObjectUtils.toString(transferWarehouse));
                    deliveryWarehouseView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(transferWarehouse) + ")");
                } else if (StringUtils.isEmpty(selectedWarehouse)) {
                    deliveryWarehouseView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else {
                    order.setDeliveryWarehouse(ObjectUtils.toString(selectedWarehouse));
                    deliveryWarehouseView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                }
            } else {
                if (isTruckSale()) {
                    deliveryWarehouseView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != "") {
                    // 转库单则取源仓库
                    order.setDeliveryWarehouse(ObjectUtils.toString(transferWarehouse));
                    deliveryWarehouseView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(transferWarehouse) + ")");
                } else {
                    deliveryWarehouseView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                }
            }
        } else {
            if (isTruckSale()) {
                deliveryWarehouseView.setText(getString(R.string.truck_sale_order));
            } else {
                deliveryWarehouseView.setText(getString(R.string.visit_sale_order));
            }
        }

    }

    /**
     * The dialog cannot be cancelled, and its only button opens personal settings and finishes
     * this activity. The user cannot stay here without leaving for settings.
     */
    private void showGoSettingDialog(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.personal_setting);
        builder.setMessage(resId);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BillingActivityEvolution.this, PersonalSettingActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * loadGiftType
     *
     * @param id
     */
    private void loadGiftType(String id) {
        LoadGiftTypeDetailAsyncTask task = new LoadGiftTypeDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeDetailAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeDetailAsyncTaskResult result) {
                // A null result keeps the previous giftType and defaultGiftType2. The preference
                // key is spelled as it stands.
                if (result != null) {
                    giftType = result.getGiftType();
                    defaultGiftType2 = giftType.getType();
                    //保存下载下来的gitftType
                    SharedPreferencesUtils.putString(BillingActivityEvolution.this, "id", "gitf_type", giftType.getType());
                }
            }
        });
        task.execute();
    }

    /**
     * loadReturnReason
     *
     * @param id
     */
    private void loadReturnReason(String id) {
        LoadReturnReasonDetailAsyncTask task = new LoadReturnReasonDetailAsyncTask(this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonDetailAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonDetailAsyncTaskResult result) {
                if (result != null) {
                    returnReason = result.getReturnReason();
                }
            }
        });
        task.execute();
    }

    /**
     * loadingData pageIndex
     */
    private void loadingData(final int pageIndex) {
        // Cart goods were supplied, so the list is not fetched from the server.
        if (cartGoodsVos != null) {
            listView.onRefreshComplete();
            loadErrorViewManager.hide();
            dismissLoading();
            return;
        }

        // A comma-separated brand string becomes the category filter, e.g. "A,B" gives [A, B]. An
        // empty string leaves goodsCategories null.
        String brands = PrincipalUtils.getLastBrand(this);
        List<String> goodsCategories = null;
        if (StringUtils.isNotEmpty(brands)) {
            goodsCategories = new ArrayList<>();
            String[] brand = brands.split(",");
            if (brand != null && brand.length > 0) {
                for (String a : brand) {
                    goodsCategories.add(a);
                }
            }
        }

        // Uses the same branch order as setShowDeliveryWarehouse, so the queried warehouse matches
        // the label. A non-empty selectedWarehouse is also written into the order here.
        String remoteParam;
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
            if (isTruckSale()) {
                remoteParam = order.getDeliveryWarehouse();
            } else if (orderType == 41 && transferWarehouse != "" && StringUtils.isNotEmpty(transferWarehouse)) {
                //转库的情况
                remoteParam = transferWarehouse;
            } else {
                if (StringUtils.isEmpty(selectedWarehouse)) {
                    remoteParam = order.getDeliveryWarehouse();
                } else {
                    order.setDeliveryWarehouse(selectedWarehouse);
                    remoteParam = order.getDeliveryWarehouse();
                }
            }
        } else {
            remoteParam = order.getDeliveryWarehouse();
        }

        // 非车销时可订全部库存，不限定仓库
        if (canOrderAllStock && !isTruckSale()) {
            // Null drops the warehouse condition from the goods query.
            remoteParam = null;
        }


        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, pageIndex,
                goodsCategories, order.getCustomer(), remoteParam, goodsSelectType, mKeyword, inStockOnly,mParams, sortOrders);
        /**
         * 请求网络返回回调
         */
        ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo> callback = new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, pageIndex, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> goodses, int pageSize) {
                // Page 0 or -1 replaces the adapter contents, and any other page appends to them.
                if (pageIndex == 0 || pageIndex == -1) {
                    mBillingAdapter.notifyDataSetChanged(goodses);
                    currentPage2 = 1;
                } else {
                    mBillingAdapter.addItems(goodses);
                    currentPage2 += pageSize;
                }

                // An empty history list on the first load triggers an immediate reload of page 0.
                // Because isFirst is cleared below, that reload's callback will not repeat this
                // step.
                if (CollectionUtils.isEmpty(goodses) && BillingActivityEvolution.this.goodsSelectType == GoodsSelectType.history
                        && isFirst) {
                    initOrderButton(false);
                    loadingData(0);
                }
                //刷新状态
                refreshStatusBar();
                listView.onRefreshComplete();
                // A null list leaves any error view visible.
                if (goodses != null) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
                isFirst = false;

                // Package-promotion goods are removed after being added to the adapter, except on
                // the promotion tab. Removal comes after the refresh, so they never count toward
                // currentPage2 differently.
                if (!GoodsSelectType.promotion.equals(goodsSelectType) && CollectionUtils.isNotEmpty(goodses)) {
                    // Remove package promotion goods
                    for (GoodsVo vo : goodses) {
                        if (vo != null && StringUtils.isNotEmpty(vo.getPackagePromotion())) {
                            mBillingAdapter.removeItem(vo);
                        }
                    }
                }
            }

            @Override
            public void loadError(String message) {
                // Retry always restarts from the first page.
                loadErrorViewManager.show(message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        };

        task.setAsyncTaskCallback(callback);
        task.execute();
    }


    /**
     * Every listed view is routed to this activity's onClick.
     */
    private void initClick() {
        setViewClickListener(R.id.txt_title, this);
        setViewClickListener(R.id.txt_title_small, this);
        setViewClickListener(R.id.tv_usually_orders, this);
        setViewClickListener(R.id.tv_all, this);
        setViewClickListener(R.id.tv_recommend, this);
        setViewClickListener(R.id.tv_promotion, this);
        setViewClickListener(R.id.tv_yet_record, this);
        setViewClickListener(R.id.tv_in_stock, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_select_order_type, this);
        setViewClickListener(R.id.btn_classify, this);
        setViewClickListener(R.id.tv_finish, this);
        setViewClickListener(R.id.tv_temporary, this);
        setViewClickListener(R.id.iv_menu, this);
        setViewClickListener(R.id.layout_cart, this);
        setViewClickListener(R.id.iv_scan, this);
        setViewClickListener(R.id.txt_discount, this);
        setViewClickListener(R.id.iv_search_result, this);
    }
    private List<String> packagePromotions;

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

    private List<String> goodsIds;

    /**
     * 订单界面侧滑栏是否开启标识
     */
    private boolean drawerOpen;

    private List<GoodsVo> promotionGoods;

    private List<String> packagePromotionGoodsIds;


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
	private MapLocation deliveryLocation;
	private int pageSize;
	private String printModeId;

	private void switchToRecords() {
		// countView holds the highlighted tab, so nothing happens when the records tab is already
		// active.
		if (!quantityView.equals(countView)) {
			loadErrorViewManager.hide();
			saveGoodsState();
			recordMode = true;
			filterRecords();
			highlightTab(quantityView);
			// The filter button stays disabled while records are shown and is re-enabled by
			// restoreGoodsState or selectGoodsTab.
			setScreenButtonEnabled(false);
		}
	}

	/**
	 * Takes a snapshot only once, while cartGoodsVos is null. It keeps the highlighted tab in
	 * amountView, the adapter items, and the first visible position in pageSize.
	 */
	private void saveGoodsState() {
		if (cartGoodsVos == null) {
			amountView = countView;
			cartGoodsVos = new ArrayList<>();
			cartGoodsVos.addAll(mBillingAdapter.getItems());
			pageSize = this.listView.getFirstVisiblePosition();
		}
	}

	private void restoreGoodsState() {
		//还原时将筛选按钮状态设为可用
		setScreenButtonEnabled(true);
		// Without filter parameters the snapshot is shown again at its saved scroll position. With
		// them the list is reloaded from page 0. Both paths drop the snapshot so the next switch
		// takes a fresh one.
		if (mParams == null) {
			highlightTab(amountView);
			mBillingAdapter.notifyDataSetChanged(cartGoodsVos);
			this.listView.setSelection(pageSize);
			cartGoodsVos = null;
			pageSize = 0;
		} else {
			cartGoodsVos = null;
			loadingData(0);
		}
	}

	/**
	 * 设置筛选按钮enable
	 */

	private void setScreenButtonEnabled(boolean bool) {
		// Disabling only swaps the background and removes the click listener. A missing view is
		// ignored.
		OrderButton ob = (OrderButton) findViewById(R.id.ob_screen);
		if (ob != null) {
			if (bool){
				ob.setBackgroundResource(R.drawable.btn_common_selector);
				ob.setOnClickListener(this);
			}else {
				ob.setBackgroundResource(R.drawable.btn_not_click_back);
				ob.setOnClickListener(null);
			}
		}
	}

	private void selectGoodsTab(TextView textView) {
		// With the cart open, countView is re-read from R.id.txt_num before the comparison, so
		// clicking the current tab does not reload.
		if (cartOpened) {
			countView = (TextView) findViewById(R.id.txt_num);
		}
		if (!textView.equals(countView)) {
			switch (textView.getId()) {
				case R.id.tv_all:
					goodsSelectType = GoodsSelectType.all;
					sortOrders = ArrayUtils.addAll(
							LoadGoodsListAsyncTask.codeAscOrders,
							LoadGoodsListAsyncTask.createDateAscOrders);
					break;
				case R.id.tv_in_stock:
					goodsSelectType = GoodsSelectType.inStock;
					sortOrders = ArrayUtils.addAll(
							LoadGoodsListAsyncTask.codeAscOrders,
							LoadGoodsListAsyncTask.createDateAscOrders);
					break;
				case R.id.tv_recommend:
					goodsSelectType = GoodsSelectType.recommend;
					sortOrders = ArrayUtils.addAll(
							LoadGoodsListAsyncTask.codeAscOrders,
							LoadGoodsListAsyncTask.createDateAscOrders);
					break;
				// History and promotion lists load with no sort order. The other tabs sort by
				// code, then creation date, ascending.
				case R.id.tv_usually_orders:
					goodsSelectType = GoodsSelectType.history;
					sortOrders = null;
					break;
				case R.id.tv_promotion:
					goodsSelectType = GoodsSelectType.promotion;
					sortOrders = null;
					break;
			}
			// Switching tabs discards any saved snapshot and leaves record mode before reloading
			// from page 0.
			cartGoodsVos = null;
			recordMode = false;
			highlightTab(textView);
			//切换tab时将筛选按钮状态设为可用
			setScreenButtonEnabled(true);
			showLoading();
			loadingData(0);
		}
	}

	private void highlightTab(TextView tab) {
		if (tab != null) {
			// The previous tab must be un-highlighted before countView is overwritten with the new
			// one.
			unhighlightTab(countView);
			tab.setTextColor(getResources().getColor(
					R.color.order_selected_text));
			tab.setBackgroundResource(R.drawable.btn_select_goods_on);
			countView = tab;
		}
	}

	private void unhighlightTab(TextView tab) {
		if (tab != null) {
			tab.setTextColor(getResources().getColor(R.color.common_gray_text));
			tab.setBackgroundResource(R.drawable.btn_select_goods_off);
		}
	}

	@Override
//	点击系统返回键
	public void onBackKey() {
		// A non-empty billing list asks for confirmation. Otherwise the order id is returned at
		// once, so order must be non-null here.
		if (billings.size() > 0) {
			showExitConfirm();
		} else {
			Intent intent = new Intent();
			intent.putExtra("order_id", order.getId());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	//点击返回按钮
	public void onBackClick(View v) {
		if (billings.size() > 0) {
			showExitConfirm();
		} else {
			Intent intent = new Intent();
			intent.putExtra("order_id", order.getId());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void showExitConfirm() {
		// orderType 41 selects the return-order message.
		int messageId = (orderType == 41
				? R.string.dialog_return_order_message
				: R.string.dialog_pending_order_message);
		new AlertDialog.Builder(this).setTitle(R.string.tips)
				.setMessage(messageId)
				.setCancelable(true)
				.setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("order_id", order.getId());
						setResult(RESULT_OK, intent);
						finish();
					}
				}).setNegativeButton(R.string.deny, null).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 20 and 165 are handled whatever the resultCode. All other request codes reach
		// the switch below only with RESULT_OK and non-null data.
		if (requestCode == PrintManager.REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK) {
				YkxApplication app = (YkxApplication) getApplication();
				if (isMixBilling) {
					//先将billings 拆分成addBillings与returnBillings，然后放进app里面进行传值处理
					List<Billing> addBillingList = new ArrayList<>();
					List<Billing> returnBillingList = new ArrayList<>();
					// commonType 1 goes to the add list and every other value to the return list.
					// The lists go through the application object, not the intent.
					for (Billing billing : billings) {
						if (billing.getCommonType() == 1) {
							addBillingList.add(billing);
						} else {
							returnBillingList.add(billing);
						}
					}
					Intent intent = new Intent();
					intent.putExtra("add_serializable", addOrder);
					intent.putExtra("return_serializable", returnOrder);
					app.setAddBillingsList(addBillingList);
					app.setReturnBillingsList(returnBillingList);
					finishWithResult(intent, true,false);
				} else {
					Intent intent = new Intent();
					intent.putExtra("serializable", order);
					app.setBillingsList(billings);
					finishWithResult(intent, true,false);
				}
			} else {
				BroadcastManager.sendBroadcast(
						"ue.ykx.broadcast.order.finish", order);
				ToastUtils.showShort(R.string.bluetooth_open_failed);
				finish();
			}
		}  else if (requestCode == Common.PRINT_MODE) {
			if (data != null){
				printModeId = data.getStringExtra("id");
				// "1" clears printFormatModel. Any other non-empty id selects the parameters stored under
				// that key in extraMap.
				if ("1".equals(printModeId)){
					printFormatModel = null;
					printAndFinish();
				}else if (StringUtils.isNotEmpty(printModeId) && extraMap != null && extraMap.size() > 0){
					printFormatModel = JSONObject.parseObject(extraMap.get(printModeId).toString());
					printAndFinish();
				}
			}
		} else if (resultCode != RESULT_OK || data == null) {
			// A cancel that still carries data re-enables the finish button, clears busy and
			// adopts the returned order if one is present.
			if (resultCode == RESULT_CANCELED && data != null) {
				findViewById(R.id.tv_finish).setEnabled(true);
				busy = false;
				OrderVo orderVo = (OrderVo) data
						.getSerializableExtra("order");
				if (orderVo != null) {
					order = orderVo;
				}
			}
		} else {
			switch (requestCode) {
				case Common.SCANNIN_GREQUEST_CODE:
					String result = data.getStringExtra("result");
					loadGoodsByCode(result);
					break;
				case Common.REQUEST_PLACE_ORDER:
					OrderDtlVo gift = (OrderDtlVo) data
							.getSerializableExtra("order_dtl");
					OrderDtlVo topupGift = (OrderDtlVo) data.getSerializableExtra("gift");
					// The top-up gift is applied before the regular gift. A zero quantity removes
					// the line instead of setting it. saleMode is only replaced when the result
					// carries one.
					if (topupGift != null && topupGift.getSaleQty() != null) {
						if (topupGift.getSaleQty().doubleValue() != 0) {
							Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
							if (saleMode != null) {
								this.saleMode = saleMode;
							}
							setGift(topupGift);
						} else {
							removeGift(topupGift);
						}
					}
					if (gift != null && gift.getSaleQty() != null) {
						if (gift.getSaleQty().doubleValue() != 0) {
							Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
							if (saleMode != null) {
								this.saleMode = saleMode;
							}
							setOrderDtl(gift);
						} else {
							removeOrderDtl(gift);
						}
					}
					shoppingCartAdapter.notifyDataSetChanged();
					mBillingAdapter.notifyDataSetChanged();
					break;
				case 611:
					busy = false;
					OrderVo printedOrder = (OrderVo) data
							.getSerializableExtra("order");
					deliveryLocation = (MapLocation) data.getSerializableExtra("location_key");
					if (printedOrder != null) {
						order = printedOrder;
						if (BooleanUtils.isFalse(order.getIsTruckSale())) {
							order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
						}

						boolean isPrint = data.getBooleanExtra("is_print", false);
						boolean isSignature = data.getBooleanExtra("is_signature", false);
						if (isSignature) {
							startActivityForResult(ScrawlActivity.class, Common.REQUEST_SCRAWL);
						} else {
							saveOrder(isPrint);
						}
					}
					break;
				case Common.REQUEST_SCRAWL:
					// The signature result always saves through saveBillingOrders(false), whether
					// it came from the mixed or the single-order branch. The is_print flag read in
					// 61/611 is not carried over.
					findViewById(R.id.tv_finish).setEnabled(true);
					String signature = data.getStringExtra("img_path");
					order.setSignatureImageUrl(signature);
					if (addOrder != null) {
						addOrder.setSignatureImageUrl(signature);
					}
					if (returnOrder != null) {
						returnOrder.setSignatureImageUrl(signature);
					}
					saveBillingOrders(false);
					break;
				case Common.REQUEST_FINISH:
					findViewById(R.id.tv_finish).setEnabled(true);
					if (isMixBilling) {
						busy = false;
						OrderVo printedAddOrder = (OrderVo) data.getSerializableExtra("add_order");
						OrderVo printedReturnOrder = (OrderVo) data.getSerializableExtra("return_order");
						deliveryLocation = (MapLocation) data.getSerializableExtra("location_key");
						if (printedAddOrder != null){
							addOrder = printedAddOrder;
							// BooleanUtils.isFalse is false for null, so an order whose
							// isTruckSale is null keeps its delivery warehouse. The add order is
							// also left alone when isMixUpdate is set.
							if (BooleanUtils.isFalse(addOrder.getIsTruckSale()) && BooleanUtils.isFalse(isMixUpdate)) {
								addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
							}
						}
						if (printedReturnOrder != null){
							returnOrder = printedReturnOrder;
							// The return order keeps its warehouse when transferWarehouse is set
							// or it is a truck sale.
							if (BooleanUtils.isFalse(returnOrder.getIsTruckSale()) && StringUtils.isEmpty(transferWarehouse)) {
								returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
							}
						}
						boolean isPrint = data.getBooleanExtra("is_print", false);
						boolean isSignature = data.getBooleanExtra("is_signature", false);
						if (isSignature) {
							calculateTotal();
							startActivityForResult(ScrawlActivity.class, Common.REQUEST_SCRAWL);
						} else {
							calculateTotal();
							saveBillingOrders(isPrint);
						}
					} else {
						busy = false;
						OrderVo savedOrder = (OrderVo) data.getSerializableExtra("order");
						deliveryLocation = (MapLocation) data.getSerializableExtra("location_key");
						if (savedOrder != null) {
							order = savedOrder;
							if (BooleanUtils.isFalse(order.getIsTruckSale())) {
								order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
							}
							boolean isPrint = data.getBooleanExtra("is_print", false);
							boolean isSignature = data.getBooleanExtra("is_signature", false);
							if (isSignature) {
								startActivityForResult(ScrawlActivity.class, Common.REQUEST_SCRAWL);
							} else {
								saveOrder(isPrint);
							}
						}
					}
					break;
				case Common.COMBINED_PROMOTION_ORDER:
					OrderDtlVo orderDtlVo = (OrderDtlVo) data
							.getSerializableExtra("order_dtl");
					String promotionId = data.getStringExtra("promotion_id");
					if (StringUtils.isNotEmpty(promotionId)) {
						// Created lazily. Duplicate promotion ids are not added again.
						if (CollectionUtils.isEmpty(packagePromotions)) {
							packagePromotions = new ArrayList<>();
						}
						if (!packagePromotions.contains(promotionId)) {
							packagePromotions.add(promotionId);
						}
					}
					if (orderDtlVo != null && orderDtlVo.getSaleQty() != null) {
						if (orderDtlVo.getSaleQty().doubleValue() != 0) {
							Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
							if (saleMode != null) {
								this.saleMode = saleMode;
							}
							setOrderDtl(orderDtlVo);
						} else {
							removeOrderDtl(orderDtlVo);
						}
					}
					shoppingCartAdapter.notifyDataSetChanged();
					mBillingAdapter.notifyDataSetChanged();
					break;
				case Common.REQUEST_PLACE_ORDER_THREE_UNIT:
				case Common.REQUEST_PLACE_ORDER_UNIT:
					updateBilling(data);
					break;
				case 60:
					try {
						List<Record> records = (List<Record>) data.getSerializableExtra("records");
						// A non-empty list either re-filters or refreshes in record mode, or else
						// switches into record mode.
						if (records != null && records.size() > 0) {
							this.records = records;
							if (BooleanUtils.isTrue(recordMode)) {//有记录模式
								if (StringUtils.isNotEmpty(mKeyword) && filteredRecords != null) {
									filteredRecords.clear();
									filteredRecords.addAll(records);
									this.filterRecords();
								} else {
									this.refreshRecordAdapter();
								}
							} else {
								this.records = records;
								if (this.records.size() > 0) {
									switchToRecords();
								}
							}
						} else {
							// An empty list leaves record mode, clears the records tab styling,
							// and restores the goods list only if the records tab was the
							// highlighted one.
							recordMode = false;
							this.records.clear();
							//设置为无记录时，将"有记录"tab背景色去掉
							quantityView.setBackgroundResource(R.drawable.btn_select_goods_off);
							quantityView.setTextColor(getResources().getColor(R.color.common_gray_text));
							if (quantityView.equals(countView)) {
								restoreGoodsState();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}

		// Runs after every result, including ignored ones.
		mBillingAdapter.notifyDataSetChanged();
	}

	/**
	 * 用返回的billing替换列表中同一商品、同一类型的条目
	 * @param data
	 */
	private void updateBilling(Intent data) {
		showLoading();
		Billing billing = (Billing) data.getSerializableExtra("billing");
		if (billing != null && billing.haveData()) {
			int index = 0;
			// Replaces the first entry with the same goods id and commonType at its old position.
			// With no match, index ends at billings.size() and the billing is appended, e.g. 3
			// entries and no match gives add(3, billing).
			for (Iterator<Billing> iterator = this.billings.iterator(); iterator.hasNext(); ) {
				Billing temp = iterator.next();
				if (StringUtils.equals(temp.getGoodsId(), billing.getGoodsId())&&temp.getCommonType() == billing.getCommonType()) {
					iterator.remove();
					break;
				}
				index++;
			}
			billings.add(index, billing);
		}
		mBillingAdapter.notifyDataSetChanged();
		shoppingCartAdapter.notifyDataSetChanged(this.billings);
		calculateTotal();
		dismissLoading();
	}

	private void loadGoodsByCode(String code) {
		LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this,
				order.getCustomer(), order.getDeliveryWarehouse(),
				GoodsSelectType.all, code);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {
			@Override
			public void action(
					LoadGoodsListAsyncTaskResult loadGoodsListAsyncTaskResult) {
				if (loadGoodsListAsyncTaskResult != null) {
					if (loadGoodsListAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
						// A non-zero status is reported through AsyncTaskUtils, with a retry view
						// on load errors.
						AsyncTaskUtils
								.handleMessage(
										BillingActivityEvolution.this,
										loadGoodsListAsyncTaskResult,
										Common.LOAD,
										new AsyncTaskUtils.ErrorCallback() {
											@Override
											public void loadError(
													String errorMessage) {
												showError(errorMessage);
											}
										});
					} else {
						List<GoodsVo> goodses = loadGoodsListAsyncTaskResult
								.getGoodses();
						if (CollectionUtils.isNotEmpty(goodses)) {
							// Several matches open a picker. Exactly one is added directly after
							// cancelling any edit. None shows a toast.
							if (goodses.size() > 1) {
								loadErrorViewManager.hide();
								BillingSelectGoodsManager selectGoodsManager = new BillingSelectGoodsManager(
										BillingActivityEvolution.this);
								selectGoodsManager
										.show(new SelectGoodsFragment.SelectGoodsCallback() {
													@Override
													public boolean callback(
															GoodsVo goodsVo) {
														if (goodsVo != null) {
															saleMode=goodsVo.getSaleMode();
															addGoodsToBilling(goodsVo);
														}
														return true;
													}
												}, goodses);
							} else {
								editStatusManager.cancelEdit();
								GoodsVo goodsVo = goodses.get(0);
								saleMode=goodsVo.getSaleMode();
								addGoodsToBilling(goodsVo);
							}
						} else {
							ToastUtils.showShort(R.string.not_code);
						}
					}
				} else {
					showError(AsyncTaskUtils.getMessageString(
							BillingActivityEvolution.this, null,
							R.string.loading_fail));
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(
							BillingActivityEvolution.this, null,
							R.string.loading_fail));
				}
				// Runs on every path, so the loading indicator always closes.
				dismissLoading();
			}

			private void showError(String err) {
				loadErrorViewManager.show(err, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showLoading();
						// Retry repeats the same scanned code.
						loadGoodsByCode(code);
					}
				});
			}
		});
		task.execute();
	}

	private void addGoodsToBilling(GoodsVo goodsVo) {
		String goodsId = goodsVo.getId();
		Record unhandledRecord = findRecordByGoodsId(goodsId);
		Billing goodsBilling = getBilling(goodsId);
		// Goods with a package promotion go through the combined promotion flow instead of a plain
		// order line.
		if (goodsVo != null && StringUtils.isNotEmpty(goodsVo.getPackagePromotion()))
		{
			startCombinedPromotion(goodsBilling,goodsVo);
		}else
		startPlaceOrder(goodsBilling, unhandledRecord, goodsVo);
	}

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
        startActivityForResult(NewFinishActivity.class, bundle, Common.REQUEST_FINISH, curtOrderType);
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
    private List<OrderDtlVo> addDetailList;

    private void temporaryOrder(boolean isPrint) {
        // Truck-sale orders keep their warehouse. For others, a non-empty transferWarehouse wins
        // on a return order (type 41). Otherwise the selected warehouse is used when a last
        // warehouse exists and one is selected, and the customer's delivery warehouse in every
        // other case.
        if (BooleanUtils.isFalse(order.getIsTruckSale())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (StringUtils.isEmpty(selectedWarehouse)) {
                    if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null) {
                        order.setDeliveryWarehouse(transferWarehouse);
                    } else {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                } else {
                    if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null) {
                        order.setDeliveryWarehouse(transferWarehouse);
                    } else {
                        order.setDeliveryWarehouse(selectedWarehouse);
                    }
                }
            } else {
                if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null) {
                    order.setDeliveryWarehouse(transferWarehouse);
                } else {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
        }

        // Receipt money is reset to zero before every save.
        order.setReceiptMoney(BigDecimal.ZERO);

        List<OrderDtlVo> billingList = OrderUtils.getBillingParameter(billings);
        List<OrderStockDtlVo> recordList = OrderUtils.getRecordParameter(records);

        SaveOrderAsyncTask asyncTask = new SaveOrderAsyncTask(this, order, billingList, recordList, deliveryLocation, null, false, true, false);
        asyncTask.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(order.getId(), false, true, true, isPrint, order, orderType));
        asyncTask.execute();
        showLoading(R.string.common_save_loading);
    }

    private void saveSplitOrders(boolean isPrint) {
        List<Billing> isDeliveryList = new ArrayList<>();
        // Only lines with commonType 1 go into the sales order here. Lines of any type other than
        // 1 or 41 are saved in neither order.
        for (Billing tempBilling : billings) {
            if (tempBilling.getCommonType() == 1) {
                isDeliveryList.add(tempBilling);
            }
        }
        // Each order is saved only when it has lines, so one or both save tasks may run, possibly
        // at the same time. The trailing 1 or 41 tags which order the callback belongs to.
        if (isDeliveryList.size() > 0) {
            // Skipped for truck sales and for orderType 2. The sales order never uses
            // transferWarehouse.
            if (BooleanUtils.isFalse(addOrder.getIsTruckSale()) && orderType != 2) {
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                    if (StringUtils.isEmpty(selectedWarehouse)) {
                        addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        addOrder.setDeliveryWarehouse(selectedWarehouse);
                    }
                } else {
                    addOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                }
            }
            addOrder.setReceiptMoney(BigDecimal.ZERO);

            List<OrderDtlVo> billingList = OrderUtils.getBillingParameter(isDeliveryList);
            // Both saves receive the full record list, not a subset split by line type.
            List<OrderStockDtlVo> recordList = OrderUtils.getRecordParameter(records);

            SaveOrderAsyncTask asyncTask = new SaveOrderAsyncTask(this, addOrder, billingList, recordList, deliveryLocation, null, false, true, false);
            asyncTask.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(addOrder.getId(), false, true, true, isPrint, 1));
            asyncTask.execute();
            showLoading(R.string.common_save_loading);
        }

        List<Billing> returnList = new ArrayList<>();
        for (Billing tempBilling : billings) {
            if (tempBilling.getCommonType() == 41) {
                returnList.add(tempBilling);
            }
        }
        if (returnList.size() > 0) {
            if (BooleanUtils.isFalse(returnOrder.getIsTruckSale()) && orderType != 2) {
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                    if (StringUtils.isEmpty(selectedWarehouse)) {
                        returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    } else {
                        returnOrder.setDeliveryWarehouse(selectedWarehouse);
                    }
                } else {
                    // For the return order, transferWarehouse is considered only when no last
                    // warehouse is stored.
                    if (orderType == 41 && StringUtils.isNotEmpty(transferWarehouse) && transferWarehouse != null) {
                        returnOrder.setDeliveryWarehouse(transferWarehouse);
                    } else {
                        returnOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                }
            }
            returnOrder.setReceiptMoney(BigDecimal.ZERO);

            List<OrderDtlVo> returnBillingList = OrderUtils.getBillingParameter(returnList);
            List<OrderStockDtlVo> recordList = OrderUtils.getRecordParameter(records);

            SaveOrderAsyncTask asyncTask = new SaveOrderAsyncTask(this, returnOrder, returnBillingList, recordList, deliveryLocation, null, false, true, false);
            asyncTask.setAsyncTaskCallback(new EditTwoOrdersAsyncTaskCallback(returnOrder.getId(), false, true, true, isPrint, 41));
            asyncTask.execute();
            showLoading(R.string.common_save_loading);
        }
    }

    private void onBothOrdersSaved(boolean isPrint, boolean isTemporary, boolean cancel, boolean cancelLoad) {
        // Runs only when both addOrderSaved and isOffline are set. Both flags are cleared at the
        // end so the next pair of saves starts from false.
        if (addOrderSaved && isOffline) {
            List<Billing> addList = new ArrayList<>();
            List<Billing> returnList = new ArrayList<>();
            for (Billing billing : billings) {
                // Every line whose commonType is not 1 goes to the return list, not only type 41.
                if (billing.getCommonType() == 1) {
                    addList.add(billing);
                } else {
                    returnList.add(billing);
                }
            }
            if (cancelLoad) {
                ToastUtils.showShort(R.string.temporary_success);
            }

            Intent mixIntent = new Intent();
            // These extra keys match the ones printAndFinish uses for mixed orders.
            mixIntent.putExtra("add_serializable", addOrder);
            mixIntent.putExtra("return_serializable", returnOrder);

            YkxApplication application = (YkxApplication) getApplication();
            // The split line lists are kept on the application object so they remain available
            // after this activity finishes.
            application.setAddBillingsList(addList);
            application.setReturnBillingsList(returnList);

            mixedOrders = new ArrayList<>();
            mixedOrders.add(addOrder);
            mixedOrders.add(returnOrder);

            // Temporary saves never print.
            if (isPrint && !isTemporary) {
                addDetailList = OrderUtils.getBillingParameter(addList);
                deletedDtlVos = OrderUtils.getBillingParameter(returnList);

                application.setAddOrderDtlVoList(addDetailList);
                application.setReturnOrderDetailsList(deletedDtlVos);

                // With a Bluetooth printer, finishing is deferred: the salesman is loaded, a print
                // mode may be chosen, and printAndFinish closes the activity. With no Bluetooth
                // connection and printing disabled, neither branch finishes the activity here.
                if (PrintManager.isBluetoothConnection()) {
                    loadSalesmanByType(2);
                } else {
                    if (PrintManager.isEnable(this)) {
                        // In the print path only types 1 and 41 send the mix broadcast; the
                        // non-print path below also includes type 82.
                        if (orderType == 1 || orderType == 41) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.mix.finish", (Serializable) mixedOrders);
                        }
                        finishWithResult(mixIntent, true, false);
                    }
                }
            } else {
                if (orderType == 1 || orderType == 41 || orderType == 82) {
                    BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.mix.finish", (Serializable) mixedOrders);
                }

                finishWithResult(mixIntent, false, isTemporary);
            }
            addOrderSaved = false;
            isOffline = false;
        }
    }

    private void loadSalesmanByType(int target) {
        // Stored because printAndFinish reads it only after the asynchronous salesman load and any
        // print-mode selection. 1 is a single order, 2 is a mixed order; any other value loads
        // nothing and never prints.
        printTarget = target;
        if (printTarget == 1) {
            if (order != null) {
                loadSalesmanData(order.getOperator());
            }
        } else if (printTarget == 2) {
            // The sales order's operator takes precedence; the return order's operator is used
            // only when there is no sales order.
            if (addOrder != null) {
                loadSalesmanData(addOrder.getOperator());
            } else if (returnOrder != null) {
                loadSalesmanData(returnOrder.getOperator());
            }
        }
    }

    private void printAndFinish() {
        Intent intent = new Intent();

        if (printTarget == 1) {      // 单笔销售单、退货单
            // The phone is set only when a mobile number is known; otherwise the order keeps its
            // existing value.
            if (currentEnterpriseUser != null && currentEnterpriseUser.getMobile() != null) {
                order.setSalesmanPhone(currentEnterpriseUser.getMobile());
            }
            PrintManager.printOrder(printFormatModel, order, orderDetails);
            intent.putExtra("serializable", order);
        } else if (printTarget == 2) {   // 混单
            // Prints a combined slip when both orders exist, and otherwise a single slip for
            // whichever one exists.
            if (addOrder != null && returnOrder != null) {
                if (currentEnterpriseUser != null && currentEnterpriseUser.getMobile() != null) {
                    addOrder.setSalesmanPhone(currentEnterpriseUser.getMobile());
                    returnOrder.setSalesmanPhone(currentEnterpriseUser.getMobile());
                }
                PrintManager.printMixOrder(printFormatModel, addOrder, addDetailList, returnOrder, deletedDtlVos);
            } else if (addOrder != null) {
                if (currentEnterpriseUser != null && currentEnterpriseUser.getMobile() != null) {
                    addOrder.setSalesmanPhone(currentEnterpriseUser.getMobile());
                }
                PrintManager.printOrder(printFormatModel, addOrder, addDetailList);
            } else if (returnOrder != null) {
                if (currentEnterpriseUser != null && currentEnterpriseUser.getMobile() != null) {
                    returnOrder.setSalesmanPhone(currentEnterpriseUser.getMobile());
                }
                PrintManager.printOrder(printFormatModel, returnOrder, deletedDtlVos);
            }
            intent.putExtra("add_serializable", addOrder);
            intent.putExtra("return_serializable", returnOrder);
        }

        // Single sales orders (type 1) send the order finish broadcast, and mixed orders of type 1
        // or 41 send the mix finish broadcast. All other cases send the generic update broadcast
        // carrying this intent's orders.
        if (printTarget == 1 && orderType == 1) {
            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
        } else if (printTarget == 2 && (orderType == 1 || orderType == 41)) {
            // mixedOrders is filled in onBothOrdersSaved before the mixed print path is entered.
            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.mix.finish", (Serializable) mixedOrders);
        } else {
            intent.setAction("ue.ykx.broadcast.order.update");
            BroadcastManager.sendBroadcast(intent);
        }
        finishWithResult(intent, false, false);
    }

    public void loadSalesmanData(String userId) {
        LoadEnterpriseUserDetailAsyncTask asyncTask = new LoadEnterpriseUserDetailAsyncTask(this, userId);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
                // On a null or failed result currentEnterpriseUser is cleared, so no salesman from
                // an earlier load is printed. Printing continues either way.
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
                    currentEnterpriseUser = result.getEnterpriseUser();
                } else {
                    currentEnterpriseUser = null;
                }
                continueWithPrintMode();
            }
        });
        asyncTask.execute();
    }

    private void continueWithPrintMode() {
        extraMap = getPrintModeVlaue();
        // No print modes means printing with printFormatModel null. Any non-empty map opens the selector
        // with request code 165.
        if (extraMap == null || extraMap.size() == 0) {
            printFormatModel = null;
            printAndFinish();
        } else if (extraMap != null && (extraMap.size() == 1 || extraMap.size() > 1)) {
            startSelector(R.string.title_select_print_mode, "", settingPrintMode(extraMap), Common.PRINT_MODE);
        } else {
            printFormatModel = null;
            printAndFinish();
        }
    }

    private void startSelector(int titleId, String name, ArrayList<SelectorObject> selector, int type) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleId);
        intent.putExtra("name", name);
        intent.putExtra("selector", selector);
        // The type doubles as the request code, so the returned result can be matched to the
        // selector that produced it.
        intent.putExtra("type", type);
        startActivityForResult(intent, type);
    }

    /**
     * 删除暂存订单
     */
    private void deleteTemporaryOrder(String orderId) {
        showCancelableLoading(R.string.in_process_of_rejected);
        OrderVo param = new OrderVo();
        param.setId(orderId);
        DeleteOrderAsyncTask asyncTask = new DeleteOrderAsyncTask(this, param, true);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // The outcome is only logged; the user sees no message from this callback.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    LogUtils.i("暂存订单: ", "删除失败！");
                } else {
                    LogUtils.i("暂存订单: ", "删除成功！");
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * 作废订单
     */
    private void rejectOrder(final OrderVo param) {
        showCancelableLoading(R.string.in_process_of_rejected);
        DeleteOrderAsyncTask asyncTask = new DeleteOrderAsyncTask(this, param, false);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                // Status 0 starts a silent sync. Status 7 shows the rejection-failure message, and
                // every other status goes through the shared handler with code 76.
                if (status != AsyncTaskResult.SUCCESS) {
                    switch (status) {
                        case AsyncTaskResult.ERROR_DELETE_REFERENCED_DATA:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.db_error_rejected_order_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, Common.REJECTED);
                            break;
                    }
                } else {
                    syncData(false);
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    public void syncData(final boolean notice) {
        // With notice false the sync is silent: no loading dialog is opened and no success toast
        // is shown.
        if (notice) {
            showLoading(R.string.common_sync_data);
        }

        updateLoadingMessage(R.string.common_sync_data_slow);

        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this, TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int status = result.getStatus();
                switch (status) {
                    case AsyncTaskResult.SUCCESS:
                        if (notice) {
                            setLoadingMessage(R.string.common_loading);
                            ToastUtils.showShort(R.string.sync_success);
                        }
                        LogUtils.i("静默同步成功");
                        // After a successful sync the data is reloaded and the price scale cache
                        // is refreshed, so edits use the synced values.
                        loadingData(0);
                        // 刷新数量单价的缓存
                        FieldLengthLimit.loadUnitPriceScale(BillingActivityEvolution.this);
                        break;
                    case AsyncTaskResult.ERROR:
                        dismissLoading();
                        // Failure messages differ depending on whether the sync was requested with
                        // notice.
                        if (notice) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.toast_sync_fail));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.toast_sync_error));
                        }
                        break;
                    case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:// 登录已失效
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.dialog_login_by_lose_efficacy));
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:// 网络异常
                        dismissLoading();
                        if (notice) {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.toast_network_error));
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.toast_sync_error));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        syncAsyncTask.execute();
    }

    private void finishWithResult(Intent intent, boolean isPrint, boolean isTemporary) {
        // A temporary save returns here without setting a result or finishing, so the activity
        // stays open. Past this line isTemporary is always false, so "temporary_order" is always
        // written as false.
        if (isTemporary) return;
        intent.putExtra("is_print", isPrint);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("temporary_order", isTemporary);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    private void updateButtonVisibility() {
        if (CollectionUtils.isNotEmpty(billings)) {
            billingContainer.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        } else {
            billingContainer.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }

        // For orderType 2 the footer depends only on whether the order is temporary. This
        // overrides the visibility set above, so a temporary order shows the footer even with no
        // lines.
        if (orderType == 2) {
            if (order != null) {
                if (BooleanUtils.isTrue(order.getIsTemporary())) {
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    footerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stays 0 until obtainWidgetInfo measures the list.
     */
    private int heightThreshold;

    private void refreshStatusBar() {
        int productType = 0;
        BigDecimal big = BigDecimal.ZERO;
        BigDecimal center = BigDecimal.ZERO;
        BigDecimal small = BigDecimal.ZERO;
        for (Billing billing : billings) {
            // Only lines holding an order detail or a gift count as a product. Gift quantities are
            // added into the same big, center and small totals as sold ones.
            if (!(billing.haveOrderDtl() || billing.haveGift())) {
                continue;
            }
            productType++;
            if (null != billing.getOrderDtlBig()) {
                big = NumberUtils.add(big, billing.getOrderDtlBig().getSaleQty());
            }
            if (null != billing.getGiftBig()) {
                big = NumberUtils.add(big, billing.getGiftBig().getSaleQty());
            }
            if (null != billing.getOrderDtlCenter()) {
                center = NumberUtils.add(center, billing.getOrderDtlCenter().getSaleQty());
            }
            if (null != billing.getGiftCenter()) {
                center = NumberUtils.add(center, billing.getGiftCenter().getSaleQty());
            }
            if (null != billing.getOrderDtlSmall()) {
                small = NumberUtils.add(small, billing.getOrderDtlSmall().getSaleQty());
            }
            if (null != billing.getGiftSmall()) {
                small = NumberUtils.add(small, billing.getGiftSmall().getSaleQty());
            }
        }
        if (productType > 0) {
            this.countBadge.setVisibility(View.VISIBLE);
            this.countBadge.setText("" + productType);
        } else {
            this.countBadge.setVisibility(View.GONE);
        }

        // The center quantity is shown only when it is non-zero, while big and small are always
        // shown, e.g. "整:3  散:12".
        this.subtotalView.setText(ObjectUtils.toString(new StringBuilder().append("整:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(big)).append(NumberUtils.isNotZero(center) ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(center) : "").append("  散:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(small)).toString()));

        this.billingCountView.setText(productType + "");
        // In mixed billing the shown total is the sale total plus the return total. A missing
        // order or total counts as zero, and the return total is added as stored, so its sign
        // comes from the order itself.
        if (isMixBilling == true) {
            BigDecimal sale = BigDecimal.ZERO;
            BigDecimal refund = BigDecimal.ZERO;
            BigDecimal total;
            if (addOrder != null && addOrder.getTotalMoney() != null) {
                sale = addOrder.getTotalMoney();
            }
            if (returnOrder != null && returnOrder.getTotalMoney() != null) {
                refund = returnOrder.getTotalMoney();
            }
            total = sale.add(refund);
            totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(total));
        } else {
            // Outside mixed billing, order must be non-null here.
            totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));
        }


        // 自动暂存的商品条数
        String num = SharedPreferencesUtils.getString(this, "user", "temporary_commodity", "");
        // Page size for automatic saving comes from the "temporary_commodity" preference and falls
        // back to 20 when that is empty. A stored value must be a plain integer string, or
        // parseInt throws.
        int User_PH_COUNT = 20; // 默认值

        if (StringUtils.isNotEmpty(num)) {
            User_PH_COUNT = Integer.parseInt(num);
        }

        // 定义每页的固定数量
        int pageSize = User_PH_COUNT;

        // 根据当前页判断分页逻辑
        boolean shouldPagination = false;

        // Auto-save fires each time the counted goods reach the next multiple of the page size.
        // With a size of 20 it fires at 20, then 40, then 60. On page 2 it also needs the current
        // order to be flagged temporary.
        if (currentPage == 2) {
            // 对于 currentPage 为 2 的情况
            if (order != null && BooleanUtils.isTrue(order.getIsTemporary()) && productType >= pageSize * pageMultiplier) {
                // 满足需要分页的条件
                shouldPagination = true;
            }
        } else {
            // 对于 currentPage 为其它值的情况
            if (productType >= pageSize * pageMultiplier) {
                // 满足需要分页的条件
                shouldPagination = true;
            }
        }

        // 执行分页保存
        if (shouldPagination) {
            if (hasMixedCommonType()) {
                saveSplitOrders(false);
            } else {
                temporaryOrder(false);
            }
            // The multiplier only ever grows, so removing goods never re-arms an earlier
            // threshold.
            pageMultiplier++; // 增加乘法系数
        }
        if (this.cartOpened) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }


    private void loadGoodsImages(String goodsId) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, goodsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, Common.LOAD, null);
                    } else {
                        List<String> imageUrls = new ArrayList<String>();
                        List<Image> images = result.getImageList();
                        if (CollectionUtils.isNotEmpty(images)) {
                            String url;
                            // Entries with empty source URLs are dropped. If none remain, the
                            // no-image toast is shown instead of opening the viewer.
                            for (int i = 0, size = images.size(); i < size; i++) {
                                url = images.get(i).getSourceUrl();
                                if (StringUtils.isNotEmpty(url)) {
                                    imageUrls.add(url);
                                }
                            }
                            if (CollectionUtils.isNotEmpty(imageUrls)) {
                                // The cast holds because imageUrls was created as an ArrayList.
                                selectLargeImage((ArrayList<String>)imageUrls);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.no_image_data));
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.no_image_data));
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.loading_fail));
                }

                // Runs on every branch, including a null result, so the loading indicator is
                // always dismissed.
                dismissLoading();
            }
        });

        task.execute();
    }

    private void selectLargeImage(ArrayList<String> imageUrls) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("goods_image_url", imageUrls);

        startActivityForResult(SelectGoodsImageActivity.class, bundle);
    }
    /**
     * 检查软键盘回调
     */
    @Override
    public boolean obtainWidgetInfo() {
        if(listView.getHeight() != 0 && heightThreshold == 0) {
            // The threshold is fixed once, at 90% of the first non-zero list height; 1000 px gives
            // 900. The call that sets it returns false, and every later call returns true.
            heightThreshold = (int) (listView.getHeight() * 0.9);
            return false;
        }
        return true;
    }

    /**
     * 检查软键盘回调
     */
    @Override
    public boolean isInputStatus() {
        // A list shorter than the threshold is taken as the soft keyboard being up. While the
        // threshold is still 0 this is always false.
        return listView.getHeight() < heightThreshold;
    }

    @Override
    public void onBackPressed() {
        // When the right drawer is open, back only closes the right drawer and clears drawerOpen.
        if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            drawerOpen=false;
        }else{
            // With goods on the order, leaving needs confirmation. An empty order returns its id
            // with RESULT_OK, so order must be non-null.
            if(billings != null  && billings.size() > 0){
                showExitConfirm();
            }else{
                Intent intent = new Intent();
                intent.putExtra("order_id",order.getId());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 控制页面列表刷新
     */
    private void refreshListView() {
        if (this.cartOpened == true) {
            listView.setAdapter(mBillingAdapter);
            listView.setMenuCreator(mSwipeMenuCreator);
            mBillingAdapter.notifyDataSetChanged();
            // refreshStatusBar runs while cartOpened is still true, so it leaves tr_total visible.
            // Clearing the flag first would hide it.
            refreshStatusBar();
            cartOpened = false;
            initEditText();
            highlightTab(countView);
        }

        // By this point cartOpened is always false, so with the discount rate enabled tr_rate ends
        // up visible.
        updateCartIcon();
        if (BooleanUtils.isTrue(useDiscountRate)) {

            if (this.cartOpened == true) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
    }

    public List<Billing> searchForKeyword(String keyword) {
        List<Billing> billings = new ArrayList<Billing>();
        if (this.billings != null) {
            for (Billing billing : this.billings) {
                // Case-sensitive substring match. An empty keyword matches every billing, and a
                // null keyword or goods name throws. The returned list is new, so callers may
                // change it without touching this.billings.
                if (billing.getGoodsName().contains(keyword)) {
                    billings.add(billing);
                }
            }
        }
        return billings;
    }

    /**
     * 获取触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only touch-down events while the drawer is open are checked. The event is always passed
        // on to super.
        if (drawerOpen && MotionEvent.ACTION_DOWN == event.getAction()) {
            View v = getCurrentFocus();
            if (screenFragmentEdit.isHideInput(v, event)) {
                screenFragmentEdit.hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 是否存在未同步订单
     */
    private void checkNotPushedOrders() {
        LoadisExistNotPushedOrderAsyncTask task = new LoadisExistNotPushedOrderAsyncTask(this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadisExistNotPushedOrderAsyncTaskResult>() {
            @Override
            public void action(LoadisExistNotPushedOrderAsyncTaskResult result) {
                // Only a successful lookup that reports such orders blocks billing; any other
                // result is ignored. Confirming the dialog closes the page.
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS && BooleanUtils.isTrue(result.getisExistNotPushedOrder())) {
                    DialogUtils.showDialog_l(getContext(), R.string.tips, "订单列表存在未同步，且使用了预收抵扣的车销订单，必须先同步此类订单后，才可以下单。", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        });
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,  getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    private class EditTwoOrdersAsyncTaskCallback implements AsyncTaskCallback<AsyncTaskResult> {

        private String tips;
        private boolean printFlag;
        private boolean saveOnly;
        private boolean temporaryFlag;
        private boolean showSuccessToast;
        private int operationType;

        public EditTwoOrdersAsyncTaskCallback(String tips, boolean printFlag, boolean saveOnly, boolean temporaryFlag, boolean showSuccessToast, int operationType) {
            this.tips = tips;
            this.printFlag = printFlag;
            this.saveOnly = saveOnly;
            this.temporaryFlag = temporaryFlag;
            this.showSuccessToast = showSuccessToast;
            this.operationType = operationType;
        }

        @Override
        public void action(AsyncTaskResult result) {
            switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    if (operationType == 1) {
                        // Operation type 1 marks the sale order as saved, and 41 sets isOffline.
                        addOrderSaved = true;
                    } else if (operationType == 41) {
                        isOffline = true;
                    }
                    if (temporaryFlag) {
                        // The temporary copy is deleted only when tips is non-empty, whereas the
                        // single-order callback deletes it unconditionally.
                        if (StringUtils.isNotEmpty(tips)) {
                            deleteTemporaryOrder(tips);
                        }
                    }
                    onBothOrdersSaved(printFlag, saveOnly, temporaryFlag, showSuccessToast);
                    break;
                // Status 6 gets the dirty-data message. Every other non-zero status goes to the
                // generic handler.
                case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, Common.SAVE);
                    break;
            }
            dismissLoading();
        }
    }

    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback<AsyncTaskResult> {

        private String tips;
        private boolean printFlag;
        private boolean saveOnly;
        private boolean temporaryFlag;
        private boolean showSuccessToast;
        private OrderVo newOrder;
        private int newOrderType;

        public EditOrderAsyncTaskCallback(String tips, boolean printFlag, boolean saveOnly, boolean temporaryFlag, boolean showSuccessToast, OrderVo newOrder, int newOrderType) {
            this.tips = tips;
            this.printFlag = printFlag;
            this.saveOnly = saveOnly;
            this.temporaryFlag = temporaryFlag;
            this.showSuccessToast = showSuccessToast;
            this.newOrder = newOrder;
            this.newOrderType = newOrderType;
        }

        @Override
        public void action(AsyncTaskResult result) {
            switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                    if (temporaryFlag) {
                        deleteTemporaryOrder(tips);
                    }
                    if (showSuccessToast) {
                        ToastUtils.showShort(R.string.temporary_success);
                    }
                    // The saved order replaces the current one before the intent is built, so the
                    // result and the broadcasts carry the new order.
                    order = newOrder;
                    orderType = newOrderType;
                    Intent intent = new Intent();
                    intent.putExtra("serializable", order);
                    ((YkxApplication) getApplication()).setBillingsList(billings);
                    if (printFlag == true && saveOnly == false) {
                        if (PrintManager.isBluetoothConnection()) {
                            // Print details are rebuilt from the current billings just before the
                            // salesman lookup.
                            orderDetails = OrderUtils.getBillingParameter(billings);
                            loadSalesmanByType(1);
                        } else {
                            if (PrintManager.isEnable(BillingActivityEvolution.this)) {
                                if (orderType == 1 || orderType == 41) {
                                    BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                                }
                                finishWithResult(intent, true, false);
                            }
                        }
                    } else {
                        // Orders of type 1, 41 and 82 are broadcast as finished here. On the
                        // printer-enabled path only 1 and 41 are.
                        if (orderType == 1 || orderType == 41 || orderType == 82) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        }
                        finishWithResult(intent, false, saveOnly);
                    }
                    break;
                case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivityEvolution.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(BillingActivityEvolution.this, result, Common.SAVE);
                    break;
            }
            dismissLoading();
        }
    }

    @Override
    protected void onRestart() {
        // The instrumentation calls bracket the super call: begin must precede it and end must
        // follow it.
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
        if (locationUtils != null) {
            locationUtils.stop();
        }
        super.onDestroy();
    }

}
