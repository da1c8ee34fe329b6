/*
 * Lists the signed-in user's deduction records. On create it binds a PointsAdapter to the datas
 * list and posts the stored user id with the token to the myCode endpoint. On a success reply it
 * parses data.list into CodeEntity items and appends them to that same list before notifying the
 * adapter. Pull-to-refresh and load-more only end their animations at once and never fetch again.
 */
package com.cyvalor.scroedupro.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.adapter.PointsAdapter;
import com.cyvalor.scroedupro.entity.CodeEntity;
import com.cyvalor.scroedupro.service.DataService;
import com.cyvalor.scroedupro.util.Constant;
import com.cyvalor.scroedupro.util.DataUtil;
import com.cyvalor.scroedupro.util.HttpUtilsImpl;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**我的分数记录*/
@ContentView(R.layout.mypoints_layout)
public class MyPointsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
	
	@ViewInject(R.id.pulltorefresh_layout)
	PullToRefreshLayout pulltorefresh_layout;
	@ViewInject(R.id.listview)
	PullListView listView;
	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;
	@ViewInject(R.id.title)
	TextView title;
	private PointsAdapter adapter;
	/**
	 * The same list instance is given to the adapter, so appending to it and notifying the adapter
	 * updates the rows; assigning a new list would not.
	 */
	private ArrayList<CodeEntity> datas;
	private String userid,token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		datas = new ArrayList<CodeEntity>();
		userid = SharedPreferencesUtil.getStringData("userid");
		token  = SharedPreferencesUtil.getStringData("token");
		// The adapter is attached before the request starts so the reply can fill it in place.
		adapter = new PointsAdapter(this, datas, R.layout.register_fourth_adapter);
		listView.setAdapter(adapter);
		getData(userid, token);
		init();
	}
	
	private void init(){
		rLeft.setOnClickListener(this);
		title.setText("我的扣分");
		pulltorefresh_layout.setOnRefreshListener(this);
	}
	
	/**
	 * The progress indicator opens in onstart and closes in both response and fail.
	 */
	private void getData(String uid,String tk){
		List<NameValuePair> params = DataService.userInfo(uid);
		new HttpUtilsImpl(params).sendPost(Constant.myCode, tk, this, new HttpUtilsImpl.ResponseCallBack() {
			@Override
			protected void response(String str_result) {
				dismissWithStatus();
				boolean suc = DataUtil.checkIsSuccess(str_result);
				Utils.log("mypoints result=="+str_result, 101);
				if(suc){
					String data = DataUtil.getStringData(str_result, "data");
					// The records sit one level deeper, under data then list.
					String list = DataUtil.getStringData(data, "list");
					setData(list);
				}
			}
			@Override
			protected void fail(String reason) {
				super.fail(reason);
				dismissWithStatus();
			}
			@Override
			protected void onstart() {
				showWithStatus();
			}
		});
	}
	
	private void setData(String list){
		List<CodeEntity> entity = JSON.parseArray(list,CodeEntity.class);
		// Appends without clearing, so a second successful load would add the same records again.
		datas.addAll(entity);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Ends the refresh animation at once with success, without reloading.
		pullToRefreshLayout.refreshFinish(true);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Ends the load-more animation at once; no further page is requested.
		pullToRefreshLayout.loadMoreFinish(true);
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
