// Stand-in for the xUtils HTTP library's exception (com.lidroid.xutils, not served by any registry).
// A reply with an error status carries the status line's reason phrase as its message (so a 401
// reads "Unauthorized"); a connection failure carries the I/O error as its cause.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
