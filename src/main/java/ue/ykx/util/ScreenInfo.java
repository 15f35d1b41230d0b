/*
 * Reads screen values once, in a static initializer, on first use of the class. Width and height
 * are the real display size from the application context, or the system resource metrics when that
 * context is null. Density feeds dpCpx, and the status bar height comes from the android dimen
 * resource, or 0 when the resource is absent. These constants stay fixed afterwards, while
 * getScreenWidth measures again on each call.
 */
package ue.ykx.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import ue.ykx.YkxApplication;

/**
 * 屏幕尺寸：宽、高（像素）取自显示屏的真实尺寸，状态栏高度取自系统资源；dp 按屏幕密度换算成像素。
 */
public class ScreenInfo {

    public static final int WIDTH;
    public static final int HEIGHT;
    public static final int STATUS_BAR_HEIGHT;
    private static final float DENSITY;

    static {
        // The context is read on first use of the class, so a null application context at that
        // moment leaves system metrics in these constants.
        DisplayMetrics metrics = getRealMetrics(YkxApplication.getContext());
        WIDTH = metrics.widthPixels;
        HEIGHT = metrics.heightPixels;
        DENSITY = metrics.density;
        Resources system = Resources.getSystem();
        int statusBarId = system.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, and the fallback height is then 0.
        STATUS_BAR_HEIGHT = statusBarId > 0 ? system.getDimensionPixelSize(statusBarId) : 0;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        if (context == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the full display, including areas taken by system bars.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * dp 转像素，四舍五入。
     */
    public static int dpCpx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; e.g. 10 dp at density 2.75 is
        // 27.5, plus 0.5 gives 28.
        return (int) (dp * DENSITY + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }
}
