// Stand-in for the xUtils HTTP library's request type (com.lidroid.xutils, not served by any
// registry): only its method enum is used by the app.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    private HttpRequest() {
    }
}
