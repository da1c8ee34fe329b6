// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils.exception;

/** Stand-in for xUtils 2's HttpException: a failed request (an HTTP error status or an I/O error). */
public class HttpException extends Exception {

    /**
     * The HTTP status stays only in the message; xUtils 2 also has getExceptionCode().
     */
    public HttpException(String msg) {
        super(msg);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
