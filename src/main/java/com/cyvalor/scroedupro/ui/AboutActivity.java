/*
 * Displays the about screen. xUtils inflates about_layout from the class annotation and
 * ViewUtils.inject binds the three views. onCreate then fills in the title and the app version
 * from Utils.getVersion.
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
import com.cyvalor.scroedupro.util.Utils;

@ContentView(R.layout.about_layout)
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;
    @ViewInject(R.id.title)
    TextView titleTv;
    @ViewInject(R.id.tv_about_version)
    TextView tv_about_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        titleTv.setText("关于我们");
        // The activity itself is the listener, so taps on the back row arrive in onClick below.
        rLeft.setOnClickListener(this);
        tv_about_version.setText(Utils.getVersion(this));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The base class handles the view first; only the back row is matched here, and it calls
        // exit().
        switch (view.getId()) {
            case R.id.rLeft:
                exit();
                break;
        }
    }


}
