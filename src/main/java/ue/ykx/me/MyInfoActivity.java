/*
 * Shows and edits the signed-in user's profile. onCreate binds the views and starts an
 * asynchronous detail load for the current principal's id. The load's callback fills the form,
 * stores the returned user and sets dataLoaded. Saving works only after that: it copies the form
 * values back into the same loaded user object, sends it in an update task, and closes the screen
 * on success. Three sex check boxes share one listener that keeps them mutually exclusive, and the
 * lifecycle overrides wrap the framework calls in tracing hooks.
 */
package ue.ykx.me;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadEnterpriseUserDetailAsyncTask;
import ue.core.bas.asynctask.UpdateEnterpriseUserAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.ValidationUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 我的资料
 */
@NBSInstrumented
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public trace handle for the instrumentation hooks; nothing in this class reads or writes it.
     */
    public NBSTraceUnit _nbs_trace;
    /**
     * Manages the error view over the profile scroll view: it is shown with a retry listener when
     * loading fails and hidden after a successful load.
     */
    private LoadErrorViewManager loadErrorViewManager;
    private EditText nameEditText, mobileEditText, qqEditText, emailEditText,departmentEditText,roleEditText; // 姓名, 手机号码, QQ, 邮箱,部门,角色,
    private TextView warehouseTextView;
    private CheckBox maleCheckBox, femaleCheckBox, secrecyCheckBox; // 男复选框, 女复选框, 保密复选框
    private TextView brandTextView;
    /**
     * Set only by a successful load with a non-null user; save() changes and resends this same
     * object.
     */
    private EnterpriseUserVo enterpriseUser; // 用户
    /**
     * Null means the secrecy choice or an empty stored value; otherwise it holds the localized
     * male or female string.
     */
    private String sex; // 性别
    /**
     * Gates saving: it becomes true only after a load returns a non-null user, and goes back to
     * false when a load ends with a non-success status.
     */
    private boolean dataLoaded; // 数据已载入
    /**
     * Department id taken from the loaded user and written back unchanged on save; the department
     * text box holds the name, which save() does not read.
     */
    private String department;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        initView();
        // Loading starts at once, and the save button does nothing until its callback succeeds.
        loadingData();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    
    /**
     * 初始化视图
     */
    private void initView() {
		setTitle(R.string.my_info);
        loadErrorViewManager = new LoadErrorViewManager(this, findViewById(R.id.sv_my_info));
        showBackKey();
        initEditText();
        initSexCheckBoxes();
        initClick();
        brandTextView = (TextView) findViewById(R.id.txt_brand);
        warehouseTextView = (TextView) findViewById(R.id.txt_warehouse);
        // The warehouse and brand rows appear only when the last-used value stored for the
        // principal is non-empty; a null or empty value hides the row.
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastWarehouse(this))) {
        	findViewById(R.id.tr_warehouse).setVisibility(View.VISIBLE);
        	warehouseTextView.setText(PrincipalUtils.getLastWarehouse(this));
        } else {
        	findViewById(R.id.tr_warehouse).setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(PrincipalUtils.getLastBrand(this))) {
        	findViewById(R.id.tr_brand).setVisibility(View.VISIBLE);
        	brandTextView.setText(PrincipalUtils.getLastBrand(this));
        } else {
        	findViewById(R.id.tr_brand).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化文本框
     */
    private void initEditText() {
        nameEditText = (EditText) findViewById(R.id.et_name);
       
        departmentEditText=(EditText) findViewById(R.id.et_department);
        roleEditText=(EditText) findViewById(R.id.et_role);
        
        mobileEditText = (EditText) findViewById(R.id.et_mobile);
        qqEditText = (EditText) findViewById(R.id.et_qq);
        emailEditText = (EditText) findViewById(R.id.et_email);
    }

    /**
     * 初始化性别复选框
     */
    private void initSexCheckBoxes() {
        maleCheckBox = (CheckBox) findViewById(R.id.cb_male);
        femaleCheckBox = (CheckBox) findViewById(R.id.cb_female);
        secrecyCheckBox = (CheckBox) findViewById(R.id.cb_secrecy);
        // All three boxes share one listener, so every check goes through selectSex.
        maleCheckBox.setOnCheckedChangeListener(sexCheckedListener);
        femaleCheckBox.setOnCheckedChangeListener(sexCheckedListener);
        secrecyCheckBox.setOnCheckedChangeListener(sexCheckedListener);
    }

    /** 性别勾选事件监听器 */
    private CheckBox.OnCheckedChangeListener sexCheckedListener = new CheckBox.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
            // When selectSex clears the other boxes, those changes arrive with checked false and
            // are ignored, so only a new selection gets past this test.
            if (checked) {
            	selectSex(buttonView);
            }
        }
    };

    /**
     * 选择性别
     * 
     * @param checkBox 复选框
     */
    private void selectSex(CompoundButton checkBox) {
        // All three are cleared and then the chosen one is checked again, so exactly one stays
        // checked.
        maleCheckBox.setChecked(false);
        femaleCheckBox.setChecked(false);
        secrecyCheckBox.setChecked(false);
        checkBox.setChecked(true);
        maleCheckBox.setClickable(true);
        femaleCheckBox.setClickable(true);
        secrecyCheckBox.setClickable(true);
        // The chosen box is made unclickable so the user cannot uncheck it and leave no choice;
        // the other two stay clickable for switching.
        checkBox.setClickable(false);
        // Example: tapping the secrecy box leaves sex null, so save sends no sex value.
        if (checkBox.equals(maleCheckBox)) {
            sex = getString(R.string.male);
        } else if (checkBox.equals(femaleCheckBox)) {
            sex = getString(R.string.female);
        } else if (checkBox.equals(secrecyCheckBox)) {
            sex = null;
        }
    }

    /**
     * 初始化事件
     */
    private void initClick() {
    	setViewClickListener(R.id.iv_save, this);
    }
    
    /**
     * 加载数据
     */
    private void loadingData() {
		// The load is keyed by the current principal's id.
		LoadEnterpriseUserDetailAsyncTask loadEnterpriseUserDetailAsyncTask = new LoadEnterpriseUserDetailAsyncTask(this, PrincipalUtils.getId(this));
		loadEnterpriseUserDetailAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseUserDetailAsyncTaskResult>() {
			@Override
			public void action(LoadEnterpriseUserDetailAsyncTaskResult asyncTaskResult) {
				if (asyncTaskResult != null) {
					// A non-success status goes to the shared handler, whose error callback shows
					// the retry view and clears dataLoaded so save stays disabled.
					if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) { // 不成功
						AsyncTaskUtils.handleMessage(MyInfoActivity.this, asyncTaskResult, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
							@Override
							public void loadError(String message) {
								showLoadError(message);
								dataLoaded = false;
							}
						});
					} else { // 成功
						enterpriseUser = asyncTaskResult.getEnterpriseUser();
						// A success without a user only shows a toast; dataLoaded keeps its
						// previous value and no error view appears.
						if (enterpriseUser != null) {
							fillUserInfo(enterpriseUser); // 填充用户信息
							dataLoaded = true;
							loadErrorViewManager.hide();
						} else {
							ToastUtils.showLong(AsyncTaskUtils.getMessageString(MyInfoActivity.this, asyncTaskResult, R.string.loading_fail));
						}
					}
				} else {
					// A null result shows both the error view with retry and a long toast, with
					// the loading-fail string passed as the default message.
					showLoadError(AsyncTaskUtils.getMessageString(MyInfoActivity.this, asyncTaskResult, R.string.loading_fail));
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(MyInfoActivity.this, asyncTaskResult, R.string.loading_fail));
				}
				// This runs on every branch, so the indicator from loadingData or from a retry
				// click is dismissed each time.
				dismissLoading();
			}
			private void showLoadError(String message) {
				loadErrorViewManager.show(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						// A retry runs the whole load again, which registers a fresh callback.
						showLoading();
						loadingData();
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			}
		});
		// The task is started first and the loading indicator shown after; the callback's
		// dismissLoading hides it.
		loadEnterpriseUserDetailAsyncTask.execute();
		showLoading();
    }
    
    /**
     * 填充用户信息
     * 
     * @param user 用户
     */
    private void fillUserInfo(EnterpriseUserVo user) {
        // trimToEmpty turns null fields into empty text and strips surrounding spaces.
        nameEditText.setText(StringUtils.trimToEmpty(user.getName()));
        departmentEditText.setText(StringUtils.trimToEmpty(user.getDepartmentName()));
        department=user.getDepartment();
        roleEditText.setText(Utils.getString(this, user.getRole()));        
        mobileEditText.setText(StringUtils.trimToEmpty(user.getMobile()));
        qqEditText.setText(StringUtils.trimToEmpty(user.getQq()));
        emailEditText.setText(StringUtils.trimToEmpty(user.getEmail()));
        // Checking a box fires the shared listener, which runs selectSex and sets sex too, so the
        // assignments here repeat it. A stored sex that matches neither localized string checks no
        // box and leaves sex unchanged.
        if (user.getSex() == null || user.getSex().equals("")) {
            secrecyCheckBox.setChecked(true);
            sex = null;
        } else if (user.getSex().equals(getString(R.string.male))) {
            maleCheckBox.setChecked(true);
            sex = getString(R.string.male);
        } else if (user.getSex().equals(getString(R.string.female))) {
            femaleCheckBox.setChecked(true);
            sex = getString(R.string.female);
        }
    }
    
    /**
     * 事件响应
     * 
     * @param view 视图
     */
    @Override
    public void onClick(View view) {
    	NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.iv_save:
            	// A save before a successful load is ignored, which also keeps save() from
            	// touching a null enterpriseUser.
            	if (dataLoaded) {
            		save();
            	}
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    
    /**
     * 保存
     */
    private void save() {
        // 表单验证
    	String name = ObjectUtils.toString(nameEditText.getText());
        String mobile = ObjectUtils.toString(mobileEditText.getText());
        String email = ObjectUtils.toString(emailEditText.getText());
        // Example: a name of three spaces passes isEmpty but trims to "", so the empty-name toast
        // shows and nothing is sent.
        if (StringUtils.isEmpty(name) || "".equals(name.trim())) {
        	ToastUtils.showShort(R.string.names_not_null);
            return;
        }
        // Email is optional: an empty value skips validation, and only a non-empty one must pass
        // isEmail.
        if (StringUtils.isNotEmpty(email) && !ValidationUtils.isEmail(email)) {
        	ToastUtils.showShort(R.string.email_fail);
            return;
        }
        // Mobile and QQ are sent as typed, with no format checks.
        String qq = ObjectUtils.toString(qqEditText.getText());
        // 设置用户信息
        enterpriseUser.setName(name);
        enterpriseUser.setDepartment(department);
        enterpriseUser.setMobile(mobile);
        // When secrecy is chosen, sex is sent as null.
        enterpriseUser.setSex(sex);
        enterpriseUser.setEmail(email);
        enterpriseUser.setQq(qq);
        UpdateEnterpriseUserAsyncTask updateEnterpriseUserAsyncTask = new UpdateEnterpriseUserAsyncTask(this, enterpriseUser);
        updateEnterpriseUserAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
			@Override
			public void action(AsyncTaskResult asyncTaskResult) {
				if (asyncTaskResult != null) {
					// Failures go to the shared handler with the save context, and the form stays
					// open for another try.
					if (asyncTaskResult.getStatus() != AsyncTaskResult.SUCCESS) { // 不成功
						AsyncTaskUtils.handleMessage(MyInfoActivity.this, asyncTaskResult, Common.SAVE);
					} else { // 成功
						// On success the server message, or the update-success default, is shown
						// as a toast and the screen closes.
						ToastUtils.showShort(AsyncTaskUtils.getMessageString(MyInfoActivity.this, asyncTaskResult, R.string.update_success));
						finish();
					}
				} else {
					ToastUtils.showLong(AsyncTaskUtils.getMessageString(MyInfoActivity.this, asyncTaskResult, R.string.save_fail));
				}
				dismissLoading();
			}
		});
		updateEnterpriseUserAsyncTask.execute();
        // The save indicator uses its own text and is dismissed in the callback on every branch.
        showLoading(R.string.common_save_loading);
    }
    
	/**
	 * 键盘按下处理
	 * 
	 * @param keyCode 按下键代码
	 * @param event 事件
	 * @return true或false
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The key press is recorded for tracing and then passed to the default handling, so the
		// return value comes from the framework.
		NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart()
	{
		// Each lifecycle override brackets the framework call with begin and end tracing hooks;
		// onStart and onStop also report the activity to the application state monitor.
		NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onResume()
	{
		NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	protected void onStart()
	{
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop()
	{
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

}
