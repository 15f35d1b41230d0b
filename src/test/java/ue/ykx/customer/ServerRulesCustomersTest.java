/*
 * Robolectric tests of customer details against the backend, which is started and stopped around
 * each case. One test sends a close-store request for 平安便利店 and expects the server record to
 * become disabled; after a sync of the app's data, reopened details must hide the request button.
 * The other opens details for an id with no local record and taps the phone, SMS and price-table
 * views, expecting the screen to stay open.
 */
package ue.ykx.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.TableFieldConfiguration;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;

/** The stand-in's rule for the close-store request: it leaves its mark on the customer, which the details read back. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesCustomersTest {

    /**
     * Id of the customer shown as 平安便利店, as the assertions on its reopened details confirm.
     */
    private static final String CUSTOMER_ID = "ec000000000000000000000000000002";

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
    public void aCloseStoreRequestClosesTheCustomerAndItsDetailsOfferItNoMore() throws Exception {
        // Logs in through the login flow with a password, then selects the customer tab by
        // clicking it.
        Activity shell = RootApp.logIn("13800000001", "123456", MainActivity.class);
        shell.findViewById(R.id.tv_customer).performClick();
        RootApp.settleFor(RootApp.SETTLE);
        ListView customers = RootApp.list(shell, R.id.lv_customer);
        // The list loads asynchronously, so the test waits for the row before looking it up for
        // use.
        assertTrue(RootApp.await(() -> RootApp.row(customers, "平安便利店") != null));
        View row = RootApp.row(customers, "平安便利店");
        Activity details = RootApp.openRow(customers, customers.getPositionForView(row), CustomerDetailsActivity.class);
        View close = details.findViewById(R.id.btn_apply_close_store);
        assertTrue(RootApp.await(close::isShown));

        close.performClick();
        assertTrue(RootApp.await(() -> app.getString(R.string.apply_success).equals(ShadowToast.getTextOfLatestToast())));
        // The status changes on the server as soon as the success toast shows, before any sync.
        assertEquals("disabled", serverCustomer().getString("status"));

        // once the data is synced, the customer's details no longer offer the request
        AsyncTaskResult sync = RootApp.run(new SyncAsyncTask(app, TableFieldConfiguration.getImageFileFields("biz_order", "bas_image"), TableFieldConfiguration.FREQUENT_TABLES));
        assertEquals(sync.getMessage(), AsyncTaskResult.SUCCESS, sync.getStatus());
        Activity again = RootApp.open(new Intent(app, CustomerDetailsActivity.class).putExtra("id", CUSTOMER_ID));
        // The details load asynchronously, so the visibility check waits until the name is shown.
        assertTrue(RootApp.await(() -> "平安便利店".equals(RootApp.text(again, R.id.txt_customer_name))));
        assertEquals(View.GONE, again.findViewById(R.id.btn_apply_close_store).getVisibility());
    }

    @Test
    public void theDetailsOfACustomerThatCannotBeLoadedIgnoreTheCallAndSmsIcons() throws Exception {
        RootApp.logIn("13800000001", "123456", MainActivity.class);
        // a customer no longer in the local data: its details show the load error
        Activity details = RootApp.open(new Intent(app, CustomerDetailsActivity.class).putExtra("id", "ec0000000000000000000000000000ff"));
        RootApp.settle();

        details.findViewById(R.id.icon_phone).performClick();
        details.findViewById(R.id.icon_sms).performClick();
        // These taps must not finish the screen; an exception thrown from a click handler would
        // fail the test instead.
        details.findViewById(R.id.tv_price_table).performClick();
        RootApp.settle();
        assertTrue(!details.isFinishing());
    }

    /** The customer's record (a closed one leaves the lists). */
    private static JSONObject serverCustomer() throws Exception {
        // Reads the server's current record for the close-store customer.
        return JSONObject.parseObject(RootApp.contentOnServer("customer/" + CUSTOMER_ID));
    }
}
