/*
 * Robolectric tests that start and stop the backend around each case, sign a user in, open screens
 * by Intent or by clicking, let the UI settle, and then compare shown texts and started intents.
 * They cover the salesman's customer tab (list, search, details, navigation, add, the 更多 panel),
 * the 其他 tab's checks, patrol photos and visit plans, saving a route visit, and the boss's
 * customer management and supplier screens. customerTab() shares the steps that sign in the
 * salesman and select the customer tab.
 */
package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.entity.Customer;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.other.customercheck.CustomerCheckListActivity;
import ue.ykx.other.photograph.EditPatrolPhotographActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.other.visit.RouteListActivity;
import ue.ykx.other.visit.VisitPlanListActivity;
import ue.ykx.supplier.EditSupplierActivity;
import ue.ykx.supplier.PurchaseActivity;
import ue.ykx.supplier.SupplierActivity;
import ue.ykx.supplier.SupplierDetailsActivity;

/**
 * Customers (list, details, add, the "more" panel, navigation, boss management), visits, patrol
 * photos, customer checks and suppliers: each screen opens from where the app opens it and works
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomersVisitsSuppliersScreensTest {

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
    public void theCustomerTabListsTheCustomersAndARowOpensItsDetails() throws Exception {
        Activity shell = customerTab();
        ListView list = RootApp.list(shell, R.id.lv_customer);
        // The list's texts serve as the failure message, so a miss shows what the list held.
        assertTrue(RootApp.texts(list).toString(), RootApp.texts(list).contains("幸福超市"));

        // Row 0 is expected to be 幸福超市, as the three detail assertions that follow require.
        Activity details = RootApp.openRow(list, 0, CustomerDetailsActivity.class);
        assertEquals("幸福超市", RootApp.text(details, R.id.txt_customer_name));
        assertEquals("C001", RootApp.text(details, R.id.txt_customer_code));
        assertEquals("陈老板", RootApp.text(details, R.id.txt_contact_person));

        // the contact section folds open, and the navigation opens on the customer's address
        details.findViewById(R.id.contact_info).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_contact_info).getVisibility());
        Activity navigation = RootApp.openFrom(details, R.id.tv_navigation, NavigationActivity.class);
        // The navigation screen opens with the customer's address already in its search field.
        assertEquals("人民路1号", RootApp.text(navigation, R.id.et_find));
    }

    @Test
    public void aKeywordNarrowsTheCustomerList() throws Exception {
        Activity shell = customerTab();
        ((EditText) shell.findViewById(R.id.et_find)).setText("平安");
        // Two seconds are let pass so that the filtering started by the text change completes
        // before the list is read.
        RootApp.settleFor(Duration.ofSeconds(2));

        List<String> texts = RootApp.texts(RootApp.list(shell, R.id.lv_customer));
        assertTrue(texts.toString(), texts.contains("平安便利店"));
        assertFalse(texts.toString(), texts.contains("幸福超市"));
    }

    @Test
    public void aNewCustomerIsSavedAndItsDetailsOpen() throws Exception {
        Activity edit = RootApp.openFrom(customerTab(), R.id.iv_add, EditCustomerActivity.class);
        assertEquals(app.getString(R.string.title_new_add_customer), RootApp.text(edit, R.id.txt_title));
        ((EditText) edit.findViewById(R.id.et_customer_name)).setText("新开超市");
        ((EditText) edit.findViewById(R.id.et_contact_person)).setText("吴店长");
        // Earlier launches are dropped from the queue, so getNextStartedActivity after the save
        // returns only what the save started.
        shadowOf(app).clearNextStartedActivities();

        edit.findViewById(R.id.iv_save).performClick();
        RootApp.settleFor(RootApp.SETTLE);

        // A valid save finishes the edit screen and starts CustomerDetailsActivity for the new
        // customer.
        assertTrue(edit.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the save opened nothing", next);
        assertEquals(CustomerDetailsActivity.class.getName(), next.getComponent().getClassName());
        Activity details = RootApp.open(next, RootApp.SETTLE);
        assertEquals("新开超市", RootApp.text(details, R.id.txt_customer_name));
        assertEquals("吴店长", RootApp.text(details, R.id.txt_contact_person));
    }

    @Test
    public void aCustomerWithoutANameIsNotSaved() throws Exception {
        Activity edit = RootApp.openFrom(customerTab(), R.id.iv_add, EditCustomerActivity.class);
        ((EditText) edit.findViewById(R.id.et_customer_name)).setText("  ");

        edit.findViewById(R.id.iv_save).performClick();
        RootApp.settleFor(RootApp.SETTLE);

        assertFalse(edit.isFinishing());
        assertEquals(app.getString(R.string.customer_name_not_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMorePanelOfARowLeadsToThePatrolPhotos() throws Exception {
        ListView list = RootApp.list(customerTab(), R.id.lv_customer);
        // The queue is cleared for the same reason as before the save above.
        shadowOf(app).clearNextStartedActivities();
        // getChildAt(0) is the first laid-out row view, whose own 更多 view is clicked.
        list.getChildAt(0).findViewById(R.id.tv_more).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("更多 opened nothing", next);
        assertEquals(CustomerMoreActivity.class.getName(), next.getComponent().getClassName());
        Activity more = RootApp.open(next, RootApp.SETTLE);

        Activity photos = RootApp.openFrom(more, R.id.tv_select_patrol_photograph, PatrolPhotographActivity.class);
        assertEquals(app.getString(R.string.patrol_photograph), RootApp.text(photos, R.id.txt_title));
    }

    @Test
    public void theOtherTabOpensVisitsPatrolPhotosAndCustomerChecks() throws Exception {
        RootApp.signIn("13800000001");
        // The sign-in is recorded before the shell opens; the shell is then opened directly and
        // switched to the 其他 tab.
        RootApp.signedInAt("13800000001", "ec000000000000000000000000000001");
        Activity shell = RootApp.open(new Intent(app, MainActivity.class), RootApp.SETTLE);
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settleFor(RootApp.SETTLE);

        RootApp.openFrom(shell, R.id.layout_customer_check, CustomerCheckListActivity.class);
        Activity photos = RootApp.openFrom(shell, R.id.layout_patrol_photograph, PatrolPhotographActivity.class);
        // the enterprise locates new photos (as seeded): the device lets the app locate
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // a new patrol photo starts with picking its customer
        photos.findViewById(R.id.iv_add).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        ListView customers = RootApp.list(photos, R.id.lv_select_customer);
        // The first selectable customer's text is kept, so the new photo form can be checked
        // against the row that was tapped.
        String picked = RootApp.texts(customers).get(0);
        Activity newPhotos = RootApp.openRow(customers, 0, EditPatrolPhotographActivity.class);
        assertEquals(picked, RootApp.text(newPhotos, R.id.txt_customer));

        Activity visits = RootApp.openFrom(shell, R.id.layout_visit, VisitPlanListActivity.class);
        assertEquals(app.getString(R.string.visit_plan), RootApp.text(visits, R.id.txt_title));
    }

    @Test
    public void aRouteVisitIsSavedAndListedInTheVisitPlans() throws Exception {
        RootApp.signIn("13800000001");
        // The route list is opened with type extra 1, the mode this test saves a route visit in.
        Intent intent = new Intent(app, RouteListActivity.class).putExtra("type", 1);
        Activity routes = RootApp.open(intent, RootApp.SETTLE);
        ListView list = RootApp.list(routes, R.id.lv_route_list);
        assertTrue(RootApp.texts(list).toString(), RootApp.texts(list).contains("一号线路"));
        // performItemClick selects the first route, expected to be 一号线路, before the task text is
        // filled in.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((EditText) routes.findViewById(R.id.et_visit_task)).setText("铺货检查");

        routes.findViewById(R.id.iv_save).performClick();
        RootApp.settleFor(RootApp.SETTLE);

        // A finished route screen marks a successful save; a fresh VisitPlanListActivity then has
        // to list a plan mentioning 一号线路.
        assertTrue(routes.isFinishing());
        Activity plans = RootApp.open(new Intent(app, VisitPlanListActivity.class), RootApp.SETTLE);
        List<String> texts = RootApp.texts(RootApp.list(plans, R.id.lv_visit_plan_list));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("一号线路")));
    }

    @Test
    public void theBossManagesCustomersAndAddsASupplier() throws Exception {
        RootApp.signIn("13800000002");
        Activity shell = RootApp.open(new Intent(app, MainBossActivity.class), RootApp.SETTLE);
        shell.findViewById(R.id.tv_me).performClick();
        RootApp.settleFor(RootApp.SETTLE);

        Activity customers = RootApp.openFrom(shell, R.id.layout_customer, CustomerBossActivity.class);
        // all loaded rows, not only the shown ones: the seed's customers may differ in creation time by a tick,
        // which reorders the list
        assertTrue(RootApp.await(() -> {
            // The adapter is re-read on every poll because the list may be refilled while loading.
            ListAdapter rows = RootApp.list(customers, R.id.lv_cusomer).getAdapter();
            return java.util.stream.IntStream.range(0, rows.getCount())
                    .anyMatch(i -> rows.getItem(i) instanceof Customer && "幸福超市".equals(((Customer) rows.getItem(i)).getName()));
        }));

        // The supplier list opens from the boss shell's supplier title view.
        Activity suppliers = RootApp.openFrom(shell, R.id.title_supplier, SupplierActivity.class);
        Activity edit = RootApp.openFrom(suppliers, R.id.iv_add, EditSupplierActivity.class);
        ((EditText) edit.findViewById(R.id.et_name)).setText("好运来批发");
        ((EditText) edit.findViewById(R.id.et_mobile)).setText("13700000001");
        edit.findViewById(R.id.iv_save).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        assertTrue(edit.isFinishing());

        // A new SupplierActivity is opened so that the list is read after the save.
        suppliers = RootApp.open(new Intent(app, SupplierActivity.class), RootApp.SETTLE);
        ListView list = RootApp.list(suppliers, R.id.lv_supplier);
        assertTrue(RootApp.texts(list).toString(), RootApp.texts(list).contains("好运来批发"));
        // Row 0 is expected to be the new supplier, as the name and mobile checks that follow
        // assume.
        Activity details = RootApp.openRow(list, 0, SupplierDetailsActivity.class);
        assertEquals("好运来批发", RootApp.text(details, R.id.txt_name));
        assertEquals("13700000001", RootApp.text(details, R.id.txt_mobile));
        Activity purchases = RootApp.openFrom(details, R.id.tv_purchase_detail, PurchaseActivity.class);
        // The purchase screen's small title shows the supplier's name in parentheses.
        assertEquals("(好运来批发)", RootApp.text(purchases, R.id.txt_title_small));
    }

    // ------------------------------------------------------------------------------------------

    /** The salesman's shell with the customer tab shown. */
    private Activity customerTab() throws Exception {
        // The salesman is signed in without the login screen, and the shell opens with its default
        // tab before the customer tab is selected.
        RootApp.signIn("13800000001");
        Activity shell = RootApp.open(new Intent(app, MainActivity.class), RootApp.SETTLE);
        shell.findViewById(R.id.tv_customer).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        return shell;
    }
}
