/*
 * Shows a captured face image read from a file path in the intent and, on submit, posts it for
 * face verification, returning the outcome to the caller. onCreate copies the extras into fields,
 * then init decodes the image at image_env into mBitmap when video_identify is "living" or
 * upload_time is non-empty. A null mBitmap brings up a blocking error dialog that finishes the
 * activity. The rotate button replaces mBitmap with a copy turned 90 degrees. Submit takes the
 * same branch as init: liveFace for "living", liveFaceImag otherwise, and both end with RESULT_OK.
 */
package com.cyvalor.scroedupro.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @title 动态人脸识别界面
 */
@ContentView(R.layout.facerecogn_layout)
public class FaceRecognitonActivity extends BaseActivity {

	@ViewInject(R.id.title)
	TextView title;
	// 左边按钮
	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;
	// 提交
	@ViewInject(R.id.face_recognition_btn_submit)
	TextView submit;
	// 人脸识别的图片
	@ViewInject(R.id.face_recognitions_img)
	ImageView mPhoto;

	/**
	 * File path of the captured image; decoded for display and also passed through
	 * Utils.bitmapToBase64 when submitting.
	 */
	private String photoData;
	/**
	 * Passed through Utils.bitmapToBase64 alongside photoData in both submit requests.
	 */
	private String image_best;
	private String delta;
	private String filepath;
	private String upload_time;
	private String video_identify;
	/**
	 * The image on screen; each rotation replaces it with a new bitmap, and onDestroy recycles
	 * whatever it holds last.
	 */
	Bitmap mBitmap = null;
	private String userid;
	private String token;
	private String id;
	private String photo;
	private String img;
	/**
	 * The default "1" is overwritten in onCreate, and getStringExtra yields null when the caller
	 * sends no exam_type.
	 */
	private String exam_type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		userid = intent.getStringExtra("userid");
		userid = intent.getStringExtra("userid");
		token = intent.getStringExtra("token");
		video_identify = intent.getStringExtra("video_identify");
		// 获取截取的图片
		image_best = intent.getStringExtra("imagebest");
		// 图片文件路径
		photoData = intent.getStringExtra("image_env");
		delta = intent.getStringExtra("delta");
		filepath = intent.getStringExtra("filepath");
		upload_time = intent.getStringExtra("upload_time");
		// 用户头像
		photo = intent.getStringExtra("photo");
		exam_type = intent.getStringExtra("exam_type");
		init();
	}

	private void init() {
		title.setText("动态识别");
		rLeft.setVisibility(View.VISIBLE);
		rLeft.setOnClickListener(this);
		// Both the "living" mode and the upload mode decode photoData; any other combination
		// leaves mBitmap null and leads to the error dialog below.
		if (!TextUtils.isEmpty(video_identify)
				&& "living".equals(video_identify)) {
			Utils.log("------------------1", 101);
			getBitmap(photoData);
		} else {
			if (!TextUtils.isEmpty(upload_time)) {
				getBitmap(photoData);
			}
		}

		if (mBitmap != null) {
			mPhoto.setImageBitmap(mBitmap);
		} else {
			mPhoto.setImageResource(R.mipmap.default_header);
			// The dialog cannot be dismissed by touch or back, and its confirm button finishes the
			// activity, so the screen never stays open without an image.
			SweetAlertDialog sd = new SweetAlertDialog(this,
					SweetAlertDialog.ERROR_TYPE);
			sd.setCanceledOnTouchOutside(false);
			sd.setCancelable(false);
			sd.setContentText("识别有误，请重新识别").setConfirmText("知道了")
					.setConfirmClickListener(w -> {
						w.dismiss();
						finish();
					}).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling is skipped for an already recycled bitmap; the field is cleared either way.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}

		mBitmap = null;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.rLeft:
			exit();
			break;
		default:
			break;
		}
	}

	/**
	 * 旋转图片
	 * 
	 * @param view
	 */
	@OnClick(value = R.id.face_recognitiorn_rotationBtn)
	public void rotationClick(View view) {
		// Each click turns the current image a further 90 degrees clockwise and shows the new
		// copy.
		mBitmap = rotationPhoto(mBitmap, 90);
		mPhoto.setImageBitmap(mBitmap);
	}

	/*
	 * 提交数据
	 */
	@OnClick(value = R.id.face_recognition_btn_submit)
	public void submitClick(View view) {
		// Mirrors the branching in init; when video_identify is not "living" and upload_time is
		// empty, a click does nothing.
		if (!TextUtils.isEmpty(video_identify)
				&& "living".equals(video_identify)) {
			liveFace(photoData, image_best, delta);
		} else {
			if (!TextUtils.isEmpty(upload_time)) {
				liveFaceImag(upload_time);
			}
		}

	}

	/**
	 * 实现照片的旋转
	 * 
	 * @param drawable
	 * @param angle
	 * @return
	 */
	private Bitmap rotationPhoto(Bitmap drawable, int angle) {
		// Rotates about the bitmap centre, then shifts the result so it lands inside a canvas
		// whose width and height are swapped.
		Matrix matrix = new Matrix();
		// 设置旋转角度
		matrix.setRotate(angle,
				(float) drawable.getWidth() / 2,
				(float) drawable.getHeight() / 2);
		// 计算位移
		float translateX = 0;
		float translateY = 0;
		if (angle == 90) {
			translateX = (float) drawable.getHeight();
			translateY = 0;
		} else {
			translateX = (float) drawable.getHeight();
			translateY = (float) drawable.getWidth();
		}

		// 位移
		float[] values = new float[9];
		matrix.getValues(values);
		// Subtracting the rotation's own offset sets the total translation to (height, 0) for 90
		// degrees and (height, width) otherwise. For example, with a 240x320 source at 90 degrees
		// the rotation offset is (280, 40); the post-translation of (40, -40) gives x' = 320 - y
		// and y' = x, which exactly fills a 320x240 bitmap.
		translateX -= values[Matrix.MTRANS_X];
		translateY -= values[Matrix.MTRANS_Y];
		matrix.postTranslate(translateX, translateY);

		// The output is a new ARGB_8888 bitmap with swapped dimensions; the source bitmap is left
		// untouched.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getHeight(),
				drawable.getWidth(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(drawable, matrix, paint);
		return bitmap;
	}

	/**
	 * 上传照片,返回
	 * 
	 * @param upload_time
	 */
	private void liveFaceImag(String upload_time) {
		// Sends both images with delta, userid, the exam id, upload_time and exam_type to the
		// liveFaceImg endpoint.
		List<NameValuePair> data = DataService.liveface(
				Utils.bitmapToBase64(photoData), Utils.bitmapToBase64(image_best),
				delta, userid, id, upload_time, exam_type);
		HttpUtilsImpl impl = new HttpUtilsImpl(data);
		impl.sendPost(Constant.liveFaceImg, token, this,
				new HttpUtilsImpl.ResponseCallBack() {
					@Override
					protected void onstart() {
						showWithStatus();
						// Submit stays disabled while the request runs and is re-enabled in both
						// response and fail, so it cannot be sent twice at once.
						submit.setEnabled(false);
					}

					@Override
					protected void response(String result) {
						Utils.log(" Face result==" + result, 101);
						dismissWithStatus();
						submit.setEnabled(true);
						int code = DataUtil.getIntegerData(result, "code");
						Intent intent = new Intent();
						// Only code 200 adds "faceIsSuccess"; -100 also opens the profile page
						// (MyInfoActivity), where the avatar is changed.
						if (code == 200) {
							String img_url = DataUtil.getStringData(result,
									"img_url");
							String user_exam_id = DataUtil.getStringData(
									result, "user_exam_id");
							intent.putExtra("faceIsSuccess", true);
							intent.putExtra("picurl", img_url);
							intent.putExtra("userExamId", user_exam_id);
							Utils.showToast(FaceRecognitonActivity.this, "识别成功！",
									Toast.LENGTH_LONG);
						} else if (code == -100) {
							Utils.showToast(FaceRecognitonActivity.this,
									"亲，请到个人中心修改头像！", Toast.LENGTH_LONG);
							go2OtherPage(MyInfoActivity.class);
						} else if (code == -101) {
							Utils.showToast(FaceRecognitonActivity.this,
									"亲，你拍摄的照片无法识别!", Toast.LENGTH_LONG);
						} else if (code == 0) {
							Utils.showToast(FaceRecognitonActivity.this,
									"人脸识别失败！", Toast.LENGTH_LONG);
						}
						// Every response, whatever its code, returns RESULT_OK and closes the
						// screen; the caller can tell success only from faceIsSuccess, which only
						// code 200 sets.
						setResult(Activity.RESULT_OK, intent);
						exit();
					}

					@Override
					protected void fail(String error) {
						// On failure no result is set and the activity stays open, so the user can
						// submit again.
						super.fail(error);
						Utils.showToast(FaceRecognitonActivity.this,"人脸识别失败！", Toast.LENGTH_LONG);
						submit.setEnabled(true);
						dismissWithStatus();
						Utils.log(" Face fail==" + error, 101);
					}
				});
	}

	/**
	 * 活体人脸识别
	 * 
	 * @param photoData
	 * @param image_best
	 * @param delta
	 */
	private void liveFace(String photoData, String image_best, String delta) {
		Utils.log("------------------6", 101);
		// This request carries only the two images, delta and userid; on code 200 the response's
		// "data" string becomes picurl, and no userExamId is returned.
		List<NameValuePair> data = DataService.liveFace(
				Utils.bitmapToBase64(photoData), Utils.bitmapToBase64(image_best),
				delta, userid);
		HttpUtilsImpl impl = new HttpUtilsImpl(data);
		impl.sendPost(Constant.LIVEFACE, token, this,
				new HttpUtilsImpl.ResponseCallBack() {
					@Override
					protected void onstart() {
						showWithStatus();
						submit.setEnabled(false);
					}

					@Override
					protected void response(String result) {
						dismissWithStatus();
						submit.setEnabled(true);
						int code = DataUtil.getIntegerData(result, "code");
						String data = DataUtil.getStringData(result, "data");
						Intent intent = new Intent();
						if (code == 200) {
							intent.putExtra("faceIsSuccess", true);
							intent.putExtra("picurl", data);
							Utils.showToast(FaceRecognitonActivity.this, "识别成功！", Toast.LENGTH_LONG);
						} else if (code == -100) {
							Utils.showToast(FaceRecognitonActivity.this, "亲，请到个人中心修改头像！", Toast.LENGTH_LONG);
							go2OtherPage(MyInfoActivity.class);
						} else if (code == -101) {
							Utils.showToast(FaceRecognitonActivity.this, "亲，你拍摄的照片无法识别!", Toast.LENGTH_LONG);
						} else if (code == 0) {
							Utils.showToast(FaceRecognitonActivity.this, "人脸识别失败！", Toast.LENGTH_LONG);
						}
						// As in liveFaceImag, every response code closes the screen with
						// RESULT_OK.
						setResult(Activity.RESULT_OK, intent);
						exit();
					}

					@Override
					protected void fail(String error) {
						super.fail(error);
						submit.setEnabled(true);
						Utils.showToast(FaceRecognitonActivity.this,"动态识别失败", Toast.LENGTH_SHORT);
						dismissWithStatus();
					}
				});
	}


	/**
	 * 读取图片文件
	 * 
	 * @param photo
	 */
	private void getBitmap(String photo) {
		// Decodes the file with decodeStream and falls back to decodeFile if that yields null. A
		// missing file only shows a toast and leaves mBitmap unchanged.
		FileInputStream fis = null;
		try {
			File file = new File(photo);

			if (file.exists()) {
				fis = new FileInputStream(file);
				mBitmap = BitmapFactory.decodeStream(fis);
				if (mBitmap == null) {
					mBitmap = BitmapFactory.decodeFile(photo);
				}
				// The copy converts to a mutable RGB_565 bitmap; a file that does not decode
				// leaves mBitmap null, and init shows the error dialog.
				if (mBitmap != null) {
					mBitmap = mBitmap.copy(Bitmap.Config.RGB_565, true);
				}
				// 固定大小
				mBitmap = Utils.ratio(mBitmap, 240, 320);
			} else {
				Utils.showToast(this,"图片不存在", Toast.LENGTH_SHORT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing happens in finally, so the stream is released even when decoding throws
				// an IOException.
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
