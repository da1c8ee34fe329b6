// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a small working replacement of the members the app calls.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Stand-in for xUtils 2's RequestCallBack: HttpUtils calls these on the main thread. */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    /**
     * There is no onCancelled here, unlike xUtils 2, so a cancelled request gets no callback.
     */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is the response body when the server sent one, else the exception message. */
    public abstract void onFailure(HttpException error, String msg);
}
