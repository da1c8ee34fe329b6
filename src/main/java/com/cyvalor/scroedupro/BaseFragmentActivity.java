/*
 * Abstract base for fragment-hosting screens that runs subclass setup in a fixed order: onCreate
 * calls setLayout, initView and process, then requests runtime permissions. Permission handling
 * follows the same pattern as BaseActivity, with a static listener set by requestRunTimePermission
 * and read by onRequestPermissionsResult, but with its own request code and listener. It also
 * supplies a loading dialog, a token-expiry check, back-key exit and navigation helpers.
 */
package com.cyvalor.scroedupro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyvalor.scroedupro.entity.IPermission;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.util.WeiboDialogUtils;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	public final String TAG = "JXJY";
	private Dialog mWeiboDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		AppManager.getAppManagerInstance().addActivity(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Order matters: initView relies on the layout set here, and process runs after the views
		// exist; the permission request comes only after all three.
		setLayout();
		initView();
		process();
		//权限申请
		BaseFragmentActivity.requestRunTimePermission(new String[] {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
				Manifest.permission.DISABLE_KEYGUARD, Manifest.permission.CAMERA }, new IPermission() {
			// Both callbacks take no action, so the screen continues whether or not the
			// permissions are granted.
			@Override
			public void onGranted() {
				// 权限均同意，往下处理业务
			}

			@Override
			public void onDenied(List<String> deniedPermissions) {
				// 权限未同意
				for (String permission : deniedPermissions) {
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void showWithStatus(){
		//如果只有一个参数，说明是单纯的加载中
		try {
			mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showWithStatus(String status){
		//不是单纯的加载中
		try {
			// As in the one-argument form, only text containing "提交学时..." is shown as given; any
			// other text shows "加载中...", and a null status throws in contains and is caught.
			if (status.contains("提交学时...")) {
				mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, status);
			}else {
				mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "加载中...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void dismissWithStatus(){
		try {
			// Called without a null check; any exception from closeDialog is caught and printed.
			WeiboDialogUtils.closeDialog(mWeiboDialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 子类设置布局, 在onCreate中最先调用
	public abstract void setLayout();

	// 子类初始化视图, 在setLayout之后调用
	public abstract void initView();

	// 子类处理业务, 在initView之后调用
	public abstract void process();

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	public void checkIsLogin(Class<?> clazz) {
		// Without a live token this only shows a toast and stays on the current screen; it opens
		// no login screen.
		if (checkToken() == 2) {
			go2OtherPage(clazz);
		}else {
			Utils.showToast(this, "请先登录哦", Toast.LENGTH_SHORT);
		}
	}

	public void exit() {
		AppManager.getAppManagerInstance().finishActivity();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
		finish();
	}
	public void go2OtherPage(Class<?> clazz) {
		startActivity(new Intent(this, clazz));
	}

	//前往其他页面并携带intent
	public void go2OtherPage(Intent intent) {
		startActivity(intent);
		// Only the Intent overload applies the left_in/left_out transition; the Class overload
		// starts the activity with the default animation.
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 检查token
	 */
	public int  checkToken() {
		// Same rule as in BaseActivity: returns 2 while the current time in seconds is below a
		// nonzero Constant.exp, and 0 otherwise.
		if (Constant.exp == 0) {
			return 0;
		}
		//当前时间，单位秒
		long now_time = System.currentTimeMillis() / 1000;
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
	public static void requestRunTimePermission(String[] permissions, IPermission mListener) {
		// Static, so it can be called without an instance; it requests on AppManager's current
		// activity and returns without a callback if there is none.
		Activity mContext = AppManager.getAppManagerInstance().getCurrentActivity();
		// Shared by all instances and overwritten by each call, before the null check.
		BaseFragmentActivity.mListener = mListener;
		if(null == mContext) {
			return;
		}
		List<String> permissionList = new ArrayList<>();
		//找出未申请的权限
		for(String permission : permissions) {
			if(ContextCompat.checkSelfPermission(mContext,
					permission) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			}
		}

		if(!permissionList.isEmpty()) {
			ActivityCompat.requestPermissions(mContext,
					permissionList.toArray(new String[permissionList.size()]), REQUEST_CODE);
		} else  { // 权限均已同意
			mListener.onGranted();
		}
	}

	private static IPermission mListener;

	/**
	 * Request code 1, separate from BaseActivity's 104; onRequestPermissionsResult ignores results
	 * with any other code.
	 */
	private static final int REQUEST_CODE = 1;

	/**
	 * 申请权限回调
	 * @param requestCode 状态码
	 * @param permissions 请求的权限
	 * @param grantResults 待定的权限
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results are matched by index and the denied names are collected; an empty result array
		// calls neither callback.
		if(REQUEST_CODE == requestCode && grantResults.length > 0) {
			List<String> deniedPermissions = new ArrayList<>();
			for(int i = 0; i < grantResults.length; i++) {
				int grantResult = grantResults[i];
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
