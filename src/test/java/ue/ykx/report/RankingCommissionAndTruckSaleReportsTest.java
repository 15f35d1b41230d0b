/*
 * Each test starts a fresh backend through RootApp, seeds it with orders, order lines, receipts,
 * moves, stock and fees, and then signs in as the boss, the salesman or the shipper. It then walks
 * the app's screens to a report and checks that each displayed figure equals the arithmetic of the
 * seeded records. order() merges default fields with per-call overrides, and line() attaches a
 * bottle-unit line to an order id that order() returns. now() and lastMonth() supply the two dates
 * that decide which period a record falls in. billInTheApp drives the salesman's own billing keys,
 * so two tests check figures produced by the app rather than seeded directly.
 */
package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ue.core.common.util.NumberFormatUtils;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.CustomerBossActivity;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.me.ReportFormsActivity;
import ue.ykx.order.OrderStockAndPreOrderTest;
import ue.ykx.other.carsalesdaily.CarSalesDailyActivity;
import ue.ykx.other.commission.SaleCommissionDetailsActivity;
import ue.ykx.other.commission.SalesmanSaleCommissionActivity;

/**
 * The rankings, the sales commission and the truck-sale and delivery reports, as the boss, the
 * salesman and the shipper open them, show figures computed from the orders, lines, receipts, moves
 * and stock the test makes; another period shows other figures, and the detail screens open from
 * their rows.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingCommissionAndTruckSaleReportsTest {

    /**
     * These are the accounts passed as the first argument of RootApp's login and create calls;
     * each test signs in with one of them and the password "123456".
     */
    private static final String SALESMAN = "13800000001";
    private static final String BOSS = "13800000002";
    private static final String LOGISTICS = "13800000003";
    /**
     * The ids are written into the seeded records' operator, salesman and shipper fields; WATER_ID
     * is the goods whose car-warehouse stock the billing tests check.
     */
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String SHIPPER_ID = "e1000000000000000000000000000003";
    private static final String WATER_ID = "e8000000000000000000000000000001";

    /**
     * The application is used for shadowOf, which reads the latest popup and clears started
     * activities, and for the pen count suffix string.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Paired with stopBackend in tearDown, so each test runs against a backend it started
        // itself.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** Each ranking counts the period's orders, lines and receipts of its goods, brand, customer or salesman. */
    @Test
    public void theRankingsRankThePeriodsOrdersAndOpenTheirDetails() throws Exception {
        String goods = RootApp.createOnServer(BOSS, "goods", "name", "排名饮料", "code", "G901", "brand_name", "排名牌",
                "category_code", "01", "unit", "瓶", "sale_mode", "bulkSales");
        String customer = RootApp.createOnServer(BOSS, "customer", "name", "排名超市", "salesman", SALESMAN_ID, "category_name", "超市");
        String seller = RootApp.createOnServer(BOSS, "enterprise_user", "name", "排名业务", "role", "salesman", "status", "incumbency");
        // The order's totalMoney and receivableMoney are 300, its receiptMoney is 100 and its
        // totalCost is 200; it is signed and dated today.
        String thisMonth = order(customer, seller, now(), "XS9001", "300", "100", "200");
        // Ten bottles at a cost price of 20 give 200, matching the order's totalCost, so the goods
        // row's profit is 300 - 200 = 100.
        line(thisMonth, goods, "10", "300", "20");
        // This order is dated lastMonth(), so it falls outside this month's rankings but still
        // counts in the customer's owing.
        String lastMonth = order(customer, seller, lastMonth(), "XS9002", "50", "0", "30");
        line(lastMonth, goods, "2", "50", "15");
        RootApp.createOnServer(BOSS, "receipt", "customer", customer, "code", "SK9001", "receipt_date", now(), "receipt_money", "100",
                "operator", seller, "type", "现金");

        // The boss shell opens on its report tab, where each ranking row is clicked from.
        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);

        // goods: this month's one order of 10 bottles for 300, profit 300 - 10 x 20
        Activity goodsRank = RootApp.openFrom(shell, R.id.tr_sell_rank, RankingActivity.class);
        ListView rows = RootApp.list(goodsRank, R.id.lv_report_rank);
        // The row is waited for before it is read, because the list fills after the screen opens.
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("排名饮料")));
        List<String> row = RootApp.texts(RootApp.row(rows, "排名饮料"));
        assertTrue(row.toString(), row.contains("10瓶") && row.contains("300.00") && row.contains("100.00"));
        // indexOfChild gives the row's index among the list's current child views, and openRow
        // clicks that index.
        Activity lines = RootApp.openRow(rows, rows.indexOfChild(RootApp.row(rows, "排名饮料")), RankingDetailsActivity.class);
        ListView detail = RootApp.list(lines, R.id.lv_ranking_detail);
        assertTrue(RootApp.await(() -> RootApp.texts(detail).contains("XS9001")));
        // The detail follows the ranking's period, so last month's XS9002 is not listed.
        assertFalse(RootApp.texts(detail).contains("XS9002"));

        // brand: the same line under its brand, and its detail lists it
        Activity brandRank = RootApp.openFrom(shell, R.id.tr_brand_ranking, RankingActivity.class);
        ListView brands = RootApp.list(brandRank, R.id.lv_report_rank);
        assertTrue(RootApp.await(() -> RootApp.texts(brands).contains("排名牌")));
        assertTrue(RootApp.texts(RootApp.row(brands, "排名牌")).toString(), RootApp.texts(RootApp.row(brands, "排名牌")).contains("300.00"));
        Activity brandLines = RootApp.openRow(brands, brands.indexOfChild(RootApp.row(brands, "排名牌")), RankingDetailsActivity.class);
        assertTrue(RootApp.await(() -> RootApp.texts(RootApp.list(brandLines, R.id.lv_ranking_detail)).contains("排名饮料")));

        // customer: billed 300 this month, received 100, owing 200 + 50 of all its orders
        Activity customerRank = RootApp.openFrom(shell, R.id.tr_customer_rank, RankingActivity.class);
        ListView customers = RootApp.list(customerRank, R.id.lv_report_rank);
        assertTrue(RootApp.await(() -> RootApp.texts(customers).contains("排名超市")));
        row = RootApp.texts(RootApp.row(customers, "排名超市"));
        // Owing is (300 - 100) + (50 - 0) = 250, taken over both orders, while billed and received
        // cover this month only.
        assertTrue(row.toString(), row.contains("300.00") && row.contains("100.00") && row.contains("250.00"));

        // salesman: 300 this month; last month, 50
        Activity salesmen = RootApp.openFrom(shell, R.id.tr_counterman_rank, RankingActivity.class);
        ListView sellers = RootApp.list(salesmen, R.id.lv_report_rank);
        assertTrue(RootApp.await(() -> RootApp.texts(sellers).contains("排名业务")));
        assertTrue(RootApp.texts(RootApp.row(sellers, "排名业务")).toString(), RootApp.texts(RootApp.row(sellers, "排名业务")).contains("300.00"));
        // The screen button opens the date dialog; settle lets it show so getLatestDialog returns
        // it.
        salesmen.findViewById(R.id.ob_screen).performClick();
        RootApp.settle(3);
        Dialog dates = ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.btn_last_month).performClick();
        // After last month is picked, the same salesman row shows XS9002's 50.
        assertTrue(RootApp.await(() -> RootApp.texts(sellers).contains("排名业务")
                && RootApp.texts(RootApp.row(sellers, "排名业务")).contains("50.00")));
    }

    /** 品牌排行's and 商品排行's 销售明细 count the lines they list; part of a customer's name narrows the lines and their sums. */
    @Test
    public void theSaleDetailsCountTheirLinesAndFollowTheCustomerSearch() throws Exception {
        String goods = RootApp.createOnServer(BOSS, "goods", "name", "明细饮料", "code", "G902", "brand_name", "明细牌", "unit", "瓶");
        String first = RootApp.createOnServer(BOSS, "customer", "name", "明细甲超市", "salesman", SALESMAN_ID);
        String second = RootApp.createOnServer(BOSS, "customer", "name", "明细乙商店", "salesman", SALESMAN_ID);
        // Money across the three orders is 30 + 50 + 20 = 100 and quantity is 3 + 5 + 2 = 10; the
        // second customer's two orders give 70 and 7.
        RootApp.orderOnServer("XS9401", first, System.currentTimeMillis(), "30", goods, "3", "5");
        RootApp.orderOnServer("XS9402", second, System.currentTimeMillis(), "50", goods, "5", "5");
        RootApp.orderOnServer("XS9403", second, System.currentTimeMillis(), "20", goods, "2", "5");

        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);
        // The same search checks run for the brand detail and the goods detail, each opened from
        // the row named after that ranking's key.
        for (int screen : new int[]{R.id.tr_brand_ranking, R.id.tr_sell_rank}) {
            String name = screen == R.id.tr_brand_ranking ? "明细牌" : "明细饮料";
            ListView ranks = RootApp.list(RootApp.openFrom(shell, screen, RankingActivity.class), R.id.lv_report_rank);
            assertTrue(RootApp.await(() -> RootApp.texts(ranks).contains(name)));
            Activity details = RootApp.openRow(ranks, ranks.indexOfChild(RootApp.row(ranks, name)), RankingDetailsActivity.class);
            ListView lines = RootApp.list(details, R.id.lv_ranking_detail);
            // 笔数 / 数量 (filled, not shown) / 金额 of the lines listed: all three; the second customer's two; none
            for (String[] search : new String[][]{{"", "3", "10", "100.00"}, {"乙商", "2", "7", "70.00"}, {"zz", "0", "0", "0.00"}}) {
                ((EditText) details.findViewById(R.id.et_find)).setText(search[0]);
                // The await covers the search applying after the text changes. The header and
                // footer views are subtracted so only line rows are compared with the shown count.
                assertTrue(name + " " + search[0], RootApp.await(() -> search[1].equals(RootApp.text(details, R.id.txt_ranking_details_num))
                        && lines.getAdapter().getCount() - lines.getHeaderViewsCount() - lines.getFooterViewsCount() == Integer.parseInt(search[1])));
                // Every non-empty search must drop the first customer's XS9401; "乙商" matches only
                // the second customer, and "zz" matches no one.
                assertTrue(search[0].isEmpty() || !RootApp.texts(lines).contains("XS9401"));
                // A trailing ".00" is stripped so the expected whole quantity matches either "10"
                // or "10.00".
                assertEquals(search[2], RootApp.text(details, R.id.txt_ranking_details_total).replaceFirst("\\.00$", ""));
                assertEquals(search[3], RootApp.text(details, R.id.txt_ranking_details_amount));
            }
        }
    }

    /** The month's commission is the scheme's rate of the salesman's sales, per month, scheme and goods. */
    @Test
    public void theCommissionIsTheSchemesRateOfTheMonthsSales() throws Exception {
        // This month's order bills 120 at cost 100; its line is 100 bottles for 120 at unit cost
        // 1.
        String thisMonth = order("ec000000000000000000000000000002", SALESMAN_ID, now(), "XS9101", "120", "0", "100");
        line(thisMonth, "e8000000000000000000000000000001", "100", "120", "1");
        String lastMonth = order("ec000000000000000000000000000002", SALESMAN_ID, lastMonth(), "XS9102", "50", "0", "40");
        line(lastMonth, "e8000000000000000000000000000002", "20", "50", "2");
        // not yet shipped: the home's commission does not count it, nor does this one
        String unshipped = order("ec000000000000000000000000000002", SALESMAN_ID, now(), "XS9103", "100", "0", "80", "status", "approved");
        line(unshipped, "e8000000000000000000000000000001", "50", "100", "1");

        Activity shell = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // as the home's 提成 tile opens it
        Activity commission = RootApp.openFrom(shell, R.id.layout_right_1, SalesmanSaleCommissionActivity.class);
        // The pull-to-refresh wrapper holds the expandable list of month groups;
        // getRefreshableView returns that inner list.
        ExpandableListView months = ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView)
                commission.findViewById(R.id.lv_salesman_sale_commission)).getRefreshableView();
        // the scheme takes 2% of sale money: 2.40 of this month's 120, 1.00 of last month's 50
        assertTrue(RootApp.await(() -> RootApp.texts(months).contains("2.40")));
        assertTrue(RootApp.texts(months).toString(), RootApp.texts(months).contains("1.00"));

        // Expanding the first group shows its scheme rows. The goods check below expects this
        // month's 120 line there, so that group is this month.
        months.performItemClick(months.getChildAt(0), 0, months.getItemIdAtPosition(0));
        assertTrue(RootApp.await(() -> RootApp.texts(months).contains("销售额提成")));
        // Clicking the scheme row starts the details screen that openNext picks up.
        months.performItemClick(RootApp.row(months, "销售额提成"), months.indexOfChild(RootApp.row(months, "销售额提成")), 0);
        Activity details = RootApp.openNext("the scheme row", SaleCommissionDetailsActivity.class);
        ListView goods = RootApp.list(details, R.id.lv_sale_commission_details_list);
        assertTrue(RootApp.await(() -> RootApp.texts(goods).contains("清泉矿泉水550ml")));
        // The row holds the line's 120.00 sales and 2% of it, 2.40. 清泉绿茶500ml must be absent from
        // the list.
        List<String> row = RootApp.texts(RootApp.row(goods, "清泉矿泉水550ml"));
        assertTrue(row.toString(), row.contains("120.00") && row.contains("2.40"));
        assertFalse(RootApp.texts(goods).contains("清泉绿茶500ml"));
    }

    /** The car-sales daily counts the salesman's truck sales of the day; the shipper's lists show his day. */
    @Test
    public void theTruckSaleAndDeliveryReportsFollowTheDaysOrders() throws Exception {
        // This is a signed truck sale of 200 with 50 received and cost 150, dated today.
        String sold = order("ec000000000000000000000000000003", SALESMAN_ID, now(), "XS9201", "200", "50", "150", "isTruckSale", "1");
        line(sold, "e8000000000000000000000000000003", "40", "200", "3.5");
        // the car's own goods: 50 in stock after 24 moved in today and 10 sold from it
        String biscuit = RootApp.createOnServer(BOSS, "goods", "name", "车销饼干", "code", "A902", "unit", "袋", "sale_mode", "sparePartsSales");
        RootApp.createOnServer(BOSS, "goods_stock", "goods", biscuit, "warehouse", "一号车仓", "qty", "50");
        String move = RootApp.createOnServer(BOSS, "move", "warehouse_out", "主仓库", "warehouse_in", "一号车仓", "status", "finished",
                "move_date", now(), "code", "DB9201");
        RootApp.createOnServer(BOSS, "move_dtl", "move", move, "goods", biscuit, "qty", "24");
        line(sold, biscuit, "10", "0", "0");
        // The three further truck orders are a return of 30, an approved and so unshipped 80, and
        // last month's 70, which falls outside today.
        order("ec000000000000000000000000000003", SALESMAN_ID, now(), "XS9202", "30", "0", "20", "isTruckSale", "1", "isReturn", "1");
        order("ec000000000000000000000000000003", SALESMAN_ID, now(), "XS9203", "80", "0", "60", "isTruckSale", "1", "status", "approved");
        order("ec000000000000000000000000000003", SALESMAN_ID, lastMonth(), "XS9204", "70", "0", "50", "isTruckSale", "1");

        Activity shell = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // as the customer tab's menu opens 车销日报: today
        shell.findViewById(R.id.tv_customer).performClick();
        RootApp.settle();
        shell.findViewById(R.id.iv_main_menu).performClick();
        RootApp.settle(3);
        // The menu items are collected because performItemClick needs the position of "车销日报".
        // indexOf finds it only if an item equals that plain string.
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popup_lv);
        List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            items.add(menu.getAdapter().getItem(i));
        }
        // Earlier started activities are cleared, so openNext sees the one this menu click starts.
        shadowOf(app).clearNextStartedActivities();
        menu.performItemClick(null, items.indexOf("车销日报"), 0);
        RootApp.settleFor(RootApp.SETTLE);
        Activity daily = RootApp.openNext("车销日报", CarSalesDailyActivity.class);
        // The pen string is the suffix the daily puts after each count.
        String pen = app.getString(R.string.pen);
        assertTrue(RootApp.await(() -> ("2" + pen).equals(RootApp.text(daily, R.id.txt_today_shipped_num))));
        // Any grouping comma is removed before the money is compared.
        assertEquals("280.00", RootApp.text(daily, R.id.txt_today_shipped_money).replace(",", ""));
        assertEquals("1" + pen, RootApp.text(daily, R.id.txt_returned_num));
        assertEquals("30.00", RootApp.text(daily, R.id.txt_returned_money));
        assertEquals("1" + pen, RootApp.text(daily, R.id.txt_unfilled_order_num));
        assertEquals("80.00", RootApp.text(daily, R.id.txt_unfilled_order_money));
        // The unfilled tile lists only the approved XS9203, not the signed XS9201.
        Activity unshipped = RootApp.openFrom(daily, R.id.layout_unfilled_order, DaySaleActivity.class);
        assertTrue(RootApp.await(() -> RootApp.texts(RootApp.list(unshipped, R.id.lv_day_sale)).contains("XS9203")));
        assertFalse(RootApp.texts(RootApp.list(unshipped, R.id.lv_day_sale)).contains("XS9201"));

        // the car's stock this month, as the report list's 本车进销存 opens it
        shell.findViewById(R.id.tv_me).performClick();
        RootApp.settle();
        Activity forms = RootApp.openFrom(shell, R.id.layout_report_forms, ReportFormsActivity.class);
        Activity car = RootApp.openFrom(forms, R.id.layout_this_car_invoicing, ThisCarInvoicingActivity.class);
        ListView stock = RootApp.list(car, R.id.lv_this_car_invoicing);
        assertTrue(RootApp.await(() -> RootApp.texts(stock).contains("车销饼干")));
        List<String> row = RootApp.texts(RootApp.row(stock, "车销饼干"));
        // The row shows stock 50, moved in 24 and sold 10, each with the goods' unit 袋.
        assertTrue(row.toString(), row.contains("50袋") && row.contains("24袋") && row.contains("10袋"));

        // the shipper's today's deliveries: what he shipped today, not last month's
        RootApp.createOnServer(BOSS, "order", "customer", "ec000000000000000000000000000001", "code", "XS9301", "type", "salesOrder",
                "status", "shipped", "orderDate", now(), "shipDate", now(), "totalMoney", "90", "receivableMoney", "90", "shipper", SHIPPER_ID);
        RootApp.createOnServer(BOSS, "order", "customer", "ec000000000000000000000000000001", "code", "XS9302", "type", "salesOrder",
                "status", "shipped", "orderDate", lastMonth(), "shipDate", lastMonth(), "totalMoney", "60", "receivableMoney", "60", "shipper", SHIPPER_ID);
        Activity home = RootApp.logIn(LOGISTICS, "123456", LogisticalMainActivity.class);
        // as the shipper's home tile 今日送货 opens it
        Activity shipped = RootApp.openFrom(home, R.id.layout_line1_left, LogisticalOrderActivity.class);
        // The texts are joined so the code is found even when it sits inside a longer text.
        assertTrue(RootApp.await(() -> String.join(" ", RootApp.texts(shipped)).contains("XS9301")));
        assertFalse(String.join(" ", RootApp.texts(shipped)).contains("XS9302"));
    }

    /** 车销日报's 已付费用 holds the salesman's fee taken today (12), not the one approved unpaid (8) nor the rejected one (5). */
    @Test
    public void theTruckSaleDailyPaidFeesAreTheFeesPaidOut() throws Exception {
        // The start time is taken before the fees are made; the server report below filters on
        // startDate ge this value.
        long start = System.currentTimeMillis();
        // Each entry holds money, status and optional extra field pairs. Only the received fee
        // gets a receiveDate.
        String[][] fees = {{"12", "received", "receiveDate", now()}, {"8", "approved"}, {"5", "rejected"}};
        for (String[] fee : fees) {
            String[] fields = {"customer", "ec000000000000000000000000000001", "categoryName", "陈列费", "money", fee[0], "status", fee[1],
                    "payMode", "cash", "applicant", SALESMAN_ID, "applyDate", now()};
            // copyOfRange appends each entry's extra pairs, which are empty for the approved and
            // rejected fees.
            RootApp.createOnServer(SALESMAN, "fee", org.apache.commons.lang3.ArrayUtils.addAll(fields, java.util.Arrays.copyOfRange(fee, 2, fee.length)));
        }
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_me);
        Activity forms = RootApp.openFrom(shell, R.id.layout_report_forms, ReportFormsActivity.class);
        Activity daily = RootApp.openFrom(forms, R.id.layout_car_sales_daily, CarSalesDailyActivity.class);
        assertTrue(RootApp.await(() -> ("1" + app.getString(R.string.pen)).equals(RootApp.text(daily, R.id.tv_already_paid_cost_num))));
        assertEquals("12.00", RootApp.text(daily, R.id.txt_already_paid_cost_money));
        // The filter JSON is built by hand and URL-encoded into the query; compareTo ignores
        // scale, so 12 equals 12.00.
        String filters = "[{\"field\":\"startDate\",\"operator\":\"ge\",\"value\":" + start + "},{\"field\":\"enterpriseUserId\",\"operator\":\"eq\",\"value\":\"" + SALESMAN_ID + "\"}]";
        JSONObject report = JSON.parseObject(RootApp.contentOnServer("report/truck_sale?fieldFilters=" + java.net.URLEncoder.encode(filters, "UTF-8")));
        assertEquals(0, new BigDecimal("12").compareTo(report.getBigDecimal("feeMoney")));
    }

    /**
     * The salesman bills in the app a truck sale of 2箱 water (57.60) at 幸福超市 and its return of 1箱
     * (28.80), which the app stores negative; the boss's reports net the return off by its size.
     */
    @Test
    public void aReturnBilledInTheAppNetsOffItsSaleByItsSize() throws Exception {
        // The sale is typed as 2 and the return as 1 on the billing keys.
        billInTheApp(new int[]{R.id.btn_num2}, R.id.btn_num1);
        // After both bills, the wait runs until the water's car-warehouse stock is 96.
        assertTrue(RootApp.await(() -> new BigDecimal(96).compareTo(RootApp.stockOnServer(WATER_ID, "一号车仓")) == 0));
        for (JSONObject order : RootApp.rowsOnServer("order").toJavaList(JSONObject.class)) {
            // Every order on the server is checked. stripTrailingZeros gives "57.6" whatever the
            // stored scale, and the return is stored as -28.8.
            assertEquals(order.getBooleanValue("isReturn") ? "-28.8" : "57.6", order.getBigDecimal("receivableMoney").stripTrailingZeros().toPlainString());
        }

        // 本月退货: 28.80
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        Activity returns = RootApp.openFrom(shell, R.id.layout_returned, ReturnedReportActivity.class);
        assertTrue(RootApp.await(() -> "1".equals(RootApp.text(returns, R.id.txt_returned_num))));
        // The expected money goes through the app's own formatter with a ¥ prefix, so the grouping
        // and decimals match.
        assertEquals("¥" + NumberFormatUtils.formatToSmartGroupThousandDecimal(new BigDecimal("28.80")), RootApp.text(returns, R.id.txt_returned_money));

        // 经营报表: 退货 28.80, 净收入 57.60 - 28.80
        shell.findViewById(R.id.tv_report).performClick();
        RootApp.settle();
        Activity manage = RootApp.openFrom(shell, R.id.tr_business_report, BusinessReportActivity.class);
        assertTrue(RootApp.await(() -> "57.60".equals(RootApp.text(manage, R.id.txt_tag4))));
        assertEquals("28.80", RootApp.text(manage, R.id.txt_tag6));
        assertEquals("28.80", RootApp.text(manage, R.id.txt_tag7));

        // 品牌排行: 清泉 28.80
        ListView brands = RootApp.list(RootApp.openFrom(shell, R.id.tr_brand_ranking, RankingActivity.class), R.id.lv_report_rank);
        assertTrue(RootApp.await(() -> RootApp.texts(brands).contains("清泉")));
        assertTrue(RootApp.texts(RootApp.row(brands, "清泉")).toString(), RootApp.texts(RootApp.row(brands, "清泉")).contains("28.80"));

        // 客户管理: 幸福超市 owes 28.80
        shell.findViewById(R.id.tv_me).performClick();
        RootApp.settle();
        Activity customers = RootApp.openFrom(shell, R.id.layout_customer, CustomerBossActivity.class);
        // The debt is 57.60 - 28.80 because nothing was received.
        assertEquals("28.80", ((TextView) RootApp.goodsRow(customers, R.id.lv_cusomer, "幸福超市").findViewById(R.id.txt_debt)).getText().toString());
    }

    /**
     * The salesman sells 2箱9瓶 water (68.40) in the app and takes 7瓶 (8.40) back, part of a case: 品牌排行
     * splits each line by its own size (2整9散 less 7散), 客户排行's 当前欠款 nets the unpaid return as 客户管理 does,
     * and the returns report's 部门 row is 张业务's department. 客户分析's 已出库未收款, 经营月报's 已出库实时欠款
     * and 逾期应收's 当前欠款 net it too.
     */
    @Test
    public void aReturnOfPartOfACaseSplitsByItsSizeAndNetsTheDebt() throws Exception {
        // The sale keys give 2 cases and 9 loose bottles (2, small, 9); the return keys give 7
        // loose bottles.
        billInTheApp(new int[]{R.id.btn_num2, R.id.layout_small, R.id.btn_num9}, R.id.layout_small, R.id.btn_num7);
        // After both bills, the wait runs until the water's car-warehouse stock is 70.
        assertTrue(RootApp.await(() -> new BigDecimal(70).compareTo(RootApp.stockOnServer(WATER_ID, "一号车仓")) == 0));
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);

        // 本月退货, 部门: 销售部 took back 8.40 of 68.40
        Activity returns = RootApp.openFrom(shell, R.id.layout_returned, ReturnedReportActivity.class);
        returns.findViewById(R.id.tv_tag3).performClick();
        ListView departments = RootApp.list(returns, R.id.lv_returned_report);
        assertTrue(RootApp.await(() -> RootApp.texts(departments).contains("销售部")));
        assertTrue(RootApp.texts(RootApp.row(departments, "销售部")).toString(), RootApp.texts(RootApp.row(departments, "销售部")).contains("8.40"));
        assertEquals("销售部", JSON.parseObject(RootApp.contentOnServer("report/return_report?dimension=department")).getJSONArray("rsReturnList").getJSONObject(0).getString("name"));

        // 品牌排行: 清泉 2整2散
        shell.findViewById(R.id.tv_report).performClick();
        RootApp.settle();
        ListView brands = RootApp.list(RootApp.openFrom(shell, R.id.tr_brand_ranking, RankingActivity.class), R.id.lv_report_rank);
        assertTrue(RootApp.await(() -> RootApp.texts(brands).contains("清泉")));
        // The brand row nets each line by its own size: 2 whole and 9 loose, less 7 loose, gives
        // 2整2散.
        assertTrue(RootApp.texts(RootApp.row(brands, "清泉")).toString(), RootApp.texts(RootApp.row(brands, "清泉")).contains("2整2散"));

        // 客户排行: 幸福超市 owes 60.00, its debt on the stand-in
        ListView customers = RootApp.list(RootApp.openFrom(shell, R.id.tr_customer_rank, RankingActivity.class), R.id.lv_report_rank);
        assertTrue(RootApp.await(() -> RootApp.texts(customers).contains("幸福超市")));
        assertEquals("60.00", ((TextView) RootApp.row(customers, "幸福超市").findViewById(R.id.tv_now_arrears)).getText().toString());
        assertEquals(0, new BigDecimal(60).compareTo(JSON.parseObject(RootApp.contentOnServer("customer/ec000000000000000000000000000001")).getBigDecimal("debtMoney")));

        // 客户分析: 幸福超市's 已出库未收款 on the stand-in nets the return, 60
        assertEquals(0, new BigDecimal(60).compareTo(JSON.parseObject(RootApp.contentOnServer("report/customer_analysis?customerId=ec000000000000000000000000000001")).getBigDecimal("shippedOrderMoney")));
        // 经营月报's 已出库实时欠款 and 逾期应收's 当前欠款 of 幸福超市 net the return too
        assertEquals(0, new BigDecimal(60).compareTo(JSON.parseObject(RootApp.contentOnServer("report/business_analysis_report/financeList")).getBigDecimal("shippedOrderMoney")));
        // The first overdue entry is expected to be 幸福超市, with its receivable already netted to
        // 60.
        JSONObject overdue = JSON.parseObject(RootApp.contentOnServer("report/overdue_account/customer")).getJSONArray("rsOverdueAccount").getJSONObject(0);
        assertEquals("幸福超市", overdue.getString("name"));
        assertEquals(0, new BigDecimal(60).compareTo(overdue.getBigDecimal("receivableMoney")));
    }

    // ------------------------------------------------------------------------------------------

    /** The salesman bills at 幸福超市 in the app a truck sale of water and a return, each as typed with its keys. */
    private static void billInTheApp(int[] sale, int... returned) throws Exception {
        // The sign-in at the customer is set before logging in, and the bills below are made
        // there.
        RootApp.signedInAt(SALESMAN, "ec000000000000000000000000000001");
        Activity salesman = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // The order tab and then the customer tab are opened, each followed by settle, before
        // billing starts.
        salesman.findViewById(R.id.tv_order).performClick();
        RootApp.settle();
        salesman.findViewById(R.id.tv_customer).performClick();
        RootApp.settle();
        // The sale is billed first with false and then the return with true, each typed with its
        // own key ids.
        OrderStockAndPreOrderTest.bill(salesman, false, sale);
        OrderStockAndPreOrderTest.bill(salesman, true, returned);
    }

    /** A signed sales order of the customer billed by the operator on the day, with its money, receipt and cost. */
    private static String order(String customer, String operator, String date, String code, String money, String received, String cost,
                                String... more) throws Exception {
        // The LinkedHashMap keeps the defaults' order, and a pair in more with the same key
        // replaces the default value in place. For example, "status", "approved" replaces
        // "signed". An odd-length more throws on pairs[i + 1].
        java.util.Map<String, String> fields = new java.util.LinkedHashMap<>();
        // The defaults make a signed, non-return sales order shipped on its order date, with
        // receivable equal to total, from 一号车仓.
        String[] given = {"customer", customer, "code", code, "type", "salesOrder", "status", "signed", "isReturn", "0",
                "orderDate", date, "shipDate", date, "totalMoney", money, "receivableMoney", money, "receiptMoney", received,
                "totalCost", cost, "operator", operator, "deliveryWarehouse", "一号车仓"};
        for (String[] pairs : new String[][]{given, more}) {
            for (int i = 0; i < pairs.length; i += 2) {
                fields.put(pairs[i], pairs[i + 1]);
            }
        }
        // The map is flattened back to alternating keys and values for createOnServer.
        List<String> all = new java.util.ArrayList<>();
        fields.forEach((k, v) -> {
            all.add(k);
            all.add(v);
        });
        // The returned id is what line() and the tests take as the order.
        return RootApp.createOnServer(BOSS, "order", all.toArray(new String[0]));
    }

    /** A line of the order: the quantity of the goods in bottles, its money and unit cost. */
    private static void line(String order, String goods, String qty, String money, String cost) throws Exception {
        // The quantity and the sale quantity are both in 瓶, so the line needs no unit conversion;
        // it is not a gift.
        RootApp.createOnServer(BOSS, "order_dtl", "order", order, "goods", goods, "qty", qty, "unit", "瓶", "sale_qty", qty,
                "sale_unit", "瓶", "money", money, "cost_price", cost, "is_gift", "0");
    }

    /**
     * The current time is given in milliseconds as a string, the date form the seeded records use.
     */
    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Noon of the last day of last month. */
    private static String lastMonth() {
        // On 15 March, setting the day to 1 gives 1 March, and subtracting a day gives the last
        // day of February at hour 12. In January, the result is 31 December of the previous year.
        // Minutes and seconds are left at their current values.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return String.valueOf(c.getTimeInMillis());
    }
}
