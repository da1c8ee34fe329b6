/*
 * Tells the user that registration is not needed. It shows the "msg" extra when present and the
 * layout's own text otherwise. The back control opens the login screen and then, through
 * AppManager, finishes RegisterSecondActivity and this screen.
 */
package com.cyvalor.scroedupro.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.util.AppManager;

/**
 * 注册 失败界面 
 * 无需注册
 */
@ContentView(R.layout.wuxuzhuce_layout)
public class RegisterFailActivity extends BaseActivity{
	
	@ViewInject(R.id.title)
	TextView title;
	
	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;
	@ViewInject(R.id.msgTv)
	TextView msgTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		rLeft.setOnClickListener(this);
		title.setText("无需注册");
		String msg = getIntent().getStringExtra("msg");
		// A missing or empty message leaves the layout's default text in place.
		if (!TextUtils.isEmpty(msg)) {
			msgTv.setText(msg);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rLeft:
			// The login screen is started before the two registration screens are finished, so the
			// user still has a screen to land on.
			go2OtherPage(LoginActivity.class);
			AppManager.getAppManagerInstance().finishActivity(RegisterSecondActivity.class);
			AppManager.getAppManagerInstance().finishActivity(RegisterFailActivity.class);
			break;
		default:
			break;
		}
	}
}
