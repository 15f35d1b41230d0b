/*
 * Drives the app's sales screens under Robolectric against a backend that RootApp starts before
 * and stops after every test. Most tests seed server rows with RootApp.createOnServer, sign in as
 * the salesman or the boss, and open a screen with the Intent extras its caller would pass. They
 * then type on a keyboard fragment by its button ids and tap finish or save. Success is read first
 * from the screen finishing, with the latest toast as the failure message, then from the server's
 * rows, the local OrderDao or the texts on screen. finishOn and saveStaffPay pass a child screen's
 * result back to its parent through the shadow, because Robolectric leaves delivering activity
 * results to the test.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.Customer;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.vo.OrderVo;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.DaoUtils;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.CustomerMoreActivity;
import ue.ykx.me.accountfor.CarSalesAccountForDetailsActivity;
import ue.ykx.me.accountfor.SalesmanAccountForListActivity;
import ue.ykx.me.accountfor.SelectAccountFragment;
import ue.ykx.order.AllowanceActivity;
import ue.ykx.order.EditMoveOrderFinishActivity;
import ue.ykx.order.FinishActivity;
import ue.ykx.other.fee.EditFeeActivity;
import ue.ykx.other.fee.EditInsideFeeActivity;
import ue.ykx.other.fee.FeeDetailsActivity;
import ue.ykx.other.fee.FeeManageActivity;
import ue.ykx.other.fee.InsideFeeActivity;
import ue.ykx.other.fee.InsiderFeeDetailsActivity;
import ue.ykx.other.goods.GoodsStockInventoryActivity;
import ue.ykx.other.goods.GoodsStockInventoryListActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.ordergoods.EditOrderGoodsActivity;
import ue.ykx.other.ordergoods.OrderGoodsListActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.report.SumOfMoneyReportActivity;
import ue.ykx.supplier.BossPurchaseActivity;
import ue.ykx.view.CheckStockKeyboardFragment;
import ue.ykx.view.DoubleDetailsKeyboardFragment;
import ue.ykx.view.DoubleKeyboardFragment;

/**
 * The sales jobs of the "more" tab as a signed-in user does them against the backend stand-in, each
 * to what it leaves on the server or in the local database or shows: a gift order, a pre-order,
 * a receipt for an order, a customer fee, an internal fee, a staff payment,
 * a car-sales hand-over, a car stock request, the goods stock, a stock count, a
 * purchase and a borrowing from a supplier.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesJobsTest {

    /**
     * Sign-in name of the salesman. Server rows carry SALESMAN_ID instead, so assertions on
     * operator, applicant or enterpriseUser compare against that id.
     */
    private static final String SALESMAN = "13800000001";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String BOSS = "13800000002";
    /**
     * The customer is read from the local CustomerDao. The receipt test checks that screens show
     * it as 幸福超市.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";
    /**
     * The account id that seeded receipts and fees point at, so the capital report puts their
     * money into one account row.
     */
    private static final String CASH = "f7500000000000000000000000000001";
    /**
     * Rows are found by this goods name. Detail lines on the server are checked against WATER_ID.
     */
    private static final String WATER = "清泉矿泉水550ml";
    private static final String WATER_ID = "e8000000000000000000000000000001";

    /**
     * The Robolectric application, used as the Context for Intents and for DaoUtils lookups.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit runs this before every test, so each test starts with the backend up before it seeds
     * rows or signs in.
     */
    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    /**
     * JUnit runs this after every test, including a failing one, so a failed test does not leave
     * the backend running.
     */
    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** Goods with a price on the gift order's keyboard, the finish screen, the order kept locally. */
    @Test
    public void aGiftOrderIsSavedWithTheGoodsAndPriceTyped() throws Exception {
        RootApp.signIn(SALESMAN);
        // The customer is read from the local database and set to non-car sales on the entity
        // itself, so the gift order takes the ordinary warehouse path. The next test sets the flag
        // in the table instead.
        Customer customer = DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID);
        customer.setIsTruckSale(false);
        // as CustomerMoreActivity's gift order opens it
        Activity allowance = RootApp.open(new Intent(app, AllowanceActivity.class).putExtra("customer", customer)
                .putExtra("type", 41).putExtra("parent", CustomerMoreActivity.class.getName()));
        // performItemClick needs a position and an id. The position is taken from the row view,
        // and the id from the adapter at that position.
        ListView goods = RootApp.list(allowance, R.id.lv_allowance);
        View row = RootApp.row(goods, WATER);
        int position = goods.getPositionForView(row);
        goods.performItemClick(row, position, goods.getItemIdAtPosition(position));
        // Gives the click's work time to show the keyboard fragment before RootApp.keyboard looks
        // for it.
        RootApp.settleFor(RootApp.SETTLE);
        // 3 bottles at 1.50
        RootApp.keys(RootApp.keyboard(allowance, DoubleDetailsKeyboardFragment.class), R.id.btn_num3, R.id.layout_price_small,
                R.id.btn_num1, R.id.btn_point, R.id.btn_num5, R.id.btn_ok);
        // Traced: 3 is typed as the quantity, layout_price_small moves input to the price, then 1,
        // point and 5 give 1.50, and btn_ok commits. So the amount is 3 × 1.50 = 4.50.
        assertEquals("4.50", RootApp.text(allowance, R.id.txt_amount));

        // tv_all is the button on FinishActivity that confirms the order.
        finishOn(allowance, FinishActivity.class, R.id.tv_all);
        // If the screen never finishes, the latest toast becomes the failure message, which
        // usually carries the app's own error text.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(allowance::isFinishing));
        // The order id is not known in advance. It is read from the OrderVo that the screen put in
        // its result under "serializable", then looked up in the local OrderDao.
        OrderVo sent = (OrderVo) shadowOf(allowance).getResultIntent().getSerializableExtra("serializable");
        OrderVo saved = DaoUtils.getInstance(app, OrderDao.class).find(false, sent.getId());
        assertNotNull("the gift order was not kept", saved);
        assertEquals(CUSTOMER_ID, saved.getCustomer());
        // compareTo is used, not equals. BigDecimal.equals also compares scale, so 4.5 and 4.50
        // would differ, while compareTo returns 0 for the same value.
        assertEquals(0, new BigDecimal("4.5").compareTo(saved.getTotalMoney()));
    }

    /** For a car-sales customer, the gift order keeps the car's warehouse, not the customer's. */
    @Test
    public void aGiftOrderForACarSalesCustomerIsSavedOnTheCarsWarehouse() throws Exception {
        RootApp.signIn(SALESMAN);
        // the customer is a car-sales one whose own delivery warehouse differs from the car's (主仓库)
        SQLiteOpenHelper.getDb().execSQL("update bas_customer set is_truck_sale = 1, delivery_warehouse = ? where id = ?",
                new Object[]{"配送中心仓库", CUSTOMER_ID});
        // Read after the update, so the Customer put in the Intent carries the changed columns.
        Customer customer = DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID);
        Activity allowance = RootApp.open(new Intent(app, AllowanceActivity.class).putExtra("customer", customer)
                .putExtra("type", 41).putExtra("parent", CustomerMoreActivity.class.getName()));
        ListView goods = RootApp.list(allowance, R.id.lv_allowance);
        View row = RootApp.row(goods, WATER);
        int position = goods.getPositionForView(row);
        goods.performItemClick(row, position, goods.getItemIdAtPosition(position));
        RootApp.settleFor(RootApp.SETTLE);
        // Quantity 3 at price 1. No amount is asserted, because this test only checks which
        // warehouse is used.
        RootApp.keys(RootApp.keyboard(allowance, DoubleDetailsKeyboardFragment.class), R.id.btn_num3, R.id.layout_price_small,
                R.id.btn_num1, R.id.btn_ok);

        finishOn(allowance, FinishActivity.class, R.id.tv_all);
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(allowance::isFinishing));
        OrderVo sent = (OrderVo) shadowOf(allowance).getResultIntent().getSerializableExtra("serializable");
        OrderVo saved = DaoUtils.getInstance(app, OrderDao.class).find(false, sent.getId());
        assertNotNull("the gift order was not kept", saved);
        // The saved order holds 主仓库, not the 配送中心仓库 written into the customer row.
        assertEquals("主仓库", saved.getDeliveryWarehouse());
    }

    /** A pre-order of two boxes of water for the customer the pre-order list picked. */
    @Test
    public void aPreOrderIsSavedForTheCustomerWithTheGoodsTyped() throws Exception {
        RootApp.signIn(SALESMAN);
        // as the pre-order list opens it for the customer picked
        Activity edit = RootApp.open(new Intent(app, EditOrderGoodsActivity.class).putExtra("customer_id", CUSTOMER_ID)
                .putExtra("customer_name", "幸福超市").putExtra("warehouse", "主仓库").putExtra("load_type", "add")
                .putExtra("type", 1).putExtra("parent", OrderGoodsListActivity.class.getName()));
        // layout_num on the goods row opens the quantity keyboard for that goods.
        RootApp.goodsRow(edit, R.id.lv_edit_order, WATER).findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        // Types 2 and commits, giving the two boxes.
        RootApp.keys(RootApp.keyboard(edit, DoubleKeyboardFragment.class), R.id.btn_num2, R.id.btn_ok);
        // the amount pre-ordered is typed apart from the goods
        ((EditText) edit.findViewById(R.id.et_edit_order_amount)).setText("500");
        // The amount field's text is set after the goods are typed and just before finishing.
        edit.findViewById(R.id.tv_finish).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(edit::isFinishing));
        // The server held no order_placing rows before, so the first row is the one just saved.
        JSONObject saved = RootApp.rowsOnServer("order_placing").getJSONObject(0);
        // the pre-order names its customer customerId
        assertEquals(CUSTOMER_ID, saved.getString("customerId"));
        // totalMoney is the 500 typed into the amount field, not a figure worked out from the
        // goods.
        assertEquals(0, new BigDecimal("500").compareTo(saved.getBigDecimal("totalMoney")));
    }

    /** A receipt for one order as the order tab's swipe opens it, for part of what the order owes. */
    @Test
    public void aReceiptForAnOrderTakesTheAmountTypedToTheServer() throws Exception {
        // Seeds a signed sales order with 100 receivable, 40 already received and 60 owed. The
        // returned id is passed on to the receipt screen. order_date is in epoch milliseconds.
        String orderId = RootApp.createOnServer(SALESMAN, "order", "customer", CUSTOMER_ID, "code", "XS0001", "type", "salesOrder",
                "status", "signed", "order_date", "1767225600000", "receivable_money", "100", "receipt_money", "40",
                "debt_money", "60", "operator", SALESMAN_ID);
        RootApp.signIn(SALESMAN);
        // Both receipt_type and type are 21, the same as the order tab's swipe passes them.
        Activity receipt = RootApp.open(new Intent(app, ReceiptsActivity.class).putExtra("receipt_type", 21)
                .putExtra("order_id", orderId).putExtra("customer_id", CUSTOMER_ID)
                .putExtra("type", 21).putExtra("parent", MainActivity.class.getName()));
        assertEquals("幸福超市", RootApp.text(receipt, R.id.txt_customer_name));
        // The screen first offers the 60 still owed, shown as 60.00, that is 100 − 40.
        assertEquals("60.00", RootApp.text(receipt, R.id.txt_receipt_money));

        EditText amount = receipt.findViewById(R.id.et_this_receivable);
        // isShown is true only if the view and all its ancestors are visible, so a field inside a
        // hidden row fails here.
        assertTrue("the amount to receive is hidden", amount.isShown());
        amount.setText("45");
        RootApp.settleFor(RootApp.SETTLE);
        // After the settle, the typed 45 replaces the 60.00 offered and is shown as 45.00.
        assertEquals("45.00", RootApp.text(receipt, R.id.txt_receipt_money));
        receipt.findViewById(R.id.tv_receipt_confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(receipt::isFinishing));
        JSONObject saved = RootApp.rowsOnServer("receipt").getJSONObject(0);
        assertEquals(CUSTOMER_ID, saved.getString("customer"));
        // The server records the 45 typed, not the 60 owed.
        assertEquals(0, new BigDecimal("45").compareTo(saved.getBigDecimal("receiptMoney")));
    }

    /** A fee applied for from the customer's page, with a category picked and an amount. */
    @Test
    public void aCustomerFeeIsAppliedForWithTheCategoryPickedAndTheMoneyTyped() throws Exception {
        RootApp.signIn(SALESMAN);
        // type 1, with the customer extras, is how the customer's page opens a customer fee.
        Activity edit = RootApp.open(new Intent(app, EditFeeActivity.class).putExtra("type", 1)
                .putExtra("customer_id", CUSTOMER_ID).putExtra("customer_name", "幸福超市")
                .putExtra("parent", CustomerMoreActivity.class.getName()));
        // a category the enterprise keeps
        assertTrue(RootApp.pick(edit, R.id.tr_fee_category, "促销费").isFinishing());
        // The picker that RootApp.pick returned had to finish once the category was chosen. The
        // field then shows the category name.
        assertEquals("促销费", RootApp.text(edit, R.id.txt_fee_category));
        ((EditText) edit.findViewById(R.id.et_money)).setText("50");
        // Save is tapped right after the money is typed, with no settle between.
        edit.findViewById(R.id.iv_save).performClick();

        // Waits for the server's fee list to stop being the empty JSON array, rather than for the
        // screen to finish.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> !"[]".equals(RootApp.contentOnServer("fee"))));
        JSONObject saved = RootApp.rowsOnServer("fee").getJSONObject(0);
        assertEquals(CUSTOMER_ID, saved.getString("customer"));
        assertEquals("促销费", saved.getString("categoryName"));
        // The one fee row carries the customer, the category name and the money typed.
        assertEquals(0, new BigDecimal("50").compareTo(saved.getBigDecimal("money")));
    }

    /**
     * The boss 同意s a salesman's cash fee of 12 and 领取s it; 费用管理 lists it received, and it
     * leaves 实时资金's 现金 (39 taken in today) and the home's 资金余额 at 27.
     */
    @Test
    public void aCashFeeApprovedAndTakenListsAsReceivedAndLeavesTheCash() throws Exception {
        // A receipt of 39 into CASH, dated now, so the capital report counts it as taken in today.
        RootApp.createOnServer(BOSS, "receipt", "customer", CUSTOMER_ID, "status", "finished", "receiptDate", String.valueOf(System.currentTimeMillis()),
                "receiptMoney", "39", "accountMoney", "39", "account", CASH, "operator", SALESMAN_ID);
        // A cash fee of 12 from CASH in status created. It needs the boss's consent and then the
        // taking before it is received.
        RootApp.createOnServer(SALESMAN, "fee", "customer", CUSTOMER_ID, "categoryName", "陈列费", "status", "created", "money", "12",
                "payMode", "cash", "account", CASH, "applicant", SALESMAN_ID);
        // Signs the boss in and lands on the me tab, which the fee manage entry is opened from.
        Activity me = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_me);
        // The first pass consents and the second takes the fee. Each pass reopens the fee list
        // from the me tab, so the second pass sees the status that the first one set.
        for (int button : new int[]{R.id.tv_consent, R.id.tv_button_pay}) {
            ListView fees = RootApp.list(RootApp.openFrom(me, R.id.layout_fee_manage, FeeManageActivity.class), R.id.lv_fee_manage);
            assertTrue(RootApp.await(() -> RootApp.texts(fees).contains("陈列费")));
            // getHeaderViewsCount() is the position of the first data row after any headers. It is
            // the only fee.
            Activity details = RootApp.openRow(fees, fees.getHeaderViewsCount(), FeeDetailsActivity.class);
            details.findViewById(button).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Both buttons ask for confirmation, and the details screen finishes once the server
            // accepts.
            assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(details::isFinishing));
        }

        // The list is opened once more after both steps, so its rows show the final status.
        ListView fees = RootApp.list(RootApp.openFrom(me, R.id.layout_fee_manage, FeeManageActivity.class), R.id.lv_fee_manage);
        assertTrue(RootApp.texts(fees).toString(), RootApp.await(() -> RootApp.texts(fees).contains("【已收款】")));
        // its details show who took it, and no empty 付款人 row
        Activity received = RootApp.openRow(fees, fees.getHeaderViewsCount(), FeeDetailsActivity.class);
        // Waits for the details to load before checking the rows. Checking an unloaded screen
        // would make the hidden-row check below pass for nothing.
        assertTrue(RootApp.await(() -> received.findViewById(R.id.tr_received_person).isShown()));
        assertFalse("an empty 付款人 row shows", received.findViewById(R.id.tr_payment_person).isShown());
        // The first account in the capital report is CASH. It holds fee 12, and its balance is 39
        // − 12 = 27.
        JSONObject cash = JSON.parseArray(RootApp.contentOnServer("report/cur_capital")).getJSONObject(0);
        assertEquals(0, new BigDecimal("12").compareTo(cash.getBigDecimal("fee")));
        assertEquals(0, new BigDecimal("27").compareTo(cash.getBigDecimal("balance")));
        // The home report's accountBalance agrees with the account's 27.
        assertEquals(0, new BigDecimal("27").compareTo(JSON.parseObject(RootApp.contentOnServer("report")).getBigDecimal("accountBalance")));
    }

    /** An internal fee added from the internal fee list, paid out of goods money; its details offer the salesman no pay button. */
    @Test
    public void anInternalFeeIsSavedWithTheCategoryPickedAndTheMoneyTyped() throws Exception {
        RootApp.signIn(SALESMAN);
        Activity list = RootApp.open(new Intent(app, InsideFeeActivity.class));
        // The add button on the internal fee list opens the edit screen.
        Activity edit = RootApp.openFrom(list, R.id.iv_add, EditInsideFeeActivity.class);
        // The category picker must finish once 过路费 is picked.
        assertTrue(RootApp.pick(edit, R.id.tr_fee_category_name, "过路费").isFinishing());
        ((EditText) edit.findViewById(R.id.et_fee_money)).setText("80");
        edit.findViewById(R.id.iv_save).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(edit::isFinishing));
        // Internal fees live under fee/inner_fee on the server, separate from customer fees.
        JSONObject saved = RootApp.rowsOnServer("fee/inner_fee").getJSONObject(0);
        assertEquals("过路费", saved.getString("innerCategoryName"));
        assertEquals(0, new BigDecimal("80").compareTo(saved.getBigDecimal("money")));
        // No applicant is typed. The server row takes the signed-in salesman's id.
        assertEquals(SALESMAN_ID, saved.getString("applicant"));
        // its details offer the salesman no 付款 / 支付
        ListView fees = RootApp.list(RootApp.open(new Intent(app, InsideFeeActivity.class)), R.id.lv_inside_fee_list);
        // The list is opened anew so that it holds the fee just saved as its first data row.
        Activity details = RootApp.openRow(fees, fees.getHeaderViewsCount(), InsiderFeeDetailsActivity.class);
        // Waits until the details show the category. Checking for missing buttons on an unloaded
        // screen would pass for nothing.
        assertTrue(RootApp.await(() -> RootApp.texts(details).contains("过路费")));
        // The message lists every text on the details, so a failure shows which of 付款 or 支付
        // appeared.
        assertFalse(RootApp.texts(details).toString(), RootApp.texts(details).contains("付款") || RootApp.texts(details).contains("支付"));
    }

    /** The boss pays (支付) a cash internal fee of 80 on its details: 确认人 is he, and 实时资金's 现金 and the home's 资金余额 pay it out of the 200 received. */
    @Test
    public void anInternalFeePaidShowsItsConfirmorAndLeavesTheCash() throws Exception {
        // One timestamp is used for both the receipt date and the apply date, so both fall on
        // today.
        String now = String.valueOf(System.currentTimeMillis());
        // 200 taken into CASH, the money the fee is paid out of.
        RootApp.createOnServer(BOSS, "receipt", "customer", CUSTOMER_ID, "status", "finished", "receiptDate", now,
                "receiptMoney", "200", "accountMoney", "200", "account", CASH, "operator", SALESMAN_ID);
        // A cash internal fee of 80 from CASH, still created, so the boss's approve button is
        // offered.
        RootApp.createOnServer(BOSS, "inner_fee", "innerCategoryName", "油费", "status", "created", "money", "80", "payMode", "cash",
                "account", CASH, "applicant", SALESMAN_ID, "applyDate", now);
        // The boss lands on the business tab, whose grid holds the 内部费用 tile.
        Activity shell = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_business);
        GridView tiles = (GridView) shell.findViewById(R.id.gv_items_one);
        // Clicks every tile whose texts contain 内部费用. There is no break, so a second match would
        // be clicked as well.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (RootApp.texts(tiles.getChildAt(i)).contains("内部费用")) {
                tiles.getChildAt(i).performClick();
            }
        }
        // openStarted picks up the InsideFeeActivity that the tile started, instead of building a
        // new Intent.
        ListView fees = RootApp.list(RootApp.openStarted(InsideFeeActivity.class), R.id.lv_inside_fee_list);
        assertTrue(RootApp.await(() -> RootApp.texts(fees).contains("油费")));
        Activity details = RootApp.openRow(fees, fees.getHeaderViewsCount(), InsiderFeeDetailsActivity.class);
        // Approve asks for confirmation. The positive button sends the payment.
        details.findViewById(R.id.tv_approve).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the confirmor field shows the boss's name, which is set once the server has
        // accepted the payment.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> "王老板".equals(RootApp.text(details, R.id.txt_confirm_name))));

        // Back on the home tab, where the current-money entry sits. The settle lets the tab switch
        // finish before openFrom looks for it.
        shell.findViewById(R.id.tv_home).performClick();
        RootApp.settle();
        Activity money = RootApp.openFrom(shell, R.id.layout_out_of_now_sum_of_money, SumOfMoneyReportActivity.class);
        // The pull-to-refresh view wraps the list. getRefreshableView returns the inner
        // ExpandableListView whose rows hold the account texts.
        ExpandableListView accounts = ((PullToRefreshExpandableListView) money.findViewById(R.id.lv_list)).getRefreshableView();
        // The CASH row reads its name, 200.00 taken in, 80.00 paid out and 120.00 left, that is
        // 200 − 80.
        assertEquals(Arrays.asList("现金", "200.00", "80.00", "120.00"), RootApp.texts(RootApp.row(accounts, "现金")));
        JSONObject cash = JSON.parseArray(RootApp.contentOnServer("report/cur_capital")).getJSONObject(0);
        assertEquals(0, new BigDecimal("120").compareTo(cash.getBigDecimal("balance")));
        // The home report's accountBalance agrees with the 120 left in CASH.
        assertEquals(0, new BigDecimal("120").compareTo(JSON.parseObject(RootApp.contentOnServer("report")).getBigDecimal("accountBalance")));
    }

    /** With no financial approval, the boss pays (支付) a created internal fee from its row's swipe menu: he is its confirmor. */
    @Test
    public void anInternalFeePaidFromItsRowMenuIsConfirmedByTheBoss() throws Exception {
        // Only the fee is seeded, with no receipt. This test checks the confirmor, not the
        // balance.
        RootApp.createOnServer(BOSS, "inner_fee", "innerCategoryName", "油费", "status", "created", "money", "80", "payMode", "cash",
                "account", CASH, "applicant", SALESMAN_ID, "applyDate", String.valueOf(System.currentTimeMillis()));
        // logIn with a password signs the boss in through MainBossActivity without picking a tab.
        // The fee list is then opened directly.
        RootApp.logIn(BOSS, "123456", MainBossActivity.class);
        ListView fees = RootApp.list(RootApp.open(new Intent(app, InsideFeeActivity.class)), R.id.lv_inside_fee_list);
        assertTrue(RootApp.await(() -> RootApp.texts(fees).contains("油费")));
        // getView with a null convertView builds a fresh row for the first data position, not the
        // one on screen. Its second child is the swipe menu, whose first child is the pay button.
        ViewGroup row = (ViewGroup) fees.getAdapter().getView(fees.getHeaderViewsCount(), null, fees);
        View pay = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("支付", ((TextView) pay).getText().toString());
        pay.performClick();
        // The settle lets the tap raise its dialog before the check below.
        RootApp.settle();
        assertTrue("no payment asked", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Clears earlier toasts, so the wait below ends only on a toast raised after this
        // confirmation.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(RootApp.await(() -> ShadowToast.getTextOfLatestToast() != null));
        // The fee's confirmorName on the server is the boss's name. The latest toast is the
        // failure message.
        assertEquals(ShadowToast.getTextOfLatestToast(), "王老板", RootApp.rowsOnServer("fee/inner_fee").getJSONObject(0).getString("confirmorName"));
    }

    /**
     * A staff payment in cash added from the staff payment list; sent without a type, it is of type other (其他).
     * Sent without a 收款方式 too, it keeps 现金 (its details, its 修改) and a bank one 银行转账; the stand-in holds cash / transfer.
     * The bank one edited to 现金 holds no account, and edited back it is 银行转账 again.
     */
    @Test
    public void aStaffPaymentInCashIsSavedForTheSalesman() throws Exception {
        // A bank account of type transfer named 工商银行, for the later bank transfer to pick.
        RootApp.createOnServer(BOSS, "account_balance/accounts", "name", "工商银行", "type", "transfer");
        // The salesman lands on the other tab, which holds the staff pay entry.
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_other);
        Activity list = RootApp.openFrom(shell, R.id.layout_staff_pay, StaffPayActivity.class);
        // The add button on the staff pay list opens a blank edit screen in its default cash mode.
        Activity edit = RootApp.openFrom(list, R.id.iv_add, EditStaffPayActivity.class);
        ((EditText) edit.findViewById(R.id.et_pay_cash)).setText("235.50");
        // the total follows once the typing pauses
        assertTrue(RootApp.await(() -> "235.50".equals(RootApp.text(edit, R.id.txt_pay_staff_count_money))));
        // Only the cash amount is typed. Neither the type nor the 收款方式 is picked.
        edit.findViewById(R.id.iv_save).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(edit::isFinishing));
        // The one row so far is the cash payment. Its operator is the signed-in salesman's id.
        JSONObject saved = RootApp.rowsOnServer("inner_pre_receipt").getJSONObject(0);
        assertEquals(SALESMAN_ID, saved.getString("operator"));
        assertEquals(0, new BigDecimal("235.50").compareTo(saved.getBigDecimal("innerPreReceiptMoney")));
        // No type was picked, so the server holds "other".
        assertEquals("other", saved.getString("type"));
        // The list is reopened so that it shows the saved payment.
        ListView rows = RootApp.list(RootApp.openFrom(shell, R.id.layout_staff_pay, StaffPayActivity.class), R.id.lv_staff_pay_list);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("235.50")));
        // The row is found by its amount text. Its type label reads 其他.
        assertEquals("其他", ((TextView) RootApp.row(rows, "235.50").findViewById(R.id.txt_type_name)).getText().toString());
        // 现金 shows in its details, and its 修改 opens in 现金 mode with the 微信 and 支付宝 rows
        Activity details = RootApp.openRow(rows, rows.getPositionForView(RootApp.row(rows, "235.50")), StaffPayDetailsActivity.class);
        // The details show the cash mode saved without a pick.
        assertEquals("现金", RootApp.text(details, R.id.txt_receipts_type));
        // iv_update on the details opens the same edit screen, this time filled from the saved
        // payment.
        Activity update = RootApp.openFrom(details, R.id.iv_update, EditStaffPayActivity.class);
        assertEquals("现金", RootApp.text(update, R.id.txt_receipts_type));
        // In cash mode, both the 微信 and the 支付宝 rows are visible on the edit screen.
        assertEquals(View.VISIBLE, update.findViewById(R.id.tr_pay_wechat).getVisibility());
        assertEquals(View.VISIBLE, update.findViewById(R.id.tr_pay_treasure).getVisibility());

        // a 银行转账 into the bank account shows 银行转账
        Activity bank = RootApp.openFrom(list, R.id.iv_add, EditStaffPayActivity.class);
        // The mode is picked first. In cash mode the bank account row is gone, as checked further
        // down.
        RootApp.pick(bank, R.id.tr_receipts_type, "银行转账");
        RootApp.pick(bank, R.id.tr_bank_account, "工商银行");
        ((EditText) bank.findViewById(R.id.et_pay_cash)).setText("100.00");
        // The total follows the typed 100.00 before saving.
        assertTrue(RootApp.await(() -> "100.00".equals(RootApp.text(bank, R.id.txt_pay_staff_count_money))));
        bank.findViewById(R.id.iv_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(bank::isFinishing));
        // Reopened from the shell, the list holds both payments, and the new one is found by its
        // amount.
        ListView all = RootApp.list(RootApp.openFrom(shell, R.id.layout_staff_pay, StaffPayActivity.class), R.id.lv_staff_pay_list);
        assertTrue(RootApp.await(() -> RootApp.texts(all).contains("100.00")));
        Activity paid = RootApp.openRow(all, all.getPositionForView(RootApp.row(all, "100.00")), StaffPayDetailsActivity.class);
        assertEquals("银行转账", RootApp.text(paid, R.id.txt_receipts_type));
        // A TreeMap keyed by amount gives a fixed order for the string compared below, because
        // "100.00" sorts before "235.50". setScale(2) without a rounding mode would throw
        // ArithmeticException on an amount with more than two decimals.
        java.util.Map<String, String> modes = new java.util.TreeMap<>();
        for (Object row : RootApp.rowsOnServer("inner_pre_receipt")) {
            modes.put(((JSONObject) row).getBigDecimal("innerPreReceiptMoney").setScale(2).toString(), ((JSONObject) row).getString("receiptMode"));
        }
        // The first payment went as cash and the bank one as transfer.
        assertEquals("{100.00=transfer, 235.50=cash}", modes.toString());

        // its 修改 to 现金 shows 现金; the stand-in holds cash and no account, and the next 修改 opens in 现金 mode
        saveStaffPay(paid, RootApp.openFrom(paid, R.id.iv_update, EditStaffPayActivity.class), "现金", null, "66.00");
        // After being edited to cash with 66.00, and with no account passed, the reloaded details
        // read 现金.
        assertEquals("现金", RootApp.text(paid, R.id.txt_receipts_type));
        // The payment is fetched by the id extra the details were opened with.
        JSONObject cash = JSONObject.parseObject(RootApp.contentOnServer("inner_pre_receipt/" + paid.getIntent().getStringExtra("id")));
        assertEquals("cash", cash.getString("receiptMode"));
        // get returns null because the cash edit left no account or account name on the server
        // row.
        assertNull(cash.get("account"));
        assertNull(cash.get("accountName"));
        Activity again = RootApp.openFrom(paid, R.id.iv_update, EditStaffPayActivity.class);
        assertEquals("现金", RootApp.text(again, R.id.txt_receipts_type));
        // Reopened after the cash edit, the form is in cash mode and hides the bank account row.
        assertEquals(View.GONE, again.findViewById(R.id.tr_bank_account).getVisibility());
        // and back to 银行转账 into the bank account shows 银行转账
        saveStaffPay(paid, again, "银行转账", "工商银行", "77.00");
        // Edited back to a bank transfer into 工商银行 with 77.00, the details read 银行转账 again.
        assertEquals("银行转账", RootApp.text(paid, R.id.txt_receipts_type));
    }

    /** On the 修改 screen opened from the staff pay's details: picks the 收款方式 (and account), pays the amount in and saves; the details reload. */
    private static void saveStaffPay(Activity details, Activity update, String mode, String account, String money) throws Exception {
        // The mode is picked before the account, because the account row only shows in transfer
        // mode.
        RootApp.pick(update, R.id.tr_receipts_type, mode);
        // A null account means cash, and cash mode has no account row to pick.
        if (account != null) {
            RootApp.pick(update, R.id.tr_bank_account, account);
        }
        ((EditText) update.findViewById(R.id.et_pay_cash)).setText(money);
        // Waits for the total to follow the typed money, because saving before that could send the
        // old total.
        assertTrue(RootApp.await(() -> money.equals(RootApp.text(update, R.id.txt_pay_staff_count_money))));
        update.findViewById(R.id.iv_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(update::isFinishing));
        // Hands the edit screen's result code to the details. The request is the edit screen's own
        // Intent and the data is null. The settle then lets the details act on it.
        shadowOf(details).receiveResult(update.getIntent(), shadowOf(update).getResultCode(), null);
        RootApp.settle();
    }

    /** The salesman hands over today's receipts into the default cash account. */
    @Test
    public void aCarSalesHandOverPaysTodaysReceiptsIntoTheDefaultAccount() throws Exception {
        // A receipt of 100 by the salesman, dated now, so it counts as today's takings to hand
        // over.
        RootApp.createOnServer(SALESMAN, "receipt", "customer", CUSTOMER_ID, "status", "finished",
                "receipt_date", String.valueOf(System.currentTimeMillis()), "receipt_money", "100", "operator", SALESMAN_ID);
        // A cash account flagged as default, which the account picker puts the whole amount into.
        RootApp.createOnServer(BOSS, "account_balance/accounts", "name", "现金", "type", "cash", "is_default", "1");
        RootApp.signIn(SALESMAN);
        Activity list = RootApp.open(new Intent(app, SalesmanAccountForListActivity.class));
        Activity handOver = RootApp.openFrom(list, R.id.iv_add, CarSalesAccountForDetailsActivity.class);
        // The settle lets the hand-over screen load today's receipts. The 100 receipt shows as
        // 100.00 to pay in.
        RootApp.settle();
        assertEquals("100.00", RootApp.text(handOver, R.id.txt_actual_pay_in));

        // the account picker opens with the whole amount in the default account
        handOver.findViewById(R.id.tv_confirm).performClick();
        // Lets the confirm tap attach the account picker fragment before the fragments are
        // searched.
        RootApp.settle();
        // Keeps the last SelectAccountFragment found. It stays null if none is attached.
        SelectAccountFragment accounts = null;
        for (Fragment f : handOver.getFragmentManager().getFragments()) {
            accounts = f instanceof SelectAccountFragment ? (SelectAccountFragment) f : accounts;
        }
        assertNotNull("no account picker: " + ShadowToast.getTextOfLatestToast(), accounts);
        // iv_finish sits in the fragment's own view, not the activity's, so it is found through
        // getView().
        accounts.getView().findViewById(R.id.iv_finish).performClick();
        RootApp.settle();
        // getLatestDialog is null if no dialog was shown. The message then carries the latest
        // toast.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation asked: " + ShadowToast.getTextOfLatestToast(), confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(handOver::isFinishing));
        JSONObject saved = RootApp.rowsOnServer("hand_over_accounts").getJSONObject(0);
        // The hand-over row names the salesman's id as enterpriseUser.
        assertEquals(SALESMAN_ID, saved.getString("enterpriseUser"));
    }

    /** The salesman requests two boxes of water for his car from the move list; the move reaches the server. */
    @Test
    public void aCarStockRequestIsSavedWithTheGoodsTyped() throws Exception {
        RootApp.signIn(SALESMAN);
        // the car (his own warehouse) is filled from the main warehouse, his truck-sale warehouse
        Activity list = RootApp.open(new Intent(app, MoveOrderListActivity.class));
        // Clears queued starts, so the next read returns the Intent that add starts and not an
        // earlier one.
        shadowOf(list).clearNextStartedActivities();
        list.findViewById(R.id.iv_add).performClick();
        RootApp.settle();
        // Robolectric does not launch activities started for a result. The Intent is taken from
        // the queue and opened by hand below.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertNotNull("add opened nothing: " + ShadowToast.getTextOfLatestToast(), request);
        Activity edit = RootApp.open(request.intent);
        View row = RootApp.goodsRow(edit, R.id.lv_move_goods_list, WATER);
        // 1,200 bottles in the main warehouse, 120 on the car
        assertEquals("50箱0瓶", ((TextView) row.findViewById(R.id.txt_move_qty)).getText().toString());
        // The car column reads 120 ÷ 24 = 5 boxes and 0 bottles.
        assertEquals("5箱0瓶", ((TextView) row.findViewById(R.id.txt_this_car_qty)).getText().toString());
        row.findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        // Types 2 on the quantity keyboard, the two boxes requested.
        RootApp.keys(RootApp.keyboard(edit, DoubleKeyboardFragment.class), R.id.btn_num2, R.id.btn_ok);
        // The move's finish screen is EditMoveOrderFinishActivity, confirmed with tv_all.
        finishOn(edit, EditMoveOrderFinishActivity.class, R.id.tv_all);

        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(edit::isFinishing));
        // the list syncs the move it gets back
        shadowOf(list).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The move's detail lines reach the server after the header, so the wait is on move_dtl.
        assertTrue(RootApp.await(() -> !"[]".equals(RootApp.contentOnServer("move_dtl"))));
        JSONObject saved = RootApp.rowsOnServer("move").getJSONObject(0);
        // Goods move out of 主仓库, the truck-sale warehouse, and into the car's own warehouse.
        assertEquals("主仓库", saved.getString("warehouseOut"));
        assertEquals("一号车仓", saved.getString("warehouseIn"));
        JSONObject line = RootApp.rowsOnServer("move_dtl").getJSONObject(0);
        assertEquals(WATER_ID, line.getString("goods"));
        // The line holds 48, that is 2 boxes × 24 bottles, not the 2 typed.
        assertEquals(0, new BigDecimal("48").compareTo(line.getBigDecimal("qty")));
    }

    /** Taking the goods out of the car stock request's cart takes its quantity off the total. */
    @Test
    public void aCarStockRequestTotalDropsWhatTheCartGivesUp() throws Exception {
        RootApp.signIn(SALESMAN);
        Activity list = RootApp.open(new Intent(app, MoveOrderListActivity.class));
        shadowOf(list).clearNextStartedActivities();
        list.findViewById(R.id.iv_add).performClick();
        RootApp.settle();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertNotNull("add opened nothing: " + ShadowToast.getTextOfLatestToast(), request);
        Activity edit = RootApp.open(request.intent);
        View row = RootApp.goodsRow(edit, R.id.lv_move_goods_list, WATER);
        row.findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(edit, DoubleKeyboardFragment.class), R.id.btn_num2, R.id.btn_ok);
        // After 2 boxes are typed, the total reads 2 whole and 0 loose.
        assertEquals("2整0散", RootApp.text(edit, R.id.txt_total));

        // in the cart, swipe the water's row and tap 撤销
        edit.findViewById(R.id.layout_cart).performClick();
        // Lets the cart tap switch the list before it is read.
        RootApp.settle();
        // The same list id now shows the cart.
        ListView cart = RootApp.list(edit, R.id.lv_move_goods_list);
        // Waits until the cart holds a data row beyond its headers, so the getView below has a
        // goods row to build.
        assertTrue(RootApp.await(() -> cart.getAdapter().getCount() > cart.getHeaderViewsCount()));
        // Builds a fresh row view for the first cart entry. Its second child is the swipe menu,
        // whose first child is the withdraw button.
        ViewGroup swiped = (ViewGroup) cart.getAdapter().getView(cart.getHeaderViewsCount(), null, cart);
        ((ViewGroup) swiped.getChildAt(1)).getChildAt(0).performClick();
        RootApp.settle();
        // With the only goods withdrawn, the total drops back to 0 whole and 0 loose.
        assertEquals("0整0散", RootApp.text(edit, R.id.txt_total));
    }

    /** The boss's goods stock shows the water held in both warehouses. */
    @Test
    public void theGoodsStockShowsWhatTheWarehousesHold() throws Exception {
        RootApp.signIn(BOSS);
        Activity stock = RootApp.open(new Intent(app, GoodsStockListActivity.class));
        // Stock is summed over both warehouses: 1,200 + 120 = 1,320 bottles ÷ 24 = 55 boxes and 0
        // bottles.
        View row = RootApp.goodsRow(stock, R.id.lv_goods_stock_list, WATER);
        // 1,200 bottles in the main warehouse and 120 on the car, 24 to the box
        assertEquals(RootApp.texts(row).toString(), "55箱0瓶", ((TextView) row.findViewById(R.id.txt_goods_stock)).getText().toString());
    }

    /** A stock count of the warehouse picked on the count list, with the boxes counted. */
    @Test
    public void aStockCountIsSavedWithTheQuantityCounted() throws Exception {
        RootApp.signIn(SALESMAN);
        Activity list = RootApp.open(new Intent(app, GoodsStockInventoryListActivity.class));
        // On the count list, add opens a warehouse picker, which must finish once 主仓库 is picked.
        assertTrue(RootApp.pick(list, R.id.iv_add, "主仓库").isFinishing());
        // The string is the failure message if no GoodsStockInventoryActivity was started after
        // the pick.
        Activity count = RootApp.openNext("the warehouse picked", GoodsStockInventoryActivity.class);
        RootApp.goodsRow(count, R.id.lv_goods_stock_inventory, WATER).findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        // 3 boxes
        RootApp.keys(RootApp.keyboard(count, CheckStockKeyboardFragment.class), R.id.btn_num3, R.id.btn_ok);
        // Saved right after the 3 is typed, with no quantity read back from the screen.
        count.findViewById(R.id.iv_save).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(count::isFinishing));
        // The count's header names the warehouse picked on the list.
        JSONObject saved = RootApp.rowsOnServer("check_stock").getJSONObject(0);
        assertEquals("主仓库", saved.getString("warehouse"));
        JSONObject line = RootApp.rowsOnServer("check_stock_dtl").getJSONObject(0);
        assertEquals(WATER_ID, line.getString("goods"));
        // actualLuQty holds the 3 boxes as typed, not 3 × 24 = 72 bottles.
        assertEquals(0, new BigDecimal("3").compareTo(line.getBigDecimal("actualLuQty")));
    }

    /** The boss buys two boxes of water from a supplier. */
    @Test
    public void aPurchaseFromASupplierIsSavedWithTheGoodsTyped() throws Exception {
        // Seeds a supplier, and the returned id is passed to the purchase screen as "id".
        String supplierId = RootApp.createOnServer(BOSS, "supplier", "name", "好运来批发", "mobile", "13900000009");
        RootApp.signIn(BOSS);
        // as the supplier list's row opens it
        Activity purchase = RootApp.open(new Intent(app, BossPurchaseActivity.class).putExtra("id", supplierId)
                .putExtra("name", "好运来批发"));
        // The goods row's layout_num opens the quantity keyboard, where 2 is typed.
        RootApp.goodsRow(purchase, R.id.lv_order_bp, WATER).findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(purchase, DoubleKeyboardFragment.class), R.id.btn_num2, R.id.btn_ok);
        // Finishing the purchase saves without any confirmation dialog.
        purchase.findViewById(R.id.tv_finish).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(purchase::isFinishing));
        JSONObject saved = RootApp.rowsOnServer("purchase").getJSONObject(0);
        // The purchase row names the supplier by the seeded id.
        assertEquals(supplierId, saved.getString("supplier"));
    }

    /** Goods borrowed in from a supplier as the borrowing screening hands it on. */
    @Test
    public void aBorrowingFromASupplierIsSavedWithTheGoodsTyped() throws Exception {
        // Seeds the supplier that the borrowing is made with.
        String supplierId = RootApp.createOnServer(BOSS, "supplier", "name", "好运来批发", "mobile", "13900000009");
        RootApp.signIn(BOSS);
        // These extras are what the borrowing screening passes. borrow_type "in" and selector_type
        // "supplier" make it a borrowing in from this supplier.
        Activity borrow = RootApp.open(new Intent(app, BorrowingManagementActivity.class).putExtra("warehouse", "主仓库")
                .putExtra("selector_type", "supplier").putExtra("supplier_name", "好运来批发")
                .putExtra("supplier_id", supplierId).putExtra("borrow_type", "in"));
        RootApp.goodsRow(borrow, R.id.lv_borrowing_management, WATER).findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(borrow, DoubleKeyboardFragment.class), R.id.btn_num2, R.id.btn_ok);
        // Unlike the purchase, finishing the borrowing asks for confirmation first.
        borrow.findViewById(R.id.tv_finish).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation asked", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(borrow::isFinishing));
        JSONObject saved = RootApp.rowsOnServer("borrowing").getJSONObject(0);
        // The borrowing row stores the supplier id as its contact, next to the warehouse that was
        // passed in.
        assertEquals(supplierId, saved.getString("contact"));
        assertEquals("主仓库", saved.getString("warehouse"));
    }

    // ------------------------------------------------------------------------------------------

    /** Taps the screen's finish, confirms the finish screen it opens with the button and hands its result back. */
    private static void finishOn(Activity screen, Class<? extends Activity> finishScreen, int confirmId) throws Exception {
        // Clears queued starts, so the Intent read below is the one the finish tap starts.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.tv_finish).performClick();
        // Lets the tap start its finish screen before the queue is read.
        RootApp.settleFor(RootApp.SETTLE);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("finish opened nothing: " + ShadowToast.getTextOfLatestToast(), request);
        // Fails if the finish tap started some other screen.
        assertEquals(finishScreen.getName(), request.intent.getComponent().getClassName());
        // Opens the finish screen from the queued Intent, since Robolectric did not launch it.
        Activity finish = RootApp.open(request.intent);
        finish.findViewById(confirmId).performClick();
        // The finish screen must finish as soon as its confirm button is tapped, with no server
        // wait.
        assertTrue(finish.isFinishing());
        // Delivers the finish screen's result code and Intent to the calling screen's
        // onActivityResult, which carries on to save.
        shadowOf(screen).receiveResult(request.intent, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
    }
}
