/*
 * Shows a brand efficiency report. onCreateView inflates the layout, binds the TextViews and
 * creates the error-view manager. It then reads the start date, end date and brand name from the
 * fragment arguments, widens the dates to whole days, and writes them with the report type into
 * four filters. loadData runs a LoadBrandAnalysisReportAsyncTask with those filters. Its callback
 * either fills the views from the returned BrandAnalysisVo and hides the error view, or shows the
 * error view with a retry button that reruns loadData with the same filters.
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
import java.util.Calendar;
import java.util.Date;

import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.report.asynctask.LoadBrandAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

@NBSInstrumented
public class BrandDialysisEfficiencyFragment extends BaseActivity.BaseFragment {

    public NBSTraceUnit _nbs_trace;
    /**
     * Built by setmParame before the first load and reused unchanged by every retry, so a retry
     * asks for the same dates, brand and report type.
     */
    private FieldFilter[] fieldFilters;

    private Date startDate;
    private Date endDate;
    private String brandName;
    /**
     * Holds the most recent successful result; it is replaced, not merged, on each successful
     * load.
     */
    private BrandAnalysisVo brandAnalysisVo;
    private TextView purchaseOrderAmountView;
    private TextView actualAmountReceivedView;
    private TextView purchaseReturnsView;
    private TextView netPurchasesView;
    private TextView purchaseReturnRateView;
    private TextView inStockNumView;
    private TextView stockMoneyView;
    private TextView qtyOcView;
    private TextView unsoldNumberView;
    private TextView unsoldAmountView;
    private TextView poorProportionView;
    private TextView averageDailySalesView;
    private TextView turnoverDaysView;
    private TextView saleDayView;
    private TextView returnsNumberView;
    private TextView returnedMoneyView;
    private TextView salesReturnRateView;
    private TextView goodsAccumulatedView;
    private TextView plannedDeliveryRateView;
    private TextView accumulativeDeliveryRateView;
    private TextView purchaseInputView;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Passed as the report-type filter value, so this fragment always requests the efficiency
     * variant of the brand analysis report.
     */
    private String ReportType_Efficiency = "efficiency";

    /**
     * Must run before initData, because initData starts the load and the callback writes to the
     * bound views and to loadErrorViewManager.
     */
    private void initLoadErrorView(View rootView) {
        View contentView = rootView.findViewById(R.id.content);
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), contentView);
        bindViews(rootView);
    }

    /**
     * Reads the mStartDate and mEndDate arguments as serialized Dates. The start is moved to the
     * first second of its day and the end to the last second of its day, so the range covers whole
     * days. For example, a start at 10:30 becomes that day's first second. Ends by triggering the
     * load through setmParame.
     */
    private void initData() {
        Calendar c = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate"));
        startDate = c.getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        brandName = getArguments().getString("mBrandName");
        setmParame(startDate, endDate, brandName, ReportType_Efficiency);
    }

    /**
     * Each id must exist in fragment_brand_dialysis_efficiency. A missing id leaves that field
     * null, and fillData would then fail when it sets text.
     */
    private void bindViews(View rootView) {
        purchaseOrderAmountView = (TextView) rootView.findViewById(R.id.txt_purchase_order_amount);
        actualAmountReceivedView = (TextView) rootView.findViewById(R.id.txt_actual_amount_received);
        purchaseReturnsView = (TextView) rootView.findViewById(R.id.txt_purchase_returns);
        netPurchasesView = (TextView) rootView.findViewById(R.id.txt_net_purchases);
        purchaseReturnRateView = (TextView) rootView.findViewById(R.id.txt_purchase_return_rate);
        inStockNumView = (TextView) rootView.findViewById(R.id.txt_in_stock_num);
        stockMoneyView = (TextView) rootView.findViewById(R.id.txt_qty_money);
        qtyOcView = (TextView) rootView.findViewById(R.id.txt_qty_oc);
        unsoldNumberView = (TextView) rootView.findViewById(R.id.txt_number_of_unsold);
        unsoldAmountView = (TextView) rootView.findViewById(R.id.txt_unsold_amount);
        poorProportionView = (TextView) rootView.findViewById(R.id.txt_poor_proportion);
        averageDailySalesView = (TextView) rootView.findViewById(R.id.txt_average_daily_sales);
        turnoverDaysView = (TextView) rootView.findViewById(R.id.txt_turnover_days);
        saleDayView = (TextView) rootView.findViewById(R.id.txt_sale_day);
        returnsNumberView = (TextView) rootView.findViewById(R.id.txt_returns_the_number);
        returnedMoneyView = (TextView) rootView.findViewById(R.id.txt_returned_money);
        salesReturnRateView = (TextView) rootView.findViewById(R.id.txt_sales_return_rate);
        goodsAccumulatedView = (TextView) rootView.findViewById(R.id.txt_goods_have_been_accumulated);
        plannedDeliveryRateView = (TextView) rootView.findViewById(R.id.txt_planned_delivery_rate);
        accumulativeDeliveryRateView = (TextView) rootView.findViewById(R.id.txt_accumulative_delivery_rate);
        purchaseInputView = (TextView) rootView.findViewById(R.id.txt_purchase_input);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "ue.ykx.report.BrandDialysisEfficiencyFragment", container);
        // The layout is inflated with attachToRoot false, because the fragment manager adds the
        // returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_brand_dialysis_efficiency, container, false);
        initLoadErrorView(rootView);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "ue.ykx.report.BrandDialysisEfficiencyFragment");
        return rootView;
    }

    /**
     * The four filters are static fields of LoadBrandAnalysisReportAsyncTask, so setValue writes
     * to objects shared at class level. The values stay there until the next call sets them. They
     * are placed in the array in a fixed order: start, end, brand, type.
     */
    private void setmParame(Date startDate, Date endDate, String brandName, String reportType) {
        fieldFilters = new FieldFilter[4];
        LoadBrandAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadBrandAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadBrandAnalysisReportAsyncTask.brandNamesFieldFilter.setValue(brandName);
        LoadBrandAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(reportType);
        fieldFilters[0] = LoadBrandAnalysisReportAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadBrandAnalysisReportAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadBrandAnalysisReportAsyncTask.brandNamesFieldFilter;
        fieldFilters[3] = LoadBrandAnalysisReportAsyncTask.reportTypeFieldFilter;
        loadData();
    }

    private void loadData() {
        // A new task is created on every call, including retries, because each task object is
        // executed once here.
        LoadBrandAnalysisReportAsyncTask loadBrandAnalysisReportAsyncTask = new LoadBrandAnalysisReportAsyncTask(
                getActivity(),
                fieldFilters, null);
        loadBrandAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {

            @Override
            public void action(LoadBrandAnalysisReportAsyncTaskResult result) {
                // A result can arrive after the fragment is detached, when getActivity() would
                // return null. Returning early avoids touching views or resources, and it also
                // skips dismissLoading.
                if (!isAdded()) return;
                if (result != null) {
                    // Failure statuses go to AsyncTaskUtils.handleMessage with the LOAD mode. It
                    // may report back through loadError, which shows the retry view.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {

                            @Override
                            public void loadError(String message) {
                                showError(message);
                            }
                        });
                    } else {
                        brandAnalysisVo = result.getBrandAnalysisVo();
                        // A successful status with no report object is treated as a load failure.
                        if (brandAnalysisVo != null) {
                            fillData(brandAnalysisVo);
                            loadErrorViewManager.hide();
                        } else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    }
                } else {
                    // A null result shows both the error view and a long toast with the same
                    // message.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // While attached, this runs on every path, so the loading indicator shown by a
                // retry is always dismissed.
                dismissLoading();
            }

            // The retry listener shows the loading indicator before calling loadData. The new
            // task's callback is what dismisses that indicator.
            private void showError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadData();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        loadBrandAnalysisReportAsyncTask.execute();
    }

    //给试图层赋值
    private void fillData(BrandAnalysisVo brandAnalysisVo) {
        // Planned delivery rate is (1 − plan money / order money) × 100. With plan money 800 and
        // order money 1000, the quotient 0.8 gives (1 − 0.8) × 100 = 20, shown as 20%.
        BigDecimal plannedDeliveryRate = NumberUtils.subtract(BigDecimal.ONE,
                NumberUtils.divide(brandAnalysisVo.getPurchasePlanMoney(), brandAnalysisVo.getPurchaseOrderMoney())
        ).multiply(new BigDecimal(100));
        // Accumulative delivery rate uses the same formula with total purchase money. With total
        // 600 and order 1000 it gives (1 − 0.6) × 100 = 40%.
        BigDecimal accumulativeDeliveryRate = NumberUtils.subtract(BigDecimal.ONE,
                NumberUtils.divide(brandAnalysisVo.getPurchaseTotalMoney(), brandAnalysisVo.getPurchaseOrderMoney())
        ).multiply(new BigDecimal(100));
        // Purchase return rate is return purchase money / purchase-in money × 100. For example, 50
        // / 1000 gives 5%. Unlike the two delivery rates, its display has no null guard.
        BigDecimal purchaseReturnRate = NumberUtils.divide(brandAnalysisVo.getReturnPurchaseMoney(), brandAnalysisVo.getPurchaseInMoney())
                .multiply(new BigDecimal(100));
        purchaseOrderAmountView.setText(formatAmount(brandAnalysisVo.getPurchaseOrderMoney()));
        goodsAccumulatedView.setText(formatAmount(brandAnalysisVo.getPurchaseTotalMoney()));
        actualAmountReceivedView.setText(formatAmount(brandAnalysisVo.getPurchasePlanMoney()));
        purchaseReturnsView.setText(formatAmount(brandAnalysisVo.getReturnPurchaseMoney()));
        netPurchasesView.setText(formatAmount(brandAnalysisVo.getPayableMoney()));
        // The two delivery rates are computed before this check runs. When order money is null,
        // the views show 0% in place of the computed value.
        if (brandAnalysisVo.getPurchaseOrderMoney() == null) {
            plannedDeliveryRateView.setText(NumberFormatUtils.formatToInteger(BigDecimal.ZERO) + "%");
        } else {
            plannedDeliveryRateView.setText(NumberFormatUtils.formatToInteger(plannedDeliveryRate) + "%");// 计划交货率
        }
        if (brandAnalysisVo.getPurchaseOrderMoney() == null) {
            accumulativeDeliveryRateView.setText(NumberFormatUtils.formatToInteger(BigDecimal.ZERO) + "%");// 累计交货率
        } else {
            accumulativeDeliveryRateView.setText(NumberFormatUtils.formatToInteger(accumulativeDeliveryRate) + "%");// 累计交货率
        }
        purchaseInputView.setText(formatAmount(brandAnalysisVo.getPurchaseInMoney()));
        purchaseReturnRateView.setText(NumberFormatUtils.formatToInteger(purchaseReturnRate) + "%");
        // Quantities are shown as integers. Some are followed by a literal piece suffix, and the
        // day counts below by a literal day suffix.
        inStockNumView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getStockQty()));
        stockMoneyView.setText(formatAmount(brandAnalysisVo.getStockMoney()));
        // This rate and the other rates read from the report are shown with % as delivered, with
        // no ×100 scaling, unlike the three rates computed at the top of this method.
        qtyOcView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getStockRate()) + "%");
        unsoldNumberView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getUnsalableQty()) + "件");
        unsoldAmountView.setText(formatAmount(brandAnalysisVo.getUnsalableMoney()));
        poorProportionView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getUnsalableRate()) + "%");
        averageDailySalesView.setText(formatAmount(brandAnalysisVo.getAveCost()));
        turnoverDaysView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getTurnoverDay()) + "天");
        saleDayView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getMarketableDay()) + "天");
        returnsNumberView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getReturnQty()) + "件");
        returnedMoneyView.setText(formatAmount(brandAnalysisVo.getReturnMoney()));
        salesReturnRateView.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getReturnRate()) + "%");
    }

    /**
     * Formats the amount with NumberFormatUtils. When the text contains the ten_thousand string
     * resource, the last character is drawn at the text_small size so it reads smaller than the
     * number. EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later inserted at either
     * edge.
     */
    private SpannableStringBuilder formatAmount(BigDecimal money) {
        String formatedString = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(formatedString);
        if (formatedString.contains(getString(R.string.ten_thousand))) {
            spannableString.setSpan(
                    new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)),
                    spannableString.length() - 1,
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        return spannableString;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the session end is recorded after it, so the
        // instrumentation brackets the base class's work.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause is reported before super.onPause, together with whether the fragment is
        // currently visible.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // The resume begin and end markers wrap super.onResume, so the measured span includes the
        // base class's resume work.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "ue.ykx.report.BrandDialysisEfficiencyFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "ue.ykx.report.BrandDialysisEfficiencyFragment");
    }

    @Override
    public void onStart() {
        // The start markers wrap super.onStart in the same way as the resume markers.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "ue.ykx.report.BrandDialysisEfficiencyFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.BrandDialysisEfficiencyFragment");
    }
}
