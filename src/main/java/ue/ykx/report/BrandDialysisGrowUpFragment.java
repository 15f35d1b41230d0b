/*
 * Shows a paged, pull-to-refresh list of brand grow-up report rows for a date range and brand
 * taken from the fragment arguments. Creating the view reads the arguments, writes them into four
 * field filters, starts the first load and then builds the adapter and list listeners. Each load
 * runs LoadBrandAnalysisReportListsAsyncTask with the shared filters and a page index. Its
 * callback either replaces the rows (page 0) or appends them, advancing page so pull-up and
 * last-item events ask for the next page. Failures show a retryable error view or a toast.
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
import ue.core.report.asynctask.LoadBrandAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportListsAsyncTaskResult;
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
public class BrandDialysisGrowUpFragment extends BaseActivity.BaseFragment {
    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<CategoryAnalyseGrowUpVo> adapter;
    /**
     * Holds the task class's static filter objects, so their values are shared with any other user
     * of that class and are overwritten on each applyFilters call.
     */
    private FieldFilter[] filters;
    private List<CategoryAnalyseGrowUpVo> categoryList;
    private LoadErrorViewManager loadErrorViewManager;
    private Date startDate;
    private Date endDate;
    private String brandName;
    /**
     * Next page index to request; starts at 0, becomes 1 after a non-empty first page and grows by
     * one per non-empty later page.
     */
    private int page;
    /**
     * Sent both as the report type filter value and as the task's report type argument.
     */
    private String ReportType_GrowUp = "growUp";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.BrandDialysisGrowUpFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_brand_dialysis_grow_up, container, false);
        // initView must come first: initData starts a load and builds the adapter, and both the
        // load callback and initAdapter use the views found there.
        initView(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.BrandDialysisGrowUpFragment");
        return view;
    }

    private void initView(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_grow_up);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);

    }

    private void initData() {
        // Requires arguments carrying Date values under mStartDate and mEndDate and a brand name
        // under mBrandName.
        Date mStartDate = (Date) getArguments().getSerializable("mStartDate");
        Date mEndDate = (Date) getArguments().getSerializable("mEndDate");
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(mStartDate).getTime();
        endDate = DateUtils.getLastSecondOfTheDay(mEndDate);
        brandName = getArguments().getString("mBrandName");
        // applyFilters also triggers the page 0 load, so no separate initial load call is made.
        applyFilters(startDate, endDate, brandName, ReportType_GrowUp);
        initAdapter();
        initListView();
    }

    private void initAdapter() {
        // Binds one row per report entry; txt_profit shows the gross profit and txt_gross_profit
        // shows the gross profit rate formatted to two decimals and suffixed with the per_cent
        // string.
        adapter = new CommonAdapter<CategoryAnalyseGrowUpVo>(getApplication(), R.layout.item_brand_dialysis_grow_up) {
            @Override
            public void convert(int position, ViewHolder holder, CategoryAnalyseGrowUpVo vo) {
                holder.setText(R.id.tv_period, vo.getPeriod());
                holder.setText(R.id.tv_total_luqty, vo.getTotalLuQty());
                holder.setText(R.id.tv_receivable_money, vo.getReceivableMoney());
                holder.setText(R.id.txt_profit, vo.getGrossProfit());
                holder.setText(R.id.txt_gross_profit,
                        NumberFormatUtils.formatToDecimal(vo.getGrossProfitRate(), 2)
                                + BrandDialysisGrowUpFragment.this.getString(R.string.per_cent));
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        // Pull down reloads page 0; pull up and reaching the last item load the next page with the
        // same filters.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        // refreshListener is a field initialized at construction, so it is already set when this
        // runs.
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row loads the page index held in page, the same request a
                // pull-up makes.
                loadReportList(page);
            }
        });
    }


    /**
     * 应用过滤条件
     *
     * @param startDate    开始日期
     * @param endDate      截止日期
     * @param brandName   品牌名称
     * @param reportType  分析报表类型
     */
    private void applyFilters(Date startDate, Date endDate, String brandName, String reportType) {
        // Each slot references a static filter on the task class, so the values set just below are
        // what the task receives through this array.
        filters = new FieldFilter[4];
        // Dates are stored as epoch milliseconds via getTime; a null start or end date would throw
        // here.
        LoadBrandAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadBrandAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadBrandAnalysisReportListsAsyncTask.brandNamesFieldFilter.setValue(brandName);
        LoadBrandAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(reportType);

        filters[0] = LoadBrandAnalysisReportListsAsyncTask.startDateFieldFilter;
        filters[1] = LoadBrandAnalysisReportListsAsyncTask.endDateFieldFilter;
        filters[2] = LoadBrandAnalysisReportListsAsyncTask.brandNamesFieldFilter;
        filters[3] = LoadBrandAnalysisReportListsAsyncTask.reportTypeFieldFilter;

        loadReportList(0);
    }

    /**
     * 从服务端加载报表列表
     */
    private void loadReportList(final int pageIndex) {
        // The loading indicator shown here is dismissed at the end of the callback, but only while
        // the fragment is still attached.
        showLoading();
        // Page 0 replaces the list and later pages append to it; page holds the next page to ask for.
        LoadBrandAnalysisReportListsAsyncTask task = new LoadBrandAnalysisReportListsAsyncTask(getActivity(), pageIndex,
                this.ReportType_GrowUp, filters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportListsAsyncTaskResult result) {
                // A result that arrives after the fragment is detached is dropped before any view,
                // adapter or application context is touched; the refresh state and loading
                // indicator are then left as they are.
                if (!isAdded()) return;
                Boolean loadSuccess = false;
                if (result != null) {
                    int status = result.getStatus();
                    if (status == AsyncTaskResult.SUCCESS) {
                        loadSuccess = true;
                    }
                    if (loadSuccess) {
                        // categoryList is overwritten with each page's rows, so it holds only the
                        // latest page, not the full list.
                        categoryList = result.getCategoryAnalyseGrowUpVos();
                        // An empty or null first page clears the list by passing null to the adapter;
                        // an empty later page keeps the rows.
                        if (CollectionUtils.isEmpty(categoryList)) {
                            // page is not changed in this branch, so after an empty later page the
                            // next request repeats the same page index.
                            if (pageIndex == 0) {
                                adapter.notifyDataSetChanged(null);
                            }
                            listView.onRefreshComplete();
                            loadErrorViewManager.hide();
                        } else if (pageIndex == 0) {
                            adapter.notifyDataSetChanged(categoryList);
                            // Example: a first load with rows sets page to 1; a pull-up then asks
                            // for page 1 and, if it has rows, page becomes 2.
                            page = 1;
                        } else {
                            adapter.addItems(categoryList);
                            page++;
                        }
                        // The error view is hidden when rows arrived, and also after an empty
                        // result in the branch above.
                        if (CollectionUtils.isNotEmpty(categoryList)) {
                            loadErrorViewManager.hide();
                        }
                    } else {
                        // Non-success results go through AsyncTaskUtils with the LOAD action; its
                        // error callback shows the error view with a retry action.
                        AsyncTaskUtils.handleMessage(getApplication(), result,
                                Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showLoadError(message);
                                    }
                                });
                    }
                } else {
                    // With no result at all, a long toast is shown with a message from
                    // AsyncTaskUtils.getMessageString, given the null result and loading_fail; the
                    // error view is not shown.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // While attached, the refresh state is always completed and the loading indicator
                // always dismissed, whatever the outcome, so the list does not stay stuck in
                // refreshing.
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Retry repeats the same pageIndex this load used, not the current value
                        // of page.
                        loadReportList(pageIndex);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * ListView上下刷新的监听器
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(final PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-down always restarts from page 0, which replaces the rows on success.
            loadReportList(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Pull-up reads page when the gesture fires, so it asks for whatever page the last
            // successful load left.
            loadReportList(page);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lifecycle overrides only bracket the super calls with tracing-session calls keyed by the
        // class name.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.BrandDialysisGrowUpFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.BrandDialysisGrowUpFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.report.BrandDialysisGrowUpFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.BrandDialysisGrowUpFragment");
    }
}
