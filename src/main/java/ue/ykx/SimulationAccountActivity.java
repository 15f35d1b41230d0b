/*
 * Collects a mobile number and a verification code for the experience login: one button requests a
 * code and the other submits both. onClick reads both fields on every press and validates them in
 * order before starting an async task behind a loading dialog. Each task callback shows a message
 * based on the status and then dismisses the dialog. A successful send starts a countdown bound to
 * the code button, kept in countDownTimer so onDestroy can cancel it. A successful login with a
 * non-empty account list stores it on the application object and opens role selection, finishing
 * this screen.
 */
package ue.ykx;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.ExperienceLoginAsyncTask;
import ue.core.bas.asynctask.SendExperienceCaptchaAsyncTask;
import ue.core.bas.asynctask.result.ExperienceLoginAsyncTaskResult;
import ue.core.bas.asynctask.result.SendExperienceCaptchaAsyncTaskResult;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.TimeCountUtil;
import ue.ykx.util.ToastUtils;

/**
 * 模拟账号登陆 输入手机号和验证码
 */
@NBSInstrumented
public class SimulationAccountActivity extends BaseActivity implements View.OnClickListener {
	
	public NBSTraceUnit _nbs_trace;
	private String mobile; // 手机号
	private String code; // 验证码
	private EditText mobileInput; // 手机号输入框
	private EditText codeInput; // 验证码输入框
	private Button getCodeButton; // 获取验证码按钮
	/**
	 * Null until the first successful send and replaced by each later one.
	 */
	private TimeCountUtil countDownTimer; // 倒计时操作类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simulation_account);
		initView();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// 设置标题
		setTitle(R.string.simulation_account);
		// 设置后退键
		showBackKey();
		// 初始化输入框
		initEditText();
		// 初始化点击事件
		initClick();
	}
	
	/**
	 * 初始化输入框
	 */
	private void initEditText() {
		mobileInput = (EditText) findViewById(R.id.et_mobile);
		codeInput = (EditText) findViewById(R.id.et_code);
		getCodeButton = (Button) findViewById(R.id.btn_get_code);
	}
	
	/**
	 * 初始点击事件
	 */
	private void initClick() {
		// Both buttons share onClick, which switches on the view id.
		setViewClickListener(R.id.btn_get_code, this);
		setViewClickListener(R.id.btn_ie, this);
	}
	
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Both values are read on either button, so the mobile check is identical on both paths.
		mobile = ObjectUtils.toString(mobileInput.getText());
		code = ObjectUtils.toString(codeInput.getText());
		
		switch (v.getId()) {
		case R.id.btn_get_code: // 获取验证码
			// Checks run in order: empty, then the format via FieldLengthLimit.isMobile. The first
			// check that fails shows its toast and no request is sent.
			if (StringUtils.isEmpty(mobile)) {
				ToastUtils.showLong(R.string.mobile_not_null); // 提示手机号不能为空
			} else if (!FieldLengthLimit.isMobile(mobile)) {
				ToastUtils.showLong(R.string.mobile_fail); // 提示手机号格式错误
			} else {
				showLoading(R.string.common_send_code); // 发送验证码中...
				sendCaptcha(mobile); // 异步发送验证码
			}
			break;

		case R.id.btn_ie: // 体验渠道
			if (StringUtils.isEmpty(mobile)) {
				ToastUtils.showLong(R.string.mobile_not_null); // 提示手机号不能为空
			} else if (!FieldLengthLimit.isMobile(mobile)) {
				ToastUtils.showLong(R.string.mobile_fail); // 提示手机号格式错误
			} else if (StringUtils.isEmpty(code)) {
				ToastUtils.showLong(R.string.code_not_null); // 提示验证码不能为空
			} else {
				// Unlike the send path, this uses the default loading message.
				showLoading();
				login(mobile, code);
			}
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	/**
	 * 发送验证码
	 * @param mobile
	 */
	private void sendCaptcha(String mobile) {
		// The task runs asynchronously; the loading dialog shown in onClick stays up until action
		// receives the result.
		SendExperienceCaptchaAsyncTask task = new SendExperienceCaptchaAsyncTask(this,
				mobile);
		task.setAsyncTaskCallback(new AsyncTaskCallback<SendExperienceCaptchaAsyncTaskResult>() {
			
			@Override
			public void action(SendExperienceCaptchaAsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							SimulationAccountActivity.this, result, R.string.send_success)); // 提示发送成功
					// 启动倒计时
					countDownTimer = new TimeCountUtil(SimulationAccountActivity.this,
							getCodeButton, 91000L, 1000L);
					countDownTimer.start();
					break;

				case AsyncTaskResult.ERROR_NETWORK: 
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							SimulationAccountActivity.this, result, R.string.toast_network_error)); // 提示网络错误
					break;

				default:
					// Any status other than SUCCESS and ERROR_NETWORK shows the send-failed
					// message.
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							SimulationAccountActivity.this, result, R.string.send_fail)); // 提示发送失败
					break;
				}
				dismissLoading();
			}
		});
		task.execute();
	}
	
	/**
	 * 登陆
	 * @param mobile
	 * @param code
	 */
	private void login(String mobile, String code) {
		ExperienceLoginAsyncTask task = new ExperienceLoginAsyncTask(this, mobile, code);
		task.setAsyncTaskCallback(new AsyncTaskCallback<ExperienceLoginAsyncTaskResult>() {
			
			@Override
			public void action(ExperienceLoginAsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					// 获得用户的所有可登陆的角色list
					List<EnterpriseUserVo> enterpriseUser = result.getEnterpriseUser();
					Intent intent = new Intent();
					// A null or empty list leaves the user on this screen with no message; only
					// the loading dialog is dismissed.
					if (CollectionUtils.isNotEmpty(enterpriseUser)) {
						((YkxApplication) getApplication()).setExperienceUserList(enterpriseUser);
						// 如果有，则跳转至选择身份界面
						intent.setClass(SimulationAccountActivity.this, 
								ExperienceSelectRoleActivity.class);
						startActivity(intent);
						// Finishing removes this screen, so going back from role selection does
						// not return here.
						SimulationAccountActivity.this.finish();
					}
					break;
					
				case AsyncTaskResult.ERROR_NETWORK: 
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							SimulationAccountActivity.this, result, R.string.toast_network_error)); // 提示网络错误
					break;
					
				default:
					// Any non-success, non-network status is reported as a wrong verification
					// code.
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							SimulationAccountActivity.this, result, R.string.verification_code_error)); // 提示验证码错误
					break;
				}
				dismissLoading();
			}
		});
		task.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// No key handling beyond instrumentation; the default back behaviour applies.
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

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so the countdown on the button stops with the screen;
		// the field is null if no code was ever sent successfully.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}
}
