package ue.ykx.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ue.core.common.util.NumberFormatUtils;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.order.SingleOrderActivity;
import ue.ykx.report.OverdueAccountsActivity;
import ue.ykx.report.SaleReportActivity;

/**
 * A salesman without a warehouse counts on his badges the enterprise's orders that their
 * lists show; the boss's 逾期应收, 今日出货 and 本月销售 tiles count what the screens they open show.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgesAndBossTilesTest {

    private static final String BOSS = "13800000002";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String HAPPY = "ec000000000000000000000000000001";
    private static final long NOW = System.currentTimeMillis();
    private static final long DAY = 86400000L;

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** 待审核, 待发货 and 待对账 of a salesman without a warehouse count his and 张业务's orders, as the lists do. */
    @Test
    public void theBadgesOfASalesmanWithoutAWarehouseCountTheirLists() throws Exception {
        String own = RootApp.createOnServer(BOSS, "enterprise_user", "name", "周业务", "mobile", "13800000009", "password", "123456",
                "role", "salesman", "status", "incumbency", "app_login_authorization", "salesmanApp");
        order("XS-W1", "created", own, NOW, "", "10", "0");
        order("XS-W2", "created", SALESMAN_ID, NOW, "", "10", "0");
        order("XS-W3", "approved", own, NOW, "", "10", "0");
        order("XS-W4", "approved", SALESMAN_ID, NOW, "", "10", "0");
        order("XS-W5", "signed", own, NOW, String.valueOf(NOW), "10", "0");
        order("XS-W6", "signed", SALESMAN_ID, NOW, String.valueOf(NOW), "10", "0");
        order("XS-W7", "signed", SALESMAN_ID, NOW, String.valueOf(NOW), "10", "0");

        Activity home = RootApp.logIn("13800000009", "123456", MainActivity.class);
        assertListed(home, R.id.bv_un_check_or_repay_order, 2, R.id.tr_r1);
        assertListed(home, R.id.bv_un_send_or_have_order_acount_order, 2, R.id.tr_l2);
        assertListed(home, R.id.bv_un_acount_check_or_check_enquiry_order, 3, R.id.tr_r2);
    }

    /**
     * Shipped today, one billed today owing 50 (a due date set, credit days not passed) and one billed 40 days
     * ago owing 64 of 70; two created orders. 今日出货 and 本月销售 show the two shipped, 120; 逾期应收 the 64.
     */
    @Test
    public void theBossTilesCountWhatTheirScreensShow() throws Exception {
        order("XS-B1", "shipped", SALESMAN_ID, NOW, String.valueOf(NOW), "50", "0", "preReceiptDate", String.valueOf(NOW - DAY));
        order("XS-B2", "signed", SALESMAN_ID, NOW - 40 * DAY, String.valueOf(NOW), "70", "6");
        order("XS-B3", "created", SALESMAN_ID, NOW, "", "30", "0");
        order("XS-B4", "created", SALESMAN_ID, NOW, "", "20", "0");
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);

        assertTrue(RootApp.text(shell, R.id.txt_overdue_receivable_money),
                RootApp.await(() -> ("¥" + NumberFormatUtils.formatToSmartGroupThousandDecimal(new BigDecimal("64")))
                        .equals(RootApp.text(shell, R.id.txt_overdue_receivable_money))));
        Activity overdue = RootApp.openFrom(shell, R.id.layout_overdue_receivable, OverdueAccountsActivity.class);
        assertTrue(RootApp.await(() -> ("¥" + total("64")).equals(RootApp.text(overdue, R.id.txt_total))));
        assertEquals("1", RootApp.text(overdue, R.id.txt_overdue_num));

        assertShipped(shell, R.id.txt_yesterday_shipped_num, R.id.txt_yesterday_shipped_money, R.id.layout_today_shipment);
        assertShipped(shell, R.id.txt_month_shipped_num, R.id.txt_month_shipped_money, R.id.layout_month_sale);
    }

    // ------------------------------------------------------------------------------------------

    /** The badge counts the rows of the order list that its row opens. */
    private static void assertListed(Activity home, int badge, int count, int tile) throws Exception {
        assertTrue(RootApp.text(home, badge), RootApp.await(() -> String.valueOf(count).equals(RootApp.text(home, badge))));
        ListView list = RootApp.list(RootApp.openFrom(home, tile, SingleOrderActivity.class), R.id.lv_order);
        assertTrue(count + " over " + list.getAdapter().getCount(), RootApp.await(() -> list.getAdapter().getCount() == count));
    }

    /** The tile shows the two shipped orders' 120, as the sale report it opens does. */
    private static void assertShipped(Activity shell, int num, int money, int tile) throws Exception {
        assertEquals("2笔", RootApp.text(shell, num));
        assertEquals("¥" + NumberFormatUtils.formatToSmartGroupThousandDecimal(new BigDecimal("120")), RootApp.text(shell, money));
        Activity report = RootApp.openFrom(shell, tile, SaleReportActivity.class);
        assertTrue(RootApp.await(() -> total("120").equals(RootApp.text(report, R.id.txt_sale_total))));
        assertEquals("2笔", RootApp.text(report, R.id.txt_sale_number));
    }

    private static String total(String value) {
        return NumberFormatUtils.formatToGroupThousandDecimal(new BigDecimal(value), true, 4);
    }

    /** A sales order of 幸福超市 (30 days' credit) on the stand-in, billed by the operator on the day, shipped on the given one. */
    private static void order(String code, String status, String operator, long date, String shipped, String money, String paid,
                              String... more) throws Exception {
        String[] fields = {"code", code, "customer", HAPPY, "type", "salesOrder", "status", status, "isReturn", "0",
                "orderDate", String.valueOf(date), "shipDate", shipped, "totalQty", "1", "totalMoney", money, "receivableMoney", money,
                "receiptMoney", paid, "totalCost", "0", "operator", operator};
        String[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        RootApp.createOnServer(BOSS, "order", all);
    }
}
