package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.MainActivity;
import ue.ykx.MainBossActivity;
import ue.ykx.R;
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
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Backend.start(port);
        SQLiteOpenHelper.getInstance(app);
        SQLiteOpenHelper.cleanDb();
        new Urls("http://127.0.0.1:" + port);
        HttpUtils.refresh(app);
    }

    @After
    public void tearDown() {
        PrincipalUtils.logout(app);
        Backend.stop();
    }

    @Test
    public void theCustomerTabListsTheCustomersAndARowOpensItsDetails() throws Exception {
        Activity shell = customerTab();
        ListView list = list(shell, R.id.lv_customer);
        assertTrue(texts(list).toString(), texts(list).contains("幸福超市"));

        Activity details = openRow(list, 0, CustomerDetailsActivity.class);
        assertEquals("幸福超市", text(details, R.id.txt_customer_name));
        assertEquals("C001", text(details, R.id.txt_customer_code));
        assertEquals("陈老板", text(details, R.id.txt_contact_person));

        // the contact section folds open, and the navigation opens on the customer's address
        details.findViewById(R.id.contact_info).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_contact_info).getVisibility());
        Activity navigation = openFrom(details, R.id.tv_navigation, NavigationActivity.class);
        assertEquals("人民路1号", text(navigation, R.id.et_find));
    }

    @Test
    public void aKeywordNarrowsTheCustomerList() throws Exception {
        Activity shell = customerTab();
        ((EditText) shell.findViewById(R.id.et_find)).setText("平安");
        settleFor(Duration.ofSeconds(2));

        List<String> texts = texts(list(shell, R.id.lv_customer));
        assertTrue(texts.toString(), texts.contains("平安便利店"));
        assertFalse(texts.toString(), texts.contains("幸福超市"));
    }

    @Test
    public void aNewCustomerIsSavedAndItsDetailsOpen() throws Exception {
        Activity edit = openFrom(customerTab(), R.id.iv_add, EditCustomerActivity.class);
        assertEquals(app.getString(R.string.title_new_add_customer), text(edit, R.id.txt_title));
        ((EditText) edit.findViewById(R.id.et_customer_name)).setText("新开超市");
        ((EditText) edit.findViewById(R.id.et_contact_person)).setText("吴店长");
        shadowOf(app).clearNextStartedActivities();

        edit.findViewById(R.id.iv_save).performClick();
        settle();

        assertTrue(edit.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the save opened nothing", next);
        assertEquals(CustomerDetailsActivity.class.getName(), next.getComponent().getClassName());
        Activity details = open(next);
        assertEquals("新开超市", text(details, R.id.txt_customer_name));
        assertEquals("吴店长", text(details, R.id.txt_contact_person));
    }

    @Test
    public void aCustomerWithoutANameIsNotSaved() throws Exception {
        Activity edit = openFrom(customerTab(), R.id.iv_add, EditCustomerActivity.class);
        ((EditText) edit.findViewById(R.id.et_customer_name)).setText("  ");

        edit.findViewById(R.id.iv_save).performClick();
        settle();

        assertFalse(edit.isFinishing());
        assertEquals(app.getString(R.string.customer_name_not_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMorePanelOfARowLeadsToThePatrolPhotos() throws Exception {
        ListView list = list(customerTab(), R.id.lv_customer);
        shadowOf(app).clearNextStartedActivities();
        list.getChildAt(0).findViewById(R.id.tv_more).performClick();
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("更多 opened nothing", next);
        assertEquals(CustomerMoreActivity.class.getName(), next.getComponent().getClassName());
        Activity more = open(next);

        Activity photos = openFrom(more, R.id.tv_select_patrol_photograph, PatrolPhotographActivity.class);
        assertEquals(app.getString(R.string.patrol_photograph), text(photos, R.id.txt_title));
    }

    @Test
    public void theOtherTabOpensVisitsPatrolPhotosAndCustomerChecks() throws Exception {
        signIn("13800000001");
        Activity shell = open(new Intent(app, MainActivity.class));
        shell.findViewById(R.id.tv_other).performClick();
        settle();

        openFrom(shell, R.id.layout_customer_check, CustomerCheckListActivity.class);
        Activity photos = openFrom(shell, R.id.layout_patrol_photograph, PatrolPhotographActivity.class);
        // a new patrol photo starts with picking its customer
        photos.findViewById(R.id.iv_add).performClick();
        settle();
        ListView customers = list(photos, R.id.lv_select_customer);
        String picked = texts(customers).get(0);
        Activity newPhotos = openRow(customers, 0, EditPatrolPhotographActivity.class);
        assertEquals(picked, text(newPhotos, R.id.txt_customer));

        Activity visits = openFrom(shell, R.id.layout_visit, VisitPlanListActivity.class);
        assertEquals(app.getString(R.string.visit_plan), text(visits, R.id.txt_title));
    }

    @Test
    public void aRouteVisitIsSavedAndListedInTheVisitPlans() throws Exception {
        signIn("13800000001");
        Intent intent = new Intent(app, RouteListActivity.class).putExtra("type", 1);
        Activity routes = open(intent);
        ListView list = list(routes, R.id.lv_route_list);
        assertTrue(texts(list).toString(), texts(list).contains("一号线路"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((EditText) routes.findViewById(R.id.et_visit_task)).setText("铺货检查");

        routes.findViewById(R.id.iv_save).performClick();
        settle();

        assertTrue(routes.isFinishing());
        Activity plans = open(new Intent(app, VisitPlanListActivity.class));
        List<String> texts = texts(list(plans, R.id.lv_visit_plan_list));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("一号线路")));
    }

    @Test
    public void theBossManagesCustomersAndAddsASupplier() throws Exception {
        signIn("13800000002");
        Activity shell = open(new Intent(app, MainBossActivity.class));
        shell.findViewById(R.id.tv_me).performClick();
        settle();

        Activity customers = openFrom(shell, R.id.layout_customer, CustomerBossActivity.class);
        assertTrue(texts(list(customers, R.id.lv_cusomer)).contains("幸福超市"));

        Activity suppliers = openFrom(shell, R.id.title_supplier, SupplierActivity.class);
        Activity edit = openFrom(suppliers, R.id.iv_add, EditSupplierActivity.class);
        ((EditText) edit.findViewById(R.id.et_name)).setText("好运来批发");
        ((EditText) edit.findViewById(R.id.et_mobile)).setText("13700000001");
        edit.findViewById(R.id.iv_save).performClick();
        settle();
        assertTrue(edit.isFinishing());

        suppliers = open(new Intent(app, SupplierActivity.class));
        ListView list = list(suppliers, R.id.lv_supplier);
        assertTrue(texts(list).toString(), texts(list).contains("好运来批发"));
        Activity details = openRow(list, 0, SupplierDetailsActivity.class);
        assertEquals("好运来批发", text(details, R.id.txt_name));
        assertEquals("13700000001", text(details, R.id.txt_mobile));
        Activity purchases = openFrom(details, R.id.tv_purchase_detail, PurchaseActivity.class);
        assertEquals("(好运来批发)", text(purchases, R.id.txt_title_small));
    }

    // ------------------------------------------------------------------------------------------

    /** The salesman's shell with the customer tab shown. */
    private Activity customerTab() throws Exception {
        signIn("13800000001");
        Activity shell = open(new Intent(app, MainActivity.class));
        shell.findViewById(R.id.tv_customer).performClick();
        settle();
        return shell;
    }

    private static ListView list(Activity activity, int viewId) {
        return ((PullToRefreshSwipeMenuListView) activity.findViewById(viewId)).getRefreshableView();
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** The texts of the shown rows of a list. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** As LoginActivity: log in with the seeded account, keep it, then the full sync. */
    private void signIn(String mobile) {
        LoginAsyncTaskResult login = run(new LoginAsyncTask(app, mobile, "123456"));
        assertEquals(AsyncTaskResult.SUCCESS, login.getStatus());
        PrincipalUtils.save(app, login.getEnterpriseUsers()[0], false);
        AsyncTaskResult sync = run(new SyncAsyncTask(app, true));
        assertEquals(sync.getMessage(), AsyncTaskResult.SUCCESS, sync.getStatus());
    }

    /** Taps the row, then opens the screen it starts, which must be the expected one. */
    private Activity openRow(ListView list, int position, Class<?> expected) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
        return openNext("row " + position, expected);
    }

    /** Clicks the view on the screen, then opens the screen it starts, which must be the expected one. */
    private Activity openFrom(Activity from, int viewId, Class<?> expected) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        from.findViewById(viewId).performClick();
        settle();
        return openNext(app.getResources().getResourceEntryName(viewId), expected);
    }

    private Activity openNext(String what, Class<?> expected) throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(what + " started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper while the screen's loads come back from the backend stand-in. */
    private static void settle() throws InterruptedException {
        settleFor(Duration.ofMillis(800));
    }

    private static void settleFor(Duration time) throws InterruptedException {
        long end = System.currentTimeMillis() + time.toMillis();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    @SuppressWarnings("unchecked")
    private static <R extends AsyncTaskResult> R run(BaseAsyncTask<?> task) {
        final AtomicReference<AsyncTaskResult> delivered = new AtomicReference<>();
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                delivered.set(result);
            }
        });
        task.execute();
        long end = System.currentTimeMillis() + 60000;
        while (delivered.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no result delivered", delivered.get());
        return (R) delivered.get();
    }
}
