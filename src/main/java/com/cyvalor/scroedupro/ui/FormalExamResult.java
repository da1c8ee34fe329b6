/*
 * Shows an exam result screen built from the extras of the launching Intent. onCreate reads the
 * score, time used, name, avatar URL, pass flag, payment state and fee once and writes them into
 * the injected views, then loads the avatar asynchronously. The pass flag picks the result image
 * and status text. The pass and payment flags together decide whether the repeat-study payment
 * prompt is shown. The top-left control and the back key both close the mock exam and main screens
 * and open a fresh main screen, while the pay button leads to course purchase.
 */
package com.cyvalor.scroedupro.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cyvalor.scroedupro.BaseActivity;
import com.cyvalor.scroedupro.MainActivity;
import com.cyvalor.scroedupro.R;
import com.cyvalor.scroedupro.util.AppManager;
import com.cyvalor.scroedupro.util.BitmapHelp;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;
import com.cyvalor.scroedupro.util.Utils;

@ContentView(R.layout.formalexam_result_layout)
public class FormalExamResult extends BaseActivity {

    @ViewInject(R.id.exam_resultIv)
    ImageView exam_resultIv;//考试结果

    @ViewInject(R.id.gradeTv)
    TextView gradeTv;//成绩

    @ViewInject(R.id.timeTv)
    TextView timeTv;//用时

    @ViewInject(R.id.nameTv)
    TextView nameTv;//姓名

    @ViewInject(R.id.headerIv)
    ImageView headerIv;

    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.rLeft)
    RelativeLayout rLeft;

    @ViewInject(R.id.statusTv)
    TextView statusTv;

    @ViewInject(R.id.tishiTv)
    TextView tishiTv;

    @ViewInject(R.id.go_to_pay_layout)
    LinearLayout go_to_pay_layout;

    @ViewInject(R.id.gotoPayTv)
    TextView gotoPayTv;


    private int is_pass;
    /**
     * Payment state from the Intent: 1 combined with a failed exam shows the pay prompt, 2 hides
     * it, and -1 means the extra was absent.
     */
    private int is_paystauts;
    private int pay_money;//支付金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the @ContentView layout and fills every @ViewInject field, so it must run before
        // any of those views is used below.
        ViewUtils.inject(this);
        Intent intent = getIntent();
        String pass_score = intent.getStringExtra("pass_score");
        is_pass = intent.getIntExtra("is_pass", -1);
        String exam_time = intent.getStringExtra("exam_time");
        String realname = intent.getStringExtra("realname");
        String photo = intent.getStringExtra("photo");
        is_paystauts = intent.getIntExtra("is_paystauts", -1);
        pay_money = intent.getIntExtra("pay_money", 0);
        // Each text view is only overwritten when its extra is non-empty, so a missing value keeps
        // the layout's text.
        if (!TextUtils.isEmpty(pass_score)) {
            gradeTv.setText(pass_score + "分");
        }
        if (!TextUtils.isEmpty(exam_time)) {
            timeTv.setText("用时: " + exam_time);
        }
        if (!TextUtils.isEmpty(realname)) {
            nameTv.setText(realname);
        }
        // Any value other than 1, including the -1 default for a missing extra, takes the
        // not-passed branch.
        if (is_pass == 1) {//通过
            exam_resultIv.setImageResource(R.mipmap.tongguo_pic);
            statusTv.setText("通过");

        } else {
            exam_resultIv.setImageResource(R.mipmap.tongguo_nor);
            statusTv.setText("未通过");
        }
        Utils.log("isPass======" + is_pass, 101);
        Utils.log("is_paystauts====" + is_paystauts, 101);
        //是否付费了就根据支付状态，没付费就根据通过状态来用户是否还要付

        if (is_paystauts == 1 && is_pass == 0) {
            go_to_pay_layout.setVisibility(View.VISIBLE);
        } else if (is_paystauts == 2) {//已经支付了就不用支付了
            go_to_pay_layout.setVisibility(View.GONE);
        }
        //显示用户头像
        BitmapHelp.getInstance().getBitmapUtils(this)
                .display(headerIv, photo, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView view, String url,
                                                Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        view.setImageBitmap(bitmap);

                    }

                    @Override
                    public void onLoadFailed(ImageView view, String url,
                                             Drawable drawable) {
                        // A failed or empty avatar load falls back to the bundled default header
                        // image.
                        view.setImageResource(R.mipmap.default_header);
                    }
                });
        rLeft.setOnClickListener(this);
        title.setText("考试成绩");
        String tishiStr="请进行第二次学习，将为你重新随机推送40个学时，您需要重新学习视频费用"+pay_money+"元";
        SpannableStringBuilder ss=new SpannableStringBuilder(tishiStr);
        // Offset 35 is the length of the fixed text before the fee, so only the amount and the
        // trailing 元 are blue; with pay_money 200 the string is 39 characters and the span covers
        // 35 to 39, that is "200元".
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#3391e8")),35,tishiStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tishiTv.setText(ss);

        gotoPayTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gotoPayTv://去支付
                // Records in shared preferences that a second study round was chosen, before the
                // purchase screen is opened.
                SharedPreferencesUtil.setParameter("isSecond", true);
                go2OtherPage(BuyCourseActiviy.class);
                //在finish之前finish掉模拟考试
                AppManager.getAppManagerInstance().finishActivity(MoNiKaoShiActivity.class);
                exit();

                break;
            case R.id.rLeft:
                // Finishes the mock exam screen and the existing main screen before starting a new
                // main screen, then closes this one, so the old main screen is replaced rather
                // than stacked.
                AppManager.getAppManagerInstance().finishActivity(MoNiKaoShiActivity.class);
                AppManager.getAppManagerInstance().finishActivity(MainActivity.class);
                go2OtherPage(MainActivity.class);
                AppManager.getAppManagerInstance().finishActivity(FormalExamResult.class);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats the rLeft navigation, and returning true consumes the back press so the default
        // back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManagerInstance().finishActivity(MoNiKaoShiActivity.class);
            AppManager.getAppManagerInstance().finishActivity(MainActivity.class);
            go2OtherPage(MainActivity.class);
            AppManager.getAppManagerInstance().finishActivity(FormalExamResult.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
