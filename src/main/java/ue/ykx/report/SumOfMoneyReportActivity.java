/*
 * Shows a per-account funds report with four date tabs (today, yesterday, last seven days, this
 * month) and lazily loaded per-account detail. A tab click or pull-down refresh fills the shared
 * two-element filter array and runs LoadCurCapitalReportAsyncTask. On success, addSummaryRows
 * appends subtotal and total rows to the returned list, and setReportData wraps each entry in a
 * SumOfMoneyReportModel for the expandable adapter. Clicking an account group runs
 * LoadCurCapitalDetailReportAsyncTask for the active date range, stores the detail on that group's
 * model and expands the group. Load failures show a toast or an error view whose retry repeats the
 * failed load.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.Account;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCurCapitalDetailReportAsyncTask;
import ue.core.report.asynctask.LoadCurCapitalReportAsyncTask;
import ue.core.report.asynctask.result.LoadCurCapitalDetailReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCurCapitalReportAsyncTaskResult;
import ue.core.report.vo.CurCapitalDetailVo;
import ue.core.report.vo.CurCapitalVo;
import ue.ykx.R;
import ue.ykx.adapter.SumOfMoneyReportAdapter;
import ue.ykx.base.BaseActivity;
import ue.ykx.model.SumOfMoneyReportModel;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 资金Activity
 */
@NBSInstrumented
public class SumOfMoneyReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Not read or written by this class's own code.
     */
    public NBSTraceUnit _nbs_trace;

    private TextView todayTab;
    private TextView yesterdayTab;
    private TextView weekTab;
    private TextView monthTab;
    private PullToRefreshExpandableListView listView;
    private LoadErrorViewManager loadErrorViewManager;
    private SumOfMoneyReportAdapter reportAdapter;

    /**
     * Starts at TODAY to match the tab that bindTabViews highlights. The group-click handler maps
     * this value back to a date range when loading account details.
     */
    private int dateRangeType = Common.TODAY;                                // 日期范围类型(今日、昨日、最近七天、本月)
    private Date startDate = null;                                 // 开始时间
    private Date endDate = null;                                   // 结束时间
    /**
     * Holds the last successful result list after addSummaryRows has appended its summary rows to
     * it in place.
     */
    private List<CurCapitalVo> curCapitalVos;                      // 各账户数据的集合

    private String currencyTabName;
    /**
     * Holds [start, end], both pointing at static filter objects of LoadCurCapitalReportAsyncTask.
     * It stays null until a tab or group click builds it.
     */
    private FieldFilter[] filters;
    /**
     * -1 means no group is recorded. Only limitGroupExpand writes this field.
     */
    private int selectedGroupPosition = -1;// 当前展开的分组

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Returning false leaves the child click to the list's default handling.
            reportAdapter.getGroup(groupPosition);
            return false;
        }
    };

    /**
     * 展开时执行加载数据等操作
     */
    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
            // Only toggles the recorded position. Expansion itself is left to the list and to
            // loadGroupDetail.
            limitGroupExpand(groupPosition);
            final SumOfMoneyReportModel model = reportAdapter.getGroup(groupPosition);
            // Detail is fetched once per model, only while it is still null, and never for the
            // three summary rows, which carry no account. A successful load sets the detail, so
            // later clicks just expand or collapse the group.
            if (model.getPurchaseRateDetailVos() == null && (!"现金小计".equals(model.getName())) && (!"存款小计".equals(model.getName())) && (!"资金合计".equals(model.getName()))) {
                // 查询该账户的资金明细
                showLoading();
                // Rebuilds the date filters from the active tab, because filters can still be null
                // after onCreate. MONTH and any unlisted type fall to default (this month). Each
                // case also overwrites startDate, endDate and filters with the same values the
                // matching tab click would set.
                switch (dateRangeType) {
                    case Common.YESTERDAY:
                        startDate = DateUtils.getFirstSecondOfYesterday();
                        endDate = DateUtils.getLastSecondOfYesterday();
                        filters = new FieldFilter[2];
                        // These are shared static objects changed in place, so any earlier filters
                        // array that refers to them now sees these times.
                        LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                        LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                        filters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
                        filters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;
                        loadGroupDetail(model, groupPosition, filters);
                        break;
                    default:
                        startDate = DateUtils.getFirstSecondOfThisMonth();
                        endDate = DateUtils.getLastSecondOfThisMonth();
                        filters = new FieldFilter[2];
                        LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                        LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                        filters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
                        filters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;
                        loadGroupDetail(model, groupPosition, filters);
                        break;
                    case Common.SEVEN_DAY:
                        startDate = DateUtils.getFirstSecondOfSevenDay();
                        endDate = DateUtils.getLastSecondOfToday();
                        filters = new FieldFilter[2];
                        LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                        LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                        filters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
                        filters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;
                        loadGroupDetail(model, groupPosition, filters);
                        break;
                    case Common.TODAY:
                        startDate = DateUtils.getFirstSecondOfToday();
                        endDate = DateUtils.getLastSecondOfToday();
                        filters = new FieldFilter[2];
                        LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
                        LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
                        filters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
                        filters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;
                        loadGroupDetail(model, groupPosition, filters);
                        break;
                }
            }
            reportAdapter.notifyDataSetChanged();
            // Returning false lets the list expand or collapse the group itself. loadGroupDetail
            // calls expandGroup again once the detail arrives.
            return false;
        }
    };

    /**
     * Both callbacks reload with the current filters. The mode set in initListView only enables
     * pulling from the start.
     */
    private PullToRefreshBase.OnRefreshListener2<ExpandableListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            loadingData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            loadingData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed by activityCreateEndIns at the end of
        // this method.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_money_report);
        // initView must run before loadingData because it creates the list and error-view manager
        // that the load callback uses.
        initView();
        initData();
        showLoading();
        // The first query uses whatever filters holds at this point, which is null unless
        // something set it earlier. The today tab is shown as selected either way.
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        currencyTabName = getString(R.string.rmb_tab);
    }

    /**
     * 初始化Views
     */
    private void initView() {
        setTitle(R.string.sum_of_money);
        showBackKey();
        bindTabViews();
        initClick();
        initListView();
        // Created after initListView because it takes listView, which is null before that call.
        loadErrorViewManager = new LoadErrorViewManager(this, listView);
    }

    private void bindTabViews() {
        todayTab = (TextView) findViewById(R.id.tv_today);
        yesterdayTab = (TextView) findViewById(R.id.tv_yesterday);
        weekTab = (TextView) findViewById(R.id.tv_week);
        monthTab = (TextView) findViewById(R.id.tv_month);
        // Marks today as the selected tab at start-up, matching the initial dateRangeType.
        todayTab.setTextColor(getColorValue(R.color.num_text));
        todayTab.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    private void initClick() {
        setViewClickListener(R.id.tv_today, this);
        setViewClickListener(R.id.tv_yesterday, this);
        setViewClickListener(R.id.tv_week, this);
        setViewClickListener(R.id.tv_month, this);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Each case highlights its tab, stores the range type so later group-detail loads use the
        // same period, sets the start and end dates and reloads the report.
        switch (view.getId()) {
            case R.id.tv_today:
                selectTab(todayTab);
                dateRangeType = Common.TODAY;
                startDate = DateUtils.getFirstSecondOfToday();
                endDate = DateUtils.getLastSecondOfToday();
                loadWithDateRange(startDate, endDate);
                break;
            case R.id.tv_yesterday:
                selectTab(yesterdayTab);
                dateRangeType = Common.YESTERDAY;
                startDate = DateUtils.getFirstSecondOfYesterday();
                endDate = DateUtils.getLastSecondOfYesterday();
                loadWithDateRange(startDate, endDate);
                break;
            case R.id.tv_week:
                selectTab(weekTab);
                dateRangeType = Common.SEVEN_DAY;
                startDate = DateUtils.getFirstSecondOfSevenDay();
                endDate = DateUtils.getLastSecondOfToday();
                loadWithDateRange(startDate, endDate);
                break;
            case R.id.tv_month:
                selectTab(monthTab);
                dateRangeType = Common.MONTH;
                startDate = DateUtils.getFirstSecondOfThisMonth();
                endDate = DateUtils.getLastSecondOfThisMonth();
                loadWithDateRange(startDate, endDate);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The parameters shadow the fields of the same name. Callers pass the field values they have
     * just set.
     */
    private void loadWithDateRange(Date startDate, Date endDate) {
        // A new array is made each time, but its two entries are the same static filter objects,
        // given the epoch-millisecond times from Date.getTime.
        filters = new FieldFilter[2];
        LoadCurCapitalReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadCurCapitalReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        filters[0] = LoadCurCapitalReportAsyncTask.startDateFieldFilter;
        filters[1] = LoadCurCapitalReportAsyncTask.endDateFieldFilter;
        loadingData();
    }

    /**
     * Resets all four tabs to gray text on a plain background, then restyles only the chosen one,
     * so exactly one tab looks selected.
     */
    private void selectTab(TextView textView) {
        todayTab.setTextColor(getColorValue(R.color.gray_text));
        yesterdayTab.setTextColor(getColorValue(R.color.gray_text));
        weekTab.setTextColor(getColorValue(R.color.gray_text));
        monthTab.setTextColor(getColorValue(R.color.gray_text));
        todayTab.setBackgroundResource(R.color.normality_color);
        yesterdayTab.setBackgroundResource(R.color.normality_color);
        weekTab.setBackgroundResource(R.color.normality_color);
        monthTab.setBackgroundResource(R.color.normality_color);
        textView.setTextColor(getColorValue(R.color.num_text));
        textView.setBackgroundResource(R.drawable.underline_red_bottom);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (PullToRefreshExpandableListView) findViewById(R.id.lv_list);
        reportAdapter = new SumOfMoneyReportAdapter(this);
        listView.setAdapter(reportAdapter);
        // With pull-up disabled, onPullUpToRefresh is not expected to fire, though it would do the
        // same reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置仅下拉刷新
        listView.setOnRefreshListener(onRefreshListener);// 设置下拉刷新监听
        listView.setShowBackTop(true);
        listView.setOnGroupClickListener(onGroupClickListener);
        listView.setOnChildClickListener(onChildClickListener);
    }

    /**
     * 加载数据
     */
    private void loadingData() {
        // SUCCESS with a non-empty list adds summary rows and replaces the adapter data. SUCCESS
        // with an empty or null list changes nothing, so earlier rows stay on screen. ERROR only
        // toasts. Any other status goes to AsyncTaskUtils.handleMessage, whose error callback
        // shows the error view.
        final LoadCurCapitalReportAsyncTask task = new LoadCurCapitalReportAsyncTask(this, filters);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCurCapitalReportAsyncTaskResult>() {
            @Override
            public void action(LoadCurCapitalReportAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            curCapitalVos = result.getCurCapitalVos();
                            if (CollectionUtils.isNotEmpty(curCapitalVos)) {
                                addSummaryRows();
                                setReportData(curCapitalVos);
                                loadErrorViewManager.hide();
                            }
                            break;
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SumOfMoneyReportActivity.this, result, R.string.loading_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(SumOfMoneyReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    showLoadError(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    // With no result object at all, the message is both toasted and shown in the
                    // error view with a retry button.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(SumOfMoneyReportActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(SumOfMoneyReportActivity.this, result, R.string.loading_fail));
                }
                // Runs on every path, so neither the pull indicator nor the loading dialog is left
                // showing.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry reloads with the filters current when it is clicked, not those of the
            // failed load.
            private void showLoadError(String messageString) {
                loadErrorViewManager.show(messageString, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Null entries are skipped, so the group count can be smaller than the list size. For example,
     * 5 entries with one null give 4 groups.
     */
    private void setReportData(List<CurCapitalVo> curCapitalVos) {
        List<SumOfMoneyReportModel> reportList = new ArrayList<SumOfMoneyReportModel>();
        if (CollectionUtils.isNotEmpty(curCapitalVos)) {
            for (int i = 0; i < curCapitalVos.size(); i++) {
                CurCapitalVo curCapitalVo = curCapitalVos.get(i);
                if (curCapitalVo != null) {
                    reportList.add(new SumOfMoneyReportModel(curCapitalVo));
                }
            }
        }
        // Replaces the adapter's rows, so previously loaded group details are dropped along with
        // their old models.
        reportAdapter.notifyDataSetChanged(reportList);
    }

    /**
     * 加载组内详细数据
     *
     * @param groupModel    组数据model
     * @param groupPosition 分组位置
     * @param filterValue   日期过滤条件
     */
    private void loadGroupDetail(final SumOfMoneyReportModel groupModel, final int groupPosition, final FieldFilter[] filterValue) {
        // The account id comes from the group's model. filterValue is the array built by the click
        // handler, so a later tab change that updates the shared filter objects also changes what
        // a retry sends.
        final LoadCurCapitalDetailReportAsyncTask task = new LoadCurCapitalDetailReportAsyncTask(this, groupModel.getAccountId(), filterValue);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCurCapitalDetailReportAsyncTaskResult>() {
            @Override
            public void action(LoadCurCapitalDetailReportAsyncTaskResult result) {
                if (result != null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            CurCapitalDetailVo curCapitalDetailVo = result.getCurCapitalDetailVo();
                            // Stores the detail on the model first, so the refresh and the
                            // expansion that follow render it.
                            groupModel.setPurchaseRateDetailVos(curCapitalDetailVo);
                            reportAdapter.notifyDataSetChanged();
                            listView.expandGroup(groupPosition);
                            groupModel.setIsSucceed(true);
                            break;
                        // ERROR leaves the detail null, so clicking the group again retries the
                        // load.
                        case AsyncTaskResult.ERROR:
                            ToastUtils.showLong(AsyncTaskUtils.getMessageString(SumOfMoneyReportActivity.this, result, R.string.loading_fail));
                            break;
                        default:
                            AsyncTaskUtils.handleMessage(SumOfMoneyReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String errorMessage) {
                                    // The failure and its message are kept on the group's model
                                    // instead of covering the whole list.
                                    groupModel.setIsSucceed(false);
                                    groupModel.setErrorInfoResId(errorMessage);
                                }
                            });
                            break;
                    }
                } else {
                    // Unlike the ERROR branch, a null result covers the list with the error view.
                    // Its retry reloads only this group, with the same filter array.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(SumOfMoneyReportActivity.this, result, R.string.loading_fail));
                    showLoadError(AsyncTaskUtils.getMessageString(SumOfMoneyReportActivity.this, result, R.string.loading_fail));
                }
                // Closes the dialog opened by the group-click handler or by the retry, on every
                // path.
                dismissLoading();
            }

            private void showLoadError(String messageString) {
                loadErrorViewManager.show(messageString, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadGroupDetail(groupModel, groupPosition, filterValue);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }
    /**
     * 添加现金小计、存款小计和资金合计
     */
    private void addSummaryRows() {
        double curCashPayTotal = 0;// 现金总支出
        double curCashBalanceTotal = 0;// 现金总余额
        double curDepositReceiptTotal = 0; // 存款总收入
        double curDepositPayTotal = 0; // 存款总支出
        double curDepositBalanceTotal = 0;// 存款总余额
        // The count of cash accounts, used as the index where the cash subtotal is inserted.
        int curCashCurCapitalPosition = 0;// 现金账户小计需要添加的位置(现金账户数)
        double curCashShouldCollectMoneyTotal = 0;// 现金总收入
        // 计算总数
        for (int i = 0; i < curCapitalVos.size(); i++) {
            // Rows whose type is neither cash nor transfer, including null-typed rows, add to no
            // total.
            if (Account.Type.cash.equals(curCapitalVos.get(i).getType())) {
                curCashShouldCollectMoneyTotal += NumberUtils.toDouble(curCapitalVos.get(i).getReceiptMoney());
                curCashPayTotal += NumberUtils.toDouble(curCapitalVos.get(i).getPayMoney());
                curCashBalanceTotal += NumberUtils.toDouble(curCapitalVos.get(i).getBalance());
                curCashCurCapitalPosition++;
            } else if (Account.Type.transfer.equals(curCapitalVos.get(i).getType())) {
                curDepositReceiptTotal += NumberUtils.toDouble(curCapitalVos.get(i).getReceiptMoney());
                curDepositPayTotal += NumberUtils.toDouble(curCapitalVos.get(i).getPayMoney());
                curDepositBalanceTotal += NumberUtils.toDouble(curCapitalVos.get(i).getBalance());
            }
        }
        // The cash subtotal is added only when at least one cash account exists.
        if (curCashCurCapitalPosition != 0) {
            CurCapitalVo curCapitalVo = new CurCapitalVo();
            curCapitalVo.setName("现金小计");
            curCapitalVo.setType(null);
            curCapitalVo.setReceiptMoney(BigDecimal.valueOf(curCashShouldCollectMoneyTotal));
            curCapitalVo.setPayMoney(BigDecimal.valueOf(curCashPayTotal));
            curCapitalVo.setBalance(BigDecimal.valueOf(curCashBalanceTotal));
            // The row lands right after the first curCashCurCapitalPosition entries. For example,
            // with 2 cash accounts listed before 3 transfer accounts it goes in at index 2, giving
            // cash, cash, subtotal, then the three transfer rows. The appends below bring the list
            // to 8 rows.
            curCapitalVos.add(curCashCurCapitalPosition, curCapitalVo);
        }
        // The deposit subtotal is always appended, even with no transfer accounts, in which case
        // all three amounts are zero.
        CurCapitalVo curCapitalVo = new CurCapitalVo();
        curCapitalVo.setName("存款小计");
        curCapitalVo.setType(null);
        curCapitalVo.setReceiptMoney(BigDecimal.valueOf(curDepositReceiptTotal));
        curCapitalVo.setPayMoney(BigDecimal.valueOf(curDepositPayTotal));
        curCapitalVo.setBalance(BigDecimal.valueOf(curDepositBalanceTotal));
        curCapitalVos.add(curCapitalVo);
        CurCapitalVo allVo = new CurCapitalVo();
        // These three names are the strings onGroupClick compares against to skip detail loading.
        allVo.setName("资金合计");
        allVo.setType(null);
        // The grand total adds the cash and deposit sums. For example, cash receipts of 100 and
        // deposit receipts of 250 give 350.
        allVo.setReceiptMoney(BigDecimal.valueOf(curCashShouldCollectMoneyTotal + curDepositReceiptTotal));
        allVo.setPayMoney(BigDecimal.valueOf(curCashPayTotal + curDepositPayTotal));
        allVo.setBalance(BigDecimal.valueOf(curCashBalanceTotal + curDepositBalanceTotal));
        curCapitalVos.add(allVo);
        // loadingData's callback also completes the refresh and hides the error view right after
        // this method returns.
        listView.onRefreshComplete();
        if (CollectionUtils.isNotEmpty(curCapitalVos)) {
            loadErrorViewManager.hide();
        }
    }

    /**
     * 记录当前展开的组, 再次点击同一组时清除记录
     *
     * @param groupPosition 点击的组position
     */
    private void limitGroupExpand(int groupPosition) {
        // For example, clicking group 3 records 3, clicking 3 again resets it to -1, and clicking
        // 5 then records 5.
        if (groupPosition == selectedGroupPosition) {
            selectedGroupPosition = -1;
        } else {
            selectedGroupPosition = groupPosition;
        }
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Records the key press for instrumentation, then keeps the default key handling,
		// including back.
		NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Restart timing is bracketed around super.onRestart.
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		// Resume timing is bracketed around super.onResume.
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onStart() {
		// The start is reported to the state monitor before super.onStart, and the instrumentation
		// is closed after it.
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		// The stop is reported before super.onStop, in the same order that onStart reports its
		// start.
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
