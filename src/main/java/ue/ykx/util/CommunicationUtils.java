/*
 * Static helpers that pass a phone number to the system through implicit intents. One opens an SMS
 * compose screen using an smsto: URI; the other opens the dialer with a tel: URI without placing
 * the call.
 */
package ue.ykx.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommunicationUtils {
    /**
     * 向某人发送短信
     */
    public static void sendSMS(Context context, String phone) {
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        context.startActivity(intent);
    }

    /**
     * 拨打电话（转到拨号界面）
     */
    public static void call(Context context, String number) {
        Uri uri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
    }
}
