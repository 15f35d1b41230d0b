/*
 * Calls searchKeyWord on the Handler's thread after a delay read from shared preferences, with 900
 * ms as the fallback. The first text change starts a sleeping worker thread. Changes made while it
 * sleeps only replace mKeyword, so searchKeyWord gets the newest text once, delayTime ms after
 * that first change. Empty text is passed on as null.
 */
package ue.ykx.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ue.core.common.util.SharedPreferencesUtils;

public abstract class SearchKeyWordListener extends YkxTextWatcher {
    private long delayTime = 900;
    private String mKeyword;
    private volatile Thread thread;
    private Handler handler;

    public SearchKeyWordListener(Context context) {
        delayTime = SharedPreferencesUtils.getInt(context, "delayed_time", "delayed_time_select", 900);
        // The Handler is built without an explicit Looper, so it binds to the constructing
        // thread's Looper and searchKeyWord runs there, not on the worker.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.what == -1) {
                    searchKeyWord(mKeyword);
                }
            }
        };
    }

    @Override
    public void input(String keyword, int start, int before, int count) {
        if (keyword.length() > 0)
            mKeyword = keyword;
        else
            mKeyword = null;

        if (thread == null) {
            thread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(delayTime);
                        handler.sendEmptyMessage(-1);
                        thread = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }

    public abstract void searchKeyWord(String keyword);

}
