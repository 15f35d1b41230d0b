/*
 * Shows one customer's details, chosen by the "id" intent extra. When the "type" extra equals
 * Common.APPROVED, the same screen also serves as the approval page for a customer application.
 * onCreate reads role permissions into four flags, starts a settings load that decides whether the
 * edit icon shows, binds the views and starts the customer load. The load callback fills every
 * field through showCustomerInfo, which in turn fetches the settlement name separately. The
 * customer field and the customerLoaded flag are written by that callback and read by click
 * handling, which opens related screens, calls or messages the customer, approves the application
 * or applies to close the store. Edits returned with request code 2 trigger a reload, and the
 * lifecycle overrides wrap the base calls with tracing calls.
 */
package ue.ykx.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadCustomerDetailAsyncTask;
import ue.core.bas.asynctask.LoadImageListAsyncTask;
import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.LoadSettlementDetailAsyncTask;
import ue.core.bas.asynctask.UpdateCustomerStatuAsyncTask;
import ue.core.bas.asynctask.result.LoadCustomerDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadImageListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadSettlementDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Image;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.CustomerVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ProcessUnApprovedItmeAsyncTask;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.NumberUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.goods.GoodsPriceActivity;
import ue.ykx.other.goods.SelectGoodsImageActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.report.ReceivableCollectReportActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.BadgeUtils;
import ue.ykx.util.Common;
import ue.ykx.util.CommunicationUtils;
import ue.ykx.util.ImageLoaderUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.UserManager;
import ue.ykx.view.RoundAngleImage;

/**
 * 客户详情界面
 */
@NBSInstrumented
public class CustomerDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set from each successful load result, possibly to null, and null until then. That is why
	 * most click branches check it before use; a failed load leaves the previous value in place.
	 */
	private CustomerVo customer;
	/**
	 * 联系信息显示/隐藏标志
	 */
	private boolean contactInfoExpanded = true;
	/**
	 * Fetched once in onCreate. Each of the four flags below starts true and is only ever cleared,
	 * by a matching entry found in this list by checkRolePermissions.
	 */
	private List<RoleAppPermission> rolePermissions;
	// 出库应收
	private boolean receivablePermission = true;
	// 报表
	private boolean reportPermission = true;
	// 预收款
	private boolean preReceiptPermission = true;
	//申请闭店权限
	private boolean applyStorePermission = true;
	/**
	 * Value of the "type" extra, -1 when absent. Only its comparison with Common.APPROVED matters:
	 * it switches the title, the approval button row and the close-store button.
	 */
	private int pageType;
	/**
	 * Error overlay over the details scroll view. It is created in initViews, so it must exist
	 * before the first load callback can call show on it.
	 */
	private LoadErrorViewManager loadErrorViewManager;
	/**
	 * Looked up again on every showCustomerInfo call, which is also where its click listener is
	 * attached, so the photo does not react to clicks before a customer has loaded.
	 */
	private RoundAngleImage iconImage;
	// 客户编号
	private TextView customerCodeText;
	// 客户名称
	private TextView customerNameText;
	// 客户分类
	private TextView categoryText;
	// 价格类型
	private TextView priceTypeText;
	// 结算方式
	private TextView settleTypeText;
	// 结算客户
	private TextView settleCustomerText;
	// 所属业务员
	private TextView salesmanText;
	// 联系人
	private TextView contactPersonText;
	// 手机
	private TextView mobileText;
	// 电话
	private TextView phoneText;
	// QQ/邮箱
	private TextView qqEmailText;
	// 地址/需求
	private TextView addressDemandText;
	// 线路
	private TextView routeText;
	// 备注
	private TextView remarksText;
	// 授信额度
	private TextView creditLimitText;
	// 赊账期
	private TextView creditDaysText;
	// 历史交易额
	private TextView tradeMoneySumText;
	// 期初欠款
	private TextView debtText;
	// 出库应收
	private TextView receivableText;
	// 预收款余额
	private TextView preReceiptBalanceText;
	// 往来余额
	private TextView contactsBalanceText;
	// 建档时间
	private TextView archivingTimeText;
	// 最新交易时间
	private TextView newlyTradingTimeText;
	// 送货仓库
	private TextView deliveryWarehouseText;
	// 车销客户
	private TextView carSalesCustomerText;
	// 营业执照证号
	private TextView businessLicenseNumberText;
	
	/**
	 * True only after a load returned a non-null customer. The edit icon click is ignored while it
	 * is false, and every failed load resets it.
	 */
	private boolean customerLoaded;
	
	/**
	 * Value of the allowSalesmanToCudCustomer setting, false until that setting loads or when it
	 * is missing. Together with a management-app login, it decides whether the edit icon is shown.
	 */
	private boolean allowSalesmanCudCustomer;
	 /**
	  * Public trace unit slot for the tracing instrumentation; no code in this class reads or
	  * writes it.
	  */
	 public NBSTraceUnit _nbs_trace;
   // 客户折扣
	private TextView customerDiscountText;

	/**
	 * The order of steps matters. The layout must be set before any findViewById, permissions must
	 * be fetched before checkRolePermissions, and initViews must create the error view manager
	 * before loadCustomerDetails, whose callback may use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**************************************NBS************************************************/

    	NBSTraceEngine.startTracing(getClass().getName());

 /**************************************NBS************************************************/
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_details);
		rolePermissions = PrincipalUtils.getRoleAppPermissionList();
		// -1 is the default when the caller passed no type, and it takes the plain detail branch.
		pageType = getIntent().getIntExtra("type", -1);
		// On approval pages the edit icon is made visible at once, but the settings load started
		// in either branch sets its visibility again when it finishes, so that callback has the
		// final say.
		if (pageType == Common.APPROVED) {
			setTitle(R.string.unapproved_item_type_customer_apply);
			findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
			loadAllowSalesmanSetting();
		} else {
			setTitle(R.string.title_customer_details);
			loadAllowSalesmanSetting();
		}
		// Resets the counter held by UserManager to 0 and resets the badge count shown on the app
		// icon.
		UserManager.setNum(0);
		BadgeUtils.resetBadgeCount(this, R.mipmap.icon_logo);
		checkRolePermissions();
		initViews();
		showLoading();
		loadCustomerDetails();
	  /**************************************NBS************************************************/
  	NBSAppInstrumentation.activityCreateEndIns();
   /**************************************NBS************************************************/  
	}

	/**
	 * 判断权限
	 */
	private void checkRolePermissions() {
		// Does nothing when the list is null or empty, leaving all four flags true. Each entry's
		// code is compared with four permission codes; a match clears the matching flag, and null
		// entries or null codes are skipped. Example: a list holding only a preReceipt entry
		// leaves preReceiptPermission false and the other three flags true.
		if (CollectionUtils.isNotEmpty(rolePermissions)) {
			for (RoleAppPermission rolePermission : rolePermissions) {
				if (rolePermission != null
						&& rolePermission.getCode() != null
						&& rolePermission.getCode().equals(
								RoleAppPermission.Code.preReceipt)) {
					preReceiptPermission = false;
				} else if (rolePermission != null
						&& rolePermission.getCode() != null
						&& rolePermission.getCode().equals(
								RoleAppPermission.Code.report)) {
					// A report entry clears reportPermission only when the login has
					// management-app authorization; for other logins the entry has no effect.
					if (PrincipalUtils.isLoginAuthorizationIn(this,
							LoginAuthorization.mgmtApp)) {
						reportPermission = false;
					}
				} else if (rolePermission != null
						&& rolePermission.getCode() != null
						&& rolePermission.getCode().equals(
								RoleAppPermission.Code.receivableTotal)) {

					receivablePermission = false;
					// 权限： 申请闭店
				} else if (rolePermission != null
						&& rolePermission.getCode() != null
						&& rolePermission.getCode().equals(
								RoleAppPermission.Code.applyStore)) {
					applyStorePermission = false;
				}

			}
		}
	}

	/**
	 * Called once from onCreate, before any load starts: it shows the back key, binds the views
	 * and click handlers, and creates the error view manager.
	 */
	public void initViews() {
		showBackKey();
		findViews();
		initClick();
		// Wraps the details scroll view, so a load failure can replace it with a message and a
		// retry action.
		loadErrorViewManager = new LoadErrorViewManager(this,
				findViewById(R.id.sv_customer_details));
	}

	/**
	 * Caches each detail TextView. Every id must exist in activity_customer_details, or
	 * findViewById returns null and the later setText calls fail.
	 */
	private void findViews() {
		// 营业执照证号
		businessLicenseNumberText = (TextView) findViewById(R.id.txt_business_license_number);
		// 客户编号
		customerCodeText = (TextView) findViewById(R.id.txt_customer_code);
		//客户折扣
		customerDiscountText = (TextView) findViewById(R.id.txt_customer_discount);
		// 客户名称
		customerNameText = (TextView) findViewById(R.id.txt_customer_name);
		// 客户分类
		categoryText = (TextView) findViewById(R.id.txt_customer_category);
		// 价格类型
		priceTypeText = (TextView) findViewById(R.id.txt_price_type);
		// 结算方式
		settleTypeText = (TextView) findViewById(R.id.txt_settle_type);
		// 结算客户
		settleCustomerText = (TextView) findViewById(R.id.txt_settle_customer);
		// 所属业务员
		salesmanText = (TextView) findViewById(R.id.txt_salesman);
		// 联系人
		contactPersonText = (TextView) findViewById(R.id.txt_contact_person);
		// 手机
		mobileText = (TextView) findViewById(R.id.txt_mobile);
		// 电话
		phoneText = (TextView) findViewById(R.id.txt_phone);
		// QQ/邮箱
		qqEmailText = (TextView) findViewById(R.id.txt_qq_email);
		// 地址/需求
		addressDemandText = (TextView) findViewById(R.id.txt_address_demand);
		// 线路
		routeText = (TextView) findViewById(R.id.txt_route);
		// 备注
		remarksText = (TextView) findViewById(R.id.txt_remarks);
		// 授信额度
		creditLimitText = (TextView) findViewById(R.id.txt_credit_limit);
		// 赊账期
		creditDaysText = (TextView) findViewById(R.id.txt_credit_days);
		// 历史交易额
		tradeMoneySumText = (TextView) findViewById(R.id.txt_trade_money_sum);
		// 期初欠款
		debtText = (TextView) findViewById(R.id.txt_debt);
		// 出库应收
		receivableText = (TextView) findViewById(R.id.txt_receivable);
		// 预收款余额
		preReceiptBalanceText = (TextView) findViewById(R.id.txt_pre_receipt_balance);
		// 往来余额
		contactsBalanceText = (TextView) findViewById(R.id.txt_contacts_balance);
		// 送货仓库
		deliveryWarehouseText = (TextView) findViewById(R.id.txt_delivery_warehouse);
		// 车销客户
		carSalesCustomerText = (TextView) findViewById(R.id.txt_car_sales_customer);
		// 建档时间
		archivingTimeText = (TextView) findViewById(R.id.txt_archiving_time);
		// 最新交易时间
		newlyTradingTimeText = (TextView) findViewById(R.id.txt_newly_trading_time);
	}

	/**
	 * Routes all of these views to onClick. The photo view is not listed here; it gets its
	 * listener later, in showCustomerInfo.
	 */
	private void initClick() {
		setViewClickListener(R.id.iv_update, this);
		setViewClickListener(R.id.tv_price_table, this);
		setViewClickListener(R.id.icon_sms, this);
		setViewClickListener(R.id.icon_phone, this);
		setViewClickListener(R.id.contact_info, this);
		setViewClickListener(R.id.tv_fee_receipts, this);
		setViewClickListener(R.id.tv_order_detail, this);
		setViewClickListener(R.id.tv_navigation, this);
		setViewClickListener(R.id.tv_consent, this);
		setViewClickListener(R.id.tr_out_of_account_receivable, this);
		setViewClickListener(R.id.tr_pre_receipt_balance, this);
		setViewClickListener(R.id.btn_apply_close_store, this);

	}
	
	/**
	 * Loads one setting and sets the edit icon from it: visible when the login has management-app
	 * authorization or the setting is true, otherwise gone. A failed status goes to handleMessage,
	 * a null result to a short toast, and the loading dialog is dismissed in every case.
	 */
	private void loadAllowSalesmanSetting() {
		showCancelableLoading(R.string.load_setting_detail);
		LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, Setting.Code.allowSalesmanToCudCustomer);

		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
			public void action(LoadSettingDetailAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						AsyncTaskUtils.handleMessage(
								CustomerDetailsActivity.this, result,
								Common.LOAD);
					} else {
							Setting setting = result.getSetting();
							if (setting != null) {
								// false is passed as the default value. A null setting leaves the
								// field unchanged, which is false the first time this runs.
								allowSalesmanCudCustomer = setting.getBooleanValue(false);
							}
							// Example: a salesman login without management-app authorization and a
							// setting of false ends with the icon gone, even on an approval page.
							if (PrincipalUtils.isLoginAuthorizationIn(CustomerDetailsActivity.this, LoginAuthorization.mgmtApp) ||
									BooleanUtils.isTrue(allowSalesmanCudCustomer)) {
								findViewById(R.id.iv_update).setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.iv_update).setVisibility(View.GONE);
							}
					}
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							CustomerDetailsActivity.this, null,
							R.string.loading_user_fail));
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * 获取数据
	 */
	public void loadCustomerDetails() {
		// The id is read on every call, so retries and reloads after editing always fetch the
		// customer this screen was opened with.
		String id = getIntent().getStringExtra("id");
		LoadCustomerDetailAsyncTask task = new LoadCustomerDetailAsyncTask(
				this, id);

		// Success with a customer fills the screen and sets customerLoaded. Success with no
		// customer, a failed status, or a null result shows the error view with a retry that calls
		// this method again; a null result also shows a long toast. The loading indicator is
		// dismissed after every outcome.
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadCustomerDetailAsyncTaskResult>() {
					public void action(LoadCustomerDetailAsyncTaskResult result) {
						if (result != null) {
							if (result.getStatus() != AsyncTaskResult.SUCCESS) {
								AsyncTaskUtils.handleMessage(
										CustomerDetailsActivity.this, result,
										Common.LOAD,
										new AsyncTaskUtils.ErrorCallback() {
											@Override
											public void loadError(String message) {
												showLoadError(message);
												customerLoaded = false;
											}
										});
							} else {
								customer = result.getCustomer();
								if (customer != null) {
									showCustomerInfo(customer);
									customerLoaded = true;
								} else {
									customerLoaded = false;
									showLoadError(AsyncTaskUtils
											.getMessageString(
													CustomerDetailsActivity.this,
													result,
													R.string.loading_fail));
								}
							}
						} else {
							showLoadError(AsyncTaskUtils.getMessageString(
									CustomerDetailsActivity.this, result,
									R.string.loading_fail));
							ToastUtils.showLong(AsyncTaskUtils
									.getMessageString(
											CustomerDetailsActivity.this,
											result, R.string.loading_fail));
						}

						dismissLoading();
					}

					// Helper on the callback object. Its retry click shows loading and calls
					// loadCustomerDetails, which builds a new task, since each task object is
					// executed only once here.
					private void showLoadError(String message) {
						loadErrorViewManager
								.show(message, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										NBSActionInstrumentation.onClickEventEnter(v, this);
										showLoading();
										loadCustomerDetails();
										NBSActionInstrumentation.onClickEventExit();
									}
								});
					}
				});
		task.execute();

		// Showing the indicator here covers every path into this method: the first load, the retry
		// click and the reload after editing.
		showLoading();
	}

	/**
	 * Writes the customer's fields into the cached views and decides which action buttons show. It
	 * touches views, so it must run on the UI thread; a null customer changes nothing.
	 */
	private void showCustomerInfo(CustomerVo customer) {
		if (customer == null) {
			return;
		}
		// The approve button row appears only on an approval page for a customer still in created
		// status. In every other case the title is reset to the plain details title, replacing the
		// approval title set in onCreate.
		if (pageType == Common.APPROVED && customer != null
				&& customer.getStatus() != null
				&& Customer.Status.created.equals(customer.getStatus())) {
			findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
		} else {
			setTitle(R.string.title_customer_details);
		}
		// show image
		iconImage = (RoundAngleImage) findViewById(R.id.iv_icon);
		// The listener is registered again on each reload. The image is loaded from the header
		// image URL, with the customer id passed alongside it.
		iconImage.setOnClickListener(this);
		ImageLoaderUtils.loadImage(iconImage, customer.getHeaderImageUrl(),
				customer.getId());
		// 结算方式
		if (StringUtils.isNotEmpty(customer.getSettlement())) {
			loadSettlementName(customer.getSettlement());
		}
		// 客户编号
		customerCodeText.setText(customer.getCode());
		// 客户名称
		customerNameText.setText(customer.getName());
		// 客户分类
		categoryText.setText(customer.getCategoryName());
		// 价格类型goodsPriceCategory
		if (StringUtils.isNotEmpty(customer.getGoodsPriceCategoryName())) {
			// An empty price category name shows the negotiated-price string instead.
			priceTypeText.setText(customer.getGoodsPriceCategoryName());
		} else {
			priceTypeText.setText(getString(R.string.negotiated_price));
		}
		// 结算对象
		settleCustomerText.setText(customer.getSettleCustomerName());
		// 所属业务员
		if (StringUtils.isNotEmpty(customer.getSalesmanName())) {
			// An empty salesman name shows the "no" string resource instead.
			salesmanText.setText(ObjectUtils.toString(customer.getSalesmanName()));
		} else {
			salesmanText.setText(R.string.no);
		}
		// 联系人
		contactPersonText.setText(customer.getContactPerson());
		// 联系人手机
		mobileText.setText(customer.getMobile());
		// 电话
		phoneText.setText(customer.getPhone());
		// QQ/邮箱
		qqEmailText.setText(customer.getEmail());
		// 营业执照证号
		businessLicenseNumberText.setText(customer.getLicense());
		// 地址/需求address
		addressDemandText.setText(customer.getAddress());
		// 线路route
		routeText.setText(customer.getRoute());
		// 备注
		remarksText.setText(customer.getRemark());
		// 赊账期creditDays
		creditDaysText.setText(ObjectUtils.toString(customer.getCreditDays()));
		// 授信额度creditLimit
		creditLimitText.setText(NumberFormatUtils.formatToGroupDecimal(customer
				.getCreditLimit()));
		// 历史交易额
		tradeMoneySumText.setText(NumberFormatUtils
				.formatToGroupDecimal(customer.getTradeMoneySum()));
		// 期初欠款
		debtText.setText(NumberFormatUtils.formatToGroupDecimal(customer
				.getDebtMoney()));
		// 出库应收
		receivableText.setText(NumberFormatUtils
				.formatToGroupDecimal(customer.getReceivableMoney()));
		// 预收款余额
		preReceiptBalanceText
				.setText(NumberFormatUtils.formatToGroupDecimal(customer
						.getPreReceiptBalance()));
		// 往来余额 ：往来余额=期初欠款-预收款余额
		BigDecimal contactsBalance = NumberUtils.subtract(customer.getDebtMoney(),
				customer.getPreReceiptBalance());
		// Contacts balance is the opening debt minus the pre-receipt balance; for example, debt
		// 500.00 and pre-receipt 120.00 give 380.00.
		contactsBalanceText.setText(NumberFormatUtils
				.formatToGroupDecimal(contactsBalance));
		// 客户折扣 : 无折扣时显示100
		BigDecimal customerDiscount = NumberUtils.isNotZero(customer
				.getDiscountRate()) ? customer.getDiscountRate()
				: new BigDecimal("100");
		// A zero discount rate is replaced by 100 before formatting, while a rate such as 95 is
		// formatted as it is. The formatter also receives 2 as its second argument.
		customerDiscountText.setText(NumberFormatUtils
				.formatToGroupDecimal(customerDiscount, 2));
		// 送货仓库
		deliveryWarehouseText.setText(customer.getDeliveryWarehouse());
		// 建档时间
		archivingTimeText
				.setText(DateFormatUtils.format(customer.getCreateDate()));
		// 最新交易时间
		newlyTradingTimeText.setText(DateFormatUtils.format(customer
				.getLastTradeDate()));
		// 车销客户
		if (customer.getIsTruckSale()) {
			carSalesCustomerText.setText(R.string.yes);
		} else {
			carSalesCustomerText.setText(R.string.deny);
		}
		
		// On approval pages the close-store button is always hidden. Elsewhere it shows only while
		// applyStorePermission is still true and the status is created or enabled, so, for
		// example, a customer in any other status never gets the button.
		if (pageType == Common.APPROVED) {
			findViewById(R.id.btn_apply_close_store).setVisibility(View.GONE);
		} else if (BooleanUtils.isTrue(applyStorePermission) && customer != null &&
				 customer.getStatus()!=null &&
				(customer.getStatus().equals(Customer.Status.created) ||
						 customer.getStatus().equals(Customer.Status.enabled))) {
			findViewById(R.id.btn_apply_close_store).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_apply_close_store).setVisibility(View.GONE);
		}
	}

	/**
	 * 获取结算方式名
	 */
	private void loadSettlementName(String id) {
		// Loads the settlement record by id and writes its name into the settlement text. A failed
		// status is reported through handleMessage, and a missing record leaves the text
		// unchanged; no loading indicator is shown or dismissed here.
		LoadSettlementDetailAsyncTask task = new LoadSettlementDetailAsyncTask(
				this, id);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettlementDetailAsyncTaskResult>() {
					public void action(LoadSettlementDetailAsyncTaskResult result) {
						if (result.getStatus() != AsyncTaskResult.SUCCESS) {
							AsyncTaskUtils.handleMessage(
									CustomerDetailsActivity.this, result,
									Common.LOAD);
						} else {
							if (result.getSettlement() != null) {
								String settltmentName = result.getSettlement()
										.getName();
								settleTypeText.setText(ObjectUtils
										.toString(settltmentName));
							}
						}
					}
				});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// One Intent and one Bundle are created per click and filled only by the branch that needs
		// them. Most branches stop early while customer is null; the edit branch relies on
		// customerLoaded instead.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.tv_consent:
				customerApprove();
				break;
			case R.id.iv_update:
				if (customerLoaded) {
					bundle.putString("id", customer.getId());
					// onActivityResult matches request code 2 to decide whether to reload or close
					// after editing.
					startActivityForResult(EditCustomerActivity.class, bundle,
							2);
				}
				break;
			case R.id.iv_icon:
				// Images are loaded by the intent's id, not by the loaded customer, so this works
				// even before the detail load finishes; the image callback dismisses the
				// indicator.
				showLoading();
				loadImageList();
				break;
			case R.id.tv_order_detail:
				if (customer == null) break;
				intent.setClass(CustomerDetailsActivity.this,
						SaleCollectActivity.class);
				intent.putExtra("customer_id", customer.getId());
				intent.putExtra("name", customer.getName());
				startActivity(intent);
				break;
			case R.id.icon_sms:
				if (customer == null) break;
				// Only a null mobile number is rejected here; an empty string is passed on to the
				// messaging helper. The phone branch below applies the same rule.
				if (customer.getMobile() == null) {
					ToastUtils.showShort(R.string.mobile_null);
				} else {
					CommunicationUtils.sendSMS(this, customer.getMobile());
				}
				break;
			case R.id.icon_phone:
				if (customer == null) break;
				if (customer.getMobile() == null) {
					ToastUtils.showShort(R.string.mobile_null);
				} else {
					CommunicationUtils.call(this, customer.getMobile());
				}
				break;
			case R.id.tv_price_table:
				if (customer == null) break;
				bundle.putString("id", customer.getId());
				bundle.putString("name", customer.getName());
				// The pricing screen receives the id, the name, the fixed price source "customer"
				// and the price category name.
				bundle.putString("price", "customer");
				bundle.putString("goodsPriceCategory",
						customer.getGoodsPriceCategoryName());
				startActivityForResult(GoodsPriceActivity.class, bundle);
				break;
			// 箭头动画效果
			case R.id.contact_info:
				View view_icon = findViewById(R.id.view_icon);
				// While the flag is true, the next click shows the contact section and points the
				// arrow up; each click flips the flag, so the section toggles open and closed.
				if (contactInfoExpanded) {
					findViewById(R.id.layout_contact_info).setVisibility(
							View.VISIBLE);
					view_icon
							.setBackgroundResource(R.mipmap.green_arrows_top);
					contactInfoExpanded = false;
				} else {
					findViewById(R.id.layout_contact_info).setVisibility(
							View.GONE);
					view_icon
							.setBackgroundResource(R.mipmap.green_arrows_bottom);
					contactInfoExpanded = true;
				}
				break;
			case R.id.tv_fee_receipts:
				if (customer == null) break;
				intent.setClass(CustomerDetailsActivity.this,
						FeeManageActivity.class);
				// Passes the fixed type value 15, together with the if_on_line flag this screen
				// received, which is false when absent.
				intent.putExtra("type", 15);
				intent.putExtra("id", customer.getId());
				intent.putExtra("if_on_line",
						getIntent().getBooleanExtra("if_on_line", false));
				intent.putExtra("name", customer.getName());
				startActivity(intent);
				break;
			// 导航
			case R.id.tv_navigation:
				// Passes the whole customer object, as it stands at click time, as a serializable
				// extra.
				bundle.putSerializable("customer", customer);
				startActivityForResult(NavigationActivity.class, bundle,
						Common.NAVIGATION_REQUEST);
				break;
			// 出库应收
			case R.id.tr_out_of_account_receivable:
				if (customer == null) break;
				bundle.putInt("type", 15);
				// Management-app logins are gated by reportPermission and other logins by
				// receivablePermission. Either way, the report opens with the customer's id and
				// name, or a long toast is shown instead.
				if (PrincipalUtils.isLoginAuthorizationIn(this,
						LoginAuthorization.mgmtApp)) {
					if (reportPermission) {
						bundle.putString("customer_id", customer.getId());
						bundle.putString("customer_name", customer.getName());
						startActivity(ReceivableCollectReportActivity.class,
								bundle);
					} else {
						ToastUtils.showLong("您没有查看“出库应收”的权限。");
					}
				} else {
					if (receivablePermission) {
						bundle.putString("customer_id", customer.getId());
						bundle.putString("customer_name", customer.getName());
						startActivity(ReceivableCollectReportActivity.class,
								bundle);
					} else {
						ToastUtils.showLong("您没有查看“出库应收”的权限。");
					}

				}

				break;
			// 预收款
			case R.id.tr_pre_receipt_balance:
				if (customer == null) break;
				// Gated only by preReceiptPermission. The fixed tag 67 is sent along with the
				// customer's id and name.
				if (preReceiptPermission) {
					bundle.putInt("tag", 67);
					bundle.putString("customer_id", customer.getId());
					bundle.putString("customer_name", customer.getName());
					startActivity(PreReceiptListActivity.class, bundle);
				} else {
					ToastUtils.showLong("您没有查看“预收款项”的权限。");
				}

				break;

			case R.id.btn_apply_close_store:
				// Button visibility is the only gate here; applyCloseStore itself checks neither
				// the permission flag nor the customer's status.
				applyCloseStore();
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 is handled. RESULT_OK reloads the details and passes RESULT_OK on to
		// this screen's caller; result code 4 passes 4 on and closes this screen. Any other
		// combination is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				loadCustomerDetails();
				this.setResult(RESULT_OK);
			}
		} else if (resultCode == 4) {
			if (requestCode == 2) {
				this.setResult(4);
				this.finish();
			}
		}
	}

	private void loadImageList() {
		String id = getIntent().getStringExtra("id");
		// Collects the non-empty source URLs and opens the image screen with them. An empty list,
		// or one whose URLs are all empty, shows a no-image toast; a failed status goes to
		// handleMessage, and a null result shows a long failure toast. The loading shown by
		// onClick is dismissed at the end of every path.
		LoadImageListAsyncTask task = new LoadImageListAsyncTask(this, true, id);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadImageListAsyncTaskResult>() {
			@Override
			public void action(LoadImageListAsyncTaskResult result) {
				if (result != null) {
					if (result.getStatus() != AsyncTaskResult.SUCCESS) {
						AsyncTaskUtils.handleMessage(
								CustomerDetailsActivity.this, result,
								Common.LOAD, null);
					} else {
						List<Image> images = new ArrayList<Image>();
						images = result.getImageList();
						if (CollectionUtils.isNotEmpty(images)) {
							ArrayList<String> urls = new ArrayList<String>();
							for (int i = 0, size = images.size(); i < size; i++) {
								String url = images.get(i).getSourceUrl();
								if (StringUtils.isNotEmpty(url)) {
									urls.add(url);
								}
							}
							if (CollectionUtils.isNotEmpty(urls)) {
								selectLargeImage(urls);
							} else {
								ToastUtils.showShort(AsyncTaskUtils
										.getMessageString(
												CustomerDetailsActivity.this,
												result,
												R.string.no_image_data));
							}
						} else {
							ToastUtils.showShort(AsyncTaskUtils
									.getMessageString(
											CustomerDetailsActivity.this,
											result, R.string.no_image_data));
						}
					}
				} else {
					ToastUtils.showLong(AsyncTaskUtils
							.getMessageString(CustomerDetailsActivity.this,
									result, R.string.loading_fail));
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	private void selectLargeImage(ArrayList<String> urls) {
		// Hands the URL list to the image screen under the goods_image_url key. onActivityResult
		// reacts only to request code 2, so nothing is done with this screen's result.
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("goods_image_url", urls);
		startActivityForResult(SelectGoodsImageActivity.class, bundle);
	}

	/**
	 * 同意
	 */
	public void customerApprove() {
		// Sends an approve action for the customer-application item named by the intent's id. On
		// success it hides the approval buttons and sets RESULT_OK for the caller; a database
		// error shows its own long toast, and any other status goes to handleMessage.
		ProcessUnApprovedItmeAsyncTask task = new ProcessUnApprovedItmeAsyncTask(
				CustomerDetailsActivity.this,
				getIntent().getStringExtra("id"),
				UnApprovedItemVo.Type.customerApply,
				"approve");

		task.setAsyncTaskCallback(new AsyncTaskCallback() {

			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(
								CustomerDetailsActivity.this,
								result,
								R.string.approved_success));
						findViewById(R.id.layout_button).setVisibility(
								View.GONE);
						setResult(RESULT_OK);
						break;
					case AsyncTaskResult.ERROR_DB:
						ToastUtils.showLong(AsyncTaskUtils.getMessageString(
								CustomerDetailsActivity.this,
								result,
								R.string.db_error_approved_fail));
						break;
					default:
						AsyncTaskUtils.handleMessage(
								CustomerDetailsActivity.this, result, Common.LOAD);
						break;
				}
			}

		});

		task.execute();
	}

	/**
	 * 申请闭店
	 */
	public void applyCloseStore() {
		String id = getIntent().getStringExtra("id");
		// Sends a status update for the customer named by the intent's id. On success it hides the
		// close-store button for the rest of this view and sets RESULT_OK; database errors and
		// other statuses are reported the same way as in customerApprove.
		UpdateCustomerStatuAsyncTask task = new UpdateCustomerStatuAsyncTask(this, id);
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
					case AsyncTaskResult.SUCCESS:
						ToastUtils.showShort(AsyncTaskUtils
								.getMessageString(CustomerDetailsActivity.this,
										result, R.string.apply_success));
						findViewById(R.id.btn_apply_close_store).setVisibility(View.GONE);
						setResult(RESULT_OK);
						break;
					case AsyncTaskResult.ERROR_DB:
						ToastUtils.showLong(AsyncTaskUtils.getMessageString(
								CustomerDetailsActivity.this, result,
								R.string.db_error_apply_fail));
						break;
					default:
						AsyncTaskUtils.handleMessage(CustomerDetailsActivity.this, result, Common.LOAD);
						break;
				}
			}

		});
		task.execute();
	}


    /**
     * Records the key press for tracing, then defers fully to the base handling, so back-key
     * behaviour is unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /**************************************NBS************************************************/
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        /**************************************NBS************************************************/
        return super.onKeyDown(keyCode, event);
    }

	
	/**
	 * Restart, resume and start each wrap the base call between a begin and an end tracing call.
	 */
	@Override
	protected void onRestart() {
		/**************************************NBS************************************************/
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		/**************************************NBS************************************************/
		super.onRestart();
		/**************************************NBS************************************************/
		NBSAppInstrumentation.activityRestartEndIns();
		/**************************************NBS************************************************/
	}
	
	@Override
	protected void onResume() {
		/**************************************NBS************************************************/
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		/**************************************NBS************************************************/
		super.onResume();
		/**************************************NBS************************************************/
		NBSAppInstrumentation.activityResumeEndIns();
		/**************************************NBS************************************************/
	}
	
	@Override
	protected void onStart() {
		/**************************************NBS************************************************/
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		/**************************************NBS************************************************/
		super.onStart();
		/**************************************NBS************************************************/
		NBSAppInstrumentation.activityStartEndIns();
		/**************************************NBS************************************************/
	}
	
	/**
	 * Stop records only before the base call; no end tracing call follows it.
	 */
	@Override
	protected void onStop() {
		/**************************************NBS************************************************/
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		/**************************************NBS************************************************/
		super.onStop();
	}
}
