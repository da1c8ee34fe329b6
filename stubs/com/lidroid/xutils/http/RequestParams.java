// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils 2's RequestParams: headers, query-string and body parameters of one request.
 * HttpHandler sends the body as a set entity, as multipart/form-data when a File was added, or else
 * as a UTF-8 form.
 */
public class RequestParams {

    final List<NameValuePair> headers = new ArrayList<NameValuePair>();
    final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    HttpEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    /**
     * Only the list form exists here; xUtils 2 also has addQueryStringParameter(name, value).
     */
    public void addQueryStringParameter(List<NameValuePair> params) {
        if (params != null) {
            queryParams.addAll(params);
        }
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public void addBodyParameter(List<NameValuePair> params) {
        if (params != null) {
            bodyParams.addAll(params);
        }
    }

    /** Replaces the body parameters as the request body. */
    public void setBodyEntity(HttpEntity entity) {
        bodyEntity = entity;
    }
}
