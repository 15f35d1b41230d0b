/*
 * Debounces clicks: onClick forwards a click to onMultiClick only when at least one second of
 * elapsed realtime has passed since the last forwarded click, and ignored clicks do not restart
 * that wait.
 */
package ue.ykx.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：距上次有效点击不足 MIN_CLICK_DELAY_TIME 毫秒的点击被忽略。
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        // elapsedRealtime does not jump when the user changes the wall clock.
        long now = SystemClock.elapsedRealtime();
        // Zero means nothing has been forwarded yet, so the first click always passes; e.g.
        // forwarded at 5000 ms, ignored at 5800, forwarded at 6000.
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
