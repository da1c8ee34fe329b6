/*
 * Sets up a WebView with JavaScript and DOM storage enabled and forwards its page events to a
 * single MyWebViewListener. A navigation whose URL contains "data=" is reported before the page
 * loads it, a finished page calls onLoadComplete, and alert() text goes to onJsAlertResult with no
 * dialog shown. Page scripts reach the app through an object exposed as "android", and its calls
 * are reposted to the UI thread. With no listener set, every event is dropped.
 */
package com.cyvalor.scroedupro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvalor.scroedupro.util.MyWebViewListener;

/**
 * 公共 WebView：页面跳转、加载完成、JS 回调(window.android.callBack(json))和 alert 交给 MyWebViewListener
 */
public class MyWebView extends WebView {
    /**
     * Stays null until setListener is called; every callback checks it, so events that arrive
     * earlier are lost.
     */
    private MyWebViewListener mListener;

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setListener(MyWebViewListener listener) {
        mListener = listener;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Scripts see JsBridge as window.android; only its @JavascriptInterface methods can be
        // called from the page.
        addJavascriptInterface(new JsBridge(), "android");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有带 data= 的地址交给监听者解析，页面照常加载
                if (mListener != null && url != null && url.contains("data=")) {
                    mListener.onUrlChange(url);
                }
                // Returning false leaves the load to the WebView, so the listener can observe the
                // URL but cannot cancel it.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mListener != null) {
                    // Runs for every finished page, including pages reached by redirects or link
                    // clicks.
                    mListener.onLoadComplete();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (mListener != null) {
                    mListener.onJsAlertResult(message);
                }
                // confirm() releases the script waiting on alert(), and returning true tells the
                // WebView the alert was handled, so it shows no dialog of its own.
                result.confirm();
                return true;
            }
        });
    }

    private class JsBridge {
        // JS 线程调用，转到主线程
        @JavascriptInterface
        public void callBack(final String json) {
            // The listener is read when the runnable runs, not when the script calls in, and a
            // null json is dropped.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null && json != null) {
                        mListener.onJsCallBack(json);
                    }
                }
            });
        }
    }
}
