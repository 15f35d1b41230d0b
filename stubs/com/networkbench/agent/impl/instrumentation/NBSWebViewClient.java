// Stand-in for the performance monitoring agent (com.networkbench, not served by any registry):
// a plain WebViewClient; the app's subclasses override what they need.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
