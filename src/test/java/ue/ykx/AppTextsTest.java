package ue.ykx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import ue.ykx.me.SettingActivity;
import ue.ykx.me.aboutme.AboutMeActivity;
import ue.ykx.me.accountfor.CarSalesAccountForDetailsActivity;
import ue.ykx.me.accountfor.SalesmanAccountForListActivity;
import ue.ykx.other.carrequiregoods.CarRequireGoodsActivity;
import ue.ykx.other.carrequiregoods.JsInterface;
import ue.ykx.other.customercheck.CustomerCheckListActivity;
import ue.ykx.report.OverdueAccountsActivity;

/**
 * Texts that name what a screen shows, from the login on: the salesman's home card, the customer check
 * title, the hand-over's cash receipts and the customer service hotline; the boss's overdue report by
 * department; and the car-request page, which reads the bridge's and the server's replies as a browser does.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTextsTest {

    private static final String SALESMAN = "13800000001";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String CUSTOMER_ID = "ec000000000000000000000000000002";

    private final YkxApplication app = (YkxApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** Today's order of 246 with 60 received shows as this month's receivable and as cash receipts; 客户盘点; the hotline. */
    @Test
    public void theSalesmanScreensNameWhatTheyShow() throws Exception {
        String order = order(System.currentTimeMillis(), "246", "0");
        // the 60 taken by a receipt on the order, as the 收款 screen posts it
        RootApp.createOnServer(SALESMAN, "receipt", "customer", CUSTOMER_ID, "status", "finished", "receiptDate", String.valueOf(System.currentTimeMillis()),
                "receiptMoney", "60", "receivableMoney", "60", "operator", SALESMAN_ID, "ordersJson", "[{\"id\":\"" + order + "\",\"current_receipt_money\":\"60\"}]");
        Activity shell = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        assertTrue(RootApp.await(() -> RootApp.text(shell, R.id.txt_monthly_complete).startsWith("¥246.00/")));
        List<String> home = RootApp.texts(shell);
        assertEquals("本月应收/目标", home.get(home.indexOf(RootApp.text(shell, R.id.txt_monthly_complete)) - 1));
        assertEquals("246", RootApp.rowsOnServer("order").getJSONObject(0).getString("receivableMoney"));

        shell.findViewById(R.id.tv_other).performClick();
        assertTrue(RootApp.await(() -> shell.findViewById(R.id.layout_customer_check) != null));
        // the Other tab's hidden 客户盘点 row
        Activity checks = RootApp.openFrom(shell, R.id.layout_customer_check, CustomerCheckListActivity.class);
        assertEquals("客户盘点", RootApp.text(checks, R.id.txt_title));

        Activity handOvers = RootApp.openFrom(shell, R.id.layout_car_sales_account_for, SalesmanAccountForListActivity.class);
        Activity handOver = RootApp.openFrom(handOvers, R.id.iv_add, CarSalesAccountForDetailsActivity.class);
        assertTrue(RootApp.await(() -> "60.00".equals(RootApp.text(handOver, R.id.txt_cash_receipt_money))));
        List<String> details = RootApp.texts(handOver);
        assertEquals("现款金额：", details.get(details.indexOf("60.00") - 1));

        shell.findViewById(R.id.tv_me).performClick();
        RootApp.settle();
        Activity setting = RootApp.openFrom(shell, R.id.layout_setting, SettingActivity.class);
        Activity about = RootApp.openFrom(setting, R.id.tr_about_me, AboutMeActivity.class);
        about.findViewById(R.id.layout_contact_customer_service).performClick();
        Dialog service = ShadowDialog.getLatestDialog();
        String hotline = ((TextView) service.findViewById(R.id.tv_customer_service_hotline_phone)).getText().toString();
        assertEquals("400-000-0000", hotline);
        service.findViewById(R.id.icon_phone).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + hotline, dial.getDataString());
    }

    /** The boss's overdue report by department puts 60 overdue under 逾期应收 and 246 owed under 当前欠款. */
    @Test
    public void theBossOverdueReportPutsEachFigureUnderItsHeading() throws Exception {
        // 40 of 100 paid on an order past the customer's 30 credit days, and 186 owed on today's
        order(System.currentTimeMillis() - 60 * 86400000L, "100", "40");
        order(System.currentTimeMillis(), "186", "0");
        Activity shell = RootApp.logInToTab("13800000002", MainBossActivity.class, R.id.tv_report);
        Activity overdue = RootApp.openFrom(shell, R.id.tr_overdue_accounts, OverdueAccountsActivity.class);
        ListView departments = overdue.findViewById(R.id.hierarchy_main);
        assertTrue(RootApp.await(() -> departments.getChildCount() > 0));
        List<String> row = RootApp.texts(departments.getChildAt(0));
        List<String> shown = RootApp.texts(overdue);
        List<String> headings = Arrays.asList("序号", "名称", "逾期应收", "当前欠款", "逾期单数");
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, headings) >= 0);
        assertEquals(Arrays.asList("60.00", "246.00", "1笔"), row.subList(row.size() - 3, row.size()));
        // what the stand-in's orders still owe
        BigDecimal owed = BigDecimal.ZERO;
        for (JSONObject order : RootApp.rowsOnServer("order").toJavaList(JSONObject.class)) {
            owed = owed.add(order.getBigDecimal("receivableMoney").subtract(order.getBigDecimal("receiptMoney")));
        }
        assertEquals(0, new BigDecimal("246").compareTo(owed));
    }

    /** The car-request page reads the bridge's data as a script literal and the server's replies as standard JSON. */
    @Test
    public void theCarRequestPageReadsTheBridgeAndTheServer() throws Exception {
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_other);
        // a request saved as the page saves it
        RootApp.createOnServer(SALESMAN, "move", "moveJson", "{\"code\":\"DB0034\",\"warehouseOut\":\"主仓库\",\"warehouseIn\":\"一号车仓\","
                + "\"status\":\"created\",\"moveDate\":" + System.currentTimeMillis() + "}", "moveDtlsJson", "[]");
        Activity page = RootApp.openFrom(shell, R.id.layout_car_require_goods, CarRequireGoodsActivity.class);
        WebView web = page.findViewById(R.id.wv_car_require_goods);
        try (InputStream in = app.getAssets().open("foodProject/enquiryList.html")) {
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html.contains("var appData = new Function('return ' + myjs.getAppData())();"));
            assertTrue(html.contains("var message = JSON.parse(xhr.responseText);"));
        }

        // the bridge's answer is a script's object literal in single quotes, with nothing else JSON.parse would not take
        String answer = ((JsInterface) shadowOf(web).getJavascriptInterface("myjs")).getAppData();
        JSONObject data = (JSONObject) JSON.parse(answer, Feature.AllowSingleQuotes.mask);
        // the page's first request, whose reply and content parse strictly, as JSON.parse does
        String orders = URLEncoder.encode("[{\"field\":\"move_date\",\"direction\":\"desc\"}]", "UTF-8");
        HttpURLConnection get = (HttpURLConnection) new URL(data.getString("baseurl") + "app/move?fieldOrders=" + orders
                + "&page=0&rows=20").openConnection();
        get.setRequestProperty("Accept", "application/vnd.ykx.move-v1+json");
        get.setRequestProperty("Authorization", "Bearer " + data.getString("accessToken"));
        try (InputStream in = get.getInputStream()) {
            JSONObject message = (JSONObject) JSON.parse(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next(), 0);
            assertEquals(0, message.getIntValue("status"));
            JSONArray moves = (JSONArray) JSON.parse(message.getString("content"), 0);
            assertEquals("DB0034", moves.getJSONObject(0).getString("code"));
        }
        assertEquals("DB0034", RootApp.rowsOnServer("move").getJSONObject(0).getString("code"));
    }

    /** A signed sales order of the customer on the stand-in, billed and shipped by the salesman on the day, with its receivable and what was received: its id. */
    private static String order(long date, String receivable, String received) throws Exception {
        return RootApp.createOnServer(SALESMAN, "order", "customer", CUSTOMER_ID, "type", "salesOrder", "status", "signed",
                "orderDate", String.valueOf(date), "shipDate", String.valueOf(date), "totalMoney", receivable, "receivableMoney", receivable,
                "receiptMoney", received, "operator", SALESMAN_ID);
    }
}
