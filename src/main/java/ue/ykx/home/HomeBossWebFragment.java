/*
 * Shows a server report page in a WebView inside a fragment, with JavaScript on and a
 * getDataByDate bridge object handed to the page. onCreateView inflates the layout, and initViews
 * finds the views and builds the error-view manager. initWebView then sets up the WebView, calls
 * initReportIndex to load with an Authorization header, and installs a client. That client toggles
 * the loading dialog and the override view per page and swaps in a retry view on errors. The
 * lifecycle overrides wrap each super call in begin and end tracing calls.
 */
package ue.ykx.home;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.util.HashMap;
import java.util.Map;

import ue.core.common.constant.Urls;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.R;
import ue.ykx.base.BaseActivity;
import ue.ykx.customer.GetDataByDate;
import ue.ykx.util.LoadErrorViewManager;

@NBSInstrumented
public class HomeBossWebFragment extends BaseActivity.BaseFragment implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private View rootView;
    private LoadErrorViewManager loadErrorManager;

    private WebView webView;
    private TextView homeOverrideView;

    /**
     * Filled by addAuthorizationHeader and sent with the load in initReportIndex; the map lives as
     * long as the fragment, so a later call overwrites the same key rather than adding another.
     */
    private Map<String, String> httpHeaders = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Begin and end calls bracket all view setup, so the end call must stay after initWebView
        // for the trace to cover it.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "ue.ykx.home.HomeBossWebFragment", container);
        // rootView has to be assigned before initWebView, which builds the JavaScript bridge from
        // it.
        rootView = inflater.inflate(R.layout.fragment_boss_home_web, container, false);

        // initViews must run before initWebView, which reads the webView and loadErrorManager
        // fields it sets.
        initViews(rootView);
        initWebView();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "ue.ykx.home.HomeBossWebFragment");
        return rootView;
    }


    private void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.wv_report);
        homeOverrideView = (TextView) view.findViewById(R.id.tv_home_override);
        // The manager is given the WebView so its error view can be shown in relation to it on
        // load failure.
        loadErrorManager = new LoadErrorViewManager(getActivity(), view, webView);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setUserAgentString(HttpUtils.getUserAgent(getApplication()));
        // Must be on for the page to reach the getDataByDate object registered next.
        settings.setJavaScriptEnabled(true);
        // Page scripts reach this GetDataByDate instance, built on the fragment's root view, under
        // the global name getDataByDate.
        webView.addJavascriptInterface(new GetDataByDate(rootView), "getDataByDate");
        initReportIndex();
        // Local alias of the field, captured by the retry listener below and passed when
        // installing the client.
        WebView webView = this.webView;

        NBSWebViewClient webViewClient = new NBSWebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stopping and clearing first keeps the failed page's partial content from staying
                // behind the error view.
                view.stopLoading();
                view.clearView();
                loadErrorManager.show(getString(R.string.network_req_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        // Shown again before retrying; onPageFinished hides it once the reload
                        // completes.
                        homeOverrideView.setVisibility(View.VISIBLE);
                        // 重试
                        webView.reload();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to the app's server load inside this same WebView; any other link goes to
                // the browser, away from the getDataByDate bridge. True is returned either way.
                if (Uri.parse(Urls.SCHEME_AUTHORITY).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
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
                // Runs for every page start, including in-WebView link loads from
                // shouldOverrideUrlLoading, and is matched by dismissLoading in onPageFinished.
                showLoading(R.string.common_loading);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoading();
                // Hides the override view that the retry handler made visible.
                homeOverrideView.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        };
        if (!(webView instanceof WebView)){
            webView.setWebViewClient(webViewClient);
        } else {
            // Installs the client through the tracing helper so page loads are recorded.
            NBSWebLoadInstrument.setWebViewClient(webView, webViewClient);
        }
    }

    public void initReportIndex() {
        webView.setVisibility(View.VISIBLE);

        // The header has to be in the map before loadUrl, since the map is read when the request
        // is made.
        addAuthorizationHeader();

        webView.loadUrl(null, httpHeaders);
        // History is cleared a second later rather than at once, which gives the load started
        // above time to begin first.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        }, 1000);

    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void addAuthorizationHeader() {
        // getActivity() is used here, so this only works while the fragment is attached to an
        // activity.
        String mAccessToken = PrincipalUtils.getAccessToken(getActivity().getApplicationContext());
        // With no token the map is left as it was, so the page loads without this header unless an
        // earlier call stored one.
        if (mAccessToken != null) {
            httpHeaders.put("Authorization", "Bearer " + mAccessToken);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the end call follows it, so the whole creation
        // step is timed.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        // Reports the pause together with whether the fragment is still visible, before the
        // superclass pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume and start are each bracketed the same way, with begin before and end after the
        // super call.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "ue.ykx.home.HomeBossWebFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "ue.ykx.home.HomeBossWebFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "ue.ykx.home.HomeBossWebFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "ue.ykx.home.HomeBossWebFragment");
    }

}
