/*
 * Shows a paged, searchable and filterable list of hand-over account records, one row per
 * salesman. Loading always goes through loadingData. Page 0 replaces the list and resets the page
 * counter; any other page appends and advances it, and pendingPage keeps the same non-zero page
 * from being requested twice at once. A page 0 reload is triggered on start, pull-down, keyword
 * change, filter change, a successful cancel, an error retry and return from the details screen.
 * Pull-up or reaching the last item loads the next page. Each row opens
 * CarSalesAccountForDetailsActivity to confirm or hand over, or asks for confirmation before
 * cancelling the last hand-over.
 */
package ue.ykx.me.accountfor;

import android.content.DialogInterface;
import android.content.Intent;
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
import ue.ykx.util.DialogUtils;
import ue.ykx.util.EditStatusManager;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

/**
 * 车销交款列表
 */
@NBSInstrumented
public class AccountForListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public field for the tracing library; this class never assigns or reads it.
     */
    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<HandOverAccounts> listAdapter;
    private LoadErrorViewManager loadErrorViewManager;
    private ScreenManager screenManager;

    // 查询属性
    private String keyWord;
    /**
     * Filter chosen through ScreenManager. It is null until a filter is applied, and it is passed
     * to every load.
     */
    private FieldFilterParameter[] mParams;

    /**
     * Next page number to request. It is set to 1 after a page 0 load and advanced by the
     * callback's count after each appended page.
     */
    private int page;

    /**
     * 正在加载的分页页号，-1表示没有
     */
    private int pendingPage = -1;

    /**
     * Created in initEditText. The item-click listener uses it to leave search editing.
     */
    private EditStatusManager editStatusManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_for_list);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * The order matters. The adapter must exist before initListView attaches it. listView must
     * exist before initEditText hands it to EditStatusManager. The first load runs only after all
     * listeners are in place.
     */
    private void initView() {
        findViewById(R.id.iv_add).setVisibility(View.GONE);
        screenManager = new ScreenManager(this);
        // The error view manager is bound to the list view, which is also the area it covers when
        // a load fails.
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_account_for_list));
        setTitle(R.string.handOverAccounts_staff_pay_type);
        showBackKey();
        goneOrder();
        initClick();
        initAdapter();
        initListView();
        initEditText();
        showLoading();
        loadingData(0);
    }

    private void initClick() {
        setViewClickListener(R.id.ob_screen, this);
    }

    /**
     * 初始化 Item(到账列表)
     */
    private void initAdapter() {
        listAdapter = new CommonAdapter<HandOverAccounts>(this, R.layout.item_account_for_list) {
            @Override
            public void convert(final int position, final ViewHolder holder, final HandOverAccounts item) {
                holder.setText(R.id.txt_salesman_name, item.getSalesmanName());
                holder.setText(R.id.txt_status, Utils.getAccountsStatus(AccountForListActivity.this, item.getStatus()));
                holder.setDate(R.id.txt_last_time_account_for_date, item.getLastHandOverDate());
                holder.setText(R.id.txt_last_time_account_for_money, NumberFormatUtils.formatToGroupDecimal(item.getLastHandOverMoney()));
                // A record in the created state shows "confirm". Any other status, including null,
                // shows "account for".
                if (item.getStatus() != null && item.getStatus().equals(HandOverAccounts.Status.created)) {
                    holder.setText(R.id.tv_account_for, R.string.confirm);
                } else {
                    holder.setText(R.id.tv_account_for, R.string.account_for);
                }
                holder.getView(R.id.tv_account_for).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // A created record opens its details directly. Otherwise the last
                        // hand-over date and today are both formatted and compared as strings, not
                        // as dates. The details open only when the last date's string sorts first;
                        // when the two strings are equal, a toast is shown instead.
                        if (item.getStatus() != null && item.getStatus().equals(HandOverAccounts.Status.created)) {
                            openAccountForDetails(item);
                        } else {
                            // 当前日期晚于上次交账日期
                            if (ObjectUtils.toString(DateFormatUtils.format(item.getLastHandOverDate())).compareTo(ObjectUtils.toString(DateFormatUtils.format(DateUtils.now()))) < 0) {
                                openAccountForDetails(item);
                            } else {
                                ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                holder.getView(R.id.tv_cancel_account_for).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Cancelling is offered only when a last hand-over date exists. Confirming
                        // the dialog passes this record's id to cancelAccountFor.
                        if (item.getLastHandOverDate() != null) {
                            DialogUtils.showDialog(AccountForListActivity.this, R.string.dialog_title_cancel_account_for
                                    , R.string.dialog_title_cancel_account_for_tips, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            cancelAccountFor(item.getId());
                                        }
                                    });
                        } else {
                            ToastUtils.showShort("该业务员没有交账记录，不能取消交账");
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                holder.setPadding(Common.ITEM_PADDING, getCount());
            }
        };
    }

    private void openAccountForDetails(HandOverAccounts handOverAccounts) {
        Bundle bundle = new Bundle();
        // Only a created record passes its id, so the details screen receives "id" just for
        // records awaiting confirmation.
        if (handOverAccounts.getStatus() != null && handOverAccounts.getStatus().equals(HandOverAccounts.Status.created)) {
            bundle.putString("id", handOverAccounts.getId());
        }
        bundle.putString("name", handOverAccounts.getSalesmanName());
        bundle.putString("saleman_id", handOverAccounts.getSalesman());
        Date date = new Date();
        Date timeDate = null;

        Calendar calendar = Calendar.getInstance();
        // begin_date is the last hand-over date read back from the Calendar, or null when the
        // salesman has never handed over.
        if (handOverAccounts.getLastHandOverDate() != null) {
            calendar.setTime(handOverAccounts.getLastHandOverDate());
            timeDate = calendar.getTime();
        }
        calendar.add(Calendar.MILLISECOND, 1);

        bundle.putSerializable("begin_date", timeDate);
        // Opened for a result, so onActivityResult reloads page 0 when the details screen closes.
        startActivityForResult(CarSalesAccountForDetailsActivity.class, bundle);
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_account_for_list);
        listView.setAdapter(listAdapter);
        listView.setShowBackTop(true);
        // Mode BOTH enables pull-down for a full reload and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnItemClickListener(onItemClickListener);
        // Asks for the same page as pull-up; the pendingPage guard in loadingData drops the second
        // request if both fire.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadingData(page);
            }
        });
    }

    private void initEditText() {
        EditText findET = (EditText) findViewById(R.id.et_find);
        findET.addTextChangedListener(new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                // The keyword is stored before the reload, so later page loads keep searching with
                // the same keyword.
                AccountForListActivity.this.keyWord = keyWord;
                loadingData(0);
            }
        });
        findET.setOnFocusChangeListener(new YkxFocusChangeListener());
        editStatusManager = new EditStatusManager(this, findET, listView, false);
    }

    /**
     * 刷新监听
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            // A pull-down shows the loading indicator before reloading from page 0.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }

    };

    /**
     * A non-zero page equal to pendingPage is skipped, so a page already in flight is not
     * requested again. For example, two last-item events for page 2 produce only one request. Page
     * 0 is never skipped, so reloads always go through.
     */
    public void loadingData(final int page) {
        if (page != 0 && page == pendingPage) {
            return;
        }
        pendingPage = page;
        LoadHandOverAccountsListAsyncTask task = new LoadHandOverAccountsListAsyncTask(this, page, keyWord, mParams, null);
        // The page captured here, not the field, decides in the callback whether the list is
        // replaced or appended.
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadHandOverAccountsListAsyncTaskResult, HandOverAccounts>(this, page) {
            @Override
            public void callback(List<HandOverAccounts> handOverAccountsList, int count) {
                // Clears the in-flight marker so the next page can be requested.
                pendingPage = -1;
                // Page 0 replaces the items and sets the counter to 1. Any other page appends and
                // adds count: from page 1 with count c, the next request is for page 1 + c.
                if (page == 0) {
                    listAdapter.notifyDataSetChanged(handOverAccountsList);
                    AccountForListActivity.this.page = 1;
                } else {
                    listAdapter.addItems(handOverAccountsList);
                    AccountForListActivity.this.page += count;
                }

                listView.onRefreshComplete();
                // The error view is hidden only when items arrived; an empty result leaves it as
                // it was.
                if (CollectionUtils.isNotEmpty(handOverAccountsList)) {
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String msg) {
                // The retry action reloads from page 0 behind a loading indicator.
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
     * 取消交账
     *
     * @param handOverAccountsId
     */
    private void cancelAccountFor(String handOverAccountsId) {
        // The loading dialog is dismissed in the callback after both the failure and the success
        // branch.
        showCancelableLoading(R.string.in_cancel_account_for);
        CancelHandOverAccountsAsyncTask task = new CancelHandOverAccountsAsyncTask(this, handOverAccountsId);
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                // On failure the shared handler reports the error in the account-for context. On
                // success a toast shows the result message or the default cancel_success, then
                // page 0 is reloaded to show the new status.
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(AccountForListActivity.this, result, Common.ACCOUNT_FOR);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(AccountForListActivity.this, result, R.string.cancel_success));
                    loadingData(0);
                }
                dismissLoading();
            }
        });

        task.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ob_screen:
                // Opens the filter screen with the current params. A null result, such as a
                // dismissal, changes nothing, and a reload happens only when ScreenManager.compare
                // finds the params changed.
                screenManager.show(LoadHandOverAccountsFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        if (screenResult == null) {
                            return;
                        }
                        if (!screenManager.compare(screenResult.getParams(), mParams)) {
                            mParams = screenResult.getParams();
                            showLoading();
                            loadingData(0);
                        }
                    }
                });
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Tapping a row only leaves search editing; the row's buttons handle navigation.
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads page 0 for every returning request, whatever the result code, so the list always
        // reflects changes made in the details screen.
        loadingData(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs the key, then lets BaseActivity handle it.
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
        // Lifecycle hooks only add tracing around the super calls.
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
