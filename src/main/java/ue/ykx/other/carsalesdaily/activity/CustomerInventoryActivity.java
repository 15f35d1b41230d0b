/*
 * Shows a pull-to-refresh, paged list of customer ranking rows for a date range passed in the
 * launching intent, narrowed by a typed keyword and ordered by the task's mreceivableMoney
 * descending orders. onCreate runs initView, initData and initEvent in that order; initEvent wires
 * the listeners and requests the first page. Every page load goes through loadingData, which runs
 * LoadCustomerRankListAsyncTask with the shared mKeyword, filterParameters and sortOrders fields.
 * Its callback drops rows whose mreceivableMoney is zero, then replaces or appends adapter rows
 * and advances pageIndex. Pull-down, keyword edits, the date filter dialog and the error-view
 * retry all restart at page 0, while pull-up continues from pageIndex.
 */
package ue.ykx.other.carsalesdaily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCustomerRankListAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerRankListAsyncTaskResult;
import ue.core.report.vo.CustomerRankVo;
import ue.ykx.R;
import ue.ykx.adapter.CustomerInventoryListAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;
import ue.ykx.view.OrderButton;

@NBSInstrumented
public class CustomerInventoryActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;

    private ScreenManager screenManager;
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorManager;
    private PullToRefreshSwipeMenuListView listView;
    private CustomerInventoryListAdapter adapter;
    /**
     * 当前第几页
     */
    private int pageIndex = 0;

    private OrderButton screenButton;

    private FieldFilterParameter[] filterParameters;
    private FieldOrder[] sortOrders;

    private String mKeyword;//关键字搜索
    private String salesmanId;//业务员Id
    private EditText keywordEdit;//关键字
    private Date beginDate;
    private Date endDate; //时间段

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after the three init steps, so the
        // measured span covers view inflation, intent parsing and starting the first load.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_sales_daily_customer_inventory);
        initView();
        initData();
        initEvent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle(R.string.customer_inventory);
        showBackKey();
        ImageView plusButton = (ImageView) findViewById(R.id.iv_add);
        plusButton.setVisibility(View.GONE);
        OrderButton orderButton = (OrderButton) findViewById(R.id.ob_order);
        orderButton.setVisibility(View.GONE);
        // Only the screen button stays visible and interactive; the add and order buttons found
        // above are hidden.
        screenButton = (OrderButton) findViewById(R.id.ob_screen);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_goods_list);
        keywordEdit = (EditText) findViewById(R.id.et_find);
    }

    private void initData() {
        Intent intent = getIntent();
        String mbeginDate = intent.getStringExtra("begin_date");
        String mendDate = intent.getStringExtra("end_date");
        // beginDate must come out non-null, because the today check below calls equals on it.
        beginDate = DateUtils.getTheDay(intent.getStringExtra("begin_date"));
        endDate = DateUtils.getTheDay(intent.getStringExtra("end_date"));
        salesmanId = intent.getStringExtra("saleman_id");
        // The error view manager wraps the list view, so listView must already be found by
        // initView before initData runs.
        loadErrorManager = new LoadErrorViewManager(this, listView);
        screenManager = new ScreenManager(this);
        mKeyword = null;
        // When both dates fall on today, the preset today filter is used rather than a
        // one-day custom range.
        if (beginDate.equals(endDate) && android.text.format.DateUtils.isToday(beginDate.getTime())) {
            // The ternary-like choice matters for the filter dialog, which receives these
            // parameters as its starting state.
            filterParameters = DateUtils.getTodayFieldFilterParameter();
        } else {
            filterParameters = DateUtils.getCustomDayFieldFilterParameter(beginDate, endDate);
        }
        // The sort order is fixed here and never changed by the filter dialog or keyword search.
        sortOrders = LoadCustomerRankListAsyncTask.mreceivableMoneyDescOrders;
    }

    private void initEvent() {
        screenButton.setOnClickListener(this);
        initAdapter();
        initListView();
        initSearchView();
        // The first load comes last because its callback touches adapter and listView, which
        // initAdapter and initListView set up just before.
        loadingData(0);
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        adapter = new CustomerInventoryListAdapter(this, R.layout.item_customer_inventory);
    }

    /**
     * 初始化ListView,配置各种参数
     */
    private void initListView() {
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which asks for the page in
        // pageIndex.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * 初始化搜索控件
     */

    private void initSearchView() {
        keywordEdit.addTextChangedListener(new YkxTextWatcher() {
            @Override
            public void input(String s, int start, int before, int count) {
                // Every text change stores the new keyword and reloads from page 0, so the list
                // always reflects the latest text with the current date filter.
                mKeyword = s;
                loadingData(0);
            }
        });
        // Created after the watcher is added; onClick calls cancelEdit on it, so clicks rely on
        // this step having run in initEvent.
        editStatusManager = new EditStatusManager(this, keywordEdit, listView);
    }

    /**
     * ListViewRefresh的监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // No loading dialog is shown here; the list's own footer indicator covers the wait,
            // and dismissLoading in the callback is harmless.
            loadingData(pageIndex);
        }

    };

    /**
     * 给listView加载数据
     */
    private void loadingData(final int page) {
        // page is final so the callback can tell a first-page load (replace rows, show error view)
        // from a later page (append rows, toast only).
        LoadCustomerRankListAsyncTask task = new LoadCustomerRankListAsyncTask(this, page, mKeyword, filterParameters, sortOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerRankListAsyncTaskResult>() {

            @Override
            public void action(LoadCustomerRankListAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            List<CustomerRankVo> mCustomerRankVos = result.getCustomerRankVos();
                            result.getCountVo();
                            if (CollectionUtils.isEmpty(mCustomerRankVos)) {
                                // An empty first page also clears the adapter by passing null, so
                                // stale rows from a previous filter disappear.
                                showNoDataToast(result, page);
                                if (page == 0) {
                                    adapter.notifyDataSetChanged(null);
                                    listView.onRefreshComplete();
                                }
                            } else {
                                Iterator<CustomerRankVo> iterator = mCustomerRankVos.iterator();
                                while (iterator.hasNext()) {
                                    CustomerRankVo mCustomerRankVo = iterator.next();
                                    // Rows are removed in place through the iterator; for example,
                                    // a page returning receivables 0, 120 and 0 keeps only the 120
                                    // row.
                                    if (!NumberUtils.isNotZero(mCustomerRankVo.getMreceivableMoney())) {
                                        iterator.remove();
                                    }
                                }
                                // pageIndex counts pages fetched, not rows shown: page 0 sets it
                                // to 1, a successful pull-up for page 1 makes it 2. An empty or
                                // failed later page leaves it unchanged, so the next pull-up asks
                                // for the same page again.
                                if (page == 0) {
                                    adapter.notifyDataSetChanged(mCustomerRankVos);
                                    pageIndex = 1;
                                } else {
                                    // If filtering removed every row of a later page, an empty
                                    // list is appended and pageIndex still advances.
                                    adapter.addItems(mCustomerRankVos);
                                    pageIndex++;
                                }
                            }
                            break;
                        default:
                            // Non-success statuses are reported through AsyncTaskUtils; the full
                            // error view replaces the list only for page 0, since a failed later
                            // page should keep the rows already shown.
                            AsyncTaskUtils.handleMessage(CustomerInventoryActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    if (page == 0) {
                                        showLoadError(msg);
                                    }
                                }
                            });
                            break;
                    }
                } else {
                    if (page == 0) {
                        // A null result has no status, so a generic loading-failure message is
                        // shown in the error view on page 0 and as a toast on every page.
                        showLoadError(AsyncTaskUtils.getMessageString(CustomerInventoryActivity.this, result, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CustomerInventoryActivity.this, result, R.string.loading_fail));
                }
                //控件复原
                listView.onRefreshComplete();
                // Both the pull indicator and the loading dialog are reset after every outcome,
                // including errors and empty pages.
                dismissLoading();
            }

            // The retry button reloads page 0 with the loading dialog, keeping the current keyword
            // and filters.
            public void showLoadError(String msg) {
                loadErrorManager.show(msg, new View.OnClickListener() {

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
        // The task takes no parameters; everything it needs was passed to its constructor.
        task.execute(new Void[0]);
    }

    /**
     * 显示没有数据的传值
     */
    private void showNoDataToast(AsyncTaskResult result, int page) {
        // Page 0 toasts "no data" while later pages toast "no more data", both resolved through
        // AsyncTaskUtils so a server message can take precedence.
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(CustomerInventoryActivity.this, result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(CustomerInventoryActivity.this, result, R.string.no_more_data));
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Keyword editing is ended before any click is handled, so the soft input state does not
        // linger behind the dialog.
        editStatusManager.cancelEdit();
        switch (v.getId()) {
            case R.id.ob_screen:
                // The dialog starts from the current filterParameters; its callback replaces them
                // and reloads page 0 while keeping mKeyword.
                DialogUtils.showDateFiltrateDialog(this, filterParameters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] fieldFilterParameters) {
                        filterParameters = fieldFilterParameters;
                        showLoading();
                        loadingData(0);
                    }
                });
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are reported to the instrumentation and then left to BaseActivity to handle.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override only brackets the super call with instrumentation begin and end
        // hooks; it adds no behaviour of its own.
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
        // Start and stop are reported to the application state monitor so it can track whether
        // this activity is in the foreground.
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
