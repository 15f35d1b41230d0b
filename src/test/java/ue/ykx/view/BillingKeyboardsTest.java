/*
 * Opens the billing and allowance screens against RootApp's backend and drives their number
 * keyboards key by key under Robolectric. Each test first sets sale modes and gift defaults on
 * known goods through the same async tasks the goods screen uses, then opens a screen with an
 * intent. Tapping a goods row's quantity (billing) or the row itself (allowance) opens a keyboard
 * fragment, which is found by a tag built from its class. Keys are pressed through RootApp.keys,
 * and the screen's amount or the keyboard's fields are compared with hand-computed totals. setUp
 * starts the backend before signing in, and tearDown waits for the screens' tasks before stopping
 * it.
 */
package ue.ykx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.asynctask.UpdateGoodsAsyncTask;
import ue.core.bas.asynctask.UpdateGoodsPriceAsyncTask;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.GoodsPrice;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.DaoUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.order.AllowanceActivity;
import ue.ykx.order.BillingActivityEvolution;

/**
 * The number keyboards a salesman's billing screens open: the three-unit keyboard and the keyboards
 * with gift quantities on the billing screen (a truck sale: the car holds 120 of the smallest unit of
 * each goods), and the keyboards with prices that the allowance screen's goods list and cart open.
 */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so that the lists show all their goods
@Config(qualifiers = "h2000dp")
public class BillingKeyboardsTest {

    /**
     * Fixed ids that the backend's data must hold; the names below are the row texts tapQuantity
     * and tapGoods find rows by.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";
    private static final String WATER_ID = "e8000000000000000000000000000001";
    private static final String TEA_ID = "e8000000000000000000000000000002";
    private static final String CHIPS_ID = "e8000000000000000000000000000003";
    private static final String WATER = "清泉矿泉水550ml";
    private static final String TEA = "清泉绿茶500ml";
    private static final String CHIPS = "香脆薯片70g";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The backend is started before signing in, since the sign-in goes to it.
        RootApp.startBackend();
        RootApp.signIn("13800000001");
    }

    @After
    public void tearDown() throws Exception {
        // the screens' background loads end before the next test empties the database
        RootApp.awaitTasksDone();
        // Stops the backend only after the wait above, so no load runs against it after it is
        // gone.
        RootApp.stopBackend();
    }

    @Test
    public void theThreeUnitKeyboardHandsBoxesPacksAndBagsToTheBillingWithinWhatTheCarHolds() throws Exception {
        // Three-unit goods with no default gift open the plain three-unit keyboard rather than the
        // present one.
        goods(CHIPS_ID, Goods.SaleMode.threeUnitSales, false);
        Activity billing = billingScreen();
        View keyboard = tapQuantity(billing, CHIPS, ThreeKeyboardFragment.class);
        assertEquals("箱", text(keyboard, R.id.txt_unit_big));
        assertEquals("盒", text(keyboard, R.id.txt_unit_center));
        assertEquals("袋", text(keyboard, R.id.txt_unit_small));

        // 6 boxes and a bag are 121 bags: refused, the keyboard stays
        RootApp.keys(keyboard, R.id.btn_num6, R.id.layout_small, R.id.btn_num1, R.id.btn_ok);
        assertEquals(app.getString(R.string.toast_order_num_beyond_this_car), ShadowToast.getTextOfLatestToast());
        assertOpen(billing, ThreeKeyboardFragment.class);
        // The refused quantity leaves the billing amount at zero.
        assertEquals("0.00", RootApp.text(billing, R.id.txt_amount));

        // 1 box (84.00), 2 packs (21.00) and 3 bags (4.20)
        RootApp.keys(keyboard, R.id.layout_big, R.id.btn_clear, R.id.btn_num1, R.id.layout_center, R.id.btn_num2,
                R.id.layout_small, R.id.btn_clear, R.id.btn_num3, R.id.btn_ok);
        assertClosed(billing, ThreeKeyboardFragment.class);
        assertEquals("138.60", RootApp.text(billing, R.id.txt_amount));

        // Reopening shows the quantities saved on the row, field by field.
        keyboard = tapQuantity(billing, CHIPS, ThreeKeyboardFragment.class);
        assertEquals("1", text(keyboard, R.id.txt_num_big));
        assertEquals("2", text(keyboard, R.id.txt_num_center));
        assertEquals("3", text(keyboard, R.id.txt_num_small));
    }

    @Test
    public void thePresentKeyboardsTakeTheGiftFirstAndCountItAgainstTheCar() throws Exception {
        // All three goods are default gifts, so each opens the present variant of its unit count.
        goods(WATER_ID, Goods.SaleMode.sparePartsSales, true);
        goods(TEA_ID, Goods.SaleMode.bulkSales, true);
        goods(CHIPS_ID, Goods.SaleMode.threeUnitSales, true);
        Activity billing = billingScreen();

        // one unit: the keys go to the gift until the quantity row is tapped; 100 sold and 21 given
        // are more than the car's 120 bottles
        View keyboard = tapQuantity(billing, WATER, NumberKeyboardPresentFragment.class);
        // Until tr_num is tapped the keys fill the gift, so 2 and 1 give 21, then 1, 0, 0 give a
        // quantity of 100; 100 + 21 = 121 bottles.
        RootApp.keys(keyboard, R.id.btn_num2, R.id.btn_num1, R.id.tr_num, R.id.btn_num1, R.id.btn_num0, R.id.btn_num0);
        assertEquals("21", text(keyboard, R.id.txt_gift_num));
        assertEquals("100", text(keyboard, R.id.txt_num));
        RootApp.keys(keyboard, R.id.btn_ok);
        assertEquals(app.getString(R.string.toast_order_num_beyond_this_car), ShadowToast.getTextOfLatestToast());
        assertOpen(billing, NumberKeyboardPresentFragment.class);
        // btn_clear clears the quantity field that is now selected; 99 + 21 = 120 exactly, which
        // is accepted.
        RootApp.keys(keyboard, R.id.btn_clear, R.id.btn_num9, R.id.btn_num9, R.id.btn_ok);
        assertClosed(billing, NumberKeyboardPresentFragment.class);
        // the gift is free: 99 x 1.20
        assertEquals("118.80", RootApp.text(billing, R.id.txt_amount));

        // two units: a box given, two boxes sold (39.00)
        keyboard = tapQuantity(billing, TEA, DoubleKeyboardPresentFragment.class);
        assertEquals("箱", text(keyboard, R.id.txt_unit_big_gift));
        // The first key goes to the gift box; layout_big moves to the sold boxes. 2 × 39.00 =
        // 78.00, and 118.80 + 78.00 = 196.80.
        RootApp.keys(keyboard, R.id.btn_num1, R.id.layout_big, R.id.btn_num2, R.id.btn_ok);
        assertClosed(billing, DoubleKeyboardPresentFragment.class);
        assertEquals("196.80", RootApp.text(billing, R.id.txt_amount));

        // three units: a box given, two packs sold (21.00); it opens again on both
        keyboard = tapQuantity(billing, CHIPS, ThreeKeyboardPresentFragment.class);
        // 2 packs × 21.00 = 42.00, and 196.80 + 42.00 = 238.80; the given box adds nothing to the
        // amount.
        RootApp.keys(keyboard, R.id.btn_num1, R.id.layout_center, R.id.btn_num2, R.id.btn_ok);
        assertClosed(billing, ThreeKeyboardPresentFragment.class);
        assertEquals("238.80", RootApp.text(billing, R.id.txt_amount));
        keyboard = tapQuantity(billing, CHIPS, ThreeKeyboardPresentFragment.class);
        assertEquals("1", text(keyboard, R.id.txt_num_big_gift));
        assertEquals("2", text(keyboard, R.id.txt_num_center));
        // The sold box field is 0 since only packs were sold.
        assertEquals("0", text(keyboard, R.id.txt_num_big));
    }

    @Test
    public void withTheGiftsLockedThePresentKeyboardsTakeTheQuantityFirst() throws Exception {
        // the enterprise approves gifts by hand with a fixed gift count: the gift fields are locked
        RootApp.createOnServer("13800000002", "setting", "code", "manualApproveOrderGift", "value", "true");
        RootApp.createOnServer("13800000002", "setting", "code", "approveOrderGiftControl", "value", "1");
        RootApp.signIn("13800000001");
        goods(WATER_ID, Goods.SaleMode.sparePartsSales, true);
        goods(TEA_ID, Goods.SaleMode.bulkSales, true);
        goods(CHIPS_ID, Goods.SaleMode.threeUnitSales, true);
        Activity billing = billingScreen();

        // two bottles sold (2.40), none given
        View keyboard = tapQuantity(billing, WATER, NumberKeyboardPresentFragment.class);
        // With gifts locked, the first key goes to the sold quantity and the gift stays 0.
        RootApp.keys(keyboard, R.id.btn_num2);
        assertEquals("2", text(keyboard, R.id.txt_num));
        assertEquals("0", text(keyboard, R.id.txt_gift_num));
        RootApp.keys(keyboard, R.id.btn_ok);
        // two boxes sold (78.00), none given
        keyboard = tapQuantity(billing, TEA, DoubleKeyboardPresentFragment.class);
        RootApp.keys(keyboard, R.id.btn_num2);
        assertEquals("0", text(keyboard, R.id.txt_num_big_gift));
        RootApp.keys(keyboard, R.id.btn_ok);
        // a box sold (84.00), none given
        keyboard = tapQuantity(billing, CHIPS, ThreeKeyboardPresentFragment.class);
        RootApp.keys(keyboard, R.id.btn_num1);
        assertEquals("1", text(keyboard, R.id.txt_num_big));
        assertEquals("0", text(keyboard, R.id.txt_num_big_gift));
        RootApp.keys(keyboard, R.id.btn_ok);
        assertClosed(billing, ThreeKeyboardPresentFragment.class);
        // 2 × 1.20 + 2 × 39.00 + 84.00 = 2.40 + 78.00 + 84.00 = 164.40.
        assertEquals("164.40", RootApp.text(billing, R.id.txt_amount));
    }

    @Test
    public void theAllowanceKeyboardsTakeQuantityAndPriceAndTheCartOpensThemOnBoth() throws Exception {
        // Water keeps its stored mode; the test expects it to open the two-unit keyboard.
        goods(TEA_ID, Goods.SaleMode.sparePartsSales, false);
        goods(CHIPS_ID, Goods.SaleMode.threeUnitSales, false);
        Activity allowance = allowanceScreen();

        // two units: the quantity takes no sign, and a quantity needs a price
        View keyboard = tapGoods(allowance, WATER, DoubleDetailsKeyboardFragment.class);
        // The minus sign is ignored on a quantity, so the field still reads 3.
        RootApp.keys(keyboard, R.id.btn_num3, R.id.btn_minus_sign);
        assertEquals("3", text(keyboard, R.id.txt_num_small));
        // A quantity with no price is refused with a toast naming the goods, and the keyboard
        // stays open.
        RootApp.keys(keyboard, R.id.btn_ok);
        assertEquals(app.getString(R.string.goods) + "“" + WATER + "”" + app.getString(R.string.dialog_allowance_price_zero1),
                ShadowToast.getTextOfLatestToast());
        assertOpen(allowance, DoubleDetailsKeyboardFragment.class);
        // Price 1.5 for the small unit gives 3 × 1.50 = 4.50.
        RootApp.keys(keyboard, R.id.layout_price_small, R.id.btn_num1, R.id.btn_point, R.id.btn_num5, R.id.btn_ok);
        assertClosed(allowance, DoubleDetailsKeyboardFragment.class);
        assertEquals("4.50", RootApp.text(allowance, R.id.txt_amount));

        // one unit: 2 bottles at 3.00
        keyboard = tapGoods(allowance, TEA, DetailsKeyboardFragment.class);
        // 2 × 3.00 = 6.00 for tea, then 1 box × 80.00 for chips; 4.50 + 6.00 + 80.00 = 90.50.
        RootApp.keys(keyboard, R.id.btn_num2, R.id.layout_price, R.id.btn_num3, R.id.btn_ok);
        // three units: a box at 80.00
        keyboard = tapGoods(allowance, CHIPS, ThreeDetailsKeyboardFragment.class);
        RootApp.keys(keyboard, R.id.layout_num_big, R.id.btn_num1, R.id.layout_price_big, R.id.btn_num8, R.id.btn_num0, R.id.btn_ok);
        assertEquals("90.50", RootApp.text(allowance, R.id.txt_amount));

        // the cart's rows open the same keyboards on what was entered
        allowance.findViewById(R.id.layout_cart).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        assertEquals("4.50", text(RootApp.row(RootApp.list(allowance, R.id.lv_allowance), WATER), R.id.txt_money));
        keyboard = tapGoods(allowance, WATER, DoubleDetailsKeyboardFragment.class);
        assertEquals("3", text(keyboard, R.id.txt_num_small));
        assertEquals("1.5", text(keyboard, R.id.txt_price_small));
        // ib_down leaves the keyboard with no change before the next row is tapped; the final
        // amount bears this out.
        RootApp.keys(keyboard, R.id.ib_down);
        keyboard = tapGoods(allowance, CHIPS, ThreeDetailsKeyboardFragment.class);
        assertEquals("1", text(keyboard, R.id.txt_num_big));
        assertEquals("80", text(keyboard, R.id.txt_price_big));
        RootApp.keys(keyboard, R.id.ib_down);
        keyboard = tapGoods(allowance, TEA, DetailsKeyboardFragment.class);
        assertEquals("2", text(keyboard, R.id.txt_bind_num));
        assertEquals("3", text(keyboard, R.id.txt_price));
        // The price field is selected on reopen, so clear and 4 change the price from 3 to 4:
        // 90.50 − 6.00 + 2 × 4.00 = 96.50.
        RootApp.keys(keyboard, R.id.btn_clear, R.id.btn_num4, R.id.btn_ok);
        assertClosed(allowance, DetailsKeyboardFragment.class);
        assertEquals("96.50", RootApp.text(allowance, R.id.txt_amount));
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Sets the goods' sale mode and default gift as the goods screen saves them; three-unit goods
     * get packs of 5 bags, priced 21.00 for the customer's price category.
     */
    private void goods(String id, Goods.SaleMode saleMode, boolean defaultGift) throws Exception {
        // The goods must already exist under that id; the changes are saved only by the update
        // task below.
        Goods goods = DaoUtils.getInstance(app, GoodsDao.class).find(id);
        goods.setSaleMode(saleMode);
        goods.setIsDefaultGift(defaultGift);
        // Three-unit goods get 5 bags to a pack and a price record whose box price 84 is 20 × 4.2,
        // which fixes 20 bags to a box in the totals above.
        if (saleMode == Goods.SaleMode.threeUnitSales) {
            goods.setMidUnit("盒");
            goods.setMidQty(new BigDecimal("5"));
            GoodsPrice price = new GoodsPrice();
            price.setId("e9000000000000000000000000000003");
            price.setPrice(new BigDecimal("4.2"));
            price.setMidPrice(new BigDecimal("21"));
            price.setLuPrice(new BigDecimal("84"));
            AsyncTaskResult priced = RootApp.run(new UpdateGoodsPriceAsyncTask(app, price));
            // The task's message is the failure text shown if the status is not SUCCESS.
            assertEquals(priced.getMessage(), AsyncTaskResult.SUCCESS, priced.getStatus());
        }
        AsyncTaskResult saved = RootApp.run(new UpdateGoodsAsyncTask(app, goods, null));
        assertEquals(saved.getMessage(), AsyncTaskResult.SUCCESS, saved.getStatus());
    }

    /** Opened with the bundle CustomerFragment.startBilling builds. */
    private Activity billingScreen() throws Exception {
        // type 1 and the other extras are passed as the test's documented bundle builds them.
        Intent intent = new Intent(app, BillingActivityEvolution.class)
                .putExtra("customer", DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID))
                .putExtra("isMixBilling", true).putExtra("type", 1).putExtra("parent", MainActivity.class.getName());
        return RootApp.open(intent);
    }

    /** Opened as the customer list's allowance action opens it for a customer that is no truck sale. */
    private Activity allowanceScreen() throws Exception {
        Customer customer = DaoUtils.getInstance(app, CustomerDao.class).find(CUSTOMER_ID);
        // Changed on the object put in the intent only; nothing is saved, so other screens still
        // see the stored customer.
        customer.setIsTruckSale(false);
        Intent intent = new Intent(app, AllowanceActivity.class).putExtra("customer", customer)
                .putExtra("type", 41).putExtra("parent", MainActivity.class.getName());
        return RootApp.open(intent);
    }

    /** Taps the quantity of the billing screen's goods row; the view of the keyboard it opens. */
    private static View tapQuantity(Activity billing, String goodsName, Class<? extends Fragment> keyboard) throws Exception {
        // settleFor lets the fragment transaction and the screen's loads finish before the
        // keyboard is looked up.
        RootApp.row(RootApp.list(billing, R.id.lv_order), goodsName).findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        return assertOpen(billing, keyboard).getView();
    }

    /** Taps the allowance screen's row (goods or cart) of the goods; the view of the keyboard it opens. */
    private static View tapGoods(Activity allowance, String goodsName, Class<? extends Fragment> keyboard) throws Exception {
        ListView list = RootApp.list(allowance, R.id.lv_allowance);
        View row = RootApp.row(list, goodsName);
        // performItemClick needs the row's position and id to act like a tap on the list row.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        RootApp.settleFor(RootApp.SETTLE);
        return assertOpen(allowance, keyboard).getView();
    }

    private static Fragment assertOpen(Activity activity, Class<? extends Fragment> keyboard) {
        // The tag is the keyboard's class name followed by "NumberKeyboardManager", as the screens
        // are expected to add it.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(keyboard.getName() + "NumberKeyboardManager");
        // The latest toast goes into the failure message, since a refused tap reports its reason
        // that way.
        assertNotNull(keyboard.getSimpleName() + " did not open: " + ShadowToast.getTextOfLatestToast(), fragment);
        assertTrue(keyboard.getSimpleName() + " is closed", fragment.isAdded());
        return fragment;
    }

    private static void assertClosed(Activity activity, Class<? extends Fragment> keyboard) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(keyboard.getName() + "NumberKeyboardManager");
        // Closed means no fragment under the tag or one that is no longer added.
        assertTrue(keyboard.getSimpleName() + " stays open: " + ShadowToast.getTextOfLatestToast(), fragment == null || !fragment.isAdded());
    }

    private static String text(View view, int id) {
        View found = view.findViewById(id);
        // Returns null when the id is absent or the view shows no text, so a missing field fails
        // the equality checks instead of throwing.
        return found instanceof TextView ? ((TextView) found).getText().toString() : null;
    }
}
