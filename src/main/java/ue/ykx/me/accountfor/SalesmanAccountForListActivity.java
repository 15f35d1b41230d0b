/*
 * Shows a paged, searchable list of salesman hand-over account records, with a swipe action to
 * cancel a record and an add button that starts a new hand-over. Every load goes through
 * loadingData. A page 0 result replaces the adapter's rows and resets the page counter, and any
 * other page appends its rows. Pull gestures, search text, the filter screen, the error view's
 * retry, a successful cancel and a return from the details screen all feed loadingData.
 * lastHandOverDate and lastHandOverStatus come from the first row of the unfiltered first page,
 * and they decide whether the add button opens the details screen. pendingPage keeps a nonzero
 * page from being requested twice while it is still loading.
 */
package ue.ykx.me.accountfor;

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

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.CancelHandOverAccountsAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadHandOverAccountsListAsyncTask;
import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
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
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 业务员交账列表Activity
 */
@NBSInstrumented
public class SalesmanAccountForListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Not read or written anywhere in this class.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Pulls work in both directions. Pull-down reloads page 0, and pull-up loads the page number
     * held in page.
     */
    private PullToRefreshSwipeMenuListView pullToRefreshListView;

    /**
     * 加载失败视图管理器
     */
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * 适配器
     */
    private CommonAdapter<HandOverAccounts> adapter;
    /**
     * 编辑状态管理器
     */
    private EditStatusManager editStatusManager;
    /**
     * 查找关键字
     */
    private String searchKeyWord;

    /**
     * 筛选管理器
     */
    private ScreenManager screenManager;
    /**
     * 筛选条件
     */
    private FieldFilterParameter[] mParams;

    /**
     * 当前页
     */
    private int page;

    /**
     * 最后一次交账日
     */
    private Date lastHandOverDate;

    /**
     * 最后一次交账状态
     */
    private HandOverAccounts.Status lastHandOverStatus;

    /**
     * 正在加载的分页页号，-1表示没有
     */
    private int pendingPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so layout inflation and the first load request
        // both fall inside the trace that activityCreateEndIns closes.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up the list, the search box and the
        // buttons by id.
        setContentView(R.layout.activity_account_for_list);
        //初始化控件
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化
     */
    private void initView() {
        screenManager = new ScreenManager(this);
        // Bound to the list view. loadError shows it, and only a later load that returns at least
        // one row hides it.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_account_for_list));

        setTitle(R.string.account_for);
        //隐藏排序筛选按钮
        showBackKey();
        goneOrder();
        goneScreen();

        initClick();
        // Order matters here: the adapter must exist before initListView attaches it, and the list
        // must exist before initEditText hands it to EditStatusManager.
        initAdapter();
        initListView();
        initEditText();
        showLoading();
        // The first load is page 0, and its callback dismisses the loading indicator shown just
        // before.
        loadingData(0);
    }

    /**
     * 设置点击监听器
     */
    private void initClick() {
        // Both ids are routed to onClick in this activity.
        setViewClickListener(R.id.iv_add, this);
        setViewClickListener(R.id.ob_screen, this);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Each row binds the salesman name, the status text, the last hand-over date and the
        // grouped amount from one HandOverAccounts record.
        adapter = new CommonAdapter<HandOverAccounts>(this, R.layout.item_salesman_account_for_list) {

            @Override
            public void convert(int position, ViewHolder viewHolder, HandOverAccounts handOverAccounts) {
                viewHolder.setText(R.id.txt_salesman_name, handOverAccounts.getSalesmanName());
                viewHolder.setText(R.id.txt_status, Utils.getAccountsStatus(SalesmanAccountForListActivity.this, handOverAccounts.getStatus()));

                //设置交账单日期
                viewHolder.setDate(R.id.txt_account_for_date, handOverAccounts.getLastHandOverDate());

                //设置交账金额
                viewHolder.setText(R.id.txt_account_for_money, NumberFormatUtils.formatToGroupDecimal(handOverAccounts.getLastHandOverMoney()));

                // The padding call takes the current row count, so it is recomputed on every bind
                // instead of being fixed once.
                viewHolder.setPadding(Common.ITEM_PADDING, getCount());
            }
        };
    }

    /**
     * 初始化下啦列表
     */
    private void initListView() {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) this.findViewById(R.id.lv_account_for_list);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setShowBackTop(true);

        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh in refreshListener.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(refreshListener);

        // The creator builds a Cancel item for every row, and the click listener decides whether a
        // click acts.
        pullToRefreshListView.setMenuCreator(mSwipeMenuCreator);
        pullToRefreshListView.setOnMenuItemClickListener(menuItemClickListener);

        pullToRefreshListView.setOnItemClickListener(itemClickListener);

        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the end of the list loads the current page, the same as a pull-up. Both
                // can fire for one page; loadingData sends a page only once while it is loading.
                loadingData(page);
            }
        });
    }

    /**
     * 构造编辑框控件
     */
    private void initEditText() {
        EditText searchEditText = (EditText) this.findViewById(R.id.et_find);
        //关键字监听器
        searchEditText.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                // The keyword is stored before the reload, so loadingData passes it to the task
                // and treats the load as filtered when it is not empty.
                searchKeyWord = keyWord;
                loadingData(0);
            }
        });
        //输入焦点改变监听器
        searchEditText.setOnFocusChangeListener(new YkxFocusChangeListener());
        // The list is passed in along with the search box, and row clicks call cancelEdit on this
        // manager to close the search input.
        editStatusManager = new EditStatusManager(this, searchEditText, pullToRefreshListView, false);
    }

    /**
     * 加载数据
     *
     * @param pageNo 页号
     */
    public void loadingData(final int pageNo) {
        // Page 0 is never skipped, so a refresh or a new search always goes out. A nonzero page is
        // skipped while that same page is pending: after the first load page is 1, and if pull-up
        // already sent page 1, a loadingData(1) from the last-item listener returns here.
        if (pageNo != 0 && pageNo == pendingPage) {
            return;
        }
        // Only one pending page is tracked. A later call for another page overwrites it, and both
        // callbacks reset it to -1.
        pendingPage = pageNo;
        // Captured when the request is sent, so the callback judges the result by the keyword and
        // filters it was made with, even if they change meanwhile.
        final boolean unfiltered = (searchKeyWord == null || searchKeyWord.isEmpty()) && (mParams == null || mParams.length == 0);
        LoadHandOverAccountsListAsyncTask task = new LoadHandOverAccountsListAsyncTask(this, pageNo, searchKeyWord, mParams, null);
        // The callback gets the page number it was built with. It receives either the list plus a
        // page increment in callback, or a message in loadError.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult, HandOverAccounts>(this, pageNo) {
            @Override
            public void callback(List<HandOverAccounts> myList, int pageIncrement) {
                pendingPage = -1;
                if (pageNo == 0) {
                    // Only an unfiltered first page updates lastHandOverDate and lastHandOverStatus;
                    // an empty unfiltered page clears them. A filtered first page has them loaded
                    // from the unfiltered first page. A failed load (null list) keeps them.
                    if (myList != null) {
                        if (unfiltered) {
                            updateLastHandOver(myList);
                        } else {
                            loadLastHandOver();
                        }
                    }
                    // A page 0 result replaces all rows and sets page to 1, the number the next
                    // pull-up or last-item event asks for.
                    adapter.notifyDataSetChanged(myList);
                    page = 1;

                } else {
                    adapter.addItems(myList);
                    // Appended pages advance page by the increment the callback supplies. With
                    // page at 1 and an increment of 1, the next request is page 2.
                    page += pageIncrement;
                }
                pullToRefreshListView.onRefreshComplete();
                // An empty result leaves the error view as it was, and only rows hide it.
                if (CollectionUtils.isNotEmpty(myList)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String errorMessage) {
                // Clearing pendingPage lets the failed page be requested again. The error view's
                // retry restarts from page 0 and shows the loading indicator.
                pendingPage = -1;
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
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

    /**
     * 由不带搜索和筛选的第一页更新最后一次交账日和状态
     */
    private void updateLastHandOver(List<HandOverAccounts> list) {
        // The first row is taken as the latest hand-over, so both values follow the order the rows
        // arrive in. An empty list clears both values, which lets the add button skip the
        // unconfirmed check.
        if (CollectionUtils.isNotEmpty(list)) {
            lastHandOverDate = list.get(0).getLastHandOverDate();
            lastHandOverStatus = list.get(0).getStatus();
        } else {
            lastHandOverDate = null;
            lastHandOverStatus = null;
        }
    }

    /**
     * 加载不带搜索和筛选的第一页，只用于更新最后一次交账日和状态
     */
    private void loadLastHandOver() {
        // This is page 0 with no keyword and no filters, the same request an unfiltered first page
        // makes, so the values match what the unfiltered list would show.
        LoadHandOverAccountsListAsyncTask task = new LoadHandOverAccountsListAsyncTask(this, 0, null, null, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadHandOverAccountsListAsyncTaskResult result) {
                // A failed or null result leaves the current values untouched, and no error is
                // shown for this background request.
                if (result != null && result.getStatus() == AsyncTaskResult.SUCCESS && result.getHandOverAccounts() != null) {
                    updateLastHandOver(result.getHandOverAccounts());
                }
            }
        });
        task.execute();
    }

    /**
     * 取消交账单
     * @param id 交账单ID
     */
    private void cancelAccount(String id){
        // The loading dialog shown here is dismissed in the callback on both success and failure.
        showCancelableLoading(R.string.in_cancel_account_for);
        CancelHandOverAccountsAsyncTask task = new CancelHandOverAccountsAsyncTask(SalesmanAccountForListActivity.this, id);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    // On failure AsyncTaskUtils reports the message, and the list and last
                    // hand-over values stay as they were.
                    AsyncTaskUtils.handleMessage(SalesmanAccountForListActivity.this, asyncTaskResult, Common.ACCOUNT_FOR);
                } else {
                    //取消成功
                    lastHandOverDate = null;
                    // Both values are cleared before the reload. The reload of page 0 sets them
                    // again, either directly when unfiltered or through loadLastHandOver when a
                    // search or filter is active. If that reload fails, they stay null.
                    lastHandOverStatus = null;
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(SalesmanAccountForListActivity.this, asyncTaskResult, R.string.cancel_success));
                    loadingData(0);
                }
                dismissLoading();
            }
        });
        task.execute();
    }
    /**
     * 下拉列表刷新监听器
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // The load callback dismisses this loading indicator when the page arrives.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // page already holds the next page number, so nothing is added to it here.
            loadingData(page);
        }
    };

    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu, int position) {
            // The menu is built for each position from that row's own status.
            HandOverAccounts handOverAccounts = adapter.getItem(position);
            HandOverAccounts.Status status = handOverAccounts.getStatus();

            SwipeMenuItem itemCancel = new SwipeMenuItem(getApplicationContext());
            itemCancel.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            itemCancel.setTitle(R.string.cancel);
            itemCancel.setTitleSize(Common.SWIPE_SIZE);
            itemCancel.setTitleColor(Color.WHITE);

            // Only the colour depends on the status. A created record gets the red background, and
            // any other status gets gray.
            if(status == HandOverAccounts.Status.created){
                //按钮背景为红色，生效
                itemCancel.setBackground(R.color.delete_back);
            }else{
                //按钮背景为灰色，无效
                itemCancel.setBackground(R.color.selected_gray);
            }
            menu.addMenuItem(itemCancel);
        }
    };

    /**
     * 侧滑试图监听器
     */
    SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            HandOverAccounts handOverAccounts = adapter.getItem(position);
            HandOverAccounts.Status status = handOverAccounts.getStatus();

            // For any status other than created the click does nothing and shows no message, so a
            // gray Cancel item is inert.
            if (HandOverAccounts.Status.created.equals(status)) {
                //已生成状态可以取消
                cancelAccount(adapter.getItem(position).getId());
            }
            return false;
        }
    };


    /**
     * item点击监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            //关闭搜索输入框
            editStatusManager.cancelEdit();
            HandOverAccounts handOverAccounts = adapter.getItem(position);

            Bundle bundle = new Bundle();
            // The details screen receives the record id and begin_date, which is the record's last
            // hand-over date, or the current time when the record has none.
            bundle.putString("id", handOverAccounts.getId());
            Date beginDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(handOverAccounts.getLastHandOverDate() != null ? handOverAccounts.getLastHandOverDate() : DateUtils.now());
            beginDate = calendar.getTime();
            calendar.add(Calendar.MILLISECOND,1);
            bundle.putSerializable("begin_date", beginDate);
            // Started for a result, so onActivityResult reloads page 0 when the details screen
            // returns.
            startActivityForResult(CarSalesAccountForDetailsActivity.class, bundle);
            NBSActionInstrumentation.onItemClickExit();
        }
    };


    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()){
            case R.id.iv_add:
                // A last hand-over still in the created state blocks adding. The toast asks the
                // user to have back-office staff confirm it first.
                if (lastHandOverStatus != null && lastHandOverStatus.equals(HandOverAccounts.Status.created)) {
                    ToastUtils.showLong("您有未确认交账单，请联系后勤人员确认后，才可新增交账单。");
                }else if(ObjectUtils.toString(DateFormatUtils.format(lastHandOverDate)).compareTo(ObjectUtils.toString(DateFormatUtils.format(DateUtils.now()))) < 0){
                    Bundle bundle = new Bundle();
                    Date beginDate = null;
                    Calendar calendar = Calendar.getInstance();
                    // With no last hand-over date, begin_date is sent as null.
                    if (lastHandOverDate != null) {
                        calendar.setTime(lastHandOverDate);
                        beginDate = calendar.getTime();
                    }
                    calendar.add(Calendar.MILLISECOND, 1);
                    bundle.putSerializable("begin_date", beginDate);
                    startActivityForResult(CarSalesAccountForDetailsActivity.class, bundle);
                }else{
                    ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
                }
                break;
            case R.id.ob_screen:
                //显示筛选条件界面
                screenManager.show(LoadHandOverAccountsFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult result) {
                        if (result != null) {
                            FieldFilterParameter[] params = result.getParams();
                            // Returned filters that screenManager.compare finds equal to the
                            // current ones cause no reload.
                            if (screenManager.compare(params, mParams)) {
                                return;
                            }
                            // The filters are stored before loadingData, so both the reload and
                            // its unfiltered check use the new ones.
                            mParams = params;
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reloads page 0, whatever the request or result code. This refreshes both
        // the rows and the last hand-over values used by the add button.
        loadingData(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is reported to the agent, and the superclass then handles it as usual.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The agent's begin and end hooks wrap the super call, so the time spent in it is
        // measured.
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
        // The start is reported before super.onStart, and the end hook runs after it.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Only the stop is reported, before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
