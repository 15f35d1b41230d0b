/*
 * Shows orders in a pull-to-refresh list and lets the user pick several of them, handing the picks
 * back through the application object. onCreate reads the "type" extra, which picks the title and
 * which LoadOrderListAsyncTask constructor each load uses; initViews then wires the adapter, sort
 * button, list, search box and clicks before loading page 0. Every reload goes through
 * loadingData, which reads the shared fields keyWord, mParams and orderSorts, so search, filter
 * and sort changes only update their field and call loadingData(0). Tapping a row toggles it in
 * selectedOrders, which the adapter reads to highlight rows; the finish icon stores that list and
 * returns RESULT_OK.
 */
package ue.ykx.order;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.LoadOrderListAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.vo.OrderVo;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.YkxApplication;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

/**
 * 查询欠条收款单选单
 */
@NBSInstrumented
public class SelectOweOrderReceiveOrderActivity extends BaseActivity implements View.OnClickListener{
    public NBSTraceUnit _nbs_trace;
    /** 订单类型 */
    private int orderType;
    /**
     * Stays null until the first row tap, so the finish icon hands over null when nothing was
     * picked; membership checks rely on OrderVo equality through List.contains and remove.
     */
    private List<OrderVo> selectedOrders;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<OrderVo> orderAdapter;
    private LoadErrorViewManager loadErrorView;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;

    /**
     * Null until a filter is chosen in the screen panel, and passed unchanged to every load.
     */
    private FieldFilterParameter[] mParams;
    /** 关键词 */
    private String keyWord;

    private OrderButton currentSortButton;

    /**
     * Set by initOrderDateButton before the first load and replaced by toggleOrderSort; each later
     * load reads it.
     */
    private FieldOrder[] orderSorts;

    private OrderViewAnimation orderViewAnimation;

    private View orderLayout;

    /**
     * Next page index to request when scrolling past the end: set to 1 after a page-0 load and
     * advanced by the pages an append loaded.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_owe_order_receive_order_list);
        // Falls back to -1 when the extra is absent, which takes the non-134 branches for the
        // title and the loader.
        orderType = getIntent().getIntExtra("type", -1);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化视图
     */
    public void initViews() {
        if (orderType == 134) {
            setTitle(R.string.title_select_orders);
        } else {
            setTitle(R.string.title_select_owe_order_receive);
        }

        screenManager = new ScreenManager(this);
        loadErrorView = new LoadErrorViewManager(this, findViewById(R.id.lv_select_owe_order_receive_order_list));

        ((ImageView) findViewById(R.id.iv_add)).setImageResource(R.mipmap.icon_finish);
        findViewById(R.id.tv_order_download).setVisibility(View.GONE);

        // Order matters: the adapter must exist before initListView attaches it, and listView must
        // exist before initEditText hands it to EditStatusManager; the sort fields must be set
        // before the first load.
        initAdapter();
        showBackKey();
        initOrderDateButton();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();//初始化点击事件

        // The spinner shown here is dismissed by the success callback in loadingData.
        showLoading();
        loadingData(0);
    }

    private void initOrderDateButton() {
        OrderButton orderDateButton = (OrderButton) findViewById(R.id.ob_order_date);
        // Starts ascending by order date with the button unchecked, matching toggleOrderSort,
        // where unchecked means ascending.
        orderSorts = LoadOrderListAsyncTask.orderDateAscOrders;
        orderDateButton.orderSelectOn(R.mipmap.arrow_asc);
        orderDateButton.setChecked(false);
        currentSortButton = orderDateButton;
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * 点击事件初始化
     */
    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_order_date, this);
    }

    private void initEditText() {
        final EditText editText = (EditText) findViewById(R.id.et_find);
        findViewById(R.id.iv_scan).setVisibility(View.GONE);

        //监听关键词输入
        editText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String string) {
                // Each keyword change reloads from page 0, so the results replace the list rather
                // than being appended.
                keyWord = string;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        //管理显示状态显示（默认不显示）
        editStatusManager = new EditStatusManager(this, editText, listView, false);
    }

    private void initAdapter() {
        orderAdapter = new CommonAdapter<OrderVo>(this, R.layout.item_select_owe_order_receive_order_list) {
            @Override
            public void convert(int position, ViewHolder holder, final OrderVo order) {
                holder.setText(R.id.txt_customer_name, ObjectUtils.toString(order.getCustomerName()));
                holder.setText(R.id.txt_order_date, DateFormatUtils.format(order.getOrderDate()));
                holder.setText(R.id.txt_status, Utils.getOrderStatus(SelectOweOrderReceiveOrderActivity.this, order.getStatus()));

                holder.setText(R.id.txt_order_code, ObjectUtils.toString(order.getCode()));
                holder.setText(R.id.txt_salesman_name, ObjectUtils.toString(order.getOperatorName()));
                holder.setText(R.id.txt_turnover_amount, NumberFormatUtils.formatToGroupDecimal(order.getReceivableMoney()));
                holder.setText(R.id.txt_debt_money, NumberFormatUtils.formatToGroupDecimal(order.getDebtMoney()));
                // Rows in selectedOrders get the selected colour; the rest keep the normal
                // selector, so a redraw after a toggle clears a removed row's highlight.
                if (CollectionUtils.isNotEmpty(selectedOrders) && selectedOrders.contains(order)) {
                    holder.setBackground(R.id.layout_item, R.color.select_item);
                } else {
                    holder.setBackground(R.id.layout_item, R.drawable.item_order_selector);
                }
            }
        };
    }
    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_select_owe_order_receive_order_list);
        listView.setAdapter(orderAdapter);
        listView.setShowBackTop(true);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which loads the next page,
        // through refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last visible row fetches the next page automatically, the same
                // request as a pull-up.
                loadingData(page);
            }
        });
    }

    private void loadingData(final int pageIndex) {
        LoadOrderListAsyncTask asyncTask;
        // Type 134 uses the five-argument constructor; every other type uses the six-argument one
        // with null as its third argument.
        if (orderType == 134) {
            asyncTask = new LoadOrderListAsyncTask(this, pageIndex, keyWord, mParams, orderSorts);
        } else {
            asyncTask = new LoadOrderListAsyncTask(this, pageIndex, null, keyWord, mParams, orderSorts );
        }
        asyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOrderListAsyncTaskResult, OrderVo>(this,
                pageIndex) {
            @Override
            public void callback(List<OrderVo> list, int loadedPages) {
                // A page-0 result replaces the adapter data and sets page to 1; an append adds
                // items and advances page, so loading page 1 with loadedPages 1 leaves page at 2.
                if (pageIndex == 0) {
                    orderAdapter.notifyDataSetChanged(list);
                    SelectOweOrderReceiveOrderActivity.this.page = 1;
                } else {
                    orderAdapter.addItems(list);
                    SelectOweOrderReceiveOrderActivity.this.page += loadedPages;
                }

                // Ends the pull indicator whether the request came from a pull, a scroll or a
                // reload.
                listView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves it in
                // its current state.
                if (CollectionUtils.isNotEmpty(list)) {
                    loadErrorView.hide();
                }
                SelectOweOrderReceiveOrderActivity.this.dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                // The retry action repeats a full reload from page 0 with the spinner shown.
                loadErrorView.show(errorMessage, new View.OnClickListener() {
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
        asyncTask.execute();
    }

    /**
     * 刷新监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    /**
     * 列表Item项点击监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Leaves the search box's edit state before handling the tap.
            editStatusManager.cancelEdit();
            final OrderVo order = orderAdapter.getItem(position);
            // Toggles the tapped order in the selection, creating the list on the first tap.
            if(selectedOrders != null) {
                if (selectedOrders.contains(order)) {
                    selectedOrders.remove(order);
                } else {
                    selectedOrders.add(order);
                }
            } else {
                selectedOrders = new ArrayList<OrderVo>();
                selectedOrders.add(order);
            }
            // Redraws the rows so convert repaints the highlight for the changed order.
            orderAdapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_screen:
                screenManager.show(LoadOweOrderFieldFilterParameterListAsyncTask.class, mParams, 130, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        // Reloads only when the panel returns a result whose parameters differ
                        // from the current ones by screenManager.compare, avoiding a needless
                        // reload.
                        if( screenResult!= null && !screenManager.compare(screenResult.getParams(), mParams)) {
                            mParams = screenResult.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            case R.id.iv_add:
                ((YkxApplication) getApplication()).setOrderList(selectedOrders);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ob_order:
                // Created lazily on the first tap and kept, so later taps toggle the same
                // animation's visibility.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            default:
                // The order-date button reaches this branch, since it has no case of its own.
                if (v instanceof OrderButton) {
                    toggleOrderSort((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 切换订单排序方式
     */
    private void toggleOrderSort(OrderButton orderButton) {
        int arrowImage;

        // Checked maps to descending and unchecked to ascending; only the order-date id changes
        // orderSorts, so another OrderButton would keep the previous sort.
        if (orderButton.isChecked()) {
            arrowImage = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_order_date:
                    orderSorts = LoadOrderListAsyncTask.orderDateDescOrders;
                    break;
            }
        } else {
            arrowImage = R.mipmap.arrow_asc;

            switch (orderButton.getId()) {
                case R.id.ob_order_date:
                    orderSorts = LoadOrderListAsyncTask.orderDateAscOrders;
                    break;
            }
        }

        // Turns off the arrow on a different previously active button so only one sort button
        // shows as selected.
        if (currentSortButton != null && !currentSortButton.equals(orderButton)) {
            currentSortButton.orderSelectOff();
        }

        orderButton.orderSelectOn(arrowImage);
        currentSortButton = orderButton;
        // A new sort order reloads from page 0 so the whole list is re-sorted, not just later
        // pages.
        showLoading();
        loadingData(0);
    }

    /**
     * This and the lifecycle overrides below add only instrumentation calls around the superclass
     * behaviour.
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
}
