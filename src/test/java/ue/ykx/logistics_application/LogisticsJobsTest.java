/*
 * Exercises the logistics, sales and boss screens under Robolectric against a backend that RootApp
 * starts before each test and stops after it. Tests seed orders, trips, receipts and hand-overs
 * through RootApp.createOnServer, sign in or log in as one of the fixed accounts, and open each
 * screen with the Intent extras its real caller uses. They then drive clicks and dialogs, call
 * RootApp.settle before asserting, and check both the rendered views and the JSON the server
 * stored. Helpers at the bottom build seeded orders, read one stored record back, and replay the
 * start-for-result round trip between a form and the screen it launches.
 */
package ue.ykx.logistics_application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.biz.vo.OrderVo;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.util.DateFormatUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.customer_view.PhotographSignInActivity;
import ue.ykx.me.accountfor.SelectAccountFragment;
import ue.ykx.logistics_application.adapter.LogisticalOrderFragmentListViewAdapter;
import ue.ykx.logistics_application.adapter.LogisticalOrderListMenuItemClickListener;
import ue.ykx.logistics_application.view.LogisticalDailyActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.LogisticalOrderDetailActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.logistics_application.view.VehicleSchedulingActivity;
import ue.ykx.order.SelectOweOrderReceiveOrderActivity;
import ue.ykx.other.FreeClockActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.selector.CommonSelectorActivity;

/**
 * The logistics jobs: the shipper's home counts, the keeper ships an approved order and the
 * shipper signs it, a vehicle trip is scheduled, started and ended, a salesman signs in at a
 * customer with a photo, and the boss's dashboard counts today's orders.
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticsJobsTest {

    /**
     * Accounts passed to signIn and logIn; BOSS is also the account most seeded records are
     * created under.
     */
    private static final String SALESMAN = "13800000001";
    private static final String BOSS = "13800000002";
    private static final String LOGISTICS = "13800000003";
    /**
     * CUSTOMER is the customer id on every seeded order and the expected sourceId of the sign-in
     * record; SHIPPER is the shipper of seeded shipped orders and the expected operator of a
     * submitted hand-over.
     */
    private static final String CUSTOMER = "ec000000000000000000000000000001";
    private static final String SHIPPER = "e1000000000000000000000000000003";

    /**
     * Robolectric's application context, used to build Intents and to read string resources for
     * expected texts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Assertions such as exactly one row in vehicle_scheduling or mapLocation count on this
        // backend holding only what the running test seeds.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        // The location is set through a static call on LocationClient, so it is cleared here to
        // keep it from leaking into a test that sets none.
        LocationClient.setLocation(null);
        RootApp.stopBackend();
    }

    @Test
    public void theShippersHomeCountsTodaysDeliveriesAndTheOrdersAwaitingSign() throws Exception {
        // Worked numbers: only XS0001 is shipped, so today's deliveries read 120.00元/1笔, and that
        // one shipped order is the single order awaiting signature; the approved 80 counts in
        // neither.
        order("XS0001", "shipped", "120");
        order("XS0002", "approved", "80");

        // logIn returns the shell activity opened after login; settle lets its counts load before
        // they are read.
        Activity shell = RootApp.logIn(LOGISTICS, "123456", LogisticalMainActivity.class);
        RootApp.settle();

        assertEquals("120.00元/1笔", RootApp.text(shell, R.id.txt_today_send));
        assertEquals("1", RootApp.text(shell, R.id.bv_un_receipt_order));
    }

    @Test
    public void theKeeperShipsAnApprovedOrderFromTheAwaitingShipList() throws Exception {
        // Only XS0003 is approved, so the awaiting-ship list must hold one row; the created XS0004
        // must be filtered out.
        String approved = order("XS0003", "approved", "80");
        order("XS0004", "created", "60");
        RootApp.signIn(LOGISTICS);
        // Switches the signed-in user to the warehouse keeper role, which the awaiting-ship flow
        // is run under.
        RootApp.actAs(EnterpriseUser.Role.whKeeper);

        // as the keeper's home card opens it
        Activity list = RootApp.open(new Intent(app, LogisticalOrderActivity.class).putExtra("type", "dai_fa_huo_ding_dan"));
        ListView rows = RootApp.list(list, R.id.lv_select_owe_order_receive_order_list);
        assertEquals(1, rows.getAdapter().getCount());
        Activity details = RootApp.openRow(rows, 0, NewLogisticalOrderDetailsActivity.class);
        RootApp.settle();
        // The deliver button carries the shipped label, meaning the details screen offers shipping
        // for an approved order.
        assertEquals(app.getString(R.string.shipped), RootApp.text(details, R.id.tv_deliver));

        // Clicking deliver raises a confirm dialog, and only its positive button sends the change.
        details.findViewById(R.id.tv_deliver).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RootApp.settle();

        // The change is checked on the stored record, not only on screen.
        assertEquals("shipped", onServer("order", approved).getString("status"));
    }

    @Test
    public void theShipperSignsAShippedOrderFromTheAwaitingSignList() throws Exception {
        // Only XS0005 is shipped, so the awaiting-sign list shows one row and the approved XS0006
        // stays out.
        String shipped = order("XS0005", "shipped", "120");
        order("XS0006", "approved", "80");
        RootApp.signIn(LOGISTICS);

        // as the shipper's home card 待签收 opens it
        Activity list = RootApp.open(new Intent(app, LogisticalOrderActivity.class).putExtra("type", "dai_qian_shou_ding_dan"));
        ListView rows = RootApp.list(list, R.id.lv_select_owe_order_receive_order_list);
        assertEquals(1, rows.getAdapter().getCount());
        Activity details = RootApp.openRow(rows, 0, NewLogisticalOrderDetailsActivity.class);
        RootApp.settle();
        View sign = details.findViewById(R.id.iv_sign);
        // The sign icon is shown for a shipped order; after signing the same view must turn GONE
        // once the order reloads.
        assertEquals(View.VISIBLE, sign.getVisibility());

        sign.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's first text view holds its title, which identifies the sign confirmation.
        assertEquals(app.getString(R.string.dialog_title_order_sign_confirm), RootApp.texts(confirm.getWindow().getDecorView()).get(0));
        // tv_yes is the confirm control of this custom dialog, unlike the AlertDialog buttons used
        // elsewhere.
        confirm.findViewById(R.id.tv_yes).performClick();
        RootApp.settle();

        assertEquals("signed", onServer("order", shipped).getString("status"));
        // the reloaded order no longer offers signing
        assertEquals(View.GONE, sign.getVisibility());
    }

    @Test
    public void aVehicleTripIsScheduledWithAnOrderThenStartedAndEnded() throws Exception {
        // Returns the vehicle's id, later expected as the trip's shipVehicle after an edit that
        // never re-picks the vehicle.
        String vehicle = RootApp.createOnServer(BOSS, "vehicle_scheduling/ship_vehicle_list", "plateNumber", "粤B12345");
        order("XS0007", "approved", "80");
        RootApp.signIn(LOGISTICS);

        // as the 车辆调度 list's add button opens it (request code 1)
        Activity scheduling = RootApp.open(new Intent(app, VehicleSchedulingActivity.class).putExtra("type", 1));
        // Request code 131 picks the plate and 133 the principal; each takes the selector's first
        // row.
        choose(scheduling, R.id.tr_plate_number, 131, 0);
        choose(scheduling, R.id.tr_principals, 133, 0);
        assertEquals("粤B12345", RootApp.text(scheduling, R.id.txt_plate_number));
        assertEquals("李配送", RootApp.text(scheduling, R.id.txt_principals));

        // The order picker must be started with request code 134; its result is handed back to the
        // scheduling form by hand below.
        ShadowActivity.IntentForResult request = tap(scheduling, R.id.ob_order_select, SelectOweOrderReceiveOrderActivity.class, 134);
        Activity orders = RootApp.open(request.intent);
        ListView orderRows = RootApp.list(orders, R.id.lv_select_owe_order_receive_order_list);
        // Selecting the first row and then tapping iv_add returns the chosen order to the form,
        // which must then list one order.
        orderRows.performItemClick(orderRows.getChildAt(0), 0, 0);
        orders.findViewById(R.id.iv_add).performClick();
        shadowOf(scheduling).receiveResult(request.intent, shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());
        assertEquals(1, RootApp.list(scheduling, R.id.lv_vehicle_scheduling).getAdapter().getCount());

        scheduling.findViewById(R.id.iv_save).performClick();
        RootApp.settle();
        // A successful save finishes the form; if it stays open the save failed.
        assertTrue("the scheduling screen stayed open", scheduling.isFinishing());
        JSONArray trips = RootApp.rowsOnServer("vehicle_scheduling");
        assertEquals(1, trips.size());
        JSONObject trip = trips.getJSONObject(0);
        assertEquals("created", trip.getString("status"));
        assertEquals("李配送", trip.getString("principals"));
        assertEquals("粤B12345", trip.getString("plateNumber"));
        // the app sends no code: the stand-in numbers the trip
        String code = trip.getString("code");
        // The app sends no code, so the number must be assigned on the server side and carry the
        // PC prefix.
        assertTrue(code, code != null && code.startsWith("PC"));

        // the trip's row in the 车辆调度 list shows its code and plate and opens it; its button starts the trip, then ends it
        Activity list = RootApp.open(new Intent(app, LogisticalOrderActivity.class).putExtra("type", "che_liang_diao_du"));
        ListView tripRows = RootApp.list(list, R.id.lv_select_owe_order_receive_order_list);
        // The trip list row shows the server-assigned code and the plate taken from the chosen
        // vehicle.
        assertEquals(code, ((TextView) tripRows.getChildAt(0).findViewById(R.id.txt_order_code)).getText().toString());
        assertEquals("粤B12345", ((TextView) tripRows.getChildAt(0).findViewById(R.id.txt_che_pai_hao)).getText().toString());
        Activity detail = RootApp.openRow(tripRows, 0, LogisticalOrderDetailActivity.class);
        RootApp.settle();
        // The detail screen shows the plate in the field reused from the order layout for a
        // customer name.
        assertEquals("粤B12345", ((TextView) detail.findViewById(R.id.txt_customer_name)).getText().toString());
        assertEquals(code, RootApp.text(detail, R.id.txt_no));
        // 编辑车辆调度 opens on the trip's vehicle and saves without picking it again
        Activity edit = RootApp.openFrom(detail, R.id.iv_update, VehicleSchedulingActivity.class);
        assertEquals("粤B12345", RootApp.text(edit, R.id.txt_plate_number));
        edit.findViewById(R.id.iv_save).performClick();
        RootApp.settle();
        assertTrue("the edit screen stayed open", edit.isFinishing());
        // Saving the edit must keep the vehicle id and plate the trip already had.
        assertEquals(vehicle, onServer("vehicle_scheduling", trip.getString("id")).getString("shipVehicle"));
        assertEquals("粤B12345", onServer("vehicle_scheduling", trip.getString("id")).getString("plateNumber"));
        // under its header, the trip lists the order it carries
        ListView carried = RootApp.list(detail, R.id.lv_order_details);
        // Two adapter items: a header at position 0 and the carried order XS0007 at position 1.
        assertEquals(2, carried.getAdapter().getCount());
        assertEquals("XS0007", ((ue.core.biz.vo.OrderVo) carried.getAdapter().getItem(1)).getCode());
        // The same deliver button toggles the trip: the first click sets beginned with no endDate,
        // the second sets ended and must leave beginDate unchanged.
        detail.findViewById(R.id.tv_deliver).performClick();
        RootApp.settle();
        JSONObject begun = onServer("vehicle_scheduling", trip.getString("id"));
        assertEquals("beginned", begun.getString("status"));
        assertNull(begun.get("endDate"));
        detail.findViewById(R.id.tv_deliver).performClick();
        RootApp.settle();
        JSONObject ended = onServer("vehicle_scheduling", trip.getString("id"));
        assertEquals("ended", ended.getString("status"));
        assertEquals(begun.get("beginDate"), ended.get("beginDate"));
        // the list's row then shows the 出车时间 and 收车时间 stamped at 出车 and 收车
        View row = RootApp.list(RootApp.open(new Intent(app, LogisticalOrderActivity.class).putExtra("type", "che_liang_diao_du")),
                R.id.lv_select_owe_order_receive_order_list).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tr_chu_che_shi_jian).getVisibility());
        // Both times are rendered with the yyyyMmDdHhMm pattern, so the expected strings are
        // formatted from the stored dates the same way.
        assertEquals(DateFormatUtils.format(ended.getDate("beginDate"), DateFormatUtils.yyyyMmDdHhMm),
                ((TextView) row.findViewById(R.id.txt_chu_che_shi_jian)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tr_shou_che_shi_jian).getVisibility());
        assertEquals(DateFormatUtils.format(ended.getDate("endDate"), DateFormatUtils.yyyyMmDdHhMm),
                ((TextView) row.findViewById(R.id.txt_shou_che_shi_jian)).getText().toString());
        // a second trip gets another number
        assertNotEquals(code, onServer("vehicle_scheduling", RootApp.createOnServer(LOGISTICS, "vehicle_scheduling", "status", "created")).getString("code"));
    }

    @Test
    public void aSalesmanSignsInAtACustomerWithAPhotoAndTheLocation() throws Exception {
        RootApp.signIn(SALESMAN);
        // Latitude 30.2741, longitude 120.1551; the stored sign-in keeps the longitude as the
        // string 120.1551.
        LocationClient.setLocation(new BDLocation(30.2741, 120.1551, "杭州市西湖区人民路1号"));
        // Without the camera permission the screen would not start the capture Intent checked
        // below.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA);
        // the photo folder is fixed when the app first loads; the device's storage stays where it was
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(CommonAttributes.SD_CARD_DIRECTORY));

        // as CustomerMoreActivity starts it after the sign-in prompt
        Intent intent = new Intent(app, PhotographSignInActivity.class).putExtra("SIGN_TYPE", "in").putExtra("CUSTOMER_ID", CUSTOMER);
        // setup runs the activity through create, start and resume, and the screen starts the
        // camera by itself.
        Activity screen = Robolectric.buildActivity(PhotographSignInActivity.class, intent).setup().get();
        RootApp.settle();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its photo where the screen asked
        takePhoto(new File(CommonAttributes.IMAGE_DIRECTORY + "/img"));
        // The photo file is already written where the screen asked, so the OK result carries no
        // data Intent.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        screen.findViewById(R.id.iv_save).performClick();
        RootApp.settle();

        assertTrue("the sign-in screen stayed open", screen.isFinishing());
        // A sign-in is stored as a mapLocation row of type signIn whose sourceId is the customer.
        JSONArray signs = RootApp.rowsOnServer("mapLocation");
        assertEquals(1, signs.size());
        JSONObject sign = signs.getJSONObject(0);
        assertEquals("signIn", sign.getString("type"));
        assertEquals(CUSTOMER, sign.getString("sourceId"));
        assertEquals("120.1551", sign.getString("longitude"));
    }

    @Test
    public void theBossDashboardShowsTodaysOrders() throws Exception {
        // Worked numbers: both orders count on the dashboard whatever their state, so it shows 2
        // orders and 120 + 80 = 200.00.
        order("XS0008", "approved", "120");
        order("XS0009", "created", "80");

        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        RootApp.settle();

        assertEquals("2" + app.getString(R.string.pen), RootApp.text(shell, R.id.txt_today_shipped_num));
        // Only the end is compared, so any prefix shown before the amount does not matter.
        assertTrue(RootApp.text(shell, R.id.txt_today_shipped_money), RootApp.text(shell, R.id.txt_today_shipped_money).endsWith("200.00"));
    }

    @Test
    public void aSalesmanClocksInOnceADay() throws Exception {
        RootApp.signIn(SALESMAN);
        LocationClient.setLocation(new BDLocation(30.2741, 120.1551, "杭州市西湖区人民路1号"));
        // The GPS provider is enabled on the shadow LocationManager so the clock screen can
        // proceed to record a location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // as the Other tile 自由打卡 opens it
        Activity clock = RootApp.open(new Intent(app, FreeClockActivity.class));
        // Before any record today, clock-in is offered.
        assertTrue(clock.findViewById(R.id.tv_clock_in).isEnabled());
        clock.findViewById(R.id.tv_clock_in).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RootApp.settle();

        JSONArray clocks = RootApp.rowsOnServer("mapLocation");
        assertEquals(1, clocks.size());
        assertEquals("clockIn", clocks.getJSONObject(0).getString("type"));
        // A clock-in row's sourceId is the signed-in user's own id rather than a customer's.
        assertEquals(PrincipalUtils.getId(app), clocks.getJSONObject(0).getString("sourceId"));
        assertEquals("杭州市西湖区人民路1号", clocks.getJSONObject(0).getString("location"));

        // opened again the same day, it shows today's record and offers no second clock-in
        Activity again = RootApp.open(new Intent(app, FreeClockActivity.class));
        // A second visit the same day must disable clock-in and enable clock-out, showing today's
        // record.
        assertFalse(again.findViewById(R.id.tv_clock_in).isEnabled());
        assertTrue(again.findViewById(R.id.tv_clock_out).isEnabled());
        assertTrue(RootApp.texts(again).contains("上班打卡"));
    }

    @Test
    public void theDeliveryDailyReportCountsTheShippersDayAndTheHandOverIsSubmitted() throws Exception {
        // One timestamp serves as ship, consign and receipt date so every seeded record falls on
        // today.
        String now = String.valueOf(System.currentTimeMillis());
        // Worked numbers: SHIPPER shipped XS0010 for 120 and XS0011 for 80, so the report shows 2
        // orders and 200.00; the one receipt of 80 gives the 80.00 to settle.
        RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER, "code", "XS0010", "type", "salesOrder", "status", "shipped",
                "totalMoney", "120", "receivableMoney", "120", "shipDate", now, "shipper", SHIPPER);
        RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER, "code", "XS0011", "type", "salesOrder", "status", "signed",
                "totalMoney", "80", "receivableMoney", "80", "receiptMoney", "80", "shipDate", now, "consignDate", now, "shipper", SHIPPER);
        RootApp.createOnServer(LOGISTICS, "receipt", "customer", CUSTOMER, "receiptDate", now, "receiptMoney", "80", "operator", SHIPPER);
        RootApp.signIn(LOGISTICS);

        // as the grid 配送日报 opens it
        Activity daily = RootApp.open(new Intent(app, LogisticalDailyActivity.class).putExtra("type", "pei_song_ri_bao"));
        String pen = app.getString(R.string.pen);
        assertEquals("2" + pen, RootApp.text(daily, R.id.txt_today_shipped_num));
        assertTrue(RootApp.text(daily, R.id.txt_today_shipped_money), RootApp.text(daily, R.id.txt_today_shipped_money).endsWith("200.00"));
        assertEquals("1" + pen, RootApp.text(daily, R.id.txt_pr));
        assertEquals("80.00", RootApp.text(daily, R.id.txt_settle_accounts_receives_money));
        assertEquals("1" + pen, RootApp.text(daily, R.id.txt_line9_left));

        // as the 配送交账 list's add button opens it, before any hand-over; the cash goes to the default account
        Activity handOver = RootApp.open(new Intent(app, LogisticalDailyActivity.class)
                .putExtra("type", "pei_song_jiao_zhang").putExtra("is_save", true));
        // The hand-over screen starts with the 80.00 received today as the amount to hand over.
        assertEquals("80.00", RootApp.text(handOver, R.id.txt_pei_song_shi_jiao));
        handOver.findViewById(R.id.tv_confirm).performClick();
        RootApp.settle();
        // The account picker is the fragment tagged with SelectAccountFragment's class name plus
        // SelectAccountManager; tapping iv_finish accepts the default account.
        handOver.getFragmentManager().findFragmentByTag(SelectAccountFragment.class.getName() + "SelectAccountManager")
                .getView().findViewById(R.id.iv_finish).performClick();
        RootApp.settle(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RootApp.settle();

        assertTrue("the hand-over screen stayed open", handOver.isFinishing());
        JSONObject submitted = RootApp.rowsOnServer("delivery_accounts").getJSONObject(0);
        assertEquals(SHIPPER, submitted.getString("operator"));
        // compareTo ignores scale, so a stored 80.00 equals the expected 80.
        assertEquals(0, new java.math.BigDecimal("80").compareTo(submitted.getBigDecimal("cashMoney")));
        // the next report starts after it: nothing left to hand over
        Activity next = RootApp.open(new Intent(app, LogisticalDailyActivity.class)
                .putExtra("type", "pei_song_jiao_zhang").putExtra("is_save", true)
                .putExtra("accounts_date", new java.util.Date(submitted.getLongValue("accountsDate"))));
        // Opened with the accounts date of the submitted hand-over, the report covers only what
        // came after it, which is nothing, so 0.00.
        assertEquals("0.00", RootApp.text(next, R.id.txt_pei_song_shi_jiao));
    }

    @Test
    public void aShipperWithAHandOverWaitingIsToldSoOnAdd() throws Exception {
        long now = System.currentTimeMillis();
        // A finished hand-over from two days earlier (2 × 86400000 ms) and a still-created one for
        // 155 today; only the created one should block adding another.
        RootApp.createOnServer(LOGISTICS, "delivery_accounts", "status", "finished", "accountsDate", String.valueOf(now - 2 * 86400000L),
                "operator", SHIPPER, "operatorName", "李配送", "receiptMoney", "60");
        RootApp.createOnServer(LOGISTICS, "delivery_accounts", "status", "created", "accountsDate", String.valueOf(now),
                "operator", SHIPPER, "operatorName", "李配送", "receiptMoney", "155");

        // 其他 -> 配送交账 (its fifth item) -> +
        Activity shell = RootApp.logIn(LOGISTICS, "123456", LogisticalMainActivity.class);
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        // ll_take_photo is the layout id of the hand-over item in the Other panel opened just
        // before.
        Activity list = RootApp.openFrom(shell, R.id.ll_take_photo, LogisticalOrderActivity.class);
        // await polls until the list has loaded and shows the waiting 155.00 hand-over.
        assertTrue(RootApp.await(() -> RootApp.texts(list).contains("155.00")));
        list.findViewById(R.id.iv_add).performClick();
        // Tapping add must raise a toast that begins with the notice of an unconfirmed hand-over.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您有未确认交账单")));
    }

    /** On a list of temporary orders, the row menu's first item deletes the order. */
    @Test
    public void theFirstMenuItemOfATemporaryOrderDeletesIt() {
        // Built directly with no activity or server: the adapter is put in temporary mode and
        // given one order.
        LogisticalOrderFragmentListViewAdapter adapter = new LogisticalOrderFragmentListViewAdapter(app, R.layout.item_order);
        adapter.setIsTemporary(true);
        OrderVo order = new OrderVo();
        order.setId("temporary-1");
        adapter.notifyDataSetChanged(Arrays.asList(order));
        List<String> deleted = new ArrayList<>();
        // The callback records ids passed to deleteOrder; onMenuItemClick(0, null, 0) picks menu
        // item 0 for row 0, which must delete exactly temporary-1.
        new LogisticalOrderListMenuItemClickListener(adapter, app, new LogisticalOrderListMenuItemClickListener.Callback() {
            @Override
            public void loadOverAccountInfo(OrderVo o, int position) {
            }

            @Override
            public void deleteOrder(String id, int position) {
                deleted.add(id);
            }

            @Override
            public void startActivityForResult(Class<ReceiptsActivity> cls, Bundle bundle, int type) {
            }
        }).onMenuItemClick(0, null, 0);
        assertEquals(Arrays.asList("temporary-1"), deleted);
    }

    // ------------------------------------------------------------------------------------------

    /** An order of the first seeded customer, billed by the salesman today, in the given state (shipped: today, by 李配送). */
    private static String order(String code, String status, String money) throws Exception {
        // Fields are alternating names and values; all money fields get the same amount and
        // nothing is paid yet.
        String now = String.valueOf(System.currentTimeMillis());
        List<String> fields = new ArrayList<>(Arrays.asList("customer", CUSTOMER, "code", code, "type", "salesOrder",
                "status", status, "isReturn", "0", "orderDate", now, "totalMoney", money, "receivableMoney", money,
                "receiptMoney", "0", "operator", "e1000000000000000000000000000001", "operatorName", "张业务",
                "deliveryWarehouse", "主仓库"));
        // Only a shipped order gets a ship date and SHIPPER, which the shipper's counts and
        // awaiting-sign list depend on.
        if ("shipped".equals(status)) {
            fields.addAll(Arrays.asList("shipDate", now, "shipper", SHIPPER));
        }
        // Created under BOSS; the returned id is what onServer later reads back.
        return RootApp.createOnServer(BOSS, "order", fields.toArray(new String[0]));
    }

    private static JSONObject onServer(String name, String id) {
        // Reads the stored record at name/id and parses it with fastjson for field checks.
        return com.alibaba.fastjson.JSON.parseObject(RootApp.contentOnServer(name + "/" + id));
    }

    /** Clicks the row of the form, picks the selector's row and hands the choice back. */
    private void choose(Activity from, int viewId, int requestCode, int position) throws Exception {
        // The same position is passed as view index and item id; Robolectric does not route
        // results between activities, so the selector's result is handed back to the form by hand.
        ShadowActivity.IntentForResult request = tap(from, viewId, CommonSelectorActivity.class, requestCode);
        Activity selector = RootApp.open(request.intent, RootApp.SETTLE);
        ListView rows = RootApp.list(selector, R.id.lv_common_select);
        rows.performItemClick(rows.getChildAt(position), position, position);
        RootApp.settleFor(RootApp.SETTLE);
        shadowOf(from).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /**
     * Clicks the view, settles, then asserts that exactly the expected activity was started for a
     * result with the given request code, and returns that request.
     */
    private ShadowActivity.IntentForResult tap(Activity from, int viewId, Class<?> expected, int requestCode) throws Exception {
        from.findViewById(viewId).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // The failure message names the clicked view by its resource entry name.
        assertNotNull(app.getResources().getResourceEntryName(viewId) + " started nothing", request);
        assertEquals(expected.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    /**
     * Writes a 120×90 bitmap as a quality-90 JPEG at the path, creating missing parent folders
     * first.
     */
    private static void takePhoto(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
