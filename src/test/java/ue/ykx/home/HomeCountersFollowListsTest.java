/*
 * Tests that each counter on the salesman's and the logistics homes shows the same number of rows
 * as the list it opens. Before each test a backend is started, and it is stopped after each test.
 * Each test creates its orders, moves, users and purchases on the server as the boss through
 * RootApp.createOnServer, and only then logs in. Logging in opens the home, whose figures are
 * awaited and then checked against the opened lists by assertListed. The second test logs out the
 * keeper before it logs in the shipper, so the shipper's figures come from his own session.
 */
package ue.ykx.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.common.util.PrincipalUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.logistics_application.view.InventoryOrderActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.order.SingleOrderActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;
import ue.ykx.other.move.MoveOrderListActivity;

/**
 * Each counter of the salesman's and the logistics homes counts the rows of the list it
 * opens, while the salesman's money and a shipper's shipments and commission stay his own.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCountersFollowListsTest {

    /**
     * The mobiles are the login names passed to RootApp.logIn, with password 123456. Each *_ID is
     * written into the operator or shipper fields, and the expected figures only hold if it names
     * the same user as its mobile.
     */
    private static final String SALESMAN = "13800000001";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String BOSS = "13800000002";
    private static final String BOSS_ID = "e1000000000000000000000000000002";
    private static final String SHIPPER = "13800000003";
    private static final String SHIPPER_ID = "e1000000000000000000000000000003";
    private static final String KEEPER = "13800000006";
    /**
     * Goods id for the single order line made by line().
     */
    private static final String WATER = "e8000000000000000000000000000001";
    /**
     * NOW is read once, when the class loads, so every timestamp these tests write falls on the
     * same moment. YESTERDAY is exactly 86,400,000 ms (one day) earlier.
     */
    private static final long NOW = System.currentTimeMillis();
    private static final long YESTERDAY = NOW - 86400000L;

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** His badges count the enterprise's orders and moves that his lists show; his 开单 stays his own. */
    @Test
    public void theSalesmansBadgesCountTheListsTheyOpen() throws Exception {
        // XS-S1 is the salesman's own order: 80 billed, 30 already paid on the order. XS-B1 and
        // XS-B2 belong to the boss, and DB-B1 is a move the boss created. Every order gets
        // orderDate NOW from order().
        order("XS-S1", "finished", "80", "operator", SALESMAN_ID, "outDate", String.valueOf(NOW), "receiptMoney", "30");
        order("XS-B1", "finished", "1000", "operator", BOSS_ID, "outDate", String.valueOf(NOW));
        order("XS-B2", "approved", "60", "operator", BOSS_ID, "type", "oweGoodsOrder", "isTruckSale", "1");
        RootApp.createOnServer(BOSS, "move", "code", "DB-B1", "warehouseOut", "主仓库", "warehouseIn", "一号车仓", "status", "created",
                "moveDate", String.valueOf(NOW));

        Activity home = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // Only his own XS-S1 makes up the ¥80.00 billing; the boss's 1000 is left out. The
        // receipts part is ¥0.00 because no receipt record exists, even though the order carries a
        // receiptMoney of 30.
        assertTrue(RootApp.await(() -> "¥0.00/¥80.00".equals(RootApp.text(home, R.id.txt_today_receiva_and_billing))));
        // 待收款订单, 待还欠货单, 今天订单数, 待批要货单
        assertListed(home, R.id.bv_un_receipt_order, "2", R.id.tr_l1, SingleOrderActivity.class, R.id.lv_order);
        // The badge above expects 2: XS-S1 still owes 50 and XS-B1 owes 1000, so it counts the
        // boss's order too. This badge's 1 is XS-B2, the boss's approved oweGoodsOrder.
        assertListed(home, R.id.bv_un_check_or_repay_order, "1", R.id.tr_r1, SingleOrderActivity.class, R.id.lv_order);
        // 3 because all three orders are dated today, whoever billed them.
        assertListed(home, R.id.bv_un_send_or_have_order_acount_order, "3", R.id.tr_l2, SingleOrderActivity.class, R.id.lv_order);
        // 1 is the created move DB-B1, and this tile opens the move list rather than an order
        // list.
        assertListed(home, R.id.bv_un_acount_check_or_check_enquiry_order, "1", R.id.tr_r2, MoveOrderListActivity.class, R.id.lv_move_order_list);
    }

    /**
     * The keeper's today cards list today's stock-ins, shipments and returns and his badges the pending
     * rows of their lists; a shipper's deliveries, signed orders and commission are his own, as his lists and
     * 配送费 show, and his returns to confirm are the created and approved ones.
     */
    @Test
    public void theLogisticsHomesCountTheListsTheyOpen() throws Exception {
        // The keeper has to exist before his login, and he is tied to 主仓库 like the purchases.
        RootApp.createOnServer(BOSS, "enterprise_user", "name", "钱仓管", "mobile", KEEPER, "password", "123456",
                "role", "whKeeper", "status", "incumbency", "app_login_authorization", "logisticsApp", "warehouse", "主仓库");
        // The id of a second shipper is kept, so that XS-L2 is shipped by someone other than
        // SHIPPER.
        String other = RootApp.createOnServer(BOSS, "enterprise_user", "name", "孙配送", "mobile", "13800000007", "password", "123456",
                "role", "shipper", "status", "incumbency", "app_login_authorization", "logisticsApp", "warehouse", "主仓库");
        // Today the shipper ships XS-L1 (40) and the other shipper ships XS-L2 (100). XS-L3 (50)
        // and XS-L4 (30) were shipped yesterday and consigned today. XS-L5 is approved and not yet
        // shipped; TH-L1 and TH-L2 are returns.
        line(order("XS-L1", "shipped", "40", "shipper", SHIPPER_ID, "shipDate", String.valueOf(NOW)), "40");
        line(order("XS-L2", "shipped", "100", "shipper", other, "shipDate", String.valueOf(NOW)), "100");
        order("XS-L3", "finished", "50", "shipper", SHIPPER_ID, "shipDate", String.valueOf(YESTERDAY), "consignDate", String.valueOf(NOW));
        order("XS-L4", "signed", "30", "shipper", SHIPPER_ID, "shipDate", String.valueOf(YESTERDAY), "consignDate", String.valueOf(NOW));
        order("XS-L5", "approved", "70");
        order("TH-L1", "approved", "20", "isReturn", "1");
        order("TH-L2", "created", "10", "isReturn", "1");
        purchase("CG-L1", "approved", "300");
        purchase("CG-L2", "created", "200");

        // 今日入库, 今日发货, 今日退货
        Activity keeper = RootApp.logIn(KEEPER, "123456", LogisticalMainActivity.class);
        // 500.00元/2笔 is the two purchases, 300 + 200. 140.00元/2笔 is XS-L1 + XS-L2, shipped today
        // by either shipper. 30.00元/2笔 is the returns, 20 + 10.
        assertListed(keeper, R.id.txt_today_send, "500.00元/2笔", R.id.layout_line1_left, InventoryOrderActivity.class, R.id.lv_order_inventory);
        assertListed(keeper, R.id.txt_today_sign_in, "140.00元/2笔", R.id.layout_line1_right, InventoryOrderActivity.class, R.id.lv_order_inventory);
        assertListed(keeper, R.id.txt_today_ti_cheng, "30.00元/2笔", R.id.layout_line2_right, InventoryOrderActivity.class, R.id.lv_order_inventory);
        // 待入库, 待发货, 待确认退单
        assertListed(keeper, R.id.bv_un_receipt_order, "1", R.id.tr_l1, LogisticalOrderActivity.class, R.id.lv_select_owe_order_receive_order_list);
        // 1 is XS-L5, the only approved sales order that is not a return.
        assertListed(keeper, R.id.bv_un_check_or_repay_order, "1", R.id.tr_r1, LogisticalOrderActivity.class, R.id.lv_select_owe_order_receive_order_list);
        // The keeper counts one of the two returns here, while the shipper's badge counts both.
        assertListed(keeper, R.id.bv_un_acount_check_or_check_enquiry_order, "1", R.id.tr_r2, LogisticalOrderActivity.class,
                R.id.lv_select_owe_order_receive_order_list);

        // Logging out first makes the next logIn a new session for the shipper.
        PrincipalUtils.logout(RuntimeEnvironment.getApplication());
        Activity shipper = RootApp.logIn(SHIPPER, "123456", LogisticalMainActivity.class);
        // 40.00元/1笔 is only XS-L1, because XS-L2 went out with the other shipper. The current text
        // is the failure message.
        assertTrue(RootApp.text(shipper, R.id.txt_today_send), RootApp.await(() -> "40.00元/1笔".equals(RootApp.text(shipper, R.id.txt_today_send))));
        // 0.80 is 2% of XS-L1's 40. Only the money part is fixed, so the count after the slash is
        // not checked.
        assertTrue(RootApp.text(shipper, R.id.txt_today_ti_cheng).startsWith("0.80元/"));
        // 今日送货, 今日签收; 待签收 (every shipper's), 待确认退单
        assertListed(shipper, R.id.txt_today_send, "40.00元/1笔", R.id.layout_line1_left, LogisticalOrderActivity.class,
                R.id.lv_select_owe_order_receive_order_list);
        // XS-L3 (50) + XS-L4 (30) were consigned today, whatever their ship date.
        assertListed(shipper, R.id.txt_today_sign_in, "80.00元/2笔", R.id.layout_line1_right, LogisticalOrderActivity.class,
                R.id.lv_select_owe_order_receive_order_list);
        // 2 is XS-L1 and XS-L2: the list awaiting signature includes the other shipper's order.
        assertListed(shipper, R.id.bv_un_receipt_order, "2", R.id.tr_l1, LogisticalOrderActivity.class, R.id.lv_select_owe_order_receive_order_list);
        assertListed(shipper, R.id.bv_un_send_or_have_order_acount_order, "2", R.id.tr_l2, LogisticalOrderActivity.class,
                R.id.lv_select_owe_order_receive_order_list);
        // 今日提成 -> 配送费: this month's commission on what he shipped
        Activity fees = RootApp.openFrom(shipper, R.id.layout_line2_right, SalesmanSaleCommissionActivity.class);
        // The pull-to-refresh wrapper is unwrapped to reach its ExpandableListView and its
        // adapter.
        ExpandableListView months = ((PullToRefreshExpandableListView) fees.findViewById(R.id.lv_salesman_sale_commission)).getRefreshableView();
        // A single group is expected, holding this month's commission.
        assertTrue(RootApp.await(() -> months.getExpandableListAdapter().getGroupCount() == 1));
        assertTrue(RootApp.texts(months.getExpandableListAdapter().getGroupView(0, false, null, months)).contains("0.80"));
    }

    // ------------------------------------------------------------------------------------------

    /** The figure reads the text; the tile opens the screen whose list then shows as many rows as the figure counts. */
    private static void assertListed(Activity home, int figure, String text, int tile, Class<? extends Activity> screen, int listId)
            throws Exception {
        // Waits for the exact text and reports the text actually shown if it never arrives.
        assertTrue(RootApp.text(home, figure), RootApp.await(() -> text.equals(RootApp.text(home, figure))));
        // Everything up to the last slash and the trailing 笔 are stripped, so 500.00元/2笔 gives 2.
        // A plain badge such as 1 has no slash and parses as it is.
        int count = Integer.parseInt(text.replaceFirst(".*/", "").replace("笔", ""));
        // Taps the tile and takes the list from the screen the tap started.
        ListView list = RootApp.list(RootApp.openFrom(home, tile, screen), listId);
        // The adapter's whole count must equal the figure, and the message shows both numbers.
        assertTrue(text + " over " + list.getAdapter().getCount(), RootApp.await(() -> list.getAdapter().getCount() == count));
    }

    /** An order of 幸福超市 billed today on the stand-in, with the given status, money and other fields. */
    private static String order(String code, String status, String money, String... more) throws Exception {
        // Defaults: a today-dated sales order, not a return, 10 items, nothing paid, billed by the
        // salesman, for the fixed customer.
        List<String> fields = new ArrayList<>(Arrays.asList("code", code, "customer", "ec000000000000000000000000000001", "type", "salesOrder",
                "status", status, "isReturn", "0", "orderDate", String.valueOf(NOW), "totalQty", "10", "totalMoney", money,
                "receivableMoney", money, "receiptMoney", "0", "totalCost", "0", "operator", SALESMAN_ID));
        // The extra arguments are key/value pairs, so their count must be even, or more[i + 1]
        // runs past the end.
        for (int i = 0; i < more.length; i += 2) {
            int at = fields.indexOf(more[i]);
            // A key already in the list, found at an even index, has its value replaced; for
            // example operator, BOSS_ID replaces SALESMAN_ID. Any other key is appended, as
            // outDate is. The even-index check keeps a match on a value from being treated as a
            // key.
            if (at >= 0 && at % 2 == 0) {
                fields.set(at + 1, more[i + 1]);
            } else {
                fields.addAll(Arrays.asList(more[i], more[i + 1]));
            }
        }
        // Returns the server id of the new order, which line() needs.
        return RootApp.createOnServer(BOSS, "order", fields.toArray(new String[0]));
    }

    /** A line of ten bottles of water of the order, for the money. */
    private static void line(String order, String money) throws Exception {
        // Gives the order a single line whose money is the order's total, as XS-L1 and XS-L2 use
        // it.
        RootApp.createOnServer(BOSS, "order_dtl", "order", order, "goods", WATER, "qty", "10", "saleQty", "10", "money", money, "isGift", "0");
    }

    /** A purchase of the boss dated today into the main warehouse. */
    private static void purchase(String code, String status, String money) throws Exception {
        // Both purchases are dated NOW, which puts them in the keeper's stock-ins for today.
        RootApp.createOnServer(BOSS, "purchase", "code", code, "supplierName", "测试供应商", "operator", BOSS_ID, "warehouse", "主仓库",
                "purchaseDate", String.valueOf(NOW), "status", status, "totalQty", "100", "totalMoney", money);
    }
}
