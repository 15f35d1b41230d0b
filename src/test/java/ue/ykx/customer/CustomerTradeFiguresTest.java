/*
 * Robolectric test that seeds one salesman, his two customers, three orders of water at 顺达商行,
 * sign-ins at both stores and a visit plan for today, and then checks the derived figures in
 * several places. The same numbers are read from the server record, the boss's customer list, the
 * salesman's 当前 rows, the customer's details and the billing screen opened from the row. order()
 * creates each order together with one water order line, and text() and visited() read the row
 * labels.
 */
package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.order.BillingActivityEvolution;

/**
 * The trade figures the server keeps on the customer row. 周业务 sells
 * without a car (no warehouse of his own); his 顺达商行 has two shipped orders of 50 (signed since) and 62 and one
 * approved of 30; he signed in (签到) there and at his 明月超市, both planned for today's visits.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTradeFiguresTest {

    private static final String BOSS = "13800000002";
    private static final String SALESMAN = "13800000009";
    private static final String WATER = "e8000000000000000000000000000001";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theCustomerScreensShowTheTradeFiguresTheServerKeeps() throws Exception {
        // One timestamp drives the latest order, the visit plan and the expected lastTradeDate, so
        // they all compare equal.
        long now = System.currentTimeMillis();
        // The boss creates the salesman; the returned id becomes the customers' salesman and the
        // plan's salesmanId.
        String zhou = RootApp.createOnServer(BOSS, "enterprise_user", "name", "周业务", "mobile", SALESMAN, "password", "123456",
                "role", "salesman", "status", "incumbency", "app_login_authorization", "salesmanApp");
        String shunda = RootApp.createOnServer(BOSS, "customer", "name", "顺达商行", "status", "enabled", "salesman", zhou,
                "deliveryWarehouse", "主仓库");
        String mingyue = RootApp.createOnServer(BOSS, "customer", "name", "明月超市", "status", "enabled", "salesman", zhou);
        // The statuses and amounts below fix the expected figures: signed 50 plus shipped 62 gives
        // the 112 trade sum, adding the approved 30 gives the 142 receivable, and the latest order
        // is dated now.
        order("XS5801", shunda, "signed", now - 86400000L, "50");
        order("XS5802", shunda, "shipped", now, "62");
        order("XS5803", shunda, "approved", now - 86400000L, "30");
        RootApp.signedInAt(SALESMAN, shunda);
        RootApp.signedInAt(SALESMAN, mingyue);
        RootApp.createOnServer(SALESMAN, "customer_visit",
                "customerVisitJson", "{\"salesmanId\":\"" + zhou + "\",\"visitDate\":" + now + ",\"type\":\"customer\"}",
                "customerVisitDtlsJson", "[{\"customer\":\"" + shunda + "\"},{\"customer\":\"" + mingyue + "\"}]");

        // boss: 我的 -> 客户管理, 顺达商行's 欠款单数 and 交易金额
        Activity boss = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        JSONObject onServer = JSONObject.parseObject(RootApp.contentOnServer("customer/" + shunda));
        // The lists compare with equals, so the types must match as well: getInteger yields an
        // Integer 2 and getLong yields a Long that equals the boxed now.
        assertEquals(Arrays.asList(2, "112", "142", now), Arrays.asList(onServer.getInteger("debtBills"),
                onServer.getString("tradeMoneySum"), onServer.getString("receivableMoney"), onServer.getLong("lastTradeDate")));
        Activity customers = RootApp.openFrom(boss, R.id.layout_customer, CustomerBossActivity.class);
        View row = RootApp.goodsRow(customers, R.id.lv_cusomer, "顺达商行");
        // The boss row shows the count and two-decimal amounts, with 112.00 both as the trade sum
        // and as the debt.
        assertEquals(Arrays.asList("2", "112.00", "112.00"), Arrays.asList(text(row, R.id.txt_arrears_order_num),
                text(row, R.id.txt_trade_money_sum_colon), text(row, R.id.txt_debt)));

        // salesman: the customer tab's 当前 list, 未下单天数 and 未拜访天数
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_customer);
        View shundaRow = RootApp.goodsRow(shell, R.id.lv_customer, "顺达商行");
        View mingyueRow = RootApp.goodsRow(shell, R.id.lv_customer, "明月超市");
        // 顺达商行 ordered today and was signed in, so both day counts are 0; 明月超市 has no orders, so
        // its 未下单天数 is "-". Both rows carry the visited label.
        assertEquals(Arrays.asList("0", "0", "(已拜访)", "-", "0", "(已拜访)"), Arrays.asList(
                text(shundaRow, R.id.txt_no_order_day), text(shundaRow, R.id.txt_no_visit_day), visited(shundaRow),
                text(mingyueRow, R.id.txt_no_order_day), text(mingyueRow, R.id.txt_no_visit_day), visited(mingyueRow)));

        // 顺达商行's details: 历史交易额 and 最新交易时间
        ListView list = RootApp.list(shell, R.id.lv_customer);
        Activity details = RootApp.openRow(list, list.getPositionForView(shundaRow), CustomerDetailsActivity.class);
        // The latest trade date is expected as yyyy-MM-dd of now in the default zone.
        assertEquals(Arrays.asList("112.00", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now))),
                Arrays.asList(RootApp.text(details, R.id.txt_trade_money_sum), RootApp.text(details, R.id.txt_newly_trading_time)));

        // billing him opens on 常购, which lists the water he bought
        shundaRow.findViewById(R.id.tv_order).performClick();
        RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity billing = RootApp.openNext("billing", BillingActivityEvolution.class);
        // The tab selected on opening is identified by its text color, which must be the
        // selected-order color on 常购.
        assertEquals(app.getResources().getColor(R.color.order_selected_text), ((TextView) billing.findViewById(R.id.tv_usually_orders)).getCurrentTextColor());
        // The water sold by the seeded order lines is looked up among 常购's rows.
        RootApp.goodsRow(billing, R.id.lv_order, "清泉矿泉水550ml");
    }

    /** A sales order of water that the boss bills for the customer on the day, owed in full. */
    private static void order(String code, String customer, String status, long date, String money) throws Exception {
        // receiptMoney is 0 while receivableMoney equals totalMoney, so each order is owed in
        // full.
        String id = RootApp.createOnServer(BOSS, "order", "customer", customer, "code", code, "type", "salesOrder", "status", status,
                "isReturn", "0", "isCancelled", "0", "orderDate", String.valueOf(date), "totalMoney", money, "receivableMoney", money, "receiptMoney", "0");
        // Each order gets one non-gift line of 24 units of water whose money equals the order
        // total; these lines tie the customer to the goods that 常购 lists.
        RootApp.createOnServer(BOSS, "order_dtl", "order", id, "goods", WATER, "qty", "24", "saleQty", "24", "money", money, "isGift", "0");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String visited(View row) {
        View label = row.findViewById(R.id.txt_have_been_to_visit);
        // A hidden label yields "", so leftover text in a hidden view does not count as visited.
        return label.getVisibility() == View.VISIBLE ? text(row, R.id.txt_have_been_to_visit) : "";
    }
}
