/*
 * Robolectric tests of the pre-receipt balance: money a customer paid in advance, which later
 * billing (预收抵扣) and 收款 screens spend, checked both on screen and in the backend's rows. Each test
 * seeds orders and pre-receipts on the backend RootApp starts, logs in as the salesman and walks
 * real activities by clicking views and typing on the app's number keyboards. The helpers share
 * one walk: take saves a pre-receipt, bill and edit go through the finish screen trying an
 * over-balance deduction before the accepted one, tap picks a row in a picker fragment, and sync
 * plus balanceOnDetails and onServer read the result back. Worked sums in the comments below show
 * where each expected figure comes from.
 */
package ue.ykx.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.biz.vo.OrderVo;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.CustomerDetailsActivity;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.order.BillingActivityEvolution;
import ue.ykx.order.NewFinishActivity;
import ue.ykx.order.OrderDetailsActivity;
import ue.ykx.order.SelectOrderFragment;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.other.prereceipt.PreReceiptListActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.other.receipts.ReceiptsDetailsActivity;
import ue.ykx.other.receipts.ReceiptsListActivity;
import ue.ykx.other.receipts.SelectPreReceiptFragment;
import ue.ykx.report.SumOfMoneyReportActivity;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;

/** Pre-receipts keep a balance on the stand-in, which billing's 预收抵扣 and a 收款 spend. */
@RunWith(RobolectricTestRunner.class)
public class PreReceiptBalanceTest {

    /**
     * Login of the salesman every test acts as; seeded orders use the other login as creator.
     */
    private static final String SALESMAN = "13800000001";
    /**
     * Id of the customer most tests bill and take pre-receipts from.
     */
    private static final String XINGFU = "ec000000000000000000000000000001";
    /**
     * Id of a second customer, used for a separate balance and an order that 收款 pays.
     */
    private static final String PINGAN = "ec000000000000000000000000000002";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A fresh backend per test keeps balances from one test out of the next.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /**
     * Walks one customer's balance from 100 through billing (70), two edits (10, then 80), and a
     * second customer's from 60 through a 收款 (40).
     */
    @Test
    public void billingAndAReceiptSpendTheBalanceOfConfirmedPreReceipts() throws Exception {
        // An unpaid finished sales order of 50 for the second customer, which the 收款 part of this
        // test pays.
        RootApp.createOnServer("13800000002", "order", "customer", PINGAN, "code", "XS4501", "type", "salesOrder", "status", "finished",
                "isReturn", "0", "orderDate", String.valueOf(System.currentTimeMillis()), "settleType", "manual", "totalMoney", "50",
                "receivableMoney", "50", "receiptMoney", "0", "operator", "e1000000000000000000000000000001", "operatorName", "张业务");
        // Sign-ins at both customers; without them the customer-row actions the test uses may not
        // be offered.
        RootApp.signedInAt(SALESMAN, XINGFU);
        RootApp.signedInAt(SALESMAN, PINGAN);
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_other);

        // 其他 -> 预收款: 100 from 幸福超市 and 60 from 平安便利店, each confirmed; the sync brings 幸福超市's 预收余额
        Activity list = RootApp.openFrom(shell, R.id.layout_pre_receipt, PreReceiptListActivity.class);
        // Takes 100 for the first customer and 60 for the second, then opens and confirms each;
        // only confirmed pre-receipts add to the balance.
        for (String[] taken : new String[][]{{"幸福超市", "100"}, {"平安便利店", "60"}}) {
            Activity edit = take(list, taken[0], taken[1]);
            // The list only refreshes on the edit screen's result, which Robolectric does not
            // deliver by itself.
            shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            RootApp.settle();
            ListView rows = RootApp.list(list, R.id.lv_pre_receipt_list);
            // Opens the row for this customer, found by name, by its index among the list's
            // children.
            Activity saved = RootApp.openRow(rows, rows.indexOfChild(RootApp.goodsRow(list, R.id.lv_pre_receipt_list, taken[0])), EditPreReceiptActivity.class);
            saved.findViewById(R.id.tv_confirm).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(RootApp.await(saved::isFinishing));
            assertEquals(app.getString(R.string.confirm_success), ShadowToast.getTextOfLatestToast());
        }
        // The customer details show the balance only after a sync brings it down from the server.
        sync(shell);
        assertEquals("100.00", balanceOnDetails(shell));

        // billing there: 5 boxes (144.00) received now; 预收抵扣 120 is refused, 30 taken, once (the order and its receipt), after the sync
        bill(shell, R.id.btn_num5, "120", "30");
        sync(shell);
        // 100 - 30 = 70, and the customer screen, the pre-receipt row and the customer row on the
        // server must all agree.
        assertEquals(Arrays.asList("70.00", "70.00", "70.00"), Arrays.asList(balanceOnDetails(shell),
                onServer("pre_receipt", XINGFU, "balance"), onServer("customer", XINGFU, "preReceiptBalance")));
        // Back to 其他 and reopening the list, so it reloads and shows the spent balance.
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        list = RootApp.openFrom(shell, R.id.layout_pre_receipt, PreReceiptListActivity.class);
        assertEquals("70.00", ((TextView) RootApp.goodsRow(list, R.id.lv_pre_receipt_list, "幸福超市").findViewById(R.id.txt_pre_receipt_balance)).getText().toString());

        // the order edited (修改) from its details on the order tab offers 100.00 (the balance and its own 预收抵扣):
        // 110 is refused, 预收抵扣 30 -> 90 takes 60 more, 90 -> 20 gives 70 back; its billing receipt follows (预收抵扣 and 实收 of the 144.00)
        for (String[] change : new String[][]{{"90", "10.00", "54.00"}, {"20", "80.00", "124.00"}}) {
            // The edits go one after another, so the second starts from the balance the first
            // left.
            Activity done = edit(shell, "110", change[0], "0");
            assertEquals(Arrays.asList("100.00", change[2]), Arrays.asList(RootApp.text(done, R.id.txt_pre_receipt_balance),
                    RootApp.text(done, R.id.txt_receipt_money)));
            sync(shell);
            // Row 0 of the receipts is taken as the billing receipt of this order, rewritten by
            // each edit.
            JSONObject paid = JSON.parseArray(RootApp.contentOnServer("receipt"), JSONObject.class).get(0);
            assertEquals(Arrays.asList(change[1], change[1], change[0] + ".00", change[2]), Arrays.asList(balanceOnDetails(shell),
                    onServer("pre_receipt", XINGFU, "balance"), paid.getBigDecimal("preReceiptMoney").setScale(2).toPlainString(),
                    paid.getBigDecimal("receiptMoney").setScale(2).toPlainString()));
        }

        // 收款 of 平安便利店's order from the order tab (the tab bar's: a customer row's billing action has its id too):
        // 预收余额 60.00, 20 of it picked as 预收抵扣; 40 left
        ((View) shell.findViewById(R.id.tv_home).getParent()).findViewById(R.id.tv_order).performClick();
        // Clicking the order tab by way of the tab bar's parent avoids a customer row's button
        // that shares the id.
        RootApp.settle();
        ListView orders = RootApp.list(shell, R.id.lv_order);
        // Waits until the order list holds the seeded order, found by its code among the adapter's
        // items.
        assertTrue(RootApp.await(() -> RootApp.itemRow(orders, OrderVo.class, o -> "XS4501".equals(o.getCode())) >= 0));
        // Builds the row's view from the adapter for that position, so the button can be clicked
        // even when it is not on screen.
        ViewGroup order = (ViewGroup) orders.getAdapter().getView(RootApp.itemRow(orders, OrderVo.class, o -> "XS4501".equals(o.getCode())), null, orders);
        shadowOf(app).clearNextStartedActivities();
        ((ViewGroup) order.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity receipt = RootApp.openNext("收款", ReceiptsActivity.class);
        // The second customer's balance is the 60 taken above, none of it spent yet.
        assertTrue(RootApp.await(() -> "60.00".equals(RootApp.text(receipt, R.id.txt_pre_balance))));
        receipt.findViewById(R.id.tr_pre_receipt).performClick();
        RootApp.settle();
        // The picker fragment's tag is its class name followed by a manager name; tap and the
        // finish button find it by it.
        String picker = SelectPreReceiptFragment.class.getName() + "SelectPreReceiptManager";
        // Picks the 60.00 pre-receipt and opens its money field for an amount of its own.
        tap(receipt, picker, R.id.lv_select_order, "60.00").findViewById(R.id.txt_money).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        // Keys 2, 0 and OK: 20 of the 60 is to be spent.
        RootApp.keys(RootApp.keyboard(receipt, NumberKeyboardFragment.class), R.id.btn_num2, R.id.btn_num0, R.id.btn_ok);
        receipt.getFragmentManager().findFragmentByTag(picker).getView().findViewById(R.id.iv_finish).performClick();
        // The 收款 screen's deduction field shows the 20 picked, so 60 - 20 = 40 should remain.
        assertTrue(RootApp.await(() -> "20.00".equals(RootApp.text(receipt, R.id.et_pre_receipt))));
        receipt.findViewById(R.id.tv_receipt_confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(receipt::isFinishing));
        // Both the pre-receipt row and the customer row on the server hold the 40 left.
        assertEquals(Arrays.asList("40.00", "40.00"), Arrays.asList(onServer("pre_receipt", PINGAN, "balance"), onServer("customer", PINGAN, "preReceiptBalance")));
    }

    /** The order picker offers what an order still owes, and keeps an amount typed on an order before picking it. */
    @Test
    public void theOrderPickerOffersTheDebtAndKeepsTheAmountTyped() throws Exception {
        // Each row: code, total, already received. The first owes 100 - 40 = 60, the second all of
        // its 80.
        for (String[] made : new String[][]{{"XS2601", "100", "40"}, {"XS2602", "80", "0"}}) {
            RootApp.createOnServer("13800000002", "order", "customer", XINGFU, "code", made[0], "type", "salesOrder", "status", "finished",
                    "isReturn", "0", "orderDate", String.valueOf(System.currentTimeMillis()), "settleType", "manual", "totalMoney", made[1],
                    "receivableMoney", made[1], "receiptMoney", made[2], "operator", "e1000000000000000000000000000001", "operatorName", "张业务");
        }
        RootApp.signedInAt(SALESMAN, XINGFU);
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_other);
        Activity receipts = RootApp.openFrom(shell, R.id.layout_receipts, ReceiptsListActivity.class);
        shadowOf(app).clearNextStartedActivities();
        receipts.findViewById(R.id.iv_add).performClick();
        RootApp.settle();
        // The customer picker opens after +; picking the customer starts the 收款 screen.
        tap(receipts, SelectCustomerFragment.class.getName() + "SelectCustomerManager", R.id.lv_select_customer, "幸福超市");
        Activity receipt = RootApp.openNext("收款", ReceiptsActivity.class);

        // the part-paid order (100, 40 received) offers its debt 60.00; 30 typed on the other (80.00) before picking it stays
        receipt.findViewById(R.id.tr_this_receivable).performClick();
        RootApp.settle();
        String picker = SelectOrderFragment.class.getName() + "SelectOrderManager";
        // The part-paid order is found by its debt, which shows that the debt and not the total is
        // offered.
        View partPaid = tap(receipt, picker, R.id.lv_select_order, "60.00");
        assertEquals("60.00", ((TextView) partPaid.findViewById(R.id.txt_money)).getText().toString());
        ListView orders = ((PullToRefreshSwipeMenuListView) receipt.getFragmentManager().findFragmentByTag(picker).getView()
                .findViewById(R.id.lv_select_order)).getRefreshableView();
        // The other order's amount is opened and typed before the order itself is picked.
        RootApp.row(orders, "80.00").findViewById(R.id.txt_money).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(receipt, NumberKeyboardFragment.class), R.id.btn_num3, R.id.btn_num0, R.id.btn_ok);
        // Picking it after typing must keep 30 and not reset it to the full 80.
        tap(receipt, picker, R.id.lv_select_order, "80.00");
        receipt.getFragmentManager().findFragmentByTag(picker).getView().findViewById(R.id.iv_finish).performClick();
        RootApp.settle();
        // 60 for the first order plus 30 typed on the second gives 90.00.
        assertEquals("90.00", RootApp.text(receipt, R.id.et_this_receivable_money));
    }

    /** 预收抵扣 of an order's 收款 takes the amount typed on a pre-receipt before picking it, not its whole balance. */
    @Test
    public void aPreReceiptAmountTypedBeforePickingItIsTheOneSpent() throws Exception {
        // One finished pre-receipt with a balance of 80, and below one unpaid order of 50 to pay
        // with it.
        RootApp.createOnServer(SALESMAN, "pre_receipt", "customer", XINGFU, "status", "finished", "preReceiptMoney", "80",
                "balance", "80", "preReceiptDate", String.valueOf(System.currentTimeMillis()));
        RootApp.createOnServer("13800000002", "order", "customer", XINGFU, "code", "XS4601", "type", "salesOrder", "status", "finished",
                "isReturn", "0", "orderDate", String.valueOf(System.currentTimeMillis()), "settleType", "manual", "totalMoney", "50",
                "receivableMoney", "50", "receiptMoney", "0", "operator", "e1000000000000000000000000000001", "operatorName", "张业务");
        RootApp.signedInAt(SALESMAN, XINGFU);
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_order);
        ListView orders = RootApp.list(shell, R.id.lv_order);
        assertTrue(RootApp.await(() -> RootApp.itemRow(orders, OrderVo.class, o -> "XS4601".equals(o.getCode())) >= 0));
        ViewGroup order = (ViewGroup) orders.getAdapter().getView(RootApp.itemRow(orders, OrderVo.class, o -> "XS4601".equals(o.getCode())), null, orders);
        shadowOf(app).clearNextStartedActivities();
        ((ViewGroup) order.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity receipt = RootApp.openNext("收款", ReceiptsActivity.class);
        // Waits for the balance to load before the picker is opened.
        assertTrue(RootApp.await(() -> "80.00".equals(RootApp.text(receipt, R.id.txt_pre_balance))));

        // 30 typed on the pre-receipt (balance 80.00), then it is picked
        receipt.findViewById(R.id.tr_pre_receipt).performClick();
        RootApp.settle();
        String picker = SelectPreReceiptFragment.class.getName() + "SelectPreReceiptManager";
        ListView rows = ((PullToRefreshSwipeMenuListView) receipt.getFragmentManager().findFragmentByTag(picker).getView()
                .findViewById(R.id.lv_select_order)).getRefreshableView();
        // The picker's rows load late, so the test waits until any text shows before looking for
        // the row.
        assertTrue(RootApp.await(() -> !RootApp.texts(rows).isEmpty()));
        RootApp.row(rows, "80.00").findViewById(R.id.txt_money).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(receipt, NumberKeyboardFragment.class), R.id.btn_num3, R.id.btn_num0, R.id.btn_ok);
        // Picked only after 30 is typed on it, so the deduction must be 30 and not its whole
        // balance of 80.
        tap(receipt, picker, R.id.lv_select_order, "80.00");
        receipt.getFragmentManager().findFragmentByTag(picker).getView().findViewById(R.id.iv_finish).performClick();
        RootApp.settle();
        assertEquals("30.00", RootApp.text(receipt, R.id.et_pre_receipt));
        receipt.findViewById(R.id.tv_receipt_confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(receipt::isFinishing));
        // 80 - 30 = 50 stays on the pre-receipt after the 收款.
        assertEquals("50.00", onServer("pre_receipt", XINGFU, "balance"));
    }

    /** Billing's 预收抵扣 offers what a 收款 before it left of the balance, not what the customer list held. */
    @Test
    public void billingAfterAReceiptOffersTheBalanceLeft() throws Exception {
        // Each row: pre-receipt amount, order code, order total. The balances sum to 80 + 50 =
        // 130, the debts to 60 + 50 = 110.
        for (String[] made : new String[][]{{"80", "XS5901", "60"}, {"50", "XS5902", "50"}}) {
            RootApp.createOnServer(SALESMAN, "pre_receipt", "customer", XINGFU, "status", "finished", "preReceiptMoney", made[0],
                    "balance", made[0], "preReceiptDate", String.valueOf(System.currentTimeMillis()));
            RootApp.createOnServer("13800000002", "order", "customer", XINGFU, "code", made[1], "type", "salesOrder", "status", "finished",
                    "isReturn", "0", "orderDate", String.valueOf(System.currentTimeMillis()), "settleType", "manual", "totalMoney", made[2],
                    "receivableMoney", made[2], "receiptMoney", "0", "operator", "e1000000000000000000000000000001", "operatorName", "张业务");
        }
        RootApp.signedInAt(SALESMAN, XINGFU);
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_customer);
        // Waits for the customer list to show the customer before moving on.
        RootApp.goodsRow(shell, R.id.lv_customer, "幸福超市");

        // 其他 -> 收款 -> + 幸福超市: both orders (110.00), paid with 80 of the first pre-receipt and 30 of the second; 20 left
        shell.findViewById(R.id.tv_other).performClick();
        // Waits until the 其他 tab's receipts entry exists before opening it.
        assertTrue(RootApp.await(() -> shell.findViewById(R.id.layout_receipts) != null));
        Activity receipts = RootApp.openFrom(shell, R.id.layout_receipts, ReceiptsListActivity.class);
        shadowOf(app).clearNextStartedActivities();
        receipts.findViewById(R.id.iv_add).performClick();
        RootApp.settle();
        tap(receipts, SelectCustomerFragment.class.getName() + "SelectCustomerManager", R.id.lv_select_customer, "幸福超市");
        Activity receipt = RootApp.openNext("收款", ReceiptsActivity.class);
        // The 收款 screen offers the customer's full balance, 130.00.
        assertTrue(RootApp.await(() -> "130.00".equals(RootApp.text(receipt, R.id.txt_pre_balance))));
        // First the order picker with both orders, then the pre-receipt picker with both
        // pre-receipts, each by two row texts.
        String[][] picks = {{SelectOrderFragment.class.getName() + "SelectOrderManager", "60.00", "50.00"},
                {SelectPreReceiptFragment.class.getName() + "SelectPreReceiptManager", "80.00", "50.00"}};
        for (String[] pick : picks) {
            // Reference comparison picks the row that opens this round's picker.
            receipt.findViewById(pick == picks[0] ? R.id.tr_this_receivable : R.id.tr_pre_receipt).performClick();
            RootApp.settle();
            tap(receipt, pick[0], R.id.lv_select_order, pick[1]);
            // In the pre-receipt round the second pre-receipt gets 30 typed after picking, so 80 +
            // 30 = 110 matches the 110 owed.
            View second = tap(receipt, pick[0], R.id.lv_select_order, pick[2]);
            if (pick == picks[1]) {
                second.findViewById(R.id.txt_money).performClick();
                RootApp.settleFor(RootApp.SETTLE);
                RootApp.keys(RootApp.keyboard(receipt, NumberKeyboardFragment.class), R.id.btn_num3, R.id.btn_num0, R.id.btn_ok);
            }
            receipt.getFragmentManager().findFragmentByTag(pick[0]).getView().findViewById(R.id.iv_finish).performClick();
            RootApp.settle();
        }
        // The amount due and the deduction are both 110.00, so nothing is received in cash.
        assertEquals(Arrays.asList("110.00", "110.00"), Arrays.asList(RootApp.text(receipt, R.id.et_this_receivable_money), RootApp.text(receipt, R.id.et_pre_receipt)));
        receipt.findViewById(R.id.tv_receipt_confirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(receipt::isFinishing));
        // 130 - 110 = 20 remains on the customer.
        assertEquals(Arrays.asList(app.getString(R.string.receipt_success), "20.00"),
                Arrays.asList(ShadowToast.getTextOfLatestToast(), onServer("customer", XINGFU, "preReceiptBalance")));

        // 客户 -> 幸福超市 -> 开单, 2 boxes of water received now: 预收抵扣 余额 20.00; 25 refused, 20 taken; nothing left
        shell.findViewById(R.id.tv_customer).performClick();
        RootApp.settle();
        shadowOf(app).clearNextStartedActivities();
        // The finish screen offers 20.00, what the 收款 left, not the 130 the customer list held
        // before; 25 is over it and refused.
        assertEquals("20.00", bill(shell, R.id.btn_num2, "25", "20"));
        sync(shell);
        // Finds the one order whose deduction is above zero, the one just billed.
        JSONObject billed = RootApp.rowsOnServer("order").stream().map(JSONObject.class::cast)
                .filter(o -> o.getBigDecimal("preReceiptMoney") != null && o.getBigDecimal("preReceiptMoney").signum() > 0).findFirst().get();
        // The 20 spent on billing empties the balance to 0.00.
        assertEquals(Arrays.asList("20.00", "0.00"), Arrays.asList(billed.getBigDecimal("preReceiptMoney").setScale(2).toPlainString(),
                onServer("customer", XINGFU, "preReceiptBalance")));
    }

    /**
     * Billed with 现收, 预收抵扣 40 of 3 boxes (86.40), then edited to 4 boxes (115.20), 预收抵扣 10 and
     * 折让 0.20: its 收款详情 adds up, 115.20 - 0.20 - 10 = 105.00, and 实时资金's 现金 holds the receipt's new 105.00.
     */
    @Test
    public void anEditedOrdersReceiptDetailsAddUp() throws Exception {
        // A single pre-receipt of 60: billing spends 40, leaving 20 before the edit.
        RootApp.createOnServer(SALESMAN, "pre_receipt", "customer", XINGFU, "status", "finished", "preReceiptMoney", "60",
                "balance", "60", "preReceiptDate", String.valueOf(System.currentTimeMillis()));
        RootApp.signedInAt(SALESMAN, XINGFU);
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_customer);
        shadowOf(app).clearNextStartedActivities();
        // Three boxes come to 86.40, of which 40 is deducted and the rest received now.
        bill(shell, R.id.btn_num3, "70", "40");
        sync(shell);
        // 70 is over the 20 left plus the order's own 40 (60) and refused; 4 boxes give 115.20,
        // minus 0.20 and 10 leaves 105.00.
        assertEquals("105.00", RootApp.text(edit(shell, "70", "10", "0.20", R.id.btn_num4), R.id.txt_receipt_money));
        // The server's capital report must show the receipt's new 105.00 as sale receipt, not the
        // amount before the edit.
        assertTrue(RootApp.await(() -> "105.00".equals(JSON.parseArray(RootApp.contentOnServer("report/cur_capital"))
                .getJSONObject(0).getBigDecimal("saleReceipt").setScale(2).toPlainString())));
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        Activity receipts = RootApp.openFrom(shell, R.id.layout_receipts, ReceiptsListActivity.class);
        ListView rows = RootApp.list(receipts, R.id.lv_receipts_list);
        assertTrue(RootApp.await(() -> RootApp.texts(rows).contains("幸福超市")));
        // Opens the first row after the header views as this customer's only receipt.
        Activity details = RootApp.openRow(rows, rows.getHeaderViewsCount(), ReceiptsDetailsActivity.class);
        assertEquals(Arrays.asList("115.20", "0.20", "10.00", "105.00"), Arrays.asList(RootApp.text(details, R.id.txt_receivable),
                RootApp.text(details, R.id.txt_discount_money), RootApp.text(details, R.id.txt_pre_receipt_money), RootApp.text(details, R.id.txt_receipts)));
        // The receipt's and the order link's receivable both carry the edited total, 115.20.
        assertEquals(Arrays.asList("115.20", "115.20"), Arrays.asList(
                JSON.parseArray(RootApp.contentOnServer("receipt"), JSONObject.class).get(0).getBigDecimal("receivableMoney").setScale(2).toPlainString(),
                RootApp.rowsOnServer("order_receipt").getJSONObject(0).getBigDecimal("currentReceiptMoney").setScale(2).toPlainString()));
    }

    /**
     * 客户 -> 幸福超市 -> 开单 of the boxes of water (a keyboard key) received now: the 预收抵扣 refused (over the
     * balance), then the one taken; the 预收余额 that the finish screen showed.
     */
    private String bill(Activity shell, int boxes, String refused, String taken) throws Exception {
        // Starts billing from the customer row's own order button, so the customer is already
        // chosen.
        RootApp.goodsRow(shell, R.id.lv_customer, "幸福超市").findViewById(R.id.tv_order).performClick();
        RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The keyboard key passed in sets the box count; the water row is found by its name.
        Activity billing = RootApp.openNext("billing", BillingActivityEvolution.class);
        RootApp.goodsRow(billing, R.id.lv_order, "清泉矿泉水550ml").findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(billing, DoubleKeyboardFragment.class), boxes, R.id.btn_ok);
        Activity finish = RootApp.openFrom(billing, R.id.tv_finish, NewFinishActivity.class);
        // The offered balance is read before any deduction is typed.
        String balance = RootApp.text(finish, R.id.txt_pre_receipt_balance);
        ((CheckBox) finish.findViewById(R.id.cb_receipt_now)).setChecked(true);
        // tv_all is pressed after each deduction; the first is over the balance and only the
        // second goes through.
        for (String deduction : new String[]{refused, taken}) {
            ((EditText) finish.findViewById(R.id.et_pre_receipt_deduction)).setText(deduction);
            finish.findViewById(R.id.tv_all).performClick();
        }
        // The latest toast must be the over-balance refusal; the accepted deduction shows no toast
        // of its own.
        assertEquals(app.getString(R.string.a15_toast_pre_receipt_over_balance), ShadowToast.getTextOfLatestToast());
        // Hands the finish screen's result to billing, which then saves the order and closes.
        shadowOf(billing).receiveResult(finish.getIntent(), shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(billing::isFinishing));
        return balance;
    }

    /**
     * 幸福超市's order edited (修改) from its details on the order tab: the 预收抵扣 refused (over the balance), then the
     * one taken (after the boxes of water keyed, if any, and the 折让); the finish screen, its result handed back.
     */
    private Activity edit(Activity shell, String refused, String taken, String discount, int... boxes) throws Exception {
        ((View) shell.findViewById(R.id.tv_home).getParent()).findViewById(R.id.tv_order).performClick();
        RootApp.settle();
        ListView sales = RootApp.list(shell, R.id.lv_order);
        // Waits for this customer's order to appear, matched by customer id on the adapter's
        // items.
        assertTrue(RootApp.await(() -> RootApp.itemRow(sales, OrderVo.class, o -> XINGFU.equals(o.getCustomer())) >= 0));
        Activity details = RootApp.openRow(sales, RootApp.itemRow(sales, OrderVo.class, o -> XINGFU.equals(o.getCustomer())), OrderDetailsActivity.class);
        shadowOf(details).clearNextStartedActivities();
        // 修改 asks first; the test waits for the dialog and accepts it.
        details.findViewById(R.id.iv_update).performClick();
        assertTrue(RootApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The edit screen is started for a result, so it is taken from the details'
        // started-for-result queue.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> shadowOf(details).peekNextStartedActivityForResult() != null));
        Activity edit = RootApp.open(shadowOf(details).getNextStartedActivityForResult().intent);
        // With no key passed the box count is left as it was; with one the count is cleared and
        // retyped.
        if (boxes.length > 0) {
            RootApp.goodsRow(edit, R.id.lv_order, "清泉矿泉水550ml").findViewById(R.id.layout_num).performClick();
            RootApp.settleFor(RootApp.SETTLE);
            RootApp.keys(RootApp.keyboard(edit, DoubleKeyboardFragment.class), R.id.btn_clear, boxes[0], R.id.btn_ok);
        }
        Activity done = RootApp.openFrom(edit, R.id.tv_finish, NewFinishActivity.class);
        ((EditText) done.findViewById(R.id.et_discount_money)).setText(discount);
        for (String deduction : new String[]{refused, taken}) {
            ((EditText) done.findViewById(R.id.et_pre_receipt_deduction)).setText(deduction);
            done.findViewById(R.id.tv_all).performClick();
        }
        assertEquals(app.getString(R.string.a15_toast_pre_receipt_over_balance), ShadowToast.getTextOfLatestToast());
        // Hands the result back so the edit screen saves the changed order and closes.
        shadowOf(edit).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(edit::isFinishing));
        return done;
    }

    /** Taps the row with the text in the list of the picker (the fragment of the tag) that the screen opened; the row. */
    private static View tap(Activity screen, String tag, int listId, String text) throws Exception {
        // The picker's list sits inside a pull-to-refresh wrapper; the inner ListView is what
        // holds the rows.
        ListView list = ((PullToRefreshSwipeMenuListView) screen.getFragmentManager().findFragmentByTag(tag).getView().findViewById(listId)).getRefreshableView();
        assertTrue(RootApp.await(() -> !RootApp.texts(list).isEmpty()));
        // Gives the list a fixed 480 by 8000 size so rows lower down are laid out and have a
        // position for the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        View row = RootApp.row(list, text);
        // A real item click with the row's adapter position, as the picker's item listener
        // expects.
        list.performItemClick(row, list.getPositionForView(row), 0);
        RootApp.settleFor(RootApp.SETTLE);
        return row;
    }

    /** 我的 -> 同步数据, then back to the customer tab. */
    private static void sync(Activity shell) throws Exception {
        // The sync entry sits on 我的; the tab is opened first so it exists.
        shell.findViewById(R.id.tv_me).performClick();
        RootApp.settle();
        shell.findViewById(R.id.layout_sync_data).performClick();
        // Waits for the success toast; a failed sync fails the test here.
        assertTrue(RootApp.await(() -> shell.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast())));
        // Ends on the customer tab, which bill and balanceOnDetails start from.
        shell.findViewById(R.id.tv_customer).performClick();
        RootApp.settle();
    }

    /** The 预收余额 on 幸福超市's customer details, opened from the customer tab. */
    private static String balanceOnDetails(Activity shell) throws Exception {
        ListView customers = RootApp.list(shell, R.id.lv_customer);
        // The row lookup also waits for the list to hold the customer before its index is taken.
        View row = RootApp.goodsRow(shell, R.id.lv_customer, "幸福超市");
        return RootApp.text(RootApp.openRow(customers, customers.indexOfChild(row), CustomerDetailsActivity.class), R.id.txt_pre_receipt_balance);
    }

    /** A money field of the customer's row (the customer, or its pre-receipt) on the stand-in, to two places. */
    private static String onServer(String name, String customer, String field) {
        // Reads the table's rows as JSON; pre-receipts match on their customer field, other tables
        // on their own id.
        for (JSONObject row : JSON.parseArray(RootApp.contentOnServer(name), JSONObject.class)) {
            if (customer.equals(row.getString("pre_receipt".equals(name) ? "customer" : "id"))) {
                // setScale(2) without rounding throws if the value has more than two decimal
                // places.
                return row.getBigDecimal(field).setScale(2).toPlainString();
            }
        }
        // Null when no row matches, which makes an equality check against a figure fail.
        return null;
    }

    /** A pre-receipt of 30 taken on the 预收款 screen (it carries no account) shows in the boss's 实时资金's 现金 and the home's 资金余额. */
    @Test
    public void aPreReceiptTakenInTheAppCountsInTheCash() throws Exception {
        // Takes 30 for the first customer as the salesman; the boss then logs in to see the cash.
        take(RootApp.openFrom(RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_other), R.id.layout_pre_receipt, PreReceiptListActivity.class), "幸福超市", "30");
        Activity shell = RootApp.logIn("13800000002", "123456", MainBossActivity.class);
        // The boss's home money total shows the 30 taken.
        assertTrue(RootApp.text(shell, R.id.txt_now_sum_of_money), RootApp.await(() -> "¥30.00".equals(RootApp.text(shell, R.id.txt_now_sum_of_money))));
        ExpandableListView accounts = ((PullToRefreshExpandableListView) RootApp.openFrom(shell, R.id.layout_out_of_now_sum_of_money,
                SumOfMoneyReportActivity.class).findViewById(R.id.lv_list)).getRefreshableView();
        assertTrue(RootApp.await(() -> RootApp.texts(accounts).contains("现金")));
        // The cash row lists its name and three figures, expected as 30.00, 0.00 and 30.00.
        assertEquals(Arrays.asList("现金", "30.00", "0.00", "30.00"), RootApp.texts(RootApp.row(accounts, "现金")));
    }

    /** 预收款 -> +: the customer picked, the money typed, 保存d; the edit screen, finished. */
    private static Activity take(Activity list, String customer, String money) throws Exception {
        // Opens the add screen from the list's + button.
        Activity edit = RootApp.openFrom(list, R.id.iv_add, EditPreReceiptActivity.class);
        edit.findViewById(R.id.tr_customer_name).performClick();
        RootApp.settle();
        // The customer is picked through the same picker fragment as in the receipt screens.
        tap(edit, SelectCustomerFragment.class.getName() + "SelectCustomerManager", R.id.lv_select_customer, customer);
        ((EditText) edit.findViewById(R.id.et_pre_receipt_money)).setText(money);
        edit.findViewById(R.id.iv_save).performClick();
        // Saving closes the edit screen; the caller may still hand its result back to the list.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(edit::isFinishing));
        return edit;
    }
}
