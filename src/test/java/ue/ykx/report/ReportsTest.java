/*
 * Robolectric tests that sign in with one of two account numbers and open report screens in three
 * ways: by clicking a view on an already opened host screen (openAll and openFrom), by launching a
 * built intent through RootApp.open, or by building the activity with a Robolectric controller so
 * its lifecycle can be driven by hand. Every test except the last collects each screen's failure
 * as a line of text and asserts at the end that the list is empty, so one run names every screen
 * that broke rather than stopping at the first. Each test runs between startBackend in setUp and
 * stopBackend in tearDown.
 */
package ue.ykx.report;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ue.core.common.util.DateUtils;
import ue.core.report.vo.FeeReportVo;
import ue.core.report.vo.SalemanDetailVo;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.me.ReportFormsActivity;

/**
 * The report screens open from where the app opens them (the boss shell's home tiles and report
 * tab, the salesman's report list, the report screens' own detail links, and with the extras their
 * callers hand them), load from the backend stand-in without an error and show their title.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Application context used to build every explicit intent and to turn view ids back into
     * resource entry names in failure messages.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Started before every test, so each test signs in and loads its reports against a backend
        // of its own; JUnit runs the paired tearDown even when a test fails.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theBossHomeTilesOpenTheirReports() throws Exception {
        // Account used by every boss-side test; the salesman test signs in with the other number.
        RootApp.signIn("13800000002");
        Activity shell = RootApp.open(new Intent(app, MainBossActivity.class), RootApp.SETTLE);

        // Each row pairs a clickable view id on the shell with the activity class it must start.
        // One class can sit under several ids, as SaleReportActivity does for layout_today_sale
        // and layout_month_sale, so each entry point is checked on its own.
        Object[][] tiles = {
                {R.id.layout_today_sale, SaleReportActivity.class},
                {R.id.layout_today_rec, ReceiptReportActivity.class},
                {R.id.layout_billing_pr, BillingRateActivity.class},
                {R.id.layout_overdue_receivable, OverdueAccountsActivity.class},
                {R.id.layout_out_of_account_receivable, ReceivableCollectReportActivity.class},
                {R.id.layout_out_of_now_sum_of_money, SumOfMoneyReportActivity.class},
                {R.id.layout_monty_pr, CompleteMonthlyActivity.class},
                {R.id.layout_month_sale, SaleReportActivity.class},
                {R.id.layout_month_rec, ReceiptReportActivity.class},
                {R.id.layout_fee, FeeReportActivity.class},
                {R.id.layout_purity_profits, BusinessReportActivity.class},
                {R.id.layout_returned, ReturnedReportActivity.class},
                {R.id.layout_period_shipment, MonthFinishAndConcurrentComparisonReportActivity.class},
                {R.id.layout_purchasing_schedule, ProcurementObjectivesActivity.class},
        };
        // openAll tries every row even after one fails, then fails once with all of their
        // messages.
        openAll(shell, tiles);
    }

    @Test
    public void theBossReportTabRowsOpenTheirReports() throws Exception {
        RootApp.signIn("13800000002");
        Activity shell = RootApp.open(new Intent(app, MainBossActivity.class), RootApp.SETTLE);
        // The rows below are clicked only after the tv_report tab has been clicked and
        // RootApp.settle() has returned.
        shell.findViewById(R.id.tv_report).performClick();
        RootApp.settle();

        // Four rows expect RankingActivity. Only the class and a non-empty title are checked, so
        // these rows do not tell apart which ranking each one opens.
        Object[][] rows = {
                {R.id.tr_business_report, BusinessReportActivity.class},
                {R.id.tr_business_analysis_report, BusinessAnalysisReportActivity.class},
                {R.id.tr_sales_journal, SalesJournalActivity.class},
                {R.id.tr_shipment_collect, SaleCollectActivity.class},
                {R.id.tr_receipt_collect, ReceiptCollectReportActivity.class},
                {R.id.tr_receivable_collect, ReceivableCollectReportActivity.class},
                {R.id.tr_overdue_accounts, OverdueAccountsActivity.class},
                {R.id.tr_sale_category_statistics, SaleCategoryStatisticsActivity.class},
                {R.id.tr_fee_report, FeeReportActivity.class},
                {R.id.tr_procurement_objectives, ProcurementObjectivesActivity.class},
                {R.id.tr_in_out_stock_collect, InOutStockTotalCollectReportActivity.class},
                {R.id.tr_inentory_analysis, QtyReportActivity.class},
                {R.id.tr_brand_ranking, RankingActivity.class},
                {R.id.tr_sell_rank, RankingActivity.class},
                {R.id.tr_customer_rank, RankingActivity.class},
                {R.id.tr_counterman_rank, RankingActivity.class},
                {R.id.tr_category_analysis, CategoryAnalysisClassificationReportActivity.class},
                {R.id.tr_goods_analysis, CategoryAnalysisClassificationReportActivity.class},
        };
        openAll(shell, rows);
    }

    @Test
    public void theSalesmanReportListOpensItsReports() throws Exception {
        // The other account, used only with ReportFormsActivity.
        RootApp.signIn("13800000001");
        Activity forms = RootApp.open(new Intent(app, ReportFormsActivity.class), RootApp.SETTLE);

        // This list mixes layout_ ids with tr_ ids, and two of the tr_ ids are the same ones the
        // boss report tab uses.
        Object[][] rows = {
                {R.id.layout_shipment_collect, SaleCollectActivity.class},
                {R.id.layout_receivable_collect, ReceivableCollectReportActivity.class},
                {R.id.layout_receipt_collect, ReceiptCollectReportActivity.class},
                {R.id.layout_sale_category_statistics, SaleCategoryStatisticsActivity.class},
                {R.id.layout_customer_rank, RankingActivity.class},
                {R.id.tr_sell_rank, RankingActivity.class},
                {R.id.tr_brand_ranking, RankingActivity.class},
                {R.id.layout_in_out_stock_collect, InOutStockTotalCollectReportActivity.class},
                {R.id.layout_overdue_receivable, OverdueAccountsActivity.class},
        };
        openAll(forms, rows);
    }

    @Test
    public void theBusinessAnalysisDetailLinksOpenTheirDetails() throws Exception {
        RootApp.signIn("13800000002");
        Activity analysis = RootApp.open(new Intent(app, BusinessAnalysisReportActivity.class), RootApp.SETTLE);

        // The links come in pairs, each pair expecting the same detail class, so both entry points
        // into each detail screen are exercised.
        Object[][] links = {
                {R.id.sales_rose_increase_decrease_detail, BusinessReportSaleDetailActivity.class},
                {R.id.txt_tb_glide_customer_detail, BusinessReportSaleDetailActivity.class},
                {R.id.txt_receivable_customer_detail, BusinessReportFindOverdueOutReceiptDetailActivity.class},
                {R.id.txt_overdue_receivable_detail, BusinessReportFindOverdueOutReceiptDetailActivity.class},
                {R.id.txt_inventory_proportion_detail, BusinessReportStockRateDetailActivity.class},
                {R.id.txt_unsalable_days_detail, BusinessReportStockRateDetailActivity.class},
        };
        openAll(analysis, links);
    }

    @Test
    public void theDeeperReportsOpenWithWhatTheirCallersHandThem() throws Exception {
        RootApp.signIn("13800000002");
        // Value objects put as extras under fee_report_details and saleman_detail.
        FeeReportVo fee = new FeeReportVo();
        fee.setName("幸福超市");
        SalemanDetailVo order = new SalemanDetailVo();
        order.setOrderId("eo000000000000000000000000000001");
        order.setCustomerName("幸福超市");
        // Epoch milliseconds from the start of this month to the last second of today. The same
        // two longs are passed under different key pairs (startTime/endTime, begin_date/end_date,
        // start_date/end_date), matching what each screen reads.
        long monthStart = DateUtils.getFirstSecondOfThisMonth().getTime();
        long today = DateUtils.getLastSecondOfToday().getTime();

        // Each intent carries the extras its caller puts (named after the caller).
        Intent[] screens = {
                // FeeReportActivity, a row of the customer fees
                intent(FeeReposrtDetailsActivity.class).putExtra("fee_report_details_key", "customer_fee")
                        .putExtra("fee_report_details", fee).putExtra("screen", 0).putExtra("inside_fee_screen", 0),
                // SaleCategoryStatisticsActivity, a category without sub-categories
                intent(GoodsSaleDetailsReportActivity.class).putExtra("load_type", "category_stock")
                        .putExtra("category_code", "01").putExtra("category_name", "饮料")
                        .putExtra("startTime", monthStart).putExtra("endTime", today),
                // RankingActivity, a customer's receipts
                intent(RankingDetailsActivity.class).putExtra("id", "ec000000000000000000000000000001")
                        .putExtra("rank_type", R.string.customer_receipts_details)
                        .putExtra("begin_date", monthStart).putExtra("end_date", today),
                // GoodsSaleDetailsReportActivity, a goods row
                intent(RankingDetailsActivity.class).putExtra("id", "eg000000000000000000000000000001")
                        .putExtra("rank_type", R.string.sale_details)
                        .putExtra("begin_date", monthStart).putExtra("end_date", today),
                // RankingDetailsActivity, a receipt row and a salesman's order row
                intent(CustomerReceiptDetailActivity.class).putExtra("id", "er000000000000000000000000000001")
                        .putExtra("rank_type", R.string.customer_receipts_list_details),
                intent(SaleDetailsActivity.class).putExtra("saleman_detail", order),
                // InOutStockTotalCollectReportActivity, a goods row
                intent(InOutStockTotalCollectDetailActivity.class).putExtra("goods_name", "清泉矿泉水550ml")
                        .putExtra("start_date", monthStart).putExtra("end_date", today),
                // HomeBossFragment's billing tile when the work summary is denied
                intent(TodayPurchaseActivity.class),
                // TodayPurchaseActivity, an operator row; TodayPurchaseListActivity, an order row
                intent(TodayPurchaseListActivity.class).putExtra("screen", "today").putExtra("dimension", "operator")
                        .putExtra("operator_id", "e1000000000000000000000000000002").putExtra("orerator_name", "王老板"),
                intent(TodayPurchaseListDetailActivity.class).putExtra("purchase_order_id", "ep000000000000000000000000000001"),
                // BusinessReportFindOverdueOutReceiptDetailActivity, an overdue customer
                intent(BusinessReportOverdueDetailActivity.class).putExtra("customer_name", "幸福超市")
                        .putExtra("customer_id", "ec000000000000000000000000000001").putExtra("time_date", monthStart),
                // SaleReportActivity (today, customer dimension) and ReceiptCollectReportActivity (a day)
                intent(DaySaleActivity.class).putExtra("tag", "shipment").putExtra("screen", 45)
                        .putExtra("customer_id", "ec000000000000000000000000000001"),
                intent(DayReceiptActivity.class).putExtra("receipt_total_day", "2024-05-01"),
                // CustomerBossActivity's menu, the logistics function grid
                intent(CustomerAnalysisReportActivity.class).putExtra("type", 125)
                        .putExtra("customer_id", "ec000000000000000000000000000001").putExtra("customer_name", "幸福超市"),
                intent(ThisCarInvoicingActivity.class).putExtra("saleman_id", "e1000000000000000000000000000001"),
                // The salesman picker of the report tab
                intent(GoodsSaleCollectActivity.class).putExtra("saleman_id", "e1000000000000000000000000000001")
                        .putExtra("saleman_name", "张业务"),
                // Nothing opens it; it stands alone
                intent(CustomerReceivableArrearsReportActivity.class),
        };
        // Screens are opened one after another from the same signed-in state; nothing is closed
        // between them.
        List<String> failures = new ArrayList<>();
        for (Intent screen : screens) {
            // Throwable is caught so that the AssertionError from the title check and any
            // exception thrown while opening both become one line of the form "component short
            // class name: error".
            try {
                Activity opened = RootApp.open(screen, RootApp.SETTLE);
                // A layout without txt_title gives null here, which fails the check below as "no
                // title" instead of throwing.
                TextView title = opened.findViewById(R.id.txt_title);
                assertTrue("no title", title != null && title.getText().length() > 0);
            } catch (Throwable e) {
                failures.add(screen.getComponent().getShortClassName() + ": " + e);
            }
        }
        // The joined message is shown only when the list is not empty, one failing screen per
        // line.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    @Test
    public void theAnalysisScreensShowEachOfTheirTabs() throws Exception {
        RootApp.signIn("13800000002");
        // Each host row holds an intent, with the extras keys that activity reads (CUSTOMER_ID,
        // mSalemanId, name/code/id, brandName), followed by the tab view ids to click in order.
        Object[][] hosts = {
                // the pickers of the report tab and of the category/goods and brand choosers
                {intent(CustomerAnalysisActivity.class).putExtra("CUSTOMER_ID", "ec000000000000000000000000000001")
                        .putExtra("CUSTOMER_NAME", "幸福超市"),
                        new int[]{R.id.tv_goods, R.id.tv_benefit, R.id.tv_efficiency, R.id.tv_accounts, R.id.tv_cost,
                                R.id.tv_grow_up, R.id.tv_promotion}},
                {intent(StaffAnalysisActivity.class).putExtra("mSalemanId", "e1000000000000000000000000000001")
                        .putExtra("mSalemanName", "张业务"),
                        new int[]{R.id.tv_customer_goods, R.id.tv_benefit, R.id.tv_customer_efficiency, R.id.tv_grow_up,
                                R.id.tv_customer_promotion, R.id.tv_customer}},
                {intent(CategoryAnalysisActivity.class).putExtra("name", "饮料").putExtra("code", "01"),
                        new int[]{R.id.tv_staff, R.id.tv_benefit, R.id.tv_efficiency, R.id.tv_grow_up, R.id.tv_unsalable,
                                R.id.tv_customer}},
                {intent(GoodsAnalysisActivity.class).putExtra("name", "饮料").putExtra("code", "01")
                        .putExtra("id", "eg000000000000000000000000000001"),
                        new int[]{R.id.tv_staff, R.id.tv_benefit, R.id.tv_efficiency, R.id.tv_grow_up, R.id.tv_goods_price,
                                R.id.tv_customer}},
                {intent(BrandDialysisActivity.class).putExtra("brandName", "清泉"),
                        new int[]{R.id.tv_customer_goods, R.id.tv_staff, R.id.tv_benefit, R.id.tv_customer_efficiency,
                                R.id.tv_grow_up, R.id.tv_customer_promotion, R.id.tv_customer}},
        };
        List<String> failures = new ArrayList<>();
        for (Object[] host : hosts) {
            // The intent's short class name labels every failure from this host, including
            // failures from its tabs.
            Intent intent = (Intent) host[0];
            String name = intent.getComponent().getShortClassName();
            try {
                Activity screen = RootApp.open(intent, RootApp.SETTLE);
                // The tabs are clicked in sequence on the same screen instance, so each tab is
                // checked after the ones before it have already been shown.
                for (int tab : (int[]) host[1]) {
                    try {
                        // A tab id missing from the layout makes findViewById return null. The
                        // resulting exception is recorded against that tab, and the loop goes on
                        // to the next tab.
                        screen.findViewById(tab).performClick();
                        RootApp.settle();
                        // R.id.content must hold at least one child after the click. If it is not
                        // a ViewGroup, the cast throws and that is recorded as this tab's failure.
                        assertTrue("empty tab", ((android.view.ViewGroup) screen.findViewById(R.id.content)).getChildCount() > 0);
                    } catch (Throwable e) {
                        // The tab's resource entry name, for example tv_benefit, names the failing
                        // tab in the message.
                        failures.add(name + " " + app.getResources().getResourceEntryName(tab) + ": " + e);
                    }
                }
            } catch (Throwable e) {
                // Reached only when the screen itself fails to open; in that case none of its tabs
                // are tried.
                failures.add(name + ": " + e);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** Each analysis tab is tapped and the screen left before the reports come back: the tabs left take them without a crash. */
    @Test
    public void theAnalysisTabsTakeTheirLateReportsAfterTheScreenIsLeft() throws Exception {
        RootApp.signIn("13800000002");
        // Same hosts as the previous test, but without the CUSTOMER_NAME and mSalemanName extras
        // and with shorter tab lists.
        Object[][] hosts = {
                {intent(CustomerAnalysisActivity.class).putExtra("CUSTOMER_ID", "ec000000000000000000000000000001"),
                        new int[]{R.id.tv_benefit, R.id.tv_efficiency, R.id.tv_accounts, R.id.tv_cost, R.id.tv_promotion}},
                {intent(StaffAnalysisActivity.class).putExtra("mSalemanId", "e1000000000000000000000000000001"),
                        new int[]{R.id.tv_customer_goods, R.id.tv_benefit, R.id.tv_customer_efficiency, R.id.tv_grow_up,
                                R.id.tv_customer_promotion}},
                {intent(CategoryAnalysisActivity.class).putExtra("name", "饮料").putExtra("code", "01"),
                        new int[]{R.id.tv_staff, R.id.tv_benefit, R.id.tv_efficiency, R.id.tv_grow_up, R.id.tv_unsalable}},
                {intent(GoodsAnalysisActivity.class).putExtra("name", "饮料").putExtra("code", "01")
                        .putExtra("id", "eg000000000000000000000000000001"),
                        new int[]{R.id.tv_staff, R.id.tv_benefit, R.id.tv_efficiency, R.id.tv_grow_up, R.id.tv_goods_price}},
                {intent(BrandDialysisActivity.class).putExtra("brandName", "清泉"),
                        new int[]{R.id.tv_customer_goods, R.id.tv_staff, R.id.tv_benefit, R.id.tv_customer_efficiency,
                                R.id.tv_grow_up, R.id.tv_customer_promotion}},
        };
        // No failure list is kept here: the first exception ends the test, and it passes when
        // nothing throws.
        for (Object[] host : hosts) {
            Intent intent = (Intent) host[0];
            // The class is loaded by name from the intent's component and built with the intent
            // itself. setup() takes it through create, start and resume to a visible state, which
            // gives the test the controller it needs to end the lifecycle later.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            for (int tab : (int[]) host[1]) {
                screen.get().findViewById(tab).performClick();
                // Runs the tab click's pending framework fragment transactions right away, so each
                // tab's fragment is attached before the next click and before the screen is
                // destroyed.
                screen.get().getFragmentManager().executePendingTransactions();
            }
            // The screen is paused, stopped and destroyed before RootApp.settle() runs, so
            // anything that arrives during settle reaches fragments whose host is already gone.
            screen.pause().stop().destroy();
            RootApp.settle();
        }
    }

    // ------------------------------------------------------------------------------------------

    /** Opens every screen of the list from the given one; fails naming each screen that did not open cleanly. */
    private void openAll(Activity from, Object[][] entries) throws Exception {
        // Failure lines read "entry name -> expected class simple name: error".
        List<String> failures = new ArrayList<>();
        for (Object[] entry : entries) {
            try {
                // Rows must hold an Integer id then a Class. A row of the wrong shape throws
                // ClassCastException, which is caught and recorded like any other failure.
                openFrom(from, (Integer) entry[0], (Class<?>) entry[1]);
            } catch (Throwable e) {
                failures.add(app.getResources().getResourceEntryName((Integer) entry[0]) + " -> "
                        + ((Class<?>) entry[1]).getSimpleName() + ": " + e);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** Opens the screen the view starts, which must be the expected one and show a title. */
    private Activity openFrom(Activity from, int viewId, Class<?> expected) throws Exception {
        // RootApp.openFrom is given the expected class; the title check below runs only on the
        // activity it returns.
        Activity opened = RootApp.openFrom(from, viewId, expected);
        TextView title = opened.findViewById(R.id.txt_title);
        // A null or empty txt_title fails with the expected class's simple name in the message.
        assertTrue(expected.getSimpleName() + " has no title", title != null && title.getText().length() > 0);
        return opened;
    }

    /**
     * Builds an explicit intent against the application context for screens launched without a
     * click; callers chain putExtra on the result.
     */
    private Intent intent(Class<?> cls) {
        return new Intent(app, cls);
    }
}
