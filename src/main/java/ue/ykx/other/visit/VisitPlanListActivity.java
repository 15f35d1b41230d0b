/*
 * Shows a paged, searchable, sortable and filterable list of customer visit plans, and lets the
 * user open an existing plan or start a new route or customer visit. Every load goes through
 * loadingData, which builds a LoadCustomerVisitListAsyncTask from the shared state keyWord,
 * mParams and orders. A page 0 load replaces the adapter contents, and later pages append to them.
 * Search text, the screen filter, the sort button, pull-down and a successful return from a child
 * activity all restart at page 0, while pull-up and reaching the last row request the next page.
 * The activity lifecycle methods are wrapped by NBS tracing hooks.
 */
package ue.ykx.other.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerVisitFieldFilterParameterListAsyncTask;
import ue.core.bas.asynctask.LoadCustomerVisitListAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerVisitListAsyncTaskResult;
import ue.core.bas.entity.CustomerVisit;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.ObjectUtils;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.base.TopMiddlePopup;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.ScreenResult;
import ue.ykx.util.Common;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.OrderViewAnimation;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.YkxFocusChangeListener;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class VisitPlanListActivity extends BaseActivity implements View.OnClickListener{

    /* 屏幕像素宽 */
    private static int screenWidth;
    /* 屏幕像素高 */
    private static int screenHeight;
    /**
     * Trace handle for the NBS instrumentation; nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;
    /* popup */
    private TopMiddlePopup topPopup;
    /* popup 集合 */
    private ArrayList<String> popupItems;
    private LoadErrorViewManager loadErrorManager;
    private ScreenManager screenManager;
    /* ListView编辑状态管理 */
    private EditStatusManager editStatusManager;
    private View orderLayout;
    /* 排序想阿时动画 */
    private OrderViewAnimation orderViewAnimation;
    /* 当前排序按钮 */
    private OrderButton currentOrderButton;
    /* 当前排序属性 */
    private FieldOrder[] orders;
    /* 关键字 */
    private String keyWord;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<CustomerVisitVo> adapter;
    /**
     * Current filter parameters sent with every load. They start as the visit_date range built in
     * onCreate and are replaced only when the screen dialog returns different parameters.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Next page index to request when loading more. It is set to 1 after each page 0 load and
     * advanced by the page count that each later callback reports.
     */
    private int page;
    /**
     * True while a load for a page other than 0 is pending, so repeated last-item or pull-up
     * events do not start overlapping append loads.
     */
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_plan_list);
        // The two filters bound visit_date from startTime to endTime, both inclusive (ge and le).
        // Both use the visit_date field, one as the begin_date parameter and one as the end_date
        // parameter.
        long startTime = DateUtils.getFirstSecondOfSevenMonth().getTime();
        long endTime = DateUtils.getLastSecondOfNextMonth().getTime();
        // mParams must be set before initView, because initView ends with loadingData(0), which
        // passes it to the task.
        mParams = new FieldFilterParameter[] {
                new FieldFilterParameter("visit_date", "visit_datebegin_date", "本月", FieldFilter.ge("visit_date", startTime)),
                new FieldFilterParameter("visit_date", "visit_dateend_date", "本月", FieldFilter.le("visit_date", endTime))
        };

        // initView starts the first load and getScreenPixels runs afterwards. That order works
        // because the static sizes are read only when the add popup is built on a click.
        initView();
        getScreenPixels();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle(R.string.visit_plan);
        screenManager = new ScreenManager(this);
        // Errors from a failed load are shown through this manager over the list view.
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.lv_visit_plan_list));
        showBackKey();
        initEditText();
        initOrderLayout();
        initVisitDateOrder();
        initClick();
        // The adapter must exist before initListView calls setAdapter. initVisitDateOrder runs
        // before the first loadingData, so the default order is already in place.
        initAdapter();
        initListView();
        showLoading();
        loadingData(0);
    }

    /* 初始化查找EditText */
    private void initEditText() {
        EditText mFind = (EditText) findViewById(R.id.et_find);
        mFind.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                // Each keyword change restarts from page 0 with the new keyword and keeps the
                // current filters and order.
                VisitPlanListActivity.this.keyWord = keyWord;
                loadingData(0);
            }
        });
        mFind.setOnFocusChangeListener(new YkxFocusChangeListener());
        // Shares the search box and list with EditStatusManager; onClick calls cancelEdit on it
        // before handling any button.
        editStatusManager = new EditStatusManager(this, mFind, (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_visit_plan_list));
    }

    /* 初始化排序View */
    private void initOrderLayout() {
        orderLayout = findViewById(R.id.layout_order);
    }

    /* 初始化拜访日期排序 */
    private void initVisitDateOrder() {
        OrderButton mOrderVisitDate = (OrderButton) findViewById(R.id.ob_visit_date);
        // 默认排序
        orders =LoadCustomerVisitListAsyncTask.visitDateDescOrders;
        mOrderVisitDate.orderSelectOn(R.mipmap.arrow_desc);
        mOrderVisitDate.setChecked(true);
        currentOrderButton = mOrderVisitDate;
    }

    private void initClick() {
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_order, this);
        setViewClickListener(R.id.ob_screen, this);
        setViewClickListener(R.id.ob_visit_date, this);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<CustomerVisitVo>(this, R.layout.item_visit_plan_list) {
            @Override
            public void convert(int position, ViewHolder holder, CustomerVisitVo item) {
                holder.setText(R.id.txt_visit_date, DateFormatUtils.format(item.getVisitDate()));
                holder.setText(R.id.txt_salesman_name, String.valueOf(item.getSalesmanName()));
                // A null customer count is shown as 0 rather than left blank.
                holder.setText(R.id.txt_customer_num, ObjectUtils.toString(item.getCustomerNum()==null?0:item.getCustomerNum()));
                holder.setText(R.id.txt_visit_type, buildTypeLabel(item.getType()));

                // The routes label is used only for a route visit with non-empty routes. A route
                // visit with no routes, a customer visit, or a null type falls back to the task
                // label and the remark.
                if(item.getType()!= null && CustomerVisit.Type.route.equals(item.getType()) && StringUtils.isNotEmpty(item.getRoutes())) {
                    holder.setText(R.id.tv_remarks, getString(R.string.routes_colon));
                    holder.setText(R.id.txt_remarks, item.getRoutes());
                } else {
                    holder.setText(R.id.tv_remarks, getString(R.string.task_colon));
                    holder.setText(R.id.txt_remarks, item.getRemark());
                }
                // Passes the item count so the adapter can size the blank space after the last
                // row, as the inline note says.
                holder.setPadding(Common.ITEM_PADDING, getCount());                //自定义最后条目空白布局高度
            }
        };
    }

    /**
     * Builds the bracketed type tag and colors the whole span, brackets included. Route uses
     * num_text, customer uses consent, and a null type is shown as customer. Any other enum value
     * matches neither case and returns an empty builder.
     */
    private SpannableStringBuilder buildTypeLabel(CustomerVisit.Type type) {
        SpannableStringBuilder typeLabel = new SpannableStringBuilder();
        if(type != null) {
            switch (type) {
                case route:
                    typeLabel.append("【").append(getString(R.string.route_visit)).append("】"); // 线路拜访
                    typeLabel.setSpan(new ForegroundColorSpan(getColorValue(R.color.num_text)), 0, typeLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case customer:
                    typeLabel.append("【").append(getString(R.string.customer_visit)).append("】"); // 客户拜访
                    typeLabel.setSpan(new ForegroundColorSpan(getColorValue(R.color.consent)), 0, typeLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
            }
        } else {
            typeLabel.append("【").append(getString(R.string.customer_visit)).append("】"); // 客户拜访
            typeLabel.setSpan(new ForegroundColorSpan(getColorValue(R.color.consent)), 0, typeLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return typeLabel;
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_visit_plan_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // Mode BOTH enables pull-down, which reloads page 0, and pull-up, which loads the next
        // page, both through refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Shares the guard with pull-up: while an append is pending, loadingMore makes
                // this call return at once.
                loadingData(page);
            }
        });
    }
    /**
     * Page 0 is a full reload and is never blocked or tracked by loadingMore. Any other page is
     * dropped if an append is already running.
     */
    private void loadingData(int pageIndex) {
        if (pageIndex != 0) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
        }
        LoadCustomerVisitListAsyncTask task = new LoadCustomerVisitListAsyncTask(this, pageIndex, keyWord, mParams, orders);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadCustomerVisitListAsyncTaskResult, CustomerVisitVo>(this, pageIndex) {
            @Override
            public void callback(List<CustomerVisitVo> items, int pageCount) {
                if (pageIndex != 0) {
                    loadingMore = false;
                }
                // Example: the first load sets page to 1. Reaching the end calls loadingData(1);
                // if that callback reports a pageCount of 1, the items are appended and page
                // becomes 2.
                if (pageIndex == 0){
                    adapter.notifyDataSetChanged(items);
                    page = 1;
                } else {
                    adapter.addItems(items);
                    page = page + pageCount;
                }
                // Ends the pull-to-refresh indicator for either direction. The error view is
                // hidden only when rows arrived, so an empty result leaves any error view that is
                // showing in place.
                listView.onRefreshComplete();
                if (CollectionUtils.isNotEmpty(items)) {
                    loadErrorManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMsg) {
                // The retry action shows the loader and reloads from page 0 with the current
                // keyword, filters and order.
                loadErrorManager.show(errorMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        loadingData(0);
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
        // Any edit state in the search box is cancelled before the clicked button is handled.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.iv_add: // 添加按钮
                // A new popup is built on each tap, using the current static screen size and a
                // fresh item list.
                showPopup(2);
                topPopup.show(v);
                break;
            case R.id.ob_order: // 排序按钮

                // The animation is created once, bound to the order button from the first click,
                // and reused for later toggles.
                if (orderViewAnimation == null){
                    OrderButton orderButton = (OrderButton) v;
                    orderViewAnimation = new OrderViewAnimation(orderLayout, listView, orderButton);
                }

                orderViewAnimation.switchVisility();
                break;
            case R.id.ob_screen: // 筛选按钮
                screenManager.show(LoadCustomerVisitFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        // Reloads only when the dialog returns parameters that
                        // screenManager.compare reports as different. Confirming an unchanged
                        // filter therefore starts no load.
                        if (result != null && !screenManager.compare(result.getParams(), mParams)) {
                            mParams = result.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
            // Reached by ob_visit_date, or by any other clicked view that is an OrderButton;
            // onOrderChanged picks the new order.
            default: // 排序
                if (v instanceof  OrderButton) {
                    OrderButton orderButton = (OrderButton) v;
                    onOrderChanged(orderButton);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /* 显示Popup */
    private void showPopup(int type) {
        // Uses the static screen size set in getScreenPixels and passes the type argument straight
        // to the popup.
        topPopup = new TopMiddlePopup(VisitPlanListActivity.this, screenWidth, screenHeight, popupItemClickListener, createPopupItems(), type);
    }

    /* 创建popup集合 */
    private ArrayList<String> createPopupItems() {
        // popupItems is kept as a field because popupItemClickListener reads the clicked label
        // from it by position.
        popupItems = new ArrayList<>();
        popupItems.add("线路拜访");
        popupItems.add("客户拜访");
        return popupItems;
    }

    /* 获取分辨率 */
    public void getScreenPixels() {
        DisplayMetrics dm = new DisplayMetrics(); // 获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /* popup onItemClickListener */
    private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Bundle data = new Bundle();
            // New visits open with type 1 and request code 1; onActivityResult reloads on
            // RESULT_OK for this code.
            data.putInt("type", 1);
            // The chosen label decides the target: a route visit opens RouteListActivity, and a
            // customer visit opens EditCustomerVisitActivity.
            if ("线路拜访".equals(ObjectUtils.toString(popupItems.get(position)))) {
                startActivityForResult(RouteListActivity.class, data, 1);
            } else if ("客户拜访".equals(ObjectUtils.toString(popupItems.get(position)))) {
                startActivityForResult(EditCustomerVisitActivity.class, data, 1);
            }
            topPopup.dismiss();
            NBSActionInstrumentation.onItemClickExit();
        }
    };
	
    /** 排序更改 */
    private void onOrderChanged(final OrderButton mOrderButton) {
        int mOrderImage;
        // The button's checked state at the time of the click decides the direction: checked means
        // descending, unchecked means ascending. Only ob_visit_date changes orders; any other
        // button keeps the previous orders but is still highlighted and triggers a reload.
        if (mOrderButton.isChecked()) {
            mOrderImage = R.mipmap.arrow_desc;
            switch (mOrderButton.getId()) {
                case R.id.ob_visit_date:
                    orders = LoadCustomerVisitListAsyncTask.visitDateDescOrders;
                    break;
            }
        } else {
            mOrderImage = R.mipmap.arrow_asc;
            switch (mOrderButton.getId()) {
                case R.id.ob_visit_date:
                    orders = LoadCustomerVisitListAsyncTask.visitDateAscOrders;
                    break;
            }
        }
        // Turns off the previous button's highlight only when a different button was clicked, so
        // clicking the same button just flips its arrow.
        if (currentOrderButton != null && !currentOrderButton.equals(mOrderButton)) {
            currentOrderButton.orderSelectOff();
        }
        mOrderButton.orderSelectOn(mOrderImage);
        currentOrderButton = mOrderButton;
        showLoading();
        loadingData(0);
    }

    /** 下拉刷新点击监听事件 */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down is a full reload with the loading indicator; pull-up below appends the
            // next page without it.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    /** ListView Item点击事件 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Bundle data = new Bundle();
            CustomerVisitVo item = adapter.getItem(position);
            // Existing plans open with type 2, the plan id and request code 2. Route visits go to
            // RouteListActivity, and all other types, null included, go to
            // EditCustomerVisitActivity.
            data.putInt("type", 2);
            data.putString("id", item.getId());
            if(CustomerVisit.Type.route.equals(item.getType())) { // 线路拜访
                startActivityForResult(RouteListActivity.class, data, 2);
            } else { // 客户拜访
                startActivityForResult(EditCustomerVisitActivity.class, data, 2);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either child request returning RESULT_OK reloads page 0; any other result leaves the
        // list as it is.
        if(resultCode == BaseActivity.RESULT_OK && (requestCode == 2 || requestCode == 1)) {
            showLoading();
            loadingData(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());////run before super.onKeyDown()
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // This and the other lifecycle overrides bracket the super call with NBS tracing hooks.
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
