/*
 * Shows a brand's factory-fee report as a summary panel of totals and ratios above a paged list of
 * fee rows, each filled by its own async task. initData turns the fragment arguments into
 * whole-day dates and a brand name, then starts the summary load (setmParame → loadBrandAnalysis)
 * and the first list page (loadReportLists → loadFeeReportPage(0)). Both paths write the shared
 * fieldFilters array, and later list pages reuse whatever array was assigned last. Paging state
 * (pageIndex, pageLoading, listGeneration) is shared by the pull-to-refresh listener, the
 * last-item listener and the list callback, which all run through loadFeeReportPage.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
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
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadBrandAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadBrandAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.adapter.CommonAdapter;
import ue.ykx.adapter.ViewHolder;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 品牌透析费用Fragment类
 *
 * @see BaseActivity.BaseFragment
 */
@NBSInstrumented
public class BrandDialysisCostFragment extends BaseActivity.BaseFragment {
    /**
     * Trace handle for the NBS instrumentation hooks in the lifecycle methods at the end of the
     * class.
     */
    public NBSTraceUnit _nbs_trace;

    private TextView aggregateCostsText;// 费用合计
    private TextView notReceivedText;// 进账未收到
    private TextView unauditedText;// 账户未审核
    private TextView reimbursedText;// 财务已报销
    private TextView netChargeText;// 净费用金额
    private TextView actingMatRatioText;// 代费配比
    private TextView netExpenseRatioText;// 净费用配比
    private TextView costRatioText;// 费用配比
    /**
     * currentBalanceText shows the sale purity money, and the three ratio fields below are each a
     * percentage of that same amount.
     */
    private TextView currentBalanceText;// 当前结余金额

    private CommonAdapter<FeeReportVo> adapter;

    /**
     * Wraps the R.id.count summary area and shows an error-with-retry view over it when the
     * summary load fails.
     */
    private LoadErrorViewManager countLoadErrorManager;
    /**
     * Wraps the list view and shows a retry view only when the first page (page 0) fails.
     */
    private LoadErrorViewManager listLoadErrorManager;


    /**
     * Holds whichever filter array setmParame or loadReportLists built most recently; task
     * constructors read it when they are created.
     */
    private FieldFilter[] fieldFilters;

    private String brandName;
    private Date startDate;
    private Date endDate;
    private List<FeeReportVo> feeReports;
    private BrandAnalysisVo brandAnalysis;
    /**
     * Both strings hold "factoryFee": ReportType goes to the summary filter, and
     * ReportType_FactoryFee goes to the list filter and the list task constructor.
     */
    private String ReportType_FactoryFee = "factoryFee";
    private String ReportType = "factoryFee";
    private PullToRefreshSwipeMenuListView pullToRefreshListView;

    /**
     * Next page to request: 0 until the first page arrives, 1 after a non-empty page 0, then +1
     * for each non-empty later page.
     */
    private int pageIndex = 0;
    /**
     * True from the moment a list request is issued until a callback for it is handled; the
     * last-item listener checks it so it does not start overlapping requests.
     */
    private boolean pageLoading;
    /**
     * Bumped on every page-0 request so callbacks for later pages started before a refresh can be
     * recognised as stale and ignored.
     */
    private int listGeneration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.BrandDialysisCostFragment",
                container);
        View view = inflater.inflate(
                R.layout.fragment_brand_dialysis_promotion, container, false);

        // Views and the adapter must exist before initData starts the loads, because the callbacks
        // write into them.
        initViews(view);
        initData();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.BrandDialysisCostFragment");
        return view;
    }

    private void initViews(View view) {
        pullToRefreshListView = view
                .findViewById(R.id.lv_brand_dialysis_cost);

        countLoadErrorManager = new LoadErrorViewManager(getActivity(), view,
                view.findViewById(R.id.count));
        listLoadErrorManager = new LoadErrorViewManager(getActivity(), view,
                pullToRefreshListView);


        initTextViews(view);
        initAdapter();
        initListView();
    }

    private void initTextViews(View view) {
        aggregateCostsText = view.findViewById(
                R.id.txt_aggregate_costs);
        notReceivedText = view.findViewById(
                R.id.txt_in_has_not_received);
        unauditedText = view.findViewById(
                R.id.txt_account_has_not_been_audited);
        reimbursedText = view.findViewById(
                R.id.txt_reimbursed_expenses);
        netChargeText = view.findViewById(
                R.id.txt_net_charge_amount);
        actingMatRatioText = view.findViewById(
                R.id.txt_acting_mat_fee_ratio);
        netExpenseRatioText = view.findViewById(
                R.id.txt_net_expense_ratio);
        costRatioText = view.findViewById(
                R.id.txt_cost_ratio);
        currentBalanceText = view.findViewById(
                R.id.txt_current_balance_money);
    }

    private void initData() {
        // Start is moved to the first second and end to the last second of their days, so a
        // one-day range covers the whole day. The arguments must be present with Date values under
        // mStartDate and mEndDate.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        brandName = getArguments().getString("mBrandName");
        // Summary filters are built before the list filters, so fieldFilters ends up holding the
        // list-task array that later page requests use.
        setmParame(startDate, endDate, brandName, ReportType);
        loadReportLists(startDate, endDate, brandName, ReportType_FactoryFee);
    }


    private void initListView() {
        // BOTH enables pull-down (reload from page 0) and pull-up (next page), handled by
        // refreshListener.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // This fires every time the last row becomes visible, so it is skipped
                        // while a request is already loading.
                        if (pageLoading) {
                            return;
                        }
                        showLoading();
                        loadFeeReportPage(pageIndex);
                    }
                });
    }

    private void initAdapter() {
        adapter = new CommonAdapter<FeeReportVo>(getActivity(), R.layout.item_customer_analysis_cost) {
            @Override
            public void convert(int position, ViewHolder holder, FeeReportVo item) {
                holder.setText(R.id.txt_code_account, item.getName());
                holder.setText(R.id.txt_cost_amount, formatMoney(item.getFeeMoney()));
                // The fee rate is printed as it comes, with only a percent sign added, while the
                // amount goes through formatMoney.
                holder.setText(R.id.txt_cost_of, item.getFeeRate() + "%");
            }
        };
        pullToRefreshListView.setAdapter(adapter);
    }

    private void setmParame(Date startDate, Date endDate, String brandName, String ReportType) {
        fieldFilters = new FieldFilter[4];
        // The values are set on static filter objects of the task class, so the same objects are
        // reused on every call and their values are replaced each time.
        LoadBrandAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadBrandAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadBrandAnalysisReportAsyncTask.brandNamesFieldFilter.setValue(brandName);
        LoadBrandAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(ReportType);
        fieldFilters[0] = LoadBrandAnalysisReportAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadBrandAnalysisReportAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadBrandAnalysisReportAsyncTask.brandNamesFieldFilter;
        fieldFilters[3] = LoadBrandAnalysisReportAsyncTask.reportTypeFieldFilter;
        // The task is built inside loadBrandAnalysis from fieldFilters as it stands now, which is
        // why this call comes right after the array is filled.
        loadBrandAnalysis();
    }

    private void loadReportLists(Date startDate, Date endDate, String brandName, String ReportType) {
        fieldFilters = new FieldFilter[4];
        LoadBrandAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadBrandAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadBrandAnalysisReportListsAsyncTask.brandNamesFieldFilter.setValue(brandName);
        LoadBrandAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(ReportType);
        fieldFilters[0] = LoadBrandAnalysisReportListsAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadBrandAnalysisReportListsAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadBrandAnalysisReportListsAsyncTask.brandNamesFieldFilter;
        fieldFilters[3] = LoadBrandAnalysisReportListsAsyncTask.reportTypeFieldFilter;
        // Always starts from page 0, which also starts a new list generation.
        loadFeeReportPage(0);
    }

    private void loadBrandAnalysis() {
        // The result is kept in brandAnalysis only when the status is SUCCESS; otherwise
        // handleMessage reports the error and its callback puts the retry view over the summary
        // area.
        final LoadBrandAnalysisReportAsyncTask task = new LoadBrandAnalysisReportAsyncTask(getActivity(), fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                // A null result and a null BrandAnalysisVo both end in the retry view. A null
                // result also shows a toast. While attached, dismissLoading runs on every path.
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result,
                                Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        showError(message);
                                    }
                                });
                    } else {
                        brandAnalysis = result.getBrandAnalysisVo();
                        if (brandAnalysis != null) {
                            bindBrandAnalysis(brandAnalysis);
                            // The summary error view is hidden only after a successful bind, so an
                            // earlier retry view stays until a load returns data.
                            countLoadErrorManager.hide();
                        } else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), result,
                                    R.string.loading_fail));
                        }
                    }
                } else {
                    showError(AsyncTaskUtils.getMessageString(getActivity(), result,
                            R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result,
                            R.string.loading_fail));
                }
                dismissLoading();
            }

            private void showError(String message) {
                // The retry click runs loadBrandAnalysis again, which builds a new task from the
                // current fieldFilters value.
                countLoadErrorManager.show(message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                showLoading();
                                loadBrandAnalysis();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
            }
        });
        task.execute();
    }

    private void loadFeeReportPage(final int page) {
        // Example: page 2 is requested with generation 3, then a pull-down sends page 0 and raises
        // it to 4; when page 2 returns, 3 ≠ 4, so it is dropped instead of being appended to the
        // reloaded list.
        if (page == 0) {
            listGeneration++;
        }
        final int generation = listGeneration;
        // Set before the task starts so scroll events during the request are ignored by the
        // last-item listener.
        pageLoading = true;
        final LoadBrandAnalysisReportListsAsyncTask task = new LoadBrandAnalysisReportListsAsyncTask(getActivity(), page, ReportType_FactoryFee, fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportListsAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportListsAsyncTaskResult result) {
                if (!isAdded()) {
                    return;
                }
                // Page-0 callbacks are never dropped here, so pageLoading is cleared and the
                // refresh indicator stops after any reload.
                if (page != 0 && generation != listGeneration) {
                    return;
                }
                pageLoading = false;
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getApplication(), result,
                                Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                    @Override
                                    public void loadError(String message) {
                                        // Failures on later pages produce no retry view, only what
                                        // handleMessage itself shows, so rows already loaded stay
                                        // visible.
                                        if (page == 0) {
                                            showLoadError(message);
                                        }
                                    }
                                });
                    } else {
                        feeReports = result.getFeeReportVos();
                        // An empty later page leaves pageIndex unchanged, so the next pull-up or
                        // scroll to the end asks for the same page again and shows "no more data"
                        // if it is still empty.
                        if (CollectionUtils.isEmpty(feeReports)) {
                            showEmptyToast(result, page);
                            if (page == 0) {
                                // An empty first page clears the rows by passing null to the
                                // adapter.
                                adapter.notifyDataSetChanged(null);
                                pullToRefreshListView.onRefreshComplete();
                            }
                        } else {
                            if (page == 0) {
                                adapter.notifyDataSetChanged(feeReports);
                                // Page 0 replaces the rows and resets the counter to 1 whatever it
                                // was before, e.g. after pages 1–4 were loaded.
                                pageIndex = 1;
                            } else {
                                adapter.addItems(feeReports);
                                pageIndex++;
                            }
                        }
                        if (CollectionUtils.isNotEmpty(feeReports)) {
                            // Only non-empty data hides the list error view; an empty page keeps
                            // any earlier retry view.
                            listLoadErrorManager.hide();
                        }
                    }
                } else {
                    // A null result only shows a toast; unlike an error status on page 0, it shows
                    // no retry view.
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result,
                            R.string.loading_fail));
                }
                // Runs on every path that got past the two early returns, so the pull indicator
                // and loading dialog are closed after errors as well.
                pullToRefreshListView.onRefreshComplete();
                dismissLoading();
            }

            public void showLoadError(String message) {
                listLoadErrorManager.show(message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                showLoading();
                                loadFeeReportPage(0);
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
            }
        });

        task.execute();
    }
    /**
     * Picks the toast text by page: no data for the first page and no more data for later pages.
     */
    private void showEmptyToast(AsyncTaskResult result, int page) {
        if (page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result,
                    R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result,
                    R.string.no_more_data));
        }
    }

    /**
     * Assigned when the fragment is constructed, so it already exists when initListView registers
     * it.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadFeeReportPage(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            // Before any page has arrived pageIndex is 0, so a pull-up then behaves like a reload
            // and starts a new generation.
            loadFeeReportPage(pageIndex);
        }
    };

    private void bindBrandAnalysis(BrandAnalysisVo brandAnalysis) {
        // Net charge is approved factory fee minus prepaid fee. Example: approved 5000, prepaid
        // 1000 and sale purity 20000 give net 4000, acting ratio 1000/20000×100 = 5, net ratio 20
        // and cost ratio 25.
        BigDecimal netCharge = NumberUtils.subtract(brandAnalysis.getApprovedFactoryFeeMoney(), brandAnalysis.getPrepayFeeMoney());
        BigDecimal actingMatRatio = NumberUtils.divide(brandAnalysis.getPrepayFeeMoney(), brandAnalysis.getSalePurityMoney()).multiply(BigDecimal.valueOf(100));
        BigDecimal netExpenseRatio = NumberUtils.divide(netCharge, brandAnalysis.getSalePurityMoney()).multiply(BigDecimal.valueOf(100));
        BigDecimal costRatio = NumberUtils.divide(brandAnalysis.getApprovedFactoryFeeMoney(), brandAnalysis.getSalePurityMoney()).multiply(BigDecimal.valueOf(100));
        currentBalanceText.setText(formatMoney(brandAnalysis.getSalePurityMoney()));
        aggregateCostsText.setText(formatMoney(brandAnalysis.getApprovedFactoryFeeMoney()));
        notReceivedText.setText(formatMoney(brandAnalysis.getUnFinishedFactoryFeeMoney()));
        // unauditedText shows the paid factory fee and reimbursedText shows the prepaid fee, which
        // is also the amount subtracted in netCharge.
        unauditedText.setText(formatMoney(brandAnalysis.getPaidFactoryFeeMoney()));
        reimbursedText.setText(formatMoney(brandAnalysis.getPrepayFeeMoney()));
        netChargeText.setText(formatMoney(netCharge));
        actingMatRatioText.setText(NumberFormatUtils.formatToGroupDecimal(actingMatRatio) + "%");
        netExpenseRatioText.setText(NumberFormatUtils.formatToGroupDecimal(netExpenseRatio) + "%");
        costRatioText.setText(NumberFormatUtils.formatToGroupDecimal(costRatio) + "%");
    }

    /**
     * 格式化金额输出结果
     */
    private SpannableStringBuilder formatMoney(BigDecimal value) {
        // When the formatted integer contains the ten_thousand string, its last character is drawn
        // at the text_small size; this relies on that unit being the final character of the text.
        String text = NumberFormatUtils.formatToInteger(value);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (text.contains(getString(R.string.ten_thousand))) {
            // 33 = SPAN_EXCLUSIVE_EXCLUSIVE
            builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), builder.length() - 1, builder.length(), 33);
        }
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each NBS lifecycle hook pairs a begin call before super with an end call after it,
        // except onPause, which reports only before super.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.BrandDialysisCostFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.BrandDialysisCostFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.report.BrandDialysisCostFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.BrandDialysisCostFragment");
    }
}
