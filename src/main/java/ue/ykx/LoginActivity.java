/*
 * Drives the login screen. It checks the typed phone number and password, runs the login task, and
 * keeps only accounts whose app login authorization is one of four kinds. A single account is used
 * directly; with several, the user picks one. The chosen account is saved as the principal. A
 * disclaimer check may then show a dialog that must be accepted before sync, a salesman's order
 * download and role-permission loading run as chained async callbacks, and the matching main
 * screen opens. currentUser carries the chosen account through those callbacks. The register and
 * reset-password pages return a phone number through onActivityResult and the handler.
 */
package ue.ykx;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadDeleteNoticeAsyncTask;
import ue.core.bas.asynctask.LoadNoticeExistAsyncTask;
import ue.core.bas.asynctask.LoadNoticeExistListAsyncTask;
import ue.core.bas.asynctask.LoadRoleAppPermissionListAsyncTask;
import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.result.LoadNoticeExistListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoadRoleAppPermissionListAsyncTaskResult;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.entity.NoticeExist;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.util.ContextUtils;
import ue.core.common.util.DateUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LabelDialog;
import ue.ykx.util.SelectEnterpriseManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.YkxTextWatcher;

@NBSInstrumented
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static handle to the most recently created login screen, assigned in onCreate.
	 */
	public static Activity INSTANCE;
	public NBSTraceUnit _nbs_trace;
	private EditText userNameEdit;
	private ImageView clearUserNameIcon;
	private ImageView showPasswordIcon;
	private ImageView clearPasswordIcon;
	private EditText passwordEdit;
	private TextView loginButton;
	private TextView registerButton;
	private TextView forgetPasswordButton;
	/**
	 * Set only once the login result yields an account. loginAndSync, autoDownloadOrders,
	 * loadPermissions and navigateToMain all read it, so they must run after that selection.
	 */
	private EnterpriseUserVo currentUser;
	/**
	 * Created on the first multi-account login and reused for later ones.
	 */
	private SelectEnterpriseManager enterpriseSelectManager;
	/**
	 * Written by onActivityResult and read by the handler when message 123 arrives.
	 */
	private String phoneNumber = "";
	/**
	 * True while the password field masks its text; the eye icon flips it together with the
	 * transformation method.
	 */
	private boolean passwordHidden = true;
	private String lastUserName = "";// 之前登录的用户手机号
	/**
	 * 此方法用于接受从RegisterActivity.class (注册页面返回的手机号)
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 123) {
				if (StringUtils.isNotEmpty(phoneNumber)) {
					userNameEdit.setText(phoneNumber);
					// The returned number may belong to another account, so the old password is
					// dropped.
					passwordEdit.setText("");
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The trace starts before super.onCreate so that layout inflation falls inside it;
		// activityCreateEndIns closes it after initViews.
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		INSTANCE = this;
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	public void initViews() {
		// When Urls.HOST equals one particular host, the title also carries the develop-version
		// label; otherwise it shows the app name alone.
		if (Urls.HOST.equals("sit.company.example")) {
			setTitle(R.string.ykx, this.getString(R.string.develop_version));
		} else {
			setTitle(R.string.ykx);
		}
		userNameEdit = (EditText) findViewById(R.id.et_user);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		passwordEdit.setRawInputType(Configuration.KEYBOARD_QWERTY);
		clearUserNameIcon = (ImageView) findViewById(R.id.iv_cancel);
		showPasswordIcon = (ImageView) findViewById(R.id.iv_show_password);
		clearPasswordIcon = (ImageView) findViewById(R.id.iv_cancel_password);
		// Restores the user name saved by the last login attempt, or empty if none was saved or it
		// was cleared with the clear icon.
		lastUserName = SharedPreferencesUtils
				.getString(this, "user", "last_time_user_name", "");
		userNameEdit.setText(StringUtils.trimToEmpty(lastUserName));
		loginButton = (TextView) findViewById(R.id.tv_login);
		registerButton = (TextView) findViewById(R.id.tv_register);
		forgetPasswordButton = (TextView) findViewById(R.id.tv_forget_paw);
		initClick();
		setupInputListeners();

		// The text watcher is attached after the restored name is set, so it never saw that text;
		// this check shows the clear icon for a prefilled name.
		if (userNameEdit.getText().length() > 0) {
			clearUserNameIcon.setVisibility(View.VISIBLE);
		}
	}

	private void initClick() {
		loginButton.setOnClickListener(this);
		showPasswordIcon.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetPasswordButton.setOnClickListener(this);

	}

	private void setupInputListeners() {
		// The clear icon follows the text length: shown for one or more characters, hidden at
		// zero.
		userNameEdit.addTextChangedListener(new YkxTextWatcher() {

			@Override
			public void input(String cs, int start, int before,
					int count) {
				int length = cs.length();
				if (length > 0) {
					clearUserNameIcon.setVisibility(View.VISIBLE);
				} else {
					clearUserNameIcon.setVisibility(View.GONE);
				}
			}
		});
		// On focus change the icon shows only while the field is focused and non-empty. Leaving
		// the field hides it even when text remains.
		userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && userNameEdit.getText().length() > 0) {
					clearUserNameIcon.setVisibility(View.VISIBLE);
				} else {
					clearUserNameIcon.setVisibility(View.GONE);
				}
			}
		});
		clearUserNameIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				userNameEdit.setText("");
				// Clearing also forgets the saved name, so the next launch starts with an empty
				// field.
				SharedPreferencesUtils.remove(LoginActivity.this, "user",
						"last_time_user_name");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		passwordEdit.addTextChangedListener(new YkxTextWatcher() {

			@Override
			public void input(String cs, int start, int before,
					int count) {
				int length = cs.length();
				if (length > 0) {
					clearPasswordIcon.setVisibility(View.VISIBLE);
				} else {
					clearPasswordIcon.setVisibility(View.GONE);
				}
			}
		});
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && passwordEdit.getText().length() > 0) {
					clearPasswordIcon.setVisibility(View.VISIBLE);
				} else {
					clearPasswordIcon.setVisibility(View.GONE);
				}
			}
		});
		clearPasswordIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				passwordEdit.setText("");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// One intent serves both the register and reset links. Both open RegisterActivity with
		// request code 1 and differ only in the url and title extras, so onActivityResult treats
		// their results alike.
		Intent intent = new Intent(this, RegisterActivity.class);
		switch (v.getId()) {
		case R.id.tv_login:
			initLogin();
			break;
		case R.id.iv_show_password:
			// Switches between plain and masked text. The selection is then moved to the end of
			// the text so the cursor stays after the last character either way.
			if (passwordHidden) {
				passwordEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				showPasswordIcon.setImageDrawable(getResources().getDrawable(
						R.mipmap.eyes_blue));
				passwordEdit.setSelection(passwordEdit.getText().length());
				passwordHidden = false;
			} else {
				passwordEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				showPasswordIcon.setImageDrawable(getResources().getDrawable(
						R.mipmap.eyes_gray));
				passwordEdit.setSelection(passwordEdit.getText().length());
				passwordHidden = true;
			}
			break;
		case R.id.tv_register:
			intent.putExtra("url", Urls.ENTERPRISE_REGESTER_URL);
			intent.putExtra("title", R.string.enterprise_register);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_forget_paw:
			intent.putExtra("url", Urls.PASSWORD_RESET_URL);
			intent.putExtra("title", R.string.reset_password);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * 登录
	 */
	public void initLogin() {
		// The user name is checked first, then the password; only one toast is shown even when
		// both are empty.
		final String userNameStr = userNameEdit.getText().toString();
		String passwordStr = passwordEdit.getText().toString();
		if (StringUtils.isEmpty(userNameStr)) {
			ToastUtils.showLong(R.string.user_not_null);
		} else if (StringUtils.isEmpty(passwordStr)) {
			ToastUtils.showLong(R.string.password_not_null);
		} else {// 登录
			// The name is saved before the network call, so it is remembered even if the login
			// fails.
			SharedPreferencesUtils.putString(this, "user",
					"last_time_user_name", userNameStr);
			// This loading indicator stays up until one of the later result, dialog or sync
			// branches dismisses it.
			showCancelableLoading(R.string.common_login);
			loadingData(userNameStr, passwordStr);
		}
	}

	public void loadingData(String userNameStr, String passwordStr) {
		LoginAsyncTask loginTask = new LoginAsyncTask(this, userNameStr,
				passwordStr);
		loginTask
				.setAsyncTaskCallback(new AsyncTaskCallback<LoginAsyncTaskResult>() {
					@Override
					public void action(LoginAsyncTaskResult result) {
						switch (result.getStatus()) {
						case AsyncTaskResult.SUCCESS:
							final List<EnterpriseUserVo> users = new ArrayList<>();
							// Accounts with any other authorization, or none, are dropped; calling
							// equals on the constants means a null value is simply rejected.
							// Example: accounts with mgmtApp, null and salesmanApp leave two,
							// which leads to the selection dialog.
							for (EnterpriseUserVo user : result
									.getEnterpriseUsers()) {
								if (LoginAuthorization.mgmtApp.equals(user
										.getAppLoginAuthorization())
										|| LoginAuthorization.salesmanApp
												.equals(user
														.getAppLoginAuthorization())
										|| LoginAuthorization.logisticsApp
												.equals(user
														.getAppLoginAuthorization())
										|| LoginAuthorization.customerApp
												.equals(user
														.getAppLoginAuthorization())) {
									users.add(user);
								}
							}

							// Exactly one usable account skips the selection and goes straight to
							// the disclaimer check.
							if (users.size() == 1) {
								currentUser = users.get(0);
								PrincipalUtils.save(getApplication(),
										currentUser, false);
								checkDisclaimer(currentUser.getId(), users,
										result);
							} else if (users.size() > 1) {
								if (enterpriseSelectManager == null) {
									enterpriseSelectManager = new SelectEnterpriseManager(
											LoginActivity.this);
								}
								enterpriseSelectManager
										.show(users,
												new SelectEnterpriseFragment.Callback() {
													@Override
													public boolean callback(
															EnterpriseUserVo user) {
														// A null selection only shows a toast, and no login
														// step follows.
														if (user != null) {
															currentUser = user;
															PrincipalUtils
																	.save(getApplication(),
																			currentUser,
																			false);
															checkDisclaimer(
																	currentUser
																			.getId(),
																	users,
																	result);
														} else {
															ToastUtils
																	.showShort(R.string.toast_load_enterprise_error);
														}
														return true;
													}
												});
								dismissLoading();
							} else {
								// Zero usable accounts: the result message, or the
								// no-authorization text, is shown and the user stays here.
								ToastUtils
										.showShort(AsyncTaskUtils
												.getMessageString(LoginActivity.this,
														result,
														R.string.no_login_authorization));
								dismissLoading();
							}
							break;
						// Every error branch shows a toast and removes the loading indicator so
						// another attempt can be made.
						case LoginAsyncTaskResult.ERROR_LOGIN:
							ToastUtils.showLong(AsyncTaskUtils
									.getMessageString(LoginActivity.this,
											result,
											R.string.user_or_password_incorrect));
							dismissLoading();
							break;
						case AsyncTaskResult.ERROR_DB:
							ToastUtils.showLong(AsyncTaskUtils
									.getMessageString(LoginActivity.this,
											result, R.string.db_login_fail));
							dismissLoading();
							break;
						default:
							AsyncTaskUtils.handleMessage(LoginActivity.this,
									result, Common.LOAD);
							dismissLoading();
							break;
						}
					}
				});
		loginTask.execute();
	}

	private void checkDisclaimer(final String enterpriseId,
			final List<EnterpriseUserVo> users, final LoginAsyncTaskResult result) {
		// Asks whether a disclaimer notice exists for the chosen enterprise. A count of "true"
		// loads the notice; any other non-empty count continues straight to loginAndSync. A null
		// result or an empty count starts neither step.
		LoadNoticeExistListAsyncTask task = new LoadNoticeExistListAsyncTask(
				LoginActivity.this, enterpriseId, NoticeExist.Type.disclaimer);
		task.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeExistListAsyncTaskResult>() {
			@Override
			public void action(LoadNoticeExistListAsyncTaskResult NoticeResult) {
				if (NoticeResult != null) {
					if (StringUtils.isNotEmpty(NoticeResult.getCount())) {
						switch (NoticeResult.getCount()) {
						case "true":
							loadNoticeExist(enterpriseId, users, result);
							break;
						default:
							loginAndSync(users, result);
							break;
						}
					}
				}
			}
		});
		task.execute();
	}

	private void loadNoticeExist(final String enterpriseId,
			final List<EnterpriseUserVo> users,
			final LoginAsyncTaskResult result) {
		// The count returned here is handed to the dialog's loadUrl, so in this call it carries
		// the notice location, not a number.
		LoadNoticeExistAsyncTask task1 = new LoadNoticeExistAsyncTask(
				LoginActivity.this);
		task1.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeExistListAsyncTaskResult>() {
			@Override
			public void action(LoadNoticeExistListAsyncTaskResult NoticeResult) {
				if (NoticeResult != null) {
					if (StringUtils.isNotEmpty(NoticeResult.getCount())) {
						showDisclaimerDialog(enterpriseId, users, result,
								NoticeResult.getCount());
					}
				}
			}
		});
		task1.execute();
	}

	private void showDisclaimerDialog(final String enterpriseId,
			final List<EnterpriseUserVo> users, final LoginAsyncTaskResult result,
			String count) {
		// Position 0 accepts: the enterprise's disclaimer notice is deleted and login continues.
		// Any other position only removes the loading indicator and stays on this screen.
		LabelDialog dialog = new LabelDialog(LoginActivity.this);
		dialog.loadUrl(count);
		dialog.setOnSelectLickLister(new LabelDialog.SelectOnclickLister() {

			@Override
			public void onclick(DialogInterface dialog, int position) {
				dialog.dismiss();
				if (position == 0) {
					// The delete runs as its own task; loginAndSync starts without waiting for it.
					deleteNotice(enterpriseId);
					loginAndSync(users, result);
				} else {
					dismissLoading();
				}
			}
		});
		dialog.show();
	}

	/**
	 * login() here only closes a main screen left over from a logout. Customer-app accounts then
	 * stop with a toast. All others run a full sync followed by the salesman order download.
	 */
	private void loginAndSync(List<EnterpriseUserVo> users,
			LoginAsyncTaskResult result) {
		showCancelableLoading(R.string.common_sync);
		if (users.size() == 1) {
			login();
			if (LoginAuthorization.customerApp.equals(currentUser
					.getAppLoginAuthorization())) {
				ToastUtils
						.showShort(AsyncTaskUtils
								.getMessageString(LoginActivity.this,
										result,
										R.string.no_login_authorization));
				dismissLoading();
			} else {
				setLoadingMessage(R.string.common_sync_data);
				updateLoadingMessage(R.string.common_sync_data_slow);
				syncData();
				autoDownloadOrders();
			}
			// With one account the stored enterprise list is emptied. With several, the whole
			// filtered list is stored as JSON under the same key.
			SharedPreferencesUtils.putString(LoginActivity.this, "user",
					"enterprise_array", "");
		} else {
			login();
			if (LoginAuthorization.customerApp.equals(currentUser
					.getAppLoginAuthorization())) {
				ToastUtils
						.showShort(R.string.no_login_authorization);
				dismissLoading();
			} else {
				showCancelableLoading(R.string.common_sync_data);
				updateLoadingMessage(R.string.common_sync_data_slow);
				syncData();
				autoDownloadOrders();
			}
			SharedPreferencesUtils.putString(LoginActivity.this, "user",
					"enterprise_array", JSONUtils.toJSONString(users));
		}
	}

	private void deleteNotice(String enterpriseId) {
		LoadDeleteNoticeAsyncTask task1 = new LoadDeleteNoticeAsyncTask(
				LoginActivity.this, enterpriseId, NoticeExist.Type.disclaimer);
		task1.setAsyncTaskCallback(new AsyncTaskCallback<LoadNoticeExistListAsyncTaskResult>() {
			@Override
			public void action(LoadNoticeExistListAsyncTaskResult NoticeResult) {
				if (NoticeResult != null) {
					if (StringUtils.isNotEmpty(NoticeResult.getCount())) {
						switch (NoticeResult.getCount()) {
						case "删除成功":
							break;
						default:
							break;
						}
					}
				}
			}
		});
		task1.execute();
	}

	/**
	 * 自动补全订单
	 */
	private void autoDownloadOrders() {
		// Runs only for salesman accounts. By default the range runs from
		// DateUtils.getFirstSecondOfSevenMonth to the last second of today.
		if (currentUser.getAppLoginAuthorization().equals(
				LoginAuthorization.salesmanApp)) {
			Date startDate = DateUtils.getFirstSecondOfSevenMonth();
			Date endDate = DateUtils.getLastSecondOfToday();

			SharedPreferences preferences = getSharedPreferences(
					"temp_automatic_download", Context.MODE_PRIVATE);
			String strTime = preferences.getString("temp_automatic_download",
					"");
			// A non-blank temp_automatic_download value replaces the start with
			// getFirstSecondOfAnyDay of that number. parseInt throws NumberFormatException for
			// text that is not an integer.
			if (StringUtils.isNotBlank(strTime)) {

				startDate = DateUtils.getFirstSecondOfAnyDay(Integer
						.parseInt(strTime));
				endDate = DateUtils.getLastSecondOfToday();
			}
			downloadOrdersInRange(startDate.getTime(), endDate.getTime());
		}
	}

	public void syncData() {
		// The true flag selects the full data sync. Only success goes on to load permissions;
		// every outcome reaches dismissLoading.
		SyncAsyncTask syncAsyncTask = new SyncAsyncTask(LoginActivity.this, true);
		syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							LoginActivity.this, result, R.string.sync_success));
					loadPermissions();
					break;
				case AsyncTaskResult.ERROR_NETWORK:
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							LoginActivity.this, result,
							R.string.toast_network_error));
					break;
				case AsyncTaskResult.ERROR:
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							LoginActivity.this, result,
							R.string.toast_sync_fail));
					break;
				}
				dismissLoading();
			}
		});
		syncAsyncTask.execute();
	}

	/**
	 * 加载权限
	 */
	private void loadPermissions() {
		showLoading(R.string.common_loading_permission);
		// Permissions are fetched for the chosen account's role, so currentUser must already be
		// set.
		EnterpriseUser.Role role = currentUser.getRole();
		LoadRoleAppPermissionListAsyncTask loadPermissionTask = new LoadRoleAppPermissionListAsyncTask(
				LoginActivity.this, role);
		loadPermissionTask
				.setAsyncTaskCallback(new AsyncTaskCallback<LoadRoleAppPermissionListAsyncTaskResult>() {
					@Override
					public void action(LoadRoleAppPermissionListAsyncTaskResult result) {
						dismissLoading();
						// A null result still opens the main screen. A success stores a non-null
						// permission list before navigating. Failures show a toast and stay here.
						if (result != null) {
							switch (result.getStatus()) {
							case AsyncTaskResult.SUCCESS:
								List<RoleAppPermission> permissions = result
										.getRoleAppPermissions();
								if (permissions != null) {
									PrincipalUtils
											.setRoleAppPermissionList(permissions);
								}
								navigateToMain();
								break;
							case AsyncTaskResult.ERROR_NETWORK:
								ToastUtils.showLocation("获取禁用列表失败,请重新登录");
								break;
							default:
								ToastUtils.showLocation("获取禁用列表失败,请重新登录");
								break;
							}
						} else {
							navigateToMain();
						}
					}

				});
		loadPermissionTask.execute();
	}

	/**
	 * 页面跳转
	 */
	private void navigateToMain() {
		// The mobile number, when present, becomes the monitoring agent's user identifier.
		if (currentUser != null
				&& StringUtils.isNotEmpty(currentUser.getMobile())) {
			NBSAppAgent.setUserIdentifier(currentUser.getMobile());
		}
		initPrintMode(this);

		// Routes by authorization. Each of the three app kinds records the user activity, opens
		// its main screen and finishes this one so Back does not return to login. Any other value
		// only shows a toast.
		if (currentUser.getAppLoginAuthorization().equals(
				LoginAuthorization.mgmtApp)) {// 管理APP登录
			ContextUtils.saveUserActivityRecord(this);
			startActivity(MainBossActivity.class);
			finish();
		} else if (currentUser.getAppLoginAuthorization().equals(
				LoginAuthorization.salesmanApp)) {// 业务APP登录
			ContextUtils.saveUserActivityRecord(this);
			startActivity(MainActivity.class);
			finish();
		} else if (currentUser.getAppLoginAuthorization().equals(
				LoginAuthorization.logisticsApp)) {// 物流APP登录
			ContextUtils.saveUserActivityRecord(this);
			startActivity(LogisticalMainActivity.class);
			finish();
		} else {
			ToastUtils.showShort(R.string.no_login_authorization);
		}
	}

	@Override
	public void onBackKey() {
		super.onBackKey();
		login();
		System.exit(0);
		finish();
	}

	/**
	 * Performs no authentication. It reads the isLogout flag and the login_authorization extra
	 * from the starting intent. On logout it finishes the main-screen instance that matches the
	 * previous authorization; a missing or unknown authorization finishes none.
	 */
	public void login() {
		Intent intent = getIntent();
		Boolean bLogout = intent.getBooleanExtra("isLogout", false);
		LoginAuthorization loginAuthorization = (LoginAuthorization) intent
				.getSerializableExtra("login_authorization");
		if (bLogout) {
			if (LoginAuthorization.mgmtApp.equals(loginAuthorization)) {
				if (MainBossActivity.INSTANCE != null) {
					MainBossActivity.INSTANCE.finish();
				}
			} else if (LoginAuthorization.salesmanApp
					.equals(loginAuthorization)) {
				if (MainActivity.INSTANCE != null) {
					MainActivity.INSTANCE.finish();
				}
			} else if (LoginAuthorization.logisticsApp.equals(loginAuthorization)) {
				if (LogisticalMainActivity.INSTANCE != null) {
					LogisticalMainActivity.INSTANCE.finish();
				}
			}else if (LoginAuthorization.customerApp.equals(loginAuthorization)) {
				if (NewMainCustomerActivity.INSTANCE != null) {
					NewMainCustomerActivity.INSTANCE.finish();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled. The number is stored first, and the
		// fields are updated when the handler processes message 123.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			ToastUtils.showShort(R.string.operation_complete);
			phoneNumber = data.getStringExtra("phoneNumber");
			handler.sendEmptyMessage(123);
		}
	}

	/**
	 * Downloads orders backwards from endTime in windows of at most 691200000 ms, one task at a
	 * time, recursing on the remainder. Example with D = 86400000: start 0, end 20D. The first
	 * window is [12D, 20D]; the next is [4D-1, 12D-1]; the last is [0, 4D-2]. The following call
	 * sees end -1 < start 0 and stops after three requests.
	 */
	private void downloadOrdersInRange(final long startTime, final long endTime) {
		if (startTime > endTime) {
			return;
		}
		long tempStartTime;
		// download at most eight days per request
		if (endTime - startTime <= 691200000L) {
			tempStartTime = startTime;
		} else {
			tempStartTime = endTime - 691200000L;

		}
		final long finalTempStartTime = tempStartTime;
		SyncAsyncTask syncAsyncTask = new SyncAsyncTask(LoginActivity.this,
				finalTempStartTime, endTime);
		syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
				case AsyncTaskResult.SUCCESS:
					// Only a success continues with the older part; a network or database error
					// shows a toast and ends the chain.
					downloadOrdersInRange(startTime, finalTempStartTime - 1);
					break;
				case AsyncTaskResult.ERROR_NETWORK:
					ToastUtils.showShort(AsyncTaskUtils.getMessageString(
							LoginActivity.this, result,
							R.string.network_req_error_order_download_fail));
					break;
				case AsyncTaskResult.ERROR:
					ToastUtils
							.showShort(AsyncTaskUtils.getMessageString(
									LoginActivity.this, result,
									R.string.db_error_order_download_fail));
					break;
				}
			}
		});
		syncAsyncTask.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports the key press to the monitoring agent, then keeps the default handling.
		NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Each lifecycle override brackets the super call with agent begin and end calls so the
		// step's duration is measured.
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
		// Tells the agent's state monitor this screen started before the default start runs.
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		// Tells the state monitor this screen stopped before the default stop runs.
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
