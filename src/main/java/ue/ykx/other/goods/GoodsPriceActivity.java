/*
 * Shows a paged, sortable, filterable and searchable list of goods prices, either for one price
 * category or as the negotiated prices of one customer. Users with the mgmtApp authorization can
 * edit a row's whole, middle and scattered unit prices in a dialog. The field
 * goodsPriceCategoryName picks the mode: null or empty means negotiated prices for customerId,
 * anything else means a category. typeLoadingData routes every reload through that choice.
 * Category or customer picks, sort buttons, the filter screen, search text, pull-down and a
 * successful return from the detail page all reload page 0, while scrolling to the end appends the
 * next page. Saving sends the edited GoodsPriceVo through one of two update tasks and then
 * reloads.
 */
package ue.ykx.other.goods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsNegotiatedPriceListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsPriceCategoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsPriceListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.SaveOrUpdateGoodsNegotiatedPriceAsyncTask;
import ue.core.bas.asynctask.UpdateGoodsPriceAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsPriceCategoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsPriceListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsNegotiatedPrice;
import ue.core.bas.entity.GoodsPrice;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.GoodsPriceVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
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
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.NavigationManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.view.OrderButton;

/**
 * 商品信息--商品报价
 */
@NBSInstrumented
public class GoodsPriceActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Next page number to request: 1 after a page-0 load, then raised by each appended load's
     * rowCount. The scroll and pull-up handlers pass it on as it is.
     */
    private int page;// 当前页
    /**
     * Set only while a next-page (page != 0) load runs, so overlapping scroll and pull-up events
     * start one request; page-0 loads neither check nor set it.
     */
    private boolean loadingNextPage;
    /**
     * Down arrow put back on the category label when the picker returns; showPriceCategory shows
     * an up arrow while the picker is open.
     */
    private Drawable arrowDrawable;
    /**
     * Category names from the server, plus the negotiated-price label appended in
     * loadPriceCategory; also the list handed to the category picker, and null until that load's
     * callback runs.
     */
    private List<String> categoryList;
    /**
     * Fields of the edit dialog, looked up again each time a swipe menu item opens a new dialog.
     */
    private EditText smallPriceEdit, middlePriceEdit, bigPriceEdit;
    private TextView categoryText, customerNameText, nameText;
    private Button cancelButton, okButton;// 修改价格 确认和取消按钮
    /**
     * Edit dialog of the last swiped row; the cancel button closes it, and so does the callback of
     * either update task.
     */
    private Dialog dialog;// 修改价格 对话框
    private PullToRefreshSwipeMenuListView listView;

    private OrderViewAnimation orderViewAnimation;
    /**
     * screenButton doubles as the filter or customer button; selectedOrderButton is the
     * highlighted sort button that switchOrder turns off when another is picked.
     */
    private OrderButton screenButton, selectedOrderButton;
    private View orderLayout;// 排序按钮布局

    private CommonAdapter<GoodsPriceVo> adapter;
    /**
     * Row being edited; the text watchers write typed and derived prices straight into it, and the
     * OK button sends it.
     */
    private GoodsPriceVo selectedPrice;// 当前选中的GoodsPriceVo
    /**
     * Ends search-box editing; onClick calls it first for every click.
     */
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorManager;
    /**
     * Current sort orders, taken from the category task's constants or the negotiated task's
     * constants to match the mode; both loaders pass them on.
     */
    private FieldOrder[] sortOrders;// 排序方式
    /**
     * Filter parameters from the screen fragment; null means no filter.
     */
    private FieldFilterParameter[] mParams; // 筛选参数

    // 商价价格分类
    private GoodsPriceCategoryManager categoryManager;
    /**
     * Category whose prices are listed; null or empty makes every load, and the OK button, use the
     * negotiated prices of customerId instead.
     */
    private String goodsPriceCategoryName;// 根据分类加载数据
    /**
     * Customer whose negotiated prices are listed; the name shown in the header goes through
     * formatStringForLength with 16.
     */
    private String customerId, customerName;// 根据客户加载协议价数据 (如果商品价格分类为协议价的某一个客户)
    // 选择客户
    private SelectCustomerManager selectCustomerManager;
    private ScreenManager screenManager;

    /**
     * searchKeyword comes from the search box, and intentCategoryName is the category asked for by
     * the caller. priceId and goodsId are copied from the swiped row for the update.
     */
    private String searchKeyword, intentCategoryName, priceId, goodsId;// 查找关键字priceId, goodsId
    /**
     * Any non-empty value makes loadPriceCategory take the category from the intent, or the
     * customer's negotiated prices, instead of the last saved label.
     */
    private String mType;
    /**
     * Loaded from the priceChangeByluQty setting; while false, editing one unit price leaves the
     * other two untouched.
     */
    private boolean priceChangeByLuQty = false;
    /**
     * True while the dialog fills its fields, so the watchers skip those setText calls instead of
     * recalculating.
     */
    private boolean isInitializing = true;// 判断是否监听修改Et text

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // NBS tracing covers the whole creation; activityCreateEndIns closes it after initViews.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_price);
        bindTextViews();

        // 判断是否是首次进入该模块
        if (Utils.isFirstTimeOpenPrice(GoodsPriceActivity.this)) {
            // On first use the guide is shown, and its callback opens the category picker with
            // whatever categoryList holds at that moment.
            NavigationManager.show(GoodsPriceActivity.this, R.string.navigation_message,
                    new NavigationManager.NavigationFragment.NavigationCallback() {

                        @Override
                        public void callback() {
                            showPriceCategory();
                        }
                    });
        }
        // priceChangeByLuQty stays false until this task answers, so price edits made before then
        // do not derive the other units.
        loadSettingDetail(ue.core.bas.entity.Setting.Code.priceChangeByluQty);

        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Must run before initViews, whose initDefaultOrder reads categoryText and whose callbacks use
     * customerNameText and screenButton.
     */
    private void bindTextViews() {
        categoryText = (TextView) findViewById(R.id.txt_price_category);
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);
        screenButton = (OrderButton) findViewById(R.id.ob_screen);
    }

    /**
     * Builds the helpers, reads the caller's extras and wires the list. loadPriceCategory starts
     * first, but its callback uses adapter and listView, which the later calls here assign.
     */
    public void initViews() {

        // 初始化对象
        selectCustomerManager = new SelectCustomerManager(this, false);
        categoryManager = new GoodsPriceCategoryManager(this);
        screenManager = new ScreenManager(GoodsPriceActivity.this);
        loadErrorManager = new LoadErrorViewManager(GoodsPriceActivity.this,
                findViewById(R.id.lv_goods_price));
        // 接收上个页面传过来的价格分类
        Intent intent = getIntent();
        // Extras: the category to show, the customer id and name for negotiated prices, and mType,
        // which selects how loadPriceCategory picks the category.
        intentCategoryName = intent.getStringExtra("goodsPriceCategory");
        customerId = intent.getStringExtra("id");
        customerName = intent.getStringExtra("name");
        mType = intent.getStringExtra("price");

        findViewById(R.id.iv_back).setVisibility(View.VISIBLE);

        loadPriceCategory();// 加载价格分类
        createAdapter();
        initDefaultOrder();
        // initListView must come before initEditText, which hands listView to EditStatusManager.
        initListView();
        initEditText();
        bindOrderLayout();
        initClick();
    }

    /**
     * Resets sorting to ascending code. It uses the negotiated task's orders when the label reads
     * the negotiated-price text and the category task's orders otherwise. On the first call the
     * label still holds its text from before the categories loaded.
     */
    private void initDefaultOrder() {
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_code);
        if (StringUtils.isNotEmpty(ObjectUtils.toString(categoryText.getText()))
                && ObjectUtils.toString(categoryText.getText()).equals(
                getString(R.string.negotiated_price))) {
            sortOrders = LoadGoodsNegotiatedPriceListAsyncTask.codeAscOrders;
        } else {
            sortOrders = LoadGoodsPriceListAsyncTask.codeAscOrders;
        }

        // Marks the code button as the active sort button with an up arrow, so switchOrder can
        // later turn it off.
        orderButton.orderSelectOn(R.mipmap.arrow_asc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    private void bindOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * All these clicks go to onClick; ids without their own case there fall to its default branch.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_add, this); // 新增
        setViewClickListener(R.id.ob_order, this); // 排序
        setViewClickListener(R.id.ob_screen, this); // 筛选
        setViewClickListener(R.id.ob_edit_date, this);// 更改日期
        setViewClickListener(R.id.ob_code, this);// 编号
        setViewClickListener(R.id.ob_name, this);// 名称
        setViewClickListener(R.id.ob_price, this);// 价格
        setViewClickListener(R.id.txt_price_category, this);// 价格分类显示
        setViewClickListener(R.id.iv_back, this);
    }

    /**
     * 查询editText
     */
    public void initEditText() {
        EditText findEdit = (EditText) findViewById(R.id.et_find);

        // 查询框输入(文本框改变时触发)
        findEdit.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String key) {
                // Each keyword change restarts from page 0 in the current mode.
                searchKeyword = key;
                typeLoadingData(0);// 复用逻辑
            }
        });
        findEdit.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Needs listView, so initListView has to have run already.
        editStatusManager = new EditStatusManager(this, findEdit, listView);
    }

    /**
     * 加载商品价格分类
     */
    public void loadPriceCategory() {
        // Fetches the category names, then picks the category to show and starts the first list
        // load for it.
        LoadGoodsPriceCategoryListAsyncTask task = new LoadGoodsPriceCategoryListAsyncTask(
                GoodsPriceActivity.this);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsPriceCategoryListAsyncTaskResult, String>(GoodsPriceActivity.this, 0) {

            @Override
            public void callback(List<String> resultList, int rowCount) {
                // Label saved by the back button on an earlier visit, or empty if none was saved.
                String categoryName = SharedPreferencesUtils.getString(GoodsPriceActivity.this.getContext(), "name", "goodsPriceCategory", "");

                categoryList = resultList;

                // The negotiated-price entry is added once, at the end, and only when the server
                // returned at least one category.
                if (CollectionUtils.isNotEmpty(categoryList) && !categoryList.contains(getString(R.string.negotiated_price))) {
                    categoryList.add(getString(R.string.negotiated_price));
                }

                // With no categories the label is hidden and no list load starts.
                if (CollectionUtils.isEmpty(categoryList)) {
                    findViewById(R.id.txt_price_category).setVisibility(View.GONE);
                    ToastUtils.showLong(R.string.no_more_data);
                } else {
                    // Without mType the saved label is restored. An empty saved name, the first
                    // entry or the literal 协议价 all fall back to the first entry, so this path
                    // lists by category rather than negotiated prices.
                    if (StringUtils.isEmpty(mType)) {
                        if ("".equals(categoryName)) {
                            goodsPriceCategoryName = categoryList.get(0);
                        } else {
                            // 加载上次选中的分类
                            if (categoryName.equals(categoryList.get(0)) || categoryName.equals("协议价")) {
                                goodsPriceCategoryName = categoryList.get(0);
                            } else {
                                goodsPriceCategoryName = categoryName;
                            }
                        }
                        categoryText.setText(ObjectUtils.toString(goodsPriceCategoryName));
                    } else {
                        // With mType and a named category, the name is looked up by exact match.
                        // If nothing matches, goodsPriceCategoryName keeps its earlier value (null
                        // unless already set), and the negotiated list loads.
                        if (!StringUtils.isEmpty(intentCategoryName)) {
                            int cateSize = categoryList.size();
                            for (int i = 0; i < cateSize; i++) {
                                if (intentCategoryName.equals(categoryList.get(i))) {
                                    categoryText.setText(categoryList.get(i));
                                    goodsPriceCategoryName = categoryList.get(i);
                                    break;
                                }
                            }
                        } else {
                            // 未指定价格分类时，默认加载该客户的协议价
                            categoryText.setText(categoryList.get(categoryList.size() - 1));
                            // No category named: the label above shows the last entry, which is
                            // the appended negotiated-price text when the server list lacked it. A
                            // blank customer name leaves the header unchanged.
                            if (StringUtils.isNotEmpty(customerName)
                                    && !"".equals(customerName.trim())) {
                                customerName = Utils.formatStringForLength(customerName, 16);
                                customerNameText.setText("( " + customerName + " )");
                            }
                            ((OrderButton) findViewById(R.id.ob_screen)).setText(R.string.customer);
                            // A null category makes typeLoadingData and the OK button take the
                            // negotiated-price path for customerId.
                            goodsPriceCategoryName = null;
                        }

                    }

                    // An empty category after all of the above means negotiated prices; otherwise
                    // the chosen category is listed.
                    if (StringUtils.isEmpty(goodsPriceCategoryName)) {
                        loadNegotiatedPriceList(0);// 协议价
                    } else {
                        loadingData(0);// 根据分类获取价格列表
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * 初始化listView
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_price);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH enables pull-down refresh and pull-up next page, which refreshListener handles.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // Only users with the mgmtApp authorization get the swipe edit menu, so only they can open
        // the price dialog.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            listView.setMenuCreator(mSwipeMenuCreator);
            listView.setOnMenuItemClickListener(menuItemClickListener);
        }

        listView.setOnItemClickListener(itemClickListener); // 跳转到商品详情

        listView.setOnRefreshListener(refreshListener); // 下拉上拉加载

        // Reaching the last row also requests the next page; loadingNextPage keeps this and a
        // pull-up from both starting a load.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                typeLoadingData(page);// 复用逻辑，区分是否协议价
            }
        });
    }

    /**
     * Binds one GoodsPriceVo per row: icon, code, name, brand with an optional spec, and the three
     * unit prices, shown according to the sale mode.
     */
    private void createAdapter() {
        adapter = new CommonAdapter<GoodsPriceVo>(this, R.layout.item_goods_price) {

            @Override
            public void convert(int position, ViewHolder holder, GoodsPriceVo item) {
                holder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_goods_default);
                holder.setImageUri(R.id.iv_icon_goods, item.getHeaderImageUrl(), item.getId());// 设置图标

                holder.setText(R.id.txt_code, item.getCode());

                holder.setText(R.id.txt_name, item.getName());

                // The spec follows a slash; for example, brand A with spec 500ml shows A/500ml,
                // and without a spec only the brand shows.
                String spec;
                if (StringUtils.isNotEmpty(item.getSpec())) {
                    spec = "/" + item.getSpec();
                } else {
                    spec = "";
                }
                holder.setText(R.id.txt_type_brand_specification, (item.getBrandName() + spec));

                // A null price shows a no-price text instead of a formatted amount; the middle and
                // whole prices below do the same.
                if (item.getPrice() == null) {
                    holder.setText(R.id.txt_selling_price, R.string.scattered_not_price);// 散装/零件（售价）
                } else {
                    holder.setText(
                            R.id.txt_selling_price,
                            getString(R.string.scattered_rmb)
                                    + NumberFormatUtils.formatToSmartGroupThousandDecimal(
                                    item.getPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));// 散/零售价
                }

                if (item.getMidPrice() == null) {
                    holder.setText(R.id.txt_mid_unit_price, R.string.mid_not_price);// 中(单位售价)
                } else {
                    holder.setText(
                            R.id.txt_mid_unit_price,
                            getString(R.string.mid_rmb)
                                    + NumberFormatUtils.formatToSmartGroupThousandDecimal(
                                    item.getMidPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));// 中
                }

                if (item.getLuPrice() == null) {
                    holder.setText(R.id.txt_lu_unit_price, R.string.whole_not_price);// 整(售价)
                } else {
                    holder.setText(
                            R.id.txt_lu_unit_price,
                            getString(R.string.whole_rmb)
                                    + NumberFormatUtils.formatToSmartGroupThousandDecimal(
                                    item.getLuPrice(), FieldLengthLimit.UNIT_PRICE_SCALE));// 整
                }

                // Each branch sets all three price views, so a reused row view keeps nothing from
                // another item. threeUnitSales shows all three, and bulkSales shows whole and
                // scattered. entireSales hides scattered with INVISIBLE, keeping its space, while
                // sparePartsSales does the reverse. A null or other mode hides all three.
                if (item.getSaleMode() != null
                        && item.getSaleMode().equals(Goods.SaleMode.threeUnitSales)) {
                    holder.setVisibility(R.id.txt_lu_unit_price, View.VISIBLE);// 整
                    holder.setVisibility(R.id.txt_mid_unit_price, View.VISIBLE);// 中
                    holder.setVisibility(R.id.txt_selling_price, View.VISIBLE);// 散
                } else if (item.getSaleMode() != null
                        && item.getSaleMode().equals(Goods.SaleMode.bulkSales)) {
                    holder.setVisibility(R.id.txt_lu_unit_price, View.VISIBLE);// 整
                    holder.setVisibility(R.id.txt_mid_unit_price, View.GONE);// 中
                    holder.setVisibility(R.id.txt_selling_price, View.VISIBLE);// 散
                } else if (item.getSaleMode() != null
                        && item.getSaleMode().equals(Goods.SaleMode.entireSales)) {
                    holder.setVisibility(R.id.txt_lu_unit_price, View.VISIBLE);// 整
                    holder.setVisibility(R.id.txt_mid_unit_price, View.GONE);// 中
                    holder.setVisibility(R.id.txt_selling_price, View.INVISIBLE);// 散
                } else if (item.getSaleMode() != null
                        && item.getSaleMode().equals(Goods.SaleMode.sparePartsSales)) {
                    holder.setVisibility(R.id.txt_lu_unit_price, View.INVISIBLE);// 整
                    holder.setVisibility(R.id.txt_mid_unit_price, View.GONE);// 中
                    holder.setVisibility(R.id.txt_selling_price, View.VISIBLE);// 散
                } else {
                    holder.setVisibility(R.id.txt_lu_unit_price, View.GONE);// 整
                    holder.setVisibility(R.id.txt_mid_unit_price, View.GONE);// 中
                    holder.setVisibility(R.id.txt_selling_price, View.GONE);// 散
                }
            }

        };
    }

    /**
     * 加载商品报价数据
     *
     * @param page 查询页数
     */

    private void loadingData(final int page) {
        // Page 0 always starts, even while a next-page load runs; any other page returns early if
        // a next-page load is already in flight.
        if (page != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        // The category, keyword, filters and sort orders in effect now are captured by the task; a
        // later change needs another call.
        LoadGoodsPriceListAsyncTask task = new LoadGoodsPriceListAsyncTask(GoodsPriceActivity.this,
                page, (String) null, goodsPriceCategoryName, searchKeyword, mParams,sortOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsPriceListAsyncTaskResult, GoodsPriceVo>(
                GoodsPriceActivity.this, page) {

            @Override
            public void callback(List<GoodsPriceVo> resultList, int rowCount) {
                // Page 0 replaces the rows and sets the next page to 1. Later pages append their
                // rows and advance page by rowCount; for example, page 1 with rowCount 20 becomes
                // 21.
                if (page == 0) {
                    adapter.notifyDataSetChanged(resultList);
                    GoodsPriceActivity.this.page = 1;
                } else {
                    loadingNextPage = false;
                    adapter.addItems(resultList);
                    GoodsPriceActivity.this.page += rowCount;
                }

                // 通知listView刷新完毕
                listView.onRefreshComplete();
                // The error view is hidden only when rows came back; an empty result leaves it as
                // it was.
                if (CollectionUtils.isNotEmpty(resultList)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry button reloads page 0 through typeLoadingData, so it follows whichever
                // mode is current when tapped.
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        typeLoadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 加载改客户的协议价
     *
     * @param page 查询页数
     */
    private void loadNegotiatedPriceList(final int page) {
        // Same paging guard and callback as loadingData. It shares page and loadingNextPage, so a
        // next-page load of either blocks the other's.
        if (page != 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        // Also passes whether the user holds the mgmtApp authorization, plus the current
        // customerId, keyword, filters and sort orders; no category goes to this task.
        LoadGoodsNegotiatedPriceListAsyncTask task = new LoadGoodsNegotiatedPriceListAsyncTask(
                GoodsPriceActivity.this, page, PrincipalUtils.isLoginAuthorizationIn(
                GoodsPriceActivity.this, LoginAuthorization.mgmtApp), customerId, null,
                searchKeyword, mParams, sortOrders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsPriceListAsyncTaskResult, GoodsPriceVo>(
                GoodsPriceActivity.this, page) {

            @Override
            public void callback(List<GoodsPriceVo> resultList, int rowCount) {
                if (page == 0) {
                    adapter.notifyDataSetChanged(resultList);
                    GoodsPriceActivity.this.page = 1;
                } else {
                    loadingNextPage = false;
                    adapter.addItems(resultList);
                    GoodsPriceActivity.this.page += rowCount;
                }

                // 通知listView刷新完毕
                listView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(resultList)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                loadErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        typeLoadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Any click first ends search-box editing.
        editStatusManager.cancelEdit();

        switch (v.getId()) {

            case R.id.btn_cancel:
                dialog.cancel();
                break;
            case R.id.btn_ok:
                // selectedPrice is normally the swiped row; if it is null, a new object is made
                // holding only the scattered price parsed from its field with a null default.
                if (selectedPrice == null) {
                    selectedPrice = new GoodsPriceVo();
                    selectedPrice
                            .setPrice(NumberUtils.toBigDecimal(smallPriceEdit.getText().toString(),
                                                               null));
                }
                // priceId and goodsId come from the swiped row, so they reach the update even when
                // a new object was made above.
                selectedPrice.setId(priceId);// 价格id
                selectedPrice.setGoods(goodsId);// 商品id
                selectedPrice.setCategoryName(goodsPriceCategoryName);
                // A category name sends a GoodsPrice update; a null or empty name sends a
                // negotiated-price save for customerId.
                if (StringUtils.isNotEmpty(goodsPriceCategoryName)) {
                    updateGoodsPrice(selectedPrice);
                } else {
                    updateGoodsNegotiatedPrice(selectedPrice);// 修改协议价
                }
                // Loading is shown after the task starts; the task's callback dismisses it.
                showLoading(R.string.in_process_of_update);
                break;
            case R.id.iv_back:
                // The shown label is saved so loadPriceCategory can restore it on the next visit
                // when no mType is given.
                SharedPreferencesUtils.putString(GoodsPriceActivity.this, "name",
                        "goodsPriceCategory", categoryText.getText().toString());
                GoodsPriceActivity.this.finish();
                break;
            case R.id.ob_order:
                // Created on first use and reused afterwards, bound to the ob_order button clicked
                // that first time.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView,
                            (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // The button reads the customer label in negotiated mode, set by loadPriceCategory
                // and showPriceCategory, and then opens the customer picker instead of the filter
                // screen.
                String screenButtonTxt = ObjectUtils.toString(((OrderButton) findViewById(R.id.ob_screen)).getText());
                if (getString(R.string.customer).equals(screenButtonTxt)) {
                    selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {
                        @Override
                        public boolean callback(Customer customer) {
                            if (customer != null) {
                                customerId = customer.getId();
                                customerName = Utils.formatStringForLength(ObjectUtils.toString(customer.getName()), 16);
                                customerNameText.setText("( " + customerName + " )");
                                // Picking another customer reloads negotiated prices for that
                                // customer from page 0 and names him in the header; cancelling
                                // keeps the current customer.
                                loadNegotiatedPriceList(0);// 加载对应的客户信息
                            }
                            return true;
                        }
                    }, 19);
                } else {
                    // Filter screen for goods: a different result replaces mParams, an equal one
                    // keeps the old array, and a null result clears all filters.
                    screenManager.showDemoFragment(LoadGoodsFieldFilterParameterListAsyncTask.class, mParams, "good", new NewTreeScreenFragment.ScreenCallbacks() {
                        @Override
                        public void callback(ScreenResult result) {
                            if (result != null) {
                                if (!screenManager.compare(result.getParams(), mParams))
                                    mParams = result.getParams();
                            } else {
                                mParams = null;
                            }
                            // Page 0 reloads whether or not the filters changed.
                            showLoading();
                            typeLoadingData(0);
                        }
                    });
                }
                break;
            case R.id.txt_price_category:
                showPriceCategory();
                break;
            default:
                // The code, name and price sort buttons are OrderButtons and end up here.
                if (v instanceof OrderButton) {
                    switchOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * One edit item per row, 86 dp wide through ScreenInfo.dpCpx; installed only for mgmtApp
     * users.
     */
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) {
            SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
            openItem.setWidth(ScreenInfo.dpCpx(43 * 2));
            openItem.setTitle(R.string.edit);
            openItem.setTitleSize(Common.SWIPE_SIZE);
            openItem.setTitleColor(Color.WHITE);
            openItem.setBackground(R.color.main_color);
            menu.addMenuItem(openItem);

        }
    };

    /**
     * Opens the goods detail page for the row's goods id with request code 2; onActivityResult
     * reloads when that page returns RESULT_OK.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Bundle bundle = new Bundle();
            bundle.putString("id", adapter.getItem(position).getGoods());
            startActivityForResult(GoodsDetailsActivity.class, bundle, 2);
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Pull-down reloads page 0 with the loading view; pull-up asks for the current page value,
     * which is already the next page.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            typeLoadingData(0);// 复用逻辑，区分是否协议价
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            typeLoadingData(page);// 复用逻辑，区分是否协议价
        }
    };
    /**
     * Builds the price edit dialog for the swiped row. It shows the dialog, sets the window and
     * layout, fills the fields for the row's sale mode and routes its two buttons to onClick.
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            dialog = new AlertDialog.Builder(GoodsPriceActivity.this).create();

            // The custom layout is set on the window only after show(), once the AlertDialog has
            // built its own content.
            dialog.show();

            // Clearing these flags lets the EditTexts inside the AlertDialog take focus and bring
            // up the soft keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            dialog.getWindow().setAttributes(params);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams windowManager = window.getAttributes();
            // Dialog width is 90% of ScreenInfo.WIDTH; for example, 972 px on a 1080 px wide
            // screen.
            windowManager.width = (int) (ScreenInfo.WIDTH * 0.9);
            window.setAttributes(windowManager);
            window.setGravity(Gravity.CENTER);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window.setContentView(R.layout.item_update_price);
            window.setBackgroundDrawableResource(R.drawable.frame);

            // Keeps the text watchers from reacting while the fields are filled below.
            isInitializing = true;

            nameText = (TextView) window.findViewById(R.id.txt_name);
            bigPriceEdit = (EditText) window.findViewById(R.id.et_selling_price_big);
            middlePriceEdit = (EditText) window.findViewById(R.id.et_selling_price_center);
            smallPriceEdit = (EditText) window.findViewById(R.id.et_selling_price_small);

            // Watchers go onto this dialog's new EditTexts; they read and write selectedPrice,
            // which is assigned a few lines further down.
            addPriceTextWatchers();

            FieldLengthLimit.setPriceInput(bigPriceEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
            FieldLengthLimit.setPriceInput(middlePriceEdit, FieldLengthLimit.UNIT_PRICE_SCALE);
            FieldLengthLimit.setPriceInput(smallPriceEdit, FieldLengthLimit.UNIT_PRICE_SCALE);

            // After 200 ms each timer asks the input method to show the keyboard, one for the
            // whole price field and one for the scattered field. These run on Timer threads, not
            // the UI thread.
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) bigPriceEdit
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(bigPriceEdit, 0);
                }
            }, 200);
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) smallPriceEdit
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(smallPriceEdit, 0);
                }
            }, 200);

            // 获取当前选中的GoodsPriceVo
            selectedPrice = adapter.getItem(position);
            // Kept apart from selectedPrice, so onClick can set them on whatever object it finally
            // sends.
            priceId = selectedPrice.getId();
            goodsId = selectedPrice.getGoods();

            nameText.setText(selectedPrice.getName());// 商品名称

            // Rows and values follow the list's sale modes: threeUnitSales fills all three,
            // bulkSales whole and scattered, entireSales only whole, and sparePartsSales only
            // scattered. Any other mode leaves the rows as the layout has them and the fields
            // empty.
            if (Goods.SaleMode.threeUnitSales.equals(selectedPrice.getSaleMode())) {
                window.findViewById(R.id.tr_price_big).setVisibility(View.VISIBLE);// 整
                window.findViewById(R.id.tr_price_center).setVisibility(
                        View.VISIBLE);// 中
                window.findViewById(R.id.tr_price_small).setVisibility(View.VISIBLE);// 散

                bigPriceEdit
                        .setText(NumberFormatUtils.formatToDecimal(
                                selectedPrice.getLuPrice()));
                middlePriceEdit.setText(NumberFormatUtils.formatToDecimal(
                        selectedPrice.getMidPrice()));
                smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(
                        selectedPrice.getPrice()));
            } else if (Goods.SaleMode.bulkSales.equals(selectedPrice.getSaleMode())) {
                window.findViewById(R.id.tr_price_big).setVisibility(View.VISIBLE);// 整
                window.findViewById(R.id.tr_price_center).setVisibility(View.GONE);// 中
                window.findViewById(R.id.tr_price_small).setVisibility(View.VISIBLE);// 散
                bigPriceEdit
                        .setText(NumberFormatUtils.formatToDecimal(
                                selectedPrice.getLuPrice()));
                smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(
                        selectedPrice.getPrice()));
            } else if (Goods.SaleMode.entireSales.equals(selectedPrice.getSaleMode())) {
                window.findViewById(R.id.tr_price_big).setVisibility(View.VISIBLE);// 整
                window.findViewById(R.id.tr_price_center).setVisibility(View.GONE);// 中
                window.findViewById(R.id.tr_price_small)
                        .setVisibility(View.GONE);// 散
                bigPriceEdit
                        .setText(NumberFormatUtils.formatToDecimal(
                                selectedPrice.getLuPrice()));
            } else if (Goods.SaleMode.sparePartsSales.equals(selectedPrice.getSaleMode())) {
                window.findViewById(R.id.tr_price_big).setVisibility(View.GONE);
                window.findViewById(R.id.tr_price_center).setVisibility(View.GONE);
                window.findViewById(R.id.tr_price_small).setVisibility(View.VISIBLE);// 散
                smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(
                        selectedPrice.getPrice()));
            }

            // From here on, edits go through the watchers into selectedPrice.
            isInitializing = false;

            cancelButton = (Button) window.findViewById(R.id.btn_cancel);
            okButton = (Button) window.findViewById(R.id.btn_ok);

            // 设置点击监听
            cancelButton.setOnClickListener(GoodsPriceActivity.this);
            okButton.setOnClickListener(GoodsPriceActivity.this);
            return false;
        }
    };

    /**
     * 选择商品分类并显示
     */
    private void showPriceCategory() {
        // The arrow points up while the picker is open; the callback puts the down arrow back.
        categoryText.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.mipmap.green_arrows_top, 0);
        // 选择商品分类并显示
        categoryManager.show(new GoodsPriceCategoryFragment.GoodsPriceCategoryCallback() {

            @Override
            public void callback(String categoryName) {
                // The callback runs for any pick; a null name, or the same name when it is not the
                // negotiated label, changes nothing except the arrow.
                arrowDrawable = getResources().getDrawable(R.mipmap.green_arrows_bottom);
                arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(),
                        arrowDrawable.getMinimumHeight());

                categoryText.setCompoundDrawables(null, null, arrowDrawable, null);
                // 设置旧的分类名称
                String oldCategoryName = ObjectUtils.toString(categoryText.getText());
                // Empty while the negotiated prices of a customer are shown.
                final String oldGoodsPriceCategoryName = goodsPriceCategoryName;

                // 如果不相同则更改为新的值，如果相同再次点击协议价修改协商价的客户
                if (categoryName != null
                        && (!oldCategoryName.equals(categoryName) || (categoryName
                        .equals(getString(R.string.negotiated_price)))))
                {
                    // The label and goodsPriceCategoryName change at once; in the negotiated case
                    // the name holds the label text until a customer is picked.
                    categoryText.setText(ObjectUtils.toString(categoryName));
                    goodsPriceCategoryName = categoryName;
                    // Picking the negotiated label, even when it is already shown, opens the
                    // customer picker; negotiated prices load only from that picker's callback.
                    if (goodsPriceCategoryName.equals(getString(R.string.negotiated_price))) {
                        customerNameText.setVisibility(View.VISIBLE);
                        selectCustomerManager.show(new SelectCustomerFragment.SelectCustomerCallback() {

                            @Override
                            public boolean callback(Customer customer) {
                                if (customer != null) {
                                    // A null category switches to negotiated mode.
                                    // initDefaultOrder then resets sorting to the negotiated
                                    // code-ascending orders, since the label now reads the
                                    // negotiated-price text.
                                    goodsPriceCategoryName = null;
                                    customerId = customer.getId();
                                    customerName = customer.getName();
                                    initDefaultOrder();
                                    loadNegotiatedPriceList(0);// 加载对应的客户信息
                                    screenButton.setText(R.string.customer);
                                    if (StringUtils.isNotEmpty(customerName) && !"".equals(customerName.trim())) {
                                        customerName = Utils.formatStringForLength(customerName, 16);
                                        customerNameText.setText("( " + customerName + " )");
                                    } else {
                                        customerNameText.setVisibility(View.GONE);
                                    }
                                } else if (StringUtils.isEmpty(oldGoodsPriceCategoryName)) {
                                    // Cancelling the customer picker while negotiated prices
                                    // were shown keeps them and their customer.
                                    goodsPriceCategoryName = oldGoodsPriceCategoryName;
                                } else {
                                    // Cancelled after a plain category: the label, category and
                                    // customer go back to their state before the pick.
                                    goodsPriceCategoryName = oldCategoryName;
                                    categoryText.setText(oldCategoryName);
                                    customerNameText.setVisibility(View.GONE);
                                    customerId = null;
                                }
                                return true;
                            }
                        }, 19);
                        // Runs after the picker is shown, apart from its callback. A price sort
                        // moves to the negotiated task's price orders in the same direction; code
                        // and name sorts are left as they are.
                        if (sortOrders[0].getField().toString().equals("price")) {
                            if (sortOrders[0].getDirection().toString().equals("asc")) {
                                sortOrders = LoadGoodsNegotiatedPriceListAsyncTask.priceAscOrders;
                            } else {
                                sortOrders = LoadGoodsNegotiatedPriceListAsyncTask.priceDescOrders;
                            }
                        }

                    } else {
                        // Plain category: a price sort maps to the category task's orders in the
                        // same direction, page 0 reloads, and the screen button goes back to the
                        // filter label.
                        customerNameText.setVisibility(View.GONE);
                        if (sortOrders[0].getField().toString().equals("price")) {
                            if (sortOrders[0].getDirection().toString().equals("asc")) {
                                sortOrders = LoadGoodsPriceListAsyncTask.priceAscOrders;
                            } else {
                                sortOrders = LoadGoodsPriceListAsyncTask.priceDescOrders;
                            }
                        }
                        loadingData(0);// 加载除协议价以外的报价分类
                        screenButton.setText(R.string.screen);
                    }
                }
            }
        }, categoryList);
    }

    /**
     * Sets sortOrders from the clicked sort button: checked gives descending, unchecked ascending.
     * Orders come from the negotiated task when the label reads the negotiated-price text, and
     * from the category task otherwise. It then moves the highlight to this button and reloads
     * page 0.
     */
    private void switchOrder(OrderButton orderButton) {
        int select;
        if (orderButton.isChecked()) {
            select = R.mipmap.arrow_desc;// 降序

            // An OrderButton outside these three ids keeps the current sortOrders but still gets
            // the highlight and the reload.
            switch (orderButton.getId()) {
                case R.id.ob_code:// 编号
                    if (StringUtils.isNotEmpty(ObjectUtils.toString(categoryText.getText()))
                            && getString(R.string.negotiated_price).equals(
                            ObjectUtils.toString(categoryText.getText()))) {
                        sortOrders = LoadGoodsNegotiatedPriceListAsyncTask.codeDescOrders;
                    } else {
                        sortOrders = LoadGoodsPriceListAsyncTask.codeDescOrders;
                    }
                    break;
                case R.id.ob_name:// 名称
                    if (StringUtils.isNotEmpty(ObjectUtils.toString(categoryText.getText()))
                            && getString(R.string.negotiated_price).equals(
                            ObjectUtils.toString(categoryText.getText()))) {
                        sortOrders = LoadGoodsNegotiatedPriceListAsyncTask.nameDescOrders;
                    } else {
                        sortOrders = LoadGoodsPriceListAsyncTask.nameDescOrders;
                    }
                    break;
                case R.id.ob_price:// 价格
                    if (StringUtils.isNotEmpty(ObjectUtils.toString(categoryText.getText()))
                            && getString(R.string.negotiated_price).equals(
                            ObjectUtils.toString(categoryText.getText()))) {
                        sortOrders = LoadGoodsNegotiatedPriceListAsyncTask.priceDescOrders;
                    } else {
                        sortOrders = LoadGoodsPriceListAsyncTask.priceDescOrders;
                    }
                    break;
            }
        } else {
            select = R.mipmap.arrow_asc;// 升序
            switch (orderButton.getId()) {
                case R.id.ob_code:// 编号
                    if (StringUtils.isNotEmpty(ObjectUtils.toString(categoryText.getText()))
                            && getString(R.string.negotiated_price).equals(
                            ObjectUtils.toString(categoryText.getText()))) {
                        sortOrders = LoadGoodsNegotiatedPriceListAsyncTask.codeAscOrders;
                    } else {
                        sortOrders = LoadGoodsPriceListAsyncTask.codeAscOrders;
                    }
                    break;
                case R.id.ob_name:// 名称
                    if (StringUtils.isNotEmpty(ObjectUtils.toString(categoryText.getText()))
                            && getString(R.string.negotiated_price).equals(
                            ObjectUtils.toString(categoryText.getText()))) {
                        sortOrders = LoadGoodsNegotiatedPriceListAsyncTask.nameAscOrders;
                    } else {
                        sortOrders = LoadGoodsPriceListAsyncTask.nameAscOrders;
                    }
                    break;
                case R.id.ob_price:// 价格
                    if (StringUtils.isNotEmpty(ObjectUtils.toString(categoryText.getText()))
                            && getString(R.string.negotiated_price).equals(
                            ObjectUtils.toString(categoryText.getText()))) {
                        sortOrders = LoadGoodsNegotiatedPriceListAsyncTask.priceAscOrders;
                    } else {
                        sortOrders = LoadGoodsPriceListAsyncTask.priceAscOrders;
                    }
                    break;
            }
        }
        // Only a different previous button is switched off; clicking the same button again just
        // changes its arrow.
        if (selectedOrderButton != null && !orderButton.equals(selectedOrderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(select);
        selectedOrderButton = orderButton;

        // 判断加载协议价/零售价
        showLoading();
        typeLoadingData(0);
    }

    /**
     * Adds one watcher per price field; each stores the typed value in selectedPrice and lets
     * recalculatePrices derive the other units. Clearing a field zeroes all three prices and
     * writes 0 into the other two fields. Because isInitializing is false by then, those setText
     * calls run the other fields' watchers too.
     */
    private void addPriceTextWatchers() {
        // Clicks on the fields go to onClick, which ends search-box editing first.
        bigPriceEdit.setOnClickListener(this);
        bigPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // 对话框初始化赋值时不处理
                if (isInitializing) {
                    return;
                }
                if (s.length() <= 0) {
                    selectedPrice.setLuPrice(BigDecimal.ZERO);
                    selectedPrice.setMidPrice(BigDecimal.ZERO);
                    selectedPrice.setPrice(BigDecimal.ZERO);

                    middlePriceEdit.setText("0");
                    smallPriceEdit.setText("0");
                    return;
                }

                // formatEditTextData turns the text into the BigDecimal stored as the whole price,
                // with UNIT_PRICE_SCALE as its scale argument; the middle and scattered watchers
                // below do the same for their fields.
                BigDecimal bigPrice = formatEditTextData(bigPriceEdit, s,
                        FieldLengthLimit.UNIT_PRICE_SCALE);
                selectedPrice.setLuPrice(bigPrice);

                recalculatePrices(bigPriceEdit);
            }
        });

        middlePriceEdit.setOnClickListener(this);
        middlePriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // 对话框初始化赋值时不处理
                if (isInitializing) {
                    return;
                }
                if (s.length() <= 0) {
                    selectedPrice.setLuPrice(BigDecimal.ZERO);
                    selectedPrice.setMidPrice(BigDecimal.ZERO);
                    selectedPrice.setPrice(BigDecimal.ZERO);

                    bigPriceEdit.setText("0");
                    smallPriceEdit.setText("0");
                    return;
                }
                BigDecimal midPrice = formatEditTextData(middlePriceEdit, s,
                        FieldLengthLimit.UNIT_PRICE_SCALE);
                selectedPrice.setMidPrice(midPrice);
                recalculatePrices(middlePriceEdit);
            }
        });

        smallPriceEdit.setOnClickListener(this);
        smallPriceEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // 对话框初始化赋值时不处理
                if (isInitializing) {
                    return;
                }
                if (s.length() <= 0) {
                    selectedPrice.setLuPrice(BigDecimal.ZERO);
                    selectedPrice.setMidPrice(BigDecimal.ZERO);
                    selectedPrice.setPrice(BigDecimal.ZERO);

                    bigPriceEdit.setText("0");
                    middlePriceEdit.setText("0");
                    return;
                }
                BigDecimal smallPrice = formatEditTextData(smallPriceEdit, s,
                        FieldLengthLimit.UNIT_PRICE_SCALE);
                selectedPrice.setPrice(smallPrice);

                recalculatePrices(smallPriceEdit);
            }
        });
    }

    /**
     * 重新计算价格
     *
     * @param priceEditText 修改的et
     */
    private void recalculatePrices(EditText priceEditText) {
        // Does nothing without a selected row. Otherwise the field that changed decides which
        // prices are derived, and only when priceChangeByLuQty is on and the needed quantity is
        // above zero.
        if (selectedPrice == null) {
            return;
        }
        switch (priceEditText.getId()) {
            case R.id.et_selling_price_big:
                // Whole price edited: scattered = whole / luQty, then middle = scattered * midQty,
                // using the price just derived. For example, whole 24, luQty 12 and midQty 6 give
                // scattered 2 and middle 12.
                if (priceChangeByLuQty && selectedPrice != null && NumberUtils.isNotZero(selectedPrice.getLuQty()) &&
                    selectedPrice.getLuQty().compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal smallPrice = NumberUtils.divide(selectedPrice.getLuPrice(),
                            selectedPrice.getLuQty());
                    selectedPrice.setPrice(smallPrice);
                    // Writing a derived value into another field runs that field's watcher as
                    // well.
                    smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice,
                            FieldLengthLimit.UNIT_PRICE_SCALE));
                }
                if (priceChangeByLuQty && selectedPrice != null && NumberUtils.isNotZero(selectedPrice.getMidQty()) &&
                    selectedPrice.getMidQty().compareTo(BigDecimal.ZERO) == 1){
                    BigDecimal midPrice = NumberUtils.multiply(selectedPrice.getPrice(), selectedPrice.getMidQty());
                    selectedPrice.setMidPrice(midPrice);
                    middlePriceEdit.setText(NumberFormatUtils.formatToDecimal(midPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                }
                break;
            case R.id.et_selling_price_center:
                // Middle price edited: scattered = middle / midQty, then whole = scattered *
                // luQty. For example, middle 12, midQty 6 and luQty 12 give scattered 2 and whole
                // 24.
                if (priceChangeByLuQty && selectedPrice != null && NumberUtils.isNotZero(selectedPrice.getMidQty()) &&
                    selectedPrice.getMidQty().compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal smallPrice = NumberUtils.divide(selectedPrice.getMidPrice(), selectedPrice.getMidQty());
                    selectedPrice.setPrice(smallPrice);
                    smallPriceEdit.setText(NumberFormatUtils.formatToDecimal(smallPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                }
                if (priceChangeByLuQty && selectedPrice != null && NumberUtils.isNotZero(selectedPrice.getLuQty()) &&
                    selectedPrice.getLuQty().compareTo(BigDecimal.ZERO) == 1){
                    BigDecimal bigPrice = NumberUtils.multiply(selectedPrice.getPrice(),selectedPrice.getLuQty());
                    selectedPrice.setLuPrice(bigPrice);
                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice,FieldLengthLimit.UNIT_PRICE_SCALE));
                }
                break;
            case R.id.et_selling_price_small:
                // Scattered price edited: whole = scattered * luQty and middle = scattered *
                // midQty. For example, 2 with luQty 12 and midQty 6 gives whole 24 and middle 12.
                if (priceChangeByLuQty && selectedPrice != null && NumberUtils.isNotZero(selectedPrice.getLuQty()) &&
                    selectedPrice.getLuQty().compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal bigPrice = NumberUtils.multiply(selectedPrice.getPrice(), selectedPrice.getLuQty());
                    selectedPrice.setLuPrice(bigPrice);
                    bigPriceEdit.setText(NumberFormatUtils.formatToDecimal(bigPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                }
                if (priceChangeByLuQty && selectedPrice != null && NumberUtils.isNotZero(selectedPrice.getMidQty()) &&
                    selectedPrice.getMidQty().compareTo(BigDecimal.ZERO) == 1) {
                    BigDecimal midPrice = NumberUtils.multiply(selectedPrice.getPrice(), selectedPrice.getMidQty());
                    selectedPrice.setMidPrice(midPrice);
                    middlePriceEdit.setText(NumberFormatUtils.formatToDecimal(midPrice, FieldLengthLimit.UNIT_PRICE_SCALE));
                }
                break;
            default:
                break;
        }

    }

    /**
     * 更新商品售价信息
     */
    public void updateGoodsPrice(GoodsPrice goodsPrice) {
        // Sends the edited price as a GoodsPrice update; failures are reported through
        // AsyncTaskUtils.handleMessage. On any outcome the dialog closes, loading ends and page 0
        // reloads.
        UpdateGoodsPriceAsyncTask task = new UpdateGoodsPriceAsyncTask(GoodsPriceActivity.this,
                goodsPrice);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult asyncTaskResult) {

                if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(GoodsPriceActivity.this, asyncTaskResult,
                            Common.UPDATE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsPriceActivity.this,
                            asyncTaskResult, R.string.update_success));
                    dialog.cancel();
                }
                dialog.cancel();
                dismissLoading();
                typeLoadingData(0);// 复用逻辑，区分是否协议价

            }
        });
        task.execute();
    }

    /**
     * 更新商品协商单价信息
     */
    public void updateGoodsNegotiatedPrice(GoodsPrice goodsPrice) {
        // Copies the id, enterprise, goods, three prices and remark into a negotiated-price entity
        // tied to the current customerId; a null argument sends an entity with none of these set.
        GoodsNegotiatedPrice goodsNegotiatedPrice = new GoodsNegotiatedPrice();
        if (goodsPrice != null) {
            goodsNegotiatedPrice.setId(goodsPrice.getId());
            goodsNegotiatedPrice.setEnterprise(goodsPrice.getEnterprise());
            goodsNegotiatedPrice.setCustomer(customerId);
            goodsNegotiatedPrice.setGoods(goodsPrice.getGoods());
            goodsNegotiatedPrice.setPrice(goodsPrice.getPrice());
            goodsNegotiatedPrice.setMidPrice(goodsPrice.getMidPrice());
            goodsNegotiatedPrice.setLuPrice(goodsPrice.getLuPrice());
            goodsNegotiatedPrice.setRemark(goodsPrice.getRemark());
        }

        // The callback mirrors updateGoodsPrice's: report or toast, close the dialog, end loading,
        // reload page 0.
        SaveOrUpdateGoodsNegotiatedPriceAsyncTask task = new SaveOrUpdateGoodsNegotiatedPriceAsyncTask(
                GoodsPriceActivity.this, goodsNegotiatedPrice);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult asyncTaskResult) {

                if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(GoodsPriceActivity.this, asyncTaskResult,
                            Common.UPDATE);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(GoodsPriceActivity.this,
                            asyncTaskResult, R.string.update_success));
                    dialog.cancel();
                }
                dialog.cancel();
                dismissLoading();
                typeLoadingData(0);// 复用逻辑，区分是否协议价
            }
        });
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the goods detail page (request code 2) reloads the list.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                typeLoadingData(0);
            }
        }
    }

    /**
     * 根据不同的价格分类和筛选条件复用加载数据逻辑
     */
    public void typeLoadingData(int page) {
        // The single dispatch point for reloads and paging: a null or empty category loads
        // negotiated prices for customerId, anything else loads that category's list.
        if (StringUtils.isEmpty(goodsPriceCategoryName)) {
            loadNegotiatedPriceList(page);
        } else {
            loadingData(page);
        }
    }

    /**
     * 加载配置信息
     */
    private void loadSettingDetail(
            final ue.core.bas.entity.Setting.Code code) {
        // The loading view shows while the setting loads; the callback dismisses it on every
        // outcome.
        showLoading(R.string.load_setting_detail);

        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(GoodsPriceActivity.this,
                code);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult finalResult) {
                if (finalResult != null) {
                    if (finalResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(GoodsPriceActivity.this, finalResult,
                                Common.LOAD);
                    } else {
                        Setting detailSetting = finalResult.getSetting();
                        if (detailSetting != null) {
                            // Only priceChangeByluQty is handled; a missing setting object leaves
                            // the flag at its initial false.
                            switch (code) {
                                case priceChangeByluQty:
                                    boolean priceChangeByLuQty = detailSetting.getBooleanValue(false);
                                    GoodsPriceActivity.this.priceChangeByLuQty = priceChangeByLuQty;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    // A null result shows the loading-failure toast instead of changing the flag.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                            GoodsPriceActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }
    /**
     * Reports the key to the NBS instrumentation, then keeps the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        NBSActionInstrumentation.onKeyDownAction(keyCode,getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle overrides from here on wrap the default calls with NBS instrumentation hooks
     * and add no behaviour of their own.
     */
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
