/*
 * Shows the current enterprise's profile in form fields and saves edits back. initViews wires the
 * fields, makes them editable with a save button only for users holding the mgmtApp login
 * authorization, then calls loadEnterprise, whose callback fills the fields through showEnterprise
 * and sets loaded. The region row opens SelectRegionActivity with request code 2, and
 * onActivityResult copies the returned id and name into areaId and fullName. Save is ignored until
 * loaded is true; saveEnterprise copies the fields into the loaded Enterprise, checks the mobile
 * number and hands the object to updateEnterprise, which closes the screen with RESULT_OK on
 * success.
 */
package ue.ykx.me.editbusinessinfo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ue.core.bas.asynctask.LoadEnterpriseDetailAsyncTask;
import ue.core.bas.asynctask.UpdateEnterpriseAsyncTask;
import ue.core.bas.asynctask.result.LoadEnterpriseDetailAsyncTaskResult;
import ue.core.bas.entity.Enterprise;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.ObjectUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.LoadErrorViewManager;
import ue.ykx.util.ToastUtils;

/**
 * @describe 编辑企业信息界面
 */
@NBSInstrumented
public class BusinessInfoActivity extends BaseActivity implements View.OnClickListener{
	
	public NBSTraceUnit _nbs_trace;
	
	private EditText nameEdit;
    private EditText industryEdit;
    private TableRow regionRow;
    private EditText contactPersonEdit;
    private TextView regionText;
    private EditText addressEdit;
    private EditText mobileEdit;
    private EditText phoneEdit;
    private Button removeBundlingButton;
    
    /**
     * Area id and display name of the region, set by showEnterprise from the loaded enterprise and
     * replaced by the region picker result, then written back on save.
     */
    private String fullName;
    private String areaId;
    private LoadErrorViewManager loadErrorManager;
    /**
     * True only after a load returned a non-null enterprise; it gates the save button, since
     * saving before a load would send the still-empty fields as the enterprise's data.
     */
    private boolean loaded;
    
    /**
     * The enterprise from the last successful load; saveEnterprise changes and sends this same
     * object, so properties the form does not show keep their loaded values.
     */
    private Enterprise enterprise;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById there looks up views
		// in it.
		setContentView(R.layout.activity_business_info);
		initViews();
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	public void initViews(){
		setTitle(R.string.enterprise_info);
		showBackKey();
		loadErrorManager = new LoadErrorViewManager(this, findViewById(R.id.sv_business_info));
		
		nameEdit = (EditText) findViewById(R.id.et_enterprise_name);
        industryEdit = (EditText) findViewById(R.id.et_industry);
        addressEdit = (EditText) findViewById(R.id.et_address);
        regionRow = (TableRow) findViewById(R.id.tr_region);
        regionText = (TextView) findViewById(R.id.txt_region);
        contactPersonEdit = (EditText) findViewById(R.id.et_contact_person);
        mobileEdit = (EditText) findViewById(R.id.et_contact_person_mobile);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        
        removeBundlingButton = (Button) findViewById(R.id.btn_remove_bundling);
        removeBundlingButton.setOnClickListener(this);
        // The unbind button is hidden in every case, and its click handler only shows a toast.
        removeBundlingButton.setVisibility(View.GONE);
        
        // Users with mgmtApp get pen icons, a clickable region row and a visible save button; all
        // others get disabled text fields, no save button and a region row without a click
        // listener, which leaves the screen read-only.
        if(PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp) ){
            Drawable d = getResources().getDrawable(R.mipmap.green_pen);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so bounds are set
            // to its minimum size before it is attached.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            nameEdit.setCompoundDrawables(null,null, d, null);
            industryEdit.setCompoundDrawables(null,null,d,null);
            addressEdit.setCompoundDrawables(null,null,d,null);
            contactPersonEdit.setCompoundDrawables(null,null,d,null);
            mobileEdit.setCompoundDrawables(null,null,d,null);
            phoneEdit.setCompoundDrawables(null,null,d,null);

            d = getResources().getDrawable(R.mipmap.green_arrows_right);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            regionText.setCompoundDrawables(null,null, d, null);

            regionRow.setOnClickListener(this);
            findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_save).setOnClickListener(this);

        }else{
			findViewById(R.id.iv_save).setVisibility(View.GONE);
            nameEdit.setEnabled(false);
            industryEdit.setEnabled(false);
            addressEdit.setEnabled(false);
            contactPersonEdit.setEnabled(false);
            mobileEdit.setEnabled(false);
            phoneEdit.setEnabled(false);
        }



        // Loading starts only after all views are looked up, because the callback writes into
        // them.
        showLoading();
		loadEnterprise();
	}
	
	private void loadEnterprise(){
		// Fetches by the logged-in user's enterprise id; the callback runs after the task
		// finishes, and every retry from the error view calls this method again with a new task.
		LoadEnterpriseDetailAsyncTask task = new LoadEnterpriseDetailAsyncTask(this, PrincipalUtils.getEnterpriseId(this));
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadEnterpriseDetailAsyncTaskResult>(){
            @Override
            public void action(LoadEnterpriseDetailAsyncTaskResult result) {
                if (result != null) {
                    // A non-success status goes to AsyncTaskUtils.handleMessage, which reports a
                    // load error through the callback that shows the retry view and clears loaded.
                    if (result.getStatus() != AsyncTaskResult.SUCCESS) {
                        AsyncTaskUtils.handleMessage(BusinessInfoActivity.this, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                            @Override
                            public void loadError(String error) {
                                showError(error);
                                loaded = false;
                            }
                        });
                    } else {
                    	enterprise = new Enterprise();
                    	enterprise = result.getEnterprise();
                        // A successful result carrying no enterprise leaves the fields empty,
                        // loaded unchanged and the error view as it was.
                        if (enterprise != null) {
                            showEnterprise(enterprise);
                            loaded = true;
                            loadErrorManager.hide();
                        }
                    }
                } else {
                    // A null result shows the error view with the loading_fail text and also shows
                    // it as a toast.
                    showError(AsyncTaskUtils.getMessageString(BusinessInfoActivity.this, result, R.string.loading_fail));
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(BusinessInfoActivity.this, result, R.string.loading_fail));
                }
                // The spinner is dismissed on every path, errors included.
                dismissLoading();
            }

            private void showError(String error) {
                loadErrorManager.show(error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        showLoading();
                        loadEnterprise();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
        task.execute();
        showLoading();
	}
	
	private void showEnterprise(Enterprise enterprise){
		// The region goes to a TextView for display while its id is kept in areaId, because saving
		// needs the id and the name, and neither can be read back from an edit field.
		nameEdit.setText(ObjectUtils.toString(enterprise.getName()));
        industryEdit.setText(ObjectUtils.toString(enterprise.getIndustry()));
        regionText.setText(ObjectUtils.toString(enterprise.getAreaName()));
        addressEdit.setText(ObjectUtils.toString(enterprise.getAddress()));
        contactPersonEdit.setText(ObjectUtils.toString(enterprise.getContactPerson()));
        mobileEdit.setText(ObjectUtils.toString(enterprise.getMobile()));
        phoneEdit.setText(ObjectUtils.toString(enterprise.getPhone()));
        areaId = enterprise.getArea();
        fullName = enterprise.getAreaName();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_remove_bundling:
			ToastUtils.showLong("解除绑定");
			break;
		case R.id.tr_region:
			Bundle bundle = new Bundle();
            bundle.putString("id", areaId);
            // Request code 2 is the one onActivityResult matches to accept the chosen region; the
            // current areaId is passed as id.
            startActivityForResult(SelectRegionActivity.class, bundle, 2);
            break;
		case R.id.iv_save:
			if(loaded){
				saveEnterprise();
			}
			break;

		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	public void saveEnterprise(){
		// Fallback for calls made before a successful load; through onClick, save runs only when
		// loaded is true, so enterprise is already set there.
		if (enterprise == null) {
			enterprise = new Enterprise();
		}

		String name = ObjectUtils.toString(nameEdit.getText());
		String industry = ObjectUtils.toString(industryEdit.getText());
		String contactPerson = ObjectUtils.toString(contactPersonEdit.getText());
		String address = ObjectUtils.toString(addressEdit.getText());
		String phone = ObjectUtils.toString(phoneEdit.getText());
		String mobile = ObjectUtils.toString(mobileEdit.getText());

		// The Enterprise is filled before validation, so a rejected mobile number still leaves the
		// edited values on the cached object; the update starts only when
		// FieldLengthLimit.isMobile accepts the number.
		enterprise.setId(PrincipalUtils.getEnterpriseId(this));
		enterprise.setName(name);
		enterprise.setIndustry(industry);
		enterprise.setContactPerson(contactPerson);
		enterprise.setAddress(address);
		enterprise.setArea(areaId);
		enterprise.setAreaName(fullName);
		enterprise.setPhone(phone);
		enterprise.setMobile(mobile);
		if (!FieldLengthLimit.isMobile(mobile)) {
			ToastUtils.showLong(R.string.mobile_fail);
			return;
		}
		updateEnterprise(enterprise);
	}
	
	public void updateEnterprise(Enterprise enterprise) {
        UpdateEnterpriseAsyncTask task = new UpdateEnterpriseAsyncTask(this, enterprise);
        // On success the screen closes with RESULT_OK, which tells the caller the enterprise
        // changed; on failure it stays open with the edits in place while handleMessage reports
        // the error.
        task.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
            	if(result.getStatus() != AsyncTaskResult.SUCCESS){
            		AsyncTaskUtils.handleMessage(BusinessInfoActivity.this, result, Common.UPDATE);
            	}else{
            		ToastUtils.showShort(AsyncTaskUtils.getMessageString(BusinessInfoActivity.this, result, R.string.update_success));
		            setResult(RESULT_OK);
					finish();
            	}
            }
        });
        task.execute();
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current region untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        
        switch (requestCode) {
        // Only request code 2, the region picker, is handled; the returned id and name replace the
        // values that save will send.
        case 2:
            if(data != null){
            	areaId = data.getStringExtra("id");
            	fullName = data.getStringExtra("name");
            	regionText.setText(ObjectUtils.toString(fullName));
            }
            break;
        default://其他返回的默认为处理过，不再处理
            break;
        }
	}

	/**
	 * This override and the lifecycle overrides below only bracket the superclass call with
	 * instrumentation events and add no screen behaviour.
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
