/*
 * Shows stock either per goods or per goods category in one list, plus a second analysis list that
 * ranks stock by dynamic pin ratio or by stock proportion; the tv_current_inventory toggle
 * switches between the two. The flags showGoods, isCurrentInventory and isPinRatioMode decide
 * which async loader runs, which adapter draws the rows and which sort orders are sent, while
 * reloadList and loadByMode pick the loader for the stock list and the analysis list. Goods
 * filters are kept in mParams and category filters in categoryParams, and categoryCode tracks
 * drill-down into sub-categories. Paging state is page for the stock list and footerPage for the
 * analysis list. onCreate reads role permissions and, for load_type category_stock, builds filters
 * from the intent; initViews then wires the views and starts the first loads. Swiping a goods row
 * opens a dialog that splits the stored quantity into units and sends the edited counts through
 * CorrectGoodsStockAsyncTask.
 */
package ue.ykx.other.goods;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.CorrectGoodsStockAsyncTask;
import ue.core.bas.asynctask.LoadGoodsCategoryStockFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsStockFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsStockListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsStockListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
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
import ue.core.report.asynctask.LoadStockDynamicPinRatioAsyncTask;
import ue.core.report.asynctask.LoadStockProportionAsyncTask;
import ue.core.report.asynctask.result.LoadStockDynamicPinRatioAsyncTaskResult;
import ue.core.report.asynctask.result.LoadStockProportionAsyncTaskResult;
import ue.core.report.vo.StockDynamicPinRatioVo;
import ue.core.report.vo.StockProportionVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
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

/*
 * 商品库存明细：传入的type为空时显示商品库存，否则显示商品类别库存；
 * 另可切换到库存分析，按动销率或库存占比查看
 */

public class CommodityStocksActivity extends BaseActivity implements OnClickListener {

    /**
     * Header total of stock money in the analysis view. It comes from the intent extra
     * this_qty_money, and loadStockProportion overwrites it with the summed stock money whenever
     * that sum is non-zero.
     */
    private TextView qtyMoneyText;
    /**
     * Currency prefix for the money columns of both analysis adapters. It is read at row-render
     * time, so it must be set (initData or initStatusViews) before those lists draw.
     */
    private String currencySymbol;

    /**
     * The two analysis tabs: tagRow1 selects the pin-ratio view and tagRow2 selects the proportion
     * view. selectTag moves the red underline between them.
     */
    private TableRow tagRow1;
    private TableRow tagRow2;
    private TextView pinRateText;
    private TextView qtyOcText;
    /**
     * Column sort buttons of the analysis list (ob_tag1..ob_tag3). Their labels change with the
     * tab, and onOrderButtonClick maps each id to a pair of analysis orders.
     */
    private OrderButton orderButton1;
    private OrderButton orderButton2;
    private OrderButton orderButton3;
    private Button cancelButton;
    private Button okButton;
    private TextView barcodeLabel;

    /**
     * Goods id of the row being adjusted. It is recorded when the adjust dialog opens and read
     * later by adjustGoodsStock.
     */
    private String goodsId;
    private TextView bigUnitText;
    private TextView midUnitText;
    private TextView smallUnitText;
    /**
     * Stock record id of the row being adjusted, recorded together with goodsId and sent with the
     * correction.
     */
    private String goodsStockId;

    /**
     * Cleared in onCreate when the role permission list contains the costPrice code. The goods
     * adapter then makes its money rows INVISIBLE instead of VISIBLE.
     */
    private boolean showCostPrice = true;
    private TextView warehouseText;
    private TextView titleSmallText;
    /**
     * Cleared in onCreate when the permission list contains the stockCorrect code. With it false,
     * the swipe item is drawn gray and tapping it only shows a toast.
     */
    private boolean canCorrectStock = true;
    private TextView rightText;
    /**
     * Stock list (lv_goods_stock_list), used for both goods and category rows through adapter. It
     * supports pull both ways and loading at the last item.
     */
    private PullToRefreshSwipeMenuListView listView;
    private OrderButton goodsNameOrderButton;

    /**
     * Chooses the analysis tab. True loads and shows dynamic pin ratio rows through
     * classificationAdapter, false loads and shows stock proportion rows through
     * proportionAdapter.
     */
    private boolean isPinRatioMode = true;
    /**
     * Either classification_inventory (stock list shown) or current_inventory (analysis shown). It
     * is flipped together with isCurrentInventory in onClick and drives refreshModeViews.
     */
    private String dimension = "classification_inventory";

    /**
     * Order sent to the pin-ratio loader. Both analysis order fields are reassigned together by
     * the ob_tag buttons in onOrderButtonClick.
     */
    private FieldOrder[] dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioDescOrders;
    private FieldOrder[] stockProportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;

    /**
     * Analysis list (lv_list). It pulls only from the start, and that pull just ends the refresh;
     * further pages are loaded by tapping its footer.
     */
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private CommonAdapter<StockDynamicPinRatioVo> classificationAdapter;
    private CommonAdapter<StockProportionVo> proportionAdapter;

    private String keyWord;
    /**
     * Goods-mode filters passed to LoadGoodsStockListAsyncTask. They are built from the intent in
     * initData or replaced by the screen callback, and stay null when nothing is filtered.
     */
    private FieldFilterParameter[] mParams;
    private String type; //由商品类别传递过来
    /**
     * Category-mode filters from the category screen. Leaving a drilled category sets them back to
     * null, and drilling in strips any entry named category.
     */
    private FieldFilterParameter[] categoryParams;
    private TextView totalQtyText;
    private TextView totalMoneyText;
    private CommonAdapter<GoodsStockVo> adapter;
    /**
     * Category currently drilled into; null means the top level. loadCategoryList passes it to the
     * loader and, when it turns out to have no children, shortens it by two characters to step
     * back up.
     */
    private String categoryCode;
    private String categoryName;
    /**
     * Launch mode read from the load_type extra. Only category_stock triggers initData.
     */
    private String mType;
    /**
     * User preference is_show_the_goods_format from the user shared preferences. When true, rows
     * append "/spec" to the name.
     */
    private boolean showGoodsFormat;
    /**
     * Warehouse names for the selector, with the "all" string always placed first by
     * loadWarehouse.
     */
    private ArrayList<String> warehouseNames;
    /**
     * Selector entries built one per warehouse name. It stays null until loadWarehouse succeeds.
     */
    private ArrayList<SelectorObject> warehouseSelectors;
    private SelectorObject selectorObject;
    /**
     * Warehouse shown in the title of the current mode; the "all" string means no warehouse
     * filter. Stock adjustment is refused unless this names a specific warehouse, and its value is
     * sent with the correction.
     */
    private String warehouseName;
    // The warehouse of the goods or category mode not shown, swapped in when the mode is switched.
    private String otherModeWarehouseName;
    /**
     * Warehouse filter for the analysis loaders, set from the selector result. Null stands for all
     * warehouses.
     */
    private String warehouse;
    /**
     * Sort button currently highlighted, so the next selection can switch it off first.
     */
    private OrderButton selectedOrderButton;
    /**
     * Stock-list sort order sent by both loadingData and loadCategoryList. It is reset to quantity
     * descending whenever initOrderButtons runs in stock-list view.
     */
    private FieldOrder[] sortOrders;
    private EditStatusManager editStatusManager;
    private ScreenManager screenManager;
    private LoadErrorViewManager loadErrorViewManager;
    private Dialog dialog;
    private View footerView;
    /**
     * Next page index for the analysis footer. A page-0 load sets it to 1 and every later page
     * adds one.
     */
    private int footerPage;
    /**
     * Next page index for the stock list, used by pull-up and by the last-item listener. A page-0
     * load sets it to 1.
     */
    private int page;
    /**
     * True while a goods next-page request is in flight, so repeated last-item events do not start
     * overlapping loads.
     */
    private boolean loadingNextPage;
    private View orderLayout;
    private OrderViewAnimation orderViewAnimation;
    private EditText centerNumEdit;
    private EditText smallNumEdit;
    private EditText bigNumEdit;
    private TextView nameText;
    private TextView barcodeText;
    private TextView specText;
    private TextView currentInventoryText;
    /**
     * False shows the stock list and true shows the stock analysis. It also selects which order
     * buttons onOrderButtonClick and initOrderButtons work on.
     */
    private boolean isCurrentInventory = false;
    /**
     * True for goods rows and false for category rows. It decides the loader, the row layout, the
     * sort order sets and whether rows get a swipe adjust item.
     */
    private boolean showGoods = true;
    /**
     * Overwritten by the stockAnalyseDays setting once loadStockAnalyseDays returns, and used in
     * the turnover-days column.
     */
    private int stockAnalyseDays = 30;// 库存分析天数的默认值

    /**
     * A tap on a goods row shows a basic-info dialog. The barcode shown is the first non-empty one
     * among the large-unit, middle-unit and base barcodes. A tap on a category row drills into
     * that category: it records code and name, strips any category filter so it cannot conflict
     * with the drilled code, and reloads page 0.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GoodsStockVo goodsStockVo = adapter.getItem(position);
            if (showGoods) {
                String bigBarcode = null;
                if (goodsStockVo != null && StringUtils.isNotEmpty(goodsStockVo.getLuBarcode())) {
                    bigBarcode = goodsStockVo.getLuBarcode();
                } else if (goodsStockVo != null && StringUtils.isNotEmpty(goodsStockVo.getMidBarcode())) {
                    bigBarcode = goodsStockVo.getMidBarcode();
                } else {
                    bigBarcode = goodsStockVo.getBarcode();
                }
                //显示商品基本信息
                GoodsVo goodsVo = new GoodsVo();
                goodsVo.setName(goodsStockVo.getName());
                goodsVo.setSpec(goodsStockVo.getSpec());
                goodsVo.setCode(goodsStockVo.getCode());
                goodsVo.setBarcode(bigBarcode);
                DialogUtils.showGoodsInfoDialog(CommodityStocksActivity.this, goodsVo);
            } else {
                categoryCode = goodsStockVo.getCategoryCode();
                categoryName = goodsStockVo.getCategoryName();
                removeCategoryFilter();
                reloadList(0);
            }
            // Any pending search edit is closed after either action.
            editStatusManager.cancelEdit();
        }
    };

    /**
     * Pull down shows loading and reloads from page 0. Pull up requests page, which the load
     * callbacks keep pointing at the next unloaded page.
     */
    private OnRefreshListener2<SwipeMenuListView> refreshListener = new OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            reloadList(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            reloadList(page);
        }
    };
    /**
     * Pulling the analysis list only stops the refresh animation; it does not reload anything.
     */
    private OnRefreshListener startRefreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            pullToRefreshListView.onRefreshComplete();
        }
    };

    /**
     * The order matters here. warehouseName defaults to "all" and is copied into
     * otherModeWarehouseName before initData may replace warehouseName from the intent, so the
     * other mode starts unfiltered. The permission flags are set before initViews so the first
     * rows and swipe menus see them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_stocks);
        warehouseName = getResources().getString(R.string.all);
        otherModeWarehouseName = warehouseName;
        Intent intent = getIntent();
        mType = intent.getStringExtra("load_type");
        // initData runs before initViews, so no views exist yet at this point; initData therefore
        // guards qtyMoneyText against null.
        if (StringUtils.isNotEmpty(mType)) {
            if (mType.equals("category_stock")) {
                initData();
            }
        }


        // Each permission entry is checked against both codes. A match clears the matching flag
        // and moves on to the next entry.
        List<RoleAppPermission> list = PrincipalUtils.getRoleAppPermissionList();
        if (CollectionUtils.isNotEmpty(list)) {
            for (RoleAppPermission roleAppPermission : list) {
                if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                    showCostPrice = false;
                    continue;
                }
                if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.stockCorrect)) {
                    //表示没有该权限
                    canCorrectStock = false;
                    continue;
                }
            }
        }

        initViews();
    }

    /**
     * A non-blank type extra starts in category mode. The steps depend on each other: adapters are
     * created before initListView sets them, initEditText needs listView for its
     * EditStatusManager, and initClick needs the views found by initStatusViews. The initial data
     * load runs last.
     */
    public void initViews() {
        type = this.getIntent().getStringExtra("type"); //由商品类别进入产品库存
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setVisibility(View.VISIBLE);
        if (StringUtils.isNotBlank(type)) {
            //商品类别库存
            setTitle(R.string.title_goods_category_details);
            rightText.setText(R.string.stock_details);
            showGoods = false;

        } else {
            //商品库存
            setTitle(R.string.title_goods_stock_details);
            rightText.setText(R.string.category_stock);
        }

        initStatusViews();
        loadStockAnalyseDays();
        showLoading();
        loadWarehouse(); // 加载仓库列表
        initAdapter();
        initClassificationAdapter();
        initProportionAdapter();
        initOrderButtons();
        initListView();
        initFooterListView();
        showBackKey();
        initEditText();
        initOrderLayout();
        initClick();

        // Fills the analysis list and the total money, independent of the stock list loaded below.
        loadStockProportion(0);
        screenManager = new ScreenManager(this);

        // isCurrentInventory is still false here, so the error view is attached to the stock list.
        if (isCurrentInventory) {
            loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_goods_stock_list));
        } else {
            loadErrorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);
        }
        // dimension starts as classification_inventory, so startup loads the category or goods
        // stock list depending on type.
        if ("classification_inventory".equals(dimension)) {
            if (StringUtils.isNotBlank(type)) {
                findViewById(R.id.layout_up).setVisibility(View.VISIBLE);
                // 商品类别库存
                loadCategoryList(0);
            } else {
                // 商品 库存
                loadingData(0);
            }
        } else {
            loadByMode(0);
        }
    }
    // 初始化仓库、合计、库存分析标签等视图
    private void initStatusViews() {
        currentInventoryText = (TextView) findViewById(R.id.tv_current_inventory);
        currentInventoryText.setVisibility(View.VISIBLE);
        View addGoods = findViewById(R.id.iv_add);
        addGoods.setVisibility(View.GONE);

        titleSmallText = (TextView) findViewById(R.id.txt_title_small);
        titleSmallText.setVisibility(View.VISIBLE);
        titleSmallText.setText("(" + warehouseName + ")");
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user",
                "is_show_the_goods_format", false);
        totalQtyText = (TextView) findViewById(R.id.txt_qty_total);
        totalMoneyText = (TextView) findViewById(R.id.txt_qty_total_money);

        qtyMoneyText = (TextView) findViewById(R.id.txt_qty_money);
        warehouseText = (TextView) findViewById(R.id.txt_warehouse);
        tagRow1 = (TableRow) findViewById(R.id.tr_tag1);
        tagRow2 = (TableRow) findViewById(R.id.tr_tag2);
        pinRateText = (TextView) findViewById(R.id.tv_rate_of_pin);
        qtyOcText = (TextView) findViewById(R.id.tv_qty_oc);
        orderButton1 = (OrderButton) findViewById(R.id.ob_tag1);
        orderButton2 = (OrderButton) findViewById(R.id.ob_tag2);
        orderButton3 = (OrderButton) findViewById(R.id.ob_tag3);


        // When no money total was passed in, the total is fetched by loading the first proportion
        // page, whose callback writes sumStockMoney into qtyMoneyText.
        String qtyMoney = getIntent().getStringExtra("this_qty_money");
        if (StringUtils.isEmpty(qtyMoney)) {
            loadStockProportion(0);
        }
        currencySymbol = getString(R.string.rmb_tab);
        qtyMoneyText.setText(qtyMoney);
        pinRateText.setTextColor(getColorValue(R.color.num_text));
        // The pin-ratio tab is highlighted initially, matching isPinRatioMode being true.
        tagRow1.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * Every keyword change from the search box stores the keyword and reloads page 0 in the
     * current mode. Both stock loaders send that keyword. The scan icon is hidden.
     */
    private void initEditText() {
        EditText findText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.GONE);
        findText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                CommodityStocksActivity.this.keyWord = keyWord;
                reloadList(0);
            }
        });
        findText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, findText, listView, false);
    }

    /**
     * Builds mParams from the intent. A category_code adds an eq filter on field category_name
     * (table alias bg) with the code as value, and a warehouse other than "all" adds an eq
     * warehouse filter. With both present, the order is warehouse then category. With neither,
     * mParams stays null. Example: code "01" with warehouse "all" gives just the category
     * parameter.
     */
    private void initData() {
        String qtyMoney = getIntent().getStringExtra("this_qty_money");
        if (StringUtils.isEmpty(qtyMoney)) {
            loadStockProportion(0);
        }
        currencySymbol = getString(R.string.rmb_tab);
        // 视图尚未初始化时，金额在initStatusViews中再设置
        if (qtyMoneyText != null) {
            qtyMoneyText.setText(qtyMoney);
        }


        String typeCode = getIntent().getStringExtra("category_code");
        String typeWarehouse = getIntent().getStringExtra("warehouse");
        // The passed warehouse becomes the title and adjustment warehouse for goods mode.
        warehouseName = typeWarehouse;

        FieldFilterParameter categerParam = null;
        FieldFilterParameter warehouseParam = null;

        if (StringUtils.isNotEmpty(typeCode)) {
            categerParam = new FieldFilterParameter();
            categerParam.setDisplayName(getIntent().getStringExtra("category_name"));
            categerParam.setName("goods_category_name");
            FieldFilter fieldFilter = new FieldFilter();
            fieldFilter.setValue(typeCode);
            fieldFilter.setField("category_name");
            fieldFilter.setOperator(FieldFilter.Operator.eq);
            fieldFilter.setIsSubquery(false);
            fieldFilter.setTableAlias("bg");
            FieldFilter[] fieldFilters = new FieldFilter[]{fieldFilter};
            categerParam.setFieldFilters(fieldFilters);
        }

        // Choosing "all" adds no warehouse filter, so the query covers every warehouse.
        if (StringUtils.isNotEmpty(typeWarehouse) && !typeWarehouse.equals(getString(R.string.all))) {
            warehouseParam = new FieldFilterParameter();
            warehouseParam.setDisplayName(typeWarehouse);
            warehouseParam.setName("warehouse");
            FieldFilter warehouseFilter1 = new FieldFilter();
            warehouseFilter1.setValue(typeWarehouse);
            warehouseFilter1.setField("warehouse");
            warehouseFilter1.setOperator(FieldFilter.Operator.eq);
            warehouseFilter1.setIsSubquery(false);
            warehouseFilter1.setTableAlias("bg");

            FieldFilter[] fieldFilter1 = new FieldFilter[]{warehouseFilter1};
            warehouseParam.setFieldFilters(fieldFilter1);

        }

        if (categerParam != null && warehouseParam != null) {
            mParams = new FieldFilterParameter[]{warehouseParam, categerParam};
        } else if (categerParam != null) {
            mParams = new FieldFilterParameter[]{categerParam};
        } else if (warehouseParam != null) {
            mParams = new FieldFilterParameter[]{warehouseParam};
        }
    }

    /**
     * In stock-list view this resets the sort to quantity descending for the current mode. The
     * second button is relabelled as sale qty for goods or money for categories, and the name
     * button is hidden for categories. In analysis view it sets the starting order for the active
     * tab and marks ob_tag3 as the selected column. The previously selected button is switched off
     * in both cases.
     */
    private void initOrderButtons() {
        if (BooleanUtils.isFalse(isCurrentInventory)) {
            // 初始化顶上的排序
            OrderButton stockOb = (OrderButton) findViewById(R.id.ob_stock);
            OrderButton saleQtyOb = (OrderButton) findViewById(R.id.ob_sale_qty);
            goodsNameOrderButton = (OrderButton) findViewById(R.id.ob_goods_name);

            if (showGoods) {
                sortOrders = LoadGoodsStockListAsyncTask.qtyDescOrders;
                saleQtyOb.setText(R.string.sale_qty);
                goodsNameOrderButton.setText(R.string.goods_name);
                goodsNameOrderButton.setVisibility(View.VISIBLE);

            } else {
                sortOrders = LoadGoodsStockListAsyncTask.qtyDescOrdersForGoodsCategory;
                saleQtyOb.setText(R.string.money_colon);
                goodsNameOrderButton.setVisibility(View.GONE);
            }
            // 默认选中库存排序按钮
            if (selectedOrderButton != null && !selectedOrderButton.equals(stockOb)) {
                selectedOrderButton.orderSelectOff();
            }
            stockOb.orderSelectOn(R.mipmap.arrow_desc);
            stockOb.setChecked(true);
            selectedOrderButton = stockOb;
        } else {
            // 库存分析的排序按钮
            OrderButton dynamicPinRatioOb = (OrderButton) findViewById(R.id.ob_tag3);
            // The pin-ratio tab starts with dynamicPinRatioAscOrders, the same order a checked
            // ob_tag3 assigns in onOrderButtonClick.
            if (isPinRatioMode) {
                dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioAscOrders;
            } else {
                stockProportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
            }
            dynamicPinRatioOb.setRightImage(R.mipmap.arrow_desc);
            dynamicPinRatioOb.setTextColor(getResources().getColor(R.color.main_color));
            dynamicPinRatioOb.setBackgroundResource(R.drawable.underline_green_bottom_qty);
            dynamicPinRatioOb.setChecked(true);
            if (selectedOrderButton != null && !selectedOrderButton.equals(dynamicPinRatioOb)) {
                selectedOrderButton.orderSelectOff();
            }
            selectedOrderButton = dynamicPinRatioOb;
        }

    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * Every header button, tab, column button and toggle routes to onClick on this activity.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_back, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_stock, this);
        setViewClickListener(R.id.ob_sale_qty, this);
        setViewClickListener(R.id.tv_right, this);
        setViewClickListener(R.id.ob_goods_name, this);
        currentInventoryText.setOnClickListener(this);
        warehouseText.setOnClickListener(this);
        tagRow1.setOnClickListener(this);
        tagRow2.setOnClickListener(this);
        orderButton1.setOnClickListener(this);
        orderButton2.setOnClickListener(this);
        orderButton3.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    /**
     * An open search edit is cancelled before any click is handled, so a stale keyword edit cannot
     * fire after the view changes.
     */
    @Override
    public void onClick(View v) {
        // 手动实时停止编辑
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            // Cancel button of the adjust dialog; dialog was assigned when that dialog opened.
            case R.id.btn_cancel: // 取消修改库存
                dialog.cancel();
                break;
            // Switching between goods and category mode drops any drilled-down category. The sort
            // buttons are reset for the new mode before the list reloads from page 0. Each mode
            // keeps the warehouse of its own filter, so the title and the stock adjustment follow
            // the list.
            case R.id.tv_right: {
                categoryCode = null;
                // Example: in goods mode with warehouseName "W1" and the other slot "all",
                // switching to categories shows "(all)" and keeps "W1" for switching back.
                String shownWarehouseName = otherModeWarehouseName;
                otherModeWarehouseName = warehouseName;
                warehouseName = shownWarehouseName;
                titleSmallText.setText("(" + warehouseName + ")");
                if (showGoods) {
                    rightText.setText(R.string.stock_details);
                    showGoods = false;
                    initOrderButtons();

                } else {
                    rightText.setText(R.string.category_stock);
                    showGoods = true;
                    initOrderButtons();
                }
                // After the branch above the order buttons have been reset for the new mode, then
                // page 0 of the new mode loads.
                initOrderButtons();
                reloadList(0);
                break;
            }
            // Opens the selector with the current warehouse label and the loaded warehouse list.
            // The choice comes back through onActivityResult under CAR_SALES_WAREHOUSE.
            case R.id.txt_warehouse: {
                startSelector(R.string.title_select_car_salse_warehouse, warehouseText.getText().toString(), warehouseSelectors,
                        Common.CAR_SALES_WAREHOUSE, Common.CAR_SALES_WAREHOUSE);
                break;
            }
            // Confirms the adjust dialog and sends the edited unit counts.
            case R.id.btn_ok: // 确定修改库存
                showLoading(R.string.in_process_of_update);
                // 按照新的库存记录更新库存
                adjustGoodsStock();
                break;
            // The order panel animation is created on first use with this button and list, then
            // toggled on every later click.
            case R.id.ob_order: // 排序
                if (null == orderViewAnimation) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            // Goods screen callback: a differing result replaces mParams and a null result clears
            // it, then page 0 reloads. The title warehouse is then re-derived from the first
            // parameter named warehouse whose first filter is on field warehouse with a non-empty
            // value, and is "all" otherwise. Example: a warehouse parameter with value W1 gives
            // "(W1)". The load reads mParams rather than warehouseName, so reloading before the
            // title update changes nothing in the query.
            case R.id.ob_screen: { // 显示筛选页面
                if (showGoods) {
                    screenManager.showDemoFragment(LoadGoodsStockFieldFilterParameterListAsyncTask.class, mParams,
                            "goods", new NewTreeScreenFragment.ScreenCallbacks() {
                                @Override
                                public void callback(ScreenResult screenResult) {
                                    if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {
                                        mParams = screenResult.getParams();
                                    } else if (screenResult == null) {
                                        mParams = null;
                                    }
                                    showLoading();
                                    reloadList(0);//查询数据
                                    warehouseName = getResources().getString(R.string.all);
                                    if (mParams != null && mParams.length > 0) {
                                        for (int i = 0, size = mParams.length; i < size; i++) {
                                            if ("warehouse".equals(mParams[i].getName()) && mParams[i].getFieldFilters() != null
                                                    && mParams[i].getFieldFilters().length > 0
                                                    && StringUtils.isNotEmpty(mParams[i].getFieldFilters()[0].getField())
                                                    && mParams[i].getFieldFilters()[0].getField().equals("warehouse")
                                                    && StringUtils.isNotEmpty(mParams[i].getFieldFilters()[0].getValue().toString())) {
                                                warehouseName = mParams[i].getFieldFilters()[0].getValue().toString();
                                                break;
                                            }
                                        }
                                    } else {
                                        warehouseName = getResources().getString(R.string.all);
                                    }
                                    titleSmallText.setText("(" + warehouseName + ")");
                                }
                            });
                } else {
                    // 商品类别
                    screenManager.show(LoadGoodsCategoryStockFieldFilterParameterListAsyncTask.class,
                            categoryParams, new ScreenFragment.ScreenCallback() {
                                @Override
                                public void callback(ScreenResult screenResult) {
                                    if (screenResult != null
                                            && !screenManager.compare(screenResult.getParams(), categoryParams)) {
                                        categoryParams = screenResult.getParams();
                                        categoryCode = null;
                                        showLoading();
                                        reloadList(0);//查询数据
                                        warehouseName = getResources().getString(R.string.all);
                                        if (categoryParams != null && categoryParams.length > 0) {
                                            for (int i = 0, size = categoryParams.length; i < size; i++) {
                                                if ("warehouse".equals(categoryParams[i].getName()) && categoryParams[i].getFieldFilters() != null
                                                        && categoryParams[i].getFieldFilters().length > 0
                                                        && StringUtils.isNotEmpty(categoryParams[i].getFieldFilters()[0].getField())
                                                        && categoryParams[i].getFieldFilters()[0].getField().equals("warehouse")
                                                        && StringUtils.isNotEmpty(categoryParams[i].getFieldFilters()[0].getValue().toString())) {
                                                    warehouseName = categoryParams[i].getFieldFilters()[0].getValue().toString();
                                                    break;
                                                }
                                            }
                                        } else {
                                            warehouseName = getResources().getString(R.string.all);
                                        }
                                        titleSmallText.setText("(" + warehouseName + ")");
                                    }
                                }
                            });
                }

                break;
            }

            // Inside a drilled category this returns straight to the top category level, clearing
            // both the code and the filters, rather than going up one level. Otherwise it closes
            // the activity.
            case R.id.iv_back:
                if (!showGoods && StringUtils.isNotEmpty(categoryCode)) {
                    categoryCode = null;
                    categoryParams = null;
                    loadCategoryList(0);
                } else {
                    this.finish();
                }
                break;
            // Stock-list column buttons; their sort field and direction are resolved in
            // onOrderButtonClick.
            case R.id.ob_stock:
            case R.id.ob_sale_qty:
            case R.id.ob_goods_name:
                onOrderButtonClick((OrderButton) v);
                break;
            // Switches the analysis to pin ratio: relabels the three columns, resets the tab's
            // order, swaps the adapter and loads page 0.
            case R.id.tr_tag1: {
                selectTag(pinRateText, tagRow1);
                orderButton1.setText(R.string.qty_tag);
                orderButton2.setText(R.string.pin_than);
                orderButton3.setText(R.string.sale_day);
                isPinRatioMode = true;
                initOrderButtons();
                pullToRefreshListView.setAdapter(classificationAdapter);
                loadByMode(0);
                break;
            }
            // Switches the analysis to stock proportion with its own column labels and adapter,
            // then loads page 0.
            case R.id.tr_tag2: {
                selectTag(qtyOcText, tagRow2);
                orderButton1.setText(R.string.number);
                orderButton2.setText(R.string.qty_tag);
                orderButton3.setText(R.string.qty_oc);
                isPinRatioMode = false;
                initOrderButtons();//初始化排序按钮
                pullToRefreshListView.setAdapter(proportionAdapter);
                loadByMode(0); //查询数据
                break;
            }
            // Flips between stock list and analysis, updates the visible layouts, then loads the
            // first page of whichever view is now shown.
            case R.id.tv_current_inventory: {
                // 在分类库存和当前库存两种维度之间切换
                if (isCurrentInventory) {
                    isCurrentInventory = false;
                    dimension = "classification_inventory";
                } else {
                    isCurrentInventory = true;
                    dimension = "current_inventory";
                }
                refreshModeViews();
                if ("classification_inventory".equals(dimension)) {
                    if (!showGoods) {
                        // 商品类别库存
                        loadCategoryList(0);
                    } else {
                        // 商品 库存
                        loadingData(0);
                    }
                } else {
                    loadByMode(0);
                }
                break;
            }
            // The analysis column buttons (ob_tag1..ob_tag3) have no case of their own and reach
            // sorting through this branch.
            default: {
                if (v instanceof OrderButton) {
                    onOrderButtonClick((OrderButton) v);
                }
                break;
            }
        }

    }

    /**
     * Shows one of two layouts. The stock view shows the title, warehouse label, switch text, both
     * list panels and the stock list, and hides the analysis header and pin-rate area. The
     * analysis view does the reverse, and also renames the toggle to category stock.
     */
    private void refreshModeViews() {
        if ("classification_inventory".equals(dimension)) {
            setTitle(R.string.title_goods_category_details);
            currentInventoryText.setText(R.string.inentory_analysis);
            titleSmallText.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_down).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_up).setVisibility(View.VISIBLE);
            findViewById(R.id.lv_goods_stock_list).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_qty_up).setVisibility(View.GONE);
            findViewById(R.id.ll_rate_pin).setVisibility(View.GONE);
        } else {
            setTitle(R.string.this_qty);
            currentInventoryText.setText(R.string.category_stock);
            titleSmallText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            findViewById(R.id.layout_down).setVisibility(View.GONE);
            findViewById(R.id.layout_up).setVisibility(View.GONE);
            findViewById(R.id.lv_goods_stock_list).setVisibility(View.GONE);
            findViewById(R.id.tr_qty_up).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_rate_pin).setVisibility(View.VISIBLE);
        }
    }

    /**
     * All tab colours and backgrounds are reset first, then the chosen label gets the highlight
     * colour and its row gets the red underline, so only one tab appears selected.
     */
    private void selectTag(TextView textView, TableRow tableRow) {
        pinRateText.setTextColor(getColorValue(R.color.common_text_black));
        qtyOcText.setTextColor(getColorValue(R.color.gray_text));
        tagRow1.setBackgroundResource(R.color.normality_color);
        tagRow2.setBackgroundResource(R.color.normality_color);

        textView.setTextColor(getColorValue(R.color.num_text));
        tableRow.setBackgroundResource(R.drawable.underline_red_bottom);

    }

    /**
     * 初始化商品库存适配器
     */
    private void initAdapter() {

        adapter = new CommonAdapter<GoodsStockVo>(this, R.layout.item_goods_stock_list) {

            @Override
            public void convert(int position, ViewHolder holder, GoodsStockVo goodsStockVo) {
                // 设置 商品 名称、图片、规格
                holder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_goods_default);
                holder.setImageUri(R.id.iv_icon_goods, goodsStockVo.getHeaderImageUrl(), goodsStockVo.getGoodsId());
                if (showGoods) {//商品库存
                    holder.setText(R.id.txt_goods_name, goodsStockVo.getName());
                    holder.getView(R.id.iv_icon_goods).setVisibility(View.VISIBLE);
                    holder.getView(R.id.txt_goods_codes).setVisibility(View.GONE);
                } else {
                    // Category rows put the code in its own view after "name/".
                    holder.setText(R.id.txt_goods_name, goodsStockVo.getCategoryName() + "/");
                    holder.setText(R.id.txt_goods_codes, ObjectUtils.toString(goodsStockVo.getCategoryCode()));
                    holder.getView(R.id.iv_icon_goods).setVisibility(View.GONE);
                    holder.getView(R.id.txt_goods_codes).setVisibility(View.VISIBLE);
                }
                String spec = "";
                if (StringUtils.isNotEmpty(goodsStockVo.getSpec())) {
                    spec = "/" + goodsStockVo.getSpec();
                }
                // The spec is appended only when the format preference is on. The empty append
                // keeps the name text unchanged.
                if (showGoodsFormat) {
                    holder.append(R.id.txt_goods_name, spec);
                } else {
                    holder.append(R.id.txt_goods_name, "");
                }
                if (showGoods) {
                    holder.getView(R.id.txt_stock_rate).setVisibility(View.GONE);
                    holder.getView(R.id.tv_stock_rate).setVisibility(View.GONE);
                    holder.getView(R.id.txt_goods_barcode).setVisibility(View.VISIBLE);
                    // 如果条码有则显示条码，否则显示货号
                    if (StringUtils.isNotEmpty(goodsStockVo.getBarcode())) {
                        holder.setText(R.id.txt_goods_barcode, goodsStockVo.getBarcode());

                    } else if (StringUtils.isEmpty(goodsStockVo.getBarcode()) && StringUtils.isNotEmpty(goodsStockVo.getCode())) {
                        String code = "[" + ObjectUtils.toString(goodsStockVo.getCode()) + "]";
                        holder.setText(R.id.txt_goods_barcode, code);
                    } else {
                        holder.setText(R.id.txt_goods_barcode, ObjectUtils.toString(goodsStockVo.getCode()));
                    }
                    holder.getView(R.id.layout_bottom).setVisibility(View.VISIBLE);
                    holder.getView(R.id.layout_bottom1).setVisibility(View.GONE);
                    holder.setText(R.id.tv_qty, getString(R.string.qty_colon));
                    // OrderUtils renders the stock in the goods' large, middle and base units
                    // according to its sale mode and conversion quantities.
                    holder.setText(R.id.txt_goods_stock, OrderUtils.getQtyUnitText(goodsStockVo.getSaleMode(),
                            goodsStockVo.getStockQty(), goodsStockVo.getLuQty(), goodsStockVo.getMidQty(),
                            goodsStockVo.getLuUnit(), goodsStockVo.getMidUnit(), goodsStockVo.getUnit()));
                    // 设置 库存 单位和 金额
                    holder.setText(R.id.txt_goods_stock_money, formatMoneyText(goodsStockVo.getMoney()) + "/");
                    holder.setText(R.id.txt_stock_rate_l, NumberFormatUtils.formatToGroupDecimal(goodsStockVo.getStockRate()) + "%");
                    holder.setText(R.id.txt_sale_qty, OrderUtils.getQtyUnitText(goodsStockVo.getSaleMode(),
                            goodsStockVo.getAvailableQty(), goodsStockVo.getLuQty(), goodsStockVo.getMidQty(),
                            goodsStockVo.getLuUnit(), goodsStockVo.getMidUnit(), goodsStockVo.getUnit()));

                    // Goods rows use the tr_qty_money1 layout. INVISIBLE, unlike GONE, keeps its
                    // space when cost is hidden, so rows keep the same height.
                    holder.getView(R.id.tr_qty_money).setVisibility(View.GONE);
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
                    // Category quantities are plain numbers without unit names, because a category
                    // mixes goods with different units.
                    holder.setText(R.id.txt_goods_stock, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty()));
                    if (showCostPrice) {
                        holder.getView(R.id.tr_qty_money).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tr_qty_money).setVisibility(View.INVISIBLE);
                    }
                    holder.setText(R.id.txt_brand_stock_money, formatMoneyText(goodsStockVo.getMoney()));
                    // 整、中、散数量
                    holder.getView(R.id.layout_bottom).setVisibility(View.GONE);
                    holder.getView(R.id.layout_bottom1).setVisibility(View.VISIBLE);
                    holder.setText(R.id.txt_whole_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getLuStockQty()));
                    // The middle count row is made INVISIBLE when no middle quantity exists,
                    // keeping the layout aligned.
                    if (goodsStockVo.getMidStockQty() != null) {
                        holder.setText(R.id.txt_center_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getMidStockQty()));
                        holder.getView(R.id.tr_center_num).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tr_center_num).setVisibility(View.INVISIBLE);
                    }
                    holder.setText(R.id.txt_scattered_num, NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getScatStockQty()));
                }
            }
        };
    }

    /**
     * Pin-ratio rows show name, stock money, pin ratio and turnover days. Turnover days are 100 /
     * ratio × stockAnalyseDays, rounded half-down to an integer. Example: ratio 25 and 30 days
     * gives 4 × 30 = 120. A zero ratio leaves the cell blank instead of dividing by zero.
     */
    private void initClassificationAdapter() {
        classificationAdapter = new CommonAdapter<StockDynamicPinRatioVo>(this, R.layout.item_rate_of_pin) {
            @Override
            public void convert(int position, ViewHolder holder, StockDynamicPinRatioVo stockDynamicPinRatioVo) {
                holder.setText(R.id.txt_goods_name, stockDynamicPinRatioVo.getName());
                holder.setText(R.id.txt_sale, currencySymbol
                        + NumberFormatUtils.formatToGroupThousandDecimal(stockDynamicPinRatioVo.getStockMoney(), false));
                // 动销率
                holder.setText(R.id.txt_qty, NumberFormatUtils
                        .formatToDecimal(stockDynamicPinRatioVo.getDynamicPinRatio()) + "%");
                // 周转天数 = 100 / 动销率 * 库存分析天数
                if (NumberUtils.isNotZero(stockDynamicPinRatioVo.getDynamicPinRatio())) {
                    holder.setText(R.id.txt_pin_than, NumberFormatUtils.formatToInteger(NumberUtils
                            .multiply(NumberUtils.divide(new BigDecimal(100),
                                    stockDynamicPinRatioVo.getDynamicPinRatio()), new BigDecimal(stockAnalyseDays)).setScale(0, BigDecimal.ROUND_HALF_DOWN)));
                } else {
                    holder.setText(R.id.txt_pin_than, "");
                }
                // Alternating backgrounds separate even and odd rows.
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.report_tag_bar_back2);
                }
            }
        };
    }

    /**
     * Proportion rows show name, multi-unit stock quantity, stock money and its share as a
     * percentage, with alternating backgrounds.
     */
    private void initProportionAdapter() {
        proportionAdapter = new CommonAdapter<StockProportionVo>(this, R.layout.item_qty_oc) {
            @Override
            public void convert(int position, ViewHolder holder, StockProportionVo stockProportionVo) {
                holder.setText(R.id.txt_goods_name, stockProportionVo.getName());
                holder.setText(R.id.txt_stock_qty, OrderUtils.getOrderQtyUnitText(stockProportionVo.getSaleMode(),
                        stockProportionVo.getStockQty(), stockProportionVo.getLuQty(), stockProportionVo.getMidQty(),
                        stockProportionVo.getLuUnit(), stockProportionVo.getMidUnit(), stockProportionVo.getUnit()));

                holder.setText(R.id.txt_qty, currencySymbol
                        + NumberFormatUtils.formatToGroupThousandDecimal(stockProportionVo.getStockMoney(), false));
                // 占比
                holder.setText(R.id.txt_qty_oc, NumberFormatUtils.formatToDecimal(stockProportionVo.getStockRate())
                        + "%");

                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.navigation_back);
                }
            }
        };
    }

    /**
     * Besides pull up, reaching the last row also requests page. For goods, loadingData's
     * loadingNextPage flag drops that request while another next-page load is running.
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_stock_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);

        //设置侧滑栏事件
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                reloadList(page);
            }
        });
    }

    /**
     * The footer acts as a "load more" button that loads footerPage. It is hidden when a later
     * page comes back empty and shown again by any page-0 load. The starting adapter follows
     * isPinRatioMode.
     */
    private void initFooterListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_list);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(startRefreshListener);
        footerView = View.inflate(this, R.layout.footer_qty_report, null);
        pullToRefreshListView.addFooterView(footerView);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadByMode(footerPage);
            }
        });
        if (isPinRatioMode) {
            pullToRefreshListView.setAdapter(classificationAdapter);
        } else {
            pullToRefreshListView.setAdapter(proportionAdapter);
        }

    }

    // 根据维度查询数据
    private void loadByMode(final int pageIndex) {
        if (isPinRatioMode) {
            loadPinRatio(pageIndex);
        } else {
            loadStockProportion(pageIndex);
        }
    }

    /**
     * Loads one stock proportion page for warehouse (null for all) in stockProportionOrders. Page
     * 0 replaces the rows and sets footerPage to 1, and later pages append and advance footerPage.
     * Example: footer tapped with footerPage 1 loads page 1 and leaves footerPage 2. Whatever the
     * outcome, the refresh indicator and loading dialog are closed at the end.
     */
    private void loadStockProportion(final int pageIndex) {
        LoadStockProportionAsyncTask task = new LoadStockProportionAsyncTask(CommodityStocksActivity.this, pageIndex, warehouse,
                null, stockProportionOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadStockProportionAsyncTaskResult>() {
            @Override
            public void action(LoadStockProportionAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        // A DB-error status is handled with the same steps as SUCCESS below.
                        case AsyncTaskResult.ERROR_DB: {
                            List<StockProportionVo> stockProportionVos = result.getStockProportionVos();
                            if (NumberUtils.isNotZero(result.getSumStockMoney())) {
                                qtyMoneyText.setText(currencySymbol
                                        + NumberFormatUtils.formatToSmartGroupThousandDecimal(result.getSumStockMoney()));
                            }
                            // On page 0, footerPage is set to 1 so the next footer tap asks for
                            // the second page.
                            if (pageIndex == 0) {
                                footerPage = 1;
                                proportionAdapter.notifyDataSetChanged(stockProportionVos);
                                footerView.setVisibility(View.VISIBLE);
                            } else {
                                footerPage++;
                                proportionAdapter.addItems(stockProportionVos);
                                if (stockProportionVos.size() == 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                            if (CollectionUtils.isEmpty(stockProportionVos)) {
                                showEmptyMessage(result, pageIndex);
                            }
                            loadErrorViewManager.hide();
                            break;
                        }
                        case AsyncTaskResult.SUCCESS: {
                            List<StockProportionVo> stockProportionVos = result.getStockProportionVos();
                            if (NumberUtils.isNotZero(result.getSumStockMoney())) {
                                qtyMoneyText.setText(currencySymbol
                                        + NumberFormatUtils.formatToSmartGroupThousandDecimal(result.getSumStockMoney()));
                            }
                            if (pageIndex == 0) {
                                footerPage = 1;
                                proportionAdapter.notifyDataSetChanged(stockProportionVos);
                                footerView.setVisibility(View.VISIBLE);
                            } else {
                                footerPage++;
                                proportionAdapter.addItems(stockProportionVos);
                                if (stockProportionVos.size() == 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                            if (CollectionUtils.isEmpty(stockProportionVos)) {
                                showEmptyMessage(result, pageIndex);
                            }
                            loadErrorViewManager.hide();
                            break;
                        }
                        // Other statuses go to the shared message handler. Its error callback
                        // shows the error view, and that view's retry reloads page 0.
                        default: {
                            AsyncTaskUtils.handleMessage(CommodityStocksActivity.this, result,
                                    Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            showLoadError(message);

                                        }

                                    });
                            break;
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.loading_fail));
                }
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadStockProportion(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Loads one pin-ratio page for warehouse in dynamicPinRatioOrders, with the same footer paging
     * as the proportion load. Only SUCCESS fills the list and this load does not touch the money
     * total.
     */
    private void loadPinRatio(final int pageIndex) {
        LoadStockDynamicPinRatioAsyncTask task = new LoadStockDynamicPinRatioAsyncTask(CommodityStocksActivity.this, pageIndex,
                warehouse, null, dynamicPinRatioOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadStockDynamicPinRatioAsyncTaskResult>() {
            @Override
            public void action(LoadStockDynamicPinRatioAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            List<StockDynamicPinRatioVo> stockDynamicPinRatioVos = result.getStockDynamicPinRatioVos();
                            if (pageIndex == 0) {
                                footerPage = 1;
                                classificationAdapter.notifyDataSetChanged(stockDynamicPinRatioVos);
                                footerView.setVisibility(View.VISIBLE);
                            } else {
                                footerPage++;
                                classificationAdapter.addItems(stockDynamicPinRatioVos);
                                if (stockDynamicPinRatioVos.size() == 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                            if (CollectionUtils.isEmpty(stockDynamicPinRatioVos)) {
                                showEmptyMessage(result, pageIndex);
                            }
                            loadErrorViewManager.hide();
                            break;
                        }
                        default: {
                            AsyncTaskUtils.handleMessage(CommodityStocksActivity.this, result,
                                    Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            showLoadError(message);
                                        }
                                    });
                            break;
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result,
                            R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result,
                            R.string.loading_fail));
                }
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadPinRatio(0);
                    }
                });
            }
        });
        task.execute();

    }

    /**
     * Page 0 reports "no data" and later pages report "no more data". A message carried by the
     * result takes priority over either default string.
     */
    private void showEmptyMessage(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result,
                    R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result,
                    R.string.no_more_data));
        }

    }

    /**
     * 加载仓库名称列表
     */
    public void loadWarehouse() {
        LoadWarehouseListAsyncTask asyncTask = new LoadWarehouseListAsyncTask(CommodityStocksActivity.this, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                if (null != result) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            List<String> warehouseList = result.getWarehouses();
                            warehouseNames = new ArrayList<String>();
                            warehouseNames.add(getString(R.string.all));
                            if (CollectionUtils.isNotEmpty(warehouseList)) {
                                for (int i = 0, size = warehouseList.size(); i < size; i++) {
                                    warehouseNames.add(warehouseList.get(i));
                                }
                            }
                            settingSelector();
                            break;
                        }
                        default: {
                            AsyncTaskUtils.handleMessage(CommodityStocksActivity.this, result, Common.LOAD);
                        }
                    }
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * Turns each warehouse name into a SelectorObject, keeping the order with "all" first. An
     * empty name list leaves warehouseSelectors unchanged.
     */
    public void settingSelector() {
        if (CollectionUtils.isNotEmpty(warehouseNames)) {
            warehouseSelectors = new ArrayList<SelectorObject>();
            for (int i = 0, size = warehouseNames.size(); i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(warehouseNames.get(i));
                warehouseSelectors.add(selectorObject);
            }
        }
    }

    /**
     * 加载商品库存列表
     */
    private void loadingData(final int pageIndex) {
        if (pageIndex != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        LoadGoodsStockListAsyncTask task = new LoadGoodsStockListAsyncTask(CommodityStocksActivity.this, pageIndex, keyWord,
                "goods", GoodsSelectType.all, mParams, sortOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockListAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsStockListAsyncTaskResult result) {
                if (pageIndex != 0) {
                    loadingNextPage = false;
                }
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            List<GoodsStockVo> goodsStockVolist = result.getGoodsStockVos();
                            // Aggregated totals for the whole query, shown by showStockTotal
                            // beside the list.
                            GoodsStockVo goodsStockVo = result.getCountGoodsStockVo();
                            if (CollectionUtils.isEmpty(goodsStockVolist)) {
                                if (pageIndex == 0) {
                                    page = 1;
                                    // An empty first page also clears the rows from the previous
                                    // query.
                                    ToastUtils.showShort(R.string.no_data);
                                    adapter.notifyDataSetChanged(null);
                                } else {
                                    ToastUtils.showShort(R.string.no_more_data);
                                    page++;
                                }
                            } else {
                                if (pageIndex == 0) {
                                    adapter.notifyDataSetChanged(goodsStockVolist);
                                    page = 1;
                                } else {
                                    adapter.addItems(goodsStockVolist);
                                    page++;
                                }
                            }
                            showStockTotal(goodsStockVo);
                            loadErrorViewManager.hide();
                            break;
                        }
                        default: {
                            AsyncTaskUtils.handleMessage(CommodityStocksActivity.this, result,
                                    Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            showLoadError(message);
                                        }
                                    });
                            break;
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result,
                            R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result,
                            R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadingData(0);
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 加载商品类别库存列表
     */
    private void loadCategoryList(final int pageIndex) {
        LoadGoodsStockListAsyncTask task = new LoadGoodsStockListAsyncTask(CommodityStocksActivity.this, pageIndex, keyWord,
                "goodsCategory", categoryCode, categoryParams, sortOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsStockListAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsStockListAsyncTaskResult result) {
                if (null != result) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            List<GoodsStockVo> goodsStockVolist = result.getGoodsStockVos();
                            GoodsStockVo goodsStockVo = result.getCountGoodsStockVo();
                            // 所选类别下没有子类别时，打开该类别的商品库存页面，并退回上一级类别
                            if (StringUtils.isNotEmpty(categoryCode) && CollectionUtils.isEmpty(goodsStockVolist)) {
                                if (pageIndex == 0) {
                                    page = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("load_type", "category_stock");
                                    bundle.putString("category_code", categoryCode);
                                    bundle.putString("category_name", categoryName);
                                    bundle.putString("warehouse", warehouseName);
                                    startActivity(GoodsStockListActivity.class, bundle);
                                    if (StringUtils.isNotEmpty(categoryCode) && categoryCode.length() >= 2) {
                                        categoryCode = categoryCode.substring(0, categoryCode.length() - 2);
                                    } else {
                                        categoryCode = null;
                                    }
                                } else {
                                    ToastUtils.showShort(R.string.no_more_data);
                                    page++;
                                }
                                listView.onRefreshComplete();
                                dismissLoading();

                                return;
                            }

                            // An empty result at the top level, or on a later page, follows the
                            // same empty handling as the goods list.
                            if (CollectionUtils.isEmpty(goodsStockVolist)) {
                                if (pageIndex == 0) {
                                    page = 1;
                                    ToastUtils.showShort(R.string.no_data);
                                    adapter.notifyDataSetChanged(null);
                                } else {
                                    ToastUtils.showShort(R.string.no_more_data);
                                    page++;
                                }
                            } else {
                                adapter.notifyDataSetChanged(goodsStockVolist);
                            }
                            showStockTotal(goodsStockVo);
                            loadErrorViewManager.hide();
                            break;
                        }
                        default: {
                            AsyncTaskUtils.handleMessage(CommodityStocksActivity.this, result,
                                    Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                        @Override
                                        public void loadError(String message) {
                                            showLoadError(message);
                                        }
                                    });
                            break;
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result,
                            R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result,
                            R.string.loading_fail));
                }
                listView.onRefreshComplete();
                dismissLoading();
            }

            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadCategoryList(0);
                    }
                });
            }
        });


        task.execute();
    }

    /**
     * 显示库存合计数量和金额
     */
    private void showStockTotal(GoodsStockVo countGoodsStockVo) {
        if (countGoodsStockVo != null) {
            // The totals read as whole, middle and loose counts, taken from luStockQty,
            // midStockQty and scatStockQty, as each row's 整/中/散 figures are.
            String stock = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(countGoodsStockVo.getLuStockQty()) + "整 ";
            stock += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(countGoodsStockVo.getMidStockQty()) + "中 ";
            stock += NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(countGoodsStockVo.getScatStockQty()) + "散 ";
            totalQtyText.setText(ObjectUtils.toString(stock));
            totalMoneyText.setText(NumberFormatUtils.formatToGroupThousandDecimal(countGoodsStockVo.getMoney(), true, 4));
        }
    }

    /**
     * 库存重置界面信息填充
     */
    private void fillAdjustDialog(GoodsStockVo item, Window window) {
        if (item != null) {
            BigDecimal bigMeasure = item.getLuQty();
            if (Goods.SaleMode.threeUnitSales.equals(item.getSaleMode())) {
                // With no large-unit quantity, the stock is shown as small units only and the
                // method returns before changing row visibility, so the rows keep their layout
                // defaults.
                if (!NumberUtils.isNotZero(bigMeasure)) {
                    smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getStockQty()));
                    return;
                } else {
                    BigDecimal[] qtyUnit = item.getStockQty().divideAndRemainder(bigMeasure);
                    if (NumberUtils.isNotZero(item.getMidQty())) {
                        BigDecimal[] qtyUnit2 = qtyUnit[1].divideAndRemainder(item.getMidQty());
                        bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyUnit[0]));
                        centerNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyUnit2[0]));
                        smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyUnit2[1]));
                    } else {
                        bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyUnit[0]));
                        centerNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO));
                        smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyUnit[1]));
                    }
                }
                window.findViewById(R.id.tr_big).setVisibility(View.VISIBLE);
                window.findViewById(R.id.tr_center).setVisibility(View.VISIBLE);
                window.findViewById(R.id.tr_small).setVisibility(View.VISIBLE);
            } else if (Goods.SaleMode.bulkSales.equals(item.getSaleMode())) {
                if (!NumberUtils.isNotZero(bigMeasure)) {
                    smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getStockQty()));
                    return;
                } else {
                    BigDecimal[] qtyUnit = item.getStockQty().divideAndRemainder(bigMeasure);
                    bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyUnit[0]));
                    smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(qtyUnit[1]));
                }
                window.findViewById(R.id.tr_big).setVisibility(View.VISIBLE);
                window.findViewById(R.id.tr_center).setVisibility(View.GONE);
                window.findViewById(R.id.tr_small).setVisibility(View.VISIBLE);
            } else if (Goods.SaleMode.entireSales.equals(item.getSaleMode())) {
                bigNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getStockQty()));
                window.findViewById(R.id.tr_big).setVisibility(View.VISIBLE);
                window.findViewById(R.id.tr_center).setVisibility(View.GONE);
                window.findViewById(R.id.tr_small).setVisibility(View.GONE);
            } else {
                smallNumEdit.setText(NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(item.getStockQty()));
                window.findViewById(R.id.tr_big).setVisibility(View.GONE);
                window.findViewById(R.id.tr_center).setVisibility(View.GONE);
                window.findViewById(R.id.tr_small).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reloads the stock list for the current mode and resets the title to match it. Both list
     * loads go through here after search, filtering, sorting, switching and drill-down.
     */
    private void reloadList(int pageIndex) {

        if (showGoods) {
            setTitle(R.string.title_goods_stock_details);
            loadingData(pageIndex);
        } else {
            setTitle(R.string.title_goods_category_details);
            loadCategoryList(pageIndex);
        }

    }

    /**
     * The button's checked state picks the direction: checked means descending with the down
     * arrow, unchecked means ascending. In stock-list view the button id maps to quantity,
     * available quantity or money, or goods name, with separate sets for goods and categories; in
     * category mode the name button leaves sortOrders unchanged. Page 0 then reloads.
     */
    private void onOrderButtonClick(OrderButton orderButton) {
        int resid = R.mipmap.arrow_asc;
        if (BooleanUtils.isFalse(isCurrentInventory)) {
            if (orderButton.isChecked()) {
                switch (orderButton.getId()) {
                    case R.id.ob_stock:
                        if (showGoods) {
                            sortOrders = LoadGoodsStockListAsyncTask.qtyDescOrders;
                        } else {
                            sortOrders = LoadGoodsStockListAsyncTask.qtyDescOrdersForGoodsCategory;
                        }
                        break;
                    case R.id.ob_sale_qty:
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
                resid = R.mipmap.arrow_desc;
            } else {
                switch (orderButton.getId()) {
                    case R.id.ob_stock:
                        if (showGoods) {
                            sortOrders = LoadGoodsStockListAsyncTask.qtyAscOrders;
                        } else {
                            sortOrders = LoadGoodsStockListAsyncTask.qtyAscOrdersForGoodsCategory;
                        }
                        break;
                    case R.id.ob_sale_qty:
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
            if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
                selectedOrderButton.orderSelectOff();
            }
            orderButton.orderSelectOn(resid);
            selectedOrderButton = orderButton;
            showLoading();
            reloadList(0);
        } else {
            if (orderButton.isChecked()) {
                switch (orderButton.getId()) {
                    case R.id.ob_tag1:
                        dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.stockMoneyDescOrders;
                        stockProportionOrders = LoadStockProportionAsyncTask.stockQtyDescOrders;
                        break;
                    case R.id.ob_tag2:
                        dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioDescOrders;
                        stockProportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
                        break;
                    case R.id.ob_tag3:
                        dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioAscOrders;
                        stockProportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
                        break;
                }
                resid = R.mipmap.arrow_desc;
            } else {
                switch (orderButton.getId()) {
                    case R.id.ob_tag1:
                        dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.stockMoneyAscOrders;
                        stockProportionOrders = LoadStockProportionAsyncTask.stockQtyAscOrders;
                        break;
                    case R.id.ob_tag2:
                        dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioAscOrders;
                        stockProportionOrders = LoadStockProportionAsyncTask.stockMoneyAscOrders;
                        break;
                    case R.id.ob_tag3:
                        dynamicPinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioDescOrders;
                        stockProportionOrders = LoadStockProportionAsyncTask.stockMoneyAscOrders;
                        break;
                }
            }
            if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
                selectedOrderButton.orderSelectOff();
            }
            orderButton.orderSelectOn(resid);
            orderButton.setBackgroundResource(R.drawable.underline_green_bottom_qty);
            selectedOrderButton = orderButton;
            showLoading();
            loadByMode(0);
        }


    }

    // 向服务端提交库存修改
    public void adjustGoodsStock() {
        BigDecimal bigNum = NumberUtils.toBigDecimal(bigNumEdit.getText().toString().trim().replace(",", ""));
        BigDecimal middleNum = NumberUtils.toBigDecimal(centerNumEdit.getText().toString().trim().replace(",", ""));
        BigDecimal smallNum = NumberUtils.toBigDecimal(smallNumEdit.getText().toString().trim().replace(",", ""));
        // 异步调整库存
        CorrectGoodsStockAsyncTask task = new CorrectGoodsStockAsyncTask(CommodityStocksActivity.this, goodsId, warehouseName,
                goodsStockId, bigNum, middleNum, smallNum);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result,
                                    R.string.update_success));
                            loadingData(0);
                            break;
                        }
                        default: {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result,
                                    R.string.db_error_update_fail));
                            break;
                        }
                    }
                }
                dialog.cancel();
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 从类别筛选条件中删除类别条件
     */
    private void removeCategoryFilter() {
        if (categoryParams != null && categoryParams.length > 0) {
            FieldFilterParameter[] tempParams = new FieldFilterParameter[categoryParams.length];
            for (int i = 0, size = categoryParams.length; i < size; i++) {
                if ("category".equals(categoryParams[i].getName())) {
                    tempParams = new FieldFilterParameter[categoryParams.length - 1];
                    break;
                }
            }
            int index = 0;
            for (int i = 0, size = categoryParams.length; i < size; i++) {
                if (!"category".equals(categoryParams[i].getName()) && index < tempParams.length) {
                    tempParams[index++] = categoryParams[i];
                }
            }
            categoryParams = tempParams;
        }
    }

    /**
     * Only goods rows get the adjust item. Without the correction permission the item is still
     * shown, but in gray, and tapping it gives the permission toast from the click listener.
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) {

            if (showGoods) {
                SwipeMenuItem mAdjustItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                if (canCorrectStock) {
                    mAdjustItem.setBackground(R.color.main_color);
                } else {
                    mAdjustItem.setBackground(R.color.selected_gray);
                }
                // set item width
                mAdjustItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
                // set item title
                mAdjustItem.setTitle(R.string.adjust);
                // set item title fontsize
                mAdjustItem.setTitleSize(Common.SWIPE_SIZE);
                // set item title font color
                mAdjustItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(mAdjustItem);
            }
        }
    };
    /**
     * Opening the adjust dialog requires the permission and a specific warehouse, because the
     * correction is sent for warehouseName. The dialog is kept in a field so the cancel button,
     * the OK button and the correction callback can close it. The dialog is shown before its
     * window is configured and filled. Afterwards the row's goods and stock ids are recorded and
     * the dialog buttons are routed to onClick.
     */
    OnMenuItemClickListener menuItemClickListener = new OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            if (canCorrectStock) {
                if (StringUtils.isNotEmpty(warehouseName) && !warehouseName.equals(getResources().getString(R.string.all))) {
                    // 创建点击按钮弹出框
                    dialog = new AlertDialog.Builder(CommodityStocksActivity.this).create();
                    dialog.show();

                    // Clearing these flags lets the EditTexts in the AlertDialog window take focus
                    // and receive the soft keyboard.
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.setCanceledOnTouchOutside(true);
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    dialog.getWindow().setAttributes(params);

                    Window window = dialog.getWindow();

                    WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
                    // Example: a screen WIDTH of 1080 gives a dialog 972 wide.
                    p.width = (int) (ScreenInfo.WIDTH * 0.9);
                    window.setAttributes(p);
                    window.setGravity(Gravity.CENTER);
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    window.setContentView(R.layout.item_goods_stock_adjust);
                    window.setBackgroundDrawableResource(R.drawable.frame);
                    // 获取对话框上的视图
                    nameText = (TextView) window.findViewById(R.id.txt_name);
                    barcodeLabel = (TextView) window.findViewById(R.id.tv_barcode);
                    barcodeText = (TextView) window.findViewById(R.id.txt_barcode);
                    specText = (TextView) window.findViewById(R.id.txt_spec);
                    bigNumEdit = (EditText) window.findViewById(R.id.et_big_num);
                    centerNumEdit = (EditText) window.findViewById(R.id.et_center_num);
                    smallNumEdit = (EditText) window.findViewById(R.id.et_small_num);

                    bigUnitText = (TextView) window.findViewById(R.id.txt_big_unit);
                    midUnitText = (TextView) window.findViewById(R.id.txt_center_unit);
                    smallUnitText = (TextView) window.findViewById(R.id.txt_small_unit);

                    // The three quantity fields accept decimal input limited by UNIT_PRICE_SCALE.
                    FieldLengthLimit.setPriceInput(bigNumEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
                    FieldLengthLimit.setPriceInput(centerNumEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
                    FieldLengthLimit.setPriceInput(smallNumEdit, FieldLengthLimit.UNIT_PRICE_SCALE);

                    // 0.2秒后显示输入法
                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) bigNumEdit.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(bigNumEdit, 0);
                        }
                    }, 200);

                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) centerNumEdit.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(centerNumEdit, 0);
                        }
                    }, 200);

                    new Timer().schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) smallNumEdit.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(smallNumEdit, 0);
                        }
                    }, 200);

                    GoodsStockVo item = adapter.getItem(position);
                    nameText.setText(item.getName());
                    // 如果条码有则显示条码，否则显示货号
                    if (StringUtils.isNotEmpty(item.getBarcode())) {
                        barcodeLabel.setText(R.string.barcode_colon);
                        barcodeText.setText(item.getBarcode());
                    } else if (StringUtils.isNotEmpty(item.getCode())) {
                        barcodeLabel.setText(R.string.code_colon);
                        barcodeText.setText(item.getCode());
                    }
                    specText.setText(ObjectUtils.toString(item.getSpec()));
                    bigUnitText.setText(ObjectUtils.toString(item.getLuUnit()));
                    midUnitText.setText(ObjectUtils.toString(item.getMidUnit()));
                    smallUnitText.setText(ObjectUtils.toString(item.getUnit()));
                    fillAdjustDialog(item, window);
                    goodsId = item.getGoodsId();// 记录需要变更库存的商品ID
                    goodsStockId = item.getGoodsStockId();
                    // 对话框上的“取消”、“确定”按钮
                    cancelButton = (Button) window.findViewById(R.id.btn_cancel);
                    okButton = (Button) window.findViewById(R.id.btn_ok);
                    cancelButton.setOnClickListener(CommodityStocksActivity.this);
                    okButton.setOnClickListener(CommodityStocksActivity.this);
                } else {
                    ToastUtils.showLong(R.string.toast_not_select_warehouse);
                }
            } else {
                ToastUtils.showLong("您没有调整商品库存的权限，如需使用请联系后勤人员。");
            }
            return false;
        }
    };

    /**
     * Formats the amount with grouping and a possible ten-thousand unit, then applies the size
     * span below.
     */
    private SpannableStringBuilder formatMoneyText(BigDecimal number) {
        String money = NumberFormatUtils.formatToSmartGroupThousandDecimal(number);
        return formatMoneyText(money);
    }

    /**
     * When the text contains the ten-thousand unit, only the last character is drawn at text_small
     * size, which assumes the unit is the final character. Text without the unit is returned with
     * no span.
     */
    private SpannableStringBuilder formatMoneyText(String text) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        if (text.contains(getString(R.string.ten_thousand))) {
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * Passes the selector type, title, current value and options as extras. requestCode routes the
     * chosen value back into onActivityResult.
     */
    private void startSelector(int titleId, String value, ArrayList<SelectorObject> data, int requestCode, int type) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", titleId);
        intent.putExtra("name", value);
        intent.putExtra("selector", data);
        startActivityForResult(intent, requestCode);
    }

    /**
     * A chosen warehouse updates the label, and "all" becomes a null filter. Both analysis lists
     * then reload from page 0 whichever tab is visible. Only warehouse changes; warehouseName and
     * the stock list are left as they were. A cancelled selection or a null name changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Common.CAR_SALES_WAREHOUSE: {
                    String name = data.getStringExtra("name");
                    if (name != null) {
                        warehouseText.setText(name);
                        if (name.equals(getString(R.string.all))) {
                            name = null;
                        }
                        warehouse = name;
                        loadPinRatio(0);
                        loadStockProportion(0);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Reads the stockAnalyseDays setting behind a cancelable loading dialog. A null integer value
     * falls back to 30 and a missing setting keeps the current value. Pin-ratio rows drawn before
     * the reply use the default 30.
     */
    private void loadStockAnalyseDays() {
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, Setting.Code.stockAnalyseDays);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS: {
                            Setting setting = result.getSetting();
                            if (setting != null) {
                                stockAnalyseDays = setting.getIntegerValue() != null ? setting.getIntegerValue() : 30;
                            }
                            break;
                        }
                        default: {
                            AsyncTaskUtils.handleMessage(CommodityStocksActivity.this, result, Common.LOAD);
                            break;
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CommodityStocksActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }


    /**
     * The hardware back key behaves like the title back button: from a drilled category it returns
     * to the top category level, otherwise it closes the activity.
     */
    @Override
    public void onBackKey() {
        if (!showGoods && StringUtils.isNotEmpty(categoryCode)) {
            categoryCode = null;
            categoryParams = null;
            loadCategoryList(0);
        } else {
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes the key code and class name to NBSActionInstrumentation before the normal key
        // handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }
}
