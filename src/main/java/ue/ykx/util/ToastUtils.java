/*
 * Shows toasts through one shared Toast that is reused for each short or long message, and
 * init(context) must run before the first show. Before each show, the toast's internal handler,
 * reached by reflection on the private mTN and mHandler fields, is replaced with a wrapper that
 * catches and prints exceptions raised while its messages are dispatched. showInitToast instead
 * builds a separate toast and keeps it visible for a chosen number of seconds by showing it again
 * on a Timer.
 */
package ue.ykx.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.ArrayUtils;

public class ToastUtils {
    private static Field tnField;

    private static Field handlerField;

    private static Context context;

    public static void init(Context context) {
        // Must run before any show method, since Toast.makeText uses this context.
        ToastUtils.context = context;
    }

    private static Toast currentToast;

    static {
        try {
            // If either field cannot be found, the error is printed and the field stays null;
            // wrapToastHandler then fails inside its own try, and the toast is shown without the
            // wrapper.
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void wrapToastHandler(Toast toast) {
        try {
            Object tn = tnField.get(toast);
            Handler preHandler = (Handler) handlerField.get(tn);
            // The wrapper still passes each message to the previous handler, so the toast behaves
            // as before apart from the caught exceptions.
            handlerField.set(tn, new SafelyHandlerWrapper(preHandler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示较长时间的消息
     */
    public static void showLong(String content) {
        showToast(content, Toast.LENGTH_LONG);
    }
    /**
     * 显示定位相关的短消息
     */
    public static void showLocation(String content) {
        showToast(content, Toast.LENGTH_SHORT);
    }


    /**
     * 显示较长时间的消息
     */
    public static void showLong(int resId) {
        showToastWithResId(resId, Toast.LENGTH_LONG);
    }

    /**
     * 显示短消息
     */
    public static void showShort(String content) {
        showToast(content, Toast.LENGTH_SHORT);
    }

    /**
     * 显示短消息
     */
    public static void showShort(int resId) {
        showToastWithResId(resId, Toast.LENGTH_SHORT);
    }


    private static void showToast(String content, int duration) {
        // The toast is created once with the first caller's duration. Later calls change only the
        // text, so that first duration stays in effect.
        if (currentToast == null) {
            currentToast = Toast.makeText(context, content, duration);
        } else {
            currentToast.setText(content);
        }
        wrapToastHandler(currentToast);
        currentToast.show();
    }

    private static void showToastWithResId(int resId, int duration) {
        if (currentToast == null) {
            currentToast = Toast.makeText(context, resId, duration);
        } else {
            currentToast.setText(resId);
        }
        wrapToastHandler(currentToast);
        currentToast.show();
    }

    public static void toastCancel() {
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    public static void showInitToast(String message, int... wastedSeconds) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);

        int seconds;
        if (ArrayUtils.isNotEmpty(wastedSeconds)) {
            // Values below 3 are raised to 3, and no argument gives 7: {1} gives 3000 ms, {10}
            // gives 10000 ms and none gives 7000 ms.
            seconds = wastedSeconds[0] < 3 ? 3 : wastedSeconds[0];
        } else {
            seconds = 7;
        }
        wrapToastHandler(toast);
        showMyToast(toast, seconds * 1000);
    }

    public static void showMyToast(final Toast toast, final int duration) {
        final Timer timer = new Timer();
        // Re-shows every 3500 ms so the toast stays up beyond one long display. The second
        // task cancels both the toast and this timer after duration ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3500);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, duration);
    }

    private static class SafelyHandlerWrapper extends Handler {
        private Handler wrappedHandler;

        SafelyHandlerWrapper(Handler wrappedHandler) {
            this.wrappedHandler = wrappedHandler;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage ends in handleMessage below, which forwards to the
                // original handler. Anything thrown there is printed instead of reaching the
                // looper.
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            wrappedHandler.handleMessage(msg);//需要委托给原Handler执行
        }
    }
}
