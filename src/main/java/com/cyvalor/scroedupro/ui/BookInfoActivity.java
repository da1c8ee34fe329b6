/*
 * Shows the book information screen from bookinfo_layout. After ViewUtils.inject binds the
 * header's left image, onCreate sets it to the back_huise mipmap.
 */
package com.cyvalor.scroedupro.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.R;

@ContentView(R.layout.bookinfo_layout)
public class BookInfoActivity extends BaseActivity {

    @ViewInject(R.id.ivLeft)
    ImageView ivLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        ivLeft.setImageResource(R.mipmap.back_huise);
    }
}
