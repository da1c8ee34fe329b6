// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils 2's HttpUtils: sends requests over HttpURLConnection on a worker thread and
 * calls back on the main thread (see HttpHandler). There is no response cache.
 */
public class HttpUtils {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    /** Nothing is cached, so there is no expiry to set. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /** The result is the response body as a String. */
    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack, null);
        POOL.execute(handler);
        return handler;
    }

    /** GETs url into the file target (parent directories are created); the result is that File. */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(HttpMethod.GET, url, null, callBack, new File(target));
        POOL.execute(handler);
        return handler;
    }
}
