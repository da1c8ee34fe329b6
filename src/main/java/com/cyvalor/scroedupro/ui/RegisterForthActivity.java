/*
 * Registration success page. It hides the back control, shows a customer service icon and a list
 * bound to PointsAdapter. Choosing another subject opens RegisterThirdAcivity. The service icon
 * opens a confirmation dialog, and confirming it opens the phone dialer with the number.
 */
package com.cyvalor.scroedupro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.adapter.PointsAdapter;
import com.cyvalor.scroedupro.entity.CodeEntity;
import com.cyvalor.scroedupro.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册 第四步  注册成功界面
 */
@ContentView(R.layout.register_fourth_layout)
public class RegisterForthActivity extends BaseActivity{
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.kefuIv)
	ImageView kefuIv;		//客服按钮 
	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;
	@ViewInject(R.id.listview)
	MyListView listView;		//代报教材已选列表
	@ViewInject(R.id.choose_course)
	TextView choose_course;		//选择其他科目
	private List<CodeEntity> datas;
	private PointsAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// The adapter keeps this list, so any entries added to datas later must be followed by an
		// adapter refresh before they appear.
		datas = new ArrayList<CodeEntity>();
		adapter = new PointsAdapter(this, datas, R.layout.register_fourth_adapter);
		listView.setAdapter(adapter);
		kefuIv.setVisibility(View.VISIBLE);
		// With the back control hidden, the only ways forward on this page are the two clickable
		// views.
		rLeft.setVisibility(View.GONE);
		title.setText("注册成功");
		choose_course.setOnClickListener(this);
		kefuIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.choose_course:
			go2OtherPage(RegisterThirdAcivity.class);
			break;
		case R.id.kefuIv:
			takePhone("000-000000");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The dialog shows the number prefixed with "Tel:". Confirming opens the dialer prefilled with
	 * the number rather than placing the call. Failures such as a missing dialer app are caught
	 * and printed.
	 */
	private void takePhone(final String phone) {
		getConfirmDialog(this, "客服电话", "Tel:" + phone,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent("android.intent.action.DIAL",
									Uri.parse("tel:" + phone));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).show();
	}

	/**
	 * Title and message are parsed as HTML, so markup in them is rendered and a literal "<" has to
	 * be escaped. Cancel only closes the dialog. The caller must call show on the returned
	 * builder.
	 */
	public static AlertDialog.Builder getConfirmDialog(Context context,
			String title, String msg, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = getDialog(context);
		builder.setMessage(Html.fromHtml(msg));
		builder.setTitle(Html.fromHtml(title));
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", null);// 点击取消的话只是单纯的取消，不做任何操作
		return builder;
	}

	public static AlertDialog.Builder getDialog(Context context) {
		return new AlertDialog.Builder(context);
	}
	
}
