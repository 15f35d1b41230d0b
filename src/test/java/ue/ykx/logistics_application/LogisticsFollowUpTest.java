package ue.ykx.logistics_application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.vo.GoodsVo;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.logistics_application.view.EditDeliveryOrderActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.order.PlaceShipOrderThreeUnitActivity;
import ue.ykx.scrawl.ScrawlActivity;

/**
 * What the stand-in sets as logistics users move orders on: the keeper's delivery stamps the ship
 * and out dates and the shipper; the shipper's signature stamps the consign date and
 * is kept as the order's signature; the shipped quantities set the order's money;
 * the owed orders counted on the home are those its list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticsFollowUpTest {

    private static final String SALESMAN = "13800000001";
    private static final String BOSS = "13800000002";
    private static final String LOGISTICS = "13800000003";
    private static final String KEEPER = "13800000006";
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";
    private static final String SHIPPER_ID = "e1000000000000000000000000000003";
    private static final String GREEN_TEA_ID = "e8000000000000000000000000000002";
    private static final String CRISPS_ID = "e8000000000000000000000000000003";

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** The keeper ships an approved order; its ship and out dates and shipper are stamped, and today's shipping and the salesman's commission count it. */
    @Test
    public void theKeepersDeliveryStampsTheDatesAndShipperThatTheHomesCount() throws Exception {
        String keeper = RootApp.createOnServer(BOSS, "enterprise_user", "name", "钱仓管", "mobile", KEEPER, "password", "123456",
                "role", "whKeeper", "status", "incumbency", "app_login_authorization", "logisticsApp", "warehouse", "主仓库");
        String order = order("XS0601", "approved", "80", null);
        Activity shell = RootApp.logIn(KEEPER, "123456", LogisticalMainActivity.class);
        assertTrue(RootApp.await(() -> "0.00元/0笔".equals(RootApp.text(shell, R.id.txt_today_sign_in))));

        // 待发货 -> the order -> 发货
        Activity details = firstOrder(shell, R.id.tr_r1);
        assertTrue(RootApp.await(() -> details.findViewById(R.id.tv_deliver).getVisibility() == View.VISIBLE));
        details.findViewById(R.id.tv_deliver).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> "shipped".equals(onServer(order).getString("status"))));
        JSONObject shipped = onServer(order);
        assertEquals(keeper, shipped.getString("shipper"));
        assertTrue(System.currentTimeMillis() - shipped.getLongValue("shipDate") < 60000);
        assertEquals(shipped.getLongValue("shipDate"), shipped.getLongValue("outDate"));
        shell.findViewById(R.id.iv_refresh).performClick();
        assertTrue(RootApp.text(shell, R.id.txt_today_sign_in), RootApp.await(() -> "80.00元/1笔".equals(RootApp.text(shell, R.id.txt_today_sign_in))));

        // the salesman's home: today's commission on the shipped order
        Activity home = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        assertTrue(RootApp.text(home, R.id.txt_this_month_today_commission),
                RootApp.await(() -> "¥1.60/¥1.60".equals(RootApp.text(home, R.id.txt_this_month_today_commission))));
    }

    /** The shipper signs with a signature; the consign date puts the order on today's signed list and the details show the signature kept. */
    @Test
    public void theSignatureIsKeptAndTheConsignDatePutsTheOrderOnTodaysSignedList() throws Exception {
        String order = order("XS0602", "shipped", "36", SHIPPER_ID);
        Activity shell = RootApp.logIn(LOGISTICS, "123456", LogisticalMainActivity.class);

        // 待签收 -> the order -> 签收 with the signature box ticked
        Activity details = firstOrder(shell, R.id.tr_l1);
        assertTrue(RootApp.await(() -> details.findViewById(R.id.iv_sign).isShown()));
        details.findViewById(R.id.iv_sign).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.cb_finish_signature)).setChecked(true);
        shadowOf(details).clearNextStartedActivities();
        confirm.findViewById(R.id.tv_yes).performClick();
        ShadowActivity.IntentForResult signing = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(ScrawlActivity.class.getName(), signing.intent.getComponent().getClassName());
        Activity scrawl = RootApp.open(signing.intent);
        String signature = RootApp.sign(scrawl);
        shadowOf(details).receiveResult(signing.intent, shadowOf(scrawl).getResultCode(), shadowOf(scrawl).getResultIntent());

        assertTrue(RootApp.await(() -> "signed".equals(onServer(order).getString("status"))));
        JSONObject signed = onServer(order);
        assertTrue(System.currentTimeMillis() - signed.getLongValue("consignDate") < 60000);
        try (InputStream kept = new URL(signed.getString("signatureImageUrl")).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(signature)), kept.readAllBytes());
        }
        // the reloaded details show the signature, loaded from the server
        ImageView shown = details.findViewById(R.id.iv_signature);
        assertTrue(RootApp.await(() -> shown.isShown() && shown.getDrawable() != null));

        // 今日签收 lists it
        Activity today = RootApp.openFrom(shell, R.id.layout_line1_right, LogisticalOrderActivity.class);
        ListView todays = RootApp.list(today, R.id.lv_select_owe_order_receive_order_list);
        assertTrue(RootApp.await(() -> RootApp.texts(todays).contains("XS0602")));
        assertEquals(1, todays.getAdapter().getCount() - todays.getHeaderViewsCount() - todays.getFooterViewsCount());
    }

    /** The shipper ships fewer of one goods; the order's total, receivable and debt become its lines' money. */
    @Test
    public void theShippedQuantitiesSetTheOrdersMoney() throws Exception {
        String order = order("XS0603", "shipped", "27", SHIPPER_ID);
        line(order, GREEN_TEA_ID, "瓶", "5", "2.6", "13");
        line(order, CRISPS_ID, "袋", "4", "3.5", "14");
        Activity shell = RootApp.logIn(LOGISTICS, "123456", LogisticalMainActivity.class);

        // 待签收 -> the order -> 编辑 -> the green tea: 3 bottles go out
        Activity details = firstOrder(shell, R.id.tr_l1);
        assertTrue(RootApp.await(() -> "27.00".equals(RootApp.text(details, R.id.txt_debt))));
        ShadowActivity.IntentForResult editing = startedFrom(details, () -> details.findViewById(R.id.iv_update).performClick(), EditDeliveryOrderActivity.class);
        Activity edit = RootApp.open(editing.intent);
        ListView lines = RootApp.list(edit, R.id.lv_order_goods_list);
        assertTrue(RootApp.await(() -> goodsRow(lines, GREEN_TEA_ID) >= 0));
        ShadowActivity.IntentForResult shipping = startedFrom(edit, () -> lines.performItemClick(null, goodsRow(lines, GREEN_TEA_ID), 0),
                PlaceShipOrderThreeUnitActivity.class);
        Activity ship = RootApp.open(shipping.intent);
        ((EditText) ship.findViewById(R.id.et_bind_num_small)).setText("3");
        ship.findViewById(R.id.tv_confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(ship::isFinishing));
        shadowOf(edit).receiveResult(shipping.intent, shadowOf(ship).getResultCode(), shadowOf(ship).getResultIntent());
        edit.findViewById(R.id.tv_finish).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(edit::isFinishing));

        JSONObject shipped = onServer(order);
        for (String money : new String[]{"totalMoney", "receivableMoney", "debtMoney"}) {
            assertEquals(money, 0, new BigDecimal("21.8").compareTo(shipped.getBigDecimal(money)));
        }
        // the details load it again
        shadowOf(details).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(RootApp.await(() -> "21.80".equals(RootApp.text(details, R.id.txt_debt))));
        assertEquals("21.80", RootApp.text(details, R.id.txt_turnover_amount));
    }

    /** A first ship quantity past the maximum, as pasted, is refused with the tip and leaves the field empty. */
    @Test
    public void aFirstShipQuantityPastTheMaximumIsRefused() throws Exception {
        String order = order("XS0607", "shipped", "13", SHIPPER_ID);
        line(order, GREEN_TEA_ID, "瓶", "5", "2.6", "13");
        Activity shell = RootApp.logIn(LOGISTICS, "123456", LogisticalMainActivity.class);
        Activity details = firstOrder(shell, R.id.tr_l1);
        ShadowActivity.IntentForResult editing = startedFrom(details, () -> details.findViewById(R.id.iv_update).performClick(), EditDeliveryOrderActivity.class);
        Activity edit = RootApp.open(editing.intent);
        ListView lines = RootApp.list(edit, R.id.lv_order_goods_list);
        assertTrue(RootApp.await(() -> goodsRow(lines, GREEN_TEA_ID) >= 0));
        Activity ship = RootApp.open(startedFrom(edit, () -> lines.performItemClick(null, goodsRow(lines, GREEN_TEA_ID), 0),
                PlaceShipOrderThreeUnitActivity.class).intent);

        ((EditText) ship.findViewById(R.id.et_bind_num_small)).setText("99999999999999");
        assertEquals(ship.getString(R.string.toast_beyond_max), ShadowToast.getTextOfLatestToast());
        assertEquals("", RootApp.text(ship, R.id.et_bind_num_small));
    }

    /** The home's 已领用欠单 counts the signed orders that still owe among those he received, and the list it opens shows those. */
    @Test
    public void theOwedOrdersCountedOnTheHomeAreThoseItsListShows() throws Exception {
        String signed = order("XS0604", "signed", "50", SHIPPER_ID);
        String shipped = order("XS0605", "shipped", "60", SHIPPER_ID);
        order("XS0606", "approved", "70", null);
        RootApp.createOnServer(LOGISTICS, "owe_order_receive", "oweOrderReceiveJson", "{\"receiver\":\"" + SHIPPER_ID + "\"}",
                "oweOrderReceiveOrdersJson", "[{\"order\":\"" + signed + "\"},{\"order\":\"" + shipped + "\"}]");
        Activity shell = RootApp.logIn(LOGISTICS, "123456", LogisticalMainActivity.class);
        assertTrue(RootApp.await(() -> "1".equals(RootApp.text(shell, R.id.bv_un_acount_check_or_check_enquiry_order))));

        Activity list = RootApp.openFrom(shell, R.id.tr_r2, LogisticalOrderActivity.class);
        ListView orders = RootApp.list(list, R.id.lv_select_owe_order_receive_order_list);
        assertTrue(RootApp.await(() -> RootApp.texts(orders).toString().contains("XS0604")));
        assertEquals(1, orders.getAdapter().getCount() - orders.getHeaderViewsCount() - orders.getFooterViewsCount());
    }

    // ------------------------------------------------------------------------------------------

    /** An unpaid sales order of the first seeded customer, billed by the salesman today, in the given state (shipped today by the shipper given). */
    private static String order(String code, String status, String money, String shipper) throws Exception {
        String now = String.valueOf(System.currentTimeMillis());
        List<String> fields = new ArrayList<>(Arrays.asList("customer", CUSTOMER_ID, "code", code, "type", "salesOrder",
                "status", status, "isReturn", "0", "orderDate", now, "totalMoney", money, "receivableMoney", money,
                "receiptMoney", "0", "operator", "e1000000000000000000000000000001", "operatorName", "张业务", "deliveryWarehouse", "主仓库"));
        if (shipper != null) {
            fields.addAll(Arrays.asList("shipDate", now, "shipper", shipper));
        }
        return RootApp.createOnServer(BOSS, "order", fields.toArray(new String[0]));
    }

    /** Opens the list that the home's card opens, then its first order's details. */
    private static Activity firstOrder(Activity shell, int card) throws Exception {
        ListView orders = RootApp.list(RootApp.openFrom(shell, card, LogisticalOrderActivity.class), R.id.lv_select_owe_order_receive_order_list);
        assertTrue(RootApp.await(() -> orders.getChildCount() > 0));
        return RootApp.openRow(orders, 0, NewLogisticalOrderDetailsActivity.class);
    }

    /** A line of the order: the qty of the goods in its unit at the price, shipped as ordered. */
    private static void line(String order, String goods, String unit, String qty, String price, String money) throws Exception {
        RootApp.createOnServer(BOSS, "order_dtl", "order", order, "goods", goods, "sale_unit", unit, "sale_qty", qty, "sale_price", price,
                "money", money, "ship_unit", unit, "ship_qty", qty, "unit", unit, "qty", qty, "price", price, "is_gift", "0");
    }

    private static int goodsRow(ListView list, String goodsId) {
        return RootApp.itemRow(list, GoodsVo.class, goods -> goodsId.equals(goods.getId()));
    }

    /** Does the step on the screen and returns the screen it starts for a result, which must be the expected one. */
    private static ShadowActivity.IntentForResult startedFrom(Activity screen, Runnable step, Class<?> expected) throws Exception {
        shadowOf(screen).clearNextStartedActivities();
        step.run();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(expected.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    private static JSONObject onServer(String id) {
        return JSON.parseObject(RootApp.contentOnServer("order/" + id));
    }
}
