package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ue.core.report.vo.SaleTotalOrderVo;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.SelectSalesmanFragment;

/**
 * 客户分析 counts an order past due as 经营月报 does, once its customer's credit days
 * have passed since it was billed and while it still owes; its overdue days are the days past them.
 * 客户分析报表 reports the customer and salesman it is opened for or given.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerAnalysisOverdueTest {

    private static final String BOSS = "13800000002";
    private static final String PEACE = "ec000000000000000000000000000002";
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
     * 平安便利店 (30 credit days), with no due dates as the app bills: 30 unpaid from 45 days ago, 20 paid
     * from 45 days ago, 40 unpaid from 10 days ago. 账款 shows 逾期未收款 30 and one row, 15 days past due;
     * 客户分析报表 shows 逾期应收 30.00. 顺达商行 (10 credit days, 孙业务's) owes 20 from 15 days ago: its
     * 客户分析报表 shows 20.00, with 张业务 picked 0.00, and with 孙业务 picked after him his customers' 20.00.
     */
    @Test
    public void theOverdueOfACustomerIsWhatStillOwesPastItsCreditDays() throws Exception {
        long now = System.currentTimeMillis();
        ProfitOverdueAndVisitsTest.order("XS-A1", PEACE, 0, now - 45 * DAY, "30", "0", null, "3", "6");
        ProfitOverdueAndVisitsTest.order("XS-A2", PEACE, 0, now - 45 * DAY, "20", "20", null, "2", "6");
        ProfitOverdueAndVisitsTest.order("XS-A3", PEACE, 0, now - 10 * DAY, "40", "0", null, "4", "6");
        String sun = RootApp.createOnServer(BOSS, "enterprise_user", "name", "孙业务", "role", "salesman", "status", "incumbency");
        String shunda = RootApp.createOnServer(BOSS, "customer", "name", "顺达商行", "status", "enabled", "salesman", sun, "credit_days", "10");
        RootApp.createOnServer(BOSS, "order", "code", "XS-B1", "customer", shunda, "type", "salesOrder", "status", "signed", "isReturn", "0",
                "orderDate", String.valueOf(now - 15 * DAY), "receivableMoney", "20", "receiptMoney", "0", "operator", sun);

        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity report = AnalysisReportsTest.valueAnalysis(shell, "平安便利店");
        assertTrue(RootApp.text(report, R.id.txt_overdue_receivable),
                RootApp.await(() -> "30.00".equals(RootApp.text(report, R.id.txt_overdue_receivable))));
        assertEquals(0, new BigDecimal(30).compareTo(ReceivablesAndProfitRulesTest.onServer("report/customer_analysis?customerId=" + PEACE).getBigDecimal("overdueMoney")));
        Activity other = AnalysisReportsTest.valueAnalysis(shell, "顺达商行");
        for (String[] step : new String[][]{{null, "20.00"}, {"张业务", "0.00"}, {"孙业务", "20.00"}}) {
            if (step[0] != null) {
                pickSalesman(other, step[0]);
            }
            assertTrue(RootApp.text(other, R.id.txt_overdue_receivable),
                    RootApp.await(() -> step[1].equals(RootApp.text(other, R.id.txt_overdue_receivable))));
        }
        assertEquals("全部", RootApp.text(other, R.id.txt_customer_name));
        assertEquals(0, new BigDecimal(20).compareTo(ReceivablesAndProfitRulesTest.onServer("report/customer_analysis?salemanId=" + sun).getBigDecimal("overdueMoney")));

        Activity analysis = AnalysisReportsTest.customerAnalysis(shell, "平安便利店");
        analysis.findViewById(R.id.tv_accounts).performClick();
        RootApp.settle();
        ListView rows = RootApp.list(analysis, R.id.lv_customer_analysis_accounts);
        assertTrue(RootApp.await(() -> RootApp.itemRow(rows, SaleTotalOrderVo.class, o -> "XS-A1".equals(o.getCode())) >= 0));
        // the screen writes its amounts as integers (formatAmount); the list lies below the screen's height
        assertEquals("30", RootApp.text(analysis, R.id.txt_overdue_accounts_receivable));
        assertEquals(1, rows.getCount());
        List<String> row = RootApp.texts(rows.getAdapter().getView(0, null, rows));
        assertEquals(row.toString(), Arrays.asList("XS-A1", "30", "15天"), row.subList(row.size() - 3, row.size()));
        JSONArray listed = ReceivablesAndProfitRulesTest.onServer("report/customer_analysis/lists?reportType=receivable&customerId=" + PEACE).getJSONArray("lists");
        assertEquals(listed.toString(), 1, listed.size());
        assertEquals(15, listed.getJSONObject(0).getIntValue("overdueDay"));
    }

    /** Picks the salesman on the report screen's 业务员 (its SelectSalesmanFragment). */
    private static void pickSalesman(Activity report, String name) throws Exception {
        report.findViewById(R.id.txt_salesman).performClick();
        RootApp.settle();
        Fragment picker = report.getFragmentManager().findFragmentByTag(SelectSalesmanFragment.class.getName() + "SelectSalesmanManager");
        ListView salesmen = ((PullToRefreshSwipeMenuListView) picker.getView().findViewById(R.id.lv_select_customer)).getRefreshableView();
        assertTrue(RootApp.await(() -> RootApp.userRow(salesmen, name) >= 0));
        int at = RootApp.userRow(salesmen, name);
        salesmen.performItemClick(salesmen.getAdapter().getView(at, null, salesmen), at, 0);
    }
}
