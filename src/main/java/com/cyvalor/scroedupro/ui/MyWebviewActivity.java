/*
 * Shows a server page for a given id in a web view, with the caller's token and user id stored as
 * cookies for that page's host. onCreate reads the intent extras and builds mUrl. init writes the
 * cookies, loads the page and attaches the listener. The listener reads JSON sent back by the
 * page: a "back" action closes this screen, and a "login" action blanks the saved password and
 * goes to the login screen. onDestroy wipes every stored cookie.
 */
package com.cyvalor.scroedupro.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.MyWebViewListener;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.view.MyWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 使用webview显示的一个公共页面
 * 
 */
@ContentView(R.layout.public_webview)
public class MyWebviewActivity extends BaseActivity {
	
	@ViewInject(R.id.public_webview)
	private MyWebView mWebView;
	/**
	 * Stays empty until onCreate sets it; setCookie uses it as the cookie URL, so it must be set
	 * before init runs.
	 */
	private String mUrl = "";
	public final int REQUEST_CODE = 13;
	private String tokenStr,userid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		
		String token=getIntent().getStringExtra("token");
		String id=getIntent().getStringExtra("id");
		
		// Read in onCreate before init so that setCookie can put it into its cookie.
		userid=getIntent().getStringExtra("userid");

		// The id extra is appended unescaped; a missing extra puts the text "null" into the query.
		mUrl = "https://portal.school.example/student/letter/detail?id="+id;

		init(token);
	}

	private void init(String token) {
		mWebView.setVisibility(View.VISIBLE);
		// Cookies are written before loadUrl, so the first request already carries them.
		setCookie(token);
		HashMap<String, String> map = new HashMap<String, String>();
		// Passed to MyWebView.loadUrl together with the URL as the single pair appType=android.
		map.put("appType", "android");
		mWebView.loadUrl(mUrl, map);
		
		mWebView.setListener(mListener);
	}


	private MyWebViewListener mListener = new MyWebViewListener() {
		@SuppressWarnings("unused")
		@Override
		public void onUrlChange(String strUrl) {
			
			// Takes everything after the first "data=", turns "%25" back into "%", then
			// URL-decodes it. For example "?data=%257B%7D" becomes "%7B%7D" and then "{}". If
			// "data=" is absent, indexOf gives -1 and the substring starts at index 4.
			String data = strUrl.substring(strUrl.indexOf("data=") + 5).replace("%25", "%");
			try {
				String deData = URLDecoder.decode(data, "UTF-8");
				Utils.log("data===" + deData, 101);
				JSONObject obj = JSONObject.parseObject(deData);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onJsCallBack(String json) {
			// Blank callbacks are skipped. A JSON action other than "back" or "login", or no
			// action at all, does nothing.
			if (json.trim().length() > 0) {
				try {
					String data = URLDecoder.decode(json, "UTF-8");
					Log.d("", "JS回调: " + data);
					Utils.log("Js回调:" + data, 101);
					String action = JSON.parseObject(data).getString("action");
					if ("back".equals(action)) {
						MyWebviewActivity.this.exit();
					}else if("login".equals(action)){
						SharedPreferencesUtil.setParameter("password", "");
						go2OtherPage(LoginActivity.class);
						AppManager.getAppManagerInstance().finishAllActivity();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}
	};

	void setCookie(String token) {
		// Both cookies are scoped to the portal host and every path. They are marked Secure, so
		// they travel only over HTTPS. A null token or userid is written as the text "null".
		String tokenCookie="stjy_jxjy_cookie_token="+token+";Domain=portal.school.example;path=/;Secure";
		String useridCookie="stjy_jxjy_cookie_userid="+userid+";Domain=portal.school.example;path=/;Secure";
		
		CookieManager cookieManager = CookieManager.getInstance();
		// From Lollipop on, session cookies are removed and the store is flushed through
		// CookieManager. Older versions use removeSessionCookie and CookieSyncManager instead.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			cookieManager.removeSessionCookies(null);
			cookieManager.flush();
		}else{
			cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
		}
		cookieManager.setAcceptCookie(true);
        Utils.log("Stringcook==stjy_jxjy_cookie_token=***", 101);
		// Both cookies are keyed to mUrl, which therefore has to be built before this runs.
		cookieManager.setCookie(mUrl, tokenCookie);
		cookieManager.setCookie(mUrl, useridCookie);
		CookieSyncManager.getInstance().sync();
	}
	
	
	
	/**
	 * 结束Activity时清除webview中缓存的cookie
	 * @param context
	 */
	private void removeCookie(Context context){
		  // createInstance comes before getInstance because older Android versions throw from
		  // CookieSyncManager.getInstance without it.
		  CookieSyncManager.createInstance(context);  
		  CookieManager cookieManager = CookieManager.getInstance();  
		  // This removes all of the app's web view cookies, not only the two set in setCookie.
		  cookieManager.removeAllCookie();  
		  CookieSyncManager.getInstance().sync(); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeCookie(this);
	}
}
