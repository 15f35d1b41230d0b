/*
 * Covers whole jobs through the app's screens in Robolectric against a backend that RootApp starts
 * before each test and stops after it. Server rows are seeded with createOnServer and read back
 * with rowsOnServer and contentOnServer. Tests log in as the salesman or the shipper and click
 * through the screens. When a screen is started for a result, the test takes the started intent
 * from the shadow, opens that screen with RootApp.open and hands its result back with
 * receiveResult. Waits go through RootApp.await, since loads and syncs finish after the click that
 * starts them, and the helpers below share the same pattern.
 */
package ue.ykx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.customer.CustomerMoreActivity;
import ue.ykx.logistics_application.view.EditDeliveryOrderActivity;
import ue.ykx.logistics_application.view.LogisticalAvailablePeriodDeliveryActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.other.carrequiregoods.CarRequireGoodsActivity;
import ue.ykx.other.carrequiregoods.JsInterface;
import ue.ykx.other.customercheck.CustomerCheckListActivity;
import ue.ykx.other.fee.EditFeeActivity;
import ue.ykx.other.fee.FeeDetailsActivity;
import ue.ykx.print.BluetoothListActivity;
import ue.ykx.scrawl.ScrawlActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.view.AvailablePeriodKeyboardFragment;

/**
 * Mends that jobs need: the picture folder on a fresh install (a patrol photo, a signature), a
 * second sync without copies, the patrol photo categories and the customer check list, the batch
 * delivery screen, the old car-request page, and the fee approval buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMendsTest {

    /**
     * Login names of the salesman and boss accounts; the shipper logs in with 13800000003, written
     * inline.
     */
    private static final String SALESMAN = "13800000001";
    private static final String BOSS = "13800000002";
    /**
     * Server id of the customer that the fee and the shipped order belong to.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";

    private final YkxApplication app = (YkxApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.forgetPrinting();
        RootApp.stopBackend();
    }

    /** On a fresh install the first patrol photo of a category is kept with the category's name. */
    @Test
    public void theFirstPatrolPhotoOnAFreshInstallIsKeptWithItsCategory() throws Exception {
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);

        // takePatrolPhoto returns the screen holding the photo; its sync button uploads it, and
        // the server list stops being "[]" once the row arrives.
        Activity photos = RootApp.takePatrolPhoto();
        photos.findViewById(R.id.tv_sync).performClick();
        assertTrue(RootApp.await(() -> !"[]".equals(RootApp.contentOnServer("inspection_image_dtl"))));

        JSONObject photo = RootApp.rowsOnServer("inspection_image_dtl").getJSONObject(0);
        // The row must carry the category name, and its imageUrl must serve a non-empty file, so
        // both the record and the picture were kept.
        assertEquals("门头照", photo.getString("categoryName"));
        try (InputStream kept = new URL(photo.getString("imageUrl")).openStream()) {
            assertTrue(kept.readAllBytes().length > 0);
        }
    }

    /** After two syncs the customer check list shows the patrol photo once, from the start. */
    @Test
    public void afterTwoSyncsTheCheckListOpensWithThePatrolPhotoOnce() throws Exception {
        Activity shell = RootApp.logIn(SALESMAN, "123456", MainActivity.class);

        Activity photos = RootApp.takePatrolPhoto();
        // Two syncs run in a row, and the toast is reset after each, so the second wait cannot
        // pass on the first sync's success message.
        for (int i = 0; i < 2; i++) {
            photos.findViewById(R.id.tv_sync).performClick();
            assertTrue(RootApp.await(() -> app.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast())));
            ShadowToast.reset();
        }
        // Counting only rows with is_deleted 0, one image row and one detail row mean the second
        // sync added no copies.
        assertEquals(1, count("bas_inspection_image"));
        assertEquals(1, count("bas_inspection_image_dtl"));

        shell.findViewById(R.id.tv_other).performClick();
        // the Other tab's page is made (its hidden 客户盘点 row still opens the check list)
        assertTrue(RootApp.await(() -> shell.findViewById(R.id.layout_customer_check) != null));
        Activity checks = RootApp.openFrom(shell, R.id.layout_customer_check, CustomerCheckListActivity.class);
        ListView list = RootApp.list(checks, R.id.lv_customer_check);
        // Header and footer views are subtracted, so exactly one data row is counted.
        assertTrue(RootApp.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1));
        assertTrue(RootApp.texts(list).toString(), RootApp.texts(list).contains("幸福超市"));
    }

    /** The salesman's own new fee shows him no approve or reject button. */
    @Test
    public void theSalesmanSeesNoApproveButtonOnHisFee() throws Exception {
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // The fee is opened for the customer with type 1 and CustomerMoreActivity as parent.
        Activity edit = RootApp.open(new Intent(app, EditFeeActivity.class).putExtra("type", 1)
                .putExtra("customer_id", CUSTOMER_ID).putExtra("customer_name", "幸福超市")
                .putExtra("parent", CustomerMoreActivity.class.getName()));
        // The category is picked through the selector screen, and then 50 is entered as the
        // amount.
        pickFeeCategory(edit, "促销费");
        ((EditText) edit.findViewById(R.id.et_money)).setText("50");
        // Cleared first, so only activities started from the save remain queued when the details
        // screen is looked up.
        shadowOf(app).clearNextStartedActivities();
        edit.findViewById(R.id.iv_save).performClick();
        // The latest toast is the assertion message, so a refused save reports why.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(edit::isFinishing));

        Activity details = RootApp.openNext("save", FeeDetailsActivity.class);
        // The test waits until the category name shows, so the buttons are checked on the loaded
        // fee.
        assertTrue(RootApp.await(() -> RootApp.texts(details).contains("促销费")));
        for (int id : new int[]{R.id.btn_agree, R.id.btn_rebut, R.id.tv_consent, R.id.tv_reject}) {
            // isShown is false if the view or any ancestor is not visible; each failure names the
            // view by its resource entry name.
            assertFalse(app.getResources().getResourceEntryName(id), details.findViewById(id).isShown());
        }
    }

    /** The car-request page ships and loads; its bridge hands it the server and token, prints and goes back. */
    @Test
    public void theCarRequestPageLoadsAndItsBridgeServesIt() throws Exception {
        // A paired printer is set up first for the print step later in the test.
        PipedInputStream paper = RootApp.pairedPrinter("00:11:22:AA:BB:CC");
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // as the Other tab's 申请车上商品入库 opens it
        Activity page = RootApp.open(new Intent(app, CarRequireGoodsActivity.class).putExtra("delivery_warehouse", "主仓库"));
        WebView web = page.findViewById(R.id.wv_car_require_goods);
        String url = shadowOf(web).getLastLoadedUrl();
        // The screen loads the bundled page from the app's assets.
        assertEquals("file:///android_asset/foodProject/enquiryList.html", url);
        try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \A delimiter makes Scanner return the whole stream as one token.
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            // The page must still call each bridge method it uses and post to the app/move path.
            for (String call : new String[]{"myjs.getAppData()", "myjs.onBackKey()", "myjs.carRequireOrderPrint(", "myjs.getLogout()", "'app/move"}) {
                assertTrue(call, html.contains(call));
            }
        }

        // what the page asks first: the server and the token, with which it saves a request as it does
        JsInterface bridge = (JsInterface) shadowOf(web).getJavascriptInterface("myjs");
        JSONObject data = JSON.parseObject(bridge.getAppData());
        // baseurl is the server's scheme and authority plus a slash, so appending app/move gives
        // the endpoint the page posts to.
        assertEquals(Urls.SCHEME_AUTHORITY + "/", data.getString("baseurl"));
        String move = "{\"warehouseOut\":\"主仓库\",\"warehouseIn\":\"一号车仓\",\"status\":\"created\"}";
        String dtls = "[{\"goods\":\"e8000000000000000000000000000001\",\"moveUnit\":\"瓶\",\"moveQty\":24,\"qty\":24}]";
        // Saves a move with the token the bridge gave, as the page would, with the move and its
        // lines sent as form fields encoded by Uri.encode.
        JSONObject saved = post(data.getString("baseurl") + "app/move", data.getString("accessToken"),
                "moveJson=" + Uri.encode(move) + "&moveDtlsJson=" + Uri.encode(dtls));
        // A status of 0 and one stored move bound for the car warehouse show that the URL and
        // token were accepted.
        assertEquals(0, saved.getIntValue("status"));
        JSONArray moves = RootApp.rowsOnServer("move");
        assertEquals(1, moves.size());
        assertEquals("一号车仓", moves.getJSONObject(0).getString("warehouseIn"));

        // 打印: the request goes to the printer picked
        bridge.carRequireOrderPrint("{\"salemainfo\":{\"code\":\"DB001\",\"moveDate\":\"2026-12-14\",\"totalLuQty\":\"\",\"totalQty\":\"24\",\"totalMoney\":\"48\"},"
                + "\"goodsInfo\":[{\"goodsName\":\"清泉矿泉水550ml\",\"goodsBarcode\":\"\",\"goodsSpec\":\"\",\"luMoveQty\":\"\",\"goodsLuUnit\":\"\","
                + "\"luPrice\":\"\",\"moveQty\":\"24\",\"goodsUnit\":\"瓶\",\"price\":\"2\",\"moveMoney\":\"48\"}]}");
        // The print call takes the order header in salemainfo and its lines in goodsInfo, and the
        // page's screen must then have started the device list for a result.
        ShadowActivity.IntentForResult devices = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(BluetoothListActivity.class.getName(), devices.intent.getComponent().getClassName());
        Activity list = RootApp.open(devices.intent);
        ((ListView) list.findViewById(R.id.lv_paired_devices)).performItemClick(null, 0, 0);
        // The device list's result is passed back to the page's screen, which then writes the
        // request to the paired printer.
        shadowOf(page).receiveResult(devices.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue("nothing reached the printer", RootApp.await(() -> RootApp.available(paper) > 0));
        byte[] printed = new byte[RootApp.available(paper)];
        paper.read(printed);
        // Decoded as GBK, the printed bytes must hold the request code.
        assertTrue(new String(printed, "GBK").contains("DB001"));

        // 返回
        bridge.onBackKey();
        // Checked right after the call, with no wait.
        assertTrue(page.isFinishing());
        // 退出登录, from the page opened again
        Activity again = RootApp.open(new Intent(app, CarRequireGoodsActivity.class).putExtra("delivery_warehouse", "主仓库"));
        ((JsInterface) shadowOf((WebView) again.findViewById(R.id.wv_car_require_goods)).getJavascriptInterface("myjs")).getLogout();
        // A second page is opened because the first is finishing; logging out through its bridge
        // finishes it and, after a wait, leaves no stored access token.
        assertTrue(again.isFinishing());
        assertTrue(RootApp.await(() -> PrincipalUtils.getAccessToken(app) == null));
    }

    /** The shipper ships one batch of a goods kept by batch, then the customer signs with a signature. */
    @Test
    public void theBatchScreenTakesTheShippedBatchAndTheOrderIsSignedWithASignature() throws Exception {
        // createOnServer returns the new row's id, which the goods price, the order and the order
        // line refer to; all of these are made as the boss.
        String goods = RootApp.createOnServer(BOSS, "goods", "code", "G301", "name", "批次矿泉水", "status", "enabled",
                "unit", "瓶", "lu_unit", "箱", "lu_qty", "24", "sale_mode", "bulkSales", "enable_multi_unit", "1",
                "available_period", "365", "retail_price", "1.5");
        RootApp.createOnServer(BOSS, "goods_price", "goods", goods, "category_name", "批发价", "price", "1.5", "lu_price", "36");
        // The order is created as shipped, with one line of 24 bottles carrying a production date,
        // which the shipper then edits to ship fewer.
        String order = RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", "XS0301", "type", "salesOrder",
                "status", "shipped", "isReturn", "0", "orderDate", String.valueOf(System.currentTimeMillis()),
                "shipDate", String.valueOf(System.currentTimeMillis()), "totalMoney", "36", "receivableMoney", "36",
                "receiptMoney", "0", "operator", "e1000000000000000000000000000001", "deliveryWarehouse", "主仓库");
        RootApp.createOnServer(BOSS, "order_dtl", "order", order, "goods", goods, "sale_unit", "瓶", "sale_qty", "24",
                "sale_price", "1.5", "money", "36", "ship_unit", "瓶", "ship_qty", "24", "unit", "瓶", "qty", "24",
                "price", "1.5", "production_date", "2026-01-01", "is_gift", "0");
        RootApp.logIn("13800000003", "123456", LogisticalMainActivity.class);

        // 待签收 -> the order -> 编辑 -> the goods: its batches
        Activity list = RootApp.open(new Intent(app, LogisticalOrderActivity.class).putExtra("type", "dai_qian_shou_ding_dan"));
        // The type extra dai_qian_shou_ding_dan chose this list, in which the shipped order must
        // appear.
        ListView orders = RootApp.list(list, R.id.lv_select_owe_order_receive_order_list);
        assertTrue(RootApp.await(() -> orders.getChildCount() > 0));
        Activity details = RootApp.openRow(orders, 0, NewLogisticalOrderDetailsActivity.class);
        assertTrue(RootApp.await(() -> RootApp.texts(details).stream().anyMatch(t -> t.contains("XS0301"))));
        // Clicking edit must start EditDeliveryOrderActivity for a result; its intent is kept so
        // the edit's result can be returned later.
        ShadowActivity.IntentForResult editing = startedFrom(details, R.id.iv_update, EditDeliveryOrderActivity.class);
        Activity edit = RootApp.open(editing.intent);
        ListView lines = RootApp.list(edit, R.id.lv_order_goods_list);
        assertTrue(RootApp.await(() -> lines.getAdapter().getCount() > lines.getHeaderViewsCount()));
        shadowOf(edit).clearNextStartedActivities();
        // Position getHeaderViewsCount is the first data row, which is the order's only line.
        lines.performItemClick(null, lines.getHeaderViewsCount(), 0);
        ShadowActivity.IntentForResult batching = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(LogisticalAvailablePeriodDeliveryActivity.class.getName(), batching.intent.getComponent().getClassName());
        Activity batches = RootApp.open(batching.intent);

        // 20 bottles of the batch of 2026-01-01 go out
        ListView periods = RootApp.list(batches, R.id.lv_available_period);
        assertTrue(RootApp.await(() -> periods.getCount() > 0));
        // The list is measured and laid out so its row views exist for RootApp.row to find the
        // batch row by its text.
        periods.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        periods.layout(0, 0, 1080, 1600);
        View batch = RootApp.row(periods, "2026-01-01");
        // The row's child index is passed as its position, which matches while the freshly laid
        // out list shows from position 0.
        periods.performItemClick(batch, periods.indexOfChild(batch), 0);
        // The keyboard fragment is looked up under this tag: the fragment class name followed by
        // NumberKeyboardManager.
        String tag = AvailablePeriodKeyboardFragment.class.getName() + "NumberKeyboardManager";
        assertTrue("the batch keyboard did not open", RootApp.await(() -> batches.getFragmentManager().findFragmentByTag(tag) != null));
        Fragment keyboard = batches.getFragmentManager().findFragmentByTag(tag);
        // After layout_small, the keys clear the field, type 2 and 0 and confirm, so 20 of the 24
        // bottles ship.
        for (int key : new int[]{R.id.layout_small, R.id.btn_clear, R.id.btn_num2, R.id.btn_num0, R.id.btn_ok}) {
            keyboard.getView().findViewById(key).performClick();
        }
        // The fragment leaves once the quantity is accepted; the latest toast explains a refusal.
        assertTrue("the batch keyboard kept the quantity: " + ShadowToast.getTextOfLatestToast(), RootApp.await(() -> !keyboard.isAdded()));
        batches.findViewById(R.id.tv_confirm).performClick();
        // Confirming the batches finishes the screen, and its result goes back to the edit screen
        // before finish saves the order.
        assertTrue(ShadowToast.getTextOfLatestToast(), batches.isFinishing());
        shadowOf(edit).receiveResult(batching.intent, shadowOf(batches).getResultCode(), shadowOf(batches).getResultIntent());
        edit.findViewById(R.id.tv_finish).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(edit::isFinishing));
        JSONObject line = RootApp.rowsOnServer("order/" + order + "/order_dtl").getJSONObject(0);
        // The saved line ships 20, compared by value with compareTo, and keeps the batch's
        // production date.
        assertEquals(0, new BigDecimal("20").compareTo(line.getBigDecimal("shipQty")));
        assertEquals("2026-01-01", line.getString("productionDate"));
        ListView shown = RootApp.list(details, R.id.lv_order_details);
        // The row item is taken before the result is delivered; the wait below compares by
        // reference, so it passes only once a reloaded object with shipQty 20 replaces it.
        Object before = shown.getAdapter().getItem(shown.getHeaderViewsCount());
        shadowOf(details).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // the order is loaded again with the shipped batch
        assertTrue(RootApp.await(() -> shown.getAdapter().getItem(shown.getHeaderViewsCount()) != before
                && new BigDecimal("20").compareTo(((OrderDtlVo) shown.getAdapter().getItem(shown.getHeaderViewsCount())).getShipQty()) == 0));

        // 签收 with the signature box ticked: the signature is drawn and saved, and goes with the sign
        details.findViewById(R.id.iv_sign).performClick();
        // Clicking sign opens a confirm dialog, which is taken as the latest one shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.cb_finish_signature)).setChecked(true);
        // Cleared so that the next started activity found is the signature screen started by
        // confirming.
        shadowOf(details).clearNextStartedActivities();
        confirm.findViewById(R.id.tv_yes).performClick();
        ShadowActivity.IntentForResult signing = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(ScrawlActivity.class.getName(), signing.intent.getComponent().getClassName());
        Activity scrawl = RootApp.open(signing.intent);
        // sign returns the path of the saved signature, whose file must not be empty.
        String signature = RootApp.sign(scrawl);
        assertTrue(new File(signature).length() > 0);
        shadowOf(details).receiveResult(signing.intent, shadowOf(scrawl).getResultCode(), shadowOf(scrawl).getResultIntent());
        // The signature result goes back to the details screen, and the wait passes once the
        // server shows the order as signed.
        assertTrue(RootApp.await(() -> "signed".equals(JSON.parseObject(RootApp.contentOnServer("order/" + order)).getString("status"))));
    }

    // ------------------------------------------------------------------------------------------

    /** Clicks the view and returns the screen it starts for a result, which must be the expected one. */
    private ShadowActivity.IntentForResult startedFrom(Activity screen, int viewId, Class<?> expected) throws Exception {
        // Clearing first means the request taken after the click was started by it; the wait's
        // result is not asserted, so a click that starts nothing fails at assertNotNull, which
        // names the view.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(viewId).performClick();
        RootApp.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(app.getResources().getResourceEntryName(viewId) + " started nothing", request);
        assertEquals(expected.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    private static int count(String table) {
        // Counts only rows with is_deleted 0; a count query always yields one row, so moveToFirst
        // needs no check.
        try (Cursor cursor = SQLiteOpenHelper.getDb().rawQuery("select count(1) from " + table + " where is_deleted = 0", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /** Once the screen's loads are back, clicks the fee category row and picks the category from the selector it opens. */
    private static void pickFeeCategory(Activity edit, String name) throws Exception {
        RootApp.awaitTasksDone();
        shadowOf(edit).clearNextStartedActivities();
        edit.findViewById(R.id.tr_fee_category).performClick();
        RootApp.await(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CommonSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity selector = RootApp.open(request.intent);
        ListView list = RootApp.list(selector, R.id.lv_common_select);
        // Waits for the category to appear among the selector's rows before looking up its row
        // view.
        assertTrue(RootApp.await(() -> RootApp.texts(list).contains(name)));
        View row = RootApp.row(list, name);
        // The row view's position and item id are passed so the click carries what a real tap
        // would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The selector's result goes back to the edit screen, and the wait ends when the category
        // text shows there.
        shadowOf(edit).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertTrue(RootApp.await(() -> name.equals(RootApp.text(edit, R.id.txt_fee_category))));
    }

    /** A form POST as the page sends it: Accept the move media type and the Bearer token it was given. */
    private static JSONObject post(String url, String token, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Accept", "application/vnd.ykx.move-v1+json");
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an HTTP error status, so a refused request fails the test
        // instead of returning a parsed body.
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        }
    }
}
