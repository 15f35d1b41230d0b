/*
 * Shows the itemised fee lines behind one row of a fee report: customer, internal or supplier
 * fees, chosen by the report type passed in the intent. The intent's filters are rebuilt into
 * filter arrays, or a this-month date range is used when none were passed. A header shows the
 * row's totals, and a paged, pull-to-refresh list is filled by one of three async loaders. The
 * loaders share the adapter, the page counter and the error view. Each lifecycle method wraps its
 * super call in instrumentation calls.
 */
package ue.ykx.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.report.asynctask.LoadFactoryReportDetailAsyncTask;
import ue.core.report.asynctask.LoadFeeReportDetailAsyncTask;
import ue.core.report.asynctask.LoadInnerReportDetailAsyncTask;
import ue.core.report.asynctask.result.LoadFactoryReportDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadFeeReportDetailAsyncTaskResult;
import ue.core.report.asynctask.result.LoadInnerReportDetailAsyncTaskResult;
import ue.core.report.vo.FeeDetailReportVo;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.ListAsyncTaskCallback;
import ue.ykx.util.LoadErrorViewManager;

/**
 * 报表费用明细
 */
@NBSInstrumented
public class FeeReposrtDetailsActivity extends BaseActivity {
    /**
     * Trace handle declared for the instrumentation library; nothing in this class reads or writes
     * it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Decides which loader, which filter array and which row label are used. parseIntent
     * overwrites it from the intent, so the initial value is replaced on every launch.
     */
    private String reportType = "customer_fee";

    /**
     * Anchored on the list view so a load error can cover the list and offer a retry.
     */
    private LoadErrorViewManager errorViewManager;

    private TextView customerNameView;
    private TextView totalFeeView;
    private TextView shipmentAmountView;
    private TextView feeRatioView;

    private PullToRefreshSwipeMenuListView listView;
    private CommonAdapter<FeeDetailReportVo> adapter;

    /**
     * Summary row received from the caller. It feeds the header totals, and its name is sent to
     * every detail query.
     */
    private FeeReportVo feeReport;

    /**
     * Index passed to the next append load: set to 1 after a first-page load, then grown by each
     * appended result's totalCount.
     */
    private int page;

    /**
     * Filters for the customer and supplier reports; insideFeeFilters serves only the internal
     * report.
     */
    private FieldFilterParameter[] mParams;
    private FieldFilterParameter[] insideFeeFilters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_report_details);
        // Must run before initViews, which reads feeReport and starts the first load with the
        // parsed filters.
        parseIntent();
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        feeReport = (FeeReportVo) intent.getSerializableExtra("fee_report_details");
        // The intent must carry this key: the equals call below runs on the returned value with no
        // null check.
        reportType = intent.getStringExtra("fee_report_details_key");
        // Number of indexed filter extras; 0 when the caller sent none, which selects the default
        // date range.
        int screenCount = intent.getIntExtra("screen", 0);
        int insideFeeScreenCount = intent.getIntExtra("inside_fee_screen", 0);
        mParams = new FieldFilterParameter[screenCount];
        insideFeeFilters = new FieldFilterParameter[insideFeeScreenCount];

        // Only the filter array matching the report type is filled; the other keeps its null slots
        // from the sizing above.
        if (reportType.equals("inside_fee")) {
            if (insideFeeScreenCount > 0) {
                for (int m = 0; m < insideFeeScreenCount; m++) {
                    // Filters are stored under the prefix plus an index, so a count of 2 reads
                    // "inside_fee_screen0" and "inside_fee_screen1".
                    FieldFilterParameter screen = (FieldFilterParameter) intent.getSerializableExtra("inside_fee_screen" + String.valueOf(m));
                    insideFeeFilters[m] = screen;
                }
            } else {
                // No filters sent: the array is replaced by a greater-or-equal and a less-or-equal
                // bound on the apply date, from the first to the last second of the current month.
                long startDate = DateUtils.getFirstSecondOfThisMonth().getTime();
                long endDate = DateUtils.getLastSecondOfThisMonth().getTime();
                insideFeeFilters = new FieldFilterParameter[]{
                        new FieldFilterParameter(
                                "applys_date",
                                "applys_datebegin_date",
                                null,
                                FieldFilter.ge("startDate", Long.valueOf(startDate))),
                        new FieldFilterParameter(
                                "applys_date",
                                "applys_dateend_date",
                                null,
                                FieldFilter.le("endDate", Long.valueOf(endDate)))
                };
            }
        } else {
            if (screenCount > 0) {
                for (int i = 0; i < screenCount; i++) {
                    FieldFilterParameter screen = (FieldFilterParameter) intent.getSerializableExtra("screen" + String.valueOf(i));
                    mParams[i] = screen;
                }
            } else {//默认时间为本月时间
                // Same default range for the other reports, but built through
                // DateUtils.backMonthTime from this month's first and last second.
                mParams = DateUtils.backMonthTime(
                        DateUtils.getFirstSecondOfThisMonth().getTime(),
                        DateUtils.getLastSecondOfThisMonth().getTime());
            }
        }
    }

    private void initViews() {
        setTitle(R.string.fee_report_detail);
        showBackKey();

        // Created before the list is set up; it only needs the view reference.
        errorViewManager = new LoadErrorViewManager(this, findViewById(R.id.lv_fee_report_details));

        customerNameView = (TextView) findViewById(R.id.txt_customer_name);
        totalFeeView = (TextView) findViewById(R.id.txt_total_fee);
        shipmentAmountView = (TextView) findViewById(R.id.txt_shipment_amount);
        feeRatioView = (TextView) findViewById(R.id.txt_fee_ratio);

        customerNameView.setText(feeReport.getName());
        totalFeeView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(feeReport.getFeeMoney()));
        shipmentAmountView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(feeReport.getTotalMoney()));
        // The percent sign comes from a string resource and is appended after formatting, so the
        // ratio is assumed to already be in percent units.
        feeRatioView.setText(NumberFormatUtils.formatToSmartGroupThousandDecimal(feeReport.getFeeRate()) + getString(R.string.per_cent));

        // The adapter has to exist before initListView hands it to the list.
        initAdapter();
        initListView();

        // The first load starts at index 0, which replaces the list contents and resets page to 1.
        showLoading();
        loadingData(0);
    }

    private void initAdapter() {
        adapter = new CommonAdapter<FeeDetailReportVo>(this, R.layout.item_fee_report_details) {
            @Override
            public void convert(int position, ViewHolder holder, FeeDetailReportVo item) {
                if (FeeReposrtDetailsActivity.this.reportType.equals("inside_fee")) {
                    holder.setText(R.id.tv_name, FeeReposrtDetailsActivity.this.getString(R.string.salesman_colon));
                } else if (FeeReposrtDetailsActivity.this.reportType.equals("factory_fee")){
                    holder.setText(R.id.tv_name, FeeReposrtDetailsActivity.this.getString(R.string.supplier_colon));
                } else {
                    holder.setText(R.id.tv_name, FeeReposrtDetailsActivity.this.getString(R.string.customer_colon));
                }

                holder.setText(R.id.txt_name, item.getName());
                holder.setText(R.id.txt_total_fee, NumberFormatUtils.formatToSmartGroupThousandDecimal(item.getFeeMoney()));
                // Alternates row shading: even positions such as 0 and 2 get the main background,
                // odd positions get gray.
                if (position % 2 == 0) {
                    holder.setBackground(R.id.layout_back, R.color.main_background);
                } else {
                    holder.setBackground(R.id.layout_back, R.color.background_gray);
                }
            }
        };
    }

    private void initListView() {
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_fee_report_details);
        listView.setAdapter(adapter);
        listView.setShowBackTop(true);
        // BOTH enables pulling down to reload and pulling up to append.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        // Reaching the last visible row appends the next page, the same call as a pull-up.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                FeeReposrtDetailsActivity.this.loadingData(page);
            }
        });
    }

    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadingData(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadingData(page);
        }
    };

    /**
     * Routes to the loader for the current report type. An unrecognised type starts no load, so a
     * loading indicator shown by the caller stays up.
     */
    private void loadingData(int pageIndex) {
        if (reportType.equals("customer_fee")) {
            loadCustomerFeeDetails(pageIndex);
        } else if (reportType.equals("inside_fee")) {
            loadInsideFeeDetails(pageIndex);
        } else if (reportType.equals("factory_fee")) {
            loadFactoryFeeDetails(pageIndex);
        }
    }

    private void loadCustomerFeeDetails(final int pageIndex){
        // Queries by the summary row's name with the shared filters; the null arguments are left
        // for the task to handle.
        LoadFeeReportDetailAsyncTask task = new LoadFeeReportDetailAsyncTask(this, pageIndex, null, feeReport.getName(), mParams, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadFeeReportDetailAsyncTaskResult, FeeDetailReportVo>(this, pageIndex) {

            @Override
            public void callback(List<FeeDetailReportVo> feeReportVos, int totalCount) {
                // Index 0 replaces the adapter's items. Any other index appends, and page grows by
                // totalCount as reported for that load.
                if(pageIndex == 0) {
                    adapter.notifyDataSetChanged(feeReportVos);
                    page = 1;
                } else {
                    adapter.addItems(feeReportVos);
                    page += totalCount;
                }
                // Ends the pull animation whether the load came from a pull, a scroll to the end,
                // or the initial call.
                listView.onRefreshComplete();
                // The error view is hidden only when rows arrived; an empty result leaves it as it
                // was.
                if(CollectionUtils.isNotEmpty(feeReportVos)) {
                    errorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                // The retry button reloads from index 0 instead of repeating the failed index, so
                // a retry after a failed append replaces the list.
                errorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    private void loadInsideFeeDetails(final int pageIndex) {
        // Same flow as the customer loader, but it uses the internal-fee filters, which default to
        // an apply-date range.
        LoadInnerReportDetailAsyncTask task = new LoadInnerReportDetailAsyncTask(this, pageIndex, null, feeReport.getName(), insideFeeFilters, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadInnerReportDetailAsyncTaskResult, FeeDetailReportVo>(this, pageIndex) {

            @Override
            public void callback(List<FeeDetailReportVo> feeReportVos, int totalCount) {
                // Same paging rule as the other loaders: a first page replaces the items and sets
                // page to 1, a later page appends and adds totalCount.
                if(pageIndex == 0) {
                    adapter.notifyDataSetChanged(feeReportVos);
                    page = 1;
                } else {
                    adapter.addItems(feeReportVos);
                    page += totalCount;
                }
                listView.onRefreshComplete();
                if(CollectionUtils.isNotEmpty(feeReportVos)) {
                    errorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                errorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    private void loadFactoryFeeDetails(final int pageIndex) {
        // Supplier variant: it shares mParams with the customer report and differs only in the
        // task type.
        LoadFactoryReportDetailAsyncTask task = new LoadFactoryReportDetailAsyncTask(this, pageIndex, null, feeReport.getName(), mParams, null);
        task.setAsyncTaskCallback(new ListAsyncTaskCallback<LoadFactoryReportDetailAsyncTaskResult, FeeDetailReportVo>(this, pageIndex) {

            @Override
            public void callback(List<FeeDetailReportVo> feeReportVos, int totalCount) {
                if(pageIndex == 0) {
                    adapter.notifyDataSetChanged(feeReportVos);
                    page = 1;
                } else {
                    adapter.addItems(feeReportVos);
                    page += totalCount;
                }
                listView.onRefreshComplete();
                if(CollectionUtils.isNotEmpty(feeReportVos)) {
                    errorViewManager.hide();
                }
                dismissLoading();
            }

            @Override
            public void loadError(String message) {
                errorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadingData(0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the key press before normal handling; the result of the super call is returned
        // unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Begin and end calls bracket the super call so the instrumentation can time the restart.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The start is reported to the application state monitor before the super call, and onStop
        // reports the stop in the same way.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
