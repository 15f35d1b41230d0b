package ue.ykx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.asynctask.SaveGoodsAsyncTask;
import ue.core.bas.entity.Goods;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.supplier.BossPurchaseActivity;

/**
 * The number keyboards, opened where the boss buys goods from a supplier (BossPurchaseActivity opens
 * the one-unit keyboard for goods sold by the piece and the two-unit keyboard for goods sold in
 * cases and pieces): the keys' entry rules, the field's limits, and what goes back to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedKeyboardTest {

    private static final String LOOSE_GOODS = "散装瓜子";
    private static final String CASED_GOODS = "清泉矿泉水550ml";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
        RootApp.signIn("13800000002");
        // the boss adds goods sold by the piece
        Goods goods = new Goods();
        goods.setCode("G101");
        goods.setName(LOOSE_GOODS);
        goods.setStatus(Goods.Status.enabled);
        goods.setUnit("斤");
        goods.setSaleMode(Goods.SaleMode.sparePartsSales);
        goods.setEnableMultiUnit(false);
        goods.setCostPrice(new BigDecimal("8"));
        AsyncTaskResult saved = RootApp.run(new SaveGoodsAsyncTask(app, goods, null));
        assertEquals(AsyncTaskResult.SUCCESS, saved.getStatus());
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theQuantityKeysKeepToTheirEntryRules() throws Exception {
        Activity purchase = purchaseScreen();
        search(purchase, "瓜子");
        View keyboard = tapQuantity(purchase, LOOSE_GOODS, NumberKeyboardFragment.class);
        assertField(keyboard, "0");

        // a sign and a point need a number before them, a point comes once, two decimal places
        keys(keyboard, R.id.btn_plus_sign);
        assertField(keyboard, "0");
        keys(keyboard, R.id.btn_point, R.id.btn_point, R.id.btn_plus_sign, R.id.btn_num5, R.id.btn_num7);
        assertField(keyboard, "0.57");
        keys(keyboard, R.id.btn_num8);
        assertField(keyboard, "0.57");
        keys(keyboard, R.id.btn_back);
        assertField(keyboard, "0.5");
        // an emptied field shows 0 again, and a lone 0 gives way to the next digit
        keys(keyboard, R.id.btn_clear);
        assertField(keyboard, "0");
        keys(keyboard, R.id.btn_num7);
        assertField(keyboard, "7");

        // after "+" a second number: once, not starting with a point, "+0" gives way to a digit
        keys(keyboard, R.id.btn_plus_sign, R.id.btn_plus_sign, R.id.btn_point, R.id.btn_num0, R.id.btn_num0);
        assertField(keyboard, "7+0");
        keys(keyboard, R.id.btn_num5, R.id.btn_point, R.id.btn_point, R.id.btn_num2);
        assertField(keyboard, "7+5.2");

        // "-" signs the whole number once; on a lone 0 it stands alone, "-." is "-0.", no "-00"
        keys(keyboard, R.id.btn_clear, R.id.btn_num1, R.id.btn_num2, R.id.btn_minus_sign, R.id.btn_minus_sign);
        assertField(keyboard, "-12");
        keys(keyboard, R.id.btn_clear, R.id.btn_minus_sign);
        assertField(keyboard, "-");
        keys(keyboard, R.id.btn_num0, R.id.btn_num0);
        assertField(keyboard, "-0");
        keys(keyboard, R.id.btn_clear, R.id.btn_minus_sign, R.id.btn_point);
        assertField(keyboard, "-0.");

        // the field holds at most 9,999,999,999,999.99: the digit that goes over is dropped
        keys(keyboard, R.id.btn_clear, R.id.btn_num1);
        for (int i = 0; i < 12; i++) {
            keys(keyboard, R.id.btn_num0);
        }
        assertField(keyboard, "1000000000000");
        ShadowToast.reset();
        keys(keyboard, R.id.btn_num0);
        assertField(keyboard, "1000000000000");
        assertEquals(app.getString(R.string.toast_beyond_max), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theConfirmedQuantityGoesToThePurchaseAndCollapsingKeepsIt() throws Exception {
        Activity purchase = purchaseScreen();
        search(purchase, "瓜子");
        View keyboard = tapQuantity(purchase, LOOSE_GOODS, NumberKeyboardFragment.class);
        keys(keyboard, R.id.btn_num1, R.id.btn_num2, R.id.btn_num0, R.id.btn_num0, R.id.btn_ok);
        RootApp.settleFor(RootApp.SETTLE);

        assertClosed(purchase, NumberKeyboardFragment.class);
        assertEquals("1", text(purchase, R.id.txt_set_entry_num0_bp));
        assertEquals("整:0  散:1,200", text(purchase, R.id.txt_total_colon_dp));

        // it opens again on the quantity, without the grouping comma
        keyboard = tapQuantity(purchase, LOOSE_GOODS, NumberKeyboardFragment.class);
        assertField(keyboard, "1200");
        // collapsing hands back nothing: the purchase keeps its quantity
        keys(keyboard, R.id.btn_num5, R.id.ib_down);
        RootApp.settleFor(RootApp.SETTLE);
        assertClosed(purchase, NumberKeyboardFragment.class);
        assertEquals("整:0  散:1,200", text(purchase, R.id.txt_total_colon_dp));
        assertField(tapQuantity(purchase, LOOSE_GOODS, NumberKeyboardFragment.class), "1200");
    }

    @Test
    public void theTwoUnitKeyboardFillsTheTappedUnitAndOpensAgainOnBothQuantities() throws Exception {
        Activity purchase = purchaseScreen();
        View keyboard = tapQuantity(purchase, CASED_GOODS, DoubleKeyboardFragment.class);
        assertEquals("箱", text(keyboard, R.id.txt_unit_big));
        assertEquals("瓶", text(keyboard, R.id.txt_unit_small));
        assertEquals("0", text(keyboard, R.id.txt_num_big));
        assertEquals("0", text(keyboard, R.id.txt_num_small));

        keys(keyboard, R.id.btn_num2, R.id.layout_small, R.id.btn_num3, R.id.btn_ok);
        RootApp.settleFor(RootApp.SETTLE);
        assertClosed(purchase, DoubleKeyboardFragment.class);
        assertEquals("整:2  散:3", text(purchase, R.id.txt_total_colon_dp));

        keyboard = tapQuantity(purchase, CASED_GOODS, DoubleKeyboardFragment.class);
        assertEquals("2", text(keyboard, R.id.txt_num_big));
        assertEquals("3", text(keyboard, R.id.txt_num_small));
        // this screen drops the goods when the keyboard is collapsed
        keys(keyboard, R.id.ib_down);
        RootApp.settleFor(RootApp.SETTLE);
        assertClosed(purchase, DoubleKeyboardFragment.class);
        assertEquals(View.GONE, purchase.findViewById(R.id.txt_set_entry_num0_bp).getVisibility());
    }

    // ------------------------------------------------------------------------------------------

    /** As SupplierActivity opens it for a supplier's row. */
    private Activity purchaseScreen() throws Exception {
        Intent intent = new Intent(app, BossPurchaseActivity.class).putExtra("id", "s0000000000000000000000000000001")
                .putExtra("name", "好运来批发");
        Activity activity = Robolectric.buildActivity(BossPurchaseActivity.class, intent).setup().get();
        RootApp.settleFor(RootApp.SETTLE);
        return activity;
    }

    private static void search(Activity purchase, String keyword) throws Exception {
        ((EditText) purchase.findViewById(R.id.et_find)).setText(keyword);
        // the search waits for the typing to pause
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            RootApp.settleFor(RootApp.SETTLE);
        }
    }

    /** Taps the quantity of the goods' row and returns the view of the keyboard it opens. */
    private View tapQuantity(Activity purchase, String goodsName, Class<? extends Fragment> keyboard) throws Exception {
        ListView list = ((PullToRefreshSwipeMenuListView) purchase.findViewById(R.id.lv_order_bp)).getRefreshableView();
        View row = null;
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            shown.add(text(list.getChildAt(i), R.id.txt_goods_name));
            if (goodsName.equals(text(list.getChildAt(i), R.id.txt_goods_name))) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(goodsName + " is not listed: " + shown + " of " + list.getAdapter().getCount(), row);
        row.findViewById(R.id.layout_num).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        Fragment fragment = purchase.getFragmentManager().findFragmentByTag(keyboard.getName() + "NumberKeyboardManager");
        assertNotNull(keyboard.getSimpleName() + " did not open", fragment);
        assertTrue(fragment.isAdded());
        return fragment.getView();
    }

    private static void assertClosed(Activity purchase, Class<? extends Fragment> keyboard) {
        Fragment fragment = purchase.getFragmentManager().findFragmentByTag(keyboard.getName() + "NumberKeyboardManager");
        assertTrue(fragment == null || !fragment.isAdded());
    }

    private static void keys(View keyboard, int... ids) {
        for (int id : ids) {
            keyboard.findViewById(id).performClick();
        }
    }

    private static void assertField(View keyboard, String expected) {
        assertEquals(expected, text(keyboard, R.id.txt_num));
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        View found = view.findViewById(id);
        return found instanceof TextView ? ((TextView) found).getText().toString() : null;
    }
}
