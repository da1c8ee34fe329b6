/*
 * Displays the order-confirmation layout and binds its annotated views with ViewUtils.inject; it
 * declares no fields or handlers of its own.
 */
package com.cyvalor.scroedupro.ui;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;

/**
 * 确认订单的界面
 */
@ContentView(R.layout.confirmorder_layout)
public class ConfirmOrderActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}
}
