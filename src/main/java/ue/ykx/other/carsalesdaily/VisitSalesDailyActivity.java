/*
 * Shows a daily truck-sale summary for one salesman over a date range and lets the user open a
 * detail screen for each figure. onCreate picks the salesman id. initView then binds the views,
 * applies the starting range and adds the goods fragment. applyDateRange is the only caller of
 * setTruckSaleFilters: it turns a range into the date label, the report filters and the billing
 * filters, then starts loadData, whose callback fills the views through showReport. The range is
 * held both in fields and in the date dialog's text views, which checkDateRange copies back into
 * beginDateStr and endDateStr for the detail screens' bundles.
 */
package ue.ykx.other.carsalesdaily;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadBillingTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadTruckSaleReportAsyncTask;
import ue.core.report.asynctask.result.LoadTruckSaleReportAsyncTaskResult;
import ue.core.report.vo.TruckSaleReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.carsalesdaily.activity.CustomerInventoryActivity;
import ue.ykx.other.carsalesdaily.activity.GoodsDataListActivity;
import ue.ykx.other.carsalesdaily.fragment.GoodsDataListFragment;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.report.DayReceiptActivity;
import ue.ykx.report.DaySaleActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 * Acts as the click listener for every registered target, both on the main screen and in the date
 * dialog, and onClick dispatches them by view id.
 */
@NBSInstrumented
public class VisitSalesDailyActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Bound to the date dialog's start and end fields each time showScreenDialog runs, so they
	 * stay null until the dialog has been opened once; checkDateRange and showDatePicker are only
	 * reached from clicks inside that dialog.
	 */
	private TextView startTimeView;
	private TextView endTimeView;

	private TextView dateView; // 日期
	private TextView todayShippedNumView; // 当日开单(件)
	private TextView todayShippedMoneyView; // 当日开单(金额)
	private TextView returnedNumView; // 当日退货(件)
	private TextView returnedMoneyView; // 当日退货(金额)
	private TextView discountNumView; // 当日折让(件)
	private TextView discountMoneyView; // 当日折让(金额)
	private TextView prView; // PR
	private TextView billingPrView; // 开单PR
	private TextView todayReceiptNumView; // 当日收款(笔)
	private TextView todayReceiptMoneyView; // 当日收款(金额)
	private TextView preReceiptNumView; // 预收款(件)
	private TextView preReceiptMoneyView; // 预收款(金额)
	private TextView historyArrearsNumView; // 历史欠款(件)
	private TextView historyArrearsMoneyView; // 历史欠款(金额)
	private TextView thisDeliveryOrderNumView; // 本车配送单(件)
	private TextView thisDeliveryOrderMoneyView; // 本车配送单(金额)
	private TextView unfilledOrderNumView; // 未接单(件)
	private TextView unfilledOrderMoneyView; // 未接单(金额)
	private TextView alreadyPaidCostNumView; // 已付费用(件)
	private TextView alreadyPaidCostMoneyView; // 已付费用(金额)
	
	/**
	 * Committed range as text, sent as begin_date and end_date to every detail screen;
	 * checkDateRange overwrites both after a passing check, and tv_ok parses them back with the
	 * yyyy-MM-dd pattern.
	 */
	private String beginDateStr;
	private String endDateStr;
	/**
	 * Start of the initial range: taken from the intent in management mode, otherwise the current
	 * time.
	 */
	private Date beginDate;
	
	/**
	 * Array read by loadData; it holds the static filter objects of LoadTruckSaleReportAsyncTask
	 * themselves, so it carries whatever values setTruckSaleFilters wrote last.
	 */
	private FieldFilter[] fieldFilters;
	/**
	 * Start and end filters for the goods statistics, rebuilt on every applyDateRange call even
	 * when the report is not reloaded; the goods info click reads dates only when this array is
	 * non-empty.
	 */
	private FieldFilter[] billingFieldFilters;

	private String salesmanId; // 业务员ID
	/**
	 * Set from each SUCCESS result, even when that result carries a null report; failed loads
	 * leave it unchanged.
	 */
	private TruckSaleReportVo truckSaleReportVo;

	private FragmentManager fragmentManager;
	private GoodsDataListFragment goodsDataListFragment;
	private FragmentTransaction fragmentTransaction;
	private DrawerLayout drawerLayout;
	
	/**
	 * Dialog from the latest showScreenDialog call; tv_ok cancels it once the range passes the
	 * check.
	 */
	private Dialog dialog;
	private TextView okView;
	/**
	 * Unit strings loaded from resources at the start of initView; the three format helpers append
	 * or prefix them, so they must be set before the first report arrives.
	 */
	private String rmbUnit;
	private String penUnit;
	private String percentUnit;
	
	// 任务执行结果消息界面管理器
	private LoadErrorViewManager loadErrorViewManager;
	private String LISTTYPE_PROMOTION_SALE = "promotionSale"; //获取已参赠商品

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_sales_daily);
		
		// salesmanId must be chosen before initView, because initView ends by calling
		// applyDateRange, which writes it into the report filter and starts the first load. If
		// neither authorization matches, it stays null.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.salesmanApp)) {
			salesmanId = PrincipalUtils.getId(this);
		} else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
			salesmanId = getIntent().getStringExtra("saleman_id");
		}
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void initView() {
		
		penUnit = getString(R.string.pen);
		rmbUnit = getString(R.string.rmb_tab);
		percentUnit = getString(R.string.per_cent);
		// 任务执行结果消息界面管理器
		loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.layout_main));
		// 打印按钮
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
			// Management mode hides the salesman's time-select and print icons and shows the
			// confirm text and a separate time-select icon instead.
			findViewById(R.id.iv_time_select).setVisibility(View.GONE);
			findViewById(R.id.iv_print).setVisibility(View.GONE);
			findViewById(R.id.tv_confirm).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_boss_time_select).setVisibility(View.VISIBLE);
			
			// The begin date comes from the caller under begin_date; when that extra is absent, a
			// fixed fallback Date is used.
			beginDate =(Date) getIntent().getSerializableExtra("begin_date");
			if (beginDate == null ) {
				beginDate = new Date(1900);
			} 
			beginDateStr = DateFormatUtils.format(beginDate);
 		} else {
 			findViewById(R.id.iv_print).setVisibility(View.GONE);
 			// In salesman mode the range starts now, so begin and end fall on the same day and the
 			// date label shows a single date.
 			beginDate = DateUtils.now();
			beginDateStr = DateFormatUtils.format(beginDate);
		}
		// 本日
		endDateStr = DateFormatUtils.format(DateUtils.now());
		setTitle(R.string.visit_sales_daily);
		showBackKey(); // 显示后退按钮
		initViews(); // 初始化视图
		initClick();
		// Must follow initViews, since applyDateRange writes to dateView and loadData's callback
		// writes to the other report views.
		applyDateRange(beginDate, DateUtils.now());
		// The goods list fragment fills the drawer's container; the drawer is locked closed so a
		// swipe does not open it.
		goodsDataListFragment = new GoodsDataListFragment();
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fl_goods_data_list_fragment, goodsDataListFragment);
		fragmentTransaction.commit();
		drawerLayout = (DrawerLayout) findViewById(R.id.dl_visit_sales_daily);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	private void initViews() {
		dateView = (TextView) findViewById(R.id.txt_date);
		// 当日开单
		todayShippedNumView = (TextView) findViewById(R.id.txt_today_shipped_num);
		todayShippedMoneyView = (TextView) findViewById(R.id.txt_today_shipped_money);
		// 当日退货
		returnedNumView = (TextView) findViewById(R.id.txt_returned_num);
		returnedMoneyView = (TextView) findViewById(R.id.txt_returned_money);
		// 当日折让
		discountNumView = (TextView) findViewById(R.id.txt_discount_num);
		discountMoneyView = (TextView) findViewById(R.id.txt_discount_money);
		// PR
		prView = (TextView) findViewById(R.id.txt_pr);
		// 开单PR
		billingPrView = (TextView) findViewById(R.id.txt_billing_pr);
		// 当日收款金额
		todayReceiptNumView = (TextView) findViewById(R.id.txt_today_rec_num);
		todayReceiptMoneyView = (TextView) findViewById(R.id.txt_today_rec_money);
		// 预收款
		preReceiptNumView = (TextView) findViewById(R.id.txt_pre_receipt_num);
		preReceiptMoneyView = (TextView) findViewById(R.id.txt_pre_receipt_money);
		// 历史欠款
		historyArrearsNumView = (TextView) findViewById(R.id.txt_history_arrears_num);
		historyArrearsMoneyView = (TextView) findViewById(R.id.txt_history_arrears_money);
		// 本车配送配送单金额
		thisDeliveryOrderNumView = (TextView) findViewById(R.id.txt_this_delivery_order_num);
		thisDeliveryOrderMoneyView = (TextView) findViewById(R.id.txt_this_delivery_order_money);
		// 未接单金额
		unfilledOrderNumView = (TextView) findViewById(R.id.txt_unfilled_order_num);
		unfilledOrderMoneyView = (TextView) findViewById(R.id.txt_unfilled_order_money);
		// 已付费用
		alreadyPaidCostNumView = (TextView) findViewById(R.id.tv_already_paid_cost_num);
		alreadyPaidCostMoneyView = (TextView) findViewById(R.id.txt_already_paid_cost_money);
	}

	/** 初始化OnClick */
	private void initClick() {
		// Only the main-screen targets are registered here; the dialog's date fields and OK button
		// get this listener in showScreenDialog.
		setViewClickListener(R.id.layout_today_shipped, this);
		setViewClickListener(R.id.layout_today_rec, this);
		setViewClickListener(R.id.layout_pre_receipt_money, this);
		setViewClickListener(R.id.layout_this_delivery_order, this);
		setViewClickListener(R.id.layout_unfilled_order, this);
		setViewClickListener(R.id.iv_time_select, this);
		setViewClickListener(R.id.ll_goods_info_list, this);
		setViewClickListener(R.id.ll_customer_inventory, this);
	}

	/** 加载数据 */
	public void loadData() {
		// 异步加载数据
		LoadTruckSaleReportAsyncTask loadTruckSaleReportAsyncTask = new LoadTruckSaleReportAsyncTask(this, fieldFilters);
		// The callback handles three outcomes. A non-SUCCESS status goes through AsyncTaskUtils,
		// with an error callback that fills the error view. A null result shows the loading-fail
		// message in the error view and as a toast. A SUCCESS result with a non-null report
		// updates the views. dismissLoading runs after all three.
		loadTruckSaleReportAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadTruckSaleReportAsyncTaskResult>() {

			@Override
			public void action(LoadTruckSaleReportAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						// 加载失败，显示提示信息
						AsyncTaskUtils.handleMessage(VisitSalesDailyActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
							@Override
							public void loadError(String errorMsg) {
								showLoadError(errorMsg);
							}
						});
					} else {
						truckSaleReportVo = result.getTruckSaleReportVo();
						if (truckSaleReportVo != null) {
							showReport(truckSaleReportVo);
						}
					}
				} else {
					// 加载失败，显示提示信息
					String failedStr = AsyncTaskUtils.getMessageString(VisitSalesDailyActivity.this, result, R.string.loading_fail);
					showLoadError(failedStr);
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(VisitSalesDailyActivity.this, result, R.string.loading_fail));
				}
				dismissLoading();
			}

			// The retry button shows the loading indicator and calls loadData again with the
			// current fieldFilters, so a retry uses the last applied range.
			private void showLoadError(String errorMsg) {
				loadErrorViewManager.show(errorMsg, new View.OnClickListener() {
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
		// The task starts before the loading indicator is shown; only the callback's
		// dismissLoading takes the indicator down.
		loadTruckSaleReportAsyncTask.execute();

		showLoading();
	}

	/** 显示报表 */
	private void showReport(TruckSaleReportVo truckSaleReportVo) {
		
		// Counts go through formatCountText, which appends penUnit. Only today's order money and
		// history arrears money use the spannable format with the RMB prefix; the other amounts
		// use plain grouped decimals.
		todayShippedNumView.setText(formatCountText(truckSaleReportVo.getTodayOrderNum()));
		todayShippedMoneyView.setText(formatMoneyText(truckSaleReportVo.getTodayOrderMoney()));
		returnedNumView.setText(formatCountText(truckSaleReportVo.getReturnNum()));
		returnedMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReportVo.getReturnMoney()));
		discountNumView.setText(formatCountText(truckSaleReportVo.getAllowancesNum()));
		discountMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReportVo.getAllowancesMoney()));
		// PR is order customers divided by visited customers, times 100. For example, 3 ordering
		// customers out of 12 visited gives 0.25 × 100 = 25, which formatPercentText renders
		// followed by percentUnit, while billingPrView shows the raw pair 3/12.
		prView.setText(formatPercentText(NumberUtils.divide(new BigDecimal(truckSaleReportVo.getOrderCustomerNum()), new BigDecimal(truckSaleReportVo.getVisitCustomerNum())).multiply(new BigDecimal(100))));
		billingPrView.setText(NumberFormatUtils.formatToInteger(truckSaleReportVo.getOrderCustomerNum()) + "/" + NumberFormatUtils.formatToInteger(truckSaleReportVo.getVisitCustomerNum()));
		todayReceiptNumView.setText(formatCountText(truckSaleReportVo.getTodayReceiptNum()));
		todayReceiptMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReportVo.getTodayReceiptMoney()));
		preReceiptNumView.setText(formatCountText(truckSaleReportVo.getPreReceiptReceiptNum()));
		preReceiptMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReportVo.getPreReceiptReceiptMoney()));
		historyArrearsMoneyView.setText(formatMoneyText(truckSaleReportVo.getHisDebtOrderMoney()));
		thisDeliveryOrderNumView.setText(formatCountText(truckSaleReportVo.getShipOrderNum()));
		thisDeliveryOrderMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReportVo.getShipOrderMoney()));
		unfilledOrderNumView.setText(formatCountText(truckSaleReportVo.getUnShipOrderNum()));
		unfilledOrderMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReportVo.getUnShipOrderMoney()));
		alreadyPaidCostNumView.setText(formatCountText(truckSaleReportVo.getFeeNum()));
		alreadyPaidCostMoneyView.setText(NumberFormatUtils.formatToGroupDecimal(truckSaleReportVo.getFeeMoney()));
		
	}

	/** 格式化件数显示 */
	private String formatCountText(Integer quantity) {
		return NumberFormatUtils.formatToInteger(quantity) + penUnit;
	}

	/** 格式化金额显示，含“万”单位时单位使用小字号 */
	private SpannableStringBuilder formatMoneyText(BigDecimal money) {
		// The text is the RMB prefix followed by the smart thousands format. When it contains the
		// ten-thousand unit string, only the final character gets the small size, so the unit is
		// resized only when it is that last single character. For a text of length 8, the span
		// covers index 7 to 8.
		String moneyText = rmbUnit + NumberFormatUtils.formatToSmartGroupThousandDecimal(money);
		SpannableStringBuilder moneyStrBuilder = new SpannableStringBuilder(moneyText);
		if (moneyText.contains(getString(R.string.ten_thousand))) {
			moneyStrBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), moneyStrBuilder.length() - 1, moneyStrBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return moneyStrBuilder;
	}

	/** 格式化百分比显示 */
	private String formatPercentText(Object number) {
		return NumberFormatUtils.formatToDecimal(number) + percentUnit;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Every target receives the committed begin and end strings. The cases add saleman_id and
		// a tag. DaySaleActivity is reached from three targets that differ only by their tag
		// string.
		Bundle bundle = new Bundle();
		bundle.putString("begin_date", beginDateStr);
		bundle.putString("end_date", endDateStr);
		switch (v.getId()) {
		case R.id.layout_today_shipped: // 当日开单
			bundle.putString("saleman_id", salesmanId);
			bundle.putString("tag", "daily_billing");
			bundle.putBoolean("is_truck_sale", false);
			startActivity(DaySaleActivity.class, bundle);
			break;
		case R.id.layout_today_rec: // 当日收款
			bundle.putString("tag", "receipt_type");
			bundle.putString("saleman_id", salesmanId);
			startActivity(DayReceiptActivity.class, bundle);
			break;
		case R.id.layout_pre_receipt_money: // 预收款
			// Here tag is an int rather than a string as in the other cases, and no saleman_id is
			// added.
			bundle.putInt("tag", 84);
			startActivity(PreReceiptListActivity.class, bundle);
			break;
		case R.id.layout_this_delivery_order: // 本车配送单
			bundle.putString("saleman_id", salesmanId);
			bundle.putString("tag", "this_delivery_order");
			startActivity(DaySaleActivity.class, bundle);
			break;
		case R.id.layout_unfilled_order: // 未接单
			bundle.putString("saleman_id", salesmanId);
			bundle.putString("tag", "unfilled_order");
			startActivity(DaySaleActivity.class, bundle);
			break;
		case R.id.iv_time_select: //时间筛选
			// 显示筛选dialog
			showScreenDialog();
			break;
		case R.id.txt_start_time:
		case R.id.txt_end_time:
			showDatePicker(v);
			break;
		// Checks the dialog's current field texts. On success, checkDateRange has already copied
		// them into beginDateStr and endDateStr, which are parsed back to Dates to rebuild the
		// filters and reload. A parse failure is only logged, and the dialog is still cancelled.
		// On a failed check the dialog stays open.
		case R.id.tv_ok:
			// 检查日期区间合法性
			if(checkDateRange(startTimeView)){
				// 设置筛选条件
				try {
					applyDateRange(DateUtils.parseDate(beginDateStr, "yyyy-MM-dd"), DateUtils.parseDate(endDateStr, "yyyy-MM-dd"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				dialog.cancel();
			} else {
				ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
			}
			
			break;
		case R.id.ll_goods_info_list: //商品信息
			// The goods list is started with an Intent so the times travel as long extras.
			// startTime and endTime stay 0 unless entries whose field is startDate or endDate are
			// found in fieldFilters; their values are the milliseconds the filters were given,
			// read back with NumberUtils.toLong.
			Intent intent = new Intent();
			intent.setClass(this, GoodsDataListActivity.class);
			intent.putExtra("saleman_id", salesmanId);
			long startTime = 0;
			long endTime = 0;
			if(billingFieldFilters != null && billingFieldFilters.length > 0){
				for(int i = 0,ien=fieldFilters.length;i<ien;i++){
					if(fieldFilters[i].getField().equals("startDate")){
						startTime = NumberUtils.toLong(fieldFilters[i].getValue());
					}else if(fieldFilters[i].getField().equals("endDate")){
						endTime = NumberUtils.toLong(fieldFilters[i].getValue());
					}
				}
			}
			intent.putExtra("listType",LISTTYPE_PROMOTION_SALE);
			intent.putExtra("startTime",startTime);
			intent.putExtra("endTime",endTime);
			startActivity(intent);
			break;
		case R.id.ll_customer_inventory:
			bundle.putString("saleman_id", salesmanId);
			bundle.putString("tag", "customer_inventory");
			startActivity(CustomerInventoryActivity.class, bundle);
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	private void showDatePicker(View v) {
		try {
			// Before the picker opens, the tapped field's tag is set to the last second of the
			// date it currently shows, as a millisecond string. If parsing fails, the error is
			// only logged and the tag keeps its old value.
			v.setTag(String.valueOf(DateUtils.getLastSecondOfTheDay(v.getId() == R.id.txt_start_time ? 
					DateUtils.parseDate(ObjectUtils.toString(startTimeView.getText()), "yyyy-MM-dd") : DateUtils.parseDate(ObjectUtils.toString(endTimeView.getText()), "yyyy-MM-dd")).getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		DialogUtils.dateDialog(VisitSalesDailyActivity.this, (TextView)v, new DialogUtils.YkxDatePickerLinster() {
			@Override
			public void onClick(Date date, TextView o) {
				// After a pick, the field shows the new date and its tag becomes the last second
				// of that day as a Long. checkDateRange runs only for its warning toast: the
				// committed strings are saved first and restored afterwards, so picking does not
				// change beginDateStr or endDateStr. Only tv_ok commits the range.
				o.setTag(DateUtils.getLastSecondOfTheDay(date).getTime());
				o.setText(DateFormatUtils.format(date));
				String committedBegin = beginDateStr;
				String committedEnd = endDateStr;
				checkDateRange(o);
				beginDateStr = committedBegin;
				endDateStr = committedEnd;
			}
		});
	}
	/** 设置筛选条件 */
	private void applyDateRange(Date beginDate, Date endDate) {
		// When both dates format to non-empty text, the label shows one date if both fall on the
		// same formatted day, otherwise begin至end, and the report is rebuilt and reloaded. The
		// goods filters are rebuilt either way.
		if (StringUtils.isNotEmpty(DateFormatUtils.format(beginDate)) && StringUtils.isNotEmpty(DateFormatUtils.format(endDate))) {
			if (DateFormatUtils.format(beginDate).equals(DateFormatUtils.format(endDate))) {
				dateView.setText(ObjectUtils.toString(DateFormatUtils.format(beginDate)));
			} else {
				dateView.setText(ObjectUtils.toString(DateFormatUtils.format(beginDate)) + "至" + ObjectUtils.toString(DateFormatUtils.format(endDate)));
			}
			
			// 随货单统计
			setTruckSaleFilters(beginDate, endDate);
			// setTruckSaleFilters must run first, because the task is created with the
			// fieldFilters array as it stands at this call.
			loadData();
		}
		// 商品统计
		billingFieldFilters=setBillingFilters(beginDate, endDate);
	}

	/** 检查日期区间合法性 */
	private boolean checkDateRange(TextView v){
		// The texts are compared as strings; in the yyyy-MM-dd form that tv_ok parses, string
		// order matches date order. Equal dates pass. Both branches reject the same case, start
		// after end, and differ only in the message chosen by which field was passed. On success
		// both strings are committed.
		String startDate = startTimeView.getText().toString();
		String endDate = endTimeView.getText().toString();
		
		int result = startDate.compareTo(endDate);
		
		if (v.equals(startTimeView)) { //如果是开始时间控件
			//开始时间不能大于结束时间
			if(result > 0){
				ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
				return false;
			}
		} else {  //如果是结束时间控件
			//结束时间不能小于开始时间
			if(result > 0){
				ToastUtils.showShort(R.string.screening_etime_lt_stime_info);
				return false;
			}
		}
		
		this.beginDateStr = startDate ;
		this.endDateStr = endDate ;
		
		return true;
	}

	private void showScreenDialog() {
			
		// The dialog is shown before its window is configured. The focus flags are cleared so the
		// soft keyboard can appear. The width is set to 90% of ScreenInfo.WIDTH, e.g. 972 px on a
		// 1080 px wide screen, and the height is left to the layout.
		dialog = new AlertDialog.Builder(VisitSalesDailyActivity.this).create();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		dialog.setCanceledOnTouchOutside(true);//dialog以外的地方触摸消失
		WindowManager.LayoutParams attributes= dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(attributes);
		//对话框窗口为：手机屏幕宽度90%，高度自适应
		Window window = dialog.getWindow();   
		WindowManager.LayoutParams params = window.getAttributes();   
		params.width = (int) (ScreenInfo.WIDTH * 0.9);    //0.9为缩放比
		window.setAttributes(params);
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.item_screen_date);
		window.setBackgroundDrawableResource(R.drawable.frame);//背景圆角
		
		// 筛选项按钮初始化
		TextView viewWS = (TextView)window.findViewById(R.id.tv_all);
		viewWS.setVisibility(View.GONE);
		View layoutMore = window.findViewById(R.id.layout_more);
		layoutMore.setVisibility(View.GONE);
		startTimeView =  (TextView)window.findViewById(R.id.txt_start_time);
		endTimeView =  (TextView)window.findViewById(R.id.txt_end_time);
		okView =  (TextView)window.findViewById(R.id.tv_ok);
		startTimeView.setText(ObjectUtils.toString(beginDateStr));
		endTimeView.setText(ObjectUtils.toString(endDateStr));
		
		startTimeView.setOnClickListener(this); //开始时间
		endTimeView.setOnClickListener(this); //结束时间
		okView.setOnClickListener(this);//确定
	}

	/** 设置随货单查询筛选条件 */
	private void setTruckSaleFilters(Date startTime, Date endTime) {
		// These are static filter objects on the task class, so setting a value changes it for
		// every holder of a reference, including an earlier fieldFilters array. The range runs
		// from the first second of the start day to the last second of the end day, in epoch
		// milliseconds.
		LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter.setValue(salesmanId);
		LoadTruckSaleReportAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfTheDay(startTime).getTime());
		LoadTruckSaleReportAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfTheDay(endTime).getTime());
		
		// A new array is built each time, but it holds the same shared objects in the order user,
		// start, end.
		fieldFilters = new FieldFilter[3];
		fieldFilters[0] = LoadTruckSaleReportAsyncTask.enterpriseUserFieldFilter;
		fieldFilters[1] = LoadTruckSaleReportAsyncTask.startDateFieldFilter;
		fieldFilters[2] = LoadTruckSaleReportAsyncTask.endDateFieldFilter;
	}
	
	/** 设置商品统计查询筛选条件 */
	private FieldFilter[] setBillingFilters(Date startTime, Date endTime) {
		// Same first-second to last-second range as the report filters, written into the billing
		// task's static filter objects; the returned array wraps those shared objects.
		LoadBillingTotalOrderListAsyncTask.startDateFieldFilter.setValue(DateUtils.getFirstSecondOfTheDay(startTime).getTime());
		LoadBillingTotalOrderListAsyncTask.endDateFieldFilter.setValue(DateUtils.getLastSecondOfTheDay(endTime).getTime());
		return new FieldFilter[]{LoadBillingTotalOrderListAsyncTask.startDateFieldFilter, LoadBillingTotalOrderListAsyncTask.endDateFieldFilter};
	}
	
	@Override
	public void onBackPressed() {
		// When the right drawer is open, back only closes it, and a further back press leaves the
		// screen.
		if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
			drawerLayout.closeDrawer(Gravity.RIGHT);
		}else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key press is recorded by the tracing library before normal handling, and the
		// superclass result is returned unchanged.
		NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
		return super.onKeyDown(keyCode, event);
	}
	public NBSTraceUnit _nbs_trace;
	/**
	 * These lifecycle overrides only wrap the superclass call with tracing or state-monitor calls,
	 * keeping each superclass call in place.
	 */
	@Override
	protected void onRestart() {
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
