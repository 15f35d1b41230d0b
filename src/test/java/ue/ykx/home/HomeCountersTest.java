/*
 * Tests that the salesman's home sums only the orders and receipts whose operator is him, while
 * the boss's home sums all of them. A second test checks that the home badges equal the row counts
 * of the lists they open. Orders and receipts are created on the server as the boss before anyone
 * logs in. The order() helper sets outDate only on finished orders, and sets it to the order date.
 */
package ue.ykx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.common.util.PrincipalUtils;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.order.SingleOrderActivity;

/**
 * The salesman's home counts his own orders and receipts while the boss's counts
 * the enterprise's, and each home counter counts the rows of the list it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCountersTest {

    /**
     * Mobiles for logging in and the matching user ids written as operator.
     */
    private static final String SALESMAN = "13800000001";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String BOSS = "13800000002";
    private static final String BOSS_ID = "e1000000000000000000000000000002";
    private static final String HAPPY = "ec000000000000000000000000000001";
    /**
     * One day in milliseconds, subtracted to backdate orders to yesterday.
     */
    private static final long DAY = 86400000L;

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theSalesmansHomeCountsHisOwnAndTheBossesTheEnterprises() throws Exception {
        long now = System.currentTimeMillis();
        // The salesman bills 215 and the boss bills 1000 today; the salesman receives 50 and the
        // boss 20.
        order("XS-H1", SALESMAN_ID, "finished", now, "215", "0");
        order("XS-H2", BOSS_ID, "finished", now, "1000", "0");
        receipt(SALESMAN_ID, now, "50");
        receipt(BOSS_ID, now, "20");

        // his 开单 215 and receipts 50; his commission 2% of the 215 he shipped
        Activity home = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // ¥50.00 leaves out the boss's 20, and ¥215.00 leaves out the boss's 1000.
        assertTrue(RootApp.await(() -> "¥50.00/¥215.00".equals(RootApp.text(home, R.id.txt_today_receiva_and_billing))));
        // 2% of 215 is 4.30. The month and today figures match because the only order is today's.
        assertEquals("¥4.30/¥4.30", RootApp.text(home, R.id.txt_this_month_today_commission));
        // The report's todayOrderMoney is checked with compareTo, so 215 and 215.00 both pass.
        assertEquals(0, new BigDecimal("215").compareTo(JSON.parseObject(RootApp.contentOnServer("report")).getBigDecimal("todayOrderMoney")));

        // the boss's home: both orders
        PrincipalUtils.logout(RuntimeEnvironment.getApplication());
        Activity boss = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        // 215 + 1000 is shown with a grouping comma as ¥1,215.00.
        assertTrue(RootApp.await(() -> "¥1,215.00".equals(RootApp.text(boss, R.id.txt_today_shipped_money))));
        assertEquals("2笔", RootApp.text(boss, R.id.txt_today_shipped_num));
    }

    @Test
    public void theHomeCountersCountTheRowsOfTheListsTheyOpen() throws Exception {
        long now = System.currentTimeMillis();
        // XS-H3 is finished today and still owes 50. XS-H4 is finished yesterday and paid in full.
        // XS-H5 is signed today, XS-H6 created today and XS-H7 created yesterday.
        order("XS-H3", SALESMAN_ID, "finished", now, "80", "30");
        order("XS-H4", SALESMAN_ID, "finished", now - DAY, "60", "60");
        order("XS-H5", SALESMAN_ID, "signed", now, "70", "0");
        order("XS-H6", SALESMAN_ID, "created", now, "40", "0");
        order("XS-H7", SALESMAN_ID, "created", now - DAY, "40", "0");

        // 待收款订单: the finished order still owing; 今天订单数: today's three
        Activity home = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // 1 is XS-H3: XS-H4 owes nothing and the rest are not finished.
        assertTrue(RootApp.await(() -> "1".equals(RootApp.text(home, R.id.bv_un_receipt_order))));
        // 3 is XS-H3, XS-H5 and XS-H6, the orders whose orderDate is today.
        assertEquals("3", RootApp.text(home, R.id.bv_un_send_or_have_order_acount_order));
        Activity owing = RootApp.openFrom(home, R.id.tr_l1, SingleOrderActivity.class);
        assertTrue(RootApp.await(() -> RootApp.list(owing, R.id.lv_order).getAdapter().getCount() == 1));
        Activity today = RootApp.openFrom(home, R.id.tr_l2, SingleOrderActivity.class);
        assertTrue(RootApp.await(() -> RootApp.list(today, R.id.lv_order).getAdapter().getCount() == 3));

        // the shipper's 待收款订单 counts the same order as its list
        PrincipalUtils.logout(RuntimeEnvironment.getApplication());
        Activity shipper = RootApp.logIn("13800000003", "123456", LogisticalMainActivity.class);
        // The shipper's badge and the list it opens must both show 1.
        assertTrue(RootApp.await(() -> "1".equals(RootApp.text(shipper, R.id.bv_un_check_or_repay_order))));
        Activity list = RootApp.openFrom(shipper, R.id.tr_r1, LogisticalOrderActivity.class);
        ListView rows = RootApp.list(list, R.id.lv_select_owe_order_receive_order_list);
        assertTrue(RootApp.await(() -> rows.getAdapter().getCount() == 1));
    }

    // ------------------------------------------------------------------------------------------

    /** A sales order of 幸福超市 on the stand-in, billed by the user on the day (a finished one left the warehouse then). */
    private static void order(String code, String operator, String status, long date, String money, String paid) throws Exception {
        // The outDate value is an empty string unless the status is finished. receiptMoney is the
        // paid amount.
        RootApp.createOnServer(BOSS, "order", "code", code, "customer", HAPPY, "type", "salesOrder", "status", status, "isReturn", "0",
                "orderDate", String.valueOf(date), "outDate", "finished".equals(status) ? String.valueOf(date) : "", "totalQty", "10",
                "totalMoney", money, "receivableMoney", money, "receiptMoney", paid, "totalCost", "0", "operator", operator);
    }

    private static void receipt(String operator, long date, String money) throws Exception {
        // A finished receipt, whose operator decides which home counts it.
        RootApp.createOnServer(BOSS, "receipt", "customer", HAPPY, "status", "finished", "receiptDate", String.valueOf(date),
                "receiptMoney", money, "operator", operator);
    }
}
