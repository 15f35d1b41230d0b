/*
 * Lists a goods category's growth figures period by period (sales quantity, receivable money) with
 * a period-on-period ratio, in a pull-to-refresh list that loads results page by page. initData
 * builds the filters and starts loading page 0, then sets up the adapter and list; pulls and
 * reaching the last row call loadData again. Each successful load rebuilds the whole row list,
 * adding a later page after the rows already shown, then computeRingRatios refills ringRatios so
 * that its index matches each row's position, and the adapter reads it while binding rows. The
 * pull listeners, the last-item listener and setFilters empty ringRatios before they load.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCategoryAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseGrowUpVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 品类运营-增长
 */
@NBSInstrumented
public class CategoryAnalysisGrowUpFragment extends BaseActivity.BaseFragment {

    public NBSTraceUnit _nbs_trace;
    private Date startDate;
    private Date endDate;
    private String categoryName;
    /**
     * Rows currently shown: after a load it holds every page loaded so far, and computeRingRatios
     * reads it.
     */
    private List<CategoryAnalyseGrowUpVo> growUpVos;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<CategoryAnalyseGrowUpVo> adapter;
    private LoadErrorViewManager loadErrorViewManager;
    private String ReportType_GrowUp = "growUp";
    /**
     * One ratio per row of growUpVos, with a zero placeholder at index 0. It is only appended to,
     * so it must be emptied before each recomputation or get(position) would read ratios from an
     * earlier load.
     */
    private List<BigDecimal> ringRatios = new ArrayList<>();
    /**
     * Index of the next page to request; it moves forward only when a load returns rows.
     */
    private int page;

    /**
     * 从外部接收的筛选查询条件
     */
    private FieldFilter[] fieldFilters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.CategoryAnalysisGrowUpFragment", container);
        View view = inflater.inflate(R.layout.fragment_goods_analysis_grow_up, container, false);
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.CategoryAnalysisGrowUpFragment");
        return view;
    }

    private void initViews(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_grow_up);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
    }

    private void initData() {
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        categoryName = getArguments().getString("mId");
        // The load starts before the adapter exists, and its callback uses adapter and listView,
        // so it depends on the task finishing after initAdapter and initListView have run.
        setFilters(startDate, endDate, categoryName, ReportType_GrowUp);
        initAdapter();
        initListView();
    }

    private void initAdapter() {
        // The adapter uses the application context; each row shows the period, sales quantity,
        // receivable money and the ratio text.
        adapter = new CommonAdapter<CategoryAnalyseGrowUpVo>(getApplication(), R.layout.item_category_analyse) {
            @Override
            public void convert(int position, ViewHolder holder, CategoryAnalyseGrowUpVo item) {
                holder.setText(R.id.tv_period, item.getPeriod());//周期
                holder.setText(R.id.tv_total_luqty, item.getTotalLuQty());//销售件数
                holder.setText(R.id.tv_receivable_money, item.getReceivableMoney());//应收额

                // The ratio shows only when this row's receivable money is non-zero, the row is
                // not the first, and its stored ratio is non-zero; in any other case it shows "-".
                // A ratio of 0.00, meaning no change, therefore also shows "-".
                if (NumberUtils.isNotZero(item.getReceivableMoney())) {

                    if (position == 0) {
                        holder.setText(R.id.tv_ring_ratio, "-");//环比率
                    } else {
                        // Every pass of this loop writes the same text, chosen by ringRatios at
                        // position, for example 25.00 followed by the per_cent string.
                        for (int i = 0; i < ringRatios.size(); i++) {
                            if (NumberUtils.isNotZero(ringRatios.get(position))) {
                                holder.setText(R.id.tv_ring_ratio, ringRatios.get(position) + getString(R.string.per_cent));//环比率
                            } else {
                                holder.setText(R.id.tv_ring_ratio, "-");//环比率
                            }
                        }
                    }
                } else {
                    holder.setText(R.id.tv_ring_ratio, "-");//环比率
                }
            }
        };
    }

    private void initListView() {
        // Pulling down reloads page 0; pulling up loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last item loads the next page, and the ratios are computed again over the
        // whole list, so they are cleared first, just as they are on a pull in either direction.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                // removeAll called with the list itself empties it, just like clear.
                ringRatios.removeAll(ringRatios);
                loadData(page);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 设置查询条件并加载数据
     */
    private void setFilters(Date startDate, Date endDate, String categoryName, String reportType) {

        // Fresh four-element array: start date, end date, category name, and the report-type
        // filter.
        fieldFilters = new FieldFilter[4];
        // The date and category filters are this fragment's own, so another category analysis
        // does not change its query; the task swaps the shared report-type filter for its own.
        LoadCategoryAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(reportType);

        // Bounds are epoch milliseconds over the whole days set in initData; ge and le make both
        // inclusive.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsCategoryName", categoryName);
        // This slot holds the task class's static reportTypeFieldFilter object itself, whose value
        // was just set to growUp, so any later change to that object's value changes this query
        // too.
        fieldFilters[3] = LoadCategoryAnalysisReportListsAsyncTask.reportTypeFieldFilter;

        ringRatios.removeAll(ringRatios);
        // The first load asks for page 0, which replaces the rows instead of adding to them.
        loadData(0);
    }

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            ringRatios.removeAll(ringRatios);
            loadData(0);
        }

        // Pull-up asks for page, the next page not yet loaded, so its rows are added after those
        // shown.
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            ringRatios.removeAll(ringRatios);
            loadData(page);
        }
    };

    /**
     * pageIndex 0 replaces the rows; a higher index adds the new rows after those already in the
     * adapter. The loading indicator is shown here as well as by the callers.
     */
    private void loadData(final int pageIndex) {
        showLoading();
        LoadCategoryAnalysisReportListsAsyncTask asyncTask = new LoadCategoryAnalysisReportListsAsyncTask(getActivity(), pageIndex, ReportType_GrowUp, fieldFilters, null);
        asyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalysisReportListsAsyncTaskResult result) {
                if (!isAdded()) return;
                // A null result only shows a toast with the loading_fail message, not the error
                // view.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // handleMessage reports the failure and passes a message to loadError,
                        // which shows the error view with a retry click.
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    } else {                        //获取数据成功
                        growUpVos = result.getCategoryAnalyseGrowUpVos();
                        // page holds the next page to ask for. A later page joins the rows already
                        // shown, so the ratios and the list cover them all.
                        if (CollectionUtils.isNotEmpty(growUpVos)) {
                            // Example: after page 1 returns rows, page becomes 2; if page 2 then
                            // returns nothing, page stays 2, so the next pull-up asks for page 2
                            // again.
                            page = pageIndex + 1;
                        }
                        if (pageIndex > 0) {
                            // ListUtils.union returns a new list with the adapter's items followed
                            // by the new rows, keeping duplicates; emptyIfNull turns a null page
                            // into an empty list.
                            growUpVos = ListUtils.union(adapter.getItems(), ListUtils.emptyIfNull(growUpVos));
                        }

                        if (growUpVos != null) {
                            computeRingRatios();
                        }

                        // An empty or null result clears the list through a null update. The error
                        // view is hidden on every successful load.
                        if (CollectionUtils.isEmpty(growUpVos)) {
                            adapter.notifyDataSetChanged(null);
                            listView.onRefreshComplete();
                        } else {
                            adapter.notifyDataSetChanged(growUpVos);
                        }

                        loadErrorViewManager.hide();
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }

                // While attached, this runs on every outcome, including failure, so the
                // pull-to-refresh indicator and the loading dialog never stay visible after a load.
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // Retry asks again for the same page index that failed.
                        loadData(pageIndex);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        asyncTask.execute();
    }

    /**
     * Appends one ratio per row: a zero for row 0, then for each later row (current − previous) /
     * |previous| × 100, rounded half-up to two places. Example: previous 200 and current 250 give
     * 50 / 200 = 0.25, so 25.00; previous −100 and current 50 give 150 / 100, so 150.00, the
     * absolute base keeping the sign of the change.
     */
    private void computeRingRatios() {
        ringRatios.add(BigDecimal.valueOf(0));
        for (int i = 1; i < growUpVos.size(); i++) {
            BigDecimal minuend = growUpVos.get(i - 1).getReceivableMoney().abs();
            BigDecimal subtraction = NumberUtils.subtract(growUpVos.get(i).getReceivableMoney(), growUpVos.get(i - 1).getReceivableMoney());
            BigDecimal division = NumberUtils.divide(subtraction, minuend);
            BigDecimal ratio = division.multiply(new BigDecimal(100));
            // The ratio is rebuilt from its string form, which keeps its value, and setScale then
            // fixes it at two decimal places.
            BigDecimal ringRatio = new BigDecimal(String.valueOf(ratio)).setScale(2, BigDecimal.ROUND_HALF_UP);
            ringRatios.add(ringRatio);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after it, so the superclass work is
        // measured; onResume and onStart bracket super in the same way, and onPause reports before
        // super.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.CategoryAnalysisGrowUpFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.CategoryAnalysisGrowUpFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.report.CategoryAnalysisGrowUpFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.CategoryAnalysisGrowUpFragment");
    }

}
