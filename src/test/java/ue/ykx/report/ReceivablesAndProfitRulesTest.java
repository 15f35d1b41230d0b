package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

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
 * The boss's receivables count the orders from shipment on, as the customers' debt does; 本月毛利 is
 * the month's gross profit, fees not taken off; 经营月报's overdue customers are those whose orders
 * still owe; and the fee report's sales base leaves the opening-balance orders out.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivablesAndProfitRulesTest {

    private static final String BOSS = "13800000002";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String HAPPY = "ec000000000000000000000000000001";
    private static final String SAFE = "ec000000000000000000000000000002";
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
     * Of a shipped order owing 80, a signed one owing 30 and an approved, unshipped one
     * owing 120, all past their credit days, 应收汇总 (its month, its day and the day's orders) and the
     * overdue report's 当前欠款 count the 110 that the 应收总额 tile and the customer's debt show.
     */
    @Test
    public void receivablesAndOverdueCountTheOrdersFromShipmentOn() throws Exception {
        long past = System.currentTimeMillis() - 40 * DAY;
        order("XS-S1", SAFE, "salesOrder", "shipped", past, "80", "0", "0", null);
        order("XS-S2", SAFE, "salesOrder", "signed", past, "50", "20", "0", null);
        order("XS-S3", SAFE, "salesOrder", "approved", past, "120", "0", "0", null);
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        assertTrue(RootApp.await(() -> RootApp.text(shell, R.id.txt_now_arrears_money).endsWith("110.00")));
        assertEquals(0, new BigDecimal("110").compareTo(onServer("customer/" + SAFE).getBigDecimal("debtMoney")));

        // the tile opens 应收汇总: the month owes 110; its day 2 orders owing 110 of 130; the day lists those two
        Activity collect = RootApp.openFrom(shell, R.id.layout_out_of_account_receivable, ReceivableCollectReportActivity.class);
        assertEquals("0.0110万", RootApp.text(collect, R.id.txt_all_receivable));
        ExpandableListView months = ((PullToRefreshExpandableListView) collect.findViewById(R.id.lv_receivable_collect)).getRefreshableView();
        View month = months.getChildAt(0);
        assertTrue(RootApp.texts(month).toString(), RootApp.texts(month).contains("110.00"));
        months.performItemClick(month, 0, months.getItemIdAtPosition(0));
        assertTrue(RootApp.await(() -> months.getCount() == 2));
        RootApp.settle();
        View day = months.getChildAt(1);
        assertTrue(RootApp.texts(day).toString(), RootApp.texts(day).containsAll(Arrays.asList("2", "110.00", "130.00")));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        months.performItemClick(day, 1, months.getItemIdAtPosition(1));
        Activity orders = RootApp.openNext("the day", DaySaleActivity.class);
        assertEquals("2", RootApp.text(orders, R.id.txt_entry_num));
        List<String> listed = RootApp.texts(orders);
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("XS-S1", "XS-S2")));
        assertFalse(listed.contains("XS-S3"));

        // the overdue report: 销售部 is overdue 110 and owes 110 now, in 2 orders
        Activity overdue = RootApp.openFrom(shell, R.id.layout_overdue_receivable, OverdueAccountsActivity.class);
        ListView rows = overdue.findViewById(R.id.hierarchy_main);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("销售部")));
        assertEquals(Arrays.asList("＞", "销售部", "110.00", "110.00", "2笔"), RootApp.texts(RootApp.row(rows, "销售部")));
        assertEquals("2", RootApp.text(overdue, R.id.txt_overdue_num));
    }

    /**
     * 李业务, a 业务员 with no department, owes 45 past due and 16 not yet due; 张业务 (销售部) 80
     * past due. The overdue report's [无部门] row is overdue 45 and owes 61 now, his own debt.
     */
    @Test
    public void anOperatorWithNoDepartmentOwesHisOwnDebtInTheOverdueReport() throws Exception {
        long now = System.currentTimeMillis();
        order("XS-N1", SAFE, "salesOrder", "signed", now - 40 * DAY, "80", "0", "0", null);
        String li = RootApp.createOnServer(BOSS, "enterprise_user", "name", "李业务", "role", "salesman", "status", "incumbency");
        for (String[] bill : new String[][]{{"XS-N2", "45", String.valueOf(now - 40 * DAY)}, {"XS-N3", "16", String.valueOf(now)}}) {
            RootApp.createOnServer(BOSS, "order", "code", bill[0], "customer", SAFE, "type", "salesOrder", "status", "signed", "isReturn", "0",
                    "orderDate", bill[2], "receivableMoney", bill[1], "receiptMoney", "0", "operator", li);
        }
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        Activity overdue = RootApp.openFrom(shell, R.id.layout_overdue_receivable, OverdueAccountsActivity.class);
        ListView rows = overdue.findViewById(R.id.hierarchy_main);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("[无部门]")));
        assertEquals(Arrays.asList("45.00", "61.00", "1笔"), RootApp.texts(RootApp.row(rows, "[无部门]")).subList(2, 5));
        JSONObject none = onServer("report/overdue_account/saleman?dimension=department").getJSONArray("rsOverdueAccount").getJSONObject(1);
        assertEquals(0, new BigDecimal(61).compareTo(none.getBigDecimal("receivableMoney")));
    }

    /**
     * This month 幸福超市 paid its order of 96 (cost 60) in full and 平安便利店 owes its
     * order of 140 (cost 89), both due five days ago, and 140 billed 35 days ago, five days past its
     * 30 credit days; 幸福超市 has an opening order of 700 and
     * 平安便利店 a display fee of 25 (and one of 5 rejected). 本月毛利 is 87 and 本月费用 25; 逾期客户排行
     * lists 平安便利店 alone; the fee report's sales base is 236, so the fee is 10.59% of it.
     */
    @Test
    public void theMonthsProfitOverdueCustomersAndFeeBaseCountWhatTheyMean() throws Exception {
        long now = System.currentTimeMillis();
        order("XS-P1", HAPPY, "salesOrder", "signed", now, "96", "96", "60", now - 5 * DAY);
        order("XS-P2", SAFE, "salesOrder", "signed", now, "140", "0", "89", now - 5 * DAY);
        order("XS-P3", SAFE, "salesOrder", "signed", now - 35 * DAY, "140", "0", "89", null);
        order("QC-P1", HAPPY, "beginSalesOrder", "signed", now, "700", "0", "0", null);
        RootApp.createOnServer(BOSS, "fee", "customer", SAFE, "customerName", "平安便利店", "categoryName", "陈列费", "status", "approved",
                "money", "25", "applyDate", String.valueOf(now), "goodsBrandName", "香脆");
        RootApp.createOnServer(BOSS, "fee", "customer", SAFE, "customerName", "平安便利店", "categoryName", "陈列费", "status", "unapproved",
                "money", "5", "applyDate", String.valueOf(now));
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);

        // 本月毛利: 236 sold at a cost of 149, the fee of 25 shown apart
        assertTrue(RootApp.text(shell, R.id.txt_purity_profits_money),
                RootApp.await(() -> RootApp.text(shell, R.id.txt_purity_profits_money).equals("¥" + money(87))));
        assertEquals("¥" + money(25), RootApp.text(shell, R.id.txt_fee_money));
        assertEquals(0, new BigDecimal("87").compareTo(onServer("report").getBigDecimal("monthPofit")));
        assertEquals(0, new BigDecimal("25").compareTo(onServer("report").getBigDecimal("monthFeeMoney")));

        // the fee report (customer and factory fees): 25 on the 236 shipped
        Activity fees = RootApp.openFrom(shell, R.id.layout_fee, FeeReportActivity.class);
        ListView feeRows = RootApp.list(fees, R.id.lv_fee_report);
        List<String> shipped = Arrays.asList(money(25), money(236), money(new BigDecimal("10.59")) + "%");
        assertTrue(RootApp.await(() -> RootApp.texts(feeRows).contains("陈列费")));
        assertTrue(RootApp.texts(feeRows).toString(), RootApp.texts(RootApp.row(feeRows, "陈列费")).containsAll(shipped));
        fees.findViewById(R.id.tv_tag3).performClick();
        RootApp.settle();
        assertTrue(RootApp.texts(feeRows).toString(), RootApp.texts(RootApp.row(feeRows, "陈列费")).containsAll(shipped));

        // 经营月报's 逾期客户排行: 平安便利店 owes 140 (0.01 in ten thousands), five days past due; 幸福超市 owes nothing
        shell.findViewById(R.id.tv_report).performClick();
        RootApp.settle();
        Activity monthly = RootApp.openFrom(shell, R.id.tr_business_analysis_report, BusinessAnalysisReportActivity.class);
        ListView overdue = RootApp.list(monthly, R.id.lv_rs_overdue_account);
        assertTrue(RootApp.await(() -> RootApp.texts(overdue).contains("1.平安便利店")));
        assertEquals(Arrays.asList("1.平安便利店", NumberFormatUtils.formatToGroupThousandDecimal(new BigDecimal(140), false), "5"), RootApp.texts(RootApp.row(overdue, "1.平安便利店")));
        assertFalse(RootApp.texts(overdue).toString(), RootApp.texts(overdue).toString().contains("幸福超市"));
        assertEquals(1, onServer("report/business_analysis_report/financeList").getJSONArray("rsOverdueAccountList").size());
    }

    // ------------------------------------------------------------------------------------------

    static JSONObject onServer(String path) {
        return JSON.parseObject(RootApp.contentOnServer(path));
    }

    private static String money(int value) {
        return money(new BigDecimal(value));
    }

    private static String money(BigDecimal value) {
        return NumberFormatUtils.formatToSmartGroupThousandDecimal(value);
    }

    /** An order of 张业务 on the stand-in of the type and status, billed (and shipped) on the day, due on the given day if any. */
    private static void order(String code, String customer, String type, String status, long date, String money, String received,
                              String cost, Long due) throws Exception {
        RootApp.createOnServer(BOSS, "order", "code", code, "customer", customer, "type", type, "status", status, "isReturn", "0",
                "orderDate", String.valueOf(date), "shipDate", "approved".equals(status) ? "" : String.valueOf(date),
                "preReceiptDate", due == null ? "" : String.valueOf(due), "totalQty", "1", "totalMoney", money,
                "receivableMoney", money, "receiptMoney", received, "totalCost", cost, "operator", SALESMAN_ID, "operatorName", "张业务");
    }
}
