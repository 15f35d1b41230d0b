/*
 * Shows a paged stock list that switches between a per-goods view and a per-category view,
 * fetching rows with LoadGoodsStockListAsyncTask, and lets users with the right permission correct
 * one goods item's stock in a chosen warehouse. onCreate reads the launch extras and role
 * permissions, then initViews wires the adapter, sort buttons, search box and list and starts the
 * first load. Every later reload goes through reloadList, which calls loadingData or
 * loadCategoryList depending on showGoods. The two modes share keyWord, sortOrders, page and
 * warehouse, while mParams and categoryParams keep each mode's screen filters apart. Tapping a
 * category drills into it through categoryCode, and a drilled-in category with no rows opens a new
 * instance of this activity filtered to that category and warehouse.
 */
package ue.ykx.other.goods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.CorrectGoodsStockAsyncTask;
import ue.core.bas.asynctask.LoadGoodsCategoryStockFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsStockFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsStockListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsStockListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 商品库存
 */
@NBSInstrumented
public class GoodsStockListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pull-to-refresh list with swipe menus; initListView enables both pull directions and
     * attaches the shared adapter, the swipe menu and the click listeners.
     */
    private PullToRefreshSwipeMenuListView listView;
    /**
     * The fields from nameText onward belong to the stock adjustment dialog and are looked up
     * again from the new dialog window each time a swipe item is clicked.
     */
    private TextView rightText, totalQtyText, titleSmallText,
            totalMoneyText,
            nameText,
            barcodeLabel,
            barcodeText,
            specText,
            bigUnitText,
            midUnitText,
            smallUnitText;
    /**
     * Quantity boxes of the adjustment dialog: fillAdjustDialog writes the split stock into them
     * and adjustGoodsStock reads them back when OK is pressed.
     */
    private EditText bigNumEdit,
            centerNumEdit,
            smallNumEdit;

    /**
     * One adapter serves both modes; convert checks showGoods on every bind, so switching mode
     * needs only a reload, not a new adapter.
     */
    private CommonAdapter<GoodsStockVo> adapter;
    private EditStatusManager editStatusManager;
    private OrderViewAnimation orderViewAnimation;
    private OrderButton selectedOrderButton, goodsNameOrderButton;
    private LoadErrorViewManager loadErrorViewManager;
    private Button cancelButton, okButton;
    /**
     * Sort order handed to every load in either mode; initOrderButtons resets it to stock
     * descending and onOrderButtonClick picks one of the LoadGoodsStockListAsyncTask order arrays.
     */
    private FieldOrder[] sortOrders;
    /**
     * The most recently opened adjustment dialog; the cancel button, the OK flow and
     * adjustGoodsStock's callback all cancel it through this field.
     */
    private Dialog dialog;
    private View orderLayout;

    /**
     * goodsId and goodsStockId are captured when the adjustment dialog opens and read by
     * adjustGoodsStock; categoryCode is the category drilled into, null at the top level;
     * categoryName is kept only to pass on to a new instance.
     */
    private String goodsId, goodsStockId, keyWord, type, warehouse, otherModeWarehouse, mType, categoryCode, categoryName;
    /**
     * Next page number to request. A first-page load sets it to 1, and every later load adds one,
     * even when the page comes back empty.
     */
    private int page;
    /**
     * Stops overlapping next-page requests in goods mode; page 0 loads ignore it, and the category
     * list does not use it.
     */
    private boolean loadingNextPage;
    /**
     * showCostPrice and canCorrectStock start true and can only be turned off, by role permission
     * entries in onCreate; showGoods true means the goods view.
     */
    private boolean showGoodsFormat, showGoods = true, showCostPrice = true, canCorrectStock = true;

    private ScreenManager screenManager;
    /**
     * Screen filters of the goods view and the category view; null means no filter, and each is
     * replaced by its own screen callback.
     */
    private FieldFilterParameter[] mParams, categoryParams;

    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        // The "all" default set below must come before initData, so a warehouse passed in the
        // extras can replace it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_stock_list);
        // warehouse holds a display value. The "all" string means no warehouse is selected, and
        // initData may replace it with the intent extra. otherModeWarehouse holds the warehouse of
        // the mode not shown, swapped in when the mode is switched.
        warehouse = getResources().getString(R.string.all);
        otherModeWarehouse = warehouse;
        // loadCategoryList launches this activity with load_type category_stock when a drilled-in
        // category is empty; only then are goods filters built from the extras.
        mType = getIntent().getStringExtra("load_type");
        if (StringUtils.isNotEmpty(mType) && mType.equals("category_stock")) {
            initData();
        }
        List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
        if (CollectionUtils.isNotEmpty(roleAppPermissionList)) {
            // A permission entry with code costPrice hides money figures, and one with
            // stockCorrect blocks stock correction, so having the code takes the ability away.
            // Because of the else-if, each entry can clear at most one of the two flags.
            for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                    showCostPrice = false;
                } else if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.stockCorrect)) {
                    canCorrectStock = false;
                }
            }
        }
        // Permissions are read before initViews because initViews starts the first load, and the
        // adapter and swipe menu read showCostPrice and canCorrectStock as soon as rows arrive.
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * A non-blank type extra starts the screen in category mode. initAdapter must run before
     * initListView, which attaches the adapter. initListView must run before initEditText, whose
     * EditStatusManager receives listView. showLoading is dismissed by whichever load callback
     * runs first.
     */
    public void initViews() {
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setVisibility(View.VISIBLE);
        type = getIntent().getStringExtra("type");
        if (StringUtils.isNotBlank(type)) {
            setTitle(R.string.title_goods_category_details);
            rightText.setText(R.string.stock_details);
            showGoods = false;
        } else {
            setTitle(R.string.title_goods_stock_details);
            rightText.setText(R.string.category_stock);
        }
        screenManager = new ScreenManager(this);
        // The error view manager overlays the list; each successful load hides it and a failed
        // load shows it with a retry handler.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_goods_stock_list));
        findViewById(R.id.iv_add).setVisibility(View.GONE);
        titleSmallText = (TextView) findViewById(R.id.txt_title_small);
        titleSmallText.setVisibility(View.VISIBLE);
        // The title suffix shows the current warehouse in brackets; the screen callbacks and the
        // mode switch in onClick rewrite it whenever warehouse changes.
        titleSmallText.setText("(" + warehouse + ")");
        // Read once here; when true, the adapter appends "/spec" to every row's name.
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        totalQtyText = (TextView) findViewById(R.id.txt_qty_total);
        totalMoneyText = (TextView) findViewById(R.id.txt_qty_total_money);

        initAdapter();
        showBackKey();
        initOrderButtons();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        showLoading();
        if (StringUtils.isNotBlank(type)) {
            loadCategoryList(0);
        } else {
            loadingData(0);
        }
    }

    /**
     * Builds mParams from the extras so a new instance opens on goods limited to the category and
     * warehouse it was started with. The local warehouse shadows the field, so the plain name
     * below means the extra.
     */
    private void initData() {
        String categoryCode = getIntent().getStringExtra("category_code");
        String warehouse = getIntent().getStringExtra("warehouse");
        // The extra replaces the "all" default as it stands; loadCategoryList always puts this
        // key, passing its own current warehouse, which can be the "all" value.
        this.warehouse = warehouse;
        FieldFilterParameter categoryParameter = null;
        FieldFilterParameter filterWarehouse = null;
        // The category filter matches the category code against field category_name on table alias
        // bg, under the parameter name goods_category_name with the category name as its display
        // name.
        if (StringUtils.isNotEmpty(categoryCode)) {
            categoryParameter = new FieldFilterParameter();
            categoryParameter.setDisplayName(getIntent().getStringExtra("category_name"));
            categoryParameter.setName("goods_category_name");
            FieldFilter filter = new FieldFilter();
            filter.setValue(categoryCode);
            filter.setField("category_name");
            filter.setOperator(FieldFilter.Operator.eq);
            filter.setIsSubquery(false);
            filter.setTableAlias("bg");
            categoryParameter.setFieldFilters(new FieldFilter[]{filter});
        }
        // The "all" value never becomes a filter, so without a real warehouse the goods list
        // covers every warehouse.
        if (StringUtils.isNotEmpty(warehouse) && !warehouse.equals(getString(R.string.all))) {
            filterWarehouse = new FieldFilterParameter();
            filterWarehouse.setDisplayName(warehouse);
            filterWarehouse.setName("warehouse");
            FieldFilter filter = new FieldFilter();
            filter.setValue(warehouse);
            filter.setField("warehouse");
            filter.setOperator(FieldFilter.Operator.eq);
            filter.setIsSubquery(false);
            filter.setTableAlias("bg");
            filterWarehouse.setFieldFilters(new FieldFilter[]{filter});
        }
        // The warehouse parameter comes first when both exist. If neither exists, mParams stays
        // null and the list is unfiltered.
        if (categoryParameter != null && filterWarehouse != null) {
            mParams = new FieldFilterParameter[]{filterWarehouse, categoryParameter};
        } else if (categoryParameter != null) {
            mParams = new FieldFilterParameter[]{categoryParameter};
        } else if (filterWarehouse != null) {
            mParams = new FieldFilterParameter[]{filterWarehouse};
        }
    }

    /**
     * Resets sorting to stock descending for the current mode; it runs at start and on each mode
     * switch. In category mode the middle button is relabelled to money and the name button is
     * hidden, matching the arrays onOrderButtonClick chooses per mode.
     */
    private void initOrderButtons() {
        OrderButton stockOrderButton = (OrderButton) findViewById(R.id.ob_stock);
        OrderButton saleQtyOrderButton = (OrderButton) findViewById(R.id.ob_sale_qty);
        goodsNameOrderButton = (OrderButton) findViewById(R.id.ob_goods_name);
        if (showGoods) {
            sortOrders = LoadGoodsStockListAsyncTask.qtyDescOrders;
            saleQtyOrderButton.setText(R.string.sale_qty);
            goodsNameOrderButton.setText(R.string.goods_name);
            goodsNameOrderButton.setVisibility(View.VISIBLE);
        } else {
            sortOrders = LoadGoodsStockListAsyncTask.qtyDescOrdersForGoodsCategory;
            saleQtyOrderButton.setText(R.string.money_colon);
            goodsNameOrderButton.setVisibility(View.GONE);
        }
        // The previously selected button is switched off first, so only one button shows an arrow
        // at a time.
        if (selectedOrderButton != null && !selectedOrderButton.equals(stockOrderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        stockOrderButton.orderSelectOn(R.mipmap.arrow_desc);
        // The checked state is what onOrderButtonClick reads: checked picks the descending array,
        // unchecked the ascending one.
        stockOrderButton.setChecked(true);
        selectedOrderButton = stockOrderButton;
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initClick() {
        // The three sort buttons have no case of their own in onClick and reach it through the
        // OrderButton check in the default branch; OK and Cancel are wired each time a dialog
        // opens.
        setViewClickListener(R.id.iv_back, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_stock, this);
        setViewClickListener(R.id.ob_sale_qty, this);
        setViewClickListener(R.id.tv_right, this);
        setViewClickListener(R.id.ob_goods_name, this);
    }

    private void initEditText() {
        EditText findEdit = (EditText) findViewById(R.id.et_find);
        // The scan icon is hidden, leaving text search only.
        findViewById(R.id.iv_scan).setVisibility(View.GONE);
        SearchKeyWordListener keyWordListener = new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String keyWord) {
                // A new keyword restarts the current mode from page 0 through reloadList; both
                // loaders read keyWord when they build their task.
                GoodsStockListActivity.this.keyWord = keyWord;
                reloadList(0);
            }
        };
        findEdit.addTextChangedListener(keyWordListener);
        findEdit.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, findEdit, listView, false);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<GoodsStockVo>(this, R.layout.item_goods_stock_list) {
            @Override
            public void convert(int position, ViewHolder holder, GoodsStockVo goodsStockVo) {
                // The placeholder is set before the row's image URI, so a recycled row starts from
                // the default icon rather than the previous item's picture.
                holder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_goods_default);
                holder.setImageUri(R.id.iv_icon_goods, goodsStockVo.getHeaderImageUrl(), goodsStockVo.getGoodsId());
                if (showGoods) {
                    holder.setText(R.id.txt_goods_name, goodsStockVo.getName());
                    holder.getView(R.id.iv_icon_goods).setVisibility(View.VISIBLE);
                    holder.getView(R.id.txt_goods_codes).setVisibility(View.GONE);
                } else {
                    // Category rows show the name followed by "/" with the category code in a
                    // separate view, and hide the goods icon.
                    holder.setText(R.id.txt_goods_name, goodsStockVo.getCategoryName() + "/");
                    holder.setText(R.id.txt_goods_codes, ObjectUtils.toString(goodsStockVo.getCategoryCode()));
                    holder.getView(R.id.iv_icon_goods).setVisibility(View.GONE);
                    holder.getView(R.id.txt_goods_codes).setVisibility(View.VISIBLE);
                }
                // goodsFormat is "/" plus the spec, or empty; with spec 500ml and the format
                // setting on, the name reads Cola/500ml.
                String goodsFormat = "";
                if (StringUtils.isNotEmpty(goodsStockVo.getSpec())) {
                    goodsFormat = "/" + goodsStockVo.getSpec();
                }
                if (showGoodsFormat) {
                    holder.append(R.id.txt_goods_name, goodsFormat);
                } else {
                    holder.append(R.id.txt_goods_name, "");
                }
                if (showGoods) {
                    holder.getView(R.id.txt_stock_rate).setVisibility(View.GONE);
                    holder.getView(R.id.tv_stock_rate).setVisibility(View.GONE);
                    holder.getView(R.id.txt_goods_barcode).setVisibility(View.VISIBLE);
                    // Goods rows show the barcode if there is one, otherwise the code in brackets,
                    // so code A01 shows as [A01]; with neither, ObjectUtils.toString of the code
                    // is shown.
                    if (StringUtils.isNotEmpty(goodsStockVo.getBarcode())) {
                        holder.setText(R.id.txt_goods_barcode, goodsStockVo.getBarcode());
                    } else if (StringUtils.isEmpty(goodsStockVo.getBarcode()) && StringUtils.isNotEmpty(goodsStockVo.getCode())) {
                        holder.setText(R.id.txt_goods_barcode, "["+ObjectUtils.toString(goodsStockVo.getCode()) + "]");
                    }else {
                        holder.setText(R.id.txt_goods_barcode, ObjectUtils.toString(goodsStockVo.getCode()));
                    }
                    holder.getView(R.id.layout_bottom).setVisibility(View.VISIBLE);
                    holder.getView(R.id.layout_bottom1).setVisibility(View.GONE);
                    holder.setText(R.id.tv_qty, getString(R.string.qty_colon));
                    // Stock and available quantities are turned into unit text by
                    // OrderUtils.getQtyUnitText from the sale mode, the big and middle conversion
                    // quantities and the three unit names.
                    holder.setText(R.id.txt_goods_stock, OrderUtils.getQtyUnitText(goodsStockVo.getSaleMode(), goodsStockVo.getStockQty(), goodsStockVo.getLuQty(), goodsStockVo
                            .getMidQty(), goodsStockVo.getLuUnit(), goodsStockVo.getMidUnit(), goodsStockVo.getUnit()));
                    // Money goes through formatMoneyText and is followed by "/" and the stock rate
                    // with a percent sign.
                    holder.setText(R.id.txt_goods_stock_money, formatMoneyText(goodsStockVo.getMoney()) + "/");
                    holder.setText(R.id.txt_stock_rate_l, NumberFormatUtils.formatToGroupDecimal(goodsStockVo.getStockRate()) + "%");
                    holder.setText(R.id.txt_sale_qty, OrderUtils.getQtyUnitText(goodsStockVo.getSaleMode(), goodsStockVo.getAvailableQty(), goodsStockVo.getLuQty(), goodsStockVo
                            .getMidQty(), goodsStockVo.getLuUnit(), goodsStockVo.getMidUnit(), goodsStockVo.getUnit()));
                    holder.getView(R.id.tr_qty_money).setVisibility(View.GONE);
                    // Without cost permission the money row becomes INVISIBLE rather than GONE, so
                    // it keeps its space and rows keep the same height.
                    if (showCostPrice) {
                        holder.getView(R.id.tr_qty_money1).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tr_qty_money1).setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.getView(R.id.txt_stock_rate).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_stock_rate).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_stock_rate, NumberFormatUtils.formatToGroupDecimal(goodsStockVo.getStockRate()) + "%");
                    holder.getView(R.id.txt_goods_barcode).setVisibility(View.GONE);
                    holder.setText(R.id.tv_qty, getString(R.string.basic_num_colon));
                    // Category rows show the base quantity as a plain number and below it the big,
                    // middle and loose stock counts; the middle row turns invisible when the
                    // middle count is null.
                    holder.setText(R.id.txt_goods_stock, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty()));
                    if (showCostPrice) {
                        holder.getView(R.id.tr_qty_money).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tr_qty_money).setVisibility(View.INVISIBLE);
                    }
                    holder.setText(R.id.txt_brand_stock_money, formatMoneyText(goodsStockVo.getMoney()));
                    holder.getView(R.id.layout_bottom).setVisibility(View.GONE);
                    holder.getView(R.id.layout_bottom1).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_whole_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getLuStockQty()));
                    if (goodsStockVo.getMidStockQty()!=null) {
                        holder.setText(R.id.txt_center_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getMidStockQty()));
                        holder.getView(R.id.tr_center_num).setVisibility(View.VISIBLE);
                    }else{
                        holder.getView(R.id.tr_center_num).setVisibility(View.INVISIBLE);
                    }
                    holder.setText(R.id.txt_scattered_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getScatStockQty()));
                }
            }
        };

    }

    // 初始化ListView
    private void initListView() {
        // Pull-down reloads page 0 and pull-up asks for the page field; reaching the last item
        // also asks for the page field, so two requests can start together, which loadingNextPage
        // blocks in goods mode.
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_stock_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            public void onLastItemVisible() {
                reloadList(page);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void loadingData(int page) {
        // Only next-page requests are guarded; a page 0 request always goes out, even while a next
        // page is loading.
        if (page != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        // Goods loads pass type "goods" with GoodsSelectType.all, along with the current keyWord,
        // mParams and sortOrders as they stand when the task is built.
        LoadGoodsStockListAsyncTask asyncTask = new LoadGoodsStockListAsyncTask(this, page, keyWord, "goods", GoodsSelectType.all, mParams, sortOrders);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsStockListAsyncTaskResult taskResult) {
                // The guard is cleared on every outcome, failure included, so a failed next page
                // does not block later requests.
                if (page != 0) {
                    loadingNextPage = false;
                }
                if (taskResult != null) {
                    // A non-success status goes to AsyncTaskUtils.handleMessage, which reports
                    // load errors back through loadError into showLoadError; a null result instead
                    // shows the loading_fail message both as a toast and in the error view.
                    if (taskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        // 其他错误
                        AsyncTaskUtils.handleMessage(GoodsStockListActivity.this, taskResult, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    public void loadError(String error) {
                                        showLoadError(error);
                                    }
                                });
                    } else {
                        List<GoodsStockVo> goodsStockVoList = taskResult.getGoodsStockVos();
                        GoodsStockVo countGoodsStockVo = taskResult.getCountGoodsStockVo();
                        // An empty first page clears the adapter and sets page to 1; an empty
                        // later page still adds one. For example, with pages 0 and 1 loaded page
                        // is 2, an empty reply makes it 3, and the next scroll asks for page 3.
                        if (CollectionUtils.isEmpty(goodsStockVoList)) {
                            if (page == 0) {
                                GoodsStockListActivity.this.page = 1;
                                ToastUtils.showShort(R.string.no_data);
                                adapter.notifyDataSetChanged(null);
                            } else {
                                ToastUtils.showShort(R.string.no_more_data);
                                GoodsStockListActivity.this.page = GoodsStockListActivity.this.page + 1;
                            }
                        } else {
                            // A first page replaces all rows and sets page to 1; a later page is
                            // appended and page goes up by one.
                            if (page == 0) {
                                adapter.notifyDataSetChanged(goodsStockVoList);
                                GoodsStockListActivity.this.page = 1;
                            } else {
                                adapter.addItems(goodsStockVoList);
                                GoodsStockListActivity.this.page = (GoodsStockListActivity.this.page + 1);
                            }
                        }
                        // Totals refresh on every successful reply, including an empty one;
                        // showStockTotal ignores a null count.
                        showStockTotal(countGoodsStockVo);
                        loadErrorViewManager.hide();
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(GoodsStockListActivity.this, taskResult, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(GoodsStockListActivity.this, taskResult, R.string.loading_fail));
                }
                // Reached on every path, so the pull animation and the loading spinner always end.
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String error) {
                // The retry handler restarts goods mode from page 0 with the spinner shown.
                loadErrorViewManager.show(error, new View.OnClickListener() {
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        asyncTask.execute();
    }

    @SuppressWarnings("unchecked")
    private void loadCategoryList(int page) {
        // Category loads pass type "goodsCategory", with categoryCode and categoryParams where
        // goods loads pass GoodsSelectType.all and mParams; there is no next-page guard here.
        LoadGoodsStockListAsyncTask asyncTask = new LoadGoodsStockListAsyncTask(this, page, keyWord, "goodsCategory", categoryCode, categoryParams, sortOrders);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockListAsyncTaskResult>() {
            public void action(LoadGoodsStockListAsyncTaskResult taskResult) {
                if (taskResult != null) {
                    if (taskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        // 其他错误
                        AsyncTaskUtils.handleMessage(GoodsStockListActivity.this, taskResult, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    public void loadError(String error) {
                                        showLoadError(error);
                                    }
                                });
                    } else {
                        List<GoodsStockVo> goodsStockVos = taskResult.getGoodsStockVos();
                        GoodsStockVo countGoodsStockVo = taskResult.getCountGoodsStockVo();
                        // A drilled-in category that is empty on page 0 opens a new instance of
                        // this activity in goods mode, filtered to the category and the current
                        // warehouse. Then categoryCode loses its last two characters, so 0102
                        // becomes 01, and a shorter code becomes null. This list is not reloaded
                        // here.
                        if (StringUtils.isNotEmpty(categoryCode) && CollectionUtils.isEmpty(goodsStockVos)) {
                            if (page == 0) {
                                GoodsStockListActivity.this.page = 1;

                                Bundle bundle = new Bundle();
                                bundle.putString("load_type", "category_stock");
                                bundle.putString("category_code", categoryCode);
                                bundle.putString("category_name", categoryName);
                                bundle.putString("warehouse", warehouse);
                                startActivity(GoodsStockListActivity.class, bundle);
                                if (StringUtils.isNotEmpty(categoryCode) && categoryCode.length() >= 2) {
                                    categoryCode = categoryCode.substring(0, categoryCode.length() - 2);
                                } else {
                                    categoryCode = null;
                                }
                            } else {
                                ToastUtils.showShort(R.string.no_more_data);
                                GoodsStockListActivity.this.page = GoodsStockListActivity.this.page + 1;
                            }
                            // This early return skips the shared ending below, so it ends the
                            // refresh and spinner itself; totals and the error view are left as
                            // they were.
                            listView.onRefreshComplete();
                            dismissLoading();
                            return;
                        } else {
                            if (CollectionUtils.isEmpty(goodsStockVos)) {
                                if (page == 0) {
                                    GoodsStockListActivity.this.page = 1;
                                    ToastUtils.showShort(R.string.no_data);
                                    adapter.notifyDataSetChanged(null);
                                } else {
                                    ToastUtils.showShort(R.string.no_more_data);
                                    GoodsStockListActivity.this.page = GoodsStockListActivity.this.page + 1;
                                }
                            } else {
                                // A non-empty reply always replaces the rows, whatever page was
                                // asked for, and leaves page unchanged.
                                adapter.notifyDataSetChanged(goodsStockVos);
                            }
                        }
                        showStockTotal(countGoodsStockVo);
                        loadErrorViewManager.hide();
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(GoodsStockListActivity.this, taskResult, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(GoodsStockListActivity.this, taskResult, R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String error) {
                // The retry handler restarts the category list from page 0 with the spinner shown.
                loadErrorViewManager.show(error, new View.OnClickListener() {
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadCategoryList(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * A null count leaves the totals from the previous load. The quantity line shows the big,
     * middle and loose figures with the suffixes 整, 中 and 散.
     */
    private void showStockTotal(GoodsStockVo countGoodsStockVo) {
        if (countGoodsStockVo != null) {
            String qtyUnitText = "";
            // For counts 12 big, 3 middle and 5 loose the text is "12整 3中 5散 ", each part followed
            // by a space.
            qtyUnitText=qtyUnitText+NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(countGoodsStockVo.getLuStockQty())+"整 ";
            qtyUnitText=qtyUnitText+NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(countGoodsStockVo.getMidStockQty())+"中 ";
            qtyUnitText=qtyUnitText+NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(countGoodsStockVo.getScatStockQty())+"散 ";
            totalQtyText.setText(ObjectUtils.toString(qtyUnitText));
            // The total money uses formatToGroupThousandDecimal with the arguments true and 4,
            // unlike the per-row money, which goes through formatMoneyText.
            totalMoneyText.setText(NumberFormatUtils.formatToGroupThousandDecimal(countGoodsStockVo.getMoney(), true, 4));
        }
    }

    // ListView刷新事件监听器
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        // Pull-down shows the spinner and restarts from page 0; pull-up asks for the page field
        // without a spinner.
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            reloadList(0);
        }

        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            reloadList(page);
        }
    };

    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        public void create(SwipeMenu menu, int position) {
            // Category rows get no swipe item. Without correction permission the adjust item is
            // still added but shown grey, and clicking it only shows the permission toast.
            if (showGoods) {
                SwipeMenuItem adjustItem = new SwipeMenuItem(getApplicationContext());
                if (canCorrectStock) {
                    adjustItem.setBackground(R.color.main_color);
                } else {
                    adjustItem.setBackground(R.color.selected_gray);
                }
                adjustItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                adjustItem.setTitle(R.string.adjust);
                adjustItem.setTitleSize(Common.SWIPE_SIZE);
                adjustItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(adjustItem);
            }
        }
    };

    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Correction needs both the permission and a specific warehouse, because the warehouse
            // is sent with the correction; with the "all" value only a toast is shown.
            if (canCorrectStock) {
                if (StringUtils.isNotEmpty(warehouse) && !warehouse.equals(getResources().getString(R.string.all))) {
                    // The dialog is shown before its window is set up. Clearing FLAG_NOT_FOCUSABLE
                    // and FLAG_ALT_FOCUSABLE_IM lets the edit boxes in this AlertDialog take focus
                    // and bring up the soft keyboard.
                    dialog = new AlertDialog.Builder(GoodsStockListActivity.this).create();
                    dialog.show();
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.setCanceledOnTouchOutside(true);
                    final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    dialog.getWindow().setAttributes(params);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // The dialog width is 90 percent of ScreenInfo.WIDTH, so a width of 1080
                    // pixels gives 972.
                    lp.width = (int) (ScreenInfo.WIDTH * 0.9);
                    window.setAttributes(lp);
                    window.setGravity(Gravity.CENTER);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    window.setContentView(R.layout.item_goods_stock_adjust);
                    window.setBackgroundDrawableResource(R.drawable.frame);
                    nameText = (TextView) window.findViewById(R.id.txt_name);
                    barcodeLabel= (TextView) window.findViewById(R.id.tv_barcode);
                    barcodeText = (TextView) window.findViewById(R.id.txt_barcode);
                    specText = (TextView) window.findViewById(R.id.txt_spec);
                    bigNumEdit = (EditText) window.findViewById(R.id.et_big_num);
                    centerNumEdit = (EditText) window.findViewById(R.id.et_center_num);
                    smallNumEdit = (EditText) window.findViewById(R.id.et_small_num);
                    bigUnitText = (TextView) window.findViewById(R.id.txt_big_unit);
                    midUnitText = (TextView) window.findViewById(R.id.txt_center_unit);
                    smallUnitText = (TextView) window.findViewById(R.id.txt_small_unit);
                    // All three boxes get the same input limit, FieldLengthLimit.UNIT_PRICE_SCALE.
                    FieldLengthLimit.setPriceInput(bigNumEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
                    FieldLengthLimit.setPriceInput(centerNumEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
                    FieldLengthLimit.setPriceInput(smallNumEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
                    // Three timers each ask the input method to show the keyboard for one box 200
                    // ms after the dialog is shown; each java.util.Timer runs its task on its own
                    // thread.
                    new java.util.Timer().schedule(new java.util.TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) bigNumEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(bigNumEdit, 0);
                        }
                    }, 200);
                    new java.util.Timer().schedule(new java.util.TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) centerNumEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(centerNumEdit, 0);
                        }
                    }, 200);
                    new java.util.Timer().schedule(new java.util.TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) smallNumEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(smallNumEdit, 0);
                        }
                    }, 200);
                    // position indexes the adapter's current rows, the same rows the swipe menu
                    // was built for.
                    GoodsStockVo item = adapter.getItem(position);
                    nameText.setText(item.getName());
                    // The label switches between barcode and code; with neither, the label and
                    // value keep the dialog layout's defaults.
                    if(StringUtils.isNotEmpty(item.getBarcode())){
                        barcodeLabel.setText(R.string.barcode_colon);
                        barcodeText.setText(item.getBarcode());
                    }else if(StringUtils.isNotEmpty(item.getCode())) {
                        barcodeLabel.setText(R.string.code_colon);
                        barcodeText.setText(item.getCode());
                    }
                    specText.setText(ObjectUtils.toString(item.getSpec()));
                    bigUnitText.setText(ObjectUtils.toString(item.getLuUnit()));
                    midUnitText.setText(ObjectUtils.toString(item.getMidUnit()));
                    smallUnitText.setText(ObjectUtils.toString(item.getUnit()));
                    // Must run after the edit box fields above are looked up, since it writes into
                    // them and toggles rows of this window.
                    fillAdjustDialog(item, window);
                    // Stored on the activity for adjustGoodsStock, so opening another dialog
                    // replaces them.
                    goodsId = item.getGoodsId();
                    goodsStockId = item.getGoodsStockId();
                    cancelButton = (Button) window.findViewById(R.id.btn_cancel);
                    okButton = (Button) window.findViewById(R.id.btn_ok);
                    // OK and Cancel go to this activity's onClick, where btn_ok starts the
                    // correction and btn_cancel closes the dialog.
                    cancelButton.setOnClickListener(GoodsStockListActivity.this);
                    okButton.setOnClickListener(GoodsStockListActivity.this);
                } else {
                    ToastUtils.showLong(R.string.toast_not_select_warehouse);
                }
            } else {
                ToastUtils.showLong("您没有调整商品库存的权限，如需使用请联系后勤人员。");
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // In goods mode a tap opens the goods info dialog; in category mode it drills into the
        // tapped category.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            GoodsStockVo goodsStockVo = adapter.getItem(position);
            if (showGoods) {
                // 商品信息框的条码优先用大单位条码，其次中单位条码，最后基本单位条码
                String barcode = "";
                if (goodsStockVo != null && StringUtils.isNotEmpty(goodsStockVo.getLuBarcode())) {
                    barcode = goodsStockVo.getLuBarcode();
                } else if (goodsStockVo != null && StringUtils.isNotEmpty(goodsStockVo.getMidBarcode())) {
                    barcode = goodsStockVo.getMidBarcode();
                } else {
                    barcode = goodsStockVo.getBarcode();
                }
                // The info dialog gets a GoodsVo with only name, spec, code and the barcode chosen
                // above.
                GoodsVo goodsVo = new GoodsVo();
                goodsVo.setName(goodsStockVo.getName());
                goodsVo.setSpec(goodsStockVo.getSpec());
                goodsVo.setCode(goodsStockVo.getCode());
                goodsVo.setBarcode(barcode);
                DialogUtils.showGoodsInfoDialog(GoodsStockListActivity.this, goodsVo);
            } else {
                // Drilling in sets categoryCode, drops the category parameter from categoryParams
                // and reloads from page 0, so categoryCode alone narrows the category list.
                categoryCode = goodsStockVo.getCategoryCode();
                categoryName = goodsStockVo.getCategoryName();
                // 去除参数的分类过滤
                removeCategoryFilter();
                reloadList(0);
            }
            // Any search editing in progress is ended after every tap.
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Splits the stock, treated as a count of the smallest unit, into the dialog's boxes using
     * luQty (smallest units per big unit) and midQty (smallest units per middle unit). Three-unit
     * mode with stock 130, luQty 24 and midQty 6 gives 130÷24 = 5 rem 10, then 10÷6 = 1 rem 4, so
     * 5, 1 and 4. Bulk mode with 130 and 24 gives 5 big and 10 loose.
     */
    private void fillAdjustDialog(GoodsStockVo stock, Window dialog) {
        if (stock != null) {
            BigDecimal luQty = stock.getLuQty();
            if (Goods.SaleMode.threeUnitSales.equals(stock.getSaleMode())) {
                // With a zero or missing big conversion, the whole stock goes into the loose box
                // and the row visibility from the layout is left alone.
                if (NumberUtils.isNotZero(luQty)) {
                    BigDecimal[] division1 = stock.getStockQty().divideAndRemainder(luQty);
                    // Without a middle conversion the middle box shows 0 and the whole remainder
                    // after big units is loose.
                    if (NumberUtils.isNotZero(stock.getMidQty())) {
                        BigDecimal[] division2 = division1[1].divideAndRemainder(stock.getMidQty());
                        bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(division1[0]));
                        centerNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(division2[0]));
                        smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(division2[1]));
                    } else {
                        bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(division1[0]));
                        centerNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO));
                        smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(division1[1]));
                    }
                    dialog.findViewById(R.id.tr_big).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.tr_center).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.tr_small).setVisibility(View.VISIBLE);
                } else {
                    smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stock.getStockQty()));
                }
            } else if (Goods.SaleMode.bulkSales.equals(stock.getSaleMode())) {
                if (NumberUtils.isNotZero(luQty)) {
                    BigDecimal[] division = stock.getStockQty().divideAndRemainder(luQty);
                    bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(division[0]));
                    smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(division[1]));
                    dialog.findViewById(R.id.tr_big).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.tr_center).setVisibility(View.GONE);
                    dialog.findViewById(R.id.tr_small).setVisibility(View.VISIBLE);
                } else {
                    smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stock.getStockQty()));
                }
            } else if (Goods.SaleMode.entireSales.equals(stock.getSaleMode())) {
                // Whole-unit sales put the entire stock in the big box and hide the middle and
                // loose rows.
                bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stock.getStockQty()));
                dialog.findViewById(R.id.tr_big).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.tr_center).setVisibility(View.GONE);
                dialog.findViewById(R.id.tr_small).setVisibility(View.GONE);
            } else {
                // Any other sale mode shows only the loose row holding the whole stock.
                smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(stock.getStockQty()));
                dialog.findViewById(R.id.tr_big).setVisibility(View.GONE);
                dialog.findViewById(R.id.tr_center).setVisibility(View.GONE);
                dialog.findViewById(R.id.tr_small).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every click first ends search editing, before the view id is checked.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_back:
                // Back while drilled into a category returns to the top level, clearing both
                // categoryCode and the category screen filters before reloading; otherwise the
                // activity finishes.
                if (!showGoods && StringUtils.isNotEmpty(categoryCode)) {
                    // 回到分类列表
                    categoryCode = null;
                    categoryParams = null;
                    loadCategoryList(0);
                } else {
                    finish();
                }
                break;
            case R.id.ob_order:// 点击显示/隐藏排序
                // The order panel animation is created on first use with the clicked order button
                // and reused after that.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:// 点击显示/隐藏筛选
                if (showGoods) {
                    // In goods mode a result equal to mParams keeps the old filters and a null
                    // result clears them; the list always reloads. The title warehouse becomes the
                    // value of the first warehouse-named parameter whose first filter is on field
                    // warehouse with a non-empty value, and the "all" value otherwise.
                    screenManager.showDemoFragment(LoadGoodsStockFieldFilterParameterListAsyncTask.class, mParams, "goods", new NewTreeScreenFragment.ScreenCallbacks() {
                        public void callback(ScreenResult result) {
                            if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                                mParams = result.getParams();
                            } else if (result == null) {
                                mParams = null;
                            }
                            showLoading();
                            reloadList(0);

                            warehouse = getResources().getString(R.string.all);
                            if (mParams != null && mParams.length > 0) {
                                for (int i = 0, length = mParams.length; i < length; i++) {
                                    if ("warehouse".equals(mParams[i].getName())) {
                                        if (mParams[i].getFieldFilters() != null && mParams[i].getFieldFilters().length > 0 && StringUtils.isNotEmpty(mParams[i].getFieldFilters()[0].getField()) && mParams[i].getFieldFilters()[0].getField().equals("warehouse")) {
                                            if (StringUtils.isNotEmpty(mParams[i].getFieldFilters()[0].getValue().toString())) {
                                                warehouse = mParams[i].getFieldFilters()[0].getValue().toString();
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                warehouse = getResources().getString(R.string.all);
                            }
                            titleSmallText.setText("(" + warehouse + ")");
                        }
                    });
                } else {
                    // In category mode nothing happens unless the result differs from
                    // categoryParams. A new filter set also clears categoryCode, so the list
                    // returns to the top level, and the warehouse is recomputed the same way as in
                    // goods mode.
                    screenManager.show(LoadGoodsCategoryStockFieldFilterParameterListAsyncTask.class, categoryParams, new ScreenFragment.ScreenCallback() {
                        public void callback(ScreenResult result) {
                            if (result != null && !screenManager.compare(result.getParams(), categoryParams)) {
                                categoryParams = result.getParams();
                                categoryCode = null;
                                showLoading();
                                reloadList(0);
                                warehouse = getResources().getString(R.string.all);
                                if (categoryParams != null && categoryParams.length > 0) {
                                    for (int i = 0, length = categoryParams.length; i < length; i++) {
                                        if ("warehouse".equals(categoryParams[i].getName())) {
                                            if (categoryParams[i].getFieldFilters() != null && categoryParams[i].getFieldFilters().length > 0 && StringUtils.isNotEmpty(categoryParams[i].getFieldFilters()[0].getField()) && categoryParams[i].getFieldFilters()[0].getField().equals("warehouse")) {
                                                if (StringUtils.isNotEmpty(categoryParams[i].getFieldFilters()[0].getValue().toString())) {
                                                    warehouse = categoryParams[i].getFieldFilters()[0].getValue().toString();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    warehouse = getResources().getString(R.string.all);
                                }
                                titleSmallText.setText("(" + warehouse + ")");
                            }
                        }
                    });
                }
                break;
            // Switching mode clears categoryCode, so the category view always starts at the top.
            // initOrderButtons then resets the sort buttons for the new mode. Each mode keeps the
            // warehouse of its own filter, so the title and the stock adjustment follow the list.
            case R.id.tv_right:
                categoryCode = null;
                String shownWarehouse = otherModeWarehouse;
                otherModeWarehouse = warehouse;
                warehouse = shownWarehouse;
                titleSmallText.setText("(" + warehouse + ")");
                if (showGoods) {
                    rightText.setText(R.string.stock_details);
                    showGoods = false;
                    initOrderButtons();
                } else {
                    rightText.setText(R.string.category_stock);
                    showGoods = true;
                    initOrderButtons();
                }
                initOrderButtons();
                reloadList(0);
                break;
            case R.id.btn_cancel:
                // Cancel closes the dialog without sending anything.
                dialog.cancel();
                break;
            case R.id.btn_ok:
                // The update spinner shown here is dismissed in adjustGoodsStock's callback.
                showLoading(R.string.in_process_of_update);
                adjustGoodsStock();
                break;
            default:
                // Any other click that comes from an OrderButton is one of the three sort buttons.
                if (v instanceof OrderButton) {
                    onOrderButtonClick((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 加载列表
     *
     * @param page 页数
     */
    private void reloadList(int page) {
        if (showGoods) {
            setTitle(R.string.title_goods_stock_details);
            loadingData(page);
        } else {
            setTitle(R.string.title_goods_category_details);
            loadCategoryList(page);
        }
    }

    // 排序按钮点击事件处理
    private void onOrderButtonClick(OrderButton orderButton) {
        // A checked button sorts descending and an unchecked one ascending, each with a
        // mode-specific array. The name button only changes sortOrders in goods mode and is hidden
        // in category mode. The list always reloads from page 0.
        int iv_order;
        if (orderButton.isChecked()) { // 从大到小排
            iv_order = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_stock: // 库存降序
                    if (showGoods) {
                        sortOrders = LoadGoodsStockListAsyncTask.qtyDescOrders;
                    } else {
                        sortOrders = LoadGoodsStockListAsyncTask.qtyDescOrdersForGoodsCategory;
                    }
                    break;
                case R.id.ob_sale_qty: // 降序
                    if (showGoods) {
                        sortOrders = LoadGoodsStockListAsyncTask.availableQtyDescOrders;
                    } else {
                        sortOrders = LoadGoodsStockListAsyncTask.moneyDescOrders;
                    }
                    break;
                case R.id.ob_goods_name:
                    if (showGoods) {
                        sortOrders = LoadGoodsStockListAsyncTask.goodsNameDescOrders;
                    }
                    break;
            }
        } else { // 从小到大排
            iv_order = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_stock: // 库存升序
                    if (showGoods) {
                        sortOrders = LoadGoodsStockListAsyncTask.qtyAscOrders;
                    } else {
                        sortOrders = LoadGoodsStockListAsyncTask.qtyAscOrdersForGoodsCategory;
                    }
                    break;
                case R.id.ob_sale_qty: // 升序
                    if (showGoods) {
                        sortOrders = LoadGoodsStockListAsyncTask.availableQtyAscOrders;
                    } else {
                        sortOrders = LoadGoodsStockListAsyncTask.moneyAscOrders;
                    }
                    break;
                case R.id.ob_goods_name:
                    if (showGoods) {
                        sortOrders = LoadGoodsStockListAsyncTask.goodsNameAscOrders;
                    }
                    break;
            }
        }
        // The old selection is switched off so that only the clicked button shows its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(iv_order);
        selectedOrderButton = orderButton;
        showLoading();
        reloadList(0);
    }

    /**
     * Each box is trimmed and stripped of grouping commas before parsing, so "1,200" becomes 1200.
     * The three numbers go out with goodsId, goodsStockId and the current warehouse. On success
     * the goods list reloads from page 0, and either way the dialog closes and the spinner ends.
     */
    public void adjustGoodsStock() {
        BigDecimal bigNum = NumberUtils.toBigDecimal(bigNumEdit.getText().toString().trim().replace(",",""));
        BigDecimal centerNum = NumberUtils.toBigDecimal(centerNumEdit.getText().toString().trim().replace(",",""));
        BigDecimal smallNum = NumberUtils.toBigDecimal(smallNumEdit.getText().toString().trim().replace(",",""));
        CorrectGoodsStockAsyncTask stockAsyncTask = new CorrectGoodsStockAsyncTask(this, goodsId, warehouse, goodsStockId, bigNum, centerNum, smallNum);
        stockAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult taskResult) {
                if (taskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsStockListActivity.this, taskResult, R.string.db_error_update_fail));
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsStockListActivity.this, taskResult, R.string.update_success));
                    loadingData(0);
                }
                dialog.cancel();
                dismissLoading();
            }
        });
        stockAsyncTask.execute();
    }

    /**
     * Replaces categoryParams with a copy that leaves out the parameter named category. The copy
     * is one shorter when such a parameter exists, and the index bound stops writes past its end.
     * For example, warehouse, category and brand become warehouse and brand. With no category
     * parameter the copy holds every entry.
     */
    private void removeCategoryFilter() {
        if (categoryParams != null && categoryParams.length > 0) {
            FieldFilterParameter[] filterParameters = new FieldFilterParameter[categoryParams.length];
            // 判断有没有商品类别参数，有的话就把指定长度减一
            for (int i = 0, length = categoryParams.length; i < length; i++) {
                if ("category".equals(categoryParams[i].getName())) {
                    filterParameters = new FieldFilterParameter[categoryParams.length - 1];
                    break;
                }
            }
            // 为指定长度赋值
            int index = 0;
            for (int i = 0, length = categoryParams.length; i < length; i++) {
                if (!"category".equals(categoryParams[i].getName()) && index < filterParameters.length) {
                    filterParameters[index++] = categoryParams[i];
                }
            }
            categoryParams = filterParameters;
        }
    }

    /**
     * Formats money with smart grouping; when the text contains the ten-thousand unit string, its
     * last character is drawn at the text_small size, so only that trailing character shrinks.
     */
    private SpannableStringBuilder formatMoneyText(final BigDecimal moneyText) {
        String text = NumberFormatUtils.formatToSmartGroupThousandDecimal(moneyText);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        if (text.contains(getString(R.string.ten_thousand))) {
            style.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), style.length() - 1, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    /**
     * This and the lifecycle overrides that follow only pass the event to the superclass, with
     * tracing hooks before or after the call.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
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
    public void onBackKey() {
        if (!showGoods && StringUtils.isNotEmpty(categoryCode)) {
            // 回到分类列表
            categoryCode = null;
            categoryParams = null;
            loadCategoryList(0);
        } else {
            finish();
        }
    }
}
