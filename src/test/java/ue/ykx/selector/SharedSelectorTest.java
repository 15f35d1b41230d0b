/*
 * Robolectric tests for the shared selector screens and the shared list dialog, each opened from a
 * screen that really uses it, with the extras that screen puts on its intent. signIn works like
 * the login screen: it runs the login and full sync tasks, keeps the user, and for a car salesman
 * writes the warehouse and billing-tip settings straight into the local database. Each selector is
 * started by open from a copy of its intent that has been written to and read back from a Parcel,
 * so only extras that survive that trip reach it. The row helpers read only the rows that are laid
 * out, and chosen reads the result a selector finished with before that result is handed back
 * through receiveResult. column checks what was saved in the local database.
 */
package ue.ykx.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.SyncAsyncTask;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.EditCustomerActivity;
import ue.ykx.logistics_application.view.VehicleSchedulingActivity;
import ue.ykx.me.personalsetting.PersonalSettingActivity;
import ue.ykx.other.BorrowingManagementScreenActivity;

/**
 * The common selectors (and the shared selector dialog), each opened from a screen that uses it
 * with the extras that screen puts: the choice they hand back and the screen taking it over.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedSelectorTest {

    /**
     * Warehouse name signIn gives the car salesman; the warehouse selectors list it first, and the
     * personal settings screen shows it.
     */
    private static final String CAR_WAREHOUSE = "一号车仓";

    /**
     * Used to build intents, resolve labels and pass the context to the async tasks.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh backend for the login and the sync that signIn runs.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theSettleCustomerSelectorSearchesAndTheCustomerPickedIsTheOneSaved() throws Exception {
        // With null there is no car warehouse, and no settings rows are written.
        signIn("13800000002", null);
        // as the boss's customer list's add button opens it
        Activity edit = open(new Intent(app, EditCustomerActivity.class).putExtra("type", 37));
        ((EditText) edit.findViewById(R.id.et_customer_name)).setText("新开超市");
        ((EditText) edit.findViewById(R.id.et_contact_person)).setText("吴店长");

        // the boss picks the salesman in the shared list dialog, below its leading "none" entry
        edit.findViewById(R.id.tr_salesman).performClick();
        // Lets the salesman dialog load and show before the latest alert dialog is read.
        RootApp.settleFor(RootApp.SETTLE);
        // The dialog opened by the salesman row is expected to be the most recent alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's list sits inside a pull-to-refresh wrapper, so the inner ListView is used
        // for rows and clicks.
        ListView salesmen = ((PullToRefreshSwipeMenuListView) dialog.getWindow().findViewById(R.id.lv_selector_list)).getRefreshableView();
        List<String> names = rows(salesmen);
        // The first row is the "none" label, so each salesman sits one position below its place
        // among the salesmen.
        assertEquals(label(R.string.no), names.get(0));
        int salesman = names.indexOf("张业务");
        salesmen.performItemClick(salesmen.getChildAt(salesman), salesman, salesman);
        // Clicking a salesman closes the dialog and fills the salesman row on the edit screen.
        assertFalse(dialog.isShowing());
        assertEquals("张业务", RootApp.text(edit, R.id.txt_salesman));

        // Request code 34 is also sent in the intent as the "type" extra, which the selector uses
        // to decide which list to build.
        ShadowActivity.IntentForResult request = tap(edit, R.id.tr_settle_customer, CommonSelectorActivity.class, 34);
        assertEquals(34, request.intent.getIntExtra("type", 0));
        Activity selector = open(request.intent);
        // the search bar, without the scanner
        assertEquals(View.VISIBLE, selector.findViewById(R.id.layout_up).getVisibility());
        // The search field is shown, but not the scan button.
        assertEquals(View.GONE, selector.findViewById(R.id.iv_scan).getVisibility());
        List<String> all = rows(selector);
        // Four rows: the this-customer entry followed by three customers, and the entry is checked
        // when the selector opens.
        assertEquals(all.toString(), 4, all.size());
        assertEquals(app.getString(R.string.this_customer), all.get(0));
        assertEquals(Arrays.asList(app.getString(R.string.this_customer)), checkedRows(selector));

        // Only rows whose name contains the keyword remain.
        search(selector, "便利");
        List<String> found = rows(selector);
        assertEquals(found.toString(), 2, found.size());
        assertTrue(found.containsAll(Arrays.asList("平安便利店", "阳光便利店")));
        // An empty keyword brings back the full list in its first order.
        search(selector, "");
        assertEquals(all, rows(selector));
        search(selector, "阳光");
        assertEquals(Arrays.asList("阳光便利店"), rows(selector));

        // After the search the only row is at position 0, and the index handed back is checked
        // against the full list.
        pick(selector, 0);
        Intent choice = chosen(selector);
        assertEquals("阳光便利店", choice.getStringExtra("name"));
        // the index points into the full list, which the screen maps to its customers
        assertEquals(all.indexOf("阳光便利店"), choice.getIntExtra("index", -1));

        // The edit screen turns the index into its own customer, and the name it shows comes from
        // that customer.
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, choice);
        assertEquals("阳光便利店", RootApp.text(edit, R.id.txt_settle_customer));
        edit.findViewById(R.id.iv_save).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        // The latest toast is the failure message, so a save that is refused reports why.
        assertTrue(ShadowToast.getTextOfLatestToast(), edit.isFinishing());
        // Reads from the local database the settle customer id and salesman id that the save
        // stored for the new customer.
        assertEquals("ec000000000000000000000000000003", column("select settle_customer from bas_customer where name = ?", "新开超市"));
        assertEquals("e1000000000000000000000000000001", column("select salesman from bas_customer where name = ?", "新开超市"));
    }

    @Test
    public void theCarsOwnWarehouseCannotBeTheWarehouseItRequestsGoodsFrom() throws Exception {
        signIn("13800000001", CAR_WAREHOUSE);
        Activity settings = open(new Intent(app, PersonalSettingActivity.class));
        // The settings screen shows the warehouse that signIn kept for the car salesman.
        assertEquals(CAR_WAREHOUSE, RootApp.text(settings, R.id.txt_car_sales_warehouse));

        ShadowActivity.IntentForResult request = tap(settings, R.id.tr_car_sales_warehouse, CommonSelectorActivity.class, 43);
        Activity selector = open(request.intent);
        // Under this title the selector has no search bar and lists only the warehouses, with the
        // car warehouse first.
        assertEquals(app.getString(R.string.title_select_require_goods_warehouse), RootApp.text(selector, R.id.txt_title));
        assertEquals(View.GONE, selector.findViewById(R.id.layout_up).getVisibility());
        assertEquals(Arrays.asList(CAR_WAREHOUSE, "主仓库"), rows(selector));
        // Picking the salesman's own car warehouse is refused with a toast, and the selector stays
        // open.
        pick(selector, 0);
        assertEquals(app.getString(R.string.move_warehouse_not_car_warehouse), ShadowToast.getTextOfLatestToast());
        assertFalse(selector.isFinishing());

        // under another title the same warehouse is a choice like any other
        request = tap(settings, R.id.tr_temporary_delivery_warehouse, CommonSelectorActivity.class, 102);
        // Request code 102 opens the same selector for the temporary delivery warehouse.
        selector = open(request.intent);
        // Here a leading entry comes before the warehouses, so the car warehouse is at position 1.
        assertEquals(Arrays.asList("暂无", CAR_WAREHOUSE, "主仓库"), rows(selector));
        pick(selector, 1);
        Intent choice = chosen(selector);
        assertEquals(CAR_WAREHOUSE, choice.getStringExtra("name"));
        // The index counts that leading entry, so it matches the position tapped.
        assertEquals(1, choice.getIntExtra("index", -1));
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, choice);
        assertEquals(CAR_WAREHOUSE, RootApp.text(settings, R.id.txt_temporary_delivery_warehouse));
    }

    @Test
    public void theBillingTipsTakeExactlyTwoChoicesInEachGroup() throws Exception {
        signIn("13800000001", CAR_WAREHOUSE);
        Activity settings = open(new Intent(app, PersonalSettingActivity.class));
        // The billing tips row is visible for this car salesman.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tr_billing_num_tips).getVisibility());

        ShadowActivity.IntentForResult request = tap(settings, R.id.tr_billing_num_tips, BillingNumTipsActivity.class, 44);
        // The lists handed to the tips screen are the codes that signIn stored: the truck-sale
        // value splits on its separator into two labels, and the other setting gives one.
        assertEquals(Arrays.asList(label(R.string.previous_sale), label(R.string.this_car)),
                request.intent.getStringArrayListExtra("car_sales_customer"));
        assertEquals(Arrays.asList(label(R.string.previous_qty)), request.intent.getStringArrayListExtra("ordinary_customer"));
        Activity tips = open(request.intent);

        // one choice in a group is not enough
        tips.findViewById(R.id.iv_finish_white).performClick();
        // The ordinary-customer group starts with one choice, so finishing is refused with the
        // need-two toast and the screen stays open.
        assertEquals(label(R.string.need_select_two), ShadowToast.getTextOfLatestToast());
        assertFalse(tips.isFinishing());
        // A second choice brings the ordinary group to two.
        tips.findViewById(R.id.tv_ordinary_customer_this_qty).performClick();
        // nor are three
        ShadowToast.reset();
        // A third choice is refused with the only-two toast; the result below still holds just two
        // ordinary choices.
        tips.findViewById(R.id.tv_ordinary_customer_previous_sale).performClick();
        assertEquals(label(R.string.only_select_two), ShadowToast.getTextOfLatestToast());
        // a choice is taken back and another made
        tips.findViewById(R.id.tv_car_sales_customer_previous_sale).performClick();
        // Unchecking one car-sales choice frees room for another, so the group still holds two.
        tips.findViewById(R.id.tv_car_sales_customer_this_order_stock).performClick();
        tips.findViewById(R.id.iv_finish_white).performClick();

        assertTrue(tips.isFinishing());
        Intent choice = chosen(tips);
        // The car-sales list holds the label kept and the label just added, in that order.
        assertEquals(Arrays.asList(label(R.string.this_car), label(R.string.this_order_stock)),
                choice.getStringArrayListExtra("car_sales_customer"));
        assertEquals(Arrays.asList(label(R.string.previous_qty), label(R.string.this_qty)),
                choice.getStringArrayListExtra("ordinary_customer"));
        // the settings screen keeps them: the tips open on them next time
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, choice);
        // The reopened intent carries the lists from the last result, which the settings screen
        // kept.
        request = tap(settings, R.id.tr_billing_num_tips, BillingNumTipsActivity.class, 44);
        assertEquals(choice.getStringArrayListExtra("car_sales_customer"), request.intent.getStringArrayListExtra("car_sales_customer"));
        assertEquals(choice.getStringArrayListExtra("ordinary_customer"), request.intent.getStringArrayListExtra("ordinary_customer"));
    }

    /** Tapped before the settings have loaded, the tips open without lists and still take two choices a group. */
    @Test
    public void theBillingTipsOpenedWithoutListsTakeChoices() throws Exception {
        signIn("13800000001", CAR_WAREHOUSE);
        // Opened with a bare intent, so the tips screen starts with no choice in either group.
        Activity tips = open(new Intent(app, BillingNumTipsActivity.class));
        // Two clicks per group and then finish; with no lists passed in, each click adds a choice.
        for (int id : new int[]{R.id.tv_ordinary_customer_previous_sale, R.id.tv_ordinary_customer_this_qty,
                R.id.tv_car_sales_customer_previous_sale, R.id.tv_car_sales_customer_this_car, R.id.iv_finish_white}) {
            tips.findViewById(id).performClick();
        }
        assertTrue(tips.isFinishing());
        // The ordinary group returns its two labels in the order they were clicked.
        assertEquals(Arrays.asList(label(R.string.previous_sale), label(R.string.this_qty)),
                chosen(tips).getStringArrayListExtra("ordinary_customer"));
    }

    @Test
    public void theBorrowingWarehouseChooserHandsBackTheWarehouseTapped() throws Exception {
        signIn("13800000001", CAR_WAREHOUSE);
        // as the borrowing list's add button opens it on its "out" tab
        Activity screen = open(new Intent(app, BorrowingManagementScreenActivity.class).putExtra("type", "out"));
        // On the out tab the warehouse row starts on the car salesman's own warehouse.
        assertEquals(CAR_WAREHOUSE, RootApp.text(screen, R.id.txt_warehouse));

        // This row opens CommonChooserActivity, not CommonSelectorActivity, with code 145.
        ShadowActivity.IntentForResult request = tap(screen, R.id.tr_warehouse, CommonChooserActivity.class, 145);
        Activity chooser = open(request.intent);
        assertEquals(app.getString(R.string.title_select_borrow_goods_out_warehouse), RootApp.text(chooser, R.id.txt_title));
        assertEquals(Arrays.asList(CAR_WAREHOUSE, "主仓库"), rows(chooser));
        // The warehouse currently on the screen is the row that is checked.
        assertEquals(Arrays.asList(CAR_WAREHOUSE), checkedRows(chooser));

        pick(chooser, 1);
        Intent choice = chosen(chooser);
        assertEquals("主仓库", choice.getStringExtra("name"));
        assertEquals(1, choice.getIntExtra("index", -1));
        // The chooser hands back only a name and an index, with no id.
        assertNull(choice.getStringExtra("id"));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, choice);
        assertEquals("主仓库", RootApp.text(screen, R.id.txt_warehouse));
    }

    @Test
    public void theAssistShipperSelectorTogglesNamesAndHandsThemBack() throws Exception {
        // Logs in as a third account, with no car warehouse.
        signIn("13800000003", null);
        // as the logistics order screen opens a new vehicle scheduling
        Activity scheduling = open(new Intent(app, VehicleSchedulingActivity.class));

        // Code 152 opens the multi-select list for assistant shippers.
        ShadowActivity.IntentForResult request = tap(scheduling, R.id.tr_auxiliary_marki, CommonMultiSelectActivity.class, 152);
        Activity multi = open(request.intent);
        assertEquals("确认", RootApp.text(multi, R.id.tv_all));
        assertEquals(Arrays.asList("李配送"), rows(multi));
        // No one is checked on the first open.
        assertEquals(new ArrayList<String>(), checkedRows(multi));
        pick(multi, 0);
        assertEquals(Arrays.asList("李配送"), checkedRows(multi));
        // Tapping a checked row unchecks it; a third tap checks it again.
        pick(multi, 0);
        assertEquals(new ArrayList<String>(), checkedRows(multi));
        pick(multi, 0);
        // Row taps only toggle; the screen closes only when tv_all is clicked.
        assertFalse(multi.isFinishing());
        multi.findViewById(R.id.tv_all).performClick();

        Intent choice = chosen(multi);
        // The names checked are handed back as a string list under saleman_name.
        assertEquals(Arrays.asList("李配送"), choice.getStringArrayListExtra("saleman_name"));
        shadowOf(scheduling).receiveResult(request.intent, Activity.RESULT_OK, choice);
        assertEquals("李配送", RootApp.text(scheduling, R.id.txt_auxiliary_marki));

        // opened again, the names shown are the ones chosen
        request = tap(scheduling, R.id.tr_auxiliary_marki, CommonMultiSelectActivity.class, 152);
        // The scheduling screen sends the kept names, so they open checked.
        assertEquals(Arrays.asList("李配送"), checkedRows(open(request.intent)));
    }

    // ------------------------------------------------------------------------------------------

    private String label(int resId) {
        return app.getString(resId);
    }

    /** Clicks the view, and returns what the screen started for a result: the expected selector. */
    private ShadowActivity.IntentForResult tap(Activity from, int viewId, Class<?> expected, int requestCode) throws Exception {
        // Cleared so that only the selector started by this click is read back.
        shadowOf(from).clearNextStartedActivities();
        from.findViewById(viewId).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // The message names the view that was clicked, by its resource entry name.
        assertNotNull(app.getResources().getResourceEntryName(viewId) + " started nothing", request);
        assertEquals(expected.getName(), request.intent.getComponent().getClassName());
        // The request code decides which branch of the caller's onActivityResult takes the reply.
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    /** Starts the screen from a copy of the intent that went through a parcel, as between screens. */
    private Activity open(Intent intent) throws Exception {
        // Writes the intent into a parcel and reads it back from position 0, so the screen gets a
        // copy made only from what the parcel carried.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // The parcel is released once the copy has been made.
        parcel.recycle();
        return RootApp.open(delivered, RootApp.SETTLE);
    }

    /**
     * CommonSelectorActivity, CommonChooserActivity and CommonMultiSelectActivity all hold their
     * rows in lv_common_select.
     */
    private static ListView list(Activity selector) {
        return RootApp.list(selector, R.id.lv_common_select);
    }

    /** The names of the shown rows. */
    private static List<String> rows(Activity selector) {
        return rows(list(selector));
    }

    /**
     * Reads only the laid-out children, so rows scrolled off screen are missed; each child is
     * expected to have a name view.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The names of the shown rows that carry the checked icon. */
    private static List<String> checkedRows(Activity selector) {
        // A row counts as checked when its icon's drawable was created from R.mipmap.icon_radio.
        ListView list = list(selector);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.icon_checked);
            if (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.icon_radio) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
            }
        }
        return names;
    }

    /**
     * The child index is taken as the adapter position, so only rows laid out from the top can be
     * picked.
     */
    private static void pick(Activity selector, int position) throws Exception {
        ListView list = list(selector);
        list.performItemClick(list.getChildAt(position), position, position);
        RootApp.settleFor(RootApp.SETTLE);
    }

    /**
     * Sets the keyword in the selector's search field and lets the search run.
     */
    private static void search(Activity selector, String keyword) throws Exception {
        ((EditText) selector.findViewById(R.id.et_find)).setText(keyword);
        // the search waits for the typing to pause
        RootApp.settleFor(Duration.ofMillis(1500));
    }

    /**
     * The selector must have finished with RESULT_OK before its result intent is read.
     */
    private static Intent chosen(Activity selector) {
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        return shadowOf(selector).getResultIntent();
    }

    /**
     * Returns the first column of the first row; it fails when there is no row, and the cursor is
     * closed in the finally block either way.
     */
    private static String column(String sql, String arg) {
        Cursor cursor = SQLiteOpenHelper.getDb().rawQuery(sql, new String[]{arg});
        try {
            assertTrue("no row for " + arg, cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * As LoginActivity: log in with the seeded account, keep it, then the full sync. A car
     * salesman's warehouse is kept by the name the screens compare. The salesman's settings that
     * the settings screen shows (its car warehouse, the billing tips) are then in the local store.
     */
    private void signIn(String mobile, String carWarehouse) {
        // RootApp.run runs the login task and returns its result.
        LoginAsyncTaskResult login = RootApp.run(new LoginAsyncTask(app, mobile, "123456"));
        assertEquals(AsyncTaskResult.SUCCESS, login.getStatus());
        // The first enterprise user of the account is the one kept.
        EnterpriseUserVo user = login.getEnterpriseUsers()[0];
        if (carWarehouse != null) {
            // The warehouse is set on the user before it is saved, so the saved principal holds
            // it.
            user.setWarehouse(carWarehouse);
        }
        // The user is saved before the sync runs and before the settings rows are written, because
        // setting reads the enterprise and user ids from the saved principal.
        PrincipalUtils.save(app, user, false);
        AsyncTaskResult sync = RootApp.run(new SyncAsyncTask(app, true));
        // A failed sync reports its message in the assertion.
        assertEquals(sync.getMessage(), AsyncTaskResult.SUCCESS, sync.getStatus());
        if (carWarehouse != null) {
            // Written after the sync, straight into the local settings table, and only for the car
            // salesman.
            setting("truckSaleWarehouse", carWarehouse);
            // The two codes are joined with the separator that the billing tips screen shows as
            // two choices.
            setting("orderGoodsQtyForTruckSale", "previous_sale*&*this_car");
            setting("orderGoodsQtyForNonTruckSale", "previous_qty");
        }
    }

    private void setting(String code, String value) {
        // Inserts one settings row for the signed-in user, with an id made from the code and the
        // given code and value.
        SQLiteOpenHelper.getDb().execSQL("insert into bas_enterprise_user_setting ( id, is_deleted, create_date, edit_date, version,"
                        + " enterprise, enterprise_user, role_owners, code, value, is_pushed ) values ( ?, 0, 1, 1, 1, ?, ?, 4, ?, ?, 0 )",
                new Object[]{"setting-" + code, PrincipalUtils.getEnterpriseId(app), PrincipalUtils.getId(app), code, value});
    }
}
