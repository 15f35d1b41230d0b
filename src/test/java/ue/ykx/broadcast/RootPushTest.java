package ue.ykx.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.vo.CustomerVo;
import ue.core.exception.DbException;
import ue.core.common.util.DaoUtils;
import ue.core.sync.SyncService;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.RootApp;
import ue.ykx.YkxApplication;

/**
 * Pushes reach PushReceiver as the push service hands them on: a sync push pulls the named
 * tables, a new-customer push posts a notification, and a logout push for the signed-in user shows
 * the logout dialog on the current screen (one for another user does nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class RootPushTest {

    private static final String SALESMAN_ID = "e1000000000000000000000000000001";

    private final YkxApplication app = (YkxApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    @Test
    public void pushesSyncNotifyAndLogOutTheSignedInUser() throws Exception {
        Activity shell = RootApp.logIn("13800000001", "123456", MainActivity.class);

        // A customer added on the server after the login's sync arrives with a sync push.
        String id = RootApp.createOnServer("13800000002", "customer", "name", "推送便利店", "salesman", SALESMAN_ID,
                "deliveryWarehouse", "e3000000000000000000000000000001");
        assertNull(localCustomer(id));
        push("{\"status\":100,\"content\":\"[\\\"bas_customer\\\"]\"}");
        Intent sync = shadowOf(app).getNextStartedService();
        assertNotNull("no sync started", sync);
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildIntentService(SyncService.class, sync).create().startCommand(0, 1);
        assertTrue(RootApp.await(() -> localCustomer(id) != null));
        assertEquals("推送便利店", localCustomer(id).getName());

        // A new customer of this user was approved: a notification.
        push("{\"status\":129,\"content\":\"" + SALESMAN_ID + "\",\"title\":\"推送便利店\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(RootApp.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertTrue(String.valueOf(shadowOf(posted.get(0)).getContentText()),
                String.valueOf(shadowOf(posted.get(0)).getContentText()).contains("推送便利店"));

        // Logged in elsewhere: only the signed-in user is logged out.
        push("{\"status\":120,\"content\":\"e1000000000000000000000000000002\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        push("{\"status\":120,\"content\":\"" + SALESMAN_ID + "\"}");
        assertTrue(RootApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_login_by_login), shadowOf(dialog).getMessage().toString());
        assertEquals(shell, app.getCurrentActivity());
    }

    private CustomerVo localCustomer(String id) {
        try {
            return DaoUtils.getInstance(app, CustomerDao.class).find(id);
        } catch (DbException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands a payload to PushReceiver the way the push service starts it. */
    private void push(String payload) throws Exception {
        Intent intent = new Intent(app, PushReceiver.class).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        Robolectric.buildIntentService(PushReceiver.class, intent).create().startCommand(0, 1);
        RootApp.settle();
    }
}
