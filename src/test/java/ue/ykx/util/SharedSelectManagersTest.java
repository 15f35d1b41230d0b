/*
 * Robolectric tests for the picker fragments that screens show through their Select manager
 * classes, run against a backend started before and stopped after each test. Each test signs in,
 * opens the screen that uses a picker and taps the row that opens it. It finds the picker's
 * fragment by a tag made of the fragment class name and the manager name, acts on its list and
 * checks what the screen shows once the choice comes back. The picker helper returns null for a
 * fragment no longer added, which is how the tests see that a picker has closed after a choice.
 */
package ue.ykx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ue.core.common.util.PrincipalUtils;
import ue.ykx.LoginActivity;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.SelectEnterpriseFragment;
import ue.ykx.customer.EditCustomerActivity;
import ue.ykx.customer.SelectRouteFragment;
import ue.ykx.order.SelectOrderFragment;
import ue.ykx.other.goods.EditGoodsActivity;
import ue.ykx.other.goods.SelectGoodsCategoryFragment;
import ue.ykx.other.fee.SelectFeeFragment;
import ue.ykx.other.receipts.ReceiptsActivity;
import ue.ykx.other.receipts.SelectPreReceiptFragment;

/**
 * The Select*Manager pickers, each opened over the screen that uses it: the choice the picker hands
 * back through its callback and what the screen shows of it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedSelectManagersTest {

    /**
     * The salesman's login number, also used as the user whose rows createOnServer adds.
     */
    private static final String SALESMAN = "13800000001";
    /**
     * The customer the receipt is opened over and the customer column of every seeded row.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000001";

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void aUserOfTwoEnterprisesIsSignedIntoTheOnePicked() throws Exception {
        // 13800000004 belongs to two enterprises, so the login shows the enterprise picker instead
        // of going on.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("13800000004");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        shadowOf(app).clearNextStartedActivities();
        login.findViewById(R.id.tv_login).performClick();
        // Waits until the picker fragment is added and has a view.
        assertTrue("no enterprise picker", RootApp.await(() -> picker(login, SelectEnterpriseFragment.class, "SelectEnterpriseManager") != null));
        View picker = picker(login, SelectEnterpriseFragment.class, "SelectEnterpriseManager");
        ListView enterprises = (ListView) picker.findViewById(R.id.lv_enterprise);
        List<String> names = rows(enterprises, R.id.txt_name);
        assertEquals(Arrays.asList("示例商贸有限公司", "示例食品配送中心"), names);

        // Position 1 is the second enterprise; the login then goes on into it.
        enterprises.performItemClick(null, 1, 1);
        assertTrue("the login started nothing", RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(MainBossActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The stored enterprise and user ids must be those of the enterprise picked and of this
        // user's account there.
        assertEquals("e0000000000000000000000000000002", PrincipalUtils.getEnterpriseId(app));
        assertEquals("e1000000000000000000000000000005", PrincipalUtils.getId(app));
    }

    @Test
    public void theReceiptTakesTheOrdersFeesAndPreReceiptsPicked() throws Exception {
        // a signed order that still owes 60, a goods-payment fee of 20 and a pre-receipt of 30
        RootApp.createOnServer(SALESMAN, "order", "customer", CUSTOMER_ID, "code", "XS0001", "type", "salesOrder",
                "status", "signed", "order_date", "1767225600000", "receivable_money", "100", "receipt_money", "40",
                "debt_money", "60", "operator", "e1000000000000000000000000000001");
        RootApp.createOnServer(SALESMAN, "fee", "customer", CUSTOMER_ID, "category_name", "陈列费", "status", "approved",
                "pay_mode", "goodsPayment", "money", "20", "balance", "20");
        RootApp.createOnServer(SALESMAN, "pre_receipt", "customer", CUSTOMER_ID, "code", "YS0001", "status", "finished",
                "money", "30", "balance", "30");
        // receipts over several orders take the orders picked (the seeded receiptOrders "1")
        RootApp.logIn(SALESMAN, "123456", MainActivity.class);
        // as the customer's page opens a receipt over its orders
        Activity receipt = RootApp.open(new Intent(app, ReceiptsActivity.class).putExtra("receipt_type", 22)
                .putExtra("customer_id", CUSTOMER_ID));
        // nothing is in focus yet: the rows still put the keyboard away

        pickAndFinish(receipt, R.id.tr_this_receivable, SelectOrderFragment.class, "SelectOrderManager", R.id.lv_select_order);
        assertEquals("60.00", text(receipt, R.id.et_this_receivable_money));
        pickAndFinish(receipt, R.id.tr_this_fee, SelectFeeFragment.class, "SelectFeeManager", R.id.lv_select_fee);
        assertEquals("20.00", text(receipt, R.id.txt_this_fee));
        pickAndFinish(receipt, R.id.tr_pre_receipt, SelectPreReceiptFragment.class, "SelectPreReceiptManager", R.id.lv_select_order);
        assertEquals("30.00", text(receipt, R.id.et_pre_receipt));
    }

    @Test
    public void theRoutePickedGoesToTheNewCustomer() throws Exception {
        // 二号线路 has a sub-route in the seed
        RootApp.logIn("13800000002", "123456", MainBossActivity.class);
        // as the boss's customer list's add button opens it
        Activity edit = RootApp.open(new Intent(app, EditCustomerActivity.class).putExtra("type", 37));
        edit.findViewById(R.id.tr_route).performClick();
        RootApp.settle();
        // Route pickers use the CommonSelectManager name in their tag.
        View routes = picker(edit, SelectRouteFragment.class, "CommonSelectManager");
        assertNotNull("no route picker", routes);
        ListView list = ((PullToRefreshSwipeMenuListView) routes.findViewById(R.id.lv_select_common)).getRefreshableView();
        // The list leads with 全部, ahead of the routes.
        assertEquals("全部", rows(list, R.id.name).get(0));
        int route = rows(list, R.id.name).indexOf("二号线路");

        // its tap unfolds the sub-route beneath it, whose tap picks it
        list.performItemClick(null, route, route);
        RootApp.settle();
        assertEquals("二号线路东段", rows(list, R.id.name).get(route + 1));
        // Tapping the sub-route picks it, fills the screen's route field and closes the picker.
        list.performItemClick(null, route + 1, route + 1);
        RootApp.settle();
        assertEquals("二号线路东段", text(edit, R.id.txt_route));
        assertEquals(null, picker(edit, SelectRouteFragment.class, "CommonSelectManager"));
    }

    @Test
    public void theGoodsCategoryPickerListsTheCategoriesNamedLikeTheKeyword() throws Exception {
        // Signed in without going through the login screen, as only the goods editor is needed.
        RootApp.signIn("13800000002");
        Activity edit = RootApp.open(new Intent(app, EditGoodsActivity.class));
        edit.findViewById(R.id.tr_goods_category).performClick();
        RootApp.settle();
        View categories = picker(edit, SelectGoodsCategoryFragment.class, "CommonSelectManager");
        assertNotNull("no goods category picker", categories);
        ListView list = ((PullToRefreshSwipeMenuListView) categories.findViewById(R.id.lv_select_common)).getRefreshableView();
        // Both seeded categories are listed before any keyword is typed.
        assertEquals(Arrays.asList("饮料", "零食"), rows(list, R.id.name));

        ((EditText) categories.findViewById(R.id.et_find)).setText("零食");
        RootApp.settle();
        assertEquals(Arrays.asList("零食"), rows(list, R.id.name));
    }

    // ------------------------------------------------------------------------------------------

    /** The view of the picker the manager shows over the screen, or null when it is not shown. */
    private static View picker(Activity screen, Class<? extends Fragment> picker, String manager) {
        // The tag is the fragment's class name followed by the manager name; a found fragment that
        // is no longer added counts as closed.
        Fragment fragment = screen.getFragmentManager().findFragmentByTag(picker.getName() + manager);
        return fragment != null && fragment.isAdded() ? fragment.getView() : null;
    }

    /** Opens the picker from the row, ticks its first row and finishes. */
    private static void pickAndFinish(Activity screen, int rowId, Class<? extends Fragment> picker, String manager, int listId) throws Exception {
        screen.findViewById(rowId).performClick();
        RootApp.settle();
        View view = picker(screen, picker, manager);
        assertNotNull(picker.getSimpleName() + " did not open", view);
        ListView list = ((PullToRefreshSwipeMenuListView) view.findViewById(listId)).getRefreshableView();
        // Waits for the picker's rows to load before the first one is clicked.
        assertTrue(picker.getSimpleName() + " lists nothing", RootApp.await(() -> list.getAdapter().getCount() > 0));
        list.performItemClick(null, 0, 0);
        view.findViewById(R.id.iv_finish).performClick();
        // Settles five times so the picker can remove itself and the screen can show the choice
        // before the picker is looked up again.
        RootApp.settle(5);
        assertEquals(null, picker(screen, picker, manager));
    }

    /** The names of all the rows of the list. */
    private static List<String> rows(ListView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built fresh from the adapter, without a recycled view; rows without
            // the name view are skipped, so the result can be shorter than the adapter count.
            View name = list.getAdapter().getView(i, null, list).findViewById(nameId);
            if (name != null) {
                // Names are trimmed so padding in the row text does not break comparisons.
                names.add(((TextView) name).getText().toString().trim());
            }
        }
        return names;
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }
}
