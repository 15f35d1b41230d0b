/*
 * Shows the grow-up report for one customer and date range as a paged list. Pulling down reloads
 * it, and pulling up or scrolling to the end fetches more. The activity supplies the range and
 * customer through arguments; onCreateView reads them, stores them into the report task's shared
 * field filters, starts loading page 0, then sets up the adapter and list listeners. Every load
 * runs LoadCustomerAnalysisReportListsAsyncTask with the fixed report type and those filters, and
 * its callback fills or extends the adapter and advances page. When the range or customer changes,
 * the activity replaces this fragment with a new instance.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadCustomerAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class CustomerAnalysisGrowUpFragment extends BaseActivity.BaseFragment {
    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<CategoryAnalyseGrowUpVo> adapter;
    private List<CategoryAnalyseGrowUpVo> growUpVos;
    private LoadErrorViewManager errorViewManager;
    /**
     * Three filters in this order, start date, end date and customer id, sent with every page
     * request.
     */
    private FieldFilter[] filters;
    private Date startDate,endDate;
    private String customerId;
    /**
     * Next page to request. It stays 0 until a non-empty first page sets it to 1, then rises by
     * one for each non-empty later page.
     */
    private int page;
    /**
     * Report type string passed unchanged to the task on every request.
     */
    private String ReportType_GrowUp = "groupUp";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.CustomerAnalysisGrowUpFragment", container);
        View view =  inflater.inflate(R.layout.fragment_customer_analysis_grow_up, container, false);
        // Views come first because initData ends up in loadData, whose callback uses listView and
        // errorViewManager.
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.CustomerAnalysisGrowUpFragment");
        return view;
    }

    private void initViews(View rootView) {
        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_grow_up);
        // The manager is bound to the root view and the list; it is shown on load failures and
        // hidden on every successful load.
        errorViewManager = new LoadErrorViewManager(getActivity(), rootView, listView);
    }

    private void initData() {
        // The arguments come from the activity's showFragment. The dates are normalized again to
        // the first second of the start day and the last second of the end day, so a range passed
        // with any time of day still covers whole days.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        customerId = getArguments().getString("mCustomerId");
        // The filters are set and page 0 is requested here, before initAdapter and initListView
        // run.
        applyFilters(startDate, endDate,customerId);
        initAdapter();
        initListView();
    }

    private void initAdapter() {
        adapter = new CommonAdapter<CategoryAnalyseGrowUpVo>(getApplication(), R.layout.item_customer_analysis_grow_up) {
            @Override
            public void convert(int position, ViewHolder holder, CategoryAnalyseGrowUpVo categoryAnalyseGrowUpVo) {
                // Period, quantity, receivable and profit go straight into their text views. Only
                // the gross profit rate is formatted, to two decimals with the per_cent string
                // appended.
                holder.setText(R.id.tv_period, categoryAnalyseGrowUpVo.getPeriod());
                holder.setText(R.id.tv_total_luqty, categoryAnalyseGrowUpVo.getTotalLuQty());
                holder.setText(R.id.tv_receivable_money, categoryAnalyseGrowUpVo.getReceivableMoney());
                holder.setText(R.id.txt_profit, categoryAnalyseGrowUpVo.getGrossProfit());
                holder.setText(R.id.txt_gross_profit, NumberFormatUtils.formatToDecimal(categoryAnalyseGrowUpVo.getGrossProfitRate(), 2) + CustomerAnalysisGrowUpFragment.this.getString(R.string.per_cent));
            }
        };
        listView.setAdapter(adapter);
    }

    private void initListView() {
        // Pulling down reloads page 0; pulling up and reaching the last item load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last row asks for page, the same page a pull up asks for, so both paths
        // append after the rows already shown.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                  @Override
                  public void onLastItemVisible() {
                      loadData(page);
                  }
              }
        );
    }

    /**
     * Created when the fragment object is constructed, so it already exists when initListView
     * registers it.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull down always starts from page 0, which on success replaces the rows and resets
            // page to 1.
            loadData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadData(page);
        }
    };

    private void applyFilters(Date startDate, Date endDate, String customerId) {
        // Each call makes a new array, but its elements are the task class's static filter
        // objects. Setting their values here changes them for all other code that uses those
        // static fields, and filters holds references to them, not copies.
        filters = new FieldFilter[3];
        LoadCustomerAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadCustomerAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadCustomerAnalysisReportListsAsyncTask.customerIdFieldFilter.setValue(customerId);
        filters[0] = LoadCustomerAnalysisReportListsAsyncTask.startDateFieldFilter;
        filters[1] = LoadCustomerAnalysisReportListsAsyncTask.endDateFieldFilter;
        filters[2] = LoadCustomerAnalysisReportListsAsyncTask.customerIdFieldFilter;
        loadData(0);
    }

    private void loadData(final int pageIndex) {
        // The loading dialog opened here is closed by dismissLoading in the callback, which runs
        // only if the fragment is still attached.
        showLoading();
        // Page 0 replaces the list and later pages append to it; page holds the next page to ask for.
        LoadCustomerAnalysisReportListsAsyncTask task = new LoadCustomerAnalysisReportListsAsyncTask(getActivity(),
                pageIndex, ReportType_GrowUp, filters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportListsAsyncTaskResult result) {
                // A fragment already removed by the activity's showFragment, for example after a
                // tab switch, ignores its late result and leaves its views alone.
                if (!isAdded()) return;
                // A null result shows a toast. A non-zero status goes through handleMessage, which
                // may show the error view with a retry. While attached, the refresh indicator and
                // the loading dialog are closed at the end in every case.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    }else {
                        growUpVos = result.getCategoryAnalyseGrowUpVos();
                        // An empty first page clears the adapter; an empty later page keeps the
                        // rows. The error view is hidden on every successful load.
                        if (CollectionUtils.isEmpty(growUpVos)) {
                            if (pageIndex == 0) {
                                // Passing null empties the list, for example for a customer with
                                // no data in the chosen range.
                                adapter.notifyDataSetChanged(null);
                            }
                            listView.onRefreshComplete();
                        } else if (pageIndex == 0) {
                            adapter.notifyDataSetChanged(growUpVos);
                            // Paging example: page 0 with rows sets page to 1. A pull up then
                            // loads page 1, appends it and sets page to 2. If page 2 comes back
                            // empty, the rows stay and page stays 2.
                            page = 1;
                        } else {
                            adapter.addItems(growUpVos);
                            page++;
                        }
                        errorViewManager.hide();
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Runs for every outcome, including after the empty-page branch has already ended
                // the refresh.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // Retry reruns loadData with the same filters and page.
            public void showLoadError(String msg) {
                errorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // pageIndex is the failed call's final parameter, so retrying a failed
                        // page 2 asks for page 2 again, not page 0.
                        loadData(pageIndex);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing hooks bracket each lifecycle override below and otherwise leave the base
        // behavior unchanged.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.CustomerAnalysisGrowUpFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.CustomerAnalysisGrowUpFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.report.CustomerAnalysisGrowUpFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.CustomerAnalysisGrowUpFragment");
    }
}
