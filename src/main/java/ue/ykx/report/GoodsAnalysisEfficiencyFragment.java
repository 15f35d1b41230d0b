/*
 * Shows one goods or brand efficiency report as fixed labels grouped into purchase, stock, sales
 * and returns. onCreateView finds the label views first. It then reads the date range and id from
 * the fragment arguments, and setmParame writes them into the report task's static filters and
 * starts loadReport. The task callback does nothing once the fragment is detached. Otherwise it
 * hands a successful result to bindAnalysis, which derives three percentages and formats each
 * figure either as money through formatMoneyText or through formatToInteger. The request is made
 * once per onCreateView; nothing in this class loads again afterwards.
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
import ue.core.report.asynctask.LoadGoodsAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadGoodsAnalysisReportAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.LoadErrorViewManager;

/**
 * 商品分析——效率界面
 */
@NBSInstrumented
public class GoodsAnalysisEfficiencyFragment extends BaseActivity.BaseFragment {
    public NBSTraceUnit _nbs_trace;

    /**
     * initData normalizes these: the start moves to the first second of its day and the end to the
     * last second.
     */
    private Date startDate;                     //开始日期
    private Date endDate;                       //结束日期
    private String goodsId;                     //商品或者品牌Id
    /**
     * Four filters in fixed order (start, end, id, report type), built by setmParame and handed to
     * the report task.
     */
    private FieldFilter[] filters;              //查询条件

    private LoadErrorViewManager loadErrorViewManager;               //错误页
    /**
     * Last successfully loaded report; a failed load leaves it and the bound labels unchanged.
     */
    private BrandAnalysisVo brandAnalysisVo;

    //采购
    private TextView purchaseOrderAmountView;               //采购订单金额
    private TextView plannedDeliveryRateView;               //计划送货达成率
    private TextView accumulativeDeliveryRateView;          //累计送货达成率
    private TextView actualAmountReceivedView;              //实际到货金额
    private TextView purchaseInputView;                     //采购入库
    private TextView purchaseReturnsView;                   //采购退货
    private TextView purchaseReturnRateView;                //采购退货率
    private TextView netPurchasesView;                      //净采购额
    //库存
    private TextView inStockNumView;                        //在库数量
    private TextView stockMoneyView;                        //库存金额
    private TextView stockRateView;                         //库存O/C
    //销售
    private TextView accumulatedPurchaseView;               //商品已累积采购
    private TextView unsoldNumberView;                      //滞销数量
    private TextView unsoldAmountView;                      //滞销金额
    private TextView poorProportionView;                    //滞销占比
    private TextView averageDailySalesView;                 //日均销量
    private TextView turnoverDaysView;                      //商品周转天数
    private TextView saleDayView;                           //可销售天数
    //退货
    private TextView returnsNumberView;                     //退货数
    private TextView returnedMoneyView;                     //退货金额
    private TextView salesReturnRateView;                   //销售退货率

    /**
     * Value written into the report-type filter by setmParame.
     */
    private String ReportType_Efficiency = "efficiency";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "ue.ykx.report.GoodsAnalysisEfficiencyFragment", container);
        View view = inflater.inflate(R.layout.fragment_goods_dialysis_efficiency, container, false);
        // Views must be found before initData runs, because initData starts the request whose
        // callback writes into them and into loadErrorViewManager.
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "ue.ykx.report.GoodsAnalysisEfficiencyFragment");
        return view;
    }

    private void initViews(View view) {
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));
        findViews(view);
    }

    private void initData() {
        // The arguments must hold Dates under mStartDate and mEndDate and a String under mId.
        // Because of the normalizing, a range whose start and end fall on the same day still spans
        // that whole day, from its first to its last second.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        goodsId = getArguments().getString("mId");
        setmParame(startDate, endDate, goodsId, ReportType_Efficiency);
    }

    private void findViews(View view) {
        purchaseOrderAmountView = (TextView) view.findViewById(R.id.txt_purchase_order_amount);
        actualAmountReceivedView = (TextView) view.findViewById(R.id.txt_actual_amount_received);
        purchaseReturnsView = (TextView) view.findViewById(R.id.txt_purchase_returns);
        netPurchasesView = (TextView) view.findViewById(R.id.txt_net_purchases);
        purchaseReturnRateView = (TextView) view.findViewById(R.id.txt_purchase_return_rate);
        inStockNumView = (TextView) view.findViewById(R.id.txt_in_stock_num);
        stockMoneyView = (TextView) view.findViewById(R.id.txt_qty_money);
        stockRateView = (TextView) view.findViewById(R.id.txt_qty_oc);
        unsoldNumberView = (TextView) view.findViewById(R.id.txt_number_of_unsold);
        unsoldAmountView = (TextView) view.findViewById(R.id.txt_unsold_amount);
        poorProportionView = (TextView) view.findViewById(R.id.txt_poor_proportion);
        averageDailySalesView = (TextView) view.findViewById(R.id.txt_average_daily_sales);
        turnoverDaysView = (TextView) view.findViewById(R.id.txt_turnover_days);
        saleDayView = (TextView) view.findViewById(R.id.txt_sale_day);
        returnsNumberView = (TextView) view.findViewById(R.id.txt_returns_the_number);
        returnedMoneyView = (TextView) view.findViewById(R.id.txt_returned_money);
        salesReturnRateView = (TextView) view.findViewById(R.id.txt_sales_return_rate);
        accumulatedPurchaseView = (TextView) view.findViewById(R.id.txt_goods_have_been_accumulated);
        plannedDeliveryRateView = (TextView) view.findViewById(R.id.txt_planned_delivery_rate);
        accumulativeDeliveryRateView = (TextView) view.findViewById(R.id.txt_accumulative_delivery_rate);
        purchaseInputView = (TextView) view.findViewById(R.id.txt_purchase_input);
    }

    /**
     * Fills the filters and immediately starts the load, so it must only be called once the views
     * and loadErrorViewManager exist.
     */
    private void setmParame(Date mStartTime, Date mEndTime, String mId, String mReportType) {
        filters = new FieldFilter[4];
        // These filters are static fields of LoadGoodsAnalysisReportAsyncTask, so setValue changes
        // objects shared with every other user of that class. The array below holds references to
        // those same objects, not copies. Dates go in as epoch milliseconds from getTime().
        LoadGoodsAnalysisReportAsyncTask.startDateFieldFilter.setValue(mStartTime.getTime());
        LoadGoodsAnalysisReportAsyncTask.endDateFieldFilter.setValue(mEndTime.getTime());
        LoadGoodsAnalysisReportAsyncTask.goodsIdFieldFilter.setValue(mId);
        LoadGoodsAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(mReportType);
        filters[0] = LoadGoodsAnalysisReportAsyncTask.startDateFieldFilter;
        filters[1] = LoadGoodsAnalysisReportAsyncTask.endDateFieldFilter;
        filters[2] = LoadGoodsAnalysisReportAsyncTask.goodsIdFieldFilter;
        filters[3] = LoadGoodsAnalysisReportAsyncTask.reportTypeFieldFilter;
        loadReport();
    }

    /**
     * 加载效率数据
     */
    private void loadReport() {
        // The indicator stays up until dismissLoading in the callback; if the fragment is detached
        // first, the callback returns early and never dismisses it.
        showLoading();
        LoadGoodsAnalysisReportAsyncTask loadGoodsAnalysisReportAsyncTask =
                new LoadGoodsAnalysisReportAsyncTask(getActivity(), filters, null);
        loadGoodsAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadGoodsAnalysisReportAsyncTaskResult result) {
                // Binding needs the views and getString/getResources from an attached fragment, so
                // a late result is dropped entirely.
                if (!isAdded()) return;
                // Only status 0 binds data and hides the error view. Any other status leaves the
                // previous figures and the error view as they were. While attached, the loading
                // indicator is dismissed in every case.
                if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                    brandAnalysisVo = result.getBrandAnalysisVo();
                    bindAnalysis(brandAnalysisVo);
                    loadErrorViewManager.hide();
                }
                dismissLoading();
            }
        });
        loadGoodsAnalysisReportAsyncTask.execute();
    }

    private void bindAnalysis(BrandAnalysisVo brandAnalysisVo) {
        // Both delivery rates divide by the billed purchase money and the return rate divides by
        // the received purchase money, each then times 100. For example, a quotient of 0.8 becomes
        // 80 and is shown with a % suffix after formatToInteger.
        BigDecimal planDeliveryRate = NumberUtils.divide(brandAnalysisVo.getPurchasePlanMoney(),
                brandAnalysisVo.getBillingPurchaseMoney()).multiply(new BigDecimal(100));
        BigDecimal totalDeliveryRate = NumberUtils.divide(brandAnalysisVo.getPurchaseTotalMoney(),
                brandAnalysisVo.getBillingPurchaseMoney()).multiply(new BigDecimal(100));
        BigDecimal purchaseReturnRate = NumberUtils.divide(brandAnalysisVo.getReturnPurchaseMoney(),
                brandAnalysisVo.getPurchaseInMoney()).multiply(new BigDecimal(100));
        //采购
        purchaseOrderAmountView.setText(formatMoneyText(brandAnalysisVo.getBillingPurchaseMoney()));
        accumulatedPurchaseView.setText(formatMoneyText(brandAnalysisVo.getPurchaseTotalMoney()));
        actualAmountReceivedView.setText(formatMoneyText(brandAnalysisVo.getPurchaseInMoney()));
        purchaseReturnsView.setText(formatMoneyText(brandAnalysisVo.getReturnPurchaseMoney()));
        netPurchasesView.setText(formatMoneyText(brandAnalysisVo.getPayableMoney()));
        plannedDeliveryRateView.setText(NumberFormatUtils.formatToInteger(planDeliveryRate) + "%");
        accumulativeDeliveryRateView.setText(NumberFormatUtils.formatToInteger(totalDeliveryRate) + "%");
        // Shows getPurchaseInMoney, the same value as the actual-amount-received label and the
        // divisor of the purchase return rate.
        purchaseInputView.setText(formatMoneyText(brandAnalysisVo.getPurchaseInMoney()));
        purchaseReturnRateView.setText(NumberFormatUtils.formatToInteger(purchaseReturnRate) + "%");
        //库存
        inStockNumView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getStockQty()));
        stockMoneyView.setText(formatMoneyText(brandAnalysisVo.getStockMoney()));
        stockRateView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getStockRate()) + "%");
        //销售
        unsoldNumberView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getUnsalableQty()) + "件");
        unsoldAmountView.setText(formatMoneyText(brandAnalysisVo.getUnsalableMoney()));
        poorProportionView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getUnsalableRate()) + "%");
        // Average daily sales uses the money formatting, unlike the other sales figures, which are
        // formatted as integers.
        averageDailySalesView.setText(formatMoneyText(brandAnalysisVo.getAveCost()));
        turnoverDaysView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getTurnoverDay()) + "天");
        saleDayView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getMarketableDay()) + "天");
        //退货
        returnsNumberView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getReturnQty()) + "件");
        returnedMoneyView.setText(formatMoneyText(brandAnalysisVo.getReturnMoney()));
        salesReturnRateView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getReturnRate()) + "%");
    }

    /**
     * Formats the amount with formatToSmartGroupThousandDecimal. When the result contains the
     * ten_thousand string, only its final character is shrunk to text_small. So the unit is
     * expected to be one character and to end the text; any other text keeps the default size.
     */
    private SpannableStringBuilder formatMoneyText(BigDecimal originMoney) {
        String formatMoney = NumberFormatUtils.formatToSmartGroupThousandDecimal(originMoney);
        SpannableStringBuilder moneyText = new SpannableStringBuilder(formatMoney);
        if (formatMoney.contains(getString(R.string.ten_thousand))) {
            moneyText.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    moneyText.length() - 1, moneyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return moneyText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the create phase closes after it, so the
        // superclass work lies inside the traced span.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // Visibility is reported to the session before the superclass pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this.isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume begin and end bracket super.onResume so the agent times it.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.GoodsAnalysisEfficiencyFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.GoodsAnalysisEfficiencyFragment");
    }

    @Override
    public void onStart() {
        // Start begin and end bracket super.onStart in the same way as resume.
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.report.GoodsAnalysisEfficiencyFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.GoodsAnalysisEfficiencyFragment");
    }
}
