/*
 * Makes an activity's status bar translucent on API 19 and later, and tints the area behind it
 * with the system_status_bar colour through SystemBarTintManager.
 */
package ue.ykx.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import ue.ykx.R;

public class SystemBarUtils {

    public static void initSystemBar(Activity activity) {
        // The translucent flag exists only from KITKAT, hence the guard; the tint step runs on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusFlag(activity, true);//透明状态栏
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);// enable status bar tint
        tintManager.setStatusBarTintResource(R.color.system_status_bar);//通知栏所需颜色
    }

    @TargetApi(19)
    private static void setTranslucentStatusFlag(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changes to the window attributes take effect only once they are passed back through
        // setAttributes.
        win.setAttributes(winParams);
    }
}
