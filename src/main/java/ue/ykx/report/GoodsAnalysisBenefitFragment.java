/*
 * Shows a benefit report for one goods item over a date range, with each figure in two views: one
 * for shipped values and one for sales-return values. onCreateView inflates the layout, and
 * setupViews binds the text views and shows or hides two panels according to the user's app
 * permissions. initData then reads the date range and goods id from the arguments, and setmParame
 * writes them into four shared filter objects before loadData starts the async report task. The
 * task's callback either shows an error view with a retry action, or hands the returned report to
 * fillReport, which derives averages, costs, profits and rates and writes each pair into its
 * views.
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
import ue.core.report.asynctask.LoadBrandAnalysisReportAsyncTask;
import ue.core.report.asynctask.LoadGoodsAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadBrandAnalysisReportAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * showLoading, dismissLoading and the fragment lifecycle calls come from BaseActivity.BaseFragment
 * and its parents, since this class does not define them.
 */
public class GoodsAnalysisBenefitFragment extends BaseActivity.BaseFragment {

    /**
     * Set from the arguments in initData and moved to the first second of that day, so the whole
     * start day is included.
     */
    private Date startDate;
    /**
     * Set from the arguments and moved to the last second of its day, so a range of two dates
     * covers both days completely.
     */
    private Date endDate;
    private String goodsId;
    private FieldFilter[] fieldFilters;
    private LoadErrorViewManager loadErrorViewManager;
    /**
     * Sent as the report-type filter value on every load.
     */
    private String ReportType_Index ="index";
    private TextView txtShipLuqtyMoney;
    private TextView txtShipLuqtyPeriod;
    private TextView txtShipMoney;
    private TextView txtShipMoneyPeriod;
    private TextView txtAllowanceMoney;
    private TextView txtAllowanceMoneyPeriod;
    private TextView txtNetSalesMoney;
    private TextView txtNetSalesPeriod;
    private TextView txtGiftLuqtyMoney;
    private TextView txtGiftLuqtyPeriod;
    private TextView txtGiftMoney;
    private TextView txtGiftMoneyPeriod;
    private TextView txtAverageNetPriceMoney;
    private TextView txtAverageNetPricePeriod;
    private TextView txtShipCostMoney;
    private TextView txtShipCostPeriod;
    private TextView giftCostMoney;
    private TextView txtGiftCostPeriod;
    private TextView txtTotalCostMoney;
    private TextView txtTotalCostPeriod;
    private TextView txtAverageSellingCostMoney;
    private TextView txtAverageSellingCostPeriod;
    private TextView txtSalesNetProfitMoney;
    private TextView txtSalesNetProfitPeriod;
    private TextView txtAverageGrossProfitRatioMoney;
    private TextView txtAverageGrossProfitRatioPeriod;
    private TextView txtAverageGrossProfitPerUnitMoney;
    private TextView txtAverageGrossProfitPerUnitPeriod;
    private TextView txtStandardCostPerUnitMoney;
    private TextView txtStandardCostPerUnitPeriod;
    private TextView txtStandardGrossMarginOfWholePieceMoney;
    private TextView txtStandardGrossMarginOfWholePiecePeriod;
    private TextView txtStandardGrossMarginRateMoney;
    private TextView txtStandardGrossMarginRatePeriod;
    //动态根据权限变化状态
    private boolean hasProfitPermission = false;               //毛利润、毛利率权限
    private boolean hasCostPricePermission = false;               //成本价权限

    /**
     * Holds the last report returned successfully; it is replaced on each successful load.
     */
    private BrandAnalysisVo brandAnalysisVo;

    /**
     * Android recreates fragments through a public no-argument constructor, so all input arrives
     * through the arguments Bundle read in initData.
     */
    public GoodsAnalysisBenefitFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_goods_analysis_benefit, container, false);
        // Views and the error manager must exist before initData, because initData starts the load
        // whose callback writes into them.
        setupViews(view);
        initData();
        return view;
    }

    private void setupViews(View view) {
        // The error view is managed over the R.id.content area, so error and retry states replace
        // the report content.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));
        bindViews(view);

        // Permission-driven visibility is applied only for management-app logins that are not in
        // the boss role.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)
                && !EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))) {
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            // An empty or null permission list falls to the else branch, which shows both panels.
            if (CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0) {
                // Any single matching entry is enough to set a flag; duplicate entries have no
                // further effect.
                for (RoleAppPermission permission : roleAppPermissionList) {
                    if (permission.getCode().equals(RoleAppPermission.Code.profit)) {
                        hasProfitPermission = true;
                    }

                    if (permission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                        hasCostPricePermission = true;
                    }
                }

                // ll_value_tag3 is hidden when the profit permission is present and shown when it
                // is missing.
                if (hasProfitPermission) {
                    view.findViewById(R.id.ll_value_tag3).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.ll_value_tag3).setVisibility(View.VISIBLE);
                }

                // ll_value_tag2 follows the cost-price permission in the same way.
                if (hasCostPricePermission) {
                    view.findViewById(R.id.ll_value_tag2).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.ll_value_tag2).setVisibility(View.VISIBLE);
                }
            } else {
                view.findViewById(R.id.ll_value_tag2).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_value_tag3).setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindViews(View view) {
        // Each "Money" view receives a shipped value and its paired "Period" view receives the
        // matching sales-return value, as fillReport shows.
        txtShipLuqtyMoney = (TextView) view.findViewById(R.id.txt_ship_luqty_money);
        txtShipLuqtyPeriod = (TextView) view.findViewById(R.id.txt_ship_luqty_period);
        txtShipMoney = (TextView) view.findViewById(R.id.txt_ship_money);
        txtShipMoneyPeriod = (TextView) view.findViewById(R.id.txt_ship_money_period);
        txtAllowanceMoney = (TextView) view.findViewById(R.id.txt_allowance_money);
        txtAllowanceMoneyPeriod = (TextView) view.findViewById(R.id.txt_allowance_money_period);
        txtNetSalesMoney = (TextView) view.findViewById(R.id.txt_net_sales_money);
        txtNetSalesPeriod = (TextView) view.findViewById(R.id.txt_net_sales_period);
        txtGiftLuqtyMoney = (TextView) view.findViewById(R.id.txt_gift_luqty_money);
        txtGiftLuqtyPeriod = (TextView) view.findViewById(R.id.txt_gift_luqty_period);
        txtGiftMoney = (TextView) view.findViewById(R.id.txt_gift_money);
        txtGiftMoneyPeriod = (TextView) view.findViewById(R.id.txt_gift_money_period);
        txtAverageNetPriceMoney = (TextView) view.findViewById(R.id.txt_average_net_price_of_whole_sale_money);
        txtAverageNetPricePeriod = (TextView) view.findViewById(R.id.txt_average_net_price_of_whole_sale_period);
        txtShipCostMoney = (TextView) view.findViewById(R.id.txt_ship_cost_money);
        txtShipCostPeriod = (TextView) view.findViewById(R.id.txt_ship_cost_period);
        giftCostMoney = (TextView) view.findViewById(R.id.txt_gift_cost_money);
        txtGiftCostPeriod = (TextView) view.findViewById(R.id.txt_gift_cost_period);
        txtTotalCostMoney = (TextView) view.findViewById(R.id.txt_total_cost_money);
        txtTotalCostPeriod = (TextView) view.findViewById(R.id.txt_total_cost_period);
        txtAverageSellingCostMoney = (TextView) view.findViewById(R.id.txt_average_selling_cost_money);
        txtAverageSellingCostPeriod = (TextView) view.findViewById(R.id.txt_average_selling_cost_period);
        txtSalesNetProfitMoney = (TextView) view.findViewById(R.id.txt_sales_net_profit_money);
        txtSalesNetProfitPeriod = (TextView) view.findViewById(R.id.txt_sales_net_profit_period);
        txtAverageGrossProfitRatioMoney = (TextView) view.findViewById(R.id.txt_ratio_average_gross_profit_money);
        txtAverageGrossProfitRatioPeriod = (TextView) view.findViewById(R.id.txt_ratio_average_gross_profit_period);
        txtAverageGrossProfitPerUnitMoney = (TextView) view.findViewById(R.id.txt_average_gross_profit_per_unit_money);
        txtAverageGrossProfitPerUnitPeriod = (TextView) view.findViewById(R.id.txt_average_gross_profit_per_unit_period);
        txtStandardCostPerUnitMoney = (TextView) view.findViewById(R.id.txt_standard_cost_per_unit_e_money);
        txtStandardCostPerUnitPeriod = (TextView) view.findViewById(R.id.txt_standard_cost_per_unit_e_period);
        txtStandardGrossMarginOfWholePieceMoney = (TextView) view.findViewById(R.id.txt_standard_gross_margin_of_whole_piece_money);
        txtStandardGrossMarginOfWholePiecePeriod = (TextView) view.findViewById(R.id.txt_standard_gross_margin_of_whole_piece_period);
        txtStandardGrossMarginRateMoney = (TextView) view.findViewById(R.id.txt_standard_gross_margin_for_complete_unit_money);
        txtStandardGrossMarginRatePeriod = (TextView) view.findViewById(R.id.txt_standard_gross_margin_for_complete_unit_period);
    }

    private void initData() {
        // The arguments must hold Dates under mStartDate and mEndDate and a String under mId.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        goodsId = getArguments().getString("mId");

        // Building the filters immediately triggers the first load.
        setmParame(startDate, endDate, goodsId, ReportType_Index);
    }

    private void setmParame(Date startDate, Date endDate, String goodsId, String ReportType_Index) {
        // A fresh array is made on each call, but its four entries are the static filter objects
        // of LoadGoodsAnalysisReportAsyncTask, so setting their values changes state shared with
        // any other user of those filters.
        fieldFilters = new FieldFilter[4];
        // Dates are sent as epoch milliseconds.
        LoadGoodsAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadGoodsAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadGoodsAnalysisReportAsyncTask.goodsIdFieldFilter.setValue(goodsId);
        LoadGoodsAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(ReportType_Index);
        // The array order is start date, end date, goods id, then report type.
        fieldFilters[0] = LoadGoodsAnalysisReportAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadGoodsAnalysisReportAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadGoodsAnalysisReportAsyncTask.goodsIdFieldFilter;
        fieldFilters[3] = LoadGoodsAnalysisReportAsyncTask.reportTypeFieldFilter;
        // Runs only after all four filter values are set, so the task reads this call's range and
        // goods id.
        loadData();
    }

    private void loadData() {
        // The loading indicator is closed in the callback, and only when the fragment is still
        // added.
        showLoading();
        // The third constructor argument is passed as null.
        LoadBrandAnalysisReportAsyncTask loadBrandAnalysisReportAsyncTask = new LoadBrandAnalysisReportAsyncTask(getActivity(), fieldFilters, null);
        loadBrandAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadBrandAnalysisReportAsyncTaskResult result) {
                // After the fragment is detached the result is dropped, because getActivity and
                // the views may no longer be usable; dismissLoading is skipped as well in that
                // case.
                if (!isAdded()) return;
                if (result != null) {
                    // For a non-success status, AsyncTaskUtils.handleMessage processes the result
                    // in the load context and routes its error text to showError.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String errorMessage) {
                                showError(errorMessage);
                            }
                        });
                    } else {
                        //服务端返回有效数据
                        brandAnalysisVo = result.getBrandAnalysisVo();
                        // A success status with no report body is treated as a load failure.
                        if (brandAnalysisVo != null) {
                            //填充数据
                            fillReport(brandAnalysisVo);
                            // The error view is hidden only after the new values have been
                            // written.
                            loadErrorViewManager.hide();
                        } else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    }
                } else {
                    // A null result shows both the error view and a long toast with the same
                    // loading_fail text.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }

                // While attached, this runs on every branch, so the loading indicator is closed
                // whether the load succeeds or fails.
                dismissLoading();
            }

            // Shared by all failure branches, so each failure offers the same retry action.
            private void showError(String errorMessage) {
                loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry reuses the existing fieldFilters array, so it asks for the same
                        // range and goods again unless the shared filter values have changed
                        // since.
                        showLoading();
                        loadData();
                    }
                });
            }
        });

        // Executed after the callback is attached, so the result is always delivered to it.
        loadBrandAnalysisReportAsyncTask.execute();
    }

    /**
     * Worked example: ship money 1000, allowance 100, shipped quantity 8, gift quantity 2, ship
     * cost 500, gift cost 100, unit fixed cost 70 give net amount 900, average net price 90, total
     * cost 600, average sale cost 60, gross profit 300, profit rate about 33.3, per-unit profit
     * 30, standard per-piece margin 20 and standard rate about 22.2, the exact decimals depending
     * on NumberUtils.divide.
     */
    private void fillReport(BrandAnalysisVo mBrandAnalysisVo) {
        //发货净额
        BigDecimal shipNetAmount = NumberUtils.subtract(mBrandAnalysisVo.getShipMoney(), mBrandAnalysisVo.getAllowanceMoney());
        //退货净额
        BigDecimal exshipNetAmount = NumberUtils.subtract(mBrandAnalysisVo.getExshipMoney(), mBrandAnalysisVo.getExallowanceMoney());
        //批发平均净价 = 发货净额 / (发货鹿数量 + 赠送鹿数量）
        BigDecimal wholeSaleAverageNetPrice = NumberUtils.divide(shipNetAmount, NumberUtils.add(mBrandAnalysisVo.getShipLuQty(), mBrandAnalysisVo.getGiftLuQty()));
        // Each _refund value repeats the same formula using the Ex fields (return money,
        // allowance, quantities, costs and fixed cost), so every row shows a shipped and a return
        // figure from matching math.
        BigDecimal wholeSaleAverageNetPrice_refund = NumberUtils.divide(exshipNetAmount, NumberUtils.add(mBrandAnalysisVo.getExshipLuQty(), mBrandAnalysisVo.getExgiftLuQty()));
        //合计成本 = 发货成本 + 赠送成本
        BigDecimal totalCost = NumberUtils.add(mBrandAnalysisVo.getShipCost(), mBrandAnalysisVo.getGiftCost());
        // Total cost adds ship and gift cost but is not reduced by the allowance.
        BigDecimal totalCost_refund = NumberUtils.add(mBrandAnalysisVo.getExshipCost(), mBrandAnalysisVo.getExgiftCost());
        //平均售出成本 = 合计成本 /（发货鹿数量 + 赠送鹿数量）
        BigDecimal averageSaleCost = NumberUtils.divide(totalCost, NumberUtils.add(mBrandAnalysisVo.getShipLuQty(), mBrandAnalysisVo.getGiftLuQty()));
        // The divisor includes gift quantity, so free pieces lower the average cost per piece.
        BigDecimal averageSaleCost_refund = NumberUtils.divide(totalCost_refund, NumberUtils.add(mBrandAnalysisVo.getExshipLuQty(), mBrandAnalysisVo.getExgiftLuQty()));
        //销售毛利润 = 发货净额 - 合计成本
        BigDecimal sellProfit = NumberUtils.subtract(shipNetAmount, totalCost);
        // Gross profit is net amount minus total cost, so it can be negative when costs exceed net
        // sales.
        BigDecimal sellProfit_refund = NumberUtils.subtract(exshipNetAmount, totalCost_refund);
        //平均毛利率 = 销售毛利润 / 销售额(净额)
        BigDecimal averageProfitRate = NumberUtils.divide(sellProfit, shipNetAmount).multiply(new BigDecimal(100));
        // The ratio is multiplied by 100 and later shown with a "%" suffix; for example 300 over
        // 900 gives about 33.33.
        BigDecimal averageProfitRate_refund = NumberUtils.divide(sellProfit_refund, exshipNetAmount).multiply(new BigDecimal(100));
        //每件平均毛利 = 销售毛利润 / 销售量（鹿数量 + 赠送鹿数量）
        BigDecimal averageProfit = NumberUtils.divide(sellProfit, NumberUtils.add(mBrandAnalysisVo.getShipLuQty(), mBrandAnalysisVo.getGiftLuQty()));
        // This uses the same quantity sum as the average price and cost, so it equals average net
        // price minus average sale cost.
        BigDecimal averageProfit_refund = NumberUtils.divide(sellProfit_refund, NumberUtils.add(mBrandAnalysisVo.getExshipLuQty(), mBrandAnalysisVo.getExgiftLuQty()));
        //每整件标准毛利额 = 平均批发净价 - 每件定额成本
        BigDecimal standardProfitForWholePiece = NumberUtils.subtract(wholeSaleAverageNetPrice, mBrandAnalysisVo.getUnitFixedCost());
        // The per-piece margin compares the computed average net price with the report's fixed
        // unit cost rather than with the actual average cost.
        BigDecimal standardProfitForWholePiece_refund = NumberUtils.subtract(wholeSaleAverageNetPrice_refund, mBrandAnalysisVo.getExunitFixedCost());
        //整件标准毛利率 = 每整件标准毛利额 / 平均批发净价
        BigDecimal standardProfitForCompleteUnit = NumberUtils.divide(standardProfitForWholePiece, wholeSaleAverageNetPrice).multiply(new BigDecimal(100));
        // For example, a margin of 20 over an average price of 90 gives about 22.2 before the "%"
        // is added.
        BigDecimal standardProfitForCompleteUnit_refund = NumberUtils.divide(standardProfitForWholePiece_refund, wholeSaleAverageNetPrice_refund).multiply(new BigDecimal(100));
        //发货鹿数量
        txtShipLuqtyMoney.setText(NumberFormatUtils.formatToGroupDecimal(mBrandAnalysisVo.getShipLuQty()));
        //销退鹿数量
        txtShipLuqtyPeriod.setText(NumberFormatUtils.formatToGroupDecimal(mBrandAnalysisVo.getExshipLuQty()));
        //发货金额
        txtShipMoney.setText(formatMoney(mBrandAnalysisVo.getShipMoney()));
        //销退金额
        txtShipMoneyPeriod.setText(formatMoney(mBrandAnalysisVo.getExshipMoney()));
        //折让额
        txtAllowanceMoney.setText(formatMoney(mBrandAnalysisVo.getAllowanceMoney()));
        //销退折让
        txtAllowanceMoneyPeriod.setText(formatMoney(mBrandAnalysisVo.getExallowanceMoney()));
        //发货净额
        txtNetSalesMoney.setText(formatMoney(shipNetAmount));
        //销退净额
        txtNetSalesPeriod.setText(formatMoney(exshipNetAmount));
        //赠送鹿数量
        txtGiftLuqtyMoney.setText(NumberFormatUtils.formatToInteger(mBrandAnalysisVo.getGiftLuQty()));
        //赠送退鹿数量
        txtGiftLuqtyPeriod.setText(NumberFormatUtils.formatToInteger(mBrandAnalysisVo.getExgiftLuQty()));
        //赠送金额
        txtGiftMoney.setText(formatMoney(mBrandAnalysisVo.getGiftMoney()));
        //赠送退金额
        txtGiftMoneyPeriod.setText(formatMoney(mBrandAnalysisVo.getExgiftMoney()));
        //批发平均净价
        txtAverageNetPriceMoney.setText(formatMoney(wholeSaleAverageNetPrice));
        //销退平均净价
        txtAverageNetPricePeriod.setText(formatMoney(wholeSaleAverageNetPrice_refund));
        //发货成本
        txtShipCostMoney.setText(formatMoney(mBrandAnalysisVo.getShipCost()));
        //销退成本
        txtShipCostPeriod.setText(formatMoney(mBrandAnalysisVo.getExshipCost()));
        //赠送成本
        giftCostMoney.setText(formatMoney(mBrandAnalysisVo.getGiftCost()));
        //赠送退成本
        txtGiftCostPeriod.setText(formatMoney(mBrandAnalysisVo.getExgiftCost()));
        //合计成本
        txtTotalCostMoney.setText(formatMoney(totalCost));
        //退货合计成本
        txtTotalCostPeriod.setText(formatMoney(totalCost_refund));
        //平均售出成本
        txtAverageSellingCostMoney.setText(formatMoney(averageSaleCost));
        //退货售出成本
        txtAverageSellingCostPeriod.setText(formatMoney(averageSaleCost_refund));
        //销售毛利润
        txtSalesNetProfitMoney.setText(formatMoney(sellProfit));
        //销退毛利润
        txtSalesNetProfitPeriod.setText(formatMoney(sellProfit_refund));
        //平均毛利率
        txtAverageGrossProfitRatioMoney.setText(NumberFormatUtils.formatToGroupDecimal(averageProfitRate) + "%");
        //销退毛利率
        txtAverageGrossProfitRatioPeriod.setText(NumberFormatUtils.formatToGroupDecimal(averageProfitRate_refund) + "%");
        //每件平均毛利
        txtAverageGrossProfitPerUnitMoney.setText(formatMoney(averageProfit));
        //销退平均毛利
        txtAverageGrossProfitPerUnitPeriod.setText(formatMoney(averageProfit_refund));
        //每件定额成本
        txtStandardCostPerUnitMoney.setText(formatMoney(mBrandAnalysisVo.getUnitFixedCost()));
        //销退每件定额成本
        txtStandardCostPerUnitPeriod.setText(formatMoney(mBrandAnalysisVo.getExunitFixedCost()));
        //每整件标准毛利额
        txtStandardGrossMarginOfWholePieceMoney.setText(formatMoney(standardProfitForWholePiece));
        //销退每整件标准毛利额
        txtStandardGrossMarginOfWholePiecePeriod.setText(formatMoney(standardProfitForWholePiece_refund));
        //整件标准毛利率
        txtStandardGrossMarginRateMoney.setText(NumberFormatUtils.formatToGroupDecimal(standardProfitForCompleteUnit) + "%");
        //销退整件标准毛利率
        txtStandardGrossMarginRatePeriod.setText(NumberFormatUtils.formatToGroupDecimal(standardProfitForCompleteUnit_refund) + "%");
    }

    /**
     * Amounts are formatted by NumberFormatUtils.formatToSmartGroupThousandDecimal, and each
     * rendered value from fillReport except quantities and percentages passes through here.
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        String moneyString = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder moneySpannableStringBuilder = new SpannableStringBuilder(moneyString);
        // When the text contains the R.string.ten_thousand resource, the span is applied only to
        // the final character of the text, at the text_small size.
        if (moneyString.contains(getString(R.string.ten_thousand))) {
            moneySpannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), moneySpannableStringBuilder.length() - 1, moneySpannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The returned builder is passed straight to setText, so the size span shows in the
        // TextView.
        return moneySpannableStringBuilder;
    }

}
