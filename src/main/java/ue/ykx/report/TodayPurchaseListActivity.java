/*
 * Shows a searchable, sortable and filterable list of purchase orders for one operator or one
 * supplier over a date range. onCreate turns the intent extras into filter parameters and builds
 * the views. After that, each change funnels into loadingData(0): a typed keyword, a sort button
 * tap, a confirmed screen dialog, a pull-to-refresh or a retry tap. loadingData runs
 * LoadTodayPurchaseListAsyncTask with the shared keyWord, filterParams and orders fields, and its
 * callback either replaces the adapter contents or shows an error view. Tapping a row opens
 * TodayPurchaseListDetailActivity with that order's id.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadToadyPurchaseFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.report.asynctask.LoadTodayPurchaseListAsyncTask;
import ue.core.report.asynctask.result.LoadTodayPurchaseListAsyncTaskResult;
import ue.core.report.vo.PurchaseOrdersVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * The activity is its own View.OnClickListener, so the three sort buttons, the order toggle and
 * the screen button all go through the single onClick switch.
 */
@NBSInstrumented
public class TodayPurchaseListActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private OrderButton createDateButton;
    private OrderButton arrivalMoneyButton;
    private OrderButton totalMoneyButton;
    /**
     * The sort button that is currently highlighted. selectOrderButton uses it to switch the
     * previous button off when a different one is picked.
     */
    private OrderButton selectedOrderButton;
    private CommonAdapter<PurchaseOrdersVo> adapter;
    /**
     * Starts as total money descending, which matches the button and arrow that initDefaultOrder
     * highlights. Keep the two in step, or the first load will sort differently from what the UI
     * shows.
     */
    private FieldOrder[] orders = LoadTodayPurchaseListAsyncTask.totalMoneyDescOrders;
    private PullToRefreshSwipeMenuListView listView;

    private String keyWord;
    /**
     * Set to 1 after a fresh load and raised by one for each appended page. It is read only to
     * choose between the "no data" and "no more data" toasts.
     */
    private int pageIndex;
    private View orderLayout;
    private OrderViewAnimation orderViewAnimation;
    /**
     * This default is overwritten in initData by the "dimension" intent extra.
     */
    private String dimension = "operator";//默认是经办人

    /**
     * Overwritten in initData by the "screen" intent extra, which selects the initial date range.
     */
    private String screenType = "today";
    private String partnerId;
    private String name = null;
    /**
     * The five filter slots below are combined into filterParams. Begin and end date are always
     * included; supplier, purchaser and status are included only when non-null.
     */
    private FieldFilterParameter beginDateFilter = null;
    private FieldFilterParameter endDateFilter = null;
    private FieldFilterParameter supplierFilter = null;
    private FieldFilterParameter purchaserFilter = null;
    private FieldFilterParameter statusFilter = null;//状态条件过滤

    /**
     * The array that is actually sent to the list task and handed to the screen dialog. It is
     * rebuilt from the slots above whenever they change, and no null slot is placed in it.
     */
    private FieldFilterParameter[] filterParams;

    private ScreenManager screenManager;
    private LoadErrorViewManager loadErrorViewManager;

    private EditStatusManager editStatusManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it at the end of
        // this method.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_purchase_list);

        screenManager = new ScreenManager(this);
        findViewById(R.id.iv_add).setVisibility(View.GONE);
        // initData runs before initView and already starts the first load. The callback of that
        // load uses adapter, listView and loadErrorViewManager, which initView assigns later in
        // this same method.
        initData();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        // Order matters here. initAdapter must run before initListView, which attaches the
        // adapter. listView must exist before initEditText and the LoadErrorViewManager, because
        // both receive it.
        setTitle(R.string.purchase_list);
        showBackKey();

        findOrderButtons();

        initOrderLayout();
        initDefaultOrder();
        initClick();

        initAdapter();
        initListView();
        initEditText();

        loadErrorViewManager = new LoadErrorViewManager(this,listView);
    }

    /**
     * These fields are the buttons onClick hands to selectOrderButton. They must be found before
     * initClick wires the clicks.
     */
    private void findOrderButtons() {
        totalMoneyButton = (OrderButton) findViewById(R.id.ob_total_money);
        arrivalMoneyButton = (OrderButton) findViewById(R.id.ob_arrival_money);
        createDateButton = (OrderButton) findViewById(R.id.ob_create_date);
    }

    private void initEditText(){
        EditText findView = (EditText) findViewById(R.id.et_find);
        // Each keyword the listener reports is stored in keyWord and triggers a fresh first-page
        // load, so the search combines with the current filters and sort order.
        findView.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                TodayPurchaseListActivity.this.keyWord = keyWord;
                loadingData(0);
            }
        });
        findView.setOnFocusChangeListener(new YkxFocusChangeListener());

        // Passed the search field and the list; the true flag is forwarded as given. onClick and
        // the row click call cancelEdit on it before acting.
        editStatusManager = new EditStatusManager(this,findView,listView,true);
    }

    //初始化参数
    private void initData(){
        // Only the exact value "operator" takes the operator branch; any other value is treated as
        // a supplier. The result sets exactly one of purchaserFilter or supplierFilter.
        dimension = getIntent().getStringExtra("dimension");

        if(dimension.equals("operator")){
            partnerId = getIntent().getStringExtra("operator_id");
            name = getIntent().getStringExtra("orerator_name");
            // The parameter is named "purchaser" but compares the "operator" field with the
            // partner id. The screen callback rebuilds it in the same shape, so
            // screenManager.compare can match the two.
            purchaserFilter = new FieldFilterParameter("purchaser","",name, FieldFilter.equal("operator",partnerId));
        }else{
            partnerId = getIntent().getStringExtra("supplier_id");
            name = getIntent().getStringExtra("supplier_name");
            supplierFilter = new FieldFilterParameter("supplier","",name, FieldFilter.equal("supplier",partnerId));
        }
        // "today" covers today's first to last second, and only this case gets the display name
        // "今天". "yesterday" covers yesterday. Any other value, including a missing extra, runs
        // from DateUtils.getFirstSecondOfSevenDay to the last second of today.
        screenType =  getIntent().getStringExtra("screen");

        if("today".equals(screenType)){
            beginDateFilter = new FieldFilterParameter("purchase_order_date","purchase_order_datebegin_date","今天",FieldFilter.greaterorequal("purchase_order_date",DateUtils.getFirstSecondOfToday().getTime()));
            endDateFilter = new FieldFilterParameter("purchase_order_date","purchase_order_dateend_date","今天",FieldFilter.lessorequal("purchase_order_date",DateUtils.getLastSecondOfToday().getTime()));
        }else if("yesterday".equals(screenType)){
            beginDateFilter = new FieldFilterParameter("purchase_order_date","purchase_order_datebegin_date",null,FieldFilter.greaterorequal("purchase_order_date",DateUtils.getFirstSecondOfYesterday().getTime()));
            endDateFilter = new FieldFilterParameter("purchase_order_date","purchase_order_dateend_date",null,FieldFilter.lessorequal("purchase_order_date", DateUtils.getLastSecondOfYesterday().getTime()));
        }else{
            beginDateFilter = new FieldFilterParameter("purchase_order_date","purchase_order_datebegin_date",null,FieldFilter.greaterorequal("purchase_order_date",DateUtils.getFirstSecondOfSevenDay().getTime()));
            endDateFilter = new FieldFilterParameter("purchase_order_date","purchase_order_dateend_date",null,FieldFilter.lessorequal("purchase_order_date", DateUtils.getLastSecondOfToday().getTime()));
        }

        // Because the branch above sets exactly one of the two partner filters, one of these two
        // cases always applies. The array then holds the partner filter followed by the two date
        // bounds.
        if(supplierFilter == null){
            filterParams = new FieldFilterParameter[]{purchaserFilter, beginDateFilter, endDateFilter };
        }else if(purchaserFilter == null){
            filterParams = new FieldFilterParameter[]{supplierFilter, beginDateFilter, endDateFilter };
        }

        loadingData(0);
    }

    /**
     * Highlights the total money button with a descending arrow and marks it checked. This matches
     * the initial value of orders, so no reload is needed here.
     */
    private void initDefaultOrder () {
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_total_money);
        orderButton.orderSelectOn(R.mipmap.arrow_desc);
        orderButton.setChecked(true);
        selectedOrderButton = orderButton;
    }

    /**
     * A checked button means descending and an unchecked one means ascending, both for the arrow
     * icon and for the order array. For example, an unchecked create date button gives arrow_asc
     * and createDateAscOrders.
     */
    private void selectOrderButton (OrderButton orderButton) {
        int arrowId;
        if (orderButton.isChecked()) {
            arrowId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_create_date:
                    orders = LoadTodayPurchaseListAsyncTask.createDateDescOrders;
                    break;
                case R.id.ob_total_money:
                    orders = LoadTodayPurchaseListAsyncTask.totalMoneyDescOrders;
                    break;
                case R.id.ob_arrival_money:
                    orders = LoadTodayPurchaseListAsyncTask.arrivalMoneyDescOrders;
                    break;
            }
        } else {
            arrowId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_create_date:
                    orders = LoadTodayPurchaseListAsyncTask.createDateAscOrders;
                    break;
                case R.id.ob_total_money:
                    orders = LoadTodayPurchaseListAsyncTask.totalMoneyAscOrders;
                    break;
                case R.id.ob_arrival_money:
                    orders = LoadTodayPurchaseListAsyncTask.arrivalMoneyAscOrders;
                    break;
            }
        }
        // The previous button is switched off only when a different button is picked. Tapping the
        // same one again keeps it highlighted and just swaps the arrow and direction.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(arrowId);
        selectedOrderButton = orderButton;
        // Reloads from the first page, so the list shows the new sort order from the top.
        loadingData(0);
    }

    private void initOrderLayout () {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initClick () {
        setViewClickListener(R.id.ob_total_money, this);
        setViewClickListener(R.id.ob_arrival_money, this);
        setViewClickListener(R.id.ob_create_date, this);

        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // Any click first ends the search field's edit state through editStatusManager before the
        // action runs.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_total_money:
                selectOrderButton(totalMoneyButton);
                break;
            case R.id.ob_arrival_money:
                selectOrderButton(arrivalMoneyButton);
                break;
            case R.id.ob_create_date:
                selectOrderButton(createDateButton);
                break;
            case R.id.ob_order:
                // The animation is created on the first tap with the tapped button and reused
                // afterwards. Each later tap only toggles the order layout's visibility.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                // The current filterParams are passed so the dialog starts from the active
                // filters. The async task class is passed along with them to screenManager.show.
                screenManager.show(LoadToadyPurchaseFieldFilterParameterListAsyncTask.class, filterParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        // The three optional slots are cleared before the result is read, so any
                        // filter missing from the result is dropped. The date slots keep their
                        // previous values unless the result carries a "purchase_order_date"
                        // parameter.
                        supplierFilter = null;
                        purchaserFilter = null;
                        statusFilter = null;
                        if (screenResult != null) {
                            // Nothing is rebuilt or reloaded when the result is null or compares
                            // equal to the current filterParams.
                            if(!screenManager.compare(screenResult.getParams(),filterParams)){
                                for (FieldFilterParameter param : screenResult.getParams()) {
                                    if ("purchase_order_date".equals(param.getName())) {
                                        for (FieldFilter filter : param.getFieldFilters()) {
                                            // A filter whose operator string is "le" becomes the
                                            // end-date bound. Every other operator on the date
                                            // parameter is taken as the begin-date bound.
                                            if ("le".equals(filter.getOperator().toString())) {
                                                endDateFilter = new FieldFilterParameter("purchase_order_date","purchase_order_dateend_date",null,FieldFilter.lessorequal("purchase_order_date",filter.getValue()));
                                            } else {
                                                beginDateFilter = new FieldFilterParameter("purchase_order_date","purchase_order_datebegin_date",null,FieldFilter.greaterorequal("purchase_order_date",filter.getValue()));
                                            }
                                        }

                                    } else if ("supplier".equals(param.getName().toString())) {
                                        // If the parameter holds several filters, each one
                                        // overwrites supplierFilter, so only the last value is
                                        // kept. The purchaser and status loops below behave the
                                        // same way.
                                        for (FieldFilter filter : param.getFieldFilters()) {
                                            supplierFilter = new FieldFilterParameter("supplier", "", param.getDisplayName(), FieldFilter.equal("supplier", filter.getValue()));
                                        }
                                    } else if ("purchaser".equals(param.getName().toString())) {
                                        for (FieldFilter filter : param.getFieldFilters()) {
                                            purchaserFilter = new FieldFilterParameter("purchaser", "", param.getDisplayName(), FieldFilter.equal("operator", filter.getValue()));
                                        }
                                    } else if ("status".equals(param.getName().toString())) {
                                        for (FieldFilter filter : param.getFieldFilters()) {
                                            String screenName = null;
                                            // Maps the status value to a screen-name key. A value
                                            // outside the five listed ones leaves screenName null,
                                            // while the filter itself is still built from the raw
                                            // value.
                                            if ("created".equals(filter.getValue().toString())) {
                                                screenName = "today_purchase_status_created";
                                            } else if ("approved".equals(filter.getValue().toString())) {
                                                screenName = "today_purchase_status_approved";
                                            } else if ("unapproved".equals(filter.getValue().toString())) {
                                                screenName = "today_purchase_status_unapproved";
                                            } else if ("finished".equals(filter.getValue().toString())) {
                                                screenName = "today_purchase_status_finished";
                                            } else if ("discard".equals(filter.getValue().toString())) {
                                                screenName = "today_purchase_status_discard";
                                            }
                                            statusFilter = new FieldFilterParameter("status", screenName, null, FieldFilter.multiple("status", filter.getValue()));
                                        }
                                    }
                                }

                                // These branches cover all eight combinations of the supplier,
                                // purchaser and status slots, and the final else is reached only
                                // when all three are set. Each array lists just the non-null
                                // slots, and both date bounds are always present.
                                if (supplierFilter != null && statusFilter != null && purchaserFilter == null) {
                                    filterParams = new FieldFilterParameter[]{supplierFilter, beginDateFilter, endDateFilter, statusFilter};
                                } else if (purchaserFilter != null && statusFilter != null && supplierFilter == null) {
                                    filterParams = new FieldFilterParameter[]{purchaserFilter, beginDateFilter, endDateFilter, statusFilter};
                                } else if (supplierFilter != null && statusFilter == null && purchaserFilter == null) {
                                    filterParams = new FieldFilterParameter[]{supplierFilter, beginDateFilter, endDateFilter};
                                } else if (purchaserFilter != null && statusFilter == null && supplierFilter == null) {
                                    filterParams = new FieldFilterParameter[]{purchaserFilter, beginDateFilter, endDateFilter};
                                } else if (purchaserFilter != null && statusFilter == null && supplierFilter != null) {
                                    filterParams = new FieldFilterParameter[]{purchaserFilter, supplierFilter, beginDateFilter, endDateFilter};
                                } else if (purchaserFilter == null && supplierFilter == null && statusFilter == null) {
                                    filterParams = new FieldFilterParameter[]{beginDateFilter, endDateFilter};
                                } else if (purchaserFilter == null && supplierFilter == null && statusFilter != null) {
                                    filterParams = new FieldFilterParameter[]{statusFilter, beginDateFilter, endDateFilter};
                                } else {
                                    filterParams = new FieldFilterParameter[]{purchaserFilter, supplierFilter, beginDateFilter, endDateFilter, statusFilter};
                                }
                                // A changed filter set always reloads from the first page.
                                loadingData(0);
                            }
                        }
                    }
                });
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void initListView () {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_today_purchase);
        // PULL_FROM_START enables only pull-down refresh, which refreshListener turns into a fresh
        // first-page load.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The row position indexes straight into the adapter. The tapped order's id goes to
            // the detail screen under "purchase_order_id".
            PurchaseOrdersVo purchaseOrdersVo = adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("purchase_order_id", purchaseOrdersVo.getId());
            startActivity(TodayPurchaseListDetailActivity.class, bundle);
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
           // The refresh indicator is closed later, by onRefreshComplete in the load callback.
           loadingData(0);
        }
    };

    private void initAdapter () {
        adapter = new CommonAdapter<PurchaseOrdersVo>(this, R.layout.item_today_purchase_list) {
            @Override
            public void convert(int position, ViewHolder holder, PurchaseOrdersVo vo) {
                holder.setText(R.id.txt_code, vo.getCode());
                holder.setText(R.id.txt_operator, vo.getOperatorName());
                // The raw status value is turned into display text by
                // Utils.getTodayPurchaseStatus, using this activity as the context.
                holder.setText(R.id.txt_status, Utils.getTodayPurchaseStatus(TodayPurchaseListActivity.this, vo.getStatus()));

                if (vo.getPurchaseOrderDate() != null) {
                    // Dates are written with the pattern yyyy-MM-dd. A new SimpleDateFormat is
                    // created on each bind, and null dates are skipped.
                    holder.setText(R.id.txt_order_date, new SimpleDateFormat("yyyy-MM-dd").format(vo.getPurchaseOrderDate()));
                }
                if (vo.getArrivalDate() != null) {
                    holder.setText(R.id.txt_delivery_date, new SimpleDateFormat("yyyy-MM-dd").format(vo.getArrivalDate()));
                }

                holder.setText(R.id.txt_total, vo.getTotalQty());
                holder.setText(R.id.txt_amount, vo.getTotalMoney());
                holder.setText(R.id.txt_arrival_amount, vo.getArrivalMoney());
                holder.setText(R.id.txt_supplier, vo.getSupplierName());
                // Padding is applied through the holder from Common.ITEM_PADDING and the adapter's
                // current item count.
                holder.setPadding(Common.ITEM_PADDING, getCount());
            }
        };
    }

    /**
     * loadType 0 replaces the list and resets pageIndex to 1; any other value appends and
     * increments pageIndex. Every caller in this class passes 0. The task captures the current
     * keyWord, filterParams and orders at the moment it is created.
     */
    private void loadingData (int loadType) {
        showLoading();
        LoadTodayPurchaseListAsyncTask loadTodayPurchaseListAsyncTask = new LoadTodayPurchaseListAsyncTask(this, keyWord, filterParams, orders, loadType);
        loadTodayPurchaseListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadTodayPurchaseListAsyncTaskResult>() {
            @Override
            public void action(LoadTodayPurchaseListAsyncTaskResult result) {
                if (result != null) {
                    // A non-null result that is not SUCCESS is handed to
                    // AsyncTaskUtils.handleMessage with Common.LOAD. Its error callback shows the
                    // retry view.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(TodayPurchaseListActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    }else{
                        List<PurchaseOrdersVo> items = result.getPurchaseOrdersVoList();
                        if (loadType == 0) {
                            pageIndex = 1;
                            adapter.notifyDataSetChanged(items);
                        } else {
                            pageIndex += 1;
                            adapter.addItems(items);
                        }
                        // An empty page shows no_data when it is the first page and no_more_data
                        // otherwise. For example, a refresh that returns an empty list sets
                        // pageIndex to 1 and shows no_data.
                        if (CollectionUtils.isEmpty(items)) {
                            if (pageIndex == 1) {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(TodayPurchaseListActivity.this, result, R.string.no_data));
                            } else {
                                ToastUtils.showShort(AsyncTaskUtils.getMessageString(TodayPurchaseListActivity.this, result, R.string.no_more_data));
                            }
                        }
                        // A successful load hides any error view left by an earlier failure.
                        loadErrorViewManager.hide();
                    }
                } else {
                    // A null result shows the loading_fail message twice: once as a long toast and
                    // once in the error view.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(TodayPurchaseListActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(TodayPurchaseListActivity.this, result, R.string.loading_fail));
                }
                // These two calls run on every path through the callback, so both the pull
                // indicator and the loading dialog always stop.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The error view's retry button reloads the first page with the current filters,
            // keyword and sort order.
            private void showLoadError(String message){
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v,this);
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadTodayPurchaseListAsyncTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each lifecycle and key override below only wraps the super call in NBS instrumentation
        // calls. Any new lifecycle logic belongs between each begin/end pair.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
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
