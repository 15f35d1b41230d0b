/*
 * Runs five user flows under Robolectric against a backend that setUp starts and tearDown stops
 * for each test: inviting an enterprise user, saving the salesman's warehouse settings,
 * downloading an offered update, confirming a hand-over's accounts, and the route playback. Each
 * test signs in through RootApp and drives screens by clicking their views. Because the screens
 * load asynchronously, each test waits with RootApp.await before it checks the UI (toasts, texts,
 * dialogs) and the rows the backend holds. The private helpers at the end pick rows out of the
 * backend by their field values.
 */
package ue.ykx.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.me.aboutme.AboutMeActivity;
import ue.ykx.me.accountfor.CarSalesAccountForDetailsActivity;
import ue.ykx.me.accountfor.SalesmanAccountForListActivity;
import ue.ykx.me.accountfor.SelectAccountFragment;
import ue.ykx.me.enterpriseuser.EditEnterpriseUserActivity;
import ue.ykx.me.enterpriseuser.EnterpriseUserManageActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.other.FreeClockActivity;
import ue.ykx.other.carsalesdaily.CarSalesRoutesPlaybackActivity;

/**
 * The stand-in's rules for inviting users, the salesman's warehouse settings, the
 * update download, an opened hand-over's accounts and the route playback.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersSettingsAndRouteTest {

    /**
     * Sign-in mobiles of the seeded salesman and boss accounts.
     */
    private static final String SALESMAN = "13800000001";
    private static final String BOSS = "13800000002";
    /**
     * The salesman's user id, compared against the operator, enterpriseUser and sourceId fields of
     * backend rows.
     */
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";

    /**
     * Resolves the string resources that the latest toast is compared with.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        // LocationClient.setLocation is static state that the playback test sets, so it is cleared
        // here before the next test runs.
        LocationClient.setLocation(null);
        RootApp.stopBackend();
    }

    /** A mobile another user of the enterprise has is refused; one of another enterprise's user is invited. */
    @Test
    public void anInviteRefusesAMobileTheEnterpriseHasAndTakesOneOfAnotherEnterprise() throws Exception {
        // Seeds a user of another enterprise whose mobile the invite later reuses; the first
        // mobile typed is one that a row already holds, as the count of one after the refusal
        // shows.
        RootApp.createOnServer(BOSS, "enterprise_user", "enterprise", "e0000000000000000000000000000002",
                "name", "孙店员", "mobile", "13900000031", "role", "salesman", "status", "incumbency");
        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity users = RootApp.openFrom(shell, R.id.layout_salesman, EnterpriseUserManageActivity.class);
        Activity invite = RootApp.openFrom(users, R.id.iv_add, EditEnterpriseUserActivity.class);
        ((EditText) invite.findViewById(R.id.et_name)).setText("李二配送");
        ((EditText) invite.findViewById(R.id.et_mobile)).setText("13800000003");
        invite.findViewById(R.id.txt_invite).performClick();
        assertTrue(RootApp.await(() -> app.getString(R.string.mobile_already_exists).equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the invite screen stays open and the backend still has only the one
        // row with that mobile, so nothing was written.
        assertFalse(invite.isFinishing());
        assertEquals(1, usersWithMobile("13800000003").size());

        ((EditText) invite.findViewById(R.id.et_mobile)).setText("13900000031");
        invite.findViewById(R.id.txt_invite).performClick();
        // Passing the latest toast as the message makes a timeout report what the screen showed
        // instead of the success text.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(invite::isFinishing));
        assertEquals(app.getString(R.string.invite_success), ShadowToast.getTextOfLatestToast());
        // The one row seen for the mobile carries the typed name and the invited status rather
        // than the seeded user's values.
        List<JSONObject> invited = usersWithMobile("13900000031");
        assertEquals(1, invited.size());
        assertEquals("李二配送", invited.get(0).getString("name"));
        assertEquals("invited", invited.get(0).getString("status"));
    }

    /** The salesman's temporary delivery and default return warehouses save to his rows and come back. */
    @Test
    public void theTemporaryAndReturnWarehousesSaveAndComeBack() throws Exception {
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_me);
        Activity personal = RootApp.openFrom(shell, R.id.tr_personal_setting, PersonalSettingActivity.class);
        // Waits until both selector lists are loaded into the activity's private fields; picking
        // before then would find no options.
        assertTrue(RootApp.await(() -> {
            List<?> returns = ReflectionHelpers.getField(personal, "returnDefaultSelectorObjects");
            List<?> warehouses = ReflectionHelpers.getField(personal, "warehouseSelectorObjects");
            return returns != null && !returns.isEmpty() && warehouses != null && !warehouses.isEmpty();
        }));
        // RootApp.pick opens the row's selector and chooses the option by its shown name.
        RootApp.pick(personal, R.id.tr_temporary_delivery_warehouse, "一号车仓");
        RootApp.pick(personal, R.id.tr_return_default_warehouse, "主仓库");
        personal.findViewById(R.id.iv_save).performClick();
        assertTrue(RootApp.await(personal::isFinishing));
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        // salesmanSetting reads the saved values by setting code from the salesman's setting rows.
        assertEquals("一号车仓", salesmanSetting("temporaryWarehouse"));
        assertEquals("主仓库", salesmanSetting("defaultReturnWarehouse"));

        // A second screen opened from the shell must load the saved values back into its text
        // views.
        Activity again = RootApp.openFrom(shell, R.id.tr_personal_setting, PersonalSettingActivity.class);
        assertTrue(RootApp.await(() -> "一号车仓".equals(RootApp.text(again, R.id.txt_temporary_delivery_warehouse))));
        assertEquals("主仓库", RootApp.text(again, R.id.txt_return_default_warehouse));
    }

    /** 立即更新 downloads the file of the newest app from where it points, without a session, and opens its install. */
    @Test
    public void theOfferedUpdateDownloadsTheNewestAppsFile() throws Exception {
        // Grants storage access, allows package installs and points the public directory at
        // external storage, so the download can write its file and start the installer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_me);
        // Appending ".1" extends the running version name, so "2.3" becomes "2.3.1" and the server
        // row offers a different version than the one installed.
        String newer = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName + ".1";
        RootApp.createOnServer(BOSS, "app", "appVersion", newer, "description", "修复开单问题", "downloadUrl", "/mgmt/download_app.jhtml");
        Activity setting = RootApp.openFrom(shell, R.id.layout_setting, SettingActivity.class);
        Activity about = RootApp.openFrom(setting, R.id.tr_about_me, AboutMeActivity.class);
        about.findViewById(R.id.layout_versions_update).performClick();
        // Waits for the update offer dialog; its neutral button starts the download.
        assertTrue(RootApp.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // The install intent is started once the download completes, which the progress dialog
        // standing at 100 confirms.
        assertTrue(RootApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
        // Keeps the appVersion of the last row whose downloadUrl matches, to check the server
        // still offers the seeded version.
        String offered = null;
        for (Object o : RootApp.rowsOnServer("app")) {
            offered = "/mgmt/download_app.jhtml".equals(((JSONObject) o).getString("downloadUrl")) ? ((JSONObject) o).getString("appVersion") : offered;
        }
        assertEquals(newer, offered);
        // Opens the downloaded file as a zip; its version asset must equal the offered version,
        // showing that file came from the newest app row.
        try (ZipFile apk = new ZipFile(new File(Environment.getExternalStoragePublicDirectory("download"), "ykx.apk"))) {
            assertEquals(newer, new String(apk.getInputStream(apk.getEntry("assets/app_version")).readAllBytes(), "UTF-8"));
        }
    }

    /** An opened hand-over shows the accounts it paid into, not what its receipts name. */
    @Test
    public void anOpenedHandOverShowsTheAccountsItPaidInto() throws Exception {
        // A finished receipt of 100 taken today by the salesman is what makes the new hand-over's
        // actual pay-in show 100.00.
        RootApp.createOnServer(SALESMAN, "receipt", "customer", "ec000000000000000000000000000001", "status", "finished",
                "receipt_date", String.valueOf(System.currentTimeMillis()), "receipt_money", "100", "operator", SALESMAN_ID);
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_other);
        Activity list = RootApp.openFrom(shell, R.id.layout_car_sales_account_for, SalesmanAccountForListActivity.class);
        Activity handOver = RootApp.openFrom(list, R.id.iv_add, CarSalesAccountForDetailsActivity.class);
        assertTrue(RootApp.await(() -> "100.00".equals(RootApp.text(handOver, R.id.txt_actual_pay_in))));
        handOver.findViewById(R.id.tv_confirm).performClick();
        // The account picker fragment is added after confirm, and its finish button is polled
        // until enabled before it is clicked.
        assertTrue(RootApp.await(() -> accountPicker(handOver) != null && accountPicker(handOver).getView().findViewById(R.id.iv_finish).isEnabled()));
        accountPicker(handOver).getView().findViewById(R.id.iv_finish).performClick();
        assertTrue(RootApp.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(handOver::isFinishing));
        // Exactly one paid-into account row is written, and its name is the cash account rather
        // than anything the receipt names.
        JSONArray paid = RootApp.rowsOnServer("hand_over_accounts_account");
        assertEquals(1, paid.size());
        assertEquals("现金", paid.getJSONObject(0).getString("name"));

        // Robolectric does not deliver activity results on its own, so the finished hand-over's
        // result is handed to the list, which then reloads.
        shadowOf(list).receiveResult(handOver.getIntent(), shadowOf(handOver).getResultCode(), shadowOf(handOver).getResultIntent());
        ListView rows = RootApp.list(list, R.id.lv_account_for_list);
        // Waits for at least one row past the headers; the first data row sits at index
        // getHeaderViewsCount.
        assertTrue(RootApp.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount()));
        Activity opened = RootApp.openRow(rows, rows.getHeaderViewsCount(), CarSalesAccountForDetailsActivity.class);
        // The expected text is the account name, a full-width colon and the amount with two
        // decimals; the failure message shows the current text.
        assertTrue(RootApp.text(opened, R.id.txt_pay_accounts), RootApp.await(() -> "现金：100.00".equals(RootApp.text(opened, R.id.txt_pay_accounts))));
    }

    /** The playback lists the day's clock-in and order of the user, each with its place and time. */
    @Test
    public void theRoutePlaybackListsTheDaysClockInAndOrderWithTheirPlaces() throws Exception {
        // Injects a fixed location and enables the GPS provider so the clock screen can take a
        // place for the clock-in.
        LocationClient.setLocation(new BDLocation(30.2741, 120.1551, "杭州市西湖区人民路1号"));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String now = String.valueOf(System.currentTimeMillis());
        // the boss's own clock-in is not the salesman's route
        RootApp.createOnServer(BOSS, "mapLocation", "type", "clockIn", "sourceId", "e1000000000000000000000000000002",
                "recordDate", now, "location", "总部", "creator", "王老板");
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_other);
        Activity clock = RootApp.openFrom(shell, R.id.layout_free_clock, FreeClockActivity.class);
        clock.findViewById(R.id.tv_clock_in).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // clockIns counts only clockIn rows whose sourceId is the salesman's id, so the boss's
        // seeded clock-in is not counted; one means the click created one.
        assertTrue(RootApp.await(() -> clockIns(SALESMAN_ID) == 1));
        // an order he billed later at the customer's door, as his device pushed it (signed with his name)
        String order = RootApp.createOnServer(BOSS, "order", "customer", "ec000000000000000000000000000001", "code", "XS0039",
                "type", "salesOrder", "status", "approved", "totalMoney", "120", "receivableMoney", "120",
                "orderDate", String.valueOf(System.currentTimeMillis()), "operator", SALESMAN_ID);
        // The order's location is dated one second after now, making it the later of the
        // salesman's two entries.
        RootApp.createOnServer(SALESMAN, "mapLocation", "type", "order", "sourceId", order, "recordDate", String.valueOf(System.currentTimeMillis() + 1000),
                "location", "幸福超市门口", "longitude", "120.1600", "dimension", "30.2500", "creator", "张业务");

        Activity playback = RootApp.openFrom(shell, R.id.layout_work_playback, CarSalesRoutesPlaybackActivity.class);
        ListView routes = RootApp.list(playback, R.id.lv_routes_playback);
        // Header count plus two means exactly two entries, so the boss's clock-in is left out of
        // the salesman's route.
        assertTrue(RootApp.await(() -> routes.getAdapter() != null && routes.getAdapter().getCount() == routes.getHeaderViewsCount() + 2));
        // Builds each row directly from the adapter and collects the strings shown in it.
        List<String> first = RootApp.texts(routes.getAdapter().getView(routes.getHeaderViewsCount(), null, routes));
        assertTrue(first.toString(), first.contains("上班打卡") && first.contains("杭州市西湖区人民路1号"));
        List<String> second = RootApp.texts(routes.getAdapter().getView(routes.getHeaderViewsCount() + 1, null, routes));
        assertTrue(second.toString(), second.contains("幸福超市") && second.contains("幸福超市门口"));
        // The order row ends with the order tag and the total money in two decimals.
        assertTrue(second.toString(), second.stream().anyMatch(text -> text.endsWith("【订单】120.00元")));
    }

    // ------------------------------------------------------------------------------------------

    /** The users of the signed-in user's enterprise on the server with the mobile. */
    private static List<JSONObject> usersWithMobile(String mobile) throws Exception {
        // Matches the mobile exactly; with no match the list is empty.
        List<JSONObject> users = new ArrayList<>();
        for (Object o : RootApp.rowsOnServer("enterprise_user")) {
            if (mobile.equals(((JSONObject) o).getString("mobile"))) {
                users.add((JSONObject) o);
            }
        }
        return users;
    }

    /**
     * Returns the value of the first setting row for the salesman with the code; with none it
     * throws an AssertionError naming the code, so the test fails there.
     */
    private static String salesmanSetting(String code) throws Exception {
        for (Object o : RootApp.rowsOnServer("enterprise_user_setting")) {
            JSONObject setting = (JSONObject) o;
            if (SALESMAN_ID.equals(setting.getString("enterpriseUser")) && code.equals(setting.getString("code"))) {
                return setting.getString("value");
            }
        }
        throw new AssertionError("no " + code + " of the salesman");
    }

    /**
     * Returns the attached SelectAccountFragment, or null until it is added, so callers can poll
     * it.
     */
    private static Fragment accountPicker(Activity screen) {
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (f instanceof SelectAccountFragment) {
                return f;
            }
        }
        return null;
    }

    /** The clock-ins of the user on the server. */
    private static int clockIns(String user) {
        int n = 0;
        // Parses the raw mapLocation content and adds one for each row of type clockIn whose
        // sourceId is the user.
        for (Object o : JSONArray.parseArray(RootApp.contentOnServer("mapLocation"))) {
            n += "clockIn".equals(((JSONObject) o).getString("type")) && user.equals(((JSONObject) o).getString("sourceId")) ? 1 : 0;
        }
        return n;
    }
}
