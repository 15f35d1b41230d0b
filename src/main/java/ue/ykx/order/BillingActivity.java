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

/**
 * This screen is for billing goods into an order. It holds the goods list, the per-goods billings
 * and the shopping cart, and it handles clicks and edit-list actions.
 */
@NBSInstrumented
public class BillingActivity extends BaseActivity implements View.OnClickListener, EditListHandler.ActionControl {
    private static EnterpriseUserVo enterpriseUser;
    public NBSTraceUnit _nbs_trace;
    private boolean isEditable;
    private NumberKeyboardManager numberKeyboardManager;
    private TextView nameView;
    private Map<Setting.Code, Setting> settingMap;
    private boolean useDiscountRate;
    private boolean editLocked;
    private String approveGiftControl;
    private String approveModifiedPriceControl;
    private TextView codeView;
    private Customer customer;
    private GoodsSelectType[] goodsSelectTypes;
    private TextView totalMoneyView;
    private List<OrderDtlVo> orderDtlVos;
    private ImageView cartImage;
    private List<String> goodsIds;
    private List<GoodsStockAvailablePeriod> availablePeriods;
    private ShoppingCartManager shoppingCartManager;
    private TextView discountRateView;
    private String goodsCategoryLevels;
    private ReturnReason returnReason;
    private TextView quantityView;
    private int savedScrollPosition;
    private boolean allowBeyondCarQty;
    private boolean allowBeyondSaleQty;
    private String defaultGiftType;
    private String defaultReturnWarehouse;
    private ShoppingCartAdapter shoppingCartAdapter;
    private boolean isAutoSelect;
    private List<GoodsVo> goodsList;
    private ArrayList<SelectorObject> selectorList;
    private String orderRemark;
    private ImageView clearImageView;
    private String temporaryWarehouse;
    private GiftType giftType;
    private String creditFlag;
    private String deliveryAddress;
    private List<String> categoryNames;
    private List<String> brandNames;
    private PullToRefreshSwipeMenuListView listView;
    private View finishView;
    private View footerView;
    private TextView giftView;
    private TextView badgeView;
    private List<Record> records;
    private List<Record> selectedRecords;
    private TextView billingCountView;
    private List<GoodsVo> currentGoods;
    private boolean recordMode;
    private int lastPosition;
    private boolean currentGoodsLoaded;
    private boolean allGoodsLoaded;
    private OrderUtils.OrderGoodsQty[] orderGoodsQtys;
    private TextView filterTabText;
    private Goods.SaleMode saleMode;
    private TextView allTextView;
    private NewScreenFragmentEdit screenEditFragment;
    private NewScreenFragmentColon screenColonFragment;
    private TextView previousTab;
    private ShoppingCartFragment cartFragment;
    private OrderButton orderButton;
    private List<GoodsVo> filteredGoodsVos;
    private List<RoleAppPermission> rolePermissions;
    private FragmentManager fragmentManager;
    private OrderVo order;
    private List<Billing> billings;
    private NewLocationUtils locationUtils;
    private String locationAddress;
    private Map<String, Object> paramMap;
    private Map<String, Object> extraMap;
    private LoadErrorViewManager loadErrorViewManager;
    private String lastKeyword;
    private int orderType;
    private boolean creditCheckEnabled;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;
    private int pageIndex;
    private MapLocation location;
    private MapLocation mapLocation;
    private String deliveryWarehouse;
    public List<GoodsVo> mBackupReturnScreenDatasList;
    public CommonAdapter<GoodsVo> mBillingAdapter;
    public DrawerLayout mDrawerLayout;
    private String mKeyword;
    public FieldFilterParameter[] mParams;
    private int pendingIndex = 0;
    private boolean isFirst = true;
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;
    /**
     * Goods are sorted by code ascending, then by creation date ascending for equal codes.
     */
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders,
            LoadGoodsListAsyncTask.createDateAscOrders);
    private boolean billingReturn = false;
    private BigDecimal defaultDiscountRate = new BigDecimal(100);
    private boolean canOrderAllStock = false;
    private int pageSize = 11;
    private boolean isLoadingMore = false;
    private int billingSource = 0;
    private boolean manualApproveModifiedPrice = false;
    private boolean drawerOpen = false;
    private boolean isVisible = false;
    private boolean manualApproveUnnormalPrice = false;
    private boolean manualApproveGift = false;
    private boolean hasStockLimit = false;
    private boolean isEnabled = true;
    private boolean cartNotEmpty = false;
    private boolean canAppLocation = false;
    private String screeningTag = "from_screening";
    private boolean canSaleManReceiptUseDiscount = true;
    private boolean canTruckSaleFee = true;
    private boolean isApproveMode = false;
    private boolean isAmend = false;
    private boolean isChecked = false;
    protected boolean pendingRefresh = false;
    private String billTag = "mBillAct";
    private int tabIndex = 0;
    private Boolean fromCarSales = false;
    private int listHeightThreshold = 0;
    private String standardLabel = "\u6807\u51c6";
    private boolean isAscending = true;
    private String billingReturnFlag = null;
    private String filterKeyword = null;
    private boolean canAppBillingChangeMold = false;
    private boolean hasAssignedWarehouse = false;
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

            openItem1.setTitleSize(16);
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
                openItem2.setTitleSize(16);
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
            openItem.setWidth(ScreenInfo.dpCpx(88));
            openItem.setTitle(ue.ykx.R.string.edit);
            openItem.setTitleSize(16);
            openItem.setTitleColor(Color.WHITE);
            openItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The position is fixed when the menu is built, and the billing is read from
                    // the adapter only when the item is clicked.
                    Billing billing = (Billing) shoppingCartAdapter.getItem(position);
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
            openItem.setWidth(ScreenInfo.dpCpx(88));
            openItem.setTitle(ue.ykx.R.string.repeal);
            openItem.setTitleSize(16);
            openItem.setTitleColor(Color.WHITE);
            openItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Billing billing = (Billing) shoppingCartAdapter.getItem(position);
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
            // Pulling up loads the page at the current pageIndex.
            loadingData(pageIndex);
        }
    };
}
