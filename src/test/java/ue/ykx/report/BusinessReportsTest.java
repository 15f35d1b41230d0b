package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;

/**
 * The boss's business reports (经营月报 and its details) follow the orders the test bills: the month's
 * sales, the change on last month and the customers that grew or fell, the debts and the overdue ones;
 * another month shows that month's figures, an overdue customer's row opens its orders, the unsalable
 * goods are those that sold nothing in the month, and the year-on-year icon praises growth and warns of a fall. The
 * business overview (经营报表) shows the period's sales, costs and fees.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessReportsTest {

    private static final String BOSS = "13800000002";
    private static final String HAPPY = "ec000000000000000000000000000001";
    private static final String PEACE = "ec000000000000000000000000000002";
    private static final String WATER = "e8000000000000000000000000000001";
    private static final String CHIPS = "e8000000000000000000000000000003";

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theMonthlyBusinessReportFollowsTheMonthsOrdersAndDebts() throws Exception {
        long now = System.currentTimeMillis();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.DAY_OF_MONTH, -20);
        // this month 幸福超市 buys 100 (last month 60) and 平安便利店 40 (last month 50); with 15 credit days last month's are overdue
        for (String customer : new String[]{HAPPY, PEACE}) {
            RootApp.createOnServer(BOSS, "customer/" + customer, "customerJson", "{\"creditDays\":15}");
        }
        RootApp.orderOnServer("XS0101", HAPPY, now, "100", WATER, "10", "6");
        RootApp.orderOnServer("XS0102", PEACE, now, "40", CHIPS, "4", "3");
        RootApp.orderOnServer("XS0091", HAPPY, lastMonth.getTimeInMillis(), "60", WATER, "6", "6");
        RootApp.orderOnServer("XS0092", PEACE, lastMonth.getTimeInMillis(), "50", CHIPS, "5", "3");

        RootApp.createOnServer(BOSS, "receipt", "customer", HAPPY, "code", "SK0101", "receiptDate", String.valueOf(now),
                "receiptMoney", "30", "operator", "e1000000000000000000000000000001");
        RootApp.createOnServer(BOSS, "fee", "customer", HAPPY, "categoryName", "陈列费", "status", "approved",
                "money", "20", "applyDate", String.valueOf(now));

        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);
        Activity report = RootApp.openFrom(shell, R.id.tr_business_analysis_report, BusinessAnalysisReportActivity.class);
        assertTrue(RootApp.await(() -> "140.00".equals(RootApp.text(report, R.id.txt_order_money))));
        assertEquals("68.00", RootApp.text(report, R.id.txt_gross_profit_margin));
        assertTrue(RootApp.text(report, R.id.txt_sales_rose_increase_decrease).endsWith("：30"));
        assertTrue(RootApp.text(report, R.id.txt_rose_growth_customer).endsWith("：1"));
        assertTrue(RootApp.text(report, R.id.txt_rose_glide_customer).endsWith("：1"));
        assertEquals("30.00", RootApp.text(report, R.id.txt_receipts_money));
        assertEquals("250.00", RootApp.text(report, R.id.txt_now_arrears));
        assertEquals("110.00", RootApp.text(report, R.id.txt_overdue_receivable));

        // last month: its own sales, all grown on the month before
        report.findViewById(R.id.iv_time_select).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(RootApp.await(() -> "110.00".equals(RootApp.text(report, R.id.txt_order_money))));
        assertTrue(RootApp.text(report, R.id.txt_sales_rose_increase_decrease).endsWith("：110"));
        assertTrue(RootApp.text(report, R.id.txt_rose_growth_customer).endsWith("：2"));
        assertEquals("0.00", RootApp.text(report, R.id.txt_receipts_money));

        // the month's sales by customer against the month before (all customers, not only those that grew or fell)
        Activity sales = RootApp.openFrom(report, R.id.sales_rose_increase_decrease_detail, BusinessReportSaleDetailActivity.class);
        ListView byCustomer = RootApp.list(sales, R.id.lv_sale_detail);
        assertTrue(RootApp.await(() -> RootApp.texts(byCustomer).contains("1.幸福超市") && RootApp.texts(byCustomer).contains("2.平安便利店")));

        // the overdue customers, and one of them's orders owing past due (not this month's)
        Activity overdue = RootApp.openFrom(report, R.id.txt_overdue_receivable_detail, BusinessReportFindOverdueOutReceiptDetailActivity.class);
        ListView customers = RootApp.list(overdue, R.id.lv_sale_detail);
        assertTrue(RootApp.await(() -> RootApp.texts(customers).contains("2.平安便利店")));
        assertEquals("110.00", RootApp.text(overdue, R.id.txt_overdue_receivable));
        int happy = RootApp.texts(customers.getChildAt(0)).contains("1.幸福超市") ? 0 : 1;
        Activity orders = RootApp.openRow(customers, happy + customers.getHeaderViewsCount(), BusinessReportOverdueDetailActivity.class);
        ListView rows = RootApp.list(orders, R.id.lv_overdue_detail);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("XS0091")));
        assertEquals("160.00", RootApp.text(orders, R.id.txt_now_arrears));
        RootApp.row(rows, "XS0091");
        assertFalse(RootApp.texts(rows).contains("XS0101"));

        // the month's unsalable goods: the stocked ones that sold nothing in it
        Activity unsalable = RootApp.openFrom(report, R.id.txt_unsalable_days_detail, BusinessReportStockRateDetailActivity.class);
        ListView goods = RootApp.list(unsalable, R.id.lv_stock_rate_detail);
        assertTrue(RootApp.await(() -> RootApp.texts(goods).contains("清泉绿茶500ml")));
        assertFalse(RootApp.texts(goods).contains("清泉矿泉水550ml"));
        assertFalse(RootApp.texts(goods).contains("香脆薯片70g"));

        // 经营报表 of this month (sales 140 at a cost of 72, a fee of 20), then of last month (110 at 51)
        Activity manage = RootApp.openFrom(shell, R.id.tr_business_report, BusinessReportActivity.class);
        assertEquals("140.00", RootApp.text(manage, R.id.txt_sales_order_amount));
        assertEquals("72.00", RootApp.text(manage, R.id.txt_tag8));
        assertEquals("20.00", RootApp.text(manage, R.id.txt_tag12));
        assertEquals("48.00", RootApp.text(manage, R.id.txt_tag14));
        manage.findViewById(R.id.iv_time_select).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.tv_last_month).performClick();
        assertTrue(RootApp.await(() -> "110.00".equals(RootApp.text(manage, R.id.txt_sales_order_amount))));
        assertEquals("51.00", RootApp.text(manage, R.id.txt_tag8));
        assertEquals("0.00", RootApp.text(manage, R.id.txt_tag12));
        assertEquals("59.00", RootApp.text(manage, R.id.txt_tag14));
    }

    /**
     * With the year-on-year bounds Q 10 and P 30, this month's 150 against 100 a year before (up 50%)
     * shows praise, and last month's 20 against 100 (down 80%) the exclamation mark.
     */
    @Test
    public void theYearOnYearIconPraisesGrowthAndWarnsOfAFall() throws Exception {
        RootApp.createOnServer(BOSS, "setting", "code", "intervalParamQ", "value", "10");
        RootApp.createOnServer(BOSS, "setting", "code", "intervalParamP", "value", "30");
        Calendar now = Calendar.getInstance();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.DAY_OF_MONTH, -20);
        RootApp.orderOnServer("XS0101", HAPPY, now.getTimeInMillis(), "150", WATER, "15", "6");
        RootApp.orderOnServer("XS0091", HAPPY, lastMonth.getTimeInMillis(), "20", WATER, "2", "6");
        now.add(Calendar.YEAR, -1);
        lastMonth.add(Calendar.YEAR, -1);
        RootApp.orderOnServer("XS0001", HAPPY, now.getTimeInMillis(), "100", WATER, "10", "6");
        RootApp.orderOnServer("XS0002", HAPPY, lastMonth.getTimeInMillis(), "100", WATER, "10", "6");
        lastMonth.add(Calendar.YEAR, 1);

        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);
        Activity report = RootApp.openFrom(shell, R.id.tr_business_analysis_report, BusinessAnalysisReportActivity.class);
        assertTrue(RootApp.await(() -> "150.00".equals(RootApp.text(report, R.id.txt_order_money))));
        assertEquals(R.mipmap.icon_praise, yearOnYearIcon(report));

        report.findViewById(R.id.iv_time_select).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(RootApp.await(() -> "20.00".equals(RootApp.text(report, R.id.txt_order_money))));
        assertEquals(R.mipmap.icon_exclamation_mark, yearOnYearIcon(report));
    }

    /** The year-on-year icon's drawable, or 0 when it is hidden. */
    private static int yearOnYearIcon(Activity report) {
        return report.findViewById(R.id.v_sales_tb_increase_decrease_rate).getVisibility() != View.VISIBLE ? 0
                : shadowOf(((ImageView) report.findViewById(R.id.iv_sales_tb_increase_decrease_rate)).getDrawable()).getCreatedFromResId();
    }

    /** The business overview keeps the brand picked when another period is chosen. */
    @Test
    public void theBusinessReportKeepsItsBrandForAnotherPeriod() throws Exception {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.DAY_OF_MONTH, -20);
        RootApp.orderOnServer("XS0101", HAPPY, System.currentTimeMillis(), "100", WATER, "10", "6");
        RootApp.orderOnServer("XS0091", HAPPY, lastMonth.getTimeInMillis(), "60", WATER, "6", "6");
        RootApp.orderOnServer("XS0092", PEACE, lastMonth.getTimeInMillis(), "50", CHIPS, "5", "3");

        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);
        Activity manage = RootApp.openFrom(shell, R.id.tr_business_report, BusinessReportActivity.class);
        assertTrue(RootApp.await(() -> "100.00".equals(RootApp.text(manage, R.id.txt_tag4))));
        RootApp.pick(manage, R.id.txt_goods_brand_name, "清泉");
        assertEquals("清泉", RootApp.text(manage, R.id.txt_goods_brand_name));
        manage.findViewById(R.id.iv_time_select).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.tv_last_month).performClick();
        assertTrue(RootApp.await(() -> !"100.00".equals(RootApp.text(manage, R.id.txt_tag4))));
        assertEquals("60.00", RootApp.text(manage, R.id.txt_tag4));
        assertEquals("清泉", RootApp.text(manage, R.id.txt_goods_brand_name));
    }
}
