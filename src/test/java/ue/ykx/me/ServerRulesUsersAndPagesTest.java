/*
 * Drives the server's handling of a salesman's customers, the app version check and the
 * session-less web pages, each test against a backend started in setUp and stopped in tearDown.
 * The customer tests change relations through the user edit screen or an update task, then read
 * server rows with RootApp.rowsOnServer or local rows through CustomerDao. The register and
 * reset-password tests load their pages in a WebView, but post the forms directly with web and
 * call the WebViewClient callbacks by hand, as the web view would. sentCode briefly logs in as the
 * boss to read a captcha row and then logs out. web and sentCode are package-visible so that
 * UserSettingsTest can reuse them.
 */
package ue.ykx.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.UpdateEnterpriseUserAsyncTask;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.LoginActivity;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RegisterActivity;
import ue.ykx.RootApp;
import ue.ykx.YkxApplication;
import ue.ykx.me.aboutme.AboutMeActivity;
import ue.ykx.me.enterpriseuser.EditEnterpriseUserActivity;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageActivity;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageCustomerFragment;

/**
 * The stand-in's rules for the users' customers, the app version and the web pages
 * that the register, reset-password and help screens load without a session.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesUsersAndPagesTest {

    /**
     * The salesman's user id, shared by relations and by the refused-update test.
     */
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";

    /**
     * Held as the app's own application type and passed to the tasks, the DAO and PrincipalUtils
     * below.
     */
    private final YkxApplication app = (YkxApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** The boss takes one customer from the salesman; his relations and the list's count follow. */
    @Test
    public void theBossTakesACustomerFromTheSalesmanAndTheListCountsWhatHeKeeps() throws Exception {
        Activity shell = RootApp.logInToTab("13800000002", MainBossActivity.class, R.id.tv_me);
        Activity users = RootApp.openFrom(shell, R.id.layout_salesman, EnterpriseUserManageActivity.class);
        ListView list = RootApp.list(users, R.id.lv_salesman_manage);
        assertTrue(RootApp.await(() -> RootApp.userRow(list, "张业务") >= 0));
        // The starting relation count is taken from the server, and the list row's total must
        // equal it before anything changes.
        int before = relations().size();
        assertEquals(String.valueOf(before), totalCustomers(list, "张业务"));

        // the row opens the user's edit screen; the grid's remove item offers his customers
        View row = list.getAdapter().getView(RootApp.userRow(list, "张业务"), null, list);
        list.performItemClick(row, RootApp.userRow(list, "张业务"), 0);
        Activity edit = RootApp.openStarted(EditEnterpriseUserActivity.class);
        GridView grid = edit.findViewById(R.id.myGrid);
        // The grid holds before + 2 items once the user's customers are in. The click goes to
        // position before + 1, the last item, which opens the customer fragment looked up below.
        assertTrue(RootApp.await(() -> grid.getAdapter().getCount() == before + 2));
        grid.performItemClick(null, before + 1, before + 1);
        RootApp.settle();
        // The fragment is found by its class name plus a fixed suffix; null would mean the grid
        // click opened nothing.
        EnterpriseUserManageCustomerFragment pick = (EnterpriseUserManageCustomerFragment) edit.getFragmentManager()
                .findFragmentByTag(EnterpriseUserManageCustomerFragment.class.getName() + "EnterpriseUserCustomerManager");
        assertNotNull(pick);
        ListView customers = RootApp.list(edit, R.id.lv_salesman_manage_customer);
        assertTrue(RootApp.await(() -> RootApp.row(customers, "阳光便利店") != null));
        View sunshine = RootApp.row(customers, "阳光便利店");
        // Selects 阳光便利店, and txt_invite in the fragment confirms the choice before the user is
        // saved.
        customers.performItemClick(sunshine, customers.getPositionForView(sunshine), 0);
        pick.getView().findViewById(R.id.txt_invite).performClick();
        RootApp.settle();
        edit.findViewById(R.id.iv_save).performClick();
        assertTrue(RootApp.await(edit::isFinishing));

        List<String> kept = new ArrayList<>();
        for (Object o : relations()) {
            kept.add(((JSONObject) o).getString("customer"));
        }
        // Exactly one relation is gone, and it is the one for the customer id checked next.
        assertEquals(before - 1, kept.size());
        assertFalse(kept.contains("ec000000000000000000000000000003"));
        // back on the list, which reloads
        shadowOf(users).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(RootApp.await(() -> String.valueOf(before - 1).equals(totalCustomers(list, "张业务"))));
    }

    /** The server refuses the salesman's update (his new mobile is another user's); the local customers keep him. */
    @Test
    public void aRefusedUserUpdateLeavesTheLocalCustomersWithTheirSalesman() throws Exception {
        // The task below runs under the boss's session saved by this login.
        RootApp.logIn("13800000002", "123456", MainBossActivity.class);
        EnterpriseUser salesman = new EnterpriseUser();
        salesman.setId(SALESMAN_ID);
        salesman.setName("张业务");
        // 13800000003 is the mobile the logistics user logs in with in other tests, so the server
        // refuses this update.
        salesman.setMobile("13800000003");
        AsyncTaskResult result = RootApp.run(new UpdateEnterpriseUserAsyncTask(app, salesman,
                Collections.singletonList("ec000000000000000000000000000003")));
        // Any status other than SUCCESS passes the check, whatever the reason the server gives.
        assertTrue(result.getStatus() != AsyncTaskResult.SUCCESS);
        // The local customer row still names the salesman, so a refused update leaves local
        // relations unchanged.
        assertEquals(SALESMAN_ID, DaoUtils.getInstance(app, CustomerDao.class).find("ec000000000000000000000000000001").getSalesman());
    }

    /** A newer app kept on the server is offered from about; a mandatory one is forced. */
    @Test
    public void aNewerAppIsOfferedAndAMandatoryOneForced() throws Exception {
        Activity shell = RootApp.logIn("13800000001", "123456", MainActivity.class);
        // the shell's own check found nothing newer than the installed version
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Appending a component makes the version newer than the installed one. For example,
        // installed "2.3" becomes "2.3.1" here and "2.3.2" below.
        String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The fields are given as name, value pairs. isMandatory "0" makes this version optional,
        // while the second version uses "true".
        RootApp.createOnServer("13800000002", "app", "appVersion", installed + ".1", "description", "修复开单问题",
                "downloadUrl", "/mgmt/download_app.jhtml", "isMandatory", "0");
        shell.findViewById(R.id.tv_me).performClick();
        RootApp.settle();
        Activity setting = RootApp.openFrom(shell, R.id.layout_setting, SettingActivity.class);
        Activity about = RootApp.openFrom(setting, R.id.tr_about_me, AboutMeActivity.class);

        about.findViewById(R.id.layout_versions_update).performClick();
        assertTrue(RootApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复开单问题", shadowOf(offered).getMessage().toString());
        // A visible negative button lets the user decline; the forced dialog hides it.
        assertEquals(View.VISIBLE, offered.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        offered.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        RootApp.createOnServer("13800000002", "app", "appVersion", installed + ".2", "description", "必须升级",
                "downloadUrl", "/mgmt/download_app.jhtml", "isMandatory", "true");
        about.findViewById(R.id.layout_versions_update).performClick();
        // Awaits a dialog other than the first one, since getLatestAlertDialog would still return
        // the dismissed one.
        assertTrue(RootApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != offered));
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("必须升级", shadowOf(forced).getMessage().toString());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /** The register page registers an enterprise with its boss and hands the mobile back to the login; outside links go to the browser. */
    @Test
    public void anEnterpriseRegisteredOnItsPageLogsInWithItsBoss() throws Exception {
        // Built directly with Robolectric, so no session exists when the register screen opens.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity register = RootApp.openFrom(login, R.id.tv_register, RegisterActivity.class);
        WebView page = register.findViewById(R.id.wv_register);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(Urls.ENTERPRISE_REGESTER_URL, url);

        // what the page's forms post, as the web view would
        assertTrue(web(url, null).contains("action=\"/register/save.jhtml\""));
        // a link to another site opens in the browser, not in the view with the bridge
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://outside.example/");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        Intent browser = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://outside.example/", browser.getDataString());
        // Requesting a captcha first makes the server keep a code for the mobile, which sentCode
        // then reads back.
        web(Urls.SCHEME_AUTHORITY + "/register/captcha.jhtml", "mobile=13900000055");
        // enc encodes the Chinese names so the form body stays valid when sent as UTF-8.
        String next = web(Urls.SCHEME_AUTHORITY + "/register/save.jhtml", "enterpriseName=" + enc("新开商行") + "&name=" + enc("孙老板")
                + "&mobile=13900000055&password=654321&captcha=" + sentCode("register_captcha", "13900000055"));
        // The successful save answers with a redirect, so web returns the absolute complete
        // address carrying the mobile.
        assertEquals(Urls.SCHEME_AUTHORITY + "/register/complete.jhtml?mobile=13900000055", next);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next);
        assertEquals(next, shadowOf(page).getLastLoadedUrl());
        // Starting the complete page finishes the register screen with a result, which is handed
        // to the login by hand.
        shadowOf(page).getWebViewClient().onPageStarted(page, next, null);
        assertTrue(register.isFinishing());
        shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        // The login screen fills its user field from the returned mobile.
        assertTrue(RootApp.await(() -> "13900000055".equals(((EditText) login.findViewById(R.id.et_user)).getText().toString())));

        // The new boss's login must succeed and set the session's enterprise name to the one
        // registered.
        RootApp.logIn("13900000055", "654321", MainBossActivity.class);
        assertEquals("新开商行", PrincipalUtils.getEnterpriseName(app));
    }

    /** The reset-password page sets the mobile's new password, which the login then takes. */
    @Test
    public void aPasswordResetOnItsPageIsTheOneTheLoginTakes() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The reset screen is the same RegisterActivity as registration, but its page's form posts
        // to the password save.
        Activity reset = RootApp.openFrom(login, R.id.tv_forget_paw, RegisterActivity.class);
        WebView page = reset.findViewById(R.id.wv_register);
        assertTrue(web(shadowOf(page).getLastLoadedUrl(), null).contains("action=\"/password/save.jhtml\""));

        web(Urls.SCHEME_AUTHORITY + "/password/captcha.jhtml", "mobile=13800000003");
        // A wrong captcha is answered with a page that carries the error text, not a redirect, so
        // web returns that page's body.
        String refused = web(Urls.SCHEME_AUTHORITY + "/password/save.jhtml", "mobile=13800000003&password=654321&captcha=000000x");
        assertTrue(refused.contains("验证码错误"));
        String next = web(Urls.SCHEME_AUTHORITY + "/password/save.jhtml", "mobile=13800000003&password=654321&captcha="
                + sentCode("password_captcha", "13800000003"));
        shadowOf(page).getWebViewClient().onPageStarted(page, next, null);
        assertTrue(reset.isFinishing());
        shadowOf(login).receiveResult(reset.getIntent(), shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertTrue(RootApp.await(() -> "13800000003".equals(((EditText) login.findViewById(R.id.et_user)).getText().toString())));

        // After the reset the old password is refused, and the new one below succeeds.
        assertTrue(RootApp.run(new LoginAsyncTask(app, "13800000003", "123456")).getStatus() != AsyncTaskResult.SUCCESS);
        RootApp.logIn("13800000003", "654321", ue.ykx.logistics_application.view.LogisticalMainActivity.class);
    }

    /** The help screen's page is served without a session, one per role. */
    @Test
    public void theHelpPagesAreServedPerRole() throws Exception {
        Activity shell = RootApp.logInToTab("13800000001", MainActivity.class, R.id.tv_me);
        Activity help = RootApp.openFrom(shell, R.id.layout_help, HelpActivity.class);
        String url = shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl();
        // The salesman shell loads the salesman's help page, and its content differs from the boss
        // page fetched below.
        assertEquals(Urls.SCHEME_AUTHORITY + "/help_document/saleman.jhtml", url);

        String salesman = web(url, null);
        assertTrue(salesman.contains("业务员开单"));
        assertFalse(salesman.contains("老板审核"));
        assertTrue(web(Urls.SCHEME_AUTHORITY + "/help_document/boss.jhtml", null).contains("老板审核"));
    }

    // ------------------------------------------------------------------------------------------

    /** The salesman's customer relations on the server. */
    private static List<Object> relations() throws Exception {
        // Keeps only the relation rows whose enterpriseUser is the salesman.
        List<Object> mine = new ArrayList<>();
        for (Object o : RootApp.rowsOnServer("enterprise_user_customer_relation")) {
            if (SALESMAN_ID.equals(((JSONObject) o).getString("enterpriseUser"))) {
                mine.add(o);
            }
        }
        return mine;
    }

    /** The customer count the user's row shows. */
    private static String totalCustomers(ListView list, String name) {
        // Builds a fresh view of the user's row each call, so the text reflects the adapter's
        // current data.
        int position = RootApp.userRow(list, name);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txt_total_customers)).getText().toString();
    }

    /** The code the page kept for the mobile (no SMS goes out): read back under another session. */
    static String sentCode(String table, String mobile) throws Exception {
        // Reads the captcha under a temporary boss session and logs out at the end. If several
        // rows share the mobile the last one wins, and the result is null if none match.
        android.app.Application app = RuntimeEnvironment.getApplication();
        LoginAsyncTaskResult boss = RootApp.run(new LoginAsyncTask(app, "13800000002", "123456"));
        // The first enterprise user returned by the login is saved as the session, so rowsOnServer
        // reads under it.
        PrincipalUtils.save(app, boss.getEnterpriseUsers()[0], false);
        String code = null;
        for (Object o : RootApp.rowsOnServer(table)) {
            if (mobile.equals(((JSONObject) o).getString("mobile"))) {
                code = ((JSONObject) o).getString("captcha");
            }
        }
        // Logging out leaves no session behind for the flow that follows.
        PrincipalUtils.logout(app);
        return code;
    }

    /**
     * Encodes a form value as UTF-8 for a urlencoded body.
     */
    private static String enc(String text) throws Exception {
        return java.net.URLEncoder.encode(text, "UTF-8");
    }

    /**
     * A page request without a session, as the web view sends it: GET, or POST of the form; answers
     * the page, or the address a redirect goes on to.
     */
    static String web(String url, String form) throws Exception {
        // Redirects are not followed, so a 302's Location can be returned to the caller instead of
        // the page it points to.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The charset is declared to match the UTF-8 bytes written below.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request. The Location header is taken as a path and prefixed
        // with SCHEME_AUTHORITY.
        if (connection.getResponseCode() == 302) {
            return Urls.SCHEME_AUTHORITY + connection.getHeaderField("Location");
        }
        // Any status other than 302 or 200 fails the test here.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // The "\\A" delimiter makes the whole response a single token, so next returns the
            // full body.
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
