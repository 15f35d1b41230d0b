/*
 * Shows a management report for a chosen date range, optionally narrowed to one goods brand or one
 * manufacturer, in two tabs that reuse the same rows: a profit view and a cash-flow view. initView
 * decides which sections are visible from the login's permissions, binds the views, and then
 * starts several background loads: the report, the brand list, the manufacturer list and, for
 * logins without the mgmtApp authorization, a profit-visibility setting. Date presets, the
 * month-range dialog and the brand or manufacturer selectors all lead to setmParame, which
 * rebuilds the query filters and reloads. Each completed load ends in updateReport, which derives
 * totals from the ManageReportVo and writes every value. updateTabStyle swaps labels and icons for
 * the active tab and is always followed by updateReport, which swaps the values and recomputes row
 * visibility.
 */
package ue.ykx.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadGoodsBrandFactoryListAsyncTask;
import ue.core.bas.asynctask.LoadGoodsBrandListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadGoodsBrandFactoryListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.DateUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.report.asynctask.LoadManageReportAsyncTask;
import ue.core.report.asynctask.result.LoadManageReportAsyncTaskResult;
import ue.core.report.vo.ManageReportVo;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.selector.SelectorObject;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ScreenInfo;
import ue.ykx.util.ToastUtils;

/**
 * Activity for the report screen and the single click listener for both the screen and its month
 * dialog; most state lives in fields that the async callbacks, the dialog and the selector results
 * all read and write.
 */
@NBSInstrumented
public class BusinessReportActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Trace handle for the NBS instrumentation; no code in this class reads it.
	 */
	public NBSTraceUnit _nbs_trace;

	/**
	 * TAG
	 */
	private TextView tag1Label;
	/**
	 * Each label is rewritten by updateTabStyle, so the same row reads as a profit item or a cash
	 * item depending on the active tab.
	 */
	private TextView tag2Label;
	private TextView tag3Label;
	private TextView tag4Label;
	private TextView tag5Label;
	private TextView tag6Label;
	private TextView tag7Label;
	private TextView tag14Label;
	
	/**
	 * VALUE
	 */
	private TextView tag1Value;
	/**
	 * Value views shared by both tabs; updateReport fills them with purchase and sales figures on
	 * the profit tab and with receipts and payments on the cash tab.
	 */
	private TextView tag2Value;
	private TextView tag3Value;
	/**
	 * Filled only on the cash tab, with other income; its row tr_tag3a is hidden on the profit tab
	 * by updateTabStyle.
	 */
	private TextView tag3aValue;

	private TextView tag4Value;
	private TextView tag5Value;
	private TextView tag6Value;
	private TextView tag7Value;
	/**
	 * Filled only on the cash tab, with other payments; its row tr_tag7a is shown only while that
	 * tab is active.
	 */
	private TextView tag7aValue;
	private TextView tag8Value;
	private TextView tag9Value;
	private TextView tag10Value;
	private TextView tag11Value;
	private TextView tag12Value;
	private TextView tag13Value;
	private TextView tag14Value;
	private TextView tag15Value;
	
	/**
	 * Section headings and icons beside groups of rows; updateTabStyle swaps their text and images
	 * whenever the tab changes.
	 */
	private TextView leftTag1Label;
	private TextView leftTag2Label;
	private TextView leftTag5Label;
	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon5;

	private TextView giftCostText;// 补差价
	private TextView dateText;// 中间的日期
	private TextView profitSituationText;// 利润状况
	private TextView cashFlowToText;// 流水往来
	
	/**
	 * Last report loaded successfully; updateReport does nothing while it is null, and a
	 * successful load with a null body leaves the previous report on screen.
	 */
	private ManageReportVo manageReport;
	/**
	 * Month-range dialog; showDialog creates a new instance each time, and the preset and confirm
	 * branches of onClick dismiss the one created last.
	 */
	private Dialog dialog;
	/**
	 * Views inside the dialog, looked up again each time it opens; showMonthPicker's callback
	 * writes the chosen month into them.
	 */
	private TextView startMonthText;// 起始月份
	private TextView endMonthText;// 终止月份
	private TextView monthButton;// 本月
	private TextView lastMonthButton;// 上月
	private TextView seasonButton;// 本季度
	private TextView yearButton;// 本年
	private TextView lastYearButton;// 上年
	private TextView confirmButton;// 确定

	/** 一些界面元素 **/
	private TextView transformGapText;// 形态转换差异
	private TextView profitLossMarginText;// 盘点盈亏差异
	private TextView otherWarehousingText;// 进出仓单差异

	private TextView cashDiscountText;// 现金折扣
	private TextView netProfitAfterOthersText;// 扣除其他后净利润
	private TextView minusOtherMarginText;// 扣其他后净利润率
	private TextView returnCostText;// 退货成本
	private TextView unfinishedFactoryFeeText;// 已审未收厂家费用
	private TextView unfinishedFeeText;// 已审未付扣客户费用
	private TextView feeFactoryText;// 已审厂家承担费用
	private TextView unfinishedInnerFeeText;// 已审未付扣内部人员费用
	private TextView salesOrderAmountText;// 销售订单金额
	private TextView manufacturersText;//厂家
	// 指定厂家变量
	private ArrayList<SelectorObject> manufacturerSelectors;
	private List<String> manufacturerList;
	/**
	 * Last value returned by the manufacturer selector. It is kept after a brand is chosen, but
	 * activeSelection ignores it once its label no longer shows it.
	 */
	private String selectedManufacturer;
	
	private ArrayList<SelectorObject> goodsBrandSelectors;
	private List<String> goodsBrandList;
	private TextView goodsBrandNameText;//品牌
	/**
	 * Last value returned by the brand selector. It is kept after a manufacturer is chosen, but
	 * activeSelection ignores it once its label has been reset.
	 */
	private String brandName;

	private TextView purchaseOrderAmountText;// 采购订单金额
	private TextView netPurchasesText;// 净采购
	/**
	 * Scratch object for the loops in settingSelectorData; each iteration assigns a new instance,
	 * so the lists hold distinct objects.
	 */
	private SelectorObject selectorItem;

	private LoadErrorViewManager loadErrorView;

	/**
	 * Year and zero-based month (the Calendar.MONTH form) of the range last shown; updateDateRange
	 * sets them, and showDialog and the month pickers read them.
	 */
	private int startYear;
	private int startMonth;
	private int endYear;
	private int endMonth;
	
	/**
	 * When false, layout_tag3 and layout_tag5 are hidden on the profit tab. initView sets it to
	 * true, and only the setting loaded in loadProfitPermission changes it after that.
	 */
	private boolean allowSalesmanProfit = false; // 业务员是否允许查看利润
	/**
	 * The has* flags are set from role permission codes, only for mgmtApp logins; a true flag
	 * hides the sections tied to it in initView, updateReport and updateTabStyle.
	 */
	private boolean hasManageOther = false; // 其它收支接口
	private boolean hasManageSale = false; // 管销售接口
	private boolean hasManageCash = false;// 管现金接口
	private boolean hasProfit = false;// 查看利润接口
	private boolean hasCostPrice = false;//查看成本金额

	/**
	 * Filters sent by loadingData. The first load uses this month's range, and setmParame replaces
	 * the array before every later reload.
	 */
	private FieldFilter[] filters = DateUtils.getThisMonthFieldFilter();
	/**
	 * Range last applied, taken from the picked dates or from a preset in onClick and
	 * onActivityResult.
	 */
	private Date startDate = null;
	private Date endDate = null;
	/**
	 * Range chosen in the dialog or by a preset, null until then. The confirm button and the
	 * selector results fall back to this month when either value is null.
	 */
	private Date pickedStartDate = null;
	private Date pickedEndDate = null;

	/**
	 * True while the profit tab is active and false on the cash-flow tab; updateReport and
	 * updateTabStyle both branch on it.
	 */
	private boolean showProfit = true;

	/**
	 * Tracing wraps the whole creation. initView runs after setContentView because it looks up
	 * views and starts the loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_report);
		
		initView();
		
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * Sets section visibility from permissions, then binds views and starts the loads. bindViews
	 * must run before the loads because their callbacks write into the bound TextViews.
	 */
	private void initView(){
		this.loadErrorView = new LoadErrorViewManager(this, findViewById(R.id.sv_business_report));
		
		// These values do not last: bindViews calls updateDateRange with this month's range, which
		// rewrites all four fields.
		startYear = DateUtils.currentYear();
		startMonth = DateUtils.currentMonth()-1;
		endYear = DateUtils.currentYear();
		endMonth = DateUtils.currentMonth()-1;
		
		// Default before any setting arrives. loadProfitPermission may change it later, and
		// bindViews reads it while it still holds this value.
		allowSalesmanProfit= true;			
		// Logins without the mgmtApp authorization only fetch the server setting. The
		// role-permission branch below covers every mgmtApp login.
		if (!PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
			loadProfitPermission();
		}	
		else if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
			
			// Each code in the list sets its flag. Duplicate codes change nothing, because the
			// flags are only ever set to true here.
			List<RoleAppPermission> roleAppPermissionList = PrincipalUtils.getRoleAppPermissionList();
			if(CollectionUtils.isNotEmpty(roleAppPermissionList) && roleAppPermissionList.size() > 0 ){
			 for (RoleAppPermission roleAppPermission : roleAppPermissionList) {
				 if(roleAppPermission.getCode().equals(RoleAppPermission.Code.manageSale)){
					 hasManageSale = true;
				 }
				 if(roleAppPermission.getCode().equals(RoleAppPermission.Code.manageOther)){
					 hasManageOther = true;
				 }
				 if(roleAppPermission.getCode().equals(RoleAppPermission.Code.manageCash)){
					 hasManageCash = true;
				 }
				 if(roleAppPermission.getCode().equals(RoleAppPermission.Code.profit)){
					 hasProfit = true;
				 }
				 if(roleAppPermission.getCode().equals(RoleAppPermission.Code.costPrice)){
					 hasCostPrice = true;
				 }
			 }
				// With the sales permission, the purchase rows and the cost row are hidden.
				// Otherwise tag3 and the cost row follow the profit and cost-price flags. The
				// blocks below run afterwards and can override this: with manage-sale but without
				// manage-cash, layout_tag2 and layout_tag5 become visible again.
				if(hasManageSale){//管销售
					findViewById(R.id.layout_tag2).setVisibility(View.GONE);
					findViewById(R.id.layout_tag3).setVisibility(View.GONE);
					findViewById(R.id.layout_tag4).setVisibility(View.GONE);
					findViewById(R.id.layout_tag5).setVisibility(View.GONE);
					findViewById(R.id.layout_cost).setVisibility(View.GONE);
				}else {
					findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
					if(hasProfit){
						findViewById(R.id.layout_tag3).setVisibility(View.GONE);
					}else {
						findViewById(R.id.layout_tag3).setVisibility(View.VISIBLE);
					}
					findViewById(R.id.layout_tag4).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
					if(hasCostPrice){
						findViewById(R.id.layout_cost).setVisibility(View.GONE);
					}else {
						findViewById(R.id.layout_cost).setVisibility(View.VISIBLE);
					}	
				}
				//管其他
				if(hasManageOther){
					findViewById(R.id.layout_other).setVisibility(View.GONE);
				}else {
					findViewById(R.id.layout_other).setVisibility(View.VISIBLE);
				}	
				//管现金
				if(hasManageCash){
					findViewById(R.id.layout_tag1).setVisibility(View.GONE);
					findViewById(R.id.layout_tag2).setVisibility(View.GONE);
					findViewById(R.id.layout_tag5).setVisibility(View.GONE);
				}else {
					findViewById(R.id.layout_tag1).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
				}
				//查看利润
				if(hasProfit){
					findViewById(R.id.layout_tag3).setVisibility(View.GONE);
				}else {
					findViewById(R.id.layout_tag3).setVisibility(View.VISIBLE);
				}
				//查看成本金额
				if(hasCostPrice){
					findViewById(R.id.layout_cost).setVisibility(View.GONE);
				}else {
					findViewById(R.id.layout_cost).setVisibility(View.VISIBLE);
				}
			}
			else{
				// An empty or missing permission list shows every section.
				findViewById(R.id.layout_tag1).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_tag3).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_tag4).setVisibility(View.VISIBLE);					
				findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_cost).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_other).setVisibility(View.VISIBLE);
			}
		}
		
		// updateTabStyle is not called here, so the layout's own labels stay until a tab header is
		// tapped.
		setTitle(R.string.business_presentation);
		showBackKey();
		bindViews();			
		bindClickListeners();
		// The report load uses the this-month filters from the field initializer. The brand and
		// manufacturer loads run independently and may finish in either order.
		loadingData();	
		loadGoodsBrand();
		loadManufacturerList();
	}
	
	/**
	 * On success, builds a list that starts with the all-manufacturers text followed by the
	 * server's factories, then rebuilds the selectors. On failure, only a message is shown and the
	 * previous list stays.
	 */
	private void loadManufacturerList(){
		LoadGoodsBrandFactoryListAsyncTask task = new LoadGoodsBrandFactoryListAsyncTask(this);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandFactoryListAsyncTaskResult>() {
			
			@Override
			public void action(LoadGoodsBrandFactoryListAsyncTaskResult result) {
				if(result.getStatus() != AsyncTaskResult.SUCCESS){
					AsyncTaskUtils.handleMessage(BusinessReportActivity.this, result, Common.LOAD);
				}else{
					manufacturerList = new ArrayList<String>();
					manufacturerList.add(getString(R.string.all_manufacturers));
					manufacturerList.addAll(result.getFactory());
					
					settingSelectorData();
				}
		}});
		task.execute();
	}
	
	//加载商品品牌集合
	public void loadGoodsBrand(){
		// Same pattern as the manufacturer load: the all-brands text comes first, then the
		// server's brands, and settingSelectorData rebuilds both selector lists.
		LoadGoodsBrandListAsyncTask task = new LoadGoodsBrandListAsyncTask(this);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadGoodsBrandListAsyncTaskResult>() {
			
			@Override
			public void action(LoadGoodsBrandListAsyncTaskResult result) {
				if (result.getStatus() != AsyncTaskResult.SUCCESS) {
					AsyncTaskUtils.handleMessage(BusinessReportActivity.this, result, Common.LOAD);						
				} else {
					goodsBrandList = new ArrayList<String>();
					goodsBrandList.add(getString(R.string.all_goodsbrandname));
					goodsBrandList.addAll(result.getGoodsBrands());
					
					settingSelectorData();
				}
		}});
		task.execute();
	}
	
	/**
	 * Reads the allowSalesmanReportProfit setting behind a cancelable loading indicator. A failed
	 * request leaves allowSalesmanProfit unchanged.
	 */
	private void loadProfitPermission() {
		showCancelableLoading(R.string.load_setting_detail);
		
		LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, Setting.Code.allowSalesmanReportProfit);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {

			@Override
			public void action(LoadSettingDetailAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						AsyncTaskUtils.handleMessage(BusinessReportActivity.this, result, Common.LOAD);
					} else {
						Setting setting = result.getSetting();						
						// Only a non-null setting whose boolean value is true allows the profit
						// rows; a missing setting turns them off.
						if (setting != null && setting.getBooleanValue(false)){
							allowSalesmanProfit = true;							
						}
						else{
							allowSalesmanProfit = false;
						}							
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessReportActivity.this, null, R.string.loading_user_fail));
				}
				// Runs on every path, so the flag takes effect at once if a report is already
				// loaded. If no report is loaded yet, updateReport returns at once and the later
				// report load applies the flag.
				updateReport();
				dismissLoading();
			}
		});
		task.execute();
	}
	
	/**
	 * Called by both list loads, so it rebuilds selectors for whichever lists have arrived. Each
	 * call also resets the visible brand and manufacturer labels to their all text.
	 */
	private void settingSelectorData() {
		if (CollectionUtils.isNotEmpty(goodsBrandList)) {
			goodsBrandSelectors = new ArrayList<SelectorObject>();
			goodsBrandNameText.setText(R.string.all_goodsbrandname);
			
			
			for(int i=0; i<goodsBrandList.size(); i++){
				
				// Removes the literal "组合" entry before index i is read, so its first occurrence
				// is gone before any name is copied into a selector.
				goodsBrandList.remove("组合");//去掉组合品牌
				selectorItem = new SelectorObject();  				       
				selectorItem.setName(goodsBrandList.get(i));
				goodsBrandSelectors.add(selectorItem);
				
			}
		}
		//设置厂家
		if (CollectionUtils.isNotEmpty(manufacturerList)) {
			manufacturerSelectors = new ArrayList<SelectorObject>();
			manufacturersText.setText(R.string.all_manufacturers);
			
			// Copies every entry, including the leading all-manufacturers text, which setmParame
			// treats as no manufacturer filter.
			for(int i=0; i<manufacturerList.size(); i++){
				selectorItem = new SelectorObject();  				       
				selectorItem.setName(manufacturerList.get(i));
				manufacturerSelectors.add(selectorItem);				
			}			
		}
	}

	/**
	 * Apart from looking up views, sets the date label and the range fields for this month through
	 * updateDateRange.
	 */
	private void bindViews() {
		dateText = (TextView) findViewById(R.id.txt_date);
		updateDateRange(DateUtils.getFirstSecondOfThisMonth(), DateUtils.getLastSecondOfThisMonth());

		profitSituationText = (TextView) findViewById(R.id.tv_profit_situation);
		cashFlowToText = (TextView) findViewById(R.id.tv_cash_flow_to);
		goodsBrandNameText = (TextView) findViewById(R.id.txt_goods_brand_name);
		manufacturersText = (TextView) findViewById(R.id.txt_manufacturers);
		
		tag1Label = (TextView) findViewById(R.id.tv_tag1);
		tag2Label = (TextView) findViewById(R.id.tv_tag2);
		tag3Label = (TextView) findViewById(R.id.tv_tag3);
		tag4Label = (TextView) findViewById(R.id.tv_tag4);
		tag5Label = (TextView) findViewById(R.id.tv_tag5);
		tag6Label = (TextView) findViewById(R.id.tv_tag6);
		tag7Label = (TextView) findViewById(R.id.tv_tag7);
		tag14Label = (TextView) findViewById(R.id.tv_tag14);
		
		leftTag1Label = (TextView) findViewById(R.id.tv_left_tag1);
		leftTag2Label = (TextView) findViewById(R.id.tv_left_tag2);
		leftTag5Label = (TextView) findViewById(R.id.tv_left_tag5);
		
		icon1 = (ImageView) findViewById(R.id.iv_icon1);
		icon2 = (ImageView) findViewById(R.id.iv_icon2);
		icon5 = (ImageView) findViewById(R.id.iv_icon5);
		
		tag1Value = (TextView) findViewById(R.id.txt_tag1);
		tag2Value = (TextView) findViewById(R.id.txt_tag2);
		tag3Value = (TextView) findViewById(R.id.txt_tag3);
		tag3aValue = (TextView) findViewById(R.id.txt_tag3a);
		
		tag4Value = (TextView) findViewById(R.id.txt_tag4);
		tag5Value = (TextView) findViewById(R.id.txt_tag5);
		tag6Value = (TextView) findViewById(R.id.txt_tag6);
		tag7Value = (TextView) findViewById(R.id.txt_tag7);
		tag7aValue = (TextView) findViewById(R.id.txt_tag7a);
		tag8Value = (TextView) findViewById(R.id.txt_tag8);
		tag9Value = (TextView) findViewById(R.id.txt_tag9);
		tag10Value = (TextView) findViewById(R.id.txt_tag10);
		tag11Value = (TextView) findViewById(R.id.txt_tag11);
		tag12Value = (TextView) findViewById(R.id.txt_tag12);
		tag13Value = (TextView) findViewById(R.id.txt_tag13);
		tag14Value = (TextView) findViewById(R.id.txt_tag14);
		tag15Value = (TextView) findViewById(R.id.txt_tag15);
		
		transformGapText = (TextView) findViewById(R.id.txt_morphological_change_gap);
		profitLossMarginText = (TextView) findViewById(R.id.txt_margin_of_profit_and_loss);
		otherWarehousingText = (TextView) findViewById(R.id.txt_other_warehousing_differences);
		cashDiscountText = (TextView) findViewById(R.id.txt_cash_discount);
		netProfitAfterOthersText = (TextView) findViewById(R.id.txt_net_profit_after_deduction_of_others);
		minusOtherMarginText = (TextView) findViewById(R.id.txt_minus_other_net_profit_margins);
		netPurchasesText = (TextView) findViewById(R.id.txt_net_purchases);
		returnCostText = (TextView) findViewById(R.id.txt_return_of_the_cost);
		unfinishedFactoryFeeText = (TextView) findViewById(R.id.txt_has_been_careful_not_to_receive);
		unfinishedFeeText = (TextView) findViewById(R.id.txt_has_been_careful_not_to_pay);
		feeFactoryText = (TextView) findViewById(R.id.txt_factory_to_undertake);
		unfinishedInnerFeeText = (TextView) findViewById(R.id.txt_has_been_careful_not_to_pay_inside);
		salesOrderAmountText = (TextView) findViewById(R.id.txt_sales_order_amount);
		purchaseOrderAmountText = (TextView) findViewById(R.id.txt_purchase_order_amount);
        giftCostText = (TextView) findViewById(R.id.txt_gift_cost);
        // initView sets the flag to true just before this runs, so rows are hidden here only if
        // the flag changed in between.
        if(!allowSalesmanProfit) {
            findViewById(R.id.layout_tag3).setVisibility(View.GONE);
            findViewById(R.id.layout_tag5).setVisibility(View.GONE);
        }
	}

	/**
	 * Covers the tab headers, the calendar icon and the two filter labels; the dialog's own views
	 * get this listener in showDialog.
	 */
	private void bindClickListeners() {
		setViewClickListener(R.id.iv_time_select, this);
		setViewClickListener(R.id.tv_profit_situation, this);
		setViewClickListener(R.id.tv_cash_flow_to, this);
		setViewClickListener(R.id.txt_goods_brand_name, this);
		setViewClickListener(R.id.txt_manufacturers, this);
	}

	/**
	 * One handler for screen and dialog views. Each preset button sets both the applied and the
	 * picked range, refreshes the label, reloads through setmParame and closes the dialog; tab
	 * taps switch the tab and redraw the same report without reloading.
	 */
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
	    switch (v.getId()) {
			case R.id.iv_time_select:
				showDialog();
				break;

			case R.id.tv_cash_flow_to:
				showProfit = false;
				updateTabStyle(showProfit);
				updateReport();
				break;

			case R.id.tv_confirm:
				// Missing picks fall back to this month. The start is moved to the first second of
				// its day and the end to the last second of its day, then a start later than the
				// end is rejected with a toast and the dialog stays open.
				startDate =pickedStartDate;
				endDate = pickedEndDate;	
				if (startDate == null) {
					startDate = DateUtils.getFirstSecondOfThisMonth();
				}
				if (endDate == null) {
					endDate = DateUtils.getLastSecondOfThisMonth();
				}
				startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
				endDate = DateUtils.getLastSecondOfTheDay(endDate);
				if (startDate != null && endDate != null && startDate.getTime() > endDate.getTime()) {
					ToastUtils.showShort(R.string.screening_stime_gt_etime_info);
					// Reported before the early return, so this path also pairs every enter with
					// an exit.
					NBSActionInstrumentation.onClickEventExit();
					return;
				}
				updateDateRange(startDate, endDate);
				// activeSelection passes the brand only while its label still shows it, and
				// likewise the manufacturer; setmParame gives the brand priority when both are
				// present.
				setmParame(startDate, endDate, activeSelection(brandName, goodsBrandNameText, R.string.all_goodsbrandname), activeSelection(selectedManufacturer, manufacturersText, R.string.all_manufacturers));
				dialog.dismiss();
				break;

			case R.id.tv_last_month:
				startDate = DateUtils.getFirstSecondOfUpMonth();
				endDate = DateUtils.getLastSecondOfUpMonth();
				// Storing the preset as the picked range lets the confirm button and later brand
				// or manufacturer choices reuse it.
				pickedStartDate = startDate;
				pickedEndDate = endDate;
				updateDateRange(startDate, endDate);
				setmParame(startDate, endDate, activeSelection(brandName, goodsBrandNameText, R.string.all_goodsbrandname), activeSelection(selectedManufacturer, manufacturersText, R.string.all_manufacturers));
				dialog.dismiss();
				
				break;

			case R.id.tv_last_year:
				startDate = DateUtils.getFirstSecondOfLastYear();
				endDate = DateUtils.getLastSecondOfLastYear();
				pickedStartDate = startDate;
				pickedEndDate = endDate;
				updateDateRange(startDate, endDate);
				setmParame(startDate, endDate, activeSelection(brandName, goodsBrandNameText, R.string.all_goodsbrandname), activeSelection(selectedManufacturer, manufacturersText, R.string.all_manufacturers));
				dialog.dismiss();
				break;

			case R.id.tv_month:
				startDate = DateUtils.getFirstSecondOfThisMonth();
				endDate = DateUtils.getLastSecondOfThisMonth();
				pickedStartDate = startDate;
				pickedEndDate = endDate;
				updateDateRange(startDate, endDate);
				setmParame(startDate, endDate, activeSelection(brandName, goodsBrandNameText, R.string.all_goodsbrandname), activeSelection(selectedManufacturer, manufacturersText, R.string.all_manufacturers));
				dialog.dismiss();
				break;

			case R.id.tv_profit_situation:
				showProfit = true;
				updateTabStyle(showProfit);
				updateReport();
				break;

			case R.id.tv_season:
				startDate = DateUtils.getFirstSecondOfThisSeason();
				endDate = DateUtils.getLastSecondOfThisSeason();
				pickedStartDate = startDate;
				pickedEndDate = endDate;
				updateDateRange(startDate, endDate);
				setmParame(startDate, endDate, activeSelection(brandName, goodsBrandNameText, R.string.all_goodsbrandname), activeSelection(selectedManufacturer, manufacturersText, R.string.all_manufacturers));
				dialog.dismiss();
				break;

			case R.id.tv_year:
				startDate = DateUtils.getFirstSecondOfThisYear();
				endDate = DateUtils.getLastSecondOfThisYear();
				pickedStartDate = startDate;
				pickedEndDate = endDate;
				updateDateRange(startDate, endDate);
				setmParame(startDate, endDate, activeSelection(brandName, goodsBrandNameText, R.string.all_goodsbrandname), activeSelection(selectedManufacturer, manufacturersText, R.string.all_manufacturers));
				dialog.dismiss();
				break;

			// Opens the month picker at the current end month; nothing is applied until a dialog
			// button is pressed.
			case R.id.txt_end_month:
				showMonthPicker(v, endYear, endMonth);
				break;

			case R.id.txt_goods_brand_name:
				// Selectors open only for mgmtApp logins; otherwise tapping the label does
				// nothing.
				if (PrincipalUtils.isLoginAuthorizationIn(BusinessReportActivity.this, LoginAuthorization.mgmtApp)) {
					startSelector(R.string.title_select_goods_brand, goodsBrandNameText.getText().toString(), goodsBrandSelectors, Common.GOODS_BRAND);
				}
				break;
				
			case R.id.txt_manufacturers:
				if (PrincipalUtils.isLoginAuthorizationIn(BusinessReportActivity.this, LoginAuthorization.mgmtApp)) {
					startSelector(R.string.title_select_goods_brand, manufacturersText.getText().toString(), manufacturerSelectors, Common.MANUFACTURERS);
				}
			break;
	    

			// Opens the month picker at the current start month, using the zero-based month held
			// in startMonth.
			case R.id.txt_start_month:
				showMonthPicker(v, startYear, startMonth);
				break;
				
			default:
				break;
		}
		
	    NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Sends the current filters. The loading indicator shown after execute is dismissed by the
	 * callback on every path.
	 */
	public void loadingData() {
		LoadManageReportAsyncTask task = new LoadManageReportAsyncTask(this, filters);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadManageReportAsyncTaskResult>() {

			@Override
			public void action(LoadManageReportAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						AsyncTaskUtils.handleMessage(BusinessReportActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {

							@Override
							public void loadError(String msg) {
								showLoadError(msg);
							}
						});
					} else {
						// A successful result with a null body leaves the old report shown and the
						// error view as it was.
						manageReport = result.getManageReportVo();
						if (manageReport != null) {
							updateReport();
							loadErrorView.hide();
						}
					}
				} else {
					showLoadError(AsyncTaskUtils.getMessageString(BusinessReportActivity.this, null, R.string.loading_fail));
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(BusinessReportActivity.this, null, R.string.loading_fail));
				}
				dismissLoading();
			}

			// The retry button reruns loadingData with the filters that are current when it is
			// tapped, not those of the failed request.
			private void showLoadError(String msg) {
				loadErrorView.show(msg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						showLoading();
						loadingData();
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			}
		});
		task.execute();
		showLoading();
	}

	/**
	 * Derives totals from the report and writes both the shared rows and the tab-specific rows;
	 * returns at once until a report exists. Visibility is recomputed on each call, overriding
	 * what initView or updateTabStyle set for the rows it touches.
	 */
	private void updateReport() {
		if (manageReport == null) {
			return;
		}

		 // Net income is sales minus returns minus allowances, e.g. 1000 − 150 − 50 = 800. Gross
		 // profit then subtracts sales cost, so a cost of 600 gives 200.
		 BigDecimal netIncomes = NumberUtils.subtract(NumberUtils.subtract(manageReport.getSaleOrderMoney(),
				manageReport.getSaleReturnMoney()), manageReport.getSaleAllowancesMoney());//净收入
		    BigDecimal netProfit = NumberUtils.subtract(netIncomes, manageReport.getSaleCostMoney());//毛利 
	     // Gross margin is gross profit over net income, times 100. For 200 over 800 this is 25
	     // when the division keeps at least two decimals; it is rounded half-up to two places only
	     // when it is written out.
	     BigDecimal grossProfitMarginAfterGain  = NumberUtils.divide(netProfit, netIncomes).multiply(
					new BigDecimal(100));//毛利率
		//扣除费用后利润
		BigDecimal deductionExpenses = NumberUtils.add(netProfit, manageReport.getApprovedFactoryFeeMoney());
		deductionExpenses = NumberUtils.subtract(deductionExpenses, manageReport.getApprovedFeeMoney());
		deductionExpenses = NumberUtils.subtract(deductionExpenses, manageReport.getInnerFeeMoney());
		//利润率
		BigDecimal profitMargin  = NumberUtils.divide(deductionExpenses, netIncomes).multiply(
				new BigDecimal(100));
		
		// Net cash flow is four kinds of receipt minus five kinds of payment. Internal fees enter
		// both this figure and the profit after fees.
		BigDecimal cashFlow = NumberUtils.add(manageReport.getSaleReceiptMoney(), manageReport.getPreReceiptMoney());
		
		cashFlow = NumberUtils.add(cashFlow, manageReport.getPaidFactoryFeeMoney());

		cashFlow = NumberUtils.add(cashFlow, manageReport.getOtherReceiptMoney());
		
		BigDecimal cashCost = NumberUtils.add(manageReport.getPaymentMoney(), manageReport.getAdvancePaymentMoney());

		cashCost = NumberUtils.add(cashCost, manageReport.getPaidFeeMoney());

		cashCost = NumberUtils.add(cashCost, manageReport.getInnerFeeMoney());

		cashCost = NumberUtils.add(cashCost, manageReport.getOtherPayMoney());
		
		// With receipts totalling 900 and payments totalling 700, cashFlow ends at 200; it is
		// shown only on the cash tab, in tag14Value.
		cashFlow = NumberUtils.subtract(cashFlow, cashCost);
		
		// Net profit after others adds the transform, stock-count, other warehouse and
		// cash-discount differences to the profit after fees, each with its stored sign.
		BigDecimal netProfitAfterOthers = NumberUtils.add(deductionExpenses, manageReport.getTransformInAndOutMoney());

		netProfitAfterOthers = NumberUtils.add(netProfitAfterOthers, manageReport.getCheckInAndOutMoney());

		netProfitAfterOthers = NumberUtils.add(netProfitAfterOthers, manageReport.getOtherInAndOutMoney());

		netProfitAfterOthers = NumberUtils.add(netProfitAfterOthers, manageReport.getReceiptAndPaymentDiscountMoney());
		//扣除其他净利润率
		BigDecimal netProfitAfterOthersRate = NumberUtils.divide(netProfitAfterOthers, netIncomes).multiply(
				new BigDecimal(100));
		//销售成本
		tag8Value.setText(formatAmount(manageReport.getSaleCostMoney()));
		//退货成本
		returnCostText.setText(formatAmount(manageReport.getReturnCostMoney()));
		//毛利 
		tag9Value.setText(formatAmount(netProfit));
		// Two decimals, rounded half-up, so for example a raw 25.125 is shown as 25.13 followed by
		// the per-cent text.
		BigDecimal grossProfitMargin = grossProfitMarginAfterGain.setScale(2, BigDecimal.ROUND_HALF_UP);
		//毛利率
		tag10Value.setText(grossProfitMargin + getString(R.string.per_cent));
		//厂家收取费用
		tag11Value.setText(formatAmount(manageReport.getApprovedFactoryFeeMoney()));
		//未收厂家费用
		unfinishedFactoryFeeText.setText(formatAmount(manageReport.getUnFinishedFactoryFeeMoney()));
		//已审收取费用
		tag12Value.setText(formatAmount(manageReport.getApprovedFeeMoney()));	
		//未收取扣客户费用
		unfinishedFeeText.setText(formatAmount(manageReport.getUnFinishedFeeMoney()));	
		//扣厂家承担费用
		feeFactoryText.setText(formatAmount(manageReport.getApprovedFeeFactoryMoney()));	
		//扣内部人员费用
		tag13Value.setText(formatAmount(manageReport.getInnerFeeMoney()));	
		//未付扣内部人员费用
		unfinishedInnerFeeText.setText(formatAmount(manageReport.getUnFinishedInnerFeeMoney()));	
		//扣除费用后利润
		tag14Value.setText(formatAmount(deductionExpenses));
		// Profit margin is scaled the same way as gross margin. The after-others rate written
		// below goes through formatAmount instead of setScale.
		BigDecimal profitMarginRate = profitMargin.setScale(2, BigDecimal.ROUND_HALF_UP);
		//利润率
		tag15Value.setText(profitMarginRate + getString(R.string.per_cent));
		//形态转换差异
		transformGapText.setText(formatAmount(manageReport.getTransformInAndOutMoney()));
		//盘点盈亏差异
		profitLossMarginText.setText(formatAmount(manageReport.getCheckInAndOutMoney()));
		//其他入仓单差异
		otherWarehousingText.setText(formatAmount(manageReport.getOtherInAndOutMoney()));
		//现金折扣
		cashDiscountText.setText(formatAmount(manageReport.getReceiptAndPaymentDiscountMoney()));
		//扣除其他后净利润
		netProfitAfterOthersText.setText(formatAmount(netProfitAfterOthers));
		//扣其他后净利润率
		minusOtherMarginText.setText(formatAmount(netProfitAfterOthersRate) + getString(R.string.per_cent));
		//销售单金额
		salesOrderAmountText.setText(formatAmount(manageReport.getSalesOrderAmount()));
		//采购单金额
		purchaseOrderAmountText.setText(formatAmount(manageReport.getPurchaseOrderAmount()));
		// layout_tag1 is made visible first; on the cash tab, the hasManageCash block below may
		// hide it again.
		findViewById(R.id.layout_tag1).setVisibility(View.VISIBLE);			
		// On the profit tab, visibility follows the sales, profit and cost flags, and the values
		// come from purchases, sales and the derived net income.
		if (showProfit) {
			if(hasManageOther){
				 findViewById(R.id.layout_other).setVisibility(View.GONE);
			}
			else{
				 findViewById(R.id.layout_other).setVisibility(View.VISIBLE);
			 }	
			 if(hasManageSale){
				 findViewById(R.id.layout_tag2).setVisibility(View.GONE);					
				 findViewById(R.id.layout_tag3).setVisibility(View.GONE);
				 findViewById(R.id.layout_tag4).setVisibility(View.GONE);					
				 findViewById(R.id.layout_tag5).setVisibility(View.GONE);
				 findViewById(R.id.layout_cost).setVisibility(View.GONE);
				 
			 }
			 else{
				 findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);			
				 if(hasProfit){
					 findViewById(R.id.layout_tag3).setVisibility(View.GONE);
				 }else {
					 findViewById(R.id.layout_tag3).setVisibility(View.VISIBLE);
				}
				 findViewById(R.id.layout_tag4).setVisibility(View.VISIBLE);			
				 findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
				//查看成本金额
					if(hasCostPrice){
						findViewById(R.id.layout_cost).setVisibility(View.GONE);
					}else {
						findViewById(R.id.layout_cost).setVisibility(View.VISIBLE);
					}					 						 
			 }						 					
			// Applied last in this branch, so the profit setting overrides the permission-based
			// visibility of tag3 and tag5.
			if(!allowSalesmanProfit) {
				findViewById(R.id.layout_tag3).setVisibility(View.GONE);
				findViewById(R.id.layout_tag5).setVisibility(View.GONE);
			}
			//补差价
			 findViewById(R.id.tr_gift_cost).setVisibility(View.VISIBLE);
			 findViewById(R.id.tr_goods_brand_name).setVisibility(View.VISIBLE);
			 findViewById(R.id.tr_net_purchases).setVisibility(View.VISIBLE);
			 // The gift-cost, brand and net-purchase rows exist only on the profit tab; the cash
			 // branch hides them again.
			 giftCostText.setText(formatAmount(manageReport.getGiftCostMoney()));			 
				//采购
				tag1Value.setText(formatAmount(manageReport.getPurchaseMoney()));
				//回头
				tag2Value.setText(formatAmount(manageReport.getPurchaseReturnMoney()));
				//净采购
				netPurchasesText.setText(formatAmount(manageReport.getPurchasePurityMoney()));
				
				//周转天数
				tag3Value.setText(NumberFormatUtils.formatToInteger(manageReport.getTurnoverDay()));
				
			
			//销售
			tag4Value.setText(formatAmount(manageReport.getSaleOrderMoney()));						
			//退货	
			tag6Value.setText(formatAmount(manageReport.getSaleReturnMoney()));				
			//折让
			tag5Value.setText(formatAmount(manageReport.getSaleAllowancesMoney()));									
			//净销售	 
			tag7Value.setText(formatAmount(netIncomes));
		} else {
			//补差价
			 findViewById(R.id.tr_gift_cost).setVisibility(View.GONE);
			 // Besides the profit-only rows, the cash tab hides the cost and other-differences
			 // sections regardless of the permission flags.
			 findViewById(R.id.tr_goods_brand_name).setVisibility(View.GONE);
			 findViewById(R.id.layout_cost).setVisibility(View.GONE);
			 findViewById(R.id.tr_net_purchases).setVisibility(View.GONE);
			 findViewById(R.id.layout_other).setVisibility(View.GONE);
			// Same manage-cash rule as in initView and updateTabStyle, applied again because this
			// method runs last.
			if(hasManageCash){
				findViewById(R.id.layout_tag1).setVisibility(View.GONE);
				 findViewById(R.id.layout_tag2).setVisibility(View.GONE);
				 findViewById(R.id.layout_tag5).setVisibility(View.GONE);	
			}
			else{
				findViewById(R.id.layout_tag1).setVisibility(View.VISIBLE);
				 findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
				 findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);		
			 }			 
			//收款
			tag1Value.setText(formatAmount(manageReport.getSaleReceiptMoney()));
			//预收
			tag2Value.setText(formatAmount(manageReport.getPreReceiptMoney()));
			//收厂家费用
			tag3Value.setText(formatAmount(manageReport.getPaidFactoryFeeMoney()));
			//其他收入
			tag3aValue.setText(formatAmount(manageReport.getOtherReceiptMoney()));
			//付款
			tag4Value.setText(formatAmount(manageReport.getPaymentMoney()));
			//预付
			tag5Value.setText(formatAmount(manageReport.getAdvancePaymentMoney()));
			//付客户费用
			tag6Value.setText(formatAmount(manageReport.getPaidFeeMoney()));
			//付内部人员费用
			tag7Value.setText(formatAmount(manageReport.getInnerFeeMoney()));
			//其他支出
			tag7aValue.setText(formatAmount(manageReport.getOtherPayMoney()));	
			//净现金流
			tag14Value.setText(formatAmount(cashFlow));
		}
	}
	
	 /**
	  * The selector receives the title resource id, the text now shown and the entries.
	  * onActivityResult reads the chosen name back from the "name" extra under the same request
	  * code.
	  */
	 private void startSelector(int title, String name, ArrayList<SelectorObject> selector, int requestCode) {
	        Intent intent = new Intent(this, CommonSelectorActivity.class);
	        intent.putExtra("title", title);
	        intent.putExtra("name", name);
	        intent.putExtra("selector", selector);
	        startActivityForResult(intent, requestCode);
	    }

	/** Returns name when its label still shows it and it is not the "all" entry, otherwise null. */
	private String activeSelection(String name, TextView label, int allRes) {
		// For example, a brand picked earlier whose label was then reset to the all text by a
		// manufacturer choice yields null here, so only one filter reaches setmParame.
		String shown = label.getText().toString();
		return StringUtils.isNotEmpty(name) && name.equals(shown) && !shown.equals(getString(allRes)) ? name : null;
	}

	/**
	 * Calendar.MONTH is zero-based, hence the +1 in the label. A range inside one month shows a
	 * single year and month; otherwise start and end are joined, e.g. months 0 and 2 of one year
	 * show as months 1 and 3.
	 */
	private void updateDateRange(Date startDate, Date endDate) {
		Calendar sCal = Calendar.getInstance();
		sCal.setTimeInMillis(startDate.getTime());
		startYear = sCal.get(Calendar.YEAR);
		startMonth = sCal.get(Calendar.MONTH);
		Calendar eCal = Calendar.getInstance();
		eCal.setTimeInMillis(endDate.getTime());
		endYear = eCal.get(Calendar.YEAR);
		endMonth = eCal.get(Calendar.MONTH);
		if ((startYear == endYear) && (startMonth == endMonth)) {
			dateText.setText(String.valueOf(startYear) + getString(R.string.year) + (startMonth + 1) + getString(R.string.month2));
		} else {
			dateText.setText(String.valueOf(startYear) + getString(R.string.year) + (startMonth + 1) + getString(R.string.month2) + getString(R.string.to_time) + endYear
					+ getString(R.string.year) + (endMonth + 1) + getString(R.string.month2));
		}
	}

	/** 切换利润状况/流水往来标签的显示 **/
	private void updateTabStyle(boolean showProfit) {
		// Labels, icons and the order-amount rows switch here. Several rows set here are set again
		// by updateReport, which onClick always calls right after.
		if (showProfit) {
			findViewById(R.id.tr_purchase_order_amount).setVisibility(View.VISIBLE);
			findViewById(R.id.tr_sales_order_amount).setVisibility(View.VISIBLE);
			profitSituationText.setBackgroundResource(R.drawable.underline_green_bottom);
			cashFlowToText.setBackgroundResource(R.drawable.underline_bottom);
			
			tag1Label.setText(R.string.purchase_money_colon);
			tag2Label.setText(R.string.feed_back_money_colon);
			tag3Label.setText(R.string.turnover_days_colon);
			tag4Label.setText(R.string.sale_money_colon);
			tag5Label.setText(R.string.sale_allowance_colon);
			tag6Label.setText(R.string.sale_back_money_colon);
			tag7Label.setText(R.string.sale_purity_money_colon);
			tag14Label.setText(R.string.purity_profits_colon);
			
			leftTag1Label.setText(R.string.inoutDtl_mode_purchase);
			leftTag2Label.setText(R.string.day_income);
			leftTag5Label.setText(R.string.profits);
			
			icon1.setImageResource(R.mipmap.icon_purchase_money);
			icon2.setImageResource(R.mipmap.yw_costing);
			icon5.setImageResource(R.mipmap.icon_profits);
			
			findViewById(R.id.layout_tag1).setVisibility(View.VISIBLE);
			if(hasManageSale){
				findViewById(R.id.layout_tag3).setVisibility(View.GONE);
				findViewById(R.id.layout_tag4).setVisibility(View.GONE);
				findViewById(R.id.layout_tag2).setVisibility(View.GONE);
				findViewById(R.id.layout_tag5).setVisibility(View.GONE);
			}
			else{
				//查看利润
				if(hasProfit){
					findViewById(R.id.layout_tag3).setVisibility(View.GONE);
				}else {
					findViewById(R.id.layout_tag3).setVisibility(View.VISIBLE);
				}
				findViewById(R.id.layout_tag4).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);
			}			
			findViewById(R.id.tr_tag3a).setVisibility(View.GONE);
			findViewById(R.id.tr_tag7a).setVisibility(View.GONE);			
			findViewById(R.id.tr_tag15).setVisibility(View.VISIBLE);
			findViewById(R.id.v_line4).setVisibility(View.VISIBLE);
			findViewById(R.id.v_line5).setVisibility(View.GONE);
			findViewById(R.id.v_line6).setVisibility(View.GONE);
			// With profit disallowed, tag3 and tag5 stay hidden on the profit tab, whatever the
			// permission checks above set.
			if(!allowSalesmanProfit) {
                findViewById(R.id.layout_tag3).setVisibility(View.GONE);
                findViewById(R.id.layout_tag5).setVisibility(View.GONE);
            }
		} else {
			findViewById(R.id.tr_purchase_order_amount).setVisibility(View.GONE);
			findViewById(R.id.tr_sales_order_amount).setVisibility(View.GONE);
			
			if(hasManageCash){
				findViewById(R.id.layout_tag1).setVisibility(View.GONE);
				 findViewById(R.id.layout_tag2).setVisibility(View.GONE);
				 findViewById(R.id.layout_tag5).setVisibility(View.GONE);	
			}
			else{
				findViewById(R.id.layout_tag1).setVisibility(View.VISIBLE);
				 findViewById(R.id.layout_tag2).setVisibility(View.VISIBLE);
				 findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE);		
			 }	
			profitSituationText.setBackgroundResource(R.drawable.underline_bottom);
			cashFlowToText.setBackgroundResource(R.drawable.underline_green_bottom);
			
			tag1Label.setText(R.string.sale_payment_colon);
			tag2Label.setText(R.string.advance_payment_colon);
			tag3Label.setText(R.string.income_factory_fee_colon);
			tag4Label.setText(R.string.purchase_payment_colon);
			tag5Label.setText(R.string.purchase_advance_colon);
			tag6Label.setText(R.string.paid_customer_fee_colon);
			tag7Label.setText(R.string.paid_inside_fee_colon);
			tag14Label.setText(R.string.cash_flow_to_colon);
			
			leftTag1Label.setText(R.string.income);
			leftTag2Label.setText(R.string.spending);
			leftTag5Label.setText(R.string.purity);
			
			icon1.setImageResource(R.mipmap.icon_income);
			icon2.setImageResource(R.mipmap.icon_spending);
			icon5.setImageResource(R.mipmap.icon_purity);
			
			// The cash tab always hides tag3 and tag4. updateReport's cash branch does not touch
			// them, so they stay hidden.
			findViewById(R.id.layout_tag3).setVisibility(View.GONE);
			findViewById(R.id.layout_tag4).setVisibility(View.GONE);
			
			findViewById(R.id.tr_tag3a).setVisibility(View.VISIBLE);
			findViewById(R.id.tr_tag7a).setVisibility(View.VISIBLE);
			
			findViewById(R.id.tr_tag15).setVisibility(View.GONE);
			findViewById(R.id.v_line4).setVisibility(View.GONE);
			findViewById(R.id.v_line5).setVisibility(View.VISIBLE);
			findViewById(R.id.v_line6).setVisibility(View.VISIBLE);
			// Undoes the profit-tab hiding of tag5. updateReport may still hide it on this tab
			// through the manage-cash flag.
			if(!allowSalesmanProfit) {
                findViewById(R.id.layout_tag5).setVisibility(View.VISIBLE); 
            }
		}
	}

	/**
	 * Builds a fresh dialog on each call. show runs before the window is configured and its
	 * content is set.
	 */
	private void showDialog() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// for input
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.setCanceledOnTouchOutside(true);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(params);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams params2 = window.getAttributes();
		// 这里是去dialog的获取window
		params2.width = (int) (ScreenInfo.WIDTH * 0.9);
		window.setAttributes(params2);// 注意这里不要调成params。
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.item_month_date);
		window.setBackgroundDrawableResource(R.drawable.frame);
		startMonthText = (TextView) window.findViewById(R.id.txt_start_month);
		endMonthText = (TextView) window.findViewById(R.id.txt_end_month);

		// Labels start from the applied range fields, not from the picked dates, so they show the
		// range currently on screen.
		startMonthText.setText(String.valueOf(startYear) + getString(R.string.year) + (startMonth + 1) + getString(R.string.month2));
		endMonthText.setText(String.valueOf(endYear) + getString(R.string.year) + (endMonth + 1) + getString(R.string.month2));

		monthButton = (TextView) window.findViewById(R.id.tv_month);
		lastMonthButton = (TextView) window.findViewById(R.id.tv_last_month);
		seasonButton = (TextView) window.findViewById(R.id.tv_season);
		yearButton = (TextView) window.findViewById(R.id.tv_year);
		lastYearButton = (TextView) window.findViewById(R.id.tv_last_year);
		confirmButton = (TextView) window.findViewById(R.id.tv_confirm);

		// Every dialog view is routed to onClick, which dispatches on the view id.
		startMonthText.setOnClickListener(this);
		endMonthText.setOnClickListener(this);
		monthButton.setOnClickListener(this);
		lastMonthButton.setOnClickListener(this);
		seasonButton.setOnClickListener(this);
		yearButton.setOnClickListener(this);
		lastYearButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * Writes the chosen month into the dialog label and into the picked range; nothing reloads
	 * until a dialog button is pressed.
	 */
	private void showMonthPicker(final View view, int year, int month) {
		DialogUtils.showSelectMonth(this, year, month, new DialogUtils.SelectMonthCallback() {
			
			@Override
			public void callback(long millis) {
				// A value of 0 is treated as no choice and leaves everything unchanged.
				if (millis == 0) {
					return;
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(millis);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				if ((view != null) && (view.getId() == R.id.txt_start_month)) {
					startMonthText.setText(String.valueOf(year) + getString(R.string.year) + (month + 1) + getString(R.string.month2));
					// The start pick keeps the millis as given. If no end has been picked yet, it
					// defaults to the last second of this month.
					pickedStartDate = calendar.getTime();
					if (pickedEndDate == null) {
						pickedEndDate = DateUtils.getLastSecondOfThisMonth();
					}
				} else {
					endMonthText.setText(String.valueOf(year) + getString(R.string.year) + (month + 1) + getString(R.string.month2));
					calendar = Calendar.getInstance();
					calendar.setTimeInMillis(millis);
					// Adding one month and then subtracting 1000 ms lands one second before the
					// same point in the next month; when the picker returns the first instant of a
					// month, this is that month's last second.
					calendar.add(Calendar.MONTH, 1);
					calendar.add(Calendar.MILLISECOND, -1000);

					pickedEndDate = calendar.getTime();
					if (pickedStartDate == null) {
						pickedStartDate = DateUtils.getFirstSecondOfThisMonth();
					}
				}
			}
		});
	}
	/**
	 * Rewrites the static filter objects held by LoadManageReportAsyncTask, whose values are
	 * therefore shared by every user of that class, then reloads. A non-empty brand wins over a
	 * manufacturer. The literal all entries and empty values both give a two-element date-only
	 * array, while a specific name adds a third filter.
	 */
	private void setmParame(Date timeFrom, Date timeTo, String goodsBrandName, String selectedManufacturer){
		
		if(StringUtils.isNotEmpty(goodsBrandName)){
			//选择全部
			if(goodsBrandName.equals("全部品牌")){
				filters = new FieldFilter[2];
				LoadManageReportAsyncTask.startDateFieldFilter.setValue(timeFrom.getTime());
				LoadManageReportAsyncTask.endDateFieldFilter.setValue(timeTo.getTime());
				filters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
				loadingData();
			}else {
				filters = new FieldFilter[3];
				LoadManageReportAsyncTask.startDateFieldFilter.setValue(timeFrom.getTime());
				LoadManageReportAsyncTask.endDateFieldFilter.setValue(timeTo.getTime());
				LoadManageReportAsyncTask.brandNamesFieldFilter.setValue(goodsBrandName);
				filters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadManageReportAsyncTask.brandNamesFieldFilter;
				loadingData();
			}		
		}
		else if(StringUtils.isNotEmpty(selectedManufacturer)){
			// Compared with the literal string. A name equal to it gives the same date-only
			// filters as an empty manufacturer.
			if(selectedManufacturer.equals("全部厂家")){
				filters = new FieldFilter[2];
				LoadManageReportAsyncTask.startDateFieldFilter.setValue(timeFrom.getTime());
				LoadManageReportAsyncTask.endDateFieldFilter.setValue(timeTo.getTime());
				filters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
				loadingData();
		}
			else {
				filters = new FieldFilter[3];
				LoadManageReportAsyncTask.startDateFieldFilter.setValue(timeFrom.getTime());
				LoadManageReportAsyncTask.endDateFieldFilter.setValue(timeTo.getTime());
				LoadManageReportAsyncTask.factoryFieldFilter.setValue(selectedManufacturer);
				filters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
				filters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
				filters[2] = LoadManageReportAsyncTask.factoryFieldFilter;
				loadingData();
			}
		}else {
			filters = new FieldFilter[2];
			LoadManageReportAsyncTask.startDateFieldFilter.setValue(timeFrom.getTime());
			LoadManageReportAsyncTask.endDateFieldFilter.setValue(timeTo.getTime());
			filters[0] = LoadManageReportAsyncTask.startDateFieldFilter;
			filters[1] = LoadManageReportAsyncTask.endDateFieldFilter;
			loadingData();
		}
		
	}

	 /**
	  * Choosing a brand resets the manufacturer label to its all text, and choosing a manufacturer
	  * resets the brand label, so the next preset or confirm passes only one of them. The picked
	  * range, or this month, is turned into whole days just as the confirm button does.
	  */
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        if (resultCode == RESULT_OK) {
	            String value = data.getStringExtra("name");
	            switch (requestCode) {
	                case Common.GOODS_BRAND:
	                    if (StringUtils.isNotEmpty(value)) {
	                    	goodsBrandNameText.setText(value);
	                    	manufacturersText.setText(R.string.all_manufacturers);
	                    	brandName = value;
	                    }
	                    // brandName keeps its last value when the selector returned nothing, so
	                    // the earlier brand is applied again.
	                    if (StringUtils.isNotEmpty(brandName)) {
	                      
	                        startDate =pickedStartDate;
	        				endDate = pickedEndDate;	
	        				if (startDate == null) {
	        					startDate = DateUtils.getFirstSecondOfThisMonth();       					
	        				}
	        				if (endDate == null) {
	        					endDate = DateUtils.getLastSecondOfThisMonth();
	        				}
	        				startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
	        				endDate = DateUtils.getLastSecondOfTheDay(endDate);
	        				// Passes brandName directly, so picking the all-brands entry reaches
	        				// setmParame's literal comparison.
	        				setmParame(startDate, endDate, brandName, null);
	                    }
	                    else {
	                        startDate =pickedStartDate;
	                        endDate = pickedEndDate;	
	                        if (startDate == null) {
	        					startDate = DateUtils.getFirstSecondOfThisMonth();
	        				}
	        				if (endDate == null) {
	        					endDate = DateUtils.getLastSecondOfThisMonth();
	        				}
	        				startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
	        				endDate = DateUtils.getLastSecondOfTheDay(endDate);
	        				setmParame(startDate, endDate, null, null);
	                    }
	                    break;
	                    
	                case Common.MANUFACTURERS:
	                    if (StringUtils.isNotEmpty(value)) {
	                    	manufacturersText.setText(value);
	                    	selectedManufacturer = value;
	                    	goodsBrandNameText.setText(R.string.all_goodsbrandname);         	
	                    }
	                	
	                	// As with brands, an empty result reapplies the manufacturer chosen last,
	                	// if any.
	                	if (StringUtils.isNotEmpty(selectedManufacturer)) {
	                        startDate =pickedStartDate;
	        				endDate = pickedEndDate;	
	        				if (startDate == null) {
	        					startDate = DateUtils.getFirstSecondOfThisMonth();
	        				}
	        				if (endDate == null) {
	        					endDate = DateUtils.getLastSecondOfThisMonth();
	        				}
	        				startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
	        				endDate = DateUtils.getLastSecondOfTheDay(endDate);
	        				setmParame(startDate, endDate, null, selectedManufacturer);
	                    }
	                	else {
	                        startDate =pickedStartDate;
	                        endDate = pickedEndDate;	
	                        if (startDate == null) {
	        					startDate = DateUtils.getFirstSecondOfThisMonth();
	        				}
	        				if (endDate == null) {
	        					endDate = DateUtils.getLastSecondOfThisMonth();
	        				}
	        				startDate = DateUtils.getFirstSecondOfTheDayReturnCalendar(startDate).getTime();
	        				endDate = DateUtils.getLastSecondOfTheDay(endDate);
	        				setmParame(startDate, endDate, null, null);
	                    }	                  	
	                    break;
	                    
	                default:
	                    break;
	            }
	        }
	    }
	
	/**
	 * When the formatted text contains the ten-thousand unit string, only its final character is
	 * drawn at the text_small size.
	 */
	private SpannableStringBuilder formatAmount(BigDecimal val) {
		String formatStr = NumberFormatUtils.formatToSmartGroupThousandDecimalS(val, 4);
		SpannableStringBuilder ssb = new SpannableStringBuilder(formatStr);
		
		if (formatStr.contains(getString(R.string.ten_thousand))) {
			ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_small)), ssb.length() - 1, ssb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
	   /**
	    * Reports the key press to the instrumentation, then keeps the default key handling.
	    */
	   @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
		    return super.onKeyDown(keyCode, event);
		}
	   /**
	    * Restart is bracketed by begin and end instrumentation calls around the superclass call.
	    */
	   @Override
	    protected void onRestart() {
		   NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
	        super.onRestart();
	        NBSAppInstrumentation.activityRestartEndIns();
	    }
	   /**
	    * Resume is bracketed the same way, with the superclass call in between.
	    */
	   @Override
		protected void onResume() {
			NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		    super.onResume();
		    NBSAppInstrumentation.activityResumeEndIns();
		}
	   /**
	    * The application state monitor is told that the activity started before the superclass
	    * runs.
	    */
	   @Override
	    protected void onStart() {
		    NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
	        super.onStart();
	        NBSAppInstrumentation.activityStartEndIns();
	    }
	   /**
	    * The monitor is told that the activity stopped; no other work is done here.
	    */
	   @Override
		protected void onStop() {
		    NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		    super.onStop();
		}

}
