/*
 * Presents a goods-picking screen inside a host BaseActivity that runs in one of two modes chosen
 * by screenType: 153 builds a list of Billing entries against a sales or return order, and 152
 * builds a list of MoveOrder entries for stock moves. The host creates the view, then calls
 * setCallback, initParameter or setMoveOrderParameters, and execute, in that order, because those
 * calls use views, adapters and the keyboard helper made in onCreateView. Choices in the kind
 * dialog, the two category lists, the brand dialog, the search box and the scanner all rewrite the
 * shared kindFilters and brandFilters arrays and then reload goods page by page. Tapping a goods
 * row opens a quantity keyboard whose result is merged into billings or moveOrders, and the finish
 * button hands those lists back through Callback.
 */
package ue.ykx.order.dao.new_screen_fragment.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsListForMoveAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsListForMoveAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsCategory;
import ue.core.bas.entity.ReturnReason;
import ue.core.bas.vo.GoodsMoveSelectType;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.LoadGoodsStockAvailablePeriodListAsyncTask;
import ue.core.biz.asynctask.result.LoadGoodsStockAvailablePeriodListAsyncTaskResult;
import ue.core.biz.entity.GoodsStockAvailablePeriod;
import ue.core.biz.entity.MoveDtl;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderStockDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.order.dao.Record;
import ue.ykx.order.dao.new_screen_fragment.OverBrandClassifyCallback;
import ue.ykx.order.dao.new_screen_fragment.OverKindClassifyCallback;
import ue.ykx.order.dao.new_screen_fragment.adapter.GoodsDataListViewAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.GoodsListAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.MoveGoodsDataListViewAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.SecondClassListAdapter;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.qrcodescan.OpenScanActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.MoveOrderUtils;
import ue.ykx.util.NewBillingActivityUtil;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ScreeningShowKeyboardUtils;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;
import ue.ykx.view.OrderButton;
import ue.ykx.view.ThreeKeyboardFragment;

/**
 * 商品界面
 */

@NBSInstrumented
public class NewScreenFragmentColon extends BaseActivity.BaseFragment implements View.OnClickListener, OverBrandClassifyCallback, OverKindClassifyCallback {
    public NBSTraceUnit _nbs_trace;
    /**
     * Receives back, finish and search-switch results; onClick and returnResult call it without a
     * null check, so setCallback must run before the user can press back or finish.
     */
    private Callback callback;//回调接口
    /**
     * lv_dalei lists the children of the kind picked in the kind dialog, lv_zhonglei lists the
     * children of the row tapped in lv_dalei, and lv_xiaolei lists the goods themselves; each
     * level narrows the filter used for the goods query.
     */
    private ListView lv_dalei;
    private ListView lv_zhonglei;
    private ListView lv_xiaolei;
    /**
     * Only one of these two adapters is attached to lv_xiaolei at a time: execute binds
     * goods_adapter when screenType is 153 and moveGoodsAdapter otherwise, and every handler
     * checks screenType before reading from either.
     */
    private GoodsDataListViewAdapter goods_adapter;
    private MoveGoodsDataListViewAdapter moveGoodsAdapter;
    /**
     * Both dialogs report back to kindCallback and brandCallback of this fragment, and their
     * window size is set once in registerLayoutListener from the measured filter panel.
     */
    private OverKindClassifyDialogFragment overKindClassifyDialogFragment;//大类弹窗
    private OverBrandClassifyFragment dialog;//品牌弹窗
    private SecondClassListAdapter secondClassListAdapter;//中类列表适配器
    private GoodsListAdapter goodsListAdapter;//小类列表适配器
    /**
     * Tracks the row of lv_dalei whose selected flag is set; the click handler clears this row's
     * flag before marking the new one, so at most one row stays highlighted. A level-0 category
     * load with children resets it to the synthetic "all" row.
     */
    private GoodsCategory selectedKind;//选中的大类
    /**
     * Holds the highlighted row of lv_zhonglei; its flag is cleared and replaced the same way as
     * selectedKind, and a level-1 category load with children resets it to the "all" row.
     */
    private GoodsCategory selectedBrand;//选中的小类
    private OrderButton kindButton;//大类弹窗遮罩按钮
    private OrderButton brandButton;//品牌弹窗遮罩按钮

    /**
     * The values 0 and 1 match the level literals loadGoodsCategories switches on: 0 fills
     * lv_dalei and 1 fills lv_zhonglei.
     */
    private final int levelKind = 0;
    private final int levelCategory = 1;
    private final int levelGoods = 2;

    /**
     * Order-mode selection, shared with goods_adapter through setmBillings so rows can show
     * entered quantities. In mixed billing one goods id may appear twice, once with commonType 1
     * and once with 41; in single billing setBilling keeps one entry per goods id.
     */
    private List<Billing> billings = new ArrayList<>();//已选商品
    /**
     * Move-mode selection, holding at most one MoveOrder per goods id because saveMoveOrder drops
     * any entry with the same id before appending; it is refilled in setMoveOrderParameters and
     * handed back in returnResult.
     */
    private List<MoveOrder> moveOrders = new ArrayList<>();//已选商品
    private OrderVo salesOrder;//选货订单
    private OrderVo returnOrder;//退货订单

    /**
     * When set, it points at the very salesOrder or returnOrder object rather than a copy, because
     * the order-type switch in onClick tells them apart with ==. loadGoods stops with a toast
     * while it is null.
     */
    private OrderVo currentOrder;//销售订单或退货订单

    private BigDecimal defaultDiscount;
    private List<String> moveBrandNames = new ArrayList<>();
    private Customer customer;//用户对象
    private ReturnReason returnReason;//退货退款原因
    private boolean priceLimitEnabled = false;//启用整件销售价限制权限
    private String priceLimitMode;//整件销售价限功能所取种类参数
    private int orderType;//当前订单类型:1表示销售订单;41表示退货订单
    /**
     * commonType is the type written into each Billing and used to match entries in mixed billing;
     * execute derives it from orderType, and the order-type switch flips it between 1 and 41
     * without changing orderType.
     */
    private int commonType;//1表示销售订单；41表示退货订单
    private boolean hasReturnPermission = false;//退货权限
    private boolean needToCompareWithStock;
    private boolean allowNegative = false;//货存是否允许为负
    private boolean isReturnMode;
    private boolean isPriceChecked;
    private boolean isSalesOnly;
    private boolean hasSpecialStock;
    /**
     * searchOn goes into LoadGoodsListAsyncTask as the search switch, while searchToggled is the
     * state reported to the host; initView and onClick always set both to the same value.
     */
    private boolean searchOn = false;//智能搜索开关
    protected boolean searchToggled = false;//判断智能搜索开关状态
    /**
     * Compared with equals in initParameter, execute, findBillingByGoodsId, setBilling and
     * returnResult, so in order mode it must be set by initParameter before any of those run.
     */
    private String billingType;//开单方式：isMixBilling 或 isSingleBilling
    private String defaultReturnWarehouse;//退货默认仓库
    private boolean useSpecifiedWarehouse;
    private String specifiedWarehouse;
    private String warehouseOut;
    private NumberKeyboardManager numberKeyboardManager;
    private List<GoodsVo> goodsDataList = new ArrayList<>();
    /**
     * Accumulates every move-mode page returned by loadMoveGoods, while moveGoodsAdapter receives
     * the same pages for display.
     */
    private List<GoodsVoForMove> moveGoodsList;
    private List<GoodsVoForMove> moveGoodsCache = new ArrayList<>();
    /**
     * Next page to request for the goods list. loadGoods adds one after every answer,
     * loadMoveGoods sets it to 1 after the first page and then adds the reported count, and every
     * filter change resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * appendMode and resetMode are passed as the second argument of loadGoods and loadMoveGoods;
     * in resetMode without a keyword those methods rewrite the first filter of each parameter into
     * an exact match before querying.
     */
    private int appendMode = 1;
    private int resetMode = 0;
    private int unusedMode = 2;
    /**
     * The mode the last load ran with; the scroll listener reuses it so the next page is fetched
     * with the same filter treatment as the first.
     */
    private int loadMode;
    private BaseActivity activity;
    private int screenType = -1;//筛选类型 ：  -1表示默认 152表示移仓界面 153筛选界面
    /**
     * Keeps the last non-null kind returned by the kind dialog; execute and reload clear it.
     */
    private FieldFilterParameter kindParameter;
    /**
     * One-element array whose only entry is the parameter from the kind dialog. Category taps
     * rewrite the first FieldFilter of that entry in place, and the same object is passed to the
     * brand dialog and to every goods query, so the change is seen everywhere without copying.
     */
    private FieldFilterParameter[] kindFilters;//大类参数集合
    /**
     * One-element array holding the brand dialog's choice, or null for no brand filter; a new
     * kind, a kind with no brands, or a reset clears it.
     */
    private FieldFilterParameter[] brandFilters;
    private LinearLayout screenLayout;
    private View rootView;
    private EditText searchEditText;//搜索框
    /**
     * 清除搜索框内容按钮
     */
    private ImageView cancelButton;
    /**
     * 扫码按钮
     */
    private ImageView scanButton;
    private String mKeyword;
    private List<GoodsStockAvailablePeriod> availablePeriods = new ArrayList<>();
    private TextView checkAllText;
    private ImageView searchToggleButton;
    private View lineOne;
    private View lineTwo;
    private TextView orderTypeText;
    /**
     * 排序规则。目前是根据商品编号及创建时间正序排序的组合，商品编号为第1排序
     */
    private FieldOrder[] sortOrders = ArrayUtils.addAll(LoadGoodsListAsyncTask.codeAscOrders, LoadGoodsListAsyncTask.createDateAscOrders);
    /**
     * Shows an error view over screenLayout with a retry action; it is built from screenLayout, so
     * initView must run before initData.
     */
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Opens the quantity keyboards in order mode; it is created in initEvent and configured in
     * initParameter, which therefore has to run after onCreateView.
     */
    private ScreeningShowKeyboardUtils keyboardUtils;
    /**
     * The first filter value the kind dialog returned, saved by kindCallback so that tapping the
     * "all" row in lv_dalei can restore the unnarrowed kind filter.
     */
    private Object kindFilterValue;
    /**
     * Read again from preferences on each loadGoods; when false, rows with zero quantity are
     * dropped from the result, and for types other than 41 only in-stock goods are requested.
     */
    private boolean isClassificationChoose = true;
    /**
     * Stays -1 until the order-type switch is used, then 1 after switching to return and 0 after
     * switching to sales; loadGoods overrides the delivery warehouse only for 1 or 0, so before
     * the switch the order keeps its own warehouse.
     */
    private int returnFlag = -1;
    private String temporaryWarehouse = null;//正常出库仓库
    /**
     * Read from preferences in returnResult and reported to the host through returnIsUnite.
     */
    private boolean isMixUpdate = false;//判断是否为混合录入
    /**
     * Move-mode query settings set by setMoveOrderParameters; when it is promotion, new move
     * details also carry the goods' package promotion.
     */
    private GoodsMoveSelectType goodsMoveSelectType = GoodsMoveSelectType.all;
    private boolean isAllGoods = false;
    private String moveDefaultFlag = "0";
    private String moveTypeCode = "";
    private String moveWarehouseCode = "";

    /**
     * Inflates the filter layout and builds the screen in a fixed order: initView finds the views,
     * initData creates adapters, dialogs and the error view, and initEvent attaches them and
     * creates the keyboard helper. None of the three steps requests goods.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tracing hooks wrap the whole view creation, begin before inflating and end just before
        // returning.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon", container);
        // The host activity must be a BaseActivity, because it is cast here and used as the
        // context for every adapter and async task.
        activity = ((BaseActivity) getActivity());
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_right_screen, container, false);
        //获取智能搜索图片
        searchToggleButton = (ImageView) rootView.findViewById(R.id.iv_search_result_new_screen);
        // initView needs searchToggleButton found above, since it sets that icon from the saved
        // switch state; initData needs screenLayout from initView; initEvent needs the adapters
        // and dialogs from initData.
        initView();
        initData();
        initEvent();
        View nbsFragmentView = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon");
        return nbsFragmentView;
    }

    private void initView() {
        /**
         * 智能搜索开关
         */
        searchToggled = getArguments().getBoolean("isChecked");
        // The switch state comes from the "isChecked" argument, so the fragment must be created
        // with an arguments bundle; the matching icon is chosen here, and onClick later flips the
        // same two fields together.
        if (BooleanUtils.isTrue(searchToggled)) {
            searchOn = true;
            searchToggled = true;
            searchToggleButton.setImageDrawable(getResources().getDrawable(R.mipmap.search));
        } else {
            searchOn = false;
            searchToggled = false;
            searchToggleButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
        }

        screenLayout = (LinearLayout) rootView.findViewById(R.id.ll_screen);
        View includeView = rootView.findViewById(R.id.inc_search);
        includeView.setVisibility(View.VISIBLE);
        lv_dalei = (ListView) rootView.findViewById(R.id.lv_dalei);
        lv_zhonglei = (ListView) rootView.findViewById(R.id.lv_zhonglei);
        lv_xiaolei = (ListView) rootView.findViewById(R.id.lv_xiaolei);
        // The kind button opens the kind dialog and the brand button opens the brand dialog;
        // execute, reload and kindCallback put these default labels back.
        kindButton = (OrderButton) rootView.findViewById(R.id.ob_select_order_type);
        kindButton.setOnClickListener(this);
        kindButton.setText("大类");
        brandButton = (OrderButton) rootView.findViewById(R.id.btn_classify);
        brandButton.setOnClickListener(this);
        brandButton.setText("品牌");
        lineOne = rootView.findViewById(R.id.v_line_one);
        lineTwo = rootView.findViewById(R.id.v_line_two);
        // The two divider lines stay hidden until categories load or a goods page returns rows,
        // when setLinesVisible(true) shows them.
        lineOne.setVisibility(View.GONE);
        lineTwo.setVisibility(View.GONE);
        searchToggleButton.setOnClickListener(this);
        initTitle();
    }

    /**
     * Wires the title bar: the back, reset and finish keys from BaseFragment report to onClick of
     * this fragment, and the order-type label starts visible until initParameter or execute hides
     * it outside mixed billing.
     */
    private void initTitle() {
        checkAllText = (TextView) rootView.findViewById(R.id.tv_check_all);
        checkAllText.setVisibility(View.GONE);
        //初始返回按钮
        showBackKey(rootView, this);
        //初始重置按颞
        showResettingKey(rootView, this);
        //初始完成按颞
        showFinishngKey(rootView, this);
        initEditText();
        orderTypeText = (TextView) rootView.findViewById(R.id.tv_select_order_type);
        orderTypeText.setOnClickListener(this);
        orderTypeText.setVisibility(View.VISIBLE);
    }

    /**
     * Handles a tap in lv_dalei: moves the highlight, renames any category_code filter to
     * category_name, then either restores the kind's own value for the "all" row or narrows to the
     * tapped category's code and loads its children into lv_zhonglei. It then refreshes the brand
     * dialog and calls loadBrands, which reloads goods from page 0. lv_dalei gets rows only from a
     * level-0 category load started by kindCallback, which also sets kindFilters.
     */
    private AdapterView.OnItemClickListener kindItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            NBSActionInstrumentation.onItemClickEnter(view, index, this);
            final GoodsCategory category = (GoodsCategory) secondClassListAdapter.getItem(index);
            // On the first tap there is no previous row, so the tapped one is only recorded; later
            // taps clear the old row's flag first.
            if (selectedKind == null) {
                selectedKind = category;
            } else {
                selectedKind.setSelected(false);
            }
            if (category != null) {
                category.setSelected(true);
                // This is the same object held by the brand dialog and read by loadGoods, so the
                // edits below take effect without copying it back.
                FieldFilterParameter fieldFilterParameter = kindFilters[0];
                FieldFilter[] fieldFilters = fieldFilterParameter.getFieldFilters();
                if (fieldFilters != null && fieldFilters.length > 0) {
                    int count = fieldFilters.length;
                    for (int i = 0; i < count; i++) {
                        // Every filter in the array that targeted category_code is switched to
                        // category_name, not only the first one.
                        if (fieldFilters[i] != null && fieldFilters[i].getField().equals("category_code")) {
                            fieldFilters[i].setField("category_name");
                        }
                    }
                }
                FieldFilter fieldFilter = fieldFilters[0];
                // The "all" row is recognised by either its code or its localised name; the
                // synthetic row built in loadGoodsCategories carries both.
                if ((StringUtils.equals(category.getCode(), "all") || StringUtils.equals(category.getName(), getResources().getString(R.string.all)))){
                    // Restores the value saved by kindCallback, undoing any narrowing from an
                    // earlier tap so the query covers the whole kind again.
                    fieldFilter.setValue(kindFilterValue);
                    fieldFilters[0] = fieldFilter;
                    fieldFilterParameter.setFieldFilters(fieldFilters);
                    kindFilters[0] = fieldFilterParameter;
                    // The "all" row has no children, so lv_zhonglei is emptied.
                    goodsListAdapter.setDatas(null);
                } else {
                    // Child categories arrive asynchronously into lv_zhonglei; the filter update
                    // below does not wait for them.
                    loadGoodsCategories(category.getId(), 1);
                    fieldFilter.setValue(category.getCode());
                    fieldFilters[0] = fieldFilter;
                    fieldFilterParameter.setFieldFilters(fieldFilters);
                    kindFilters[0] = fieldFilterParameter;
                }
                dialog.initParameters(kindFilters);

                selectedKind = category;
                secondClassListAdapter.notifyDataSetChanged();
                // Paging restarts because loadBrands ends by loading page 0 in resetMode once the
                // brand list returns.
                pageIndex = 0;
                loadBrands();
            }
            // Scrolls the goods list back to its first row for the new filter.
            scrollKindListToTop();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Handles a tap in lv_zhonglei the same way, except that the "all" row maps to the code of the
     * row selected in lv_dalei. For example, with lv_dalei on a row coded A01, tapping "all" here
     * sets the filter value to A01, while tapping a child coded A0101 sets A0101.
     */
    private AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            NBSActionInstrumentation.onItemClickEnter(view, index, this);
            final GoodsCategory category = (GoodsCategory) goodsListAdapter.getItem(index);
            if (selectedBrand == null) {
                selectedBrand = category;
            } else {
                selectedBrand.setSelected(false);
            }
            if (category != null) {
                String code = category.getCode();
                // selectedKind is set whenever lv_zhonglei has rows, because only the lv_dalei
                // handler starts the level-1 load and it records selectedKind in the same tap.
                if (code.equals("all")) {
                    code = selectedKind.getCode();
                } else {
                    code = category.getCode();
                }
                FieldFilterParameter fieldFilterParameter = kindFilters[0];
                FieldFilter[] fieldFilters = fieldFilterParameter.getFieldFilters();
                if (fieldFilters != null && fieldFilters.length > 0) {
                    int count = fieldFilters.length;
                    for (int i = 0; i < count; i++) {
                        if (fieldFilters[i] != null && fieldFilters[i].getField().equals("category_code")) {
                            fieldFilters[i].setField("category_name");
                        }
                    }
                }
                fieldFilters[0].setValue(code);
                fieldFilterParameter.setFieldFilters(fieldFilters);
                kindFilters[0] = fieldFilterParameter;
                pageIndex = 0;
                // The brand dialog gets the narrowed filter so its brand list matches the
                // category, and loadBrands then reloads goods from page 0.
                dialog.initParameters(kindFilters);
                loadBrands();
                scrollKindListToTop();
            }
            category.setSelected(true);
            selectedBrand = category;
            goodsListAdapter.notifyDataSetChanged();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Waits for the first layout pass so screenLayout has its real size, then gives that width and
     * height to both dialogs for their window size.
     */
    private void registerLayoutListener() {
        screenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //完已经呈现以将其大小等获取独。它已经显示正确大小很宽和高
                int layoutWidth = screenLayout.getWidth();
                int layoutHeight = screenLayout.getHeight();
                screenLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);//很重要！必须移除OnGlobalLayoutListener。否则有时会被多次调用

                overKindClassifyDialogFragment.initWindowSize(layoutWidth, layoutHeight);
                dialog.initWindowSize(layoutWidth, layoutHeight);

            }
        });
    }

    /**
     * Sets up the clear button, scan button and keyword listener; the scan button shows while the
     * box is empty and the clear button while it has text.
     */
    private void initEditText() {
        cancelButton = (ImageView) rootView.findViewById(R.id.iv_cancel);
        cancelButton.setOnClickListener(this);
        scanButton = (ImageView) rootView.findViewById(R.id.iv_scan);
        scanButton.setOnClickListener(this);
        scanButton.setVisibility(View.VISIBLE);
        searchEditText = (EditText) rootView.findViewById(R.id.et_find);
        searchEditText.addTextChangedListener(new SearchKeyWordListener(YkxApplication.getContext()) {
            // Runs for each keyword change and restarts paging at 0. A non-empty keyword searches
            // in appendMode, which leaves the filters' operators and values alone; an empty
            // keyword clears mKeyword and reloads in resetMode, which restores exact matching on
            // the filters.
            @Override
            public void searchKeyWord(String query) {
                pageIndex = 0;
                if (StringUtils.isNotEmpty(query) && query.length() > 0) {
                    mKeyword = query;
                    cancelButton.setVisibility(View.VISIBLE);
                    scanButton.setVisibility(View.GONE);
                    // A keyword search loads nothing while screenType is neither 152 nor 153,
                    // whereas clearing the keyword falls back to loadGoods for every type other
                    // than 152.
                    if(screenType==152){
                        loadMoveGoods(pageIndex,appendMode);
                    }else  if(screenType==153){
                        loadGoods(pageIndex,appendMode);
                    }
                } else {
                    mKeyword = null;
                    if(screenType==152){
                        loadMoveGoods(pageIndex,resetMode);
                    }else {
                        loadGoods(pageIndex,resetMode);
                    }
                    cancelButton.setVisibility(View.GONE);
                    scanButton.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * Creates the two dialogs and all four adapters once per view; the error view manager binds to
     * screenLayout found by initView.
     */
    private void initData() {
        overKindClassifyDialogFragment = new OverKindClassifyDialogFragment();
        dialog = new OverBrandClassifyFragment();
        secondClassListAdapter = new SecondClassListAdapter(activity);
        goodsListAdapter = new GoodsListAdapter(activity);
        goods_adapter = new GoodsDataListViewAdapter(activity);
        moveGoodsAdapter = new MoveGoodsDataListViewAdapter(activity);
        loadErrorViewManager = new LoadErrorViewManager(activity, screenLayout);
        moveGoodsList = new ArrayList<>();

    }

    /**
     * 回调接口
     */
    public interface Callback<T> {
        /**
         * Host-side channel for results. returnSpecialList carries the order-mode billings and
         * this class always passes null as its second argument; callback carries the move orders;
         * both receive null instead of an empty list.
         */
        void returnBackClick();//返回按钮回调

        void returnIsClick(boolean isChecked);//返回是否点击智能搜索

        void returnIsUnite(boolean isMixUpdate);//判断是否混合录入

        void returnSpecialList(List<T> Billings, List<T> MoveOrders);//调用父Activity中的method方法,返回已选商品

        void callback(List<T> MoveOrders);//调用父Activity中的method方法,返回已选商品

    }

    /**
     * 回调接口的回调方法
     */
    public void setCallback(Callback callback) {
        // Stores the host's listener; with the raw type the lists reach the host unchecked.
        this.callback = callback;
    }

    /**
     * 初始化参数
     */
    public void initParameter(int orderType, OrderVo salesOrder, OrderVo returnOrder, OrderUtils.OrderGoodsQty[] qtys,
                              int screenType, boolean isReturnMode, boolean includeAny, boolean needToCompareWithStock, final boolean isPriceChecked, final boolean isSalesOnly, final boolean hasSpecialStock, final boolean allowDecimal,
                              boolean useSpecifiedWarehouse, String specifiedWarehouse, List<GoodsStockAvailablePeriod> availablePeriods, List<Record> records,int limit, List<Billing> mBillings, NumberKeyboardManager numberKeyboardManager,
                              Customer customer, BigDecimal defaultDiscount, String billingType,
                              boolean hasReturnPermission, boolean allowNegative, boolean priceLimitEnabled, String priceLimitMode,
                              ReturnReason returnReason) {
        // Configures order mode. It must run after onCreateView, since it uses goods_adapter,
        // orderTypeText and keyboardUtils, and before execute, which reads the values set here.
        // billingType must be "isMixBilling" or "isSingleBilling" for currentOrder and billings to
        // be set; with any other value neither is touched.
        this.salesOrder = salesOrder;
        this.returnOrder = returnOrder;
        this.isReturnMode = isReturnMode;
        // The needToCompareWithStock argument goes only to the adapter; the field of the same
        // name, read by the move keyboards, is set through setNeedToCompareWithStock.
        goods_adapter.setParameters(qtys, records, includeAny, needToCompareWithStock, isReturnMode,  limit);
        this.screenType = screenType;
        this.numberKeyboardManager = numberKeyboardManager;
        this.customer = customer;
        this.isPriceChecked = isPriceChecked;
        this.isSalesOnly = isSalesOnly;
        this.hasSpecialStock = hasSpecialStock;
        this.defaultDiscount = defaultDiscount;
        this.allowDecimal = allowDecimal;
        this.useSpecifiedWarehouse = useSpecifiedWarehouse;
        this.specifiedWarehouse = specifiedWarehouse;
        this.availablePeriods = availablePeriods;
        this.billingType = billingType;
        this.hasReturnPermission = hasReturnPermission;
        this.allowNegative = allowNegative;
        this.priceLimitEnabled = priceLimitEnabled;
        this.priceLimitMode = priceLimitMode;
        this.returnReason = returnReason;
        this.orderType = orderType;
        //如果是混合录入，可切换订货与退货
        if(billingType.equals("isMixBilling")) {
            orderTypeText.setVisibility(View.VISIBLE);
            orderTypeText.setText(NewBillingActivityUtil.setBillingOrderTypeText(this.orderType));
            if (this.orderType != 41) {
                currentOrder=salesOrder;
            } else {
                currentOrder=returnOrder;
            }
            // Clearing first keeps repeated calls from stacking the host's entries on top of
            // earlier ones.
            if(billings!=null&&billings.size()>0) {
                billings.clear();
            }
            if(mBillings!=null){
                // Mixed billing adds the host's own Billing objects, unlike single billing below,
                // which adds the result of NewBillingActivityUtil.colonBilling for each one.
                billings.addAll(mBillings);
            }
        }else {
            setViewVisibity(R.id.tv_select_order_type, rootView, View.GONE);
        }

        //从混合录入中的商品列表进入该界面时置空
        if(billingType.equals("isSingleBilling")){
            // Single billing always works against the sales order and starts from an emptied
            // selection.
            currentOrder=salesOrder;
            billings.clear();
            if(mBillings!=null&&mBillings.size()>0){
                for(Billing billing : mBillings){
                    billings.add(NewBillingActivityUtil.colonBilling(billing,null));
                }
            }
        }
        // Hands the order settings to the keyboard helper; keyboardUtils exists only after
        // initEvent has run.
        keyboardUtils.setParameter(activity, this.customer, specifiedWarehouse, this.defaultDiscount, isReturnMode, isPriceChecked, isSalesOnly, hasSpecialStock,this.returnReason);
    }

    /**
     * Binds the two category lists and the goods list listeners; the goods list adapter is bound
     * later by execute because it depends on screenType.
     */
    private void initEvent() {
        lv_dalei.setAdapter(secondClassListAdapter);
        lv_dalei.setOnItemClickListener(kindItemClickListener);
        lv_zhonglei.setAdapter(goodsListAdapter);
        lv_zhonglei.setOnItemClickListener(categoryItemClickListener);
        lv_xiaolei.setOnItemClickListener(goodsItemClickListener);
        lv_xiaolei.setOnScrollListener(goodsScrollListener);
        lv_xiaolei.setOnItemLongClickListener(goodsItemLongClickListener);
        dialog.setCallback(this);
        overKindClassifyDialogFragment.setCallback(this);
        registerLayoutListener();

        // Routes the keyboard helper's three callbacks to setBilling, removeBilling and
        // loadingAvailablePeriodData of this fragment.
        keyboardUtils = new ScreeningShowKeyboardUtils(new ScreeningShowKeyboardUtils.NumberKeyboardCallback() {
            @Override
            public void setBilling(Billing mBilling, GoodsVo goods) {
                NewScreenFragmentColon.this.setBilling(mBilling, goods);
            }

            @Override
            public void removeBilling(Billing billing, GoodsVo goods) {
                NewScreenFragmentColon.this.removeBilling(billing, goods);
            }

            @Override
            public void loadingAvailablePeriodData(Billing mBilling,GoodsVo goods) {
                NewScreenFragmentColon.this.loadingAvailablePeriodData(mBilling, goods);
            }
        });
    }

    /**
     * 重新执行
     */
    public void execute() {
        // Resets the screen for a fresh pick: filters, category lists and the goods list are
        // cleared, the goods list is bound to the adapter matching screenType, and the button
        // labels, divider lines and search box are reset. In order mode it also derives commonType
        // from orderType.
        kindParameter = null;
        kindFilters = null;
        brandFilters = null;
        secondClassListAdapter.setDatas(null);
        goodsListAdapter.setDatas(null);
        if (screenType == 153) {
            goods_adapter.setDatas(null);
            // The adapter shares the billings list so rows already chosen show their quantities.
            goods_adapter.setmBillings(billings);
            if (billingType.equals("isMixBilling")) {
                orderTypeText.setVisibility(View.VISIBLE);
                orderTypeText.setText(NewBillingActivityUtil.setBillingOrderTypeText(orderType));
                goods_adapter.setIsMixBilling(true);
            } else {
                orderTypeText.setVisibility(View.GONE);
                goods_adapter.setIsMixBilling(false);
            }
            // When orderType is 2 and an order is set, commonType comes from currentOrder: 1
            // unless its type is returnOrder or null, which give 41. Any other orderType is copied
            // as is, so orderType 41 gives commonType 41 and taps then skip the price-limit
            // checks.
            if(this.currentOrder!=null&&orderType==2) {
                if(this.currentOrder.getType()!=null&&!this.currentOrder.getType().equals(Order.Type.returnOrder)) {
                    goods_adapter.setType(1);//将区分赠品和订货的标识传入适配器
                    commonType = 1;
                }else{
                    goods_adapter.setType(41);
                    commonType = 41;
                }
            }else {
                goods_adapter.setType(orderType);
                commonType = orderType;
            }
            lv_xiaolei.setAdapter(goods_adapter);
        } else {
            moveGoodsAdapter.setDatas(null);
            // Move mode binds moveGoodsAdapter with the move orders so rows show entered
            // quantities, and hides the order-type switch.
            moveGoodsAdapter.setMoveOrders(moveOrders);
            orderTypeText.setVisibility(View.GONE);
            lv_xiaolei.setAdapter(moveGoodsAdapter);
        }
        kindButton.setText("大类");
        brandButton.setText("品牌");
        setLinesVisible(false);
        searchEditText.setText("");
    }

    private void setLinesVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        lineOne.setVisibility(visibility);
        lineTwo.setVisibility(visibility);
    }

    /**
     * Read by the move keyboards, which reject a quantity above the stock figure the keyboard
     * returns when this is true.
     */
    public void setNeedToCompareWithStock(boolean needToCompareWithStock) {
        this.needToCompareWithStock = needToCompareWithStock;
    }

    /**
     * Loads the children of category id and puts a synthetic "all" row first. Level 0 fills
     * lv_dalei, stores the list on kindFilters[0] and selects the "all" row; level 1 fills
     * lv_zhonglei and selects it. With no children the list holds only "all" and the selection
     * fields keep their old values; a failed status shows a toast and a null result does nothing.
     */
    private void loadGoodsCategories(String id, final int level) {
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(activity, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            // The synthetic row starts selected so the list opens with "all"
                            // highlighted, matching the unnarrowed filter.
                            GoodsCategory category = new GoodsCategory();
                            category.setSelected(true);
                            category.setName(activity.getResources().getString(R.string.all));
                            category.setCode("all");
                            List<GoodsCategory> categories = result.getGoodsCategories();
                            if (categories != null && categories.size() > 0) {
                                switch (level) {
                                    case 0:
                                        categories.add(0,category);
                                        // kindFilters[0] is read here, when the result arrives,
                                        // rather than when the task starts; kindCallback assigns
                                        // it right after starting this task.
                                        kindFilters[0].setChildNames(categories);
                                        secondClassListAdapter.setDatas(categories);
                                        selectedKind = category;
                                        break;
                                    case 1:
                                        categories.add(0, category);
                                        goodsListAdapter.setDatas(categories);
                                        selectedBrand = category;
                                        break;
                                }
                            } else {
                                List<GoodsCategory> categories1 = new ArrayList<>();
                                categories1.add(category);
                                switch (level) {
                                    case 0:
                                        secondClassListAdapter.setDatas(categories1);
                                        break;
                                    case 1:
                                        goodsListAdapter.setDatas(categories1);
                                        break;
                                }
                            }
                            // The dividers are shown after any successful load, even one that
                            // holds only the "all" row.
                            setLinesVisible(true);
                            break;
                        default:
                            ToastUtils.showLong("系统无法加载商品数据,请退出后重试");
                            break;
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Handles a tap on a goods row. In order mode a return pick goes straight to selectGoods;
     * other picks first find the unit price and, when the price limit is enabled, compare it with
     * the goods' minimum and maximum sale price. In move mode it finds or starts the MoveOrder for
     * the goods and opens the keyboard that fits its sale mode.
     */
    private AdapterView.OnItemClickListener goodsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            NBSActionInstrumentation.onItemClickEnter(view, index, this);
            if (screenType == 153) {
                final GoodsVo goods = (GoodsVo) goods_adapter.getItem(index);

                if (commonType == 41) {
                    selectGoods(goods);
                } else {
                    // Three-unit and bulk goods are checked by their large-unit price, others by
                    // their unit price; a missing price stays zero.
                    BigDecimal price = BigDecimal.ZERO;
                    if (goods != null && goods.getSaleMode()!=null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {
                        if (goods.getLuPrice() != null) {
                            price = goods.getLuPrice();
                        }
                    } else {
                        if (goods.getPrice() != null) {
                            price = goods.getPrice();
                        }

                    }
                    BigDecimal priceDownLimit = goods.getMinSalePrice();
                    BigDecimal priceUpLimit = goods.getMaxSalePrice();


                    // With mode "1" a price outside the limits ends in a dialog whose buttons only
                    // close it, so the goods cannot be picked; with mode "0" below the user may go
                    // on anyway. Any other mode, or the limit switched off, picks the goods
                    // without checks.
                    if (priceLimitEnabled && StringUtils.isNotEmpty(priceLimitMode) && priceLimitMode.equals("1")) {
                        // A zero or missing limit counts as no limit. compareTo returning -1 means
                        // the price is below the floor: floor 12.00 with price 11.50 shows this
                        // dialog, while price 12.00 does not.
                        if (priceDownLimit != null && priceDownLimit.compareTo(BigDecimal.ZERO) != 0 &&  price.compareTo(priceDownLimit) == -1) {
                            DialogUtils.showUserDefinedDialog(getActivity(), R.string.tips, "[已超过该商品：" + goods.getName()
                                            + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(priceDownLimit) + "！]，不能下单。",
                                    R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int whichButton) {
                                            switch (whichButton) {
                                                case R.id.tv_yes:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_no:
                                                    break;
                                            }

                                        }
                                    });
                        } else if (priceUpLimit != null && priceUpLimit.compareTo(BigDecimal.ZERO) != 0 && price.compareTo(priceUpLimit) == 1) {
                            DialogUtils.showUserDefinedDialog(getActivity(), R.string.tips, "[已超过该商品：" + goods.getName()
                                            + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(priceUpLimit) + "！]，不能下单。",
                                    R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int whichButton) {
                                            switch (whichButton) {
                                                case R.id.tv_yes:
                                                    dismissLoading();
                                                    break;
                                                case R.id.tv_no:
                                                    break;
                                            }

                                        }
                                    });
                        } else {
                            selectGoods(goods);
                        }
                    } else if (priceLimitEnabled && StringUtils.isNotEmpty(priceLimitMode) && priceLimitMode.equals("0")) {
                        // Same checks as above, but here the dialog's yes button calls selectGoods
                        // and its no button only dismisses loading.
                        if (priceDownLimit != null && priceDownLimit.compareTo(BigDecimal.ZERO) != 0 && price.compareTo(priceDownLimit) == -1) {
                            DialogUtils.showUserDefinedDialog(getActivity(), R.string.tips, "[已超过该商品：" + goods.getName()
                                            + "的销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(priceDownLimit) + "！]  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int whichButton) {
                                            switch (whichButton) {
                                                case R.id.tv_yes:
                                                    selectGoods(goods);
                                                    break;
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                            }

                                        }
                                    });
                        } else if (priceUpLimit != null && priceUpLimit.compareTo(BigDecimal.ZERO) != 0 && price.compareTo(priceUpLimit) == 1) {
                            DialogUtils.showUserDefinedDialog(getActivity(), R.string.tips, "[已超过该商品：" + goods.getName()
                                            + "的销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(priceUpLimit) + "！]  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int whichButton) {
                                            switch (whichButton) {
                                                case R.id.tv_yes:
                                                    selectGoods(goods);
                                                    break;
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                            }

                                        }
                                    });
                        } else {
                            selectGoods(goods);
                        }
                    } else {
                        selectGoods(goods);
                    }
                }

            } else if (screenType == 152) {
                final GoodsVoForMove goodsVoForMove = moveGoodsAdapter.getItem(index);
                // findMoveOrderByGoodsId returns an empty MoveOrder for goods not chosen yet, so a
                // keyboard always opens; that order joins moveOrders only when saveMoveOrder runs
                // from the keyboard callback.
                MoveOrder mMoveOrder = findMoveOrderByGoodsId(goodsVoForMove.getGoodsId());
                if (mMoveOrder != null) {
                    // Three-unit goods get the three-field keyboard, bulk goods the two-field one,
                    // and every other sale mode the single-field one.
                    if (goodsVoForMove.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//三位单位卖法
                        showThreeUnitKeyboard(mMoveOrder, goodsVoForMove);
                    } else if (goodsVoForMove.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//两位单位卖法
                        showDoubleUnitKeyboard(mMoveOrder, goodsVoForMove);
                    } else {//单位一位卖法
                        showSingleUnitKeyboard(mMoveOrder, goodsVoForMove);
                    }
                }

            }
            NBSActionInstrumentation.onItemClickExit();
        }

    };
    /**
     * A long press removes the goods from the selection. Returning true consumes the gesture, so
     * the tap handler does not also open a keyboard.
     */
    private AdapterView.OnItemLongClickListener goodsItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

            if (screenType == 153) {
                GoodsVo goodsVo = (GoodsVo) goods_adapter.getItem(i);
                // In mixed billing the lookup also matches commonType, so only the entry for the
                // order type now shown is removed.
                Billing billing = findBillingByGoodsId(goodsVo.getId());
                if (billing != null) {
                    removeBilling(billing, goodsVo);
                }
            } else if (screenType == 152) {
                GoodsVoForMove goodsVoForMove = moveGoodsAdapter.getItem(i);
                MoveOrder mMoveOrder = findMoveOrderByGoodsId(goodsVoForMove.getGoodsId());
                if (mMoveOrder != null) {
                    removeMoveOrder(mMoveOrder);
                }
            }
            return true;
        }
    };


    /**
     * Loads the next page when scrolling stops with the last row visible, using the stored
     * pageIndex and loadMode so the page follows the same filters as the one before.
     */
    private AbsListView.OnScrollListener goodsScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                if (screenType == 152) {
                    loadMoveGoods(pageIndex, loadMode);
                } else {
                    loadGoods(pageIndex, loadMode);
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        }
    };

    /**
     * Passed only to the two- and three-field keyboards; the single-field keyboard call takes no
     * such argument.
     */
    private boolean allowDecimal = false;//是否允许小数

    /**
     * 加载商品列表
     */
    private void loadGoods(int pageIndex, int loadMode) {
        // Builds the query for one page of goods in order mode: the kind and brand parameters are
        // combined, filters may be turned into exact matches, the delivery warehouse is chosen,
        // and the task's rows are cleaned and shown. A page index of 0 or -1 replaces the list and
        // any other value appends to it.
        this.loadMode = loadMode;
        // Because StringUtils.isEmpty(null) is true and isNotEmpty(null) is false, the branches
        // below resolve to both parameters when both are set, the kind parameter alone, the brand
        // parameter alone, or null when neither is set.
        FieldFilterParameter firstFilter = kindFilters != null && kindFilters.length > 0 ? kindFilters[0] : null;
        FieldFilterParameter secondFilter = brandFilters != null && brandFilters.length > 0 ? brandFilters[0] : null;
        FieldFilterParameter[] parameters = null;
        if (firstFilter != null && secondFilter != null && org.apache.commons.lang3.StringUtils.isEmpty(null)) {
            parameters = new FieldFilterParameter[]{firstFilter, secondFilter};
        } else if ((firstFilter != null && secondFilter != null && org.apache.commons.lang3.StringUtils.isNotEmpty(null)) || (firstFilter != null && secondFilter == null)) {
            parameters = new FieldFilterParameter[]{firstFilter};
        } else if (firstFilter == null && secondFilter != null && org.apache.commons.lang3.StringUtils.isEmpty(null)) {
            parameters = new FieldFilterParameter[]{secondFilter};
        } else if (firstFilter == null && secondFilter != null && org.apache.commons.lang3.StringUtils.isNotEmpty(null)) {
            parameters = null;
        }
        if (parameters != null && parameters.length > 0) {
            int count = parameters.length;
            for (int i = 0; i < count; i++) {
                FieldFilterParameter fieldFilterParameter = parameters[i];
                // Only a reset without keyword rewrites the filters: the first filter of each
                // parameter becomes an equality test, "%" characters are stripped from its value,
                // and category_code becomes category_name. For example "%A01%" turns into "A01".
                // The edits are made on the shared objects, so they stay for later loads.
                if ((loadMode == resetMode) && (StringUtils.isEmpty(mKeyword))) {
                    fieldFilterParameter.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                    String value = (String) fieldFilterParameter.getFieldFilters()[0].getValue();
                    if (StringUtils.isNotEmpty(value)) {
                        if (value.indexOf("%") != -1) {
                            value = value.replaceAll("%", "");
                        }
                        fieldFilterParameter.getFieldFilters()[0].setValue(value);
                    }
                    String field = fieldFilterParameter.getFieldFilters()[0].getField();
                    if (StringUtils.isNotEmpty(field) && StringUtils.equals(field, "category_code")) {
                        fieldFilterParameter.getFieldFilters()[0].setField("category_name");
                    }
                }
            }
        }
        // The last brands are stored as one comma-separated string, so "B1,B2" becomes the list
        // [B1, B2]; an empty string leaves the list null.
        String showBrandsString = PrincipalUtils.getLastBrand(activity);
        List<String> showBrands = null;
        if (!StringUtils.isEmpty(showBrandsString)) {
            showBrands = new ArrayList<>();
            String[] brand = showBrandsString.split(",");
            if (brand != null && brand.length > 0) {
                for (String brandCode : brand) {
                    showBrands.add(brandCode);
                }
            }
        }

        // Both warehouses come from the user's preferences, defaulting to an empty string.
        defaultReturnWarehouse = SharedPreferencesUtils.getString(getActivity(), "user", "default_return_warehouse", "");
        temporaryWarehouse = SharedPreferencesUtils.getString(getActivity(),"user","temporary_delivery_warehouse","");
        // A null currentOrder stops the load with a toast before any query is sent.
        if (currentOrder == null) {
            ToastUtils.showLong("订单数据获取失败，无法加载对应的商品数据，请重试或联系客服！");
            return;
        }else if (currentOrder.getType()== Order.Type.returnOrder && StringUtils.isNotEmpty(defaultReturnWarehouse) && isReturnMode==false && returnFlag==1) {
            // A return order, outside return mode, after switching to return and with a default
            // return warehouse set, is sent to that default return warehouse.
            currentOrder.setDeliveryWarehouse(defaultReturnWarehouse);//退货仓库
        } else if (currentOrder.getType()==Order.Type.salesOrder && StringUtils.isNotEmpty(defaultReturnWarehouse) && isReturnMode==false && returnFlag==0) {
            // For a sales order after switching back, with a default return warehouse set, the
            // temporary warehouse wins when it and the last used warehouse are both set; otherwise
            // the customer's delivery warehouse is used.
            if (StringUtils.isNotEmpty(temporaryWarehouse) && BooleanUtils.isTrue(StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(getActivity())))) {
                currentOrder.setDeliveryWarehouse(temporaryWarehouse);//临销仓库
            } else {
                currentOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());//正常出库仓库
            }
        } else {
            // Every other case keeps the order's current warehouse.
            currentOrder.setDeliveryWarehouse(currentOrder.getDeliveryWarehouse());
        }
        // The chosen warehouse is saved to preferences under "temporary_commodity" on every load
        // that gets this far.
        SharedPreferencesUtils.putString(getActivity(),"temporary_commodity","temporary_commodity",currentOrder.getDeliveryWarehouse());
        isClassificationChoose = SharedPreferencesUtils.getBoolean(activity, "user", "isClassificationChoose", true);
        LoadGoodsListAsyncTask task;
        // With classification turned off, sales picks ask only for in-stock goods; return picks
        // (commonType 41) always ask for all goods.
        if (!isClassificationChoose && commonType != 41) {
            task = new LoadGoodsListAsyncTask(activity, pageIndex, showBrands, currentOrder.getCustomer(),currentOrder.getDeliveryWarehouse(), GoodsSelectType.inStock, mKeyword, searchOn, parameters, sortOrders);
        } else {
            task =new LoadGoodsListAsyncTask(activity, pageIndex, showBrands, currentOrder.getCustomer(),currentOrder.getDeliveryWarehouse(), GoodsSelectType.all, mKeyword, searchOn, parameters, sortOrders);
        }
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(activity, pageIndex, true) {
            @Override
            public void callback(List<GoodsVo> datas, int count) {
                if (datas != null) {
                    if (!CollectionUtils.isEmpty(datas)) {
                        Iterator<GoodsVo> iterator = datas.iterator();
                        while (iterator.hasNext()) {
                            GoodsVo goodsVo = iterator.next();
                            // Goods carrying a package promotion are never listed here.
                            if (StringUtils.isNotEmpty(goodsVo.getPackagePromotion())) {
                                iterator.remove();
                            } else if (!isClassificationChoose) {//需要过滤库存为0 的商品
                                // With classification off, rows whose quantity is exactly zero are
                                // dropped as well, even when the task returned them.
                                if (goodsVo.getQty().compareTo(BigDecimal.ZERO) == 0) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    if (pageIndex == 0 || pageIndex == -1) {
                        goods_adapter.setDatas(datas);
                    } else {
                        goods_adapter.addDatas(datas);
                    }
                    if(datas.size()>0){
                        setLinesVisible(true);
                    }
                } else {
                    // A null list clears the goods and shows a toast.
                    goods_adapter.setDatas(null);
                    ToastUtils.showLong("系统无法加载到对应的商品");
                }
                dismissLoading();
                // The counter advances after every answer, including an empty one, so the first
                // load moves it from 0 to 1 and the next scroll to the bottom asks for page 1.
                NewScreenFragmentColon.this.pageIndex++;

            }

            @Override
            public void loadError(String errMsg) {
            }
        });
        task.execute();
    }

    /**
     * Configures move mode and replaces the move selection with new MoveOrder objects built from
     * the caller's list; the caller's list is only read. The type argument becomes screenType.
     */
    public void setMoveOrderParameters(GoodsMoveSelectType goodsMoveSelectType, boolean isAllGoods, String moveTypeCode, String moveWarehouseCode, List<String> moveBrandNames, int type, List<MoveOrder> moveOrders, String warehouseOut, NumberKeyboardManager numberKeyboardManager) {
        this.goodsMoveSelectType = goodsMoveSelectType;
        this.isAllGoods = isAllGoods;
        this.moveTypeCode = moveTypeCode;
        this.moveWarehouseCode = moveWarehouseCode;
        this.moveBrandNames = moveBrandNames;
        screenType = type;
        this.moveOrders.clear();
        if (moveOrders != null && moveOrders.size() > 0) {
            for (MoveOrder moveOrder : moveOrders) {
                this.moveOrders.add(copyMoveOrder(moveOrder));
            }
        }
        this.warehouseOut = warehouseOut;
        this.numberKeyboardManager = numberKeyboardManager;
    }

    /**
     * Builds a new MoveOrder and re-sets each detail level present in the source, each with the
     * source's goods; levels the source lacks stay unset.
     */
    private MoveOrder copyMoveOrder(MoveOrder moveOrder) {
        MoveOrder mMoveOrder = new MoveOrder();
        if (moveOrder.getMoveOrderDtlBig() != null) {
            mMoveOrder.setMoveOrderDtlBig(moveOrder.getGoodsVoForMove(), moveOrder.getMoveOrderDtlBig());
        }
        if (moveOrder.getMoveOrderDtlCenter() != null) {
            mMoveOrder.setMoveOrderDtlCenter(moveOrder.getGoodsVoForMove(), moveOrder.getMoveOrderDtlCenter());
        }
        if (moveOrder.getMoveOrderDtlSmall() != null) {
            mMoveOrder.setMoveOrderDtlSmall(moveOrder.getGoodsVoForMove(), moveOrder.getMoveOrderDtlSmall());
        }
        return mMoveOrder;
    }

    /**
     * Move-mode counterpart of loadGoods: the same parameter assembly and brand list, but filters
     * are rewritten whenever the mode is not appendMode and there is no keyword, and no warehouse
     * is chosen. The query is scoped by the move settings from setMoveOrderParameters.
     */
    private void loadMoveGoods(int pageIndex, int type) {
        this.loadMode = type;
        FieldFilterParameter firstFilter = kindFilters != null && kindFilters.length > 0 ? kindFilters[0] : null;
        FieldFilterParameter secondFilter = brandFilters != null && brandFilters.length > 0 ? brandFilters[0] : null;
        FieldFilterParameter[] parameters = null;
        if (firstFilter != null && secondFilter != null && org.apache.commons.lang3.StringUtils.isEmpty(null)) {
            parameters = new FieldFilterParameter[]{firstFilter, secondFilter};
        } else if ((firstFilter != null && secondFilter != null && org.apache.commons.lang3.StringUtils.isNotEmpty(null)) || (firstFilter != null && secondFilter == null)) {
            parameters = new FieldFilterParameter[]{firstFilter};
        } else if (firstFilter == null && secondFilter != null && org.apache.commons.lang3.StringUtils.isEmpty(null)) {
            parameters = new FieldFilterParameter[]{secondFilter};
        } else if (firstFilter == null && secondFilter != null && org.apache.commons.lang3.StringUtils.isNotEmpty(null)) {
            parameters = null;
        }
        if (parameters != null && parameters.length > 0) {
            int count = parameters.length;
            for (int i = 0; i < count; i++) {
                FieldFilterParameter fieldFilterParameter = parameters[i];
                if ((type != appendMode) && (StringUtils.isEmpty(mKeyword))) {
                    fieldFilterParameter.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                    String value = (String) fieldFilterParameter.getFieldFilters()[0].getValue();
                    if (StringUtils.isNotEmpty(value)) {
                        if (value.indexOf("%") != -1) {
                            value = value.replaceAll("%", "");
                        }
                        fieldFilterParameter.getFieldFilters()[0].setValue(value);
                    }
                    String field = fieldFilterParameter.getFieldFilters()[0].getField();
                    if (StringUtils.isNotEmpty(field) && StringUtils.equals(field, "category_code")) {
                        fieldFilterParameter.getFieldFilters()[0].setField("category_name");
                    }
                }
            }
        }
        String showBrandsString = PrincipalUtils.getLastBrand(activity);
        List<String> showBrands = null;
        if (!StringUtils.isEmpty(showBrandsString)) {
            showBrands = new ArrayList<>();
            String[] brand = showBrandsString.split(",");
            if (brand != null && brand.length > 0) {
                for (String brandCode : brand) {
                    showBrands.add(brandCode);
                }
            }
        }

        // Whether the user holds the mgmtApp authorization is passed to the task along with the
        // move settings and the current keyword.
        LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(activity, pageIndex, PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.mgmtApp), showBrands, goodsMoveSelectType, isAllGoods?"0":moveDefaultFlag, isAllGoods, moveWarehouseCode, moveTypeCode, mKeyword, parameters, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(activity, pageIndex) {
            @Override
            public void callback(List<GoodsVoForMove> datas, int count) {
                if (datas != null && datas.size() > 0) {
                    Iterator<GoodsVoForMove> iterator = datas.iterator();
                    while (iterator.hasNext()) {
                        GoodsVoForMove goodsVoForMove = iterator.next();
                        // Goods carrying a package promotion are removed from move pages too.
                        if (StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                            iterator.remove();
                        }
                    }
                }
                // Later pages are added to moveGoodsList; the first page, or any page while the
                // list is empty, replaces it.
                if (pageIndex > 0 && CollectionUtils.isNotEmpty(moveGoodsList) &&  moveGoodsList.size() > 0) {
                    moveGoodsList.addAll(datas);
                } else {
                    moveGoodsList = datas;
                }
                // After page 0 the counter is set to 1; after later pages it advances by the count
                // the callback reports.
                if (pageIndex == 0) {
                    moveGoodsAdapter.setDatas(datas);
                    NewScreenFragmentColon.this.pageIndex = 1;
                } else {
                    moveGoodsAdapter.addDatas(datas);
                    NewScreenFragmentColon.this.pageIndex += count;
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errMsg) {
                // A failed load shows a retry view that reloads page 0 in resetMode.
                loadErrorViewManager.show(errMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadMoveGoods(0,resetMode);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }


    /**
     * Asks for the brands under the current kind filter, then reloads goods from page 0 in
     * resetMode. The query uses a fresh copy of kindFilters[0] whose single filter has its
     * operator forced to equality, so the shared filter keeps its own operator. kindFilters must
     * be non-null.
     */
    private void loadBrands() {
        FieldFilterParameter parameter = new FieldFilterParameter();
        FieldFilter mFieldFilter = new FieldFilter();
        FieldFilter fieldFilter = kindFilters[0].getFieldFilters()[0];
        FieldFilterParameter fieldFilterParameter = kindFilters[0];
        String field = fieldFilter.getField();
        boolean isSubquery = fieldFilter.getIsSubquery();
        fieldFilter.getOperator();
        String tableAlias = fieldFilter.getTableAlias();
        Object value = fieldFilter.getValue();
        mFieldFilter.setField(field);
        mFieldFilter.setIsSubquery(isSubquery);
        mFieldFilter.setOperator(FieldFilter.Operator.eq);
        mFieldFilter.setTableAlias(tableAlias);
        mFieldFilter.setValue(value);
        parameter.setFieldFilters(new FieldFilter[]{mFieldFilter});
        parameter.setChildNames(fieldFilterParameter.getChildNames());
        parameter.setCode(fieldFilterParameter.getCode());
        parameter.setDisplayName(fieldFilterParameter.getDisplayName());
        parameter.setId(fieldFilterParameter.getId());
        parameter.setName(fieldFilterParameter.getName());
        parameter.setSpreaded(fieldFilterParameter.getSpreaded());
        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(activity, null, true, new FieldFilterParameter[]{parameter});
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<String> datas = result.getGoodsBrands();
                            // When brands exist the brand button is enabled; with none it is
                            // disabled, shows the all label, and brandFilters is cleared so no
                            // earlier brand choice stays applied to the new kind.
                            if (datas != null && datas.size() > 0) {
                                brandButton.setEnabled(true);
                                brandButton.setBackgroundResource(R.drawable.btn_common_selector);
                                brandButton.setTextColor(activity.getResources().getColor(R.color.main_background));
                            } else {
                                brandButton.setEnabled(false);
                                brandButton.setText("全部");
                                brandButton.setTextColor(activity.getResources().getColor(R.color.common_text_black));
                                brandFilters = null;
                                brandButton.setBackgroundResource(R.drawable.btn_select_goods_gray);
                            }
                            // Goods reload only on success; errors end with a toast and leave the
                            // list as it was.
                            if (screenType == 152) {
                                loadMoveGoods(0, resetMode);
                            } else {
                                loadGoods(0, resetMode);
                            }
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLocation("加载失败,请重新同步后重试");
                            break;
                        default:
                            ToastUtils.showLocation("加载失败,请退出后重试");
                            break;
                    }
                } else {
                    ToastUtils.showLocation("加载失败,请重新同步后重试");
                }
            }
        });
        task.execute();
    }

    /**
     * Moves the goods list to its first row after a filter change.
     */
    private void scrollKindListToTop() {
        lv_xiaolei.setSelection(0);
    }

    /**
     * Dispatches every click of the screen: back, clear, scan, search switch, kind and brand
     * dialogs, finish, reset and the order-type switch.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Back asks for confirmation, then reports the back press and the search switch state
            // to the host.
            case R.id.iv_back:
                /**
                 * 点击返回时显示的提示框
                 */
                DialogUtils.showDialog(activity, R.string.quit,
                        getString(R.string.whether_or_not_to_withdraw_from), R.string.yes,
                        R.string.deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callback.returnBackClick();
                                callback.returnIsClick(searchToggled);//返回智能搜索开关状态
                            }
                        });
                break;
            // Clear empties the keyword and the box and swaps the icons back to the scan button.
            case R.id.iv_cancel:
                scanButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                mKeyword = null;
                searchEditText.setText("");
                break;
            // Scan checks the camera permission before opening the scanner.
            case R.id.iv_scan:
                getCameraPermissionsAndTakeScreenCode();
                break;
            case R.id.iv_search_result_new_screen:
                // Flipping the switch changes searchOn and reloads page 0 in appendMode, so the
                // filters keep their current operators and values.
                if (searchToggled) {
                    /**
                     * 点击关闭智能搜索的逻辑
                     */
                    searchOn = false;
                    searchToggleButton.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
                    searchToggled = false;
                    loadGoods(0, appendMode);
                } else {
                    /**
                     * 点击开启智能搜索的逻辑
                     */
                    searchOn = true;
                    searchToggleButton.setImageDrawable(getResources().getDrawable(R.mipmap.search));
                    searchToggled = true;
                    loadGoods(0, appendMode);
                }
                break;
            // The kind dialog is shown; its choice comes back in kindCallback.
            case R.id.ob_select_order_type:
                overKindClassifyDialogFragment.show(getFragmentManager(), "kind");
                break;
            case R.id.btn_classify:
                // The brand dialog is refreshed with the kind filter only when one is set, then
                // shown; its choice comes back in brandCallback.
                if (kindFilters != null) {
                    dialog.initParameters(kindFilters);
                }
                dialog.show(getFragmentManager(), "brand");
                break;
            // Finish passes the selection to the host through returnResult.
            case R.id.tv_finish:
                /**
                 * 结束按钮
                 */
                returnResult();

                break;
            // Reset asks for confirmation, then reload clears the selection and filters.
            case R.id.tv_rescreening:
                DialogUtils.showDialog(getActivity(), R.string.delete, getString(R.string.whether_the_reelection), R.string.yes, R.string.deny,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoading();
                        reload();
                    }
                });
                break;
            case R.id.tv_select_order_type:
                // Without return permission the switch only shows a toast.
                if (!hasReturnPermission) {
                    ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                    break;
                }
                // currentOrder holds one of the two order objects, so == tells which is shown.
                // Switching also sets commonType, used for new billings and for matching in mixed
                // billing, and returnFlag, which loadGoods uses to pick the delivery warehouse.
                if (currentOrder == salesOrder) {
                    currentOrder = returnOrder;
                    orderTypeText.setText("退货");
                    commonType=41;
                    returnFlag=1;//退货

                } else {
                    currentOrder = salesOrder;
                    orderTypeText.setText("订货");
                    commonType=1;
                    returnFlag=0;//订货
                }

                // Goods reload from page 0 in resetMode for the newly shown order, and the adapter
                // is told the new type.
                loadGoods(0, resetMode);
                goods_adapter.setType(commonType);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 重置异步
     */
    private void reload() {
        // Clears selections, filters and paging and reloads goods. Order mode empties billings and
        // the adapter's selection; move mode empties moveOrders. If the search box still has text,
        // only the box is cleared here and no load is started directly.
        secondClassListAdapter.setDatas(null);
        goodsListAdapter.setDatas(null);
        if (screenType == 153) {
            goods_adapter.setSelectedGoodsList(null);
            goods_adapter.setSelectedGoodsIdList(null);
            goods_adapter.setmBillings(null);
            billings.clear();
        } else if (screenType == 152) {
            moveOrders.clear();
            moveGoodsAdapter.setSelectedDatas(null);
            moveGoodsAdapter.setSelectedDatasIdList(null);
            moveGoodsAdapter.setMoveOrders(null);
        }
        kindParameter = null;
        setLinesVisible(false);
        kindFilters = null;
        brandFilters = null;
        pageIndex = 0;
        if (StringUtils.isEmpty(searchEditText.getText())) {
            if (screenType == 153) {
                loadGoods(0, resetMode);
            } else {
                loadMoveGoods(0, resetMode);
            }
        } else {
            searchEditText.setText("");
        }

        kindButton.setText("大类");
        brandButton.setText("品牌");
        // The brand dialog is told that no kind filter applies any more.
        dialog.initParameters(kindFilters);
    }

    /**
     * 结束按钮的逻辑
     */
    private void returnResult() {
        // Sends the result to the host. Order mode reports the search switch state, the
        // mixed-update preference and the billings, or null when none were chosen; move mode
        // reports moveOrders or null. With a billingType other than the two known values no
        // billings are sent.
        if (screenType == 153) {
            callback.returnIsClick(searchToggled);
            isMixUpdate = SharedPreferencesUtils.getBoolean(getActivity(), "user", "is_mix_updata", false);
            callback.returnIsUnite(isMixUpdate);
            if (billingType.equals("isSingleBilling")) {
                if (billings != null && billings.size() > 0) {
                    callback.returnSpecialList(billings, null);
                } else {
                    callback.returnSpecialList(null, null);
                }
            } else if (billingType.equals("isMixBilling")) {
                if (billings != null && billings.size() > 0) {
                    callback.returnSpecialList(billings, null);
                } else {
                    callback.returnSpecialList(null, null);
                }
            }
        } else if (screenType == 152) {
            if( moveOrders != null&&  moveOrders.size() > 0){
                callback.callback( moveOrders);
            }else{
                callback.callback(null);
            }

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case Common.SCANNIN_GREQUEST_CODE:
                    String code = data.getStringExtra("result");

                    searchGoodsByCode(code);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * From API 23 the camera needs a runtime grant: when granted the scanner opens, otherwise the
     * permission is requested only when the system says no rationale is due, and in the other case
     * this method does nothing. Below API 23 the scanner opens directly.
     */
    public void getCameraPermissionsAndTakeScreenCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//需要相机权限
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setClass(activity, OpenScanActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果该栈内activity已经存在，则清空在该activity之上的所有activity
                startActivityForResult(intent, Common.SCANNIN_GREQUEST_CODE);
            } else {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
                }
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, OpenScanActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 如果该栈内activity已经存在，则清空在该activity之上的所有activity
            startActivityForResult(intent, Common.SCANNIN_GREQUEST_CODE);
        }
    }

    /**
     * 根据商品编号搜索商品
     *
     * @param code
     */
    private void searchGoodsByCode(final String code) {
        // Looks up goods by a scanned code and shows them in place of the current list. Order mode
        // queries by code alone against the current order's customer and warehouse, ignoring the
        // category filters; move mode uses the code as keyword together with the current kind and
        // brand filters, always from page 0. currentOrder must be set in order mode.
        if (screenType == 153) {
            LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(activity, currentOrder.getCustomer(),currentOrder.getDeliveryWarehouse(), GoodsSelectType.all, code);
            task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {
                @Override
                public void action(LoadGoodsListAsyncTaskResult result) {
                    if (result != null) {
                        switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                List<GoodsVo> mGoodsVos = result.getGoodses();
                                // An empty answer keeps the current list and shows a not-found
                                // toast.
                                if (CollectionUtils.isNotEmpty(mGoodsVos)) {
                                    goods_adapter.setDatas(mGoodsVos);
                                } else {
                                    ToastUtils.showShort(R.string.not_code);
                                }
                                break;
                            default:
                                // Other statuses are handed to AsyncTaskUtils with an error
                                // callback that opens the retry view.
                                AsyncTaskUtils.handleMessage(activity, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String errMsg) {
                                        showLoadError(errMsg);
                                    }
                                });
                                break;
                        }
                    } else {
                        // A null result shows both the retry view and a toast.
                        showLoadError(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_fail));
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_fail));
                    }
                    dismissLoading();

                }

                // The retry view repeats the search with the same code.
                private void showLoadError(String errMsg) {
                    loadErrorViewManager.show(errMsg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            showLoading();
                            searchGoodsByCode(code);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }

            });
            task.execute();
        } else if (screenType == 152) {
            FieldFilterParameter firstFilter = kindFilters != null && kindFilters.length > 0 ? kindFilters[0] : null;
            FieldFilterParameter secondFilter = brandFilters != null && brandFilters.length > 0 ? brandFilters[0] : null;
            FieldFilterParameter[] parameters = null;
            // Same resolution as in loadGoods: both parameters, either one alone, or null.
            if (firstFilter != null && secondFilter != null && org.apache.commons.lang3.StringUtils.isEmpty(null)) {
                parameters = new FieldFilterParameter[]{firstFilter, secondFilter};
            } else if ((firstFilter != null && secondFilter != null && org.apache.commons.lang3.StringUtils.isNotEmpty(null)) || (firstFilter != null && secondFilter == null)) {
                parameters = new FieldFilterParameter[]{firstFilter};
            } else if (firstFilter == null && secondFilter != null && org.apache.commons.lang3.StringUtils.isEmpty(null)) {
                parameters = new FieldFilterParameter[]{secondFilter};
            } else if (firstFilter == null && secondFilter != null && org.apache.commons.lang3.StringUtils.isNotEmpty(null)) {
                parameters = null;
            }
            String showBrandsString = PrincipalUtils.getLastBrand(activity);
            List<String> showBrands = null;
            if (!StringUtils.isEmpty(showBrandsString)) {
                showBrands = new ArrayList<>();
                String[] brand = showBrandsString.split(",");
                if (brand != null && brand.length > 0) {
                    for (String brandCode : brand) {
                        showBrands.add(brandCode);
                    }
                }
            }
            LoadGoodsListForMoveAsyncTask task = new LoadGoodsListForMoveAsyncTask(activity, 0, PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.mgmtApp), showBrands, goodsMoveSelectType, isAllGoods?"0":moveDefaultFlag, isAllGoods, moveWarehouseCode, moveTypeCode, code, parameters, null);
            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(activity, 0) {
                @Override
                public void callback(List<GoodsVoForMove> datas, int count) {
                    // The list is replaced even when the answer is empty, and a not-found toast
                    // follows.
                    moveGoodsAdapter.setDatas(datas);
                    if (CollectionUtils.isEmpty(datas)) {
                        ToastUtils.showShort(R.string.not_code);
                    }
                    dismissLoading();
                }

                @Override
                public void loadError(String errMsg) {
                }
            });
            task.execute();
        }
    }

    /**
     * Receives the kind dialog's choice. A kind loads its children into lv_dalei, becomes
     * kindFilters[0], drops any brand, queries brands (which reloads goods), refreshes the brand
     * dialog and saves the kind's first filter value for the "all" row. Null means all kinds:
     * filters and category lists are cleared and goods reload from page 0. In both cases the brand
     * button gets back its enabled look and label.
     */
    @Override
    public void kindCallback(FieldFilterParameter first) {
        if (first != null) {
            showLoading();
            kindButton.setText(first.getDisplayName());
            loadGoodsCategories(first.getId(), 0);
            if (kindFilters == null) {
                kindFilters = new FieldFilterParameter[]{first};
            } else {
                kindFilters[0] = first;
            }
            brandFilters = null;
            // loadBrands reads kindFilters[0], so it must come after the assignment above.
            loadBrands();
            dialog.initParameters(kindFilters);
            pageIndex = 0;
            goodsListAdapter.setDatas(null);
            overKindClassifyDialogFragment.dismiss();
            scrollKindListToTop();
            // The saved value is what kindItemClickListener restores when "all" is tapped in
            // lv_dalei.
            FieldFilter[] fieldFilters = first.getFieldFilters();
            if (fieldFilters != null) {
                FieldFilter fieldFilter = fieldFilters[0];
                kindFilterValue = new Object();
                kindFilterValue = fieldFilter.getValue();
            }
            this.kindParameter = first;
        } else {
            overKindClassifyDialogFragment.dismiss();
            dialog.initParameters(null);
            brandButton.setEnabled(true);
            kindButton.setText("全部");
            kindFilters = null;
            brandFilters = null;
            pageIndex = 0;
            if (screenType == 152) {
                loadMoveGoods(0, resetMode);
            } else {
                loadGoods(0, resetMode);
            }
            secondClassListAdapter.setDatas(null);
            goodsListAdapter.setDatas(null);
        }
        brandButton.setBackgroundResource(R.drawable.btn_common_selector);
        brandButton.setTextColor(activity.getResources().getColor(R.color.main_background));
        brandButton.setText("品牌");
    }

    /**
     * Receives the brand dialog's choice: a brand becomes brandFilters[0], null clears the brand
     * filter, and goods reload from page 0 in resetMode for the current screen type.
     */
    @Override
    public void brandCallback(FieldFilterParameter second) {
        if (second != null) {
            brandButton.setText(second.getDisplayName());
            if (brandFilters == null) {
                brandFilters = new FieldFilterParameter[]{second};
            } else {
                brandFilters[0] = second;
            }
        } else {
            brandButton.setText(R.string.all);
            brandFilters = null;
        }
        pageIndex = 0;
        if (screenType == 152) {
            loadMoveGoods(0, resetMode);
        } else {
            loadGoods(0, resetMode);
        }
        dialog.dismiss();
        scrollKindListToTop();
    }

    /**
     * 通过订货/退货查询商品
     */
    private void selectGoods(GoodsVo goods) {
        // Prepares a Billing for the tapped goods and opens its keyboard. The discount saved to
        // preferences is the goods' recent rate when non-zero, else defaultDiscount, stored as an
        // int, so 95.5 is saved as 95.
        if (goods.getRecentDiscountRate() != null && NumberUtils.isNotZero(goods.getRecentDiscountRate())) {
            SharedPreferencesUtils.putInt(getActivity(), "num", "discount", goods.getRecentDiscountRate().intValue());
        } else {
            // defaultDiscount must have been set by initParameter, since it is read whenever the
            // goods has no recent rate.
            SharedPreferencesUtils.putInt(getActivity(), "num", "discount", defaultDiscount.intValue());
        }
        Billing mBilling = null;
        // Three-unit and whole-unit goods start a new billing from the large unit; every other
        // sale mode starts from the small unit. An existing billing for the goods is reused as it
        // is.
        if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//三位单位卖法
            mBilling = getBillingToBig(goods.getId(), goods);
        } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {//单位一位卖法
            mBilling = getBillingToBig(goods.getId(), goods);
        } else {//两位单位卖法
            mBilling = getBillingToSmall(goods.getId(), goods);
        }
        // The type is set on reused billings too, so the keyboard sees the order type now shown.
        mBilling.setCommonType(commonType);
        showKeyboardForGoods(mBilling, goods);
    }

    /**
     * 通过商品id寻找出获取的商品
     */
    private MoveOrder findMoveOrderByGoodsId(String id) {
        // Returns the first move order for the goods id, or a new empty MoveOrder that is not
        // added to moveOrders; the result is never null.
        if (moveOrders != null && moveOrders.size() > 0) {
            for (MoveOrder mMoveOrder : moveOrders) {
                if (StringUtils.equals(mMoveOrder.getGoodsId(), id)) {
                    return mMoveOrder;
                }
            }
        }
        return new MoveOrder();
    }

    /**
     * 通过商品ID获取算价工具参数
     */
    private Billing getBillingToBig(String id, Object object) {
        // Finds the billing for the goods or creates one seeded with a large-unit detail from a
        // GoodsVo or an OrderStockDtlVo; a new billing is not added to billings here, setBilling
        // does that later.
        Billing mBilling = findBillingByGoodsId(id);
        if (mBilling == null) {
            mBilling = new Billing();
            if (object instanceof GoodsVo) {
                mBilling.setOrderDtlBig((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                mBilling.setOrderDtlBig(OrderUtils.getOrderDtlBig((OrderStockDtlVo) object));
            }
        }
        return mBilling;
    }

    /**
     * 通过商品ID获取算价工具参数
     */
    private Billing getBillingToSmall(String id, Object object) {
        // Small-unit counterpart of getBillingToBig, with the same lookup and the same rule that a
        // new billing is not stored yet.
        Billing mBilling = findBillingByGoodsId(id);
        if (mBilling == null) {
            mBilling = new Billing();
            if (object instanceof GoodsVo) {
                mBilling.setOrderDtlSmall((GoodsVo) object);
            } else if (object instanceof OrderStockDtlVo) {
                mBilling.setOrderDtlSmall(OrderUtils.getOrderDtlSmall((OrderStockDtlVo) object));
            }
        }
        return mBilling;
    }

    /**
     * 通过商品id寻找出获取的商品
     */
    private Billing findBillingByGoodsId(String id) {
        // In mixed billing an entry must match both goods id and commonType; in single billing the
        // id alone decides. For example, with goods G both sold (1) and returned (41) in mixed
        // billing, a lookup while commonType is 41 returns the return entry.
        if (billings != null && billings.size() > 0) {
            for (Billing mBilling : this.billings) {
                if (billingType.equals("isMixBilling")) {
                    if (StringUtils.equals(mBilling.getGoodsId(), id) && mBilling.getCommonType() == commonType) {
                        return mBilling;
                    }
                } else {
                    if (StringUtils.equals(mBilling.getGoodsId(), id)) {
                        return mBilling;
                    }
                }
            }
        }
        return null;
    }


    /**
     * 商品提交
     */
    private void showKeyboardForGoods(Billing billing, GoodsVo mGoods) {
        // isAvailablePeriod is true only in return mode for goods with an available period on a
        // sales order, and isOweGoods only when the current order's type is oweGoodsOrder. The
        // keyboard is chosen by sale mode, and the single keyboard gets no allowDecimal.
        boolean isAvailablePeriod = isReturnMode && mGoods.getAvailablePeriod() != null && currentOrder!=null && currentOrder.getType()!=null && currentOrder.getType().equals(Order.Type.salesOrder);
        boolean isOweGoods = this.currentOrder !=null &&  this.currentOrder.getType()!=null && currentOrder.getType().equals(Order.Type.oweGoodsOrder);
        if (mGoods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//三位单位卖法
            keyboardUtils.showThreeKeyboard(billing, mGoods, billing.getCommonType(), allowNegative, allowDecimal, isAvailablePeriod, isOweGoods, this.currentOrder!=null?currentOrder.getStatus():null);
        } else if (mGoods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//两位单位卖法
            keyboardUtils.showDoubleKeyboard(billing, mGoods, billing.getCommonType(), allowNegative, allowDecimal, isAvailablePeriod, isOweGoods, this.currentOrder!=null?currentOrder.getStatus():null);
        } else {
            keyboardUtils.showNumberKeyboard(billing, mGoods,billing.getCommonType(), allowNegative, isAvailablePeriod, isOweGoods, this.currentOrder!=null?currentOrder.getStatus():null);
        }
    }

    /**
     * 1位单位卖法
     */
    private void showSingleUnitKeyboard(final MoveOrder moveOrder, final GoodsVoForMove goodsVoForMove) {
        // Opens the single-field keyboard with the quantity and unit already chosen: whole-unit
        // goods use the large-unit values, others the small-unit ones. The callback turns the
        // entry into one MoveDtl on the matching level.
        BigDecimal qty = BigDecimal.ZERO;
        String unit;
        if (goodsVoForMove.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            qty = moveOrder.getBigMoveQty();
            unit = moveOrder.getBigMoveUnit();
        } else {
            qty = moveOrder.getSmallMoveQty();
            unit = moveOrder.getSmallMoveUnit();
        }
        numberKeyboardManager.show(false, qty, unit, goodsVoForMove.getGoodsId(), null, warehouseOut, new NumberKeyboardFragment.Callback() {
            @Override
            public boolean callback(String qty, String stockQty) {
                // The stock text may carry thousands separators, so "1,200" becomes "1200" before
                // comparing.
                if (StringUtils.isNotEmpty(stockQty)) {
                    stockQty = stockQty.replace(",", "");
                }
                // An empty entry changes nothing and is accepted; zero removes the move order;
                // anything else is checked against stock when required, and returning false
                // rejects a quantity above it.
                if (StringUtils.isNotEmpty(qty)) {
                    if (NumberUtils.isNotZero(qty)) {
                        if (needToCompareWithStock && NumberUtils.toBigDecimal(qty).compareTo(
                                NumberUtils.toBigDecimal(stockQty)) == 1) {
                            ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                            return false;
                        }
                        MoveDtl moveDtl = new MoveDtl();
                        moveDtl.setGoods(goodsVoForMove.getGoodsId());
                        // The package promotion is copied only when moving promotion goods.
                        if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                            moveDtl.setPackagePromotion(goodsVoForMove.getPackagePromotion());
                        }
                        // Whole-unit goods are moved in the large unit and others in the base
                        // unit, matching how the keyboard was seeded.
                        if (Goods.SaleMode.entireSales.equals(goodsVoForMove.getSaleMode())) {
                            moveDtl.setMoveUnit(goodsVoForMove.getLuUnit());
                            moveDtl.setMoveQty(NumberUtils.toBigDecimal(qty));
                            moveOrder.setMoveOrderDtlBig(goodsVoForMove, moveDtl);
                        } else {
                            moveDtl.setMoveUnit(goodsVoForMove.getUnit());
                            moveDtl.setMoveQty(NumberUtils.toBigDecimal(qty));
                            moveOrder.setMoveOrderDtlSmall(goodsVoForMove, moveDtl);
                        }
                        saveMoveOrder(moveOrder);
                    } else {
                        removeMoveOrder(moveOrder);
                    }
                }
                return true;
            }
        });
    }


    /**
     * 保存移仓/盘点订单
     */
    private void saveMoveOrder(MoveOrder moveOrder) {
        // Replaces any move order with the same goods id, then appends this one, keeping one entry
        // per goods, and hands the list to the adapter.
        if (moveOrders != null && moveOrders.size() > 0) {//移除指定的list
            Iterator<MoveOrder> MoveOrderIterator = moveOrders.iterator();
            while (MoveOrderIterator.hasNext()) {
                MoveOrder mMoveOrder = MoveOrderIterator.next();
                if (StringUtils.equals(mMoveOrder.getGoodsId(), moveOrder.getGoodsId())) {
                    MoveOrderIterator.remove();
                }
            }
        }
        moveOrders.add(moveOrder);
        moveGoodsAdapter.setMoveOrders(moveOrders);
    }

    /**
     * 移除移仓/盘点订单
     */
    private void removeMoveOrder(MoveOrder moveOrder) {
        // Removes the order and hands the list to the adapter again so its rows update.
        if (moveOrders != null) {
            moveOrders.remove(moveOrder);
        }
        moveGoodsAdapter.setMoveOrders(moveOrders);
    }

    /**
     * 移除指定的算价工具参数
     */
    private void removeBilling(Billing billing, GoodsVo goodsVo) {
        // Removes the entry and, in order mode, hands the list to the adapter again.
        if (billings != null) {
            billings.remove(billing);
        }

        if (screenType == 153) {
            goods_adapter.setmBillings(billings);
        }
    }

    /**
     * 2位单位卖法
     */
    private void showDoubleUnitKeyboard(final MoveOrder moveOrder, final GoodsVoForMove goodsVoForMove) {
        // Seeds the two-field keyboard from the move order's details, or from defaults built by
        // MoveOrderUtils for goods not chosen yet. On confirm, each positive field sets its detail
        // and any other value removes that level; if both are zero the whole move order is
        // removed.
        MoveDtl moveDtlBig = moveOrder.getMoveOrderDtlBig() != null
                ? moveOrder.getMoveOrderDtlBig()
                : MoveOrderUtils.getMoveOrderDtlBig(goodsVoForMove);
        MoveDtl moveDtlSmall = moveOrder.getMoveOrderDtlSmall() != null
                ? moveOrder.getMoveOrderDtlSmall()
                : MoveOrderUtils.getMoveOrderDtlSmall(goodsVoForMove);
        numberKeyboardManager.showDoubleKeyboard(false, goodsVoForMove.getGoodsId(), null, warehouseOut, goodsVoForMove.getLuQty(), moveDtlBig, moveDtlSmall, new DoubleKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigQty, String smallQty, String stockQty) {
                if (StringUtils.isNotEmpty(stockQty)) {
                    stockQty = stockQty.replace(",", "");
                }
                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty)) {
                    BigDecimal bigBigDecimal = NumberUtils.toBigDecimal(bigQty);
                    BigDecimal smallBigDecimal = NumberUtils.toBigDecimal(smallQty);
                    // The stock check converts to small units: large times luQty plus small. For
                    // example 2 large with luQty 12 plus 5 small gives 29, which must not exceed
                    // the stock figure.
                    if (needToCompareWithStock) {
                        BigDecimal luQty = goodsVoForMove.getLuQty();
                        double total = 0;
                        if (StringUtils.isNotEmpty(bigQty)) {
                            total = NumberUtils.multiply(bigBigDecimal, luQty).doubleValue();
                        }
                        if (StringUtils.isNotEmpty(smallQty)) {
                            total = NumberUtils.add(total, NumberUtils.toDouble(smallBigDecimal)).doubleValue();
                        }
                        if (total > NumberUtils.toDouble(stockQty)) {
                            ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                            return false;
                        }
                    }
                    // saveMoveOrder may run twice for one entry; it replaces by goods id, so the
                    // order is stored once.
                    if (NumberUtils.isNotZero(bigBigDecimal) || NumberUtils.isNotZero(smallBigDecimal)) {
                        if (NumberUtils.isNotZero(bigBigDecimal) && bigBigDecimal.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtl = new MoveDtl();
                            moveDtl.setGoods(goodsVoForMove.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                                moveDtl.setPackagePromotion(goodsVoForMove.getPackagePromotion());
                            }
                            moveDtl.setMoveUnit(goodsVoForMove.getLuUnit());
                            moveDtl.setMoveQty(bigBigDecimal);
                            moveOrder.setMoveOrderDtlBig(goodsVoForMove, moveDtl);
                            saveMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlBig();
                        }
                        if (NumberUtils.isNotZero(smallBigDecimal) && smallBigDecimal.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtl = new MoveDtl();
                            moveDtl.setGoods(goodsVoForMove.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                                moveDtl.setPackagePromotion(goodsVoForMove.getPackagePromotion());
                            }
                            moveDtl.setMoveUnit(goodsVoForMove.getUnit());
                            moveDtl.setMoveQty(smallBigDecimal);
                            moveOrder.setMoveOrderDtlSmall(goodsVoForMove, moveDtl);
                            saveMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlSmall();
                        }
                    } else {
                        removeMoveOrder(moveOrder);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 保存算价工具中的参数
     */
    public void setBilling(Billing billing, GoodsVo goods) {
        // Stores the billing, first dropping any entry that matches it (same goods id and
        // commonType in mixed billing, same goods id otherwise), so the list keeps one entry per
        // key. The keyboard helper and allocateBatches both call this.
        if (billings != null && billings.size() > 0) {
            Iterator<Billing> iterator = billings.iterator();
            while (iterator.hasNext()) {
                Billing billing1 = iterator.next();
                if (billingType.equals("isMixBilling")) {
                    if (StringUtils.equals(billing1.getGoodsId(), billing.getGoodsId()) && billing1.getCommonType() == billing.getCommonType()) {
                        iterator.remove();
                    }
                } else {
                    if (StringUtils.equals(billing1.getGoodsId(), billing.getGoodsId())) {
                        iterator.remove();
                    }
                }


            }
        }
        billings.add(billing);
        if (screenType == 153) {
            goods_adapter.setmBillings(billings);
        }
    }

    /**
     * 3位单位卖法
     */
    private void showThreeUnitKeyboard(final MoveOrder moveOrder, final GoodsVoForMove goodsVoForMove) {
        // Three-level counterpart of showDoubleUnitKeyboard, adding the middle unit with its own
        // detail and unit.
        MoveDtl moveDtlBig = moveOrder.getMoveOrderDtlBig() != null
                ? moveOrder.getMoveOrderDtlBig()
                : MoveOrderUtils.getMoveOrderDtlBig(goodsVoForMove);
        MoveDtl moveDtlCenter = moveOrder.getMoveOrderDtlCenter() != null
                ? moveOrder.getMoveOrderDtlCenter()
                : MoveOrderUtils.getMoveOrderDtlCenter(goodsVoForMove);
        MoveDtl moveDtlSmall = moveOrder.getMoveOrderDtlSmall() != null
                ? moveOrder.getMoveOrderDtlSmall()
                : MoveOrderUtils.getMoveOrderDtlSmall(goodsVoForMove);
        numberKeyboardManager.showThreeKeyboard(false, goodsVoForMove.getGoodsId(), warehouseOut, goodsVoForMove.getLuQty(), goodsVoForMove.getMidQty(), moveDtlBig, moveDtlCenter, moveDtlSmall, new ThreeKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigText, String centerText, String smallText, String stockText) {
                if (StringUtils.isNotEmpty(stockText)) {
                    stockText = stockText.replace(",", "");
                }
                if (StringUtils.isNotEmpty(bigText) || StringUtils.isNotEmpty(centerText) || StringUtils.isNotEmpty(smallText)) {
                    BigDecimal bigBigDecimal = NumberUtils.toBigDecimal(bigText);
                    BigDecimal centerBigDecimal = NumberUtils.toBigDecimal(centerText);
                    BigDecimal smallBigDecimal = NumberUtils.toBigDecimal(smallText);
                    if (needToCompareWithStock) {

                        // Stock check in small units: large times luQty plus middle times midQty
                        // plus small. With luQty 24 and midQty 6, 1 large, 2 middle and 3 small
                        // give 24 + 12 + 3 = 39.
                        BigDecimal luQty = goodsVoForMove.getLuQty();
                        BigDecimal midQty = goodsVoForMove.getMidQty();
                        BigDecimal quantity = BigDecimal.ZERO;
                        if (NumberUtils.isNotZero(bigText)) {
                            quantity = NumberUtils.multiply(NumberUtils.toBigDecimal(bigText), luQty);
                        }
                        if (NumberUtils.isNotZero(centerText)) {
                            BigDecimal mCenterQty = NumberUtils.multiply(NumberUtils.toBigDecimal(centerText), midQty);
                            quantity = NumberUtils.add(quantity, mCenterQty);
                        }
                        if (NumberUtils.isNotZero(smallText)) {
                            quantity = NumberUtils.add(quantity, NumberUtils.toBigDecimal(smallText));
                        }
                        if (quantity.compareTo(NumberUtils.toBigDecimal(stockText)) == 1) {
                            ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                            return false;
                        }
                    }

                    // Each level is stored when positive and removed otherwise; all three at zero
                    // removes the move order.
                    if (NumberUtils.isNotZero(bigBigDecimal) || NumberUtils.isNotZero(centerBigDecimal) || NumberUtils.isNotZero(smallBigDecimal)) {
                        if (NumberUtils.isNotZero(bigBigDecimal) && bigBigDecimal.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtl = new MoveDtl();
                            moveDtl.setGoods(goodsVoForMove.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                                moveDtl.setPackagePromotion(goodsVoForMove.getPackagePromotion());
                            }
                            moveDtl.setMoveUnit(goodsVoForMove.getLuUnit());
                            moveDtl.setMoveQty(bigBigDecimal);
                            moveOrder.setMoveOrderDtlBig(goodsVoForMove, moveDtl);
                            saveMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlBig();
                        }
                        if (NumberUtils.isNotZero(centerBigDecimal) && centerBigDecimal.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtl = new MoveDtl();
                            moveDtl.setGoods(goodsVoForMove.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                                moveDtl.setPackagePromotion(goodsVoForMove.getPackagePromotion());
                            }
                            moveDtl.setMoveUnit(goodsVoForMove.getMidUnit());
                            moveDtl.setMoveQty(centerBigDecimal);
                            moveOrder.setMoveOrderDtlCenter(goodsVoForMove, moveDtl);
                            saveMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlCetner();
                        }
                        if (NumberUtils.isNotZero(smallBigDecimal) && smallBigDecimal.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveDtl = new MoveDtl();
                            moveDtl.setGoods(goodsVoForMove.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                                moveDtl.setPackagePromotion(goodsVoForMove.getPackagePromotion());
                            }
                            moveDtl.setMoveUnit(goodsVoForMove.getUnit());
                            moveDtl.setMoveQty(smallBigDecimal);
                            moveOrder.setMoveOrderDtlSmall(goodsVoForMove, moveDtl);
                            saveMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlSmall();
                        }

                    } else {
                        removeMoveOrder(moveOrder);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 请求批号数据
     */
    private void loadingAvailablePeriodData(final Billing billing, final GoodsVo goods) {
        // Picks the warehouse whose batches to read: the specified warehouse when that option is
        // on and set, else the last used warehouse in return mode, else the customer's delivery
        // warehouse. It then loads the goods' stock batches and passes them to allocateBatches.
        // customer must be set.
        String deliveryWarehouse = customer.getDeliveryWarehouse();
        if (BooleanUtils.isTrue(useSpecifiedWarehouse) && StringUtils.isNotEmpty(specifiedWarehouse)) {
            deliveryWarehouse = specifiedWarehouse;
        } else if (isReturnMode) {
            deliveryWarehouse = PrincipalUtils.getLastWarehouse(activity);
        }
        LoadGoodsStockAvailablePeriodListAsyncTask task = new LoadGoodsStockAvailablePeriodListAsyncTask(activity, 0, null, true,goods.getId(), deliveryWarehouse, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            if (availablePeriods == null) {
                                availablePeriods = new ArrayList<>();
                            }
                            // The fetched batches replace any held before.
                            availablePeriods = result.getGoodsStockAvailablePeriod();
                            // With no batches, one placeholder batch holding the goods' whole
                            // stock is added, so the full quantity can still be placed.
                            if (CollectionUtils.isEmpty(availablePeriods)) {
                                GoodsStockAvailablePeriod mGoodsStockAvailablePeriod = new GoodsStockAvailablePeriod();
                                mGoodsStockAvailablePeriod.setProductionDate("xxxx-xx-xx");
                                if (goods != null) {
                                    mGoodsStockAvailablePeriod.setQty(goods.getQty());
                                } else {
                                    mGoodsStockAvailablePeriod.setQty(BigDecimal.ZERO);
                                }
                                availablePeriods.add(mGoodsStockAvailablePeriod);
                            }
                            allocateBatches(billing, goods);
                            break;
                        default:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_fail));
                            break;
                    }
                }
                // Loading is dismissed for every answer, including a null result.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 按批号拆分销售数量并存入算价工具参数
     */
    private void allocateBatches(Billing billing, GoodsVo goods) {
        // Splits a billing's requested quantity over the stock batches in list order and stores
        // one detail per batch and unit level. The total is first converted to small units; each
        // batch with positive stock then takes either the remainder, if it fits, or its whole
        // stock, split back into large, middle and small units. Levels that got no batch keep
        // their old detail, and a billing left without details or gifts is removed.
        if (billing != null && goods != null) {
            List<OrderDtlVo> mSmallDtls = new ArrayList<>();
            List<OrderDtlVo> mCenterDtls = new ArrayList<>();
            List<OrderDtlVo> mbigDtls = new ArrayList<>();
            OrderDtlVo bill = billing.getOrderDtlSmall();
            OrderDtlVo bill1 = billing.getOrderDtlCenter();
            OrderDtlVo bill2 = billing.getOrderDtlBig();
            if (CollectionUtils.isNotEmpty(availablePeriods)) {
                BigDecimal luQty = BigDecimal.ZERO;
                BigDecimal midQty = BigDecimal.ZERO;
                if (goods != null) {
                    luQty = goods.getLuQty();
                    midQty = goods.getMidQty();
                }
                BigDecimal qty = BigDecimal.ZERO;
                // Small units count as they are, middle units only for three-unit goods, and large
                // units are multiplied by luQty for three-unit and bulk goods but counted as they
                // are for other modes. Three-unit goods with luQty 24 and midQty 6 asked for 1
                // large and 1 small total 25.
                if (bill != null && NumberUtils.isNotZero(bill.getSaleQty())) {
                    qty = bill.getSaleQty();
                }
                if (bill1 != null && NumberUtils.isNotZero(bill1.getSaleQty()) && goods.getSaleMode() != null && goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//三位单位卖法
                    qty = NumberUtils.add(qty, NumberUtils.multiply(bill1.getSaleQty(), midQty));
                }
                if (bill2 != null && NumberUtils.isNotZero(bill2.getSaleQty())) {
                    if (goods.getSaleMode() != null && (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales) || goods.getSaleMode().equals(Goods.SaleMode.bulkSales))) {// 三位单位卖法/两位单位卖法
                        qty = NumberUtils.add(qty, NumberUtils.multiply(bill2.getSaleQty(), luQty));
                    } else {
                        qty = NumberUtils.add(qty, bill2.getSaleQty());
                    }
                }
                int count = availablePeriods.size();
                for (int i = 0; i < count; i++) {
                    // Only batches reached while quantity remains produce details; later ones are
                    // passed over.
                    if (NumberUtils.isNotZero(qty)) {
                        // Each batch gets fresh detail copies, taken from the billing's details
                        // when present or built from the goods.
                        OrderDtlVo bil = bill != null ? OrderUtils.getOrderDtlSmall(bill) : OrderUtils.getOrderDtlSmall(goods);
                        OrderDtlVo bil1 = bill1 != null ? OrderUtils.getOrderDtlCenter(bill1) : OrderUtils.getOrderDtlCenter(goods);
                        OrderDtlVo bil2 = bill2 != null ? OrderUtils.getOrderDtlBig(bill2) : OrderUtils.getOrderDtlBig(goods);

                        final String date = availablePeriods.get(i).getProductionDate();
                        // A batch with zero or negative stock counts as nothing and is skipped.
                        BigDecimal periodQty = NumberUtils.isNotZero(availablePeriods.get(i).getQty()) ? availablePeriods.get(i).getQty() : BigDecimal.ZERO;
                        if (periodQty.compareTo(BigDecimal.ZERO) == 1) {
                            // compareTo other than 1 means the remainder fits in this batch, so it
                            // is placed whole and qty drops to zero.
                            if (qty.compareTo(periodQty) != 1) {
                                if (goods == null || goods.getSaleMode() == null) {
                                    bil.setProductionDate(date);
                                    bil.setSaleQty(qty);
                                    qty = BigDecimal.ZERO;
                                } else if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//三位单位卖法
                                    // With luQty zero everything goes into small units, which also
                                    // avoids divideAndRemainder by zero, which throws
                                    // ArithmeticException.
                                    if (!NumberUtils.isNotZero(luQty)) {//三位单位-0 单位
                                        bil.setProductionDate(date);
                                        bil.setSaleQty(qty);
                                        qty = BigDecimal.ZERO;
                                    } else {
                                        // Continuing the example, with 15 left and a batch of 30:
                                        // 15 divided by 24 is 0 rest 15, and 15 divided by 6 is 2
                                        // rest 3, giving 0 large, 2 middle and 3 small.
                                        BigDecimal[] qtyDivMidQty = qty.divideAndRemainder(luQty);
                                        if (NumberUtils.isNotZero(midQty)) {//三位单位-有中单位
                                            BigDecimal[] midQtyDivOneQty = qtyDivMidQty[1].divideAndRemainder(midQty);

                                            bil2.setProductionDate(date);
                                            bil1.setProductionDate(date);
                                            bil.setProductionDate(date);

                                            bil2.setSaleQty(qtyDivMidQty[0]);
                                            bil1.setSaleQty(midQtyDivOneQty[0]);
                                            bil.setSaleQty(midQtyDivOneQty[1]);
                                        } else {//三位单位-无中单位
                                            bil2.setProductionDate(date);
                                            bil1.setProductionDate(date);
                                            bil.setProductionDate(date);

                                            bil2.setSaleQty(qtyDivMidQty[0]);
                                            bil1.setSaleQty(BigDecimal.ZERO);
                                            bil.setSaleQty(qtyDivMidQty[1]);
                                        }
                                    }
                                    qty = BigDecimal.ZERO;
                                } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//两位单位卖法
                                    if (!NumberUtils.isNotZero(luQty)) {//两位单位-0 单位
                                        bil.setProductionDate(date);
                                        bil.setSaleQty(qty);
                                        qty = BigDecimal.ZERO;
                                    } else {//两位单位-有单位
                                        // Bulk goods split only into large and small: with luQty
                                        // 12, a remainder of 30 becomes 2 large and 6 small.
                                        BigDecimal[] qtyDivMidQty = qty.divideAndRemainder(luQty);

                                        bil2.setProductionDate(date);
                                        bil.setProductionDate(date);

                                        bil2.setSaleQty(qtyDivMidQty[0]);
                                        bil.setSaleQty(qtyDivMidQty[1]);
                                    }
                                    qty = BigDecimal.ZERO;
                                } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {//单位1卖法
                                    // Whole-unit goods put the total in the large detail, since
                                    // that mode counted large units as they are.
                                    bil2.setProductionDate(date);
                                    bil2.setSaleQty(qty);
                                    qty = BigDecimal.ZERO;
                                } else {//单位1卖法
                                    bil.setProductionDate(date);
                                    bil.setSaleQty(qty);
                                    qty = BigDecimal.ZERO;
                                }
                            } else {
                                // The batch is smaller than the remainder, so it gives all its
                                // stock and qty drops by what was placed.
                                if (goods == null || goods.getSaleMode() == null) {
                                    bil.setProductionDate(date);
                                    bil.setSaleQty(periodQty);
                                    qty = NumberUtils.subtract(qty, bil.getSaleQty());
                                } else if (goods.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {//三位单位卖法
                                    if (!NumberUtils.isNotZero(luQty)) {//三位单位-0 单位
                                        bil.setProductionDate(date);
                                        bil.setSaleQty(periodQty);
                                        qty = NumberUtils.subtract(qty, bil.getSaleQty());
                                    } else {
                                        if (NumberUtils.isNotZero(midQty)) {//三位单位-有中单位
                                            if (NumberUtils.isNotZero(periodQty)) {
                                                // In the example the first batch of 10 gives 10
                                                // divided by 24 = 0 rest 10 and 10 divided by 6 = 1
                                                // rest 4, so 0 large, 1 middle and 4 small.
                                                BigDecimal[] periodQtyDivMidQty = periodQty.divideAndRemainder(luQty);
                                                BigDecimal[] midQtyDivOneQty = periodQtyDivMidQty[1].divideAndRemainder(midQty);

                                                bil2.setProductionDate(date);
                                                bil1.setProductionDate(date);
                                                bil.setProductionDate(date);

                                                bil2.setSaleQty(periodQtyDivMidQty[0]);
                                                bil1.setSaleQty(midQtyDivOneQty[0]);
                                                bil.setSaleQty(midQtyDivOneQty[1]);
                                            } else {
                                                bil2.setProductionDate(date);
                                                bil1.setProductionDate(date);
                                                bil.setProductionDate(date);

                                                bil2.setSaleQty(BigDecimal.ZERO);
                                                bil1.setSaleQty(BigDecimal.ZERO);
                                                bil.setSaleQty(BigDecimal.ZERO);
                                            }
                                        } else {//三位单位-无中单位
                                            if (NumberUtils.isNotZero(periodQty)) {
                                                BigDecimal[] periodQtyDivMidQty = periodQty.divideAndRemainder(luQty);

                                                bil2.setProductionDate(date);
                                                bil1.setProductionDate(date);
                                                bil.setProductionDate(date);

                                                bil2.setSaleQty(periodQtyDivMidQty[0]);
                                                bil1.setSaleQty(BigDecimal.ZERO);
                                                bil.setSaleQty(periodQtyDivMidQty[1]);
                                            } else {
                                                bil2.setProductionDate(date);
                                                bil1.setProductionDate(date);
                                                bil.setProductionDate(date);

                                                bil2.setSaleQty(BigDecimal.ZERO);
                                                bil1.setSaleQty(BigDecimal.ZERO);
                                                bil.setSaleQty(BigDecimal.ZERO);
                                            }
                                        }

                                        // The amount placed is recomputed in small units and
                                        // subtracted: 25 minus (0 times 24 + 1 times 6 + 4) leaves
                                        // 15 for the next batch.
                                        qty = NumberUtils.subtract(qty, NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bil2.getSaleQty(), luQty), NumberUtils.multiply(bil1.getSaleQty(), midQty)), bil.getSaleQty()));
                                    }
                                } else if (goods.getSaleMode().equals(Goods.SaleMode.bulkSales)) {//两位单位卖法
                                    if (!NumberUtils.isNotZero(luQty)) {//两位单位-0 单位
                                        bil.setProductionDate(date);
                                        bil.setSaleQty(periodQty);
                                        qty = NumberUtils.subtract(qty, bil.getSaleQty());
                                    } else {
                                        if (NumberUtils.isNotZero(periodQty)) {
                                            BigDecimal[] periodQtyDivMidQty = periodQty.divideAndRemainder(luQty);

                                            bil2.setProductionDate(date);
                                            bil.setProductionDate(date);

                                            bil2.setSaleQty(periodQtyDivMidQty[0]);
                                            bil.setSaleQty(periodQtyDivMidQty[1]);
                                        } else {
                                            bil2.setProductionDate(date);
                                            bil.setProductionDate(date);

                                            bil2.setSaleQty(BigDecimal.ZERO);
                                            bil.setSaleQty(BigDecimal.ZERO);
                                        }
                                        qty = NumberUtils.subtract(qty, NumberUtils.add(NumberUtils.multiply(bil2.getSaleQty(), luQty), bil.getSaleQty()));
                                    }
                                } else if (goods.getSaleMode().equals(Goods.SaleMode.entireSales)) {//单位1卖法
                                    bil2.setProductionDate(date);
                                    bil2.setSaleQty(periodQty);
                                    qty = NumberUtils.subtract(qty, bil2.getSaleQty());
                                } else {//单位1卖法
                                    bil.setProductionDate(date);
                                    bil.setSaleQty(periodQty);
                                    qty = NumberUtils.subtract(qty, bil.getSaleQty());
                                }
                            }

                            // Only levels with a non-zero quantity join the lists, so a large
                            // detail of 0 is dropped.
                            if (bil != null && NumberUtils.isNotZero(bil.getSaleQty())) {
                                mSmallDtls.add(bil);
                            }
                            if (bil1 != null && NumberUtils.isNotZero(bil1.getSaleQty())) {
                                mCenterDtls.add(bil1);
                            }
                            if (bil2 != null && NumberUtils.isNotZero(bil2.getSaleQty())) {
                                mbigDtls.add(bil2);
                            }
                        }

                    }
                }
            }
            // Levels with batch details replace the billing's details; a level with none keeps
            // what it had.
            if (CollectionUtils.isNotEmpty(mSmallDtls)) {
                billing.setOrderDtlSmall(mSmallDtls);
            }
            if (CollectionUtils.isNotEmpty(mCenterDtls)) {
                billing.setOrderDtlCenter(mCenterDtls);
            }
            if (CollectionUtils.isNotEmpty(mbigDtls)) {
                billing.setOrderDtlBig(mbigDtls);
            }
            // An empty billing is removed, otherwise it is stored through setBilling, which
            // replaces the entry with the same key.
            if (!billing.haveOrderDtl() && !billing.haveGift()) {
                removeBilling(billing, null);
            } else {
                setBilling(billing, null);
            }
        }
    }

    /**
     * Reports whether a touch falls outside an EditText, using the view's window position and
     * strict bounds, so points on the edge count as outside; for a view at left 100 and width 200,
     * only x strictly between 100 and 300 is inside. Any other view gives false.
     */
    public boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏软键盘
     *
     * @param token
     */
    public void hideSoftInput(IBinder token) {
        // Hides the soft keyboard for the given window token; a null token does nothing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The lifecycle overrides only add tracing hooks around the super calls, with begin hooks
     * before and end hooks after where both exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    /**
     * The pause hook also records whether the fragment is visible at that moment.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentColon");
    }
}
