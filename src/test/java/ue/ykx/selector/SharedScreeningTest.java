/*
 * Robolectric tests that open each picker or filter screen from the screen that uses it, against a
 * backend that is started before and stopped after every test. A test logs in, opens the calling
 * screen and taps a row through tap, which checks which activity was started for a result and with
 * what request code. It then opens that intent as the picker, picks a row, reads the reply with
 * chosen and hands it back through receiveResult, and finally checks what the calling screen shows
 * or starts next. The choose helper runs this whole round for CommonSelectorActivity. Fragment
 * pickers are found by tag through openPicker, pickRow and assertClosed, and filterValues reads
 * the filters a ranking ends up loading.
 */
package ue.ykx.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.customer.SelectCustomerFragment;
import ue.ykx.customer.SelectSalesmanFragment;
import ue.ykx.other.BorrowingManagementActivity;
import ue.ykx.other.BorrowingManagementScreenActivity;
import ue.ykx.other.goods.GoodsListActivity;
import ue.ykx.report.BrandDialysisActivity;
import ue.ykx.report.BusinessAnalysisReportActivity;
import ue.ykx.report.RankingActivity;
import ue.ykx.util.BrandRankingScreenActivity;
import ue.ykx.util.DataDeclarationActivity;
import ue.ykx.util.ProductScreeningActivity;
import ue.ykx.util.SelectBrandsActivity;

/**
 * The pickers and filter screens of ue.ykx.selector and ue.ykx.util, each opened from the screen
 * that uses it: the choice they hand back and what that screen makes of it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedScreeningTest {

    /**
     * Mobile number every test logs in with, always paired with the same password; createOnServer
     * also takes it as the account the supplier is created under.
     */
    private static final String BOSS = "13800000002";

    /**
     * Used to build intents and resolve strings; its shadow records activities started without a
     * result, which the tests clear before a click and read right after it.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * The backend is started fresh for each test, so RootApp.logIn, RootApp.createOnServer and the
     * lists the screens load all talk to it.
     */
    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    /**
     * Stopping the backend after each test keeps records created in one test, such as the
     * supplier, out of the next one.
     */
    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theBorrowingChoosersHandBackTheCustomerOrSupplierThatGoesOnToTheBorrowing() throws Exception {
        // The supplier is created before logging in, and the supplier chooser below is expected to
        // list it alone and to hand back exactly this returned id.
        String supplierId = RootApp.createOnServer(BOSS, "supplier", "name", "好运来批发", "mobile", "13900000009");
        RootApp.logIn(BOSS, "123456", ue.ykx.MainBossActivity.class);
        // as the borrowing list's add button opens it on its "in" tab
        Activity screen = RootApp.open(new Intent(app, BorrowingManagementScreenActivity.class).putExtra("type", "in"));

        // The returned request is used twice: its intent is opened as the chooser, and the same
        // intent is passed to receiveResult so the screen takes the reply as the answer to this
        // request code.
        ShadowActivity.IntentForResult request = tap(screen, R.id.tr_customer_name, BorrowingChooserCustomerActivity.class, 26);
        Activity chooser = RootApp.open(request.intent);
        // The customer chooser lists its rows under the same list and name ids that the supplier
        // chooser uses.
        List<String> customers = rows(chooser, R.id.lv_supplier, R.id.txt_supplier_name);
        assertTrue(customers.toString(), customers.containsAll(Arrays.asList("幸福超市", "平安便利店", "阳光便利店")));
        // The index comes from adapter order in rows, and pick clicks getChildAt at that index, so
        // the customer must be among the rows laid out on screen.
        pick(chooser, R.id.lv_supplier, customers.indexOf("阳光便利店"));
        Intent choice = chosen(chooser);
        assertEquals("ec000000000000000000000000000003", choice.getStringExtra("id"));
        // The screen's onActivityResult gets the chooser's own result intent, so the name shown
        // next comes from that reply.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, choice);
        assertEquals("阳光便利店", RootApp.text(screen, R.id.txt_customer_name));

        // the supplier row shows once "supplier" is checked
        screen.findViewById(R.id.rb_supplier).performClick();
        // The supplier row is only tappable once it is visible; tapping a hidden row would start
        // nothing and tap would fail.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tr_supplier_name).getVisibility());
        request = tap(screen, R.id.tr_supplier_name, BorrowingChooserSupplierActivity.class, 158);
        chooser = RootApp.open(request.intent);
        // Exactly one supplier is expected, the one created at the start of the test.
        assertEquals(Arrays.asList("好运来批发"), rows(chooser, R.id.lv_supplier, R.id.txt_supplier_name));
        pick(chooser, R.id.lv_supplier, 0);
        choice = chosen(chooser);
        assertEquals(supplierId, choice.getStringExtra("id"));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, choice);
        assertEquals("好运来批发", RootApp.text(screen, R.id.txt_supplier_name));

        // confirming hands the supplier on to the borrowing itself
        shadowOf(app).clearNextStartedActivities();
        screen.findViewById(R.id.tv_all).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BorrowingManagementActivity.class.getName(), next.getComponent().getClassName());
        // selector_type records which radio button was checked when confirming; the name and id
        // below are those of the supplier picked.
        assertEquals("supplier", next.getStringExtra("selector_type"));
        assertEquals("好运来批发", next.getStringExtra("supplier_name"));
        assertEquals(supplierId, next.getStringExtra("supplier_id"));
        // The "in" given to the screen as its type extra travels on as borrow_type.
        assertEquals("in", next.getStringExtra("borrow_type"));
    }

    /** A customer picked, then the supplier chooser left without a pick: the customer goes on to the borrowing. */
    @Test
    public void aSupplierChooserLeftWithoutAPickKeepsTheCustomerForTheBorrowing() throws Exception {
        // No supplier is created here; the supplier chooser is never opened, only answered.
        RootApp.logIn(BOSS, "123456", ue.ykx.MainBossActivity.class);
        Activity screen = RootApp.open(new Intent(app, BorrowingManagementScreenActivity.class).putExtra("type", "in"));
        ShadowActivity.IntentForResult request = tap(screen, R.id.tr_customer_name, BorrowingChooserCustomerActivity.class, 26);
        Activity chooser = RootApp.open(request.intent);
        // Picks the customer by name, looking up its index in the rows that were read.
        pick(chooser, R.id.lv_supplier, rows(chooser, R.id.lv_supplier, R.id.txt_supplier_name).indexOf("阳光便利店"));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, chosen(chooser));

        screen.findViewById(R.id.rb_supplier).performClick();
        request = tap(screen, R.id.tr_supplier_name, BorrowingChooserSupplierActivity.class, 158);
        // A cancel with no data stands for leaving the supplier chooser with back, so the screen
        // gets no supplier.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(app).clearNextStartedActivities();
        screen.findViewById(R.id.tv_all).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Even with the supplier radio checked, selector_type falls back to customer, and the
        // customer's name and id travel under the supplier_name and supplier_id keys.
        assertEquals("customer", next.getStringExtra("selector_type"));
        assertEquals("阳光便利店", next.getStringExtra("supplier_name"));
        assertEquals("ec000000000000000000000000000003", next.getStringExtra("supplier_id"));
    }

    @Test
    public void theGoodsScreeningPicksBrandCategoryAndStatusAndTheListKeepsToThem() throws Exception {
        RootApp.logIn(BOSS, "123456", ue.ykx.MainBossActivity.class);
        Activity goods = RootApp.open(new Intent(app, GoodsListActivity.class));
        // Three goods are listed with no filter, so the two and one counted later show that the
        // filter narrowed the list.
        assertEquals(3, rows(goods, R.id.lv_goods_list, R.id.txt_goods_name).size());

        ShadowActivity.IntentForResult request = tap(goods, R.id.ob_screen, ProductScreeningActivity.class, 0);
        Activity screening = RootApp.open(request.intent);
        // The label an unset brand, category or status shows; each of the three selectors also
        // lists it as its first entry.
        String all = app.getString(R.string.all);
        assertEquals(Arrays.asList(all, all, all),
                Arrays.asList(RootApp.text(screening, R.id.txt_brand), RootApp.text(screening, R.id.txt_category), RootApp.text(screening, R.id.txt_status)));

        // choose returns the entries the selector showed before the pick, so each assertion checks
        // both the options offered and their order.
        assertEquals(Arrays.asList(all, "清泉", "香脆"), choose(screening, R.id.tr_brand, 30, "清泉"));
        assertEquals(Arrays.asList(all, "饮料", "零食"), choose(screening, R.id.tr_category, 29, "饮料"));
        assertEquals(Arrays.asList(all, "启用", "待售", "封存"), choose(screening, R.id.tr_status, 31, "启用"));
        assertEquals(Arrays.asList("清泉", "饮料", "启用"),
                Arrays.asList(RootApp.text(screening, R.id.txt_brand), RootApp.text(screening, R.id.txt_category), RootApp.text(screening, R.id.txt_status)));

        // iv_finish must finish the screening with RESULT_OK, which chosen checks before its
        // result is handed to the goods list.
        screening.findViewById(R.id.iv_finish).performClick();
        shadowOf(goods).receiveResult(request.intent, Activity.RESULT_OK, chosen(screening));
        // The goods list reloads after the result arrives; settling lets that reload finish before
        // the rows are read.
        RootApp.settle();
        assertEquals(Arrays.asList("清泉矿泉水550ml", "清泉绿茶500ml"), rows(goods, R.id.lv_goods_list, R.id.txt_goods_name));

        // opened again, it shows the filter in force; cleared and narrowed to another category
        request = tap(goods, R.id.ob_screen, ProductScreeningActivity.class, 0);
        // The reopened screening shows the brand and category that are now in force, so the goods
        // list passes its current filter in the request.
        screening = RootApp.open(request.intent);
        assertEquals("清泉", RootApp.text(screening, R.id.txt_brand));
        assertEquals("饮料", RootApp.text(screening, R.id.txt_category));
        // tv_clear returns the fields to the "all" label; only the brand is checked, and a
        // category is then picked again.
        screening.findViewById(R.id.tv_clear).performClick();
        assertEquals(all, RootApp.text(screening, R.id.txt_brand));
        choose(screening, R.id.tr_category, 29, "零食");
        screening.findViewById(R.id.iv_finish).performClick();
        shadowOf(goods).receiveResult(request.intent, Activity.RESULT_OK, chosen(screening));
        RootApp.settle();
        // Brand reset and category changed to snacks leaves one item, which shows that the old
        // brand no longer applies.
        assertEquals(Arrays.asList("香脆薯片70g"), rows(goods, R.id.lv_goods_list, R.id.txt_goods_name));
    }

    @Test
    public void theBrandRankingScreeningPicksSalesmanCustomerAndCategoryForTheRanking() throws Exception {
        RootApp.logIn(BOSS, "123456", ue.ykx.MainBossActivity.class);
        // as the boss's report tab opens the brand ranking
        Activity ranking = RootApp.open(new Intent(app, RankingActivity.class).putExtra("rank_type", R.string.brand_ranking));
        ShadowActivity.IntentForResult request = tap(ranking, R.id.ob_screen, BrandRankingScreenActivity.class, 0);
        Activity screening = RootApp.open(request.intent);
        // The salesman row starts on the screen's "all" text before anything is picked.
        assertEquals("全部", RootApp.text(screening, R.id.txt_salesman));

        // the salesman and customer pickers open over the screen and close on the pick
        View salesmen = openPicker(screening, R.id.tr_salesman, SelectSalesmanFragment.class, "SelectSalesmanManager");
        // The salesman picker is a fragment inside the screening activity, so its rows are reached
        // through the fragment's view and not through the activity.
        pickRow(salesmen, R.id.lv_select_customer, R.id.txt_salesman_name, "张业务");
        // Picking a row also removes the fragment, so its tag no longer finds an added fragment.
        assertClosed(screening, SelectSalesmanFragment.class, "SelectSalesmanManager");
        assertEquals("张业务", RootApp.text(screening, R.id.txt_salesman));
        View customers = openPicker(screening, R.id.tr_customer_name, SelectCustomerFragment.class, "SelectCustomerManager");
        pickRow(customers, R.id.lv_select_customer, R.id.txt_cuetomer_name, "幸福超市");
        assertClosed(screening, SelectCustomerFragment.class, "SelectCustomerManager");
        assertEquals("幸福超市", RootApp.text(screening, R.id.txt_customer_name));
        // The customer category selector lists an all-customers entry first, then the categories.
        assertEquals(Arrays.asList("全部客户", "超市", "便利店"), choose(screening, R.id.tr_customer_classify, 32, "超市"));
        assertEquals("超市", RootApp.text(screening, R.id.txt_customer_classify));

        screening.findViewById(R.id.iv_finish).performClick();
        shadowOf(ranking).receiveResult(request.intent, Activity.RESULT_OK, chosen(screening));
        RootApp.settle();
        // The filters are read from the ranking itself once it has taken the result and settled.
        Map<String, Object> applied = filterValues(ranking);
        // The picked salesman and customer reach the ranking as their ids, under the field names
        // the filters use.
        assertEquals("e1000000000000000000000000000001", applied.get("salemanId"));
        assertEquals("ec000000000000000000000000000001", applied.get("customerId"));
        assertEquals("超市", applied.get("customerCategory"));
    }

    @Test
    public void theBrandPickerHandsTheBrandBackToTheAnalysisOrOpensItForTheBrand() throws Exception {
        RootApp.logIn(BOSS, "123456", ue.ykx.MainBossActivity.class);
        // as the brand picker opens it for a brand
        Activity dialysis = RootApp.open(new Intent(app, BrandDialysisActivity.class).putExtra("brandName", "清泉"));
        assertEquals("清泉", RootApp.text(dialysis, R.id.txt_title));
        // The brand icon opens the brand picker for a result, and the request code is checked as
        // written.
        ShadowActivity.IntentForResult request = tap(dialysis, R.id.iv_brand_name, SelectBrandsActivity.class, 0x3D);
        Activity brands = RootApp.open(request.intent);
        List<String> names = rows(brands, R.id.lv_select_brand, R.id.txt_brand_name);
        assertEquals(Arrays.asList("清泉", "香脆"), names);
        pick(brands, R.id.lv_select_brand, names.indexOf("香脆"));
        // The reply replaces the title with the brand picked, without reopening the analysis.
        shadowOf(dialysis).receiveResult(request.intent, Activity.RESULT_OK, chosen(brands));
        assertEquals("香脆", RootApp.text(dialysis, R.id.txt_title));

        // opened from the home or report tab it opens the analysis of the brand tapped
        brands = RootApp.open(new Intent(app, SelectBrandsActivity.class));
        // Opened with a plain intent, with no caller waiting for a result, the picker is expected
        // to start the analysis itself.
        shadowOf(app).clearNextStartedActivities();
        pick(brands, R.id.lv_select_brand, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BrandDialysisActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("清泉", next.getStringExtra("brandName"));
        // After starting the analysis the picker finishes, so it does not stay behind it.
        assertTrue(brands.isFinishing());
    }

    /** The manufacturers tab keeps its factories when a brand search typed just before answers after the switch. */
    @Test
    public void theManufacturersTabKeepsItsFactoriesWhenABrandSearchAnswersLate() throws Exception {
        RootApp.logIn(BOSS, "123456", ue.ykx.MainBossActivity.class);
        Activity pick = RootApp.open(new Intent(app, SelectBrandsActivity.class));
        // The same ListView object is read before and after the tab switch, so the second read
        // sees whatever the late search wrote into it.
        ListView list = RootApp.list(pick, R.id.lv_select_brand);
        // Waits until the first brand load has filled the list, so that typing the search starts a
        // second request.
        assertTrue(RootApp.await(() -> RootApp.texts(list).contains("清泉")));
        ((android.widget.EditText) pick.findViewById(R.id.et_find)).setText("清");
        pick.findViewById(R.id.tr_manufacturers).performClick();
        RootApp.settle();
        // The assertion message prints the rows that are shown, which makes a brand that slipped
        // into the manufacturers tab easy to see.
        assertFalse(RootApp.texts(list).toString(), RootApp.texts(list).contains("清泉"));
    }

    @Test
    public void theAnalysisExplainsItsFiguresInTheDeclaration() throws Exception {
        RootApp.logIn(BOSS, "123456", ue.ykx.MainBossActivity.class);
        // The report opens with no extras, and its explain link starts the declaration screen
        // directly, not for a result.
        Activity report = RootApp.open(new Intent(app, BusinessAnalysisReportActivity.class));
        shadowOf(app).clearNextStartedActivities();
        report.findViewById(R.id.tv_qty_explain).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DataDeclarationActivity.class.getName(), next.getComponent().getClassName());
        Activity declaration = RootApp.open(next);
        // The declaration shows the string resource that explains the quantity figure.
        assertEquals(app.getString(R.string.install_qty_explain), RootApp.text(declaration, R.id.txt_declaration));
    }

    // ------------------------------------------------------------------------------------------

    /** Clicks the view, and returns what the screen started for a result: the expected screen. */
    private static ShadowActivity.IntentForResult tap(Activity from, int viewId, Class<?> expected, int requestCode) throws Exception {
        // Cleared so that getNextStartedActivityForResult returns only what this click started.
        shadowOf(from).clearNextStartedActivities();
        from.findViewById(viewId).performClick();
        // Settling lets work the click posted run, for example a load that must finish before the
        // picker starts.
        RootApp.settle(3);
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // A click that starts nothing fails here with a message instead of a null dereference on
        // the next line.
        assertNotNull("the click started nothing", request);
        assertEquals(expected.getName(), request.intent.getComponent().getClassName());
        // The request code is checked because the calling screen's onActivityResult picks its
        // branch by that code.
        assertEquals(requestCode, request.requestCode);
        return request;
    }

    /** Opens the common selector from the row, picks the named entry and hands it back; returns the entries shown. */
    private static List<String> choose(Activity screen, int rowId, int requestCode, String name) throws Exception {
        // Every row this helper taps must open CommonSelectorActivity with the given code.
        ShadowActivity.IntentForResult request = tap(screen, rowId, CommonSelectorActivity.class, requestCode);
        Activity selector = RootApp.open(request.intent);
        List<String> names = rows(selector, R.id.lv_common_select, R.id.name);
        // A name that is missing gives -1, which pick rejects.
        pick(selector, R.id.lv_common_select, names.indexOf(name));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, chosen(selector));
        // The names are the ones read before the pick, so the caller sees what was offered.
        return names;
    }

    private static View openPicker(Activity screen, int rowId, Class<? extends Fragment> picker, String manager) throws Exception {
        screen.findViewById(rowId).performClick();
        RootApp.settle();
        // Each picker fragment is tagged with its class's full name followed by the manager suffix
        // passed in, so both must match what the screen used.
        Fragment fragment = screen.getFragmentManager().findFragmentByTag(picker.getName() + manager);
        assertNotNull(picker.getSimpleName() + " did not open", fragment);
        assertTrue(fragment.isAdded());
        // Returns the fragment's own view, so pickRow searches only inside the picker.
        return fragment.getView();
    }

    private static void assertClosed(Activity screen, Class<? extends Fragment> picker, String manager) throws Exception {
        RootApp.settle(3);
        Fragment fragment = screen.getFragmentManager().findFragmentByTag(picker.getName() + manager);
        // Passes when the fragment is gone from the manager or is still known but no longer added.
        assertTrue(fragment == null || !fragment.isAdded());
    }

    private static void pickRow(View picker, int listId, int nameId, String name) throws Exception {
        // The picker's list sits inside a pull-to-refresh wrapper; getRefreshableView gives the
        // inner ListView that holds the rows and the click listener.
        ListView list = ((PullToRefreshSwipeMenuListView) picker.findViewById(listId)).getRefreshableView();
        List<String> names = rows(list, nameId);
        int position = names.indexOf(name);
        // Fails with the names that are shown rather than clicking position -1.
        assertTrue(name + " is not in " + names, position >= 0);
        // The child at the adapter position is clicked, so the row must be laid out with no
        // scrolling offset.
        list.performItemClick(list.getChildAt(position), position, position);
        RootApp.settle(3);
    }

    /**
     * Resolves the list inside the activity and reads its names by adapter.
     */
    private static List<String> rows(Activity activity, int listId, int nameId) {
        return rows(RootApp.list(activity, listId), nameId);
    }

    /** The names of all the rows of the list, shown or scrolled off. */
    private static List<String> rows(ListView list, int nameId) {
        List<String> names = new ArrayList<>();
        // Asks the adapter for a fresh view at every position, passing null as the recycled view,
        // so rows that are off screen are counted as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View name = list.getAdapter().getView(i, null, list).findViewById(nameId);
            // Rows with no view under that id are left out of the names.
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    /**
     * Guards against the -1 that indexOf gives for a name that is not listed.
     */
    private static void pick(Activity activity, int listId, int position) throws Exception {
        assertTrue(position >= 0);
        ListView list = RootApp.list(activity, listId);
        // The item id passed equals the position, and the click goes to the laid-out child at that
        // position.
        list.performItemClick(list.getChildAt(position), position, position);
        RootApp.settle(3);
    }

    private static Intent chosen(Activity activity) {
        // The picker must already have finished with RESULT_OK; the intent it set as its result is
        // what gets handed back to the caller.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** The values of the filters the ranking loads with, by field. */
    private static Map<String, Object> filterValues(Activity ranking) throws Exception {
        // The private filterParameters field is read through reflection, because the ranking keeps
        // the applied filters there.
        Field field = RankingActivity.class.getDeclaredField("filterParameters");
        field.setAccessible(true);
        Map<String, Object> values = new HashMap<>();
        // Flattens each parameter's field filters into one map by field name; if two filters share
        // a field, the later one wins.
        for (FieldFilterParameter parameter : (FieldFilterParameter[]) field.get(ranking)) {
            for (FieldFilter filter : parameter.getFieldFilters()) {
                // Null entries in a filter array are skipped.
                if (filter != null) {
                    values.put(filter.getField(), filter.getValue());
                }
            }
        }
        // Fails at once when the ranking holds no filter values at all.
        assertFalse(values.isEmpty());
        return values;
    }
}
