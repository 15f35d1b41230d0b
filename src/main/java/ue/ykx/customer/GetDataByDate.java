/*
 * Keeps a reference to the report WebView found inside a given view, and exposes reloadByDate,
 * which JavaScript in a WebView can call with a start and an end value.
 */
package ue.ykx.customer;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ue.ykx.R;

/**
 * JavaScript interface exposed to the report WebView.
 */

public class GetDataByDate {
    private WebView webView = null;
    public GetDataByDate() {

    }
    public GetDataByDate(View v) {
        // Looks up wv_report beneath v. The no-argument constructor leaves webView null.
        webView = (WebView) v.findViewById(R.id.wv_report);
    }
    @JavascriptInterface
    public void reloadByDate(long start, long end) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }
}
