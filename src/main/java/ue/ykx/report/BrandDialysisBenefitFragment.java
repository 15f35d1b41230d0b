/*
 * Loads a brand-analysis report for one brand and a date range, then fills a table with money,
 * ratio and comparison columns for each sales and cost line. onCreateView finds the views and sets
 * row visibility from role permissions, then reads the fragment arguments. Those arguments go into
 * the report task's static field filters, and loadReport runs the task. Its callback either calls
 * fillReport, which derives net sales, gross profit, net product profit and percentage ratios, or
 * shows an error view whose retry click runs loadReport again. The comparison column is fed by the
 * Ex-prefixed getters through the same formulas as the main column.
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
import ue.core.report.asynctask.result.LoadBrandAnalysisReportAsyncTaskResult;
import ue.core.report.vo.BrandAnalysisVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 品牌分析-经销利益页面
 */
@NBSInstrumented
public class BrandDialysisBenefitFragment extends BaseActivity.BaseFragment{
    public NBSTraceUnit _nbs_trace;

    /**销售收入金额*/
    private TextView saleIncomeMoney;
    /**销售收入比例*/
    private TextView saleIncomeRatio;
    /**销售收入同比*/
    private TextView saleIncomeSame;

    /**销售退货金额*/
    private TextView saleReturnMoney;
    /**销售退货比例*/
    private TextView saleReturnRatio;
    /**销售退货同比*/
    private TextView saleReturnSame;

    /**销售折让金额*/
    private TextView saleAllowanceMoney;
    /**销售折让比例*/
    private TextView saleAllowanceRatio;
    /**销售折让同比*/
    private TextView saleAllowanceSame;

    /**销售净额金额*/
    private TextView salePurityMoney;
    /**销售净额比例*/
    private TextView salePurityMoneyRatio;
    /**销售净额同比*/
    private TextView salePurityMoneySame;

    /**销售成本金额*/
    private TextView saleCostMoney;
    /**销售成本比例*/
    private TextView saleCostRatio;
    /**销售成本同比*/
    private TextView saleCostSame;

    /**销售退货成本金额*/
    private TextView returnCostMoney;
    /**销售退货成本比例*/
    private TextView returnCostRatio;
    /**销售退货成本同比*/
    private TextView returnCostSame;

    /**赠送品成本金额*/
    private TextView giftCostMoney;
    /**赠送品成本比例*/
    private TextView giftCostRatio;
    /**赠送品成本同比*/
    private TextView giftCostSame;

    /**销售毛利金额*/
    private TextView saleProfitMoney;
    /**销售毛利比例*/
    private TextView saleProfitRatio;
    /**销售毛利同比*/
    private TextView saleProfitSame;

    /**场费厂承比例金额*/
    private TextView factoryFeeMoney;
    /**场费厂承比例比例*/
    private TextView factoryFeeRatio;
    /**场费厂承比例同比*/
    private TextView factoryFeeSame;

    /**已执行场费厂承金额*/
    private TextView notReceivedMoney;
    /**已执行场费厂承比例*/
    private TextView notReceivedRatio;
    /**已执行场费厂承同比*/
    private TextView notReceivedSame;

    /**已批复应付客户费用金额*/
    private TextView customerFeeMoney;
    /**已批复应付客户费用比例*/
    private TextView customerFeeRatio;
    /**已批复应付客户费用同比*/
    private TextView customerFeeSame;

    /**已执行客户费用金额*/
    private TextView toPayMoney;
    /**已执行客户费用比例*/
    private TextView toPayPeriod;
    /**已执行客户费用同比*/
    private TextView toPaySame;

    /**已批复厂承客户费用金额*/
    private TextView factoryUndertakeMoney;
    /**已批复厂承客户费用比例*/
    private TextView factoryUndertakePeriod;
    /**已批复厂承客户费用同比*/
    private TextView factoryUndertakeSame;

    /**应发内招费用金额*/
    private TextView insideFeeMoney;
    /**应发内招费用比例*/
    private TextView insideFeeRatio;
    /**应发内招费用同比*/
    private TextView insideFeeSame;

    /**已执行内招费用金额*/
    private TextView notPaidMoney;
    /**已执行内招费用比例*/
    private TextView notPaidRatio;
    /**已执行内招费用同比*/
    private TextView notPaidSame;

    /**纯品利润金额*/
    private TextView purityProfitsMoney;
    /**纯品利润比例*/
    private TextView purityProfitsRatio;
    /**纯品利润同比*/
    private TextView purityProfitsSame;

    /**
     * Created in initViews over the layout's content view. loadReport's callback hides it after a
     * successful fill and shows it, with a retry click, on every failure path, so it must exist
     * before the first load starts.
     */
    private LoadErrorViewManager errorViewManager;

    /**
     * Holds the last non-null report returned by the task. fillReport receives the report as its
     * argument, so this field only keeps a reference to the latest result.
     */
    private BrandAnalysisVo brandAnalysis;
    /**开始时间*/
    private Date startDate;
    /**结束时间*/
    private Date endDate;
    /**
     * Sent as the report-type filter value. initData passes it unchanged, so every load from this
     * fragment asks for the "index" report type.
     */
    private String  ReportType_Index = "index";//品牌分析的指标
    private String  brandName;//品牌名字
    /**
     * Rebuilt by setmParame with exactly four entries in a fixed order: start, end, brand, report
     * type. Every loadReport call reuses it, including retries, so a retry sends the same filters
     * as the first request.
     */
    private FieldFilter[] fieldFilters;

    /**
     * Both flags start false, and initViews only ever sets them to true while scanning the role
     * permission list. They are read only there, to choose which rows are shown.
     */
    private boolean hasProfitPermission = false; //毛利权限
    private boolean hasCostPricePermission = false; //销售成本权限


    /**
     * Views must be found before initData runs, because initData ends in loadReport and its
     * callback writes into those TextViews. The two instrumentation calls bracket inflation and
     * setup so the whole creation is measured.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.report.BrandDialysisBenefitFragment", container);
        View view = inflater.inflate(R.layout.fragment_brand_dialysis_benefit, container, false);
        initViews(view);
        initData();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.report.BrandDialysisBenefitFragment");
        return view;
    }

    /**
     * 初始化界面
     * */
    private void initViews(View view) {
        // Built before any load is started, since the load callback calls show or hide on it.
        errorViewManager = new LoadErrorViewManager(getActivity(), view.findViewById(R.id.content));
        findViews(view);
        // Permission-driven visibility is applied only for a management-app login whose last role
        // is not boss. In every other case the rows keep whatever visibility the layout declares.
        if (PrincipalUtils.isLoginAuthorizationIn(getActivity(), LoginAuthorization.mgmtApp) &&
                !EnterpriseUser.Role.boss.equals(PrincipalUtils.getLastRole(getActivity()))) {
            // A null or empty permission list skips the scan and falls to the final else branch,
            // which makes every optional row, divider and tag visible.
            List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
            if (CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0) {
                for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
                    // Each permission entry is compared against both codes separately, so one list
                    // can set both flags. Duplicate codes do no harm because a flag is only ever
                    // set to true.
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                        hasProfitPermission = true;
                    }
                    if (roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice)) {
                        hasCostPricePermission = true;
                    }
                }
                // The profit row and its value tag are toggled together. The cost group below (two
                // dividers, a tag row and two rows) is toggled as one unit, so these views never
                // show partly.
                if(hasProfitPermission){
                    view.findViewById(R.id.tr_sale_profit).setVisibility(View.GONE);
                    view.findViewById(R.id.ll_value_tag3).setVisibility(View.GONE);
                }else{
                    view.findViewById(R.id.tr_sale_profit).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ll_value_tag3).setVisibility(View.VISIBLE);
                }
                if (hasCostPricePermission) {
                    view.findViewById(R.id.v_return_of_the_cost).setVisibility(View.GONE);
                    view.findViewById(R.id.v_gift_cost).setVisibility(View.GONE);
                    view.findViewById(R.id.tr_tag32).setVisibility(View.GONE);
                    view.findViewById(R.id.tr_return_of_the_cost).setVisibility(View.GONE);
                    view.findViewById(R.id.tr_gift_cost).setVisibility(View.GONE);
                }else {
                    view.findViewById(R.id.v_return_of_the_cost).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.v_gift_cost).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tr_tag32).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tr_return_of_the_cost).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
                }

            }else {
                // This empty-list branch shows the union of both groups: the profit row with its
                // tag and all the cost-related rows and dividers.
                view.findViewById(R.id.v_return_of_the_cost).setVisibility(View.VISIBLE);
                view.findViewById(R.id.v_gift_cost).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tr_sale_profit).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tr_tag32).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tr_return_of_the_cost).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_value_tag3).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 根据id寻找到控件
     */
    private void findViews(View view){

        // Each line of the report uses three TextViews in the same order: money, ratio,
        // comparison. Every id must exist in fragment_brand_dialysis_benefit; a missing id leaves
        // the field null, and fillReport's setText on it would throw.
        saleIncomeMoney = (TextView)view.findViewById(R.id.txt_sale_income_money);
        saleIncomeRatio = (TextView)view.findViewById(R.id.txt_sale_income_ratio);
        saleIncomeSame = (TextView)view.findViewById(R.id.txt_sale_income_same);

        saleReturnMoney = (TextView)view.findViewById(R.id.txt_sale_return_money);
        saleReturnRatio = (TextView)view.findViewById(R.id.txt_sale_return_ratio);
        saleReturnSame = (TextView)view.findViewById(R.id.txt_sale_return_same);

        saleAllowanceMoney = (TextView)view.findViewById(R.id.txt_sale_allowance_money);
        saleAllowanceRatio = (TextView)view.findViewById(R.id.txt_sale_allowance_ratio);
        saleAllowanceSame = (TextView)view.findViewById(R.id.txt_sale_allowance_same);

        salePurityMoney = (TextView)view.findViewById(R.id.txt_sale_purity_money);
        salePurityMoneyRatio = (TextView)view.findViewById(R.id.txt_sale_purity_money_ratio);
        salePurityMoneySame = (TextView)view.findViewById(R.id.txt_sale_purity_money_same);

        saleCostMoney = (TextView)view.findViewById(R.id.txt_sale_cost_money);
        saleCostRatio = (TextView)view.findViewById(R.id.txt_sale_cost_ratio);
        saleCostSame = (TextView)view.findViewById(R.id.txt_sale_cost_same);

        returnCostMoney = (TextView)view.findViewById(R.id.txt_return_of_the_cost_money);
        returnCostRatio = (TextView)view.findViewById(R.id.txt_return_of_the_cost_ratio);
        returnCostSame = (TextView)view.findViewById(R.id.txt_return_of_the_cost_same);

        giftCostMoney = (TextView)view.findViewById(R.id.txt_gift_cost_money);
        giftCostRatio = (TextView)view.findViewById(R.id.txt_gift_cost_ratio);
        giftCostSame = (TextView)view.findViewById(R.id.txt_gift_cost_same);

        saleProfitMoney = (TextView)view.findViewById(R.id.txt_sale_profit);
        saleProfitRatio = (TextView)view.findViewById(R.id.txt_sale_profit_ratio);
        saleProfitSame = (TextView)view.findViewById(R.id.txt_sale_profit_same);

        factoryFeeMoney = (TextView)view.findViewById(R.id.txt_factory_fee_money);
        factoryFeeRatio = (TextView)view.findViewById(R.id.txt_factory_fee_ratio);
        factoryFeeSame = (TextView)view.findViewById(R.id.txt_factory_fee_same);

        // Field names and ids differ for this row and the toPay and notPaid rows (has_been_careful
        // ids), so look rows up by id when matching them to the layout.
        notReceivedMoney = (TextView)view.findViewById(R.id.txt_has_been_careful_not_to_receive_money);
        notReceivedRatio = (TextView)view.findViewById(R.id.txt_txt_has_been_careful_not_to_receive_ratio);
        notReceivedSame = (TextView)view.findViewById(R.id.txt_txt_has_been_careful_not_to_receive_same);

        customerFeeMoney = (TextView)view.findViewById(R.id.txt_customer_fee_money);
        customerFeeRatio = (TextView)view.findViewById(R.id.txt_customer_fee_ratio);
        customerFeeSame = (TextView)view.findViewById(R.id.txt_customer_fee_same);

        toPayMoney = (TextView)view.findViewById(R.id.txt_has_been_careful_to_pay_money);
        toPayPeriod = (TextView)view.findViewById(R.id.txt_has_been_careful_to_pay_period);
        toPaySame = (TextView)view.findViewById(R.id.txt_has_been_careful_to_pay_same);

        factoryUndertakeMoney = (TextView)view.findViewById(R.id.txt_factory_to_undertake_money);
        factoryUndertakePeriod = (TextView)view.findViewById(R.id.txt_factory_to_undertake_period);
        factoryUndertakeSame = (TextView)view.findViewById(R.id.txt_factory_to_undertake_same);

        insideFeeMoney = (TextView)view.findViewById(R.id.txt_inside_fee_money);
        insideFeeRatio = (TextView)view.findViewById(R.id.txt_inside_fee_ratio);
        insideFeeSame = (TextView)view.findViewById(R.id.txt_inside_fee_same);

        notPaidMoney = (TextView)view.findViewById(R.id.txt_has_been_careful_not_to_pay_money);
        notPaidRatio = (TextView)view.findViewById(R.id.txt_has_been_careful_not_to_pay_ratio);
        notPaidSame = (TextView)view.findViewById(R.id.txt_has_been_careful_not_to_pay_same);

        purityProfitsMoney = (TextView)view.findViewById(R.id.txt_purity_profits_money);
        purityProfitsRatio = (TextView)view.findViewById(R.id.txt_purity_profits_ratio);
        purityProfitsSame = (TextView)view.findViewById(R.id.txt_purity_profits_same);
    }

    /**
     * 初始化界面数据
     *
     * */
    private void initData() {
        /**开始时间*/
        startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar((Date) getArguments().getSerializable("mStartDate")).getTime();
        /**结束时间*/
        endDate = DateUtils.getLastSecondOfTheDay((Date) getArguments().getSerializable("mEndDate"));
        // The two dates read above are widened to whole days. The start moves to the first second
        // of its day and the end to the last second of its day, so a range from 10:30 on one day
        // to 09:00 on a later day covers both days entirely. The bundle must hold mStartDate,
        // mEndDate and mBrandName before onCreateView runs.
        brandName = getArguments().getString("mBrandName");
        //设置入参
        setmParame(startDate,endDate,brandName,ReportType_Index);
    }

    /**
     * The values are written into static filter objects declared on
     * LoadBrandAnalysisReportAsyncTask, and the array only references them, so those objects are
     * shared with any other code that uses them. Dates are sent as epoch milliseconds from
     * getTime. The method ends by starting a load, so calling it again both replaces the filter
     * values and sends a new request.
     */
    private void setmParame(Date startDate, Date endDate,String brandName,String ReportType_Index){
        // A fresh four-slot array is created on each call, so the order of the four assignments
        // below fixes the request's filter order.
        fieldFilters = new FieldFilter[4];
        LoadBrandAnalysisReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        LoadBrandAnalysisReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        LoadBrandAnalysisReportAsyncTask.brandNamesFieldFilter.setValue(brandName);
        LoadBrandAnalysisReportAsyncTask.reportTypeFieldFilter.setValue(ReportType_Index);
        fieldFilters[0] = LoadBrandAnalysisReportAsyncTask.startDateFieldFilter;
        fieldFilters[1] = LoadBrandAnalysisReportAsyncTask.endDateFieldFilter;
        fieldFilters[2] = LoadBrandAnalysisReportAsyncTask.brandNamesFieldFilter;
        fieldFilters[3] = LoadBrandAnalysisReportAsyncTask.reportTypeFieldFilter;
        loadReport();
    }

    /**
     * Each call builds a new task over the current fieldFilters, with null as the third
     * constructor argument. It sets the callback before execute, so the callback is in place when
     * the result comes back.
     */
    private void loadReport(){
        LoadBrandAnalysisReportAsyncTask loadBrandAnalysisReportAsyncTask = new LoadBrandAnalysisReportAsyncTask(getActivity(),fieldFilters,null);
        loadBrandAnalysisReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadBrandAnalysisReportAsyncTaskResult>(){
            @Override
            public void action(LoadBrandAnalysisReportAsyncTaskResult loadBrandAnalysisReportAsyncTaskResult) {
                // A result that arrives after the fragment has been detached is dropped before
                // getActivity or any view is touched. On this early return dismissLoading is not
                // reached either.
                if (!isAdded()) return;
                if (loadBrandAnalysisReportAsyncTaskResult != null) {
                    // Non-success statuses go to AsyncTaskUtils.handleMessage with Common.LOAD.
                    // Its loadError callback routes the message to the same error view with its
                    // retry click.
                    if (loadBrandAnalysisReportAsyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(getActivity(), loadBrandAnalysisReportAsyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String messageString) {
                                showLoadError(messageString);
                            }
                        });
                    } else {
                        brandAnalysis = loadBrandAnalysisReportAsyncTaskResult.getBrandAnalysisVo();
                        // A success status that carries no report is still treated as a failure,
                        // with the loading_fail string as the fallback message.
                        if(brandAnalysis != null){
                            fillReport(brandAnalysis);
                            errorViewManager.hide();
                        }else{
                            showLoadError(AsyncTaskUtils.getMessageString(getActivity(), loadBrandAnalysisReportAsyncTaskResult, R.string.loading_fail));
                        }
                    }
                } else {
                    // A null result has no status to check. The message is shown both in the error
                    // view and as a long toast.
                    showLoadError(AsyncTaskUtils.getMessageString(getActivity(), loadBrandAnalysisReportAsyncTaskResult,
                            R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(getActivity(), loadBrandAnalysisReportAsyncTaskResult,
                            R.string.loading_fail));
                }
                // While attached, this runs on every path, success or failure, so the loading
                // indicator never stays up after a response.
                dismissLoading();
            }

            // The retry click shows the loading animation and then calls loadReport again with
            // unchanged filters. The new callback's dismissLoading closes that animation. The
            // instrumentation enter and exit calls wrap the click.
            private void showLoadError(String messageString) {
                errorViewManager.show(messageString, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();// 加载动画
                        loadReport();// 重新加载
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        // Runs only after the callback is registered above, so no result can arrive without a
        // handler.
        loadBrandAnalysisReportAsyncTask.execute();
    }

    /**
     * 填入数据到界面
     */
    private void fillReport(BrandAnalysisVo brandAnalysisVo){
        //销售净额=销售收入-销售退货金额-销售折让金额
        BigDecimal netSaleMoney = NumberUtils.subtract(NumberUtils.subtract(brandAnalysisVo.getSaleOrderMoney(),brandAnalysisVo.getSaleReturnMoney()),brandAnalysisVo.getSaleAllowancesMoney());
        // The comparison column repeats the net-sales formula on the Ex-prefixed values. For
        // example, income 1000 minus returns 100 minus allowances 50 gives 850, in either column.
        BigDecimal netSecondSaleMoney = NumberUtils.subtract(NumberUtils.subtract(brandAnalysisVo.getExsaleOrderMoney(),brandAnalysisVo.getExsaleReturnMoney()),brandAnalysisVo.getExsaleAllowancesMoney());

        //销售退货比例
        String purityMoneyRatio =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getSaleReturnMoney(),brandAnalysisVo.getSaleOrderMoney()),new BigDecimal(100)) ,1)+getString(R.string.per_cent);
        //销售折让比例
        String allowanceRatio =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getSaleAllowancesMoney(),brandAnalysisVo.getSaleOrderMoney()),new BigDecimal(100)) ,1)+getString(R.string.per_cent);
        //销售成本比例
        String costRatio =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getSaleCostMoney(),netSaleMoney),new BigDecimal(100)) ,1)+getString(R.string.per_cent);
        //销售退货成本比例
        String returnCostRatioText =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getReturnCostMoney(),netSaleMoney),new BigDecimal(100)) ,1)+getString(R.string.per_cent);
        //赠送品成本比例
        String giftCostRatioText =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getGiftCostMoney(),netSaleMoney),new BigDecimal(100)) ,1)+getString(R.string.per_cent);
        //销售毛利
        BigDecimal profitMoney = NumberUtils.subtract(netSaleMoney,brandAnalysisVo.getSaleCostMoney());
        // Gross profit is net sales minus sale cost only. Return cost and gift cost are shown but
        // not subtracted. With net 850 and cost 510, profit is 340, and the profit ratio above is
        // 340 / 850 × 100 = 40.0%.
        BigDecimal secondProfitMoney = NumberUtils.subtract(netSecondSaleMoney,brandAnalysisVo.getExsaleCostMoney());
        //毛利比例
        String profitRatio =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(profitMoney,netSaleMoney),new BigDecimal(100)) ,1)+getString(R.string.per_cent);
        //场费厂承比例
        String factoryFeerRatio =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getApprovedFactoryFeeMoney(),netSaleMoney),new BigDecimal(100)) ,1)+getString(R.string.per_cent);
        //已执行场费厂承金额比例
        String notReceivedRatioText =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getUnFinishedFactoryFeeMoney(),netSaleMoney),new BigDecimal(100)) ,1)+getString(R.string.per_cent);
        //已批复应付客户费用比例
        String customerFeerRatio =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getApprovedFeeMoney(),netSaleMoney),new BigDecimal(100)) ,1)+getString(R.string.per_cent);
        //已执行客户费用比例
        String toPayRatio =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getUnFinishedFeeMoney(),netSaleMoney),new BigDecimal(100)) ,1)+getString(R.string.per_cent);
        //已批复厂承客户费用比例
        String approvedFeeFactoryRatio =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getApprovedFeeFactoryMoney(),netSaleMoney),new BigDecimal(100)) ,1)+getString(R.string.per_cent);
        //内招费用比例
        String innerFeerRatio =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getInnerFeeMoney(),netSaleMoney),new BigDecimal(100)) ,1)+getString(R.string.per_cent);

        //纯品利润=销售毛利+场费厂承-已批复应付客户费用-应发内招费用
        BigDecimal purityProfitsAmount = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.add(profitMoney,brandAnalysisVo.getApprovedFactoryFeeMoney()),brandAnalysisVo.getApprovedFeeMoney()),brandAnalysisVo.getInnerFeeMoney());
        // Net product profit adds the approved factory fee and subtracts the approved customer fee
        // and the inner fee. The executed (UnFinished) amounts are shown but take no part.
        // Example: 340 + 50 − 80 − 20 = 290, and its ratio is 290 / 850 × 100 = 34.1%. The
        // comparison value uses the Ex getters the same way.
        BigDecimal secondPurityProfitsMoney = NumberUtils.subtract(NumberUtils.subtract(NumberUtils.add(secondProfitMoney,brandAnalysisVo.getExapprovedFactoryFeeMoney()),brandAnalysisVo.getExapprovedFeeMoney()),brandAnalysisVo.getExinnerFeeMoney());
        //纯品利润比例
        String purityProfitsRatioText =  NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(purityProfitsAmount,netSaleMoney),new BigDecimal(100)) ,1)+getString(R.string.per_cent);

        //-- 销售收入
        saleIncomeMoney.setText(formatAmount(brandAnalysisVo.getSaleOrderMoney()));
        // Income is the fixed base of the return and allowance ratios, so its own ratio is a
        // constant 100 formatted with two decimals, not a computed value.
        saleIncomeRatio.setText(NumberFormatUtils.formatToGroupDecimal(100,2)+getString(R.string.per_cent));
        saleIncomeSame.setText(formatAmount(brandAnalysisVo.getExsaleOrderMoney()));
        //--销售退货
        saleReturnMoney.setText(formatAmount(brandAnalysisVo.getSaleReturnMoney()));
        // The return ratio and the allowance ratio on the next row are shares of gross income, not
        // of net sales. Returns of 100 on income of 1000 show 10.0%, and allowances of 50 show
        // 5.0%.
        saleReturnRatio.setText(purityMoneyRatio);
        saleReturnSame.setText(formatAmount(brandAnalysisVo.getExsaleReturnMoney()));
        //--销售折让
        saleAllowanceMoney.setText(formatAmount(brandAnalysisVo.getSaleAllowancesMoney()));
        saleAllowanceRatio.setText(allowanceRatio);
        saleAllowanceSame.setText(formatAmount(brandAnalysisVo.getExsaleAllowancesMoney()));
        //--销售净额
        salePurityMoney.setText(formatAmount(netSaleMoney));
        // Net sales is the base of every other ratio below, so its ratio is a constant 100, here
        // formatted with one decimal.
        salePurityMoneyRatio.setText(NumberFormatUtils.formatToGroupDecimal(100,1)+getString(R.string.per_cent));
        salePurityMoneySame.setText(formatAmount(netSecondSaleMoney));
        //--销售成本
        saleCostMoney.setText(formatAmount(brandAnalysisVo.getSaleCostMoney()));
        // This ratio and every one below it divide by net sales, multiply by 100, format with one
        // decimal and append the per_cent string. A cost of 510 on net 850 shows 60.0%.
        saleCostRatio.setText(costRatio);
        saleCostSame.setText(formatAmount(brandAnalysisVo.getExsaleCostMoney()));
        //--销售退货成本
        returnCostMoney.setText(formatAmount(brandAnalysisVo.getReturnCostMoney()));
        returnCostRatio.setText(returnCostRatioText);
        returnCostSame.setText(formatAmount(brandAnalysisVo.getExreturnCostMoney()));
        //--赠送品成本
        giftCostMoney.setText(formatAmount(brandAnalysisVo.getGiftCostMoney()));
        giftCostRatio.setText(giftCostRatioText);
        giftCostSame.setText(formatAmount(brandAnalysisVo.getExgiftCostMoney()));
        //--销售毛利值
        saleProfitMoney.setText(formatAmount(profitMoney));
        saleProfitRatio.setText(profitRatio);
        saleProfitSame.setText(formatAmount(secondProfitMoney));
        //--场费厂承比例
        factoryFeeMoney.setText(formatAmount(brandAnalysisVo.getApprovedFactoryFeeMoney()));
        // The approved factory fee ratio uses the same net-sales base. A fee of 50 on net 850
        // shows 5.9%.
        factoryFeeRatio.setText(factoryFeerRatio);
        factoryFeeSame.setText(formatAmount(brandAnalysisVo.getExapprovedFactoryFeeMoney()));
        //--已执行场费厂承金额
        notReceivedMoney.setText(formatAmount(brandAnalysisVo.getUnFinishedFactoryFeeMoney()));
        notReceivedRatio.setText(notReceivedRatioText);
        notReceivedSame.setText(formatAmount(brandAnalysisVo.getExunFinishedFactoryFeeMoney()));
        //--已批复应付客户费用
        customerFeeMoney.setText(formatAmount(brandAnalysisVo.getApprovedFeeMoney()));
        customerFeeRatio.setText(customerFeerRatio);
        customerFeeSame.setText(formatAmount(brandAnalysisVo.getExapprovedFeeMoney()));
        //--已执行客户费用
        toPayMoney.setText(formatAmount(brandAnalysisVo.getUnFinishedFeeMoney()));
        // toPayPeriod holds a ratio despite its name. It shows the executed customer fee as a
        // share of net sales, matching the Ratio fields of the other rows.
        toPayPeriod.setText(toPayRatio);
        toPaySame.setText(formatAmount(brandAnalysisVo.getExunFinishedFeeMoney()));
        //--已批复厂承客户费用
        factoryUndertakeMoney.setText(formatAmount(brandAnalysisVo.getApprovedFeeFactoryMoney()));
        // Approved factory-borne customer fees appear here with their own share of net sales, but
        // they take no part in the net product profit sum.
        factoryUndertakePeriod.setText(approvedFeeFactoryRatio);
        factoryUndertakeSame.setText(formatAmount(brandAnalysisVo.getExapprovedFeeFactoryMoney()));
        //--应发内招费用
        insideFeeMoney.setText(formatAmount(brandAnalysisVo.getInnerFeeMoney()));
        insideFeeRatio.setText(innerFeerRatio);
        insideFeeSame.setText(formatAmount(brandAnalysisVo.getExinnerFeeMoney()));
        //--已执行内招费用
        notPaidMoney.setText(formatAmount(brandAnalysisVo.getUnFinishedInnerFeeMoney()));
        // This ratio is built inline, not from a precomputed string, but it follows the same
        // net-sales, times 100, one-decimal pattern.
        notPaidRatio.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(brandAnalysisVo.getUnFinishedInnerFeeMoney(),netSaleMoney),new BigDecimal(100)) ,1)+getString(R.string.per_cent));
        // The executed inner fee row shows its own share of net sales.
        notPaidSame.setText(formatAmount(brandAnalysisVo.getExunFinishedInnerFeeMoney()));
        //--纯品利润
        purityProfitsMoney.setText(formatAmount(purityProfitsAmount));
        // The ratio reuses purityProfitsAmount and the same net-sales divisor, so the 290-on-850
        // example shows 34.1% here.
        purityProfitsRatio.setText(purityProfitsRatioText);
        // The comparison value comes from secondPurityProfitsMoney, which is built only from
        // Ex-prefixed values and secondProfitMoney.
        purityProfitsSame.setText(formatAmount(secondPurityProfitsMoney));
    }

    /**
     * 将金额格式化，含“万”单位时单位字符使用小号字体
     */
    private SpannableStringBuilder formatAmount(BigDecimal amount){
        // The text comes from formatToSmartGroupThousandDecimal. When it contains the ten_thousand
        // string, only the final character gets the small size, so this relies on that unit being
        // one character at the very end. Text without the unit is returned with no span.
        // SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at either edge from taking the small size.
        String moneyFormat = NumberFormatUtils.formatToSmartGroupThousandDecimal(amount);
        SpannableStringBuilder formatMoney = new SpannableStringBuilder(moneyFormat);
        if (moneyFormat.contains(getString(R.string.ten_thousand))) {
            formatMoney.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), formatMoney.length()-1, formatMoney.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return formatMoney;
    }
    /**
     * Tracing starts before super.onCreate and the end mark is recorded after it, so the measured
     * span covers the base fragment's creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    /**
     * The pause, together with the current isVisible state, is reported before super.onPause runs.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }
    /**
     * The begin and end calls bracket super.onResume so its duration is recorded under this class
     * name.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.report.BrandDialysisBenefitFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.report.BrandDialysisBenefitFragment");
    }
    /**
     * The started and end calls bracket super.onStart in the same way as onResume.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.report.BrandDialysisBenefitFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.report.BrandDialysisBenefitFragment");
    }
}
