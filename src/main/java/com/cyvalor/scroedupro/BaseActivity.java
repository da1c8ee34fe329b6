/*
 * Base screen for the app's activities: onCreate installs a shared frame layout holding a toolbar,
 * a no-network panel and a content container, and the overridden setContentView places each
 * subclass layout inside that container. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy; it swaps the container for the no-network panel and keeps
 * isDisconnected in step. Runtime permissions go through requestRunTimePermission, which stores
 * its callback in a static field that onRequestPermissionsResult reads later. It also offers a
 * loading dialog, a token-expiry check that gates navigation, back-key exit and analytics hooks in
 * onResume and onPause.
 */
package com.cyvalor.scroedupro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.BarUtils;
import com.cyvalor.scroedupro.entity.IPermission;
import com.cyvalor.scroedupro.ui.LoginActivity;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.NetUtil;
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.util.WeiboDialogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate, so it is null until super.onCreate has run.
	 */
	protected Context mContext;
	/**
	 * Looked up from the base layout in initToolBar; they stay null if that layout lacks the ids,
	 * which is why the setters check for null.
	 */
	private TextView mBarTitle, mBarRight;
	private ImageView mBarCall;
	private Dialog mWeiboDialog;
	public final String TAG = "JXJY";
    public static final int PHOTO_GRAPH = 102;  // 拍照
	public static final int REQUEST_IMAGE = 103;
	/**
	 * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
	 * results that carry any other code.
	 */
	public static final int REQUEST_CODE = 104;
	public static final int PHOTO_EDIT = 105;  // 修改照片
	//add 当没网络的时候加载这个页面
	LinearLayout layout_check_net;
	//add 传网络情况
	public boolean isDisconnected=false;

	/**
	 * Host for the subclass view added by setContentView; it is hidden while the receiver reports
	 * no network.
	 */
	private RelativeLayout layout_content;

	//网络变化广播接收器
	private NetCheckReceiver networkBroadcast = new NetCheckReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The frame layout must be set through super, because this class's own setContentView adds
		// to layout_content, which exists only after this call; subclasses therefore call
		// setContentView after super.onCreate.
		super.setContentView(R.layout.base_activity_layout);
		mContext = this;

		PushAgent.getInstance(this).onAppStart();
		layout_check_net = (LinearLayout) findViewById(R.id.layout_check_net);
		layout_content = (RelativeLayout) findViewById(R.id.layout_content);
		initToolBar();
		AppManager.getAppManagerInstance().addActivity(this);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//add 检测网络广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// CONNECTIVITY_ACTION is a sticky broadcast, so registering for it delivers the current
		// state at once, and the panel or the content is shown from the start.
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		//注册网络变化广播接收器
		registerReceiver(networkBroadcast, intentFilter);
		// Runs by default; a subclass that returns false from isRequestPermission, as
		// GuideActivity does, skips the request.
		if (isRequestPermission()) {
			requestPermission();
		}
		//router
		ARouter.getInstance().inject(this);
	}


    public void initStatusBar(){
		BarUtils.setStatusBarLightMode(this, true);
	}

	private void initToolBar() {
		mBarTitle = (TextView) findViewById(R.id.bar_title);
		mBarRight = (TextView) findViewById(R.id.bar_right);
		mBarCall = (ImageView) findViewById(R.id.bar_call);
	}

	public void setBarTitle(CharSequence title, @ColorInt int color) {
		if (mBarTitle != null) {
		    mBarTitle.setText(title);
			mBarTitle.setTextColor(color);
		}
	}

	public void setBarRightText(CharSequence rigthText) {
		if (mBarRight != null) {
			mBarRight.setText(rigthText);
		}
	}

	/**
	 * 是否需要动态请求权限
	 * @return 如需要，返回true，否则返回false
	 */
	protected boolean isRequestPermission() {
		return true;
	}

	/**
	 * Asks for the listed permissions in one request; both callbacks take no action, so the screen
	 * carries on whether the permissions are granted or denied.
	 */
	protected void requestPermission() {
		requestRunTimePermission(new String[] {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
				Manifest.permission.DISABLE_KEYGUARD, Manifest.permission.CAMERA, Manifest.permission.SYSTEM_ALERT_WINDOW,
				Manifest.permission.REQUEST_INSTALL_PACKAGES, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new IPermission() {
					@Override
					public void onGranted() {
						// 权限均同意，往下处理业务
					}

					@Override
					public void onDenied(List<String> deniedPermissions) {
						// 权限未同意
						for (String  permission : deniedPermissions) {
						}

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//add 注销广播
		unregisterReceiver(networkBroadcast);
	}
	//判断网络的广播接收者
	class NetCheckReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the whole network state on each broadcast instead of reading the intent, so
			// Wi-Fi and connectivity events are handled alike.
			int netstate=NetUtil.getNetWorkState(BaseActivity.this);
			// -1 from NetUtil means no network: the content is hidden behind layout_check_net.
			if (netstate==-1) {
				layout_check_net.setVisibility(View.VISIBLE);
				layout_content.setVisibility(View.GONE);
				isDisconnected=true;
				//点击设置
				layout_check_net.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(android.provider.Settings.ACTION_SETTINGS);
						startActivity(intent);
					}
				});
			}else{
				layout_check_net.setVisibility(View.GONE);
				isDisconnected=false;
				layout_content.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void showWithStatus(){
		//如果只有一个参数，说明是单纯的加载中
		try {
			// Replaces any earlier dialog reference without closing that dialog, and
			// dismissWithStatus closes only the latest one.
			mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showWithStatus(String status){
		//不是单纯的加载中
		try {
			// A status containing "提交学时..." is shown as given, so "提交学时...1/3" appears unchanged,
			// while any other text shows "加载中...". A null status throws in contains; the exception
			// is caught and no dialog is made.
			if (status.contains("提交学时...")) {
                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, status);
            }else {
                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public boolean isShowIng(){
        // False before any dialog has been made.
        return mWeiboDialog != null && mWeiboDialog.isShowing();
    }
	
	public void dismissWithStatus(){
		try {
			if (mWeiboDialog != null ){
			    WeiboDialogUtils.closeDialog(mWeiboDialog);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent, so the subclass root's own layout params are dropped and the
		// MATCH_PARENT params below size it.
		View mBaseView = LayoutInflater.from(this).inflate(layoutResID, null);
		ViewGroup.LayoutParams params =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		// Looks the container up afresh, so this works as long as the base layout has been set,
		// even before the field is assigned.
		RelativeLayout layout_content = (RelativeLayout) findViewById(R.id.layout_content);
		layout_content.addView(mBaseView, params);
	}

	public Toolbar getToolbar() {
		return (Toolbar) findViewById(R.id.toolbar);
	}

	public void setNavigationIcon(@DrawableRes int resId) {
		getToolbar().setNavigationIcon(resId);
	}

	/**
	 * Finishes the activity directly; it registers no listener.
	 */
	public void setNavigationOnClickListener() {
		finish();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs exit(); returning false for every key reports the event as not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

	public void checkIsLogin(Class<?> clazz) {
		// checkToken returns 2 only while the token is unexpired; otherwise the login screen opens
		// instead of clazz, and a toast asks the user to log in.
		if (checkToken() == 2) {
			go2OtherPage(clazz);
		}else {
			go2OtherPage(LoginActivity.class);
			Utils.showToast(this, "请先登录哦", Toast.LENGTH_SHORT);
		}
	}

	public void exit() {
        AppManager.getAppManagerInstance().finishActivity();
        // Sets the animation for the finish that follows.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }
    public void go2OtherPage(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    //前往其他页面并携带intent
    public void go2OtherPage(Intent intent) {
        startActivity(intent);
    }

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking; the onResume and onPause calls are paired in each activity.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 检查token
	 */
    public int  checkToken() {
        // An exp of 0 means no token is held, so the check fails.
        if (Constant.exp == 0) {
            return 0;
        }
        //当前时间，单位秒
        long now_time = System.currentTimeMillis() / 1000;
        // Compared in seconds: with exp 1000, a now of 999 gives 2 and a now of 1000 gives 0.
        if (now_time < Constant.exp) {
            return 2;
        }else{
            return 0;
        }
    }

	/**
	 * 动态申请权限
	 * @param permissions 请求的权限列表
	 * @param mListener 实现IPermission接口的回调
	 */
	public void requestRunTimePermission(String[] permissions, IPermission mListener) {
		// The request is made on the activity that AppManager reports as current, which is not
		// necessarily this one, and the result arrives in that activity's
		// onRequestPermissionsResult.
		Activity mContext = AppManager.getAppManagerInstance().getCurrentActivity();
		// Stored before the null check, so even a skipped request replaces the listener; because
		// the field is static, every BaseActivity shares it and the latest call wins.
		BaseActivity.mListener = mListener;
		if(null == mContext) {
			return;
		}
		List<String> permissionList = new ArrayList<>();
		//找出未申请的权限
		for(String permission : permissions) {
			// Only permissions not yet granted are requested: if CAMERA and READ_PHONE_STATE are
			// the only ungranted ones, the system dialog asks for those two.
			if(ContextCompat.checkSelfPermission(mContext,
					permission) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			}
		}

		if(!permissionList.isEmpty()) {
			ActivityCompat.requestPermissions(mContext,
					permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE);
		} else  { // 权限均已同意
			// With nothing to ask, onGranted runs at once, synchronously inside this call.
			mListener.onGranted();
		}
	}

	/**
	 * Callback for the pending request, read by the onRequestPermissionsResult of whichever
	 * BaseActivity receives the result.
	 */
	private static IPermission mListener;

	/**
	 * 申请权限回调
	 * @param requestCode 状态码
	 * @param permissions 请求的权限
	 * @param grantResults 待定的权限
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults, which the system sends when the request is interrupted, calls
		// neither callback.
		if(REQUEST_CODE == requestCode && grantResults.length > 0) {
			List<String> deniedPermissions = new ArrayList<>();
			for(int i = 0; i < grantResults.length; i++) {
				int grantResult = grantResults[i];
				// permissions and grantResults are parallel arrays, so index i pairs a permission
				// name with its result.
				String permission = permissions[i];
				if(grantResult != PackageManager.PERMISSION_GRANTED) {
					deniedPermissions.add(permission);
				}
			}
			if(deniedPermissions.isEmpty()) { // 权限均同意
				mListener.onGranted();
			} else { // 权限被拒绝
				mListener.onDenied(deniedPermissions);
			}
		}
	}

}
