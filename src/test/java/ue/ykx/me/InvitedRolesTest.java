/*
 * Has the boss invite a warehouse keeper and a shipper through the user management screens, then
 * edit the shipper's role to salesman, and checks that the server's appLoginAuthorization follows
 * the edit. Each invited user then sets a password through the web captcha flow behind 忘记密码 and
 * logs in, landing in the shell for his role. Finally the splash StartActivity is run again with
 * the exit flag off and must start MainActivity. The inner code stored on the device must be the
 * salesman's own and match no other user's.
 */
package ue.ykx.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ue.core.common.constant.Urls;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.LoginActivity;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RegisterActivity;
import ue.ykx.RootApp;
import ue.ykx.StartActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.me.enterpriseuser.EditEnterpriseUserActivity;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageActivity;
import ue.ykx.util.UserManager;

/** Invited users log in to their role's shell, also after a role edit, and stay signed in on reopening the app. */
@RunWith(RobolectricTestRunner.class)
public class InvitedRolesTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /**
     * The boss invites a 仓管员 and a 配送员 and edits the 配送员 to 业务员; each sets his password through
     * 忘记密码: the 仓管员 logs in to LogisticalMainActivity, the 业务员 to MainActivity, where reopening the
     * app keeps him, with an inner code of his own.
     */
    @Test
    public void invitedUsersLogInToTheirRolesShellAndStaySignedIn() throws Exception {
        Activity shell = RootApp.logInToTab("13800000002", MainBossActivity.class, R.id.tv_me);
        // Roles are chosen by their shown strings, read from resources.
        invite(shell, "钱仓管", "13900000081", app.getString(R.string.whKeeper));
        invite(shell, "孙配送", "13900000082", app.getString(R.string.enterprise_user_role_shipper));

        Activity users = RootApp.openFrom(shell, R.id.layout_salesman, EnterpriseUserManageActivity.class);
        ListView list = RootApp.list(users, R.id.lv_salesman_manage);
        // Waits for the invited user to appear, because the list loads from the server.
        assertTrue(RootApp.await(() -> RootApp.userRow(list, "孙配送") >= 0));
        int position = RootApp.userRow(list, "孙配送");
        // Clicks with a view taken from the adapter instead of a list child, so the row need not
        // be laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Activity edit = RootApp.openStarted(EditEnterpriseUserActivity.class);
        RootApp.settle();
        RootApp.pick(edit, R.id.tr_role, app.getString(R.string.salesman));
        edit.findViewById(R.id.iv_save).performClick();
        assertTrue(RootApp.await(edit::isFinishing));
        // Editing the role to 业务员 must set the user's appLoginAuthorization on the server to
        // salesmanApp.
        assertEquals("salesmanApp", user("13900000082").getString("appLoginAuthorization"));

        // Opens 忘记密码 from a fresh LoginActivity; the password steps below call the web endpoints
        // directly.
        RootApp.openFrom(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.tv_forget_paw, RegisterActivity.class);
        for (String mobile : new String[]{"13900000081", "13900000082"}) {
            // Asks for a captcha, then saves password 123456 with the code the server recorded for
            // that mobile.
            ServerRulesUsersAndPagesTest.web(Urls.SCHEME_AUTHORITY + "/password/captcha.jhtml", "mobile=" + mobile);
            ServerRulesUsersAndPagesTest.web(Urls.SCHEME_AUTHORITY + "/password/save.jhtml", "mobile=" + mobile + "&password=123456&captcha="
                    + ServerRulesUsersAndPagesTest.sentCode("password_captcha", mobile));
        }
        // Each login asserts the shell for the role: the keeper lands in the logistics shell, the
        // edited user in MainActivity.
        RootApp.logIn("13900000081", "123456", LogisticalMainActivity.class);
        RootApp.logIn("13900000082", "123456", MainActivity.class);

        // sent to the background and opened again, the app brings his shell back
        UserManager.setIsExit(false);
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(StartActivity.class).setup();
        // Advances the main looper by StartActivity.DELAY so its delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartActivity.DELAY));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Inner codes of every user other than the salesman.
        List<String> others = new ArrayList<>();
        for (Object o : RootApp.rowsOnServer("enterprise_user")) {
            if (!"13900000082".equals(((JSONObject) o).getString("mobile"))) {
                others.add(((JSONObject) o).getString("innerCode"));
            }
        }
        // The stored inner code belongs to the last user who logged in and to no one else.
        assertEquals(user("13900000082").getString("innerCode"), PrincipalUtils.getInnerCode(app));
        assertFalse(others.toString(), others.contains(PrincipalUtils.getInnerCode(app)));
    }

    /**
     * Each call opens a fresh user management screen, fills name, mobile and role, then waits
     * until inviting closes the form.
     */
    private void invite(Activity shell, String name, String mobile, String role) throws Exception {
        Activity invite = RootApp.openFrom(RootApp.openFrom(shell, R.id.layout_salesman, EnterpriseUserManageActivity.class),
                R.id.iv_add, EditEnterpriseUserActivity.class);
        ((EditText) invite.findViewById(R.id.et_name)).setText(name);
        ((EditText) invite.findViewById(R.id.et_mobile)).setText(mobile);
        RootApp.pick(invite, R.id.tr_role, role);
        invite.findViewById(R.id.txt_invite).performClick();
        assertTrue(RootApp.await(invite::isFinishing));
    }

    /**
     * Finds a server enterprise_user by mobile and fails the test when there is none.
     */
    private static JSONObject user(String mobile) throws Exception {
        for (Object o : RootApp.rowsOnServer("enterprise_user")) {
            if (mobile.equals(((JSONObject) o).getString("mobile"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError("no user " + mobile);
    }
}
