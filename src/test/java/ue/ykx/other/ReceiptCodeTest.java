/*
 * Seeds two unpaid orders of 17.50 at one customer, logs the salesman in on the order tab and
 * takes a receipt on each order through its swipe menu. It then checks the codes the server keeps
 * and the codes in the 收款 list. The expected codes are built from today's date, so they depend on
 * the clock when the test runs.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ue.core.biz.vo.OrderVo;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;

/** A receipt taken on the 收款 screen is numbered as the app numbers its own, S + the day + the operator's inner code + the day's number. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptCodeTest {

    private static final String SALESMAN = "13800000001";
    /**
     * The operator id set on every seeded order, linking the orders to the salesman.
     */
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String BOSS = "13800000002";
    /**
     * The customer the orders belong to, and where the salesman is registered as signed in.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";

    /**
     * Shadowed to read and clear the activities a click starts.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** Two receipts the salesman takes from the order tab read S<yyMMdd>001001 and …002 in the 收款 list and on the stand-in. */
    @Test
    public void twoReceiptsGetTheDaysNextCodes() throws Exception {
        // The returned server id is what OrderVo.getId() is matched against in the order list.
        String first = order("XS5001");
        String second = order("XS5002");
        RootApp.signedInAt(SALESMAN, CUSTOMER_ID);
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_order);
        receipt(shell, first);
        receipt(shell, second);

        // The prefix is S, today as yyMMdd, then 001; the two receipts then end in 001 and 002.
        String day = "S" + new SimpleDateFormat("yyMMdd").format(new Date()) + "001";
        // String.valueOf turns a missing code into "null" instead of failing; sorting makes the
        // check independent of the server's row order.
        List<String> codes = RootApp.rowsOnServer("receipt").stream().map(o -> String.valueOf(((JSONObject) o).getString("code")))
                .sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList(day + "001", day + "002"), codes);
        shell.findViewById(R.id.tv_other).performClick();
        // The 收款 entry exists only after the other tab's content is shown, so the test waits for
        // it before opening the list.
        assertTrue(RootApp.await(() -> shell.findViewById(R.id.layout_receipts) != null));
        Activity receipts = RootApp.openFrom(shell, R.id.layout_receipts, ReceiptsListActivity.class);
        assertTrue(RootApp.texts(receipts).toString(),
                RootApp.await(() -> RootApp.texts(receipts).containsAll(Arrays.asList(day + "001", day + "002"))));
    }

    /** The order row's swipe menu 收款, confirmed with what the order owes. */
    private void receipt(Activity shell, String order) throws Exception {
        ListView orders = RootApp.list(shell, R.id.lv_order);
        // itemRow returns a negative position until the order appears, so the test polls before
        // using it.
        assertTrue(RootApp.await(() -> RootApp.itemRow(orders, OrderVo.class, o -> order.equals(o.getId())) >= 0));
        int position = RootApp.itemRow(orders, OrderVo.class, o -> order.equals(o.getId()));
        ViewGroup row = (ViewGroup) orders.getAdapter().getView(position, null, orders);
        // Clearing first makes peekNextStartedActivity reflect only the activity started by the
        // swipe-menu click.
        shadowOf(app).clearNextStartedActivities();
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity receipt = RootApp.openNext("收款", ReceiptsActivity.class);
        // The amount is prefilled from the order's receivable 17.5, shown with two decimals.
        assertTrue(RootApp.await(() -> "17.50".equals(RootApp.text(receipt, R.id.txt_receipt_money))));
        receipt.findViewById(R.id.tv_receipt_confirm).performClick();
        // The screen finishing is the sign the receipt was saved; otherwise the latest toast is
        // reported.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(receipt::isFinishing));
    }

    /** An unpaid finished order of 17.50 the salesman billed today at the first seeded customer. */
    private static String order(String code) throws Exception {
        // receivableMoney 17.5 with receiptMoney 0 leaves the full amount owing, and orderDate set
        // to now places the order on today.
        return RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", code, "type", "salesOrder",
                "status", "finished", "isReturn", "0", "orderDate", String.valueOf(System.currentTimeMillis()), "settleType", "manual",
                "totalMoney", "17.5", "receivableMoney", "17.5", "receiptMoney", "0", "operator", SALESMAN_ID, "operatorName", "张业务");
    }
}
