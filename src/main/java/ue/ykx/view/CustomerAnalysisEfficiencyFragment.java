/*
 * Shows one customer's behaviour analysis report. The start date, end date and customer id come
 * from the fragment arguments. The dates are widened to whole days and written, with a fixed
 * report type, into four filter objects that are static fields of
 * LoadCustomerAnalysisReportAsyncTask, so every user of that class shares their values. The task
 * runs asynchronously; its callback either fills about twenty text views or shows an error overlay
 * whose retry runs the same load again. Views must be bound before the load starts, because the
 * callback writes to them and to the error manager.
 */
package ue.ykx.view;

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
import java.util.Calendar;
import java.util.Date;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadCustomerAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 客户分析——行为分析界面
 */
@NBSInstrumented
public class CustomerAnalysisEfficiencyFragment extends BaseActivity.BaseFragment {
    public NBSTraceUnit _nbs_trace;



    /**
     * Customer whose report is loaded, read from the "mCustomerId" argument and sent as the third
     * filter.
     */
    private String customerId;
    //计划拜访
    private TextView planVisitText;
    //实际拜访
    private TextView actualVisitText;
    //实际访问率
    private TextView visitRateText;
    //在卖商品数量
    private TextView sellingGoodsNumText;
    //商品实际成交
    private TextView goodsTransactionText;
    //商品覆盖率
    private TextView commodityCoverageText;
    //开单单金额
    private TextView orderAmountText;
    //签收单金额
    private TextView signAmountText;
    //兑现率
    private TextView fulfillmentRateText;
    //退货单数量
    private TextView returnOrdersNumText;
    //退货单金额
    private TextView returnsAmountText;
    //商品退货率
    private TextView refundRateText;
    //分析时间天数
    private TextView analysisPeriodDaysText;
    //发货单数量
    private TextView shipmentOrderQuantityText;
    //平均下单天数
    private TextView averageOrderDaysText;
    //最近下单日期
    private TextView lastOrderDateText;
    //最近下单金额
    private TextView lastOrderAmountText;
    //未下单天数
    private TextView unorderedDaysText;
    //发货单净金额
    private TextView netShipmentAmountText;
    //每周期平均采购
    private TextView averagePurchaseText;
    //发货单最大
    private TextView singleMaximumText;

    /**
     * Start of the period, moved to the first second of its day before use.
     */
    private Date startDate;
    /**
     * End of the period, moved to the last second of its day so the whole end day is included.
     */
    private Date endDate;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Report from the latest successful load; it stays unchanged when a load fails.
     */
    private CustomerAnalysisVo customerAnalysisVo;
    /**
     * Filters in the fixed order start date, end date, customer id, report type; each entry
     * references a static filter, not a copy.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Sent as the report-type filter value to select this behaviour report.
     */
    private String ReportType = "behavior";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Instrumentation calls bracket view creation, so the real work runs between the begin and
        // end calls.
        NBSFragmentSession.fragmentOnCreateViewBegin( this.getClass().getName(), "ue.ykx.view.CustomerAnalysisEfficiencyFragment", container );
        View view = inflater.inflate(R.layout.fragment_customer_analysis_efficiency, container, false);
        // Bind views before initData, because initData starts the load and the result callback
        // writes into these views and the error manager.
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd( this.getClass().getName(), "ue.ykx.view.CustomerAnalysisEfficiencyFragment" );
        return view;
    }

    private void initViews(View view) {
        // The error manager covers R.id.content and later shows failure messages with a retry
        // click over it.
        this.loadErrorViewManager = new LoadErrorViewManager(this.getActivity(), view.findViewById(R.id.content));
        findViews(view);
    }

    private void initData() {
        // Arguments must hold "mStartDate", "mEndDate" and "mCustomerId"; a fragment created
        // without arguments gets null from getArguments() and fails here.
        Date startDate = (Date) this.getArguments().getSerializable("mStartDate");
        // Truncates to the start of the day, e.g. a start at 15:30 becomes 00:00:00 of the same
        // day.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
        this.startDate = startDate;
        // Moves the end to the last second of its day, so orders made late on the end day still
        // fall inside the range.
        this.endDate=DateUtils.getLastSecondOfTheDay((Date) this.getArguments().getSerializable("mEndDate"));
        this.customerId= this.getArguments().getString("mCustomerId");
        setmParame(this.startDate,this.endDate, this.customerId,this.ReportType);

    }

    private void findViews(View view) {
        planVisitText = (TextView) view.findViewById(R.id.txt_plan_visit);
        actualVisitText = (TextView) view.findViewById(R.id.txt_actual_visit);
        visitRateText = (TextView) view.findViewById(R.id.txt_visit_rate);
        sellingGoodsNumText = (TextView) view.findViewById(R.id.txt_in_selling_goods_num);
        goodsTransactionText = (TextView) view.findViewById(R.id.txt_goods_actual_transaction);
        commodityCoverageText = (TextView) view.findViewById(R.id.txt_commodity_coverage);
        orderAmountText = (TextView) view.findViewById(R.id.txt_order_amount);
        signAmountText = (TextView) view.findViewById(R.id.txt_sign_amount);
        fulfillmentRateText = (TextView) view.findViewById(R.id.txt_fulfillment_rate);
        returnOrdersNumText = (TextView) view.findViewById(R.id.txt_return_orders_num);
        returnsAmountText = (TextView) view.findViewById(R.id.txt_returns_amount);
        refundRateText = (TextView) view.findViewById(R.id.txt_refund_rate);
        analysisPeriodDaysText = (TextView) view.findViewById(R.id.txt_analysis_period_days);
        shipmentOrderQuantityText=(TextView) view.findViewById(R.id.txt_shipment_order_quantity);
        averageOrderDaysText = (TextView) view.findViewById(R.id.txt_average_order_days);
        lastOrderDateText = (TextView) view.findViewById(R.id.txt_date_last_order);
        lastOrderAmountText = (TextView) view.findViewById(R.id.txt_last_order_amount);
        unorderedDaysText = (TextView) view.findViewById(R.id.txt_unordered_days);
        netShipmentAmountText = (TextView) view.findViewById(R.id.txt_net_shipment_amount);
        averagePurchaseText = (TextView) view.findViewById(R.id.txt_average_purchase);
        singleMaximumText = (TextView) view.findViewById(R.id.txt_single_maximum);
    }


    /**
      * 方法名：private void setmParame(mStartDate, mEndDate,mCustomerId,ReportType)
      * 功能：1.根据传递过来的参数，给查询条件赋值；
      * 2.给fieldFilters四个参数分别赋值请求服务需要的数据，并加载报表；
      * 参数：mStartDate, mEndDate,mCustomerId,ReportType
      * 返回值： 无
      * 抛出异常：无
     */
    private void setmParame(Date mStartDate, Date mEndDate,String mCustomerId,String ReportType){
        // A fresh array is built on each call, but its entries are the same shared static filter
        // objects.
        fieldFilters = new FieldFilter[4];
        // Dates are sent as epoch milliseconds.
        LoadCustomerAnalysisReportAsyncTask.startDateFieldFilter.setValue(mStartDate.getTime());
        LoadCustomerAnalysisReportAsyncTask.endDateFieldFilter.setValue(mEndDate.getTime());
        LoadCustomerAnalysisReportAsyncTask.customerIdFieldFilter.setValue(mCustomerId);
        LoadCustomerAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(ReportType);
        fieldFilters[0]=LoadCustomerAnalysisReportAsyncTask.startDateFieldFilter;
        fieldFilters[1]=LoadCustomerAnalysisReportAsyncTask.endDateFieldFilter;
        fieldFilters[2]=LoadCustomerAnalysisReportAsyncTask.customerIdFieldFilter;
        fieldFilters[3]=LoadCustomerAnalysisReportAsyncTask.reportTypeFieldFilter;
        loadReport();

    }


    /**
    * 方法名：private void loadReport()
    * 功能：封装调请求服务的方法，重写回调函数，对请求服务返回的结果进行后续操作，1.result 为null，加载数据失败
    * 2.result状态为0，显示数据，status不为0，请求服务失败
    * 参数：无
    * 返回值： 无
    * 抛出异常：无
    */
    private void loadReport() {
        LoadCustomerAnalysisReportAsyncTask task = new LoadCustomerAnalysisReportAsyncTask(this.getActivity(), fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportAsyncTaskResult result) {
                // The result can arrive after the fragment is detached, when getActivity() would
                // be null; returning early also skips dismissLoading().
                if (!isAdded()) return;
                if (result != null) {
                    // A non-success status is passed to AsyncTaskUtils.handleMessage as a load
                    // error, which reports its message through loadError to the error overlay.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showError(message);
                            }
                        });
                    } else {
                        customerAnalysisVo = result.getCustomerAnalysisVo();
                        // A success status with no report object counts as a load failure.
                        if (customerAnalysisVo != null) {
                            showReport(customerAnalysisVo);
                            // Hides any error overlay left by an earlier failed attempt once the
                            // new data is shown.
                            loadErrorViewManager.hide();
                        }else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    }
                } else {
                    // A null result gets both the overlay and a long toast carrying the same
                    // message.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // While attached, the loading indicator is dismissed on every path, whether the
                // load succeeded or failed.
                dismissLoading();
            }

            // Each error path goes through here, so every failure offers a retry on the overlay.
            private void showError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Shows the loading indicator before reloading; the next callback
                        // dismisses it on every path while the fragment is attached.
                        showLoading();
                        // Retry reuses the current fieldFilters array, whose entries read the
                        // shared static filters as they are at click time.
                        loadReport();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
    }



    /**
     * Formats each report field. Counts are whole numbers with a unit suffix, rates are group
     * decimals followed by "%", and amounts go through formatMoney.
     */
    private void showReport(CustomerAnalysisVo vo) {

        //计划拜访
        planVisitText.setText(NumberFormatUtils.formatToInteger(vo.getVisitCustomerNum())+"次");
        //实际拜访
        actualVisitText.setText(NumberFormatUtils.formatToInteger(vo.getOrderCustomerNum())+"次");
        //实际访问率
        visitRateText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getVisitRate())+"%");
        //在卖商品数量
        sellingGoodsNumText.setText(NumberFormatUtils.formatToInteger(vo.getTotalGoodsNum())+"个");
        //商品实际成交
        goodsTransactionText.setText(NumberFormatUtils.formatToInteger(vo.getGoodsDealNum())+"个");
        //商品覆盖率
        commodityCoverageText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getGoodsCoverage())+"%");
        //开单单金额
        orderAmountText.setText(formatMoney( vo.getBillingOrderMoney()));
        //签收单金额
        signAmountText.setText(formatMoney(vo.getSignedOrderMoney()));
        //兑现率
        fulfillmentRateText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getFillRate())+"%");
        //退货单数量
        returnOrdersNumText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getReturnOrderNum()));
        //退货单金额
        returnsAmountText.setText(formatMoney(vo.getReturnOrderMoney()));
        //商品退货率
        refundRateText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getGoodsReturnRate())+"%");
        //分析时间天数
        analysisPeriodDaysText.setText(NumberFormatUtils.formatToInteger(vo.getDays()));
        //发货单数量
        shipmentOrderQuantityText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getOrderTotalNum()));
        //平均下单天数
        averageOrderDaysText.setText(NumberFormatUtils.formatToInteger(vo.getPerOrderDays())+"天");
        //最近下单日期
        if(vo.getLastTradeDate()!=null) {
            // A null last trade date leaves this view with whatever text it already had.
            String formatRest = new SimpleDateFormat("yyyy-MM-dd").format(vo.getLastTradeDate());
            lastOrderDateText.setText(formatRest);
        }
        //最近下单金额
        lastOrderAmountText.setText(formatMoney(vo.getLastTradeMoney()));
        //未下单天数
        String unorderedDays = "-";
        // With no last trade date, the text stays "-" and shows as "-天".
        if(vo.getLastTradeDate()!=null){
            //获取当前日期
            Calendar currentDate;
            // Both dates are truncated to midnight, so the difference counts calendar days.
            // Example: now 09:00 and last order yesterday at 23:00 gives 86,400,000 ms, which is 1
            // day; without truncation it would be 10 hours and 0 days.
            currentDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(DateUtils.now());
            //获取最近下单日期
            Calendar lastPurchaseDate=DateUtils.getFirstSecondOfTheDayReturnCalendar(vo.getLastTradeDate());
            //时间差
            long difference=currentDate.getTime().getTime()-lastPurchaseDate.getTime().getTime();
            // Integer division by 86,400,000 ms per day drops any leftover part of a day.
            unorderedDays= ObjectUtils.toString((difference)/(1000 * 60 * 60 * 24));
        }
        unorderedDaysText.setText(unorderedDays+"天");
        //发货单净金额
        netShipmentAmountText.setText(formatMoney(vo.getTotalMoney()));
        //每周期平均采购
        averagePurchaseText.setText(formatMoney(vo.getPerOrderMoney()));
        //发货单最大
        singleMaximumText.setText(formatMoney(vo.getMaxTotalMoney()));


    }

    /**
      * 方法名：private SpannableStringBuilder formatMoney(BigDecimal multiAdd0)
      * 功能:采用格式化工具NumberFormatUtils格式化金额，结果含“万”时将末尾的单位字缩小显示；
      * 参数：multiAdd0需要处理的数字；
      * 返回值：SpannableStringBuilder sb
      * 抛出异常：无
    */
    private SpannableStringBuilder formatMoney(BigDecimal multiAdd0) {
        // The formatter may add a unit; only the case where the result contains the ten-thousand
        // unit is restyled.
        String formatRest = NumberFormatUtils.formatToSmartGroupThousandDecimal(multiAdd0);
        SpannableStringBuilder sb = new SpannableStringBuilder(formatRest);

        // The unit is taken to be the final character, so only that one character is shrunk, e.g.
        // the last character of "12.5万".
        if (formatRest.contains(getString(R.string.ten_thousand))) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the span from
            // taking the small size.
            sb.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    sb.length() - 1, sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the instrumentation timing covers the base class
        // creation.
        NBSTraceEngine.startTracingInFragment( this.getClass().getName() );
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd( this.getClass().getName() );
    }



    @Override
    public void onPause() {
        // Reports the pause and whether the fragment is visible to the instrumentation session
        // before the normal pause.
        NBSFragmentSession.getInstance().fragmentSessionPause( this.getClass().getName(), this.isVisible() );
        super.onPause();
    }

    @Override
    public void onResume() {
        // Begin and end calls bracket super.onResume so the instrumentation times the resume.
        NBSFragmentSession.fragmentSessionResumeBegin( this.getClass().getName(), "ue.ykx.view.CustomerAnalysisEfficiencyFragment" );
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd( this.getClass().getName(), "ue.ykx.view.CustomerAnalysisEfficiencyFragment" );
    }

    @Override
    public void onStart() {
        // Begin and end calls bracket super.onStart, in the same way as the resume.
        NBSFragmentSession.getInstance().fragmentSessionStarted( this.getClass().getName(), "ue.ykx.view.CustomerAnalysisEfficiencyFragment" );
        super.onStart();
        NBSFragmentSession.fragmentStartEnd( this.getClass().getName(), "ue.ykx.view.CustomerAnalysisEfficiencyFragment" );
    }
}
