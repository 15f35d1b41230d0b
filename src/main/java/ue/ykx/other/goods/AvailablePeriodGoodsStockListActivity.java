/*
 * Shows a paged, filterable list of goods stock with remaining valid days, loaded by
 * LoadGoodsAvailablePeriodStockListAsyncTask. initViews builds the adapter, order buttons, list
 * and two search fields, then requests offset 0. The keyword, the invalid-days keyword, the screen
 * parameters mParams and the sort orders are stored in fields and read by loadingData on every
 * request. Any filter or sort change reloads from offset 0, which replaces the rows. Scrolling or
 * pulling up requests offset page, which appends rows. The fields page and loadingOffset are
 * shared by these paths to track the next offset and to drop a repeated request for the same page.
 */
package ue.ykx.other.goods;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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

import ue.core.bas.asynctask.LoadGoodsAvailablePeriodStockFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsAvailablePeriodStockListAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsAvailablePeriodStockListAsyncTaskResult;
import ue.core.bas.vo.GoodsAvailablePeriodStockVo;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenResult;
import ue.ykx.screen.TreeScreenFragment;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderUtils;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 有效期商品库存
 */
@NBSInstrumented
public class AvailablePeriodGoodsStockListActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    // 左滑菜单：调整
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int i) {
            SwipeMenuItem delectItem = new SwipeMenuItem(getApplicationContext());
            delectItem.setBackground(R.color.main_color);
            delectItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            delectItem.setTitle(R.string.adjust);
            delectItem.setTitleSize(Common.SWIPE_SIZE);
            delectItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(delectItem);
        }
    };
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<GoodsAvailablePeriodStockVo> adapter;
    private LoadErrorViewManager loadErrorViewManager;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;
    /**
     * Stays null until a screen callback returns different parameters. It is passed both to each
     * load task and to screenManager.show as the current selection.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Starts as availableDateAscOrders in initOrderButton and is replaced only in applyOrder;
     * every load sends the current value.
     */
    private FieldOrder[] orders;
    private TextView smallTitleView;
    private OrderViewAnimation orderViewAnimation;
    private OrderButton selectedOrderButton;
    private String keyWord;//搜索关键字
    /**
     * Filled from et_invalid_days and passed to the task as the raw string, unparsed.
     */
    private String invalidDaysKeyWord;//失效天数关键字
    /**
     * Shown in parentheses in the small title; it falls back to the "all" string when no warehouse
     * filter is found.
     */
    private String warehouseName;
    private View orderLayout;
    /**
     * Offset for the next appended page. A reload sets it to 1, and each append adds the reported
     * count: after a reload page is 1, the next request uses offset 1, and if that returns count
     * 20 the page after uses offset 21.
     */
    private int page;
    /**
     * Holds -1 while no append is running. Offset 0 requests never set it, so they are never
     * blocked.
     */
    private int loadingOffset = -1;//正在加载的分页偏移量
    private boolean showGoodsFormat;//是否显示规格

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_period_goods_stock_list);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    public void initViews() {
        // Set before smallTitleView is filled below, so the title starts as "(all)".
        warehouseName = this.getResources().getString(R.string.all);
        setTitle(R.string.title_available_period_qty);
        screenManager = new ScreenManager(this);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_available_period_goods_stock_list));
        findViewById(R.id.iv_add).setVisibility(View.GONE);
        smallTitleView = (TextView) findViewById(R.id.txt_title_small);
        smallTitleView.setVisibility(View.VISIBLE);
        smallTitleView.setText("(" + warehouseName + ")");
        // Read once here; convert checks the field for every row, so a changed preference shows
        // only after the activity is created again.
        showGoodsFormat = SharedPreferencesUtils.getBoolean(this, "user", "is_show_the_goods_format", false);
        // initAdapter must run before initListView, which attaches the adapter. initListView must
        // run before initEditText, which hands listView to EditStatusManager.
        initAdapter();//初始化适配器
        showBackKey();
        initOrderButton();//初始化排序按钮
        initListView();//初始化listView
        initEditText();//初始化搜索框
        initOrderLayout();
        initClick();
        // The loading indicator shown here is dismissed in the load callback once the first page
        // arrives.
        showLoading();
        loadingData(0);
    }

    private void initOrderButton() {
        OrderButton obAvailableDate = (OrderButton) findViewById(R.id.ob_effective_days);
        // The unchecked state matches the ascending branch of applyOrder, so the initial arrow,
        // button state and orders agree.
        orders = LoadGoodsAvailablePeriodStockListAsyncTask.availableDateAscOrders;
        obAvailableDate.orderSelectOn(R.mipmap.arrow_asc);
        obAvailableDate.setChecked(false);
        selectedOrderButton = obAvailableDate;
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }
    private void initClick() {
        // All four buttons share onClick; ob_stock and ob_effective_days reach applyOrder through
        // the default branch.
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_stock, this);
        setViewClickListener(R.id.ob_effective_days, this);
    }

    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.GONE);
        // Every keyword delivered by SearchKeyWordListener is stored and triggers a reload from
        // offset 0. An emptied field clears the filter on the next request.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                AvailablePeriodGoodsStockListActivity.this.keyWord = keyWord;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // listView is already set because initListView ran earlier in initViews.
        editStatusManager = new EditStatusManager(this, editText, listView, false);


        //输入失效天数
        EditText editTextInvalid= (EditText)findViewById(R.id.et_invalid_days);
        // Same pattern as the keyword field: the value is stored as text and the list reloads from
        // offset 0.
        editTextInvalid.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                AvailablePeriodGoodsStockListActivity.this.invalidDaysKeyWord = keyWord;
                loadingData(0);
            }
        });
        editTextInvalid.setOnFocusChangeListener(new YkxFocusChangeListener());


    }

    /**
     * 初始化商品适配器
     */
    private void initAdapter() {
        adapter = new CommonAdapter<GoodsAvailablePeriodStockVo>(this, R.layout.item_available_period_goods_stock_list) {
            @Override
            public void convert(int position, ViewHolder viewHolder, GoodsAvailablePeriodStockVo goods) {
                // The default icon is set before the URI load, so a recycled row does not keep the
                // previous goods' image while the new one loads.
                viewHolder.setImageResource(R.id.iv_icon_goods, R.mipmap.icon_goods_default);
                viewHolder.setImageUri(R.id.iv_icon_goods, goods.getHeaderImageUrl(), goods.getId());
                viewHolder.setText(R.id.txt_goods_name, goods.getName());
                String spec = "";
                if (StringUtils.isNotEmpty(goods.getSpec())) {
                    spec = "/" + goods.getSpec();
                }
                if (showGoodsFormat) {
                    viewHolder.append(R.id.txt_goods_name, spec);
                } else {
                    viewHolder.append(R.id.txt_goods_name, "");
                }

                // Display fallback: the barcode when present; otherwise the code in brackets, e.g.
                // "[A01]"; otherwise whatever ObjectUtils.toString gives for the empty or null
                // code.
                if (StringUtils.isNotEmpty(goods.getBarcode())) {
                    viewHolder.setText(R.id.txt_goods_barcode, goods.getBarcode());
                } else if (StringUtils.isEmpty(goods.getBarcode()) && StringUtils.isNotEmpty(goods.getCode())) {
                    viewHolder.setText(R.id.txt_goods_barcode, "[" + ObjectUtils.toString(goods.getCode()) + "]");
                } else {
                    viewHolder.setText(R.id.txt_goods_barcode, ObjectUtils.toString(goods.getCode()));
                }
                // Stock text is built from the sale mode and the quantities and units at three
                // levels (lu, mid and base).
                viewHolder.setText(R.id.txt_goods_stock, OrderUtils.getQtyUnitText(goods.getGoodsSaleMode(), goods.getQty(),
                        goods.getGoodsLuQty(), goods.getGoodsMidQty(), goods.getLuStockUnit(), goods.getMidStockUnit(), goods.getStockUnit()));

                viewHolder.setText(R.id.txt_production_date,  ObjectUtils.toString(goods.getProductionDate()));

                String availablePeriodDate=goods.getAvailablePeriodDate();
                // Days appear only when both the available-period value and the production date
                // are non-empty and the date is not the literal "xxxx-xx-xx"; otherwise the cell
                // is blanked so a recycled row shows nothing. For example "12" shows 12 plus the
                // days string, "0" shows 0 days, and "-3" or a value NumberUtils.toBigDecimal
                // turns into null shows the expired string.
                if(StringUtils.isNotEmpty(availablePeriodDate) && StringUtils.isNotEmpty(goods.getProductionDate()) && !goods.getProductionDate().equals("xxxx-xx-xx")){
                    // 剩余天数非负时显示天数，否则显示已过期
                    viewHolder.setText(R.id.txt_effective_days, ObjectUtils.toString(NumberUtils.toBigDecimal(availablePeriodDate) != null
                            && NumberUtils.toBigDecimal(availablePeriodDate).compareTo(BigDecimal.ZERO) != -1
                            ? availablePeriodDate + AvailablePeriodGoodsStockListActivity.this.getString(R.string.days)
                            : AvailablePeriodGoodsStockListActivity.this.getString(R.string.expired)));
                }else{
                    viewHolder.setText(R.id.txt_effective_days, "");
                }
            }
        };
    }




    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_available_period_goods_stock_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH enables pull-down (full reload) and pull-up (append next page) through
        // refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(onItemClickListener);
        // Reaching the last row also requests offset page. If a pull-up asks for the same offset
        // while it is loading, the loadingOffset check in loadingData drops the second request.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    /**
     * 加载数据
     *
     * @param offset 分页偏移量
     */
    private void loadingData(final int offset) {
        // Only non-zero offsets are deduplicated. A reload from 0 always proceeds, even while an
        // append is in flight.
        if (offset != 0) {
            if (offset == loadingOffset) {
                return;
            }
            loadingOffset = offset;
        }
        // The task captures the filters and orders as they are at this moment; later changes need
        // a new call.
        LoadGoodsAvailablePeriodStockListAsyncTask task = new LoadGoodsAvailablePeriodStockListAsyncTask(this, offset, keyWord,invalidDaysKeyWord, mParams, orders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadGoodsAvailablePeriodStockListAsyncTaskResult, GoodsAvailablePeriodStockVo>(this, offset) {
            @Override
            public void callback(List<GoodsAvailablePeriodStockVo> result, int count) {
                // A reload replaces all rows and restarts paging at offset 1. An append adds rows
                // and advances page by the count the callback reports.
                if (offset == 0) {
                    adapter.notifyDataSetChanged(result);
                    page = 1;
                } else {
                    adapter.addItems(result);
                    page += count;
                }
                // The guard is cleared only if no other offset replaced it while this request ran.
                if (offset == loadingOffset) {
                    loadingOffset = -1;
                }
                // Ends the pull-to-refresh indicator for both pull directions.
                listView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves it in
                // its current state.
                if (CollectionUtils.isNotEmpty(result)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                // Clearing the guard lets the same page be requested again. The retry button
                // itself reloads from offset 0.
                if (offset == loadingOffset) {
                    loadingOffset = -1;
                }
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v,this);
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
     * item点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            GoodsAvailablePeriodStockVo item = adapter.getItem(position);
            String barcode;
            // Barcode preference for the dialog: lu barcode, then mid barcode, then the base
            // barcode.
            if (item != null && StringUtils.isNotEmpty(item.getLuBarcode())) {
                barcode = item.getLuBarcode();
            } else if (item != null && StringUtils.isNotEmpty(item.getMidBarcode())) {
                barcode = item.getMidBarcode();
            } else {
                barcode = item.getBarcode();
            }
            // The dialog gets a GoodsVo carrying only name, spec, code and the chosen barcode.
            GoodsVo good = new GoodsVo();
            good.setName(item.getName());
            good.setSpec(item.getSpec());
            good.setCode(item.getCode());
            good.setBarcode(barcode);
            DialogUtils.showGoodsInfoDialog(AvailablePeriodGoodsStockListActivity.this, good);
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 下拉刷新、上拉加载更多
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Only pull-down shows the full loading indicator; pull-up relies on the list's own
            // footer.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // Any click first ends editing in the search field, before dispatching by view id.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_screen:
                // Opens the screen UI with the current mParams as the starting selection, under
                // the "goods" key.
                screenManager.show(LoadGoodsAvailablePeriodStockFieldFilterParameterListAsyncTask.class, mParams, "goods", new TreeScreenFragment.ScreenCallbacks() {
                    @Override
                    public void callback(ScreenResult data) {
                        // Reloads only when a result came back and screenManager.compare reports
                        // it differs from the current parameters, so confirming an unchanged
                        // screen does nothing.
                        if (data != null && !screenManager.compare(data.getParams(), mParams)) {
                            mParams = data.getParams();
                            showLoading();
                            loadingData(0);
                            // The title is recomputed from scratch. The first parameter named
                            // "warehouse" whose first field filter has field "warehouse" and a
                            // non-empty value supplies the name, e.g. a value of "Main" gives
                            // "(Main)"; otherwise it stays "(all)".
                            warehouseName = getResources().getString(R.string.all);
                            if (mParams != null && mParams.length > 0) {
                                int length = mParams.length;
                                for (int i = 0; i < length; i++) {
                                    if ("warehouse".equals(mParams[i].getName())) {
                                        if (mParams[i].getFieldFilters() != null && mParams[i].getFieldFilters().length > 0 && StringUtils.isNotEmpty(mParams[i].getFieldFilters()[0].getField()) && mParams[i].getFieldFilters()[0].getField().equals("warehouse") && StringUtils.isNotEmpty(mParams[i].getFieldFilters()[0].getValue().toString())) {
                                            warehouseName = mParams[i].getFieldFilters()[0].getValue().toString();
                                            break;
                                        }
                                    }
                                }

                            } else {
                                warehouseName = getResources().getString(R.string.all);
                            }
                            smallTitleView.setText("(" + warehouseName + ")");
                        }
                    }
                });
                break;
            case R.id.ob_order:
                // The animation is created lazily on the first click, bound to orderLayout,
                // listView and this button; later clicks only toggle its visibility.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                // Reached by ob_stock and ob_effective_days; the instanceof check keeps any other
                // view out of applyOrder.
                if (v instanceof OrderButton) {
                    applyOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void applyOrder(OrderButton obOrder) {
        int flag;

        // Checked selects descending orders and the down arrow, unchecked selects ascending ones.
        // Only ob_stock and ob_effective_days change orders; another OrderButton would keep the
        // current orders but still be marked selected and trigger a reload.
        if (obOrder.isChecked()) {
            flag = R.mipmap.arrow_desc;
            switch (obOrder.getId()) {
                case R.id.ob_stock:
                    orders = LoadGoodsAvailablePeriodStockListAsyncTask.qtyDescOrders;
                    break;
                case R.id.ob_effective_days:
                    orders = LoadGoodsAvailablePeriodStockListAsyncTask.availableDateDescOrders;
                    break;
            }
        } else {
            flag = R.mipmap.arrow_asc;
            switch (obOrder.getId()) {
                case R.id.ob_stock:
                    orders = LoadGoodsAvailablePeriodStockListAsyncTask.qtyAscOrders;
                    break;
                case R.id.ob_effective_days:
                    orders = LoadGoodsAvailablePeriodStockListAsyncTask.availableDateAscOrders;
                    break;
            }
        }
        // Turns off the previous button's arrow when a different button is chosen. Clicking the
        // same button again only flips its arrow and direction.
        if (selectedOrderButton != null && !selectedOrderButton.equals(obOrder)) {
            selectedOrderButton.orderSelectOff();
        }
        obOrder.orderSelectOn(flag);
        selectedOrderButton = obOrder;
        // A sort change always reloads from offset 0, so appended pages never mix two orderings.
        showLoading();
        loadingData(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key event to the tracing agent, then keeps the default key handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The restart, resume and start hooks bracket the superclass calls so the agent can time
        // each lifecycle step.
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
        // The stop is reported to the state monitor before the superclass handles it.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
