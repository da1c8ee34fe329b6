/*
 * Shows the payment-failed layout and injects its views; all further behaviour comes from
 * BaseActivity.
 */
package com.cyvalor.scroedupro.ui;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;

@ContentView(R.layout.payfail_layout)
public class PayFailedActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

}
