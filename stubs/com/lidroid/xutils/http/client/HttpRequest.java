// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils.http.client;

/** Stand-in for xUtils 2's HttpRequest: only its HttpMethod enum is used. */
public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only GET and POST exist here; xUtils 2 also lists PUT, DELETE, HEAD and others.
         */
        GET, POST
    }
}
