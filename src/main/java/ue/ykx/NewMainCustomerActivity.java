/*
 * Hosts the customer web app in a WebView wired to a native JavaScript bridge. initWebView
 * configures caching and scripting and exposes a JsInterface object to page scripts. It then
 * installs a client that keeps same-host links inside the WebView and sends all others to an
 * external app, and loads the start page. The back key is handed to the page: a script reports
 * whether it can step back, and the answer decides between page history and closing the screen.
 * The current instance is kept in a static field and the exit decision in a public flag.
 */
package ue.ykx;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import org.apache.commons.lang3.StringUtils;

import ue.ykx.base.BaseActivity;
import ue.ykx.other.carrequiregoods.JsInterface;

@NBSInstrumented
public class NewMainCustomerActivity extends BaseActivity {
    private WebView webView;
    private String customerUrl;
    private JsInterface app;
    /**
     * Set in onCreate to the most recently created instance, giving other code a static handle to
     * this screen.
     */
    public static Activity INSTANCE;
    public NBSTraceUnit _nbs_trace;
    /**
     * Set by the back-key callback: false when the page stepped back in its own history, true when
     * the screen is finishing.
     */
    public boolean isLogOut = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main_customer);
        initWebView();
        INSTANCE=this;
        NBSAppInstrumentation.activityCreateEndIns();
    }
    /**
     * 网页视图初始化
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_main_customer);
        app = new JsInterface(this);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // App cache limit of 1024 * 1024 * 16 bytes, that is 16 MB, stored in the app's private
        // cache directory.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 16);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        //设置App的Js监听器
        webView.addJavascriptInterface(app, "myjs");
        NBSWebLoadInstrument.setWebViewClient(webView, new NBSWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 与customerUrl同一主机的页面在WebView中打开，其他链接交给浏览器，不让外站调用myjs
                if (Uri.parse(customerUrl).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // 没有可处理该链接的应用
                    }
                }
                // Always true, so the WebView never follows a link on its own; same-host pages are
                // loaded explicitly above and every other link leaves the WebView.
                return true;
            }
        });
        // customerUrl is assigned only after the client is installed, which works because
        // shouldOverrideUrlLoading reads it only for navigations that start after the loadUrl
        // below.
        customerUrl = "https://customer.example/customer_app/index.html";
        webView.loadUrl(customerUrl);
    }
    /**
     * evaluateJavascript needs API level 19.
     */
    @TargetApi(19)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Runs isQuit in the page asynchronously; the result arrives later in the callback, so
            // the back decision is made there, not in this method.
            webView.evaluateJavascript("javascript:isQuit()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // The callback receives the result as JSON, so a returned string back arrives
                    // quoted, as "back" of length 6, and substring(1, 5) strips the quotes; any
                    // other result, including null or empty, finishes the screen.
                    if (StringUtils.isNotEmpty(value) && value.length() >= 5 && "back".equals(value.substring(1, 5))) {
                        webView.loadUrl("javascript:historyBack()");
                        isLogOut = false;
                    } else {
                        isLogOut = true;
                        finish();
                    }
                }
            });
            // For the back key the superclass handler is skipped, so stepping back or closing
            // depends only on the callback above.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onRestart() {
        // Lifecycle overrides wrap the superclass call in tracing hooks and add no screen logic.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    
    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    
    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
