/*
 * Converts between pixels and dp or sp using the application context's density and scaledDensity,
 * rounding to the nearest integer by adding 0.5 before truncating.
 */
package ue.ykx.util;

import ue.ykx.YkxApplication;

/**
 * 尺寸工具
 *
 */
public class DisplayUtils {
    public static int px2dp(float pxValue) {
        final float scale = YkxApplication.getContext().getResources().getDisplayMetrics().density;
        // For example, 301 px at density 3.0 gives 100.33 + 0.5 = 100.83, which truncates to 100.
        // A negative input is truncated toward zero.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dp2px(float dpValue) {
        final float scale = YkxApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2sp(float pxValue) {
        final float fontScale = YkxApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(float spValue) {
        final float fontScale = YkxApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
