// Stand-in for the share SDK (com.umeng.socialize, not served by any registry):
// holds the application context, taken from the running application when first read.
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {

    public static Context context = currentApplication();

    private DeviceConfig() {
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
