package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.entity.Customer;
import ue.core.biz.vo.OrderVo;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;

/**
 * What the stand-in keeps of what orders owe: an order's debt is what it still owes and a receipt
 * taken in the app settles it with the signed-in user as its operator; a
 * customer's debt and receivable money follow its orders.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFollowUpTest {

    private static final String SALESMAN = "13800000001";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String BOSS = "13800000002";
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** The order tab's 收款 offers what the unpaid order owes; taking it settles the order, with the salesman as the receipt's operator. */
    @Test
    public void theReceiptTakesWhatTheOrderOwesWithTheSalesmanAsOperator() throws Exception {
        String order = order("XS0701", "finished", "17.5");
        RootApp.signedInAt(SALESMAN, CUSTOMER_ID);
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_order);
        ListView orders = RootApp.list(shell, R.id.lv_order);
        assertTrue(RootApp.await(() -> orderRow(orders, order) >= 0));

        // the row's swipe menu: 收款
        ViewGroup row = (ViewGroup) orders.getAdapter().getView(orderRow(orders, order), null, orders);
        shadowOf(app).clearNextStartedActivities();
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity receipt = RootApp.openNext("收款", ReceiptsActivity.class);
        assertTrue(RootApp.await(() -> "17.50".equals(RootApp.text(receipt, R.id.txt_receivable))));
        assertEquals("17.50", RootApp.text(receipt, R.id.txt_receipt_money));
        receipt.findViewById(R.id.tv_receipt_confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(receipt::isFinishing));

        assertEquals(0, BigDecimal.ZERO.compareTo(onServer("order/" + order).getBigDecimal("debtMoney")));
        assertEquals(0, BigDecimal.ZERO.compareTo(onServer("customer/" + CUSTOMER_ID).getBigDecimal("debtMoney")));
        JSONObject taken = RootApp.rowsOnServer("receipt").getJSONObject(0);
        assertEquals(SALESMAN_ID, taken.getString("operator"));
        // the receipt list names him as its operator
        shell.findViewById(R.id.tv_other).performClick();
        assertTrue(RootApp.await(() -> shell.findViewById(R.id.layout_receipts) != null));
        Activity receipts = RootApp.openFrom(shell, R.id.layout_receipts, ReceiptsListActivity.class);
        assertTrue(RootApp.await(() -> RootApp.texts(receipts).contains("张业务")));
    }

    /** The customer owes what its shipped and signed orders owe (and receives what its approved ones will): the boss's home and a receipt for the customer show it. */
    @Test
    public void theCustomersDebtFollowsItsOrdersOnTheBossHomeAndTheReceiptScreen() throws Exception {
        order("XS0702", "signed", "80");
        order("XS0703", "shipped", "30");
        order("XS0704", "approved", "50");
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        assertTrue(RootApp.text(shell, R.id.txt_now_arrears_money),
                RootApp.await(() -> RootApp.text(shell, R.id.txt_now_arrears_money).endsWith("110.00")));

        // 我的 -> 回款 -> add, for the customer
        shell.findViewById(R.id.tv_me).performClick();
        assertTrue(RootApp.await(() -> shell.findViewById(R.id.layout_receipts) != null));
        Activity receipts = RootApp.openFrom(shell, R.id.layout_receipts, ReceiptsListActivity.class);
        receipts.findViewById(R.id.iv_add).performClick();
        assertTrue(RootApp.await(() -> receipts.findViewById(R.id.lv_select_customer) != null));
        ListView customers = RootApp.list(receipts, R.id.lv_select_customer);
        assertTrue(RootApp.await(() -> customerRow(customers) >= 0));
        shadowOf(app).clearNextStartedActivities();
        int position = customerRow(customers);
        customers.performItemClick(customers.getAdapter().getView(position, null, customers), position, position);
        assertTrue(RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity receipt = RootApp.openNext("the customer", ReceiptsActivity.class);
        assertTrue(RootApp.await(() -> "110.00".equals(RootApp.text(receipt, R.id.txt_arrears_sum))));
        assertEquals("160.00", RootApp.text(receipt, R.id.txt_receivable));
        JSONObject owing = onServer("customer/" + CUSTOMER_ID);
        assertEquals(0, new BigDecimal("110").compareTo(owing.getBigDecimal("debtMoney")));
        assertEquals(0, new BigDecimal("160").compareTo(owing.getBigDecimal("receivableMoney")));
    }

    // ------------------------------------------------------------------------------------------

    /** An unpaid sales order of the first seeded customer, billed by the salesman today and settled by hand, in the given state. */
    private static String order(String code, String status, String money) throws Exception {
        return RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", code, "type", "salesOrder", "status", status,
                "isReturn", "0", "orderDate", String.valueOf(System.currentTimeMillis()), "settleType", "manual", "totalMoney", money,
                "receivableMoney", money, "receiptMoney", "0", "operator", SALESMAN_ID, "operatorName", "张业务", "deliveryWarehouse", "主仓库");
    }

    private static JSONObject onServer(String path) {
        return JSON.parseObject(RootApp.contentOnServer(path));
    }

    private static int customerRow(ListView list) {
        return RootApp.itemRow(list, Customer.class, customer -> CUSTOMER_ID.equals(customer.getId()));
    }

    private static int orderRow(ListView list, String id) {
        return RootApp.itemRow(list, OrderVo.class, order -> id.equals(order.getId()));
    }
}
