package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;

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

/**
 * Issue 51 (job 46): 客户分析 counts an order past due as 经营月报 does, once its customer's credit days
 * have passed since it was billed and while it still owes; its overdue days are the days past them.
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
     * 客户分析报表 shows 逾期应收 30.00.
     */
    @Test
    public void theOverdueOfACustomerIsWhatStillOwesPastItsCreditDays() throws Exception {
        long now = System.currentTimeMillis();
        ProfitOverdueAndVisitsTest.order("XS-A1", PEACE, 0, now - 45 * DAY, "30", "0", null, "3", "6");
        ProfitOverdueAndVisitsTest.order("XS-A2", PEACE, 0, now - 45 * DAY, "20", "20", null, "2", "6");
        ProfitOverdueAndVisitsTest.order("XS-A3", PEACE, 0, now - 10 * DAY, "40", "0", null, "4", "6");

        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity report = AnalysisReportsTest.valueAnalysis(shell, "平安便利店");
        assertTrue(RootApp.text(report, R.id.txt_overdue_receivable),
                RootApp.await(() -> "30.00".equals(RootApp.text(report, R.id.txt_overdue_receivable))));
        assertEquals(0, new BigDecimal(30).compareTo(ReceivablesAndProfitRulesTest.onServer("report/customer_analysis").getBigDecimal("overdueMoney")));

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
        JSONArray listed = ReceivablesAndProfitRulesTest.onServer("report/customer_analysis/lists?reportType=receivable").getJSONArray("lists");
        assertEquals(listed.toString(), 1, listed.size());
        assertEquals(15, listed.getJSONObject(0).getIntValue("overdueDay"));
    }
}
