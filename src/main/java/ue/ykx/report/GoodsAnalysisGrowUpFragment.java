/*
 * Shows a goods or brand grow-up report as a paged list of per-period rows, each with its
 * quantity, receivable money and the percent change in receivable money from the row before.
 * onCreateView finds the list. initData then writes the argument dates and id into the list task's
 * static filters and starts loading page 0, before it builds the adapter and the pull-to-refresh
 * wiring. Every load, whether the first call, a pull down or up, reaching the last item or an
 * error retry, runs through loadList. Its callback merges later pages into the shown rows,
 * rebuilds ringRatios from the whole list and refreshes the adapter.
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
import ue.core.report.asynctask.LoadGoodsAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportListsAsyncTaskResult;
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
 * 商品分析——成长界面
 */
@NBSInstrumented
public class GoodsAnalysisGrowUpFragment extends BaseActivity.BaseFragment {
    public NBSTraceUnit _nbs_trace;

    /**
     * initData normalizes the range: the start to the first second of its day, the end to the last
     * second.
     */
    private Date startDate;                     //开始日期
    private Date endDate;                       //结束日期
    private String goodsId;                     //商品或者品牌Id
    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;         //错误页

    /**
     * Four filters in fixed order (start, end, id, report type), built by applyParams and reused
     * for every page.
     */
    private FieldFilter[] filters;              //查询条件

    /**
     * Passed both as the report-type filter value and as a constructor argument to the list task.
     */
    private String ReportType_GrowUp = "growUp";
    /**
     * Its current items are what later pages are appended to in loadList.
     */
    private CommonAdapter<CategoryAnalyseGrowUpVo> adapter;

    /**
     * Rows from the latest load, merged with the earlier rows when a later page is loaded;
     * computeRingRatios reads it.
     */
    private List<CategoryAnalyseGrowUpVo> categoryVos;
    /**
     * One percent change per row, at the same index as in categoryVos and the adapter items; index
     * 0 is a 0 placeholder. computeRingRatios only appends, so callers empty this list before
     * asking for a page.
     */
    private List<BigDecimal> ringRatios = new ArrayList<BigDecimal>();
    /**
     * Starts at 0. After page 2 returns rows it becomes 3, while an empty page leaves it
     * unchanged, so the next pull-up asks for that same index again.
     */
    private int page;

    /**
     * Pulling down reloads page 0 and pulling up loads the next page, with the same filters.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            ringRatios.removeAll(ringRatios);//不清空加载会出现重复的环比率
            // Page 0 replaces the list instead of merging with it, so a pull-down drops rows that
            // came from later pages.
            loadList(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            ringRatios.removeAll(ringRatios);//不清空加载会出现重复的环比率
            loadList(page);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.GoodsAnalysisGrowUpFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_goods_analysis_grow_up, container, false);
        // initViews must come first, because the load started in initData needs listView and
        // loadErrorViewManager.
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.GoodsAnalysisGrowUpFragment");
        return view;
    }

    private void initViews(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_grow_up);
        loadErrorViewManager = new  LoadErrorViewManager(getActivity() ,view,listView);
    }

    private void initData() {
        // The arguments must hold Dates under mStartDate and mEndDate and a String under mId. A
        // single-day range still spans that whole day.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        goodsId = getArguments().getString("mId");

        // The first load starts here, before initAdapter and initListView run. Its callback uses
        // adapter and listView, so it relies on the result arriving after initData returns.
        applyParams(startDate, endDate, goodsId, ReportType_GrowUp);

        initAdapter();
        initListView();
    }

    private void initAdapter() {
        adapter = new CommonAdapter<CategoryAnalyseGrowUpVo>(getApplication(), R.layout.item_category_analyse) {
            @Override
                                   public void convert(int position, ViewHolder holder, final CategoryAnalyseGrowUpVo data) {
                holder.setText(R.id.tv_period, data.getPeriod());
                holder.setText(R.id.tv_total_luqty, data.getTotalLuQty());
                holder.setText(R.id.tv_receivable_money, data.getReceivableMoney());
                // Zero receivable money shows "-" whatever ratio is stored; row 0 also shows "-",
                // since it has no earlier row.
                if(NumberUtils.isNotZero(data.getReceivableMoney())) {
                    if (position == 0)//第一行,第一行没有环比率
                        holder.setText(R.id.tv_ring_ratio, "-");
                    else {
                        for(int i = 0;i < ringRatios.size();i++) {
                            // The text depends only on position. For example, a stored 25.00 at
                            // position 2 shows as 25.00 followed by the per_cent string, and a
                            // zero ratio shows "-".
                            if (NumberUtils.isNotZero(ringRatios.get(position)))
                                holder.setText(R.id.tv_ring_ratio, ringRatios.get(position) + getString(R.string.per_cent));
                            else holder.setText(R.id.tv_ring_ratio, "-");
                        }
                    }
                } else
                    holder.setText(R.id.tv_ring_ratio, "-");
            }
        };
    }

    private void initListView() {
        // BOTH enables pull-down and pull-up. Together with the last-item listener, reaching the
        // end of the list also loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                ringRatios.removeAll(ringRatios);//不清空加载会出现重复的环比率
                loadList(page);
            }
        });
        listView.setAdapter(adapter);
    }

    private void applyParams(Date mStartDate, Date mEndDate, String mId, String mReportType) {
        filters = new FieldFilter[4];
        // These are static fields of LoadGoodsAnalysisReportListsAsyncTask, so the values are
        // shared with every user of that class. The array holds the same objects, not copies.
        // Dates go in as epoch milliseconds.
        LoadGoodsAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(mStartDate.getTime());
        LoadGoodsAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(mEndDate.getTime());
        LoadGoodsAnalysisReportListsAsyncTask.goodsIdFieldFilter.setValue(mId);
        LoadGoodsAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(mReportType);
        filters[0] = LoadGoodsAnalysisReportListsAsyncTask.startDateFieldFilter;
        filters[1] = LoadGoodsAnalysisReportListsAsyncTask.endDateFieldFilter;
        filters[2] = LoadGoodsAnalysisReportListsAsyncTask.goodsIdFieldFilter;
        filters[3] = LoadGoodsAnalysisReportListsAsyncTask.reportTypeFieldFilter;

        // Emptied here as in the refresh handlers, because loadList itself never clears
        // ringRatios.
        ringRatios.clear();
        loadList(0);
    }

    /**
     * 加载列表信息
     */
    private void loadList(final int pageIndex) {
        showLoading();

        LoadGoodsAnalysisReportListsAsyncTask loadGoodsAnalysisReportListAsyncTask =
                new LoadGoodsAnalysisReportListsAsyncTask(getActivity(), pageIndex, ReportType_GrowUp, filters , null);
        loadGoodsAnalysisReportListAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportListsAsyncTaskResult>() {

            @Override
            public void action(LoadGoodsAnalysisReportListsAsyncTaskResult loadGoodsAnalysisReportListsAsyncTaskResult) {
                // If the fragment is detached, the callback returns before touching any view, so
                // the refresh and loading indicators are left as they were.
                if (!isAdded()) return;
                // A null result shows a toast built from the loading_fail string. A non-success
                // status goes to handleMessage, whose error callback shows the error view with a
                // retry.
                if (loadGoodsAnalysisReportListsAsyncTaskResult != null) {
                    if (loadGoodsAnalysisReportListsAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), loadGoodsAnalysisReportListsAsyncTaskResult,
                                Common.LOAD, new AsyncTaskUtils
                                        .ErrorCallback() {
                            @Override
                            public void loadError(String errorString) {
                                showLoadError(errorString);
                            }
                        });
                    } else {
                        categoryVos = loadGoodsAnalysisReportListsAsyncTaskResult.getCategoryAnalyseGrowUpVos();
                        // page holds the next page to ask for. A later page joins the rows already
                        // shown, so the ratios and the list cover them all.
                        if (CollectionUtils.isNotEmpty(categoryVos)) {
                            page = pageIndex + 1;
                        }
                        if (pageIndex > 0) {
                            // union puts the shown rows first and the new ones after, keeping
                            // duplicates. For example, 10 shown rows plus a page of 5 give 15 rows
                            // and 15 ratios.
                            categoryVos = ListUtils.union(adapter.getItems(), ListUtils.emptyIfNull(categoryVos));
                        }
                        // Only a null page 0 result skips this, since union always returns a list
                        // for later pages.
                        if (categoryVos != null) {
                            computeRingRatios();
                        }
                        // An empty or null result is passed to the adapter as null, and the
                        // refresh indicator is closed here as well as below.
                        if (CollectionUtils.isEmpty(categoryVos)) {
                            adapter.notifyDataSetChanged(null);
                            listView.onRefreshComplete();
                        } else {
                            adapter.notifyDataSetChanged(categoryVos);
                        }

                        // The error view is hidden only when rows exist, so an empty result leaves
                        // an error view that is already shown in place.
                        if (CollectionUtils.isNotEmpty(categoryVos)) {
                            loadErrorViewManager.hide();
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(),
                            loadGoodsAnalysisReportListsAsyncTaskResult, R.string.loading_fail));
                }
                // While attached, the refresh and loading indicators end on every path.
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry reloads the pageIndex captured by this callback without emptying
            // ringRatios; the failed attempt appended nothing to it.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        loadList(pageIndex);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadGoodsAnalysisReportListAsyncTask.execute();
    }

    /**
     * 计算环比率
     */
    private void computeRingRatios () {
        // Each later entry is (current − previous) / |previous| × 100 on receivable money, so the
        // sign follows the direction of the change even when the previous amount is negative. For
        // example, 200 then 250 gives 50/200, a quotient of 0.25, stored as 25.00, while −200 then
        // −100 gives 100/200, stored as 50.00.
        ringRatios.add(BigDecimal.valueOf(0));
        for (int i = 1; i < categoryVos.size(); i ++) {
            BigDecimal element = categoryVos.get(i-1).getReceivableMoney().abs();
            BigDecimal ringRatio = (NumberUtils.divide(NumberUtils.subtract(categoryVos.get(i).getReceivableMoney(),
                    categoryVos.get(i-1).getReceivableMoney()), element)).multiply(new BigDecimal(100));
            // Rounded half-up to two places, e.g. 12.345 becomes 12.35; the String round trip
            // keeps the same value before rounding.
            BigDecimal ringRatioFinal = new BigDecimal(String.valueOf(ringRatio)).setScale(2, BigDecimal.ROUND_HALF_UP); //四舍五入
            ringRatios.add(ringRatioFinal);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the create phase closes after it, so the
        // superclass work lies inside the traced span.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // Visibility is reported to the session before the superclass pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume begin and end bracket super.onResume so the agent times it.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.GoodsAnalysisGrowUpFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.GoodsAnalysisGrowUpFragment");
    }

    @Override
    public void onStart() {
        // Start begin and end bracket super.onStart in the same way.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.report.GoodsAnalysisGrowUpFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.GoodsAnalysisGrowUpFragment");
    }
}
