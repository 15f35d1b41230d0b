/*
 * Shows one goods category's efficiency figures (purchasing, stock, unsold goods, sales returns,
 * delivery rates) for a date range taken from the fragment arguments. Creating the view binds the
 * text views, then initData widens the dates to whole days and hands them to setmParame, which
 * builds four filters and starts loadReport at once. The async task's callback keeps the returned
 * BrandAnalysisVo and, when it is non-null, showReport fills every text view from it, computing
 * three percentage rates on the way. The NetworkBench calls in the lifecycle methods wrap the
 * superclass calls for tracing.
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

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.Date;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadCategoryAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.LoadErrorViewManager;

/**
 * 品类运营-效率
 */
@NBSInstrumented
public class CategoryAnalysisEfficiencyFragment extends BaseActivity.BaseFragment {

    public NBSTraceUnit _nbs_trace;
    private Date startDate;
    private Date endDate;
    private String categoryName;
    private BrandAnalysisVo brandAnalysisVo;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Value of the reportType filter that setmParame builds for this fragment's query.
     */
    private String ReportType_Efficiency = "efficiency";

    /**
     * 从外部接收的筛选查询条件
     */
    private FieldFilter[] fieldFilters;

    //各item值
    private TextView purchaseOrderAmountView;//采购订单额
    private TextView actualAmountReceivedView;//实际收货额
    private TextView purchaseReturnsView;//采购退货额
    private TextView netPurchasesView;//净采购额
    private TextView purchaseReturnRateView;//采购退货率
    private TextView inStockNumView;//在库件数
    private TextView qtyMoneyView;//在库金额
    private TextView qtyOcView;//在库O/C
    private TextView unsoldNumberView;//滞销件数
    private TextView unsoldAmountView;//滞销金额
    private TextView poorProportionView;//滞销占比
    private TextView averageDailySalesView;//平均日销
    private TextView turnoverDaysView;//周转天数
    private TextView saleDayView;//可销天数
    private TextView returnsNumberView;//退货件数
    private TextView returnedMoneyView;//退货金额
    private TextView salesReturnRateView;//销售退货率
    private TextView goodsAccumulatedView;//货品已累计
    private TextView plannedDeliveryRateView;//计划的交货率
    private TextView accumulativeDeliveryRateView;  //累计交付率
    /**
     * Filled from getPurchaseInMoney, the same value that actualAmountReceivedView shows.
     */
    private TextView purchaseInputView;  //采购入库额

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.CategoryAnalysisEfficiencyFragment", container);
        // The layout must hold a view with id content for the error manager and every txt_ id that
        // findViews looks up.
        View view = inflater.inflate(R.layout.fragment_category_dialysis_efficiency, container, false);
        // Views are bound before initData because initData starts the load, and the callback
        // writes into these views and the error manager.
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.CategoryAnalysisEfficiencyFragment");
        return view;
    }

    /**
     * The error view manager is tied to the content view and is hidden once a non-null report has
     * been shown.
     */
    private void initViews(View view) {
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));
        findViews(view);
    }

    private void initData() {
        // The start moves to the first second and the end to the last second of their days, so a
        // range from one day to the same day covers that whole day. The arguments mStartDate,
        // mEndDate and mId must be set before the view is created, since getArguments is read
        // without checks.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        // mId carries the category name that goes into the goodsCategoryName filter.
        categoryName = getArguments().getString("mId");
        setmParame(startDate, endDate, categoryName, ReportType_Efficiency);
    }

    private void findViews(View view) {
        purchaseOrderAmountView = (TextView) view.findViewById(R.id.txt_purchase_order_amount);
        actualAmountReceivedView = (TextView) view.findViewById(R.id.txt_actual_amount_received);
        purchaseReturnsView = (TextView) view.findViewById(R.id.txt_purchase_returns);
        netPurchasesView = (TextView) view.findViewById(R.id.txt_net_purchases);
        purchaseReturnRateView= (TextView) view.findViewById(R.id.txt_purchase_return_rate);
        inStockNumView = (TextView) view.findViewById(R.id.txt_in_stock_num);
        qtyMoneyView = (TextView) view.findViewById(R.id.txt_qty_money);
        qtyOcView = (TextView) view.findViewById(R.id.txt_qty_oc);
        unsoldNumberView = (TextView) view.findViewById(R.id.txt_number_of_unsold);
        unsoldAmountView = (TextView) view.findViewById(R.id.txt_unsold_amount);
        poorProportionView = (TextView) view.findViewById(R.id.txt_poor_proportion);
        averageDailySalesView = (TextView)view.findViewById(R.id.txt_average_daily_sales);
        turnoverDaysView = (TextView)view.findViewById(R.id.txt_turnover_days);
        saleDayView = (TextView)view.findViewById(R.id.txt_sale_day);
        returnsNumberView = (TextView)view.findViewById(R.id.txt_returns_the_number);
        returnedMoneyView = (TextView)view.findViewById(R.id.txt_returned_money);
        salesReturnRateView = (TextView)view.findViewById(R.id.txt_sales_return_rate);
        goodsAccumulatedView = (TextView) view.findViewById(R.id.txt_goods_have_been_accumulated);
        plannedDeliveryRateView = (TextView) view.findViewById(R.id.txt_planned_delivery_rate);
        accumulativeDeliveryRateView = (TextView) view.findViewById(R.id.txt_accumulative_delivery_rate);
        purchaseInputView = (TextView) view.findViewById(R.id.txt_purchase_input);
    }

    /**
     * Builds a new four-element filter array on each call (start, end, category, report type) and
     * starts loading at once, so a second call queries again with the new values.
     */
    private void setmParame(Date startDate, Date endDate, String categoryName, String reportType) {

        // The array holds this fragment's own filters, so another category analysis does not
        // change its query.
        fieldFilters = new FieldFilter[4];

        // Dates go in as epoch milliseconds; the start uses ge and the end uses le, so both bounds
        // are inclusive.
        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsCategoryName", categoryName);
        fieldFilters[3] = FieldFilter.eq("reportType", reportType);

        loadReport();
    }

    private void loadReport() {
        // The loading indicator is dismissed in the callback whatever the status, as long as the
        // fragment is still attached.
        showLoading();
        LoadCategoryAnalysisReportAsyncTask loadCategoryAnalysisReportAsyncTask = new LoadCategoryAnalysisReportAsyncTask(getActivity(), fieldFilters, null);
        loadCategoryAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalysisReportAsyncTaskResult result) {
                // A result that arrives after the fragment is detached is dropped, since
                // formatMoney needs getString and getResources, which need an attached fragment.
                if (!isAdded()) return;
                // On a non-SUCCESS status, or a null BrandAnalysisVo, no view changes and the
                // error view keeps its state; only the loading indicator goes away.
                if (result.getStatus() == AsyncTaskResult.SUCCESS) {

                    brandAnalysisVo = result.getBrandAnalysisVo();
                    if(brandAnalysisVo != null){
                        showReport(brandAnalysisVo);
                        loadErrorViewManager.hide();
                    }

                }
                dismissLoading();
            }
        });
        loadCategoryAnalysisReportAsyncTask.execute();
    }

    private void showReport(BrandAnalysisVo brandAnalysisVo) {
        // Each rate is a ratio times 100: if dividing planned by billed purchase money gives 0.25
        // (300 of 1200), the planned delivery rate is 25 and shows as 25%. Both delivery rates use
        // billed purchase money as the base, while the purchase return rate uses received money.
        BigDecimal purchasePlanRate = NumberUtils.divide(brandAnalysisVo.getPurchasePlanMoney(), brandAnalysisVo.getBillingPurchaseMoney()).multiply(new BigDecimal(100));//计划交货率
        BigDecimal purchaseTotalRate = NumberUtils.divide(brandAnalysisVo.getPurchaseTotalMoney(), brandAnalysisVo.getBillingPurchaseMoney()).multiply(new BigDecimal(100));//累计交货率
        BigDecimal returnPurchaseMoneyRate = NumberUtils.divide(brandAnalysisVo.getReturnPurchaseMoney(), brandAnalysisVo.getPurchaseInMoney()).multiply(new BigDecimal(100));//采购退货率

        // Money values go through formatMoney; counts, days and rates go through formatToInteger
        // with a unit suffix appended.
        purchaseOrderAmountView.setText(formatMoney(brandAnalysisVo.getBillingPurchaseMoney()));//采购订单额
        goodsAccumulatedView.setText(formatMoney(brandAnalysisVo.getPurchaseTotalMoney()));//货品已累计
        actualAmountReceivedView.setText(formatMoney(brandAnalysisVo.getPurchaseInMoney()));//实际收货额
        purchaseReturnsView.setText(formatMoney(brandAnalysisVo.getReturnPurchaseMoney()));//采购退货额
        netPurchasesView.setText(formatMoney(brandAnalysisVo.getPayableMoney()));//净采购额
        plannedDeliveryRateView.setText(NumberFormatUtils.formatToInteger(purchasePlanRate) + "%");//计划交货率
        accumulativeDeliveryRateView.setText(NumberFormatUtils.formatToInteger(purchaseTotalRate) + "%");//累计交货率
        purchaseInputView.setText(formatMoney(brandAnalysisVo.getPurchaseInMoney()));//采购入库额
        purchaseReturnRateView.setText(NumberFormatUtils.formatToInteger(returnPurchaseMoneyRate) + "%");//采购退货率
        inStockNumView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getStockQty()));//在库件数
        qtyMoneyView.setText(formatMoney(brandAnalysisVo.getStockMoney()));//在库金额
        // This rate, like the unsold and sales return rates below, is shown as the vo returns it,
        // with no multiplication by 100, unlike the three computed above.
        qtyOcView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getStockRate()) + "%");//在库O/C
        unsoldNumberView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getUnsalableQty()) + "件");//滞销件数
        unsoldAmountView.setText(formatMoney(brandAnalysisVo.getUnsalableMoney()));//滞销金额
        poorProportionView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getUnsalableRate()) + "%");//滞销占比
        averageDailySalesView.setText(formatMoney(brandAnalysisVo.getAveCost()));//平均日销
        turnoverDaysView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getTurnoverDay()) + "天");//周转天数
        saleDayView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getMarketableDay()) + "天");//可销天数
        returnsNumberView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getReturnQty()) + "件");//退货件数
        returnedMoneyView.setText(formatMoney(brandAnalysisVo.getReturnMoney()));//退货金额
        salesReturnRateView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getReturnRate()) + "%");//销售退货率
    }

    /**
     * Formats an amount with NumberFormatUtils and, when the text contains the
     * R.string.ten_thousand string, shrinks only its last character to the text_small size, so
     * that unit must be the final character. For a 7-character result the span runs from index 6
     * to 7.
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        String amount = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder builder = new SpannableStringBuilder(amount);
        if (amount.contains(getString(R.string.ten_thousand))) {
            builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), builder.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end marker follows it, so the superclass
        // work is measured; onResume and onStart bracket super in the same way.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause is reported, with whether the fragment is still visible, before the superclass
        // pauses it.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.CategoryAnalysisEfficiencyFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.CategoryAnalysisEfficiencyFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.report.CategoryAnalysisEfficiencyFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.CategoryAnalysisEfficiencyFragment");
    }

}
