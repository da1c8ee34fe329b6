// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils.http;

/** Stand-in for xUtils 2's ResponseInfo: the result of a successful request. */
public class ResponseInfo<T> {

    /** The body as a String for send(), the written File for download(). */
    public final T result;

    /**
     * Only the result is held here; xUtils 2's ResponseInfo also carries the status code and
     * headers.
     */
    public ResponseInfo(T result) {
        this.result = result;
    }
}
