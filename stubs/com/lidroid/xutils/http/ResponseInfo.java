// Stand-in for the xUtils HTTP library's reply holder (com.lidroid.xutils, not served by any
// registry): what an asynchronous request hands to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
