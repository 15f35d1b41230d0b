// Stand-in for the xUtils library's OtherUtils (com.lidroid.xutils, not served by any registry):
// finds the stack frame of the code that called the logging method.
package com.lidroid.xutils.util;

public class OtherUtils {

    private OtherUtils() {
    }

    /**
     * Frames: [0] Thread.getStackTrace, [1] this method, [2] the logging method, [3] its caller.
     */
    public static StackTraceElement getCallerStackTraceElement() {
        return Thread.currentThread().getStackTrace()[3];
    }
}
