/*
 * Shows a help page in an embedded WebView and keeps navigation to the help site inside it.
 * onCreate sets the title and back key, then initWebView configures zoom, JavaScript and a
 * JsInterface bridge, installs a client that routes each link, and loads one of two help pages
 * chosen by the user's login authorization. Links whose scheme and authority match
 * Urls.SCHEME_AUTHORITY load in place, and any other link is handed to an external app. The back
 * key closes the screen, and the lifecycle overrides wrap each super call in tracing calls.
 */
package ue.ykx.me;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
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

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.constant.Urls;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.carrequiregoods.JsInterface;

@NBSInstrumented
public class HelpActivity extends BaseActivity
{
	public NBSTraceUnit _nbs_trace;
	private WebView webView;
	private JsInterface app;
	private String helpUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate so the trace covers layout inflation and WebView
		// setup, and activityCreateEndIns closes it after both init steps.
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		initWebView();
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	private void initView() {
		setTitle(R.string.title_help);
		showBackKey();
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebView() {
		webView= (WebView) findViewById(R.id.wv_help);
		app = new JsInterface(this);
		//设置支持缩放
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(new WebChromeClient());
		//支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		
		// Pages loaded here can reach the JsInterface instance from script under the name myjs,
		// which needs JavaScript enabled above.
		webView.addJavascriptInterface(app, "myjs");
		// Returning true from shouldOverrideUrlLoading stops the WebView loading the link itself,
		// so help-site links are loaded explicitly and all other links are sent out through an
		// ACTION_VIEW intent.
		NBSWebViewClient client = new NBSWebViewClient() {
             @Override
             public boolean shouldOverrideUrlLoading(WebView view, String url) {
                     if (isHelpSiteUrl(url)) {
                             view.loadUrl(url);
                             // 表示想要浏览器在当前窗口打开,即Webview中
                             return true;
                     }
                     try {
                             // If no installed app handles the link, the exception is swallowed
                             // and the current page stays on screen.
                             startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                     } catch (ActivityNotFoundException e) {
                             // 没有可处理该链接的应用
                     }
                     return true;
             }
        };
		if (!(webView instanceof WebView)) {
			webView.setWebViewClient(client);
		} else {
			// The client is installed through the instrumentation helper rather than directly, so
			// page loads are traced as well as routed.
			NBSWebLoadInstrument.setWebViewClient(webView, client);
		}
		
		// Users with the mgmtApp authorization get the boss help page; every other user gets the
		// salesman page.
		if (PrincipalUtils.isLoginAuthorizationIn(this, LoginAuthorization.mgmtApp)) {
			helpUrl = Urls.SCHEME_AUTHORITY + "/help_document/boss.jhtml";
		} else {
			helpUrl = Urls.SCHEME_AUTHORITY + "/help_document/saleman.jhtml";
		}

		//加载需要显示的网页
		webView.loadUrl(helpUrl);
	}

	/**
	 * Host parts are compared case-insensitively and path and query are ignored, so any page on
	 * the same scheme and authority counts. A different port or user info changes the authority,
	 * so such a link is treated as external. If the base lacks a scheme or authority, every link
	 * is external.
	 */
	private boolean isHelpSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(Urls.SCHEME_AUTHORITY);
		String scheme = base.getScheme();
		String authority = base.getAuthority();
		return scheme != null && authority != null
				&& scheme.equalsIgnoreCase(target.getScheme())
				&& authority.equalsIgnoreCase(target.getAuthority());
	}

	//捕获返回键，关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
		// Back finishes the activity directly, so pages opened inside the WebView are not stepped
		// back through one by one.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Each lifecycle override brackets its super call with begin and end tracing calls.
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
