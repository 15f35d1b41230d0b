/*
 * Exercises vehicle scheduling (车辆调度) trips in the logistics app as a warehouse keeper: planning a
 * trip of orders for a plate and a main deliverer, starting it (出车), and shipping its orders (出库)
 * from the home's 待发货 list. Each test seeds approved sales orders on a backend started in setUp
 * and drives the screens through the helpers plan, begin and ship. It then reads the orders back
 * from the server to check their status, shipVehicle and shipper, along with the 今日送货 total on a
 * deliverer's home. Other tests check which orders a new trip is offered and that both order lists
 * filter by customer name or code. The helpers are used in order: plan before begin, begin before
 * ship, and ship runs with the home tab showing.
 */
package ue.ykx.logistics_application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.biz.vo.OrderVo;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.LogisticalOrderDetailActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.logistics_application.view.VehicleSchedulingActivity;
import ue.ykx.order.SelectOweOrderReceiveOrderActivity;

/**
 * A trip (车辆调度) puts its orders on its vehicle and its main deliverer, who stays their
 * shipper when the keeper ships them and so counts them on his home.
 */
@RunWith(RobolectricTestRunner.class)
public class TripShipperTest {

    /**
     * Logins: the boss seeds data, the keeper created in setUp drives the screens, and the
     * deliverer created in setUp logs in only to read his home.
     */
    private static final String BOSS = "13800000002";
    private static final String KEEPER = "13800000006";
    private static final String DELIVERER = "13800000007";
    /** 李配送, a seeded deliverer. */
    private static final String LI = "e1000000000000000000000000000003";
    /**
     * Id of a second seeded customer; only the search test gives orders to it.
     */
    private static final String PEACE = "ec000000000000000000000000000002";

    /**
     * Server ids of the keeper and deliverer created in setUp, compared with an order's shipper
     * field.
     */
    private String keeper;
    private String zhou;

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
        // The only vehicle; plan() and the expected 配送信息 use its plate.
        RootApp.createOnServer(BOSS, "vehicle_scheduling/ship_vehicle_list", "plateNumber", "粤B12345");
        keeper = RootApp.createOnServer(BOSS, "enterprise_user", "name", "钱仓管", "mobile", KEEPER, "password", "123456",
                "role", "whKeeper", "status", "incumbency", "warehouse", "主仓库");
        zhou = RootApp.createOnServer(BOSS, "enterprise_user", "name", "周配送", "mobile", DELIVERER, "password", "123456",
                "role", "shipper", "status", "incumbency", "warehouse", "主仓库");
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void aTripsOrdersTakeItsPlateAndDelivererWhoCountsThemOnceShipped() throws Exception {
        String first = order("XS9201", "80");
        String second = order("XS9202", "40");
        Activity shell = RootApp.logIn(KEEPER, "123456", LogisticalMainActivity.class);
        // The trip takes the first two offered rows, which here are the only two orders seeded.
        plan(shell, "周配送");

        // 出车 from the trip's details
        Activity list = RootApp.openFrom(shell, R.id.ll_line_0, LogisticalOrderActivity.class);
        // The trip just saved is the first row of the trip list.
        Activity trip = RootApp.openRow(RootApp.list(list, R.id.lv_select_owe_order_receive_order_list), 0, LogisticalOrderDetailActivity.class);
        RootApp.settle();
        begin(shell, trip);

        // 出库 of both from 待发货: their 配送信息 shows the plate and 周配送, who stays their shipper
        assertEquals("粤B12345 周配送", ship(shell, "XS9201"));
        assertEquals("粤B12345 周配送", ship(shell, "XS9202"));
        // On the server, both orders end up shipped, carrying the trip's plate and the setUp
        // deliverer as shipper, even though the keeper shipped them.
        for (String order : new String[]{first, second}) {
            JSONObject shipped = onServer("order", order);
            assertEquals("shipped", shipped.getString("status"));
            assertEquals("粤B12345", shipped.getString("shipVehicle"));
            assertEquals(zhou, shipped.getString("shipper"));
        }

        // 周配送's home: 今日送货 counts both
        Activity home = RootApp.logIn(DELIVERER, "123456", LogisticalMainActivity.class);
        // Today's deliveries add the two orders: 80 + 40 gives 120.00 over 2 orders.
        assertTrue(RootApp.text(home, R.id.txt_today_send), RootApp.await(() -> "120.00元/2笔".equals(RootApp.text(home, R.id.txt_today_send))));
    }

    @Test
    public void ordersThatLeaveATripOrADeletedTripShipWithoutItsPlateOrDeliverer() throws Exception {
        String first = order("XS1021", "80");
        String second = order("XS1022", "13");
        Activity shell = RootApp.logIn(KEEPER, "123456", LogisticalMainActivity.class);

        // a trip of both for 李配送, deleted from the 车辆调度 list (删除成功): both orders are off it
        plan(shell, "李配送");
        // Saving the plan alone already makes the trip's deliverer the order's shipper on the
        // server, before any 出车.
        assertEquals(LI, onServer("order", second).getString("shipper"));
        ListView trips = RootApp.list(RootApp.openFrom(shell, R.id.ll_line_0, LogisticalOrderActivity.class), R.id.lv_select_owe_order_receive_order_list);
        ((ViewGroup) ((ViewGroup) trips.getAdapter().getView(0, null, trips)).getChildAt(1)).getChildAt(0).performClick();
        assertTrue(RootApp.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        // Waits for background tasks so the server shows the deletion before the orders are read.
        RootApp.awaitTasksDone();
        for (String order : new String[]{first, second}) {
            // Deleting the trip clears both vehicle and shipper from each order it held.
            assertNull(onServer("order", order).getString("shipVehicle"));
            assertNull(onServer("order", order).getString("shipper"));
        }

        // planned again for 李配送, edited before 出车: XS1022 dropped, XS1021 handed to 周配送; then 出车
        plan(shell, "李配送");
        Activity trip = RootApp.openRow(RootApp.list(RootApp.openFrom(shell, R.id.ll_line_0, LogisticalOrderActivity.class),
                R.id.lv_select_owe_order_receive_order_list), 0, LogisticalOrderDetailActivity.class);
        Activity edit = RootApp.openFrom(trip, R.id.iv_update, VehicleSchedulingActivity.class);
        ListView carried = RootApp.list(edit, R.id.lv_vehicle_scheduling);
        // Finds XS1022 through its OrderVo item rather than a fixed row, because the trip's row
        // order is not fixed.
        int dropped = RootApp.itemRow(carried, OrderVo.class, order -> "XS1022".equals(order.getCode()));
        carried.performItemClick(carried.getChildAt(dropped), dropped, dropped);
        edit.findViewById(R.id.ob_delete).performClick();
        // Switching the main deliverer before saving moves the order still on the trip to the
        // setUp deliverer.
        RootApp.pick(edit, R.id.tr_principals, "周配送");
        edit.findViewById(R.id.iv_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(edit::isFinishing));
        begin(shell, trip);

        // 出库 from 待发货: XS1021 on the plate with 周配送, XS1022 with no 配送信息, the keeper its shipper
        assertEquals("粤B12345 周配送", ship(shell, "XS1021"));
        // XS1022 left the trip, so its details hide 配送信息 and ship() returns the empty string.
        assertEquals("", ship(shell, "XS1022"));
        assertEquals(zhou, onServer("order", first).getString("shipper"));
        JSONObject shipped = onServer("order", second);
        assertEquals("shipped", shipped.getString("status"));
        assertNull(shipped.getString("shipVehicle"));
        // An order shipped off any trip takes the keeper who shipped it as its shipper, with no
        // vehicle.
        assertEquals(keeper, shipped.getString("shipper"));

        // 今日送货: 周配送 counts XS1021, 李配送 nothing
        Activity home = RootApp.logIn(DELIVERER, "123456", LogisticalMainActivity.class);
        // Only XS1021's 80 counts, giving 80.00 over 1 order; XS1022's 13 does not.
        assertTrue(RootApp.text(home, R.id.txt_today_send), RootApp.await(() -> "80.00元/1笔".equals(RootApp.text(home, R.id.txt_today_send))));
        // Another login, 13800000003, must count nothing today: 0.00 over 0 orders.
        Activity his = RootApp.logIn("13800000003", "123456", LogisticalMainActivity.class);
        assertTrue(RootApp.text(his, R.id.txt_today_send), RootApp.await(() -> "0.00元/0笔".equals(RootApp.text(his, R.id.txt_today_send))));
    }

    @Test
    public void aNewTripIsOfferedOnlyOrdersWaitingToShipOnNoLiveTrip() throws Exception {
        String first = order("XS6601", "80");
        String second = order("XS6602", "40");
        String shipped = order("XS6603", "30");
        order("XS6604", "20");
        // A finished order, seeded to check that it is never offered.
        String finished = order("XS6605", "10", "finished");
        Activity shell = RootApp.logIn(KEEPER, "123456", LogisticalMainActivity.class);
        // The trip takes the first two offered rows; the check on orderIds below confirms these
        // are XS6601 and XS6602.
        plan(shell, "李配送");
        shell.findViewById(R.id.tv_home).performClick();
        RootApp.settle();
        // Ships XS6603 straight from 待发货, off any trip, so it is no longer waiting either.
        ship(shell, "XS6603");
        JSONObject trip = RootApp.rowsOnServer("vehicle_scheduling").getJSONObject(0);
        // orderIds holds the ids of the trip's orders, comma-separated, here the first order then
        // the second.
        assertEquals(Arrays.asList(first, second), Arrays.asList(trip.getString("orderIds").split(",")));
        assertEquals("shipped", onServer("order", shipped).getString("status"));
        assertEquals("finished", onServer("order", finished).getString("status"));

        // 新增车辆调度's 添加订单: only the order waiting on no trip; once the trip is deleted, its orders again
        assertEquals(Arrays.asList("XS6604"), offered(shell));
        ListView trips = RootApp.list(RootApp.openFrom(shell, R.id.ll_line_0, LogisticalOrderActivity.class), R.id.lv_select_owe_order_receive_order_list);
        ((ViewGroup) ((ViewGroup) trips.getAdapter().getView(0, null, trips)).getChildAt(1)).getChildAt(0).performClick();
        assertTrue(RootApp.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
        RootApp.awaitTasksDone();
        // Deletion marks the trip isDeleted instead of removing its row, yet its two orders are
        // offered again.
        assertTrue(onServer("vehicle_scheduling", trip.getString("id")).getBooleanValue("isDeleted"));
        assertEquals(Arrays.asList("XS6601", "XS6602", "XS6604"), offered(shell));
    }

    /** 添加订单 and 待发货 find orders by their customer's name or their code, not other customers' orders. */
    @Test
    public void theKeepersOrderListsFindOrdersByTheirCustomersNameOrCode() throws Exception {
        order("XS7101", "80");
        // Two orders of the second customer, next to one order of the first.
        order("XS7102", "40", "approved", PEACE);
        order("XS7103", "30", "approved", PEACE);
        Activity shell = RootApp.logIn(KEEPER, "123456", LogisticalMainActivity.class);
        // Builds the expected codes from the server's customerName field instead of hardcoding
        // them, sorted so they compare with the sorted list results.
        List<String> peace = RootApp.rowsOnServer("order").stream().map(o -> (JSONObject) o)
                .filter(o -> "平安便利店".equals(o.getString("customerName"))).map(o -> o.getString("code")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("XS7102", "XS7103"), peace);

        // Part of a customer's name finds both of its orders, and a full code finds only that
        // order.
        assertEquals(peace, offered(shell, "平安"));
        assertEquals(Arrays.asList("XS7101"), offered(shell, "XS7101"));
        shell.findViewById(R.id.tv_home).performClick();
        RootApp.settle();
        assertEquals(peace, waiting(shell, "平安"));
        assertEquals(Arrays.asList("XS7101"), waiting(shell, "XS7101"));
    }

    /** The order codes that the home's 待发货 lists after searching for the keyword, in code order. */
    private static List<String> waiting(Activity shell, String keyword) throws Exception {
        // Each call opens a fresh 待发货 screen from the home's tr_r1.
        Activity awaiting = RootApp.openFrom(shell, R.id.tr_r1, LogisticalOrderActivity.class);
        ((EditText) awaiting.findViewById(R.id.et_find)).setText(keyword);
        RootApp.settle();
        // Sorted, because callers compare it with sorted expected codes.
        return codes(RootApp.list(awaiting, R.id.lv_select_owe_order_receive_order_list)).stream().sorted().collect(Collectors.toList());
    }

    /** The order codes that 更多 -> 车辆调度 -> add -> 添加订单 lists, in its rows, after searching for the keyword given. */
    private static List<String> offered(Activity shell, String... keyword) throws Exception {
        // The trip list opens from the tv_other tab, so that tab is shown first.
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        Activity scheduling = RootApp.openFrom(RootApp.openFrom(shell, R.id.ll_line_0, LogisticalOrderActivity.class), R.id.iv_add, VehicleSchedulingActivity.class);
        // Clears earlier started activities so the next one read is the order picker.
        shadowOf(scheduling).clearNextStartedActivities();
        scheduling.findViewById(R.id.ob_order_select).performClick();
        // Settles for RootApp.SETTLE so the picker's start has happened before it is read.
        RootApp.settleFor(RootApp.SETTLE);
        // The picker is built from the started intent, since Robolectric does not launch it.
        Activity picker = RootApp.open(shadowOf(scheduling).getNextStartedActivityForResult().intent);
        // With no keyword the list stays unfiltered; each keyword given replaces the search text
        // in turn.
        for (String word : keyword) {
            ((EditText) picker.findViewById(R.id.et_find)).setText(word);
            RootApp.settle();
        }
        // Unlike waiting(), this result is left in row order.
        return codes(RootApp.list(picker, R.id.lv_select_owe_order_receive_order_list));
    }

    /** The order codes of a list's rows, laid out tall enough to show every row. */
    private static List<String> codes(ListView orders) {
        // Lays the list out at 480 by 8000 pixels so that rows beyond a normal screen are laid out
        // and their texts can be read.
        orders.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        orders.layout(0, 0, 480, 8000);
        // Keeps only texts starting with XS, the order codes, and drops names and amounts.
        return RootApp.texts(orders).stream().filter(text -> text.startsWith("XS")).collect(Collectors.toList());
    }

    /** 更多 -> 车辆调度 -> add: 粤B12345, the main deliverer, the two orders offered, save. */
    private static void plan(Activity shell, String deliverer) throws Exception {
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        Activity trips = RootApp.openFrom(shell, R.id.ll_line_0, LogisticalOrderActivity.class);
        Activity scheduling = RootApp.openFrom(trips, R.id.iv_add, VehicleSchedulingActivity.class);
        // The plate and the main deliverer are picked by their shown text.
        RootApp.pick(scheduling, R.id.tr_plate_number, "粤B12345");
        RootApp.pick(scheduling, R.id.tr_principals, deliverer);
        shadowOf(scheduling).clearNextStartedActivities();
        scheduling.findViewById(R.id.ob_order_select).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        // Fails fast if clicking the order selector starts a screen other than
        // SelectOweOrderReceiveOrderActivity.
        ShadowActivity.IntentForResult request = shadowOf(scheduling).getNextStartedActivityForResult();
        assertEquals(SelectOweOrderReceiveOrderActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity orders = RootApp.open(request.intent);
        ListView orderRows = RootApp.list(orders, R.id.lv_select_owe_order_receive_order_list);
        // Selects the first two rows, so plan needs at least two offered orders.
        orderRows.performItemClick(orderRows.getChildAt(0), 0, 0);
        orderRows.performItemClick(orderRows.getChildAt(1), 1, 1);
        orders.findViewById(R.id.iv_add).performClick();
        // Hands the picker's result back to the scheduling screen by hand before saving.
        shadowOf(scheduling).receiveResult(request.intent, shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());
        scheduling.findViewById(R.id.iv_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(scheduling::isFinishing));
    }

    /** 出车 from the trip's details, then back to the home. */
    private static void begin(Activity shell, Activity trip) throws Exception {
        trip.findViewById(R.id.tv_deliver).performClick();
        // Reads the first vehicle_scheduling row, so only one trip should exist when this runs.
        String tripId = RootApp.rowsOnServer("vehicle_scheduling").getJSONObject(0).getString("id");
        // Waits for the server to mark the trip beginned before returning to the home.
        assertTrue(RootApp.await(() -> "beginned".equals(onServer("vehicle_scheduling", tripId).getString("status"))));
        shell.findViewById(R.id.tv_home).performClick();
        RootApp.settle();
    }

    /** 出库 from the home's 待发货 of the order with the code; returns its 配送信息 as its details showed it ("plate deliverer"), "" when hidden. */
    private static String ship(Activity shell, String code) throws Exception {
        ListView awaiting = RootApp.list(RootApp.openFrom(shell, R.id.tr_r1, LogisticalOrderActivity.class), R.id.lv_select_owe_order_receive_order_list);
        // Waits until the code appears, because the list loads from the server.
        assertTrue(RootApp.await(() -> RootApp.texts(awaiting).contains(code)));
        // Opens the row that holds the code, found by its child index.
        Activity details = RootApp.openRow(awaiting, awaiting.indexOfChild(RootApp.row(awaiting, code)), NewLogisticalOrderDetailsActivity.class);
        assertTrue(RootApp.await(() -> details.findViewById(R.id.tv_deliver).getVisibility() == View.VISIBLE));
        // Reads 配送信息 before shipping: "plate deliverer" when tr_deliver is visible, otherwise "".
        String shown = details.findViewById(R.id.tr_deliver).getVisibility() == View.VISIBLE
                ? RootApp.text(details, R.id.txt_deliver_car) + " " + RootApp.text(details, R.id.txt_deliver_driver) : "";
        details.findViewById(R.id.tv_deliver).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the ship request to finish so callers can read the server state straight away.
        RootApp.awaitTasksDone();
        return shown;
    }

    /** An approved sales order of the first seeded customer, billed today by 张业务 from 主仓库. */
    private static String order(String code, String money) throws Exception {
        return order(code, money, "approved");
    }

    /** The same in the status given (of the customer given). */
    private static String order(String code, String money, String status, String... customer) throws Exception {
        // The customer argument is optional: the first vararg when given, otherwise the first
        // seeded customer. Every order is a sales order billed now with nothing received.
        return RootApp.createOnServer(BOSS, "order", "customer", customer.length > 0 ? customer[0] : "ec000000000000000000000000000001", "code", code, "type", "salesOrder",
                "status", status, "isReturn", "0", "orderDate", String.valueOf(System.currentTimeMillis()), "totalMoney", money,
                "receivableMoney", money, "receiptMoney", "0", "operator", "e1000000000000000000000000000001", "operatorName", "张业务",
                "deliveryWarehouse", "主仓库");
    }

    private static JSONObject onServer(String name, String id) {
        // Fetches a record of the given type and id from the server and parses it as JSON.
        return JSON.parseObject(RootApp.contentOnServer(name + "/" + id));
    }
}
