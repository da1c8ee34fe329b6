/*
 * Shows a face-capture prompt and, once the user confirms, runs BaiduVerifyUtils.baiduLiveVerify.
 * On success it saves the returned imgUrl as photo and moves to MainActivity. The token, userid
 * and account read in onCreate come from SharedPreferencesUtil, where a successful registration
 * stores them. Clicks go through a Handler message rather than opening the dialog directly, and
 * one FaceRecognitionDialog instance is reused across clicks.
 */
package com.cyvalor.scroedupro.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.MainActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.baiduverify.BaiduVerifyListener;
import com.cyvalor.scroedupro.baiduverify.BaiduVerifyUtils;
import com.cyvalor.scroedupro.dialog.FaceRecognitionDialog;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

/**
 * 人脸识别
 */
@ContentView(R.layout.register_third_layout)
public class RegisterThirdAcivity extends BaseActivity {

	private String token;
	private String userid;
	private String idcard;

	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.takePicutreTv)
	TextView takePicutreTv;

	private String uuid;
	
	private Bitmap bitmap;

	private int PAGE_INTO_LIVENESS = 102;
	private int FACE_RECOGNTION = 103;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		token = SharedPreferencesUtil.getStringData("token");
		userid = SharedPreferencesUtil.getStringData("userid");
		idcard = SharedPreferencesUtil.getStringData("account");
		init();
	}

	private void init() {
		takePicutreTv.setOnClickListener(this);
		title.setText("人脸识别");
		rLeft.setOnClickListener(this);
		rLeft.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rLeft:
			exit();
			break;
		case R.id.takePicutreTv:
			// Queues a message with what 104 for the handler and disables the button right after.
			// The handler runs later on the same thread and re-enables the button when it
			// processes the message.
			Message msg = handler.obtainMessage();
			msg.what = 104;
			handler.sendMessage(msg);
			takePicutreTv.setClickable(false);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued messages are cleared first, so a pending 104 cannot build or show the dialog
		// after destruction. The dialog is then closed if it is still showing.
		handler.removeCallbacksAndMessages(null);
		if (faceDialog != null && faceDialog.isShowing()) {
			faceDialog.dismiss();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	private FaceRecognitionDialog faceDialog;
	/**
	 * Created while the activity is constructed, so its callback runs on that thread and can touch
	 * views. It acts only on what 104 and returns true for every message.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 104) {
				takePicutreTv.setClickable(true);
				// The dialog is built only on the first click. Its confirm button dismisses it and
				// starts submit, while its cancel button only dismisses it.
				if (faceDialog == null) {
					faceDialog = new FaceRecognitionDialog(RegisterThirdAcivity.this, "请拍摄脸部以确保是本人的操作", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (faceDialog != null && faceDialog.isShowing()) {
								faceDialog.dismiss();
							}
							submit();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (faceDialog != null && faceDialog.isShowing()) {
								faceDialog.dismiss();
							}
						}
					});
				}
				if (faceDialog != null && (! faceDialog.isShowing())) {
					faceDialog.show();
					// Returning true for KEYCODE_BACK consumes the back key, so the dialog closes
					// only through its two buttons. Other keys fall through.
					faceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							} else {
								return false;
							}
						}
					});
				}
			}
			return true;
		}
	});
	/**
	 * Starts live verification with this activity and the argument "3". Both outcomes re-enable
	 * the capture button.
	 */
	private void submit() {
		BaiduVerifyUtils.baiduLiveVerify(RegisterThirdAcivity.this, new BaiduVerifyListener() {
			
			@Override
			public void onSuccess(String result) {
				// The verification result's imgUrl becomes the stored photo in
				// SharedPreferencesUtil.
				SharedPreferencesUtil.setParameter("photo", DataUtil.getStringData(result, "imgUrl"));
				takePicutreTv.setClickable(true);
				Intent intent = new Intent(RegisterThirdAcivity.this, MainActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("token", token);
				go2OtherPage(intent);
				// exit runs after go2OtherPage, so this screen closes once MainActivity has been
				// started.
				exit();
			}
			
			@Override
			public void onFail(Object result, String errorMsg) {
				takePicutreTv.setClickable(true);
				Utils.showToast(RegisterThirdAcivity.this, errorMsg, Toast.LENGTH_SHORT);
			}
		}, "3");
	}
}
