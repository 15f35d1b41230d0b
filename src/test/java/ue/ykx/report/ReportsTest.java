package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.me.ReportFormsActivity;

/**
 * The report screens open from where the app opens them (the boss shell's home tiles and report
 * tab, the salesman's report list, and the report screens' own detail links), load from the
 * backend stand-in and show their figures without an error.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Backend.start(port);
        SQLiteOpenHelper.getInstance(app);
        SQLiteOpenHelper.cleanDb();
        new Urls("http://127.0.0.1:" + port);
        HttpUtils.refresh(app);
    }

    @After
    public void tearDown() {
        PrincipalUtils.logout(app);
        Backend.stop();
    }

    @Test
    public void theBossHomeTilesOpenTheirReports() throws Exception {
        signIn("13800000002");
        Activity shell = open(new Intent(app, MainBossActivity.class));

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
        openAll(shell, tiles);
    }

    @Test
    public void theBossReportTabRowsOpenTheirReports() throws Exception {
        signIn("13800000002");
        Activity shell = open(new Intent(app, MainBossActivity.class));
        shell.findViewById(R.id.tv_report).performClick();
        settle();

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
        signIn("13800000001");
        Activity forms = open(new Intent(app, ReportFormsActivity.class));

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
        signIn("13800000002");
        Activity analysis = open(new Intent(app, BusinessAnalysisReportActivity.class));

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

    // ------------------------------------------------------------------------------------------

    /** As LoginActivity: log in with the seeded account, keep it, then the full sync. */
    private void signIn(String mobile) {
        LoginAsyncTaskResult login = run(new LoginAsyncTask(app, mobile, "123456"));
        assertEquals(AsyncTaskResult.SUCCESS, login.getStatus());
        PrincipalUtils.save(app, login.getEnterpriseUsers()[0], false);
        AsyncTaskResult sync = run(new SyncAsyncTask(app, true));
        assertEquals(sync.getMessage(), AsyncTaskResult.SUCCESS, sync.getStatus());
    }

    /** Opens every screen of the list from the given one; fails naming each screen that did not open cleanly. */
    private void openAll(Activity from, Object[][] entries) throws Exception {
        List<String> failures = new ArrayList<>();
        for (Object[] entry : entries) {
            try {
                openFrom(from, (Integer) entry[0], (Class<?>) entry[1]);
            } catch (Throwable e) {
                failures.add(app.getResources().getResourceEntryName((Integer) entry[0]) + " -> "
                        + ((Class<?>) entry[1]).getSimpleName() + ": " + e);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /** Clicks the view on the screen, then opens the screen it starts, which must be the expected one. */
    private Activity openFrom(Activity from, int viewId, Class<?> expected) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        from.findViewById(viewId).performClick();
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(app.getResources().getResourceEntryName(viewId) + " started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity opened = open(next);
        TextView title = opened.findViewById(R.id.txt_title);
        assertTrue(expected.getSimpleName() + " has no title", title != null && title.getText().length() > 0);
        return opened;
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper while the screen's loads come back from the backend stand-in. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private static <R extends AsyncTaskResult> R run(BaseAsyncTask<?> task) {
        final AtomicReference<AsyncTaskResult> delivered = new AtomicReference<>();
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                delivered.set(result);
            }
        });
        task.execute();
        long end = System.currentTimeMillis() + 60000;
        while (delivered.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no result delivered", delivered.get());
        return (R) delivered.get();
    }
}
