/*
 * Shows one salesperson's period-by-period growth report as a pageable list, for the date range
 * and salesperson id passed in the fragment arguments. onCreateView inflates the layout and binds
 * the views, then initData builds the filters and requests page 0 through
 * LoadSalemanAnalysisReportListsAsyncTask. Each result callback either replaces the rows (page 0)
 * or appends them to the rows already shown, fills growRates with period-over-period receivable
 * growth, and advances page. Pull-down, pull-up, reaching the last row and the error view's retry
 * all lead back into loadReport, which shows the loading state and stops it when the result
 * arrives.
 */
package ue.ykx.report;

import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.ListUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadSalemanAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportListsAsyncTaskResult;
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
 * 业务员分析的成长数据界面
 *
 */
@NBSInstrumented
public class StaffAnalysisGrowUpFragment extends BaseActivity.BaseFragment {

    /**
     * Passed both into the report-type filter and to the task constructor, so the two always carry
     * the same value.
     */
    private String ReportType_GrowUp = "growUp";      //成长数据报告类型

    private Date startDate;         //起始日期
    private Date endDate;           //结束日期
    private String salesmanId;      //业务员Id

    /**
     * 业务员报告筛选条件数组
     */
    private FieldFilter[] reportFilters;
    /**
     * 成长数据列表
     */
    private PullToRefreshSwipeMenuListView listView;
    /**
     * 成长数据列表适配器
     */
    private CommonAdapter<CategoryAnalyseGrowUpVo> adapter;
    /**
     * Index of the next page to request; stays 0 until a non-empty page arrives, then becomes the
     * last loaded index plus one.
     */
    private int page;
    /**
     * 控件加载失败逻辑管理器
     */
    private LoadErrorViewManager loadErrorManager;

    /**
     * Rows from the latest load; after a later page it holds the merged list of every row shown,
     * which calculateGrowRates walks.
     */
    private List<CategoryAnalyseGrowUpVo> categoryVos;
    private TextView profitView;
    private TextView ringRatioView;

    /**
     * 环比增长率列表
     */
    private List<BigDecimal> growRates = new ArrayList<BigDecimal>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instrumentation begin and end calls bracket inflation and setup so the whole view
        // build is measured; inflating with attachToRoot false leaves adding the view to container
        // to the fragment framework.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.StaffAnalysisGrowUpFragment",
                container);
        View rootView = inflater.inflate(
                R.layout.fragment_staff_analysis_grow_up, container, false);
        initViews(rootView);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.StaffAnalysisGrowUpFragment");
        return rootView;
    }

    private void initViews(View rootView) {
        profitView = (TextView) rootView.findViewById(R.id.tv_profit);
        ringRatioView = (TextView) rootView.findViewById(R.id.tv_ring_ratio);

        // The header shows the profit column, and the ring-ratio header gets the gross_profit
        // label to match rows that put the gross profit rate under tv_ring_ratio.
        profitView.setVisibility(View.VISIBLE);
        ringRatioView.setText(R.string.gross_profit);

        listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.lv_grow_up);
        loadErrorManager = new LoadErrorViewManager(getActivity(), rootView, listView);
    }

    /**
     * The arguments must carry mStartDate and mEndDate as serializable Dates and mSalemanId as a
     * string; a missing date reaches the DateUtils helpers as null.
     */
    private void initData() {
        //获取起始日期
        Calendar beginCalendar = DateUtils.
                getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate"));
        startDate = beginCalendar.getTime();
        //获取结束日期
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        salesmanId = getArguments().getString("mSalemanId");

        // applyFilters already starts the first load; initAdapter and initListView run right after
        // in this same call, and the load callback relies on the adapter and list listeners they
        // set up.
        applyFilters(startDate, endDate, salesmanId, ReportType_GrowUp);

        initAdapter();
        initListView();
    }

    private void initAdapter() {
        // convert fills one row from one vo; only the customer count goes through
        // NumberFormatUtils.formatToInteger, the other cells are set from the vo getters directly.
        adapter = new CommonAdapter<CategoryAnalyseGrowUpVo>(
                getApplication(), R.layout.item_category_analyse_grow_up) {
            @Override
            public void convert(int position, ViewHolder holder, CategoryAnalyseGrowUpVo categoryAnalyseGrowUpVo) {
                holder.setText(R.id.tv_period, categoryAnalyseGrowUpVo.getPeriod());
                holder.setText(R.id.tv_total_luqty, categoryAnalyseGrowUpVo.getTotalLuQty());
                holder.setText(R.id.tv_receivable_money, categoryAnalyseGrowUpVo.getReceivableMoney());

                // Each row makes its profit cell visible, matching the profit header made visible
                // in initViews.
                holder.getView(R.id.tv_profit).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_profit, categoryAnalyseGrowUpVo.getGrossProfit());
                holder.setText(R.id.tv_ring_ratio, categoryAnalyseGrowUpVo.getGrossProfitRate());
                holder.setText(R.id.tv_customer_order_num, NumberFormatUtils.formatToInteger(categoryAnalyseGrowUpVo.getCustomerNum()));
            }
        };
        listView.setAdapter(adapter);
    }

    private void initListView() {
        // Pulling down reloads page 0; pulling up loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnRefreshListener(refreshListener);

        // Reaching the last row also loads the next page; the growth rates are computed again over
        // the whole list, so they are cleared first.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                growRates.removeAll(growRates);
                loadReport(page);
            }
        });

    }

    /**
     * Both directions clear growRates first because calculateGrowRates only appends; pull-down
     * restarts at page 0, while pull-up asks for the stored next page.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            growRates.removeAll(growRates);
            loadReport(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            growRates.removeAll(growRates);
            loadReport(page);
        }
    };

    /**
     * 应用筛选条件，执行加载数据等逻辑
     *
     * @param startDate         起始日期
     * @param endDate           截止日期
     * @param salesmanId        业务员Id
     * @param ReportType_GrowUp 报告类型
     */
    private void applyFilters(Date startDate, Date endDate, String salesmanId, String ReportType_GrowUp) {
        // The array holds the task class's static filter objects themselves, not copies, so the
        // values set here are what any other holder of those same filters will also see.
        reportFilters = new FieldFilter[4];

        LoadSalemanAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadSalemanAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadSalemanAnalysisReportListsAsyncTask.salemanIdFieldFilter.setValue(salesmanId);
        LoadSalemanAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(ReportType_GrowUp);

        reportFilters[0] = LoadSalemanAnalysisReportListsAsyncTask.startDateFieldFilter;
        reportFilters[1] = LoadSalemanAnalysisReportListsAsyncTask.endDateFieldFilter;
        reportFilters[2] = LoadSalemanAnalysisReportListsAsyncTask.salemanIdFieldFilter;
        reportFilters[3] = LoadSalemanAnalysisReportListsAsyncTask.reportTypeFieldFilter;
        // Cleared before the first load so the rates computed for page 0 start from an empty list.
        growRates.removeAll(growRates);
        loadReport(0);
    }

    /**
     * 加载业务员成长数据
     */
    private void loadReport(final int pageIndex) {
        // Shows the loading state here as well, so every path into a load gets it even when the
        // caller did not call showLoading.
        showLoading();
        LoadSalemanAnalysisReportListsAsyncTask loadSaleDataAsyncTask = new LoadSalemanAnalysisReportListsAsyncTask(
                getActivity(), pageIndex, ReportType_GrowUp, reportFilters, null);
        loadSaleDataAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportListsAsyncTaskResult result) {
                // Returns at once if the fragment is no longer attached, since the views, adapter
                // and getApplication all belong to an attached fragment.
                if (!isAdded()) return;
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        categoryVos = result.getCategoryAnalyseGrowUpVos();
                        // page holds the next page to ask for. A later page joins the rows already
                        // shown, so the rates and the list cover them all.
                        if (CollectionUtils.isNotEmpty(categoryVos)) {
                            // An empty page leaves page unchanged, so the next pull-up or last-row
                            // event asks for the same index again.
                            page = pageIndex + 1;
                        }
                        if (pageIndex > 0) {
                            // ListUtils.union returns a new list with the adapter's current rows
                            // first and the new page after; emptyIfNull keeps a null page from
                            // breaking the merge. Example: 10 rows shown plus a page of 5 gives 15
                            // rows.
                            categoryVos = ListUtils.union(adapter.getItems(), ListUtils.emptyIfNull(categoryVos));
                        }
                        // With pageIndex 0 and no rows returned, categoryVos may be null, which
                        // calculateGrowRates cannot walk.
                        if (categoryVos != null) {
                            calculateGrowRates();
                        }
                        // An empty result passes null to the adapter to clear it; a non-empty one
                        // hands over the fresh or merged rows.
                        if (CollectionUtils.isEmpty(categoryVos)) {
                            adapter.notifyDataSetChanged(null);
                            listView.onRefreshComplete();
                        } else {
                            adapter.notifyDataSetChanged(categoryVos);
                        }

                        // The error view is hidden only when rows exist; an empty result leaves an
                        // earlier error view as it was.
                        if (CollectionUtils.isNotEmpty(categoryVos)) {
                            loadErrorManager.hide();
                        }
                    } else {
                        // A non-success status is handed to AsyncTaskUtils.handleMessage for the
                        // load case, and its error callback turns the message into the error view
                        // with a retry button.
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMsg) {
                                showLoadError(errorMsg);
                            }
                        });
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // While attached, this runs on every branch, so the pull spinner and loading dialog
                // always stop once a result arrives.
                listView.onRefreshComplete();
                dismissLoading();
            }

            /**
             * 显示加载失败界面
             */
            public void showLoadError(String errorMsg) {
                loadErrorManager.show(errorMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        // Retry asks again for the same page index that failed, so a failed page 2
                        // is requested again rather than restarting at page 0.
                        loadReport(pageIndex);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadSaleDataAsyncTask.execute();
    }

    /**
     * 计算环比增长率
     */
    private void calculateGrowRates() {
        // The first period has no predecessor, so it gets 0; because this method only appends,
        // growRates lines up index by index with categoryVos only when callers cleared it first.
        growRates.add(BigDecimal.valueOf(0));
        for (int i = 1; i < categoryVos.size(); i++) {
            // Dividing by the absolute previous value keeps the sign equal to the direction of
            // change even when the previous receivable is negative: from -100 to -50 gives 50 /
            // 100 = 0.5, stored as 50.00.
            BigDecimal previousReceivableMoneyCode = categoryVos.get(i - 1).getReceivableMoney().abs();
            BigDecimal growUpRate = NumberUtils.divide(NumberUtils.subtract(categoryVos.get(i).getReceivableMoney(), categoryVos.get(i - 1).getReceivableMoney()), previousReceivableMoneyCode);
            //应收款增长率 = (本期应收款-上一期应收款)/上一期应收款
            growUpRate = growUpRate.multiply(new BigDecimal(100));
            // Going through the string form and then setScale(2, HALF_UP) keeps two decimals: 200
            // then 250 gives (250 - 200) / 200 = 0.25, times 100 is 25, stored as 25.00; a rate of
            // 12.345 becomes 12.35.
            BigDecimal temp = new BigDecimal(String.valueOf(growUpRate));
            temp = temp.setScale(2, BigDecimal.ROUND_HALF_UP);   //保留2位小数
            growRates.add(temp);
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end mark comes after it, so the framework's
        // own create work is inside the measured span.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());

    }

    @Override
    public void onPause() {
        // The pause is recorded before super.onPause, together with whether the fragment is
        // visible at that moment.
        NBSFragmentSession.getInstance()
                .fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Begin and end marks bracket super.onResume so the resume work is measured.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.StaffAnalysisGrowUpFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.StaffAnalysisGrowUpFragment");
    }

    @Override
    public void onStart() {
        // The start session is opened before super.onStart and closed after it, so the start work
        // falls inside the span.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.report.StaffAnalysisGrowUpFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.StaffAnalysisGrowUpFragment");
    }
}
