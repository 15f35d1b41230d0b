/*
 * Shows a salesperson's fee analysis for a date range: a summary panel of order money, fee totals,
 * unfinished fees and a fee-to-order ratio, above a paged, pull-to-refresh list of fee rows.
 * onCreateView wires the views, adapter and list listeners, then initData reads the start date,
 * end date and salesperson id from the arguments and starts two separate async loads: the summary
 * through loadCustomerAnalysis and the first list page through loadFeeReports. Both filter
 * builders fill static filter objects on their task classes and store them in the shared
 * fieldFilters array, which is passed to each task's constructor. Each load shows failures through
 * its own LoadErrorViewManager with tap-to-retry, and pageIndex plus loadingMore track list
 * paging.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.Spannable;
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
import ue.core.report.asynctask.LoadSalemanAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadSalemanAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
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
 * 业务员分析 费用
 */
@NBSInstrumented
public class StaffAnalysisCostFragment extends BaseActivity.BaseFragment{
    public NBSTraceUnit _nbs_trace;
    /**
     * Report type sent to the list filters and the list task constructor; it holds the same value
     * as ReportType.
     */
    private String ReportType_FactoryFee = "innerFee";
    /**
     * Report type used only for the summary query filters.
     */
    private String ReportType="innerFee";

    //聚合费用，在途未收，费用占比，当前未结
    private TextView aggregateCostsText, notReceivedText, feeRatioText, balanceText;
    /**
     * Set once in initData: start at the first second of its day and end at the last second of its
     * day, so the end date's whole day is included.
     */
    private Date endDate,startDate;
    private List<FeeReportVo> feeReports;
    private CommonAdapter<FeeReportVo> adapter;
    private String salemanId;
    /**
     * Holds whichever filter array was built last; loadCustomerAnalysis and loadFeeReports read it
     * at the moment they build their task.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Separate managers, so a summary failure covers only the count panel and a list failure
     * covers only the list.
     */
    private LoadErrorViewManager listLoadErrorManager, countLoadErrorManager;
    private PullToRefreshSwipeMenuListView pullToRefreshListView;
    /**
     * Next list page to request: 0 until a non-empty page 0 arrives, then 1, and incremented after
     * each non-empty load-more.
     */
    private int pageIndex = 0;
    /**
     * True while a load-more (page above 0) is in flight; page 0 refreshes neither check nor set
     * it.
     */
    private boolean loadingMore;
    private CustomerAnalysisVo customerAnalysis;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The begin and end instrumentation calls bracket inflation and setup, so all view
        // creation happens between them.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.StaffAnalysisCostFragment", container);
        View contentView = inflater.inflate(R.layout.fragment_staff_analysis_cost, container, false);
        // Views and adapter are set up before initData starts the loads whose callbacks fill them.
        initViews(contentView);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.StaffAnalysisCostFragment");
        return contentView;
    }
    private void initViews(View contentView) {
        pullToRefreshListView = (PullToRefreshSwipeMenuListView) contentView.findViewById(R.id.lv_brand_dialysis_cost);

        // The count panel's error view is tied to the R.id.count view, and the list's error view
        // to the pull-to-refresh list.
        countLoadErrorManager = new LoadErrorViewManager(getActivity(),contentView,contentView.findViewById(R.id.count));
        listLoadErrorManager = new LoadErrorViewManager(getActivity(),contentView,pullToRefreshListView);

        initTextViews(contentView);
        initAdapter();
        initListView();
    }
    private void initTextViews(View contentView) {
        aggregateCostsText = (TextView) contentView.findViewById(R.id.txt_aggregate_costs);
        notReceivedText = (TextView) contentView.findViewById(R.id.txt_in_has_not_received);
        feeRatioText = (TextView) contentView.findViewById(R.id.txt_fee_ratio);
        balanceText =(TextView) contentView.findViewById(R.id.txt_current_balance_money);

    }
    private void initData() {
        // Start is moved to the first second and end to the last second of their days, so a
        // one-day range covers the full day.
        startDate= DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate=DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        salemanId=getArguments().getString("mSalemanId");
        // Order matters: setmParame builds the summary filters and constructs the summary task at
        // once, before applyListParams replaces fieldFilters with the list filters.
        setmParame(startDate, endDate, salemanId, ReportType);
        applyListParams(startDate, endDate, salemanId, ReportType_FactoryFee);
    }
    private void initListView() {

        // BOTH lets pull-down trigger a page 0 refresh and pull-up request the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setShowBackTop(true);
        pullToRefreshListView.setOnRefreshListener(refreshListener);
        // Reaching the last row requests pageIndex; while pageIndex is still 0 this acts as a full
        // refresh and skips the loadingMore guard.
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                showLoading();
                loadFeeReports(pageIndex);
            }
        });

    }

    /**
     * Pull-down always restarts at page 0; pull-up continues from pageIndex, the same as reaching
     * the last row.
     */
    private PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadFeeReports(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            showLoading();
            loadFeeReports(pageIndex);
        }

    };

    private void initAdapter() {

        // Each row shows the fee name, the fee money through formatMoney, and the fee rate with a
        // percent sign appended as plain text.
        adapter = new CommonAdapter<FeeReportVo>(getActivity(), R.layout.item_customer_analysis_cost) {
            @Override
            public void convert(int position, ViewHolder holder, FeeReportVo bean) {
                holder.setText(R.id.txt_code_account, bean.getName());
                holder.setText(R.id.txt_cost_amount, formatMoney(bean.getFeeMoney()));
                holder.setText(R.id.txt_cost_of, bean.getFeeRate() + "%");

            }
        };
        pullToRefreshListView.setAdapter(adapter);
    }


    /**
     * Builds the summary filters for LoadSalemanAnalysisReportAsyncTask and loads at once. The
     * filter objects are static fields of that task class, so setValue changes state shared by
     * every user of the class, and the last values written win.
     */
    private void setmParame(Date start,Date end,String  typeId,String type){

        fieldFilters = new FieldFilter[4];
        LoadSalemanAnalysisReportAsyncTask.startDateFieldFilter.setValue(start.getTime());
        LoadSalemanAnalysisReportAsyncTask.endDateFieldFilter.setValue(end.getTime());
        LoadSalemanAnalysisReportAsyncTask.salemanIdFieldFilter.setValue(typeId);
        LoadSalemanAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(type);
        // Array order is start date, end date, salesperson, report type.
        fieldFilters[0] = LoadSalemanAnalysisReportAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadSalemanAnalysisReportAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadSalemanAnalysisReportAsyncTask.salemanIdFieldFilter;
        fieldFilters[3] = LoadSalemanAnalysisReportAsyncTask.reportTypeFieldFilter;
        loadCustomerAnalysis();
    }

    /**
     * Same pattern as setmParame for the list task's static filters, then loads page 0, which
     * replaces the list contents.
     */
    private void applyListParams(Date start,Date end,String typeId,String type){
        fieldFilters = new FieldFilter[4];
        LoadSalemanAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(start.getTime());
        LoadSalemanAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(end.getTime());
        LoadSalemanAnalysisReportListsAsyncTask.salemanIdFieldFilter.setValue(typeId);
        LoadSalemanAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(type);
        fieldFilters[0] = LoadSalemanAnalysisReportListsAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadSalemanAnalysisReportListsAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadSalemanAnalysisReportListsAsyncTask.salemanIdFieldFilter;
        fieldFilters[3] = LoadSalemanAnalysisReportListsAsyncTask.reportTypeFieldFilter;
        loadFeeReports(0);
    }
    private void loadCustomerAnalysis() {
        showLoading();
        // The task takes whatever array fieldFilters holds at this moment.
        LoadSalemanAnalysisReportAsyncTask customerAnalysisAsyncTask = new LoadSalemanAnalysisReportAsyncTask(getActivity(),fieldFilters,null);
        customerAnalysisAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportAsyncTaskResult>() {
                	    @Override
                		public void action(LoadSalemanAnalysisReportAsyncTaskResult result) {
                	    	// Callbacks that arrive after the fragment is detached are dropped, so
                	    	// no view or getActivity() call runs without a host.
                	    	if(!isAdded()) { return; }
                	    	if(result != null) {
								// Non-success statuses go to AsyncTaskUtils.handleMessage, whose
								// error callback shows the retry view on the count panel.
								if(result.getStatus() != AsyncTaskResult.SUCCESS) {
									AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
										@Override
										public void loadError(String message) {
											showError(message);
										}
									});
								} else { // ok
									// A success with no value object is treated as a failure and
									// shown with the loading-failed text.
									customerAnalysis = result.getCustomerAnalysisVo();
									if(customerAnalysis != null) {
										showCustomerAnalysis(customerAnalysis);
										countLoadErrorManager.hide();
									} else {
										String s = AsyncTaskUtils.getMessageString(getActivity(), result,R.string.loading_fail);
										showError(s);
									}
								}
							} else {
								// A null result gets both the panel error view and a long toast.
								String s = AsyncTaskUtils.getMessageString(getActivity(), result,R.string.loading_fail);
								showError(s);
								ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result,R.string.loading_fail));
							}
							// While attached, this runs on every path, so the loading indicator
							// never stays up after the callback.
							dismissLoading();
                	    }
                	    // Covers the count panel with the message; tapping it reruns
                	    // loadCustomerAnalysis.
                	    private void showError(String errorMessage) {
							countLoadErrorManager.show(errorMessage,new View.OnClickListener() {
								@Override
								public void onClick(View v) { // 加载失败，注册重新加载
									NBSActionInstrumentation.onClickEventEnter(v, this);
									showLoading();
									loadCustomerAnalysis();
									NBSActionInstrumentation.onClickEventExit();
								}
							});
						}});
        customerAnalysisAsyncTask.execute();
    }

    private void loadFeeReports(final int page) {
        // Load-more calls return at once while one is pending; page 0 requests always run, even
        // during a load-more.
        if(page != 0) { if(loadingMore) { return; } loadingMore = true; }
        showLoading();
        LoadSalemanAnalysisReportListsAsyncTask loadMutualFeeAsyncTask = new LoadSalemanAnalysisReportListsAsyncTask(getActivity(),page, ReportType_FactoryFee,fieldFilters,null);
        loadMutualFeeAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportListsAsyncTaskResult>() {
        	    @Override
        	    public void action(LoadSalemanAnalysisReportListsAsyncTaskResult result) {
        	    	// Late callbacks after detach stop here before touching any view.
        	    	if(!isAdded()) { return; }
        	    	// Clears the load-more guard so the next scroll to the end can request again.
        	    	if(page != 0) { loadingMore = false; }
        	    	if(result != null) {
						if(result.getStatus() != AsyncTaskResult.SUCCESS) {
							AsyncTaskUtils.handleMessage(getApplication(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
								@Override
								public void loadError(String message) {
									// Only a failed refresh replaces the list with the retry view;
									// a failed load-more leaves the rows already shown.
									if(page == 0) {showLoadError(message);}
								}
							});
						} else {
							feeReports = result.getFeeReportVos();
							// An empty page 0 clears the adapter and shows the no-data toast; an
							// empty later page only toasts no-more-data and leaves pageIndex as
							// is, so the next scroll asks for the same page again.
							if(CollectionUtils.isEmpty(feeReports)) {
								showEmptyMessage(result, page);
								if(page == 0) { // 刷新的情况
									adapter.notifyDataSetChanged(null);
									pullToRefreshListView.onRefreshComplete();
								}
							} else { // 查询到
								// Example: a refresh returns rows, so pageIndex becomes 1;
								// scrolling to the end loads page 1, and if it has rows they are
								// appended and pageIndex becomes 2.
								if(page == 0) {
									// 刷新的情况
									adapter.notifyDataSetChanged(feeReports);
									pageIndex = 1;
								} else {
									// 加载更多
									adapter.addItems(feeReports);
									pageIndex ++;
								}
							}
							// The list error view is hidden only when rows arrived; an empty
							// result leaves any earlier error view in place.
							if(CollectionUtils.isNotEmpty(feeReports)){listLoadErrorManager.hide();}
						}
					} else {
						ToastUtils.showLong(AsyncTaskUtils.getMessageString(getApplication(), result,R.string.loading_fail));
					}
					// Runs after every callback while attached, so the pull animation stops on
					// success, empty, failure and null results.
					pullToRefreshListView.onRefreshComplete();
					dismissLoading();

        	    }
        	    public void showLoadError(String errorMessage) {
					listLoadErrorManager.show(errorMessage,new View.OnClickListener() {
						@Override
						public void onClick(View v) { // 加载失败，注册重新加载
							NBSActionInstrumentation.onClickEventEnter(v, this);
							showLoading();
							loadFeeReports(0);
							NBSActionInstrumentation.onClickEventExit();
						}
					});
				}
        });
        loadMutualFeeAsyncTask.execute();
    }

    /**
     * Picks the message by page: no-data for a refresh, no-more-data for a load-more, both as
     * short toasts.
     */
    private void showEmptyMessage(AsyncTaskResult result, int page) {
        if(page == 0) {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result,R.string.no_data));
        } else {
            ToastUtils.showShort(AsyncTaskUtils.getMessageString(getActivity(), result,R.string.no_more_data));
        }
    }

    private void showCustomerAnalysis(CustomerAnalysisVo customerAnalysisVo) {
        // Balance shows the sale order money, the aggregate shows the inner fee money, and
        // not-received shows the unfinished inner fee money.
        balanceText.setText(formatMoney(customerAnalysisVo.getSaleOrderMoney()));
        aggregateCostsText.setText(formatMoney(customerAnalysisVo.getInnerFeeMoney()));
        notReceivedText.setText(formatMoney(customerAnalysisVo.getUnFinishedInnerFeeMoney()));

        // The ratio is inner fee over sale order money, times 100: if divide returns 0.05 for 500
        // over 10000, the text becomes 5 followed by a percent sign, formatted like the money
        // fields.
        BigDecimal divide = NumberUtils.divide(customerAnalysisVo.getInnerFeeMoney(), customerAnalysisVo.getSaleOrderMoney());
        BigDecimal multiply = divide.multiply(BigDecimal.valueOf(100));

        // Appending the percent sign after formatMoney keeps it outside any shrunk span, since
        // SPAN_EXCLUSIVE_EXCLUSIVE does not grow to cover text added at its end.
        feeRatioText.setText(formatMoney(multiply).append("%"));
    }

    /**
     * Formats money with NumberFormatUtils.formatToInteger and, when the text contains the
     * ten-thousand unit string, draws the final character at the small text size.
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        String s = NumberFormatUtils.formatToInteger(money);
        SpannableStringBuilder builder = new SpannableStringBuilder(s);

        if(s.contains(getString(R.string.ten_thousand))) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small));
            // The span covers exactly one character, the last in the formatted string.
            builder.setSpan(sizeSpan, builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // In this and the lifecycle methods below, instrumentation calls wrap the super call, one
        // before and one after the framework work.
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
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.StaffAnalysisCostFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.StaffAnalysisCostFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.report.StaffAnalysisCostFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.StaffAnalysisCostFragment");
    }
}
