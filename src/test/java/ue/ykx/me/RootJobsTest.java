/*
 * Runs whole jobs from the salesman's and the boss's shells under Robolectric. Each test signs in
 * against the backend that RootApp starts and clicks through the screens. It then checks what the
 * job leaves in the server's collections, in the local database read through CustomerDao, or on
 * screen as toasts, dialogs and started intents. Results that arrive later are waited for with
 * RootApp.await or RootApp.settle before they are asserted. The helpers at the end sign in to a
 * tab, open the customer editor, press swipe-menu items, turn a shown row into a list position and
 * look up server records by a field.
 */
package ue.ykx.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.constant.Urls;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.ExperienceSelectRoleActivity;
import ue.ykx.LoginActivity;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RegisterActivity;
import ue.ykx.RootApp;
import ue.ykx.SimulationAccountActivity;
import ue.ykx.StartActivity;
import ue.ykx.YkxApplication;
import ue.ykx.customer.CustomerBossActivity;
import ue.ykx.customer.CustomerDetailsActivity;
import ue.ykx.customer.EditCustomerActivity;
import ue.ykx.customer.NavigationActivity;
import ue.ykx.me.enterpriseuser.EditEnterpriseUserActivity;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageActivity;

/**
 * Jobs that the screen tests only open: a password changed in the settings, the experience
 * login, the manual sync, editing and deleting a customer, navigating to a customer,
 * the boss approving a new customer and managing the users (invite, delete,
 * resign, rehire), each taken by clicks to what it leaves on the stand-in, in the local database
 * or on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RootJobsTest {

    /**
     * Id of the user that 13800000001 signs in as; customers created on the server are given it as
     * their salesman.
     */
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    /**
     * Id of the customer that is named 幸福超市 in the local database after sign-in.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";

    /**
     * The application the Robolectric runner builds for the test, cast to the app's own class so
     * its resources and state can be read.
     */
    private final YkxApplication app = (YkxApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started backend, so records created or changed by one test do
        // not reach the next.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        // The navigation test sets the location through a static call, so it is cleared here to
        // keep it from reaching later tests.
        LocationClient.setLocation(null);
        // Stopped after the location is cleared, so every test leaves neither running.
        RootApp.stopBackend();
    }

    @Test
    public void aPasswordChangedFromTheSettingsEndsTheSessionForANewLogin() throws Exception {
        // 13800000001 is the salesman, so his shell is MainActivity; R.id.tv_me opens its me tab.
        Activity shell = tab("13800000001", MainActivity.class, R.id.tv_me);
        Activity setting = RootApp.openFrom(shell, R.id.layout_setting, SettingActivity.class);
        // The password reset is shown in RegisterActivity's web view rather than in a screen of
        // its own.
        Activity reset = RootApp.openFrom(setting, R.id.tr_modify_password, RegisterActivity.class);
        WebView page = reset.findViewById(R.id.wv_register);
        // The reset page is loaded with the signed-in mobile as its query.
        assertEquals(Urls.PASSWORD_RESET_URL + "?mobile=13800000001", shadowOf(page).getLastLoadedUrl());

        // The web page ends on its completion page once the new password is set.
        shadowOf(page).getWebViewClient().onPageStarted(page, Urls.SCHEME_AUTHORITY + "/password/complete.jhtml?mobile=13800000001", null);
        // Reaching the completion URL is enough to make the screen finish with a result.
        assertTrue(reset.isFinishing());
        // Robolectric does not pass a finished activity's result back to its caller, so the
        // setting screen is handed the reset screen's result here, and that is what raises the
        // dialog checked next.
        shadowOf(setting).receiveResult(reset.getIntent(), shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_login_by_lose_efficacy), shadowOf(dialog).getMessage().toString());
        // The neutral button is the one this dialog acts on; the sign-out it starts has only
        // finished after settle.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        RootApp.settle();
        assertFalse(PrincipalUtils.isAuthenticated(app));
        // getNextStartedActivity takes the intent off Robolectric's queue, so later reads see only
        // newer starts.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The isLogout extra is what marks the login screen as opened by a sign-out.
        assertTrue(login.getBooleanExtra("isLogout", false));
    }

    @Test
    public void theExperienceLoginWithTheSentCodeOpensTheChosenRoleInTheDemoEnterprise() throws Exception {
        // The start screen is built on its own with no session, which is how the experience login
        // is reached.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.tv_experience).performClick();
        Intent experience = shadowOf(app).getNextStartedActivity();
        assertEquals(SimulationAccountActivity.class.getName(), experience.getComponent().getClassName());
        // Emptied so that the role screen found by openStarted below is the next activity the app
        // starts.
        shadowOf(app).clearNextStartedActivities();
        Activity simulation = RootApp.open(experience);

        ((EditText) simulation.findViewById(R.id.et_mobile)).setText("13900000099");
        simulation.findViewById(R.id.btn_get_code).performClick();
        // The toast proves the code request was accepted before its code is read back.
        assertTrue(RootApp.await(() -> app.getString(R.string.send_success).equals(ShadowToast.getTextOfLatestToast())));
        // No SMS goes out: the code is read back from the stand-in under another session.
        LoginAsyncTaskResult boss = RootApp.run(new LoginAsyncTask(app, "13800000002", "123456"));
        // The boss's principal is saved so the read of demo_captcha runs under his session.
        PrincipalUtils.save(app, boss.getEnterpriseUsers()[0], false);
        // Reads the first demo_captcha record; the mobile assert below checks it is the code just
        // sent.
        JSONObject sent = RootApp.rowsOnServer("demo_captcha").getJSONObject(0);
        // The boss is logged out again so the experience login below runs without a session and
        // sets the final principal alone.
        PrincipalUtils.logout(app);
        assertEquals("13900000099", sent.getString("mobile"));

        ((EditText) simulation.findViewById(R.id.et_code)).setText(sent.getString("captcha"));
        simulation.findViewById(R.id.btn_ie).performClick();
        // A successful login with the code finishes the simulation screen and starts the role
        // list.
        assertTrue(RootApp.await(simulation::isFinishing));
        Activity roles = RootApp.openStarted(ExperienceSelectRoleActivity.class);
        ListView list = roles.findViewById(R.id.lv_role);
        View salesman = RootApp.row(list, app.getString(R.string.salesman));
        // Picks the salesman role by its shown text, not by a fixed position.
        list.performItemClick(salesman, list.indexOfChild(salesman), 0);

        // The role's shell starts asynchronously, so the test waits for an intent before opening
        // it.
        assertTrue("the role's shell did not start", RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        RootApp.openStarted(MainActivity.class);
        assertTrue(PrincipalUtils.isExperience());
        // The experience session belongs to the demo enterprise, whose customer is also synced
        // into the local database.
        assertEquals("示例商贸有限公司", PrincipalUtils.getEnterpriseName(app));
        assertEquals("幸福超市", DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID).getName());
    }

    @Test
    public void syncDataFromTheMeTabBringsWhatTheServerGotSinceTheLogin() throws Exception {
        // Sign-in happens first, so the customer created next is one the server got after the
        // login.
        Activity shell = tab("13800000001", MainActivity.class, R.id.tv_me);
        // Created under the boss's session with the salesman and a warehouse set; createOnServer
        // returns the new record's id.
        String id = RootApp.createOnServer("13800000002", "customer", "name", "同步便利店", "salesman", SALESMAN_ID,
                "deliveryWarehouse", "e3000000000000000000000000000001");
        // Absent locally before the sync, so finding it afterwards proves the sync brought it.
        assertNull(DaoUtils.getInstance(app, CustomerDao.class).find(id));

        shell.findViewById(R.id.layout_sync_data).performClick();

        // The success toast marks the end of the sync; reading the database before it could miss
        // the row.
        assertTrue(RootApp.await(() -> app.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("同步便利店", DaoUtils.getInstance(app, CustomerDao.class).find(id).getName());
    }

    @Test
    public void theSalesmanEditsACustomerFromItsDetailsAndThenDeletesIt() throws Exception {
        Activity shell = tab("13800000001", MainActivity.class, R.id.tv_customer);
        ListView customers = RootApp.list(shell, R.id.lv_customer);
        // position turns the shown row into an adapter position, so the right customer opens even
        // if the list is scrolled.
        Activity details = RootApp.openRow(customers, position(customers, "幸福超市"), CustomerDetailsActivity.class);
        // The edit icon is shown to this salesman, which the editing below depends on.
        assertTrue(details.findViewById(R.id.iv_update).isShown());

        Activity edit = openEdit(details);
        ((EditText) edit.findViewById(R.id.et_contact_person)).setText("王经理");
        edit.findViewById(R.id.iv_save).performClick();
        assertTrue(RootApp.await(edit::isFinishing));
        // The save reaches the server asynchronously, so the server record is polled until its
        // contactPerson changes.
        assertTrue(RootApp.await(() -> "王经理".equals(serverRow("customer", CUSTOMER_ID).getString("contactPerson"))));
        // The save also writes the local customer row, read here through CustomerDao.
        assertEquals("王经理", DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID).getContactPerson());
        // The editor's result is handed back by hand; the details screen then reloads and shows
        // the new contact.
        shadowOf(details).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(RootApp.await(() -> "王经理".equals(RootApp.text(details, R.id.txt_contact_person))));

        // A second editor is opened from the same details screen, this time for the delete.
        edit = openEdit(details);
        assertTrue(edit.findViewById(R.id.btn_delete_customer).isShown());
        edit.findViewById(R.id.btn_delete_customer).performClick();
        assertTrue(RootApp.await(edit::isFinishing));
        // Delivering the delete's result makes the details screen finish, since its customer is
        // gone.
        shadowOf(details).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(details.isFinishing());
        // serverRow returns null once no record has the id, so null here means the server deleted
        // the customer.
        assertNull(serverRow("customer", CUSTOMER_ID));
    }

    @Test
    public void navigationHandsTheCustomersPlaceToTheMapApp() throws Exception {
        // The device's current position, which LocationClient hands out as the starting point.
        LocationClient.setLocation(new BDLocation(30.25, 120.16, "公司"));
        // Registers where GeoCoder places this address, so the customer's address resolves to
        // 30.27,120.15.
        GeoCoder.addPlace("人民路1号", new LatLng(30.27, 120.15));
        // A map app is installed.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // Adding an activity that handles geo: VIEW intents gives the app a map app to hand the
        // place to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);

        Activity shell = tab("13800000001", MainActivity.class, R.id.tv_customer);
        ListView customers = RootApp.list(shell, R.id.lv_customer);
        Activity details = RootApp.openRow(customers, position(customers, "幸福超市"), CustomerDetailsActivity.class);
        Activity navigation = RootApp.openFrom(details, R.id.tv_navigation, NavigationActivity.class);

        // Clicks ob_01 and confirms the dialog it raises, which starts the hand-over.
        navigation.findViewById(R.id.ob_01).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RootApp.settle();

        Intent map = shadowOf(app).getNextStartedActivity();
        assertNotNull("no map app started", map);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI carries the geocoded place (30.27,120.15) with the address as its label, not
        // the current position 30.25,120.16; Uri.decode turns the escaped label back into its text
        // before the compare.
        assertEquals("geo:0,0?q=30.27,120.15(人民路1号)", Uri.decode(map.getData().toString()));
    }

    @Test
    public void theBossSeesANewCustomerAsPendingAndApprovesIt() throws Exception {
        // A customer the salesman applied for, waiting for the boss.
        String id = RootApp.createOnServer("13800000001", "customer", "name", "新申请超市", "status", "created",
                "salesman", SALESMAN_ID, "deliveryWarehouse", "e3000000000000000000000000000001");
        // 13800000002 is the boss, whose shell is MainBossActivity.
        Activity shell = tab("13800000002", MainBossActivity.class, R.id.tv_me);
        Activity management = RootApp.openFrom(shell, R.id.layout_customer, CustomerBossActivity.class);
        View pending = RootApp.row(RootApp.list(management, R.id.lv_cusomer), "新申请超市");
        // A shown status label marks the customer in the management list as waiting.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.txt_status).getVisibility());

        // tv_approved switches the boss's shell to its approvals list, whose rows include the new
        // customer.
        shell.findViewById(R.id.tv_approved).performClick();
        RootApp.settle();
        ListView items = RootApp.list(shell, R.id.lv_eaa);
        Activity details = RootApp.openRow(items, position(items, "新申请超市"), CustomerDetailsActivity.class);
        // The details screen opened from the approvals list is given type 53 in its intent.
        assertEquals(53, details.getIntent().getIntExtra("type", 0));
        assertEquals("新申请超市", RootApp.text(details, R.id.txt_customer_name));
        // The consent button appears only in this case, so its visibility is asserted before it is
        // clicked.
        assertTrue(details.findViewById(R.id.tv_consent).isShown());

        details.findViewById(R.id.tv_consent).performClick();
        assertTrue(RootApp.await(() -> app.getString(R.string.approved_success).equals(ShadowToast.getTextOfLatestToast())));
        // After approval the button bar is hidden, so the customer cannot be approved twice from
        // this screen.
        assertEquals(View.GONE, details.findViewById(R.id.layout_button).getVisibility());
        // Approval moves the server record from created to enabled.
        assertEquals("enabled", serverRow("customer", id).getString("status"));
    }

    @Test
    public void theBossInvitesAUserDeletesTheInvitationAndResignsTheSalesman() throws Exception {
        Activity shell = tab("13800000002", MainBossActivity.class, R.id.tv_me);
        Activity users = RootApp.openFrom(shell, R.id.layout_salesman, EnterpriseUserManageActivity.class);
        Activity invite = RootApp.openFrom(users, R.id.iv_add, EditEnterpriseUserActivity.class);
        // The editor opened from the add icon is in invite mode, as its title shows.
        assertEquals(app.getString(R.string.title_invite_salesman), RootApp.text(invite, R.id.txt_title));
        ((EditText) invite.findViewById(R.id.et_name)).setText("李新人");
        ((EditText) invite.findViewById(R.id.et_mobile)).setText("13900000077");
        invite.findViewById(R.id.txt_invite).performClick();
        // Sending the invitation finishes the editor.
        assertTrue(RootApp.await(invite::isFinishing));
        JSONObject invited = serverUser("李新人");
        // An invited user is kept on the server under status invited until accepted.
        assertEquals("invited", invited.getString("status"));
        assertEquals("13900000077", invited.getString("mobile"));

        // Back on the list, which reloads: the invitation's swipe menu deletes it, the salesman's resigns him.
        shadowOf(users).receiveResult(invite.getIntent(), shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
        ListView list = RootApp.list(users, R.id.lv_salesman_manage);
        // userRow gives a negative value while no row holds the name, so this waits for the
        // reloaded list to show the invitation.
        assertTrue(RootApp.await(() -> RootApp.userRow(list, "李新人") >= 0));
        // Index 0 of the swipe menu is its first item, which on an invitation deletes it.
        swipeMenuItem(list, RootApp.userRow(list, "李新人"), 0);
        assertTrue(RootApp.await(() -> serverUser("李新人") == null));
        // The invitation must also leave the shown list, not only the server.
        assertTrue(RootApp.await(() -> RootApp.userRow(list, "李新人") < 0));
        // On an incumbent salesman the same first item resigns him.
        swipeMenuItem(list, RootApp.userRow(list, "张业务"), 0);
        assertTrue(RootApp.await(() -> "resigned".equals(serverUser("张业务").getString("status"))));
        // and, once the list shows him resigned, rehires him
        assertTrue(RootApp.await(() -> EnterpriseUser.Status.resigned.equals(
                ((EnterpriseUserVo) list.getAdapter().getItem(RootApp.userRow(list, "张业务"))).getStatus())));
        // With the row now resigned, the same first item rehires him, which sets status
        // incumbency.
        swipeMenuItem(list, RootApp.userRow(list, "张业务"), 0);
        assertTrue(RootApp.await(() -> "incumbency".equals(serverUser("张业务").getString("status"))));
    }

    // ------------------------------------------------------------------------------------------

    /** Signs the user in as the login does, opens the shell and clicks one of its tabs. */
    private Activity tab(String mobile, Class<? extends Activity> shellClass, int tab) throws Exception {
        // Sets up the session as a successful login would, without going through the login screen.
        RootApp.signIn(mobile);
        // The shell is opened with RootApp.SETTLE, so its first loads finish before the tab is
        // clicked.
        Activity shell = RootApp.open(new Intent(app, shellClass), RootApp.SETTLE);
        shell.findViewById(tab).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        // Cleared so getNextStartedActivity and openStarted in the test see only activities the
        // test's own clicks start.
        shadowOf(app).clearNextStartedActivities();
        return shell;
    }

    /** Opens the customer's edit screen from its details and waits for the customer to load. */
    private static Activity openEdit(Activity details) throws Exception {
        Activity edit = RootApp.openFrom(details, R.id.iv_update, EditCustomerActivity.class);
        // A non-empty name field shows the customer has loaded, so edits made after this are not
        // overwritten by that load.
        assertTrue(RootApp.await(() -> ((EditText) edit.findViewById(R.id.et_customer_name)).length() > 0));
        return edit;
    }

    /** Clicks a menu item of the row at the position, as a swipe opens it, and confirms the dialog it asks. */
    static void swipeMenuItem(ListView list, int position, int index) throws Exception {
        // getView with no recycled view builds a fresh row for the position; its second child
        // holds the swipe-menu items, and index picks one of them.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
        // Each of these menu items asks for confirmation, and the neutral button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        RootApp.settle();
    }

    /** The list position of the shown row that holds the text. */
    private static int position(ListView list, String text) {
        // indexOfChild counts from the first shown row, so the first visible position is added:
        // with rows from 3 shown and the text in child 2, the position is 5.
        return list.getFirstVisiblePosition() + list.indexOfChild(RootApp.row(list, text));
    }

    /** The stand-in's record of the collection with the id, or null once it is deleted. */
    private static JSONObject serverRow(String collection, String id) {
        // Looks the record up by its id field.
        return serverRow(collection, "id", id);
    }

    private static JSONObject serverUser(String name) {
        // Users are matched by name; the first record with that name is returned.
        return serverRow("enterprise_user", "name", name);
    }

    private static JSONObject serverRow(String collection, String field, String value) {
        // contentOnServer gives the collection as JSON text; records are scanned in order and the
        // first whose field equals the value is returned, or null when none does.
        for (Object o : JSON.parseArray(RootApp.contentOnServer(collection))) {
            if (value.equals(((JSONObject) o).getString(field))) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
