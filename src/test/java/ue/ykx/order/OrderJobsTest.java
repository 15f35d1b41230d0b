/*
 * Drives the order screens of the app under Robolectric against the backend RootApp starts before
 * each test and stops after it. Each test signs a salesman in and then builds the activities it
 * needs, or hosts a shopping-cart fragment on a bare BaseActivity. It clicks their views, lets
 * queued work run with RootApp.settle or RootApp.await, and then checks three things: started
 * intents, toasts, and order state in the local DAOs or on the server as read through RootApp.
 * Started activities are read from the application's shadow queue, so each step that expects one
 * clears that queue first. The private helpers at the end load goods, build carts and key
 * sequences, and read local and server records.
 */
package ue.ykx.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsSelectType;
import ue.core.bas.vo.GoodsVo;
import ue.core.biz.asynctask.SaveOrderAsyncTask;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.ReceivableMoneyVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.util.SharedPreferencesUtils;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.base.BaseActivity;
import ue.ykx.order.dao.Billing;
import ue.ykx.other.ordergoods.OrderGoodsListActivity;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.util.Common;
import ue.ykx.util.OrderUtils;
import ue.ykx.view.DetailsKeyboardFragment;
import ue.ykx.view.DoubleKeyboardFragment;
import ue.ykx.view.NumberKeyboardFragment;

/**
 * The order jobs as a signed-in salesman does them against the backend stand-in: billing a sales
 * order, the order tab and the order details, delivering an order from its details,
 * the pre-order goods and owe-order receive lists, a code scanned on the cart, the cart's
 * keyboards, editor and totals, and the sorts of the orders picked for a receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * The customer every order here is billed to; the goods query in goods() is also scoped to it.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";
    /**
     * Id of the goods that sorts first by code in goods(); the order lines, the server rows and
     * the editor intent are all checked against it.
     */
    private static final String WATER_ID = "e8000000000000000000000000000001";

    /**
     * The Robolectric application; it is handed to the DAOs and PrincipalUtils, and its shadow
     * holds the queue of started activities.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * Paired with tearDown, so every test runs between a backend start and a backend stop.
     */
    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /** The customer row's billing action, a goods and its quantity on the keyboard, the finish screen. */
    @Test
    public void aSalesOrderBilledOnTheBillingScreenIsSavedAndPushedToTheServer() throws Exception {
        RootApp.signIn("13800000001");
        RootApp.signedInAt("13800000001", CUSTOMER_ID);
        // The car is the signed-in user's last warehouse; its server stock is read before billing
        // so the later subtraction isolates exactly what this sale took.
        String car = PrincipalUtils.getLastWarehouse(app);
        BigDecimal carHeld = stockOnServer(car);
        // setup() takes the shell through create, start and resume; settle(10) then lets the work
        // it queued run.
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        RootApp.settle(10);
        // The customer tab must be open so that lv_customer exists for the row lookup below.
        shell.get().findViewById(R.id.tv_customer).performClick();
        RootApp.settle(10);

        // the row's billing action opens the billing screen the preference chooses (the mixed one by default)
        shadowOf(app).clearNextStartedActivities();
        // The row is found by its customer name, and its tv_order view is the billing action.
        RootApp.row(RootApp.list(shell.get(), R.id.lv_customer), "幸福超市").findViewById(R.id.tv_order).performClick();
        // await polls until some activity is queued; if it times out, the null fails the
        // assertNotNull below with a clear message.
        Intent billingIntent = RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null) ? shadowOf(app).getNextStartedActivity() : null;
        assertNotNull("the billing action started nothing", billingIntent);
        // A null component would mean nothing resolvable was started; the latest toast is added to
        // the message to show why.
        assertNotNull("not a screen: " + billingIntent + " " + ShadowToast.getTextOfLatestToast(), billingIntent.getComponent());
        boolean newWay = SharedPreferencesUtils.getBoolean(app, "user", "is_use_new_billing_way1", false);
        assertEquals((newWay ? BillingActivity.class : BillingActivityEvolution.class).getName(), billingIntent.getComponent().getClassName());
        // The captured intent is reused so that the billing screen receives the customer extras
        // the shell put on it.
        Activity billing = Robolectric.buildActivity(BillingActivityEvolution.class, billingIntent).setup().get();
        RootApp.settle(10);
        assertFalse(billing.isFinishing());

        // the goods row's quantity opens the two-unit keyboard: 2 boxes
        DoubleKeyboardFragment keyboard = quantityKeyboard(billing, "清泉矿泉水550ml");
        // Typing 2 then OK sets two boxes; at 28.80 a box the amount is 2 × 28.80 = 57.60.
        type(keyboard, R.id.btn_num2, R.id.btn_ok);
        assertEquals("57.60", ((TextView) billing.findViewById(R.id.txt_amount)).getText().toString());

        // finish opens the finish screen; its confirm hands the order back, which saves it
        shadowOf(app).clearNextStartedActivities();
        billing.findViewById(R.id.tv_finish).performClick();
        RootApp.settle(10);
        Intent finishIntent = shadowOf(app).getNextStartedActivity();
        assertNotNull("finish started nothing: " + ShadowToast.getTextOfLatestToast(), finishIntent);
        assertEquals(NewFinishActivity.class.getName(), finishIntent.getComponent().getClassName());
        Activity finish = Robolectric.buildActivity(NewFinishActivity.class, finishIntent).setup().get();
        RootApp.settle(10);
        // tv_all confirms the finish screen, and the assertion below expects it to set RESULT_OK.
        finish.findViewById(R.id.tv_all).performClick();
        ShadowActivity finished = shadowOf(finish);
        assertEquals(Activity.RESULT_OK, finished.getResultCode());
        // The two screens were built separately, so the finish screen's result is handed to the
        // billing screen by hand; without this step the billing screen never saves the order.
        shadowOf(billing).receiveResult(finishIntent, finished.getResultCode(), finished.getResultIntent());
        // The save runs asynchronously, so the closing of the billing screen is awaited, not
        // asserted at once.
        assertTrue("the billing screen did not close: " + ShadowToast.getTextOfLatestToast(), RootApp.await(billing::isFinishing));

        // The billing screen reports the saved order's id in its result intent, and every later
        // lookup is keyed by that id.
        String orderId = shadowOf(billing).getResultIntent().getStringExtra("order_id");
        OrderDao orderDao = DaoUtils.getInstance(app, OrderDao.class);
        OrderVo order = orderDao.find(false, orderId);
        assertNotNull("no order " + orderId + " in the local database", order);
        assertEquals(CUSTOMER_ID, order.getCustomer());
        assertEquals(Order.Type.salesOrder, order.getType());
        // compareTo is used because BigDecimal.equals also compares scale, so 57.6 and 57.60 would
        // not be equal.
        assertEquals(0, new BigDecimal("57.6").compareTo(order.getTotalMoney()));
        List<OrderDtlVo> lines = orderDao.findOrderDtlList(false, false, orderId);
        assertEquals(1, lines.size());
        assertEquals(WATER_ID, lines.get(0).getGoods());
        // The line keeps the sale unit (box) and sale quantity apart from its base quantity, which
        // is read below as getQty.
        assertEquals("箱", lines.get(0).getSaleUnit());
        assertEquals(0, new BigDecimal("2").compareTo(lines.get(0).getSaleQty()));
        assertEquals(0, new BigDecimal("57.6").compareTo(lines.get(0).getMoney()));

        // back on the shell the new order shows on the order tab, whose sync pushes it
        shell.pause().resume();
        // Boolean.TRUE.equals keeps a flag that is still null from throwing.
        assertTrue("the order was not pushed", RootApp.await(() -> Boolean.TRUE.equals(localOrder(orderId).getIsPushed())));
        JSONObject pushed = serverRecord("order/" + orderId);
        assertNotNull("the order is not on the server", pushed);
        assertEquals(0, new BigDecimal("57.6").compareTo(pushed.getBigDecimal("totalMoney")));
        assertEquals(CUSTOMER_ID, pushed.getString("customer"));
        // The order's lines are read from their own path under the order on the server.
        JSONArray pushedLines = RootApp.rowsOnServer("order/" + orderId + "/order_dtl");
        assertEquals(1, pushedLines.size());
        assertEquals(WATER_ID, pushedLines.getJSONObject(0).getString("goods"));

        // the truck sale is finished on the spot: the pushed order took its bottles out of the car on the server too
        assertEquals(Order.Status.finished, order.getStatus());
        assertEquals(car, order.getDeliveryWarehouse());
        // getQty is in bottles: 2 boxes of 24 are 48, so a car holding 120 is left with 72.
        BigDecimal left = carHeld.subtract(lines.get(0).getQty());
        assertEquals(0, left.compareTo(stockOnServer(car)));
        // A sync brings the server's stock back into the local database, so the local goods query
        // can be checked against the same figure.
        AsyncTaskResult sync = RootApp.run(new SyncAsyncTask(app, TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES));
        assertEquals(sync.getMessage(), AsyncTaskResult.SUCCESS, sync.getStatus());
        // goods(car).get(0) is the water, because goods() sorts by code.
        assertEquals(0, left.compareTo(goods(car).get(0).getQty()));
    }

    /** The billing screen's rules: nothing to finish without goods; a truck sale sells no more than the car holds. */
    @Test
    public void theBillingScreenFinishesNothingEmptyAndSellsNoMoreThanTheCarHolds() throws Exception {
        // Only signIn here; the billing screen is opened straight from a hand-built intent, not
        // from the customer row.
        RootApp.signIn("13800000001");
        // opened with the bundle CustomerFragment.startBilling builds
        Intent intent = new Intent(app, BillingActivityEvolution.class)
                .putExtra("customer", DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID))
                .putExtra("isMixBilling", true).putExtra("type", 1).putExtra("parent", MainActivity.class.getName());
        // The screen is built with the hand-made intent, so the customer and type extras above are
        // all it receives.
        Activity billing = Robolectric.buildActivity(BillingActivityEvolution.class, intent).setup().get();
        RootApp.settle(10);

        // The queue is cleared so the null check below proves this finish click started nothing.
        shadowOf(app).clearNextStartedActivities();
        billing.findViewById(R.id.tv_finish).performClick();
        RootApp.settle(10);
        // With no goods added, finish only shows this toast.
        assertEquals(app.getString(R.string.toast_please_add_goods), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // the car holds 120 bottles: 6 boxes of 24 are refused, 5 are taken
        DoubleKeyboardFragment keyboard = quantityKeyboard(billing, "清泉矿泉水550ml");
        // 6 boxes are 6 × 24 = 144 bottles, more than the 120 on the car, so the quantity is
        // refused and the amount stays 0.00.
        type(keyboard, R.id.btn_num6, R.id.btn_ok);
        assertEquals(app.getString(R.string.toast_order_num_beyond_this_car), ShadowToast.getTextOfLatestToast());
        // A refused quantity keeps the keyboard open, so the same fragment can be used for the
        // retry.
        assertTrue("the keyboard closed on a refused quantity", keyboard.isAdded());
        assertEquals("0.00", ((TextView) billing.findViewById(R.id.txt_amount)).getText().toString());
        // btn_clear wipes the refused 6 first; 5 boxes are 120 bottles, exactly what the car
        // holds, and 5 × 28.80 = 144.00.
        type(keyboard, R.id.btn_clear, R.id.btn_num5, R.id.btn_ok);
        assertEquals("144.00", ((TextView) billing.findViewById(R.id.txt_amount)).getText().toString());
    }

    /** The order tab lists a saved order and its row opens the order details. */
    @Test
    public void theOrderTabListsTheOrderAndItsRowOpensTheDetails() throws Exception {
        RootApp.signIn("13800000001");
        // The order is saved through the save task directly, skipping the billing screens, so this
        // test covers only the listing and the details.
        String orderId = saveOrder(Order.Type.salesOrder);

        Activity shell = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        RootApp.settle(10);
        // tv_order switches the shell to its order tab so that lv_order exists.
        shell.findViewById(R.id.tv_order).performClick();
        RootApp.settle(10);
        ListView orders = RootApp.list(shell, R.id.lv_order);
        View row = RootApp.row(orders, "幸福超市");

        shadowOf(app).clearNextStartedActivities();
        // indexOfChild gives the adapter position only while the list shows its first item at the
        // top, which holds for a freshly laid-out list.
        orders.performItemClick(row, orders.indexOfChild(row), 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the row opened nothing", next);
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The details screen is keyed by the "id" extra, which must be the saved order's id.
        assertEquals(orderId, next.getStringExtra("id"));
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class, next).setup().get();
        RootApp.settle(10);
        assertFalse(details.isFinishing());
        assertTrue(RootApp.texts(details.getWindow().getDecorView()).contains("幸福超市"));
        ListView lines = RootApp.list(details, R.id.lv_order_details);
        List<String> goods = new ArrayList<>();
        // The adapter can hold rows other than order lines, so only OrderDtlVo items are collected
        // before comparing.
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            if (lines.getAdapter().getItem(i) instanceof OrderDtlVo) {
                goods.add(((OrderDtlVo) lines.getAdapter().getItem(i)).getGoodsName());
            }
        }
        assertEquals(Collections.singletonList("清泉矿泉水550ml"), goods);
    }

    /** A truck salesman's approved owe-goods order is delivered from its details; the server keeps the new status. */
    @Test
    public void anOweGoodsOrderIsDeliveredFromItsDetailsAndTheServerHoldsTheNewStatus() throws Exception {
        RootApp.signIn("13800000001");
        // An owe-goods order is saved and then pushed by a full sync; the server must report it
        // approved before it can be delivered.
        String orderId = saveOrder(Order.Type.oweGoodsOrder);
        AsyncTaskResult push = RootApp.run(new SyncAsyncTask(app, TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES));
        assertEquals(push.getMessage(), AsyncTaskResult.SUCCESS, push.getStatus());
        assertEquals("approved", serverRecord("order/" + orderId).getString("status"));

        // as the order tab opens a row
        Intent intent = new Intent(app, OrderDetailsActivity.class).putExtra("id", orderId).putExtra("if_on_line", false)
                .putExtra("temporary_order", false).putExtra("type", 0);
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        RootApp.settle(10);
        View deliver = details.findViewById(R.id.tv_deliver);
        // The deliver action only shows for an order that can be delivered, so its visibility is
        // asserted before it is clicked.
        assertEquals(View.VISIBLE, deliver.getVisibility());
        deliver.performClick();
        // Delivery asks for confirmation first; only the positive button sends it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no confirmation asked", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server is polled first and then the local row, because the local status follows the
        // server's reply.
        assertTrue("the server did not get the delivery: " + ShadowToast.getTextOfLatestToast(),
                RootApp.await(() -> "shipped".equals(serverRecord("order/" + orderId).getString("status"))));
        assertTrue(RootApp.await(() -> Order.Status.shipped.equals(localOrder(orderId).getStatus())));
    }

    /** The pre-order goods list and the owe-order receive list open from the other tab and load. */
    @Test
    public void thePreOrderGoodsAndOweOrderReceiveListsOpenFromTheOtherTab() throws Exception {
        RootApp.signIn("13800000001");
        Activity shell = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        RootApp.settle(10);
        // The other tab holds the tiles that open both lists.
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle(10);

        // Each row gives the tile to click and the activity class that tile must start.
        for (Object[] entry : new Object[][]{
                {R.id.layout_order_goods_list, OrderGoodsListActivity.class, R.id.lv_common_list},
                {R.id.layout_owe_order_receive, OweOrderReceiveListActivity.class, null}}) {
            // The intent queue and the toasts are both reset so that each checked value comes from
            // this entry's screen alone.
            shadowOf(app).clearNextStartedActivities();
            ShadowToast.reset();
            shell.findViewById((Integer) entry[0]).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            Class<?> expected = (Class<?>) entry[1];
            assertNotNull(expected.getSimpleName() + " was not started", next);
            assertEquals(expected.getName(), next.getComponent().getClassName());
            // asSubclass turns the row's Class<?> back into an activity type that Robolectric can
            // build.
            Activity screen = Robolectric.buildActivity(expected.asSubclass(Activity.class), next).setup().get();
            RootApp.settle(10);
            assertFalse(screen.isFinishing());
            // the list loaded: the empty-list notice, not a load error
            assertEquals(expected.getSimpleName(), app.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
            View error = screen.getWindow().getDecorView().findViewById(R.id.btn_again_load);
            // The retry button may be missing from the layout entirely, so a null counts as no
            // error.
            assertTrue(expected.getSimpleName() + " shows a load error", error == null || !error.isShown());
        }
    }

    /** A code scanned on the cart that matches one goods in it opens that goods' editor. */
    @Test
    public void aCodeScannedOnTheCartOpensTheEditorOfTheOneGoodsItMatches() throws Exception {
        RootApp.signIn("13800000001");
        String car = PrincipalUtils.getLastWarehouse(app);
        // Water is index 0 in code order, and its barcode is scanned below.
        List<GoodsVo> goods = goods(car);
        OrderVo order = new OrderVo();
        order.setType(Order.Type.salesOrder);
        order.setCustomer(CUSTOMER_ID);
        order.setDeliveryWarehouse(car);
        Billing water = new Billing();
        water.setCommonType(1);
        // The water is put in the cart by its big (box) unit as a row of common type 1.
        water.setOrderDtlBig(goods.get(0));
        NewShoppingCartFragment cart = new NewShoppingCartFragment();
        cart.setBillings(new ArrayList<>(Collections.singletonList(water)));
        cart.setGoodsVos(goods);
        cart.setCustomer(DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID));
        cart.setAddOrderVo(order);
        // A bare BaseActivity hosts the cart so that no other screen's logic runs; settle lets the
        // fragment transaction commit.
        Activity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, cart).commit();
        RootApp.settle();

        Billing scanned = new Billing();
        scanned.setCommonType(1);
        shadowOf(app).clearNextStartedActivities();
        // The scanner's result is delivered straight through onActivityResult with the scan
        // request code, the water's barcode and an empty billing of the same type.
        cart.onActivityResult(Common.SCANNIN_GREQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("result", goods.get(0).getBarcode()).putExtra("billing", scanned));
        // The editor starts asynchronously, so the queue is awaited before it is read.
        assertTrue("the scan opened nothing: " + ShadowToast.getTextOfLatestToast(), RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(WATER_ID, ((GoodsVo) editor.getSerializableExtra("goods")).getId());
    }

    /** The cart's quantity of goods without a sale mode opens the one-unit keyboard; a return row takes what is typed. */
    @Test
    public void theQuantityOfGoodsWithoutASaleModeOpensTheOneUnitKeyboard() throws Exception {
        RootApp.signIn("13800000001");
        List<GoodsVo> goods = goods(PrincipalUtils.getLastWarehouse(app));
        // Goods at index 2 is the chips; clearing its sale mode is what sends its quantity to the
        // one-unit keyboard.
        goods.get(2).setSaleMode(null);
        Billing chips = new Billing();
        chips.setCommonType(41);
        chips.setOrderDtlSmall(goods.get(2));
        NewShoppingCartFragment cart = cart(goods, chips);

        // layout_num is the quantity area of the row; a tap on it opens the keyboard fragment.
        cartRow(cart, "香脆薯片70g").findViewById(R.id.layout_num).performClick();
        RootApp.settle();
        RootApp.keys(RootApp.keyboard(cart.getActivity(), NumberKeyboardFragment.class), R.id.btn_num3, R.id.btn_ok);
        // Typing 3 on this row stores -3 as the small sale quantity, and the total line shows it
        // as 0 whole and -3 loose.
        assertEquals(0, new BigDecimal("-3").compareTo(chips.getSmallSaleQty()));
        assertEquals("整:0 散:-3", RootApp.text(cart.getActivity(), R.id.txt_total));
    }

    /** An allowance row's swipe edit opens the editor; a zero typed on it takes off that row, not the goods' sale row. */
    @Test
    public void anAllowanceRowOpensItsEditorAndAZeroTakesOffThatRowAlone() throws Exception {
        RootApp.signIn("13800000001");
        List<GoodsVo> goods = goods(PrincipalUtils.getLastWarehouse(app));
        // Both rows use the chips at their small unit with 5 each, so the test can tell which row
        // the zero removed.
        goods.get(2).setSaleMode(Goods.SaleMode.sparePartsSales);
        Billing sale = new Billing();
        sale.setCommonType(1);
        sale.setOrderDtlSmall(goods.get(2));
        sale.setSmallSaleQty(new BigDecimal("5"));
        Billing allowance = new Billing();
        allowance.setCommonType(63);
        allowance.setOrderDtlSmall(goods.get(2));
        allowance.setSmallSaleQty(new BigDecimal("5"));
        NewShoppingCartFragment cart = cart(goods, sale, allowance);
        // The cart is put in the same type as the allowance row before the list is read.
        cart.setType(63);
        ListView list = cartList(cart);
        // The allowance row's adapter position is 1, after the sale row.
        int at = cart.getBillings().indexOf(allowance);

        // the swipe menu's 编辑 on the allowance row
        shadowOf(app).clearNextStartedActivities();
        // A fresh row view is built from the adapter: child 1 holds the swipe menu, and its child
        // 0 is the edit action.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(at, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertNotNull("the edit opened nothing", editor);
        assertEquals(PlaceOrderActivity.class.getName(), editor.getComponent().getClassName());

        // a tap on the allowance row opens its quantity and price keyboard: 0 takes it off
        list.performItemClick(list.getChildAt(at), at, at);
        RootApp.settle();
        // btn_clear then OK enters zero, which removes the row.
        RootApp.keys(RootApp.keyboard(cart.getActivity(), DetailsKeyboardFragment.class), R.id.btn_clear, R.id.btn_ok);
        // Identity (==) proves the very sale row object survived, not just some row of the same
        // size.
        assertTrue("not the allowance row alone went: " + cart.getBillings().size(), cart.getBillings().size() == 1 && cart.getBillings().get(0) == sale);
        assertEquals("1", RootApp.text(cart.getActivity(), R.id.txt_set_entry_num));
    }

    /** On an order being updated, a quantity above the stock but within it plus the line's earlier quantity is taken. */
    @Test
    public void anUpdatedOrderTakesUpToTheStockPlusTheLinesEarlierQuantity() throws Exception {
        // The chips are in spare-parts sale mode, and the order being updated already held 20 of
        // them.
        RootApp.signIn("13800000001");
        List<GoodsVo> goods = goods(PrincipalUtils.getLastWarehouse(app));
        // the order being updated held 20 bags of chips
        goods.get(2).setSaleMode(Goods.SaleMode.sparePartsSales);
        goods.get(2).setOrderQty(new BigDecimal("20"));
        Billing chips = new Billing();
        chips.setCommonType(1);
        chips.setOrderDtlSmall(goods.get(2));
        NewShoppingCartFragment cart = cart(goods, chips);
        // The update flag lets a line go above the stock by the quantity the line held before.
        cart.setIsUpdata(true);

        cartRow(cart, "香脆薯片70g").findViewById(R.id.layout_num).performClick();
        RootApp.settle();
        View keyboard = RootApp.keyboard(cart.getActivity(), NumberKeyboardFragment.class);
        // Every non-digit is stripped from the keyboard's stock label, so it must hold a single
        // number; for example, a stock of 30 caps the line at 30 + 20 = 50.
        int stock = Integer.parseInt(((TextView) keyboard.findViewById(R.id.txt_sale_qty)).getText().toString().replaceAll("[^0-9]", ""));
        // One over the cap (stock + 21) is refused with this toast.
        RootApp.keys(keyboard, keysFor(stock + 21));
        assertEquals(app.getString(R.string.toast_order_num_beyond_sale_qty), ShadowToast.getTextOfLatestToast());
        // The toast is reset so the null check below proves the accepted entry raised none.
        ShadowToast.reset();
        // The refused digits are cleared so the next entry starts from an empty field.
        RootApp.keys(keyboard, R.id.btn_clear);
        RootApp.keys(keyboard, keysFor(stock + 20));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The accepted stock + 20 is stored as the small sale quantity.
        assertEquals(0, new BigDecimal(stock + 20).compareTo(chips.getSmallSaleQty()));
    }

    /** Taking the cart's last row off with its swipe 撤销 sets its count, quantities and amount back to zero. */
    @Test
    public void theCartTotalsGoBackToZeroWhenItsLastRowIsTakenOff() throws Exception {
        RootApp.signIn("13800000001");
        List<GoodsVo> goods = goods(PrincipalUtils.getLastWarehouse(app));
        Billing water = new Billing();
        water.setCommonType(1);
        water.setOrderDtlBig(goods.get(0));
        // 2 boxes at 28.80 give one entry and 57.60.
        water.setBigSaleQty(new BigDecimal("2"));
        NewShoppingCartFragment cart = cart(goods, water);
        assertEquals("1", RootApp.text(cart.getActivity(), R.id.txt_set_entry_num));
        assertEquals("57.60", RootApp.text(cart.getActivity(), R.id.txt_amount));

        ListView list = cartList(cart);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(1).performClick();
        assertTrue(cart.getBillings().isEmpty());
        assertEquals("0", RootApp.text(cart.getActivity(), R.id.txt_set_entry_num));
        assertEquals("整:0 散:0", RootApp.text(cart.getActivity(), R.id.txt_total));
        assertEquals("0.00", RootApp.text(cart.getActivity(), R.id.txt_amount));
    }

    /** The owed orders picked for a receipt sort by arrears and by date, either way. */
    @Test
    public void theOrdersPickedForAReceiptSortByArrearsAndByDate() throws Exception {
        // Each row holds a code, an order date in epoch milliseconds (rising down the list) and a
        // receivable amount; receipts are 0, so each order's arrears equal its receivable.
        String[][] owed = {{"XS0201", "1767225600000", "50"}, {"XS0202", "1767312000000", "90"}, {"XS0203", "1767398400000", "10"}};
        for (String[] order : owed) {
            RootApp.createOnServer("13800000001", "order", "customer", CUSTOMER_ID, "code", order[0], "type", "salesOrder",
                    "status", "signed", "order_date", order[1], "receivable_money", order[2], "receipt_money", "0");
        }
        // logIn, not signIn, so the orders just created on the server are synced into the app.
        RootApp.logIn("13800000001", "123456", MainActivity.class);
        Activity receipt = RootApp.open(new Intent(app, ReceiptsActivity.class).putExtra("receipt_type", 22)
                .putExtra("customer_id", CUSTOMER_ID));
        // This row opens the order picker fragment, found below by its tag.
        receipt.findViewById(R.id.tr_this_receivable).performClick();
        RootApp.settle();
        View picker = receipt.getFragmentManager().findFragmentByTag(SelectOrderFragment.class.getName() + "SelectOrderManager").getView();
        ListView orders = ((PullToRefreshSwipeMenuListView) picker.findViewById(R.id.lv_select_order)).getRefreshableView();
        // The first listing follows the rising dates, which here is also code order.
        assertTrue(RootApp.await(() -> codes(orders).equals(Arrays.asList("XS0201", "XS0202", "XS0203"))));

        // State carries between taps, so the order of the rows matters. The first arrears tap
        // sorts high to low (90, 50, 10, giving XS0202, XS0201, XS0203), and the second reverses
        // it. The date tap then sorts latest first.
        for (Object[] tap : new Object[][]{{R.id.ob_arrears, "XS0202", "XS0201", "XS0203"}, {R.id.ob_arrears, "XS0203", "XS0201", "XS0202"},
                {R.id.ob_archiving_time, "XS0203", "XS0202", "XS0201"}}) {
            picker.findViewById((Integer) tap[0]).performClick();
            // Elements 1 to 3 of each row are the expected codes; a List<Object> equals a
            // List<String> when the elements match in order.
            List<Object> expected = Arrays.asList(tap).subList(1, 4);
            assertTrue(codes(orders).toString(), RootApp.await(() -> codes(orders).equals(expected)));
        }
    }

    // ------------------------------------------------------------------------------------------

    /** The customer's goods as the billing screen lists them, with their stock in the warehouse (water first). */
    private List<GoodsVo> goods(String warehouse) throws Exception {
        // Sorting ascending by code on the "g" alias fixes the indexes the tests rely on: the
        // water at 0 and the chips at 2.
        return DaoUtils.getInstance(app, GoodsDao.class).findPage(CUSTOMER_ID, warehouse,
                GoodsSelectType.all, null, new FieldOrder[]{FieldOrder.asc("code", "g")}, null);
    }

    /** The new cart on a screen of its own, with the rows and the customer's sale and return orders. */
    private NewShoppingCartFragment cart(List<GoodsVo> goods, Billing... rows) throws Exception {
        // The sale order delivers from the customer's own warehouse, and the return order carries
        // both the return type and the return flag.
        Customer customer = DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID);
        OrderVo sale = new OrderVo();
        sale.setType(Order.Type.salesOrder);
        sale.setCustomer(CUSTOMER_ID);
        sale.setDeliveryWarehouse(customer.getDeliveryWarehouse());
        OrderVo returns = new OrderVo();
        returns.setType(Order.Type.returnOrder);
        returns.setIsReturn(true);
        returns.setCustomer(CUSTOMER_ID);
        NewShoppingCartFragment cart = new NewShoppingCartFragment();
        // Copied into an ArrayList because Arrays.asList is fixed-size, and the tests take rows
        // off the cart.
        cart.setBillings(new ArrayList<>(Arrays.asList(rows)));
        cart.setGoodsVos(goods);
        cart.setCustomer(customer);
        cart.setAddOrderVo(sale);
        cart.setReturnOrderVo(returns);
        cart.getBillingsSize(billings -> { });
        // The cart is committed into the content view of a bare host and settled, so its views
        // exist when it is returned.
        Activity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, cart).commit();
        RootApp.settle();
        return cart;
    }

    private static ListView cartList(NewShoppingCartFragment cart) {
        return RootApp.list(cart.getActivity(), R.id.lv_cart);
    }

    private static View cartRow(NewShoppingCartFragment cart, String goodsName) {
        return RootApp.row(cartList(cart), goodsName);
    }

    /** The water's qty in the warehouse on the server. */
    private static BigDecimal stockOnServer(String warehouse) throws Exception {
        // The stock is read in bottles, the water's base unit.
        return RootApp.stockOnServer(WATER_ID, warehouse);
    }

    /** Saves a two-box water order for the customer through the task the billing screens use. */
    private String saveOrder(Order.Type type) throws Exception {
        // getOrderDtlBig builds a line at the water's box unit, and 2 is its sale quantity.
        OrderDtlVo line = OrderUtils.getOrderDtlBig(goods(PrincipalUtils.getLastWarehouse(app)).get(0));
        line.setSaleQty(new BigDecimal("2"));
        Customer customer = DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID);
        OrderVo order = new OrderVo();
        order.setType(type);
        order.setCustomer(customer.getId());
        order.setCustomerName(customer.getName());
        // The order is marked as a truck sale from the car, with nothing received yet.
        order.setIsTruckSale(true);
        order.setDeliveryWarehouse(PrincipalUtils.getLastWarehouse(app));
        order.setReceiptMoney(BigDecimal.ZERO);
        // This is the save task the billing screens use, run to completion by RootApp.run; a
        // failed status fails the test with its message.
        AsyncTaskResult saved = RootApp.run(new SaveOrderAsyncTask(app, order, Collections.singletonList(line), null, null, null, false, false, false));
        assertEquals(saved.getMessage(), AsyncTaskResult.SUCCESS, saved.getStatus());
        // The save puts the id on the passed order object, so that id is read back here.
        return order.getId();
    }

    /**
     * The DAO's checked exception is wrapped so the lookup can run inside await lambdas.
     */
    private OrderVo localOrder(String id) {
        try {
            return DaoUtils.getInstance(app, OrderDao.class).find(false, id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A stand-in record as the signed-in user reads it (GET /app/<path>), or null. */
    private JSONObject serverRecord(String path) {
        // A missing record gives null content, and null is returned rather than parsed.
        String content = RootApp.contentOnServer(path);
        return content == null ? null : JSON.parseObject(content);
    }

    /** Taps the quantity of the goods row; the keyboard it opens. */
    private static DoubleKeyboardFragment quantityKeyboard(Activity billing, String goodsName) throws InterruptedException {
        // The quantity area of the named row opens the two-unit keyboard, which the settle lets
        // attach.
        RootApp.row(RootApp.list(billing, R.id.lv_order), goodsName).findViewById(R.id.layout_num).performClick();
        RootApp.settle(10);
        DoubleKeyboardFragment keyboard = fragment(billing, DoubleKeyboardFragment.class);
        assertNotNull("no quantity keyboard", keyboard);
        return keyboard;
    }

    /** The keys that type the number, then 确定. */
    private static int[] keysFor(int number) {
        // Key ids are indexed by digit value; for example, 53 gives num5, num3, ok, so the array
        // has one slot more than the digits.
        int[] digits = {R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4,
                R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9};
        String text = String.valueOf(number);
        int[] keys = new int[text.length() + 1];
        for (int i = 0; i < text.length(); i++) {
            keys[i] = digits[text.charAt(i) - '0'];
        }
        keys[text.length()] = R.id.btn_ok;
        return keys;
    }

    /**
     * All keys are clicked in order, and a single settle at the end lets the keyboard's handling
     * run.
     */
    private static void type(Fragment keyboard, int... keys) throws InterruptedException {
        for (int key : keys) {
            keyboard.getView().findViewById(key).performClick();
        }
        RootApp.settle(10);
    }

    /** The codes of the XS02 orders the picker lists, in its order. */
    private static List<String> codes(ListView orders) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < orders.getAdapter().getCount(); i++) {
            Object row = orders.getAdapter().getItem(i);
            // Only receivables whose codes start with XS02 are kept, so other orders in the picker
            // do not affect the comparison.
            if (row instanceof ReceivableMoneyVo && ((ReceivableMoneyVo) row).getOrderCode().startsWith("XS02")) {
                codes.add(((ReceivableMoneyVo) row).getOrderCode());
            }
        }
        return codes;
    }

    /**
     * Returns the first fragment of the type that already has a view, or null if there is none.
     */
    private static <F extends Fragment> F fragment(Activity activity, Class<F> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }
}
