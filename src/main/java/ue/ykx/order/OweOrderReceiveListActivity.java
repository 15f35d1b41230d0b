/*
 * Shows a paged, searchable, filterable and sortable list of owed-order receipt records, and lets
 * the user open, add or swipe-delete them. Every reload goes through loadingData, which builds a
 * list task from the shared query state (keyword, filter parameters, sort orders). For page 0 the
 * task's result replaces the adapter contents; for later pages it is appended. Search text, filter
 * changes, sort toggles, pull-down, error retry and returning from another screen restart at page
 * 0, while pull-up and reaching the last item continue from the stored page value. Deletion is
 * offered only for records whose status is created, and on success the row is removed locally.
 */
package ue.ykx.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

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

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.DeleteOweOrderReceiveAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceiveFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadOweOrderReceiveListAsyncTask;
import ue.core.biz.asynctask.result.LoadOweOrderReceiveListAsyncTaskResult;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class OweOrderReceiveListActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<OweOrderReceive> adapter;
    private LoadErrorViewManager errorViewManager;
    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;
    private View orderLayout;
    private OrderViewAnimation orderViewAnimation;
    private OrderButton selectedOrderButton;

    private FieldOrder[] orderSorts;        // 排序对象
    private String searchKeyWord;           // 关键字
    private FieldFilterParameter[] mParams; // 过滤条件数组
    /**
     * Index passed on the next pull-up or last-item load. It becomes 1 after a page-0 load and
     * then grows by each later callback's rowCount.
     */
    private int page;

    /**
     * Builds a one-item delete menu for each row, looked up by position in the adapter. The item
     * always appears, but only its background colour shows whether deletion will act.
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu swipeMenu, int position) {
            OweOrderReceive item = adapter.getItem(position);
            // 设置删除条目的属性
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            deleteItem.setTitle(R.string.delete);
            deleteItem.setTitleSize(Common.SWIPE_SIZE);
            deleteItem.setTitleColor(Color.WHITE);
            // Only records in the created state get the delete colour. A null item or null status
            // falls to the gray background, matching the check in menuItemClickListener.
            if(item != null && item.getStatus() != null && OweOrderReceive.Status.created.equals(item.getStatus())) {
                deleteItem.setBackground(R.color.delete_back);
            } else {
                deleteItem.setBackground(R.color.selected_gray);
            }
            swipeMenu.addMenuItem(deleteItem);
        }
    };

    /**
     * Handles the delete swipe action. Rows that are not in the created state are silently
     * ignored. For created rows, a confirm dialog must be accepted before the delete request
     * starts.
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            final OweOrderReceive orderReceive = adapter.getItem(position);
            if (orderReceive != null && orderReceive.getStatus() != null && orderReceive.getStatus().equals(OweOrderReceive.Status.created)) {
                DialogUtils.showDialog(getContext(), R.string.delete, getString(R.string.dialog_delete_owe_order_receive), R.string.yes, R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading indicator shown here is dismissed in deleteOrderReceive's
                        // callback on every branch, so the two must stay paired.
                        showLoading(R.string.in_process_of_delete);
                        deleteOrderReceive(orderReceive);
                    }
                });
            }
            return false;
        }
    };

    /**
     * Opens the detail screen for the tapped record. Any pending search-box edit is cancelled
     * first.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            OweOrderReceive item = adapter.getItem(position);
            Bundle bundle = new Bundle();   // 封装传递参数
            // The detail screen receives the record under the key "id". It is started for result,
            // so returning from it triggers the page-0 reload in onActivityResult.
            bundle.putString("id", item.getId());
            startActivityForResult(OweOrderReceiveDetailsActivity.class, bundle);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Pull-down restarts from page 0 with a loading indicator. Pull-up continues from the stored
     * page without one.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracing calls bracket the real onCreate work and must stay first and last.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owe_order_receive_list);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Order matters here. The adapter must exist before initListView sets it on the list. The list
     * must exist before initEditText, which hands listView to EditStatusManager. The default sort
     * must be set before the first loadingData(0) call, which reads orderSorts.
     */
    public void initViews() {
        setTitle(R.string.title_owe_order_receive_list);
        screenManager = new ScreenManager(this);
        errorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_owe_order_receive_list));
        initAdapter();
        showBackKey();
        initReceiveDateButton();
        initListView();
        initEditText();
        initOrderLayout();
        initClick();
        showLoading();
        loadingData(0);
    }

    /**
     * Makes receive date, descending, the starting sort. The button is marked checked, so a later
     * switchOrder call reads its state as descending.
     */
    private void initReceiveDateButton() {
        OrderButton receiveDateButton = (OrderButton) findViewById(R.id.ob_receive_date);
        orderSorts = LoadOweOrderReceiveListAsyncTask.receiveDateDescOrders;
        receiveDateButton.orderSelectOn(R.mipmap.arrow_desc);
        receiveDateButton.setChecked(true);
        selectedOrderButton = receiveDateButton;
    }

    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /**
     * All four views route to onClick. The receive-date button has no case of its own there and
     * reaches switchOrder through the OrderButton default branch.
     */
    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_receive_date, this);
    }

    private void initEditText() {
        EditText etSearch = (EditText) findViewById(R.id.et_find);
        // The scan icon is hidden on this screen; only typed keywords are used for search.
        findViewById(R.id.iv_scan).setVisibility(View.GONE);
        etSearch.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyword) {
                searchKeyWord = keyword;
                loadingData(0);
            }
        });
        etSearch.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Created after initListView, so it receives the list view rather than null.
        editStatusManager = new EditStatusManager(this, etSearch, listView, false);
    }

    private void initAdapter() {
        // Binds each record to its row. Names go through ObjectUtils.toString, the bill count is
        // shown as an integer and the money as a grouped decimal.
        adapter = new CommonAdapter<OweOrderReceive>(this, R.layout.item_owe_order_receive_list) {
            @Override
            public void convert(int position, ViewHolder vh, OweOrderReceive item) {
                vh.setText(R.id.txt_receive_person, ObjectUtils.toString(item.getReceiverName()));
                vh.setText(R.id.txt_receive_date, DateFormatUtils.format(item.getReceiveDate()));
                vh.setText(R.id.txt_status, Utils.getOweOrderReceiveStatus(OweOrderReceiveListActivity.this, item.getStatus()));
                vh.setText(R.id.txt_salesman, ObjectUtils.toString(item.getSalesmanName()));
                vh.setText(R.id.txt_bills, NumberFormatUtils.formatToInteger(item.getReceiveBills()));
                vh.setText(R.id.txt_receive_money, NumberFormatUtils.formatToGroupDecimal(item.getReceiveMoney()));
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_owe_order_receive_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        // BOTH enables pull-down (reload) and pull-up (next page) on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        // Reaching the last visible row loads the next page, the same as a pull-up.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }

        });
    }

    /**
     * Starts one asynchronous list request using the current keyword, filter parameters and sort
     * orders. pageIndex decides whether the result replaces or extends the list.
     */
    private void loadingData(final int pageIndex) {
        LoadOweOrderReceiveListAsyncTask loadAsyncTask = new LoadOweOrderReceiveListAsyncTask(this, pageIndex, searchKeyWord, mParams, orderSorts);
        loadAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadOweOrderReceiveListAsyncTaskResult,OweOrderReceive>(this, pageIndex) {
            @Override
            public void callback(List<OweOrderReceive> list, int rowCount) {
                // Page 0 replaces the whole data set and resets page to 1. Any other index
                // appends, so a reload after a sort or filter change never mixes with old rows.
                if (pageIndex == 0) {
                    adapter.notifyDataSetChanged(list);
                    page = 1;
                } else {
                    adapter.addItems(list);
                    page += rowCount;
                }
                listView.onRefreshComplete();
                // The error view is hidden only when rows came back. An empty result leaves any
                // shown error in place.
                if (CollectionUtils.isNotEmpty(list)) {
                    errorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The error view's retry button restarts from page 0 with the loading indicator
                // shown.
                errorViewManager.show(message, new View.OnClickListener() {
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
        loadAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every click first ends any search-box editing, before the action runs.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_add:   // 添加收款记录
                // Request code 1 is not checked on return, because onActivityResult reloads for
                // any result.
                startActivityForResult(AddOweOrderReceiveActivity.class, 1);
                break;
            case R.id.ob_order: // 排序
                // The animation helper is created lazily on the first tap, bound to the clicked
                // button, and reused afterwards to toggle the sort panel.
                if (orderViewAnimation == null) {
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, (OrderButton) v);
                }
                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen:    // 筛选
                screenManager.show(LoadOweOrderReceiveFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        // A new request is made only when the callback carries a result and
                        // screenManager.compare returns false for the new and current parameters.
                        // Otherwise mParams and the list stay as they are.
                        if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {
                            mParams = screenResult.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            default:
                // Catches the order buttons without their own case, currently ob_receive_date.
                if (v instanceof OrderButton) {
                    switchOrder((OrderButton) v);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Picks the sort from the button's checked state: checked gives descending with a down arrow,
     * unchecked gives ascending with an up arrow. Only ob_receive_date changes orderSorts. Any
     * other id keeps the previous sort, but still updates the arrow and reloads page 0.
     */
    private void switchOrder(OrderButton orderButton) {
        int orderButtonArrow;
        if(orderButton.isChecked()) {
            orderButtonArrow = R.mipmap.arrow_desc;
            switch (orderButton.getId()) {
                case R.id.ob_receive_date :
                    orderSorts = LoadOweOrderReceiveListAsyncTask.receiveDateDescOrders;
                    break;
                default :
                    break;
            }
        } else {
            orderButtonArrow = R.mipmap.arrow_asc;
            switch (orderButton.getId()) {
                case R.id.ob_receive_date :
                    orderSorts = LoadOweOrderReceiveListAsyncTask.receiveDateAscOrders;
                    break;
                default :
                    break;
            }
        }
        // Clears the highlight of the previously selected button when a different one is chosen,
        // so only one button shows an arrow.
        if(selectedOrderButton != null && !orderButton.equals(selectedOrderButton)) {
            selectedOrderButton.orderSelectOff();
        }
        orderButton.orderSelectOn(orderButtonArrow);
        selectedOrderButton = orderButton;
        showLoading();
        loadingData(0);
    }

    /**
     * Sends the delete request for one record by id and updates the list in place without a
     * reload.
     */
    private void deleteOrderReceive(final OweOrderReceive orderReceive) {
        DeleteOweOrderReceiveAsyncTask asyncTask = new DeleteOweOrderReceiveAsyncTask(this, orderReceive.getId());
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // A null result gives a generic failure toast, and a non-success status is passed
                // to AsyncTaskUtils with the delete action. Only success removes the row from the
                // adapter.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getContext(), result, Common.DELETE);
                    } else {
                        adapter.removeItem(orderReceive);
                        ToastUtils.showShort(R.string.delete_success);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(getContext(), R.string.toast_delete_fail));
                }
                dismissLoading();
            }
        });
        asyncTask.execute();
    }

    /**
     * Reloads page 0 on any return, whatever the request or result code. This covers both the add
     * screen and the detail screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loadingData(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press for instrumentation, then leaves handling to the base class.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // This and the lifecycle overrides below only wrap the super call with instrumentation
        // start and end markers. New logic should go between the markers so the timings stay
        // paired.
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
