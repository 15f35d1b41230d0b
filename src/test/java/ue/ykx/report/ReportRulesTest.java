package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ue.core.common.constant.Urls;
import ue.core.common.util.NumberFormatUtils;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.order.BillingActivityEvolution;
import ue.ykx.order.NewFinishActivity;
import ue.ykx.order.OrderStockAndPreOrderTest;
import ue.ykx.util.SelectBrandsActivity;
import ue.ykx.view.DoubleKeyboardFragment;

/**
 * Each report counts the rows its screen means: returns against sales, rejected and opening-balance
 * orders in none; the first loads of the returns and money reports in their period; the category
 * analysis by the category code it is sent, with whole and loose units per goods; and a brand's
 * analysis without the fees that carry no brand.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {

    private static final String BOSS = "13800000002";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String HAPPY = "ec000000000000000000000000000001";
    private static final String SAFE = "ec000000000000000000000000000002";
    private static final String WATER = "e8000000000000000000000000000001";
    private static final String TEA = "e8000000000000000000000000000002";
    private static final String CHIPS = "e8000000000000000000000000000003";
    private static final String CASH = "f7500000000000000000000000000001";

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** A return counts against the sales and never as one; rejected and opening orders count in none. */
    @Test
    public void returnsCountAgainstSalesAndRejectedAndOpeningOrdersInNone() throws Exception {
        long now = System.currentTimeMillis();
        order("XS-R1", HAPPY, "salesOrder", "signed", now, "96", WATER, "48");
        order("XS-R2", SAFE, "salesOrder", "signed", now, "140", CHIPS, "40");
        order("TH-R1", SAFE, "returnOrder", "signed", now, "10", CHIPS, "2");
        order("XS-R3", SAFE, "salesOrder", "rejected", now, "500", CHIPS, "100");
        order("QC-R1", HAPPY, "beginSalesOrder", "signed", now, "700", WATER, "100");
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);

        // the month's sales: the two orders; the return shows under returns
        assertTrue(RootApp.await(() -> "2笔".equals(RootApp.text(shell, R.id.txt_month_shipped_num))));
        assertEquals("¥" + NumberFormatUtils.formatToSmartGroupThousandDecimal(new BigDecimal("236")), RootApp.text(shell, R.id.txt_month_shipped_money));
        assertEquals("1笔", RootApp.text(shell, R.id.txt_month_returned_num));
        JSONObject home = JSON.parseObject(RootApp.contentOnServer("report"));
        assertEquals(0, new BigDecimal("236").compareTo(home.getBigDecimal("monthOrderMoney")));
        // 经营月报's receivables: the two orders' 236 still owed less the 10 the unpaid return owes back
        JSONObject monthly = JSON.parseObject(RootApp.contentOnServer("report/business_analysis_report"));
        assertEquals(0, new BigDecimal("226").compareTo(monthly.getBigDecimal("receivableMoney")));

        // the rankings: 香脆 sold 140 less the return of 10; 张业务 96 + 140 - 10
        shell.findViewById(R.id.tv_report).performClick();
        RootApp.settle();
        Activity brands = RootApp.openFrom(shell, R.id.tr_brand_ranking, RankingActivity.class);
        ListView brandRows = RootApp.list(brands, R.id.lv_report_rank);
        assertTrue(RootApp.await(() -> RootApp.texts(brandRows).contains("香脆")));
        assertTrue(RootApp.texts(RootApp.row(brandRows, "香脆")).toString(), RootApp.texts(RootApp.row(brandRows, "香脆")).contains("130.00"));
        Activity salesmen = RootApp.openFrom(shell, R.id.tr_counterman_rank, RankingActivity.class);
        ListView sellers = RootApp.list(salesmen, R.id.lv_report_rank);
        assertTrue(RootApp.await(() -> RootApp.texts(sellers).contains("张业务")));
        assertTrue(RootApp.texts(RootApp.row(sellers, "张业务")).toString(), RootApp.texts(RootApp.row(sellers, "张业务")).contains("226.00"));

        // the sales journal's billing: the same 226
        Activity journal = RootApp.openFrom(shell, R.id.tr_sales_journal, SalesJournalActivity.class);
        String billed = NumberFormatUtils.formatToSmartGroupThousandDecimalS(new BigDecimal("226"), 4);
        assertTrue(RootApp.await(() -> RootApp.text(journal, R.id.txt_billing).contains(billed)));

        // a return made by REST (stored positive) sold below cost takes its own loss off: 清泉绿茶 6 sold for 18 at a
        // cost of 1 each, 3 returned for 0.50 each: profit 12 less (1.50 - 3) is 13.50; 清泉 109.50 with the water's 96
        order("XS-R4", HAPPY, "salesOrder", "signed", now, "18", TEA, "6", "1");
        order("TH-R2", HAPPY, "returnOrder", "signed", now, "1.5", TEA, "3", "1");
        ListView ranked = RootApp.list(RootApp.openFrom(shell, R.id.tr_brand_ranking, RankingActivity.class), R.id.lv_report_rank);
        assertTrue(RootApp.await(() -> RootApp.texts(ranked).contains("清泉")));
        assertTrue(RootApp.texts(RootApp.row(ranked, "清泉")).toString(), RootApp.texts(RootApp.row(ranked, "清泉")).contains("109.50"));
    }

    /** The returns report opens on this month; the money report on today, without the rows that have no date. */
    @Test
    public void theReturnsAndMoneyReportsOpenOnTheirPeriod() throws Exception {
        long now = System.currentTimeMillis();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        order("TH-F1", SAFE, "returnOrder", "signed", now, "10", CHIPS, "2");
        order("TH-F2", SAFE, "returnOrder", "signed", lastMonth.getTimeInMillis(), "25", CHIPS, "5");
        RootApp.createOnServer(BOSS, "receipt", "customer", SAFE, "code", "SK-F1", "status", "finished", "receiptDate", String.valueOf(now),
                "receiptMoney", "30", "accountMoney", "30", "account", CASH, "operator", SALESMAN_ID);
        RootApp.createOnServer(BOSS, "receipt", "customer", SAFE, "code", "SK-F2", "status", "finished", "receiptDate",
                String.valueOf(now - 86400000L), "receiptMoney", "100", "accountMoney", "100", "account", CASH, "operator", SALESMAN_ID);
        // approved, not paid yet: no pay date
        RootApp.createOnServer(BOSS, "fee", "customer", SAFE, "categoryName", "陈列费", "status", "approved", "money", "37", "account", CASH);
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);

        Activity returns = RootApp.openFrom(shell, R.id.layout_returned, ReturnedReportActivity.class);
        assertTrue(RootApp.await(() -> "1".equals(RootApp.text(returns, R.id.txt_returned_num))));
        assertEquals("¥" + NumberFormatUtils.formatToSmartGroupThousandDecimal(BigDecimal.TEN), RootApp.text(returns, R.id.txt_returned_money));

        // today: in 30, nothing out, balance 130 (yesterday's 100 before it)
        Activity money = RootApp.openFrom(shell, R.id.layout_out_of_now_sum_of_money, SumOfMoneyReportActivity.class);
        ExpandableListView accounts = ((PullToRefreshExpandableListView) money.findViewById(R.id.lv_list)).getRefreshableView();
        assertTrue(RootApp.await(() -> RootApp.texts(accounts).contains("现金")));
        assertEquals(Arrays.asList("现金", "30.00", "0.00", "130.00"), RootApp.texts(RootApp.row(accounts, "现金")));
        JSONObject cash = JSON.parseArray(RootApp.contentOnServer("report/cur_capital")).getJSONObject(0);
        assertEquals(0, BigDecimal.ZERO.compareTo(cash.getBigDecimal("fee")));
    }

    /** A truck sale of 57.60 and a return of 28.80 billed with 现收 in the app count in 实时资金's 现金, 28.80. */
    @Test
    public void theBillingsReceiptsOnTheSpotCountInTheCashAccount() throws Exception {
        RootApp.signedInAt("13800000001", HAPPY);
        Activity salesman = RootApp.logIn("13800000001", "123456", MainActivity.class);
        salesman.findViewById(R.id.tv_order).performClick();
        RootApp.settle();
        salesman.findViewById(R.id.tv_customer).performClick();
        RootApp.settle();
        OrderStockAndPreOrderTest.bill(salesman, false, true, R.id.btn_num2);
        OrderStockAndPreOrderTest.bill(salesman, true, true, R.id.btn_num1);
        assertTrue(RootApp.await(() -> new BigDecimal("28.80").compareTo(JSON.parseArray(RootApp.contentOnServer("report/cur_capital"))
                .getJSONObject(0).getBigDecimal("saleReceipt")) == 0));

        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        ExpandableListView accounts = ((PullToRefreshExpandableListView) RootApp.openFrom(shell, R.id.layout_out_of_now_sum_of_money,
                SumOfMoneyReportActivity.class).findViewById(R.id.lv_list)).getRefreshableView();
        assertTrue(RootApp.await(() -> RootApp.texts(accounts).contains("现金")));
        assertEquals(Arrays.asList("现金", "28.80", "0.00", "28.80"), RootApp.texts(RootApp.row(accounts, "现金")));
    }

    /** The home's 资金余额 is 实时资金's 资金合计: a pre-receipt of 50 three days ago and today's receipt of 30. */
    @Test
    public void theHomesAccountBalanceIsTheMoneyReportsTotal() throws Exception {
        RootApp.createOnServer(BOSS, "pre_receipt", "customer", HAPPY, "status", "finished", "preReceiptDate",
                String.valueOf(System.currentTimeMillis() - 3 * 86400000L), "preReceiptMoney", "50", "balance", "50", "account", CASH, "operator", SALESMAN_ID);
        receipt(SAFE, order("XS-B1", SAFE, "salesOrder", "signed", System.currentTimeMillis(), "30", WATER, "12"), "30");
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);

        String total = "¥" + NumberFormatUtils.formatToSmartGroupThousandDecimal(new BigDecimal("80"));
        assertTrue(RootApp.text(shell, R.id.txt_now_sum_of_money), RootApp.await(() -> total.equals(RootApp.text(shell, R.id.txt_now_sum_of_money))));
        ExpandableListView accounts = ((PullToRefreshExpandableListView) RootApp.openFrom(shell, R.id.layout_out_of_now_sum_of_money,
                SumOfMoneyReportActivity.class).findViewById(R.id.lv_list)).getRefreshableView();
        assertTrue(RootApp.await(() -> RootApp.texts(accounts).contains("资金合计")));
        assertEquals(Arrays.asList("资金合计", "30.00", "0.00", "80.00"), RootApp.texts(RootApp.row(accounts, "资金合计")));
        assertEquals(0, new BigDecimal("80").compareTo(JSON.parseObject(RootApp.contentOnServer("report")).getBigDecimal("accountBalance")));
    }

    /** 实时资金 opened while the server can't be reached shows the load error; its retry loads the accounts. */
    @Test
    public void theMoneyReportsRetryLoadsTheAccounts() throws Exception {
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        String server = Urls.SCHEME_AUTHORITY;
        new Urls("http://127.0.0.1:1");
        Activity money = RootApp.openFrom(shell, R.id.layout_out_of_now_sum_of_money, SumOfMoneyReportActivity.class);
        View retry = money.getWindow().getDecorView().findViewById(R.id.btn_again_load);
        assertTrue(RootApp.await(() -> retry != null && retry.isShown()));
        new Urls(server);
        retry.performClick();
        ExpandableListView accounts = ((PullToRefreshExpandableListView) money.findViewById(R.id.lv_list)).getRefreshableView();
        assertTrue(RootApp.await(() -> RootApp.texts(accounts).contains("现金")));
    }

    /**
     * The day's receipts split by the orders they settle: 57.60 on today's sale less the 28.80 refunded on
     * today's return is 当天出库收款; the 40 on an order of five days ago is 清欠, and 车销交账's 代收; together the 68.80 taken.
     */
    @Test
    public void theDaysReceiptsSplitByTheDateOfTheOrdersTheySettle() throws Exception {
        long now = System.currentTimeMillis();
        receipt(HAPPY, order("XS-S1", HAPPY, "salesOrder", "signed", now, "57.6", WATER, "24"), "57.6");
        receipt(HAPPY, order("TH-S1", HAPPY, "returnOrder", "signed", now, "-28.8", WATER, "12"), "-28.8");
        receipt(SAFE, order("XS-S2", SAFE, "salesOrder", "signed", now - 5 * 86400000L, "100", CHIPS, "20"), "40");
        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);

        Activity journal = RootApp.openFrom(shell, R.id.tr_sales_journal, SalesJournalActivity.class);
        assertTrue(RootApp.await(() -> money("68.80").equals(RootApp.text(journal, R.id.txt_settlement))));
        assertEquals(money("28.80"), RootApp.text(journal, R.id.txt_the_day_of_delivery_and_collection));
        assertEquals(money("40"), RootApp.text(journal, R.id.txt_liquidation));
        // 清欠's list: the one 40 on the old order
        journal.findViewById(R.id.txt_liquidation).performClick();
        RootApp.settle();
        assertTrue(RootApp.texts(RootApp.goodsRow(journal, R.id.lv_sales_journal, "平安便利店")).contains(money("40")));
        assertEquals(1, RootApp.list(journal, R.id.lv_sales_journal).getChildCount());

        // a hand-over from the start of the test on: the receipts in it, the order of five days ago before it
        String filters = "[{\"field\":\"startDate\",\"operator\":\"ge\",\"value\":" + now + "},"
                + "{\"field\":\"endDate\",\"operator\":\"le\",\"value\":" + System.currentTimeMillis() + "},"
                + "{\"field\":\"enterpriseUserId\",\"operator\":\"eq\",\"value\":\"" + SALESMAN_ID + "\"}]";
        JSONObject handOver = JSON.parseObject(RootApp.contentOnServer("report/truck_sale?fieldFilters=" + URLEncoder.encode(filters, "UTF-8")));
        assertEquals(1, handOver.getIntValue("clearReceiptNum"));
        assertEquals(0, new BigDecimal("40").compareTo(handOver.getBigDecimal("clearReceiptMoney")));
        // its printed 清欠清单: that 40, dated as the old order
        JSONArray list = JSON.parseObject(RootApp.contentOnServer("report/truck_sale/clear/receiptList?fieldFilters="
                + URLEncoder.encode(filters, "UTF-8"))).getJSONArray("rsReceiptList");
        assertEquals(1, list.size());
        assertEquals(0, new BigDecimal("40").compareTo(list.getJSONObject(0).getBigDecimal("receiptMoney")));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - 5 * 86400000L)), list.getJSONObject(0).getString("orderDate"));
    }

    /**
     * A 现收 sale of 57.60 with 预收抵扣 20 (of a pre-receipt of three days ago) and a pre-receipt of 15
     * taken today into 现金: 当天出库收款 is the 57.60 the receipt settles, 实收款 the 52.60 taken, the 现金 row too.
     */
    @Test
    public void theDaysMoneyTakenIsWhatTheReceiptsSettleLessTheDeductionsAndThePreReceipts() throws Exception {
        long now = System.currentTimeMillis();
        RootApp.createOnServer(BOSS, "pre_receipt", "customer", HAPPY, "status", "finished", "preReceiptMoney", "50", "balance", "50",
                "preReceiptDate", String.valueOf(now - 3 * 86400000L), "account", CASH, "operator", SALESMAN_ID);
        RootApp.createOnServer(BOSS, "pre_receipt", "customer", SAFE, "status", "finished", "preReceiptMoney", "15", "balance", "15",
                "preReceiptDate", String.valueOf(now), "account", CASH, "operator", SALESMAN_ID);
        RootApp.signedInAt("13800000001", HAPPY);
        Activity salesman = RootApp.logInToTab("13800000001", MainActivity.class, R.id.tv_customer);
        RootApp.goodsRow(salesman, R.id.lv_customer, "幸福超市").findViewById(R.id.tv_order).performClick();
        RootApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity billing = RootApp.openNext("billing", BillingActivityEvolution.class);
        RootApp.goodsRow(billing, R.id.lv_order, "清泉矿泉水550ml").findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(billing, DoubleKeyboardFragment.class), R.id.btn_num2, R.id.btn_ok);
        Activity finish = RootApp.openFrom(billing, R.id.tv_finish, NewFinishActivity.class);
        ((CheckBox) finish.findViewById(R.id.cb_receipt_now)).setChecked(true);
        ((EditText) finish.findViewById(R.id.et_pre_receipt_deduction)).setText("20");
        finish.findViewById(R.id.tv_all).performClick();
        shadowOf(billing).receiveResult(finish.getIntent(), shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(billing::isFinishing));
        // 我的 -> 同步数据
        salesman.findViewById(R.id.tv_me).performClick();
        RootApp.settle();
        salesman.findViewById(R.id.layout_sync_data).performClick();
        assertTrue(RootApp.await(() -> salesman.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast())));
        String today = "report/sales?fieldFilters=" + URLEncoder.encode("[{\"field\":\"startDate\",\"operator\":\"ge\",\"value\":"
                + (now - 1000) + "},{\"field\":\"endDate\",\"operator\":\"le\",\"value\":" + (now + 600000) + "}]", "UTF-8");
        assertTrue(RootApp.await(() -> new BigDecimal("20").compareTo(JSON.parseObject(RootApp.contentOnServer(today)).getBigDecimal("preReceiptMoney")) == 0));
        JSONObject day = JSON.parseObject(RootApp.contentOnServer(today));
        assertEquals(0, new BigDecimal("57.60").compareTo(day.getBigDecimal("cashReceiptMoney")));
        assertEquals(0, new BigDecimal("52.60").compareTo(day.getJSONArray("accountsMoney").getJSONObject(0).getBigDecimal("accountMoney")));

        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);
        Activity journal = RootApp.openFrom(shell, R.id.tr_sales_journal, SalesJournalActivity.class);
        assertTrue(RootApp.await(() -> money("52.60").equals(RootApp.text(journal, R.id.txt_official_receipts))));
        assertEquals(Arrays.asList(money("15"), money("57.60"), money("20")), Arrays.asList(RootApp.text(journal, R.id.txt_pre_receipt),
                RootApp.text(journal, R.id.txt_the_day_of_delivery_and_collection), RootApp.text(journal, R.id.txt_pre_receipt_deduction)));
        ListView accounts = journal.findViewById(R.id.listView);
        assertEquals(1, accounts.getChildCount());
        assertEquals(Arrays.asList("现金", money("52.60")), RootApp.texts(accounts.getChildAt(0)));
    }

    /**
     * The category analysis of 饮料 (sent by its code) counts its customers, each with whole and
     * loose units per goods: 30 water (boxes of 24) and 20 tea (of 15) are 2 whole and 11 loose.
     */
    @Test
    public void theCategoryAnalysisMatchesTheCodeAndCountsWholeUnitsPerGoods() throws Exception {
        long now = System.currentTimeMillis();
        order("XS-C1", HAPPY, "salesOrder", "signed", now, "30", WATER, "15");
        order("XS-C2", HAPPY, "salesOrder", "signed", now, "30", WATER, "15");
        order("XS-C3", HAPPY, "salesOrder", "signed", now, "60", TEA, "20");
        order("XS-C4", SAFE, "salesOrder", "signed", now, "100", CHIPS, "20");
        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);

        Activity chooser = RootApp.openFrom(shell, R.id.tr_category_analysis, CategoryAnalysisClassificationReportActivity.class);
        ListView categories = chooser.findViewById(R.id.lv_dalei);
        assertTrue(RootApp.await(() -> RootApp.texts(categories).contains("饮料")));
        int drinks = categories.indexOfChild(RootApp.row(categories, "饮料"));
        categories.performItemClick(categories.getChildAt(drinks), drinks, drinks);
        Activity analysis = RootApp.openFrom(chooser, R.id.tv_all, CategoryAnalysisActivity.class);
        assertTrue(RootApp.await(() -> "1".equals(RootApp.text(analysis, R.id.txt_number_of_customers))));
        assertEquals("幸福超市", RootApp.text(analysis, R.id.top_one_good_name));
        assertEquals("2整11散", RootApp.text(analysis, R.id.top_one_num));
        assertEquals(1, filtered("category_analyse", "goodsCategoryName", "01").getIntValue("customerAchieveNums"));
    }

    /** A brand's analysis leaves out the inner fees, none of which names a brand; its customer fee counts. */
    @Test
    public void aBrandsAnalysisLeavesOutTheRowsOfATableWithoutTheBrand() throws Exception {
        long now = System.currentTimeMillis();
        RootApp.createOnServer(BOSS, "fee", "customer", SAFE, "categoryName", "陈列费", "status", "approved", "money", "30",
                "applyDate", String.valueOf(now), "goodsBrandName", "香脆");
        RootApp.createOnServer(BOSS, "inner_fee", "innerCategoryName", "差旅费", "money", "37", "status", "approved",
                "applyDate", String.valueOf(now));
        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);

        Activity pick = RootApp.openFrom(shell, R.id.tr_brand_analysis, SelectBrandsActivity.class);
        ListView brands = RootApp.list(pick, R.id.lv_select_brand);
        assertTrue(RootApp.await(() -> RootApp.texts(brands).contains("香脆")));
        Activity analysis = RootApp.openRow(brands, brands.indexOfChild(RootApp.row(brands, "香脆")), BrandDialysisActivity.class);
        analysis.findViewById(R.id.tv_benefit).performClick();
        assertTrue(RootApp.await(() -> analysis.findViewById(R.id.txt_customer_fee_money) != null
                && "30.00".equals(RootApp.text(analysis, R.id.txt_customer_fee_money))));
        assertEquals("0.00", RootApp.text(analysis, R.id.txt_inside_fee_money));
        assertEquals(0, BigDecimal.ZERO.compareTo(filtered("brand_analyse", "brandNames", "香脆").getBigDecimal("innerFeeMoney")));
    }

    /** A brand's benefit shows the executed inner fees' own share of its net sales, beside the due ones'. */
    @Test
    public void aBrandsBenefitShowsEachInnerFeeRowsOwnShare() throws Exception {
        long now = System.currentTimeMillis();
        order("XS-B1", SAFE, "salesOrder", "signed", now, "40", CHIPS, "4");
        RootApp.createOnServer(BOSS, "inner_fee", "innerCategoryName", "差旅费", "money", "10", "status", "approved",
                "applyDate", String.valueOf(now), "goodsBrandName", "香脆");
        RootApp.createOnServer(BOSS, "inner_fee", "innerCategoryName", "油费", "money", "4", "status", "created",
                "applyDate", String.valueOf(now), "goodsBrandName", "香脆");
        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_report);

        Activity pick = RootApp.openFrom(shell, R.id.tr_brand_analysis, SelectBrandsActivity.class);
        ListView brands = RootApp.list(pick, R.id.lv_select_brand);
        assertTrue(RootApp.await(() -> RootApp.texts(brands).contains("香脆")));
        Activity analysis = RootApp.openRow(brands, brands.indexOfChild(RootApp.row(brands, "香脆")), BrandDialysisActivity.class);
        analysis.findViewById(R.id.tv_benefit).performClick();
        assertTrue(RootApp.await(() -> analysis.findViewById(R.id.txt_inside_fee_ratio) != null
                && "25.0%".equals(RootApp.text(analysis, R.id.txt_inside_fee_ratio))));
        assertEquals("10.0%", RootApp.text(analysis, R.id.txt_has_been_careful_not_to_pay_ratio));
    }

    // ------------------------------------------------------------------------------------------

    /** The report the stand-in answers the signed-in user with the one filter. */
    private static JSONObject filtered(String report, String field, String value) throws Exception {
        String filter = "[{\"field\":\"" + field + "\",\"operator\":\"eq\",\"value\":\"" + value + "\"}]";
        return JSON.parseObject(RootApp.contentOnServer("report/" + report + "?fieldFilters=" + URLEncoder.encode(filter, "UTF-8")));
    }

    /** The sales journal's figure of the money. */
    private static String money(String value) {
        return NumberFormatUtils.formatToSmartGroupThousandDecimalS(new BigDecimal(value), 4);
    }

    /** A receipt of 张业务 today of the money on the order, with its ordersJson as the 收款 screen posts it. */
    private static void receipt(String customer, String order, String money) throws Exception {
        RootApp.createOnServer(BOSS, "receipt", "customer", customer, "status", "finished", "receiptDate", String.valueOf(System.currentTimeMillis()),
                "receiptMoney", money, "receivableMoney", money, "accountMoney", money, "account", CASH, "operator", SALESMAN_ID,
                "ordersJson", "[{\"id\":\"" + order + "\",\"current_receipt_money\":\"" + money + "\"}]");
    }

    /** An order of 张业务 on the stand-in of the given type and status, dated, with one line of the goods (at no cost, or the one given): its id. */
    private static String order(String code, String customer, String type, String status, long date, String money, String goods,
                              String qty, String... cost) throws Exception {
        String id = RootApp.createOnServer(BOSS, "order", "code", code, "customer", customer, "type", type, "status", status,
                "isReturn", "returnOrder".equals(type) ? "1" : "0", "orderDate", String.valueOf(date), "outDate", String.valueOf(date),
                "totalQty", qty, "totalMoney", money, "receivableMoney", money, "receiptMoney", "0", "totalCost", "0",
                "operator", SALESMAN_ID, "operatorName", "张业务");
        RootApp.createOnServer(BOSS, "order_dtl", "order", id, "goods", goods, "qty", qty, "saleQty", qty, "money", money,
                "costPrice", cost.length > 0 ? cost[0] : "0", "isGift", "0");
        return id;
    }
}
