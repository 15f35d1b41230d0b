/*
 * Posts system notifications for push messages that open CustomerDetailsActivity with a customer
 * id. Both public methods build that intent and pass it to notify; the boss variant also adds the
 * APPROVED type extra. notify wraps the intent in a PendingIntent, builds the notice through
 * builder and posts it. builder creates the app's notice channel on Android 8 and later when the
 * channel is missing.
 */
package ue.ykx.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ue.ykx.R;
import ue.ykx.customer.CustomerDetailsActivity;

/**
 * 推送消息的系统通知：点开进入消息所指客户的详情.
 */
public class NotificationUtil {

    /**
     * The channel is looked up by this id, so a different id would make builder create a second
     * channel next to the first.
     */
    private static final String CHANNEL_ID = "ykx_notice";

    /**
     * 新客户审核通过的通知（业务员），点开进入客户详情
     */
    public static void showNotification(Context context, int num, String id, String type, String content) {
        Intent intent = new Intent(context, CustomerDetailsActivity.class);
        intent.putExtra("id", id);
        notify(context, num, type, content, intent);
    }

    /**
     * 新客户待审核的通知（老板），点开进入客户申请的审核详情
     */
    public static void showBossNotification(Context context, int num, String id, String type, String content) {
        Intent intent = new Intent(context, CustomerDetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", Common.APPROVED);
        notify(context, num, type, content, intent);
    }

    /**
     * Each notice is kept under its own number (num counts the unread notices), grouped by the
     * message type as the tag. The number also feeds the launcher badge.
     */
    private static void notify(Context context, int num, String type, String content, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23, and recent Android versions require PendingIntents to
        // state whether they are mutable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // num doubles as the request code, so different numbers keep separate PendingIntents with
        // their own id extras, while a repeated number has its extras overwritten because of
        // FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, num, intent, flags);
        Notification notification = builder(context, R.mipmap.icon_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setTicker(content)
                .setNumber(num)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The system keys a notice by tag and id, so posting type "x" with num 3 twice leaves a
        // single notice showing the newer content.
        manager.notify(type, num, notification);
    }

    /**
     * A builder on the app's notice channel (created on first use from Android 8).
     */
    static Notification.Builder builder(Context context, int iconResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created only when missing, so an existing channel keeps its settings.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.message_notice), NotificationManager.IMPORTANCE_DEFAULT));
            }
            return new Notification.Builder(context, CHANNEL_ID).setSmallIcon(iconResId);
        }
        // Versions before Android 8 have no channels, so the channel-less constructor is used.
        return new Notification.Builder(context).setSmallIcon(iconResId);
    }
}
