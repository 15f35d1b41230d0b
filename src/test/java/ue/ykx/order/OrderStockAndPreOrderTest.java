package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.biz.entity.Order;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.vo.OrderVo;
import ue.core.common.util.DateFormatUtils;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.other.goods.GoodsStockListActivity;
import ue.ykx.other.move.MoveOrderListActivity;
import ue.ykx.other.move.SignedDifferenceActivity;
import ue.ykx.other.ordergoods.EditOrderGoodsActivity;
import ue.ykx.other.ordergoods.OrderGoodsDeliveryOrderActivity;
import ue.ykx.other.ordergoods.OrderGoodsDetailsActivity;
import ue.ykx.other.ordergoods.OrderGoodsListActivity;
import ue.ykx.other.prereceipt.EditPreReceiptActivity;
import ue.ykx.util.Utils;
import ue.ykx.view.DoubleKeyboardFragment;

/**
 * What the stand-in keeps of an order's later steps: the stock a truck sale, its return, its edit
 * and its deletion move, and the signed difference put back; a pre-order's code
 * and money; an owe-order receive and the orders it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderStockAndPreOrderTest {

    private static final String SALESMAN = "13800000001";
    private static final String BOSS = "13800000002";
    private static final String SHIPPER = "13800000003";
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";
    private static final String WATER = "清泉矿泉水550ml";
    private static final String WATER_ID = "e8000000000000000000000000000001";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
        RootApp.signedInAt(SALESMAN, CUSTOMER_ID);
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** A truck sale's return, edit and deletion move the car's stock; the signed difference goes back. */
    @Test
    public void theCarStockFollowsTheTruckSaleItsReturnEditAndDeletion() throws Exception {
        Activity shell = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // the order tab syncs what is billed
        shell.findViewById(R.id.tv_order).performClick();
        RootApp.settle();
        shell.findViewById(R.id.tv_customer).performClick();
        RootApp.settle();
        assertEquals(0, new BigDecimal(120).compareTo(carWater()));
        bill(shell, false, R.id.btn_num2);
        assertTrue(RootApp.await(() -> new BigDecimal(72).compareTo(carWater()) == 0));
        bill(shell, true, R.id.btn_num1);
        assertTrue("the return took " + carWater(), RootApp.await(() -> new BigDecimal(96).compareTo(carWater()) == 0));

        // the sale edited from its details on the order tab: 2 -> 3 boxes takes 24 bottles more
        shell.findViewById(R.id.tv_order).performClick();
        RootApp.settle();
        ListView orders = RootApp.list(shell, R.id.lv_order);
        Activity details = RootApp.openRow(orders, saleRow(orders), OrderDetailsActivity.class);
        shadowOf(details).clearNextStartedActivities();
        details.findViewById(R.id.iv_update).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> shadowOf(details).peekNextStartedActivityForResult() != null));
        Activity billing = RootApp.open(shadowOf(details).getNextStartedActivityForResult().intent);
        RootApp.goodsRow(billing, R.id.lv_order, WATER).findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(billing, DoubleKeyboardFragment.class), R.id.btn_clear, R.id.btn_num3, R.id.btn_ok);
        finish(billing);
        assertTrue("the edit took " + carWater(), RootApp.await(() -> new BigDecimal(72).compareTo(carWater()) == 0));

        // returned (退回) from its swipe menu on the order tab: its 72 bottles come back
        ViewGroup menu = (ViewGroup) ((ViewGroup) orders.getAdapter().getView(saleRow(orders), null, orders)).getChildAt(1);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (app.getString(R.string.rejected).equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the deletion left " + carWater(), RootApp.await(() -> new BigDecimal(144).compareTo(carWater()) == 0));

        // a signed order whose customer took 1 of the 2 boxes shipped: the shipper puts the other back
        String signed = RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", "XS9100", "type", "salesOrder",
                "status", "signed", "orderDate", String.valueOf(System.currentTimeMillis()), "consignDate", String.valueOf(System.currentTimeMillis()),
                "deliveryWarehouse", "主仓库", "shipperName", "李配送");
        RootApp.createOnServer(BOSS, "order_dtl", "order", signed, "goods", WATER_ID, "qty", "48", "unit", "瓶",
                "saleQty", "2", "saleUnit", "箱", "shipQty", "1", "shipUnit", "箱");
        Activity logistics = RootApp.logIn(SHIPPER, "123456", LogisticalMainActivity.class);
        logistics.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        Activity moves = RootApp.openFrom(logistics, R.id.tr_commodity_transfers, MoveOrderListActivity.class);
        moves.findViewById(R.id.iv_add).performClick();
        RootApp.settle();
        Dialog kind = ShadowDialog.getLatestDialog();
        kind.findViewById(R.id.rb_signed_difference).performClick();
        shadowOf(app).clearNextStartedActivities();
        kind.findViewById(R.id.btn_ok).performClick();
        Activity differences = RootApp.openNext("返仓", SignedDifferenceActivity.class);
        View row = RootApp.goodsRow(differences, R.id.lv_signed_difference_list, "XS9100");
        assertEquals(Arrays.asList("48", "24", "24", "【未返仓】"), RootApp.texts(row).subList(4, 8));
        row.findViewById(R.id.ll_right).performClick();
        differences.findViewById(R.id.tv_confirm).performClick();
        assertTrue(RootApp.await(() -> RootApp.texts(RootApp.list(differences, R.id.lv_signed_difference_list)).contains("【已返仓】")));
        assertEquals(0, new BigDecimal(1224).compareTo(stock("主仓库")));
        // the goods stock shows both warehouses: 1,224 bottles in the main one and 144 on the car, 24 to the box
        View stock = RootApp.goodsRow(RootApp.open(new Intent(app, GoodsStockListActivity.class)), R.id.lv_goods_stock_list, WATER);
        assertEquals("57箱0瓶", ((TextView) stock.findViewById(R.id.txt_goods_stock)).getText().toString());
    }

    /** A new pre-order gets a code; a pre-receipt for it raises its money on the list at once, so its delivery goes through at the customer's price, raises what it delivered and is listed on its 发货单 tab. */
    @Test
    public void aPreOrderKeepsItsCodeReceiptsAndDeliveries() throws Exception {
        Activity shell = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        shell.findViewById(R.id.tv_order).performClick();
        RootApp.settle();
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        Activity list = RootApp.openFrom(shell, R.id.layout_order_goods_list, OrderGoodsListActivity.class);

        // the add button's customer picker opens the new pre-order: 2 boxes of water for 100
        list.findViewById(R.id.iv_add).performClick();
        RootApp.settle();
        ListView customers = ((PullToRefreshSwipeMenuListView) list.getFragmentManager().findFragmentByTag(
                SelectCustomerFragment.class.getName() + "SelectCustomerManager").getView().findViewById(R.id.lv_select_customer)).getRefreshableView();
        shadowOf(app).clearNextStartedActivities();
        // laid out tall enough to show every row: a 签到 changes the customer, which the sync then brings last
        customers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        customers.layout(0, 0, 480, 8000);
        View customer = RootApp.row(customers, "幸福超市");
        customers.performItemClick(customer, customers.getPositionForView(customer), 0);
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity edit = RootApp.openNext("幸福超市", EditOrderGoodsActivity.class);
        RootApp.goodsRow(edit, R.id.lv_edit_order, WATER).findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(edit, DoubleKeyboardFragment.class), R.id.btn_num2, R.id.btn_ok);
        ((EditText) edit.findViewById(R.id.et_edit_order_amount)).setText("100");
        edit.findViewById(R.id.tv_finish).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(edit::isFinishing));
        handBack(list, edit);
        String code = placing().getString("code");
        assertTrue(code, code.matches("DH\\d{6}001001"));
        View row = RootApp.goodsRow(list, R.id.lv_common_list, "幸福超市");
        assertEquals(code, ((TextView) row.findViewById(R.id.txt_order_goods_code)).getText().toString());

        // its pre-receipt of 100, taken from its row
        shadowOf(app).clearNextStartedActivities();
        row.findViewById(R.id.tv_pre_receipts).performClick();
        Activity receipt = RootApp.openNext("预收", EditPreReceiptActivity.class);
        ((EditText) receipt.findViewById(R.id.et_pre_receipt_money)).setText("100");
        receipt.findViewById(R.id.iv_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(receipt::isFinishing));
        assertEquals(Arrays.asList(0, 0), Arrays.asList(new BigDecimal(100).compareTo(placing().getBigDecimal("receiptMoney")),
                new BigDecimal(100).compareTo(placing().getBigDecimal("unusedMoney"))));

        // the same list shows it at once: its delivery of the 2 boxes at the customer's 28.80 is not refused
        handBack(list, receipt);
        row = RootApp.goodsRow(list, R.id.lv_common_list, "幸福超市");
        assertEquals("100.00", ((TextView) row.findViewById(R.id.txt_sum_pre_receipt_money)).getText().toString());
        shadowOf(app).clearNextStartedActivities();
        row.findViewById(R.id.tv_deliver_goods).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity delivery = RootApp.openNext("配送", OrderGoodsDeliveryOrderActivity.class);
        View water = RootApp.goodsRow(delivery, R.id.lv_goods_list, WATER);
        assertTrue(RootApp.texts(water).toString(), RootApp.texts(water).contains("28.80元/箱"));
        water.findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(delivery, DoubleKeyboardFragment.class), R.id.btn_num2, R.id.btn_ok);
        finish(delivery);
        assertTrue(RootApp.await(() -> new BigDecimal("57.6").compareTo(placing().getBigDecimal("deliverMoney")) == 0));
        assertEquals(0, new BigDecimal("42.4").compareTo(placing().getBigDecimal("unusedMoney")));
        // its details: 100 received, 57.60 delivered, 42.40 not used yet
        Activity details = RootApp.openRow(RootApp.list(list, R.id.lv_common_list), 0, OrderGoodsDetailsActivity.class);
        assertEquals(Arrays.asList("100.00", "57.60", "42.40"), Arrays.asList(RootApp.text(details, R.id.txt_sum_receipt_money),
                RootApp.text(details, R.id.txt_deliver_goods_money), RootApp.text(details, R.id.txt_not_used_money)));

        // its 发货单 tab: the stand-in's row is the delivery order's code, date, status, 张业务 and 57.60, and it opens that order
        JSONObject sent = JSON.parseArray(RootApp.contentOnServer("order_placing/" + placing().getString("id") + "/order"), JSONObject.class).get(0);
        JSONObject order = JSON.parseObject(RootApp.contentOnServer("order/" + sent.getString("order")));
        assertEquals(Arrays.asList(order.getString("code"), order.getLong("orderDate"), order.getString("status"), "张业务", 0), Arrays.asList(sent.getString("code"),
                sent.getLong("orderDate"), sent.getString("status"), sent.getString("operatorName"), new BigDecimal("57.6").compareTo(sent.getBigDecimal("receivableMoney"))));
        details.findViewById(R.id.tv_deliver_list).performClick();
        RootApp.settle();
        assertEquals(Arrays.asList(order.getString("code"), DateFormatUtils.format(new Date()), Utils.getOrderStatus(app, Order.Status.valueOf(order.getString("status"))).toString(),
                "张业务", "57.60"), RootApp.texts(RootApp.goodsRow(details, R.id.lv_common_details, order.getString("code"))));
        ListView sents = RootApp.list(details, R.id.lv_common_details);
        Activity opened = RootApp.openRow(sents, sents.getHeaderViewsCount(), OrderDetailsActivity.class);
        assertTrue(RootApp.texts(opened).toString(), RootApp.await(() -> RootApp.texts(opened).contains(order.getString("code") + "（送货）")));
    }

    /** A new owe-order receive is created with its date, count, money and salesman and holds its order; the boss approves and confirms it from his 业务 tab. */
    @Test
    public void anOweOrderReceiveHoldsItsOrdersUntilConfirmed() throws Exception {
        String owed = RootApp.createOnServer(BOSS, "order", "customer", CUSTOMER_ID, "code", "XS9001", "type", "salesOrder", "status", "signed",
                "orderDate", String.valueOf(System.currentTimeMillis()), "receivableMoney", "100", "receiptMoney", "40", "debtMoney", "60");
        Activity shell = RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        Activity list = RootApp.openFrom(shell, R.id.layout_owe_order_receive, OweOrderReceiveListActivity.class);
        Activity add = RootApp.openFrom(list, R.id.iv_add, AddOweOrderReceiveActivity.class);
        Activity select = RootApp.openFrom(add, R.id.ob_owe_order_select, SelectOweOrderReceiveOrderActivity.class);
        View order = RootApp.goodsRow(select, R.id.lv_select_owe_order_receive_order_list, "XS9001");
        ListView orders = RootApp.list(select, R.id.lv_select_owe_order_receive_order_list);
        orders.performItemClick(order, orders.getPositionForView(order), 0);
        select.findViewById(R.id.iv_add).performClick();
        handBack(add, select);
        add.findViewById(R.id.iv_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(add::isFinishing));
        handBack(list, add);
        JSONObject receive = JSON.parseArray(RootApp.contentOnServer("owe_order_receive"), JSONObject.class).get(0);
        assertEquals(Arrays.asList("created", "张业务", 1, 0), Arrays.asList(receive.getString("status"), receive.getString("salesmanName"),
                receive.getInteger("receiveBills"), new BigDecimal(60).compareTo(receive.getBigDecimal("receiveMoney"))));
        List<String> row = RootApp.texts(RootApp.goodsRow(list, R.id.lv_owe_order_receive_list, "张业务"));
        assertEquals(Arrays.asList(DateFormatUtils.format(new Date()), "【待审核】", "张业务", "1", "60.00"), row.subList(1, 6));
        // the order it holds is not offered again
        assertEquals(receive.getString("id"), JSON.parseObject(RootApp.contentOnServer("order/" + owed)).getString("oweOrderReceiveId"));
        select = RootApp.openFrom(RootApp.openFrom(list, R.id.iv_add, AddOweOrderReceiveActivity.class), R.id.ob_owe_order_select,
                SelectOweOrderReceiveOrderActivity.class);
        RootApp.awaitTasksDone();
        assertEquals(0, RootApp.list(select, R.id.lv_select_owe_order_receive_order_list).getAdapter().getCount());

        // the boss approves and confirms it from the 欠单领用 tile of his 业务 tab
        Activity boss = RootApp.logInToTab(BOSS, MainBossActivity.class, R.id.tv_business);
        GridView tiles = (GridView) boss.findViewById(R.id.gv_items_one);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (RootApp.texts(tiles.getChildAt(i)).contains("欠单领用")) {
                tiles.getChildAt(i).performClick();
            }
        }
        Activity receives = RootApp.openStarted(OweOrderReceiveListActivity.class);
        RootApp.goodsRow(receives, R.id.lv_owe_order_receive_list, "张业务");
        Activity details = RootApp.openRow(RootApp.list(receives, R.id.lv_owe_order_receive_list), 0, OweOrderReceiveDetailsActivity.class);
        for (OweOrderReceive.Status status : new OweOrderReceive.Status[]{OweOrderReceive.Status.approved, OweOrderReceive.Status.finished}) {
            details.findViewById(R.id.iv_update).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(status.name(), RootApp.await(() -> RootApp.texts(details).contains(Utils.getOweOrderReceiveStatus(app, status).toString())));
            assertEquals(status.name(), JSON.parseArray(RootApp.contentOnServer("owe_order_receive"), JSONObject.class).get(0).getString("status"));
        }
        // its order finished with it
        assertEquals(2, Collections.frequency(RootApp.texts(details), Utils.getOweOrderReceiveStatus(app, OweOrderReceive.Status.finished).toString()));
    }

    // ------------------------------------------------------------------------------------------

    /** Bills water, as typed with the keys, for the customer from his row (a return after the order type switch), to its finish. */
    public static void bill(Activity shell, boolean isReturn, int... keys) throws Exception {
        bill(shell, isReturn, false, keys);
    }

    /** So, received on the spot (现收) where asked. */
    public static void bill(Activity shell, boolean isReturn, boolean receiptNow, int... keys) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RootApp.goodsRow(shell, R.id.lv_customer, "幸福超市").findViewById(R.id.tv_order).performClick();
        RootApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity billing = RootApp.openNext("billing", BillingActivityEvolution.class);
        if (isReturn) {
            billing.findViewById(R.id.ob_select_order_type).performClick();
            RootApp.settleFor(RootApp.SETTLE);
        }
        RootApp.goodsRow(billing, R.id.lv_order, WATER).findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        RootApp.keys(RootApp.keyboard(billing, DoubleKeyboardFragment.class), keys);
        RootApp.keys(RootApp.keyboard(billing, DoubleKeyboardFragment.class), R.id.btn_ok);
        finish(billing, receiptNow);
    }

    /** The billing's finish screen, received on the spot (现收) where asked, confirmed; the billing saves the order and closes. */
    static void finish(Activity billing, boolean... receiptNow) throws Exception {
        Activity finish = RootApp.openFrom(billing, R.id.tv_finish, NewFinishActivity.class);
        if (receiptNow.length > 0 && receiptNow[0]) {
            ((CheckBox) finish.findViewById(R.id.cb_receipt_now)).setChecked(true);
        }
        finish.findViewById(R.id.tv_all).performClick();
        handBack(billing, finish);
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(billing::isFinishing));
    }

    /** The position of the sales order in the order tab's list. */
    private static int saleRow(ListView orders) {
        int row = RootApp.itemRow(orders, OrderVo.class, order -> Order.Type.salesOrder.equals(order.getType()));
        assertTrue("no sale listed", row >= 0);
        return row;
    }

    /** The pre-order on the server. */
    private static JSONObject placing() {
        return JSON.parseArray(RootApp.contentOnServer("order_placing"), JSONObject.class).get(0);
    }

    /** Hands the result of the closed screen back to the screen that started it for a result. */
    static void handBack(Activity from, Activity closed) throws InterruptedException {
        shadowOf(from).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        RootApp.settle();
    }

    /** The water the salesman's car holds on the server, in bottles. */
    private static BigDecimal carWater() {
        return stock("一号车仓");
    }

    /** The water a warehouse holds on the server, in bottles. */
    private static BigDecimal stock(String warehouse) {
        return RootApp.stockOnServer(WATER_ID, warehouse);
    }
}
