/*
 * Records a stock count for one warehouse. It pages goods-stock rows from
 * LoadGoodsStockListAsyncTask using the current keyword, select type, filter parameters and sort
 * order. Tapping a row's quantity area opens a keyboard; the entry is turned into a base-unit
 * total and stored in checkStockDetails as current, actual and difference quantities split by sale
 * mode. The matching stock rows go into checkedGoodsStocks, which cart mode shows instead of the
 * paged list. Saving sends the header and details to a save or update task, depending on
 * operationType. In update mode, details handed over through the application object get their
 * actual quantities recomputed against freshly loaded stock.
 */
package ue.ykx.other.goods;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsStockListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsStockListAsyncTaskResult;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsStockVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.LoadGoodsCheckStockFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.SaveCheckStockAsyncTask;
import ue.core.biz.asynctask.UpdateCheckStockAsyncTask;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.entity.CheckStockDtl;
import ue.core.biz.vo.CheckStockDtlVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.view.NewTreeScreenFragmentColon;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NumberKeyboardManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.CheckStockKeyboardFragment;
import ue.ykx.view.OrderButton;

/**
 * 盘点库存
 */
@NBSInstrumented
public class GoodsStockInventoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace handle used by the performance-tracing agent calls that wrap the lifecycle methods.
     */
    public NBSTraceUnit _nbs_trace;
    private NumberKeyboardManager keyboardManager;
    private LoadErrorViewManager loadErrorManager;
    /**
     * Read from the "type" extra, -1 when absent. submitCheckStock saves on 1, updates on 2 and
     * does nothing for any other value; initData reloads goods only for 2.
     */
    private int operationType;      //操作类型
    private ScreenManager screenManager;        //筛选管理
    private View orderLayout;       //排序层
    private OrderViewAnimation orderAnimation;           //排序动画管理
    private OrderButton selectedOrderButton;    //当前选中的排序按钮
    /**
     * Order arrays passed to every list load. They start as code-descending and are replaced by
     * changeOrder.
     */
    private FieldOrder[] fieldOrders;
    private String searchKeyword;   //搜索关键字
    private EditText searchEditText;
    private EditStatusManager editStatusManager;
    private PullToRefreshSwipeMenuListView pullToRefreshListView; //商品列表listView
    private View listLayout;
    private CommonAdapter<GoodsStockVo> goodsStockAdapter;
    /**
     * Header from the "check_stock" extra. It may be null, in which case submitCheckStock creates
     * one before saving.
     */
    private CheckStock checkStock;
    /**
     * One detail per counted goods, found by goods id. Its size drives the cart badge, and being
     * non-empty is required for saving and for cart mode.
     */
    private List<CheckStockDtlVo> checkStockDetails;
    /**
     * Stock rows of counted goods, shown in cart mode. recordQty, computeActualQty and the swipe
     * delete keep it in step with checkStockDetails.
     */
    private List<GoodsStockVo> checkedGoodsStocks;
    private TextView titleSmallText;                //显示盘点的仓库
    private TextView cartCountText;
    private ImageView cartIcon;
    private TextView inStockText;
    private TextView allTypeText;
    /**
     * Filter parameters passed to every load. After buildWarehouseParams or a filter result they
     * carry a warehouse equality filter, if one is known.
     */
    private FieldFilterParameter[] mParams;     //筛选条件
    /**
     * Next page index to request. It is set to 1 after a first-page load and advanced by the
     * callback's rows value after each further page.
     */
    private int page; //当前页
    /**
     * Set while a next-page request is running, so that scroll and pull-up events do not start a
     * second one.
     */
    private boolean loadingNextPage;
    /**
     * Warehouse name from the intent. Quantity entry and submission both require it to be
     * non-empty and different from the localized "all" string.
     */
    private String warehouse;
    /**
     * True while the list shows only checkedGoodsStocks. In that mode, refresh and scroll events
     * rebind that local list instead of loading pages.
     */
    private boolean cartMode = false;
    /**
     * Sent to the load task. The in-stock and all tabs switch it and reload.
     */
    private GoodsSelectType selectType = GoodsSelectType.inStock;       //选择商品的类型，商品查询结果条件
    /**
     * Read once from preferences in initViews. It blanks the system stock numbers and hides the
     * qty and difference rows for goods not yet counted.
     */
    private boolean stockHidden = false;        //是否隐藏库存数量

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // initData runs before initViews because the first load in initViews needs mParams, and
        // the title needs the warehouse that initData reads.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_stock_inventory);
        initData();
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // 1 and 2 are the only values later code acts on.
        this.operationType = intent.getIntExtra("type", -1);
        this.warehouse = intent.getStringExtra("warehouse");
        // Must run after warehouse is read, because the parameters are built from it.
        buildWarehouseParams();         //根据传递过来的warehouse组合查询参数mParams
        this.checkStock = (CheckStock) intent.getSerializableExtra("check_stock");
        //获取上一个页面传递过来盘点单明细
        YkxApplication app = (YkxApplication)getApplication();
        // The detail list is handed over through the application object. Clearing it right away
        // makes the handoff one-shot, and this activity keeps the only reference.
        this.checkStockDetails = app.getCheckStockDetailsList();
        app.setCheckStockDetailsList(null);
        // Only an edit with existing details needs fresh stock, because stored differences are
        // turned back into actual quantities against current stock.
        if(this.operationType == 2 && CollectionUtils.isNotEmpty(this.checkStockDetails)){            //修改盘点单且明细不为空，重新查询商品为实际数量赋值
            reloadCheckStockGoods();        //重新查询商品
        }
    }

    /**
     * 根据传递过来的warehouse组合查询参数mParams
     */
    private void buildWarehouseParams(){
        // With no warehouse, mParams is left as it is, which is null on first use, and loads run
        // without a warehouse filter.
        if(StringUtils.isNotEmpty(this.warehouse)){
            // A single parameter holding one equality filter on the warehouse field. The filter
            // callback in onClick builds the same structure when a filter result lacks a usable
            // warehouse.
            FieldFilterParameter parameter = new FieldFilterParameter();
            parameter.setDisplayName(this.warehouse);
            parameter.setName("warehouse");
            FieldFilter fieldFilter = new FieldFilter();
            fieldFilter.setValue(this.warehouse);
            fieldFilter.setField("warehouse");
            fieldFilter.setOperator(FieldFilter.Operator.eq);
            fieldFilter.setIsSubquery(false);
            fieldFilter.setTableAlias("bg");
            parameter.setFieldFilters(new FieldFilter[]{fieldFilter});
            this.mParams = new FieldFilterParameter[]{parameter};
        }
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        // The calls below are ordered: the adapter must exist before initListView attaches it, and
        // the list view before initEditText passes it to EditStatusManager.
        setTitle(R.string.title_stock_inventory);
        this.screenManager = new ScreenManager(this);
        this.keyboardManager = new NumberKeyboardManager(this);
        this.loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_goods_stock_inventory));
        // Defaults to false, so stock is shown unless the user preference says otherwise.
        this.stockHidden = SharedPreferencesUtils.getBoolean(this, "user", "is_app_check_stock_hide_stock", false);      //是否隐藏库存数量
        // The save icon is made visible here; its clicks go to onClick.
        findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
        initAdapter();
        showBackKey();
        initOrderButton();
        initTextViews();
        initListView();
        initEditText();
        initLayouts();
        initClick();
        // The first load is page 0, which replaces the adapter data and sets page to 1.
        showLoading();
        loadingData(0);
    }

    /**
     * 初始化排序Button
     */
    private void initOrderButton(){
        //默认选中编码逆序ob_goods_code
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_goods_code);
        // The default order must match the button state set just below. Otherwise the first tap in
        // changeOrder would show an arrow that disagrees with the data.
        this.fieldOrders = LoadGoodsStockListAsyncTask.goodsCodeDescOrders;
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        this.selectedOrderButton = orderButton;
    }

    /**
     * 初始化文本显示框
     */
    private void initTextViews() {
        this.titleSmallText = (TextView) findViewById(R.id.txt_title_small);
        this.titleSmallText.setVisibility(View.VISIBLE);
        // The warehouse name is shown in parentheses next to the title.
        this.titleSmallText.setText("("  + this.warehouse + ")");       //显示当前盘点仓库
        this.cartCountText = (TextView) findViewById(R.id.txt_set_entry_num0);
        // The badge stays hidden until refreshView finds at least one counted detail.
        this.cartCountText.setVisibility(View.GONE);
        this.cartIcon = (ImageView) findViewById(R.id.iv_cart);
        this.inStockText = (TextView)findViewById(R.id.tv_in_stock);
        this.allTypeText = (TextView)findViewById(R.id.tv_all);
    }

    /**
     * 初始化部分布局
     */
    private void initLayouts() {
        this.orderLayout = findViewById(R.id.layout_order);
        this.listLayout = findViewById(R.id.layout_list);
    }

    /**
     * 初始化点击监听
     */
    private void initClick() {
        // Every listed view is sent to onClick. The three order buttons have no case of their own
        // and reach changeOrder through the default branch.
        setViewClickListener(R.id.iv_scan, this);
        setViewClickListener(R.id.iv_save, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_goods_code, this);
        setViewClickListener(R.id.ob_stock, this);
        setViewClickListener(R.id.ob_goods_name, this);
        setViewClickListener(R.id.tv_in_stock, this);
        setViewClickListener(R.id.tv_all, this);
        setViewClickListener(R.id.layout_cart, this);
        setViewClickListener(R.id.iv_back, this);
    }

    /**
     * 初始化搜索框
     */
    private void initEditText() {
        this.searchEditText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.VISIBLE);
        // Each reported keyword is stored for later loads and restarts from page 0. Scan results
        // reach here too, because onActivityResult sets this field's text.
        this.searchEditText.addTextChangedListener(new SearchKeyWordListener(GoodsStockInventoryActivity.this) {
            @Override
            public void searchKeyWord(String keyword) {
                searchKeyword = keyword;
                loadingData(0);
            }
        });
        this.searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Built after initListView, since it needs the list view instance.
        this.editStatusManager = new EditStatusManager(this, searchEditText, pullToRefreshListView, true);
    }

    /**
     * 初始化商品库存适配器
     */
    private void initAdapter() {
        // Binds one stock row. A counted goods shows its stored actual quantities and the
        // difference, and is highlighted; any other goods shows system stock split by sale mode.
        this.goodsStockAdapter = new CommonAdapter<GoodsStockVo>(this, R.layout.item_goods_stock_inventory) {
            @Override
            public void convert(final int position, ViewHolder holder, final GoodsStockVo stockVo) {
                //商品图片
                holder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_goods_default);
                // The default image is set first, then the goods' own image is requested by URL,
                // keyed by goods id.
                holder.setImageUri(R.id.iv_icon_goods, stockVo.getHeaderImageUrl(), stockVo.getGoodsId());
                //商品名称
                holder.setText(R.id.txt_goods_name, stockVo.getName());
                //库存/差异数量
                if(BooleanUtils.isTrue(stockHidden)){       //如果隐藏库存数量，则不显示“库存数量：”和“差异：”两行
                    // Hidden stock rows are re-shown further down for the difference row of
                    // counted goods, so users still see what they entered.
                    holder.getView(R.id.tr_qty).setVisibility(View.GONE);
                    holder.getView(R.id.tr_difference).setVisibility(View.GONE);
                }else{
                    holder.getView(R.id.tr_qty).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tr_difference).setVisibility(View.VISIBLE);
                }
                //商品条码／规格
                if (StringUtils.isNotEmpty(stockVo.getBarcode())) {
                    // The barcode text prefers barcode, then mid barcode, then lu barcode, then
                    // the code in brackets; otherwise it is empty.
                    holder.setText(R.id.txt_goods_barcode_spec, stockVo.getBarcode());
                } else if (StringUtils.isNotEmpty(stockVo.getMidBarcode())) {
                    holder.setText(R.id.txt_goods_barcode_spec, stockVo.getMidBarcode());
                } else if (StringUtils.isNotEmpty(stockVo.getLuBarcode())) {
                    holder.setText(R.id.txt_goods_barcode_spec, stockVo.getLuBarcode());
                } else if (StringUtils.isNotEmpty(stockVo.getCode())) {
                    holder.setText(R.id.txt_goods_barcode_spec, "["+ ObjectUtils.toString(stockVo.getCode()) + "]");
                } else {
                    holder.setText(R.id.txt_goods_barcode_spec, "");
                }
                // The spec is appended to the barcode text, prefixed by "/" only when the name is
                // non-empty. For example, barcode "6901" with spec "500ml" gives "6901/500ml".
                String specText = "";
                if (StringUtils.isNotEmpty(stockVo.getName()) && StringUtils.isNotEmpty(stockVo.getSpec())) {
                    specText = "/" + stockVo.getSpec();
                } else if (StringUtils.isNotEmpty(stockVo.getSpec())) {
                    specText = stockVo.getSpec();
                }
                if (StringUtils.isNotEmpty(specText)) {
                    holder.append(R.id.txt_goods_barcode_spec, specText);
                } else {
                    holder.append(R.id.txt_goods_barcode_spec, "");
                }
                //商品库存
                holder.setText(R.id.txt_goods_stock, OrderUtils.getQtyUnitText(stockVo.getSaleMode(), stockVo.getStockQty(), stockVo.getLuQty(), stockVo.getMidQty(), stockVo.getLuUnit(), stockVo.getMidUnit(), stockVo.getUnit()));

                // findOrNewDetail returns the stored detail for this goods, or a new empty one.
                // The contains test below then decides whether the goods counts as already
                // counted.
                CheckStockDtl detailVo = findOrNewDetail(stockVo.getGoodsId());
                if(CollectionUtils.isNotEmpty(checkStockDetails) && checkStockDetails.contains(detailVo)){       //如果存在该商品的盘点数据，则数量显示为已填写差异数量
                    bindCheckedNums(holder, detailVo, stockVo);
                    // Made visible even when stockHidden is true, so a counted row always shows
                    // its difference.
                    holder.getView(R.id.tr_difference).setVisibility(View.VISIBLE);
                    String differenceText =  "";
                    if(stockVo.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(stockVo.getSaleMode())){
                        // In threeUnitSales, the column differences become one base-unit total
                        // that is split again. With luQty 24 and midQty 6, differences of 0 lu, 5
                        // mid and 3 base give 33, which splits 33/24 into 1 lu with remainder 9,
                        // then 9/6 into 1 mid and 3 base.
                        BigDecimal[] bigDecimals = detailVo.getLuQtyDifference().multiply(stockVo.getLuQty()).add(detailVo.getMidQtyDifference().multiply(stockVo.getMidQty())).add(detailVo.getQtyDifference()).divideAndRemainder(stockVo.getLuQty());
                        // With a zero midQty, all of the remainder stays in base units and the mid
                        // part shows 0.
                        BigDecimal[] bigDecimals1 = NumberUtils.isNotZero(stockVo.getMidQty()) ? bigDecimals[1].divideAndRemainder(stockVo.getMidQty()) : new BigDecimal[]{BigDecimal.ZERO, bigDecimals[1]};
                        differenceText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimals[0]) + stockVo.getLuUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimals1[0]) + stockVo.getMidUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimals1[1]) + stockVo.getUnit();
                    }else if(stockVo.getSaleMode() != null && Goods.SaleMode.bulkSales.equals(stockVo.getSaleMode())){
                        // In bulkSales, lu difference times luQty plus the base difference is
                        // split by luQty. With luQty 12, a lu difference of 1 and a base
                        // difference of -3 give 9, shown as 0 lu and 9 base.
                        BigDecimal[] bigDecimals = detailVo.getLuQtyDifference().multiply(stockVo.getLuQty()).add(detailVo.getQtyDifference()).divideAndRemainder(stockVo.getLuQty());
                        differenceText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimals[0]) + stockVo.getLuUnit() + NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(bigDecimals[1]) + stockVo.getUnit();
                    }else if(stockVo.getSaleMode() != null && Goods.SaleMode.entireSales.equals(stockVo.getSaleMode())){
                        // entireSales counts only in lu units; any other or null mode counts only
                        // in base units.
                        differenceText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(detailVo.getLuQtyDifference()) + stockVo.getLuUnit();
                    }else {
                        differenceText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(detailVo.getQtyDifference()) + stockVo.getUnit();
                    }
                    holder.setText(R.id.txt_difference, ObjectUtils.toString(differenceText));
                    // The highlight background marks rows that already have a count.
                    holder.setBackground(R.id.layout_item, R.color.selected_order);
                }else{
                    // Uncounted rows show system stock in gray and hide the difference row.
                    bindStockNums(holder, stockVo);
                    holder.getView(R.id.tr_difference).setVisibility(View.GONE);
                    holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
                // Column visibility is applied after the texts, so unused columns are hidden
                // whichever binder ran.
                bindNumVisibility(holder, stockVo);
                //库存数量的单位区域点击监听
                holder.getView(R.id.layout_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Any open search edit is closed before the keyboard or toast appears.
                        editStatusManager.cancelEdit();
                        //判断是否已经选择了要盘点的仓库
                        if (StringUtils.isNotEmpty(warehouse) && !warehouse.equals(getString(R.string.all))) {
                            inputQty(stockVo);        //弹出计算器输入数量
                        } else {
                            ToastUtils.showLong("没有选择盘点仓库，请先在“筛选”中选择仓库");
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        };
    }

    /**
     * 绑定已盘点的库存数量
     *
     * @param holder
     * @param detailVo
     * @param stockVo
     */
    private void bindCheckedNums(ViewHolder holder, CheckStockDtl detailVo, GoodsStockVo stockVo) {
        // Writes the stored actual lu, mid and base quantities to all three columns whatever the
        // sale mode. bindNumVisibility later hides the columns the mode does not use.
        String luText = "";
        String midText = "";
        String smallText = "";

        //库存数量三列
        luText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(detailVo.getActualLuQty()) + stockVo.getLuUnit();
        midText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(detailVo.getActualMidQty()) + stockVo.getMidUnit();
        smallText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(detailVo.getActualQty())+ stockVo.getUnit();

        holder.setText(R.id.txt_num_big, ObjectUtils.toString(luText));
        holder.setText(R.id.txt_num_center, ObjectUtils.toString(midText));
        holder.setText(R.id.txt_num_small, ObjectUtils.toString(smallText));
        // This text color sets counted values apart from the gray system stock in bindStockNums.
        // stockHidden does not apply here.
        holder.setTextColor(R.id.txt_num_big, getResources().getColor(R.color.num_text));
        holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.num_text));
        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.num_text));
    }

    /**
     * 绑定库存数量
     *
     * @param holder
     * @param goodsStockVo
     */
    private void bindStockNums(ViewHolder holder, GoodsStockVo goodsStockVo) {
        // Splits system stock into column texts by sale mode. In threeUnitSales, stock 100 with
        // luQty 24 and midQty 6 gives 100/24 = 4 lu remainder 4, then 4/6 = 0 mid and 4 base.
        String luText = "";
        String midText = "";
        String smallText = "";
        if (goodsStockVo != null && goodsStockVo.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(goodsStockVo.getSaleMode())) {
            //库存数量三列
            if (NumberUtils.isNotZero(goodsStockVo.getLuQty())) {
                BigDecimal[] decimals = goodsStockVo.getStockQty().divideAndRemainder(goodsStockVo.getLuQty());
                if (NumberUtils.isNotZero(goodsStockVo.getMidQty())) {
                    BigDecimal[] midQtys = decimals[1].divideAndRemainder(goodsStockVo.getMidQty());
                    luText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(decimals[0]) + goodsStockVo.getLuUnit();
                    midText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQtys[0]) + goodsStockVo.getMidUnit();
                    smallText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(midQtys[1]) + goodsStockVo.getUnit();
                } else {
                    luText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(decimals[0]) + goodsStockVo.getLuUnit();
                    midText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(BigDecimal.ZERO) + goodsStockVo.getMidUnit();
                    smallText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(decimals[1])+ goodsStockVo.getUnit();
                }
            }
        } else if (goodsStockVo != null && goodsStockVo.getSaleMode() != null && Goods.SaleMode.bulkSales.equals(goodsStockVo.getSaleMode())) {
            //库存数量二列
            if (NumberUtils.isNotZero(goodsStockVo.getLuQty())) {
                // In bulkSales, stock 30 with luQty 12 gives 2 lu and 6 base; the mid text stays
                // empty.
                BigDecimal[] decimals = goodsStockVo.getStockQty().divideAndRemainder(goodsStockVo.getLuQty());
                luText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(decimals[0]) + goodsStockVo.getLuUnit();
                smallText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(decimals[1]) + goodsStockVo.getUnit();
            }
        } else if (goodsStockVo != null && goodsStockVo.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goodsStockVo.getSaleMode())) {
            //库存数量一列
            luText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty()) + goodsStockVo.getLuUnit();
        } else {
            //库存数量一列
            smallText = NumberFormatUtils.formatToSmartGroupNoDecimalPlaceDecimal(goodsStockVo.getStockQty()) + goodsStockVo.getUnit();
        }

        // Quantities are still computed, but when hidden all three texts are blanked. The gray
        // color below is applied either way.
        if(BooleanUtils.isTrue(stockHidden)){           //如果隐藏库存数量，则不显示数量信息
            holder.setText(R.id.txt_num_big, "");
            holder.setText(R.id.txt_num_center, "");
            holder.setText(R.id.txt_num_small, "");
        }else{
            holder.setText(R.id.txt_num_big, ObjectUtils.toString(luText));
            holder.setText(R.id.txt_num_center, ObjectUtils.toString(midText));
            holder.setText(R.id.txt_num_small, ObjectUtils.toString(smallText));
        }
        holder.setTextColor(R.id.txt_num_big, getResources().getColor(R.color.gray_text));
        holder.setTextColor(R.id.txt_num_center, getResources().getColor(R.color.gray_text));
        holder.setTextColor(R.id.txt_num_small, getResources().getColor(R.color.gray_text));
    }

    /**
     * 根据销售模式设置数量列的显示
     *
     * @param holder
     * @param goodsStockVo
     */
    private void bindNumVisibility(ViewHolder holder, GoodsStockVo goodsStockVo) {
        // threeUnitSales shows all three columns, bulkSales shows lu and base, entireSales shows
        // only lu, and any other or null mode shows only base.
        if (goodsStockVo != null && goodsStockVo.getSaleMode() != null && Goods.SaleMode.threeUnitSales.equals(goodsStockVo.getSaleMode())) {
            holder.getView(R.id.txt_num_big).setVisibility(View.VISIBLE);
            holder.getView(R.id.txt_num_center).setVisibility(View.VISIBLE);
            holder.getView(R.id.txt_num_small).setVisibility(View.VISIBLE);
        } else if (goodsStockVo != null && goodsStockVo.getSaleMode() != null && Goods.SaleMode.bulkSales.equals(goodsStockVo.getSaleMode())) {
            holder.getView(R.id.txt_num_big).setVisibility(View.VISIBLE);
            holder.getView(R.id.txt_num_center).setVisibility(View.GONE);
            holder.getView(R.id.txt_num_small).setVisibility(View.VISIBLE);
        }else if (goodsStockVo != null && goodsStockVo.getSaleMode() != null && Goods.SaleMode.entireSales.equals(goodsStockVo.getSaleMode())) {
            holder.getView(R.id.txt_num_big).setVisibility(View.VISIBLE);
            holder.getView(R.id.txt_num_center).setVisibility(View.GONE);
            holder.getView(R.id.txt_num_small).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.txt_num_big).setVisibility(View.GONE);
            holder.getView(R.id.txt_num_center).setVisibility(View.GONE);
            holder.getView(R.id.txt_num_small).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化上拉下拉刷新ListView
     */
    private void initListView() {
        this.pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_stock_inventory);
        pullToRefreshListView.setAdapter(this.goodsStockAdapter);
        pullToRefreshListView.setShowBackTop(true);
        // BOTH enables pull-down (reload from page 0) and pull-up (next page), both handled by
        // refreshListener.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this.refreshListener);
        pullToRefreshListView.setMenuCreator(mSwipeMenuCreator);
        pullToRefreshListView.setOnMenuItemClickListener(menuItemClickListener);
        this.pullToRefreshListView.setOnItemClickListener(this.itemClickListener);
        // Reaching the last row loads the next page in normal mode. In cart mode it only rebinds
        // the local cart list, since that list is not paged.
        this.pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(cartMode){
                    goodsStockAdapter.notifyDataSetChanged(checkedGoodsStocks);
                    pullToRefreshListView.onRefreshComplete();
                }else {
                    loadingData(page);
                }
            }
        });
    }

    /**
     * 创建MenuItem
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        // Every row gets one swipe item. Its title is delete in cart mode and repeal otherwise,
        // and its background shows whether the goods has a count, which is the only case where a
        // click acts.
        @Override
        public void create(SwipeMenu menu, int position){
            // Looks up by the row's goods id so the menu reflects the current state of
            // checkStockDetails.
            CheckStockDtl detailVo = findCheckStockDetail(goodsStockAdapter.getItem(position).getGoodsId());
            // create "delete" item
            SwipeMenuItem deleteItem;
            deleteItem = new SwipeMenuItem(getApplicationContext());
            // set item width
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            // set item title
            if (cartMode) {
                deleteItem.setTitle(R.string.delete);
            } else {
                deleteItem.setTitle(R.string.repeal);
            }
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            // set item title color
            deleteItem.setTitleColor(Color.WHITE);
            // set item background
            if (detailVo != null) {
                deleteItem.setBackground(R.color.delete_back);
            } else {
                deleteItem.setBackground(R.color.selected_gray);
            }
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    /**
     * 创建滑动到最右面时，按下触发的事件
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Only counted goods are acted on; clicks on uncounted rows fall through and return
            // false.
            CheckStockDtl detailVo = findCheckStockDetail(goodsStockAdapter.getItem(position).getGoodsId());
            if (detailVo != null) {
                //点击删除,如果是购物车模式，则保持在购物车模式，如果不是，则刷新商品列表
                //删除盘点商品
                checkStockDetails.remove(detailVo);
                goodsStockAdapter.notifyDataSetChanged();
                // refreshView updates the cart badge after removal and hides it once the list is
                // empty.
                refreshView();

                //删除checkedGoodsStocks该商品库存
                if (CollectionUtils.isNotEmpty(checkedGoodsStocks)) {
                    // The loop stops right after removing the matching stock row, so the list is
                    // not walked any further after it has changed.
                    for (GoodsStockVo goodsStockVo : checkedGoodsStocks) {
                        if (StringUtils.isNotEmpty(goodsStockVo.getGoodsId()) && goodsStockVo.getGoodsId().equals(goodsStockAdapter.getItem(position).getGoodsId())) {
                            checkedGoodsStocks.remove(goodsStockVo);
                            break;
                        }
                    }
                }

                // In cart mode the adapter is rebound to the shortened cart list so the removed
                // row disappears at once.
                if(cartMode){
                    goodsStockAdapter.notifyDataSetChanged(checkedGoodsStocks);
                    pullToRefreshListView.onRefreshComplete();
                }
            }
            // Returning false lets the swipe library close the menu after the click.
            return false;
        }
    };

    /**
     *  listView的Item点击监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // A tap shows an info dialog with name, spec, code and one barcode.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            GoodsStockVo stockVo = goodsStockAdapter.getItem(position);
            //列表项商品信息弹窗显示barcode
            String barcode = "";
            if (stockVo != null && StringUtils.isNotEmpty(stockVo.getBarcode())) {
                barcode = stockVo.getBarcode();
            } else if (stockVo != null && StringUtils.isNotEmpty(stockVo.getLuBarcode())) {
                barcode = stockVo.getLuBarcode();
            } else if (stockVo != null && StringUtils.isNotEmpty(stockVo.getMidBarcode())) {
                barcode = stockVo.getMidBarcode();
            }
            //点击查看信息
            GoodsVo goodsVo = new GoodsVo();
            goodsVo.setName(stockVo.getName());
            goodsVo.setSpec(stockVo.getSpec());
            goodsVo.setCode(stockVo.getCode());
            goodsVo.setBarcode(barcode);
            DialogUtils.showGoodsInfoDialog(GoodsStockInventoryActivity.this, goodsVo);
            // The search edit is cancelled after the dialog is shown.
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 刷新监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // In cart mode a pull-down only rebinds the local list and ends the refresh; in normal
            // mode it reloads from page 0 with the loading indicator.
            if(cartMode){
                goodsStockAdapter.notifyDataSetChanged(checkedGoodsStocks);
                pullToRefreshListView.onRefreshComplete();
            }else {
                showLoading();
                loadingData(0);
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // In cart mode a pull-up only ends the refresh; in normal mode it asks for the next
            // page.
            if(cartMode){
                goodsStockAdapter.notifyDataSetChanged(checkedGoodsStocks);
                pullToRefreshListView.onRefreshComplete();
            }else {
                loadingData(page);
            }
        }
    };

    /**
     * 加载数据
     *
     * @param page
     */
    private void loadingData(final int page) {
        // Page 0 always runs, so a reload is never blocked. Any other page is skipped while
        // loadingNextPage is set, which stops repeated scroll events from sending duplicate
        // requests.
        if (page != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        // The load uses the current keyword, select type, filter parameters and order, so any
        // change to those fields must be followed by loadingData(0).
        LoadGoodsStockListAsyncTask task = new LoadGoodsStockListAsyncTask(this, page, searchKeyword, "goods", this.selectType, mParams, this.fieldOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsStockListAsyncTaskResult, GoodsStockVo>(this, page) {
            @Override
            public void callback(List<GoodsStockVo> list, int rows) {
                // Page 0 replaces the adapter data and resets page to 1. Later pages append, clear
                // the busy flag and advance page by rows.
                if (page == 0) {
                    goodsStockAdapter.notifyDataSetChanged(list);
                    GoodsStockInventoryActivity.this.page = 1;
                } else {
                    loadingNextPage = false;
                    goodsStockAdapter.addItems(list);
                    GoodsStockInventoryActivity.this.page += rows;
                }
                pullToRefreshListView.onRefreshComplete();
                // The error view is hidden only when rows came back; an empty result leaves it as
                // it was.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String error) {
                // The error view's retry restarts from page 0 with the loading indicator.
                loadErrorManager.show(error, new View.OnClickListener() {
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
    }

    /**
     * 普通的点击事件监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any click first closes an open search edit.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaving needs confirmation; only the positive button finishes the activity.
                DialogUtils.showDialog(GoodsStockInventoryActivity.this, R.string.quit, getString(R.string.whether_or_not_to_withdraw_from), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                break;
            case R.id.iv_scan:
                // Permission handling lives in the base activity. The scan result comes back
                // through onActivityResult.
                cameraPermissions();
                break;
            case R.id.iv_save:
                //提交盘点
                if (CollectionUtils.isNotEmpty(checkStockDetails)) {
                    //调用盘点提交接口
                    showLoading(R.string.in_process_of_save);
                    submitCheckStock();
                } else {
                    ToastUtils.showLong(R.string.toast_please_add_inventory_goods);
                }
                break;
            case R.id.ob_order:
                // The animation is created on first use and reused, so later taps only toggle the
                // order layer.
                if (this.orderAnimation == null) {
                    this.orderAnimation = new OrderViewAnimation(this.orderLayout, this.listLayout, (OrderButton) v);
                }
                this.orderAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // Opens the filter screen with the current parameters. The callback acts only when
                // a result exists and differs from mParams, which means the user did not cancel.
                this.screenManager.showNewScreenFragment(LoadGoodsCheckStockFieldFilterParameterListAsyncTask.class, this.mParams, new NewTreeScreenFragmentColon.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null && !screenManager.compare(result.getParams(), GoodsStockInventoryActivity.this.mParams)) {
                            //用户未点击取消
                            FieldFilterParameter[] params = result.getParams();
                            if(params != null && params.length >0){
                                // The array gets one slot more than the result for the warehouse
                                // filter. Non-warehouse parameters keep their own index, so
                                // [brand, warehouse] becomes [brand, null, warehouse slot].
                                mParams = new FieldFilterParameter[params.length + 1];      //保证mParams值不为空，并且多一个位置放warehouse
                                //非仓库查询添加到mParams
                                for(int i = 0; i < params.length; i++){
                                    if(!"warehouse".equals(params[i].getName())){       //如果不是仓库参数，则添加到mParams查询参数集合中
                                        mParams[i] = params[i];
                                    }
                                }

                                //如果筛选查询的结果没有仓库条件，则添加仓库条件到mParams
                                boolean isWood = false; //筛选的结果没有仓库条件
                                // Only the first warehouse parameter whose first filter is on the
                                // warehouse field, with a non-empty value other than the "all"
                                // string, fills the last slot.
                                for(FieldFilterParameter param: params){
                                    if("warehouse".equals(param.getName())){       //仓库参数
                                        if(param.getFieldFilters() != null && param.getFieldFilters().length>0){
                                            if(StringUtils.isNotEmpty(param.getFieldFilters()[0].getField()) && param.getFieldFilters()[0].getField().equals("warehouse")
                                                    && StringUtils.isNotEmpty(param.getFieldFilters()[0].getValue().toString()) && StringUtils.isNotEmpty(param.getFieldFilters()[0].getValue().toString()) && !param.getFieldFilters()[0].getValue().toString().equals(getString(R.string.all))){   //判断筛选里面是否有warehouse条件
                                                isWood = true;
                                                mParams[params.length] = param;
                                                break;
                                            }
                                        }
                                    }
                                }

                                // When the result has no usable warehouse, the intent's warehouse
                                // filter is put back, so the list stays limited to the warehouse
                                // being counted.
                                if(!isWood  && StringUtils.isNotEmpty(warehouse)){
                                    FieldFilterParameter parameter = new FieldFilterParameter();
                                    parameter.setDisplayName(warehouse);
                                    parameter.setName("warehouse");
                                    FieldFilter fieldFilter = new FieldFilter();
                                    fieldFilter.setValue(warehouse);
                                    fieldFilter.setField("warehouse");
                                    fieldFilter.setOperator(FieldFilter.Operator.eq);
                                    fieldFilter.setIsSubquery(false);
                                    fieldFilter.setTableAlias("bg");
                                    parameter.setFieldFilters(new FieldFilter[]{fieldFilter});
                                    mParams[params.length] = parameter;
                                }
                            }else {
                                // An empty result rebuilds the parameters from the warehouse
                                // alone.
                                buildWarehouseParams();
                            }
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            case R.id.layout_cart:
                //购物车模式，只显示盘点确认的商品
                if(CollectionUtils.isNotEmpty(checkStockDetails)){
                    goodsStockAdapter.notifyDataSetChanged(checkedGoodsStocks);
                    pullToRefreshListView.onRefreshComplete();
                    this.cartIcon.setImageResource(R.mipmap.icon_cart);
                    this.inStockText.setTextColor(getResources().getColor(R.color.common_gray_text));
                    this.inStockText.setBackgroundResource(R.drawable.btn_select_goods_off);
                    this.allTypeText.setTextColor(getResources().getColor(R.color.common_gray_text));
                    this.allTypeText.setBackgroundResource(R.drawable.btn_select_goods_off);
                    this.cartMode = true;
                }else {
                    ToastUtils.showShort(R.string.toast_please_add_inventory_goods);
                }
                break;
            case R.id.tv_in_stock:
                // Either type tab leaves cart mode, sets the select type and reloads page 0, then
                // styles itself as selected and the cart icon as inactive.
                if(this.cartMode){
                    this.cartMode = false;
                }
                this.selectType = GoodsSelectType.inStock;
                loadingData(0);
                this.cartIcon.setImageResource(R.mipmap.icon_cart_base);
                this.inStockText.setTextColor(getResources().getColor(R.color.main_text));
                this.inStockText.setBackgroundResource(R.drawable.btn_common_selector);
                this.allTypeText.setTextColor(getResources().getColor(R.color.common_gray_text));
                this.allTypeText.setBackgroundResource(R.drawable.btn_select_goods_off);
                break;
            case R.id.tv_all:
                if(this.cartMode){
                    this.cartMode = false;
                }
                this.selectType = GoodsSelectType.all;
                loadingData(0);
                this.cartIcon.setImageResource(R.mipmap.icon_cart_base);
                this.inStockText.setTextColor(getResources().getColor(R.color.common_gray_text));
                this.inStockText.setBackgroundResource(R.drawable.btn_select_goods_off);
                this.allTypeText.setTextColor(getResources().getColor(R.color.main_text));
                this.allTypeText.setBackgroundResource(R.drawable.btn_common_selector);
                break;
            default:
                // Only order buttons reach changeOrder here; other unlisted ids do nothing.
                if (v instanceof OrderButton) {      //如果点击的是排序button，则重新加载数据（商品列表）
                    changeOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 切换selectOrderButton，根据排序Button的选中状态，判断升序／降序 ，设置正确的orderBy
     *
     * @param orderButton
     */
    private void changeOrder(OrderButton orderButton){
        int icon;
        // The checked state means descending and unchecked means ascending. The three known button
        // ids map to code, name or stock order arrays. Any other id keeps the previous fieldOrders
        // but still gets the arrow.
        if(orderButton.isChecked()){        //当前选中，则是降序
            icon = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {     //组合排序
                case R.id.ob_goods_code:
                    this.fieldOrders = LoadGoodsStockListAsyncTask.goodsCodeDescOrders;
                    break;
                case R.id.ob_goods_name:
                    this.fieldOrders = LoadGoodsStockListAsyncTask.goodsNameDescOrders;
                    break;
                case R.id.ob_stock:
                    this.fieldOrders = LoadGoodsStockListAsyncTask.qtyDescOrders;
                    break;
            }
        }else {                             //当前没有选中，则是升序
            icon = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_goods_code:
                    this.fieldOrders = LoadGoodsStockListAsyncTask.goodsCodeAscOrders;
                    break;
                case R.id.ob_goods_name:
                    this.fieldOrders = LoadGoodsStockListAsyncTask.goodsNameAscOrders;
                    break;
                case R.id.ob_stock:
                    this.fieldOrders = LoadGoodsStockListAsyncTask.qtyAscOrders;
                    break;
            }
        }

        // Turns off the indicator of the previously selected button so only one shows an arrow.
        if(this.selectedOrderButton != null && !this.selectedOrderButton.equals(orderButton)){
            this.selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(icon);
        this.selectedOrderButton = orderButton;

        // The new order applies only through a fresh page-0 load.
        showLoading();
        loadingData(0);
    }

    /**
     * 提交盘点单到后台
     */
    private void submitCheckStock() {
        // A new header is created when none was passed in, which is the usual case for type 1.
        if (this.checkStock == null) {
            this.checkStock = new CheckStock();
        }
        // The same warehouse check as quantity entry. Failing it shows a toast and dismisses the
        // indicator that onClick showed.
        if (StringUtils.isNotEmpty(warehouse) && !warehouse.equals(getString(R.string.all))) {    //判断当前是否已经选择了盘点的仓库
            this.checkStock.setWarehouse(this.warehouse);     //保存盘点单的仓库
            //保存／修改盘点单
            if (this.operationType == 1) {
                saveCheckStock(checkStock, checkStockDetails);
            } else if (operationType == 2) {
                updateCheckStock(checkStock, checkStockDetails);
            } else {
                // An operationType other than 1 or 2 only dismisses the indicator, with no
                // message.
                dismissLoading();
            }
        } else {
            ToastUtils.showLong("没有选择盘点仓库，请先在“筛选”中选择仓库");
            dismissLoading();
        }
    }

    /**
     * 保存盘点单
     *
     * @param checkStock
     * @param checkStockDetails
     */
    private void saveCheckStock(CheckStock checkStock, List<CheckStockDtlVo> checkStockDetails) {
        // On success it shows a toast and finishes. On failure AsyncTaskUtils reports the result
        // under Common.SAVE and the screen stays open. The indicator is dismissed in both cases.
        SaveCheckStockAsyncTask task = new SaveCheckStockAsyncTask(this, checkStock, checkStockDetails);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult mAsyncTaskResult) {
                if (mAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(GoodsStockInventoryActivity.this, mAsyncTaskResult, Common.SAVE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsStockInventoryActivity.this, mAsyncTaskResult, R.string.save_success));
                    finish();
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 修改盘点单
     *
     * @param checkStock
     * @param checkStockDetails
     */
    private void updateCheckStock(CheckStock checkStock, List<CheckStockDtlVo> checkStockDetails) {
        // Same flow as saveCheckStock, but with the update task, Common.UPDATE and the update
        // success text.
        UpdateCheckStockAsyncTask task = new UpdateCheckStockAsyncTask(this, checkStock, checkStockDetails);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult mAsyncTaskResult) {
                if (mAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(GoodsStockInventoryActivity.this, mAsyncTaskResult, Common.UPDATE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsStockInventoryActivity.this, mAsyncTaskResult, R.string.update_success));
                    finish();
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * 处理扫描返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK) {
            // Only a successful scan request is handled. The scanned text goes into the search
            // field, whose listener then reloads the list.
            if (requestCode == Common.SCANNIN_GREQUEST_CODE) {
                //扫描查询商品
                final String result = data.getStringExtra("result");
                this.searchEditText.setText(ObjectUtils.toString(result));
                // The cursor is placed after the text so further typing appends to it.
                this.searchEditText.setSelection(this.searchEditText.getText().toString().length());        //使焦点放在文字后面
            }
        }
    }

    /**
     * 盘点输入数量
     *
     * @param goodsStockVo
     */
    private void inputQty(final GoodsStockVo goodsStockVo) {
        //实际数量Vo
        BigDecimal actualLuQtyVo = BigDecimal.ZERO;
        BigDecimal actualMidQtyVo = BigDecimal.ZERO;
        BigDecimal actualQtyVo = BigDecimal.ZERO;
        //处理之前显示
        if (CollectionUtils.isNotEmpty(checkStockDetails)) {
            CheckStockDtlVo detailVo = null;
            detailVo = findCheckStockDetail(goodsStockVo.getGoodsId());
            if (detailVo != null) {
                actualLuQtyVo = detailVo.getActualLuQty();
                actualMidQtyVo = detailVo.getActualMidQty();
                actualQtyVo = detailVo.getActualQty();
            }
        }
        // The callback turns the three entries into one base-unit total. With luQty 24 and midQty
        // 6, entries 2, 1 and 3 give 48 + 6 + 3 = 57.
        keyboardManager.showCheckStockKeyboard(goodsStockVo, actualLuQtyVo, actualMidQtyVo, actualQtyVo, new CheckStockKeyboardFragment.Callback() {
            @Override
            public boolean callback(String luText, String midText, String qtyText) {
                BigDecimal qty = BigDecimal.ZERO;
                // When all three fields are empty nothing is recorded. A null sale mode still
                // records, with a total of 0.
                if (StringUtils.isNotEmpty(luText) || StringUtils.isNotEmpty(midText) || StringUtils.isNotEmpty(qtyText)) {

                    if (goodsStockVo != null && goodsStockVo.getSaleMode() != null) {
                        if (goodsStockVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                            // A lu or mid entry counts only when its unit size is non-zero;
                            // otherwise that entry is dropped from the total.
                            if(NumberUtils.isNotZero(luText) && NumberUtils.isNotZero(goodsStockVo.getLuQty())){
                                qty = NumberUtils.add(qty, NumberUtils.multiply(NumberUtils.toBigDecimal(luText), goodsStockVo.getLuQty()));
                            }
                            if(NumberUtils.isNotZero(midText) && NumberUtils.isNotZero(goodsStockVo.getMidQty())){
                                qty = NumberUtils.add(qty, NumberUtils.multiply(NumberUtils.toBigDecimal(midText), goodsStockVo.getMidQty()));
                            }
                            if(NumberUtils.isNotZero(qtyText)){
                                qty = NumberUtils.add(qty, NumberUtils.toBigDecimal(qtyText));
                            }
                        }else if(goodsStockVo.getSaleMode().equals(Goods.SaleMode.bulkSales)){
                            if(NumberUtils.isNotZero(luText) && NumberUtils.isNotZero(goodsStockVo.getLuQty())){
                                qty = NumberUtils.add(qty, NumberUtils.multiply(NumberUtils.toBigDecimal(luText), goodsStockVo.getLuQty()));
                            }
                            if(NumberUtils.isNotZero(qtyText)){
                                qty = NumberUtils.add(qty, NumberUtils.toBigDecimal(qtyText));
                            }
                        }else if(goodsStockVo.getSaleMode().equals(Goods.SaleMode.entireSales)){
                            // entireSales passes the lu entry through as the total, which
                            // recordQty stores in lu units.
                            if(NumberUtils.isNotZero(luText)){
                                qty = NumberUtils.add(qty, NumberUtils.toBigDecimal(luText));
                            }
                        }else {
                            // Any other sale mode uses only the base entry.
                            if(NumberUtils.isNotZero(qtyText)){
                                qty = NumberUtils.add(qty, NumberUtils.toBigDecimal(qtyText));
                            }
                        }
                    }

                    // Recording updates the detail and cart lists; notifyDataSetChanged then
                    // redraws the row as counted.
                    recordQty(goodsStockVo, qty);
                    goodsStockAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    /**
     * 记录盘点数量
     *
     * @param stockVo
     * @param qty
     */
    private void recordQty(GoodsStockVo stockVo, BigDecimal qty) {
        // The list is created on first use, since a new count starts with no details.
        if(checkStockDetails == null){
            checkStockDetails = new ArrayList<>();
        }
        // Each quantity starts at zero. A goods with a null sale mode is stored with all nine
        // values at zero.
        BigDecimal currentLuQty = BigDecimal.ZERO;
        BigDecimal currentMidQty = BigDecimal.ZERO;
        BigDecimal currentQty = BigDecimal.ZERO;
        BigDecimal actualLuQty = BigDecimal.ZERO;
        BigDecimal actualMidQty = BigDecimal.ZERO;
        BigDecimal actualQty = BigDecimal.ZERO;
        BigDecimal luQtyDifference = BigDecimal.ZERO;
        BigDecimal midQtyDifference = BigDecimal.ZERO;
        BigDecimal qtyDifference = BigDecimal.ZERO;

        if (stockVo != null && stockVo.getSaleMode() != null) {
            //判断商品销售模式 三开＼两开＼单开
            if (stockVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                //计划数量
                if(NumberUtils.isNotZero(stockVo.getStockQty()) && NumberUtils.isNotZero(stockVo.getLuQty())){
                    // System stock is split like the display. Stock 100 with luQty 24 and midQty 6
                    // gives current 4 lu, 0 mid and 4 base.
                    BigDecimal[] bigDecimals = stockVo.getStockQty().divideAndRemainder(stockVo.getLuQty());        //大单位整数和剩余数量
                    currentLuQty = bigDecimals[0];
                    if(NumberUtils.isNotZero(stockVo.getMidQty())){
                        currentMidQty = bigDecimals[1].divideAndRemainder(stockVo.getMidQty())[0];
                        currentQty = bigDecimals[1].divideAndRemainder(stockVo.getMidQty())[1];
                    }else {
                        currentQty = bigDecimals[1];
                    }
                }
                //实际数量
                if(NumberUtils.isNotZero(qty) && NumberUtils.isNotZero(stockVo.getLuQty())){
                    // The entered total is split the same way: 57 gives 2 lu with remainder 9,
                    // then 1 mid and 3 base.
                    BigDecimal[] bigDecimals = qty.divideAndRemainder(stockVo.getLuQty());        //大单位整数和剩余数量
                    actualLuQty = bigDecimals[0];
                    if(NumberUtils.isNotZero(stockVo.getMidQty())){
                        actualMidQty = bigDecimals[1].divideAndRemainder(stockVo.getMidQty())[0];
                        actualQty = bigDecimals[1].divideAndRemainder(stockVo.getMidQty())[1];
                    }else {
                        actualQty = bigDecimals[1];
                    }
                }
            } else if (stockVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                //计划数量
                if(NumberUtils.isNotZero(stockVo.getStockQty()) && NumberUtils.isNotZero(stockVo.getLuQty())){
                    // In bulkSales, with luQty 12, stock 30 gives current 2 lu and 6 base.
                    BigDecimal[] bigDecimals = stockVo.getStockQty().divideAndRemainder(stockVo.getLuQty());        //大单位整数和剩余数量
                    currentLuQty = bigDecimals[0];
                    currentQty = bigDecimals[1];
                }
                //实际数量
                if(NumberUtils.isNotZero(qty) && NumberUtils.isNotZero(stockVo.getLuQty())){
                    BigDecimal[] bigDecimals = qty.divideAndRemainder(stockVo.getLuQty());        //大单位整数和剩余数量
                    actualLuQty = bigDecimals[0];
                    actualQty = qty = bigDecimals[1];
                }
            } else if (stockVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                // entireSales keeps stock and entry in lu units unchanged.
                if(NumberUtils.isNotZero(stockVo.getStockQty())){
                    currentLuQty = stockVo.getStockQty();
                }
                if(NumberUtils.isNotZero(qty)){
                    actualLuQty = qty;
                }
            } else {
                // Any other sale mode keeps both in base units.
                if(NumberUtils.isNotZero(stockVo.getStockQty())){
                    currentQty = stockVo.getStockQty();
                }
                if(NumberUtils.isNotZero(qty)){
                    actualQty = qty;
                }
            }
            //录入数量，根据值的情况来更新
            luQtyDifference = NumberUtils.subtract(actualLuQty, currentLuQty);
            midQtyDifference = NumberUtils.subtract(actualMidQty, currentMidQty);
            qtyDifference = NumberUtils.subtract(actualQty, currentQty);
        }
        //修改或添加数量到list
        if(checkStockDetails.contains(findOrNewDetail(stockVo.getGoodsId()))){      //如果已经录入，则只更新计算器录入的
            CheckStockDtlVo detailVo = findOrNewDetail(stockVo.getGoodsId());
            detailVo.setCurrentLuQty(currentLuQty);
            detailVo.setCurrentMidQty(currentMidQty);
            detailVo.setCurrentQty(currentQty);
            detailVo.setActualLuQty(actualLuQty);
            detailVo.setActualMidQty(actualMidQty);
            detailVo.setActualQty(actualQty);
            detailVo.setLuQtyDifference(luQtyDifference);
            detailVo.setMidQtyDifference(midQtyDifference);
            detailVo.setQtyDifference(qtyDifference);
        }else {
            // A new detail stores the goods id, which later lookups compare against.
            CheckStockDtlVo detailVo = new CheckStockDtlVo();
            detailVo.setGoods(stockVo.getGoodsId());
            detailVo.setCurrentLuQty(currentLuQty);
            detailVo.setCurrentMidQty(currentMidQty);
            detailVo.setCurrentQty(currentQty);
            detailVo.setActualLuQty(actualLuQty);
            detailVo.setActualMidQty(actualMidQty);
            detailVo.setActualQty(actualQty);
            detailVo.setLuQtyDifference(luQtyDifference);
            detailVo.setMidQtyDifference(midQtyDifference);
            detailVo.setQtyDifference(qtyDifference);
            checkStockDetails.add(detailVo);
        }

        //添加到checkedGoodsStocks购物车中的，显示购物车内的商品
        if(checkedGoodsStocks == null){
            checkedGoodsStocks = new ArrayList<>();
        }
        // The stock row is added to the cart list only once per goods id, so counting the same
        // goods again does not duplicate it.
        if(CollectionUtils.isNotEmpty(checkedGoodsStocks)){
            boolean isExist = false;        //商品购物车中不存在
            for(GoodsStockVo goodsStockVo : checkedGoodsStocks){
                if(goodsStockVo != null && StringUtils.isNotEmpty(goodsStockVo.getGoodsId()) && stockVo != null && StringUtils.isNotEmpty(stockVo.getGoodsId()) && goodsStockVo.getGoodsId().equals(stockVo.getGoodsId())){
                    isExist = true;
                    break;
                }
            }
            if(!isExist){
                checkedGoodsStocks.add(stockVo);
            }
        }else {
            checkedGoodsStocks.add(stockVo);
        }
        // Updates the cart badge to the new detail count.
        refreshView();
    }

    /**
     * 根据商品id查询明细，没有查到则返回新的明细
     * @param goodsId
     * @return
     */
    private CheckStockDtlVo findOrNewDetail(String goodsId){
        // Never returns null. An empty id or an unknown goods both yield a new detail that is not
        // in checkStockDetails.
        if (StringUtils.isNotEmpty(goodsId)) {
            CheckStockDtlVo detailVo = findCheckStockDetail(goodsId);
            if (detailVo == null) {
                detailVo = new CheckStockDtlVo();
            }
            return detailVo;
        }
        return new CheckStockDtlVo();
    }

    /**
     * 查询盘点商品列表记录
     *
     * @param goodsId
     * @return
     */
    private CheckStockDtlVo findCheckStockDetail(String goodsId) {
        // Linear scan that returns the first detail whose goods id equals the argument, or null
        // when there is none or the list is empty.
        if (CollectionUtils.isNotEmpty(this.checkStockDetails)) {
            for(CheckStockDtlVo detailVo : this.checkStockDetails){
                if(detailVo.getGoods().equals(goodsId)){
                    return detailVo;
                }
            }
        }
        return null;
    }

    /**
     * 修改盘点，重新加载该次盘点的商品
     */
    private void reloadCheckStockGoods() {
        // Nothing is loaded when the details carry no ids.
        List<String> goodsIds = collectGoodsIds();
        if(CollectionUtils.isNotEmpty(goodsIds)){
            loadGoodsByIds(goodsIds);
        }
    }

    /**
     * 收集checkStockDetails盘点商品id列表
     *
     * @return
     */
    private List<String> collectGoodsIds() {
        // One id per detail, in list order. The list is empty when there are no details.
        List<String> goodsIds = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(this.checkStockDetails)) {
            for (CheckStockDtlVo detailVo : this.checkStockDetails) {
                goodsIds.add(detailVo.getGoods());
            }
        }
        return goodsIds;
    }

    /**
     * 根据传递过来的goodsIds查询商品
     *
     * @param goodsIds
     */
    private void loadGoodsByIds(List<String> goodsIds) {
        // The load is limited to the given goods ids and uses the current keyword, parameters and
        // order. Its only effect is to fill actual quantities.
        LoadGoodsStockListAsyncTask task = new LoadGoodsStockListAsyncTask(this, 99, searchKeyword, "goods", goodsIds, mParams, this.fieldOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsStockListAsyncTaskResult, GoodsStockVo>(this, 0) {
            @Override
            public void callback(List<GoodsStockVo> list, int rows) {
                fillActualQty(list);
            }
        });
        task.execute();
    }

    /**
     * 查询数量，赋值实际数量
     *
     * @param list
     */
    private void fillActualQty(List<GoodsStockVo> list) {
        // Each detail is matched to its freshly loaded stock row; details with no matching row are
        // left unchanged.
        if(CollectionUtils.isNotEmpty(checkStockDetails) && CollectionUtils.isNotEmpty(list)){        //两个列表都不为空时才赋值实际数量
            //差异赋值
            for(CheckStockDtlVo detailVo : checkStockDetails){
                //查找该明细对应的商品库存
                GoodsStockVo stockVo = findGoodsStock(list, detailVo.getGoods());
                if(stockVo != null){
                    computeActualQty(stockVo, detailVo);
                }
            }
        }
    }

    /**
     * 根据商品数量和记录重新计算赋值实际数量
     *
     * @param stockVo
     * @param detailVo
     */
    private void computeActualQty(GoodsStockVo stockVo, CheckStockDtlVo detailVo) {
        // Keeps the stored differences and rebuilds actual quantities as current stock plus
        // difference per column. In bulkSales with luQty 12, stock now 30 (2 lu, 6 base) and
        // stored differences -1 lu and 2 base give actual 1 lu and 8 base.
        BigDecimal currentLuQty = BigDecimal.ZERO;
        BigDecimal currentMidQty = BigDecimal.ZERO;
        BigDecimal currentQty = BigDecimal.ZERO;

        if(stockVo != null && detailVo != null){
            //判断商品销售模式
            if (stockVo != null && stockVo.getSaleMode() != null) {
                if (stockVo.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    //计划数量
                    if(NumberUtils.isNotZero(stockVo.getStockQty()) && NumberUtils.isNotZero(stockVo.getLuQty())){
                        BigDecimal[] bigDecimals = stockVo.getStockQty().divideAndRemainder(stockVo.getLuQty());        //大单位整数和剩余数量
                        currentLuQty = bigDecimals[0];
                        if(NumberUtils.isNotZero(stockVo.getMidQty())){
                            currentMidQty = bigDecimals[1].divideAndRemainder(stockVo.getMidQty())[0];
                            currentQty = bigDecimals[1].divideAndRemainder(stockVo.getMidQty())[1];
                        }else {
                            currentQty = bigDecimals[1];
                        }
                    }
                    //累计计算
                    detailVo.setActualLuQty(NumberUtils.add(currentLuQty, detailVo.getLuQtyDifference()));
                    detailVo.setActualMidQty(NumberUtils.add(currentMidQty, detailVo.getMidQtyDifference()));
                    detailVo.setActualQty(NumberUtils.add(currentQty, detailVo.getQtyDifference()));
                } else if (stockVo.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                    //计划数量
                    if(NumberUtils.isNotZero(stockVo.getStockQty()) && NumberUtils.isNotZero(stockVo.getLuQty())){
                        BigDecimal[] bigDecimals = stockVo.getStockQty().divideAndRemainder(stockVo.getLuQty());        //大单位整数和剩余数量
                        currentLuQty = bigDecimals[0];
                        currentQty = bigDecimals[1];
                    }
                    //累计计算
                    detailVo.setActualLuQty(NumberUtils.add(currentLuQty, detailVo.getLuQtyDifference()));
                    detailVo.setActualQty(NumberUtils.add(currentQty, detailVo.getQtyDifference()));
                } else if (stockVo.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    // For entireSales the whole stock is the lu base and only the lu difference is
                    // added.
                    BigDecimal qty2Remainder = BigDecimal.ZERO;
                    if(NumberUtils.isNotZero(stockVo.getStockQty())){
                        qty2Remainder = stockVo.getStockQty();
                    }
                    detailVo.setActualLuQty(NumberUtils.add(qty2Remainder, detailVo.getLuQtyDifference()));
                } else {
                    // For any other sale mode the whole stock is the base for the base-unit
                    // difference.
                    BigDecimal qty2Remainder = BigDecimal.ZERO;
                    if(NumberUtils.isNotZero(stockVo.getStockQty())){
                        qty2Remainder = stockVo.getStockQty();
                    }
                    detailVo.setActualQty(NumberUtils.add(qty2Remainder, detailVo.getQtyDifference()));
                }
            }
        }

        //添加到checkedGoodsStocks
        if(checkedGoodsStocks == null){
            checkedGoodsStocks = new ArrayList<>();
        }
        // The reloaded stock row is added to the cart list unless an equal one is already there,
        // so cart mode can show it.
        if(!checkedGoodsStocks.contains(stockVo)){
            checkedGoodsStocks.add(stockVo);
        }

        // The badge reflects the handed-over detail count once stock arrives.
        refreshView();
    }

    /**
     * 根据goodsId在goodsStocks中查询对应的商品
     *
     * @param goodsStocks
     * @param goodsId
     * @return
     */
    private GoodsStockVo findGoodsStock(List<GoodsStockVo> goodsStocks, String goodsId){
        // Linear scan that returns the first row whose goods id equals the argument, or null.
        if(CollectionUtils.isNotEmpty(goodsStocks)){
            for (GoodsStockVo stockVo : goodsStocks){
                if(stockVo.getGoodsId().equals(goodsId)){
                    return stockVo;
                }
            }
        }
        return null;
    }

    /**
     * 刷新盘点记录数量
     */
    private void refreshView() {
        // The badge shows the number of details and is hidden when there are none.
        if(CollectionUtils.isNotEmpty(checkStockDetails)){
            this.cartCountText.setVisibility(View.VISIBLE);
            this.cartCountText.setText(checkStockDetails.size() + "");
        }else {
            this.cartCountText.setVisibility(View.GONE);
        }
    }

    // ------------------------------系统生命周期方法--------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The lifecycle overrides below only add tracing-agent calls around the super calls;
        // behavior is otherwise the base activity's.
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode,event);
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
}
