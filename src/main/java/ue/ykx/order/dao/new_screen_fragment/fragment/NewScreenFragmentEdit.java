/*
 * Shows a goods picker for one of two scenes, chosen by sceneType: sales or return billing (153)
 * or stock transfer orders (152). The host first calls setParameters or setMoveOrderParameters to
 * supply orders, warehouses and earlier picks, then calls execute() to reset the filters and load
 * the first page. Category taps, brand picks from the brand dialog and search text each set the
 * filter fields, and loadingData merges them into mParams before sending the request to the loader
 * for the current scene. Tapping a goods row opens a quantity keyboard, and the result is stored
 * in billings or moveOrders. finishScreen passes those lists back through ScreenCallback.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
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
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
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
import ue.ykx.order.dao.new_screen_fragment.adapter.GoodsDataListViewAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.MoveGoodsDataListViewAdapter;
import ue.ykx.order.dao.new_screen_fragment.adapter.NewScreenFragmentEditAdapter;
import ue.ykx.other.move.MoveOrder;
import ue.ykx.qrcodescan.OpenScanActivity;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.ListAsyncTaskCallback;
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
 * Title : 编辑状态下，筛选界面
 */
@NBSInstrumented
public class NewScreenFragmentEdit extends BaseActivity.BaseFragment implements View.OnClickListener, OverBrandClassifyCallback {
    /**
     * Tracing unit for the performance hooks. Nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * The hosting activity, cast in onCreateView. It is the Context for every adapter, async task
     * and preference read, so no method that loads data may run before onCreateView.
     */
    private BaseActivity activity;

    private View rootView;// Layout布局
    private LinearLayout newScreenLayout;// 整体布局
    private LinearLayout screenLayout;// 品牌分类弹窗主布局
    private ListView bigCategoryList;// 大类Listview
    private ListView midCategoryList;// 中类Listview
    private ListView smallCategoryList;// 小类Listview
    /**
     * Top-level category rows, filled one by one as loadCategories responses arrive. The adapter
     * only receives them when handler message 101 is sent, and an "all" row is inserted at index 0
     * at that point.
     */
    private List<NewScreenBean> bigCategoryBeans;// 大类数据
    private List<NewScreenBean> midCategoryBeans;// 中类数据
    private List<GoodsVo> goodsVos;// 商品数据
    private NewScreenFragmentEditAdapter bigCategoryAdapter;// 大类列表适配器
    private NewScreenFragmentEditAdapter midCategoryAdapter;// 中类列表适配器
    /**
     * Adapter for the sales scene. execute attaches it to smallCategoryList, which holds goods
     * rows rather than a third category level.
     */
    private GoodsDataListViewAdapter goodsAdapter;// 商品列表适配器
    /**
     * Adapter for the transfer scene. execute attaches it to the same goods list instead of
     * goodsAdapter.
     */
    private MoveGoodsDataListViewAdapter moveGoodsAdapter;// 调货下单商品列表适配器

    /**
     * Scene selector: 152 is transfer ordering and 153 is sales ordering. For any other value,
     * loadingData, the click handlers and finishScreen all do nothing.
     */
    private int sceneType = 0;// 界面类型，用来区分销售下单和调货下单
    private boolean hasReturnPermission = false;// 退货权限
    private boolean showPrice = false;// 是否显示价格
    private boolean showStock = false;// 是否显示库存
    private GoodsSelectType goodsSelectType = GoodsSelectType.all;// 选择商品类型
    private GoodsMoveSelectType goodsMoveSelectType;// 商品调货类型

    private Customer customer;// 客户
    private String warehouse;// 配送仓库
    private String sourceCode;// 来源编码
    private int orderType;// 订单类型
    private FieldOrder[] fieldOrders;// 字段排序参数
    /**
     * Ordered quantities per goods, passed to goodsAdapter each time execute runs.
     */
    private OrderUtils.OrderGoodsQty[] goodsQtys;// 订单商品数量信息
    private List<String> brandCodes = new ArrayList<>();// 品牌编号集合

    private ImageView cancelIcon;// 取消输入图标
    private ImageView scanIcon;// 扫描二维码图标
    private EditText searchEditText;// 搜索框
    private OrderButton classifyButton;// 品牌按钮
    private BigDecimal discount;// 整单折扣
    /**
     * Category filter built by the category click listeners. It always sits at index 0 of mParams
     * when set, so the loaders normalise it.
     */
    private FieldFilterParameter categoryParameter;// 选中大小类筛选参数
    /**
     * Brand filter set by brandCallback and cleared by execute, by loadBrands when the category
     * has no brands, or when "all" is picked.
     */
    private FieldFilterParameter brandParameter;// 选中品牌筛选参数
    /**
     * Combined filter array rebuilt by loadingData on every load. It is null when neither category
     * nor brand is set.
     */
    private FieldFilterParameter[] mParams;// 筛选参数
    private String mKeyword;// 查询关键字
    private OverBrandClassifyFragment brandFragment;
    /**
     * Main-thread handler used by async callbacks. Message 101 pushes the collected categories
     * into the adapter; message 102 scrolls the goods list back to the top after a first page.
     */
    private Handler mHandler;
    private List<Record> records;// 拣货记录
    private boolean useLastWarehouse = false;// 使用上次成功销售订单的配送仓库
    /**
     * Next page to request when the list is scrolled to the bottom. A first-page response resets
     * it to 1, and each later page adds the count the callback reports.
     */
    private int pageIndex;// 分页页码

    private String normalFlag = "0";// 正品
    private Boolean isReturn;// 是否退货
    private String beginTime = "";// 开始时间
    private String endTime = "";// 结束时间
    private OrderVo saleOrder;// 销售订单
    private OrderVo returnOrder;// 退货订单
    private OrderVo currentOrder;// 当前订单
    private String billingMode;// 开单模式：单类型或多类型
    private List<Billing> billings = new ArrayList<>();// 所有选择开单单据信息
    private List<Billing> mixBillings = new ArrayList<Billing>();// 开单集合
    private List<Billing> singleBillings = new ArrayList<Billing>();// 单类型时，开单集合
    private ReturnReason returnReason;// 退货原因
    private String defaultReturnWarehouse;// 默认退货配送仓库
    private boolean needToCompareWithStock;

    /**
     * Billing type from the host: 41 is a return, 2 means the type follows currentOrder, and any
     * other value means a sales order. execute derives orderType from it.
     */
    private int billingType;// 开单类型，退货：41
    private boolean showDiscount = false;

    /**
     * Stays -1 until the order-type toggle is tapped. loadingGoodsData applies the default return
     * or temporary warehouse only when it is 1 or 0, so before the first toggle the plain
     * warehouse field is used.
     */
    private int returnFlag = -1;// 当前选择的单据类型，0：订货 1：退货

    private NumberKeyboardManager numberKeyboardManager;

    /**
     * Transfer lines picked in this screen. setMoveOrderParameters copies the caller's list into
     * it, and addMoveOrder keeps at most one entry per goods id.
     */
    private List<MoveOrder> moveOrders = new ArrayList<>();// 调货商品
    private String warehouseOut = "";// 调出仓库

    private boolean showBatch = false;// 是否显示批号
    private boolean isClassificationChoose = true;// 商品分类选择
    private String temporaryWarehouse;// 临时配送仓库
    private boolean useTemporaryWarehouse = false;// 是否使用临时配送仓库
    private boolean showSpecialPrice = false; // 是否显示特价
    private String temporaryDeliveryWarehouse = null;// 临时配送仓库

    private String priceLimitType;// 价格限制类型 0：提示 1：禁止销售
    private boolean priceLimitEnabled = false;// 价格限制
    private boolean continueOnLimit = true;// 超限是否可以继续
    private boolean isMixUpdate = false;// 是否合单

    /**
     * Host listener. It must be set before back or finish is tapped, because both call it without
     * a null check.
     */
    private ScreenCallback callback;

    /**
     * Runs on each search keyword change. A non-empty keyword is stored in mKeyword and swaps the
     * scan icon for the cancel icon; an empty or null one clears mKeyword and restores the scan
     * icon.
     */
    private SearchKeyWordListener searchWatcher = new SearchKeyWordListener(YkxApplication.getContext()) {
        @Override
        public void searchKeyWord(String searchKeyWord) {
            if (StringUtils.isNotEmpty(searchKeyWord) && searchKeyWord.length() > 0) {
                mKeyword = searchKeyWord;
                cancelIcon.setVisibility(View.VISIBLE);
                scanIcon.setVisibility(View.GONE);
            } else {
                mKeyword = null;
                cancelIcon.setVisibility(View.GONE);
                scanIcon.setVisibility(View.VISIBLE);
            }
            // Reloads from the first page on every change, including clearing. That is why
            // iv_cancel, execute and resetScreen only clear the text box instead of calling
            // loadingData themselves.
            loadingData(0);
        }
    };

    private ScreeningShowKeyboardUtils keyboardUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Performance-tracing begin hook. The matching end hook runs just before the view is
        // returned.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit", container);
        activity = (BaseActivity) getActivity();
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_right_screen, container, false);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search_result_new_screen);
        initView();
        initData();
        initEvent();
        View view = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit");
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // Must run before any load, because it sets isSearching, which loadingGoodsData passes to
        // the goods query.
        chooseSearch();
        newScreenLayout = (LinearLayout) rootView.findViewById(R.id.ll_new_screen);
        screenLayout = (LinearLayout) rootView.findViewById(R.id.ll_screen);
        ((ImageView) rootView.findViewById(R.id.iv_search_result_new_screen)).setOnClickListener(this);

        initTitle();
        initEditText();
        initListViews();
    }

    private ImageView searchIcon;
    private TextView orderTypeText;

    /**
     * 初始化title控件
     */
    private void initTitle() {
        orderTypeText = (TextView) rootView.findViewById(R.id.tv_select_order_type);
        // These helpers receive this fragment, so the back, finish and reselect taps arrive in
        // onClick as iv_back, tv_finish and tv_rescreening.
        showBackKey(rootView, this);
        showFinishngKey(rootView, this);
        showResettingKey(rootView, this);
        // The "check all" control is hidden on this screen.
        setViewVisibity(R.id.tv_check_all, rootView, View.GONE);
    }

    /**
     * 初始化搜索框
     */
    private void initEditText() {
        // Shows the search bar and brand button and hides the order-type selector button. The
        // separate tv_select_order_type text is shown only in mixed billing mode.
        setViewVisibity(R.id.inc_search, rootView, View.VISIBLE);
        setViewVisibity(R.id.ob_select_order_type, rootView, View.GONE);
        setViewVisibity(R.id.btn_classify, rootView, View.VISIBLE);
        classifyButton = (OrderButton) rootView.findViewById(R.id.btn_classify);
        classifyButton.setOnClickListener(this);

        searchEditText = (EditText) rootView.findViewById(R.id.et_find);

        cancelIcon = (ImageView) rootView.findViewById(R.id.iv_cancel);
        // Starting state: cancel hidden and scan shown. searchWatcher swaps them whenever the
        // keyword changes.
        cancelIcon.setVisibility(View.GONE);
        cancelIcon.setOnClickListener(this);
        scanIcon = (ImageView) rootView.findViewById(R.id.iv_scan);
        scanIcon.setVisibility(View.VISIBLE);
        scanIcon.setOnClickListener(this);
    }

    /**
     * 初始化类别视图
     */
    private void initListViews() {
        bigCategoryList = (ListView) rootView.findViewById(R.id.lv_dalei);
        midCategoryList = (ListView) rootView.findViewById(R.id.lv_zhonglei);
        // Despite its view id, this third list shows goods rows. execute attaches goodsAdapter or
        // moveGoodsAdapter to it.
        smallCategoryList = (ListView) rootView.findViewById(R.id.lv_xiaolei);
    }

    /**
     * Mirrors isSearching. It is reported to the host on back and finish so the host can restore
     * the mode next time.
     */
    protected boolean isChecked = false;

    /**
     * 设置标志位
     */
    private void chooseSearch() {
        // The fragment must be created with arguments; getBoolean is called on the bundle without
        // a null check. A missing "isChecked" key reads as false.
        Bundle bundle = getArguments();
        isChecked = bundle.getBoolean("isChecked");
        // When true, the screen starts in search mode with the plain search icon; otherwise it
        // starts in filter mode with the menu search icon.
        if (BooleanUtils.isTrue(isChecked)) {
            isSearching = true;
            isChecked = true;
            searchIcon.setImageDrawable(getResources().getDrawable(R.mipmap.search));
        } else {
            isSearching = false;
            isChecked = false;
            searchIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Fresh lists and adapters are created on each onCreateView, so earlier selections do not
        // survive a view rebuild. The host passes them back through the setters.
        bigCategoryBeans = new ArrayList<>();
        midCategoryBeans = new ArrayList<>();
        goodsVos = new ArrayList<>();
        bigCategoryAdapter = new NewScreenFragmentEditAdapter(activity);
        midCategoryAdapter = new NewScreenFragmentEditAdapter(activity);
        goodsAdapter = new GoodsDataListViewAdapter(activity);
        moveGoodsAdapter = new MoveGoodsDataListViewAdapter(activity);
        // This task is only asked for its parameter names and is never executed. Its name is set
        // to null and its context set before getFieldFilterParameterNames is called.
        LoadFieldFilterParameterListAsyncTask asyncTask = new LoadGoodsFieldFilterParameterListAsyncTask();
        asyncTask.setName(null);
        asyncTask.setContext(activity);
        List<String> countryNames = asyncTask.getFieldFilterParameterNames();
        if (countryNames != null && countryNames.size() > 0) {
            for (String name : countryNames) {
                // Only the "goods_category_name" parameter starts the category load. Other names
                // are ignored, so without that name the category columns stay empty.
                if (StringUtils.equals("goods_category_name", name)) {
                    loadCategoryParameter(name);
                }
            }
        }

        numberKeyboardManager = new NumberKeyboardManager(activity);
        // Created here so that initEvent can register this fragment as its callback and
        // setupLayoutListener can hand it the window size.
        brandFragment = new OverBrandClassifyFragment();
    }

    /**
     * 初始化事件监听
     */
    private void initEvent() {
        newScreenLayout.setOnClickListener(this);
        // Created during onCreateView on the main thread, so messages sent from async callbacks
        // update the adapters and list on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 101:
                        bigCategoryAdapter.setDatas(bigCategoryBeans);
                        break;
                    case 102:
                        smallCategoryList.setSelection(0);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // The big and mid category adapters are attached once here. The goods adapter is attached
        // later by execute, because it depends on sceneType.
        bigCategoryList.setAdapter(bigCategoryAdapter);
        midCategoryList.setAdapter(midCategoryAdapter);
        bigCategoryList.setOnItemClickListener(bigCategoryClickListener);
        midCategoryList.setOnItemClickListener(midCategoryClickListener);
        smallCategoryList.setOnItemClickListener(goodsClickListener);
        smallCategoryList.setOnItemLongClickListener(goodsLongClickListener);
        smallCategoryList.setOnScrollListener(listScrollListener);
        searchEditText.addTextChangedListener(searchWatcher);
        orderTypeText.setOnClickListener(this);
        // Forwards keyboard results into this fragment. A confirmed quantity becomes setBilling, a
        // cleared one becomes removeBilling, and a batch request becomes
        // loadingAvailablePeriodData.
        keyboardUtils = new ScreeningShowKeyboardUtils(new ScreeningShowKeyboardUtils.NumberKeyboardCallback() {
            @Override
            public void setBilling(Billing billing, GoodsVo goodsVo) {
                NewScreenFragmentEdit.this.setBilling(billing, goodsVo);
            }

            @Override
            public void removeBilling(Billing billing, GoodsVo goodsVo) {
                NewScreenFragmentEdit.this.removeBilling(billing, goodsVo);
            }

            @Override
            public void loadingAvailablePeriodData(Billing billing, GoodsVo goodsVo) {
                NewScreenFragmentEdit.this.loadingAvailablePeriodData(billing, goodsVo);
            }
        });
        // brandCallback receives the picked brand or null for "all", then dismisses the dialog and
        // reloads.
        brandFragment.setCallback(this);
        setupLayoutListener();
    }

    /**
     * 监听品牌Fragment的父窗口onGlobalLayout，获取尺寸，赋给品牌Fragment
     */
    private void setupLayoutListener() {
        // Width and height are 0 before the first layout pass, so the size is read on the first
        // global layout. The listener then removes itself, so the brand dialog receives the size
        // only once.
        screenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w = screenLayout.getWidth();
                int h = screenLayout.getHeight();
                screenLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                brandFragment.initWindowSize(w, h);
            }
        });
    }

    /**
     * 执行事件操作
     */
    public void execute() {
        boolean showGoodsFormat = SharedPreferencesUtils.getBoolean(activity, "user", "is_show_the_goods_format", false);
        boolean firstShowGoodsCode = SharedPreferencesUtils.getBoolean(activity, "user", "is_first_show_goods_code", false);

        //是商品分类还是非商品分类
        isClassificationChoose = SharedPreferencesUtils.getBoolean(activity, "user", "isClassificationChoose", true);

        // Price display preference passed to the adapter as its sort type; 0 when unset.
        int sortType = SharedPreferencesUtils.getInt(activity, "set_order_goods_price_type", "set_order_goods_price_type_select", 0);
        goodsAdapter.setParameters(goodsQtys, records, showGoodsFormat, firstShowGoodsCode, useLastWarehouse, sortType);

        bigCategoryAdapter.selectedIndex = 0;
        bigCategoryList.setSelection(0);
        bigCategoryAdapter.notifyDataSetChanged();
        midCategoryAdapter.setDatas(null);
        brandParameter = null;// 选中品牌筛选参数
        categoryParameter = null;
        mParams = null;
        // Passing null clears any category scope the brand dialog held from a previous opening.
        brandFragment.initParameters(mParams);
        classifyButton.setEnabled(true);
        classifyButton.setText(R.string.brand);
        classifyButton.setBackgroundResource(R.drawable.btn_common_selector);
        classifyButton.setTextColor(activity.getResources().getColor(R.color.main_background));

        // Transfer scene: clears the adapter's selection and gives it the current moveOrders so
        // existing quantities show on the rows.
        if (sceneType == 152) {
            //调货下单
            moveGoodsAdapter.setSelectedDatas(null);
            moveGoodsAdapter.setMoveOrders(moveOrders);
            smallCategoryList.setAdapter(moveGoodsAdapter);
        } else if (sceneType == 153) {
            //销售下单
            goodsAdapter.setSelectedGoodsList(null);
            goodsAdapter.setmBillings(billings);

            // Mixed billing shows the order-type toggle text; single billing hides it. The adapter
            // is told which mode applies so it can match billings by type as well.
            if (billingMode.equals("isMixBilling")) {
                orderTypeText.setVisibility(View.VISIBLE);
                orderTypeText.setText(NewBillingActivityUtil.setBillingOrderTypeText(billingType));
                goodsAdapter.setIsMixBilling(true);
            } else {
                goodsAdapter.setIsMixBilling(false);
                orderTypeText.setVisibility(View.GONE);
            }

            // Worked cases: billingType 2 with a return or untyped currentOrder gives 41;
            // billingType 2 with a sales order gives 1; billingType 41 gives 41; any other
            // billingType, for example 1, gives 1.
            if (billingType == 2) {
                if (currentOrder.getType() == Order.Type.returnOrder || currentOrder.getType() == null) {
                    goodsAdapter.setType(41);
                    orderType = 41;
                } else {
                    goodsAdapter.setType(1);
                    orderType = 1;
                }
            } else if (billingType != 41) {
                goodsAdapter.setType(1);
                orderType = 1;
            } else {
                goodsAdapter.setType(billingType);
                orderType = billingType;
            }
            smallCategoryList.setAdapter(goodsAdapter);
        }

        // With a keyword present, clearing the box makes searchWatcher reload page 0, so loading
        // directly as well would send two requests.
        if (StringUtils.isEmpty(mKeyword)) {
            loadingData(0);
        } else {
            searchEditText.setText("");
        }
    }

    /**
     * When true, the transfer keyboards reject totals above the maximum the keyboard reports.
     */
    public void setNeedToCompareWithStock(boolean isNeedToCompareWithStock) {
        needToCompareWithStock = isNeedToCompareWithStock;
    }

    /**
     * 加载数据
     */
    private void loadingData(int pageIndex) {
        // Category goes first when both filters are set, for example {category, brand}. The
        // loaders rewrite only mParams[0], so in that case the brand filter is sent as it is.
        if (categoryParameter != null && brandParameter != null) {
            mParams = new FieldFilterParameter[]{categoryParameter, brandParameter};
        } else if (categoryParameter != null) {
            mParams = new FieldFilterParameter[]{categoryParameter};
        } else if (brandParameter != null) {
            mParams = new FieldFilterParameter[]{brandParameter};
        } else {
            mParams = null;
        }
        // Page 0 replaces the list; higher pages append. Unknown scenes do nothing.
        if (sceneType == 153) {
            loadingGoodsData(pageIndex);
        } else if (sceneType == 152) {
            loadMoveGoodsList(pageIndex);
        }

    }

    /**
     * 加载大类参数
     */
    private void loadCategoryParameter(String name) {
        // Loads the top-level category parameters asynchronously. Each parameter becomes a
        // NewScreenBean, and a child-category request is started for it.
        LoadFieldFilterParameterListAsyncTask asyncTask = new LoadGoodsFieldFilterParameterListAsyncTask();
        asyncTask.setName(name);
        asyncTask.setContext(activity);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadFieldFilterParameterListAsyncTaskResult>() {
            @Override
            public void action(LoadFieldFilterParameterListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    } else {
                        List<FieldFilterParameter> parameters = result.getFieldFilterParameters();
                        if (parameters != null && parameters.size() > 0) {
                            NewScreenBean bean;
                            // Counts parameters so that only the last one gets flag 1. With three
                            // parameters the flags are 0, 0, 1, and the "all" row and adapter
                            // refresh are added when the last one's response is handled.
                            int index = 0;// 记录上级bean的位置
                            for (FieldFilterParameter parameter : parameters) {
                                bean = new NewScreenBean();
                                bean.setOriginal_bean(parameter);
                                bean.setName(parameter.getDisplayName());
                                bean.setId(parameter.getId());
                                bean.setDisplay_code(parameter.getDisplayCode());
                                // Class code 0 marks a top-level row; child rows built in
                                // loadCategories use 1.
                                bean.setClassCode(0);
                                bean.setIs_selected(false);
                                if (index != parameters.size() - 1) {
                                    loadCategories(bean, parameter.getId(), 0);
                                } else {
                                    loadCategories(bean, parameter.getId(), 1);
                                }
                                index++;
                            }
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), null, R.string.loading_fail));
                }
                // Runs for success, failure and null results alike, so a loading dialog is never
                // left open by this task.
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * 加载二级分类
     *
     * @param parentBean
     * @param code
     * @param flag
     */
    private void loadCategories(final NewScreenBean parentBean, String code, final int flag) {
        // Loads the child categories for one top-level parameter. Children go into the parameter's
        // childNames and into the bean's childList, and the bean is then appended to
        // bigCategoryBeans.
        LoadGoodsCategoryListAsyncTask task = new LoadGoodsCategoryListAsyncTask(activity, code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsCategoryListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsCategoryListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD);
                    } else {
                        FieldFilterParameter parameter = (FieldFilterParameter) parentBean.getOriginal_bean();
                        List<GoodsCategory> categories = result.getGoodsCategories();
                        if (categories != null) {
                            // A leading "all" child with a null code lets the mid list select the
                            // whole parent. midCategoryClickListener then filters by the parent's
                            // own code.
                            GoodsCategory allCategory = new GoodsCategory();
                            allCategory.setCode(null);
                            allCategory.setName("全部");
                            categories.add(0, allCategory);
                            parameter.setChildNames(categories);
                        } else {
                            // Without children the bean gets no childList, so tapping it clears
                            // the mid column.
                            parameter.setChildNames(null);
                        }
                        parentBean.setOriginal_bean(parameter);
                        NewScreenBean newScreenBean = null;
                        if (categories != null) {
                            List<NewScreenBean> mlist = new ArrayList<>();
                            for (GoodsCategory child : categories) {
                                newScreenBean = new NewScreenBean();
                                newScreenBean.setName(child.getName());
                                newScreenBean.setId(child.getId());
                                newScreenBean.setParent_id(parentBean.getId());
                                newScreenBean.setParent_name(parentBean.getName());
                                newScreenBean.setClassCode(1);
                                // Each child keeps its parent bean. midCategoryClickListener
                                // reaches the parent's FieldFilterParameter through it.
                                newScreenBean.setFatherBean(parentBean);
                                newScreenBean.setOriginal_bean(child);
                                mlist.add(newScreenBean);
                            }
                            parentBean.setChildList(mlist);
                        }

                        bigCategoryBeans.add(parentBean);
                        // Only the final parameter's response adds the "all" row at index 0 and
                        // sends message 101. Rows appended before then are not shown until that
                        // message arrives.
                        if (flag == 1) {
                            NewScreenBean newScreenBean1 = new NewScreenBean();
                            newScreenBean1.setName(activity.getString(R.string.all));
                            bigCategoryBeans.add(0, newScreenBean1);
                            mHandler.sendEmptyMessage(101);
                        }
                    }
                } else {
                    ToastUtils.showLong("加载失败,请退出重试");
                }
            }
        });
        task.execute();
    }

    /**
     * 设置相关数据
     *
     * @param fieldOrders
     * @param saleOrder
     * @param goodsQtys
     */
    public void setParameters(String sourceCode, String warehouse, FieldOrder[] fieldOrders, OrderVo saleOrder,
                              OrderVo returnOrder, OrderUtils.OrderGoodsQty[] goodsQtys, List<String> brandCodes, List<Billing> billings,
                              List<Record> records, boolean useLastWarehouse, int sceneType, int billingType, Customer sCustomer,
                              boolean showStock, boolean showPrice, BigDecimal discount, boolean showDiscount, boolean showBatch,
                              String billingMode, boolean hasReturnPermission, boolean showSpecialPrice, boolean priceLimitEnabled,
                              String priceLimitType, boolean continueOnLimit, ReturnReason returnReason) {
        // All values are stored first. currentOrder and the billings copy below depend on
        // billingMode, which must be non-null and is compared by equals.
        this.sourceCode = sourceCode;
        this.warehouse = warehouse;
        this.fieldOrders = fieldOrders;
        this.saleOrder = saleOrder;
        this.returnOrder = returnOrder;
        this.goodsQtys = goodsQtys;
        this.brandCodes = brandCodes;
        this.records = records;
        this.useLastWarehouse = useLastWarehouse;
        this.sceneType = sceneType;
        this.billingType = billingType;
        this.customer = sCustomer;
        this.showStock = showStock;
        this.showPrice = showPrice;
        this.discount = discount;
        this.showDiscount = showDiscount;
        this.showBatch = showBatch;
        this.billingMode = billingMode;
        this.hasReturnPermission = hasReturnPermission;
        this.showSpecialPrice = showSpecialPrice;
        this.priceLimitEnabled = priceLimitEnabled;
        this.priceLimitType = priceLimitType;
        this.continueOnLimit = continueOnLimit;
        this.returnReason = returnReason;

        // Mixed mode: currentOrder is the return order when billingType is 41, else the sale
        // order. The caller's billings are copied into this fragment's own list, so removing items
        // here leaves the caller's list untouched.
        if (billingMode.equals("isMixBilling")) {//多类型

            orderTypeText.setVisibility(View.VISIBLE);
            orderTypeText.setText(NewBillingActivityUtil.setBillingOrderTypeText(billingType));
            if (this.billingType == 41) {//判断是否是退货单
                currentOrder = this.returnOrder;
            } else {
                currentOrder = this.saleOrder;
            }
            this.billings.clear();
            if (billings != null) {
                this.billings.addAll(billings);
            }
        } else
            setViewVisibity(R.id.tv_select_order_type, rootView, View.GONE);

        // Single mode always works on the sale order. In any other mode currentOrder keeps its
        // previous value.
        if (billingMode.equals("isSingleBilling")) {//单类型订单
            currentOrder = saleOrder;
            this.billings.clear();
            if (billings != null && billings.size() > 0) {
                this.billings.addAll(billings);
            }
        }
        // Hands the order context to the keyboard helper so that keyboards opened from goods rows
        // price and limit quantities the same way.
        keyboardUtils.setParameter(activity, customer, warehouse, discount, useLastWarehouse, showDiscount, showPrice, showStock, this.returnReason);
    }

    /**
     * 加载商品列表
     */
    private void loadingGoodsData(final int pageIndex) {

        // The last brand string is split on commas, for example "a,b" gives [a, b]. When it is
        // empty, null is passed and no brand list goes to the query.
        List<String> newBrandCodes = new ArrayList<>();
        String brandList = PrincipalUtils.getLastBrand(activity);
        if (StringUtils.isNotEmpty(brandList)) {
            String[] spicalArr = brandList.split(",");
            if (spicalArr != null && spicalArr.length > 0) {
                for (String str : spicalArr) {
                    newBrandCodes.add(str);
                }
            }
        } else {
            newBrandCodes = null;
        }
        // Normalises the first filter unless it is the "all" entry. The operator becomes eq, '%'
        // wildcards are removed (so "%12%" becomes "12"), and field category_code is renamed to
        // category_name.
        if (mParams != null) {
            FieldFilterParameter parameter = mParams[0];
            if (!StringUtils.equals(parameter.getDisplayName(), activity.getString(R.string.all))) {
                FieldFilter fieldFilter = parameter.getFieldFilters()[0];
                fieldFilter.setOperator(FieldFilter.Operator.eq);
                String vale = (String) fieldFilter.getValue();
                if (StringUtils.isNotEmpty(vale)) {
                    if (vale.indexOf("%") != -1) {
                        vale = vale.replaceAll("%", "");
                    }
                    parameter.getFieldFilters()[0].setValue(vale);
                }
                String field = parameter.getFieldFilters()[0].getField();
                if (StringUtils.isNotEmpty(field)) {
                    if (StringUtils.equals(field, "category_code")) {
                        parameter.getFieldFilters()[0].setField("category_name");
                    }
                }
            }
        }

        defaultReturnWarehouse = SharedPreferencesUtils.getString(activity, "user", "default_return_warehouse", "");
        temporaryDeliveryWarehouse = SharedPreferencesUtils.getString(activity, "user", "temporary_delivery_warehouse", "");
        // Picks the delivery warehouse. A return order uses the default return warehouse when one
        // is set, last-warehouse mode is off and returnFlag is 1. A sales order with a default
        // return warehouse set, last-warehouse mode off and returnFlag 0 uses the temporary
        // warehouse when both it and the last warehouse are non-empty, otherwise the customer's
        // warehouse. Every other case uses the warehouse field.
        if ((currentOrder.getType() == Order.Type.returnOrder) && StringUtils.isNotEmpty(defaultReturnWarehouse) && BooleanUtils.isFalse(useLastWarehouse) && returnFlag == 1) {
            currentOrder.setDeliveryWarehouse(defaultReturnWarehouse);
        } else if ((currentOrder.getType() == Order.Type.salesOrder) && StringUtils.isNotEmpty(defaultReturnWarehouse) && BooleanUtils.isFalse(useLastWarehouse) && returnFlag == 0) {
            //临时配送仓库和上次配送仓库都不为空时，使用临时配送仓库
            if (StringUtils.isNotEmpty(temporaryDeliveryWarehouse) && BooleanUtils.isTrue(StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(getActivity())))) {
                currentOrder.setDeliveryWarehouse(temporaryDeliveryWarehouse);
            } else
                currentOrder.setDeliveryWarehouse(customer.getDeliveryWarehouse());
        } else {
            currentOrder.setDeliveryWarehouse(warehouse);
        }
        // The chosen warehouse is saved under "temporary_commodity" after every goods load.
        SharedPreferencesUtils.putString(activity, "temporary_commodity", "temporary_commodity", currentOrder.getDeliveryWarehouse());

        // 判断是否是商品分类筛选
        isClassificationChoose = SharedPreferencesUtils.getBoolean(activity, "user", "isClassificationChoose", true);

        LoadGoodsListAsyncTask task = null;
        // 不是商品分类筛选且不是退货时，只加载有库存的商品
        if (isClassificationChoose || orderType == 41) {
            task = new LoadGoodsListAsyncTask(activity, pageIndex, newBrandCodes, sourceCode, currentOrder.getDeliveryWarehouse(), goodsSelectType, mKeyword, isSearching, mParams, fieldOrders);
        } else {
            task = new LoadGoodsListAsyncTask(activity, pageIndex, newBrandCodes, sourceCode, currentOrder.getDeliveryWarehouse(), GoodsSelectType.inStock, mKeyword, isSearching, mParams, fieldOrders);
        }
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListAsyncTaskResult, GoodsVo>(activity, pageIndex, goodsSelectType != GoodsSelectType.history) {
            @Override
            public void callback(List<GoodsVo> values, int count) {
                if (CollectionUtils.isNotEmpty(values)) {
                    // Rows that carry a package promotion are removed before display, on every
                    // page.
                    Iterator<GoodsVo> iterator = values.iterator();
                    while (iterator.hasNext()) {
                        if (StringUtils.isNotEmpty(iterator.next().getPackagePromotion())) {
                            iterator.remove();
                        }
                    }
                }

                // Page 0 and -1 both count as a first page. A non-empty result replaces the rows
                // and scrolls to the top; an empty one only shows a toast, so the previous rows
                // stay.
                if (pageIndex == 0 || pageIndex == -1) {
                    if (CollectionUtils.isNotEmpty(values)) {
                        goodsAdapter.setDatas(values);
                        NewScreenFragmentEdit.this.pageIndex = 1;
                        mHandler.sendEmptyMessage(102);
                    } else {
                        ToastUtils.showLong(R.string.no_data);
                    }
                } else {
                    if (CollectionUtils.isNotEmpty(values)) {
                        goodsAdapter.addDatas(values);
                        // Later pages append, and the reported count moves pageIndex forward. An
                        // empty later page only shows a "no more data" toast.
                        NewScreenFragmentEdit.this.pageIndex += count;
                    } else {
                        ToastUtils.showLong(R.string.no_more_data);
                    }
                }

                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The error path closes the loading dialog too, so a failed page does not leave it
                // open.
                ToastUtils.showLocation("加载失败");
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Setter for the transfer scene. It must run after onCreateView because it hides a view.
     * isReturn must be non-null, since the loaders unbox it. Earlier move lines are copied into
     * this fragment's own list.
     */
    public void setMoveOrderParameters(GoodsMoveSelectType goodsMoveSelectType, Boolean isReturn, String beginTime, String endTime, String warehouseOut, int sceneType, List<String> brandIds, List<MoveOrder> moveOrders) {
        this.goodsMoveSelectType = goodsMoveSelectType;
        this.isReturn = isReturn;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.sceneType = sceneType;
        this.warehouseOut = warehouseOut;
        this.brandCodes = brandIds;

        this.moveOrders.clear();
        if (moveOrders != null && moveOrders.size() > 0)
            this.moveOrders.addAll(moveOrders);
        setViewVisibity(R.id.tv_select_order_type, rootView, View.GONE);
    }

    /**
     * 调货下单时加载商品集合
     */
    private void loadMoveGoodsList(final int pageIndex) {
        // Same brand-code and first-filter handling as loadingGoodsData, so both scenes send
        // filters in the same form.
        List<String> newBrandCodes = new ArrayList<>();
        String brandList = PrincipalUtils.getLastBrand(activity);
        if (StringUtils.isNotEmpty(brandList)) {
            String[] spicalArr = brandList.split(",");
            if (spicalArr != null && spicalArr.length > 0) {
                for (String str : spicalArr) {
                    newBrandCodes.add(str);
                }
            }
        } else {
            newBrandCodes = null;
        }
        if (mParams != null) {
            FieldFilterParameter parameter = mParams[0];
            if (!StringUtils.equals(parameter.getDisplayName(), activity.getString(R.string.all))) {
                FieldFilter fieldFilter = parameter.getFieldFilters()[0];
                fieldFilter.setOperator(FieldFilter.Operator.eq);
                String vale = (String) fieldFilter.getValue();
                if (StringUtils.isNotEmpty(vale)) {
                    if (vale.indexOf("%") != -1) {
                        vale = vale.replaceAll("%", "");
                    }
                    parameter.getFieldFilters()[0].setValue(vale);
                }
                String field = parameter.getFieldFilters()[0].getField();
                if (StringUtils.isNotEmpty(field)) {
                    if (StringUtils.equals(field, "category_code")) {
                        parameter.getFieldFilters()[0].setField("category_name");
                    }
                }
            }
        }

        //判断是否是管理员账号
        Boolean authorizied = PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.mgmtApp);

        LoadGoodsListForMoveAsyncTask task;
        // isReturn is unboxed here, so a null value would throw. The normal flag is "0" when
        // returning and normalFlag otherwise.
        task = new LoadGoodsListForMoveAsyncTask(activity, pageIndex, authorizied, newBrandCodes, goodsMoveSelectType,
                isReturn ? "0" : normalFlag, isReturn,
                beginTime, endTime, mKeyword, mParams, null);

        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(activity, pageIndex) {
            @Override
            public void callback(List<GoodsVoForMove> values, int count) {

                if (values != null && values.size() > 0) {
                    Iterator<GoodsVoForMove> iterator = values.iterator();
                    while (iterator.hasNext()) {
                        if (StringUtils.isNotEmpty(iterator.next().getPackagePromotion())) {
                            iterator.remove();
                        }
                    }
                }

                // Unlike the sales path, page 0 replaces the rows even when the result is empty,
                // which clears the list.
                if (pageIndex == 0) {
                    moveGoodsAdapter.setDatas(values);
                    NewScreenFragmentEdit.this.pageIndex = 1;
                    mHandler.sendEmptyMessage(102);

                } else {
                    // Later pages append and advance pageIndex by the reported count.
                    moveGoodsAdapter.addDatas(values);
                    NewScreenFragmentEdit.this.pageIndex += count;
                }

                CollectionUtils.isNotEmpty(values);

                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                ToastUtils.showLong(message);
            }
        });
        task.execute();
    }

    /**
     * 搜索商品
     */
    private void searchGoods(String keyword) {
        if (sceneType == 153) {
            OrderVo currentOrder = this.currentOrder;
            // currentOrder must be set, as setParameters does in both billing modes.
            LoadGoodsListAsyncTask task = new LoadGoodsListAsyncTask(activity, currentOrder.getCustomer(), currentOrder.getDeliveryWarehouse(), GoodsSelectType.all, keyword);
            task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsListAsyncTaskResult>() {
                @Override
                public void action(LoadGoodsListAsyncTaskResult result) {
                    if (result != null) {
                        if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                            AsyncTaskUtils.handleMessage(activity, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String message) {
                                    showLoadError(message);
                                }
                            });
                        } else {
                            List<GoodsVo> values = result.getGoodses();
                            if (CollectionUtils.isNotEmpty(values)) {
                                // A match replaces the list; no match leaves the rows and shows a
                                // "code not found" toast.
                                goodsAdapter.setDatas(values);
                            } else {
                                ToastUtils.showShort(R.string.not_code);
                            }
                        }
                    } else {
                        showLoadError(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_fail));
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_fail));
                    }
                    dismissLoading();
                }

                private void showLoadError(String message) {
                }
            });
            task.execute();
        } else if (sceneType == 152) {

            List<String> newBrandCodes = new ArrayList<>();
            String brandList = PrincipalUtils.getLastBrand(activity);
            if (StringUtils.isNotEmpty(brandList)) {
                String[] spicalArr = brandList.split(",");
                if (spicalArr != null && spicalArr.length > 0) {
                    for (String str : spicalArr) {
                        newBrandCodes.add(str);
                    }
                }
            } else {
                newBrandCodes = null;
            }
            LoadGoodsListForMoveAsyncTask task;
            //判断是否是管理员账号
            Boolean authorizied = PrincipalUtils.isLoginAuthorizationIn(activity, LoginAuthorization.mgmtApp);
            // Page 0 is fixed here, so a scan always replaces the transfer list, and an empty
            // result also clears it.
            task = new LoadGoodsListForMoveAsyncTask(activity, 0,
                    authorizied, newBrandCodes, goodsMoveSelectType, isReturn ? "0" : normalFlag,
                    isReturn, beginTime, endTime, keyword, mParams, null);

            task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsListForMoveAsyncTaskResult, GoodsVoForMove>(activity, 0) {
                @Override
                public void callback(List<GoodsVoForMove> values, int pageIndex) {
                    moveGoodsAdapter.setDatas(values);
                    mHandler.sendEmptyMessage(102);
                    if (CollectionUtils.isEmpty(values)) {
                        ToastUtils.showShort(R.string.not_code);
                    }

                    dismissLoading();
                }

                @Override
                public void loadError(String message) {

                }
            });
            task.execute();
        }
    }

    // 大类响应事件
    private AdapterView.OnItemClickListener bigCategoryClickListener = new AdapterView.OnItemClickListener() {
        // Selects a big category. A normal row fills the mid column and becomes the category
        // filter, then brands are reloaded (which reloads goods). The "all" row clears the
        // category filter, empties the mid column, reloads goods and restores the brand button.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // 点击后选中position项
            bigCategoryAdapter.selectedIndex = position;
            // 中类刷新
            midCategoryAdapter.selectedIndex = -1;
            NewScreenBean bigItemBean = (NewScreenBean) bigCategoryAdapter.getItem(position);
            if (bigItemBean != null && !StringUtils.equals(bigItemBean.getName(), activity.getString(R.string.all))) {
                List<NewScreenBean> gcLists = bigItemBean.getChildList();
                if (gcLists != null) {
                    midCategoryAdapter.setDatas(gcLists);
                } else {
                    // 无中类
                    midCategoryAdapter.setDatas(null);
                }

                // The filter object inside the bean is changed in place: its first filter becomes
                // an eq match on category_name with the parameter's code. The same object then
                // serves as categoryParameter.
                FieldFilterParameter fieldFilterParameter = (FieldFilterParameter) bigItemBean.getOriginal_bean();
                fieldFilterParameter.getFieldFilters()[0].setValue(fieldFilterParameter.getCode());
                fieldFilterParameter.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                fieldFilterParameter.getFieldFilters()[0].setIsAnd(null);
                fieldFilterParameter.getFieldFilters()[0].setField("category_name");
                categoryParameter = fieldFilterParameter;

                // loadBrands ends by loading page 0, so goods are reloaded after the brand check
                // rather than here.
                loadBrands();
            } else if (StringUtils.equals(bigItemBean.getName(), activity.getString(R.string.all))) {
                categoryParameter = null;
                midCategoryAdapter.setDatas(null);
                loadingData(0);
                classifyButton.setEnabled(true);
                classifyButton.setBackgroundResource(R.drawable.btn_common_selector);
                classifyButton.setTextColor(activity.getResources().getColor(R.color.main_background));
                classifyButton.setText("品牌");
            }
            // The brand dialog is scoped to the chosen category, or unscoped after "all".
            if (categoryParameter != null) {
                brandFragment.initParameters(new FieldFilterParameter[]{categoryParameter});
            } else {
                brandFragment.initParameters(null);
            }
            bigCategoryAdapter.notifyDataSetChanged();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    // 中类响应事件
    private AdapterView.OnItemClickListener midCategoryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // 点击后选中position项
            midCategoryAdapter.selectedIndex = position;
            NewScreenBean midItemBean = (NewScreenBean) midCategoryAdapter.getItem(position);
            if (midItemBean != null) {
                // The parent filter is shared with the big-category bean, so the value set here
                // remains until another category tap changes it.
                FieldFilterParameter filterParameter = (FieldFilterParameter) midItemBean.getFatherBean().getOriginal_bean();// 获父类parameters
                if (!StringUtils.equals(midItemBean.getName(), activity.getString(R.string.all))) {
                    GoodsCategory goodsCategory = (GoodsCategory) midItemBean.getOriginal_bean();
                    FieldFilter[] fieldFilters = filterParameter.getFieldFilters();
                    fieldFilters[0].setValue(goodsCategory.getCode());
                    fieldFilters[0].setOperator(FieldFilter.Operator.eq);
                    fieldFilters[0].setIsAnd(null);
                    fieldFilters[0].setField("category_name");
                    filterParameter.setFieldFilters(fieldFilters);
                } else {
                    filterParameter.getFieldFilters()[0].setValue(filterParameter.getCode());
                    filterParameter.getFieldFilters()[0].setOperator(FieldFilter.Operator.eq);
                    filterParameter.getFieldFilters()[0].setIsAnd(null);
                    filterParameter.getFieldFilters()[0].setField("category_name");
                }
                categoryParameter = filterParameter;
                brandFragment.initParameters(new FieldFilterParameter[]{categoryParameter});
                //选择中类后  品牌数据变化
                loadBrands();
            }
            midCategoryAdapter.notifyDataSetChanged();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    // 商品响应事件
    private AdapterView.OnItemClickListener goodsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);

            //销售下单
            if (sceneType == 153) {
                GoodsVo goodsVo = (GoodsVo) goodsAdapter.getItem(position);
                if (orderType == 41) {
                    addGoodsBilling(goodsVo);
                } else {
                    BigDecimal currentPrice = BigDecimal.ZERO;
                    // Three-unit, bulk and whole-pack goods are checked at their large-unit price
                    // (luPrice). Other goods use price. A missing price counts as zero.
                    if (goodsVo != null && goodsVo.getSaleMode() != null && (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                            || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales) || goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales))) {
                        if (goodsVo.getLuPrice() != null) {
                            currentPrice = goodsVo.getLuPrice();
                        }
                    } else if (goodsVo.getPrice() != null) {
                        currentPrice = goodsVo.getPrice();
                    }
                    BigDecimal minSalePrice = goodsVo.getMinSalePrice();
                    BigDecimal maxSalePrice = goodsVo.getMaxSalePrice();
                    // priceLimitType 为 "0" 时提示是否继续，为 "1" 时不能下单
                    if (priceLimitEnabled && StringUtils.isNotEmpty(priceLimitType) && (priceLimitType.equals("1"))
                            && BooleanUtils.isTrue(continueOnLimit)) {
                        // compareTo returning -1 means strictly below. For example, minimum 10 and
                        // price 8 blocks, while price 10 passes.
                        if (minSalePrice != null && minSalePrice.compareTo(BigDecimal.ZERO) != 0 && currentPrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + goodsVo.getName() + "的整件销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]，不能下单。", R.string.dialog_confirm, R.string.cancel,
                                    false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            if (which == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else if (maxSalePrice != null && maxSalePrice.compareTo(BigDecimal.ZERO) != 0 && currentPrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips,
                                    "[已超过该商品：" + goodsVo.getName() + "的整件销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]，不能下单。",
                                    R.string.dialog_confirm, R.string.cancel, false, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            if (which == R.id.tv_yes) {
                                                dismissLoading();
                                            }
                                        }
                                    });
                        } else {
                            addGoodsBilling(goodsVo);
                        }
                    } else if (priceLimitEnabled && StringUtils.isNotEmpty(priceLimitType)
                            && priceLimitType.equals("0")) {
                        if (minSalePrice != null && minSalePrice.compareTo(BigDecimal.ZERO) != 0 && currentPrice.compareTo(minSalePrice) == -1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + goodsVo.getName() + "的销售价下限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(minSalePrice) + "！]  是否继续？", R.string.yes, R.string.deny,
                                    true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            switch (which) {
                                                case R.id.tv_yes:
                                                    addGoodsBilling(goodsVo);
                                                    break;

                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                            }
                                        }
                                    });
                        } else if (maxSalePrice != null && maxSalePrice.compareTo(BigDecimal.ZERO) != 0 && currentPrice.compareTo(maxSalePrice) == 1) {
                            DialogUtils.showUserDefinedDialog(activity, R.string.tips, "[已超过该商品：" + goodsVo.getName() + "的销售价上限：" + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(maxSalePrice) + "！]  是否继续？",
                                    R.string.yes, R.string.deny, true, new DialogUtils.ExecuteInOnClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            switch (which) {

                                                case R.id.tv_yes:
                                                    addGoodsBilling(goodsVo);
                                                    break;
                                                case R.id.tv_no:
                                                    dismissLoading();
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            addGoodsBilling(goodsVo);
                        }
                    } else {
                        addGoodsBilling(goodsVo);
                    }
                }
            } else if (sceneType == 152) {
                // 调货下单
                GoodsVoForMove goodsVoForMove = moveGoodsAdapter.getItem(position);
                // findMoveOrder returns a new empty MoveOrder for goods not yet picked, so the
                // keyboard opens for new goods as well as for goods already picked.
                MoveOrder moveOrder = findMoveOrder(goodsVoForMove.getGoodsId());
                if (moveOrder != null) {
                    // 显示键盘
                    if (goodsVoForMove.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                        //三个键盘
                        showMoveThreeKeyboard(moveOrder, goodsVoForMove);
                    } else if (goodsVoForMove.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                        //两个键盘
                        showMoveDoubleKeyboard(moveOrder, goodsVoForMove);
                    } else {
                        //一个键盘
                        showMoveNumberKeyboard(moveOrder, goodsVoForMove);
                    }
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    // 长按删除已选商品
    private AdapterView.OnItemLongClickListener goodsLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (sceneType == 153) {
                GoodsVo goodsVo = (GoodsVo) goodsAdapter.getItem(position);
                // In mixed mode only the billing of the current order type is found, so a long
                // press on a sales order leaves that goods' return billing in place.
                Billing billing = findBilling(goodsVo.getId());
                if (billing != null) {
                    removeBilling(billing, goodsVo);
                }
            } else if (sceneType == 152) {
                //调货下单
                GoodsVoForMove goodsVo = moveGoodsAdapter.getItem(position);
                MoveOrder moveOrder = findMoveOrder(goodsVo.getGoodsId());
                if (moveOrder != null) {
                    removeMoveOrder(moveOrder);
                }
            }
            return true;
        }
    };

    /**
     * 监听滑动事件，滑动到底部时加载下一页数据
     */
    private AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Loads the next page only once scrolling stops with the last row visible. For
            // example, with 20 rows, last visible position 19 requests page pageIndex.
            if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                loadingData(pageIndex);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    public void getCameraPermissionsAndTakeScreenCode() {
        // Before Android 6.0, or once camera permission is granted, the scanner opens for a result
        // that onActivityResult handles. Otherwise permission is requested, but only when no
        // rationale should be shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setClass(activity, OpenScanActivity.class);
            // 页面跳转并接收页面返回的Code
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, Common.SCANNIN_GREQUEST_CODE);
        } else {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, Common.REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_back://返回
                DialogUtils.showDialog(activity, R.string.quit, getString(R.string.whether_or_not_to_withdraw_from),
                        R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing is left to the host. It is also given the search-mode
                                // flag so the next opening can restore it.
                                callback.returnBackClick();
                                callback.returnIsClick(isChecked);
                            }
                        });
                break;
            case R.id.tv_finish://完成
                finishScreen();
                break;
            case R.id.tv_rescreening://重选
                DialogUtils.showDialog(getActivity(), R.string.delete, getString(R.string.whether_the_reelection),
                        R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // resetScreen starts a reload, so the loading dialog is shown
                                // before it.
                                showLoading();
                                resetScreen();
                            }
                        });
                break;
            case R.id.iv_cancel:
                searchEditText.setText("");// 清空搜索框
                break;
            case R.id.iv_scan:// 扫码
                getCameraPermissionsAndTakeScreenCode();
                break;
            case R.id.iv_search_result_new_screen://搜索筛选商品
                // Switches the query mode and reloads page 0. The icon shows the new mode.
                if (isChecked) {
                    isSearching = false;
                    isChecked = false;
                    searchIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_menu_search));
                    loadingData(0);
                } else {
                    isSearching = true;
                    isChecked = true;
                    searchIcon.setImageDrawable(getResources().getDrawable(R.mipmap.search));
                    loadingData(0);
                }
                break;
            case R.id.ll_new_screen:
                //隐藏软件盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.btn_classify:
                brandFragment.show(getFragmentManager(), "kind");
                break;
            case R.id.tv_select_order_type:
                // Without return permission the switch is refused. onClickEventExit is called
                // before the early return so that the tracing enter and exit calls stay paired.
                if (!hasReturnPermission) {
                    ToastUtils.showInitToast("对不起，您没有开退货单权限。如需使用，请联系后勤管理人员", 4);
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // Compares references. From the sale order it switches to the return order with
                // orderType 41 and returnFlag 1; from anything else it switches to the sale order
                // with 1 and 0. returnFlag then drives the warehouse choice in loadingGoodsData.
                if (currentOrder == saleOrder) {
                    orderType = 41;
                    currentOrder = returnOrder;
                    orderTypeText.setText("退货");
                    returnFlag = 1;
                } else {
                    orderType = 1;
                    currentOrder = saleOrder;
                    orderTypeText.setText("订货");
                    returnFlag = 0;
                }
                loadingData(0);
                // The adapter type changes so that rows match billings of the new order type.
                // findBilling uses the same orderType.
                goodsAdapter.setType(orderType);

                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 品牌回调方法
     *
     * @param fieldFilterParameter
     */
    @Override
    public void brandCallback(FieldFilterParameter fieldFilterParameter) {
        // null means "all brands". Either way the button shows the choice, paging restarts, the
        // dialog closes and page 0 is loaded with the new brand filter.
        if (fieldFilterParameter != null) {
            brandParameter = fieldFilterParameter;
            classifyButton.setText(fieldFilterParameter.getDisplayName());
        } else {//加载全部
            classifyButton.setText(R.string.all);
            brandParameter = null;
        }
        pageIndex = 0;
        classifyButton.setBackgroundResource(R.drawable.btn_common_selector);
        classifyButton.setTextColor(activity.getResources().getColor(R.color.main_background));
        brandFragment.dismiss();
        loadingData(0);
    }

    /**
     * Sent to the sales goods query. It is always changed together with isChecked.
     */
    private boolean isSearching = false;

    /**
     * 完成筛选
     */
    private void finishScreen() {
        // Sales: reports the search mode, the merged-order preference and the picked billings. The
        // billings go in the first list, or null when nothing was picked; the second list is
        // always null, in both billing modes. Transfer: reports the move lines or null. The screen
        // does not close itself here.
        if (sceneType == 153) {
            callback.returnIsClick(isChecked);
            isMixUpdate = SharedPreferencesUtils.getBoolean(activity, "user", "is_mix_updata", false);

            callback.returnIsUnite(isMixUpdate);

            if (billingMode.equals("isSingleBilling")) {//单类型订单
                if (billings != null && billings.size() > 0) {
                    callback.returnSpecialList(billings, null);
                } else {
                    callback.returnSpecialList(null, null);
                }
            } else if (billingMode.equals("isMixBilling")) {//混合订单
                if (billings != null && billings.size() > 0) {
                    callback.returnSpecialList(billings, null);
                } else {
                    callback.returnSpecialList(null, null);
                }
            }
        } else if (sceneType == 152) {
            if (moveOrders != null && moveOrders.size() > 0)
                callback.returnScreenResult(moveOrders);
            else
                callback.returnScreenResult(null);
        }
    }

    /**
     * 加载品牌
     */
    private void loadBrands() {
        //查询商品品牌列表
        LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(activity, null, true, new FieldFilterParameter[]{categoryParameter});
        // Checks whether the current category has brands. With none, the brand button is disabled,
        // shows "all" and the brand filter is dropped, so that a brand from another category does
        // not hide every goods. Success always reloads page 0; errors only show a toast.
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsBrandListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<String> goodsBrands = result.getGoodsBrands();
                            if (goodsBrands != null && goodsBrands.size() > 0) {
                                classifyButton.setEnabled(true);
                                classifyButton.setBackgroundResource(R.drawable.btn_common_selector);
                                classifyButton.setTextColor(activity.getResources().getColor(R.color.main_background));
                            } else {
                                classifyButton.setEnabled(false);
                                classifyButton.setText("全部");
                                classifyButton.setTextColor(activity.getResources().getColor(R.color.common_text_black));
                                classifyButton.setBackgroundResource(R.drawable.btn_select_goods_gray);
                                brandParameter = null;
                            }
                            showLoading();
                            loadingData(0);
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
     * 重新筛选
     */
    private void resetScreen() {

        // Clears the highlights and the scene's picks (billings or move lines). categoryParameter
        // and brandParameter are left as they are, so the reload still applies them.
        bigCategoryAdapter.selectedIndex = -1;
        bigCategoryAdapter.notifyDataSetInvalidated();

        bigCategoryList.setSelection(0);

        midCategoryAdapter.selectedIndex = -1;
        midCategoryAdapter.setDatas(null);

        if (sceneType == 153) {
            goodsAdapter.setSelectedGoodsList(null);
            goodsAdapter.setSelectedGoodsIdList(null);
            goodsAdapter.setmBillings(null);
            billings.clear();
        } else if (sceneType == 152) {
            moveOrders.clear();
            moveGoodsAdapter.setSelectedDatas(null);
            moveGoodsAdapter.setSelectedDatasIdList(null);
            moveGoodsAdapter.setMoveOrders(null);
        }

        // Same rule as execute: with text in the box, clearing it makes searchWatcher do the
        // reload.
        if (StringUtils.isEmpty(searchEditText.getText())) {
            loadingData(0);
        } else {
            searchEditText.setText("");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with data is used. Its "result" extra goes to searchGoods.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == Common.SCANNIN_GREQUEST_CODE) {
                String searchKeyWord = data.getStringExtra("result");
                searchGoods(searchKeyWord);
            }
        }
    }

    /**
     * 获取或创建商品的Billing，并显示数量键盘
     *
     * @param goodsVo
     */
    private void addGoodsBilling(GoodsVo goodsVo) {
        //判断该商品是否有默认折扣
        if (goodsVo.getRecentDiscountRate() != null && NumberUtils.isNotZero(goodsVo.getRecentDiscountRate())) {

            SharedPreferencesUtils.putInt(activity, "num", "discount", goodsVo.getRecentDiscountRate().intValue());
        } else {
            SharedPreferencesUtils.putInt(activity, "num", "discount", discount.intValue());
        }

        Billing billing = null;
        // Three-unit and whole-pack goods start from the large-pack detail; all other modes start
        // from the small-pack detail.
        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            billing = getBillingToBig(goodsVo.getId(), goodsVo);
        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
            billing = getBillingToBig(goodsVo.getId(), goodsVo);
        } else {
            billing = getBillingToSmall(goodsVo.getId(), goodsVo);
        }

        // The billing is tagged with the current order type, so in mixed mode setBilling and
        // findBilling keep sale and return lines for the same goods apart.
        billing.setCommonType(orderType);
        showKeyboard(billing, goodsVo);
    }

    private MoveOrder findMoveOrder(String id) {
        // Matches on goods id and returns the first hit. It never returns null: a new empty
        // MoveOrder comes back for goods with no line yet, and that object is not added to
        // moveOrders.
        if (moveOrders != null && moveOrders.size() > 0) {
            for (MoveOrder moveOrder : moveOrders) {
                if (StringUtils.equals(moveOrder.getGoodsId(), id)) {
                    return moveOrder;
                }
            }
        }
        return new MoveOrder();
    }

    /**
     * 获取大包装Billing
     *
     * @param goodsId 商品ID
     * @param source  来源 GoodsVo OrderStockDtlVo
     * @return
     */
    private Billing getBillingToBig(String goodsId, Object source) {
        // Reuses the goods' existing billing when there is one. A new billing gets a large-pack
        // detail from a GoodsVo, or one converted from an OrderStockDtlVo; any other source leaves
        // it without details. New billings are not stored here; setBilling stores them once the
        // keyboard confirms.
        Billing billing = findBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(orderType);
            if (source instanceof GoodsVo) {
                billing.setOrderDtlBig((GoodsVo) source);
            } else if (source instanceof OrderStockDtlVo) {
                OrderDtlVo orderDtlVo = OrderUtils.getOrderDtlBig((OrderStockDtlVo) source);
                billing.setOrderDtlBig(orderDtlVo);
            }
        }
        return billing;
    }

    /**
     * 获取小包装Billing
     *
     * @param goodsId 商品ID
     * @param source  来源 GoodsVo OrderStockDtlVo
     * @return
     */
    private Billing getBillingToSmall(String goodsId, Object source) {
        // Same as getBillingToBig, but a new billing gets a small-pack detail.
        Billing billing = findBilling(goodsId);
        if (billing == null) {
            billing = new Billing();
            billing.setCommonType(orderType);
            if (source instanceof GoodsVo) {
                billing.setOrderDtlSmall((GoodsVo) source);
            } else if (source instanceof OrderStockDtlVo) {
                OrderDtlVo orderDtlVo;
                orderDtlVo = OrderUtils.getOrderDtlSmall((OrderStockDtlVo) source);
                billing.setOrderDtlSmall(orderDtlVo);
            }
        }
        return billing;
    }

    /**
     * 查找指定商品ID的Billing
     *
     * @param goodsId
     * @return
     */
    private Billing findBilling(String goodsId) {
        // Returns the first billing for the goods. In mixed mode it also requires the same
        // commonType as orderType, so one goods can hold both a sale and a return billing. In
        // single mode only the goods id must match.
        if (billings != null && billings.size() > 0) {
            for (Billing billing : billings) {
                if (billingMode.equals("isMixBilling")) {//多种类型单订单一起
                    if (StringUtils.equals(billing.getGoodsId(), goodsId) && billing.getCommonType() == orderType) {
                        return billing;
                    }
                } else {//单种类型单订单
                    if (StringUtils.equals(billing.getGoodsId(), goodsId)) {
                        return billing;
                    }
                }
            }
        }
        return null;
    }

    private void showKeyboard(Billing billing, GoodsVo goodsVo) {
        // This local hides the showStock field. Stock is shown on the keyboard only in
        // last-warehouse mode, for goods with an available period, on a sales order.
        boolean showStock = (useLastWarehouse && goodsVo.getAvailablePeriod() != null && currentOrder != null)
                && (currentOrder.getType() != null && currentOrder.getType().equals(Order.Type.salesOrder));

        boolean isOweGoodsOrder = currentOrder != null && (currentOrder.getType() != null && currentOrder.getType().equals(Order.Type.oweGoodsOrder));
        // Three-unit goods get three inputs and bulk goods two. Others get one input, which takes
        // no batch flag.
        if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
            keyboardUtils.showThreeKeyboard(billing, goodsVo, billing.getCommonType(), showSpecialPrice, showBatch, showStock, isOweGoodsOrder, currentOrder != null ? currentOrder.getStatus() : null);
        } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
            keyboardUtils.showDoubleKeyboard(billing, goodsVo, billing.getCommonType(), showSpecialPrice, showBatch, showStock, isOweGoodsOrder, currentOrder != null ? currentOrder.getStatus() : null);
        } else {
            keyboardUtils.showNumberKeyboard(billing, goodsVo, billing.getCommonType(), showSpecialPrice, showStock, isOweGoodsOrder, currentOrder != null ? currentOrder.getStatus() : null);
        }
    }

    /**
     * 调货下单--显示数量键盘，（底部：包装单位）
     */
    private void showMoveNumberKeyboard(MoveOrder moveOrder, final GoodsVoForMove goodsVoForMove) {
        // Whole-pack goods edit the large-pack quantity and unit; others edit the small-pack ones.
        // A new MoveOrder supplies its own defaults.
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
            public boolean callback(String value, String max) {
                // Grouping commas are removed from the maximum, so "1,200" is read as 1200.
                if (StringUtils.isNotEmpty(max)) max = max.replace(",", "");
                if (StringUtils.isNotEmpty(value)) {
                    // A non-zero value creates or replaces the line; zero removes it. An empty
                    // value changes nothing and still returns true.
                    if (NumberUtils.isNotZero(value)) {
                        MoveDtl moveOrderDtl = new MoveDtl();
                        moveOrderDtl.setGoods(goodsVoForMove.getGoodsId());
                        if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion()))
                            moveOrderDtl.setPackagePromotion(goodsVoForMove.getPackagePromotion());
                        // With the stock check on, a value above the maximum shows a toast and
                        // returns false without changing the line.
                        if (needToCompareWithStock && NumberUtils.toBigDecimal(value).compareTo(NumberUtils.toBigDecimal(max)) == 1) {
                            ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                            return false;
                        }
                        if (Goods.SaleMode.entireSales.equals(goodsVoForMove.getSaleMode())) {
                            // 填充大包数据
                            moveOrderDtl.setMoveUnit(goodsVoForMove.getLuUnit());
                            moveOrderDtl.setMoveQty(NumberUtils.toBigDecimal(value));
                            moveOrder.setMoveOrderDtlBig(goodsVoForMove, moveOrderDtl);
                        } else {
                            // 填充小包数据
                            moveOrderDtl.setMoveUnit(goodsVoForMove.getUnit());
                            moveOrderDtl.setMoveQty(NumberUtils.toBigDecimal(value));
                            moveOrder.setMoveOrderDtlSmall(goodsVoForMove, moveOrderDtl);
                        }
                        addMoveOrder(moveOrder);
                    } else {
                        removeMoveOrder(moveOrder);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 添加调货商品
     *
     * @param moveOrder
     */
    private void addMoveOrder(MoveOrder moveOrder) {
        // Removes every entry with the same goods id before appending. One line per goods remains,
        // even when the same object is added again, and the updated line moves to the end.
        if (moveOrders != null && moveOrders.size() > 0) {
            Iterator<MoveOrder> iterator = moveOrders.iterator();
            while (iterator.hasNext()) {
                MoveOrder next = iterator.next();
                if (StringUtils.equals(next.getGoodsId(), moveOrder.getGoodsId())) {
                    iterator.remove();
                }
            }
        }
        moveOrders.add(moveOrder);
        moveGoodsAdapter.setMoveOrders(moveOrders);
    }

    /**
     * 删除调货商品
     *
     * @param moveOrder
     */
    private void removeMoveOrder(MoveOrder moveOrder) {
        // Removes by equality, then refreshes the adapter. An object that is not in the list
        // leaves it unchanged.
        if (moveOrders != null) {
            moveOrders.remove(moveOrder);
        }
        moveGoodsAdapter.setMoveOrders(moveOrders);
    }

    /**
     * 删除Billing
     *
     * @param billing
     */
    private void removeBilling(Billing billing, GoodsVo goodsVo) {
        // Removes only this billing object, and refreshes the row marks in the sales scene.
        if (billings != null) {
            billings.remove(billing);
        }
        if (sceneType == 153) {
            goodsAdapter.setmBillings(billings);
        }
    }

    /**
     * 调货数量键盘---双键盘
     *
     * @param moveOrder
     * @param goodsVoForMove
     */
    private void showMoveDoubleKeyboard(MoveOrder moveOrder, final GoodsVoForMove goodsVoForMove) {
        // Existing large and small details are reused so the keyboard opens with the earlier
        // quantities. For a first pick the defaults come from MoveOrderUtils.
        MoveDtl big = moveOrder.getMoveOrderDtlBig() != null ? moveOrder.getMoveOrderDtlBig() : MoveOrderUtils.getMoveOrderDtlBig(goodsVoForMove);
        MoveDtl small = moveOrder.getMoveOrderDtlSmall() != null ? moveOrder.getMoveOrderDtlSmall() : MoveOrderUtils.getMoveOrderDtlSmall(goodsVoForMove);
        numberKeyboardManager.showDoubleKeyboard(false, goodsVoForMove.getGoodsId(), null, warehouseOut, goodsVoForMove.getLuQty(), big, small, new DoubleKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigQty, String smallQty, String maxNum) {
                if (StringUtils.isNotEmpty(maxNum)) maxNum = maxNum.replace(",", "");
                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(smallQty)) {
                    BigDecimal bigQuantity = NumberUtils.toBigDecimal(bigQty);
                    BigDecimal smallQuantity = NumberUtils.toBigDecimal(smallQty);

                    // Compares the total in small units with the maximum. For example, luQty 12, 2
                    // large and 5 small gives 2×12+5 = 29, which is allowed for a maximum of 30
                    // and rejected for 28.
                    if (needToCompareWithStock) {
                        //大包数量
                        BigDecimal bigUnitQty = goodsVoForMove.getLuQty();

                        double total = 0;
                        if (StringUtils.isNotEmpty(bigQty)) {
                            BigDecimal bora1 = NumberUtils.multiply(bigQuantity, bigUnitQty);
                            total = bora1.doubleValue();
                        }

                        if (StringUtils.isNotEmpty(smallQty)) {
                            double smallUnitQty = NumberUtils.toDouble(smallQuantity);
                            Double bora2 = NumberUtils.add(total, smallUnitQty);
                            total = bora2.doubleValue();
                        }

                        if (total > NumberUtils.toDouble(maxNum)) {
                            ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                            return false;
                        }
                    }
                    // Zero in both inputs removes the whole line. Otherwise each positive input
                    // sets its detail and a zero clears it. addMoveOrder may run twice, but it
                    // keeps one entry per goods.
                    if (!NumberUtils.isNotZero(bigQuantity) && !NumberUtils.isNotZero(smallQuantity)) {
                        removeMoveOrder(moveOrder);
                    } else {
                        //输入数量不为0
                        if (NumberUtils.isNotZero(bigQuantity) && bigQuantity.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveOrderDtl = new MoveDtl();
                            moveOrderDtl.setGoods(goodsVoForMove.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                                moveOrderDtl.setPackagePromotion(goodsVoForMove.getPackagePromotion());
                            }
                            // 填充大包数据
                            moveOrderDtl.setMoveUnit(goodsVoForMove.getLuUnit());
                            moveOrderDtl.setMoveQty(bigQuantity);
                            moveOrder.setMoveOrderDtlBig(goodsVoForMove, moveOrderDtl);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlBig();
                        }

                        if (NumberUtils.isNotZero(smallQuantity) && smallQuantity.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveOrderDtl = new MoveDtl();
                            moveOrderDtl.setGoods(goodsVoForMove.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                                moveOrderDtl.setPackagePromotion(goodsVoForMove.getPackagePromotion());
                            }
                            // 填充小包数据
                            moveOrderDtl.setMoveUnit(goodsVoForMove.getUnit());
                            moveOrderDtl.setMoveQty(smallQuantity);
                            moveOrder.setMoveOrderDtlSmall(goodsVoForMove, moveOrderDtl);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlSmall();
                        }
                    }
                }
                return true;
            }
        });
    }

    public void setBilling(Billing billing, GoodsVo goodsVo) {
        // Replaces the goods' billing and appends the new one. In mixed mode only a billing with
        // the same commonType as orderType is replaced. Public because the keyboard callback and
        // allocateAvailablePeriod both store results through it.
        Billing billing1;
        if (billings != null && billings.size() > 0) {//如果存在
            Iterator<Billing> iterator = billings.iterator();
            while (iterator.hasNext()) {
                billing1 = iterator.next();
                if (billingMode.equals("isMixBilling")) {//多订单模式
                    if (StringUtils.equals(billing1.getGoodsId(), billing.getGoodsId()) && billing1.getCommonType() == orderType) {
                        iterator.remove();
                    }
                } else {
                    if (StringUtils.equals(billing1.getGoodsId(), billing.getGoodsId()))
                        iterator.remove();
                }
            }
        }
        billings.add(billing);
        if (sceneType == 153) {
            goodsAdapter.setmBillings(billings);
        }
    }

    /**
     * 调货数量键盘---三键盘
     *
     * @param moveOrder
     * @param goodsVoForMove
     */
    private void showMoveThreeKeyboard(MoveOrder moveOrder, final GoodsVoForMove goodsVoForMove) {
        // 有大包装数据，则使用旧的
        MoveDtl big = moveOrder.getMoveOrderDtlBig() != null ? moveOrder.getMoveOrderDtlBig() : MoveOrderUtils.getMoveOrderDtlBig(goodsVoForMove);
        // 有中包装数据，则使用旧的
        MoveDtl center = moveOrder.getMoveOrderDtlCenter() != null ? moveOrder.getMoveOrderDtlCenter() : MoveOrderUtils.getMoveOrderDtlCenter(goodsVoForMove);
        // 有小包装数据，则使用旧的
        MoveDtl small = moveOrder.getMoveOrderDtlSmall() != null ? moveOrder.getMoveOrderDtlSmall() : MoveOrderUtils.getMoveOrderDtlSmall(goodsVoForMove);

        numberKeyboardManager.showThreeKeyboard(false, goodsVoForMove.getGoodsId(), warehouseOut, goodsVoForMove.getLuQty(), goodsVoForMove.getMidQty(), big, center, small, new ThreeKeyboardFragment.Callback() {
            @Override
            public boolean callback(String bigQty, String centerQty, String smallQty, String maxNum) {
                if (StringUtils.isNotEmpty(maxNum)) maxNum = maxNum.replace(",", "");

                if (StringUtils.isNotEmpty(bigQty) || StringUtils.isNotEmpty(centerQty) || StringUtils.isNotEmpty(smallQty)) {
                    BigDecimal bigQuantity = NumberUtils.toBigDecimal(bigQty);
                    BigDecimal centerQuantity = NumberUtils.toBigDecimal(centerQty);
                    BigDecimal smallQuantity = NumberUtils.toBigDecimal(smallQty);
                    //大中小 数量都为0时删除
                    if (!NumberUtils.isNotZero(bigQuantity) && !NumberUtils.isNotZero(centerQuantity) && !NumberUtils.isNotZero(smallQuantity)) {
                        removeMoveOrder(moveOrder);
                    } else {
                        // Total in small units. For example, luQty 24 and midQty 6 with 1 large, 2
                        // middle and 3 small gives 24+12+3 = 39, which is rejected when the
                        // maximum is below 39.
                        if (needToCompareWithStock) {
                            //大包数量
                            BigDecimal bigUnitQty = goodsVoForMove.getLuQty();
                            //中包数量
                            BigDecimal centerUnitQty = goodsVoForMove.getMidQty();

                            BigDecimal total = BigDecimal.ZERO;
                            if (NumberUtils.isNotZero(bigQty)) {
                                //大包数量
                                BigDecimal bigUrit = NumberUtils.toBigDecimal(bigQty);
                                BigDecimal big = NumberUtils.multiply(bigUrit, bigUnitQty);
                                total = big;
                            }
                            if (NumberUtils.isNotZero(centerQty)) {
                                //中包数量
                                BigDecimal centerUnit = NumberUtils.toBigDecimal(centerQty);
                                //相乘
                                BigDecimal center = NumberUtils.multiply(centerUnit, centerUnitQty);
                                //相加
                                total = NumberUtils.add(total, center);
                            }
                            if (NumberUtils.isNotZero(smallQty)) {
                                total = NumberUtils.add(total, NumberUtils.toBigDecimal(smallQty));
                            }
                            if (total.compareTo(NumberUtils.toBigDecimal(maxNum)) == 1) {
                                ToastUtils.showLong(R.string.yao_huo_shu_liang_bu_neng_da_yu_ke_xiao_yao_huo_cang_cun);
                                return false;
                            }
                        }
                        // Each positive input sets its own detail and each zero clears it, so a
                        // line can mix any of the three sizes.
                        if (NumberUtils.isNotZero(bigQuantity) && bigQuantity.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveOrderDtl = new MoveDtl();
                            moveOrderDtl.setGoods(goodsVoForMove.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                                moveOrderDtl.setPackagePromotion(goodsVoForMove.getPackagePromotion());
                            }
                            // 填充大包数据
                            moveOrderDtl.setMoveUnit(goodsVoForMove.getLuUnit());
                            moveOrderDtl.setMoveQty(bigQuantity);
                            moveOrder.setMoveOrderDtlBig(goodsVoForMove, moveOrderDtl);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlBig();
                        }

                        if (NumberUtils.isNotZero(centerQuantity) && centerQuantity.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveOrderDtl = new MoveDtl();
                            moveOrderDtl.setGoods(goodsVoForMove.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                                moveOrderDtl.setPackagePromotion(goodsVoForMove.getPackagePromotion());
                            }
                            // 填充中包数据
                            moveOrderDtl.setMoveUnit(goodsVoForMove.getMidUnit());
                            moveOrderDtl.setMoveQty(centerQuantity);
                            moveOrder.setMoveOrderDtlCenter(goodsVoForMove, moveOrderDtl);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlCetner();
                        }

                        if (NumberUtils.isNotZero(smallQuantity) && smallQuantity.compareTo(BigDecimal.ZERO) == 1) {
                            MoveDtl moveOrderDtl = new MoveDtl();
                            moveOrderDtl.setGoods(goodsVoForMove.getGoodsId());
                            if (goodsMoveSelectType.equals(GoodsMoveSelectType.promotion) && StringUtils.isNotEmpty(goodsVoForMove.getPackagePromotion())) {
                                moveOrderDtl.setPackagePromotion(goodsVoForMove.getPackagePromotion());
                            }
                            // 填充小包数据
                            moveOrderDtl.setMoveUnit(goodsVoForMove.getUnit());
                            moveOrderDtl.setMoveQty(smallQuantity);
                            moveOrder.setMoveOrderDtlSmall(goodsVoForMove, moveOrderDtl);
                            addMoveOrder(moveOrder);
                        } else {
                            moveOrder.removeMoveOrderDtlSmall();
                        }
                    }
                }
                return true;
            }
        });
    }

    public boolean isHideInput(View v, MotionEvent ev) {
        // Returns true only for an EditText when the touch is outside its window rectangle. Edges
        // count as outside. For example, with left 100 and width 200, x 150 is inside and x 300 is
        // outside. Views that are not EditText always return false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 隐藏软键盘
    public void hideSoftInput(IBinder token) {
        // A null token is ignored. HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on
        // screen.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setCallback(ScreenCallback callback) {
        this.callback = callback;
    }

    /**
     * The host receives Billing lists in the sales scene and MoveOrder lists in the transfer
     * scene. The field holds the raw type, so no element type is checked.
     */
    public interface ScreenCallback<T> {
        //销售下单
        void returnIsClick(boolean isChecked);//获取是否分类

        void returnIsUnite(boolean isMixUpdate);//获取是否合单

        void returnSpecialList(List<T> mixOrderList, List<T> singleOrderList);//混合订单选择结果

        void returnBackClick();//关闭筛选

        //调货下单
        void returnScreenResult(List<T> goodsList);

    }

    /**
     * Batches for the goods being allocated. Each successful load replaces the list, and
     * allocateAvailablePeriod reads it right afterwards.
     */
    private List<GoodsStockAvailablePeriod> availablePeriods = new ArrayList<>();

    /**
     * 加载商品批号
     *
     * @param goodsVo
     */
    private void loadingAvailablePeriodData(Billing billing, GoodsVo goodsVo) {
        // Picks the warehouse for batch stock: the temporary warehouse when flagged and non-empty,
        // else the last warehouse in last-warehouse mode, else the customer's. customer must be
        // non-null.
        String deliveryWarehouse = customer.getDeliveryWarehouse();
        if (BooleanUtils.isTrue(useTemporaryWarehouse) && StringUtils.isNotEmpty(temporaryWarehouse)) {
            deliveryWarehouse = temporaryWarehouse;
        } else if (useLastWarehouse) {
            deliveryWarehouse = PrincipalUtils.getLastWarehouse(activity);
        }
        LoadGoodsStockAvailablePeriodListAsyncTask task = new LoadGoodsStockAvailablePeriodListAsyncTask(activity, 0, null, true, goodsVo.getId(),
                deliveryWarehouse, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockAvailablePeriodListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsStockAvailablePeriodListAsyncTaskResult result) {
                if (result != null) {
                    // On failure only a toast appears and the billing is not allocated.
                    // dismissLoading still runs for every result, null included.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLong(AsyncTaskUtils.getMessageString(activity, null, R.string.loading_fail));
                    } else {
                        availablePeriods = result.getGoodsStockAvailablePeriod();
                        if (availablePeriods == null) {
                            availablePeriods = new ArrayList<>();
                        }
                        //如果没有批号
                        if (CollectionUtils.isEmpty(availablePeriods)) {
                            GoodsStockAvailablePeriod period = new GoodsStockAvailablePeriod();
                            period.setProductionDate("xxxx-xx-xx");
                            if (goodsVo != null)
                                period.setQty(goodsVo.getQty());
                            else
                                period.setQty(BigDecimal.ZERO);
                            availablePeriods.add(period);
                        }
                        allocateAvailablePeriod(billing, goodsVo);
                    }
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 分配批号
     *
     * @param goodsVo
     */
    private void allocateAvailablePeriod(Billing billing, GoodsVo goodsVo) {
        // Spreads the billing's total over the batches in list order. Whole batches are used up
        // while the remainder exceeds them, and the remainder goes into the first batch that can
        // hold it. Each batch's share is split back into large, middle and small units, and the
        // billing is then stored or removed.
        if (billing == null || goodsVo == null) return;
        List<OrderDtlVo> smallList = new ArrayList<>();
        List<OrderDtlVo> centerList = new ArrayList<>();
        List<OrderDtlVo> bigList = new ArrayList<>();
        // 当前购买数量（按最小包装计）
        BigDecimal currentSaleQty;
        OrderDtlVo smallBilling = billing.getOrderDtlSmall();
        OrderDtlVo centerBilling = billing.getOrderDtlCenter();
        OrderDtlVo bigBilling = billing.getOrderDtlBig();
        // 有批号时才执行分配批号的操作
        if (CollectionUtils.isNotEmpty(availablePeriods)) {
            BigDecimal currentSmallUnitQty = BigDecimal.ZERO;
            BigDecimal currentCenterUnitQty = BigDecimal.ZERO;
            if (goodsVo != null) {
                // luQty is the large pack size in small units and midQty the middle pack size;
                // both divide batch stock into pack counts below.
                currentSmallUnitQty = goodsVo.getLuQty();
                currentCenterUnitQty = goodsVo.getMidQty();
            }
            currentSaleQty = BigDecimal.ZERO;
            // The sale is summed in small units. The middle count adds midQty each only for
            // three-unit goods. The large count adds luQty each for three-unit and bulk goods, but
            // counts as itself for other modes, where whole-pack goods are counted in large units.
            if (smallBilling != null && NumberUtils.isNotZero(smallBilling.getSaleQty())) {
                currentSaleQty = smallBilling.getSaleQty();
            }
            if (centerBilling != null && NumberUtils.isNotZero(centerBilling.getSaleQty())) {
                if (goodsVo != null && (goodsVo.getSaleMode() != null && goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)))
                    currentSaleQty = NumberUtils.add(currentSaleQty, NumberUtils.multiply(centerBilling.getSaleQty(), currentCenterUnitQty));
            }
            if (bigBilling != null && NumberUtils.isNotZero(bigBilling.getSaleQty())) {
                if (goodsVo != null && (goodsVo.getSaleMode() != null && (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)
                        || goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)))) {
                    currentSaleQty = NumberUtils.add(currentSaleQty, NumberUtils.multiply(bigBilling.getSaleQty(), currentSmallUnitQty));
                } else {
                    currentSaleQty = NumberUtils.add(currentSaleQty, bigBilling.getSaleQty());
                }
            }
            for (int i = 0; i < availablePeriods.size(); i++) {
                // Once the remainder reaches zero, later batches are skipped even though the loop
                // keeps going.
                if (NumberUtils.isNotZero(currentSaleQty)) {
                    // Fresh detail copies are made for each batch, from the billing's detail when
                    // there is one, else from the goods. Each batch therefore gets its own details
                    // with its own date.
                    OrderDtlVo smallOderDtl = null;
                    if (smallBilling != null) {
                        smallOderDtl = OrderUtils.getOrderDtlSmall(smallBilling);
                    } else {
                        smallOderDtl = OrderUtils.getOrderDtlSmall(goodsVo);
                    }
                    OrderDtlVo centerOderDtl = null;
                    if (centerBilling != null) {
                        centerOderDtl = OrderUtils.getOrderDtlCenter(centerBilling);
                    } else {
                        centerOderDtl = OrderUtils.getOrderDtlCenter(goodsVo);
                    }
                    OrderDtlVo bigOderDtl = null;
                    if (bigBilling != null) {
                        bigOderDtl = OrderUtils.getOrderDtlBig(bigBilling);
                    } else {
                        bigOderDtl = OrderUtils.getOrderDtlBig(goodsVo);
                    }
                    // 获取批号
                    String productionDate = availablePeriods.get(i).getProductionDate();
                    // 获取对应批号的库存
                    BigDecimal qty = NumberUtils.isNotZero(availablePeriods.get(i).getQty()) ? availablePeriods.get(i).getQty() : BigDecimal.ZERO;

                    // Only batches with positive stock take part. Zero or negative stock is
                    // skipped.
                    if (qty.compareTo(BigDecimal.ZERO) == 1) {
                        // 当批号的库存大于0时执行的操作
                        // 当前购买数量大于单批次库存时
                        if (currentSaleQty.compareTo(qty) == 1) {
                            if (goodsVo != null && goodsVo.getSaleMode() != null) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    // A zero pack size cannot be divided, so the whole batch is
                                    // booked as small units.
                                    if (!NumberUtils.isNotZero(currentSmallUnitQty)) {
                                        smallOderDtl.setProductionDate(productionDate);
                                        smallOderDtl.setSaleQty(qty);
                                        currentSaleQty = NumberUtils.subtract(currentSaleQty, smallOderDtl.getSaleQty());
                                    } else {
                                        if (NumberUtils.isNotZero(currentCenterUnitQty)) {
                                            if (NumberUtils.isNotZero(qty)) {
                                                // Stock is divided by the large pack size, then the
                                                // rest by the middle pack size. For example, stock
                                                // 39 with luQty 24 and midQty 6 gives 1 large, 2
                                                // middle and 3 small.
                                                BigDecimal[] x1 = qty.divideAndRemainder(currentSmallUnitQty);
                                                BigDecimal[] x2 = x1[1].divideAndRemainder(currentCenterUnitQty);
                                                bigOderDtl.setProductionDate(productionDate);
                                                centerOderDtl.setProductionDate(productionDate);
                                                smallOderDtl.setProductionDate(productionDate);
                                                bigOderDtl.setSaleQty(x1[0]);
                                                centerOderDtl.setSaleQty(x2[0]);
                                                smallOderDtl.setSaleQty(x2[1]);
                                            } else {
                                                bigOderDtl.setProductionDate(productionDate);
                                                centerOderDtl.setProductionDate(productionDate);
                                                smallOderDtl.setProductionDate(productionDate);
                                                bigOderDtl.setSaleQty(BigDecimal.ZERO);
                                                centerOderDtl.setSaleQty(BigDecimal.ZERO);
                                                smallOderDtl.setSaleQty(BigDecimal.ZERO);
                                            }
                                        } else {
                                            if (NumberUtils.isNotZero(qty)) {
                                                BigDecimal[] xy = qty.divideAndRemainder(currentSmallUnitQty);
                                                bigOderDtl.setProductionDate(productionDate);
                                                centerOderDtl.setProductionDate(productionDate);
                                                smallOderDtl.setProductionDate(productionDate);
                                                bigOderDtl.setSaleQty(xy[0]);
                                                centerOderDtl.setSaleQty(BigDecimal.ZERO);
                                                smallOderDtl.setSaleQty(xy[1]);
                                            } else {
                                                bigOderDtl.setProductionDate(productionDate);
                                                centerOderDtl.setProductionDate(productionDate);
                                                smallOderDtl.setProductionDate(productionDate);
                                                bigOderDtl.setSaleQty(BigDecimal.ZERO);
                                                centerOderDtl.setSaleQty(BigDecimal.ZERO);
                                                smallOderDtl.setSaleQty(BigDecimal.ZERO);
                                            }
                                        }
                                        // Subtracts exactly what was booked, converted back to
                                        // small units.
                                        currentSaleQty = NumberUtils.subtract(currentSaleQty, (NumberUtils.add(NumberUtils.add(NumberUtils.multiply(bigOderDtl.getSaleQty(), currentSmallUnitQty), NumberUtils.multiply(centerOderDtl.getSaleQty(), currentCenterUnitQty)), smallOderDtl.getSaleQty())));
                                    }
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    if (!NumberUtils.isNotZero(currentSmallUnitQty)) {
                                        smallOderDtl.setProductionDate(productionDate);
                                        smallOderDtl.setSaleQty(qty);
                                        currentSaleQty = NumberUtils.subtract(currentSaleQty, smallOderDtl.getSaleQty());
                                    } else {
                                        if (NumberUtils.isNotZero(qty)) {
                                            BigDecimal[] xy = qty.divideAndRemainder(currentSmallUnitQty);
                                            bigOderDtl.setProductionDate(productionDate);
                                            smallOderDtl.setProductionDate(productionDate);
                                            bigOderDtl.setSaleQty(xy[0]);
                                            smallOderDtl.setSaleQty(xy[1]);
                                        } else {
                                            bigOderDtl.setProductionDate(productionDate);
                                            smallOderDtl.setProductionDate(productionDate);
                                            bigOderDtl.setSaleQty(BigDecimal.ZERO);
                                            smallOderDtl.setSaleQty(BigDecimal.ZERO);
                                        }
                                        currentSaleQty = NumberUtils.subtract(currentSaleQty, (NumberUtils.add(NumberUtils.multiply(bigOderDtl.getSaleQty(), currentSmallUnitQty), smallOderDtl.getSaleQty())));
                                    }
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    bigOderDtl.setProductionDate(productionDate);
                                    bigOderDtl.setSaleQty(qty);
                                    currentSaleQty = NumberUtils.subtract(currentSaleQty, bigOderDtl.getSaleQty());
                                } else {
                                    smallOderDtl.setProductionDate(productionDate);
                                    smallOderDtl.setSaleQty(qty);
                                    currentSaleQty = NumberUtils.subtract(currentSaleQty, smallOderDtl.getSaleQty());
                                }
                            } else {
                                smallOderDtl.setProductionDate(productionDate);
                                smallOderDtl.setSaleQty(qty);
                                currentSaleQty = NumberUtils.subtract(currentSaleQty, smallOderDtl.getSaleQty());
                            }
                        } else {
                            // 当前批次库存足够，剩余数量全部分配到该批次
                            if (goodsVo != null && goodsVo.getSaleMode() != null) {
                                if (goodsVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                                    if (!NumberUtils.isNotZero(currentSmallUnitQty)) {
                                        smallOderDtl.setProductionDate(productionDate);
                                        smallOderDtl.setSaleQty(currentSaleQty);
                                    } else {
                                        BigDecimal[] x1 = currentSaleQty.divideAndRemainder(currentSmallUnitQty);
                                        if (NumberUtils.isNotZero(currentCenterUnitQty)) {
                                            BigDecimal[] x2 = x1[1].divideAndRemainder(currentCenterUnitQty);
                                            bigOderDtl.setProductionDate(productionDate);
                                            centerOderDtl.setProductionDate(productionDate);
                                            smallOderDtl.setProductionDate(productionDate);
                                            bigOderDtl.setSaleQty(x1[0]);
                                            centerOderDtl.setSaleQty(x2[0]);
                                            smallOderDtl.setSaleQty(x2[1]);
                                        } else {
                                            bigOderDtl.setProductionDate(productionDate);
                                            centerOderDtl.setProductionDate(productionDate);
                                            smallOderDtl.setProductionDate(productionDate);
                                            bigOderDtl.setSaleQty(x1[0]);
                                            centerOderDtl.setSaleQty(BigDecimal.ZERO);
                                            smallOderDtl.setSaleQty(x1[1]);
                                        }
                                    }
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                                    if (!NumberUtils.isNotZero(currentSmallUnitQty)) {
                                        smallOderDtl.setProductionDate(productionDate);
                                        smallOderDtl.setSaleQty(currentSaleQty);
                                    } else {
                                        BigDecimal[] x1 = currentSaleQty.divideAndRemainder(currentSmallUnitQty);
                                        bigOderDtl.setProductionDate(productionDate);
                                        smallOderDtl.setProductionDate(productionDate);
                                        bigOderDtl.setSaleQty(x1[0]);
                                        smallOderDtl.setSaleQty(x1[1]);
                                    }
                                } else if (goodsVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                                    bigOderDtl.setProductionDate(productionDate);
                                    bigOderDtl.setSaleQty(currentSaleQty);
                                } else {
                                    smallOderDtl.setProductionDate(productionDate);
                                    smallOderDtl.setSaleQty(currentSaleQty);
                                }
                            } else {
                                smallOderDtl.setProductionDate(productionDate);
                                smallOderDtl.setSaleQty(currentSaleQty);
                            }
                            // Nothing is left, so the loop skips all remaining batches.
                            currentSaleQty = BigDecimal.ZERO;
                        }
                        // 数量不为0的明细添加到对应的明细列表中
                        if (smallOderDtl != null && NumberUtils.isNotZero(smallOderDtl.getSaleQty())) {
                            smallList.add(smallOderDtl);
                        }
                        if (centerOderDtl != null && NumberUtils.isNotZero(centerOderDtl.getSaleQty())) {
                            centerList.add(centerOderDtl);
                        }
                        if (bigOderDtl != null && NumberUtils.isNotZero(bigOderDtl.getSaleQty())) {
                            bigList.add(bigOderDtl);
                        }
                    }
                }
            }
        }
        // Lists replace the billing's details only when non-empty. A size with no allocated detail
        // keeps what the billing had before.
        if (CollectionUtils.isNotEmpty(smallList)) {
            billing.setOrderDtlSmall(smallList);
        }
        if (CollectionUtils.isNotEmpty(centerList)) {
            billing.setOrderDtlCenter(centerList);
        }
        if (CollectionUtils.isNotEmpty(bigList)) {
            billing.setOrderDtlBig(bigList);
        }
        // 既没有明细也没有赠品时直接移除
        if (!billing.haveOrderDtl() && !billing.haveGift()) {
            removeBilling(billing, null);
        } else {
            setBilling(billing, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(),"ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(),"ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(),"ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(),"ue.ykx.order.dao.new_screen_fragment.fragment.NewScreenFragmentEdit");
    }
}
