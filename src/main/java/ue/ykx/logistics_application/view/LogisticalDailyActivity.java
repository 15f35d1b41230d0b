/*
 * Shows a delivery report screen that runs in one of two modes, chosen by the intent's "type"
 * extra: "pei_song_ri_bao" (daily report) or "pei_song_jiao_zhang" (settlement hand-in). onCreate
 * binds every view, builds the controller, passes it the intent and asks it to load settings. The
 * controller then calls back through LogisticalDailyActivityInterface to fill the screen, set the
 * dates, show payment accounts and toggle buttons. Clicks go the other way, from onClick to the
 * controller. The only report the activity keeps is the one from the hand-in display, and the
 * confirm button checks it before allowing submission.
 */
package ue.ykx.logistics_application.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.biz.entity.HandOverPayAccounts;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.report.vo.DeliveryReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.controller.LogisticalDailyController;
import ue.ykx.logistics_application.controller.LogisticalDailyControllerInterface;
import ue.ykx.util.ToastUtils;

/**
 * 配送对账
 *
 */
@NBSInstrumented
public class LogisticalDailyActivity extends BaseActivity implements View.OnClickListener, LogisticalDailyActivityInterface {

	public NBSTraceUnit _nbs_trace;

	/**
	 * 控制器
 	 */
	private LogisticalDailyControllerInterface controller;

	/**
	 * 本次配送
	 */
	private TextView todayShippedMoneyLabel;
	/**
	 * Count and money pair for shipments; both display methods fill it the same way.
	 */
	private TextView todayShippedNum;
	private TextView todayShippedMoney;

	/**
	 * 本次签收
	 */
	private TextView line1RightLabel;
	/**
	 * Count and money pair for signed orders, filled through formatCount and formatMoney like the
	 * shipment pair.
	 */
	private TextView prText;
	private TextView billingPrText;

	/**
	 * 本次退货
	 */
	private TextView line2LeftLabel;
	private TextView returnedNum;
	private TextView returnedMoney;

	/**
	 * 完成率
	 */
	private TextView line2RightLabel;
	/**
	 * Both display methods put the completion percentage here, and the signed/shipped fraction in
	 * discountMoney.
	 */
	private TextView discountNum;
	private TextView discountMoney;

	/**
	 * 现结收款
	 */
	private TextView cashSettlementOrderLabel;
	/**
	 * Count and money for cash-settled receipts: today's receipts minus receipts on owed orders.
	 */
	private TextView cashSettlementOrderNum;
	private TextView cashSettlementOrderMoney;

	/**
	 * 欠单收款
	 */
	private TextView cleanUpDefaultsOrderLabel;
	private TextView cleanUpDefaultsOrderNum;
	private TextView cleanUpDefaultsOrderMoney;

	/**
	 * 结算金额
	 */
	private TextView settleAccountsLabel;
	/**
	 * Hidden in daily mode; in hand-in mode it shows today's receipt money under the 结算金额 label.
	 */
	private TextView settleAccountsMoney;

	/**
	 * 第六行左侧：结算金额或预收抵扣
	 */

	private TextView line6LeftLabel;
	/**
	 * In daily mode this shows today's receipt money; in hand-in mode it shows pre-receipt money.
	 */
	private TextView settleAccountsReceivesMoney;
	private TextView line7LeftLabel;
	private TextView receivableInAdvanceMoney;//预收金额
	/**
	 * This label is also a click target routed to controller.selectPeiSongFeiYong, and
	 * closeClickAble can disable it. Its text is 客户费用 in daily mode and 配送费用 in hand-in mode.
	 */
	private TextView line3RightLabel;


	/**
	 * 客户费用
	 */
	private TextView customerCostNum;
	/**
	 * Daily mode shows customer fees here and hand-in mode shows inner fees. The controller can
	 * overwrite both views through setPeiSongFeiYongCount and setPeiSongFeiYongTextViewText, and
	 * the confirm check parses their current text.
	 */
	private TextView customerCostMoney;

	/**
	 * 收款折扣
	 */
	private TextView line4RightLabel;
	/**
	 * Daily mode shows the receipt discount here; hand-in mode shows fee deductions.
	 */
	private TextView makeCollectionsDiscountNum;
	private TextView makeCollectionsDiscountMoney;

	/**
	 * 预收抵扣
	 */
	private TextView line5RightLabel;
	/**
	 * Daily mode shows pre-receipt deductions here; hand-in mode shows receipt discounts.
	 */
	private TextView receivableInAdvanceDeductionNum;
	private TextView receivableInAdvanceDeductionMoney;

	/***
	 * 合计抵扣
	 */
	private TextView line6RightLabel;
	/**
	 * Holds the summed deductions, which the controller can later replace through
	 * setHeJiDiKOuTextViewText.
	 */
	private TextView amountToDeductions;

	/**
	 * 配送应缴
	 */
	private TextView line7RightLabel;
	/**
	 * Amount due, shown only in daily mode; the hand-in display hides it.
	 */
	private TextView carSalesPayIn;

	/**
	 * 签收客户清单
	 */

	private TextView customerInventoryLabel;

	/**
	 * 签收商品清单
	 */
	private TextView goodsInfoList;

	/**
	 * 待签收订单
	 */
	private TextView todayArrearsMoneyLabel;
	private TextView todayArrearsMoney;

	/**
	 * 未收款欠单
	 */
	private TextView historyArrearsLabel;
	private TextView historyArrearsMoney;

	/**
	 * 领取数量
	 */
	private TableRow myQtyRow;
	/**
	 * Date or date range, formatted according to mType.
	 */
	private TextView dateText;
	/**
	 * 待签收订单笔数
	 */
    private TextView line9LeftText;
	/**
	 * 未收款欠单笔数
	 */
	private TextView line9RightText;

	/**
	 * 签收客户清单、签收商品清单
	 */
	private LinearLayout customerListLayout;
	private LinearLayout productListLayout;

	private RelativeLayout todayShippedLayout;
	private RelativeLayout line1RightLayout;
	private RelativeLayout returnGoodsLayout;
	private RelativeLayout todayArrearsLayout;
	private RelativeLayout historyArrearsLayout;

	/**
	 * printButton and selectTimeButton are looked up in bindImageViews and get their listeners in
	 * bindClickListeners, so the bind order matters.
	 */
	private ImageView printButton;
	private ImageView selectTimeButton;
	private ImageView todayShippedWarnIcon;
	private ImageView billingPrWarnIcon;
	private ImageView returnGoodsWarnIcon;
	private ImageView discountWarnIcon;

	/**
	 * Submit button; its click is checked against deliveryReport before it reaches the controller.
	 */
	private TextView confirmButton;


	/**
	 *现金
	 */
	private LinearLayout cashLayout;
	/**
	 * Amount actually handed in during hand-in mode: receipts minus all four deductions, or any
	 * value the controller later sets.
	 */
	private TextView deliveryRemittanceText;
	/**
	 * Three general payment slots. Their labels start as cash, WeChat and Alipay, but setPayInMode
	 * can relabel them with account names in list order.
	 */
	private TextView cashText;
	private TextView weixinText;
	private TextView alipayText;
	private TextView cashLabel;
	private TextView weixinLabel;
	private TextView alipayLabel;

	private TextView settleAccountsText;

	private TextView line6LeftText;

	/**
	 * Unit suffix and prefix, resolved in initView; formatCount and formatMoney read them, so they
	 * must be set before any data is shown.
	 */
	private String pieceUnit;
	private String moneyUnit;

	private Intent intent;
	/**
	 * Read from the "type" extra in initData. setDateTextViewText switches on it, so it must be
	 * set before initEvent runs.
	 */
	private String mType;

	/**
	 * Set only by showPeiSongJiaoZhangInformation. Until then it is null, and the confirm click
	 * treats that as having nothing to submit.
	 */
	private DeliveryReportVo deliveryReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// The instrumentation calls bracket creation; the steps between them run in a fixed order.
		NBSTraceEngine.startTracing(this.getClass().getName());


		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistical_daily);
        // Views are bound first because initEvent starts the controller, which writes into them
        // through the interface callbacks.
        initView();
        initData();
        initEvent();
		NBSAppInstrumentation.activityCreateEndIns();
    }

	private void initView() {
		// The units are resolved before any formatting call that appends them.
		pieceUnit = this.getString(R.string.pen);
		moneyUnit = this.getString(R.string.rmb_tab);
		showBackKey();
		// This must run before bindClickListeners, which attaches listeners to printButton and
		// selectTimeButton; reversing the two calls would dereference null fields.
		bindImageViews();
		bindTextViews();
		bindClickListeners();
        initHiddenViews();
	}

    private void initHiddenViews() {
        // These views start hidden. The hand-in display later makes cashLayout visible.
        myQtyRow = (TableRow) findViewById(R.id.layout_my_qty);
        myQtyRow.setVisibility(View.GONE);
        cashLayout = (LinearLayout) findViewById(R.id.layout_cash);
        cashLayout.setVisibility(View.GONE);
        settleAccountsText = (TextView) findViewById(R.id.txt_settle_accounts);
        settleAccountsText.setVisibility(View.GONE);
        // Only looked up here; the hand-in display shows and styles it.
        line6LeftText = (TextView) findViewById(R.id.txt_line6_left1);
    }

    private void bindClickListeners() {
		// Every layout here routes its clicks to this activity's onClick, which dispatches on the
		// view id. line3RightLabel gets its listener in bindTextViews instead.
		todayArrearsLayout = (RelativeLayout)findViewById(R.id.layout_today_arrears);
		todayArrearsLayout.setOnClickListener(this);

		historyArrearsLayout = (RelativeLayout)findViewById(R.id.layout_history_arrears);
		historyArrearsLayout.setOnClickListener(this);


		selectTimeButton.setOnClickListener(this);

		customerListLayout = (LinearLayout) findViewById(R.id.layout_ke_hu_qing_dan);
		customerListLayout.setOnClickListener(this);
		productListLayout = (LinearLayout)findViewById(R.id.layout_shang_pin_qing_dan);
		productListLayout.setOnClickListener(this);
		todayShippedLayout = (RelativeLayout) findViewById(R.id.layout_today_shipped);
		todayShippedLayout.setOnClickListener(this);
		line1RightLayout = (RelativeLayout) findViewById(R.id.layout_line1_right);
		line1RightLayout.setOnClickListener(this);
		returnGoodsLayout = (RelativeLayout) findViewById(R.id.layout_return_goods);
		returnGoodsLayout.setOnClickListener(this);
		confirmButton = (TextView) findViewById(R.id.tv_confirm);
		confirmButton.setOnClickListener(this);
		printButton.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each id maps to one controller call. An id with no case does nothing beyond the
        // instrumentation enter and exit.
        switch (v.getId()) {
            case R.id.iv_print:
                controller.printOrder();
                break;
            case R.id.iv_time_select://筛选时间
                controller.screenTimes();
                break;
            case R.id.layout_history_arrears://显示未收款欠单
                controller.showWeiShouKuanDingDan();
                break;
            case R.id.layout_ke_hu_qing_dan://显示签收客户清单
                controller.showQianShouKeHuQingDan();
                break;
            case R.id.layout_line1_right://本次签收
                controller.processL1RClick();
                break;
            case R.id.layout_return_goods://本次退货
				controller.processL2LClick();
                break;
            case R.id.layout_shang_pin_qing_dan://显示签收商品清单
                controller.showQianShouShangPinQingDan();
                break;
            case R.id.layout_today_arrears://待签收订单
				controller.showDaiQianShouDingDan();
                break;
            case R.id.layout_today_shipped://本次配送
                controller.processL1LClick();
                break;
            case R.id.tv_confirm:
                // Submission goes ahead only if a hand-in report is loaded and at least one of six
                // categories has both a non-zero count and a non-zero money. For example, a report
                // with two receipts but zero receipt money, and every other pair zero, only shows
                // the toast.
                if (deliveryReport != null) {
                    // The fee pair is read back from the screen, not from the report, so fees the
                    // controller set through setPeiSongFeiYongCount also count. The 笔 suffix is
                    // stripped before parsing.
                    BigDecimal feeNum = NumberUtils.toBigDecimal(customerCostNum.getText().toString().replace("笔", ""));
                    BigDecimal feeMoney =  NumberUtils.toBigDecimal(customerCostMoney.getText().toString());
                    if ((NumberUtils.isNotZero(deliveryReport.getTodayReceiptNum()) && NumberUtils.isNotZero(deliveryReport.getTodayReceiptMoney()))
                            || (NumberUtils.isNotZero(deliveryReport.getOweOrderReceiptNum()) && NumberUtils.isNotZero(deliveryReport.getOweOrderReceiptMoney()))
                            || (NumberUtils.isNotZero(deliveryReport.getPreReceiptNum()) && NumberUtils.isNotZero(deliveryReport.getPreReceiptMoney()))
                            || (NumberUtils.isNotZero(feeNum) && NumberUtils.isNotZero(feeMoney))
                            || (NumberUtils.isNotZero(deliveryReport.getFeeNum()) && NumberUtils.isNotZero(deliveryReport.getFeeMoney()))
                            || (NumberUtils.isNotZero(deliveryReport.getDiscountNum()) && NumberUtils.isNotZero(deliveryReport.getDiscountMoney()))) {
                        controller.processConfirmClick();
                    } else {
                        ToastUtils.showLong("没有交账数据，无法交账，请核对数据后再提交。");
                    }
                } else {
                    ToastUtils.showLong("没有交账数据，无法交账，请核对数据后再提交。");
                }
				break;
            case R.id.tv_line3_right:
                controller.selectPeiSongFeiYong();
                break;
        }
		NBSActionInstrumentation.onClickEventExit();
	}

	private void bindTextViews()
	{
		dateText = (TextView) findViewById(R.id.txt_date);


		todayShippedMoneyLabel = (TextView) findViewById(R.id.tv_today_shipped_money);
		todayShippedNum=(TextView) findViewById(R.id.txt_today_shipped_num);
		todayShippedMoney=(TextView) findViewById(R.id.txt_today_shipped_money);

		line1RightLabel=(TextView) findViewById(R.id.tv_line1_right);
		prText = (TextView) findViewById(R.id.txt_pr);
		billingPrText = (TextView) findViewById(R.id.txt_billing_pr);

		line2LeftLabel=(TextView) findViewById(R.id.tv_line2_left);
		returnedNum = (TextView) findViewById(R.id.txt_returned_num);
		returnedMoney = (TextView) findViewById(R.id.txt_returned_money);

		line2RightLabel=(TextView) findViewById(R.id.tv_line2_right);
		discountNum = (TextView) findViewById(R.id.txt_discount_num);
		discountMoney = (TextView) findViewById(R.id.txt_discount_money);

		cashSettlementOrderLabel=(TextView)findViewById(R.id.tv_cash_settlement_order);
		cashSettlementOrderNum = (TextView) findViewById(R.id.txt_cash_settlement_order_num);
		cashSettlementOrderMoney = (TextView) findViewById(R.id.txt_cash_settlement_order_money);

		cleanUpDefaultsOrderLabel=(TextView)findViewById(R.id.tv_clean_up_defaults_order);
		cleanUpDefaultsOrderNum = (TextView) findViewById(R.id.txt_clean_up_defaults_order);
		cleanUpDefaultsOrderMoney = (TextView) findViewById(R.id.txt_clean_up_defaults_order_money);

		settleAccountsLabel=(TextView) findViewById(R.id.tv_settle_accounts);
		settleAccountsMoney = (TextView) findViewById(R.id.txt_settle_accounts_money);
		line6LeftLabel=(TextView) findViewById(R.id.tv_line6_left);
		settleAccountsReceivesMoney = (TextView) findViewById(R.id.txt_settle_accounts_receives_money);

		line7LeftLabel=(TextView) findViewById(R.id.tv_line7_left);
		receivableInAdvanceMoney =  (TextView) findViewById(R.id.txt_receivable_in_advance_money);

		line3RightLabel=(TextView) findViewById(R.id.tv_line3_right);
		// Clicks on this label reach onClick's tv_line3_right case, which opens the delivery-fee
		// selection.
		line3RightLabel.setOnClickListener(this);
		customerCostNum = (TextView) findViewById(R.id.txt_custmoer_cost_num);
		customerCostMoney = (TextView) findViewById(R.id.txt_customer_cost_money);

		line4RightLabel=(TextView) findViewById(R.id.tv_line4_right);
		makeCollectionsDiscountNum = (TextView) findViewById(R.id.txt_make_collcetions_discount_num);
		makeCollectionsDiscountMoney = (TextView) findViewById(R.id.txt_make_collcetions_discount_money);

		line5RightLabel = (TextView)findViewById(R.id.tv_line5_right);
		receivableInAdvanceDeductionNum = (TextView) findViewById(R.id.txt_receivable_in_advance_deduction_num);
		receivableInAdvanceDeductionMoney = (TextView) findViewById(R.id.txt_receivable_in_advance_deduction_money);

		line6RightLabel=(TextView)findViewById(R.id.tv_line6_right);
		amountToDeductions = (TextView) findViewById(R.id.txt_amount_to_deductions);
		line7RightLabel=(TextView) findViewById(R.id.tv_line7_right);
		carSalesPayIn = (TextView) findViewById(R.id.txt_car_sales_pay_in);
		customerInventoryLabel = (TextView)findViewById(R.id.tv_customer_inventory);
		goodsInfoList = (TextView) findViewById(R.id.txt_goods_info_list);

		todayArrearsMoneyLabel = (TextView) findViewById(R.id.tv_today_arrears_money);
        line9LeftText = (TextView) findViewById(R.id.txt_line9_left);
        todayArrearsMoney = (TextView) findViewById(R.id.txt_today_arrears_money);
        historyArrearsLabel = (TextView)findViewById(R.id.tv_history_arrears);
        line9RightText = (TextView) findViewById(R.id.txt_line9_right);
        historyArrearsMoney = (TextView) findViewById(R.id.txt_history_arrears_money);

        //配送实缴
        deliveryRemittanceText = (TextView) findViewById(R.id.txt_pei_song_shi_jiao);
        // The cash, WeChat and Alipay label and value views are the three slots that setPayInMode
        // and showMeTheMoney fill.
        cashLabel = (TextView) findViewById(R.id.tv_cash);
        cashText = (TextView) findViewById(R.id.txt_cash);
        weixinLabel = (TextView) findViewById(R.id.tv_wei_xin);
        weixinText = (TextView) findViewById(R.id.txt_wei_xin);
        alipayLabel = (TextView) findViewById(R.id.tv_zhi_fu_bao);
        alipayText = (TextView) findViewById(R.id.txt_zhi_fu_bao);
	}

	private void bindImageViews() {

		// The buttons and warning icons are looked up here; visibility changes come later from
		// controller callbacks.
		printButton = (ImageView) findViewById(R.id.iv_print);
		selectTimeButton = (ImageView) findViewById(R.id.iv_time_select);
		todayShippedWarnIcon=(ImageView) findViewById(R.id.iv_today_shipped_warn);
		billingPrWarnIcon = (ImageView) findViewById(R.id.iv_billing_pr_warn);
		returnGoodsWarnIcon = (ImageView) findViewById(R.id.iv_return_goods_warn);
		discountWarnIcon = (ImageView) findViewById(R.id.iv_discount_warn);
	}

	private void initData() {
		// The controller receives this activity for both constructor arguments and calls back into
		// it through the view interface.
		controller = new LogisticalDailyController(this, this);
        intent = getIntent();
        // mType must be set before initEvent, because setDateTextViewText switches on it.
        mType = intent.getStringExtra("type");
	}

    private void initEvent() {
		// With a null start date, setDateTextViewText takes its end-only branch and shows the
		// current date until the controller supplies a range.
		setDateTextViewText(null, DateUtils.now());
        // The intent goes to the controller before settings load, so the controller sees the
        // launch extras first.
        controller.processIntent(intent);
		controller.loadingSettingData();
	}
	@Override
	public void setTitleText(String text) {
		// Sets the activity title, which the controller drives through the interface.
		this.setTitle(text);
	}

	//===================================配送日报设置================================================
	/**
	 * 配送日报设置
	 * @param deliveryReportVo 配送报表
	 * 设置数据
	 */
	@Override
	public void showPeiSongRiBaoInformation(DeliveryReportVo deliveryReportVo) {



		/**
		 * 本次配送
		 */
		todayShippedMoneyLabel.setText("本次配送");
		// Daily-mode display: it fills every row from the report without keeping it, so
		// deliveryReport stays untouched and the confirm check still depends on a hand-in report.
		todayShippedNum.setText(formatCount(deliveryReportVo.getTodayShipNum()));
		todayShippedMoney.setText(formatMoney(deliveryReportVo.getTodayShipMoney()));

		/**
		 * 本次签收
		 */
		line1RightLabel.setText("本次签收");
		prText.setText(formatCount(deliveryReportVo.getTodaySignNum()));
		billingPrText.setText(formatMoney(deliveryReportVo.getTodaySignMoney()));

		/**
		 * 本次退货
		 */
		line2LeftLabel.setText("本次退货");
		returnedNum.setText(formatCount(deliveryReportVo.getReturnNum()));
		returnedMoney.setText(formatMoney(deliveryReportVo.getReturnMoney()));

		/**
		 * 配送完成率
		 */
		line2RightLabel.setText("完成率");
		// The rate is signed divided by shipped, times 100. For example, 3 signed of 4 shipped
		// gives 75 before formatting, with 3/4 shown in the second view. A null or zero on either
		// side shows the fixed 0.0% and 0/0 texts and avoids dividing by zero.
		Integer todaySignNum = deliveryReportVo.getTodaySignNum();
		Integer todayShipNum = deliveryReportVo.getTodayShipNum();
		if (todayShipNum == null || todayShipNum == 0 || todaySignNum == null || todaySignNum == 0) {
			discountNum.setText("0.0%");
			discountMoney.setText("0/0");
		} else {
			discountNum.setText(NumberFormatUtils.formatToDecimal((double)todaySignNum / (double)todayShipNum * 100d) + "%");
			discountMoney.setText(todaySignNum + "/" + todayShipNum);
		}

		/**
		 * 现结收款
		 */
		cashSettlementOrderLabel.setText("现结收款");
		// Cash-settled figures are today's totals minus the owed-order portion. For example, 10
		// receipts with 3 on owed orders shows 7.
		cashSettlementOrderNum.setText(formatCount(NumberUtils.subtract(deliveryReportVo.getTodayReceiptNum(),deliveryReportVo.getOweOrderReceiptNum())));
		cashSettlementOrderMoney.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(deliveryReportVo.getTodayReceiptMoney(),deliveryReportVo.getOweOrderReceiptMoney())));

		/**
		 * 欠单收款
		 */
		cleanUpDefaultsOrderLabel.setText("欠单收款");
		cleanUpDefaultsOrderNum.setText(formatCount(deliveryReportVo.getOweOrderReceiptNum()));
		cleanUpDefaultsOrderMoney.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getOweOrderReceiptMoney()));

		/**
		 * 结算金额
		 */
		settleAccountsLabel.setVisibility(View.INVISIBLE);
		settleAccountsMoney.setVisibility(View.INVISIBLE);
		line6LeftLabel.setText("结算金额");
		settleAccountsReceivesMoney.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getTodayReceiptMoney()));


		line7LeftLabel.setVisibility(View.INVISIBLE);
		receivableInAdvanceMoney.setVisibility(View.INVISIBLE);


		line3RightLabel.setText("客户费用");
		/**
		 * 客户费用
		 */
		customerCostNum.setText(formatCount(deliveryReportVo.getFeeNum()));
		customerCostMoney.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getFeeMoney()));
		/**
		 * 收款折扣
		 */
		line4RightLabel.setText("收款折扣");
		makeCollectionsDiscountNum.setText(formatCount(deliveryReportVo.getDiscountNum()));
		makeCollectionsDiscountMoney.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getDiscountMoney()));
		/**
		 * 预收抵扣
		 */
		line5RightLabel.setText("预收抵扣");
		receivableInAdvanceDeductionNum.setText(formatCount(deliveryReportVo.getPreReceiptNum()));
		receivableInAdvanceDeductionMoney.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getPreReceiptMoney()));
		/**
		 * 合计抵扣
		 */
		line6RightLabel.setText("合计抵扣");
		// Each missing component counts as zero before the deductions are summed. For example, fee
		// 20, discount 0 (null) and pre-receipt 10 total 30.
		BigDecimal feeMoney = deliveryReportVo.getFeeMoney();
		BigDecimal discountMoney = deliveryReportVo.getDiscountMoney();
		BigDecimal preReceiptMoney = deliveryReportVo.getPreReceiptMoney();
		if (feeMoney == null) feeMoney = BigDecimal.ZERO;
		if (discountMoney == null ) discountMoney = BigDecimal.ZERO;
		if (preReceiptMoney == null) preReceiptMoney = BigDecimal.ZERO;
        BigDecimal amountDeductions = feeMoney.add(discountMoney).add(preReceiptMoney);
		amountToDeductions.setText(NumberFormatUtils.formatToGroupDecimal(amountDeductions));

		line7RightLabel.setText("配送应缴");
		// Like the deductions, missing receipt money counts as zero.
		// For example, receipts of 500 minus deductions of 35 gives 465 due.
		BigDecimal todayReceiptMoney = deliveryReportVo.getTodayReceiptMoney();
		if (todayReceiptMoney == null) todayReceiptMoney = BigDecimal.ZERO;
		carSalesPayIn.setText(NumberFormatUtils.formatToGroupDecimal(todayReceiptMoney.subtract(amountDeductions)));

		customerInventoryLabel.setText("签收客户清单");
		goodsInfoList.setText("签收商品清单");

		todayArrearsMoneyLabel.setText("待签收订单");
		// The count badges are made visible each time, since their initial state comes from the
		// layout.
		line9LeftText.setVisibility(View.VISIBLE);
		line9LeftText.setText(formatCount(deliveryReportVo.getUnSignOrderNum()));
		todayArrearsMoney.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getUnSignOrderMoney()));
		historyArrearsLabel.setText("未收款欠单");

        line9RightText.setVisibility(View.VISIBLE);
		line9RightText.setText(formatCount(deliveryReportVo.getOweOrderDebtNum()));
		historyArrearsMoney.setText(NumberFormatUtils.formatToGroupDecimal(deliveryReportVo.getOweOrderDebtMoney()));
	}


	/**
	 * 格式化数量
	 * @param count 数量
	 * @return 格式化
	 */
	private String formatCount(Integer count) {
		// Formats the count, then appends pieceUnit, so initView must have run first.
		return NumberFormatUtils.formatToInteger(count) + pieceUnit;
	}

	/**
	 * 格式化金额
	 * @param money 金额
	 * @return 带单位的金额
	 */
	private SpannableStringBuilder formatMoney(BigDecimal money) {
		// moneyUnit is prefixed to the formatted amount. If the result contains the ten-thousand
		// unit string, the last character gets the smaller text_small size; this assumes that unit
		// is the final character.
		String showMoney = moneyUnit + NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(showMoney);
		if(showMoney.contains(getString(R.string.ten_thousand))) {
			// The span covers only the final character, and SPAN_EXCLUSIVE_EXCLUSIVE stops it
			// growing if text is inserted at its edges.
			spannableBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), spannableBuilder.length() - 1, spannableBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableBuilder;
	}

	/**
	 * 设置日期的显示。
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 *
	 */
	@Override
	public void setDateTextViewText(Date startDate, Date endDate) {
		// Daily mode formats dates with the default pattern, and hand-in mode adds hours and
		// minutes. With both dates set, the result is "start至end"; with only a start, it is the
		// start; otherwise it is the end. Any other mType leaves the text unchanged but still
		// makes it visible.
		switch (mType) {
			case "pei_song_ri_bao": // 配送日报，展示年月日
				if (startDate != null && endDate != null){
					dateText.setText(ObjectUtils.toString(DateFormatUtils.format(startDate)) + "至" + ObjectUtils.toString(DateFormatUtils.format(endDate)));
				} else if (startDate != null) {
					dateText.setText(ObjectUtils.toString(DateFormatUtils.format(startDate)));
				} else {
					dateText.setText(ObjectUtils.toString(DateFormatUtils.format(endDate)));
				}
				break;
			case "pei_song_jiao_zhang": // 配送交账，展示年月日时分
				if (startDate != null && endDate != null){
					dateText.setText(ObjectUtils.toString(DateFormatUtils.format(startDate, DateFormatUtils.yyyyMmDdHhMm)) + "至" + ObjectUtils.toString(DateFormatUtils.format(endDate, DateFormatUtils.yyyyMmDdHhMm)));
				} else if (startDate != null) {
					dateText.setText(ObjectUtils.toString(DateFormatUtils.format(startDate, DateFormatUtils.yyyyMmDdHhMm)));
				} else {
					dateText.setText(ObjectUtils.toString(DateFormatUtils.format(endDate, DateFormatUtils.yyyyMmDdHhMm)));
				}
				break;
		}
		dateText.setVisibility(View.VISIBLE);
	}

	// ========================================配送交账设置===============================================================
	/**
	 * 配送交账
	 * @param returnInfoVo 收账详情
	 */

	@Override
	public void showPeiSongJiaoZhangInformation(DeliveryReportVo returnInfoVo) {

		deliveryReport = returnInfoVo;
		/**
		 * 本次配送
		 */
		todayShippedMoneyLabel.setText("本次配送");
		todayShippedNum.setText(formatCount(returnInfoVo.getTodayShipNum()));
		todayShippedMoney.setText(formatMoney(returnInfoVo.getTodayShipMoney()));

		/**
		 * 本次签收
		 */
		line1RightLabel.setText("本次签收");
		prText.setText(formatCount(returnInfoVo.getTodaySignNum()));
		billingPrText.setText(formatMoney(returnInfoVo.getTodaySignMoney()));

		/**
		 * 本次退货
		 */
		line2LeftLabel.setText("本次退货");
		returnedNum.setText(formatCount(returnInfoVo.getReturnNum()));
		returnedMoney.setText(formatMoney(returnInfoVo.getReturnMoney()));

		/**
		 * 完成率
		 */
		line2RightLabel.setText("完成率");
		Integer todaySignNum = returnInfoVo.getTodaySignNum();
		Integer todayShipNum = returnInfoVo.getTodayShipNum();
		if (todayShipNum == null || todayShipNum == 0 || todaySignNum == null || todaySignNum == 0) {
			discountNum.setText("0.0%");
			discountMoney.setText("0/0");
		} else {
			discountNum.setText(NumberFormatUtils.formatToDecimal((double)todaySignNum / (double)todayShipNum * 100d) + "%");
			discountMoney.setText(todaySignNum + "/" + todayShipNum);
		}

		/**
		 * 现结收款
		 */
		cashSettlementOrderLabel.setText("现结收款");
		cashSettlementOrderNum.setText(formatCount(NumberUtils.subtract(returnInfoVo.getTodayReceiptNum(),returnInfoVo.getOweOrderReceiptNum())));
		cashSettlementOrderMoney.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(returnInfoVo.getTodayReceiptMoney(),returnInfoVo.getOweOrderReceiptMoney())));

		/**
		 * 欠单收款
		 */
		cleanUpDefaultsOrderLabel.setText("欠单收款");
		cleanUpDefaultsOrderNum.setText(formatCount(returnInfoVo.getOweOrderReceiptNum()));
		cleanUpDefaultsOrderMoney.setText(NumberFormatUtils.formatToGroupDecimal(returnInfoVo.getOweOrderReceiptMoney()));
		/**
		 * 结算金额
		 */
		settleAccountsLabel.setText("结算金额");
		settleAccountsMoney.setText(NumberFormatUtils.formatToGroupDecimal(returnInfoVo.getTodayReceiptMoney()));
		/**
		 * 预收抵扣
		 */

		line6LeftLabel.setText("预收抵扣");
		line6LeftLabel.setTextColor(this.getResources().getColor(R.color.selected_gray));
		line6LeftText.setText(formatCount(returnInfoVo.getPreReceiptNum()));
		line6LeftText.setVisibility(View.VISIBLE);
		line6LeftText.setTextColor(this.getResources().getColor(R.color.main_text));
		line6LeftText.setBackgroundResource(R.drawable.boss_home_num_green_back);
		settleAccountsReceivesMoney.setText(NumberFormatUtils.formatToGroupDecimal(returnInfoVo.getPreReceiptMoney()));
		settleAccountsReceivesMoney.setTextColor(this.getResources().getColor(R.color.selected_gray));


		/**
		 * 预收金额
		 */
		line7LeftLabel.setVisibility(View.GONE);
		// GONE removes these rows from layout entirely, unlike the INVISIBLE used in daily mode.
		receivableInAdvanceMoney.setVisibility(View.GONE);
		/**
		 * 配送费用
		 */
		line3RightLabel.setText("配送费用");
		// The label gets the button styling only when the controller reports getIsSave as true;
		// its click listener is attached either way.
		if (controller.getIsSave()) {
			line3RightLabel.setTextColor(this.getResources().getColor(R.color.main_text));
			line3RightLabel.setBackgroundResource(R.drawable.btn_common_selector);
		}
		// The count and money shown here are the inner-fee figures, which the controller may later
		// replace after a fee selection.
		customerCostNum.setText(formatCount(returnInfoVo.getInnerFeeMoneyNum()));
		customerCostMoney.setText(NumberFormatUtils.formatToGroupDecimal(returnInfoVo.getInnerFeeMoney()));
		/**
		 * 费用抵扣
		 */
		line4RightLabel.setText("费用抵扣");
		makeCollectionsDiscountNum.setText(formatCount(returnInfoVo.getFeeNum()));
		makeCollectionsDiscountMoney.setText(NumberFormatUtils.formatToGroupDecimal(returnInfoVo.getFeeMoney()));
		/**
		 * 收款抵扣
		 */
		line5RightLabel.setText("收款抵扣");
		receivableInAdvanceDeductionNum.setText(formatCount(returnInfoVo.getDiscountNum()));
		receivableInAdvanceDeductionMoney.setText(NumberFormatUtils.formatToGroupDecimal(returnInfoVo.getDiscountMoney()));
        /**
         * 合计抵扣
         */
        line6RightLabel.setText("合计抵扣");
        BigDecimal innerFeeMoney = returnInfoVo.getInnerFeeMoney();
		BigDecimal feeMoney = returnInfoVo.getFeeMoney();
		BigDecimal discountMoney = returnInfoVo.getDiscountMoney();
		BigDecimal preReceiptMoney = returnInfoVo.getPreReceiptMoney();
		if (innerFeeMoney == null) innerFeeMoney = BigDecimal.ZERO;
		if (feeMoney == null) feeMoney = BigDecimal.ZERO;
        if (discountMoney == null ) discountMoney = BigDecimal.ZERO;
        if (preReceiptMoney == null) preReceiptMoney = BigDecimal.ZERO;
        // Four components are summed here, unlike three in daily mode. For example, inner 15 + fee
        // 20 + discount 5 + pre-receipt 10 gives 50.
        BigDecimal amountDeductions = innerFeeMoney.add(feeMoney).add(discountMoney).add(preReceiptMoney);
        amountToDeductions.setText(NumberFormatUtils.formatToGroupDecimal(amountDeductions));



		line7RightLabel.setVisibility(View.GONE);
		carSalesPayIn.setVisibility(View.GONE);

		// The cash area appears only in this mode. The remittance is receipts minus all
		// deductions, for example 500 − 50 = 450, and it goes both to the screen and to the
		// controller so they hold the same figure.
		cashLayout.setVisibility(View.VISIBLE);
        BigDecimal allDeduction = innerFeeMoney.add(feeMoney).add(discountMoney).add(preReceiptMoney);
		deliveryRemittanceText.setText(NumberFormatUtils.formatToGroupDecimal(NumberUtils.subtract(returnInfoVo.getTodayReceiptMoney(),allDeduction)));
		controller.setPeiSongShiJiao(NumberUtils.subtract(returnInfoVo.getTodayReceiptMoney(),allDeduction));

		customerInventoryLabel.setText("签收客户清单");
		goodsInfoList.setText("签收商品清单");

		todayArrearsMoneyLabel.setText("待签收订单");
		line9LeftText.setVisibility(View.VISIBLE);
		line9LeftText.setText(formatCount(returnInfoVo.getUnSignOrderNum()));
		// Pending-sign and unpaid-debt rows are filled the same way as in daily mode.
		todayArrearsMoney.setText(NumberFormatUtils.formatToGroupDecimal(returnInfoVo.getUnSignOrderMoney()));
		historyArrearsLabel.setText("未收款欠单");


		line9RightText.setVisibility(View.VISIBLE);
		line9RightText.setText(formatCount(returnInfoVo.getOweOrderDebtNum()));

		historyArrearsMoney.setText(NumberFormatUtils.formatToGroupDecimal(returnInfoVo.getOweOrderDebtMoney()));

	}

	@Override
	public void showMeTheMoney(BigDecimal cash, BigDecimal wx, BigDecimal zfb) {
		// Fills all three payment slots at once; their labels are left unchanged.
		cashText.setText(NumberFormatUtils.formatToGroupDecimal(cash));
		weixinText.setText(NumberFormatUtils.formatToGroupDecimal(wx));
		alipayText.setText(NumberFormatUtils.formatToGroupDecimal(zfb));
	}

	@Override
	public void showCashName(String cash) {
		// A null or empty name keeps the current cash label.
		if (StringUtils.isNotEmpty(cash)) {
			cashLabel.setText(cash);
		}
	}

	@Override
	public void setPayInMode(List<HandOverPayAccounts> handOverPayAccountsList) {
		// One to three accounts fill the slots in list order and hide any unused rows. For
		// example, two accounts show the cash and WeChat rows and hide the Alipay row. A null or
		// empty list, or more than three accounts, leaves the slots as they were.
		if (CollectionUtils.isNotEmpty(handOverPayAccountsList)) {
			if (handOverPayAccountsList.size() == 1) {
				cashLabel.setText(handOverPayAccountsList.get(0).getName());
				cashText.setText(NumberFormatUtils.formatToGroupDecimal(handOverPayAccountsList.get(0).getPayMoney()));
				findViewById(R.id.tr_cash).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_wei_xin).setVisibility(View.GONE);
				findViewById(R.id.tr_zhi_fu_bao).setVisibility(View.GONE);
			} else if (handOverPayAccountsList.size() == 2) {
				cashLabel.setText(handOverPayAccountsList.get(0).getName());
				cashText.setText(NumberFormatUtils.formatToGroupDecimal(handOverPayAccountsList.get(0).getPayMoney()));
				weixinLabel.setText(handOverPayAccountsList.get(1).getName());
				weixinText.setText(NumberFormatUtils.formatToGroupDecimal(handOverPayAccountsList.get(1).getPayMoney()));
				findViewById(R.id.tr_cash).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_wei_xin).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_zhi_fu_bao).setVisibility(View.GONE);
			} else if (handOverPayAccountsList.size() == 3) {
				cashLabel.setText(handOverPayAccountsList.get(0).getName());
				cashText.setText(NumberFormatUtils.formatToGroupDecimal(handOverPayAccountsList.get(0).getPayMoney()));
				weixinLabel.setText(handOverPayAccountsList.get(1).getName());
				weixinText.setText(NumberFormatUtils.formatToGroupDecimal(handOverPayAccountsList.get(1).getPayMoney()));
				alipayLabel.setText(handOverPayAccountsList.get(2).getName());
				alipayText.setText(NumberFormatUtils.formatToGroupDecimal(handOverPayAccountsList.get(2).getPayMoney()));
				findViewById(R.id.tr_cash).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_wei_xin).setVisibility(View.VISIBLE);
				findViewById(R.id.tr_zhi_fu_bao).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void setConfirmButtonVisibility(int visible) {
		// visible is expected to be one of the View visibility constants; the same holds for the
		// two setters below.
		confirmButton.setVisibility(visible);
	}

	@Override
	public void setSelectTimeButtonVisibility(int visible) {
		selectTimeButton.setVisibility(visible);
	}

	@Override
	public void setPrintButtonVisibility(int visible) {
		printButton.setVisibility(visible);
	}

	@Override
	public void setHeJiDiKOuTextViewText(String hejidikou) {
		// Replaces only the displayed total; the remittance view is not recomputed here.
		amountToDeductions.setText(hejidikou);
	}

	@Override
	public void setPeiSongFeiYongCount(String peiSongCount) {
		// The confirm check parses this text after stripping 笔, so the controller's string feeds
		// that check.
		customerCostNum.setText(peiSongCount);
	}

	@Override
	public void setPeiSongFeiYongTextViewText(String peiSongFeiYong) {
		customerCostMoney.setText(peiSongFeiYong);
	}

	@Override
	public void setPeiSongShiJiaoTextViewText(String peiSongShiJiao) {
		// Overwrites the remittance shown; the controller's copy is not changed by this call.
		deliveryRemittanceText.setText(peiSongShiJiao);
	}

	@Override
	public void hidePirntView() {
		// GONE, so the print button also gives up its layout space.
		printButton.setVisibility(View.GONE);
	}

	@Override
	public void hideConfirmButton() {
		// INVISIBLE keeps the button's space, and turning off clickability stops further
		// submissions.
		confirmButton.setVisibility(View.INVISIBLE);
		confirmButton.setClickable(false);
	}

	@Override
	public void showSelectTimeButton() {
		selectTimeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void closeClickAble(int type) {
		switch (type) {
			case R.id.tv_line3_right:
				line3RightLabel.setEnabled(false);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key event is recorded by the instrumentation, then handled by the base class
		// unchanged.
		NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Each lifecycle override calls the superclass between the instrumentation begin and end
		// calls.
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
		// Start and stop report the activity state to the application state monitor before calling
		// the superclass.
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
