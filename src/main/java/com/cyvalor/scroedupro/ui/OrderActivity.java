/*
 * Confirms the purchase of a book. onCreate reads the user id and token from preferences and the
 * book id and status from the intent, wires the clicks, then posts a buy request. On success, the
 * "orders" object inside "data" is parsed into orderEntity and shown by setData; otherwise the
 * server's msg is shown as a toast. Tapping the address text opens AddressManageActivity, and
 * onActivityResult shows the returned name, phone and address and keeps the new address id for the
 * next edit. The two payment rows only swap their check images.
 */
package com.cyvalor.scroedupro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.entity.OrderEntity;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

import java.util.List;

import org.apache.http.NameValuePair;

@ContentView(R.layout.order_layout)
public class OrderActivity extends BaseActivity{
	
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.totalTv)
	TextView totalTv;
	@ViewInject(R.id.paymentTv)
	TextView paymentTv;
	@ViewInject(R.id.editAddrTv)
	TextView editAddrTv;
	@ViewInject(R.id.nameTv)
	TextView nameTv;
	@ViewInject(R.id.addressTv)
	TextView addressTv;
	@ViewInject(R.id.phoneTv)
	TextView phoneTv;
	@ViewInject(R.id.bookname)
	TextView bookname;
	@ViewInject(R.id.study_dayTv)
	TextView study_dayTv;
	@ViewInject(R.id.course_name)
	TextView course_name;
	@ViewInject(R.id.paper_priceTv)
	TextView paper_priceTv;
	@ViewInject(R.id.freightTv)
	TextView freightTv;
	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;
	
	@ViewInject(R.id.wechatIv)
	ImageView wechatIv;
	@ViewInject(R.id.alipayIv)
	ImageView alipayIv;
	@ViewInject(R.id.wechat_layout)
	RelativeLayout wechat_layout;
	@ViewInject(R.id.alipay_layout)
	RelativeLayout alipay_layout;
	
	@ViewInject(R.id.freight_layout)
	LinearLayout freight_layout;
	
	/**
	 * Empty until an address is picked in AddressManageActivity; after that it overrides the
	 * order's own address id.
	 */
	private String address_id;
	/**
	 * stutus holds the "status" extra. It is sent with the buy request, and setData uses it to
	 * decide whether the freight row is shown.
	 */
	private String userid,book_id,stutus,token;
	/**
	 * Null until the buy request succeeds; the address click is ignored until then.
	 */
	private OrderEntity orderEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		userid=SharedPreferencesUtil.getStringData("userid");
		book_id=getIntent().getStringExtra("book_id");
		stutus=getIntent().getStringExtra("status");
		token=SharedPreferencesUtil.getStringData("token");
		init();
		buyBook(book_id, stutus);
	}

	private void init() {
		// All four views route to onClick below, which first passes the click to the BaseActivity
		// handler.
		editAddrTv.setOnClickListener(this);
		rLeft.setOnClickListener(this);
		wechat_layout.setOnClickListener(this);
		alipay_layout.setOnClickListener(this);
		
		title.setText("确认订单");
	}
	/**
	 *购书
	 */
	private void buyBook(String book_id,final String status) {
		List<NameValuePair> dataList = DataService.buyBook(userid,book_id,status);
		new HttpUtilsImpl(dataList).sendPost(Constant.buyBook, token, this,
				new HttpUtilsImpl.ResponseCallBack() {
					@Override
					protected void onstart() {
						// The progress indicator shown here is dismissed in both response and
						// fail, so it never stays up after the request ends.
						showWithStatus();
					}

					@Override
					protected void response(String json) {
						Utils.log("register Result===" + json, 101);
						dismissWithStatus();
						Boolean result = DataUtil.checkIsSuccess(json);
						if (result) {
							// The expected shape is {"data":{"orders":{...}}}; setData parses only
							// the inner orders object.
							String dataStr = DataUtil.getStringData(json,"data");
							String msgStr=DataUtil.getStringData(dataStr, "orders");
							 setData(msgStr);
							
						} else {
							String msgStr = DataUtil.getStringData(json, "msg");
							Utils.showToast(OrderActivity.this, msgStr,
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					protected void fail(String msg) {
						super.fail(msg);
						Utils.log("login fail ===" + msg, 101);
						dismissWithStatus();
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
		case R.id.editAddrTv:
			// Before the order has arrived, or after its request failed, there is no order to address.
			if (orderEntity == null) {
				break;
			}
			Intent intent=new Intent(OrderActivity.this, AddressManageActivity.class);
			// Prefers the id picked most recently. Before any pick, the order's own address id is
			// sent as text, so 7 becomes "7".
			intent.putExtra("addressId", TextUtils.isEmpty(address_id) ? orderEntity.getAddress_id()+"" : address_id);
			intent.putExtra("bookId", book_id);
			// onActivityResult accepts only results that carry this same REQUEST_CODE.
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.wechat_layout:
			// The selection is visual only; no payment method is stored.
			wechatIv.setImageResource(R.mipmap.xuanzhong);
			alipayIv.setImageResource(R.mipmap.weixuanzhong);
			break;
		case R.id.alipay_layout:
			wechatIv.setImageResource(R.mipmap.weixuanzhong);
			alipayIv.setImageResource(R.mipmap.xuanzhong);
			break;
		default:
			break;
		}
	}
	
	private void setData(String dataStr){
		orderEntity=JSON.parseObject(dataStr, OrderEntity.class);
		// Status "0" keeps the freight row and fills price and freight only when present. Any
		// other status, or none, hides the freight row and sets the price unconditionally.
		if(!TextUtils.isEmpty(stutus)&&"0".equals(stutus)){
			totalTv.setText("￥ "+orderEntity.getTotal());
			if(!TextUtils.isEmpty(orderEntity.getPrice())){
				paper_priceTv.setText("￥ "+orderEntity.getPrice());
			}
			if(!TextUtils.isEmpty(orderEntity.getFreight())){
				freightTv.setText("￥ "+orderEntity.getFreight());
			}
		}else{
			totalTv.setText("￥ "+orderEntity.getTotal());
			paper_priceTv.setText("￥ "+orderEntity.getPrice());
			freight_layout.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(orderEntity.getBook_name())){
			bookname.setText(orderEntity.getBook_name());
		}
		if(!TextUtils.isEmpty(orderEntity.getNames())){
			nameTv.setText(orderEntity.getNames());
		}
		if(!TextUtils.isEmpty(orderEntity.getAddress())){
			addressTv.setText(orderEntity.getAddress());
			editAddrTv.setText("修改");
		}else{
			// Clearing the text makes sure an address from an earlier order never stays visible.
			addressTv.setText("");
			editAddrTv.setText("填写");
		}
		if(!TextUtils.isEmpty(orderEntity.getPhone())){
			phoneTv.setText(orderEntity.getPhone());
		}
		if(!TextUtils.isEmpty(orderEntity.getPlan_name())){
			course_name.setText(orderEntity.getPlan_name());
		}
		// Unlike the fields above, the study days are shown without an empty check, with the day
		// suffix appended.
		study_dayTv.setText(orderEntity.getStudy_day()+"天");
		paymentTv.setText("支付 ¥"+orderEntity.getTotal());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Cancelled picks or other request codes leave the page unchanged. Empty returned fields
		 // keep their old text, but address_id is always replaced, even by null.
		 if (requestCode == REQUEST_CODE&&resultCode == RESULT_OK) {
			String address=data.getStringExtra("address");
			String tel=data.getStringExtra("tel");
			String name=data.getStringExtra("name");
			address_id=data.getStringExtra("addressId");
			if(!TextUtils.isEmpty(address)){
				addressTv.setText(address);
			}
			if(!TextUtils.isEmpty(tel)){
				phoneTv.setText(tel);
			}
			if(!TextUtils.isEmpty(name)){
				nameTv.setText(name);
			}
		}
		
	}
}
