/*
 * Shows one report screen for a customer and salesman over a date range, as either a money-based
 * value view or a visit-and-order behavior view. onCreate reads the customer from the intent and
 * sets a range from DateUtils.getFirstSecondOfSevenMonth to the end of today. initView then binds
 * views and starts loadData. Value data goes from LoadCustomerAnalysisReportAsyncTask into
 * showAnalysisData, and behavior data from LoadCustomerAnalysisBehaviorAsyncTask into
 * showBehaviorData; both write into the same TextViews. onClick changes the customer, salesman,
 * dates or isValueMode and reloads the active view, while login type, role permissions and a
 * loaded setting decide which cost and profit rows stay visible.
 */
package ue.ykx.report;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadCustomerAnalysisBehaviorAsyncTask;
import ue.core.report.asynctask.LoadCustomerAnalysisReportAsyncTask;
import ue.core.report.asynctask.result.LoadCustomerAnalysisBehaviorAsyncTaskResult;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportAsyncTaskResult;
import ue.core.report.vo.CustomerAnalysisBehaviorVo;
import ue.core.report.vo.CustomerAnalysisVo;
import ue.core.report.vo.FeeReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.other.fee.ShowFeeFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectCustomerManager;
import ue.ykx.util.SelectFeeManager;
import ue.ykx.util.SelectSalesmanManager;
import ue.ykx.util.ToastUtils;

/**
 * One onClick handles every view registered in initClick, switching on the view id; the activity
 * itself is passed as the listener.
 */
public class CustomerAnalysisReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to both load tasks; it is null when the intent has no "customer_id" extra or after
     * another salesman is chosen, and behavior mode is entered only while it is non-empty.
     */
    private String customerId;
    private String customerName;
    /**
     * Filled in initTitle: taken from the intent for the management login, otherwise the logged-in
     * user's own id; it also limits which customers the customer picker offers.
     */
    private String salesmanId;
    private String salesmanName;
    /**
     * onCreate replaces this this-month default with the start and end filters before initView
     * calls loadData, so the first load always uses the onCreate range.
     */
    private FieldFilter[] dateFieldFilters = DateUtils.getThisMonthFieldFilter();
    /**
     * Always start first, end second, each wrapping one FieldFilter; updateDateText and the
     * date-dialog callback read index 0 and 1 and take the first filter of each.
     */
    private FieldFilterParameter[] dateFilterParameters;

    private TextView confirmView;
    private TextView dateText;
    private TextView customerNameText;
    private TextView salesmanNameText;
    private TextView customerFeeText;//客户费用合计
    private TextView paidFeeText;//已结算
    private TextView approvalToBePaidText;//待结算
    private TextView overdueReceivableText;//应收款

    /**
     * Last successful value-mode result; it is replaced on each successful loadData and not
     * cleared on failure.
     */
    private CustomerAnalysisVo analysisVo;
    private CustomerAnalysisBehaviorVo behaviorVo;
    /**
     * Kept as a field, not a local, because onClick passes it to the fee dialog as the base
     * amount; it stays null until the first value-mode result arrives.
     */
    private BigDecimal netSaleMoney;//销售净额

    private SelectCustomerManager customerSelector;
    private SelectSalesmanManager salesmanSelector;
    private LoadErrorViewManager loadErrorManager;//错误管理类

    /**
     * Written only by hideRestrictedViews, each time it runs.
     */
    private EnterpriseUser.Role lastRole;//最后的角色
    private List<RoleAppPermission> rolePermissions;//角色所拥有的权限

    private SelectFeeManager feeSelector;
    /**
     * Both lists come from the latest analysisVo and feed the fee dialog opened from the
     * to-be-paid and paid rows; null or empty lists give a toast instead.
     */
    private List<FeeReportVo> approvedFeeDetails;
    private List<FeeReportVo> paidFeeDetails;
    /**
     * true while the money view is shown; every reload path reads it to choose between loadData
     * and loadBehaviorData, and tv_confirm flips it.
     */
    private boolean isValueMode = true;
    /**
     * Set only by loadCostPriceSetting for salesman logins; it stays false until that setting
     * arrives, so setRowsVisibility does not re-hide cost rows before then.
     */
    private boolean costRowsHidden;

    private LinearLayout valueTag1Layout;
    private LinearLayout valueTag2Layout;
    private LinearLayout valueTag3Layout;
    private LinearLayout goodsCoverageLayout;
    private LinearLayout tag3Layout;

    private TableRow tagRow31;
    private TableRow tagRow33;
    private TableRow tagRow6;
    private TableRow approvalToBePaidRow;
    private TableRow paidFeeRow;

    private TableRow tagRow9;
    private TableRow tagRow10;
    private TableRow tagRow11;
    private TableRow tagRow12;
    private TableRow tagRow13;

    private TableRow goodsDealNumRow;
    private TableRow goodsCoverageRow;
    private TableRow returnRateRow;
    private TableRow netCustomerChargesRow;

    /**
     * Most rows use a label, value and ratio view triple; showBehaviorData relabels many of these
     * same views, so showAnalysisData sets their labels again.
     */
    private TextView saleIncomeLabel;
    private TextView saleIncomeText;
    private TextView saleIncomeRatioText;
    private TextView saleReturnLabel;
    private TextView saleReturnText;
    private TextView saleReturnRatioText;
    private TextView saleAllowanceLabel;
    private TextView saleAllowanceText;
    private TextView saleAllowanceRatioText;
    private TextView salePurityLabel;
    private TextView salePurityText;
    private TextView salePurityRatioText;
    private TextView businessCostLabel;
    private TextView saleCostText;
    private TextView saleCostRatioText;
    private TextView saleProfitLabel;
    private TextView saleProfitText;
    private TextView saleProfitRatioText;
    private TextView giftCostLabel;
    private TextView giftCostText;
    private TextView giftCostRatioText;
    private TextView receiptDiscountLabel;
    private TextView receiptDiscountText;
    private TextView receiptDiscountRatioText;
    private TextView customerFeeLabel;
    private TextView customerFeeRatioText;
    private TextView paidFeeRatioText;
    private TextView approvalToBePaidRatioText;
    private TextView factoryMoneyLabel;
    private TextView factoryMoneyText;
    private TextView factoryMoneyRatioText;
    private TextView purityProfitsLabel;
    private TextView purityProfitsText;
    private TextView purityProfitsRatioText;
    private TextView nowArrearsLabel;
    private TextView nowArrearsText;
    private TextView nowArrearsRatioText;
    private TextView nowReceivableLabel;
    private TextView nowReceivableText;
    private TextView nowReceivableRatioText;
    private TextView overdueReceivableRatioText;
    private TextView preReceiptBalanceText;
    private TextView preReceiptBalanceRatioText;
    private TextView currentReceivablesText;
    private TextView currentReceivablesRatioText;
    private TextView creditLimitText;
    private TextView creditLimitRatioText;
    private TextView exceedCreditworthinessText;
    private TextView exceedCreditworthinessRatioText;
    private TextView goodsDealNumRatioText;
    private TextView goodsCoverageRatioText;
    private TextView returnRateRatioText;
    private TextView netCustomerChargesText;
    private TextView netCustomerChargesRatioText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById, and confirmView must be bound before
        // initTitle, which shows it and sets its text.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_analysis_report);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        initTitle();

        // Both extras are null when absent; bindTextViews then leaves the layout's own customer
        // text in place.
        customerId = getIntent().getStringExtra("customer_id");
        customerName = getIntent().getStringExtra("customer_name");

        //显示最近七个月的数据
        long startDateLong = DateUtils.getFirstSecondOfSevenMonth().getTime();
        // Both bounds are epoch milliseconds; updateDateText later parses them back from the
        // filter values with Long.parseLong.
        long endDateLong = DateUtils.getLastSecondOfToday().getTime();

        // Assigning a static field only copies the reference, so setValue below changes the filter
        // objects held by LoadCustomerAnalysisReportAsyncTask itself.
        FieldFilter startDateFilter = LoadCustomerAnalysisReportAsyncTask.startDateFieldFilter;
        startDateFilter.setValue(startDateLong);
        FieldFilter endDateFilter = LoadCustomerAnalysisReportAsyncTask.endDateFieldFilter;
        endDateFilter.setValue(endDateLong);
        // This overwrites the this-month default given in the field declaration.
        dateFieldFilters = new FieldFilter[]{startDateFilter, endDateFilter};

        // Each parameter wraps one filter so DialogUtils.showDateFiltrateDialog can present and
        // edit start and end separately; its callback hands back parameters in the same shape.
        FieldFilterParameter dateFilterParameter1 = new FieldFilterParameter();
        dateFilterParameter1.setDisplayCode("startDate");
        dateFilterParameter1.setName("startDate");
        dateFilterParameter1.setFieldFilters(new FieldFilter[]{startDateFilter});

        FieldFilterParameter dateFilterParameter2 = new FieldFilterParameter();
        dateFilterParameter2.setDisplayCode("endDate");
        dateFilterParameter2.setName("endDate");
        dateFilterParameter2.setFieldFilters(new FieldFilter[]{endDateFilter});

        // The start-then-end order here is what updateDateText and the dialog callback rely on
        // when they read index 0 and 1.
        dateFilterParameters = new FieldFilterParameter[]{dateFilterParameter1, dateFilterParameter2};
        // initView comes last because bindTextViews and loadData need the customer, salesman and
        // date state set above.
        initView();

    }

    /**
     * Assigned in initView rather than bindTableRows; setRowsVisibility uses it, which runs only
     * from clicks, after initView.
     */
    private LinearLayout tag5Layout;
    /**
     * Shows the boss-style date icon instead of the plain one, shows the mode-switch button and
     * sets the salesman identity that loadData and the customer picker use.
     */
    private void initTitle() {
        findViewById(R.id.iv_time_select).setVisibility(View.GONE);
        findViewById(R.id.iv_boss_time_select).setVisibility(View.VISIBLE);//显示老板端的日期选择
        confirmView.setVisibility(View.VISIBLE);
        setTitle(R.string.worth_analysis);

        // For the management login the salesman comes from the "saleman_id" and "saleman_name"
        // extras and may be null; any other login is fixed to the current user.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {//管理工作台
            salesmanId = getIntent().getStringExtra("saleman_id");
            salesmanName = getIntent().getStringExtra("saleman_name");
        } else {//业务员工作台
            salesmanId = PrincipalUtils.getId(this);
            salesmanName = PrincipalUtils.getName(this);
        }

        // The button shows the name of the mode it switches to; onClick swaps this text between
        // action and worth as the mode changes.
        confirmView.setText(R.string.action);
    }

    /**
     * Creates the managers first, since bindTextViews may call hideRestrictedViews and loadData's
     * callbacks use loadErrorManager. loadData starts before bindValueLayouts and bindTableRows;
     * the views those set are read by showAnalysisData and setRowsVisibility, not by loadData
     * itself.
     */
    private void initView() {
        // Error messages with a retry action are shown over the sv_business_report scroll view.
        loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.sv_business_report));
        customerSelector = new SelectCustomerManager(this, false);
        salesmanSelector = new SelectSalesmanManager(this, false, true);
        feeSelector = new SelectFeeManager(this);

        showBackKey();
        bindTextViews();
        updateDateText();
        initClick();
        loadData();
        bindValueLayouts();
        bindTableRows();
        this.valueTag3Layout = (LinearLayout) findViewById(R.id.ll_value_tag3);
        // setRowsVisibility hides and shows this layout together with the profit-related rows.
        tag5Layout = (LinearLayout) findViewById(R.id.layout_tag5);

    }

    private void bindValueLayouts() {
        valueTag1Layout = (LinearLayout) findViewById(R.id.ll_value_tag1);
        valueTag2Layout = (LinearLayout) findViewById(R.id.ll_value_tag2);
        valueTag3Layout = (LinearLayout) findViewById(R.id.ll_value_tag3);
        tag3Layout = (LinearLayout) findViewById(R.id.layout_tag3);
        goodsCoverageLayout = (LinearLayout) findViewById(R.id.layout_goods_dealnum_coverage);
    }

    /**
     * Each row here is switched as a whole in setRowsVisibility; tr_paid_fee and
     * tr_approval_to_be_paid also take clicks from initClick.
     */
    private void bindTableRows() {
        tagRow31 = (TableRow) findViewById(R.id.tr_tag31);
        tagRow33 = (TableRow) findViewById(R.id.tr_tag33);
        tagRow6 = (TableRow) findViewById(R.id.tr_tag6);
        approvalToBePaidRow = (TableRow) findViewById(R.id.tr_approval_to_be_paid);
        paidFeeRow = (TableRow) findViewById(R.id.tr_paid_fee);
        tagRow9 = (TableRow) findViewById(R.id.tr_tag9);
        tagRow10 = (TableRow) findViewById(R.id.tr_tag10);
        tagRow11 = (TableRow) findViewById(R.id.tr_tag11);
        tagRow12 = (TableRow) findViewById(R.id.tr_tag12);
        tagRow13 = (TableRow) findViewById(R.id.tr_tag13);
        goodsDealNumRow = (TableRow) findViewById(R.id.tr_goods_dealnum14);//商品成交数
        goodsCoverageRow = (TableRow) findViewById(R.id.tr_goods_coverage14);//品规覆盖数
        returnRateRow = (TableRow) findViewById(R.id.tr_return_rate);//退货率
        netCustomerChargesRow = (TableRow) findViewById(R.id.tr_net_customer_charges);//纯客情费用
    }

    //设置其他行的显示隐藏
    private void setRowsVisibility(int visibility) {
        // Called with GONE when entering behavior mode and with VISIBLE when returning, so the
        // money-only rows and every ratio column vanish while behavior figures are shown.
        tagRow33.setVisibility(visibility);
        paidFeeRow.setVisibility(visibility);//已结算
        approvalToBePaidRow.setVisibility(visibility);//待结算
        tagRow9.setVisibility(visibility);
        tagRow10.setVisibility(visibility);
        tagRow11.setVisibility(visibility);
        tagRow12.setVisibility(visibility);
        tagRow13.setVisibility(visibility);
        tag5Layout.setVisibility(visibility);
        saleIncomeRatioText.setVisibility(visibility);//销售收入占比
        saleReturnRatioText.setVisibility(visibility);//销售退货占比
        saleAllowanceRatioText.setVisibility(visibility);//销售折让占比
        salePurityRatioText.setVisibility(visibility);//销售净额占比
        saleCostRatioText.setVisibility(visibility);//销售成本占比
        giftCostRatioText.setVisibility(visibility);//赠品成本占比
        receiptDiscountRatioText.setVisibility(visibility);//收款折让占比
        customerFeeRatioText.setVisibility(visibility);//客户费用合计占比
        factoryMoneyRatioText.setVisibility(visibility);//厂家分摊占比
        nowArrearsRatioText.setVisibility(visibility);//出库应收占比
        nowReceivableRatioText.setVisibility(visibility);//对账收款占比
        netCustomerChargesRow.setVisibility(visibility);//纯客情费用布局

        // The management login re-applies the profit restriction and the salesman login the cost
        // setting, because setRowsVisibility(VISIBLE) would otherwise show rows they may not see.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
            // For the management login the profit permission check is simply run again after all
            // rows were made visible.
            hideRestrictedViews();
        } else if (costRowsHidden) {
            tagRow33.setVisibility(View.GONE);
            tag5Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides v_line2, tr_tag33 and layout_tag5 when the last role is not boss and the role
     * permission list holds an entry with code profit. A null last role, the boss role or a null
     * or empty list leave every view as it is.
     */
    private void hideRestrictedViews() {
        lastRole = PrincipalUtils.getLastRole(this);
        if (null != lastRole && !lastRole.equals(EnterpriseUser.Role.boss)) {
            //非老板角色按权限隐藏利润相关视图
            rolePermissions = PrincipalUtils.getRoleAppPermissionList();
            //判断角色权限是否有利润
            if (CollectionUtils.isNotEmpty(rolePermissions)) {
                // Null entries and null codes are skipped; the first matching entry hides the
                // views and returns, so duplicates change nothing.
                for (RoleAppPermission roleAppPermission : rolePermissions) {
                    if (roleAppPermission != null && roleAppPermission.getCode() != null && roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)) {
                        findViewById(R.id.v_line2).setVisibility(View.GONE);
                        findViewById(R.id.tr_tag33).setVisibility(View.GONE);
                        findViewById(R.id.layout_tag5).setVisibility(View.GONE);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Binds the text views and applies login-specific labels and visibility; the customer name is
     * only written when non-empty, otherwise the layout text stays.
     */
    private void bindTextViews() {
        dateText = (TextView) findViewById(R.id.txt_date);
        customerNameText = (TextView) findViewById(R.id.txt_customer_name);
        if (StringUtils.isNotEmpty(customerName)) {
            customerNameText.setText(ObjectUtils.toString(customerName));
        }
        salesmanNameText = (TextView) findViewById(R.id.txt_salesman);
        salesmanNameText.setText(ObjectUtils.toString(salesmanName));

        saleProfitLabel = (TextView) findViewById(R.id.tv_sale_profit);//销售利润
        businessCostLabel = (TextView) findViewById(R.id.tv_business_cost);//销售成本
        purityProfitsLabel = (TextView) findViewById(R.id.tv_purity_profits);//纯利润


        // Salesman logins wait for a server setting to decide on cost rows, lose the salesman
        // text's drawables, matching onClick, which opens the salesman picker only for the
        // management login, and get business_* labels for profit, cost and pure profit.
        if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {//业务员配置为true才显示成本
            loadCostPriceSetting();
            salesmanNameText.setCompoundDrawables(null, null, null, null);//业务员只能看自己
            saleProfitLabel.setText(R.string.business_profit_colon);//业务利润
            businessCostLabel.setText(R.string.business_cost_colon);//业务成本
            purityProfitsLabel.setText(R.string.business_profits_colon);//纯利润
        } else {
            // Every non-salesman login takes the role-based profit check instead of the cost
            // setting.
            hideRestrictedViews();
        }

        //商品成交数布局
        goodsDealNumRatioText = (TextView) findViewById(R.id.txt_goods_dealnum_ratio);//商品成交数
        goodsCoverageRatioText = (TextView) findViewById(R.id.txt_goods_coverage_ratio);//品规覆盖率
        returnRateRatioText = (TextView) findViewById(R.id.txt_return_rate_ratio);//退货率
        //下面是第二个表的
        saleIncomeLabel = (TextView) findViewById(R.id.xiao_shou_shou_ru);//销售收入
        saleIncomeText = (TextView) findViewById(R.id.txt_sale_income);//销售收入
        saleIncomeRatioText = (TextView) findViewById(R.id.txt_sale_income_ratio);//销售收入占比
        saleReturnLabel = (TextView) findViewById(R.id.tv_xiao_shou_tui_huo);//销售退货
        saleReturnText = (TextView) findViewById(R.id.txt_sale_return);//销售退货
        saleReturnRatioText = (TextView) findViewById(R.id.txt_sale_return_ratio);//销售退货占比
        saleAllowanceLabel = (TextView) findViewById(R.id.xiao_shou_zhe_rang);//销售折让
        saleAllowanceText = (TextView) findViewById(R.id.txt_sale_allowance);//销售折让
        saleAllowanceRatioText = (TextView) findViewById(R.id.txt_sale_allowance_ratio);//销售折让
        salePurityLabel = (TextView) findViewById(R.id.xiao_shou_jing_e);//销售净额
        salePurityText = (TextView) findViewById(R.id.txt_sale_purity_money);//销售净额
        salePurityRatioText = (TextView) findViewById(R.id.txt_sale_purity_money_ratio);//销售净额
        saleCostText = (TextView) findViewById(R.id.txt_sale_cost);//销售成本
        saleCostRatioText = (TextView) findViewById(R.id.txt_sale_cost_ratio);//销售成本
        saleProfitText = (TextView) findViewById(R.id.txt_sale_profit);//销售利润
        saleProfitRatioText = (TextView) findViewById(R.id.txt_sale_profit_ratio);//销售利润
        giftCostLabel = (TextView) findViewById(R.id.zeng_pin_cheng_ben);//赠品成本
        giftCostText = (TextView) findViewById(R.id.txt_gift_cost);//赠品成本
        giftCostRatioText = (TextView) findViewById(R.id.txt_gift_cost_ratio);//赠品成本占比
        receiptDiscountLabel = (TextView) findViewById(R.id.shou_kuan_zhe_kou);//收款折扣
        receiptDiscountText = (TextView) findViewById(R.id.txt_receipt_discount);//收款折扣
        receiptDiscountRatioText = (TextView) findViewById(R.id.txt_receipt_discount_ratio);//收款折扣
        customerFeeLabel = (TextView) findViewById(R.id.tv_ke_hu_fei_yong);//客户费用
        customerFeeText = (TextView) findViewById(R.id.txt_customer_fee);//客户费用
        customerFeeRatioText = (TextView) findViewById(R.id.txt_customer_fee_ratio);//客户费用
        paidFeeText = (TextView) findViewById(R.id.txt_paid_fee);
        paidFeeRatioText = (TextView) findViewById(R.id.txt_paid_fee_ratio);
        approvalToBePaidText = (TextView) findViewById(R.id.txt_approval_to_be_paid);
        approvalToBePaidRatioText = (TextView) findViewById(R.id.txt_approval_to_be_paid_ratio);
        factoryMoneyLabel = (TextView) findViewById(R.id.tv_chang_jia_cheng_dan);
        factoryMoneyText = (TextView) findViewById(R.id.txt_factory_money);
        factoryMoneyRatioText = (TextView) findViewById(R.id.txt_factory_money_ratio);
        purityProfitsText = (TextView) findViewById(R.id.txt_purity_profits);
        purityProfitsRatioText = (TextView) findViewById(R.id.txt_purity_profits_ratio);
        nowArrearsLabel = (TextView) findViewById(R.id.tv_chu_ku_ying_shou);
        nowArrearsText = (TextView) findViewById(R.id.txt_now_arrears);
        nowArrearsRatioText = (TextView) findViewById(R.id.txt_now_arrears_ratio);
        nowReceivableLabel = (TextView) findViewById(R.id.tv_dui_zhang_ying_shou);
        nowReceivableText = (TextView) findViewById(R.id.txt_now_receivable);
        nowReceivableRatioText = (TextView) findViewById(R.id.txt_now_receivable_ratio);
        overdueReceivableText = (TextView) findViewById(R.id.txt_overdue_receivable);
        overdueReceivableRatioText = (TextView) findViewById(R.id.txt_overdue_receivable_ratio);
        preReceiptBalanceText = (TextView) findViewById(R.id.txt_pre_receipt_balance);
        preReceiptBalanceRatioText = (TextView) findViewById(R.id.txt_pre_receipt_balance_ratio);
        currentReceivablesText = (TextView) findViewById(R.id.txt_current_receivables);
        currentReceivablesRatioText = (TextView) findViewById(R.id.txt_current_receivables_ratio);
        creditLimitText = (TextView) findViewById(R.id.txt_credit_limit);
        creditLimitRatioText = (TextView) findViewById(R.id.txt_credit_limit_ratio);
        exceedCreditworthinessText = (TextView) findViewById(R.id.txt_exceed_creditworthiness);
        exceedCreditworthinessRatioText = (TextView) findViewById(R.id.txt_exceed_creditworthiness_ratio);
        netCustomerChargesText = (TextView) findViewById(R.id.txt_net_customer_charges);
        netCustomerChargesRatioText = (TextView) findViewById(R.id.txt_net_customer_charges_ratio);
    }

    private String startDateStr;//起始日
    private String endDateStr;//截止日

    /**
     * Needs at least two parameters; with fewer, the date text and the two date fields keep their
     * previous values. Each bound is read from the first filter's value as a string, parsed as a
     * long and formatted with the given pattern, then joined with "至" between start and end.
     */
    private void updateDateText() {
        if (dateFilterParameters != null && dateFilterParameters.length >= 2) {
            startDateStr = DateFormatUtils.format(Long.parseLong(dateFilterParameters[0].getFieldFilters()[0].getValue().toString()),
                    "----:--:--");
            endDateStr = DateFormatUtils.format(Long.parseLong(dateFilterParameters[1].getFieldFilters()[0].getValue().toString()),
                    "----:--:--");

            dateText.setText(startDateStr + "至" + endDateStr);
        }
    }

    /**
     * Both date icons are registered even though initTitle hides one, so either leads to the same
     * date dialog branch in onClick.
     */
    private void initClick() {
        //日期选择
        setViewClickListener(R.id.iv_time_select, this);
        setViewClickListener(R.id.iv_boss_time_select, this);
        //切换报表
        setViewClickListener(R.id.tv_confirm, this);
        //选择客户和业务员
        setViewClickListener(R.id.txt_customer_name, this);
        setViewClickListener(R.id.txt_salesman, this);
        setViewClickListener(R.id.tr_paid_fee, this);
        setViewClickListener(R.id.tr_approval_to_be_paid, this);
        setViewClickListener(R.id.layout_bottom, this);
    }

    /**
     * 加载报表数据
     */
    public void loadData() {
        // The task filters by customer, salesman and the current start and end filters; a null
        // customerId is passed through as is.
        LoadCustomerAnalysisReportAsyncTask task = new LoadCustomerAnalysisReportAsyncTask(this, customerId, salesmanId, dateFieldFilters);

        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisReportAsyncTaskResult>() {

            @Override
            public void action(LoadCustomerAnalysisReportAsyncTaskResult result) {
                // Three outcomes: success with data, success without data or any other status, and
                // a null result; every path ends in dismissLoading.
                if (result != null) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        analysisVo = result.getCustomerAnalysisVo();
                        if (analysisVo != null) {
                            approvedFeeDetails = analysisVo.getApprovedFeeDetail();
                            paidFeeDetails = analysisVo.getPaidFeeDetail();
                            showAnalysisData(analysisVo);
                            // The error view is hidden only after the new figures are on screen,
                            // so a failed retry leaves it showing.
                            loadErrorManager.hide();
                        } else {
                            // A success status without a CustomerAnalysisVo is treated as a
                            // failure and shows the retry view with the loading_fail message.
                            showLoadError(AsyncTaskUtils.getMessageString(CustomerAnalysisReportActivity.this, result, R.string.loading_fail));
                        }
                    } else {
                        // Non-success statuses go through AsyncTaskUtils.handleMessage; its error
                        // callback shows the same retry view.
                        AsyncTaskUtils.handleMessage(CustomerAnalysisReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String msg) {
                                showLoadError(msg);
                            }
                        });
                    }
                } else {
                    // A null result gets both the retry view and a long toast with the same
                    // message.
                    showLoadError(AsyncTaskUtils.getMessageString(CustomerAnalysisReportActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(CustomerAnalysisReportActivity.this, result, R.string.loading_fail));
                }
                // loadData itself never shows the loading indicator; callers that want it call
                // showLoading first, as the retry and the date callback do.
                dismissLoading();
            }

            // Retrying reruns loadData with whatever customer, salesman and dates are current at
            // click time.
            private void showLoadError(String msg) {
                loadErrorManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        loadData();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * Works out the derived money figures and their shares, then writes the value-mode labels,
     * values and ratios. Example: income 10000, returns 500, allowance 200 give netSaleMoney 9300;
     * cost 6000 gives sale profit 3300; discount 100, approved fees 800 and factory share 300 give
     * pure profit 3300 - 100 - 800 + 300 = 2700.
     */
    private void showAnalysisData(CustomerAnalysisVo vo) {
        if (vo == null) {
            return;
        }

        netSaleMoney = NumberUtils.subtract(NumberUtils.subtract(vo.getSaleOrderMoney(), vo.getSaleReturnMoney()), vo.getSaleAllowancesMoney());//净销售收入
        BigDecimal saleProfit = NumberUtils.subtract(netSaleMoney, vo.getSaleCostMoney());//净销售收入-销售成本=销售利润
        // With approved fees 800 and paid fees 500, the amount waiting to be paid is 300.
        BigDecimal approvalToBePaid = NumberUtils.subtract(vo.getApprovedFeeMoney(), vo.getPaidFeeMoney());//待结算=已审核-已结算
        // With approved fees 800 and a factory share of 300, the customer's own charge is 500.
        BigDecimal netCustomerCharges = NumberUtils.subtract(vo.getApprovedFeeMoney(), vo.getFactoryMoney());//纯客情费用=客户费用-厂家分摊
        BigDecimal purityProfits = NumberUtils.add(NumberUtils.subtract(NumberUtils.subtract(saleProfit, vo.getDiscountMoney()), vo.getApprovedFeeMoney()), vo.getFactoryMoney());//（销售利润-收款折让-客户费用）+厂家分摊
        // With receivables 5000, the 300 still to be paid and a prepaid balance of 1000, the
        // current receivable is 5000 - 300 - 1000 = 3700.
        BigDecimal currentReceivables = NumberUtils.subtract(NumberUtils.subtract(vo.getOverdueMoney(), approvalToBePaid), vo.getPreBalance());//当前应收额 = 应收账款 - 待结算 - 预收款余额
        BigDecimal exceedCreditworthiness = BigDecimal.ZERO;//初始化为0
        // BigDecimal.compareTo returns -1, 0 or 1, so the test means shipped money is at least the
        // credit limit; both must also be non-zero.
        if (NumberUtils.isNotZero(vo.getCreditLimitMoney()) && (NumberUtils.isNotZero(vo.getShippedOrderMoney())) &&//超过授信额度
                (vo.getShippedOrderMoney().compareTo(vo.getCreditLimitMoney()) != -1)) {
            // Shipped 12000 against a limit of 10000 gives 2000; shipped 8000, an equal amount or
            // a zero limit leaves the excess at 0.
            exceedCreditworthiness = NumberUtils.subtract(vo.getShippedOrderMoney(), vo.getCreditLimitMoney());
        }

        //退货率 =退货金额 / 销售额 *100%
        String saleReturnRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(vo.getSaleReturnMoney(),
                vo.getSaleOrderMoney()), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //销售折让占比
        String saleAllowanceRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(vo.getSaleAllowancesMoney(),
                vo.getSaleOrderMoney()), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //销售成本占比
        String saleCostRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(vo.getSaleCostMoney(),
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //销售利润占比
        String saleProfitRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(saleProfit,
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //赠品成本占比
        String giftCostRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(vo.getGiftCostMoney(),
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //收款折扣占比
        String receiptDiscountRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(vo.getDiscountMoney(),
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //客户费用占比
        String customerFeeRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(vo.getApprovedFeeMoney(),
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //纯客情费用占比
        String netCustomerChargesRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(netCustomerCharges,
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //厂家分摊占比数
        String factoryMoneyRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(vo.getFactoryMoney(),
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //纯利润占比
        String purityProfitsRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(purityProfits,
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //出库应收占比
        String nowArrearsRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(vo.getShippedOrderMoney(),
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //对账已收款占比
        String nowReceivableRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(vo.getFinishedOrderMoney(),
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //应收账款
        String overdueReceivableRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(vo.getOverdueMoney(),
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //预收款余额
        String preReceiptBalanceRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(vo.getPreBalance(),
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //当前应收额
        String currentReceivablesRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(currentReceivables,
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //信用额度
        String creditLimitRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(vo.getCreditLimitMoney(),
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);
        //超过信用额度
        String exceedCreditworthinessRatio = NumberFormatUtils.formatToGroupDecimal(NumberUtils.multiply(NumberUtils.divide(exceedCreditworthiness,
                netSaleMoney), new BigDecimal(100)), 2) + getString(R.string.per_cent);

        //销售收入
        saleIncomeLabel.setText(R.string.sale_income_colon);
        // The ratios computed above are each amount divided by a base, times 100, formatted to two
        // decimals with the per_cent string appended. Returns and allowance use gross sale income
        // as base, e.g. 500 of 10000 gives 5.00; every other item uses netSaleMoney, e.g. pure
        // profit 2700 of 9300 gives about 29.03.
        saleIncomeText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getSaleOrderMoney()));
        // Income and net sales are the bases of the ratios, so their own shares are fixed at 100
        // rather than computed.
        saleIncomeRatioText.setText(NumberFormatUtils.formatToGroupDecimal(100, 2) + getString(R.string.per_cent));//销售收入占比 = 1/1  * 100
        //销售退货
        saleReturnLabel.setText(R.string.sale_return_colon);//销售退货
        // Labels are written on every call, not left to the layout, because showBehaviorData
        // reuses these views with behavior labels; this restores them when switching back.
        saleReturnText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getSaleReturnMoney()));//销售退货
        saleReturnRatioText.setText(saleReturnRatio);
        //销售折让
        saleAllowanceLabel.setText(R.string.sale_allowance);//销售折让
        saleAllowanceText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getSaleAllowancesMoney()));//销售折让
        saleAllowanceRatioText.setText(saleAllowanceRatio);
        //销售净额
        salePurityLabel.setTextColor(getResources().getColor(R.color.report_num04));
        salePurityText.setTextColor(getResources().getColor(R.color.report_num04));
        salePurityLabel.setText(R.string.sale_purity_money);//销售净额
        salePurityText.setText(NumberFormatUtils.formatToGroupDecimal(netSaleMoney));//销售净额
        salePurityRatioText.setText(NumberFormatUtils.formatToGroupDecimal(100, 2) + getString(R.string.per_cent));//销售净额占比
        //销售成本
        businessCostLabel.setText(R.string.sale_cost);
        saleCostText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getSaleCostMoney()));
        saleCostRatioText.setText(saleCostRatio);
        //销售利润
        saleProfitText.setText(NumberFormatUtils.formatToGroupDecimal(saleProfit));//销售利润
        saleProfitRatioText.setText(saleProfitRatio);
        //赠品成本
        giftCostLabel.setTextColor(getResources().getColor(R.color.report_num04));
        giftCostText.setTextColor(getResources().getColor(R.color.report_num04));
        giftCostLabel.setText(R.string.gift_cost_colon);
        giftCostText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getGiftCostMoney()));//赠品成本
        giftCostRatioText.setText(giftCostRatio);
        //收款折让
        receiptDiscountLabel.setText(R.string.receipt_discount_colon);
        receiptDiscountText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getDiscountMoney()));//收款折扣金额
        receiptDiscountRatioText.setText(receiptDiscountRatio);
        //客户费用合计 蓝色
        customerFeeLabel.setTextColor(getResources().getColor(R.color.report_num04));
        customerFeeText.setTextColor(getResources().getColor(R.color.report_num04));
        customerFeeLabel.setText(R.string.customer_fee_colon_l);//客户费用
        // The customer fee total shown is the approved fee money, the same figure the fee ratio
        // and pure profit use.
        customerFeeText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getApprovedFeeMoney()));//总费用
        customerFeeRatioText.setText(customerFeeRatio);
        //已结算费用和待结算费用
        paidFeeText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getPaidFeeMoney()));
        // Only paid and to-be-paid amounts get values here; their ratio views are bound but not
        // written by this method.
        approvalToBePaidText.setText(NumberFormatUtils.formatToGroupDecimal(approvalToBePaid));
        //厂家承担
        factoryMoneyLabel.setText(R.string.total_factory_money_colon);
        factoryMoneyText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getFactoryMoney()));
        factoryMoneyRatioText.setText(factoryMoneyRatio);
        //纯利润
        purityProfitsText.setText(NumberFormatUtils.formatToGroupDecimal(purityProfits));
        purityProfitsRatioText.setText(purityProfitsRatio);
        //出库应收
        nowArrearsLabel.setText(R.string.now_arrears_colon);
        nowArrearsText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getShippedOrderMoney()));
        nowArrearsRatioText.setText(nowArrearsRatio);
        //对账收款
        nowReceivableLabel.setTextColor(getResources().getColor(R.color.report_num04));
        nowReceivableText.setTextColor(getResources().getColor(R.color.report_num04));
        nowReceivableLabel.setText(R.string.now_receivable_colon);
        nowReceivableText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getFinishedOrderMoney()));
        nowReceivableRatioText.setText(nowReceivableRatio);
        //应收账款占比
        overdueReceivableText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getOverdueMoney()));
        overdueReceivableRatioText.setText(overdueReceivableRatio);
        //预收款余额占比
        preReceiptBalanceText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getPreBalance()));
        preReceiptBalanceRatioText.setText(preReceiptBalanceRatio);
        //当前应收占比
        currentReceivablesText.setText(NumberFormatUtils.formatToGroupDecimal(currentReceivables));
        currentReceivablesRatioText.setText(currentReceivablesRatio);
        //信用额度占比
        creditLimitText.setText(NumberFormatUtils.formatToGroupDecimal(vo.getCreditLimitMoney()));
        creditLimitRatioText.setText(creditLimitRatio);
        //超过信用额度
        exceedCreditworthinessText.setText(NumberFormatUtils.formatToGroupDecimal(exceedCreditworthiness));
        exceedCreditworthinessRatioText.setText(exceedCreditworthinessRatio);
        //纯客情费用
        netCustomerChargesText.setText(NumberFormatUtils.formatToGroupDecimal(netCustomerCharges));
        netCustomerChargesRatioText.setText(netCustomerChargesRatio);

        // Behavior mode shows this layout; hiding it here keeps the goods figures out of the money
        // view.
        goodsCoverageLayout.setVisibility(View.GONE);//隐藏商品成交数和品规覆盖率布局

    }

    /**
     * Sends only the customer and date filters, not salesmanId. Every caller ensures customerId is
     * non-empty first: the mode switch requires it, the customer picker sets it and a salesman
     * change without a customer falls back to value mode.
     */
    private void loadBehaviorData() {
        LoadCustomerAnalysisBehaviorAsyncTask mTask = new LoadCustomerAnalysisBehaviorAsyncTask(this, customerId, dateFieldFilters);
        mTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerAnalysisBehaviorAsyncTaskResult>() {

            @Override
            public void action(LoadCustomerAnalysisBehaviorAsyncTaskResult result) {
                if (result != null) {
                    // On success with data the figures are shown; success with no data shows the
                    // retry view.
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            behaviorVo = result.getCustomerAnalysisBehaviorVo();
                            if (behaviorVo != null) {
                                showBehaviorData(behaviorVo);
                                // The error view is hidden only once data has been shown.
                                loadErrorManager.hide();
                            } else {
                                showLoadError(AsyncTaskUtils.getMessageString(CustomerAnalysisReportActivity.this, result, R.string.loading_fail));
                            }
                            break;
                        // An ERROR status falls through to dismissLoading only, with no message or
                        // retry view from this callback.
                        case AsyncTaskResult.ERROR:
                            break;
                        // Any other status is passed to AsyncTaskUtils.handleMessage, whose error
                        // callback shows the behavior retry view.
                        default:
                            AsyncTaskUtils.handleMessage(CustomerAnalysisReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                                @Override
                                public void loadError(String msg) {
                                    showLoadError(msg);
                                }
                            });
                    }
                }
                // A null result also reaches only this call, with nothing else shown.
                dismissLoading();
            }

            private void showLoadError(String msg) {
                loadErrorManager.show(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLoading();
                        // The retry reloads behavior data, as it sits in the behavior callback.
                        loadBehaviorData();
                    }
                });
            }
        });

        mTask.execute();
        // Loading is shown after execute. It is dismissed when the callback runs.
        showLoading();
    }

    /**
     * Writes behavior figures into the views showAnalysisData uses, relabelling each row: income
     * shows visits, returns shows actual visited customers, allowance shows orders, net sales the
     * visit rate and cost the deal rate. Counts use integer formatting and rates and amounts
     * decimal formatting.
     */
    private void showBehaviorData(CustomerAnalysisBehaviorVo vo) {
        //拜访次数
        saleIncomeLabel.setText(R.string.new_visit_num);//拜访次数
        saleIncomeText.setText(NumberFormatUtils.formatToInteger(vo.getVisitCustomerNum()));
        //实际拜访客户数
        saleReturnLabel.setText(R.string.actually_vist_num);//实际拜访客户数
        saleReturnText.setText(NumberFormatUtils.formatToInteger(vo.getOrderCustomerNum()));
        //下单次数
        saleAllowanceLabel.setText(R.string.actually_close_the_deal_num);//下单次数
        saleAllowanceText.setText(NumberFormatUtils.formatToInteger(vo.getOrderNum()));
        //拜访率
        salePurityLabel.setTextColor(getResources().getColor(R.color.report_num04));
        salePurityText.setTextColor(getResources().getColor(R.color.report_num04));
        salePurityLabel.setText(R.string.vist_ratio);//拜访率
        // The rate is shown as delivered with a literal "%" appended, without the times-100 step
        // showAnalysisData applies to its ratios.
        salePurityText.setText(NumberFormatUtils.formatToDecimal(vo.getVisitRate()) + "%");
        //成交率
        businessCostLabel.setText(R.string.close_deal_ratio);//成交率
        businessCostLabel.setTextColor(getResources().getColor(R.color.report_num04));
        saleCostText.setTextColor(getResources().getColor(R.color.report_num04));
        saleCostText.setText(NumberFormatUtils.formatToDecimal(vo.getDealRate()) + "%");
        //总订单次数
        giftCostLabel.setTextColor(getResources().getColor(R.color.screen_txt_normal));
        giftCostText.setTextColor(getResources().getColor(R.color.gray_text));
        giftCostLabel.setText(R.string.account_order_num);//总订单次数
        giftCostText.setText(NumberFormatUtils.formatToInteger(vo.getOrderTotalNum()));
        //平均每次订货天数
        receiptDiscountLabel.setText(R.string.average_order_day_num);//平均每次订货天数
        receiptDiscountLabel.setTextColor(getResources().getColor(R.color.report_num04));
        receiptDiscountText.setTextColor(getResources().getColor(R.color.report_num04));
        receiptDiscountText.setText(NumberFormatUtils.formatToDecimal(vo.getPerOrderDays()));
        //平均每次订货金额
        customerFeeLabel.setTextColor(getResources().getColor(R.color.screen_txt_normal));
        customerFeeText.setTextColor(getResources().getColor(R.color.gray_text));
        customerFeeLabel.setText(R.string.average_each_order_input_money);//平均每次订货金额
        customerFeeText.setText(NumberFormatUtils.formatToDecimal(vo.getPerOrderMoney()));
        //单次订货最大金额
        factoryMoneyLabel.setText(R.string.single_topic_input_money);//单次订货最大金额

        factoryMoneyText.setText(NumberFormatUtils.formatToDecimal(vo.getMaxTotalMoney()));
        //上次订货日期
        nowArrearsLabel.setText(R.string.recently_order_date);//上次订货日期
        // The last trade date is formatted with DateFormatUtils' default format.
        nowArrearsText.setText(DateFormatUtils.format(vo.getLastTradeDate()));
        //上次订货金额
        nowReceivableLabel.setTextColor(getResources().getColor(R.color.screen_txt_normal));
        nowReceivableText.setTextColor(getResources().getColor(R.color.gray_text));
        nowReceivableLabel.setText(R.string.recently_order_money);//上次订货金额
        nowReceivableText.setText(NumberFormatUtils.formatToDecimal(vo.getLastTradeMoney()));
        //商品成交数
        goodsDealNumRatioText.setText(NumberFormatUtils.formatToDecimal(vo.getGoodsDealNum()));
        goodsDealNumRatioText.setTextColor(getResources().getColor(R.color.report_num04));
        //品规覆盖率, 蓝色
        goodsCoverageRatioText.setText(NumberFormatUtils.formatToDecimal(vo.getGoodsCoverage()) + "%");
        goodsCoverageRatioText.setTextColor(getResources().getColor(R.color.report_num04));
        // showAnalysisData hides this layout again, so the goods figures appear only in behavior
        // mode.
        goodsCoverageLayout.setVisibility(View.VISIBLE);//显示商品成交数和品规覆盖率布局
        //退货率
        returnRateRatioText.setText(NumberFormatUtils.formatToDecimal(vo.getGoodsReturnRate()) + "%");
        returnRateRatioText.setTextColor(getResources().getColor(R.color.report_num04));
        // Loading is also dismissed in the task callback; dismissing twice happens on every
        // successful load.
        dismissLoading();
    }

    /**
     * Each branch changes part of the shared filter or mode state, then reloads whichever view
     * isMode selects.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A null customer leaves everything unchanged; a chosen one replaces the customer and
            // reloads the active view. The picker is limited by salesmanId and the callback always
            // returns true.
            case R.id.txt_customer_name://点击客户
                customerSelector.show(new SelectCustomerFragment.SelectCustomerCallback() {
                    @Override
                    public boolean callback(Customer customer) {
                        if (customer != null) {
                            customerId = customer.getId();
                            customerName = customer.getName();
                            customerNameText.setText(ObjectUtils.toString(customerName));
                            if (isValueMode) {
                                loadData();
                            } else {
                                loadBehaviorData();
                            }
                        }
                        return true;
                    }
                }, salesmanId, 97);
                break;
            // Opens the approved fee details, with netSaleMoney as base, only when the list has
            // entries; otherwise a long toast says there are no details.
            case R.id.tr_approval_to_be_paid://点击待结算
                if (CollectionUtils.isNotEmpty(approvedFeeDetails)) {
                    feeSelector.show(new ShowFeeFragment.ShowFeeCallback() {
                        @Override
                        public void callback() {
                            //do nothing
                        }
                    }, approvedFeeDetails, netSaleMoney);
                } else {
                    ToastUtils.showLong("暂无费用明细");
                }
                break;
            // Same as the to-be-paid row, using the paid fee details list.
            case R.id.tr_paid_fee://点击已结算
                if (CollectionUtils.isNotEmpty(paidFeeDetails)) {
                    feeSelector.show(new ShowFeeFragment.ShowFeeCallback() {
                        @Override
                        public void callback() {
                            //do nothing
                        }
                    }, paidFeeDetails, netSaleMoney);
                } else {
                    ToastUtils.showLong("暂无费用明细");
                }
                break;
            // Behavior mode needs a customer; without one a dialog leads to the customer picker,
            // and the switch happens only if a non-null customer is chosen there.
            case R.id.tv_confirm://切换两种展示方式
                if (isValueMode) {//切换至行为度量
                    if (StringUtils.isNotEmpty(customerId)) {
                        isValueMode = false;
                        setTitle(R.string.action_analysis);
                        // Rows are hidden before the behavior task starts, so the money-only rows
                        // are gone while its data loads.
                        setRowsVisibility(View.GONE);
                        loadBehaviorData();
                        confirmView.setText(R.string.worth);
                    } else {
                        DialogUtils.showDialog(CustomerAnalysisReportActivity.this, R.string.select_a_customer_at_first, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                customerSelector.show(new SelectCustomerFragment.SelectCustomerCallback() {
                                    @Override
                                    public boolean callback(Customer customer) {
                                        if (customer != null) {
                                            customerId = customer.getId();
                                            customerName = customer.getName();
                                            customerNameText.setText(ObjectUtils.toString(customerName));

                                            isValueMode = false;
                                            setTitle(R.string.action_analysis);
                                            setRowsVisibility(View.GONE);
                                            loadBehaviorData();
                                            confirmView.setText(R.string.worth);
                                        }
                                        return true;
                                    }
                                }, salesmanId, 97);
                            }
                        });
                    }
                } else {//切换值分析
                    // setRowsVisibility(VISIBLE) re-applies login restrictions itself, then the
                    // money data is reloaded into the relabelled views.
                    isValueMode = true;
                    setTitle(R.string.worth_analysis);
                    setRowsVisibility(View.VISIBLE);
                    loadData();
                    confirmView.setText(R.string.action);
                }
                break;
            // The callback stores the returned parameters even when there are fewer than two; then
            // dateFieldFilters and the date text keep their old values but the report still
            // reloads.
            case R.id.iv_boss_time_select:
            case R.id.iv_time_select://筛选时间
                DialogUtils.showDateFiltrateDialog(this, dateFilterParameters, new DialogUtils.SelectDateCallback() {
                    @Override
                    public void callback(FieldFilterParameter[] parameter) {
                        dateFilterParameters = parameter;
                        if (dateFilterParameters != null && dateFilterParameters.length >= 2) {
                            // Rebuilt from the first filter of each parameter, start then end,
                            // matching the shape onCreate built.
                            dateFieldFilters = new FieldFilter[]{dateFilterParameters[0].getFieldFilters()[0], dateFilterParameters[1].getFieldFilters()[0]};
                            updateDateText();
                        }
                        // Shown here because loadData does not show loading itself.
                        showLoading();
                        if (isValueMode) {
                            loadData();
                        } else {
                            loadBehaviorData();
                        }
                    }
                });
                break;
            // Only the management login can pick a salesman; for other logins this click does
            // nothing.
            case R.id.txt_salesman://点击业务员
                if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
                    salesmanSelector.show(new SelectSalesmanFragment.SelectSalesmanCallback() {
                        @Override
                        public boolean callback(EnterpriseUserVo vo) {
                            if (vo != null) {
                                // Choosing a different salesman clears the customer, so the report
                                // covers all of that salesman's customers. The active mode
                                // reloads; behavior mode without a customer returns to value mode.
                                if (StringUtils.isNotBlank(salesmanId) && !salesmanId.equals(vo.getId())) {
                                    customerId = null;
                                    customerName = null;
                                    customerNameText.setText(R.string.all);
                                }
                                salesmanId = vo.getId();
                                salesmanName = vo.getName();
                                salesmanNameText.setText(ObjectUtils.toString(salesmanName));
                                if (isValueMode) {
                                    loadData();
                                } else if (StringUtils.isNotEmpty(customerId)) {
                                    loadBehaviorData();
                                } else {
                                    isValueMode = true;
                                    setTitle(R.string.worth_analysis);
                                    setRowsVisibility(View.VISIBLE);
                                    loadData();
                                    confirmView.setText(R.string.action);
                                }
                            }
                            return true;
                        }
                    });
                }
                break;
            // The bottom area only shows a long tips toast.
            case R.id.layout_bottom:
                ToastUtils.showLong(R.string.dialog_customer_analysis_tips);//注意
                break;
            default:
                break;
        }
    }

    /**
     * Used only for salesman logins: loads the allowSalesmanToRGoodsCostPrice setting behind a
     * cancelable loading dialog. A setting whose boolean value is true, with false passed in,
     * shows the cost and profit rows; anything else hides them and sets costRowsHidden so later
     * mode switches hide them again.
     */
    private void loadCostPriceSetting() {
        showCancelableLoading(R.string.load_setting_detail);
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, Setting.Code.allowSalesmanToRGoodsCostPrice);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (null != result) {
                    if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                        Setting setting = result.getSetting();
                        if (setting != null && setting.getBooleanValue(false)) {//有设置而且为true才显示
                            costRowsHidden = false;
                            findViewById(R.id.v_line1).setVisibility(View.VISIBLE);
                            findViewById(R.id.tr_tag32).setVisibility(View.VISIBLE);
                            findViewById(R.id.v_line1).setVisibility(View.VISIBLE);
                            findViewById(R.id.tr_tag33).setVisibility(View.VISIBLE);
                            findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
                        } else {
                            // In this branch v_line2 and tr_tag32 are hidden too, besides the rows
                            // setRowsVisibility re-hides.
                            costRowsHidden = true;
                            findViewById(R.id.v_line1).setVisibility(View.GONE);
                            findViewById(R.id.tr_tag32).setVisibility(View.GONE);
                            findViewById(R.id.v_line2).setVisibility(View.GONE);
                            findViewById(R.id.tr_tag33).setVisibility(View.GONE);
                            findViewById(R.id.layout_tag5).setVisibility(View.GONE);
                        }
                    } else {
                        // A non-success status changes no view and leaves costRowsHidden false, so
                        // the layout's own visibility stays.
                        AsyncTaskUtils.handleMessage(CustomerAnalysisReportActivity.this, result, Common.LOAD);
                    }
                } else {
                    // A null result only shows a short toast with the loading_user_fail message.
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(CustomerAnalysisReportActivity.this, null, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }
}
