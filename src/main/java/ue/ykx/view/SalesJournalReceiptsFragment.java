/*
 * Shows a paged list of sales-journal receipt rows for a date range and receipt type taken from
 * the fragment arguments. The view setup reads the arguments, builds the query filters and starts
 * the first page load, and the adapter then binds each returned row. Page 0 replaces the list, and
 * later pages come from pull-up or from reaching the last item, which append rows and advance the
 * stored page counter. A flag blocks a second next-page request while one is still running. The
 * lifecycle overrides only wrap the superclass calls with monitoring hooks.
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

@NBSInstrumented
public class SalesJournalReceiptsFragment extends BaseActivity.BaseFragment {

    /**
     * Trace handle used by the monitoring instrumentation; nothing else in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    private PullToRefreshSwipeMenuListView listView;
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Index of the next page to request. It stays 0 until the first page succeeds with rows, then
     * becomes 1 and grows by one for each further non-empty page.
     */
    private int pageIndex = 0;
    /**
     * Set only while a non-zero page is loading, so pull-up and last-item callbacks do nothing
     * until that load's callback clears it; page 0 reloads ignore it.
     */
    private boolean loadingNextPage = false;
    /**
     * Static, so every instance shares this list type; each task created here receives it
     * unchanged.
     */
    public static String listType = LoadSalesReportDetailListAsyncTask.LIST_TYPE_RECEIPT;

    /**
     * Rebuilt by applyFilters and reused unchanged by every later page request, so paging always
     * uses the range and type chosen when the view was created.
     */
    private FieldFilter[] filters;

    private Date startDate = null;
    private Date endDate = null;
    private String receiptType = null;
    /**
     * Holds only the rows from the most recent response, not the whole list shown by the adapter.
     */
    private List<SalesReportDetailListVo> salesReports;
    private String journalType;
    private CommonAdapter<SalesReportDetailListVo> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.view.SalesJournalReceiptsFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_sales_journal_receipts, container, false);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.view.SalesJournalReceiptsFragment");
        return view;
    }

    private void initViews(View view) {
        listView = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.lv_sales_journal);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view, listView);
        // Argument keys must match what the launching screen puts in the bundle. The start date is
        // expanded to the first second of its day and the end date to the last second, so the
        // range covers both whole days.
        Date dateEndDate = (Date) getArguments().getSerializable("noConfirmStartDate");
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(dateEndDate).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("noConfirmEndDate"));
        journalType = getArguments().getString("mProjectColon");
        // An unknown label maps to an empty string, which the check below then replaces with the
        // outbound-receipt type.
        if (StringUtils.isNotEmpty(journalType)) {
            receiptType = mapReceiptType(journalType);
        }
        // Falls back to today's bounds when an argument did not yield a date.
        if (startDate == null) {
            startDate = DateUtils.getFirstSecondOfToday();
        }
        if (endDate == null) {
            endDate = DateUtils.getLastSecondOfToday();
        }
        if (StringUtils.isEmpty(receiptType)) {
            receiptType = LoadSalesReportDetailListAsyncTask.TYPE_OUTRECEIPT;
        }

        // Filters must be built before the adapter exists, but the first load is asynchronous, so
        // its callback runs after setupAdapter and initListView have finished.
        applyFilters(startDate, endDate, receiptType);
        setupAdapter();
        initListView();
    }

    private String formatDate(Date date) {
        // A new formatter is created per call, giving a year-month-day string with no time part.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Maps each of the three journal labels to its receipt-type constant. Any other value,
     * including null, gives an empty string.
     */
    private String mapReceiptType(String journalType) {
        if (journalType != null) {
            switch (journalType) {
                case "当天出库收款":
                    return LoadSalesReportDetailListAsyncTask.TYPE_OUTRECEIPT;
                case "预收款项":
                    return LoadSalesReportDetailListAsyncTask.TYPE_PRERECEIPT;
                case "清欠":
                    return LoadSalesReportDetailListAsyncTask.TYPE_CLEARRECEIPT;
            }
        }
        return "";
    }


    /**
     * Binds one row per report item. Rows are recycled, so both branches must set every label and
     * the bottom layout's visibility, or a row would keep values from a previous item.
     */
    private void setupAdapter() {
        adapter = new CommonAdapter<SalesReportDetailListVo>(getActivity(),
                R.layout.item_sales_journal_stock_removal) {
            @Override
            public void convert(int position, ViewHolder viewHolder, SalesReportDetailListVo salesReportDetailListVo) {
                viewHolder.setText(R.id.txt_customer_name, salesReportDetailListVo.getCustomerName());
                viewHolder.setText(R.id.txt_customer_number, salesReportDetailListVo.getCustomerCode());
                // The pay-code cell receives whatever Utils.addTag builds from the whole row
                // object.
                viewHolder.setText(R.id.txt_pay_code, Utils.addTag(SalesJournalReceiptsFragment.this.getActivity(), salesReportDetailListVo));
                // 预收款项显示收款日期和业务员，隐藏底部；否则显示下单日期、数量和业务员
                if (StringUtils.isNotEmpty(journalType) && "预收款项".equals(journalType)) {
                    // In the pre-receipt view the quantity slot is relabelled as salesman and
                    // shows the operator name, so no quantity is shown.
                    viewHolder.setText(R.id.tv_date, R.string.receive_date_colon);
                    viewHolder.setText(R.id.tv_num_count, R.string.salesman_colon);
                    viewHolder.setText(R.id.txt_num_count, salesReportDetailListVo.getOperatorName());
                    viewHolder.getView(R.id.layout_bottom).setVisibility(View.GONE);
                } else {
                    viewHolder.setText(R.id.tv_date, R.string.order_date_colon);
                    viewHolder.setText(R.id.txt_num_count, NumberFormatUtils.formatToInteger(salesReportDetailListVo.getTotalQty()));
                    viewHolder.setText(R.id.txt_salesman, salesReportDetailListVo.getOperatorName());
                    viewHolder.getView(R.id.layout_bottom).setVisibility(View.VISIBLE);
                }
                // If the order date is null, the date text is cleared.
                if (salesReportDetailListVo.getOrderDate() != null) {
                    viewHolder.setText(R.id.txt_order_date, formatDate(salesReportDetailListVo.getOrderDate()));
                } else {
                    viewHolder.setText(R.id.txt_order_date, "");
                }
                // Money text may carry a shrunken last character; see formatMoney.
                viewHolder.setText(R.id.txt_money_count, formatMoney(salesReportDetailListVo.getTotalMoney()));
                viewHolder.setPadding(4, getCount());
            }
        };
        listView.setAdapter(adapter);
    }

    private void initListView() {
        // BOTH enables pull-down (reload page 0) and pull-up (load the next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the end triggers the same next-page load as pull-up, and the flag stops
                // both from firing twice.
                if (loadingNextPage) return;
                showLoading();
                loadPage(pageIndex);
            }
        });
    }

    private void applyFilters(Date startDate, Date endDate, String receiptType) {
        // Filter values are set on static filter objects of the task class, and the array holds
        // those same objects. With three filters, the type filter restricts rows to the chosen
        // receipt type; with two, only the date range applies.
        if (StringUtils.isNotEmpty(receiptType) && receiptType != "") {
            filters = new FieldFilter[3];
            LoadSalesReportDetailListAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
            LoadSalesReportDetailListAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
            LoadSalesReportDetailListAsyncTask.typeFieldFilter.setValue(receiptType);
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
     * The parameter shadows the field. The callback checks this captured value to tell a
     * first-page load from an append, then updates the field only on success.
     */
    private void loadPage(final int pageIndex) {
        if (pageIndex != 0) loadingNextPage = true;
        LoadSalesReportDetailListAsyncTask task = new LoadSalesReportDetailListAsyncTask(getActivity(), pageIndex, listType, filters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalesReportDetailListAsyncTaskResult>() {
            @Override
            public void action(LoadSalesReportDetailListAsyncTaskResult result) {
                if (result != null) {
                    // On a failed status, the error panel with a retry button appears only for
                    // page 0. A failed later page keeps the rows already shown and leaves the page
                    // counter unchanged.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD,
                                new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        if (pageIndex == 0) showLoadError(message);
                                    }
                                });
                    } else {
                        salesReports = result.getSalesReportDetailListVos();
                        // An empty page 0 clears the list and keeps the counter at 0. An empty
                        // later page only shows the no-more-data toast and leaves the counter
                        // unchanged, so the next scroll asks for the same page again.
                        if (CollectionUtils.isEmpty(salesReports)) {
                            showNoDataToast(result, pageIndex);
                            if (pageIndex == 0) {
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            }
                        } else {
                            // Worked case: the first load of page 0 returns rows and the counter
                            // becomes 1. The next pull-up requests page 1, and once it succeeds
                            // the counter becomes 2.
                            if (pageIndex == 0) {
                                adapter.notifyDataSetChanged(salesReports);
                                SalesJournalReceiptsFragment.this.pageIndex = 1;
                            } else {
                                adapter.addItems(salesReports);
                                SalesJournalReceiptsFragment.this.pageIndex++;
                            }
                        }
                        if (CollectionUtils.isNotEmpty(salesReports)) {
                            loadErrorViewManager.hide();
                        }
                    }
                } else {
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // The flag is cleared on every outcome, including a null result and a failed
                // status, so a failed next-page load does not block later attempts.
                if (pageIndex != 0) loadingNextPage = false;
                listView.onRefreshComplete();
                dismissLoading();
            }

            // The retry button reloads from page 0, which replaces any rows and resets the counter
            // on success.
            public void showLoadError(String message) {
                loadErrorViewManager.show(message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(
                                    View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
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
     * Page 0 gets the no-data message and later pages get the no-more-data message, unless the
     * result carries its own message.
     */
    private void showNoDataToast(AsyncTaskResult result, int pageIndex) {
        if (pageIndex == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result,
                    R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result,
                    R.string.no_more_data));
        }
    }

    /**
     * Formats the amount with four as the formatter's numeric argument. When the text contains the
     * ten-thousand unit string, its last character is set to the small text size.
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        String num = NumberFormatUtils.formatToSmartGroupThousandDecimalS(money, 4);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(num);
        if (num.contains(getString(R.string.ten_thousand))) {
            spannableStringBuilder.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    spannableStringBuilder.length() - 1, spannableStringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.view.SalesJournalReceiptsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.view.SalesJournalReceiptsFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.view.SalesJournalReceiptsFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.view.SalesJournalReceiptsFragment");
    }

    /**
     * Item clicks only enter and exit instrumentation; no row action is performed.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadPage(0);
        }

        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Same guard as the last-item listener. The request uses the field, the next page
            // index, not the callback's page number.
            if (loadingNextPage) return;
            showLoading();
            loadPage(SalesJournalReceiptsFragment.this.pageIndex);
        }
    };
}
