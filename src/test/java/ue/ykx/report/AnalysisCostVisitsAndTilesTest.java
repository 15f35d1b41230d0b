/*
 * Robolectric tests that seed orders, inner fees, customers and sign-ins on a backend that RootApp
 * starts before each test and stops after it. The tests log in as the boss or the salesman and
 * drive the report screens by clicks. They compare what one screen shows with another screen and
 * with the JSON the server returned for the report requests. The sign-in helper runs as the
 * salesman, so it must be called before the boss logs in.
 */
package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.common.util.NumberFormatUtils;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.CustomerMoreActivity;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.other.carsalesdaily.CarSalesRoutesPlaybackActivity;

/**
 * The analyses' 毛利 nets the returned cost as 经营报表 does, and 员工分析's 效益 shows the due inner fees
 * in their own row; the boss's 工作回放 counts the salesman's 签到, which the app signs with his name; the
 * boss home's 月度完成率, 同期增长 and 上年 count the month's shipped sales, as the screens they open do.
 * 工作回放 lists a salesman who only visited.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisCostVisitsAndTilesTest {

    /**
     * Login accounts for RootApp's login calls; the boss also authors every row the tests create
     * on the server.
     */
    private static final String BOSS = "13800000002";
    private static final String SALESMAN = "13800000001";
    /**
     * Set as operator, enterpriseUser or salesman on seeded rows and passed as the mSalemanId
     * extra; the billing-rate report's row id must equal it.
     */
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String HAPPY = "ec000000000000000000000000000001";
    private static final String WATER = "e8000000000000000000000000000001";

    /**
     * Each test seeds its own rows after the backend starts here.
     */
    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** 张业务 sold 10 water for 100 (cost 60) and took 2 back for 20 (cost 12): 员工分析's 效益 shows 销售成本 48 and 毛利 32, as 经营报表. */
    @Test
    public void theStaffBenefitNetsTheReturnedCostAsTheBusinessReport() throws Exception {
        long now = System.currentTimeMillis();
        // A sale of 10 at cost 6 (cost 60) and, with the 1 flag and the TH code, a return of 2 at
        // cost 6 (cost 12): net sales 100 - 20 = 80, net cost 60 - 12 = 48, profit 80 - 48 = 32.
        ProfitOverdueAndVisitsTest.order("XS-A1", HAPPY, 0, now, "100", "0", null, "10", "6");
        ProfitOverdueAndVisitsTest.order("TH-A1", HAPPY, 1, now, "20", "0", null, "2", "6");
        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);

        // 经营报表's profit field must already read 32.00, so the staff screen is checked against the
        // same figure; the screen is then finished to get back to the shell.
        Activity manage = RootApp.openFrom(shell, R.id.tr_business_report, BusinessReportActivity.class);
        assertTrue(RootApp.await(() -> "32.00".equals(RootApp.text(manage, R.id.txt_tag9))));
        manage.finish();

        shell.findViewById(R.id.tr_staff_analysis).performClick();
        RootApp.settle();
        // Tapping 员工分析 shows the salesman picker as a fragment in the shell, found by its class
        // name plus this tag.
        Fragment picker = shell.getFragmentManager().findFragmentByTag(SelectSalesmanFragment.class.getName() + "SelectSalesmanManager");
        // The pull-to-refresh wrapper holds the real ListView that the rows are read from.
        ListView salesmen = ((PullToRefreshSwipeMenuListView) picker.getView().findViewById(R.id.lv_select_customer)).getRefreshableView();
        assertTrue(RootApp.await(() -> RootApp.texts(salesmen).contains("张业务")));
        // openRow takes a child index, so the row bearing the name is looked up among the list's
        // children.
        Activity staff = RootApp.openRow(salesmen, salesmen.indexOfChild(RootApp.row(salesmen, "张业务")), StaffAnalysisActivity.class);
        staff.findViewById(R.id.tv_benefit).performClick();
        // The benefit tab's views may not exist until the tab loads, hence the null check inside
        // the wait.
        assertTrue(RootApp.await(() -> staff.findViewById(R.id.txt_sale_profit) != null && "32.00".equals(RootApp.text(staff, R.id.txt_sale_profit))));
        // Net sales 80, net cost 48 and returned cost 12, as traced above.
        assertEquals("80.00", RootApp.text(staff, R.id.txt_sale_purity_money));
        assertEquals("48.00", RootApp.text(staff, R.id.txt_sale_cost_money));
        assertEquals("12.00", RootApp.text(staff, R.id.txt_return_of_the_cost_money));

        // BigDecimal.compareTo is used because equals also compares scale, so 48 and 48.00 would
        // differ; the two endpoints must report the same netted cost.
        JSONObject analysis = JSON.parseObject(RootApp.contentOnServer("report/saleman_analyse"));
        assertEquals(0, new BigDecimal("48").compareTo(analysis.getBigDecimal("saleCostMoney")));
        assertEquals(0, analysis.getBigDecimal("saleCostMoney").compareTo(JSON.parseObject(RootApp.contentOnServer("report/manage")).getBigDecimal("saleCostMoney")));
    }

    /** 张业务's inner fees of 10 (approved) and 4 (due) on sales of 40: 效益's last row shows the due 4 and its 10.0%, not the 10 again. */
    @Test
    public void theStaffBenefitShowsTheDueInnerFeesInTheirOwnRow() throws Exception {
        long now = System.currentTimeMillis();
        // Sales of 40, against which both fee ratios are taken.
        ProfitOverdueAndVisitsTest.order("XS-A2", HAPPY, 0, now, "40", "0", null, "4", "6");
        // An approved fee of 10 and a created one of 4, both dated now and charged to the
        // salesman.
        RootApp.createOnServer(BOSS, "inner_fee", "innerCategoryName", "差旅费", "money", "10", "status", "approved",
                "applyDate", String.valueOf(now), "enterpriseUser", SALESMAN_ID);
        RootApp.createOnServer(BOSS, "inner_fee", "innerCategoryName", "油费", "money", "4", "status", "created",
                "applyDate", String.valueOf(now), "enterpriseUser", SALESMAN_ID);
        RootApp.signIn(BOSS);
        // The screen is opened directly with the salesman's extras instead of through the picker.
        Activity staff = RootApp.open(new Intent(RuntimeEnvironment.getApplication(), StaffAnalysisActivity.class)
                .putExtra("mSalemanId", SALESMAN_ID).putExtra("mSalemanName", "张业务"));
        staff.findViewById(R.id.tv_benefit).performClick();
        // 10 approved over 40 of sales gives 25.0%; the due 4 over 40 gives the 10.0% below.
        assertTrue(RootApp.await(() -> staff.findViewById(R.id.txt_inside_fee_ratio) != null
                && "25.0%".equals(RootApp.text(staff, R.id.txt_inside_fee_ratio))));
        assertEquals("4.00", RootApp.text(staff, R.id.txt_has_been_careful_not_to_pay_money));
        assertEquals("10.0%", RootApp.text(staff, R.id.txt_has_been_careful_not_to_pay_ratio));
    }

    /** 张业务 bills 幸福超市 today and signs in at two stores from their 更多 → 签到: 工作回放 shows him with 2 visits. */
    @Test
    public void theWorkPlaybackCountsTheSalesmansSignIns() throws Exception {
        // One billed order, so his billing count is 1 while his visits come from the two sign-ins.
        RootApp.orderOnServer("XS-V1", HAPPY, System.currentTimeMillis(), "50", WATER, "5", "6");
        signInAtTwoStores();

        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        // 工作回放 is the billing-rate screen behind the home tile.
        Activity playback = RootApp.openFrom(shell, R.id.layout_billing_pr, BillingRateActivity.class);
        ListView rows = RootApp.list(playback, R.id.lv_billing_rate);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("张业务")));
        assertEquals("2", ((android.widget.TextView) RootApp.row(rows, "张业务").findViewById(R.id.txt_visit_num)).getText().toString());
        assertEquals("1", ((android.widget.TextView) RootApp.row(rows, "张业务").findViewById(R.id.txt_billing_num)).getText().toString());
        // The total counts visits across all listed salesmen, here only his 2.
        assertEquals("2", RootApp.text(playback, R.id.txt_visit_total_num));
    }

    /** 张业务 signs in at two stores today and bills nothing: 工作回放 lists him with 0.00, 0 and 2, and his row opens his route. */
    @Test
    public void theWorkPlaybackListsASalesmanWhoOnlyVisited() throws Exception {
        signInAtTwoStores();
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        Activity playback = RootApp.openFrom(shell, R.id.layout_billing_pr, BillingRateActivity.class);
        ListView rows = RootApp.list(playback, R.id.lv_billing_rate);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("张业务")));
        View row = RootApp.row(rows, "张业务");
        // Money, order count and visits, in the row's order, for a salesman who billed nothing.
        assertEquals(Arrays.asList("0.00", "0", "2"), Arrays.asList(((TextView) row.findViewById(R.id.txt_billing_money)).getText().toString(),
                ((TextView) row.findViewById(R.id.txt_billing_num)).getText().toString(), ((TextView) row.findViewById(R.id.txt_visit_num)).getText().toString()));
        // The server's first row must carry his id and his 2 visited customers.
        JSONObject listed = JSON.parseObject(RootApp.contentOnServer("report/billing_rate_report")).getJSONArray("rsBillingRateList").getJSONObject(0);
        assertEquals(SALESMAN_ID, listed.getString("id"));
        assertEquals(2, listed.getIntValue("visitCustomerNum"));

        Activity route = RootApp.openRow(rows, rows.indexOfChild(row), CarSalesRoutesPlaybackActivity.class);
        ListView stops = RootApp.list(route, R.id.lv_routes_playback);
        // His route screen lists both stores he signed in at.
        assertTrue(RootApp.await(() -> RootApp.texts(stops).containsAll(Arrays.asList("湖滨超市", "西溪超市"))));
    }

    /**
     * This month 120 shipped and 30 billed, not shipped; a year ago 80 shipped and 40 billed, not shipped. 月度完成率
     * is 120 of the 30000 target, 上年 80 and 同期增长 50%, as 月度完成 and 同期对比 show.
     */
    @Test
    public void theMonthTilesCountTheShippedSalesAsTheirScreens() throws Exception {
        long now = System.currentTimeMillis();
        Calendar lastYear = Calendar.getInstance();
        // The same moment one year earlier.
        lastYear.add(Calendar.YEAR, -1);
        ProfitOverdueAndVisitsTest.order("XS-M1", HAPPY, 0, now, "120", "0", null, "12", "6");
        ProfitOverdueAndVisitsTest.order("XS-M2", HAPPY, 0, lastYear.getTimeInMillis(), "80", "80", null, "8", "6");
        // Orders left in created status are billed but not shipped; their 30 and 40 must not reach
        // any tile.
        for (Object[] billed : new Object[][]{{"XS-M3", now, "30"}, {"XS-M4", lastYear.getTimeInMillis(), "40"}}) {
            RootApp.createOnServer(BOSS, "order", "code", (String) billed[0], "customer", HAPPY, "type", "salesOrder", "status", "created",
                    "isReturn", "0", "orderDate", String.valueOf(billed[1]), "totalMoney", (String) billed[2],
                    "receivableMoney", (String) billed[2], "receiptMoney", "0", "operator", SALESMAN_ID, "operatorName", "张业务");
        }
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        // Expected texts go through the app's own NumberFormatUtils so they match its formatting.
        String lastYearMoney = NumberFormatUtils.formatToSmartGroupThousandDecimal(new BigDecimal("80"));
        // The current text is the failure message, so a mismatch shows what the tile holds.
        assertTrue(RootApp.text(shell, R.id.txt_last_year), RootApp.await(() -> ("上年 ¥" + lastYearMoney).equals(RootApp.text(shell, R.id.txt_last_year))));
        // 120 of the 30000 target is 0.004, that is 0.40%; growth is (120 - 80) / 80 = 50%.
        String rate = NumberFormatUtils.formatToDecimal(new BigDecimal("0.40")) + "%";
        String growth = NumberFormatUtils.formatToDecimal(new BigDecimal("50")) + "%";
        assertEquals(rate, RootApp.text(shell, R.id.txt_monty_pr));
        assertEquals(growth, RootApp.text(shell, R.id.txt_period_shipment_pr));
        JSONObject report = JSON.parseObject(RootApp.contentOnServer("report"));
        // The month's order money must equal the receivable money in the same response, and
        // lmonthReceivableMoney must hold the 80 shipped a year ago.
        assertEquals(0, report.getBigDecimal("monthOrderMoney").compareTo(report.getBigDecimal("receivableMoney")));
        assertEquals(0, new BigDecimal("80").compareTo(report.getBigDecimal("lmonthReceivableMoney")));

        Activity complete = RootApp.openFrom(shell, R.id.layout_monty_pr, CompleteMonthlyActivity.class);
        assertTrue(RootApp.text(complete, R.id.txt_tag0), RootApp.await(() -> rate.equals(RootApp.text(complete, R.id.txt_tag0))));
        complete.finish();
        // Hands the shell the cancelled result of the closed screen, as returning from it would,
        // before the next tile is opened.
        shadowOf(shell).receiveResult(complete.getIntent(), Activity.RESULT_CANCELED, null);
        Activity comparison = RootApp.openFrom(shell, R.id.layout_period_shipment, MonthFinishAndConcurrentComparisonReportActivity.class);
        assertTrue(RootApp.text(comparison, R.id.txt_tag1), RootApp.await(() -> growth.equals(RootApp.text(comparison, R.id.txt_tag1))));
        // The comparison screen's last-year total ends with the same formatted 80 as the home
        // tile.
        assertTrue(RootApp.text(comparison, R.id.txt_last_year_period_shipment_total).endsWith(lastYearMoney));
    }

    // ------------------------------------------------------------------------------------------

    /** 张业务 signs in, from the customer tab, at two new stores of his today. */
    private static void signInAtTwoStores() throws Exception {
        // Both stores belong to the salesman and sit at the coordinates the location below
        // reports.
        for (String[] store : new String[][]{{"C004", "湖滨超市"}, {"C005", "西溪超市"}}) {
            RootApp.createOnServer(BOSS, "customer", "code", store[0], "name", store[1], "status", "enabled",
                    "salesman", SALESMAN_ID, "longitude", "120.1551", "dimension", "30.2741");
        }
        // Fixes the reported position at latitude 30.2741 and longitude 120.1551, the coordinates
        // of both stores.
        LocationClient.setLocation(new BDLocation(30.2741, 120.1551, "杭州市西湖区湖滨路1号"));
        Activity home = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_customer);
        signIn(home, "湖滨超市");
        signIn(home, "西溪超市");
        // Each sign-in must leave a signIn row whose creator is his name, which is what the
        // playback counts.
        assertEquals(2, RootApp.rowsOnServer("mapLocation").toJavaList(JSONObject.class).stream()
                .filter(sign -> "signIn".equals(sign.getString("type")) && "张业务".equals(sign.getString("creator"))).count());
    }

    /** The salesman's 签到 at the store from its 更多 on the customer tab. */
    private static void signIn(Activity home, String store) throws Exception {
        // Clearing the queue makes the peek below see only the activity that the 更多 click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RootApp.goodsRow(home, R.id.lv_customer, store).findViewById(R.id.tv_more).performClick();
        // Waits until that start is queued; openNext then builds the 更多 screen from it.
        RootApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity more = RootApp.openNext("更多", CustomerMoreActivity.class);
        more.findViewById(R.id.tv_sign_in).performClick();
        // Signing in finishes the 更多 screen; the store name is the failure message.
        assertTrue(store, RootApp.await(more::isFinishing));
    }
}
