/*
 * Lists the trial account's users by role and, on a tap, runs a chain of async steps. Each step
 * starts only from the previous step's success callback, with a loading dialog shown while a task
 * runs. A failure shows a toast and leaves the list on screen so another row can be picked. The
 * chosen user is kept in a field so that the later callbacks can read its role and authorization.
 */
package ue.ykx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadRoleAppPermissionListAsyncTask;
import ue.core.bas.asynctask.result.LoadRoleAppPermissionListAsyncTaskResult;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.base.BaseActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.ToastUtils;
import ue.ykx.util.Utils;

/**
 * 体验账号: 选择以哪个角色体验. 选中后以体验模式保存登录信息, 同步数据, 加载权限, 进入该角色的主页面.
 */
public class ExperienceSelectRoleActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 退出体验时由设置页关闭
     */
    public static Activity INSTANCE;

    private List<EnterpriseUserVo> users;
    private EnterpriseUserVo currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_select_role);
        // Assigned on every creation, so INSTANCE refers to the latest instance of this screen.
        INSTANCE = this;
        setTitle(R.string.title_select_role);
        showBackKey();
        // A null list from the application becomes an empty one, so the screen shows no rows
        // instead of failing.
        users = ((YkxApplication) getApplication()).getExperienceUserList();
        if (users == null) {
            users = new ArrayList<>();
        }
        List<String> names = new ArrayList<>();
        for (EnterpriseUserVo user : users) {
            // Each row shows the text that Utils.getString gives for the user's role when the user
            // has a role and that text is non-empty; otherwise it shows the user's name. The names
            // list and the users list share indexes.
            String role = user.getRole() != null ? Utils.getString(this, user.getRole()) : null;
            names.add(StringUtils.isNotEmpty(role) ? role : user.getName());
        }
        ListView listView = (ListView) findViewById(R.id.lv_role);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes users directly, because names was built in the same order.
        currentUser = users.get(position);
        // The chosen user is saved before the sync task is created, so the save stays in place
        // even if the sync later fails.
        PrincipalUtils.save(getApplication(), currentUser, true);
        showLoading(R.string.common_sync_data);
        SyncAsyncTask syncAsyncTask = new SyncAsyncTask(this, true);
        syncAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback() {
            @Override
            public void action(AsyncTaskResult result) {
                dismissLoading();
                // Only success continues to permission loading. A network error and any other
                // status show toasts with different default message resources.
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        loadPermissions();
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                ExperienceSelectRoleActivity.this, result, R.string.toast_network_error));
                        break;
                    default:
                        ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                                ExperienceSelectRoleActivity.this, result, R.string.toast_sync_fail));
                        break;
                }
            }
        });
        syncAsyncTask.execute();
    }

    private void loadPermissions() {
        showLoading(R.string.common_loading_permission);
        // The permission task uses the role of currentUser, which was set when the row was tapped.
        LoadRoleAppPermissionListAsyncTask task = new LoadRoleAppPermissionListAsyncTask(this, currentUser.getRole());
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadRoleAppPermissionListAsyncTaskResult>() {
            @Override
            public void action(LoadRoleAppPermissionListAsyncTaskResult result) {
                dismissLoading();
                // A null result is not treated as a failure: it skips storing permissions and
                // still goes on to the main screen.
                if (result != null && result.getStatus() != AsyncTaskResult.SUCCESS) {
                    ToastUtils.showShort(AsyncTaskUtils.getMessageString(
                            ExperienceSelectRoleActivity.this, result, R.string.loading_fail));
                    return;
                }
                if (result != null && result.getRoleAppPermissions() != null) {
                    // Permissions are stored only when the result carries a list.
                    PrincipalUtils.setRoleAppPermissionList(result.getRoleAppPermissions());
                }
                navigateToMain();
            }
        });
        task.execute();
    }

    private void navigateToMain() {
        // Picks the main screen from the user's app login authorization: management, salesman or
        // logistics. Any other value, null included, only shows a toast and stays on this screen.
        LoginAuthorization loginAuthorization = currentUser.getAppLoginAuthorization();
        if (LoginAuthorization.mgmtApp.equals(loginAuthorization)) {
            startActivity(MainBossActivity.class);
        } else if (LoginAuthorization.salesmanApp.equals(loginAuthorization)) {
            startActivity(MainActivity.class);
        } else if (LoginAuthorization.logisticsApp.equals(loginAuthorization)) {
            startActivity(LogisticalMainActivity.class);
        } else {
            ToastUtils.showShort(R.string.no_login_authorization);
        }
    }
}
