/*
 * Settings screen that shows or hides rows according to the login authorization, the configured
 * host and the role permissions, then sends each row click to an export, a sync, a data or photo
 * wipe, a password reset, another screen or logout. Syncing starts in synchronizationData; for one
 * specific enterprise id its success callback hands off to syncData, which syncs the goods price
 * table in version segments, each started from the previous task's callback. The loading dialog
 * opened before a sync stays up until the last callback in that chain dismisses it, and the fields
 * enterpriseId and retryAllowed are shared across those callbacks.
 */
package ue.ykx.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadRoleAppPermissionListAsyncTask;
import ue.core.bas.asynctask.result.LoadRoleAppPermissionListAsyncTaskResult;
import ue.core.bas.entity.RoleAppPermission;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.db.DbExporter;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.ExperienceSelectRoleActivity;
import ue.ykx.LoginActivity;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RegisterActivity;
import ue.ykx.base.BaseActivity;
import ue.ykx.home.data_base.FunctionDbDao;
import ue.ykx.me.aboutme.AboutMeActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.DialogUtils;
import ue.ykx.util.FieldLengthLimit;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.UserManager;

/**
 * 设置
 */
@NBSInstrumented
public class SettingActivity extends BaseActivity implements
        android.view.View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Lets the 20000 step of the price sync chain repeat once when the table's max version is
     * still not above 20000; it is cleared after that one repeat and nothing in this class sets it
     * back to true.
     */
    private boolean retryAllowed = true;
    /**
     * Read once in onCreate; the sync callback compares it to pick the segmented price sync, and
     * syncData passes it to each price task.
     */
    private String enterpriseId;
    /**
     * Filled only in onCreate to decide the enterprise setting row's visibility;
     * loadRoleAppPermissions stores fresh lists in PrincipalUtils through a local variable, not
     * here.
     */
    private List<RoleAppPermission> roleAppPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the create phase is measured up to
        // activityCreateEndIns at the end of this method.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        enterpriseId = PrincipalUtils.getEnterpriseId(this);
        // The export row and its divider are shown only when the configured host equals this exact
        // value, and hidden for every other host.
        if (Urls.HOST.equals("sit.example")) {
            findViewById(R.id.tr_export_data)
            .setVisibility(View.VISIBLE);
            findViewById(R.id.iv_export_data_line).setVisibility(View.VISIBLE);;
        } else {
            findViewById(R.id.tr_export_data)
            .setVisibility(View.GONE);
            findViewById(R.id.iv_export_data_line).setVisibility(View.GONE);
        }

        // Users with the mgmtApp authorization see the sync and clear rows; others lose them and
        // also lose the enterprise setting row, which the permission check below never revisits
        // for them.
        if (PrincipalUtils.isLoginAuthorizationIn(this,
                LoginAuthorization.mgmtApp)) {
            findViewById(R.id.iv_line2).setVisibility(View.VISIBLE);

            findViewById(R.id.tr_sync_data).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_sync_data_line).setVisibility(View.VISIBLE);

            findViewById(R.id.tr_clear_data).setVisibility(View.VISIBLE);
            findViewById(R.id.tr_clear_photo).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_clear_data_line).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.tr_enterprise_setting).setVisibility(View.GONE);

            findViewById(R.id.tr_sync_data).setVisibility(View.GONE);
            findViewById(R.id.iv_sync_data_line).setVisibility(View.GONE);

            findViewById(R.id.tr_clear_data).setVisibility(View.GONE);
            findViewById(R.id.tr_clear_photo).setVisibility(View.GONE);
            findViewById(R.id.iv_clear_data_line).setVisibility(View.GONE);
        }
        // Listeners are set on every row whatever its visibility; a row set to GONE cannot be
        // tapped, so its case in onClick is simply never reached.
        setViewClickListener(R.id.tr_export_data, this);
        setViewClickListener(R.id.tr_sync_data, this);
        setViewClickListener(R.id.tr_sync_historical_data, this);
        setViewClickListener(R.id.tr_enterprise_setting, this);
        setViewClickListener(R.id.tr_modify_password, this);
        setViewClickListener(R.id.tr_clear_data, this);
        setViewClickListener(R.id.tr_clear_photo, this);
        setViewClickListener(R.id.tr_about_me, this);
        setViewClickListener(R.id.tr_logout, this);

        roleAppPermissions = PrincipalUtils.getRoleAppPermissionList();
        if (PrincipalUtils.isLoginAuthorizationIn(this,
                LoginAuthorization.mgmtApp)) {
            // The enterprise setting row is hidden when any permission carries the
            // enterpriseSetting code, and shown when none does or the list is null or empty.
            // Example: a list with codes [enterpriseSetting, other] sets b to true and hides the
            // row.
            if (roleAppPermissions != null && roleAppPermissions.size() > 0) {
                boolean b = false;
                for (RoleAppPermission roleAppPermission : roleAppPermissions) {
                    if (roleAppPermission.getCode().equals(
                            RoleAppPermission.Code.enterpriseSetting)) {
                        b = true;
                    }
                }
                if (b) {
                    findViewById(R.id.tr_enterprise_setting).setVisibility(
                            View.GONE);
                } else {
                    findViewById(R.id.tr_enterprise_setting).setVisibility(
                            View.VISIBLE);
                }
            } else {
                findViewById(R.id.tr_enterprise_setting).setVisibility(
                        View.VISIBLE);
            }
        }


        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initView() {
        setTitle(R.string.setting);
        showBackKey();
    }

    @Override
    public void onClick(View v) {
        // Every branch of the switch ends in break, so onClickEventExit always runs after
        // onClickEventEnter.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
        case R.id.tr_export_data:
            try {
                // Any exception from the export is caught here and shown as the export failure
                // toast, so a failed export never ends the activity.
                DbExporter.export();
                ToastUtils.showShort(R.string.export_success);
            } catch (Exception e) {
                ToastUtils.showShort(R.string.export_fail);
            }
            break;
        case R.id.tr_sync_data:
            // 待同步数据
            showLoading(R.string.common_sync_data);
            updateLoadingMessage(R.string.common_sync_data_slow);
            synchronizationData(true);
            break;
        case R.id.tr_sync_historical_data:
            startActivity(SyncBusinessDataActivity.class);
            break;
        case R.id.tr_enterprise_setting:
            startActivity(EnterpriseSettingActivity.class);
            break;
        case R.id.tr_modify_password:
            // Experience accounts get a toast and no password page.
            if (PrincipalUtils.isExperience()) {
                ToastUtils.showShort(R.string.experience_code_not_update_password);
            } else {
                Intent intent = new Intent(this, RegisterActivity.class);
                // The reset page receives the login mobile as a query parameter, and request code
                // 1 is what onActivityResult checks on return.
                intent.putExtra("url", Urls.PASSWORD_RESET_URL + "?mobile="
                        + PrincipalUtils.getMobile(this));
                intent.putExtra("title", R.string.reset_password);
                startActivityForResult(intent, 1);
            }
            break;
        case R.id.tr_clear_data:
            DialogUtils.commonDialog(this, R.string.tips,
                    R.string.dialog_title_clare_data, R.string.yes,
                    R.string.deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 清空数据库 --> 清空表数据后重新同步
                            showLoading(R.string.common_clare_data);
                            SQLiteOpenHelper.cleanDb();
                            FunctionDbDao.deleteAllData();
                            synchronizationData(false);

                        }
                    });
            break;
        case R.id.tr_clear_photo:
            DialogUtils.commonDialog(this, R.string.tips,
                    R.string.dialog_title_clare_photo, R.string.yes,
                    R.string.deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogUtils.deleteDir(true);
                        }
                    });
            break;
        case R.id.tr_about_me:
            startActivity(AboutMeActivity.class);
            break;
        case R.id.tr_logout:
            new AlertDialog.Builder(this)
                    .setTitle(R.string.tips)
                    .setMessage(R.string.dialog_pending_logout_message)
                    .setCancelable(true)
                    .setNeutralButton(R.string.positive,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // In experience mode the tracked singleton activities are
                                    // finished first, each only if its INSTANCE is non-null, so
                                    // none is left on the back stack after logout.
                                    if (PrincipalUtils.isExperience()) {
                                        if (LoginActivity.INSTANCE != null) {
                                            LoginActivity.INSTANCE.finish();
                                        }
                                        if (ExperienceSelectRoleActivity.INSTANCE != null) {
                                            ExperienceSelectRoleActivity.INSTANCE
                                                    .finish();
                                        }
                                        if (MainActivity.INSTANCE != null) {
                                            MainActivity.INSTANCE.finish();
                                        }
                                        if (MainBossActivity.INSTANCE != null) {
                                            MainBossActivity.INSTANCE.finish();
                                        }
                                    }
                                    // Logout takes the current login authorization, and finish
                                    // closes this screen only after logout has been called.
                                    UserManager
                                            .logout(SettingActivity.this,
                                                    PrincipalUtils
                                                            .getLoginAuthorization(SettingActivity.this));
                                    finish();
                                }
                            }).setNegativeButton(R.string.negative, null)
                    .create().show();
            break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the password reset started with request code 1 and returning RESULT_OK triggers the
        // completion toast and the forced re-login dialog.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ToastUtils.showShort(R.string.operation_complete);
            DialogUtils.logout(this, R.string.dialog_login_by_lose_efficacy);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 同步数据
     * 
     * @param showToast
     *            成功提示,true提示同步成功,false提示清空成功
     */
    public void synchronizationData(final boolean showToast) {
        // Full sync task carrying the image file fields of the three named tables plus the
        // frequent tables list; its result is handled entirely in the callback below.
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this, TableFieldConfiguration.getImageFileFields(
                "biz_order",
                "bas_inspection_image_dtl",
                "bas_image"),
                TableFieldConfiguration.FREQUENT_TABLES);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {

            @Override
            public void action(AsyncTaskResult result) {
                switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                	// For the matching enterprise the loading dialog stays open and the price
                	// table is synced in segments; showToast is then ignored, because syncData
                	// shows its own success text. Example: a max version of 30000 (above 25000)
                	// calls syncData(null, 30000), while null or 25000 calls syncData(0, 5000).
                	if(StringUtils.isNotEmpty(enterpriseId) && enterpriseId.equals("2c9255e964de23860164fef34410040a")) {	
	                	Long maxVersion = CoreSynchronizer.getSynchronizer(SettingActivity.this, "bas_goods_price").findMaxVersion();
	            		setLoadingMessage(R.string.common_sync_data);
	            		if (maxVersion != null && maxVersion >new Long(25000) ) {
	            				syncData(null,maxVersion);
	            		}else {
	            			syncData(new Long(0),new Long(5000));
	            		}
                	}else {
                		dismissLoading();
                		if (showToast) {
		                	ToastUtils.showShort(R.string.sync_success);
		                } else {
		                	ToastUtils.showShort(R.string.clear_success);
		                }
                	}
            		
                	// 加载单价精度
                    FieldLengthLimit.loadUnitPriceScale(SettingActivity.this);
                    // 加载打印方式
                    SettingActivity.this.initPrintMode(SettingActivity.this);
                    // 加载 角色权限列表
                    loadRoleAppPermissions();
                    break;
                case AsyncTaskResult.ERROR:
                    dismissLoading();
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            SettingActivity.this, result,
                            R.string.toast_sync_fail));
                    break;
                case AsyncTaskResult.ERROR_NETWORK:
                    // 弹出网络异常提示，提示用户检查网络
                    dismissLoading();
                    ToastUtils.showLong(AsyncTaskUtils.getMessageString(
                            SettingActivity.this, result,
                            R.string.toast_network_error));
                    break;
                case AsyncTaskResult.ERROR_UNAUTHENTICATED_API:
                    // 登录失效
                    dismissLoading();
                    // An unauthenticated result closes the loading dialog and forces the
                    // login-expired logout dialog instead of a toast.
                    DialogUtils.logout(SettingActivity.this,
                            R.string.dialog_login_by_lose_efficacy);
                    break;
                // Any other status only closes the loading dialog, with no message.
                default:
                    dismissLoading();
                    break;
                }
            }
        });
        syncAsyncTask.execute();
    }
    
    /**
     * 按版本区间分段同步商品价格表
     */
    public void syncData(final Long startVersion,final Long versionLimit ) {
    	// Each segment refreshes the slow-sync message on the loading dialog that
    	// synchronizationData opened.
    	updateLoadingMessage(R.string.common_sync_data_slow);
    	// Only bas_goods_price is synced here, limited by the enterprise id and the version range
    	// passed in.
    	SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this,enterpriseId,startVersion,versionLimit, "bas_goods_price");
    	syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
			@Override
			public void action(AsyncTaskResult result) {
				switch (result.getStatus()) {
                case AsyncTaskResult.SUCCESS:
                	
                	// The limit value selects the next step: 5000 leads to (5000, 15000), then
                	// 15000 leads to (15000, 20000), then 20000 leads to the max version check.
                	// Any other limit, such as 30000 from a large first max version, falls to the
                	// final else and ends the chain.
                	if (versionLimit != null && versionLimit.longValue() == new Long(5000).longValue()) {
                		syncData(versionLimit,new Long(15000));
                	}else if (versionLimit != null && versionLimit.longValue() == new Long(15000).longValue()) {
                		syncData(versionLimit,new Long(20000));
                	}else if (versionLimit != null && versionLimit.longValue() == new Long(20000).longValue()) {
                		// After the 20000 step the stored max version decides the end: above 20000
                		// finishes with the success toast. Otherwise the step (null, 20000) runs
                		// once more, and because its limit is again 20000 its success comes back
                		// here, now with retryAllowed false, and finishes.
                		Long maxVersion = CoreSynchronizer.getSynchronizer(SettingActivity.this, "bas_goods_price").findMaxVersion();
                		if (maxVersion != null && maxVersion > new Long(20000) ) {
                			dismissLoading();
                			ToastUtils.showShort(AsyncTaskUtils.getMessageString(SettingActivity.this, result, R.string.sync_success));
                		}else {
                			if (BooleanUtils.isTrue(retryAllowed)) {
                				 syncData(null,versionLimit);
                				 retryAllowed = false;
                			}else {
                				dismissLoading();
                				ToastUtils.showShort(AsyncTaskUtils.getMessageString(SettingActivity.this, result, R.string.sync_success));
                			}
                		}
                		
                	}else {
                		dismissLoading();
                		ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                        		SettingActivity.this, result,
                        		R.string.sync_success));
                	}
                    break;
                case AsyncTaskResult.ERROR:
                    // An error in any segment stops the chain there; later segments are not
                    // started and the dialog is closed.
                    dismissLoading();
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                    		SettingActivity.this, result,
                            R.string.toast_sync_fail));
                    break;
                case AsyncTaskResult.ERROR_NETWORK:
                    // 弹出网络异常提示，提示用户检查网络
                    dismissLoading();
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                    		SettingActivity.this, result,
                            R.string.toast_network_error));
                    break;
                // Unlisted statuses, including an unauthenticated result, only close the loading
                // dialog in this chain, with no logout prompt.
                default:
                    dismissLoading();
                    break;
                }
			}
		});
    	syncAsyncTask.execute();
    }

    /**
     * 加载角色app权限列表
     */
    private void loadRoleAppPermissions() {
        // Permissions are fetched for the last role used, and on success the list is saved in
        // PrincipalUtils for other screens.
        LoadRoleAppPermissionListAsyncTask loadRoleAppPermissionListAsyncTask = new LoadRoleAppPermissionListAsyncTask(
                this, PrincipalUtils.getLastRole(this));
        loadRoleAppPermissionListAsyncTask
                .setAsyncTaskCallback(new AsyncTaskCallback<LoadRoleAppPermissionListAsyncTaskResult>() {

                    @Override
                    public void action(LoadRoleAppPermissionListAsyncTaskResult result) {
                        if (result != null) {
                            switch (result.getStatus()) {
                            case AsyncTaskResult.SUCCESS:
                                List<RoleAppPermission> roleAppPermissions = result
                                        .getRoleAppPermissions();
                                // A null list on success leaves the stored permissions unchanged
                                // and shows no message.
                                if (roleAppPermissions != null) {
                                    PrincipalUtils
                                            .setRoleAppPermissionList(roleAppPermissions);
                                }
                                break;
                            case AsyncTaskResult.ERROR:
                                ToastUtils.showLocation("获取禁用列表失败");
                                break;
                            // Every status other than success, and a null result, shows the same
                            // failure message.
                            default:
                                ToastUtils.showLocation("获取禁用列表失败");
                                break;
                            }
                        } else {
                            ToastUtils.showLocation("获取禁用列表失败");
                        }
                    }
                });
        loadRoleAppPermissionListAsyncTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key press is reported to instrumentation, then default handling, including back,
        // proceeds unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override wraps super with instrumentation begin and end calls so the time
        // spent in that phase is recorded.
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
        // Start and stop are reported to the application state monitor so it can tell whether the
        // app is in the foreground.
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
