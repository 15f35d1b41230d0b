/*
 * Shows one customer's account analysis for a date range: a summary panel of settlement, credit
 * and receivable figures above a paged list of orders, where only overdue orders get their texts
 * written. On view creation it reads the start date, end date and customer id from the arguments.
 * It sets them on the report task's shared filter objects and starts the summary load, then sets
 * the list task's filters and loads page 0. Pull-down restarts the list at page 0, while pull-up
 * and reaching the last row fetch the next page; pageIndex and isLoadingList are shared between
 * these triggers and the list callback. Both callbacks drop results once the fragment is detached,
 * offer a retry through the error view on failure, and dismiss the loading indicator.
 */
package ue.ykx.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import ue.core.report.vo.SaleTotalOrderVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class CustomerAnalysisAccountsFragment extends BaseActivity.BaseFragment {

    public NBSTraceUnit _nbs_trace;
    /**
     * Report type passed to the summary filters; the list task is given ReportType_Receivable
     * instead, which holds the same value here.
     */
    private String ReportType = "receivable";
    private String ReportType_Receivable = "receivable";
    private String customerId;

    private CustomerAnalysisVo analysisVo;
    private LoadErrorViewManager errorViewManager;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<SaleTotalOrderVo> adapter;
    /**
     * Holds only the most recently loaded page, not the whole list shown by the adapter.
     */
    private List<SaleTotalOrderVo> saleTotalOrderVos;
    private TextView settlementDateText, receivePaymentText, clearingFormText, lineCreditText, outboundReceivableText
            , advanceBalanceText, checkAccountsReceivableText, overdueAccountsReceivableText, currentBalanceText;
    private Date startDate;
    private Date endDate;
    /**
     * Index of the next list page to request: set to 1 after page 0 loads, then incremented after
     * each further non-empty page, so the field is 3 after pages 0, 1 and 2 have loaded.
     */
    private int pageIndex = 0;
    /**
     * Filters read by each list task; it briefly holds the four summary filters before
     * loadReportLists replaces it with the three list filters.
     */
    private FieldFilter[] fieldFilters;
    private FieldFilter[] reportFieldFilters;
    /**
     * Set just before a list task runs and cleared in its callback, so the last-row and pull-up
     * triggers do not start a second page load while one is pending.
     */
    private boolean isLoadingList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "ue.ykx.view.CustomerAnalysisAccountsFragment", container);
        // Views and the adapter are created before initData because the loads it starts write
        // their results into them.
        View view = inflater.inflate(R.layout.fragment_customer_analysis_accounts, container, false);
        initView(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.view.CustomerAnalysisAccountsFragment");
        return view;
    }

    private void initData() {
        // Start is moved to the first second of its day and end to the last second of its day, so
        // a range whose start and end fall on the same day covers that whole day. The arguments
        // must hold Date values under both keys, plus the customer id.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((java.util.Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((java.util.Date) getArguments().getSerializable("mEndDate"));
        customerId = getArguments().getString("mCustomerId");

        // Order matters: the summary load starts first, then loadReportLists overwrites
        // fieldFilters with the list filters used by every later page request.
        setmParame(startDate, endDate, customerId, ReportType);
        loadReportLists(startDate, endDate, customerId);
    }

    private void initView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_customer_analysis_accounts);
        errorViewManager = new LoadErrorViewManager(getActivity(), view, view.findViewById(R.id.count));

        initTextViews(view);
        initAdapter();
        initListView();
    }

    private void initTextViews(View view) {
        settlementDateText = (TextView) view.findViewById(R.id.txt_settlement_date);//结算日
        receivePaymentText = (TextView) view.findViewById(R.id.txt_receive_payment);//到款日
        clearingFormText = (TextView) view.findViewById(R.id.txt_clearing_form);//回款方式
        lineCreditText = (TextView) view.findViewById(R.id.txt_line_credit);//额度
        outboundReceivableText = (TextView) view.findViewById(R.id.txt_outbound_receivable);//已出库未收款
        advanceBalanceText = (TextView) view.findViewById(R.id.txt_advance_balance);//预收余额
        checkAccountsReceivableText = (TextView) view.findViewById(R.id.txt_check_accounts_receivable);//已收款未销账
        overdueAccountsReceivableText = (TextView) view.findViewById(R.id.txt_overdue_accounts_receivable);//逾期未收款
        currentBalanceText = (TextView) view.findViewById(R.id.txt_current_balance_money);//当前欠款
    }

    private void initAdapter() {
        // Only rows with a positive overdue day count are written. Other rows have their texts
        // cleared.
        adapter = new CommonAdapter<SaleTotalOrderVo>(getActivity(), R.layout.item_customer_analysis_accounts) {
            @Override
            public void convert(int position, ViewHolder holder, final SaleTotalOrderVo item) {
                // The null check comes before the comparison, so a missing overdue day count takes
                // the clearing branch instead of being unboxed.
                if (item.getOverdueDay() != null && item.getOverdueDay() > 0) {

                    if (item.getOrderDate() != null) {
                        holder.setText(R.id.txt_order_date, item.getOrderDate().substring(2));
                    }

                    if (item.getPreReceiptDate() != null) {
                        holder.setText(R.id.txt_collection_time, item.getPreReceiptDate().substring(2));
                    }

                    holder.setText(R.id.txt_order_num, item.getCode());
                    holder.setText(R.id.txt_outstanding_amount, formatAmount(item.getOverdueMoney()));
                    holder.setText(R.id.txt_overdue_days, item.getOverdueDay() + "天");
                    holder.setTextColor(R.id.txt_overdue_days, Color.parseColor("#E62D36"));
                    holder.setTextColor(R.id.txt_order_date, Color.parseColor("#E62D36"));
                    holder.setTextColor(R.id.txt_order_num, Color.parseColor("#E62D36"));
                    holder.setTextColor(R.id.txt_outstanding_amount, Color.parseColor("#E62D36"));
                    holder.setTextColor(R.id.txt_collection_time, Color.parseColor("#E62D36"));
                } else {
                    holder.setText(R.id.txt_order_date, "");
                    holder.setText(R.id.txt_collection_time, "");
                    holder.setText(R.id.txt_order_num, "");
                    holder.setText(R.id.txt_outstanding_amount, "");
                    holder.setText(R.id.txt_overdue_days, "");
                }
            }
        };
        listView.setAdapter(adapter);
    }

    private void initListView() {
        // BOTH enables the pull-down gesture, which restarts at page 0, and the pull-up gesture,
        // which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Without this guard, scrolling to the last row during a pending load would
                // request the same page twice.
                if (isLoadingList) {
                    return;
                }
                showLoading();
                loadLists(pageIndex);
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            // Pull-down skips the isLoadingList guard and always reloads page 0, which also resets
            // pageIndex to 1 on success.
            showLoading();
            loadLists(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> pullToRefreshBase) {
            if (isLoadingList) {
                return;
            }
            showLoading();
            loadLists(pageIndex);
        }
    };

    private void showAnalysis(CustomerAnalysisVo analysisVo) {
        // Settlement and receipt dates are shown as integers through the same formatter used for
        // amounts.
        settlementDateText.setText(NumberFormatUtils.formatToInteger(analysisVo.getCustomerSettleDate()));
        receivePaymentText.setText(NumberFormatUtils.formatToInteger(analysisVo.getCustomerReceiptDate()));
        clearingFormText.setText(analysisVo.getCustomerSettlement());
        lineCreditText.setText(formatAmount(analysisVo.getCreditLimitMoney()));
        outboundReceivableText.setText(formatAmount(analysisVo.getShippedOrderMoney()));
        advanceBalanceText.setText(formatAmount(analysisVo.getPreBalance()));
        checkAccountsReceivableText.setText(formatAmount(analysisVo.getFinishedOrderMoney()));
        overdueAccountsReceivableText.setText(formatAmount(analysisVo.getOverdueMoney()));
        // Current balance is derived from shipped money and advance balance through
        // NumberUtils.subtract; if the result is 3800, the text is the integer form of 3800
        // followed by a unit suffix.
        BigDecimal finalMoney = NumberUtils.subtract(analysisVo.getShippedOrderMoney(), analysisVo.getPreBalance());
        currentBalanceText.setText(NumberFormatUtils.formatToInteger(finalMoney) + "元");
    }


    //客户帐务统计参数
    private void setmParame(Date mStartDate, Date mEndDate,
                            String mCustomerId, String type) {
        // The array holds references to the task's shared filter objects, so any later setValue on
        // those objects changes what this array carries.
        fieldFilters = new FieldFilter[4];
        LoadCustomerAnalysisReportAsyncTask.startDateFieldFilter.setValue(mStartDate.getTime());
        LoadCustomerAnalysisReportAsyncTask.endDateFieldFilter.setValue(mEndDate.getTime());
        LoadCustomerAnalysisReportAsyncTask.customerIdFieldFilter.setValue(mCustomerId);
        LoadCustomerAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(type);
        fieldFilters[0] = LoadCustomerAnalysisReportAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadCustomerAnalysisReportAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadCustomerAnalysisReportAsyncTask.customerIdFieldFilter;
        fieldFilters[3] = LoadCustomerAnalysisReportAsyncTask.reportTypeFieldFilter;
        reportFieldFilters = fieldFilters;
        // The task and its retries are built from reportFieldFilters, which keeps this array
        // after loadReportLists reassigns fieldFilters.
        loadReport();
    }


    //客户帐务下拉列表
    private void loadReportLists(Date mStartDate, Date mEndDate, String mCustomerId) {
        // Only three filters are used: the list task gets its report type as a constructor
        // argument, not as a filter.
        fieldFilters = new FieldFilter[3];
        LoadCustomerAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(mStartDate.getTime());
        LoadCustomerAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(mEndDate.getTime());
        LoadCustomerAnalysisReportListsAsyncTask.customerIdFieldFilter.setValue(mCustomerId);
        fieldFilters[0] = LoadCustomerAnalysisReportListsAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadCustomerAnalysisReportListsAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadCustomerAnalysisReportListsAsyncTask.customerIdFieldFilter;
        showLoading();
        loadLists(0);
    }


    private void loadLists(final int pageIndex) {
        // The parameter pageIndex shadows the field; callbacks use the parameter to tell a first
        // page from a later one and update the field explicitly.
        LoadCustomerAnalysisReportListsAsyncTask task = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(),
                pageIndex, ReportType_Receivable, fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(final LoadCustomerAnalysisReportListsAsyncTaskResult result) {
                // Returning here leaves views untouched once the fragment is detached.
                if (!isAdded()) return;
                isLoadingList = false;
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        saleTotalOrderVos = result.getSaleTotalOrderVos();
                        // An empty page toasts a no-data or no-more-data message; on page 0 it
                        // also clears the adapter, while on later pages pageIndex stays unchanged,
                        // so the next scroll asks for the same page again.
                        if (CollectionUtils.isEmpty(saleTotalOrderVos)) {
                            showEmptyMessage(result, pageIndex);
                            if (pageIndex == 0) {
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            }
                        } else {
                            if (pageIndex == 0) {
                                // A first page replaces the adapter contents; later pages are
                                // appended.
                                adapter.notifyDataSetChanged(saleTotalOrderVos);
                                CustomerAnalysisAccountsFragment.this.pageIndex = 1;
                            } else {
                                adapter.addItems(saleTotalOrderVos);
                                CustomerAnalysisAccountsFragment.this.pageIndex++;
                            }
                        }
                        // The error view is hidden only when rows arrived, so an empty result
                        // leaves any earlier error view as it was.
                        if (CollectionUtils.isNotEmpty(saleTotalOrderVos)) {
                            errorViewManager.hide();
                        }
                    } else {
                        // Failures on later pages are handled only by handleMessage; the error
                        // view with retry is shown just for page 0, so rows already listed stay
                        // visible.
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                if (pageIndex == 0) {
                                    showLoadError(errorMessage);
                                }
                            }
                        });
                    }
                } else {
                    // A null result gets only a toast, without the error view.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // While attached, this runs on every outcome, so the pull indicator and the loading
                // dialog never stay up after a response.
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String errorMessage) {
                errorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadLists(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        // The flag is set before execute so that it is already true when the task's callback
        // clears it.
        isLoadingList = true;
        task.execute();
    }

    /**
     * Page 0 reports no data at all; any later page reports that no more data exists. Either
     * message may be replaced by one carried in the result.
     */
    private void showEmptyMessage(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.no_more_data));
        }
    }

    private void loadReport() {
        // Uses reportFieldFilters, not fieldFilters, which by now holds the list filters.
        LoadCustomerAnalysisReportAsyncTask task = new LoadCustomerAnalysisReportAsyncTask(getActivity(), reportFieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportAsyncTaskResult result) {
                // The summary callback does not touch isLoadingList, which belongs to the list
                // loads only.
                if (!isAdded()) return;
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        analysisVo = result.getCustomerAnalysisVo();
                        // A successful status with no analysis object is treated as a load failure
                        // and shows the error view.
                        if (analysisVo != null) {
                            showAnalysis(analysisVo);
                            errorViewManager.hide();
                        } else {
                            showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    } else {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                showLoadError(errorMessage);
                            }
                        });
                    }
                } else {
                    // A null result shows both the error view with retry and a long toast, unlike
                    // a failed status, which goes through handleMessage.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // Runs on every outcome while attached, including failures, so the loading
                // indicator is dismissed after each summary response.
                dismissLoading();
            }

            private void showLoadError(String errorMessage) {
                // Retrying the summary reloads only the summary; the list is left as it is.
                errorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // The retry rebuilds the task from the summary filters in reportFieldFilters.
                        loadReport();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    private SpannableStringBuilder formatAmount(BigDecimal amount) {
        // The amount is first formatted as an integer string, then wrapped so a size span can be
        // attached.
        String amountString = NumberFormatUtils.formatToInteger(amount);
        SpannableStringBuilder builder = new SpannableStringBuilder(amountString);
        // When the formatted text contains the ten_thousand resource string, only its last
        // character is drawn at the text_small size.
        if (amountString.contains(getString(R.string.ten_thousand))) {
            builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override wraps the super call between begin and end instrumentation
        // hooks, so the hooks measure the time spent in the super call.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // Reports whether the fragment is visible at the moment it pauses, before the super call
        // runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "ue.ykx.view.CustomerAnalysisAccountsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "ue.ykx.view.CustomerAnalysisAccountsFragment");
    }

    @Override
    public void onStart() {
        // Start hooks use the same class name and fixed label as the create and resume hooks, so
        // the hooks receive one identifier for this fragment.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.view.CustomerAnalysisAccountsFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.view.CustomerAnalysisAccountsFragment");
    }
}
