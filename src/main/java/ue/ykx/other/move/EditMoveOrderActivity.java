/*
 * Builds or edits a goods move between an outgoing and an incoming warehouse. It works from a
 * server-loaded goods list and a local cart of MoveOrder objects, one per goods id, each holding
 * optional big, center and small unit detail rows. On start it resolves the warehouse codes and
 * loads the settings, and only that callback builds the views and requests page 0 of the goods.
 * Quantities come from the goods rows, from one-key fill rules, from filter fragments or from
 * saved details when editing. The moveOrders list is shared by reference with both adapters and
 * the cart click listener, so each replacement is pushed to all three. Completing the move passes
 * the cart to a finish screen, and its result drives a save or update task chosen by insideType.
 */
package ue.ykx.other.move;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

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

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListForMoveAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettingListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsListForMoveAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingListAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.SaveMoveAsyncTask;
import ue.core.biz.asynctask.UpdateMoveAsyncTask;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.vo.MoveDtlVo;
import ue.core.biz.vo.MoveVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.EditMoveOrderFinishActivity;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon;
import ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit;
import ue.ykx.other.move.adapter.GoodsVoForMoveListAdapter;
import ue.ykx.other.move.adapter.MoveShoppingCarListAdapter;
import ue.ykx.other.move.listener.MoveShoppingCarListOnItemClickListener;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.MoveOrderUtils;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * All clicks wired in initClick and initTextViews come back to the single onClick switch below, so
 * a new clickable view needs both a listener registration and a case there.
 */
@NBSInstrumented
public class EditMoveOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for ScrawlActivity. onActivityResult reads the signature path back under this
     * code before saving.
     */
    private static final int CUSTOM_CODE_SIGNATURE = 62;
    /**
     * Request code for EditMoveOrderFinishActivity. Its result carries move, move_dtls, type and
     * is_signature, which decide whether a signature is collected first.
     */
    private static final int START_ACTIVITY_FOR_EDIT_MOVE_ORDER_FINISH = 111;
    public NBSTraceUnit _nbs_trace;
    /**
     * One list view serves both modes: showCart swaps in cartAdapter and the cart click listener,
     * and the tab clicks swap goodsAdapter and onItemClickListener back in.
     */
    private PullToRefreshSwipeMenuListView goodsListView;
    private GoodsVoForMoveListAdapter goodsAdapter;
    /**
     * Unlike goodsAdapter, this adapter is handed the list to show on every notifyDataSetChanged
     * call, so a cart search result can be shown without changing moveOrders.
     */
    private MoveShoppingCarListAdapter cartAdapter;
    private NumberKeyboardManager numberKeyboardManager;
    private LoadErrorViewManager loadErrorManager;
    private ScreenManager screenManager;
    /**
     * Created in initEditText from the search box and goodsListView. Every click path calls
     * cancelEdit on it before acting, which ends any open quantity edit.
     */
    private EditStatusManager editStatusManager;
    private FragmentManager fragmentManager;
    private NewScreenFragmentEdit screenFragmentEdit;
    private NewScreenFragmentColon colonScreenFragment;
    /**
     * Keeps its own reference to the cart list and warehouse names. Wherever moveOrders is
     * replaced or the warehouses swap, its setters are called again, or it would edit a stale
     * list.
     */
    private MoveShoppingCarListOnItemClickListener cartItemClickListener;

    /**
     * List footer. After a page-0 load it is visible only when that page was empty, and tapping it
     * loads the current page again.
     */
    private View footerView;
    /**
     * 调入仓库
     */
    private String warehouseIn;

    /***
     * 调出仓库
     */
    private String warehouseOut;
    /***
     * 自动带出的商品类型值
     */
    private String autoGoodsTypeValue = "0";
    /**
     * Current goods tab. It is sent with every goods request, and unless it is promotion, goods
     * with a package promotion are dropped from the shown list after loading.
     */
    private GoodsMoveSelectType goodsMoveSelectType = GoodsMoveSelectType.all;
    /**
     * The move being edited, read from the "move" extra. finishMove creates one when absent, and
     * the finish screen result replaces it before saving.
     */
    private MoveVo moveVo;
    /**
     * Detail rows returned by the finish screen. saveOrUpdateMove sends them with moveVo.
     */
    private List<MoveDtl> moveDtlList;

    /**
     * The cart. Entries are matched by goods id, so addMoveOrder keeps at most one order per goods
     * id when adding through it.
     */
    private List<MoveOrder> moveOrders;
    /**
     * 从服务器获取的商品信息
     */
    private List<GoodsVoForMove> goodsVoList;
    private TextView settingEntryNum;
    /**
     * 单据分录数量
     */
    private TextView entryNumBadge;
    /**
     * Count in the cart status bar, covering only orders that have at least one detail row.
     */
    private TextView cartEntryNum;
    /**
     * 大单位合计数量
     */
    private BigDecimal totalLuQty = BigDecimal.ZERO;
    /**
     * 中单位数量
     */
    private BigDecimal totalMidQty = BigDecimal.ZERO;
    /**
     * 小单位合计数量
     */
    private BigDecimal totalQty = BigDecimal.ZERO;
    /**
     * 合计金额
     */
    private BigDecimal totalBigMoney = BigDecimal.ZERO;
    /**
     * Money for center and small unit rows. finishMove adds them to totalBigMoney for the move
     * total.
     */
    private BigDecimal totalCenterMoney = BigDecimal.ZERO;
    private BigDecimal totalMoney = BigDecimal.ZERO;
    private TextView totalText;
    private TextView cartTotal;
    private TextView warehouseInText;
    private TextView warehouseOutText;
    private ImageView cartImage;

    private TextView allTab;
    private TextView historySaleTab;
    private TextView promotionTab;
    /**
     * addEmptyText stores a Boolean tag: false means the next click fills the cart, true means it
     * empties it.
     */
    private TextView clearAllText, addEmptyText;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Settings map from LoadSettingListAsyncTask. applySettings reads only two codes from it.
     */
    private Map<Setting.Code, Setting> settings;
    /**
     * 商品分类分级设置
     */
    private String categoryLevelsValue;
    /**
     * 是否是首次进入
     */
    private boolean isFirst = true, firstLoad = true, keywordChanged = false;
    /**
     * True unless both warehouse codes match both warehouse names. It changes which quantities are
     * sent and filled.
     */
    private boolean isReturnMode = false;
    private DrawerLayout mDrawerLayout;
    /**
     * Default to empty strings so the isNotEmpty checks in updateReturnMode see a value even when
     * no branch in onCreate assigns them.
     */
    private String warehouseInCode = "", warehouseOutCode = "";

    /**
     * goodsIds is assigned only in initData. classifiedGoodsIds is rebuilt from the cart on each
     * classify click and handed to the colon fragment.
     */
    private List<String> goodsIds, classifiedGoodsIds = new ArrayList<>();
    private String searchKeyWord;
    private boolean cartMode = false;
    private TableRow cartStateRow, stateRow;
    /**
     * Filter parameters from the screen fragment. Null means no filter, and they are sent with
     * every goods request.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Result of the last cart search, or null when no search is active. The swipe delete in cart
     * mode indexes into it while it is non-empty.
     */
    private List<MoveOrder> searchedOrders;
    private boolean compareWithStock = false;
    /**
     * Next page to request. It becomes 1 after page 0 and then grows by the size value each later
     * page reports.
     */
    private int page;
    /**
     * Set when a page above 0 starts loading. loadGoodsList returns early while it is set, so
     * repeated scroll-end events do not stack requests.
     */
    private boolean loadingNextPage;
    private boolean isShowGoodsFormat;
    private boolean isFirstShowGoodsCode;//是否第一次显示商品编码
    //临时收货仓
    private String temporaryWarehouse = "";

    /**
     * Set when the classify drawer opens and cleared when back closes it. It turns on the keyboard
     * check in dispatchTouchEvent.
     */
    private boolean drawerOpened;
    //车销要货价格来源设置
    private boolean isPriceFromSource = false;
    /**
     * From the "type" extra, -1 when absent. 2 means an existing move is being edited and later
     * selects updateMove; 1 stamps today's date in finishMove.
     */
    private int insideType;
    /**
     * Found and disabled only in edit mode, so the warehouses of an existing move cannot be
     * swapped.
     */
    private ImageView moveImage;

    /**
     * Setup runs in this order: fragments, a price-source setting request, warehouse names and
     * codes, then loadSettings. Views and the first goods load are built only inside the settings
     * callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_move_order);
        insideType = getIntent().getIntExtra("type", -1);
        moveVo = (MoveVo) getIntent().getSerializableExtra("move");
        initFragments();
        //加载要货价格来源设置
        loadIsPrintPrice(Setting.Code.carRequirePriceSource);
        temporaryWarehouse = SharedPreferencesUtils.getString(getApplication(), "user", "temporary_delivery_warehouse", StringUtils.EMPTY);
        // Editing takes both warehouse names from the move itself. Otherwise the auto-fill type
        // comes from the intent, and an empty value falls back to "0", which matches neither fill
        // rule in applyStockQty.
        if (insideType == 2 && moveVo != null) {
            warehouseIn = moveVo.getWarehouseIn();
            warehouseOut = moveVo.getWarehouseOut();
            moveImage = (ImageView) findViewById(R.id.iv_move);
            moveImage.setEnabled(false);
        } else {
            //读取自动带出的商品类型的值
            autoGoodsTypeValue = getIntent().getStringExtra("auto_goods_type_value");
            if (StringUtils.isEmpty(autoGoodsTypeValue))
                autoGoodsTypeValue = "0";
        }

        //判断是否是仓库员
        if ((PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) ||
                (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.whKeeper.equals(PrincipalUtils.getLastRole(this))))
                && insideType == 2 && moveVo != null) {
            warehouseInCode = moveVo.getCarWarehouse();
            warehouseOutCode = moveVo.getSaleManWarehouse();
            if (StringUtils.isEmpty(warehouseInCode))
                warehouseInCode = moveVo.getWarehouseIn();
            if (StringUtils.isEmpty(warehouseOutCode))
                warehouseOutCode = moveVo.getWarehouseOut();
        } else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
            warehouseInCode = getIntent().getStringExtra("warehouse_in");
            warehouseOutCode = getIntent().getStringExtra("delivery_warehouse");
        } else if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
            warehouseInCode = PrincipalUtils.getLastWarehouse(this);
            warehouseOutCode = getIntent().getStringExtra("delivery_warehouse");
        } else {
            if (StringUtils.isEmpty(temporaryWarehouse)) {
                ToastUtils.showLong("请注销后再试!");
            } else {
                warehouseInCode = temporaryWarehouse;
            }
            warehouseOutCode = getIntent().getStringExtra("delivery_warehouse");
        }
        // Asynchronous: initViews runs from its callback, so nothing below may use views that
        // initViews creates.
        loadSettings();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Called once, from the loadSettings callback, success or failure. The init calls depend on
     * their order: listeners need the keyboard manager, the list view needs the adapter and item
     * listener, and the search box needs the list view.
     */
    public void initViews() {
        setTitle(R.string.car_require_goods_select);
        findViewById(R.id.tv_finish).setVisibility(View.VISIBLE);
        isShowGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        isFirstShowGoodsCode = SharedPreferencesUtils.getBoolean(this, "user", "is_first_show_goods_code", false);
        moveOrders = new ArrayList<>();
        numberKeyboardManager = new NumberKeyboardManager(this);
        screenManager = new ScreenManager(this);
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_move_goods_list));

        // On the logistics login a new move takes both names from the intent extras, while an edit
        // keeps the names copied from moveVo in onCreate.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
            if (insideType != 2) {
                setTitle(R.string.add_goods_move);
                warehouseIn = getIntent().getStringExtra("warehouse_in");
                warehouseOut = getIntent().getStringExtra("delivery_warehouse");
            } else {
                setTitle(R.string.update_goods_move);
            }
        } else {
            // Other logins take the outgoing name from the intent and the incoming one from the
            // last warehouse, else the temporary warehouse. With neither, a toast is shown and
            // warehouseIn stays null.
            if (insideType != 2) {
                warehouseOut = getIntent().getStringExtra("delivery_warehouse");
                if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this)))
                    warehouseIn = PrincipalUtils.getLastWarehouse(this);
                else if (StringUtils.isEmpty(temporaryWarehouse)) {
                    ToastUtils.showLong("请注销后再试!");
                } else {
                    warehouseIn = temporaryWarehouse;
                }
            }
        }

        // Equal incoming and outgoing warehouses raise a dialog that cannot be cancelled and whose
        // only button leaves for personal settings.
        if (StringUtils.isNotEmpty(warehouseOut) && StringUtils.isNotEmpty(warehouseIn)) {
            if (warehouseIn.equals(warehouseOut)) {
                showGoSettingDialog(R.string.warehouse_out_not_warehouse_in);
            }
        }

        //设置了品牌时隐藏筛选
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastBrand(this)))
            goneScreen();
        // Must run after the names and codes above are final, since it compares them pairwise.
        isReturnMode = updateReturnMode();
        showBackKey();
        goneOrder();
        initListAdapters();
        initListeners();
        initListView();
        initEditText();
        initTextViews();
        initClick();
        // The loading indicator is dismissed by the goods callback.
        showLoading();
        loadGoodsList(0);

        // These rows are looked up after the load starts. The load is asynchronous, so they are
        // assigned before any callback can reach showCart.
        cartStateRow = (TableRow) findViewById(R.id.layout_shopping_cart_state);
        stateRow = (TableRow) findViewById(R.id.layout_state);
        cartImage = (ImageView) findViewById(R.id.iv_cart);
    }


    /**
     * The drawer is locked closed, so it opens only through openDrawer on the classify click. Both
     * screen fragments are added up front under fixed tags, which showFragment later uses to find
     * the one to hide.
     */
    private void initFragments() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_edit_move_order);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        fragmentManager = getFragmentManager();
        //生成筛选fragment
        screenFragmentEdit = new NewScreenFragmentEdit();
        Bundle screenBundle = new Bundle();
        screenBundle.putBoolean("isChecked", false);
        screenFragmentEdit.setArguments(screenBundle);
        addFragment(screenFragmentEdit, "NEW_SCREEN_FRAGMENT");
        colonScreenFragment = new NewScreenFragmentColon();
        Bundle screenBundle2 = new Bundle();
        screenBundle2.putBoolean("isChecked", false);
        colonScreenFragment.setArguments(screenBundle2);
        addFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
    }

    /**
     * 加载要货价格来源设置
     */
    public void loadIsPrintPrice(final Setting.Code code) {
        // The callback only reads the carRequirePriceSource case. A failed status goes to
        // handleMessage, and a null result shows a load-failure toast.
        LoadSettingDetailAsyncTask loadSettingDetailAsyncTask = new LoadSettingDetailAsyncTask(this, code);
        loadSettingDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditMoveOrderActivity.this, result, Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            switch (code) {

                                case carRequirePriceSource:
                                    if ("0".equals(setting.getStringValue())) {
                                        isPriceFromSource = false;
                                    } else {
                                        isPriceFromSource = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditMoveOrderActivity.this, result,
                            R.string.loading_user_fail));
                }
            }
        });
        loadSettingDetailAsyncTask.execute();
    }

    /**
     * Adds the fragment into the drawer's container and records the transaction on the back stack
     * under the same tag.
     */
    private void addFragment(BaseFragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fl_edit_move_order, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Shows the given fragment and hides the other one, found by tag, in a single back-stack
     * transaction. A tag matching neither case does nothing.
     */
    private void showFragment(BaseFragment fragment, String tag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction;
        switch (tag) {
            case "NEW_SCREEN_FRAGMENT":
                Fragment fragment2 = fragmentManager.findFragmentByTag("NEW_SCREEN_FRAGMENT_COLON");
                transaction = fragmentManager.beginTransaction();
                transaction.hide(fragment2);
                transaction.addToBackStack("hide_new_screen_fragment");
                transaction.show(fragment);
                transaction.commit();
                break;
            case "NEW_SCREEN_FRAGMENT_COLON":
                Fragment fragment3 = fragmentManager.findFragmentByTag("NEW_SCREEN_FRAGMENT");
                transaction = fragmentManager.beginTransaction();
                transaction.hide(fragment3);
                transaction.addToBackStack("hide_new_screen_fragment");
                transaction.show(fragment);
                transaction.commit();
                break;
        }
    }

    /**
     * The badge starts hidden and refreshView shows it once the cart has entries. The add/empty
     * button starts in its add state, visible only on the logistics login, and iv_move later
     * changes its visibility for other logins.
     */
    private void initTextViews() {
        entryNumBadge = (TextView) findViewById(R.id.txt_set_entry_num0);
        entryNumBadge.setVisibility(View.GONE);
        warehouseOutText = (TextView) findViewById(R.id.txt_warehouse_out);
        warehouseInText = (TextView) findViewById(R.id.txt_warehouse_in);

        allTab = (TextView) findViewById(R.id.tv_all);
        historySaleTab = (TextView) findViewById(R.id.tv_history_sale);
        promotionTab = (TextView) findViewById(R.id.tv_promotion);
        settingEntryNum = (TextView) findViewById(R.id.txt_set_entry_num);

        totalText = (TextView) findViewById(R.id.txt_total);
        warehouseOutText.setText(ObjectUtils.toString(warehouseOut));
        warehouseInText.setText(ObjectUtils.toString(warehouseIn));

        cartEntryNum = (TextView) findViewById(R.id.txt_shopping_car_set_entry_num);
        cartTotal = (TextView) findViewById(R.id.txt_shopping_car_total);
        clearAllText = (TextView) findViewById(R.id.tv_a_key_to_empty);
        clearAllText.setOnClickListener(this);
        addEmptyText = (TextView) findViewById(R.id.tv_edit_move_order_add_empty);
        addEmptyText.setOnClickListener(this);
        addEmptyText.setTag(false);
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp))
            addEmptyText.setVisibility(View.VISIBLE);

        // Shippers see the second and third tabs relabelled. switchGoodsType maps the same tabs to
        // signedDifference and returnedGoods for that role.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this))) {
            historySaleTab.setText(R.string.signed_difference);
            promotionTab.setText(R.string.returned_goods);
        }
    }

    private void initClick() {
        setViewClickListener(R.id.tv_finish, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.btn_classify, this);
        setViewClickListener(R.id.tv_all, this);
        setViewClickListener(R.id.tv_history_sale, this);
        setViewClickListener(R.id.tv_promotion, this);
        setViewClickListener(R.id.layout_cart, this);
        setViewClickListener(R.id.iv_move, this);
    }

    /**
     * The search box behaves differently by mode. In cart mode it filters moveOrders locally.
     * Otherwise it stores the keyword and reloads page 0 from the server.
     */
    private void initEditText() {
        EditText findEditText = (EditText) findViewById(R.id.et_find);
        findEditText.setHint(R.string.hint_find);
        findEditText.setHintTextColor(getColorValue(R.color.hint_text));
        findEditText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                if (cartMode) {
                    // searchForKeyword runs twice, and each call rebuilds searchedOrders, so the
                    // status bar and adapter show equal but separate lists. An empty keyword
                    // clears searchedOrders so swipe delete indexes the full cart again.
                    if (StringUtils.isNotEmpty(keyWord) && keyWord.length() > 0) {
                        cartAdapter.notifyDataSetChanged(searchForKeyword(keyWord));
                        refreshCartStatusBar(searchForKeyword(keyWord));
                    } else {
                        searchedOrders = null;
                        cartAdapter.notifyDataSetChanged(moveOrders);
                        refreshCartStatusBar(moveOrders);
                    }
                } else {
                    searchKeyWord = keyWord;
                    keywordChanged = true;
                    loadGoodsList(0);
                }
            }
        });
        findEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // EditStatusManager needs goodsListView, which is why initViews calls initListView before
        // this method.
        editStatusManager = new EditStatusManager(this, findEditText, goodsListView);
        if (goodsAdapter != null)
            goodsAdapter.setEditStatusManager(editStatusManager);
    }

    /**
     * 搜索
     */
    public List<MoveOrder> searchForKeyword(String keyword) {
        searchedOrders = new ArrayList<MoveOrder>();
        for (MoveOrder order : moveOrders) {
            if (order.getGoodsName().contains(keyword) || (order.getGoodsVoForMove() != null && StringUtils.isNotEmpty(order.getGoodsVoForMove().getBarcode()) && order.getGoodsVoForMove().getBarcode().contains(keyword))) {
                searchedOrders.add(order);
            }
        }
        return searchedOrders;
    }


    /**
     * The goods adapter shares the cart list, and its callback routes every add, remove and total
     * request back to addMoveOrder, removeMoveOrder and calculateTotal, so totals stay in step
     * with row edits.
     */
    private void initListAdapters() {
        goodsAdapter = new GoodsVoForMoveListAdapter(this, R.layout.item_edit_move_order, compareWithStock);
        goodsAdapter.setMoveOrders(moveOrders);
        goodsAdapter.setWarehouseIn(warehouseIn);
        goodsAdapter.setWarehouseOut(warehouseOut);
        goodsAdapter.setGoodsMoveSelectType(goodsMoveSelectType);
        goodsAdapter.setParameter(this, isShowGoodsFormat, isFirstShowGoodsCode, numberKeyboardManager);

        goodsAdapter.setInterface(new GoodsVoForMoveListAdapter.Callback() {
            @Override
            public void mRemoveMoveOrder(MoveOrder moveOrder) {
                removeMoveOrder(moveOrder);
            }

            @Override
            public void mNotifyDataSetChanged() {
                goodsAdapter.notifyDataSetChanged();
            }

            @Override
            public void mCalculateTotal() {
                calculateTotal();
            }

            @Override
            public void mSetMoveOrders(MoveOrder moveOrder) {
                addMoveOrder(moveOrder);
            }
        });

        cartAdapter = new MoveShoppingCarListAdapter(this, moveOrders, R.layout.item_move_cart);
        cartAdapter.setParamter(isShowGoodsFormat, isFirstShowGoodsCode);
    }

    /**
     * Pull-down reloads page 0. Pull-up, the scroll-end listener and a footer tap all request the
     * page in the page field, and loadGoodsList drops repeats while one is pending.
     */
    private void initListView() {
        goodsListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_move_goods_list);
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setShowBackTop(true);
        goodsListView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListView.setOnItemClickListener(onItemClickListener);
        goodsListView.setOnRefreshListener(onRefreshListener);
        //上拉加载更多的时候显示
        footerView = View.inflate(this, R.layout.footer_list, null);
        goodsListView.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showLoading();
                loadGoodsList(page);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        goodsListView.setMenuCreator(mSwipeMenuCreator);
        goodsListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadGoodsList(page);
            }
        });
    }

    /**
     * A goods row with a package promotion opens the combined promotion screen with the current
     * cart quantity. Any other row shows a goods info dialog.
     */
    private void initListeners() {
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                editStatusManager.cancelEdit();
                GoodsVoForMove goodsVoForMove = goodsAdapter.getItem(position);
                if (goodsVoForMove == null) {
                    ToastUtils.showLong("商品数据获取错误，请重试或联系客户！");
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                    Bundle bundle = new Bundle();
                    // getMoveOrder gives a fresh empty order for goods not in the cart, so
                    // haveMoveOrderDtl is false and the quantity sent stays 1.
                    MoveOrder order = getMoveOrder(goodsVoForMove.getGoodsId());
                    double num = 1;
                    if (order.haveMoveOrderDtl()) {

                        // The big unit quantity is used when present, otherwise the small one; the
                        // center unit is not consulted.
                        if (order.getMoveOrderDtlBig() != null) {
                            num = NumberUtils.toDouble(order.getBigMoveQty());
                        } else {
                            num = NumberUtils.toDouble(order.getSmallMoveQty());
                        }
                    }
                    bundle.putString("id", goodsVoForMove.getPackagePromotion());
                    bundle.putString("goods_name", goodsVoForMove.getName());
                    bundle.putDouble("order_num", num);
                    startActivityForResult(MoveCombinedPromotionGoodsActivity.class, bundle);
                } else {
                    editStatusManager.cancelEdit();
                    //显示商品信息对话框
                    GoodsVo goodsVo = new GoodsVo();
                    goodsVo.setName(goodsVoForMove.getName());
                    goodsVo.setSpec(goodsVoForMove.getSpec());
                    goodsVo.setBarcode(goodsVoForMove.getBarcode());
                    DialogUtils.showGoodsInfoDialog(EditMoveOrderActivity.this, goodsVo);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        };

        // The cart listener edits rows and calls back here to remove orders, refresh the status
        // bar, redraw the cart and end the search box edit.
        cartItemClickListener = new MoveShoppingCarListOnItemClickListener(this,
                new MoveShoppingCarListOnItemClickListener.ReturnResult() {

                    @Override
                    public void myRemoveMoveOrder(MoveOrder moveOrder) {
                        removeMoveOrder(moveOrder);
                    }

                    @Override
                    public void myRefreshStatusBar(List<MoveOrder> moveOrders) {
                        refreshCartStatusBar(moveOrders);
                    }

                    @Override
                    public void myNotifyDataSetChanged() {
                        cartAdapter.notifyDataSetChanged(moveOrders);
                    }

                    @Override
                    public void myCancelEdit() {
                        editStatusManager.cancelEdit();
                    }
                });
        // The listener gets the same cart list, keyboard and warehouse names. iv_move pushes new
        // values after a swap.
        cartItemClickListener.setMoveOrders(moveOrders);
        cartItemClickListener.setmNumberKeyboardManager(numberKeyboardManager);
        cartItemClickListener.setWarehouseOut(warehouseOut);
        cartItemClickListener.setWarehouseIn(warehouseIn);
    }

    /**
     * Pull-down marks the refresh complete right away. The goods callback calls onRefreshComplete
     * again when the data arrives.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadGoodsList(0);
            goodsListView.onRefreshComplete();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadGoodsList(page);
        }
    };

    /**
     * Built per row. In goods mode the button is grey for goods without details and only acts when
     * details exist. In cart mode it is always active.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, final int position) {
            GoodsVoForMove goodsVoForMove = goodsAdapter.getItem(position);
            // A missing row or goods id leads getMoveOrder to return a fresh, detail-less order.
            String goodsId = "";
            if (goodsVoForMove != null)
                goodsId = goodsVoForMove.getGoodsId();
            final MoveOrder moveOrder = getMoveOrder(goodsId);
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            if (cartMode) {
                deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
            } else if (moveOrder.haveMoveOrderDtl()) {
                deleteItem.setBackground(R.drawable.btn_slide_delete_selector);
            } else {
                deleteItem.setBackground(R.color.selected_gray);
            }
            deleteItem.setWidth(ScreenInfo.dpCpx(72));
            deleteItem.setTitle(R.string.repeal);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (cartMode) {
                        // While a cart search is active, the row position refers to searchedOrders
                        // and the matching order is removed by identity. Without a search the
                        // position indexes moveOrders directly.
                        if (CollectionUtils.isNotEmpty(searchedOrders))
                            moveOrders.remove(searchedOrders.get(position));
                        else
                            moveOrders.remove(position);
                        // Dropping the search makes the cart show the full list again after the
                        // deletion.
                        searchedOrders = null;
                        refreshCartStatusBar(moveOrders);
                        cartAdapter.notifyDataSetChanged(moveOrders);
                        calculateTotal();
                    } else {
                        if (moveOrder.haveMoveOrderDtl()) {
                            removeMoveOrder(moveOrder);
                        }
                        goodsAdapter.notifyDataSetChanged();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * Page 0 replaces the list and any higher page appends. A true first vararg reopens the cart
     * view once the data arrives, which iv_move uses when the cart is showing.
     */
    private void loadGoodsList(int page, boolean... isSaveShoppintCart) {
        // Only pages above 0 are guarded, so a page-0 reload always starts even while a next page
        // is loading.
        if (page != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        List<String> brands = null;
        String lastBrand = PrincipalUtils.getLastBrand(this);
        if (StringUtils.isNotEmpty(lastBrand)) {
            brands = new ArrayList<>();
            // The brand setting is a comma-separated id list: "a,b" becomes [a, b].
            String[] brandIds = lastBrand.split(",");
            if (brandIds != null && brandIds.length > 0) {
                for (String brandId : brandIds)
                    brands.add(brandId);
            }
        }
        // Promotions are requested for the manager and logistics logins only.
        boolean loadPromotion = PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) || PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp);
        // In return mode the auto goods type is sent as "0" whatever autoGoodsTypeValue holds.
        LoadGoodsListForMoveAsyncTask loadGoodsListAsyncTask = new LoadGoodsListForMoveAsyncTask(
                this, page, loadPromotion, brands, goodsMoveSelectType, isReturnMode ? "0" : autoGoodsTypeValue, isReturnMode, warehouseOutCode, warehouseInCode, searchKeyWord, mParams, null);
        loadGoodsListAsyncTask
                .setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(
                        this, page) {

                    @Override
                    public void callback(List<GoodsVoForMove> goodsVoList, int size) {

                        // The cached goodsVoList, used later by the one-key fill, is extended on
                        // later pages when it already has items, and replaced otherwise.
                        if (page >0 && CollectionUtils.isNotEmpty(EditMoveOrderActivity.this.goodsVoList) && EditMoveOrderActivity.this.goodsVoList.size() > 0) {
                            EditMoveOrderActivity.this.goodsVoList.addAll(goodsVoList);
                        } else {
                            EditMoveOrderActivity.this.goodsVoList = goodsVoList;
                        }

                        // After a later page, the footer is hidden only when that page was empty.
                        // After page 0 it is hidden when data came and shown when empty, so the
                        // user can tap to retry.
                        if (page > 0){
                            if (!CollectionUtils.isNotEmpty(goodsVoList)){
                                footerView.setVisibility(View.GONE);
                            }
                        }else {
                            if (CollectionUtils.isNotEmpty(goodsVoList)){
                                footerView.setVisibility(View.GONE);
                            }else {
                                footerView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Since && binds tighter than ||, the test is isFirst || (isReturnMode &&
                        // !firstLoad). In return mode only firstLoad is cleared, so isFirst stays
                        // true and each load fills stock again. In normal mode isFirst is cleared
                        // after the first fill.
                        if(insideType != 2){
                            if (isFirst || isReturnMode && !firstLoad) {
                                //进行该商品是否是购物车中商品的匹配
                                applyStockQty(goodsVoList);
                                if (isReturnMode) {
                                    firstLoad = false;
                                } else {
                                    isFirst = false;
                                }
                            }
                        }else if(insideType == 2 && isFirst){
                            initData();
                        }
                        if (ArrayUtils.isNotEmpty(isSaveShoppintCart) && BooleanUtils.isTrue(isSaveShoppintCart[0])) {
                            showCart();
                        }
                        // Page 0 resets the list and sets page to 1. A later page appends,
                        // releases the next-page guard and advances page by size: page 1 with a
                        // size of 20 makes the next request page 21.
                        if (page == 0) {
                            goodsAdapter.notifyDataSetChanged(goodsVoList);
                            EditMoveOrderActivity.this.page = 1;
                        } else {
                            loadingNextPage = false;
                            goodsAdapter.addItems(goodsVoList);
                            EditMoveOrderActivity.this.page += size;

                        }
                        goodsAdapter.setReturn(isReturnMode);
                        goodsListView.onRefreshComplete();
                        if (CollectionUtils.isNotEmpty(goodsVoList)) {
                            loadErrorManager.hide();
                        }

                        dismissLoading();

                        // Outside the promotion tab, package-promotion goods are removed from the
                        // adapter after it shows them. The goodsVoList cache still holds them.
                        if (!goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && CollectionUtils.isNotEmpty(goodsVoList)) {
                            for (GoodsVoForMove goodsVoForMove : goodsVoList) {
                                if (goodsVoForMove != null && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion()))
                                    goodsAdapter.removeItem(goodsVoForMove);
                            }
                        }
                    }

                    @Override
                    public void loadError(String message) {
                        loadErrorManager.show(message,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSActionInstrumentation.onClickEventEnter(v, this);
                                        showLoading();
                                        loadGoodsList(0);
                                        NBSActionInstrumentation.onClickEventExit();
                                    }
                                });
                    }
                });
        loadGoodsListAsyncTask.execute();
    }

    //物流端一键添加时重新加载商品并带入数量
    private void loadGoodsPage(int page) {
        // Sends its argument as the page, which also reaches the callback. After the list
        // arrives, the whole cached goodsVoList is filled into the cart.
        LoadGoodsListForMoveAsyncTask loadGoodsListAsyncTask = new LoadGoodsListForMoveAsyncTask(
                this, page, true, isReturnMode, true, warehouseOutCode, warehouseInCode, searchKeyWord, mParams, null);
        // Unlike loadGoodsList, this path neither sets nor clears loadingNextPage.
        loadGoodsListAsyncTask
                .setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(
                        this, page) {

                    @Override
                    public void callback(List<GoodsVoForMove> goodsVoList, int size) {
                        if (page >0 && CollectionUtils.isNotEmpty(EditMoveOrderActivity.this.goodsVoList) && EditMoveOrderActivity.this.goodsVoList.size() > 0) {
                            EditMoveOrderActivity.this.goodsVoList.addAll(goodsVoList);
                        } else {
                            EditMoveOrderActivity.this.goodsVoList = goodsVoList;
                        }

                        if (page > 0){
                            if (!CollectionUtils.isNotEmpty(goodsVoList)){
                                footerView.setVisibility(View.GONE);
                            }
                        }else {
                            if (CollectionUtils.isNotEmpty(goodsVoList)){
                                footerView.setVisibility(View.GONE);
                            }else {
                                footerView.setVisibility(View.VISIBLE);
                            }
                        }

                        if(insideType != 2){
                            if (isFirst || isReturnMode && !firstLoad) {
                                //进行该商品是否是购物车中商品的匹配
                                applyStockQty(goodsVoList);
                                if (isReturnMode) {
                                    firstLoad = false;
                                } else {
                                    isFirst = false;
                                }
                            }
                        }else if(insideType == 2 && isFirst){
                            initData();
                        }
                        if (page == 0) {
                            goodsAdapter.notifyDataSetChanged(goodsVoList);
                            EditMoveOrderActivity.this.page = 1;
                        } else {
                            goodsAdapter.addItems(goodsVoList);
                            EditMoveOrderActivity.this.page += size;

                        }
                        goodsAdapter.setReturn(isReturnMode);
                        goodsListView.onRefreshComplete();
                        if (CollectionUtils.isNotEmpty(goodsVoList)) {
                            loadErrorManager.hide();
                        }

                        dismissLoading();

                        if (!goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && CollectionUtils.isNotEmpty(goodsVoList)) {
                            for (GoodsVoForMove goodsVoForMove : goodsVoList) {
                                if (goodsVoForMove != null && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion()))
                                    goodsAdapter.removeItem(goodsVoForMove);
                            }
                        }
                        // After the usual list handling, the cart is filled from the entire cached
                        // list: outgoing stock in normal mode, stock in return mode.
                        if (BooleanUtils.isFalse(isReturnMode)) {
                            applyOutStockQty(EditMoveOrderActivity.this.goodsVoList);
                        } else {
                            applyStockQty(EditMoveOrderActivity.this.goodsVoList);
                        }
                    }

                    @Override
                    public void loadError(String message) {
                        // A retry from here goes through loadGoodsList, so the fill step below is
                        // not repeated.
                        loadErrorManager.show(message,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        NBSActionInstrumentation.onClickEventEnter(v, this);
                                        showLoading();
                                        loadGoodsList(0);
                                        NBSActionInstrumentation.onClickEventExit();
                                    }
                                });
                    }
                });
        loadGoodsListAsyncTask.execute();
    }

    /**
     * Returns false only when all four strings are non-empty and each code equals its name. With
     * codes A and B and names A and B the result is false. After iv_move swaps the names to B and
     * A it is true. It also stores the result in isReturnMode.
     */
    private boolean updateReturnMode() {
        if (StringUtils.isNotEmpty(warehouseInCode) && StringUtils.isNotEmpty(warehouseOutCode) && StringUtils.isNotEmpty(warehouseIn) && StringUtils.isNotEmpty(warehouseOut)) {
            if (warehouseInCode.equals(warehouseIn) && warehouseOutCode.equals(warehouseOut)) {
                isReturnMode = false;
            } else {
                isReturnMode = true;
            }
        } else {
            isReturnMode = true;
        }
        return isReturnMode;
    }


    /**
     * 单据详情，将moveDtlVo封装到moveOrder
     */
    private void initData() {
        YkxApplication application = (YkxApplication) getApplication();
        List<MoveDtlVo> moveDtlVo = application.getMoveOrderDetailsList();
        application.setMoveOrderDetailsList(null);
        moveOrders = new ArrayList<>();
        goodsIds = new ArrayList<>();
        if (moveDtlVo != null) {
            goodsIds = collectGoodsIds(moveDtlVo);
            loadGoodsForMoveDtls(moveDtlVo, goodsIds);
        }
    }

    /**
     * Appends each detail's goods id to the goodsIds field and returns that same list. A goods id
     * appearing in two details is added twice.
     */
    private List<String> collectGoodsIds(List<MoveDtlVo> moveDtlVos) {
        for (MoveDtlVo dtlVo : moveDtlVos) {
            goodsIds.add(dtlVo.getGoods());
        }
        return goodsIds;
    }

    /**
     * 根据返回的moveDtlVo去获取相应的商品信息
     */
    private void loadGoodsForMoveDtls(final List<MoveDtlVo> moveDtlVos, List<String> goodsids) {
        LoadGoodsListForMoveAsyncTask asyncTask = new LoadGoodsListForMoveAsyncTask(
                this,
                false, 99, goodsids, GoodsMoveSelectType.all, "0", false,
                moveVo.getWarehouseOut(), moveVo.getWarehouseIn(), null, null, null
        );
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(EditMoveOrderActivity.this, 0, false) {
            @Override
            public void callback(List<GoodsVoForMove> list, int maxResults) {
                applyMoveDtls(moveDtlVos, list);
            }

            @Override
            public void loadError(String message) {
                loadErrorManager.show(message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                showLoading();
                                loadGoodsForMoveDtls(moveDtlVos, goodsIds);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
            }
        });
        asyncTask.execute();
    }

    /**
     * 将moveOrderDtlVo赋值到moveOrder里面去
     * @param moveDtlVos
     * @param goodsVoForMoves
     */
    private void applyMoveDtls(List<MoveDtlVo> moveDtlVos, List<GoodsVoForMove> goodsVoForMoves) {
        if (CollectionUtils.isNotEmpty(goodsVoForMoves)) {
            MoveOrder order;
            BigDecimal price = BigDecimal.ZERO;
            for (MoveDtlVo vo : moveDtlVos) {
                price = vo.getMovePrice();
                // Reuses the cart's existing order for the goods, so several details of one goods
                // accumulate on a single order.
                order = getMoveOrder(vo.getGoods());
                for (GoodsVoForMove goodsVoForMove : goodsVoForMoves) {
                    if (StringUtils.equals(goodsVoForMove.getGoodsId(), vo.getGoods())) {
                        if (StringUtils.isNotEmpty(vo.getProductionDate()) && goodsVoForMove.getAvailablePeriod()!=null){
                            //如果有保质期则按照原本方式生成，并且合并
                            if (goodsVoForMove != null && goodsVoForMove.getSaleMode() != null
                                    && goodsVoForMove.getSaleMode() != Goods.SaleMode.sparePartsSales
                                    && StringUtils.equals(goodsVoForMove.getLuUnit(), vo.getMoveUnit())) {
                                List<MoveDtl> moveOrderDtlBigList = order.getMoveOrderDtlBigList();
                                if (CollectionUtils.isEmpty(moveOrderDtlBigList))
                                    moveOrderDtlBigList = new ArrayList<>();
                                // The contains check keeps the same detail object from being
                                // listed twice.
                                if (!moveOrderDtlBigList.contains(vo))
                                    moveOrderDtlBigList.add(vo);
                                order.setMoveOrderDtlBig(moveOrderDtlBigList);
                                order.setMoveOrderDtlBig(goodsVoForMove, vo);
                            }

                            if (goodsVoForMove != null && goodsVoForMove.getSaleMode() != null
                                    && goodsVoForMove.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                                    && StringUtils.equals(goodsVoForMove.getMidUnit(), vo.getMoveUnit())) {
                                List<MoveDtl> orderDtlCenterList = order.getMoveOrderDtlCenterList();
                                if (CollectionUtils.isEmpty(orderDtlCenterList))
                                    orderDtlCenterList = new ArrayList<>();
                                if (!orderDtlCenterList.contains(vo))
                                    orderDtlCenterList.add(vo);
                                order.setMoveOrderDtlCenter(orderDtlCenterList);
                                order.setMoveOrderDtlCenter(goodsVoForMove, vo);
                            }

                            if (goodsVoForMove != null && goodsVoForMove.getSaleMode() != null
                                    && goodsVoForMove.getSaleMode() != Goods.SaleMode.entireSales
                                    && StringUtils.equals(goodsVoForMove.getUnit(), vo.getMoveUnit())) {
                                List<MoveDtl> moveOrderDtlSmallList = order.getMoveOrderDtlSmallList();
                                if (CollectionUtils.isEmpty(moveOrderDtlSmallList))
                                    moveOrderDtlSmallList = new ArrayList<>();
                                if (!moveOrderDtlSmallList.contains(vo))
                                    moveOrderDtlSmallList.add(vo);
                                order.setMoveOrderDtlSmall(moveOrderDtlSmallList);
                                order.setMoveOrderDtlSmall(goodsVoForMove, vo);
                            }
                            // An order joins the cart once any unit slot is filled, and only once.
                            if (order.getMoveOrderDtlBig() != null || order.getMoveOrderDtlCenter() != null || order.getMoveOrderDtlSmall() != null) {
                                if (!moveOrders.contains(order))
                                    moveOrders.add(order);
                            }
                        }else {
                            if (goodsVoForMove != null && goodsVoForMove.getSaleMode() != null
                                    && goodsVoForMove.getSaleMode() != Goods.SaleMode.sparePartsSales
                                    && StringUtils.equals(goodsVoForMove.getLuUnit(), vo.getMoveUnit())) {
                                // The saved price is copied onto the goods only when the package
                                // promotions agree. StringUtils.equals treats two nulls as equal,
                                // so plain goods match too.
                                if (StringUtils.equals(goodsVoForMove.getPackagePromotion(), vo.getPackagePromotion())) {
                                    goodsVoForMove.setLuPrice(price);
                                }
                                order.setMoveOrderDtlBig(goodsVoForMove, vo);
                            }

                            if (goodsVoForMove != null && goodsVoForMove.getSaleMode() != null
                                    && goodsVoForMove.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                                    && StringUtils.equals(goodsVoForMove.getMidUnit(), vo.getMoveUnit())) {
                                if (StringUtils.equals(goodsVoForMove.getPackagePromotion(), vo.getPackagePromotion()))
                                    goodsVoForMove.setMidPrice(price);
                                order.setMoveOrderDtlCenter(goodsVoForMove, vo);
                            }

                            if (goodsVoForMove != null && goodsVoForMove.getSaleMode() != null
                                    && goodsVoForMove.getSaleMode() != Goods.SaleMode.entireSales
                                    && StringUtils.equals(goodsVoForMove.getUnit(), vo.getMoveUnit())) {
                                if (StringUtils.equals(goodsVoForMove.getPackagePromotion(), vo.getPackagePromotion()))
                                    goodsVoForMove.setPrice(price);
                                order.setMoveOrderDtlSmall(goodsVoForMove, vo);
                            }


                            if (order.getMoveOrderDtlBig() != null || order.getMoveOrderDtlCenter() != null || order.getMoveOrderDtlSmall() != null) {
                                if (!moveOrders.contains(order))
                                    moveOrders.add(order);
                            }
                        }
                    }
                }
            }
            // Orders with per-unit lists get each slot replaced by a fresh detail holding the
            // summed quantity: big details of 2 and 3 become one big detail of 5. Orders without
            // lists keep the single detail set above.
            for(MoveOrder orderr:moveOrders){
                if(CollectionUtils.isNotEmpty(orderr.getMoveOrderDtlBigList())) {
                    BigDecimal bigTotal = BigDecimal.ZERO;
                    for(MoveDtl dtl:orderr.getMoveOrderDtlBigList()) {
                        bigTotal = NumberUtils.add(bigTotal, dtl.getMoveQty());
                    }
                    MoveDtl bigDtl = MoveOrderUtils.getMoveOrderDtlBig(orderr.getGoodsVoForMove());
                    bigDtl.setMoveQty(bigTotal);
                    orderr.setMoveOrderDtlBig(orderr.getGoodsVoForMove(), bigDtl);
                 }
                if(CollectionUtils.isNotEmpty(orderr.getMoveOrderDtlCenterList())) {
                    BigDecimal midTotal = BigDecimal.ZERO;
                    for(MoveDtl dtl:orderr.getMoveOrderDtlCenterList()) {
                        midTotal = NumberUtils.add(midTotal, dtl.getMoveQty());
                    }
                    MoveDtl midDtl = MoveOrderUtils.getMoveOrderDtlCenter(orderr.getGoodsVoForMove());
                    midDtl.setMoveQty(midTotal);
                    orderr.setMoveOrderDtlCenter(orderr.getGoodsVoForMove(), midDtl);
                }
                if(CollectionUtils.isNotEmpty(orderr.getMoveOrderDtlSmallList())) {
                    BigDecimal smallTotal = BigDecimal.ZERO;
                    for(MoveDtl dtl:orderr.getMoveOrderDtlSmallList()) {
                        smallTotal = NumberUtils.add(smallTotal, dtl.getMoveQty());
                    }
                    MoveDtl smallDtl = MoveOrderUtils.getMoveOrderDtlSmall(orderr.getGoodsVoForMove());
                    smallDtl.setMoveQty(smallTotal);
                    orderr.setMoveOrderDtlSmall(orderr.getGoodsVoForMove(), smallDtl);
                }
            }
            // initData replaced moveOrders, so the new reference is pushed to the listener and
            // adapter.
            cartItemClickListener.setMoveOrders(moveOrders);
            goodsAdapter.setMoveOrders(moveOrders);
            goodsAdapter.notifyDataSetChanged();

            //如果为修改单且是第一次则直接显示购物车
            if(insideType == 2 && isFirst && CollectionUtils.isNotEmpty(moveOrders)) {
                cartMode = true;
                showCart();
            }
            // Cleared only when goods came back. An empty result leaves isFirst true, so later
            // loads call initData again.
            isFirst = false;
        }
        refreshWarehouseText();
        calculateTotal();
    }

    /**
     * Adds quantities per unit for each listed goods. Return mode adds positive stock. Otherwise
     * type "1" adds positive sale quantities, type "2" adds the absolute value of negative stock
     * (stock of -3 big units gives a big detail of 3), and any other type adds nothing. Each
     * addition recomputes totals through addMoveOrder.
     */
    private void applyStockQty(List<GoodsVoForMove> list) {
        if (list != null) {
            MoveOrder order;
            MoveDtl dtl;
            for (GoodsVoForMove goodsVoForMove : list) {
                order = getMoveOrder(goodsVoForMove.getGoodsId());
                if (isReturnMode) {
                    // compareTo returning 1 means strictly positive, so zero and negative stock
                    // add nothing here.
                    if (NumberUtils.isNotZero(goodsVoForMove.getStockLuQty()) && goodsVoForMove.getStockLuQty().compareTo(BigDecimal.ZERO) == 1) {
                        dtl = new MoveDtl();
                        dtl.setGoods(goodsVoForMove.getGoodsId());
                        dtl.setMoveUnit(goodsVoForMove.getLuUnit());
                        dtl.setMoveQty(goodsVoForMove.getStockLuQty());
                        order.setMoveOrderDtlBig(goodsVoForMove, dtl);
                        addMoveOrder(order);
                    }
                    if (NumberUtils.isNotZero(goodsVoForMove.getStockMidQty()) && goodsVoForMove.getStockMidQty().compareTo(BigDecimal.ZERO) == 1) {
                        dtl = new MoveDtl();
                        dtl.setGoods(goodsVoForMove.getGoodsId());
                        dtl.setMoveUnit(goodsVoForMove.getMidUnit());
                        dtl.setMoveQty(goodsVoForMove.getStockMidQty());
                        order.setMoveOrderDtlCenter(goodsVoForMove, dtl);
                        addMoveOrder(order);
                    }

                    if (NumberUtils.isNotZero(goodsVoForMove.getStockQty()) && goodsVoForMove.getStockQty().compareTo(BigDecimal.ZERO) == 1) {
                        dtl = new MoveDtl();
                        dtl.setGoods(goodsVoForMove.getGoodsId());
                        dtl.setMoveUnit(goodsVoForMove.getUnit());
                        dtl.setMoveQty(goodsVoForMove.getStockQty());
                        order.setMoveOrderDtlSmall(goodsVoForMove, dtl);
                        addMoveOrder(order);
                    }
                } else {
                    if (autoGoodsTypeValue.equals("1")) {
                        if (NumberUtils.isNotZero(goodsVoForMove.getSaleLuQty()) && goodsVoForMove.getSaleLuQty().compareTo(BigDecimal.ZERO) == 1) {
                            dtl = new MoveDtl();
                            dtl.setGoods(goodsVoForMove.getGoodsId());
                            dtl.setMoveUnit(goodsVoForMove.getLuUnit());
                            dtl.setMoveQty(goodsVoForMove.getSaleLuQty());
                            order.setMoveOrderDtlBig(goodsVoForMove, dtl);
                            addMoveOrder(order);
                        }
                        if (NumberUtils.isNotZero(goodsVoForMove.getSaleMidQty()) && goodsVoForMove.getSaleMidQty().compareTo(BigDecimal.ZERO) == 1) {
                            dtl = new MoveDtl();
                            dtl.setGoods(goodsVoForMove.getGoodsId());
                            dtl.setMoveUnit(goodsVoForMove.getMidUnit());
                            dtl.setMoveQty(goodsVoForMove.getSaleMidQty());
                            order.setMoveOrderDtlCenter(goodsVoForMove, dtl);
                            addMoveOrder(order);
                        }

                        if (NumberUtils.isNotZero(goodsVoForMove.getSaleQty()) && goodsVoForMove.getSaleQty().compareTo(BigDecimal.ZERO) == 1) {
                            dtl = new MoveDtl();
                            dtl.setGoods(goodsVoForMove.getGoodsId());
                            dtl.setMoveUnit(goodsVoForMove.getUnit());
                            dtl.setMoveQty(goodsVoForMove.getSaleQty());
                            order.setMoveOrderDtlSmall(goodsVoForMove, dtl);
                            addMoveOrder(order);
                        }
                    } else if (autoGoodsTypeValue.equals("2")) {
                        //库存为负数时按其绝对值加入
                        if (goodsVoForMove.getStockLuQty() != null && goodsVoForMove.getStockLuQty().compareTo(BigDecimal.ZERO) == -1) {
                            dtl = new MoveDtl();
                            dtl.setGoods(goodsVoForMove.getGoodsId());
                            dtl.setMoveUnit(goodsVoForMove.getLuUnit());
                            dtl.setMoveQty(goodsVoForMove.getStockLuQty().abs());
                            order.setMoveOrderDtlBig(goodsVoForMove, dtl);
                            addMoveOrder(order);
                        }
                        if (goodsVoForMove.getStockMidQty() != null && goodsVoForMove.getStockMidQty().compareTo(BigDecimal.ZERO) == -1) {
                            dtl = new MoveDtl();
                            dtl.setGoods(goodsVoForMove.getGoodsId());
                            dtl.setMoveUnit(goodsVoForMove.getMidUnit());
                            dtl.setMoveQty(goodsVoForMove.getStockMidQty().abs());
                            order.setMoveOrderDtlCenter(goodsVoForMove, dtl);
                            addMoveOrder(order);
                        }
                        if (goodsVoForMove.getStockQty() != null && goodsVoForMove.getStockQty().compareTo(BigDecimal.ZERO) == -1) {
                            dtl = new MoveDtl();
                            dtl.setGoods(goodsVoForMove.getGoodsId());
                            dtl.setMoveUnit(goodsVoForMove.getUnit());
                            dtl.setMoveQty(goodsVoForMove.getStockQty().abs());
                            order.setMoveOrderDtlSmall(goodsVoForMove, dtl);
                            addMoveOrder(order);
                        }
                    }
                }

            }
        }
        // Runs even for a null list, so the badge and total text are redrawn in every case.
        refreshView();
    }

    /**
     * Fills every listed goods with its positive outgoing-stock quantity per unit. Zero or
     * negative values add nothing.
     */
    private void applyOutStockQty(List<GoodsVoForMove> list) {
        if (list != null) {
            MoveOrder order;
            MoveDtl dtl;
            for (GoodsVoForMove goodsVoForMove : list) {
                order = getMoveOrder(goodsVoForMove.getGoodsId());
                if (NumberUtils.isNotZero(goodsVoForMove.getOutStockLuQty()) && goodsVoForMove.getOutStockLuQty().compareTo(BigDecimal.ZERO) == 1) {
                    dtl = new MoveDtl();
                    dtl.setGoods(goodsVoForMove.getGoodsId());
                    dtl.setMoveUnit(goodsVoForMove.getLuUnit());
                    dtl.setMoveQty(goodsVoForMove.getOutStockLuQty());
                    order.setMoveOrderDtlBig(goodsVoForMove, dtl);
                    addMoveOrder(order);
                }
                if (NumberUtils.isNotZero(goodsVoForMove.getOutStockMidQty()) && goodsVoForMove.getOutStockMidQty().compareTo(BigDecimal.ZERO) == 1) {
                    dtl = new MoveDtl();
                    dtl.setGoods(goodsVoForMove.getGoodsId());
                    dtl.setMoveUnit(goodsVoForMove.getMidUnit());
                    dtl.setMoveQty(goodsVoForMove.getOutStockMidQty());
                    order.setMoveOrderDtlCenter(goodsVoForMove, dtl);
                    addMoveOrder(order);
                }

                if (NumberUtils.isNotZero(goodsVoForMove.getOutStockQty()) && goodsVoForMove.getOutStockQty().compareTo(BigDecimal.ZERO) == 1) {
                    dtl = new MoveDtl();
                    dtl.setGoods(goodsVoForMove.getGoodsId());
                    dtl.setMoveUnit(goodsVoForMove.getUnit());
                    dtl.setMoveQty(goodsVoForMove.getOutStockQty());
                    order.setMoveOrderDtlSmall(goodsVoForMove, dtl);
                    addMoveOrder(order);
                }

            }
        }
        refreshView();
    }

    /**
     * Splits each positive wayQty across units by sale mode. A zero conversion factor becomes 1,
     * which keeps the division valid. entireSales puts the whole quantity in big units, modes
     * other than the three named ones in small units.
     */
    private void applyWayQty(List<GoodsVoForMove> list) {
        if (list != null) {
            MoveOrder order;
            MoveDtl dtl;
            for (GoodsVoForMove goodsVoForMove : list) {
                order = getMoveOrder(goodsVoForMove.getGoodsId());
                if (NumberUtils.isNotZero(goodsVoForMove.getWayQty()) && goodsVoForMove.getWayQty().compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal remindWayQty = goodsVoForMove.getWayQty();
                    //计算规则
                    if (goodsVoForMove.getSaleMode() != null && goodsVoForMove.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {

                        BigDecimal wayLuQty = NumberUtils.isNotZero(goodsVoForMove.getLuQty()) ? goodsVoForMove.getLuQty() : BigDecimal.ONE;
                        BigDecimal wayMidQty = NumberUtils.isNotZero(goodsVoForMove.getMidQty()) ? goodsVoForMove.getMidQty() : BigDecimal.ONE;
                        //计算出大单位
                        BigDecimal[] luQty = remindWayQty.divideAndRemainder(wayLuQty);
                        //计算出中单位和小单位
                        BigDecimal[] midQtySmallQty = luQty[1].divideAndRemainder(wayMidQty);

                        if (NumberUtils.isNotZero(luQty[0])) {
                            dtl = new MoveDtl();
                            dtl.setGoods(goodsVoForMove.getGoodsId());
                            dtl.setMoveUnit(goodsVoForMove.getLuUnit());
                            dtl.setMoveQty(luQty[0]);
                            order.setMoveOrderDtlBig(goodsVoForMove, dtl);
                        }
                        if (NumberUtils.isNotZero(midQtySmallQty[0])) {
                            dtl = new MoveDtl();
                            dtl.setGoods(goodsVoForMove.getGoodsId());
                            dtl.setMoveUnit(goodsVoForMove.getMidUnit());
                            dtl.setMoveQty(midQtySmallQty[0]);
                            order.setMoveOrderDtlCenter(goodsVoForMove, dtl);
                        }

                        if (NumberUtils.isNotZero(midQtySmallQty[1])) {
                            dtl = new MoveDtl();
                            dtl.setGoods(goodsVoForMove.getGoodsId());
                            dtl.setMoveUnit(goodsVoForMove.getUnit());
                            dtl.setMoveQty(midQtySmallQty[1]);
                            order.setMoveOrderDtlSmall(goodsVoForMove, dtl);
                        }

                        // The order is added once, after all its unit slots are set.
                        addMoveOrder(order);
                    } else if (goodsVoForMove.getSaleMode() != null && goodsVoForMove.getSaleMode().equals(Goods.SaleMode.bulkSales)) {

                        BigDecimal wayLuQty = NumberUtils.isNotZero(goodsVoForMove.getLuQty()) ? goodsVoForMove.getLuQty() : BigDecimal.ONE;
                        //计算出大单位
                        BigDecimal[] luQty = remindWayQty.divideAndRemainder(wayLuQty);

                        if (NumberUtils.isNotZero(luQty[0])) {
                            dtl = new MoveDtl();
                            dtl.setGoods(goodsVoForMove.getGoodsId());
                            dtl.setMoveUnit(goodsVoForMove.getLuUnit());
                            dtl.setMoveQty(luQty[0]);
                            order.setMoveOrderDtlBig(goodsVoForMove, dtl);
                        }
                        if (NumberUtils.isNotZero(luQty[1])) {
                            dtl = new MoveDtl();
                            dtl.setGoods(goodsVoForMove.getGoodsId());
                            dtl.setMoveUnit(goodsVoForMove.getUnit());
                            dtl.setMoveQty(luQty[1]);
                            order.setMoveOrderDtlSmall(goodsVoForMove, dtl);
                        }
                        addMoveOrder(order);
                    } else if (goodsVoForMove.getSaleMode() != null && goodsVoForMove.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                        dtl = new MoveDtl();
                        dtl.setGoods(goodsVoForMove.getGoodsId());
                        dtl.setMoveUnit(goodsVoForMove.getLuUnit());
                        dtl.setMoveQty(goodsVoForMove.getWayQty());
                        order.setMoveOrderDtlBig(goodsVoForMove, dtl);

                        addMoveOrder(order);
                    } else {
                        dtl = new MoveDtl();
                        dtl.setGoods(goodsVoForMove.getGoodsId());
                        dtl.setMoveUnit(goodsVoForMove.getUnit());
                        dtl.setMoveQty(goodsVoForMove.getWayQty());
                        order.setMoveOrderDtlSmall(goodsVoForMove, dtl);

                        addMoveOrder(order);
                    }
                }

            }
        }
        refreshView();
    }

    /**
     * Adds the absolute value of each negative sale quantity: a small sale quantity of -5 gives a
     * small detail of 5.
     */
    private void applySaleQty(List<GoodsVoForMove> list) {
        if (list != null) {
            MoveOrder order;
            MoveDtl dtl;
            for (GoodsVoForMove goodsVoForMove : list) {
                order = getMoveOrder(goodsVoForMove.getGoodsId());
                if (NumberUtils.isNotZero(goodsVoForMove.getSaleLuQty()) && goodsVoForMove.getSaleLuQty().compareTo(BigDecimal.ZERO) == -1) {
                    dtl = new MoveDtl();
                    dtl.setGoods(goodsVoForMove.getGoodsId());
                    dtl.setMoveUnit(goodsVoForMove.getLuUnit());
                    dtl.setMoveQty(goodsVoForMove.getSaleLuQty().abs());
                    order.setMoveOrderDtlBig(goodsVoForMove, dtl);
                    addMoveOrder(order);
                }
                if (NumberUtils.isNotZero(goodsVoForMove.getSaleMidQty()) && goodsVoForMove.getSaleMidQty().compareTo(BigDecimal.ZERO) == -1) {
                    dtl = new MoveDtl();
                    dtl.setGoods(goodsVoForMove.getGoodsId());
                    dtl.setMoveUnit(goodsVoForMove.getMidUnit());
                    dtl.setMoveQty(goodsVoForMove.getSaleMidQty().abs());
                    order.setMoveOrderDtlCenter(goodsVoForMove, dtl);
                    addMoveOrder(order);
                }
                if (NumberUtils.isNotZero(goodsVoForMove.getSaleQty()) && goodsVoForMove.getSaleQty().compareTo(BigDecimal.ZERO) == -1) {
                    dtl = new MoveDtl();
                    dtl.setGoods(goodsVoForMove.getGoodsId());
                    dtl.setMoveUnit(goodsVoForMove.getUnit());
                    dtl.setMoveQty(goodsVoForMove.getSaleQty().abs());
                    order.setMoveOrderDtlSmall(goodsVoForMove, dtl);
                    addMoveOrder(order);
                }
            }
        }
        refreshView();
    }

    /**
     * An order already in the list by equals is left in place. Another order with the same goods
     * id is replaced at its index: cart [A, B, C] with a new B' becomes [A, B', C]. With no match
     * the loop runs to the end, so the index equals the size and the order is appended. The cart
     * views are refreshed only in cart mode, while the goods adapter and totals are always
     * updated.
     */
    private void addMoveOrder(MoveOrder moveOrder) {
        if (CollectionUtils.isNotEmpty(moveOrders)) {
            if (!moveOrders.contains(moveOrder) && moveOrder != null) {
                int i = 0;
                for (MoveOrder order : moveOrders) {
                    if (StringUtils.equals(order.getGoodsId(), moveOrder.getGoodsId())) {
                        // The loop breaks right after the removal, since continuing the for-each
                        // over a modified ArrayList would throw ConcurrentModificationException.
                        moveOrders.remove(order);
                        break;
                    }
                    i++;
                }
                moveOrders.add(i, moveOrder);
            }
        } else {
            if (moveOrders == null)
                moveOrders = new ArrayList<>();
            moveOrders.add(moveOrder);
        }
        if (BooleanUtils.isTrue(cartMode)) {
            cartItemClickListener.setMoveOrders(moveOrders);
            cartAdapter.notifyDataSetChanged(moveOrders);
            refreshCartStatusBar(moveOrders);
        }
        goodsAdapter.setMoveOrders(moveOrders);
        calculateTotal();
    }

    /**
     * Returns the cart's order for the id, or a new order not yet in the cart. Callers must pass a
     * new order to addMoveOrder for it to count. An empty id always yields a new order.
     */
    private MoveOrder getMoveOrder(String goodsId) {
        if (StringUtils.isNotEmpty(goodsId)) {
            MoveOrder moveOrder = findMoveOrder(goodsId);
            if (moveOrder == null) {
                moveOrder = new MoveOrder();
            }
            return moveOrder;
        } else {
            return new MoveOrder();
        }
    }

    /**
     * Linear scan that returns the first order with an equal goods id, or null.
     */
    private MoveOrder findMoveOrder(String goodsId) {
        if (CollectionUtils.isNotEmpty(moveOrders)) {
            for (MoveOrder order : moveOrders) {
                if (StringUtils.equals(order.getGoodsId(), goodsId))
                    return order;
            }
        }
        return null;
    }

    /**
     * Totals are recomputed only when the order was actually in the list. The listener, adapter
     * and status bar are refreshed either way.
     */
    private void removeMoveOrder(MoveOrder moveOrder) {
        if (moveOrders.contains(moveOrder)) {
            moveOrders.remove(moveOrder);
            calculateTotal();
        }
        cartItemClickListener.setMoveOrders(moveOrders);
        goodsAdapter.setMoveOrders(moveOrders);
        refreshCartStatusBar(moveOrders);
    }

    /**
     * Resets all six totals, then sums each unit's quantity and quantity × price over orders with
     * details. A big row of 2 at 10 plus a small row of 3 at 1.5 give totalLuQty 2, totalBigMoney
     * 20, totalQty 3 and totalMoney 4.5. A null list keeps the old totals but still redraws.
     */
    private void calculateTotal() {
        if (moveOrders != null) {
            totalLuQty = BigDecimal.ZERO;
            totalMidQty = BigDecimal.ZERO;
            totalQty = BigDecimal.ZERO;

            totalBigMoney = BigDecimal.ZERO;
            totalCenterMoney = BigDecimal.ZERO;
            totalMoney = BigDecimal.ZERO;
            for (MoveOrder moveOrder : moveOrders) {
                if (moveOrder.haveMoveOrderDtl()) {
                    if (moveOrder.getMoveOrderDtlBig() != null) {
                        totalLuQty = NumberUtils.add(totalLuQty, moveOrder.getMoveOrderDtlBig().getMoveQty());
                        totalBigMoney = NumberUtils.add(totalBigMoney, NumberUtils.
                                multiply(moveOrder.getMoveOrderDtlBig().getMoveQty(), moveOrder.getMoveOrderDtlBig().getMovePrice()));
                    }
                    if (moveOrder.getMoveOrderDtlCenter() != null) {
                        totalMidQty = NumberUtils.add(totalMidQty, moveOrder.getMoveOrderDtlCenter().getMoveQty());
                        totalCenterMoney = NumberUtils.add(totalCenterMoney, NumberUtils.multiply(moveOrder.getMoveOrderDtlCenter().getMoveQty(), moveOrder.getMoveOrderDtlCenter().getMovePrice()));

                    }
                    if (moveOrder.getMoveOrderDtlSmall() != null) {

                        totalQty = NumberUtils.add(totalQty, moveOrder.getMoveOrderDtlSmall().getMoveQty());

                        totalMoney = NumberUtils.add(totalMoney, NumberUtils.
                                multiply(moveOrder.getMoveOrderDtlSmall().getMoveQty(), moveOrder.getMoveOrderDtlSmall().getMovePrice()));
                    }
                }
            }
        }
        refreshView();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any in-progress quantity edit is ended before the click is handled, so its value is
        // committed or dropped first.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.tv_finish:
                // The check is on list size, so orders without details still let the finish screen
                // open.
                if (CollectionUtils.isNotEmpty(moveOrders)) {
                    finishMove();
                } else {
                    ToastUtils.showLong("请先添加商品");
                }
                break;
            case R.id.ob_screen:
                // New filter parameters replace the old ones only when they differ, a null result
                // clears them, and page 0 reloads in every case.
                screenManager.showDemoFragment(LoadGoodsFieldFilterParameterListAsyncTask.class, mParams, "good", new NewTreeScreenFragment.ScreenCallbacks() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null && !screenManager.compare(result.getParams(), mParams))
                            mParams = result.getParams();
                        else if (result == null) {
                            mParams = null;
                        }
                        //从筛选中返回的数据刷新页面
                        showLoading();
                        loadGoodsList(0);
                    }
                });
                break;
            case R.id.btn_classify:
                // Rebuilt from the cart each time, so the colon fragment sees the current goods
                // ids.
                if (classifiedGoodsIds != null) {
                    classifiedGoodsIds.clear();
                }
                for (MoveOrder order : moveOrders) {
                    classifiedGoodsIds.add(order.getGoodsId());
                }
                // A missing categoryLevelsValue counts as empty, since a Java switch on a null
                // String throws NullPointerException. "0" shows the edit screen fragment and "1"
                // the colon fragment. Other values open the drawer without switching fragments.
                switch (StringUtils.defaultString(categoryLevelsValue)) {
                    case "0":
                        showFragment(screenFragmentEdit, "NEW_SCREEN_FRAGMENT");
                        List<String> moveGoodsIds = new ArrayList<>();
                        for (MoveOrder order : moveOrders) {
                            moveGoodsIds.add(order.getGoodsId());
                        }
                        screenFragmentEdit.setMoveOrderParameters(goodsMoveSelectType, isReturnMode, warehouseOutCode, warehouseInCode,
                                warehouseOut, 152, moveGoodsIds, moveOrders);
                        screenFragmentEdit.setNeedToCompareWithStock(compareWithStock);
                        screenFragmentEdit.execute();
                        screenFragmentEdit.setCallback(new NewScreenFragmentEdit.ScreenCallback() {
                            // The fragment's goods replace the cart contents in place, keeping the
                            // list reference the adapters hold, and then every consumer and the
                            // totals are refreshed. onBackPressed runs first and closes the open
                            // drawer.
                            @Override
                            public void returnScreenResult(List goods) {
                                onBackPressed();
                                moveOrders.clear();
                                if (goods != null && goods.size() > 0) {
                                    moveOrders.addAll(goods);
                                }

                                cartItemClickListener.setMoveOrders(moveOrders);
                                goodsAdapter.setMoveOrders(moveOrders);
                                goodsAdapter.notifyDataSetChanged();
                                cartAdapter.notifyDataSetChanged(moveOrders);
                                calculateTotal();

                            }


                            @Override
                            public void returnBackClick() {
                                onBackPressed();
                            }

                            // These callbacks are left empty, so those events have no effect here.
                            @Override
                            public void returnIsUnite(boolean isSelect) {

                            }

                            @Override
                            public void returnSpecialList(List specialList, List specialPriceTypeList) {

                            }

                            @Override
                            public void returnIsClick(boolean isSelect) {

                            }
                        });
                        break;
                    case "1":
                        showFragment(colonScreenFragment, "NEW_SCREEN_FRAGMENT_COLON");
                        // This fragment takes the incoming code before the outgoing one, the
                        // reverse of the edit fragment above.
                        colonScreenFragment.setMoveOrderParameters(goodsMoveSelectType, isReturnMode, warehouseInCode, warehouseOutCode, classifiedGoodsIds, 152, moveOrders, warehouseOut, numberKeyboardManager);
                        colonScreenFragment.setNeedToCompareWithStock(compareWithStock);
                        colonScreenFragment.execute();
                        colonScreenFragment.setCallback(new NewScreenFragmentColon.Callback() {
                            @Override
                            public void callback(List goods) {
                                onBackPressed();
                                moveOrders.clear();
                                if (goods != null && goods.size() > 0) {
                                    moveOrders.addAll(goods);
                                }

                                cartItemClickListener.setMoveOrders(moveOrders);
                                goodsAdapter.setMoveOrders(moveOrders);
                                goodsAdapter.notifyDataSetChanged();
                                cartAdapter.notifyDataSetChanged(moveOrders);
                                calculateTotal();
                            }



                            @Override
                            public void returnBackClick() {
                                onBackPressed();
                            }

                            @Override
                            public void returnIsUnite(boolean isCheck) {

                            }

                            @Override
                            public void returnSpecialList(List specialList, List specialPriceTypeList) {

                            }

                            @Override
                            public void returnIsClick(boolean isSelect) {

                            }
                        });
                        break;
                    default:
                        break;
                }
                // The drawer opens for every categoryLevelsValue, even when no fragment was
                // switched, and drawerOpened turns on the keyboard check in dispatchTouchEvent.
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                drawerOpened = true;
                break;
            case R.id.iv_move:
                // Swapping the warehouses also empties the cart, since its quantities were picked
                // for the old direction, and recomputes return mode from the swapped names against
                // the unchanged codes.
                String tempWarehouse = warehouseIn;
                warehouseIn = warehouseOut;
                warehouseOut = tempWarehouse;
                goodsAdapter.setWarehouseIn(warehouseIn);
                goodsAdapter.setWarehouseOut(warehouseOut);
                cartItemClickListener.setWarehouseIn(warehouseIn);
                cartItemClickListener.setWarehouseOut(warehouseOut);
                moveOrders = new ArrayList<>();
                cartItemClickListener.setMoveOrders(moveOrders);
                goodsAdapter.setMoveOrders(moveOrders);

                //更新是否进行调货标志
                isReturnMode = updateReturnMode();
                if (isReturnMode) {
                    moveOrders = new ArrayList<>();
                    cartItemClickListener.setMoveOrders(moveOrders);
                    goodsAdapter.setMoveOrders(moveOrders);
                }
                // On the logistics login the fill button goes back to its add state. Elsewhere it
                // is shown only in return mode.
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
                    addEmptyText.setText("一键添加");
                    addEmptyText.setTag(false);
                }else if (isReturnMode) {
                    addEmptyText.setVisibility(View.VISIBLE);
                } else {
                    addEmptyText.setVisibility(View.GONE);
                }
                refreshView();
                refreshWarehouseText();
                // Passing cartMode reopens the cart view once the new list arrives. The total text
                // is set to zero directly because the total fields are not recomputed here.
                loadGoodsList(0, cartMode);
                totalText.setText("0整0散");
                break;
            case R.id.tv_a_key_to_empty:
                // removeAll on the list itself empties it in place, so the adapters and listener
                // keep a valid, now empty, reference.
                moveOrders.removeAll(moveOrders);
                refreshCartStatusBar(moveOrders);
                cartItemClickListener.setMoveOrders(moveOrders);
                cartAdapter.notifyDataSetChanged(moveOrders);
                goodsAdapter.setMoveOrders(moveOrders);
                calculateTotal();
                goodsAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_edit_move_order_add_empty:
                // A false tag fills the cart. Shippers on the signed-difference or returned-goods
                // tab fill from the cached list via way or sale quantities. Other logistics users
                // reload through loadGoodsPage(0). Other logins fill from the cache by mode. A
                // null cache makes the apply methods add nothing.
                if (!(boolean) addEmptyText.getTag()) {
                    addEmptyText.setText("一键清空");
                    addEmptyText.setTag(true);
                    if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
                        //物流端送货员
                        if (PrincipalUtils.getLastRole(this) != null && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this))
                                && goodsMoveSelectType != null && (goodsMoveSelectType.equals(GoodsMoveSelectType.signedDifference) || goodsMoveSelectType.equals(GoodsMoveSelectType.returnedGoods))) {
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.signedDifference)) {
                                applyWayQty(goodsVoList);
                            } else if (goodsMoveSelectType.equals(GoodsMoveSelectType.returnedGoods)) {
                                applySaleQty(goodsVoList);
                            }
                        } else {
                            //调货单重新添加数据
                            loadGoodsPage(0);
                        }
                    } else {
                        if (BooleanUtils.isFalse(isReturnMode)) {
                            applyOutStockQty(goodsVoList);
                        } else {
                            applyStockQty(goodsVoList);
                        }
                    }

                } else {
                    addEmptyText.setText("一键添加");
                    addEmptyText.setTag(false);
                    // Emptying clears the cart in place and, on the logistics login, also reloads
                    // page 0.
                    if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp)) {
                        moveOrders.removeAll(moveOrders);
                        refreshCartStatusBar(moveOrders);
                        cartItemClickListener.setMoveOrders(moveOrders);
                        cartAdapter.notifyDataSetChanged(moveOrders);
                        goodsAdapter.setMoveOrders(moveOrders);
                        calculateTotal();
                        goodsAdapter.notifyDataSetChanged();
                        loadGoodsList(0);
                    } else {
                        moveOrders.removeAll(moveOrders);
                        refreshCartStatusBar(moveOrders);
                        cartItemClickListener.setMoveOrders(moveOrders);
                        cartAdapter.notifyDataSetChanged(moveOrders);
                        goodsAdapter.setMoveOrders(moveOrders);
                        calculateTotal();
                        goodsAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.tv_all:
            case R.id.tv_history_sale:
            case R.id.tv_promotion:

                // Any tab click leaves cart mode: the goods adapter and its click listener return
                // before switchGoodsType reloads.
                if (cartMode) {
                    cartStateRow.setVisibility(View.GONE);
                    stateRow.setVisibility(View.VISIBLE);
                    goodsListView.setAdapter(goodsAdapter);
                    goodsListView.setOnItemClickListener(onItemClickListener);
                    goodsAdapter.setMoveOrders(moveOrders);
                    goodsAdapter.notifyDataSetChanged();
                    cartImage.setImageResource(R.mipmap.icon_cart_base);
                }
                switchGoodsType(v.getId());
                break;

            case R.id.layout_cart:
                // The cart view opens only when the cart has at least one order, which may still
                // have no detail rows.
                if (moveOrders.size() > 0) {
                    cartMode = true;
                    showCart();
                } else {
                    ToastUtils.showShort(R.string.toast_please_add_goods);
                }

                break;

            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Writes the current names into the header views. It runs after a swap and after saved details
     * are applied.
     */
    private void refreshWarehouseText() {
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this)))
            warehouseOutText.setText(ObjectUtils.toString(warehouseOut));
        else
            warehouseOutText.setText(ObjectUtils.toString(warehouseOut));
        warehouseInText.setText(ObjectUtils.toString(warehouseIn));
    }

    /**
     * 切换到购物车列表
     */
    private void showCart() {
        allTab.setTextColor(getResources().getColor(R.color.common_gray_text));
        historySaleTab.setTextColor(getResources().getColor(R.color.common_gray_text));
        promotionTab.setTextColor(getResources().getColor(R.color.common_gray_text));

        allTab.setBackgroundResource(R.drawable.btn_select_goods_off);
        historySaleTab.setBackgroundResource(R.drawable.btn_select_goods_off);
        promotionTab.setBackgroundResource(R.drawable.btn_select_goods_off);

        cartAdapter.notifyDataSetChanged(moveOrders);
        cartItemClickListener.setMoveOrders(moveOrders);

        cartStateRow.setVisibility(View.VISIBLE);
        stateRow.setVisibility(View.GONE);

        refreshCartStatusBar(moveOrders);

        goodsListView.setAdapter(cartAdapter);
        goodsListView.setOnItemClickListener(cartItemClickListener);

        cartImage.setImageResource(R.mipmap.icon_cart);
    }

    /**
     * 切换商品种类
     */
    private void switchGoodsType(int TypeId) {
        allTab.setTextColor(getResources().getColor(R.color.common_gray_text));
        historySaleTab.setTextColor(getResources().getColor(R.color.common_gray_text));
        promotionTab.setTextColor(getResources().getColor(R.color.common_gray_text));

        allTab.setBackgroundResource(R.drawable.btn_select_goods_off);
        historySaleTab.setBackgroundResource(R.drawable.btn_select_goods_off);
        promotionTab.setBackgroundResource(R.drawable.btn_select_goods_off);

        switch (TypeId) {
            case R.id.tv_all:
                goodsMoveSelectType = GoodsMoveSelectType.all;
                goodsAdapter.setGoodsMoveSelectType(goodsMoveSelectType);
                allTab.setTextColor(getResources().getColor(R.color.main_text));
                allTab.setBackgroundResource(R.drawable.btn_common_selector);

                break;
            case R.id.tv_history_sale:
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this)))
                    goodsMoveSelectType = GoodsMoveSelectType.signedDifference;
                else
                    goodsMoveSelectType = GoodsMoveSelectType.historySale;
                goodsAdapter.setGoodsMoveSelectType(goodsMoveSelectType);
                historySaleTab.setTextColor(getResources().getColor(R.color.main_text));
                historySaleTab.setBackgroundResource(R.drawable.btn_common_selector);
                break;
            case R.id.tv_promotion:
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.logisticsApp) && EnterpriseUser.Role.shipper.equals(PrincipalUtils.getLastRole(this)))
                    goodsMoveSelectType = GoodsMoveSelectType.returnedGoods;
                else
                    goodsMoveSelectType = GoodsMoveSelectType.promotion;
                goodsAdapter.setGoodsMoveSelectType(goodsMoveSelectType);
                promotionTab.setTextColor(getResources().getColor(R.color.main_text));
                promotionTab.setBackgroundResource(R.drawable.btn_common_selector);
                break;
        }
        cartMode = false;
        loadGoodsList(0);
    }


    /**
     * 刷新视图
     */
    private void refreshView() {
        if (moveOrders != null && moveOrders.size() > 0) {
            entryNumBadge.setVisibility(View.VISIBLE);
            entryNumBadge.setText(moveOrders.size() + "");
        } else {
            entryNumBadge.setVisibility(View.GONE);
        }
        settingEntryNum.setText(NumberFormatUtils.formatToInteger(moveOrders != null ? moveOrders.size() : 0));
        totalText.setText(NumberFormatUtils.formatToInteger(totalLuQty) + "整"
                + (NumberUtils.isNotZero(totalMidQty) ? NumberFormatUtils.formatToInteger(totalMidQty) + "中" : "")
                + NumberFormatUtils.formatToInteger(totalQty) + "散");
    }

    /**
     * Takes the list to summarize, the full cart or a search result, in local totals that shadow
     * the fields. Only orders with detail rows are counted: two such orders plus one empty order
     * give a count of 2.
     */
    private void refreshCartStatusBar(List<MoveOrder> moveOrders) {
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal totalMidQty = BigDecimal.ZERO;
        BigDecimal totalLuQty = BigDecimal.ZERO;
        int size = 0;
        if (CollectionUtils.isNotEmpty(moveOrders)) {
            //对total进行赋值操作
            for (MoveOrder moveOrder : moveOrders) {
                if (moveOrder.haveMoveOrderDtl()) {
                    if (moveOrder.getMoveOrderDtlBig() != null) {
                        totalLuQty = NumberUtils.add(totalLuQty, moveOrder.getMoveOrderDtlBig().getMoveQty());
                    }
                    if (moveOrder.getMoveOrderDtlCenter() != null) {
                        totalMidQty = NumberUtils.add(totalMidQty, moveOrder.getMoveOrderDtlCenter().getMoveQty());
                    }
                    if (moveOrder.getMoveOrderDtlSmall() != null) {
                        total = NumberUtils.add(total, moveOrder.getMoveOrderDtlSmall().getMoveQty());
                    }
                }
            }
            //计算size
            for (MoveOrder moveOrder : moveOrders) {
                if (moveOrder.haveMoveOrderDtl())
                    size++;
            }

        }
        cartEntryNum.setText(size + "");
        cartTotal.setText(ObjectUtils.toString("整:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalLuQty) + (NumberUtils.isNotZero(totalMidQty) ? " 中:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(totalMidQty) : "") + "  散:" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(total)));
    }

    /**
     * Fills moveVo with warehouse names, unit totals and operator, then opens the finish screen
     * with the detail rows built from the cart. The money total is small + big + center. Only
     * insideType 1 sets the move date.
     */
    private void finishMove() {
        if (moveVo == null)
            moveVo = new MoveVo();
        moveVo.setWarehouseIn(warehouseIn);
        moveVo.setWarehouseOut(warehouseOut);
        moveVo.setTotalLuQty(totalLuQty);
        moveVo.setTotalQty(totalQty);
        moveVo.setOperatorName(PrincipalUtils.getName(this));
        List<MoveDtl> moveDtls = MoveOrderUtils.getMoveOrderParameter(moveOrders);
        if (insideType == 1)
            moveVo.setMoveDate(DateUtils.now());
        moveVo.setTotalMoney(NumberUtils.add(totalMoney, NumberUtils.add(totalBigMoney, totalCenterMoney)));
        Bundle bundle = new Bundle();
        bundle.putSerializable("move", moveVo);
        // The cast needs the list from getMoveOrderParameter to be Serializable at runtime,
        // otherwise it throws ClassCastException.
        bundle.putSerializable("move_dtls", (Serializable) moveDtls);
        bundle.putInt("inside_type", insideType);
        startActivityForResult(EditMoveOrderFinishActivity.class, bundle, START_ACTIVITY_FOR_EDIT_MOVE_ORDER_FINISH);
    }

    /**
     * On success it returns the move in the result intent and finishes. A duplicate code shows a
     * toast, and other statuses go to handleMessage. Every path re-enables the finish button and
     * hides the loading indicator.
     */
    private void saveMove(final Move move, final List<MoveDtl> moveDtls) {
        SaveMoveAsyncTask task = new SaveMoveAsyncTask(this, move, moveDtls);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int resultStatus = result.getStatus();

                switch (resultStatus) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                EditMoveOrderActivity.this, result,
                                R.string.add_success));
                        Intent intent = new Intent();
                        intent.putExtra("move", move);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_ALREADY_EXISTS:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                EditMoveOrderActivity.this, result,
                                R.string.code_already_exists));
                        break;

                    default:
                        AsyncTaskUtils.handleMessage(EditMoveOrderActivity.this, result,
                                Common.SAVE);
                        break;
                }
                findViewById(R.id.tv_finish).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Same flow as saveMove for an existing move, except that ERROR_ONHAND_NUM gets its own
     * update-failure toast.
     */
    private void updateMove(final Move move, final List<MoveDtl> moveDtls) {
        UpdateMoveAsyncTask task = new UpdateMoveAsyncTask(this, move, moveDtls);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                int resultStatus = result.getStatus();

                switch (resultStatus) {
                    case AsyncTaskResult.SUCCESS:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                EditMoveOrderActivity.this, result,
                                R.string.update_success));
                        Intent intent = new Intent();
                        intent.putExtra("move", move);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case AsyncTaskResult.ERROR_ONHAND_NUM:
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                                EditMoveOrderActivity.this, result,
                                R.string.update_fail));
                        break;

                    default:
                        AsyncTaskUtils.handleMessage(EditMoveOrderActivity.this, result,
                                Common.UPDATE);
                        break;
                }
                findViewById(R.id.tv_finish).setEnabled(true);
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Back closes the open drawer first. Otherwise a non-empty cart asks for confirmation before
     * leaving, and an empty one finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            drawerOpened = false;
        } else {
            if (CollectionUtils.isNotEmpty(moveOrders))
                showExitDialog();
            else
                finish();
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button opens personal settings and finishes
     * this activity.
     */
    private void showGoSettingDialog(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(resId);
        builder.setCancelable(false);

        builder.setNeutralButton(R.string.go_setup,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 仓库选择
                        Intent intent = new Intent(EditMoveOrderActivity.this, PersonalSettingActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
        );
        builder.create().show();
    }

    /**
     * 加载设置
     */
    private void loadSettings() {
        showLoading();
        LoadSettingListAsyncTask loadSettingListAsyncTask = new LoadSettingListAsyncTask(this);
        loadSettingListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingListAsyncTaskResult>() {
            @Override
            public void action(LoadSettingListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(EditMoveOrderActivity.this, result, Common.LOAD);
                    } else {
                        settings = result.getSettings();
                        applySettings(settings);

                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(EditMoveOrderActivity.this, result,
                            R.string.loading_user_fail));
                }
                dismissLoading();
                //初始化各种布局控件
                initViews();
            }
        });
        loadSettingListAsyncTask.execute();
    }

    /**
     * goodsCategoryLevels decides which fragment the classify click shows.
     * approveOrderAvailableQtyControl equal to "1" turns on comparing with stock. All other codes
     * are ignored.
     */
    private void applySettings(Map<Setting.Code, Setting> settings) {
        if (settings != null) {
            for (Map.Entry<Setting.Code, Setting> entry : settings.entrySet()) {
                switch (entry.getKey()) {
                    case goodsCategoryLevels:
                        categoryLevelsValue = entry.getValue().getValue();
                        break;
                    case approveOrderAvailableQtyControl:
                        if (StringUtils.equals(entry.getValue().getValue(), "1")) {
                            compareWithStock = true;
                        } else {
                            compareWithStock = false;
                        }
                        break;
                }
            }
        }
    }

    /**
     * While the drawer is open, a touch-down asks the edit fragment whether the focused view's
     * keyboard should close. The event is always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (drawerOpened) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (screenFragmentEdit.isHideInput(v, event)) {
                    screenFragmentEdit.hideSoftInput(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Same confirmation rule as onBackPressed, without the drawer check.
     */
    @Override
    public void onBackKey() {
        if (CollectionUtils.isNotEmpty(moveOrders))
            showExitDialog();
        else
            finish();
    }

    @Override
    public void onBackClick(View view) {
        if (CollectionUtils.isNotEmpty(moveOrders))
            showExitDialog();
        else
            finish();
    }


    /**
     * Yes finishes without saving. Deny only dismisses the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.dialog_move_order_message);
        builder.setCancelable(true);
        builder.setNeutralButton(R.string.yes,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.deny, null);
        builder.create().show();
    }


    /**
     * Only RESULT_OK with data is handled. The finish screen's result stores the move, details and
     * type, then either collects a signature first or saves at once. The signature result adds the
     * image path before saving. A placed-order-unit result adds the returned order to the cart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case START_ACTIVITY_FOR_EDIT_MOVE_ORDER_FINISH:
                    moveVo = (MoveVo) data.getSerializableExtra("move");
                    moveDtlList = (List<MoveDtl>) data.getSerializableExtra("move_dtls");
                    insideType = (int) data.getSerializableExtra("type");
                    boolean isSignature = (boolean) data.getSerializableExtra("is_signature");
                    if (isSignature) {
                        startActivityForResult(ScrawlActivity.class, CUSTOM_CODE_SIGNATURE);
                    } else {
                        saveOrUpdateMove(insideType);
                    }
                    break;
                case CUSTOM_CODE_SIGNATURE:
                    String imgPrah = data.getStringExtra("img_path");
                    moveVo.setSignatureImageUrl(imgPrah);
                    saveOrUpdateMove(insideType);
                    break;
                case Common.REQUEST_PLACE_ORDER_UNIT:
                    MoveOrder moveOrder = (MoveOrder) data.getSerializableExtra("move_order");
                    addMoveOrder(moveOrder);
            }
        }
    }

    /**
     * Type 2 updates the existing move; any other value saves it as new.
     */
    private void saveOrUpdateMove(int status) {
        if (status == 2) {
            updateMove(moveVo, moveDtlList);
        } else {
            saveMove(moveVo, moveDtlList);
        }
    }

    /**
     * These lifecycle overrides only wrap the superclass calls with NBS instrumentation calls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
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
}
