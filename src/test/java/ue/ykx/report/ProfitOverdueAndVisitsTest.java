/*
 * Checks three things on the boss's screens: the month's gross profit with returns netted off, the
 * overdue detail lists of the monthly report, and the visit count on staff analysis. The tests
 * seed data on the backend, log in as the boss and wait for the expected text on each screen. The
 * static order helper at the end builds a signed order with one detail line.
 * MonthlyReportOverdueTest and CustomerAnalysisOverdueTest use it too, so it must only be called
 * once the backend is running.
 */
package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ue.core.common.util.NumberFormatUtils;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.SelectSalesmanFragment;

/**
 * The month's gross profit is one figure on the boss home, 经营月报 and 经营概况, returns
 * netted; 经营月报's overdue details list only the customers that owe past due or paid in the month, and
 * a customer's only its orders owing past due; 员工分析's 效率 counts the salesman's visits.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfitOverdueAndVisitsTest {

    private static final String BOSS = "13800000002";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String HAPPY = "ec000000000000000000000000000001";
    private static final String SAFE = "ec000000000000000000000000000002";
    /**
     * Customer that the overdue list shows as 阳光便利店.
     */
    private static final String SUN = "ec000000000000000000000000000003";
    private static final String WATER = "e8000000000000000000000000000001";
    private static final long DAY = 86400000L;

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** 10 water sold for 100 (cost 60) and 2 returned for 20 (cost 12) this month: 毛利 32 on all three screens. */
    @Test
    public void theMonthsGrossProfitNetsTheReturnOnTheThreeScreens() throws Exception {
        long now = System.currentTimeMillis();
        // Cost is 10 × 6 = 60, so this sale alone yields 100 − 60 = 40.
        order("XS-G1", HAPPY, 0, now, "100", "0", now, "10", "6");
        // A return (isReturn 1) of 20 at cost 2 × 6 = 12 takes 20 − 12 = 8 off, so the net profit
        // is 40 − 8 = 32.
        order("TH-G1", HAPPY, 1, now, "20", "0", null, "2", "6");
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        String home = "¥" + NumberFormatUtils.formatToSmartGroupThousandDecimal(new BigDecimal(32));
        assertTrue(RootApp.text(shell, R.id.txt_purity_profits_money),
                RootApp.await(() -> home.equals(RootApp.text(shell, R.id.txt_purity_profits_money))));

        shell.findViewById(R.id.tv_report).performClick();
        RootApp.settle();
        Activity monthly = RootApp.openFrom(shell, R.id.tr_business_analysis_report, BusinessAnalysisReportActivity.class);
        // The order amount is the 100 of sales alone; only the profit nets the return.
        assertTrue(RootApp.await(() -> "100.00".equals(RootApp.text(monthly, R.id.txt_order_money))));
        assertEquals("32.00", RootApp.text(monthly, R.id.txt_gross_profit_margin));

        Activity manage = RootApp.openFrom(shell, R.id.tr_business_report, BusinessReportActivity.class);
        assertTrue(RootApp.await(() -> "100.00".equals(RootApp.text(manage, R.id.txt_sales_order_amount))));
        // tag8 is the netted cost, 60 − 12 = 48, and tag9 is the profit, 80 − 48 = 32.
        assertEquals("48.00", RootApp.text(manage, R.id.txt_tag8));
        assertEquals("32.00", RootApp.text(manage, R.id.txt_tag9));
    }

    /**
     * 幸福超市 owes 50 five days past due, paid an order due 15 days ago and owes 40 due in 29 days;
     * 平安便利店 paid its past-due order; 阳光便利店 owes 30 not yet due and paid 10 this month. The overdue
     * details list 幸福超市 and 阳光便利店; 幸福超市's orders are the one owing 50.
     */
    @Test
    public void theOverdueDetailsListWhatIsOwedPastDue() throws Exception {
        long now = System.currentTimeMillis();
        // Due 5 days ago with nothing received, so it is past due and owes 50.
        order("XS-O1", HAPPY, 0, now - 35 * DAY, "50", "0", now - 5 * DAY, "5", "6");
        // Past due but fully paid (30 of 30), so it owes nothing.
        order("XS-O2", HAPPY, 0, now - 45 * DAY, "30", "30", now - 15 * DAY, "3", "6");
        // Due in 29 days, so it is not yet past due.
        order("XS-O3", HAPPY, 0, now, "40", "0", now + 29 * DAY, "4", "6");
        // Paid in full, so 平安便利店 has nothing overdue and no receipt this month.
        order("XS-O4", SAFE, 0, now - 45 * DAY, "20", "20", now - 15 * DAY, "2", "6");
        // Not due yet; 阳光便利店 qualifies only through the receipt created below.
        order("XS-O5", SUN, 0, now, "30", "0", now + 29 * DAY, "3", "6");
        RootApp.createOnServer(BOSS, "receipt", "customer", SUN, "code", "SK-O1", "receiptDate", String.valueOf(now),
                "receiptMoney", "10", "operator", SALESMAN_ID);

        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);
        Activity monthly = RootApp.openFrom(shell, R.id.tr_business_analysis_report, BusinessAnalysisReportActivity.class);
        Activity overdue = RootApp.openFrom(monthly, R.id.txt_overdue_receivable_detail, BusinessReportFindOverdueOutReceiptDetailActivity.class);
        ListView customers = RootApp.list(overdue, R.id.lv_sale_detail);
        assertTrue(RootApp.await(() -> RootApp.texts(customers).contains("1.幸福超市")));
        // 阳光便利店 is listed second even though none of its orders is past due, because it paid this
        // month.
        assertTrue(RootApp.texts(customers).toString(), RootApp.texts(customers).contains("2.阳光便利店"));
        assertFalse(RootApp.texts(customers).toString(), RootApp.texts(customers).toString().contains("平安便利店"));

        Activity orders = RootApp.openRow(customers, customers.indexOfChild(RootApp.row(customers, "1.幸福超市")), BusinessReportOverdueDetailActivity.class);
        ListView rows = RootApp.list(orders, R.id.lv_overdue_detail);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("XS-O1")));
        // Among 幸福超市's orders only XS-O1 owes past its due date.
        assertFalse(RootApp.texts(rows).toString(), RootApp.texts(rows).contains("XS-O2") || RootApp.texts(rows).contains("XS-O3"));
    }

    /** 张业务 plans visits to 幸福超市 and 平安便利店 today: his 效率 shows 计划拜访 2次. */
    @Test
    public void theStaffEfficiencyCountsTheSalesmansVisits() throws Exception {
        long now = System.currentTimeMillis();
        // One visit per customer for the same salesman and the same day gives the expected 2.
        for (String customer : new String[]{HAPPY, SAFE}) {
            // The visits are created under another login, not the boss's.
            RootApp.createOnServer("13800000001", "customer_visit",
                    "customerVisitJson", "{\"salesmanId\":\"" + SALESMAN_ID + "\",\"visitDate\":" + now + ",\"type\":\"customer\"}",
                    "customerVisitDtlsJson", "[{\"customer\":\"" + customer + "\",\"visitDate\":" + now + "}]");
        }
        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);
        // Tapping staff analysis first opens the salesman picker, found by its fragment tag.
        shell.findViewById(R.id.tr_staff_analysis).performClick();
        RootApp.settle();
        Fragment picker = shell.getFragmentManager().findFragmentByTag(SelectSalesmanFragment.class.getName() + "SelectSalesmanManager");
        ListView salesmen = ((PullToRefreshSwipeMenuListView) picker.getView().findViewById(R.id.lv_select_customer)).getRefreshableView();
        assertTrue(RootApp.await(() -> RootApp.texts(salesmen).contains("张业务")));
        View zhang = RootApp.row(salesmen, "张业务");
        // Opening the picked salesman's row leads to StaffAnalysisActivity.
        Activity staff = RootApp.openRow(salesmen, salesmen.indexOfChild(zhang), StaffAnalysisActivity.class);
        staff.findViewById(R.id.tv_customer_efficiency).performClick();
        // The await result is ignored; the null check covers the view not yet being inflated after
        // the tab is clicked, and the assertEquals below reports the real text if it does not
        // match.
        RootApp.await(() -> staff.findViewById(R.id.txt_plan_visit) != null && "2次".equals(RootApp.text(staff, R.id.txt_plan_visit)));
        assertEquals("2次", RootApp.text(staff, R.id.txt_plan_visit));
    }

    // ------------------------------------------------------------------------------------------

    /** A signed order of 张业务 (a return when isReturn is 1) with one line of water, billed on the day, due on the given day if any. */
    static void order(String code, String customer, int isReturn, long date, String money, String received, Long due,
                              String qty, String costPrice) throws Exception {
        // Cost is qty × costPrice, for example 10 × 6 = 60; toPlainString keeps the value out of
        // exponent notation.
        String cost = new BigDecimal(qty).multiply(new BigDecimal(costPrice)).toPlainString();
        // isReturn 1 makes the order a returnOrder. orderDate and shipDate are both the given day,
        // and a null due leaves preReceiptDate empty. receivableMoney always equals totalMoney.
        String id = RootApp.createOnServer(BOSS, "order", "code", code, "customer", customer, "type", isReturn == 1 ? "returnOrder" : "salesOrder",
                "status", "signed", "isReturn", String.valueOf(isReturn), "orderDate", String.valueOf(date), "shipDate", String.valueOf(date),
                "preReceiptDate", due == null ? "" : String.valueOf(due), "totalQty", qty, "totalMoney", money, "receivableMoney", money,
                "receiptMoney", received, "totalCost", cost, "operator", SALESMAN_ID, "operatorName", "张业务");
        // The single detail line points at the id returned for the order just created, so the
        // order has to be created first.
        RootApp.createOnServer(BOSS, "order_dtl", "order", id, "goods", WATER, "qty", qty, "saleQty", qty, "money", money,
                "costPrice", costPrice, "isGift", "0");
    }
}
