/*
 * Checks that the boss's monthly report (BusinessAnalysisReportActivity), its overdue drill-down
 * and its payback ranking agree with each other and with the server. Each test seeds orders or
 * receipts on the backend started in setUp, logs in as the boss, walks the screens and waits for
 * the expected text. It then checks the same figure on the server's
 * report/business_analysis_report/financeList endpoint. Overdue orders are seeded through
 * ProfitOverdueAndVisitsTest.order with no due date, so the overdue days can only come from the
 * customer's credit days.
 */
package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.common.util.NumberFormatUtils;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;

/**
 * 经营月报 and its 逾期明细 count an order past due as 逾期应收 does, once its customer's credit
 * days have passed since it was billed, a customer's the longest overdue first; 回款客户排行 lists only
 * the customers that paid in the month.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyReportOverdueTest {

    /**
     * Login of the boss account, used both to log in and as the owner of every record created on
     * the server.
     */
    private static final String BOSS = "13800000002";
    /**
     * Operator id put on the seeded receipts.
     */
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    /**
     * Customer that the screens show as 幸福超市; the payback test checks this id against the ranked
     * 幸福超市 row.
     */
    private static final String HAPPY = "ec000000000000000000000000000001";
    private static final String SAFE = "ec000000000000000000000000000002";
    /**
     * Goods id put on the orders made with RootApp.orderOnServer.
     */
    private static final String WATER = "e8000000000000000000000000000001";
    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000); every seeded date is now minus a whole number
     * of these.
     */
    private static final long DAY = 86400000L;

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /**
     * 幸福超市 (30 credit days) owes 60 billed 45 days ago, with no due date as the app bills it;
     * 平安便利店 owes 40 billed 10 days ago. 逾期应收 and 经营月报 both show 60, 幸福超市 alone, 15 days past due.
     */
    @Test
    public void theMonthlyReportsOverdueIsPastTheCreditDaysAsTheOverdueTileIs() throws Exception {
        // Taken once, so every order date and every expected count of overdue days is measured
        // from the same instant.
        long now = System.currentTimeMillis();
        // Billed 45 days ago against 30 credit days, so it is 45 − 30 = 15 days past due, with all
        // 60 still owed because 0 has been received.
        ProfitOverdueAndVisitsTest.order("XS-D1", HAPPY, 0, now - 45 * DAY, "60", "0", null, "6", "6");
        // Billed only 10 days ago, this order must stay out of every overdue figure; the
        // assertFalse checks below confirm that.
        RootApp.orderOnServer("XS-D2", SAFE, now - 10 * DAY, "40", WATER, "4", "6");

        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        // The home tile writes its amount with the smart thousands formatter and a ¥ prefix, so
        // the expected text is built with that same formatter rather than written as a literal.
        String tile = "¥" + NumberFormatUtils.formatToSmartGroupThousandDecimal(new BigDecimal(60));
        // The tile's current text is the failure message, so a mismatch shows what the screen
        // actually showed.
        assertTrue(RootApp.text(shell, R.id.txt_overdue_receivable_money),
                RootApp.await(() -> tile.equals(RootApp.text(shell, R.id.txt_overdue_receivable_money))));
        // The monthly report row sits on the report tab, so that tab has to be selected before
        // openFrom can find the row.
        shell.findViewById(R.id.tv_report).performClick();
        RootApp.settle();
        Activity monthly = RootApp.openFrom(shell, R.id.tr_business_analysis_report, BusinessAnalysisReportActivity.class);
        // The monthly report writes its amounts with two decimals.
        assertTrue(RootApp.await(() -> "60.00".equals(RootApp.text(monthly, R.id.txt_overdue_receivable))));
        ListView ranking = RootApp.list(monthly, R.id.lv_rs_overdue_account);
        assertTrue(RootApp.await(() -> RootApp.texts(ranking).contains("1.幸福超市")));
        // An overdue ranking row reads: rank-prefixed name, the amount in the list's own format,
        // then days past due (45 − 30 = 15).
        assertEquals(Arrays.asList("1.幸福超市", NumberFormatUtils.formatToGroupThousandDecimal(new BigDecimal(60), false), "15"), RootApp.texts(RootApp.row(ranking, "1.幸福超市")));
        assertFalse(RootApp.texts(ranking).toString(), RootApp.texts(ranking).toString().contains("平安便利店"));
        // The amounts are compared with compareTo, so 60 and 60.00 from the server both pass.
        assertEquals(0, new BigDecimal(60).compareTo(ReceivablesAndProfitRulesTest.onServer("report/business_analysis_report/financeList").getBigDecimal("overdueMoney")));

        Activity overdue = RootApp.openFrom(monthly, R.id.txt_overdue_receivable_detail, BusinessReportFindOverdueOutReceiptDetailActivity.class);
        ListView customers = RootApp.list(overdue, R.id.lv_sale_detail);
        assertTrue(RootApp.await(() -> RootApp.texts(customers).contains("1.幸福超市")));
        assertEquals("60.00", RootApp.text(overdue, R.id.txt_overdue_receivable));
        assertFalse(RootApp.texts(customers).toString(), RootApp.texts(customers).toString().contains("平安便利店"));
        // The row's position among the list's visible children is the index handed to openRow.
        Activity orders = RootApp.openRow(customers, customers.indexOfChild(RootApp.row(customers, "1.幸福超市")), BusinessReportOverdueDetailActivity.class);
        ListView rows = RootApp.list(orders, R.id.lv_overdue_detail);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("XS-D1")));
        // The order row shows the same 15 days past due as the ranking does.
        assertTrue(RootApp.texts(RootApp.row(rows, "XS-D1")).toString(), RootApp.texts(RootApp.row(rows, "XS-D1")).contains("15"));
    }

    /** 幸福超市 owes two orders past due, 15 and 30 days: its 逾期明细 opens with the longer first, as its overdue-days arrow shows. */
    @Test
    public void aCustomersOverdueOrdersOpenLongestOverdueFirst() throws Exception {
        // XS-D1 is 45 − 30 = 15 days past due.
        long now = System.currentTimeMillis();
        ProfitOverdueAndVisitsTest.order("XS-D1", HAPPY, 0, now - 45 * DAY, "60", "0", null, "6", "6");
        // XS-D3 is 60 − 30 = 30 days past due, so it is the longer of the two and must be listed
        // first.
        ProfitOverdueAndVisitsTest.order("XS-D3", HAPPY, 0, now - 60 * DAY, "30", "0", null, "3", "6");
        // The detail screen is opened straight from an Intent, so the session is signed in first
        // instead of going through the report screens.
        RootApp.signIn(BOSS);
        // The screen is given the customer id and display name as extras, which would otherwise
        // come from the tapped row.
        Activity orders = RootApp.open(new Intent(RuntimeEnvironment.getApplication(), BusinessReportOverdueDetailActivity.class)
                .putExtra("customer_id", HAPPY).putExtra("customer_name", "幸福超市"));
        ListView rows = RootApp.list(orders, R.id.lv_overdue_detail);
        // Waiting for XS-D1 to appear is what marks the list as loaded.
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("XS-D1")));
        List<String> texts = RootApp.texts(rows);
        // The check fails if XS-D3 is missing or if it appears after XS-D1.
        assertTrue(texts.toString(), texts.indexOf("XS-D3") >= 0 && texts.indexOf("XS-D3") < texts.indexOf("XS-D1"));
    }

    /** 幸福超市 paid 30 this month, 平安便利店 10 forty days ago: 回款客户排行 lists 幸福超市 alone, with its 30. */
    @Test
    public void thePaybackRankingListsOnlyTheCustomersThatPaidInTheMonth() throws Exception {
        long now = System.currentTimeMillis();
        // Both orders are billed now, so neither customer is past due; only their receipts set
        // them apart.
        RootApp.orderOnServer("XS-H1", HAPPY, now, "100", WATER, "10", "6");
        RootApp.orderOnServer("XS-H2", SAFE, now, "40", WATER, "4", "6");
        RootApp.createOnServer(BOSS, "receipt", "customer", HAPPY, "code", "SK-H1", "receiptDate", String.valueOf(now),
                "receiptMoney", "30", "operator", SALESMAN_ID);
        // Forty days is longer than any month, so this receipt always falls before the first day
        // of the current month.
        RootApp.createOnServer(BOSS, "receipt", "customer", SAFE, "code", "SK-H2", "receiptDate", String.valueOf(now - 40 * DAY),
                "receiptMoney", "10", "operator", SALESMAN_ID);

        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);
        Activity monthly = RootApp.openFrom(shell, R.id.tr_business_analysis_report, BusinessAnalysisReportActivity.class);
        ListView payback = RootApp.list(monthly, R.id.lv_money_back_customer);
        assertTrue(RootApp.await(() -> RootApp.texts(payback).contains("1.幸福超市")));
        assertTrue(RootApp.texts(RootApp.row(payback, "1.幸福超市")).contains(NumberFormatUtils.formatToGroupThousandDecimal(new BigDecimal(30), false)));
        assertFalse(RootApp.texts(payback).toString(), RootApp.texts(payback).toString().contains("平安便利店"));
        // The first ranked entry must be 幸福超市 with the 30 it paid.
        JSONObject ranked = ReceivablesAndProfitRulesTest.onServer("report/business_analysis_report/financeList").getJSONArray("moneyBackCustomerList").getJSONObject(0);
        assertEquals(HAPPY, ranked.getString("id"));
        assertEquals(0, new BigDecimal(30).compareTo(ranked.getBigDecimal("totalReceiptMoney")));
        // The list is fetched again and must hold exactly one customer, which shows 平安便利店's
        // receipt is excluded.
        assertEquals(1, ReceivablesAndProfitRulesTest.onServer("report/business_analysis_report/financeList").getJSONArray("moneyBackCustomerList").size());
    }
}
