/*
 * Shows one internal fee record, fetched by the "id" intent extra, and offers edit, approve or
 * confirm, reject and pay actions on it depending on the fee's status, its pay mode, the user's
 * management-app authorization and a server setting. onCreate starts two separate async loads: the
 * setting that fills canApproveInnerFee, and the fee details that fill innerFeeVo. Both callbacks
 * redraw the screen through initInnerFeeInfo, so the screen ends up drawn with whichever values
 * both callbacks have stored. Each action button opens a confirmation dialog and then runs an
 * async task; approve and confirm reload the details on success, while pay and reject close the
 * screen. Editing opens another screen with request code 2 and reloads the details when it returns
 * RESULT_OK.
 */
package ue.ykx.other.fee;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Setting;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.asynctask.ApproveInnerFeeAsyncTask;
import ue.core.biz.asynctask.ConfirmInnerFeeAsyncTask;
import ue.core.biz.asynctask.DeleteInnerFeeAsyncTask;
import ue.core.biz.asynctask.LoadInnerFeeDetailAsyncTask;
import ue.core.biz.asynctask.result.LoadInnerFeeDetailAsyncTaskResult;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.NumberFormatUtils;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * 内部费用单据详情activity
 * 
 */
@NBSInstrumented
public class InsiderFeeDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Trace handle for the performance-monitoring instrumentation; no method in this class reads
	 * or writes it.
	 */
	public NBSTraceUnit _nbs_trace;
	
	// 加载错误控制
	private LoadErrorViewManager loadErrorViewManager;
	
	// 公司支付内部费用项目
	private InnerFeeVo innerFeeVo;
	
	// 公司支付内部费用状态
	private TextView statusText;
	
	// 公司支付内部费用金额
	private TextView moneyText;
	
	// 公司支付内部费用类别
	private TextView feeCategoryText;
	
	// 申请人
	private TextView applicantNameText;
	
	// 申请日期
	private TextView applicantDateText;
	
	// 支付方式
	private TextView payModeText;
	
	// 回款账号
	private TextView accountText;
	
	// 品牌商
	private TextView goodsBrandNameText;
	
	// 归属用户
	private TextView attributionEnterpriseUserText;
	
	// 审批人
	private TextView confirmNameText;
	
	// 审批日期
	private TextView confirmDateText;
	
	// 入账备注
	private TextView remarksText;
	
	// 现金账户
	private TextView cashAccountText;
	
	/**
	 * Approve button; initInnerFeeInfo switches its label between an approval caption and the pay
	 * caption according to canApproveInnerFee, and hides it for goods-payment fees when approval
	 * is off.
	 */
	private TextView approveText;
	
	// 更新
	private ImageView updateImage;
	
	// 审批费用确认
	private boolean canApproveInnerFee = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Paired with activityCreateEndIns at the end of onCreate, so the traced span covers
		// layout inflation and the start of both loads.
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.activity_insider_fee_details);
		// The setting request starts before initViews, so both requests are in flight together;
		// its callback only redraws once innerFeeVo has been filled by the detail load.
		loadingSettingData();
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}	


	/**
	 * Every view field is bound here before the detail load starts, because both load callbacks
	 * write into these fields through initInnerFeeInfo.
	 */
	public void initViews() {

		setTitle(R.string.fee_details);
		
		showBackKey();

		// 更新
		updateImage = (ImageView) findViewById(R.id.iv_update);

		// 加载错误
		loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_fee_details));

		// 公司支付内部费用状态
		statusText = (TextView) findViewById(R.id.txt_status);

		// 公司支付内部费用金额
		moneyText = (TextView) findViewById(R.id.txt_money);

		// 公司支付内部费用类别
		feeCategoryText = (TextView) findViewById(R.id.txt_fee_category);

		// 申请人
		applicantNameText = (TextView) findViewById(R.id.txt_applicant_name);

		// 申请日期
		applicantDateText = (TextView) findViewById(R.id.txt_applicant_date);

		// 支付方式
		payModeText = (TextView) findViewById(R.id.txt_pay_mode);

		// 回款账号
		accountText = (TextView) findViewById(R.id.txt_account);

		// 品牌商
		goodsBrandNameText = (TextView) findViewById(R.id.txt_goods_brand_name);

		// 归属用户
		attributionEnterpriseUserText = (TextView) findViewById(R.id.txt_attribution_enterprise_user);

		// 审批人
		confirmNameText = (TextView) findViewById(R.id.txt_confirm_name);

		// 审批日期
		confirmDateText = (TextView) findViewById(R.id.txt_confirm_date);

		// 入账备注
		remarksText = (TextView) findViewById(R.id.txt_remarks);

		// 现金账户
		cashAccountText = (TextView) findViewById(R.id.txt_cash_account);

		approveText = (TextView) findViewById(R.id.tv_approve);
		
		// Click listeners are registered on the four action views, and onClick dispatches on the
		// view id.
		initClick();
		
		// 显示加载进度
		showLoading();

		// 加载内部费用详情
		loadInnerFeeDetails();
	
	}

	/**
	 * 设置点击事件
	 */
	private void initClick() {
		setViewClickListener(R.id.iv_update, this);
		setViewClickListener(R.id.tv_approve, this);
		setViewClickListener(R.id.tv_reject, this);
		setViewClickListener(R.id.tv_pay, this);
	}
	
	/**
	 * 加载公司支付内部费用详情
	 */
	public void loadInnerFeeDetails() {
		// The same "id" extra is read again when opening the edit screen, so both screens always
		// refer to the same record.
		String id = getIntent().getStringExtra("id");
		LoadInnerFeeDetailAsyncTask task = new LoadInnerFeeDetailAsyncTask(this, id);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadInnerFeeDetailAsyncTaskResult>() {
			@Override
			public void action(LoadInnerFeeDetailAsyncTaskResult result) {
				// A null result is treated as a failed load: both the error view and a long toast
				// show a message derived from R.string.loading_fail.
				if (result != null) {
					if(result.getStatus() != AsyncTaskResult.SUCCESS) {
						AsyncTaskUtils.handleMessage(InsiderFeeDetailsActivity.this, result, Common.LOAD,
								new AsyncTaskUtils.ErrorCallback() {
							@Override
							public void loadError(String errorMessage) {
								showLoadError(errorMessage);
							}
						});
					} else {
						// The result is kept in the field so the setting callback and the dialog
						// actions can use it; if the server sends no fee, the screen stays
						// unfilled but the error view is still hidden.
						innerFeeVo = result.getInnerFee();
						if (innerFeeVo != null) {
							initInnerFeeInfo(innerFeeVo);
						}
						loadErrorViewManager.hide();
					}
				} else {
					showLoadError(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, result, R.string.loading_fail));
					// 请求失败信息提示框
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, result, R.string.loading_fail));
				}
				// Runs on every path, success, failure and null result, so the progress indicator
				// does not stay up.
				dismissLoading();
			}

			// The retry listener shows the progress indicator again and repeats the whole load,
			// reading the id from the intent again.
			private void showLoadError(String errorMessage) {
				loadErrorViewManager.show(errorMessage, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						showLoading();
						loadInnerFeeDetails();
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			}
		});
		task.execute();
		showLoading();
	}
	
	/**
	 * 显示界面数据
	 */
	public void initInnerFeeInfo(InnerFeeVo mInnerFeeVo){
		
		// 获得费用状态
		InnerFee.Status status = mInnerFeeVo.getStatus();
		
		// formatStatus returns an empty string for a null or unmapped status, which shows as "[
		// ]".
		statusText.setText("[ " + formatStatus(status) + 
				" ]");
		
		moneyText.setText(NumberFormatUtils.formatToGroupDecimal(mInnerFeeVo.getMoney()));
		
		feeCategoryText.setText(ObjectUtils.toString(mInnerFeeVo.getInnerCategoryName()));
		
		applicantNameText.setText(ObjectUtils.toString(mInnerFeeVo.getApplicantName()));
		
		// Both dates use the pattern yyyy-MM-dd HH:mm:ss; the confirm date further down uses the
		// same pattern.
		applicantDateText.setText(DateFormatUtils.format(mInnerFeeVo.getApplyDate(), 
						FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")));
		
		payModeText.setText(ObjectUtils.toString(formatPayMode(mInnerFeeVo.getPayMode())));
		
		goodsBrandNameText.setText(ObjectUtils.toString(mInnerFeeVo.getGoodsBrandName()));
		
		attributionEnterpriseUserText.setText(ObjectUtils.toString(mInnerFeeVo.getEnterpriseUserName()));
		
		confirmNameText.setText(ObjectUtils.toString(mInnerFeeVo.getConfirmorName()));
		
		confirmDateText.setText(DateFormatUtils.format(mInnerFeeVo.getConfirmDate(), 
				FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss")));
		
		remarksText.setText(ObjectUtils.toString(mInnerFeeVo.getRemark()));
		
		cashAccountText.setText(mInnerFeeVo.getAccountName());
		
		// Only a fee still in created status shows the edit icon unconditionally; management-app
		// users also get the approval row.
		if(mInnerFeeVo.getStatus() != null && mInnerFeeVo.getStatus().equals(InnerFee.Status.created)) {
			updateImage.setVisibility(View.VISIBLE);
			
			if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
				findViewById(R.id.tr_approved).setVisibility(View.VISIBLE);
				
				// goodsPayment fees are detected by comparing the localized label with
				// receipt_deductions, because formatPayMode maps goodsPayment to that string; for
				// such fees the approve label is left as the layout or an earlier draw set it.
				if(!ObjectUtils.toString(formatPayMode(mInnerFeeVo.getPayMode())) 
						.equals(getString(R.string.receipt_deductions))) {
					// canApproveInnerFee is read at the moment the details are shown. If the
					// setting reply arrives later, the details are shown again with it.
					if(BooleanUtils.isTrue(canApproveInnerFee)) {
						approveText.setText(R.string.approved_owe_order_receive);
					} else {
						approveText.setText(R.string.pay);
					}
				}
				
			} else {
				findViewById(R.id.tr_approved).setVisibility(View.GONE);
			}
		} else {
			
			// Any status other than created, including null, shows the confirmor rows. Only
			// management-app users viewing an approved fee get the edit icon, plus the pay row
			// unless the fee is a goods payment.
			findViewById(R.id.tr_confirm_name).setVisibility(View.VISIBLE);
			findViewById(R.id.tr_confirm_date).setVisibility(View.VISIBLE);
			if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) &&
					mInnerFeeVo.getStatus() != null && mInnerFeeVo.getStatus().equals(InnerFee.Status.approved)) {
				
				if(!ObjectUtils.toString(formatPayMode(mInnerFeeVo.getPayMode())) 
						.equals(getString(R.string.receipt_deductions))) {
					findViewById(R.id.tr_pay_insider_fee).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.tr_pay_insider_fee).setVisibility(View.GONE);
				}
				updateImage.setVisibility(View.VISIBLE);
			} else {
				updateImage.setVisibility(View.GONE);
			}
			
			findViewById(R.id.tr_approved).setVisibility(View.GONE);
		}
		
		// type为53时隐藏修改按钮
		Intent extraIntent = getIntent();
		// Defaults to -1 when the extra is absent. This check runs after both status branches, so
		// type Common.APPROVED hides the edit icon whatever the status decided.
		int extra = extraIntent.getIntExtra("type", -1);
		if(extra == Common.APPROVED) {
			updateImage.setVisibility(View.GONE);
		}
		
		// 未开启审批设置时，货款抵扣的费用不显示审批按钮
		findViewById(R.id.tv_approve).setVisibility(View.VISIBLE);
		if(!canApproveInnerFee) {
			if(mInnerFeeVo.getPayMode() != null 
					&& mInnerFeeVo.getPayMode().equals(InnerFee.PayMode.goodsPayment)) {
				findViewById(R.id.tv_approve).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 费用确认状态
	 * @param feeStatus 费用状态
	 * @return 状态名称
	 */
	private String formatStatus(InnerFee.Status feeStatus) {
		// Maps the three handled statuses to their labels; null or any other constant yields an
		// empty string.
		String status = "";
		if(feeStatus != null) {
			switch (feeStatus) {
				case created:
					status = getString(R.string.created_inner_fee);
					break;
				case approved:
					status = getString(R.string.approved_inner_fee);
					break;
				case finished:
					status = getString(R.string.finished_inner_fee);
					break;
				default:
					break;
			}
		}
		return status;
	}
	
	/**
	 * 费用支付方式
	 * @param innerPayMode 支付方式
	 * @return 支付方式
	 */
	private String formatPayMode(InnerFee.PayMode innerPayMode) {
		
		// The label returned here is also used in visibility checks in initInnerFeeInfo, so
		// changing what goodsPayment maps to changes which buttons appear.
		String innerPayModes = "";
		if(innerPayMode != null) {
			switch (innerPayMode) {
				case goodsPayment:
					innerPayModes = getString(R.string.receipt_deductions);
					break;
				case cash:
					innerPayModes = getString(R.string.cash);
					break;
				case transfer:
					innerPayModes = getString(R.string.bank_transfer);
					break;
				default:
					break;
			}
		}
		return innerPayModes;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.iv_update:
				Bundle b = new Bundle();
				// Type 2 and request code 2 go together: onActivityResult reloads only for request
				// code 2.
				b.putInt("type", 2);
				b.putString("id", getIntent().getStringExtra("id"));
				startActivityForResult(EditInsideFeeActivity.class, b, 2);
				break;
				
			case R.id.tv_approve:
				// 提示框
				showApproveDialog();
				break;
				
			case R.id.tv_reject:
				// Rejecting runs deleteInnerFee through the listener passed to DialogUtils for the
				// yes button.
				DialogUtils.showDialog(getContext(), R.string.reject,
						getString(R.string.dialog_rejected), R.string.yes, R.string.deny,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteInnerFee();
							}
						});
				
				break;
			case R.id.tv_pay:
				DialogUtils.showDialog(getContext(), R.string.pay,
						getString(R.string.dialog_pay), R.string.yes, R.string.deny,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								payInnerFee();
							}
						});
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	/**
	 * 显示审批对话框
	 */
	private void showApproveDialog() {
		// 提示框
		DialogUtils.showDialog(this, R.string.dialog_title_inner_fee_confirm,
				getString(R.string.dialog_title_inner_fee_confirm_tips), 
				R.string.yes, R.string.deny,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads innerFeeVo, so it relies on the details having loaded; an empty id
						// makes the yes button do nothing.
						if(StringUtils.isNotEmpty(innerFeeVo.getId())) {
							// The setting decides the server call: approval when the flag is set,
							// otherwise a plain confirmation.
							if(canApproveInnerFee) {
								approveInnerFee();
							} else {
								confirmInnerFee();
							}
						}
					}
				});
	}
	
	/**
	 * 提交费用支付
	 */
	private void payInnerFee() {
		// On success the screen finishes without calling setResult, unlike deleteInnerFee.
		ConfirmInnerFeeAsyncTask task = new ConfirmInnerFeeAsyncTask(this, innerFeeVo.getId());
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				if (result.getStatus() != AsyncTaskResult.SUCCESS) {
					AsyncTaskUtils.handleMessage(InsiderFeeDetailsActivity.this, result, Common.SAVE);
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, result, R.string.operation_complete));
					InsiderFeeDetailsActivity.this.finish();
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	/**
	 * 审批内部费用
	 */
	private void approveInnerFee() {
		// On success the details are reloaded so the new status redraws the rows and buttons.
		ApproveInnerFeeAsyncTask task = new ApproveInnerFeeAsyncTask(this, innerFeeVo.getId());
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				if (result.getStatus() != AsyncTaskResult.SUCCESS) {
					AsyncTaskUtils.handleMessage(InsiderFeeDetailsActivity.this, result, Common.SAVE);
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, result, R.string.save_success));
					loadInnerFeeDetails();
				}
				dismissLoading();
			}
		});
		task.execute();
	}
	
	/**
	 * 提交费用确认
	 */
	private void confirmInnerFee() {
		// Same server call as payInnerFee, but on success this reloads the details instead of
		// closing the screen.
		ConfirmInnerFeeAsyncTask task = new ConfirmInnerFeeAsyncTask(this, innerFeeVo.getId());
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				if (result.getStatus() != AsyncTaskResult.SUCCESS) {
					AsyncTaskUtils.handleMessage(InsiderFeeDetailsActivity.this, result, Common.SAVE);
				} else {
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, result, R.string.save_success));
					loadInnerFeeDetails();
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request code 2, from the edit screen, triggers a reload; a
		// cancelled edit leaves the shown data as it is.
		if(resultCode == RESULT_OK) {
			if(requestCode == 2) {
				loadInnerFeeDetails();
			}
		}

	}
	
	/**
	 * 删除内部费用
	 */
	public void deleteInnerFee() {
		// On success reports RESULT_OK to the launching screen and closes; on failure the message
		// is handled with the Common.REJECTED context and the screen stays open.
		DeleteInnerFeeAsyncTask task = new DeleteInnerFeeAsyncTask(this, innerFeeVo.getId());
		task.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				if(result.getStatus() != AsyncTaskResult.SUCCESS) {
					AsyncTaskUtils.handleMessage(InsiderFeeDetailsActivity.this, result, Common.REJECTED);
				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, result, R.string.rejected_success));
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		task.execute();
	}

	
	/**
	 * 查询内部费用审批设置
	 */
	private void loadingSettingData() {

		// 执行查询数据加载异步任务
		LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(this, Setting.Code.canApplyInnerFeeandApprove);
		// A failed request, or a reply without a setting, leaves canApproveInnerFee at its
		// previous value, which starts as false.
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
			@Override
			public void action(LoadSettingDetailAsyncTaskResult result) {
				if (result != null) {
					if(result.getStatus() != AsyncTaskResult.SUCCESS) {
						AsyncTaskUtils.handleMessage(InsiderFeeDetailsActivity.this, result, Common.LOAD);
					} else if(result.getSetting() != null){
						// 是否能申请并审批内部费用
						canApproveInnerFee = BooleanUtils.isTrue(result.getSetting().getBooleanValue());
						// Redraws only when the detail load has already stored a fee; otherwise
						// the detail callback later draws with this flag.
						if (innerFeeVo != null) {
							initInnerFeeInfo(innerFeeVo);
						}
					}
				} else {
					// 请求失败信息提示框
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(InsiderFeeDetailsActivity.this, result, R.string.loading_user_fail));
				}
				dismissLoading();
			}
		});
		
		task.execute();
		
	}

	/**
	 * This and the following lifecycle overrides only wrap the super calls with the monitoring
	 * hooks and add no screen behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}

}
