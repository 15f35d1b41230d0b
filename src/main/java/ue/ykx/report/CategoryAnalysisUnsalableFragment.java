/*
 * Shows a paged list of unsalable goods for one goods category over a date range, with columns for
 * days without an order and details of the latest order and stock. On view creation the fragment
 * reads its date and category arguments, builds the query filters and starts loading page 0; it
 * then sets up the adapter and the pull-to-refresh list. Pull-down reloads page 0, while pull-up
 * or reaching the last row requests the page held in pageIndex. Each load's callback replaces or
 * extends the adapter's rows, advances pageIndex, and clears the loading state. The isLoading flag
 * keeps pull-up and last-row loads from overlapping.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadCategoryAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CategoryAnalyseUnsalableVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class CategoryAnalysisUnsalableFragment extends BaseActivity.BaseFragment {

    public NBSTraceUnit _nbs_trace;

    /**
     * Pull-to-refresh list that shows the rows and also hosts the error view managed by
     * loadErrorViewManager.
     */
    private PullToRefreshSwipeMenuListView listView;

    private CommonAdapter<CategoryAnalyseUnsalableVo> adapter;

    /**
     * Four query filters: start date, end date, category name, and the task class's static
     * report-type filter. setmParame rebuilds this array, and every later load reuses it.
     */
    private FieldFilter[] filters;

    /**
     * Set to the first second of the start day, so records from anywhere on that day pass the ge
     * filter.
     */
    private Date startDate;

    /**
     * Set to the last second of the end day, so records from anywhere on that day pass the le
     * filter.
     */
    private Date endDate;

    /**
     * Report type passed both to the task and to the report-type filter value.
     */
    public static String ReportType_Unsalable = "unsalable";

    /**
     * Rows from the latest successful load only; the adapter, not this list, holds the accumulated
     * rows.
     */
    private List<CategoryAnalyseUnsalableVo> unsalableVos;

    private LoadErrorViewManager loadErrorViewManager;

    private String categoryName;

    /**
     * Next page to request by pull-up or last-row loads. It becomes 1 after page 0 succeeds with
     * rows and goes up by one after each later non-empty page; empty or failed loads leave it as
     * it is.
     */
    private int pageIndex = 0;

    /**
     * True while a page load is running; scroll and pull-up do not start another one meanwhile.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "ue.ykx.report.CategoryAnalysisUnsalableFragment", container);
        // The layout must contain lv_drug_analysis_report, which findViews looks up.
        View view = inflater.inflate(R.layout.fragment_drug_analysis, container, false);
        findViews(view);
        // initData starts the first page load through setmParame, so the view and list must
        // already be found here.
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "ue.ykx.report.CategoryAnalysisUnsalableFragment");
        return view;
    }

    /**
     * 获取控件
     *
     * @param view
     */
    private void findViews(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_drug_analysis_report);
        // Needs both the root view and the list, since the error view is shown in place of the
        // list's content.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
    }

    /**
     * setmParame starts the first load before initAdapter and initListView attach the adapter and
     * the listeners that later loads and the load callback rely on.
     */
    private void initData() {
        // Arguments must hold a Date under mStartDate and mEndDate; a missing one reaches the
        // DateUtils calls as null.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        // The mId argument is used as the category name in the goodsCategoryName filter.
        categoryName = getArguments().getString("mId");
        setmParame(startDate, endDate, categoryName, ReportType_Unsalable);
        initAdapter();
        initListView();
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        // BOTH enables pull-down, which reloads from page 0, and pull-up, which requests the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last visible row works like pull-up, so scrolling to the bottom pages in
        // more rows without a gesture.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (isLoading) {
                    return;
                }
                // 显示正在加载对话框
                showLoading();
                loadReport(pageIndex);
            }
        });

    }

    /**
     * Only reports the click to the instrumentation; a tapped row opens nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            NBSActionInstrumentation.onItemClickEnter(view, i, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    //下拉刷新监听
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        // Unlike pull-up, this does not check isLoading, so it can start a page-0 load while
        // another load is still running.
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // 显示正在加载对话框
            showLoading();
            loadReport(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            if (isLoading) {
                return;
            }
            showLoading();
            loadReport(pageIndex);
        }
    };

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Binds each report row to item_drug_analysis. Counts go through
        // NumberFormatUtils.formatToInteger; the order quantity gets the piece string appended,
        // and the stock quantity gets the row's unit.
        adapter = new CommonAdapter<CategoryAnalyseUnsalableVo>(getApplication(), R.layout.item_drug_analysis) {
            @Override
            public void convert(int i, ViewHolder viewHolder, CategoryAnalyseUnsalableVo vo) {
                viewHolder.setText(R.id.txt_drug_name, vo.getName());
                // 暂无订货天数
                viewHolder.setText(R.id.txt_drug_analysis_date, NumberFormatUtils.formatToInteger(vo.getNoOrderDays()));
                // 最近订货日期
                if (vo.getOrderDate() != null) {
                    // A row without an order date shows an empty date.
                    viewHolder.setText(R.id.txt_recently_order_date, new SimpleDateFormat("yyyy-MM-dd").format(vo.getOrderDate()));
                } else {
                    viewHolder.setText(R.id.txt_recently_order_date, "");
                }
                // 最近订货客户
                viewHolder.setText(R.id.txt_recent_order_customer, vo.getCustomerName());
                // 最近订货数量
                viewHolder.setText(R.id.txt_recent_order_quantity, NumberFormatUtils.formatToInteger(vo.getOrderQty()) + getString(R.string.piece));
                // 最近订货金额
                viewHolder.setText(R.id.txt_recently_order_money, vo.getOrderMoney());
                // 进货件数
                viewHolder.setText(R.id.txt_stock_in_pieces, NumberFormatUtils.formatToInteger(vo.getLuQty()));
                // 库存基数量
                viewHolder.setText(R.id.txt_base_quantity_of_inventory, NumberFormatUtils.formatToInteger(vo.getQty()) + vo.getUnit());
                // Passes the current row count to the view holder together with the value 4.
                viewHolder.setPadding(4, getCount());
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 加载统计报表数据
     */
    private void loadReport(final int pageIndex) {
        // Callers also call showLoading before this, so the dialog is requested twice for a single
        // load.
        showLoading();
        isLoading = true;
        // The local pageIndex parameter shadows the field; the callback updates the field through
        // the outer this.
        LoadCategoryAnalysisReportListsAsyncTask task = new LoadCategoryAnalysisReportListsAsyncTask(getApplication(), pageIndex, ReportType_Unsalable, filters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalysisReportListsAsyncTaskResult result) {
                // If the fragment is detached when the result arrives, the method returns at once,
                // so isLoading stays true and the dialog is not dismissed.
                if (!isAdded()) return;

                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                // An error view replaces the list only when the first page fails;
                                // a failed later page leaves the rows already shown in place.
                                if (pageIndex == 0) {
                                    showLoadError(msg);
                                }
                            }
                        });
                    } else {
                        unsalableVos = result.getCategoryAnalyseUnsalableVos();
                        // Example: if page 2 comes back empty, the toast says there is no more
                        // data, and the rows and pageIndex stay unchanged.
                        if (CollectionUtils.isEmpty(unsalableVos)) {
                            showNoDataToast(result, pageIndex);
                            if (pageIndex == 0) {
                                // A null list clears the rows when the first page is empty.
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            }
                        } else {
                            if (pageIndex == 0) {
                                adapter.notifyDataSetChanged(unsalableVos);

                                // Page 0 replaced the rows, so the next pull-up asks for page 1.
                                CategoryAnalysisUnsalableFragment.this.pageIndex = 1;
                            } else {
                                adapter.addItems(unsalableVos);

                                // Example: after page 1 is appended, pageIndex goes from 1 to 2.
                                CategoryAnalysisUnsalableFragment.this.pageIndex++;
                            }
                        }
                        // The error view is hidden only after rows arrive, so an empty first page
                        // keeps any error view already shown.
                        if (CollectionUtils.isNotEmpty(unsalableVos)) {
                            loadErrorViewManager.hide();
                        }
                    }
                } else {
                    // A null result shows the loading_fail message, leaves the rows and pageIndex
                    // unchanged, and shows no error view.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // While attached, the refresh indicator and the loading dialog are closed on every
                // outcome, including failure and a null result.
                listView.onRefreshComplete();
                dismissLoading();
                // Cleared last, so pull-up and last-row loads are accepted again only after this
                // result has been handled.
                isLoading = false;
            }

            public void showLoadError(String msg) {
                loadErrorViewManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        // Retrying from the error view always restarts at page 0.
                        loadReport(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        // The callback runs when the task finishes, after this method has returned.
        task.execute();
    }

    /**
     * Toast提示无数据
     *
     * @param pageIndex
     */
    private void showNoDataToast(AsyncTaskResult result, int pageIndex) {
        // Page 0 falls back to no_data and later pages to no_more_data;
        // AsyncTaskUtils.getMessageString chooses between that text and anything carried by the
        // result.
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_more_data));
        }
    }

    /**
     * 设置查询条件
     */
    public void setmParame(Date startDate, Date endDate, String categoryName, String reportType) {
        // A new array is built on every call, so a later call replaces the query for all following
        // loads, including pull-up pages.
        filters = new FieldFilter[4];
        // The date and category filters are this fragment's own, so another instance setting its
        // query does not change this one's; the shared report-type filter is swapped by the task
        // for a copy of its own.
        LoadCategoryAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(reportType);
        // Both bounds are sent as epoch milliseconds.
        filters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        filters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        filters[2] = FieldFilter.eq("goodsCategoryName", categoryName);
        // The same static filter object whose value was set just above goes into the array.
        filters[3] = LoadCategoryAnalysisReportListsAsyncTask.reportTypeFieldFilter;
        // Setting the query always reloads from the first page.
        loadReport(0);
    }

    /**
     * Each lifecycle override wraps the matching super call in the instrumentation session's begin
     * and end hooks, using this class's name.
     */
    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "ue.ykx.report.CategoryAnalysisUnsalableFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "ue.ykx.report.CategoryAnalysisUnsalableFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.report.CategoryAnalysisUnsalableFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.CategoryAnalysisUnsalableFragment");
    }
}
