/*
 * Rotates a list of strings through a TextSwitcher every six seconds and reports clicks on the
 * shown item to one static listener. A single shared instance holds the list, switcher and
 * counter. setText binds them and restarts a Timer whose background task posts messages to a
 * Handler, which changes the text on the handler's thread. onDestroy stops the timer, drops queued
 * messages and clears the references, including the listener.
 */
package ue.ykx.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections4.CollectionUtils;

import ue.ykx.R;

public class ViewPagerTextUtil {
    private final static ViewPagerTextUtil instance = new ViewPagerTextUtil();
    private static OnClickListener listener;
    private Timer timer;
    /**
     * Running count of texts shown. setText does not reset it, so a new list continues from i
     * modulo its size. For example, with i at 7 and three items, item 1 is shown.
     */
    private int i = 0;
    /**
     * Index handed to the listener. It is copied from the message's arg1, which the timer computed
     * from i just before posting, so it normally matches the text just shown.
     */
    private int position = 0;
    private List<String> list;
    private ViewGroup parentView;
    private TextSwitcher textSwitcher;

    private ViewPagerTextUtil() {
    }

    public static ViewPagerTextUtil getInstance() {
        return instance;
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // A null or empty list, as left by onDestroy, makes any still-queued message do
            // nothing.
            if (CollectionUtils.isNotEmpty(list)) {
                textSwitcher.setText(list.get(i % list.size()));
                ++i;
                position = msg.arg1;
                // The click handler is reinstalled on every tick so it reads the latest position.
                // The static listener is looked up at click time, so a listener set later still
                // receives clicks.
                textSwitcher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.onClick(position);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
            return false;
        }
    });

    public void setText(final Activity activity, TextSwitcher textSwitcher, final List<String> list) {
        this.list = list;
        this.textSwitcher = textSwitcher;
        parentView = null;
        this.textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                return LayoutInflater.from(activity).inflate(R.layout.hometextsitcher_textviews, parentView);
            }
        });
        this.textSwitcher.setInAnimation(activity, R.anim.anim_right_in);
        this.textSwitcher.setOutAnimation(activity, R.anim.anim_left_out);
        if (CollectionUtils.isNotEmpty(list)) {
            // Cancelling the previous timer stops the old list's task from posting alongside the
            // new one.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage(1);
                    // The handler reads only arg1, so the what value set next has no effect on
                    // display.
                    msg.arg1 = i % list.size();
                    msg.what = 106;
                    handler.sendMessage(msg);
                }
            }, 0, 6000);
        }
    }

    public static void setOnClickListener(OnClickListener onclickListener) {
        listener = onclickListener;
    }

    public interface OnClickListener {
        void onClick(int position);
    }

    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        list = null;
        textSwitcher = null;
        parentView = null;
        listener = null;
    }
}
