/*
 * Robolectric tests that drive the app's screens against a backend that RootApp starts before each
 * test and stops after it, and check the dialogs and popups those screens raise. Each test seeds
 * server rows or local settings, signs in or opens a screen, and clicks the view that raises a
 * dialog or popup. It then asserts what is shown, which activity starts next and what the server
 * holds afterwards. Asynchronous work is waited on through RootApp.await, settle and
 * awaitTasksDone. The shared state read between steps is the application shadow's record of
 * started activities and popups and ShadowDialog's latest dialog, which several steps reset before
 * reading.
 */
package ue.ykx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.ykx.LoginActivity;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RegisterActivity;
import ue.ykx.RootApp;
import ue.ykx.base.BaseActivity;
import ue.ykx.me.aboutme.AboutMeActivity;
import ue.ykx.order.BillingActivity;
import ue.ykx.order.OrderBossActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.other.visit.EditCustomerVisitActivity;
import ue.ykx.other.visit.VisitPlanListActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.report.SaleCollectActivity;
import ue.ykx.supplier.EditSupplierActivity;
import ue.ykx.view.DropdownList;

/**
 * The dialogs and popups of the shared packages, each opened from a screen that uses it: the
 * disclaimer at login, the order screen's mode popup and its print, the menus of the main and visit
 * screens, the pick lists of the supplier and receipt screens and the update dialog of about-me.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {

    /**
     * User id placed in the user column of seeded notice rows, so the notice belongs to the
     * salesman who logs in with 13800000001.
     */
    private static final String SALESMAN = "e1000000000000000000000000000001";
    /**
     * The boss's user id; the supplier test expects the purchaser it saves to carry this same
     * value.
     */
    private static final String BOSS = "e1000000000000000000000000000002";
    /**
     * Bluetooth address handed back as the picked device and given to pairedPrinter, so the
     * printed bytes reach the pipe the test reads.
     */
    private static final String PRINTER = "00:11:22:AA:BB:CD";

    /**
     * The Robolectric application; its shadow records the activities started and the latest popup
     * window across a test.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Started before every test and stopped in tearDown, so each test runs with its own
        // backend.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        // Clears the printing state RootApp holds, which pairedPrinter sets up in the order mode
        // test, before the backend stops.
        RootApp.forgetPrinting();
        RootApp.stopBackend();
    }

    @Test
    public void theDisclaimerAtLoginKeepsTheLoginScreenUntilItIsAccepted() throws Exception {
        // A disclaimer notice for this user is what makes the login raise the LabelDialog instead
        // of going straight on.
        RootApp.createOnServer("13800000001", "notice_exist", "user", SALESMAN, "type", "disclaimer");
        // setup() runs the login screen through create, start and resume, so its views can be
        // filled and clicked.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        // Cleared so that getNextStartedActivity below sees only what the login starts, not
        // activities started while building the screen.
        shadowOf(app).clearNextStartedActivities();

        // declined: the login screen stays and starts nothing
        LabelDialog dialog = disclaimer(login);
        // The disclaimer's WebView must have loaded the clause page; the URL is the assertion
        // message so a failure shows what loaded.
        WebView page = (WebView) dialog.findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/disclaimer/clause.html"));
        dialog.findViewById(R.id.tv_not_consent).performClick();
        // Lets any work queued by the decline run before checking that no activity was started.
        RootApp.settle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // accepted: the login goes on to the main screen
        dialog = disclaimer(login);
        dialog.findViewById(R.id.tv_consent).performClick();
        assertFalse(dialog.isShowing());
        // Waited for because the login goes on asynchronously once the disclaimer is accepted.
        assertTrue(RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the accepted notice is gone on the server: the next login opens the shell without it
        RootApp.awaitTasksDone();
        assertTrue(RootApp.rowsOnServer("notice_exist").toString(), RootApp.rowsOnServer("notice_exist").isEmpty());
        // Reset so getLatestDialog reflects only this second login; a LabelDialog there would mean
        // the notice came back.
        ShadowDialog.reset();
        RootApp.logIn("13800000001", "123456", MainActivity.class);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LabelDialog);
    }

    /**
     * Resets the dialog record, clicks login and waits until the latest dialog is a showing
     * LabelDialog, failing with "no disclaimer" if await gives up; returns that dialog.
     */
    private static LabelDialog disclaimer(Activity login) throws Exception {
        ShadowDialog.reset();
        login.findViewById(R.id.tv_login).performClick();
        assertTrue("no disclaimer", RootApp.await(() -> ShadowDialog.getLatestDialog() instanceof LabelDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return (LabelDialog) ShadowDialog.getLatestDialog();
    }

    /** The boss home's prompt to change the password; the reset's result deletes his account-security notice. */
    @Test
    public void theBossHomesPasswordResetDeletesTheSecurityNotice() throws Exception {
        // An accountSecurity notice for the boss is what makes his home raise the change-password
        // AlertDialog.
        RootApp.createOnServer("13800000002", "notice_exist", "user", BOSS, "type", "accountSecurity");
        ShadowDialog.reset();
        Activity boss = RootApp.logIn("13800000002", "123456", ue.ykx.MainBossActivity.class);
        assertTrue("no prompt", RootApp.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt's text must be the dialog_change_password string.
        assertEquals(app.getString(R.string.dialog_change_password), shadowOf(prompt).getMessage().toString());
        shadowOf(app).clearNextStartedActivities();
        // The positive button starts the password reset for a result; the boss activity records
        // that start.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));

        // 重置密码 completes and comes back to the home with its result
        ShadowActivity.IntentForResult started = shadowOf(boss).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity reset = RootApp.open(started.intent);
        WebView page = reset.findViewById(R.id.wv_register);
        // Drives the WebView client as if the page reached the completion URL, which is what makes
        // the reset screen finish with a result.
        shadowOf(page).getWebViewClient().onPageStarted(page, Urls.SCHEME_AUTHORITY + "/password/complete.jhtml?mobile=13800000002", null);
        assertTrue(reset.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the reset's
        // code and intent are handed to the boss activity here.
        shadowOf(boss).receiveResult(started.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        // The operation_complete toast marks the result being handled; the notice must then be
        // gone from the server.
        assertTrue(RootApp.await(() -> app.getString(R.string.operation_complete).equals(ShadowToast.getTextOfLatestToast())));
        RootApp.awaitTasksDone();
        assertTrue(RootApp.rowsOnServer("notice_exist").toString(), RootApp.rowsOnServer("notice_exist").isEmpty());
    }

    @Test
    public void theOrderModePopupSetsTheSubtitleAndOneTemplatePrintsInIt() throws Exception {
        RootApp.logIn("13800000002", "123456", ue.ykx.MainBossActivity.class);
        // as the boss's me tab opens the order list
        Activity boss = RootApp.open(new Intent(app, OrderBossActivity.class).putExtra("type", 65));
        // The subtitle starts as 在线 and is changed by the mode popup.
        TextView subtitle = boss.findViewById(R.id.vice_title);
        assertEquals("在线", subtitle.getText().toString());

        // The title selector shows a ConfirmPopWindow with the modes; it is read back from the
        // application shadow.
        boss.findViewById(R.id.ll_title_selector).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof ConfirmPopWindow && popup.isShowing());
        View modes = popup.getContentView();
        // the order list offers the temporary mode too
        assertEquals(View.VISIBLE, modes.findViewById(R.id.ll_temporary).getVisibility());
        // Picking the offline row must close the popup and switch the subtitle to 离线.
        modes.findViewById(R.id.ll_nonet).performClick();
        assertFalse(popup.isShowing());
        assertEquals("离线", subtitle.getText().toString());
        // The window alpha must be back to 1 once the popup closes, so no dimming is left on the
        // screen.
        assertEquals(1f, boss.getWindow().getAttributes().alpha, 0f);

        // a printed order with the enterprise's only template: it prints in that template
        PipedInputStream paper = RootApp.pairedPrinter(PRINTER);
        // A single template stored under appPrintTemplate, with title, head, detail and foot lines
        // that name order fields such as orderCustomer and totalMoney.
        SQLiteOpenHelper.getDb().execSQL("insert into bas_setting ( id, is_deleted, code, value ) values ( 's9', 0, 'appPrintTemplate', ? )",
                new Object[]{"{\"t1\":{\"name\":\"标准销售单\",\"title\":[\"示例商贸\"],\"head\":[\"客户:\",\"orderCustomer\",\"n\"],"
                        + "\"detail\":[\"for\",\"goodsName\",\"qty\",\"n\"],\"foot\":[\"合计:\",\"totalMoney\",\"n\"]}}"});
        // Reloads the print mode from settings; the wait makes sure the activity sees it before
        // the print is asked for.
        BaseActivity.initPrintMode(app);
        assertTrue(RootApp.await(() -> ((BaseActivity) boss).getPrintModeVlaue() != null));
        // The order and its one detail row are passed back as the billing screen's result rather
        // than created on the server.
        OrderVo order = new OrderVo();
        order.setId("o9");
        order.setCode("XS009");
        order.setType(Order.Type.salesOrder);
        order.setCustomerName("幸福超市");
        order.setTotalMoney(new BigDecimal("7"));
        order.setOperator(SALESMAN);
        OrderDtlVo dtl = new OrderDtlVo();
        dtl.setGoodsName("矿泉水");
        dtl.setSaleQty(new BigDecimal("2"));
        dtl.setMoney(new BigDecimal("7"));
        Intent billing = new Intent(boss, BillingActivity.class);
        boss.startActivityForResult(billing, 1);
        // A billing result with is_print true leads the order list to ask for a printer through
        // BluetoothListActivity.
        shadowOf(boss).receiveResult(billing, Activity.RESULT_OK, new Intent().putExtra("is_print", true)
                .putExtra("serializable", order).putExtra("order_dtls", new ArrayList<>(Collections.singletonList(dtl))));
        ShadowActivity.IntentForResult devices = shadowOf(boss).getNextStartedActivityForResult();
        assertEquals(BluetoothListActivity.class.getName(), devices.intent.getComponent().getClassName());
        // Returning the printer address as the picked device starts the print.
        shadowOf(boss).receiveResult(devices.intent, Activity.RESULT_OK,
                new Intent().putExtra(BluetoothListActivity.EXTRA_DEVICE_ADDRESS, PRINTER));
        // Waits for the first bytes, then settle(5) lets the rest of the job arrive before
        // available() sizes the read.
        assertTrue("nothing printed", RootApp.await(() -> RootApp.available(paper) > 0));
        RootApp.settle(5);
        byte[] printed = new byte[paper.available()];
        paper.read(printed);
        // Decoded as GBK; the check expects the template's title, the head joined with the
        // customer name and the foot with the total in two decimals, so 7 prints as "合计:7.00"
        // followed by a newline.
        String text = new String(printed, "GBK");
        assertTrue(text, text.contains("示例商贸") && text.contains("客户:幸福超市") && text.contains("合计:7.00\n"));
    }

    @Test
    public void theTopMenusOpenTheTappedItemsScreen() throws Exception {
        Activity main = RootApp.logIn("13800000001", "123456", MainActivity.class);
        // the menu button shows on the customer tab
        main.findViewById(R.id.tv_customer).performClick();
        RootApp.settle();
        main.findViewById(R.id.iv_main_menu).performClick();
        ListView menu = popupList();
        assertTrue(items(menu).toString(), items(menu).containsAll(Arrays.asList("车销日报", "出货汇总", "业务设置")));
        // The tap on 出货汇总 must start SaleCollectActivity and close the popup.
        click(menu, "出货汇总");
        assertEquals(SaleCollectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        // the visit plans' add menu drops down from its button and opens the visit to create
        Activity plans = RootApp.open(new Intent(app, VisitPlanListActivity.class));
        plans.findViewById(R.id.iv_add).performClick();
        menu = popupList();
        // The visit plans' menu has exactly these two entries, in this order.
        assertEquals(Arrays.asList("线路拜访", "客户拜访"), items(menu));
        click(menu, "客户拜访");
        ShadowActivity.IntentForResult visit = shadowOf(plans).getNextStartedActivityForResult();
        assertEquals(EditCustomerVisitActivity.class.getName(), visit.intent.getComponent().getClassName());
        // Choosing 客户拜访 must start the visit editor for a result with type 1.
        assertEquals(1, visit.intent.getIntExtra("type", 0));
    }

    /**
     * Settles three times, requires the latest popup to be a showing TopMiddlePopup and returns
     * the list inside it.
     */
    private ListView popupList() throws Exception {
        RootApp.settle(3);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof ue.ykx.base.TopMiddlePopup && popup.isShowing());
        return popup.getContentView().findViewById(R.id.popup_lv);
    }

    /**
     * Labels of all adapter items through String.valueOf, in adapter order; a null item reads as
     * "null".
     */
    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    /**
     * Fails naming the item when it is not in the list; otherwise clicks its position with no view
     * and an id of 0.
     */
    private static void click(ListView list, String item) {
        int position = items(list).indexOf(item);
        assertTrue(item, position >= 0);
        list.performItemClick(null, position, 0);
    }

    @Test
    public void thePurchaserPickListLeadsWithNoneAndTheChoiceIsSavedOnTheSupplier() throws Exception {
        // Signed in as the boss, whose enterprise's users fill the purchaser list.
        RootApp.logIn("13800000002", "123456", ue.ykx.MainBossActivity.class);
        // as the supplier list opens it to add one
        Activity edit = RootApp.open(new Intent(app, EditSupplierActivity.class).putExtra("type", 1));
        ((EditText) edit.findViewById(R.id.et_name)).setText("新星批发");
        TextView purchaser = edit.findViewById(R.id.txt_purchaser);
        purchaser.performClick();
        ListView list = pickList(edit);
        List<String> names = items(list);
        // The first entry is the "no" string, ahead of the users.
        assertEquals(app.getString(R.string.no), names.get(0));
        assertTrue(names.toString(), names.contains("李配送"));
        list.performItemClick(null, names.indexOf("李配送"), 0);
        assertEquals("李配送", purchaser.getText().toString());

        // opened again it marks the choice; "none" clears it, a second choice is kept
        purchaser.performClick();
        list = pickList(edit);
        // Position 0 is the "no" entry, and picking it empties the purchaser field.
        list.performItemClick(null, 0, 0);
        assertEquals("", purchaser.getText().toString());
        purchaser.performClick();
        list = pickList(edit);
        // The index comes from the first opening, which assumes the list keeps the same order each
        // time it opens.
        list.performItemClick(null, names.indexOf("王老板"), 0);
        edit.findViewById(R.id.iv_save).performClick();
        // Saving finishes the screen once the server has accepted the supplier.
        assertTrue(RootApp.await(edit::isFinishing));
        JSONObject saved = null;
        // Scans every supplier row; if several share the name, the last one is kept.
        for (Object row : RootApp.rowsOnServer("supplier")) {
            if ("新星批发".equals(((JSONObject) row).getString("name"))) {
                saved = (JSONObject) row;
            }
        }
        assertNotNull(saved);
        // The row stores the picked user's id, which here is the BOSS value.
        assertEquals("e1000000000000000000000000000002", saved.getString("purchaser"));
    }

    /**
     * Waits until a showing dialog holds the selector list, checks its title is select_purchaser
     * and returns the list inside the pull-to-refresh wrapper.
     */
    private static ListView pickList(Activity screen) throws Exception {
        assertTrue(RootApp.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_selector_list) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.select_purchaser), ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        return ((PullToRefreshSwipeMenuListView) dialog.findViewById(R.id.lv_selector_list)).getRefreshableView();
    }

    @Test
    public void theReceiptWayListDropsDownOnTheEmptyFieldAndFillsIt() throws Exception {
        RootApp.logIn("13800000001", "123456", MainActivity.class);
        // as the customer's more screen opens a receipt over the customer's orders
        ReceiptsActivity receipts = (ReceiptsActivity) RootApp.open(new Intent(app, ReceiptsActivity.class)
                .putExtra("receipt_type", 22).putExtra("customer_id", "ec000000000000000000000000000001"));
        // the ways come with the screen's own load
        assertTrue(RootApp.await(() -> ReflectionHelpers.getField(receipts, "receiptTypeDropdown") != null));
        EditText way = receipts.findViewById(R.id.et_receipts_way);
        // Given text and then emptied, so the field goes through a change to empty, which is what
        // opens the dropdown.
        way.setText("x");
        way.setText("");
        // The dropdown is a private field of the screen, so it is read by reflection.
        DropdownList dropdown = ReflectionHelpers.getField(receipts, "receiptTypeDropdown");
        assertTrue(dropdown.isShowing());
        // Three receipt ways are offered; position 1 is 微信, which fills the field and closes the
        // list.
        assertEquals(3, dropdown.getListView().getAdapter().getCount());
        dropdown.getListView().performItemClick(null, 1, 0);
        assertEquals("微信", way.getText().toString());
        assertFalse(dropdown.isShowing());
        // emptied, the field offers the list again
        way.setText("");
        assertTrue(dropdown.isShowing());
    }

    @Test
    public void theDateFilterKeepsAReversedRangeOpenAndHandsAPresetToTheRanking() throws Exception {
        RootApp.logIn("13800000002", "123456", ue.ykx.MainBossActivity.class);
        // as the boss's report tab opens the salesman ranking
        Activity ranking = RootApp.open(new Intent(app, ue.ykx.report.RankingActivity.class)
                .putExtra("rank_type", R.string.counterman_rank));
        // The filter button raises a dialog that starts on the ranking's current range.
        ranking.findViewById(R.id.ob_screen).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        TextView start = filter.findViewById(R.id.tv_dia_start_time);
        // it opens on the ranking's range, this month
        assertEquals(ue.core.common.util.DateFormatUtils.format(ue.core.common.util.DateUtils.getFirstSecondOfThisMonth()),
                start.getText().toString());

        // a start picked after the end is shown, but done keeps the dialog open
        start.performClick();
        // Clicking the start time raises a DatePickerDialog, now the latest dialog.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar later = java.util.Calendar.getInstance();
        // Two months ahead of today lies after the end of this month's range.
        later.add(java.util.Calendar.MONTH, 2);
        picker.getDatePicker().updateDate(later.get(java.util.Calendar.YEAR), later.get(java.util.Calendar.MONTH),
                later.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's result reach the start field before it is read.
        RootApp.settle(1);
        assertEquals(ue.core.common.util.DateFormatUtils.format(later.getTime()), start.getText().toString());
        // Done with a start after the end shows the screening_stime_gt_etime_info toast and leaves
        // the dialog open.
        filter.findViewById(R.id.btn_dia_done).performClick();
        assertTrue(filter.isShowing());
        assertEquals(app.getString(R.string.screening_stime_gt_etime_info), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // last month closes it and the ranking takes that range
        filter.findViewById(R.id.btn_last_month).performClick();
        assertFalse(filter.isShowing());
        // Expected start is the first day of the previous month at 00:00:00.000 local time; any
        // day in March gives 1 February at midnight.
        java.util.Calendar lastMonth = java.util.Calendar.getInstance();
        lastMonth.add(java.util.Calendar.MONTH, -1);
        lastMonth.set(lastMonth.get(java.util.Calendar.YEAR), lastMonth.get(java.util.Calendar.MONTH), 1, 0, 0, 0);
        lastMonth.set(java.util.Calendar.MILLISECOND, 0);
        assertEquals(lastMonth.getTimeInMillis(), (long) ReflectionHelpers.getField(ranking, "mStartTime"));
    }

    @Test
    public void anOfferedUpdateDownloadsThePackageAndOpensItsInstall() throws Exception {
        // Bytes served as the package; the downloaded file must match them byte for byte.
        byte[] apk = "PK-ykx-package".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, and the base URL is built from the port
        // actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            // The /ykx.apk path returns the package, and any other path returns the update answer
            // with status 140 and a content string holding the description and the download URL on
            // this server.
            byte[] body = ex.getRequestURI().getPath().equals("/ykx.apk") ? apk
                    : ("{\"status\":140,\"content\":\"{\\\"description\\\":\\\"修复了若干问题\\\",\\\"downloadUrl\\\":\\\""
                    + base + "/ykx.apk\\\"}\"}").getBytes(StandardCharsets.UTF_8);
            // The content length is the exact body size.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Storage permissions and the right to request installs are granted so the download
            // and the install are not held back.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            // as on a device, the public download folder lies on the external storage
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            new java.io.File(Environment.getExternalStorageDirectory(), "download").mkdirs();
            Activity about = RootApp.open(new Intent(app, AboutMeActivity.class));
            // Constructed with the local server's base before the update is tapped, so the update
            // check reaches this server.
            new Urls(base);
            about.findViewById(R.id.layout_versions_update).performClick();
            assertTrue(RootApp.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog's message is the description from the update answer.
            assertEquals("修复了若干问题", shadowOf(offer).getMessage().toString());
            // The neutral button downloads the package and then starts its install.
            offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

            assertTrue(RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install intent must be a view of the package-archive type, and the file in the
            // public download folder must hold the served bytes.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(Arrays.equals(apk, Files.readAllBytes(
                    new java.io.File(Environment.getExternalStoragePublicDirectory("download"), "ykx.apk").toPath())));
        } finally {
            // Stopped in finally so the server is closed even when an assertion fails.
            server.stop(0);
        }
    }
}
