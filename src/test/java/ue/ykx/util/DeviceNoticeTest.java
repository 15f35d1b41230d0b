/*
 * Checks two device-facing paths under Robolectric: a JSON notice pushed to the push receiver, and
 * a position delivered through the location utility's callback. The notice test saves a boss as
 * the signed-in user. It pushes the same notice twice, first addressed to another user id and then
 * to the boss. It then inspects the notification manager shadow, the shown notification's content
 * intent and the application's last broadcast. The location test installs a canned location on the
 * location client, starts the utility, drains the main looper and reads what the callback stored.
 * tearDown resets the static state both tests touch, so neither depends on the other's leftovers.
 */
package ue.ykx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.entity.MapLocation;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.broadcast.PushReceiver;
import ue.ykx.customer.CustomerDetailsActivity;

/**
 * Notices and location: a pushed notice for the signed-in user shows as a notification (and
 * raises the launcher badge); a location fix reaches its callers as a MapLocation.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceNoticeTest {

    /**
     * Id the boss is saved under; a pushed payload shows a notification only when its content
     * field carries this id.
     */
    private static final String BOSS = "e1000000000000000000000000000002";

    /**
     * Robolectric's application, used as the context for saving the user, fetching the
     * notification service and reading sent broadcasts.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The counter, the canned location and the saved user are static or persisted, so they
        // would otherwise carry over into the next test method.
        UserManager.setNum(0);
        LocationClient.setLocation(null);
        PrincipalUtils.logout(app);
    }

    @Test
    public void aPushedNewCustomerNoticeForTheSignedInBossShowsAsANotification() {
        EnterpriseUserVo boss = new EnterpriseUserVo();
        boss.setId(BOSS);
        boss.setEnterprise("e0000000000000000000000000000001");
        boss.setRole(EnterpriseUser.Role.boss);
        boss.setName("王老板");
        boss.setAppAccessToken("0123456789abcdef0123456789abcdef");
        boss.setAppLoginAuthorization(LoginAuthorization.mgmtApp);
        // The user is saved before the receiver is set up, so the receiver's addressee check sees
        // this boss.
        PrincipalUtils.save(app, boss, false);
        // With the counter at zero, the one notice that shows brings both the notification number
        // and the badge count to 1.
        UserManager.setNum(0);
        // setupService builds the receiver and runs its onCreate, as the system would before
        // delivering messages.
        PushReceiver receiver = Robolectric.setupService(PushReceiver.class);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // A notice meant for another user shows nothing.
        push(receiver, "{\"status\":128,\"content\":\"e1000000000000000000000000000009\",\"id\":\"c9\",\"type\":\"customer\",\"title\":\"幸福超市\"}");
        // Status, id, type and title match the next push; only the content id differs, so this
        // isolates the check on the addressee.
        assertEquals(0, notifications.getAllNotifications().size());

        push(receiver, "{\"status\":128,\"content\":\"" + BOSS + "\",\"id\":\"c9\",\"type\":\"customer\",\"title\":\"幸福超市\"}");

        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        Notification notice = shown.get(0);
        // The pushed title is set inside the fixed message text shown on the notification.
        assertEquals("已成功添加新客户[幸福超市],请及时审核!", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, notice.number);
        // getSavedIntent unwraps the PendingIntent to show what tapping the notice opens: customer
        // details for the pushed id, with the int extra type.
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(CustomerDetailsActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("c9", opens.getStringExtra("id"));
        assertEquals(53, opens.getIntExtra("type", 0));
        // Only the last broadcast is read, so broadcasts sent earlier in the test do not matter.
        Intent badge = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(1, badge.getIntExtra("badge_count", 0));
    }

    @Test
    public void aLocationFixGivesAMapLocationAndNoFixFails() {
        // Slot 0 takes the MapLocation from succeed and slot 1 the message from failed; an array
        // lets the anonymous callback write values the test reads.
        final Object[] reported = new Object[2];
        NewLocationUtils locationUtils = new NewLocationUtils(app);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void succeed(BDLocation bdLocation, MapLocation mapLocation) {
                reported[0] = mapLocation;
            }

            @Override
            public void failed(String msg) {
                reported[1] = msg;
            }
        });

        // Constructed with latitude 39.9087 and longitude 116.3975; the asserts below show the
        // MapLocation turning them into strings with the same digits, longitude in getLongitude
        // and latitude in getDimension.
        LocationClient.setLocation(new BDLocation(39.9087, 116.3975, "北京市东城区东长安街"));
        locationUtils.start();
        // Idling the main looper runs the callback the start posted, so the results are in place
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        MapLocation location = (MapLocation) reported[0];
        assertEquals("116.3975", location.getLongitude());
        assertEquals("39.9087", location.getDimension());
        assertEquals("北京市东城区东长安街", location.getLocation());
        assertNull(reported[1]);

        // Without a canned location the second start must reach failed. Slot 0 still holds the
        // first result, so only slot 1 is checked.
        LocationClient.setLocation(null);
        locationUtils.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reported[1] != null);
    }

    /**
     * Encodes the payload as UTF-8 bytes in a transmit message for this app's package and hands it
     * straight to the receiver.
     */
    private void push(PushReceiver receiver, String payload) {
        receiver.onReceiveMessageData(app, new GTTransmitMessage("app", "task", "message",
                payload.getBytes(StandardCharsets.UTF_8), app.getPackageName(), "client"));
    }
}
