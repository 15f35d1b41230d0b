/*
 * Shows the benefit analysis of one goods category over a date range, setting each figure beside
 * its 同期 (comparison-period) value. Creating the view binds the text views, may adjust two tag
 * rows according to the user's role permissions, then reads the dates and category from the
 * fragment arguments, builds four query filters and starts an asynchronous report load. A
 * successful result is turned into derived sales, cost, profit and margin figures that are written
 * into the views. A failure shows an error view whose click repeats the same query. The lifecycle
 * overrides call the base fragment with tracing hooks around each call.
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

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadCategoryAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * [分类分析] 效益分析
 */
@NBSInstrumented
public class CategoryAnalysisBenefitFragment extends BaseActivity.BaseFragment {
    public NBSTraceUnit _nbs_trace;

    /**
     * Built by setmParame and read by every loadReport call, including retries from the error
     * view, so a retry always repeats the last query.
     */
    private FieldFilter[] fieldFilters;

    /**
     * Normalised in initData to the first and last second of their days before being turned into
     * filter values.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Taken from the "mId" argument and sent as the category name filter, not as an id.
     */
    private String categoryName;
    /**
     * The only report type this fragment passes to setmParame, sent as the "reportType" filter.
     */
    private String ReportType_Index = "index";
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Holds the last successful report; it is replaced only when a load succeeds with a non-null
     * report.
     */
    private BrandAnalysisVo brandAnalysisVo;
    /**
     * Both flags start false and are set only in initViews. Once set to true they are never
     * cleared for the life of the fragment.
     */
    private boolean hasProfitPermission = false;
    private boolean hasCostPricePermission = false;


    /**
     * Each figure has a pair of views: the one ending in Money shows the current range, and the
     * one ending in Period shows the 同期 value taken from the report's Ex-prefixed getters.
     */
    private TextView textShipLuqtyMoney;
    private TextView textShipLuqtyPeriod;
    private TextView textShipMoney;
    private TextView textShipMoneyPeriod;
    private TextView textAllowanceMoney;
    private TextView textAllowanceMoneyPeriod;
    private TextView textNetSalesMoney;
    private TextView textNetSalesPeriod;
    private TextView textGiftLuqtyMoney;
    private TextView textGiftLuqtyPeriod;
    private TextView textGiftMoney;
    private TextView textGiftMoneyPeriod;
    private TextView textAverageNetPriceOfWholeSaleMoney;
    private TextView textAverageNetPriceOfWholeSalePeriod;
    private TextView textShipCostMoney;
    private TextView textShipCostPeriod;
    private TextView textGiftCostMoney;
    private TextView textGiftCostPeriod;
    private TextView textTotalCostMoney;
    private TextView textTotalCostPeriod;
    private TextView textAverageSellingCostMoney;
    private TextView textAverageSellingCostPeriod;
    private TextView textSalesNetProfitMoney;
    private TextView textSalesNetProfitPeriod;
    private TextView textRatioAverageGrossProfitMoney;
    private TextView textRatioAverageGrossProfitPeriod;
    private TextView textAverageGrossProfitPerUnitMoney;
    private TextView textAverageGrossProfitPerUnitPeriod;
    private TextView textStandardCostPerUnitEMoney;
    private TextView textStandardCostPerUnitEPeriod;
    private TextView textStandardGrossMarginOfWholePieceMoney;
    private TextView textStandardGrossMarginOfWholePiecePeriod;
    private TextView textStandardGrossMarginForCompleteUnitMoney;
    private TextView textStandardGrossMarginForCompleteUnitPeriod;


    /**
     * initViews must run before initData, because initData ends in loadReport, whose callback uses
     * the error view manager and text views that initViews creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "ue.ykx.report.CategoryAnalysisBenefitFragment", container);
        View view = inflater.inflate(R.layout.fragment_category_analysis_benefit, container, false);
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "ue.ykx.report.CategoryAnalysisBenefitFragment");
        return view;
    }

    /**
     * Creates the error view manager over the content view and binds all text views. It then sets
     * the visibility of ll_value_tag2 and ll_value_tag3 in the role-permission cases below.
     */
    private void initViews(View view) {
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));
        bindTextViews(view);
        // The tag rows are changed only for a user logged into the management app whose last role
        // is not boss. For every other user both rows keep the visibility given in the layout.
        if (PrincipalUtils.isLoginAuthorizationIn(this.getActivity(), LoginAuthorization.mgmtApp) && !EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))) {
            List<RoleAppPermission> list = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(list) && list.size() > 0) {
                // Scans every permission code, so a duplicate code just sets the same flag again;
                // the two flags are independent.
                for (RoleAppPermission n : list) {
                    if (n.getCode().equals(RoleAppPermission.Code.profit)) {
                        hasProfitPermission = true;
                    }
                    if (n.getCode().equals(RoleAppPermission.Code.costPrice)) {
                        hasCostPricePermission = true;
                    }
                }
                // With the profit permission ll_value_tag3 is hidden; without it the row is shown.
                if (hasProfitPermission) {
                    view.findViewById(R.id.ll_value_tag3).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.ll_value_tag3).setVisibility(View.VISIBLE);
                }
                // With the cost-price permission ll_value_tag2 is hidden; without it the row is
                // shown.
                if (hasCostPricePermission) {
                    view.findViewById(R.id.ll_value_tag2).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.ll_value_tag2).setVisibility(View.VISIBLE);
                }
            } else {
                // An empty permission list counts as holding neither permission, so both tag rows
                // are shown.
                view.findViewById(R.id.ll_value_tag2).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_value_tag3).setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindTextViews(View view) {
        // Ship quantity for the current range. The ids below are looked up in the inflated layout,
        // and a missing id would leave its field null until fillReport writes to it.
        textShipLuqtyMoney = (TextView) view.findViewById(R.id.txt_ship_luqty_money);
        //支取数量 同期
        textShipLuqtyPeriod = (TextView) view.findViewById(R.id.txt_ship_luqty_period);
        //支换金额
        textShipMoney = (TextView) view.findViewById(R.id.txt_ship_money);
        //支换金额 同期
        textShipMoneyPeriod = (TextView) view.findViewById(R.id.txt_ship_money_period);
        //折让金额
        textAllowanceMoney = (TextView) view.findViewById(R.id.txt_allowance_money);
        //折让金额 同期
        textAllowanceMoneyPeriod = (TextView) view.findViewById(R.id.txt_allowance_money_period);
        //净销售金额
        textNetSalesMoney = (TextView) view.findViewById(R.id.txt_net_sales_money);
        //净销售金额 同期
        textNetSalesPeriod = (TextView) view.findViewById(R.id.txt_net_sales_period);
        //赠品数量
        textGiftLuqtyMoney = (TextView) view.findViewById(R.id.txt_gift_luqty_money);
        //赠品数量 同期
        textGiftLuqtyPeriod = (TextView) view.findViewById(R.id.txt_gift_luqty_period);
        //赠送金额
        textGiftMoney = (TextView) view.findViewById(R.id.txt_gift_money);
        //赠送金额 同期
        textGiftMoneyPeriod = (TextView) view.findViewById(R.id.txt_gift_money_period);
        //平均销售净价
        textAverageNetPriceOfWholeSaleMoney = (TextView) view.findViewById(R.id.txt_average_net_price_of_whole_sale_money);
        //平均销售净价 同期
        textAverageNetPriceOfWholeSalePeriod = (TextView) view.findViewById(R.id.txt_average_net_price_of_whole_sale_period);
        //支取成本
        textShipCostMoney = (TextView) view.findViewById(R.id.txt_ship_cost_money);
        //支取成本 同期
        textShipCostPeriod = (TextView) view.findViewById(R.id.txt_ship_cost_period);
        //赠品成本
        textGiftCostMoney = (TextView) view.findViewById(R.id.txt_gift_cost_money);
        //赠品成本 同期
        textGiftCostPeriod = (TextView) view.findViewById(R.id.txt_gift_cost_period);
        //总成本
        textTotalCostMoney = (TextView) view.findViewById(R.id.txt_total_cost_money);
        //总成本 同期
        textTotalCostPeriod = (TextView) view.findViewById(R.id.txt_total_cost_period);
        //平均销售成本
        textAverageSellingCostMoney = (TextView) view.findViewById(R.id.txt_average_selling_cost_money);
        //平均销售成本 同期
        textAverageSellingCostPeriod = (TextView) view.findViewById(R.id.txt_average_selling_cost_period);
        //销售净利润
        textSalesNetProfitMoney = (TextView) view.findViewById(R.id.txt_sales_net_profit_money);
        //销售净利润 同期
        textSalesNetProfitPeriod = (TextView) view.findViewById(R.id.txt_sales_net_profit_period);
        //平均毛利(率)
        textRatioAverageGrossProfitMoney = (TextView) view.findViewById(R.id.txt_ratio_average_gross_profit_money);
        //平均毛利(率) 同期
        textRatioAverageGrossProfitPeriod = (TextView) view.findViewById(R.id.txt_ratio_average_gross_profit_period);
        //平均单位毛利
        textAverageGrossProfitPerUnitMoney = (TextView) view.findViewById(R.id.txt_average_gross_profit_per_unit_money);
        //平均单位毛利 同期
        textAverageGrossProfitPerUnitPeriod = (TextView) view.findViewById(R.id.txt_average_gross_profit_per_unit_period);
        //标准成本
        textStandardCostPerUnitEMoney = (TextView) view.findViewById(R.id.txt_standard_cost_per_unit_e_money);
        //标准成本 同期
        textStandardCostPerUnitEPeriod = (TextView) view.findViewById(R.id.txt_standard_cost_per_unit_e_period);
        //标准整件毛利
        textStandardGrossMarginOfWholePieceMoney = (TextView) view.findViewById(R.id.txt_standard_gross_margin_of_whole_piece_money);
        //标准整件毛利 同期
        textStandardGrossMarginOfWholePiecePeriod = (TextView) view.findViewById(R.id.txt_standard_gross_margin_of_whole_piece_period);
        //标准整件毛利率
        textStandardGrossMarginForCompleteUnitMoney = (TextView) view.findViewById(R.id.txt_standard_gross_margin_for_complete_unit_money);
        //标准整件毛利率 同期
        textStandardGrossMarginForCompleteUnitPeriod = (TextView) view.findViewById(R.id.txt_standard_gross_margin_for_complete_unit_period);
    }

    /**
     * Needs arguments holding Date values under "mStartDate" and "mEndDate" and a String under
     * "mId". Missing arguments would fail here before any load starts.
     */
    private void initData() {
        // Widening both ends to whole days makes a one-day range cover that day from its first
        // second to its last second, so sales late on the end day are counted.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        // The category name is read as-is, with no check for null or empty.
        categoryName = getArguments().getString("mId");
        setmParame(startDate, endDate, categoryName, ReportType_Index);
    }

    /**
     * Rebuilds the filter array from the given values and starts a load at once, so each call
     * replaces the query and issues a new request.
     */
    private void setmParame(Date startDate, Date endDate, String categoryName, String type) {
        /**
         * "startDate"
         * "endDate"
         * "goodsCategoryName"
         * "reportType"
         */
        fieldFilters = new FieldFilter[4];
        // The four filters are this fragment's own, so another category analysis does not change
        // its query.

        fieldFilters[0] = FieldFilter.ge("startDate", startDate.getTime(), "");
        // Both dates are sent as epoch milliseconds. With the start as a lower bound (ge) and the
        // end as an upper bound (le), the range includes both ends.
        fieldFilters[1] = FieldFilter.le("endDate", endDate.getTime(), "");
        fieldFilters[2] = FieldFilter.eq("goodsCategoryName", categoryName);
        // The report type tells the server which kind of category report to return; here it is
        // always the index value.
        fieldFilters[3] = FieldFilter.eq("reportType", type);
        // The load starts only after all four filters are set, because the task reads the array
        // when it is created.
        loadReport();
    }

    /**
     * 加载数据
     */
    private void loadReport() {
        // The indicator is shown before the task starts and is dismissed in the callback.
        showLoading();
        // A new task is created on every call, since the retry click calls this method again and
        // reuses the current fieldFilters.
        LoadCategoryAnalysisReportAsyncTask task = new LoadCategoryAnalysisReportAsyncTask(getActivity(), fieldFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCategoryAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCategoryAnalysisReportAsyncTaskResult result) {
                // If the fragment is no longer attached, the callback returns early, because the
                // code below needs the activity, resources and views.
                if (!isAdded()) return;
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        // Stored before the null check, so a successful response without a report
                        // still replaces the previous one with null.
                        brandAnalysisVo = result.getBrandAnalysisVo();
                        if (brandAnalysisVo != null) {
                            fillReport(brandAnalysisVo);
                            loadErrorViewManager.hide();
                        } else {
                            // A success status without a report is treated as a load failure, with
                            // loading_fail as the fallback message.
                            showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    } else {
                        // For a non-success status the shared handler decides what to report, and
                        // its error callback routes the message to this fragment's retry error
                        // view.
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                                showLoadError(message);
                            }
                        });
                    }
                } else {
                    // A null result shows both the error view and a long toast. Both use the same
                    // message, built with loading_fail as the fallback.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // While attached, the loading indicator is dismissed on every branch, after the
                // views or the error view have been updated.
                dismissLoading();
            }

            // Each error view carries a retry listener, so the user can repeat the same query
            // without leaving the fragment.
            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // The retry shows the loading indicator and reruns loadReport with the
                        // filters already built.
                        showLoading();
                        loadReport();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        // The callback runs with its result after the task completes; this method returns at once.
        task.execute();
    }

    /**
     * 根据表格填充数据
     */
    private void fillReport(BrandAnalysisVo brandAnalysisVo) {

        //净销售金额
        BigDecimal NetSalesAmount = NumberUtils.subtract(brandAnalysisVo.getShipMoney(), brandAnalysisVo.getAllowanceMoney());
        //净销售金额 同期
        BigDecimal exNetSalesAmount = NumberUtils.subtract(brandAnalysisVo.getExshipMoney(), brandAnalysisVo.getExallowanceMoney());
        //平均销售净价
        BigDecimal AverageSellingNetPrice = NumberUtils.divide(NetSalesAmount, NumberUtils.add(brandAnalysisVo.getShipLuQty(), brandAnalysisVo.getGiftLuQty()));
        //平均销售净价 同期
        BigDecimal exAverageSellingNetPrice = NumberUtils.divide(exNetSalesAmount, NumberUtils.add(brandAnalysisVo.getExshipLuQty(), brandAnalysisVo.getExgiftLuQty()));
        //总成本
        BigDecimal totalCost = NumberUtils.add(brandAnalysisVo.getShipCost(), brandAnalysisVo.getGiftCost());
        //总成本 同期
        BigDecimal exTotalCost = NumberUtils.add(brandAnalysisVo.getExshipCost(), brandAnalysisVo.getExgiftCost());
        //平均销售成本
        BigDecimal averageSellingCost = NumberUtils.divide(totalCost, NumberUtils.add(brandAnalysisVo.getShipLuQty(), brandAnalysisVo.getGiftLuQty()));
        //平均销售成本 同期
        BigDecimal exAverageSellingCost = NumberUtils.divide(exTotalCost, NumberUtils.add(brandAnalysisVo.getExshipLuQty(), brandAnalysisVo.getExgiftLuQty()));
        //销售净利润
        BigDecimal NetSalesProfit = NumberUtils.subtract(NetSalesAmount, totalCost);
        //销售净利润 同期
        BigDecimal exNetSalesProfit = NumberUtils.subtract(exNetSalesAmount, exTotalCost);
        //平均毛利(率)  %
        BigDecimal RatioAverageGrossProfit = NumberUtils.divide(NetSalesProfit, NetSalesAmount).multiply(new BigDecimal(100));
        //平均毛利(率) 同期
        BigDecimal exRatioAverageGrossProfit = NumberUtils.divide(exNetSalesProfit, exNetSalesAmount).multiply(new BigDecimal(100));
        //平均单位毛利
        BigDecimal AverageGrossProfitPerUnit = NumberUtils.divide(NetSalesProfit, NumberUtils.add(brandAnalysisVo.getShipLuQty(), brandAnalysisVo.getGiftLuQty()));
        //平均单位毛利 同期
        BigDecimal exAverageGrossProfitPerUnit = NumberUtils.divide(exNetSalesProfit, NumberUtils.add(brandAnalysisVo.getExshipLuQty(), brandAnalysisVo.getExgiftLuQty()));
        //标准整件毛利
        BigDecimal StandardGrossMarginOfWholePiece = NumberUtils.subtract(AverageSellingNetPrice, brandAnalysisVo.getUnitFixedCost());
        //标准整件毛利 同期
        BigDecimal exStandardGrossMarginOfWholePiece = NumberUtils.subtract(exAverageSellingNetPrice, brandAnalysisVo.getExunitFixedCost());
        //标准整件毛利率 %
        BigDecimal StandardGrossProfitRatioOfWholePiece = NumberUtils.divide(StandardGrossMarginOfWholePiece, AverageSellingNetPrice).multiply(new BigDecimal(100));
        //标准整件毛利率 同期
        BigDecimal exStandardGrossProfitRatioOfWholePiece = NumberUtils.divide(exStandardGrossMarginOfWholePiece, exAverageSellingNetPrice).multiply(new BigDecimal(100));
        // The derived figures above share one quantity base: ship plus gift quantity. For example,
        // ship money 1000, allowance 100, ship quantity 8, gift quantity 2, ship cost 500, gift
        // cost 100 and unit fixed cost 70 give net sales 900, average net price 90, total cost
        // 600, average cost 60, net profit 300, gross ratio 300/900×100 ≈ 33.3%, profit per unit
        // 30, standard margin 20 and standard ratio 20/90×100 ≈ 22.2%.
        textShipLuqtyMoney.setText(NumberFormatUtils.formatToGroupDecimal(brandAnalysisVo.getShipLuQty()));
        textShipLuqtyPeriod.setText(NumberFormatUtils.formatToGroupDecimal(brandAnalysisVo.getExshipLuQty()));
        textShipMoney.setText(formatMoney(brandAnalysisVo.getShipMoney()));
        textShipMoneyPeriod.setText(formatMoney(brandAnalysisVo.getExshipMoney()));
        textAllowanceMoney.setText(formatMoney(brandAnalysisVo.getAllowanceMoney()));
        textAllowanceMoneyPeriod.setText(formatMoney(brandAnalysisVo.getExallowanceMoney()));
        textNetSalesMoney.setText(formatMoney(NetSalesAmount));
        textNetSalesPeriod.setText(formatMoney(exNetSalesAmount));
        // Gift quantity is shown as an integer, while ship quantity above uses the grouped decimal
        // format.
        textGiftLuqtyMoney.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getGiftLuQty()));
        textGiftLuqtyPeriod.setText(NumberFormatUtils.formatToInteger(brandAnalysisVo.getExgiftLuQty()));
        textGiftMoney.setText(formatMoney(brandAnalysisVo.getGiftMoney()));
        textGiftMoneyPeriod.setText(formatMoney(brandAnalysisVo.getExgiftMoney()));
        textAverageNetPriceOfWholeSaleMoney.setText(formatMoney(AverageSellingNetPrice));
        textAverageNetPriceOfWholeSalePeriod.setText(formatMoney(exAverageSellingNetPrice));
        textShipCostMoney.setText(formatMoney(brandAnalysisVo.getShipCost()));
        textShipCostPeriod.setText(formatMoney(brandAnalysisVo.getExshipCost()));
        textGiftCostMoney.setText(formatMoney(brandAnalysisVo.getGiftCost()));
        textGiftCostPeriod.setText(formatMoney(brandAnalysisVo.getExgiftCost()));
        textTotalCostMoney.setText(formatMoney(totalCost));
        textTotalCostPeriod.setText(formatMoney(exTotalCost));
        textAverageSellingCostMoney.setText(formatMoney(averageSellingCost));
        textAverageSellingCostPeriod.setText(formatMoney(exAverageSellingCost));
        textSalesNetProfitMoney.setText(formatMoney(NetSalesProfit));
        textSalesNetProfitPeriod.setText(formatMoney(exNetSalesProfit));
        // The two ratios were already multiplied by 100, so they are formatted as plain numbers
        // with a percent sign added. Money formatting is not used for them.
        textRatioAverageGrossProfitMoney.setText(NumberFormatUtils.formatToGroupDecimal(RatioAverageGrossProfit) + "%");
        textRatioAverageGrossProfitPeriod.setText(NumberFormatUtils.formatToGroupDecimal(exRatioAverageGrossProfit) + "%");
        textAverageGrossProfitPerUnitMoney.setText(formatMoney(AverageGrossProfitPerUnit));
        textAverageGrossProfitPerUnitPeriod.setText(formatMoney(exAverageGrossProfitPerUnit));
        // The unit fixed cost comes straight from the report, and the standard margin and its
        // ratio below are derived from it.
        textStandardCostPerUnitEMoney.setText(formatMoney(brandAnalysisVo.getUnitFixedCost()));
        textStandardCostPerUnitEPeriod.setText(formatMoney(brandAnalysisVo.getExunitFixedCost()));
        textStandardGrossMarginOfWholePieceMoney.setText(formatMoney(StandardGrossMarginOfWholePiece));
        textStandardGrossMarginOfWholePiecePeriod.setText(formatMoney(exStandardGrossMarginOfWholePiece));
        textStandardGrossMarginForCompleteUnitMoney.setText(NumberFormatUtils.formatToGroupDecimal(StandardGrossProfitRatioOfWholePiece) + "%");
        textStandardGrossMarginForCompleteUnitPeriod.setText(NumberFormatUtils.formatToGroupDecimal(exStandardGrossProfitRatioOfWholePiece) + "%");
    }

    /**
     * Used for every money figure so that large amounts shown in ten-thousands get a smaller unit
     * character.
     */
    private SpannableStringBuilder formatMoney(BigDecimal bigDecimal) {
        // The formatter decides when to switch to ten-thousand notation; this method only styles
        // its output.
        String formatString = NumberFormatUtils.formatToSmartGroupThousandDecimal(bigDecimal);
        SpannableStringBuilder ssb = new SpannableStringBuilder(formatString);
        // The check looks for the localized ten-thousand string. The span covers only the last
        // character, so the unit is expected to be one character at the end of the text.
        if (formatString.contains(getString(R.string.ten_thousand))) {
            // The end index is exclusive, so the range runs from length-1 to length and covers
            // exactly the final character.
            ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }




    /**
     * The tracing hooks run around the base fragment's onCreate, with the trace started before it
     * and ended after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }


    /**
     * The session is paused with the fragment's visibility before the base fragment pauses.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this.isVisible());
        super.onPause();
    }


    /**
     * The resume hooks bracket the base fragment's onResume so the traced span covers it.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "ue.ykx.report.CategoryAnalysisBenefitFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "ue.ykx.report.CategoryAnalysisBenefitFragment");
    }

    /**
     * The session is marked started before the base fragment's onStart, and the start is marked
     * ended after it.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "ue.ykx.report.CategoryAnalysisBenefitFragment");
        super.onStart();

        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "ue.ykx.report.CategoryAnalysisBenefitFragment");
    }
}
