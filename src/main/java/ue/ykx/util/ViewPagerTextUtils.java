/*
 * Cycles a list of strings through a TextSwitcher on a six-second Timer and forwards taps on the
 * switcher to one static listener with the shown index. The single shared instance keeps the list,
 * switcher and a running counter. setText binds these, optionally installs the view factory and
 * animations, and restarts the timer. Each timer tick posts a message to a Handler, which updates
 * the text on the handler's thread. onDestroy cancels the timer, clears pending messages and
 * releases the list, switcher and listener.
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

import ue.ykx.R;

public class ViewPagerTextUtils {
    private final static ViewPagerTextUtils instance = new ViewPagerTextUtils();
    private Timer timer;
    /**
     * Counts texts shown across calls. setText never resets it, so with four items and i at 6 the
     * next text shown is item 2.
     */
    private int i = 0;
    private int position = 0;
    private static OnClickListener listener;
    private List<String> list;
    private ViewGroup parentView;
    private TextSwitcher textSwitcher;

    private ViewPagerTextUtils() {
    }

    public static ViewPagerTextUtils getInstance() {
        return instance;
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Checking both the list and the switcher lets messages that arrive after onDestroy
            // pass through harmlessly.
            if (list != null && list.size() > 0 && textSwitcher != null) {
                textSwitcher.setText(list.get(i % list.size()));
                ++i;
                position = msg.arg1;
                // Re-registered on each tick so a tap reports the current position. The static
                // listener is read only when the tap happens.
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
        // A null activity skips the factory and animations, leaving whatever the switcher already
        // has, while the text still rotates.
        if (activity != null) {
            this.textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    return LayoutInflater.from(activity).inflate(R.layout.hometextsitcher_textview, parentView);
                }
            });
            this.textSwitcher.setInAnimation(activity, R.anim.anim_right_in);
            this.textSwitcher.setOutAnimation(activity, R.anim.anim_left_out);
        }
        // A null or empty list leaves any existing timer untouched and starts no new one.
        if (list == null || list.size() == 0) {
            return;
        }

        // Stopping the old timer first keeps two tasks from posting ticks at the same time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(1);
                // Only arg1 is read by the handler. The what value is overwritten and otherwise
                // unused.
                msg.arg1 = i % list.size();
                msg.what = 106;
                handler.sendMessage(msg);
            }
        }, 0, 6000);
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
