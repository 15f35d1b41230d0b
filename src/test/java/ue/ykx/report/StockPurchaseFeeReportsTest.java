package ue.ykx.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ue.core.common.util.NumberFormatUtils;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.order.OrderStockAndPreOrderTest;
import ue.ykx.other.goods.CommodityStocksActivity;
import ue.ykx.screen.view.NewTreeScreenFragmentColon;
import ue.ykx.supplier.BossPurchaseActivity;
import ue.ykx.supplier.PurchaseActivity;
import ue.ykx.supplier.PurchaseDetailsActivity;
import ue.ykx.supplier.SupplierActivity;
import ue.ykx.view.DoubleKeyboardFragment;

/**
 * The boss's stock, purchase and fee reports show figures computed from the rows the test makes
 * (stock, moves, purchases, fees), for the period and filter the screen asks, down to their details.
 */
@RunWith(RobolectricTestRunner.class)
public class StockPurchaseFeeReportsTest {

    private static final String SALESMAN = "13800000001";
    private static final String BOSS = "13800000002";
    private static final String BOSS_ID = "e1000000000000000000000000000002";
    private static final String WATER = "e8000000000000000000000000000001";

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theStockReportsFollowTheStockAndTheMovesOfTheMonth() throws Exception {
        long now = System.currentTimeMillis();
        RootApp.createOnServer(BOSS, "goods_category", "code", "09", "name", "测试调味", "isLeaf", "1");
        String salt = RootApp.createOnServer(BOSS, "goods", "code", "G909", "name", "测试精盐", "categoryCode", "09", "categoryName", "测试调味",
                "brandName", "测试牌", "unit", "袋", "saleMode", "bulkSales", "costPrice", "2", "status", "enabled");
        RootApp.createOnServer(BOSS, "goods_stock", "goods", salt, "warehouse", "主仓库", "qty", "50");
        move(salt, "DB901", now, "12");
        move(salt, "DB902", now - 40L * 24 * 3600 * 1000, "5");
        RootApp.createOnServer(BOSS, "order", "code", "XS901", "type", "salesOrder", "status", "approved", "orderDate", String.valueOf(now),
                "deliveryWarehouse", "主仓库", "orderDtlJson", "[{\"goodsId\":\"" + salt + "\",\"qty\":10,\"money\":25}]");
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);

        // The home stock tile opens the stock by category: the new category holds the new goods' 50, worth 100.
        Activity stocks = RootApp.openFrom(shell, R.id.layout_this_qty, CommodityStocksActivity.class);
        List<String> category = RootApp.texts(scrollTo(RootApp.list(stocks, R.id.lv_goods_stock_list), "测试调味/"));
        assertTrue(category.toString(), category.contains("50") && category.toString().contains("100"));
        // Its stock analysis, by stock share: the new goods' 50 bags, worth 100.
        stocks.findViewById(R.id.tv_current_inventory).performClick();
        stocks.findViewById(R.id.tr_tag2).performClick();
        List<String> share = RootApp.texts(scrollTo(RootApp.list(stocks, R.id.lv_list), "测试精盐"));
        assertTrue(share.toString(), share.contains("50袋")
                && share.toString().contains(NumberFormatUtils.formatToGroupThousandDecimal(new BigDecimal(100), false)));
        // The in/out stock report of this month: the goods came in and went out by the month's move (12), not the older one.
        shell.findViewById(R.id.tv_report).performClick();
        RootApp.settle();
        Activity inOut = RootApp.openFrom(shell, R.id.tr_in_out_stock_collect, InOutStockTotalCollectReportActivity.class);
        ListView rows = RootApp.list(inOut, R.id.lv_this_car_invoicing);
        List<String> figures = RootApp.texts(scrollTo(rows, "测试精盐"));
        assertTrue(figures.toString(), figures.toString().contains("12") && !figures.toString().contains("17"));
        // Its detail: the summary's 期初, the month's move in and out (not the older one) each with the balance after it, the summary's 期末.
        View saltRow = RootApp.row(rows, "测试精盐");
        String start = ((TextView) saltRow.findViewById(R.id.txt_start_qty)).getText().toString();
        String end = ((TextView) saltRow.findViewById(R.id.txt_end_qty)).getText().toString();
        assertEquals("50袋", end);
        rows.performItemClick(saltRow, rows.getPositionForView(saltRow), rows.getPositionForView(saltRow));
        RootApp.settle();
        Activity detail = RootApp.openNext("the goods' row", InOutStockTotalCollectDetailActivity.class);
        ListView moves = RootApp.list(detail, R.id.lv_in_out_stock_total_collect_detail);
        scrollTo(moves, "DB901");
        assertEquals(Arrays.asList("【期初】 " + start, "【调拨入库】DB901 62袋", "【调拨出库】DB901 50袋", "【期末】 " + end), entries(moves));
        assertFalse(listed(moves, "DB902"));
        // The main warehouse alone: the move out of it, from 62 to its 50 on the stand-in.
        RootApp.pick(detail, R.id.txt_warehouse, "主仓库");
        detail.findViewById(R.id.tv_scan).performClick();
        String kept = RootApp.stockOnServer(salt, "主仓库").stripTrailingZeros().toPlainString() + "袋";
        RootApp.await(() -> entries(moves).size() == 3);
        assertEquals(Arrays.asList("【期初】 62袋", "【调拨出库】DB901 " + kept, "【期末】 " + kept), entries(moves));

        // The stock analysis: this month's sales of the goods are 25% of its stock money, and its stock is worth 100.
        Activity analysis = RootApp.openFrom(shell, R.id.tr_inentory_analysis, QtyReportActivity.class);
        ListView goods = RootApp.list(analysis, R.id.lv_list);
        assertTrue(RootApp.await(() -> RootApp.texts(goods).contains("测试精盐")));
        assertTrue(RootApp.texts(RootApp.row(goods, "测试精盐")).toString(), RootApp.texts(RootApp.row(goods, "测试精盐")).contains(rate(25)));
        analysis.findViewById(R.id.tv_qty_oc).performClick();
        assertTrue(RootApp.await(() -> RootApp.texts(goods).contains("测试精盐")
                && RootApp.texts(RootApp.row(goods, "测试精盐")).toString().contains(NumberFormatUtils.formatToGroupThousandDecimal(new BigDecimal(100), false))));
        // Another warehouse: the car's 8 bags of the goods, worth 16.
        RootApp.createOnServer(BOSS, "goods_stock", "goods", salt, "warehouse", "一号车仓", "qty", "8");
        RootApp.pick(analysis, R.id.txt_warehouse, "一号车仓");
        assertTrue(RootApp.await(() -> RootApp.texts(goods).contains("测试精盐")
                && RootApp.texts(RootApp.row(goods, "测试精盐")).toString().contains(NumberFormatUtils.formatToGroupThousandDecimal(new BigDecimal(16), false))));
        assertFalse(RootApp.texts(RootApp.row(goods, "测试精盐")).toString().contains(NumberFormatUtils.formatToGroupThousandDecimal(new BigDecimal(100), false)));
    }

    /**
     * The water's month (期初 the seeded 55箱), 3箱5瓶 stocked in, 30 and 20 bottles and a return of 6 shipped,
     * 1箱 moved to the car, then the salesman's truck sale of 2箱 and its return of 1箱 from the car: the returns are
     * 入库 of their size, the truck sales count by their out date, and 仓库 全部 in the detail is every warehouse.
     */
    @Test
    public void aReturnIsStockInOfItsSizeAndAllWarehousesListEveryMove() throws Exception {
        String purchase = RootApp.createOnServer(BOSS, "purchase", "code", "CG951", "warehouse", "主仓库", "status", "approved",
                "purchaseDtlJson", "[{\"goodsId\":\"" + WATER + "\",\"qty\":77,\"purchaseQty\":77}]");
        RootApp.createOnServer(BOSS, "purchase/" + purchase + "/status/finished");
        long now = System.currentTimeMillis();
        shipped("XS951", "30", now + 1);
        shipped("XS952", "20", now + 2);
        shipped("TH951", "-6", now + 3);
        String move = RootApp.createOnServer(BOSS, "move", "code", "DB951", "warehouseOut", "主仓库", "warehouseIn", "一号车仓",
                "moveDate", String.valueOf(now + 4), "moveDtlsJson", "[{\"goodsId\":\"" + WATER + "\",\"qty\":24}]");
        RootApp.createOnServer(BOSS, "move/" + move + "/status/finished");
        RootApp.signedInAt(SALESMAN, "ec000000000000000000000000000001");
        Activity salesman = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        salesman.findViewById(R.id.tv_order).performClick();
        RootApp.settle();
        salesman.findViewById(R.id.tv_customer).performClick();
        RootApp.settle();
        OrderStockAndPreOrderTest.bill(salesman, false, R.id.btn_num2);
        OrderStockAndPreOrderTest.bill(salesman, true, R.id.btn_num1);
        assertTrue(RootApp.await(() -> new BigDecimal(120).compareTo(RootApp.stockOnServer(WATER, "一号车仓")) == 0));
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        shell.findViewById(R.id.tv_report).performClick();
        RootApp.settle();
        String[] truck = new String[2];
        for (JSONObject order : RootApp.rowsOnServer("order").toJavaList(JSONObject.class)) {
            if (order.getBooleanValue("isTruckSale")) {
                truck[order.getBooleanValue("isReturn") ? 1 : 0] = order.getString("code");
            }
        }

        // 出入库汇总表: 入库 77+6+24+24, 出库 50+24+48, from 55箱 to the 1329 bottles the stand-in holds
        Activity inOut = RootApp.openFrom(shell, R.id.tr_in_out_stock_collect, InOutStockTotalCollectReportActivity.class);
        ListView rows = RootApp.list(inOut, R.id.lv_this_car_invoicing);
        View water = scrollTo(rows, "清泉矿泉水550ml");
        assertEquals(Arrays.asList("55箱0瓶", "5箱11瓶", "5箱2瓶", "55箱9瓶"), figures(water));
        assertEquals(0, new BigDecimal(1329).compareTo(RootApp.stockOnServer(WATER, "主仓库").add(RootApp.stockOnServer(WATER, "一号车仓"))));
        // 出入库明细: 【退货入库】 in by 6 bottles, the balance rising, between the summary's 期初 and 期末
        rows.performItemClick(water, rows.getPositionForView(water), rows.getPositionForView(water));
        RootApp.settle();
        Activity detail = RootApp.openNext("the goods' row", InOutStockTotalCollectDetailActivity.class);
        ListView moves = RootApp.list(detail, R.id.lv_in_out_stock_total_collect_detail);
        scrollTo(moves, "DB951");
        List<String> all = Arrays.asList("【期初】 55箱0瓶", "【采购入库】CG951 58箱5瓶", "【销售出库】XS951 56箱23瓶", "【销售出库】XS952 56箱3瓶",
                "【退货入库】TH951 56箱9瓶", "【调拨入库】DB951 57箱9瓶", "【调拨出库】DB951 56箱9瓶", "【销售出库】" + truck[0] + " 54箱9瓶",
                "【退货入库】" + truck[1] + " 55箱9瓶", "【期末】 55箱9瓶");
        assertEquals(all, entries(moves));
        View back = moves.getAdapter().getView(moves.getHeaderViewsCount() + 4, null, moves);
        assertEquals("0箱6瓶", ((TextView) back.findViewById(R.id.txt_in_qty)).getText().toString());
        // the car alone, then 全部: every warehouse's moves again
        RootApp.pick(detail, R.id.txt_warehouse, "一号车仓");
        detail.findViewById(R.id.tv_scan).performClick();
        assertTrue(RootApp.await(() -> entries(moves).size() == 5));
        assertEquals(Arrays.asList("【期初】 5箱0瓶", "【调拨入库】DB951 6箱0瓶", "【销售出库】" + truck[0] + " 4箱0瓶",
                "【退货入库】" + truck[1] + " 5箱0瓶", "【期末】 5箱0瓶"), entries(moves));
        RootApp.pick(detail, R.id.txt_warehouse, "全部");
        detail.findViewById(R.id.tv_scan).performClick();
        assertTrue(RootApp.await(() -> entries(moves).size() == all.size()));
        assertEquals(all, entries(moves));

        // 上月: it ended at the 55箱 this month began with
        inOut.findViewById(R.id.ob_screen).performClick();
        RootApp.settle();
        View filter = null;
        for (android.app.Fragment f : inOut.getFragmentManager().getFragments()) {
            filter = f instanceof NewTreeScreenFragmentColon ? f.getView() : filter;
        }
        ListView options = (ListView) filter.findViewById(R.id.lv_screen);
        // 时间 (the first condition) opens its date row below it: 上月
        options.performItemClick(null, 0, 0);
        RootApp.settle();
        options.getAdapter().getView(1, null, options).findViewById(R.id.tv_last_month).performClick();
        filter.findViewById(R.id.tv_finish).performClick();
        assertTrue(RootApp.await(() -> "0箱0瓶".equals(figures(RootApp.row(rows, "清泉矿泉水550ml")).get(1))));
        assertEquals(Arrays.asList("55箱0瓶", "0箱0瓶", "0箱0瓶", "55箱0瓶"), figures(RootApp.row(rows, "清泉矿泉水550ml")));
    }

    @Test
    public void thePurchaseReportsFollowThePurchasesOfThePeriod() throws Exception {
        long now = System.currentTimeMillis();
        purchase("CG901", now, "finished", "300");
        purchase("CG902", now, "approved", "200");
        purchase("CG903", now - 2L * 24 * 3600 * 1000, "finished", "70");
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        RootApp.createOnServer(BOSS, "purchase_objective", "brandName", "清泉", "year", year,
                "month", year + "-12", "objective", "2000");
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);

        // Today's purchases by purchaser: 500 bought, 300 of it arrived (60%).
        Activity today = RootApp.open(new Intent(RuntimeEnvironment.getApplication(), TodayPurchaseActivity.class));
        ListView rows = RootApp.list(today, R.id.lv_today_purchase);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("王老板")));
        List<String> row = RootApp.texts(RootApp.row(rows, "王老板"));
        assertTrue(row.toString(), row.contains(money(500)) && row.contains(money(300)) && row.contains("60.00%"));
        assertEquals(total(500), RootApp.text(today, R.id.txt_total_amount_purchase));
        assertEquals(total(300), RootApp.text(today, R.id.txt_total_arrival_forehead));
        // The last seven days add the older purchase.
        today.findViewById(R.id.tv_week).performClick();
        assertTrue(RootApp.await(() -> total(570).equals(RootApp.text(today, R.id.txt_total_amount_purchase))));

        // The purchaser's orders of the period, and one order's goods.
        Activity list = RootApp.openRow(rows, positionOf(rows, "王老板"), TodayPurchaseListActivity.class);
        ListView orders = RootApp.list(list, R.id.lv_today_purchase);
        assertTrue(RootApp.await(() -> RootApp.texts(orders).contains("CG903") && RootApp.texts(orders).contains("CG901")));
        Activity detail = RootApp.openRow(orders, positionOf(orders, "CG901"), TodayPurchaseListDetailActivity.class);
        assertTrue(RootApp.await(() -> RootApp.texts(detail).contains("清泉矿泉水550ml")));

        // The purchase objectives of the year: the brand's objective and what its goods were bought for.
        Activity objectives = RootApp.openFrom(shell, R.id.layout_purchasing_schedule, ProcurementObjectivesActivity.class);
        assertTrue(RootApp.await(() -> RootApp.texts(objectives).contains("清泉")));
        String shown = RootApp.texts(objectives).toString();
        assertTrue(shown, shown.contains("2,000") && shown.contains("570"));
    }

    /** 2 boxes of 24 bottles of water at 24 a box, bought and stocked in through the app: the line keeps 48 bottles at 1.00 a bottle; today's 入库 counts them. */
    @Test
    public void aPurchaseStockedInShowsItsBasePriceAndCountsInTheDaysStockIn() throws Exception {
        RootApp.createOnServer(BOSS, "supplier", "name", "好运来批发", "mobile", "13900000009");
        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        ListView suppliers = RootApp.list(RootApp.openFrom(shell, R.id.title_supplier, SupplierActivity.class), R.id.lv_supplier);
        assertTrue(RootApp.await(() -> RootApp.texts(suppliers).contains("好运来批发")));
        RootApp.row(suppliers, "好运来批发").findViewById(R.id.tv_purchase).performClick();
        Activity purchase = RootApp.openNext("the supplier's 采购", BossPurchaseActivity.class);
        RootApp.goodsRow(purchase, R.id.lv_order_bp, "清泉矿泉水550ml").findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(purchase, DoubleKeyboardFragment.class), R.id.btn_num2, R.id.btn_ok);
        purchase.findViewById(R.id.tv_finish).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(purchase::isFinishing));
        ListView rows = RootApp.list(RootApp.openNext("the purchase saved", PurchaseActivity.class), R.id.lv_purchases);
        // the row's swipe menu: 审核, then 入库
        for (String status : new String[]{"【待入库】", "【已入库】"}) {
            ((ViewGroup) ((ViewGroup) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)).getChildAt(1)).getChildAt(0).performClick();
            assertTrue(RootApp.await(() -> RootApp.texts(rows).contains(status)));
        }

        Activity details = RootApp.openRow(rows, rows.getHeaderViewsCount(), PurchaseDetailsActivity.class);
        assertEquals("1.00", ((TextView) RootApp.goodsRow(details, R.id.lv_order_details, "清泉矿泉水550ml").findViewById(R.id.txt_price)).getText().toString());
        JSONObject line = RootApp.rowsOnServer("purchase_dtl").getJSONObject(0);
        assertEquals("瓶", line.getString("unit"));
        assertEquals(0, new BigDecimal("48").compareTo(line.getBigDecimal("qty")));
        assertEquals(0, BigDecimal.ONE.compareTo(line.getBigDecimal("price")));
        shell.findViewById(R.id.tv_report).performClick();
        RootApp.settle();
        Activity inOut = RootApp.openFrom(shell, R.id.tr_in_out_stock_collect, InOutStockTotalCollectReportActivity.class);
        View water = scrollTo(RootApp.list(inOut, R.id.lv_this_car_invoicing), "清泉矿泉水550ml");
        assertEquals("2箱0瓶", ((TextView) water.findViewById(R.id.txt_input)).getText().toString());
    }

    @Test
    public void theFeeReportSumsTheMonthsFeesByCategoryAndCustomer() throws Exception {
        long now = System.currentTimeMillis();
        fee("ec000000000000000000000000000001", "幸福超市", "测试陈列费", "120", now);
        fee("ec000000000000000000000000000002", "平安便利店", "测试陈列费", "80", now);
        fee("ec000000000000000000000000000002", "平安便利店", "测试促销费", "45", now, "goodsBrandName", "清泉");
        fee("ec000000000000000000000000000003", "阳光便利店", "测试陈列费", "999", now - 40L * 24 * 3600 * 1000);
        RootApp.createOnServer(BOSS, "inner_fee", "innerCategoryName", "测试差旅费", "money", "66", "status", "approved", "applyDate", String.valueOf(now),
                "enterpriseUser", "e1000000000000000000000000000001", "enterpriseUserName", "张业务");
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);

        // This month's customer fees by category: 120 + 80 for the display fee (the older 999 is out).
        Activity report = RootApp.openFrom(shell, R.id.layout_fee, FeeReportActivity.class);
        ListView rows = RootApp.list(report, R.id.lv_fee_report);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("测试陈列费")));
        assertTrue(RootApp.texts(RootApp.row(rows, "测试陈列费")).toString(), RootApp.texts(RootApp.row(rows, "测试陈列费")).contains(fee(200)));
        assertTrue(RootApp.texts(RootApp.row(rows, "测试促销费")).contains(fee(45)));

        // A search keeps the matching category only.
        ((EditText) report.findViewById(R.id.et_find)).setText("促销");
        assertTrue(RootApp.await(() -> !RootApp.texts(rows).contains("测试陈列费") && RootApp.texts(rows).contains("测试促销费")));
        ((EditText) report.findViewById(R.id.et_find)).setText("");
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("测试陈列费")));

        // The category's detail: each customer's part.
        Activity detail = RootApp.openRow(rows, positionOf(rows, "测试陈列费"), FeeReposrtDetailsActivity.class);
        ListView customers = RootApp.list(detail, R.id.lv_fee_report_details);
        assertTrue(RootApp.texts(detail).toString(), RootApp.await(() -> RootApp.texts(customers).contains("幸福超市")));
        assertTrue(RootApp.texts(RootApp.row(customers, "幸福超市")).contains(fee(120)));
        assertTrue(RootApp.texts(RootApp.row(customers, "平安便利店")).contains(fee(80)));
        assertFalse(RootApp.texts(customers).contains("阳光便利店"));

        // The inner fees by category, and the factory (brand) fees: only the brand's promotion fee.
        report.findViewById(R.id.tv_tag2).performClick();
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("测试差旅费")));
        assertTrue(RootApp.texts(RootApp.row(rows, "测试差旅费")).contains(fee(66)));
        report.findViewById(R.id.tv_tag3).performClick();
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("测试促销费") && !RootApp.texts(rows).contains("测试差旅费")));
        assertFalse(RootApp.texts(rows).contains("测试陈列费"));
    }

    @Test
    public void theFeeReportFollowsTheSortButtons() throws Exception {
        long now = System.currentTimeMillis();
        fee("ec000000000000000000000000000001", "幸福超市", "测试陈列费", "120", now);
        fee("ec000000000000000000000000000002", "平安便利店", "测试促销费", "45", now);
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        Activity report = RootApp.openFrom(shell, R.id.layout_fee, FeeReportActivity.class);
        ListView rows = RootApp.list(report, R.id.lv_fee_report);
        // largest fee first; a second tap on 总费用 turns it to smallest first
        assertTrue(RootApp.await(() -> before(rows, "测试陈列费", "测试促销费")));
        report.findViewById(R.id.ob_total_fee).performClick();
        report.findViewById(R.id.ob_total_fee).performClick();
        assertTrue(RootApp.texts(rows).toString(), RootApp.await(() -> before(rows, "测试促销费", "测试陈列费")));
    }

    /** Whether the list shows both texts, the first above the second. */
    private static boolean before(ListView list, String first, String second) {
        List<String> texts = RootApp.texts(list);
        return texts.contains(second) && texts.indexOf(first) >= 0 && texts.indexOf(first) < texts.indexOf(second);
    }

    // ------------------------------------------------------------------------------------------

    /** A finished move of the goods from the main warehouse into the car. */
    private static void move(String goods, String code, long date, String qty) throws Exception {
        RootApp.createOnServer(BOSS, "move", "code", code, "warehouseOut", "主仓库", "warehouseIn", "一号车仓", "status", "finished",
                "moveDate", String.valueOf(date), "moveDtlsJson", "[{\"goodsId\":\"" + goods + "\",\"qty\":" + qty + "}]");
    }

    /** An approved order of water from the main warehouse (a return when the qty is negative, as billing saves one), shipped at the date. */
    private static void shipped(String code, String qty, long date) throws Exception {
        boolean isReturn = qty.startsWith("-");
        String id = RootApp.createOnServer(BOSS, "order", "code", code, "type", isReturn ? "returnOrder" : "salesOrder", "isReturn", isReturn ? "1" : "0",
                "status", "approved", "deliveryWarehouse", "主仓库", "orderDate", String.valueOf(date), "shipDate", String.valueOf(date),
                "orderDtlJson", "[{\"goodsId\":\"" + WATER + "\",\"qty\":" + qty + "}]");
        RootApp.createOnServer(BOSS, "order/" + id + "/deliver");
    }

    /** A purchase by the boss of 100 bottles of water for the money. */
    private static void purchase(String code, long date, String status, String money) throws Exception {
        RootApp.createOnServer(BOSS, "purchase", "code", code, "supplierName", "测试供应商", "operator", BOSS_ID, "operatorName", "王老板",
                "warehouse", "主仓库", "purchaseDate", String.valueOf(date), "inDate", String.valueOf(date), "status", status,
                "totalQty", "100", "totalMoney", money,
                "purchaseDtlJson", "[{\"goodsId\":\"" + WATER + "\",\"qty\":100,\"purchaseQty\":100,\"money\":" + money + "}]");
    }

    /** An approved customer fee of the category, applied for at the date. */
    private static void fee(String customer, String customerName, String category, String money, long date, String... more) throws Exception {
        String[] fields = {"customer", customer, "customerName", customerName, "categoryName", category,
                "money", money, "status", "approved", "applyDate", String.valueOf(date)};
        RootApp.createOnServer(BOSS, "fee", org.apache.commons.lang3.ArrayUtils.addAll(fields, more));
    }

    /** A rate as the stock analysis shows it. */
    private static String rate(double value) {
        return NumberFormatUtils.formatToDecimal(new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP)) + "%";
    }

    /** Money as the fee rows show it. */
    private static String fee(int value) {
        return NumberFormatUtils.formatToSmartGroupThousandDecimal(new BigDecimal(value));
    }

    /** Money as the purchase rows show it. */
    private static String money(int value) {
        return NumberFormatUtils.formatToGroupThousandDecimal(new BigDecimal(value), false);
    }

    /** Money as the purchase totals show it. */
    private static String total(int value) {
        return NumberFormatUtils.formatToGroupThousandDecimal(new BigDecimal(value), true, 4);
    }

    /** Whether a row of the list holds the text, scrolling through the list as the user would (a row can be taller than the screen). */
    private static boolean listed(ListView list, String text) throws InterruptedException {
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            RootApp.settle(2);
            if (RootApp.texts(list).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The row of the list that holds the text, scrolled to once the list has loaded it. */
    private static View scrollTo(ListView list, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!listed(list, text) && System.currentTimeMillis() < end) {
            RootApp.settle(1);
        }
        return RootApp.row(list, text);
    }

    /** Each row of the in/out stock detail, in the list's order: its type, code and balance. */
    private static List<String> entries(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.txt_order_type)).getText() + "" + ((TextView) row.findViewById(R.id.txt_code)).getText()
                    + " " + ((TextView) row.findViewById(R.id.txt_balance_qty)).getText());
        }
        return out;
    }

    /** A summary row's 期初, 入库, 出库 and 期末. */
    private static List<String> figures(View row) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.txt_start_qty, R.id.txt_input, R.id.txt_output, R.id.txt_end_qty}) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The position of the shown row that holds the text. */
    private static int positionOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (RootApp.texts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " is not shown");
    }
}
