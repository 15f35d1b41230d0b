/*
 * Drives the boss's stock, batch, count and purchase screens, and a shipper's order screen, under
 * Robolectric, checking what each screen shows against the rows the backend holds. Each test seeds
 * extra server rows when it needs them and logs in through `RootApp`. It then clicks through the
 * real activities and waits for asynchronous loads with `RootApp.await` before asserting. The
 * private helpers at the end find filter fragments, filter options, list rows and swipe-menu
 * items. They do this so the tests read as the user's taps.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.vo.GoodsStockVo;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.other.goods.AvailablePeriodGoodsStockListActivity;
import ue.ykx.other.goods.CommodityStocksActivity;
import ue.ykx.other.goods.GoodsStockInventoryActivity;
import ue.ykx.other.goods.GoodsStockInventoryDetailsActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.adapter.ParentAdapter;
import ue.ykx.screen.NewTreeScreenFragment;
import ue.ykx.screen.ScreenFragment;
import ue.ykx.screen.TreeScreenFragment;
import ue.ykx.screen.bean.NewScreenBean;
import ue.ykx.supplier.PurchaseActivity;
import ue.ykx.supplier.SupplierActivity;
import ue.ykx.supplier.SupplierDetailsActivity;
import ue.ykx.view.CheckStockKeyboardFragment;

/**
 * The server's rules for the stock views, counts and purchases, as the boss meets them from the
 * login screen: a stock correction, the batch stock, a count's code, date and rows,
 * a stock-in's qty and date; and what the server made is not marked unsynced.
 */
@RunWith(RobolectricTestRunner.class)
public class StockRulesTest {

    private static final String BOSS = "13800000002";
    private static final String WATER = "清泉矿泉水550ml";
    private static final String WATER_ID = "e8000000000000000000000000000001";
    private static final String TEA = "清泉绿茶500ml";
    private static final String TEA_ID = "e8000000000000000000000000000002";
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";

    /**
     * Formatted once, when the test object is built, as yyyy-MM-dd; it is compared with the in
     * dates shown and stored, and, with its dashes removed, it builds the expected count code.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test's server calls and `rowsOnServer` reads have a
        // backend to talk to.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        // Paired with `setUp`, so the backend started for one test is stopped before the next one
        // starts its own.
        RootApp.stopBackend();
    }

    /** In the main warehouse the boss corrects the tea to 70 boxes 5 bottles, which is 1055 bottles there and nowhere else. */
    @Test
    public void aStockCorrectionSetsTheGoodsStockInTheWarehouse() throws Exception {
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity stock = RootApp.openFrom(me, R.id.layout_goods_qty, GoodsStockListActivity.class);
        // 筛选: 仓库, 主仓库, 完成
        stock.findViewById(R.id.ob_screen).performClick();
        RootApp.settle();
        View filter = null;
        // Keeps the view of the last `NewTreeScreenFragment` found; it stays null when none has
        // opened, which the next assertion reports.
        for (Fragment f : stock.getFragmentManager().getFragments()) {
            filter = f instanceof NewTreeScreenFragment ? f.getView() : filter;
        }
        assertNotNull("no filter opened", filter);
        ListView options = (ListView) filter.findViewById(R.id.lv_screen);
        tap(options, "仓库");
        tap(options, "主仓库");
        filter.findViewById(R.id.tv_finish).performClick();
        // The small title shows the chosen warehouse in parentheses, so waiting for "(主仓库)"
        // confirms the filter has been applied before the rows are read.
        assertTrue(RootApp.await(() -> "(主仓库)".equals(RootApp.text(stock, R.id.txt_title_small))));
        ListView rows = RootApp.list(stock, R.id.lv_goods_stock_list);
        // 80 boxes of tea at 15 bottles a box is 1200 bottles in the main warehouse. Waiting for
        // this also makes sure the row exists before its swipe menu is used.
        assertTrue(RootApp.await(() -> "80箱0瓶".equals(stockShown(stock, TEA))));

        // the row's swipe menu: 调整
        menuItem(rows, rows.getPositionForView(RootApp.goodsRow(stock, R.id.lv_goods_stock_list, TEA)), 0);
        // The click on the menu's first item opened the adjustment dialog, so the latest dialog is
        // that one.
        Dialog adjust = ShadowDialog.getLatestDialog();
        ((EditText) adjust.findViewById(R.id.et_big_num)).setText("70");
        ((EditText) adjust.findViewById(R.id.et_small_num)).setText("5");
        adjust.findViewById(R.id.btn_ok).performClick();
        assertTrue(RootApp.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(RootApp.await(() -> "70箱5瓶".equals(stockShown(stock, TEA))));
        // `compareTo` is used, not `equals`, because `BigDecimal.equals` also compares scale and
        // would fail for a value such as 1055.00. The arithmetic is 70 boxes × 15 + 5 = 1055
        // bottles.
        assertEquals(0, new BigDecimal("1055").compareTo(stock(TEA_ID, "主仓库")));
        // The tea's 120 bottles in the other warehouse stay as they were, so the correction
        // touched only the warehouse picked.
        assertEquals(0, new BigDecimal("120").compareTo(stock(TEA_ID, "一号车仓")));
        // The number of stock rows on the server is unchanged, so the correction changed the
        // existing row rather than adding a new one.
        assertEquals(6, RootApp.rowsOnServer("goods_stock").size());
    }

    /** The stock lists open sorted by stock, most first, as their stock button shows: a goods with the most stock heads them. */
    @Test
    public void theStockListsOpenWithTheMostStockFirst() throws Exception {
        // 5000 bags in one warehouse is more than the tea's 1320 bottles in all warehouses, so
        // this goods must head a list sorted by stock, most first.
        String salt = RootApp.createOnServer(BOSS, "goods", "code", "G909", "name", "测试精盐", "categoryCode", "01", "categoryName", "饮料",
                "unit", "袋", "saleMode", "bulkSales", "costPrice", "2", "status", "enabled");
        RootApp.createOnServer(BOSS, "goods_stock", "goods", salt, "warehouse", "主仓库", "qty", "5000");
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity stock = RootApp.openFrom(me, R.id.layout_goods_qty, GoodsStockListActivity.class);
        // Finding the new goods' row first means the list has loaded before its first item is
        // read.
        RootApp.goodsRow(stock, R.id.lv_goods_stock_list, "测试精盐");
        assertEquals("测试精盐", firstGoods(RootApp.list(stock, R.id.lv_goods_stock_list)));
        Activity stocks = RootApp.open(new Intent(RuntimeEnvironment.getApplication(), CommodityStocksActivity.class));
        RootApp.goodsRow(stocks, R.id.lv_goods_stock_list, "测试精盐");
        assertEquals("测试精盐", firstGoods(RootApp.list(stocks, R.id.lv_goods_stock_list)));
    }

    /** A warehouse picked in the category view is not the goods view's: there, with all warehouses listed, an adjustment asks for one. */
    @Test
    public void theCategoryViewsWarehouseIsNotTheGoodsViews() throws Exception {
        RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        // The same steps run on both stock screens, and the screen's simple name labels each
        // assertion that can fail.
        for (Class<?> screen : new Class<?>[]{GoodsStockListActivity.class, CommodityStocksActivity.class}) {
            Activity stock = RootApp.open(new Intent(RuntimeEnvironment.getApplication(), screen));
            RootApp.goodsRow(stock, R.id.lv_goods_stock_list, TEA);
            // `tv_right` switches the screen to its category view, where the warehouse filter
            // below is chosen.
            stock.findViewById(R.id.tv_right).performClick();
            RootApp.settle();
            // 筛选: 仓库, 主仓库, 完成
            stock.findViewById(R.id.ob_screen).performClick();
            RootApp.settle();
            View filter = null;
            for (Fragment f : stock.getFragmentManager().getFragments()) {
                // Only the visible `ScreenFragment` is taken, as each view of the screen may hold
                // its own filter fragment.
                filter = f instanceof ScreenFragment && f.isVisible() ? f.getView() : filter;
            }
            assertNotNull("no filter opened", filter);
            ExpandableListView groups = (ExpandableListView) filter.findViewById(R.id.elv_screen);
            // `performItemClick` takes a flat list position, so the packed position of group 0 is
            // converted first; clicking the group expands it.
            groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
            // The group's children load asynchronously; more than one child means the warehouse
            // list has arrived.
            assertTrue(RootApp.await(() -> groups.getExpandableListAdapter().getChildrenCount(0) > 1));
            int main = 0;
            // Walks the children until the main warehouse is found; if that name is absent,
            // `getChild` eventually runs past the end and the test fails there.
            while (!"主仓库".equals(((FieldFilterParameter) groups.getExpandableListAdapter().getChild(0, main)).getDisplayName())) {
                main++;
            }
            groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, main)), 0);
            filter.findViewById(R.id.tv_finish).performClick();
            assertTrue(RootApp.await(() -> "(主仓库)".equals(RootApp.text(stock, R.id.txt_title_small))));

            // Switches back to the goods view, which keeps its own warehouse choice of all
            // warehouses.
            stock.findViewById(R.id.tv_right).performClick();
            ListView rows = RootApp.list(stock, R.id.lv_goods_stock_list);
            // With all warehouses counted, the tea shows 1200 + 120 = 1320 bottles, which is 88
            // boxes at 15 to the box.
            assertTrue(RootApp.await(() -> "88箱0瓶".equals(stockShown(stock, TEA))));
            assertEquals(screen.getSimpleName(), "(全部)", RootApp.text(stock, R.id.txt_title_small));
            menuItem(rows, rows.getPositionForView(RootApp.goodsRow(stock, R.id.lv_goods_stock_list, TEA)), 0);
            // Adjusting a row while all warehouses are listed is refused with this toast instead
            // of opening the dialog.
            assertEquals(screen.getSimpleName(), "请先选择仓库", ShadowToast.getTextOfLatestToast());
        }
    }

    /** A search in the category view lists the categories it matches; back from the stock analysis the goods view lists goods again. */
    @Test
    public void theCategoryViewSearchesCategories() throws Exception {
        // Logs in with the password, so the home screen's stock tile can be reached for the
        // category screen.
        Activity shell = RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        for (Class<?> screen : new Class<?>[]{GoodsStockListActivity.class, CommodityStocksActivity.class}) {
            // the home's stock tile opens the category view
            Activity stock = screen == CommodityStocksActivity.class ? RootApp.openFrom(shell, R.id.layout_this_qty, screen)
                    : RootApp.open(new Intent(RuntimeEnvironment.getApplication(), screen));
            if (screen == CommodityStocksActivity.class) {
                // 商品库存, then 库存分析 and back
                assertTrue(RootApp.await(() -> namesShown(stock).contains("饮料/")));
                stock.findViewById(R.id.tv_right).performClick();
                assertTrue(RootApp.await(() -> namesShown(stock).contains(TEA)));
                // The first click opens the stock analysis and the second returns from it, each
                // followed by a settle so the view has changed before the next step.
                stock.findViewById(R.id.tv_current_inventory).performClick();
                RootApp.settle();
                stock.findViewById(R.id.tv_current_inventory).performClick();
                RootApp.settle();
                assertTrue(namesShown(stock).toString(), namesShown(stock).contains(TEA));
            } else {
                // The goods stock screen opens in its goods view; waiting for the tea row makes
                // sure it has loaded before switching views.
                RootApp.goodsRow(stock, R.id.lv_goods_stock_list, TEA);
            }
            stock.findViewById(R.id.tv_right).performClick();
            assertTrue(RootApp.await(() -> namesShown(stock).contains("饮料/")));
            ((EditText) stock.findViewById(R.id.et_find)).setText("零食");
            // The wait's result is ignored, so a slow or wrong search is reported by the next
            // assertion, which names the screen and shows the names found.
            RootApp.await(() -> namesShown(stock).equals(Arrays.asList("零食/")));
            assertEquals(screen.getSimpleName(), Arrays.asList("零食/"), namesShown(stock));
        }
    }

    /** The seeded batches show with their goods, quantity in boxes and bottles, and production date. */
    @Test
    public void theBatchStockShowsItsGoodsUnitsAndDates() throws Exception {
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity batches = RootApp.openFrom(me, R.id.layout_available_period_qty, AvailablePeriodGoodsStockListActivity.class);
        ListView rows = RootApp.list(batches, R.id.lv_available_period_goods_stock_list);
        // Waits for the water's batch row before every row's texts are collected.
        RootApp.goodsRow(batches, R.id.lv_available_period_goods_stock_list, WATER);
        List<String> shown = RootApp.texts(rows);
        // 800 bottles made on 2026-03-01, 24 to the box
        assertTrue(shown.toString(), shown.contains("33箱8瓶") && shown.contains("2026-03-01"));
        // A field with no value would appear in a row's text as "null", so no row text may contain
        // it.
        assertFalse(shown.toString(), shown.stream().anyMatch(t -> t.contains("null")));

        // The first batch row on the server must carry the goods' name, the large stock unit and
        // the production date that the screen shows.
        JSONObject batch = RootApp.rowsOnServer("goods_stock/available_period").getJSONObject(0);
        assertEquals(WATER, batch.getString("name"));
        assertEquals("箱", batch.getString("luStockUnit"));
        assertEquals("2026-03-01", batch.getString("productionDate"));
    }

    /** The batch stock's filter, confirmed again unchanged, keeps the warehouse picked before. */
    @Test
    public void theBatchFilterConfirmedUnchangedKeepsTheWarehouse() throws Exception {
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity batches = RootApp.openFrom(me, R.id.layout_available_period_qty, AvailablePeriodGoodsStockListActivity.class);
        View filter = treeFilter(batches);
        ExpandableListView groups = (ExpandableListView) filter.findViewById(R.id.elv_screen);
        ParentAdapter adapter = (ParentAdapter) groups.getExpandableListAdapter();
        int warehouse = 0;
        // Finds the index of the warehouse group by its title rather than assuming its position.
        while (!"仓库".equals(adapter.getGroup(warehouse).getTitle())) {
            warehouse++;
        }
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(warehouse)), 0);
        // The lambda below needs an effectively final copy of the loop variable.
        final int group = warehouse;
        // The warehouse children load after the group is expanded, so the test waits for more than
        // one.
        assertTrue(RootApp.await(() -> adapter.getChildrenCount(group) > 1));
        int main = 0;
        while (!"主仓库".equals(adapter.getChild(warehouse, main).getDisplayName())) {
            main++;
        }
        ((ExpandableListView) adapter.getChildView(warehouse, main, false, null, groups)).performItemClick(null, 0, 0);
        filter.findViewById(R.id.tv_finish).performClick();
        assertTrue(RootApp.await(() -> "(主仓库)".equals(RootApp.text(batches, R.id.txt_title_small))));
        // Lets the filter's closing finish before it is reopened.
        RootApp.settle();

        // Reopening the filter and confirming it with no changes must not reset the warehouse
        // chosen above.
        treeFilter(batches).findViewById(R.id.tv_finish).performClick();
        RootApp.settle();
        assertEquals("(主仓库)", RootApp.text(batches, R.id.txt_title_small));
    }

    /** A new count gets its code and date; its rows show the current, counted and missing boxes of the goods. */
    @Test
    public void aCountHasItsCodeDateAndTheGoodsUnitsOfItsRows() throws Exception {
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity list = RootApp.openFrom(me, R.id.layout_stock_inventory, GoodsStockInventoryListActivity.class);
        // Adding a count first asks for a warehouse; the count screen opens once it is picked.
        RootApp.pick(list, R.id.iv_add, "主仓库");
        Activity count = RootApp.openNext("the warehouse picked", GoodsStockInventoryActivity.class);
        // Tapping the quantity area of the water's row opens the count keyboard, which needs the
        // longer settle before its keys exist.
        RootApp.goodsRow(count, R.id.lv_goods_stock_inventory, WATER).findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        // Types 3 and confirms, which the details later show as 3 boxes counted.
        RootApp.keys(RootApp.keyboard(count, CheckStockKeyboardFragment.class), R.id.btn_num3, R.id.btn_ok);
        count.findViewById(R.id.iv_save).performClick();
        // The latest toast is the assertion's message, so a save the server rejects shows its
        // reason.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(count::isFinishing));

        JSONObject saved = RootApp.rowsOnServer("check_stock").getJSONObject(0);
        // The count code is "PD", then today's date with its dashes removed, then the sequence
        // "001" for the first count.
        String code = "PD" + today.replace("-", "") + "001";
        assertEquals(code, saved.getString("code"));
        assertNotNull(saved.get("checkDate"));
        Activity counts = RootApp.openFrom(me, R.id.layout_stock_inventory, GoodsStockInventoryListActivity.class);
        ListView rows = RootApp.list(counts, R.id.lv_goods_stock_inventory_list);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains(code)));
        assertTrue(RootApp.texts(rows).toString(), RootApp.texts(rows).contains(today));
        // The first row after the list's headers is the count just saved.
        Activity details = RootApp.openRow(rows, rows.getHeaderViewsCount(), GoodsStockInventoryDetailsActivity.class);
        View water = RootApp.goodsRow(details, R.id.lv_stock_inventory_details, WATER);
        assertEquals("50箱0瓶", ((TextView) water.findViewById(R.id.txt_current_qty)).getText().toString());
        assertEquals("3箱0瓶", ((TextView) water.findViewById(R.id.txt_actual_qty)).getText().toString());
        // The difference is counted minus current: 3 boxes − 50 boxes = −47 boxes.
        assertEquals("-47箱0瓶", ((TextView) water.findViewById(R.id.txt_difference)).getText().toString());
    }

    /** Stocking in an approved purchase of 2 boxes shows 48 bottles and today as its in date. */
    @Test
    public void aStockInSetsThePurchasesQtyAndInDate() throws Exception {
        String supplier = RootApp.createOnServer(BOSS, "supplier", "name", "好运来批发", "mobile", "13900000009");
        String purchase = RootApp.createOnServer(BOSS, "purchase", "supplier", supplier, "supplierName", "好运来批发", "code", "CG0501",
                "type", "purchase", "status", "approved", "warehouse", "主仓库", "purchaseDate", String.valueOf(System.currentTimeMillis()),
                "totalMoney", "48", "operatorName", "王老板");
        // Two boxes of water at 24 bottles a box make the 48 bottles expected after stocking in.
        RootApp.createOnServer(BOSS, "purchase_dtl", "purchase", purchase, "goods", WATER_ID, "purchaseUnit", "箱", "purchaseQty", "2",
                "purchasePrice", "24", "money", "48", "isGift", "0");
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        Activity suppliers = RootApp.openFrom(me, R.id.title_supplier, SupplierActivity.class);
        ListView supplierRows = RootApp.list(suppliers, R.id.lv_supplier);
        // The supplier list is loaded once it has more children than header views.
        assertTrue(RootApp.await(() -> supplierRows.getChildCount() > supplierRows.getHeaderViewsCount()));
        Activity details = RootApp.openRow(supplierRows, supplierRows.getHeaderViewsCount(), SupplierDetailsActivity.class);
        Activity purchases = RootApp.openFrom(details, R.id.tv_purchase_detail, PurchaseActivity.class);
        ListView rows = RootApp.list(purchases, R.id.lv_purchases);
        // The purchase is approved but not yet stocked in, so it is listed as waiting to go into
        // stock.
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("【待入库】")));

        // the row's swipe menu: 入库
        menuItem(rows, rows.getHeaderViewsCount(), 0);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("【已入库】")));
        View row = RootApp.row(rows, "【已入库】");
        // This total is the stocked-in quantity in bottles, 2 × 24 = 48. The purchase's money
        // total is also 48, so this check alone cannot tell the two apart; the server check below
        // reads `totalQty`.
        assertEquals("48", ((TextView) row.findViewById(R.id.txt_total)).getText().toString());
        assertEquals(today, ((TextView) row.findViewById(R.id.txt_in_date)).getText().toString());
        JSONObject stockedIn = RootApp.rowsOnServer("purchase").getJSONObject(0);
        assertEquals(0, new BigDecimal("48").compareTo(stockedIn.getBigDecimal("totalQty")));
        // `inDate` is stored in epoch milliseconds, and it is formatted with the same pattern as
        // `today` before the two are compared.
        assertEquals(today, new SimpleDateFormat("yyyy-MM-dd").format(new Date(stockedIn.getLongValue("inDate"))));
    }

    /** An order the boss made on the server opens for the shipper as pushed, without （未同步）. */
    @Test
    public void whatTheServerMadeIsNotMarkedUnsynced() throws Exception {
        // One timestamp serves as both the order date and the ship date, so the order is listed as
        // shipped and waiting to be signed for.
        String now = String.valueOf(System.currentTimeMillis());
        RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", "XS0601", "type", "salesOrder", "status", "shipped",
                "isReturn", "0", "orderDate", now, "shipDate", now, "totalMoney", "36", "receivableMoney", "36", "receiptMoney", "0");
        // Logs in as the shipper to the logistics screen, not as the boss.
        Activity shell = RootApp.logIn("13800000003", "123456", LogisticalMainActivity.class);
        // 待签收
        Activity list = RootApp.openFrom(shell, R.id.tr_l1, LogisticalOrderActivity.class);
        ListView rows = RootApp.list(list, R.id.lv_select_owe_order_receive_order_list);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).stream().anyMatch(t -> t.startsWith("XS0601"))));
        Activity details = RootApp.openRow(rows, rows.getHeaderViewsCount(), NewLogisticalOrderDetailsActivity.class);
        // Waits for the details to load by prefix, so that the exact check on the next line fails
        // on a suffix rather than on a slow load.
        assertTrue(RootApp.await(() -> RootApp.text(details, R.id.txt_no).startsWith("XS0601")));
        // An exact match proves no unsynced marker follows the order code.
        assertEquals("XS0601", RootApp.text(details, R.id.txt_no));
        // The server row carries `isPushed` as 1, the flag that the shown order code is judged
        // against.
        assertEquals(1, RootApp.rowsOnServer("order").getJSONObject(0).getIntValue("isPushed"));
    }

    // ------------------------------------------------------------------------------------------

    /** Taps the option of the filter with the name, once its options have loaded. */
    /** Opens the screen's tree filter and returns its groups. */
    private static View treeFilter(Activity screen) throws Exception {
        // Clicks the filter button, then settles so the filter fragment is attached before it is
        // looked up.
        screen.findViewById(R.id.ob_screen).performClick();
        RootApp.settle();
        View filter = null;
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            // Keeps the last visible `TreeScreenFragment`'s view, or null when none is visible.
            filter = f instanceof TreeScreenFragment && f.isVisible() ? f.getView() : filter;
        }
        assertNotNull("no filter opened", filter);
        return filter;
    }

    /**
     * Waits until the named option is in the list, clicks it at that position, using the position
     * also as the id, and settles so the next option's list can load.
     */
    private static void tap(ListView options, String name) throws Exception {
        assertTrue("no filter option " + name, RootApp.await(() -> position(options, name) >= 0));
        int position = position(options, name);
        options.performItemClick(null, position, position);
        RootApp.settle(3);
    }

    /**
     * Returns the first adapter position whose `NewScreenBean` has the name, and −1 when there is
     * no adapter yet or no match; this lets `tap` wait until the options have loaded.
     */
    private static int position(ListView options, String name) {
        for (int i = 0; options.getAdapter() != null && i < options.getAdapter().getCount(); i++) {
            Object option = options.getAdapter().getItem(i);
            if (option instanceof NewScreenBean && name.equals(((NewScreenBean) option).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The name of the first goods the stock list shows. */
    private static String firstGoods(ListView rows) {
        // The adapter's positions include the list's header views, so the first goods sits at the
        // header count.
        return ((GoodsStockVo) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getName();
    }

    /** The names the rows of the stock list show, laid out tall enough to show every row. */
    private static List<String> namesShown(Activity stock) {
        ListView list = RootApp.list(stock, R.id.lv_goods_stock_list);
        // A `ListView` only creates child views for rows that fit its height, so it is measured
        // and laid out 8000 pixels tall so that every row gets a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txt_goods_name);
            // Rows without a goods name view are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The stock the goods' row of the stock list shows. */
    private static String stockShown(Activity stock, String goods) {
        // Returns null if the row cannot be found yet, whether through an exception or a failed
        // assertion, so the `await` conditions that call it keep retrying instead of failing.
        try {
            return ((TextView) RootApp.goodsRow(stock, R.id.lv_goods_stock_list, goods).findViewById(R.id.txt_goods_stock)).getText().toString();
        } catch (Exception | AssertionError e) {
            return null;
        }
    }

    /** Clicks the item of the row's swipe menu, as the user does after swiping it open. */
    private static void menuItem(ListView list, int position, int index) throws Exception {
        // Builds a new row view from the adapter, not the one on screen; child 1 of the row holds
        // the swipe menu's items, and `index` picks among them.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
        RootApp.settle();
    }

    /** The goods' qty in the warehouse on the server. */
    private static BigDecimal stock(String goods, String warehouse) throws Exception {
        // Reads the quantity from the backend, not from any screen, so the tests can check what
        // was actually stored.
        return RootApp.stockOnServer(goods, warehouse);
    }
}
