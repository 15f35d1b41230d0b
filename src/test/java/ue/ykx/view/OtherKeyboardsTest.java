/*
 * Robolectric tests that drive four kinds of number keyboard through the screens that open them,
 * against a backend that RootApp starts before each test and stops after it. Each test seeds
 * server rows, logs in, opens the host activity with the extras its real caller would pass, taps
 * keys on the keyboard fragment's view, and checks what the screen or the server holds afterwards.
 * Keyboards are found by a fragment tag made of the class name plus "NumberKeyboardManager". List
 * rows are found by the text they show, after layOut has given the list a size so that its rows
 * exist.
 */
package ue.ykx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.Goods;
import ue.core.bas.vo.GoodsVoForMove;
import ue.core.biz.entity.MoveDtl;
import ue.core.common.util.DaoUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.order.AddOweOrderReceiveActivity;
import ue.ykx.order.BillingActivityEvolution;
import ue.ykx.order.SelectOweOrderReceiveOrderActivity;
import ue.ykx.other.goods.GoodsStockInventoryActivity;
import ue.ykx.other.move.MoveAvailablePeriodActivity;
import ue.ykx.other.move.MoveOrder;

/**
 * The number keyboards that SharedKeyboardTest leaves: the owe-order receive keyboard (new owe-order
 * receive), the sale-and-gift keyboards of the billing screen's goods filter, and the batch keyboard
 * (the batches of goods moved between warehouses). Each opens from its screen and hands its figures
 * back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherKeyboardsTest {

    /**
     * The salesman logs in through RootApp.logIn, while the boss account owns the seeded rows and
     * signs in for the stock counts.
     */
    private static final String SALESMAN = "13800000001";
    private static final String BOSS = "13800000002";
    /**
     * The customer and the water goods are never created here, so these ids must match rows the
     * backend already holds: the customer is read back through CustomerDao, and the water is
     * listed without being seeded.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";
    private static final String WATER_ID = "e8000000000000000000000000000001";

    /**
     * Used to build intents, read strings for toast checks, and reach the started-activity queue
     * through shadowOf.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * Paired with tearDown, so the backend runs only for the span of one test.
     */
    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theOweOrderReceiveKeyboardSetsTheBillsOfThePickedOrder() throws Exception {
        // a signed order of the customer that still owes 60
        RootApp.createOnServer(SALESMAN, "order", "customer", CUSTOMER_ID, "code", "XS0001", "type", "salesOrder",
                "status", "signed", "order_date", "1767225600000", "receivable_money", "100", "receipt_money", "40",
                "debt_money", "60", "operator", "e1000000000000000000000000000001");
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // as OweOrderReceiveListActivity opens it
        Activity receive = RootApp.open(new Intent(app, AddOweOrderReceiveActivity.class));
        // Empties the queue of started activities, so the next read returns the picker that the
        // click starts and not an activity started by the login.
        shadowOf(app).clearNextStartedActivities();
        receive.findViewById(R.id.ob_owe_order_select).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectOweOrderReceiveOrderActivity.class.getName(), pick.getComponent().getClassName());
        // Robolectric only records the started intent, so the picker is opened here by hand.
        Activity select = RootApp.open(pick);
        ListView orders = list(select, R.id.lv_select_owe_order_receive_order_list);
        // The owed orders load asynchronously, so the test polls until the row is drawn.
        assertTrue("no owed order listed", RootApp.await(() -> orders.getChildCount() > 0 && row(orders, "XS0001") != null));
        View picked = row(orders, "XS0001");
        // The child index is passed as the position, which matches the adapter position only while
        // the list shows its first row at the top.
        orders.performItemClick(picked, orders.indexOfChild(picked), 0);
        select.findViewById(R.id.iv_add).performClick();
        assertTrue(select.isFinishing());
        // Robolectric does not carry the picker's result back, so it is delivered to the receive
        // screen with the request intent, result code and data the picker set.
        shadowOf(receive).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        ListView rows = list(receive, R.id.lv_add_owe_order_receive);
        RootApp.settle(3);
        // A picked order starts with 1 bill.
        assertEquals("1", text(row(rows, "XS0001"), R.id.txt_bills));
        View keyboard = open(receive, row(rows, "XS0001"), OweOrderReceiveKeyboardFragment.class);
        assertEquals("1", text(keyboard, R.id.txt_bills));
        assertEquals("0", text(keyboard, R.id.txt_this_receipt_money));

        // the receipt money holds at most 9,999,999,999,999.99 like the other keyboards
        keys(keyboard, R.id.layout_this_receipt_money, R.id.btn_num9);
        for (int i = 0; i < 12; i++) {
            keys(keyboard, R.id.btn_num9);
        }
        // Clears earlier toasts, so the check below sees only the toast that the 14th nine raises.
        ShadowToast.reset();
        keys(keyboard, R.id.btn_num9);
        assertEquals("9999999999999", text(keyboard, R.id.txt_this_receipt_money));
        assertEquals(app.getString(R.string.toast_beyond_max), ShadowToast.getTextOfLatestToast());

        // bills are whole: a signed count is taken as none, 12.7 as 12
        keys(keyboard, R.id.layout_bills, R.id.btn_minus_sign, R.id.btn_ok);
        RootApp.settle(3);
        assertClosed(receive, OweOrderReceiveKeyboardFragment.class);
        assertEquals("0", text(row(rows, "XS0001"), R.id.txt_bills));
        keyboard = open(receive, row(rows, "XS0001"), OweOrderReceiveKeyboardFragment.class);
        // Types "12.7" and confirms. The bills drop the fraction and show 12, not 13.
        keys(keyboard, R.id.btn_num1, R.id.btn_num2, R.id.btn_point, R.id.btn_num7, R.id.btn_ok);
        RootApp.settle(3);
        assertEquals("12", text(row(rows, "XS0001"), R.id.txt_bills));
        assertEquals("12", text(open(receive, row(rows, "XS0001"), OweOrderReceiveKeyboardFragment.class), R.id.txt_bills));

        receive.findViewById(R.id.iv_save).performClick();
        // Passes the latest toast as the failure message, so a refused save shows its reason.
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(receive::isFinishing));
        // the receive keeps the bills; it takes the whole debt of the order
        JSONObject saved = RootApp.rowsOnServer("owe_order_receive_order").getJSONObject(0);
        assertEquals(12, saved.getIntValue("bills"));
        // Compared with compareTo because BigDecimal.equals also compares scale, so 60 and 60.00
        // would differ.
        assertEquals(0, new BigDecimal("60").compareTo(saved.getBigDecimal("currentReceiptMoney")));
    }

    @Test
    public void theGiftKeyboardsOfTheGoodsFilterTakeSaleAndGiftQuantities() throws Exception {
        // goods by the piece and in three units are loaded on the salesman's car beside the water
        String seeds = RootApp.createOnServer(BOSS, "goods", "code", "G101", "name", "散装瓜子", "status", "enabled",
                "unit", "斤", "sale_mode", "sparePartsSales", "enable_multi_unit", "0");
        String candy = RootApp.createOnServer(BOSS, "goods", "code", "G102", "name", "什锦糖果", "status", "enabled",
                "unit", "袋", "mid_unit", "盒", "lu_unit", "箱", "mid_qty", "5", "lu_qty", "20", "sale_mode", "threeUnitSales",
                "enable_multi_unit", "1");
        for (String goods : new String[]{seeds, candy}) {
            // Puts 100 of each goods in the car warehouse, so these two goods have stock to bill
            // from the car.
            RootApp.createOnServer(BOSS, "goods_stock", "goods", goods, "warehouse", "一号车仓", "qty", "100");
        }
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // opened with the bundle CustomerFragment.startBilling builds
        Intent intent = new Intent(app, BillingActivityEvolution.class)
                .putExtra("customer", DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID))
                .putExtra("isMixBilling", true).putExtra("type", 1).putExtra("parent", MainActivity.class.getName());
        Activity billing = RootApp.open(intent);
        // the classify button opens the goods list its category levels setting names: wait for that load
        assertTrue(RootApp.await(() -> ReflectionHelpers.getField(billing, "goodsCategoryLevels") != null));
        billing.findViewById(R.id.btn_classify).performClick();
        RootApp.settle();
        ListView goods = (ListView) billing.findViewById(R.id.lv_xiaolei);
        // At least three rows means the water and both seeded goods are listed.
        assertTrue(RootApp.await(() -> goods.getCount() >= 3));
        layOut(goods);

        // the car holds 5 boxes of water: the gifts count against it too
        View keyboard = tap(billing, goods, "清泉矿泉水550ml", DoubleKeyboardGiftFragment.class);
        assertEquals("箱", text(keyboard, R.id.txt_unit_big_gift));
        assertEquals("瓶", text(keyboard, R.id.txt_unit_small_gift));
        // Types 5 into the sale boxes, then 1 bottle as the gift. The five boxes already take the
        // car's whole stock, so the gift bottle goes over it, and OK must be refused with a toast.
        keys(keyboard, R.id.btn_num5, R.id.layout_small_gift, R.id.btn_num1, R.id.btn_ok);
        String beyond = app.getString(R.string.toast_order_num_beyond_this_car);
        assertTrue(ShadowToast.getTextOfLatestToast(), RootApp.await(() -> beyond.equals(ShadowToast.getTextOfLatestToast())));
        // Compared by reference: the same fragment view must still be showing after the refusal.
        assertTrue("the keyboard closed on a refused quantity", keyboard(billing, DoubleKeyboardGiftFragment.class) == keyboard);
        // Replaces the gift with 3 bottles, then clears the boxes and types 2. With 2 boxes plus 3
        // bottles the order fits the car, so OK closes the keyboard.
        keys(keyboard, R.id.btn_clear, R.id.btn_num3, R.id.layout_big, R.id.btn_clear, R.id.btn_num2, R.id.btn_ok);
        assertClosed(billing, DoubleKeyboardGiftFragment.class);
        layOut(goods);
        // The row shows the sale and the gift as separate texts, "2箱" and "赠:3瓶".
        assertTrue(texts(row(goods, "清泉矿泉水550ml")).containsAll(Arrays.asList("2箱", "赠:3瓶")));
        // it opens again on the sale and the gift
        keyboard = tap(billing, goods, "清泉矿泉水550ml", DoubleKeyboardGiftFragment.class);
        assertEquals("2", text(keyboard, R.id.txt_num_big));
        assertEquals("3", text(keyboard, R.id.txt_num_small_gift));
        // Collapses the keyboard without confirming, so that the next goods can be tapped.
        keys(keyboard, R.id.ib_down);
        RootApp.settle(3);

        keyboard = tap(billing, goods, "散装瓜子", NumberKeyboardGiftFragment.class);
        // 8 goes into the sale field. The gift row is then tapped so that 1 goes into the gift
        // field.
        keys(keyboard, R.id.btn_num8, R.id.tr_gift_num, R.id.btn_num1, R.id.btn_ok);
        RootApp.settle(3);
        assertClosed(billing, NumberKeyboardGiftFragment.class);
        layOut(goods);
        assertTrue(texts(row(goods, "散装瓜子")).containsAll(Arrays.asList("8斤", "赠:1斤")));

        keyboard = tap(billing, goods, "什锦糖果", ThreeKeyboardGiftFragment.class);
        assertEquals("盒", text(keyboard, R.id.txt_unit_center));
        // 1 goes into the field that opens first, which shows 箱. The center field gets 2 盒 and the
        // small gift field 4 袋, giving "1箱2盒" and "赠:4袋".
        keys(keyboard, R.id.btn_num1, R.id.layout_center, R.id.btn_num2, R.id.layout_small_gift, R.id.btn_num4, R.id.btn_ok);
        RootApp.settle(3);
        assertClosed(billing, ThreeKeyboardGiftFragment.class);
        layOut(goods);
        assertTrue(texts(row(goods, "什锦糖果")).containsAll(Arrays.asList("1箱2盒", "赠:4袋")));
    }

    @Test
    public void theBatchKeyboardOfAMoveFillsTheTappedBatchWithoutGifts() throws Exception {
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // The goods are built in the test, as the move order's goods list would pass them: boxes
        // of 24 bottles, kept by batch.
        GoodsVoForMove water = new GoodsVoForMove();
        water.setGoodsId(WATER_ID);
        water.setName("清泉矿泉水550ml");
        water.setSaleMode(Goods.SaleMode.bulkSales);
        water.setUnit("瓶");
        water.setLuUnit("箱");
        water.setLuQty(new BigDecimal("24"));
        water.setAvailablePeriod(new BigDecimal("365"));
        // a batch in the warehouse the goods leave
        RootApp.createOnServer(BOSS, "goods_stock/available_period", "goods", WATER_ID,
                "warehouse", "主仓库", "production_date", "2026-01-01", "qty", "240");
        // as the goods list of the move order opens it for goods kept by batch
        Intent intent = new Intent(app, MoveAvailablePeriodActivity.class).putExtra("goods", water)
                .putExtra("move_order", new MoveOrder()).putExtra("warehouse", "主仓库").putExtra("warehouse_in", "一号车仓")
                .putExtra("need_to_compare_with_stock", false).putExtra("type", 1);
        // The screen reads the batches of the goods in the outgoing warehouse from the server.
        Activity batches = RootApp.open(intent);
        ListView periods = list(batches, R.id.lv_available_period);
        assertTrue(RootApp.await(() -> periods.getCount() > 0));
        layOut(periods);
        // The list is laid out by hand, so its first child is the seeded batch.
        assertEquals("2026-01-01", text(periods.getChildAt(0), R.id.txt_production_date));

        View batch = periods.getChildAt(0);
        // A batch opens its keyboard by an item click, not by a quantity view, so the test calls
        // keyboard directly.
        periods.performItemClick(batch, periods.indexOfChild(batch), 0);
        RootApp.settle(3);
        View keyboard = keyboard(batches, AvailablePeriodKeyboardFragment.class);
        assertEquals("箱", text(keyboard, R.id.txt_unit_big));
        assertEquals("瓶", text(keyboard, R.id.txt_unit_small));
        // a move carries no gifts, and goods in boxes and bottles have no middle unit
        assertEquals(View.GONE, keyboard.findViewById(R.id.layout_gift).getVisibility());
        assertEquals(View.GONE, keyboard.findViewById(R.id.layout_center).getVisibility());
        // Types 2 into the box field, then switches to bottles and types 5.
        keys(keyboard, R.id.btn_num2, R.id.layout_small, R.id.btn_num5, R.id.btn_ok);
        RootApp.settle(3);
        assertClosed(batches, AvailablePeriodKeyboardFragment.class);
        assertEquals("2", text(batches, R.id.txt_move_qty_big));
        assertEquals("5", text(batches, R.id.txt_move_qty_small));

        // The row view is fetched again because the list may have rebuilt its children after the
        // keyboard closed.
        batch = periods.getChildAt(0);
        periods.performItemClick(batch, periods.indexOfChild(batch), 0);
        RootApp.settle(3);
        keyboard = keyboard(batches, AvailablePeriodKeyboardFragment.class);
        assertEquals("2", text(keyboard, R.id.txt_num_big));
        assertEquals("5", text(keyboard, R.id.txt_num_small));
        keys(keyboard, R.id.ib_down);
        RootApp.settle(3);

        // confirming hands the lines of the batch back to the move order
        batches.findViewById(R.id.tv_confirm).performClick();
        assertTrue(batches.isFinishing());
        // The result intent carries the move order back with the batch lines: boxes in the big
        // list, bottles in the small list.
        MoveOrder back = (MoveOrder) shadowOf(batches).getResultIntent().getSerializableExtra("move_order");
        List<MoveDtl> big = back.getMoveOrderDtlBigList();
        assertEquals(1, big.size());
        assertEquals("2026-01-01", big.get(0).getProductionDate());
        // compareTo ignores the scale that the saved quantity may carry.
        assertEquals(0, new BigDecimal("2").compareTo(big.get(0).getMoveQty()));
        assertEquals(0, new BigDecimal("5").compareTo(back.getMoveOrderDtlSmallList().get(0).getMoveQty()));
    }

    @Test
    public void theStockCountKeyboardCountsTheWarehousesGoods() throws Exception {
        // The stock count runs as the boss, through signIn rather than logIn.
        RootApp.signIn(BOSS);
        // as the stock-count list starts it once the warehouse is picked
        Activity count = RootApp.open(new Intent(app, GoodsStockInventoryActivity.class).putExtra("warehouse", "主仓库"));
        ListView goods = list(count, R.id.lv_goods_stock_inventory);
        // At least three goods are expected in the main warehouse, the water among them.
        assertTrue(RootApp.await(() -> goods.getCount() >= 3));
        layOut(goods);

        View keyboard = open(count, row(goods, "清泉矿泉水550ml"), CheckStockKeyboardFragment.class);
        assertEquals("箱", text(keyboard, R.id.txt_unit_big));
        assertEquals("瓶", text(keyboard, R.id.txt_unit_small));
        // 49 boxes counted where the book holds 1200 bottles (50 boxes)
        keys(keyboard, R.id.layout_big, R.id.btn_clear, R.id.btn_num4, R.id.btn_num9, R.id.btn_ok);
        RootApp.settle(3);
        assertClosed(count, CheckStockKeyboardFragment.class);
        layOut(goods);
        assertTrue(texts(row(goods, "清泉矿泉水550ml")).contains("-1箱0瓶"));
    }

    @Test
    public void theStockCountKeyboardOfWholeCaseGoodsCountsCasesWhenSmallUnitsComeFirst() throws Exception {
        // beer sold in whole cases only: 10 cases in the warehouse
        String beer = RootApp.createOnServer(BOSS, "goods", "code", "G103", "name", "整箱啤酒", "status", "enabled",
                "unit", "瓶", "lu_unit", "箱", "lu_qty", "12", "sale_mode", "entireSales", "enable_multi_unit", "1");
        // A stock quantity of 10 for the beer.
        RootApp.createOnServer(BOSS, "goods_stock", "goods", beer, "warehouse", "主仓库", "qty", "10");
        RootApp.signIn(BOSS);
        // the personal setting that opens the keyboards on the small unit
        RootApp.open(new Intent(app, PersonalSettingActivity.class)).findViewById(R.id.tr_is_default_big_num_print).performClick();
        Activity count = RootApp.open(new Intent(app, GoodsStockInventoryActivity.class).putExtra("warehouse", "主仓库"));
        ListView goods = list(count, R.id.lv_goods_stock_inventory);
        // The count now expects four goods, the beer included.
        assertTrue(RootApp.await(() -> goods.getCount() >= 4));
        layOut(goods);

        // 8 cases counted where the book holds 10
        View keyboard = open(count, row(goods, "整箱啤酒"), CheckStockKeyboardFragment.class);
        // No unit is picked before 8 is typed: with small units first, the row must still read 8
        // cases and a difference of 2 cases less than the book's 10.
        keys(keyboard, R.id.btn_num8, R.id.btn_ok);
        // assertClosed polls, so no settle is needed between OK and this check.
        assertClosed(count, CheckStockKeyboardFragment.class);
        layOut(goods);
        assertTrue(texts(row(goods, "整箱啤酒")).containsAll(Arrays.asList("8箱", "-2箱")));
    }

    // ------------------------------------------------------------------------------------------

    /** Taps the goods' row of the filter and returns the view of the keyboard it opens. */
    private static View tap(Activity screen, ListView list, String goods, Class<? extends Fragment> type) throws Exception {
        // Fails with the goods' name when no drawn row shows it, before any click.
        View row = row(list, goods);
        assertNotNull(goods + " is not listed", row);
        list.performItemClick(row, list.indexOfChild(row), 0);
        RootApp.settle(3);
        return keyboard(screen, type);
    }

    /** Lays out a list that sits in a part of the screen Robolectric leaves unmeasured. */
    private static void layOut(ListView list) {
        // Fixed exact sizes make the list create its row views, which row and texts need; without
        // them the list has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
    }

    /** Taps the quantity of a row and returns the view of the keyboard it opens. */
    private static View open(Activity screen, View row, Class<? extends Fragment> type) throws Exception {
        // Keyboards open from the row's layout_num view, not from a tap on the row itself.
        row.findViewById(R.id.layout_num).performClick();
        RootApp.settle(3);
        return keyboard(screen, type);
    }

    private static View keyboard(Activity screen, Class<? extends Fragment> type) {
        // Each keyboard is added under its class name plus "NumberKeyboardManager", so one lookup
        // works for every type.
        Fragment fragment = screen.getFragmentManager().findFragmentByTag(type.getName() + "NumberKeyboardManager");
        assertNotNull(type.getSimpleName() + " did not open", fragment);
        // A fragment that was found but is no longer added counts as closed, so an added fragment
        // is required here.
        assertTrue(fragment.isAdded());
        return fragment.getView();
    }

    /** Waits (bounded) for the keyboard to close. */
    private static void assertClosed(Activity screen, Class<? extends Fragment> type) throws InterruptedException {
        // Passes when the fragment is gone or detached. The latest toast goes into the failure
        // message, since a refusal keeps the keyboard open.
        String tag = type.getName() + "NumberKeyboardManager";
        assertTrue(type.getSimpleName() + " stayed open: " + ShadowToast.getTextOfLatestToast(), RootApp.await(() ->
                screen.getFragmentManager().findFragmentByTag(tag) == null || !screen.getFragmentManager().findFragmentByTag(tag).isAdded()));
    }

    /**
     * Clicks the views in the given order, as a user's key presses. An id missing from the
     * keyboard throws a NullPointerException.
     */
    private static void keys(View keyboard, int... ids) {
        for (int id : ids) {
            keyboard.findViewById(id).performClick();
        }
    }

    private static ListView list(Activity screen, int id) {
        // The id must name a PullToRefreshSwipeMenuListView; its inner ListView holds the rows.
        return ((PullToRefreshSwipeMenuListView) screen.findViewById(id)).getRefreshableView();
    }

    /** The shown row of a list with a text that starts with the given one, or null. */
    private static View row(ListView list, String text) {
        // Only drawn children are searched, and the first row with any text that starts with the
        // given one wins, so a short prefix can match an earlier row.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (String shown : texts(list.getChildAt(i))) {
                if (shown.startsWith(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE adds nothing, and neither do its children, so hidden labels
        // never match a row.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        } else if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        // Texts come in depth-first order of the view tree.
        return texts;
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window, so the id may sit anywhere on the screen.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        View found = view.findViewById(id);
        // Gives null when the id is missing or names a view that is not a TextView.
        return found instanceof TextView ? ((TextView) found).getText().toString() : null;
    }
}
