/*
 * Shows the user's scored-study plan and lets them pick a paper or electronic textbook before
 * ordering. onCreate reads userid and token from shared preferences, starts the book request and
 * then wires the clicks. On success, the response callback fills the plan fields and stores the
 * parsed books in list. Clicking a book layout sets type (0 paper, 1 electronic) and copies the
 * matching book's id into bookId. The buy button passes both to OrderActivity only once type is no
 * longer -1.
 */
package com.cyvalor.scroedupro.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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
import com.cyvalor.scroedupro.entity.BookEntity;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.BitmapHelp;
import com.cyvalor.scroedupro.util.CircularImage;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @title选择课程界面
 */
@ContentView(R.layout.choose_course_layout)
public class ChooseCourseActivity extends BaseActivity {

	// 头像
	@ViewInject(R.id.headIv)
	CircularImage headIv;
	// 显示名字
	@ViewInject(R.id.nameTv)
	TextView nameTv;
	// 左边按钮
	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;
	// 标题
	@ViewInject(R.id.title)
	TextView title;
	// 课程编号
	@ViewInject(R.id.codeCore)
	TextView codeCore;
	// 课程名称
	@ViewInject(R.id.coursename)
	TextView coursename;
	// 计划名称
	@ViewInject(R.id.course_name)
	TextView course_name;
	// 纸质课本
	@ViewInject(R.id.book_layout1)
	LinearLayout book_layout1;
    // 电子课本
	@ViewInject(R.id.book_layout2)
	LinearLayout book_layout2;
	@ViewInject(R.id.name)
	TextView name;
	// 纸质教材的价格
	@ViewInject(R.id.paper_priceTv)
	TextView paper_priceTv;
	// 运费
	@ViewInject(R.id.freightTv)
	TextView freightTv;
	// 客服
	@ViewInject(R.id.kefuTv)
	TextView kefuTv;
	// 购买教材
	@ViewInject(R.id.buyBookTv)
	TextView buyBookTv;
	// 电子教材的价格
	@ViewInject(R.id.electron_priceTv)
	TextView electron_priceTv;
	// 教材的学习天数和学时
	@ViewInject(R.id.study_day)
	TextView study_dayTv;
	// 学习费用
	@ViewInject(R.id.priceTv)
	TextView priceTv;

	/**
	 * Read from shared preferences in onCreate; the token travels with the book request separately
	 * from the form parameters.
	 */
	private String userid;
	private String token;
	private BitmapUtils bitmapUtils;
	List<BookEntity> datas = new ArrayList<BookEntity>();
	/**
	 * Parsed from the response's book_list; null until a successful response arrives, which is why
	 * both book click cases check it.
	 */
	private List<BookEntity> list;
	// type:是否选择纸质和电子课本
	private int type = -1;
	/**
	 * Id of the book whose status matches the chosen type; it keeps its previous value when no
	 * entry in list has that status.
	 */
	private String bookId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		userid = SharedPreferencesUtil.getStringData("userid");
		token = SharedPreferencesUtil.getStringData("token");
		// The request is started before init, but ViewUtils.inject has already bound the views its
		// callbacks write to.
		getData(userid);
		init();
	}

	private void init() {
		buyBookTv.setOnClickListener(this);
		kefuTv.setOnClickListener(this);
		buyBookTv.setOnClickListener(this);
		title.setText("计分学习");
		rLeft.setOnClickListener(this);
		book_layout1.setOnClickListener(this);
		book_layout2.setOnClickListener(this);
		String photo = SharedPreferencesUtil.getStringData("photo");
		String realname = SharedPreferencesUtil.getStringData("realname");
		// The layout's default name text is replaced only when a non-empty realname is stored.
		if (!TextUtils.isEmpty(realname)) {
			nameTv.setText(realname);
		}
		bitmapUtils = BitmapHelp.getInstance().getBitmapUtils(this);
		// Requests the stored photo URL for headIv through the BitmapUtils from BitmapHelp, with
		// completion and failure handlers that do nothing.
		bitmapUtils.display(headIv, photo, new BitmapLoadCallBack<CircularImage>() {
			@Override
			public void onLoadCompleted(CircularImage view, String paramString,
					Bitmap paramT, BitmapDisplayConfig paramBitmapDisplayConfig,
					BitmapLoadFrom paramBitmapLoadFrom) {
			}

			@Override
			public void onLoadFailed(CircularImage view, String paramString,
					Drawable paramDrawable) {
			}
		});

	}

	/**
	 * 获取书籍信息
	 * 
	 * @param uid
	 */
	private void getData(String uid) {
		// Only the user id goes into the POST parameters; the token is handed to sendPost on its
		// own.
		List<NameValuePair> book = DataService.getBook(uid);
		HttpUtilsImpl impl = new HttpUtilsImpl(book);
		impl.sendPost(Constant.getBook, token, this,
				new HttpUtilsImpl.ResponseCallBack() {
					@Override
					protected void onstart() {
						showWithStatus();
					}

					@Override
					protected void response(String result) {
						Utils.log("choosecourse Result===" + result, 101);
						dismissWithStatus();
						Boolean checkIsSuccess = DataUtil
								.checkIsSuccess(result);
						// A success flag leads to rendering the "data" object; otherwise the
						// server's "msg" is toasted and list stays null.
						if (checkIsSuccess) {
							String data = DataUtil.getStringData(result, "data");
							setData(data);
						} else {
							String data = DataUtil.getStringData(result, "msg");
							Utils.showToast(ChooseCourseActivity.this, data, Toast.LENGTH_SHORT);
						}
					}

					@Override
					protected void fail(String error) {
						// Failure only logs and hides the progress, so the layout defaults stay
						// visible and list remains null.
						super.fail(error);
						Utils.log("login fail ===" + error, 101);
						dismissWithStatus();
					}
				});
	}

	/**
	 * 设置显示的课本信息
	 * 
	 * @param data
	 */
	private void setData(String data) {
		// All values are read from the "data" JSON string; book_list is itself a JSON array parsed
		// into BookEntity objects.
		String codeCoreStr = DataUtil.getStringData(data, "codeCore");
		String plan_name = DataUtil.getStringData(data, "plan_name");
		String price = DataUtil.getStringData(data, "price");
		int study_day = DataUtil.getIntegerData(data, "study_day");
		String theory_time = DataUtil.getStringData(data, "theory_time");
		String book_list = DataUtil.getStringData(data, "book_list");
		list = JSON.parseArray(book_list, BookEntity.class);
		Utils.log("list============" + list.toString(), 101);

		// Each of these views is overwritten only for a non-empty value, so missing fields leave
		// the layout text as it was.
		if (!TextUtils.isEmpty(codeCoreStr)) {
			codeCore.setText(codeCoreStr);
		}
		if (!TextUtils.isEmpty(plan_name)) {
			course_name.setText(plan_name);
		}
		if (!TextUtils.isEmpty(price)) {
			priceTv.setText("学习费用 ¥" + price + "元");
		}
		// Written unconditionally; for example theory_time "40" and study_day 90 give "40学时 |
		// 90天学习期限".
		study_dayTv.setText(theory_time + "学时 |  " + study_day + "天学习期限");

		// Status 0 fills the paper price and freight, any other status the electronic price; if
		// several books share a status, the last one wins.
		for (int i = 0; i < list.size(); i++) {
			BookEntity bookEntity = list.get(i);
			Utils.log("entity===" + bookEntity.toString(), 101);
			if (bookEntity.getStatus() == 0) {// 纸质
				paper_priceTv.setText("￥" + bookEntity.getPrice());
				freightTv.setText("包含¥" + bookEntity.getFreight() + "运费");
			} else {// 电子
				electron_priceTv.setText("￥" + bookEntity.getPrice());
			}
		}

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.rLeft:
			exit();
			break;
		case R.id.book_layout1:
			// Before the book list has arrived, or after its request failed, nothing is chosen.
			if (list == null) {
				break;
			}
			// Paper choice: the loop keeps the id of the last status-0 book.
			type = 0;
			for (int i = 0; i < list.size(); i++) {
				BookEntity bookEntity = list.get(i);
				if (bookEntity.getStatus() == 0) {
					bookId = "" + bookEntity.getBook_id();
				}
			}
			// The chosen layout gets shape_shuji_bg and the other gets shape_dianzishuji_bg, so
			// the two backgrounds swap on each choice.
			book_layout1.setBackgroundResource(R.drawable.shape_shuji_bg);
			book_layout2.setBackgroundResource(R.drawable.shape_dianzishuji_bg);
			break;
		case R.id.book_layout2:
			if (list == null) {
				break;
			}
			// Electronic choice: the loop keeps the id of the last status-1 book.
			type = 1;
			for (int i = 0; i < list.size(); i++) {
				BookEntity bookEntity = list.get(i);
				if (bookEntity.getStatus() == 1) {
					bookId = "" + bookEntity.getBook_id();
				}
			}
			book_layout1.setBackgroundResource(R.drawable.shape_dianzishuji_bg);
			book_layout2.setBackgroundResource(R.drawable.shape_shuji_bg);
			break;
		case R.id.buyBookTv:
			Intent intent = new Intent(ChooseCourseActivity.this,OrderActivity.class);
			// -1 means neither layout has been clicked yet; the user gets a toast and stays here.
			// Otherwise status is sent as the string "0" or "1".
			if (type==-1) {
				Utils.showToast(this, "请选择教材", Toast.LENGTH_SHORT);
			}else {
				intent.putExtra("book_id", bookId);
				intent.putExtra("status", type+"");
				go2OtherPage(intent);
			}
			break;
		default:
			break;
		}
	}
}
