/*
 * Shows the payment success page under the title "在线支付" with a visible back control. Clicking that
 * control calls exit; any other click reaches only the BaseActivity handler.
 */
package com.cyvalor.scroedupro.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;

@ContentView(R.layout.payment_layout)
public class PaymentSuccessActivity extends BaseActivity{
	
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.rLeft)
	RelativeLayout rLeft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title.setText("在线支付");
		// The layout's back control is made visible and clickable here so the user can leave this
		// page.
		rLeft.setVisibility(View.VISIBLE);
		rLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rLeft:
			exit();
			break;
		default:
			break;
		}
	}
}
