package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ue.core.bas.entity.Customer;
import ue.core.common.query.FieldFilter;
import ue.core.report.asynctask.LoadCategoryAnalysisReportListsAsyncTask;
import ue.core.report.asynctask.result.LoadCategoryAnalysisReportListsAsyncTaskResult;
import ue.core.report.vo.SaleReportVo;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.CustomerBossActivity;
import ue.ykx.customer.SelectCustomerFragment;

/**
 * The boss's customer analysis follows the order lines the test bills: the value analysis sums the
 * customer's sales and their cost over the period (the last seven months, then today), the behaviour analysis
 * of the customer counts its orders, the report tab's analysis of a customer lists its own goods, and
 * the goods analysis shows the goods' stored prices.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisReportsTest {

    private static final String BOSS = "13800000002";
    private static final String HAPPY = "ec000000000000000000000000000001";
    private static final String PEACE = "ec000000000000000000000000000002";
    private static final String WATER = "e8000000000000000000000000000001";
    private static final String TEA = "e8000000000000000000000000000002";
    private static final String CHIPS = "e8000000000000000000000000000003";

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /**
     * Two category analysis tabs build their list tasks before the first one runs, each setting the
     * shared report-type filter it puts among its filters: the first still lists its own report (the
     * customers), not the second's (the salesmen).
     */
    @Test
    public void aCategoryListBuiltBeforeAnotherRunsKeepsItsOwnReportType() throws Exception {
        long now = System.currentTimeMillis();
        RootApp.orderOnServer("XS0203", HAPPY, now, "100", WATER, "10", "6");
        RootApp.signIn(BOSS);
        LoadCategoryAnalysisReportListsAsyncTask.startDateFieldFilter.setValue(now - 24L * 3600 * 1000);
        LoadCategoryAnalysisReportListsAsyncTask.endDateFieldFilter.setValue(now + 24L * 3600 * 1000);
        LoadCategoryAnalysisReportListsAsyncTask byCustomer = categoryList("customer");
        categoryList("saleman");
        List<String> names = new ArrayList<>();
        for (SaleReportVo row : RootApp.<LoadCategoryAnalysisReportListsAsyncTaskResult>run(byCustomer).getSaleReportVos()) {
            names.add(row.getName());
        }
        assertTrue(names.toString(), names.contains("幸福超市"));
        assertFalse(names.toString(), names.contains("张业务"));
    }

    /**
     * Two category analyses are open at once on their 滞销 tabs, 饮料 and then 零食: a pull-down on the
     * first reloads 饮料's unsalable goods, not 零食's.
     */
    @Test
    public void twoCategoryAnalysesOpenAtOnceKeepTheirOwnUnsalableGoods() throws Exception {
        RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        android.content.Context app = RuntimeEnvironment.getApplication();
        Activity drinks = RootApp.open(new Intent(app, CategoryAnalysisActivity.class).putExtra("name", "饮料").putExtra("code", "01"));
        drinks.findViewById(R.id.tv_unsalable).performClick();
        drinks.getFragmentManager().executePendingTransactions();
        ListView drinksGoods = RootApp.list(drinks, R.id.lv_drug_analysis_report);
        assertTrue(RootApp.await(() -> RootApp.texts(drinksGoods).contains("清泉矿泉水550ml")));
        Activity snacks = RootApp.open(new Intent(app, CategoryAnalysisActivity.class).putExtra("name", "零食").putExtra("code", "02"));
        snacks.findViewById(R.id.tv_unsalable).performClick();
        snacks.getFragmentManager().executePendingTransactions();
        ListView snacksGoods = RootApp.list(snacks, R.id.lv_drug_analysis_report);
        assertTrue(RootApp.await(() -> RootApp.texts(snacksGoods).contains("香脆薯片70g")));
        // the finger drags the first list's top down and lets go
        View pull = drinks.findViewById(R.id.lv_drug_analysis_report);
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 50, 10 + touch[1], 0));
        }
        RootApp.settle();
        List<String> shown = RootApp.texts(drinksGoods);
        assertTrue(shown.toString(), shown.contains("清泉矿泉水550ml"));
        assertFalse(shown.toString(), shown.contains("香脆薯片70g"));
    }

    /** As a category analysis tab builds its list task: the shared filters set, then the task. */
    private static LoadCategoryAnalysisReportListsAsyncTask categoryList(String reportType) {
        LoadCategoryAnalysisReportListsAsyncTask.reportTypeFieldFilter.setValue(reportType);
        FieldFilter[] filters = {LoadCategoryAnalysisReportListsAsyncTask.startDateFieldFilter,
                LoadCategoryAnalysisReportListsAsyncTask.endDateFieldFilter, LoadCategoryAnalysisReportListsAsyncTask.reportTypeFieldFilter};
        return new LoadCategoryAnalysisReportListsAsyncTask(RuntimeEnvironment.getApplication(), 0, reportType, filters, null);
    }

    @Test
    public void theCustomerAnalysisFollowsTheOrderLinesOfItsPeriod() throws Exception {
        long now = System.currentTimeMillis();
        // today 幸福超市 buys 10 water (100 at a cost of 60) and 平安便利店 4 chips (40 at 12);
        // yesterday 幸福超市 bought 6 tea (60 at 24)
        RootApp.orderOnServer("XS0201", HAPPY, now, "100", WATER, "10", "6");
        RootApp.orderOnServer("XS0202", PEACE, now, "40", CHIPS, "4", "3");
        RootApp.orderOnServer("XS0191", HAPPY, now - 24L * 3600 * 1000, "60", TEA, "6", "4");

        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity analysis = valueAnalysis(shell, "幸福超市");
        // the value analysis of 幸福超市 (not 平安便利店's chips) of the last seven months, then of today
        assertTrue(RootApp.await(() -> "160.00".equals(RootApp.text(analysis, R.id.txt_sale_income))));
        assertEquals("84.00", RootApp.text(analysis, R.id.txt_sale_cost));
        analysis.findViewById(R.id.iv_time_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dia_today).performClick();
        assertTrue(RootApp.await(() -> "100.00".equals(RootApp.text(analysis, R.id.txt_sale_income))));
        assertEquals("60.00", RootApp.text(analysis, R.id.txt_sale_cost));

        // the behaviour of 幸福超市 today: one order of 100
        analysis.findViewById(R.id.tv_confirm).performClick();
        assertTrue(RootApp.await(() -> "100.00".equals(RootApp.text(analysis, R.id.txt_customer_fee))));
        assertEquals("1", RootApp.text(analysis, R.id.txt_sale_allowance));

        // the report tab's customer analysis, for the customer picked
        Activity byCustomer = customerAnalysis(shell, "幸福超市");
        // its goods of the year: the water it bought today, not the other customer's chips
        assertTrue(RootApp.await(() -> RootApp.texts(byCustomer).contains("清泉矿泉水550ml")));
        List<String> goods = RootApp.texts(byCustomer);
        assertEquals("10瓶", goods.get(goods.indexOf("清泉矿泉水550ml") + 1));
        assertEquals("100元", goods.get(goods.indexOf("清泉矿泉水550ml") + 2));
        assertFalse(goods.contains("香脆薯片70g"));

        // the report tab's goods analysis of the water: its price tab lists its stored prices, the one added too
        RootApp.createOnServer(BOSS, "goods_price", "goods", WATER, "categoryName", "会员价", "price", "1.1", "luPrice", "26.4");
        Activity chooser = RootApp.openFrom(shell, R.id.tr_goods_analysis, CategoryAnalysisClassificationReportActivity.class);
        ListView categories = chooser.findViewById(R.id.lv_dalei);
        int drinks = categories.indexOfChild(RootApp.row(categories, "饮料"));
        categories.performItemClick(categories.getChildAt(drinks), drinks, drinks);
        ListView goodsList = chooser.findViewById(R.id.lv_xiaolei);
        assertTrue(RootApp.await(() -> RootApp.texts(goodsList).contains("清泉矿泉水550ml")));
        int water = goodsList.indexOfChild(RootApp.row(goodsList, "清泉矿泉水550ml"));
        goodsList.performItemClick(goodsList.getChildAt(water), water, water);
        Activity goodsAnalysis = RootApp.openFrom(chooser, R.id.tv_all, GoodsAnalysisActivity.class);
        goodsAnalysis.findViewById(R.id.tv_goods_price).performClick();
        assertTrue(RootApp.await(() -> RootApp.texts(goodsAnalysis).contains("会员价")));
        List<String> prices = RootApp.texts(goodsAnalysis);
        assertEquals(Arrays.asList("会员价", "26.40", "1.10"), prices.subList(prices.indexOf("会员价"), prices.indexOf("会员价") + 3));
    }

    /** 幸福超市 bought water in each of 22 months: each analysis's 成长 tab over them lists 20, and a pull-up adds the other 2. */
    @Test
    public void aPullUpOnAGrowthTabAddsTheNextMonths() throws Exception {
        Calendar month = Calendar.getInstance();
        for (int i = 0; i < 22; i++, month.add(Calendar.MONTH, -1)) {
            RootApp.orderOnServer("XS03" + (10 + i), HAPPY, month.getTimeInMillis(), "100", WATER, "10", "6");
        }
        month.add(Calendar.MONTH, 1);
        RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        android.content.Context app = RuntimeEnvironment.getApplication();
        for (Intent host : new Intent[]{new Intent(app, CustomerAnalysisActivity.class).putExtra("CUSTOMER_ID", HAPPY),
                new Intent(app, CategoryAnalysisActivity.class).putExtra("name", "饮料").putExtra("code", "01"),
                new Intent(app, GoodsAnalysisActivity.class).putExtra("name", "清泉矿泉水550ml").putExtra("id", WATER),
                new Intent(app, BrandDialysisActivity.class).putExtra("brandName", "清泉"),
                new Intent(app, StaffAnalysisActivity.class).putExtra("mSalemanId", "e1000000000000000000000000000001")}) {
            Activity analysis = RootApp.open(host);
            analysis.findViewById(R.id.iv_time_select).performClick();
            Dialog filter = ShadowDialog.getLatestDialog();
            filter.findViewById(R.id.tv_dia_start_time).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.getDatePicker().updateDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            RootApp.settle(1);
            filter.findViewById(R.id.btn_dia_done).performClick();
            analysis.findViewById(R.id.tv_grow_up).performClick();
            RootApp.settle();
            ListView months = RootApp.list(analysis, R.id.lv_grow_up);
            IntSupplier shown = () -> months.getAdapter() == null ? 0
                    : months.getAdapter().getCount() - months.getHeaderViewsCount() - months.getFooterViewsCount();
            assertTrue(host.getComponent().getShortClassName(), RootApp.await(() -> shown.getAsInt() == 20));
            months.setSelection(19);
            RootApp.settle();
            // the finger drags the list's end up and lets go
            View pull = analysis.findViewById(R.id.lv_grow_up);
            int bottom = pull.getHeight() - 10;
            for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
                pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 50, bottom - touch[1], 0));
            }
            assertTrue(host.getComponent().getShortClassName(), RootApp.await(() -> shown.getAsInt() == 22));
        }
    }

    /**
     * 幸福超市 bought water under 夏季特价 (ends on a day) and tea under 长期特价 (no end): on the 促销 tab
     * the tea's row, drawn into the water's recycled row, shows no 有效期, not the water's.
     */
    @Test
    public void aPromotionRowWithoutAnEndShowsNoValidityOnARecycledRow() throws Exception {
        long now = System.currentTimeMillis();
        String summer = RootApp.createOnServer(BOSS, "time_promotion", "name", "夏季特价", "endDate", String.valueOf(now + 24L * 3600 * 1000));
        String lasting = RootApp.createOnServer(BOSS, "time_promotion", "name", "长期特价");
        String order = RootApp.createOnServer(BOSS, "order", "customer", HAPPY, "code", "XS0204", "type", "salesOrder", "status", "signed",
                "isReturn", "0", "orderDate", String.valueOf(now), "totalMoney", "30", "receivableMoney", "30", "receiptMoney", "0",
                "operator", "e1000000000000000000000000000001", "operatorName", "张业务");
        RootApp.createOnServer(BOSS, "order_dtl", "order", order, "goods", WATER, "qty", "10", "saleQty", "10", "salePrice", "1.8",
                "money", "18", "costPrice", "1", "isGift", "0", "timePromotion", summer);
        RootApp.createOnServer(BOSS, "order_dtl", "order", order, "goods", TEA, "qty", "2", "saleQty", "2", "salePrice", "6",
                "money", "12", "costPrice", "4", "isGift", "0", "timePromotion", lasting);

        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity analysis = customerAnalysis(shell, "幸福超市");
        analysis.findViewById(R.id.tv_promotion).performClick();
        RootApp.settle();
        ListView rows = RootApp.list(analysis, R.id.lv_promotion);
        assertTrue(RootApp.await(() -> rows.getAdapter().getCount() >= 2));
        int water = -1;
        int tea = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            List<String> texts = RootApp.texts(rows.getAdapter().getView(i, null, rows));
            water = texts.contains("清泉矿泉水550ml") ? i : water;
            tea = texts.contains("清泉矿泉水550ml") ? tea : i;
        }
        View row = rows.getAdapter().getView(water, null, rows);
        assertFalse(validity(row).isEmpty());
        assertEquals("", validity(rows.getAdapter().getView(tea, row, rows)));
    }

    private static String validity(View row) {
        return ((TextView) row.findViewById(R.id.txt_period_validity)).getText().toString();
    }

    /** From the boss's 我 tab: 客户, then the customer's row menu 客户分析 (CustomerAnalysisReportActivity). */
    static Activity valueAnalysis(Activity shell, String customer) throws Exception {
        Activity customers = RootApp.openFrom(shell, R.id.layout_customer, CustomerBossActivity.class);
        ListView list = RootApp.list(customers, R.id.lv_cusomer);
        assertTrue(RootApp.await(() -> position(list, customer) >= 0));
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position(list, customer), null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        return RootApp.openNext("客户分析", CustomerAnalysisReportActivity.class);
    }

    /** From the boss's shell: the 报表 tab's 客户分析 for the customer picked (CustomerAnalysisActivity). */
    static Activity customerAnalysis(Activity shell, String customer) throws Exception {
        shell.findViewById(R.id.tv_report).performClick();
        RootApp.settle();
        shell.findViewById(R.id.tr_customer_analysis).performClick();
        RootApp.settle();
        View picker = shell.getFragmentManager().findFragmentByTag(
                SelectCustomerFragment.class.getName() + "SelectCustomerManager").getView();
        ListView pick = ((PullToRefreshSwipeMenuListView) picker.findViewById(R.id.lv_select_customer)).getRefreshableView();
        int at = -1;
        for (int i = 0; i < pick.getAdapter().getCount(); i++) {
            View name = pick.getAdapter().getView(i, null, pick).findViewById(R.id.txt_cuetomer_name);
            at = name != null && customer.equals(((TextView) name).getText().toString()) ? i : at;
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        pick.performItemClick(pick.getChildAt(at), at, at);
        RootApp.settle(3);
        return RootApp.openNext("客户分析", CustomerAnalysisActivity.class);
    }

    /** The list position of the customer among the loaded rows, or -1. */
    private static int position(ListView list, String name) {
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Customer && name.equals(((Customer) rows.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }
}
