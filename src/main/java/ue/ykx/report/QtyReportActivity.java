/*
 * Shows a stock report with two tabs on one pull-to-refresh list. One tab lists goods by dynamic
 * pin ratio, with stock money and turnover days. The other lists stock quantity, stock money and
 * share, and can fill the stock cost total. Each tab has its own async loader and adapter.
 * onCreate binds the views and starts the analysis-days, warehouse-list and first-page loads; tab
 * clicks then swap the adapter and reload page 0, order buttons pick the FieldOrder arrays sent
 * with each request, and the warehouse selector result narrows every later query. Both loaders
 * write the same pageIndex, footer view and errorViewManager, so "load more" continues from
 * whichever response arrived last.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadWarehouseListAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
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
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.view.OrderButton;

/**
 * Registers itself as the click listener for every view wired in bindClickListeners, so all those
 * clicks go through the single onClick switch on view id.
 */
public class QtyReportActivity extends BaseActivity implements View.OnClickListener {
    private TextView qtyMoneyText;//库存成本金额
    private TextView warehouseText;//仓库
    private TableRow tagRow1;//分页1
    private TableRow tagRow2;//分页2
    /**
     * Label of the pin ratio tab; highlightTab recolors it when tabs change.
     */
    private TextView pinRateText;
    /**
     * Label of the proportion tab, recolored by highlightTab.
     */
    private TextView qtyOcText;
    /**
     * Right-hand title text; its click opens the category stock list.
     */
    private TextView rightText;
    /**
     * One list serves both tabs: onClick swaps pinRatioAdapter and proportionAdapter on it instead
     * of using two lists.
     */
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    /**
     * "Load more" footer shared by both adapters. It is shown again after any page 0 load and
     * hidden when a later page comes back empty.
     */
    private View footerView;
    private CommonAdapter<StockDynamicPinRatioVo> pinRatioAdapter;
    private CommonAdapter<StockProportionVo> proportionAdapter;
    /**
     * Prefix for every money value shown; it is set in initData before any row is bound.
     */
    private String currencySymbol;

    private OrderButton firstOrderButton;
    private OrderButton secondOrderButton;
    private OrderButton thirdOrderButton;
    /**
     * Order button currently drawn as selected; updateOrderSelection and toggleOrder switch the
     * old one off before replacing it.
     */
    private OrderButton selectedOrderButton;
    private LoadErrorViewManager errorViewManager;
    /**
     * This initial value does not reach the first request: initView calls updateOrderSelection
     * while pinRatioMode is true, which replaces it with the ascending ratio order.
     */
    private FieldOrder pinRatioOrders[] = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioDescOrders;
    private FieldOrder proportionOrders[] = LoadStockProportionAsyncTask.stockMoneyDescOrders;

    /**
     * Next page number that the footer requests. A page 0 response resets it to 1 and each later
     * page adds one, in either mode.
     */
    private int pageIndex;
    /**
     * Chooses which adapter is attached and which loader loadingData calls; onClick sets it only
     * on tab clicks.
     */
    private boolean pinRatioMode = true;

    /**
     * Reused by settingSelector for every entry, so after a build it refers to the last warehouse
     * entry.
     */
    private SelectorObject selectorObject;
    private ArrayList<String> warehouseNames;
    private ArrayList<SelectorObject> warehouseSelectors;
    private String warehouse = null;//null 表示全部仓库

    /**
     * Days in the stock analysis window used for turnover days; loadAnalyseDays may replace it
     * from a setting.
     */
    private int analyseDays = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData because initData writes qtyMoneyText, which bindViews
        // looks up; the first list load then runs in pin ratio mode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qty_report);
        initView();
        initData();
        loadAnalyseDays();
        showLoading();
        loadWarehouse();
        loadingData(0);
    }

    private void initData() {
        // Stock cost total handed in by the caller, shown as given when present.
        String value = getIntent().getStringExtra("this_qty_money");
        // Without a total from the caller, proportion page 0 is fetched so its sum can fill
        // qtyMoneyText. As a side effect it also fills proportionAdapter and resets the shared
        // pageIndex to 1.
        if (StringUtils.isEmpty(value)) {
            loadProportionData(0);
        }
        currencySymbol = getString(R.string.rmb_tab);
        // Runs right after starting the task. An empty value is shown at first, and the proportion
        // callback replaces it only when the returned sum is nonzero.
        qtyMoneyText.setText(value);
    }


    /**
     * Order matters here: updateOrderSelection can run before bindViews because it finds ob_tag3
     * itself. Both adapters must exist before initListView attaches one, and errorViewManager
     * needs the list view that initListView binds.
     */
    private void initView() {
        setTitle(R.string.this_qty);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setText(R.string.category_stock);
        rightText.setVisibility(View.VISIBLE);
        showBackKey();
        updateOrderSelection();
        bindViews();
        bindClickListeners();
        initPinRatioAdapter();
        initProportionAdapter();
        initListView();
        errorViewManager = new LoadErrorViewManager(this, pullToRefreshListView);
    }

    private void bindViews() {
        qtyMoneyText = (TextView) findViewById(R.id.txt_qty_money);
        warehouseText = (TextView) findViewById(R.id.txt_warehouse);
        tagRow1 = (TableRow) findViewById(R.id.tr_tag1);
        tagRow2 = (TableRow) findViewById(R.id.tr_tag2);
        pinRateText = (TextView) findViewById(R.id.tv_rate_of_pin);
        qtyOcText = (TextView) findViewById(R.id.tv_qty_oc);
        firstOrderButton = (OrderButton) findViewById(R.id.ob_tag1);
        secondOrderButton = (OrderButton) findViewById(R.id.ob_tag2);
        thirdOrderButton = (OrderButton) findViewById(R.id.ob_tag3);
        // Starts with the pin ratio tab highlighted, matching the initial pinRatioMode of true.
        pinRateText.setTextColor(getColorValue(R.color.num_text));
        tagRow1.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    private void bindClickListeners() {
        warehouseText.setOnClickListener(this);
        tagRow1.setOnClickListener(this);
        tagRow2.setOnClickListener(this);
        firstOrderButton.setOnClickListener(this);
        secondOrderButton.setOnClickListener(this);
        thirdOrderButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    /**
     * Resets sorting to the third order button in its descending-arrow state, for the current mode
     * only; the other mode's array is left as it was.
     */
    private void updateOrderSelection() {
        OrderButton selectedButton = (OrderButton) findViewById(R.id.ob_tag3);
        // Pin ratio mode pairs a descending arrow with ascending ratio orders because turnover
        // days is 100 divided by the ratio times analyseDays. Ratios 20 and 50 with 30 days give
        // 150 and 60 days, so an ascending ratio lists days from highest to lowest.
        if (pinRatioMode) {
            pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioAscOrders;
        } else {
            proportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
        }
        //获取图片，定义箭头方向
        selectedButton.setRightImage(R.mipmap.arrow_desc);
        selectedButton.setTextColor(getResources().getColor(R.color.main_color));
        selectedButton.setBackgroundResource(R.drawable.underline_green_bottom_qty);
        selectedButton.setChecked(true);
        // Switches off the previous button only when it is a different one, so the third button
        // keeps its checked look.
        if (selectedOrderButton != null && !selectedOrderButton.equals(selectedButton)) {
            selectedOrderButton.orderSelectOff();
        }
        selectedOrderButton = selectedButton;
    }

    private void initPinRatioAdapter() {
        // Binds one pin ratio row with name, stock money, ratio as a percent and turnover days; it
        // reads analyseDays and currencySymbol at bind time.
        pinRatioAdapter = new CommonAdapter<StockDynamicPinRatioVo>(this, R.layout.item_rate_of_pin) {
            @Override
            public void convert(int position, ViewHolder holder, StockDynamicPinRatioVo item) {
                holder.setText(R.id.txt_goods_name, item.getName());//商品
                holder.setText(R.id.txt_sale, currencySymbol + NumberFormatUtils.formatToGroupThousandDecimal(item.getStockMoney(), false));//库存
                holder.setText(R.id.txt_qty, NumberFormatUtils.formatToDecimal(item.getDynamicPinRatio()) + "%");//周转率
                // A zero ratio leaves turnover days blank, which avoids dividing 100 by zero.
                if (NumberUtils.isNotZero(item.getDynamicPinRatio())) {
                    // Turnover days is 100 divided by the ratio, times analyseDays, rounded
                    // half-down to an integer. For example, ratio 40 with 30 days gives 2.5 times
                    // 30, which is 75; an exact .5 result rounds down.
                    holder.setText(R.id.txt_pin_than, NumberFormatUtils.formatToInteger(NumberUtils.multiply(NumberUtils.divide(new BigDecimal(100),
                            item.getDynamicPinRatio()), new BigDecimal(analyseDays)).setScale(0, BigDecimal.ROUND_HALF_DOWN)));//周转天数
                } else {
                    holder.setText(R.id.txt_pin_than, "");//周转天数
                }
                // Even and odd positions get alternating backgrounds so neighbouring rows are easy
                // to tell apart.
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.report_tag_bar_back2);
                }
            }
        };
    }

    private void initProportionAdapter() {
        // Binds one proportion row: name, stock quantity in its units, stock money and share as a
        // percent.
        proportionAdapter = new CommonAdapter<StockProportionVo>(this, R.layout.item_qty_oc) {
            @Override
            public void convert(int position, ViewHolder holder, StockProportionVo item) {
                holder.setText(R.id.txt_goods_name, item.getName());//商品
                // OrderUtils builds the quantity text from the sale mode and the large, middle and
                // base quantities and units.
                holder.setText(R.id.txt_stock_qty, OrderUtils.getOrderQtyUnitText(item.getSaleMode(), item.getStockQty(), item.getLuQty(),
                        item.getMidQty(), item.getLuUnit(), item.getMidUnit(), item.getUnit()));//库存
                holder.setText(R.id.txt_qty, currencySymbol + NumberFormatUtils.formatToGroupThousandDecimal(item.getStockMoney(), false));//库存金额
                holder.setText(R.id.txt_qty_oc, NumberFormatUtils.formatToDecimal(item.getStockRate()) + "%");//占比
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.navigation_back);
                }
            }
        };
    }

    private void initListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_list);
        // Only pulling down from the top is enabled, because paging is done with the footer.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(onRefreshListener);
        footerView = View.inflate(this, R.layout.footer_qty_report, null);
        pullToRefreshListView.addFooterView(footerView);//添加footerView
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // Requests the page after the last one loaded in the current mode, using the
                // shared pageIndex.
                loadingData(pageIndex);
            }
        });
        if (pinRatioMode)
            pullToRefreshListView.setAdapter(pinRatioAdapter);
        else
            pullToRefreshListView.setAdapter(proportionAdapter);
    }

    /**
     * Sends a page request to the loader of the tab now shown.
     */
    private void loadingData(int pageNo) {
        if (pinRatioMode) {
            loadPinRatioData(pageNo);
        } else {
            loadProportionData(pageNo);
        }
    }

    /**
     * 加载库存动销比数据
     */
    private void loadPinRatioData(int pageNo) {
        // A null warehouse asks for all warehouses; the current pinRatioOrders array sets the sort
        // order.
        LoadStockDynamicPinRatioAsyncTask task = new LoadStockDynamicPinRatioAsyncTask(
                this, pageNo, warehouse, null, pinRatioOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadStockDynamicPinRatioAsyncTaskResult>() {
            @Override
            public void action(LoadStockDynamicPinRatioAsyncTaskResult result) {
                if (result != null) {
                    result.getStatus();
                    // A result that is not SUCCESS is passed to AsyncTaskUtils, and a load error
                    // shows the retry view.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(QtyReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                showRetry(msg);
                            }
                        });
                    } else {
                        List<StockDynamicPinRatioVo> stockDynamicPinRatioVos = result.getStockDynamicPinRatioVos();
                        // Page 0 replaces the adapter contents and shows the footer again, even if
                        // an earlier page had hidden it.
                        if (pageNo == 0) {
                            pageIndex = 1;
                            pinRatioAdapter.notifyDataSetChanged(stockDynamicPinRatioVos);
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            // Later pages append. An empty page means the end of the data, so the
                            // footer is hidden.
                            pageIndex++;
                            pinRatioAdapter.addItems(stockDynamicPinRatioVos);
                            if (stockDynamicPinRatioVos.size() == 0) {
                                footerView.setVisibility(View.GONE);
                            }
                        }
                        // An empty page 0 shows "no data", and an empty later page shows "no more
                        // data".
                        if (CollectionUtils.isEmpty(stockDynamicPinRatioVos)) {
                            showEmptyMessage(result, pageNo);
                        }
                        errorViewManager.hide();
                    }
                } else {
                    // A null result gets both a long toast and the retry view with the default
                    // failure text.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(QtyReportActivity.this, result, R.string.loading_fail));
                    showRetry(AsyncTaskUtils.getMessageString(QtyReportActivity.this, result, R.string.loading_fail));
                }
                // Runs on every path, so the pull animation and loading dialog close whether the
                // load succeeded or not.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            // Retry always reloads from page 0, not the page that failed.
            private void showRetry(String msg) {
                errorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadPinRatioData(0);
                    }
                });
            }
        });
        task.execute();
    }


    /**
     * 加载库存占比数据
     */
    private void loadProportionData(int pageNo) {
        // Same flow as loadPinRatioData, but it also reports a stock money sum that feeds the cost
        // total text.
        LoadStockProportionAsyncTask task = new LoadStockProportionAsyncTask(
                this, pageNo, warehouse, null, proportionOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadStockProportionAsyncTaskResult>() {
            @Override
            public void action(LoadStockProportionAsyncTaskResult result) {
                if (result != null) {
                    result.getStatus();
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<StockProportionVo> stockProportionVos = result.getStockProportionVos();

                            // A zero sum leaves the cost total text as it was, for example the
                            // value from the intent.
                            if (NumberUtils.isNotZero(result.getSumStockMoney())) {
                                //设置库存成本
                                qtyMoneyText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(result.getSumStockMoney()));
                            }

                            if (pageNo == 0) {
                                pageIndex = 1;
                                proportionAdapter.notifyDataSetChanged(stockProportionVos);
                                footerView.setVisibility(View.VISIBLE);
                            } else {
                                pageIndex++;
                                proportionAdapter.addItems(stockProportionVos);
                                if (stockProportionVos.size() == 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                            if (CollectionUtils.isEmpty(stockProportionVos)) {
                                showEmptyMessage(result, pageNo);
                            }
                            errorViewManager.hide();
                            break;
                        // ERROR_DB is handled exactly like SUCCESS: its list and sum are shown as
                        // data, and the error view is hidden.
                        case AsyncTaskResult.ERROR_DB:
                            List<StockProportionVo> list = result.getStockProportionVos();
                            if (NumberUtils.isNotZero(result.getSumStockMoney())) {
                                //设置库存成本
                                qtyMoneyText.setText(currencySymbol + NumberFormatUtils.formatToSmartGroupThousandDecimal(result.getSumStockMoney()));
                            }
                            if (pageNo == 0) {
                                pageIndex = 1;
                                proportionAdapter.notifyDataSetChanged(list);
                                footerView.setVisibility(View.VISIBLE);
                            } else {
                                pageIndex++;
                                proportionAdapter.addItems(list);
                                if (list.size() == 0) {
                                    footerView.setVisibility(View.GONE);
                                }
                            }
                            if (CollectionUtils.isEmpty(list)) {
                                showEmptyMessage(result, pageNo);
                            }
                            errorViewManager.hide();
                            break;
                        default:
                            // Any other status goes to AsyncTaskUtils, and a load error shows the
                            // retry view.
                            AsyncTaskUtils.handleMessage(QtyReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    showRetry(msg);
                                }
                            });
                            break;
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(QtyReportActivity.this, result, R.string.loading_fail));
                    showRetry(AsyncTaskUtils.getMessageString(QtyReportActivity.this, result, R.string.loading_fail));
                }
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            // Retry reloads proportion page 0 regardless of which page failed.
            private void showRetry(String msg) {
                errorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadProportionData(0);
                    }
                });
            }
        });
        task.execute();
    }


    /**
     * The page number chooses the default text, "no data" for a first page and "no more data" for
     * a later one; the result is passed along with it to AsyncTaskUtils.
     */
    private void showEmptyMessage(AsyncTaskResult result, int pageNo) {
        if (pageNo == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(this, result, R.string.no_more_data));
        }
    }

    /**
     * 加载仓库列表
     */
    @SuppressWarnings("unchecked")
    public void loadWarehouse() {
        // Loads the warehouse names for the selector without any filter argument.
        LoadWarehouseListAsyncTask task = new LoadWarehouseListAsyncTask(this, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadWarehouseListAsyncTaskResult>() {
            @Override
            public void action(LoadWarehouseListAsyncTaskResult result) {
                // On failure warehouseNames and warehouseSelectors keep their previous values,
                // which are null if no load has succeeded yet.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(QtyReportActivity.this, result, Common.LOAD);
                } else {
                    List<String> warehouseList = result.getWarehouses();
                    warehouseNames = new ArrayList<String>();
                    // "All" is always the first entry; onActivityResult maps this label back to a
                    // null warehouse.
                    warehouseNames.add(getString(R.string.all));
                    if (CollectionUtils.isNotEmpty(warehouseList)) {
                        for (int i = 0, size = warehouseList.size(); i < size; i++) {
                            warehouseNames.add(warehouseList.get(i));
                        }
                    }
                    settingSelector();
                }
            }
        });
        task.execute();
    }

    /**
     * Wraps each warehouse name in a SelectorObject with only its name set. The list is left
     * unchanged when there are no names yet.
     */
    public void settingSelector() {
        if (CollectionUtils.isNotEmpty(warehouseNames)) {
            warehouseSelectors = new ArrayList<>();
            for (int i = 0, size = warehouseNames.size(); i < size; i++) {
                selectorObject = new SelectorObject();
                selectorObject.setName(warehouseNames.get(i));
                warehouseSelectors.add(selectorObject);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tab clicks relabel the three order buttons and switch the mode; order buttons change
        // only the sort; the others navigate.
        switch (v.getId()) {
            case R.id.tr_tag1:
                highlightTab(pinRateText, tagRow1);
                firstOrderButton.setText(R.string.qty_tag);
                secondOrderButton.setText(R.string.pin_than);
                thirdOrderButton.setText(R.string.sale_day);
                // The mode must be set before updateOrderSelection, which branches on it to choose
                // which order array to reset.
                pinRatioMode = true;
                updateOrderSelection();
                // The adapter is swapped and page 0 is reloaded, so rows already held by this
                // adapter stay visible until the reload replaces them.
                pullToRefreshListView.setAdapter(pinRatioAdapter);
                loadingData(0);
                break;
            case R.id.tr_tag2:
                highlightTab(qtyOcText, tagRow2);
                firstOrderButton.setText(R.string.number);
                secondOrderButton.setText(R.string.qty_tag);
                thirdOrderButton.setText(R.string.qty_oc);
                pinRatioMode = false;
                updateOrderSelection();
                pullToRefreshListView.setAdapter(proportionAdapter);
                loadingData(0);
                break;
            case R.id.ob_tag1:
            case R.id.ob_tag2:
            case R.id.ob_tag3:
                toggleOrder((OrderButton) v);
                break;
            case R.id.tv_right:
                Bundle bundle = new Bundle();
                // The category stock list is opened with type "1".
                bundle.putString("type", "1");
                startActivity(GoodsStockListActivity.class, bundle);
                break;
            case R.id.txt_warehouse:
                // The same constant serves as the request code and the selector type;
                // onActivityResult matches on the request code.
                openWarehouseSelector(R.string.title_select_car_salse_warehouse, warehouseText.getText().toString(), warehouseSelectors, Common.CAR_SALES_WAREHOUSE, Common.CAR_SALES_WAREHOUSE);
                break;
        }
    }

    /**
     * Resets both tab labels and rows to their normal look, then highlights the chosen label and
     * underlines its row.
     */
    private void highlightTab(TextView nameText, TableRow row) {
        pinRateText.setTextColor(getColorValue(R.color.common_text_black));
        qtyOcText.setTextColor(getColorValue(R.color.gray_text));
        tagRow1.setBackgroundResource(R.color.normality_color);
        tagRow2.setBackgroundResource(R.color.normality_color);
        nameText.setTextColor(getColorValue(R.color.num_text));
        row.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * The button's checked state decides the direction: checked means descending arrow and
     * descending orders, except the third button, which is inverted in pin ratio mode for the
     * reason given in updateOrderSelection. Each case sets both mode arrays, so the choice holds
     * whichever tab is shown.
     */
    private void toggleOrder(OrderButton selectedButton) {
        int img = 0;
        if (selectedButton.isChecked()) {
            img = R.mipmap.arrow_desc;
            switch (selectedButton.getId()) {
                // In pin ratio mode the first button sorts by stock money; in proportion mode it
                // sorts by stock quantity.
                case R.id.ob_tag1:
                    pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.stockMoneyDescOrders;
                    proportionOrders = LoadStockProportionAsyncTask.stockQtyDescOrders;
                    break;
                // In proportion mode the second and third buttons both sort by stock money,
                // differing only in direction.
                case R.id.ob_tag2:
                    pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioDescOrders;
                    proportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
                    break;
                case R.id.ob_tag3:
                    pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioAscOrders;
                    proportionOrders = LoadStockProportionAsyncTask.stockMoneyDescOrders;
                    break;
            }

        } else {
            img = R.mipmap.arrow_asc;
            switch (selectedButton.getId()) {
                case R.id.ob_tag1:
                    pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.stockMoneyAscOrders;
                    proportionOrders = LoadStockProportionAsyncTask.stockQtyAscOrders;
                    break;
                case R.id.ob_tag2:
                    pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioAscOrders;
                    proportionOrders = LoadStockProportionAsyncTask.stockMoneyAscOrders;
                    break;
                case R.id.ob_tag3:
                    pinRatioOrders = LoadStockDynamicPinRatioAsyncTask.dynamicPinRatioDescOrders;
                    proportionOrders = LoadStockProportionAsyncTask.stockMoneyAscOrders;
                    break;
            }
        }

        // Turns off a different previously selected button so that only one shows an arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(selectedButton)) {
            selectedOrderButton.orderSelectOff();
        }
        selectedButton.orderSelectOn(img);
        selectedButton.setBackgroundResource(R.drawable.underline_green_bottom_qty);
        selectedOrderButton = selectedButton;
        // A new sort order invalidates loaded pages, so loading restarts at page 0.
        showLoading();
        loadingData(0);
    }

    /**
     * Passes the current warehouse label as "name" along with the selector entries; the entries
     * are null if the warehouse list has not loaded yet.
     */
    private void openWarehouseSelector(int title, String name, ArrayList<SelectorObject> selectorObjects, int requestCodeType, int selectorTypeType) {
        Intent intent = new Intent(this, CommonSelectorActivity.class);
        intent.putExtra("type", selectorTypeType);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("selector", selectorObjects);
        startActivityForResult(intent, requestCodeType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed selections change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //选择仓库
                case Common.CAR_SALES_WAREHOUSE:
                    // The choice is matched by its label. A warehouse whose name equals the
                    // localized "all" text would also be treated as all warehouses.
                    String result = data.getStringExtra("name");
                    if (result != null) {
                        warehouseText.setText(result);
                        if (result.equals(getString(R.string.all))) {
                            warehouse = null;
                        } else {
                            warehouse = result;
                        }
                        // Only the shown tab is reloaded for the new warehouse; the other tab
                        // reloads when the user switches to it, and proportion mode also refreshes
                        // the stock cost total.
                        loadingData(0);
                    }
                    break;
            }
        }

    }

    /**
     * Pulling down only ends the refresh animation; no data is reloaded.
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            pullToRefreshListView.onRefreshComplete();
        }
    };

    /**
     * 加载库存分析天数
     */
    private void loadAnalyseDays() {
        // The cancelable dialog is shared with the data loads, and every callback dismisses it.
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this,
                Setting.Code.stockAnalyseDays);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(QtyReportActivity.this, result, Common.LOAD);
                    } else {
                        Setting setting = result.getSetting();
                        if (setting != null) {
                            // analyseDays feeds the turnover-days column, and rows already drawn
                            // are redrawn with the new value; the default of 30
                            // stays when the setting is missing or the request fails.
                            analyseDays = (setting.getIntegerValue(analyseDays));
                            pinRatioAdapter.notifyDataSetChanged();
                        }

                    }
                } else {
                    // A null result shows a short toast with the default user-load failure text,
                    // and analyseDays stays unchanged.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(QtyReportActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }
}
