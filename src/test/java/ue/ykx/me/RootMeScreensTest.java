/*
 * Walks the me tab of the salesman's and the boss's shells. Each test logs in with
 * RootApp.logInToTab, opens screens by clicking their rows, and checks their titles, their
 * validation toasts and what their saves leave on the server, in SharedPreferences or in the local
 * database. openWithTitle opens the activity last started and, when a title resource is given,
 * compares it with the screen's txt_title. reopen clicks a row and opens what that click started.
 * serverRow returns a collection's matching record or fails the test. The backend RootApp starts
 * is started and stopped around each test.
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
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.ykx.LoginActivity;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.MakerActivity;
import ue.ykx.R;
import ue.ykx.RegisterActivity;
import ue.ykx.RootApp;
import ue.ykx.YkxApplication;
import ue.ykx.me.aboutme.AboutMeActivity;
import ue.ykx.me.aboutme.PrivacyPolicyActivity;
import ue.ykx.me.aboutme.ScanCodeDownloadActivity;
import ue.ykx.me.aboutme.ServiceClauseActivity;
import ue.ykx.me.aboutme.UserFeedbackActivity;
import ue.ykx.me.editbusinessinfo.BusinessInfoActivity;
import ue.ykx.me.editbusinessinfo.SelectRegionActivity;
import ue.ykx.me.enterpriseuser.EditEnterpriseUserActivity;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.me.personalsetting.SelectorWayActivity;
import ue.ykx.selector.BillingNumTipsActivity;

/**
 * The me tab's rows and the screens behind
 * them, reached by clicks from the shell the login opens, and the results of their saves.
 */
@RunWith(RobolectricTestRunner.class)
public class RootMeScreensTest {

    /**
     * Id of the user that 13800000001 logs in as; the feedback record is expected to carry it.
     */
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    /**
     * Id of the customer that is named 幸福超市 once the login's sync has run.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";

    /**
     * The application the Robolectric runner builds, used for resources, preferences and started
     * intents.
     */
    private final YkxApplication app = (YkxApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test, so server records written by one test do not reach another.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        // Stopped after every test, including failed ones.
        RootApp.stopBackend();
    }

    @Test
    public void theMeRowsAndTheSettingAndAboutRowsOpenTheirScreens() throws Exception {
        // Logs in 13800000001, the salesman, into MainActivity and opens the me tab.
        Activity shell = RootApp.logInToTab("13800000001", MainActivity.class, R.id.tv_me);

        // Each entry holds a row id on the shell, the screen it must open, and the title resource
        // to check, or null where the title is not compared.
        Object[][] rows = {
                {R.id.layout_business_info, BusinessInfoActivity.class, R.string.enterprise_info},
                {R.id.layout_my_info, MyInfoActivity.class, R.string.my_info},
                {R.id.layout_report_forms, ReportFormsActivity.class, R.string.statistics_report},
                {R.id.layout_help, HelpActivity.class, R.string.title_help},
                {R.id.tr_personal_setting, PersonalSettingActivity.class, null},
                {R.id.layout_mark, MakerActivity.class, null},
                {R.id.layout_setting, SettingActivity.class, R.string.setting},
        };
        // Holds the screen opened by the last entry, which the table ends with SettingActivity, so
        // after the loop it is the setting screen.
        Activity setting = null;
        for (Object[] row : rows) {
            // The shell stays open, so each row in turn is clicked on the same shell.
            shell.findViewById((Integer) row[0]).performClick();
            // The casts follow the table's column order; an entry in another order fails with a
            // ClassCastException.
            setting = openWithTitle((Class<? extends Activity>) row[1], (Integer) row[2]);
        }
        // Only mgmtApp users get the enterprise setting and the sync rows.
        assertFalse(setting.findViewById(R.id.tr_enterprise_setting).isShown());

        // The rows below are clicked on the setting screen kept from the loop.
        setting.findViewById(R.id.tr_sync_historical_data).performClick();
        openWithTitle(SyncBusinessDataActivity.class, null);
        setting.findViewById(R.id.tr_modify_password).performClick();
        Activity password = openWithTitle(RegisterActivity.class, R.string.reset_password);
        // The reset page's URL is passed in the url extra with the signed-in mobile as its query.
        assertTrue(password.getIntent().getStringExtra("url").endsWith("?mobile=13800000001"));

        setting.findViewById(R.id.tr_about_me).performClick();
        Activity about = openWithTitle(AboutMeActivity.class, R.string.about_me);
        // The server knows no newer version.
        about.findViewById(R.id.layout_versions_update).performClick();
        // The version check answers with the latest-version toast, so waiting for it confirms the
        // request completed.
        assertTrue(RootApp.await(() -> app.getString(R.string.latest_version).equals(ShadowToast.getTextOfLatestToast())));
        // Same layout as the first table: row id, screen and title resource or null.
        Object[][] aboutRows = {
                {R.id.layout_service_clause, ServiceClauseActivity.class, R.string.service_clause},
                {R.id.txt_privacy_policy, PrivacyPolicyActivity.class, null},
                {R.id.layout_user_feedback, UserFeedbackActivity.class, R.string.user_feedback},
                {R.id.layout_scan_code_download, ScanCodeDownloadActivity.class, null},
        };
        for (Object[] row : aboutRows) {
            about.findViewById((Integer) row[0]).performClick();
            openWithTitle((Class<? extends Activity>) row[1], (Integer) row[2]);
        }

        // A fresh personal-setting screen is opened from the shell to reach its own row.
        Activity personal = reopen(shell, R.id.tr_personal_setting, PersonalSettingActivity.class);
        personal.findViewById(R.id.tr_select_goods_way).performClick();
        openWithTitle(SelectorWayActivity.class, null);
    }

    @Test
    public void feedbackSentFromAboutReachesTheServer() throws Exception {
        Activity shell = RootApp.logInToTab("13800000001", MainActivity.class, R.id.tv_me);
        // The setting screen is reached first because the about screen opens from it.
        Activity setting = reopen(shell, R.id.layout_setting, SettingActivity.class);
        setting.findViewById(R.id.tr_about_me).performClick();
        Activity about = RootApp.openStarted(AboutMeActivity.class);
        about.findViewById(R.id.layout_user_feedback).performClick();
        Activity feedback = RootApp.openStarted(UserFeedbackActivity.class);
        EditText content = feedback.findViewById(R.id.et_feedback_content);
        EditText phone = feedback.findViewById(R.id.et_contact_phone);

        // Content this short is refused with a toast before anything is sent.
        content.setText("太短了");
        phone.setText("13900000009");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.feedback_content_is_too_short), ShadowToast.getTextOfLatestToast());
        // Nothing reaches the server for the refused attempt.
        assertEquals(0, RootApp.rowsOnServer("feedback").size());

        // Only the content changes; the phone typed before is kept and sent with it.
        content.setText("开单时希望能按品牌筛选商品");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertTrue(RootApp.await(feedback::isFinishing));

        JSONArray saved = RootApp.rowsOnServer("feedback");
        // Exactly one record proves the refused attempt left none and the accepted one was sent
        // once.
        assertEquals(1, saved.size());
        JSONObject row = saved.getJSONObject(0);
        assertEquals("开单时希望能按品牌筛选商品", row.getString("content"));
        assertEquals("13900000009", row.getString("mobile"));
        // The feedback is filed under the signed-in salesman's id.
        assertEquals(SALESMAN_ID, row.getString("enterpriseUser"));
    }

    @Test
    public void myInfoShowsTheUserAndSavesTheEditsToTheServer() throws Exception {
        Activity shell = RootApp.logInToTab("13800000001", MainActivity.class, R.id.tv_me);
        Activity info = reopen(shell, R.id.layout_my_info, MyInfoActivity.class);
        EditText name = info.findViewById(R.id.et_name);
        EditText email = info.findViewById(R.id.et_email);
        // The fields fill in asynchronously, so the test waits for the name before reading or
        // editing.
        assertTrue(RootApp.await(() -> name.length() > 0));
        assertEquals("张业务", name.getText().toString());
        assertEquals("13800000001", ((EditText) info.findViewById(R.id.et_mobile)).getText().toString());

        email.setText("not-a-mail");
        info.findViewById(R.id.iv_save).performClick();
        // The bad email is refused with a toast right away, so no await is needed.
        assertEquals(app.getString(R.string.email_fail), ShadowToast.getTextOfLatestToast());

        email.setText("zhang@example.com");
        ((EditText) info.findViewById(R.id.et_qq)).setText("10001");
        // The male choice is stored below as the text of the male string resource.
        info.findViewById(R.id.cb_male).performClick();
        info.findViewById(R.id.iv_save).performClick();
        assertTrue(RootApp.await(info::isFinishing));

        JSONObject user = serverRow("enterprise_user", "id", SALESMAN_ID);
        assertEquals("zhang@example.com", user.getString("email"));
        assertEquals("10001", user.getString("qq"));
        // The server keeps the sex as that shown text.
        assertEquals(app.getString(R.string.male), user.getString("sex"));
    }

    @Test
    public void personalSettingsAreKeptAndTheBillingQuantityTipsSavedToTheServer() throws Exception {
        Activity shell = RootApp.logInToTab("13800000001", MainActivity.class, R.id.tv_me);
        Activity personal = reopen(shell, R.id.tr_personal_setting, PersonalSettingActivity.class);

        // A check row is kept at once.
        boolean before = SharedPreferencesUtils.getBoolean(app, "user", "is_use_new_billing_way1", false);
        // Clicking the row flips the stored flag at once; reading it back with before as default
        // makes a missing key fail the check.
        personal.findViewById(R.id.tr_use_new_billing_way).performClick();
        assertEquals(!before, SharedPreferencesUtils.getBoolean(app, "user", "is_use_new_billing_way1", before));

        // The quantity tips: the ordinary customers' "this quantity" becomes "previous quantity".
        // The row shows from the start; it hands on the options once the user's settings have loaded.
        assertTrue(RootApp.await(() -> ReflectionHelpers.getField(personal, "nonTruckSaleQtyOptions") != null));
        // The row opens the quantity-tips screen only after the options have loaded, which the
        // wait above checks.
        personal.findViewById(R.id.tr_billing_num_tips).performClick();
        Activity tips = RootApp.openStarted(BillingNumTipsActivity.class);
        tips.findViewById(R.id.tv_ordinary_customer_this_qty).performClick();
        tips.findViewById(R.id.tv_ordinary_customer_previous_qty).performClick();
        // Closing the tips screen sets its result, which is then handed to the personal settings
        // by hand.
        tips.findViewById(R.id.iv_finish_white).performClick();
        assertTrue(tips.isFinishing());
        // Robolectric does not pass results back between activities, so the tips screen's result
        // is delivered here.
        shadowOf(personal).receiveResult(tips.getIntent(), shadowOf(tips).getResultCode(), shadowOf(tips).getResultIntent());

        // An order draft under five goods is refused on save.
        EditText draftSize = personal.findViewById(R.id.et_temporary_commodity);
        // 3 is below the minimum of 5 that the toast below names.
        draftSize.setText("3");
        personal.findViewById(R.id.iv_save).performClick();
        assertEquals("订单暂存商品数量不能少于5个!", ShadowToast.getTextOfLatestToast());
        // 20 is at or above 5, so the save goes through and the screen finishes.
        draftSize.setText("20");
        personal.findViewById(R.id.iv_save).performClick();
        assertTrue(RootApp.await(personal::isFinishing));

        // The draft size is kept in the user preferences under temporary_commodity.
        assertEquals("20", SharedPreferencesUtils.getString(app, "user", "temporary_commodity", ""));
        // The tip choice is saved on the server as an enterprise-user setting, and this is the
        // value the test expects.
        assertEquals("previous_sale*&*previous_qty",
                serverRow("enterprise_user_setting", "code", "orderGoodsQtyForNonTruckSale").getString("value"));
    }

    @Test
    public void clearDataEmptiesTheLocalDatabaseAndSyncsItAgain() throws Exception {
        Activity shell = RootApp.logInToTab("13800000001", MainActivity.class, R.id.tv_me);
        // A local edit that the server does not know of.
        SQLiteOpenHelper.getDb().execSQL("update bas_customer set name = ? where id = ?", new Object[]{"本地改名", CUSTOMER_ID});
        // The local row shows the name written straight into the database.
        assertEquals("本地改名", DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID).getName());

        shell.findViewById(R.id.layout_clear_data).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the clear, which empties the local data and syncs again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(RootApp.await(() -> app.getString(R.string.clear_success).equals(ShadowToast.getTextOfLatestToast())));
        // After the clear the server's name comes back, so the local edit is gone.
        assertEquals("幸福超市", DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID).getName());
    }

    @Test
    public void logoutFromSettingsReturnsToTheLoginScreen() throws Exception {
        Activity shell = RootApp.logInToTab("13800000001", MainActivity.class, R.id.tv_me);
        Activity setting = reopen(shell, R.id.layout_setting, SettingActivity.class);

        // The logout row asks for confirmation before signing out.
        setting.findViewById(R.id.tr_logout).performClick();
        // Neutral is the confirming button of this dialog; settle lets the sign-out finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        RootApp.settle();

        assertFalse(PrincipalUtils.isAuthenticated(app));
        // The setting screen finishes with the sign-out.
        assertTrue(setting.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isLogout", false));
        // The login screen is told which app login to offer, here the salesman's.
        assertEquals(LoginAuthorization.salesmanApp, next.getSerializableExtra("login_authorization"));
        // Logging in again on that login screen closes the old shell.
        assertFalse(shell.isFinishing());
        // Logs in on the started login intent with the same salesman and expects MainActivity
        // again.
        RootApp.logIn(next, "13800000001", "123456", MainActivity.class);
        // The new login finishes the shell that was open before it.
        assertTrue(shell.isFinishing());
    }

    @Test
    public void theBossManagesUsersAndSavesTheEnterpriseSettingsAndInfo() throws Exception {
        // Logs in 13800000002, the boss, into MainBossActivity and opens the me tab.
        Activity shell = RootApp.logInToTab("13800000002", MainBossActivity.class, R.id.tv_me);

        Activity users = reopen(shell, R.id.layout_salesman, EnterpriseUserManageActivity.class);
        // The list loads asynchronously, so the test waits for the salesman's name to show.
        assertTrue(RootApp.await(() -> RootApp.texts(users).contains("张业务")));
        users.findViewById(R.id.iv_add).performClick();
        // Only the opening of the invite screen is checked here.
        RootApp.openStarted(EditEnterpriseUserActivity.class);

        // Enterprise settings: salesmen may no longer edit customers.
        Activity setting = reopen(shell, R.id.layout_setting, SettingActivity.class);
        // The boss sees the enterprise-setting row that the salesman test found hidden.
        assertTrue(setting.findViewById(R.id.tr_enterprise_setting).isShown());
        setting.findViewById(R.id.tr_enterprise_setting).performClick();
        Activity enterpriseSetting = openWithTitle(EnterpriseSettingActivity.class, R.string.enterprise_setting);
        // The prefix XS shows the settings have loaded, so the toggle below acts on loaded values.
        assertTrue(RootApp.await(() -> "XS".equals(((EditText) enterpriseSetting.findViewById(R.id.et_order_code_prefix)).getText().toString())));
        enterpriseSetting.findViewById(R.id.tr_not_print_order_status).performClick();
        // Clicking that row opens a dialog screen; only that it opens is checked, and the settings
        // screen stays in use.
        RootApp.openStarted(EnterpriseSettingDialogActivity.class);
        // Flips the allow-salesman switch, which the save stores on the server as false.
        enterpriseSetting.findViewById(R.id.tr_allow_salesman_to_cud_customer).performClick();
        enterpriseSetting.findViewById(R.id.iv_save).performClick();
        assertTrue(RootApp.await(enterpriseSetting::isFinishing));
        assertEquals("false", serverRow("setting", "code", "allowSalesmanToCudCustomer").getString("value"));

        // Business info: the address and the contact's mobile.
        Activity info = reopen(shell, R.id.layout_business_info, BusinessInfoActivity.class);
        EditText name = info.findViewById(R.id.et_enterprise_name);
        // Waits for the enterprise's details to load before editing.
        assertTrue(RootApp.await(() -> "示例商贸有限公司".equals(name.getText().toString())));
        info.findViewById(R.id.tr_region).performClick();
        // The region screen opens, but no region is picked, so the region is left as it was.
        RootApp.openStarted(SelectRegionActivity.class);
        ((EditText) info.findViewById(R.id.et_address)).setText("幸福路88号");
        ((EditText) info.findViewById(R.id.et_contact_person_mobile)).setText("13900000001");
        info.findViewById(R.id.iv_save).performClick();
        assertTrue(RootApp.await(info::isFinishing));
        // The enterprise record is looked up by this id.
        JSONObject enterprise = serverRow("enterprise", "id", "e0000000000000000000000000000001");
        assertEquals("幸福路88号", enterprise.getString("address"));
        assertEquals("13900000001", enterprise.getString("mobile"));
        // The name was not edited, so the saved record keeps it.
        assertEquals("示例商贸有限公司", enterprise.getString("name"));
    }

    @Test
    public void aPrintLineCountTypedAndSavedWhileItsFieldHasFocusReachesTheServer() throws Exception {
        Activity shell = RootApp.logInToTab("13800000002", MainBossActivity.class, R.id.tv_me);
        Activity setting = reopen(shell, R.id.layout_setting, SettingActivity.class);
        setting.findViewById(R.id.tr_enterprise_setting).performClick();
        Activity enterpriseSetting = openWithTitle(EnterpriseSettingActivity.class, R.string.enterprise_setting);
        EditText lines = enterpriseSetting.findViewById(R.id.et_print_line_number);
        // Waits for the stored count 1 to load before typing over it.
        assertTrue(RootApp.await(() -> "1".equals(lines.getText().toString())));

        // The count is typed and saved at once, without moving to another field first.
        assertTrue(lines.requestFocus());
        // The focus stays on this field when the save is clicked.
        lines.setText("3");
        enterpriseSetting.findViewById(R.id.iv_save).performClick();

        assertTrue(RootApp.await(enterpriseSetting::isFinishing));
        // The saved value is 3, so the save reads the text still in the focused field.
        assertEquals("3", serverRow("setting", "code", "printNum").getString("value"));
    }

    // ------------------------------------------------------------------------------------------

    private static JSONObject serverRow(String collection, String field, String value) throws Exception {
        // rowsOnServer gives the collection as a JSON array; records are scanned in order and the
        // first match is returned.
        for (Object o : RootApp.rowsOnServer(collection)) {
            if (value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        // Unlike the lookup in RootJobsTest, a missing record fails the test here instead of
        // giving null.
        throw new AssertionError("no " + collection + " with " + field + " " + value);
    }

    private static Activity reopen(Activity from, int row, Class<? extends Activity> screen) throws Exception {
        // The row is clicked on the given screen, which stays open.
        from.findViewById(row).performClick();
        // openStarted opens the activity that the click just started.
        return RootApp.openStarted(screen);
    }

    private Activity openWithTitle(Class<? extends Activity> screen, Integer title) throws Exception {
        // Opens the activity the last click started.
        Activity opened = RootApp.openStarted(screen);
        TextView titleView = opened.findViewById(R.id.txt_title);
        // With a null title the screen's title is not compared.
        if (title != null) {
            assertEquals(app.getString(title), titleView.getText().toString());
        }
        // Returned so the test can keep clicking on the opened screen.
        return opened;
    }
}
