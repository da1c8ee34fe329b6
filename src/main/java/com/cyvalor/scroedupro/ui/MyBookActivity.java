/*
 * Shows the mybook_layout screen with no behaviour of its own; the inject call applies the
 * @ContentView layout after the base activity's setup.
 */
package com.cyvalor.scroedupro.ui;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;

@ContentView(R.layout.mybook_layout)
public class MyBookActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}
	
}
