/*
 * Profile screen that loads the signed-in user's details, lets them replace their avatar and
 * handles logout. On create it reads the stored user id and token and posts them to the user-info
 * endpoint. It then fills the views from the parsed UserInfo, masking part of the ID card and
 * phone number. Tapping the avatar area opens a bottom popup leading either to camera capture or
 * to a one-image album pick. Either path is handed to TakePictureActivity, and the "photostr" it
 * returns is shown in the avatar. The fields window, file, userid and token are shared between the
 * click handler, the popup and onActivityResult.
 */
package com.cyvalor.scroedupro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.entity.UserInfo;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.BitmapHelp;
import com.cyvalor.scroedupro.util.CircularImage;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.http.NameValuePair;

/**
 * 个人信息
 *
 */
@ContentView(R.layout.myinfo_layout)
public class MyInfoActivity extends BaseActivity{
	
	@ViewInject(R.id.photo)
	CircularImage photo;
	@ViewInject(R.id.real_name)
	TextView realName;
	@ViewInject(R.id.idcard)
	TextView idcard;
	@ViewInject(R.id.tel)
	TextView tel;
	@ViewInject(R.id.plan_nameTv)
	TextView plan_nameTv;
	@ViewInject(R.id.plan_nameTv1)
	TextView plan_nameTv1;
	@ViewInject(R.id.birthdayTv)
	TextView birthdayTv;
	@ViewInject(R.id.theory_timeTv)
	TextView theory_timeTv;
	@ViewInject(R.id.bfbTv)
	TextView bfbTv;
	@ViewInject(R.id.is_examTv)
	TextView is_examTv;
	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.loginout)
	TextView loginout;
	@ViewInject(R.id.editImg_layout)
	LinearLayout editImg_layout;
	
	/**
	 * Loader used both for the server photo in setInfo and for the edited photo returned to
	 * setPhoto.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * Read once in onCreate; both go with the info request and are forwarded to
	 * TakePictureActivity as extras.
	 */
	private String userid,token;
	/**
	 * Popup currently showing photo choices; null until the avatar area is first tapped, and
	 * replaced with a new one on every tap.
	 */
	private PopupWindow window;
	/**
	 * Camera output file set by takePicture; onActivityResult forwards it only if it still exists
	 * after the capture returns.
	 */
	private File file;
	private Uri imageUri;
	private String filePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The credentials must be loaded before getdata, because the request body and header are
		// built from them.
		userid = SharedPreferencesUtil.getStringData("userid");
		token  = SharedPreferencesUtil.getStringData("token");
		bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
		// The request is asynchronous; the views are already bound by inject, so setInfo can fill
		// them whenever the reply arrives.
		getdata();
		init();
	}
	
	private void init(){
		loginout.setOnClickListener(this);
		rLeft.setOnClickListener(this);
		title.setText("我的资料");
		editImg_layout.setOnClickListener(this);
	}
	
	private void getdata(){
		List<NameValuePair> params = DataService.userInfo(userid);
		// onstart shows the progress indicator, and both response and fail dismiss it, so it
		// closes on every outcome.
		new HttpUtilsImpl(params).sendPost(Constant.USER_INFO, token, this, new HttpUtilsImpl.ResponseCallBack() {
			@Override
			protected void response(String str_result) {
				dismissWithStatus();
				Boolean suc = DataUtil.checkIsSuccess(str_result);
				if(suc){
					Utils.log("myinfo result=="+str_result, 101);
					String data = DataUtil.getStringData(str_result, "data");
					UserInfo info = JSON.parseObject(data, UserInfo.class);
					setInfo(info);
				}else{
					// A reply the server marks unsuccessful sets "islogin" to "1" and shows the
					// server's msg, while a transport failure below clears it to "" instead.
					SharedPreferencesUtil.setParameter("islogin", "1");
					String msg = DataUtil.getStringData(str_result, "msg");
					Utils.showToast(MyInfoActivity.this, msg, Toast.LENGTH_SHORT);
				}
			}
			@Override
			protected void fail(String reason) {
				super.fail(reason);
				dismissWithStatus();
				SharedPreferencesUtil.setParameter("islogin", "");
			}
			@Override
			protected void onstart() {
				showWithStatus();
			}
		});
	}
	
	/**
	 * Each text field is written only when non-empty, so empty values keep whatever text the
	 * layout gives.
	 */
	private void setInfo(UserInfo info){
		if(!TextUtils.isEmpty(info.getReal_name()))
			realName.setText(info.getReal_name());
		if(!TextUtils.isEmpty(info.getIdcard())){
			String card = info.getIdcard();
			// Masks ten middle characters and assumes at least 14 characters; e.g.
			// "110101199001011234" has substring(4,14) = "0119900101", giving "1101******1234".
			String substring = card.substring(4,14);
			String x = "******";
			String card_new = card.replace(substring, x);
			idcard.setText(card_new);
		}	
		if(!TextUtils.isEmpty(info.getTel())){
			String tel_str = info.getTel();
			// substring(3) leaves length-3 characters, so length is always 3 and substring3 is the
			// first three; e.g. "13812345678" becomes "138" + "****" + "5678". Needs at least 7
			// characters.
			String substring2 = tel_str.substring(3);
			int length = tel_str.length()-substring2.length();
			String substring3 = tel_str.substring(0, length);
			String substring4 = tel_str.substring(7);
			tel_str = substring3 + "****" + substring4;
			tel.setText(tel_str);
		}
		if(!TextUtils.isEmpty(info.getPlan_name())){
			plan_nameTv.setText(info.getPlan_name());
			plan_nameTv1.setText("学习岗位："+info.getPlan_name());
		}
		if(!TextUtils.isEmpty(info.getBirthday()))
			birthdayTv.setText(info.getBirthday());
		// Written unconditionally, so a missing value still shows with the "学时" suffix.
		theory_timeTv.setText(info.getTheory_time()+"学时");
		Utils.log("==============="+info.getBfb(), 101);
		// Below 100 the value is printed in Java's default string form, e.g. 45.5 gives
		// "已学习45.5%"; 100 or more shows "已完成".
		if(info.getBfb()<100.00000000){
			String vol = info.getBfb()+"";
			bfbTv.setText("已学习"+vol+"%");
		}else
			bfbTv.setText("已完成");
		// is_exam 0 means no exam; any other value shows the exam score followed by "分".
		if(info.getIs_exam()==0)
			is_examTv.setText("未考试");
		else
			is_examTv.setText(info.getExam_score()+"分");
		
		// If the photo URL fails to load, the avatar falls back to the default_header image.
		bitmapUtils.display(photo, info.getPhoto(), new BitmapLoadCallBack<ImageView>() {
			
			@Override
			public void onLoadCompleted(ImageView view, String url, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				view.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView view, String url, Drawable drawable) {
				view.setImageResource(R.mipmap.default_header);
			}
		});
	}
	
	/**登出*/
	private void logout(){
		// The session keys are blanked before the activities are finished, so any screen reading
		// them afterwards finds empty values.
		SharedPreferencesUtil.setParameter("token", "");
		SharedPreferencesUtil.setParameter("realname", "");
		SharedPreferencesUtil.setParameter("userid", "");
		SharedPreferencesUtil.setParameter("islogin", "");
		AppManager.getAppManagerInstance().finishAllActivity();
		go2OtherPage(LoginActivity.class);
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first; the ids below are this screen's own, including
		// the three popup entries wired in showPopWindow.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.loginout:
			logout();
			break;
		case R.id.rLeft:
			exit();
			break;
		case R.id.editImg_layout:
			showPopWindow(v);
			break;
		// Each popup entry dismisses the popup before acting; the null check covers clicks
		// arriving before any popup exists.
		case R.id.cancle_btn:
			if(window!=null&&window.isShowing())
				window.dismiss();
			break;
		case R.id.takePicutre:
			if(window!=null&&window.isShowing())
				window.dismiss();
			takePicture();
			break;
		case R.id.choose_album:
			if(window!=null&&window.isShowing())
				window.dismiss();
			chooseFromAlbum();
			break;
		default:
			break;
		}
	}
	
	private void showPopWindow(View v){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.popwindowlayout, null);
		// A new popup is built on each tap and replaces the previous reference in window.
		window = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// 0xFFFFFF has a zero alpha byte, so the background is fully transparent; setting a
		// background lets outside touches dismiss the focusable popup.
		ColorDrawable background = new ColorDrawable(0xFFFFFF);
		window.setBackgroundDrawable(background);
		// Fades the activity window to 40% alpha while the popup shows; onDismiss restores it.
		darkenBackgroud(0.4f);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(window!=null&&window.isShowing())
					window.dismiss();
				// Restoring alpha here covers every way the popup closes: the buttons, an outside
				// touch or back.
				darkenBackgroud(1.0f);
			}
		});
		// The popup's three entries route back to this activity's onClick.
		TextView takeP = (TextView) menuView.findViewById(R.id.takePicutre);
		TextView album = (TextView) menuView.findViewById(R.id.choose_album);
		TextView cancel = (TextView) menuView.findViewById(R.id.cancle_btn);
		takeP.setOnClickListener(this);
		album.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	private void darkenBackgroud(Float bgcolor){
		// Alpha applies to the whole activity window and takes effect only once the attributes are
		// set back.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgcolor;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}
	
	/**从相册选取*/
	private void chooseFromAlbum(){
		// No camera tile and count(1), so at most one image; the result returns under
		// REQUEST_IMAGE, where only the first path is read.
		MultiImageSelector.create(this)
			.showCamera(false)
			.count(1)
			.single()
			.multi()
			.start(this, REQUEST_IMAGE);
	}
	
	/**拍照*/
	private void takePicture(){
		// A fixed path, so each capture overwrites the same photo.jpg.
		String dir = Environment.getExternalStorageDirectory()+"/shentong/"+"safety/";
		File file_dir = new File(dir);
		if(!file_dir.exists())
			file_dir.mkdirs();
		file = new File(dir,"photo.jpg");
		// The file is created empty in advance; an IOException is only logged, and the capture
		// still goes ahead.
		try {
			if(!file.exists())
				file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(Utils.hasSdcard()){
			imageUri = Uri.fromFile(file);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
				imageUri = FileProvider.getUriForFile(this, "com.cyvalor.scroedupro.fileprovider", file);
			Intent intent = new Intent();
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); 
			intent.putExtra("autofocus", true); // 自动对焦 
			intent.putExtra("fullScreen", false); // 全屏 
			// The camera writes to EXTRA_OUTPUT, so the result is found through the file field,
			// not the returned intent.
			startActivityForResult(intent, PHOTO_GRAPH); 
		}else{
			Utils.showToast(this, "设备没有SD卡！", Toast.LENGTH_SHORT);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera branch: checks the file set by takePicture, then sends its path for editing under
		// PHOTO_EDIT.
		if(requestCode==PHOTO_GRAPH && resultCode==RESULT_OK){	//拍照
			if(file!=null && file.exists()){
				Intent intent = new Intent(this,TakePictureActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("token", token);
				intent.putExtra("photoData", file.getAbsolutePath());
				startActivityForResult(intent, PHOTO_EDIT);
			}
		}else if(requestCode==REQUEST_IMAGE && resultCode==RESULT_OK){	//相册选取
			// Album branch: the selector returns its picks under "select_result", and only index 0
			// is used, matching count(1).
			List<String> list_path = data.getStringArrayListExtra("select_result");
			String path = list_path.get(0);
			if(!TextUtils.isEmpty(path)){
				Intent intent = new Intent(this,TakePictureActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("token", token);
				intent.putExtra("photoData", path);
				startActivityForResult(intent, PHOTO_EDIT);
			}
		}else if(requestCode==PHOTO_EDIT && resultCode==RESULT_OK){
			String photoStr = data.getStringExtra("photostr");
			setPhoto(photoStr);
		}
	}
	
	private void setPhoto(String path){
		// Same fallback as setInfo: a failed load shows default_header.
		bitmapUtils.display(photo, path, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView view, String url, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				view.setImageBitmap(bitmap);
			}
			@Override
			public void onLoadFailed(ImageView view, String url, Drawable drawable) {
				view.setImageResource(R.mipmap.default_header);
			}
		});
	}

}
