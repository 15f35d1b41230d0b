package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.me.ReportFormsActivity;

/**
 * The receipt and debt reports as the salesman and the boss see them, each figure computed
 * from receipts, pre-receipts, orders and account flows that the test makes on the stand-in: a
 * month's receipts, its days and a day's receipts; a customer's unpaid and overdue orders; today's
 * receipts per salesman and each cash account's flow in the period.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsAndDebtsReportsTest {

    private static final String SALESMAN = "13800000001";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String BOSS = "13800000002";
    private static final String CUSTOMER_ID = "ec000000000000000000000000000002";
    private static final String CUSTOMER = "平安便利店";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** The receipt collect sums a month's receipts and pre-receipts, its days, and a day lists its receipts. */
    @Test
    public void aMonthsReceiptsShowInTheReceiptCollectItsDaysAndTheDaysReceipts() throws Exception {
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_me);
        receipt(SALESMAN, "SK2302A", day(2023, 2, 10), "320", "300", "20", null);
        receipt(SALESMAN, "SK2302B", day(2023, 2, 11), "200", "200", "0", null);
        receipt(SALESMAN, "SK2303A", day(2023, 3, 6), "90", "90", "0", null);
        RootApp.createOnServer(SALESMAN, "pre_receipt", "customer", CUSTOMER_ID, "code", "YS2302A", "status", "finished",
                "preReceiptDate", String.valueOf(day(2023, 2, 10)), "preReceiptMoney", "500", "balance", "500",
                "operator", SALESMAN_ID);

        // as the me tab's 报表 opens the report list
        Activity forms = RootApp.openFrom(shell, R.id.layout_report_forms, ReportFormsActivity.class);
        Activity collect = RootApp.openFrom(forms, R.id.layout_receipt_collect, ReceiptCollectReportActivity.class);
        ExpandableListView months = ((PullToRefreshExpandableListView) collect.findViewById(R.id.lv_receipt_collect)).getRefreshableView();
        // February: receivable 520, pre-receipts 500, net receipts 500, fee 20; March its own 90
        assertEquals(figures("2023年", "2月", "收款金额：", "520.00", "预收款：", "500.00", "净收款：", "500.00", "费用抵扣：", "20.00"),
                RootApp.texts(RootApp.row(months, "2月")).subList(0, 10));
        assertEquals(figures("2023年", "3月", "收款金额：", "90.00", "预收款：", "0.00", "净收款：", "90.00", "费用抵扣：", "0.00"),
                RootApp.texts(RootApp.row(months, "3月")).subList(0, 10));

        // the month opens on its days: the 11th and the 10th
        View february = RootApp.row(months, "2月");
        int position = months.getPositionForView(february);
        months.performItemClick(february, position, months.getItemIdAtPosition(position));
        assertTrue(RootApp.await(() -> months.getCount() == 4));
        int tenth = months.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
        months.setSelection(tenth);
        RootApp.settle(2);
        assertEquals(figures("11", "200.00", "0.00", "200.00"),
                tail(RootApp.texts(months.getChildAt(tenth - 1 - months.getFirstVisiblePosition())), 4));
        View tenthRow = months.getChildAt(tenth - months.getFirstVisiblePosition());
        assertEquals(figures("10", "320.00", "500.00", "300.00"), RootApp.texts(tenthRow));

        // the day lists its one receipt
        shadowOf(app).clearNextStartedActivities();
        months.performItemClick(tenthRow, tenth, months.getItemIdAtPosition(tenth));
        Activity day = RootApp.openNext("the 10th", DayReceiptActivity.class);
        List<String> shown = RootApp.texts(day);
        assertEquals("1", RootApp.text(day, R.id.txt_entry_num));
        assertTrue(shown.toString(), shown.containsAll(figures("平安便利店", "2023-02-10", "SK2302A", "300.00", "张业务", "20.00")));
        assertFalse(shown.contains("SK2302B"));
    }

    /** A customer's unpaid orders by month in its receivables, and the overdue ones in the overdue report and its order list. */
    @Test
    public void aCustomersUnpaidOrdersShowInItsReceivablesAndTheOverdueOnesInTheOverdueReport() throws Exception {
        Activity shell = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        long now = System.currentTimeMillis();
        order("XS2302A", day(2023, 2, 10), "signed", "1000", "400");
        order("XS2302B", day(2023, 2, 20), "shipped", "600", "0");
        order("XS2302C", day(2023, 2, 21), "finished", "300", "300");
        order("XS0001", now - 2 * 86400000L, "approved", "250", "50");
        RootApp.createOnServer(SALESMAN, "pre_receipt", "customer", CUSTOMER_ID, "code", "YS0001", "status", "finished",
                "preReceiptDate", String.valueOf(now), "preReceiptMoney", "500", "balance", "300", "operator", SALESMAN_ID);

        // the customer hub's receivables: owed 600 + 600 in February 2023 (the paid order owes nothing); the approved,
        // unshipped order of this month owes nothing yet
        shell.findViewById(R.id.tv_customer).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        ListView customers = RootApp.list(shell, R.id.lv_customer);
        shadowOf(app).clearNextStartedActivities();
        RootApp.row(customers, CUSTOMER).findViewById(R.id.tv_more).performClick();
        // with location on, the hub opens once the location deviation setting is read
        RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity more = RootApp.openNext("更多", ue.ykx.customer.CustomerMoreActivity.class);
        Activity receivables = RootApp.openFrom(more, R.id.tv_select_receivable, ReceivableCollectReportActivity.class);
        List<String> shown = RootApp.texts(receivables);
        assertTrue(shown.toString(), java.util.Collections.indexOfSubList(shown, figures("2023年2月", "应收金额：", "1,200.00")) >= 0);
        assertFalse(shown.toString(), shown.contains(new java.text.SimpleDateFormat("yyyy年M月").format(now - 2 * 86400000L)));
        // owed 1200 less the pre-receipt balance 300
        assertEquals("0.1200万", RootApp.text(receivables, R.id.txt_all_receivable));
        assertEquals("0.0300万", RootApp.text(receivables, R.id.txt_pre_balance));
        assertEquals("0.0900万", RootApp.text(receivables, R.id.txt_contacts_balance));

        // overdue (past the 30 credit days): the two February orders that still owe
        shell.findViewById(R.id.tv_me).performClick();
        RootApp.settle();
        Activity forms = RootApp.openFrom(shell, R.id.layout_report_forms, ReportFormsActivity.class);
        Activity overdue = RootApp.openFrom(forms, R.id.layout_overdue_receivable, OverdueAccountsActivity.class);
        ListView rows = RootApp.list(overdue, R.id.lv_orverdue_accounts);
        View row = RootApp.row(rows, CUSTOMER);
        assertEquals(figures(CUSTOMER, "¥1,200.00", "¥1,200.00", "2笔"), tail(RootApp.texts(row), 4));
        assertEquals("2", RootApp.text(overdue, R.id.txt_overdue_num));

        // its orders, each with its due date and the days past it
        Activity orders = RootApp.openRow(rows, rows.getPositionForView(row), DaySaleActivity.class);
        shown = RootApp.texts(orders);
        long days = (now - day(2023, 2, 10)) / 86400000L - 30;
        assertTrue(shown.toString(), java.util.Collections.indexOfSubList(shown,
                figures("XS2302A", "2023-02-10", "应收日期：", "2023-03-12", "逾期金额：", "600.00", "逾期天数：", String.valueOf(days))) >= 0);
        assertTrue(shown.toString(), shown.contains("XS2302B"));
        assertFalse(shown.contains("XS2302C"));
        assertFalse(shown.contains("XS0001"));
    }

    /** The boss's receipts per salesman and per customer, and each cash account's receipts, payments and balance of the period. */
    @Test
    public void theBossSeesTodaysReceiptsPerSalesmanAndEachAccountsFlowOfThePeriod() throws Exception {
        Activity shell = RootApp.logIn(BOSS, "123456", ue.ykx.MainBossActivity.class);
        // the enterprise's seeded cash account
        String account = "f7500000000000000000000000000001";
        long now = System.currentTimeMillis();
        String paid = RootApp.createOnServer(SALESMAN, "order", "customer", CUSTOMER_ID, "code", "XS0001", "type", "salesOrder",
                "status", "signed", "orderDate", String.valueOf(now), "totalMoney", "400", "totalCost", "300",
                "receivableMoney", "400", "receiptMoney", "300", "operator", SALESMAN_ID);
        String receipt = receipt(SALESMAN, "SK0001", now, "300", "300", "0", account);
        RootApp.createOnServer(SALESMAN, "order_receipt", "order", paid, "receipt", receipt, "currentReceiptMoney", "300");
        receipt(SALESMAN, "SK0002", now - 86400000L, "100", "100", "0", account);
        RootApp.createOnServer(BOSS, "fee", "customer", CUSTOMER_ID, "categoryName", "陈列费", "status", "finished", "money", "50",
                "account", account, "payDate", String.valueOf(now));

        // today's 300 (in ten thousands), by salesman, then by customer; yesterday's 100
        Activity receipts = RootApp.openFrom(shell, R.id.layout_today_rec, ReceiptReportActivity.class);
        ListView rows = RootApp.list(receipts, R.id.lv_receipt_report);
        assertEquals("0.0300万", RootApp.text(receipts, R.id.txt_receipt_total));
        // the order it paid earns 100 on 400: the 300 received carry 75, a quarter
        assertEquals(figures("张业务", "0.03", "0.01", "25.00%"), RootApp.texts(RootApp.row(rows, "张业务")));
        receipts.findViewById(R.id.tv_right).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        assertEquals(figures(CUSTOMER, "0.03"), RootApp.texts(RootApp.row(rows, CUSTOMER)).subList(0, 2));
        receipts.findViewById(R.id.tv_tag1).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        assertEquals("0.0100万", RootApp.text(receipts, R.id.txt_receipt_total));

        // the account opens on today: in 300, out 50, balance 350; so does its today tab; yesterday: in 100, balance 100
        Activity money = RootApp.openFrom(shell, R.id.layout_out_of_now_sum_of_money, SumOfMoneyReportActivity.class);
        ExpandableListView accounts = ((PullToRefreshExpandableListView) money.findViewById(R.id.lv_list)).getRefreshableView();
        assertEquals(figures("现金", "300.00", "50.00", "350.00"), RootApp.texts(RootApp.row(accounts, "现金")));
        money.findViewById(R.id.tv_today).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        View row = RootApp.row(accounts, "现金");
        assertEquals(figures("现金", "300.00", "50.00", "350.00"), RootApp.texts(row));
        // its detail: opening 100, sales receipts 300, fees 50, closing 350
        int position = accounts.getPositionForView(row);
        accounts.performItemClick(row, position, accounts.getItemIdAtPosition(position));
        RootApp.settleFor(RootApp.SETTLE);
        List<String> detail = RootApp.texts(accounts);
        for (List<String> figure : java.util.Arrays.asList(figures("期初金额：", "100.00", "销售收款：", "300.00"),
                figures("费用支出：", "50.00"), figures("结存余额：", "350.00"))) {
            assertTrue(detail.toString(), java.util.Collections.indexOfSubList(detail, figure) >= 0);
        }
        money.findViewById(R.id.tv_yesterday).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        assertEquals(figures("现金", "100.00", "0.00", "100.00"), RootApp.texts(RootApp.row(accounts, "现金")));
    }

    // ------------------------------------------------------------------------------------------

    /** A receipt of the customer on the stand-in, taken by the user's salesman at the time, into the account if given. */
    private String receipt(String mobile, String code, long date, String receivable, String money, String fee, String account) throws Exception {
        if (account == null) {
            return RootApp.createOnServer(mobile, "receipt", "customer", CUSTOMER_ID, "code", code, "status", "finished",
                    "receiptDate", String.valueOf(date), "receivableMoney", receivable, "receiptMoney", money, "feeMoney", fee,
                    "operator", SALESMAN_ID);
        } else {
            return RootApp.createOnServer(mobile, "receipt", "customer", CUSTOMER_ID, "code", code, "status", "finished",
                    "receiptDate", String.valueOf(date), "receivableMoney", receivable, "receiptMoney", money, "feeMoney", fee,
                    "operator", SALESMAN_ID, "account", account, "accountMoney", money);
        }
    }

    /** A sales order of the customer on the stand-in, billed by the salesman on the day, with its receivable and what was received. */
    private void order(String code, long date, String status, String receivable, String received) throws Exception {
        RootApp.createOnServer(SALESMAN, "order", "customer", CUSTOMER_ID, "code", code, "type", "salesOrder", "status", status,
                "orderDate", String.valueOf(date), "totalQty", "10", "totalMoney", receivable, "totalCost", "0",
                "receivableMoney", receivable, "receiptMoney", received, "operator", SALESMAN_ID);
    }

    private static List<String> figures(String... texts) {
        return java.util.Arrays.asList(texts);
    }

    /** The last n texts. */
    private static List<String> tail(List<String> texts, int n) {
        return texts.subList(texts.size() - n, texts.size());
    }

    /** Ten in the morning of the day. */
    private static long day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 10, 0);
        return c.getTimeInMillis();
    }
}
