/*
 * Sets or clears the unread count on the launcher icon. setBadgeCount broadcasts the count with
 * the package and launcher activity names, for launchers that listen for BADGE_COUNT_UPDATE. On
 * devices whose manufacturer matches the string checked below, it also posts or cancels a
 * notification carrying the count. resetBadgeCount sets the count to zero and then cancels the
 * app's notifications.
 */
package ue.ykx.util;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ue.ykx.R;

/**
 * 桌面图标角标：以 BADGE_COUNT_UPDATE 广播通知桌面；小米桌面的角标只随通知显示，故另发一条带数量的通知.
 */
public class BadgeUtils {

    /**
     * Notification id of the badge notice on xiaomi launchers.
     */
    private static final int BADGE_NOTIFICATION_ID = 0x7f19;

    public static void setBadgeCount(Context context, int count, int iconResId) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // May be null when the package has no launch activity.
        intent.putExtra("badge_count_class_name", getLauncherClassName(context));
        context.sendBroadcast(intent);

        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A count of zero or less removes the notification instead of posting one.
            if (count > 0) {
                manager.notify(BADGE_NOTIFICATION_ID, NotificationUtil.builder(context, iconResId)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.a19_badge_notice, count))
                        .setNumber(count)
                        .setAutoCancel(true)
                        .build());
            } else {
                manager.cancel(BADGE_NOTIFICATION_ID);
            }
        }
    }

    /**
     * 清除角标，连同带数量的通知（从 Android 8 起桌面角标随通知显示）
     */
    public static void resetBadgeCount(Context context, int iconResId) {
        setBadgeCount(context, 0, iconResId);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the badge notice.
        manager.cancelAll();
    }

    private static String getLauncherClassName(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher entry there is no class name to report.
        if (launchIntent == null) {
            return null;
        }
        ComponentName component = launchIntent.getComponent();
        return component != null ? component.getClassName() : null;
    }
}
