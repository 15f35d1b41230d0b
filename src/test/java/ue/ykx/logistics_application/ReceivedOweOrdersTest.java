/*
 * Drives the logistics app end to end against a backend that each test starts and stops. It seeds
 * three signed sales orders that each owe 60. It gives one of them to the salesman through an
 * owe-order receive created on the server. Then, logged in as the logistics user, it receives
 * another through the 欠单管理 screens. The home's 已领用欠单 badge and the list it opens must then hold
 * exactly one order, the one this user received, so neither the salesman's receive nor the
 * unreceived order may appear. Screens are chained with RootApp.openFrom, and picker results are
 * handed back through Robolectric's shadow activities.
 */
package ue.ykx.logistics_application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.LogisticalQianDanManageActivity;
import ue.ykx.order.AddOweOrderReceiveActivity;
import ue.ykx.order.SelectOweOrderReceiveOrderActivity;

/** The logistics home's 已领用欠单: the owed orders on the owe-order receives of the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedOweOrdersTest {

    /**
     * Logins of three seeded users. SALESMAN_ID is the salesman's user id, used as the receiver of
     * the receive made on the server.
     */
    private static final String SALESMAN = "13800000001";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String BOSS = "13800000002";
    private static final String LOGISTICS = "13800000003";
    /**
     * Customer that every order made by owed() belongs to.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** The shipper receives one owed order from 欠单管理; the home counts it alone and its list shows it alone, not the salesman's nor the one nobody received. */
    @Test
    public void theHomeCountsAndListsOnlyTheOweOrdersTheShipperReceived() throws Exception {
        owed("XS4001");
        String others = owed("XS4002");
        owed("XS4003");
        // Owe-order receive held by the salesman over XS4002, with one bill and
        // currentReceiptMoney 60; it must not count on the logistics user's home.
        RootApp.createOnServer(SALESMAN, "owe_order_receive", "oweOrderReceiveJson", "{\"receiver\":\"" + SALESMAN_ID + "\"}",
                "oweOrderReceiveOrdersJson", "[{\"order\":\"" + others + "\",\"bills\":1,\"currentReceiptMoney\":60}]");

        // 其他 -> 欠单管理 (its sixth item) -> + -> XS4001 -> 保存
        Activity shell = RootApp.logIn(LOGISTICS, "123456", LogisticalMainActivity.class);
        // The 其他 tab must be shown and settled before its 欠单管理 entry, view ll_ku_cun_yu_jing, can
        // be opened.
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        Activity manage = RootApp.openFrom(shell, R.id.ll_ku_cun_yu_jing, LogisticalQianDanManageActivity.class);
        Activity add = RootApp.openFrom(manage, R.id.iv_add, AddOweOrderReceiveActivity.class);
        Activity select = RootApp.openFrom(add, R.id.ob_owe_order_select, SelectOweOrderReceiveOrderActivity.class);
        View row = RootApp.goodsRow(select, R.id.lv_select_owe_order_receive_order_list, "XS4001");
        ListView offered = RootApp.list(select, R.id.lv_select_owe_order_receive_order_list);
        // Clicks XS4001 at its actual list position, not a fixed index, because row order comes
        // from the server.
        offered.performItemClick(row, offered.getPositionForView(row), 0);
        select.findViewById(R.id.iv_add).performClick();
        // Robolectric does not deliver the picker's result by itself, so it is passed to the add
        // screen by hand before saving.
        shadowOf(add).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        RootApp.settle();
        add.findViewById(R.id.iv_save).performClick();
        // If the save does not close the screen, the latest toast, the likely error text, becomes
        // the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(add::isFinishing));

        // 首页: 已领用欠单 1, and the list it opens holds XS4001 alone
        shell.findViewById(R.id.tv_home).performClick();
        // Refresh reloads the home counts, which were loaded before the receive was saved.
        shell.findViewById(R.id.iv_refresh).performClick();
        assertTrue(RootApp.text(shell, R.id.bv_un_acount_check_or_check_enquiry_order),
                RootApp.await(() -> "1".equals(RootApp.text(shell, R.id.bv_un_acount_check_or_check_enquiry_order))));
        ListView orders = RootApp.list(RootApp.openFrom(shell, R.id.tr_r2, LogisticalOrderActivity.class), R.id.lv_select_owe_order_receive_order_list);
        assertTrue(RootApp.await(() -> RootApp.texts(orders).contains("XS4001")));
        // Adapter rows minus header and footer views must be exactly one, so XS4001 is the only
        // order and not just one among others.
        assertEquals(1, orders.getAdapter().getCount() - orders.getHeaderViewsCount() - orders.getFooterViewsCount());
    }

    /** A signed sales order of the first seeded customer that owes its 60 in full. */
    private static String owed(String code) throws Exception {
        // Returns the new order's server id. receiptMoney 0 against receivableMoney 60 leaves the
        // whole 60 owed, and the order is dated now.
        return RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", code, "type", "salesOrder", "status", "signed",
                "isReturn", "0", "orderDate", String.valueOf(System.currentTimeMillis()), "totalMoney", "60", "receivableMoney", "60", "receiptMoney", "0");
    }
}
