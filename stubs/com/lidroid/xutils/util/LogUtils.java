// Stand-in for the xUtils library's LogUtils (com.lidroid.xutils, not served by any registry):
// writes to the platform log under the calling class's simple name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void w(String content, Throwable tr) {
        Log.w(callerTag(), content, tr);
    }

    public static void wtf(String content, Throwable tr) {
        Log.wtf(callerTag(), content, tr);
    }

    private static String callerTag() {
        // [0] getStackTrace, [1] callerTag, [2] w/wtf, [3] the caller
        String className = Thread.currentThread().getStackTrace()[3].getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
