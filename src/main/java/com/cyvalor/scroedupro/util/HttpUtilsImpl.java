/*
 * Sends POST and GET requests through xUtils HttpUtils, using the name-value list given at
 * construction as the form body or query string, and passes the raw response text to a
 * ResponseCallBack. Each send method builds a new RequestParams and HttpUtils for its call, so the
 * only state the methods share is the params and mContext fields. On failure the message is read
 * by DataUtil for a "code" and a "msg" field. A code of 401 starts LoginActivity and does not call
 * fail; any other code shows the message as a toast when it is non-empty and then calls fail. The
 * log upload passes the caller's own RequestCallBack straight to the library and gets none of this
 * handling.
 */
package com.cyvalor.scroedupro.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.cyvalor.scroedupro.ui.LoginActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;

/**
 * httpUtility上层调用类
 */
public class HttpUtilsImpl {
    /**
     * Form body for the POST methods and query string for sendGetParameter; sendGet and
     * uploadLogFile never read it. It is null after the no-argument constructor, and
     * ParameterUtil.getParamters also returns null when no pair was added.
     */
    private List<NameValuePair> params;
    /**
     * Read only by sendGetParameter's failure handler; the other methods use the Context passed to
     * each call instead.
     */
    private Context mContext = null;

    /**
     * Leaves both params and mContext null.
     */
    public HttpUtilsImpl() {

    }

    public HttpUtilsImpl(Context mContext, List<NameValuePair> params) {
        this.mContext = mContext;
        this.params = params;
    }

    /**
     * With no Context stored, a failed sendGetParameter only reaches callback.fail, with no toast
     * and no login redirect.
     */
    public HttpUtilsImpl(List<NameValuePair> params) {
        this.params = params;
    }

    /**
     * 接受post参数类
     */
    public void sendPost(String url, final Context context, final ResponseCallBack callback) {
        // Posts params as the form body with no extra headers. On failure the context argument is
        // used for the redirect or the toast, so it must be non-null whenever callback is
        // non-null.
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(params);
        HttpUtils utils = new HttpUtils();
        // The send is asynchronous: the method returns at once and the overrides below run later,
        // as the request progresses.
        utils.send(HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // Forwards the start event so the caller can, for example, show progress before
                // any response arrives.
                super.onStart();
                if (callback != null) {
                    callback.onstart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (callback != null) {
                    String result = responseInfo.result;
                    Utils.log("result==" + result, 101);
                    callback.response(result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    int code = DataUtil.getIntegerData(msg, "code");
                    String data = DataUtil.getStringData(msg, "msg");
                    // On a 401 only the login screen opens; callback.fail is not called, so the
                    // caller gets no failure event.
                    if (code == 401) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        // An empty or missing message shows no toast, but fail is still called
                        // with that value.
                        if (!TextUtils.isEmpty(data)) {
                            Utils.showToast(context, data, Toast.LENGTH_SHORT);
                        }
                        callback.fail(data);
                    }
                }
            }
        });
    }

    /**
     * 接受post参数类
     */
    public void sendPost(String url, String accessToken, final Context context, final ResponseCallBack callback) {
        // Same as the first overload plus a JSON Accept header and a bearer token. For example,
        // accessToken "abc" gives the header "Authorization: Bearer abc".
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(params);
        requestParams.addHeader("Accept", "application/json");
        requestParams.addHeader("Authorization", "Bearer " + accessToken);
        HttpUtils utils = new HttpUtils();
        utils.send(HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onstart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (callback != null) {
                    String result = responseInfo.result;
                    callback.response(result);
                    Utils.log("result==" + result, 118);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    int code = DataUtil.getIntegerData(msg, "code");
                    String data = DataUtil.getStringData(msg, "msg");
                    if (code == 401) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        if (!TextUtils.isEmpty(data)) {
                            Utils.showToast(context, data, Toast.LENGTH_SHORT);
                        }
                        callback.fail(data);
                    }
                }
            }
        });
    }

    /**
     * 设置请求头参数
     */
    public void sendPost(String url, HashMap<String, String> mapHead, final Context context,
            final ResponseCallBack callback) {
        // mapHead must be non-null, because its entries are iterated directly.
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(params);
        requestParams.addHeader("Accept", "application/json");
        Iterator<Entry<String, String>> it = mapHead.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, String> entry = it.next();
            String key = entry.getKey();
            // Concatenating with "" turns a null map value into the text "null" rather than
            // throwing.
            String value = "" + entry.getValue();
            // The key "token" is turned into a bearer Authorization header and any other key is
            // sent as it is. For example, {"token":"t1","X-Id":"7"} sends "Authorization: Bearer
            // t1" and "X-Id: 7".
            if ("token".equals(key)) {
                requestParams.addHeader("Authorization", "Bearer " + value);
            } else {
                requestParams.addHeader("" + key, value);
            }
        }

        HttpUtils utils = new HttpUtils();
        utils.send(HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onstart();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (callback != null) {
                    String result = responseInfo.result;
                    callback.response(result);
                    Utils.log("result==" + result, 118);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    int code = DataUtil.getIntegerData(msg, "code");
                    String data = DataUtil.getStringData(msg, "msg");
                    if (code == 401) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        if (!TextUtils.isEmpty(data)) {
                            Utils.showToast(context, data, Toast.LENGTH_SHORT);
                        }
                        callback.fail(data);
                    }
                }
            }
        });
    }

    /**
     * 接受参数类
     */
    public void sendGet(String url, final Context context, final ResponseCallBack callback) {
        // Sends no body and does not read params, so any query must already be part of url. No
        // onStart is overridden here, so callback.onstart is never called for this GET.
        HttpUtils utils = new HttpUtils();
        // A cache expiry of 0 keeps xUtils from returning a cached response to a repeated GET on
        // the same URL.
        utils.configCurrentHttpCacheExpiry(0L);
        utils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (callback != null) {
                    String result = responseInfo.result;
                    callback.response(result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    int code = DataUtil.getIntegerData(msg, "code");
                    String data = DataUtil.getStringData(msg, "msg");
                    if (code == 401) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        if (!TextUtils.isEmpty(data)) {
                            Utils.showToast(context, data, Toast.LENGTH_SHORT);
                        }
                        callback.fail(data);
                    }
                }
            }
        });
    }

    /**
     * 给get请求发送参数
     */
    public void sendGetParameter(String url, final ResponseCallBack callback) {
        // Appends params to url as query-string pairs.
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter(params);
        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(0L);
        utils.send(HttpMethod.GET, url, requestParams, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (callback != null) {
                    String result = responseInfo.result;
                    callback.response(result);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // This uses the field mContext, not a parameter. An instance built without a
                // Context shows no toast and makes no login redirect; it only calls fail.
                if (callback != null && mContext != null) {
                    int code = DataUtil.getIntegerData(msg, "code");
                    String data = DataUtil.getStringData(msg, "msg");
                    if (code == 401) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        if (!TextUtils.isEmpty(data)) {
                            Utils.showToast(mContext, data, Toast.LENGTH_SHORT);
                        }
                        callback.fail(data);
                    }
                } else if (callback != null) {
                    // Without a stored Context the message is still read and passed to fail,
                    // whatever the code is, including 401.
                    callback.fail(DataUtil.getStringData(msg, "msg"));
                }
            }
        });
    }

    public void uploadLogFile(String name, String userName, final String url, final RequestCallBack<?> callback) {
        File logFile = new File(name);
        RequestParams params = new RequestParams();
        // Sends the file at path name as the multipart part "log_file", with the user name as a
        // second part, "UserName".
        params.addBodyParameter("log_file", new File(name));
        params.addBodyParameter("UserName", userName);
        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(20000L);

        // The caller's callback receives every event directly, without the 401 redirect, the toast
        // or the null checks that the other methods apply.
        utils.send(HttpMethod.POST, url, params, callback);
    }

    /**
     * Callers must implement onstart and response. fail only logs by default, and its argument may
     * be empty or null. Only the POST methods call onstart.
     */
    public static abstract class ResponseCallBack {
        protected abstract void onstart();

        protected abstract void response(String msg);

        protected void fail(String msg) {
            Utils.log("fail==" + msg, 101);
        }
    }
}
