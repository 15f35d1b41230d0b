/*
 * Loads one salesperson's analysis report for a date range and shows it as a table of rows, each
 * with an amount, a ratio and a comparison amount. onCreateView binds the views and applies
 * permission-based row hiding before initData reads the fragment arguments. initData then hands
 * off to setmParame, which fills the task's class-level FieldFilter objects and starts loadData.
 * The async callback passes a non-null CustomerAnalysisVo to fillReportValues, which derives net
 * sales, profit and the percentage ratios and formats amounts through formatMoney. Any failure
 * shows the error layout, whose click handler reruns loadData with the same filters.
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
 * 成员收益分析
 */
public class StaffAnalysisBenefitFragment extends BaseActivity.BaseFragment{




    /**
     * Rows come in triples. The Money view shows the amount for the queried range. The Ratio view
     * (Period in two rows) shows that amount as a percentage. The Same view shows the matching
     * Ex-prefixed amount from the report.
     */
    private TextView saleIncomeMoney;//销售收入
    private TextView saleIncomeRatio;//销售收入毛比
    private TextView saleIncomeSame;//销售收入同比
    private TextView saleReturnMoney;//销售退货
    private TextView saleReturnRatio;
    private TextView saleReturnSame;
    private TextView saleAllowanceMoney;//销售折让
    private TextView saleAllowanceRatio;
    private TextView saleAllowanceSame;
    private TextView salePurityMoney;//销售净额
    private TextView salePurityMoneyRatio;
    private TextView salePurityMoneySame;
    private TextView saleCostMoney;//销售成本
    private TextView saleCostRatio;
    private TextView saleCostSame;
    private TextView returnCostMoney;//退货成本
    private TextView returnCostRatio;
    private TextView returnCostSame;
    private TextView giftCostMoney;//赠品成本
    private TextView giftCostRatio;
    private TextView giftCostSame;
    private TextView saleProfit;//销售利润
    private TextView saleProfitRatio;
    private TextView saleProfitSame;
    private TextView customerFeeMoney;//客户费用
    private TextView customerFeeRatio;
    private TextView customerFeeSame;
    /**
     * This row shows getUnFinishedFeeMoney, its share of net sales, and getExunFinishedFeeMoney.
     * Its middle view is named Period but holds a ratio.
     */
    private TextView carefulPaidMoney;
    private TextView carefulPaidPeriod;
    private TextView carefulPaidSame;
    private TextView factoryUndertakeMoney;//厂家承担
    private TextView factoryUndertakePeriod;
    private TextView factoryUndertakeSame;
    private TextView insideFeeMoney;//内部费用
    private TextView insideFeeRatio;
    private TextView insideFeeSame;
    /**
     * This row shows getUnFinishedInnerFeeMoney, its share of net sales, and the Ex-prefixed
     * counterpart.
     */
    private TextView carefulUnpaidMoney;
    private TextView carefulUnpaidRatio;
    private TextView carefulUnpaidSame;



    // 查询参数集合
    private FieldFilter[] queryFilters;

    // 销售人员客户分析Vo
    private CustomerAnalysisVo reportData;

    /**
     * Set once in initData from the arguments and normalised to whole days before they become
     * filter values.
     */
    private Date startDate;
    private Date endDate;
    private String salemanId;
    /**
     * Sent as the report-type filter value on every load from this fragment.
     */
    private String ReportType_Index="index";//用来标注确认的类型
    /**
     * Both flags can only become true in setupViews, and only for a mgmtApp login whose last role
     * is not boss. They change row visibility only; fillReportValues still writes text into the
     * hidden rows.
     */
    private boolean hideProfit = false;
    private boolean hideCostPrice = false;


    // 错误布局管理
    private LoadErrorViewManager errorViewManager;

    /**
     * setupViews must run before initData. initData starts the load, and its callback writes into
     * the bound TextViews and errorViewManager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staff_analysis_benefit, container, false);
        setupViews(view);
        initData();
        return view;
    }

    private void setupViews(View view) {
        // Created before any load starts because both the error and success paths of the callback
        // use it. It manages the view with id content.
        errorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));

        bindViews(view);

        // For any other login or for the boss role, none of the visibility calls below run, and
        // every row keeps the visibility set in the layout.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) && !EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))
                ) {
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            // A null or empty permission list takes the else branch, which forces the profit,
            // return-cost and gift-cost rows visible. That branch does not touch the v_ views.
            if (CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0) {
                for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                    // Each entry is checked against both codes. A matching code hides the related
                    // rows instead of showing them. Repeated entries just set the same flag again.
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                        hideProfit = true;
                    }
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                        hideCostPrice = true;
                    }
                }

                if (hideProfit) {
                    view.findViewById(R.id.tr_sale_profit).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.tr_sale_profit).setVisibility(View.VISIBLE);

                }
                // Hiding cost price removes the return-cost and gift-cost rows with their v_ views
                // and tr_tag32. The sale-cost row has no visibility call here.
                if (hideCostPrice) {
                    view.findViewById(R.id.v_return_of_the_cost).setVisibility(View.GONE);//退货成本
                    view.findViewById(R.id.v_gift_cost).setVisibility(View.GONE);
                    view.findViewById(R.id.tr_tag32).setVisibility(View.GONE);
                    view.findViewById(R.id.tr_return_of_the_cost).setVisibility(View.GONE);//退货成本
                    view.findViewById(R.id.tr_gift_cost).setVisibility(View.GONE);

                } else {
                    view.findViewById(R.id.v_return_of_the_cost).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.v_gift_cost).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tr_tag32).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tr_return_of_the_cost).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
                }
            } else {
                view.findViewById(R.id.tr_sale_profit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tr_tag32).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tr_return_of_the_cost).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up every TextView that fillReportValues writes. An id missing from the inflated layout
     * leaves its field null, and that fails only when the data arrives.
     */
    private void bindViews(View view) {
        saleIncomeMoney = (TextView) view.findViewById(R.id.txt_sale_income_money);
        saleIncomeRatio = (TextView) view.findViewById(R.id.txt_sale_income_ratio);
        saleIncomeSame = (TextView) view.findViewById(R.id.txt_sale_income_same);

        saleReturnMoney = (TextView) view.findViewById(R.id.txt_sale_return_money);
        saleReturnRatio = (TextView) view.findViewById(R.id.txt_sale_return_ratio);
        saleReturnSame = (TextView) view.findViewById(R.id.txt_sale_return_same);

        saleAllowanceMoney = (TextView) view.findViewById(R.id.txt_sale_allowance_money);
        saleAllowanceRatio = (TextView) view.findViewById(R.id.txt_sale_allowance_ratio);
        saleAllowanceSame = (TextView) view.findViewById(R.id.txt_sale_allowance_same);

        salePurityMoney = (TextView) view.findViewById(R.id.txt_sale_purity_money);
        salePurityMoneyRatio = (TextView) view.findViewById(R.id.txt_sale_purity_money_ratio);
        salePurityMoneySame = (TextView) view.findViewById(R.id.txt_sale_purity_money_same);

        saleCostMoney = (TextView) view.findViewById(R.id.txt_sale_cost_money);
        saleCostRatio = (TextView) view.findViewById(R.id.txt_sale_cost_ratio);
        saleCostSame = (TextView) view.findViewById(R.id.txt_sale_cost_same);

        returnCostMoney = (TextView) view.findViewById(R.id.txt_return_of_the_cost_money);
        returnCostRatio = (TextView) view.findViewById(R.id.txt_return_of_the_cost_ratio);
        returnCostSame = (TextView) view.findViewById(R.id.txt_return_of_the_cost_same);

        giftCostMoney = (TextView) view.findViewById(R.id.txt_gift_cost_money);
        giftCostRatio = (TextView) view.findViewById(R.id.txt_gift_cost_ratio);
        giftCostSame = (TextView) view.findViewById(R.id.txt_gift_cost_same);

        saleProfit = (TextView) view.findViewById(R.id.txt_sale_profit);
        saleProfitRatio = (TextView) view.findViewById(R.id.txt_sale_profit_ratio);
        saleProfitSame = (TextView) view.findViewById(R.id.txt_sale_profit_same);

        customerFeeMoney = (TextView) view.findViewById(R.id.txt_customer_fee_money);
        customerFeeRatio = (TextView) view.findViewById(R.id.txt_customer_fee_ratio);
        customerFeeSame = (TextView) view.findViewById(R.id.txt_customer_fee_same);

        carefulPaidMoney = (TextView) view.findViewById(R.id.txt_has_been_careful_to_pay_money);
        carefulPaidPeriod = (TextView) view.findViewById(R.id.txt_has_been_careful_to_pay_period);
        carefulPaidSame = (TextView) view.findViewById(R.id.txt_has_been_careful_to_pay_same);

        factoryUndertakeMoney = (TextView) view.findViewById(R.id.txt_factory_to_undertake_money);
        factoryUndertakePeriod = (TextView) view.findViewById(R.id.txt_factory_to_undertake_period);
        factoryUndertakeSame = (TextView) view.findViewById(R.id.txt_factory_to_undertake_same);

        insideFeeMoney = (TextView) view.findViewById(R.id.txt_inside_fee_money);
        insideFeeRatio = (TextView) view.findViewById(R.id.txt_inside_fee_ratio);
        insideFeeSame = (TextView) view.findViewById(R.id.txt_inside_fee_same);

        carefulUnpaidMoney = (TextView) view.findViewById(R.id.txt_has_been_careful_not_to_pay_money);
        carefulUnpaidRatio = (TextView) view.findViewById(R.id.txt_has_been_careful_not_to_pay_ratio);
        carefulUnpaidSame = (TextView) view.findViewById(R.id.txt_has_been_careful_not_to_pay_same);
    }


    /**
     * Expects arguments holding mStartDate and mEndDate as Date values plus mSalemanId. No null
     * checks are made. Both ends are widened to whole days, so a start of 14:30 becomes 00:00:00
     * that day and the end becomes 23:59:59 on its day.
     */
    private void initData() {
        Bundle args = getArguments();
        startDate = (Date)args.getSerializable("mStartDate");
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
        endDate = (Date)args.getSerializable("mEndDate");
        endDate = DateUtils.getLastSecondOfTheDay(endDate);
        salemanId = args.getString("mSalemanId");
        setmParame( startDate, endDate, salemanId, ReportType_Index);
    }
    /**
     * The customerStaffId parameter receives the salesperson id. The four values are written into
     * static filter objects on LoadSalemanAnalysisReportAsyncTask, and the array holds those same
     * objects. Whatever values were written last are therefore what a later retry sends.
     */
    private void setmParame(Date startDate,Date endDate,String customerStaffId,String reportType){
        // 查询参数过滤器
        queryFilters = new FieldFilter[4];

        // The dates go into the filters as epoch milliseconds.
        LoadSalemanAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadSalemanAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadSalemanAnalysisReportAsyncTask.salemanIdFieldFilter.setValue(customerStaffId);
        LoadSalemanAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(reportType);
        queryFilters[0] = LoadSalemanAnalysisReportAsyncTask.startDateFieldFilter;
        queryFilters[1] = LoadSalemanAnalysisReportAsyncTask.endDateFieldFilter;
        queryFilters[2] = LoadSalemanAnalysisReportAsyncTask.salemanIdFieldFilter;
        queryFilters[3] = LoadSalemanAnalysisReportAsyncTask.reportTypeFieldFilter;
        // Loading starts as soon as the filters are set. No separate trigger is needed.
        loadData();
    }

    /**
     * Shows the loading indicator, then runs one report task with the current queryFilters. Each
     * retry from the error layout calls this again and builds a new task.
     */
    private void loadData() {
        showLoading();
        LoadSalemanAnalysisReportAsyncTask loadSalemanAnalysisReportAsyncTask = new LoadSalemanAnalysisReportAsyncTask(getActivity(), queryFilters, null);
        loadSalemanAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadSalemanAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadSalemanAnalysisReportAsyncTaskResult result) {
                // If the fragment is no longer attached, the callback returns before touching
                // views, resources or the loading indicator. Without this, getActivity and
                // getString could fail on a detached fragment.
                if (!isAdded()) return;
                if (result != null) {
                    // A non-success status goes to AsyncTaskUtils.handleMessage with Common.LOAD.
                    // The callback it receives shows the error layout with a retry action.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String message) {
                               showError(message);
                            }
                        });
                    } else {
                        // A successful status with a null CustomerAnalysisVo is treated as a
                        // failure. It shows the loading_fail fallback message instead of an empty
                        // table.
                        reportData = result.getCustomerAnalysisVo();
                        if (reportData != null) {
                            fillReportValues(reportData);
                            errorViewManager.hide();
                        }else {
                            showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    }
                } else {
                    // A null result shows both the error layout and a long toast. Each message
                    // comes from getMessageString with loading_fail as the fallback text.
                    showError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // While attached, this runs on every path, so the loading indicator is always
                // dismissed once the callback arrives.
                dismissLoading();
            }

            // Clicking the error layout shows loading and reruns loadData with the unchanged
            // queryFilters. It does not re-read the arguments.
            private void showError(String message) {
                errorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        loadData();
                    }
                });
            }
        });
        // The report is requested asynchronously, and action above receives the result.
        loadSalemanAnalysisReportAsyncTask.execute();
    }

    /**
     * Net sales are income minus returns minus allowances, computed once for the range and once
     * for the Ex-prefixed values. Most ratios are amount divided by net sales, times 100,
     * formatted to one decimal and followed by the per_cent string. For example, income 1000,
     * returns 100 and allowances 50 give net sales 850. A sale cost of 425 then gives a cost ratio
     * of 50.0 and a profit of 425, whose ratio is also 50.0.
     */
    private void fillReportValues(CustomerAnalysisVo data) {
        // 销售净额(销售收入-销售退货-销售折让)
        BigDecimal salePurityMoneyValue =
                NumberUtils.subtract(NumberUtils.subtract(data.getSaleOrderMoney(), data.getSaleReturnMoney()), data.getSaleAllowancesMoney());
        // 销售净额(在同比中显示)
        BigDecimal salePurityMoneyValueSame =
                NumberUtils.subtract(NumberUtils.subtract(data.getExsaleOrderMoney(), data.getExsaleReturnMoney()), data.getExsaleAllowancesMoney());

        // Returns and allowances use gross income as the base, not net sales. With income 1000 and
        // returns 100, the return ratio is 10.0.
        String saleReturnRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(data.getSaleReturnMoney(), data.getSaleOrderMoney()), BigDecimal.valueOf(100)), 1) + getString(R.string.per_cent);
        String saleAllowanceRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(data.getSaleAllowancesMoney(), data.getSaleOrderMoney()), BigDecimal.valueOf(100)), 1) + getString(R.string.per_cent);
        String saleCostRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(data.getSaleCostMoney(), salePurityMoneyValue), BigDecimal.valueOf(100)), 1) + getString(R.string.per_cent);
        String returnCostRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(data.getReturnCostMoney(), salePurityMoneyValue), BigDecimal.valueOf(100)), 1) + getString(R.string.per_cent);
        String giftCostRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(data.getGiftCostMoney(), salePurityMoneyValue), BigDecimal.valueOf(100)), 1) + getString(R.string.per_cent);

        // 销售利润
        BigDecimal saleProfitValue = NumberUtils.subtract(salePurityMoneyValue, data.getSaleCostMoney());
        // The comparison profit is Ex net sales minus Ex sale cost. No ratio is computed for the
        // comparison column.
        BigDecimal saleProfitValueSame = NumberUtils.subtract(salePurityMoneyValueSame, data.getExsaleCostMoney());
        String saleProfitRatioValue = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(saleProfitValue, salePurityMoneyValue), BigDecimal.valueOf(100)), 1) + getString(R.string.per_cent);
        String customerFeeRatioValue = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(data.getApprovedFeeMoney(), salePurityMoneyValue), BigDecimal.valueOf(100)), 1) + getString(R.string.per_cent);
        // This ratio divides the unfinished fee amount by net sales. It is shown in the
        // carefulPaid row's Period view.
        String carefulPaidRatioValue = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(data.getUnFinishedFeeMoney(), salePurityMoneyValue), BigDecimal.valueOf(100)), 1) + getString(R.string.per_cent);
        String factoryUndertakeRatioValue = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(data.getFactoryMoney(), salePurityMoneyValue), BigDecimal.valueOf(100)), 1) + getString(R.string.per_cent);
        String insideFeeRatioValue = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(data.getInnerFeeMoney(), salePurityMoneyValue), BigDecimal.valueOf(100)), 1) + getString(R.string.per_cent);



        saleIncomeMoney.setText(formatMoney(data.getSaleOrderMoney()));
        // The income row's ratio is a constant 100 at two decimals, since income is its own base.
        // The net-sales row uses a constant 100 at one decimal.
        saleIncomeRatio.setText(NumberFormatUtils.formatToGroupDecimal(100, 2) + getString(R.string.per_cent));
        saleIncomeSame.setText(formatMoney(data.getExsaleOrderMoney()));

        saleReturnMoney.setText(formatMoney(data.getSaleReturnMoney()));
        // The this prefix is required here because the local ratio strings above share these field
        // names and shadow them.
        this.saleReturnRatio.setText(saleReturnRatio);
        saleReturnSame.setText(formatMoney(data.getExsaleReturnMoney()));

        saleAllowanceMoney.setText(formatMoney(data.getSaleAllowancesMoney()));//销售折让
        this.saleAllowanceRatio.setText(saleAllowanceRatio);
        saleAllowanceSame.setText(formatMoney(data.getExsaleAllowancesMoney()));


        salePurityMoney.setText(formatMoney(salePurityMoneyValue));//销售净额
        salePurityMoneyRatio.setText(NumberFormatUtils.formatToGroupDecimal(100, 1) + getString(R.string.per_cent));
        salePurityMoneySame.setText(formatMoney(salePurityMoneyValueSame));

        saleCostMoney.setText(formatMoney(data.getSaleCostMoney()));//销售成本
        this.saleCostRatio.setText(saleCostRatio);
        saleCostSame.setText(formatMoney(data.getExsaleCostMoney()));


        returnCostMoney.setText(formatMoney(data.getReturnCostMoney()));//退货成本
        this.returnCostRatio.setText(returnCostRatio);
        returnCostSame.setText(formatMoney(data.getExreturnCostMoney()));

        giftCostMoney.setText(formatMoney(data.getGiftCostMoney()));
        this.giftCostRatio.setText(giftCostRatio);
        giftCostSame.setText(formatMoney(data.getExgiftCostMoney()));

        // Profit is filled even when hideProfit has hidden its row, so the value exists but is not
        // visible.
        saleProfit.setText(formatMoney(saleProfitValue));//销售利润
        saleProfitRatio.setText(saleProfitRatioValue);
        saleProfitSame.setText(formatMoney(saleProfitValueSame));

        customerFeeMoney.setText(formatMoney(data.getApprovedFeeMoney()));
        customerFeeRatio.setText(customerFeeRatioValue);
        customerFeeSame.setText(formatMoney(data .getExapprovedFeeMoney()));


        carefulPaidMoney.setText(formatMoney(data.getUnFinishedFeeMoney()));
        carefulPaidPeriod.setText(carefulPaidRatioValue);
        carefulPaidSame.setText(formatMoney(data.getExunFinishedFeeMoney()));


        factoryUndertakeMoney.setText(formatMoney(data.getFactoryMoney()));
        factoryUndertakePeriod.setText(factoryUndertakeRatioValue);
        factoryUndertakeSame.setText(formatMoney(data.getExfactoryMoney()));

        insideFeeMoney.setText(formatMoney(data.getInnerFeeMoney()));//内部费用
        insideFeeRatio.setText(insideFeeRatioValue);
        insideFeeSame.setText(formatMoney(data.getExinnerFeeMoney()));


        // This ratio is computed inline with the same net-sales base as the other fee rows.
        carefulUnpaidMoney.setText(formatMoney(data.getUnFinishedInnerFeeMoney()));
        carefulUnpaidRatio.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(data.getUnFinishedInnerFeeMoney(), salePurityMoneyValue), BigDecimal.valueOf(100)), 1) + getString(R.string.per_cent));
        carefulUnpaidSame.setText(formatMoney(data.getExunFinishedInnerFeeMoney()));

    }
    /**
     * Formats the amount with formatToSmartGroupThousandDecimal into a spannable string. If the
     * text contains the ten_thousand resource string, the span shrinks exactly the final character
     * to text_small. This assumes the unit is one character at the end.
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        String moneyStr = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(moneyStr);
        // 以“万”结尾时把单位字缩小显示
        if (moneyStr.contains(getString(R.string.ten_thousand))) {
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

}
