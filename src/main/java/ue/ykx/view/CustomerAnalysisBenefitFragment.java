/*
 * Shows a per-customer breakdown of sales, costs, fees and profit for a date range, with each
 * figure next to its share of sales and its comparison-period value. onCreateView inflates the
 * layout, binds the text views through bindViews and hides rows by login type and role permission.
 * It then reads the dates and customer id from the arguments and hands them to setmParame, which
 * fills the report task's shared field filters and calls loadReport. The load callback either
 * renders the result through showAnalysis, which derives net sales, profit and fee figures and
 * formats them with formatMoney, or shows a retry view that reloads with the same filters. The
 * remaining lifecycle overrides wrap their superclass calls with NBS tracing calls.
 */
package ue.ykx.view;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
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
 * Fragment hosted through BaseActivity; it must be created with arguments holding mStartDate and
 * mEndDate as Date values and mCustomerId as a String, since onCreateView reads them with no null
 * checks.
 */
@NBSInstrumented
public class CustomerAnalysisBenefitFragment extends BaseActivity.BaseFragment {

    public NBSTraceUnit _nbs_trace;

    /**
     * 加载错误视图
     */
    private LoadErrorViewManager loadErrorViewManager;

    /**
     * 设置请求参数
     */
    private Date startDate;
    /**
     * Set once in onCreateView from the arguments and then only used to build the filters.
     */
    private Date endDate;
    private String customerId;
    /**
     * Sent as the report type filter on every load; nothing here changes it, so each request asks
     * for the "index" report type.
     */
    private String ReportType = "index";
    /**
     * Filled by setmParame with four entries; loadReport and its retry reuse this array, so a
     * retry repeats the same query.
     */
    private FieldFilter[] filters;

    /**
     * 分析信息
     */
    private CustomerAnalysisVo analysisVo;

    /**
     * 控件
     */
    private TextView saleIncome, saleReturn, saleAllowance, salePurityMoney, saleCost, saleProfit, giftCost;
    private TextView saleIncomeRatio, saleReturnRatio, saleAllowanceRatio, salePurityMoneyRatio, saleCostRatio, saleProfitRatio, giftCostRatio;
    private TextView saleCorrespondingPeriod, saleReturnCorrespondingPeriod, saleAllowanceCorrespondingPeriod, salePurityMoneyCorrespondingPeriod, saleCostCorrespondingPeriod, saleProfitCorrespondingPeriod, giftCostCorrespondingPeriod;
    private TextView receiptDiscount, customerFee, paidFee, approvalToBePaid, factoryMoney, netCustomerCharges, purityProfits;
    private TextView receiptDiscountRatio, customerFeeRatio, factoryMoneyRatio, netCustomerChargesRatio, purityProfitsRatio;
    private TextView receiptDiscountCorrespondingPeriod, customerFeeCorrespondingPeriod, approvalToBePaidCorrespondingPeriod, factoryMoneyCorrespondingPeriod, netCustomerChargesCorrespondingPeriod, purityProfitsCorrespondingPeriod, paidFeeCorrespondingPeriod;
    private TableRow businessCostRow, saleProfitRow, giftCostRow, purityProfitsRow;
    private View divider2;

    /**
     * 净销售额
     */
    private BigDecimal saleNetMoney;

    /**
     * 角色权限中是否包含利润、成本价权限项（包含时隐藏对应行）
     */
    private boolean hasProfitPermission = false;
    /**
     * Both flags start false and are only ever set to true inside onCreateView, so they reflect
     * the permission list as read when the view was built.
     */
    private boolean hasCostPricePermission = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This begin call and the end call just before the return bracket the whole view creation,
        // including the permission checks and the start of the report request.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "ue.ykx.view.CustomerAnalysisBenefitFragment", container);
        View view = inflater.inflate(R.layout.fragment_customer_analysis_benefit, container, false);
        // Created before the request starts, so the load callback always finds it set when it
        // shows or hides the error view.
        loadErrorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.sv_business_report));
        // Binding must precede the permission block, which uses divider2 and the row fields;
        // bindViews may already hide four rows for salesman logins, and the block below can make
        // some of them visible again when its conditions also hold.
        bindViews(view);
        // Role permission filtering only applies to management-app logins whose last role is not
        // boss; for any other login the rows keep the visibility given by the layout and
        // bindViews.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp)) {
            if (!EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))) {
                List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
                if (CollectionUtils.isNotEmpty(roleAppPermissionList)) {
                    if (roleAppPermissionList.size() > 0) {
                        // Scans every entry; one matching code anywhere in the list sets its flag,
                        // and repeated codes change nothing.
                        for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                            // The constant is the receiver of equals, so an entry with a null code
                            // is simply a non-match.
                            if (RoleAppPermission.Code.profit.equals(roleAppPermission.getCode())) {
                                hasProfitPermission = true;
                            }
                            if (RoleAppPermission.Code.costPrice.equals(roleAppPermission.getCode())) {
                                hasCostPricePermission = true;
                            }
                        }
                        // The profit flag drives the divider and both profit rows together, while
                        // the cost price flag drives the cost and gift cost rows, so the two
                        // permissions hide independent groups.
                        if (hasProfitPermission) {
                            divider2.setVisibility(View.GONE);
                            saleProfitRow.setVisibility(View.GONE);
                            purityProfitsRow.setVisibility(View.GONE);
                        } else {
                            divider2.setVisibility(View.VISIBLE);
                            saleProfitRow.setVisibility(View.VISIBLE);
                            purityProfitsRow.setVisibility(View.VISIBLE);
                        }
                        if (hasCostPricePermission) {
                            view.findViewById(R.id.tr_business_cost).setVisibility(View.GONE);
                            view.findViewById(R.id.tr_gift_cost).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.tr_business_cost).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
                        }
                    } else {
                        divider2.setVisibility(View.VISIBLE);
                        saleProfitRow.setVisibility(View.VISIBLE);
                        purityProfitsRow.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.tr_business_cost).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null or empty permission list shows every controlled row, the same outcome
                    // as holding neither permission code.
                    divider2.setVisibility(View.VISIBLE);
                    saleProfitRow.setVisibility(View.VISIBLE);
                    purityProfitsRow.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tr_business_cost).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
                }
            }
        }
        // The range is widened to whole days: the start becomes the first second of its day and
        // the end the last second of its day, so passing the same date twice still queries that
        // full day.
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        customerId = getArguments().getString("mCustomerId");
        // The request is started from view creation, so the query goes out as soon as the views
        // are bound.
        setmParame(startDate, endDate, customerId, ReportType);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "ue.ykx.view.CustomerAnalysisBenefitFragment");
        return view;
    }

    /**
     * 绑定控件
     */
    private void bindViews(View view) {
        saleIncome = (TextView) view.findViewById(R.id.txt_sale_income);
        saleIncomeRatio = (TextView) view.findViewById(R.id.txt_sale_income_ratio);
        saleCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_sale_corresponding_period);
        saleReturn = (TextView) view.findViewById(R.id.txt_sale_return);
        saleReturnRatio = (TextView) view.findViewById(R.id.txt_sale_return_ratio);
        saleReturnCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_sale_return_corresponding_period);
        saleAllowance = (TextView) view.findViewById(R.id.txt_sale_allowance);
        saleAllowanceRatio = (TextView) view.findViewById(R.id.txt_sale_allowance_ratio);
        saleAllowanceCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_sale_allowance_corresponding_period);
        salePurityMoney = (TextView) view.findViewById(R.id.txt_sale_purity_money);
        salePurityMoneyRatio = (TextView) view.findViewById(R.id.txt_sale_purity_money_ratio);
        salePurityMoneyCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_sale_purity_money_corresponding_period);
        saleCost = (TextView) view.findViewById(R.id.txt_sale_cost);
        saleCostRatio = (TextView) view.findViewById(R.id.txt_sale_cost_ratio);
        saleCostCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_sale_cost_corresponding_period);
        businessCostRow = (TableRow) view.findViewById(R.id.tr_business_cost);
        divider2 = view.findViewById(R.id.v_line2);
        saleProfitRow = (TableRow) view.findViewById(R.id.tr_sale_profit);
        saleProfit = (TextView) view.findViewById(R.id.txt_sale_profit);
        saleProfitRatio = (TextView) view.findViewById(R.id.txt_sale_profit_ratio);
        saleProfitCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_sale_profit_corresponding_period);
        giftCost = (TextView) view.findViewById(R.id.txt_gift_cost);
        giftCostRatio = (TextView) view.findViewById(R.id.txt_gift_cost_ratio);
        giftCostCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_gift_cost_corresponding_period);
        giftCostRow = (TableRow) view.findViewById(R.id.tr_gift_cost);
        receiptDiscount = (TextView) view.findViewById(R.id.txt_receipt_discount);
        receiptDiscountRatio = (TextView) view.findViewById(R.id.txt_receipt_discount_ratio);
        receiptDiscountCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_receipt_discount_corresponding_period);
        customerFee = (TextView) view.findViewById(R.id.txt_customer_fee);
        customerFeeRatio = (TextView) view.findViewById(R.id.txt_customer_fee_ratio);
        customerFeeCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_customer_fee_corresponding_period);
        paidFee = (TextView) view.findViewById(R.id.txt_paid_fee);
        paidFeeCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_paid_fee_corresponding_period);
        approvalToBePaid = (TextView) view.findViewById(R.id.txt_approval_to_be_paid);
        approvalToBePaidCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_approval_to_be_paid_corresponding_period);
        factoryMoney = (TextView) view.findViewById(R.id.txt_factory_money);
        factoryMoneyRatio = (TextView) view.findViewById(R.id.txt_factory_money_ratio);
        factoryMoneyCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_factory_money_corresponding_period);
        netCustomerCharges = (TextView) view.findViewById(R.id.txt_net_customer_charges);
        netCustomerChargesRatio = (TextView) view.findViewById(R.id.txt_net_customer_charges_ratio);
        netCustomerChargesCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_net_customer_charges_corresponding_period);
        purityProfitsRow = (TableRow) view.findViewById(R.id.tr_purity_profits);
        purityProfits = (TextView) view.findViewById(R.id.txt_purity_profits);
        purityProfitsRatio = (TextView) view.findViewById(R.id.txt_purity_profits_ratio);
        purityProfitsCorrespondingPeriod = (TextView) view.findViewById(R.id.txt_purity_profits_corresponding_period);
        // Salesman-app logins lose the cost, profit, gift cost and net profit rows here, before
        // onCreateView applies any role permissions.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.salesmanApp)) {
            businessCostRow.setVisibility(View.GONE);
            saleProfitRow.setVisibility(View.GONE);
            giftCostRow.setVisibility(View.GONE);
            purityProfitsRow.setVisibility(View.GONE);
        }
    }

    /**
     * 设置请求参数
     */
    private void setmParame(Date startDate, Date endDate, String customerId, String reportType) {
        // Values are written into the static filter objects of LoadCustomerAnalysisReportAsyncTask
        // rather than new ones, so each call overwrites those shared values and the array only
        // points at them; the dates go in as epoch milliseconds from getTime.
        filters = new FieldFilter[4];
        LoadCustomerAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadCustomerAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadCustomerAnalysisReportAsyncTask.customerIdFieldFilter.setValue(customerId);
        LoadCustomerAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(reportType);
        filters[0] = LoadCustomerAnalysisReportAsyncTask.startDateFieldFilter;
        filters[1] = LoadCustomerAnalysisReportAsyncTask.endDateFieldFilter;
        filters[2] = LoadCustomerAnalysisReportAsyncTask.customerIdFieldFilter;
        filters[3] = LoadCustomerAnalysisReportAsyncTask.reportTypeFieldFilter;
        // Loading is chained after the filter values are written, so the first request always
        // carries this call's dates, customer and report type.
        loadReport();
    }

    /**
     * 加载报表数据
     */
    private void loadReport() {
        // A new task is built on every call, retries included, from the current filters array,
        // with null passed as the third argument.
        LoadCustomerAnalysisReportAsyncTask task = new LoadCustomerAnalysisReportAsyncTask(getActivity(), filters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportAsyncTaskResult>() {
            @Override
            public void action(LoadCustomerAnalysisReportAsyncTaskResult result) {
                // Stops when the fragment is no longer added, because every branch below uses
                // getActivity, getString or the bound views.
                if (!isAdded()) return;
                if (result != null) {
                    // Any status other than SUCCESS is passed to AsyncTaskUtils.handleMessage,
                    // along with a callback that shows the retry view with the given text.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String text) {
                                showLoadError(text);
                            }

                        });
                    } else {
                        // A successful status that carries no analysis object is still treated as
                        // a load failure.
                        analysisVo = result.getCustomerAnalysisVo();
                        if (analysisVo != null) {
                            // 显示统计信息
                            showAnalysis(analysisVo);
                            // The error view is hidden only after the figures are filled, so a
                            // retry that succeeds replaces the error view with data.
                            loadErrorViewManager.hide();
                        } else {
                            showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                        }
                    }
                } else {
                    // A null result is reported twice, on the error view and in a long toast.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), result, R.string.loading_fail));
                }
                // While attached, dismissLoading runs on every path, so the loading indicator is
                // cleared whether the load succeeded or failed.
                dismissLoading();
            }

            // Shared by every failure path of this callback; the retry click shows the loading
            // indicator and calls loadReport again with the unchanged filters.
            private void showLoadError(String message) {
                loadErrorViewManager.show(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        showLoading();
                        loadReport();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

        });
        task.execute();
    }

    /**
     * 显示统计信息
     */
    private void showAnalysis(CustomerAnalysisVo analysisVo) {
        // Net sales subtract returns and allowances from order money: 1000 in orders, 100 in
        // returns and 50 in allowances give 850. The result is kept in the saleNetMoney field and
        // is the base for most ratios below.
        saleNetMoney = NumberUtils.subtract(NumberUtils.subtract(analysisVo.getSaleOrderMoney(), analysisVo.getSaleReturnMoney()), analysisVo.getSaleAllowancesMoney());
        // The Ex-prefixed values repeat each derivation for the comparison period and feed only
        // the corresponding-period column.
        BigDecimal exSaleNetMoney = NumberUtils.subtract(NumberUtils.subtract(analysisVo.getExsaleOrderMoney(), analysisVo.getExsaleReturnMoney()), analysisVo.getExsaleAllowancesMoney());
        // Profit subtracts sale cost from net sales: with net sales of 850 and a cost of 600,
        // profit is 250.
        BigDecimal saleProfitMoney = NumberUtils.subtract(saleNetMoney, analysisVo.getSaleCostMoney());
        // Continuing the example with 20 receipt discount, 80 approved fees, 30 paid fees and 30
        // factory rebate: net profit is 250 − 20 − 80 + 30 = 180, net customer charges are 80 − 30
        // = 50, and the approved amount still to be paid is 80 − 30 = 50.
        BigDecimal ExsaleProfitMoney = NumberUtils.subtract(exSaleNetMoney, analysisVo.getExsaleCostMoney());
        //待付金额
        BigDecimal approvalToBePaidMoney = NumberUtils.subtract(analysisVo.getApprovedFeeMoney(), analysisVo.getPaidFeeMoney());
        //同期待付金额
        BigDecimal ExApprovalToBePaidMoney = NumberUtils.subtract(analysisVo.getExapprovedFeeMoney(), analysisVo.getExpaidFeeMoney());
        //净利润金额 = 利润金额 - 收款优惠 - 客户陈列费 + 工厂返利金额
        BigDecimal purityProfitsMoney = NumberUtils.add(NumberUtils.subtract(NumberUtils.subtract(saleProfitMoney, analysisVo.getDiscountMoney()), analysisVo.getApprovedFeeMoney()), analysisVo.getFactoryMoney());
        //同期净利润金额
        BigDecimal ExPurityProfitsMoney = NumberUtils.add(NumberUtils.subtract(NumberUtils.subtract(ExsaleProfitMoney, analysisVo.getExdiscountMoney()), analysisVo.getExapprovedFeeMoney()), analysisVo.getExfactoryMoney());
        //客户实收陈列费金额 = 批准客户陈列费 - 工厂返利金额
        BigDecimal NetCustomerChargesMoney = NumberUtils.subtract(analysisVo.getApprovedFeeMoney(), analysisVo.getFactoryMoney());
        //同期客户实收陈列费金额
        BigDecimal ExNetCustomerChargesMoney = NumberUtils.subtract(analysisVo.getExapprovedFeeMoney(), analysisVo.getExfactoryMoney());
        //设置百分比
        String saleReturnRatioText = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(analysisVo.getSaleReturnMoney(), analysisVo.getSaleOrderMoney()), new BigDecimal(100)), 1) + getString(R.string.per_cent);
        // Return and allowance ratios are shares of gross order money, while every ratio from cost
        // onward is a share of net sales; in the example returns give 100/1000 × 100 = 10 and cost
        // gives 600/850 × 100 ≈ 70.59, each formatted with one decimal before the percent sign.
        String saleAllowanceRatioText = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(analysisVo.getSaleAllowancesMoney(), analysisVo.getSaleOrderMoney()), new BigDecimal(100)), 1) + getString(R.string.per_cent);
        String saleCostRatioText = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(analysisVo.getSaleCostMoney(), saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);
        String saleProfitRatioText = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(saleProfitMoney, saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);
        String giftCostRatioText = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(analysisVo.getGiftCostMoney(), saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);
        String receiptDiscountRatioText = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(analysisVo.getDiscountMoney(), saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);
        String customerFeeRatioText = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(analysisVo.getApprovedFeeMoney(), saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);
        String factoryMoneyRatioText = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(analysisVo.getFactoryMoney(), saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);
        String purityProfitsRatioText = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(purityProfitsMoney, saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);
        String netCustomerChargesRatioText = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(NetCustomerChargesMoney, saleNetMoney), new BigDecimal(100)), 1) + getString(R.string.per_cent);
        //绑定视图控件
        saleIncome.setText(formatMoney(analysisVo.getSaleOrderMoney()));
        // Gross order money is the base of the return and allowance ratios, so its ratio is a
        // fixed 100 with two decimals, while the net sales row below gets a fixed 100 with one
        // decimal.
        saleIncomeRatio.setText(NumberFormatUtils.formatToGroupDecimal(100, 2) + getString(R.string.per_cent));
        saleCorrespondingPeriod.setText(formatMoney(analysisVo.getExsaleOrderMoney()));
        saleReturn.setText(formatMoney(analysisVo.getSaleReturnMoney()));
        saleReturnRatio.setText(saleReturnRatioText);
        saleReturnCorrespondingPeriod.setText(formatMoney(analysisVo.getExsaleReturnMoney()));
        saleAllowance.setText(formatMoney(analysisVo.getSaleAllowancesMoney()));
        saleAllowanceRatio.setText(saleAllowanceRatioText);
        saleAllowanceCorrespondingPeriod.setText(formatMoney(analysisVo.getExsaleAllowancesMoney()));
        // Net sales, gift cost and approved customer fees are drawn in the report_num04 color; the
        // other figures keep the color set by the layout.
        salePurityMoney.setTextColor(getResources().getColor(R.color.report_num04));
        salePurityMoney.setText(formatMoney(saleNetMoney));
        salePurityMoneyRatio.setText(NumberFormatUtils.formatToGroupDecimal(100, 1) + getString(R.string.per_cent));
        salePurityMoneyCorrespondingPeriod.setText(formatMoney(exSaleNetMoney));
        saleCost.setText(formatMoney(analysisVo.getSaleCostMoney()));
        saleCostRatio.setText(saleCostRatioText);
        saleCostCorrespondingPeriod.setText(formatMoney(analysisVo.getExsaleCostMoney()));
        saleProfit.setText(formatMoney(saleProfitMoney));
        saleProfitRatio.setText(saleProfitRatioText);

        // The comparison-period profit uses the Ex net sales and Ex cost, so it follows the same
        // formula as the current profit.
        saleProfitCorrespondingPeriod.setText(formatMoney(ExsaleProfitMoney));
        giftCost.setTextColor(getResources().getColor(R.color.report_num04));
        giftCost.setText(formatMoney(analysisVo.getGiftCostMoney()));
        giftCostRatio.setText(giftCostRatioText);
        giftCostCorrespondingPeriod.setText(formatMoney(analysisVo.getExgiftCostMoney()));

        receiptDiscount.setText(formatMoney(analysisVo.getDiscountMoney()));
        receiptDiscountRatio.setText(receiptDiscountRatioText);
        receiptDiscountCorrespondingPeriod.setText(formatMoney(analysisVo.getExdiscountMoney()));

        customerFee.setTextColor(getResources().getColor(R.color.report_num04));
        customerFee.setText(formatMoney(analysisVo.getApprovedFeeMoney()));
        customerFeeRatio.setText(customerFeeRatioText);
        customerFeeCorrespondingPeriod.setText(formatMoney(analysisVo.getExapprovedFeeMoney()));
        // Paid fees and the approved amount still to be paid have no ratio column and show only
        // current and comparison-period values.
        paidFee.setText(formatMoney(analysisVo.getPaidFeeMoney()));
        paidFeeCorrespondingPeriod.setText(formatMoney(analysisVo.getExpaidFeeMoney()));
        approvalToBePaid.setText(formatMoney(approvalToBePaidMoney));
        approvalToBePaidCorrespondingPeriod.setText(formatMoney(ExApprovalToBePaidMoney));
        factoryMoney.setText(formatMoney(analysisVo.getFactoryMoney()));
        factoryMoneyRatio.setText(factoryMoneyRatioText);
        factoryMoneyCorrespondingPeriod.setText(formatMoney(analysisVo.getExfactoryMoney()));

        netCustomerCharges.setText(formatMoney(NetCustomerChargesMoney));
        netCustomerChargesRatio.setText(netCustomerChargesRatioText);
        netCustomerChargesCorrespondingPeriod.setText(formatMoney(ExNetCustomerChargesMoney));
        // All fields are written whatever the row visibility, so hiding a row only changes what is
        // displayed, not what is computed.
        purityProfits.setText(formatMoney(purityProfitsMoney));
        purityProfitsRatio.setText(purityProfitsRatioText);
        purityProfitsCorrespondingPeriod.setText(formatMoney(ExPurityProfitsMoney));
    }

    /**
     * 格式化钱的大小，带“万”单位时缩小末尾单位字号
     */
    private SpannableStringBuilder formatMoney(BigDecimal money) {
        // NumberFormatUtils chooses the grouping and unit for the amount; the result is wrapped so
        // a size span can be applied to part of it.
        String cs = NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
        SpannableStringBuilder style = new SpannableStringBuilder(cs);
        // When the text contains the ten_thousand string, the span covers only the final
        // character, so the unit is shrunk only when it is the single last character of the text.
        if (cs.contains(getString(R.string.ten_thousand))) {
            style.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), style.length() - 1, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end call follows it, so the NBS records
        // cover the superclass work.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        // The pause is reported together with the current visibility before super.onPause runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // The begin and end calls surround super.onResume, so the resume timing includes the
        // superclass work.
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "ue.ykx.view.CustomerAnalysisBenefitFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "ue.ykx.view.CustomerAnalysisBenefitFragment");
    }

    @Override
    public void onStart() {
        // The start is reported before super.onStart and closed after it, matching the bracketing
        // used by the other lifecycle methods.
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "ue.ykx.view.CustomerAnalysisBenefitFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "ue.ykx.view.CustomerAnalysisBenefitFragment");
    }
}
