/*
 * Shows a paged, pull-to-refresh list of delivery account records and lets the user open a
 * record's detail screen or cancel its last account. Every reload path calls loadingData: initial
 * setup, pull down or up, reaching the last row, typing a search keyword, changing the filter, a
 * successful cancel, and returning with an activity result. loadingData runs an async task with
 * the page index, keyWord and mParams, then either replaces the adapter contents (page 0) or
 * appends rows. The page and pendingPage fields hold the paging state shared by these paths. Each
 * row's main button sets mType before openDetail packs the record into an Intent for
 * DeliveryDetailActivity.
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

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.biz.asynctask.CancelDeliveryAccountsAsyncTask;
import ue.core.biz.asynctask.LoadDeliveryAccountsFieldFilterParameterListAsyncTask;
import ue.core.biz.asynctask.LoadDeliveryAccountsListAsyncTask;
import ue.core.biz.asynctask.result.LoadDeliveryAccountsListAsyncTaskResult;
import ue.core.biz.entity.DeliveryAccounts;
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
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenManager;
import ue.ykx.util.SearchKeyWordListener;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;
import ue.ykx.util.YkxFocusChangeListener;

@NBSInstrumented
public class DeliveryAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace handle that belongs to the instrumentation agent; the lifecycle and click hooks below
     * report to that agent too.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * 列表控件
     */
    private PullToRefreshSwipeMenuListView swipeListView;
    /**
     * 列表适配器
     */
    private CommonAdapter<DeliveryAccounts> adapter;
    /**
     * 加载错误视图管理
     */
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * 业务员交账列表数据
     */
    private List<DeliveryAccounts> deliveryAccounts;
    /**
     * 记录请求类型
     */
    private String mType;

    /**
     * 筛选控件
     */
    private ScreenManager screenManager;
    /**
     * 列表--编辑状态管理器
     */
    private EditStatusManager editStatusManager;

    /**
     * 当前分页页码
     */
    private int page;

    /**
     * 正在加载的分页页号，-1表示没有
     */
    private int pendingPage = -1;

    /**
     * 定义查询条件
     */
    private FieldFilterParameter[] mParams;

    /**
     * 查询关键字
     */
    private String keyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation, including initView's first
        // load request, falls inside the traced span.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_for_list);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.iv_add).setVisibility(View.GONE);
        // Both managers must exist before loadingData(0) at the end of this method, because the
        // load callback may show the error view.
        screenManager = new ScreenManager(this);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_account_for_list));
        setTitle(R.string.deliveryAccounts_staff_pay_type);
        showBackKey();
        goneOrder();
        initClick();
        // The order matters: the adapter must exist before initListView attaches it, and
        // swipeListView must be set before initEditText passes it to EditStatusManager.
        // showLoading comes just before the first load because only the load callback dismisses
        // it.
        initAdapter();
        initListView();
        initEditText();
        showLoading();
        loadingData(0);
    }

    /**
     * 控件点击事件监听器
     */
    private void initClick() {
        setViewClickListener(R.id.ob_screen, this);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new CommonAdapter<DeliveryAccounts>(this, R.layout.item_account_for_list) {
            @Override
            public void convert(int position, ViewHolder holder, final DeliveryAccounts item) {
                holder.setText(R.id.txt_salesman_name, item.getOperatorName());
                holder.setText(R.id.txt_status, Utils.getDeliveryAccountsStatus(DeliveryAccountActivity.this, DeliveryAccounts.Status.created));
                holder.setDate(R.id.txt_last_time_account_for_date, item.getAccountsDate());
                holder.setText(R.id.txt_last_time_account_for_money, NumberFormatUtils.formatToGroupDecimal(item.getReceiptMoney()));
                // 设置交账按钮文本
                if (item.getStatus() != null && item.getStatus().equals(DeliveryAccounts.Status.created)) {
                    holder.setText(R.id.tv_account_for, R.string.confirm);
                } else {
                    holder.setText(R.id.tv_account_for, R.string.account_for);
                }
                // 设置交账按钮事件
                holder.getView(R.id.tv_account_for).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // 待确认状态直接打开详情
                        if (item.getStatus() != null && item.getStatus().equals(DeliveryAccounts.Status.created)) {
                            openDetail(item);
                        } else {
                            // 上次交账日期早于今天才可交账
                            if (ObjectUtils.toString(DateFormatUtils.format(item.getAccountsDate())).compareTo(ObjectUtils.toString(DateFormatUtils.format(DateUtils.now()))) < 0) {
                                openDetail(item);
                            } else {
                                ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
                            }

                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // 设置取消交账按钮事件
                holder.getView(R.id.tv_cancel_account_for).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (item.getAccountsDate() != null) {
                            DialogUtils.showDialog(DeliveryAccountActivity.this, R.string.dialog_title_cancel_account_for, R.string.dialog_title_cancel_account_for_tips, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelAccount(item.getId());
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
        // Binds one record per row: operator name, status text derived from the record's own
        // status, last account date and grouped-decimal receipt money. It also wires the row's two
        // buttons.
        adapter = new CommonAdapter<DeliveryAccounts>(this, R.layout.item_account_for_list) {
            @Override
            public void convert(int position, ViewHolder holder, final DeliveryAccounts item) {
                holder.setText(R.id.txt_salesman_name, item.getOperatorName());
                holder.setText(R.id.txt_status, Utils.getDeliveryAccountsStatus(DeliveryAccountActivity.this, item.getStatus()));
                holder.setDate(R.id.txt_last_time_account_for_date, item.getAccountsDate());
                holder.setText(R.id.txt_last_time_account_for_money, NumberFormatUtils.formatToGroupDecimal(item.getReceiptMoney()));
                // 设置交账按钮文本
                if (item.getStatus() != null && item.getStatus().equals(DeliveryAccounts.Status.created)) {
                    holder.setText(R.id.tv_account_for, R.string.confirm);
                } else {
                    holder.setText(R.id.tv_account_for, R.string.account_for);
                }
                // 设置交账按钮事件
                holder.getView(R.id.tv_account_for).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // 待确认状态打开交账详情，否则打开日报详情
                        if (item.getStatus() != null && item.getStatus().equals(DeliveryAccounts.Status.created)) {
                            // mType must be assigned before openDetail, because openDetail reads
                            // the field when it builds the Intent. A record in the created status
                            // opens with the first tag; any other status, including null, opens
                            // with the second.
                            mType = "pei_song_jiao_zhang";
                            openDetail(item);
                        } else {
                            mType = "pei_song_ri_bao";
                            openDetail(item);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // 设置取消交账按钮事件
                holder.getView(R.id.tv_cancel_account_for).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Cancelling is offered only when the record has a last account date;
                        // otherwise a toast explains there is nothing to cancel. The confirm
                        // dialog's listener ignores which button was pressed and calls
                        // cancelAccount with the record id.
                        if (item.getAccountsDate() != null) {
                            DialogUtils.showDialog(DeliveryAccountActivity.this, R.string.dialog_title_cancel_account_for, R.string.dialog_title_cancel_account_for_tips, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelAccount(item.getId());
                                }
                            });
                        } else {
                            ToastUtils.showShort("该业务员没有交账记录，不能取消交账");
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                // The holder receives the padding constant together with the adapter's current row
                // count, so the padding can depend on the list size.
                holder.setPadding(Common.ITEM_PADDING, getCount());

            }
        };
    }

    /**
     * 打开交账详情页
     */
    private void openDetail(DeliveryAccounts deliveryAccounts) {
        // Sends each payment field as its own extra and also sends the whole record under "cuont".
        // The keys are read as they stand by the detail screen. The record and the Date go through
        // the Serializable or Parcelable overloads of putExtra. The detail screen is opened with
        // startActivity, and the "type" extra carries whatever mType holds at call time.
        String accountID = deliveryAccounts.getId();
        Intent intent = new Intent();
        Date accountsDate = deliveryAccounts.getAccountsDate();
        intent.putExtra("type", mType);
        intent.putExtra("saleman_id", deliveryAccounts.getOperator());
        intent.putExtra("id", accountID);
        intent.putExtra("paid_bay_cash", deliveryAccounts.getCashMoney());
        intent.putExtra("paid_by_weChat", deliveryAccounts.getWechatMoney());
        intent.putExtra("paid_by_aliPay", deliveryAccounts.getAlipayMoney());
        intent.putExtra("cash_id", deliveryAccounts.getAccount());
        intent.putExtra("wei_xin_id", deliveryAccounts.getWechatAccount());
        intent.putExtra("zhi_fu_bao_id", deliveryAccounts.getAlipayAccount());
        intent.putExtra("status", deliveryAccounts.getStatus());
        intent.putExtra("cuont", deliveryAccounts);
        intent.putExtra("accounts_date", accountsDate);
        intent.setClass(DeliveryAccountActivity.this, DeliveryDetailActivity.class);
        startActivity(intent);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {

        swipeListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_account_for_list);
        swipeListView.setAdapter(adapter);
        swipeListView.setShowBackTop(true);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which loads the next page.
        swipeListView.setMode(PullToRefreshBase.Mode.BOTH);
        swipeListView.setOnRefreshListener(refreshListener);
        swipeListView.setOnItemClickListener(itemClickListener);

        // Listview最后一个可见
        swipeListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // This is the same request as pull-up. When both fire for the same page, the
                // pendingPage check in loadingData drops the second one.
                loadingData(page);
            }
        });
    }

    /**
     * 初始化EditText
     */
    private void initEditText() {
        EditText etFind = (EditText) findViewById(R.id.et_find);
        // 文字改变的时候加载数据
        SearchKeyWordListener searchKeyWordListener = new SearchKeyWordListener(this) {
            @Override
            public void searchKeyWord(String keyWord) {
                DeliveryAccountActivity.this.keyWord = keyWord;
                loadingData(0);
            }
        };
        etFind.addTextChangedListener(searchKeyWordListener);
        etFind.setOnFocusChangeListener(new YkxFocusChangeListener());

        // The edit-state manager is tied to both the search box and the list; item clicks call its
        // cancelEdit.
        editStatusManager = new EditStatusManager(this, etFind, swipeListView, false);
    }

    /**
     * 刷新、加载控件监听器
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down shows the loading dialog and restarts from page 0. Pull-up only requests
            // the next page without a dialog.
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    /**
     * 点击每一项事件监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Tapping a row only leaves the edit state; opening a record happens through the row's
            // button instead.
            editStatusManager.cancelEdit();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * 加载数据
     */
    public void loadingData(final int pageIndex) {
        // Example: with page = 3, two last-item events each call loadingData(3). The first sets
        // pendingPage to 3, and the second returns here until the callback runs.
        if (pageIndex != 0 && pageIndex == pendingPage) {
            return;
        }
        pendingPage = pageIndex;
        // The keyword and filter are read at call time, so later changes affect only the next
        // request. The final null argument is passed through as given.
        LoadDeliveryAccountsListAsyncTask asyncTask = new LoadDeliveryAccountsListAsyncTask(this, pageIndex, keyWord, mParams, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadDeliveryAccountsListAsyncTaskResult>() {
            @Override
            public void action(LoadDeliveryAccountsListAsyncTaskResult asyncTaskResult) {
                // Cleared before anything else, so a failed or empty response never blocks a later
                // request for the same page.
                pendingPage = -1;
                if (asyncTaskResult != null) {
                    if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        // For a failed status, message handling is delegated with the byte code 6
                        // as given. The full error view appears only when page is still 0, meaning
                        // nothing has been shown yet. This reads page, not pageIndex, so a failed
                        // refresh after data has loaded leaves the current list visible.
                        AsyncTaskUtils.handleMessage(getApplication(), asyncTaskResult, (byte) 6, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                if (page == 0) {
                                    showLoadError(errorMessage);
                                }
                            }
                        });
                    } else {
                        // The field holds only this response's rows, not the accumulated list; the
                        // adapter owns the full contents.
                        deliveryAccounts = asyncTaskResult.getDeliveryAccounts();
                        if (CollectionUtils.isNotEmpty(deliveryAccounts)) {
                            // Example: the first load returns 20 rows, which replace the list, and
                            // page becomes 1. Reaching the end then calls loadingData(1); rows are
                            // appended and page becomes 2.
                            if (pageIndex == 0) {
                                adapter.notifyDataSetChanged(deliveryAccounts);
                                page = 1;
                            } else {
                                adapter.addItems(deliveryAccounts);
                                page++;
                            }
                        } else if (pageIndex == 0) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(DeliveryAccountActivity.this, asyncTaskResult, R.string.no_data));
                            adapter.notifyDataSetChanged(null);
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(DeliveryAccountActivity.this, asyncTaskResult, R.string.no_more_data));
                        }
                        // The error view is hidden only when rows arrived, so an empty successful
                        // reload leaves an earlier error view on screen.
                        if (CollectionUtils.isNotEmpty(deliveryAccounts)) {
                            loadErrorViewManager.hide();
                        }
                    }
                } else {
                    // A null result is treated as a load failure: the error view appears only
                    // before anything has loaded, and a toast is shown in both cases.
                    if (page == 0) {
                        showLoadError(AsyncTaskUtils.getMessageString(DeliveryAccountActivity.this, asyncTaskResult, R.string.loading_fail));
                    }
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DeliveryAccountActivity.this, asyncTaskResult, R.string.loading_fail));
                }
                // Both lines run on every branch, so the pull indicator and the loading dialog
                // close even on failure.
                swipeListView.onRefreshComplete();
                dismissLoading();
            }

            /**
             * 显示加载错误提示视图
             */
            public void showLoadError(String message) {
                // The retry button shows the loading dialog and restarts from page 0; it goes
                // through the same callback as every other load.
                loadErrorViewManager.show(message, new View.OnClickListener() {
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
     * 取消交账
     */
    private void cancelAccount(String id) {
        // The dialog is cancelable and is dismissed in the callback on both success and failure.
        showCancelableLoading(R.string.in_cancel_account_for);
        CancelDeliveryAccountsAsyncTask cancelDeliveryAccountsAsyncTask = new CancelDeliveryAccountsAsyncTask(this, id);
        cancelDeliveryAccountsAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult asyncTaskResult) {
                if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                    // Failures are handed to the shared message handler with the byte code 101 as
                    // given; the list is not reloaded.
                    AsyncTaskUtils.handleMessage(DeliveryAccountActivity.this, asyncTaskResult, (byte) 101);
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DeliveryAccountActivity.this, asyncTaskResult, R.string.cancel_success));
                    // On success the list is reloaded from page 0 without a loading dialog. The
                    // cancel dialog is dismissed right after the request is started, not when the
                    // reload finishes.
                    loadingData(0);
                }
                dismissLoading();
            }
        });
        cancelDeliveryAccountsAsyncTask.execute();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ob_screen:
                // The filter screen loads its options through the named task class and starts from
                // the current mParams.
                screenManager.show(LoadDeliveryAccountsFieldFilterParameterListAsyncTask.class, mParams, new ScreenFragment.ScreenCallback() {
                    @Override
                    public void callback(ScreenResult screenResult) {
                        // The list reloads only when a result came back and screenManager.compare
                        // reports that it differs from the current filter. A dismissed screen or
                        // an unchanged selection causes no request.
                        if (screenResult != null && !screenManager.compare(screenResult.getParams(), mParams)) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result reloads the first page, whatever the request or result code, so a
        // changed record shows up in the list.
        loadingData(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This and the following lifecycle overrides only report to the instrumentation agent
        // around the framework calls; they add no screen behavior.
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
        // Start and stop are reported to the agent's application-state monitor before the matching
        // super call.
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
