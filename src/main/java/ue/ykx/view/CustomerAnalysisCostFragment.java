/*
 * Shows one customer's fee analysis as a summary block of fee totals and ratios above a paged list
 * of fee items. onCreateView binds the views and adapter, then initData reads the date range and
 * customer id from the arguments and starts two independent async loads: the summary task and page
 * 0 of the fee list. Each load has its own error view with a retry button. The paging state
 * pageNumber and loadingMore is shared by the pull-up handler, the last-item-visible listener and
 * the list callback, and both callbacks ignore results once the fragment is no longer added.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCustomerAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadCustomerAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class CustomerAnalysisCostFragment extends BaseActivity.BaseFragment {
    public NBSTraceUnit _nbs_trace;
    private Date startDate;
    private Date endDate;
    private String customerId;
    /**
     * Sent as the report-type filter value of the summary request, while ReportType_Fee goes to
     * the list task's constructor; both hold "fee".
     */
    private String ReportType = "fee";
    private String ReportType_Fee = "fee";

    /**
     * Holds whichever filter array was built last. After initData it is the three-element list
     * array, which every loadFeeReportPage call reads at the time it is made.
     */
    private FieldFilter[] filters;
    /**
     * Keeps the four-element summary array, because filters is reassigned by loadFeeLists right
     * after setmParame runs.
     */
    private FieldFilter[] summaryFilters;
    /**
     * Index of the next list page to request. It becomes 1 after page 0 returns rows and grows by
     * one for each later page that returns rows; an empty page leaves it unchanged.
     */
    private int pageNumber = 0;
    /**
     * Allows only one load-more request at a time. Pull-up and last-item-visible set it before
     * loading, and every list callback clears it while the fragment is attached.
     */
    private boolean loadingMore;

    private PullToRefreshSwipeMenuListView pullToRefreshList;
    private CommonAdapter<FeeReportVo> feeAdapter;
    private TextView aggregateCostsText;
    private TextView costRatioText;
    private TextView paidFeeText;
    private TextView nonPaymentText;
    private TextView factoryUndertakeText;
    private TextView manufacturerScaleText;
    private TextView netShipmentText;
    private TextView netExpenseRatioText;
    private TextView currentBalanceText;
    private CustomerAnalysisVo customerAnalysis;
    private LoadErrorViewManager summaryErrorManager;
    private LoadErrorViewManager listErrorManager;

    /**
     * Holds only the most recent page received; the adapter keeps the accumulated rows.
     */
    private List<FeeReportVo> feeReports;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.view.CustomerAnalysisCostFragment", container);
        View view = inflater.inflate(R.layout.fragment_customer_analysis_cost, container, false);
        // Views and the adapter must exist before initData starts the loads, since the load calls
        // and their callbacks use pullToRefreshList, feeAdapter and the text views.
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.view.CustomerAnalysisCostFragment");
        return view;
    }

    private void initViews(View view) {
        pullToRefreshList = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_charge_analysis);

        // The summary error view covers the count area, and the list error view covers the list,
        // so a failure in one load leaves the other section visible.
        summaryErrorManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));
        listErrorManager = new LoadErrorViewManager(getActivity(), view, pullToRefreshList);

        bindTextViews(view);
        // pullToRefreshList must already be found, because initAdapter attaches the adapter to it.
        initAdapter();
        initListView();
    }

    private void initData() {
        // Widens the range to whole days: the start moves to the first second of its day and the
        // end to the last second of its day. The arguments must carry Date values under these
        // keys.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        customerId = getArguments().getString("mCustomerId");
        // The summary load is started here and runs alongside the list load that the next line
        // starts.
        setmParame(startDate, endDate, customerId, ReportType);
        loadFeeLists(startDate, endDate, customerId);

    }

    private void bindTextViews(View view) {
        aggregateCostsText = (TextView) view.findViewById(R.id.txt_aggregate_costs);
        costRatioText = (TextView) view.findViewById(R.id.txt_cost_ratio);
        paidFeeText = (TextView) view.findViewById(R.id.txt_have_paid);
        nonPaymentText = (TextView) view.findViewById(R.id.txt_non_payment);
        factoryUndertakeText = (TextView) view.findViewById(R.id.txt_factory_undertake);
        manufacturerScaleText = (TextView) view.findViewById(R.id.txt_manufacturer_scale);
        netShipmentText = (TextView) view.findViewById(R.id.txt_net_shipment);
        netExpenseRatioText = (TextView) view.findViewById(R.id.txt_net_expense_ratio);
        currentBalanceText = (TextView) view.findViewById(R.id.txt_current_balance_money);
    }

    private void initAdapter() {
        feeAdapter = new CommonAdapter<FeeReportVo>(getActivity(), R.layout.item_customer_analysis_cost) {

            @Override
            public void convert(int position, ViewHolder holder, FeeReportVo item) {
                holder.setText(R.id.txt_code_account, item.getName());
                // Amounts use the same span formatting as the summary; the fee rate is shown as
                // returned with "%" appended, so 12.5 becomes "12.5%".
                holder.setText(R.id.txt_cost_amount, formatAmount(item.getFeeMoney()));
                holder.setText(R.id.txt_cost_of, item.getFeeRate() + "%");
            }

        };
        pullToRefreshList.setAdapter(feeAdapter);
    }

    private void initListView() {
        // BOTH enables pull-down, which reloads from page 0, and pull-up, which requests the next
        // page.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshList.setShowBackTop(true);
        pullToRefreshList.setOnRefreshListener(refreshListener);
        pullToRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Shares the guard with onPullUpToRefresh, so reaching the list end while pulling
                // up does not request the same page twice.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                showLoading();
                loadFeeReportPage(pageNumber);
            }
        });
    }

    /**
     * Writes the date, customer and report-type values into the static filter objects of the
     * summary task, then starts the summary load. Because those filter objects are static, every
     * holder of them sees the values set here. The summary task is created from a separate copy
     * of this array, so loadFeeLists replacing the filters field does not affect it.
     */
    private void setmParame(Date startDate, Date endDate, String customerId, String report) {
        filters = new FieldFilter[4];

        // getTime converts each date to epoch milliseconds. The values are stored on the task
        // class's static filter objects before they are collected into the array.
        LoadCustomerAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadCustomerAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadCustomerAnalysisReportAsyncTask.customerIdFieldFilter.setValue(customerId);
        LoadCustomerAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(report);

        filters[0] = LoadCustomerAnalysisReportAsyncTask.startDateFieldFilter;
        filters[1] = LoadCustomerAnalysisReportAsyncTask.endDateFieldFilter;
        filters[2] = LoadCustomerAnalysisReportAsyncTask.customerIdFieldFilter;
        filters[3] = LoadCustomerAnalysisReportAsyncTask.reportTypeFieldFilter;
        summaryFilters = filters;
        loadSummary();
    }

    private void loadSummary() {
        // The task reads summaryFilters, so a retry reuses the same four filter objects and
        // whatever values they hold at that moment.
        LoadCustomerAnalysisReportAsyncTask task = new LoadCustomerAnalysisReportAsyncTask(getActivity(), summaryFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportAsyncTaskResult result) {
                // Once the fragment is detached, getActivity can return null, so the callback
                // returns before touching views; dismissLoading is skipped in that case.
                if (!isAdded()) return;
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showError(message);
                            }
                        });
                    } else {
                        customerAnalysis = result.getCustomerAnalysisVo();
                        // A successful status with no analysis object is treated as a failure and
                        // shows the retry view with the loading_fail fallback text.
                        if (customerAnalysis != null) {
                            bindSummary(customerAnalysis);
                            summaryErrorManager.hide();
                        } else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    }
                } else {
                    // A null result shows both the retry view and a long toast.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // Runs for every attached outcome, so the loading indicator is cleared whether the
                // summary succeeded or failed.
                dismissLoading();
            }

            private void showError(String message) {
                summaryErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // The retry builds the summary task from the summary filters set in
                        // setmParame.
                        loadSummary();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    private void loadFeeLists(Date startDate, Date endDate, String customerId) {
        // Creates a new array, so summaryFilters keeps pointing at the older summary array. The
        // report type is not a filter here; it is passed to the task constructor instead.
        filters = new FieldFilter[3];

        LoadCustomerAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadCustomerAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadCustomerAnalysisReportListsAsyncTask.customerIdFieldFilter.setValue(customerId);

        filters[0] = LoadCustomerAnalysisReportListsAsyncTask.startDateFieldFilter;
        filters[1] = LoadCustomerAnalysisReportListsAsyncTask.endDateFieldFilter;
        filters[2] = LoadCustomerAnalysisReportListsAsyncTask.customerIdFieldFilter;

        // The first page is always index 0. pageNumber is set only after that page returns rows.
        showLoading();
        loadFeeReportPage(0);
    }

    private void loadFeeReportPage(final int pageIndex) {
        // pageIndex is final so the callback can tell a first-page load, which replaces or clears
        // the rows, from a load-more, which appends them.
        LoadCustomerAnalysisReportListsAsyncTask task = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(), pageIndex, ReportType_Fee, filters, null);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportListsAsyncTaskResult result) {
                if (!isAdded()) return;
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // Uses the application context for the message lookup, unlike the summary
                        // callback, which uses the activity.
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                // Only a first-page failure replaces the list with the retry view;
                                // a failed load-more keeps the rows already shown.
                                if (pageIndex == 0) {
                                    showLoadError(message);
                                }
                            }
                        });
                    } else {
                        feeReports = result.getFeeReportVos();
                        // An empty page 0 toasts no_data and clears the adapter. An empty later
                        // page toasts no_more_data and keeps the existing rows, so the next
                        // pull-up asks for the same index again.
                        if (CollectionUtils.isEmpty(feeReports)) {
                            showEmptyMessage(result, pageIndex);
                            if (pageIndex == 0) {
                                feeAdapter.notifyDataSetChanged(null);
                                pullToRefreshList.onRefreshComplete();
                            }
                        } else {
                            // Example: page 0 returns rows, so pageNumber becomes 1. A pull-up
                            // then requests page 1; if it returns rows they are appended and
                            // pageNumber becomes 2.
                            if (pageIndex == 0) {
                                feeAdapter.notifyDataSetChanged(feeReports);
                                pageNumber = 1;
                            } else {
                                feeAdapter.addItems(feeReports);
                                pageNumber++;
                            }
                        }
                        // The error view is hidden only when rows arrived, so an empty result
                        // leaves an earlier error view in place.
                        if (CollectionUtils.isNotEmpty(feeReports)) {
                            listErrorManager.hide();
                        }
                    }
                } else {
                    // A null result only shows a toast; no retry view is shown and the rows stay
                    // as they were.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // While attached, this runs on every outcome, so the pull indicator never stays
                // spinning after a response.
                loadingMore = false;
                pullToRefreshList.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                // Retry restarts from page 0 with the current filters rather than the failed page
                // index.
                listErrorManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadFeeReportPage(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });

        task.execute();
    }

    /**
     * As a field initializer this is set when the fragment is constructed, so it is non-null by
     * the time initListView registers it.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down neither checks nor sets loadingMore, so it can start while a load-more is
            // still pending.
            showLoading();
            loadFeeReportPage(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
            showLoading();
            loadFeeReportPage(pageNumber);
        }
    };

    /**
     * Page 0 gets no_data and later pages get no_more_data as fallback text; either may be
     * replaced by a message from the result.
     */
    private void showEmptyMessage(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    private void bindSummary(CustomerAnalysisVo reportVo) {

        // Cost ratio is approved fee divided by sale-order money, times 100. Example: 1500 / 60000
        // = 0.025, times 100 = 2.5, then formatted with 2 passed to formatToGroupDecimal and the
        // per_cent string appended.
        String costRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(reportVo.getApprovedFeeMoney(),
                reportVo.getSaleOrderMoney()), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        // Unpaid fee is approved minus paid: 1500 − 1000 = 500.
        BigDecimal noPayment = NumberUtils.subtract(reportVo.getApprovedFeeMoney(),
                reportVo.getPaidFeeMoney());
        // Approved fee minus the factory-borne amount, for example 1500 − 600 = 900. The net
        // expense ratio below divides this difference by sales.
        BigDecimal manufacturerScale = NumberUtils.subtract(reportVo.getApprovedFeeMoney(),
                reportVo.getFactoryMoney());
        // Factory-borne amount over sales, times 100: 600 / 60000 × 100 = 1. The net expense ratio
        // is 900 / 60000 × 100 = 1.5.
        String netShipmentRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(reportVo.getFactoryMoney(),
                reportVo.getSaleOrderMoney()), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        String netExpenseRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(manufacturerScale,
                reportVo.getSaleOrderMoney()), new BigDecimal(100)), 2) + getString(R.string.per_cent);

        aggregateCostsText.setText(formatAmount(reportVo.getApprovedFeeMoney()));
        costRatioText.setText(costRatio);
        paidFeeText.setText(formatAmount(reportVo.getPaidFeeMoney()));
        nonPaymentText.setText(formatAmount(noPayment));
        factoryUndertakeText.setText(formatAmount(reportVo.getFactoryMoney()));
        manufacturerScaleText.setText(formatAmount(manufacturerScale));
        netShipmentText.setText(netShipmentRatio);
        netExpenseRatioText.setText(netExpenseRatio);
        // Sale-order money is formatted as an integer with the currency character appended; it
        // gets no size span, unlike the other amounts.
        currentBalanceText.setText(NumberFormatUtils.formatToInteger(reportVo.getSaleOrderMoney()) + "元");
    }

    private SpannableStringBuilder formatAmount(BigDecimal amount) {
        // Amounts are formatted as integers first. When the text contains the ten_thousand unit
        // string, only its final character is shrunk to text_small, which assumes the unit is the
        // last character.
        String amountStr = NumberFormatUtils.formatToInteger(amount);
        SpannableStringBuilder amountSpannableStringBuilder = new SpannableStringBuilder(amountStr);
        if (amountStr.contains(getString(R.string.ten_thousand))) {
            amountSpannableStringBuilder.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    amountSpannableStringBuilder.length() - 1, amountSpannableStringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return amountSpannableStringBuilder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the session end is marked after it, so the
        // whole creation is inside the traced span; the other lifecycle overrides bracket their
        // super calls the same way.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.view.CustomerAnalysisCostFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.view.CustomerAnalysisCostFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.view.CustomerAnalysisCostFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.view.CustomerAnalysisCostFragment");
    }
}
