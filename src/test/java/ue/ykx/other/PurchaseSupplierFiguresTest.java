/*
 * Each test starts a backend, seeds supplier, purchase and user rows on it through RootApp, and
 * drives the boss's screens. It then compares what those screens show with the JSON rows the
 * server keeps. The first test stocks in a seeded purchase from the purchase list's swipe menu,
 * then reads the debt and trade figures on the purchase, the supplier list and the supplier
 * details. The second test enters two purchases through the purchase helper and approves both. It
 * then follows their codes and quantities through the server, the purchase list, each purchase's
 * details and the warehouse keeper's screens. Each screen is reached from the one opened before
 * it, so the steps must run in order.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ue.core.common.util.PrincipalUtils;

import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.logistics_application.view.InventoryOrderActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.supplier.BossPurchaseActivity;
import ue.ykx.supplier.PurchaseActivity;
import ue.ykx.supplier.PurchaseDetailsActivity;
import ue.ykx.supplier.SupplierActivity;
import ue.ykx.supplier.SupplierDetailsActivity;
import ue.ykx.view.DoubleKeyboardFragment;

/** What a stocked-in purchase owes, what its supplier owes and traded, and a purchase's code and 数量, as the server keeps them. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseSupplierFiguresTest {

    /**
     * Login mobiles; KEEPER has to match the mobile seeded for the warehouse-keeper user, whose
     * password 123456 is used again at its login.
     */
    private static final String BOSS = "13800000002";
    private static final String KEEPER = "13800000006";

    @Before
    public void setUp() throws Exception {
        // Pairs with the stop in tearDown, so the backend runs only for the span of one test.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** A purchase of 186 sent with its total only, stocked in: it owes 186 to pay; its supplier shows 1 bill owing 186, 186 traded, on its date. */
    @Test
    public void aStockedInPurchaseOwesItsTotalToItsSupplier() throws Exception {
        // Epoch milliseconds; day formats it in the default time zone as yyyy-MM-dd, the form the
        // supplier row's latest-trade text is compared with below.
        long purchaseDate = 1767225600000L;
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(purchaseDate));
        // The returned id becomes the purchase's supplier reference, tying the purchase to this
        // supplier.
        String supplier = RootApp.createOnServer(BOSS, "supplier", "name", "好运来批发", "mobile", "13900000009");
        // Only totalMoney is sent, with no payable or debt fields; the checks below expect the
        // server to set both to 186 once the purchase is stocked in.
        RootApp.createOnServer(BOSS, "purchase", "supplier", supplier, "supplierName", "好运来批发", "code", "CG0581",
                "type", "purchase", "status", "approved", "warehouse", "主仓库", "purchaseDate", String.valueOf(purchaseDate),
                "totalMoney", "186", "operatorName", "王老板");
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity suppliers = RootApp.openFrom(me, R.id.title_supplier, SupplierActivity.class);
        ListView supplierRows = RootApp.list(suppliers, R.id.lv_supplier);
        assertTrue(RootApp.await(() -> RootApp.texts(supplierRows).contains("好运来批发")));
        // A ListView's adapter counts header views first, so position getHeaderViewsCount() is the
        // first data row, here the only supplier.
        Activity details = RootApp.openRow(supplierRows, supplierRows.getHeaderViewsCount(), SupplierDetailsActivity.class);
        Activity purchases = RootApp.openFrom(details, R.id.tv_purchase_detail, PurchaseActivity.class);
        ListView rows = RootApp.list(purchases, R.id.lv_purchases);
        // The seeded status approved shows as 【待入库】, which the row must show before its stock-in
        // menu is used.
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("【待入库】")));
        // the row's swipe menu: 入库
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // The stock-in click works asynchronously, so this polls until the list reloads with the
        // new status.
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("【已入库】")));

        Activity purchase = RootApp.openRow(rows, rows.getHeaderViewsCount(), PurchaseDetailsActivity.class);
        // The wait's result is not asserted; if the amount never arrives, the assertEquals below
        // fails and shows the text actually displayed.
        RootApp.await(() -> "186.00".equals(RootApp.text(purchase, R.id.txt_turnover_amount)));
        assertEquals("186.00", RootApp.text(purchase, R.id.txt_turnover_amount));
        assertEquals("186.00", RootApp.text(purchase, R.id.txt_debt));
        // Row 0 is the one purchase seeded in this test.
        JSONObject stockedIn = RootApp.rowsOnServer("purchase").getJSONObject(0);
        // compareTo is used rather than equals, so "186" and "186.00" count as the same amount
        // whatever scale the server returns.
        assertEquals(0, new BigDecimal("186").compareTo(stockedIn.getBigDecimal("payableMoney")));
        assertEquals(0, new BigDecimal("186").compareTo(stockedIn.getBigDecimal("debtMoney")));

        // A fresh SupplierActivity is started from an Intent, so its list loads after the stock-in
        // instead of reusing the earlier list.
        ListView listed = RootApp.list(RootApp.open(new Intent(RuntimeEnvironment.getApplication(), SupplierActivity.class)), R.id.lv_supplier);
        assertTrue(RootApp.await(() -> RootApp.texts(listed).contains("好运来批发")));
        View line = RootApp.row(listed, "好运来批发");
        // One bill owing; the date shown is the purchase's date formatted as day.
        assertEquals("1", ((TextView) line.findViewById(R.id.txt_order_num)).getText().toString());
        assertEquals(day, ((TextView) line.findViewById(R.id.txt_newly_trading)).getText().toString());
        // The displayed text is parsed as a BigDecimal, so any number of decimals passes as long
        // as the value is 186.
        assertEquals(0, new BigDecimal("186").compareTo(new BigDecimal(((TextView) line.findViewById(R.id.txt_money)).getText().toString())));
        assertEquals(0, new BigDecimal("186").compareTo(new BigDecimal(((TextView) line.findViewById(R.id.txt_arrears)).getText().toString())));
        Activity owing = RootApp.openRow(listed, listed.getHeaderViewsCount(), SupplierDetailsActivity.class);
        assertTrue(RootApp.await(() -> "1".equals(RootApp.text(owing, R.id.txt_order_num))));
        assertEquals("186.00", RootApp.text(owing, R.id.txt_trade_money_sum));
        assertEquals("186.00", RootApp.text(owing, R.id.txt_debt));
        // Row 0 is the only supplier seeded in this test.
        JSONObject kept = RootApp.rowsOnServer("supplier").getJSONObject(0);
        assertEquals(1, kept.getIntValue("debtBills"));
        assertEquals(0, new BigDecimal("186").compareTo(kept.getBigDecimal("debtMoney")));
        assertEquals(0, new BigDecimal("186").compareTo(kept.getBigDecimal("tradeMoneySum")));
        // The server's last trade date must equal the purchase's date exactly, to the millisecond.
        assertEquals(purchaseDate, kept.getLongValue("lastTradeDate"));
    }

    /**
     * Two purchases typed on the purchase screen, of 186.00 and 94.00, get distinct codes on the
     * stand-in, shown in the purchase list, each purchase's details and the keeper's 待入库订单 and 今日入库 rows; approved,
     * before 入库, each holds its 数量 in bottles (186, 94) on the stand-in and shows it in the purchase list.
     */
    @Test
    public void purchasesMadeInTheAppAreNumbered() throws Exception {
        RootApp.createOnServer(BOSS, "supplier", "name", "好运来批发", "mobile", "13900000009");
        // Role whKeeper with logisticsApp authorization is what the keeper's login into
        // LogisticalMainActivity at the end relies on.
        RootApp.createOnServer(BOSS, "enterprise_user", "name", "钱仓管", "mobile", KEEPER, "password", "123456",
                "role", "whKeeper", "status", "incumbency", "app_login_authorization", "logisticsApp", "warehouse", "主仓库");
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        ListView suppliers = RootApp.list(RootApp.openFrom(me, R.id.title_supplier, SupplierActivity.class), R.id.lv_supplier);
        assertTrue(RootApp.await(() -> RootApp.texts(suppliers).contains("好运来批发")));
        // water at 24.00 a box of 24: 7 boxes 18 bottles, then 3 boxes 22 bottles
        purchase(suppliers, R.id.btn_num7, R.id.btn_num1, R.id.btn_num8);
        // Only the list opened after the second save is kept, because it already holds both
        // purchases.
        ListView rows = RootApp.list(purchase(suppliers, R.id.btn_num3, R.id.btn_num2, R.id.btn_num2), R.id.lv_purchases);
        assertTrue(RootApp.await(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 2));
        // Child 1 of a row is its swipe menu and that menu's child 0 is the approve button; settle
        // after each click lets the server update finish before the next row's view is built.
        for (int i = 0; i < 2; i++) {
            // the row's swipe menu: 审核
            ViewGroup row = (ViewGroup) rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows);
            ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
            RootApp.settle();
        }
        assertTrue(RootApp.await(() -> RootApp.texts(rows).stream().filter("【待入库】"::equals).count() == 2));

        // each purchase's code by its money, on the stand-in, then on its details
        Map<String, String> codes = new HashMap<>();
        for (Object kept : RootApp.rowsOnServer("purchase")) {
            // setScale(2) without a rounding mode turns 186 into "186.00"; it would throw if the
            // server kept more than two decimals.
            codes.put(((JSONObject) kept).getBigDecimal("totalMoney").setScale(2).toPlainString(), ((JSONObject) kept).getString("code"));
        }
        String code186 = codes.get("186.00");
        String code94 = codes.get("94.00");
        // The size check also catches two purchases with equal money collapsing into one key; the
        // map itself is the failure message.
        assertTrue(codes.toString(), codes.size() == 2 && code186 != null && code186.startsWith("CG") && code94 != null && code94.startsWith("CG"));
        assertNotEquals(code186, code94);
        // 数量 before 入库, in bottles: on the stand-in, then in the purchase list
        Map<String, String> qtys = new HashMap<>();
        for (Object kept : RootApp.rowsOnServer("purchase")) {
            String code = ((JSONObject) kept).getString("code");
            BigDecimal qty = ((JSONObject) kept).getBigDecimal("totalQty");
            // Each value joins the server's totalQty with trailing zeros stripped and the list
            // row's quantity text, e.g. "186 186"; a missing totalQty gives "null …", so the
            // assertion shows both sides.
            qtys.put(code, (qty == null ? null : qty.stripTrailingZeros().toPlainString()) + " " + ((TextView) RootApp.row(rows, code).findViewById(R.id.txt_total)).getText());
        }
        Map<String, String> expected = new HashMap<>();
        expected.put(code186, "186 186");
        expected.put(code94, "94 94");
        assertEquals(expected, qtys);
        assertTrue(RootApp.texts(rows).toString(), RootApp.texts(rows).containsAll(Arrays.asList(code186, code94)));
        Map<String, String> shown = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            // Details are keyed by their shown amount and mapped to their shown code, so this map
            // must match codes whatever order the list rows come in.
            Activity details = RootApp.openRow(rows, rows.getHeaderViewsCount() + i, PurchaseDetailsActivity.class);
            assertTrue(RootApp.await(() -> !RootApp.text(details, R.id.txt_turnover_amount).isEmpty()));
            shown.put(RootApp.text(details, R.id.txt_turnover_amount), RootApp.text(details, R.id.txt_no));
        }
        assertEquals(codes, shown);

        // Logging out first lets the keeper's login replace the boss's session.
        PrincipalUtils.logout(RuntimeEnvironment.getApplication());
        Activity keeper = RootApp.logIn(KEEPER, "123456", LogisticalMainActivity.class);
        // tr_l1 opens the keeper's orders awaiting stock-in; both approved purchases must be
        // listed there.
        ListView waiting = RootApp.list(RootApp.openFrom(keeper, R.id.tr_l1, LogisticalOrderActivity.class), R.id.lv_select_owe_order_receive_order_list);
        assertTrue(RootApp.texts(waiting).toString(), RootApp.await(() -> RootApp.texts(waiting).containsAll(Arrays.asList(code186, code94))));
        // layout_line1_left opens the keeper's stock-in list, which must also hold both codes.
        ListView today = RootApp.list(RootApp.openFrom(keeper, R.id.layout_line1_left, InventoryOrderActivity.class), R.id.lv_order_inventory);
        assertTrue(RootApp.texts(today).toString(), RootApp.await(() -> RootApp.texts(today).containsAll(Arrays.asList(code186, code94))));
    }

    /** Taps 采购 on the supplier's row, types the boxes and bottles of water, saves, and opens the purchase list that opens. */
    private static Activity purchase(ListView suppliers, int boxes, int... bottles) throws Exception {
        // Clearing the queued started activities makes openStarted pick up the
        // BossPurchaseActivity started by this click, not one left from an earlier call.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RootApp.row(suppliers, "好运来批发").findViewById(R.id.tv_purchase).performClick();
        Activity purchase = RootApp.openStarted(BossPurchaseActivity.class);
        RootApp.goodsRow(purchase, R.id.lv_order_bp, "清泉矿泉水550ml").findViewById(R.id.layout_num).performClick();
        // Lets the keyboard fragment, opened by the quantity tap, attach before keys are pressed.
        RootApp.settleFor(RootApp.SETTLE);
        View keyboard = RootApp.keyboard(purchase, DoubleKeyboardFragment.class);
        // The box digit is keyed, then layout_small, before the bottle digits are keyed.
        RootApp.keys(keyboard, boxes, R.id.layout_small);
        RootApp.keys(keyboard, bottles);
        RootApp.keys(keyboard, R.id.btn_ok);
        purchase.findViewById(R.id.tv_finish).performClick();
        // The screen finishing is the sign of a successful save; if it never finishes, the latest
        // toast is reported as the reason.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(purchase::isFinishing));
        // The saved purchase opens the purchase list as the next started activity, which is
        // returned.
        return RootApp.openNext("the purchase saved", PurchaseActivity.class);
    }
}
