/*
 * Shows a web page in a WebView for one of several flows, chosen by the launching Intent: "url" is
 * the page address and "title" is a string resource id that both labels the screen and selects
 * behaviour. onCreate builds the views, then installs a WebViewClient that keeps same-host links
 * in the view, reacts to completion and return pages, and shows an error view when a load fails.
 * It then loads the page, adding a bearer token header for two titles. The loadFailed flag is set
 * by the error callback and cleared on each page start. The back button and back key read it
 * before handing the enterprise registration page a JavaScript back() call.
 */
package ue.ykx;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ue.core.common.constant.Urls;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.GetDataByDate;
import ue.ykx.util.LoadErrorViewManager;

/**
 * 注册
 */
@NBSInstrumented
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

     public NBSTraceUnit _nbs_trace;
     /**
      * String resource id from the "title" extra, 0 when absent; it sets the screen title and
      * decides both the auth header in onCreate and whether goBack returns a result.
      */
     private int title;
     private String url;
     private WebView webView;
     private TextView overrideTip;
     private ImageView backButton;
     /**
      * Text after the first "=" of a completion page URL, set in onPageStarted and returned by
      * goBack.
      */
     private String phoneNumber;
     /**
      * True from a load error until the next onPageStarted; lets the back handlers close the
      * screen when the registration page failed to load.
      */
     private boolean loadFailed = false;
     private LoadErrorViewManager errorView;
     /**
      * Extra headers for the first load only; filled by addAuthHeader and left empty for other
      * titles, and pages opened later through shouldOverrideUrlLoading load without them.
      */
     private Map<String, String> headers = new HashMap<String, String>();

     @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getIntExtra("title", 0);

        // initView must run first, because initWebView's callbacks use overrideTip, and the title
        // it sets comes from the extra read just above.
        initView();
        initWebView();

        // Only the customer rank and shipment collect pages get the Authorization header; if no
        // token is stored the map stays empty and the load matches the plain one.
        if (title == R.string.customer_rank || title == R.string.shipment_collect) {
            addAuthHeader();
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.wv_register);
        errorView = new LoadErrorViewManager(this, webView);

        // The app's user agent and JavaScript let the page run its scripts and call the native
        // object registered next under the name "getDataByDate".
        webView.getSettings().setUserAgentString(HttpUtils.getUserAgent(getApplication()));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new GetDataByDate(), "getDataByDate");
        NBSWebLoadInstrument.setWebViewClient(webView, new NBSWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages of the host this screen loaded stay here; other links go to the browser,
                // away from the getDataByDate bridge.
                if (Uri.parse(RegisterActivity.this.url).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                    // Loading in the same view and returning true keeps same-host navigation here
                    // instead of letting the system choose a handler.
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // 没有可处理该链接的应用
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailed = false;
                // A "?" after index 0 marks a query string, and only such URLs are checked for
                // completion pages. Example: ".../register/complete.jhtml?m=123" gives phoneNumber
                // "123"; the value runs to the end of the URL, so a later "&x=1" would be kept in
                // it.
                if (url.indexOf("?") > 0) {
                    if (url.contains("/register/complete.jhtml")
                            || url.contains("/password/complete.jhtml")) {
                        phoneNumber = url.substring(url.indexOf("=") + 1);
                        // The completion page is never shown: the loading dialog and
                        // super.onPageStarted are skipped and the activity ends through goBack.
                        goBack();
                    } else {
                        showLoading(R.string.common_loading);
                        super.onPageStarted(view, url, favicon);
                    }
                } else if (url.contains("/register/return.jhtml")) { //注册页面，返回按钮，关闭页面
                    // The registration flow's return page closes the screen without setting a
                    // result.
                    finish();
                } else {
                    showLoading(R.string.common_loading);
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stopping and clearing the view hides the failed content before the custom error
                // view is shown over it.
                view.stopLoading();
                view.clearView();

                loadFailed = true;
                errorView.show(getString(R.string.network_req_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // Retry shows the tip again and reloads the current URL; onPageFinished
                        // hides the tip once that load ends.
                        overrideTip.setVisibility(View.VISIBLE);
                        webView.reload();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the retry tip and dismisses the loading dialog that onPageStarted showed
                // for this load.
                overrideTip.setVisibility(View.GONE);
                dismissLoading();
                super.onPageFinished(view, url);
            }
        });
    }

    private void initView() {
        overrideTip = (TextView) findViewById(R.id.tv_register_override);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        setTitle(title);
        showBackKey();
    }

    private void goBack() {
        // Only reset-password and enterprise-register callers get RESULT_OK with the phone number;
        // every other title finishes without a result.
        if (title == R.string.reset_password || title == R.string.enterprise_register) {
            Intent intent = new Intent();
            intent.putExtra("phoneNumber", phoneNumber);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.iv_back) {
            try {
                // On the enterprise registration page the page's own back() script handles
                // navigation, and anywhere else the button closes the screen. A
                // MalformedURLException from either address leaves the screen open.
                if (new URL(Urls.ENTERPRISE_REGESTER_URL).equals(new URL(webView.getUrl()))) {
                    if (loadFailed) {
                        finish();
                    }
                    webView.loadUrl("javascript: back()");
                } else {
                    finish();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Same rule as the back button. The key is consumed with true, but if an address
                // fails to parse, false is returned and the event does not reach the superclass.
                if (new URL(Urls.ENTERPRISE_REGESTER_URL).equals(new URL(webView.getUrl()))) {
                    if (loadFailed) {
                        finish();
                    }
                    webView.loadUrl("javascript: back()");
                } else {
                    finish();
                }
                return true;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 添加Authorization请求头
     */
    private void addAuthHeader() {
        // The header value is "Bearer " followed by the token; a null token adds nothing, so the
        // page is requested without authorization.
        String accessToken = PrincipalUtils.getAccessToken(getApplicationContext());
        if (accessToken != null) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
    }

    @Override
    protected void onRestart() {
        // The lifecycle overrides below only wrap the superclass call with instrumentation hooks
        // and add no screen logic.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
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
