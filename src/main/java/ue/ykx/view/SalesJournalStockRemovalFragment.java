/*
 * Shows a paged, pull-to-refresh list of order-out sales report detail rows, filtered by a date
 * range and a receipt status label passed in the fragment arguments. On view creation the
 * arguments become day-bounded dates and a receipt type, falling back to today and the all-out
 * type. refreshWithFilters writes these into the task class's static field filters and loads page
 * 0. loadPage runs a LoadSalesReportDetailListAsyncTask whose callback replaces the rows for page
 * 0 or appends later pages, advancing pageIndex, and reports empty or failed loads. Pull-down,
 * pull-up and reaching the last row all feed loadPage.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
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

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadSalesReportDetailListAsyncTask;
import ue.core.report.asynctask.result.LoadSalesReportDetailListAsyncTaskResult;
import ue.core.report.vo.SalesReportDetailListVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 销售流水-订单出库
 */
@NBSInstrumented
public class SalesJournalStockRemovalFragment extends BaseActivity.BaseFragment {
    /**
     * Static and non-final, so every instance sends the same list type; the static block sets it
     * to the order-out type when the class loads.
     */
    public static String listType;
    static {
        listType = LoadSalesReportDetailListAsyncTask.LIST_TYPE_ORDER_OUT;
    }

    public NBSTraceUnit _nbs_trace;

    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    private CommonAdapter<SalesReportDetailListVo> adapter;

    /**
     * Holds only the rows of the most recent response; the adapter keeps the accumulated rows that
     * are on screen.
     */
    private List<SalesReportDetailListVo> salesReportList;
    /**
     * Next page number for pull-up or last-row loads. It becomes 1 after a non-empty first page
     * and grows by one per non-empty later page, so after pages 0, 1 and 2 have loaded it is 3.
     */
    private int pageIndex = 0;
    /**
     * True while a page above 0 is loading; first-page loads neither check nor set it.
     */
    private boolean loadingNextPage = false;

    /**
     * Rebuilt by refreshWithFilters and sent with every request. It holds references to the task
     * class's static filter objects, so their values are shared with any other code using those
     * objects.
     */
    private FieldFilter[] filters;
    private LoadErrorViewManager loadErrorViewManager;

    private Date startDate = null;
    private Date endDate = null;
    private String statusFilter;
    private String receiptType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "ue.ykx.view.SalesJournalStockRemovalFragment", container);
        View view = inflater.inflate(R.layout.fragment_sales_journal_stock_removal, container, false);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.view.SalesJournalStockRemovalFragment");
        return view;
    }

    private void initViews(View view) {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_sales_journal);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, pullToRefreshListView);

        //接收传入的时间和销售类型
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("noConfirmStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("noConfirmEndDate"));
        // statusFilter keeps the Chinese status label as passed in; receiptType below is the task
        // type code it maps to.
        statusFilter = getArguments().getString("mProjectColon");

        //如果有时间查询，则加入startDate和endDate的过滤条件
        if (startDate != null && endDate != null && StringUtils.isNotEmpty(statusFilter)) {
            // The status path runs only when both dates and a non-empty label arrived;
            // setDateRange rebuilds the filters and starts a first-page load.
            setDateRange(startDate, endDate, statusFilter);
            receiptType = mapStatusToType(statusFilter);
        }

        // A missing bound falls back to the start or end of today, so every request carries both
        // dates.
        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfToday();
        }

        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfToday();
        }

        // An absent label, or one outside the four known labels, maps to "" and is replaced here
        // by the all-out type, so the type filter is always applied from initViews.
        if (StringUtils.isEmpty(receiptType)) {
            receiptType = LoadSalesReportDetailListAsyncTask.TYPE_ALLOUT;
        }

        //刷新列表数据
        refreshWithFilters(startDate, endDate, receiptType);
        //初始化Adapter
        initAdapter();
        //初始化List
        initListView();
    }

    //日期格式化
    private String formatDate(Date date) {
        // A new formatter per call keeps no mutable formatter state between rows; output is
        // zero-padded year-month-day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }

    /**
     * 将传递的日期范围和销售类型传入刷新
     */
    private void setDateRange(Date date, Date endDate, String status) {
        // Widens the range to whole days: the start moves to the first second of its day and the
        // end to the last second of its day before the refresh.
        Date newStartDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(date).getTime();
        Date newEndDate = DateUtils.getLastSecondOfTheDay(endDate);
        String type = mapStatusToType(status);
        refreshWithFilters(newStartDate, newEndDate, type);
    }

    //全部 -- LoadSalesReportDetailListAsyncTask.TYPE_ALLOUT
    //未签收 -- LoadSalesReportDetailListAsyncTask.TYPE_SHIPPED2
    //签收未收款 -- LoadSalesReportDetailListAsyncTask.TYPE_UNRECEIPT
    //已收款 -- LoadSalesReportDetailListAsyncTask.TYPE_RECEIPT
    private String mapStatusToType(String status) {
        // Null and any label outside the four cases return the empty string, which
        // refreshWithFilters treats as no type and initViews replaces with the all-out type.
        String type = "";
        if (status != null) {
            switch (status) {
                case "全部":
                    type = LoadSalesReportDetailListAsyncTask.TYPE_ALLOUT;
                    break;
                case "未签收":
                    type = LoadSalesReportDetailListAsyncTask.TYPE_SHIPPED2;
                    break;
                case "签收未收款":
                    type = LoadSalesReportDetailListAsyncTask.TYPE_UNRECEIPT;
                    break;
                case "已收款":
                    type = LoadSalesReportDetailListAsyncTask.TYPE_RECEIPT;
                    break;
            }
        }
        return type;
    }

    private void initAdapter() {
        // Each row binds customer name and code, the tagged order number, the out date, the
        // quantity as an integer, the formatted total and the operator name.
        adapter = new CommonAdapter<SalesReportDetailListVo>(getActivity(), R.layout.item_sales_journal_stock_removal) {
            @Override
            public void convert(int position, final ViewHolder holder, SalesReportDetailListVo salesReportDetailListVo) {
                /*
                 * 客户名称
                 */
                holder.setText(R.id.txt_customer_name, salesReportDetailListVo.getCustomerName());
                /*
                 * 客户编号
                 */
                holder.setText(R.id.txt_customer_number, salesReportDetailListVo.getCustomerCode());
                /*
                 * 单编号
                 */
                holder.setText(R.id.txt_pay_code, Utils.addTag(SalesJournalStockRemovalFragment.this.getActivity(), salesReportDetailListVo));
                /*
                 * 单时间
                 */
                if (salesReportDetailListVo.getOutDate() != null) {
                    // The column shows the out date when present, and is cleared otherwise so a
                    // recycled row does not keep the text it had before.
                    holder.setText(R.id.txt_order_date, formatDate(salesReportDetailListVo.getOutDate()));
                } else {
                    holder.setText(R.id.txt_order_date, "");
                }
                /*
                 * 单数量
                 */
                holder.setText(R.id.txt_num_count, NumberFormatUtils.formatToInteger(salesReportDetailListVo.getTotalQty()));
                /*
                 * 单合计
                 */
                holder.setText(R.id.txt_money_count, formatAmount(salesReportDetailListVo.getTotalMoney()));
                /*
                 * 制单人
                 */
                holder.setText(R.id.txt_salesman, salesReportDetailListVo.getOperatorName());
                /*
                 * 设置间距
                 */
                holder.setPadding(4, getCount());
            }
        };
        // The adapter starts empty; rows arrive only through the loadPage callback.
        pullToRefreshListView.setAdapter(adapter);
    }

    private void initListView() {
        // BOTH enables pull-down, which reloads page 0, and pull-up, which loads pageIndex,
        // through refreshListener.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setOnItemClickListener(itemClickListener);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row also loads pageIndex. loadPage skips it while a later
                // page is already loading.
                showLoading();
                loadPage(pageIndex);
            }
        });
    }

    /**
     * 传递新的时间范围过滤，刷新列表
     */
    private void refreshWithFilters(Date startDate, Date endDate, String type) {
        // With a type the request carries three filters (start, end, type); without one only the
        // two date filters are sent, so no empty type value goes out. Both branches store the
        // dates as epoch milliseconds and restart from page 0.
        if (StringUtils.isNotEmpty(type) && (type != null)) {
            filters = new FieldFilter[3];
            LoadSalesReportDetailListAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
            LoadSalesReportDetailListAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
            LoadSalesReportDetailListAsyncTask.typeFieldFilter.setValue(type);
            filters[0] = LoadSalesReportDetailListAsyncTask.startDateFieldFilter;
            filters[1] = LoadSalesReportDetailListAsyncTask.endDateFieldFilter;
            filters[2] = LoadSalesReportDetailListAsyncTask.typeFieldFilter;
            loadPage(0);
        } else {
            filters = new FieldFilter[2];
            LoadSalesReportDetailListAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
            LoadSalesReportDetailListAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
            filters[0] = LoadSalesReportDetailListAsyncTask.startDateFieldFilter;
            filters[1] = LoadSalesReportDetailListAsyncTask.endDateFieldFilter;
            loadPage(0);
        }
    }

    /**
     * 加载销售流水列表
     *
     * @param page 加载分页
     */
    private void loadPage(final int page) {
        // Later pages go one at a time through loadingNextPage, so a pull-up and a last-row event
        // cannot both request the next page. Page 0 is never blocked, so a reload can run
        // alongside a later-page load.
        if (page > 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        LoadSalesReportDetailListAsyncTask task = new LoadSalesReportDetailListAsyncTask(getActivity(), page,
                listType, filters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalesReportDetailListAsyncTaskResult>() {

            @Override
            public void action(LoadSalesReportDetailListAsyncTaskResult result) {
                // The flag is cleared before any result check, so a failed or null result still
                // lets the next page load.
                if (page > 0) {
                    loadingNextPage = false;
                }
                // 如果任务返回结果不为空
                if (result != null) {
                    // Non-success results go to AsyncTaskUtils.handleMessage; only a page 0
                    // failure opens the error view, so a failed later page leaves the rows already
                    // shown in place.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), result,
                                Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        // 如果获取数据失败并且是第一页，就显示加载错误界面
                                        if (page == 0) {
                                            showLoadError(message);
                                        }
                                    }
                                });
                    } else {
                        salesReportList = result.getSalesReportDetailListVos();
                        // An empty page 0 clears the list. An empty later page only shows the
                        // no-more-data toast and leaves pageIndex unchanged, so the next pull-up
                        // asks for the same page again.
                        if (CollectionUtils.isEmpty(salesReportList)) {
                            showEmptyMessage(result, page);
                            if (page == 0) {
                                // 清除缓存的订单
                                adapter.notifyDataSetChanged(null);
                                // 停止上拉下拉动画
                                pullToRefreshListView.onRefreshComplete();
                            }
                        } else {
                            // Page 0 replaces the adapter contents and resets pageIndex to 1;
                            // later pages append and advance it by one.
                            if (page == 0) {
                                adapter.notifyDataSetChanged(salesReportList);
                                // 下次更新数据的页码
                                pageIndex = 1;
                            } else {
                                adapter.addItems(salesReportList);
                                pageIndex++;
                            }
                        }
                        // The error view is hidden only when rows arrived, so an empty first page
                        // leaves an earlier error view showing.
                        if (CollectionUtils.isNotEmpty(salesReportList)) {
                            loadErrorViewManager.hide();
                        }
                    }
                } else {
                    //走任务执行失败的流程,使用Toast提示
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Runs for success, failure and null results alike, so the pull animation and the
                // loading indicator stop on every outcome.
                pullToRefreshListView.onRefreshComplete();

                // 数据加载完成,将进度条取消
                dismissLoading();
            }

            // The retry click reloads from page 0, the only page whose failure opens this view.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadPage(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 列表项点击监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    private void showEmptyMessage(AsyncTaskResult result, int page) {

        //若第一页数据就为空，则直接提示无数据信息
        if (page == 0) {
            // An empty page 0 means the query matched nothing at all; an empty later page means
            // the end of the list was reached. The result is passed along with the string resource
            // that fits the case.
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result,
                    R.string.no_data));
            //如果数据分页大于0，说明该查询已经有数据过，则提示无更多数据信息
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result,
                    R.string.no_more_data));
        }
    }

    /**
     * 下拉/上拉刷新监听器
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            // 下拉刷新
            showLoading();
            loadPage(0);
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            // 上拉加载
            showLoading();
            loadPage(pageIndex);
        }
    };

    private SpannableStringBuilder formatAmount(BigDecimal value) {
        // The formatted text may carry a ten-thousand unit, which the check below looks for.
        String amount = NumberFormatUtils.formatToSmartGroupThousandDecimalS(value, 4);
        SpannableStringBuilder sb = new SpannableStringBuilder(amount);
        // When the amount text contains the ten-thousand unit string, its last character is drawn
        // at the small text size; EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is
        // inserted at its edges.
        if (amount.contains(getString(R.string.ten_thousand))) {
            sb.setSpan(new AbsoluteSizeSpan(
                            getResources()
                                    .getDimensionPixelSize(R.dimen.text_small)),
                    sb.length() - 1, sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end marker follows it, so the base class's
        // creation work is measured between them.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause is reported with the current visibility before the base class pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Begin and end markers bracket super.onResume so the base class's resume work is measured
        // between them.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "ue.ykx.view.SalesJournalStockRemovalFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "ue.ykx.view.SalesJournalStockRemovalFragment");
    }

    @Override
    public void onStart() {
        // As in onResume, the start is reported before super.onStart and its end after it, so the
        // base work falls inside the measurement.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.view.SalesJournalStockRemovalFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.view.SalesJournalStockRemovalFragment");
    }
}
