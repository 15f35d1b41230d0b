/*
 * Shows one staff member's efficiency report for a date range: visit figures, business-completion
 * figures and ordering figures. onCreateView binds the text views first. initData then reads the
 * dates and staff id from the fragment arguments, widens the dates to whole days, and passes them
 * to setmParame, which fills four query filters and starts loadData. The load callback either
 * fills the views through showAnalysis or shows an error view with a retry click. Money values go
 * through formatMoneyText, and the lifecycle overrides only wrap the superclass calls in tracing
 * session hooks.
 */
package ue.ykx.report;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadSalemanAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadSalemanAnalysisReportAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 员工分析--效率
 */
@NBSInstrumented
public class StaffAnalysisEfficiencyFragment extends BaseActivity.BaseFragment {

    public NBSTraceUnit _nbs_trace;

    private FieldFilter[] fieldFilters;
    private Date startDate;//开始时间
    private Date endDate;//结束时间
    private String salemanId;//员工Id
    /**
     * Sent as the fourth filter value; it picks the efficiency variant of the staff analysis
     * report.
     */
    private String ReportType = "efficiency";//分析类型
    /**
     * Holds the last successfully loaded report; it is replaced on every successful load,
     * including retries.
     */
    private CustomerAnalysisVo customerAnalysis;//客户分析的信息

    //加载错误布局辅助类
    private LoadErrorViewManager loadErrorViewManager;

    private TextView planVisitText;//计划拜访
    private TextView actualVisitText;//实际拜访
    private TextView visitRateText;//拜访率
    private TextView totalCustomersText;//生效客户总数
    private TextView actualTransactionText;//实际成交数
    private TextView customerActivityRateText;//客户活跃率
    private TextView orderAmountText;//开单订单金额
    private TextView signAmountText;//签收订单金额
    private TextView orderReceiptRateText;//订货满足率
    private TextView returnOrdersNumText;//退货单数
    private TextView returnsAmountText;//退货金额
    private TextView refundRateText;//退货率
    private TextView dateLastOrderText;//上次下单日期
    private TextView lastOrderAmountText;//上次订单金额
    private TextView unorderedDaysText;//未订货天数
    private TextView netShipmentAmountText;//净出货
    private TextView averagePurchaseText;//平均购买
    private TextView singleMaximumText;//单笔最大


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "ue.ykx.report.StaffAnalysisEfficiencyFragment", container);
        View view = inflater.inflate(R.layout.fragment_staff_analysis_efficiency, container, false);

        // The order matters because initData immediately triggers loadData, whose callback writes
        // into the bound text views and the error view manager.
        initView(view);
        initData();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "ue.ykx.report.StaffAnalysisEfficiencyFragment");
        return view;
    }

    private void initView(View view) {
        // The error view manager covers the R.id.content view, and every error and success branch
        // of the load callback uses it.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));

        bindViews(view);
    }

    /**
     * The arguments must hold Serializable Date values under mStartDate and mEndDate and a String
     * under mSalemanId. The start date is moved to the first second of its day and the end date to
     * the last second of its day. So a range from the 10th to the 10th covers that whole day.
     */
    private void initData() {

        /**
         * 初始化开始时间
         */
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        /**
         * 初始化结束时间
         */
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        /**
         * 员工ID
         */
        salemanId = getArguments().getString("mSalemanId");
        /**
         * 筛选条件
         */
        setmParame(startDate, endDate, salemanId, ReportType);
    }

    /**
     * 绑定View
     *
     * @param view
     */
    private void bindViews(View view) {
        planVisitText = (TextView) view.findViewById(R.id.txt_plan_visit);
        actualVisitText = (TextView) view.findViewById(R.id.txt_actual_visit);
        visitRateText = (TextView) view.findViewById(R.id.txt_visit_rate);
        totalCustomersText = (TextView) view.findViewById(R.id.txt_total_number_of_customers);
        actualTransactionText = (TextView) view.findViewById(R.id.txt_actual_transaction);

        customerActivityRateText = (TextView) view.findViewById(R.id.txt_customer_activity_rate);
        orderAmountText = (TextView) view.findViewById(R.id.txt_order_amount);
        signAmountText = (TextView) view.findViewById(R.id.txt_sign_amount);
        orderReceiptRateText = (TextView) view.findViewById(R.id.txt_order_receipt_rate);
        returnOrdersNumText = (TextView) view.findViewById(R.id.txt_return_orders_num);
        returnsAmountText = (TextView) view.findViewById(R.id.txt_returns_amount);
        refundRateText = (TextView) view.findViewById(R.id.txt_refund_rate);

        dateLastOrderText = (TextView) view.findViewById(R.id.txt_date_last_order);
        lastOrderAmountText = (TextView) view.findViewById(R.id.txt_last_order_amount);
        unorderedDaysText = (TextView) view.findViewById(R.id.txt_unordered_days);
        netShipmentAmountText = (TextView) view.findViewById(R.id.txt_net_shipment_amount);
        averagePurchaseText = (TextView) view.findViewById(R.id.txt_average_purchase);
        singleMaximumText = (TextView) view.findViewById(R.id.txt_single_maximum);
    }


    /**
     * 设置筛选条件，加载数据
     *
     * @param startDate   开始时间
     * @param endDate     结束时间
     * @param salemanId   员工ID
     * @param reportType  分析类型
     */
    private void setmParame(Date startDate, Date endDate, String salemanId, String reportType) {
        // The array is rebuilt on each call, but its entries are static filter objects owned by
        // the task class. Their values are shared state that the next call overwrites.
        fieldFilters = new FieldFilter[4];

        // Dates are sent as epoch milliseconds taken from the whole-day bounds computed in
        // initData.
        LoadSalemanAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadSalemanAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadSalemanAnalysisReportAsyncTask.salemanIdFieldFilter.setValue(salemanId);
        LoadSalemanAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(reportType);

        // The filters are placed in a fixed order (start, end, staff id, report type) and the task
        // receives the array in that order.
        fieldFilters[0] = LoadSalemanAnalysisReportAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadSalemanAnalysisReportAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadSalemanAnalysisReportAsyncTask.salemanIdFieldFilter;
        fieldFilters[3] = LoadSalemanAnalysisReportAsyncTask.reportTypeFieldFilter;

        loadData();
    }

    /**
     * Each call, the first load and every retry alike, runs a new task with the current
     * fieldFilters. A retry therefore repeats the same query.
     */
    private void loadData() {
        showLoading();
        LoadSalemanAnalysisReportAsyncTask task = new LoadSalemanAnalysisReportAsyncTask(getActivity(), fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportAsyncTaskResult result) {
                // If the fragment is no longer attached, the result is dropped before any view is
                // touched. In that case dismissLoading is not reached either.
                if (!isAdded()) return;
                if (result != null) {
                    // On a non-success status, handleMessage deals with the result in LOAD mode.
                    // The error view only appears through the loadError callback.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showError(message);
                            }
                        });
                    } else {
                        /**
                         * 请求成功，加载数据
                         */
                        customerAnalysis = result.getCustomerAnalysisVo();

                        // A successful status with no report object is still treated as a failure,
                        // and it shows the generic loading_fail message.
                        if (customerAnalysis != null) {
                            showAnalysis(customerAnalysis);
                            loadErrorViewManager.hide();
                        } else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    }
                } else {
                    // A null result shows both the retryable error view and a long toast carrying
                    // the same message.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // While attached, this runs on every branch, so the loading indicator is always
                // closed once a result arrives.
                dismissLoading();
            }

            // The retry click shows the loading indicator and reruns loadData. The error view
            // stays until a later success calls hide.
            private void showError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        loadData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * 加载数据到界面
     *
     * @param vo
     */
    private void showAnalysis(CustomerAnalysisVo vo) {
        //拜访率分析
        planVisitText.setText(NumberFormatUtils.formatToInteger(vo.getVisitCustomerNum()) + "次");
        // Count fields get a unit suffix appended after integer formatting, and rate fields below
        // get a percent sign.
        actualVisitText.setText(NumberFormatUtils.formatToInteger(vo.getOrderCustomerNum()) + "次");
        visitRateText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getVisitRate()) + "%");
        totalCustomersText.setText(NumberFormatUtils.formatToInteger(vo.getEnabledCustomerNums()) + "个");
        actualTransactionText.setText(NumberFormatUtils.formatToInteger(vo.getOrderNum()) + "个");

        //生意达成率分析
        customerActivityRateText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getCustomerCoverRate()) + "%");
        // Every money field goes through formatMoneyText so the shortened unit is drawn smaller.
        orderAmountText.setText(formatMoneyText(vo.getBillingOrderMoney()));
        signAmountText.setText(formatMoneyText(vo.getSignedOrderMoney()));
        orderReceiptRateText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getFillRate()) + "%");
        returnOrdersNumText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getReturnOrderNum()));
        returnsAmountText.setText(formatMoneyText(vo.getReturnOrderMoney()));
        refundRateText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getGoodsReturnRate()) + "%");

        //订货能力分析
        if(vo.getLastTradeDate() != null){
            // When there is no last trade date, this view keeps whatever text it already had,
            // while the unordered-days view shows a dash.
            String dateLastOrder = new SimpleDateFormat("yyyy-MM-dd").format(vo.getLastTradeDate()); //上次下单日期
            dateLastOrderText.setText(dateLastOrder);
        }

        lastOrderAmountText.setText(formatMoneyText(vo.getLastTradeMoney()));

        // Both dates are moved to midnight before subtracting, so the day count ignores the time
        // of day. With a last trade on the 3rd and today the 10th, the result is 7 days. Long
        // division truncates any partial day.
        String unorderedDays = vo.getLastTradeDate() != null ? ObjectUtils.toString(Long.valueOf(
                (DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.now()).getTime().getTime()
                        - DateUtils.getFirstSecondOfTheDayReturnCalendar(vo.getLastTradeDate()).getTime().getTime())
                        / (1000L * 60 * 60 * 24))) : "-";
        unorderedDaysText.setText(unorderedDays + "天");
        netShipmentAmountText.setText(formatMoneyText(vo.getTotalMoney()));
        averagePurchaseText.setText(formatMoneyText(vo.getPerOrderMoney()));
        singleMaximumText.setText(formatMoneyText(vo.getMaxTotalMoney()));
    }

    /**
     * 金额格式化
     */
    private SpannableStringBuilder formatMoneyText(BigDecimal decimal) {
        // The formatter decides whether the amount is shortened into the ten-thousand unit.
        String result = NumberFormatUtils.formatToSmartGroupThousandDecimal(decimal);

        SpannableStringBuilder style = new SpannableStringBuilder(result);

        // Only the final character is shrunk to text_small size, which assumes the unit is a
        // single character at the end. Amounts without the unit keep their normal size.
        if (result.contains(getString(R.string.ten_thousand)))
            style.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    style.length() - 1, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * Each lifecycle override calls the tracing begin hook before super and the end hook after it,
     * so the timing covers the superclass work.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause hook receives the current visibility before super runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "ue.ykx.report.StaffAnalysisEfficiencyFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "ue.ykx.report.StaffAnalysisEfficiencyFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.report.StaffAnalysisEfficiencyFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.StaffAnalysisEfficiencyFragment");
    }
}
