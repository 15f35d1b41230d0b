/*
 * Shows a searchable, filterable, paged list of hand-over accounts. A swipe cancels a row, and
 * tapping a row or the add button opens the details screen. Every load goes through loadingData:
 * page 0 replaces the adapter contents and records the first row's id, date and status, while any
 * other page appends rows and advances the page counter. Those recorded fields decide whether the
 * add button may open a new entry. Search text changes, pull-down, retry, changed screen filters,
 * a successful cancel and any return from the details screen all reload page 0.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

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
import ue.ykx.me.accountfor.CarSalesAccountForDetailsActivity;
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
 * 物流交账单列表
 */
@NBSInstrumented
public class LogisticalAccountForListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set to Mode.BOTH, so pulling down reloads from page 0 and pulling up requests the next page.
     * Each row also gets a swipe menu.
     */
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<HandOverAccounts> adapter;
    private ScreenManager screenManager;
    private String searchKeyWord;
    /**
     * Filter parameters from the screen panel; null until the panel returns a different set. They
     * are sent with every list request, including next-page ones.
     */
    private FieldFilterParameter[] mParams;
    /**
     * Page index for the next pull-up request. A page-0 load resets it to 1, and each appended
     * page adds the count its callback reports. For example, if a callback reports 1 after page 1,
     * the next request asks for page 2.
     */
    private int page;
    /**
     * Allows only one next-page request at a time. It is cleared both in the success callback and
     * in loadError, so a failed request does not block later pull-ups. Page-0 loads ignore it.
     */
    private boolean isLoadingMore;
    private String lastHandOverId;  // 最后一个交账单的Id
    private Date lastHandOverDate;  // 最后一个交账单的日期
    /**
     * These three fields come from row 0 of a non-empty page-0 result and are nulled after a
     * successful cancel. An empty page 0 keeps whatever values they held before.
     */
    private HandOverAccounts.Status lastHandOverStatus;     // 最后 一个交账单的状态
    /**
     * Created in initEditText. Cancelling its edit state before a row opens keeps the search box
     * from staying in edit mode.
     */
    private EditStatusManager editStatusManager;
    private LoadErrorViewManager loadErrorViewManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_for_list);
        initView();
    }

    /**
     * Order matters here: initAdapter must run before initListView, which hands the adapter to the
     * list. initListView must run before initEditText, whose EditStatusManager takes listView.
     */
    private void initView() {
        screenManager = new ScreenManager(this);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_account_for_list));
        setTitle(R.string.account_for);
        showBackKey();
        goneOrder();
        goneScreen();
        initClick();
        initAdapter();
        initListView();
        initEditText();
        showLoading();
        loadingData(0);
    }

    private void initClick() {
        setViewClickListener(R.id.iv_add, LogisticalAccountForListActivity.this);
        setViewClickListener(R.id.ob_screen, LogisticalAccountForListActivity.this);
    }

    private void initAdapter() {
        // Each row shows the salesman name, the status text, the last hand-over date and the last
        // hand-over money with grouped decimals.
        adapter = new CommonAdapter<HandOverAccounts>(this,R.layout.item_salesman_account_for_list) {
            @Override
            public void convert(int position, ViewHolder holder, HandOverAccounts handOverAccounts) {
                holder.setText(R.id.txt_salesman_name,handOverAccounts.getSalesmanName());
                holder.setText(R.id.txt_status,Utils.getAccountsStatus(LogisticalAccountForListActivity.this,handOverAccounts.getStatus()));
                holder.setDate(R.id.txt_account_for_date,handOverAccounts.getLastHandOverDate());
                holder.setText(R.id.txt_account_for_money,NumberFormatUtils.formatToGroupDecimal(handOverAccounts.getLastHandOverMoney()));
                holder.setPadding(Common.ITEM_PADDING,getCount());
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_account_for_list);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setMenuCreator(mSwipeMenuCreator);
        listView.setOnMenuItemClickListener(onMenuItemClickListener);
        listView.setOnItemClickListener(onItemClickListener);
        // Reaching the last visible row asks for the next page, the same as a pull-up. loadingData
        // skips it while a next-page request is already running.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    /**
     * Builds a single cancel item for every row. Its background is delete_back for rows in created
     * status and selected_gray for all others, matching the click listener below, which acts only
     * on created rows.
     */
    public SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu, int position) {
            HandOverAccounts.Status status = adapter.getItem(position).getStatus();
            SwipeMenuItem item = new SwipeMenuItem(
                    getApplicationContext());
            item.setWidth(ScreenInfo.dpCpx(Common.SWIPE_WIDTH));
            item.setTitle(R.string.cancel);
            item.setTitleSize(Common.SWIPE_SIZE);
            item.setTitleColor(Color.WHITE);
            if (status == HandOverAccounts.Status.created) {
                item.setBackground(R.color.delete_back);
            }else {
                item.setBackground(R.color.selected_gray);
            }
            menu.addMenuItem(item);
        }
    };

    SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // A swipe on a row that is not in created status does nothing here.
            if (adapter.getItem(position).getStatus() == HandOverAccounts.Status.created) {
                cancelAccount(adapter.getItem(position).getId());
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The NBS enter and exit calls bracket the handler so the instrumentation can time the
            // click.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            editStatusManager.cancelEdit();
            HandOverAccounts handOverAccounts = adapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putString("id", handOverAccounts.getId());
            Date beginDate=null;
            Date now=null;
            Calendar cal=Calendar.getInstance();
            now = new Date();
            // The details screen starts from the row's last hand-over date, or from
            // DateUtils.now() when that date is null. The id travels in the same bundle.
            cal.setTime(handOverAccounts.getLastHandOverDate() != null ? handOverAccounts.getLastHandOverDate() : DateUtils.now());
            beginDate=cal.getTime();
            cal.add(Calendar.MILLISECOND,1);
            bundle.putSerializable("begin_date", beginDate);
            // On return, onActivityResult reloads page 0.
            startActivityForResult(CarSalesAccountForDetailsActivity.class, bundle);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down shows the loading dialog and starts over from page 0. Pull-up shows no
            // dialog and depends on the isLoadingMore guard.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    private void initEditText(){
        EditText editText = (EditText) findViewById(R.id.et_find);
        editText.addTextChangedListener(new SearchKeyWordListener(LogisticalAccountForListActivity.this) {
            @Override
            public void searchKeyWord(String charSequence) {
                // The keyword is stored so that later next-page requests keep the same search. The
                // reload starts from page 0 without a loading dialog.
                LogisticalAccountForListActivity.this.searchKeyWord = charSequence;
                loadingData(0);
            }
        });
        editText.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, editText, listView, false);
    }

    /**
     * pageIndex 0 refreshes the whole list. Any other value appends, and is dropped while another
     * append is still running. For example, after the first load sets page to 1, two quick
     * pull-ups call loadingData(1) twice, and only the first call starts a task.
     */
    public void loadingData(final int pageIndex) {
        if (pageIndex != 0) {
            if (isLoadingMore) {
                return;
            }
            isLoadingMore = true;
        }
        // 加载数据
        LoadHandOverAccountsListAsyncTask loadHandOverAccountsListAsyncTask =
                new LoadHandOverAccountsListAsyncTask(this, pageIndex, searchKeyWord,
                        mParams, null);
        loadHandOverAccountsListAsyncTask.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult, HandOverAccounts>(LogisticalAccountForListActivity.this,
                pageIndex) {
            @Override
            public void callback(List<HandOverAccounts> handOverAccountsList, int cnt) {
                // On page 0, the adapter contents are replaced and page is reset to 1 whatever
                // size the result has.
                if (pageIndex == 0) {//加载第一页
                    // An empty first page leaves the previously recorded id, date and status in
                    // place, so the add button's checks still use them.
                    if (CollectionUtils.isNotEmpty(handOverAccountsList)){
                        lastHandOverId = handOverAccountsList.get(0).getId();
                        lastHandOverDate=handOverAccountsList.get(0).getLastHandOverDate();
                        lastHandOverStatus =handOverAccountsList.get(0).getStatus();
                    }
                    adapter.notifyDataSetChanged(handOverAccountsList);
                    page = 1;
                } else {//加载第二页或者更多
                    // 将刚加载的结果追加到列表末尾
                    isLoadingMore = false;
                    adapter.addItems(handOverAccountsList);
                    page += cnt;
                }
                // Ends the pull spinner in either direction.
                listView.onRefreshComplete();
                // The error view is hidden only when rows arrive; an empty result leaves its state
                // as it was.
                if(CollectionUtils.isNotEmpty(handOverAccountsList)){
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }
            @Override
            public void loadError(String errorMsg) {
                // Resetting the guard lets the next pull-up try again.
                if (pageIndex != 0) {
                    isLoadingMore = false;
                }
                // The retry button restarts from page 0 with the loading dialog, whichever page
                // failed.
                loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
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
        loadHandOverAccountsListAsyncTask.execute();
    }

    // 取消交账单
    private void cancelAccount(String handOverId) {
        // The cancelable loading dialog is dismissed in the callback on both success and failure.
        showCancelableLoading(R.string.in_cancel_account_for);
        CancelHandOverAccountsAsyncTask cancelHandOverAccountsAsyncTask =
                new CancelHandOverAccountsAsyncTask(LogisticalAccountForListActivity.this, handOverId);
        cancelHandOverAccountsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                // On failure, the message is routed through AsyncTaskUtils with
                // Common.ACCOUNT_FOR, and the recorded fields stay unchanged.
                if(asyncTaskResult.getStatus()!= AsyncTaskResult.SUCCESS){
                    AsyncTaskUtils.handleMessage(LogisticalAccountForListActivity.this, asyncTaskResult, Common.ACCOUNT_FOR);
                }else {
                    // Clearing these fields means the add checks use null values until the page-0
                    // reload below records the new first row.
                    lastHandOverId = null;
                    lastHandOverDate=null;
                    lastHandOverStatus=null;
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(LogisticalAccountForListActivity.this, asyncTaskResult, R.string.cancel_success));
                    loadingData(0);
                }
                dismissLoading();
            }
        });
        cancelHandOverAccountsAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.iv_add:
                // A recorded status of created blocks a new entry; null passes on to the date
                // check.
                if(lastHandOverStatus!= null && lastHandOverStatus.equals(HandOverAccounts.Status.created)){
                    ToastUtils.showLong("您有未确认交账单，请联系后勤人员确认后，才可新增交账单。");
                } else if (ObjectUtils.toString(DateFormatUtils.format(lastHandOverDate)).compareTo(ObjectUtils.toString(DateFormatUtils.format(DateUtils.now()))) < 0) {
                    Bundle bundle = new Bundle();
                    Date beginDate=null;
                    Date now=null;
                    Calendar cal=Calendar.getInstance();
                    now = new Date();
                    // When lastHandOverDate is null, beginDate stays null and is put into the
                    // bundle as null.
                    if(lastHandOverDate != null){
                        cal.setTime(lastHandOverDate);
                        beginDate=cal.getTime();
                    }
                    cal.add(Calendar.MILLISECOND,1);
                    bundle.putSerializable("begin_date", beginDate);
                    startActivityForResult(CarSalesAccountForDetailsActivity.class, bundle);
                } else {
                    ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
                }
                break;
            case R.id.ob_screen:
                // The screen panel is built from
                // LoadHandOverAccountsFieldFilterParameterListAsyncTask and starts from the
                // current mParams.
                screenManager.show(LoadHandOverAccountsFieldFilterParameterListAsyncTask.class,
                        mParams, new ScreenFragment.ScreenCallback() {
                            @Override
                            public void callback(ScreenResult screenResult) {
                                if (screenResult != null) {
                                    // A null result is ignored. A reload with the loading dialog
                                    // happens only when screenManager.compare reports that the new
                                    // parameters differ from mParams.
                                    if (! screenManager.compare(screenResult.getParams(), mParams)) {
                                        mParams = screenResult.getParams();
                                        showLoading();
                                        loadingData(0);
                                    }
                                }
                            }
                        });
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads page 0 on every return, whatever the request code, result code or data, and
        // shows no loading dialog.
        loadingData(0);
    }
}
