/*
 * Order-detail screen that loads the signed-in user's book order and shows it. On create it posts
 * the stored user id with the token to the myBook endpoint. On a success reply it parses "data"
 * into MyOrderEntity and fills the recipient, book, price, payment and shipping views. An
 * unsuccessful reply or a failure leaves the layout as it is. The avatar comes from the "photo"
 * value in shared preferences, not from the response.
 */
package com.cyvalor.scroedupro.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.cyvalor.scroedupro.entity.MyOrderEntity;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.BitmapHelp;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.DateTimeUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

import java.util.List;

import org.apache.http.NameValuePair;

/**我的订单*/
@ContentView(R.layout.myorder_layout)
public class MyOrderActivity extends BaseActivity{
	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.photo)
	ImageView photo;
	@ViewInject(R.id.username)
	TextView username;
	@ViewInject(R.id.phone)
	TextView phone;
	@ViewInject(R.id.address)
	TextView address;
	@ViewInject(R.id.books_name)
	TextView books_name;
	@ViewInject(R.id.books_num)
	TextView books_num;
	@ViewInject(R.id.pay_money)
	TextView pay_money;
	@ViewInject(R.id.freight)
	TextView freight;
	@ViewInject(R.id.paper_price)
	TextView paper_price;
	@ViewInject(R.id.pay_num)
	TextView pay_num;
	@ViewInject(R.id.order_time)
	TextView order_time;
	@ViewInject(R.id.pay_type)
	TextView pay_type;
	@ViewInject(R.id.wuliu_name)
	TextView wuliu_name;
	/**
	 * Read from shared preferences in onCreate and passed straight into getData.
	 */
	private String userid,token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		userid = SharedPreferencesUtil.getStringData("userid");
		token  = SharedPreferencesUtil.getStringData("token");
		title.setText("我的书籍");
		rLeft.setOnClickListener(this);
		getData(userid, token);
	}
	
	private void getData(String uid,String tk){
		// Same parameter builder as the profile request, so the body carries only the user id.
		List<NameValuePair> params = DataService.userInfo(uid);
		new HttpUtilsImpl(params).sendPost(Constant.myBook, tk, this, new HttpUtilsImpl.ResponseCallBack() {
			@Override
			protected void response(String str_result) {
				// The reply is logged either way; only a success reply reaches setData.
				boolean suc = DataUtil.checkIsSuccess(str_result);
				Utils.log("mybook result=="+str_result, 101);
				if(suc){
					String data = DataUtil.getStringData(str_result, "data");
					setData(data);
				}
			}
			@Override
			protected void fail(String reason) {
				super.fail(reason);
			}
			@Override
			protected void onstart() {
			}
		});
	}
	
	private void setData(String data){
		// Empty string fields are skipped so the layout's defaults remain; count, time, payment
		// type and shipping are always written.
		MyOrderEntity entity = JSON.parseObject(data,MyOrderEntity.class);
		if(!TextUtils.isEmpty(entity.getUsername()))
			username.setText(entity.getUsername());
		if(!TextUtils.isEmpty(entity.getPhone()))
			phone.setText(entity.getPhone());
		if(!TextUtils.isEmpty(entity.getAddress()))
			address.setText(entity.getAddress());
		if(!TextUtils.isEmpty(entity.getBooks_name()))
			books_name.setText(entity.getBooks_name());
		if(!TextUtils.isEmpty(entity.getPay_money()))
			pay_money.setText("￥ "+entity.getPay_money());
		if(!TextUtils.isEmpty(entity.getFreight()))
			freight.setText("运费￥ "+entity.getFreight());
		if(!TextUtils.isEmpty(entity.getPaper_price()))
			paper_price.setText("￥ "+entity.getPaper_price());
		if(!TextUtils.isEmpty(entity.getPay_num()))
			pay_num.setText(entity.getPay_num());
		books_num.setText("x"+entity.getBooks_num());
		long time = entity.getOrder_time();
		// order_time is in seconds and is scaled to milliseconds; e.g. 1500000000 becomes
		// 1500000000000, and long arithmetic keeps it from overflowing.
		String times = DateTimeUtil.getDateTimeFromMillis(time*1000);
		order_time.setText(times);
		// 1 and 2 map to the two payment labels; any other value shows "其它".
		if(entity.getPay_type()==1)
			pay_type.setText("支付宝支付");
		else if(entity.getPay_type()==2)
			pay_type.setText("微信支付");
		else
			pay_type.setText("其它");
		// Name and tracking number are joined with two spaces; a null value prints as "null"
		// through string concatenation.
		wuliu_name.setText(entity.getWuliu_name()+"  "+entity.getWuliu_num());
		BitmapUtils bitmaputils = BitmapHelp.getInstance().getBitmapUtils(this);
		// A failed avatar load does nothing, so the image stays as the layout set it.
		bitmaputils.display(photo, SharedPreferencesUtil.getStringData("photo"), new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView view, String url, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				view.setImageBitmap(bitmap);
			}
			@Override
			public void onLoadFailed(ImageView view, String url, Drawable drawable) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rLeft:
			exit();
			break;
		}
	}
}
