package ue.ykx.order;
import android.app.FragmentManager;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.entity.Customer;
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
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ShoppingCartAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.Common;
import ue.ykx.util.EditListHandler;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NewLocationUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ShoppingCartManager;
import ue.ykx.view.OrderButton;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AdapterView;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import org.apache.commons.collections4.CollectionUtils;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.EnterpriseUserSetting;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.ThreeDetailsKeyboardFragment;
import android.content.Intent;
import org.apache.commons.lang3.BooleanUtils;
import ue.core.bas.asynctask.LoadGiftTypeDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGiftTypeDetailAsyncTaskResult;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.ykx.YkxApplication;
import ue.ykx.util.NewBillingActivityUtil;
import android.content.DialogInterface;
import android.widget.EditText;
import com.baidu.location.BDLocation;
import java.util.Arrays;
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
import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.ykx.util.AsyncTaskUtils;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import ue.core.bas.asynctask.LoadEnterpriseUserSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadReturnReasonDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadReturnReasonDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.common.asynctask.result.AsyncTaskResult;
import android.app.AlertDialog;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.util.ListAsyncTaskCallback;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.Gravity;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.common.util.NetworkUtils;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.TreeScreenFragment;
import ue.ykx.selector.CommonSelectorActivity;
import com.alibaba.fastjson.JSONObject;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.util.BroadcastManager;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.asynctask.UpdateOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.util.DateUtils;
import ue.ykx.other.goods.SelectGoodsFragment;
import ue.ykx.util.BillingSelectGoodsManager;
import ue.ykx.util.PrintManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Image;
import ue.core.biz.asynctask.DeleteOrderAsyncTask;
import ue.core.biz.asynctask.LoadisExistNotPushedOrderAsyncTask;
import ue.core.biz.asynctask.result.LoadisExistNotPushedOrderAsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.ykx.other.goods.SelectGoodsImageActivity;

/**
 * This screen is for billing goods into an order. It holds the goods list, the per-goods billings
 * and the shopping cart, and it handles clicks and edit-list actions.
 *
 * Shopping-cart screen for an order. It keeps one Billing per goods and sums their order details
 * into the order totals.
 *
 * This activity implements View.OnClickListener and EditListHandler.ActionControl. The method
 * shown checks a line's sale price against its limits before opening the entry keyboard that
 * matches the goods' sale mode.
 *
 * Description：开单页面
 *
 * This screen builds billings for goods rows and updates them from number-keyboard input.
 *
 * Billing screen for an order. It holds the billing lines, splits ordered quantities over stock
 * production dates, sets a common discount rate and loads the customer.
 *
 * 开单页面
 *
 * 下单界面
 *
 * 制单
 *
 * 订单开单界面
 *
 * Order entry screen: picks goods into billing lines, validates prices or return reasons, checks
 * the customer's credit, then either opens a finish screen or saves the order. The finish button
 * is re-enabled on every path that stops submission, so the user can correct the order and tap
 * again.
 */
@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {

    /** 业务员信息 */
    private static EnterpriseUserVo enterpriseUser=null;
    public NBSTraceUnit _nbs_trace;
    private boolean isEditable;
    private NumberKeyboardManager numberKeyboardManager;
    private TextView nameView;
    private Map<Setting.Code, Setting> settingMap;
    /** 标记使用折扣率 */
    private boolean useDiscountRate;
    private boolean editLocked; // 是否需要进行编辑锁定
    private String approveGiftControl;
    private String approveModifiedPriceControl;
    /** 记录标签 */
    private TextView codeView;
    /** 客户 */
    private Customer customer;
    /** 商品显示类型 */
    private GoodsSelectType[] goodsSelectTypes;
    /** 商品总金额的view */
    private TextView totalMoneyView;
    private List<OrderDtlVo> orderDtlVos;
    private ImageView cartImage;
    /** 购物车中的商品id */
    private List<String> goodsIds;
    private List<GoodsStockAvailablePeriod> availablePeriods;
    private ShoppingCartManager shoppingCartManager;
    private TextView discountRateView;
    private String goodsCategoryLevels;
    private ReturnReason returnReason;
    /** 当前选中的标签 */
    private TextView quantityView;
    private int savedScrollPosition;
    // 是否允许超出车销库存提交
    /**
     * When false, a truck sale is rejected if its quantity exceeds the truck stock.
     */
    /**
     * When true, the truck-sale stock check is skipped.
     */
    private boolean allowBeyondCarQty;
    // 是否允许超出销售库存提交
   
    /**
     * When false, a non-truck order is rejected if its quantity exceeds the keyboard's price
     * value.
     */
    /**
     * When true, the non-truck sale-quantity limit checks are skipped.
     */
    private boolean allowBeyondSaleQty;
    private String defaultGiftType;
    private String defaultReturnWarehouse;
    private ShoppingCartAdapter shoppingCartAdapter;
    private boolean isAutoSelect;
    /** 标记标签切换时的商品快照 */
    private List<GoodsVo> goodsList;
    private ArrayList<SelectorObject> selectorList;
    /**
     * "1" refuses prices outside the limits, and "0" asks whether to continue. Null, empty or any
     * other value skips the check.
     */
    private String orderRemark;
    private ImageView clearImageView;
    private String temporaryWarehouse;
    private GiftType giftType;
    private String creditFlag;
    /** 选中参数的id */
    private String printModeId;
    /** 已选择的促销活动id */
    private List<String> categoryNames;
    /** 购物车中套餐促销商品的id */
    private List<String> brandNames;
    private PullToRefreshSwipeMenuListView listView;
    private View finishView;
    private View footerView;
    /** 显示订单标题的view */
    private TextView giftView;
    private TextView badgeView;

    // 商品进销存
    private List<Record> records = null;
    private List<Record> selectedRecords;
    /** 订单商品数的view */
    private TextView billingCountView;
    /** 标记当前显示的商品列表 */
    private List<GoodsVo> currentGoods;
    private boolean recordMode;
    private int lastPosition;
    private boolean currentGoodsLoaded;
    private boolean allGoodsLoaded;
    // 整车销售时的商品数量
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private TextView filterTabText;
    /**
     * Set only when the plain order screen is opened, so it keeps the last such goods' mode until
     * the next one.
     */
    private Goods.SaleMode saleMode;
    private TextView allTextView;
    private NewScreenFragmentEdit screenEditFragment;
    private NewScreenFragmentColon screenColonFragment;
    private TextView previousTab;
    private ShoppingCartFragment cartFragment;
    private OrderButton orderButton;
    /** 加载到的促销商品 */
    private List<GoodsVo> filteredGoodsVos;
    private List<RoleAppPermission> rolePermissions;
    private FragmentManager fragmentManager;
    /** 订单 */
    /** 当前订单 */
    private OrderVo order;

    /**
     * Cart entries. They are looked up by goods through findBilling and removed once they hold no
     * order detail.
     */
    // 存储已选商品
    /** 购物车中的开单明细 */
    // 订单明细
    private List<Billing> billings = null;
    private NewLocationUtils locationUtils;
    private String locationAddress;
    /** 选中的参数 */
    private Map<String, Object> printFormatModel;
    /** 可选的参数，按id存放 */
    private Map<String, Object> extraMap;
    /** 加载提示管理 */
    private LoadErrorViewManager loadErrorViewManager;
    private String lastKeyword = null;
    /**
     * Compared with 2 for a sales order and 41 for a return order.
     */
    /** 订单类型编码 */
    private int orderType;  //订单类型
    private boolean creditCheckEnabled = false;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;

    /**
     * Starts at 1 and grows by one after each auto-save in refreshStatusBar.
     */
    private int pageIndex = 1;
    /**
     * Sent with a new order to SaveOrderAsyncTask. mapLocation is the value handed to the finish
     * screen instead.
     */
    private MapLocation location;
    private MapLocation mapLocation;
    private String deliveryWarehouse;
    public List<GoodsVo> mBackupReturnScreenDatasList;


    public  CommonAdapter<GoodsVo> mBillingAdapter = null;
    public DrawerLayout mDrawerLayout;
    private String mKeyword;
    /**
     * Current goods filter. It is replaced only when the screen returns different parameters.
     */
    /** 存储查询参数 */
    public FieldFilterParameter[] mParams;
    private int pendingIndex = 0;
    private boolean isFirst = true;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * Goods are sorted by code ascending, then by creation date ascending for equal codes.
     */
    /**
     * Code order comes first and creation date second. addAll returns a new array, so the shared
     * constants are never changed.
     */
    /**
     * Orders goods by code ascending, then by creation date ascending. The "0" screen resets it to
     * this same pair each time it opens.
     */
    /** 商品排序参数 */
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    /**
     * Taken from an existing order's return flag; left false for new orders.
     */
    /**
     * Sent to the order screen only for order types 1, 2 and 41.
     */
    private boolean billingReturn = false;
    // 默认折扣率
    /**
     * Discount rate used when neither a flagged detail nor the goods' recent rate supplies one.
     */
    /**
     * Discount rate used when neither an edited line rate nor a recent rate exists.
     */
    /**
     * This rate is used when goods carry no recent discount rate and the user has not changed the
     * rate.
     */
    /**
     * Starts at 100 and is replaced by the shown value whenever the discount keyboard opens.
     */
    /**
     * Falls back to 100 whenever the customer has no non-zero discount rate.
     */
    /**
     * Passed unchanged to both screen fragments as the default rate for new lines.
     */
    private BigDecimal defaultDiscountRate = new BigDecimal(100);

    /**
     * When true, no delivery warehouse is passed to the keyboard.
     */
    // 是否可以整车销售
    
    /**
     * When set, the keyboards receive no warehouse instead of the order's delivery warehouse.
     */
    /**
     * When false, the order's delivery warehouse is passed to the keyboard.
     */
    /**
     * When true, non-truck sales query stock with no warehouse.
     */
    private boolean canOrderAllStock = false; //是否允许下单超过库存的商品
    private int pageSize = 11;
    /**
     * Passed to both screen fragments so they know whether a page is still loading.
     */
    // 退货单提交时是否需要校验退货原因
    private boolean isLoadingMore = false;
    /**
     * Only the value 1 exempts the order from the billingMode 2 block on switching types.
     */
    // 开单来源，为 1 时以当前用户作为客户的业务员
    private int billingSource = 0;
    // 修改价格是否必须经过制单员同意
    private boolean manualApproveModifiedPrice = false;

    /** Drawer是否打开 */
    private boolean drawerOpen;//筛选抽屉是否已打开
    private boolean isVisible = false;

    /**
     * While this is false, no limit check runs for any sale mode, and the keyboard opens directly.
     */
    // 不正常价格是否必须经过制单员同意
    private boolean manualApproveUnnormalPrice = false; // 是否启用手动审批不合理价格
    // 赠送时是否必须经过制单员同意
    private boolean manualApproveGift = false;
    /**
     * When set, small quantities entered on either keyboard are folded into big units.
     */
    /**
     * Passed unchanged to both screen fragments.
     */
    private boolean hasStockLimit = false;
    /**
     * This flag is consulted only when orderRemark is "1". When it is false there, no check runs
     * at all.
     */
    private boolean isEnabled = true;
    /** 标记购物车是否已加载 */
    /**
     * Read by refreshStatusBar to show the total row, and cleared after each list refresh.
     */
    private boolean cartNotEmpty = false;
    private boolean canAppLocation = false;
    /** 用于区分筛选后的数据请求 */
    private String screeningTag = "from_screening";
    /**
     * Starts true; applySettings reads it with getBooleanValue(Boolean.TRUE).
     */
    // 是否允许业务员签收时使用优惠
    private boolean canSaleManReceiptUseDiscount = true;
    private boolean canTruckSaleFee = true;


    private boolean isApproveMode = false;//是否是车销审批流程
    private boolean isAmend = false;//是否补单
    private boolean isChecked = false;
    protected boolean pendingRefresh = false;
    /**
     * 开单来源为 1 时传给完成界面的 inside_type
     */
    private String billTag = "mBillAct";
    private int tabIndex = 0;
    /**
     * Set from the "tag" extra in initData: true only when it equals 1.
     */
    /**
     * Passed as the last argument of SaveOrderAsyncTask when a new order is saved.
     */
    private Boolean fromCarSales = false;

    /** listview的高度阀值(判断软键盘是否显示) */
    private int listHeightThreshold;
    private String standardLabel = "\u6807\u51c6";
    private boolean isAscending = true;
    private String billingReturnFlag = null;
    private String filterKeyword = null;
    /**
     * When false, tapping the title never changes the order type or warehouse.
     */
    // 用来控制是否可以在app开单中实现（商品选择器集成商品规格选择功能）
    private boolean canAppBillingChangeMold = false;


    /**
     * Passed to the finish screen as "temporary_delivery_warehouse".
     */
    /**
     * Together with temporaryWarehouse, decides the warehouse used for stock queries.
     */
    /**
     * True while the order ships from temporaryWarehouse. Every change to the delivery warehouse
     * or sale type resets or flips it.
     */
    private boolean hasAssignedWarehouse = false; //用户是否手动分配仓库
    private int scrollOffset = 0;
    // Swipe menu of the goods list: billing/edit item, plus a repeal item when the goods already has data
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) {
            GoodsVo goodsVo = mBillingAdapter.getItem(position);
            Record record = null;
            String goodsId = null;
            if (recordMode) {
                // In record mode the row position wraps onto records by modulo, so records must
                // not be empty here or the modulo throws. For example, position 5 with 3 records
                // picks index 2.
                record = records.get(position % records.size());
                goodsId = record.getGoodsId();
            } else {
                goodsId = goodsVo.getId();
                // Outside record mode the row's own goods id drives the lookup, and the matching
                // record may be absent.
                record = findRecord(goodsId);
            }
            final Record selectedRecord = record;
            final Billing billing = getBilling(goodsId);
            SwipeMenuItem openItem1 = new SwipeMenuItem(getApplicationContext());
            // Order type 41 starts with the delete colour. Type 1 and every other type use the
            // main colour.
            switch (orderType) {
                case 41:
                    openItem1.setBackground(R.color.delete_back);
                    break;
                case 1:
                    openItem1.setBackground(R.color.main_color);
                    break;
                default:
                    openItem1.setBackground(R.color.main_color);
                    break;
            }

            // 72 dp is converted to pixels for the item width.
            openItem1.setWidth(ScreenInfo.dpCpx(72));

            // A billing with none of the six small, center, big or gift details set has nothing
            // entered yet. Such a row is labelled as a new billing, or as a return billing for
            // order type 41. Any filled detail turns the item into an edit item.
            if (billing.getOrderDtlSmall() == null && billing.getOrderDtlCenter() == null
                    && billing.getOrderDtlBig() == null && billing.getGiftBig() == null
                    && billing.getGiftCenter() == null && billing.getGiftSmall() == null) {
                if (orderType == 41) {
                    openItem1.setTitle(R.string.billing_return);
                } else {
                    openItem1.setTitle(R.string.billing);
                }
            } else {
                openItem1.setTitle(R.string.edit);
                // This overrides the return colour chosen above, so an edit item always uses the
                // main colour, even for order type 41.
                openItem1.setBackground(R.color.main_color);
            }

            openItem1.setTitleSize(Common.SWIPE_SIZE);
            openItem1.setTitleColor(Color.WHITE);
            openItem1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The enter and exit instrumentation calls bracket the handler body. Keep the
                    // exit call last.
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // Any running edit is cancelled before another flow opens.
                    editStatusManager.cancelEdit();
                    // Goods with a non-empty package promotion go to the combined promotion flow
                    // instead of the plain order flow. A null goodsVo always takes the plain flow.
                    if (goodsVo != null
                            && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        startCombinedPromotion(billing, goodsVo);
                    } else {
                        startPlaceOrder(billing, selectedRecord, goodsVo);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(openItem1);
            // The repeal item is added only when the billing already holds data, so an untouched
            // row swipes to a single item.
            if (billing.haveData()) {
                SwipeMenuItem openItem2 = new SwipeMenuItem(getApplicationContext());
                openItem2.setBackground(R.drawable.btn_slide_delete_selector);
                openItem2.setWidth(ScreenInfo.dpCpx(72));
                openItem2.setTitle(R.string.repeal);
                openItem2.setTitleSize(Common.SWIPE_SIZE);
                openItem2.setTitleColor(Color.WHITE);
                openItem2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        editStatusManager.cancelEdit();
                        // The repeal runs in this order: drop the billing first, then redraw the
                        // list and the status bar so both reflect the removal.
                        removeBilling(billing);
                        mBillingAdapter.notifyDataSetChanged();
                        refreshStatusBar();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                menu.addMenuItem(openItem2);
            }
        }
    };
    // Swipe menu of the shopping cart list: edit and repeal
    private SwipeMenuCreator cartSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, final int position) {
            SwipeMenuItem openItem = new SwipeMenuItem(BillingActivity.this.getApplication());
            openItem.setBackground(R.color.order_selected_text);
            openItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            openItem.setTitle(ue.ykx.R.string.edit);
            openItem.setTitleSize(Common.SWIPE_SIZE);
            openItem.setTitleColor(Color.WHITE);
            openItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The position is fixed when the menu is built, and the billing is read from
                    // the adapter only when the item is clicked.
                    Billing billing = shoppingCartAdapter.getItem(position);
                    GoodsVo goodsVo = null;
                    List<GoodsVo> goodsVos = shoppingCartAdapter.getGoods();
                    if (goodsVos != null && goodsVos.size() > 0) {
                        // Matching is by goods id, and the last match wins. With no match goodsVo
                        // stays null and the plain order flow gets null goods.
                        for (GoodsVo goods : goodsVos) {
                            if (StringUtils.equals(billing.getGoodsId(), goods.getId())) {
                                goodsVo = goods;
                            }
                        }
                    }

                    if (goodsVo != null
                            && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                        startCombinedPromotion(billing, goodsVo);
                    } else {
                        // The cart has no record to pass, so the record argument is null.
                        startPlaceOrder(billing, null, goodsVo);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(openItem);

            openItem = new SwipeMenuItem(BillingActivity.this.getApplication());
            openItem.setBackground(R.color.delete_back);
            openItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            openItem.setTitle(ue.ykx.R.string.repeal);
            openItem.setTitleSize(Common.SWIPE_SIZE);
            openItem.setTitleColor(Color.WHITE);
            openItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Billing billing = shoppingCartAdapter.getItem(position);
                    removeBilling(billing);
                    // The cart adapter is rebuilt from the current billings after the removal,
                    // then the status bar is refreshed.
                    shoppingCartAdapter.refreshBillings(billings);
                    refreshStatusBar();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(openItem);
        }
    };
    // Pull down reloads from the start, pull up loads the next page
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> base) {
            // Pulling down reloads from page index 0.
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> base) {
            // Pulling up loads the page at the current pageIndex2.
            loadingData(pageIndex2);
        }
    };

    private boolean hasPendingChange;
    /** 商品选中的类别 */
    private GoodsSelectType selectType = GoodsSelectType.all;
    private int businessType = 0;   //业务类型

    private int closedState = 0;    //0是未结账，1已经结账

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            if (selectType == GoodsSelectType.promotion) {
            }
            if (cartNotEmpty) {
                // In cart mode an empty billing list ends the click early. The exit call must come
                // before this return to pair with onItemClickEnter.
                if (!CollectionUtils.isNotEmpty(billings)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                List<GoodsVo> getGoods = shoppingCartAdapter.getGoods();
                final Billing billing = shoppingCartAdapter.getItem(position);
                // The goods can be null when no match is found. The non-63 branch passes it on as
                // it is, and the unit-keyboard branches then fall through to the single-unit
                // keyboard.
                final GoodsVo goods = findGoodsById(getGoods, billing.getGoodsId());
                if (orderType != 63) {
                    if (goods != null && StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                        startCombinedPromotion(billing, goods);
                    } else {
                        startPlaceOrder(billing, null, goods);
                    }
                } else {
                    if (billing.haveData()) {
                        // When the billing has no stored small-unit detail, one is derived from
                        // its combined order detail. Big and center units below use the same
                        // fallback.
                        final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null
                                ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(billing.getOrderDtl());
                        if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())) {
                            //三单位
                            final OrderDtlVo orderDtlCenter = billing.getOrderDtlCenter() != null
                                    ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(billing.getOrderDtl());
                            final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null
                                    ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                            numberKeyboardManager.showThreeDetailsKeyboard(orderDtlBig,
                                    orderDtlCenter, orderDtlSmall, new ThreeDetailsKeyboardFragment.Callback() {
                                        @Override
                                        public boolean callback(String bigQuantity, String bigPrice, String centerQuantity,
                                                                String centerPrice, String smallQuantity, String smallPrice) {
                                            // All three price checks run before any detail is
                                            // changed, so returning false leaves the billing
                                            // exactly as it was. Units are checked big, center,
                                            // small, and only the first failing unit gets a toast.
                                            if (NumberUtils.isNotZero(bigQuantity) && !NumberUtils.isNotZero(bigPrice)) {//大箱数量不能0但是金额为0
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                                                return false;
                                            }
                                            if (NumberUtils.isNotZero(centerQuantity) && !NumberUtils.isNotZero(centerPrice)) {//中盒数量不能0但是金额为0
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_center_price_zero1));
                                                return false;
                                            }
                                            if (NumberUtils.isNotZero(smallQuantity) && !NumberUtils.isNotZero(smallPrice)) {//小盒数量不能0但是金额为0
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
                                                return false;
                                            }

                                            // An empty quantity leaves that unit's detail as it
                                            // was, and a zero quantity removes it. Only a non-zero
                                            // quantity writes the new quantity and price.
                                            if (StringUtils.isNotEmpty(bigQuantity)) {
                                                if (NumberUtils.isNotZero(bigQuantity)) {//不为0
                                                    setSaleQtyAndPrice(orderDtlBig, bigQuantity, bigPrice);
                                                    billing.setOrderDtlBig(orderDtlBig);
                                                } else {//bigQuantity =="0"
                                                    billing.removeOrderDtlBig();
                                                }
                                            }
                                            if (StringUtils.isNotEmpty(centerQuantity)) {
                                                if (NumberUtils.isNotZero(centerQuantity)) {//如果不为0
                                                    setSaleQtyAndPrice(orderDtlCenter, centerQuantity, centerPrice);
                                                    billing.setOrderDtlCenter(orderDtlCenter);
                                                } else {
                                                    billing.removeOrderDtlCenter();
                                                }
                                            }
                                            if (StringUtils.isNotEmpty(smallQuantity)) {
                                                // The small unit uses Double.parseDouble where the
                                                // other units use NumberUtils.isNotZero, so a
                                                // non-numeric small quantity throws
                                                // NumberFormatException here.
                                                if (Double.parseDouble(smallQuantity) != 0) {//不为0
                                                    setSaleQtyAndPrice(orderDtlSmall, smallQuantity, smallPrice);
                                                    billing.setOrderDtlSmall(orderDtlSmall);
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }

                                            // The contains checks keep each billing in the list at
                                            // most once, whether an edit adds it or empties it.
                                            if (billing.haveData()) {//如果条目没有数据了，则不显示并从列表移除
                                                if (!billings.contains(billing)) {
                                                    billings.add(billing);
                                                }
                                            } else {
                                                if (billings.contains(billing)) {
                                                    billings.remove(billing);
                                                }
                                            }
                                            // The status bar is refreshed before the adapter gets
                                            // the updated list.
                                            refreshStatusBar();
                                            shoppingCartAdapter.refreshBillings(billings);
                                            return true;
                                        }
                                    });
                        } else if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.bulkSales.equals(goods.getSaleMode())) {
                            final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null
                                    ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(billing.getOrderDtl());
                            numberKeyboardManager.showDoubleDetailsKeyboard(orderDtlBig, orderDtlSmall, new DoubleDetailsKeyboardFragment.Callback() {
                                @Override
                                public boolean callback(String bigQuantity, String bigPrice, String smallQuantity, String smallPrice) {
                                    // The same rule as the three-unit keyboard applies: both
                                    // checks run before any change, so a rejected entry leaves the
                                    // billing untouched.
                                    if (NumberUtils.isNotZero(bigQuantity) && !NumberUtils.isNotZero(bigPrice)) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_lu_price_zero1));
                                        return false;
                                    }
                                    if (NumberUtils.isNotZero(smallQuantity) && !NumberUtils.isNotZero(smallPrice)) {
                                        ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_allowance_price_zero1));
                                        return false;
                                    }
                                    if (StringUtils.isNotEmpty(bigQuantity)) {
                                        if (NumberUtils.isNotZero(bigQuantity)) {//不为0
                                            setSaleQtyAndPrice(orderDtlBig, bigQuantity, bigPrice);
                                            billing.setOrderDtlBig(orderDtlBig);
                                        } else {//bigQuantity =="0"
                                            billing.removeOrderDtlBig();
                                        }
                                    }

                                    if (StringUtils.isNotEmpty(smallQuantity)) {
                                        // A non-numeric small quantity makes Double.parseDouble
                                        // throw NumberFormatException.
                                        if (Double.parseDouble(smallQuantity) != 0) {//如果不为0
                                            setSaleQtyAndPrice(orderDtlSmall, smallQuantity, smallPrice);
                                            billing.setOrderDtlSmall(orderDtlSmall);
                                        } else {//数量为 "0"
                                            billing.removeOrderDtlSmall();
                                        }
                                    }

                                    if (billing.haveData()) {//如果条目没有数据了，则不显示并从列表移除
                                        if (!billings.contains(billing)) {
                                            billings.add(billing);
                                        }
                                    } else {
                                        if (billings.contains(billing)) {
                                            billings.remove(billing);
                                        }
                                    }
                                    refreshStatusBar();
                                    shoppingCartAdapter.refreshBillings(billings);
                                    return true;
                                }
                            });
                        } else {
                            //单盒单位
                            numberKeyboardManager.showDetailsKeyboard(orderDtlSmall,//小盒的
                                    new DetailsKeyboardFragment.Callback() {
                                        @Override
                                        public boolean callback(String quantity, String price) {
                                            //如果数量不为0但是单价为0
                                            if (NumberUtils.isNotZero(quantity) && !NumberUtils.isNotZero(price)) {
                                                ToastUtils.showLong(getString(R.string.goods) + "“" + ObjectUtils.toString(billing.getGoodsName()) + "”" + getString(R.string.dialog_goods_allowance_price_zero));
                                                return false;
                                            }
                                            if (StringUtils.isNotEmpty(quantity)) {
                                                // A non-numeric quantity makes Double.parseDouble
                                                // throw NumberFormatException here. An empty
                                                // quantity skips this block, so the line is left
                                                // unchanged and the list is not refreshed.
                                                if (Double.parseDouble(quantity) != 0) {//数量不为0
                                                    orderDtlSmall.setSaleQty(NumberUtils.toBigDecimal(quantity));
                                                    // The entered price is stored negated, so the line's
                                                    // money comes out negative. For example, price "2.5"
                                                    // and quantity "4" give a sale price of -2.5 and
                                                    // money of -10.
                                                    orderDtlSmall.setSalePrice(NumberUtils.toBigDecimal("-" + price));
                                                    BigDecimal money = NumberUtils.multiply(orderDtlSmall.getSalePrice(), orderDtlSmall.getSaleQty());
                                                    orderDtlSmall.setMoney(money);
                                                    billing.setOrderDtlSmall(orderDtlSmall);
                                                    if (!billings.contains(billing)) {
                                                        billings.add(billing);
                                                    }
                                                } else {
                                                    removeBilling(billing);
                                                }
                                                refreshStatusBar();
                                                shoppingCartAdapter.refreshBillings(billings);
                                            }
                                            return true;
                                        }
                                    });
                        }
                    } else {
                        // A billing without data opens no keyboard, only a toast.
                        ToastUtils.showShort(R.string.loading_fail);
                    }
                }
                // This runs right after a keyboard is shown, before its callback fires. Edit mode
                // is therefore already cancelled while the user is typing.
                editStatusManager.cancelEdit();
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            //长按事件
            editStatusManager.cancelEdit();
            if (cartNotEmpty) {//购物车非空
                List<GoodsVo> getGoods = shoppingCartAdapter.getGoods();
                Billing item = shoppingCartAdapter.getItem(position);
                // A missing goods record leaves goodsVo null, and it is passed to the dialog as it
                // is.
                final GoodsVo goodsVo = findGoodsById(getGoods, item.getGoodsId());
                //显示商品信息
                DialogUtils.showGoodsInfoDialog(BillingActivity.this, goodsVo);
            } else {
                //显示商品信息
                DialogUtils.showGoodsInfoDialog(BillingActivity.this, mBillingAdapter.getItem(position));
            }
            // Returning true consumes the long press, so no item click is delivered for the same
            // gesture.
            return true;
        }
    };

    /** 筛选后的商品加载完成时重新启动购物车 */
    /**
     * A Handler built without a Looper handles messages on the thread that constructs the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Built with the no-argument Handler constructor, so ACTION_LOAD runs on the looper of
            // the thread that created the activity.
            if (msg.what == ACTION_LOAD) {
                startCart(orderType);
            }
            super.handleMessage(msg);
        }
    };

    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts here and is closed by activityCreateEndIns at the end of onCreate, so
        // everything between is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_billing);
        checkNotPushedOrders();
        isAutoSelect = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        isEditable = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        // This preference defaults to true. The other boolean preferences read here default to
        // false.
        hasPendingChange = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_image", true);
        businessType = SharedPreferencesUtils.getInt(this, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);
        hasStockLimit = SharedPreferencesUtils.getBoolean(this, "user", "billing_goods_quantity_change", false);
        rolePermissions = PrincipalUtils.getRoleAppPermissionList();
        if (CollectionUtils.isNotEmpty(rolePermissions)) {
            for (RoleAppPermission rolePermission : rolePermissions) {
                // One priceControl permission among the role permissions is enough to clear
                // isEnabled. The loop does not break, but nothing sets the flag back to true.
                if (rolePermission != null && rolePermission.getCode() != null && rolePermission.getCode().equals(RoleAppPermission.Code.priceControl)) {
                    isEnabled = false;
                }
            }
        }
        closedState = SharedPreferencesUtils.getInt(BillingActivity.this, "user", "mnum", 0);
        clearImageView = (ImageView) findViewById(R.id.iv_search_result);
        initData();
        initEvent();
        initView();

        // The loading indicator is shown before the goods select types are requested.
        showLoading(R.string.loading_select_type);//加载选择的类型
        loadGoodsSelectTypes();

        //加载临时仓库设置
        if (PrincipalUtils.getLastRole(BillingActivity.this)!=null&&!EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(BillingActivity.this))){
            loadUserSetting(EnterpriseUserSetting.Code.temporaryWarehouse);
        }

        //加载默认的退货仓库设置
        loadUserSetting(EnterpriseUserSetting.Code.defaultReturnWarehouse);
        loadSettings();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    private int billingType = 0;

    /**
     * Replaced by the loaded gift type's own type once loadGiftType returns a result.
     */
    /**
     * Gift type assigned to every gift saved from the gift keyboard.
     */
    /**
     * Gift type applied to small sale lines and gift lines saved from the keyboard.
     */
    /**
     * This gift type is written on every gift line created from the keyboard.
     */
    private String defaultGiftType2 = "标准";
    private void initData() {
        YkxApplication application = (YkxApplication) getApplication();
        Intent intent = getIntent();
        orderType = intent.getIntExtra("type", -1);
        // billingType keeps the type passed in, even when orderType is later forced to 41 for an
        // existing return order.
        billingType =orderType;
        isAmend = intent.getBooleanExtra("isAmend",false);
        isApproveMode = intent.getBooleanExtra("tag", false);
        if(isApproveMode){
            loadCarSalesWarehouse();
        }
        // Only a "tag" value of 1 marks the order as coming from car sales. A missing extra reads
        // as 0 and clears the flag.
        billingSource = intent.getIntExtra("tag", 0);
        if (billingSource == 1) {
            fromCarSales = true;
        } else {
            fromCarSales = false;
        }
        customer = (Customer) intent.getSerializableExtra("customer");
        order = (OrderVo) intent.getSerializableExtra("order");
        billingReturnFlag = intent.getStringExtra("is_billing_return");
        // The detail list is handed over through the application object and cleared right after
        // reading, so a later opening of this screen does not pick up stale details.
        List<OrderDtlVo> orderDetailList = application.getOrderDetailsList();
        application.setOrderDetailsList(null);

        if (order == null) {
            order = new OrderVo();
            // A new order's type follows the incoming type: 41 gives a return order, 82 an
            // owe-goods order, anything else (including the missing-extra default of -1) a sales
            // order.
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
                // A new order counts as a truck sale exactly when a last warehouse is remembered.
                // Only otherwise does it take the customer's delivery warehouse.
                order.setIsTruckSale(hasLastWarehouse());
                if(customer.getLastTradeDate() != null){
                    // The order button is set up differently depending on whether the customer has
                    // traded before.
                    initOrderButton(true);
                }else{
                    initOrderButton(false);
                }
                if (!hasLastWarehouse()) {
                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());   //初始化发货仓库
                }
                if(StringUtils.isNotEmpty(billingReturnFlag)){
                    // Customer details are loaded only for the exact flag "return". Any other
                    // non-empty value does nothing.
                    if("return".equals(billingReturnFlag)){
                        loadCustomerDetails();
                    }


                }
            }
            // A new order starts with a total of zero. An existing order keeps its own total.
            order.setTotalMoney(BigDecimal.ZERO);
        } else {
            initOrderButton(false);
            // The yet-record view is hidden whenever an existing order is being edited.
            findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
            billingReturn = order.getIsReturn();
            // A null return flag counts as not a return. A return order switches orderType to 41
            // so the rest of the screen treats it as one.
            if (BooleanUtils.isTrue(billingReturn)) {
                orderType = 41;
            }
        }

        billings = new ArrayList<>();

        // No detail list leaves billings empty, and grouping is skipped.
        if (orderDetailList != null) {
            for (OrderDtlVo detail : orderDetailList) {
                // getBilling returns the billing already built for this goods id, so several
                // details of one goods merge into a single Billing across unit and gift slots.
                Billing billing = getBilling(detail.getGoods());

                billing.setPackagePromotionId(detail.getPackagePromotion());

                // Dated details outside a package promotion are summed into the goods' existing
                // slot. If the big slot already holds 2 and this detail brings 3, the slot is
                // rebuilt from the detail with quantity 5. A zero or missing earlier quantity
                // means the detail's own quantity is used.
                if (StringUtils.isNotEmpty(detail.getProductionDate()) && StringUtils.isEmpty(detail.getPackagePromotion())) {
                    if (BooleanUtils.isTrue(detail.getIsGift())) {

                        // Unit rule used throughout: the sale unit equals the large unit under
                        // bulk, entire or three-unit sales gives the big slot. The sale unit
                        // equals the middle unit under three-unit sales gives the center slot.
                        // Anything else gives the small slot.
                        if (StringUtils.equals(detail.getSaleUnit(), detail.getLuUnit()) && detail.getSaleMode() != null && (Goods.SaleMode.bulkSales.equals(detail.getSaleMode()) || Goods.SaleMode.entireSales.equals(detail.getSaleMode()) || Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode()))) {
                            BigDecimal saleQty_1 = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getSaleQty())) {
                                saleQty_1 = billing.getGiftBig().getSaleQty();
                            }
                            // The slot is built by OrderUtils from the detail. Price, discount,
                            // return reason, gift type and remark are then copied across so the
                            // merged line keeps the latest detail's values.
                            OrderDtlVo orderDetailBig = OrderUtils.getGiftBig(detail);
                            orderDetailBig.setSalePrice(detail.getSalePrice());
                            orderDetailBig.setDiscountRate(detail.getDiscountRate());
                            orderDetailBig.setReturnReason(detail.getReturnReason());
                            orderDetailBig.setGiftType(detail.getGiftType());
                            orderDetailBig.setRemark(detail.getRemark());
                            if (NumberUtils.isNotZero(saleQty_1)) {
                                orderDetailBig.setSaleQty(NumberUtils.add(detail.getSaleQty(), saleQty_1));
                                billing.setGiftBig(orderDetailBig);
                            }else{
                                orderDetailBig.setSaleQty(detail.getSaleQty());
                                billing.setGiftBig(orderDetailBig);
                            }
                        } else if (StringUtils.equals(detail.getSaleUnit(), detail.getMidUnit()) && detail.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode())) {
                            BigDecimal saleQty_2 = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getSaleQty())) {
                                saleQty_2 = billing.getGiftCenter().getSaleQty();
                            }
                            OrderDtlVo orderDetailCenter = OrderUtils.getGiftCenter(detail);
                            orderDetailCenter.setSalePrice(detail.getSalePrice());
                            orderDetailCenter.setDiscountRate(detail.getDiscountRate());
                            orderDetailCenter.setGiftType(detail.getGiftType());
                            orderDetailCenter.setReturnReason(detail.getReturnReason());
                            orderDetailCenter.setRemark(detail.getRemark());
                            if (NumberUtils.isNotZero(saleQty_2)) {
                                orderDetailCenter.setSaleQty(NumberUtils.add(detail.getSaleQty(), saleQty_2));
                                billing.setGiftCenter(orderDetailCenter);
                            }else{
                                orderDetailCenter.setSaleQty(detail.getSaleQty());
                                billing.setGiftCenter(orderDetailCenter);
                            }
                        } else {
                            BigDecimal saleQty_3 = BigDecimal.ZERO;
                            if (billing != null && billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getSaleQty())) {
                                saleQty_3 = billing.getGiftSmall().getSaleQty();
                            }
                            OrderDtlVo orderDetailSmall = OrderUtils.getGiftSmall(detail);
                            orderDetailSmall.setSalePrice(detail.getSalePrice());
                            orderDetailSmall.setDiscountRate(detail.getDiscountRate());
                            orderDetailSmall.setGiftType(detail.getGiftType());
                            orderDetailSmall.setReturnReason(detail.getReturnReason());
                            orderDetailSmall.setRemark(detail.getRemark());
                            if (NumberUtils.isNotZero(saleQty_3)) {
                                orderDetailSmall.setSaleQty(NumberUtils.add(detail.getSaleQty(), saleQty_3));
                                billing.setGiftSmall(orderDetailSmall);
                            }else{
                                orderDetailSmall.setSaleQty(detail.getSaleQty());
                                billing.setGiftSmall(orderDetailSmall);
                            }
                        }
                    } else {

                        if (StringUtils.equals(detail.getSaleUnit(), detail.getLuUnit()) && detail.getSaleMode() != null && (Goods.SaleMode.bulkSales.equals(detail.getSaleMode()) || Goods.SaleMode.entireSales.equals(detail.getSaleMode()) || Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode()))) {
                            BigDecimal saleQty_4 = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getSaleQty())) {
                                saleQty_4 = billing.getOrderDtlBig().getSaleQty();
                            }
                            OrderDtlVo orderDetailBig = OrderUtils.getOrderDtlBig(detail);
                            orderDetailBig.setSalePrice(detail.getSalePrice());
                            orderDetailBig.setDiscountRate(detail.getDiscountRate());
                            orderDetailBig.setRemark(detail.getRemark());
                            orderDetailBig.setReturnReason(detail.getReturnReason());
                            if (NumberUtils.isNotZero(saleQty_4)) {
                                orderDetailBig.setSaleQty(NumberUtils.add(detail.getSaleQty(), saleQty_4));
                                billing.setOrderDtlBig(orderDetailBig);
                            }else{
                                orderDetailBig.setSaleQty(detail.getSaleQty());
                                billing.setOrderDtlBig(orderDetailBig);
                            }
                        } else if (StringUtils.equals(detail.getSaleUnit(), detail.getMidUnit()) && detail.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode())) {
                            BigDecimal saleQty_5 = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getSaleQty())) {
                                saleQty_5 = billing.getOrderDtlCenter().getSaleQty();
                            }
                            OrderDtlVo orderDetailCenter = OrderUtils.getOrderDtlCenter(detail);
                            orderDetailCenter.setSalePrice(detail.getSalePrice());
                            orderDetailCenter.setDiscountRate(detail.getDiscountRate());
                            orderDetailCenter.setRemark(detail.getRemark());
                            orderDetailCenter.setReturnReason(detail.getReturnReason());
                            if (NumberUtils.isNotZero(saleQty_5)) {
                                orderDetailCenter.setSaleQty(NumberUtils.add(detail.getSaleQty(), saleQty_5));
                                billing.setOrderDtlCenter(orderDetailCenter);
                            }else{
                                orderDetailCenter.setSaleQty(detail.getSaleQty());
                                billing.setOrderDtlCenter(orderDetailCenter);
                            }
                        } else {
                            BigDecimal saleQty_6 = BigDecimal.ZERO;
                            if (billing != null && billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getSaleQty())) {
                                saleQty_6 = billing.getOrderDtlSmall().getSaleQty();
                            }

                            OrderDtlVo orderDetailSmall = OrderUtils.getOrderDtlSmall(detail);
                            orderDetailSmall.setSalePrice(detail.getSalePrice());
                            orderDetailSmall.setDiscountRate(detail.getDiscountRate());
                            orderDetailSmall.setRemark(detail.getRemark());
                            orderDetailSmall.setReturnReason(detail.getReturnReason());
                            if (NumberUtils.isNotZero(saleQty_6)) {
                                orderDetailSmall.setSaleQty(NumberUtils.add(detail.getSaleQty(), saleQty_6));
                                billing.setOrderDtlSmall(orderDetailSmall);
                            }else{
                                orderDetailSmall.setSaleQty(detail.getSaleQty());
                                billing.setOrderDtlSmall(orderDetailSmall);
                            }
                        }
                    }
                } else {
                    // Undated or package-promotion details replace the slot outright with the
                    // detail itself, so a later detail for the same goods and unit overwrites an
                    // earlier one instead of adding to it.
                    if (BooleanUtils.isTrue(detail.getIsGift())) {

                        if (StringUtils.equals(detail.getSaleUnit(), detail.getLuUnit()) && detail.getSaleMode() != null && (Goods.SaleMode.bulkSales.equals(detail.getSaleMode()) || Goods.SaleMode.entireSales.equals(detail.getSaleMode()) || Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode()))) {
                            billing.setGiftBig(detail);
                        } else if (StringUtils.equals(detail.getSaleUnit(), detail.getMidUnit()) && detail.getSaleMode() != null && detail.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            billing.setGiftCenter(detail);
                        } else {
                            // A package-promotion detail that matches neither big nor center is
                            // still stored in the big slot, never the small one.
                            if (StringUtils.isNotEmpty(detail.getPackagePromotion())) {
                                billing.setGiftBig(detail);
                            } else {
                                billing.setGiftSmall(detail);
                            }
                        }
                    } else {
                        if (StringUtils.equals(detail.getSaleUnit(), detail.getLuUnit()) && detail.getSaleMode() != null && (Goods.SaleMode.bulkSales.equals(detail.getSaleMode()) || Goods.SaleMode.entireSales.equals(detail.getSaleMode()) || Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode()))) {
                            billing.setOrderDtlBig(detail);
                        } else if (StringUtils.equals(detail.getSaleUnit(), detail.getMidUnit()) && detail.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(detail.getSaleMode())) {
                            billing.setOrderDtlCenter(detail);
                        } else {
                            if (StringUtils.isNotEmpty(detail.getPackagePromotion())) {
                                billing.setOrderDtlBig(detail);
                            } else {
                                billing.setOrderDtlSmall(detail);
                            }
                        }
                    }
                }
                // Only billings not yet in the list are added, so the return-order tag is set
                // once, when the goods first appears.
                if (!billings.contains(billing)) {
                    // Return orders mark each new billing with common type 41, matching the return
                    // value used for orderType.
                    if (order != null && order.getType() != null && Order.Type.returnOrder.equals(order.getType())) {
                        billing.setCommonType(41);
                    }
                    billings.add(billing);
                }
            }

            // Runs after the merge loop so every goods id already has its Billing to receive the
            // grouped lists.
            groupOrderDetails(orderDetailList);
        }

        // Records always start empty, whatever order or details were passed in.
        records = new ArrayList<Record>();
    }



	private void loadGiftType(String id) {
        LoadGiftTypeDetailAsyncTask loadDetailAsyncTask = new LoadGiftTypeDetailAsyncTask(this, id);
        loadDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGiftTypeDetailAsyncTaskResult>() {
            @Override
            public void action(LoadGiftTypeDetailAsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult != null) {
                    // The default gift type is replaced only when the task returns a result.
                    // Otherwise it keeps its initial literal.
                    giftType = asyncTaskResult.getGiftType();
                    defaultGiftType2 = giftType.getType();
                }
            }
        });
        loadDetailAsyncTask.execute();
	}

    // Collects each billing's dated, non-package details into per-unit lists (regular and gift)
    private void groupOrderDetails(List<OrderDtlVo> orderDetails) {
        if (CollectionUtils.isNotEmpty(billings)) {
            for (Billing billing : billings) {
                if (CollectionUtils.isNotEmpty(orderDetails)) {
                    // Fresh lists per billing keep one goods' details out of another's.
                    List<OrderDtlVo> bigs = new ArrayList<>();
                    List<OrderDtlVo> centers = new ArrayList<>();
                    List<OrderDtlVo> smalls = new ArrayList<>();
                    // Gift details are kept in lists separate from regular details for each unit.
                    List<OrderDtlVo> giftBigs = new ArrayList<>();
                    List<OrderDtlVo> giftCenters = new ArrayList<>();
                    List<OrderDtlVo> giftSmalls = new ArrayList<>();
                    for (OrderDtlVo orderDetail : orderDetails) {
                        // Only dated details outside a package promotion are grouped. Other
                        // details stay only in the single slots set while merging.
                        if (StringUtils.isNotEmpty(orderDetail.getProductionDate()) && StringUtils.isEmpty(orderDetail.getPackagePromotion())) {
                            if (billing != null && StringUtils.isNotEmpty(billing.getGoodsId()) && billing.getGoodsId().equals(orderDetail.getGoods())) {
                                if (BooleanUtils.isTrue(orderDetail.getIsGift())) {
                                    if (StringUtils.equals(orderDetail.getSaleUnit(), orderDetail.getLuUnit()) && orderDetail.getSaleMode() != null && (Goods.SaleMode.bulkSales.equals(orderDetail.getSaleMode()) || Goods.SaleMode.entireSales.equals(orderDetail.getSaleMode()) || Goods.SaleMode.threeUnitSales.equals(orderDetail.getSaleMode()))) {
                                        giftBigs.add(orderDetail);
                                    } else if (StringUtils.equals(orderDetail.getSaleUnit(), orderDetail.getMidUnit()) && orderDetail.getSaleMode() != null && orderDetail.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                        giftCenters.add(orderDetail);
                                    } else {
                                        giftSmalls.add(orderDetail);
                                    }
                                    // The same list objects are passed again after each matching
                                    // detail, so after the loop the billing holds every match for
                                    // its goods. A billing with no matches keeps whatever it had.
                                    billing.setGiftBig(giftBigs);
                                    billing.setGiftCenter(giftCenters);
                                    billing.setGiftSmall(giftSmalls);
                                } else {
                                    if (StringUtils.equals(orderDetail.getSaleUnit(), orderDetail.getLuUnit()) && orderDetail.getSaleMode() != null && (Goods.SaleMode.bulkSales.equals(orderDetail.getSaleMode()) || Goods.SaleMode.entireSales.equals(orderDetail.getSaleMode()) || Goods.SaleMode.threeUnitSales.equals(orderDetail.getSaleMode()))) {
                                        bigs.add(orderDetail);
                                    } else if (StringUtils.equals(orderDetail.getSaleUnit(), orderDetail.getMidUnit()) && orderDetail.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(orderDetail.getSaleMode())) {
                                        centers.add(orderDetail);
                                    } else {
                                        smalls.add(orderDetail);
                                    }
                                    // Regular-detail lists are replaced together, so the big,
                                    // center and small slots always come from the same pass.
                                    billing.setOrderDtlBig(bigs);
                                    billing.setOrderDtlCenter(centers);
                                    billing.setOrderDtlSmall(smalls);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A new Billing returned here is not yet in billings. The caller adds it.
     */
    private Billing getBilling(String goodsId) {
        Billing billing = findBilling(goodsId);
        return billing == null ? new Billing() : billing;
    }

    private Billing getBillingToSmall(String goodsId, Object o) {
        Billing billing = findBilling(goodsId);
        // Only a newly created billing is seeded with the given object. An existing billing is
        // returned unchanged and the object is ignored. Objects of any other type leave the new
        // billing's slot empty.
        if (billing == null) {
            Billing newBilling = new Billing();
            if (o instanceof GoodsVo) {
                newBilling.setOrderDtlSmall((GoodsVo) o);
            } else if (o instanceof OrderStockDtlVo) {
                newBilling.setOrderDtlSmall(OrderUtils.getOrderDtlSmall((OrderStockDtlVo) o));
            }
            return newBilling;
        }
        return billing;
    }

    private Billing getBillingToCenter(String goodsId, Object o) {
        Billing billing = findBilling(goodsId);
        // Same rule as the small-unit variant, filling the center slot.
        if (billing == null) {
            Billing newBilling = new Billing();
            if (o instanceof GoodsVo) {
                newBilling.setOrderDtlCenter((GoodsVo) o);
            } else if (o instanceof OrderStockDtlVo) {
                newBilling.setOrderDtlCenter(OrderUtils.getOrderDtlCenter((OrderStockDtlVo) o));
            }
            return newBilling;
        }
        return billing;
    }

    private Billing getBillingToBig(String goodsId, Object o) {
        Billing billing = findBilling(goodsId);
        // Same rule as the small-unit variant, filling the big slot.
        if (billing == null) {
            Billing newBilling = new Billing();
            if (o instanceof GoodsVo) {
                newBilling.setOrderDtlBig((GoodsVo) o);
            } else if (o instanceof OrderStockDtlVo) {
                newBilling.setOrderDtlBig(OrderUtils.getOrderDtlBig((OrderStockDtlVo) o));
            }
            return newBilling;
        }
        return billing;
    }

    /**
     * Returns the first billing with this goods id, or null. StringUtils.equals also lets a null
     * id match a billing whose goods id is null.
     */
    private Billing findBilling(String goodsId) {
        for (Billing billing : billings) {
            if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                return billing;
            }
        }
        return null;
    }

    private Record findRecord(String goodsId) {
        // Every record must carry a non-null goods id, since equals is called on it directly.
        for (Record record : records) {
            if (record.getGoodsId().equals(goodsId)) {
                return record;
            }
        }

        return null;
    }

    private boolean isTruckSale() {
        // A missing truck-sale flag counts as false.
        return BooleanUtils.isTrue(order.getIsTruckSale());
    }

    private boolean hasLastWarehouse() {
        // An empty last-warehouse string counts the same as none.
        return StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this));
    }

    private void initView() {
        screenManager = new ScreenManager(this);
        numberKeyboardManager = new NumberKeyboardManager(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_screen);
        // The screening drawer stays closed and cannot be swiped open. It is opened only from
        // code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        showBackKey();
        initTextViews();
        initButtons();
        setupAdapters();
        initListView();
        initEditText();
        initClick();
        updateTitle();
        updateFooterVisibility();
        refreshStatusBar();
        // Must follow initListView, since the error view manager is built around the list view.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
        initFragments();
        allTextView = (TextView) findViewById(R.id.tv_all);
        orderButton = (OrderButton) findViewById(R.id.ob_select_order_type);
        // The order-type button appears only when the new billing way is off. With the preference
        // unset it is shown.
        if(!SharedPreferencesUtils.getBoolean(this,"user","is_use_new_billing_way1",false)) {
            if (order != null && order.getType() != null) {
                orderButton.setText(NewBillingActivityUtil.setBillingOrderTypeText(order.getType()));
                // Return and owe-goods orders get the red button; every other type gets green.
                if (order.getType().equals(Order.Type.returnOrder) || order.getType().equals(Order.Type.oweGoodsOrder)) {
                    orderButton.setBackgroundResource(R.drawable.order_button_shap_red);
                } else {
                    orderButton.setBackgroundResource(R.drawable.order_button_shap_green);
                }
            } else {
                // With no order or no order type, the button falls back to the plain order label.
                orderButton.setText(R.string.order);
            }
        }else{
            orderButton.setVisibility(View.GONE);
        }
    }

    private NewScreenFragmentEdit editScreenFragment;//新筛选

    private NewScreenFragmentColon colonScreenFragment;//冒号筛选

    /**
     * isChecked and isChecked2 are always assigned together in this class and always hold the same
     * value after a click.
     */
    protected boolean isChecked2 = false;

    private void initFragments() {
        editScreenFragment = new NewScreenFragmentEdit();
        Bundle bundle = new Bundle();
        // isChecked2 is copied into each fragment's arguments when it is created, so later changes
        // to the field do not reach the fragments. Each fragment gets its own Bundle.
        bundle.putBoolean("isChecked", isChecked2);
        editScreenFragment.setArguments(bundle);

        addFragment(editScreenFragment, "NEW_SCREEN_FRAGMENT");
        cartFragment = new ShoppingCartFragment();


        colonScreenFragment = new NewScreenFragmentColon();
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("isChecked", isChecked2);
        colonScreenFragment.setArguments(bundle1);
        addFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
        fragmentManager = getFragmentManager();
    }

    private void initEvent() {
        locationUtils = new NewLocationUtils(this);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation location, MapLocation mapLocation) {
                // The qualifier is needed because the callback parameter hides the field of the
                // same name.
                BillingActivity.this.mapLocation = mapLocation;
                // Updates stop after the first fix, so mapLocation holds that first result only.
                locationUtils.stop();
            }

            @Override
            public void failed(String message) {
                // Updates stop on failure as well, so no further callbacks arrive after the toast.
                locationUtils.stop();
                ToastUtils.showLong(R.string.location_fail);
                // Without a location the page cannot be used, so close it after the dialog
                if (BooleanUtils.isFalse(isAscending)) {
                    DialogUtils.showDialog_l(BillingActivity.this, R.string.location,
                            getString(R.string.locate_failure),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void updateTitle() {
        if (null != order) {
            // A null type falls through to the plain billing title. A null order leaves the title
            // as it is.
            if (null != order.getType() && Order.Type.returnOrder.equals(order.getType())) {
                setTitle(R.string.billing_return, order.getCustomerName());
            } else if (null != order.getType() && Order.Type.oweGoodsOrder.equals(order.getType())) {
                setTitle(R.string.owe_goods_order, order.getCustomerName());
            } else {
                setTitle(R.string.billing, order.getCustomerName());
            }
        }
    }

    /**
     * Return and owe-goods orders ignore goodsSelectTypes. Truck sales open on the in-stock tab.
     * Other sales open on the history tab with no sort orders.
     */
    private void initOrderButton(boolean isReturnOrOweGoodsOrder) {
        if (isReturnOrOweGoodsOrder) {
            if ((isTruckSale())) {
                filterTabText = (TextView)findViewById(R.id.tv_in_stock);
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                selectType = GoodsSelectType.inStock;
            } else {
                filterTabText = (TextView)findViewById(R.id.tv_usually_orders);
                sortOrders = null;
                selectType = GoodsSelectType.history;
            }
        } else {
            // Normal orders open on the first allowed tab in a fixed priority. Truck sales put
            // in-stock ahead of all, other sales put all first. If no listed type is allowed, both
            // filterTabText and selectType keep their previous values.
            if(goodsSelectTypes != null && goodsSelectTypes.length >= 1) {
                if (isTruckSale()) {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        filterTabText = (TextView) findViewById(R.id.tv_in_stock);
                        selectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        filterTabText = (TextView) findViewById(R.id.tv_all);
                        selectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        filterTabText = (TextView) findViewById(R.id.tv_promotion);
                        selectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        filterTabText = (TextView) findViewById(R.id.tv_yet_record);
                        selectType = GoodsSelectType.checked;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                        filterTabText = (TextView) findViewById(R.id.tv_recommend);
                        selectType = GoodsSelectType.recommend;
                    }
                } else {
                    if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.all)) {
                        filterTabText = (TextView) findViewById(R.id.tv_all);
                        selectType = GoodsSelectType.all;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.inStock)) {
                        filterTabText = (TextView) findViewById(R.id.tv_in_stock);
                        selectType = GoodsSelectType.inStock;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.promotion)) {
                        filterTabText = (TextView) findViewById(R.id.tv_promotion);
                        selectType = GoodsSelectType.promotion;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.checked)) {
                        filterTabText = (TextView) findViewById(R.id.tv_yet_record);
                        selectType = GoodsSelectType.checked;
                    } else if (Arrays.asList(goodsSelectTypes).contains(GoodsSelectType.recommend)) {
                        filterTabText = (TextView) findViewById(R.id.tv_recommend);
                        selectType = GoodsSelectType.recommend;
                    }
                }
            } else{
                // With a null or empty goodsSelectTypes, every normal order opens on the all tab.
                filterTabText = (TextView)findViewById(R.id.tv_all);
                selectType = GoodsSelectType.all;
            }
            // Restores code order first and creation date second, in case an earlier return-order
            // pass set it to null.
            sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
        }
        highlightTab(filterTabText);
    }
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // The scan button is made visible only if the field is empty when this runs. Later edits
        // do not change it here.
        if(StringUtils.isEmpty(editText.getText().toString())){
          View   scanButton = findViewById(R.id.iv_scan);
            scanButton.setVisibility(View.VISIBLE);
        }

        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                // The search target is chosen in a fixed order: the cart when it has items, then
                // local records in record mode, otherwise a reload from page 0.
                mKeyword = keyword;
                //购物车中搜索商品

                if(cartNotEmpty) {
                    // An empty keyword shows the whole cart again. A non-empty one shows only
                    // billings whose name contains it, which can be an empty list.
                    if(StringUtils.isNotEmpty(mKeyword)) {
                        List filteredBillings = new ArrayList();
                        if (billings != null && billings.size() > 0) {
                    for (Billing billing : billings) {
                        if (billing.getGoodsName().contains(mKeyword)) {//模糊搜索
                            filteredBillings.add(billing);
                        }
                    }

                }
                        shoppingCartAdapter.notifyDataSetChanged(filteredBillings);
                }else {
                        shoppingCartAdapter.notifyDataSetChanged(billings);
                    }

                }else if(recordMode) {
                    // 搜索货品
                    filterRecords();
                }else {
                    loadingData(0);
                }
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // listView is read at this point, so it must already be assigned for the manager to get
        // the list rather than null.
        editStatusManager = new EditStatusManager(this, editText, listView, true);
    }
    private List<Record> filteredRecords;
    /**
     * Filters records in place. On the first non-empty keyword the full list is copied into
     * filteredRecords, and every later keyword filters from that copy, so narrowing "ab" to "abc"
     * and back still sees all rows. An empty keyword puts the copy back and drops it. When the
     * keyword is non-empty, records must be non-null.
     */
    private void filterRecords() {
        if (StringUtils.isNotEmpty(mKeyword)) {
            if(null == filteredRecords) {
                filteredRecords = new ArrayList<Record>();
                filteredRecords.addAll(records);
            }
            records.clear();
            for (Record record : filteredRecords) {
                // Null entries and entries without a name are dropped. Matching is a
                // case-sensitive substring test.
                if(null != record && record.getGoodsName() != null && record.getGoodsName().contains(mKeyword)) {//模糊搜索
                    records.add(record);
                }
            }
        } else {
            if (null != filteredRecords) {
                records.clear();
                records.addAll(filteredRecords);
                filteredRecords = null;
            }
        }
        refreshRecordAdapter();
    }

    private void initTextViews() {
        giftView = (TextView) findViewById(R.id.txt_title_small);
        giftView.setVisibility(View.VISIBLE);
        badgeView = (TextView) findViewById(R.id.txt_set_entry_num0);
        billingCountView = (TextView) findViewById(R.id.txt_set_entry_num);
        nameView = (TextView) findViewById(R.id.txt_total);
        totalMoneyView = (TextView) findViewById(R.id.txt_amount);
        // This binds the same view that initOrderButton uses as the checked tab.
        codeView = (TextView) findViewById(R.id.tv_yet_record);
        discountRateView = (TextView) findViewById(R.id.txt_discount);
    }
    private View rightPanelView;
    private void initButtons() {
        finishView = findViewById(R.id.tv_finish);
        rightPanelView = findViewById(R.id.tv_temporary);
        cartImage = (ImageView) findViewById(R.id.iv_cart);
    }

    private void setupAdapters() {
        mBillingAdapter = new CommonAdapter<GoodsVo>(this, R.layout.item_billing) {
            @Override
            public void convert(final int position, ViewHolder holder, final GoodsVo goods) {
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_goods_default);
                if (recordMode) {
                    // In record mode the row's data comes from records, not from the adapter item.
                    // The position wraps onto the list, so position 7 with 5 records reads record
                    // 2. records must not be empty here, because % 0 throws ArithmeticException.
                    final Record record = records.get(position % records.size());  //根据pos获取进销存数据
                    if (record != null) {
                        // The image loads only when hasPendingChange is true. Otherwise the icon
                        // is hidden and nothing clears that later in this method.
                        if (BooleanUtils.isTrue(hasPendingChange)) {
                            holder.setImageUrl(R.id.iv_icon, record.getHeaderImageUrl(), record.getGoodsId());  //获取商品图头像信息
                        } else {
                            holder.setVisibility(R.id.iv_icon, View.GONE);
                        }

                        final BigDecimal price;
                        final String unit;
                        // Quantities come from the record's goods, so they follow the record's
                        // sale mode rather than the adapter item's.
                        setQtyText(holder, record.getHasStockDtl(), record.getOrderQty(), record.getQty(), record.getOrderStockDtlSmall(),
                                record.getGoods().getLuQty(), record.getGoods().getMidQty(), record.getGoods().getSaleMode(),
                                record.getLuUnit(), record.getMidUnit(), record.getUnit());
                        holder.setText(R.id.txt_goods_name, record.getGoodsName());

                        if (BooleanUtils.isTrue(isAutoSelect)) {
                            holder.setText(R.id.txt_type_brand_spec, record.getSpec());
                        } else {
                            holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                        }

                        // Price and unit must be picked as a pair so the shown price matches the
                        // shown unit.
                        if (record.getGoods().getSaleMode() != null) {
                            // With business type 22, only entireSales uses the large-unit price.
                            // Every other mode, threeUnitSales included, uses the small-unit
                            // price. Other business types invert this: only sparePartsSales uses
                            // the small unit, and everything else uses the large unit.
                            if (businessType == 22) {
                                price = record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? record
                                        .getLuPrice() : record.getPrice();
                                unit = record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? record.getLuUnit() : record
                                        .getUnit();
                            } else {
                                price = record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getPrice() : record
                                        .getLuPrice();
                                unit = record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record.getUnit() : record
                                        .getLuUnit();
                            }
                        } else {
                            // Without a sale mode, the record's prices are ignored and the adapter
                            // item's own price and unit are used.
                            price = goods.getPrice();
                            unit = goods.getUnit();
                        }

                        // The discounted price is passed to both bindings so the shown price and
                        // the price handed to the history screen agree.
                        bindNumAndPrice(holder, record.getGoodsId(), applyDiscountRate(price), unit, record, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                        bindPriceClick(holder, record.getGoodsId(), record.getGoodsName(), record.getPriceSource(), applyDiscountRate(price), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                    }
                } else {
                    // This may be null when the goods has no stock record. A null record means no
                    // small stock detail for the quantity text and no stock background colour.
                    Record record = findRecord(goods.getId());  //获取对应的进销存数据
                    OrderStockDtlVo orderStockDtlSmall = null;
                    if (record != null) {
                        orderStockDtlSmall = record.getOrderStockDtlSmall();
                    }
                    setQtyText(holder, goods.getHasStockDtl(), goods.getOrderQty(), goods.getQty(), orderStockDtlSmall, goods.getLuQty(), goods.getMidQty(), goods.getSaleMode(), goods.getLuUnit(), goods.getMidUnit(), goods.getUnit());

                    // Tip precedence is available period, then package promotion, then promotion
                    // price, then new goods. Only the first match is shown.
                    if (BooleanUtils.isTrue(hasPendingChange)) {
                        holder.setImageUrl(R.id.iv_icon, goods.getHeaderImageUrl(), goods.getId());  // 加载商品图头像信息
                        if (goods.getAvailablePeriod() != null) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_effect);
                        } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_group);
                        } else if (goods.getPriceSource() != null && goods.getPriceSource().equals(OrderDtl.PriceSource.promotionPrice) && StringUtils.isEmpty(goods.getPackagePromotion())) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_special);
                        } else if (BooleanUtils.isTrue(goods.getIsNew())) {
                            holder.getView(R.id.iv_tips).setVisibility(View.VISIBLE);
                            holder.setImageResource(R.id.iv_tips, R.mipmap.icon_new);
                        } else {
                            holder.getView(R.id.iv_tips).setVisibility(View.GONE);
                        }
                    } else {
                        // Without images, the tip is shown as text next to the name instead of as
                        // an icon.
                        holder.setVisibility(R.id.iv_icon, View.GONE);
                        if (goods.getAvailablePeriod() != null) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                            holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                        } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                            holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                        } else if (goods.getPriceSource() != null && goods.getPriceSource().equals(OrderDtl.PriceSource.promotionPrice) && StringUtils.isEmpty(goods.getPackagePromotion())) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.special_tips);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                            holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                        } else if (BooleanUtils.isTrue(goods.getIsNew())) {
                            holder.setText(R.id.tv_goods_name_tips, R.string.goods_news);
                            holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                            holder.setVisibility(R.id.tv_goods_name_tips, View.VISIBLE);
                        } else {
                            holder.setVisibility(R.id.tv_goods_name_tips, View.GONE);
                        }
                    }

                    holder.setText(R.id.txt_goods_name, goods.getName());
                    // This runs after the block above, so it decides the final state of
                    // tv_goods_name_tips. Only the available-period and package-promotion tips
                    // stay visible, and all other cases end up hidden.
                    if (goods.getAvailablePeriod() != null) {
                        holder.setText(R.id.tv_goods_name_tips, R.string.available_period_goods_name_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.main_color));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else if (StringUtils.isNotEmpty(goods.getPackagePromotion())) {
                        holder.setText(R.id.tv_goods_name_tips, R.string.group_tips);
                        holder.setTextColor(R.id.tv_goods_name_tips, getResources().getColor(R.color.num_text));
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_goods_name_tips).setVisibility(View.GONE);
                    }
                    final BigDecimal price;
                    final String unit;
                    // Editable lists prefer the code and fall back to the barcode. Read-only lists
                    // prefer the barcode and fall back to the code.
                    if (isEditable) {
                        if (StringUtils.isNotEmpty(goods.getCode())) {
                            holder.setText(R.id.txt_goods_code, goods.getCode());
                        } else {
                            holder.setText(R.id.txt_goods_code, goods.getBarcode());
                        }
                    } else {
                        if (StringUtils.isNotEmpty(goods.getBarcode())) {
                            holder.setText(R.id.txt_goods_code, goods.getBarcode());
                        } else {
                            holder.setText(R.id.txt_goods_code, goods.getCode());
                        }
                    }

                    if (BooleanUtils.isTrue(isAutoSelect)) {
                        holder.setText(R.id.txt_type_brand_spec, goods.getSpec());
                    } else {
                        holder.setVisibility(R.id.txt_type_brand_spec, View.GONE);
                    }

                    if (goods.getSaleMode() != null) {
                        // Same price and unit rule as in record mode, applied to the goods' own
                        // fields.
                        if (businessType == 22) {
                            price = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuPrice() : goods.getPrice();
                            unit = goods.getSaleMode().equals(Goods.SaleMode.entireSales) ? goods.getLuUnit() : goods.getUnit();
                        } else {
                            price = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getPrice() : goods.getLuPrice();
                            unit = goods.getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? goods.getUnit() : goods.getLuUnit();
                        }
                    } else {
                        price = goods.getPrice();
                        // Without a sale mode, package-promotion goods show the large unit while
                        // the price stays getPrice.
                        unit = StringUtils.isEmpty(goods.getPackagePromotion()) ? goods.getUnit() : goods.getLuUnit();
                    }

                    bindNumAndPrice(holder, goods.getId(), applyDiscountRate(price), unit, record, StringUtils.isNotEmpty(goods.getPackagePromotion()));
                    bindPriceClick(holder, goods.getId(), goods.getName(), goods.getPriceSource(), applyDiscountRate(price), StringUtils.isNotEmpty(goods.getPackagePromotion()));
                }
                // The listener is rebound on every bind because rows are recycled. It captures
                // this row's position and goods.
                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {  //点击 计量
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // Any open row edit is closed first, even when editing is locked and the
                        // tap does nothing else.
                        editStatusManager.cancelEdit(); //取消行编辑
                        if (!editLocked && goods != null) {
                            if (recordMode) {
                                Record record = records.get(position % records.size());
                                // In record mode, threeUnitSales opens at the center unit,
                                // entireSales at the big unit and anything else at the small unit.
                                // The billing is built from the record's stock detail.
                                Billing billing = record != null ? record.getGoods().getSaleMode().equals(Goods.SaleMode.threeUnitSales) ? getBillingToCenter(record.getGoodsId(), record.getOrderStockDtl())
                                        : record.getGoods().getSaleMode().equals(Goods.SaleMode.entireSales) ? getBillingToBig(record.getGoodsId(), record.getOrderStockDtl())
                                        : getBillingToSmall(record.getGoodsId(), record.getOrderStockDtl())
                                        : new Billing();
                                checkPriceAndShowKeyboard(billing, record.getGoods());
                            } else {
                                Billing billing;
                                // Outside record mode, threeUnitSales opens at the big unit,
                                // unlike record mode.
                                if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    billing = getBillingToBig(goods.getId(), goods);
                                } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    billing = getBillingToBig(goods.getId(), goods);
                                } else {
                                    billing = getBillingToSmall(goods.getId(), goods);
                                }
                                // Only while loading more with order type 41 does the tap skip the
                                // price check and keyboard. Package-promotion goods go to the
                                // combined promotion flow, and everything else goes straight to
                                // placing the order.
                                if (isLoadingMore && orderType == 41) {
                                    if (goods!=null&&StringUtils.isNotEmpty(goods.getPackagePromotion())){
                                        startCombinedPromotion(billing, goods);
                                    }else{
                                        startPlaceOrder(billing, null, goods);
                                    }
                                } else {
                                    checkPriceAndShowKeyboard(billing, goods);
                                }
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {  //点击 图片
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // This always uses the adapter item's id, even in record mode.
                        loadGoodsImages(goods.getId());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            private void setQtyText(ViewHolder holder, Boolean hasStockDtl, BigDecimal orderQty, BigDecimal qty, OrderStockDtlVo orderStockDtlSmall,
                                    BigDecimal saleModeLuqty, BigDecimal saleModeMidqty, Goods.SaleMode saleMode,
                                    String saleModeLuUnit, String saleModeMidUnit, String saleModeUnit) {
                // Both quantity texts are written only when exactly two quantity kinds are
                // configured. Otherwise tv_qty and txt_qty are left as they were.
                if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
                    String qtyTxt1 = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivity.this, orderGoodsQtys[0], hasStockDtl
                            , orderQty, qty, orderStockDtlSmall, isTruckSale(), saleModeLuqty, saleModeMidqty, saleMode, saleModeLuUnit, saleModeMidUnit, saleModeUnit);
                    String qtyTxt2 = OrderUtils.getThreeUnitOrderGoodsQtyText(BillingActivity.this, orderGoodsQtys[1], hasStockDtl
                            , orderQty, qty, orderStockDtlSmall, isTruckSale(), saleModeLuqty, saleModeMidqty, saleMode, saleModeLuUnit, saleModeMidUnit, saleModeUnit);
                    holder.setText(R.id.tv_qty, qtyTxt1);

                    // The second quantity is appended after a slash, for example "12" and "/30".
                    // It is skipped when it is empty.
                    if (StringUtils.isNotEmpty(qtyTxt2)) {
                        holder.setText(R.id.txt_qty, "/" + qtyTxt2);
                    }
                }
            }

            private void bindNumAndPrice(ViewHolder holder, String goodsId, BigDecimal price, String unit, Record record, boolean hasPackagePromotion) {
                Billing billing = getBilling(goodsId);
                // Gift counts are concatenated big, center, small in that order.
                if (billing.haveGift()) {
                    holder.setVisibility(R.id.layout_gift, View.VISIBLE);
                    // This is cleared first because the center and small parts are appended.
                    // Without it, a recycled row would keep earlier text when there is no big
                    // gift.
                    holder.setText(R.id.txt_gift, "");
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

                // When order lines exist, the price comes from the billing at the default discount
                // rate, not from the price argument.
                if (billing.haveOrderDtl()) {
                    holder.setText(R.id.txt_price, billing.getSalePrice(BillingActivity.this, defaultDiscountRate, hasPackagePromotion));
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
                    // When a big quantity exists, center and small are shown only if they are set.
                    // The gift layout is hidden whenever center or small is present.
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
                    } else if (billing.getOrderDtlCenter() != null) {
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
                        holder.setVisibility(R.id.txt_num_big, View.GONE);
                        holder.setVisibility(R.id.txt_num_center, View.GONE);
                    }
                } else {
                    // With no order lines, the small slot shows a grey "0". It is hidden when
                    // gifts exist so the gift count stands alone.
                    if (billing.haveGift()) {
                        holder.setVisibility(R.id.txt_num_small, View.GONE);
                    } else {
                        holder.setVisibility(R.id.txt_num_small, View.VISIBLE);
                    }
                    holder.setVisibility(R.id.txt_num_center, View.GONE);
                    holder.setVisibility(R.id.txt_num_big, View.GONE);
                    holder.setText(R.id.txt_num_small, "0");
                    holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.common_gray_text));
                    // Package-promotion rows show a plain grey price with a label. Other rows get
                    // an underlined price, matching the fact that only they open the price history
                    // on tap.
                    if (hasPackagePromotion) {
                        String priceStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE) + getString(R.string.yuan);
                        holder.setText(R.id.txt_price, StringUtils.isNotEmpty(unit) ? priceStr + "/" + unit : priceStr);
                        holder.setText(R.id.tv_price, R.string.price_colon);
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.common_gray_text));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.common_gray_text));
                    } else {
                        holder.setText(R.id.txt_price, formatPriceText(price, unit));
                        holder.setTextColor(R.id.tv_price, getResources().getColor(R.color.report_num02));
                        holder.setTextColor(R.id.txt_price, getResources().getColor(R.color.report_num02));
                    }
                }
                // The background is applied last because it depends on both the billing and the
                // stock record.
                setRowBackground(holder, billing, record);
            }

            // This builds the price as amount plus yuan, with "/unit" only when a unit is set,
            // underlined through Html.fromHtml.
            private Spanned formatPriceText(BigDecimal price, String unit) {
                StringBuilder builder = new StringBuilder(NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                builder.append(getString(R.string.yuan));
                if (StringUtils.isNotEmpty(unit)) {
                    builder.append("/");
                    builder.append(unit);
                }
                return Html.fromHtml("<u>" + builder.toString() + "</u>");
            }

            private void bindPriceClick(ViewHolder holder, final String goodsId, final String goodsName, final OrderDtl.PriceSource priceSource, final BigDecimal price, final boolean hasPackagePromotion) {
                holder.setClick(R.id.layout_price, new View.OnClickListener() {//根據客戶和商品，跳轉 历史价格
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Package-promotion rows ignore the price tap, so no history screen opens
                        // for them.
                        if (!hasPackagePromotion) {
                            Bundle extra = new Bundle();
                            // customer must be set before a price can be tapped, because its id
                            // keys the history lookup.
                            extra.putString("customer_id", customer.getId());
                            extra.putString("goods_id", goodsId);
                            extra.putString("goods_name", goodsName);
                            extra.putSerializable("price_source", priceSource);
                            extra.putString("price", NumberFormatUtils.formatToSmartGroupThousandDecimal(price, FieldLengthLimit.UNIT_PRICE_SCALE));
                            startActivity(HistoricalPriceActivity.class, extra);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            // Background precedence is order lines, then stock record, then gifts, then the
            // default selector. A row with both a stock record and gifts shows the stock colour.
            private void setRowBackground(ViewHolder holder, Billing billing, Record record) {
                if (billing.haveOrderDtl()) {
                    holder.setBackground(R.id.layout_item, R.color.selected_order);
                } else if (record != null) {//进销存的背景色
                    holder.setBackground(R.id.layout_item, R.color.selected_order_stock);
                } else if (billing.haveGift()) {
                    holder.setBackground(R.id.layout_item, R.color.gift_order);
                } else {
                    holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
            }
        };
        // The cart routes each unit layout to its keyboard: three units, big and small, or small
        // only.
        shoppingCartAdapter = new ShoppingCartAdapter(this, R.layout.item_cart, orderType, new ShoppingCartAdapter.ShoppingCartCallback() {
            @Override
            public void showTripleUnitKeyboard(Billing billing, GoodsVo goods) {  //弹出 大中小 键盘
                showThreeKeyboard(billing, goods);
            }

            @Override
            public void showDoubleUnitKeyboard(Billing billing, GoodsVo goods) { //大-小单位 键盘
                showDoubleKeyboard(billing, goods);
            }

            @Override
            public void showSingleUnitKeyboard(Billing billing, GoodsVo goods) { //小 单位 键盘
                showNumverKeyboard(billing, goods);
            }
        });
    }
    private String approveUnnormalPriceControl;
    // 价格控制
    private boolean priceControl = true;

    // 是否需要退货原因
    private boolean returnReasonEnabled = false;
    private boolean priceChangeByLuQty;
    private int pageIndex2;

    /**
     * The rate is a percentage, so 100 leaves the price unchanged. For example, price 20 at rate
     * 85 gives 20 × 85 / 100 = 17. A null, zero or negative rate returns the price as is. Dividing
     * by 100 always terminates, so no rounding mode is needed.
     */
    private BigDecimal applyDiscountRate(BigDecimal price) {
        if (defaultDiscountRate != null && defaultDiscountRate.compareTo(BigDecimal.ZERO) == 1) {
            return price.multiply(defaultDiscountRate).divide(new BigDecimal(100));
        } else {
            return price;
        }
    }

    public void refreshRecordAdapter() {
        // Every entry is the same empty GoodsVo instance, so only the row count follows records.
        // An empty records list gives an empty adapter.
        List<GoodsVo> souces = new ArrayList<GoodsVo>();
        GoodsVo vo = new GoodsVo();
        for (int i = 0; i < records.size(); i++) {
            souces.add(vo);
        }
        mBillingAdapter.notifyDataSetChanged(souces);
    }

    /**
     * 设置点击商品之后选择的商品
     *
     * @param orderDtl OrderDtl
     */
    private void setOrderDtl(OrderDtlVo orderDtl) {
        // An existing billing for the same goods is updated in place, and otherwise a new one is
        // appended. Either way, only one billing per goods is created here. Adapters are not
        // notified.
        Billing billing = findBilling(orderDtl.getGoods());
        if (billing != null) {
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }
        } else {
            billing = new Billing();
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setOrderDtlSmall(orderDtl);
            } else {
                billing.setOrderDtlBig(orderDtl);
            }
            billings.add(billing);
        }
        calculateTotal();
    }

    /**
     * 添加到购物车
     *
     * @param billing 订货单
     */
    private void addBilling(Billing billing) {
        // The contains check, which uses equals, keeps a billing from being listed twice. Adapters
        // and totals are refreshed even when nothing was added.
        if (!billings.contains(billing)) {
            billings.add(billing);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    private void clearOrderDtl(OrderDtlVo orderDtl) {
        Billing billing = findBilling(orderDtl.getGoods());
        if (billing != null) {
            if (!billing.removeOrderDtl()) {  // 清除订货单
                billings.remove(billing);     // 如果订货单和赠品都为空，移除
            }
        }
        // Adapters and totals refresh even when no billing matched the goods.
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * 清除订货单
     *
     * @param billing 订货单
     */
    private void discardBilling(Billing billing) {
        if (billing != null) {
            if (!billing.removeOrderDtl()) {  // 清除订货单
                billings.remove(billing);     // 如果订货单和赠品都为空，移除
            }
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    private void removeBilling(Billing billing) {
        if (billings.contains(billing)) {
            billings.remove(billing);
            // Totals are recalculated only when something was actually removed. Both adapters are
            // notified either way.
            calculateTotal();
        }
        shoppingCartAdapter.notifyDataSetChanged();
        mBillingAdapter.notifyDataSetChanged();
    }

    /**
     * 设置赠送的商品
     *
     * @param orderDtl OrderDtl
     */
    private void setGift(OrderDtlVo orderDtl) {
        // Gifts do not change the total, because calculateTotal skips billings without an order
        // detail. That is why only the footer is updated here.
        Billing billing = findBilling(orderDtl.getGoods());
        if (billing != null) {
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setGiftSmall(orderDtl);
            } else {
                billing.setGiftBig(orderDtl);
            }
        } else {
            billing = new Billing();
            if (Goods.SaleMode.sparePartsSales.equals(saleMode)) {
                billing.setGiftSmall(orderDtl);
            } else {
                billing.setGiftBig(orderDtl);
            }
            billings.add(billing);
        }
        updateFooterVisibility();
    }

    /**
     * 移除赠送的商品
     *
     * @param orderDtl OrderDtl
     */
    private void removeGift(OrderDtlVo orderDtl) {
        Billing billing = findBilling(orderDtl.getGoods());
        // Unlike removeOrderDtl, the billing is dropped here when removeGift returns true.
        if (billing != null) {       // 解除赠品关联
            if (billing.removeGift()) {      // 如果订货单和赠品都为空，移除
                billings.remove(billing);
            }
        }
        updateFooterVisibility();
    }

    /**
     * 计算多个商品的金额
     */
    private void calculateTotal() {
        // While billings is null, the order's totals are left untouched and the footer and status
        // bar are not refreshed.
        if (billings != null) {
            BigDecimal totalMoneyDecimal = BigDecimal.ZERO;
            for (Billing billing : billings) {
                // Only billings with an order detail count toward the total, so gift-only billings
                // add nothing. Total and receivable money are always set to the same value, and an
                // empty list gives zero.
                if (billing.haveOrderDtl()) {
                    totalMoneyDecimal = NumberUtils.add(totalMoneyDecimal, billing.getMoney());
                }
            }
            order.setTotalMoney(FieldLengthLimit.saveDecimalPoint(totalMoneyDecimal));
            order.setReceivableMoney(FieldLengthLimit.saveDecimalPoint(totalMoneyDecimal));
            updateFooterVisibility();
            refreshStatusBar();
        }
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_order);
        listView.setAdapter(mBillingAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnRefreshListener(refreshListener);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The field is read each time the last row shows, so later changes to pageIndex2
                // take effect.
                loadingData(pageIndex2);
            }
        });
    }

    private void startCombinedPromotion(Billing billing, GoodsVo data) {
        Bundle bundle = new Bundle();

        OrderDtlVo orderDtl;
        // An existing big detail is reused and changed in place. Otherwise a new one starts from
        // the default discount rate.
        if (billing != null && billing.getOrderDtlBig() != null) {
            orderDtl = billing.getOrderDtlBig();
            if (orderDtl != null && data.getQty() != null) {
                orderDtl.setQty(data.getQty());
            }
        } else {
            orderDtl = OrderUtils.getOrderDtlBig(data);
            orderDtl.setDiscountRate(defaultDiscountRate);
            if (orderDtl != null && data.getQty() != null) {
                orderDtl.setQty(data.getQty());
            }
        }
        // Order quantity and quantity are always overwritten from data, whichever detail was
        // chosen.
        orderDtl.setOrderQty(data.getOrderQty());
        orderDtl.setQty(data.getQty());
        bundle.putSerializable("order_dtl", orderDtl);
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putSerializable("orderType", order.getType());
        bundle.putBoolean("is_allow_negative_inventory", allowBeyondCarQty);
        bundle.putBoolean("is_allow_sale_negative_inventory", allowBeyondSaleQty);
        bundle.putBoolean("is_can_order_all_stock", canOrderAllStock);
        bundle.putString("delivery_warehouse", order.getDeliveryWarehouse());
        // 退货原因
        bundle.putBoolean("is_Return_Reason", returnReasonEnabled);
        bundle.putSerializable("default_return_reason", returnReason);

        startActivityForResult(CombinedPromotionGoodsActivity.class, bundle, Common.COMBINED_PROMOTION_ORDER, orderType);
    }

    /**
     * 销售商品
     *
     * @param billing Billing
     * @param record Record
     * @param data GoodsVo
     */
    private void startPlaceOrder(Billing billing, Record record, GoodsVo data) {
        Bundle bundle = new Bundle();

        if (data == null) {
            ToastUtils.showLong("商品数据获取有误，请重试...");
            return;
        }
        // The billing-return flag is sent only for order types 1, 2 and 41.
        if (orderType == 2 || orderType == 1 || orderType == 41) {
            bundle.putBoolean("is_billing_return", billingReturn);
        }
        // Whole-vehicle quantities are passed only when exactly two entries exist.
        if (orderGoodsQtys != null && orderGoodsQtys.length == 2) {
            bundle.putSerializable("order_goods_qty1", orderGoodsQtys[0]);
            bundle.putSerializable("order_goods_qty2", orderGoodsQtys[1]);
        }
        bundle.putBoolean("is_truck_sale", isTruckSale());
        bundle.putBoolean("is_Return_Reason", returnReasonEnabled);
        // 超出车销库存限制
        bundle.putBoolean("is_allow_negative_inventory", allowBeyondCarQty);
        // 超出销售库存限制
        bundle.putBoolean("is_allow_sale_negative_inventory", allowBeyondSaleQty);
        // 是否可以整车销售
        bundle.putBoolean("is_can_order_all_stock", canOrderAllStock);
        // 是否按大包装数量改价
        bundle.putBoolean("is_price_change_by_lu_qty", priceChangeByLuQty);
        // 是否使用单据折扣率
        bundle.putBoolean("is_use_discount_rate", useDiscountRate);
        // 改价的控制
        bundle.putBoolean("manual_approve_order_modified_price", manualApproveModifiedPrice);
        bundle.putString("approve_order_modified_price_control", approveModifiedPriceControl);
        // 不正常价格的控制
        bundle.putBoolean("manual_approve_order_unnormal_price", manualApproveUnnormalPrice);
        bundle.putString("approve_order_unnormal_price_control", approveUnnormalPriceControl);
        // 价格控制
        bundle.putBoolean("is_price_control", priceControl);
        // 赠送的控制
        bundle.putBoolean("manual_approve_order_gift", manualApproveGift);
        bundle.putString("approve_order_gift_control", approveGiftControl);
        bundle.putString("customer_id", order.getCustomer());
        bundle.putString("delivery_warehouse", order.getDeliveryWarehouse());
        bundle.putSerializable("default_return_reason", returnReason);

        // When the goods leave price change unset, price change is allowed.
        if (data.getEnablePriceChange() != null) {
            bundle.putBoolean("enable_price_change", data.getEnablePriceChange());
        } else {
            bundle.putBoolean("enable_price_change", true);
        }


        // In record mode, goods without an id fall back to the record's goods. Everything after
        // this point reads the replaced data.
        if (recordMode && StringUtils.isEmpty(data.getId()) && record != null) {
            data = record.getGoods();
        }

        // The branch order matters: goods with an available period go to the period screen first,
        // except in owe-goods orders. Three-unit and bulk modes come next, and everything else
        // goes to the plain order screen. Request codes are 59, 78, 59 and 58.
        if (data.getAvailablePeriod() != null && order != null && order.getType() != null
                && !Order.Type.oweGoodsOrder.equals(order.getType())) {
            bundle.putSerializable("goods", data);
            bundle.putSerializable("billing", billing);
            if (data.getRecentDiscountRate() != null) {
                // Because && binds tighter than ||, order types 2 and 41 take the recent discount
                // rate even when it is zero, while type 1 takes it only when it is non-zero. Every
                // other type gets the default rate. The same rule repeats in each branch below.
                if (NumberUtils.isNotZero(data.getRecentDiscountRate()) && orderType == 1
                        || orderType == 2 || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(data.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            startActivityForResult(AvailablePeriodActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, orderType);
        } else if (data.getSaleMode() != null && data.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            bundle.putSerializable("goods", data);
            bundle.putSerializable("billing", billing);
            if (data.getRecentDiscountRate() != null) {
                if (NumberUtils.isNotZero(data.getRecentDiscountRate()) && orderType == 1
                        || orderType == 2 || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(data.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            startActivityForResult(PlaceOrderThreeUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_THREE_UNIT, orderType);
        } else if (data.getSaleMode() != null && data.getSaleMode().equals(Goods.SaleMode.bulkSales)) {  // data为大量销售模式
            bundle.putSerializable("record", record);
            bundle.putSerializable("goods", data);
            bundle.putSerializable("billing", billing);
            if (data.getRecentDiscountRate() != null) {
                if (NumberUtils.isNotZero(data.getRecentDiscountRate()) && orderType == 1
                        || orderType == 2 || orderType == 41) {
                    bundle.putString("discount", ObjectUtils.toString(data.getRecentDiscountRate()));
                } else {
                    bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
                }
            } else {
                bundle.putString("discount", ObjectUtils.toString(defaultDiscountRate));
            }
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            startActivityForResult(PlaceOrderUnitActivity.class, bundle, Common.REQUEST_PLACE_ORDER_UNIT, orderType);
        } else {
            if (record != null) {
                bundle.putSerializable("order_stock_dtl", record.getOrderStockDtlSmall());
            }

            // This branch reads billing without a null check, so callers must pass a non-null
            // billing for goods outside the period, three-unit and bulk cases. getPriceSource
            // below must also be non-null.
            if (data.getSaleMode() != null && data.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                bundle.putSerializable("gift", billing.getGiftSmall());
            } else {
                bundle.putSerializable("gift", billing.getGiftBig());
            }

            // An existing small detail wins over a big one. Only when the billing has neither is a
            // new detail built, first from the record's stock detail and otherwise from the goods.
            if (billing.getOrderDtlSmall() != null) {
                bundle.putSerializable("order_dtl", billing.getOrderDtlSmall());
            } else if (billing.getOrderDtlBig() != null) {
                bundle.putSerializable("order_dtl", billing.getOrderDtlBig());
            } else {
                OrderDtlVo orderDtl;
                if (record != null && record.getOrderStockDtlSmall() != null) {
                    orderDtl = OrderUtils.getOrderDtlSmall(record.getOrderStockDtlSmall());
                    if (record.getGoods().getSaleMode() != null) {
                        // In spare-parts mode the base price and unit are used. Any other mode
                        // uses the Lu price and unit.
                        orderDtl.setSalePrice(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record
                                .getGoods().getPrice() : record.getGoods().getLuPrice());
                        orderDtl.setSaleUnit(record.getGoods().getSaleMode().equals(Goods.SaleMode.sparePartsSales) ? record
                                .getGoods().getUnit() : record.getGoods().getLuUnit());
                    } else {
                        orderDtl.setSalePrice(record.getGoods().getPrice());
                        orderDtl.setSaleUnit(record.getGoods().getUnit());
                    }
                } else if (data.getSaleMode() != null && data.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    orderDtl = OrderUtils.getOrderDtlSmall(data);
                } else {
                    orderDtl = OrderUtils.getOrderDtlBig(data);
                }

                if (data.getRecentDiscountRate() != null) {
                    if (NumberUtils.isNotZero(data.getRecentDiscountRate()) && orderType == 1
                            || orderType == 2 || orderType == 41) {
                        orderDtl.setDiscountRate(data.getRecentDiscountRate());
                    } else {
                        orderDtl.setDiscountRate(defaultDiscountRate);
                    }
                } else {
                    orderDtl.setDiscountRate(defaultDiscountRate);
                }
                bundle.putSerializable("order_dtl", orderDtl);
            }

            // This stores the sale mode of the goods just opened. setOrderDtl and setGift later
            // read it to decide whether the returned detail fills the small slot or the big slot.
            saleMode = data.getSaleMode();
            bundle.putSerializable("saleMode", saleMode);
            bundle.putSerializable("orderType", order.getType());
            bundle.putSerializable("orderStatus", order.getStatus());
            bundle.putString("goods_id", data.getId());
            bundle.putSerializable("goods", data);
            bundle.putString("price_source", data.getPriceSource().toString());
            startActivityForResult(PlaceOrderActivity.class, bundle, Common.REQUEST_PLACE_ORDER, orderType);
        }
    }

    // 设置数量，将单价设为负数并计算金额
    private void setSaleQtyAndPrice(OrderDtlVo orderDtlVo, String allotStock, String price) {
        orderDtlVo.setSaleQty(NumberUtils.toBigDecimal(allotStock));
        // The price is negated by prefixing "-" to its text, which makes the money negative too.
        // For example, stock "3" and price "5.5" give a sale price of -5.5 and money of -16.5.
        orderDtlVo.setSalePrice(NumberUtils.toBigDecimal("-" + price));
        orderDtlVo.setMoney(NumberUtils.multiply(orderDtlVo.getSalePrice(), orderDtlVo.getSaleQty()));
    }

    private GoodsVo findGoodsById(List<GoodsVo> goodsList, String goodsId) {
        for (GoodsVo goods : goodsList) {
            // The first match is returned, and null if none matches. StringUtils.equals treats two
            // nulls as equal, so a null id matches the first goods whose id is null.
            if (StringUtils.equals(goods.getId(), goodsId)) {
                return goods;
            }
        }
        return null;
    }

    /**
     * This rate is stored as the discount when goods has no recent rate. Its intValue is 100.
     */
    private BigDecimal decimalDefaultDiscountRate = new BigDecimal(100);

    /**
     * 校验销售价格上下限，通过后按销售模式显示对应的键盘
     *
     * @param billing
     * @param goods
     */
    private void checkPriceAndShowKeyboard(final Billing billing, final GoodsVo goods) {
        // Preconditions: goods must not be null, and neither must its sale mode, because both are
        // dereferenced before any null check below. The discount is written to preferences first,
        // so it is stored on every path, including the ones where a dialog stops the keyboard from
        // opening.
        if (goods.getRecentDiscountRate() != null) {
            // intValue drops the fraction, so a recent rate of 95.5 is stored as 95.
            SharedPreferencesUtils.putInt(this, "num",
                    "discount",
                    goods.getRecentDiscountRate().intValue());
        } else {
            // If goods has no recent rate, 100 from decimalDefaultDiscountRate is stored instead.
            SharedPreferencesUtils.putInt(this, "num",
                    "discount",
                    decimalDefaultDiscountRate.intValue());
        }
        // The sale mode picks the keyboard. threeUnitSales uses showThreeKeyboard, bulkSales uses
        // showDoubleKeyboard, and every other mode uses showNumverKeyboard. This call throws if
        // getSaleMode() returns null.
        if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            // 三级销售
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(orderRemark) && "1".equals(orderRemark)
                    && BooleanUtils.isTrue(isEnabled)) {
                // 超出价格上下限时不能下单
                OrderDtlVo orderDtlBig = null;
                // A line already held by billing takes precedence. Only when billing has none is
                // one built from goods through OrderUtils. The same rule applies to the centre and
                // small lines below.
                if (billing.getOrderDtlBig() != null) {
                    orderDtlBig = billing.getOrderDtlBig();
                } else {
                    orderDtlBig = OrderUtils.getOrderDtlBig(goods);
                }
                OrderDtlVo orderDtlCenter = null;
                if (billing.getOrderDtlCenter() != null) {
                    orderDtlCenter = billing.getOrderDtlCenter();
                } else {
                    orderDtlCenter = OrderUtils.getOrderDtlCenter(goods);
                }
                OrderDtlVo orderDtlSmall = null;
                if (billing.getOrderDtlSmall() != null) {
                    orderDtlSmall = billing.getOrderDtlSmall();
                } else {
                    orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                }

                // luQty and midQty are read here for every line, but only the centre and small
                // branches use them, to scale the limits.
                BigDecimal luQty = goods.getLuQty();
                BigDecimal midQty = goods.getMidQty();
                // Only the first non-null line is checked, in the order big, centre, small. When a
                // big line exists, the centre and small lines are never compared, even if they are
                // out of range.
                if (orderDtlBig != null) {
                    // 整件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
                            .getSalePrice() : BigDecimal.ZERO;
                    // salePrice above falls back to zero when the line has none. With any positive
                    // minimum, an unpriced line therefore always gets the lower-limit dialog.
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    // compareTo ignores scale, so 10.00 equals 10. A price equal to a limit
                    // passes, and a null limit skips that side. The lower limit is tested first.
                    // If the minimum is above the maximum, a price outside both gets only the
                    // lower-limit dialog.
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    // In blocking mode only tv_yes is handled, and it just calls
                                    // dismissLoading. Every other id does nothing. The keyboard is
                                    // never opened on this path, and that is what stops the order.
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;

                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        // This is reached when the price lies within both limits or neither limit
                        // is set.
                        showThreeKeyboard(billing, goods);
                    }
                } else if (orderDtlCenter != null) {
                    // 中包的销售价格下限和上限
                    BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
                    // 转换成中包的价格
                    if (minSalePrice != null) { // 中包单位的销售价格下限
                        // The centre line's limits are scaled by dividing by luQty and then
                        // multiplying by midQty. With a stored minimum of 120, luQty 24 and midQty
                        // 6, the bound becomes 120 / 24 = 5, then 5 × 6 = 30. The dialog shows
                        // this scaled value, not the stored one.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                        minSalePrice = NumberUtils.multiply(minSalePrice, midQty);
                    }
                    if (maxSalePrice != null) { // 中包单位的销售价格上限
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                        maxSalePrice = NumberUtils.multiply(maxSalePrice, midQty);
                    }
                    // The sale price is compared with the scaled limits, with the same strict
                    // comparison and lower-first order as the big line.
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    // Blocking dialog: only tv_yes reacts, by calling
                                    // dismissLoading. The keyboard stays closed.
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });
                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else if (orderDtlSmall != null) {
                    // 散件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    // 转换成散件的价格
                    if (minSalePrice != null) { // 散件单位的销售价格下限
                        // The small line's limits are only divided by luQty. A stored minimum of
                        // 120 with luQty 24 becomes 120 / 24 = 5. midQty plays no part here.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) { // 散件单位的销售价格上限
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    // The sale price is compared with the limits already divided by luQty.
                    // Equality passes, and a null limit skips that side.
                    if (minSalePrice != null
                            && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    // Blocking dialog: only tv_yes reacts, by calling
                                    // dismissLoading. The keyboard stays closed.
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else {
                    // When there is no big, centre or small line at all, no price can be checked,
                    // so the keyboard opens directly.
                    showThreeKeyboard(billing, goods);
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(orderRemark) && "0".equals(orderRemark)) {
                // 超出价格上下限时询问是否继续
                OrderDtlVo orderDtlBig = null;
                // Lines are resolved as in the blocking branch: billing's line first, otherwise
                // OrderUtils builds one from goods.
                if (billing.getOrderDtlBig() != null) {
                    orderDtlBig = billing.getOrderDtlBig();
                } else {
                    orderDtlBig = OrderUtils.getOrderDtlBig(goods);
                }
                OrderDtlVo orderDtlCenter = null;
                if (billing.getOrderDtlCenter() != null) {
                    orderDtlCenter = billing.getOrderDtlCenter();
                } else {
                    orderDtlCenter = OrderUtils.getOrderDtlCenter(goods);
                }
                OrderDtlVo orderDtlSmall = null;
                if (billing.getOrderDtlSmall() != null) {
                    orderDtlSmall = billing.getOrderDtlSmall();
                } else {
                    orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                }

                BigDecimal luQty = goods.getLuQty();
                BigDecimal midQty = goods.getMidQty();
                // As in the blocking branch, only the first non-null line among big, centre and
                // small is checked.
                if (orderDtlBig != null) {
                    // 整件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    // In ask mode tv_yes opens the keyboard even though the price
                                    // is outside the limit. tv_no only calls dismissLoading, and
                                    // any other id does nothing. The button texts and the boolean
                                    // argument differ from the blocking dialogs.
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showThreeKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showThreeKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else if (orderDtlCenter != null) {
                    // 中包的销售价格下限和上限
                    BigDecimal salePrice = orderDtlCenter.getSalePrice() != null ? orderDtlCenter
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlCenter.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlCenter.getMaxSalePrice();
                    // 转换成中包的价格
                    if (minSalePrice != null) { // 中包单位的销售价格下限
                        // Same scaling as the blocking branch. For example, 120 / 24 × 6 = 30.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                        minSalePrice = NumberUtils.multiply(minSalePrice, midQty);
                    }
                    if (maxSalePrice != null) { // 中包单位的销售价格上限
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                        maxSalePrice = NumberUtils.multiply(maxSalePrice, midQty);
                    }

                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showThreeKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlCenter.getGoodsName() + "的中包销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showThreeKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else if (orderDtlSmall != null) {
                    // 散件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    // 转换成散件的价格
                    if (minSalePrice != null) { // 散件单位的销售价格下限
                        // Same scaling as the blocking branch. For example, 120 / 24 = 5.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) { // 散件单位的销售价格上限
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null
                            && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                // On confirmation the three-unit keyboard opens
                                                // despite the limit.
                                                showThreeKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showThreeKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        showThreeKeyboard(billing, goods);
                    }
                } else {
                    showThreeKeyboard(billing, goods);
                }
            } else {
                // The check is skipped here when manualApproveUnnormalPrice is false, or when
                // orderRemark is null, empty or anything other than "1" or "0". It is also skipped
                // when orderRemark is "1" but isEnabled is false, because the "0" test above fails
                // too.
                showThreeKeyboard(billing, goods);
            }
        } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            // 散装销售
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(orderRemark) && "1".equals(orderRemark)
                    && BooleanUtils.isTrue(isEnabled)) {
                // 超出价格上下限时不能下单
                OrderDtlVo orderDtlBig = null;
                // Bulk sales look up only the big and small lines. There is no centre line, so
                // midQty is never read in this branch.
                if (billing.getOrderDtlBig() != null) {
                    orderDtlBig = billing.getOrderDtlBig();
                } else {
                    orderDtlBig = OrderUtils.getOrderDtlBig(goods);
                }
                OrderDtlVo orderDtlSmall = null;
                if (billing.getOrderDtlSmall() != null) {
                    orderDtlSmall = billing.getOrderDtlSmall();
                } else {
                    orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                }

                BigDecimal luQty = goods.getLuQty();
                // The big line is checked first, and the small line only when there is no big
                // line.
                if (orderDtlBig != null) {
                    // 整件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    // Blocking dialog: the double keyboard is not opened from
                                    // here.
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else {
                        showDoubleKeyboard(billing, goods);
                    }

                } else if (orderDtlSmall != null) {
                    // 散件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    // 转换成散件的价格
                    if (minSalePrice != null) { // 散件单位的销售价格下限
                        // The small limits are divided by luQty here, as in the three-unit branch.
                        // For example, 120 / 24 = 5.
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) { // 散件单位的销售价格上限
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null
                            && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else {
                        showDoubleKeyboard(billing, goods);
                    }
                } else {
                    // Neither a big nor a small line exists, so the keyboard opens unchecked.
                    showDoubleKeyboard(billing, goods);
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(orderRemark) && "0".equals(orderRemark)) {
                // 超出价格上下限时询问是否继续
                OrderDtlVo orderDtlBig = null;
                if (billing.getOrderDtlBig() != null) {
                    orderDtlBig = billing.getOrderDtlBig();
                } else {
                    orderDtlBig = OrderUtils.getOrderDtlBig(goods);
                }

                OrderDtlVo orderDtlSmall = null;
                if (billing.getOrderDtlSmall() != null) {
                    orderDtlSmall = billing.getOrderDtlSmall();
                } else {
                    orderDtlSmall = OrderUtils.getOrderDtlSmall(goods);
                }

                // luQty is used only if the check falls through to the small line.
                BigDecimal luQty = goods.getLuQty();
                if (orderDtlBig != null) {
                    // 整件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlBig.getSalePrice() != null ? orderDtlBig
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlBig.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlBig.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                // On confirmation the double keyboard opens despite
                                                // the limit.
                                                showDoubleKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlBig.getGoodsName() + "的整件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showDoubleKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        showDoubleKeyboard(billing, goods);
                    }
                } else if (orderDtlSmall != null) {
                    // 散件的销售价格下限和上限
                    BigDecimal salePrice = orderDtlSmall.getSalePrice() != null ? orderDtlSmall
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtlSmall.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtlSmall.getMaxSalePrice();
                    // 转换成散件的价格
                    if (minSalePrice != null) { // 散件单位的销售价格下限
                        minSalePrice = NumberUtils.divide(minSalePrice, luQty);
                    }
                    if (maxSalePrice != null) { // 散件单位的销售价格上限
                        maxSalePrice = NumberUtils.divide(maxSalePrice, luQty);
                    }
                    if (minSalePrice != null
                            && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showDoubleKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtlSmall.getGoodsName() + "的散件销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showDoubleKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        showDoubleKeyboard(billing, goods);
                    }
                } else {
                    showDoubleKeyboard(billing, goods);
                }
            } else {
                // This branch is reached by the same cases as the three-unit fallback: the gate is
                // off, the remark is unrecognised, or the remark is "1" while isEnabled is false.
                showDoubleKeyboard(billing, goods);
            }
        } else {
            // Every sale mode other than threeUnitSales and bulkSales lands here. Only one line is
            // checked, chosen by the mode.
            if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(orderRemark) && "1".equals(orderRemark)
                    && BooleanUtils.isTrue(isEnabled)) {
                // 超出价格上下限时不能下单
                OrderDtlVo orderDtl = null;
                // entireSales checks the big line and sparePartsSales checks the small line. Any
                // other mode leaves orderDtl null, so the keyboard opens without a check.
                if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    if (billing.getOrderDtlBig() != null) {
                        orderDtl = billing.getOrderDtlBig();
                    } else {
                        orderDtl = OrderUtils.getOrderDtlBig(goods);
                    }
                } else if (goods != null && goods.getSaleMode() != null
                        && Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode())) {
                    if (billing.getOrderDtlSmall() != null) {
                        orderDtl = billing.getOrderDtlSmall();
                    } else {
                        orderDtl = OrderUtils.getOrderDtlSmall(goods);
                    }
                }

                // This branch compares the limits exactly as stored. Unlike the three-unit and
                // bulk branches, the small line chosen for sparePartsSales is not divided by
                // luQty.
                if (orderDtl != null) {
                    // 销售价格下限和上限
                    BigDecimal salePrice = orderDtl.getSalePrice() != null ? orderDtl
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtl.getMaxSalePrice();
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtl.getGoodsName() + "的销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    // Blocking dialog: showNumverKeyboard is not reached from this
                                    // path.
                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtl.getGoodsName() + "的销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "，不能下单。", R.string.dialog_confirm,
                                R.string.cancel, false,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else {
                        showNumverKeyboard(billing, goods);
                    }
                } else {
                    // No line was found, either because the mode is neither entireSales nor
                    // sparePartsSales or because OrderUtils returned none.
                    showNumverKeyboard(billing, goods);
                }
            } else if (manualApproveUnnormalPrice && StringUtils.isNotEmpty(orderRemark) && "0".equals(orderRemark)) {
                // 超出价格上下限时询问是否继续
                OrderDtlVo orderDtl = null;
                // The line is selected as in the blocking branch above, with billing's line
                // preferred over one built by OrderUtils.
                if (goods != null && goods.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goods.getSaleMode())) {
                    if (billing.getOrderDtlBig() != null) {
                        orderDtl = billing.getOrderDtlBig();
                    } else {
                        orderDtl = OrderUtils.getOrderDtlBig(goods);
                    }
                } else if (goods != null && goods.getSaleMode() != null
                        && Goods.SaleMode.sparePartsSales.equals(goods.getSaleMode())) {
                    if (billing.getOrderDtlSmall() != null) {
                        orderDtl = billing.getOrderDtlSmall();
                    } else {
                        orderDtl = OrderUtils.getOrderDtlSmall(goods);
                    }
                }

                if (orderDtl != null) {
                    // 销售价格下限和上限
                    BigDecimal salePrice = orderDtl.getSalePrice() != null ? orderDtl
                            .getSalePrice() : BigDecimal.ZERO;
                    BigDecimal minSalePrice = orderDtl.getMinSalePrice();
                    BigDecimal maxSalePrice = orderDtl.getMaxSalePrice();
                    // The limits are compared unscaled, as in the blocking branch. Equality passes
                    // and a null limit is skipped.
                    if (minSalePrice != null && salePrice.compareTo(minSalePrice) == -1) {
                        // 输入的售价小于销售价格下限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtl.getGoodsName() + "的销售价下限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                // On confirmation the number keyboard opens despite
                                                // the limit.
                                                showNumverKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                });

                    } else if (maxSalePrice != null
                            && salePrice.compareTo(maxSalePrice) == 1) {
                        // 输入的售价大于销售价格的上限
                        DialogUtils.showUserDefinedDialog(this,
                                R.string.tips,
                                "[已超过该商品：" + orderDtl.getGoodsName() + "的销售价上限："
                                        + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice)
                                        + "！]" + "  是否继续？", R.string.yes,
                                R.string.deny, true,
                                new DialogUtils.ExecuteInOnClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case R.id.tv_yes:
                                                showNumverKeyboard(billing, goods);
                                                break;
                                            case R.id.tv_no:
                                                dismissLoading();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });

                    } else {
                        showNumverKeyboard(billing, goods);
                    }
                } else {
                    showNumverKeyboard(billing, goods);
                }
            } else {
                // No check runs here. The keyboard opens whatever the price is.
                showNumverKeyboard(billing, goods);
            }
        }

    }


    /**
     * 弹出三键盘
     */
    private void showThreeKeyboard(final Billing billing, final GoodsVo goods) {
        // Opens a keyboard to enter big, center and small amounts for the goods when the billing
        // has no available detail or gift. Otherwise it goes straight to placing the order. Return
        // orders force commonType 41 on the billing first, and the checks below depend on that
        // value.
        if (order !=null && order.getType() !=null && Order.Type.returnOrder.equals(order.getType())) {
            billing.setCommonType(41);
        }
        // The keyboard is used only while the billing has neither an available order detail nor an
        // available gift. Any other billing is handed to startPlaceOrder at the end.
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
            // Details already on the billing are reused, so saving edits the same objects. Only
            // missing ones are built from the goods.
            final OrderDtlVo dtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goods);
            final OrderDtlVo dtlCenter = billing.getOrderDtlCenter() != null ? billing.getOrderDtlCenter() : OrderUtils.getOrderDtlCenter(goods);
            final OrderDtlVo dtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goods);
            final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goods);
            final OrderDtlVo giftCenter = billing.getGiftCenter() != null ? billing.getGiftCenter() : OrderUtils.getGiftCenter(goods);
            final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goods);

            // 当前商品为允销商品
            if (billing.getCommonType() == 41 && goods.getAvailablePeriod() != null) {
                addGoods(goods);
                return;
            }

            // 该商品大中小包装中有单价为0的，不弹出键盘
            if (!NumberUtils.isNotZero(dtlBig.getSalePrice()) || !NumberUtils.isNotZero(dtlCenter.getSalePrice()) || !NumberUtils.isNotZero(dtlSmall.getSalePrice())) {
                addGoods(goods);
                return;
            }

            // Goods marked as default gift get the keyboard with gift fields. All others get the
            // plain three-field keyboard.
            if (BooleanUtils.isTrue(goods.getIsDefaultGift())) {
                // The delivery warehouse is passed only when ordering beyond stock is not allowed.
                // Otherwise null is passed.
                numberKeyboardManager.showThreeKeyboardPresent(isTruckSale(), goods.getId(), order.getId(), !canOrderAllStock ? order.getDeliveryWarehouse() : null, goods.getLuQty(), goods.getMidQty(), dtlBig, dtlCenter, dtlSmall, giftBig, giftCenter, giftSmall, new ThreeKeyboardPresentFragment.Callback() {
                    @Override
                    public boolean callback(String bigQtyInput, String centerQtyInput, String smallQtyInput, String bigGiftQtyIpnut, String centerGiftQtyIpnut, String smallGiftQtyInput, String qtyTotalInput) {
                        // 去除数量箭头可能包含的逗号
                        if (StringUtils.isNotEmpty(qtyTotalInput))
                            qtyTotalInput = qtyTotalInput.replace(",", "");
                        // 如果大中小包装都没有填数量，不做处理
                        if (!StringUtils.isNotEmpty(bigQtyInput) && !StringUtils.isNotEmpty(centerQtyInput) && !StringUtils.isNotEmpty(smallQtyInput) &&
                                !StringUtils.isNotEmpty(bigGiftQtyIpnut) && !StringUtils.isNotEmpty(centerGiftQtyIpnut) && !StringUtils.isNotEmpty(smallGiftQtyInput)){
                            // Returning true with every field empty leaves the billing unchanged.
                            return true;
                        }

                        // 获取大中小包装的转换关系
                        BigDecimal bigQuantity = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                        BigDecimal centerQuantity = OrderUtils.getOrderDtlSmall(goods).getMidQty();
                        // 没有大包装或中包装时，转换关系设置为1
                        if (!NumberUtils.isNotZero(bigQuantity)) bigQuantity = BigDecimal.ONE;
                        if (!NumberUtils.isNotZero(centerQuantity)) centerQuantity = BigDecimal.ONE;

                        // 在大中小包装相互转换输入界面的正负数量
                        String bigQty = "";
                        String centerQty = "";
                        String smallQty = "";
                        // Since && binds tighter than ||, this reads as (no stock limit and no
                        // available period) or (neither center nor small entered). Typed amounts
                        // are kept as typed here unless the truck-sale case below applies.
                        // Otherwise, with a stock limit or an available period and a center or
                        // small amount entered, they are normalised in the else branch.
                        if ((!hasStockLimit && (goods.getAvailablePeriod() == null)) || !NumberUtils.isNotZero(centerQtyInput) && !NumberUtils.isNotZero(smallQtyInput)) {
                            // Truck sales of goods with an available period on a sales order are
                            // normalised into packs even on this branch, but only when a center or
                            // small amount was entered.
                            if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && Order.Type.salesOrder.equals(order.getType()) && (NumberUtils.isNotZero(smallQtyInput) || NumberUtils.isNotZero(centerQtyInput))) {
                                // 按包装换算关系重新拆分为大中小包装数量
                                BigDecimal qtyInput = BigDecimal.ZERO;
                                if (NumberUtils.isNotZero(bigQtyInput)) {
                                    qtyInput = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyInput), bigQuantity);
                                }
                                if (NumberUtils.isNotZero(centerQtyInput)) {
                                    qtyInput = NumberUtils.add(qtyInput, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyInput), centerQuantity));
                                }
                                if (NumberUtils.isNotZero(smallQtyInput)) {
                                    qtyInput = NumberUtils.add(qtyInput, NumberUtils.toBigDecimal(smallQtyInput));
                                }
                                // Splits the combined small-unit count back into packs: whole big
                                // packs first, then whole center packs from the remainder, and the
                                // rest as small. With luQty 24 and midQty 6, an input of 0 big, 5
                                // center and 20 small makes 50, which gives 2 big with 2 left
                                // over, then 0 center and 2 small.
                                BigDecimal[] bigBigDecimal = qtyInput.divideAndRemainder(bigQuantity);
                                BigDecimal smallBigDecimal = bigBigDecimal[1];
                                BigDecimal[] centerBigDecimal = smallBigDecimal.divideAndRemainder(centerQuantity);
                                bigQty = ObjectUtils.toString(bigBigDecimal[0]);
                                centerQty = ObjectUtils.toString(centerBigDecimal[0]);
                                smallQty = ObjectUtils.toString(centerBigDecimal[1]);
                            } else {
                                // 不需要转换输入界面的数量
                                bigQty = bigQtyInput;
                                centerQty = centerQtyInput;
                                smallQty = smallQtyInput;
                            }
                        } else {
                            // 需要转换输入界面的数量
                            BigDecimal qtyInput = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(bigQtyInput)) {
                                qtyInput = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyInput), bigQuantity);
                            }
                            if (NumberUtils.isNotZero(centerQtyInput)) {
                                qtyInput = NumberUtils.add(qtyInput, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyInput), centerQuantity));
                            }
                            if (NumberUtils.isNotZero(smallQtyInput)) {
                                qtyInput = NumberUtils.add(qtyInput, NumberUtils.toBigDecimal(smallQtyInput));
                            }
                            //将数量转会原来的数据
                            BigDecimal[] bigBigDecimal = qtyInput.divideAndRemainder(bigQuantity);
                            BigDecimal smallBigDecimal = bigBigDecimal[1];
                            BigDecimal[] centerBigDecimal = smallBigDecimal.divideAndRemainder(centerQuantity);
                            bigQty = ObjectUtils.toString(bigBigDecimal[0]);
                            centerQty = ObjectUtils.toString(centerBigDecimal[0]);
                            smallQty = ObjectUtils.toString(centerBigDecimal[1]);
                        }

                        String bigGiftQty = "";
                        String centerGiftQty = "";
                        String smallGiftQty = "";
                        // Gift amounts follow the same rules as the order amounts above, tested on
                        // the gift fields only.
                        if ((!hasStockLimit && (goods.getAvailablePeriod() == null)) || !NumberUtils.isNotZero(centerGiftQtyIpnut) && !NumberUtils.isNotZero(smallGiftQtyInput)) {
                            if (isTruckSale() && goods.getAvailablePeriod() != null && order != null && order.getType() != null && Order.Type.salesOrder.equals(order.getType()) && (NumberUtils.isNotZero(smallGiftQtyInput) || NumberUtils.isNotZero(centerGiftQtyIpnut))) {
                                // 按包装换算关系重新拆分为大中小包装赠品数量
                                BigDecimal qtyGiftInput = BigDecimal.ZERO;
                                if (NumberUtils.isNotZero(bigGiftQtyIpnut)) {
                                    qtyGiftInput = NumberUtils.multiply(NumberUtils.toBigDecimal(bigGiftQtyIpnut), bigQuantity);
                                }
                                if (NumberUtils.isNotZero(centerGiftQtyIpnut)) {
                                    qtyGiftInput = NumberUtils.add(qtyGiftInput, NumberUtils.multiply(NumberUtils.toBigDecimal(centerGiftQtyIpnut), centerQuantity));
                                }
                                if (NumberUtils.isNotZero(smallGiftQtyInput)) {
                                    qtyGiftInput = NumberUtils.add(qtyGiftInput, NumberUtils.toBigDecimal(smallGiftQtyInput));
                                }
                                BigDecimal[] bigBigGiftDecimal = qtyGiftInput.divideAndRemainder(bigQuantity);
                                BigDecimal smallBigGiftDecimal = bigBigGiftDecimal[1];
                                BigDecimal[] centerBigGiftDecimal = smallBigGiftDecimal.divideAndRemainder(centerQuantity);
                                bigGiftQty = ObjectUtils.toString(bigBigGiftDecimal[0]);
                                centerGiftQty = ObjectUtils.toString(centerBigGiftDecimal[0]);
                                smallGiftQty = ObjectUtils.toString(centerBigGiftDecimal[1]);
                            } else {
                                bigGiftQty = bigGiftQtyIpnut;
                                centerGiftQty = centerGiftQtyIpnut;
                                smallGiftQty = smallGiftQtyInput;
                            }
                        } else {
                            // 需要转换输入界面的数量
                            BigDecimal qtyGiftInput = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(bigGiftQtyIpnut)) {
                                qtyGiftInput = NumberUtils.multiply(NumberUtils.toBigDecimal(bigGiftQtyIpnut), bigQuantity);
                            }
                            if (NumberUtils.isNotZero(centerGiftQtyIpnut)) {
                                qtyGiftInput = NumberUtils.add(qtyGiftInput, NumberUtils.multiply(NumberUtils.toBigDecimal(centerGiftQtyIpnut), centerQuantity));
                            }
                            if (NumberUtils.isNotZero(smallGiftQtyInput)) {
                                qtyGiftInput = NumberUtils.add(qtyGiftInput, NumberUtils.toBigDecimal(smallGiftQtyInput));
                            }
                            BigDecimal[] bigBigGiftDecimal = qtyGiftInput.divideAndRemainder(bigQuantity);
                            BigDecimal smallBigGiftDecimal = bigBigGiftDecimal[1];
                            BigDecimal[] centerBigGiftDecimal = smallBigGiftDecimal.divideAndRemainder(centerQuantity);
                            bigGiftQty = ObjectUtils.toString(bigBigGiftDecimal[0]);
                            centerGiftQty = ObjectUtils.toString(centerBigGiftDecimal[0]);
                            smallGiftQty = ObjectUtils.toString(centerBigGiftDecimal[1]);
                        }

                        // For orderType 41 every amount, gifts included, is made negative and
                        // saved with no stock check.
                        if (orderType == 41) {
                            //退货单，所有数量为负数
                            saveOrderDtls(NumberUtils.toMinusBigDecimal(bigQty), NumberUtils.toMinusBigDecimal(centerQty), NumberUtils.toMinusBigDecimal(smallQty), NumberUtils.toMinusBigDecimal(bigGiftQty), NumberUtils.toMinusBigDecimal(centerGiftQty), NumberUtils.toMinusBigDecimal(smallGiftQty));
                        } else {
                            BigDecimal orderBigQty = NumberUtils.toBigDecimal(bigQty);
                            BigDecimal orderCenterQty = NumberUtils.toBigDecimal(centerQty);
                            BigDecimal orderSmallQty = NumberUtils.toBigDecimal(smallQty);

                            // Order amount in small units. For example, 2 big, 1 center and 3
                            // small with luQty 24 and midQty 6 make 48 + 6 + 3 = 57.
                            BigDecimal totalQtyCurrent = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(orderBigQty, bigQuantity), NumberUtils.multiply(orderCenterQty, centerQuantity)), orderSmallQty);
                            // The stock comparisons below are done in double, converted from the
                            // BigDecimal totals.
                            double totalQtyDouble = totalQtyCurrent.doubleValue();       //当前的开单的数量,根据大中包装计算出的实际个数
                            BigDecimal gitBigQty = BigDecimal.ZERO;
                            BigDecimal gitCenterQty = BigDecimal.ZERO;
                            BigDecimal gitSmallQty = BigDecimal.ZERO;
                            // Gift amounts come from the keyboard when any gift field was filled.
                            // If none was, the sale qty of gifts already on the billing is used,
                            // so existing gifts still count toward the stock total.
                            if (StringUtils.isNotEmpty(bigGiftQty) || StringUtils.isNotEmpty(centerGiftQty) || StringUtils.isNotEmpty(smallGiftQty)) {
                                gitBigQty = NumberUtils.toBigDecimal(bigGiftQty);
                                gitCenterQty = NumberUtils.toBigDecimal(centerGiftQty);
                                gitSmallQty = NumberUtils.toBigDecimal(smallGiftQty);
                            } else if (billing.haveGift()) {
                                if (billing.getGiftBig() != null)
                                    gitBigQty = billing.getGiftBig().getSaleQty();
                                else {
                                    gitBigQty = BigDecimal.ZERO;
                                }
                                if (billing.getGiftCenter() != null)
                                    gitCenterQty = billing.getGiftCenter().getSaleQty();
                                else {
                                    gitCenterQty = BigDecimal.ZERO;
                                }
                                if (billing.getGiftSmall() != null)
                                    gitSmallQty = billing.getGiftSmall().getSaleQty();
                                else {
                                    gitSmallQty = BigDecimal.ZERO;
                                }
                            }
                            // Gift amount converted to small units the same way as the order
                            // amount, so the two can be added and compared with stock.
                            BigDecimal giftTotalQtyTemper = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(gitBigQty, bigQuantity), NumberUtils.multiply(gitCenterQty, centerQuantity)), gitSmallQty);
                            double giftTotalQty = giftTotalQtyTemper.doubleValue();
                            //totalQtyDouble+giftTotalQty 当前开单的所有商品的总数量，包括赠送的
                            double total = NumberUtils.add(totalQtyDouble, giftTotalQty);


                            //车上库存
                            double qtyByDouble = NumberUtils.toDouble(goods.getQty());

                            //货源地库存
                            double saleQtyByDouble = NumberUtils.toDouble(NumberUtils.toBigDecimal(qtyTotalInput));

                            //2销售单,41退货单
                            if (orderType == 2) {
                                //销售单,还车上库存
                                BigDecimal bigDecimal = BigDecimal.ZERO;
                                if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                    bigDecimal = billing.getOrderDtlBig().getQty();
                                }
                                if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                    bigDecimal = NumberUtils.add(bigDecimal, billing.getOrderDtlCenter().getQty());
                                }
                                if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                    bigDecimal = NumberUtils.add(bigDecimal, billing.getOrderDtlSmall().getQty());
                                }
                                if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                    bigDecimal = NumberUtils.add(bigDecimal, billing.getGiftBig().getQty());
                                }
                                if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                    bigDecimal = NumberUtils.add(bigDecimal, billing.getGiftCenter().getQty());
                                }
                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                    bigDecimal = NumberUtils.add(bigDecimal, billing.getGiftSmall().getQty());
                                }

                                double bigQtyDouble = NumberUtils.toDouble(bigDecimal);
                                qtyByDouble += bigQtyDouble;
                            }

                            // Stock checks are skipped for an owe-goods order unless orderType is
                            // 2 and the order status is finished. Every other order type falls
                            // through to the truck and source stock checks.
                            if (Order.Type.oweGoodsOrder.equals(order.getType()) && (orderType != 2 || !Order.Type.oweGoodsOrder.equals(order.getType()) || (order.getStatus() == null ||!Order.Status.finished.equals(order.getStatus())))) {
                                //如果是欠货单。不做校验
                            } else {
                                //如果车上数量不够，不允许超出车上库存
                                if (isTruckSale() && !allowBeyondCarQty && total > qtyByDouble) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                    return false;
                                }

                                //如果货源地库存不够，开单需要判断不能超出允许最大库存
                                if (StringUtils.isNotEmpty(qtyTotalInput) && !isTruckSale() && !allowBeyondSaleQty&& total > saleQtyByDouble ) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                            }
                            // Amounts saved here are the pack amounts as split above, with gifts
                            // from the keyboard or from the billing.
                            saveOrderDtls(orderBigQty, orderCenterQty, orderSmallQty, gitBigQty, gitCenterQty, gitSmallQty);
                        }
                        return true;
                    }

                    /**
                     * 保存订单明细数量
                     * */
                    private void saveOrderDtls(BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty, BigDecimal giftBigQty, BigDecimal giftCenterQty, BigDecimal giftSmallQty) {
                        // A nonzero amount sets the sale qty on the prepared detail and attaches
                        // it to the billing. A zero or empty amount removes that pack's detail, so
                        // clearing a field deletes the line.
                        if (NumberUtils.isNotZero(bigQty)) {
                            dtlBig.setSaleQty(bigQty);
                            billing.setOrderDtlBig(dtlBig);
                        } else {
                            billing.removeOrderDtlBig();
                        }
                        if (NumberUtils.isNotZero(centerQty)) {
                            dtlCenter.setSaleQty(centerQty);
                            billing.setOrderDtlCenter(dtlCenter);
                        } else {
                            billing.removeOrderDtlCenter();
                        }
                        if (NumberUtils.isNotZero(smallQty)) {
                            dtlSmall.setSaleQty(smallQty);
                            billing.setOrderDtlSmall(dtlSmall);
                        } else {
                            billing.removeOrderDtlSmall();
                        }
                        if (NumberUtils.isNotZero(giftBigQty)) {
                            giftBig.setSaleQty(giftBigQty);
                            // Every gift saved through this keyboard is given the default gift
                            // type, overwriting whatever type it had.
                            giftBig.setGiftType(defaultGiftType2);
                            billing.setGiftBig(giftBig);
                        } else {
                            billing.removeGiftBig();
                        }
                        if (NumberUtils.isNotZero(giftCenterQty)) {
                            giftCenter.setSaleQty(giftCenterQty);
                            giftCenter.setGiftType(defaultGiftType2);
                            billing.setGiftCenter(giftCenter);
                        } else {
                            billing.removeGiftCenter();
                        }
                        if (NumberUtils.isNotZero(giftSmallQty)) {
                            giftSmall.setSaleQty(giftSmallQty);
                            giftSmall.setGiftType(defaultGiftType2);
                            billing.setGiftSmall(giftSmall);
                        } else {
                            billing.removeGiftSmall();
                        }

                        // The discount rate is taken from the first remaining detail, checked big,
                        // then center, then small, whose isUpateDiscountRate flag is set. Failing
                        // that it is the goods' recent rate, and otherwise the default of 100.
                        if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(dtlBig.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                        } else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(dtlCenter.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                        } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(dtlSmall.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                        } else if (goods.getRecentDiscountRate() != null) {
                            billing.setDiscountRate(goods.getRecentDiscountRate());
                        } else {
                            billing.setDiscountRate(defaultDiscountRate);
                        }
                        // A billing left with no order detail and no gift is taken out of the
                        // cart. Otherwise it is added, and for a truck sale of goods with an
                        // available period on a sales order, the period data is loaded for it.
                        if (!billing.haveOrderDtl() && !billing.haveGift()) {
                            removeBilling(billing);
                        } else {
                            addBilling(billing);
                            if (isTruckSale() && goods.getAvailablePeriod() != null) {
                                if (order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder)) {
                                    loadingAvailablePeriodData(billing, goods);
                                }
                            }
                        }
                        return;
                    }

                });
            } else {
                numberKeyboardManager.showThreeKeyboard(isTruckSale(), goods.getId(), order.getId(), !canOrderAllStock ? order.getDeliveryWarehouse() : null, goods.getLuQty(), goods.getMidQty(), dtlBig, dtlCenter, dtlSmall, new ThreeKeyboardFragment.Callback() {
                    @Override
                    public boolean callback(String bigQtyInput, String centerQtyInput, String smallQtyInput, String qtyTotalInput) {
                        // 去除数量箭头可能包含的逗号
                        if (StringUtils.isNotEmpty(qtyTotalInput))
                            qtyTotalInput = qtyTotalInput.replace(",", "");
                        // 如果大中小包装都没有填数量，不做处理
                        if (!StringUtils.isNotEmpty(bigQtyInput) && !StringUtils.isNotEmpty(centerQtyInput) && !StringUtils.isNotEmpty(smallQtyInput)) {
                            // With all three fields empty nothing is saved and the lists are not
                            // refreshed.
                            return true;
                        }
                        // 获取大中小包装的转换关系
                        BigDecimal bigQuantity = OrderUtils.getOrderDtlSmall(goods).getLuQty();
                        // Factors come from the small-pack detail and are counted in small units,
                        // as in the gift keyboard.
                        BigDecimal centerQuantity = OrderUtils.getOrderDtlSmall(goods).getMidQty();
                        // 没有大包装或中包装时，转换关系设置为1
                        if (!NumberUtils.isNotZero(bigQuantity)) bigQuantity = BigDecimal.ONE;
                        if (!NumberUtils.isNotZero(centerQuantity)) centerQuantity = BigDecimal.ONE;

                        String bigQty = "";
                        String centerQty = "";
                        String smallQty = "";
                        // Amounts are normalised into packs when a stock limit applies and a
                        // center or small amount was entered. The same happens for a truck sale of
                        // goods with an available period on a sales order. In every other case
                        // they are kept as typed.
                        if (hasStockLimit && ( NumberUtils.isNotZero(smallQtyInput) ||  NumberUtils.isNotZero(centerQtyInput))) {
                            // 需要转换输入界面的数量
                            BigDecimal qtyInput = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(bigQtyInput)) {
                                qtyInput = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyInput), bigQuantity);
                            }
                            if (NumberUtils.isNotZero(centerQtyInput)) {
                                qtyInput = NumberUtils.add(qtyInput, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyInput), centerQuantity));
                            }
                            if (NumberUtils.isNotZero(smallQtyInput)) {
                                qtyInput = NumberUtils.add(qtyInput, NumberUtils.toBigDecimal(smallQtyInput));
                            }

                            //将数量转会原来的数据
                            BigDecimal[] bigBigDecimal = qtyInput.divideAndRemainder(bigQuantity);
                            BigDecimal smallBigDecimal = bigBigDecimal[1];
                            BigDecimal[] centerBigDecimal = smallBigDecimal.divideAndRemainder(centerQuantity);
                            bigQty = ObjectUtils.toString(bigBigDecimal[0]);
                            centerQty = ObjectUtils.toString(centerBigDecimal[0]);
                            smallQty = ObjectUtils.toString(centerBigDecimal[1]);
                        }else if (isTruckSale() && goods.getAvailablePeriod() != null) {
                            // Outside this case, truck sales of goods with an available period
                            // keep the amounts as typed.
                            if (order != null && order.getType() != null && order.getType().equals(Order.Type.salesOrder) && ( NumberUtils.isNotZero(smallQtyInput) ||  NumberUtils.isNotZero(centerQtyInput))) {
                                BigDecimal qtyInput = BigDecimal.ZERO;
                                if (NumberUtils.isNotZero(bigQtyInput)) {
                                    qtyInput = NumberUtils.multiply(NumberUtils.toBigDecimal(bigQtyInput), bigQuantity);
                                }
                                if (NumberUtils.isNotZero(centerQtyInput)) {
                                    qtyInput = NumberUtils.add(qtyInput, NumberUtils.multiply(NumberUtils.toBigDecimal(centerQtyInput), centerQuantity));
                                }
                                if (NumberUtils.isNotZero(smallQtyInput)) {
                                    qtyInput = NumberUtils.add(qtyInput, NumberUtils.toBigDecimal(smallQtyInput));
                                }
                                //将数量转会原来的数据
                                BigDecimal[] bigBigDecimal = qtyInput.divideAndRemainder(bigQuantity);
                                BigDecimal smallBigDecimal = bigBigDecimal[1];
                                BigDecimal[] centerBigDecimal = smallBigDecimal.divideAndRemainder(centerQuantity);
                                bigQty = ObjectUtils.toString(bigBigDecimal[0]);
                                centerQty = ObjectUtils.toString(centerBigDecimal[0]);
                                smallQty = ObjectUtils.toString(centerBigDecimal[1]);
                            }else {
                                bigQty = bigQtyInput;
                                centerQty = centerQtyInput;
                                smallQty = smallQtyInput;
                            }
                        } else {
                            // 不需要转换输入界面的数量
                            bigQty = bigQtyInput;
                            centerQty = centerQtyInput;
                            smallQty = smallQtyInput;
                        }
                        // In this keyboard the return case is decided by the order's isReturn
                        // flag, where null counts as false. The amounts are then negated and saved
                        // without stock checks.
                        if (BooleanUtils.isTrue(order.getIsReturn())) {
                            saveOrderDtls(NumberUtils.toMinusBigDecimal(bigQty), NumberUtils.toMinusBigDecimal(centerQty), NumberUtils.toMinusBigDecimal(smallQty));
                        } else {
                            BigDecimal orderBigQty = NumberUtils.toBigDecimal(bigQty);
                            BigDecimal orderCenterQty = NumberUtils.toBigDecimal(centerQty);
                            BigDecimal orderSmallQty = NumberUtils.toBigDecimal(smallQty);
                            BigDecimal totalQtyCurrent = NumberUtils.add(NumberUtils.add(NumberUtils.multiply(orderBigQty, bigQuantity), NumberUtils.multiply(orderCenterQty, centerQuantity)), orderSmallQty);
                            double totalQtyDouble = totalQtyCurrent.doubleValue();

                            // The gift total here comes from the sale qty of the gift details
                            // taken at the start, either the billing's own or fresh ones from the
                            // goods. A null gift detail counts as zero.
                            BigDecimal bigDecimal = NumberUtils.multiply(giftBig != null ? giftBig.getSaleQty() : BigDecimal.ZERO, bigQuantity);
                            BigDecimal bigDecimal1 = NumberUtils.multiply(giftCenter != null ? giftCenter.getSaleQty() : BigDecimal.ZERO, centerQuantity);
                            BigDecimal bigDecimalTemper = NumberUtils.add(bigDecimal, bigDecimal1);
                            BigDecimal totalQtyBigDecimal = NumberUtils.add(bigDecimalTemper, giftSmall != null ? giftSmall.getSaleQty() : BigDecimal.ZERO);
                            double totalQty = totalQtyBigDecimal.doubleValue();
                            //totalQtyDouble+totalQty 当前开单的所有商品的总数量，包括赠送的
                            double total = NumberUtils.add(totalQtyDouble,totalQty);

                            //车上库存
                            double qtyByDouble = NumberUtils.toDouble(goods.getQty());

                            //货源地库存
                            double saleQtyByDouble = NumberUtils.toDouble(NumberUtils.toBigDecimal(qtyTotalInput));

                            //2销售单,41退货单
                            if(orderType == 2) {
                                //销售单,还车上库存
                                BigDecimal bigDecimalS = BigDecimal.ZERO;
                                if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                    bigDecimalS = billing.getOrderDtlBig().getQty();
                                }
                                if (billing.getOrderDtlCenter() != null && NumberUtils.isNotZero(billing.getOrderDtlCenter().getQty())) {
                                    bigDecimalS = NumberUtils.add(bigDecimalS, billing.getOrderDtlCenter().getQty());
                                }
                                if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                    bigDecimalS = NumberUtils.add(bigDecimalS, billing.getOrderDtlSmall().getQty());
                                }
                                if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                    bigDecimalS = NumberUtils.add(bigDecimalS, billing.getGiftBig().getQty());
                                }
                                if (billing.getGiftCenter() != null && NumberUtils.isNotZero(billing.getGiftCenter().getQty())) {
                                    bigDecimalS = NumberUtils.add(bigDecimalS, billing.getGiftCenter().getQty());
                                }
                                if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                    bigDecimalS = NumberUtils.add(bigDecimalS, billing.getGiftSmall().getQty());
                                }

                                double bigQtyDouble = NumberUtils.toDouble(bigDecimalS);
                                qtyByDouble += bigQtyDouble;
                            }
                            if (order.getType().equals(Order.Type.oweGoodsOrder) && (orderType != 2 || !order.getType().equals(Order.Type.oweGoodsOrder) || order.getStatus() == null || !order.getStatus().equals(Order.Status.finished))) {
                                //如果是欠货单。不做校验
                            } else {
                                //如果车上数量不够，开单需要判断
                                if (isTruckSale() && !allowBeyondCarQty && total > qtyByDouble) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                    return false;
                                }
                                //如果货源地库存不够，开单需要判断不能超出允许最大库存
                                if (StringUtils.isNotEmpty(qtyTotalInput) && !isTruckSale() && !allowBeyondSaleQty && total > saleQtyByDouble ) {
                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                    return false;
                                }
                            }
                            saveOrderDtls(orderBigQty, orderCenterQty, orderSmallQty);
                        }
                        // Both lists are refreshed after any save or removal. Inputs rejected by
                        // the stock checks return before this point.
                        mBillingAdapter.notifyDataSetChanged();
                        shoppingCartAdapter.notifyDataSetChanged(billings);
                        return true;
                    }

                    /**
                     * 保存订单明细商品数量
                     * */
                    private void saveOrderDtls(BigDecimal bigQty, BigDecimal centerQty, BigDecimal smallQty) {

                        // A nonzero amount attaches the prepared detail with that sale qty. A zero
                        // or empty amount removes that pack's detail from the billing.
                        if (NumberUtils.isNotZero(bigQty)) {
                            dtlBig.setSaleQty(bigQty);
                            billing.setOrderDtlBig(dtlBig);
                        } else {
                            billing.removeOrderDtlBig();
                        }
                        if (NumberUtils.isNotZero(centerQty)) {
                            dtlCenter.setSaleQty(centerQty);
                            billing.setOrderDtlCenter(dtlCenter);
                        } else {
                            billing.removeOrderDtlCenter();
                        }
                        if (NumberUtils.isNotZero(smallQty)) {
                            dtlSmall.setSaleQty(smallQty);
                            billing.setOrderDtlSmall(dtlSmall);
                        } else {
                            billing.removeOrderDtlSmall();
                        }

                        // Same discount rate priority as in the gift keyboard: flagged detail big,
                        // center, small, then the goods' recent rate, then 100.
                        if (billing.getOrderDtlBig() != null && BooleanUtils.toBoolean(dtlBig.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                        } else if (billing.getOrderDtlCenter() != null && BooleanUtils.toBoolean(dtlCenter.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlCenter().getDiscountRate());
                        } else if (billing.getOrderDtlSmall() != null && BooleanUtils.toBoolean(dtlSmall.getIsUpateDiscountRate())) {
                            billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                        } else if (goods.getRecentDiscountRate() != null) {
                            billing.setDiscountRate(goods.getRecentDiscountRate());
                        } else {
                            billing.setDiscountRate(defaultDiscountRate);
                        }
                        // Promotion-priced goods get their time promotion copied onto each pack
                        // detail that has a nonzero amount. Those are the details set just above,
                        // so the getters here are not null.
                        if (billing != null && goods != null && goods.getPriceSource() != null && "promotionPrice".equals(String.valueOf(goods.getPriceSource()))) {//促销价商品，把限时促销设置到有数量的明细上
                            if (NumberUtils.isNotZero(bigQty) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                billing.getOrderDtlBig().setTimePromotion(goods.getTimePromotion());
                            }
                            if (NumberUtils.isNotZero(centerQty) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                billing.getOrderDtlCenter().setTimePromotion(goods.getTimePromotion());
                            }
                            if (NumberUtils.isNotZero(smallQty) && StringUtils.isNotEmpty(goods.getTimePromotion())) {
                                billing.getOrderDtlSmall().setTimePromotion(goods.getTimePromotion());
                            }
                        }
                        // Same rule as the gift keyboard: an empty billing is removed, and
                        // otherwise it is added and period data is loaded for truck sales orders.
                        if (!billing.haveOrderDtl() && !billing.haveGift()) {
                            removeBilling(billing);
                        } else {
                            addBilling(billing);
                            if (isTruckSale() && goods.getAvailablePeriod() != null) {
                                if (order != null && order.getType() != null && Order.Type.salesOrder.equals(order.getType())) {
                                    loadingAvailablePeriodData(billing, goods);
                                }
                            }
                        }
                    }
                });

            }
        } else {
            // A billing that already has an available detail or gift goes to placing the order
            // with the goods, and no keyboard is shown.
            startPlaceOrder(billing, null, goods);
        }
    }

    /**
     * 商品数量键盘
     */
    private void showDoubleKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // Return orders mark the billing with common type 41. The check just below relies on that
        // mark.
        if (order != null && order.getType()!=null && Order.Type.returnOrder.equals(order.getType())) {
            billing.setCommonType(41);
        }
        // A billing that already has available lines or gifts opens the full order editor instead
        // of the quick keyboard.
        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
            // Existing detail lines are reused so that editing keeps their current values. New
            // lines are built from the goods only when none exist yet.
            final OrderDtlVo orderDtlBig = billing.getOrderDtlBig() != null ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
            final OrderDtlVo orderDtlSmall = billing.getOrderDtlSmall() != null ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
            final OrderDtlVo giftBig = billing.getGiftBig() != null ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
            final OrderDtlVo giftSmall = billing.getGiftSmall() != null ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);
            // A return of dated goods skips the keyboard and goes to addGoods.
            if (billing.getCommonType() == 41 && goodsVo.getAvailablePeriod() != null) {
                addGoods(goodsVo);
            }  else if (!NumberUtils.isNotZero(orderDtlBig.getSalePrice()) || !NumberUtils.isNotZero(orderDtlSmall.getSalePrice())) {
                addGoods(goodsVo);
            } else {
                // Goods marked for default gifts get the four-field keyboard with gift quantities.
                // All other goods get the two-field keyboard.
                if (BooleanUtils.isTrue(goodsVo.getIsDefaultGift())) {
                    // When canOrderAllStock is set, no warehouse is passed instead of the order's
                    // delivery warehouse.
                    numberKeyboardManager.showDoubleKeyboardPresent(isTruckSale(), goodsVo.getId(), order.getId(),
                            canOrderAllStock ? null : order.getDeliveryWarehouse(),goodsVo.getLuQty(),
                            orderDtlBig, orderDtlSmall, giftBig, giftSmall, new DoubleKeyboardPresentFragment.Callback() {
                        @Override
                        public boolean callback(String bigQtyInput, String smallQtyInput, String giftBigQtyInput,
                                                String giftSmallQtyInput, String priceInput) {
                            if (StringUtils.isNotEmpty(priceInput)) {
                                // Commas are stripped so that grouped numbers such as 1,200 parse
                                // as 1200.
                                priceInput = priceInput.replace(",", "");
                            }
                            if (StringUtils.isNotEmpty(bigQtyInput)
                                    || StringUtils.isNotEmpty(smallQtyInput)
                                    || StringUtils.isNotEmpty(giftBigQtyInput)
                                    || StringUtils.isNotEmpty(giftSmallQtyInput)) {
                                // luQty is the number of small units in one big unit. Zero or
                                // missing falls back to 1, so the division below cannot fail and
                                // the totals stay in small units.
                                BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                if(!NumberUtils.isNotZero(luQty)){
                                    luQty = BigDecimal.ONE;
                                }
                              
                                // Normalization here runs for stock-limited goods and for any
                                // dated goods. The two-field keyboard only does this for
                                // stock-limited goods, or dated goods on a truck sales order.
                                if(hasStockLimit|| goodsVo.getAvailablePeriod() !=null) {
                                    if (NumberUtils.isNotZero(smallQtyInput)) {
                                        // Folds loose small units into whole big units. With luQty
                                        // 12, big 1 and small 30 give big 3 and small 6. This way
                                        // a stock-limited or dated item never keeps a small count
                                        // of luQty or more.
                                        BigDecimal[] decimals = NumberUtils.toBigDecimal(smallQtyInput).divideAndRemainder(luQty);
                                        bigQtyInput = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQtyInput), decimals[0]));
                                        smallQtyInput = ObjectUtils.toString(decimals[1]);
                                    }
                                }else if(isTruckSale() && goodsVo.getAvailablePeriod() != null &&
                                        order != null && order.getType()!=null
                                        && Order.Type.salesOrder.equals(order.getType())) {
                                    if (NumberUtils.isNotZero(smallQtyInput)) {
                                        BigDecimal[] decimals = NumberUtils.toBigDecimal(smallQtyInput).divideAndRemainder(luQty);
                                        bigQtyInput = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQtyInput), decimals[0]));
                                        smallQtyInput = ObjectUtils.toString(decimals[1]);
                                    }
                                }
                                // Return orders (orderType 41) store every quantity negated and
                                // skip all stock checks.
                                if (orderType == 41) {
                                    saveKeyboardValues(NumberUtils.toMinusBigDecimal(bigQtyInput),
                                            NumberUtils.toMinusBigDecimal(smallQtyInput),
                                            NumberUtils.toMinusBigDecimal(giftBigQtyInput),
                                            NumberUtils.toMinusBigDecimal(giftSmallQtyInput));
                                } else {
                                    BigDecimal qtyBig = NumberUtils.toBigDecimal(bigQtyInput);
                                    BigDecimal qtySmall = NumberUtils.toBigDecimal(smallQtyInput);
                                    BigDecimal salePrice = NumberUtils.toBigDecimal(priceInput);
                                    // Total sale quantity in small units. With big 2, luQty 12 and
                                    // small 6, this is 2*12+6 = 30.
                                    double salesQty = NumberUtils.add(NumberUtils.multiply(qtyBig, luQty), qtySmall)
                                            .doubleValue();

                                    BigDecimal giftBigSaleQty = BigDecimal.ZERO;
                                    BigDecimal giftSmallSaleQty = BigDecimal.ZERO;
                                    // Gift quantities typed on the keyboard always win, even if
                                    // they are zero. That lets the user clear a gift by typing a
                                    // zero value.
                                    if (StringUtils.isNotEmpty(giftBigQtyInput) || StringUtils.isNotEmpty(giftSmallQtyInput)) {
                                        giftBigSaleQty = NumberUtils.toBigDecimal(giftBigQtyInput);
                                        giftSmallSaleQty = NumberUtils.toBigDecimal(giftSmallQtyInput);
                                    } else if (billing.haveGift()) {
                                        // 有赠品，直接输入销售数量没赠品，赠品就保留原来的
                                        if (billing.getGiftBig() != null) {
                                            giftBigSaleQty = billing.getGiftBig().getSaleQty();
                                        } else {
                                            giftBigSaleQty = BigDecimal.ZERO;
                                        }
                                        if (billing.getGiftSmall() != null) {
                                            giftSmallSaleQty = billing.getGiftSmall().getSaleQty();
                                        } else {
                                            giftSmallSaleQty = BigDecimal.ZERO;
                                        }
                                    }
                                    // Gifts are counted in small units the same way. They are
                                    // added to the sale quantity, so the stock checks below limit
                                    // sale and gift together.
                                    double giftSaleQty = NumberUtils.add(NumberUtils.multiply(giftBigSaleQty, luQty), giftSmallSaleQty).doubleValue();
                                    double qty = NumberUtils.add(salesQty, giftSaleQty);
                                    double car = NumberUtils.toDouble(goodsVo.getQty()); // 库存数量
                                    // The sale-quantity limit is whatever number the keyboard
                                    // returns in priceInput. That check only runs when priceInput
                                    // is non-empty.
                                    double availd = NumberUtils.toDouble(salePrice);
                                    // For orderType 2, the quantities already held on this
                                    // billing's lines are added to the stock figure. Re-entering a
                                    // line then does not count its own earlier quantity against
                                    // the stock.
                                    if (orderType == 2) {
                                        BigDecimal bigQty = BigDecimal.ZERO;
                                        if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                            bigQty = billing.getOrderDtlBig().getQty();
                                        }
                                        if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                            bigQty = NumberUtils.add(bigQty, billing.getOrderDtlSmall().getQty());
                                        }
                                        if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                            bigQty = NumberUtils.add(bigQty, billing.getGiftBig().getQty());
                                        }
                                        if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                            bigQty = NumberUtils.add(bigQty, billing.getGiftSmall().getQty());
                                        }
                                        car += NumberUtils.toDouble(bigQty);
                                    }
                                    // 非欠货单 || 欠货单且已完成
                                    if (!order.getType().equals(Order.Type.oweGoodsOrder) ||
                                            (orderType == 2 && Order.Type.oweGoodsOrder.equals(order.getType()) &&
                                                    order.getStatus() != null && Order.Status.finished.equals(order.getStatus()))) {
                                        // 下单数量超出车数量限制
                                        if (isTruckSale() && !allowBeyondCarQty && qty > car) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            // Returning false rejects the input. Nothing is saved
                                            // and the billing keeps its previous lines.
                                            return false;
                                        }
                                        // 下单数量超出可售数量限制
                                        if (StringUtils.isNotEmpty(priceInput) && !isTruckSale() && !allowBeyondSaleQty && qty > availd) {
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                    }
                                    saveKeyboardValues(qtyBig, qtySmall, giftBigSaleQty, giftSmallSaleQty);
                                }
                            }
                            // Also reached when every field is empty. The input is accepted but
                            // nothing is saved or removed.
                            return true;
                        }

                        // A zero or empty quantity removes that line from the billing instead of
                        // storing a zero line. Every line that is kept reuses the detail object
                        // chosen before the keyboard opened.
                        private void saveKeyboardValues(final BigDecimal bigQty, final BigDecimal smallQty,
                                                        final BigDecimal giftBigQty, final BigDecimal giftSmallQty) {
                            if (NumberUtils.isNotZero(bigQty)) {
                                orderDtlBig.setSaleQty(bigQty);
                                billing.setOrderDtlBig(orderDtlBig);
                            } else {
                                billing.removeOrderDtlBig();
                            }

                            if (NumberUtils.isNotZero(smallQty)) {
                                orderDtlSmall.setSaleQty(smallQty);
                                // The small sale line and both gift lines get the default gift
                                // type. The big sale line keeps whatever gift type it already had.
                                orderDtlSmall.setGiftType(defaultGiftType2);
                                billing.setOrderDtlSmall(orderDtlSmall);
                            } else {
                                billing.removeOrderDtlSmall();
                            }

                            if (NumberUtils.isNotZero(giftBigQty)) {
                                giftBig.setSaleQty(giftBigQty);
                                giftBig.setGiftType(defaultGiftType2);
                                billing.setGiftBig(giftBig);
                            } else {
                                billing.removeGiftBig();
                            }
                            if (NumberUtils.isNotZero(giftSmallQty)) {
                                giftSmall.setSaleQty(giftSmallQty);
                                giftSmall.setGiftType(defaultGiftType2);
                                billing.setGiftSmall(giftSmall);
                            } else {
                                billing.removeGiftSmall();
                            }

                            // 设置折扣
                            if (billing.getOrderDtlBig() != null&&BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                            } else if (billing.getOrderDtlSmall() != null&&BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                            } else if (goodsVo.getRecentDiscountRate() != null) {
                                billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                            } else {
                                billing.setDiscountRate(defaultDiscountRate);
                            }
                            // A billing left with no sale or gift line is dropped from the list.
                            // This keeps the list free of empty billings.
                            if (billing.haveOrderDtl() || billing.haveGift()) {
                                addBilling(billing);
                                // Truck sales of dated goods on a sales order reload the
                                // available-period data after the billing is added.
                                if (isTruckSale() && goodsVo.getAvailablePeriod() != null && order != null &&
                                        order.getType() != null && Order.Type.salesOrder.equals(order.getType())) {
                                    loadingAvailablePeriodData(billing, goodsVo);
                                }
                            } else {
                                removeBilling(billing);
                            }
                        }
                    });
                } else {
                    numberKeyboardManager.showDoubleKeyboard(isTruckSale(), goodsVo.getId(), order.getId(),
                            canOrderAllStock ? null : order.getDeliveryWarehouse(),goodsVo.getLuQty(),
                            orderDtlBig, orderDtlSmall, new DoubleKeyboardFragment.Callback() {
                        @Override
                        public boolean callback(String bigQtyInput, String smallQtyInput, String priceInput) {
                            if (StringUtils.isNotEmpty(priceInput)) {
                                priceInput = priceInput.replace(",", "");
                            }
                            if (StringUtils.isNotEmpty(bigQtyInput) || StringUtils.isNotEmpty(smallQtyInput)) {
                                BigDecimal luQty = OrderUtils.getOrderDtlSmall(goodsVo).getLuQty();
                                if(!NumberUtils.isNotZero(luQty)){
                                    luQty = BigDecimal.ONE;
                                }
                                // Only stock-limited goods normalize here, whatever their
                                // available period. Other dated goods normalize only on truck
                                // sales orders.
                                if(hasStockLimit && NumberUtils.isNotZero(smallQtyInput)) {
                                    BigDecimal [] decimals = NumberUtils.toBigDecimal(smallQtyInput).divideAndRemainder(luQty);
                                    bigQtyInput = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQtyInput), decimals[0]));
                                    smallQtyInput =  ObjectUtils.toString(decimals[1]);
                                }else if(isTruckSale() && goodsVo.getAvailablePeriod() != null &&
                                        order != null && order.getType()!=null
                                        && Order.Type.salesOrder.equals(order.getType())) {
                                    if (NumberUtils.isNotZero(smallQtyInput)) {
                                        BigDecimal[] decimals = NumberUtils.toBigDecimal(smallQtyInput).divideAndRemainder(luQty);
                                        bigQtyInput = ObjectUtils.toString(NumberUtils.add(NumberUtils.toBigDecimal(bigQtyInput), decimals[0]));
                                        smallQtyInput = ObjectUtils.toString(decimals[1]);
                                    }
                                }
                                // Here a return is detected from the order's return flag, not from
                                // orderType.
                                if (BooleanUtils.isTrue(order.getIsReturn())) { // 退货
                                    saveKeyboardValues(NumberUtils.toMinusBigDecimal(bigQtyInput),
                                            NumberUtils.toMinusBigDecimal(smallQtyInput));
                                } else {
                                    BigDecimal qtyBig = NumberUtils.toBigDecimal(bigQtyInput);
                                    BigDecimal qtySmall = NumberUtils.toBigDecimal(smallQtyInput);
                                    BigDecimal salePrice = NumberUtils.toBigDecimal(priceInput);
                                    double salesQty = NumberUtils.add(NumberUtils.multiply(qtyBig, luQty), qtySmall).doubleValue();
                                    // Gift quantities are not entered on this keyboard. The sale
                                    // quantities of the gift lines built before it opened are
                                    // counted into the stock check instead.
                                    double giftQty = NumberUtils.add(NumberUtils.multiply(giftBig == null ? BigDecimal.ZERO :
                                            giftBig.getSaleQty(), luQty), giftSmall == null ? BigDecimal.ZERO
                                            : giftSmall.getSaleQty()).doubleValue();
                                    double qty = NumberUtils.add(salesQty, giftQty);
                                    double car = NumberUtils.toDouble(goodsVo.getQty()); // 库存数量
                                    double availd = NumberUtils.toDouble(salePrice);
                                    if (orderType == 2) {
                                        BigDecimal bigQty = BigDecimal.ZERO;
                                        if (billing.getOrderDtlBig() != null && NumberUtils.isNotZero(billing.getOrderDtlBig().getQty())) {
                                            bigQty = billing.getOrderDtlBig().getQty();
                                        }
                                        if (billing.getOrderDtlSmall() != null && NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty())) {
                                            bigQty = NumberUtils.add(bigQty, billing.getOrderDtlSmall().getQty());
                                        }
                                        if (billing.getGiftBig() != null && NumberUtils.isNotZero(billing.getGiftBig().getQty())) {
                                            bigQty = NumberUtils.add(bigQty, billing.getGiftBig().getQty());
                                        }
                                        if (billing.getGiftSmall() != null && NumberUtils.isNotZero(billing.getGiftSmall().getQty())) {
                                            bigQty = NumberUtils.add(bigQty, billing.getGiftSmall().getQty());
                                        }
                                        car += NumberUtils.toDouble(bigQty);
                                    }

                                    if (!order.getType().equals(Order.Type.oweGoodsOrder) ||
                                            (orderType == 2 && Order.Type.oweGoodsOrder.equals(order.getType()) &&
                                                    order.getStatus() != null && Order.Status.finished.equals(order.getStatus()))) { // 非欠货单 || 欠货单且已完成
                                        if (isTruckSale() && !allowBeyondCarQty && qty > car) { // 下单数量超出车数量限制
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);
                                            return false;
                                        }
                                        if (StringUtils.isNotEmpty(priceInput) && !isTruckSale() && !allowBeyondSaleQty && qty > availd) { // 下单数量超出可售数量限制
                                            ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);
                                            return false;
                                        }
                                    }
                                    saveKeyboardValues(qtyBig, qtySmall);
                                }
                                // Both adapters refresh after any accepted input, for returns as
                                // well as sales. The four-field path does not refresh them here.
                                mBillingAdapter.notifyDataSetChanged();
                                shoppingCartAdapter.notifyDataSetChanged(billings);
                            }
                            return true;
                        }

                        // This works the same way as the four-field save, without gift lines and
                        // without setting a gift type.
                        private void saveKeyboardValues(final BigDecimal bigQty, final BigDecimal smallQty) {
                            if (NumberUtils.isNotZero(bigQty)) {
                                orderDtlBig.setSaleQty(bigQty);
                                billing.setOrderDtlBig(orderDtlBig);
                            } else {
                                billing.removeOrderDtlBig();
                            }
                            if (NumberUtils.isNotZero(smallQty)) {
                                orderDtlSmall.setSaleQty(smallQty);
                                billing.setOrderDtlSmall(orderDtlSmall);
                            } else {
                                billing.removeOrderDtlSmall();
                            }
                            // 设置折扣
                            if (billing.getOrderDtlBig() != null&&BooleanUtils.toBoolean(orderDtlBig.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlBig().getDiscountRate());
                            } else if (billing.getOrderDtlSmall() != null&&BooleanUtils.toBoolean(orderDtlSmall.getIsUpateDiscountRate())) {
                                billing.setDiscountRate(billing.getOrderDtlSmall().getDiscountRate());
                            } else if (goodsVo.getRecentDiscountRate() != null) {
                                billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                            } else {
                                billing.setDiscountRate(defaultDiscountRate);
                            }
                            // For promotion-priced goods, the time promotion is copied onto each
                            // line that was just kept. A non-zero quantity means that line was set
                            // above, so the getter does not return null.
                            if (billing != null && goodsVo != null && goodsVo.getPriceSource() != null &&
                                    "promotionPrice".equals(String.valueOf(goodsVo.getPriceSource()))){
                                if(NumberUtils.isNotZero(bigQty)&& StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                    billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
                                }
                                if(NumberUtils.isNotZero(smallQty) && StringUtils.isNotEmpty(goodsVo.getTimePromotion())) {
                                    billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                                }
                            }

                            if (billing.haveOrderDtl() || billing.haveGift()) {
                                addBilling(billing);
                                if(isTruckSale() && goodsVo.getAvailablePeriod() != null && order != null &&
                                        order.getType() != null && Order.Type.salesOrder.equals(order.getType())){
                                    loadingAvailablePeriodData(billing, goodsVo);
                                }

                            } else {
                                removeBilling(billing);
                            }
                        }
                    });
                }
            }
        } else {
            startPlaceOrder(billing, null, goodsVo);
        }
    }

    /**
     * This edits one goods row's billing through the number keyboard. The present keyboard is used
     * when the goods are a default gift, the plain one otherwise.
     */
    private void showNumverKeyboard(final Billing billing, final GoodsVo goodsVo) {
        // 只有退货订单使用退货形式开单
        if ((this.order != null) && (this.order.getType() != null) && Order.Type.returnOrder.equals(this.order.getType())) {
            // Common type 41 is set only for returnOrder orders. The check below reads it back to
            // send goods with an available period straight to addGoods.
            billing.setCommonType(41);
        }

        if (!billing.haveAvailableOrderDtl() && !billing.haveAvailableGift()) {
            // Existing lines on the billing are reused so edits keep their fields; missing ones
            // are built from goodsVo. They are final so the keyboard callbacks can fill them
            // later.
            final OrderDtlVo orderDtlBig = (billing.getOrderDtlBig() != null) ? billing.getOrderDtlBig() : OrderUtils.getOrderDtlBig(goodsVo);
            final OrderDtlVo orderDtlSmall = (billing.getOrderDtlSmall() != null) ? billing.getOrderDtlSmall() : OrderUtils.getOrderDtlSmall(goodsVo);
            final OrderDtlVo giftBig = (billing.getGiftBig() != null) ? billing.getGiftBig() : OrderUtils.getGiftBig(goodsVo);
            final OrderDtlVo giftSmall = (billing.getGiftSmall() != null) ? billing.getGiftSmall() : OrderUtils.getGiftSmall(goodsVo);

            // No keyboard in these cases: the goods go to addGoods instead. That covers
            // return-type goods with an available period and goods whose price for their own sale
            // mode is zero.
            if ((41 == billing.getCommonType()) && (goodsVo.getAvailablePeriod() != null)) {
                this.addGoods(goodsVo);
                return;
            } else if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) && (!NumberUtils.isNotZero(orderDtlBig.getSalePrice()))) {
                this.addGoods(goodsVo);
                return;
            } else if (Goods.SaleMode.sparePartsSales.equals(goodsVo.getSaleMode()) && (!NumberUtils.isNotZero(orderDtlSmall.getSalePrice()))) {
                this.addGoods(goodsVo);
                return;
            }

            // Entire-sale goods use big-unit quantities and luUnit. Any other sale mode, null
            // included, uses small-unit ones.
            BigDecimal saleQty = BigDecimal.ZERO, giftQty = BigDecimal.ZERO;
            String unit = null;
            if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                saleQty = billing.getBigSaleQty();
                giftQty = billing.getBigGiftQty();
                unit = billing.getLuUnit();
            } else {
                saleQty = billing.getSmallSaleQty();
                giftQty = billing.getSmallGiftQty();
                unit = billing.getUnit();
            }

            if (BooleanUtils.isTrue(goodsVo.getIsDefaultGift())) {
                // 显示搭赠输入键盘
                this.numberKeyboardManager.showPresent(this.isTruckSale(), saleQty, giftQty, unit, goodsVo.getId(), this.order.getId(), (this.canOrderAllStock) ? null : this.order.getDeliveryWarehouse(),
                        new NumberKeyboardPresentFragment.Callback() {
                            @Override
                            public boolean callback(String saleQuantity, String giftQuantity, String priceQuantity) {
                                // Commas are stripped before parsing, so "1,200" becomes "1200".
                                String priceStr = priceQuantity;
                                if (StringUtils.isNotEmpty(priceQuantity)) {
                                    priceStr = priceQuantity.replace(",", "");
                                }
                                // 是否有销售或赠送
                                if (StringUtils.isNotEmpty(saleQuantity) || StringUtils.isNotEmpty(giftQuantity)) {
                                    // 销售或赠送的值为零时
                                    if (!NumberUtils.isNotZero(saleQuantity) && !NumberUtils.isNotZero(giftQuantity)) {
                                        // When neither value is non-zero the billing is discarded
                                        // rather than kept with zero lines.
                                        BillingActivity.this.discardBilling(billing);
                                    } else {
                                        // 当赠送或销售不为零时
                                        double amountS = (StringUtils.isNotEmpty(saleQuantity) && NumberUtils.isNotZero(saleQuantity)) ? NumberUtils.toDouble(saleQuantity) : 0;
                                        double amountG = (StringUtils.isNotEmpty(giftQuantity)) ? NumberUtils.toDouble(giftQuantity) : 0;
                                        double stockQty = NumberUtils.toDouble(goodsVo.getQty());

                                        // 如果是退货开单
                                        if (BillingActivity.this.orderType == 41) {
                                            if (amountS != 0) {
                                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                    billing.setBigSaleQty(TypeUtils.toBigDecimal(-amountS));
                                                } else {
                                                    billing.setSmallSaleQty(TypeUtils.toBigDecimal(-amountS));
                                                }
                                            } else {
                                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                    billing.removeOrderDtlBig();
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }

                                            if (amountG != 0) {
                                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                    giftBig.setSaleQty(TypeUtils.toBigDecimal(-amountG));
                                                    giftBig.setGiftType(BillingActivity.this.defaultGiftType2);
                                                    billing.setGiftBig(giftBig);
                                                } else {
                                                    giftSmall.setSaleQty(TypeUtils.toBigDecimal(-amountG));
                                                    giftSmall.setGiftType(BillingActivity.this.defaultGiftType2);
                                                    billing.setGiftSmall(giftSmall);
                                                }
                                            } else {
                                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                                    billing.removeGiftBig();
                                                } else {
                                                    billing.removeGiftSmall();
                                                }
                                            }
                                        } else {
                                            // priceStr is the keyboard's third value with commas
                                            // removed. Below it serves as the sale-quantity limit.
                                            double price = NumberUtils.toDouble(priceStr);
                                            // For orderType 2 the quantities already on this
                                            // billing (sale line plus gift line of the same unit)
                                            // are added back to stock, so re-editing a row is
                                            // checked against stock plus what the row already
                                            // holds. For example, stock 10 with 4 sold and 1 gift
                                            // on the row allows up to 15. The big line is used
                                            // only for entire-sale goods whose big line has a
                                            // non-zero quantity; otherwise the small line is used.
                                            if (BillingActivity.this.orderType == 2) {
                                                if ((goodsVo != null) && StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                                    stockQty = NumberUtils.toDouble(goodsVo.getQty());
                                                }
                                                BigDecimal qty = BigDecimal.ZERO;
                                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) && (billing.getOrderDtlBig() != null) && (NumberUtils.isNotZero(billing.getOrderDtlBig().getQty()))) {
                                                    qty = billing.getOrderDtlBig().getQty();

                                                    if ((billing.getGiftBig() != null) && (NumberUtils.isNotZero(billing.getGiftBig().getQty()))) {
                                                        qty = NumberUtils.add(qty, billing.getGiftBig().getQty());
                                                    }

                                                } else if ((billing.getOrderDtlSmall() != null) && (NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty()))) {
                                                    qty = billing.getOrderDtlSmall().getQty();

                                                    if ((billing.getGiftSmall() != null) && (NumberUtils.isNotZero(billing.getGiftSmall().getQty()))) {
                                                        qty = NumberUtils.add(qty, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                                stockQty += NumberUtils.toDouble(qty);
                                            }

                                            BigDecimal giftAmount = BigDecimal.ZERO;
                                            if (StringUtils.isNotEmpty(giftQuantity) && NumberUtils.isNotZero(giftQuantity)) {
                                                giftAmount = NumberUtils.toBigDecimal(giftQuantity);
                                            }
                                            // 本车可销量
                                            double beyondCarQty = stockQty - NumberUtils.toDouble(giftAmount);
                                            // 商品可售量
                                            double salableQty = price - NumberUtils.toDouble(giftAmount);
                                            // Limits apply to every order type except
                                            // oweGoodsOrder. An oweGoodsOrder is checked only when
                                            // orderType is 2 and its status is finished.
                                            if (!BillingActivity.this.order.getType().equals(Order.Type.oweGoodsOrder)
                                                    || (BillingActivity.this.orderType == 2 && BillingActivity.this.order
                                                    .getType().equals(Order.Type.oweGoodsOrder)
                                                    && BillingActivity.this.order.getStatus() != null && BillingActivity.this.order.getStatus().equals(Order.Status.finished))) {
                                                // These checks run in order, and each shows a toast
                                                // and returns false before the billing is touched.
                                                // The first rejects a non-truck sale above the
                                                // entered limit. The second rejects a truck sale
                                                // above the stock left after the gift. The third
                                                // rejects a non-truck sale above the limit left
                                                // after the gift.
                                                if (StringUtils.isNotEmpty(priceStr) && !isTruckSale() && !BillingActivity.this.allowBeyondSaleQty && amountS > NumberUtils.toDouble(priceStr)) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);

                                                    return false;
                                                } else if (isTruckSale() && !BillingActivity.this.allowBeyondCarQty && amountS > beyondCarQty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);

                                                    return false;
                                                } else if (StringUtils.isNotEmpty(priceStr) && !isTruckSale() && !BillingActivity.this.allowBeyondSaleQty && amountS > salableQty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);

                                                    return false;
                                                }
                                            }

                                            // A zero sale removes the detail line instead of
                                            // storing zero.
                                            if (amountS != 0) {
                                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                                    billing.setBigSaleQty(NumberUtils.toBigDecimal(saleQuantity));
                                                } else {
                                                    billing.setSmallSaleQty(NumberUtils.toBigDecimal(saleQuantity));
                                                }
                                            } else {
                                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                                    billing.removeOrderDtlBig();
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }

                                            // Each gift line set here gets defaultGiftType2. A
                                            // zero gift removes the gift line.
                                            if (amountG != 0) {
                                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                                    giftBig.setSaleQty(NumberUtils.toBigDecimal(giftQuantity));
                                                    giftBig.setGiftType(BillingActivity.this.defaultGiftType2);
                                                    billing.setGiftBig(giftBig);
                                                } else {
                                                    giftSmall.setSaleQty(NumberUtils.toBigDecimal(giftQuantity));
                                                    giftSmall.setGiftType(BillingActivity.this.defaultGiftType2);
                                                    billing.setGiftSmall(giftSmall);
                                                }
                                            } else {
                                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                                    billing.removeGiftBig();
                                                } else {
                                                    billing.removeGiftSmall();
                                                }
                                            }
                                        }

                                        // 设置折扣率
                                        if (billing.getOrderDtlBig() != null) {
                                            if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {
                                                if (goodsVo.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(BillingActivity.this.defaultDiscountRate);
                                                }
                                            }
                                        } else if (billing.getOrderDtlSmall() != null) {
                                            if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {
                                                if (goodsVo.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(BillingActivity.this.defaultDiscountRate);
                                                }
                                            }
                                        }

                                        // 开单
                                        BillingActivity.this.addBilling(billing);

                                        // 如果开车销售
                                        if (isTruckSale() && (goodsVo.getAvailablePeriod() != null) && (BillingActivity.this.order != null)
                                                && (BillingActivity.this.order.getType() != null) && Order.Type.salesOrder.equals(BillingActivity.this.order.getType())
                                                ) {
                                            BillingActivity.this.loadingAvailablePeriodData(billing, goodsVo);
                                        }
                                    }
                                    BillingActivity.this.mBillingAdapter.notifyDataSetChanged();
                                }

                                return true;
                            }
                        }

                );
            } else {
                this.numberKeyboardManager.show(this.isTruckSale(), saleQty, unit, goodsVo.getId(), this.order.getId(), (this.canOrderAllStock) ? null : this.order.getDeliveryWarehouse(),
                        new NumberKeyboardFragment.Callback() {
                            @Override
                            public boolean callback(String saleQuantity, String giftQuantity) {
                                if (StringUtils.isNotEmpty(giftQuantity)) {
                                    giftQuantity = giftQuantity.replace(",", "");
                                }

                                // An empty sale changes nothing and refreshes nothing. A zero sale
                                // discards the billing.
                                if (StringUtils.isNotEmpty(saleQuantity)) {
                                    if (NumberUtils.isNotZero(saleQuantity)) {
                                        double amountS = NumberUtils.toDouble(saleQuantity);
                                        // The plain keyboard edits only the sale quantity, so any
                                        // gift already on the row's line counts toward the limit.
                                        // For example, entering 5 with an existing gift of 1
                                        // checks 6.
                                        double amountG = Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())?
                                                NumberUtils.toDouble((billing.getGiftBig() != null ? billing.getGiftBig().getSaleQty() : BigDecimal.ZERO)):
                                                NumberUtils.toDouble((billing.getGiftSmall() != null ? billing.getGiftSmall().getSaleQty() : BigDecimal.ZERO));
                                        double totalQty = NumberUtils.add(amountS, amountG);

                                        double stockQty = NumberUtils.toDouble(goodsVo.getQty());
                                        // Here the return branch keys on order.getIsReturn, not
                                        // orderType. A null flag counts as false. Return
                                        // quantities are stored negated and skip all limit checks.
                                        if (BooleanUtils.isTrue(BillingActivity.this.order.getIsReturn())) {
                                            if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                                if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(-amountS))) {
                                                    orderDtlBig.setSaleQty(TypeUtils.toBigDecimal(-amountS));
                                                    billing.setOrderDtlBig(orderDtlBig);
                                                } else {
                                                    billing.removeOrderDtlBig();
                                                }
                                            } else {
                                                if (NumberUtils.isNotZero(TypeUtils.toBigDecimal(-amountS))) {
                                                    orderDtlSmall.setSaleQty(TypeUtils.toBigDecimal(-amountS));
                                                    billing.setOrderDtlSmall(orderDtlSmall);
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }
                                        } else {
                                            // giftQuantity carries the limit from this keyboard.
                                            // It is compared against sale plus existing gift
                                            // below.
                                            double range = NumberUtils.toDouble(giftQuantity);
                                            if (BillingActivity.this.orderType == 2) {
                                                BigDecimal qty = BigDecimal.ZERO;
                                                if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode()) && (billing.getOrderDtlBig() != null) && (NumberUtils.isNotZero(billing.getOrderDtlBig().getQty()))) {
                                                    qty = billing.getOrderDtlBig().getQty();

                                                    if ((billing.getGiftBig() != null) && (NumberUtils.isNotZero(billing.getGiftBig().getQty()))) {
                                                        qty = NumberUtils.add(qty, billing.getGiftBig().getQty());
                                                    }

                                                } else if ((billing.getOrderDtlSmall() != null) && (NumberUtils.isNotZero(billing.getOrderDtlSmall().getQty()))) {
                                                    qty = billing.getOrderDtlSmall().getQty();

                                                    if ((billing.getGiftSmall() != null) && (NumberUtils.isNotZero(billing.getGiftSmall().getQty()))) {
                                                        qty = NumberUtils.add(qty, billing.getGiftSmall().getQty());
                                                    }
                                                }
                                                stockQty += NumberUtils.toDouble(qty);
                                            }

                                            if (!Order.Type.oweGoodsOrder.equals(BillingActivity.this.order.getType())
                                                    || (BillingActivity.this.orderType == 2 && Order.Type.oweGoodsOrder.equals(BillingActivity.this.order
                                                    .getType()) && BillingActivity.this.order.getStatus() != null && Order.Status.finished.equals(BillingActivity.this.order.getStatus()))) {
                                                // 如果是开车销售开单时的检查
                                                if (isTruckSale() && !BillingActivity.this.allowBeyondCarQty && totalQty > stockQty) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_this_car);

                                                    return false;
                                                } else if (StringUtils.isNotEmpty(giftQuantity) && !isTruckSale() && !BillingActivity.this.allowBeyondSaleQty && totalQty > range) {
                                                    ToastUtils.showShort(R.string.toast_order_num_beyond_sale_qty);

                                                    return false;
                                                }
                                            }

                                            if (Goods.SaleMode.entireSales.equals(goodsVo.getSaleMode())) {
                                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQuantity))) {
                                                    orderDtlBig.setSaleQty(NumberUtils.toBigDecimal(saleQuantity));
                                                    billing.setOrderDtlBig(orderDtlBig);
                                                } else {
                                                    billing.removeOrderDtlBig();
                                                }
                                            } else {
                                                if (NumberUtils.isNotZero(NumberUtils.toBigDecimal(saleQuantity))) {
                                                    orderDtlSmall.setSaleQty(NumberUtils.toBigDecimal(saleQuantity));
                                                    billing.setOrderDtlSmall(orderDtlSmall);
                                                } else {
                                                    billing.removeOrderDtlSmall();
                                                }
                                            }
                                        }

                                        // saleMode is recorded only on this plain-keyboard path.
                                        BillingActivity.this.saleMode = goodsVo.getSaleMode();

                                        if (billing.getOrderDtlBig() != null) {
                                            if (!BooleanUtils.toBoolean(billing.getOrderDtlBig().getIsUpateDiscountRate())) {
                                                if (goodsVo.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(BillingActivity.this.defaultDiscountRate);
                                                }
                                            }
                                        } else if (billing.getOrderDtlSmall() != null) {
                                            if (!BooleanUtils.toBoolean(billing.getOrderDtlSmall().getIsUpateDiscountRate())) {
                                                if (goodsVo.getRecentDiscountRate() != null) {
                                                    billing.setDiscountRate(goodsVo.getRecentDiscountRate());
                                                } else {
                                                    billing.setDiscountRate(BillingActivity.this.defaultDiscountRate);
                                                }
                                            }
                                        }

                                        // 订单产品的活动价
                                        if (billing != null && goodsVo != null && goodsVo.getPriceSource() != null) {
                                            if ("promotionPrice".equals(String.valueOf(goodsVo.getPriceSource()))) {
                                                if ( billing.getOrderDtlBig() != null && StringUtils.isNotEmpty(goodsVo.getTimePromotion()) ) {
                                                    billing.getOrderDtlBig().setTimePromotion(goodsVo.getTimePromotion());
                                                }
                                                if ( billing.getOrderDtlSmall() != null && StringUtils.isNotEmpty(goodsVo.getTimePromotion()) ) {
                                                    billing.getOrderDtlSmall().setTimePromotion(goodsVo.getTimePromotion());
                                                }
                                            }
                                        }

                                        BillingActivity.this.addBilling(billing);

                                        // 如果开车销售
                                        if (isTruckSale() && (goodsVo.getAvailablePeriod() != null) && (BillingActivity.this.order != null)
                                                && (BillingActivity.this.order.getType() != null) && Order.Type.salesOrder.equals(BillingActivity.this.order.getType())
                                                ) {
                                            BillingActivity.this.loadingAvailablePeriodData(billing, goodsVo);
                                        }
                                    } else {
                                        BillingActivity.this.discardBilling(billing);
                                    }

                                    BillingActivity.this.mBillingAdapter.notifyDataSetChanged();
                                    // Both the goods list and the cart are refreshed from the
                                    // current billings.
                                    BillingActivity.this.shoppingCartAdapter.notifyDataSetChanged(BillingActivity.this.billings);
                                }

                                return true;
                            }
                        }

                );
            }
        } else {
            // When the billing already has an available line or gift, no keyboard is shown and
            // placing the order takes over.
            this.startPlaceOrder(billing, null, goodsVo);
        }
    }

    /**
     * 加载可用生产日期数据
     * @param billing
     */
    private void loadingAvailablePeriodData(final Billing billing, final GoodsVo goods){
        // The customer's delivery warehouse is the default. A non-empty temporary warehouse wins
        // once one is assigned, else truck sales use the last warehouse.
        String warehouse = customer.getDeliveryWarehouse();
        if (BooleanUtils.isTrue(hasAssignedWarehouse) && StringUtils.isNotEmpty(temporaryWarehouse)){
            warehouse = temporaryWarehouse;
        } else if (isTruckSale()) {
            warehouse = PrincipalUtils.getLastWarehouse(this);
        }
        // This check comes last, so for non-truck sales with canOrderAllStock the warehouse is
        // passed as null even when one was assigned.
        if (canOrderAllStock && !isTruckSale()) {
            warehouse = null;
        }
        LoadGoodsStockAvailablePeriodListAsyncTask task = new LoadGoodsStockAvailablePeriodListAsyncTask(this, 0, null, true, goods.getId(), warehouse, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_fail));
                    } else {
                        availablePeriods = result.getGoodsStockAvailablePeriod();
                        if (availablePeriods == null) {
                            availablePeriods = new ArrayList<>();
                        }
                        // When no periods come back, one period with the placeholder date and the
                        // goods' own qty stands in, so distributeByPeriod still has a period to
                        // allot to.
                        if (CollectionUtils.isEmpty(availablePeriods)) {
                            GoodsStockAvailablePeriod goodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
                            goodsStockAvailablePeriod.setProductionDate("xxxx-xx-xx");
                            if (goods != null) {
                                goodsStockAvailablePeriod.setQty(goods.getQty());
                            } else {
                                goodsStockAvailablePeriod.setQty(BigDecimal.ZERO);
                            }
                            availablePeriods.add(goodsStockAvailablePeriod);
                        }
                        // Runs only on status 0; on failure the billing is left untouched.
                        distributeByPeriod(billing, goods);
                    }
                }
                // Runs on every outcome, including a null result.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 按可用生产日期拆分订货数量，并添加或移除单据
     * @param billing
     */
    private void distributeByPeriod(Billing billing, GoodsVo goods){
        // Turns every unit on the billing into one count of small units. It hands that count out
        // over availablePeriods in list order, each period taking at most its available quantity.
        // Each share is then split back into big, center and small units. Nothing happens when
        // billing or goods is null.
        if (billing != null && goods != null) {
            /** 小单位订货明细集合*/
            List<OrderDtlVo> smallOrderDetails = new ArrayList<>();
            /** 中单位订货明细集合*/
            List<OrderDtlVo> centerOrderDetails = new ArrayList<>();
            /** 大单位订货明细集合*/
            List<OrderDtlVo> bigOrderDetails = new ArrayList<>();
            /** 小单位*/
            OrderDtlVo orderDetailsSmall = null;
            // Details already on the billing take precedence; those built by OrderUtils from goods
            // are used only where the billing has none.
            if (billing.getOrderDtlSmall() != null){
                orderDetailsSmall = billing.getOrderDtlSmall();
            }else {
                orderDetailsSmall = OrderUtils.getOrderDtlSmall(goods);
            }
            /** 中单位**/
            OrderDtlVo orderDetailsCenter = null;
            if (billing.getOrderDtlCenter() != null){
                orderDetailsCenter = billing.getOrderDtlCenter();
            }else {
                orderDetailsCenter = OrderUtils.getOrderDtlCenter(goods);
            }
            /** 大单位*/
            OrderDtlVo orderDetailsBig = null;
            if (billing.getOrderDtlBig() != null){
                orderDetailsBig = billing.getOrderDtlBig();
            }else {
                orderDetailsBig = OrderUtils.getOrderDtlBig(goods);
            }
            if (CollectionUtils.isNotEmpty(availablePeriods)){
                /** 大单位跟小单位包含多少个*/
                BigDecimal luQty = BigDecimal.ZERO;
                /** 中单位对应小单位的包含关系*/
                BigDecimal midQty = BigDecimal.ZERO;
                if (goods != null){
                    luQty = goods.getLuQty();
                    midQty = goods.getMidQty();
                }
                // qty is in small units, except that the big quantity of goods in neither
                // threeUnitSales nor bulkSales is added as it stands. Example: luQty 24, midQty 6,
                // ordering 2 big, 1 center and 3 small in threeUnitSales gives 48 + 6 + 3 = 57.
                BigDecimal qty = BigDecimal.ZERO;
                if (orderDetailsSmall != null && NumberUtils.isNotZero(orderDetailsSmall.getSaleQty())){
                    qty = orderDetailsSmall.getSaleQty();
                }
                if (orderDetailsCenter != null && NumberUtils.isNotZero(orderDetailsCenter.getSaleQty())){
                    // Center quantity counts only in threeUnitSales; in other modes it is left out
                    // of qty.
                    if (goods.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())){
                        qty = NumberUtils.add(qty, NumberUtils.multiply(orderDetailsCenter.getSaleQty(), midQty));
                    }
                }
                if (orderDetailsBig != null && NumberUtils.isNotZero(orderDetailsBig.getSaleQty())){
                    if (goods.getSaleMode() != null && (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())
                            || Goods.SaleMode.bulkSales.equals(goods.getSaleMode()))){
                        qty = NumberUtils.add(qty, NumberUtils.multiply(orderDetailsBig.getSaleQty(), luQty));
                    }else {
                        qty = NumberUtils.add(qty, orderDetailsBig.getSaleQty());
                    }
                }
                int availableSize = availablePeriods.size();
                // Once qty reaches zero the remaining periods are skipped. Any qty still left
                // after the last period is placed in no detail.
                for (int i = 0; i < availableSize; i++){
                    if (NumberUtils.isNotZero(qty)){
                        // Detail objects for this period are taken from OrderUtils on each pass,
                        // based on the ones chosen above.
                        OrderDtlVo smallOrderDtl = OrderUtils.getOrderDtlSmall(orderDetailsSmall);
                        OrderDtlVo centerOrderDtl = OrderUtils.getOrderDtlCenter(orderDetailsCenter);
                        OrderDtlVo bigOrderDtl = OrderUtils.getOrderDtlBig(orderDetailsBig);
                        String itemProductionDate = availablePeriods.get(i).getProductionDate();
                        BigDecimal itemOrderableQty = BigDecimal.ZERO;
                        if (NumberUtils.isNotZero(availablePeriods.get(i).getQty())){
                            itemOrderableQty = availablePeriods.get(i).getQty();
                        }
                        // Periods whose available quantity is zero or negative get nothing.
                        if (itemOrderableQty.compareTo(BigDecimal.ZERO) == 1){
                            // qty fits in this period, so all of it goes here and qty becomes zero
                            // below.
                            if (qty.compareTo(itemOrderableQty) != 1){
                        /*若订货数量小于或等于某个日期下的可用数量，则将该生产日期下的订货数量赋值为qty，
                        * 剩余数量清零
                        * */
                                if (goods != null && goods.getSaleMode() != null){
                                    if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())){
                                        if (NumberUtils.isNotZero(luQty)){
                                            if (NumberUtils.isNotZero(midQty)){
                                                smallOrderDtl.setProductionDate(itemProductionDate);
                                                centerOrderDtl.setProductionDate(itemProductionDate);
                                                bigOrderDtl.setProductionDate(itemProductionDate);

                                                // Example: qty 57, luQty 24, midQty 6. 57 / 24 = 2
                                                // rest 9, then 9 / 6 = 1 rest 3, giving 2 big, 1
                                                // center and 3 small.
                                                BigDecimal[] bigResultArray = qty.divideAndRemainder(luQty);
                                                BigDecimal[] centerResultArray = bigResultArray[1].divideAndRemainder(midQty);
                                                bigOrderDtl.setSaleQty(bigResultArray[0]);
                                                centerOrderDtl.setSaleQty(centerResultArray[0]);
                                                smallOrderDtl.setSaleQty(centerResultArray[1]);
                                            }else {
                                                bigOrderDtl.setProductionDate(itemProductionDate);
                                                centerOrderDtl.setProductionDate(itemProductionDate);
                                                smallOrderDtl.setProductionDate(itemProductionDate);

                                                // Without midQty the rest after whole big units
                                                // stays in small units, and center is set to zero.
                                                BigDecimal[] resultArray = qty.divideAndRemainder(luQty);
                                                bigOrderDtl.setSaleQty(resultArray[0]);
                                                centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                smallOrderDtl.setSaleQty(resultArray[1]);
                                            }
                                        }else {
                                            // Without luQty nothing can be grouped, so all of qty
                                            // goes to the small unit.
                                            smallOrderDtl.setProductionDate(itemProductionDate);
                                            smallOrderDtl.setSaleQty(qty);
                                        }
                                    }else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)){

                                        if (NumberUtils.isNotZero(luQty)){
                                            BigDecimal[] resultArray = qty.divideAndRemainder(luQty);
                                            bigOrderDtl.setProductionDate(itemProductionDate);
                                            smallOrderDtl.setProductionDate(itemProductionDate);

                                            bigOrderDtl.setSaleQty(resultArray[0]);
                                            smallOrderDtl.setSaleQty(resultArray[1]);
                                        }else {
                                            smallOrderDtl.setProductionDate(itemProductionDate);
                                            smallOrderDtl.setSaleQty(qty);
                                        }
                                    }else if (Goods.SaleMode.entireSales.equals(goods.getSaleMode())){
                                        // entireSales puts the whole quantity on the big unit
                                        // without conversion.
                                        bigOrderDtl.setProductionDate(itemProductionDate);
                                        bigOrderDtl.setSaleQty(qty);
                                    }else {
                                        smallOrderDtl.setProductionDate(itemProductionDate);
                                        smallOrderDtl.setSaleQty(qty);
                                    }
                                }else {
                                    smallOrderDtl.setProductionDate(itemProductionDate);
                                    smallOrderDtl.setSaleQty(qty);
                                }
                                qty = BigDecimal.ZERO;
                            }else {
                        /*
                        * 若订货数量大于某个日期下的可用数量，则将该生产日期下的订货数量赋值为对应的日期可订货数量，
                        * 并计算剩余数量，更新qty
                        * */
                                if (goods != null && goods.getSaleMode() != null){
                                    if (Goods.SaleMode.threeUnitSales.equals(goods.getSaleMode())){
                                        if (NumberUtils.isNotZero(luQty)){
                                            if (NumberUtils.isNotZero(midQty)){
                                                if (NumberUtils.isNotZero(itemOrderableQty)){
                                                    BigDecimal[] bigResultArray = itemOrderableQty.divideAndRemainder(luQty);
                                                    BigDecimal[] centerResultArray = bigResultArray[1].divideAndRemainder(midQty);

                                                    bigOrderDtl.setProductionDate(itemProductionDate);
                                                    centerOrderDtl.setProductionDate(itemProductionDate);
                                                    smallOrderDtl.setProductionDate(itemProductionDate);

                                                    bigOrderDtl.setSaleQty(bigResultArray[0]);
                                                    centerOrderDtl.setSaleQty(centerResultArray[0]);
                                                    smallOrderDtl.setSaleQty(centerResultArray[1]);
                                                }else {
                                                    bigOrderDtl.setProductionDate(itemProductionDate);
                                                    centerOrderDtl.setProductionDate(itemProductionDate);
                                                    smallOrderDtl.setProductionDate(itemProductionDate);

                                                    bigOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                    centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                    smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                }

                                            }else {
                                                if (NumberUtils.isNotZero(itemOrderableQty)){
                                                    BigDecimal[] bigResultArray = itemOrderableQty.divideAndRemainder(luQty);
                                                    bigOrderDtl.setProductionDate(itemProductionDate);
                                                    centerOrderDtl.setProductionDate(itemProductionDate);
                                                    smallOrderDtl.setProductionDate(itemProductionDate);

                                                    bigOrderDtl.setSaleQty(bigResultArray[0]);
                                                    centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                    smallOrderDtl.setSaleQty(bigResultArray[1]);

                                                }else {
                                                    bigOrderDtl.setProductionDate(itemProductionDate);
                                                    centerOrderDtl.setProductionDate(itemProductionDate);
                                                    smallOrderDtl.setProductionDate(itemProductionDate);

                                                    bigOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                    centerOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                    smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                }
                                            }
                                            // The split is exact, so packCount equals
                                            // itemOrderableQty, and qty keeps what still has to go
                                            // to later periods. Example: qty 57, 30 available,
                                            // luQty 24, midQty 6 gives 1 big, 1 center and 0
                                            // small, so packCount is 30 and qty becomes 27.
                                            BigDecimal packCount = NumberUtils.multiply(bigOrderDtl.getSaleQty(), luQty);
                                            BigDecimal centerCount = NumberUtils.multiply(centerOrderDtl.getSaleQty(), midQty);
                                            packCount = NumberUtils.add(packCount, centerCount);
                                            packCount = NumberUtils.add(packCount, smallOrderDtl.getSaleQty());
                                            qty = NumberUtils.subtract(qty, packCount);
                                        }else {
                                            smallOrderDtl.setProductionDate(itemProductionDate);
                                            smallOrderDtl.setSaleQty(itemOrderableQty);
                                            qty = NumberUtils.subtract(qty, smallOrderDtl.getSaleQty());
                                        }
                                    }else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)){
                                        if (NumberUtils.isNotZero(luQty)){
                                            if (NumberUtils.isNotZero(itemOrderableQty)){
                                                BigDecimal[] resultArray = itemOrderableQty.divideAndRemainder(luQty);
                                                bigOrderDtl.setProductionDate(itemProductionDate);
                                                smallOrderDtl.setProductionDate(itemProductionDate);

                                                bigOrderDtl.setSaleQty(resultArray[0]);
                                                smallOrderDtl.setSaleQty(resultArray[1]);
                                            }else {
                                                bigOrderDtl.setProductionDate(itemProductionDate);
                                                smallOrderDtl.setProductionDate(itemProductionDate);

                                                bigOrderDtl.setSaleQty(BigDecimal.ZERO);
                                                smallOrderDtl.setSaleQty(BigDecimal.ZERO);
                                            }

                                            // Same bookkeeping for bulkSales: big times luQty plus
                                            // small gives back the period's quantity, which is
                                            // taken off qty.
                                            BigDecimal bulkCount = NumberUtils.multiply(bigOrderDtl.getSaleQty(), luQty);
                                            bulkCount = NumberUtils.add(bulkCount, smallOrderDtl.getSaleQty());
                                            qty = NumberUtils.subtract(qty, bulkCount);

                                        }else {
                                            smallOrderDtl.setProductionDate(itemProductionDate);
                                            smallOrderDtl.setSaleQty(itemOrderableQty);
                                            qty = NumberUtils.subtract(qty, smallOrderDtl.getSaleQty());
                                        }
                                    }else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)){
                                        bigOrderDtl.setProductionDate(itemProductionDate);
                                        bigOrderDtl.setSaleQty(itemOrderableQty);
                                        qty = NumberUtils.subtract(qty, bigOrderDtl.getSaleQty());
                                    }else {
                                        smallOrderDtl.setProductionDate(itemProductionDate);
                                        smallOrderDtl.setSaleQty(itemOrderableQty);
                                        qty = NumberUtils.subtract(qty, smallOrderDtl.getSaleQty());
                                    }
                                }else {
                                    smallOrderDtl.setProductionDate(itemProductionDate);
                                    smallOrderDtl.setSaleQty(itemOrderableQty);
                                    qty = NumberUtils.subtract(qty, smallOrderDtl.getSaleQty());
                                }

                            }
                            // Only details with a nonzero quantity are kept, so a period may add
                            // to some unit lists and not others.
                            if (smallOrderDtl != null && NumberUtils.isNotZero(smallOrderDtl.getSaleQty())){
                                smallOrderDetails.add(smallOrderDtl);
                            }
                            if (centerOrderDtl != null && NumberUtils.isNotZero(centerOrderDtl.getSaleQty())){
                                centerOrderDetails.add(centerOrderDtl);
                            }
                            if (bigOrderDtl != null && NumberUtils.isNotZero(bigOrderDtl.getSaleQty())){
                                bigOrderDetails.add(bigOrderDtl);
                            }
                        }
                    }
                }
            }
            // An empty list leaves the billing's existing detail for that unit as it was, for
            // example when no period had stock.
            if (CollectionUtils.isNotEmpty(smallOrderDetails)){
                billing.setOrderDtlSmall(smallOrderDetails);
            }
            if (CollectionUtils.isNotEmpty(centerOrderDetails)){
                billing.setOrderDtlCenter(centerOrderDetails);
            }
            if (CollectionUtils.isNotEmpty(bigOrderDetails)){
                billing.setOrderDtlBig(bigOrderDetails);
            }
            // The billing stays in the list only while it has some order detail or gift; otherwise
            // it is taken out.
            if (billing.haveOrderDtl() || billing.haveGift()){
                addBilling(billing);
            }else {
                removeBilling(billing);
            }
        }
    }

    /**
     * 折扣率键盘弹出后的回调,需要处理折扣率设置给商品,重新加载商品列表数据,重新计算总额
     */
    private void showDiscountKeyboard() {
        /**key盘的值**/
        defaultDiscountRate = NumberUtils.toBigDecimal(discountRateView.getText().toString());
        // The keyboard opens with the rate currently shown, which has also just replaced
        // defaultDiscountRate.
        numberKeyboardManager.show(true, defaultDiscountRate, null, null, null, null, new NumberKeyboardFragment.Callback() {
            @Override
            public boolean callback(String text, String unit) {
                // Empty input is accepted and no rate changes.
                if (StringUtils.isEmpty(text)) {
                    return true;
                }
                // Accepts rates from 1 to 200 inclusive. Anything else shows a tip and returns
                // false, and no billing changes.
                if (NumberUtils.toBigDecimal(text).compareTo(BigDecimal.ONE) == 0 || (NumberUtils.toBigDecimal(text).compareTo(BigDecimal.ONE) == 1
                        && NumberUtils.toBigDecimal(text).compareTo(new BigDecimal(200)) == - 1)
                        || NumberUtils.toBigDecimal(text).compareTo(new BigDecimal(200)) == 0) {
                    discountRateView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(NumberUtils.toBigDecimal(text)));
                } else {
                    ToastUtils.showLong(R.string.discount_tips_two);
                    return false;
                }
                defaultDiscountRate = NumberUtils.toBigDecimal(text);
                // The new rate goes only to billings whose detail is not flagged by
                // getIsUpateDiscountRate. The big detail's flag decides when present, else the
                // small one's, and billings with neither are skipped.
                for (Billing b : billings) {
                    if (b != null) {
                        if (b.getOrderDtlBig() != null) {
                            if (b.getOrderDtlBig().getIsUpateDiscountRate() == null || b.getOrderDtlBig().getIsUpateDiscountRate() == false) {
                                b.setDiscountRate(defaultDiscountRate);
                            }
                        } else if (b.getOrderDtlSmall() != null) {
                            if (b.getOrderDtlSmall().getIsUpateDiscountRate() == null || b.getOrderDtlSmall().getIsUpateDiscountRate() == false) {
                                b.setDiscountRate(defaultDiscountRate);
                            }
                        }
                    }
                }
                // The list is refreshed and the total recomputed after the rates change.
                mBillingAdapter.notifyDataSetChanged();
                calculateTotal();
                return true;
            }
        });
    }

    /**
     * 加载客户资料
     */
    public void loadCustomerDetails() {
        // Uses the current customer's id. On success the result replaces customer, whose delivery
        // warehouse loadingAvailablePeriodData reads by default, and also becomes the order's
        // delivery warehouse.
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(this, customer.getId());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String error) {
                                        showLoadError(error);
                                    }
                                });
                    } else {
                        customer = result.getCustomer();
                        if (customer != null) {
                            // 设置配送仓库
                            order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                        }
                    }
                } else {
                    // A null result shows the error view and a toast with the same message.
                    showLoadError(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                }
                dismissLoading();
            }
            private void showLoadError(String message) {
                // The retry shows loading again and repeats the whole load.
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadCustomerDetails();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
        // Loading is shown after execute, and the callback dismisses it whatever the result.
        showLoading();
    }
    private boolean isEditable2;
    private String defaultReturnReason;

    /**
     * 加载商品选择方式
     */
    private void loadGoodsSelectTypes() {
        // Starts the load chain: select types, then the customer if not yet known, then the
        // quantity setting, which calls loadingData(0) or startCart.
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this, EnterpriseUserSetting.Code.orderGoodsSelectType);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_select_type_fail));

                    } else {
                        if (result.getEnterpriseUserSetting() != null) {
                            goodsSelectTypes = result.getEnterpriseUserSetting().getEnumsValue(GoodsSelectType.class);
                        }
                        // A single configured type, no types, or a missing setting ends the chain
                        // here. The settings dialog is shown, and neither the customer nor the
                        // quantity setting is loaded. When the setting object is null,
                        // goodsSelectTypes keeps whatever it held before.
                        if (goodsSelectTypes == null || goodsSelectTypes.length <= 1) {
                            showGoSettingDialog(R.string.toast_selector_goods_type);
                            return;
                        }
                        // These five tabs are hidden first so that only the types listed in the
                        // setting are shown again by the loop.
                        findViewById(R.id.tv_usually_orders).setVisibility(View.GONE);
                        findViewById(R.id.tv_promotion).setVisibility(View.GONE);
                        findViewById(R.id.tv_yet_record).setVisibility(View.GONE);
                        findViewById(R.id.tv_all).setVisibility(View.GONE);
                        findViewById(R.id.tv_recommend).setVisibility(View.GONE);
                        for (GoodsSelectType goodsSelectType : goodsSelectTypes) {
                            switch (goodsSelectType) {
                                case history:
                                    findViewById(R.id.tv_usually_orders).setVisibility(View.VISIBLE);
                                    break;
                                case promotion:
                                    findViewById(R.id.tv_promotion).setVisibility(View.VISIBLE);
                                    break;
                                case checked:
                                    findViewById(R.id.tv_yet_record).setVisibility(View.VISIBLE);
                                    break;
                                case inStock:
                                    findViewById(R.id.tv_in_stock).setVisibility(View.VISIBLE);
                                    break;
                                case all:
                                    findViewById(R.id.tv_all).setVisibility(View.VISIBLE);
                                    break;
                                case recommend:
                                    findViewById(R.id.tv_recommend).setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                        // initOrderButton gets true only when the customer is known and has a last
                        // trade date. With no customer loaded yet it gets false.
                        if (customer != null && customer.getLastTradeDate() != null) {
                            initOrderButton(true);
                        } else {
                            initOrderButton(false);
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_select_type_fail));
                }
                // Also reached when loading the select types failed, so a failed load still goes
                // on to load the customer or the quantity setting.
                if (customer == null) {
                    setLoadingMessage(R.string.loading_customer);
                    loadCustomer();
                } else {
                    if (isTruckSale()) {
                        setLoadingMessage(R.string.loading_truc_sale_data);
                        // On this path the customer was already known, and truck sale always
                        // settles automatically. When the customer is loaded instead, settle type
                        // and settlement come from the customer record.
                        order.setSettleType(Customer.SettleType.automatic);
                        // With billingType 2 the order keeps the delivery warehouse it already
                        // has.
                        if (billingType != 2) {
                            order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivity.this));
                        }
                        loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                        setShowDeliveryWarehouse();
                    } else if (!isTruckSale()) {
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
        // The customer is looked up from the one the order refers to.
        LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(this, order.getCustomer());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerDetailAsyncTaskResult result) {
                // Kept in a final local so the anonymous error callback can read it.
                final AsyncTaskResult callbackResult = result;
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // On an error status the callback shows the message, hides the loading
                        // view and closes the activity.
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result,
                            Common.LOAD,
                            new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                            BillingActivity.this, callbackResult, R.string.loading_customer_fail));
                                    dismissLoading();
                                    finish();
                                }
                            });
                    } else {
                        customer = result.getCustomer();
                        if (customer != null) {
                            // For orderType 2 the truck-sale flag is left as the order has it. It
                            // is also kept for billingSource 1, or for orderType 41 with a default
                            // return warehouse set. Otherwise truck sale is on exactly when
                            // hasLastWarehouse() is true.
                            if (orderType != 2) {
                                if (billingSource == 1) {
                                    order.setIsTruckSale(order.getIsTruckSale());
                                } else if (orderType == 41
                                        && StringUtils.isNotEmpty(defaultReturnWarehouse) && defaultReturnWarehouse != "") {
                                    order.setIsTruckSale(order.getIsTruckSale());
                                } else {
                                    order.setIsTruckSale(hasLastWarehouse());
                                }
                            }
                            if (isTruckSale()) {
                                order.setSettleType(customer.getSettleType());
                                order.setSettlement(customer.getSettlement());
                                if (orderType != 2) {
                                    if (billingSource == 1) {
                                        order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                                    } else if(orderType == 41){
                                        order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                                    }else {
                                        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(BillingActivity.this));
                                    }
                                }
                                // The quantity-setting load continues the chain and, on success,
                                // calls loadingData(0) or startCart.
                                loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForTruckSale);
                            } else {
                                loadUserSetting(EnterpriseUserSetting.Code.orderGoodsQtyForNonTruckSale);
                                // Outside truck sale, orders of type 41 or 2 keep their own
                                // delivery warehouse; all others take the customer's.
                                if (orderType == 41) {
                                    order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                                } else if (orderType != 2) {
                                    order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                                }
                            }
                            setShowDeliveryWarehouse();
                        } else {
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_customer_fail));
                            dismissLoading();
                            finish();
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_customer_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        task.execute();
    }

    /**
     * 加载参数设置
     */
    private void loadSettings() {
        LoadSettingListAsyncTask task = new LoadSettingListAsyncTask(BillingActivity.this);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result,
                            Common.LOAD);
                    } else {
                        settingMap = result.getSettings();
                        applySettings(settingMap);
                    }
                } else {
                    // Unlike the customer and quantity loads, a null settings result only shows a
                    // toast; the activity stays open.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_user_fail));
                }
                // Runs on success and failure alike, so the loading view is hidden after the
                // settings request either way.
                dismissLoading();
            }
        });
        task.execute();
    }


    /**
     * 应用参数
     *
     * @param map 参数集合
     */
    private void applySettings(Map<Setting.Code, Setting> map) {
        if (map != null) {
            // Each entry's side effects run as it is met, so results depend on map order.
            // canAppLocation and operationsUnLocationControl both call handleLocationControl, and
            // whichever comes first sees the other's value still unset (false or null).
            // handleLocationControl may therefore run twice.
            for (Map.Entry<Setting.Code, Setting> entry : map.entrySet()) {
                switch (entry.getKey()) {
                    case allowNegativeInventory:
                        // Boolean.valueOf(String) is true only for "true", ignoring case; null or
                        // any other text gives false.
                        this.allowBeyondCarQty=Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case allowSaleNegativeInventory:
                        this.allowBeyondSaleQty = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case canOrderAllStock:
                        canOrderAllStock = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case priceChangeByluQty:
                        this.isEditable2 = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case useDiscountRate:
                        useDiscountRate = Boolean.valueOf(entry.getValue().getValue());
                        if (useDiscountRate) {
                            findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
                            // The customer may not have loaded yet. In that case the rate falls
                            // back to 100, as it does when the customer's rate is zero.
                            if (customer != null && NumberUtils.isNotZero(customer.getDiscountRate())) {
                                defaultDiscountRate = customer.getDiscountRate();
                            } else {
                                defaultDiscountRate = new BigDecimal(100);
                            }
                            discountRateView.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(defaultDiscountRate));
                        } else {
                            findViewById(R.id.tr_rate).setVisibility(View.GONE);
                        }
                        break;
                    case canAppLocation:
                        canAppLocation = Boolean.valueOf(entry.getValue().getValue());
                        // Order type 2 neither starts location updates nor applies the keyword
                        // control. It only asks for fine location when the switch is on.
                        if (orderType != 2) {
                            getLocationInformation(canAppLocation);
                            handleLocationControl(canAppLocation, lastKeyword);
                        } else {
                            if (canAppLocation) {
                                //受开关控制
                                fineLocationPermissions();
                            }
                        }
                        break;
                    case manualApproveOrderModifiedPrice:
                        manualApproveModifiedPrice = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case approveOrderModifiedPriceControl:
                        approveModifiedPriceControl = entry.getValue().getValue();
                        break;
                    case manualApproveOrderUnnormalPrice:
                        manualApproveUnnormalPrice = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case approveOrderUnnormalPriceControl:
                        orderRemark = entry.getValue().getValue();
                        break;
                    case manualApproveOrderGift:
                        manualApproveGift = Boolean.valueOf(entry.getValue().getValue());
                        // Stored in the "user" preferences so the value outlives this activity.
                        SharedPreferencesUtils.putBoolean(this, "user", "is_open_the_gift", manualApproveGift);
                        break;
                    case approveOrderGiftControl:
                        approveGiftControl = entry.getValue().getValue();
                        SharedPreferencesUtils.putString(this, "user", "is_open_the_gift_num", approveGiftControl);
                        break;
                    case manualApproveOrderUnnormalCreditLimit:
                        creditCheckEnabled = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case approveOrderUnnormalCreditLimitControl:
                        creditFlag = entry.getValue().getValue();
                        break;
                    case goodsCategoryLevels:
                        goodsCategoryLevels = entry.getValue().getValue();
                        break;
                    case defaultGiftType:
                        defaultGiftType = entry.getValue().getValue();
                        // A null value skips the gift-type load.
                        if (defaultGiftType != null) {
                            loadGiftType(defaultGiftType);
                        }
                        break;
                    case canSaleManReceiptUseDiscount:
                        // Read with getBooleanValue(Boolean.TRUE) rather than Boolean.valueOf, in
                        // line with the field's initial true.
                        canSaleManReceiptUseDiscount = entry.getValue().getBooleanValue(Boolean.TRUE);
                        break;
                    case canTruckSaleFee:
                        canTruckSaleFee = entry.getValue().getBooleanValue(Boolean.TRUE);
                        break;
                    case operationsUnLocationControl:
                        lastKeyword = entry.getValue().getValue();
                        if (orderType != 2) {
                            handleLocationControl(canAppLocation, lastKeyword);
                        }
                        break;
                    case canAppBillingChangeMold:
                        canAppBillingChangeMold = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case requireReturnReason:
                        isLoadingMore = Boolean.valueOf(entry.getValue().getValue());
                        break;
                    case defaultReturnReason:
                        defaultReturnReason = entry.getValue().getValue();
                        // A null value skips the return-reason load.
                        if (defaultReturnReason != null) {
                            loadReturnReason(defaultReturnReason);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 获取定位
     *
     * @param canAppLocation
     */
    public void getLocationInformation(boolean canAppLocation) {
        if (canAppLocation) {
            locationUtils.start();
        }
    }

    /**
     * 对是否定位控制操作
     */
    private void handleLocationControl(boolean canAppLocation, String lastKeyword) {
        // Because && binds tighter than ||, a keyword of "0" requests the location permission
        // whatever canAppLocation is, while an empty or null keyword does so only when
        // canAppLocation is true.
        if (BooleanUtils.isTrue(canAppLocation) && StringUtils.isEmpty(lastKeyword) || (lastKeyword != null && "0".equals(lastKeyword))) {
            fineLocationPermissions();
        } else if (BooleanUtils.isTrue(canAppLocation) && StringUtils.isNotEmpty(lastKeyword)) {

            // Runtime permission checks exist only from Android 6.0 (API 23). Below it, a
            // non-empty keyword other than "0" does nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //权限判断
                int check = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                int coarse = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                // "1" only warns with a toast. "2" blocks the screen: if either permission is
                // denied or location services are off, the dialog's button closes the activity.
                // Any other keyword leaves things as they are.
                if ("1".equals(lastKeyword)) {
                    // Both fine and coarse location must be granted; denying either one is enough
                    // to warn.
                    if (check == PackageManager.PERMISSION_DENIED || coarse == PackageManager.PERMISSION_DENIED) {
                        ToastUtils.showLong("获取定位失败，请检测App定位权限！");
                    }
                } else if ("2".equals(lastKeyword)) {
                    if (check == PackageManager.PERMISSION_DENIED || coarse == PackageManager.PERMISSION_DENIED || BooleanUtils.isFalse(isLocationEnabled())) {
                        DialogUtils.showDialog_l(BillingActivity.this, R.string.location, this.getString(R.string.locate_failure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    } else {
                        // Only reached with keyword "2", both permissions granted and location
                        // services on.
                        isAscending = false;
                    }
                }
            }
        }
    }

    /**
     * 判断设备定位服务是否开启
     */
    public boolean isLocationEnabled() {
        // From API 19 the LOCATION_MODE setting is read, where 0 means off; a missing setting
        // counts as off. Older versions check the list of allowed providers, where an empty list
        // means none is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return !TextUtils.isEmpty(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        }
    }

    /**
     * 加载退货原因详情
     *
     * @param defaultReturnReason
     */
    private void loadReturnReason(String defaultReturnReason) {
        LoadReturnReasonDetailAsyncTask task = new LoadReturnReasonDetailAsyncTask(this, defaultReturnReason);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadReturnReasonDetailAsyncTaskResult>() {
            @Override
            public void action(LoadReturnReasonDetailAsyncTaskResult result) {
                // The status is not checked; returnReason takes whatever the result holds,
                // possibly null.
                if (result != null) {
                    returnReason = result.getReturnReason();
                }
            }
        });
        task.execute();
    }

    /**
     * 加载用户参数设置
     */
    private void loadUserSetting(final EnterpriseUserSetting.Code settingCode) {
        showCancelableLoading(R.string.load_user_data);
        LoadEnterpriseUserSettingDetailAsyncTask task = new LoadEnterpriseUserSettingDetailAsyncTask(this, settingCode);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserSettingDetailAsyncTaskResult result) {
                final AsyncTaskResult callbackResult = result;
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result,
                            Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                            BillingActivity.this, callbackResult, R.string.loading_user_fail));
                                    dismissLoading();
                                    finish();
                                }
                            });
                    } else {
                        // Only these three codes change state; any other code is ignored.
                        switch (settingCode) {
                            case defaultReturnWarehouse:
                                if (result.getEnterpriseUserSetting() != null) {
                                    defaultReturnWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                                }
                                break;
                            case orderGoodsQtyForTruckSale:
                            case orderGoodsQtyForNonTruckSale:
                                if (result.getEnterpriseUserSetting() != null) {
                                    orderGoodsQtys = result.getEnterpriseUserSetting().getEnumsValue(OrderUtils.OrderGoodsQty.class);
                                } else {
                                    // The dialog does not stop the flow. loadingData or startCart
                                    // still runs below, with orderGoodsQtys left as it was,
                                    // possibly null.
                                    showGoSettingDialog(R.string.toast_selector_billing_num_tips);
                                }
                                // orderType 2 goes straight to the cart instead of loading page 0.
                                if (orderType == 2) {
                                    startCart(orderType);
                                } else {
                                    loadingData(0);
                                }
                                break;
                            case temporaryWarehouse:
                                if (result.getEnterpriseUserSetting() != null) {
                                    temporaryWarehouse = ObjectUtils.toString(result.getEnterpriseUserSetting().getValue());
                                }
                                // A non-empty temporary warehouse adds the switch icon on the
                                // right of the gift view.
                                if (StringUtils.isNotEmpty(temporaryWarehouse)) {
                                    giftView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_switch, 0);
                                }
                                break;
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, null, R.string.loading_user_fail));
                    dismissLoading();
                    finish();
                }
            }
        });
        task.execute();
    }


    /**
     * Only read by updateOrderApprove, where a non-empty value replaces the original order's
     * delivery warehouse.
     */
    private String currentWarehouse;//临时修改的配送仓库

    /**
     * Sets the title label to the truck-sale or visit-sale caption, appending the warehouse in
     * use, and may replace the order's delivery warehouse with the default return or temporary
     * warehouse.
     */
    private void setShowDeliveryWarehouse() {
        //是否已经分配了库存
        if (BooleanUtils.isFalse(hasAssignedWarehouse)) {
            // Until a warehouse has been assigned, deliveryWarehouse takes the order's value
            // before any override below.
            deliveryWarehouse = order.getDeliveryWarehouse();
        }
        if (order != null && StringUtils.isNotEmpty(order.getDeliveryWarehouse())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(BillingActivity.this))) {
                if (isTruckSale()) {
                    giftView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else if (billingSource == 1 && orderType == 41 && StringUtils.isNotEmpty(defaultReturnWarehouse)
                        && defaultReturnWarehouse != "") {
                    order.setDeliveryWarehouse(ObjectUtils.toString(defaultReturnWarehouse));
                    giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(defaultReturnWarehouse) + ")");
                } else if (!StringUtils.isEmpty(temporaryWarehouse) && orderType != 2) {
                    // Type 41 keeps the order's own warehouse even when a temporary warehouse is
                    // set; other types, except 2, switch to the temporary one.
                    if (orderType == 41) {
                        order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                        giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                    } else {
                        order.setDeliveryWarehouse(ObjectUtils.toString(temporaryWarehouse));
                        giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(temporaryWarehouse) + ")");
                    }
                } else {
                    giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                }
            } else {
                if (isTruckSale()) {
                    giftView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                } else if (billingSource == 1 && orderType == 41 && StringUtils.isNotEmpty(defaultReturnWarehouse)
                        && defaultReturnWarehouse != "") {
                    order.setDeliveryWarehouse(ObjectUtils.toString(defaultReturnWarehouse));
                    giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(defaultReturnWarehouse) + ")");
                } else if (billingSource == 1) {
                    // This shows the customer's warehouse but leaves the order's delivery
                    // warehouse unchanged.
                    giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(customer.getDeliveryWarehouse()) + ")");
                } else {
                    giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(order.getDeliveryWarehouse()) + ")");
                }
            }
            // Runs after the branches above so currentWarehouse holds any override they applied.
            currentWarehouse = order.getDeliveryWarehouse();
        } else {
            if (isTruckSale()) {
                giftView.setText(getString(R.string.truck_sale_order));
            } else {
                giftView.setText(getString(R.string.visit_sale_order));
            }
        }
    }

    private void showGoSettingDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.personal_setting);
        builder.setMessage(id);
        // The dialog can't be dismissed, so its only exit is the settings screen, which also
        // finishes this activity.
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.go_setup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BillingActivity.this, PersonalSettingActivity.class);
                BillingActivity.this.startActivity(intent);
                BillingActivity.this.finish();
            }
        });
        builder.create().show();
    }

    private void loadingData(final int loadType) {
        // Once goodsList is set, no request is made; this only ends the refresh, error and loading
        // indicators.
        if (goodsList != null) {
            listView.onRefreshComplete();
            loadErrorViewManager.hide();
            dismissLoading();
            return;
        }

        String lastBrand = PrincipalUtils.getLastBrand(this);
        List<String> params = null;
        // An empty saved brand string leaves params null, so no brand filter is sent.
        if (StringUtils.isNotEmpty(lastBrand)) {
            params = new ArrayList<>();
            String[] brands = lastBrand.split(",");
            if (brands != null && brands.length > 0) {
                for (String brand : brands) {
                    params.add(brand);
                }
            }
        }
        String warehouse = order.getDeliveryWarehouse();
        // With permission to order all stock, non-truck sales query every warehouse; truck sales
        // stay limited to the order's warehouse.
        if (canOrderAllStock && !isTruckSale()) {
            warehouse = null;
        }
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, loadType, params, order.getCustomer(),
                warehouse, selectType, mKeyword, false, mParams, sortOrders);

        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, loadType, selectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> data, int loadedSize) {
                // Types 0 and -1 replace the list and restart the offset at 1; other loads append
                // and advance it by the loaded count, e.g. 1 plus 20 gives 21.
                if (loadType == 0 || loadType == -1) {
                    mBillingAdapter.notifyDataSetChanged(data);
                    pageIndex2 = 1;
                } else {
                    mBillingAdapter.addItems(data);
                    pageIndex2 = pageIndex2 + loadedSize;
                }

                // An empty first history load triggers one reload with type 0; the reload's
                // callback runs after isFirst is cleared below, so this cannot repeat.
                if (CollectionUtils.isEmpty(data) && selectType == GoodsSelectType.history && isFirst) {
                    initOrderButton(false);
                    loadingData(0);
                }
                refreshStatusBar();
                listView.onRefreshComplete();

                // A null result leaves any error view in place.
                if (data != null) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
                isFirst = false;

                // Package-promotion goods are dropped from every tab except promotion. They are
                // removed after pageIndex2 has already counted them, so the offset still matches
                // the number of rows the server returned.
                if (!selectType.equals(GoodsSelectType.promotion) && CollectionUtils.isNotEmpty(data)) {
                    //移除套餐促销商品
                    for (GoodsVo vo : data) {
                        if (vo != null && StringUtils.isNotEmpty(vo.getPackagePromotion())) {
                            mBillingAdapter.removeItem(vo);
                        }
                    }
                }
            }

            @Override
            public void loadError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // A retry always reloads from the first page.
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();

    }

    private void initClick() {
        setViewClickListener(R.id.txt_title, this);//点击仓库
        setViewClickListener(R.id.txt_title_small, this);//点击仓库
        setViewClickListener(R.id.tv_usually_orders, this);//常订
        setViewClickListener(R.id.tv_all, this);//全部
        setViewClickListener(R.id.tv_promotion, this);//促销
        setViewClickListener(R.id.tv_recommend, this);//推荐
        setViewClickListener(R.id.tv_yet_record, this);//新品
        setViewClickListener(R.id.tv_in_stock, this);//有货
        setViewClickListener(R.id.ob_screen, this);//筛选
        setViewClickListener(R.id.ob_select_order_type, this);//选择订单类型
        setViewClickListener(R.id.btn_classify, this);//品牌筛选
        setViewClickListener(R.id.tv_finish, this);//完成
        setViewClickListener(R.id.tv_temporary, this);//修改临时仓库
        setViewClickListener(R.id.iv_menu, this);//菜单
        setViewClickListener(R.id.layout_cart, this);//购物车
        setViewClickListener(R.id.iv_scan, this);//扫一扫
        setViewClickListener(R.id.txt_discount, this);//折扣
        setViewClickListener(R.id.iv_search_result, this);//搜索
        setViewClickListener(R.id.iv_back, this);//返回
    }
    /**
     * Compared with 2, together with billingSource, to block a document-type switch.
     */
    private int billingMode = 0;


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
                    intent.putExtra("type", Common.RETURN_WAREHOUSE);
                    intent.putExtra("title", R.string.title_select_return_goods_warehouse);
                    intent.putExtra("name", currentWarehouse);
                    intent.putExtra("selector", selectorList);
                    startActivityForResult(intent, Common.RETURN_WAREHOUSE);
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

    /** 重新加载购物车 */
    private static final int ACTION_LOAD = 101;

    @Override
    public void onBackKey() {

        // A non-empty cart asks for confirmation first. -1 is RESULT_OK, the same result
        // onBackClick returns.
        if (billings.size() > 0) {
            showExitConfirmDialog();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("order_id", order.getId());
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * 开始开单
     */
    private void startCart(int aReturnOrderType) {
        // The load runs only while cartNotEmpty is false; later calls only toggle the rate and
        // total rows.
        if (!cartNotEmpty) {
            showCancelableLoading(R.string.common_loading);
            goodsIds = new ArrayList<>();
            // brandNames is reset here because collectPromotionGoodsIds appends to this field and
            // returns it. Without the reset, each restart would add the same ids again.
            brandNames = new ArrayList<>();
            editLocked = false;
        /* 开始初始化操作*/
            if (shoppingCartManager == null) {
                // The manager is built once. The customer, truck-sale flag, return flag and
                // quantity rules are read only at this moment, so later changes to those fields do
                // not reach it.
                shoppingCartManager = new ShoppingCartManager(this, order.getCustomer(),
                        isTruckSale(), billingReturn, allowBeyondCarQty, allowBeyondSaleQty, orderGoodsQtys);
            }

            goodsIds = collectGoodsIds(billings);
            // The returned list is the brandNames field itself, so the assignment stores the same
            // object again.
            brandNames = collectPromotionGoodsIds(billings);
            /* 订单中含套餐促销商品时先加载促销商品，否则直接加载商品*/
            if (brandNames != null && brandNames.size() > 0) {
                loadPromotionGoods(brandNames, null);
            } else {
                loadGoods(goodsIds, null);
            }
            // Set before the asynchronous load finishes, so any later call to startCart, including
            // the one posted through ACTION_LOAD, skips the load and only updates the rate and
            // total rows.
            cartNotEmpty = true;
            resetTab(quantityView);
            updateCartIcon();
        }

        // The rate row is shown only when discount rates are used and the cart is not yet loaded.
        // The total row is shown once the cart is loaded.
        if (useDiscountRate) {
            if (cartNotEmpty) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
        if (cartNotEmpty) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }

    /**
     * 搜集订单明细里商品id的方法。
     */
    private List<String> collectGoodsIds(List<Billing> aBillings) {
        List<String> goodsIds = new ArrayList<>();

            /* 筛选购物车中的商品id*/
        for (Billing billing : aBillings) {
            goodsIds.add(billing.getGoodsId());
        }
        return goodsIds;
    }
    /**
     * 搜集属于套餐促销的商品Ids
     */
    private List<String> collectPromotionGoodsIds(List<Billing> aBillings) {

            /* 筛选购物车中的商品id*/
        for (Billing _billing : aBillings) {
            // Appends to the brandNames field rather than to a new list. Only lines with a package
            // promotion id count, and one id is added per such line, so a goods id can appear more
            // than once.
            if (StringUtils.isNotEmpty(_billing.getPackagePromotionId())){
                brandNames.add(_billing.getGoodsId());
            }

        }
        return brandNames;
    }

    /**
     * 加载购物车中的促销商品，完成后加载全部商品
     */
    private void loadPromotionGoods(List<String> brandNames, final String screeningTag) {
        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(
                this, 99, order.getCustomer(), brandNames, order.getDeliveryWarehouse(), GoodsSelectType.promotion, null, false, null, sortOrders);

        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(this, 0, selectType != GoodsSelectType.history) {

            @Override
            public void callback(List<GoodsVo> aVos, int aType) {
                if (CollectionUtils.isNotEmpty(aVos)) {
                    filteredGoodsVos = aVos;
                    // Uses the goodsIds field filled by startCart, not a parameter. Cart goods are
                    // loaded from here only when at least one promotion item comes back.
                    loadGoods(goodsIds, screeningTag);
                }
            }
        });
        task.execute();
    }

    /** 加载购物车商品 */
    private void loadGoods(List<String> goodsIds, final String screeningTag) {

        LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(this, 99, order.getCustomer(), goodsIds,
                order.getDeliveryWarehouse(), GoodsSelectType.all, null, false, null, sortOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(BillingActivity.this, 0, selectType != GoodsSelectType.history){

            @Override
            public void callback(List<GoodsVo> aGoodsVos, int aReturnOrderType) {
                if (aGoodsVos != null ) {
                    // A null tag, or any tag other than the screening tag, refreshes the cart
                    // list. Only the screening tag updates the goods list and posts ACTION_LOAD,
                    // so startCart runs again through the handler.
                    if ((null == screeningTag) || (!screeningTag.equals(BillingActivity.this.screeningTag))) {
                        listView.setAdapter(shoppingCartAdapter);
                        listView.setMenuCreator(cartSwipeMenuCreator);
                        shoppingCartAdapter.initGoods(aGoodsVos);
                        shoppingCartAdapter.initParameter(isAutoSelect);
                        shoppingCartAdapter.notifyDataSetChanged(billings);
                    } else {
                        mBillingAdapter.notifyDataSetChanged(aGoodsVos);
                        currentGoods = aGoodsVos;
                        mHandler.sendEmptyMessage(ACTION_LOAD);
                    }
                }
                // Set even when the result is null, so the cart counts as loaded and the loading
                // prompt is dismissed either way.
                cartNotEmpty = true;
                dismissLoading();
            }

            @Override
            public void loadError(String aMsg) {
                loadErrorViewManager.show(aMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // A retry always passes a null tag, so it fills the cart list even if the
                        // failed request came from screening.
                        loadGoods(BillingActivity.this.goodsIds, null);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /** 切换到记录列表 */
    private void switchToRecordTab() {
        // Nothing happens when the record tab is already the highlighted one.
        if (!codeView.equals(quantityView)) {
            loadErrorViewManager.hide();
            // Must run before highlightTab, because the snapshot records quantityView, the tab
            // highlighted before the switch, as the tab to return to.
            saveGoodsSnapshot();
            recordMode = true;
            filterRecords();
            highlightTab(codeView);
            // 记录模式下禁止点击筛选按钮
            setScreenButtonEnabled(false);
        }
    }

    private void saveGoodsSnapshot() {
        // Only the first snapshot is kept. A null goodsList means none is pending; it is cleared
        // again on restore, on tab change and on tab reset.
        if (goodsList == null) {
            previousTab = quantityView;
            goodsList = new ArrayList<>();
            goodsList.addAll(mBillingAdapter.getItems());
            savedScrollPosition = listView.getFirstVisiblePosition();
        }
    }

    private void restoreGoodsSnapshot() {
        // 恢复筛选按钮可用
        setScreenButtonEnabled(true);

        // With filter parameters in mParams, the list is reloaded from page 0 instead of being
        // restored from the snapshot, and the tab highlight is left unchanged.
        if (mParams == null) {
            highlightTab(previousTab);
            mBillingAdapter.notifyDataSetChanged(goodsList);
            listView.setSelection(savedScrollPosition);
            // The snapshot is dropped once shown, so the next switch to records takes a fresh one.
            goodsList = null;
            savedScrollPosition = 0;
        } else {
            goodsList = null;
            loadingData(0);
        }

    }

    /**
     * 设置筛选按钮是否可用
     */
    private void setScreenButtonEnabled(boolean enabled) {
        OrderButton screenButton = findViewById(R.id.ob_screen);

        // Disabling also removes the click listener, so in record mode the screen button cannot be
        // pressed, not just greyed out.
        if (screenButton != null) {
            if (enabled) {
                screenButton.setBackgroundResource(R.drawable.btn_common_selector);
                screenButton.setOnClickListener(this);
            } else {
                screenButton.setBackgroundResource(R.drawable.btn_not_click_back);
                screenButton.setOnClickListener(null);
            }
        }
    }

    private void selectGoodsTab(TextView currentTab) {
        if (cartNotEmpty) {
            quantityView = findViewById(R.id.txt_num);
        }
        // Picking the tab that is already highlighted does nothing. Once the cart is loaded, the
        // comparison is made against the txt_num view instead.
        if (!currentTab.equals(quantityView)) {
            switch (currentTab.getId()) {
                case R.id.tv_all:
                    selectType = GoodsSelectType.all;
                    sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                case R.id.tv_in_stock:
                    selectType = GoodsSelectType.inStock;
                    sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                case R.id.tv_promotion:
                    selectType = GoodsSelectType.promotion;
                    // The promotion and history tabs are requested without sort orders. The other
                    // tabs sort by code, then by creation date.
                    sortOrders = null;
                    break;
                case R.id.tv_recommend:
                    selectType = GoodsSelectType.recommend;
                    sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                    break;
                case R.id.tv_usually_orders:
                    selectType = GoodsSelectType.history;
                    sortOrders = null;
                    break;
                default:
                    break;
            }
            goodsList = null;
            recordMode = false;

            highlightTab(currentTab);
            setScreenButtonEnabled(true);

            // 显示加载提示
            showLoading();
            loadingData(0);

        }
    }

    /** 根据可用的商品显示类型初始化选中的标签 */
    private void initSelectedTab() {
        // Array order decides the starting tab. The loop stops at the first all, in-stock,
        // promotion or history entry.
        for (GoodsSelectType _goodsSelectType : Arrays.asList(goodsSelectTypes)) {
            if (GoodsSelectType.all.equals(_goodsSelectType)) {
                selectType = GoodsSelectType.all;
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                highlightTab(((TextView) findViewById(R.id.tv_all)));
                setScreenButtonEnabled(true);
                break;
            } else if (GoodsSelectType.inStock.equals(_goodsSelectType)) {
                selectType = GoodsSelectType.inStock;
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                highlightTab(((TextView) findViewById(R.id.tv_in_stock)));
                setScreenButtonEnabled(true);
                break;
            } else if (GoodsSelectType.promotion.equals(_goodsSelectType)) {
                selectType = GoodsSelectType.promotion;
                sortOrders = null;
                highlightTab(((TextView) findViewById(R.id.tv_promotion)));
                setScreenButtonEnabled(true);
                break;
            } else if (GoodsSelectType.history.equals(_goodsSelectType)) {
                selectType = GoodsSelectType.history;
                sortOrders = null;
                highlightTab(((TextView) findViewById(R.id.tv_usually_orders)));
                setScreenButtonEnabled(true);
                break;
            } else if (GoodsSelectType.recommend.equals(_goodsSelectType)) {
                selectType = GoodsSelectType.recommend;
                sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
                highlightTab((TextView) findViewById(R.id.tv_recommend));
                setScreenButtonEnabled(true);
            }
        }
        // 回到开单模式
        goodsList = null;
        recordMode = false;
        setScreenButtonEnabled(true);
    }

    private void highlightTab(TextView tab) {
        if (tab != null) {
            // Clears the previously highlighted tab before marking the new one. A null tab keeps
            // the current highlight.
            resetTab(this.quantityView);
            tab.setTextColor(getResources().getColor(R.color.order_selected_text));
            tab.setBackgroundResource(R.drawable.btn_select_goods_on);
            quantityView = tab;
        }
    }

    private void resetTab(TextView tab) {
        if (tab != null) {
            tab.setTextColor(getResources().getColor(R.color.common_gray_text));
            tab.setBackgroundResource(R.drawable.btn_select_goods_off);
        }
    }

    @Override
    public void onBackClick(View aView) {
        if (billings.size() > 0) {
            showExitConfirmDialog();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("order_id", order.getId());
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /** 退出时提示框 */
    private void showExitConfirmDialog() {
        int textResId;
        // Type 41 shows the return-order message; any other type shows the pending-order message.
        textResId = (orderType == 41 ? R.string.dialog_return_order_message : R.string.dialog_pending_order_message);
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(textResId)
                .setCancelable(true)
                .setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("order_id", order.getId());
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.deny, null)
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 20 and 165 are handled whatever the result code. All other requests are handled
        // only on RESULT_OK with data.
        if (requestCode == PrintManager.REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra("serializable", order);
                // The billings reach the next screen through the application object, not through
                // the intent.
                YkxApplication application = (YkxApplication)getApplication();
                // 将billings存到全局变量中
                application.setBillingsList(billings);
                finishWithResult(intent, true, false);
            } else {
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                ToastUtils.showShort(R.string.bluetooth_open_failed);
                finish();
            }
        } else if (requestCode == Common.PRINT_MODE) {
            if (data != null) {
                printModeId = data.getStringExtra("id");
                // The id "1" clears printFormatModel. Any other non-empty id selects the matching extraMap
                // entry, parsed as a JSON object, before printing.
                if ("1".equals(printModeId)) {
                    printFormatModel = null;
                    printAndFinish();
                } else if (StringUtils.isNotEmpty(printModeId) && extraMap != null && extraMap.size() > 0) {
                    printFormatModel = JSONObject.parseObject(extraMap.get(printModeId).toString());
                    printAndFinish();
                }
            }
        } else if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                /** 蓝牙设备连接返回 */
                case PrintManager.REQUEST_CONNECT_DEVICE: {
                    Bundle bundle = data.getExtras();
                    String address = bundle.getString(BluetoothListActivity.EXTRA_DEVICE_ADDRESS);
                    connectPrinter(address);
                    break;
                }
                case Common.REQUEST_PLACE_ORDER: {
                    OrderDtlVo orderDtlVo = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    OrderDtlVo giftVo = (OrderDtlVo) data.getSerializableExtra("gift");

                    // The gift is handled before the order line. A zero quantity removes it, a
                    // null quantity skips it, and saleMode is replaced only when the result
                    // carries one.
                    if (null != giftVo && null != giftVo.getSaleQty()) {
                        if (giftVo.getSaleQty().doubleValue() != 0) {
                            /* 获取选择的单位规格*/
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (saleMode != null) {
                                this.saleMode = saleMode;
                            }
                            setGift(giftVo);
                        } else {
                            removeGift(giftVo);
                        }
                    }

                    if (null != orderDtlVo && orderDtlVo.getSaleQty() != null) {
                        if (orderDtlVo.getSaleQty().doubleValue() != 0) {
                            /* 获取选择的单位规格*/
                            Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                            if (saleMode != null) {
                                this.saleMode = saleMode;
                            }
                            setOrderDtl(orderDtlVo);
                        } else {
                            clearOrderDtl(orderDtlVo);
                        }
                    }

                    shoppingCartAdapter.notifyDataSetChanged(billings);
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                }
                case Common.REQUEST_PLACE_ORDER_UNIT:
                    updateBillingFromIntent(data);
                    break;
                case 60:
                    try {
                        List<Record> tmpRecords = (List<Record>) data.getSerializableExtra("records");
                        // A null or empty list leaves record mode and clears the stored records.
                        if (tmpRecords != null && tmpRecords.size() > 0 ) {

                            /* 保存返回的记录 */
                            records = tmpRecords;

                            if (recordMode) {
                                // 有关键字筛选时更新筛选后的记录
                                if (StringUtils.isNotEmpty(mKeyword) && filteredRecords != null) {
                                    // filteredRecords is refilled with every returned record
                                    // before filterRecords runs with the current keyword.
                                    filteredRecords.clear();
                                    filteredRecords.addAll(tmpRecords);
                                    filterRecords();
                                } else {
                                    refreshRecordAdapter();
                                }
                            } else {
                                records = tmpRecords;
                                if (records.size() > 0) {
                                    // 切换到记录标签
                                    switchToRecordTab();
                                }
                            }
                        } else {
                            // 没有记录时退出记录模式
                            recordMode = false;
                            records.clear();
                            codeView.setBackgroundResource(R.drawable.btn_select_goods_off);
                            codeView.setTextColor(getResources().getColor(R.color.common_gray_text));
                            // The goods snapshot is restored only when the record tab is the
                            // highlighted one.
                            if (codeView.equals(quantityView)) {
                                restoreGoodsSnapshot();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                /** 扫码返回 */
                case Common.SCANNIN_GREQUEST_CODE: {
                    String resultCode1 = data.getStringExtra("result");
                    loadGoodsList(resultCode1);
                    break;
                }
                case Common.COMBINED_PROMOTION_ORDER: {
                    OrderDtlVo orderDtlVo = (OrderDtlVo) data.getSerializableExtra("order_dtl");
                    String promotionId = data.getStringExtra("promotion_id");
                    if (StringUtils.isNotEmpty(promotionId)) {

                        if (CollectionUtils.isEmpty(categoryNames)) {
                            categoryNames = new ArrayList<>();
                        }
                        // Each promotion id is kept once, whatever the number of returns.
                        if (!categoryNames.contains(promotionId)) {
                            categoryNames.add(promotionId);
                        }
                    }

                    if (orderDtlVo != null) {
                        if (orderDtlVo.getSaleQty() != null) {
                            if (orderDtlVo.getSaleQty().doubleValue() != 0) {
                                Goods.SaleMode saleMode = (Goods.SaleMode) data.getSerializableExtra("saleMode");
                                if (saleMode != null) {
                                    this.saleMode = saleMode;
                                }
                                setOrderDtl(orderDtlVo);
                            } else {
                                clearOrderDtl(orderDtlVo);
                            }
                        }
                    }

                    shoppingCartAdapter.notifyDataSetChanged(billings);
                    mBillingAdapter.notifyDataSetChanged();
                    break;
                }
                /** 选择返回后在标题中显示名称 */
                case Common.RETURN_WAREHOUSE: {
                    String warehouseName = data.getStringExtra("name");
                    currentWarehouse = warehouseName;
                    if (isTruckSale()) {
                        // The title shows the sale label followed by the warehouse name in
                        // parentheses.
                        giftView.setText(getString(R.string.truck_sale_order) + "(" + ObjectUtils.toString(currentWarehouse) + ")");
                    } else {
                        giftView.setText(getString(R.string.visit_sale_order) + "(" + ObjectUtils.toString(currentWarehouse) + ")");
                    }
                    break;
                }
                case Common.REQUEST_PLACE_ORDER_THREE_UNIT:
                    updateBillingFromIntent(data);
                    break;
                case ACTION_REQUEST_FINISH: {
                    findViewById(R.id.tv_finish).setEnabled(true);
                    editLocked = false;
                    OrderVo order1 = null;
                    // Which extra holds the order depends on the is_use_new_billing_way1
                    // preference. Without it, a return order arrives under "return_order" and
                    // other types under "add_order".
                    if (SharedPreferencesUtils.getBoolean(this, "user", "is_use_new_billing_way1", false)){
                        order1 = (OrderVo) data.getSerializableExtra("order");
                    } else {
                        if (order != null && order.getType() != null && order.getType().equals(Order.Type.returnOrder)) {
                            order1 = (OrderVo) data.getSerializableExtra("return_order");
                        } else {
                            order1 = (OrderVo) data.getSerializableExtra("add_order");
                        }
                    }

                    location = (MapLocation) data.getSerializableExtra("location_key");
                    if (order1 != null) {
                        order = order1;
                        boolean isPrint = data.getBooleanExtra("is_print", false);
                        boolean isSignature = data.getBooleanExtra("is_signature", false);

                        // With a signature, the order is saved only after ScrawlActivity returns
                        // as request 62, and that save never prints, so isPrint is not used on
                        // this path.
                        if (isSignature) {
                            startActivityForResult(ScrawlActivity.class, Common.REQUEST_SCRAWL);
                        } else {
                            saveOrder(isPrint);
                        }
                    }

                    break;
                }
                case Common.REQUEST_SCRAWL: {
                    findViewById(R.id.tv_finish).setEnabled(true);
                    String path = data.getStringExtra("img_path");
                    // The signature image path has to be on the order before it is saved.
                    order.setSignatureImageUrl(path);
                    saveOrder(false);

                    break;
                }
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED && data != null) {
            findViewById(R.id.tv_finish).setEnabled(true);
            editLocked = false;
            // A cancelled result still unlocks editing and keeps an order sent back under "order".
            OrderVo order1 = (OrderVo) data.getSerializableExtra("order");
            if (order1 != null) {
                order = order1;
            }
        }
        // Runs after every result, including requests that were not handled above.
        mBillingAdapter.notifyDataSetChanged();
    }

    /** 刷新开单明细 */
    private void updateBillingFromIntent(Intent data) {
        showLoading();

        Billing billing = (Billing) data.getSerializableExtra("billing");

        // A null billing, or one without data, changes nothing, but the lists and the total are
        // still refreshed.
        if (billing != null && billing.haveData()) {

            // After the loop, index is the position of the first line with the same goods id, or
            // billings.size() when there is none. The add below then either replaces in place or
            // appends. For example, cart [A, B, C] with B coming back gives index 1: B is removed
            // and the new B is inserted at 1. D gives index 3 and is appended.
            int index = 0;
            boolean found = false;

            for (Billing b : billings) {
                if (StringUtils.equals(b.getGoodsId(), billing.getGoodsId())) {
                    found = true;
                    break;
                }

                index++;
            }

            if (found) {
                billings.remove(index);
            }

            /* 替换同一商品原来的位置,未找到时追加到末尾 */
            billings.add(index >= 0 ? index : 0, billing);
        }

        mBillingAdapter.notifyDataSetChanged();
        shoppingCartAdapter.notifyDataSetChanged(billings);
        calculateTotal();
        dismissLoading();
    }

    // 动作请求代码
    private static final int ACTION_REQUEST_FINISH = 61; // 完成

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
                    if (loadGoodsListAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(BillingActivity.this, loadGoodsListAsyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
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
                    if (loadHandOverAccountsListAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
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

    /**
     * Order type that, like 1 and 41, sends the finish broadcast after a plain save.
     */
    private static final int NOT_SWIP_CAR_SAFES=82;

    /**
     * Compared against both orderType and billingType.
     */
    private static final int RETURN_ORDER_TYPE = 2;

    private static final int CAR_ORDER_SALE = 1;

    /**
     * Default auto-save step when the temporary_commodity preference is empty.
     */
    private static final int PAGER_SIZE = 20;

    private static final String SERIALIZABLE = "serializable";

    /**
     * 0 finishes directly after printing; setPostSaveStep sets 1 after a Bluetooth save.
     */
    private int afterPrintAction = 0;


    private void temporaryOrder(boolean isTemporary) {
        // A warehouse is only chosen for non-truck sales. Truck sales keep whatever delivery
        // warehouse the order already has.
        if (BooleanUtils.isFalse(order.getIsTruckSale())) {
            if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
                if (StringUtils.isEmpty(temporaryWarehouse)) {
                    // For order type 41 a non-empty default return warehouse takes precedence.
                    // Otherwise the customer's delivery warehouse is used when no temporary
                    // warehouse was picked.
                    if ((orderType == 41) && StringUtils.isNotEmpty(defaultReturnWarehouse)
                            && defaultReturnWarehouse != null) {
                        order.setDeliveryWarehouse(defaultReturnWarehouse);
                    } else {
                        order.setDeliveryWarehouse(customer.getDeliveryWarehouse());
                    }
                } else {
                    if ((orderType == 41) && StringUtils.isNotEmpty(defaultReturnWarehouse)
                            && defaultReturnWarehouse != "") {
                        order.setDeliveryWarehouse(defaultReturnWarehouse);
                    } else {
                        order.setDeliveryWarehouse(temporaryWarehouse);
                    }
                }
            } else {
                // With no last warehouse recorded, the order keeps its current delivery warehouse
                // unless the type-41 rule applies.
                if ((orderType == 41) && StringUtils.isNotEmpty(defaultReturnWarehouse)
                        && defaultReturnWarehouse != "") {
                    order.setDeliveryWarehouse(defaultReturnWarehouse);
                } else {
                    order.setDeliveryWarehouse(order.getDeliveryWarehouse());
                }
            }
        }

        // Receipt money is reset to zero on every temporary save.
        order.setReceiptMoney(BigDecimal.ZERO);
        List<OrderDtlVo> dtls = OrderUtils.getBillingParameter(billings);
        List<OrderStockDtlVo> stocks = OrderUtils.getRecordParameter(records);
        SaveOrderAsyncTask task = new SaveOrderAsyncTask(this, order, dtls, stocks, location, null, false, true,
                fromCarSales);
        // The id is captured here, before the save runs. On success the callback deletes the
        // temporary order under that id.
        task.setAsyncTaskCallback(new EditOrderAsyncTaskCallback(order.getId(), false, true, true, isTemporary));
        task.execute();
        showLoading(R.string.common_save_loading);
    }

    /**
     * Zero means finish straight after printing; any other value routes through finishWithResult
     * with the finish or update broadcast. Printing itself waits for the salesman load.
     */
    private void setPostSaveStep(int nextStep) {
        this.afterPrintAction = nextStep;
        if (order != null) {
            loadSalesmanData(order.getOperator()); //加载业务员
        }
    }

    private void printAndFinish() {
            // The salesman phone is copied only when the last lookup produced one.
            if(null != enterpriseUser && null!=enterpriseUser.getMobile()){
                order.setSalesmanPhone(enterpriseUser.getMobile());
            }
            PrintManager.printOrder(printFormatModel, order, orderDtlVos);
            Intent resultIntent = new Intent();
            if (afterPrintAction == 0) {
                dismissLoading();
                BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                this.finish();
            } else {
                if (orderType == CAR_ORDER_SALE) {
                    BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                } else {
                    resultIntent.setAction("ue.ykx.broadcast.order.update");
                    BroadcastManager.sendBroadcast(resultIntent);
                }
                finishWithResult(resultIntent, false, false);
            }
    }

    public void loadSalesmanData(String salesmanId) {
        LoadEnterpriseUserDetailAsyncTask task = new LoadEnterpriseUserDetailAsyncTask(this,salesmanId);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
            @Override
            public void action(LoadEnterpriseUserDetailAsyncTaskResult result) {
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
                    enterpriseUser = result.getEnterpriseUser();
                } else {
                    enterpriseUser = null;
                }
               // Printing goes on whether or not the salesman load succeeded. On failure
               // enterpriseUser is cleared, so no salesman from an earlier load is printed.
               proceedToPrint();

            }
        });
        task.execute();

    }



    private void proceedToPrint() {
        extraMap = getPrintModeVlaue();
        // With no print modes configured, printing runs with no extra parameters.
        if (extraMap == null || extraMap.size() == 0) {
            printFormatModel = null;
            printAndFinish();
        } else {
            if (extraMap != null && (extraMap.size() == 1 || extraMap.size() > 1)) {
                // Any non-empty print-mode map asks the user to pick. The choice returns through
                // onActivityResult with request code 0xA5, which also travels as the "type" extra.
                openSelector(R.string.title_select_print_mode, "", settingPrintMode(extraMap), 0xA5);
            } else {
                printFormatModel = null;
                printAndFinish();
            }
        }
    }

    private void openSelector(int titleRes, String selectTitle, ArrayList<SelectorObject> selectorList,
                              int selectorSwitch) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("title", titleRes);
        intent.putExtra("name", selectTitle);
        intent.putExtra("selector", selectorList);
        intent.putExtra("type", selectorSwitch);
        startActivityForResult(intent, selectorSwitch);
    }

    /**
     * 删除暂存的订单
     *
     * @param id
     */
    private void deleteTemporaryOrder(String id) {
        showCancelableLoading(R.string.in_process_of_rejected);
        // This local order shadows the field. Only the id is set, and the field is not touched.
        OrderVo order = new OrderVo();
        order.setId(id);

        DeleteOrderAsyncTask deleteOrderAsyncTask = new DeleteOrderAsyncTask(this, order, true);
        deleteOrderAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                // The outcome is only logged; nothing on screen changes and no retry happens.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    LogUtils.i("暂存订单: ", "删除失败！");
                } else {
                    LogUtils.i("暂存订单: ", "删除成功！");
                }
            }
        });
        deleteOrderAsyncTask.execute();
    }

    private void finishWithResult(Intent result, boolean isPrint, boolean isTemporaryOrder) {
        // A temporary save neither sets a result nor finishes, so the activity stays open for more
        // editing.
        if (isTemporaryOrder) {
            return;
        }

        result.putExtra("is_print", isPrint);
        result.putExtra("order_id", order.getId());
        result.putExtra("temporary_order", isTemporaryOrder);

        this.setResult(RESULT_OK, result);
        this.finish();
    }


    private void updateFooterVisibility() {
        // Finish and right panels show only when there are billing lines. For return orders the
        // right panel then follows whether the order is temporary.
        if (CollectionUtils.isNotEmpty(billings)) {

        finishView.setVisibility(View.VISIBLE);
        rightPanelView.setVisibility(View.VISIBLE);}else {
            finishView.setVisibility(View.GONE);
            rightPanelView.setVisibility(View.GONE);
        }

        if (orderType == RETURN_ORDER_TYPE || billingType == RETURN_ORDER_TYPE) {
            if (order != null) {
                if (order != null) {
                    if (BooleanUtils.isTrue(order.getIsTemporary())) {
                        rightPanelView.setVisibility(View.VISIBLE);
                    } else {
                        rightPanelView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void refreshStatusBar() {
        BigDecimal bigCount = BigDecimal.ZERO;
        BigDecimal smallCount = BigDecimal.ZERO;
        BigDecimal centerCount = BigDecimal.ZERO;
        int cartCount = 0;
        for (Billing billing : billings) {
            if (billing.haveOrderDtl() || billing.haveGift()) {
                // Counts lines, not units: a line with only a gift still counts once.
                cartCount++;
                if (billing.getOrderDtlBig() != null) {
                    bigCount = NumberUtils.add(bigCount, billing.getOrderDtlBig().getSaleQty());
                }
                if (billing.getGiftBig() != null) {
                    bigCount = NumberUtils.add(bigCount, billing.getGiftBig().getSaleQty());
                }
                if (billing.getOrderDtlCenter() != null) {
                    centerCount = NumberUtils.add(centerCount, billing.getOrderDtlCenter().getSaleQty());
                }
                if (billing.getGiftCenter() != null) {
                    centerCount = NumberUtils.add(centerCount, billing.getGiftCenter().getSaleQty());
                }
                if (billing.getOrderDtlSmall() != null) {
                    smallCount = NumberUtils.add(smallCount, billing.getOrderDtlSmall().getSaleQty());
                }
                if (billing.getGiftSmall() != null) {
                    smallCount = NumberUtils.add(smallCount, billing.getGiftSmall().getSaleQty());
                }
            }
        }

        if (cartCount > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(cartCount + "");
        } else {
            badgeView.setVisibility(View.GONE);
        }
        billingCountView.setText(cartCount + "");
        // The middle unit is shown only when non-zero. With no middle units, the text has only the
        // 整 and 散 parts.
        StringBuilder stringBuilder = new StringBuilder().append("整:")
                .append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigCount))
                .append(NumberUtils.isNotZero(centerCount)
                        ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(centerCount) : "")
                .append("  散:").append(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(smallCount));
        nameView.setText(ObjectUtils.toString(stringBuilder.toString()));
        totalMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(order.getTotalMoney()));

        int tempPageSize = 0;
        String temporaryCommodity = SharedPreferencesUtils.getString(this, "user", "temporary_commodity", "");
        if (StringUtils.isNotEmpty(temporaryCommodity)) {
            // The temporary_commodity preference overrides the page size and must hold an integer
            // string; Integer.parseInt throws otherwise.
            tempPageSize = Integer.parseInt(temporaryCommodity);
        } else {
            tempPageSize = PAGER_SIZE;
        }

        // Auto-saves the order each time the line count reaches the next multiple of the page
        // size. With the default 20 and pageIndex 1 the save fires at 20 lines; pageIndex then
        // becomes 2, so the next save waits for 40. Return orders auto-save only while the order
        // is temporary.
        if ((billingType != RETURN_ORDER_TYPE && cartCount >= tempPageSize * pageIndex)
                || (billingType == RETURN_ORDER_TYPE && order != null && BooleanUtils.isTrue(order.getIsTemporary())
                && cartCount >= tempPageSize * pageIndex)) {
            // Passing false means no "saved" toast. The callback is built with finishAfterSave
            // true, so finishWithResult returns early and the screen stays open.
            temporaryOrder(false);
            pageIndex++;
        }

        if (cartNotEmpty) {
            findViewById(R.id.tr_total).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tr_total).setVisibility(View.GONE);
        }
    }

    /**
     * 加载商品图片并大图展示
     *
     * @param imageBuinessID
     */
    private void loadGoodsImages(String imageBuinessID) {
        LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, imageBuinessID);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
            @Override
            public void action(LoadImageListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(BillingActivity.this, result, Common.LOAD, null);
                    } else {
                        List<String> urls = new ArrayList<>();
                        List<Image> images = result.getImageList();
                        if (CollectionUtils.isNotEmpty(images)) {
                            ArrayList<String> imageUrls = new ArrayList<>();
                            for (int i = 0, count = images.size(); i < count; i++) {
                                String imageSrcUrl = images.get(i).getSourceUrl();
                                // Images without a source URL are skipped. If none are left, the
                                // user gets the no-image toast instead of the viewer.
                                if (StringUtils.isNotEmpty(imageSrcUrl))
                                    imageUrls.add(imageSrcUrl);
                            }

                            if (CollectionUtils.isNotEmpty(imageUrls)) {
                                selectLargeImage(imageUrls);
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.no_image_data));
                            }
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.no_image_data));
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.loading_fail));
                }

                // Reached on every path, so the loading indicator is always dismissed.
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

    @Override
    public boolean obtainWidgetInfo() {
        if (listView.getHeight() != 0 && listHeightThreshold == 0) {
            // Recorded once, at the first non-zero height: a list 1000 px high gives a threshold
            // of 900. Returning false reports that this call only measured.
            listHeightThreshold = (int) (listView.getHeight() * 0.9);
            return false;
        }

        return true;
    }

    @Override
    public boolean isInputStatus() {
        // Once the list shrinks below 90% of its first height, the soft keyboard is treated as
        // showing. Before measuring, the threshold is 0 and this is always false.
        return listView.getHeight() < listHeightThreshold;
    }



    @Override
    public void onBackPressed() {
        // An open right drawer consumes the back press. Otherwise the exit dialog shows only when
        // there are billing lines; with none, the order id is returned with RESULT_OK.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            drawerOpen = false;
        } else {
            if (billings != null && billings.size() > 0) {
                showExitConfirmDialog();
            } else {
                Intent intent = new Intent();
                intent.putExtra("order_id", order.getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void refreshBillingList() {
        if (cartNotEmpty) {
            listView.setAdapter(mBillingAdapter);
            listView.setMenuCreator(mSwipeMenuCreator);
            mBillingAdapter.notifyDataSetChanged();
            // Must run before cartNotEmpty is cleared, because refreshStatusBar reads it to show
            // the total row.
            refreshStatusBar();
            cartNotEmpty = false;
            initEditText();
            highlightTab(quantityView);
        }
        updateCartIcon();
        if (useDiscountRate) {
            if (cartNotEmpty) {
                findViewById(R.id.tr_rate).setVisibility(View.GONE);
            } else {
                findViewById(R.id.tr_rate).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 判断点击位置，若点击位置为输入框，则不隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only while the drawer is open and only on ACTION_DOWN. The event always goes on to
        // super, so touches still reach their targets.
        if (drawerOpen) {

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View view = getCurrentFocus();
                if (editScreenFragment.isHideInput(view, ev)) {
                    editScreenFragment.hideSoftInput(view.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void loadCarSalesWarehouse(){

        LoadWarehouseListAsyncTask asyncTask = new LoadWarehouseListAsyncTask(this,null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                // On failure selectorList is left as it was. On success it is replaced, and an
                // empty warehouse list gives an empty selector list.
                if(result.getStatus() != AsyncTaskResult.SUCCESS){
                    AsyncTaskUtils.handleMessage(BillingActivity.this, result, Common.LOAD);
                }else {
                    List<String> warehouseList = result.getWarehouses();
                    selectorList = new ArrayList<SelectorObject>();
                    if(CollectionUtils.isNotEmpty(warehouseList)){
                        for (int i = 0, count = warehouseList.size(); i < count; i++){
                            SelectorObject object = new SelectorObject();
                            object.setName(warehouseList.get(i));
                            selectorList.add(object);
                        }
                    }
                }
            }
        });
        asyncTask.execute();
    }

    private void checkNotPushedOrders(){
        LoadisExistNotPushedOrderAsyncTask asyncTask=new LoadisExistNotPushedOrderAsyncTask(this);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadisExistNotPushedOrderAsyncTaskResult>() {
            @Override
            public void action(LoadisExistNotPushedOrderAsyncTaskResult result) {
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS) {
                    // An unsynced car-sale order that used prepayment deduction blocks new orders,
                    // and confirming the dialog closes this screen. A null or failed result lets
                    // the user carry on.
                    if (BooleanUtils.isTrue(result.getisExistNotPushedOrder())) {
                        DialogUtils.showDialog_l(getContext(), R.string.tips, "订单列表存在未同步，且使用了预收抵扣的车销订单，" +
                                "必须先同步此类订单后，才可以下单。", new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                }
            }
        });
        asyncTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each lifecycle override wraps the super call with the instrumentation hooks.
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (locationUtils != null) {
            locationUtils.stop();
        }
        super.onDestroy();
    }

    /**
     * Flags fixed per save: printRequested and finishAfterSave pick the success path,
     * deleteTemporary removes the temporary order by orderId, and showTemporarySuccess shows the
     * saved toast.
     */
    private class EditOrderAsyncTaskCallback implements AsyncTaskCallback {

        private boolean printRequested;
        private boolean finishAfterSave;
        private boolean deleteTemporary;
        private String orderId;
        private boolean showTemporarySuccess;

        public EditOrderAsyncTaskCallback(String orderId, boolean printRequested, boolean finishAfterSave,
                                          boolean deleteTemporary, boolean showTemporarySuccess) {
            this.orderId = orderId;
            this.printRequested = printRequested;
            this.finishAfterSave = finishAfterSave;
            this.deleteTemporary = deleteTemporary;
            this.showTemporarySuccess = showTemporarySuccess;
        }

        @Override
        public void action(AsyncTaskResult result) {
            int status = result.getStatus();
            switch (status) {
                case AsyncTaskResult.SUCCESS:

                    if (deleteTemporary) {
                        deleteTemporaryOrder(orderId);
                    }

                    if (showTemporarySuccess) {
                        ToastUtils.showShort(R.string.temporary_success);
                    }

                    Intent data = new Intent();
                    data.putExtra(SERIALIZABLE, order);
                    YkxApplication application = (YkxApplication) getApplication();
                    // The billing list is stored on the application before any branch finishes the
                    // activity.
                    application.setBillingsList(billings);

                    // Printing is only attempted when the save is not a finishing one. Over
                    // Bluetooth the print waits for the salesman lookup. Otherwise, if printing is
                    // enabled, the screen closes with is_print true. If neither holds, nothing
                    // further happens and the screen stays open.
                    if (printRequested && !finishAfterSave) {
                                if (PrintManager.isBluetoothConnection()) {
                                    orderDtlVos = OrderUtils.getBillingParameter(billings);
                                        setPostSaveStep(1);
                                } else if (PrintManager.isEnable(BillingActivity.this)) {

                                    if (orderType == CAR_ORDER_SALE || orderType == 41) {
                                        BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                                    }

                                    finishWithResult(data, true, false);
                                }
                    } else {
                        // Order types 1, 41 and 82 announce the finished order before closing;
                        // other types only return the result.
                        if (orderType == CAR_ORDER_SALE || orderType == 41 || orderType == NOT_SWIP_CAR_SAFES) {
                            BroadcastManager.sendBroadcast("ue.ykx.broadcast.order.finish", order);
                        }

                        finishWithResult(data, false, finishAfterSave);
                    }

                    break;
                // Status 6 gets its own dirty-data message; every other non-zero status goes
                // through the shared handler with code 5.
                case AsyncTaskResult.ERROR_UPDATE_DIRTY_DATA:
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BillingActivity.this, result, R.string.update_dirty_data_error));
                    break;
                default:
                    AsyncTaskUtils.handleMessage(BillingActivity.this, result, Common.SAVE);
                    break;
            }
            // Runs for every status, so the loading indicator never outlives the callback.
            BillingActivity.this.dismissLoading();
        }

    }
}
