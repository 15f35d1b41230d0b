/*
 * Shows a paged, searchable, sortable list of suppliers and keeps it in step with supplier edits
 * made on other screens. Every fetch goes through loadingData, which builds a
 * LoadSupplierListAsyncTask from four shared fields: the page, mKeyword, mParams and orders. Page
 * 0 replaces the adapter contents, and any other page appends to them. The search box, the filter
 * screen, the sort buttons, pull-down and the error retry each update one of those fields and
 * reload from page 0. Pull-up and reaching the last item continue from currentPage. Add and update
 * broadcasts patch the adapter in place without reloading.
 */
package ue.ykx.supplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.asynctask.LoadSupplierFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadSupplierListAsyncTask;
import ue.core.bas.asynctask.result.LoadSupplierListAsyncTaskResult;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.BroadcastManager;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 供应商界面.
 */
@NBSInstrumented
public class SupplierActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Owns the rows on screen; the load callback, both broadcast branches and the item click all
     * read or change it.
     */
    private CommonAdapter<SupplierVo> adapter;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;

    private OrderViewAnimation orderViewAnimation;
    private PullToRefreshSwipeMenuListView listView;
    private View orderLayout;
    private OrderButton selectedOrderButton;

    // 加载错误视图管理
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Next page to request when paging onward: set to 1 after every page-0 load, then raised by
     * the page count each appended load reports.
     */
    private int currentPage; // 偏移页数
    /**
     * Sort order sent with every load; starts as last-trade-date descending and is swapped by
     * changeOrder.
     */
    private FieldOrder[] orders; // 排序集合
    /**
     * Filter conditions sent with every load; null until the filter screen returns a different
     * set.
     */
    private FieldFilterParameter[] mParams; // 筛选条件
    /**
     * Search text sent with every load; null until the search listener first fires.
     */
    private String mKeyword; // 搜索关键词

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracing calls at the start and end of this method, and in the lifecycle overrides
        // below, wrap the real work and change no screen state.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier);
        // The receiver is a field, so it already exists here, before any view is built; the
        // broadcast patches adapter and listView, so no broadcast should arrive before initView
        // below has created them.
        initBroadcast();
        initView();
        // Runs after initView because the load callback uses adapter, listView and
        // loadErrorViewManager. The first fetch uses default orders, a null keyword and null
        // filters.
        loadingData(0);
        showLoading();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initBroadcast() {
        // 注册广播(添加和更新)
        BroadcastManager.registerReceiver(receiver, "ue.ykx.broadcast.add.supplier",
                "ue.ykx.broadcast.update.supplier");
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with initBroadcast, so the receiver stops touching this activity's
        // adapter once the activity is destroyed.
        super.onDestroy();
        // 注销广播(添加和更新)
        BroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * Handles the two actions registered in initBroadcast; both read the supplier from the
     * "serializable" extra and ignore the intent when it is missing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ue.ykx.broadcast.add.supplier".equals(intent.getAction())) {
                SupplierVo supplier = (SupplierVo) intent.getSerializableExtra("serializable");
                if (supplier != null) {
                    // A newly added supplier goes to the top and the list scrolls there, whatever
                    // sort order is active.
                    adapter.addItem(0, supplier);
                    listView.setSelection(0);
                }
            } else if ("ue.ykx.broadcast.update.supplier".equals(intent.getAction())) {
                SupplierVo supplier = (SupplierVo) intent.getSerializableExtra("serializable");
                if (supplier != null) {
                    // Scans rows in order and replaces only the first one whose id matches, at the
                    // same index; if no row matches, nothing changes.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        SupplierVo supplierItem = adapter.getItem(i);
                        if (supplierItem != null && supplierItem.getId().equals(supplier.getId())) {
                            adapter.removeItem(i);
                            adapter.addItem(i, supplier);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * The call order matters: the adapter must exist before initListView attaches it, and the list
     * view must exist before initEditText hands it to EditStatusManager and before the error view
     * manager below wraps it.
     */
    private void initView() {
        screenManager = new ScreenManager(this);
        setTitle(R.string.supplier);
        showBackKey();
        initOrderButton();
        initAdapter();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();

        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    /**
     * 初始化排序控件
     */
    private void initOrderButton() {
        // This default must match the button marked selected below; otherwise the first list would
        // be sorted differently from what the arrow shows.
        orders = LoadSupplierListAsyncTask.lastTradeDateDescOrders; // 默认降序
        OrderButton endTimeOrderButton = (OrderButton) findViewById(R.id.ob_order_end_time);
        endTimeOrderButton.orderSelectOn(R.mipmap.arrow_desc);

        endTimeOrderButton.setChecked(true);
        selectedOrderButton = endTimeOrderButton;
    }

    /**
     * 初始化编辑框
     */
    private void initEditText() {
        EditText editText = (EditText) findViewById(R.id.et_find);
        // Each keyword change stores the text and reloads from page 0, without the loading
        // indicator used by filter changes.
        editText.addTextChangedListener(new SearchKeyWordListener(this) {

            @Override
            public void searchKeyWord(String s) {
                mKeyword = s;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, editText, listView);
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    private void initAdapter() {
        // Binds one supplier per row. The debt bill count is formatted as a whole number, and
        // padding depends on the current row count.
        adapter = new CommonAdapter<SupplierVo>(this, R.layout.item_supplier) {

            @Override
            public void convert(final int position, ViewHolder holder, final SupplierVo supplier) {
                holder.setText(R.id.txt_supplier_name, supplier.getName());
                holder.setText(R.id.txt_mobile, supplier.getMobile());
                holder.setText(R.id.txt_order_num, NumberFormatUtils.formatToInteger(supplier.getDebtBills()));
                holder.setDate(R.id.txt_newly_trading, supplier.getLastTradeDate());
                holder.setText(R.id.txt_money, supplier.getTradeMoneySum());
                holder.setText(R.id.txt_arrears, supplier.getDebtMoney());
                holder.setPadding(Common.ITEM_PADDING, getCount());


                // A new listener is set each time a row is bound, so a recycled row's purchase
                // button always carries the supplier now shown in it.
                holder.getView(R.id.tv_purchase).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("id", supplier.getId());
                        bundle.putSerializable("name", supplier.getName());
                        // Passes the supplier's id and name to the purchase screen;
                        // onActivityResult takes no action for request code 1.
                        startActivityForResult(BossPurchaseActivity.class, bundle, 1);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_supplier);
        listView.setAdapter(adapter);
        // BOTH mode enables pull-down, which reloads page 0, and pull-up, which loads currentPage.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置Item左右滑动内容
        listView.setMenuCreator(mSwipeMenuCreator);

        // 设置返回顶部按钮
        listView.setShowBackTop(true);

        // 设置Item点击事件
        listView.setOnItemClickListener(itemClickListener);

        // 设置下拉刷新/上拉加载
        listView.setOnRefreshListener(refreshListener);

        // 设置上拉加载
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            // Reaching the last visible row fetches the next page, the same request as pulling up.
            @Override
            public void onLastItemVisible() {
                loadingData(currentPage);
            }
        });

    }

    // 不添加任何滑动菜单项
    private SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) {
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Any open search edit is cancelled first, then the tapped supplier's id goes to the
            // detail screen under request code 3, which onActivityResult checks.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            Bundle bundle = new Bundle();
            bundle.putString("id", adapter.getItem(position).getId());
            startActivityForResult(SupplierDetailsActivity.class, bundle, 3);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Pull-down discards paging and restarts at page 0; pull-up continues from currentPage.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> result) {
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> result) {
            loadingData(currentPage);
        }

    };

    /**
     * 加载数据<br>
     * 轻启动异步请求.
     *
     * @param page
     *            偏移量
     */
    private void loadingData(final int page) {
        // Keyword, filters and orders are read now, so a change made while this task runs only
        // affects later requests.
        LoadSupplierListAsyncTask task = new LoadSupplierListAsyncTask(this, page, mKeyword, mParams, orders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadSupplierListAsyncTaskResult, SupplierVo>(this, page) {
            @Override
            public void callback(List<SupplierVo> data, int pageCount) {
                // Page 0 replaces all rows and resets paging to 1. Example: the first load sets
                // currentPage to 1, and if the next appended load reports pageCount 1, currentPage
                // becomes 2.
                if (page == 0) {
                    adapter.notifyDataSetChanged(data);
                    currentPage = 1;
                } else {
                    adapter.addItems(data);
                    currentPage = currentPage + pageCount;
                }
                // Ends the pull-to-refresh animation whether the page was a reset or an append.
                listView.onRefreshComplete();

                // 加载到数据时,隐藏错误视图
                if (CollectionUtils.isNotEmpty(data)) {
                    loadErrorViewManager.hide();
                }

                // Hides the indicator that the callers using showLoading turned on before this
                // load.
                dismissLoading();

            }

            @Override
            public void loadError(String msg) {
                // The retry button restarts from page 0 with the loading indicator, losing any
                // paging done before the error.
                loadErrorViewManager.show(msg, new View.OnClickListener() {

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
     * The two sort buttons have no case of their own in onClick; they reach changeOrder through
     * its default branch.
     */
    private void initClick() {
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order_end_time, this);
        setViewClickListener(R.id.ob_arrears, this);
        setViewClickListener(R.id.iv_add, this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every handled click first cancels search editing, so the keyboard state never outlives a
        // tap on the toolbar.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_order:
                // Created lazily on the first tap and tied to the button that was tapped then;
                // later taps only toggle its visibility.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:
                screenManager.show(LoadSupplierFieldFilterParameterListAsyncTask.class, mParams,
                        new ScreenFragment.ScreenCallback() {

                            @Override
                            public void callback(ScreenResult result) {
                                // Reloads only when the filter screen returns a result whose
                                // parameters differ from the current ones, so confirming the same
                                // filters makes no request.
                                if (result != null
                                        && !screenManager.compare(result.getParams(), SupplierActivity.this.mParams)) {
                                    SupplierActivity.this.mParams = result.getParams();
                                    showLoading();
                                    loadingData(0);
                                }
                            }
                        });
                break;
            case R.id.iv_add:
                startActivityForResult(EditSupplierActivity.class, 1);
                break;
            default:
                // Other OrderButtons, including the end-time and arrears buttons, change the sort;
                // any other view is ignored.
                if (v instanceof OrderButton) {
                    changeOrder((OrderButton) v);
                }
                break;

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Reads the button's checked state: checked means descending and unchecked means ascending.
     * The state picks both the arrow icon and the matching order array.
     */
    private void changeOrder(OrderButton orderButton) {
        int drawableId;
        if (orderButton.isChecked()) {// 降序
            drawableId = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_order_end_time:
                    orders = LoadSupplierListAsyncTask.lastTradeDateDescOrders;
                    break;
                case R.id.ob_arrears:
                    orders = LoadSupplierListAsyncTask.debtMoneyDescOrders;
                    break;
                // For a button id other than the two handled ones, orders stays as it was, but the
                // arrow is still drawn and the list still reloads.
                default:
                    break;
            }
        } else {// 升序
            drawableId = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_order_end_time:
                    orders = LoadSupplierListAsyncTask.lastTradeDateAscOrders;
                    break;
                case R.id.ob_arrears:
                    orders = LoadSupplierListAsyncTask.debtMoneyAscOrders;
                    break;
                default:
                    break;
            }
        }

        // Only one sort button shows as selected: the previous one is switched off when a
        // different one is chosen, and a repeated tap on the same one only redraws its arrow.
        if (selectedOrderButton != null && !selectedOrderButton.equals(orderButton)) {
            selectedOrderButton.orderSelectOff();
        }

        orderButton.orderSelectOn(drawableId);
        selectedOrderButton = orderButton;
        // A new sort invalidates the pages already loaded, so loading restarts from page 0.
        loadingData(0);// 重新加载
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail screen (request 3) returning result code 4 forces a full reload with the
        // loading indicator; other results leave the list as it is.
        if (requestCode == 3 && resultCode == 4) {
            showLoading();
            loadingData(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
