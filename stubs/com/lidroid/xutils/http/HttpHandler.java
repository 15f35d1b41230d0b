// Stand-in for the xUtils HTTP library's handle of an asynchronous request (com.lidroid.xutils,
// not served by any registry). The app only receives it; the request runs on a background thread.
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
