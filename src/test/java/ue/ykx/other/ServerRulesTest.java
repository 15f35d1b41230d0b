/*
 * Robolectric tests that drive the app's screens against a backend started before each test, then
 * check what the server kept. Each test seeds its records with RootApp.createOnServer, logs in as
 * one role, taps through screens, types on their keyboards and waits with RootApp.await. It then
 * checks both the text on screen and the server's state through contentOnServer, rowsOnServer and
 * stockOnServer. Stock checks compare a before and after reading, so the seeded stock never has to
 * be known. The private helpers at the end handle the shared steps: accepting a dialog, tapping a
 * swipe-menu item, choosing a price category and reading the debt shown. A test that switches
 * users logs out first and then logs in as the next role.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.PrincipalUtils;
import ue.core.biz.vo.ReceivableMoneyVo;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.NewLogisticalOrderDetailsActivity;
import ue.ykx.logistics_application.view.VehicleSchedulingActivity;
import ue.ykx.me.accountfor.AccountForListActivity;
import ue.ykx.me.accountfor.CarSalesAccountForDetailsActivity;
import ue.ykx.me.accountfor.SalesmanAccountForListActivity;
import ue.ykx.me.accountfor.SelectAccountFragment;
import ue.ykx.order.SelectOrderFragment;
import ue.ykx.other.goods.GoodsPriceActivity;
import ue.ykx.other.goods.GoodsPriceCategoryFragment;
import ue.ykx.other.goods.GoodsStockInventoryActivity;
import ue.ykx.other.goods.GoodsStockInventoryDetailsActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.supplier.BossPurchaseActivity;
import ue.ykx.supplier.PurchaseActivity;
import ue.ykx.view.CheckStockKeyboardFragment;
import ue.ykx.view.DoubleKeyboardFragment;

/**
 * The server's rules for the records that the jobs make, as the app meets them through its screens:
 * a new record's first status and what approving or confirming it does to the stock,
 * receipts that settle orders, a customer's negotiated prices, the drivers and owed orders
 * of vehicle scheduling and the hand-over the boss lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    /**
     * Login names for the three roles. Every test logs in with these and the password "123456";
     * the salesman, boss and logistics user each land on a different main activity.
     */
    private static final String SALESMAN = "13800000001";
    /**
     * Server id of the salesman's user record. Receipts, orders and hand-overs use it as operator
     * or enterpriseUser, so they count as his.
     */
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String BOSS = "13800000002";
    private static final String LOGISTICS = "13800000003";
    /**
     * Server id of a seeded customer that most seeded orders and receipts belong to. The price
     * tests use it as the other customer, the one whose prices must not show.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";
    private static final String WATER = "清泉矿泉水550ml";
    /**
     * Goods ids pair with the display names above. Rows on screen are found by name, while server
     * records and stock queries use the id.
     */
    private static final String WATER_ID = "e8000000000000000000000000000001";
    private static final String TEA = "清泉绿茶500ml";
    private static final String TEA_ID = "e8000000000000000000000000000002";

    /**
     * Robolectric's application. It builds every Intent here and supplies the shadow that records
     * the activities started.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts its own backend. tearDown stops it, and
        // JUnit runs @After even when the test fails.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** A new count is listed as waiting; the boss finishing it sets the warehouse's stock to what was counted. */
    @Test
    public void aFinishedStockCountSetsTheWarehousesStockToTheCount() throws Exception {
        // Login must come before any screen opens, because the screens load their data as the
        // logged-in user.
        RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        Activity list = RootApp.open(new Intent(app, GoodsStockInventoryListActivity.class));
        // The list's add button asks for a warehouse. Picking 主仓库 decides which warehouse's stock
        // the count will set.
        RootApp.pick(list, R.id.iv_add, "主仓库");
        Activity count = RootApp.openNext("the warehouse picked", GoodsStockInventoryActivity.class);
        // Tapping the quantity cell of the water row opens the count keyboard fragment that the
        // next step looks up.
        RootApp.goodsRow(count, R.id.lv_goods_stock_inventory, WATER).findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        // 3 boxes of 24
        RootApp.keys(RootApp.keyboard(count, CheckStockKeyboardFragment.class), R.id.btn_num3, R.id.btn_ok);
        count.findViewById(R.id.iv_save).performClick();
        // The latest toast is the failure message, so a save the server refuses reports its own
        // text instead of a bare false.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(count::isFinishing));

        Activity counts = RootApp.open(new Intent(app, GoodsStockInventoryListActivity.class));
        ListView rows = RootApp.list(counts, R.id.lv_goods_stock_inventory_list);
        // A freshly saved count must show the waiting tag before anything else has happened to it.
        assertTrue(RootApp.texts(rows).toString(), RootApp.texts(rows).contains("【待处理】"));
        // The position skips the header views, so the first count row opens, which is the count
        // just saved.
        Activity details = RootApp.openRow(rows, rows.getHeaderViewsCount(), GoodsStockInventoryDetailsActivity.class);
        details.findViewById(R.id.iv_print).performClick();
        // The details screen's iv_print tap raises a dialog; only after it is accepted does the
        // status change.
        confirm();
        // Waits for the status to turn to the handled tag, because the server call and the screen
        // update do not happen at once.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> "【已处理】".equals(RootApp.text(details, R.id.txt_status))));
        // compareTo is used instead of equals, because BigDecimal.equals also compares scale, so
        // "72" and "72.00" would differ. Here 3 × 24 = 72, set outright, not added.
        assertEquals(0, new BigDecimal("72").compareTo(stock(WATER_ID, "主仓库")));
    }

    /** A new purchase waits for approval; approved, then stocked in, it brings its boxes into the warehouse. */
    @Test
    public void aStockedInPurchaseBringsItsGoodsIntoTheWarehouse() throws Exception {
        // The supplier is created on the server first, and its returned id goes into the Intent,
        // just as the supplier row would pass it.
        String supplierId = RootApp.createOnServer(BOSS, "supplier", "name", "好运来批发", "mobile", "13900000009");
        RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        // The reading before the purchase lets the check at the end look only at the change: 2
        // boxes × 24 = 48.
        BigDecimal before = stock(WATER_ID, "主仓库");
        // as the supplier list's row opens it
        Activity purchase = RootApp.open(new Intent(app, BossPurchaseActivity.class).putExtra("id", supplierId)
                .putExtra("name", "好运来批发"));
        RootApp.goodsRow(purchase, R.id.lv_order_bp, WATER).findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        // 2 boxes of 24
        RootApp.keys(RootApp.keyboard(purchase, DoubleKeyboardFragment.class), R.id.btn_num2, R.id.btn_ok);
        // Clears the activities started so far, so openNext sees only the one started when the
        // purchase is saved.
        shadowOf(app).clearNextStartedActivities();
        purchase.findViewById(R.id.tv_finish).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(purchase::isFinishing));

        Activity purchases = RootApp.openNext("the purchase saved", PurchaseActivity.class);
        ListView rows = RootApp.list(purchases, R.id.lv_purchases);
        // A new purchase starts waiting for approval (待审核).
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("【待审核】")));
        // the row's menu: approve, then (approved) stock in
        menuItem(rows, 0);
        // Approval alone moves the purchase to 待入库. The stock is checked only after the next step.
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("【待入库】")));
        menuItem(rows, 0);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("【已入库】")));
        // Only stocking in brings the goods in: the difference must be exactly 48 units.
        assertEquals(0, new BigDecimal("48").compareTo(stock(WATER_ID, "主仓库").subtract(before)));
    }

    /** A borrow-in is listed as waiting with its date; confirmed, it brings the boxes borrowed into the warehouse. */
    @Test
    public void aConfirmedBorrowInBringsTheGoodsBorrowedIntoTheWarehouse() throws Exception {
        String supplierId = RootApp.createOnServer(BOSS, "supplier", "name", "好运来批发", "mobile", "13900000009");
        RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        // As in the purchase test, the difference from this reading must be 2 × 24 = 48.
        BigDecimal before = stock(WATER_ID, "主仓库");
        // as the borrowing screening hands it on
        Activity borrow = RootApp.open(new Intent(app, BorrowingManagementActivity.class).putExtra("warehouse", "主仓库")
                .putExtra("selector_type", "supplier").putExtra("supplier_name", "好运来批发")
                .putExtra("supplier_id", supplierId).putExtra("borrow_type", "in"));
        RootApp.goodsRow(borrow, R.id.lv_borrowing_management, WATER).findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(borrow, DoubleKeyboardFragment.class), R.id.btn_num2, R.id.btn_ok);
        // Finishing a borrow asks for confirmation; the dialog must be accepted before the screen
        // closes.
        borrow.findViewById(R.id.tv_finish).performClick();
        confirm();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(borrow::isFinishing));

        Activity list = RootApp.open(new Intent(app, BorrowingManagementListActivity.class));
        ListView rows = RootApp.list(list, R.id.lv_borrowing_management_list);
        // The row texts are read once here, because the next two checks only look at the list as
        // first loaded.
        List<String> shown = RootApp.texts(rows);
        assertTrue(shown.toString(), shown.contains("【待确认】"));
        // The row must carry today's date as yyyy-MM-dd, the form this list shows.
        assertTrue(shown.toString(), shown.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        // On a waiting borrow-in, the first menu slot confirms it. That moves it to 已完成 and books
        // the 48 units.
        menuItem(rows, 0);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("【已完成】")));
        assertEquals(0, new BigDecimal("48").compareTo(stock(WATER_ID, "主仓库").subtract(before)));
    }

    /** The customer's debt and the orders picked are those still owed; the receipt settles the order picked. */
    @Test
    public void aReceiptForAPickedOrderSettlesItsDebt() throws Exception {
        // Order XS0101 owes 100 − 40 = 60. XS0102 below is fully paid (50 of 50), so the picker
        // must leave it out.
        String owed = RootApp.createOnServer(SALESMAN, "order", "customer", CUSTOMER_ID, "code", "XS0101", "type", "salesOrder",
                "status", "signed", "order_date", "1767225600000", "receivable_money", "100", "receipt_money", "40");
        String paid = RootApp.createOnServer(SALESMAN, "order", "customer", CUSTOMER_ID, "code", "XS0102", "type", "salesOrder",
                "status", "signed", "order_date", "1767225600000", "receivable_money", "50", "receipt_money", "50");
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // as the customer's page opens a receipt over its orders
        Activity receipt = RootApp.open(new Intent(app, ReceiptsActivity.class).putExtra("receipt_type", 22)
                .putExtra("customer_id", CUSTOMER_ID));

        // Tapping the receivable row opens the order picker fragment that is looked up next.
        receipt.findViewById(R.id.tr_this_receivable).performClick();
        RootApp.settle();
        // The picker is found by its tag, the fragment's class name plus a manager suffix, and its
        // view holds the list.
        View picker = receipt.getFragmentManager().findFragmentByTag(SelectOrderFragment.class.getName() + "SelectOrderManager").getView();
        // The pull-to-refresh wrapper holds the real ListView, whose adapter items are
        // ReceivableMoneyVo.
        ListView orders = ((PullToRefreshSwipeMenuListView) picker.findViewById(R.id.lv_select_order)).getRefreshableView();
        assertTrue("no order to pick", RootApp.await(() -> orders.getAdapter().getCount() > 0));
        // The adapter items, not the row views, give the order codes, so rows that are off screen
        // still count.
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < orders.getAdapter().getCount(); i++) {
            listed.add(((ReceivableMoneyVo) orders.getAdapter().getItem(i)).getOrderCode());
        }
        // Only the order still owing may be offered: XS0101 in, XS0102 out.
        assertTrue(listed.toString(), listed.contains("XS0101") && !listed.contains("XS0102"));
        int row = listed.indexOf("XS0101");
        // A null view is enough for the click, because the picker reads the position. The row and
        // id are both the adapter index.
        orders.performItemClick(null, row, row);
        picker.findViewById(R.id.iv_finish).performClick();
        RootApp.settle(5);
        // Picking XS0101 fills the amount with what it still owes: 100 receivable − 40 received =
        // 60.00.
        assertEquals("60.00", RootApp.text(receipt, R.id.et_this_receivable_money));
        receipt.findViewById(R.id.tv_receipt_confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(receipt::isFinishing));

        JSONObject settled = JSON.parseObject(RootApp.contentOnServer("order/" + owed));
        assertEquals("XS0101", settled.getString("code"));
        // After the receipt the order's receiptMoney is 40 + 60 = 100, so it is settled.
        assertEquals(0, new BigDecimal("100").compareTo(settled.getBigDecimal("receiptMoney")));
        // The first order_receipt link row ties the receipt to the owed order, with 60 received
        // this time.
        JSONObject link = RootApp.rowsOnServer("order_receipt").getJSONObject(0);
        assertEquals(owed, link.getString("order"));
        assertEquals(0, new BigDecimal("60").compareTo(link.getBigDecimal("currentReceiptMoney")));
        // The paid order is still on the server with its own id.
        assertEquals(paid, JSON.parseObject(RootApp.contentOnServer("order/" + paid)).getString("id"));
    }

    /** The boss's negotiated prices of a customer list that customer's goods only, with their code, name and spec. */
    @Test
    public void theNegotiatedPricesOfACustomerAreHisOwn() throws Exception {
        // The new customer has a negotiated price for water only; the seeded customer has one for
        // tea only.
        String customer = RootApp.createOnServer(BOSS, "customer", "name", "新开超市", "status", "enabled");
        RootApp.createOnServer(BOSS, "goods_negotiated_price", "customer", customer, "goods", WATER_ID, "price", "1.2", "luPrice", "28.8");
        RootApp.createOnServer(BOSS, "goods_negotiated_price", "customer", CUSTOMER_ID, "goods", TEA_ID, "price", "2.5");
        RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        // as the customer's details open his price table (he has no price category)
        Activity prices = RootApp.open(new Intent(app, GoodsPriceActivity.class).putExtra("id", customer)
                .putExtra("name", "新开超市").putExtra("price", "customer"));
        ListView rows = RootApp.list(prices, R.id.lv_goods_price);
        // Waits until the list holds more than its header views, meaning at least one price row
        // has loaded.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount()));
        View row = RootApp.row(rows, WATER);
        // The row shows the goods' code, and its brand and spec joined by a slash.
        assertEquals("G001", ((TextView) row.findViewById(R.id.txt_code)).getText().toString());
        assertEquals("清泉/550ml", ((TextView) row.findViewById(R.id.txt_type_brand_specification)).getText().toString());
        // Tea's price belongs to the seeded customer, so it must not appear in this customer's
        // table.
        assertTrue(RootApp.texts(rows).toString(), !RootApp.texts(rows).contains(TEA));
    }

    /**
     * The negotiated prices of another customer picked by the 客户 button name him in the header; 协议价 picked again
     * with its customer picker closed keeps him and his prices.
     */
    @Test
    public void theNegotiatedPricesKeepTheCustomerPicked() throws Exception {
        String customer = RootApp.createOnServer(BOSS, "customer", "name", "新开超市", "status", "enabled");
        RootApp.createOnServer(BOSS, "goods_negotiated_price", "customer", customer, "goods", WATER_ID, "price", "1.2", "luPrice", "28.8");
        RootApp.createOnServer(BOSS, "goods_negotiated_price", "customer", CUSTOMER_ID, "goods", TEA_ID, "price", "2.5");
        RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        Activity prices = RootApp.open(new Intent(app, GoodsPriceActivity.class).putExtra("id", customer)
                .putExtra("name", "新开超市").putExtra("price", "customer"));
        ListView rows = RootApp.list(prices, R.id.lv_goods_price);
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> RootApp.texts(rows).contains(WATER)));
        // The header shows the customer's name between spaced parentheses.
        assertEquals("( 新开超市 )", RootApp.text(prices, R.id.txt_customer_name));

        // 客户: 幸福超市
        prices.findViewById(R.id.ob_screen).performClick();
        RootApp.settle();
        View picker = prices.getFragmentManager().findFragmentByTag(SelectCustomerFragment.class.getName() + "SelectCustomerManager").getView();
        ListView customers = ((PullToRefreshSwipeMenuListView) picker.findViewById(R.id.lv_select_customer)).getRefreshableView();
        // The picker loads on its own; waiting for a row past the headers avoids an empty scan.
        assertTrue(RootApp.await(() -> customers.getAdapter().getCount() > customers.getHeaderViewsCount()));
        int at = -1;
        for (int i = 0; i < customers.getAdapter().getCount(); i++) {
            View name = customers.getAdapter().getView(i, null, customers).findViewById(R.id.txt_cuetomer_name);
            // The adapter builds each row view so its name text can be read. The last match wins,
            // and at stays −1 if none matches.
            at = name != null && "幸福超市".equals(((TextView) name).getText().toString()) ? i : at;
        }
        customers.performItemClick(customers.getChildAt(at), at, at);
        // Picking the seeded customer swaps the list to his tea price and drops the water price.
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains(TEA) && !RootApp.texts(rows).contains(WATER)));
        assertEquals("( 幸福超市 )", RootApp.text(prices, R.id.txt_customer_name));

        // 协议价 again, its customer picker closed by back, then a search
        priceCategory(prices, "协议价");
        prices.getFragmentManager().findFragmentByTag(SelectCustomerFragment.class.getName() + "SelectCustomerManager").getView()
                .findViewById(R.id.iv_back).performClick();
        RootApp.settle();
        ((EditText) prices.findViewById(R.id.et_find)).setText("清泉");
        RootApp.settle();
        assertEquals("协议价", RootApp.text(prices, R.id.txt_price_category));
        assertTrue(RootApp.texts(prices).toString(), RootApp.texts(prices).contains("( 幸福超市 )"));
        // After the reload the list still holds tea and not water, so the kept customer's prices
        // were used.
        assertTrue(RootApp.texts(rows).toString(), RootApp.texts(rows).contains(TEA) && !RootApp.texts(rows).contains(WATER));

        // 零售价, then 协议价 with its customer picker closed: 零售价 again
        priceCategory(prices, "零售价");
        priceCategory(prices, "协议价");
        prices.getFragmentManager().findFragmentByTag(SelectCustomerFragment.class.getName() + "SelectCustomerManager").getView()
                .findViewById(R.id.iv_back).performClick();
        RootApp.settle();
        ((EditText) prices.findViewById(R.id.et_find)).setText("清泉绿");
        RootApp.settle();
        assertEquals("零售价", RootApp.text(prices, R.id.txt_price_category));
        assertTrue(RootApp.texts(rows).toString(), RootApp.texts(rows).contains(TEA) && !RootApp.texts(rows).contains("散（未设价）"));
    }

    /** A trip's driver is picked from the delivery staff; the owe-order list holds the orders still owed. */
    @Test
    public void tripsTakeTheirDriversFromTheStaffAndOweOrdersAreTheUnpaidOnes() throws Exception {
        String now = String.valueOf(System.currentTimeMillis());
        // XS0201 owes all of its 80. XS0202 is paid 50 of 50, so the owed list must hold only the
        // first.
        String unpaid = RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", "XS0201", "type", "salesOrder", "status", "signed",
                "orderDate", now, "receivableMoney", "80", "receiptMoney", "0");
        String paid = RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", "XS0202", "type", "salesOrder", "status", "signed",
                "orderDate", now, "receivableMoney", "50", "receiptMoney", "50");
        // both received by the logistics user, as his 欠单管理 saves them
        RootApp.createOnServer(LOGISTICS, "owe_order_receive", "oweOrderReceiveJson", "{\"receiver\":\"e1000000000000000000000000000003\"}",
                "oweOrderReceiveOrdersJson", "[{\"order\":\"" + unpaid + "\"},{\"order\":\"" + paid + "\"}]");
        RootApp.logIn(LOGISTICS, "123456", LogisticalMainActivity.class);

        // as the 车辆调度 list's add button opens it
        Activity scheduling = RootApp.open(new Intent(app, VehicleSchedulingActivity.class).putExtra("type", 1));
        // Clears the recorded starts so the next started-for-result activity is the driver picker
        // opened by the tap below.
        shadowOf(scheduling).clearNextStartedActivities();
        scheduling.findViewById(R.id.tr_driver).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        // A null request means no driver picker was started. The message adds the latest toast to
        // explain why.
        ShadowActivity.IntentForResult request = shadowOf(scheduling).getNextStartedActivityForResult();
        assertNotNull("no driver to pick: " + ShadowToast.getTextOfLatestToast(), request);
        Activity selector = RootApp.open(request.intent, RootApp.SETTLE);
        ListView drivers = RootApp.list(selector, R.id.lv_common_select);
        View driver = RootApp.row(drivers, "李配送");
        // The position comes from the row view, so the click matches where the driver is listed.
        int position = drivers.getPositionForView(driver);
        drivers.performItemClick(driver, position, position);
        // Robolectric does not pass results between activities by itself, so the picker's result
        // code and Intent are handed to the scheduling screen here.
        shadowOf(scheduling).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        RootApp.settleFor(RootApp.SETTLE);
        // The driver picked must show on the trip's driver row.
        assertEquals("李配送", RootApp.text(scheduling, R.id.txt_driver));

        // as the home's 已领用欠单 opens it
        Activity owed = RootApp.open(new Intent(app, LogisticalOrderActivity.class).putExtra("type", "yi_ling_yong_qian_dan"));
        ListView orders = RootApp.list(owed, R.id.lv_select_owe_order_receive_order_list);
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> orders.getAdapter().getCount() > orders.getHeaderViewsCount()));
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < orders.getAdapter().getCount(); i++) {
            // Only OrderVo items are read; any other kind of item in the adapter is skipped.
            if (orders.getAdapter().getItem(i) instanceof OrderVo) {
                codes.add(((OrderVo) orders.getAdapter().getItem(i)).getCode());
            }
        }
        // The unpaid XS0201 is listed and the paid XS0202 is not.
        assertTrue(codes.toString(), codes.contains("XS0201") && !codes.contains("XS0202"));
    }

    /** The salesman's hand-over shows on the boss's list with his name, its status and the money handed over. */
    @Test
    public void theBossListsTheSalesmansHandOverWithItsMoney() throws Exception {
        // A finished receipt of 100 with the salesman as operator gives the hand-over its money.
        RootApp.createOnServer(SALESMAN, "receipt", "customer", CUSTOMER_ID, "status", "finished",
                "receipt_date", String.valueOf(System.currentTimeMillis()), "receipt_money", "100", "operator", SALESMAN_ID);
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        Activity list = RootApp.open(new Intent(app, SalesmanAccountForListActivity.class));
        // The add button on the salesman's list opens a new hand-over.
        Activity handOver = RootApp.openFrom(list, R.id.iv_add, CarSalesAccountForDetailsActivity.class);
        RootApp.settle();
        // Confirming the hand-over opens an account picker fragment, which is searched for below.
        handOver.findViewById(R.id.tv_confirm).performClick();
        RootApp.settle();
        SelectAccountFragment accounts = null;
        for (Fragment f : handOver.getFragmentManager().getFragments()) {
            // Scans every fragment and keeps the last SelectAccountFragment; it stays null if none
            // was added.
            accounts = f instanceof SelectAccountFragment ? (SelectAccountFragment) f : accounts;
        }
        assertNotNull("no account picker: " + ShadowToast.getTextOfLatestToast(), accounts);
        View finish = accounts.getView().findViewById(R.id.iv_finish);
        // the picker unlocks its finish button once its setting has loaded
        assertTrue("the account picker did not load", RootApp.await(finish::isEnabled));
        finish.performClick();
        confirm();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(handOver::isFinishing));
        // Logs the salesman out before the boss logs in, so the boss's list is loaded under the
        // boss's login.
        PrincipalUtils.logout(app);

        RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        Activity handOvers = RootApp.open(new Intent(app, AccountForListActivity.class));
        ListView rows = RootApp.list(handOvers, R.id.lv_account_for_list);
        // The list must hold a row past its headers before any row is searched.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount()));
        View row = RootApp.row(rows, "张业务");
        assertEquals("【待确认】", ((TextView) row.findViewById(R.id.txt_status)).getText().toString());
        // The money column shows the 100 from the receipt, with two decimals.
        assertEquals("100.00", ((TextView) row.findViewById(R.id.txt_last_time_account_for_money)).getText().toString());
    }

    /** The boss's 交账 list holds each salesman once: 张业务 with the latest of his two hand-overs, and one with none yet with no date, which cannot be cancelled. */
    @Test
    public void theBossListsEachSalesmanOnceWithHisLatestHandOver() throws Exception {
        // day is 24 × 60 × 60 × 1000 = 86400000 ms. The first hand-over is confirmed and ended
        // three days ago; the second is unconfirmed, ends now and carries 63.80.
        long now = System.currentTimeMillis(), day = 86400000L;
        RootApp.createOnServer(SALESMAN, "hand_over_accounts", "enterpriseUser", SALESMAN_ID, "isConfirm", "true", "endDate", String.valueOf(now - 3 * day));
        String latest = RootApp.createOnServer(SALESMAN, "hand_over_accounts", "enterpriseUser", SALESMAN_ID,
                "endDate", String.valueOf(now), "accountJson", "[{\"payMoney\":\"63.80\"}]");
        // A second salesman with no hand-over at all, to check the row for someone who has never
        // handed over.
        String qian = RootApp.createOnServer(BOSS, "enterprise_user", "name", "钱业务", "role", "salesman", "status", "incumbency");
        RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        ListView rows = RootApp.list(RootApp.open(new Intent(app, AccountForListActivity.class)), R.id.lv_account_for_list);
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> RootApp.texts(rows).contains("钱业务")));
        // Two hand-overs by one salesman still make a single row.
        assertEquals(RootApp.texts(rows).toString(), 1, java.util.Collections.frequency(RootApp.texts(rows), "张业务"));
        View zhang = RootApp.row(rows, "张业务");
        assertEquals("【待确认】", ((TextView) zhang.findViewById(R.id.txt_status)).getText().toString());
        // The row shows the newer hand-over's 63.80, not the older confirmed one.
        assertEquals("63.80", ((TextView) zhang.findViewById(R.id.txt_last_time_account_for_money)).getText().toString());
        // The latest hand-over is unconfirmed, so the row's action reads the app's confirm string.
        assertEquals(app.getString(R.string.confirm), ((TextView) zhang.findViewById(R.id.tv_account_for)).getText().toString());
        View none = RootApp.row(rows, "钱业务");
        // With no hand-over the date cell is empty.
        assertEquals("", ((TextView) none.findViewById(R.id.txt_last_time_account_for_date)).getText().toString());
        none.findViewById(R.id.tv_cancel_account_for).performClick();
        // Cancelling for a salesman with no hand-over is refused with this toast.
        assertEquals("该业务员没有交账记录，不能取消交账", ShadowToast.getTextOfLatestToast());

        // The server lists two rows, one per salesman. The first is the latest hand-over by id;
        // the second has the new salesman's id and a null lastHandOverDate.
        com.alibaba.fastjson.JSONArray served = RootApp.rowsOnServer("hand_over_accounts");
        assertEquals(served.toString(), 2, served.size());
        assertEquals(latest, served.getJSONObject(0).getString("id"));
        assertEquals(qian, served.getJSONObject(1).getString("salesmanId"));
        assertEquals(null, served.getJSONObject(1).get("lastHandOverDate"));
    }

    /** The boss's 撤销交账 removes 张业务's waiting hand-over with its account rows: his row shows the confirmed one before it, and his + hands over again from its date. */
    @Test
    public void aCancelledHandOverIsGoneAndTheSalesmanHandsOverAgainFromTheOneBefore() throws Exception {
        // Three days back, in ms. The kept, confirmed hand-over ends here, and the salesman's next
        // hand-over must start from this day.
        long earlier = System.currentTimeMillis() - 3 * 86400000L;
        String kept = RootApp.createOnServer(SALESMAN, "hand_over_accounts", "enterpriseUser", SALESMAN_ID, "isConfirm", "true", "endDate", String.valueOf(earlier));
        // The waiting hand-over has no endDate and no isConfirm, and one account row of 67.80.
        String cancelled = RootApp.createOnServer(SALESMAN, "hand_over_accounts", "enterpriseUser", SALESMAN_ID, "accountJson", "[{\"payMoney\":\"67.80\"}]");
        RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        ListView rows = RootApp.list(RootApp.open(new Intent(app, AccountForListActivity.class)), R.id.lv_account_for_list);
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> RootApp.texts(rows).contains("67.80")));
        // The single account row exists before cancelling, so that its removal can be checked
        // afterwards.
        assertEquals(1, RootApp.rowsOnServer("hand_over_accounts/" + cancelled + "/account").size());
        RootApp.row(rows, "张业务").findViewById(R.id.tv_cancel_account_for).performClick();
        confirm();
        // Waits until the 67.80 is gone but the salesman's row is still listed, now standing on
        // the earlier hand-over.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> !RootApp.texts(rows).contains("67.80") && RootApp.texts(rows).contains("张业务")));
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        View zhang = RootApp.row(rows, "张业务");
        assertEquals("【已确认】", ((TextView) zhang.findViewById(R.id.txt_status)).getText().toString());
        // Formats the date with the app's own date utility, so it matches the text the list shows.
        String day = ue.core.common.util.DateFormatUtils.format(new Date(earlier));
        assertEquals(day, ((TextView) zhang.findViewById(R.id.txt_last_time_account_for_date)).getText().toString());
        // The confirmed hand-over is the server's first row again after the cancel.
        assertEquals(kept, RootApp.rowsOnServer("hand_over_accounts").getJSONObject(0).getString("id"));
        // The cancelled hand-over's account rows are removed with it.
        assertEquals(0, RootApp.rowsOnServer("hand_over_accounts/" + cancelled + "/account").size());
        PrincipalUtils.logout(app);

        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        Activity list = RootApp.open(new Intent(app, SalesmanAccountForListActivity.class));
        // The salesman's list shows the earlier date too, since his last hand-over is now the kept
        // one.
        assertTrue(RootApp.await(() -> RootApp.texts(RootApp.list(list, R.id.lv_account_for_list)).contains(day)));
        Activity handOver = RootApp.openFrom(list, R.id.iv_add, CarSalesAccountForDetailsActivity.class);
        // A new hand-over's period starts at the kept one's date, followed by 至.
        assertTrue(RootApp.text(handOver, R.id.txt_date), RootApp.text(handOver, R.id.txt_date).startsWith(day + "至"));
    }

    /** A confirmed hand-over, reopened from the salesman's list, figures its own period: an order before it paid in it is 代收, not 现款. */
    @Test
    public void aReopenedHandOverFiguresItsOwnPeriod() throws Exception {
        // The order is three days old and the confirmed hand-over ended two days ago. A receipt
        // now pays its 40, and the hand-over ending now carries that 40.
        long now = System.currentTimeMillis(), day = 86400000L;
        String order = RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", "XS0901", "type", "salesOrder", "status", "signed", "isReturn", "0",
                "orderDate", String.valueOf(now - 3 * day), "receivableMoney", "40", "receiptMoney", "0", "operator", SALESMAN_ID);
        RootApp.createOnServer(SALESMAN, "hand_over_accounts", "enterpriseUser", SALESMAN_ID, "isConfirm", "true", "endDate", String.valueOf(now - 2 * day));
        RootApp.createOnServer(SALESMAN, "receipt", "customer", CUSTOMER_ID, "status", "finished", "receiptDate", String.valueOf(now),
                "receiptMoney", "40", "receivableMoney", "40", "operator", SALESMAN_ID, "ordersJson", "[{\"id\":\"" + order + "\",\"current_receipt_money\":\"40\"}]");
        String id = RootApp.createOnServer(SALESMAN, "hand_over_accounts", "enterpriseUser", SALESMAN_ID, "isConfirm", "true",
                "endDate", String.valueOf(now), "accountJson", "[{\"payMoney\":\"40\"}]");
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        ListView rows = RootApp.list(RootApp.open(new Intent(app, SalesmanAccountForListActivity.class)), R.id.lv_account_for_list);
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> RootApp.texts(rows).contains("40.00")));
        // Opens the row showing 40.00, the later hand-over, using its child index as the position.
        Activity handOver = RootApp.openRow(rows, rows.indexOfChild(RootApp.row(rows, "40.00")), CarSalesAccountForDetailsActivity.class);
        // The 40 was paid in this period on an order from before it, so it counts as 代收 (clear
        // receipt) 40.00, and the 现款 below is 0.00.
        assertTrue(RootApp.await(() -> "40.00".equals(RootApp.text(handOver, R.id.txt_clear_receipt_money))));
        assertEquals("0.00", RootApp.text(handOver, R.id.txt_cash_receipt_money));
        // The report is filtered to this hand-over by id, with the filter JSON URL-encoded for the
        // query string.
        JSONObject report = JSON.parseObject(RootApp.contentOnServer("report/truck_sale?fieldFilters="
                + java.net.URLEncoder.encode("[{\"field\":\"handOverAccountId\",\"operator\":\"eq\",\"value\":\"" + id + "\"}]", "UTF-8")));
        assertEquals(0, new BigDecimal("40").compareTo(report.getBigDecimal("clearReceiptMoney")));
    }

    /** A hand-over reopened after 60 more is taken on its order keeps the 现款 and 赊账 it handed over. */
    @Test
    public void aReopenedHandOverKeepsItsCashAfterMoreIsTaken() throws Exception {
        // Timeline in ms: order 128.8 at now−3000, receipt 68.8 at now−2000, hand-over ending
        // now−1000 with 68.8, then another 60 at now.
        long now = System.currentTimeMillis();
        String order = RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", "XS1001", "type", "salesOrder", "status", "signed", "isReturn", "0",
                "orderDate", String.valueOf(now - 3000), "receivableMoney", "128.8", "receiptMoney", "0", "operator", SALESMAN_ID);
        RootApp.createOnServer(SALESMAN, "receipt", "customer", CUSTOMER_ID, "status", "finished", "receiptDate", String.valueOf(now - 2000),
                "receiptMoney", "68.8", "receivableMoney", "68.8", "operator", SALESMAN_ID, "ordersJson", "[{\"id\":\"" + order + "\",\"current_receipt_money\":\"68.8\"}]");
        String id = RootApp.createOnServer(SALESMAN, "hand_over_accounts", "enterpriseUser", SALESMAN_ID, "isConfirm", "true",
                "endDate", String.valueOf(now - 1000), "accountJson", "[{\"payMoney\":\"68.8\"}]");
        RootApp.createOnServer(SALESMAN, "receipt", "customer", CUSTOMER_ID, "status", "finished", "receiptDate", String.valueOf(now),
                "receiptMoney", "60", "receivableMoney", "60", "operator", SALESMAN_ID, "ordersJson", "[{\"id\":\"" + order + "\",\"current_receipt_money\":\"60\"}]");
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        ListView rows = RootApp.list(RootApp.open(new Intent(app, SalesmanAccountForListActivity.class)), R.id.lv_account_for_list);
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> RootApp.texts(rows).contains("68.80")));
        // Opens the hand-over showing 68.80. The later 60 falls after its end and must not change
        // its figures.
        Activity handOver = RootApp.openRow(rows, rows.indexOfChild(RootApp.row(rows, "68.80")), CarSalesAccountForDetailsActivity.class);
        assertTrue(RootApp.await(() -> "128.80".equals(RootApp.text(handOver, R.id.txt_order_money))));
        // 现款 stays at the 68.80 handed over, and 赊账 is 128.8 − 68.8 = 60.00, even though the order
        // has since been fully paid.
        assertEquals("68.80", RootApp.text(handOver, R.id.txt_cash_receipt_money));
        assertEquals("60.00", RootApp.text(handOver, R.id.txt_debt_money));
        JSONObject report = JSON.parseObject(RootApp.contentOnServer("report/truck_sale?fieldFilters="
                + java.net.URLEncoder.encode("[{\"field\":\"handOverAccountId\",\"operator\":\"eq\",\"value\":\"" + id + "\"}]", "UTF-8")));
        // The report for this hand-over agrees with the screen: cash 68.8, debt 60.
        assertEquals(0, new BigDecimal("68.8").compareTo(report.getBigDecimal("cashReceiptMoney")));
        assertEquals(0, new BigDecimal("60").compareTo(report.getBigDecimal("debtOrderMoney")));
    }

    /** A truck sale of 46.20 settled by 25.00 received, 预收抵扣 20 (of a 预收 50) and 收款优惠 1.20 leaves no 赊账 and shows the 20 deducted. */
    @Test
    public void aSaleSettledByPreReceiptAndDiscountLeavesNoCredit() throws Exception {
        long now = System.currentTimeMillis();
        // A finished pre-receipt of 50 with all 50 unspent, so 20 of it can be deducted.
        RootApp.createOnServer(SALESMAN, "pre_receipt", "customer", CUSTOMER_ID, "status", "finished", "preReceiptMoney", "50", "balance", "50",
                "preReceiptDate", String.valueOf(now - 3000), "operator", SALESMAN_ID);
        String order = RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", "XS1101", "type", "salesOrder", "status", "signed", "isReturn", "0",
                "isTruckSale", "1", "orderDate", String.valueOf(now - 2000), "receivableMoney", "46.2", "receiptMoney", "0", "operator", SALESMAN_ID);
        // its receipt as billing makes it: the whole 46.20 on the order, 25.00 of it received
        RootApp.createOnServer(SALESMAN, "receipt", "customer", CUSTOMER_ID, "status", "finished", "receiptDate", String.valueOf(now - 1000),
                "receivableMoney", "46.2", "receiptMoney", "25", "preReceiptMoney", "20", "discountMoney", "1.2", "operator", SALESMAN_ID,
                "ordersJson", "[{\"id\":\"" + order + "\",\"current_receipt_money\":\"46.2\"}]");
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        Activity list = RootApp.open(new Intent(app, SalesmanAccountForListActivity.class));
        Activity handOver = RootApp.openFrom(list, R.id.iv_add, CarSalesAccountForDetailsActivity.class);
        // Waits for the order money 46.20; the figures below are read only after the screen has
        // loaded.
        assertTrue(RootApp.await(() -> "46.20".equals(RootApp.text(handOver, R.id.txt_order_money))));
        assertEquals("25.00", RootApp.text(handOver, R.id.txt_cash_receipt_money));
        assertEquals("0.00", RootApp.text(handOver, R.id.txt_debt_money));
        // The 预收 shown is the whole 50 taken, and the deduction shown is the 20 used against the
        // order.
        assertEquals("50.00", RootApp.text(handOver, R.id.txt_pre_receipt_money));
        assertEquals("20.00", RootApp.text(handOver, R.id.txt_pre_receipt_deduction_money));
        // Filters the report from 5000 ms before the seeding onward and to this salesman, so it
        // covers exactly these three records.
        JSONObject report = JSON.parseObject(RootApp.contentOnServer("report/truck_sale?fieldFilters=" + java.net.URLEncoder.encode(
                "[{\"field\":\"startDate\",\"operator\":\"ge\",\"value\":" + (now - 5000) + "},{\"field\":\"enterpriseUserId\",\"operator\":\"eq\",\"value\":\"" + SALESMAN_ID + "\"}]", "UTF-8")));
        assertEquals(0, BigDecimal.ZERO.compareTo(report.getBigDecimal("debtOrderMoney")));
        // One pre-receipt was used, for 20.
        assertEquals(1, report.getIntValue("preReceiptNum"));
        assertEquals(0, new BigDecimal("20").compareTo(report.getBigDecimal("preReceiptMoney")));
    }

    /** Delivery and moves: shipping an order takes its goods out of its warehouse; a confirmed move carries its goods into the other. */
    @Test
    public void aShippedOrderAndAConfirmedMoveTakeTheGoodsWhereTheySay() throws Exception {
        String now = String.valueOf(System.currentTimeMillis());
        // An approved order of 2 boxes (48 units) from 主仓库, and a move of 1 box (24 units) from
        // 主仓库 to 一号车仓.
        String order = RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", "XS0301", "type", "salesOrder", "status", "approved",
                "isReturn", "0", "orderDate", now, "receivableMoney", "72", "receiptMoney", "0", "deliveryWarehouse", "主仓库");
        RootApp.createOnServer(BOSS, "order_dtl", "order", order, "goods", WATER_ID, "saleUnit", "箱", "saleQty", "2", "qty", "48", "price", "1.5");
        // a move with no status starts created
        String move = RootApp.createOnServer(BOSS, "move", "code", "DB0301", "warehouseOut", "主仓库", "warehouseIn", "一号车仓", "moveDate", now);
        RootApp.createOnServer(BOSS, "move_dtl", "move", move, "goods", WATER_ID, "moveUnit", "箱", "moveQty", "1", "qty", "24");
        RootApp.logIn(LOGISTICS, "123456", LogisticalMainActivity.class);
        // Readings before shipping and moving. Each check below is a difference from these.
        BigDecimal depot = stock(WATER_ID, "主仓库");
        BigDecimal car = stock(WATER_ID, "一号车仓");

        // the keeper ships the order from his awaiting-ship list
        RootApp.actAs(EnterpriseUser.Role.whKeeper);
        Activity toShip = RootApp.open(new Intent(app, LogisticalOrderActivity.class).putExtra("type", "dai_fa_huo_ding_dan"));
        ListView orders = RootApp.list(toShip, R.id.lv_select_owe_order_receive_order_list);
        int row = -1;
        for (int i = 0; i < orders.getAdapter().getCount(); i++) {
            // Scans the adapter for XS0301; the last match wins, and row stays −1 if it is not
            // awaiting shipping.
            row = orders.getAdapter().getItem(i) instanceof OrderVo && "XS0301".equals(((OrderVo) orders.getAdapter().getItem(i)).getCode()) ? i : row;
        }
        assertTrue("the order is not awaiting shipping", row >= 0);
        Activity details = RootApp.openRow(orders, row, NewLogisticalOrderDetailsActivity.class);
        RootApp.settle();
        details.findViewById(R.id.tv_deliver).performClick();
        confirm();
        // Waits for the server's status to read shipped before the stock is checked.
        assertTrue(RootApp.await(() -> "shipped".equals(JSON.parseObject(RootApp.contentOnServer("order/" + order)).getString("status"))));
        // Shipping 2 boxes takes 48 out of 主仓库.
        assertEquals(0, new BigDecimal("-48").compareTo(stock(WATER_ID, "主仓库").subtract(depot)));

        // the move awaiting confirmation
        Activity moves = RootApp.open(new Intent(app, LogisticalOrderActivity.class).putExtra("type", "dai_que_ren_diao_bo"));
        ListView rows = RootApp.list(moves, R.id.lv_select_owe_order_receive_order_list);
        // The awaiting-confirmation list must load at least one move before its first row's menu
        // is used.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> rows.getAdapter().getCount() > 0));
        menuItem(rows, 0);
        assertTrue(RootApp.await(() -> "finished".equals(JSON.parseObject(RootApp.contentOnServer("move/" + move)).getString("status"))));
        // 主仓库 is now down 48 + 24 = 72 in all, and 一号车仓 is up the moved 24.
        assertEquals(0, new BigDecimal("-72").compareTo(stock(WATER_ID, "主仓库").subtract(depot)));
        assertEquals(0, new BigDecimal("24").compareTo(stock(WATER_ID, "一号车仓").subtract(car)));
    }

    /** With receipts against the debt (receiptOrders 2), the debt shown is what the orders owe; the amount typed settles the newest. */
    @Test
    public void anAmountReceivedAgainstTheDebtLowersItAndSettlesTheNewestOrder() throws Exception {
        // The order owes 100 − 40 = 60.
        String owed = RootApp.createOnServer(SALESMAN, "order", "customer", CUSTOMER_ID, "code", "XS0401", "type", "salesOrder", "status", "signed",
                "order_date", String.valueOf(System.currentTimeMillis()), "receivable_money", "100", "receipt_money", "40");
        // the enterprise's setting (the seed has 1: orders picked by hand)
        RootApp.createOnServer(BOSS, "setting", "id", "ef000000000000000000000000000021", "value", "2");
        // The setting is stored before login, so the receipt screen opens with receiptOrders set
        // to 2.
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // as the customer's page opens a receipt over its orders
        Activity receipt = RootApp.open(new Intent(app, ReceiptsActivity.class).putExtra("receipt_type", 22)
                .putExtra("customer_id", CUSTOMER_ID));
        // The seed may hold other debts, so the check asks for at least 60 rather than exactly 60.
        BigDecimal debt = debt(receipt);
        assertTrue(debt.toString(), debt.compareTo(new BigDecimal("60")) >= 0);
        ((EditText) receipt.findViewById(R.id.et_this_receivable_money)).setText("60");
        RootApp.settleFor(RootApp.SETTLE);
        receipt.findViewById(R.id.tv_receipt_confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(receipt::isFinishing));

        // The order received the whole 60: 40 + 60 = 100.
        assertEquals(0, new BigDecimal("100").compareTo(JSON.parseObject(RootApp.contentOnServer("order/" + owed)).getBigDecimal("receiptMoney")));
        Activity next = RootApp.open(new Intent(app, ReceiptsActivity.class).putExtra("receipt_type", 22)
                .putExtra("customer_id", CUSTOMER_ID));
        // A second receipt screen shows the debt lowered by exactly the 60 received.
        assertEquals(0, debt.subtract(new BigDecimal("60")).compareTo(debt(next)));
    }

    // ------------------------------------------------------------------------------------------

    /** Taps the price category text of the price table, then the category in its picker. */
    private static void priceCategory(Activity prices, String name) throws Exception {
        // The category text opens the picker fragment, which is found by its class name plus a
        // manager suffix.
        prices.findViewById(R.id.txt_price_category).performClick();
        RootApp.settle();
        ListView categories = (ListView) prices.getFragmentManager().findFragmentByTag(GoodsPriceCategoryFragment.class.getName()
                + "GoodsPriceCategoryManager").getView().findViewById(R.id.lv_goods_price_category);
        int at = -1;
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            // The adapter items are compared with name.equals, so they are the category names
            // themselves. The last match wins, and at stays −1 if none matches.
            at = name.equals(categories.getAdapter().getItem(i)) ? i : at;
        }
        categories.performItemClick(null, at, at);
        RootApp.settle();
    }

    /** The goods' qty in the warehouse on the server. */
    private static BigDecimal stock(String goods, String warehouse) throws Exception {
        // Reads the stock from the server, not the screen, so the checks do not depend on any list
        // having refreshed.
        return RootApp.stockOnServer(goods, warehouse);
    }

    /** Clicks the item of the first row's swipe menu, as the user does after swiping it open. */
    private static void menuItem(ListView list, int index) throws Exception {
        // Builds the first data row with getView at the header count. Its second child holds the
        // menu buttons, and index picks one of them.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
        RootApp.settle();
    }

    /** The customer debt the receipt screen shows, once loaded. */
    private static BigDecimal debt(Activity receipt) throws Exception {
        // Waits until the debt text is filled in, since the screen loads it on its own.
        assertTrue("no debt shown", RootApp.await(() -> !RootApp.text(receipt, R.id.txt_customer_debt_money).isEmpty()));
        // The debt may be shown with thousands separators; they are stripped because the
        // BigDecimal constructor rejects commas.
        return new BigDecimal(RootApp.text(receipt, R.id.txt_customer_debt_money).replace(",", ""));
    }

    /** Says yes to the dialog shown last. */
    private static void confirm() throws Exception {
        RootApp.settleFor(RootApp.SETTLE);
        // Takes the latest dialog Robolectric saw and casts it to AlertDialog so its positive
        // button can be reached.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null dialog fails the test, with the latest toast as the reason.
        assertNotNull("no confirmation asked: " + ShadowToast.getTextOfLatestToast(), dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
