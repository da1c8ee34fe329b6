/*
 * Drives the signed-in home screen. It takes the user id and token from the launching intent,
 * falling back to stored preferences, then requests the user's plan data and fills the progress
 * bar, hour counts, course name and banner from the parsed UserPlanCenter. That parsed entity is
 * shared state that the study, exam, mock-exam, practice and wrong-answer entries all read: its
 * flag and open switches choose between an identity-check page, a purchase page, the target
 * activity, or a popup saying the module is not open. A side drawer holds a position-dispatched
 * menu. On creation the activity also asks the server whether the phone is verified; if it is not,
 * a non-cancelable dialog sends an SMS code, runs a countdown and submits the code.
 */
package com.cyvalor.scroedupro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.kongzue.dialog.v3.CustomDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.orhanobut.logger.Logger;
import com.cyvalor.scroedupro.adapter.CommonAdapter;
import com.cyvalor.scroedupro.baiduverify.BaiduVerifyUtils;
import com.cyvalor.scroedupro.entity.MenuEntity;
import com.cyvalor.scroedupro.entity.UserPlanCenter;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.ui.AboutActivity;
import com.cyvalor.scroedupro.ui.BuyCourseActiviy;
import com.cyvalor.scroedupro.ui.ChangePwdActivity;
import com.cyvalor.scroedupro.ui.CuoTiActivity;
import com.cyvalor.scroedupro.ui.HomeWorkActivity;
import com.cyvalor.scroedupro.ui.LearningActivity;
import com.cyvalor.scroedupro.ui.LoginActivity;
import com.cyvalor.scroedupro.ui.MoNiKaoShiActivity;
import com.cyvalor.scroedupro.ui.MyInfoActivity;
import com.cyvalor.scroedupro.ui.RegisterThirdAcivity;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.BitmapHelp;
import com.cyvalor.scroedupro.util.CircularImage;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;
import com.cyvalor.scroedupro.util.VersionUpdateUtil;
import com.cyvalor.scroedupro.util.ViewHolder;
import com.cyvalor.scroedupro.view.MyListView;
import com.ta.utdid2.android.utils.StringUtils;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	@ViewInject(R.id.drawer_layout)
	DrawerLayout drawer_layout;
	@ViewInject(R.id.open_menu_layout)
	LinearLayout open_menu_layout;
	@ViewInject(R.id.layout_menu)
	LinearLayout layout_menu;       //menu菜单
	@ViewInject(R.id.listview)
	MyListView listview;
	@ViewInject(R.id.monikaoshi_layout)
	LinearLayout monikaoshi_layout;
	@ViewInject(R.id.homework_layout)
	LinearLayout homework_layout;
	@ViewInject(R.id.cuoti_layout)
	LinearLayout cuoti_layout;
	
	@ViewInject(R.id.banner_textView01)
	TextView banner_textView01;
	@ViewInject(R.id.banner_textView02)
	TextView banner_textView02;
	@ViewInject(R.id.bfb) //进度条
	ProgressBar bfb;
	@ViewInject(R.id.bfbTv)
	TextView bfbTv;
	@ViewInject(R.id.operation_time)//操作学时
	TextView operation_time;
	@ViewInject(R.id.datesTv)
	TextView datesTv;
	@ViewInject(R.id.course_name1)//课程名称
	TextView course_name1;
	@ViewInject(R.id.plan_name)
	TextView plan_name;
	@ViewInject(R.id.studyTv)//开始学习
	TextView studyTv;
	@ViewInject(R.id.examTv)//结业考试
	TextView examTv;
	@ViewInject(R.id.my_info_layout)
	LinearLayout my_info_layout;

	@ViewInject(R.id.layout_study)
	FrameLayout layout_study;
	@ViewInject(R.id.photo)//头像
	CircularImage photo;
	@ViewInject(R.id.nameTv)
	TextView nameTv;
	@ViewInject(R.id.home_banner) 
	Banner banner;
	@ViewInject(R.id.headerIv)
	CircularImage headerIv;
	/**
	 * Image loader taken from BitmapHelp in initView and taken again in setBanners. It loads both
	 * avatar views and the banner images.
	 */
	BitmapUtils bitmapUtils;
	private MenuAdapter adapter;
	/**
	 * Drawer menu entries. Their order is part of the contract with onItemClick, which dispatches
	 * by position: 0 info, 1 password, 2 about, 3 phone, 4 logout.
	 */
	private ArrayList<MenuEntity> list1=null;
	private ArrayList<String> imageUrls;
	private String userid,token;
	/**
	 * Stays true until the first getData response or failure arrives. onResume checks it so that
	 * the resume right after onCreate does not send a second request while the first is still
	 * pending.
	 */
	private boolean isFirst=true;//标志位
	/**
	 * The "msg" field of the latest plan response. It is shown in the error toast and kept as the
	 * fallback toast text in the module handlers.
	 */
	private String msg;//判断返回状态
	/**
	 * Null until a non-empty "data" payload has been parsed. Every module button checks it before
	 * reading flags or ids, and it keeps its previous value when a later response carries no data.
	 */
	private UserPlanCenter entity;
	/**
	 * The popup most recently built by showPopWidow. The textView03 case in onClick dismisses it.
	 */
	private PopupWindow window;//popupWindow
	private TextView textView02,textView03;
	/**
	 * Subscription for the SMS resend countdown. It is disposed when verification succeeds and in
	 * onDestroy, so ticks stop updating the dialog's button.
	 */
	private Disposable codeTimer;//验证码倒计时
	/**
	 * 两次按返回键退出应用
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection sets the layout named in @ContentView and fills every @ViewInject field.
		// initView dereferences those fields, so it must run after this call.
		ViewUtils.inject(this);
		initView();
		// Intent extras take priority. A missing or empty value falls back to the copy stored in
		// preferences at login.
		userid=getIntent().getStringExtra("userid");
		token=getIntent().getStringExtra("token");
		if(TextUtils.isEmpty(userid)){
			userid=SharedPreferencesUtil.getStringData("userid");
		}
		if(TextUtils.isEmpty(token)){
			token=SharedPreferencesUtil.getStringData("token");
		}
		// 检查版本更新
		new VersionUpdateUtil(MainActivity.this, false).checkVersion();//检查更新

		// Shows the cached name, plan name and photo right away while getData fetches the live
		// plan data.
		init();
		getData(userid, token);

		//手机号验证
		verifyMobile();
		BaiduVerifyUtils.initAccessTokenLicenseFile(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the plan data on each return to this screen, but only once the first request has
		// finished and both credentials are present.
		if(!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(token)){
			if(isFirst==false){
				getData(userid, token);
			}
		}
		// The drawer is closed on resume and pause so the home screen is never shown with the menu
		// still open.
		if(drawer_layout.isDrawerOpen(layout_menu)){
			drawer_layout.closeDrawer(layout_menu);
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(drawer_layout.isDrawerOpen(layout_menu)){
			drawer_layout.closeDrawer(layout_menu);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running countdown so it no longer touches the dialog's views after the activity
		// is gone.
		if(codeTimer!=null){
			codeTimer.dispose();
		}
	}
	/**
	 *界面布局
	 *
	 */
	public void initView() {
		bitmapUtils=BitmapHelp.getInstance().getBitmapUtils(MainActivity.this);
		// The activity is the click listener for these views. onClick tells them apart by view id,
		// and the popup's textView03 is routed there too.
		open_menu_layout.setOnClickListener(this);
		studyTv.setOnClickListener(this);
		examTv.setOnClickListener(this);
		monikaoshi_layout.setOnClickListener(this);
		homework_layout.setOnClickListener(this);
		cuoti_layout.setOnClickListener(this);
		my_info_layout.setOnClickListener(this);
		//初始化menu菜单
		listview.setOnItemClickListener(this);
		list1 = new ArrayList<>();
		list1.add(new MenuEntity(R.mipmap.ziliao_icon, "我的资料"));
		list1.add(new MenuEntity(R.mipmap.set_icon, "修改密码"));
		list1.add(new MenuEntity(R.mipmap.about_us, "关于我们"));
		list1.add(new MenuEntity(R.mipmap.kefu_icon, "电话客服"));
		list1.add(new MenuEntity(R.mipmap.out_login, "退出登录"));
		// MenuAdapter binds each entry's icon and title into menu_adapter rows.
		adapter=new MenuAdapter(MainActivity.this, list1, R.layout.menu_adapter);
		listview.setAdapter(adapter);
		//打开侧拉菜单监听事件
		drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int status) {
			}
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}
			@Override
			public void onDrawerOpened(View drawerView) {
				// Rebinds the menu rows each time the drawer finishes opening.
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onDrawerClosed(View drawerView) {
			}
		});
	}

	/**
	 * Fills the header from values cached in preferences. Name and plan name are set only when
	 * they are non-empty, so the layout text stays otherwise.
	 */
	private void init() {
		String realname = SharedPreferencesUtil.getStringData("realname");
		String photo = SharedPreferencesUtil.getStringData("photo");
		String plan_name = SharedPreferencesUtil.getStringData("plan_name");
		if(!TextUtils.isEmpty(realname)){
			nameTv.setText(realname);
		}
		if(!TextUtils.isEmpty(plan_name)){
			this.plan_name.setText(plan_name);
		}

		// Both avatar views load the same stored photo URL. On any load failure each falls back to
		// the default header image.
		bitmapUtils.display(this.photo, photo, new BitmapLoadCallBack<CircularImage>() {
			@Override
			public void onLoadCompleted(CircularImage container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				container.setImageBitmap(bitmap);
			}
			@Override
			public void onLoadFailed(CircularImage container, String uri, Drawable drawable) {
				container.setImageResource(R.mipmap.default_header);
			}
		});
		bitmapUtils.display(headerIv, photo, new BitmapLoadCallBack<CircularImage>() {
			@Override
			public void onLoadCompleted(CircularImage container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				container.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(CircularImage container, String uri, Drawable drawable) {
				container.setImageResource(R.mipmap.default_header);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each module entry below uses the same gate on entity.getFlag(): 0 sends the user to
		// identity verification, 2 to course purchase, and any other value lets the action
		// proceed.
		switch (v.getId()) {
			case R.id.open_menu_layout:
				if(drawer_layout.isDrawerOpen(layout_menu)){
					drawer_layout.closeDrawer(layout_menu);
				}else{
					drawer_layout.openDrawer(layout_menu);
				}
				break;
			case R.id.studyTv://开始学习
				// Study needs no open switch. It passes the plan, user-plan and course ids as
				// strings, built by concatenation, so a plan id of 15 becomes "15".
				if(entity!=null){
					if(entity.getFlag()==0){
						Utils.showToast(MainActivity.this, "温馨提示，您还没身份验证，请去动态识别", Toast.LENGTH_SHORT);
						go2OtherPage(new Intent(this, RegisterThirdAcivity.class));
					}else if(entity.getFlag()==2){
						Utils.showToast(MainActivity.this, "温馨提示，您还没缴费，请去支付", Toast.LENGTH_SHORT);
						go2OtherPage(new Intent(this, BuyCourseActiviy.class));
					}else{
						Intent intent=new Intent(MainActivity.this, LearningActivity.class);
						intent.putExtra("planid", entity.getPlan_id()+"");
						intent.putExtra("id", entity.getUser_plan_id()+"");
						intent.putExtra("course_id", entity.getCourse_id()+"");
						intent.putExtra("userid", userid);
						intent.putExtra("token", token);
						// Type "1" marks that the learning page was opened from this personal
						// center.
						intent.putExtra("type", "1");//个人中心标志
						go2OtherPage(intent);
					}
					// The drawer is closed whichever page was opened.
					if(drawer_layout.isDrawerOpen(layout_menu)){
						drawer_layout.closeDrawer(layout_menu);
					}
				}else{
					// Before the first successful load there is no entity, so only a toast is
					// shown.
					Utils.showToast(MainActivity.this, "暂无数据", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.examTv://结业考试
				// The final exam always goes through a confirmation dialog first. The flag gate
				// and the open check run only when its button is pressed.
				examDialog("",v);
				break;
			case R.id.monikaoshi_layout://模拟考试
					if(entity!=null){
						if(entity.getFlag()==0){
							Utils.showToast(MainActivity.this, "温馨提示，您还没身份验证，请去动态识别", Toast.LENGTH_SHORT);
							go2OtherPage(new Intent(this, RegisterThirdAcivity.class));
						}else if(entity.getFlag()==2){
							Utils.showToast(MainActivity.this, "温馨提示，您还没缴费，请去支付", Toast.LENGTH_SHORT);
							go2OtherPage(new Intent(this, BuyCourseActiviy.class));
						} else{
							// The mock exam opens only when analog_open is exactly "1". Any other
							// value shows the popup keyed "analog_open", whose text names the mock
							// exam.
							if(!TextUtils.isEmpty(entity.getAnalog_open()) && "1".equals(entity.getAnalog_open())){
								Intent intent=new Intent(MainActivity.this, MoNiKaoShiActivity.class);
								if(entity!=null){
									intent.putExtra("planid", entity.getPlan_id()+"");
									intent.putExtra("id", entity.getUser_plan_id()+"");
									intent.putExtra("userid", ""+userid);
									// Mock and final exam share MoNiKaoShiActivity. exam_type "2"
									// here and "1" in examDialog select which exam it runs.
									intent.putExtra("exam_type", "2");
									go2OtherPage(intent);
								}else{
									if(!TextUtils.isEmpty(msg)){
										Utils.showToast(MainActivity.this, msg, Toast.LENGTH_SHORT);
									}else{
										Utils.showToast(MainActivity.this, "暂无数据", Toast.LENGTH_SHORT);
									}
								}
							}else{
								showPopWidow(v, "analog_open");
							}
						}
						if(drawer_layout.isDrawerOpen(layout_menu)){
							drawer_layout.closeDrawer(layout_menu);
						}
				}
				break;
			case R.id.homework_layout://做练习
				if(entity!=null){
					if(entity.getFlag()==0){
						Utils.showToast(MainActivity.this, "温馨提示，您还没身份验证，请去动态识别", Toast.LENGTH_SHORT);
						go2OtherPage(new Intent(this, RegisterThirdAcivity.class));
					}else if(entity.getFlag()==2){
						Utils.showToast(MainActivity.this, "温馨提示，您还没缴费，请去支付", Toast.LENGTH_SHORT);
						go2OtherPage(new Intent(this, BuyCourseActiviy.class));
					} else{
						//判断章节练习是否开放
						if(!TextUtils.isEmpty(entity.getPractice_open()) && "1".equals(entity.getPractice_open())){
							if(entity!=null){
								Intent intent=new Intent(MainActivity.this, HomeWorkActivity.class);
								// Unlike the study extras, the user-plan id is passed as
								// getUser_plan_id returns it, not converted to a string.
								intent.putExtra("userplanid", entity.getUser_plan_id());
								go2OtherPage(intent);
							}else{
								if(!TextUtils.isEmpty(msg)){
									Utils.showToast(MainActivity.this, msg, Toast.LENGTH_SHORT);
								}else{
									Utils.showToast(MainActivity.this, "暂无数据", Toast.LENGTH_SHORT);
								}
							}
						}else{
							//弹出popupwindow,判断章节练习是否开通
							showPopWidow(v, "practice_open");
						}
					}
				}
				break;
			case R.id.cuoti_layout://错题集合
				if(entity!=null){
					if(entity.getFlag()==0){
						Utils.showToast(MainActivity.this, "温馨提示，您还没身份验证，请去动态识别", Toast.LENGTH_SHORT);
						go2OtherPage(new Intent(this, RegisterThirdAcivity.class));
					}else if(entity.getFlag()==2){
						Utils.showToast(MainActivity.this, "温馨提示，您还没缴费，请去支付", Toast.LENGTH_SHORT);
						go2OtherPage(new Intent(this, BuyCourseActiviy.class));
					}else{
						// Wrong-answer review has no open switch, only the flag gate.
						Intent intent=new Intent(MainActivity.this, CuoTiActivity.class);
						intent.putExtra("userplanid", entity.getUser_plan_id());
						intent.putExtra("course_id", entity.getCourse_id()+"");
						go2OtherPage(intent);
					}
				}
				break;
			case R.id.my_info_layout://个人信息
				go2OtherPage(MyInfoActivity.class);
				break;
			case R.id.textView03://取消popupwindow
				// Reached from the popup's textView03, which showPopWidow wires to this listener.
				if(window!=null && window.isShowing()){
					window.dismiss();
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * 结业考试提示
	 */
	public Dialog examDialog(String msg, final View v) {
		// Builds the non-cancelable confirmation for the final exam. Its only button dismisses the
		// dialog, then runs the same flag gate as the other modules and checks eaxm_open before
		// opening MoNiKaoShiActivity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(View.inflate(this, R.layout.complete_exam_dialog, null));
		builder.setCancelable(false);
		final Dialog dialog = builder.create();
		// A transparent window background leaves only the inflated layout visible.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The dialog is shown before its views are looked up, because an AlertDialog installs its
		// content view when it is first shown.
		dialog.show();
		TextView tv_cancel=(TextView)dialog.findViewById(R.id.btn_know);
		TextView tv_content=(TextView)dialog.findViewById(R.id.tv_content);
		tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if(entity!=null){
					if(entity.getFlag()==0){
						Utils.showToast(MainActivity.this, "温馨提示，您还没身份验证，请去动态识别", Toast.LENGTH_SHORT);
						go2OtherPage(new Intent(MainActivity.this, RegisterThirdAcivity.class));
					}else if(entity.getFlag()==2){
						Utils.showToast(MainActivity.this, "温馨提示，您还没缴费，请去支付", Toast.LENGTH_SHORT);
						go2OtherPage(new Intent(MainActivity.this, BuyCourseActiviy.class));
					}else{
						// eaxm_open must be exactly "1". Otherwise the popup keyed "eaxm_open"
						// names the final exam.
						if(!TextUtils.isEmpty(entity.getEaxm_open()) && "1".equals(entity.getEaxm_open())){
							Intent intent=new Intent(MainActivity.this, MoNiKaoShiActivity.class);
							if(entity!=null){
								intent.putExtra("planid", entity.getPlan_id()+"");
								intent.putExtra("id", entity.getUser_plan_id()+"");
								intent.putExtra("userid", ""+userid);
								intent.putExtra("exam_type", "1");//结业考试标志
								go2OtherPage(intent);
							}else{
								// MainActivity.this.msg is needed because the method parameter msg
								// shadows the field.
								if(!TextUtils.isEmpty(MainActivity.this.msg)){
									Utils.showToast(MainActivity.this, MainActivity.this.msg, Toast.LENGTH_SHORT);
								}else{
									Utils.showToast(MainActivity.this, "暂无数据", Toast.LENGTH_SHORT);
								}
							}
						}else{
							//弹出popupwindow,判断结业考试是否开通
							showPopWidow(v, "eaxm_open");
						}
					}
					if(drawer_layout.isDrawerOpen(layout_menu)){
						drawer_layout.closeDrawer(layout_menu);
					}
				}
			}
		});
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms shows the hint and records the time; a press at 11500
			// ms is 1500 ms later, which is not over 2000, so the app exits. A press at 13000 ms
			// instead would show the hint again and reset the time. The back event is consumed
			// either way.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出记分教育", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManagerInstance().AppExit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adapter for the drawer menu. CommonAdapter supplies the ViewHolder, and convert only copies
	 * the icon resource and the title into the row.
	 */
	class MenuAdapter extends CommonAdapter<MenuEntity>{

		public MenuAdapter(Context context, List<MenuEntity> datas,
				int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder h, MenuEntity entity) {
			ImageView image = (ImageView) h.getView(R.id.image);
			TextView  title= (TextView) h.getView(R.id.title);
			image.setImageResource(entity.getImg());
			title.setText(entity.getTitle());

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,long id) {
		// Positions match the insertion order of list1 in initView. Reordering that list changes
		// which action each row runs.
		if(position==2){
			go2OtherPage(AboutActivity.class);
		}else if(position==1){
			go2OtherPage(ChangePwdActivity.class);
		}else if(position==0){
			go2OtherPage(MyInfoActivity.class);
		}else if(position==3){
			takePhone("000-000000");
		}else if(position==4){
			logout();
		}
		// The drawer is closed 200 ms after the click, once the chosen page or dialog has been
		// started, rather than at once.
		view.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(drawer_layout.isDrawerOpen(layout_menu)){
					drawer_layout.closeDrawer(layout_menu);
				}
			}
		},200);
		
	}
	private void logout() {
		// Clears the login keys in preferences before finishing every tracked activity, so
		// onCreate's fallback finds no stored userid or token afterwards.
		SharedPreferencesUtil.setParameter("token", "");
		SharedPreferencesUtil.setParameter("realname", "");
		SharedPreferencesUtil.setParameter("userid", "");
		SharedPreferencesUtil.setParameter("islogin", "");
		AppManager.getAppManagerInstance().finishAllActivity();
		go2OtherPage(LoginActivity.class);
	}
	/**
	 * 设置banner
	 */
	private void setBanners(){
		// 图片资源
		imageUrls = new ArrayList<String>();
		if(entity.getPicurl()!=null){
			imageUrls.add(entity.getPicurl());//轮播图
		}
		bitmapUtils=BitmapHelp.getInstance().getBitmapUtils(MainActivity.this);
		// 设置滚动间隔时间
		banner.setDelayTime(5000);
		// 设置数据
		banner.setImages(imageUrls);
		//设置banner动画效果
		banner.setBannerAnimation(Transformer.DepthPage);
		// 设置指示器位置（当banner模式中有指示器时）
		banner.setIndicatorGravity(6);
		// 设置banner显示样式
		banner.setBannerStyle(1);

		// Banner paths are the String URLs added above, so the cast holds. A failed load leaves
		// the image view as it was.
		banner.setImageLoader(new ImageLoader() {
			@Override
			public void displayImage(Context context, Object path, ImageView imageView) {
				bitmapUtils.display(imageView, (String)path, new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadCompleted(ImageView container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
							container.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(ImageView container, String uri,
							Drawable drawable) {
						

					}
				});

			}
		});
		// 设置轮播
		banner.start();
	}
	/**
	 * 获取个人中心页面数据
	 * @param userid
	 */
	private void getData(String userid,String token) {
		Logger.d("请求学时数据");
		final List<NameValuePair> params=DataService.userInfo(userid);
		HttpUtilsImpl impl=new HttpUtilsImpl(params);
		impl.sendPost(Constant.STUDY_CNETER, token, MainActivity.this, new HttpUtilsImpl.ResponseCallBack() {
			
			@Override
			protected void onstart() {
				showWithStatus();
			}
			
			@Override
			protected void response(String content) {
				isFirst=false;
				dismissWithStatus();
				msg = DataUtil.getStringData(content, "msg");
				if(DataUtil.checkIsSuccess(content)){
					String datas=DataUtil.getStringData(content, "data");
					// An empty string or an empty JSON array "[]" means no plan, and entity keeps
					// its previous value.
					if(!TextUtils.isEmpty(datas) && !"[]".equals(datas)){
						setData(datas);
					}
				}else{
					Utils.showToast(MainActivity.this, msg, Toast.LENGTH_SHORT);
				}
			}
			@Override
			protected void fail(String content) {
				super.fail(content);
				isFirst=false;
				dismissWithStatus();
			}
		});		
	}
	/**
	 * data数据不为空
	 * @param datas
	 */
	private void setData(String datas) {
		// fastjson maps the payload onto UserPlanCenter. Only a non-null result replaces what the
		// banner and progress views show.
		entity=JSON.parseObject(datas, UserPlanCenter.class);
		if(entity!=null){
			setBanners();
			showPlanProgress(entity);
		}
	}
	
	/**
	 * Writes the total and studied hours, the progress bar and its label, and the next course name
	 * from the given entity. The progress bar gets the percentage truncated to an int.
	 */
	private void showPlanProgress(UserPlanCenter entity) {
		operation_time.setTextColor(Color.rgb(68, 68, 68));
		operation_time.setText(entity.getAlltime() + "学时");//总学时
		datesTv.setTextColor(Color.rgb(68, 68, 68));
		datesTv.setText(entity.getTheory_time()+"学时");//已学习学时
		bfb.setProgress((int) entity.getBfb());//学习进度
		String bfb="" + entity.getBfb();
		// Drops a trailing zero from the label: a value that prints as "45.0" is shown as 45%,
		// while "45.5" is shown unchanged.
		if(!TextUtils.isEmpty(bfb) && bfb.charAt(bfb.length()-1)=='0'){
			bfbTv.setText("已学习" + (int)entity.getBfb() + "%");
		}else{
			bfbTv.setText("已学习" + entity.getBfb() + "%");
		}
		// 进度文字跟随进度条位置，超出时贴右边
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				// This reads the entity field rather than the parameter, which setData has set to
				// the same object.
				if((int)((MainActivity.this.entity.getBfb()*1.0)/100*MainActivity.this.bfb.getWidth())+bfbTv.getWidth()<=MainActivity.this.bfb.getWidth()){
					lp.leftMargin=(int) ((MainActivity.this.entity.getBfb()*1.0)/100*MainActivity.this.bfb.getWidth());
					bfbTv.setLayoutParams(lp);
				}else{
					lp.leftMargin=MainActivity.this.bfb.getWidth()-bfbTv.getWidth();
					bfbTv.setLayoutParams(lp);
				}
			}
		}, 200);
		if(!TextUtils.isEmpty(entity.getCoursename())){
			course_name1.setText("下一课程:  "+ entity.getCoursename());
		}
		setBanners();
		banner_textView02.setText("总需学时");
		banner_textView01.setText("已学学时");
	}

	/**
	 * The callback handles no messages. The handler is used only to post the delayed label layout
	 * on the main thread.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	/**
	 * 显示popWindow,判断各模块是否开放
	 */
	private void showPopWidow(View v,String str){
		LayoutInflater inflater=(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popwindow_show, null);
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true); // 点击外部消失
		window.setOutsideTouchable(true); // 点击外部消失
		ColorDrawable dw = new ColorDrawable(0xffffff);
		window.setBackgroundDrawable(dw);// 设置了这个dimiss方法才会起作用
		darkenBackgroud(0.4f);        //背景变暗
		window.setAnimationStyle(R.style.mypopwindow_anim_style);//动画效果
		window.showAtLocation(v, Gravity.CENTER, 0, 0);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(window!=null && window.isShowing()){
					window.dismiss();
				}
				darkenBackgroud(1f);
			}
		});
		textView02 = (TextView)view.findViewById(R.id.textView02);
		textView03 = (TextView)view.findViewById(R.id.textView03);

		if(!TextUtils.isEmpty(str) && "practice_open".equals(str)){
			textView02.setText("再进行章节练习");
		}
		if(!TextUtils.isEmpty(str) && "eaxm_open".equals(str)){
			textView02.setText("再进行结业考试");
		}
		if(!TextUtils.isEmpty(str) && "analog_open".equals(str)){
			textView02.setText("再进行模拟考试");
		}

		// The cancel text routes through onClick, which dismisses the window field. That field
		// refers to this popup because it was just assigned.
		textView03.setOnClickListener(this);

	}
	/**
	 * 设置窗口透明度
	 * 
	 * @param bg
	 */
	private void darkenBackgroud(Float bg) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bg;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}


	/**
	 * 拨打电话
	 * @param phone 电话号码
	 */
	private void takePhone(final String phone) {
		// Only after the user confirms does ACTION_DIAL open the dialer with the number filled in;
		// no call is placed. A failure to start it, such as having no dialer, is only printed.
		getConfirmDialog(this, "客服电话","Tel:"+ phone,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ phone));
					MainActivity.this.startActivity(i);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).show();
	}
	/**
	 * The title and message go through Html.fromHtml, so any markup in them is rendered. The
	 * negative button has no listener, so it just closes the dialog.
	 */
	public static AlertDialog.Builder getConfirmDialog(Context context,
													   String title, String message,
													   DialogInterface.OnClickListener click) {
		AlertDialog.Builder dialog = getDialog(context);
		dialog.setMessage(Html.fromHtml(message));
		dialog.setTitle(Html.fromHtml(title));
		dialog.setPositiveButton("确定", click);
		dialog.setNegativeButton("取消", null);
		return dialog;
	}
	public static AlertDialog.Builder getDialog(Context context) {
		return new AlertDialog.Builder(context);
	}

	/**
	 * Asks the mobile-verify endpoint about the user, with the token sent as a header. Code 200
	 * with data.verify false opens the SMS dialog. Any other code, or a failure, is toasted.
	 */
	private void verifyMobile(){
		HashMap<String, String> head = new HashMap<>();
		HashMap<String,String> param = new HashMap<>();
		param.put("userid",userid);
		head.put("token",token);
		// DataService.updateCourseTime turns the map into the name-value list that HttpUtilsImpl
		// posts.
		List<NameValuePair> params=DataService.updateCourseTime(param);
		HttpUtilsImpl impl=new HttpUtilsImpl(params);
		impl.sendPost(Constant.USER_MOBILEVERIFY, head, this, new HttpUtilsImpl.ResponseCallBack(){

			@Override
			protected void onstart() {

			}

			@Override
			protected void response(String content) {
				Integer code = DataUtil.getIntegerData(content, "code");
				if(code==200){
					String data = DataUtil.getStringData(content, "data");
					boolean verify = DataUtil.getBooleanData(data, "verify");
					if(!verify){
						showVierifyDialog();
					}
				}else{
					toast(DataUtil.getStringData(content,"msg"));
				}
			}

			@Override
			protected void fail(String content) {
				super.fail(content);
				toast(content);
			}
		});
	}
	private void showVierifyDialog(){
		// Builds the non-cancelable SMS dialog. The text watchers keep the confirm button's state
		// in step with the input lengths, tvCode requests a code and starts the countdown, and the
		// confirm button validates the input and submits the code, closing the dialog only when
		// the server accepts it.
		CustomDialog.build(this, R.layout.dialog_smsverify_layout, (dialog,view)->{
			((TextView)view.findViewById(R.id.tvTitle)).setText("学习前请先完成手机验证");
			// Prefills the phone field with the stored number, if there is one, and puts the
			// cursor at its end.
			String tel = SharedPreferencesUtil.getStringData("tel");
			if(!StringUtils.isEmpty(tel)){
				((EditText)view.findViewById(R.id.etPhone)).setText(tel);
				((EditText)view.findViewById(R.id.etPhone)).setSelection(tel.length());
			}

			((ImageView)view.findViewById(R.id.etPhone_clear)).setOnClickListener(v-> {
				((EditText) view.findViewById(R.id.etPhone)).setText("");
			});
			((ImageView)view.findViewById(R.id.etCode_clear)).setOnClickListener(v->{
				((EditText)view.findViewById(R.id.etCode)).setText("");
			});
			((EditText)view.findViewById(R.id.etPhone)).addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					changeOk(((EditText)view.findViewById(R.id.etPhone)),((EditText)view.findViewById(R.id.etCode)),((TextView)view.findViewById(R.id.ok)));
				}
			});
			((EditText)view.findViewById(R.id.etCode)).addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					changeOk(((EditText)view.findViewById(R.id.etPhone)),((EditText)view.findViewById(R.id.etCode)),((TextView)view.findViewById(R.id.ok)));
				}
			});


			((TextView)view.findViewById(R.id.tvCode)).setOnClickListener(v->{
				// The phone format is checked before any request, so a malformed number never
				// reaches the send-code endpoint.
				if(!isChinaPhoneLegal(((EditText)view.findViewById(R.id.etPhone)).getText().toString())){
					toast("手机号格式错误");
					return;
				}
				HashMap<String, String> head = new HashMap<>();
				HashMap<String,String> param = new HashMap<String, String>();
				param.put("phone",((EditText)view.findViewById(R.id.etPhone)).getText().toString());
				head.put("token",token);
				List<NameValuePair> params=DataService.updateCourseTime(param);
				HttpUtilsImpl impl=new HttpUtilsImpl(params);
				impl.sendPost(Constant.USER_SENDSMSCODE, head, this, new HttpUtilsImpl.ResponseCallBack(){

					@Override
					protected void onstart() {

					}

					@Override
					protected void response(String content) {
						Integer code = DataUtil.getIntegerData(content, "code");
						if(code==200){
							// interval emits 0, 1, 2 and so on, once a second, and take(59) stops
							// after 59 ticks. The first tick shows 59 - 0 = "59s" and the last
							// shows 59 - 58 = "1s"; then onComplete makes the button clickable
							// again.
							codeTimer = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
									.take(59)
									.subscribeOn(AndroidSchedulers.mainThread())
									.subscribeWith(new DisposableObserver<Long>() {
										@Override
										public void onNext(Long o) {
											changeTvCode((TextView) view.findViewById(R.id.tvCode), false, 59 - o + "s");
										}

										@Override
										public void onError(Throwable e) {
											changeTvCode((TextView) view.findViewById(R.id.tvCode), true, "获取验证码");
										}

										@Override
										public void onComplete() {
											changeTvCode((TextView) view.findViewById(R.id.tvCode), true, "获取验证码");
										}
									});
						}else{
							toast(DataUtil.getStringData(content,"msg"));
							// A rejected send restores the button at once so the user can retry.
							changeTvCode((TextView)view.findViewById(R.id.tvCode),true,"获取验证码");
						}
					}

					@Override
					protected void fail(String content) {
						super.fail(content);
						toast(content);
						changeTvCode((TextView)view.findViewById(R.id.tvCode),true,"获取验证码");
					}
				});
			});
			((TextView)view.findViewById(R.id.ok)).setOnClickListener(v->{
				// Hides the keyboard for both fields before the checks, so error toasts are not
				// covered by it.
				IBinder binder = view.findViewById(R.id.etPhone).getWindowToken();
				if(binder!=null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(binder, 0);
				}
				IBinder binder1 = view.findViewById(R.id.etCode).getWindowToken();
				if(binder1!=null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(binder1, 0);
				}
				// Checks run in order: phone not empty, code not empty, code exactly 6 characters,
				// then phone format. The first failure toasts and stops.
				if(StringUtils.isEmpty(((EditText)view.findViewById(R.id.etPhone)).getText().toString())){
					toast("请输入本人常用手机号");
					return;
				}
				if(StringUtils.isEmpty(((EditText)view.findViewById(R.id.etCode)).getText().toString())){
					toast("请输入短信验证码");
					return;
				}
				if(((EditText)view.findViewById(R.id.etCode)).getText().toString().length()!=6){
					toast("请输入6位短信验证码");
					return;
				}
				if(!isChinaPhoneLegal(((EditText)view.findViewById(R.id.etPhone)).getText().toString())){
					toast("手机号格式错误");
					return;
				}
				HashMap<String, String> head = new HashMap<>();
				HashMap<String,String> param = new HashMap<String, String>();
				param.put("phone",((EditText)view.findViewById(R.id.etPhone)).getText().toString());
				param.put("code",((EditText)view.findViewById(R.id.etCode)).getText().toString());
				head.put("token",token);
				List<NameValuePair> params=DataService.updateCourseTime(param);
				HttpUtilsImpl impl=new HttpUtilsImpl(params);
				impl.sendPost(Constant.USER_VERIFYSMSCODE, head, this, new HttpUtilsImpl.ResponseCallBack(){

					@Override
					protected void onstart() {

					}

					@Override
					protected void response(String content) {
						Integer code = DataUtil.getIntegerData(content, "code");
						if(code==200){
							toast(DataUtil.getStringData(content,"msg"));
							// The countdown is stopped before the dialog closes, so it no longer
							// updates a dismissed view.
							if(codeTimer!=null){
								codeTimer.dispose();
							}
							dialog.doDismiss();
						}else{
							toast(DataUtil.getStringData(content,"msg"));
						}
					}

					@Override
					protected void fail(String content) {
						super.fail(content);
						toast(content);
					}
				});
			});
			// Sets the initial confirm-button state, which may already be enabled if the prefilled
			// phone were paired with a code.
			changeOk(((EditText)view.findViewById(R.id.etPhone)),((EditText)view.findViewById(R.id.etCode)),((TextView)view.findViewById(R.id.ok)));
		}).setAlign(CustomDialog.ALIGN.DEFAULT)
				.setCancelable(false)
				.show();
	}

	/**
	 * Short toast helper used by the verification flow.
	 */
	final void toast(String s){
    	Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
	}
	/**
	 * true makes the code button clickable with the blue style; false disables it with the grey
	 * style while the countdown runs.
	 */
	final void changeTvCode(TextView t,Boolean b,String s){
		t.setText(s);
		t.setClickable(b);
		if(b){
			t.setBackgroundResource(R.drawable.shape_rectangle_blue_stroke);
			t.setTextColor(Color.parseColor("#0099ff"));
		}else{
			t.setBackgroundResource(R.drawable.shape_rectangle_gray_stroke);
			t.setTextColor(Color.parseColor("#666666"));
		}
	}
	/**
	 * The confirm button is clickable only when the phone has 11 characters and the code has 6. An
	 * 11-character phone with a 5-character code leaves it grey and inert. This checks length
	 * only; the click handler does the format check.
	 */
	final void changeOk(EditText phone, EditText code, TextView ok){
		if(phone.getText().toString().length()==11 && code.getText().toString().length()==6){
			ok.setTextColor(getResources().getColor(R.color.white));
			ok.setBackgroundColor(Color.parseColor("#0099ff"));
			ok.setClickable(true);
		}else{
			ok.setTextColor(getResources().getColor(R.color.white));
			ok.setBackgroundColor(Color.parseColor("#999999"));
			ok.setClickable(false);
		}

	}

	/**
	 * 验证手机格式
	 */
	private boolean isChinaPhoneLegal(String str) {
		// Needs exactly 11 digits: a two-digit prefix from 13 to 19 followed by nine more digits.
		// An 11-digit string starting with 12, or a 10-digit string, fails.
		String regExp = "^((13|14|15|17|18|19|16)\\d{9})$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(str);
		return m.matches();
	}
}
