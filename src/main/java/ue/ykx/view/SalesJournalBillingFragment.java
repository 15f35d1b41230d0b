/*
 * Shows a paged list of sales report detail rows for a date range and optional status, loading
 * each page through LoadSalesReportDetailListAsyncTask. initViews reads the range and a status
 * label from the arguments and turns them into field filters with applyFilters, which requests
 * page 0; it then builds the adapter and list listeners. Pulling down reloads page 0 and replaces
 * the rows, while pulling up or reaching the last row requests pageIndex and appends. pageIndex
 * advances only in the load callback, and loadingNextPage stops a second later-page request from
 * starting while one is running.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
public class SalesJournalBillingFragment extends BaseActivity.BaseFragment {
    public NBSTraceUnit _nbs_trace;
    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<SalesReportDetailListVo> adapter;
    private List<SalesReportDetailListVo> salesReportList;
    /**
     * The callback sets this to 1 after a non-empty page 0 and adds one after each non-empty later
     * page, so an empty page leaves it unchanged and the same page is requested again.
     */
    private int pageIndex = 0;//下一次加载的页码
    /**
     * Guards only requests for page > 0; page 0 loads always start.
     */
    private boolean loadingNextPage = false;

    /**
     * Built by applyFilters and passed to every task; it holds references to the task class's
     * static filter objects, whose values applyFilters overwrites.
     */
    private FieldFilter[] fieldFilters;
    private LoadErrorViewManager loadErrorManager;

    private Date startDate = null;
    private Date endDate = null;
    /**
     * Static, so every instance of this fragment shares the list type, which is read each time a
     * task is created.
     */
    public static String listType = LoadSalesReportDetailListAsyncTask.LIST_TYPE_ORDER;
    private String typeCode = null;
    private String statusLabel = null;




    //Item的点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click only reports to the instrumentation; no row action follows.
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    //PullToRefreshSwipeMenuListView的刷新和加载监听
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {


        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            // Page 0 replaces the adapter contents and, on success, resets pageIndex to 1.
            loadPage(0);


        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {

            showLoading();
            // Requests the next page; loadPage skips it while another later-page load is running.
            loadPage(pageIndex);

        }
    };

    public SalesJournalBillingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.view.SalesJournalBillingFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_sales_journal_billing, container, false);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.view.SalesJournalBillingFragment");
        return view;
    }

    private void initViews(View view) {

        listView = view.findViewById(R.id.lv_sales_journal);
        loadErrorManager = new LoadErrorViewManager(getActivity(), view, listView);
        // The range is widened to whole days, the start to its first second and the end to its
        // last second; getArguments() is dereferenced, so the fragment needs arguments.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("noConfirmStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("noConfirmEndDate"));
        // A display label such as 未审核, which toTypeCode maps to a type code.
        statusLabel = getArguments().getString("mProjectColon");

        //如果有设置值，设置startDate、endDate、typeCode,
        if(startDate!=null && endDate!=null && StringUtils.isNotEmpty(statusLabel)){
            // applyDateRange already builds the filters from these values and requests page 0.
            applyDateRange(startDate ,endDate ,statusLabel);
            // A label outside the four known ones gives an empty code, which the check below
            // replaces with TYPE_ALL.
            typeCode = toTypeCode(statusLabel);
        }

        //没有设置值，单据状态默认‘全部’，日期默认为当天
        if(startDate==null)
            startDate = DateUtils.getFirstSecondOfToday();
        if(endDate==null)
            endDate = DateUtils.getLastSecondOfToday();

        if(StringUtils.isEmpty(typeCode))
            typeCode = LoadSalesReportDetailListAsyncTask.TYPE_ALL;

        // Runs in every case, so the filters reflect the final dates and type; it requests page 0
        // before the adapter and listeners below exist.
        applyFilters(startDate, endDate, typeCode);


        initAdapter();
        initListView();

    }

    private void applyDateRange(Date startDate, Date endDate, String typeCode) {
        // The third parameter is a status label, not a code: it goes through toTypeCode, and the
        // dates are normalized again to whole days.
        applyFilters(DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime(), DateUtils.getLastSecondOfTheDay(endDate), toTypeCode(typeCode));
    }

    /**
     * Maps the four status labels to task constants, e.g. 已出库 to TYPE_SHIPPED; null or any other
     * text gives an empty string.
     */
    private String toTypeCode(String typeCode) {
        if (typeCode != null) {
            switch (typeCode){
                case "全部":return LoadSalesReportDetailListAsyncTask.TYPE_ALL;
                case "未审核":return LoadSalesReportDetailListAsyncTask.TYPE_CREATE;
                case "审核未出库":return LoadSalesReportDetailListAsyncTask.TYPE_APPROVED;
                case "已出库":return LoadSalesReportDetailListAsyncTask.TYPE_SHIPPED;
            }
        }
        return "";
    }


    private void initAdapter() {


        adapter = new CommonAdapter<SalesReportDetailListVo>(getActivity(), R.layout.item_sales_journal_billing) {
            @Override
            public void convert(int position, ViewHolder holder, SalesReportDetailListVo genericObject) {

                holder.setText(R.id.txt_customer_name, genericObject.getCustomerName());
                holder.setText(R.id.txt_customer_number, genericObject.getCustomerCode());
                holder.setText(R.id.txt_pay_code, Utils.addTag(getActivity(), genericObject));
                if(genericObject.getOrderDate() != null) {
                    // Order dates appear as yyyy-MM-dd; a null date sets the field to an empty
                    // string.
                    String dateString = new SimpleDateFormat("yyyy-MM-dd").format(genericObject.getOrderDate());
                    holder.setText(R.id.txt_order_date, dateString);
                } else {
                    holder.setText(R.id.txt_order_date, "");
                }
                holder.setText(R.id.txt_num_count, NumberFormatUtils.formatToInteger(genericObject.getTotalQty()));
                // Money goes through formatAmount, which may shrink a trailing unit character.
                holder.setText(R.id.txt_money_count, formatAmount(genericObject.getTotalMoney()));
                holder.setText(R.id.txt_salesman, genericObject.getOperatorName());
                holder.setPadding(4, getCount());
            }
        };

        listView.setAdapter(adapter);
    }

    private void initListView() {

        // BOTH turns on both the pull-down and the pull-up callbacks of refreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setShowBackTop(true);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnRefreshListener(refreshListener);

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                SalesJournalBillingFragment.this.showLoading();
                // Reaching the last row requests the same page as a pull-up; when pageIndex is
                // above 0, loadingNextPage lets only one of them through.
                loadPage(pageIndex);


            }
        });
    }

    private void applyFilters(Date startDate, Date endDate, String typeCode) {

        // A non-empty code adds the type filter as a third entry; otherwise only the two date
        // filters are sent.
        if (StringUtils.isNotEmpty(typeCode) && typeCode != "") {

            fieldFilters = new FieldFilter[3];
            // Dates are sent as epoch milliseconds.
            LoadSalesReportDetailListAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
            LoadSalesReportDetailListAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
            LoadSalesReportDetailListAsyncTask.typeFieldFilter.setValue(typeCode);
            fieldFilters[0] = LoadSalesReportDetailListAsyncTask.startDateFieldFilter;
            fieldFilters[1] = LoadSalesReportDetailListAsyncTask.endDateFieldFilter;
            fieldFilters[2] = LoadSalesReportDetailListAsyncTask.typeFieldFilter;
            // Each filter change restarts from page 0.
            loadPage(0);

        } else {
            fieldFilters = new FieldFilter[2];
            LoadSalesReportDetailListAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
            LoadSalesReportDetailListAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
            fieldFilters[0] = LoadSalesReportDetailListAsyncTask.startDateFieldFilter;
            fieldFilters[1] = LoadSalesReportDetailListAsyncTask.endDateFieldFilter;
            loadPage(0);
        }
    }

    private void loadPage(int page) {

        // Example: with pageIndex 3, the last-row listener and a pull-up both call loadPage(3).
        // The first sets the flag, the second returns, and the flag clears when the callback runs.
        // Page 0 skips this check.
        if (page > 0) {
            if (loadingNextPage) {
                return;
            }
            loadingNextPage = true;
        }
        LoadSalesReportDetailListAsyncTask task = new LoadSalesReportDetailListAsyncTask(getActivity(), page, listType, fieldFilters, null);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalesReportDetailListAsyncTaskResult>() {
            @Override
            public void action(LoadSalesReportDetailListAsyncTaskResult result) {

                // Clears the flag only for the kind of request that set it.
                if (page > 0) {
                    loadingNextPage = false;
                }
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        // On a failed status, the error view with its retry button appears only
                        // for page 0; later-page failures go only through handleMessage.
                        AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                if (page == 0) {
                                    showLoadError(errorMessage);
                                }
                            }
                        });
                    } else {
                        // Holds only the rows of the page just loaded, not the whole list.
                        salesReportList = result.getSalesReportDetailListVos();
                        if (CollectionUtils.isEmpty(salesReportList)) {
                            // An empty page 0 clears the list; an empty later page keeps the rows
                            // shown and leaves pageIndex unchanged.
                            showEmptyToast(result, page);
                            if (page == 0) {
                                adapter.notifyDataSetChanged(null);
                                listView.onRefreshComplete();
                            }
                        } else if (page == 0) {
                            // Example: a non-empty page 0 sets pageIndex to 1; the next pull-up
                            // loads page 1 and, if it has rows, moves pageIndex to 2.
                            adapter.notifyDataSetChanged(salesReportList);
                            pageIndex = 1;
                        } else {
                            adapter.addItems(salesReportList);
                            pageIndex++;
                        }
                        if (CollectionUtils.isNotEmpty(salesReportList)) {
                            // Rows arrived, so any earlier error view is removed.
                            loadErrorManager.hide();
                        }
                    }
                } else {
                    // A null result only shows a toast; the list keeps its rows.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.loading_fail));
                }
                // Runs on every path, so the pull indicator and the loading dialog end whether the
                // load succeeded, failed or was empty.
                listView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String msg) {
                // The retry button shows loading and reloads page 0 with the current filters.
                loadErrorManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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

    private void showEmptyToast(AsyncTaskResult result, int page) {
        if (page == 0) {
            // Shows no_data for an empty first page and no_more_data when paging past the end.
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getApplication(), result, R.string.no_more_data));
        }
    }


    private SpannableStringBuilder formatAmount(BigDecimal amount) {
        String formatAmount = NumberFormatUtils.formatToSmartGroupThousandDecimalS(amount, 4);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(formatAmount);
        // When the formatted text contains the ten_thousand string, only its last character is set
        // to text_small.
        if (formatAmount.contains(getString(R.string.ten_thousand))) {
            spanBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    spanBuilder.length() - 1, spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanBuilder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override wraps its super call in NBS session or trace calls.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.view.SalesJournalBillingFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.view.SalesJournalBillingFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.view.SalesJournalBillingFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.view.SalesJournalBillingFragment");
    }

}
