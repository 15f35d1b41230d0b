/*
 * Robolectric tests of the salesman's customer tab, each run between a backend start in setUp and
 * a stop in tearDown. Each test seeds server data, mostly visit plans through plan() and sign-ins
 * through RootApp.signedInAt, then logs the salesman into the customer tab and reads the list
 * through names(), which collects the adapter's Customer items sorted by name. The scenarios check
 * which customers the 当前 list holds, that a close-store request drops a customer from the list and
 * from both server lists, that 签到 on the 更多 screen saves exactly one signIn location row, and that
 * a recycled row view loses the visited label.
 */
package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ue.core.bas.entity.Customer;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;

/**
 * The customer tab's 当前 list holds the customers the salesman plans to visit
 * today, a closed store leaves the online lists, and 更多 → 签到 signs in at the customer.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerListsAndSignInTest {

    private static final String SALESMAN = "13800000001";
    private static final String SALESMAN_ID = "e1000000000000000000000000000001";
    private static final String HAPPY = "ec000000000000000000000000000001";
    private static final String PEACE = "ec000000000000000000000000000002";
    /**
     * Midnight at the start of today in the system zone, in epoch milliseconds, computed once when
     * the class loads; plans dated with it count as today's, while TODAY - 86400000L is one day of
     * milliseconds earlier, the previous day.
     */
    private static final long TODAY = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Paired with stopBackend in tearDown, so every test starts and stops its own backend.
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void theCurrentTabListsTheCustomersOfTodaysVisitsAndRouteVisits() throws Exception {
        // Three plans are seeded: a customer plan for today with HAPPY, a route plan for today
        // naming 二号线路, and a customer plan for yesterday with PEACE.
        plan("customer", TODAY, "{\"customer\":\"" + HAPPY + "\"}");
        plan("route", TODAY, "{\"route\":\"二号线路\"}");
        plan("customer", TODAY - 86400000L, "{\"customer\":\"" + PEACE + "\"}");

        // The tab-selection note below holds because plans exist for today; without any plan, the
        // tab would switch to 全部.
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_customer);

        // the tab stays on 当前: it switches to 全部 only when nothing is planned
        assertFalse(shell.findViewById(R.id.tv_all).isSelected());
        // The expected pair shows what counts: today's customer plan contributes 幸福超市 and today's
        // route plan contributes 阳光便利店, while PEACE, planned only for yesterday, is left out.
        // names() sorts by String order, so 幸 (U+5E78) comes before 阳 (U+9633).
        assertEquals(Arrays.asList("幸福超市", "阳光便利店"), names(RootApp.list(shell, R.id.lv_customer)));
    }

    @Test
    public void aClosedStoreLeavesTheOnlineLists() throws Exception {
        // dtls is spliced between brackets by plan(), so the two comma-joined objects become one
        // array of two detail rows.
        plan("customer", TODAY, "{\"customer\":\"" + HAPPY + "\"},{\"customer\":\"" + PEACE + "\"}");
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_customer);
        ListView customers = RootApp.list(shell, R.id.lv_customer);
        assertEquals(Arrays.asList("平安便利店", "幸福超市"), names(customers));

        View row = RootApp.row(customers, "平安便利店");
        // getPositionForView turns the row view into the adapter position that openRow needs.
        Activity details = RootApp.openRow(customers, customers.getPositionForView(row), CustomerDetailsActivity.class);
        View close = details.findViewById(R.id.btn_apply_close_store);
        // The close-store button only shows once the details have loaded, so the test polls for it
        // instead of reading it right away.
        assertTrue(RootApp.await(close::isShown));
        close.performClick();
        assertTrue(RootApp.await(() -> app.getString(R.string.apply_success).equals(ShadowToast.getTextOfLatestToast())));
        // back on the list, which reloads
        shadowOf(shell).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), null);
        RootApp.settle();

        // The same ListView instance is read again, so the reload has replaced its adapter
        // contents in place.
        assertEquals(Arrays.asList("幸福超市"), names(customers));
        assertEquals("disabled", JSONObject.parseObject(RootApp.contentOnServer("customer/" + PEACE)).getString("status"));
        // Both the plain customer list and the visit-customer list must lack PEACE; the list name
        // is the assertion message, so a failure says which list still holds it.
        for (String list : new String[]{"customer", "customer/customer_visit"}) {
            assertFalse(list, RootApp.rowsOnServer(list).stream().anyMatch(c -> PEACE.equals(((JSONObject) c).getString("id"))));
        }
    }

    @Test
    public void signingInFromTheCustomerHubSavesTheSignIn() throws Exception {
        // The latitude and longitude seeded here match the location fixed on the next line, so the
        // sign-in happens at the customer's own coordinates; the latitude is stored under
        // "dimension".
        String id = RootApp.createOnServer("13800000002", "customer", "code", "C004", "name", "湖滨超市", "status", "enabled",
                "salesman", SALESMAN_ID, "longitude", "120.1551", "dimension", "30.2741");
        LocationClient.setLocation(new BDLocation(30.2741, 120.1551, "杭州市西湖区湖滨路1号"));
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_customer);
        RootApp.goodsRow(shell, R.id.lv_customer, "湖滨超市").findViewById(R.id.tv_more).performClick();
        // The 更多 click starts the next activity asynchronously, so the test waits until an intent
        // is queued before openNext launches it.
        RootApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity more = RootApp.openNext("更多", CustomerMoreActivity.class);
        assertTrue(more.findViewById(R.id.tv_sign_in).isShown());

        more.findViewById(R.id.tv_sign_in).performClick();

        // A successful sign-in finishes the 更多 screen, shows the 签到成功 toast and leaves no dialog
        // showing.
        assertTrue(RootApp.await(more::isFinishing));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Exactly one mapLocation row may exist, and it must be a signIn whose sourceId is the
        // created customer's id.
        List<JSONObject> signs = RootApp.rowsOnServer("mapLocation").toJavaList(JSONObject.class);
        assertEquals(1, signs.size());
        assertEquals("signIn", signs.get(0).getString("type"));
        assertEquals(id, signs.get(0).getString("sourceId"));
    }

    @Test
    public void onlyAVisitedCustomersRowShowsVisitedEvenInAReusedRowView() throws Exception {
        plan("customer", TODAY, "{\"customer\":\"" + HAPPY + "\"},{\"customer\":\"" + PEACE + "\"}");
        // Records a sign-in at HAPPY only, so 幸福超市 is the only visited customer.
        RootApp.signedInAt(SALESMAN, HAPPY);
        Activity shell = RootApp.logInToTab(SALESMAN, MainActivity.class, R.id.tv_customer);

        // a search shows 幸福超市 alone, then 平安便利店 alone in the row view 幸福超市 had
        ListView customers = RootApp.list(shell, R.id.lv_customer);
        EditText find = (EditText) shell.findViewById(R.id.et_find);
        find.setText("幸福");
        // The filter applies asynchronously, so the test polls until the list holds only the
        // searched customer.
        assertTrue(RootApp.await(() -> names(customers).equals(Arrays.asList("幸福超市"))));
        View visited = RootApp.goodsRow(shell, R.id.lv_customer, "幸福超市");
        assertTrue(RootApp.texts(visited).contains("(已拜访)"));
        find.setText("平安");
        assertTrue(RootApp.await(() -> names(customers).equals(Arrays.asList("平安便利店"))));
        // assertSame proves that the ListView reused 幸福超市's row view for 平安便利店, so the next check
        // covers a rebind, not a fresh inflate.
        assertSame(visited, RootApp.goodsRow(shell, R.id.lv_customer, "平安便利店"));
        assertFalse(RootApp.texts(visited).contains("(已拜访)"));
    }

    // ------------------------------------------------------------------------------------------

    /** A visit plan of the salesman for the day, of the given type, with the given detail rows; as the visit screens save it. */
    private static void plan(String type, long day, String dtls) throws Exception {
        // Both payloads are JSON strings: the header holds salesmanId, visitDate in epoch
        // milliseconds and type, and the detail array is built from dtls; for example, dtls
        // {"customer":"X"} becomes [{"customer":"X"}].
        RootApp.createOnServer(SALESMAN, "customer_visit",
                "customerVisitJson", "{\"salesmanId\":\"" + SALESMAN_ID + "\",\"visitDate\":" + day + ",\"type\":\"" + type + "\"}",
                "customerVisitDtlsJson", "[" + dtls + "]");
    }

    /** The names of the customers the list holds, in order of name. */
    private static List<String> names(ListView list) {
        // The loop reads every adapter item, not just the laid-out children, so rows scrolled off
        // screen still count.
        ListAdapter rows = list.getAdapter();
        // Non-Customer items are skipped, and the names are sorted so that the assertions do not
        // depend on the list's own order.
        return IntStream.range(0, rows.getCount()).mapToObj(rows::getItem).filter(Customer.class::isInstance)
                .map(c -> ((Customer) c).getName()).sorted().collect(Collectors.toList());
    }
}
