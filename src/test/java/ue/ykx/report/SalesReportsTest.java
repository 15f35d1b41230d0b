/*
 * Drives the boss's sales screens under Robolectric against a backend that is started before and
 * stopped after each test. Each test seeds orders through the private order helper, logs in, and
 * opens screens from the boss shell. It then polls with RootApp.await until the asynchronously
 * loaded text matches totals built with money() or NumberFormatUtils. Orders created after a
 * screen is open show up only once that screen reloads, for example after a tab click. The
 * home-figures test compares against the server's report captured before seeding, so it holds
 * whatever data the backend already has.
 */
package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import ue.core.common.util.NumberFormatUtils;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.SelectSalesmanFragment;

/**
 * The sales reports and the boss's home figures are computed from the orders: the boss opens them
 * from his home tiles and report tab after orders were billed and shipped, and their figures,
 * their other periods and tabs, and their detail screens follow those orders.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesReportsTest {

    /**
     * Ids written into the order fields: the salesman as operator, two customers, and two goods
     * used for the order line.
     */
    private static final String SALESMAN = "e1000000000000000000000000000001";
    private static final String HAPPY_MART = "ec000000000000000000000000000001";
    private static final String SAFE_SHOP = "ec000000000000000000000000000002";
    private static final String WATER = "e8000000000000000000000000000001";
    private static final String CHIPS = "e8000000000000000000000000000003";

    /**
     * Every test logs in and seeds through the backend, so it must be running first; tearDown
     * stops it, so each test starts its own.
     */
    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theSaleReportsFollowTheOrdersBilledAndShipped() throws Exception {
        Activity shell = RootApp.logIn("13800000002", "123456", MainBossActivity.class);
        // Used as both orderDate and outDate, so the finished order counts as billed and shipped
        // today.
        long now = System.currentTimeMillis();
        // Billed today: a shipped order of 幸福超市 (120, partly paid) and a created one of 平安便利店 (60).
        order("XS-T-01", HAPPY_MART, "finished", now, "120", "80", "20", WATER, "24");
        order("XS-T-02", SAFE_SHOP, "created", now, "60", "40", "0", CHIPS, "12");

        // Today's orders (billed): both, by salesman; then by customer, whose row opens the day's orders.
        Activity today = RootApp.openFrom(shell, R.id.layout_today_sale, SaleReportActivity.class);
        // Awaited because the report loads asynchronously; 180 = 120 + 60, which counts both
        // orders by billing date whatever their status.
        assertTrue(RootApp.await(() -> money("180").equals(RootApp.text(today, R.id.txt_sale_total))));
        assertEquals("2笔", RootApp.text(today, R.id.txt_sale_number));
        // Gross profit is money minus cost per order: (120 − 80) + (60 − 40) = 60.
        assertEquals(money("60"), RootApp.text(today, R.id.txt_total_gross_profit));
        assertTrue(RootApp.texts(RootApp.list(today, R.id.lv_sale_report)).contains("张业务"));
        // Switches the grouping. The list view is reused, so the await below polls until customer
        // names replace the salesman row.
        today.findViewById(R.id.tv_right).performClick();
        ListView customers = RootApp.list(today, R.id.lv_sale_report);
        assertTrue(RootApp.await(() -> RootApp.texts(customers).contains("平安便利店")));
        // Row amounts use the formatter with false, unlike the totals built by money().
        assertTrue(RootApp.texts(RootApp.row(customers, "幸福超市")).contains(NumberFormatUtils.formatToGroupThousandDecimal(new BigDecimal("120"), false)));
        // indexOfChild is a position among visible children, so this only works while the row is
        // on screen.
        int happy = customers.indexOfChild(RootApp.row(customers, "幸福超市"));
        Activity day = RootApp.openRow(customers, happy, DaySaleActivity.class);
        assertTrue(RootApp.await(() -> RootApp.texts(day).contains("XS-T-01")));
        // The day list holds only the chosen customer's orders, so the other customer's order is
        // absent.
        assertTrue(!RootApp.texts(day).contains("XS-T-02"));

        // This month's sale counts the shipped order only.
        Activity month = RootApp.openFrom(shell, R.id.layout_month_sale, SaleReportActivity.class);
        // Only the finished order has an outDate, so the month counts 120 and leaves out the
        // created 60.
        assertTrue(RootApp.await(() -> money("120").equals(RootApp.text(month, R.id.txt_sale_total))));
        assertEquals("1笔", RootApp.text(month, R.id.txt_sale_number));

        // The shipment summary of the report tab: shipped 120, received 20; the billing tab: 180.
        shell.findViewById(R.id.tv_report).performClick();
        // Lets the tab switch finish before the report row is looked up in the shell.
        RootApp.settle();
        Activity summary = RootApp.openFrom(shell, R.id.tr_shipment_collect, SaleCollectActivity.class);
        assertTrue(RootApp.await(() -> money("120").equals(RootApp.text(summary, R.id.txt_all_shipment))));
        // 20 is the paid amount that order() writes as receiptMoney.
        assertEquals(money("20"), RootApp.text(summary, R.id.txt_all_returned));
        // The month's row opens its salesman targets and days; a day opens its shipped orders.
        ExpandableListView months = ((PullToRefreshExpandableListView) summary.findViewById(R.id.elv_sale_collect)).getRefreshableView();
        // Group 0 is clicked to expand it; the await waits for its two children to load.
        months.performItemClick(months.getChildAt(0), 0, 0);
        assertTrue(RootApp.await(() -> months.getExpandableListAdapter().getChildrenCount(0) == 2));
        // performItemClick takes flat positions, and getChildAt takes visible indexes; the two
        // agree only while the list sits at its top.
        int dayRow = months.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        RootApp.settle();
        // Drops earlier started intents, so openNext returns the activity started by this click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        months.performItemClick(months.getChildAt(dayRow), dayRow, 0);
        Activity shipped = RootApp.openNext("the day row", DaySaleActivity.class);
        assertTrue(RootApp.await(() -> RootApp.texts(shipped).contains("XS-T-01")));
        summary.findViewById(R.id.tv_report_billing_collect).performClick();
        // The billing tab writes into the same text view, which now shows the 180 billed.
        assertTrue(RootApp.await(() -> money("180").equals(RootApp.text(summary, R.id.txt_all_shipment))));

        // The goods sales of the salesman picked on the report tab: each goods' billed money.
        shell.findViewById(R.id.tr_goods_sale_collect).performClick();
        RootApp.settle();
        // The picker fragment is tagged with its class name plus a suffix; the settle above lets
        // the transaction that adds it run first.
        Fragment picker = shell.getFragmentManager().findFragmentByTag(SelectSalesmanFragment.class.getName() + "SelectSalesmanManager");
        ListView salesmen = ((PullToRefreshSwipeMenuListView) picker.getView().findViewById(R.id.lv_select_customer)).getRefreshableView();
        assertTrue(RootApp.await(() -> RootApp.texts(salesmen).contains("张业务")));
        View zhang = RootApp.row(salesmen, "张业务");
        Activity goods = RootApp.openRow(salesmen, salesmen.indexOfChild(zhang), GoodsSaleCollectActivity.class);
        ListView goodsRows = RootApp.list(goods, R.id.lv_goods_sale_collect_list);
        // Each goods row shows its billed money with two decimals: water 120 and chips 60.
        assertTrue(RootApp.await(() -> RootApp.texts(goodsRows).containsAll(Arrays.asList("120.00", "60.00"))));
        assertTrue(RootApp.texts(RootApp.row(goodsRows, "120.00")).contains("/6900000000011"));

        // The month's sale picked for last month: an order shipped then, 70, and not this month's.
        Calendar lastMonth = Calendar.getInstance();
        // Setting day 1 and then going back one day gives the last day of the previous month, with
        // Calendar handling the year rollover. From mid-March this gives the last day of February,
        // at the current time of day.
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.DAY_OF_MONTH, -1);
        order("XS-T-03", HAPPY_MART, "finished", lastMonth.getTimeInMillis(), "70", "50", "0", WATER, "14");
        // The order is created before the click, so the reload for last month fetches it.
        month.findViewById(R.id.tv_tag1).performClick();
        assertTrue(RootApp.await(() -> money("70").equals(RootApp.text(month, R.id.txt_sale_total))));
        // Only that order lies in last month, hence one.
        assertEquals("1笔", RootApp.text(month, R.id.txt_sale_number));
    }

    /** Opened with no range, the goods sales count this month's orders, as their range label says, not the year's. */
    @Test
    public void theGoodsSalesCountThisMonthsOrders() throws Exception {
        Calendar newYear = Calendar.getInstance();
        newYear.set(Calendar.DAY_OF_YEAR, 1);
        newYear.set(Calendar.HOUR_OF_DAY, 12);
        // True only in January, when both orders fall in the current month.
        boolean sameMonth = newYear.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
        order("XS-T-21", HAPPY_MART, "finished", System.currentTimeMillis(), "120", "80", "0", WATER, "24");
        order("XS-T-22", HAPPY_MART, "finished", newYear.getTimeInMillis(), "50", "30", "0", WATER, "10");
        Activity shell = RootApp.logInToTab("13800000002", MainBossActivity.class, R.id.tv_report);
        shell.findViewById(R.id.tr_goods_sale_collect).performClick();
        RootApp.settle();
        Fragment picker = shell.getFragmentManager().findFragmentByTag(SelectSalesmanFragment.class.getName() + "SelectSalesmanManager");
        ListView salesmen = ((PullToRefreshSwipeMenuListView) picker.getView().findViewById(R.id.lv_select_customer)).getRefreshableView();
        assertTrue(RootApp.await(() -> RootApp.texts(salesmen).contains("张业务")));
        Activity goods = RootApp.openRow(salesmen, salesmen.indexOfChild(RootApp.row(salesmen, "张业务")), GoodsSaleCollectActivity.class);
        ListView goodsRows = RootApp.list(goods, R.id.lv_goods_sale_collect_list);
        // In January water is 120 + 50 = 170; otherwise only today's 120 counts.
        String water = sameMonth ? "170.00" : "120.00";
        // On failure the message shows the row texts that were loaded.
        assertTrue(RootApp.texts(goodsRows).toString(), RootApp.await(() -> RootApp.texts(goodsRows).contains(water)));
        assertTrue(RootApp.texts(RootApp.row(goodsRows, water)).contains("/6900000000011"));
    }

    /** The average profit rate of today's sale by customer is that of every row shown, the footer's second page too. */
    @Test
    public void theAverageProfitRateCountsEveryPageShown() throws Exception {
        long now = System.currentTimeMillis();
        // 21 customers, one more than a page, each billed 100 today at a cost of 60: a profit rate of 40%.
        for (int i = 1; i <= 21; i++) {
            // Customer ids end in 11 to 31, and the names come in through the varargs. Each order
            // has a profit rate of (100 − 60) / 100 = 40%.
            order("XS-T-3" + i, "ec00000000000000000000000000f0" + (10 + i), "created", now, "100", "60", "0", WATER, "20",
                    "customerName", "均利客户" + i);
        }
        Activity shell = RootApp.logIn("13800000002", "123456", MainBossActivity.class);
        Activity today = RootApp.openFrom(shell, R.id.layout_today_sale, SaleReportActivity.class);
        today.findViewById(R.id.tv_right).performClick();
        ListView customers = RootApp.list(today, R.id.lv_sale_report);
        // Adapter count minus header and footer views is the number of data rows: 20 on the first
        // page.
        assertTrue(RootApp.await(() -> customers.getAdapter().getCount() - customers.getFooterViewsCount() - customers.getHeaderViewsCount() == 20));
        assertEquals("40.00%", RootApp.text(today, R.id.txt_ratio_average_gross_profit));
        // The last adapter position is the footer; clicking its view loads the second page.
        customers.getAdapter().getView(customers.getCount() - 1, null, customers).performClick();
        assertTrue(RootApp.await(() -> customers.getAdapter().getCount() - customers.getFooterViewsCount() - customers.getHeaderViewsCount() == 21));
        // With all 21 rows shown, the average must still be 40%.
        assertEquals("40.00%", RootApp.text(today, R.id.txt_ratio_average_gross_profit));
    }

    @Test
    public void theBossHomeFiguresFollowTheOrders() throws Exception {
        Activity shell = RootApp.logIn("13800000002", "123456", MainBossActivity.class);
        // Waits until the objective text is longer than two characters, so the home screen has
        // loaded before the baseline is read.
        assertTrue(RootApp.await(() -> RootApp.text(shell, R.id.txt_monty_objective_money).length() > 2));
        // The baseline lets the assertions add only this test's orders to what the server already
        // reports.
        JSONObject before = JSON.parseObject(RootApp.contentOnServer("report"));

        long now = System.currentTimeMillis();
        Calendar lastYear = Calendar.getInstance();
        // The same date one year back, at the current time of day.
        lastYear.add(Calendar.YEAR, -1);
        // Shipped today, 300 of which 100 paid, within its 30 days' credit; and the same day a year ago, 500 of which 300 paid: 200 overdue.
        order("XS-T-11", HAPPY_MART, "finished", now, "300", "200", "100", WATER, "60");
        order("XS-T-12", SAFE_SHOP, "finished", lastYear.getTimeInMillis(), "500", "300", "300", CHIPS, "100");

        // Back from a tile, the home loads its figures again.
        Activity tile = RootApp.openFrom(shell, R.id.layout_monty_pr, CompleteMonthlyActivity.class);
        tile.finish();
        // Delivers the cancelled result to the shell, which makes the home screen reload its
        // figures.
        shadowOf(shell).receiveResult(tile.getIntent(), Activity.RESULT_CANCELED, null);
        BigDecimal overdueMoney = before.getBigDecimal("overdueAccountMoney").add(new BigDecimal("200"));
        assertTrue(RootApp.await(() -> ("¥" + NumberFormatUtils.formatToSmartGroupThousandDecimal(overdueMoney))
                .equals(RootApp.text(shell, R.id.txt_overdue_receivable_money))));

        BigDecimal monthMoney = before.getBigDecimal("monthOrderMoney").add(new BigDecimal("300"));
        // Scale 4 with HALF_UP, then × 100. For example, 300 / 1000 gives 0.3000 and then 30.0000.
        // A zero objective would make divide throw ArithmeticException.
        BigDecimal rate = monthMoney.divide(before.getBigDecimal("objective"), 4, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100));
        assertEquals(NumberFormatUtils.formatToDecimal(rate) + "%", RootApp.text(shell, R.id.txt_monty_pr));
        assertEquals("目标 ¥" + NumberFormatUtils.formatToSmartGroupThousandDecimal(before.getBigDecimal("objective")),
                RootApp.text(shell, R.id.txt_monty_objective_money));
        // The last-year figure adds the 500 order billed a year ago.
        BigDecimal lastYearMoney = before.getBigDecimal("lmonthReceivableMoney").add(new BigDecimal("500"));
        assertEquals("上年 ¥" + NumberFormatUtils.formatToSmartGroupThousandDecimal(lastYearMoney), RootApp.text(shell, R.id.txt_last_year));
        // Growth is (month − last year) / last year. For example, 300 against 500 gives −0.4000,
        // so −40. Only the magnitude is checked, through contains.
        BigDecimal growth = monthMoney.subtract(lastYearMoney).divide(lastYearMoney, 4, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100));
        assertTrue(RootApp.text(shell, R.id.txt_period_shipment_pr).contains(NumberFormatUtils.formatToDecimal(growth.abs())));
    }

    // ------------------------------------------------------------------------------------------

    /** Makes an order of the salesman on the stand-in (a finished one left the warehouse on its date), with one line of the goods. */
    private static void order(String code, String customer, String status, long date, String money, String cost, String paid,
                              String goods, String qty, String... more) throws Exception {
        // Flat key/value pairs. receivableMoney repeats totalMoney, and every order is a
        // non-return sales order.
        List<String> fields = new ArrayList<>(Arrays.asList("code", code, "customer", customer,
                "status", status, "type", "salesOrder", "isReturn", "0", "orderDate", String.valueOf(date), "totalQty", qty,
                "totalMoney", money, "receivableMoney", money, "receiptMoney", paid, "totalCost", cost, "operator", SALESMAN,
                "operatorName", "张业务"));
        // Only finished orders get outDate, which is what the shipped-based figures count.
        if ("finished".equals(status)) {
            fields.addAll(Arrays.asList("outDate", String.valueOf(date)));
        }
        // The extra fields are appended as pairs, so more must have an even length, and its keys
        // come after the defaults.
        fields.addAll(Arrays.asList(more));
        // The returned id links the order line below to this order.
        String id = RootApp.createOnServer("13800000001", "order", fields.toArray(new String[0]));
        // salePrice is money / qty to two places, HALF_UP: 120/24, 60/12, 70/14 and 100/20 all
        // give 5.00. A qty of "0" would throw.
        RootApp.createOnServer("13800000001", "order_dtl", "order", id, "goods", goods, "qty", qty, "saleQty", qty,
                "salePrice", new BigDecimal(money).divide(new BigDecimal(qty), 2, RoundingMode.HALF_UP).toString(), "money", money, "isGift", "0");
    }

    /** A total as the report screens show it. */
    private static String money(String value) {
        // The same formatter call the report totals are compared with; rows use a different form.
        return NumberFormatUtils.formatToGroupThousandDecimal(new BigDecimal(value), true, 4);
    }
}
