/*
 * Loads a delivery report for one salesman over a date range and shows its counts and amounts. It
 * then lets the user either submit a new hand-over (type "pei_song_ri_bao") or confirm an existing
 * one (type "pei_song_jiao_zhang"). onCreate sets the views and the date range, which starts the
 * report load, and separately loads a setting that decides which inner fee list is fetched. When a
 * report arrives, showReport fills the views and recomputes the deductions and the amount due.
 * Accounts are then loaded and turned into pay-account choices whose preset amount is parsed from
 * the displayed amount due. Submitting saves only when the picked pay amounts add up to that
 * amount; confirming sends the existing record with the selected inner fee ids.
 */
package ue.ykx.me.accountfor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadAccountListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadAccountListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Account;
import ue.core.bas.entity.Setting;
import ue.core.biz.asynctask.ConfirmDeliveryAccountsAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeListAsyncTask;
import ue.core.biz.asynctask.SaveDeliveryAccountsAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.entity.DeliveryAccounts;
import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.asynctask.LoadDeliveryReportAsyncTask;
import ue.core.report.asynctask.LoadSaleCustomerListAsyncTask;
import ue.core.report.asynctask.result.LoadDeliveryReportAsyncTaskResult;
import ue.core.report.vo.DeliveryReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.other.fee.SelectInnerFeeFragment;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.SelectAccountManager;
import ue.ykx.util.SelectFeeManager;
import ue.ykx.util.ToastUtils;

/**
 * 配送日报、配送交账
 */
@NBSInstrumented
public class DeliveryDetailActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    private TextView unSignOrderNumView;       // 当日欠款单数
    private TextView oweOrderDebtNumView;      // 以往欠款单数
    private TextView customerCostNumView;      // 客户费用
    private TextView customerCostMoneyView;    // 客户费用金额
    private TextView historyArrearsMoneyView;  // 以往欠款金额
    private TextView settleAccountsMoneyView;  // 收款总计
    private TextView advanceReceiptNumView;   // 预收款
    private TextView advanceReceiptMoneyView;  // 预收款总计
    private TextView amountToDeductionsView;  // 抵扣总计
    private TextView shouldReceiveView;       // 配送实缴

    private TableRow customerCostRow;        // 客户费用行

    /**
     * Screen mode from the "type" extra; every mode-dependent switch in this class handles only
     * "pei_song_ri_bao" and "pei_song_jiao_zhang".
     */
    private String mType;
    private TextView titleRightView;
    private TextView confirmView;
    private TextView dateView;                 // 日期
    /**
     * Salesman id from the "saleman_id" extra; used as a report filter and an inner fee filter,
     * and passed to every list screen opened from onClick.
     */
    private String salesmanId;
    /**
     * Current report range. showDateRange sets endDate directly, applyDateFilters overwrites each
     * only with a non-null value, and onClick sends both as epoch millis.
     */
    private Date startDate, endDate;
    /**
     * Start of the range, one millisecond after the previous hand-over time; a picked end date
     * whose formatted date is earlier than this one is refused.
     */
    private Date lastAccountsDate;
    /**
     * Inner fees from the server or from the fee picker; recalcInnerFees keeps only those applied
     * on or before endDate.
     */
    private Collection<InnerFeeVo> innerFees;


    /**
     * Filters handed to the report task; applyDateFilters rebuilds this array from the static
     * filter objects of LoadDeliveryReportAsyncTask.
     */
    private FieldFilter[] fieldFilters;
    /**
     * Last successfully loaded report; while null, calculateTotal does nothing and the confirm
     * button refuses to submit.
     */
    private DeliveryReportVo reportVo;

    /**
     * Range texts; endDateText appears in both confirm dialogs, and checkTimeRange replaces both.
     */
    private String startDateText, endDateText;

    private LoadErrorViewManager loadErrorViewManager;

    /**
     * Values passed in for an existing hand-over: the cash account id, the hand-over time and the
     * amount paid per channel, shown in "pei_song_jiao_zhang" mode.
     */
    private String cashAccountId;
    private Date accountsDate;
    private BigDecimal paidByCash;
    private BigDecimal paidByWeChat;
    private BigDecimal paidByAliPay;
    private String weiXinId;
    private String zhiFuBaoId;

    private String percentUnit;
    private Dialog dialog;
    private TextView startTimeView;
    private TextView endTimeView;

    private TextView todayShippedNumView;      // 今日配送单数量
    private TextView todayShippedMoneyView;    // 今日配送金额
    private TextView todaySignNumView;         // 今日签收
    private TextView billingSignView;          // 今日签收金额
    private TextView returnedNumView;          // 已退货
    private TextView returnedMoneyView;        // 已退货金额
    private String penUnit;
    private TextView discountNumView;          // 签收率
    private TextView discountMoneyView;        // 签收单数/配送单数
    private TextView cashSettlementNumView;    // 现结单数量
    private TextView cashSettlementMoneyView;  // 现结单金额
    private TextView cleanUpDefaultsNumView;   // 清理欠款单数量
    private TextView cleanUpDefaultsMoneyView; // 清理欠款单金额

    private TextView advanceDeductionNumView;  // 预收款抵扣
    private TextView advanceDeductionMoneyView;
    private TextView  makeCollectionsDiscountNumView;
    private TextView  makeCollectionsDiscountMoneyView;
    private TextView todayArrearsMoneyView;
    private TextView zhiFuBaoNameView;
    private TextView weiXinMoneyView;
    private TextView zhiFuBaoMoneyView;
    private TextView cashNameView;
    private TextView cashMoneyView;
    private TextView weiXinNameView;

    /**
     * Amount due, reparsed from shouldReceiveView in settingSelectorData; the pay amounts picked
     * in startConfirm must add up to exactly this value.
     */
    private BigDecimal receiptMoney = BigDecimal.ZERO;
    /**
     * Sent as "is_finish" to every list screen; it is assigned nowhere else in this class.
     */
    private String isFinish = "1";
    /**
     * Ids of the inner fees to deduct, sent with save or confirm; null until fees are loaded or
     * picked.
     */
    private ArrayList<String> innerFeeIds;
    private SelectAccountManager selectAccountManager;
    /**
     * Every cash-type account with an id and a name, offered by the account picker.
     */
    private List<HandOverPayAccounts> allPayAccounts;
    /**
     * Preselected or picked pay accounts; settingSelectorData puts the same objects here as in
     * allPayAccounts, so a pay amount set on one shows in the other.
     */
    private List<HandOverPayAccounts> payAccounts;
    /**
     * Raw account list from the last successful account load; null before that.
     */
    private List<Account> accounts;

    /**
     * Id of an existing hand-over from the "id" extra; an empty "id" marks a new hand-over, which
     * changes how inner fees are loaded and totalled.
     */
    private String deliveryAccountsId;
    private String rmbUnit;
    /**
     * Value of the canApplyInnerFeeandApprove setting; chooses the approved or the created inner
     * fee filter and is passed to the fee picker.
     */
    private boolean canApplyInnerFee = false;
    /**
     * Inner fee total that replaces the report's inner fee money in calculateTotal once set; while
     * null the report value is used.
     */
    private BigDecimal innerFeeTotal;
    private SelectFeeManager selectFeeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_daily);
        // initView already starts the report load through showDateRange, and loadingSettingData
        // then starts the setting and inner fee loads; nothing here orders the results of the two.
        initView();
        loadingSettingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        penUnit=getString(R.string.pen);
        rmbUnit = getString(R.string.rmb_tab);
        percentUnit = getString(R.string.per_cent);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.layout_main));
        selectAccountManager = new SelectAccountManager(this);
        selectFeeManager = new SelectFeeManager(this);
        setTitle(R.string.deliveryAccounts_staff_pay_type);
        // Mode and ids from the caller; the intent is read again later for "id" and for the
        // "cuont" hand-over record.
        mType = getIntent().getStringExtra("type");
        deliveryAccountsId = getIntent().getStringExtra("id"); //交账的Id
        salesmanId = getIntent().getStringExtra("saleman_id");

        // The "accounts_date" extra is read again below as lastAccountsDate; this copy keeps the
        // unshifted time, used as the range end in "pei_song_jiao_zhang" mode.
        accountsDate=(Date)getIntent().getSerializableExtra("accounts_date");
        paidByCash =(BigDecimal)getIntent().getSerializableExtra("paid_bay_cash");
        paidByWeChat =(BigDecimal)getIntent().getSerializableExtra("paid_by_weChat");
        paidByAliPay =(BigDecimal)getIntent().getSerializableExtra("paid_by_aliPay");
        cashAccountId=getIntent().getStringExtra("cash_id");
        weiXinId =getIntent().getStringExtra("wei_xin_id");
        zhiFuBaoId=getIntent().getStringExtra("zhi_fu_bao_id");
        titleRightView = (TextView) findViewById(R.id.tv_line3_right);
        customerCostRow = (TableRow) findViewById(R.id.tr_customer_cost);
        dateView = (TextView) findViewById(R.id.txt_date);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setVisibility(View.VISIBLE);
        Date now = DateUtils.now();
        lastAccountsDate = (Date) getIntent().getSerializableExtra("accounts_date");
        // Without a previous hand-over time the range starts at a fixed Date; with one it starts
        // one millisecond later so the new range begins strictly after it, e.g. a previous time of
        // t ms gives a start of t + 1 ms.
        if (lastAccountsDate == null) {
            lastAccountsDate = new Date(1900);
        } else {
            Calendar lastAccountsCalendar = Calendar.getInstance();
            lastAccountsCalendar.setTime(lastAccountsDate);
            lastAccountsCalendar.add(Calendar.MILLISECOND, 1);
            lastAccountsDate = lastAccountsCalendar.getTime();
        }
        // Initial range texts; the date picker later updates endDateText but never startDateText.
        startDateText = DateFormatUtils.format(lastAccountsDate, DateFormatUtils.yyyyMmDdHhMm);
        endDateText = DateFormatUtils.format(now, DateFormatUtils.yyyyMmDdHhMm);
        // A missing or unknown type skips this block, so no range is shown and no report is
        // requested.
        if (StringUtils.isNotEmpty(mType)) {
            switch (mType) {
                case "pei_song_ri_bao":
                    confirmView.setText("提交");
                    findViewById(R.id.iv_time_select).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_print).setVisibility(View.GONE);
                    titleRightView.setTextColor(getResources().getColor(R.color.title_bar));
                    titleRightView.setBackgroundResource(R.drawable.btn_common_selector);
                    // Daily mode: the range runs from the last hand-over to now; showDateRange
                    // stores endDate, sets the filters and starts the report load.
                    showDateRange(lastAccountsDate, now);
                    break;
                case "pei_song_jiao_zhang":
                    confirmView.setText("确认");
                    findViewById(R.id.iv_time_select).setVisibility(View.GONE);
                    findViewById(R.id.iv_print).setVisibility(View.GONE);
                    titleRightView.setBackgroundResource(R.color.title_bar);
                    customerCostRow.setEnabled(false);
                    // Hand-over mode ends the range at the stored hand-over time and disables the
                    // customer cost row.
                    showDateRange(lastAccountsDate, accountsDate);
                    break;
            }

        }

        showBackKey();
        // The report load has already been started above when the report views are looked up here.
        findReportViews();

        initClick();
    }


    /**
     * Looks up every report and pay-row view once; showReport, setPayInMode and loadAccountData
     * write into these fields.
     */
    private void findReportViews() {
        todayShippedNumView = (TextView) findViewById(R.id.txt_today_shipped_num);
        todayShippedMoneyView = (TextView) findViewById(R.id.txt_today_shipped_money);
        todaySignNumView = (TextView) findViewById(R.id.txt_pr);
        billingSignView = (TextView) findViewById(R.id.txt_billing_pr);
        returnedNumView = (TextView) findViewById(R.id.txt_returned_num);
        returnedMoneyView = (TextView) findViewById(R.id.txt_returned_money);
        discountNumView = (TextView) findViewById(R.id.txt_discount_num);
        discountMoneyView = (TextView) findViewById(R.id.txt_discount_money);
        cashSettlementNumView = (TextView) findViewById(R.id.txt_cash_settlement_order_num);
        cashSettlementMoneyView = (TextView) findViewById(R.id.txt_cash_settlement_order_money);
        cleanUpDefaultsNumView = (TextView) findViewById(R.id.txt_clean_up_defaults_order_number);
        cleanUpDefaultsMoneyView = (TextView) findViewById(R.id.txt_clean_up_defaults_order_money);
        settleAccountsMoneyView=(TextView)findViewById(R.id.txt_settle_accounts_money);
        advanceReceiptNumView=(TextView)findViewById(R.id.txt_receivable_in_advance_number);
        advanceReceiptMoneyView=(TextView)findViewById(R.id.txt_receivable_in_advance_money);
        customerCostNumView=(TextView)findViewById(R.id.txt_custmoer_cost_num);
        customerCostMoneyView=(TextView)findViewById(R.id.txt_customer_cost_money);
        makeCollectionsDiscountNumView=(TextView)findViewById(R.id.txt_make_collcetions_discount_num);
        makeCollectionsDiscountMoneyView=(TextView)findViewById(R.id.txt_make_collcetions_discount_money);
        advanceDeductionNumView=(TextView)findViewById(R.id.txt_receivable_in_advance_deduction_num);
        advanceDeductionMoneyView=(TextView)findViewById(R.id.txt_receivable_in_advance_deduction_money);
        amountToDeductionsView=(TextView)findViewById(R.id.txt_amount_to_deductions_money);
        shouldReceiveView=(TextView)findViewById(R.id.txt_pei_song_shi_jiao);
        cashNameView=(TextView)findViewById(R.id.tv_cash);
        cashMoneyView=(TextView)findViewById(R.id.txt_cash);
        weiXinNameView=(TextView)findViewById(R.id.tv_wei_xin);
        weiXinMoneyView=(TextView)findViewById(R.id.txt_wei_xin);
        zhiFuBaoNameView=(TextView)findViewById(R.id.tv_zhi_fu_bao);
        zhiFuBaoMoneyView=(TextView)findViewById(R.id.txt_zhi_fu_bao);
        unSignOrderNumView = (TextView) findViewById(R.id.txt_line9_left);
        todayArrearsMoneyView = (TextView) findViewById(R.id.txt_today_arrears_money);
        oweOrderDebtNumView = (TextView) findViewById(R.id.txt_line9_right);
        historyArrearsMoneyView = (TextView) findViewById(R.id.txt_history_arrears_money);
        startTimeView = (TextView) findViewById(R.id.txt_start_time);
        endTimeView = (TextView) findViewById(R.id.txt_end_time);
        confirmView=(TextView) findViewById(R.id.tv_confirm);
    }

    /**
     * Fills every report view from the vo and derives the sign rate, the cash settlement, the
     * deduction total and the amount due. It then settles innerFeeTotal and recomputes the total
     * so that the displayed amount due reflects the chosen inner fees.
     */
    private void showReport(DeliveryReportVo deliveryReportVo) {
        todayShippedNumView.setText(formatCount(deliveryReportVo.getTodayShipNum()));
        todayShippedMoneyView.setText(formatMoneySpan(deliveryReportVo.getTodayShipMoney()));
        todaySignNumView.setText(formatCount(deliveryReportVo.getTodaySignNum()));
        billingSignView.setText(formatMoneySpan(deliveryReportVo.getTodaySignMoney()));
        returnedNumView.setText(formatCount(deliveryReportVo.getReturnNum()));
        returnedMoneyView.setText(formatMoneySpan(deliveryReportVo.getReturnMoney()));
        Integer todaySignNum = deliveryReportVo.getTodaySignNum();
        Integer todayShipNum = deliveryReportVo.getTodayShipNum();

        // Both counts must be non-null and non-zero, else the rate shows 0.0% and 0/0. The double
        // cast keeps integer division from turning 3 / 4 into 0: 3 signed of 4 shipped gives 3 / 4
        // * 100 = 75.0 for the rate and "3/4" for the ratio.
        if (todayShipNum != null && todayShipNum != 0 && todaySignNum != null && todaySignNum != 0) {
            discountNumView.setText(NumberFormatUtils.formatToDecimal(Double.valueOf((double) todaySignNum / todayShipNum * 100.0)) + "%");
            discountMoneyView.setText(todaySignNum + "/" + todayShipNum);

        } else {
            discountNumView.setText("0.0%");
            discountMoneyView.setText("0/0");
        }
        // Cash-settled orders are today's receipts minus the receipts that cleared earlier debts,
        // e.g. 10 receipts with 4 clearing old debt shows 6.
        cashSettlementNumView.setText(formatCount(NumberUtils.subtract(deliveryReportVo.getTodayReceiptNum(), deliveryReportVo.getOweOrderReceiptNum())));
        // Money uses the same subtraction, e.g. 800 received with 300 clearing old debt shows 500.
        cashSettlementMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(deliveryReportVo.getTodayReceiptMoney(), deliveryReportVo.getOweOrderReceiptMoney())));
        cleanUpDefaultsNumView.setText(formatCount(deliveryReportVo.getOweOrderReceiptNum()));
        cleanUpDefaultsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getOweOrderReceiptMoney()));
        settleAccountsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getTodayReceiptMoney()));
        advanceReceiptNumView.setText(formatCount(deliveryReportVo.getPreReceiptNum()));
        advanceReceiptMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getPreReceiptMoney()));
        // The customer cost row shows the inner fee count and money, the collection discount row
        // shows the fee values, and the advance deduction row shows the discount values.
        customerCostNumView.setText(formatCount(deliveryReportVo.getInnerFeeMoneyNum()));
        customerCostMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getInnerFeeMoney()));
        makeCollectionsDiscountNumView.setText(formatCount(deliveryReportVo.getFeeNum()));
        makeCollectionsDiscountMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getFeeMoney()));
        advanceDeductionNumView.setText(formatCount(deliveryReportVo.getDiscountNum()));
        advanceDeductionMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getDiscountMoney()));
        // The deduction total is inner fee money + fee money + discount money + pre-receipt money,
        // each null read as zero. The amount due is today's receipt money minus that total, e.g.
        // 500 - (20 + 5 + 3 + 12) = 460.
        BigDecimal decimal1 = deliveryReportVo.getInnerFeeMoney();
        BigDecimal decimal2 = deliveryReportVo.getFeeMoney();
        BigDecimal decimal3 = deliveryReportVo.getDiscountMoney();
        BigDecimal decimal4 = deliveryReportVo.getPreReceiptMoney();

        if (decimal1 == null) decimal1 = BigDecimal.ZERO;
        if (decimal2 == null) decimal2 = BigDecimal.ZERO;
        if (decimal3 == null) decimal3 = BigDecimal.ZERO;
        if (decimal4 == null) decimal4 = BigDecimal.ZERO;

        amountToDeductionsView.setText(NumberFormatUtils.formatToGroupDecimal(decimal1.add(decimal2).add(decimal3).add(decimal4)));
        BigDecimal totalDeductionMoney = decimal1.add(decimal2).add(decimal3).add(decimal4);
        shouldReceiveView.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(deliveryReportVo.getTodayReceiptMoney(), totalDeductionMoney)));

        // Daily mode starts the pay rows at zero until accounts are picked; hand-over mode shows
        // the amounts passed in the intent.
        switch (mType) {
            case "pei_song_ri_bao":
                cashMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
                weiXinMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
                zhiFuBaoMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(BigDecimal.ZERO));
                break;
            case "pei_song_jiao_zhang":
                cashMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(paidByCash));
                weiXinMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(paidByWeChat));
                zhiFuBaoMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(paidByAliPay));
                break;
        }
        unSignOrderNumView.setText(formatCount(deliveryReportVo.getUnSignOrderNum()));
        todayArrearsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getUnSignOrderMoney()));
        oweOrderDebtNumView.setText(formatCount(deliveryReportVo.getOweOrderDebtNum()));
        historyArrearsMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getOweOrderDebtMoney()));

        // For a new hand-over the report's own inner fee money is kept. For an existing one, the
        // total is rebuilt from the loaded fees up to endDate, which also refreshes the
        // pay-account presets.
        if (StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
            innerFeeTotal = deliveryReportVo.getInnerFeeMoney();
        } else {
            recalcInnerFees();
        }
        // Rewrites the deduction total and amount due with innerFeeTotal if set, replacing the
        // values written above.
        calculateTotal();
    }


    /**
     * Registers this activity as click listener for the seven list rows, the date picker icon, the
     * customer cost row and the confirm button.
     */
    private void initClick() {
        setViewClickListener(R.id.layout_today_shipped,this);
        setViewClickListener(R.id.layout_line1_right,this);
        setViewClickListener(R.id.layout_return_goods,this);
        setViewClickListener(R.id.layout_ke_hu_qing_dan,this);
        setViewClickListener(R.id.layout_shang_pin_qing_dan,this);
        setViewClickListener(R.id.layout_today_arrears,this);
        setViewClickListener(R.id.layout_history_arrears,this);
        setViewClickListener(R.id.iv_time_select,this);
        setViewClickListener(R.id.tr_customer_cost,this);
        setViewClickListener(R.id.tv_confirm,this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Every branch shares this intent, which carries the current range as epoch millis, with 0
        // sent for an unset date.
        Intent intent = new Intent();
        long start = 0;
        long end = 0;
        if (startDate != null) {
            start = startDate.getTime();
        }
        if (endDate != null) {
            end = endDate.getTime();
        }
        intent.putExtra("start_date_value", start);
        intent.putExtra("end_date_value", end);
        switch (v.getId()) {
            //今日配送
            case R.id.layout_today_shipped:
                // The list cases differ only in the "type" extra, plus "list_type" for the
                // customer and goods lists, sent to LogisticalOrderActivity together with the
                // salesman and "is_finish".
                intent.putExtra("is_finish", isFinish);
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("type", "jin_ri_pei_song");
                intent.setClass(this, LogisticalOrderActivity.class);
                startActivity(intent);
                break;
            //今日签收
            case R.id.layout_line1_right:
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("is_finish", isFinish);
                intent.putExtra("type", "jin_ri_qian_shou_from_daily");
                intent.setClass(this, LogisticalOrderActivity.class);
                startActivity(intent);
                break;
            //今日退货
            case R.id.layout_return_goods:
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("is_finish", isFinish);
                intent.putExtra("type", "jin_ri_tui_huo_from_daily");
                intent.setClass(this, LogisticalOrderActivity.class);
                startActivity(intent);
                break;
            //客户清单
            case R.id.layout_ke_hu_qing_dan:
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("is_finish", isFinish);
                // The customer list uses the task's delivery list-type constant, while the goods
                // list below passes the literal "delivery".
                intent.putExtra("list_type", LoadSaleCustomerListAsyncTask.CUSTOMER_LISTTYPE_DELIVERY);
                intent.putExtra("type", "qian_shou_ke_hu_qing_dan");
                intent.setClass(this, LogisticalOrderActivity.class);
                startActivity(intent);
                break;
            //商品清单
            case R.id.layout_shang_pin_qing_dan:
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("is_finish", isFinish);
                intent.putExtra("list_type", "delivery");
                intent.putExtra("type", "qian_shou_shang_pin_qing_dan");
                intent.setClass(this, LogisticalOrderActivity.class);
                startActivity(intent);
                break;
            //当日欠款
            case R.id.layout_today_arrears:
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("is_finish", isFinish);
                intent.setClass(this, LogisticalOrderActivity.class);
                intent.putExtra("type", "dai_qian_shou_ding_dan_from_daily");
                startActivity(intent);
                break;
            //以往欠款
            case R.id.layout_history_arrears:
                intent.putExtra("saleman_id", salesmanId);
                intent.putExtra("is_finish", isFinish);
                intent.putExtra("type", "wei_shou_kaun_qian_dan_from_daily");
                intent.setClass(this, LogisticalOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_time_select:
                // Opens a date picker seeded with the current end date. A pick is accepted only if
                // its formatted date, compared as a string, is not before the formatted last
                // hand-over date; the start stays and showDateRange reloads the report.
                DialogUtils.dateDialog(this, endDate.getTime(), new DialogUtils.IDatePickerLinster() {
                    @Override
                    public void onClick(Date date) {
                        if (ObjectUtils.toString(DateFormatUtils.format(lastAccountsDate)).compareTo(ObjectUtils.toString(DateFormatUtils.format(date))) <= 0) {
                            showDateRange(startDate, date);
                            endDateText = ObjectUtils.toString(DateFormatUtils.format(date));
                        } else {
                            ToastUtils.showShort("本次交账日期必须晚于上次交账日期");
                        }
                    }
                });
                // For a new hand-over the fees are re-filtered as soon as the picker is shown,
                // against the endDate current at that moment.
                if (StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
                    recalcInnerFees();
                }
                break;

            case R.id.tr_customer_cost:
                // Reset before the picker opens so the callback sums only the newly picked fees;
                // each pick replaces innerFees and innerFeeIds.
                innerFeeTotal = BigDecimal.ZERO;
                selectFeeManager.showInnerFee(new SelectInnerFeeFragment.SelectInnerFeeCallback() {
                    @Override
                    public void callback(Collection<InnerFeeVo> collection) {
                        innerFees = collection;
                        innerFeeIds = new ArrayList<>();
                        for (InnerFeeVo innerFeeVo : collection) {
                            // Sums the picked fee money and collects ids, e.g. picks of 20 and 15
                            // give 35 and two ids.
                            innerFeeTotal = innerFeeTotal.add(innerFeeVo.getMoney());
                            innerFeeIds.add(innerFeeVo.getId());
                        }
                        customerCostNumView.setText(formatCount(innerFees.size()));
                        customerCostMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(innerFeeTotal));
                       // Order matters: calculateTotal updates shouldReceiveView, which
                       // settingSelectorData then parses into receiptMoney for the default cash
                       // account.
                       calculateTotal();
                        settingSelectorData(accounts);
                    }
                }, innerFees, endDate, salesmanId, canApplyInnerFee);
                break;

            case R.id.tv_confirm:
                // Submission needs a loaded report with at least one of five pairs where both
                // count and money are non-zero: today's receipts, debt receipts, pre-receipts,
                // fees and discounts. For example, 2 receipts worth 0 with nothing else is
                // refused.
                if (reportVo != null) {
                    if (!(NumberUtils.isNotZero(reportVo.getTodayReceiptNum()) && NumberUtils.isNotZero(reportVo.getTodayReceiptMoney()))
                            && !(NumberUtils.isNotZero(reportVo.getOweOrderReceiptNum()) && NumberUtils.isNotZero(reportVo.getOweOrderReceiptMoney()))
                            && !(NumberUtils.isNotZero(reportVo.getPreReceiptNum()) && NumberUtils.isNotZero(reportVo.getPreReceiptMoney()))
                            && !(NumberUtils.isNotZero(reportVo.getFeeNum()) && NumberUtils.isNotZero(reportVo.getFeeMoney()))
                            && !(NumberUtils.isNotZero(reportVo.getDiscountNum()) && NumberUtils.isNotZero(reportVo.getDiscountMoney()))) {
                        ToastUtils.showLong("没有交账数据，无法交账，请核对数据后再提交。");
                        // Closes the instrumentation click event before the early return, matching
                        // the exit call at the end of onClick.
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // Daily mode picks pay accounts and saves a new hand-over; hand-over mode
                    // confirms the existing one.
                    switch (mType) {
                        case "pei_song_ri_bao":
                            startConfirm();
                            break;
                        case "pei_song_jiao_zhang":
                            showHandOverConfirm();
                            break;
                    }
                } else {
                    ToastUtils.showLong("没有交账数据，无法交账，请核对数据后再提交。");
                }
                break;
            case R.id.tv_ok:
                // Applies the range typed into the start and end views, parsed as yyyy-MM-dd, then
                // closes the dialog. A parse error only prints the stack trace, and the dialog
                // still closes.
                if (checkTimeRange(startTimeView)) {
                    try {
                        showDateRange(DateUtils.parseDate(startDateText, "yyyy-MM-dd"), DateUtils.parseDate(endDateText, "yyyy-MM-dd"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dialog.cancel();
                } else {
                    ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Recomputes the deduction total and the amount due from reportVo, using innerFeeTotal instead
     * of the report's inner fee money once it is set; does nothing before a report is loaded.
     */
    private void calculateTotal() {
        if (reportVo == null) {
            return;
        }
        BigDecimal decimal1;
        if (innerFeeTotal != null) {
            decimal1 = innerFeeTotal;
        } else {
            decimal1 = reportVo.getInnerFeeMoney();
        }
        BigDecimal decimal2 = reportVo.getFeeMoney();
        BigDecimal decimal3 = reportVo.getDiscountMoney();
        BigDecimal decimal4 = reportVo.getPreReceiptMoney();

        if (decimal1 == null) decimal1 = BigDecimal.ZERO;
        if (decimal2 == null) decimal2 = BigDecimal.ZERO;
        if (decimal3 == null) decimal3 = BigDecimal.ZERO;
        if (decimal4 == null) decimal4 = BigDecimal.ZERO;

        amountToDeductionsView.setText(NumberFormatUtils.formatToGroupDecimal(decimal1.add(decimal2).add(decimal3).add(decimal4)));

        BigDecimal totalDeductionMoney = decimal1.add(decimal2).add(decimal3).add(decimal4);

        // Same formula as in showReport, e.g. innerFeeTotal 35 with fee 5, discount 3, pre-receipt
        // 12 and receipts 500 shows 55 deducted and 445 due.
        shouldReceiveView.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(reportVo.getTodayReceiptMoney(), totalDeductionMoney)));
    }

    //设置交账时间范围的方法
    private void showDateRange(Date startDate, Date endDate) {
        // endDate is stored even when formatting fails; the label, the filters and the reload
        // happen only when both dates format to non-empty text.
        this.endDate = endDate;
        if (StringUtils.isNotEmpty(DateFormatUtils.format(startDate)) && StringUtils.isNotEmpty(DateFormatUtils.format(endDate))) {
            // A range within one day shows a single date; otherwise the label shows the start and
            // end joined by 至.
            if (DateFormatUtils.format(startDate).equals(DateFormatUtils.format(endDate))) {
                dateView.setText(ObjectUtils.toString(DateFormatUtils.format(startDate)));
            } else {
                dateView.setText(ObjectUtils.toString(DateFormatUtils.format(startDate)) + "至" + ObjectUtils.toString(DateFormatUtils.format(endDate)));
            }
            // The filters must be set before loadingData, which reads fieldFilters when it builds
            // the task.
            applyDateFilters(startDate, endDate);
            loadingData();
        }
    }

    //从服务器拉去数据的方法
    public void loadingData() {

        // The mode picks the task: daily mode passes a true flag with the filters, hand-over mode
        // passes the hand-over id with the filters.
        if (StringUtils.isNotEmpty(mType)) {
            LoadDeliveryReportAsyncTask loadDeliveryReportAsyncTask = null;
            switch (mType) {
                case "pei_song_ri_bao":
                    loadDeliveryReportAsyncTask = new LoadDeliveryReportAsyncTask(this, true, fieldFilters);
                    break;
                case "pei_song_jiao_zhang":
                    loadDeliveryReportAsyncTask = new LoadDeliveryReportAsyncTask(this, deliveryAccountsId, fieldFilters);
                    break;
            }
            loadDeliveryReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadDeliveryReportAsyncTaskResult>() {
                @Override
                public void action(LoadDeliveryReportAsyncTaskResult result) {
                    // A failure only shows a toast, and reportVo keeps any earlier value.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        ToastUtils.showLocation("加载失败,请检查网络后重试");
                    } else {
                        DeliveryReportVo vo = result.getDeliveryReportVo();
                        if (vo != null) {
                            switch (mType) {
                                case "pei_song_ri_bao":
                                    reportVo = result.getDeliveryReportVo();
                                    showReport(reportVo);
                                    break;
                                case "pei_song_jiao_zhang":
                                    reportVo = result.getDeliveryReportVo();
                                    showReport(reportVo);

                                    // Hand-over mode relabels the range from the report's own
                                    // start date to the stored hand-over time. It re-applies the
                                    // filters for later clicks without loading again.
                                    if (StringUtils.isNotEmpty(DateFormatUtils.format(reportVo.getStartDate())) && StringUtils.isNotEmpty(DateFormatUtils.format(accountsDate))) {
                                        if (DateFormatUtils.format(reportVo.getStartDate()).equals(DateFormatUtils.format(accountsDate))) {
                                            dateView.setText(ObjectUtils.toString(DateFormatUtils.format(reportVo.getStartDate())));
                                        } else {
                                            dateView.setText(ObjectUtils.toString(DateFormatUtils.format(reportVo.getStartDate())) + "至" + ObjectUtils.toString(DateFormatUtils.format(accountsDate)));
                                        }
                                    }
                                    applyDateFilters(reportVo.getStartDate(), accountsDate);
                                    break;
                            }
                            // Accounts load only after a report with data, because
                            // settingSelectorData reads reportVo and the displayed amount due.
                            loadAccountData();
                        } else {
                            switch (mType) {
                                case "pei_song_ri_bao":
                                    ToastUtils.showLocation("没有关于配送日报的数据");
                                    break;
                                case "pei_song_jiao_zhang":
                                    ToastUtils.showLocation("没有关于配送交账的数据");
                                    break;
                            }
                        }
                    }
                }
            });
            loadDeliveryReportAsyncTask.execute();
        }
    }

    /**
     * Asks for confirmation with endDateText in the message; only the positive button acts,
     * sending the confirmation.
     */
    private void showHandOverConfirm() {
        DialogUtils.showDialog(this, R.string.dialog_title_hand_over_accounts_confirm,
                getString(R.string.dialog_title_hand_over_accounts_confirm_tips1) + endDateText + getString(R.string.dialog_confirm_payment), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitConfirm();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * Confirms the hand-over record passed as the "cuont" extra, with the selected inner fee ids,
     * or null when none are selected; the screen closes only on success.
     */
    private void submitConfirm() {
        DeliveryAccounts deliveryAccounts = (DeliveryAccounts) getIntent().getSerializableExtra("cuont");

        showCancelableLoading();

        String[] deductionIds = null;
        if (CollectionUtils.isNotEmpty(innerFeeIds)) {
            deductionIds = innerFeeIds.toArray(new String[innerFeeIds.size()]);
        }
        ConfirmDeliveryAccountsAsyncTask task = new ConfirmDeliveryAccountsAsyncTask(this, deliveryAccounts, false, deductionIds);
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    ToastUtils.showLocation("提交失败");
                } else {
                    ToastUtils.showLocation("提交成功");
                    finish();
                }
            }
        });
        task.execute();
    }

    //配送日报点击确认事件，点弹出付款方式
    public void startConfirm() {
        // The picker receives every cash account, the current preselection, the amount due and
        // false.
        selectAccountManager.show(new SelectAccountFragment.SelectAccountCallback() {
            @Override
            public void callback(Collection<HandOverPayAccounts> accounts) {
                // The previous selection is dropped and rebuilt from the non-null picks that have
                // an id, summing their pay money.
                if (CollectionUtils.isNotEmpty(payAccounts)) {
                    payAccounts.clear();
                }
                BigDecimal receiptMoney = BigDecimal.ZERO;
                if (CollectionUtils.isNotEmpty(accounts)) {
                    for (HandOverPayAccounts a : accounts) {
                        if (a != null && a.getId() != null) {
                            payAccounts.add(a);
                            receiptMoney = NumberUtils.add(receiptMoney, a.getPayMoney());
                        }
                    }
                } else {
                    // An empty pick restores the default preselection, and the local sum then
                    // stays 0.
                    settingSelectorData(DeliveryDetailActivity.this.accounts);
                }
                setPayInMode(payAccounts);
                // compareTo ignores scale, so 460.0 and 460.00 match; any other sum is refused
                // with a toast, e.g. 400 + 50 against 460.
                if (receiptMoney.compareTo(DeliveryDetailActivity.this.receiptMoney) == 0) {
                    showSaveConfirm();
                } else {
                    ToastUtils.showLong("“缴款账户”支付金额总和不等于配送实缴金额！");
                }
            }
        }, allPayAccounts, payAccounts, receiptMoney, false);
    }

    //配送日报选择付款方式之后，显示在下面
    private void setPayInMode(List<HandOverPayAccounts> payAccounts) {
        // Maps the picked accounts by position onto the three fixed rows, renaming each row after
        // its account, so the row ids only mark slots one to three. An empty list or more than
        // three picks leaves the rows unchanged.
        if (CollectionUtils.isNotEmpty(payAccounts)) {
            if (payAccounts.size() == 1) {
                cashNameView.setText(payAccounts.get(0).getName());
                cashMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(payAccounts.get(0).getPayMoney()));
                findViewById(R.id.tr_cash).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_wei_xin).setVisibility(View.GONE);
                findViewById(R.id.tr_zhi_fu_bao).setVisibility(View.GONE);
            } else if (payAccounts.size() == 2) {
                cashNameView.setText(payAccounts.get(0).getName());
                cashMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(payAccounts.get(0).getPayMoney()));
                weiXinNameView.setText(payAccounts.get(1).getName());
                weiXinMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(payAccounts.get(1).getPayMoney()));
                findViewById(R.id.tr_cash).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_wei_xin).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_zhi_fu_bao).setVisibility(View.GONE);
            } else if (payAccounts.size() == 3) {
                cashNameView.setText(payAccounts.get(0).getName());
                cashMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(payAccounts.get(0).getPayMoney()));
                weiXinNameView.setText(payAccounts.get(1).getName());
                weiXinMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(payAccounts.get(1).getPayMoney()));
                zhiFuBaoNameView.setText(payAccounts.get(2).getName());
                zhiFuBaoMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(payAccounts.get(2).getPayMoney()));
                findViewById(R.id.tr_cash).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_wei_xin).setVisibility(View.VISIBLE);
                findViewById(R.id.tr_zhi_fu_bao).setVisibility(View.VISIBLE);
            }
        }

    }

    // 选择交款账户后确定后的弹出框
    private void showSaveConfirm() {
        // On the positive button the picked amounts are copied onto the hand-over record before it
        // is saved; the negative button does nothing.
        DialogUtils.showDialog(this, R.string.dialog_title_hand_over_accounts_confirm,
                getString(R.string.dialog_title_hand_over_accounts_confirm_tips1) + endDateText + getString(R.string.dialog_confirm_payment), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fillPayAccountFields();
                        submitSave();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    //添加交账账户中支付的金额，向服务器发起请求
    private void submitSave() {
        // The record from the "cuont" extra gets the current end date and the amount due before it
        // is saved.
        final DeliveryAccounts deliveryAccounts = (DeliveryAccounts) getIntent().getSerializableExtra("cuont");
        deliveryAccounts.setAccountsDate(endDate);
        deliveryAccounts.setReceiptMoney(receiptMoney);

        showCancelableLoading();

        // Inner fee ids are sent as an array, or as null when none are selected.
        String[] deductionIds = null;
        if (CollectionUtils.isNotEmpty(innerFeeIds)) {
            deductionIds = innerFeeIds.toArray(new String[innerFeeIds.size()]);
        }
        SaveDeliveryAccountsAsyncTask task = new SaveDeliveryAccountsAsyncTask(this, deliveryAccounts, false, deductionIds, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    ToastUtils.showLocation("提交失败");
                } else {
                    ToastUtils.showLocation("提交成功");
                    // The screen closes only after a successful save; a failure leaves it open for
                    // another try.
                    finish();
                }

            }
        });
        task.execute();
    }

    // 提交时付款信息赋值
    private void fillPayAccountFields() {
        // Sorts each picked account by its display name. "微信" and "支付宝" fill their own account and
        // amount fields, and any other name fills the cash fields. Entries without an id or a name
        // are skipped, and a later entry of the same kind overwrites an earlier one.
        DeliveryAccounts deliveryAccounts = (DeliveryAccounts) getIntent().getSerializableExtra("cuont");
        for (HandOverPayAccounts a : payAccounts) {
            if (a == null || !StringUtils.isNotEmpty(a.getId()) || !StringUtils.isNotEmpty(a.getName())) {
                continue;
            }
            if (a.getName().equals("微信")) {
                deliveryAccounts.setWechatAccount(a.getId());
                deliveryAccounts.setWechatMoney(a.getPayMoney());
            } else if (a.getName().equals("支付宝")) {
                deliveryAccounts.setAlipayAccount(a.getId());
                deliveryAccounts.setAlipayMoney(a.getPayMoney());
            } else {
                deliveryAccounts.setAccount(a.getId());
                deliveryAccounts.setCashMoney(a.getPayMoney());
            }
        }
    }

    // 时间范围检查
    private boolean checkTimeRange(TextView type) {
        // Compares the two view texts as plain strings. A start after the end fails, with a
        // message chosen by which view is passed in; otherwise both range texts are replaced.
        String start = startTimeView.getText().toString();
        String end = endTimeView.getText().toString();
        int i = start.compareTo(end);
        if (type.equals(startTimeView)) {
            if (i > 0) {
                ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
                return false;
            }
        } else {
            if (i > 0) {
                ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
                return false;
            }
        }
        startDateText = start;
        endDateText = end;
        return true;
    }

    private SpannableStringBuilder formatMoneySpan(BigDecimal value) {
        // Prefixes the currency unit; when the formatted text contains the ten-thousand unit
        // string, the text's last character is drawn at the small text size.
        String moneyText = rmbUnit + NumberFormatUtils.formatToSmartGroupThousandDecimal(value);
        SpannableStringBuilder builder = new SpannableStringBuilder(moneyText);
        // 为最后一个字设置字体大小
        if (moneyText.contains(getString(R.string.ten_thousand))) {
            builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), builder.length() - 1, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private String formatCount(Integer count) {
        // Appends the count unit to the integer text.
        return NumberFormatUtils.formatToInteger(count) + penUnit;
    }

    /**
     * Writes the range into static filter objects on LoadDeliveryReportAsyncTask, so the values
     * are shared by anything that reads those filters. It then rebuilds fieldFilters with the set
     * the mode needs.
     */
    private void applyDateFilters(Date startDate, Date endDate) {
        // Null dates leave the stored range and the matching filter value unchanged.
        if (startDate != null) {
            this.startDate = startDate;
        }
        if (endDate != null) {
            this.endDate = endDate;
        }
        if (startDate != null) {
            LoadDeliveryReportAsyncTask.startDateFieldFilter.setValue(startDate.getTime());
        }
        if (endDate != null) {
            // An end date on any day other than today is moved to that day's last second so the
            // whole day is included; an end date today keeps its exact time.
            if (DateUtils.getFirstSecondOfTheDay(DateUtils.now()).getTime() != DateUtils.getFirstSecondOfTheDay(endDate).getTime()) {
                endDate = DateUtils.getLastSecondOfTheDay(endDate);
            }
            LoadDeliveryReportAsyncTask.endDateFieldFilter.setValue(endDate.getTime());
        }

        LoadDeliveryReportAsyncTask.deliveryAccountsIdFieldFilter.setValue(deliveryAccountsId);
        LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter.setValue(salesmanId);
        // Daily mode filters by start, end and salesman; hand-over mode adds the hand-over id in
        // slot 2. Any other type leaves fieldFilters as it was.
        switch (mType) {
            case "pei_song_ri_bao":
                fieldFilters = new FieldFilter[3];
                fieldFilters[2] = LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter;
                fieldFilters[0] = LoadDeliveryReportAsyncTask.startDateFieldFilter;
                fieldFilters[1] = LoadDeliveryReportAsyncTask.endDateFieldFilter;
                break;
            case "pei_song_jiao_zhang":
                fieldFilters = new FieldFilter[4];
                fieldFilters[3] = LoadDeliveryReportAsyncTask.enterpriseUserFieldFilter;
                fieldFilters[0] = LoadDeliveryReportAsyncTask.startDateFieldFilter;
                fieldFilters[1] = LoadDeliveryReportAsyncTask.endDateFieldFilter;
                fieldFilters[2] = LoadDeliveryReportAsyncTask.deliveryAccountsIdFieldFilter;
                break;
        }
    }

    /**
     * Loads the canApplyInnerFeeandApprove setting first, because loadInnerFees picks its filter
     * from canApplyInnerFee; a failed load skips the inner fee load.
     */
    private void loadingSettingData() {
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, Setting.Code.canApplyInnerFeeandApprove);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(DeliveryDetailActivity.this, result, Common.LOAD);
                    } else {
                        if (result.getSetting() != null) {
                            // A missing setting keeps the false default.
                            canApplyInnerFee = BooleanUtils.isTrue(result.getSetting().getBooleanValue());
                        }
                        loadInnerFees(0);
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DeliveryDetailActivity.this, result, R.string.loading_user_fail));
                }
                // Loading is dismissed after every outcome, including a null result.
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Builds the fee query. For a new hand-over (empty "id") the shorter constructor receives that
     * id. Otherwise it filters by salesman, using approved fees when canApplyInnerFee is set and
     * created fees when it is not.
     */
    private void loadInnerFees(int pageIndex) {
        final LoadInnerFeeListAsyncTask task;
        if (StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
            task = new LoadInnerFeeListAsyncTask(this, pageIndex, null, getIntent().getStringExtra("id"), null);
        } else {
            if (canApplyInnerFee) {
                task = new LoadInnerFeeListAsyncTask(this, pageIndex, null, salesmanId, null, LoadInnerFeeListAsyncTask.approvedPayModeGoodsPaymentFielters, null);
            } else {
                task = new LoadInnerFeeListAsyncTask(this, pageIndex, null, salesmanId, null, LoadInnerFeeListAsyncTask.createdPayModeGoodsPaymentFielters, null);
            }

        }
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeListAsyncTaskResult>() {
            @Override
            public void action(LoadInnerFeeListAsyncTaskResult result) {
                if (result != null) {
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(DeliveryDetailActivity.this, result, Common.LOAD);
                    } else {
                        innerFees = result.getInnerFees();
                        // With a hand-over id the loaded fees are re-filtered by endDate. For a
                        // new hand-over every fee with an id is selected, without changing the
                        // displayed total.
                        if (CollectionUtils.isNotEmpty(innerFees) && StringUtils.isNotEmpty(getIntent().getStringExtra("id"))) {
                            recalcInnerFees();
                        } else if (CollectionUtils.isNotEmpty(innerFees) && StringUtils.isEmpty(getIntent().getStringExtra("id"))) {
                            innerFeeIds = new ArrayList<>();
                            for (InnerFee f : innerFees) {
                                if (f != null && StringUtils.isNotEmpty(f.getId())) {
                                    innerFeeIds.add(f.getId());
                                }
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(DeliveryDetailActivity.this, result, R.string.loading_user_fail));
                }
                dismissLoading();
            }
        });
        task.execute();
    }

    /**
     * Rebuilds innerFeeIds and innerFeeTotal from fees applied on or before endDate.
     * Date.compareTo returns 1 only for a later apply date. Null entries, a missing apply date or
     * a null endDate exclude a fee, e.g. fees of 20 and 15 with only the first before endDate give
     * 20 and one id.
     */
    private void recalcInnerFees() {
        innerFeeIds = new ArrayList<>();
        innerFeeTotal = BigDecimal.ZERO;
        if (CollectionUtils.isNotEmpty(innerFees)) {
            for (InnerFee f : innerFees) {
                if (f == null || f.getApplyDate() == null || endDate == null || f.getApplyDate().compareTo(endDate) == 1) {
                    continue;
                }
                innerFeeTotal = innerFeeTotal.add(f.getMoney());
                innerFeeIds.add(f.getId());
            }
        }
        // The view updates come first; calculateTotal must then run before settingSelectorData
        // parses the new amount due.
        customerCostNumView.setText(formatCount(innerFeeIds.size()));
        customerCostMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(innerFeeTotal));
        calculateTotal();
        settingSelectorData(accounts);
    }

    public void loadAccountData() {
        // Loads the accounts ordered by creation date ascending and rebuilds the pay-account
        // choices.
        LoadAccountListAsyncTask task = new LoadAccountListAsyncTask(this, 0, null, null, LoadAccountListAsyncTask.createDateAscOrders);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadAccountListAsyncTaskResult>() {
            @Override
            public void action(LoadAccountListAsyncTaskResult result) {
                if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                    AsyncTaskUtils.handleMessage(DeliveryDetailActivity.this, result, Common.LOAD);
                } else {
                    accounts = result.getAccount();
                    settingSelectorData(accounts);
                    // In hand-over mode the first pay row is renamed after the account whose id
                    // matches the cash account id from the intent.
                    if (CollectionUtils.isNotEmpty(accounts) && StringUtils.isNotEmpty(mType) && mType.equals("pei_song_jiao_zhang") &&
                            StringUtils.isNotEmpty(cashAccountId)) {
                        for (Account account : accounts) {
                            if (account == null || !StringUtils.isNotEmpty(account.getId()) || !account.getId().equals(cashAccountId)
                                    || !StringUtils.isNotEmpty(account.getName())) {
                                continue;
                            }
                            cashNameView.setText(account.getName());
                            break;
                        }
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * Turns the account list into pay-account choices. Every cash-type account with an id and a
     * name goes into allPayAccounts, and preselected ones also go into payAccounts as the same
     * object. receiptMoney is reparsed from the displayed amount due, so calculateTotal must run
     * first. An empty list keeps the previous lists.
     */
    public void settingSelectorData(List<Account> accounts) {
        if (CollectionUtils.isNotEmpty(accounts)) {
            allPayAccounts = new ArrayList<>();
            payAccounts = new ArrayList<>();
            // Grouped mode applies when the report flags grouped account money and innerFeeTotal
            // is not non-zero. It presets the default cash account and the accounts named "微信" and
            // "支付宝" from the report's amounts.
            if (reportVo != null && reportVo.getIsGroupAccountMoney() != null && BooleanUtils.isTrue(reportVo.getIsGroupAccountMoney())
                    && !NumberUtils.isNotZero(innerFeeTotal)) {
                for (Account account : accounts) {
                    if (account == null || account.getType() == null || !account.getType().equals(Account.Type.cash) || !StringUtils.isNotEmpty(account.getId())
                            || !StringUtils.isNotEmpty(account.getName())) {
                        continue;
                    }
                    HandOverPayAccounts a = new HandOverPayAccounts();
                    a.setId(account.getId());
                    a.setName(account.getName());
                    if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
                        // The default account gets the amount due as pay money only when the
                        // report carries an account money value; otherwise it is preselected with
                        // no pay money set.
                        receiptMoney = NumberUtils.toBigDecimal(shouldReceiveView.getText().toString());
                        if (reportVo.getAccountMoney() != null) {
                            a.setPayMoney(receiptMoney);
                        }
                        payAccounts.add(a);
                    }
                    // An account with this name takes the report's amount for it, or zero when the
                    // report has none.
                    if (account.getType().equals(Account.Type.cash) && account.getName().equals("微信")) {
                        if (reportVo.getWechatPayMoney() != null) {
                            a.setPayMoney(reportVo.getWechatPayMoney());
                        } else {
                            a.setPayMoney(BigDecimal.ZERO);
                        }
                        payAccounts.add(a);
                    }
                    if (account.getType().equals(Account.Type.cash) && account.getName().equals("支付宝")) {
                        if (reportVo.getAlipayMoney() != null) {
                            a.setPayMoney(reportVo.getAlipayMoney());
                        } else {
                            a.setPayMoney(BigDecimal.ZERO);
                        }
                        payAccounts.add(a);
                    }
                    allPayAccounts.add(a);
                }
            } else {
                // Otherwise only the default cash account is preselected, carrying the full amount
                // due, e.g. 460 shown gives a pay money of 460.
                for (Account account : accounts) {
                    if (account == null || account.getType() == null || !account.getType().equals(Account.Type.cash) || !StringUtils.isNotEmpty(account.getId())
                            || !StringUtils.isNotEmpty(account.getName())) {
                        continue;
                    }
                    HandOverPayAccounts a = new HandOverPayAccounts();
                    a.setId(account.getId());
                    a.setName(account.getName());
                    if (BooleanUtils.isTrue(account.getIsDefault()) && account.getType().equals(Account.Type.cash)) {
                        receiptMoney = NumberUtils.toBigDecimal(shouldReceiveView.getText().toString());
                        a.setPayMoney(receiptMoney);
                        payAccounts.add(a);
                    }
                    allPayAccounts.add(a);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to instrumentation before normal handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // In each lifecycle override the instrumentation begin and end calls bracket the
        // superclass call.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // Start and stop are reported to the application state monitor before the superclass call.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
